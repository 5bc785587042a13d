/*
 * Adds each URL passed in a field named url as a Download Station task on the worker thread, using
 * the download and move-to folders saved in shared preferences for the current server.
 * onPreExecute shows a progress dialog when the activity is still live. doInBackground returns
 * true only if both folders are set and the wrapper call does not throw. onPostExecute dismisses
 * the dialog and shows a toast with the outcome.
 */
package com.zendavel.com.qgetpro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.lanmetro.debugtools.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 *	Adds the posted URLs as Download Station tasks asynchronously
 */
 
public class HttpPostAsyncTaskDownloadV4 extends AsyncTask<PostDataType, Integer, Boolean> {
	String TAG_NAME = "HttpPostAsyncTaskDownloadV4";
	GlobalSettingsApplication m_settings;
	String m_sProgressing, m_sPleaseWait;
	String mNasUrl = "";
	Context m_context;
	private ProgressDialog m_progressDialog = null;
	int functionId = 0;
	private WeakReference<Activity> mActivityWeakRef = null ;
	
	public HttpPostAsyncTaskDownloadV4(Context ct, String postUrl, int funcId, GlobalSettingsApplication settings, Activity mActivity){
		mNasUrl = postUrl;
		m_context = ct;
		functionId = funcId;
		m_settings = settings;
		mActivityWeakRef = new WeakReference<Activity>(mActivity);
		DebugLog.log("mNasUrl:" + mNasUrl);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if(functionId == 1 || functionId == 8){
			m_sProgressing = m_context.getResources().getString(R.string.Progressing);
		}else if(functionId == 2){
			m_sProgressing = m_context.getResources().getString(R.string.Progressing);
		}else if(functionId == 3){
			m_sProgressing = m_context.getResources().getString(R.string.Progressing);
		}
		if(mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing()){
			m_progressDialog = ProgressDialog.show(m_context, null, m_sProgressing, true);
		}

	
	}
	protected Boolean doInBackground(PostDataType... params) {
		Boolean result = true;
		
		DownloadStationWrapper downloadStationWrapper = new DownloadStationWrapper(m_settings.getApplicationContext(), GlobalSettingsApplication.mServer);
		ArrayList<String> tUrlList = new ArrayList<String>();
		String [] settingFolder = new String[2];
		// The wrapper fills settingFolder in place. A slot it leaves unset stays null, and that
		// sends the task down the failure path.
		// the download and move-to folders the user chose for this box
		android.content.SharedPreferences preferences = m_context.getSharedPreferences("qfile_preferences", 0);
		// Keys carry the server id as a suffix, e.g. an id of 5 reads temp_folder_path-5 and
		// dest_folder_path-5; slot 0 ends up as the download folder, slot 1 as the move-to folder.
		settingFolder[0] = preferences.getString("temp_folder_path-" + m_settings.getServerId(), null);
		settingFolder[1] = preferences.getString("dest_folder_path-" + m_settings.getServerId(), null);
		String mvFolder =  settingFolder[1];
		String dlFodler = settingFolder[0];
		
		// If either folder was never saved, no request is made and the task reports failure.
		if (dlFodler != null && mvFolder != null){
			for(PostDataType t:params){
	    		// Fields with any other name are ignored; with no url fields an empty list is
	    		// still passed to the wrapper.
	    		if(t.name.equals("url")){
	    			tUrlList.add(t.value);
	    		}
	    	}
			
			boolean isSuccess = true;
			try {
				// Success means only that this call did not throw; any value it returns is not
				// used here.
				downloadStationWrapper.addURLTask(tUrlList, dlFodler,
						mvFolder, "", "", "",
						new QtsHttpCancelController());
			} catch (Exception e) {
				isSuccess = false;
			}
			
			result = isSuccess;
		}else{
			result = false;
		}
		
		return result;
	}

    protected void onProgressUpdate(Integer... progress) {
        
    }
    
    @SuppressWarnings({ "finally" })
	protected void onPostExecute(Boolean result){
    	// Null when the activity was gone or finishing in onPreExecute, so no dialog was shown.
    	if(m_progressDialog != null){
    		m_progressDialog.dismiss();
    	}
    	if(result){
    		Toast.makeText(m_context, m_context.getResources().getString(R.string.addTaskSuccess), Toast.LENGTH_SHORT).show();
    	}
    	else{
    		Toast.makeText(m_context, m_context.getResources().getString(R.string.addTaskFail), Toast.LENGTH_SHORT).show();
    	}
    }

	
	private void showDialog(String Msg){
		Toast.makeText(m_context, Msg, Toast.LENGTH_SHORT).show();
	}
}
