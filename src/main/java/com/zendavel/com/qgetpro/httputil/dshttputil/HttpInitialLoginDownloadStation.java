/*
 * Posts a login form to the URL given at construction on a background thread, then acts on the
 * JSON reply on the UI thread. onPreExecute shows a cancelable progress dialog while the
 * referenced activity is alive, doInBackground passes its parameters to postData, and
 * onPostExecute dismisses the dialog and branches on the body that postData returned, or on null.
 * Errors go back to the caller in one of two ways: if the context's class name matches the
 * edit-server screen, that activity is finished with a result intent; otherwise an alert or a
 * toast is shown. A parsed reply stores the session id in Parameter.authSid and the settings,
 * saves the current user, and then acts according to mType. An "auth error" reply queues a logout
 * task and a fresh instance of this task, limited by a try counter kept in the settings.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.ServiceNotify;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.hghttputi.SetHgDefultFolderTask;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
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

public class HttpInitialLoginDownloadStation extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnCancelListener {
    /**
     * Shared with the rest of the app; supplies the base form fields, the SSL flag, the port, the
     * login and logout URLs and the retry counter, and receives the new auth id.
     */
    GlobalSettingsApplication m_settings = null;
    String mNasUrl = "";
    private ProgressDialog m_progressDialog = null;
    Context m_context;
    PostDataType[] temp = null;
    /**
     * Only used to check that the activity is still alive and not finishing before a dialog is
     * shown; the dialogs themselves are built on m_context. The reference itself must not be null,
     * because get() is called on it unconditionally.
     */
    private WeakReference<Activity> loginActivityWeakRef = null;
    /**
     * Compared with Parameter.INNER_DOWNLOADSTATION and INNER_DOWNLOADSTATION_OTHER; any other
     * value takes the branch that opens the menu activity after a successful login.
     */
    private int mType = 0;
    /**
     * Set only when the reply's "result" equals "success"; every other path leaves it false, so
     * the type-specific toasts report a failure.
     */
    private boolean loginSuccess = false;
    /**
     * May be null; it is only messaged for the INNER_DOWNLOADSTATION_OTHER type after a success.
     */
    private Handler mHandler = null;

    /**
     * Only stores its arguments; no work starts until the task is executed, and each instance can
     * run once.
     */
    public HttpInitialLoginDownloadStation(Context ct, String postUrl, GlobalSettingsApplication settings, WeakReference<Activity> ref, int type, Handler handler) {
        mNasUrl = postUrl;
        m_context = ct;

        m_settings = settings;
        loginActivityWeakRef = ref;
        mType = type;
        mHandler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (loginActivityWeakRef.get() != null && !loginActivityWeakRef.get().isFinishing()) {
            m_progressDialog = ProgressDialog.show(m_context, m_context.getResources().getString(R.string.PleaseWait), m_context.getResources()
                    .getString(R.string.login_ds), true);
            // Cancelling the dialog with back or an outside touch reaches onCancel, which cancels
            // the whole task.
            m_progressDialog.setCancelable(true);
            m_progressDialog.setOnCancelListener(this);
        }
    }

    @Override
    protected String doInBackground(PostDataType... params) {
        temp = params;
        return postData(params);
    }

    @Override

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // dismiss can throw IllegalArgumentException once the dialog's window is detached; in that
        // case a reconnect prompt is shown and the reply is dropped without being parsed.
        try {
            if (m_progressDialog != null) {
                m_progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            if (loginActivityWeakRef.get() != null && !loginActivityWeakRef.get().isFinishing()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);

                dialog.setMessage(m_context.getResources().getString(R.string.re_connect));
                dialog.setNeutralButton(m_context.getResources().getString(R.string.str_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                cancel(false);
                            }
                        });
                dialog.show();
            }
            return;
        }
        JSONObject jsonObj = null;
        if (result != null) {
            // A null from buildJsonObj means the body could not be used as JSON, and it is
            // reported the same way as a failed connection.
            jsonObj = Utility.buildJsonObj(result);
            if (jsonObj == null) {
                // The context is both compared by class name and cast to Activity, so this branch
                // relies on the task having been created from that screen. There the message
                // travels back as the "result" extra instead of in a dialog.
                if (m_context.getClass().getName().equals("com.zendavel.com.qgetpro.servermanager.LoginEditServer")) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", m_context.getResources().getString(R.string.connect_error));
                    ((Activity) m_context).setResult(Activity.RESULT_OK, returnIntent);
                    ((Activity) m_context).finish();
                } else {
                    if (loginActivityWeakRef.get() != null && !loginActivityWeakRef.get().isFinishing()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);

                        dialog.setMessage(m_context.getResources().getString(R.string.connect_error));
                        dialog.setNeutralButton(m_context.getResources().getString(R.string.str_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        cancel(false);
                                    }
                                });
                        dialog.show();
                    }
                }
            } else {
                // The response carries the session id, so its body is not logged
                DebugLog.log("result received");
                try {
                    // A missing "result" key throws here and is caught below; execution then falls
                    // through to saving the user with loginSuccess still false.
                    String handlingResult = jsonObj.getString("result");
                    if (handlingResult != null) {
                        // For "fail" the reply is checked twice, each in its own try: an
                        // errorValue of "-1" means a wrong account or password and ends
                        // processing, while an authMessage of "auth error" starts a retry. If both
                        // keys are absent, execution continues to the authSid read.
                        if (handlingResult.equals("fail")) {
                            try {
                                handlingResult = jsonObj.getString("errorValue");
                                if (handlingResult != null) {
                                    if (handlingResult.equals("-1")) {
                                        if (m_context.getClass().getName().equals("com.zendavel.com.qgetpro.servermanager.LoginEditServer")) {
                                            Intent returnIntent = new Intent();
                                            returnIntent.putExtra("result", m_context.getResources().getString(R.string.errorAccountPwd));
                                            ((Activity) m_context).setResult(Activity.RESULT_OK, returnIntent);
                                            ((Activity) m_context).finish();
                                            return;
                                        } else {
                                            if (loginActivityWeakRef.get() != null && !loginActivityWeakRef.get().isFinishing()) {
                                                AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);

                                                dialog.setMessage(m_context.getResources().getString(R.string.errorAccountPwd));
                                                dialog.setNeutralButton(m_context.getResources().getString(R.string.str_ok),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog,
                                                                                int whichButton) {
                                                                cancel(false);
                                                            }
                                                        });
                                                dialog.show();
                                            }
                                            return;
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                // A missing errorValue is only logged, so the authMessage check
                                // still runs.
                                e.printStackTrace();
                            }
                            try {
                                handlingResult = jsonObj.getString("authMessage");
                                if (handlingResult != null) {

                                    if (handlingResult.equals("auth error")) {
                                        // The counter is increased before it is tested. If it
                                        // starts at zero, auth errors one to three each retry, and
                                        // the fourth returns with no message and no save.
                                        m_settings.addServiceTryLoginDsTimes();
                                        if (m_settings.getServiceTryLoginDsTimes() >= 4) {
                                            return;
                                        }
                                        // The logout sends the auth id that is still stored,
                                        // before any new id is read from this reply.
                                        PostDataType sid = new PostDataType("sid", m_settings.getAuthId());
                                        PostDataType pAry[] = {sid};
                                        // The logout and the new login are both queued on
                                        // FULL_TASK_EXECUTER; this code does not wait for one to
                                        // finish before starting the other.
                                        new HttpInitialLogoutDownloadStation(m_context, m_settings.getQdownloadLogOutURl(), m_settings).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pAry);

                                        PostDataType postparamA = new PostDataType("admin", "1");
                                        PostDataType[] pramAry = new PostDataType[1];
                                        pramAry[0] = postparamA;
                                        // A new instance is required because a task can only
                                        // execute once. It reuses the activity reference, type and
                                        // handler but sends just admin=1, and postData adds the
                                        // stored form fields.
                                        new HttpInitialLoginDownloadStation(m_context, m_settings.getQdownloadLoginURl(), m_settings, loginActivityWeakRef, mType, mHandler).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pramAry);

                                        // Returning here skips the user save and the type
                                        // handling; the retried task performs them when its own
                                        // reply arrives.
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any other value, including "failure", leaves loginSuccess false and
                            // still reaches the authSid read below.
                            if (handlingResult.equals("success")) {
                                loginSuccess = true;
                            } else if (handlingResult.equals("failure")) {
                                if (m_settings.getHappyGetLoginSuccess() == false) {
                                }
                            }
                        }
                        // Read for every reply that reaches this point, including a "fail" without
                        // a -1 or an auth error. If authSid is missing, the exception skips
                        // setAuthId, so the previous id stays stored.
                        Parameter.authSid = jsonObj.getString("authSid");
                        m_settings.setAuthId(Parameter.authSid);
                    } else {

                        if (m_context.getClass().getName().equals("com.zendavel.com.qgetpro.servermanager.LoginEditServer")) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", m_context.getResources().getString(R.string.connect_error));
                            ((Activity) m_context).setResult(Activity.RESULT_OK, returnIntent);
                            ((Activity) m_context).finish();
                            return;
                        } else {
                            if (loginActivityWeakRef.get() != null && !loginActivityWeakRef.get().isFinishing()) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);

                                dialog.setMessage(m_context.getResources().getString(R.string.connect_error));
                                dialog.setNeutralButton(m_context.getResources().getString(R.string.str_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                cancel(false);
                                            }
                                        });
                                dialog.show();
                            }
                        }

                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs for every parsed reply that did not return early, whether or not the login
                // succeeded. It clears the saved settings and then writes the current user again
                // from m_settings.
                DBUtilityAP.clearCurrentSettings(m_context);
                DBUtilityAP.updateCurrentUser(m_context, m_settings);
                if (mType == Parameter.INNER_DOWNLOADSTATION) {
                    if (loginSuccess) {
                        Toast.makeText(m_context, m_context.getResources().getString(R.string.ds_status_title) + " " + m_context.getResources().getString(R.string.loginOK), Toast.LENGTH_SHORT).show();
                        // Resetting the counter on success lets later auth errors retry again.
                        m_settings.clearServiceTryLoginDsTimes();
                    } else {
                        Toast.makeText(m_context, m_context.getResources().getString(R.string.ds_status_title) + " " + m_context.getResources().getString(R.string.loginFail), Toast.LENGTH_SHORT).show();

                    }
                } else if (mType == Parameter.INNER_DOWNLOADSTATION_OTHER) {
                    if (loginSuccess) {
                        m_settings.clearServiceTryLoginDsTimes();
                        Toast.makeText(m_context, m_context.getResources().getString(R.string.ds_status_title) + " " + m_context.getResources().getString(R.string.loginOK), Toast.LENGTH_SHORT).show();
                        // The message carries only a bundle entry, EnableLoginStatus=LoginSuccess,
                        // and is sent on success alone; a failure produces just the toast.
                        if (mHandler != null) {
                            Message msg = new Message();
                            msg.getData().putString("EnableLoginStatus", "LoginSuccess");
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        Toast.makeText(m_context, m_context.getResources().getString(R.string.ds_status_title) + " " + m_context.getResources().getString(R.string.loginFail), Toast.LENGTH_SHORT).show();

                    }
                } else if (loginSuccess) {

                    m_settings.clearServiceTryLoginDsTimes();
                    Intent m_intent = new Intent(m_context, QgetBaseSlideMenuActivity.class);
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing menu activity in the task
                    // to the front instead of creating a second one.
                    m_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    m_intent.putExtra("Current_Menu", 40);
                    m_context.startActivity(m_intent);

                    Intent intent2 = new Intent(m_context, ServiceNotify.class);
                    m_context.startService(intent2);

                    // The default-folder task starts only when compareHGVersion, given "2.2.110c"
                    // and the version stored in settings, returns zero or more.
                    if (m_settings.compareHGVersion("2.2.110c", m_settings.getHappyGet2Version()) >= 0) {
                        new SetHgDefultFolderTask(m_settings).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new String[]{});
                    }

                    // On success the edit screen is finished with RESULT_OK and no extra, unlike
                    // its error paths, which attach a "result" message.
                    if (m_context.getClass().getName().equals("com.zendavel.com.qgetpro.servermanager.LoginEditServer")) {
                        ((Activity) m_context).setResult(Activity.RESULT_OK);
                        ((Activity) m_context).finish();
                    }
                }
            }

        } else {

            // A null result means postData caught an exception; the failure is reported as a
            // connection error, like an unparsable body.
            if (m_context.getClass().getName().equals("com.zendavel.com.qgetpro.servermanager.LoginEditServer")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", m_context.getResources().getString(R.string.connect_error));
                ((Activity) m_context).setResult(Activity.RESULT_OK, returnIntent);
                ((Activity) m_context).finish();
            } else {
                if (loginActivityWeakRef.get() != null && !loginActivityWeakRef.get().isFinishing()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);

                    dialog.setMessage(m_context.getResources().getString(R.string.connect_error));
                    dialog.setNeutralButton(m_context.getResources().getString(R.string.str_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    cancel(false);
                                }
                            });
                    dialog.show();
                }
            }
        }


    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    /**
     * Returns the response body as a string, or null if any exception occurs, including a null
     * array or a response without an entity, since both throw inside the try.
     */
    public String postData(PostDataType valueAryToSend[]) {
        // Create a new HttpClient and Post Header
        DefaultHttpClient httpclient;
        // Settings flag "1" selects the client from MySSLSocketFactory built for the stored port;
        // any other value uses a plain client.
        if (m_settings.getUseSSL().equals("1")) {
            httpclient = (DefaultHttpClient) MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
        } else {
            httpclient = new DefaultHttpClient();
        }
        String content = null;
        try {

            DebugLog.log(mNasUrl);
            HttpPost httppost = new HttpPost(mNasUrl);

            // The stored form fields are copied into a new list, so appending the caller's pairs
            // does not change the list kept in settings; caller pairs come after the stored
            // fields.
            List<NameValuePair> params = new ArrayList<NameValuePair>(m_settings.getQdownloadLoginForm());
            for (PostDataType postdata : valueAryToSend) {
                params.add(new BasicNameValuePair(postdata.name, postdata.value));
            }

            // Sent as a URL-encoded form body in UTF-8.
            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpParams httpParameters = new BasicHttpParams();
            // 5000 ms for connecting and 5000 ms for waiting on data. When either timeout expires,
            // the IOException is caught and the method returns null.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            httpclient.setParams(httpParameters);
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            InputStream is = response.getEntity().getContent();
            Utility s = new Utility();

            // The whole stream is read into one string; it is not parsed here.
            content = s.convertStreamToString(is);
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
     * cancel(true) interrupts the background post. The task then reports through onCancelled
     * instead of onPostExecute, so no result dialog or toast appears.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        cancel(true);
    }


}
