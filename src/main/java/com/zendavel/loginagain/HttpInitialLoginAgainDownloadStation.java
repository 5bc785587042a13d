/*
 * Posts a login form to the download station on a background thread, then handles the reply on the
 * UI thread. doInBackground builds the form from the settings' stored login fields plus the
 * caller's name/value pairs. It posts with 5-second timeouts and returns the body text or null.
 * onPostExecute parses the JSON. An authMessage of "auth error" counts a try, logs out the old sid
 * and queues a new instance with admin=1 until the count reaches 4. Otherwise authSid is saved to
 * Parameter, the settings and the database, and the try count is reset.
 */
package com.zendavel.loginagain;

import android.content.Context;
import android.os.AsyncTask;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.dshttputil.HttpInitialLogoutDownloadStation;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpInitialLoginAgainDownloadStation extends AsyncTask<PostDataType, Integer, String> {
    GlobalSettingsApplication m_settings = null;
    String mNasUrl = "";
    Context m_context;

    /**
     * url is the endpoint posted to; settings supply the SSL choice, port, base login form,
     * session id and the shared retry counter.
     */
    public HttpInitialLoginAgainDownloadStation(Context context, String url,
                                                GlobalSettingsApplication settings) {
        super();
        mNasUrl = url;
        this.m_context = context;
        this.m_settings = settings;
        DebugLog.log("mNasUrl = " + mNasUrl);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(PostDataType... params) {
        return postData(params);
    }

    /**
     * execute HTTP operation to get data from server
     *
     * @return HTTP response from server
     */

    public String postData(PostDataType[] valueAryToSend) {
        // Create a new HttpClient and Post Header
        String response = null;
        DefaultHttpClient httpclient;
        // A getUseSSL() value of "1" picks the SSL client built for the configured port; any other
        // value uses a plain client.
        if(m_settings.getUseSSL().equals("1")) {
            httpclient = (DefaultHttpClient)MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
        } else {
            httpclient = new DefaultHttpClient();
        }
        HttpPost httppost = new HttpPost(mNasUrl);
        try {
            // Add the form data
            List<NameValuePair> params = new ArrayList<NameValuePair>(m_settings.getQdownloadLoginForm());
            for (PostDataType postdata : valueAryToSend) {
                params.add(new BasicNameValuePair(postdata.name, postdata.value));
            }

            // Field names and values are URL-encoded as UTF-8.
            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // setParams replaces the client's whole parameter set with this one, which holds only
            // the two timeouts.
            httpclient.setParams(httpParameters);
            // Execute HTTP Post Request
            HttpResponse httpResponse = httpclient.execute(httppost);

            // The whole body is read into a String with no check of the HTTP status, so an error
            // page's body is returned as well.
            InputStream is = httpResponse.getEntity().getContent();
            Utility utility = new Utility();
            response = utility.convertStreamToString(is);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            response = null;
        } catch (IOException e) {
            e.printStackTrace();
            response = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null result does nothing: no retry is queued and the stored sid is unchanged.
        if (result != null) {
            JSONObject jsonObj = Utility.buildJsonObj(result);
            if (jsonObj != null) {
                String sid = null;
                try {
                    if (jsonObj.has("authMessage")) {
                        sid = jsonObj.getString("authMessage");
                    }
                    // On "auth error" the old sid is logged out, and a new login task with admin=1
                    // is queued, up to the same try count as the other sign-in retries.
                    if (sid != null && sid.equals("auth error")) {
                        m_settings.addServiceTryLoginDsTimes();
                        // The counter is raised before the check, so from a fresh count the values
                        // 1, 2 and 3 retry and 4 stops, giving at most three relogins.
                        if (m_settings.getServiceTryLoginDsTimes() >= 4) {
                            return;
                        }
                        PostDataType sid_param =
                                new PostDataType("sid", m_settings.getAuthId());
                        PostDataType[] pAry = {sid_param};
                        HttpInitialLogoutDownloadStation httpinitiallogout =
                                new HttpInitialLogoutDownloadStation(m_context, m_settings.getQdownloadLogOutURl(), m_settings);
                        // The logout is queued and the login queued right after without waiting
                        // for it, so which finishes first depends on the executor.
                        httpinitiallogout.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pAry);

                        // login again
                        PostDataType postparamA = new PostDataType("admin", "1");
                        PostDataType[] pramAry = {postparamA};
                        HttpInitialLoginAgainDownloadStation httpinitialLogin =
                                new HttpInitialLoginAgainDownloadStation(m_context, m_settings.getQdownloadLoginURl(), m_settings);
                        httpinitialLogin.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pramAry);
                        // Returning skips the authSid read, so a failed reply never overwrites the
                        // stored session id.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // If authSid is absent, sid is cleared so the authMessage text read above
                    // is not stored as the session id.
                    sid = jsonObj.getString("authSid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    sid = null;
                }
                if (sid != null) {
                    // The new sid is stored in both the static Parameter.authSid and the settings.
                    // The database's current settings are then cleared and rewritten from
                    // m_settings.
                    Parameter.authSid = sid;
                    m_settings.setAuthId(sid);
                    m_settings.clearServiceTryLoginDsTimes();
                    DBUtilityAP.clearCurrentSettings(m_context);
                    DBUtilityAP.updateCurrentUser(m_context, m_settings);
                }
            }
        }
    }
}
