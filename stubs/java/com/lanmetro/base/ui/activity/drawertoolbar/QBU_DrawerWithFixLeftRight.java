// Replacement for the maker's base UI library (not served by any registry): the activity frame
// with a left drawer (or a fixed left panel) and a main frame fragment whose child fragments are
// the screen's pages.
package com.lanmetro.base.ui.activity.drawertoolbar;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_MainFrameFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public abstract class QBU_DrawerWithFixLeftRight extends QBU_Toolbar {

    protected QBU_MainFrameFragment mMainFrameFragment = null;
    protected DrawerLayout mDrawerLayout = null;
    private ViewGroup mLeftDrawer = null;
    private ViewGroup mFixedLeftPanel = null;
    private boolean mLeftDrawerLocked = false;
    private boolean mFixLeftOnLandscape = false;

    @Override
    protected void setupContentView() {
        setContentView(R.layout.baseui_drawer_frame);
        mDrawerLayout = findViewById(R.id.baseui_drawer_layout);
        mLeftDrawer = findViewById(R.id.baseui_drawer_left);
        mFixedLeftPanel = findViewById(R.id.baseui_fixed_left_panel);
        ViewGroup content = findViewById(R.id.baseui_drawer_content);
        int layout = getIdMainContentLayout();
        LayoutInflater.from(this).inflate(layout != 0 ? layout : R.layout.baseui_toolbar_frame, content, true);

        FragmentManager fm = getSupportFragmentManager();
        Fragment existing = fm.findFragmentByTag(QBU_MainFrameFragment.TAG);
        if (existing instanceof QBU_MainFrameFragment) {
            mMainFrameFragment = (QBU_MainFrameFragment) existing;
        } else {
            mMainFrameFragment = new QBU_MainFrameFragment();
            fm.beginTransaction().replace(getIdMainContainerView(), mMainFrameFragment, QBU_MainFrameFragment.TAG)
                    .commitNow();
        }
    }

    @Override
    protected FragmentManager getMainContainerFragmentManager() {
        if (mMainFrameFragment == null || !mMainFrameFragment.isAdded()) {
            return null;
        }
        return mMainFrameFragment.getChildFragmentManager();
    }

    @Override
    protected int getMainContainerViewId() {
        return R.id.baseui_main_frame_container;
    }

    /** The left drawer's view group; subclasses put their menu in it. */
    protected ViewGroup getLeftDrawerView() {
        return mLeftDrawer;
    }

    public void lockLeftDrawerClosed(boolean lock) {
        mLeftDrawerLocked = lock;
        applyLeftPanelMode();
    }

    public boolean isLeftDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeLeftDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /** With enable, the left drawer's content stays beside the content while in landscape. */
    protected void setFixLeftPanelOnLandscape(boolean enable) {
        mFixLeftOnLandscape = enable;
        applyLeftPanelMode();
    }

    protected boolean isLeftPanelFixed() {
        return mFixLeftOnLandscape && !mLeftDrawerLocked
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void applyLeftPanelMode() {
        if (mDrawerLayout == null) {
            return;
        }
        boolean fixed = isLeftPanelFixed();
        ViewGroup from = fixed ? mLeftDrawer : mFixedLeftPanel;
        ViewGroup to = fixed ? mFixedLeftPanel : mLeftDrawer;
        while (from.getChildCount() > 0) {
            View child = from.getChildAt(0);
            from.removeViewAt(0);
            to.addView(child);
        }
        mFixedLeftPanel.setVisibility(fixed ? View.VISIBLE : View.GONE);
        if (fixed || mLeftDrawerLocked) {
            mDrawerLayout.closeDrawer(GravityCompat.START, false);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
        }
        onLeftPanelModeChanged(fixed);
    }

    /** Called after the left panel became fixed or went back into the drawer. */
    protected void onLeftPanelModeChanged(boolean fixed) {
        invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLeftPanelMode();
    }

    @Override
    public void onBackPressed() {
        if (isLeftDrawerOpen() && !isLeftPanelFixed()) {
            closeLeftDrawer();
            return;
        }
        super.onBackPressed();
    }
}
