/*
 * Shows the saved server list for logging in and starts logins from it. The list comes from the
 * server controller, and on a TAS device it is first kept in step with the box's own remote-server
 * entry in the settings table. Taps, edit buttons and long presses on a row reach the activity
 * through Handler messages whose arg1 is the row position. Logins go through one LoginNas, which
 * is built after the list is shown so that auto login can read row 0. Text or file links handed
 * over by other apps are stored in Parameter before any login starts.
 */
package com.zendavel.com.qgetpro.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.com.qgetpro.about.AboutQgetWithCommActivity;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.ServiceNotify;
import com.zendavel.com.qgetpro.ServiceNotifyForDLView;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.login.servermanager.ServerListAdapter;
import com.zendavel.common.connectivity.TutkTunnelWrapper;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerInfo;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_GoogleAuthenticatorAutoPasteUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

/**
 * The activity keeps one shared state between its handlers and dialogs. mServerLongClick holds the
 * row chosen by the last long press, and isShowDlg is true while the two-step verification dialog
 * is reported open.
 */
public class LoginActivity extends QgetCommonActivity {

	/**
	 * Value of Message.what that mNormalHandler acts on; the bundle must carry PARA_IS_SHOW_DLG.
	 */
	public static final int HANDLE_NOTIFY_TWOSTEP_VERIFICATION = 1;

	public static final String PARA_IS_SHOW_DLG = "isShowDlg";

