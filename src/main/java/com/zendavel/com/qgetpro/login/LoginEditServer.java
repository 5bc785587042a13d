/*
 * Lets the user add a server entry or edit a saved one, save it, and optionally log in to it right
 * away. initMainFrameControl fills the form from the "server" extra, or from defaults when adding
 * by hand, and picks a simple or full layout and the default ports. Saving runs getServerEditText,
 * then handDone, then onDone. onDone writes the form into mServer, compares it with the
 * mOriginalServer snapshot, stores it through QBW_ServerController, and then calls serverlogin or
 * closes. Login results come back to Login_listener, which passes them to loginHandler,
 * updateErrorIconHandler or a QID login activity. Several Handlers created on the main thread
 * carry work from background threads back to the UI.
 */
package com.zendavel.com.qgetpro.login;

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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.QidControllerManager;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.login.common.SystemConfig;
import com.zendavel.com.qgetpro.login.controller.DownloadStationAPI;
import com.zendavel.com.qgetpro.login.controller.ListController;
import com.zendavel.com.qgetpro.login.interfaces.AfterLoginNas;
import com.zendavel.com.qgetpro.login.interfaces.AfterLoginNasInterface;
import com.zendavel.com.qgetpro.login.interfaces.AppApplication;
import com.zendavel.com.qgetpro.login.onlyappmaintain.AfterLoginNasMachine;
import com.zendavel.com.qgetpro.login.onlyappmaintain.AppApplicationMachine;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_AutoPasteUtil;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoginEditServer extends QgetCommonActivity 
{
	public static final String ACTION_ADDSERVERMANUALLY = "addservermanually";
	public static final String ACTION_ADDSERVERFROMSERVERSEARCH = "addserverfromserversearch";
	public static final int REQUESTCODE_SERVERSETTING_ADDSERVER_GETSERVERNETWORKINFOLIST = 0;
	//=========================================================
	// Private Member Variables
	//=====================================================
	private static final String TAG = "LoginEditServer - ";
	/**
	 * Request code for the QBW_QidLogin activity started from Login_listener; onActivityResult
	 * checks only this code.
	 */
	private static final int REQUEST_CODE_QID_LOGIN = 0x01;
	/**
	 * Session from a successful login (status 50). The domain-list thread started by
	 * mUpdateDomainListHandler reads it, so it must be set before that handler gets a message.
	 */
	private QCL_Session session = null;
	/**
	 * Unique ID of the server returned by a successful login; used for the cache check, the stored
	 * settings and the domain-list update.
	 */
	private String serverID = null;
	private QCL_Server selectedServer = null;
	private boolean logingFlag = false;
	/**
	 * Setting ID copied from mServer at each serverlogin call and pushed into the global settings
	 * after a successful login.
	 */
	private int settingID = -1;
	/**
	 * Thread started by mUpdateDomainListHandler to fetch and store the domain list after login.
	 */
	private Thread updateDomainListThread;
	private EditText mServerNameEditText = null;
	private EditText mServerHostEditText = null;
	private EditText mUserNameEditText = null;
	private EditText mUserPasswordEditText = null;
	private LinearLayout mDomainLinearLayout =null;
	private TextView mServerLocalEditText = null;
	private TextView mServerDDNSEditText = null;
	private TextView mServerExternalEditText = null;
	private TextView mUseAutoPortText = null; 
	private SwitchCompat mRememberPasswordBox = null;
	private SwitchCompat mUseSSLBox = null;
	private SwitchCompat mCheckBoxGuestLogin = null;
	//Cancel Login
	private Thread mUpdateDomainListThread ;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Set by Login_listener on a failed login. loginHandler reads it to choose between finishing
	 * and cleaning up, and clears it in the cancel branch.
	 */
	private boolean mCancelLogin = false;
	//
	private QCL_Session mSession = null;
	/**
	 * Host as it was when the editor opened. getServerEditText compares the current text with it
	 * to decide whether the saved local IPs, DDNS names and external IP still apply.
	 */
	private String mServerHostOrig = "";
	/**
	 * Working copy that the form edits and onDone saves. After a login or a QID result it may be
	 * replaced by the record reloaded from the controller.
	 */
	private QCL_Server mServer = new QCL_Server();
	/**
	 * Unchanged copy of the server as opened. onDone compares host, username and password with it
	 * to decide whether the entry counts as new and whether connection and QID info must be reset.
	 */
	private QCL_Server mOriginalServer = new QCL_Server();
	
	/**
	 * Copy of the "addServer" extra. When true, onDone inserts a record that has no unique ID yet,
	 * and a failed login deletes the most recently added record.
	 */
	private boolean mAddServer = false;
	/**
	 * Cleared by getServerEditText whenever a required field is missing; only a true value lets
	 * saving go on.
	 */
	private boolean mCheckFlag = true;
	private String mServerName = "";
	private String mServerHost = "";
	private String mUserName = "";
	private String mUserPassword = "";
	/**
	 * "1" when the remember-password switch is on, "0" otherwise, in the same string form
	 * QCL_Server stores.
	 */
	private String mRememberPassword = "";
	private String mPort = "";
	private String mUseSSL = "";
	/**
	 * Local IPs carried into setServerInfo. They are refilled from mOriginalServer only while the
	 * host is unchanged, and cleared otherwise.
	 */
	private HashMap<String,String> mLocal_ips = new HashMap<String, String>();
	private ArrayList<String> ddnsList = new ArrayList<String>();
	private String mExternal_ip = "";
	/**
	 * "1" when the host changed, "" when not; passed to setServerInfo as the login-refresh value.
	 */
	private String mLoginRefresh = "";
	private boolean mOldServerHost = true;
	private SwitchCompat mCheckBoxLoginImmediately = null;
		
	//for login
	private QBW_NASLoginHandler				mNasLoginHandler = null;	
	
	private AppApplication mAppApplication;
	private AfterLoginNas mAfterLoginNas ;
	private AfterLoginNasMachine mAfterLoginNasMachine  ;
	
	
	
	private final static String requestON = "1";
	private final static String requestOFF = "0";
	
	
	/**
	 * Error codes accepted by setErrorMark, either from the "errorCode" extra or from
	 * updateErrorIconHandler messages; any other value clears all marks.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_UNKNOWN = 1;
	public static final int ERROR_USERNAME_PASSWORD = 2;
	/**
	 * Firmware used when a server reports none. Ports are picked by comparing against it with
	 * compareNASFWversion: a result of zero or more uses the system ports, below zero uses the web
	 * ports.
	 */
	private static final String DEFAULT_SERVER_FW = "4.0.0";
	private static final String DEFAULT_WEB_PORT = "80";
	private static final String DEFAULT_WEB_PORT_FOR_SSL = "8081";
	
	/**
	 * Times around a login attempt; loginHandler logs their difference in milliseconds.
	 */
	private long mStartTime = 0;
	private long mEndTime = 0;
	
	/**
	 * Message codes for progressDialogHandler: SHOW replaces any visible progress dialog, DISMISS
	 * hides it.
	 */
	private static final int PROGRESS_DIALOG_SHOW = 1;
	private static final int PROGRESS_DIALOG_DISMISS = 2;
		
	private LinearLayout mAutoportLinearLayout = null;
	private LinearLayout mNicknameLinearLayout = null;
	private SwitchCompat mUseAutoPortBox = null;
	
	private EditText mInternalPortEditText = null; 
	private	EditText mExternalPortEditText = null;
	
	private  FrameLayout mGotoAdvancedFrame = null;
	private  ScrollView mEditNasWidget = null;
	
	/**
	 * Auto-port choice read from the switch in getServerEditText; onDone copies it into mServer.
	 */
	private boolean mUseAutoPort = true;
	private boolean mUseSSLConnect = false;
	
	/**
	 * Port priority taken from the spinner: 0 LAN first, 1 Internet first, 2 LAN only, 3 Internet
	 * only. It matches the order of the adapter entries in initUserPortPriority, so both must
	 * change together.
	 */
	private int mUserUseInputPortMode = 0;
	/**
	 * Internal and external ports as typed. They are copied from the advanced fields on save and
	 * stored with the server in onDone.
	 */
	private String mUserInputInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
	private String mUserInputExternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
		
	private TextView mUserInputInternalPortInfo = null;
	private TextView mUserInputExternalPortInfo = null;	

	
    private ProgressDialog mDoneDialog = null;

	private boolean mAddServerFromAutoSearch = false;
	private Button mBtnGotoAdvanceSetting = null;
	private Button mBtnGotoSimpleSetting = null;
	private TextView mServerNameEditTitle = null;
	private TextView mServerHostEditTitle = null;
	private TextView mUserNameEditTitle = null;
	private TextView mUserPasswordEditTitle = null;
	private TextView mShowPasswordDetail = null;
	private EditText mPortSimple = null;
	private LinearLayout mHostTitleAllAreaLinearLayout = null;
	private LinearLayout mUsernameTitleAllAreaLinearLayout = null;
	private LinearLayout mUserPwTitleAllAreaLinearLayout = null;
	private LinearLayout mExternalPortAllAreaLinearLayout = null;
	private LinearLayout mInternalPortAllAreaLinearLayout = null;
	
	
	private Spinner mHostUsePortBySpinner = null;
	
	/**
	 * True while the password field has focus. The password TextWatcher uses it so that only the
	 * first keystroke after focusing a stored password is handled specially.
	 */
	private boolean mPasswordGetFocus = false;
	/**
	 * The single character from the last keystroke, or "" after a one-character delete. It is
	 * written back as the whole password, replacing the hidden stored one.
	 */
	private String  mPasswordTemp = "";
	
	private LinearLayout mHostSelectPortAllAreaLinearLayout = null;
	private TextView mMoreDetail = null;
	
	private LinearLayout mAutoPortSimpleArea = null;
	private LinearLayout mAutoPortAdvanceArea = null;
	
	/**
	 * Server passed in the "server" extra. While it is null the port helpers run in add mode, and
	 * the host watcher sets it to null when the host is cleared or the server is TAS.
	 */
	private QCL_Server mSelServer = null;	
	
    /**
     * Static, so it outlives this instance; closeActivity returns it in the result bundle under
     * "settingId".
     */
    private static int settingId = -1;
    /**
     * Taken from the passed server's isTVRemoteByAuto. While true, every host edit resets the
     * ports to the system defaults.
     */
    private boolean mIsTASServer = false;
    
    //Download Station API
    private DownloadStationAPI mDownloadStationAPI = null;
    
    //Global Variables
    GlobalSettingsApplication m_settings = null;
    
    /**
     * Clipboard watcher used only while a two-step verification dialog is expected (isShowDlg), to
     * paste a security code.
     */
    private QCL_AutoPasteUtil mAutoPasteCtrl = null;
    /**
     * Set from notifyTwoStepVerification; onResume and onPause use it to drive mAutoPasteCtrl.
     */
    private boolean isShowDlg = false;
    private boolean mLoginNow = false;
    /**
     * Result controller from the latest login callback. It is shared with AfterLoginNasMachine and
     * with the vlink and domain-list lookups.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    private QBW_ServerController mServerController = null;
    /**
     * True when the editor opened without a server. onDone then sets try-default-port on the new
     * entry.
     */
    private boolean mManualAdd = false;

	@Override
	protected int getIdMainContentLayout() {
		return R.layout.login_edit_server;
	}
    
    @Override
	protected boolean processBackPressed() {
    	return false;
	}

	/**
	 * Builds the whole editor. Order matters: the views must be bound by initEditServerUI before
	 * the extras fill them, and the port fields must be filled before updatePortArea decides
	 * between the simple and advanced port area. Anything thrown while filling the form is only
	 * logged, and the listener setup after the try block still runs.
	 */
	@Override
	protected boolean initMainFrameControl(Bundle bun) 
	{
		super.initMainFrameControl(bun);
		if(mActionBar!=null)
		{
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(true);
		}
		// The AppApplication wrapper supplies the global settings object and later receives the
		// server in serverlogin, so it is registered before anything reads m_settings.
		mAppApplication = new AppApplication();
		mAppApplication.register(new AppApplicationMachine(this));
		initEditServerUI();
		boolean showAdvancedSetting = true;
		int errorCode = 0;
		Intent intent = getIntent();
		if(intent != null)
		{
			// "addServer" defaults to true. True selects the short add layout (advanced sections
			// hidden, toolbar hidden); false selects the full edit layout with the delete toolbar.
			mSelServer = (QCL_Server) intent.getExtras().get("server");
			showAdvancedSetting = intent.getBooleanExtra("addServer", true);
			errorCode = intent.getIntExtra("errorCode", 0);
			settingId = intent.getIntExtra("settingId", 0);
		}
		try
		{
			mServerController = CommonResource.getServerController(this);
			
			m_settings = mAppApplication.getApplication();
			// Setting Up AfterLoginNas Interface
			mAfterLoginNas = new AfterLoginNas();
			
			
			// Setting Up AfterLoginNas Listener
			mAfterLoginNasMachine = new AfterLoginNasMachine(this,this.m_settings,refreshServerListHandler);
			// Post-login handling is delegated to AfterLoginNasMachine through mAfterLoginNas,
			// which Login_listener calls with the login status.
			this.setAfterLoginNas(mAfterLoginNasMachine);
			String firmwareVersion = DEFAULT_SERVER_FW;
			if(mSelServer != null)
			{
				if (!mSelServer.getFWversion().equals("")) {
					firmwareVersion = mSelServer.getFWversion();
				}
				// A passed server together with the add layout means it came from a server search,
				// which enables the show-password toggle and lets gotoAdvancedSetting fill in the
				// ports it discovered.
				if(showAdvancedSetting == true)
				{
					mAddServerFromAutoSearch = true;
				}
				mIsTASServer = mSelServer.isTVRemoteByAuto();
				String uniqueID = mSelServer.getUniqueID();
				String oldPassword = mSelServer.getPassword();
					
				// The form works on a copy, so changes here do not touch the object held by the
				// caller's Intent.
				QCL_Server server = new QCL_Server(mSelServer);
				if (server.getUsername().length() == 0 && (server.getQid() == null || server.getQid().length() == 0)) {
					server.setUsername("");
				}
					
				mServerNameEditText.setText(server.getName());
				processEditText(mServerNameEditText);
				
				mServerHostEditText.setText(server.getHost());
				processEditText(mServerHostEditText);
				mServerHostOrig = server.getHost();
				
				mUserNameEditText.setText(server.getUsername());
				processEditText(mUserNameEditText);
				// The login-immediately switch starts off only when the Intent action is
				// "action_edit_server"; every other action, including none, starts it on.
				mCheckBoxLoginImmediately.setChecked((this.getIntent().getAction() != null) && (this.getIntent().getAction().equals("action_edit_server")) ? false : true);
				// A server with no stored remember flag is treated as remembering the password.
				if (server.getDoRememberPassword().isEmpty()) {
					server.setRememberPassword("1");
				}
				boolean rememberPassword = server.getDoRememberPassword().equals("1") ? true:false;
				mRememberPasswordBox.setChecked(rememberPassword);
				
				// The stored password is shown only when remembering is on. With remembering off
				// and no stored password, the password is blanked in the copy too.
				if (!oldPassword.equals("")) {
					if(server.getDoRememberPassword().equals("1") ){
						mUserPasswordEditText.setText(oldPassword);
					}
				}else{
					if (server.getDoRememberPassword().equals("1")) {
						mUserPasswordEditText.setText(server.getPassword());
					}else{
						server.setPassword("");
					}
				}
				processEditText(mUserPasswordEditText);					
				boolean bln_use_ssl = false;
				
				bln_use_ssl = server.getSSL().equals("1") ? true: false;
								
				mUseSSLBox.setChecked(bln_use_ssl);
				DebugLog.log("Server for edit: " + uniqueID);
				
				// Both copies are taken only after the remember flag and password are normalised,
				// so onDone compares against the normalised values.
				mServer = new QCL_Server(server);
				mOriginalServer = new QCL_Server(server);
								
				// For saved servers the toggle starts disabled. That arms the password watcher
				// below, so the first keystroke replaces the hidden stored password instead of
				// adding to it.
				if(mAddServerFromAutoSearch)
				{
					mShowPasswordDetail.setEnabled(true);
				}
				else
				{
					mShowPasswordDetail.setEnabled(false);
				}
				mShowPasswordDetail.setVisibility(mAddServerFromAutoSearch ? View.VISIBLE : View.GONE);
			}
			else
			{
				//Add server manually
				mManualAdd = true;
				mUserNameEditText.setText("");
				mRememberPasswordBox.setChecked(true);
				FrameLayout mFrameToolBar = (FrameLayout) findViewById(R.id.ToolBar);
				mFrameToolBar.setVisibility(View.GONE);
				mDomainLinearLayout.setVisibility(View.GONE);
				mCheckBoxLoginImmediately.setChecked(true);	
				mShowPasswordDetail.setEnabled(true);
				mShowPasswordDetail.setVisibility(View.VISIBLE);
			}
			processEditText(mUserNameEditText);
			if(showAdvancedSetting == true)
			{
				//append
				mDomainLinearLayout.setVisibility(View.GONE);
				mAutoportLinearLayout.setVisibility(View.GONE);
				mNicknameLinearLayout.setVisibility(View.GONE);

				mGotoAdvancedFrame.setVisibility(View.VISIBLE);
				
				FrameLayout mFrameToolBar = (FrameLayout) findViewById(R.id.ToolBar);
				mFrameToolBar.setVisibility(View.GONE);
			}
			else
			{
				//edit
				mAutoportLinearLayout.setVisibility(View.VISIBLE);
				mNicknameLinearLayout.setVisibility(View.VISIBLE);
				
				mGotoAdvancedFrame.setVisibility(View.GONE);
				
				FrameLayout mFrameToolBar = (FrameLayout) findViewById(R.id.ToolBar);
				mFrameToolBar.setVisibility(View.VISIBLE);
				
				mCheckBoxLoginImmediately.setNextFocusUpId(R.id.button_DeleteServer);		
				mCheckBoxLoginImmediately.setNextFocusLeftId(R.id.button_DeleteServer);
				
				// In edit mode the domain section appears only if the server has at least one
				// local IP, DDNS name or external IP.
				if(this.mServer.getLocalIP().size() == 0 && this.mServer.getDdnsList().isEmpty() && this.mServer.getExternalIP().isEmpty())
				{
					mDomainLinearLayout.setVisibility(View.GONE);
				}
				else
				{
					mDomainLinearLayout.setVisibility(View.VISIBLE);
				}
			}
			
			String localips = "";
			for (Iterator iter = this.mServer.getLocalIP().entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				if(!((String)entry.getValue()).isEmpty())
				{
					localips += (String)entry.getValue();
				}

				if(iter.hasNext())
				{
					localips +=", ";
					
				}
			}
			DebugLog.log("localips: " + localips);
			String ddnslist = "";
			// Each name is prefixed with ", " and the first prefix is then removed: ["a.example",
			// "b.example"] gives ", a.example, b.example", which becomes "a.example, b.example".
			for (Iterator iter = this.mServer.getDdnsList().iterator(); iter.hasNext();) {
				ddnslist += ", " + iter.next();
			}
			if(!ddnslist.isEmpty())
			{
				ddnslist = ddnslist.replaceFirst(", ", "");
			}
			mServerLocalEditText.setText(localips);
			mServerDDNSEditText.setText(ddnslist);
			mServerExternalEditText.setText(this.mServer.getExternalIP());
			
			mAddServer = showAdvancedSetting;
			
			mUseAutoPortBox.setChecked(this.mServer.isUseAutoPort());
			// "-1" in either stored user-input port means none was ever set. A default is derived,
			// and both user-input ports plus the system (and for older firmware, web) port are set
			// to it. Example: SSL "1", empty port, empty firmware: the firmware falls back to
			// "4.0.0", compares equal, and SYSTEM_PORT_SSL_ON is used.
			if(this.mServer.getUserInputInternalPort().equals("-1") || this.mServer.getUserInputExternalPort().equals("-1"))
			{
			
				if(this.mServer.getPort().equals(""))
				{
					if(this.mServer.getSSL().equals("1"))	
					{	
						if(QCL_FirmwareParserUtil.compareNASFWversion(DEFAULT_SERVER_FW, firmwareVersion) >= 0)
						{										
							
							this.mServer.setPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
						}
						else
						{
							this.mServer.setPort(DEFAULT_WEB_PORT_FOR_SSL);
						}
					}
					else
					{
						if(QCL_FirmwareParserUtil.compareNASFWversion(DEFAULT_SERVER_FW, firmwareVersion) >= 0)
						{										
							
							this.mServer.setPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
						}
						else
						{
							this.mServer.setPort(DEFAULT_WEB_PORT);
						}
					}
				}
				this.mServer.setUserInputInternalPort(this.mServer.getPort());
				this.mServer.setUserInputExternalPort(this.mServer.getPort());
				// Auto port is forced on whenever the defaults were just derived, overriding
				// whatever the server had stored.
				this.mServer.setUseAutoPort(true);
				mUseAutoPortBox.setChecked(true);
				if(mUseSSLBox.isChecked())
				{
					this.mServer.setSystemSSLPort(this.mServer.getPort());
				}
				else
				{
					this.mServer.setSystemPort(this.mServer.getPort());
				}
				
				// Only when the firmware compares below the default is the port also written as
				// the web or web-SSL port, matching the fields fillPortInfoForWeb and getPort read
				// for such servers.
				if (QCL_FirmwareParserUtil.compareNASFWversion(DEFAULT_SERVER_FW, firmwareVersion) < 0) {
					if(mUseSSLBox.isChecked())
					{
						this.mServer.setWebSSLPort(this.mServer.getPort());
					}
					else
					{
						this.mServer.setWebPort(this.mServer.getPort());
					}
				}
				
			}
			// Add mode here means no server was passed, which makes the port helpers use fixed
			// defaults instead of the server's stored ports.
			changeInternalExternalPortInfo(mUseAutoPortBox.isChecked(), mUseSSLBox.isChecked(), mSelServer == null ? true : false, mServer);
		
		}
		catch(Exception e)
		{
			DebugLog.log(e.getMessage());
		}
		initUserPortPriority() ;
		setClickArea();
		
		// Keeps the soft keyboard closed when the screen opens, even though several fields were
		// just given focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		
		mServerHostEditText.addTextChangedListener(new TextWatcher() {  
			  
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }  
		  
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
		        // nothing 
		        
			}  
		  
		    @Override  
		    public void afterTextChanged(Editable s) {  
		    	// Whitespace is ignored. A host that becomes empty, or any edit of a TAS server,
		    	// drops the discovered server: ports go back to the SSL-dependent system default,
		    	// the four cached ports become -1, and mSelServer is cleared so later port filling
		    	// runs in add mode.
		    	String newHost = s.toString().replaceAll("\\s", "");
		    	if(newHost.isEmpty() || mIsTASServer)
		    	{
		    		mAddServerFromAutoSearch = false;
		    		mServer.setPort(mUseSSLBox.isChecked() ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON : QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
		    		mServer.setInternalHttpPort(-1);
					mServer.setInternalHttpsPort(-1);
					mServer.setExternalHttpPort(-1);
					mServer.setExternalHttpsPort(-1);
		    		mSelServer = null;
		    	}
		    	// While adding with the nickname row hidden, the name is cleared on every host
		    	// edit, so getServerEditText later falls back to the new host as the name.
		    	if(mAddServer && mNicknameLinearLayout.getVisibility() == View.GONE)
				{
					mServer.setName("");
					mServerNameEditText.setText("");
				}
			}   
		}); 
		// Setting the switch again notifies useAutoPortChange only if the value differs from the
		// current one, since CompoundButton reports changes only.
		mUseAutoPortBox.setChecked(this.mServer.isUseAutoPort());
		mUserPasswordEditText.setOnFocusChangeListener(new EditTextFocusChangeListener(R.string.str_hint_userpassword)
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus){
				// The flag is recorded before the base listener swaps the hint, so the TextWatcher
				// below knows whether the user is typing into the focused field.
				mPasswordGetFocus = hasFocus;
				super.onFocusChange(v, hasFocus);
			}
		});
		
		
		mUserPasswordEditText.addTextChangedListener(new TextWatcher() {  
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
			}
			    @Override  
			    public void onTextChanged(CharSequence s, int start, int before, int count) {  
			    	String txt = s.toString();
			    	// Only while the stored password is hidden (toggle disabled) and the field is
			    	// focused. A single added character is remembered, a single deleted one gives
			    	// "", and a replacement remembers the first new character. Example: stored
			    	// "secret", typing "a" at the end gives start 6, before 0, count 1, so
			    	// mPasswordTemp is "a".
			    	if(!mShowPasswordDetail.isEnabled() && mPasswordGetFocus){
				    	if( before == 0 && count == 1 ){
				    		mPasswordTemp = txt.substring(start,start+1);
				    	}else if( before == 1 && count == 0 ){
				    		mPasswordTemp = "";
				    	}else if(before>0 && count>0){
				    		mPasswordTemp = txt.substring(start,start+1);
				    	}
			    	}
				} 
			    
			    @Override  
			    public void afterTextChanged(Editable s) {  			    	
			    	String editText = s.toString();
			    	  
			    	// The replacement is posted rather than done here, so it runs after this
			    	// watcher call returns. By then the toggle is enabled and mPasswordGetFocus is
			    	// false, so the new text does not fire this branch again and the stored
			    	// password becomes just mPasswordTemp.
			    	if(mPasswordGetFocus && editText != null && editText.length()>0 && !mShowPasswordDetail.isEnabled())
			    	{			    		
			    		mShowPasswordDetail.setEnabled(true);
			    		mShowPasswordDetail.setVisibility(View.VISIBLE);
			        	mPasswordGetFocus = false;   
			   			
			   			 new Handler().postDelayed(
		    					    new Runnable() { 
		    					        public void run() { 
		    					        	mUserPasswordEditText.setText(mPasswordTemp); 
		    					        	mUserPasswordEditText.setSelection(mUserPasswordEditText.length());
		    					        } 
		    					    }, 
		    					    1  
		    			);
			    	}
			
			    }  
		}); 
		
		
		mPortSimple.addTextChangedListener(new TextWatcher() {  
		  
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
		           // Nothing  
			}  
		  
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }  
		  
		    @Override  
		    public void afterTextChanged(Editable s) {  
		    	// The simple port field feeds both advanced fields and both user-input ports of
		    	// mServer, so typing one port in simple mode means LAN and Internet ports are
		    	// equal.
		    	String editText = s.toString();
		    	if(mServer != null){
		    		mServer.setUserInputInternalPort(editText);
		    		mServer.setUserInputExternalPort(editText);
		    	}
		    	mInternalPortEditText.setText(editText);
		    	mExternalPortEditText.setText(editText);
			}   
		}); 
		
		// Runs after all port filling. Equal internal and external ports show the single simple
		// field; different ones show the advanced pair.
		updatePortArea();
		setDefaultFocus();		
		// Marks the fields named by the "errorCode" extra and moves focus to them; 0 clears all
		// marks.
		setErrorMark(errorCode);		
		setFocusUI(mAddServer);		
		
		mAutoPasteCtrl = QCL_AutoPasteUtil.build(this);	
		
        // A TAS server opened on a TAS device shows only the nickname and connection rows; host,
        // user, password, remember, auto-port, domain, toolbar and advanced button are all hidden.
        if(mServer.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice())
        {
        	FrameLayout mFrameGotoAdvancedSettings = (FrameLayout) findViewById(R.id.gotoAdvancedSettings);
        	mFrameGotoAdvancedSettings.setVisibility(View.GONE);
        	
        	FrameLayout mFrameToolBar = (FrameLayout) findViewById(R.id.ToolBar);
        	mFrameToolBar.setVisibility(View.GONE);
        	
        	LinearLayout mlayoutLinearLayoutDomain = (LinearLayout) findViewById(R.id.linearlayout_domain);
        	mlayoutLinearLayoutDomain.setVisibility(View.GONE);
        	
        	LinearLayout mlayoutServerHostTitle_Allarea = (LinearLayout) findViewById(R.id.server_host_title_allarea);
        	mlayoutServerHostTitle_Allarea.setVisibility(View.GONE);
        	
        	LinearLayout mlayoutServerUserNameTitle_Allarea = (LinearLayout) findViewById(R.id.server_username_title_allarea);
        	mlayoutServerUserNameTitle_Allarea.setVisibility(View.GONE);
        	
        	LinearLayout mlayoutServerUerPasswordTitle_Allarea = (LinearLayout) findViewById(R.id.server_userpassword_title_allarea);
        	mlayoutServerUerPasswordTitle_Allarea.setVisibility(View.GONE);
        	
        	LinearLayout mlayoutRememberPassword_Allarea = (LinearLayout) findViewById(R.id.remember_password);
        	mlayoutRememberPassword_Allarea.setVisibility(View.GONE);
        	
        	LinearLayout mlayoutAutoPort_Allarea = (LinearLayout) findViewById(R.id.layout_AutoPort);
        	mlayoutAutoPort_Allarea.setVisibility(View.GONE);        	
        	
        }
		return true;
	}    
	
	/**
	 * Builds the Intent that starts this editor. newServer becomes the "addServer" extra. For an
	 * existing server the result carries its setting ID; a new one gets 0.
	 */
	public static Intent createIntent(Context context, QCL_Server server, boolean newServer, int errorCode)
	{
		 Intent intent = new Intent();
		 intent.setClass(context, LoginEditServer.class);
		 intent.putExtra("server", server);
	     intent.putExtra("addServer", newServer);

		 if(newServer)
		 {
			 intent.putExtra("settingId", 0);
		 }
		 else
		 {
			 intent.putExtra("settingId", server.getSettingID());	 
		 }
		 intent.putExtra("errorCode", errorCode);	 

        return intent;
	} 
	   
	
    
    /**
     * Home cancels without saving. Save hides the keyboard first so the focused field's text is
     * final, then starts validation. If validation succeeds, saving goes on through handDone.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch(item.getItemId())
        {
	        case android.R.id.home:
	        	setResult(RESULT_CANCELED);
	        	finish();
	        	break;
            case R.id.action_save:
            {
                if (getCurrentFocus() != null) {
                	QCL_ScreenUtil.hideSoftInput(LoginEditServer.this, getCurrentFocus().getWindowToken());
        		}
		    
        		getServerEditText();
        		break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_server_menu, menu);
        
        return super.onCreateOptionsMenu(menu);
    }    
	
    /**
     * While a two-step verification dialog is expected, any clipboard change made while the app
     * was away is passed to the login handler as the security code.
     */
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	if(isShowDlg)
    	{
    		mAutoPasteCtrl.activityOnResume();
    		if(mAutoPasteCtrl.isClipboardChanged())
    		{
    			mNasLoginHandler.setSecurtiyCode(mAutoPasteCtrl.getClipboardText().toString());
    		}
    	}
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        if (getCurrentFocus() != null) {
        	QCL_ScreenUtil.hideSoftInput(LoginEditServer.this, getCurrentFocus().getWindowToken());
		}
    	
    	if(isShowDlg)
    	{
    		mAutoPasteCtrl.activityOnPause();
    	}
    }

    /**
     * Drops pending show and dismiss messages so no progress dialog is created for a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() 
    {
    	this.progressDialogHandler.removeCallbacksAndMessages(null);
    	super.onDestroy();    	
    }
    
    
	/**
	 * Handles the QID login result. Result 10 reloads the server from the controller, clears its
	 * last connection info and sessions, and logs in again. 11 or cancel only clear mLoginNow.
	 * RESULT_OK is only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.log("[QNAP]---"+"EditServer"+" onActivityResult() requestCode:" + requestCode);
		DebugLog.log("[QNAP]---"+"EditServer"+" onActivityResult() resultCode:" + resultCode);
		switch (requestCode) {
			case REQUEST_CODE_QID_LOGIN://qid
				if(resultCode == RESULT_OK){
					DebugLog.log("[QNAP]---"+"EditServer"+" onActivityResult() "+"Activity.RESULT_OK");
				}else if(resultCode == 10){
					// target match
					DebugLog.log("[QNAP]---"+"EditServer"+" onActivityResult() "+"Target match");
					mServerController = CommonResource.getServerController(this);
					mServer = mServerController.getServer(mServer.getUniqueID());
					mServer.resetLastConnectionInfo(false);
					QBW_SessionManager.getSingletonObject().removeAllSession(mServer);
					
					
					serverlogin();
				}else if(resultCode == 11){
					// target not match
					DebugLog.log("[QNAP]---"+"EditServer"+" onActivityResult() "+"Target not match");
					mLoginNow = false;
				}else if(resultCode == RESULT_CANCELED){
					DebugLog.log("[QNAP]---"+"EditServer"+" onActivityResult() "+"Activity.RESULT_CANCELED");
					mLoginNow = false;
				}
				break;
			default:
				break;
		}
	}
	     
	
    /**
     * Binds the views and wires the row click areas to toggleCheckBoxItemEvent. The SSL switch
     * notifies portChange and the auto-port switch notifies useAutoPortChange. It must run before
     * initMainFrameControl reads any view field.
     */
    private void initEditServerUI() 
    {
    	mServerNameEditText = (EditText) findViewById(R.id.server_name_edit);
		mServerNameEditTitle = (TextView) findViewById(R.id.server_name_title);
		mServerHostEditText = (EditText) findViewById(R.id.server_host_edit);
		mServerHostEditTitle = (TextView) findViewById(R.id.server_host_title);
		
		mNicknameLinearLayout = (LinearLayout) findViewById(R.id.layout_server_name_edit);
		mUserNameEditTitle = (TextView) findViewById(R.id.textView_UserNameElementTitle);
		mUserPasswordEditTitle = (TextView) findViewById(R.id.textView_UserPasswordElementTitle);
		mUserNameEditText = (EditText) findViewById(R.id.user_name_edit);
		mUserPasswordEditText = (EditText) findViewById(R.id.user_password_edit);
		mRememberPasswordBox = (SwitchCompat) findViewById(R.id.remember_password_checkbox);
		
		mExternalPortAllAreaLinearLayout = (LinearLayout) findViewById(R.id.external_port_display);
		mInternalPortAllAreaLinearLayout = (LinearLayout) findViewById(R.id.internal_port_display);
		
		View mLayoutRememberPassword = findViewById(R.id.remember_password);		
		if(mLayoutRememberPassword != null)
			mLayoutRememberPassword.setOnClickListener(toggleCheckBoxItemEvent );
		
		mUseSSLBox = (SwitchCompat) findViewById(R.id.safe_connection_checkbox);
		mUseSSLBox.setOnCheckedChangeListener(portChange);
		View mLayoutUseSSL = findViewById(R.id.safe_connection);		
		if(mLayoutUseSSL != null)
			mLayoutUseSSL.setOnClickListener(toggleCheckBoxItemEvent );
		
		mDomainLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_domain);
		mServerLocalEditText = (TextView) findViewById(R.id.localEdit);
		mServerDDNSEditText = (TextView) findViewById(R.id.ddnsEdit);
		mServerExternalEditText = (TextView) findViewById(R.id.externalEdit);
		mServerLocalEditText.setSelected(true);
		mServerDDNSEditText.setSelected(true);
		mServerExternalEditText.setSelected(true);
		
		mAutoportLinearLayout = (LinearLayout) findViewById(R.id.layout_AutoPort);		
		mUseAutoPortBox = (SwitchCompat) findViewById(R.id.autoport_checkbox);
		mUseAutoPortBox.setOnCheckedChangeListener(useAutoPortChange);
		View mLayoutAutoPort = findViewById(R.id.AutoPort);		
		if(mLayoutAutoPort != null)
			mLayoutAutoPort.setOnClickListener(toggleCheckBoxItemEvent);
		mInternalPortEditText = (EditText) findViewById(R.id.internal_port_edit); 
		mExternalPortEditText = (EditText) findViewById(R.id.external_port_edit);
		mGotoAdvancedFrame = (FrameLayout) findViewById(R.id.gotoAdvancedSettings);
		mEditNasWidget = (ScrollView)findViewById(R.id.editserver_widget);
		mUserInputInternalPortInfo =(TextView) findViewById(R.id.internal_port_edit_description);
		mUserInputExternalPortInfo =(TextView) findViewById(R.id.external_port_edit_description);
		mHostUsePortBySpinner = (Spinner)findViewById(R.id.host_port_mode_order);
		mUseAutoPortText = (TextView) findViewById(R.id.textView_AutoPort);
		mHostTitleAllAreaLinearLayout = (LinearLayout) findViewById(R.id.server_host_title_allarea);
		mUsernameTitleAllAreaLinearLayout = (LinearLayout) findViewById(R.id.server_username_title_allarea);
		mUserPwTitleAllAreaLinearLayout = (LinearLayout) findViewById(R.id.server_userpassword_title_allarea);
		mAutoPortSimpleArea = (LinearLayout) findViewById(R.id.port_simple_display);
		mAutoPortAdvanceArea = (LinearLayout) findViewById(R.id.advance_area);
		
		mCheckBoxLoginImmediately = (SwitchCompat) findViewById(R.id.checkBox_LoginImmediately);
		View mLayoutLoginImmediately = findViewById(R.id.LoginImmediately);
		if(mLayoutLoginImmediately != null)
			mLayoutLoginImmediately.setOnClickListener(toggleCheckBoxItemEvent );
		mHostSelectPortAllAreaLinearLayout = (LinearLayout) findViewById(R.id.host_select_port_all);
		mHostSelectPortAllAreaLinearLayout.setVisibility(View.GONE);
		mCheckBoxGuestLogin = (SwitchCompat) findViewById(R.id.checkBox_GuestLogin);
		mCheckBoxGuestLogin.setVisibility(View.GONE);		
		
		View mLayoutuseSSL = findViewById(R.id.safe_connection);		
		if(mLayoutuseSSL != null)
			mLayoutuseSSL.setOnClickListener(toggleCheckBoxItemEvent );
		mPortSimple = (EditText) findViewById(R.id.port_simple);
		// The simple port starts at the non-SSL system port, and all three port fields get the
		// hint for the current SSL choice (off until the switch is changed).
		mPortSimple.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
		String hintText = QCL_QNAPCommonResource.getHintPortText(this, mUseSSLConnect);
		mPortSimple.setHint(hintText);
		mInternalPortEditText.setHint(hintText);
		mExternalPortEditText.setHint(hintText);
		
		mShowPasswordDetail = (TextView) findViewById(R.id.showpassword_toggle);
		mShowPasswordDetail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				
				// Shown state is detected by comparing the toggle's text with the "show" string,
				// so the toggle text and input type must always change together. The cursor is
				// moved to the end because changing the input type moves it.
				if( mShowPasswordDetail.getText().equals(getString(R.string.show))){
					mUserPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mShowPasswordDetail.setText(R.string.hide);
				}else{
					mUserPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
					mShowPasswordDetail.setText(R.string.show);
				}	
				mUserPasswordEditText.setSelection(mUserPasswordEditText.length());				
			}
		});
		
		mMoreDetail = (TextView) findViewById(R.id.more_toggle);
		mMoreDetail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				// Switching to the advanced pair seeds both fields with the simple port, so
				// nothing typed is lost.
				mInternalPortEditText.setText(String.valueOf(mPortSimple.getText()));
				mExternalPortEditText.setText(String.valueOf(mPortSimple.getText()));				
				mAutoPortAdvanceArea.setVisibility(View.VISIBLE);
				mAutoPortSimpleArea.setVisibility(View.GONE);
				mInternalPortEditText.requestFocus();
			}
		});
		
		Button deleteServerButton = (Button)findViewById(R.id.button_DeleteServer);
    	deleteServerButton.setOnTouchListener(buttonOnTouch);
    	deleteServerButton.setOnClickListener(deleteEvent);
    	deleteServerButton.setLongClickable(false);    
    	
    	mBtnGotoAdvanceSetting = (Button)findViewById(R.id.button_goto_advanced);
    	mBtnGotoAdvanceSetting.setOnClickListener(advancedSettingsEvent);
    	mBtnGotoAdvanceSetting.setLongClickable(false);    
    	
    	mBtnGotoSimpleSetting= (Button)findViewById(R.id.button_goto_simple);
    	mBtnGotoSimpleSetting.setOnClickListener(simpleSettingsEvent);
    	mBtnGotoSimpleSetting.setLongClickable(false);    
    	
    	
    	// Default before any server data is applied; initMainFrameControl later sets it from the
    	// server.
    	this.mRememberPasswordBox.setChecked(true);
    }
    
    /**
     * Validates the form and copies it into the m* fields. Missing messages are gathered into one
     * alert. The host must be non-blank and the username non-empty; the password may be empty.
     * With auto port off, the port comes from the advanced pair or the simple field. On success it
     * posts to handDone, which runs onDone; on failure it shows the alert and returns null.
     */
    private QCL_Server getServerEditText() {
    	mCheckFlag = true;
    	String alarmText = "";
    	
    	if (mServerHostEditText != null && String.valueOf(mServerHostEditText.getText()).length() > 0) {
    		mServerHost = String.valueOf(mServerHostEditText.getText()).replaceAll("\\s","");
    		DebugLog.log("serverHost: " + mServerHost);
    	} else {
    		alarmText += getString(R.string.noServerHost) + "\n";
    		DebugLog.log("No serverHost");
    		mCheckFlag = false;
    	}
    	if (mServerNameEditText != null && String.valueOf(mServerNameEditText.getText()).length() > 0) {
    		mServerName = String.valueOf(mServerNameEditText.getText());
    		DebugLog.log("serverName: " + mServerName);
    	} else {    		
    		// An empty nickname falls back to the whitespace-stripped host.
    		mServerName = mServerHost;
    		DebugLog.log("No server name,set with serverHost name");
    	}
    	if (mUserNameEditText != null && String.valueOf(mUserNameEditText.getText()).length() > 0) {
    		
    		mUserName = String.valueOf(mUserNameEditText.getText());
    	} else {
    		alarmText += getString(R.string.no_username) + "\n";
    		DebugLog.log("No userName");
    		mCheckFlag = false;
    	}
    	if (mRememberPasswordBox != null) {
    		if (mRememberPasswordBox.isChecked()) {
    			mRememberPassword = "1";
    		} else {
    			mRememberPassword = "0";
    		}
    	}
    	if (mUserPasswordEditText != null) {
    		if (String.valueOf(mUserPasswordEditText.getText()).length() > 0) {
    			mUserPassword = String.valueOf(mUserPasswordEditText.getText());
    		} else {
    			mUserPassword = "";
    		}
    	} else {
    		alarmText += getString(R.string.no_password) + "\n";
    		DebugLog.log("No userPassword");
    		mCheckFlag = false;
    	}
    	if (mUseSSLBox != null) {
    		if(mUseSSLBox.isChecked()) {
    			mUseSSL = "1";
    		}
    		else{
    			mUseSSL = "0";
    		}
    	}
    	
    	if(mUseAutoPortBox != null)
    		mUseAutoPort = mUseAutoPortBox.isChecked();
    	else
    		mUseAutoPort = false;
    	// With auto port on, the simple field's text is used. With it off and the advanced pair
    	// visible, both fields must be filled, and the priority picks which one becomes the port:
    	// modes 0 and 2 take the LAN field, 1 and 3 the Internet field. Example: mode 1, LAN
    	// "8080", Internet "443" gives "443".
    	if (mUseAutoPortBox != null) {
    		if(mUseAutoPort)
    		{
    			if(mUseSSL == "1")
    			{
    				mPort = mPortSimple.getText().equals("")? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON : String.valueOf(mPortSimple.getText());
    			}
    			else
    			{
    				mPort = mPortSimple.getText().equals("") ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF : String.valueOf(mPortSimple.getText());
    			}
    		}
    		else
    		{
    			if(mAutoPortAdvanceArea.getVisibility() == View.VISIBLE){
	    			if (mInternalPortEditText != null && String.valueOf(mInternalPortEditText.getText()).length() > 0) {
	    				// 0: LAN port first, 2: LAN port only
	    				if(mUserUseInputPortMode == 0 || mUserUseInputPortMode == 2){
	    					mPort = String.valueOf(mInternalPortEditText.getText());
	    				}
	    			} else {
	    				alarmText += getString(R.string.nolanport) + "\n";
	    				mCheckFlag = false;
	    			}
	    			if (mExternalPortEditText != null && String.valueOf(mExternalPortEditText.getText()).length() > 0) {
	    				// 1: Internet port first, 3: Internet port only
	    				if(mUserUseInputPortMode == 1 || mUserUseInputPortMode == 3){
	    					mPort = String.valueOf(mExternalPortEditText.getText());
	    				}
	    			} else {
	    				alarmText += getString(R.string.nointernetport) + "\n";
	    				mCheckFlag = false;
	    			}
    			}else{
    				if (mPortSimple != null && String.valueOf(mPortSimple.getText()).length() > 0) {
	    				mPort = String.valueOf(mPortSimple.getText());
	    			} else {
	    				alarmText += getString(R.string.nolanport) + "\n";
	    				mCheckFlag = false;
	    			}
    				
    			}
    		}
    	}
    	if (mInternalPortEditText != null) {
    		mUserInputInternalPort = String.valueOf(mInternalPortEditText.getText());
    	}
    	if (mExternalPortEditText != null) {
    		mUserInputExternalPort = String.valueOf(mExternalPortEditText.getText());
    	}
    	
    	// The raw host text, before whitespace is removed, is compared with the host at open time.
    	if (String.valueOf(mServerHostEditText.getText()).equals(mServerHostOrig)) {
    		mOldServerHost = true;
    	} else {
    		mOldServerHost = false;
    	}
    	
    	// Saved addresses survive only while the host is unchanged. A changed host clears the
    	// local IP map and DDNS list when their views have text, and leaves mExternal_ip as it
    	// was.
    	if (mServerLocalEditText != null && String.valueOf(mServerLocalEditText.getText()).length() > 0) {
    		mLocal_ips.clear();
    		if(mOldServerHost &&(HashMap)( mOriginalServer.getLocalIP())!=null)
    		{
    			mLocal_ips.putAll((HashMap)( mOriginalServer.getLocalIP()));
    		}
    	}
    	if (mServerDDNSEditText != null && String.valueOf(mServerDDNSEditText.getText()).length() > 0) {
    		ddnsList.clear();
    		if(mOldServerHost && mOriginalServer.getDdnsList() != null)
    		{
    			ddnsList.addAll(mOriginalServer.getDdnsList());
    		}
    	}
    	if (mServerExternalEditText != null && String.valueOf(mServerExternalEditText.getText()).length() > 0) {
    		if(mOldServerHost)
    		{
    			mExternal_ip = String.valueOf(mServerExternalEditText.getText());
    		}
    	}
    	    	
    	if (mCheckFlag) {    		
    		if (mOldServerHost) {
    			mLoginRefresh = "";
    		} else {
    			mLoginRefresh = "1";
    		}
    		// Saving continues through handDone, which shows a progress dialog first and then
    		// calls onDone.
    		handDone.sendEmptyMessage(0);
    		
    		return mServer;
    	} else {
    		alarm(alarmText, getCurrentFocus());
    		
    		return null;
    	}
    }

    /**
     * Applies the validated form to mServer and then either logs in or saves and closes. Cloud
     * access permission is set first, and its result is only logged. A changed host rebuilds the
     * server info with blank firmware, MAC, upload and cached-connection fields; an unchanged host
     * keeps them.
     */
    private void onDone(){
    	int ret = 0;
    	QCL_ServerListDatabaseManager mDbManager = new QCL_ServerListDatabaseManager(this);
    	try{
    		ret = mDbManager.setCloudAccessPermission(mServer.getUniqueID(), true);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
		DebugLog.log("210913 - Update value CloudAccessPermission, result:"+ ret);
    	// Resets the password field to hidden so the toggle text and input type match again.
    	this.mShowPasswordDetail.setText(R.string.show);
    	this.mUserPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                |InputType.TYPE_CLASS_TEXT);
    	
		
		if(!this.mServerHost.equals(mServer.getHost()))
		{
			mServer.setServerInfo(mServerName, mServerHost, mUserName, mUserPassword, mRememberPassword, mPort,
					mUseSSL, mLocal_ips, "", ddnsList, mExternal_ip, mLoginRefresh,false,"","","","",-1,-1,-1,-1,"","",new HashMap<String,String>(),new ArrayList<String>(),-1);
			mDomainLinearLayout.setVisibility(View.GONE);
		}
		else
		{
			
			mServer.setServerInfo(mServerName, mServerHost, mUserName, mUserPassword, mRememberPassword, mPort,
					mUseSSL, mLocal_ips, "", ddnsList, mExternal_ip, mLoginRefresh,mServer.isEnableAutoUpload(),mServer.getPhotoAutoUploadPath(),
					mServer.getNASUid(),mServer.getFWversion(),mServer.getMAC0(),mServer.getInternalHttpPort(),
					mServer.getInternalHttpsPort(),mServer.getExternalHttpPort(),mServer.getExternalHttpsPort(),
					mServer.getLastConnectAddr(),mServer.getLastConnectPort(),mServer.getAlreadytryList(),mServer.getConnectList(),mServer.getLastConnectType());
		}	
		mServer.setUseAutoPort(mUseAutoPort);
		mServer.setUserInputInternalPort(mUserInputInternalPort);
		mServer.setUserInputExternalPort(mUserInputExternalPort);
    	mServer.setHostUseInputPortMode(mUserUseInputPortMode);
		// A changed host, username or password, or remembering off, marks the entry as new and
		// clears its token. serverlogin then skips the offline shortcut for it, and the
		// credentials must be accepted again.
		if(!this.mServer.getHost().equals(mOriginalServer.getHost())
				|| !this.mServer.getUsername().equals(mOriginalServer.getUsername())
				||!this.mServer.getPassword().equals(mOriginalServer.getPassword())
				|| this.mServer.getDoRememberPassword().equals("0"))
		{
			this.mServer.setIsNewServer(true);
			this.mServer.setQtoken("");
		}
		// A new host invalidates the cached connection attempts and QID data, which belonged to
		// the old address.
		if(!this.mServer.getHost().equals(mOriginalServer.getHost()))
		{
			this.mServer.resetLastConnectionInfo();
			mServer = QCL_QNAPCommonResource.cleanSever(mServer,this);
			this.mServer.resetQIDInfo();
		}
		//if new server add it to server list
		if(mAddServer)
		{
			if(mManualAdd){
				this.mServer.setTryDefaultPort(true);
			}
			// Only an entry without a unique ID is inserted. The controller's latest ID is then
			// copied back and the stored record reloaded, so later updates and a failed-login
			// delete target it.
			if(this.mServer.getUniqueID().equals(""))
			{
				//add server
				this.mServer.updateModifiedTime();
				mServerController.newServer(this.mServer);
				String id = mServerController.getLatestServerUniqueID();
				if(id!=null &&  !id.equals(""))
				{
					this.mServer.setUniqueID(id);
				}
				QCL_Server server = mServerController.getServerByUniqueID(id);
				if(server!=null)
				{
					mServer = server;
				}
			}
		}
		
		if(mDoneDialog != null)
		{
			mDoneDialog.dismiss();			
		}
		
		setErrorMark(0);		
		
			//Login immediately
		if(mCheckBoxLoginImmediately != null && mCheckBoxLoginImmediately.isChecked())
		{
	 		if(this.mServer.getDoRememberPassword().equals("0"))
	 		{
	 			if(this.mUserPassword.isEmpty())
	 			{
	 				showDialogIsRemeberPasswordOFF();
	 			}
	 			else
	 			{
	 				if(CommonResource.checkNetworkAvailable(LoginEditServer.this,mServer))
		    		{
		    			serverlogin();
		    		}
		    		else
		    		{
		    			Toast.makeText(LoginEditServer.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
		    		}
	 			}
	 		}
	 		else
	 		{
	 			serverlogin();	
	 		}
		}
		else
		{
			updateServerAndCloseActivity();
		}
		
    }
    
    /**
     * Shows progress, then saves mServer on a background thread and closes. The close is posted to
     * the UI thread through closeActivity, and the dismiss goes through progressDialogHandler.
     */
    private void updateServerAndCloseActivity()
    {
    	DebugLog.log("updateServerAndCloseActivity() called");
    	progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				mServerController.updateServer(mServer.getUniqueID(),mServer);	
				progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
				QCL_HelperUtil.toastMessage(LoginEditServer.this, getResources().getString(R.string.editServerSuccess), Toast.LENGTH_LONG);
				closeActivity();
			}
		}).start();
    }
    
    /**
     * Offers three choices in a dialog: save, remove the stored certificate and save, or cancel.
     * It is built only when called on the main thread; anywhere else it does nothing.
     */
    private void showCustomizedModifyTaskSelectMenu()
    {
    	if(Looper.myLooper() == Looper.getMainLooper())
    	{
    		final Dialog dialog = new Dialog(this);
	    	dialog.setContentView(R.layout.qbu_modify_server_task_dialog);
	    	dialog.setCanceledOnTouchOutside(false);
	    	dialog.setCancelable(true);
	    	dialog.setTitle(getResources().getString(R.string.app_name));
	    	TextView content = (TextView)dialog.findViewById(R.id.textview_disclaimer);
	    	
	    	Button btnLeft = (Button)dialog.findViewById(R.id.btn_left);
	    	Button btnCenter = (Button)dialog.findViewById(R.id.btn_center);
	    	Button btnRight= (Button)dialog.findViewById(R.id.btn_right);
	    	
	    	btnLeft.setOnClickListener(new View.OnClickListener(){
	    		@Override
	    		public void onClick(View v){
	    			dialog.dismiss();
	    			updateServerAndCloseActivity();
	    		}
	    	});
	    	
	    	btnCenter.setOnClickListener(new View.OnClickListener(){
	    		@Override
	    		public void onClick(View v){
	    			dialog.dismiss();
	    			progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
	    			new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// The certificate is removed before the update starts, and
							// updateServerAndCloseActivity shows its own progress on top.
							CertificateHelper.removeCertification(mServer.getUniqueID() , LoginEditServer.this);
							updateServerAndCloseActivity();
						}
					}).start();
	    			
	    		}
	    	});
	    	
	    	btnRight.setOnClickListener(new View.OnClickListener(){
	    		@Override
	    		public void onClick(View v){
	    			dialog.dismiss();
	    		}
	    	});
	    	dialog.show();
    	}
    }
    

	/**
	 * Returns RESULT_OK with the static settingId in the result bundle. It always goes through
	 * runOnUiThread, so background threads can call it.
	 */
	private void closeActivity()
    {
    	runOnUiThread(new Runnable() 
    	{
			
			@Override
			public void run() 
			{						
				Bundle bun = new Bundle();
				bun.putInt("settingId", settingId);
				Intent mIntent = new Intent();
				mIntent.putExtras(bun);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});    	
    }
    
    /**
     * Shows messages that cannot be dismissed by back or an outside tap, only by the confirm
     * button.
     */
    private void alarm(String text, View v) 
    {
    	AlertDialog.Builder alarm = new AlertDialog.Builder(this);
        alarm.setCancelable(false);
        alarm.setTitle(R.string.app_name)
			 .setMessage(text)
			 .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			 													public void onClick(DialogInterface dialog, int which) {	 														
			 														dialog.dismiss();
			 													}});
        alarm.create().show();             
    }
	
	/**
	 * Adds a handler to the post-login chain that mAfterLoginNas.process runs.
	 */
	public void setAfterLoginNas(AfterLoginNasInterface mAfterLoginNasInterface)
	{
		this.mAfterLoginNas.register(mAfterLoginNasInterface);
	}
	
		
    private View.OnTouchListener buttonOnTouch = new View.OnTouchListener() 
    {
		@Override
		public boolean onTouch(View view, MotionEvent event) 
		{
			// A view's findViewById matches its own ID, so this is the touched button. Returning
			// false leaves the click to its OnClickListener.
			Button button= (Button)view.findViewById(view.getId());
			
			switch(event.getAction()) 
			{
	            case MotionEvent.ACTION_DOWN:
	            	button.setTextColor(Color.WHITE);
	                break;
	            case MotionEvent.ACTION_MOVE:
	            	button.setTextColor(Color.WHITE);
	                break;
	            case MotionEvent.ACTION_UP:
	                break;
	            default:
	            	button.setTextColor(Color.WHITE);
	                break;
	             
	        }
			
			return false;
		}
	};    
	
	private OnClickListener deleteEvent = new OnClickListener()
	{		
		@Override
		public void onClick(View view) 
		{				
			deleteServerConfirm();
		}	
	};
	
	/**
	 * Keeps the passed server's SSL flag in step with the switch, then refills the port hints and
	 * fields for the new SSL choice. It runs in add mode while no server was passed.
	 */
	private OnCheckedChangeListener portChange = new OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{	
			mUseSSLConnect = isChecked;
			
			if(mSelServer != null){
				mSelServer.setSSL(mUseSSLConnect? "1" : "0");
			}
			portChangeProcess(mUseSSLConnect, mSelServer == null, mServer);			
		}
	};
	
	/**
	 * Auto port on disables every manual port control and makes the password field the last input
	 * (IME Done). Off enables them and sets the password IME to Next.
	 */
	private OnCheckedChangeListener useAutoPortChange = new OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) 
		{

			if(isChecked)
			{
				
				mInternalPortEditText.setEnabled(false);				
				mExternalPortEditText.setEnabled(false);
				mHostUsePortBySpinner.setEnabled(false);
				mUserInputInternalPortInfo.setEnabled(false);
				mUserInputExternalPortInfo.setEnabled(false);
				
				mPortSimple.setEnabled(false);
				
				TextView internalTitle = (TextView)findViewById(R.id.internal_port_edit_title);
				internalTitle.setEnabled(false);
				TextView externalTitle = (TextView)findViewById(R.id.external_port_edit_title);
				externalTitle.setEnabled(false);				
				TextView useinternalportTitle = (TextView)findViewById(R.id.useinternalport_title);
				useinternalportTitle.setEnabled(false);	
				
				TextView host_port_mode_description =(TextView) findViewById(R.id.host_port_mode_description);
				host_port_mode_description.setEnabled(false);
				TextView port_simple_title = (TextView)findViewById(R.id.port_simple_title);
				port_simple_title.setEnabled(false);
				TextView more_toggle = (TextView)findViewById(R.id.more_toggle);
				more_toggle.setEnabled(false);	
				
				mUserPasswordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			}
			else
			{				
				mInternalPortEditText.setEnabled(true);				
				mExternalPortEditText.setEnabled(true);
				mHostUsePortBySpinner.setEnabled(true);
				mUserInputInternalPortInfo.setEnabled(true);
				mUserInputExternalPortInfo.setEnabled(true);
				
				mPortSimple.setEnabled(true);
				
				TextView internalTitle = (TextView)findViewById(R.id.internal_port_edit_title);
				internalTitle.setEnabled(true);				
				
				TextView externalTitle = (TextView)findViewById(R.id.external_port_edit_title);
				externalTitle.setEnabled(true);
				
				TextView useinternalportTitle = (TextView)findViewById(R.id.useinternalport_title);
				useinternalportTitle.setEnabled(true);
				
				TextView host_port_mode_description =(TextView) findViewById(R.id.host_port_mode_description);
				host_port_mode_description.setEnabled(true);
				TextView port_simple_title = (TextView)findViewById(R.id.port_simple_title);
				port_simple_title.setEnabled(true);
				
				TextView more_toggle = (TextView)findViewById(R.id.more_toggle);
				more_toggle.setEnabled(true);
				
				mUserPasswordEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}
			
			// Only turning auto port on rewrites the ports from the server; turning it off keeps
			// what is shown and just moves the cursors to the end.
			if(isChecked)
			{
				changeInternalExternalPortInfo(isChecked, mUseSSLBox.isChecked(), mSelServer == null , mServer);				
			}
			else
			{
				mInternalPortEditText.setSelection(mInternalPortEditText.length());
				mPortSimple.setSelection(mPortSimple.length());
			}
				
         }
	};
	/**
	 * Created while the activity is constructed, so it runs on the main looper; background threads
	 * post SHOW and DISMISS here. SHOW is skipped once the activity is finishing, and any dialog
	 * already showing is replaced.
	 */
	private Handler progressDialogHandler =new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			if(Looper.myLooper() == Looper.getMainLooper())
			{
				switch(msg.what)
				{
					case PROGRESS_DIALOG_SHOW:
					{
						DebugLog.log("PROGRESS_DIALOG_SHOW");
						if(!isFinishing())
						{							
							if(mProgressDialog != null && mProgressDialog.isShowing())
							{
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
							final String progressMessage = getString(R.string.str_loading);
							mProgressDialog = new ProgressDialog(LoginEditServer.this);
							if(mProgressDialog!=null){
								mProgressDialog.setMessage(progressMessage);
								mProgressDialog.setCanceledOnTouchOutside(false);
								mProgressDialog.show();
								
							}
						}
						break;
					}
					case PROGRESS_DIALOG_DISMISS:
					{
						DebugLog.log("PROGRESS_DIALOG_DISMISS");
					  	if(mProgressDialog!=null&&mProgressDialog.isShowing()&&!LoginEditServer.this.isFinishing()){
							mProgressDialog.dismiss();
					  	}
						break;
					}
				}
			}
		}			
	};
	
	/**
	 * Handles the end of a delete: dismisses progress, confirms, and finishes with RESULT_OK.
	 */
	private Handler updateServerListHandler = new Handler()
	{	
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);			
			progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
			Toast.makeText(LoginEditServer.this, getResources().getString(R.string.deleteDone), Toast.LENGTH_LONG).show();
			setResult(RESULT_OK);
			finish();		
		}
	};
	
	private void deleteServerConfirm()
	{				
		showDeleteServerConfirmAlarm();
	}
	/**
	 * Confirming deletes in the background. The thread gets a copy of mServer, so a later change
	 * to mServer cannot change which entry is removed. The certificate goes first, then the
	 * record, then updateServerListHandler finishes the screen.
	 */
	private void showDeleteServerConfirmAlarm(){
		AlertDialog.Builder alarm = new AlertDialog.Builder(this);
        alarm.setCancelable(false);
        alarm.setTitle(mServer.getName())
			 .setMessage(getResources().getString(R.string.confrimDelete))
			 .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
					final QCL_Server logoutserver = new QCL_Server(mServer);
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// clear certification
							CertificateHelper.removeCertification(logoutserver.getUniqueID() , LoginEditServer.this);
							
							mServerController.deleteServer(logoutserver.getUniqueID());
							updateServerListHandler.sendEmptyMessage(0);
						}
					}).start();
					 
					 dialog.dismiss();
				 }
			 })		
			 .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			     @Override
			     public void onClick(DialogInterface dialog, int which) 
			     {
			    	 dialog.dismiss();
			     }
			 });
			
        alarm.create().show(); 
	}

	/**
	 * Fills the port fields for the current switch states, picking system-port or web-port rules
	 * from the firmware. With auto port off it shows the stored user-input ports instead. The
	 * firmware read here is that of the server passed in.
	 */
	private void changeInternalExternalPortInfo(boolean isUseAutoPort,boolean isUseSSL , boolean isAddMode ,QCL_Server server){
		
		String firmWareVersion = DEFAULT_SERVER_FW;
		if(server!= null && !server.getFWversion().equals("")){
			firmWareVersion = server.getFWversion();
		}

		if(QCL_FirmwareParserUtil.compareNASFWversion(DEFAULT_SERVER_FW, firmWareVersion) >= 0)
		{
			
			if(isUseAutoPort)
			{
				fillPortInfo(isUseSSL, isAddMode , server);
			}
			else
			{
				// The manual branch reads from server without a null check, so callers must pass a
				// non-null server when auto port is off.
				mInternalPortEditText.setText(server.getUserInputInternalPort());
				mExternalPortEditText.setText(server.getUserInputExternalPort());
				mInternalPortEditText.setSelection(mInternalPortEditText.length());
			}
		}else{
			if(isUseAutoPort){
				fillPortInfoForWeb(isUseSSL, isAddMode , server);
			}else{
				mInternalPortEditText.setText(server.getUserInputInternalPort());
				mExternalPortEditText.setText(server.getUserInputExternalPort());
				mInternalPortEditText.setSelection(mInternalPortEditText.length());
			}
		}
		processEditText(mInternalPortEditText);
		processEditText(mExternalPortEditText);

	}
	
	/**
	 * Updates the hints for the SSL choice and refills all three port fields from the rules,
	 * whether or not auto port is on, replacing typed values.
	 */
	private void portChangeProcess(boolean isUseSSL ,boolean isAddMode,QCL_Server server){

		String firmWareVersion = DEFAULT_SERVER_FW;
		if(server!= null && !server.getFWversion().equals("")){
			firmWareVersion = server.getFWversion();
		}
		
		String hintText = QCL_QNAPCommonResource.getHintPortText(this, isUseSSL);
		mPortSimple.setHint(hintText);
		mInternalPortEditText.setHint(hintText);
		mExternalPortEditText.setHint(hintText);
		
		if(QCL_FirmwareParserUtil.compareNASFWversion(DEFAULT_SERVER_FW, firmWareVersion) >= 0)
		{			
			fillPortInfo(isUseSSL,isAddMode,server);
		}else{
			fillPortInfoForWeb(isUseSSL,isAddMode,server);
		}
	}
	
	/**
	 * Only requests focus. A series of these calls leaves focus on the last field; setDefaultFocus
	 * and setFocusUI run later and decide where it ends up.
	 */
	private void processEditText(EditText editText)
	{
		editText.requestFocus();
	}
	
	/**
	 * Shows the nickname and auto-port rows. An empty nickname is filled with the stripped host.
	 * For a discovered server with auto port on, the internal field gets the discovered port and
	 * the external field the matching default. Example: SSL on with system firmware gives internal
	 * getSystemSSLPort() and external SYSTEM_PORT_SSL_ON.
	 */
	private void gotoAdvancedSetting()
	{
		mBtnGotoAdvanceSetting.setVisibility(View.GONE);
		mBtnGotoSimpleSetting.setVisibility(View.VISIBLE);
		mEditNasWidget = (ScrollView)findViewById(R.id.editserver_widget);
		if(mEditNasWidget != null)
		{
			mEditNasWidget .smoothScrollTo(0, 0);
		}
		if (mServerHostEditText != null && String.valueOf(mServerHostEditText.getText()).length() > 0) {
    		mServerHost = String.valueOf(mServerHostEditText.getText()).replaceAll("\\s","");
    	}
    	if (mServerNameEditText != null && String.valueOf(mServerNameEditText.getText()).length() > 0) 
    	{
    		mServerName = String.valueOf(mServerNameEditText.getText());
    	} 
    	else 
    	{    		
    		mServerName = mServerHost;
    		
    		mServerNameEditText.setText(mServerName);
    		
    	}
		mNicknameLinearLayout.setVisibility(View.VISIBLE);
		
		if(mSelServer != null && mAddServerFromAutoSearch){
			if(mUseAutoPortBox.isChecked()){
				if(QCL_FirmwareParserUtil.compareNASFWversion(DEFAULT_SERVER_FW, mSelServer.getFWversion()) >= 0)
				{
			    	if(mUseSSLBox.isChecked())
			    	{
			    		mInternalPortEditText.setText(mSelServer.getSystemSSLPort());
			    		mExternalPortEditText.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
			    	}
			    	else
			    	{
			    		mInternalPortEditText.setText(mSelServer.getSystemPort());
			    		mExternalPortEditText.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
			    	}
				}
				else
				{
					if(mUseSSLBox.isChecked())
			    	{
			    		mInternalPortEditText.setText(mSelServer.getWebSSLPort());
			    		mExternalPortEditText.setText(DEFAULT_WEB_PORT_FOR_SSL);
			    	}
			    	else
			    	{
			    		mInternalPortEditText.setText(mSelServer.getWebPort());
			    		mExternalPortEditText.setText(DEFAULT_WEB_PORT);
			    	}
				}
				
			}
		}
				
		mAutoportLinearLayout.setVisibility(View.VISIBLE);
		
		setDefaultFocus();
		
		// In the advanced layout, moving down from the SSL switch goes to the auto-port switch
		// rather than the hidden advanced button.
		mUseSSLBox.setNextFocusDownId(R.id.autoport_checkbox);
		mUseSSLBox.setNextFocusRightId(R.id.autoport_checkbox);
		
			
	}
	
	/**
	 * Focus priority: an empty visible nickname, then an empty visible host, otherwise the
	 * username with the cursor at its end.
	 */
	private void setDefaultFocus(){
		boolean focusName = false;
		if(mNicknameLinearLayout!= null && mNicknameLinearLayout.getVisibility() == View.VISIBLE){
			if(mServerNameEditText != null && String.valueOf(mServerNameEditText.getText()).length() == 0)
			{
				mServerNameEditText .requestFocus();
				focusName = true;
			}
		}
		if(!focusName){
			if(mServerHostEditText != null && mServerHostEditText.getVisibility() == View.VISIBLE && String.valueOf(mServerHostEditText.getText()).length() == 0){
				mServerHostEditText.requestFocus();
			}else{
				mUserNameEditText .requestFocus();
				mUserNameEditText.setSelection(mUserNameEditText.length());
			}
		}
	}
	
	/**
	 * Hides the auto-port and nickname rows again without clearing them, so values typed in
	 * advanced mode are still saved.
	 */
	private void gotoSimpleSetting()
	{
		mBtnGotoAdvanceSetting.setVisibility(View.VISIBLE);
		mBtnGotoSimpleSetting.setVisibility(View.GONE);
		mAutoportLinearLayout.setVisibility(View.GONE);
		mNicknameLinearLayout.setVisibility(View.GONE);
		mEditNasWidget = (ScrollView)findViewById(R.id.editserver_widget);
		if(mEditNasWidget != null)
		{
			mEditNasWidget .smoothScrollTo(0, 0);
		}
		
		setDefaultFocus();
		
		mUseSSLBox.setNextFocusDownId(R.id.button_goto_advanced);
		mUseSSLBox.setNextFocusRightId(R.id.button_goto_advanced);
	}
	
	
	private OnClickListener advancedSettingsEvent = new OnClickListener()
	{	
		@Override
		public void onClick(View view) 
		{			
			QCL_ScreenUtil.hideSoftInput(LoginEditServer.this, view.getWindowToken());
			
			gotoAdvancedSetting();
		}	
	};
	
	private OnClickListener simpleSettingsEvent = new OnClickListener()
	{		
		@Override
		public void onClick(View view) {
			QCL_ScreenUtil.hideSoftInput(LoginEditServer.this, view.getWindowToken());
			gotoSimpleSetting();
			
			
		}
	};

	/**
	 * Equal internal and external ports collapse into the simple field (which also takes the
	 * value); different ones keep the advanced pair visible.
	 */
	private void updatePortArea()
	{
		if(String.valueOf(mExternalPortEditText.getText()).equals(String.valueOf(mInternalPortEditText.getText())))
		{
			mPortSimple.setText(mInternalPortEditText.getText());
			mAutoPortSimpleArea.setVisibility(View.VISIBLE);
			mAutoPortAdvanceArea.setVisibility(View.GONE);
		}
		else
		{
			mAutoPortSimpleArea.setVisibility(View.GONE);
			mAutoPortAdvanceArea.setVisibility(View.VISIBLE);
		}
	}	

	/**
	 * Clears the hint while a port field is focused and restores the SSL-dependent hint after. The
	 * hint follows mUseSSLConnect, which portChange updates.
	 */
	private OnFocusChangeListener mPortFocusChangeListener = new OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View view, boolean fcous) {
			if(view instanceof EditText)
			{
				String hintText = QCL_QNAPCommonResource.getHintPortText(view.getContext(), mUseSSLConnect);
				((EditText) view).setHint(fcous ? "" : hintText);
				if(fcous)
				{
					((EditText) view).setSelection(((EditText) view).length());
				}
			}
		}
	};
	
	/**
	 * The default case is written first but Java still matches the numbered cases first, so only
	 * unknown codes clear the marks. Code 2 marks username and password. Code 1 marks host,
	 * username and password, and also the auto-port label when the server has no device name. Both
	 * error cases restore the remember switch from mServer.
	 */
	private void setErrorMark(int errorcode)
	{
		switch(errorcode)
		{
			default:
			{
				mServerHostEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				
				mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				
				mUseAutoPortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				
				break;
			}
				
			case ERROR_USERNAME_PASSWORD:
			{
				mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);	
				mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);	
				
				mUserNameEditText.requestFocus();
				mUserNameEditText.setSelection(mUserNameEditText.length());
				
				if(mServer != null)
				{
					mRememberPasswordBox.setChecked(mServer.getDoRememberPassword().equals("1") ? true: false);
				}
				
				break;
			}				
			case ERROR_UNKNOWN:
			{				
				mServerHostEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
				mUserNameEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);	
				mUserPasswordEditTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);	
				
				String mSiteName = QCL_QNAPCommonResource.getDeviceNameFromServer(mServer);
				if (mSiteName.isEmpty()){
					mUseAutoPortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_edit_nas, 0);
				}
				
				mServerHostEditText.requestFocus();
				mServerHostEditText.setSelection(mServerHostEditText.length());
				
				if(mServer != null)
				{
					mRememberPasswordBox.setChecked(mServer.getDoRememberPassword().equals("1") ? true: false);
				}
				
				break;
			}				
			
		}
		
	}
	
	
	/**
	 * Clears a field's hint while it is focused and restores the given string resource after,
	 * moving the cursor to the end on focus.
	 */
	private class EditTextFocusChangeListener implements OnFocusChangeListener
	{
		int hintStringID;
		
		public EditTextFocusChangeListener(int stringID)
		{
			hintStringID = stringID;
		}
		@Override
		public void onFocusChange(View view, boolean fcous) 
		{
			if(view instanceof EditText)
			{
				((EditText) view).setHint(fcous ? "" : view.getContext().getString(hintStringID));
				if(fcous)
				{
					((EditText) view).setSelection(((EditText) view).length());
				}
			}
		}
	};
	
	/**
	 * Makes each label row focus its field and open the keyboard, and installs the hint-swapping
	 * focus listeners.
	 */
	private void setClickArea()
	{
		mNicknameLinearLayout.setOnClickListener(new ParentClickListener(mServerNameEditText));
		mHostTitleAllAreaLinearLayout.setOnClickListener(new ParentClickListener(mServerHostEditText));
		mUsernameTitleAllAreaLinearLayout.setOnClickListener(new ParentClickListener(mUserNameEditText));
		mUserPwTitleAllAreaLinearLayout.setOnClickListener(new ParentClickListener(mUserPasswordEditText));
		
		
		
		mAutoPortSimpleArea.setOnClickListener(new ParentClickListener(mPortSimple));		
		mInternalPortAllAreaLinearLayout.setOnClickListener(new ParentClickListener(mInternalPortEditText));
		mExternalPortAllAreaLinearLayout.setOnClickListener(new ParentClickListener(mExternalPortEditText));
		
		mServerHostEditText.setOnFocusChangeListener(new EditTextFocusChangeListener(R.string.str_hint_hostip));
		mUserNameEditText.setOnFocusChangeListener(new EditTextFocusChangeListener(R.string.str_hint_user_name));
		
		mExternalPortEditText.setOnFocusChangeListener(mPortFocusChangeListener);
		mInternalPortEditText.setOnFocusChangeListener(mPortFocusChangeListener);		
		mPortSimple.setOnFocusChangeListener(mPortFocusChangeListener);		
	}
	
	/**
	 * Forwards a tap on a row to its field, but only while that field is enabled, so disabled port
	 * fields stay unreachable.
	 */
	private class ParentClickListener implements OnClickListener{
		EditText childEditText;
		public ParentClickListener(EditText editText){
			childEditText = editText;
		}

		@Override
		public void onClick(View view) {
			if(childEditText != null && childEditText.isEnabled())
			{
				childEditText.requestFocus();
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(childEditText, 0);
			}	
		}	
	}	
	
	/**
	 * Row taps toggle the matching switch; programmatic setChecked still notifies the switch's
	 * change listener.
	 */
	private OnClickListener toggleCheckBoxItemEvent = new OnClickListener()
	{		
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
				case R.id.remember_password:
				{
					if(mRememberPasswordBox != null)
					{
						mRememberPasswordBox.setChecked(!mRememberPasswordBox.isChecked());
					}
					
					break;
				}
				case R.id.safe_connection:
				{
					// The connection row toggles SSL when its switch is on screen, otherwise the
					// guest switch. Port cursors then move to the end because portChange rewrites
					// their text.
					if(mUseSSLBox != null && mUseSSLBox.isShown())
					{
						mUseSSLBox.setChecked(!mUseSSLBox.isChecked());
					}
					else if(mCheckBoxGuestLogin != null && mCheckBoxGuestLogin.isShown())
					{
						mCheckBoxGuestLogin.setChecked(!mCheckBoxGuestLogin.isChecked());
					}
					if (mPortSimple != null && mPortSimple.isEnabled()) {
						mPortSimple.setSelection(mPortSimple.length());
					}
					if (mInternalPortEditText != null && mInternalPortEditText.isEnabled()) {
						mInternalPortEditText.setSelection(mInternalPortEditText.length());
					}
					if (mExternalPortEditText != null && mExternalPortEditText.isEnabled()) {
						mExternalPortEditText.setSelection(mExternalPortEditText.length());
					}
					
					break;
				}	
				case R.id.AutoPort:
				{
					if(mUseAutoPortBox != null)
					{
						mUseAutoPortBox.setChecked(!mUseAutoPortBox.isChecked());
					}
					
					break;
				}
				case R.id.LoginImmediately:
				{
					if(mCheckBoxLoginImmediately != null)
					{
						mCheckBoxLoginImmediately.setChecked(!mCheckBoxLoginImmediately.isChecked());
					}
					
					break;
				}
					
			}			
		}
	};

	
	/**
	 * The entries must stay in this order because their positions are the mode values 0 to 3 used
	 * by getServerEditText. The spinner starts at the server's stored mode, and
	 * mUserUseInputPortMode changes only through onItemSelected.
	 */
	private void initUserPortPriority() 
	{
	      
		if(mHostUsePortBySpinner!=null){
	        ArrayAdapter<String> hostUsePortAdapter = new ArrayAdapter<String>(this, 
	        		  android.R.layout.simple_spinner_item);
	        hostUsePortAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
	        
	    	hostUsePortAdapter.add(getString(R.string.lan_port_first));
	        hostUsePortAdapter.add(getString(R.string.internet_port_first));
	        hostUsePortAdapter.add(getString(R.string.lan_port_only));
	        hostUsePortAdapter.add(getString(R.string.internet_port_only));
	        mHostUsePortBySpinner.setAdapter(hostUsePortAdapter);
	        mHostUsePortBySpinner.setSelection(mServer.getHostUseInputPortMode());
	        mHostUsePortBySpinner.setOnItemSelectedListener(new OnItemSelectedListener() 
	        {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if(mHostUsePortBySpinner.getSelectedItemPosition() == 0){
						mUserUseInputPortMode = 0;
					}else if(mHostUsePortBySpinner.getSelectedItemPosition() == 1){
						mUserUseInputPortMode = 1;
					}else if(mHostUsePortBySpinner.getSelectedItemPosition() == 2){
						mUserUseInputPortMode = 2;
					}else if(mHostUsePortBySpinner.getSelectedItemPosition() == 3){
						mUserUseInputPortMode = 3;
					}
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
	        });
		}
	}
	
	/**
	 * Edit mode scrolls to the top and focuses the nickname. Add mode focuses the host and points
	 * focus from the SSL switch to the advanced button.
	 */
	private void setFocusUI(boolean isAppend)
	{
		if(!isAppend)
		{
			ScrollView mScrollView = (ScrollView)findViewById(R.id.editserver_widget);
			if(mScrollView != null)
			{
				mScrollView .smoothScrollTo(0, 0);
			}
			
			processEditText(mServerNameEditText);
			
			mServerHostEditText.setNextFocusUpId(R.id.server_name_edit);
			mServerHostEditText.setNextFocusLeftId(R.id.server_name_edit);
		}
		else
		{
			processEditText(mServerHostEditText);
			
			mUseSSLBox.setNextFocusDownId(R.id.button_goto_advanced);
			mUseSSLBox.setNextFocusRightId(R.id.button_goto_advanced);
		}
		
	}
	
	/**
	 * Picks a port for servers on older firmware: the system port if positive, else the web port,
	 * else the default. Example, no SSL: system "-1", web "8080" gives "8080"; both "-1" give
	 * "80". Each stored value must parse as an integer, since Integer.parseInt throws on empty or
	 * non-numeric text.
	 */
	private String getPort(QCL_Server server,boolean useSSLPort) {
		String retPort = "";
        if (useSSLPort) {
            retPort = "8081";
        } else {
            retPort = "80";
        }

        if (server != null) {
            if (!useSSLPort) {
                if (Integer.parseInt(server.getSystemPort()) > 0) {
                    retPort = server.getSystemPort();
                } else if (Integer.parseInt(server.getWebPort()) > 0) {
                    retPort = server.getWebPort();
                } else {
                    retPort = DEFAULT_WEB_PORT;
                }
            } else {
                if (Integer.parseInt(server.getSystemSSLPort()) > 0) {
                    retPort = server.getSystemSSLPort();
                } else if (Integer.parseInt(server.getWebSSLPort()) > 0) {
                    retPort = server.getWebSSLPort();
                } else {
                    retPort = DEFAULT_WEB_PORT_FOR_SSL;
                }
            }
        }
        return retPort;
    }


	/**
	 * Port rules for system-port firmware. Add mode uses the SSL-matching system default for both
	 * ports. Edit mode prefers positive cached internal and external ports and falls back to the
	 * system port; a result of "-1" becomes the default. Example: SSL on, cached internal HTTPS 0,
	 * system SSL "-1" gives SYSTEM_PORT_SSL_ON. The internal value also goes to the simple field.
	 */
	private void fillPortInfo(boolean isUseSSL , boolean isAddMode ,QCL_Server server)
	{
		String internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
		String externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
		
		if(isUseSSL)
		{
			if(!isAddMode)
			{	
				if(server.getInternalHttpsPort()>0){
					internalPort = Integer  .toString(server.getInternalHttpsPort());
					
				}else{
					internalPort = server.getSystemSSLPort();
				}
					
				if(server.getExternalHttpsPort()>0){
					externalPort = Integer.toString(server.getExternalHttpsPort());
				}else{
					externalPort = server.getSystemSSLPort();
				}
					
			}
			else
			{
				internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
				externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON; 
			}
		}
		else
		{
			if(!isAddMode)
			{
				if(server.getInternalHttpPort()>0){
					internalPort = Integer  .toString(server.getInternalHttpPort());
				}else{
					internalPort = server.getSystemPort();
				}
				
				if(server.getExternalHttpPort()>0){
					externalPort = Integer.toString(server.getExternalHttpPort());
				}else{
					externalPort = server.getSystemPort();
				}
				
			}
			else
			{
				internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
				externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF; 
			}
		}
		
		if(internalPort.equals("-1"))
		{
			if(isUseSSL)
				internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
			else
				internalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
		}
		
		if(externalPort.equals("-1"))
		{
			if(isUseSSL)
				externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
			else
				externalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
		}
		mPortSimple.setText(internalPort);
		mInternalPortEditText.setText(internalPort);
		mExternalPortEditText.setText(externalPort);
	}
	
	/**
	 * Port rules for web-port firmware. Add mode uses 8081 with SSL or 80 without, for both
	 * fields. Edit mode prefers positive cached ports and otherwise uses getPort, which already
	 * turns unset values into those defaults.
	 */
	private void fillPortInfoForWeb(boolean isUseSSL , boolean isAddMode ,QCL_Server server) 
	{
		String internalPort = "";
		String externalPort = "";
		
		if(isUseSSL)
		{
			if(!isAddMode)
			{	
				if(server.getInternalHttpsPort()>0){
					internalPort = Integer  .toString(server.getInternalHttpsPort());
					
				}else{
					internalPort = getPort(server,true);
				}
					
				if(server.getExternalHttpsPort()>0){
					externalPort = Integer.toString(server.getExternalHttpsPort());
				}else{
					externalPort = getPort(server,true);
				}
					
			}
			else
			{
				internalPort = DEFAULT_WEB_PORT_FOR_SSL;
				externalPort = internalPort; 
			}
		}
		else
		{
			if(!isAddMode)
			{
				if(server.getInternalHttpPort()>0){
					internalPort = Integer  .toString(server.getInternalHttpPort());
				}else{
					internalPort = getPort(server,false);
				}
				
				if(server.getExternalHttpPort()>0){
					externalPort = Integer.toString(server.getExternalHttpPort());
				}else{
					externalPort = getPort(server,false);
				}
			}
			else
			{
				internalPort = DEFAULT_WEB_PORT;
				externalPort = internalPort; 
			}
		}
		mPortSimple.setText(internalPort);
		mInternalPortEditText.setText(internalPort);
		mExternalPortEditText.setText(externalPort);
	}
	
	/**
	 * Asks for credentials when remembering is off and none was typed. The answers overwrite
	 * mServer's username, password and remember flag before the network check and login. Cancel
	 * only closes the dialog. It runs on the UI thread whichever thread calls it.
	 */
	private void showDialogIsRemeberPasswordOFF(){
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View dialogView = View.inflate(LoginEditServer.this, R.layout.dialog_username_or_password, null);
		        final EditText editTextUsername = (EditText) dialogView.findViewById(R.id.editText_username);
		        final EditText editTextUserpassword = (EditText) dialogView.findViewById(R.id.editText_userpassword);
		        final CheckBox checkBoxRememberPassword = (CheckBox) dialogView.findViewById(R.id.checkBox_RememberPassword);
		        
		        String userName = LoginEditServer.this.mServer.getUsername();
		        boolean isRememberPassword =  LoginEditServer.this.mServer.getDoRememberPassword().equals("1") ? true : false;
		        DebugLog.log(TAG+ "isRememberPassword = " + isRememberPassword);
		        editTextUsername.setText(userName);
		        checkBoxRememberPassword.setChecked(isRememberPassword);
		        
		        AlertDialog.Builder alert = new AlertDialog.Builder(LoginEditServer.this);
		        alert.setCancelable(false);
		        alert.setView(dialogView);
		        alert.setPositiveButton(getResources().getString(R.string.login), new DialogInterface.OnClickListener(){
		            @Override
		            public void onClick(DialogInterface dialog, int which)
		            {
		            	dialog.dismiss();
		            	 
		            	String userName = editTextUsername != null && editTextUsername.length() > 0 ?  editTextUsername.getText().toString() : "";
		            	
		            	String userPassword = editTextUserpassword != null && editTextUserpassword.length() > 0 ?  editTextUserpassword.getText().toString() : "";
		            	
		            	boolean isRememberPassword = checkBoxRememberPassword != null ? checkBoxRememberPassword.isChecked() : false;
		            	
		            	LoginEditServer.this.mServer.setUsername(userName);
		            	LoginEditServer.this.mServer.setPassword(userPassword);
		            	LoginEditServer.this.mServer.setRememberPassword( isRememberPassword ? "1" : "0");
		            	
		            	QCL_ScreenUtil.hideSoftInput(LoginEditServer.this, editTextUsername.getWindowToken());
		            	
		            	if(CommonResource.checkNetworkAvailable(LoginEditServer.this,mServer))
			    		{
			    			serverlogin();
			    		}
			    		else
			    		{
			    			Toast.makeText(LoginEditServer.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
			    		}
		            	
		            }
		        });
		        
		        alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
		            public void onClick(DialogInterface dialog, int which)
		            { 
		            	dialog.dismiss();
		            	QCL_ScreenUtil.hideSoftInput(LoginEditServer.this, editTextUsername.getWindowToken());
		            	
		            }
		        });    	
		        
		        
		        AlertDialog alertLogin = alert.create();
		        alertLogin.setCanceledOnTouchOutside(false);
		        alertLogin.show();
			}
		});    	
       
    }
	
		
	
	/**
	 * Starts one login attempt for mServer: pushes it into the app settings, clears the connect
	 * lists, and builds a fresh QBW_NASLoginHandler with DownloadStationAPI as its authentication
	 * API. Results arrive in Login_listener. Anything thrown is logged and the handler's progress
	 * dialog is turned off on the UI thread.
	 */
	private void serverlogin()
	{
		try{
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
			mDownloadStationAPI = new DownloadStationAPI(this,mServer);
			
			mNasLoginHandler = new QBW_NASLoginHandler.Builder( this ).
					setSupportRedirect(true).
					setQBW_AuthenticationAPI(mDownloadStationAPI).
					setLaunchBehavior(2).create();
			
			// Without network, a known server opens the main screen instead of logging in
			if(!mServer.isNewServer() && !CommonResource.checkNetworkAvailable(LoginEditServer.this, mServer)){
	        	// The offline shortcut stores the server only if its name changed, since nothing
	        	// else would be checked without a connection.
	        	Intent intent = new Intent(LoginEditServer.this, QgetBaseSlideMenuActivity.class);
	        	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        	intent.putExtra("Current_Menu", 97);
	        	startActivity(intent);
	        	if(!mServer.getName().equals(this.mOriginalServer.getName()))
				{
					mServerController.updateServer(mServer.getUniqueID(),mServer);
				}
	        	finish();
	        	return;
	        }
			
        	// The login is given a new, empty QCL_IPInfoItem and a new Login_listener, so each
        	// attempt reports through its own listener.
        	mNasLoginHandler.NASLoginWithUDP(new Login_listener(), mServer , new QCL_IPInfoItem());        
		    
		} catch (Exception e) {
			DebugLog.log(e);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(mNasLoginHandler != null)
		     		{
		     			mNasLoginHandler.disableProgressDialog();
		     		}				
				}
			});
		}	
		
	}//End of serverlogin
		
	
	 /**
	  * Confirms mServer still exists in the controller. If it is gone, progress is dismissed and a
	  * message closes the screen on OK, and false stops the caller. With no controller it returns
	  * true.
	  */
	 private boolean checkServerExist()
	 {
		 if(mServerController != null){
			//check server exist
			 QCL_Server server = mServerController.getServerByUniqueID(mServer.getUniqueID());
			 if(server == null || server.getUniqueID().equals("")){
				 if(progressDialogHandler != null)
				 {
					 progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
				 }
				 QBU_DialogManagerV2.showMessageDialog(this, getString(R.string.app_name), getString(R.string.server_not_found), 0, 
						 new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id)
				    	{
							closeActivity();
				    	}
					});
				 return false;
			 }
		 }
		 return true;		 
	 }
	 
	 /**
	  * Receives login outcomes and turns them into UI work. Statuses 52 to 54 mark a failure, 55
	  * saves and closes, 60 and 61 open a QID login, and every other status goes to loginHandler.
	  * Status 50 with a session ID finishes here through mAfterLoginNas.
	  */
	 class Login_listener implements QBW_LoginStatusListener
	 {

		@Override
		public void loginFinished(int status, QCL_Session session ,QBW_CommandResultController resultController) 
		{
			try
			{
				mCommandResultController  = resultController;
				// The controller is stored before any branch, so AfterLoginNasMachine and the
				// later domain-list thread see this attempt's results.
				mAfterLoginNasMachine.setCommandResultController(mCommandResultController);
				// login succeeded
				if(status == 50)
				{
					// The session's server is saved first. That record, not mServer, becomes the
					// global current server and the source of the stored settings.
					if(session != null && session.getServer() != null ){
						mServerController.updateServer(session.getServer().getUniqueID(),session.getServer());
					}	
					
					LoginEditServer.this.session = session;
					serverID = session.getServer().getUniqueID();
					DebugLog.log("serverID = " + serverID);
					selectedServer = session.getServer();
					GlobalSettingsApplication.mServer = session.getServer(); 
					
					if(LoginEditServer.this.session != null && !LoginEditServer.this.session.getSid().equals(""))
					{
						if(serverID!= null && !serverID.equals(""))
						{
							CommonResource.setServerID(serverID);
						}

						// Runs before the settings are written, so the cache directory is cleared
						// when a different server ID logs in.
						checkServer(serverID);
						
						// A server without a QID but with a device name is matched against the
						// cached cloud device list, and any match is stored, but only when that
						// list is not empty.
						if (mServer.getQid().isEmpty() && !QCL_QNAPCommonResource.getDeviceNameFromServer(mServer).isEmpty()) {
							QBW_QidController qidController =QidControllerManager.getInstance(LoginEditServer.this);
							if(qidController!= null && qidController.getCloudDeviceListCount() !=0){
								mServer = qidController.updateSimilarCloudDeviceToServer(mServer); 
								mServerController.updateServer(mServer.getUniqueID(),mServer);
							}
						}
						
						// The domain-list handler is handed to CommonResource here, after session
						// and serverID are set, because its thread reads both.
						CommonResource.setUpdateDomainListHandler(mUpdateDomainListHandler);
						m_settings.setRememberPwd(selectedServer.getDoRememberPassword());
						m_settings.setportNum(String.valueOf(session.getPortInt()));
						m_settings.setWebServerPort(String.valueOf(Parameter.webServerPort));
						m_settings.setNasSid(session.getSid());
						m_settings.setUserName(selectedServer.getUsername());
						m_settings.setPasswd(selectedServer.getPassword());
						m_settings.setServerId(selectedServer.getUniqueID());
						m_settings.setSettingId(settingID);
						// Must follow the assignment of GlobalSettingsApplication.mServer above,
						// since the flag is read from that server's firmware.
						setNASVersionQTSFlag();
						// Record the login time as timestamp
						saveLoginTimeStamp();
						
						// Set whether the logged in user is admin
						m_settings.setIsAdmin(session.isAdmin());
						DebugLog.log("ISAdmin : " + session.isAdmin());
						
						// Set the NAS address
						if(session.getServerHost() != null && !session.getServerHost().equals("")){
						    m_settings.setNasUrl(session.getServerHost());
						}else{
						    m_settings.setNasUrl(selectedServer.getHost());
						}
						
                        mAfterLoginNas.process(status,session);
                        return;
					}
					// A success status without a session ID is passed on as 51. Because the status
					// variable is still 50, the code falls through to the final else, stores the
					// session, and loginHandler reports a failure.
					mAfterLoginNas.process(51,session);
				}
				
				// login failed
				if (status == 52 || status == 53 || status == 54) 
				{		
					
					
					// The record inserted by onDone is removed again on a failed add, using the
					// controller's latest ID and its certificate, on a background thread.
					if(mAddServer)
					{
						//del server
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								QBW_ServerController serverController = new QBW_ServerController(LoginEditServer.this);
								String serverUniqueID = serverController.getLatestServerUniqueID(); 
								if(serverUniqueID!=null && !serverUniqueID.equals(""))
								{
									CertificateHelper.removeCertification(serverUniqueID , LoginEditServer.this);
									serverController.deleteServer(serverUniqueID);
									
									mServer.setID("");
									mServer.setUniqueID("");								
								}
							}
						}).start();																										
					}
						
					if(mNasLoginHandler != null)
					{
						mNasLoginHandler.cancel();
						mNasLoginHandler.disableProgressDialog();
						
					}
					
					logingFlag = false;
					// The message is queued, not handled here. mCancelLogin is set true right
					// after, so if loginHandler handles the message after this callback it takes
					// its cancel branch: it clears the flag, cancels the login handler and
					// interrupts the domain thread.
					loginHandler.sendEmptyMessage(0);
					
					mCancelLogin = true;
					Message message = new Message();
					// Status 53 becomes code 1 (host, username and password marked), 54 becomes 2
					// (username and password marked), and 52 becomes 0 (marks cleared).
					if(status == 53)
					message.what = 1;
					else if(status == 54)
					message.what = 2;
					else
					message.what = 0;
					if (mServer != null){
						// The remember flag is taken from the session's server so that
						// setErrorMark resets the switch to what the login actually used.
						mServer.setRememberPassword(session.getServer().getDoRememberPassword());
					}
					updateErrorIconHandler.sendMessage(message);
					return;
				}
				
				if(status == 55)
				{
					updateServerAndCloseActivity();
					return;
				}
				
				// QID login required
				if(status == 60){
					// Status 60 passes only the server; 61 also passes the assigned QID and its
					// sign-in site. Both return through onActivityResult with
					// REQUEST_CODE_QID_LOGIN.
					Intent nextIntent = new Intent();
                	Bundle bundle = new Bundle();
                	bundle.putParcelable("targetServer", mServer);
                	nextIntent.putExtras(bundle);
                	nextIntent.setClass(LoginEditServer.this, QBW_QidLogin.class);
                	startActivityForResult(nextIntent, REQUEST_CODE_QID_LOGIN);  
				}else if(status == 61){
					Intent nextIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("assignedQid", mServer.getQid());
					bundle.putString("qidLoginUrlSite", QCL_CloudUtil.getSigninSiteByQid(LoginEditServer.this, mServer.getQid()));
					bundle.putParcelable("targetServer", mServer);
					nextIntent.putExtras(bundle);
					nextIntent.setClass(LoginEditServer.this, QBW_QidLogin.class);
					startActivityForResult(nextIntent, REQUEST_CODE_QID_LOGIN);  
				}
				else
				{	
					
					mSession = session;
					CommonResource.selectedSession = new QCL_Session(session);
					
					// Skip the checks when the login has been cancelled by the user
					if((mAddServer || checkServerExist()) && !mCancelLogin)
					{						
						loginHandler.sendEmptyMessage(0);
					}			
				}
			}
			catch(Exception e)
			{
				DebugLog.log(e);
			}
			
		}
		
		@Override
		public void notifyConnectionTypeChange(String connType){}
		
		@Override
		public void notifyTwoStepVerification(boolean isTwoStep) {
			// Recorded so onResume and onPause start and stop clipboard pasting for the security
			// code.
			isShowDlg = isTwoStep;
		}
		
		@Override
		public void notifyBatteryInfo(String str, String batteryLevel) {}

		@Override
		public void sendInformation(String info) {
		}

		@Override
		public void notifyOnNasLoginStart(QCL_Server mServer,QCL_IPInfoItem mIPInfoItem) {
		}

		@Override
		public void notifyOnNasLoginEnd(QCL_Server mServer,QCL_IPInfoItem mIPInfoItem) {
		}

		/**
		 * Turns SSL on in mServer and the app settings. Checking the switch notifies portChange,
		 * which refills the port fields for SSL.
		 */
		@Override
		public void updateServerAsForceSSL(QCL_Server mServer) {
			LoginEditServer.this.mServer.setSSL("1");
			if(mAppApplication != null)
			{
				mAppApplication.setSettings(LoginEditServer.this.mServer);
			}
			if(mUseSSLBox != null)
			{
				mUseSSLBox.setChecked(true);
			}
		}
	};
	
	/**
	 * Ends a login attempt on the main looper. Without a cancel, a non-empty session ID marks the
	 * entry not new, saves it, flags the server list for refresh and opens the main screen;
	 * otherwise the session is dropped and the error code picks a toast. Both paths finish with
	 * RESULT_OK.
	 */
	private Handler loginHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message) 
		{
			super.handleMessage(message);
			if(!mCancelLogin)
			{

				if(mSession != null && !mSession.getSid().equals(""))
				{
					mEndTime = System.currentTimeMillis();
					DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
					DebugToast.show(LoginEditServer.this, "Login time: " + (mEndTime - mStartTime) + "ms", Toast.LENGTH_LONG);
					
					if(!mCancelLogin)
					{
						mServer.setIsNewServer(false);
						mServerController.updateServer(mServer.getUniqueID(),mServer);
						SystemConfig.UPDATE_SERVERLIST = true;
				    	Intent mIntent = new Intent(LoginEditServer.this, QgetBaseSlideMenuActivity.class);
				    	mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	mIntent.putExtra("server", mSession.getServer());
				    	startActivity(mIntent);
				    	// The plain success toast is skipped while debug toasts are on, since the
				    	// timing toast was just shown.
				    	if(!DebugToast.getEnable())
				    	{
				    		Toast.makeText(LoginEditServer.this, getString(R.string.loginOK), Toast.LENGTH_SHORT).show();
				    	}							
					}
					else
					{
						if(!DebugToast.getEnable())
				    	{
							Toast.makeText(LoginEditServer.this, getString(R.string.cancel_login), Toast.LENGTH_SHORT).show();
				    	}
					}
				}
				else
				{
					if(mSession!= null){
						QBW_SessionManager.getSingletonObject().removeSession(mSession);
					}
					mEndTime = System.currentTimeMillis();
					DebugLog.log("[Analysis] Login failed time: " + (mEndTime - mStartTime) + "ms");
					DebugToast.show(LoginEditServer.this, "Login time failed: " + (mEndTime - mStartTime) + "ms", Toast.LENGTH_LONG);
					
					// Codes without their own case fall back to the connection-failed message.
					int errorCode = mNasLoginHandler.getErrorCode();
					
					switch(errorCode){
						case 1 :
							DebugLog.log("Can't access network");
							Toast.makeText(LoginEditServer.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
							break;
						case 2 :
							DebugLog.log("Can't connect to server");
							Toast.makeText(LoginEditServer.this, R.string.str_connection_failed, Toast.LENGTH_LONG).show();
							break;
						case 3 :
							DebugLog.log("Wrong username or password");
							Toast.makeText(LoginEditServer.this, R.string.wrong_user_password_enter_again, Toast.LENGTH_LONG).show();
							break;
						case 11:
							DebugLog.log("FW support version error");
							Toast.makeText(LoginEditServer.this, getResources().getString(R.string.str_only_support_nas_firmware_version_and_above, "4.2.0"), Toast.LENGTH_LONG).show();
							break;
						case 42:
							DebugLog.log("Download station no permission");
							Toast.makeText(LoginEditServer.this, getResources().getString(R.string.str_user_no_permission, R.string.qget), Toast.LENGTH_LONG).show();
							break;
						default:
							DebugLog.log("Can't connect to server");
							Toast.makeText(LoginEditServer.this, R.string.str_connection_failed, Toast.LENGTH_LONG).show();
							break;
					}
				}
				
				setResult(RESULT_OK);
				finish();
				return;
			}
			else
			{
				//callback after cancel
				mCancelLogin = false;
				//check dialog stop
				if(mNasLoginHandler != null)
				{
					mNasLoginHandler.cancel();
				}
				
				//stop geting Domain List
				if(mUpdateDomainListThread != null)
				{
					mUpdateDomainListThread.interrupt();
				}
			}
		}	
		
	};
	
	/**
	 * Given to AfterLoginNasMachine as its server-list handler; here it only logs what it
	 * receives.
	 */
	public Handler refreshServerListHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			DebugLog.log("LoginNasHandler" + msg);
		}
	};
    
    /**
     * Lets login callbacks apply setErrorMark on the main looper; msg.what is the error code.
     */
    private Handler updateErrorIconHandler = new Handler()
    {
    	@Override
		public void handleMessage(Message msg)
		{
		    setErrorMark(msg.what);
		}
    };
    
    /**
     * Shows a progress dialog that cannot be cancelled, then calls onDone on the main looper.
     * onDone dismisses that dialog before deciding whether to log in.
     */
    private Handler handDone = new Handler() {
	    
	    @Override
	    public void handleMessage(Message msg) {
     		mDoneDialog = new ProgressDialog(LoginEditServer.this);

     		if(mDoneDialog != null)
     		{
     			mDoneDialog.setCanceledOnTouchOutside(false);
     			mDoneDialog.setCancelable(false);
     			mDoneDialog.show();
     		}
     		
     		onDone();
	    }
	};
	
	/**
	 * When a different server ID logs in, it is stored and each entry directly inside the cache
	 * directory is deleted. File.delete removes directories only when empty, so non-empty
	 * subdirectories stay. The same ID leaves the cache alone.
	 */
	private void checkServer(String serverId){
		SharedPreferences settings = this.getSharedPreferences("qfile_preferences",MODE_PRIVATE);
		String oldServerId =  settings.getString("serverID", "");
		if (!serverId.toString().equals(oldServerId.toString())) {
			this.getSharedPreferences("qfile_preferences",MODE_PRIVATE).edit().putString("serverID", serverId).commit();
			File dir = this.getCacheDir();
			File[] children = dir.listFiles();
			for (File child : children) {
				child.delete();
			}
		}
	}
	
	//remember whether the logged in NAS firmware is 4.2.0 or later
	private void setNASVersionQTSFlag(){
		boolean isNasQts = QCL_FirmwareParserUtil.validNASFWversion(
				"4.2.0",
				GlobalSettingsApplication.mServer.getFWversion());  
			
		SharedPreferences settings = this.getSharedPreferences("qfile_preferences", MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = settings.edit();
		sharedPreferencesEditor.putBoolean("is_nas_qts_v4", isNasQts);
		sharedPreferencesEditor.commit();
	}
	
	// Update the time of most recent login
	private void saveLoginTimeStamp() {
	    long loginTime = System.currentTimeMillis();
	    DebugLog.log("Login Time : " + loginTime);
		SharedPreferences settings = this.getSharedPreferences("qfile_preferences", MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = settings.edit();
		sharedPreferencesEditor.putLong("last_login_timestamp", loginTime);
		sharedPreferencesEditor.apply();
	}
	
	/**
	 * Each message starts a thread that reloads the logged-in server, fills in missing vlink and
	 * device IDs when it has a device name, and fetches its domain list with the stored session.
	 * The list is saved when it matches the server; a mismatch asks the user first.
	 */
	private Handler mUpdateDomainListHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			updateDomainListThread = new Thread(new Runnable() {

				@Override
				public void run() {

					QCL_Server updateServer = mServerController.getServer(serverID);

					//update vlinkid and device id
					if (!QCL_QNAPCommonResource.getDeviceNameFromServer(updateServer).isEmpty() && updateServer.getVlinkId().isEmpty()) {
						QBW_VlinkInfoConfiguration configuration = new QBW_VlinkInfoConfiguration.Builder()
							.setServer(updateServer)
							.setLoginStatusListener(null)
							.setContext(LoginEditServer.this)
							.build();	
							
						VlinkController1_1 controller = QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(configuration, mCommandResultController,true);

						if (controller != null) {
							updateServer.setDeviceId(controller.getSearchDeviceId());
							updateServer.setVlinkId(controller.getCloudDeviceConnectionInfo().getVlinkId());
						}
					}

					QCL_DomainIPList domainList = ListController.getDomainList(session, updateServer, LoginEditServer.this,mCommandResultController);
					String warningMessage = "";
					// The same-device check is skipped once the session's server has already been
					// confirmed. An empty warning means the domain info is saved without asking.
					if (!session.getServer().isSameNasConfirmSuccess()) {
						warningMessage = QCL_QNAPCommonResource.checkIsSameNAS(LoginEditServer.this, updateServer, domainList);
					}
					if (warningMessage.isEmpty()) {

						CommonResource.UpdateServerDomainInfoThread updateThread = new CommonResource.UpdateServerDomainInfoThread(
								LoginEditServer.this, updateServer, domainList,serverID);
						updateThread.start();
					} else {
						// Pop up the warning alarm
						String warning = getResources().getString(R.string.warning);
						CommonResource.showConfirmDialog(LoginEditServer.this, warning, warningMessage, updateServer,
								session, domainList, serverID,mCommandResultController);
					}
				}
			});
			updateDomainListThread.start();
		}
	};
}
