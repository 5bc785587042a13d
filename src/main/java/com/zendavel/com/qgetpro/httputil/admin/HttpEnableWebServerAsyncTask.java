/*
 * Posts form-encoded parameters to a URL that enables the NAS web server. On success it records
 * which web server port to use and chains into HttpInitialLoginAsyncTask with the same parameters.
 * The port depends on the SSL setting: the SSL port when getUseSSL() is "1", the plain port
 * otherwise. It is written both to the in-memory settings and to the settings row in QGProvider. A
 * null or empty reply shows a connection-error alert instead, and a progress dialog covers the
 * request.
 */
package com.zendavel.com.qgetpro.httputil.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.hglogin.HttpInitialLoginAsyncTask;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpEnableWebServerAsyncTask extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnCancelListener {
	private Context m_context;
	/**
	 * Static, so every instance shares it, and each constructor call overwrites it with its own
	 * settings argument.
	 */
	private static GlobalSettingsApplication m_settings;
	private ProgressDialog m_progressDialog = null;
	private String m_url;
	private WeakReference<Activity> loginActivityWeakRef = null;
	/**
	 * Starts as an empty two-slot array and is replaced in doInBackground by the caller's
	 * parameters, which onPostExecute forwards to the login task.
	 */
	private PostDataType[] pAry;
	private int pSize = 2;
	private static final String requestON = "1";
	private int mType = 0;
	
	
	private String webServerPort = "";
	private String webServerSSLPort = "";
	
	
	
	public HttpEnableWebServerAsyncTask(Context context, String url, GlobalSettingsApplication settings, String webServerPort, String webServerSSLPort, WeakReference<Activity> mWeakRefContext, int type) {
		m_url = url;
		m_context = context;
		m_settings = settings;
		pAry = new PostDataType[pSize];
		
		this.webServerPort = webServerPort;
		this.webServerSSLPort = webServerSSLPort;
		loginActivityWeakRef = mWeakRefContext;
		mType = type;
	}
	
	// Runs on UI thread.
	protected void onPreExecute() {
		super.onPreExecute();
		// Skips the dialog while the activity is gone or finishing, leaving m_progressDialog null
		// so onPostExecute does not dismiss it.
		if (loginActivityWeakRef.get() == null || loginActivityWeakRef.get().isFinishing()) {
			return;
		}
		m_progressDialog = ProgressDialog.show(m_context, null, m_context.getResources().getString(R.string.enableWebServer), true);
		m_progressDialog.setCancelable(true);
		m_progressDialog.setOnCancelListener(this);
	}
	
	@Override
	protected String doInBackground(PostDataType... urls) {
		// Saved so the login task started in onPostExecute receives the same post data.
		pAry = urls;
		return postData(urls);
	}

	/**
	 * Returns the response body as a string, or null if building or executing the request throws;
	 * every caught exception is only logged. Each PostDataType becomes one name/value pair, so
	 * name "user" with value "admin" is sent as user=admin.
	 */
	public String postData(PostDataType[] urls) {
		String result = null;
		HttpClient httpClient;
		// When SSL is "1", the client comes from MySSLSocketFactory, built with the configured
		// port number; otherwise a plain DefaultHttpClient is used.
		if(m_settings.getUseSSL().equals("1")){
			httpClient  = MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
		}
		else{
			httpClient = new DefaultHttpClient();
		}
		HttpPost httpPost = new HttpPost(m_url);		
		try {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

			for (PostDataType info : urls) {
				BasicNameValuePair nameValuePair = new BasicNameValuePair(info.name, info.value);
				nameValuePairs.add(nameValuePair);
			}
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity);

		} catch (ClientProtocolException e) {
			DebugLog.log(e);
		} catch (IOException e) {
			DebugLog.log(e);
		} catch (Exception e) {
			DebugLog.log(e);
		}

		return result;
	}

	// Called once the background computation is finished.
	protected void onPostExecute(String result) {
		// A dismiss on a detached window throws IllegalArgumentException; the handler shows a
		// reconnect alert and returns before the port update and the login chain.
		try{
			if( m_progressDialog!=null ){
				m_progressDialog.dismiss();
			}
		}catch(IllegalArgumentException e){
			if(loginActivityWeakRef.get()==null || loginActivityWeakRef.get().isFinishing()){
				return;
			}

			AlertDialog.Builder ad = new AlertDialog.Builder(m_context);
			ad.setMessage(m_context.getResources().getString(R.string.re_connect));
			ad.setNeutralButton(m_context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					cancel(false);
				}
			});
			ad.show();

			return;
		}
		
		// Any non-empty body counts as success, and its content is not inspected.
		if (result != null && !result.equals("")) {
			String resultPort = "";
			if(m_settings.getUseSSL().equals("1")){
				m_settings.setWebServerPort(webServerSSLPort);
				resultPort = webServerSSLPort;
			}
			else{
				m_settings.setWebServerPort(webServerPort);
				resultPort = webServerPort;
			}
			// Targets the current settings row; for example, setting id 3 gives the clause
			// Settings_ID = 3.
			String where = "Settings_ID = " + m_settings.getSettingId();
			ContentValues cv = new ContentValues();
			cv.put("Settings_WebDavPort", resultPort);			
			m_context.getContentResolver().update(QGProvider.uriSettings, cv, where, null);
			// The login task gets the same weak activity reference and type, and the executor call
			// below hands it the post data saved in doInBackground.
			HttpInitialLoginAsyncTask task = new HttpInitialLoginAsyncTask(m_context, m_settings.getHappyGetLoginUrl(), 8, m_settings, loginActivityWeakRef,mType);
			task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pAry);
		} else {
			// No alert is shown while the activity is gone or finishing.
			if(loginActivityWeakRef.get()==null || loginActivityWeakRef.get().isFinishing()){
				return;
			}

			AlertDialog.Builder ad = new AlertDialog.Builder(m_context);
			ad.setMessage(m_context.getResources().getString(R.string.connect_error));
			ad.setNeutralButton(m_context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					cancel(false);
				}
			});
			ad.show();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// cancel(false) lets a running request finish but makes AsyncTask skip onPostExecute, so
		// neither the port update nor the login chain happens.
		cancel(false);
	}
}
