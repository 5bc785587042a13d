/*
 * Sends a GET request built from name/value pairs and reports whether the server's JSON reply
 * carried code "0". doInBackground appends the pairs to the base URL as a query string and hands
 * it to httpGet, which adds the PHPSESSID and hg2 cookies from Parameter. onPostExecute then
 * parses the reply on the UI thread. It posts a Message to the caller's Handler whose Bundle holds
 * the boolean outcome, the operation name and, when non-empty, the id list.
 */
package com.zendavel.com.qgetpro.httputil.hghttputi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HgViewManageAsyncTask extends AsyncTask<PostDataType, Integer, String>{
	private Handler mHandler = null;
	private String mOperation = "";
	private String mRequestUrl = "";
	private GlobalSettingsApplication mSettings = null;
	private ArrayList<String> mIdList;
	/**
	 * The id list is passed on to the Handler unchanged, so later changes the caller makes to the
	 * list show up in the message.
	 */
	public HgViewManageAsyncTask(Handler handler,String opertation,String requestUrl,GlobalSettingsApplication settings,ArrayList<String> IdList) {
		mHandler = handler;
		mOperation = opertation;
		mRequestUrl = requestUrl;
		mSettings = settings;
		mIdList = IdList;
	}
	@Override
	protected String doInBackground(PostDataType... dataModels) {

		String requestUrl = mRequestUrl;
		
		// The first pair starts the query with "?" and every later one with "&"; base "u" with
		// pairs a=1 and b=2 gives "u?a=1&b=2". Names and values are appended as they are.
		for(int i=0;i<dataModels.length;i++){			
			if(i==0){
				requestUrl = requestUrl + "?" + dataModels[i].name + "=" + dataModels[i].value;
			}else{
				requestUrl = requestUrl + "&" + dataModels[i].name + "=" + dataModels[i].value;
			}
		}
		// httpGet returns "" rather than null on a non-200 status or any exception, so failures
		// reach onPostExecute as an empty string.
		String result = httpGet(requestUrl);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		boolean isFinish = false;
		// Null or empty input, a body that is not JSON, or JSON without a "code" key all leave
		// isFinish false, the last two through the caught JSONException.
		if(result!=null && !result.equals("")){
			try {
				JSONObject json = new JSONObject(result);
				if(json.getString("code").equals("0")){
					isFinish = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}

		Bundle data = new Bundle();
		data.putBoolean("result", isFinish);
		data.putString("operation", mOperation);
		
		// The "idList" key is absent for a null or empty list, so receivers must not assume it
		// exists.
		if(mIdList != null && mIdList.size() != 0){
			data.putStringArrayList("idList", mIdList);
		}
		Message msg = new Message();
		msg.setData(data);
		// Without a Handler the result is built and then dropped.
		if(mHandler!=null){
			mHandler.sendMessage(msg);
		}

	}
	
	private String httpGet(String urlStr){
		
        HttpGet httpRequest = new HttpGet(urlStr);
        if(Parameter.PHPSESSIONID != null && !Parameter.PHPSESSIONID.equals("")){
        	httpRequest.setHeader("Cookie", "PHPSESSID="+ Parameter.PHPSESSIONID);
        }
		// If PHPSESSID was already set, hg2 is appended to that header value, giving "PHPSESSID=x;
		// hg2=y"; otherwise the header holds only "hg2=y".
		if(Parameter.HG2 != null && !Parameter.HG2.equals("")){
			httpRequest.setHeader("Cookie", (httpRequest.containsHeader("Cookie") ? httpRequest.getFirstHeader("Cookie").getValue() + "; " : "") + "hg2="+Parameter.HG2);
		}
        
        try {
        	BasicCookieStore cookieStore = new BasicCookieStore();
        	HttpContext localContext = new BasicHttpContext();
        	localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        	
        	HttpClient httpclient;
			// A useSSL value of "1" selects the client from MySSLSocketFactory for the configured
			// port; any other value uses a plain DefaultHttpClient.
			if(mSettings.getUseSSL().equals("1")){						
				httpclient = MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());
			}else{
				httpclient= new DefaultHttpClient();
			}
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            
            // Only status 200 returns a body, decoded as UTF-8; every other status falls through
            // to the empty-string return.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");

                return strResult; 
            }
        } catch (ClientProtocolException e) {
            e.getStackTrace();
        } catch (IOException e) {
        	e.getStackTrace();
        } catch (Exception e) {
        	e.getStackTrace();
        }
        
		return "";
	}

}
