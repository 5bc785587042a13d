/*
 * Shows a toast only while this class's own static flag, separate from DebugLog's, is on and both
 * context and text are non-null; otherwise show does nothing.
 */
package com.lanmetro.debugtools;

import android.content.Context;
import android.widget.Toast;

public class DebugToast {

	private static boolean DEBUG = true;

	public static void setEnable(boolean enable) {
		DEBUG = enable;
	}
	
	public static boolean getEnable()
	{
		return DEBUG;
	}
	
	public static void show(Context context, String text, int duration) {
		if (DEBUG && context != null && text != null) {
			Toast.makeText(context, text, duration).show();
		}	
	}
}
