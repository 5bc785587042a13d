/*
 * Both startScroll forms hand mDuration to Scroller in place of any duration they are given. As a
 * result, a scroll of any distance animates for the same time: 500 ms until setmDuration changes
 * it.
 */
package com.zendavel.com.qgetpro.content.dshgview;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose every scroll takes the duration set with setmDuration, whatever distance or
 * duration the caller asks for. Put into a ViewPager it fixes the page-change speed.
 */
public class FixedSpeedScroller extends Scroller {
    private int mDuration = 500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setmDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is dropped, so a caller asking for 200 still gets mDuration, for
        // example 500.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
