/*
 * Tutorial activity with a toolbar that hosts a new TutorialFragment, keeps a reference to it and
 * enables the up button once the base setup succeeds.
 */
package com.zendavel.com.qgetpro.about;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.tutorial.QBU_TutorialWithToolbar;

public class TutorialWithCommActivity extends QBU_TutorialWithToolbar {
    private TutorialFragment tutorialFrag=null;
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // When the base setup fails, false is returned and the up button stays off.
        if (!super.initMainFrameControl(savedInstanceState)) {
            return false;
        }
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    protected Fragment getTutorialFragment() {
        tutorialFrag =new TutorialFragment();
        return tutorialFrag;
    }
}
