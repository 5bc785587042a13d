/*
 * Checks in the background whether the HappyGet package on the server is ready and stores the
 * answer in GlobalSettingsApplication. doInBackground fetches the URL given to execute, and
 * onPostExecute parses the body as JSON. It sets the ready flag true only when server.qpkg_status
 * equals "TRUE", ignoring case; every other outcome, including a failed request, sets it false.
 */
package com.zendavel.com.qgetpro.httputil.hghttputi;

import android.os.AsyncTask;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Utility;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HGInstallingAsyncTask extends AsyncTask<String, Integer, String> {
    /**
     * Settings object that supplies the SSL choice and port and receives the ready flag.
     */
    GlobalSettingsApplication mSettings = null;

    public HGInstallingAsyncTask(GlobalSettingsApplication settings) {
        mSettings = settings;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        JSONObject jSONObjectRoot = Utility.buildJsonObj(result);
        String qpkg_status = null;
        JSONObject jsonObjServer = null;
        JSONException jse = null;
        try {

            // A null result from buildJsonObj marks the server not ready and returns early.
            if (jSONObjectRoot == null) {
                mSettings.setHappyGetServerIsready(false);
                return;
            } else {
                jsonObjServer = jSONObjectRoot.getJSONObject("server");
                // A missing server object or qpkg_status key throws, leaving qpkg_status null,
                // which the check below treats as not ready.
                qpkg_status = jsonObjServer.getString("qpkg_status");
            }
        } catch (JSONException e) {
            jse = e;
            jse.printStackTrace();
        }
        if (qpkg_status != null) {
            // For example, "true" or "TRUE" sets the flag to ready, while "false" or any other
            // text sets it to not ready.
            if (qpkg_status.equalsIgnoreCase("TRUE")) mSettings.setHappyGetServerIsready(true);
            else mSettings.setHappyGetServerIsready(false);
        } else mSettings.setHappyGetServerIsready(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... url) {
        // Uses only the first argument, so execute must receive at least one URL.
        String contentJson = httpGet(url[0]);
        return contentJson;
    }

    private String httpGet(String httpUrl) {
        String reBody;
        HttpGet httpRequest = new HttpGet(httpUrl);
        String strResult = "";
        HttpClient httpclient;

        try {
            if (mSettings.getUseSSL().equals("1")) {
                // SSL uses the web server port here, not the port number used by the other task.
                httpclient = MySSLSocketFactory.createMyHttpClient(mSettings.getWebServerPort());
            } else {
                httpclient = new DefaultHttpClient();
            }

            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // The body is read whatever the HTTP status, so an error page is passed on and
            // rejected only by the JSON checks.
            reBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            strResult = reBody;

        } catch (ClientProtocolException e) {
            e.getStackTrace();
        } catch (IOException e) {
            e.getStackTrace();
        } catch (Exception e) {
            e.getStackTrace();
        }
        // An exception leaves this as "", which onPostExecute handles like any other unparseable
        // body.
        return strResult;
    }
}
