/*
 * Performs a login POST to a server URL on a background thread and turns the reply into app state
 * and UI. onPreExecute shows a cancellable progress dialog only while the weak-referenced activity
 * is alive. doInBackground hands the form pairs to postData, which picks the request fields from
 * the HappyGet2 version in the settings, sends them with any saved PHPSESSID cookie, and copies
 * the response cookies into static Parameter fields. onPostExecute dismisses the dialog and
 * records login success from keyword matching or a JSON code. It may save credentials from a
 * login.php reply, then shows a toast or opens the main menu activity.
 */
package com.zendavel.com.qgetpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.login.common.QgetBaseSlideMenuActivity;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnCancelListener so that cancelling the progress dialog also cancels the task through
 * onCancel.
 */
public class HttpInitialLoginAsyncTask extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnCancelListener {
    private String mProgressingString;
    /**
     * Static, so it holds the context of the most recently constructed task; onPostExecute casts
     * it to Activity when its class is LoginEditServer.
     */
    private static Context mContext;
    private GlobalSettingsApplication mSetting = null;
    private String mNasUrl = "";
    private ProgressDialog mProgressDialog = null;
    private int functionId = 0;
    /**
     * Checked before each dialog is shown, so no dialog goes to an activity that has been
     * collected or is finishing.
     */
    private WeakReference<Activity> mLoginActivityWeakRef = null;
    /**
     * Compared with Parameter.INNER_HAPPYGET2 in onPostExecute to choose between a toast and
     * starting the main activity.
     */
    private int mType = 0;

    public HttpInitialLoginAsyncTask(Context ct, String posturl, int funcId, GlobalSettingsApplication setting, WeakReference<Activity> act, int type) {
        mNasUrl = posturl;
        mContext = ct;
        functionId = funcId;
        mSetting = setting;
        mLoginActivityWeakRef = act;
        mType = type;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        DebugLog.log("onPreExecute");
        mProgressingString = mContext.getResources().getString(R.string.login_ds);
        // When the activity is gone or finishing, no dialog is created and mProgressDialog stays
        // null, which onPostExecute checks before dismissing.
        if (mLoginActivityWeakRef.get() != null && !mLoginActivityWeakRef.get().isFinishing()) {
            mProgressDialog = ProgressDialog.show(mContext, null, mProgressingString, true);
            // The back key cancels the dialog and so the task, but a touch outside it does
            // nothing.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(this);
        }
    }

    protected void onProgressUpdate(Integer... values) {
    }

    protected String doInBackground(PostDataType... params) {
        DebugLog.log("doInBackground");

        // Runs off the UI thread; whatever postData returns, including null, is delivered to
        // onPostExecute.
        String result = postData(params);

        return result;
    }

