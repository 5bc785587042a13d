/*
 * Runs a search request off the UI thread and stores the returned results in the local database.
 * doInBackground turns the PostDataType parameters into a query string and hands the URL to
 * httpGet. httpGet returns the response body, or an empty string on any failure. onPostExecute
 * then runs on the UI thread and passes that string to writeJsonDataToDB, which parses the
 * "retArray" entries into BTSearchInfo rows. After a successful parse or an empty response, the
 * handler receives an empty message; a JSON error sends none.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.dsdatatype.BTSearchInfo;
import com.zendavel.com.qgetpro.content.BTSearchFragment;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBTHttpTask extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnDismissListener {
	private Context mContext;
	private String mRequestUrl = "";
	private GlobalSettingsApplication mSettings;
	private Handler mBtHandler;
	
	public SearchBTHttpTask(Context ct,String postUrl,GlobalSettingsApplication settings,Handler btHandler) {
		mRequestUrl = postUrl;
		mContext = ct;
		mSettings =	settings;
		mBtHandler = btHandler;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);		
		writeJsonDataToDB(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(PostDataType... params) {
		String httpUrl = mRequestUrl;
	    // The first parameter is joined with "?" and the rest with "&", with names and values
	    // appended unencoded. For example, (q, abc) and (p, 1) give base + "?q=abc&p=1". With no
	    // parameters the URL is used unchanged.
	    for (int i = 0; i < params.length; i++)
	    {
	    	if( i == 0 )
	    		httpUrl = httpUrl + "?" + params[i].name+ "=" + params[i].value;
	    	else
	    		httpUrl = httpUrl + "&" + params[i].name+ "=" + params[i].value;
	    }
		String strResult = httpGet(httpUrl);
		return strResult;
	}
	 private String httpGet(String url)
	    {
	    	String strResult = "";
	    	try
	    	{
		    	HttpGet httpRequest = new HttpGet(url);
		    	HttpClient httpclient;
				// A setting of "1" selects a client built for the configured port; any other value
				// uses a plain DefaultHttpClient.
				if (mSettings.getUseSSL().equals("1")) {
					httpclient = MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());
				} else
					httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// Only status 200 reads the body, decoded as UTF-8. Any other status, and any
				// caught exception, returns the initial empty string.
				if(httpResponse.getStatusLine().getStatusCode() == 200)
					strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	    	} catch(ClientProtocolException e){
	    		e.getStackTrace();
	    	} catch (IOException e){
	    		e.getStackTrace();
	    	} catch(IllegalArgumentException ex){
	    		
	    	} catch(Exception e){
	    		e.getStackTrace();
	    	}
	    	
	    	return strResult;
	    }
	 
	 private void writeJsonDataToDB(String jStr) {
			DebugLog.log("result = " +jStr);
			// A null or empty result skips parsing and goes straight to the handler message in the
			// else branch.
			if( jStr != null && (jStr ==null ||jStr.length() != 0)) {
				try {
	                JSONObject jsonObjMain = new JSONObject(jStr);
	                // getJSONArray and every getString below throw JSONException when a key is
	                // missing. The catch then ends the method without notifying the handler, and
	                // rows inserted before the failing entry stay in the database.
	                JSONArray jsonArray = jsonObjMain.getJSONArray( "retArray" );
	    
	                for(int i=0; i < jsonArray.length(); i++) {
	                    JSONObject   jsonObj  = jsonArray.getJSONObject(i);
	                    String name = jsonObj.getString("name");
	        			String time = jsonObj.getString("time");
	        			String category = jsonObj.getString("category");
	        			String size = jsonObj.getString("size");
	        			String src = jsonObj.getString("src");
	        			String seeds = jsonObj.getString("seeds");
	        			String peers = jsonObj.getString("peers");
	        			String enclosure_url = jsonObj.getString("enclosure_url");
	        			String link = jsonObj.getString("link");
	        			
	        			BTSearchInfo btInfo = new BTSearchInfo();
	        			btInfo.setBTName(name);
	        			btInfo.setBTTime(time);
	        			btInfo.setBTcategory(category);
	        			btInfo.setBTsize(size);
	        			btInfo.setBTsrc(src);
	        			btInfo.setBTseeds(seeds);
	        			btInfo.setBTpeers(peers);
	        			btInfo.setBTenclosure_url(enclosure_url);
	        			btInfo.setBTlink(link);
        				// Each entry is parsed regardless, but the cancel flag is checked per row,
        				// so setting it mid-loop stops the remaining inserts.
        				if( !BTSearchFragment.mIsCancelSearch)
        					DBUtilityAP.insertBTSearchInfo(mContext,btInfo);
	                }
	                Message msg = Message.obtain();
	    			mBtHandler.sendMessage(msg);
				} catch(JSONException e){
					e.printStackTrace();
				}
			}else{
				Message msg = Message.obtain();
				mBtHandler.sendMessage(msg);
			}
			
		}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// cancel(false) does not interrupt a request already running, but AsyncTask then calls
		// onCancelled instead of onPostExecute, so nothing is written or signalled.
		cancel(false);
	}

}
