/*
 * Keeps the selected page within range: both setCurrentItem overloads pass the requested index
 * through clampItem, which reads the adapter's page count and the display number.
 */
package com.zendavel.com.qgetpro.webview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that shows several narrow pages side by side. setDisplayNum tells it how many fit
 * on screen; selecting one of the last pages then keeps the row filled, so the current item is
 * the leftmost page that is shown.
 */
public class CustomViewPager extends ViewPager {
    private int mDisplayNum = 1;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayNum(int displayNum) {
        // Values below 1 become 1, so at least one page always counts as shown.
        mDisplayNum = Math.max(1, displayNum);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(clampItem(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(clampItem(item), smoothScroll);
    }

    private int clampItem(int item) {
        // Without an adapter there is no page count, so the index passes through unchanged.
        if (getAdapter() == null) {
            return item;
        }
        // The highest selectable index is the page count minus the pages shown. With 10 pages and
        // 3 shown it is 7, so 9 becomes 7 and -2 becomes 0; with 2 pages and 3 shown it is 0.
        int last = Math.max(0, getAdapter().getCount() - mDisplayNum);
        return Math.max(0, Math.min(item, last));
    }
}
