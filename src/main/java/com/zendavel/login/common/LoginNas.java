/*
 * Signs in to a NAS server and saves what the login returns. The constructor sets up the
 * networking helpers and registers three pluggable parts: application settings, a database writer
 * and a post-login processor. login or selectConnectDlg then builds a fresh QBW_NASLoginHandler
 * around a DownloadStationAPI and gives it a new AuthLoginListener. When loginFinished fires, the
 * listener writes the server row to the Settings provider. For six event codes it then stops the
 * attempt and may open the edit-server screen; for any other event it stores the session in shared
 * fields, settings and preferences, refreshes domains on a background thread and passes the event
 * to AfterLoginNas. The listener, the handlers and that thread all read and replace mSession,
 * mServerID and mSelectedServer.
 */
package com.zendavel.login.common;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.contentprovider.QGProvider;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.login.controller.DownloadStationAPI;
import com.zendavel.login.controller.ListController;
import com.zendavel.login.interfaces.AfterLoginNas;
import com.zendavel.login.interfaces.AfterLoginNasInterface;
import com.zendavel.login.interfaces.AppApplication;
import com.zendavel.login.interfaces.CvalueToDB;
import com.zendavel.login.onlyappmaintain.AfterLoginNasMachine;
import com.zendavel.login.onlyappmaintain.AppApplicationMachine;
import com.zendavel.login.onlyappmaintain.WriteToDBMachine;
import com.zendavel.login.servermanager.CommonResource;
import com.zendavel.login.servermanager.LoginEditServer;
import com.zendavel.nasapi.R;
import com.zendavel.common.connectivity.TutkTunnelWrapper;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_GoogleAuthenticatorAutoPasteUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class LoginNas {
    private Context			 		mContext;
    /**
     * Replaced by a newly built handler on every login attempt; loginHandler and
     * setTwoStepSecurityCode act on whichever handler is current and do nothing to it while it is
     * null.
     */
    private QBW_NASLoginHandler 	mNasLoginHandler = null;
    /**
     * Starts as the unique ID of the server being logged in, then is overwritten with the ID of
     * the session's server when loginFinished reports success; it keys the cache check and the
     * server controller updates.
     */
    private String					mServerID = null;
    private QCL_Server 				mSelectedServer = null;
    private QCL_Session				mSession = null;
    /**
     * Caller-supplied handler that receives the two-step verification message; it is used without
     * a null check, so it must be non-null whenever that callback can fire.
     */
    private Handler					mNormalHandler = null;
    /**
     * Set true when an attempt starts and cleared when loginFinished takes its early-exit branch.
     */
    private boolean					logingFlag = false;
    /**
     * Copied from the server at the start of login or selectConnectDlg, so it stays -1 until one
     * of them runs; it is written to mSettings only on the success path.
     */
    private int						mSettingID = -1;

    private AppApplication			mAppApplication;
    private CvalueToDB				mContentValueToDB;
    private AfterLoginNas			mAfterLoginNas;
    /**
     * Domain-list worker started after a successful login; loginHandler interrupts it when an
     * attempt is stopped.
     */
    private Thread 					mUpdateDomainListThread;

    private GlobalSettingsApplication mSettings = null;

    public LoginNas(Context context, QCL_Server SelServer,
            Handler refreshServerListHandler, Handler normalHandler) {
        this.mContext = context;
        // init runs first so the server controller in CommonResource and the network info exist
        // before the registrations below use the context.
        init();

        if (SelServer != null) {
            mSelectedServer = SelServer;
        }
        mAppApplication = new AppApplication();
        mAppApplication.register(new AppApplicationMachine(mContext));
        // The settings object obtained here is the one handed to both WriteToDBMachine and
        // AfterLoginNasMachine, so they work on the same instance.
        mSettings = mAppApplication.getApplication();

        mContentValueToDB = new CvalueToDB();
        mContentValueToDB.register(new WriteToDBMachine(mContext, mSettings));

        mAfterLoginNas = new AfterLoginNas();
        // Registers the default post-login processor, passing it refreshServerListHandler;
        // setAfterLoginNas lets callers register another through the same AfterLoginNas.register
        // call.
        setAfterLoginNas(new AfterLoginNasMachine(mContext, mSettings,
                refreshServerListHandler));
        mNormalHandler = normalHandler;
    }

    public void setAfterLoginNas(AfterLoginNasInterface afterLoginNas) {
        mAfterLoginNas.register(afterLoginNas);
    }

    /**
     * Acquires the tunnel singleton, refreshes connectivity info and installs a new
     * QBW_ServerController that later CommonResource.getServerController calls return.
     * HttpRequestSSLUtil is constructed only for its constructor, since the instance is not kept.
     */
    private void init() {
        TutkTunnelWrapper.acquireSingletonObject();
        SystemConfig.updateNetworkInfo(mContext);
        new HttpRequestSSLUtil(mContext);
        CommonResource.setServerController(new QBW_ServerController(mContext));
    }

    /**
     * Inner, non-static class so its callbacks can read and replace the enclosing LoginNas fields;
     * a new instance is created for each login attempt.
     */
    public class AuthLoginListener implements QBW_LoginStatusListener {
        @Override
        public void sendInformation(String info) {

        }

        @Override
        public void notifyTwoStepVerification(boolean show) {
            // Forwards the show flag as a what=1 message with the boolean under key "isShowDlg".
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowDlg", show);
            msg.setData(bundle);
            msg.what = 1;
            mNormalHandler.sendMessage(msg);
        }

        @Override
        public void notifyBatteryInfo(String batteryinfo, String chargingStatus) {

        }

        @Override
        public void notifyConnectionTypeChange(String connectionType) {

        }

        @Override
        public void loginFinished(final int event, QCL_Session newSession,
                QBW_CommandResultController commandResultController) {
            try {
                DebugLog.log("AuthLoginListener called");
                DebugLog.log("AuthLoginListener newSession sid = " + (newSession != null ? newSession.getSid() : null));
                DebugLog.log("event = " + event);
                // The server row is written for every event, the early-exit codes included, as
                // long as the session and its server are non-null.
                if (newSession != null && newSession.getServer() != null)
                    writeServerToDB(newSession.getServer());
                DebugLog.log("loginFinished event = " + event);
                // These six codes end the attempt without the success path: the handler is
                // cancelled, its progress dialog hidden, and loginHandler is posted to repeat the
                // stop work and interrupt any domain thread.
                if (event == 52 ||
                        event == 51 ||
                        event == 42 ||
                        event == 43 ||
                        event == 53 ||
                        event == 54) {
                    if (mNasLoginHandler != null) {
                        mNasLoginHandler.cancel();
                        mNasLoginHandler.disableProgressDialog();
                    }
                    logingFlag = false;
                    // sendEmptyMessage only queues the stop work, so it runs after this callback
                    // returns, on loginHandler's looper.
                    loginHandler.sendEmptyMessage(0);
                    if (event == 53
                            || event == 54) {
                        // Codes 53 and 54 require a non-null newSession with a server; otherwise
                        // the dereference throws and the outer catch only logs it, so no edit
                        // screen opens.
                        mSession = newSession;
                        mServerID = newSession.getServer().getUniqueID();
                        mSelectedServer = newSession.getServer();
                        Message m = new Message();
                        // 53 maps to what=1 and 54 to what=2; gotoEditNasHandler passes that value
                        // unchanged to LoginEditServer.createIntent.
                        if(event == 53)
                            m.what = 1;
                        else
                            m.what = 2;
                        gotoEditNasHandler.sendMessage(m);
                    }
                    return;
                }

                // Every other event reaches here, and the shared session, server ID and selected
                // server are replaced from newSession.
                mSession = newSession;
                mServerID = mSession.getServer().getUniqueID();

                DebugLog.log("mServerID = " + mServerID);

                mSelectedServer = mSession.getServer();

                // Set Server
                GlobalSettingsApplication.mServer = newSession.getServer();

                final QBW_ServerController controller = CommonResource.getServerController();

                // An empty session ID is passed to AfterLoginNas as event 51 instead of the
                // reported event, and none of the settings below are written.
                if (mSession == null || mSession.getSid().equals("")) {
                    mAfterLoginNas.process(51, mSession);
                } else {

                    if(mServerID != null && !mServerID.equals(""))
                        CommonResource.setServerID(mServerID);
                    // Clears the app cache when this server ID differs from the last one saved in
                    // preferences.
                    checkServer(mServerID);

                    // Domain lookup and database writes run off the calling thread. The thread
                    // reads mSession, mSelectedServer and mServerID when it runs, so a later login
                    // that replaces them first changes what it writes.
                    mUpdateDomainListThread = new Thread(new Runnable(){
                        @Override
                        public void run() {
                            String[] domains = ListController.getDomainList(mSession, mContext);
                            SystemConfig.domainNames = domains;

                            DebugLog.log("server id = "+mServerID);

                            mContentValueToDB.writeDataToDB(mSession, mSelectedServer ,domains);
                            controller.updateServer(mServerID, mSelectedServer);
                            controller.setAutoLoginServerByServerID(mServerID);
                        }
                    });
                    mUpdateDomainListThread.start();

                    // These settings are copied immediately and do not wait for the domain thread
                    // to finish.
                    mSettings.setRememberPwd(mSelectedServer.getDoRememberPassword());
                    mSettings.setportNum(String.valueOf(mSession.getPortInt()));
                    mSettings.setWebServerPort(String.valueOf(Parameter.webServerPort));
                    mSettings.setNasSid(mSession.getSid());
                    mSettings.setUserName(mSelectedServer.getUsername());
                    mSettings.setPasswd(mSelectedServer.getPassword());
                    mSettings.setServerId(mSelectedServer.getUniqueID());
                    // Carries the ID captured by the preceding login or selectConnectDlg call.
                    mSettings.setSettingId(mSettingID);
                    // Set NAS 4.2.0 QTS flag in SharePref
                    DebugLog.log("mSettingID = "+mSettings.getSettingId());
                    setNASVersionQTSFlag();
                    // Save the last login time
                    saveLoginTimeStamp();

                    mSettings.setIsAdmin(mSession.isAdmin());
                    DebugLog.log("ISAdmin : "+mSession.isAdmin());

                    // The session's host wins when it is non-empty; for example, an empty session
                    // host makes the server's configured host the stored NAS URL.
                    if (mSession.getServerHost() != null && !mSession.getServerHost().equals(""))
                        mSettings.setNasUrl(mSession.getServerHost());
                    else
                        mSettings.setNasUrl(mSelectedServer.getHost());

                    // On this path the processor receives the original event code.
                    mAfterLoginNas.process(event, mSession);
                }
            } catch (Exception e) {
                // Any exception, including null dereferences above, is only logged, and
                // loginFinished returns normally.
                DebugLog.log(e);
            }
        }

    };

    /**
     * Does the same setup as login but skips the connectivity and remember-password checks, clears
     * the server's login-related list and shows the handler's connection chooser instead of
     * logging in directly.
     */
    public void selectConnectDlg(QCL_Server serverData) {
        try {
            mAppApplication.setSettings(serverData);
            mSettingID =serverData.getSettingID(); 

            logingFlag = true;
            mServerID = serverData.getUniqueID();
            serverData.cleanLoginRelatedList();
            // Dropping the old reference does not cancel the previous handler; only loginHandler
            // does that.
            if (mNasLoginHandler != null)
                mNasLoginHandler = null;
            // Each attempt gets its own DownloadStationAPI bound to this server, built with launch
            // behavior 1.
            mNasLoginHandler = new QBW_NASLoginHandler.Builder(mContext)
            .setQBW_AuthenticationAPI(new DownloadStationAPI(mContext, serverData))
            .setLaunchBehavior(1)
            .create();
            mNasLoginHandler.showSelectConnectDlg(new AuthLoginListener(), serverData);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Refreshes connectivity first. With no active connection it only shows a toast. Otherwise a
     * first login or a remember flag of "1" logs in directly, and any other case asks for
     * credentials in a dialog.
     */
    public void login(QCL_Server serverData, boolean firstLogin) {
        mAppApplication.setSettings(serverData);
        mSettingID =serverData.getSettingID(); 
        SystemConfig.updateNetworkInfo(mContext);

        if (!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) {
            Toast.makeText(mContext, R.string.noNetwork, Toast.LENGTH_LONG).show();
        } else {
            // The remember flag is compared as the string "1"; for example, firstLogin false with
            // flag "0" goes to the dialog.
            if (firstLogin || ((serverData.getDoRememberPassword().equals("1")))) {
                logingFlag = true;
                mServerID = serverData.getUniqueID();
                serverData.cleanAlreadyConnectList();
                serverData.cleanConnectList();
                if (mNasLoginHandler != null)
                    mNasLoginHandler = null;

                // The logged fields are the server's host plus the values from getMycloudnas and
                // getDDNS.
                DebugLog.log("loginNas:"+serverData.getHost()+","+serverData.getMycloudnas()+","+serverData.getDDNS());

                mNasLoginHandler = new QBW_NASLoginHandler.Builder(mContext)
                .setQBW_AuthenticationAPI(new DownloadStationAPI(mContext, serverData))
                .setLaunchBehavior(1)
                .create();

                // Starts the login with an empty QCL_IPInfoItem and passes firstLogin through
                // unchanged.
                mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(), serverData, new QCL_IPInfoItem(), firstLogin);

            } else {
                try {
                    // The dialog reads its title, username and flags from mSelectedServer, so the
                    // server is stored before it is built.
                    mSelectedServer = serverData;
                    showDialogIsRemeberPasswordOFF(firstLogin);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }
    }


    /**
     * Passes the clipboard text as the security code to the current handler; it has no effect
     * before any attempt has created one.
     */
    public void setTwoStepSecurityCode(QCL_GoogleAuthenticatorAutoPasteUtil googleAuthenticatorAutoPasteCtrl) {
        if (mNasLoginHandler != null) {
            mNasLoginHandler.setSecurtiyCode(googleAuthenticatorAutoPasteCtrl.getClipboardText().toString());
        }
    }

    /**
     * Any message stops the current attempt by hiding the progress dialog, cancelling the handler
     * and interrupting the domain thread. Interrupt only sets the thread's flag, so the work stops
     * only where that code reacts to it.
     */
    public Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mNasLoginHandler != null)
                mNasLoginHandler.disableProgressDialog();

            DebugLog.log("stopLogin");
            if (mNasLoginHandler != null)
                mNasLoginHandler.cancel();
            if (mUpdateDomainListThread != null)
                mUpdateDomainListThread.interrupt();
        }
    };

    /**
     * Compares the ID with the "mServerID" preference. On a change it stores the new ID with a
     * synchronous commit and deletes the top-level entries of the cache directory. For example,
     * stored "A" and login to "B" stores B and clears the cache, while a second login to B does
     * nothing. File.delete leaves non-empty subdirectories in place.
     */
    private void checkServer(String serverID){
        String compare = mContext.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE).getString("mServerID", "");
        if(!serverID.toString().equals(compare.toString())){
            mContext.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE).edit().putString("mServerID", serverID).commit();
            File[] files = mContext.getCacheDir().listFiles();
            for(File f : files)
                f.delete();
        }
    }

    /**
     * Delegates to the registered database writer to rebuild a server from the stored settings.
     */
    public QCL_Server createServer(GlobalSettingsApplication settings){
        return mContentValueToDB.createServerFromDB(settings);
    }

    private void showDialogIsRemeberPasswordOFF(final boolean isAutoLogin) {
        final Dialog rememberPasswordOFF = new Dialog(mContext);
        rememberPasswordOFF.setTitle(mSelectedServer.getName());
        rememberPasswordOFF.setContentView(com.zendavel.com.qgetpro.R.layout.hd_dialog_username_or_password);
        // Not cancelable, so only the two buttons close the dialog.
        rememberPasswordOFF.setCancelable(false);

        final EditText		editTextUsername = (EditText) rememberPasswordOFF.findViewById(R.id.editText_username);
        final EditText 		editTextUserpassword = (EditText) rememberPasswordOFF.findViewById(R.id.editText_userpassword);
        final CheckBox checkBoxRememberPassword = (CheckBox) rememberPasswordOFF.findViewById(R.id.checkBox_RememberPassword);
        editTextUserpassword.setNextFocusDownId(R.id.checkBox_RememberPassword);

        final View linearLayoutGuestLogin = rememberPasswordOFF.findViewById(com.zendavel.com.qgetpro.R.id.linearlayout_GuestLogin);
        final CheckBox CheckBoxGuestLogin = (CheckBox) rememberPasswordOFF.findViewById(R.id.checkBox_GuestLogin);
        CheckBoxGuestLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked sets the username to "guest", forces remember-password on and locks it,
                // and clears and disables the password. Unchecked restores "admin" and re-enables
                // both.
                if (isChecked) {
                    editTextUsername.setText("guest");
                    checkBoxRememberPassword.setEnabled(false);
                    checkBoxRememberPassword.setChecked(true);
                    editTextUserpassword.setText("");
                    editTextUserpassword.setEnabled(false);
                    editTextUserpassword.setHint("");
                } else {
                    editTextUsername.setText("admin");
                    checkBoxRememberPassword.setEnabled(true);
                    editTextUserpassword.setText("");
                    editTextUserpassword.setEnabled(true);
                    editTextUserpassword.setHint(R.string.hint_userpassword);
                }
            }
        });

        // For isQGenie servers the username field is locked, so the guest toggle is how the
        // username changes; other servers hide the toggle and allow free typing.
        if (mSelectedServer.isQGenie()) {
            linearLayoutGuestLogin.setVisibility(View.VISIBLE);
            editTextUsername.setEnabled(false);
        } else {
            linearLayoutGuestLogin.setVisibility(View.GONE);
            editTextUsername.setEnabled(true);
        }

        // The fields are pre-filled from the stored server and the password is left empty for the
        // user to type.
        String userName = mSelectedServer.getUsername();
        boolean isRememberPassword = (mSelectedServer.getDoRememberPassword().equals("1")) ? true : false;
        DebugLog.log("isRememberPassword = " + isRememberPassword);
        editTextUsername.setText(userName);
        checkBoxRememberPassword.setChecked(isRememberPassword);
        editTextUserpassword.requestFocus();

        final Button applyButton = (Button) rememberPasswordOFF.findViewById(R.id.btn_ok);
        final Button cancelButton = (Button) rememberPasswordOFF.findViewById(R.id.btn_cancel);

        applyButton.setText(mContext.getResources().getString(R.string.login));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String		username = "";
                String		userpassword = "";
                boolean 	isrememberpassword = false;

                // Empty fields yield empty strings rather than null, so the server setters always
                // receive non-null text.
                if(editTextUsername != null && editTextUsername.length() > 0)
                    username = editTextUsername.getText().toString();
                if(editTextUserpassword != null && editTextUserpassword.length() > 0)
                    userpassword = editTextUserpassword.getText().toString();
                if(checkBoxRememberPassword != null)
                    isrememberpassword = checkBoxRememberPassword.isChecked();

                mSelectedServer.setUsername(username);
                mSelectedServer.setPassword(userpassword);
                mSelectedServer.setRememberPassword(isrememberpassword?"1":"0");
                // The guest flag is touched only for isQGenie servers and is true exactly when the
                // username is "guest".
                if (mSelectedServer.isQGenie()) {
                    if (username.equals("guest"))
                        mSelectedServer.setIsGuestLogin(true);
                    else
                        mSelectedServer.setIsGuestLogin(false);
                }

                QCL_ScreenUtil.hideSoftInput(mContext, editTextUsername.getWindowToken());
                rememberPasswordOFF.cancel();
                if (mNasLoginHandler != null)
                    mNasLoginHandler = null;
                // Uses the same handler setup as login but with the credentials just entered;
                // isAutoLogin is the firstLogin value originally given to login.
                mNasLoginHandler = new QBW_NASLoginHandler.Builder(mContext)
                .setQBW_AuthenticationAPI(new DownloadStationAPI(mContext, mSelectedServer))
                .setLaunchBehavior(1)
                .create();

                mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(), mSelectedServer, new QCL_IPInfoItem(), isAutoLogin);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QCL_ScreenUtil.hideSoftInput(mContext, editTextUsername.getWindowToken());
                rememberPasswordOFF.cancel();
            }
        });

        rememberPasswordOFF.show();
    }

    /**
     * Looks up the Settings row by the server's unique ID, then updates it if it exists or inserts
     * a new one. The timestamp uses the device's default time zone, and the stored auth sid is
     * always blanked.
     */
    public void writeServerToDB(QCL_Server server) {
        try {
            //Get Current Time
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());

            //Find Data From Settings Table
            Cursor settingCur = mContext.getContentResolver().query(QGProvider.uriSettings, null, "Settings_ServerID=?", new String[]{ server.getUniqueID() }, null);
            ContentValues settingsCV = new ContentValues();
            settingsCV.put("Settings_IP", 					server.getHost());
            settingsCV.put("Settings_NAS_Name", 			server.getName());
            settingsCV.put("Settings_PORT_KeyInByUser", 	server.getPort());
            settingsCV.put("Settings_PWD", 				server.getPassword());
            settingsCV.put("Settings_UserID", 				server.getUsername());
            settingsCV.put("Settings_HG_PLAYLIST", 		"HappyGet");
            settingsCV.put("Settings_SSL", 				server.getSSL());
            settingsCV.put("Settings_RememberPwd", 		server.getDoRememberPassword());
            settingsCV.put("Settings_LastMotifyTime", 		formattedDate);
            settingsCV.put("Settings_AuthSid", 			"");
            // Model and display model names must be non-null for trim; otherwise the exception is
            // logged and no row is written.
            settingsCV.put("Settings_NAS_ModelName",     	server.getModelName().trim());
            settingsCV.put("Settings_NAS_DisplayModelName",server.getDisplayModelName().trim());
            settingsCV.put("Settings_tv_remote_devices",   server.isTVRemoteServer());
            settingsCV.put("Settings_SYSTEM_PORT",   		server.getSystemPort());
            settingsCV.put("Settings_SYSTEM_SSL_PORT",     server.getSystemSSLPort());

            // The certificate flag is stored as 1 or 0.
            int isSSLStore = 0;
            if(server.isSslCertificatePass()){
                isSSLStore = 1;
            }
            settingsCV.put("Settings_Is_Ssl_Certificate_Stored",     isSSLStore);
            // The trimmed model name stays in Parameter.nasModelName only on the insert path; the
            // update path resets it to an empty string.
            Parameter.nasModelName = server.getModelName().trim();
            Parameter.authSid =	"";

            DebugLog.log("settingCur.getCount() = " + settingCur.getCount());
            // Only an existing row also gets the local IP, DDNS, cloud, external IP and Vlink
            // fields.
            if ( settingCur.getCount() != 0 ) {
                // The local IP list is stored as the single string that converIPListToString
                // produces.
                settingsCV.put("Settings_Local_IP", 		server.converIPListToString(server.getLocalIP()));
                settingsCV.put("Settings_DDNS", 			server.getDDNS());
                settingsCV.put("Settings_MyCloudNas", 		server.getMycloudnas());
                settingsCV.put("Settings_External_IP", 	server.getExternalIP());
                settingsCV.put("Settings_Vlink_ID", 		server.getVlinkId());

                Parameter.nasModelName = "";
                mContext.getContentResolver().update(QGProvider.uriSettings, settingsCV, "Settings_ServerID=?", new String[]{server.getUniqueID()});
            } else {
                // These repeat keys already put above with the same values; the new fields for an
                // insert are the port, WebDAV port and server ID.
                settingsCV.put("Settings_IP", server.getHost());
                settingsCV.put("Settings_NAS_Name", server.getName());
                settingsCV.put("Settings_PORT_KeyInByUser", server.getPort());
                settingsCV.put("Settings_PWD", server.getPassword());
                settingsCV.put("Settings_UserID", server.getUsername());
                settingsCV.put("Settings_HG_PLAYLIST", "HappyGet");
                settingsCV.put("Settings_SSL", server.getSSL());
                settingsCV.put("Settings_RememberPwd", server.getDoRememberPassword());
                settingsCV.put("Settings_LastMotifyTime", formattedDate);
                settingsCV.put("Settings_AuthSid", "");
                settingsCV.put("Settings_NAS_ModelName",     server.getModelName().trim());
                settingsCV.put("Settings_NAS_DisplayModelName",server.getDisplayModelName().trim());
                settingsCV.put("Settings_tv_remote_devices",   server.isTVRemoteServer());
                settingsCV.put("Settings_SYSTEM_PORT",         server.getSystemPort());
                settingsCV.put("Settings_SYSTEM_SSL_PORT",     server.getSystemSSLPort());

                // A new row takes the server's own unique ID as its server ID, and port 80 for
                // WebDAV.
                settingsCV.put("Settings_PORT",        server.getPort());
                settingsCV.put("Settings_WebDavPort", "80");

                settingsCV.put("Settings_ServerID", server.getUniqueID());
                mContext.getContentResolver().insert(QGProvider.uriSettings, settingsCV);
            }

            // Closed after both paths. A null cursor would fail at getCount and be logged by the
            // catch below.
            settingCur.close();

        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    /**
     * Reads mSession when the message is handled, after loginFinished has returned, and passes
     * msg.what as the last argument to LoginEditServer.createIntent.
     */
    private Handler gotoEditNasHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Intent intent = LoginEditServer.createIntent(mContext, mSession.getServer(), false, msg.what);
            intent.setAction("action_edit_server");
            mContext.startActivity(intent);
        }
    };
    /**
     * Stores true under "is_nas_qts_v4" when Utility.versionCompare against "4.2.0" returns zero
     * or more, and false otherwise, using a synchronous commit. GlobalSettingsApplication.mServer
     * must already be set.
     */
    private void setNASVersionQTSFlag(){
        int ret = Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0");
        SharedPreferences prefs = mContext.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();
        if(ret >= 0)
            editPrefs.putBoolean("is_nas_qts_v4", true);
        else
            editPrefs.putBoolean("is_nas_qts_v4", false);
        editPrefs.commit();
    }

    /**
     * Stores the login time in epoch milliseconds with apply, which writes to disk asynchronously,
     * unlike the commit calls elsewhere in this class.
     */
    private void saveLoginTimeStamp(){
        // Milliseconds
        long tsLong = System.currentTimeMillis(); //Time Stamp
        DebugLog.log("Login Time : "+tsLong);
        SharedPreferences prefs = mContext.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putLong("last_login_timestamp", tsLong);
        editPrefs.apply();
    }
}
