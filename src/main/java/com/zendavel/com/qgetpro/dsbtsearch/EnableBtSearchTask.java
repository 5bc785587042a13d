/*
 * Runs as an AsyncTask that turns on the search flag in a Download Station config and writes the
 * config back to the server, reporting the outcome in a long toast. onPreExecute shows a
 * cancelable progress dialog, but only while the activity is still alive. doInBackground uses the
 * config passed in, or fetches one first when none was given, then sets the flag and saves it.
 * onPostExecute dismisses the dialog and picks the success or failure message. Cancelling the
 * dialog cancels the task through onCancel, and then the toast is not shown.
 */
package com.zendavel.com.qgetpro.dsbtsearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSConfig;

import java.lang.ref.WeakReference;

/**
 * Enables BT search in the Download Station config and reports the result with a toast.
 */
public class EnableBtSearchTask extends AsyncTask<PostDataType, Integer, Boolean> implements DialogInterface.OnCancelListener {
    private Context mContext = null;
    private GlobalSettingsApplication mSettings = null;
    private WeakReference<Activity> mActivityWeakRef = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Null when the caller has no config yet; doInBackground then fetches one and stores it here.
     */
    private DSConfig mDSConfig = null;

    public EnableBtSearchTask(Context ct, DSConfig dsConfig, GlobalSettingsApplication settings) {
        this.mContext = ct;
        mDSConfig = dsConfig;
        this.mSettings = settings;
        // The context must be an Activity or this cast throws ClassCastException; the weak
        // reference lets onPreExecute check the activity's state without holding on to it.
        mActivityWeakRef = new WeakReference<Activity>((Activity) mContext);
    }

    @Override
    protected void onPostExecute(Boolean isEnableSuccess) {
        super.onPostExecute(isEnableSuccess);
        // Dismissing can throw IllegalArgumentException when the dialog's window is already gone;
        // it is swallowed so the toast below is still shown.
        try {
            // Stays null when onPreExecute skipped the dialog because the activity was finishing.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
        }

        int message = R.string.enableFail;
        if (isEnableSuccess) {
            message = R.string.enableSuccess;
        }
        Utility.showLongToast(mContext, mContext.getString(message));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown only for a live, non-finishing activity.
        if (mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing()) {
            mProgressDialog = ProgressDialog.show(mContext, null,
                    mContext.getResources().getString(R.string.enabling), true);
            // A cancelable dialog lets the back key close it, which calls onCancel and cancels the
            // task.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(this);
        }
    }

    @Override
    protected Boolean doInBackground(PostDataType... params) {
        // Stays false when settings are missing or no config could be obtained, so the failure
        // toast is shown.
        Boolean result = false;
        // Without a config at hand (the older search screen) it is read from the box first.
        if (this.mSettings != null && mDSConfig == null) {
            DownloadStationWrapperData data = new DownloadStationWrapperData();
            // The fetch fills data, and getConfig may still return null, in which case the block
            // below is skipped.
            new DownloadStationWrapper(mContext, GlobalSettingsApplication.mServer).getDownloadStationConfig(data, new QtsHttpCancelController());
            mDSConfig = data.getConfig();
        }
        if (this.mSettings != null && mDSConfig!=null) {
            // This changes the DSConfig object itself, so a caller that passed it in sees the flag
            // set even if the save fails.
            mDSConfig.getGlobalProperty().setSearchEnable(true);
            DownloadStationWrapper dsWrapper = new DownloadStationWrapper(mContext,  GlobalSettingsApplication.mServer);
            result=dsWrapper.setDownloadStationConfig(mDSConfig, new QtsHttpCancelController());
        }
        return result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute, so no result
        // toast appears.
        cancel(true);
    }

}
