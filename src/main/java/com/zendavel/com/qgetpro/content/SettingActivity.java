/*
 * Hosts SettingFragment as its main screen, keeps the station name and version from the launching
 * intent so fragments can query them, and acts as FragmentCallback so child fragments can push
 * further fragments or go back.
 */
package com.zendavel.com.qgetpro.content;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public class SettingActivity extends QBU_Toolbar implements FragmentCallback{
    String stationVersion = "";
    String stationName = "";

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if(intent!=null)
        {
            // A missing extra yields null here, replacing the empty-string defaults.
            stationName = intent.getStringExtra("StationName");
            stationVersion = intent.getStringExtra("StationVersion");
        }
        QBU_BaseFragment baseFragment = new SettingFragment();
        replaceFragmentToMainContainer(baseFragment);
        return true;
    }

    public String getStationName()
    {
        return stationName;
    }

    public String getStationVersion()
    {
        return stationVersion;
    }

    @Override
    public void onSwitchChildFragment(Fragment fragment, Bundle argument) {
        // A null fragment is ignored; arguments are attached only when given.
        if (fragment!=null) {
            if (argument!=null)
                fragment.setArguments(argument);
            addFragmentToMainContainer(fragment, true);
        }
    }

    @Override
    public void backToMainFragment() {
        // All three back callbacks act as one back press; the bundle overload ignores its
        // argument.
        onBackPressed();
    }

    @Override
    public void backToPreviousFragment() {
        onBackPressed();
    }

    @Override
    public void backToPreviousFragment(Bundle bundle) {
        onBackPressed();
    }

    public GlobalSettingsApplication getSettings(){
        return (GlobalSettingsApplication)getApplication();
    }

    /**
     * Left empty, so these two requests have no effect in this activity.
     */
    @Override
    public void onReplaceChildFragment(int fragment_id, Bundle argument) {

    }

    @Override
    public void onSwitchChildFragment(Fragment fragment, Bundle argument, boolean bFirstFragment) {

    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }
}
