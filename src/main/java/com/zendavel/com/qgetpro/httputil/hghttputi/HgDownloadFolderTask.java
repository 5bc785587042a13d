/*
 * Prepares and fills the download-folder spinner for a HappyGet download service on the server,
 * running the network calls off the UI thread. doInBackground reads the server status, logs in to
 * refresh the session id kept in mSettings, writes a default output path if the server has none,
 * then fetches the media share folders into mShareFolder and requests the settings URL passed to
 * execute(). onPostExecute parses that settings response, fills the spinner with mShareFolder and
 * selects the folder matching the configured output path. Every request goes through httpGet or
 * loginHappyGet2, which attach the PHPSESSID and hg2 cookies held in Parameter.
 */
package com.zendavel.com.qgetpro.httputil.hghttputi;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HgDownloadFolderTask extends AsyncTask<String, Integer, String>   {
    private Context mContext;
    /**
     * Must be non-null: onPreExecute, onPostExecute and the error paths call it without a null
     * check.
     */
    private Spinner mSpinner;
    private GlobalSettingsApplication mSettings;
    private TextView mHgPathTextView=null;
    private TextView mRemindTextView=null;
    private ProgressBar mProgress=null;
    private String mPlaylistName=null;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in order, so the
     * list is ready before the UI step reads it.
     */
    private ArrayList<String> mShareFolder=null;
    /**
     * hgPathTextView is used without a null check when a path is shown, so it must be non-null;
     * remindTextView and progress may be null.
     */
    public HgDownloadFolderTask(Context context,Spinner spinner,TextView hgPathTextView,GlobalSettingsApplication settings,TextView remindTextView,ProgressBar progress)
    {
        this.mContext=context;
        this.mSpinner=spinner;
        this.mSettings=settings;
        this.mHgPathTextView=hgPathTextView;
        this.mRemindTextView=remindTextView;
        this.mProgress=progress;
    }
    /**
     * Shows the progress bar only while the spinner is still empty, so a reload over an already
     * filled spinner shows no spinner-wide busy state.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(mProgress!=null && mSpinner.getCount()==0)
        {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * url[0] is the settings URL whose response onPostExecute parses; it must already carry a
     * query string because the session id is appended with "&". Returns "" when the status call
     * fails, qpkg_status is not "TRUE" or no media folder qualifies.
     */
    @Override
    protected String doInBackground(String... url) {
        String strUrl="";
        String fileUrl="";
        String happyGetServerStatusUrl="";
        // The status endpoint depends on the global session-port flag; both variants return the
        // same JSON shape parsed below.
        if(GlobalSettingsApplication.isUseSessionPort()){
            happyGetServerStatusUrl= mSettings.getHappyGetServerStatusUrl_above_2_10();
        }
        else
        {
            happyGetServerStatusUrl= mSettings.getHappyGetServerStatusUrl();
        }

        DebugLog.log("mSettings.getHappyGetServerStatusUrl() = "+happyGetServerStatusUrl);
        String happygetInfoResult = httpGet(happyGetServerStatusUrl);

        DebugLog.log("happygetInfoResult = "+happygetInfoResult);
        // Null only when the status request returned nothing; a malformed reply gives an empty
        // map, which the containsKey check below handles.
        HashMap<String, String> systemInfo = getHappyGetSystemInfo(happygetInfoResult);

        DebugLog.log("systemInfo = "+systemInfo);
        if(systemInfo != null){

            // May store null when the reply lacked the server fields and the map is empty.
            mSettings.setHappyGet2Version(systemInfo.get("qpkg_version"));

            // Log in to HappyGet to obtain a session id
            String loginHappyget = mSettings.getHappyGetLoginUrl() + "?user=" + GlobalSettingsApplication.replaceBlank(URLEncoder.encode(mSettings.getUserName())) + "&pwd=" + mSettings.getBase64Pswd() + "&sid=" + mSettings.getAuthId();
            // The user name is URL-encoded and then passed through replaceBlank; the password goes
            // in its Base64 form from the settings.
            HashMap<String, String> loginInfo = loginHappyGet2(loginHappyget);
            DebugLog.log("loginInfo = "+loginInfo);
            // On a failed login the old auth id in mSettings stays in use for the requests that
            // follow.
            if( loginInfo !=null && loginInfo.get("sid")!=null) {
                mSettings.setAuthId(loginInfo.get("sid"));

                String getDownloadFolderUrl = mSettings.getHappyGetReadDownloadFolder() + "&sid=" + mSettings.getAuthId();
                String getpath = getDefualtPath(getDownloadFolderUrl);

                // A JSON null output_path reads back through getString as the text "null", so both
                // that and an empty string mean no folder is set; a null getpath means the request
                // or parsing failed and nothing is written.
                if((getpath!=null)&&(getpath.equals("")|| getpath.equals("null")))
                {
                    // Falls back to "/Multimedia" if the share list can't be read, so a write is
                    // always attempted here.
                    String defaultFolderPath = getDefaultShareFolder(mSettings.getHappyGetShareFolder() + "&sid=" + mSettings.getAuthId());
                    // The key is URL-encoded as well, since its brackets aren't valid raw in a
                    // query string; the boolean result of the write is not checked.
                    String setDownloadFolderUrl = mSettings.getHappyGetWriteDownloadFolder() + "&" + URLEncoder.encode("set[output_path]") + "=" + URLEncoder.encode(defaultFolderPath) + "&sid=" + mSettings.getAuthId();
                    setDefaultPath(setDownloadFolderUrl);
                }
            }

            // Case-sensitive match, so a status of "true" skips the folder and settings requests
            // and leaves fileUrl empty.
            if(systemInfo.containsKey("qpkg_status") && systemInfo.get("qpkg_status").equals("TRUE")){
                DebugLog.log("url[0] = "+url[0]);
                mShareFolder=getMediaFolderList(mSettings.getHappyGetMediaFolderList(mSettings.getAuthId()));
                if(mShareFolder!=null && mShareFolder.size()>0) {
                    // The settings request is only made when there is at least one folder for the
                    // spinner to show.
                    strUrl=url[0]+"&sid="+mSettings.getAuthId();

                    fileUrl =  httpGet(strUrl);
                }
            }
        }

        return fileUrl;

    }
    /**
     * Returns an empty list rather than null when the request fails; on a JSON error the list
     * keeps any entries added before the failing element.
     */
    private ArrayList<String>  getMediaFolderList(String hgUrl)
    {
        ArrayList<String> folders=new ArrayList<String>();
        // The millisecond timestamp gives each request a distinct URL.
        String url=hgUrl+"&_="+ Calendar.getInstance().getTimeInMillis();
        String result=httpGet(url);
        if(result == null || result.equals("")){

        }
        else{
            DebugLog.log( "result = "+result );
            try {
                JSONObject jsonObj = new JSONObject(result);
                DebugLog.log("jsonObj = "+jsonObj);
                JSONArray jsonArr = new JSONArray();
                jsonArr = jsonObj.getJSONArray("dirs");
                jsonArr = jsonObj.getJSONArray("dirs");
                for (int iMapping = 0; iMapping < jsonArr.length(); iMapping++) {
                    JSONObject jsonObjMapping = jsonArr.getJSONObject(iMapping);
                    String name=jsonObjMapping.getString("name");
                    String video=jsonObjMapping.getString("video");
                    String music=jsonObjMapping.getString("music");
                    String photo=jsonObjMapping.getString("photo");
                    // The three flags are joined as text, so the folder is kept if any of them is
                    // "1": video "0", music "1", photo "0" gives "010", which passes.
                    String supportedType=video+music+photo;
                    // "homes" and "Qsync" are always excluded, whatever their media flags.
                    if((!name.equals("homes")) && (!name.equals("Qsync")) && (supportedType.contains("1"))) {
                        folders.add(name);
                    }
                }
            }catch (JSONException e) {
                DebugLog.log(e);
            }
        }

        return folders;

    }
    /**
     * True only when server.qpkg_status is "true" in any letter case; empty input or a JSON error
     * gives false.
     */
    private boolean getHappyGetStatus(String value){

        if(value == null || value.equals("")){
            return false;
        }
        else{
            try {
                JSONObject jsonRootObj = new JSONObject(value);
                JSONObject jsonObj = jsonRootObj.getJSONObject("server");
                String qpkg_status = jsonObj.getString("qpkg_status");
                if(qpkg_status.equalsIgnoreCase("TRUE")){
                    return true;
                }else{
                    return false;
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }
    }

    /**
     * Returns null for an empty reply, but an empty map when parsing fails, so callers must handle
     * both.
     */
    private HashMap<String, String> getHappyGetSystemInfo(String value){
        HashMap<String, String> valueMap = new HashMap<String, String>();
        if(value == null || value.equals("")){
            return null;
        }
        else{
            try {
                JSONObject jsonRootObj = new JSONObject(value);
                JSONObject jsonObj = jsonRootObj.getJSONObject("server");
                String qpkg_version = jsonObj.getString("qpkg_version");
                String qpkg_status = jsonObj.getString("qpkg_status");
                // ds_status is read from the root object, not from "server"; if it is missing the
                // whole map stays empty because the exception comes before any put.
                String ds_status = jsonRootObj.getString("ds_status");

                valueMap.put("qpkg_version", qpkg_version);
                valueMap.put("qpkg_status", qpkg_status);
                valueMap.put("ds_status", ds_status);
            }
            catch (JSONException e) {
                DebugLog.log(e);
                e.printStackTrace();
            }
        }

        return valueMap;
    }
    /**
     * Returns the UTF-8 body only for HTTP 200; any other status or any exception yields "", never
     * null.
     */
    private String httpGet(String url) {
        HttpGet httpGet = new HttpGet(url);
        String strResult = "";
        // PHPSESSID goes first and hg2 is appended after "; ", giving one header such as
        // "PHPSESSID=a; hg2=b"; setHeader would otherwise replace the earlier value.
        if((Parameter.PHPSESSIONID != null) && !Parameter.PHPSESSIONID.equals("")){
            httpGet.setHeader("Cookie", "PHPSESSID=" + Parameter.PHPSESSIONID);
        }
        if((Parameter.HG2 != null) && !Parameter.HG2.equals("")){
            httpGet.setHeader("Cookie", (httpGet.containsHeader("Cookie") ? httpGet.getFirstHeader("Cookie").getValue() + "; " : "") + "hg2=" + Parameter.HG2);
        }
        try {
            CookieStore cookieStore = new BasicCookieStore();
            HttpContext localContext = new BasicHttpContext();
            localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
            DefaultHttpClient client=null;
            // When SSL is on, the client comes from MySSLSocketFactory with the configured port;
            // the cast assumes it returns a DefaultHttpClient.
            if (mSettings.getUseSSL().equals("1")) {
                client = (DefaultHttpClient)MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());
            }else{
                client = new DefaultHttpClient();
            }
            HttpParams param = new BasicHttpParams();

            // Connect and read timeouts are both 120000 ms, so a stalled server can block this
            // background call for up to two minutes per phase.
            HttpConnectionParams.setConnectionTimeout(param, 120000);
            HttpConnectionParams.setSoTimeout(param, 120000);
            // Replaces the client's parameters with a new set holding only these two timeouts.
            client.setParams(param);

            HttpResponse httpResponse = client.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
                DebugLog.log("strResult = "+strResult);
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

    /**
     * Always hides the progress bar and the reminder first, then rebuilds the spinner from the
     * result and mShareFolder.
     */
    @Override
    protected void onPostExecute(String result) {

        if(mProgress!=null) {
            mProgress.setVisibility(View.GONE);
        }
        super.onPostExecute(result);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_spinner_item);

        if(mRemindTextView!=null)
        {
            mRemindTextView.setVisibility(View.GONE);
        }
        // An empty result covers every failure path in doInBackground, so it disables the spinner
        // and shows the reminder.
        if (result != null && !result.equals(""))
        {
            DebugLog.log("HgDownloadFolderTask:"+result);
            try {
                JSONObject strJSON = new JSONObject(result);
                // A code other than "-1" or "0" leaves the spinner untouched and the reminder
                // hidden.
                if(strJSON.getString("code").equals("-1")) {
                    mSpinner.setAdapter(adapter);
                    mSpinner.setEnabled(false);
                    return;
                } else if (strJSON.getString("code").equals("0")) {

                    String getPath = strJSON.getJSONObject("value").getJSONObject("settings").getString("output_path");
                    // Any output path under "/home" maps to the "home" entry; other paths are used
                    // as is, e.g. "/Multimedia" stays "/Multimedia".
                    String requestPath = "/home";
                    if (!getPath.startsWith(requestPath))
                        requestPath = getPath;

                    int selectd_postion=0;
                    if (mShareFolder != null && mShareFolder.size() >0 && requestPath != null && !requestPath.equals("null") && requestPath.length() > 0) {
                        adapter.clear();
                        for (int i = 0; i < mShareFolder.size(); i++) {
                            adapter.add(mShareFolder.get(i));
                        }
                        // The leading slash is dropped to match spinner entries: "/Multimedia"
                        // looks up "Multimedia"; getPosition returns -1 if that folder isn't in
                        // the list.
                        selectd_postion = adapter.getPosition(requestPath.substring(1));
                        // Shows the full target, e.g. "/Multimedia/HappyGet".
                        mHgPathTextView.setText(requestPath+"/HappyGet");
                    } else {
                        mSpinner.setAdapter(adapter);
                        mSpinner.setEnabled(false);
                        if(mRemindTextView!=null) {
                            mRemindTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Reached from both branches of the check above, so the spinner ends up
                    // enabled with this adapter.
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    if (mSpinner != null) {
                        mSpinner.setAdapter(adapter);

                        mSpinner.setSelection(selectd_postion);
                        mSpinner.setEnabled(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLog.log("JSONException3:"+e.toString());
                mSpinner.setAdapter(adapter);
                mSpinner.setEnabled(false);
                if(mRemindTextView!=null) {
                    mRemindTextView.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            mSpinner.setAdapter(adapter);
            mSpinner.setEnabled(false);
            if(mRemindTextView!=null) {
                mRemindTextView.setVisibility(View.VISIBLE);
            }
            // The toast is shown only when the server is not a TV remote server flagged as lacking
            // HappyGet, and the stored download station version is known and compares at or above
            // the version in the condition.
            if( !(GlobalSettingsApplication.mServer!=null && GlobalSettingsApplication.mServer.isTVRemoteServer() && GlobalSettingsApplication.isNotSupportHappyGet == true) && ( mSettings!=null && mSettings.getDownloadStationVersion() != null && Utility.versionCompare(mSettings.getDownloadStationVersion(), "4.2.0") >= 0 ) )
            {
                Utility.showLongToast(mContext, mContext.getResources().getString(R.string.web_server_or_hg_not_enable_not_install));
            }
        }
    }

    /**
     * Builds its request the same way as httpGet but parses the reply itself, returning a map with
     * "sid" and "token" or an empty map.
     */
    public HashMap<String, String> loginHappyGet2(String url) {
        // The password parameter is masked before logging
        DebugLog.log("loginHappyGet2 url =" + (url != null ? url.replaceAll("pwd=[^&]*", "pwd=***") : null));
        HttpGet httpGet = new HttpGet(url);
        String strResult = "";
        if((Parameter.PHPSESSIONID != null) && !Parameter.PHPSESSIONID.equals("")){
            httpGet.setHeader("Cookie", "PHPSESSID=" + Parameter.PHPSESSIONID);
        }
        if((Parameter.HG2 != null) && !Parameter.HG2.equals("")){
            httpGet.setHeader("Cookie", (httpGet.containsHeader("Cookie") ? httpGet.getFirstHeader("Cookie").getValue() + "; " : "") + "hg2=" + Parameter.HG2);
        }
        try {
            CookieStore cookieStore = new BasicCookieStore();
            HttpContext localContext = new BasicHttpContext();
            localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
            DefaultHttpClient client=null;
            if (mSettings.getUseSSL().equals("1")) {
                client = (DefaultHttpClient)MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());
            }else{
                client = new DefaultHttpClient();
            }
            HttpParams param = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(param, 120000);
            HttpConnectionParams.setSoTimeout(param, 120000);
            client.setParams(param);
            HttpResponse httpResponse = client.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
            }
        } catch (ClientProtocolException e) {
            e.getStackTrace();
        } catch (IOException e) {
            e.getStackTrace();
        } catch (Exception e) {
            e.getStackTrace();
        }
        DebugLog.log("strResult = "+strResult);

        // strResult is never null here, since it starts as "" and is only replaced by a body; an
        // empty body makes the JSONObject constructor throw and the map stays empty.
        HashMap<String,String> responseValue=new HashMap<String, String>();
        if(strResult != null) {
            try {
                JSONObject jsonObj = new JSONObject(strResult);
                // Both sid and token must be present: a missing token throws before either is put,
                // so no sid is returned either.
                JSONObject valueObject = jsonObj.getJSONObject("value");
                String sid = valueObject.getString("sid");
                String token = valueObject.getString("token");

                if(sid!=null)
                {
                    responseValue.put("sid",sid);
                }

                if(token!=null)
                {
                    responseValue.put("token",token);
                }
            }catch(JSONException e){
                DebugLog.log(e);
            }
        }

        return responseValue;

    }

    /**
     * Returns the server's settings.output_path, or null when the request returns nothing or the
     * JSON lacks that path.
     */
    private String getDefualtPath(String strUrl){
        DebugLog.log(strUrl);
        String strResult = httpGet(strUrl);
		
		String DefaltPath=null;
        if(strResult != null && strResult.length() > 0) {
            DebugLog.log(strResult);
            JSONObject jsonObject=null;
            try {

                jsonObject = new JSONObject(strResult);
				// A JSON null value comes back as the text "null", which the caller treats as
				// unset.
				DefaltPath=jsonObject.getJSONObject("value").getJSONObject("settings").getString("output_path");

            } catch (JSONException e) {
                e.printStackTrace();
                return null;

            }

        }


			return DefaltPath;


    }

    /**
     * Picks a default share folder by fixed priority: "/Multimedia", then "/Qmultimedia", then
     * "/home", and "/Multimedia" again if none is present or the request fails.
     */
    private String getDefaultShareFolder(String strUrl){
        String getDefaultFoderPath="";
        ArrayList<String> folders=new ArrayList<String>();
        DebugLog.log(strUrl);
        String strResult = httpGet(strUrl);

        if(strResult != null && !strResult.equals("")){
            JSONObject jsonObject=null;
            try {
                jsonObject=new JSONObject(strResult);
                JSONArray dirArrays=jsonObject.getJSONArray("dirs");
                for(int i=0; i < dirArrays.length(); i++){
                    JSONObject dirObject=dirArrays.getJSONObject(i);
                    // This endpoint names each folder with the key "n", unlike the "name" key used
                    // in the media folder list.
                    String dirName=dirObject.getString("n");

                    if((!dirName.equals("homes")) && (!dirName.equals("Qsync"))) {
                        folders.add(dirName);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Each loop runs only when the higher-priority name was not found: folders ["home",
        // "Qmultimedia"] give "/Qmultimedia".
        if(folders.size()> 0) {
            for(int i=0; i < folders.size(); i++){
                if(folders.get(i).equals("Multimedia")){
                    DebugLog.log("is Multimedia");
                    getDefaultFoderPath="/Multimedia";
                }
            }

            if(getDefaultFoderPath.length()==0) {
                for (int j = 0; j < folders.size(); j++) {
                    if (folders.get(j).equals("Qmultimedia")) {
                        DebugLog.log("is Qmultimedia");
                        getDefaultFoderPath = "/Qmultimedia";
                    }
                }
            }

            if(getDefaultFoderPath.length()==0){
                for(int q=0;q<folders.size();q++) {
                    if (folders.get(q).equals("home")) {
                        DebugLog.log("is home");
                        getDefaultFoderPath = "/home";
                    }
                }
            }
        }

        if(getDefaultFoderPath.length()==0){
            getDefaultFoderPath="/Multimedia";
        }

        return getDefaultFoderPath;
    }

    /**
     * True only when the reply parses and its "code" is "0"; an empty reply, another code or a
     * JSON error gives false.
     */
    private Boolean setDefaultPath(String strUrl) {
        Boolean ret = false;
        DebugLog.log(strUrl);
        String strResult = httpGet(strUrl);

        if(strResult != null && !strResult.equals("")){
            try {
                DebugLog.log(strResult);
                JSONObject jsonObject=new JSONObject(strResult);
                String code=jsonObject.getString("code");
                if(code.equals("0")){
                    return true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return false;

            }
        }

        return ret;
    }




}
