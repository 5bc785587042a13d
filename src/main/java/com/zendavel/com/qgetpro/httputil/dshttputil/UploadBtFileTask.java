/*
 * Sends PostDataType pairs as a URL-encoded form POST to the URL given at construction, in the
 * background, and only logs the URL and response body when it finishes. The client is chosen per
 * call from the SSL setting in GlobalSettingsApplication, as in the other HTTP tasks. postData can
 * also be called directly, since it is public.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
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

public class UploadBtFileTask extends AsyncTask<PostDataType, Integer, String>
{
	private Context m_context = null;
	private String mNasUrl = null;
	private GlobalSettingsApplication m_settings = null;
	private  WeakReference<Activity> loginActivityWeakRef = null;
	private ProgressDialog m_progressDialog = null;
	public UploadBtFileTask(Context ct,String posturl,GlobalSettingsApplication settings) {
		m_context = ct;
		mNasUrl = posturl;
		m_settings = settings;
		// The cast requires the Context to be an Activity, or construction throws
		// ClassCastException.
		loginActivityWeakRef = new WeakReference<Activity>((Activity)m_context);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		Log.v("UploadBtFileTask","mNasUrl:"+mNasUrl);
		Log.v("UploadBtFileTask","result:"+result);
		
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
	 * Returns the response body whatever the HTTP status is. It returns null if building the
	 * entity or executing the request throws.
	 */
	public String postData(PostDataType[] valueAryToSend)
	{
		String s = null;		
		HttpClient httpclient;
		if (m_settings.getUseSSL().equals("1")) {
			httpclient = MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
		}
		else
		{
			httpclient = new DefaultHttpClient();
		}		
		HttpPost httppost = new HttpPost(mNasUrl);
		try {
			// Add your data
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Pairs keep their array order, and duplicate names are sent as repeated form fields.
			for(PostDataType postdata : valueAryToSend)
			{
				params.add(new BasicNameValuePair(postdata.name, postdata.value));
			}
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity httpEntity = response.getEntity();
			
			
			s = EntityUtils.toString(httpEntity);
			
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}
}
