/*
 * Presents a form for adding, editing or deleting one server entry, and optionally logs in to it
 * right away. initMainFrameControl reads the server, add flag, error code and setting id that
 * createIntent puts in the Intent. It fills the widgets from a copy of that server and installs
 * watchers that keep mServer's ports and cloud name in step with the input. Saving runs
 * getServerEditText to validate into string fields; handDone and onDone then build and store
 * mServer and either call serverlogin or save and close. Login outcomes return through
 * Login_listener and loginHandler, while worker threads persist settings and post UI work to
 * handlers.
 */
package com.zendavel.login.servermanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.login.common.QgetBaseSlideMenuActivity;
import com.zendavel.login.common.QgetCommonActivity;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.login.controller.DownloadStationAPI;
import com.zendavel.login.controller.ListController;
import com.zendavel.login.interfaces.AfterLoginNas;
import com.zendavel.login.interfaces.AfterLoginNasInterface;
import com.zendavel.login.interfaces.AppApplication;
import com.zendavel.login.interfaces.CvalueToDB;
import com.zendavel.login.interfaces.CvalueToDbForEditServer;
import com.zendavel.login.onlyappmaintain.AfterLoginNasMachine;
import com.zendavel.login.onlyappmaintain.AppApplicationMachine;
import com.zendavel.login.onlyappmaintain.WriteToDBMachine;
import com.zendavel.login.onlyappmaintain.WriteToDBMachineForEditServer;
import com.zendavel.nasapi.R;
import com.zendavel.qdk.qtshttpapi.musicstation.AuthLoginResultInfo;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_GoogleAuthenticatorAutoPasteUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * mServer is the working copy that widgets and watchers write into. mOriginalServer is the
 * snapshot taken at launch; onDone and saveServerData compare against it to detect a changed host,
 * user name or password.
 */
public class LoginEditServer extends QgetCommonActivity {
    public final static String ACTION_ADDSERVERMANUALLY = "addservermanually";
    public final static String ACTION_ADDSERVERFROMSERVERSEARCH = "addserverfromserversearch";

    public final static int REQUESTCODE_SERVERSETTING_ADDSERVER_GETSERVERNETWORKINFOLIST = 0;
    /**
     * Suffix the host watcher appends to a bare host that canAppendMyqnapcloud accepts. Typing
     * "nas1" shows and stores "nas1" plus this suffix as the cloud name. A host that already
     * contains the suffix is stored as the cloud name unchanged.
     */
    public final static String MYQNAPCLOUD_FULL_PATH = ".myqnapcloud.com";
    public final static String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";

    private static final String TAG = "LoginEditServer - ";
    /**
     * Message codes for progressDialogHandler: SHOW replaces any dialog still showing with a new
     * loading dialog, and DISMISS closes the current one.
     */
    private static final int PROGRESS_DIALOG_SHOW = 1;
    private static final int PROGRESS_DIALOG_DISMISS = 2;

    /**
     * Error codes carried by the errorCode extra and by updateErrorIconHandler messages.
     * setErrorMark marks the host, user and password titles for ERROR_UNKNOWN and the user and
     * password titles for ERROR_USERNAME_PASSWORD; any other value clears every mark.
     */
    public final static int ERROR_NONE = 0;
    public final static int ERROR_UNKNOWN = 1;
    public final static int ERROR_USERNAME_PASSWORD = 2;

    /**
     * Static, so one value is shared by every instance. It is loaded from the settingId extra,
     * replaced by the return of insertUpdateSettings in saveServerData, used by the delete dialog,
     * and handed back to the caller in closeActivity's result.
     */
    private static int settingId = -1;
    private CvalueToDbForEditServer mCvalueToDbForEditServer;
    private CvalueToDB mContentValueToDB;
    private AppApplication mAppApplication;
    private AfterLoginNas mAfterLoginNas;
    /**
     * session, serverID and selectedServer are filled by Login_listener only on the event-50 path,
     * and the domain-list worker thread then reads them.
     */
    private QCL_Session session = null;
    private String serverID = null;
    private QCL_Server selectedServer = null;
    private boolean logingFlag = false;
    /**
     * Separate from the static settingId. It is copied from mServer.getSettingID() in serverlogin
     * and written to m_settings after a login that yields a session id.
     */
    private int settingID = -1;

    /**
     * Interrupted by loginHandler when a login is cancelled.
     */
    private Thread mUpdateDomainListThread;

    /**
     * Worker started on an event-50 login with a session id. It fetches the domain list, writes it
     * together with the session, updates the stored server and marks it for auto-login.
     */
    private Thread updateDomainListThread;

    private EditText mServerNameEditText = null;
    private EditText mServerHostEditText = null;
    private EditText mUserNameEditText = null;
    private EditText mUserPasswordEditText = null;
    private LinearLayout mDomainLinearLayout = null;
    private TextView mServerLocalEditText = null;
    private TextView mServerMycloudEditText = null;
    private TextView mServerDDNSEditText = null;
    private TextView mServerExternalEditText = null;

    private TextView mUseAutoPortText = null;
    private CheckBox mRememberPasswordBox = null;
    private CheckBox mUseSSLBox = null;
    private CheckBox mCheckBoxGuestLogin = null;

    private ProgressDialog mProgressDialog = null;
    /**
     * Set by Login_listener for events 52 to 54 so that loginHandler takes its cancel branch,
     * which resets it. serverlogin also clears it before each attempt.
     */
    private boolean mCancelLogin = false;
    /**
     * Session from the latest general login event. loginHandler counts it as success only when it
     * is non-null and has a non-empty sid.
     */
    private QCL_Session mSession = null;

    /**
     * Host text at launch. getServerEditText compares the current raw host text to it to set
     * mOldServerHost.
     */
    private String mServerHostOrig = "";

    /**
     * Working copy. initMainFrameControl replaces it with a fresh copy of the launch server, and
     * onDone may replace it with the stored entry after newServer.
     */
    private QCL_Server mServer = new QCL_Server();
    /**
     * Launch snapshot that the form never edits. It stays an empty default when no server was
     * passed, so any typed host then counts as changed.
     */
    private QCL_Server mOriginalServer = new QCL_Server();
    /**
     * True while adding rather than editing. It is set from the Intent and overwritten by
     * getmAddServer() each time saveServerData runs.
     */
    private boolean mAddServer = false;

    /**
     * Cleared by any missing required field in getServerEditText. The save continues to onDone
     * only when it stays true.
     */
    private boolean mCheckFlag = true;
    /**
     * Form values captured by getServerEditText and passed as one set to setServerInfo in onDone.
     * The remember and SSL strings hold requestON "1" or requestOFF "0".
     */
    private String mServerName = "";
    private String mServerHost = "";
    private String mUserName = "";
    private String mUserPassword = "";
    private String mRememberPassword = "";
    private String mPort = "";
    private String mUseSSL = "";
    /**
     * Local addresses copied from mOriginalServer only while the host is unchanged; with a new
     * host the map is cleared and the entry starts with none.
     */
    private HashMap<String, String> mLocal_ips = new HashMap<String, String>();
    private String mMycloudnas = "";
    private String mDdns = "";
    private String mExternal_ip = "";
    /**
     * Empty when the host is unchanged and "1" when it changed, as decided at the end of
     * getServerEditText.
     */
    private String mLoginRefresh = "";
    /**
     * True when the current host text equals mServerHostOrig. It gates reuse of the stored local
     * IPs, cloud name, DDNS and external IP.
     */
    private boolean mOldServerHost = true;
    private CheckBox mCheckBoxLoginImmediately = null;
    /**
     * Rebuilt on every serverlogin. onResume, Login_listener and loginHandler all act on the
     * latest instance.
     */
    private QBW_NASLoginHandler mNasLoginHandler = null;

    /**
     * mStartTime is set at the start of serverlogin and mEndTime in loginHandler. Their difference
     * is logged and toasted as the login time.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;

    private TextView mMyqnapcloudText = null;

    private LinearLayout mAutoportLinearLayout = null;
    private LinearLayout mNicknameLinearLayout = null;
    private CheckBox mUseAutoPortBox = null;
    private EditText mInternalPortEditText = null;
    private EditText mExternalPortEditText = null;
    private FrameLayout mGotoAdvancedFrame = null;
    /**
     * Cloud name derived by the host watcher or loaded from the server. In add mode, onDone writes
     * it into mServer after setServerInfo, overriding the captured value.
     */
    private String mMyQNAPcloudTemp = "";

    private ScrollView mEditNasWidget = null;

    /**
     * Auto-port choice captured from the checkbox. onDone stores it as mServer's use-auto-port
     * flag.
     */
    private boolean mUseAutoPort = true;
    private boolean mUseSSLConnect = false;

    /**
     * Spinner position 0 to 3, in the order initUserPortPriority adds the entries. In
     * getServerEditText, modes 0 and 2 take the port from the internal field and modes 1 and 3
     * from the external field.
     */
    private int mUserUseInputPortMode = 0;
    /**
     * Raw text of the internal and external port fields. It is recaptured on every save, even in
     * auto-port mode, and stored as the user-input ports.
     */
    private String mUserInputInternalPort = "8080";
    private String mUserInputExternalPort = "8080";
    private TextView mUserInputInternalPortInfo = null;
    private TextView mUserInputExternalPortInfo = null;

    // Done Dialog
    private ProgressDialog mDoneDialog = null;


    /**
     * True when a server was passed together with addServer. The host watcher clears it once the
     * typed host no longer gets the cloud suffix, which also stops gotoAdvancedSetting from
     * filling discovered ports.
     */
    private boolean mAddServerFromAutoSearch = false;

    private static final String DEFAULT_USERNAME = "admin";
    private static final String DEFAULT_WEB_PORT_FOR_SSL = "8081";
    private static final String DEFAULT_WEB_PORT = "80";
    /**
     * SSLON and SSLOFF hold port strings: "443" is the secure default and "8080" the plain one
     * when compareNASFWversion(DEFAULT_SERVER_FW, fw) >= 0. Otherwise DEFAULT_WEB_PORT_FOR_SSL
     * "8081" and DEFAULT_WEB_PORT "80" apply.
     */
    private static final String SSLON = "443";
    private static final String SSLOFF = "8080";
    /**
     * Flag strings stored in the server for remember-password and SSL: "1" means on and "0" off.
     */
    private static final String requestON = "1";
    private static final String requestOFF = "0";
    /**
     * Firmware used when the server reports none. Comparing it with the server's firmware picks
     * between the 443/8080 and the 8081/80 default port pairs.
     */
    private static final String DEFAULT_SERVER_FW = "4.0.0";

    /**
     * When true, the host watcher never appends the cloud suffix.
     */
    private boolean mIsTASServer = false;

    private TextView mServerNameEditTitle = null;
    private TextView mServerHostEditTitle = null;
    private TextView mUserNameEditTitle = null;
    private TextView mUserPasswordEditTitle = null;
    private TextView mShowPasswordDetail = null;
    private EditText mPortSimple = null;
    private LinearLayout mHostTitleAllAreaLinearLayout = null;
    private LinearLayout mUsernameTitleAllAreaLinearLayout = null;
    private LinearLayout mUserpdTitleAllAreaLinearLayout = null;
    private Spinner mHostUsePortBySpinner = null;

    private DownloadStationAPI mDownloadStationAPI = null;

    /**
     * mPasswordGetFocus marks that the password field has just gained focus. mPasswordTemp keeps
     * the single character last typed there, which the password watcher writes over a loaded
     * password.
     */
    private boolean mPasswordGetFocus = false;
    private String mPasswordTemp = "";
    private LinearLayout mHostSelectPortAllAreaLinearLayout = null;
    private Button mBtnGotoAdvanceSetting = null;
    private Button mBtnGotoSimpleSetting = null;

    private TextView mMoreDetail = null;
    private LinearLayout mAutoPortSimpleArea = null;
    private LinearLayout mAutoPortAdvanceArea = null;

    /**
     * Server passed in the Intent, or null. The host watcher sets it to null when the typed host
     * gets no suffix. mSelServer == null is passed as addServerSuccess, so port filling then uses
     * new-entry defaults.
     */
    private QCL_Server mSelServer = null;

    /**
     * Shared application settings obtained from mAppApplication. Login_listener writes the session
     * and login details into it.
     */
    GlobalSettingsApplication m_settings = null;

    /**
     * Replaced in initMainFrameControl by the instance from build(this).
     */
    private QCL_GoogleAuthenticatorAutoPasteUtil mGoogleAuthenticatorAutoPasteCtrl = new QCL_GoogleAuthenticatorAutoPasteUtil();
    /**
     * Set by notifyTwoStepVerification. While true, onPause and onResume drive the auto-paste
     * helper, and onResume hands changed clipboard text to the login handler as the security code.
     */
    private boolean isShowDlg = false;

    /**
     * Builds the Intent that initMainFrameControl reads. server may be null only when addServer is
     * true, because the edit branch calls server.getSettingID(); new entries get settingId 0.
     */
    public static Intent createIntent(Context context, QCL_Server server, boolean addServer, int errorCode){
        Intent intent = new Intent();
        intent.setClass(context, LoginEditServer.class);
        intent.putExtra("server", server);
        intent.putExtra("addServer", addServer);
        if(addServer == true){
            intent.putExtra("settingId", 0);
        } else {
            intent.putExtra("settingId", server.getSettingID());
        }
        intent.putExtra("errorCode", errorCode);
        return intent;
    }

