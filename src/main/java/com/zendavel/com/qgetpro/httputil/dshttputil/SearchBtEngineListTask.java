/*
 * Asks the NAS for its BT search engines with a GET in the background, then, on the UI thread,
 * either triggers a login step, offers to turn BT search on, shows an error, or queues one search
 * per engine. onPreExecute shows a cancellable progress dialog whose dismissal, through onDismiss,
 * sets isSearchingCancel and cancels this task. doInBackground returns the raw body, or "" on
 * failure. onPostExecute parses it with getEngineList and passes each engine name, the search
 * word, the session id and the shared Handler to PostMachine.addSearchBtTask.
 * BTSearchFragment.engineCount and BTSearchFragment.mIsCancelSearch are static state shared with
 * that fragment.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.dsbtsearch.EnableBtSearchTask;
import com.zendavel.com.qgetpro.dsdatatype.EngineData;
import com.zendavel.qdk.qtshttp.downloadstation.DSConfig;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.content.BTSearchFragment;
import com.zendavel.com.qgetpro.httputil.admin.EnableLoginMachine;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.PostMachine;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBtEngineListTask extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnDismissListener{
	String mNasUrl = "";
	Context m_context;
	String m_searchWord = null;
	String sid = null;
	boolean isSearchingCancel = false;
	private ArrayList<SearchBTHttpTask> searchTaskList = null;
	private ProgressDialog m_progressDialog = null;
	GlobalSettingsApplication m_settings;
	private Handler m_btHandler;
	private ProgressDialog mSearchProgressDialog;
	
	public SearchBtEngineListTask(Context ct, String postUrl,String searchWord , String sessionID, GlobalSettingsApplication setting, Handler btHandler, ProgressDialog searchProgressDialog) {
		mNasUrl = postUrl;
		m_context = ct;
		m_searchWord = searchWord;
		sid = sessionID;
		m_settings = setting;
		m_btHandler = btHandler;
		mSearchProgressDialog = searchProgressDialog;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// onDismiss cancels whatever tasks this list holds, so it is reset to empty before any new
		// search starts.
		searchTaskList = new ArrayList<SearchBTHttpTask>();
		if(m_progressDialog!=null && m_progressDialog.isShowing()){
			m_progressDialog.dismiss();
		}
		// An empty result covers both a non-200 reply and any exception in httpGet, because
		// httpGet returns "" in those cases.
		if(result != null && !result.equals("")){
			// A body without an errCode field makes getString throw, and the empty catch lets the
			// body fall through to engine parsing. Only errCode 903 (loginDS(null)) and 907
			// (enableLoginDS) stop here.
			try{
				JSONObject rstObj = new JSONObject(result);
				String errorCode = rstObj.getString("errCode");
				if(errorCode.equals("903")){
					new EnableLoginMachine(m_context, m_settings).loginDS(null);
					return;
				}else if(errorCode.equals("907")){
					EnableLoginMachine machine = new EnableLoginMachine(m_context, m_settings);
					machine.enableLoginDS();		
					return;
				}	
			}catch(Exception ex){
				
			}
			
				
			// Null or empty means the body gave no usable engine list, which is treated as BT
			// search not being available.
			ArrayList<EngineData> engineDataAryList = getEngineList(result);
			if(engineDataAryList == null || engineDataAryList.isEmpty()){
				AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
				dialog.setMessage(m_context.getResources().getString(R.string.btSearchEnableContext));
				dialog.setNeutralButton(m_context.getResources().getString(R.string.str_ok), 
	        			new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel(false);									
					}
				});
				dialog.show();	
				
			}else if(engineDataAryList.get(0).btSearchEnable.equals("0")){
				AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
				dialog
				.setCancelable(false).setTitle(m_context.getResources().getString(R.string.btSearchDisable))
				.setMessage(m_context.getResources().getString(R.string.doYouWantEnableIt));
				dialog.setPositiveButton(m_context.getResources().getString(R.string.str_ok), 
	        			new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs with a null DSConfig and no parameters on the shared full-task
						// executor.
						new EnableBtSearchTask(m_context, (DSConfig) null, m_settings)
						.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new PostDataType[0]);
					}
				});
				
				dialog.setNegativeButton(m_context.getResources().getString(R.string.cancel), 
	        			new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();	
			}else{
				// The engine count is published before any search is queued.
				BTSearchFragment.engineCount = engineDataAryList.size();
				mSearchProgressDialog.show();
				// Queuing stops as soon as either the progress-dialog dismissal flag or the
				// fragment's static cancel flag is set, so a cancel can leave some engines
				// unsearched.
				for(int i=0;i<engineDataAryList.size() && !isSearchingCancel && !BTSearchFragment.mIsCancelSearch ; i++){
					String engineNameStr = engineDataAryList.get(i).engineName;
					PostMachine machine = new PostMachine();
					machine.addSearchBtTask(m_context, mNasUrl, engineNameStr, m_searchWord, sid, m_settings, m_btHandler);
				}
			}
		}else{
			AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
			dialog.setMessage(m_context.getResources().getString(R.string.dialog_content_network_not_connect));
			dialog.setNeutralButton(m_context.getResources().getString(R.string.str_ok), 
        			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancel(false);
				}
			});
			dialog.show();		
		}
		
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		m_progressDialog = ProgressDialog.show(
				m_context, 
				m_context.getResources().getString(R.string.PleaseWait),
				m_context.getResources().getString(R.string.Progressing),
				true);
		// The dialog is cancellable, and this task is its dismiss listener, so backing out of it
		// cancels the lookup.
		m_progressDialog.setCancelable(true);
		m_progressDialog.setOnDismissListener(this);
	}

	@Override
	protected String doInBackground(PostDataType... postData) {
		
		// Builds "url?name=value&name=value" in array order with names and values appended as
		// given. For example, pairs (a,1) and (b,2) give "url?a=1&b=2", and no parameters leave
		// the URL unchanged.
		String httpUrl=mNasUrl;
		for(int i =0;i<postData.length;i++)
		{
			if(i== 0)
				httpUrl += "?" + postData[i].name + "=" + postData[i].value;
			else
				httpUrl += "&" + postData[i].name + "=" + postData[i].value;
		}
		return httpGet(httpUrl);
	}
	/**
	 * Chooses the SSL client from MySSLSocketFactory with the configured port when getUseSSL() is
	 * "1", and a default client otherwise. It reads the body as UTF-8 only for status 200 and
	 * returns "" for every other status or failure.
	 */
	private String httpGet(String httpUrl){
		HttpGet httpRequest =new HttpGet(httpUrl);
		String strResult="";
		try
		{
			HttpClient httpclient;
			if (m_settings.getUseSSL().equals("1")) {
				httpclient = MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
			}
			else
			{
				httpclient = new DefaultHttpClient();
			}	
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

	/**
	 * Returns null if the body is not JSON, lacks btSearchEnable or engineList, or if any entry
	 * lacks name, version or checked. One bad entry discards the whole list, and an empty
	 * engineList gives an empty list.
	 */
	private ArrayList<EngineData> getEngineList(String response) {
		ArrayList<EngineData> engineDataAryList = new ArrayList<EngineData>();
		try {
			JSONObject jsonObjMain = new JSONObject(response);
			String btSearchEnable = jsonObjMain.getString("btSearchEnable");
			JSONArray jsonArray = jsonObjMain.getJSONArray("engineList");

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String name = jsonObj.getString("name");
				String version = jsonObj.getString("version");
				String checked = jsonObj.getString("checked");
				
				EngineData endata = new EngineData(); 
				endata.checked = checked;
				endata.version = version;
				endata.engineName = name;
				endata.btSearchEnable = btSearchEnable;
				engineDataAryList.add(endata);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			engineDataAryList = null;
		}
		return engineDataAryList;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		isSearchingCancel = true;
		if(searchTaskList != null && searchTaskList.size()>0){
			for(int i=0;i<searchTaskList.size();i++){
				searchTaskList.get(i).cancel(false);
			}
		}
		cancel(false);
	}
	/**
	 * Returns the "result" string of a JSON body, or null if the body is not JSON or has no such
	 * key.
	 */
	private String getResult(String response) {
		String result = null;
		try {
			JSONObject response_JSON = new JSONObject(response);
			result = response_JSON.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}		
}
