/*
 * Uses the hosting activity's application object as the shared settings store and copies a chosen
 * server's connection data into it. The context must be an Activity whose application is a
 * GlobalSettingsApplication, or the constructor's casts fail.
 */
package com.zendavel.com.qgetpro.login.onlyappmaintain;

import android.app.Activity;
import android.content.Context;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.login.controller.DownloadStationAPI;
import com.zendavel.com.qgetpro.login.interfaces.AppApplicationInterface;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

public class AppApplicationMachine implements AppApplicationInterface{
    private GlobalSettingsApplication mSettings;
    private Context mContext;
    public AppApplicationMachine(Context context){
        mContext = context;
        mSettings = (GlobalSettingsApplication)((Activity)mContext).getApplication();
    }
    @Override
    public GlobalSettingsApplication getApplication() {
        return mSettings;
    }

    @Override
    public void setSettings(QCL_Server server) {
        DebugLog.log("server data = " + server);
        // The host is stored twice, as the NAS URL here and as the NAS IP at the end.
        getApplication().setNasUrl(server.getHost());
        getApplication().setUserName(server.getUsername());
        getApplication().setPasswd(server.getPassword());
        getApplication().setNasName(server.getName());
        getApplication().setportNum(server.getPort());
        // The play list and both session ids come from static DownloadStationAPI fields, not from
        // the server, so they hold whatever was set there before this call.
        getApplication().sethgplayList(DownloadStationAPI.mHappyGetList);
        getApplication().setWebServerPort(server.getWebDavPort());
        getApplication().setUseSSL(server.getSSL());
        getApplication().setRememberPwd(server.getDoRememberPassword());
        getApplication().setAuthId(DownloadStationAPI.dsAuthSid);
        getApplication().setNasSid(DownloadStationAPI.nasAuthSid);
        getApplication().setNasIP(server.getHost());
    }
}
