/*
 * Hosts the login settings screen. It keeps the "server" parcelable extra from the launching
 * intent and shows a LoginSettingFragment in the main container with the up arrow enabled. It
 * hands the server to that fragment through getLoginServer.
 */
package com.zendavel.com.qgetpro.login;

import android.content.Intent;
import android.os.Bundle;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class LoginSettingActivity extends QBU_Toolbar {
    /**
     * Stays null when there is no intent or no "server" extra; the fragment then starts the
     * customer portal without server details.
     */
    QCL_Server selServer = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setActionBarDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if(intent!=null){
            selServer = (QCL_Server)intent.getParcelableExtra("server");
        }
        replaceFragmentToMainContainer(new LoginSettingFragment());
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return 0;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    public QCL_Server getLoginServer(){
        return selServer;
    }
}
