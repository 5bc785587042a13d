/*
 * Loads the list of share folders into a spinner, preselects the current "mvFolder", and shows
 * that folder's path in a TextView. onPreExecute shows the progress bar only when the spinner is
 * still empty, and onPostExecute always hides it. On success the adapter is rebuilt from
 * "shareName". On failure the spinner is emptied and disabled, and either a toast is shown or, for
 * errCode "903", the re-login counter shared through the settings object is advanced. A body that
 * is not JSON, including the empty string returned after a network error, takes the same
 * clear-and-disable path.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.loginagain.HttpInitialLoginAgainDownloadStation;
import com.zendavel.loginagain.LogoutDialog;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFolderTask extends AsyncTask<String, Integer, String> {

    private Context m_context = null;
    private Spinner m_spinner = null;
    private TextView m_dsPathTextView = null;
    private ProgressBar m_progress = null;
    GlobalSettingsApplication m_settings;

    public DownloadFolderTask(Context context, Spinner spinner, TextView dsPathTextView, GlobalSettingsApplication settings, ProgressBar progress) {
        m_context = context;
        m_spinner = spinner;
        m_settings = settings;
        m_dsPathTextView = dsPathTextView;
        m_progress = progress;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL is fetched, so it must already carry its query string.
        String content = httpGet(urls[0]);
        return content;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(String result) {
        if (m_progress != null) {
            m_progress.setVisibility(View.GONE);
        }
        try {
            // An empty body from httpGet throws here and lands in the catch block below.
            JSONObject jsonObj = new JSONObject(result);
            DebugLog.log(result);

            if (jsonObj.getString("result").equals("success")) {
                JSONArray jsonAry = jsonObj.getJSONArray("shareName");
                ArrayAdapter<String> adapterC;
                adapterC = new ArrayAdapter<String>(m_context, android.R.layout.simple_spinner_item);
                // Stays 0 when "mvFolder" is not among the shares. If names repeat, the last match
                // wins. For example, shareName ["Download","Multimedia"] with mvFolder
                // "Multimedia" gives position 1, and the TextView shows "/Multimedia".
                int default_pos = 0;
                for (int i = 0; i < jsonAry.length(); i++) {
                    adapterC.add(jsonAry.getString(i));
                    if (jsonAry.getString(i).equals(jsonObj.getString("mvFolder"))) {
                        default_pos = i;
                    }
                }
                // Runs even when the share list is empty, so a missing "mvFolder" throws and the
                // spinner is cleared.
                m_dsPathTextView.setText("/" + jsonObj.getString("mvFolder"));
                adapterC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Only this success path checks for null. The failure paths and onPreExecute use
                // m_spinner directly and need it to be non-null.
                if (m_spinner != null) {
                    m_spinner.setAdapter(adapterC);
                    m_spinner.setSelection(default_pos);
                    m_spinner.setEnabled(true);
                }
            } else {
                // An empty adapter replaces any entries left from an earlier load, so an old list
                // cannot stay selectable after a failure.
                ArrayAdapter<String> adapterC = new ArrayAdapter<String>(m_context, android.R.layout.simple_spinner_item);
                m_spinner.setAdapter(adapterC);
                m_spinner.setEnabled(false);
                if (jsonObj.getString("result").equals("failure") && jsonObj.getString("errCode").equals("903")) {
                    // Incremented before it is compared. Counts 1 to 3 start a re-login that posts
                    // admin=1, count 4 shows the logout dialog, and higher counts are ignored.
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
                } else {
                    // Reached for any unsuccessful result other than a "failure" with errCode
                    // "903".
                    Toast toast = Toast.makeText(m_context, m_context.getResources().getString(R.string.btSearchEnableContext), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ArrayAdapter<String> adapterC = new ArrayAdapter<String>(m_context, android.R.layout.simple_spinner_item);
            m_spinner.setAdapter(adapterC);
            m_spinner.setEnabled(false);
            Toast toast = Toast.makeText(m_context, R.string.btSearchEnableContext, Toast.LENGTH_SHORT);
            toast.show();
        }


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing the bar only on the first load means a refresh keeps the existing entries
        // visible with no progress indicator.
        if (m_progress != null && m_spinner.getCount() == 0) {
            m_progress.setVisibility(View.VISIBLE);
        }

    }

    private String httpGet(String httpUrl) {
        DebugLog.log("httpUrl = " + httpUrl);
        HttpGet httpRequest = new HttpGet(httpUrl);
        String strResult = "";
        try {

            DefaultHttpClient httpclient;
            if (m_settings.getUseSSL().equals("1"))//for SSL
            {
                // The cast is needed for setParams below. If createMyHttpClient returns another
                // client type, the ClassCastException is caught and the method returns "".
                httpclient = (DefaultHttpClient) MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
            } else {
                httpclient = new DefaultHttpClient();
            }

            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Applies both 5000 ms limits, for connecting and for waiting on data, to this one
            // client.
            httpclient.setParams(httpParameters);


            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // The body is read whatever the HTTP status, so error pages reach onPostExecute and go
            // through its JSON handling.
            strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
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
