// Replacement for the maker's download-service client library (not served by any registry):
// general settings: the weekly schedule (one 24-character string per day 0-6, one action digit
// per hour) and whether it is on, and whether BT search is on.
package com.zendavel.qdk.qtshttp.downloadstation;

import java.io.Serializable;

public class DSGlobalProperty implements Serializable {
    final String[] mSchedule = new String[7];
    boolean mScheduleEnable;
    boolean mSearchEnable;

    public String getSchedule(int day) {
        return mSchedule[day] == null ? "" : mSchedule[day];
    }

    public void setSchedule(int day, String hours) {
        mSchedule[day] = hours;
    }

    public boolean isScheduleEnable() {
        return mScheduleEnable;
    }

    public void setScheduleEnable(boolean enable) {
        mScheduleEnable = enable;
    }

    public boolean isSearchEnable() {
        return mSearchEnable;
    }

    public void setSearchEnable(boolean enable) {
        mSearchEnable = enable;
    }
}
