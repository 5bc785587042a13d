/*
 * Checks a saved session against the download server and, when the reply allows it, finishes the
 * login: it records the session, rewrites the stored user, opens the menu screen and starts the
 * notification service. doInBackground fetches m_requestUrl as is, ignoring any passed pairs, and
 * onPostExecute reads errCode from the reply. A 903 code hands off to
 * HttpInitialLoginDownloadStation for a full login with admin=1. A body that is not JSON or has no
 * errCode shows a reconnect toast. The weak activity reference is checked before each dialog so
 * none is shown over a finishing activity.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CheckDsAuthIdAsyncTask extends AsyncTask<PostDataType, Integer, String> implements OnCancelListener {

	String m_requestUrl;
	Context m_context;
	GlobalSettingsApplication m_settings;
	private ProgressDialog m_progressDialog = null;
	private WeakReference<Activity> loginActivityWeakRef = null;

	public CheckDsAuthIdAsyncTask(Context context, String requesUrl, GlobalSettingsApplication setting, WeakReference<Activity> ref) {
	    this.m_context = context;
	    this.m_requestUrl = requesUrl;
	    this.m_settings = setting;
	    this.loginActivityWeakRef = ref;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The progress dialog exists only when the activity is alive, so m_progressDialog can stay
		// null and is checked before dismissing.
		if (this.loginActivityWeakRef.get() != null && !this.loginActivityWeakRef.get().isFinishing()) {
			this.m_progressDialog = ProgressDialog.show(this.m_context, null, this.m_context.getResources().getString(R.string.Progressing), true);

			// Backing out of the dialog calls onCancel, which cancels the task; AsyncTask then
			// calls onCancelled instead of onPostExecute, so none of the login steps run.
			this.m_progressDialog.setCancelable(true);
			this.m_progressDialog.setOnCancelListener(this);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		try{
			if(this.m_progressDialog!= null)
				this.m_progressDialog.dismiss();
		} catch (IllegalArgumentException e){
			if (this.loginActivityWeakRef.get() != null && !this.loginActivityWeakRef.get().isFinishing()) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this.m_context);
				dialog.setMessage(this.m_context.getResources().getString(R.string.re_connect));
				dialog.setNeutralButton(this.m_context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel(false);
					}
				});
				dialog.show();
			}
			return;
		}
		super.onPostExecute(result);
		try{
			JSONObject retJobj = new JSONObject(result);
			// getString throws when errCode is missing, so the steps below run only for a JSON
			// reply whose errCode is not 903; an empty body from httpGet also lands in the catch.
			String errorValue = retJobj.getString("errCode");
			if (errorValue.equals("903")) {
				PostDataType postparamA = new PostDataType("admin", "1");
				PostDataType[] pramAry = { postparamA };
				new HttpInitialLoginDownloadStation(this.m_context, this.m_settings.getQdownloadLoginURl(), this.m_settings, this.loginActivityWeakRef, Parameter.DOWNLOADSTATION, null).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pramAry);
				return;
			}
		} catch (Exception e){
			DebugLog.log(result);
			Toast.makeText(this.m_context, this.m_context.getResources().getString(R.string.re_connect), Toast.LENGTH_SHORT).show();
			return;
		}
		DebugLog.log(result);
		
		
		// The session id is copied into Parameter.authSid, then the stored current settings are
		// cleared and rewritten from m_settings.
		Parameter.authSid = this.m_settings.getAuthId();
		DBUtilityAP.clearCurrentSettings(this.m_context);
		DBUtilityAP.updateCurrentUser(this.m_context, this.m_settings);
		
		if(!DebugToast.getEnable())
			Toast.makeText(this.m_context, this.m_context.getString(R.string.loginOK), Toast.LENGTH_SHORT).show();
		
		m_settings.clearServiceTryLoginDsTimes();
		Intent m_intent = new Intent(this.m_context, QgetBaseSlideMenuActivity.class);
		m_intent.putExtra("Current_Menu", 40);
		// REORDER_TO_FRONT brings an existing menu activity forward rather than stacking a new
		// one; Current_Menu carries 40 to it.
		m_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.m_context.startActivity(m_intent);
		
		Intent intent2 = new Intent(this.m_context, ServiceNotify.class);
		this.m_context.startService(intent2);
		// The default-folder task runs only when compareHGVersion of "2.2.110c" against the
		// server's reported version returns zero or more.
		if (this.m_settings.compareHGVersion("2.2.110c", this.m_settings.getHappyGet2Version()) >= 0) {
			new SetHgDefultFolderTask(this.m_settings).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
		}
	}

	@Override
	protected String doInBackground(PostDataType... valueAryToSend) {
		String httpUrl = this.m_requestUrl;
		return httpGet(httpUrl);
	}

	private String httpGet(String httpUrl) {
		DebugLog.log(httpUrl);
		HttpGet httpRequest = null;
		httpRequest = new HttpGet(httpUrl);

		String strResult = "";

		try {
			HttpClient httpclient;
			if (this.m_settings.getUseSSL().equals("1")) {
				httpclient = MySSLSocketFactory.createMyHttpClient(this.m_settings.getPortNum());
			} else {
				httpclient = new DefaultHttpClient();
			}
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Only a 200 response yields a body. Any other status, or a caught exception, returns
			// the empty string, which onPostExecute turns into the reconnect toast.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity(),
						HTTP.UTF_8);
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

	@Override
	public void onCancel(DialogInterface dialog) {
		this.cancel(true);
	}
}
