/*
 * Changes the download folder setting with an HTTP GET and reports the result, sometimes by
 * starting a second settings request for the chosen folder. onPreExecute shows a spinner dialog,
 * but only while the owning activity is still alive. doInBackground appends the PostDataType pairs
 * to the URL as a query string and fetches the body. onPostExecute turns the JSON "result" field
 * into a TRUE/FALSE flag. If a folder was chosen, it builds version-specific parameters and hands
 * the flag and the spinner to HgDownloadFolderSettingTask; otherwise it shows the outcome itself.
 * Finally an errCode of "903" drives the re-login retry counter that is shared through the
 * settings object.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.hghttputi.HgDownloadFolderSettingTask;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.loginagain.HttpInitialLoginAgainDownloadStation;
import com.zendavel.loginagain.LogoutDialog;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFolderSettingTask extends AsyncTask<PostDataType, Integer, String> {
    private Context m_context;
    private String mRequestUrl = "";
    private GlobalSettingsApplication m_settings;
    private ProgressDialog mDialog = null;
    /**
     * Read only in onPreExecute, to skip the dialog when the activity has gone or is finishing.
     * The strong mActivity reference is what gets passed on to the next task.
     */
    private WeakReference<Activity> settingActivityWeakRef = null;
    private Activity mActivity;
    /**
     * A null value selects the dialog branch in onPostExecute. A non-null value is overwritten
     * with its URL-encoded form there.
     */
    private String m_hgChoseFolder = "";
    private FragmentCallback mFragmentCallback = null;

    /**
     * These flag strings are passed on to HgDownloadFolderSettingTask. Here dsSuccess is only ever
     * compared with TRUE, so any other value reads as failure.
     */
    private static final String TRUE = "true";
    private static final String FALSE = "fasle";

    public DownloadFolderSettingTask(Context context, String url, GlobalSettingsApplication settings, Activity activity, String hgChoseFolder, FragmentCallback fragmentCallback) {
        m_context = context;
        mRequestUrl = url;
        m_settings = settings;
        mActivity = activity;
        settingActivityWeakRef = new WeakReference<Activity>(mActivity);
        m_hgChoseFolder = hgChoseFolder;
        mFragmentCallback = fragmentCallback;

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Stays FALSE for an empty or non-JSON body, or one without a "result" field, because
        // getString throws JSONException and the catch below leaves the flag unchanged.
        String dsSuccess = FALSE;
        if (result != null && !result.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                if(jsonObj.getString("result").equals("success")){
                    dsSuccess = TRUE;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        DebugLog.log("m_hgChoseFolder = " + m_hgChoseFolder);
        DebugLog.log("getHappyGet2Version = " + m_settings.getHappyGet2Version());
        if (m_hgChoseFolder != null) {

            // Keep the unencoded name, because the last two branches must encode from the raw
            // text. For example, "Download" becomes URLEncoder.encode("/share/Download") =
            // "%2Fshare%2FDownload", with each slash encoded only once.
            String rawFolder = m_hgChoseFolder;
            m_hgChoseFolder = URLEncoder.encode(m_hgChoseFolder);
            ArrayList<PostDataType> postAryList = new ArrayList<PostDataType>();

            // The branches are tested in order. Any version other than "2.5" with the folder
            // "home" sends save_to_home=1, even "2.2.113c". Version "2.5" and then "2.2.113c" send
            // output_path as "%2F" plus the encoded name, so "Multimedia" gives "%2FMultimedia".
            // Every other case sends save_to_home=0 plus a root or default path. "home" encodes to
            // itself, so comparing the encoded value still works.
            if (!m_settings.getHappyGet2Version().equals("2.5") && m_hgChoseFolder.equals("home")) {
                // The key is URL-encoded as well, so the brackets go out as %5B and %5D, for
                // example "set%5Bsave_to_home%5D".
                postAryList.add(new PostDataType(URLEncoder.encode("set[save_to_home]"), "1"));
            } else if (m_settings.getHappyGet2Version().equals("2.5")) {
                postAryList.add(new PostDataType(URLEncoder.encode("set[output_path]"), "%2F" + m_hgChoseFolder));
            } else if (m_settings.getHappyGet2Version().equals("2.2.113c")) {
                postAryList.add(new PostDataType(URLEncoder.encode("set[output_path]"), "%2F" + m_hgChoseFolder));
            } else {
                postAryList.add(new PostDataType(URLEncoder.encode("set[save_to_home]"), "0"));
                if (m_settings.getHappyGet2Version().equals("2.2.92c")) {
                    m_hgChoseFolder = URLEncoder.encode(rawFolder);
                    postAryList.add(new PostDataType(URLEncoder.encode("set[output_root]"), m_hgChoseFolder));
                } else {
                    m_hgChoseFolder = URLEncoder.encode("/share/" + rawFolder);
                    postAryList.add(new PostDataType(URLEncoder.encode("set[default_path]"), m_hgChoseFolder));
                }
            }
            PostDataType[] postDataAry = new PostDataType[postAryList.size()];
            postAryList.toArray(postDataAry);
            // The progress dialog and dsSuccess are handed over, and this branch never dismisses
            // mDialog. The spinner therefore stays up until the second request finishes. mDialog
            // may be null if onPreExecute skipped creating it.
            HgDownloadFolderSettingTask downloadsettingTask = new HgDownloadFolderSettingTask(m_context, m_settings.getHappyGetWriteDownloadFolder(), m_settings, mActivity, mDialog, dsSuccess, mFragmentCallback);
            downloadsettingTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, postDataAry);
        } else {
            // No folder was chosen, so only the outcome of this request is reported, and the
            // spinner is closed right here.
            AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
            dialog.setTitle(m_context.getResources().getString(R.string.action_settings));
            String message = m_context.getResources().getString(R.string.ds_status_title)+" ";
            if(dsSuccess.equals(TRUE)){
                message += m_context.getResources().getString(R.string.motify_success) + "\n";
            }else{
                message += m_context.getResources().getString(R.string.motify_fail) + "\n";
            }
            dialog.setMessage(message);
            dialog.setNeutralButton(m_context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Needs a non-null mFragmentCallback. Pressing OK always returns to the main
                    // fragment, whether the change succeeded or failed.
                    mFragmentCallback.backToMainFragment();
                }
            });
            dialog.show();

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        // Parses the body again on its own. An empty result, non-JSON, or a missing errCode throws
        // and is swallowed, so the retry logic runs only when errCode is present.
        try {
            JSONObject jsonObj = new JSONObject(result);
            String errorCode = jsonObj.getString("errCode");
            if(errorCode.equals("903")){
                // The counter lives in the shared settings and is incremented before it is
                // compared. The 1st to 3rd "903" replies start a re-login, the 4th shows the
                // logout dialog, and any later ones do nothing.
                m_settings.addServiceTryLoginDsTimes();
                if (m_settings.getServiceTryLoginDsTimes() < 4) {
                    PostDataType postparamA = new PostDataType("admin", "1");
                    PostDataType[] pramAry = {postparamA};

                    HttpInitialLoginAgainDownloadStation AdaptListAsyncTask = new HttpInitialLoginAgainDownloadStation(m_context, m_settings.getQdownloadLoginURl(), m_settings);
                    AdaptListAsyncTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pramAry);

                } else if (m_settings.getServiceTryLoginDsTimes() == 4) {
                    LogoutDialog.show(m_context);
                } else if (m_settings.getServiceTryLoginDsTimes() > 4) {
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // When this is skipped, mDialog stays null. The null checks in onPostExecute and the
        // hand-off to the next task have to allow for that.
        if (settingActivityWeakRef.get() != null && !settingActivityWeakRef.get().isFinishing()) {
            mDialog = new ProgressDialog(m_context);
            mDialog.setMessage(m_context.getResources().getString(R.string.Progressing));
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();

            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any dismissal of the spinner cancels this task, including dismissal by the
                    // user.
                    DownloadFolderSettingTask.this.cancel(true);
                }
            });
        }
    }

    @Override
    protected String doInBackground(PostDataType... PostData) {
        // Values are appended exactly as given, so callers must encode them first. The pairs
        // (a,1),(b,2) give url?a=1&b=2, and an empty array leaves the URL unchanged.
        String httpUrl = mRequestUrl;
        for (int i = 0; i < PostData.length; i++) {
            if (i == 0) {
                httpUrl += "?" + PostData[i].name + "=" + PostData[i].value;
            } else {
                httpUrl += "&" + PostData[i].name + "=" + PostData[i].value;
            }
        }
        return httpGet(httpUrl);
    }

    /**
     * Builds a new client on every call, using the SSL client for the configured port when
     * getUseSSL is "1". Returns "" for a non-200 status or any exception, and onPostExecute treats
     * that as failure.
     */
    private String httpGet(String httpUrl) {
        HttpGet httpRequest = new HttpGet(httpUrl);
        String strResult = "";
        try {
            HttpClient httpclient;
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
