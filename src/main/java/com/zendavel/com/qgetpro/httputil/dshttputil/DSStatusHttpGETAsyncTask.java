/*
 * Fetches the download server's service status with an HTTP GET and stores the bt, http and ftp
 * states in the local database. doInBackground appends the PostDataType pairs as a query string,
 * and httpGet fetches the body with short timeouts. onPostExecute hands the text to
 * writeJsonEnDataToDB, which parses it and writes one DSEnvironmentInfo entry through DBUtilityAP.
 * There is no UI; a failure only means nothing is written.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.content.Context;
import android.os.AsyncTask;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.dsdatatype.DSEnvironmentInfo;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DSStatusHttpGETAsyncTask extends AsyncTask<PostDataType, Integer, String> {

	String m_requestUrl;
	Context m_context;
	GlobalSettingsApplication m_settings;

	public DSStatusHttpGETAsyncTask(Context context, String requesUrl, GlobalSettingsApplication setting) {
		m_context = context;
		m_requestUrl = requesUrl;
		m_settings = setting;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		DebugLog.log("result:"+result);
		if (result != null) {
			try {
				DebugLog.log("result:"+result);
				JSONObject retJobj = new JSONObject(result);
				retJobj.getString("errCode");
				
			} catch (Exception e) {
			}

			// Runs regardless of the errCode check above; writeJsonEnDataToDB does its own parsing
			// and returns without writing on an empty or non-JSON body.
			writeJsonEnDataToDB(result);
		}
	}

	@Override
	protected String doInBackground(PostDataType... valueAryToSend) {
		String httpUrl = m_requestUrl;
		// construct the query string from the name-value pair array
		for (int i = 0; i < valueAryToSend.length; i++) {
			if (i == 0)
				httpUrl = httpUrl + "?" + valueAryToSend[i].name + "=" + valueAryToSend[i].value;
			else
				httpUrl = httpUrl + "&" + valueAryToSend[i].name + "=" + valueAryToSend[i].value;
		} // end of for($i)

		// get the return string of the web server
		return httpGet(httpUrl);
	}

	private String httpGet(String httpUrl) {
		DebugLog.log("httpUrl = "+httpUrl);
		HttpGet httpRequest = null;
		httpRequest = new HttpGet(httpUrl);

		String strResult = "";

		try {
			DefaultHttpClient httpclient;
			if (m_settings.getUseSSL().equals("1")) {
				// The cast needs the factory to return a DefaultHttpClient; otherwise the
				// ClassCastException is caught below and the body stays empty.
				httpclient = (DefaultHttpClient) MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
			} else {
				httpclient = new DefaultHttpClient();
			}
			// setParams replaces the client's params with a 5000 ms connect and read timeout, for
			// both the SSL and the plain client.
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpclient.setParams(httpParameters);
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			// get the return string
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			}

		} catch (ClientProtocolException e) {
			e.getStackTrace();

		} catch (IOException e) {
			e.getStackTrace();
		} catch (Exception e) {
			e.getStackTrace();
		}
		DebugLog.log("strResult = "+strResult);
		return strResult;
	}

	private void writeJsonEnDataToDB(String result) {
		try {
			JSONObject jsonObjMain = new JSONObject(result);
			String taskValueNullString = jsonObjMain.getString("service");
			DSEnvironmentInfo entry = new DSEnvironmentInfo();
			// getString turns a JSON null into "null", so a null service value skips the write;
			// any other non-array value makes getJSONArray throw and is also skipped.
			if (!taskValueNullString.equalsIgnoreCase("null")){

				JSONArray jsonArray;

				jsonArray = jsonObjMain.getJSONArray("service");

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String name = jsonObj.getString("name");
					String ststus = jsonObj.getString("status");

					// Only bt, http and ftp are kept; other names are ignored, a repeated name
					// overwrites the earlier status, and unreported services keep
					// DSEnvironmentInfo's defaults.
					if (name.equals("bt")) {
						entry.setBtStatus(ststus);
					}
					else if (name.equals("http")) {
						entry.setHttpStatus(ststus);
					}
					else if (name.equals("ftp")) {
						entry.setFtpStatus(ststus);
					}
				}
				// Written once after the loop, even when the array is empty.
				DBUtilityAP.insertUpdateDSEnvironment(m_context, entry);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
