/*
 * Submits a list of download URLs to the server's download station in the background and reports
 * the outcome to the caller's Handler. The constructor stores the URLs, credentials and handler.
 * onPreExecute shows a blocking progress dialog, doInBackground runs addURLTask, and onPostExecute
 * dismisses the dialog, shows a toast chosen by the result string and posts a message. That string
 * is 'success', 'fail', or an error code taken from a task-failed exception's message. Temp and
 * destination folders come from shared preferences keyed by the current server id.
 */
package com.zendavel.com.qgetpro.addtaskurl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.ResultValue;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.datatype.TaskUrlInfo;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.exception.QtsHttpTaskFailedException;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class AddTaskURLAsyncTaskV4  extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnCancelListener{
	private Context mContext	= null;
	private GlobalSettingsApplication mSettings	= null;
	private ArrayList<TaskUrlInfo> mUrlArrayList	= null;
	private Handler mHandler	= null;
	private String mUser = null;
	private String mPwd = null;
	private ProgressDialog mProgressDialog = null;
	private SharedPreferences mPreferences = null;
	
	public AddTaskURLAsyncTaskV4(Context context, GlobalSettingsApplication settings,ArrayList<TaskUrlInfo> arrayList, String user, String pwd, Handler handler)
	{
		super();
		mContext	= context;
		mSettings	= settings;
		mUser = user;
		mHandler	= handler;
		mPwd = pwd;
		mUrlArrayList	= arrayList;
		// Opens the same 'qfile_preferences' file that BtUploadAsyncTask reads its folder paths
		// from.
		mPreferences = mContext.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
	}
	
	protected void onPreExecute() 
	{
		super.onPreExecute();
		mProgressDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.PleaseWait), mContext.getResources().getString(R.string.Progressing),true);
	}
	
	@Override
	protected void onPostExecute(String resultString)
	{
		super.onPostExecute(resultString);
		boolean isDsEnable	= true;
		// Only 'success' or 'fail' ever reaches the handler; error codes are turned into toasts
		// here and collapsed to 'fail'.
		String result	= "fail";
		dismissDialogue();
		if(resultString.equals(ResultValue.RESULT_SUCCESS)){			
			result	= ResultValue.RESULT_SUCCESS;
			Utility.showLongToast(mContext, mContext.getResources().getString(R.string.addTaskSuccess));
		}
		else if(resultString.equals(ResultValue.RESULT_FAIL)){
			result	= ResultValue.RESULT_FAIL;
			Utility.showLongToast(mContext, mContext.getResources().getString(R.string.addTaskFail));
		}
		else{
			result	= ResultValue.RESULT_FAIL;
			// Any other string comes from addURLTask as the message of a task-failed exception and
			// is parsed as a numeric server error code. Each listed code picks its own toast, and
			// unknown codes fall back to the generic failure toast.
			int errorCode = Integer.parseInt(resultString);
			switch(errorCode)
			{
			case 12288:
				Utility.showLongToast(mContext, mContext.getResources().getString(R.string.alert_task_url_format_not_supported));
				break;
			case 24588:
				Utility.showLongToast(mContext, mContext.getResources().getString(R.string.alert_task_url_not_parsed));
				break;
			case 20482:
				Utility.showLongToast(mContext, mContext.getResources().getString(R.string.alert_path_temp_not_folder));
				break;
			case 20483:
				Utility.showLongToast(mContext, mContext.getResources().getString(R.string.alert_path_dest_not_folder));
				break;
			case 8196:
				Utility.showLongToast(mContext, mContext.getResources().getString(R.string.alert_task_already_exist));
				break;
			default:
				Utility.showLongToast(mContext, mContext.getResources().getString(R.string.addTaskFail));
				break;
			}

		}
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// IsDsEnable is always true here, so receivers read the outcome from the 'result' key.
		bundle.putBoolean("IsDsEnable", isDsEnable);
		bundle.putString(ResultValue.CGI_RESULT, result);
		msg.setData(bundle);
		mHandler.sendMessage(msg);			
	}
	
	@Override
	protected String doInBackground(PostDataType... params) {
		return addURLTask();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// cancel(true) requests interruption of the background thread; AsyncTask then skips
		// onPostExecute, so the handler gets no message for a cancelled task.
		this.cancel(true);
		dismissDialogue();
	}	
	
	private String addURLTask(){
		// Starts as success and is replaced only when the server call throws.
		String resultSting	= ResultValue.RESULT_SUCCESS;
		ArrayList<String> urlList	= new ArrayList<String>();
		// If reading an entry throws, the error is logged and the URLs gathered so far are still
		// sent.
		try{
			for(int i=0; i<mUrlArrayList.size(); i++){	
				urlList.add(mUrlArrayList.get(i).getTaskUrl());
			}
		}catch(Exception e){
			DebugLog.log(e);
		}

		DownloadStationWrapper dsWrapper	= new DownloadStationWrapper(mContext, GlobalSettingsApplication.mServer);
		if(mUser != null && mPwd != null)
		{

		}
		String destFolder = "";
		String tempFolder = "";
		QtsHttpCancelController cancelController = new QtsHttpCancelController();
		try 
		{
			// Folder paths are stored per server id, for example under the key
			// 'temp_folder_path-3'. A missing key leaves the empty string, and a leading slash is
			// dropped, so '/Download' is sent as 'Download'.
			if (mPreferences.contains("temp_folder_path-" + mSettings.getServerId())) 
			{
				tempFolder = mPreferences.getString("temp_folder_path-" + mSettings.getServerId(), null);
				if (tempFolder.startsWith("/"))
					tempFolder = tempFolder.substring(1);
			}
			if (mPreferences.contains("dest_folder_path-" + mSettings.getServerId())) 
			{
				destFolder = mPreferences.getString("dest_folder_path-" + mSettings.getServerId(),null);
				if (destFolder.startsWith("/"))
					destFolder = destFolder.substring(1);
			}
			// Empty strings are sent as credentials only when both user and password are empty; if
			// either is set, both are passed as they are.
			if(TextUtils.isEmpty(mUser) && TextUtils.isEmpty(mPwd))
				dsWrapper.addURLTask(urlList, tempFolder,  destFolder, "", "","", cancelController);
			else
				dsWrapper.addURLTask(urlList, tempFolder,  destFolder, mUser, mPwd, "", cancelController);
		}
		catch(QtsHttpTaskFailedException e){
			// The exception message carries the server's error code, which onPostExecute parses
			// into a toast.
			resultSting	= e.getMessage();
		}		
		catch (Exception e) {
			resultSting	= ResultValue.RESULT_FAIL;			
		}
		return resultSting;
	}
	
	/**
	 * Method to dismiss dialog.
	 */
	private void dismissDialogue()
	{
		try 
		{
			// Dismissal can throw if the window is already gone. Errors are logged and the field
			// is cleared in finally, so later calls do nothing.
			if (mProgressDialog != null && mProgressDialog.isShowing()) 
			{
				mProgressDialog.dismiss();
			}
		}
		catch (IllegalArgumentException e) 
		{
			DebugLog.log(e);
		}
		catch (Exception e) 
		{
			DebugLog.log(e);
		}
		finally 
		{
			mProgressDialog = null;
		}
	}
}
