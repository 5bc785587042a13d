// Replacement for the maker's download-service client library (not served by any registry):
// RSS settings: enabled, check-for-updates interval in hours.
package com.zendavel.qdk.qtshttp.downloadstation;

import java.io.Serializable;

public class DSRSSProperty implements Serializable {
    boolean mRSSEnable;
    int mCheckUpdateTime;

    public boolean isRSSEnable() {
        return mRSSEnable;
    }

    public void setRSSEnable(boolean enable) {
        mRSSEnable = enable;
    }

    public int getCheckUpdateTime() {
        return mCheckUpdateTime;
    }

    public void setCheckUpdateTime(int hours) {
        mCheckUpdateTime = hours;
    }
}
