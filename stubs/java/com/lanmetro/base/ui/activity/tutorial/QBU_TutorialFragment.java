// Replacement for the maker's base UI library (not served by any registry): the tutorial pages
// (title, picture, text) in a pager. Shown by the tutorial activity it is the first-run guide: the
// last page's button stores that the guide was seen and opens the start page.
package com.lanmetro.base.ui.activity.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.zendavel.com.qgetpro.about.TutorialPageInfo;

import java.util.ArrayList;

public abstract class QBU_TutorialFragment extends QBU_BaseFragment {

    private static final int MAX_PAGES = 32;

    private final ArrayList<TutorialPageInfo> mPages = new ArrayList<>();
    private ViewPager mPager = null;
    private TextView mIndicator = null;
    private Button mNextButton = null;

    /** The activity opened when the first-run guide ends. */
    protected abstract Class<?> getStartPageClass();

    /** The page at position, or null after the last page. */
    protected abstract TutorialPageInfo getTutorialPageInfo(int position);

    private boolean mFirstTime = false;

    /** True while the guide runs as the first-run guide. */
    protected boolean isFirstTimeRunMode() {
        return mFirstTime;
    }

    /** Sets whether the guide runs as the first-run guide. */
    public void setFirstTimeRunMode(boolean firstTime) {
        mFirstTime = firstTime;
    }

    /** Only the tutorial activity runs the first-run guide; elsewhere the pages are just shown. */
    private boolean isFirstRunGuide() {
        return getActivity() instanceof QBU_TutorialWithToolbar && isFirstTimeRunMode();
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.baseui_tutorial_fragment;
    }

    @Override
    protected boolean init(ViewGroup container) {
        if (getActivity() instanceof QBU_TutorialWithToolbar) {
            setFirstTimeRunMode(true);
        }
        mPages.clear();
        for (int i = 0; i < MAX_PAGES; i++) {
            TutorialPageInfo info = getTutorialPageInfo(i);
            if (info == null) {
                break;
            }
            mPages.add(info);
        }
        mPager = container.findViewById(R.id.baseui_tutorial_pager);
        mIndicator = container.findViewById(R.id.baseui_tutorial_indicator);
        mNextButton = container.findViewById(R.id.baseui_tutorial_next);
        mPager.setAdapter(new PageAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateControls();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = mPager.getCurrentItem();
                if (current < mPages.size() - 1) {
                    mPager.setCurrentItem(current + 1);
                } else if (isFirstRunGuide()) {
                    finishTutorial();
                }
            }
        });
        updateControls();
        return true;
    }

    private void updateControls() {
        int current = mPager.getCurrentItem();
        mIndicator.setText(mPages.isEmpty() ? "" : (current + 1) + " / " + mPages.size());
        boolean last = current >= mPages.size() - 1;
        mNextButton.setText(last ? R.string.baseui_tutorial_start : R.string.baseui_tutorial_next);
        mNextButton.setVisibility(last && !isFirstRunGuide() ? View.INVISIBLE : View.VISIBLE);
    }

    /** Ends the first-run guide: it is not shown again, and the start page opens. */
    private void finishTutorial() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        setFirstTimeRunMode(false);
        Class<?> start = getStartPageClass();
        if (start != null) {
            Intent intent = new Intent(activity, start);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        activity.finish();
    }

    @Override
    protected void deinit() {
        mPager = null;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.baseui_tutorial_title);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        if (mPager != null && mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            return true;
        }
        return false;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        if (mPager != null && mPager.getAdapter() != null) {
            mPager.getAdapter().notifyDataSetChanged();
        }
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.baseui_tutorial_page, container, false);
            TutorialPageInfo info = mPages.get(position);
            ((TextView) page.findViewById(R.id.baseui_tutorial_page_title)).setText(info.getTitleResId());
            ((ImageView) page.findViewById(R.id.baseui_tutorial_page_image)).setImageResource(info.getImageResId());
            ((TextView) page.findViewById(R.id.baseui_tutorial_page_content)).setText(info.getContentResId());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
