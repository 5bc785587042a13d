package com.zendavel.com.qgetpro.httputil.hghttputi;

import android.os.AsyncTask;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetHgDefultFolderTask extends AsyncTask<String, Integer, String>{

	private GlobalSettingsApplication m_settings;

	public SetHgDefultFolderTask( GlobalSettingsApplication m_settings) {
		this.m_settings = m_settings;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// A null output_path means the read request failed or the JSON lacked
		// value.settings.output_path, and in that case nothing is written. Only an empty string or
		// the literal text "null" counts as unset.
		String output_path = getDefualtPath (m_settings.getHappyGetReadDownloadFolder());
		if (output_path != null && (output_path.equals("") || output_path.equals("null")))
		{
			String folder = getDefaultShareFolder(m_settings.getHappyGetShareFolder());
			// URLEncoder turns the key into "set%5Boutput_path%5D" and "/Multimedia" into
			// "%2FMultimedia" before they are appended to the write URL.
			setDefaultPath(m_settings.getHappyGetWriteDownloadFolder()+ "&" + URLEncoder.encode("set[output_path]") + "=" +URLEncoder.encode(folder) );
		}
		return null;
	}
	
	private String getDefualtPath(String url) {
		String output_path = null;
		DebugLog.log(url);
		String result = httpGet(url);
		if(result != null && result.length()>0){
			DebugLog.log(result);
			try {
				JSONObject obj = new JSONObject(result);
				output_path = obj.getJSONObject("value").getJSONObject("settings").getString("output_path");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return output_path;
	}	
	
	/**
	 * Lists the "dirs" entries by their "n" field, skipping "homes" and "Qsync". It prefers
	 * "/Multimedia", then "/Qmultimedia", then "/home". For example, homes, Public and Qmultimedia
	 * give "/Qmultimedia". An empty or failed listing, or one with only Public, falls back to
	 * "/Multimedia".
	 */
	private String getDefaultShareFolder(String url) {
		ArrayList<String> shareFolder = new ArrayList<String>();

		DebugLog.log(url);
		String result = httpGet(url);
		if(result != null && !result.equals("")){
			try {
				JSONObject response = new JSONObject(result);
				JSONArray jArray = response.getJSONArray("dirs");
				for(int i=0 ; i < jArray.length(); i++){
					JSONObject obj = jArray.getJSONObject(i);
					String folder = obj.getString("n");
					if(!folder.equals("homes") && !folder.equals("Qsync"))
						shareFolder.add(folder);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}				
		
		String defaultShareFolder = "";
		if (shareFolder != null && shareFolder.size() > 0 ) {
			for (int i = 0; i < shareFolder.size(); i++ ){
					if (shareFolder.get(i).equals("Multimedia")){
						DebugLog.log("is Multimedia");
						defaultShareFolder = "/Multimedia";
					}
			}
			
			if (defaultShareFolder.length() == 0 ) {
				for (int i = 0; i < shareFolder.size(); i++ ){
					if (shareFolder.get(i).equals("Qmultimedia")){
						DebugLog.log("is Qmultimedia");
						defaultShareFolder = "/Qmultimedia";
					}
				}				
			}			
			if (defaultShareFolder.length() == 0 ) {
				for (int i = 0; i < shareFolder.size(); i++ ){
					if (shareFolder.get(i).equals("home")){
						DebugLog.log("is home");
						defaultShareFolder = "/home";
					}
				}				
			}
		}
		
		if (defaultShareFolder.length() == 0 ) {
			defaultShareFolder = "/Multimedia";
		}
		return defaultShareFolder;
	}
	
	/**
	 * Returns true only when the reply is JSON whose "code" is "0". Empty, non-200, non-JSON or
	 * missing-code replies give false.
	 */
	private Boolean setDefaultPath(String url) {
		DebugLog.log(url);
		String result = httpGet(url);
		if(result != null && !result.equals("")){
			try {
				DebugLog.log(result);
				JSONObject resultObj = new JSONObject(result );
				String code = resultObj.getString("code");
				if (code.equals("0")) {
					return true;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}									
		}
		return false;
	}	
	

	private String httpGet(String httpUrl){
		HttpGet httpRequest =new HttpGet(httpUrl);
		// Both session cookies go into one Cookie header. With both set, the header becomes
		// "PHPSESSID=<id>; hg2=<value>", and with only hg2 set it is just "hg2=<value>".
		if(Parameter.PHPSESSIONID != null && !Parameter.PHPSESSIONID.equals(""))
			httpRequest.setHeader("Cookie","PHPSESSID="+Parameter.PHPSESSIONID);
		if(Parameter.HG2 != null && !Parameter.HG2.equals(""))
			httpRequest.setHeader("Cookie",(httpRequest.containsHeader("Cookie") ? httpRequest.getFirstHeader("Cookie").getValue()+"; " : "")+"hg2="+Parameter.HG2);
		String strResult="";
		try
		{	
			BasicCookieStore cookieStore = new BasicCookieStore();
			HttpContext httpContext = new BasicHttpContext();
			httpContext.setAttribute("http.cookie-store", cookieStore);

			
			DefaultHttpClient httpclient;
			if (m_settings.getUseSSL().equals("1")) {
				// If the SSL factory does not return a DefaultHttpClient, the cast throws and the
				// catch below makes the call return "".
				httpclient = (DefaultHttpClient)MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
			}
			else
			{
				httpclient = new DefaultHttpClient();
			}
			
			// Replacing the client parameters applies a 5 s connect timeout and a 5 s read timeout
			// to every request made here.
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket =5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);			
			httpclient.setParams(httpParameters);
			HttpResponse httpResponse = httpclient.execute(httpRequest); // 取得HTTP response 
			if(httpResponse.getStatusLine().getStatusCode()==200) // 若狀態碼為200 ok 
			{
				strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8"); 
			}
		}catch (ClientProtocolException e) 
		{ 
			e.getStackTrace();
		} catch (IOException e) 
		{ 
			e.getStackTrace();
		} 
		catch (Exception e) 
		{ 
			e.getStackTrace();
		} 
		return strResult;
	}	
}
