/*
 * Finds the folder of one Download Station task on the NAS and opens it in another app through a
 * browse-folder intent that carries the saved server connection settings. On firmware 4.2.0 or
 * newer, doInBackground looks the task up by its "id" parameter in the full task list and returns
 * the task's parent directory. On older firmware it sends the parameters as an HTTP GET query and
 * returns the raw JSON reply, which onPostExecute parses for the folder, also handling a re-login
 * on error 903. A spinner dialog opened in onPreExecute is closed on cancel or at the end of
 * onPostExecute.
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
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.loginagain.HttpInitialLoginAgainDownloadStation;
import com.zendavel.loginagain.LogoutDialog;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSTaskEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSTaskInfo;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetTaskInfoAsyncTask extends AsyncTask<PostDataType, Integer, String> {
    /**
     * Intent action plus the bundle keys the receiving activity reads: server identity, host,
     * port, login credentials, SSL flag and the folder to open.
     */
    public static final String ACTION_BROWSE_FOLDER = "com.zendavel.common.intent.action.BROWSE_FOLDER";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_ID ="server_id";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_NAME ="server_name";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_HOST ="server_host";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_PORT ="server_port";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_USERNAME ="username";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_PASSWORD ="password";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_USE_SSL ="use_ssl";
    public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_NAS_FOLDER_PATH ="nas_folder_path";

    GlobalSettingsApplication m_settings = null;
    ProgressDialog mDialog = null;
    /**
     * Replaced in doInBackground by the task list fetched on 4.2.0+ firmware; the older-firmware
     * path leaves it untouched.
     */
    private DSTaskInfo taskInfo = new DSTaskInfo();


    Context m_context;
    String m_requestUrl;
    /**
     * requesUrl is used only on firmware below 4.2.0, as the base URL for the GET query.
     */
    public GetTaskInfoAsyncTask(Context context, String requesUrl, GlobalSettingsApplication settings) {
        m_context = context;
        m_requestUrl = requesUrl;
        m_settings = settings;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created only if none exists yet, so each instance shows at most one
        // spinner.
        if (mDialog == null) {
            mDialog = new ProgressDialog(m_context);
            mDialog.setMessage(m_context.getResources().getString(R.string.Progressing));
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();
        }
    }

    /**
     * Runs instead of onPostExecute after doInBackground calls cancel(true), such as when the task
     * id is empty or not found, so the spinner is closed here.
     */
    @Override
    protected void onCancelled() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (!isCancelled()) {
            String pathString = "";

            // This version test must match the one in doInBackground: on 4.2.0+ the result is
            // already the folder path, so JSON parsing and error checks are skipped.
            if (GlobalSettingsApplication.mServer != null && Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0") >= 0) {
                pathString = result;
            }else {
                try {
                    // Older firmware nests task data under taskInfo.btData; status "5" prefers
                    // movefilefolder when present, else dlFolder. Any parse failure leaves
                    // pathString empty, which later ends in the noPath toast.
                    JSONObject jsonObjMain = new JSONObject(result).getJSONObject("taskInfo").getJSONObject("btData");
                    if (jsonObjMain.getString("status").equals("5")) {
                        if (jsonObjMain.has("movefilefolder")) {
                            pathString = jsonObjMain.getString("movefilefolder");
                        } else {
                            pathString = jsonObjMain.getString("dlFolder");
                        }
                    } else {
                        pathString = jsonObjMain.getString("dlFolder");
                    }
                } catch (Exception e) {
                }

                // errCode 903 starts a re-login. The shared counter is raised before it is read:
                // counter 2 becomes 3, which is below 4, so a new login task is launched and
                // browsing stops; reaching 4 shows the logout dialog; above 4 nothing more is
                // done.
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String errorCode = jsonObj.getString("errCode");
                    if(errorCode.equals("903")){
                        mDialog.dismiss();
                        m_settings.addServiceTryLoginDsTimes();
                        if (m_settings.getServiceTryLoginDsTimes() < 4) {
                            PostDataType postparamA = new PostDataType("admin", "1");
                            PostDataType[] pramAry = {postparamA};

                            HttpInitialLoginAgainDownloadStation AdaptListAsyncTask = new HttpInitialLoginAgainDownloadStation(m_context, m_settings.getQdownloadLoginURl(), m_settings);
                            AdaptListAsyncTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pramAry);
                            return;

                        } else if (m_settings.getServiceTryLoginDsTimes() == 4) {
                            LogoutDialog.show(m_context);
                            return;
                        } else if (m_settings.getServiceTryLoginDsTimes() > 4) {
                            return;
                        }
                    }
                } catch (Exception e) {

                }

                // An empty or null folder ends the flow with a toast instead of launching the
                // browser.
                if (pathString == null || pathString.equals("")) {
                    mDialog.dismiss();
                    Toast toast = Toast.makeText(m_context, m_context.getResources().getString(R.string.noPath), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

            }
            // Server details are reloaded from the database when the NAS name is not yet in
            // settings, so the bundle below is filled.
            if (m_settings.getNasName() == null) {
                m_settings.setVideoApplicationFromDB();
            }

            Intent i = new Intent();
            i.setAction(ACTION_BROWSE_FOLDER);
            Bundle bundle = new Bundle();
            bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_ID, m_settings.getServerId());
            bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_NAME, m_settings.getNasName());
            bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_HOST, m_settings.getNasUrl());
            bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_PORT, m_settings.getPortNum());
            bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_USERNAME, m_settings.getUserName());
            bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_PASSWORD, m_settings.getPasswd());
            bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_USE_SSL, m_settings.getUseSSL());
            // A leading slash is added: "Download/movies" is sent as "/Download/movies".
            bundle.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_NAS_FOLDER_PATH, "/" + pathString);
            i.putExtras(bundle);
            // If the target activity cannot be started, the unInstall_qfile toast is shown and the
            // dialog is still dismissed below.
            try {
                Utility.startSameSignerActivity(m_context, i);
            } catch (Exception anfe) {
                Toast toast = Toast.makeText(m_context, m_context.getResources().getString(R.string.unInstall_qfile), Toast.LENGTH_LONG);
                toast.show();
            }
            super.onPostExecute(result);
            mDialog.dismiss();
        }
    }


    @Override
    protected String doInBackground(PostDataType... valueAryToSend) {
        String result;
        // Chooses between the task-list lookup for 4.2.0+ and the plain GET request for older
        // firmware.
        if (GlobalSettingsApplication.mServer != null && Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0") >= 0) {
            String taskId = "";
            // Scans every parameter for "id"; if it appears more than once, the last value is
            // used.
            for (int i = 0; i < valueAryToSend.length; i++) {
                if (valueAryToSend[i].name.equals("id")) {
                    taskId = valueAryToSend[i].value;
                }
            }
            if (taskId.isEmpty()) {
                cancel(true);
            }

            DownloadStationWrapper dsWrapper = new DownloadStationWrapper(m_context, GlobalSettingsApplication.mServer);
            DownloadStationWrapperData dsData = new DownloadStationWrapperData();
            // The returned status is only logged; the list is read from dsData afterwards whatever
            // it was.
            int sucess = dsWrapper.getAllTaskList(dsData, 0, 0, new QtsHttpCancelController());
            DebugLog.log("sucess = " + sucess);
            taskInfo = dsData.getTaksInfo();

            if (taskInfo != null && taskInfo.getTotal() > 0) {
                ArrayList<DSTaskEntry> taskEntryList = taskInfo.getList();
                String taskID;
                for (DSTaskEntry taskEntry : taskEntryList) {
                    taskID = taskEntry.getTaskID();
                    if (taskID.equals(taskId)) {
                        String path = taskEntry.getPath();
                        // Drops the file name after the last slash: "/Download/movies/a.mkv"
                        // returns "/Download/movies".
                        return path.substring(0, path.lastIndexOf('/'));
                    }
                }
                cancel(true);
            } else {
                cancel(true);
            }

            // Reached only after cancel(true) has been called, so onPostExecute does not run with
            // this empty result.
            result = "";
        }else {
            String httpUrl = m_requestUrl;
            // The first parameter is joined with "?" and the rest with "&": base plus [id=7,
            // admin=1] gives base?id=7&admin=1.
            for (int i = 0; i < valueAryToSend.length; i++) {
                if (i == 0) {
                    httpUrl += "?" + valueAryToSend[i].name + "=" + valueAryToSend[i].value;
                } else {
                    httpUrl += "&" + valueAryToSend[i].name + "=" + valueAryToSend[i].value;
                }
            }
            result = httpGet(httpUrl);
        }

        return result;
    }

    /**
     * Returns the UTF-8 response body only for HTTP 200; any other status or any exception returns
     * "", which onPostExecute treats as having no folder.
     */
    private String httpGet(String httpUrl) {
        HttpGet httpRequest = new HttpGet(httpUrl);
        String strResult = "";
        try {
            HttpClient httpclient;
            // With the SSL setting "1", the client comes from MySSLSocketFactory built for the
            // configured port; any other value uses a plain DefaultHttpClient.
            if (m_settings.getUseSSL().equals("1"))//for SSL
            {
                httpclient = MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
            } else {
                httpclient = new DefaultHttpClient();
            }

            HttpResponse httpResponse = httpclient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
        } catch (ClientProtocolException e) {
            e.getStackTrace();
        } catch (IOException e) {
            e.getStackTrace();
        } catch (Exception e) {
            e.getStackTrace();
        }
        return strResult;
    }
}
