/*
 * Starts one async request to the task URL from the settings, with a fixed post payload. Null is
 * passed for both the handler and the id list, so no caller handler is given the result.
 */
package com.zendavel.com.qgetpro.utility;

import android.content.Context;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.hghttputi.HgGetTaskAsync;

public class HappyGetMachine  {
	private GlobalSettingsApplication mSettings = null;
	private Context mContext = null;
	
	public HappyGetMachine(Context c, GlobalSettingsApplication settings){
		mContext = c;
		mSettings = settings;
	}

	/**
	 * Each call builds a new task, because an AsyncTask instance can be executed only once.
	 */
	public void getTaskStatus(){
		HgGetTaskAsync hgGetTaskAsync = new HgGetTaskAsync(mContext,mSettings.gethappyGetGettaskUrl(),mSettings,null,null);
		PostDataType postData = new PostDataType("1","1");
		hgGetTaskAsync.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, postData);
		
	}
	
}
