/*
 * Uploads local torrent files one by one to the download station and streams progress to the
 * caller's Handler. onPreExecute shows a cancellable progress dialog only while the owning
 * activity is alive; cancelling the dialog cancels the task, and the upload loop stops before the
 * next file. doInBackground first posts a 'Show' message, then one 'Refresh' message per file with
 * its name, result and counts. uploadFileV4 performs each upload, using folder paths from shared
 * preferences. onPostExecute does no extra work, so the per-file messages are the task's only
 * output.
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
import com.zendavel.com.qgetpro.ResultValue;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSFileInfo;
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

public class BtUploadAsyncTask extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnCancelListener
{
	private Context mContext = null;
	private GlobalSettingsApplication mSettings = null;
	private ArrayList<FileInfo> mUploadFiles = null;
	private Handler mHandler = null;
	private ProgressDialog mProgressDialog = null;
	private WeakReference<Activity> activityWeakRef = null;
	public BtUploadAsyncTask(Context context, GlobalSettingsApplication settings, ArrayList<FileInfo> uploadFiles, Handler handler)
	{
		super();
		mContext = context;
		mSettings = settings;
		mUploadFiles = uploadFiles;
		mHandler = handler; 
		// The context must be an Activity because it is cast here. The weak reference lets
		// onPreExecute check the activity without keeping it alive.
		activityWeakRef = new WeakReference<Activity>((Activity)mContext);
	}
	
	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() 
	{
		if(activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()){
			// show progress dialog,if user click cancel or back,cancel the task		
			mProgressDialog = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.Progressing),true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(this);
		}
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(PostDataType... params) 
	{
		// Stays 'fail' when the file list is empty; the task returns null either way.
		String resultString = "fail";
    	Message uploadMsg = new Message();
    	Bundle uploadBundle = new Bundle();
		uploadBundle.putBoolean("IsDsEnable", true);
		uploadBundle.putBoolean("IsDsAuthIdValid", true);
		uploadBundle.putString("Dialog", "Show");
		uploadMsg.setData(uploadBundle);
		// Tells the handler to open its progress display before any upload starts, after which
		// this task's own dialog is dismissed.
		mHandler.sendMessage(uploadMsg);
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
		
		// isCancelled is checked before each file, so a cancel takes effect only between uploads.
		for(int i=0; i<mUploadFiles.size() && !isCancelled(); i++)
		{
			resultString	= uploadFileV4(((FileInfo)(mUploadFiles.get(i))).getPath());
			// uploadFileV4 returns this value only when it catches the station-not-enabled
			// exception. The handler then gets an extra message with IsDsEnable false, and the
			// file is reported as 'fail'.
			if(resultString.equals(ResultValue.RESULT_STATION_NOT_ENABLED))
			{
				if(mProgressDialog != null)
					mProgressDialog.dismiss();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("IsDsEnable", false);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				resultString = ResultValue.RESULT_FAIL;
			}
			
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("FileName", (mUploadFiles.get(i)).getName());
			bundle.putString("Result", resultString);
			// Counts are one-based: with 3 files, the message after the second upload carries
			// CompleteCount 2 and AllCount 3.
			bundle.putInt("CompleteCount", i + 1);	
			bundle.putInt("AllCount", mUploadFiles.size());
			bundle.putBoolean("IsDsEnable", true);
			bundle.putBoolean("IsDsAuthIdValid", true);
			bundle.putString("Dialog", "Refresh");
			msg.setData(bundle);
			mHandler.sendMessage(msg);		
			
		}		
		
		return null;
	}
	
	/**
	 * Sends the GET through an SSL client when the settings' SSL flag equals "1", and through a
	 * default client otherwise. It returns the body decoded as UTF-8, or an empty string if any
	 * exception occurs.
	 */
	private String httpGet(String httpUrl) 
	{
		HttpGet httpRequest = new HttpGet(httpUrl);	
		String strResult = "";
		try 
		{
			HttpClient httpclient = null;
			if(mSettings.getUseSSL().equals("1"))
				httpclient = MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());
			else
				httpclient = new DefaultHttpClient();			
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
		} 
		catch(ClientProtocolException e)
		{
			e.getStackTrace();
		} 
		catch(IOException e)
		{ 
			e.getStackTrace();
		} 
		catch (Exception e)
		{	
			e.getStackTrace();
		}
		return strResult;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.cancel(true);
	}
	
	private String uploadFileV4(String filePath)
	{
		// The station-not-enabled catch below leaves this value unchanged, and that is how
		// doInBackground detects the case.
		String result = ResultValue.RESULT_STATION_NOT_ENABLED;
		DownloadStationWrapper dsWrapper	 = null;
		try
		{
			dsWrapper	= new DownloadStationWrapper(mContext, GlobalSettingsApplication.mServer);
			String tempFolder = "";
			String destFolder = "";
			SharedPreferences mPreferences = mContext.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
			// Unlike in AddTaskURLAsyncTaskV4, these keys have no server id suffix. A leading
			// slash is stripped, so '/Temp' becomes 'Temp'.
			if (mPreferences.contains("temp_folder_path")) 
			{
				tempFolder = mPreferences.getString("temp_folder_path", null);
				if (tempFolder.startsWith("/"))
					tempFolder = tempFolder.substring(1);
			}
			if (mPreferences.contains("dest_folder_path")) 
			{
				destFolder = mPreferences.getString("dest_folder_path",null);
				if (destFolder.startsWith("/"))
					destFolder = destFolder.substring(1);
			}
			DSFileInfo dsFile = dsWrapper.addTorrentTask(filePath, tempFolder, destFolder,new QtsHttpCancelController());

			// A null task info counts as failure; any non-null value counts as success.
			if(dsFile == null)
				result = ResultValue.RESULT_FAIL;
			else
				result = ResultValue.RESULT_SUCCESS;
		}

		catch(QtsHttpNetworkConnectionFailedException e)
		{
			// A network failure and a duplicate task return localized text instead of a
			// ResultValue constant, and doInBackground forwards that text unchanged as the file's
			// 'Result'.
			result = mContext.getString(R.string.error_app_launch_failed);	
		}
		catch(QtsNoTaskAvailableException e)
		{
			result = mContext.getString(R.string.duplicate);
		}
		catch(QtsHttpStationNotEnabledException e)
		{
		}
		catch (Exception e)
		{
			result	= ResultValue.RESULT_FAIL;
		}	
		return result;
	}
}
