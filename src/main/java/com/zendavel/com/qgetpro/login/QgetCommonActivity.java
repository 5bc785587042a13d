/*
 * Base for toolbar screens that work on one server. initMainFrameControl keeps the "server"
 * parcelable extra (null if absent), the support action bar and the application object for
 * subclasses.
 */
package com.zendavel.com.qgetpro.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.datastruct.QCL_Server;

public abstract class QgetCommonActivity extends QBU_Toolbar {

    protected ActionBar mActionBar = null;
    protected QCL_Server mSelServer = null;
    protected GlobalSettingsApplication mSettings = null;

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {

         Intent intent = getIntent();
        if(intent!=null){
            mSelServer = (QCL_Server)intent.getParcelableExtra("server");
        }

        mActionBar = getSupportActionBar();
        // The cast throws ClassCastException unless the running Application is a
        // GlobalSettingsApplication.
        mSettings = (GlobalSettingsApplication) getApplication();
        return true;
    }
}
