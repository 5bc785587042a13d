/*
 * Holds the shared state of one login attempt so a worker thread and a cancelling thread see the
 * same values: a cancel flag, an integer error code, the live HTTP connection and VlinkController,
 * a break flag, a new IP, a status listener and a process time. Every method is synchronized on
 * the instance, so cancel() acts on whichever connection was last registered. A connection must be
 * passed to setHttpUrlConnection before cancel() can disconnect it.
 */
package com.zendavel.login.controller.common;

import com.zendavel.common.connectivity.VlinkController;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.login.common.component.LoginStatusListener;

import java.net.HttpURLConnection;

public class ErrorHandlingContext {
	private boolean mCancel = false;
	/**
	 * Starts at code 2; reset() restores 2 and cancel() replaces it with 6.
	 */
	private int mErrorCode = 2;
	private HttpURLConnection mHttpURLConnection = null;
	private VlinkController mVlinkController = null;
	private boolean mBreakLogin = false;
	private String mNewIP = "";
	private LoginStatusListener mLoginStatusListener = null;
	private long mLoginTime = 0;

	public ErrorHandlingContext() {}

	/**
	 * Clears only the cancel flag, error code, connection and controller; the break flag, new IP,
	 * listener and process time keep their values across a reset.
	 */
	public synchronized void reset() {
		DebugLog.log("reset()");
		mCancel = false;
		mErrorCode = 2;
		mHttpURLConnection = null;
		mVlinkController = null;
	}

	public synchronized boolean isCancelled() {
		return mCancel;
	}

	public synchronized void cancel() {
		mCancel = true;
		mErrorCode = 6;
		if(mHttpURLConnection != null) {
			DebugLog.log("mHttpURLConnection.disconnect(): " + mHttpURLConnection);
			mHttpURLConnection.disconnect();
			mHttpURLConnection = null;
		}
		if(mVlinkController != null)
			mVlinkController.cancelRequest();
	}

	/**
	 * Unlike reset(), this leaves the error code at 6 after a cancel.
	 */
	public synchronized void resetCancel(){
		mCancel  = false;
	}

	public synchronized int getErrorCode() {
		return mErrorCode;
	}

	public synchronized void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	public synchronized boolean getBreakFlag()
	{
		return mBreakLogin;
	}

	public synchronized void setBreakFlag(boolean breakFlag)
	{
		mBreakLogin = breakFlag;
	}

	public synchronized void setHttpUrlConnection(HttpURLConnection httpUrlConnection){
		DebugLog.log("setHttpUrlConnection: " + httpUrlConnection);
		mHttpURLConnection = httpUrlConnection;
	}

	public synchronized VlinkController getVlinkController(){
		return mVlinkController;
	}

	public synchronized void setVlinkController(VlinkController vlinkController){
		mVlinkController = vlinkController;
	}

	public synchronized String getNewIP()
	{
		return mNewIP;
	}

	public synchronized void setNewIP(String ipAddress)
	{
		mNewIP = ipAddress;
	}

	public synchronized LoginStatusListener getLoginStatusListener()
	{
		return mLoginStatusListener;
	}

	public synchronized void setLoginStatusListener(LoginStatusListener loginStatusListener)
	{
		mLoginStatusListener = loginStatusListener;
	}

	public synchronized void setLoginProcessTime(long time) {
		mLoginTime = time;
	} 

	public synchronized long getLoginProcessTime() {
		return mLoginTime;
	}
}
