/*
 * Saves server and session details into the settings table and rebuilds a server object from a
 * stored settings row. writeServerDataToDB updates the row found by the settings ID held in
 * GlobalSettingsApplication. writeSessionDataToDB instead updates the row whose Settings_ServerID
 * matches the server's unique ID, so the two writers locate rows by different keys. createServer
 * reads a settings ID back through DBUtilityAP.getSettings and maps each column onto a new
 * QCL_Server.
 */
package com.zendavel.login.onlyappmaintain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.login.interfaces.UpdateDbInterface;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.HashMap;

public class WriteToDBMachine implements UpdateDbInterface {
    private Context mContext;
    private GlobalSettingsApplication mSettings;

    public WriteToDBMachine(Context context, GlobalSettingsApplication setting){
        mContext = context;
        mSettings = setting;
    }

    @Override
    public void writeServerDataToDB(QCL_Server server) {
        ContentValues cv = new ContentValues();
        // A null or empty remember-password value is left out of the update, so the stored column
        // keeps its previous value.
        if (null != server.getDoRememberPassword() && !server.getDoRememberPassword().equals("")) {
            cv.put("Settings_RememberPwd", server.getDoRememberPassword());
        }
        cv.put("Settings_LoginFirst", server.getLoginFirstPriority());
        cv.put("Settings_RememberLoginFirst", server.isRememberLoginFirstPriority());

        DebugLog.log("Parameter modelName = "+Parameter.nasModelName);
        DebugLog.log("server modelName = "+server.getModelName());
        // Both model names are trimmed before storage, so neither may be null here.
        cv.put("Settings_NAS_ModelName", server.getModelName().trim());
        cv.put("Settings_NAS_DisplayModelName", server.getDisplayModelName().trim());
        // Any failure reading the TV remote flag is logged, and the other columns are still
        // written.
        try{
            cv.put("Settings_tv_remote_devices", server.isTVRemoteServer());
        }catch (Exception e){
            DebugLog.log(e);
        }

        DBUtilityAP.updateSettings(mContext, this.mSettings.getSettingId(), cv);
    }

    @Override
    public void writeSessionDataToDB(QCL_Session session, QCL_Server server, String[] domains) {
        ContentValues cv = new ContentValues();
        // domains needs at least four entries, used in order for the local IP, MyCloudNas, DDNS
        // and external IP columns. A null entry writes an empty string, clearing that column
        // rather than keeping its old value.
        if (domains[0] != null) {
            cv.put("Settings_Local_IP", domains[0]);
        } else {
            cv.put("Settings_Local_IP", "");
        }
        if (domains[1] != null) {
            cv.put("Settings_MyCloudNas", domains[1]);
        } else {
            cv.put("Settings_MyCloudNas", "");
        }
        if (domains[2] != null) {
            cv.put("Settings_DDNS", domains[2]);
        } else {
            cv.put("Settings_DDNS", "");
        }
        if (domains[3] != null) {
            cv.put("Settings_External_IP", domains[3]);
        } else {
            cv.put("Settings_External_IP", "");
        }
        cv.put("Settings_Vlink_ID", session.getVlinkId());
        int nasLoginPort = session.getPortInt();
        // The port is stored as text; for example 8080 becomes "8080".
        cv.put("Settings_PORT", String.valueOf(nasLoginPort));
        // The WebDAV port comes from the static Parameter value, not from the session or the
        // server argument.
        cv.put("Settings_WebDavPort", String.valueOf(Parameter.webServerPort));
        cv.put("Settings_LastConnectType", server.getLastConnectType());
        cv.put("Settings_NasAuthSid", session.getSid());
        cv.put("Settings_LoginMethod", session.getLoginMethod());
        cv.put("Settings_LoginUseHost", session.getServerHost());
        // The internal and external HTTP and HTTPS ports come from the server held by the session,
        // not from the server argument.
        QCL_Server serverInSession=session.getServer();
        cv.put("internal_http_port", serverInSession.getInternalHttpPort());
        cv.put("internal_https_port", serverInSession.getInternalHttpsPort());
        cv.put("external_http_port", serverInSession.getExternalHttpPort());
        cv.put("external_https_port", serverInSession.getExternalHttpsPort());

        // Rows are matched by the server's unique ID, so a server with no stored row changes
        // nothing.
        mContext.getContentResolver().update(QGProvider.uriSettings, cv, "Settings_ServerID=?", new String[]{server.getUniqueID()});
    }

