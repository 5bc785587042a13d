/*
 * Sends form fields to a NAS URL in the background and, when a non-empty reply comes back, starts
 * the next login or check task chosen by the type code. Before the request it shows a cancelable
 * progress dialog, and cancelling that dialog cancels the task. Afterwards it dismisses the
 * dialog, builds user and password fields from the shared settings, and chains to the web-server,
 * Download Station auth-id or initial Download Station login task. An empty or failed reply shows
 * a failure toast instead. The reply body is only tested for emptiness, never parsed.
 */
package com.zendavel.com.qgetpro.httputil.qpkgenable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.admin.HttpWebServerAsyncTask;
import com.zendavel.com.qgetpro.httputil.dshttputil.CheckDsAuthIdAsyncTask;
import com.zendavel.com.qgetpro.httputil.dshttputil.HttpInitialLoginDownloadStation;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.loginagain.LogoutDialog;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class EnableQpkgTask extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnCancelListener{

	private Context m_context = null;
	private String mNasUrl = null;
	private GlobalSettingsApplication m_settings = null;
	/**
	 * Held weakly so dialogs are shown only while the activity still exists and is not finishing.
	 */
	private WeakReference<Activity> loginActivityWeakRef = null;
	private ProgressDialog m_progressDialog = null;
	private int mType = 0;
	private Handler mHandler= null;

	public EnableQpkgTask(Context ct, String posturl, GlobalSettingsApplication settings, int type, Handler handler) {
		m_context = ct;
		mNasUrl = posturl;
		m_settings = settings;
		// The Context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		loginActivityWeakRef = new WeakReference<Activity>((Activity) m_context);
		mType = type;
		mHandler = handler;
	}

	protected void onPostExecute (String result) {
		super.onPostExecute(result);
		try {
			// Dismissing can throw IllegalArgumentException once the dialog's window is gone; then
			// a re-connect alert is shown if the activity is alive, and no follow-up task is
			// started.
			if (m_progressDialog != null) {
				m_progressDialog.dismiss();
			}
		}
		catch (IllegalArgumentException e){
			if (loginActivityWeakRef.get() != null && !loginActivityWeakRef.get().isFinishing())
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
	        	dialog.setMessage(m_context.getResources().getString(R.string.re_connect));
	        	dialog.setNeutralButton(m_context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancel(false);
						}
	        			});
	        	dialog.show();
			}
        	return;
		}

		DebugLog.log("result:" + result);

		// Credentials passed to the follow-up tasks: the user name is URL-encoded with spaces sent
		// as %20, so "a b" becomes "a+b" and then "a%20b"; the password is passed unchanged.
		int pSize = 2;
		PostDataType user = new PostDataType("user", replaceBlank(URLEncoder.encode(m_settings.getUserName())));
		PostDataType pwd = new PostDataType("pwd", m_settings.getPasswd());
		PostDataType[] pAry = new PostDataType[pSize];
		pAry[0] = user;
		pAry[1] = pwd;

		// A null result means the post failed in postData; an empty result means the server sent
		// an empty body.
		if(result != null && !result.equals(""))
		{
			// Both HappyGet2 type codes start the same web-server task with the credential fields.
			if(mType == Parameter.HAPPYGET2)
			{
				HttpWebServerAsyncTask httpWebServerAsyncTask = new HttpWebServerAsyncTask(m_context, m_settings.getWebServerUrl(), m_settings, loginActivityWeakRef, mType);
				httpWebServerAsyncTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pAry);
			}
			else if(mType == Parameter.INNER_HAPPYGET2)
			{
				HttpWebServerAsyncTask httpWebServerAsyncTask = new HttpWebServerAsyncTask(m_context, m_settings.getWebServerUrl(), m_settings, loginActivityWeakRef, mType);
				httpWebServerAsyncTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pAry);
			}
			else if(mType == Parameter.DOWNLOADSTATION)
			{
				CheckDsAuthIdAsyncTask checkDsAuthIdAsyncTask = new CheckDsAuthIdAsyncTask(m_context, m_settings.getCheckDSAuthIdUrl(), m_settings, loginActivityWeakRef);
				// The auth-id check is sent with no form fields.
				PostDataType[] postParams = {};
				checkDsAuthIdAsyncTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, postParams);
			}
			else if(mType == Parameter.INNER_DOWNLOADSTATION)
			{
				// The attempt counter lives on the shared settings object, so it grows across task
				// instances: attempts 1 to 3 start another initial login, the 4th shows the logout
				// dialog, and later ones do nothing.
				m_settings.addServiceTryLoginDsTimes();
				if (m_settings.getServiceTryLoginDsTimes() < 4) {

					PostDataType postparamA = new PostDataType("admin", "1");
					PostDataType[] pramAry = {postparamA};
					HttpInitialLoginDownloadStation httpInitialLoginDSAsynctask = new HttpInitialLoginDownloadStation(m_context, m_settings.getQdownloadLoginURl(), m_settings, loginActivityWeakRef, mType, mHandler);
					httpInitialLoginDSAsynctask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pramAry);
				}
				else if (m_settings.getServiceTryLoginDsTimes() == 4){
					LogoutDialog.show(m_context);
				}
				else if(m_settings.getServiceTryLoginDsTimes() > 4)
				{

				}
			}
		}
		else
		{
			Toast.makeText(m_context, m_context.getResources().getString(R.string.enableFail), Toast.LENGTH_LONG).show();
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (loginActivityWeakRef.get() != null && !loginActivityWeakRef.get().isFinishing())
		{
			// When the activity is gone no dialog is created, m_progressDialog stays null, and
			// onPostExecute skips the dismissal.
			m_progressDialog = ProgressDialog.show(m_context, null, m_context.getResources().getString(R.string.enabling), true);
			m_progressDialog.setCancelable(true);
			// Backing out of the dialog calls onCancel, which cancels the task; a cancelled
			// AsyncTask calls onCancelled instead of onPostExecute, so no follow-up task starts.
			m_progressDialog.setOnCancelListener(this);
		}
	}

	protected String doInBackground(PostDataType... params) {
		String result = "";

		result = postData(params);

		return result;
	}

	public String postData(PostDataType[] valueAryToSend) {
		// Create a new HttpClient and Post Header
		String xml=null;

		HttpClient httpclient;
		// Only the string "1" selects the client built for the configured port; any other value
		// uses a plain DefaultHttpClient.
		if(m_settings.getUseSSL().equals("1")){
			httpclient = MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
		}
		else{
			httpclient = new DefaultHttpClient();
		}
		HttpPost httppost = new HttpPost(mNasUrl);

		try {
			// Add your data
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			for (PostDataType postdata : valueAryToSend) {
				// Each PostDataType becomes one form field, in array order.
				params.add(new BasicNameValuePair(postdata.name, postdata.value));
			}

			httppost.setEntity(new UrlEncodedFormEntity(params));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity httpEntity = response.getEntity();
			return xml = EntityUtils.toString(httpEntity);
		} catch (ClientProtocolException e) {
			// Network and protocol failures return null, which onPostExecute treats as failure and
			// shows the toast.
			return xml;
		} catch (IOException e) {
			return xml;
		}catch (Exception e){
			// Any other exception is printed and the method falls through to return null.
			e.printStackTrace();
		}
		return xml;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		  cancel(true);
	}

	// URLEncoder turns spaces into '+'; send them as %20 instead
	public static String replaceBlank(String str)
	{
		// Every '+' is replaced; on URLEncoder output these can only come from spaces, because a
		// literal '+' is already encoded as %2B.
		if(str.contains("+"))
			return str.replace("+", "%20");
		return str;
	}
}
