/*
 * Fetches a JSON settings document over HTTP in the background and turns it into a folder path. It
 * then launches a browse-folder activity with the server's connection details and that path.
 * onPreExecute shows a non-cancelable spinner, and doInBackground calls httpGet with the URL given
 * to the constructor. onPostExecute parses the body, picks the path according to the server's
 * firmware version and type, builds the intent extras from GlobalSettingsApplication, and closes
 * the spinner. The shared static GlobalSettingsApplication.mServer and Parameter.allCookies are
 * read here but never written.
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

public class HgGetTaskPathAsyncTask extends AsyncTask<PostDataType, Integer, String > {

    /**
     * Context used for the dialog, resource strings and starting the activity; it must be able to
     * host a ProgressDialog.
     */
    private Context mContext;
    private String mUrl;
    private GlobalSettingsApplication mSettings;
    private ProgressDialog mDialog = null;

    /**
     * Subfolders under the server's output path; only the video one is appended in this class.
     */
    public static final String HAPPY_GET_DEFAULT_PATH_PHOTO = "/HappyGet/Photo";
    public static final String HAPPY_GET_DEFAULT_PATH_MUSIC = "/HappyGet/Music";
    public static final String HAPPY_GET_DEFAULT_PATH_VIDEO = "/HappyGet/Video";

    /**
     * Intent action and extras keys for the browse-folder intent built in onPostExecute.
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
     * Keeps only the context, URL and settings; the remaining arguments are not stored.
     */
    public HgGetTaskPathAsyncTask(Context context, String url, GlobalSettingsApplication settings, String nasId, String nasName,String userName ){
        this.mContext = context;
        this.mUrl = url;
        this.mSettings = settings;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // A dialog that already exists is reused, so calling this again does not stack a second
        // spinner.
        if (mDialog != null) {
            return;
        }
        mDialog = new ProgressDialog(mContext);
        mDialog.setMessage(mContext.getResources().getString(R.string.Progressing));
        mDialog.setCancelable(false);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.show();
    }

    protected void onPostExecute(String json) {
        super.onPostExecute(json);
        DebugLog.log(json);
        String pathString;
        try {
            // httpGet returns "" on any failure or non-200 status, so both null and empty fall
            // back to "/Multimedia" at the else branch.
            if(json!=null && !json.equals("")) {
                JSONObject jObj = new JSONObject(json);
                // Servers at firmware 4.2.0 or later, or TV remote servers, report
                // "value.settings.output_path", and the video subfolder is appended to it; for
                // example "/Public" becomes "/Public/HappyGet/Video".
                if ((GlobalSettingsApplication.mServer != null) && (Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0") >= 0 || GlobalSettingsApplication.mServer.isTVRemoteServer())) {
                    JSONObject jSub = new JSONObject();
                    // Missing keys here throw JSONException, which skips the intent launch but
                    // still reaches the dismiss below.
                    JSONObject dataVal = jObj.getJSONObject("value");
                    jSub = new JSONObject();
                    JSONObject settings = dataVal.getJSONObject("settings");

                    String playListValue = settings.getString("playlist_name");
                    int autoPlayList = settings.getInt("auto_playlist");
                    String outputPath = settings.getString("output_path");
                    DebugLog.log("0918 output_path = "+outputPath);
                    pathString = outputPath + HAPPY_GET_DEFAULT_PATH_VIDEO;
                    DebugLog.log("0918 pathString = "+pathString);
                } else if (GlobalSettingsApplication.mServer != null && GlobalSettingsApplication.mServer.isTVRemoteServer()){
                    pathString = "/Multimedia";
                } else {
                    // Older firmware reports "save_to_home" and "default_path" instead; a "1" in
                    // save_to_home selects "/home" regardless of default_path.
                    JSONObject dataVal = jObj.getJSONObject("value");
                    JSONObject settings = dataVal.getJSONObject("settings");
                    String saveHome = settings.getString("save_to_home");
                    String sharefolder = settings.getString("default_path");
                    // Drops the first seven characters, so a default_path of length 12 keeps its
                    // last five characters; a shorter value throws
                    // StringIndexOutOfBoundsException, which is not caught here.
                    sharefolder = sharefolder.substring(7);
                    if(saveHome.equals("1")) {
                        pathString = "/home";
                    } else {

                        pathString = "/"+sharefolder;

                    }
                    DebugLog.log("0918 pathString = " + pathString);
                }
            }
            else {
                pathString = "/Multimedia";
            }
            // Reloads stored settings when the NAS name is missing, so the bundle below is filled
            // from the database rather than from nulls.
            if(mSettings.getNasName() == null) {
                mSettings.setVideoApplicationFromDB();
            }
            Intent intent = new Intent();
            intent.setAction(ACTION_BROWSE_FOLDER);
            Bundle b = new Bundle();
            b.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_ID,mSettings.getServerId());
            b.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_NAME,mSettings.getNasName());
            b.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_HOST,mSettings.getNasUrl());
            b.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_PORT,mSettings.getPortNum());
            b.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_USERNAME,mSettings.getUserName());
            b.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_PASSWORD,mSettings.getPasswd());
            b.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_USE_SSL,mSettings.getUseSSL());
            // A slash is always prefixed, so "/home" is sent as "//home".
            b.putString(ACTION_BROWSE_FOLDER_BUNDLE_KEY_NAS_FOLDER_PATH,"/"+pathString);
            intent.putExtras(b);
            try {
                // Any failure to start the target activity is reported with a long toast instead
                // of crashing.
                Utility.startSameSignerActivity(mContext, intent);
            } catch (Exception e) {
                Toast.makeText(mContext,mContext.getResources().getString(R.string.unInstall_qfile), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after both the success path and a JSONException.
        mDialog.dismiss();
    }

    // This is called in a background thread.
    @Override
    protected String doInBackground(PostDataType... urls) {
        // The URL comes from the constructor; the PostDataType arguments passed to execute are not
        // read.
        return httpGet(mUrl);
    }

    /**
     * Returns the UTF-8 body only for HTTP 200; any other status and every caught exception yield
     * "".
     */
    private String httpGet(String url){

        HttpResponse httpResponse;

        final HttpGet httpGet = new HttpGet(url);

        httpGet.setHeader("Accept", "application/json, text/javascript, */*; q=0.01");

        httpGet.setHeader("Connection", "keep-alive");

        // Cookies are sent as a raw header from the shared Parameter.allCookies, while the
        // per-request cookie store below captures any cookies the response sets.
        httpGet.setHeader("Cookie", Parameter.allCookies);

        try {
            CookieStore cookieStore = new BasicCookieStore();
            final HttpContext httpContext = new BasicHttpContext();
            // Bind custom cookie store to the local context
            httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

            DefaultHttpClient httpClient = null;

            // Only the exact string "1" selects the SSL client, which is built with the configured
            // port.
            if(mSettings.getUseSSL().equals("1")){
                httpClient = (DefaultHttpClient)MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());
            }
            else{
                httpClient = new DefaultHttpClient();
            }

            HttpParams mHttpParams = new BasicHttpParams();
            // Both the connect and read timeouts are 120000 ms, which is two minutes.
            HttpConnectionParams.setConnectionTimeout(mHttpParams, 120000);
            HttpConnectionParams.setSoTimeout(mHttpParams, 120000);
            // setParams replaces the client's parameters, including any set up by the SSL factory.
            httpClient.setParams(mHttpParams);

            httpResponse = httpClient.execute(httpGet);

            if (httpResponse.getStatusLine().getStatusCode() == 200) {

                return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
        }catch (ClientProtocolException e) {
            e.getStackTrace();
        } catch (IOException e) {
            e.getStackTrace();
        }
        catch (Exception e) {
            e.getStackTrace();
        }
        return "";
    }


}
