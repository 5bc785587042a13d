/*
 * Turns on the search flag in the given Download Station config and sends the whole config to the
 * server on a background thread. A cancelable spinner covers the request, and a toast reports
 * success or failure when it finishes. Cancelling the spinner cancels the task, so no toast is
 * shown.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSConfig;

import java.lang.ref.WeakReference;

public class DsEnableBtSearchAsyncTask extends AsyncTask<PostDataType, Integer, Boolean>
                                       implements DialogInterface.OnCancelListener
{
	private Context mContext;
	private ProgressDialog mProgressDialog=null;
	/**
	 * Used only in onPreExecute, to skip the dialog when the activity is gone or finishing.
	 */
	private WeakReference<Activity> mActivityWeakRef = null;
	private DSConfig mDSConfig = null;
	private GlobalSettingsApplication mSettings = null;
	public DsEnableBtSearchAsyncTask(Context context, DSConfig dsConfig, GlobalSettingsApplication settings)
	{
		mContext=context;
		mDSConfig = dsConfig;
		mSettings = settings;
		// The cast requires the context to be an Activity; any other context makes the constructor
		// throw ClassCastException.
		mActivityWeakRef = new WeakReference<>((Activity)mContext);
	}
	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		// An IllegalArgumentException from dismiss is ignored so the result toast is still shown.
		try
		{
			// Stays null when onPreExecute skipped the dialog.
			if(mProgressDialog!=null)
			{
				mProgressDialog.dismiss();
			}
		}
		catch (IllegalArgumentException e)
		{

		}
		// Defaults to the failure message; only a true result switches to success.
		int messageID = R.string.enableFail;
		if(result) {
			messageID = R.string.enableSuccess;
		}
		Utility.showLongToast(mContext, mContext.getString(messageID));
	}
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if (null == mActivityWeakRef.get() || mActivityWeakRef.get().isFinishing()){
			return;
		}
		mProgressDialog= ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.enabling), true);
		mProgressDialog.setCancelable(true);
		// Back-key cancel calls onCancel, which cancels with interrupt; AsyncTask then skips
		// onPostExecute.
		mProgressDialog.setOnCancelListener(this);
	}
	@Override
	protected Boolean doInBackground(PostDataType... params)
	{
		if(mSettings != null && mDSConfig != null)
		{
			// Changes the caller's own DSConfig before sending, so the flag stays set even if the
			// request fails.
			mDSConfig.getGlobalProperty().setSearchEnable(true);
			return DownloadStationWrapper.getSingleton(mContext, GlobalSettingsApplication.mServer).setDownloadStationConfig(mDSConfig, new QtsHttpCancelController());
		}
		// Missing settings or config count as failure.
		return false;
	}
	@Override
	public void onCancel(DialogInterface dialog)
	{
		cancel(true);
	}
}
