/*
 * Submits a batch of URLs to the Download Station as new download tasks behind an indeterminate
 * progress dialog, then reports the outcome. doInBackground delegates to addURLTask, which gathers
 * the URLs, reads this server's saved temporary and destination folders, and calls the wrapper.
 * addURLTask returns "success", "fail" or the failure exception's message. onPostExecute turns
 * that value into a toast and sends the Handler a Bundle with "IsDsEnable" set to true and
 * "result" set to "success" or "fail".
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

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
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.datatype.TaskUrlInfo;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.exception.QtsHttpTaskFailedException;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class DsAddTaskUrlV4AsyncTask extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnCancelListener {
    private GlobalSettingsApplication mSettings = null;
    private Context mContext = null;
    private ProgressDialog mProgressDialog = null;
    private ArrayList<TaskUrlInfo> mUrlArrayList = null;
    private String mUser = null;
    private String mPwd = null;
    private Handler mHandler = null;
    private SharedPreferences mPreferences = null;

    public DsAddTaskUrlV4AsyncTask(Context mContext, GlobalSettingsApplication mSettings, ArrayList<TaskUrlInfo> mUrlArrayList, String mUser, String mPwd, Handler mHandler) {
        this.mContext = mContext;
        this.mSettings = mSettings;
        this.mUser = mUser;
        this.mHandler = mHandler;
        this.mPwd = mPwd;
        this.mUrlArrayList = mUrlArrayList;
        // This is the preferences file in which DSBaseFolderAsyncTask stores the folder paths,
        // under keys ending with the server id.
        this.mPreferences = mContext.getSharedPreferences("qfile_preferences", 0);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.PleaseWait), mContext.getResources().getString(R.string.Progressing), true); // 'true' for indeterminate duration, false for a known duration
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        this.dismissDialogue();
        String outputString;

        // result is either one of the two literals or the message of a QtsHttpTaskFailedException,
        // which the else branch parses as an integer code.
        if (result.equals("success")) {
            outputString = "success";
            Utility.showLongToast(mContext, mContext.getResources().getString(R.string.addTaskSuccess));
        } else if (result.equals("fail")) {
            outputString = "fail";
            Utility.showLongToast(mContext, mContext.getResources().getString(R.string.addTaskFail));
        } else {
            outputString = "fail";
            // Each listed code shows its own alert string. Any other code shows the generic
            // failure toast.
            switch (Integer.parseInt(result)) {
                case 24588:
                    Utility.showLongToast(mContext, mContext.getResources().getString(R.string.alert_task_url_not_parsed));
                    break;
                case 12288:
                    Utility.showLongToast(mContext, mContext.getResources().getString(R.string.alert_task_url_format_not_supported));
                    break;
                case 8196:
                    Utility.showLongToast(mContext, mContext.getResources().getString(R.string.alert_task_already_exist));
                    break;
                case 20482:
                    Utility.showLongToast(mContext, mContext.getResources().getString(R.string.alert_path_temp_not_folder));
                    break;
                case 20483:
                    Utility.showLongToast(mContext, mContext.getResources().getString(R.string.alert_path_dest_not_folder));
                    break;
                default:
                    outputString = "fail";
                    Utility.showLongToast(mContext, mContext.getResources().getString(R.string.addTaskFail));
                    break;
            }
        }

        // The handler is notified whatever the outcome, but only with the collapsed value
        // "success" or "fail", never the raw code.
        Message completeMessage = new Message();
        Bundle messageData = new Bundle();
        messageData.putBoolean("IsDsEnable", true);
        messageData.putString("result", outputString);
        completeMessage.setData(messageData);
        mHandler.sendMessage(completeMessage);
    }

    @Override
    protected String doInBackground(PostDataType... params) {
        return addURLTask();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // cancel(true) may interrupt the background thread. After a cancel, AsyncTask calls
        // onCancelled instead of onPostExecute, so no toast is shown and no Handler message is
        // sent.
        this.cancel(true);
        this.dismissDialogue();
    }

    /**
     * Add URL Task on DS(Download Station) Server
     *
     * @return  "success", "fail" or the error code of the failed task
     */
    private String addURLTask() {
        String result = "fail";
        // If copying the URLs throws, the error is logged and the task continues with whatever
        // URLs were copied before the exception.
        ArrayList<String> TaskUrlList = new ArrayList<String>();

        try {
            for (int loopindex = 0; loopindex < mUrlArrayList.size(); loopindex++) {
                TaskUrlList.add(mUrlArrayList.get(loopindex).getTaskUrl());
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        DownloadStationWrapper dsWrapper = DownloadStationWrapper.getSingleton(mContext, GlobalSettingsApplication.mServer);
        try {
            String destination_folder = "";
            String Temp_folder = "";
            String key = "temp_folder_path-" + mSettings.getServerId();
            // An absent key leaves an empty string. A saved "/Download" is sent as "Download", the
            // same unslashed form that DSBaseFolderAsyncTask matches against the listing.
            if (mPreferences.contains(key)) {
                Temp_folder = mPreferences.getString(key, null);
                if (Temp_folder.startsWith("/")) {
                    Temp_folder = Temp_folder.substring(1);
                }
            }

            key = "dest_folder_path-" + mSettings.getServerId();
            if (mPreferences.contains(key)) {
                destination_folder = mPreferences.getString(key, null);
                if (destination_folder.startsWith("/")) {
                    destination_folder = destination_folder.substring(1);
                }
            }

            // Empty strings replace the credentials only when both are empty or null. If either
            // one is set, both are passed as they are.
            if ((TextUtils.isEmpty(this.mUser) && TextUtils.isEmpty(this.mPwd))) {
                dsWrapper.addURLTask(TaskUrlList, Temp_folder, destination_folder, "", "", "",new QtsHttpCancelController());
            } else {
                dsWrapper.addURLTask(TaskUrlList, Temp_folder, destination_folder, mUser, mPwd, "",new QtsHttpCancelController());
            }

            // Reached only when the wrapper call returned without throwing.
            result = "success";
        } catch (QtsHttpTaskFailedException ex) {
            // The exception message carries the numeric code decoded in onPostExecute. Any other
            // exception leaves result at "fail".
            result = ex.getMessage();
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Clearing the field in finally makes a second call, such as onCancel followed by
     * onPostExecute, do nothing. Dismissal errors are logged rather than thrown.
     */
    private void dismissDialogue() {
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        } catch (IllegalArgumentException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            mProgressDialog = null;
        }
    }
}
