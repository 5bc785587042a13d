/*
 * About activity with a toolbar that hosts AboutFragment and answers NAS detail queries from the
 * string extras of the intent that started it. Each getter returns its extra, or an empty string
 * when the intent or that extra is missing, so AboutFragment.useCustomerPortal never gets null.
 */
package com.zendavel.com.qgetpro.about;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.about.QBU_AboutWithToolbar;
import com.lanmetro.base.ui.activity.userfeedback.QBU_INASDetailInfo;

public class AboutQgetWithCommActivity extends QBU_AboutWithToolbar implements QBU_INASDetailInfo {

    @Override
    protected Fragment getAboutFragment() {
        return new AboutFragment();
    }

    @Override
    public String getFirmwareVersion() {
        // Whoever starts this activity must put these extras on the intent, or the portal receives
        // empty strings.
        if (getIntent()!=null&&getIntent().getStringExtra("firmware")!=null)
            return getIntent().getStringExtra("firmware");
        else
            return "";
    }

    @Override
    public String getNASModel() {
        if (getIntent()!=null&&getIntent().getStringExtra("nasModel")!=null)
            return getIntent().getStringExtra("nasModel");
        else
            return "";
    }

    @Override
    public String getNASDisplay() {
        if (getIntent()!=null&&getIntent().getStringExtra("nasDisplay")!=null)
            return getIntent().getStringExtra("nasDisplay");
        else
            return "";
    }

    @Override
    public String getStationName() {
        if (getIntent()!=null&&getIntent().getStringExtra("stationName")!=null)
            return getIntent().getStringExtra("stationName");
        else
            return "";
    }

    @Override
    public String getStationVersion() {
        if (getIntent()!=null&&getIntent().getStringExtra("stationVersion")!=null)
            return getIntent().getStringExtra("stationVersion");
        else
            return "";
    }
}
