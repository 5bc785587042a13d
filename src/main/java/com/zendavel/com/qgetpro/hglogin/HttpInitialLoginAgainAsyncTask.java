/*
 * Sends a form POST to mNasUrl from the PostDataType pairs passed to execute, and refreshes the
 * shared session values in Parameter from the cookies of the reply. doInBackground hands the pairs
 * to postData, which sends the stored PHPSESSID, blocks for the response and then rebuilds
 * Parameter.PHPSESSIONID, Parameter.HG2 and Parameter.allCookies. postData returns the body text
 * on status 200, the string "404" on any other status, and null on protocol or I/O failure.
 * onPostExecute only logs that value, so callers that need it must call postData themselves or
 * read the shared Parameter fields afterwards.
 */
package com.zendavel.com.qgetpro.hglogin;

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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpInitialLoginAgainAsyncTask extends AsyncTask<PostDataType, Integer, String> {

	private String mNasUrl;
	private int mFunctionId;
	private GlobalSettingsApplication mSetting;


	public HttpInitialLoginAgainAsyncTask(String url, int functionId, GlobalSettingsApplication setting) {
		mNasUrl = url;
		mFunctionId = functionId;
		mSetting = setting;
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
	 * Blocks on network I/O, so direct callers must not be on the UI thread; doInBackground is the
	 * path that keeps it off that thread.
	 */
	public String postData(PostDataType[] param) {

		DefaultHttpClient httpClient;
		// Only the exact string "1" selects the client from MySSLSocketFactory; any other value
		// posts through a plain DefaultHttpClient.
		if (mSetting.getUseSSL().equals("1")) {
			httpClient = (DefaultHttpClient) MySSLSocketFactory.createMyHttpClient(mSetting.getWebServerPort());
		} else {
			httpClient = new DefaultHttpClient();
		}
		
		DebugLog.log("mNasUrl = " + mNasUrl);
		HttpPost httpPost = new HttpPost(mNasUrl);
		String result = null;
		HttpResponse httpResponse = null;
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			// Each pair becomes one form field in array order; an empty array posts an empty form
			// body.
			for (PostDataType postDataType: param){
				nameValuePairs.add(new BasicNameValuePair(postDataType.name, postDataType.value));
			}
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			// The session cookie is attached only when a non-empty id is stored from an earlier
			// call.
			if((Parameter.PHPSESSIONID != null) && (!Parameter.PHPSESSIONID.equals(""))){
				httpPost.setHeader("Cookie", "PHPSESSID="+Parameter.PHPSESSIONID); 
			}
			
			// Both the connect and the read timeout are 120*1000 ms, that is two minutes each.
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 120*1000);
			HttpConnectionParams.setSoTimeout(params, 120*1000);
			httpClient.setParams(params);
			
			httpResponse = httpClient.execute(httpPost);

			// The session values are cleared as soon as any response arrives, before the status
			// check, so a non-200 reply leaves them empty; an exception thrown earlier leaves the
			// old values in place.
			Parameter.PHPSESSIONID = "";
			Parameter.HG2 = "";
			Parameter.allCookies = "";
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream content = httpResponse.getEntity().getContent();
				Utility util = new Utility();	    	
				result = util.convertStreamToString(content);
				
				// PHPSESSID and hg2 are picked out by name; if a name appears twice, the later
				// cookie wins.
				List<Cookie> cookies = httpClient.getCookieStore().getCookies();	
				for (int i=0;i<cookies.size();i++) {
					Parameter.allCookies += cookies.get(i).getName() + "=" + cookies.get(i).getValue() + ";";
					if(i<cookies.size()-1)
						Parameter.allCookies += ";";
					
					if("PHPSESSID".equals(cookies.get(i).getName())){
						Parameter.PHPSESSIONID = cookies.get(i).getValue();
					}
					if(cookies.get(i).getName().equals("hg2")){
						Parameter.HG2 = cookies.get(i).getValue();
					}
				}
			}else{
				// Any status other than 200, not just 404, yields this sentinel.
				return "404";
			}
		}catch (ClientProtocolException e) {
			DebugLog.log(e);
			return null;
		}catch (IOException e) {
			DebugLog.log(e);
			return null;
		}catch (Exception e) {
			DebugLog.log(e);
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);
		DebugLog.log(result);
	}
}
