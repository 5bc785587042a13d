// Replacement for the maker's base UI library (not served by any registry): the activity that
// shows the tutorial fragment the subclass gives.
package com.lanmetro.base.ui.activity.tutorial;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public abstract class QBU_TutorialWithToolbar extends QBU_Toolbar {

    protected abstract Fragment getTutorialFragment();

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        setTitle(R.string.baseui_tutorial_title);
        Fragment fragment = getTutorialFragment();
        if (fragment == null) {
            return false;
        }
        replaceFragmentToMainContainer(fragment);
        return true;
    }
}
