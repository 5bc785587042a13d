/*
 * Posts form data to a server URL to add a download task, showing a blocking progress dialog while
 * it runs and a toast with the outcome. onPreExecute opens the dialog, doInBackground calls
 * postData off the UI thread, and onPostExecute reads the JSON "code" field, shows the matching
 * toast and dismisses the dialog. A null result gets an extra hint that depends on the server type
 * and Download Station version. The static doPost sends a raw JSON body instead. It reads the same
 * static settings, so a task must have been constructed first.
 */
package com.zendavel.com.qgetpro.httputil.hghttputi;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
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
import org.apache.http.HttpStatus;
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

public class HttpPostYoutubeAddTask extends
		AsyncTask<PostDataType, Integer, String> {

	private ProgressDialog mProgressDialog = null;
	private Context mContext = null;

	private String mNasUrl = "";

	/**
	 * Static and shared by every instance; each constructor call replaces it, and the static
	 * doPost reads whichever settings were set last.
	 */
	private static GlobalSettingsApplication mSettings = null;

	public HttpPostYoutubeAddTask(Context context, String nasUrl,
			GlobalSettingsApplication settings) {
		this.mNasUrl = nasUrl;
		this.mContext = context;

		mSettings = settings;
		DebugLog.log("mNasUrl:" + mNasUrl);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		DebugLog.log("result:" + result);

		// A null result only comes from postData failing, either by an exception or a non-200
		// status; a non-null result is parsed as JSON.
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				// Only code "0" counts as success and returns early; other codes and JSON errors
				// go on to the failure toast and dismissal below.
				if (json.getString("code").equals("0")) {
					mProgressDialog.dismiss();
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.addTaskSuccess), Toast.LENGTH_SHORT)
							.show();
					return;

				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.addTaskFail), Toast.LENGTH_SHORT)
							.show();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached for any non-"0" code and for a reply that is not valid JSON or lacks "code".
			Toast.makeText(
					mContext,
					mContext.getResources().getString(R.string.addTaskFail),
					Toast.LENGTH_SHORT).show();

			mProgressDialog.dismiss();

		} else {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(R.string.addTaskFail),
					Toast.LENGTH_SHORT).show();

			// On a TV remote server flagged as not supporting HappyGet, no install or enable hint
			// is shown; the dialog is just closed.
			if(GlobalSettingsApplication.mServer!=null && GlobalSettingsApplication.mServer.isTVRemoteServer() && GlobalSettingsApplication.isNotSupportHappyGet){
				mProgressDialog.dismiss();
				return;
			}

			// When versionCompare ranks the Download Station version at or above "4.2.0", the hint
			// says the web server or HappyGet is not enabled or installed. A null or lower version
			// gets the nas_check_hg hint instead.
			if (mSettings != null && mSettings.getDownloadStationVersion() != null && Utility.versionCompare(mSettings.getDownloadStationVersion(), "4.2.0") >= 0) {
				Toast.makeText(mContext, R.string.web_server_or_hg_not_enable_not_install, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, R.string.nas_check_hg, Toast.LENGTH_SHORT).show();
			}

			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Created on the UI thread before doInBackground runs; every path in onPostExecute
		// dismisses it, including the early returns.
		mProgressDialog = ProgressDialog.show(mContext, null, mContext
				.getResources().getString(R.string.Progressing), true);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
	}

	@Override
	protected String doInBackground(PostDataType... dataModels) {

		return postData(dataModels);
	}

	/**
	 * Send data to server by POST
	 * 
	 * @param dataModelsArray
	 *            multiple PostDataType
	 * @return response string from server, or null on failure
	 */
	public String postData(PostDataType[] dataModelsArray) {
		// Create a new HttpClient and Post Header
		HttpClient httpclient = null;
		if (mSettings.getUseSSL().equals("1")) {
			httpclient = MySSLSocketFactory.createMyHttpClient(mSettings
					.getPortNum());
		} else {
			httpclient = new DefaultHttpClient();
		}
		HttpPost httppost = new HttpPost(mNasUrl);
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Each PostDataType becomes one form field in array order, and the list is URL-encoded
			// as UTF-8 for the body.
			for (PostDataType dataModel : dataModelsArray) {
				nameValuePairs.add(new BasicNameValuePair(dataModel.name,
						dataModel.value));
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			if (Parameter.PHPSESSIONID != null && !Parameter.PHPSESSIONID.equals("")) {
				httppost.setHeader("Cookie", "PHPSESSID="
						+ Parameter.PHPSESSIONID);
			}
			
			if (Parameter.HG2 != null && !Parameter.HG2.equals("")) {
				// Appends hg2 to any PHPSESSID cookie already set, so both travel in one header,
				// for example "PHPSESSID=x; hg2=y".
				httppost.setHeader("Cookie", (httppost.containsHeader("Cookie") ? httppost.getFirstHeader("Cookie").getValue() + "; " : "") + "hg2="
						+ Parameter.HG2);
			}
			
			httppost.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			httppost.setHeader("Accept-Charset", "Big5,utf-8;q=0.7,*;q=0.3");

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			// A non-200 status and any caught exception both end at the null return, which
			// onPostExecute treats as failure.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// get InputStream data
				HttpEntity httpEntity = response.getEntity();
				InputStream inputStream = httpEntity.getContent();
				Utility utility = new Utility();
				return utility.convertStreamToString(inputStream);

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends body as UTF-8 JSON and returns the response text for status 200, or null otherwise.
	 * Unlike postData, it sends only the PHPSESSID cookie, and transport errors from execute are
	 * thrown to the caller. It reads the static mSettings, so an instance must have been
	 * constructed first.
	 */
	public static String doPost(String url, String body)
			throws ClientProtocolException, IOException {
		HttpClient client;
		if (mSettings.getUseSSL().equals("1")) {
			client = MySSLSocketFactory.createMyHttpClient(mSettings
					.getPortNum());
		} else {
			client = new DefaultHttpClient();
		}

		HttpPost postMethod = new HttpPost(url);
		if (Parameter.PHPSESSIONID != null && !Parameter.PHPSESSIONID.equals("")) {
			postMethod.setHeader("Cookie", "PHPSESSID="
					+ Parameter.PHPSESSIONID);
		}
		

		StringEntity se = new StringEntity(body, HTTP.UTF_8);
		se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
				"application/json; charset=UTF-8"));
		postMethod.setEntity(se);

		HttpResponse response = client.execute(postMethod);

		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			InputStream is = httpEntity.getContent();
			// Only failures while converting the response stream are caught here; they also end in
			// the null return.
			try {
				Utility utility = new Utility();
				return utility.convertStreamToString(is);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