    @Override
    public QCL_Server createServer(GlobalSettingsApplication settings) {
        QCL_Server newServer = new QCL_Server();

        // Columns are read by name from the cursor's current row, so the cursor must already be
        // positioned on the row for this settings ID.
        Cursor settingCur = DBUtilityAP.getSettings(mContext, settings.getSettingId());

        newServer.setName(settingCur.getString(settingCur.getColumnIndex("Settings_NAS_Name")));
        newServer.setHost(settingCur.getString(settingCur.getColumnIndex("Settings_IP")));
        newServer.setUsername(settingCur.getString(settingCur.getColumnIndex("Settings_UserID")));
        newServer.setPassword(settingCur.getString(settingCur.getColumnIndex("Settings_PWD")));
        newServer.setPort(settingCur.getString(settingCur.getColumnIndex("Settings_PORT")));
        newServer.setHappyGetList(settingCur.getString(settingCur.getColumnIndex("Settings_HG_PLAYLIST")));
        newServer.setUniqueID(settingCur.getString(settingCur.getColumnIndex("Settings_ServerID")));
        newServer.setSSL(settingCur.getString(settingCur.getColumnIndex("Settings_SSL")));
        newServer.setWebDavPort(settingCur.getString(settingCur.getColumnIndex("Settings_WebDavPort")));
        newServer.setRememberPassword(settingCur.getString(settingCur.getColumnIndex("Settings_RememberPwd")));
        newServer.setDsAuthSid(settingCur.getString(settingCur.getColumnIndex("Settings_AuthSid")));
        newServer.setNasAuthSid(settingCur.getString(settingCur.getColumnIndex("Settings_NasAuthSid")));
        String lanIP = settingCur.getString(settingCur.getColumnIndex("Settings_Local_IP"));
        // A null local IP column leaves the local IP list unset; otherwise the stored string is
        // parsed into a map by converStringToIPList.
        if (lanIP != null) {
            HashMap<String, String> nIPlist = newServer.converStringToIPList(lanIP);
            newServer.setLocalIP(nIPlist);
        }
        newServer.setMycloudnas(settingCur.getString(settingCur.getColumnIndex("Settings_MyCloudNas")));
        newServer.setDDNS(settingCur.getString(settingCur.getColumnIndex("Settings_DDNS")));
        newServer.setExternalIP(settingCur.getString(settingCur.getColumnIndex("Settings_External_IP")));
        newServer.setLoginFirstPriority(settingCur.getInt(settingCur.getColumnIndex("Settings_LoginFirst")));
        newServer.setLastConnectType(settingCur.getInt(settingCur.getColumnIndex("Settings_LastConnectType")));

        // Zero means false; any other stored integer, such as 1 or 2, means true.
        if (settingCur.getInt(settingCur.getColumnIndex("Settings_RememberLoginFirst")) == 0) {
            newServer.setRememberLoginFirstPriority(false);
        } else {
            newServer.setRememberLoginFirstPriority(true);
        }

        // This second setPort call replaces the Settings_PORT value set above, so the returned
        // server carries the port the user typed.
        newServer.setPort(settingCur.getString(settingCur.getColumnIndex("Settings_PORT_KeyInByUser")));
        newServer.setModelName(settingCur.getString(settingCur.getColumnIndex("Settings_NAS_ModelName")));
        newServer.setDisplayModelName(settingCur.getString(settingCur.getColumnIndex("Settings_NAS_DisplayModelName")));
        try{
            boolean isTVRemoteServer;
            // Only the string "1" turns the flag on. If the column holds null, equals throws, the
            // exception is logged and setTVRemoteServer is never called.
            if(settingCur.getString(settingCur.getColumnIndex("Settings_tv_remote_devices")).equals("1")){
                isTVRemoteServer = true;
            }else{
                isTVRemoteServer = false;
            }
            DebugLog.log("isTVRemoteServer = "+isTVRemoteServer);
            newServer.setTVRemoteServer(isTVRemoteServer);
        }catch (Exception e){
            DebugLog.log(e);
        }

        return newServer;
    }
}