    @Override
    protected int getIdMainContentLayout(){
        return com.zendavel.com.qgetpro.R.layout.login_edit_server;
    }

    @Override
    protected boolean processBackPressed(){
        return false;
    }

    /**
     * Fills and wires the form. initEditServerUI must run first because every later step touches
     * the bound widgets. The Intent is read next, then port defaults are derived, and the text
     * watchers are attached only after the fields are filled, so the initial setText calls reach
     * only listeners set in initEditServerUI. Focus and error marks come last. Exceptions in the
     * main fill block are only logged, and the later steps still run.
     */
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState){
        super.initMainFrameControl(savedInstanceState);
        if(mActionBar != null){
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
        }
        // Registered before getApplication is called in the try block below.
        mAppApplication = new AppApplication();
        mAppApplication.register(new AppApplicationMachine(this));
        initEditServerUI();

        // Defaults used when the Intent carries no server: firmware "4.0.0", add mode and no error
        // mark.
        String serverFW = DEFAULT_SERVER_FW;
        boolean addServer = true;
        int errorCode = ERROR_NONE;
        Intent intent = getIntent();
        if(intent != null){
            // Requires extras, because getExtras() is dereferenced before the try block;
            // createIntent always adds them.
            mSelServer = (QCL_Server)intent.getExtras().get("server");
            addServer = intent.getBooleanExtra("addServer", true);
            errorCode = intent.getIntExtra("errorCode", ERROR_NONE);
            // Writes the static settingId; a missing extra gives 0.
            settingId = intent.getIntExtra("settingId", 0);
        }

        try {
            m_settings = mAppApplication.getApplication();
            mCvalueToDbForEditServer = new CvalueToDbForEditServer();
            mCvalueToDbForEditServer.register(new WriteToDBMachineForEditServer(this, m_settings));
            mContentValueToDB = new CvalueToDB();
            mContentValueToDB.register(new WriteToDBMachine(this, m_settings));
            mAfterLoginNas = new AfterLoginNas();
            // The after-login machine receives refreshServerListHandler, whose handler only logs.
            setAfterLoginNas(new AfterLoginNasMachine(this, m_settings, refreshServerListHandler));

            // When a server was passed, it fills the form; otherwise the blank defaults in the
            // else branch apply.
            if(mSelServer != null){
                // An empty firmware string keeps DEFAULT_SERVER_FW for the port choices below.
                if(!mSelServer.getFWversion().equals("")){
                    serverFW = mSelServer.getFWversion();
                }
                if(addServer){
                    mAddServerFromAutoSearch = true;
                }

                // TV-remote servers stop the host watcher from appending the cloud suffix. On TAS
                // devices they also hide most of the form at the end of this method.
                mIsTASServer = mSelServer.isTVRemoteByAuto();

                String serverID = mSelServer.getUniqueID();
                String password = mSelServer.getPassword();
                // Edits a copy, so the username default and password clearing below do not alter
                // mSelServer.
                QCL_Server server = new QCL_Server(mSelServer);
                // An empty user name is shown as "admin".
                if(server.getUsername().length() == 0){
                    server.setUsername(DEFAULT_USERNAME);
                }

                mServerNameEditText.setText(server.getName());
                // processEditText only requests focus. Each call moves focus, so the last request
                // in this method decides where the cursor starts.
                processEditText(mServerNameEditText);
                mServerHostEditText.setText(server.getHost());
                processEditText(mServerHostEditText);
                // Remembered so that host edits can be detected at save time.
                mServerHostOrig = server.getHost();
                mUserNameEditText.setText(server.getUsername());
                processEditText(mUserNameEditText);
                // Editing through the "action_edit_server" action leaves login-immediately off;
                // any other launch with a server turns it on.
                if(getIntent().getAction() != null && getIntent().getAction().equals("action_edit_server")){
                    mCheckBoxLoginImmediately.setChecked(false);
                }else{
                    mCheckBoxLoginImmediately.setChecked(true);
                }

                // The cloud name line shows only a non-empty name that differs from the host.
                // Otherwise the temp is cleared so onDone does not reapply it.
                if(!server.getMycloudnas().isEmpty() && !server.getMycloudnas().equals(server.getHost())){
                    mMyQNAPcloudTemp = server.getMycloudnas();
                    mMyqnapcloudText.setText(mMyQNAPcloudTemp);
                    mMyqnapcloudText.setVisibility(View.VISIBLE);
                } else {
                    mMyqnapcloudText.setVisibility(View.GONE);
                    mMyQNAPcloudTemp = "";
                }

                // Remember password
                if(server.getDoRememberPassword().isEmpty()){
                    // A server without a remember flag is treated as remembering.
                    server.setRememberPassword(requestON);
                }
                boolean isRememberPassword = false;
                if(server.getDoRememberPassword().equals(requestON)){
                    isRememberPassword = true;
                }
                mRememberPasswordBox.setChecked(isRememberPassword);

                mUseSSLBox.setVisibility(View.VISIBLE);
                // The password is shown only when the flag is "1". With an empty password and the
                // flag off, the copy's password is cleared.
                if(! password.equals("")){
                    if(server.getDoRememberPassword().equals(requestON)){
                        mUserPasswordEditText.setText(password);
                    }
                } else{
                    if(server.getDoRememberPassword().equals(requestON)){
                        mUserPasswordEditText.setText(server.getPassword());
                    } else {
                        server.setPassword("");
                    }
                }

                processEditText(mUserPasswordEditText);
                boolean isUseSSL = false;
                if(server.getSSL().equals(requestON)){
                    isUseSSL = true;
                }
                // portChange is already attached, so a change of check state here refills the port
                // fields through portChangeProcess.
                mUseSSLBox.setChecked(isUseSSL);

                DebugLog.log("Server for edit: "+serverID);
                // Two separate copies of the filled-in server: mServer is edited and
                // mOriginalServer stays as the baseline.
                mServer = new QCL_Server(server);
                mOriginalServer = new QCL_Server(server);
                // For an entry that already existed, the toggle starts disabled and hidden. The
                // password watcher enables it after the first keystroke and replaces the loaded
                // text with that character.
                if(mAddServerFromAutoSearch){
                    mShowPasswordDetail.setEnabled(true);
                } else {
                    mShowPasswordDetail.setEnabled(false);
                }

                // Visible only for auto-search additions; for other entries the password watcher
                // reveals it.
                mShowPasswordDetail.setVisibility(mAddServerFromAutoSearch? View.VISIBLE: View.GONE);
            } else{
                // No server was passed: a blank manual entry with the default user,
                // remember-password and login-immediately on, and the toolbar and domain list
                // hidden.
                mUserNameEditText.setText(DEFAULT_USERNAME);
                mRememberPasswordBox.setChecked(true);
                ((FrameLayout)findViewById(com.zendavel.com.qgetpro.R.id.ToolBar)).setVisibility(View.GONE);

                mDomainLinearLayout.setVisibility(View.GONE);
                mCheckBoxLoginImmediately.setChecked(true);
                mShowPasswordDetail.setEnabled(true);
                mShowPasswordDetail.setVisibility(View.VISIBLE);
            }
            processEditText(mUserNameEditText);


            // Add mode shows only the basic fields and the advanced button. Edit mode shows the
            // nickname, auto-port row and toolbar, plus the domain list when there is anything to
            // list.
            if(addServer){
                mDomainLinearLayout.setVisibility(View.GONE);
                mAutoportLinearLayout.setVisibility(View.GONE);
                mNicknameLinearLayout.setVisibility(View.GONE);
                mGotoAdvancedFrame.setVisibility(View.VISIBLE);
                ((FrameLayout)findViewById(com.zendavel.com.qgetpro.R.id.ToolBar)).setVisibility(View.GONE);

            } else{
                mAutoportLinearLayout.setVisibility(View.VISIBLE);
                mNicknameLinearLayout.setVisibility(View.VISIBLE);
                mGotoAdvancedFrame.setVisibility(View.GONE);


                ((FrameLayout)findViewById(com.zendavel.com.qgetpro.R.id.ToolBar)).setVisibility(View.VISIBLE);

                // Focus moving up or left from login-immediately goes to the delete button in the
                // toolbar.
                mCheckBoxLoginImmediately.setNextFocusUpId(com.zendavel.com.qgetpro.R.id.button_DeleteServer);
                mCheckBoxLoginImmediately.setNextFocusLeftId(com.zendavel.com.qgetpro.R.id.button_DeleteServer);


                // Hidden when the server has no local IPs, cloud name, DDNS or external IP.
                if(mServer.getLocalIP().size() == 0 &&
                        mServer.getMycloudnas().isEmpty() &&
                        mServer.getDDNS().isEmpty() &&
                        mServer.getExternalIP().isEmpty()){
                    mDomainLinearLayout.setVisibility(View.GONE);
                } else{
                    mDomainLinearLayout.setVisibility(View.VISIBLE);

                    String localips = "";
                    Iterator<Map.Entry<String, String>> iter = mServer.getLocalIP().entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String>entry = (Map.Entry<String, String>)iter.next();
                        if(!entry.getValue().isEmpty()){
                            localips = localips + entry.getValue();
                        }
                        if(iter.hasNext()){
                            localips = localips +", ";
                        }
                    }
                    DebugLog.log("localips: "+localips);
                    mServerLocalEditText.setText(localips);
                    mServerMycloudEditText.setText(mServer.getMycloudnas());
                    mServerDDNSEditText.setText(mServer.getDDNS());
                    mServerExternalEditText.setText(mServer.getExternalIP());
                }
            }

            // Set only after the branches above, which read the local addServer.
            mAddServer = addServer;
            mUseAutoPortBox.setChecked(mServer.isUseAutoPort());
            // When either user-input port is still "-1", one port is derived and seeds every port
            // field. With SSL "1", an empty port and compareNASFWversion(DEFAULT_SERVER_FW, fw) >=
            // 0, the port becomes "443". Both user-input ports and the system SSL port then become
            // "443", and auto port is forced on.
            if(mServer.getUserInputInternalPort().equals("-1") || mServer.getUserInputExternalPort().equals("-1")){
                // An existing port is kept; only an empty one gets the default.
                if(mServer.getPort().equals("")){
                    if(mServer.getSSL().equals(requestON)) {
                        if(QCL_FirmwareParserUtil.compareNASFWversion(DEFAULT_SERVER_FW, serverFW) >=0) {
                            mServer.setPort(SSLON);
                        }else{
                            mServer.setPort(DEFAULT_WEB_PORT_FOR_SSL);
                        }
                    } else{
                        if(QCL_FirmwareParserUtil.compareNASFWversion(DEFAULT_SERVER_FW, serverFW) >=0){
                            mServer.setPort(SSLOFF);
                        }
                        else{
                            mServer.setPort(DEFAULT_WEB_PORT);
                        }
                    }
                }

                mServer.setUserInputInternalPort(mServer.getPort());
                mServer.setUserInputExternalPort(mServer.getPort());
                // Forces auto port on when ports were never entered, overriding the checkbox state
                // set just above.
                mServer.setUseAutoPort(true);
                mUseAutoPortBox.setChecked(true);

                // The derived port also becomes the system port for the current SSL state.
                if(mUseSSLBox.isChecked()){
                    mServer.setSystemSSLPort(mServer.getPort());
                } else{
                    mServer.setSystemPort(mServer.getPort());
                }

                // When compareNASFWversion(DEFAULT_SERVER_FW, serverFW) is negative, the web port
                // for the SSL state also takes the port. getPort falls back to that value when the
                // system port is not above zero.
                if(QCL_FirmwareParserUtil.compareNASFWversion(DEFAULT_SERVER_FW, serverFW) < 0)
                {
                    if(mUseSSLBox.isChecked()){
                        mServer.setWebSSLPort(mServer.getPort());
                    } else{
                        mServer.setWebPort(mServer.getPort());
                    }
                }
            }

            // Fills the port widgets. mSelServer == null (no server passed) makes the fill use
            // new-entry defaults.
            changeInternalExternalPortInfo(mUseAutoPortBox.isChecked(), mUseSSLBox.isChecked(), mSelServer == null, mServer);

        } catch (Exception e) {
            // Only logged; the setup below still runs.
            DebugLog.log(e.getMessage());
        }

        // Needs mServer's port mode, so it follows the fill above.
        initUserPortPriority();
        setClickArea();

        // Keeps the keyboard closed when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Host watcher: keeps mServer's cloud name and port fields in step with each edit of the
        // host text.
        mServerHostEditText.addTextChangedListener(new TextWatcher() {
            // The method is called to notify you that characters within s are about to be replaced with new text with a length of after.
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            // The method is called to notify you that somewhere within s, the text has been changed.
            public void onTextChanged(CharSequence s, int start, int before, int count){
            }

            // The method is called to notify you that somewhere within s, the text has been changed.
            public void afterTextChanged(Editable s){
                // Whitespace is stripped the same way getServerEditText strips it.
                String inputHostTemp = s.toString().replaceAll("\\s", "");

                // The suffix is appended only to a non-empty host that canAppendMyqnapcloud
                // accepts, and never for TV-remote servers.
                if(!inputHostTemp.isEmpty() && !mIsTASServer && QCL_QNAPCommonResource.canAppendMyqnapcloud(inputHostTemp))
                {
                    mMyQNAPcloudTemp = inputHostTemp + MYQNAPCLOUD_FULL_PATH;
                    mMyqnapcloudText.setText(mMyQNAPcloudTemp);
                    mServer.setMycloudnas(mMyQNAPcloudTemp);
                    mMyqnapcloudText.setVisibility(View.VISIBLE);
                    mMycloudnas = mMyQNAPcloudTemp;
                }
                else
                {
                    // A host that already carries the suffix is itself the cloud name; any other
                    // host clears the cloud name.
                    if(inputHostTemp.contains(MYQNAPCLOUD_FULL_PATH))
                    {
                        mServer.setMycloudnas(inputHostTemp);
                        mMycloudnas = inputHostTemp;
                    }
                    else
                    {
                        mServer.setMycloudnas("");
                        mMycloudnas = "";
                    }

                    // Once the host no longer gets the suffix, the entry is treated as typed by
                    // hand. The discovered ports reset to -1, the port resets to 443 or 8080
                    // according to the SSL box, and mSelServer is dropped so later port fills use
                    // new-entry defaults.
                    mMyQNAPcloudTemp = "";
                    mMyqnapcloudText.setText(mMyQNAPcloudTemp);
                    mMyqnapcloudText.setVisibility(View.GONE);
                    mAddServerFromAutoSearch = false;
                    mServer.setPort(mUseSSLBox.isChecked()? SSLON: SSLOFF);
                    mServer.setInternalHttpPort(-1);
                    mServer.setInternalHttpsPort(-1);
                    mServer.setExternalHttpPort(-1);
                    mServer.setExternalHttpsPort(-1);
                    mSelServer = null;
                }

                // In add mode with the nickname hidden, the name is cleared so getServerEditText
                // falls back to the host as the name.
                if(mAddServer && mNicknameLinearLayout.getVisibility() == View.GONE)
                {
                    mServer.setName("");
                    mServerNameEditText.setText("");
                }
            }
        });

        // setChecked notifies useAutoPortChange only if the state actually changes.
        mUseAutoPortBox.setChecked(mServer.isUseAutoPort());

        // The password hint hides while the field has focus. Gaining focus also sets
        // mPasswordGetFocus for the watcher below and asks for the keyboard.
        mUserPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!hasFocus)
                {
                    mUserPasswordEditText.setHint(R.string.str_hint_userpassword);
                    mPasswordGetFocus = false;
                }
                else
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, 0);
                    mUserPasswordEditText.setHint("");
                    mPasswordGetFocus = true;
                }
            }
        });

        // Password watcher. It acts only while the show toggle is disabled, that is, while a
        // loaded password has not yet been edited since the field gained focus.
        mUserPasswordEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String input = s.toString();
                if(!mShowPasswordDetail.isEnabled() && mPasswordGetFocus)
                {
                    // Records the keystroke: one added character keeps that character, one removed
                    // character keeps "", and a replacement keeps the first inserted character.
                    // Typing "x" after a loaded "secret" gives "x"; deleting its last letter gives
                    // "".
                    if(before == 0 && count == 1)
                        mPasswordTemp = input.substring(start, start + 1);
                    else if(before == 1 && count == 0)
                        mPasswordTemp = "";
                    else if(before > 0 && count > 0)
                        mPasswordTemp = input.substring(start, start + 1);
                }
            }

            public void afterTextChanged(Editable s)
            {
                String input = s.toString();
                // First edit after focus on an untouched loaded password: the toggle is enabled
                // and shown, the focus flag is cleared, and the field text is replaced by
                // mPasswordTemp.
                if(mPasswordGetFocus && input != null && input.length() > 0 && !mShowPasswordDetail.isEnabled())
                {
                    mShowPasswordDetail.setEnabled(true);
                    mShowPasswordDetail.setVisibility(View.VISIBLE);
                    mPasswordGetFocus = false;

                    // Posted so the replacement runs after the current edit finishes. The setText
                    // it triggers passes back through this watcher but does nothing, because the
                    // flag is cleared and the toggle is enabled.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            mUserPasswordEditText.setText(mPasswordTemp);
                            mUserPasswordEditText.setSelection(mUserPasswordEditText.getText().length());
                        }
                    }, 1);
                }
            }
        });

        // Simple port watcher. Each edit is copied to both user-input ports and both advanced
        // fields, so the two views stay equal while in simple mode.
        mPortSimple.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            public void onTextChanged(CharSequence s, int start, int before, int count){}

            public void afterTextChanged(Editable s)
            {
                String input = s.toString();
                if(mServer != null)
                {
                    mServer.setUserInputInternalPort(input);
                    mServer.setUserInputExternalPort(input);
                }
                mInternalPortEditText.setText(input);
                mExternalPortEditText.setText(input);
            }
        });

        // Runs after the port fields are filled; equal internal and external ports select the
        // simple port view.
        updatePortArea();
        setDefaultFocus();
        setErrorMark(errorCode);
        // The focus requests in setFocusUI come after those of setDefaultFocus and setErrorMark,
        // so they decide the starting field.
        setFocusUI(mAddServer);
        mGoogleAuthenticatorAutoPasteCtrl = QCL_GoogleAuthenticatorAutoPasteUtil.build(this);

        // On a TAS device, a TV-remote server hides the advanced button, toolbar, domain list,
        // host, user and password rows, remember row and auto-port row.
        if(mServer.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice()){
            ((FrameLayout)findViewById(com.zendavel.com.qgetpro.R.id.gotoAdvancedSettings)).setVisibility(View.GONE);
            ((FrameLayout)findViewById(com.zendavel.com.qgetpro.R.id.ToolBar)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(com.zendavel.com.qgetpro.R.id.linearlayout_domain)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(com.zendavel.com.qgetpro.R.id.server_host_title_allarea)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(com.zendavel.com.qgetpro.R.id.server_username_title_allarea)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(com.zendavel.com.qgetpro.R.id.server_userpassword_title_allarea)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(com.zendavel.com.qgetpro.R.id.remember_password)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(com.zendavel.com.qgetpro.R.id.layout_AutoPort)).setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Home cancels with RESULT_CANCELED. Save closes the keyboard and validates; a valid form
     * continues through handDone, so the returned server is not used here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case com.zendavel.com.qgetpro.R.id.action_save:
                hideSoftInput();
                getServerEditText();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Adds the save action that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.zendavel.com.qgetpro.R.menu.edit_server_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * While the two-step dialog is up, a clipboard change seen on resume becomes the security
     * code. mNasLoginHandler exists at that point because only its listener sets isShowDlg.
     */
    @Override
    protected void onResume(){
        super.onResume();

        if(isShowDlg) {
            mGoogleAuthenticatorAutoPasteCtrl.activityOnResume();
            if (mGoogleAuthenticatorAutoPasteCtrl.isClipboardChanged()) {
                mNasLoginHandler.setSecurtiyCode(mGoogleAuthenticatorAutoPasteCtrl.getClipboardText().toString());
            }
        }
    }

    /**
     * Notifies the auto-paste helper of the pause only while the two-step dialog is shown.
     */
    @Override
    protected void onPause(){
        super.onPause();

        if(isShowDlg) {
            mGoogleAuthenticatorAutoPasteCtrl.activityOnPause();
        }
    }

    /**
     * Drops pending show and dismiss messages so none of them runs against a destroyed activity.
     */
    @Override
    protected void onDestroy(){
        progressDialogHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Binds every widget and attaches the click, check and toggle listeners. Rows that wrap a
     * checkbox toggle it through toggleCheckBoxItemEvent, and the null checks skip rows absent
     * from the layout.
     */
    private void initEditServerUI(){
        mServerNameEditText = (EditText) findViewById(com.zendavel.com.qgetpro.R.id.server_name_edit);
        mServerNameEditTitle = (TextView) findViewById(com.zendavel.com.qgetpro.R.id.server_name_title);

        mServerHostEditText = (EditText) findViewById(com.zendavel.com.qgetpro.R.id.server_host_edit);
        mServerHostEditTitle = (TextView) findViewById(com.zendavel.com.qgetpro.R.id.server_host_title);
        mNicknameLinearLayout = (LinearLayout) findViewById(com.zendavel.com.qgetpro.R.id.layout_server_name_edit);
        mUserNameEditTitle = (TextView) findViewById(com.zendavel.com.qgetpro.R.id.textView_UserNameElementTitle);
        mUserPasswordEditTitle = (TextView) findViewById(com.zendavel.com.qgetpro.R.id.textView_UserPasswordElementTitle);
        mUserNameEditText = (EditText) findViewById(com.zendavel.com.qgetpro.R.id.user_name_edit);
        mUserPasswordEditText = (EditText) findViewById(com.zendavel.com.qgetpro.R.id.user_password_edit);
        mRememberPasswordBox = (CheckBox) findViewById(com.zendavel.com.qgetpro.R.id.remember_password_checkbox);
        View checkBoxItemView = findViewById(com.zendavel.com.qgetpro.R.id.remember_password);
        if(checkBoxItemView != null)
            checkBoxItemView.setOnClickListener(toggleCheckBoxItemEvent);


        mUseSSLBox = (CheckBox) findViewById(com.zendavel.com.qgetpro.R.id.safe_connection_checkbox);
        // portChange refills the ports whenever SSL is toggled, whether through the box or its
        // row.
        mUseSSLBox.setOnCheckedChangeListener(portChange);
        checkBoxItemView = findViewById(com.zendavel.com.qgetpro.R.id.safe_connection);
        if(checkBoxItemView != null)
            checkBoxItemView.setOnClickListener(toggleCheckBoxItemEvent);
        mDomainLinearLayout = (LinearLayout) findViewById(com.zendavel.com.qgetpro.R.id.linearlayout_domain);
        mServerLocalEditText = (TextView) findViewById(com.zendavel.com.qgetpro.R.id.localEdit);
        mServerMycloudEditText = (TextView) findViewById(com.zendavel.com.qgetpro.R.id.mycloudEdit);
        mServerDDNSEditText = (TextView) findViewById(com.zendavel.com.qgetpro.R.id.ddnsEdit);
        mServerExternalEditText = (TextView) findViewById(com.zendavel.com.qgetpro.R.id.externalEdit);
        mServerLocalEditText.setSelected(true);
        mServerMycloudEditText.setSelected(true);
        mServerDDNSEditText.setSelected(true);
        mServerExternalEditText.setSelected(true);

        mAutoportLinearLayout = (LinearLayout) findViewById(com.zendavel.com.qgetpro.R.id.layout_AutoPort);
        mUseAutoPortBox = (CheckBox) findViewById(com.zendavel.com.qgetpro.R.id.autoport_checkbox);
        // useAutoPortChange enables or disables the manual port widgets.
        mUseAutoPortBox.setOnCheckedChangeListener(useAutoPortChange);
        checkBoxItemView = findViewById(com.zendavel.com.qgetpro.R.id.AutoPort);
        if(checkBoxItemView != null)
            checkBoxItemView.setOnClickListener(toggleCheckBoxItemEvent);

        mMyqnapcloudText = (TextView)this.findViewById(com.zendavel.com.qgetpro.R.id.server_myqnapcloud_info);
        mInternalPortEditText = (EditText) findViewById(com.zendavel.com.qgetpro.R.id.internal_port_edit);
        mExternalPortEditText = (EditText) findViewById(com.zendavel.com.qgetpro.R.id.external_port_edit);
        mGotoAdvancedFrame = (FrameLayout) findViewById(com.zendavel.com.qgetpro.R.id.gotoAdvancedSettings);
        mEditNasWidget = (ScrollView) findViewById(com.zendavel.com.qgetpro.R.id.editserver_widget);
        mUserInputInternalPortInfo = (TextView) findViewById(com.zendavel.com.qgetpro.R.id.internal_port_edit_description);
        mUserInputExternalPortInfo = (TextView) findViewById(com.zendavel.com.qgetpro.R.id.external_port_edit_description);
        mHostUsePortBySpinner = (Spinner) findViewById(com.zendavel.com.qgetpro.R.id.host_port_mode_order);
        mUseAutoPortText = (TextView) findViewById(com.zendavel.com.qgetpro.R.id.textView_AutoPort);
        mHostTitleAllAreaLinearLayout = (LinearLayout) findViewById(com.zendavel.com.qgetpro.R.id.server_host_title_allarea);
        mUsernameTitleAllAreaLinearLayout = (LinearLayout) findViewById(com.zendavel.com.qgetpro.R.id.server_username_title_allarea);
        mUserpdTitleAllAreaLinearLayout = (LinearLayout) findViewById(com.zendavel.com.qgetpro.R.id.server_userpassword_title_allarea);
        mAutoPortSimpleArea = (LinearLayout) findViewById(com.zendavel.com.qgetpro.R.id.port_simple_display);
        mAutoPortAdvanceArea = (LinearLayout) findViewById(com.zendavel.com.qgetpro.R.id.advance_area);

        mCheckBoxLoginImmediately = (CheckBox) findViewById(com.zendavel.com.qgetpro.R.id.checkBox_LoginImmediately);
        checkBoxItemView = findViewById(com.zendavel.com.qgetpro.R.id.LoginImmediately);
        if(checkBoxItemView != null)
            checkBoxItemView.setOnClickListener(toggleCheckBoxItemEvent);

        mHostSelectPortAllAreaLinearLayout = (LinearLayout) findViewById(com.zendavel.com.qgetpro.R.id.host_select_port_all);
        // The port priority area starts hidden.
        mHostSelectPortAllAreaLinearLayout.setVisibility(View.GONE);

        mCheckBoxGuestLogin = (CheckBox) findViewById(R.id.checkBox_GuestLogin);
        // Guest login is hidden here, so taps on the safe_connection row toggle the SSL box.
        mCheckBoxGuestLogin.setVisibility(View.GONE);
        checkBoxItemView = findViewById(com.zendavel.com.qgetpro.R.id.safe_connection);
        if(checkBoxItemView != null)
            checkBoxItemView.setOnClickListener(toggleCheckBoxItemEvent);

        mPortSimple = (EditText) findViewById(com.zendavel.com.qgetpro.R.id.port_simple);
        mShowPasswordDetail = (TextView) findViewById(com.zendavel.com.qgetpro.R.id.showpassword_toggle);
        // Toggles password visibility by comparing the label to the show string, then swapping the
        // input type and the label. The cursor is then moved to the end.
        mShowPasswordDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(mShowPasswordDetail.getText().equals(getString(R.string.show)))
                {
                    mUserPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowPasswordDetail.setText(R.string.hide);
                }
                else
                {
                    mUserPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    mShowPasswordDetail.setText(R.string.show);
                }
                mUserPasswordEditText.setSelection(mUserPasswordEditText.getText().length());
            }
        });

        mMoreDetail = (TextView) findViewById(com.zendavel.com.qgetpro.R.id.more_toggle);
        // Switches from the simple port field to the advanced pair, seeding both advanced fields
        // with the simple value.
        mMoreDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mInternalPortEditText.setText(String.valueOf(mPortSimple.getText()));
                mExternalPortEditText.setText(String.valueOf(mPortSimple.getText()));
                mAutoPortAdvanceArea.setVisibility(View.VISIBLE);
                mAutoPortSimpleArea.setVisibility(View.GONE);
                mInternalPortEditText.requestFocus();
            }
        });

        Button btnDeleteServer = (Button) findViewById(com.zendavel.com.qgetpro.R.id.button_DeleteServer);
        // The touch listener only turns the label white and returns false, so the click still
        // reaches deleteEvent.
        btnDeleteServer.setOnTouchListener(buttonOnTouch);
        btnDeleteServer.setOnClickListener(deleteEvent);
        btnDeleteServer.setLongClickable(false);

        mBtnGotoAdvanceSetting = (Button) findViewById(com.zendavel.com.qgetpro.R.id.button_goto_advanced);
        mBtnGotoAdvanceSetting.setOnClickListener(advancedSettingsEvent);
        mBtnGotoAdvanceSetting.setLongClickable(false);

        mBtnGotoSimpleSetting = (Button) findViewById(com.zendavel.com.qgetpro.R.id.button_goto_simple);
        mBtnGotoSimpleSetting.setOnClickListener(simpleSettingsEvent);
        mBtnGotoSimpleSetting.setLongClickable(false);

        mRememberPasswordBox.setChecked(true);//Default Open Remember password
    }

    /**
     * Hides the keyboard from the focused view, but only when the input method reports that it is
     * accepting text.
     */
    private void hideSoftInput(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            DebugLog.log("Software Keyboard was shown");
            if(getCurrentFocus() != null){
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } else {
            DebugLog.log("Software Keyboard was not shown");
        }
    }

    /**
     * Validates the form and copies each widget into its string field, collecting one message line
     * per missing value. Host and user are required, the name falls back to the host, and an empty
     * password is allowed. On success it sets mLoginRefresh, posts to handDone and returns
     * mServer, which onDone updates later. On failure it shows the messages and returns null.
     */
    private QCL_Server getServerEditText(){
        String alarmString = "";
        mCheckFlag = true;

        if(mServerHostEditText != null &&
                String.valueOf(mServerHostEditText.getText()).length() > 0){
            // Stored without any whitespace, matching the host watcher.
            mServerHost = String.valueOf(mServerHostEditText.getText()).replaceAll("\\s", "");
            DebugLog.log("serverHost: "+mServerHost);
        } else{
            alarmString = alarmString + getString(R.string.noServerHost)+"\n";
            DebugLog.log("No serverHost");
            mCheckFlag = false;
        }

        if(mServerNameEditText != null && String.valueOf(mServerNameEditText.getText()).length() > 0){
            mServerName = String.valueOf(mServerNameEditText.getText());
            DebugLog.log("serverName: "+mServerName);
        } else{
            // No nickname, so the host doubles as the name.
            mServerName = mServerHost;
            DebugLog.log("No server name,set with serverHost name");
        }

        if(mUserNameEditText != null && String.valueOf(mUserNameEditText.getText()).length() > 0){
            mUserName = String.valueOf(mUserNameEditText.getText());
            DebugLog.log("userName: "+mUserName);
        } else{
            alarmString = alarmString + getString(R.string.no_username)+"\n";
            DebugLog.log("No userName");
            mCheckFlag = false;
        }

        if(mRememberPasswordBox != null){
            boolean isDoRememnberpass = mRememberPasswordBox.isChecked();
            if(isDoRememnberpass){
                mRememberPassword = requestON;
            } else{
                mRememberPassword = requestOFF;
            }
        }

        // An empty password is accepted; only a missing widget adds a message.
        if(mUserPasswordEditText != null){
            if(String.valueOf(mUserPasswordEditText.getText()).length() > 0){
                mUserPassword = String.valueOf(mUserPasswordEditText.getText());
                DebugLog.log("userPassword entered");
            }else{
                mUserPassword = "";
            }
        } else{
            alarmString = alarmString + getString(R.string.no_password)+"\n";
            DebugLog.log("No userPassword");
            mCheckFlag = false;
        }

        if(mUseSSLBox != null){
            boolean doUSeSSL = mUseSSLBox.isChecked();
            if(doUSeSSL){
                mUseSSL = requestON;
            } else{
                mUseSSL = requestOFF;
            }
        }

        if(mUseAutoPortBox != null)
        {
            mUseAutoPort = mUseAutoPortBox.isChecked();
        }
        else
            mUseAutoPort = false;

        // Auto port uses the simple field or, when that is empty, the default for the SSL state:
        // SSL on with an empty field gives "443". Manual port uses the simple field, or in the
        // advanced area the field chosen by the port mode, though both advanced fields must be
        // filled.
        if(mUseAutoPortBox != null)
        {
            if(mUseAutoPort){
                // mUseSSL holds one of the two constants assigned just above, so this reference
                // comparison matches whenever SSL is checked.
                if(mUseSSL == requestON){
                    mPort = String.valueOf(mPortSimple.getText()).equals("")?SSLON:String.valueOf(mPortSimple.getText());
                } else {
                    mPort = String.valueOf(mPortSimple.getText()).equals("")?SSLOFF:String.valueOf(mPortSimple.getText());
                }
            }
            else
            {
                if (mAutoPortAdvanceArea.getVisibility() == View.VISIBLE)
                {
                    if (mInternalPortEditText != null && String.valueOf(mInternalPortEditText.getText()).length() > 0)
                    {
                        // Example: mode 3 with internal "8080" and external "9443" yields "9443";
                        // mode 0 with the same fields yields "8080".
                        if (mUserUseInputPortMode == 0 || mUserUseInputPortMode == 2)
                        {
                            mPort = String.valueOf(mInternalPortEditText.getText());
                        }
                    } else {
                        alarmString = alarmString + getString(R.string.nolanport)+"\n";
                        mCheckFlag = false;
                    }

                    if (mExternalPortEditText != null && String.valueOf(mExternalPortEditText.getText()).length() > 0)
                    {
                        if (mUserUseInputPortMode == 1 || mUserUseInputPortMode == 3)
                        {
                            mPort = String.valueOf(mExternalPortEditText.getText());
                        }
                    } else {
                        alarmString = alarmString + getString(R.string.nointernetport)+"\n";
                        mCheckFlag = false;
                    }
                }
                else
                {
                    if (mPortSimple != null && String.valueOf(mPortSimple.getText()).length() > 0) {
                        mPort = String.valueOf(mPortSimple.getText());
                    } else {
                        alarmString = alarmString + getString(R.string.nolanport) + "\n";
                        mCheckFlag = false;
                    }
                }
            }
        }

        // Captured even in auto-port mode and stored as the user-input ports.
        if(mInternalPortEditText != null){
            mUserInputInternalPort = String.valueOf(mInternalPortEditText.getText());
        }
        if(mExternalPortEditText != null){
            mUserInputExternalPort = String.valueOf(mExternalPortEditText.getText());
        }

        // Compares the unstripped host text, so added spaces count as a host change.
        if(String.valueOf(mServerHostEditText.getText()).equals(mServerHostOrig)){
            mOldServerHost = true;
        } else{
            mOldServerHost = false;
        }

        // Rebuilt only when the local IP line has text. With the same host it refills from the
        // launch snapshot; with a new host it stays empty. With an empty line, the map keeps its
        // earlier contents.
        if(mServerLocalEditText != null && String.valueOf(mServerLocalEditText.getText()).length() > 0){
            mLocal_ips.clear();
            if(mOldServerHost){
                HashMap<String, String> ips = mOriginalServer.getLocalIP();
                if(ips != null){
                    mLocal_ips.putAll(ips);
                }
            }
        }

        // The cloud name, DDNS and external IP are read back from their labels only for an
        // unchanged host. Otherwise the earlier value stays, such as a cloud name set by the host
        // watcher.
        if(mServerMycloudEditText != null && String.valueOf(mServerMycloudEditText.getText()).length() > 0 &&
                mOldServerHost){
            mMycloudnas = String.valueOf(mServerMycloudEditText.getText());
        }

        if(mServerDDNSEditText != null && String.valueOf(mServerDDNSEditText.getText()).length() > 0 &&
                mOldServerHost){
            mDdns = String.valueOf(mServerDDNSEditText.getText());
        }

        if(mServerExternalEditText != null && String.valueOf(mServerExternalEditText.getText()).length() > 0 &&
                mOldServerHost){
            mExternal_ip = String.valueOf(mServerExternalEditText.getText());
        }

        // A changed host asks for a refresh through mLoginRefresh "1".
        if(mCheckFlag){
            if(mOldServerHost){
                mLoginRefresh = "";
            } else{
                mLoginRefresh = requestON;
            }
            // handDone was created with the activity, so onDone runs on the main thread after this
            // menu callback returns.
            handDone.sendEmptyMessage(0);
            return mServer;
        } else{
            alarm(alarmString, getCurrentFocus());
            return null;
        }
    }

    /**
     * Turns the captured strings into mServer, stores a new entry, then either logs in or saves
     * and closes. It masks the password field again and keeps or drops discovered connection data
     * depending on whether the host changed. It applies the port settings and marks the server new
     * when host, user or password differ from the snapshot. Additions are inserted and reloaded
     * from the store, and the done dialog is dismissed before the login branch.
     */
    private void onDone() {
        mShowPasswordDetail.setText(R.string.show);
        mUserPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);

        // A different host gets defaults in place of discovered data: no auto-upload, empty ids,
        // -1 for all four ports and empty connection lists. The same host keeps mServer's own
        // values.
        if(!mServerHost.equals(mServer.getHost())){
            mServer.setServerInfo(mServerName, mServerHost, mUserName, mUserPassword, mRememberPassword,
                    mPort, mUseSSL, mLocal_ips, mMycloudnas, mDdns, mExternal_ip, mLoginRefresh,
                    false, "", "", "", "", -1, -1, -1, -1, "", "", new HashMap<String, String>(), new ArrayList<String>(), -1);
            mDomainLinearLayout.setVisibility(View.GONE);
        } else{
            mServer.setServerInfo(mServerName, mServerHost, mUserName, mUserPassword, mRememberPassword,
                    mPort, mUseSSL, mLocal_ips, mMycloudnas, mDdns, mExternal_ip, mLoginRefresh,
                    mServer.isEnableAutoUpload(), mServer.getPhotoAutoUploadPath(),
                    mServer.getNASUid(), mServer.getFWversion(),
                    mServer.getMAC0(), mServer.getInternalHttpPort(),
                    mServer.getInternalHttpsPort(), mServer.getExternalHttpPort(),
                    mServer.getExternalHttpsPort(),
                    mServer.getLastConnectAddr(), mServer.getLastConnectPort(),
                    mServer.getAlreadytryList(), mServer.getConnectList(), mServer.getLastConnectType());
        }

        /* QBU set UserInput Setting to bean */
        mServer.setUseAutoPort(mUseAutoPort);
        // Port settings come from the captured fields rather than from setServerInfo.
        mServer.setUserInputInternalPort(mUserInputInternalPort);
        mServer.setUserInputExternalPort(mUserInputExternalPort);
        mServer.setHostUseInputPortMode(mUserUseInputPortMode);
        // In add mode, a non-empty cloud name from the watcher or the launch overrides the
        // captured mMycloudnas.
        if(mAddServer && !mMyQNAPcloudTemp.isEmpty())
        {
            mServer.setMycloudnas(mMyQNAPcloudTemp);
        }

        // Marks the entry new when the host, user or password changed; serverlogin then skips its
        // offline shortcut.
        if((!mServer.getHost().equals(mOriginalServer.getHost()) ||
                !mServer.getUsername().equals(mOriginalServer.getUsername()) ||
                !mServer.getPassword().equals(mOriginalServer.getPassword()))){
            mServer.setIsNewServer(true);
        }

        // After the reset, mServer is replaced by the object that cleanSever returns.
        if(!mServer.getHost().equals(mOriginalServer.getHost())){
            mServer.resetLastConnectionInfo(); //Host changed need to reset these values.
            mServer = QCL_QNAPCommonResource.cleanSever(mServer,this);
        }

        if(mAddServer)
        {
            QBW_ServerController serverController = new QBW_ServerController(this);

            // A server is inserted only when it has no unique id yet. The id from
            // getLatestServerUniqueID is adopted, and when a lookup by that id succeeds, the
            // stored server replaces mServer.
            if(mServer.getUniqueID().equals(""))
            {
                mServer.updateModifiedTime();
                serverController.newServer(mServer);
                String serverID = serverController.getLatestServerUniqueID();
                if(serverID != null && !serverID.equals(""))
                {
                    mServer.setUniqueID(serverID);
                }
                QCL_Server newServer = serverController.getServerByUniqueID(serverID);
                if(newServer != null)
                    mServer = newServer;
            }
        }

        if(mDoneDialog != null){
            mDoneDialog.dismiss();
        }

        // Clears any error marks left from the previous attempt.
        setErrorMark(ERROR_NONE);
        if(mCheckBoxLoginImmediately != null && mCheckBoxLoginImmediately.isChecked())
        {
            if(mServer.getDoRememberPassword().equals(requestOFF))//Password not remembered: use the entered one, otherwise ask for it in a dialog.
            {
                // An empty typed password opens the credential dialog, whose Login button runs the
                // same network check and then serverlogin.
                if(mUserPassword.isEmpty())
                {
                    showDialogIsRemeberPasswordOFF();
                }
                else
                {
                    if(!CommonResource.checkNetworkAvailable(this, mServer))
                    {
                        Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        serverlogin();
                    }
                }
            }
            else//other case, enter serverlogin directly
            {
                // serverlogin checks the network itself for servers that are not marked new.
                serverlogin();
            }
        }else {
            // No immediate login: persist the entry and close.
            updateServerAndCloseActivity();
        }
    }

    /**
     * Shows the loading dialog, then on a worker thread saves against mOriginalServer, dismisses
     * the dialog, toasts success and closes. closeActivity moves the finish back to the UI thread.
     */
    private void updateServerAndCloseActivity(){
        DebugLog.log("updateServerAndCloseActivity() called");
        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveServerData(mServer, mOriginalServer);
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                QCL_HelperUtil.toastMessage(LoginEditServer.this, getResources().getString(R.string.editServerSuccess), Toast.LENGTH_LONG);
                // Called on this worker thread; closeActivity itself posts to the UI thread.
                closeActivity();
            }
        }).start();
    }

    /**
     * Builds its dialog only on the main thread and does nothing elsewhere. The left button saves
     * and closes, the center button removes the stored certificate on a worker thread before
     * saving, and the right button only dismisses.
     */
    private void showCustomizedModifyTaskSelectMenu(){
        if(Looper.myLooper() == Looper.getMainLooper()){
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.qbu_modify_server_task_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.setTitle(getResources().getString(R.string.app_name));

            TextView view = (TextView) dialog.findViewById(R.id.textview_disclaimer);
            Button leftButton = (Button) dialog.findViewById(R.id.btn_left);
            Button centerButton = (Button) dialog.findViewById(R.id.btn_center);
            Button rightButton = (Button) dialog.findViewById(R.id.btn_right);

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    updateServerAndCloseActivity();
                }
            });
            centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // updateServerAndCloseActivity sends its own SHOW, and progressDialogHandler
                    // replaces this dialog with that one.
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CertificateHelper.removeCertification(mServer.getUniqueID(), LoginEditServer.this);
                            updateServerAndCloseActivity();
                        }
                    }).start();
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Callable from any thread. It posts the result, which carries the static settingId, and the
     * finish to the UI thread.
     */
    private void closeActivity(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle b = new Bundle();
                b.putInt("settingId", settingId);
                Intent intent = new Intent();
                intent.putExtras(b);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Receives the end of a delete: closes the loading dialog, toasts, and finishes with RESULT_OK
     * and no extras.
     */
    private Handler updateServerListHandler = new Handler(){
        public void handleMessage(android.os.Message msg){
            super.handleMessage(msg);
            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
            Toast.makeText(LoginEditServer.this, getResources().getString(R.string.deleteDone), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Non-cancelable dialog with the accumulated messages; only confirm closes it.
     */
    private void alarm(String alarmString, View view){
        AlertDialog alertDialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.app_name).setMessage(alarmString).
                setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Applies an error code carried in msg.what through setErrorMark on the handler's thread.
     */
    private Handler updateErrorIconHandler = new Handler(){
        public void handleMessage(android.os.Message msg){
            setErrorMark(msg.what);
        }
    };

    /**
     * Shows a non-cancelable dialog, then runs onDone, which dismisses it once the server is built
     * and stored.
     */
    private Handler handDone	 = new Handler(){
        public void handleMessage(android.os.Message msg){
            mDoneDialog = new ProgressDialog(LoginEditServer.this);
            if(mDoneDialog != null){
                mDoneDialog.setCanceledOnTouchOutside(false);
                mDoneDialog.setCancelable(false);
                mDoneDialog.show();
            }
            // onDone runs after the dialog is shown, on the same thread.
            onDone();
        }
    };

    /**
     * Turns the touched button's text white on down, move and other actions; up leaves it
     * unchanged. Returning false lets the click through.
     */
    private View.OnTouchListener buttonOnTouch = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View view, MotionEvent event){
            Button touchedButton = (Button) view.findViewById(view.getId());
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                {
                    touchedButton.setTextColor(Color.WHITE);
                    break;
                }

                case MotionEvent.ACTION_UP:
                {
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    touchedButton.setTextColor(Color.WHITE);
                    break;
                }
                default :
                {
                    touchedButton.setTextColor(Color.WHITE);
                }
                break;
            }
            return false;
        }
    };

    private View.OnClickListener deleteEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            deleteServerConfirm();
        }
    };

    private void deleteServerConfirm(){
        showDeleteServerConfirmAlarm();
    }

    /**
     * Confirm copies mServer before starting the worker. The worker removes the copy's
     * certificate, deletes the settings row for the static settingId, and lets
     * updateServerListHandler close the screen. Cancel only dismisses.
     */
    private void showDeleteServerConfirmAlarm() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(mServer.getName())
                .setMessage(getResources().getString(R.string.confrimDelete))
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
                                // The copy is taken before the thread starts, so the unique id
                                // used for certificate removal is fixed at confirm time.
                                final QCL_Server serverToBeDeleted = new QCL_Server(mServer);
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {

                                        CertificateHelper.removeCertification(serverToBeDeleted.getUniqueID(),LoginEditServer.this);
                                        // Deletes by the static settingId, as loaded from the
                                        // Intent or set by the last saveServerData.
                                        mCvalueToDbForEditServer.deleteSettings(settingId);
                                        updateServerListHandler.sendEmptyMessage(0);
                                    }
                                }).start();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        alertDialog.show();
    }

    private CompoundButton.OnCheckedChangeListener portChange = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton compBtn, boolean select){
            // Each SSL change refills all port fields, replacing manual entries too.
            mUseSSLConnect = select;
            portChangeProcess(mUseSSLConnect, mSelServer == null, mServer);
        }
    };

    /**
     * Checking the box disables every manual port widget and refills them with computed ports.
     * Unchecking enables them with their current text and moves the cursor to the end.
     */
    private CompoundButton.OnCheckedChangeListener useAutoPortChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compBtn, boolean select) {
            mInternalPortEditText.setEnabled(!select);
            mExternalPortEditText.setEnabled(!select);
            mHostUsePortBySpinner.setEnabled(!select);
            mUserInputInternalPortInfo.setEnabled(!select);
            mUserInputExternalPortInfo.setEnabled(!select);
            mPortSimple.setEnabled(!select);
            ((TextView)findViewById(com.zendavel.com.qgetpro.R.id.internal_port_edit_title)).setEnabled(!select);
            ((TextView)findViewById(com.zendavel.com.qgetpro.R.id.external_port_edit_title)).setEnabled(!select);
            ((TextView)findViewById(com.zendavel.com.qgetpro.R.id.useinternalport_title)).setEnabled(!select);
            ((TextView)findViewById(com.zendavel.com.qgetpro.R.id.host_port_mode_description)).setEnabled(!select);
            ((TextView)findViewById(com.zendavel.com.qgetpro.R.id.port_simple_title)).setEnabled(!select);
            ((TextView)findViewById(com.zendavel.com.qgetpro.R.id.more_toggle)).setEnabled(!select);

            if (select) {
                changeInternalExternalPortInfo(select, mUseSSLBox.isChecked(), mSelServer == null, mServer);
            }
            else
            {
                mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());
                mPortSimple.setSelection(mPortSimple.getText().length());
            }
        }
    };

    /**
     * Chooses the port source by firmware and auto-port state. With auto port it fills from
     * fillPortInfo when compareNASFWversion(DEFAULT_SERVER_FW, fw) >= 0 and from
     * fillPortInfoForWeb otherwise. Without auto port it shows selServer's user-input ports, so
     * selServer must be non-null on that path.
     */
    private void changeInternalExternalPortInfo(boolean inputAutoPortBox, boolean useSSL, boolean addServerSuccess, QCL_Server selServer){
        String serverFW = DEFAULT_SERVER_FW;
        if(selServer != null && !selServer.getFWversion().equals("")){
            serverFW = selServer.getFWversion();
        }

        if(QCL_FirmwareParserUtil.compareNASFWversion(DEFAULT_SERVER_FW, serverFW) >= 0){
            if(inputAutoPortBox){
                fillPortInfo(useSSL, addServerSuccess, selServer);
            } else{
                mInternalPortEditText.setText(selServer.getUserInputInternalPort());
                mExternalPortEditText.setText(selServer.getUserInputExternalPort());
                mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());
            }
        } else{
            if(inputAutoPortBox){
                fillPortInfoForWeb(useSSL, addServerSuccess, selServer);
            } else{
                mInternalPortEditText.setText(selServer.getUserInputInternalPort());
                mExternalPortEditText.setText(selServer.getUserInputExternalPort());
                mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());
            }
        }
        // Each call requests focus, so the external field ends up focused.
        processEditText(mInternalPortEditText);
        processEditText(mExternalPortEditText);
    }

    /**
     * Makes the same firmware choice as changeInternalExternalPortInfo, but always fills computed
     * ports whatever the auto-port state.
     */
    private void portChangeProcess(boolean useSSL, boolean addServerSuccess, QCL_Server selServer){
        String serverFW = DEFAULT_SERVER_FW;
        if(selServer != null && !selServer.getFWversion().equals("")){
            serverFW = selServer.getFWversion();
        }
        if(QCL_FirmwareParserUtil.compareNASFWversion(DEFAULT_SERVER_FW, serverFW) >= 0){
            fillPortInfo(useSSL, addServerSuccess, selServer);
        } else{
            fillPortInfoForWeb(useSSL, addServerSuccess, selServer);
        }
    }

    /**
     * Only requests focus on the field.
     */
    private void processEditText(EditText edit){
        edit.requestFocus();
    }

    /**
     * Hides the keyboard before switching to the advanced form.
     */
    private FrameLayout.OnClickListener advancedSettingsEvent = new FrameLayout.OnClickListener(){
        public void onClick(View v){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            gotoAdvancedSetting();
        }
    };

    private Button.OnClickListener simpleSettingsEvent = new Button.OnClickListener(){
        public void onClick(View v){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            gotoSimpleSetting();
        }
    };

    /**
     * Lets a whole row toggle its checkbox. setChecked then fires the box's own listener, so the
     * SSL and auto-port rows run portChange or useAutoPortChange just like a direct tap.
     */
    private FrameLayout.OnClickListener toggleCheckBoxItemEvent = new FrameLayout.OnClickListener(){
        public void onClick(View v){
            switch(v.getId()){
                case com.zendavel.com.qgetpro.R.id.remember_password:
                {
                    if(mRememberPasswordBox != null){
                        mRememberPasswordBox.setChecked(mRememberPasswordBox.isChecked() ? false : true);
                    }
                    break;
                }
                case com.zendavel.com.qgetpro.R.id.safe_connection:
                {
                    // Toggles SSL when its box is on screen, otherwise the guest box, which
                    // initEditServerUI hides.
                    if(mUseSSLBox != null && mUseSSLBox.isShown())
                    {
                        mUseSSLBox.setChecked(mUseSSLBox.isChecked() ? false : true);
                    }
                    else if(mCheckBoxGuestLogin != null && mCheckBoxGuestLogin.isShown())
                    {
                        mCheckBoxGuestLogin.setChecked(mCheckBoxGuestLogin.isChecked() ? false : true);
                    }
                    break;
                }
                case com.zendavel.com.qgetpro.R.id.AutoPort:
                {
                    if(mUseAutoPortBox != null){
                        mUseAutoPortBox.setChecked(mUseAutoPortBox.isChecked() ? false : true);
                    }
                    break;
                }
                case com.zendavel.com.qgetpro.R.id.LoginImmediately:
                {
                    if(mCheckBoxLoginImmediately != null){
                        mCheckBoxLoginImmediately.setChecked(mCheckBoxLoginImmediately.isChecked() ? false : true);
                    }
                    break;
                }
                default :
                    break;
            }
        }
    };

    /**
     * Given to AfterLoginNasMachine; it only logs the messages it receives.
     */
    public Handler refreshServerListHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            DebugLog.log("LoginNasHandler" + msg);
        }
    };

    /**
     * Receives login outcomes from QBW_NASLoginHandler. Event 50 with a session id saves the
     * server, publishes it and the session to the shared settings, and returns. Events 52 to 54
     * cancel the login and set error marks, and event 55 saves and closes. Every other event,
     * including 50 without a session id, stores the session and hands it to loginHandler.
     */
    class Login_listener implements QBW_LoginStatusListener {
        @Override
        public void loginFinished(final int event, final QCL_Session newSession, QBW_CommandResultController commandResultController) {
            try{
                if (event == 50) {
                    // Persists the logged-in server against the launch snapshot before any other
                    // state is touched.
                    if(newSession != null && newSession.getServer() != null){
                        saveServerData(newSession.getServer(), mOriginalServer);
                    }
                    session = newSession;
                    serverID = newSession.getServer().getUniqueID();
                    DebugLog.log("serverID = " + serverID);
                    selectedServer = newSession.getServer();
                    // Published globally; setNASVersionQTSFlag below reads its firmware.
                    GlobalSettingsApplication.mServer = newSession.getServer();

                    final QBW_ServerController controller = CommonResource.getServerController();

                    if (session != null && !session.getSid().equals(""))
                    {
                        if(serverID != null && !serverID.equals("")){
                            CommonResource.setServerID(serverID);
                        }

                        // Clears the cache directory when the logged-in server differs from the
                        // last one recorded.
                        checkServer(serverID);

                        // The domain fetch, the write through mContentValueToDB, the server update
                        // and the auto-login mark all run on this worker; the settings writes
                        // below proceed without waiting for it.
                        updateDomainListThread = new Thread(new Runnable() {
                            public void run() {
                                String[] domains = ListController.getDomainList(session, LoginEditServer.this);
                                SystemConfig.domainNames = domains;
                                DebugLog.log("server id = " + serverID);
                                mContentValueToDB.writeDataToDB(session, selectedServer, domains);
                                controller.updateServer(serverID, selectedServer);
                                controller.setAutoLoginServerByServerID(serverID);
                            }
                        });
                        // update Domain
                        updateDomainListThread.start();

                        // Mirrors the logged-in server and session into the shared settings;
                        // settingID was copied in serverlogin.
                        m_settings.setRememberPwd(selectedServer.getDoRememberPassword());
                        m_settings.setportNum(String.valueOf(session.getPortInt()));
                        m_settings.setWebServerPort(String.valueOf(Parameter.webServerPort));
                        m_settings.setNasSid(session.getSid());
                        m_settings.setUserName(selectedServer.getUsername());
                        m_settings.setPasswd(selectedServer.getPassword());
                        m_settings.setServerId(selectedServer.getUniqueID());
                        m_settings.setSettingId(settingID);
                        setNASVersionQTSFlag();
                        saveLoginTimeStamp();

                        m_settings.setIsAdmin(session.isAdmin());
                        DebugLog.log("ISAdmin : "+session.isAdmin());
                        // Prefers the host reported by the session and falls back to the server's
                        // host.
                        if(session.getServerHost() != null && !session.getServerHost().equals("")){
                            m_settings.setNasUrl(session.getServerHost());
                        } else{
                            m_settings.setNasUrl(selectedServer.getHost());
                        }

                        // Hands the event and session to the registered after-login machine, then
                        // returns so the branches below are skipped.
                        mAfterLoginNas.process(event, session);
                        return;
                    }
                    // Logged in but without a session id: the after-login step receives 51, and
                    // execution continues to the general branch below.
                    mAfterLoginNas.process(51, session);
                }
                // Cancels the login handler and its dialog, queues loginHandler and then sets
                // mCancelLogin. If loginHandler handles the message after that assignment, it
                // takes its cancel branch.
                if(event == 52 || event == 53 || event == 54)
                {
                    if(mNasLoginHandler != null)
                    {
                        mNasLoginHandler.cancel();
                        mNasLoginHandler.disableProgressDialog();
                    }
                    logingFlag = false;
                    loginHandler.sendEmptyMessage(0);
                    mCancelLogin = true;

                    // 53 maps to ERROR_UNKNOWN, 54 to ERROR_USERNAME_PASSWORD, and 52 to
                    // ERROR_NONE, which clears the marks.
                    Message m = new Message();
                    if(event == 53)
                        m.what = LoginEditServer.ERROR_UNKNOWN;
                    else if(event == 54)
                        m.what = LoginEditServer.ERROR_USERNAME_PASSWORD;
                    else
                        m.what = LoginEditServer.ERROR_NONE;

                    // Copies the remember flag from the session's server so setErrorMark restores
                    // the checkbox from it.
                    if(mServer != null)
                    {
                        mServer.setRememberPassword(newSession.getServer().getDoRememberPassword());
                    }
                    updateErrorIconHandler.sendMessage(m);
                }
                else if(event == 55)
                {
                    // Event 55 saves and closes without logging in.
                    updateServerAndCloseActivity();
                }
                else
                {
                    mSession = newSession;
                    // While editing, an entry deleted in the meantime stops here, and
                    // checkServerExist shows a dialog that closes the screen.
                    if (!mAddServer && !checkServerExist())
                    {
                        return;
                    }

                    // Queued only when the login was not cancelled in the meantime.
                    if(!mCancelLogin){
                        loginHandler.sendEmptyMessage(0);
                    }
                }
            } catch (Exception e){
                DebugLog.log(e);
            }
        }

        @Override
        public void notifyConnectionTypeChange(String arg0) {

        }

        @Override
        public void sendInformation(String arg0) {
        }

        @Override
        public void notifyBatteryInfo(String temperature, String level)
        {

        }

        /**
         * Records whether the two-step dialog is showing, which gates the auto-paste calls in
         * onResume and onPause.
         */
        @Override
        public void notifyTwoStepVerification(boolean isShow) {
            isShowDlg = isShow;
        }
    }

    /**
     * UI refresh use
     */
    private Handler progressDialogHandler = new Handler()
    {
        // Shows and dismisses the loading dialog; worker threads post PROGRESS_DIALOG_SHOW and
        // PROGRESS_DIALOG_DISMISS here rather than touching the dialog.
        @Override
        public void handleMessage(Message msg)
        {
            // Messages handled on any other looper are ignored.
            if(Looper.myLooper() == Looper.getMainLooper())
            {
                switch (msg.what) {
                    case PROGRESS_DIALOG_SHOW: {
                        DebugLog.log("PROGRESS_DIALOG_SHOW");
                        // A finishing activity gets no new dialog. A dialog already showing is
                        // dismissed first, so at most one dialog from this handler is visible.
                        if (!LoginEditServer.this.isFinishing()) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;

                            }
                            mProgressDialog = new ProgressDialog(LoginEditServer.this);
                            if (mProgressDialog != null) {
                                mProgressDialog.setMessage(getString(R.string.str_loading));
                                mProgressDialog.setCanceledOnTouchOutside(false);
                                mProgressDialog.show();
                            }
                        }
                        break;
                    }
                    case PROGRESS_DIALOG_DISMISS: {
                        DebugLog.log("PROGRESS_DIALOG_DISMISS");
                        // Dismisses only a showing dialog of an activity that is not finishing;
                        // the field itself is kept.
                        if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing())
                            mProgressDialog.dismiss();
                        break;
                    }
                    default:
                        break;

                }
            }
        }
    };



    /**
     * Finishes a login. Without a cancellation, a non-null session with a sid counts as success:
     * the entry is stored as no longer new and the main menu opens. Otherwise the session is
     * dropped and a toast names the error. Both outcomes finish with RESULT_OK. After a
     * cancellation, the flag is reset, the login handler cancelled and the thread interrupted, and
     * the screen stays open.
     */
    private Handler loginHandler = new Handler(){
        public void handleMessage(android.os.Message msg){
            super.handleMessage(msg);

            if(!mCancelLogin)
            {
                // Login successful
                if(mSession != null && !mSession.getSid().equals(""))
                {
                    String serverID = mSession.getServer().getUniqueID();
                    QCL_Server selServer_local = mSession.getServer();
                    DebugLog.log("Login session established");

                    String appVersion = mSession.getNASAppVersion();
                    // The app version from the session is kept on mServer and saved with the
                    // update below.
                    mServer.setMusicStationAppVersion(appVersion);

                    AuthLoginResultInfo extraInfo = (AuthLoginResultInfo)mSession.getExtraInfo("AuthLoginResultInfo");

                    mUpdateDomainListThread = new Thread(new Runnable() {
                        public void run() {
                        }
                    });
                    mUpdateDomainListThread.start();

                    // Measured from mStartTime, which serverlogin sets.
                    mEndTime = System.currentTimeMillis();
                    DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
                    DebugToast.show(LoginEditServer.this, "Login time: " + (mEndTime - mStartTime) + "ms", Toast.LENGTH_LONG);

                    if(!mCancelLogin){
                        mServer.setIsNewServer(false);
                        QBW_ServerController serverController = new QBW_ServerController(LoginEditServer.this);
                        serverController.updateServer(mServer.getUniqueID(), mServer);

                        // Signals that the server list must refresh. CLEAR_TOP brings the main
                        // menu to the top, carrying the session's server.
                        SystemConfig.UPDATE_SERVERLIST = true;
                        Intent intent = new Intent(LoginEditServer.this, QgetBaseSlideMenuActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("server", mSession.getServer());

                        startActivity(intent);
                        // The plain success toast appears only when debug toasts are off.
                        if(!DebugToast.getEnable())
                            Toast.makeText(LoginEditServer.this, getString(R.string.loginOK), Toast.LENGTH_SHORT).show();
                    } else{
                        if(!DebugToast.getEnable())
                            Toast.makeText(LoginEditServer.this, getString(R.string.cancel_login), Toast.LENGTH_SHORT).show();
                    }

                // Login failed
                } else {
                    // A failed session is removed from the session manager.
                    if(mSession != null)
                    {
                        QBW_SessionManager.getSingletonObject().removeSession(mSession);
                    }
                    mEndTime = System.currentTimeMillis();
                    DebugLog.log("[Analysis] Login failed time: " + (mEndTime - mStartTime) + "ms");
                    DebugToast.show(LoginEditServer.this, "Login time failed: " + (mEndTime - mStartTime) + "ms", Toast.LENGTH_LONG);

                    // Login handler error codes: 1 no network, 2 connection failed, 3 wrong user
                    // or password, 11 firmware below the "4.2.0" shown in the message, and 42 no
                    // permission. Any other code uses the connection-failed text.
                    switch (mNasLoginHandler.getErrorCode()) {
                        case 1:
                            DebugLog.log("Can't access network");
                            Toast.makeText(LoginEditServer.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            break;
                        case 2:
                            DebugLog.log("Can't connect to server");
                            Toast.makeText(LoginEditServer.this, R.string.str_connection_failed, Toast.LENGTH_LONG).show();
                            break;
                        case 3:
                            DebugLog.log("Wrong username or password");
                            Toast.makeText(LoginEditServer.this, R.string.wrong_user_password_enter_again, Toast.LENGTH_LONG).show();
                            break;
                        case 11:
                            DebugLog.log("FW support version error");
                            Toast.makeText(LoginEditServer.this, getResources().getString(R.string.str_only_support_nas_firmware_version_and_above,"4.2.0"), Toast.LENGTH_LONG).show();
                            break;
                        case 42:
                            DebugLog.log("Download station no permission");
                            Toast.makeText(LoginEditServer.this, getResources().getString(R.string.str_user_no_permission,R.string.qget), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            DebugLog.log("Can't connect to server");
                            Toast.makeText(LoginEditServer.this, R.string.str_connection_failed, Toast.LENGTH_LONG).show();
                            break;
                    }
                }
                setResult(Activity.RESULT_OK);
                finish();
            } else{
                mCancelLogin = false;
                if(mNasLoginHandler != null){
                    mNasLoginHandler.cancel();
                }

                if(mUpdateDomainListThread != null){
                    mUpdateDomainListThread.interrupt();
                }
            }
        }
    };

    /**
     * Adds the machine that handles post-login steps to mAfterLoginNas.
     */
    public void setAfterLoginNas(AfterLoginNasInterface afterLoginNas){
        mAfterLoginNas.register(afterLoginNas);
    }

    /**
     * Switches to the advanced form: swaps the buttons, scrolls to the top, and shows the nickname
     * and auto-port rows. An empty nickname is filled with the stripped host. For an auto-search
     * addition with auto port, the internal field gets the discovered port and the external field
     * the default. With SSL on and compareNASFWversion(DEFAULT_SERVER_FW, fw) >= 0, that gives the
     * system SSL port and "443".
     */
    private void gotoAdvancedSetting(){
        mBtnGotoAdvanceSetting.setVisibility(View.GONE);
        mBtnGotoSimpleSetting.setVisibility(View.VISIBLE);
        mEditNasWidget = (ScrollView) findViewById(com.zendavel.com.qgetpro.R.id.editserver_widget);
        if(mEditNasWidget != null){
            mEditNasWidget.smoothScrollTo(0, 0);
        }

        if(mServerHostEditText != null && String.valueOf(mServerHostEditText.getText()).length() > 0){
            mServerHost = String.valueOf(mServerHostEditText.getText()).replaceAll("\\s", "");
        }

        if(mServerNameEditText != null && String.valueOf(mServerNameEditText.getText()).length() > 0){
            mServerName = String.valueOf(mServerNameEditText.getText());
        } else{
            mServerName = mServerHost;
            mServerNameEditText.setText(mServerName);
        }

        mNicknameLinearLayout.setVisibility(View.VISIBLE);

        if(mSelServer != null && (mAddServerFromAutoSearch) && mUseAutoPortBox.isChecked()){
            String serverFWVersion = mSelServer.getFWversion();
            if(QCL_FirmwareParserUtil.compareNASFWversion(DEFAULT_SERVER_FW, serverFWVersion) >= 0){
                if(mUseSSLBox.isChecked()){
                    mInternalPortEditText.setText(mSelServer.getSystemSSLPort());
                    mExternalPortEditText.setText(SSLON);
                } else{
                    mInternalPortEditText.setText(mSelServer.getSystemPort());
                    mExternalPortEditText.setText(SSLOFF);
                }
            } else{
                if(mUseSSLBox.isChecked()){
                    mInternalPortEditText.setText(mSelServer.getWebSSLPort());
                    mExternalPortEditText.setText(DEFAULT_WEB_PORT_FOR_SSL);
                } else{
                    mInternalPortEditText.setText(mSelServer.getWebPort());
                    mExternalPortEditText.setText(DEFAULT_WEB_PORT);
                }
            }
        }
        mAutoportLinearLayout.setVisibility(View.VISIBLE);

        // Focus then goes to the first empty visible field.
        setDefaultFocus();
        // Down or right from the SSL box now reaches the auto-port checkbox.
        mUseSSLBox.setNextFocusDownId(com.zendavel.com.qgetpro.R.id.autoport_checkbox);
        mUseSSLBox.setNextFocusRightId(com.zendavel.com.qgetpro.R.id.autoport_checkbox);
    }


    /**
     * Focus priority: an empty visible nickname, then an empty visible host, otherwise the user
     * name with the cursor at its end.
     */
    private void setDefaultFocus(){
        if(mNicknameLinearLayout != null && mNicknameLinearLayout.getVisibility() == View.VISIBLE &&
                mServerNameEditText != null && String.valueOf(mServerNameEditText.getText()).length() == 0){
            mServerNameEditText.requestFocus();
        } else if( mServerHostEditText != null && mServerHostEditText.getVisibility() == View.VISIBLE  &&
                String.valueOf(mServerHostEditText.getText()).length() == 0){
            mServerHostEditText.requestFocus();

        } else{
            mUserNameEditText.requestFocus();
            mUserNameEditText.setSelection(mUserNameEditText.getText().length());
        }
    }

    /**
     * Reverses gotoAdvancedSetting: hides the auto-port and nickname rows and points SSL focus
     * navigation back at the advanced button.
     */
    private void gotoSimpleSetting(){
        mBtnGotoAdvanceSetting.setVisibility(View.VISIBLE);
        mBtnGotoSimpleSetting.setVisibility(View.GONE);
        mAutoportLinearLayout.setVisibility(View.GONE);
        mNicknameLinearLayout.setVisibility(View.GONE);
        mEditNasWidget = (ScrollView) findViewById(com.zendavel.com.qgetpro.R.id.editserver_widget);
        if(mEditNasWidget != null){
            mEditNasWidget.smoothScrollTo(0, 0);
        }

        setDefaultFocus();
        mUseSSLBox.setNextFocusDownId(com.zendavel.com.qgetpro.R.id.button_goto_advanced);
        mUseSSLBox.setNextFocusRightId(com.zendavel.com.qgetpro.R.id.button_goto_advanced);
    }

    /**
     * Equal internal and external texts collapse into the simple field. "8080" and "8080" show the
     * simple view with "8080", while "8080" and "9080" keep the advanced pair.
     */
    private void updatePortArea()
    {
        String external = String.valueOf(mExternalPortEditText.getText());
        String internal = String.valueOf(mInternalPortEditText.getText());

        if(external.equals(internal)){
            mPortSimple.setText(mInternalPortEditText.getText());
            mAutoPortSimpleArea.setVisibility(View.VISIBLE);
            mAutoPortAdvanceArea.setVisibility(View.GONE);
        } else{
            mAutoPortSimpleArea.setVisibility(View.GONE);
            mAutoPortAdvanceArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ERROR_UNKNOWN marks the host, user and password titles, plus the auto-port title when there
     * is no cloud name and checkHostIsDeviceName returns false. ERROR_USERNAME_PASSWORD marks the
     * user and password titles. Both move focus to the first marked field and restore the remember
     * box from mServer. Any other code clears all four marks.
     */
    private void setErrorMark(int status)
    {
        if(status == ERROR_UNKNOWN) // error
        {
            mServerHostEditTitle.setCompoundDrawablesWithIntrinsicBounds( 0, 0, com.zendavel.com.qgetpro.R.drawable.ic_error_edit_nas, 0);
            mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds( 0, 0, com.zendavel.com.qgetpro.R.drawable.ic_error_edit_nas, 0);
            mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds( 0, 0, com.zendavel.com.qgetpro.R.drawable.ic_error_edit_nas, 0);
            if(mServer.getMycloudnas().isEmpty() && !QCL_QNAPCommonResource.checkHostIsDeviceName(mServer))
            {
                mUseAutoPortText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, com.zendavel.com.qgetpro.R.drawable.ic_error_edit_nas, 0);
            }

            mServerHostEditText.requestFocus();
            mServerHostEditText.setSelection(mServerHostEditText.getText().length());

            if(mServer != null)
            {
                mRememberPasswordBox.setChecked(mServer.getDoRememberPassword().equals("1") ? true : false);
            }

        }
        else if (status == ERROR_USERNAME_PASSWORD) // User name, password error
        {
            mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds( 0, 0, com.zendavel.com.qgetpro.R.drawable.ic_error_edit_nas, 0);
            mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds( 0, 0, com.zendavel.com.qgetpro.R.drawable.ic_error_edit_nas, 0);
            mUserNameEditText.requestFocus();
            mUserNameEditText.setSelection(mUserNameEditText.getText().length());

            if(mServer != null)
            {
                mRememberPasswordBox.setChecked(mServer.getDoRememberPassword().equals("1") ? true : false);
            }
        }
        else
        {
            mServerHostEditTitle.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
            mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
            mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
            mUseAutoPortText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
        }
    }

    /**
     * Tapping a title or its row focuses the matching field with the cursor at its end, and each
     * field hides its hint while focused.
     */
    private void setClickArea()
    {
        mServerNameEditTitle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mServerNameEditText.setSelection(mServerNameEditText.getText().length());
                mServerNameEditText.requestFocus();
            }
        });

        mHostTitleAllAreaLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mServerHostEditText.setSelection(mServerHostEditText.getText().length());
                mServerHostEditText.requestFocus();
            }
        });

        mServerHostEditTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mServerHostEditText.setSelection(mServerHostEditText.getText().length());
                mServerHostEditText.requestFocus();
            }
        });

        mUserNameEditTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mUserNameEditText.setSelection(mUserNameEditText.getText().length());
                mUserNameEditText.requestFocus();
            }
        });

        mUsernameTitleAllAreaLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mUserNameEditText.setSelection(mUserNameEditText.getText().length());
                mUserNameEditText.requestFocus();
            }
        });

        mUserPasswordEditTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mUserPasswordEditText.setSelection(mUserPasswordEditText.getText().length());
                mUserPasswordEditText.requestFocus();
            }
        });

        mUserpdTitleAllAreaLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mUserPasswordEditText.setSelection(mUserPasswordEditText.getText().length());
                mUserPasswordEditText.requestFocus();
            }
        });

        mPortSimple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mPortSimple.setSelection(mPortSimple.getText().length());
                mPortSimple.requestFocus();
            }
        });

        mInternalPortEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mInternalPortEditText.setSelection(mInternalPortEditText.getText().length());
                mInternalPortEditText.requestFocus();
            }
        });

        mExternalPortEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExternalPortEditText.setSelection(mExternalPortEditText.getText().length());
                mExternalPortEditText.requestFocus();
            }
        });


        mServerHostEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                if(!hasFocus){
                    mServerHostEditText.setHint(R.string.str_hint_hostip);
                } else{
                    mServerHostEditText.setHint("");
                }
            }
        });
        mServerNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                if(!hasFocus){
                    mServerNameEditText.setHint(R.string.str_hint_servername);
                } else{
                    mServerNameEditText.setHint("");
                }
            }
        });
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                if(!hasFocus){
                    mUserNameEditText.setHint(R.string.str_hint_user_name);
                } else{
                    mUserNameEditText.setHint("");
                }
            }
        });

        mInternalPortEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!hasFocus)
                {
                    mInternalPortEditText.setHint(R.string.str_hint_port);
                } else {
                    mInternalPortEditText.setHint("");
                }
            }
        });
        mExternalPortEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!hasFocus)
                {
                    mExternalPortEditText.setHint(R.string.str_hint_port);
                } else {
                    mExternalPortEditText.setHint("");
                }
            }
        });
        mPortSimple.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!hasFocus)
                {
                    mPortSimple.setHint(R.string.str_hint_port);
                } else {
                    mPortSimple.setHint("");
                }
            }
        });
    }

    /**
     * Edit mode scrolls to the top and focuses the name, and focus moving up or left from the host
     * goes back to the name. Add mode focuses the host and sends SSL focus navigation to the
     * advanced button.
     */
    private void setFocusUI(boolean addServer)
    {
        if(!addServer) //edit mode
        {
            ScrollView mEditNasWidget = (ScrollView) findViewById(com.zendavel.com.qgetpro.R.id.editserver_widget);
            if(mEditNasWidget != null)
            {
                mEditNasWidget.smoothScrollTo(0, 0);
            }

            processEditText(mServerNameEditText);
            mServerHostEditText.setNextFocusUpId(com.zendavel.com.qgetpro.R.id.server_name_edit);
            mServerHostEditText.setNextFocusLeftId(com.zendavel.com.qgetpro.R.id.server_name_edit);
        }
        else //add mode
        {
            processEditText(mServerHostEditText);
            mUseSSLBox.setNextFocusDownId(com.zendavel.com.qgetpro.R.id.button_goto_advanced);
            mUseSSLBox.setNextFocusRightId(com.zendavel.com.qgetpro.R.id.button_goto_advanced);
        }
    }

    /**
     * For plain connections it picks the system port, then the web port, then "80"; for SSL it
     * picks the system SSL port, then the web SSL port, then "8081". The first value above zero
     * wins. Each string must parse as an integer, because Integer.parseInt throws on anything
     * else. Example: system "0" and web "8080" give "8080". A null server gets the default alone.
     */
    private String getPort(QCL_Server selServer, boolean isSSL) {
        String port = "";
        if(isSSL)
        {
            port = DEFAULT_WEB_PORT_FOR_SSL;
        }
        else
        {
            port = DEFAULT_WEB_PORT;
        }

        // With a server, the default set above is replaced by the first positive port found.
        if (selServer != null)
        {
            if(!isSSL)
            {
                if (Integer.parseInt(selServer.getSystemPort()) > 0) {
                    port = selServer.getSystemPort();
                } else if (Integer.parseInt(selServer.getWebPort()) > 0) {
                    port = selServer.getWebPort();
                } else {
                    port = DEFAULT_WEB_PORT;
                }
            }
            else
            {
                if (Integer.parseInt(selServer.getSystemSSLPort()) > 0) {
                    port = selServer.getSystemSSLPort();
                } else if (Integer.parseInt(selServer.getWebSSLPort()) > 0) {
                    port = selServer.getWebSSLPort();
                } else {
                    port = DEFAULT_WEB_PORT_FOR_SSL;
                }
            }
        }
        return port;
    }

    /**
     * Fills the spinner in the order that fixes the mode numbers: 0 LAN first, 1 internet first, 2
     * LAN only, 3 internet only. The selection starts at mServer's stored mode, and each selection
     * copies its position into mUserUseInputPortMode.
     */
    private void initUserPortPriority()
    {
        if (mHostUsePortBySpinner != null)
        {
            ArrayAdapter<String> priorityByAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item);
            priorityByAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

            priorityByAdapter.add(getString(R.string.lan_port_first));
            priorityByAdapter.add(getString(R.string.internet_port_first));
            priorityByAdapter.add(getString(R.string.lan_port_only));
            priorityByAdapter.add(getString(R.string.internet_port_only));

            mHostUsePortBySpinner.setAdapter(priorityByAdapter);

            // Must come after mServer is filled, as it is in initMainFrameControl.
            mHostUsePortBySpinner.setSelection(mServer.getHostUseInputPortMode());

            mHostUsePortBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int selectPosition, long arg3)
                {
                    if(mHostUsePortBySpinner.getSelectedItemPosition() == 0)
                    {
                        mUserUseInputPortMode = 0;
                    }
                    else if(mHostUsePortBySpinner.getSelectedItemPosition() == 1)
                    {
                        mUserUseInputPortMode = 1;
                    }
                    else if(mHostUsePortBySpinner.getSelectedItemPosition() == 2)
                    {
                        mUserUseInputPortMode = 2;
                    }
                    else if(mHostUsePortBySpinner.getSelectedItemPosition() == 3)
                    {
                        mUserUseInputPortMode = 3;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }

    /**
     * Port fill used when compareNASFWversion(DEFAULT_SERVER_FW, fw) >= 0. Editing uses each
     * discovered port when above zero, else the system port for the SSL state, so selServer must
     * be non-null; adding uses "443" or "8080". A leftover "-1" becomes that default: editing with
     * SSL, no discovered https ports and a system SSL port of "-1" gives "443" in all three
     * fields.
     */
    private void fillPortInfo(boolean isChecked, boolean addServer, QCL_Server selServer)
    {
        String tempLANPort = "8080";
        String tempWANPort = "8080";

        if (isChecked)
        {
            if(!addServer)//Edit mode
            {
                if (selServer.getInternalHttpsPort() > 0)
                    tempLANPort = "" + selServer.getInternalHttpsPort();
                else
                    tempLANPort = selServer.getSystemSSLPort();

                if (selServer.getExternalHttpsPort() > 0)
                    tempWANPort = "" + selServer.getExternalHttpsPort();
                else
                    tempWANPort = selServer.getSystemSSLPort();
            }
            else//Add new Mode
            {
                tempLANPort = SSLON;
                tempWANPort = SSLON;
            }
        }
        else
        {
            if(!addServer)//Edit mode
            {
                if (selServer.getInternalHttpPort() > 0)
                    tempLANPort = "" + selServer.getInternalHttpPort();
                else
                    tempLANPort = selServer.getSystemPort();

                if (selServer.getExternalHttpPort() > 0)
                    tempWANPort = "" + selServer.getExternalHttpPort();
                else
                    tempWANPort = selServer.getSystemPort();
            }
            else
            {
                tempLANPort = SSLOFF;
                tempWANPort = SSLOFF;
            }
        }

        // A discovered or system port of "-1" is replaced by the default for the SSL state.
        if(tempLANPort.equals("-1"))
        {
            tempLANPort = isChecked? SSLON:SSLOFF;
        }
        if(tempWANPort.equals("-1"))
        {
            tempWANPort = isChecked? SSLON:SSLOFF;
        }

        // The simple field shows the internal port.
        mPortSimple.setText(tempLANPort);
        mInternalPortEditText.setText(tempLANPort);
        mExternalPortEditText.setText(tempWANPort);
    }

    /**
     * Port fill for the other firmware branch. The selection is the same, but the fallbacks come
     * from getPort and the new-entry defaults are "8081" and "80". No "-1" step follows, because
     * getPort skips values not above zero.
     */
    private void fillPortInfoForWeb(boolean isChecked, boolean addServer, QCL_Server selServer)
    {
        String tempLANPort = "80";
        String tempWANPort = "80";

        if (isChecked)
        {
            if(!addServer)//Edit mode
            {
                if (selServer.getInternalHttpsPort() > 0)
                    tempLANPort = "" + selServer.getInternalHttpsPort();
                else
                    tempLANPort = getPort(selServer, true);

                if (selServer.getExternalHttpsPort() > 0)
                    tempWANPort = "" + selServer.getExternalHttpsPort();
                else
                    tempWANPort = getPort(selServer, true);
            }
            else//Add new Mode
            {
                tempLANPort = DEFAULT_WEB_PORT_FOR_SSL;
                tempWANPort = DEFAULT_WEB_PORT_FOR_SSL;
            }
        }
        else
        {
            if(!addServer)//Edit mode
            {
                if (selServer.getInternalHttpPort() > 0)
                    tempLANPort = "" + selServer.getInternalHttpPort();
                else
                    tempLANPort = getPort(selServer, false);

                if (selServer.getExternalHttpPort() > 0)
                    tempWANPort = "" + selServer.getExternalHttpPort();
                else
                    tempWANPort = getPort(selServer, false);
            }
            else
            {
                tempLANPort = DEFAULT_WEB_PORT;
                tempWANPort = DEFAULT_WEB_PORT;
            }
        }

        mPortSimple.setText(tempLANPort);
        mInternalPortEditText.setText(tempLANPort);
        mExternalPortEditText.setText(tempWANPort);
    }

    /**
     * Records the last logged-in server id and, when it differs, deletes the top-level entries of
     * the cache directory. commit writes synchronously, unlike apply in saveLoginTimeStamp.
     */
    private void checkServer(String serverID){
        String compare = getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE).getString("serverID", "");

        if(!serverID.toString().equals(compare.toString())){
            getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE).edit().putString("serverID", serverID).commit();
            for(File f : this.getCacheDir().listFiles()){
                f.delete();
            }
        }
    }

    /**
     * Asks for credentials on the UI thread, prefilled with mServer's user and remember flag.
     * Login copies the dialog's values into mServer, with empty fields giving empty strings, then
     * logs in if the network is available. Cancel only hides the keyboard.
     */
    private void showDialogIsRemeberPasswordOFF()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View rememberPasswordOFF = View.inflate(LoginEditServer.this, com.zendavel.com.qgetpro.R.layout.dialog_username_or_password, null);
                final EditText editTextUsername = (EditText) rememberPasswordOFF.findViewById(R.id.editText_username);
                final EditText editTextUserpassword = (EditText) rememberPasswordOFF.findViewById(R.id.editText_userpassword);
                final CheckBox checkBoxRememberPassword = (CheckBox) rememberPasswordOFF.findViewById(R.id.checkBox_RememberPassword);
                String userName = mServer.getUsername();
                boolean isRememberPassword = mServer.getDoRememberPassword().equals("1") ? true : false;
                DebugLog.log(TAG + "isRememberPassword = " + isRememberPassword);
                editTextUsername.setText(userName);
                checkBoxRememberPassword.setChecked(isRememberPassword);
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginEditServer.this);
                builder.setCancelable(false);
                builder.setView(rememberPasswordOFF);
                builder.setPositiveButton(getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                        String username = "";
                        String userpassword = "";
                        boolean isrememberpassword = false;
                        if (editTextUsername != null && editTextUsername.length() > 0) {
                            username = editTextUsername.getText().toString();
                        }
                        if (editTextUserpassword != null && editTextUserpassword.length() > 0)
                        {
                            userpassword = editTextUserpassword.getText().toString();
                        }
                        if (checkBoxRememberPassword != null)
                        {
                            isrememberpassword = checkBoxRememberPassword.isChecked();
                        }
                        mServer.setUsername(username);
                        mServer.setPassword(userpassword);
                        mServer.setRememberPassword(isrememberpassword ? "1" : "0");
                        QCL_ScreenUtil.hideSoftInput(LoginEditServer.this, editTextUsername.getWindowToken());
                        // The network check runs with the dialog's values already applied to
                        // mServer.
                        if(!CommonResource.checkNetworkAvailable(LoginEditServer.this, mServer))
                        {
                            Toast.makeText(LoginEditServer.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            serverlogin();
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // User cancelled the dialog
                        dialog.dismiss();
                        QCL_ScreenUtil.hideSoftInput(LoginEditServer.this, editTextUsername.getWindowToken());
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
    }

    /**
     * Starts a login for mServer. It pushes the server into the app settings, clears its
     * connection lists, and builds a fresh QBW_NASLoginHandler over a DownloadStationAPI. A server
     * not marked new with no network skips the login: the main menu opens with Current_Menu 40, a
     * renamed entry is saved, and the screen closes. Otherwise the UDP login starts with a new
     * Login_listener. Exceptions are logged, and the handler's dialog is disabled on the UI
     * thread.
     */
    private void serverlogin()
    {
        try{
            // update settings
            mAppApplication.setSettings(mServer);
            settingID = mServer.getSettingID();
            mStartTime = System.currentTimeMillis();
            mCancelLogin = false;
            mServer.cleanAlreadyConnectList();
            mServer.cleanConnectList();
            if(mNasLoginHandler != null)
            {
                mNasLoginHandler = null;
            }

            mDownloadStationAPI = new DownloadStationAPI(this, mServer);
            mNasLoginHandler = new QBW_NASLoginHandler.Builder(this)
                    .setQBW_AuthenticationAPI(mDownloadStationAPI)
                    .setLaunchBehavior(2)
                    .create();
            if (!mServer.isNewServer() && !CommonResource.checkNetworkAvailable(this, mServer))
            {
                Intent m_intent = new Intent(this, QgetBaseSlideMenuActivity.class);
                m_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                m_intent.putExtra("Current_Menu", 40);
                startActivity(m_intent);
                if(!mServer.getName().equals(mOriginalServer.getName()))
                {
                    QBW_ServerController serverController = new QBW_ServerController(this);
                    serverController.updateServer(mServer.getUniqueID(), mServer);
                }
                finish();
            }
            else
            {
                mNasLoginHandler.NASLoginWithUDP(new Login_listener(), mServer, new QCL_IPInfoItem());
            }
        } catch (Exception e){
            DebugLog.log(e);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mNasLoginHandler != null)
                    {
                        mNasLoginHandler.disableProgressDialog();
                    }
                }
            });
        }
    }

    /**
     * Looks the entry up by unique id. When it is missing or has an empty id, the method dismisses
     * the loading dialog, shows a not-found message whose button closes the screen, and returns
     * false.
     */
    private boolean checkServerExist(){
        boolean isServerExist = true;
        QBW_ServerController serverController = new QBW_ServerController(this);
        if(serverController != null){
            QCL_Server server = serverController.getServerByUniqueID(mServer.getUniqueID());
            if(server == null || server.getUniqueID().equals("")){	// server is deleted.
                isServerExist = false;
                if(progressDialogHandler != null){
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                }
                QBU_DialogManager.showMessageDialog(this, getString(R.string.app_name), getString(R.string.server_not_found), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeActivity();
                    }
                });
            }
        }

        return isServerExist;
    }

    /**
     * Writes one settings row: the snapshot's name, host and user, the current fields, a
     * "yyyy-MM-dd HH:mm:ss" timestamp, and "1"/"0" flags. insertUpdateSettings returns the row id,
     * which is kept in the static settingId, and mAddServer is refreshed from the writer.
     */
    private void saveServerData(QCL_Server server, QCL_Server oriServer){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        HashMap<String, String> data = new HashMap<String, String>();

        data.put("oriServerName", oriServer.getName());
        data.put("oriServerHost", oriServer.getHost());
        data.put("oriUsername", oriServer.getUsername());

        data.put("serverName", server.getName());
        data.put("serverHost", server.getHost());
        data.put("userName", server.getUsername());
        data.put("port", server.getPort());
        // The password is written only when remembered; otherwise an empty string is stored.
        if (server.getDoRememberPassword().equals(requestON)) {
            data.put("userPassword", server.getPassword());
        } else {
            data.put("userPassword", "");
        }
        data.put("useSSL", server.getSSL());
        data.put("rememberPassword", server.getDoRememberPassword());
        data.put("formattedDate", formattedDate);
        data.put("ServerId", server.getUniqueID());
        data.put("ServerModelName", server.getModelName());
        data.put("ServerDisplayModelName", server.getDisplayModelName());
        data.put("SystemPort", server.getSystemPort());
        data.put("SystemSSLPort", server.getSystemSSLPort());
        if(server.isUseAutoPort())
        {
            data.put("key_is_use_autoport", "1");
        }
        else
        {
            data.put("key_is_use_autoport", "0");
        }
        data.put("key_user_input_internal_port", server.getUserInputInternalPort());
        data.put("key_user_input_external_port", server.getUserInputExternalPort());
        data.put("key_user_input_port_mode", String.valueOf(server.getHostUseInputPortMode()));
        if(server.isSslCertificatePass())
        {
            data.put("key_is_ssl_stored", "1");
        }
        else
        {
            data.put("key_is_ssl_stored", "0");
        }
        data.put("key_my_qnap_cloud_nas", server.getMycloudnas());
        data.put("key_ddns", server.getDDNS());
        // The returned row id replaces the static settingId, so later deletes and closeActivity
        // use it.
        settingId = mCvalueToDbForEditServer.insertUpdateSettings(settingId, data);
        DebugLog.log("settingId = " + settingId);
        mAddServer = mCvalueToDbForEditServer.getmAddServer();
    }


    /**
     * Stores whether the firmware of GlobalSettingsApplication.mServer compares at or above
     * "4.2.0" by versionCompare. That server must be set first, as Login_listener does.
     */
    private void setNASVersionQTSFlag()
    {
        int ret = Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0");
        SharedPreferences prefs = getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        if (ret >= 0)
            edit.putBoolean("is_nas_qts_v4", true);
        else
            edit.putBoolean("is_nas_qts_v4", false);
        edit.commit();
    }

    /**
     * Saves the current time in milliseconds as the last login; apply writes asynchronously.
     */
    private void saveLoginTimeStamp()
    {
        long tsLong = System.currentTimeMillis();
        DebugLog.log("Login Time : " + tsLong);
        SharedPreferences prefs = getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("last_login_timestamp", tsLong);
        edit.apply();
    }
}
