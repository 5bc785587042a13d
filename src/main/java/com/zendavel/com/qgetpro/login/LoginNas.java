/*
 * Runs a NAS login for an Android activity and applies its result. Each login path (UDP, TUTK, or
 * a connection-selection dialog) builds a fresh QBW_NASLoginHandler around a DownloadStationAPI,
 * and the result comes back through AuthLoginListener. On success the session and server data are
 * copied into the global settings, shared preferences and CommonResource before the registered
 * after-login processing runs. Failure statuses cancel the login and can open the server editor.
 * mSession, mServerID, mSelectedServer and mNasLoginHandler are overwritten by each login path and
 * read later by the listener and by the domain-list handler, which updates the stored server on a
 * background thread.
 */
package com.zendavel.com.qgetpro.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.QidControllerManager;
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
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.util.QCL_AutoPasteUtil;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.File;

/**
 * The Class LoginNas.
 */
public class LoginNas
{

	/** The m nas login handler. */
	private QBW_NASLoginHandler mNasLoginHandler = null;

	/** The m server id. */
	private String mServerID = null;

	/** The m selected server. */
	private QCL_Server mSelectedServer = null;

	/** The m session. */
	private QCL_Session mSession = null;

	/** The m activity. */
	private Activity mActivity;

	/** The m normal handler. */
	private Handler mNormalHandler = null;

	/** The m settings. */
	private GlobalSettingsApplication mSettings;

	/** The m setting id. */
	private int mSettingID = -1;

	/**
	 * Dispatches to the interface registered through setAfterLoginNas. The constructor registers
	 * mAfterLoginNasMachine, which is also kept here so loginFinished can hand it the command
	 * result controller.
	 */
	private AfterLoginNas mAfterLoginNas;
	private AfterLoginNasMachine mAfterLoginNasMachine;
	/**
	 * Its setSettings(server) is called before each login and again when the login reports a
	 * forced-SSL server update.
	 */
	private AppApplication mAppApplication;

	/**
	 * Replaced by the controller passed to loginFinished. The domain-list thread then uses it for
	 * the cloud-link and domain-list lookups.
	 */
	protected QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

