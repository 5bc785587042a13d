/*
 * Sends one HTTP GET that adds a batch of download URLs as tasks, then reports the outcome. The
 * request string is built in the background from the add-task URL in the settings, the optional
 * credentials and every URL in the list. The JSON reply is read on the UI thread, shown as a
 * toast, and two flags are passed back through the handler. If the dialog is cancelled, the task
 * is cancelled, and AsyncTask then skips onPostExecute, so neither the toast nor the handler
 * message happens.
 */
package com.zendavel.com.qgetpro.addtaskurl;

import com.zendavel.com.qgetpro.datatype.TaskUrlInfo;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTaskUrlAsyncTask extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnCancelListener
{
	private Context m_context = null;
	private GlobalSettingsApplication m_settings = null;
	/**
	 * Returned by httpGet when the request cannot be built. It is not JSON, so onPostExecute hits
	 * a JSONException and shows the failure toast.
	 */
	final	String	urlError = "urlError";
    private WeakReference<Activity> mWeakReference = null;
	private ArrayList<TaskUrlInfo>urlArrayList = null;
	private Handler mHandler = null;
	private String user = null;
	private String pwd = null;
	/**
	 * context must be an Activity, because it is cast for the weak reference. The list,
	 * credentials and handler are kept as given and read later in doInBackground and
	 * onPostExecute.
	 */
	public AddTaskUrlAsyncTask(Context context, GlobalSettingsApplication settings, ArrayList<TaskUrlInfo> arrayList, String user, String pwd, Handler handler)
	{
		this.m_context = context;
		this.m_settings = settings;
        mWeakReference = new WeakReference<Activity>((Activity) m_context);
       	urlArrayList = arrayList;
       	this.user = user;
       	this.pwd = pwd;
       	mHandler = handler;
	}
	
	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		
		
		if(Utility.versionCompare(m_settings.getDownloadStationVersion(), "4.2.0")>0){
		}
		// Both flags start true and only specific error codes clear them. A network failure or an
		// empty reply therefore still reports both as true.
		boolean IsDsEnable = true;
		boolean IsDsAuthIdValid = true;
		
		String resultString = "failure";
		if(result != null && !result.equals(""))
		{
			try 
			{
				DebugLog.log("result:" + result);
				JSONObject jsonObjMain = new JSONObject(result);
				resultString = jsonObjMain.getString("result");
				// errCode 8031 becomes existed. 906 becomes an empty string that matches no toast.
				// 907 or 903 keep failure but clear one flag.
				if (resultString.equals("failure")) {
					
					String errorCode = jsonObjMain.getString("errCode");
					if(errorCode.equals("907")) {
						IsDsEnable = false;
					}else if(errorCode.equals("903")) {
						IsDsAuthIdValid = false;
					}else if(errorCode.equals("8031")) {
						resultString = "existed";
					}else if(errorCode.equals("906")) {
						resultString = "";
					}
				}
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		if(resultString.equals("success"))
		{
			Toast.makeText(m_context, m_context.getResources().getString(R.string.addTaskSuccess), Toast.LENGTH_SHORT).show();
		}
		else if(resultString.equals("existed"))
		{
			Toast.makeText(m_context, m_context.getResources().getString(R.string.alert_task_already_exist), Toast.LENGTH_SHORT).show();
		}
		else if(resultString.equals("failure"))
		{
			Toast.makeText(m_context, m_context.getResources().getString(R.string.addTaskFail), Toast.LENGTH_SHORT).show();
		}
		
		// Sent on every run that reaches onPostExecute, whatever the outcome, so the handler
		// always gets both flags.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putBoolean("IsDsEnable", IsDsEnable);
		data.putBoolean("IsDsAuthIdValid", IsDsAuthIdValid);
		msg.setData(data);
		mHandler.sendMessage(msg);
		
	}
	
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(PostDataType... postData) 
	{
		String result = null;
		String requeString = combinRequestUrl(urlArrayList);
		// keep the password out of the log
		DebugLog.log("requeString:" + (pwd != null ? requeString.replace("&pwd=" + URLEncoder.encode(pwd), "&pwd=***") : requeString));
		result = httpGet(requeString);
		DebugLog.log("result:" + result);
		return result;
	}

	private String combinRequestUrl(ArrayList<TaskUrlInfo> urlArrayList) {
		
		// Example: with user u, pwd p and URLs A and B, the result is the add-task URL followed by
		// &type=all&user=u&pwd=p&url=A&url=B, with each value form-encoded. Credentials are added
		// only when both are non-null.
		String requestUrl = m_settings.getAddTaskUrl() + "&type=all";
		if(user != null && pwd != null) {
			requestUrl = requestUrl + "&user=" + URLEncoder.encode(user) + "&pwd=" + URLEncoder.encode(pwd);
		}
		for(int i=0; i<urlArrayList.size(); i++)
		{
			requestUrl = requestUrl + "&url=" + URLEncoder.encode(urlArrayList.get(i).getTaskUrl());
		}
		return requestUrl;
	}
	
	private  String httpGet(String httpUrl)
	{
		String urlFormat = Utility.urlEncodeFunction(httpUrl);
		HttpGet httpRequest;
		try 
		{
			httpRequest = new HttpGet(urlFormat);
		} catch (Exception e) 
		{
			return urlError;
		}
		
		// Stays empty unless the reply has status 200 and its body is read. Any other status, or
		// an exception, returns the empty string, which onPostExecute treats as failure.
		String strResult = "";
		try 
		{
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient httpclient;
			if(m_settings.getUseSSL().equals("1"))
			{
				httpclient = MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
			}
			else
			{
				httpclient = new DefaultHttpClient(httpParameters);
			}
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == 200) //get response
			{
				strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}

		} catch (ClientProtocolException e) 
		{
			e.getStackTrace();

		} catch (IOException e) 
		{
			e.getStackTrace();
			
		}catch (Exception e) 
		{
			e.getStackTrace();
		}
		
		return strResult;
		
	}

	@Override
	public void onCancel(DialogInterface dialog) 
	{
		// cancel(true) may interrupt the running request, and onPostExecute is then not called.
		cancel(true);		
	}	
}
