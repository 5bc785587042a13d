/*
 * A static wrapper that passes the context to QCL_NetworkCheck and returns its answer unchanged.
 */
package com.zendavel.common.qtshttpapi.util;

import android.content.Context;

import com.lanmetro.common.library.util.QCL_NetworkCheck;

/** Whether the device has a connected network. */
public class NetworkCheck {
	public static boolean isNetworkAvailable(Context context) {
		return QCL_NetworkCheck.isNetworkAvailable(context);
	}
}
