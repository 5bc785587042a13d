/*
 * Fetches a JSON settings document over HTTP on a background thread, derives a destination folder
 * path from it, and launches a folder-browsing activity with the server's connection details and
 * that path. The constructor stores the context, URL and settings. onPreExecute shows a spinner
 * that cannot be cancelled, doInBackground calls httpGet, and onPostExecute parses the body,
 * builds the Intent and dismisses the spinner. How the path is chosen depends on the static server
 * object GlobalSettingsApplication.mServer and on the version string held in settings. A non-200
 * response or a failed request yields an empty body, and the default "/Multimedia" path is then
 * sent.
 */
package com.zendavel.com.qgetpro.httputil.hghttputi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHGTaskPathAsyncTask extends AsyncTask<PostDataType, Integer, String> {
    /**
     * The launched activity must handle this action. The keys below name the Bundle extras that
     * onPostExecute fills.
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

    /**
     * Suffix appended to the server-reported output_path on firmware 4.2.0 or later, or on TV
     * remote servers. Of the three suffixes, only the video one is used in onPostExecute.
     */
    public static final String HAPPY_GET_DEFAULT_PATH_VIDEO = "/HappyGet/Video";
    public static final String HAPPY_GET_DEFAULT_PATH_PHOTO = "/HappyGet/Photo";
    public static final String HAPPY_GET_DEFAULT_PATH_MUSIC = "/HappyGet/Music";

    private Context mContext = null;
    private String mUrl;
    private GlobalSettingsApplication mSettings = null;
    private ProgressDialog mDialog = null;

    /**
     * Keeps the context for the dialog and the activity launch, the URL fetched in doInBackground,
     * and the settings used for SSL, port and version checks.
     */
    public GetHGTaskPathAsyncTask(Context context, String requestLink, GlobalSettingsApplication settings, String id, String quality, String playlist) {

        mContext = context;
        mUrl = requestLink;
        mSettings = settings;
    }

    /*
     * When the task created, onPreExecute() will be execute firstly
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The null check creates and shows the dialog once per task. onPostExecute dismisses it
        // without a check, so it must exist by then.
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage(mContext.getResources().getString(R.string.Progressing));
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();
        }
    }

    /*
     * After doInBackground() executed, onPostExecute()  will be executed
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Default path. It is kept when the result is null or empty.
        String pathString = "/Multimedia";
        String output_path = "";
        DebugLog.log(result);
        JSONObject jsonObjMain = null;
        try {

            if (result != null && !result.equals("")) {

                jsonObjMain = new JSONObject(result);

                // versionCompare >= 0 means firmware at or above 4.2.0. For example, "4.3.1" takes
                // this branch and "4.1.9" falls to the next one unless the server is a TV remote.
                if (GlobalSettingsApplication.mServer != null && (Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0") >= 0 || GlobalSettingsApplication.mServer.isTVRemoteServer())) {//it will use for TVR and Nas FW 4.2.0
                    JSONObject jsonObj = new JSONObject();

                    JSONObject jsonOValue = jsonObjMain.getJSONObject("value");
                    JSONObject jsonObjtmp = new JSONObject();
                    jsonObjtmp = jsonOValue.getJSONObject("settings");

                    // getString and getInt throw JSONException when a key is absent. A response
                    // missing any of these keys therefore skips the activity launch entirely.
                    String playlist_name = jsonObjtmp.getString("playlist_name");

                    int auto_playlist = jsonObjtmp.getInt("auto_playlist");

                    output_path = jsonObjtmp.getString("output_path");

                    DebugLog.log("output_path = " + output_path);

                    // For example, an output_path of "/share" gives "/share/HappyGet/Video".
                    pathString = output_path + HAPPY_GET_DEFAULT_PATH_VIDEO;
                    DebugLog.log("pathString = " + pathString);

                } else if (GlobalSettingsApplication.mServer == null || !GlobalSettingsApplication.mServer.isTVRemoteServer()) {
                    jsonObjMain = jsonObjMain.getJSONObject("value");

                    JSONObject jsonObj = jsonObjMain.getJSONObject("settings");

                    String save_to_home = jsonObj.getString("save_to_home");

                    // A result of -1 keeps "/Multimedia". Otherwise an exact "2.2.92c" match reads
                    // output_root, and every other version reads default_path.
                    if (mSettings.compareHGVersion("2.2.92c", mSettings.getHappyGet2Version()) == -1) {
                        pathString = "/Multimedia";
                    } else if (mSettings.getHappyGet2Version().equals("2.2.92c")) {
                        String output_root = jsonObj.getString("output_root");
                        // A save_to_home of "1" overrides the configured root with "/home". Any
                        // other value uses the root from the response.
                        if (save_to_home.equals("1")) {
                            pathString = "/home";
                        } else {
                            pathString = "/" + output_root;
                        }
                    } else {
                        String default_path = jsonObj.getString("default_path");
                        // Drops the first seven characters of default_path before a slash is
                        // prefixed. For example, a value whose characters from the eighth onward
                        // are "Public" yields "/Public".
                        default_path = default_path.substring(7);
                        if (save_to_home.equals("1")) {
                            pathString = "/home";
                        } else {
                            pathString = "/" + default_path;
                        }
                    }
                }
            }
            // Reloads the settings from the database when the NAS name has not been loaded, so the
            // extras below carry populated values.
            if (mSettings.getNasName() == null) {
                mSettings.setVideoApplicationFromDB();
            }

            Intent intent = new Intent();
            intent.setAction(ACTION_BROWSE_FOLDER);

            Bundle extras = new Bundle();
            extras.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_ID, mSettings.getServerId());
            extras.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_NAME, mSettings.getNasName());
            extras.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_HOST, mSettings.getNasUrl());
            extras.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_PORT, mSettings.getPortNum());
            extras.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_USERNAME, mSettings.getUserName());
            extras.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_PASSWORD, mSettings.getPasswd());
            extras.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_USE_SSL, mSettings.getUseSSL());
            // Adds another leading slash, so the default "/Multimedia" is sent as "//Multimedia".
            extras.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_NAS_FOLDER_PATH, "/" + pathString);
            intent.putExtras(extras);
            try {
                // Any exception from starting the activity is shown as a long toast rather than
                // passed on.
                Utility.startSameSignerActivity(mContext, intent);
            } catch (Exception e) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.unInstall_qfile), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Also reached after the JSONException handler, so a malformed response still closes the
        // non-cancelable dialog.
        mDialog.dismiss();
    }

    /*
     * This method will be execute after onPreExecute(), and it will execute in a new thread
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected String doInBackground(PostDataType... params) {
        // Runs off the UI thread. The params are not read; the URL given to the constructor is
        // fetched instead.
        String contentJson = httpGet(mUrl);
        return contentJson;
    }

    /**
     * Returns the body only for HTTP 200. Any other status, or any exception caught below, returns
     * the empty string, which onPostExecute treats as "no result".
     */
    private String httpGet(String httpUrl) {

        HttpGet httpRequest = new HttpGet(httpUrl);

        httpRequest.setHeader("Accept", "application/json, text/javascript, */*; q=0.01");
        httpRequest.setHeader("Connection", "keep-alive");
        // Sends the shared cookie string from Parameter.allCookies as a raw header on every
        // request.
        httpRequest.setHeader("Cookie", Parameter.allCookies);

        String strResult = "";

        DefaultHttpClient httpclient;
        try {

            // Use BasicCookieStore.
            CookieStore cookieStore = new BasicCookieStore();

            HttpContext httpContext = new BasicHttpContext();
            httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

            // The value "1" selects the client built by MySSLSocketFactory for the configured
            // port. Any other value uses a plain DefaultHttpClient.
            if (mSettings.getUseSSL().equals("1")) {
                httpclient = (DefaultHttpClient) MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());
            } else {
                httpclient = new DefaultHttpClient();
            }
				/* Connection Timeout and Read Timeout Config*/
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            // Replaces the client's parameters with these, so both the connect and the read
            // timeout are 5000 ms, or 5 seconds.
            httpclient.setParams(httpParameters);

            HttpResponse httpResponse = httpclient.execute(httpRequest);

            /* 200 represents HTTP OK */
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // Decodes the response entity as UTF-8 text.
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
