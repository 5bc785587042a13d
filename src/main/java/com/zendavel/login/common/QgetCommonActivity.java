/*
 * Base toolbar activity that, during main-frame setup, reads the "server" parcelable from the
 * launching intent and caches the support action bar and the application settings for subclasses
 * to use.
 */
package com.zendavel.login.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.datastruct.QCL_Server;

/**
 * Common Activity for all other Activity.
 * Initial action bar and other common setting.
 */
public abstract class QgetCommonActivity extends QBU_Toolbar {
  protected ActionBar mActionBar = null;
  protected QCL_Server mSelServer = null;
  protected GlobalSettingsApplication mSettings = null;

  @Override
  protected boolean initMainFrameControl(Bundle savedInstanceState) {

    Intent intent = getIntent();
    if (intent != null) {
      // Stays null when the intent carries no "server" extra.
      mSelServer = (QCL_Server) intent.getParcelableExtra("server");
    }

    mActionBar = getSupportActionBar();
    mSettings = (GlobalSettingsApplication) getApplication();

    return true;
  }
}
