/*
 * Copies the fields of a chosen server record into the app-wide GlobalSettingsApplication, which
 * it takes from the Activity passed in.
 */
package com.zendavel.login.onlyappmaintain;

import android.app.Activity;
import android.content.Context;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.login.controller.DownloadStationAPI;
import com.zendavel.login.interfaces.AppApplicationInterface;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

public class AppApplicationMachine implements AppApplicationInterface {
    private Context mContext;
    private GlobalSettingsApplication mSettings;

    public AppApplicationMachine(Context context) {
        mContext = context;
        // The Context must be an Activity whose Application is a GlobalSettingsApplication, or
        // these casts throw ClassCastException.
        mSettings = (GlobalSettingsApplication) ((Activity) mContext).getApplication();
    }

    @Override
    public GlobalSettingsApplication getApplication() {
        return mSettings;
    }

    @Override
    public void setSettings(QCL_Server serverData) {
        DebugLog.log("server data = "+serverData);
        mSettings.setNasUrl(serverData.getHost());
        mSettings.setUserName(serverData.getUsername());
        mSettings.setPasswd(serverData.getPassword());
        mSettings.setNasName(serverData.getName());
        mSettings.setportNum(serverData.getPort());
        // The playlist and both SIDs come from static fields of DownloadStationAPI rather than
        // from serverData, so they hold whatever that class last stored.
        mSettings.sethgplayList(DownloadStationAPI.mHappyGetList);
        mSettings.setWebServerPort(serverData.getWebDavPort());
        mSettings.setUseSSL(serverData.getSSL());
        mSettings.setRememberPwd(serverData.getDoRememberPassword());
        mSettings.setAuthId(DownloadStationAPI.dsAuthSid);
        mSettings.setNasSid(DownloadStationAPI.nasAuthSid);
        // The host is written both as the NAS URL and as the NAS IP.
        mSettings.setNasIP(serverData.getHost());
    }
}
