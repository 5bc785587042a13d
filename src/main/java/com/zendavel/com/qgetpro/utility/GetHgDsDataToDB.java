/*
 * Schedules background fetches of task lists by starting async HTTP tasks on the shared executor.
 * get waits mDelaytime on a timer thread, then starts both the task-status request from
 * HappyGetMachine and a Ds task-list request that reports to mEmptyHandler. getDs makes the same
 * delayed Ds request but reports to the caller's handler and id list. getHg starts the Hg request
 * at once, with no delay. Each call makes its own Timer, so calls never share a schedule.
 */
package com.zendavel.com.qgetpro.utility;

import android.content.Context;
import android.os.Handler;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.dshttputil.DsTaskListExHttpGetAsyncTask;
import com.zendavel.com.qgetpro.httputil.hghttputi.HgGetTaskAsync;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GetHgDsDataToDB {

	private Context mContext = null;
	private GlobalSettingsApplication mSettings = null;
	/**
	 * The constructor always replaces this default with its own delaytime argument.
	 */
	private int mDelaytime = 2000;
	/**
	 * Built when this object is built, so it binds to that thread's Looper, and that thread must
	 * have one. It has no callback of its own and serves as the target in get, where the caller
	 * supplies no handler.
	 */
	private Handler mEmptyHandler = new Handler();
	
	public GetHgDsDataToDB(Context context,GlobalSettingsApplication setting,int delaytime) {
		mContext = context;
		mSettings = setting;
		mDelaytime = delaytime;
	}
	
	public void get(){
		Timer timer = new Timer();   
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Both requests start from the timer thread, and executeOnExecutor sends them to
				// FULL_TASK_EXECUTER rather than to AsyncTask's default serial executor.
				new HappyGetMachine(mContext, mSettings).getTaskStatus();
				new DsTaskListExHttpGetAsyncTask(mContext, mSettings, mEmptyHandler, 0,null).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new Void[0]);
			}
		}, mDelaytime);
	}
	
	public void getDs(Handler dsRefreshViewHandler,ArrayList<String> tidList){
		Timer timer = new Timer();   
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				new DsTaskListExHttpGetAsyncTask(mContext, mSettings, dsRefreshViewHandler, 0,tidList).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new Void[0]);
			}
		}, mDelaytime);
	}
	
	/**
	 * Unlike get and getDs, this skips the timer and mDelaytime and starts the request on the
	 * calling thread.
	 */
	public void getHg(Handler dsRefreshViewHandler,ArrayList<String> tidList){
		new HgGetTaskAsync(mContext,mSettings.gethappyGetGettaskUrl(),mSettings,dsRefreshViewHandler,tidList).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new PostDataType[0]);
	}
}
