/*
 * Posts form fields to a given URL on a background thread and saves the session cookies from the
 * reply in static fields of Parameter, where later requests can read them. The constructor stores
 * the URL, a function id and the settings. doInBackground passes its arguments to postData, which
 * does all the work. postData returns the response body on status 200, the string "404" on any
 * other status, and null on a protocol or I/O error. onPostExecute only logs that result.
 */
package com.zendavel.loginagain;

import android.os.AsyncTask;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.datatype.PostDataType;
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
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * loginagain.HttpInitialLoginAgainAsyncTask
 * <pre>
 * <b>Posts login data to the NAS and stores the returned session cookies</b>
 * </pre>
 * @see 	AsyncTask
 *
 */
public class HttpInitialLoginAgainAsyncTask extends AsyncTask<PostDataType, Integer, String> {
	private GlobalSettingsApplication mSetting = null;

	private String mNasUrl = "";
	private int mFunctionId = 0;

	public HttpInitialLoginAgainAsyncTask(String postUrl, int funcId,
			GlobalSettingsApplication settings) {
		mNasUrl = postUrl;
		mFunctionId = funcId;
		mSetting = settings;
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
	 * Can also be called directly, but then it blocks the calling thread for the whole request,
	 * which can take up to the timeouts set below.
	 */
	public String postData(PostDataType[] valueAryToSend) {
		// Create a new HttpClient and Post Header
		String content = null;
		DefaultHttpClient httpclient;
		// Only the exact string "1" selects the SSL-capable client built for the configured web
		// server port, and any other value uses a plain DefaultHttpClient.
		if (mSetting.getUseSSL().equals("1"))
			httpclient = (DefaultHttpClient) MySSLSocketFactory
					.createMyHttpClient(mSetting.getWebServerPort());
		else
			httpclient = new DefaultHttpClient();
		DebugLog.log("mNasUrl = " + mNasUrl);
		HttpPost httppost = new HttpPost(mNasUrl);
		try {
			// Add your data
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Each PostDataType becomes one URL-encoded form field, and an empty array sends an
			// empty form.
			for (PostDataType postdata : valueAryToSend) {
				params.add(new BasicNameValuePair(postdata.name, postdata.value));
			}
			httppost.setEntity(new UrlEncodedFormEntity(params));
			// The stored session id goes out as a PHPSESSID cookie only when it is non-null and
			// non-empty.
			if (Parameter.PHPSESSIONID!=null && !Parameter.PHPSESSIONID.equals(""))
				httppost.setHeader("Cookie", "PHPSESSID="+ Parameter.PHPSESSIONID);
			// Execute HTTP Post Request
			HttpParams httpParameters = new BasicHttpParams();
			// Connect and read timeouts are both 5000 ms, so a server that does not answer ends in
			// an IOException and a null result.
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpclient.setParams(httpParameters);
			HttpResponse response = httpclient.execute(httppost);
			// These are cleared once execute returns, whatever the status, so a non-200 reply
			// leaves them empty, while an exception thrown inside execute keeps their old values.
			Parameter.PHPSESSIONID = "";
			Parameter.HG2 = "";
			Parameter.allCookies = "";
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				content = new Utility().convertStreamToString(is);
				CookieStore mCookieStore = httpclient.getCookieStore();
				List<Cookie> cookies = mCookieStore.getCookies();
				// Every cookie adds "name=value;" and an extra ";" before the next one, so cookies
				// a=1 and b=2 give "a=1;;b=2;".
				for (int i = 0; i < cookies.size(); i++) {
					Parameter.allCookies += cookies.get(i).getName() + "="
							+ cookies.get(i).getValue() + ";";
					if (i<cookies.size()-1)
						Parameter.allCookies +=";";
					if ("PHPSESSID".equals(cookies.get(i).getName())){
						Parameter.PHPSESSIONID = cookies.get(i).getValue();
					}
					if (cookies.get(i).getName().equals("hg2"))
						Parameter.HG2 = cookies.get(i).getValue();
				}
			} else {
				// Any status other than 200 is reported as "404", so a 500 reply also returns
				// "404".
				content = "404";
			}
		} catch (ClientProtocolException e) {
			DebugLog.log(e);
			content = null;
		} catch (IOException e) {
			DebugLog.log(e);
			content = null;
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return content;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		DebugLog.log(result);
	}
}