	/** Opens the server editor; msg.what tells the editor why. */
	private Handler gotoEditNasHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Builds the editor intent from mSession's server, so mSession must be set before a
			// message arrives; loginFinished does this for statuses 53 and 54. msg.what (1 or 2)
			// is passed as the editor's reason.
			Intent intent = LoginEditServer.createIntent(mActivity,
					mSession.getServer(), false, msg.what);
			intent.setAction("action_edit_server");// reedit's task
			mActivity.startActivity(intent);
		}
	};

	/** Stops the running login. */
	public Handler loginHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every message is handled the same way. loginFinished sends message 0 here after a
			// failure status, once it has already cancelled the handler itself.
			super.handleMessage(msg);

			// dismiss a window or progress dialog
			mNasLoginHandler.disableProgressDialog();

			DebugLog.log("stopLogin");
			if (mNasLoginHandler != null)
				mNasLoginHandler.cancel();
			// interrupt only sets the thread's flag, so whether a running lookup stops depends on
			// the calls it is blocked in.
			if (mUpdateDomainListThread != null)
				mUpdateDomainListThread.interrupt();
		}
	};

	/**
	 * Replaced each time mUpdateDomainListHandler handles a message, so it holds only the latest
	 * thread.
	 */
	private Thread mUpdateDomainListThread;

	/**
	 * 
	 * @param context
	 *            context
	 * @param server
	 *            the selected server.
	 * @param mUpdateServerInfoHandler
	 *            handler passed to the after-login processing.
	 * @param mNormalHandler
	 *            handler notified about two-step verification.
	 */
	public LoginNas(Activity context, QCL_Server server,
			Handler mUpdateServerInfoHandler, Handler mNormalHandler)
	{
		// Must be set before init(), which reads mActivity.
		mActivity = context;
		init();
		// With a null server, mSelectedServer stays null until setSelectedServer or a login path
		// sets it.
		if (server != null)
			mSelectedServer = server;
		mAppApplication = new AppApplication();
		// The machine is registered before getApplication so that mSettings comes from it.
		mAppApplication.register(new AppApplicationMachine(mActivity));
		mSettings = mAppApplication.getApplication();

		mAfterLoginNas = new AfterLoginNas();
		// The update handler is used only by the after-login machine and not elsewhere in this
		// class.
		mAfterLoginNasMachine = new AfterLoginNasMachine(mActivity, mSettings,
				mUpdateServerInfoHandler);
		setAfterLoginNas(mAfterLoginNasMachine);
		this.mNormalHandler = mNormalHandler;
	}

	/**
	 * Sets session.
	 * 
	 * @param session
	 *            the session
	 */
	public void setSession(QCL_Session session)
	{
		this.mSession = session;
	}

	/**
	 * Gets session.
	 * 
	 * @return the session
	 */
	public QCL_Session getSession()
	{
		return mSession;
	}

	public void setServerId(String serverId)
	{
		this.mServerID = serverId;
	}

	/**
	 * Sets selected server.
	 * 
	 * @param server
	 *            the server
	 */
	public void setSelectedServer(QCL_Server server)
	{
		this.mSelectedServer = server;
	}

	/**
	 * Sets after login nas.
	 * 
	 * @param afterLoginNas
	 *            the after login nas
	 */
	public void setAfterLoginNas(AfterLoginNasInterface afterLoginNas)
	{
		mAfterLoginNas.register(afterLoginNas);
	}

	/**
	 * Inits the.
	 */
	private void init()
	{
		// Refreshes the network info and constructs HttpRequestSSLUtil only for its constructor's
		// effect. It then installs a new server controller that later
		// CommonResource.getServerController calls return.
		SystemConfig.updateNetworkInfo(mActivity);
		new HttpRequestSSLUtil(mActivity);

		CommonResource.setServerController(new QBW_ServerController(mActivity));
	}

	/**
	 * Shows the connection selection dialog for the given server.
	 */
	public void selectConnectDlg(QCL_Server server)
	{
		try
		{
			// Records the settings and ids and clears the server's login-related list. It then
			// lets a freshly built handler show the selection dialog, and results reach a new
			// AuthLoginListener. Any exception is only logged.
			mAppApplication.setSettings(server);
			mSettingID = server.getSettingID();
			mServerID = server.getUniqueID();
			server.cleanLoginRelatedList();
			if (mNasLoginHandler != null)
				mNasLoginHandler = null;

			mNasLoginHandler = new QBW_NASLoginHandler.Builder(mActivity)
					.setQBW_AuthenticationAPI(
							new DownloadStationAPI(mActivity, server))
					.setLaunchBehavior(1)
					.setSupportRedirect(true).create();
			mNasLoginHandler.showSelectConnectDlg(new AuthLoginListener(),
					server);
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
	}

	/**
	 * Login.
	 */
	public void login(QCL_Server server, boolean isDefaultLogin)
	{
		// Settings and the setting id change before the network check, so they change even when
		// the method returns early.
		mAppApplication.setSettings(server);
		mSettingID = server.getSettingID();
		SystemConfig.updateNetworkInfo(mActivity);

		/* check the internet is connecting. */
		if (!QCL_NetworkCheck.networkIsAvailable(mActivity))
		{
			// Without a network, only a toast is shown and no handler is built.
			Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG)
					.show();
			return;
		}

		/* Ask for the credentials if this is not a default login and the password is not remembered. */
		if ((!isDefaultLogin) && (!server.getDoRememberPassword().equals("1")))
		{
			// Only "1" counts as a remembered password. In this branch isDefaultLogin is always
			// false, and the dialog starts the UDP login itself when OK is pressed.
			try
			{
				mSelectedServer = server;
				showDialogIsRemeberPasswordOFF(isDefaultLogin);
			}
			catch (Exception e)
			{
				DebugLog.log(e);
			}
		}
		else
		{
			// Reached for a default login or a remembered password. Both connect lists are cleared
			// before the UDP login starts, and it gets an empty QCL_IPInfoItem.
			mServerID = server.getUniqueID();
			server.cleanAlreadyConnectList();
			server.cleanConnectList();
			if (mNasLoginHandler != null)
				mNasLoginHandler = null;
			mNasLoginHandler = new QBW_NASLoginHandler.Builder(mActivity)
					.setQBW_AuthenticationAPI(
							new DownloadStationAPI(mActivity, server))
					.setSupportRedirect(true)
					.setLaunchBehavior(1)
					.create();
			mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(), server,
					new QCL_IPInfoItem(), isDefaultLogin);
		}
	}

	public void LoginActivityWithTUTK()
	{
		// Relogs the server of CommonResource.selectedSession, which loginFinished stores on
		// status 50. If none is stored, the getServer call throws and the catch below runs.
		DebugLog.log("[QNAP]---LoginActivityWithTUTK()");
		try
		{
			mSession = CommonResource.selectedSession;
			mServerID = CommonResource.selectedSession.getServer().getUniqueID();

			mSelectedServer = CommonResource.selectedSession.getServer();
			// Drops the old session from the session manager singleton before the new login.
			if (mSession != null)
				QBW_SessionManager.getSingletonObject()
						.removeSession(mSession);
			// Blanks the MAC, model names and the isQGenie flag on the stored server object before
			// the TUTK login. The flag also decides whether the credentials dialog offers a guest
			// login.
			mSelectedServer.setMAC0("");

			mSelectedServer.setModelName("");
			mSelectedServer.setInternalModelName("");
			mSelectedServer.setDisplayModelName("");

			mSelectedServer.setIsQGenie(false);
			mSelectedServer.cleanAlreadyConnectList();
			mSelectedServer.cleanConnectList();
			if (mNasLoginHandler != null)
				mNasLoginHandler = null;
			mNasLoginHandler = new QBW_NASLoginHandler.Builder(mActivity)
					.setQBW_AuthenticationAPI(
							new DownloadStationAPI(mActivity, mSelectedServer))
					.setSupportRedirect(true)
					.setLaunchBehavior(1)
					.create();
			mNasLoginHandler.NASLoginWithTUTK(new AuthLoginListener(),
					mSelectedServer, new QCL_IPInfoItem());
		}
		catch (Exception e)
		{
			DebugLog.log(e);
			// Posted with runOnUiThread so the progress dialog is dismissed on the UI thread,
			// whichever thread this method ran on.
			mActivity.runOnUiThread(new Runnable()
			{

				public void run()
				{
					if (mNasLoginHandler != null)
						mNasLoginHandler.disableProgressDialog();
				}
			});
		}
	}

	public void setTwoStepSecurityCode(QCL_AutoPasteUtil aptPaster)
	{
		if (mNasLoginHandler != null)
		{
			// Does nothing until some login path has built a handler. It passes the clipboard text
			// as the code for the two-step verification announced by notifyTwoStepVerification.
			mNasLoginHandler.setSecurtiyCode(aptPaster.getClipboardText());
		}
	}

	/**
	 * 
	 * @param serverID
	 *            current selected server unique id. this will set to
	 *            qfile_preferences to check last login server.
	 */
	private void checkServer(String serverID)
	{
		// clear cache directory if the server has changed.
		String mLastServerID = mActivity.getSharedPreferences(
				"qfile_preferences", 0).getString("mServerID", "");
		// The stored id defaults to "", so the first login with a non-empty id counts as a change.
		// For example, last "A" and now "B" stores "B" and deletes the top-level entries of the
		// cache directory, while a repeat login to "B" leaves both untouched.
		if (!serverID.toString().equals(mLastServerID.toString()))
		{
			// save current server id to preferences file
			mActivity
					.getSharedPreferences("qfile_preferences", 0)
					.edit()
					.putString("mServerID", serverID).commit();

			// clear cache directory
			File dir = mActivity.getCacheDir();
			File[] children = dir.listFiles();
			for (File child : children)
				child.delete();
		}
	}

	/**
	 * Show dialog if is remeber password off.
	 * 
	 * @param isDefaultLogin
	 *            passed on to the login started from the dialog
	 */
	public void showDialogIsRemeberPasswordOFF(final boolean isDefaultLogin)
	{
		// Not cancelable, so only the OK and Cancel buttons close it.
		final Dialog dialog = new Dialog(mActivity);
		dialog.setTitle(mSelectedServer.getName());
		dialog.setContentView(R.layout.hd_dialog_username_or_password);
		dialog.setCancelable(false);
		final EditText editTextUsername = (EditText) dialog
				.findViewById(R.id.editText_username);
		final EditText editTextUserpassword = (EditText) dialog
				.findViewById(R.id.editText_userpassword);
		final CheckBox checkBoxRememberPassword = (CheckBox) dialog
				.findViewById(R.id.checkBox_RememberPassword);
		editTextUserpassword.setNextFocusDownId(R.id.checkBox_RememberPassword);
		final View viewGuestLogin = dialog
				.findViewById(R.id.linearlayout_GuestLogin);
		final CheckBox checkBoxGuestLogin = (CheckBox) dialog
				.findViewById(R.id.checkBox_GuestLogin);
		checkBoxGuestLogin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						// A guest login uses the user "guest" with no password. Remember-password
						// is forced on and locked, and the password field is emptied and disabled.
						// Unchecking sets the user back to "admin" and restores the field and its
						// hint.
						if (isChecked)
						{
							editTextUsername.setText("guest");
							checkBoxRememberPassword.setEnabled(false);
							checkBoxRememberPassword.setChecked(true);
							editTextUserpassword.setText("");
							editTextUserpassword.setEnabled(false);
							editTextUserpassword.setHint("");
						}
						else
						{
							editTextUsername.setText("admin");
							checkBoxRememberPassword.setEnabled(true);
							editTextUserpassword.setText("");
							editTextUserpassword.setEnabled(true);
							editTextUserpassword.setHint(R.string.hint_userpassword);
						}
					}
				});
		// For isQGenie servers the username field is locked and the guest checkbox switches it
		// between "guest" and "admin".
		if (mSelectedServer.isQGenie())
		{
			viewGuestLogin.setVisibility(View.VISIBLE);
			editTextUsername.setEnabled(false);
		}
		else
		{
			viewGuestLogin.setVisibility(View.GONE);
			editTextUsername.setEnabled(true);
		}
		String userName = "";
		boolean isRememberPassword = false;
		userName = mSelectedServer.getUsername();
		// Prefilled from the stored server. Focus goes to the password when a username already
		// exists.
		isRememberPassword = mSelectedServer.getDoRememberPassword().equals(
				"1");

		DebugLog.log("isRememberPassword = " + isRememberPassword);

		editTextUsername.setText(userName);
		checkBoxRememberPassword.setChecked(isRememberPassword);
		if (mSelectedServer.getUsername().isEmpty())
		{
			editTextUsername.requestFocus();
		}
		else
		{
			editTextUserpassword.requestFocus();
		}
		Button buttonOK = (Button) dialog.findViewById(R.id.btn_ok);
		Button buttonCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		buttonOK.setText(mActivity.getResources().getString(R.string.login));
		buttonOK.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// get the entered credentials
				String userName = "";
				String userPassword = "";
				boolean isRememberPassword = false;
				// Empty fields give "" rather than reading the text.
				if (editTextUsername != null && editTextUsername.length() > 0)
					userName = editTextUsername.getText().toString();
				if (editTextUserpassword != null
						&& editTextUserpassword.length() > 0)
					userPassword = editTextUserpassword.getText().toString();
				if (checkBoxRememberPassword != null)
					isRememberPassword = checkBoxRememberPassword.isChecked();

				mSelectedServer.setUsername(userName);
				mSelectedServer.setPassword(userPassword);
				// Stored as "1" or "0", the same form login() tests for.
				mSelectedServer.setRememberPassword(isRememberPassword ? "1"
						: "0");

				// The guest flag changes only for isQGenie servers and is otherwise left as it
				// was.
				if (mSelectedServer.isQGenie())
				{
					if (userName.equals("guest"))
					{
						mSelectedServer.setIsGuestLogin(true);
					}
					else
					{
						mSelectedServer.setIsGuestLogin(false);
					}
				}

				// The entered credentials are persisted before the login starts, so they are kept
				// even if the login then fails.
				QBW_ServerController mServerController = CommonResource
						.getServerController(mActivity);
				if (mServerController != null)
				{
					mServerController.updateServer(
							mSelectedServer.getUniqueID(), mSelectedServer);
				}

				// hide soft keyboard
				QCL_ScreenUtil.hideSoftInput(mActivity,
						editTextUsername.getWindowToken());
				dialog.cancel();

				// Repeats the setup that login() skipped on the dialog path, then starts a UDP
				// login with the captured isDefaultLogin.
				mAppApplication.setSettings(mSelectedServer);
				mSettingID = mSelectedServer.getSettingID();
				// login
				if (mNasLoginHandler != null)
					mNasLoginHandler = null;
				mNasLoginHandler = new QBW_NASLoginHandler.Builder(mActivity)
						.setQBW_AuthenticationAPI(
								new DownloadStationAPI(mActivity, mSelectedServer))
						.setSupportRedirect(true)
						.setLaunchBehavior(1)
						.create();
				mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(),
						mSelectedServer, new QCL_IPInfoItem(), isDefaultLogin);
			}
		});
		// Cancel starts no login. The stored server is left unchanged.
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// hide soft keyboard
				QCL_ScreenUtil.hideSoftInput(mActivity,
						editTextUsername.getWindowToken());
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Stores whether the NAS firmware is at least QTS 4.2.0.
	 */
	private void setNASVersionQTSFlag()
	{
		// Reads the static GlobalSettingsApplication.mServer, which loginFinished assigns before
		// calling this, so the call must stay after that assignment. The flag is written with
		// commit, which writes synchronously.
		boolean isQTSVersionServer = QCL_FirmwareParserUtil.validNASFWversion(
				"4.2.0",
				GlobalSettingsApplication.mServer.getFWversion());
		SharedPreferences preferences = mActivity.getSharedPreferences(
				"qfile_preferences", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("is_nas_qts_v4", isQTSVersionServer);
		editor.commit();

	}

	/**
	 * Save login time stamp.
	 */
	private void saveLoginTimeStamp()
	{
		long nCurrentTimeStamp = System.currentTimeMillis();
		DebugLog.log("Login Time : " + nCurrentTimeStamp);
		SharedPreferences preferences = mActivity.getSharedPreferences(
				"qfile_preferences", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("last_login_timestamp", nCurrentTimeStamp);
		// apply writes the timestamp asynchronously, unlike the commit used for the firmware flag.
		editor.apply();
	}

	public void signinQID(QCL_Server mTargetServer, String assignedQID)
	{
		// An empty or null QID adds no assignedQid or site extras. Status 61, for example, passes
		// the server's own QID, and QCL_CloudUtil supplies the matching sign-in site. The result
		// goes to the activity's onActivityResult under request code 10, not to this class.
		Intent qLogin = new Intent();
		Bundle b = new Bundle();

		if (mTargetServer != null)
			b.putParcelable("targetServer", mTargetServer);

		if (assignedQID != null && !assignedQID.isEmpty())
		{
			b.putString("assignedQid", assignedQID);
			String signinSiteUrl = QCL_CloudUtil.getSigninSiteByQid(mActivity,
					assignedQID);
			b.putString("qidLoginUrlSite", signinSiteUrl);
		}

		qLogin.putExtras(b);
		qLogin.setClass(mActivity, QBW_QidLogin.class);
		mActivity.startActivityForResult(qLogin, 10);
	}

	/**
	 * Only the two-step, forced-SSL and loginFinished callbacks act; the other callbacks are
	 * empty.
	 */
	public class AuthLoginListener implements QBW_LoginStatusListener
	{
		@Override
		public void notifyOnNasLoginStart(QCL_Server server,
				QCL_IPInfoItem loginIpItem)
		{
		}

		@Override
		public void notifyOnNasLoginEnd(QCL_Server server,
				QCL_IPInfoItem loginIpItem)
		{
		}

		@Override
		public void notifyConnectionTypeChange(String connectionType)
		{
		}

		@Override
		public void sendInformation(String information)
		{
		}

		@Override
		public void notifyTwoStepVerification(boolean isDirectSMSBtnShow)
		{
			// Sends what 1 with "isShowDlg" to the handler given to the constructor. The code
			// itself can then come back through setTwoStepSecurityCode.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isShowDlg", isDirectSMSBtnShow);
			msg.setData(bundle);

			msg.what = 1;
			mNormalHandler.sendMessage(msg);
		}

		@Override
		public void updateServerAsForceSSL(QCL_Server server)
		{
			if (mAppApplication != null)
				mAppApplication.setSettings(server);
		}

		@Override
		public void notifyBatteryInfo(String information, String batteryLog)
		{
		}

		@Override
		public void loginFinished(int loginStatus, QCL_Session session,
				QBW_CommandResultController commandResultController)
		{
			try
			{
				// Stored first so that the after-login machine and the domain-list thread use this
				// login's controller.
				mCommandResultController = commandResultController;
				mAfterLoginNasMachine
						.setCommandResultController(mCommandResultController);
				QBW_ServerController mServerController = CommonResource
						.getServerController(mActivity);
				DebugLog.log("AuthLoginListener called");
				DebugLog.log("AuthLoginListener newSession has sid = "
						+ (session != null && session.getSid() != null && !session.getSid().isEmpty()));
				DebugLog.log("event = " + loginStatus);
				// For any status whose session carries a server, that server is persisted before
				// the status is examined.
				if (session != null && session.getServer() != null)
					mServerController.updateServer(session.getServer()
							.getUniqueID(), session.getServer());
				DebugLog.log("loginFinished event = " + loginStatus);
				// login failures
				if (loginStatus == 52
						|| loginStatus == 51
						|| loginStatus == 42
						|| loginStatus == 43
						|| loginStatus == 53
						|| loginStatus == 54)
				{
					// 52, 51, 42, 43, 53 and 54 form the failure group. Only 53 and 54 go on to
					// the editor: 53 becomes msg.what 1 and 54 becomes 2. The others end here
					// after the cleanup.
					if (mNasLoginHandler != null)
					{
						mNasLoginHandler.cancel();
						mNasLoginHandler.disableProgressDialog();
					}
					// dismiss a window or progress dialog
					loginHandler.sendEmptyMessage(0);
					if (loginStatus == 53 || loginStatus == 54)
					{
						mSession = session;
						mServerID = session.getServer().getUniqueID();
						mSelectedServer = session.getServer();
						Message msg = new Message();
						if (loginStatus == 53)
							msg.what = 1; // Invalid Account
						else
							msg.what = 2; // Retry limit
						gotoEditNasHandler.sendMessage(msg);
						return;
					}
				}
				else if (loginStatus == 60)
				{
					// a QID device has to be chosen
					QBW_QidController mQidController = QidControllerManager
							.getInstance(mActivity);
					// With no QID controller or an empty cloud device list, QID sign-in opens
					// without an assigned QID. Otherwise the server is matched to a cloud device.
					// If that gives it a QID, login(server, false) runs again, which shows the
					// credentials dialog unless the password is remembered.
					if (mQidController == null
							|| mQidController.getCloudDeviceListCount() == 0)
					{
						signinQID(mSelectedServer, "");
					}
					else
					{
						mSelectedServer = mQidController
								.updateSimilarCloudDeviceToServer(mSelectedServer);
						if (mSelectedServer.getQid() == null
								|| mSelectedServer.getQid().isEmpty())
						{
							signinQID(mSelectedServer, "");
						}
						else
						{
							login(mSelectedServer, false);
						}
					}
				}
				else if (loginStatus == 61)
				{
					// QID sign-in needed
					signinQID(mSelectedServer, mSelectedServer.getQid());
				}
				else if (loginStatus == 50)
				{
					// login succeeded
					mSession = session;
					// A copy of the session becomes the global selected session, which
					// LoginActivityWithTUTK later relogs.
					mServerID = session.getServer().getUniqueID();
					DebugLog.log("mServerID = " + mServerID);
					mSelectedServer = session.getServer();
					// Store the session as the global selected session
					CommonResource.selectedSession = new QCL_Session(session);

					// Static server read by setNASVersionQTSFlag below.
					GlobalSettingsApplication.mServer = session.getServer();

					// A successful status with an empty sid is passed on as status 51, so the
					// after-login processing treats it as a failure.
					if (mSession != null && !mSession.getSid().equals(""))
					{
						if (mServerID != null && !mServerID.equals(""))
						{
							CommonResource.setServerID(mServerID);

						}
						// May wipe the cache when this server differs from the previous login's.
						checkServer(mServerID);

						// A server with no QID but a device name is matched to a cloud device and
						// saved again.
						if (mSelectedServer.getQid().isEmpty()
								&& !QCL_QNAPCommonResource
										.getDeviceNameFromServer(
												mSelectedServer).isEmpty())
						{
							QBW_QidController mQidController = QidControllerManager
									.getInstance(mActivity);
							if (mQidController != null
									&& mQidController.getCloudDeviceListCount() != 0)
							{
								mSelectedServer = mQidController
										.updateSimilarCloudDeviceToServer(mSelectedServer);
								mServerController.updateServer(
										mSelectedServer.getUniqueID(),
										mSelectedServer);
							}
						}
						// Domain-list work starts only when CommonResource sends this handler a
						// message.
						CommonResource
								.setUpdateDomainListHandler(mUpdateDomainListHandler);

						// save nas server information in global
						// settingsApplication
						mSettings.setRememberPwd(mSelectedServer
								.getDoRememberPassword());

						// The port comes from the session and the web server port from Parameter.
						mSettings.setportNum(String.valueOf(mSession
								.getPortInt()));
						mSettings
								.setWebServerPort(String
										.valueOf(Parameter.webServerPort));

						mSettings.setNasSid(mSession.getSid());
						mSettings.setUserName(mSelectedServer.getUsername());
						mSettings.setPasswd(mSelectedServer.getPassword());
						mSettings.setServerId(mSelectedServer.getUniqueID());
						mSettings.setSettingId(mSettingID);
						DebugLog.log("mSettingID = " + mSettings.getSettingId());

						// set the QTS version flag
						setNASVersionQTSFlag();

						// set login time stamp
						saveLoginTimeStamp();

						// save admin information in global settings application
						mSettings.setIsAdmin(mSession.isAdmin());
						DebugLog.log("ISAdmin : " + mSession.isAdmin());

						// The session host wins when it is non-empty; otherwise the stored
						// server's host is used.
						if (mSession.getServerHost() != null
								&& !mSession.getServerHost().equals(""))
							mSettings.setNasUrl(mSession.getServerHost());
						else
							mSettings.setNasUrl(mSelectedServer.getHost());
						// Runs last so the after-login processing sees the settings written above.
						mAfterLoginNas.process(loginStatus, mSession);
					}
					else
					{
						mAfterLoginNas.process(51, mSession);
					}
				}

			}
			catch (Exception e)
			{
				// Any exception is only logged, so the fields set before it stay as they are.
				DebugLog.log(e);
			}
		}

	}

	/**
	 * Fetches the domain list of the logged-in NAS and updates the stored
	 * server, asking for confirmation if it may not be the same NAS.
	 */
	private Handler mUpdateDomainListHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Each message starts a new thread.
			mUpdateDomainListThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Reads the server saved under mServerID, so it reflects the updateServer
					// calls made in loginFinished.
					QBW_ServerController mServerController = CommonResource
							.getServerController(mActivity);
					QCL_Server currentServer = mServerController
							.getServer(mServerID);
					// Only a server with a device name and no vlink id asks for cloud-link info.
					// The device id and, when connection info exists, the vlink id are copied onto
					// this server object.
					if (!QCL_QNAPCommonResource.getDeviceNameFromServer(
							currentServer).isEmpty()
							&& currentServer.getVlinkId().isEmpty())
					{
						VlinkController1_1 vlinkController = QBW_CloudLinkInfoManager
								.getInstance()
								.getVlinkInfo(
										new QBW_VlinkInfoConfiguration.Builder()
												.setServer(currentServer)
												.setLoginStatusListener(null)
												.setContext(mActivity).build(),
										mCommandResultController, true);
						if (vlinkController != null)
						{
							currentServer.setDeviceId(vlinkController
									.getSearchDeviceId());
							if (vlinkController
									.getCloudDeviceConnectionInfo() != null)
							{
								currentServer
										.setVlinkId(vlinkController
												.getCloudDeviceConnectionInfo()
												.getVlinkId());
							}
						}
					}

					// Fetched with the session from the last successful login.
					QCL_DomainIPList domainList = ListController
							.getDomainList(mSession, currentServer, mActivity,
									mCommandResultController);
					String dstVerifiedMsg = "";
					// The same-NAS check is skipped once the server is marked confirmed. An empty
					// message starts the domain-info update thread; a non-empty one opens a
					// warning confirm dialog with the same data.
					if (!mSession.getServer().isSameNasConfirmSuccess())
					{
						dstVerifiedMsg = QCL_QNAPCommonResource
								.checkIsSameNAS(mActivity, currentServer,
										domainList);
					}

					if (dstVerifiedMsg.isEmpty())
					{
						CommonResource.UpdateServerDomainInfoThread updateServerInfoThread = new CommonResource.UpdateServerDomainInfoThread(
								mActivity, currentServer, domainList, mServerID);
						updateServerInfoThread.start();
					}
					else
					{
						String msgTitle = mActivity.getResources().getString(
								R.string.warning);
						CommonResource.showConfirmDialog(mActivity, msgTitle,
								dstVerifiedMsg, currentServer, mSession,
								domainList, mServerID, mCommandResultController);
					}
				}
			});

			mUpdateDomainListThread.start();
		}
	};

}
