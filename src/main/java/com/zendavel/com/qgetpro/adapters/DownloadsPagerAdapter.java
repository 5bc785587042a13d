/*
 * Serves a ViewPager from views built in advance. The page object is the view itself, so
 * isViewFromObject compares identity, instantiateItem attaches the view at that index, and
 * destroyItem detaches it. The list is kept as given, and a null list counts as zero pages.
 */
package com.zendavel.com.qgetpro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages through a fixed list of already built views, one view per page.
 */
public class DownloadsPagerAdapter extends PagerAdapter {
    private final List<View> mViews;

    /**
     * The context is not stored.
     */
    public DownloadsPagerAdapter(Context context, List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // A page view kept from an earlier pass may still sit in its old parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in mViews after removal, so instantiateItem can attach the same instance
        // again later.
        container.removeView((View) object);
    }
}
