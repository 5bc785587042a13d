/*
 * Submits local torrent files to the download station one at a time in the background and reports
 * progress to a caller's `Handler` through `Message` bundles. The first message asks the handler
 * to show a dialog ("Dialog" = "Show"). Each file then produces a "Refresh" message with its name,
 * result text and running count. A separate message with `IsDsEnable` false goes out when the
 * station reports it is not enabled. Cancelling the task's own progress dialog cancels the task,
 * and the loop checks for cancellation before each file.
 */
package com.zendavel.com.qgetpro.btfiles;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.exception.Qget.QtsNoTaskAvailableException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNetworkConnectionFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DsBtUploadAsyncTask extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnCancelListener {
	
	private ArrayList<FileInfo> mUploadFiles;
	private Context mContext;
	private GlobalSettingsApplication mSettings;
	private ProgressDialog mProgressDialog = null;
	private WeakReference<Activity> activityWeakRef = null;
	private Handler mHandler;
	
	public DsBtUploadAsyncTask(Context _context, GlobalSettingsApplication _settings,
			ArrayList<FileInfo> _UploadFiles, Handler mAddBTTaskHandler) {
		mContext = _context;
		mSettings = _settings;
		mUploadFiles = _UploadFiles;
		mHandler = mAddBTTaskHandler;
		// The context must be an `Activity`, or this cast throws `ClassCastException`. The weak
		// reference only lets `onPreExecute` check that the activity is still alive.
		activityWeakRef = new WeakReference<Activity>((Activity)mContext);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
		//show dialog
		if(activityWeakRef.get()!=null && !activityWeakRef.get().isFinishing())
		{
			// An indeterminate, cancelable dialog; its cancel listener is this task, so backing
			// out stops the upload loop.
			mProgressDialog = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.Progressing),true);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(this);
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(PostDataType... params) {
		Message msg = new Message();
		Bundle bundle = new Bundle();

		bundle.putBoolean("IsDsEnable", true);
		bundle.putString("Dialog", "Show");
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		// the dialog is only shown when the activity was still alive
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
		// A null or empty file list sends only the initial "Show" message.
		if(mUploadFiles!=null && !mUploadFiles.isEmpty())
		{
			for(int i = 0;i < mUploadFiles.size();i++)
			{
				if (!this.isCancelled())
				{
					String result= uploadFileV4(mUploadFiles.get(i).getPath());
					// This sentinel comes from `uploadFileV4` on
					// `QtsHttpStationNotEnabledException`. The handler gets an `IsDsEnable` false
					// message, this file is reported as "fail", and the loop goes on to the next
					// file.
					if(result.equals("station not enabled"))
					{
						if(mProgressDialog != null)
							mProgressDialog.dismiss();
						Message msg1 = new Message();
						Bundle bundle1 = new Bundle();
						bundle1.putBoolean("IsDsEnable", false);
						msg1.setData(bundle1);
						mHandler.sendMessage(msg1);
						result="fail";
					}
					msg = new Message();
					bundle = new Bundle();
					bundle.putString("FileName", mUploadFiles.get(i).getName());
					bundle.putString("Result", result);
					// The count is one-based: the third of five files reports 3 of 5.
					bundle.putInt("CompleteCount", (i+1));
					bundle.putInt("AllCount", mUploadFiles.size());
					bundle.putBoolean("IsDsEnable", true);
					bundle.putString("Dialog", "Refresh");
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				else
				{
					break;
				}
			}
		}
		return null;
	}
	
	/**
	 * Fetches a URL body as UTF-8 text, using the SSL client built from the port setting when
	 * useSSL is "1". It returns an empty string on any exception.
	 */
	private String httpGet(String url)
	{
		String rsp = "";
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpClient client = null;
			String useSSL=mSettings.getUseSSL();
			if (useSSL.equals("1")) {
				client = MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());
				
			}else{
				client = new DefaultHttpClient();
			}
			HttpResponse response = client.execute(httpGet);
			rsp = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			e.getStackTrace();
		} catch (IOException e) {
			e.getStackTrace();
		} catch (Exception e) {
			e.getStackTrace();
		}
		return rsp;
		
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// `cancel(true)` marks the task cancelled, so the loop stops before its next file.
		this.cancel(true);
	}
	
	/**
	 * Reads the per-server temp and destination folders from the "qfile_preferences" store, with
	 * keys suffixed by the server id. It strips one leading slash, so "/Download" becomes
	 * "Download", and an absent key leaves an empty path. It returns "success" for a non-null
	 * response and "fail" for null or unmatched errors; other known exceptions map to localized
	 * messages or the not-enabled sentinel.
	 */
	private String uploadFileV4(String path)
	{
		String result = "fail";
		try
		{
			DownloadStationWrapper qgetMachine = DownloadStationWrapper.getSingleton(mContext, GlobalSettingsApplication.mServer);
			SharedPreferences settings = mContext.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
			String key = "temp_folder_path-"+mSettings.getServerId();
			String SaveTOPath = "";
			if(settings.contains(key)) {
				SaveTOPath = settings.getString(key, null);
				if(SaveTOPath.startsWith("/")){
					SaveTOPath = SaveTOPath.substring(1);
				}
			}

			key = "dest_folder_path-"+mSettings.getServerId();
			String DesPath = "";
			if(settings.contains(key)) {
				DesPath = settings.getString(key, null);
				if(DesPath.startsWith("/")){
					DesPath = DesPath.substring(1);
				}
			}

			// A fresh cancel controller for each file request.
			QtsHttpCancelController cancelController = new QtsHttpCancelController();
			Object response = qgetMachine.addTorrentTask(path, SaveTOPath, DesPath, cancelController);
			if(response == null) {
				result = "fail";
			} else {
				result = "success";
			}
		} catch (QtsHttpNetworkConnectionFailedException e) {
			result = mContext.getString(R.string.error_app_launch_failed);
		} catch (QtsNoTaskAvailableException e) {
			result = mContext.getString(R.string.duplicate);
		} catch (QtsHttpStationNotEnabledException e) {
			result = "station not enabled";
		} catch (Exception e) {
			result = "fail";
		}
		return result;
	}

}