	/**
	 * Watches the clipboard for a pasted verification code; it is driven from onResume and onPause
	 * only while isShowDlg is true.
	 */
	private QCL_GoogleAuthenticatorAutoPasteUtil mGoogleAuthenticatorAutoPasteCtrl;
	private boolean isShowDlg;
	/**
	 * These request codes are passed to startActivityForResult, but onActivityResult switches only
	 * on the result code.
	 */
	public static final int REQUESTCODE_ADDSERVERFROMSERVERSEARCH = 0;
	public static final int REQUESTCODE_EDITSERVER = 1;
	public static final int REQUESTCODE_SERVERSEARCH = 2;
	/**
	 * Item values match the indices of the long-press dialog list: delete 0, edit 1, choose
	 * connection 2.
	 */
	public static final int ITEM_REMOVE = 0;
	public static final int ITEM_EDIT = 1;
	public static final int ITEM_SELECT_OTHER_ADDRESS = 2;
	public static final int ITEM_CANCEL = 3;
	public static final int AUTO_SEARCH = 10;
	public static final String ACTION_START_LOCAL_SEARCH="com.zendavel.com.qget.startlocalsearch";
	private Context mContext = null;
	private TextView mAddServer;
	private RelativeLayout mRemindLayout = null;
	private ListView mServerListView;
	private ServerListAdapter mServerListAdapter;
	private ArrayList<QCL_Server> mServerList = null;
	private QCL_Server mServerLongClick;
	public LoginActivity() {
		// The two-step dialog starts closed, so the clipboard watcher stays idle until a handler
		// message reports it open.
		isShowDlg = false;
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, LoginActivity.class);
	}


	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState) {
		// The superclass sets up the frame first; a false result stops all setup here.
		if (super.initMainFrameControl(savedInstanceState) == false) {
			return false;
		}

		mContext = this;
		mAddServer = (TextView)findViewById(R.id.addServer);
		mAddServer.setOnClickListener(new BtnAddServerListener());
		mServerListView =(ListView)findViewById(R.id.realServerListView);
		mRemindLayout = (RelativeLayout)findViewById(R.id.remindLayout);
		findViewById(R.id.setting).setOnClickListener(new BtnSettingListener());

		// The certificate helper gets its context before loading stored certificates from the
		// database.
		CertificateHelper.setContext(getApplicationContext());

		CertificateHelper.loadCertificateFromDB(this);
		// The list must be filled before intentFilterProcess and checkAutoLogin run, since auto
		// login reads row 0 of the list view.
		showServerList();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mGoogleAuthenticatorAutoPasteCtrl = QCL_GoogleAuthenticatorAutoPasteUtil.build(this);
		DebugLog.setEnable(this.getApplicationContext(), (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		DebugToast.setEnable((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		// LoginNas receives both handlers: the refresh handler reloads the list and the normal
		// handler tracks the two-step dialog state.
		setLoginNas(new LoginNas(this, mSelServer, refreshServerListHandler, mNormalHandler));

		intentFilterProcess();

		//check if first launch
		SharedPreferences sharePref = getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
		// A stored 0 means the search screen has not yet been opened automatically.
		int value = sharePref.getInt("second_launch", 0);

		// The flag is written only when the search screen really opens: not a TAS device and no
		// saved servers. A launch with servers leaves it at 0. onClick(null) is fine because the
		// listener never reads its view.
		if (value == 0 && !QCL_BoxServerUtil.isTASDevice() && (mServerList == null || mServerList.size() == 0)) {
			getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE).edit().putInt("second_launch", 1).apply();
			new BtnAddServerListener().onClick(null);
		}

		// Runs after the list is filled, because auto login picks the first row of the list view.
		// Skipped when the intent handling above has already logged in for a viewed file.
		Intent launchIntent = getIntent();
		// For a non-.torrent file link, intentFilterProcess has already set the link to null. This
		// check then sees an empty link and auto login still runs.
		boolean autoLoginDone = launchIntent != null && Intent.ACTION_VIEW.equals(launchIntent.getAction())
				&& !TextUtils.isEmpty(Parameter.outerFileLink)
				&& (Parameter.outerFileLink.startsWith("file:///") || Parameter.outerFileLink.startsWith("content://"));
		if (!autoLoginDone) {
			checkAutoLogin();
		}
		return true;
	}

	@Override
	protected int getIdMainContentLayout() {
		return R.layout.layout_server_login;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login_actions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean bRet = true;
		// Only the info action is handled here; every other item falls back to the superclass
		// result.
		switch(item.getItemId()) {
			case R.id.IDACTION_INFO:
				onInfoAction();
				break;

			default:
				bRet = super.onOptionsItemSelected(item);
				break;
		}

		return bRet;
	}

	private void intentFilterProcess() {
		Intent intent = getIntent();
		if (intent != null) {
			// The decoded data string is the first guess at the outer link; the ACTION_SEND
			// parsing below may replace it.
			Parameter.outerFileLink = Uri.decode(intent.getDataString());

			// take the first valid URL out of text shared by another app
			if ((intent.getAction() != null) && intent.getAction().equals(Intent.ACTION_SEND)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String value = bundle.getString(Intent.EXTRA_TEXT);
					if (value != null) {
						String[] subpath = value.split("\uff3f");
						for (int i = 0; i < subpath.length; i++) {
							if (URLUtil.isValidUrl(subpath[i])) {
								Parameter.outerFileLink = subpath[i];
								break;
							}
						}

						subpath = value.split(": ");
						for (int i = 0; i < subpath.length; i++) {
							if (URLUtil.isValidUrl(subpath[i])) {
								Parameter.outerFileLink = subpath[i];
								break;
							}
						}
					}
				}
			}

			if ((intent.getAction() != null) && intent.getAction().equals(Intent.ACTION_VIEW)) {
				if (!TextUtils.isEmpty(Parameter.outerFileLink)) {
					if (Parameter.outerFileLink.startsWith("file:///")) {
						if (Parameter.outerFileLink.endsWith(".torrent")) {
							checkAutoLogin();
						} else {
							String message = getResources().getString(R.string.message_fail_to_resolve_file);
							QBU_DialogManager.showAlertDialog3(this, "", message, -1, false, Utility.getEmptyClickListener(), null);
							Parameter.outerFileLink = null;
						}
					} else if (Parameter.outerFileLink.startsWith("content://")) {
						// Content links keep the full intent URI in Parameter.contentURI along
						// with the decoded string, then try auto login.
						Parameter.contentURI = intent.getData();
						checkAutoLogin();
					}
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Both notification services are stopped whenever the activity leaves the screen.
		Intent in = new Intent(this,ServiceNotify.class);
		this.stopService(in);

		Intent in_dl = new Intent(this,ServiceNotifyForDLView.class);
		this.stopService(in_dl);

		// Clearing the action means a later read of this intent no longer sees ACTION_VIEW or
		// ACTION_SEND.
		if(getIntent()!=null)getIntent().setAction("");

	}

	@Override
	protected void onDestroy() {
		// The tunnel singleton is released and the controller's list refreshed before
		// super.onDestroy runs.
		TutkTunnelWrapper.releaseSingletonObject();
		CommonResource.getServerController(this).updateServerList();
		super.onDestroy();
		DebugLog.log("onDestroy");
		Intent in = new Intent(this,ServiceNotify.class);
		this.stopService(in);
		Intent in_dl = new Intent(this,ServiceNotifyForDLView.class);
		this.stopService(in_dl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every return so that edits and deletions made in other screens
		// show up.
		showServerList();
		Intent in = new Intent(this,ServiceNotify.class);
		this.stopService(in);

		Intent in_dl = new Intent(this,ServiceNotifyForDLView.class);
		this.stopService(in_dl);

		// Clears the stored "current" settings, so no server counts as selected while this screen
		// is showing.
		DBUtilityAP.clearCurrentSettings(mContext);

		if(isShowDlg) {
			mGoogleAuthenticatorAutoPasteCtrl.activityOnResume();
			// A changed clipboard is taken as a pasted code and handed to LoginNas for the open
			// verification dialog.
			if(mGoogleAuthenticatorAutoPasteCtrl.isClipboardChanged()) {
				mLoginNas.setTwoStepSecurityCode(mGoogleAuthenticatorAutoPasteCtrl);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isShowDlg) {
			// Paired with activityOnResume, under the same isShowDlg condition.
			mGoogleAuthenticatorAutoPasteCtrl.activityOnPause();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first, because intentFilterProcess reads getIntent().
		setIntent(intent);
		intentFilterProcess();
	}

	@Override
	protected boolean processBackPressed() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The switch is on resultCode. RESULT_OK only refreshes the list; result 1 also logs in to
		// the server whose settingId came back in the extras.
		switch (resultCode){
			case RESULT_OK:
				showServerList();
				break;
			case 1:
				showServerList();
				int settingId = data.getExtras().getInt("settingId");
				// Rows are matched by setting ID after the refresh. The first match logs in and
				// returns; with no match nothing else happens.
				for (int i = 0;i<mServerListView.getCount();i++) {
					QCL_Server server = (QCL_Server) mServerListView.getItemAtPosition(i);
					if(server.getSettingID() == settingId){
						mLoginNas.login(server,true);
						return;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Lets the login helper be replaced; the other handlers and dialogs call whatever is set here.
	 */
	protected void setLoginNas(LoginNas loginNas) {
		mLoginNas = loginNas;
	}

	private LoginNas mLoginNas;
	public Handler refreshServerListHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Reloads the list and rebuilds the adapter with it, so added or removed servers show.
			showServerList();
		}
	};

	/**
	 * Only HANDLE_NOTIFY_TWOSTEP_VERIFICATION is handled. isShowDlg changes only when the bundle
	 * carries PARA_IS_SHOW_DLG.
	 */
	public Handler mNormalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case HANDLE_NOTIFY_TWOSTEP_VERIFICATION:
					if(msg.getData() != null && msg.getData().containsKey(PARA_IS_SHOW_DLG)) {
						isShowDlg = msg.getData().getBoolean(PARA_IS_SHOW_DLG);
					}
					break;
			}
		}
	};

	/**
	 * Builds one QCL_Server per row of the settings cursor. It returns an empty list when the
	 * cursor is null or has no rows.
	 */
	public ArrayList<QCL_Server> getServerList() {
		ArrayList<QCL_Server> mList = new ArrayList<QCL_Server>();
		QCL_Server newServer = null;
		Cursor settingCur = DBUtilityAP.getAllSettingsCursor(this);
		if (settingCur != null && settingCur.getCount()>0) {
			settingCur.moveToFirst();

			for (int i = 0; i < settingCur.getCount(); i++) {

				newServer = new QCL_Server();
				// Settings_ServerID supplies both the ID and the unique ID, which deletes and
				// updates later match on.
				newServer.setSettingID(settingCur.getInt(settingCur.getColumnIndex("Settings_ID")));
				newServer.setName(settingCur.getString(settingCur.getColumnIndex("Settings_NAS_Name")));
				newServer.setHost(settingCur.getString(settingCur.getColumnIndex("Settings_IP")));
				newServer.setUsername(settingCur.getString(settingCur.getColumnIndex("Settings_UserID")));
				newServer.setPassword(settingCur.getString(settingCur.getColumnIndex("Settings_PWD")));
				newServer.setPort(settingCur.getString(settingCur.getColumnIndex("Settings_PORT")));
				newServer.setHappyGetList(settingCur.getString(settingCur.getColumnIndex("Settings_HG_PLAYLIST")));
				newServer.setID(settingCur.getString(settingCur.getColumnIndex("Settings_ServerID")));
				newServer.setUniqueID(settingCur.getString(settingCur.getColumnIndex("Settings_ServerID")));
				DebugLog.log("server name = " + newServer.getName() + ", server settingID = " + newServer.getSettingID() + ", server id = " + newServer.getID() + ", server uniqueID = " + newServer.getUniqueID());
				newServer.setSSL(settingCur.getString(settingCur.getColumnIndex("Settings_SSL")));
				newServer.setWebDavPort(settingCur.getString(settingCur.getColumnIndex("Settings_WebDavPort")));
				newServer.setRememberPassword(settingCur.getString(settingCur.getColumnIndex("Settings_RememberPwd")));
				newServer.setDsAuthSid(settingCur.getString(settingCur.getColumnIndex("Settings_AuthSid")));
				newServer.setNasAuthSid(settingCur.getString(settingCur.getColumnIndex("Settings_NasAuthSid")));
				String lanIP = settingCur.getString(settingCur.getColumnIndex("Settings_Local_IP"));

				if( lanIP != null ) {
					HashMap<String, String> nIPlist = newServer.converStringToIPList(lanIP);
					newServer.setLocalIP(nIPlist);
				}

				newServer.setMycloudnas(settingCur.getString(settingCur.getColumnIndex("Settings_MyCloudNas")));
				newServer.setDDNS(settingCur.getString(settingCur.getColumnIndex("Settings_DDNS")));
				newServer.setExternalIP(settingCur.getString(settingCur.getColumnIndex("Settings_External_IP")));
				newServer.setLoginFirstPriority(settingCur.getInt(settingCur.getColumnIndex("Settings_LoginFirst")));
				newServer.setLastConnectType(settingCur.getInt(settingCur.getColumnIndex("Settings_LastConnectType")));
				// Any nonzero stored value counts as true.
				int valueOfRememberLoginFirstPriority = settingCur.getInt(settingCur.getColumnIndex("Settings_RememberLoginFirst"));
				if(valueOfRememberLoginFirstPriority==0){
					newServer.setRememberLoginFirstPriority(false);
				}else{
					newServer.setRememberLoginFirstPriority(true);
				}
				// an empty user port is filled from the stored port
				if(settingCur.getString(settingCur.getColumnIndex("Settings_PORT_KeyInByUser")).equals("")){
					updatePortKeyInByUser(newServer);
					newServer.setPort(newServer.getPort());
				}else{
					newServer.setPort(settingCur.getString(settingCur.getColumnIndex("Settings_PORT_KeyInByUser")));
				}
				newServer.setModelName( settingCur.getString(settingCur.getColumnIndex("Settings_NAS_ModelName")).trim());
				newServer.setDisplayModelName( settingCur.getString(settingCur.getColumnIndex("Settings_NAS_DisplayModelName")).trim());
				// TV remote server fields
				try {
					newServer.setSystemPort(settingCur.getString(settingCur.getColumnIndex("Settings_SYSTEM_PORT")));
					newServer.setSystemSSLPort(settingCur.getString(settingCur.getColumnIndex("Settings_SYSTEM_SSL_PORT")));
					boolean isTVRemoteServer = settingCur.getString(settingCur.getColumnIndex("Settings_tv_remote_devices")).equals("1")?true:false;
					DebugLog.log("isTVRemoteServer = " + isTVRemoteServer);
					newServer.setTVRemoteServer(isTVRemoteServer);
					// A null download station version is stored on the server as an empty string.
					if(settingCur.getString(settingCur.getColumnIndex("Settings_DownloadStationVersion"))==null){
						newServer.setFWversoin("");
					}else{
						newServer.setFWversoin(settingCur.getString(settingCur.getColumnIndex("Settings_DownloadStationVersion")));
					}
				}catch (Exception e){
					DebugLog.log(e);
				}

				boolean isUseAutoPort = false;
				// Optional columns are read only when getColumnIndex finds them. Missing ones fall
				// back to false, "8080", 0, false, "" and "".
				if( settingCur.getColumnIndex("Settings_Use_Auto_Port") != -1 ) {
					int valueOfAutoPort = settingCur.getInt( settingCur.getColumnIndex("Settings_Use_Auto_Port"));
					if( valueOfAutoPort == 1 ) {
						isUseAutoPort = true;
					}
				}

				String userInputInternalPort = "8080";
				if( settingCur.getColumnIndex("Settings_User_Input_Internal_Port") != -1 ) {
					userInputInternalPort = settingCur.getString(settingCur.getColumnIndex("Settings_User_Input_Internal_Port"));
				}

				String userInputExternalPort = "8080";
				if( settingCur.getColumnIndex("Settings_User_Input_External_Port") != -1 ) {
					userInputExternalPort = settingCur.getString(settingCur.getColumnIndex("Settings_User_Input_External_Port"));
				}

				int hostUseInputPortMode = 0;
				if( settingCur.getColumnIndex("Settings_User_Input_Port_Mode") != -1 ) {
					// The port mode column holds text that is parsed as an integer.
					hostUseInputPortMode = Integer.parseInt( settingCur.getString(settingCur.getColumnIndex("Settings_User_Input_Port_Mode")) );
				}

				boolean isSSLStored = false;
				if( settingCur.getColumnIndex("Settings_Is_Ssl_Certificate_Stored") != -1 ) {
					int valueOfIsSSL = settingCur.getInt(settingCur.getColumnIndex("Settings_Is_Ssl_Certificate_Stored"));
					if( valueOfIsSSL == 1 ) {
						isSSLStored = true;
					}
				}

				String mycloudnas = "";
				if( settingCur.getColumnIndex("Settings_MyCloudNas") != -1 ) {
					mycloudnas = settingCur.getString( settingCur.getColumnIndex("Settings_MyCloudNas") );
				}

				String ddns = "";
				if( settingCur.getColumnIndex("Settings_DDNS") != -1 ) {
					ddns = settingCur.getString( settingCur.getColumnIndex("Settings_DDNS") );
				}

				newServer.setUseAutoPort(isUseAutoPort);
				newServer.setUserInputInternalPort(userInputInternalPort);
				newServer.setUserInputExternalPort(userInputExternalPort);
				newServer.setHostUseInputPortMode(hostUseInputPortMode);
				newServer.setSslCertificatePass(isSSLStored);
				// These calls set MyCloudNas and DDNS again from the optional-column reads above.
				newServer.setMycloudnas(mycloudnas);
				newServer.setDDNS(ddns);
				DebugLog.log("newServer modelname = " + newServer.getModelName());
				// Each HTTP or HTTPS port column is read only when present and is parsed from text
				// as an integer.
				if( settingCur.getColumnIndex("internal_http_port") != -1 ) {
					newServer.setInternalHttpPort(Integer.parseInt( settingCur.getString(settingCur.getColumnIndex("internal_http_port")) ));
				}
				if( settingCur.getColumnIndex("internal_https_port") != -1 ) {
					newServer.setInternalHttpsPort(Integer.parseInt( settingCur.getString(settingCur.getColumnIndex("internal_https_port")) ));
				}
				if( settingCur.getColumnIndex("external_http_port") != -1 ) {
					newServer.setExternalHttpPort( Integer.parseInt(settingCur.getString(settingCur.getColumnIndex("external_http_port"))) );
				}
				if( settingCur.getColumnIndex("external_https_port") != -1 ) {
					newServer.setExternalHttpsPort( Integer.parseInt(settingCur.getString(settingCur.getColumnIndex("external_https_port"))) );
				}
				mList.add(newServer);
				// The cursor moves once per loop, and the loop runs exactly getCount() times from
				// the first row.
				settingCur.moveToNext();
			}
		}
		// The cursor is closed whether or not it had rows.
		if (settingCur != null)
		{
			settingCur.close();
		}
		return mList;
	}

	private void showServerList() {

		// The list is fetched before the TAS sync below, so rows that sync adds or removes show on
		// the next call, such as the next onResume.
		mServerList = CommonResource.getServerController(this).getServerList("");

		// On a TAS device the stored remote row follows the system's box server. No system server
		// but a stored row means the row is deleted. A system server with no row means one is
		// added. When both exist, the same box server (matched on username, password and port) is
		// updated in place.
		if (QCL_BoxServerUtil.isTASDevice()) {
			QCL_Server remoteServerInDB = DBUtilityAP.getTVRemoteServer(this);
			QCL_Server remoteServerInSystem = QCL_HelperUtil.convertTASInfoToServer(QCL_BoxServerUtil.getTASServer());
			if (remoteServerInSystem == null) {
				if (remoteServerInDB == null) {
					//nothing
				} else {
					deleteTVRemoteServer(remoteServerInDB);
				}
			} else {
				remoteServerInSystem.updateModifiedTime();
				if (remoteServerInDB == null) {
					addTVRemoteServer(remoteServerInSystem);
				} else {
					QCL_BoxServerInfo boxServerInfo = new QCL_BoxServerInfo(remoteServerInDB.getUsername(), remoteServerInDB.getPassword());
					boxServerInfo.setPort(remoteServerInDB.getPort());
					if (QCL_BoxServerUtil.isSameBoxServer(boxServerInfo)) {
						updateServerToDB(remoteServerInDB);
					} else {
						// A different box server replaces the stored row but keeps its SSL
						// setting.
						remoteServerInSystem.setSSL(remoteServerInDB.getSSL());
						deleteTVRemoteServer(remoteServerInDB);
						addTVRemoteServer(remoteServerInSystem);
					}

				}

			}
		}

		// An empty or null list still gets an adapter, but with no handlers attached, and the list
		// view is hidden.
		if (mServerList == null || mServerList.size() == 0) {
			mServerListAdapter = new ServerListAdapter(LoginActivity.this, mServerList);
			mServerListView.setAdapter(mServerListAdapter);
			mServerListView.setVisibility(android.view.View.GONE);
		} else if (mServerList.size() > 0 ){
			mRemindLayout.setVisibility(android.view.View.GONE);
			mServerListAdapter = new ServerListAdapter(LoginActivity.this, mServerList);
			// The adapter reports edit-button, tap and long-press events through these handlers
			// with the row position in arg1.
			mServerListAdapter.setServerMoreEditNotifyHandler(serverMoreEditHandler);
			mServerListAdapter.setClickItemNotifyHandler(clickServerItemHandler);
			mServerListAdapter.setLongClickItemNotifyHandler(longClickServerItemHandler);
			mServerListView.setAdapter(mServerListAdapter);
			mServerListView.setVisibility(View.VISIBLE);
			mServerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		} else if (mServerListView != null ) {
			{
				mServerListView.setVisibility(View.GONE);
				mRemindLayout.setVisibility(android.view.View.VISIBLE);
			}
		}
	}

	/**
	 * Deletes the server from the server list off the UI thread, then reloads the list and shows a
	 * toast on the UI thread.
	 */
	public class ServerDelete extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Captured at construction, so a later long press that changes mServerLongClick does not
		 * change which server is deleted.
		 */
		private QCL_Server m_server;

		public ServerDelete(QCL_Server server) {
			m_server = server;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... urls) {
			// Deletion is by unique ID; the returned 0 is not read by onPostExecute.
			CommonResource.getServerController(LoginActivity.this).deleteServer(m_server.getUniqueID());
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Integer result) {
			// refresh the list and report the deletion
			showServerList();
			Toast.makeText(LoginActivity.this,
					getResources().getString(R.string.deleteDone),
					Toast.LENGTH_LONG).show();

		}
	}

	class BtnAddServerListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Opens the NAS search screen; its result comes back through onActivityResult.
			intent.setClass(LoginActivity.this, SearchNasActivity.class);
			intent.setAction("action_server_search");
			startActivityForResult(intent,REQUESTCODE_SERVERSEARCH);
		}
	}

	private class BtnSettingListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Settings are opened without a result, and onResume refreshes the list afterwards.
			intent.setClass(LoginActivity.this, LoginSettingActivity.class);
			LoginActivity.this.startActivity(intent);
		}
	}

	public Handler clickServerItemHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			int position = msg.arg1;
			Context mContext = LoginActivity.this.mContext;
			NotificationManager mNotifyMgr =
					(NotificationManager) LoginActivity.this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// All posted notifications are cleared before a manual login starts.
			mNotifyMgr.cancelAll();
			// Positions at or past the current row count are ignored, so a message from an adapter
			// that has since been rebuilt does not read past the list.
			if (position < LoginActivity.this.mServerListView.getCount()) {
				QCL_Server serverData = (QCL_Server) LoginActivity.this.mServerListView.getItemAtPosition(position);
				// The false flag matches checkAutoLogin, while the edit-result path in
				// onActivityResult passes true.
				mLoginNas.login(serverData, false);
			}
		}
	};


	public Handler serverMoreEditHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int position = msg.arg1;

			// A null row at a valid position opens nothing.
			if (position < LoginActivity.this.mServerListView.getCount()) {
				QCL_Server server = (QCL_Server) LoginActivity.this.mServerListView.getItemAtPosition(position);
				if (server != null)
					editServer2(server);
			}

		}
	};

	public Handler longClickServerItemHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int position = msg.arg1;

			if (position < LoginActivity.this.mServerListView.getCount()) {
				// The chosen row is stored for the dialogs that follow, which all read
				// mServerLongClick.
				mServerLongClick = (QCL_Server) LoginActivity.this.mServerListView.getItemAtPosition(position);
				showFunctionConfirmDialog();
			}

		}
	};

	private void onInfoAction() {
		Intent intent = new Intent(mContext, AboutQgetWithCommActivity.class);
		// Reorder-to-front brings an existing about screen forward rather than stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mContext.startActivity(intent);
	}

	public void showFunctionConfirmDialog() {

		// Indices 0, 1 and 2 of this array match ITEM_REMOVE, ITEM_EDIT and
		// ITEM_SELECT_OTHER_ADDRESS.
		final CharSequence[] items = {(String) getResources().getString(R.string.delete),
				(String) getResources().getString(R.string.edit) , getResources().getString(R.string.str_select_a_connection_method)};

		final CharSequence[] itemsTAS = {(String) getResources().getString(R.string.edit)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);


		try {
			DebugLog.log("");
			builder.setTitle(mServerLongClick.getName());
		} catch (Exception e) {
			DebugLog.log(e);
		}
		// A TAS server added automatically on a TAS device gets a list with only "edit", so index
		// 0 (ITEM_REMOVE's value) opens the editor.
		if (mServerLongClick.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice()) {
			builder.setItems(itemsTAS, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
						case ITEM_REMOVE:
							editServer2(mServerLongClick);
							break;

						case ITEM_EDIT:
							dialog.cancel();
							break;

						default:
							break;
					}
				}
			});
		}else{
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
						case ITEM_REMOVE:
							dialog.dismiss();
							// Delete first dismisses this list, then asks for confirmation in a
							// second dialog.
							showServerRemoveConfirmDialog();
							break;

						case ITEM_EDIT:
							editServer2(mServerLongClick);
							break;

						case ITEM_SELECT_OTHER_ADDRESS:
							// Lets LoginNas offer the server's other addresses to connect by.
							mLoginNas.selectConnectDlg(mServerLongClick);
							break;
						case ITEM_CANCEL:
							dialog.cancel();
							break;
						default:
							break;
					}
				}
			});
		}
		Dialog dialog = builder.create();
		dialog.show();

	}

	public void showServerRemoveConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The confirmation cannot be dismissed by back or an outside tap; only OK or cancel closes
		// it.
		builder.setTitle(mServerLongClick.getName())
				.setMessage(getResources().getString(R.string.confrimDelete))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.str_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								ServerDelete sd = new ServerDelete(mServerLongClick);
								// The delete runs on the shared full-task executor; the list
								// refreshes in onPostExecute.
								sd.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new Integer[0]);
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Removes the TV remote server entry from the settings table.
	 */
	public void deleteTVRemoteServer(QCL_Server server) {
		try {
			// The filter string is only logged; the query and delete below use a bound argument.
			String filter = "Settings_ServerID" + " = "  + server.getUniqueID();
			DebugLog.log("filter = " + filter);
			Cursor settingCur = this.getContentResolver().query(QGProvider.uriSettings,
					null, "Settings_ServerID" + "=?", new
							String[]{server.getUniqueID()}, null);
			// The delete runs only when the query finds at least one row with that unique ID.
			if (settingCur != null && settingCur.getCount() > 0) {
				this.getContentResolver().delete(QGProvider.uriSettings,
						"Settings_ServerID" + "=?", new String[]{server.getUniqueID()});
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}

	}

	/**
	 * Inserts the TV remote server into the settings table.
	 */
	public void addTVRemoteServer(QCL_Server server) {
		try {
			Calendar c = Calendar.getInstance();
			// The modify time is stored as local "yyyy-MM-dd HH:mm:ss" text.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String formattedDate = df.format(c.getTime());
			ContentValues settingsCV = new ContentValues();
			settingsCV.put("Settings_IP", server.getHost());
			settingsCV.put("Settings_NAS_Name", server.getName());
			settingsCV.put("Settings_PWD", server.getPassword());
			settingsCV.put("Settings_UserID", server.getUsername());
			settingsCV.put("Settings_HG_PLAYLIST", "HappyGet");
			settingsCV.put("Settings_SSL", server.getSSL());
			settingsCV.put("Settings_RememberPwd", server.getDoRememberPassword());
			settingsCV.put("Settings_LastMotifyTime", formattedDate);
			settingsCV.put("Settings_AuthSid", "");
			settingsCV.put("Settings_NAS_ModelName", server.getModelName().trim());
			settingsCV.put("Settings_NAS_DisplayModelName" , server.getDisplayModelName().trim());
			settingsCV.put("Settings_tv_remote_devices", true);
			settingsCV.put("Settings_SYSTEM_PORT", server.getSystemPort());
			settingsCV.put("Settings_SYSTEM_SSL_PORT", server.getSystemSSLPort());
			// With SSL "1" the system SSL port is stored as both the stored port and the user
			// port; otherwise the plain system port is used for both.
			if (server.getSSL().equals("1")) {
				settingsCV.put("Settings_PORT_KeyInByUser", server.getSystemSSLPort());
				settingsCV.put("Settings_PORT", server.getSystemSSLPort());
			} else {
				settingsCV.put("Settings_PORT_KeyInByUser", server.getSystemPort());
				settingsCV.put("Settings_PORT", server.getSystemPort());
			}
			settingsCV.put("Settings_WebDavPort", server.getWebDavPort());
			// The new row gets a fresh random UUID, not the server's unique ID, so later matches
			// use this stored value.
			settingsCV.put("Settings_ServerID", UUID.randomUUID().toString());
			settingsCV.put("Settings_Use_Auto_Port", (server.isUseAutoPort() == true) ? 1 : 0);
			settingsCV.put("Settings_Mac0", server.getMAC0());
			settingsCV.put("Settings_Mac_List", server.converMacListToString(server.getMacList()));
			settingsCV.put("Settings_User_Input_Internal_Port", server.getUserInputInternalPort());
			settingsCV.put("Settings_User_Input_External_Port", server.getUserInputExternalPort());
			settingsCV.put("Settings_User_Input_Port_Mode", server.getHostUseInputPortMode());
			settingsCV.put("Settings_Is_Ssl_Certificate_Stored", server.isSslCertificatePass());
			settingsCV.put("internal_http_port", server.getInternalHttpPort());
			settingsCV.put("internal_https_port", server.getInternalHttpsPort());
			settingsCV.put("external_http_port", server.getExternalHttpPort());
			settingsCV.put("external_https_port", server.getExternalHttpsPort());
			// Any failure while building or inserting is logged, and no row is added.
			DBUtilityAP.insertSettings(mContext, settingsCV);
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}


	public void updateServerToDB(QCL_Server server) {
		try {
			//handle db
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String formattedDate = df.format(c.getTime());

			// Looks up the row by unique ID; the update below runs only when this finds a row.
			Cursor settingCur = mContext.getContentResolver().query(QGProvider.uriSettings,
					null, "Settings_ServerID" + "=?", new String[]{server.getUniqueID()}, null);

			ContentValues settingsCV = new ContentValues();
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
			settingsCV.put("Settings_NAS_ModelName", server.getModelName().trim());
			settingsCV.put("Settings_NAS_DisplayModelName", server.getDisplayModelName().trim());
			settingsCV.put("Settings_tv_remote_devices", true);
			settingsCV.put("Settings_SYSTEM_PORT", server.getSystemPort());
			settingsCV.put("Settings_SYSTEM_SSL_PORT", server.getSystemSSLPort());
			if( server.isUseAutoPort() ) {
				settingsCV.put("Settings_Use_Auto_Port", 1);
			} else {
				settingsCV.put("Settings_Use_Auto_Port", 0);
			}

			settingsCV.put("Settings_User_Input_Internal_Port", server.getUserInputInternalPort());
			settingsCV.put("Settings_User_Input_External_Port", server.getUserInputExternalPort());
			settingsCV.put("Settings_User_Input_Port_Mode", server.getHostUseInputPortMode());
			if( server.isSslCertificatePass() ) {
				settingsCV.put("Settings_Is_Ssl_Certificate_Stored", 1);
			} else {
				settingsCV.put("Settings_Is_Ssl_Certificate_Stored", 0);
			}
			settingsCV.put("Settings_MyCloudNas", server.getMycloudnas());
			settingsCV.put("Settings_DDNS", server.getDDNS());

			settingsCV.put("internal_http_port", server.getInternalHttpPort());
			settingsCV.put("internal_https_port", server.getInternalHttpsPort());
			settingsCV.put("external_http_port", server.getExternalHttpPort());
			settingsCV.put("external_https_port", server.getExternalHttpsPort());

			// Globals are set for the server being written: the model name here, and the auth SID
			// cleared.
			Parameter.nasModelName = server.getModelName().trim();
			Parameter.authSid = "";


			DebugLog.log("settingCur.getCount() = " + settingCur.getCount());


			// For an existing row the address fields are blanked, which replaces the DDNS and
			// MyCloudNas values put above, and the global model name is reset to empty.
			if (settingCur.getCount() != 0) {

				// clear local ip, ddns, myQNAPcloud, external ip and vlink id
				settingsCV.put("Settings_Local_IP", "");

				settingsCV.put("Settings_DDNS", "");
				settingsCV.put("Settings_MyCloudNas", "");
				settingsCV.put("Settings_External_IP", "");
				settingsCV.put("Settings_Vlink_ID", "");
				Parameter.nasModelName = "";

				mContext.getContentResolver().update(QGProvider.uriSettings,
						settingsCV, "Settings_ServerID" + "=?", new String[]{server.getUniqueID()});
			}
			settingCur.close();
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}

	/**
	 * Writes the server's current port into the user-port column of the row with its setting ID;
	 * getServerList calls it when that column is empty.
	 */
	public void updatePortKeyInByUser(QCL_Server server) {

		ContentValues settingsCV = new ContentValues();
		settingsCV.put("Settings_PORT_KeyInByUser", server.getPort());

		String selection = "Settings_ID" + " = " + server.getSettingID();

		mContext.getContentResolver().update(QGProvider.uriSettings,
				settingsCV, selection, null);

	}

	public void editServer2(QCL_Server server) {
		// Request code 1 is passed, but the result is handled by resultCode in onActivityResult,
		// where result 1 triggers a login.
		Intent editIntent = LoginEditServer.createIntent(this, server, false, 0);
		editIntent.setAction("action_edit_server");
		startActivityForResult(editIntent, 1);
	}

	private void checkAutoLogin() {
		SharedPreferences sharedPrefs = mContext.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
		// Auto login needs the preference key to exist, to be true, and at least one row in the
		// list view. It then logs in to row 0, the first server in adapter order.
		if( sharedPrefs.contains("is_auto_login_checked")) {
			if( sharedPrefs.getBoolean("is_auto_login_checked", false) && (mServerListView!=null && mServerListView.getCount()>0) ) {
				QCL_Server server = (QCL_Server) mServerListView.getItemAtPosition(0);
				mLoginNas.login(server, false);
			}
		}
	}

}
