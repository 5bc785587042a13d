/*
 * Submits a task-add form to the server on a background thread and reports the outcome with
 * toasts. onPreExecute shows a progress dialog, and doInBackground sends the PostDataType pairs as
 * a UTF-8 form through postData with the saved session cookies. onPostExecute reads the JSON
 * "code" of the reply and treats "0" as success. The static doPost sends a JSON string with the
 * same client choice and session cookie, relying on the static settings set by a constructor.
 */
package com.zendavel.com.qgetpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostYoutubeAddTask extends AsyncTask<PostDataType, Integer, String> {
    private String mNasUrl = "";
    private ProgressDialog mProgressDialog = null;
    private Context mContext;
    /**
     * Static so doPost can use it; each constructor overwrites it, and doPost throws
     * NullPointerException if no task was constructed first.
     */
    private static GlobalSettingsApplication mSettings;

    public HttpPostYoutubeAddTask(Context ct, String posturl, GlobalSettingsApplication settings) {
        mNasUrl = posturl;
        mContext = ct;
        mSettings = settings;
        DebugLog.log("mNasUrl:" + mNasUrl);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        DebugLog.log("result:" + result);
        if (result != null) {
            JSONObject jsonobject;
            try {
                jsonobject = new JSONObject(result);
                String resultCode = jsonobject.getString("code");
                // Only "0" dismisses the dialog with a success toast; any other code or a JSON
                // parse failure falls through to the failure toast and dismissal below.
                if (resultCode.equals("0")) {
                    mProgressDialog.dismiss();
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.addTaskSuccess), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(mContext, mContext.getResources().getString(R.string.addTaskFail), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(mContext, mContext.getResources().getString(R.string.addTaskFail), Toast.LENGTH_SHORT).show();
            mProgressDialog.dismiss();
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.addTaskFail), Toast.LENGTH_SHORT).show();
            // A null reply on a TV remote server flagged as not supporting HappyGet gets only the
            // failure toast; otherwise a second hint follows.
            if (GlobalSettingsApplication.mServer != null && GlobalSettingsApplication.mServer.isTVRemoteServer() && GlobalSettingsApplication.isNotSupportHappyGet) {
                mProgressDialog.dismiss();
            } else {
                // String compareTo works character by character, so "4.10.0" sorts below "4.2.0"
                // because '1' is less than '2'.
                if (mSettings != null && mSettings.getDownloadStationVersion() != null && mSettings.getDownloadStationVersion().compareTo("4.2.0") >= 0) {
                    Toast.makeText(mContext, R.string.web_server_or_hg_not_enable_not_install, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.nas_check_hg, Toast.LENGTH_SHORT).show();
                }
                mProgressDialog.dismiss();
            }
        }

    }

    ;

    protected void onPreExecute() {
        super.onPreExecute();
        // Shown on every run; every path through onPostExecute dismisses it.
        mProgressDialog = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.Progressing), true);
    }

    ;

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    ;

    @Override
    protected String doInBackground(PostDataType... params) {
        String result = postData(params);
        return result;
    }

    ;

    /**
     * Returns the body only on HTTP 200; a non-200 status or any exception leaves it null, which
     * onPostExecute reports as failure.
     */
    public String postData(PostDataType[] valueAryToSend) {
        String content = null;

        HttpResponse response = null;
        DefaultHttpClient httpclient;
        if (mSettings.getUseSSL().equals("1")) {
            // The SSL client is built for the port from getPortNum.
            httpclient = (DefaultHttpClient) com.zendavel.com.qgetpro.utility.MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());
        } else {
            httpclient = new DefaultHttpClient();
        }
        HttpPost httppost = new HttpPost(mNasUrl);
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (PostDataType postdata : valueAryToSend) {
                params.add(new BasicNameValuePair(postdata.name, postdata.value));
            }

            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            if ((Parameter.PHPSESSIONID != null) && (!Parameter.PHPSESSIONID.equals(""))) {
                httppost.setHeader("Cookie", "PHPSESSID=" + Parameter.PHPSESSIONID);
            }
            if ((Parameter.HG2 != null) && (!Parameter.HG2.equals(""))) {
                // setHeader replaces an existing Cookie header, so when both values are present
                // only the hg2 cookie is sent.
                httppost.setHeader("Cookie", "hg2=" + Parameter.HG2);
            }
            // Declares UTF-8, matching the encoding given to the form entity above.
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            httppost.setHeader("Accept-Charset", "Big5,utf-8;q=0.7,*;q=0.3");
            response = httpclient.execute(httppost);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                Utility utility = new Utility();
                content = utility.convertStreamToString(is);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Posts jonStr as the body with the PHPSESSID cookie and returns the body on HTTP 200,
     * otherwise null; protocol and I/O errors propagate to the caller.
     */
    public static String doPost(String url, String jonStr) throws ClientProtocolException, IOException {
        String content = null;
        HttpResponse response = null;

        HttpClient httpclient;
        if (mSettings.getUseSSL().equals("1")) {
            httpclient = com.zendavel.com.qgetpro.utility.MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());
        } else {
            httpclient = new DefaultHttpClient();
        }
        HttpPost request = new HttpPost(url);
        if ((Parameter.PHPSESSIONID != null) && (!Parameter.PHPSESSIONID.equals(""))) {
            request.setHeader("Cookie", "PHPSESSID=" + Parameter.PHPSESSIONID);
        }

        StringEntity s = new StringEntity(jonStr);
        s.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        HttpEntity entity = (HttpEntity) s;
        request.setEntity(entity);

        response = httpclient.execute(request);
        if (response.getStatusLine().getStatusCode() == 200) {
            InputStream is = response.getEntity().getContent();
            Utility utility;

            try {
                utility = new Utility();
                content = utility.convertStreamToString(is);
            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return content;
    }
}