    protected void onPostExecute(String result) {
        // dismiss can throw IllegalArgumentException when the dialog's window is no longer
        // attached; then a reconnect message is shown and the result is dropped.
        try {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            if (mLoginActivityWeakRef.get() != null && !mLoginActivityWeakRef.get().isFinishing()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setMessage(mContext.getResources().getString(R.string.re_connect));
                dialog.setNeutralButton(mContext.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel(false) only marks the task cancelled, because doInBackground has
                        // already finished by this point.
                        cancel(false);
                    }
                });
                dialog.show();
            }
            return;
        }
        // Only null or empty replies reach the connection-error branch; the "404" and "notInstall"
        // strings from postData are non-empty and come through here.
        if (result != null && !result.equals("")) {
            DebugLog.log("result:" + result);

            // For a non-empty version where compareHGVersion("2.2.99c", version) returns -1, the
            // reply is read as plain text; every other version takes the JSON branch.
            if (mSetting.getHappyGet2Version() != null && !mSetting.getHappyGet2Version().equals("") && mSetting.compareHGVersion("2.2.99c", mSetting.getHappyGet2Version()) == -1) {
                // Substring match: a reply containing "true" or "already" anywhere counts as
                // success, while "404" contains neither and records failure.
                if ((result.contains("true")) || (result.contains("already"))) {
                    mSetting.setHappyGetLoginSuccess(true);
                } else {
                    mSetting.setHappyGetLoginSuccess(false);
                }
                // A reply containing "false" stops processing only when getHappyGetStatusBoolean
                // is true; the error is returned to LoginEditServer through setResult and finish,
                // or shown in an alert on any other screen.
                if ((result.contains("false")) && (mSetting.getHappyGetStatusBoolean() == true)) {
                    // Compares the exact runtime class name, so a subclass of LoginEditServer
                    // takes the alert path instead.
                    if (mContext.getClass().getName().equals("com.zendavel.com.qgetpro.servermanager.LoginEditServer")) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", mContext.getResources().getString(R.string.errorAccountPwd));
                        ((Activity) mContext).setResult(Activity.RESULT_OK, returnIntent);
                        ((Activity) mContext).finish();
                    } else {
                        if (mLoginActivityWeakRef.get() != null && !mLoginActivityWeakRef.get().isFinishing()) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                            dialog.setMessage(mContext.getResources().getString(R.string.errorAccountPwd));
                            dialog.setNeutralButton(mContext.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancel(false);

                                }
                            });
                            dialog.show();
                        }
                    }
                    return;
                }
            } else {
                try {


                    JSONObject jsonobject = new JSONObject(result);
                    String resultCode = jsonobject.getString("code");
                    // Code "0" records success and "-2" records failure with a toast; any other
                    // code leaves the stored flag unchanged, and a non-JSON reply only prints a
                    // stack trace.
                    if (resultCode.equals("0")) {
                        mSetting.setHappyGetLoginSuccess(true);
                    } else if (resultCode.equals("-2")) {
                        mSetting.setHappyGetLoginSuccess(false);
                        Utility.showLongToast(mContext, mContext.getString(R.string.web_server_or_hg_not_enable_not_install));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // The reply is parsed again regardless of the branch above; a plain-text reply leaves
            // jsonObject null and skips the credential step.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Credentials are copied into static Parameter fields only when the result equals
                // Parameter.RESULT_OK and the URL contains both hg2/api and login.php; a missing
                // key is logged.
                if (jsonObject != null && jsonObject.getString(Parameter.result).equals(Parameter.RESULT_OK) && mNasUrl.contains("hg2/api") && mNasUrl.contains("login.php")) {
                    Parameter.pwdStr = jsonObject.getString(Parameter.PWD_TAG);
                    Parameter.usrStr = jsonObject.getString(Parameter.USR_TAG);
                }
            } catch (JSONException e) {
                DebugLog.log(e);
            }
            // INNER_HAPPYGET2 shows a toast based on the stored success flag; any other type opens
            // the main menu whatever the login outcome.
            if (mType == Parameter.INNER_HAPPYGET2) {
                if (mSetting.getHappyGetLoginSuccess()) {
                    Toast.makeText(mContext, mContext.getString(R.string.loginOK), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.loginFail), Toast.LENGTH_SHORT).show();
                }
            } else {
                startMainActivity();
            }

        } else {
            // Same routing as the wrong-password case, but with the connection error message.
            if (mContext.getClass().getName().equals("com.zendavel.com.qgetpro.servermanager.LoginEditServer")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", mContext.getResources().getString(R.string.connect_error));
                ((Activity) mContext).setResult(Activity.RESULT_OK, returnIntent);
                ((Activity) mContext).finish();
            } else {
                if (mLoginActivityWeakRef.get() != null && !mLoginActivityWeakRef.get().isFinishing()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setMessage(mContext.getResources().getString(R.string.connect_error));
                    dialog.setNeutralButton(mContext.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancel(false);

                        }
                    });
                    dialog.show();
                }
            }

            return;
        }

    }


    /**
     * Opens QgetBaseSlideMenuActivity with Current_Menu 40; REORDER_TO_FRONT brings an existing
     * instance forward instead of stacking a new one.
     */
    private void startMainActivity() {
        Intent m_intent = new Intent(mContext, QgetBaseSlideMenuActivity.class);
        m_intent.putExtra("Current_Menu", 40);
        m_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(m_intent);
    }

    /**
     * Sends the POST synchronously, so it must run off the UI thread. It returns the body on HTTP
     * 200, "notInstall" when no version is set, and "404" for a non-200 status, no response, a
     * refused host or a connect timeout. Other I/O or protocol failures return null.
     */
    public String postData(PostDataType[] valueAryToSend) {
        String content = null;

        HttpResponse response = null;
        DefaultHttpClient httpclient;
        // When the SSL setting is "1", the client comes from MySSLSocketFactory for the web server
        // port.
        if (mSetting.getUseSSL().equals("1")) {
            httpclient = (DefaultHttpClient) MySSLSocketFactory.createMyHttpClient(mSetting.getWebServerPort());
        } else {
            httpclient = new DefaultHttpClient();
        }
        DebugLog.log("postData url = " + mNasUrl);
        HttpPost httppost = new HttpPost(mNasUrl);

        // set timeout to 5 secs
        HttpParams httpParameters = new BasicHttpParams();

        // Connection and read timeouts are both 5000 ms, applied to the client just before
        // execute.
        int timeoutSocket = 5000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutSocket);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Returns before any network call, so the client built above is left unused.
            if (mSetting.getHappyGet2Version() == null || mSetting.getHappyGet2Version().equals("")) {
                return "notInstall";
            } else if (mSetting.compareHGVersion("2.2.99c", mSetting.getHappyGet2Version()) == -1) {
                for (PostDataType postdata : valueAryToSend) {
                    params.add(new BasicNameValuePair(postdata.name, postdata.value));
                }
            } else {
                // The username is URL-encoded and each '+' becomes %20 through replaceBlank, so
                // "my user" becomes "my+user" and then "my%20user". The password is sent as the
                // base64 value from settings.
                params.add(new BasicNameValuePair("user", replaceBlank(URLEncoder.encode(mSetting.getUserName()))));
                params.add(new BasicNameValuePair("pwd", mSetting.getBase64Pswd()));
            }
            httppost.setEntity(new UrlEncodedFormEntity(params));
            // Reuses the session id stored by an earlier call, sending it only when it is
            // non-empty.
            if ((Parameter.PHPSESSIONID != null) && (!Parameter.PHPSESSIONID.equals(""))) {
                httppost.setHeader("Cookie", "PHPSESSID=" + Parameter.PHPSESSIONID);
            }
            httpclient.setParams(httpParameters);
            response = httpclient.execute(httppost);
            // The shared cookie fields are cleared once execute returns and before the status
            // check, so a non-200 reply leaves them empty.
            Parameter.PHPSESSIONID = "";
            Parameter.HG2 = "";
            Parameter.allCookies = "";
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                Utility utility = new Utility();
                content = utility.convertStreamToString(is);
                // Reads the new client's cookie store, which holds only cookies set during this
                // exchange; PHPSESSID and hg2 are saved for later requests such as
                // HttpPostYoutubeAddTask.
                CookieStore mCookieStore = httpclient.getCookieStore();
                List<Cookie> cookies = mCookieStore.getCookies();

                for (int i = 0; i < cookies.size(); i++) {
                    Parameter.allCookies += cookies.get(i).getName() + "=" + cookies.get(i).getValue() + ";";

                    // An extra ';' goes between entries, so cookies a=1 and b=2 produce
                    // "a=1;;b=2;".
                    if (i < (cookies.size() - 1)) {
                        Parameter.allCookies += ";";
                    }

                    if ("PHPSESSID".equals(cookies.get(i).getName())) {
                        Parameter.PHPSESSIONID = cookies.get(i).getValue();
                    }
                    if (cookies.get(i).getName().equals("hg2"))
                        Parameter.HG2 = cookies.get(i).getValue();
                }
            } else
                content = "404";

        } catch (NoHttpResponseException e) {
            // NoHttpResponseException, HttpHostConnectException and ConnectTimeoutException are
            // IOException subtypes, so they are caught before the general IOException handler and
            // give "404" instead of null.
            e.printStackTrace();
            DebugLog.log(e.toString());
            content = "404";
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            DebugLog.log(e.toString());
            content = "404";

        } catch (ClientProtocolException e) {
            DebugLog.log(e.toString());
            return null;

        } catch (ConnectTimeoutException e) {
            DebugLog.log(e.toString());
            return "404";
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.log(e.toString());
            return null;

        } catch (Exception e) {
            // Any other exception falls through to return content, which is null unless the body
            // had already been read.
            DebugLog.log(e.toString());
            e.printStackTrace();
        }
        DebugLog.log(content);
        return content;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Called when the progress dialog is cancelled; cancel(false) lets a running request
        // finish, but onPostExecute is then skipped in favour of onCancelled.
        cancel(false);
    }

    /**
     * Replaces every '+' with %20, so "a+b" becomes "a%20b"; a null str throws
     * NullPointerException.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str.contains("+")) {
            dest = str.replace("+", "%20");
        } else {
            dest = str;
        }
        return dest;
    }
}
