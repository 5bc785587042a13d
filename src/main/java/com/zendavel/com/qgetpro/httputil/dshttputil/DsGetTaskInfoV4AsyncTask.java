/*
 * Looks up a Download Station task by its ID on a background thread and opens a folder browser at
 * the folder that holds that task's path. doInBackground fetches the full task list through the
 * DownloadStationWrapper singleton for the shared GlobalSettingsApplication.mServer. It finds the
 * entry whose ID equals the first parameter and returns that entry's path with its last segment
 * cut off. onPostExecute adjusts the path and sends it, with the connection details from the
 * settings object, in a BROWSE_FOLDER intent. A spinner dialog is shown in onPreExecute and stays
 * up until onPostExecute or onCancelled dismisses it.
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
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSTaskEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSTaskInfo;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.List;

public class DsGetTaskInfoV4AsyncTask extends AsyncTask<String, Integer, String> {
    /**
     * The intent action and bundle keys that onPostExecute uses for the browse-folder request.
     */
    public static final String ACTION_BROWSE_FOLDER = "com.zendavel.common.intent.action.BROWSE_FOLDER";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_ID = "server_id";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_NAME = "server_name";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_HOST = "server_host";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_PORT = "server_port";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_USERNAME = "username";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_PASSWORD = "password";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_USE_SSL = "use_ssl";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_NAS_FOLDER_PATH = "nas_folder_path";

    private Context mContext = null;
    private GlobalSettingsApplication mSettings = null;
    private ProgressDialog mDialog = null;
    /**
     * Replaced by the task info taken from the fetched list in doInBackground.
     */
    private DSTaskInfo mTaskInfo = new DSTaskInfo();
    public DsGetTaskInfoV4AsyncTask(Context context, GlobalSettingsApplication settings){
        mContext = context;
        mSettings = settings;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // If a dialog already exists, no second one is built or shown.
        if (mDialog != null)
        {
            return;
        }

        mDialog = new ProgressDialog(mContext);
        mDialog.setMessage(mContext.getResources().getString(R.string.Progressing));
        // The back key cannot close the dialog, so it stays up until onPostExecute or onCancelled
        // dismisses it.
        mDialog.setCancelable(false);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.show();
    }

    @Override
    protected void onPostExecute(String pathString) {
        if(isCancelled()){
            return;
        }

        // Null means the matching task had no path. An empty string means the firmware check in
        // doInBackground did not pass.
        if(pathString != null) {
            if(GlobalSettingsApplication.mServer != null
                    && Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0") >= 0) {
                // Ensures a leading separator, so "Download/movie" becomes "/Download/movie".
                if(!pathString.startsWith("/"))
                    pathString = File.separator + pathString;
            } else {
                // With no server, or when versionCompare against "4.2.0" is negative, the browser
                // is opened with an empty path.
                pathString = "";
            }

            // Reloads the stored settings when the NAS name is not set, so the bundle below gets
            // filled values.
            if(mSettings.getNasName() == null) {
                mSettings.setVideoApplicationFromDB();
            }

            DebugLog.log("0918 pathString  1 = " +pathString);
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
            bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_NAS_FOLDER_PATH, pathString);

            intent.putExtras(bundle);
            try {
                // Any exception here is reported as the browsing app not being installed.
                Utility.startSameSignerActivity(this.mContext, intent);
            } catch (Exception e) {
                Toast.makeText(this.mContext, this.mContext.getResources().getString(R.string.unInstall_qfile), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this.mContext, this.mContext.getResources().getString(R.string.error_file_does_not_exists), Toast.LENGTH_LONG).show();
        }

        super.onPostExecute(pathString);
        mDialog.dismiss();
    }

    @Override
    protected void onCancelled() {
        mDialog.dismiss();
    }

    @Override
    protected String doInBackground(String... params) {
        String taskID = "";
        // Missing or empty params leave taskID as "".
        if(params != null && params.length > 0) {
            taskID = params[0];
        }

        String pathString = "";
        if (GlobalSettingsApplication.mServer != null
                && Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0") >= 0) {

            // cancel(true) only marks the task as cancelled, so the fetch below still runs.
            // Because the task is cancelled, onCancelled runs in place of onPostExecute and the
            // result is dropped.
            if (taskID.isEmpty()) {
                cancel(true);
            }

            DownloadStationWrapper dsWrapper = DownloadStationWrapper.getSingleton(mContext, GlobalSettingsApplication.mServer);

            DownloadStationWrapperData dsData = new DownloadStationWrapperData();
            // A return of 0 counts as success, but the status is only logged. A failed fetch shows
            // up below as null or empty task info.
            boolean taskListStatus = dsWrapper.getAllTaskList(dsData, 0, 0, new QtsHttpCancelController()) == 0;
            DebugLog.log("sucess = " + taskListStatus);
            mTaskInfo = dsData.getTaksInfo();

            if (mTaskInfo != null && mTaskInfo.getTotal() > 0) {
                List<DSTaskEntry> taskList = mTaskInfo.getList();
                for(DSTaskEntry taskItem : taskList) {
                    // The first entry with an equal ID decides the result.
                    if(taskItem.getTaskID().equals(taskID)) {
                        // Keeps everything before the last '/', so "/Download/movie/file.mkv"
                        // yields "/Download/movie".
                        pathString = taskItem.getPath();
                        DebugLog.log("0918 path = "+pathString);
                        if (pathString == null || pathString.isEmpty())
                        {
                            // Returning null makes onPostExecute show the file-does-not-exist
                            // toast.
                            return null;
                        }
                        // parent folder of the task's path
                        return pathString.substring(0, pathString.lastIndexOf('/'));
                    }
                }
                // No entry matched the ID, so the task is cancelled and its result is dropped.
                cancel(true);
            } else {
                cancel(true);
            }
        }

        // Reached with "" when there is no server or the firmware check fails. onPostExecute then
        // opens the browser with an empty path.
        return  pathString;
    }
}
