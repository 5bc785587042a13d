/*
 * Logs back in to the server saved as the current login record and reports the outcome to a
 * caller's Handler. The constructor finds the application object, loads the saved record into
 * m_server through setServer() and installs a server controller. login() then runs the attempt on
 * a worker thread. On success it writes the session's addresses, port and sid back to the database
 * (updateDBdata) and into the application settings (setSettings), in that order. Whatever the
 * outcome, it posts a message whose "LoginStatus" is 1 on failure.
 */
package com.zendavel.loginagain;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.login.common.SystemConfig;
import com.zendavel.com.qgetpro.login.controller.DownloadStationAPI;
import com.zendavel.com.qgetpro.login.controller.ListController;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import android.text.TextUtils;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.HashMap;

public class LoginAgain {
	private String m_userName;
	private String m_nasIP;
	public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
	private GlobalSettingsApplication m_settings = null;
	private QCL_Server m_server;
	private QCL_Session newSession;
	private Context m_context;
	private Handler mHandler;
	private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
	/**
	 * Set to 1 by the worker thread on any failure and sent as "LoginStatus"; the shown code never
	 * sets it back to 0.
	 */
	private int loginStatus = 0;
	/**
	 * When true, login() skips the multi-address path and connects straight to the saved host and
	 * port.
	 */
	private boolean bNewLogin = false;

	/**
	 * The context must be a Service or an Activity whose application is a
	 * GlobalSettingsApplication; the Activity cast is tried only after the Service cast fails.
	 */
	public LoginAgain(Context context, Handler mHandler) {
		m_context = context;
		this.mHandler = mHandler;
		m_server = new QCL_Server();
		try {
			m_settings = (GlobalSettingsApplication) ((Service) m_context)
					.getApplication();
		} catch (ClassCastException e) {
			m_settings = (GlobalSettingsApplication) ((Activity) m_context)
					.getApplication();
		}
		// Fills m_server before anything can call login(), which reads host, port and the address
		// lists from it.
		setServer();
		CommonResource.setServerController(new QBW_ServerController(m_context));

	}

	/**
	 * Copies the database's current login record into m_server and publishes its saved sid to
	 * DownloadStationAPI.nasAuthSid. With a null or empty record nothing changes. The integer
	 * fields go through Integer.parseInt, so a missing or non-numeric value throws
	 * NumberFormatException.
	 */
	public void setServer() {
		HashMap<String, String> settingMap = DBUtilityAP.getNowLoginUser(m_context);
		if (settingMap != null && settingMap.size() != 0) {
			m_server.setName(settingMap.get("FIELD_SETTINGS_NAS_Name"));
			m_server.setHost(settingMap.get("FIELD_SETTINGS_IP"));
			m_server.setUsername(settingMap.get("FIELD_SETTINGS_UserID"));
			m_server.setPassword(settingMap.get("FIELD_SETTINGS_PWD"));
			m_server.setPort((settingMap.get("FIELD_SETTINGS_PORT")));
			m_server.setRememberPassword(settingMap.get("FIELD_SETTINGS_RememberPwd"));
			m_server.setSSL(settingMap.get("FIELD_SETTINGS_SSL"));
			DownloadStationAPI.nasAuthSid = settingMap.get("FIELD_SETTINGS_NasAuthSid");
			String lanIP = settingMap.get("FIELD_SETTINGS_Local_IP");
			// The stored local-IP string is turned into the map form that m_server keeps, which
			// login() later checks for size zero.
			HashMap<String, String> nIPlist = m_server.converStringToIPList(lanIP);
			m_server.setLocalIP(nIPlist);
			m_server.setMycloudnas(settingMap.get("FIELD_SETTINGS_MyCloudNas"));
			m_server.setDDNS(settingMap.get("FIELD_SETTINGS_DDNS"));
			m_server.setExternalIP(settingMap.get("FIELD_SETTINGS_External_IP"));
			m_server.setUniqueID(settingMap.get("FIELD_SETTINGS_ServerID"));
			m_server.setLoginFirstPriority(Integer.parseInt(settingMap.get("FIELD_SETTINGS_LoginFirst")));
			m_server.setLastConnectType(Integer.parseInt(settingMap.get("FIELD_SETTINGS_LastConnectType")));
			// This overwrites the port set a few lines above, so the user-entered port is the one
			// that stays in m_server.
			m_server.setPort(settingMap.get("FIELD_SETTINGS_PORT_KeyInByUser"));
			// A stored 0 means false; any other number means true.
			if (Integer.parseInt(settingMap.get("FIELD_SETTINGS_RememberLoginFirst")) == 0) {
				m_server.setRememberLoginFirstPriority(false);
			} else {
				m_server.setRememberLoginFirstPriority(true);
			}
		}
	}

	public void loginHappyGetDownloadStation() {

	}

