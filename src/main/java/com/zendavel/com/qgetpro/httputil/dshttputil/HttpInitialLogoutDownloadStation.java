/*
 * Ends a download-station session by POSTing form fields, in practice the current sid, to the
 * logout URL on a background thread. The client choice and 5-second timeouts match the login task,
 * and the reply is read but never used, since onPostExecute does nothing beyond super. The login
 * task starts it right before retrying a login after an "auth error".
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.content.Context;
import android.os.AsyncTask;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpInitialLogoutDownloadStation extends AsyncTask<PostDataType, Integer, String>
{
	
	/**
	 * Both timeouts are in milliseconds and are applied to the client just before the request is
	 * executed.
	 */
	private final static int timeoutConnection = 5000;
	private final static int timeoutSocket = 5000;
	
	
	
	GlobalSettingsApplication m_settings = null;
	String mNasUrl = "";
	Context m_context;
	PostDataType[] temp = null;
	
	public HttpInitialLogoutDownloadStation(Context ct, String postUrl, GlobalSettingsApplication settings)
	{
		mNasUrl = postUrl;
		m_context = ct;
		
		m_settings = settings;
	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(PostDataType... params)
	{
		return postData(params);
	}
	
	/**
	 * Returns the response body as a string, or null when a protocol or I/O error occurs. Other
	 * exceptions are printed and also leave content null, because the assignment is the last step
	 * of the try block.
	 */
	public String postData(PostDataType valueAryToSend[])
	{
	    // Create a new HttpClient and Post Header
		
		String content = null;
		
		HttpClient httpclient;
	    if (m_settings.getUseSSL().equals("1"))
	    {
	        httpclient = MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
	    }	    
	    else 
	    {
	        httpclient = new DefaultHttpClient();
	    }
	    HttpPost httppost = new HttpPost(mNasUrl);
	    
	    HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	  
	    try {
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        for (PostDataType postdata : valueAryToSend) 
	        {
	        	params.add(new BasicNameValuePair(postdata.name, postdata.value));
	        }
	        
	        httppost.setEntity(new UrlEncodedFormEntity(params));
	        
	        ((DefaultHttpClient) httpclient).setParams(httpParameters);
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        InputStream is = response.getEntity().getContent();
	        Utility s = new Utility();
	        content = s.convertStreamToString(is);
	        
	    } catch (ClientProtocolException e) {
	    	
        	content = null;
	    	e.printStackTrace();
	    	
	    } catch (IOException e) 
	    {
        	content = null;
        	e.printStackTrace();
	    }catch(Exception e){e.printStackTrace();}
	    
    	return content;
	}
	
	/**
	 * The logout reply is discarded, so the caller cannot see whether the logout succeeded.
	 */
	@Override

	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);				
	}
	
}
