/*
 * Looks up a Download Station task by its id on a background thread, takes the parent folder of
 * that task's path, and opens a browse-folder activity from the same signer for that folder on the
 * current server. onPreExecute shows a spinner the user cannot dismiss, doInBackground fetches the
 * full task list, and onPostExecute packs the server settings and folder into the intent. If the
 * task is not found, or the id is empty, the task cancels itself and onCancelled only closes the
 * dialog.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSTaskEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSTaskInfo;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class GetTaskInfoV4AsyncTask extends
		AsyncTask<String, Integer, String> {
	
	/**
	 * Intent action and the extras keys that onPostExecute writes into the bundle.
	 */
	public static final String ACTION_BROWSE_FOLDER = "com.zendavel.common.intent.action.BROWSE_FOLDER";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_ID="server_id";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_NAME="server_name";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_HOST="server_host";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_PORT="server_port";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_USERNAME="username";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_PASSWORD="password";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_USE_SSL="use_ssl";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_NAS_FOLDER_PATH="nas_folder_path";
	
	private Context mContext = null;
	private GlobalSettingsApplication mSettings = null;
	private ProgressDialog mDialog = null;
	/**
	 * Replaced by the fetched task list in doInBackground.
	 */
	private DSTaskInfo mTaskInfo = new DSTaskInfo();
	public GetTaskInfoV4AsyncTask(Context context, GlobalSettingsApplication settings) {
		mContext = context;
		mSettings = settings;
	}
	
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		
		if(mDialog== null){
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage(mContext.getResources().getString(R.string.Progressing));
			mDialog.setCancelable(false);
	        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        mDialog.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		
		if(!isCancelled()){
			String pathString = "";
			// The result is used only on firmware 4.2.0 or later, the same check doInBackground
			// makes; on older firmware, or with no server, the folder sent is just "/".
			if(GlobalSettingsApplication.mServer != null
					&& Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0") >= 0){
				pathString = result;
			}
			// Fills in the settings from the database when no server name is loaded, before any of
			// them are read.
			if(mSettings.getNasName() == null){
				mSettings.setVideoApplicationFromDB();
			}
			Intent intent = new Intent();
			intent.setAction(ACTION_BROWSE_FOLDER);
			Bundle bundle = new Bundle();
			bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_ID, mSettings.getServerId());
			bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_NAME, mSettings.getNasName());
			bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_HOST, mSettings.getNasUrl());
			bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_PORT, mSettings.getPortNum());
			bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_USERNAME, mSettings.getUserName());
			bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_PASSWORD, mSettings.getPasswd());
			bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_USE_SSL, mSettings.getUseSSL());
			// The leading slash turns a result such as "Multimedia/Downloads" into
			// "/Multimedia/Downloads".
			bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_NAS_FOLDER_PATH, "/"+pathString);
			intent.putExtras(bundle);
			try{
				Utility.startSameSignerActivity(mContext, intent);
			}catch(Exception e){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.unInstall_qfile), Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
			mDialog.dismiss();
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(mDialog != null){
			mDialog.dismiss();
		}
	}

	@Override
	protected String doInBackground(String... id) {
		// Stays empty when no id argument is passed.
		String taskId = "";
		if(id != null && id.length > 0) {
			taskId = id[0];
		}
		if(GlobalSettingsApplication.mServer != null
				&& Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0") >= 0){
			if(taskId.isEmpty()) {
				// cancel does not stop this method, so the fetch below still runs, but onCancelled
				// replaces onPostExecute and nothing is launched.
				cancel(true);
			}
			DownloadStationWrapper dsWrapper = new DownloadStationWrapper(mContext,
					GlobalSettingsApplication.mServer);
			DownloadStationWrapperData dsData = new DownloadStationWrapperData();
			// The return code is only logged; the outcome is judged by the task info set on
			// dsData.
			int sucess = dsWrapper.getAllTaskList(dsData, 0, 0,new QtsHttpCancelController());
			DebugLog.log("sucess = " + sucess);
			mTaskInfo = dsData.getTaksInfo();
			if(mTaskInfo != null && mTaskInfo.getTotal() > 0){
				ArrayList<DSTaskEntry> taskEntryList = mTaskInfo.getList();
				for (DSTaskEntry task : taskEntryList){
					// The first task with a matching id wins.
					if (task.getTaskID().equals(taskId)){
						String path = task.getPath();
						// parent folder of the task's path
						path = path.substring(0,path.lastIndexOf('/'));
						return path;
					}
				}
				// No task matched, so cancelling keeps the browser from opening.
				cancel(true);
				return "";
			}else{
				cancel(true);
				return "";
			}
		}else{
			return "";
		}
	}

}
