/*
 * Sends a GET request built from a base URL plus name/value pairs and parses the JSON reply into
 * search result rows. The request runs in the background, using an SSL client when the settings
 * ask for one. On the UI thread each "retArray" entry becomes a BTSearchInfo and is inserted into
 * the local database, unless the search fragment's cancel flag is set. The handler then receives
 * an empty message as a done signal.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.content.BTSearchFragment;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.dsdatatype.BTSearchInfo;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DsSearchBtHttpAsyncTask extends AsyncTask<PostDataType, Integer, String>
                                    implements DialogInterface.OnDismissListener{
	private Context mContext;
	/**
	 * Base URL; doInBackground appends the query string to it.
	 */
	private String mRequestUrl="";
	private GlobalSettingsApplication mSettings;
	/**
	 * Receives one empty Message after parsing or on an empty result, but not after a JSON error.
	 */
	private Handler mBtHandler;
	public DsSearchBtHttpAsyncTask(Context context, String requestUrl, GlobalSettingsApplication settings, Handler btHandler)
	{
		mRequestUrl = requestUrl;
		mContext = context;
		mSettings = settings;
		mBtHandler = btHandler;
	}
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		writeJsonDataToDB(result);
	}
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	@Override
	protected String doInBackground(PostDataType... d)
	{
		String urlStr= mRequestUrl;
		// The first pair is joined with "?", later ones with "&"; e.g. (q, abc), (page, 2) gives
		// base?q=abc&page=2.
		for(int i=0;i<d.length;i++)
		{
			if(i==0)
			{
				urlStr+="?"+d[i].name+"="+d[i].value;
			}
			else
			{
				urlStr+="&"+d[i].name+"="+d[i].value;
			}

		}
		// Yields an empty string on any exception or non-200 status.
		return 	httpGet(urlStr);

	}
	private String httpGet(String urlStr)
	{
		String getResult = "";
		try
		{
			HttpGet httpget = new HttpGet(urlStr);

			// A useSSL value of "1" picks the MySSLSocketFactory client for the configured port;
			// any other value uses DefaultHttpClient.
			HttpClient httpClient = mSettings.getUseSSL().equals("1")?MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum()) : new DefaultHttpClient();

			HttpResponse res = httpClient.execute(httpget);
			int statuscode = res.getStatusLine().getStatusCode();
			if (statuscode == HttpStatus.SC_OK)
			{
				// The response body is decoded as UTF-8.
				getResult =EntityUtils.toString(res.getEntity(),"UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.getStackTrace();
		} catch (IOException e) {
			e.getStackTrace();
		} catch (IllegalArgumentException ille) {

		} catch (Exception ille) {
			ille.getStackTrace();
		}
		return getResult;
	}
	private void writeJsonDataToDB(String result) {
		DebugLog.log("result = "+result);
		// A null or empty result skips parsing and goes straight to signalling the handler.
		if (result != null && !(result != null && result.length() == 0)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A missing "retArray" or any missing field throws JSONException: rows already
				// inserted stay, and the handler isn't signalled.
				JSONArray jsonArrayAll = jsonObject.getJSONArray("retArray");

				for (int i = 0; i < jsonArrayAll.length(); i++) {
					JSONObject jsonObjectTmp = jsonArrayAll.getJSONObject(i);

					String jName = jsonObjectTmp.getString("name");
					String jTime = jsonObjectTmp.getString("time");
					String jCategory = jsonObjectTmp.getString("category");
					String jSize = jsonObjectTmp.getString("size");
					String jSrc = jsonObjectTmp.getString("src");
					String jSeeds = jsonObjectTmp.getString("seeds");
					String jPeers = jsonObjectTmp.getString("peers");
					String jEnclosure_url = jsonObjectTmp.getString("enclosure_url");
					String jLink = jsonObjectTmp.getString("link");

					BTSearchInfo btSearchInfo = new BTSearchInfo();
					btSearchInfo.setBTName(jName);
					btSearchInfo.setBTTime(jTime);
					btSearchInfo.setBTcategory(jCategory);
					btSearchInfo.setBTsize(jSize);
					btSearchInfo.setBTsrc(jSrc);
					btSearchInfo.setBTseeds(jSeeds);
					btSearchInfo.setBTpeers(jPeers);
					btSearchInfo.setBTenclosure_url(jEnclosure_url);
					btSearchInfo.setBTlink(jLink);
					// The flag is checked for each entry, so setting it mid-loop stops the
					// remaining inserts but still signals the handler.
					if (!BTSearchFragment.mIsCancelSearch) {
						DBUtilityAP.insertBTSearchInfo(mContext, btSearchInfo);
					}
				}
				Message msg = Message.obtain();
				mBtHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Message msg = Message.obtain();
			mBtHandler.sendMessage(msg);
		}
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancels without interrupting, so the request finishes but onPostExecute is skipped:
		// nothing is written and the handler isn't signalled.
		cancel(false);
	}
}
