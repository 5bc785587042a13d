/*
 * Lock-guarded state for one login attempt: cancel and break flags, the result code, the active
 * HTTP connection and VlinkController, a new IP, a timing value, string-keyed extras and a
 * listener. Every method synchronizes on the instance. So cancel, called from another thread, can
 * disconnect the stored connection and stop the controller's request while the login thread reads
 * the flags.
 */
package com.zendavel.common.errorhandling;

import com.zendavel.common.connectivity.VlinkController;
import com.lanmetro.debugtools.DebugLog;

import java.net.HttpURLConnection;
import com.zendavel.login.common.component.LoginStatusListener;

import java.util.HashMap;

public class ErrorHandlingContext {
	
	// false -> not cancelled, true -> cancelled
	private boolean mCancel = false;
	// error code if logging failed
	private int mErrorCode = ErrorCode.LOGIN_CONNECT_TO_SERVER_FAILED;
	/**
	 * Held so cancel can disconnect it; cancel and reset both clear it.
	 */
	private HttpURLConnection mHttpURLConnection = null;
	private VlinkController mVlinkController = null;
	// set to break the login process
	private boolean mBreakLogin = false;
	
	private String mNewIP = "";
	
	private long mLoginTime = 0;
	
	/**
	 * Setting an existing key replaces its value; reset leaves this map untouched.
	 */
	private HashMap<String, Object> mMapExtraInfo = new HashMap<String, Object>();
	private LoginStatusListener mLoginStatusListener = null;

	/**
	 * Restores only the cancel flag, error code, connection and controller; the break flag, new
	 * IP, login time, extras and listener keep their values.
	 */
	public synchronized void reset() {
		DebugLog.log("reset()");
		mCancel = false;
		mErrorCode = ErrorCode.LOGIN_CONNECT_TO_SERVER_FAILED;
		mHttpURLConnection = null;
		mVlinkController = null;		
	}
	
	public synchronized boolean isCancelled() {
		return mCancel;
	}
	
	public synchronized void cancel() {
		mCancel = true;
		mErrorCode = ErrorCode.LOGIN_CANCELLED;
		if (mHttpURLConnection != null) {
			mHttpURLConnection.disconnect();
			mHttpURLConnection = null;
		}
		// Unlike the connection, the controller stays stored after cancelRequest, so
		// getVlinkController still returns it until reset or setVlinkController.
		if (mVlinkController != null) {
			mVlinkController.cancelRequest();
		}
	}
	
	// reset cancel flag only
	public synchronized void resetCancel() {
		mCancel = false;
	}

	public synchronized int getErrorCode() {
		return mErrorCode;
	}
	public synchronized void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}
	
	public synchronized boolean getBreakFlag() {
		return mBreakLogin;
	}
	public synchronized void setBreakFlag(boolean breakLogin) {
		mBreakLogin = breakLogin;
	}

	public synchronized void setHttpUrlConnection(HttpURLConnection connection) {
		DebugLog.log("setHttpUrlConnection: " + connection);
		mHttpURLConnection = connection;
	}

	public synchronized VlinkController getVlinkController() {
		return mVlinkController;
	}
	
	public synchronized void setVlinkController(VlinkController vlinkController) {
		mVlinkController = vlinkController;
	}

	public synchronized String getNewIP() {
		return mNewIP;
	}
	
	public synchronized void setNewIP(String newIP) {
		mNewIP = newIP;
	}
	
	public synchronized void setLoginProcessTime(long value) {
		 mLoginTime = value;
	}
	
	public synchronized long getLoginProcessTime() {
		return mLoginTime;
	}
	
	public synchronized Object getExtraInfo(String key) {
		return mMapExtraInfo.get(key);
	}
	
	public synchronized void setExtraInfo(String key, Object extraInfo) {
		mMapExtraInfo.put(key, extraInfo);
	}

	public synchronized LoginStatusListener getLoginStatusListener() {
		return mLoginStatusListener;
	}

	public synchronized void setLoginStatusListener(LoginStatusListener loginStatusListener) {
		mLoginStatusListener = loginStatusListener;
	}
}
