/*
 * Sends debug messages to Android's logcat, tagged with the calling thread, class, method and
 * line, behind a static on/off flag that can also be saved in shared preferences. log checks the
 * flag, reads the caller's frame from the current stack trace and writes it with Log.d. When
 * LogReporter says so, log also queues the same message to LogReporter. logE writes at error level
 * whatever the flag says, and strictMode installs StrictMode thread and VM policies only while the
 * flag is on.
 */
package com.lanmetro.debugtools;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

public class DebugLog {

	/**
	 * Single process-wide switch read by log and strictMode; it starts true and is never loaded
	 * from preferences here, so a saved choice takes effect only when a caller passes
	 * isEnableDebugMode's result to setEnable.
	 */
	private static boolean DEBUG = true;

	public static void setEnable(boolean enable)
	{
		DEBUG = enable;
	}
	
	/**
	 * Also kept in the app's preferences, where isEnableDebugMode reads it.
	 */
	public static void setEnable(Context context, boolean enable)
	{
		DEBUG = enable;
		// A null context changes only the in-memory flag; apply writes the preference
		// asynchronously.
		if (context != null)
			context.getSharedPreferences(PREFERENCE_NAME, 0).edit().putBoolean(PREFERENCE_KEY, enable).apply();
	}

	public static boolean isEnableDebugMode(Context context, boolean defaultValue)
	{
		if (context == null)
			return defaultValue;
		return context.getSharedPreferences(PREFERENCE_NAME, 0).getBoolean(PREFERENCE_KEY, defaultValue);
	}

	private static final String PREFERENCE_NAME = "debuglog";
	private static final String PREFERENCE_KEY = "enable";

	public static boolean getEnable()
	{
		return DEBUG;
	}

	public static void log(Throwable e)
	{
		log(String.valueOf(e));
	}
	
	public static void log(String message)
	{
		if(DEBUG)
		{
			String strMsg = message;
			try
			{
				long threadId = Thread.currentThread().getId();
		    	// Every entry point uses frame 3, so a call through log(Throwable), which adds one
		    	// frame, reports a frame one level nearer than a direct call. lastIndexOf gives -1
		    	// when there is no dot, so the whole name is kept; "com.a.Foo" becomes "Foo".
		    	String strFullClassName = Thread.currentThread().getStackTrace()[3].getClassName();
		    	String strClassName = strFullClassName.substring(strFullClassName.lastIndexOf(".") + 1);
		    	String strMethodName = Thread.currentThread().getStackTrace()[3].getMethodName();
		    	int intLineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
				Log.d("thread: "+threadId+" - " + strClassName + "." + strMethodName + "():" + intLineNumber, 
					  		"at " + strFullClassName  + "." + strMethodName + "(" + strClassName + ".java:" + intLineNumber + ")\n[ " + strMsg + " ]");
				if (LogReporter.sharedInstance().isWriteToFileDirectly())
					LogReporter.sharedInstance().addDebugMessageToQueue(threadId, Thread.currentThread().getPriority(), strClassName + "." + strMethodName + "():" + intLineNumber, strMsg);
			}
			catch(Exception e)
			{
				// Any failure, such as a stack with fewer than four frames, is printed and the
				// message is dropped.
				e.printStackTrace();
				return;
			}
		}
	}
	
	public static void logE(String message)
	{
		{
			String strMsg = message;
			try
			{
		    	String strFullClassName = Thread.currentThread().getStackTrace()[3].getClassName();
		    	String strClassName = strFullClassName.substring(strFullClassName.lastIndexOf(".") + 1);
		    	String strMethodName = Thread.currentThread().getStackTrace()[3].getMethodName();
		    	int intLineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
				Log.e(strClassName + "." + strMethodName + "():" + intLineNumber, 
					  		"at " + strFullClassName  + "." + strMethodName + "(" + strClassName + ".java:" + intLineNumber + ")\n[ " + strMsg + " ]");
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return;
			}
		}
	}
	
	public static void strictMode()
	{
		if(DEBUG)
		{
			// The thread policy covers only the calling thread and just logs, while the VM policy
			// kills the process when a leaked SQLite object is found.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			        .detectDiskReads()
			        .detectDiskWrites()
			        .detectNetwork()
			        .penaltyLog()
			        .build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		        .detectLeakedSqlLiteObjects()
		        .penaltyLog()
		        .penaltyDeath()
		        .build());
		}
	}
	
}
