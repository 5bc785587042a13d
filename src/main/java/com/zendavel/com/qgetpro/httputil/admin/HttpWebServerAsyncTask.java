/*
 * Asks the NAS for its web server settings and decides how login continues. doInBackground posts
 * the form parameters with two-minute timeouts. onPostExecute parses the XML reply into four
 * string fields, then either stores the chosen port and starts HttpInitialLoginAsyncTask, or asks
 * whether to enable the web server. On OK it hands over to HttpEnableWebServerAsyncTask, which
 * ends in the same login task. The same post data, weak activity reference and type pass through
 * every task in this chain, and a null or empty reply shows a no-network alert.
 */
package com.zendavel.com.qgetpro.httputil.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.hglogin.HttpInitialLoginAsyncTask;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HttpWebServerAsyncTask extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnCancelListener {
	private Context m_context;
	/**
	 * These four fields are filled by getWebServerCDATA and stay empty strings for any tag the
	 * reply lacks or that fails to parse.
	 */
	private String webServerEnabled = "";
	private String webServerSSL = "";
	private String webServerPort = "";
	private String webServerSSLPort = "";
	private String mNasUrl;
	private int pSize = 2;
	private WeakReference<Activity> loginActivityWeakRef = null;
	/**
	 * Replaced in doInBackground by the caller's parameters so onPostExecute can hand them to the
	 * next task.
	 */
	private PostDataType[] pAry;
	private int mType = 0;
	/**
	 * Static and shared by all instances; each constructor call overwrites it.
	 */
	static GlobalSettingsApplication m_settings;
	private static final String requestON = "1";
	String TAG_NAME = "HttpWebServerAsyncTask";
	private ProgressDialog m_progressDialog = null;

	public HttpWebServerAsyncTask(Context p_context, String url, GlobalSettingsApplication p_settings
			,WeakReference<Activity> mWeakRefContext,int type
			) {

		mNasUrl = url;
		m_context = p_context;
		m_settings = p_settings;

		pAry = new PostDataType[pSize];
		loginActivityWeakRef = mWeakRefContext;
		mType = type;

	}

	// Runs on UI thread.
	protected void onPreExecute() {
		super.onPreExecute();

		// Skips the dialog while the activity is gone or finishing, leaving m_progressDialog null
		// so onPostExecute does not dismiss it.
		if(loginActivityWeakRef.get()==null || loginActivityWeakRef.get().isFinishing()){   
			return;
		}
		m_progressDialog = ProgressDialog.show(m_context, null, m_context.getResources().getString(R.string.Progressing), true);
		m_progressDialog.setCancelable(true);
		m_progressDialog.setCanceledOnTouchOutside(false);
		m_progressDialog.setOnCancelListener(this);
	}

	@Override
	protected String doInBackground(PostDataType... urls) {
		// Saved before posting so either follow-up task gets the same post data.
		pAry = urls;

		return postData(urls);
	}

	/**
	 * Returns the response body, or null if building or executing the request throws; every caught
	 * exception is only logged.
	 */
	public String postData(PostDataType[] urls) {
		DefaultHttpClient httpClient;
		if(m_settings.getUseSSL().equals("1")){
			// The cast requires the SSL client to be a DefaultHttpClient, because setParams is
			// called on it below; any other type would throw ClassCastException before the try
			// block.
			httpClient  = (DefaultHttpClient) MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
		}
		else{
			httpClient = new DefaultHttpClient();
		}
		HttpPost httpPost = new HttpPost(mNasUrl);
		DebugLog.log(mNasUrl);
		String result = null;
		try {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

			for (PostDataType info : urls) {
				BasicNameValuePair nameValuePair = new BasicNameValuePair(info.name, info.value);
				nameValuePairs.add(nameValuePair);
			}
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpParams httpParameters = new BasicHttpParams();
			// The connect and socket-read timeouts are both 120000 ms, two minutes each. A timeout
			// arrives as an IOException, is logged, and leaves result null.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);
			// setParams replaces the client's whole parameter set with this one.
			httpClient.setParams(httpParameters);

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity);
			DebugLog.log(result);
		} catch (ClientProtocolException e) {
			DebugLog.log(e);
		} catch (IOException e) {
			DebugLog.log(e);
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return result;
	}

	@Override
	// Called once the background computation is finished.
	protected void onPostExecute(String result) {
		// Dismissing a detached dialog throws IllegalArgumentException; the handler shows a
		// reconnect alert and returns before the reply is parsed.
		try{
			if( m_progressDialog!=null ){
				m_progressDialog.dismiss();
			}
		}catch(IllegalArgumentException e){
			if(loginActivityWeakRef.get()==null || loginActivityWeakRef.get().isFinishing()){
				return;
			}

			AlertDialog.Builder ad = new AlertDialog.Builder(m_context);
			ad.setMessage(m_context.getResources().getString(R.string.re_connect));
			ad.setNeutralButton(m_context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					cancel(false);
				}
			});
			ad.show();

			return;
		}

		// A failed request gives null, and an empty body is treated the same way; both lead to the
		// no-network alert.
		if (result != null && !result.equals("")) {
			getWebServerCDATA(result);
			// Login proceeds unless either flag is exactly "0". For example, enabled "1" with SSL
			// "0" shows the enable prompt, while a reply missing both tags leaves them as "" and
			// still logs in.
			if (!(webServerEnabled.equals("0")) && !(webServerSSL.equals("0"))) {

				loginHappyget();

			} else {
				if(loginActivityWeakRef.get()==null || loginActivityWeakRef.get().isFinishing()){
					return;
				}

				AlertDialog.Builder ad = new AlertDialog.Builder(m_context);
				ad.setTitle(m_context.getResources().getString(R.string.webServerNotEnable));
				ad.setMessage(m_context.getResources().getString(R.string.enable));
				// OK starts HttpEnableWebServerAsyncTask with the enable URL built from the two
				// parsed ports, passing along the same settings, weak reference, type and post
				// data.
				ad.setPositiveButton(m_context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// initial async task to enable web server
						new HttpEnableWebServerAsyncTask(m_context, m_settings.getEnableWebServerURl(webServerPort, webServerSSLPort), m_settings, webServerPort, webServerSSLPort, loginActivityWeakRef, mType).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pAry);
					}
				});
				ad.setNegativeButton(m_context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
						cancel(false);
					}
				});
				ad.show();
			}
		} else {
			// No alert is shown while the activity is gone or finishing.
			if(loginActivityWeakRef.get()==null || loginActivityWeakRef.get().isFinishing()){
				return;
			}

			AlertDialog.Builder ad = new AlertDialog.Builder(m_context);
			ad.setMessage(m_context.getResources().getString(R.string.noNetwork));
			ad.setNeutralButton(m_context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					cancel(false);
				}
			});
			ad.show();
		}

	}

	/**
	 * Writes the port for the current transport into the Settings_WebDavPort column of the current
	 * settings row, then starts the login task. Unlike HttpEnableWebServerAsyncTask, it does not
	 * call setWebServerPort on the in-memory settings.
	 */
	private void loginHappyget() {
		String resultPort = "";
		// With SSL on and webServerSSLPort "443", the row gets "443"; with SSL off it gets
		// webServerPort, which may still be "" if that tag was absent.
		if(m_settings.getUseSSL().equals("1")){
			resultPort = webServerSSLPort;
		}
		else{
			resultPort = webServerPort;
		}

		DebugLog.log("resultPort:" + resultPort);
		// For example, setting id 3 gives the clause Settings_ID = 3.
		String where = "Settings_ID = " + m_settings.getSettingId();
		ContentValues cv = new ContentValues();
		cv.put("Settings_WebDavPort", resultPort);			
		m_context.getContentResolver().update(QGProvider.uriSettings, cv, where, null);		
		HttpInitialLoginAsyncTask task = new HttpInitialLoginAsyncTask(m_context, m_settings.getHappyGetLoginUrl(), 8, m_settings, loginActivityWeakRef,mType);
		task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pAry);
	}

	/**
	 *  Parses the web server settings from the CGI XML result.
	*/
	public void getWebServerCDATA(String str)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Coalescing merges CDATA sections into the surrounding text, so each tag's first child
		// holds its whole value as one text node.
		factory.setCoalescing(true);
		try {
			// Turns off external entity expansion. A parser that rejects either feature throws
			// ParserConfigurationException, which is ignored so parsing still goes ahead.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support these features
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource inputStream = new InputSource();
			// Anything before the first '<' is dropped so leading non-XML text does not stop
			// parsing; a reply with no '<' is skipped entirely and all four fields keep their
			// values.
			int point = str.indexOf("<");
			if(point != -1)
			{
				str = str.substring(point);
				inputStream.setCharacterStream(new StringReader(str));
				Document doc = builder.parse(inputStream);
				doc.getDocumentElement();
				// Tags are read in the order enabled, port, SSL, SSL port, and only the first
				// occurrence of each is used. An absent tag makes item(0) null and leaves its
				// field unchanged. A tag with no child makes getFirstChild() null, and the
				// resulting exception lands in the last catch, so the fields after it are not
				// read.
				NodeList items = doc.getElementsByTagName("webServerEnabled");
				if (items != null) {
					Element elem = (Element) items.item(0);
					if (elem != null)
						webServerEnabled = elem.getFirstChild().getNodeValue();
				}
				items = doc.getElementsByTagName("webServerPort");
				if (items != null) {
					Element elem = (Element) items.item(0);
					if (elem != null)
						webServerPort = elem.getFirstChild().getNodeValue();
				}
				items = doc.getElementsByTagName("webServerSSL");
				if (items != null) {
					Element elem = (Element) items.item(0);
					if (elem != null)
						webServerSSL = elem.getFirstChild().getNodeValue();
				}
				items = doc.getElementsByTagName("webServerSSLPort");
				if (items != null) {
					Element elem = (Element) items.item(0);
					if (elem != null)
						webServerSSLPort = elem.getFirstChild().getNodeValue();
				}
			}		

		} catch (ParserConfigurationException e) {
			// Every parse failure is printed and leaves the fields as they were, so a non-XML
			// reply is handled like one missing every tag, which onPostExecute treats as enabled.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// cancel(true) interrupts a running request, and AsyncTask then skips onPostExecute, so
		// neither the login nor the enable prompt follows.
		cancel(true);
	}
}
