/*
 * Feedback screen with a toolbar that shows the base feedback edit fragment and, like
 * AboutQgetWithCommActivity, reports NAS details from its intent's string extras, giving an empty
 * string for any missing one. The fragment is created with both flags off, and the up button is
 * enabled. Any result returned by a child activity closes this screen.
 */
package com.zendavel.com.qgetpro.about;

import android.content.Intent;
import android.os.Bundle;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.activity.userfeedback.QBU_FeedbackEditFragment;
import com.lanmetro.base.ui.activity.userfeedback.QBU_INASDetailInfo;

public class FeedbackActivity extends QBU_Toolbar implements QBU_INASDetailInfo{
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        QBU_FeedbackEditFragment fragment = new QBU_FeedbackEditFragment();
        // Both flags are set before replaceFragmentToMainContainer, so the fragment is attached
        // with them already in place.
        fragment.setIsGoToFeedback(false);
        fragment.setIsFromHelpFeedback(false);
        replaceFragmentToMainContainer(fragment);
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    public String getFirmwareVersion() {
        // Returns "" instead of null when the intent or the firmware extra is missing; the other
        // getters follow the same pattern.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes for every request and result code, even when data is null.
        finish();
    }
}
