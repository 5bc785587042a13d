// Replacement for the SlidingMenu library (not served by any registry): a layer over the activity's
// content that shows a side menu from the left and hides it again; the rest of the screen is dimmed
// while the menu is open and a tap there closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Swipes on the content do not open the menu; it opens only through toggle(). */
    public static final int TOUCHMODE_NONE = 2;

    private static final int EDGE_WIDTH_DP = 20;

    private final View mScrim;
    private final FrameLayout mBehind;
    private final View mShadow;
    private final View mEdge;
    private int mBehindOffset = 0;
    private int mShadowWidth = 0;
    private float mFadeDegree = 0.33f;
    private int mTouchModeAbove = 0;
    private boolean mMenuShowing = false;

    public SlidingMenu(Context context) {
        super(context);
        mScrim = new View(context);
        mScrim.setBackgroundColor(Color.BLACK);
        mScrim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        addView(mScrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBehind = new FrameLayout(context);
        // keeps touches on the menu from reaching the content below
        mBehind.setClickable(true);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.START));

        mShadow = new View(context);
        addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.START));

        mEdge = new View(context);
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdge.setOnTouchListener(new OnTouchListener() {
            private float mDownX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mDownX = event.getRawX();
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                        && event.getRawX() - mDownX > touchSlop) {
                    showMenu();
                }
                return true;
            }
        });
        int edgeWidth = (int) (EDGE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        addView(mEdge, new LayoutParams(edgeWidth, LayoutParams.MATCH_PARENT, Gravity.START));

        updateViews();
    }

    /** Puts view in the menu, replacing what was there. */
    public void setMenu(View view) {
        mBehind.removeAllViews();
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setShadowDrawable(int resId) {
        mShadow.setBackgroundResource(resId);
    }

    /** The width of content left visible to the right of the open menu. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How far the content is dimmed while the menu is open (0 none, 1 black). */
    public void setFadeDegree(float degree) {
        mFadeDegree = Math.max(0f, Math.min(1f, degree));
        mScrim.setAlpha(mFadeDegree);
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
        updateViews();
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showContent() {
        mMenuShowing = false;
        updateViews();
    }

    /**
     * This is private here, though the library's showMenu() is public, so outside callers must use
     * toggle().
     */
    private void showMenu() {
        mMenuShowing = true;
        updateViews();
        bringToFront();
    }

    /**
     * Views switch at once, without the sliding animation the library uses.
     */
    private void updateViews() {
        int menu = mMenuShowing ? VISIBLE : GONE;
        mScrim.setVisibility(menu);
        mScrim.setAlpha(mFadeDegree);
        mBehind.setVisibility(menu);
        mShadow.setVisibility(menu);
        // Any mode but TOUCHMODE_NONE, including the library's full-screen mode, opens the menu
        // only from a rightward swipe that starts within the 20 dp left edge.
        mEdge.setVisibility(!mMenuShowing && mTouchModeAbove != TOUCHMODE_NONE ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int behindWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
        LayoutParams behind = (LayoutParams) mBehind.getLayoutParams();
        behind.width = behindWidth;
        LayoutParams shadow = (LayoutParams) mShadow.getLayoutParams();
        shadow.width = mShadowWidth;
        shadow.leftMargin = behindWidth;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
