/*
 * Sends one task-control request (resume, stop, remove or pause, for the given ids or for all
 * tasks) to the download server in the background and reports the outcome to a handler.
 * doInBackground turns the id list into DSTaskEntry objects carrying only a task id, picks the
 * wrapper call from the operation string, and returns "success" or null. onPostExecute turns that
 * into a boolean and sends it at once with the operation name and ids.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSTaskEntry;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class DsViewManageAsyncTask extends AsyncTask<Void, Integer, String> {
    /**
     * Static flags shared by every instance; they are read when doInBackground runs a remove, so a
     * change made after the task is created but before its background step still affects that
     * request.
     */
    public static boolean isRemoveCompleted = false;
    public static boolean isDeleteData = false;
    private GlobalSettingsApplication mSettings = null;
    private Handler mHandler = null;
    private String mOperation = null;
    private String mRequestUrl = null;
    private ArrayList<String> mIdList;

    public DsViewManageAsyncTask(Handler handler, String opt, String reqUrl, GlobalSettingsApplication settings, ArrayList<String> idList) {
        mHandler = handler;
        mOperation = opt;
        mRequestUrl = reqUrl;
        mSettings = settings;
        mIdList = idList;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        if (GlobalSettingsApplication.mServer != null) {
            if (Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0") >= 0) {
                // A request is sent only when a server is set and its firmware compares at or
                // above 4.2.0; otherwise the result is null and the handler gets false.
                final DownloadStationWrapper dSTWrapper = DownloadStationWrapper.getSingleton(mSettings.getApplicationContext(), GlobalSettingsApplication.mServer);
                boolean success = false;

                ArrayList<DSTaskEntry> arrayList = new ArrayList<>();
                // A null id list yields an empty entry list, which the "all" variants still pass
                // along with true as the first argument.
                if (mIdList != null) {
                    for (int i = 0; i < mIdList.size(); i++) {
                        DSTaskEntry entry = new DSTaskEntry();
                        entry.setTaskID(mIdList.get(i));
                        arrayList.add(entry);
                    }
                }
                DebugLog.log("mOperation = " + mOperation);
                if (mOperation.equals("resumeTask")) {
                    success = dSTWrapper.startTask(false, arrayList, new QtsHttpCancelController());
                } else if (mOperation.equals("resumeAll")) {
                    success = dSTWrapper.startTask(true, arrayList, new QtsHttpCancelController());
                } else if (mOperation.equals("stopTask")) {
                    success = dSTWrapper.stopTask(false, arrayList, new QtsHttpCancelController());
                } else if (mOperation.equals("stopTaskAll")) {
                    success = dSTWrapper.stopTask(true, arrayList, new QtsHttpCancelController());
                } else if (mOperation.equals("delTask")) {
                    success = dSTWrapper.removeTask(false, arrayList, isRemoveCompleted, isDeleteData, new QtsHttpCancelController());
                } else if (mOperation.equals("delAll")) {
                    success = dSTWrapper.removeTask(true, arrayList, isRemoveCompleted, isDeleteData, new QtsHttpCancelController());
                } else if (mOperation.equals("pauseTask")) {
                    success = dSTWrapper.pauseTask(false, arrayList, 0, new QtsHttpCancelController());
                } else if (mOperation.equals("pauseAllTask")) {
                    success = dSTWrapper.pauseTask(true, arrayList, 0, new QtsHttpCancelController());
                } else if (mOperation.equals("redownload")) {

                } else if (mOperation.equals("cancel")) {

                } else if (mOperation.equals("delete")) {

                } else if (mOperation.equals("clear")) {

                } else if (mOperation.equals("pauseServer")) {

                }
                DebugLog.log("success = " + success);
                // A false return from the wrapper falls through to the null result.
                if (success) {
                    return "success";
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        boolean sucess = false;
        // Only the exact string "success" counts; null, empty or any other text gives false.
        if (result != null && !result.equals("")) {
            if (result.equals("success")) {
                sucess = true;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("result", sucess);
        bundle.putString("operation", mOperation);
        if (mIdList != null && mIdList.size() != 0) {
            bundle.putStringArrayList("idList", mIdList);
        }
        Message msg = new Message();
        msg.setData(bundle);
        // The message goes out with no delay; without a handler the result is dropped.
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }
}
