// Replacement for the maker's base UI library (not served by any registry): the activity that
// shows the about fragment the subclass gives.
package com.lanmetro.base.ui.activity.about;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public abstract class QBU_AboutWithToolbar extends QBU_Toolbar {

    protected abstract Fragment getAboutFragment();

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        setTitle(R.string.baseui_about_title);
        setActionBarDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            replaceFragmentToMainContainer(getAboutFragment());
        }
        return true;
    }
}
