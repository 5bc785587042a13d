/*
 * Sends an HTTP GET built from name/value pairs on a background thread and reacts to the reply on
 * the UI thread. doInBackground turns the pairs into a query string and passes the URL to httpGet,
 * which returns the response body or "" on any failure. onPostExecute shows a "network not
 * connected" dialog for "", and on a JSON reply whose errCode is "903" it starts a fresh login
 * task. The shared settings object supplies the SSL flag, port and login URL for both steps.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.loginagain.HttpInitialLoginAgainDownloadStation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The String result is the response body, or "" when the request failed or did not return 200.
 */
public class DelTaskAsyncTask extends AsyncTask<PostDataType, Integer, String>
{
	String m_requestUrl;
	Context m_context;
	/**
	 * Must not be null: httpGet reads the SSL flag and port from it, and the re-login path reads
	 * the login URL.
	 */
	GlobalSettingsApplication m_setting = null;
	public DelTaskAsyncTask(Context context, String requesUrl,GlobalSettingsApplication setting)
	{
		m_context = context;
		m_requestUrl = requesUrl;
		m_setting = setting;
	}

	@Override
	protected void onPostExecute(String result)
	{
		// A null result skips every branch, so nothing is shown.
		if(result != null)
		{
			// httpGet returns "" for a non-200 status or any exception, so an empty body is
			// reported as a connection problem.
			if(result.equals(""))
			{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(m_context);
				dialogBuilder.setTitle(m_context.getResources().getString(R.string.dialog_content_network_not_connect)).setPositiveButton(m_context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener()
				{			
					// The empty handler just lets the button dismiss the dialog.
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});		
				
				dialogBuilder.show();
			}
			else
			{
				// If the body is not JSON or has no errCode, the exception is swallowed and
				// control falls through to super.onPostExecute.
				try
				{
					JSONObject jData = null;
					jData = new JSONObject(result);
					String file_errCode = jData.getString("errCode");
					// session expired: log in again
					if(file_errCode.equals("903"))
					{
						// The login task receives this one pair as its only parameter.
						PostDataType postparamA = new PostDataType("admin", "1");
						PostDataType[] pramAry = {postparamA};
						
						HttpInitialLoginAgainDownloadStation httpLoginAgain = new HttpInitialLoginAgainDownloadStation(m_context, m_setting.getQdownloadLoginURl(), m_setting);
						httpLoginAgain.execute(pramAry);
						// Returning here skips super.onPostExecute for the re-login case.
						return;
					}
				}
				catch (Exception e) 
				{
					
				}
			}
			super.onPostExecute(result);
		}
	}


	@Override
	protected String doInBackground(PostDataType... valueAryToSend)
	{
		String httpUrl = m_requestUrl;
		for(int i=0;i<valueAryToSend.length;i++)
		{
			if(i == 0)
			{
				httpUrl +=  "?" + valueAryToSend[i].name + "=" + valueAryToSend[i].value;
				
			}
			else
			{
				httpUrl +=  "&" + valueAryToSend[i].name + "=" + valueAryToSend[i].value;
			}
		}
		return httpGet(httpUrl);
	}

	
	private String httpGet(String httpUrl)
	{
		HttpGet httpRequest = new HttpGet(httpUrl);
		String strResult = "";
		
		try
		{ 
			DefaultHttpClient httpclient = null;
			// Only the exact string "1" selects the SSL client built for the configured port.
			// Anything else uses a plain client.
			if(m_setting.getUseSSL().equals("1"))
			{
				httpclient = (DefaultHttpClient) MySSLSocketFactory.createMyHttpClient(m_setting.getPortNum());
			}
			else
			{
				httpclient = new DefaultHttpClient();
			}
			
			// setParams replaces the client's whole parameter set, so afterwards only these two
			// timeouts apply.
			HttpParams httpParameters = new BasicHttpParams();
			// The connect timeout and the read timeout are each 5 seconds.
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpclient.setParams(httpParameters);
			
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			// Any status other than 200 leaves strResult as "".
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				strResult =  EntityUtils.toString(httpResponse.getEntity());
			}

		}
		catch (ClientProtocolException e)
		{
			e.getStackTrace();
		}
		catch (IOException e)
		{
			e.getStackTrace();
		}catch (Exception e)
		{
			e.getStackTrace();
		}
		
		return strResult;
	}

}
