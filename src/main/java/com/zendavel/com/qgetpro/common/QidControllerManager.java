/*
 * Lazily creates one QBW_QidController on the first call and returns it ever after. The method is
 * synchronized so concurrent first calls still share one instance; the context passed on later
 * calls is ignored.
 */
package com.zendavel.com.qgetpro.common;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;

public class QidControllerManager {

	private static QBW_QidController sQidController = null;
	
	public static synchronized QBW_QidController getInstance(Context context){
		if(sQidController == null){
			sQidController = new QBW_QidController(context);
		}
		return sQidController;
	}
}
