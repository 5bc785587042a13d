/*
 * Posts login form fields to a server URL on a background thread while a cancelable progress
 * dialog is shown, then stores the returned authSid in the shared Parameter fields. onPreExecute
 * shows the dialog, doInBackground hands the fields to postData, and onPostExecute reads the reply
 * and dismisses the dialog. Any dismissal, by the user or by onPostExecute, reaches onDismiss,
 * which cancels the task without interrupting it.
 */
package com.zendavel.com.qgetpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpLoginAsyncTask extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnDismissListener{
	
    String TAG_NAME = "HttpLoginAsyncTask";
	String mNasUrl = "";
	Context m_context;
	GlobalSettingsApplication mSetting = null;
	private ProgressDialog m_progressDialog = null;

	public HttpLoginAsyncTask(Context ct, String postUrl, GlobalSettingsApplication setting) {
		mNasUrl = postUrl;
		m_context = ct;
		mSetting = setting;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Resources rs = m_context.getResources();
	    // The dialog strings are loaded into the shared Parameter fields before
	    // ProgressDialog.show reads them.
	    Parameter.m_sPleaseWait = rs.getString(R.string.PleaseWait);
	    Parameter.m_sProgressing = rs.getString(R.string.Progressing);
		m_progressDialog = ProgressDialog.show(
				m_context, Parameter.m_sPleaseWait, Parameter.m_sProgressing, true);
		// A cancelable dialog can be dismissed with the back key, and onDismiss then cancels the
		// task.
		m_progressDialog.setCancelable(true);
		m_progressDialog.setOnDismissListener(this);
	}

	@Override
	protected String doInBackground(PostDataType... params) {

		return postData(params);
	}

	@Override
	protected void onPostExecute(String result) {
		String authSid = "";

		// handle your result
		if (result != null) {
			JSONObject object = Utility.buildJsonObj(result);
			try {
				authSid = object.getString("authSid");
				Parameter.authSid = authSid;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A null result comes from a protocol or I/O failure in postData, so the auth id saved
			// in settings is used instead.
			authSid = mSetting.getAuthId();
			Parameter.authSid = authSid;
		}
		
		m_progressDialog.dismiss();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	public String postData(PostDataType[] valueAryToSend) {
		String result = null;

		HttpClient httpclient;

		// Only the exact string "1" selects the SSL client built for the configured port; any
		// other value uses a plain DefaultHttpClient.
		if (mSetting.getUseSSL().equals("1"))
			httpclient = MySSLSocketFactory.createMyHttpClient(mSetting.getPortNum());
		else
			httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(mNasUrl);

		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Each PostDataType becomes one name/value pair, sent url-encoded in array order.
			for (PostDataType postdata : valueAryToSend) {
				params.add(new BasicNameValuePair(postdata.name,
						postdata.value));
			}

			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpclient.execute(httppost);

			InputStream is = response.getEntity().getContent();

			Utility u = new Utility();
			result = u.convertStreamToString(is);
			
			// checks that the response holds the expected login fields
			JSONObject jsonObject = new JSONObject(result);
			// These calls throw JSONException when a field is missing; the generic catch then only
			// prints the trace, so the raw reply is still returned.
			jsonObject.getString("Email");
			jsonObject.getString("Id");

		} catch (ClientProtocolException e) {
			result = null;
		} catch (IOException e) {
			result = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// cancel(false) does not interrupt a request in progress, and it has no effect once the
		// task has finished.
		this.cancel(false);
	}
}