	/**
	 * Returns at once; the result arrives later as a Handler message from the worker thread.
	 */
	public void login() {
		Log.v("LoginAgain", "m_server.getport:" + m_server.getPort());
		newSession = new QCL_Session();
		Thread thread = new Thread() {
			public void run() {
				try {
					// && binds tighter than ||, so bNewLogin being true alone picks the direct
					// path. Otherwise the direct path is chosen only when the host lacks the
					// lower-case marker and every alternate address field is empty. Example: host
					// "box", no LAN IPs and empty external, cloud and DDNS strings go direct.
					if (!m_server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)
							&& m_server.getLocalIP().size() == 0
							&& m_server.getExternalIP().equals("")
							&& m_server.getMycloudnas().equals("")
							&& m_server.getDDNS().equals("") || bNewLogin == true) {
						Log.v("LoginAgain", "first");
						QCL_IPInfoItem HostItem = new QCL_IPInfoItem(m_server.getHost(), m_server.getPort(), -1, 0, 1, true, false);
						newSession = QBW_SessionManager.getSingletonObject().acquireSession(
										m_server, HostItem, mCommandResultController);
					} else {
						Log.v("LoginAgain", " m_server.getLocalIP().size() = "+ m_server.getLocalIP().size());
						Log.v("LoginAgain", "m_server.getExternalIP() = "+ m_server.getExternalIP());
						Log.v("LoginAgain", "m_server.getMycloudnas() = "+ m_server.getMycloudnas());
						Log.v("LoginAgain", "m_server.getDDNS() = "+ m_server.getDDNS());
						// The session manager is given m_server with all its address fields and
						// picks the address itself.
						newSession = QBW_SessionManager.getSingletonObject().acquireSession(
										m_server, mCommandResultController, true);
					}

					Log.v("LoginAgain", "   newSession has sid= "+ (newSession.getSid().length() > 0));
					Log.v("LoginAgain", "  mErrorHandlingContext.getErrorCode()= "+ mCommandResultController.getErrorCode());
					// Success needs both a non-empty sid and an error code of 0 from the result
					// controller; anything else counts as failure.
					if (newSession != null && newSession.getSid().length() > 0	&& mCommandResultController.getErrorCode() == 0) {
						Log.v("LoginAgain", "success");
						updateDBdata(newSession, m_server);
						setSettings(newSession, m_server);
					} else {
						Log.v("LoginAgain", "fail");
						loginStatus = 1;
					}
				} catch (Exception e) {
					// Any exception in the attempt ends here and is reported the same way as a
					// failed login.
					Log.v("LoginAgain", "fail2");
					loginStatus = 1;
				}
				// Sent on every path, so the handler always gets exactly one reply per login()
				// call.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("LoginStatus", loginStatus);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		};
		thread.start();

	}

	/**
	 * Fetches the server's current domain list using the newSession field and flattens it into
	 * four strings. Those strings go to SystemConfig.domainNames and, with port, sid and host,
	 * into the current settings row. Example: LAN IPs ["x","y"] are stored as "x,y".
	 */
	public void updateDBdata(QCL_Session session, QCL_Server server) {
		Log.v("LoginAgain", "updateDBdata");
		QCL_DomainIPList domainList = ListController.getDomainList(newSession, server, m_context, null);
		String[] domains = {TextUtils.join(",", domainList.getLanIPs()), domainList.getMyCloudNas(),
				TextUtils.join(",", domainList.getDdnsList()), domainList.getExtIP()};
		// The array order is LAN IPs, cloud name, DDNS list, external IP; the database columns
		// below read it by those same indexes.
		SystemConfig.domainNames = domains;
		ContentValues cv = new ContentValues();
		cv.put("Settings_Local_IP", domains[0]);
		cv.put("Settings_MyCloudNas", domains[1]);
		cv.put("Settings_DDNS", domains[2]);
		cv.put("Settings_External_IP", domains[3]);
		cv.put("Settings_PORT", String.valueOf(session.getPortInt()));
		cv.put("Settings_WebDavPort", String.valueOf(Parameter.webServerPort));
		cv.put("Settings_LastConnectType",server.getLastConnectType());
		cv.put("Settings_NasAuthSid", session.getSid());
		cv.put("Settings_LoginUseHost", session.getServerHost());
		// The row updated is the one whose id comes from the application settings, not from the
		// saved login record.
		DBUtilityAP.updateSettings(m_context, m_settings.getSettingId(), cv);
	}

	/**
	 * The parameter m_server hides the field of the same name, so the values come from the
	 * caller's server object.
	 */
	public void setSettings(QCL_Session session, QCL_Server m_server) {
		m_settings.setRememberPwd(m_server.getDoRememberPassword());
		m_settings.setportNum(String.valueOf(session.getPortInt()));
		m_settings.setWebServerPort(String.valueOf(Parameter.webServerPort));
		m_settings.setNasSid(session.getSid());
		m_settings.setUserName(m_server.getUsername());
		m_settings.setPasswd(m_server.getPassword());
		// Uses the host the session actually connected to; when it is null or empty, it falls back
		// to the saved host.
		if (session.getServerHost() != null
				&& !session.getServerHost().equals(""))
			m_settings.setNasUrl(session.getServerHost());
		else
			m_settings.setNasUrl(m_server.getHost());

	}
}
