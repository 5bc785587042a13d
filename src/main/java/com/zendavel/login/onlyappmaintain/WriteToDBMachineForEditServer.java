/*
 * Deletes, inserts or updates a settings row from a server edit form whose values arrive as a
 * string map. insertUpdate looks the row up by Settings_ServerID: it inserts a new row when none
 * exists and otherwise updates the existing one. It records which case happened in mAddServer,
 * which getmAddServer reports afterwards. It also clears the auth SID in the row, in
 * GlobalSettingsApplication and in Parameter, and sets Parameter.nasModelName from the form.
 */
package com.zendavel.login.onlyappmaintain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.login.interfaces.UpdateDbInterfaceForEditServer;
import com.lanmetro.debugtools.DebugLog;

import java.util.HashMap;

public class WriteToDBMachineForEditServer implements UpdateDbInterfaceForEditServer {
    private Context mContext;
    private GlobalSettingsApplication mSettings;
    /**
     * Starts false; each insertUpdate call overwrites it, so getmAddServer reflects only the
     * latest call.
     */
    private boolean mAddServer = false;

    public WriteToDBMachineForEditServer(Context context, GlobalSettingsApplication settings) {
        mContext = context;
        mSettings = settings;
    }

    @Override
    public void delete(int settingId) {
        // The ID is joined into the where clause as a number, and the row count is checked first
        // so delete runs only when a matching row exists.
        String where = "Settings_ID = " + settingId;
        Cursor settingCur = mContext.getContentResolver().query(QGProvider.uriSettings, null, where, null, null);
        if (settingCur.getCount() > 0) {
            mContext.getContentResolver().delete(QGProvider.uriSettings, where, null);
        }
    }

    @Override
    public int insertUpdate(int settingId, HashMap<String, String> data) {
        String oriServerName = data.get("oriServerName");
        String oriServerHost = data.get("oriServerHost");
        String oriUsername = data.get("oriUsername");
        String serverName = data.get("serverName");
        String serverHost = data.get("serverHost");
        String userName = data.get("userName");
        String port = data.get("port");
        String userPassword = data.get("userPassword");
        String useSSL =data.get("useSSL");
        String rememberPassword = data.get("rememberPassword");
        String formattedDate = data.get("formattedDate");
        String ServerId = data.get("ServerId");
        String serverModelName = data.get("ServerModelName");
        String serverDisplayModelName = data.get("ServerDisplayModelName");
        String isUseAutoPort = data.get("key_is_use_autoport");
        String userInputInternalPort = data.get("key_user_input_internal_port");
        String userInputExternalPort = data.get("key_user_input_external_port");
        // Both entries must hold integer strings; a missing or non-numeric value throws
        // NumberFormatException before anything is queried or written.
        int userInputPortMode = Integer.valueOf(data.get("key_user_input_port_mode"));
        int isSSLStored = Integer.valueOf(data.get("key_is_ssl_stored"));

        String myQnapCloud = data.get("key_my_qnap_cloud_nas");
        String DDNS = data.get("key_ddns");

        //in case we have empty NAS name or host
        if (oriServerHost.equals("") || oriUsername.equals("") || oriServerName.equals("")) {
            oriServerHost = serverHost;
            oriServerName = serverName;
        }

        if (!oriServerName.equals("")) {
            oriServerName = DBUtilityAP.sqliteEscape(oriServerName);
        }

        // The row is found by the server ID from the map, not by the settingId argument.
        Cursor settingCur = mContext.getContentResolver().query(QGProvider.uriSettings, null, "Settings_ServerID=?", new String[]{ServerId}, null);

        ContentValues settingsCV = new ContentValues();

        settingsCV.put("Settings_IP", serverHost);// IP
        settingsCV.put("Settings_NAS_Name", serverName);// Nick Name
        settingsCV.put("Settings_PORT_KeyInByUser", port);
        settingsCV.put("Settings_PWD", userPassword);
        settingsCV.put("Settings_UserID", userName);
        settingsCV.put("Settings_HG_PLAYLIST", "HappyGet");
        settingsCV.put("Settings_SSL", useSSL);
        settingsCV.put("Settings_RememberPwd", rememberPassword);
        settingsCV.put("Settings_LastMotifyTime", formattedDate);

        // The stored auth SID is blanked on every save, and the in-memory copies are cleared just
        // below as well.
        settingsCV.put("Settings_AuthSid", "");// auth SID
        settingsCV.put("Settings_NAS_ModelName", serverModelName.trim());
        settingsCV.put("Settings_NAS_DisplayModelName", serverDisplayModelName.trim());

        settingsCV.put("Settings_Use_Auto_Port", Integer.valueOf(isUseAutoPort));
        settingsCV.put("Settings_User_Input_Internal_Port", userInputInternalPort);
        settingsCV.put("Settings_User_Input_External_Port", userInputExternalPort);
        settingsCV.put("Settings_User_Input_Port_Mode", Integer.valueOf(userInputPortMode));
        settingsCV.put("Settings_Is_Ssl_Certificate_Stored", Integer.valueOf(isSSLStored));
        settingsCV.put("Settings_MyCloudNas", myQnapCloud);
        settingsCV.put("Settings_DDNS", DDNS);
        Parameter.nasModelName = serverModelName.trim();
        mSettings.setAuthId("");
        Parameter.authSid = "";

        DebugLog.log("settingCur.getCount() = " + settingCur.getCount());
        // With no existing row, the insert also stores the typed port as Settings_PORT, a WebDAV
        // port of "80" and the server ID. The returned row ID, cast to int, replaces settingId.
        if (settingCur.getCount() == 0) {
            mAddServer = true;
            settingsCV.put("Settings_PORT", port);
            settingsCV.put("Settings_WebDavPort", "80");
            settingsCV.put("Settings_ServerID", ServerId);
            try {
                String systemPort = data.get("SystemPort");
                String systemSSLPort = data.get("SystemSSLPort");
                settingsCV.put("Settings_SYSTEM_PORT", systemPort);
                settingsCV.put("Settings_SYSTEM_SSL_PORT", systemSSLPort);
            } catch (Exception e) {
                DebugLog.log(e);
            }

            settingId = (int) DBUtilityAP.insertSettings(mContext, settingsCV);
        } else {
            // host changed: clear the stored addresses and model
            if (!oriServerHost.equals(serverHost)) {
                settingsCV.put("Settings_Local_IP", "");
                settingsCV.put("Settings_DDNS", "");
                settingsCV.put("Settings_MyCloudNas", "");
                settingsCV.put("Settings_External_IP", "");
                settingsCV.put("Settings_Vlink_ID", "");
                settingsCV.put("Settings_NAS_ModelName", "");
                settingsCV.put("Settings_NAS_DisplayModelName", "");
                Parameter.nasModelName = "";
            }

            try {
                String systemPort = data.get("SystemPort");
                String systemSSLPort = data.get("SystemSSLPort");
                settingsCV.put("Settings_SYSTEM_PORT", systemPort);
                settingsCV.put("Settings_SYSTEM_SSL_PORT", systemSSLPort);
            } catch (Exception e) {
                DebugLog.log(e);
            }

            // Updates the existing row by server ID; in this branch settingId is returned
            // unchanged.
            mContext.getContentResolver().update(QGProvider.uriSettings, settingsCV, "Settings_ServerID=?", new String[]{ServerId});

            mAddServer = false;
        }
        settingCur.close();
        return settingId;
    }

    @Override
    public boolean getmAddServer(){
        return mAddServer;
    }

}
