/*
 * Sends download-folder settings to a server as GET query parameters on a background thread, then
 * reports the outcome in a dialog. doInBackground builds the request URL. When the stored version
 * is "2.5" or "2.2.113c", it first calls loginHappyGet2 to obtain a sid, saves that sid in the
 * shared settings and appends it; otherwise it appends the parameters to the URL given to the
 * constructor. httpGet performs the request with the session cookies held in Parameter.
 * onPostExecute treats a JSON "code" of "0" as success and, if the activity is still alive, shows
 * a message combining that result with the mDsSuccess status. Dismissing the progress dialog
 * cancels the task.
 */
package com.zendavel.com.qgetpro.httputil.hghttputi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HgDownloadFolderSettingTask extends AsyncTask<PostDataType, Integer, String> {
	
	/**
	 * These flags are compared with mDsSuccess: "none" hides the ds status line, "true" shows
	 * success, and any other value shows failure.
	 */
	private static final String FALSE = "false";
	private static final String TRUE = "true";
	private static final String NONE = "none";
	/**
	 * Both timeouts are in milliseconds, so 1000 is one second; they apply only in httpGet, while
	 * the login uses 120000.
	 */
	private static final int mTimeoutConnection = 1000;
	private static final int mTimeoutSocket = 1000;
	
	private Context mContext;
	private String mRequestUrl;
	private GlobalSettingsApplication mSettings;
	private ProgressDialog mDialog = null;
	private FragmentCallback mFragmentCallback;
	/**
	 * Held weakly so that the task does not keep the activity alive; onPostExecute checks it
	 * before touching any UI.
	 */
	private WeakReference<Activity> mSettingActivityWeakRef=null;
	private String mDsSuccess = FALSE;
	
	public HgDownloadFolderSettingTask(Context context, String url, GlobalSettingsApplication applicationsSettings, Activity settingActivity , ProgressDialog dialog ,String dsSuccess ,FragmentCallback callback) {
		super();
		mContext = context;
		mRequestUrl = url;
		mSettings = applicationsSettings;
		mFragmentCallback = callback;
		mSettingActivityWeakRef=new WeakReference<Activity>(settingActivity);
		mDialog = dialog;
		// The dialog must not be null, because a listener is attached here; any dismissal of it
		// calls cancel(true) on this task.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				HgDownloadFolderSettingTask.this.cancel(true);
			}
		});
		mDsSuccess = dsSuccess;
	}

	@Override
	protected String doInBackground(PostDataType... params) {

		String response = "";
		String queryPara = "";
		DebugLog.log("HgDownloadFolderSettingTask.mRequestUrl:" + mRequestUrl);
		// Versions are matched as exact strings, and getHappyGet2Version must not return null
		// here.
		if (mSettings.getHappyGet2Version().equals("2.5") || mSettings.getHappyGet2Version().equals("2.2.113c")) {
			mRequestUrl = mSettings.getHappyGetWrite2DownloadFolder();
			// The user name is URL-encoded and then passed through replaceBlank, while the
			// password comes from getBase64Pswd and is URL-encoded.
			String loginUrl = mSettings.getHappyGetLoginUrl() + "?user=" + GlobalSettingsApplication.replaceBlank(URLEncoder.encode(mSettings.getUserName())) + "&pwd=" + URLEncoder.encode(mSettings.getBase64Pswd());
			HashMap<String,String> sid_map = loginHappyGet2(loginUrl);
			// Each parameter is appended as "&name=value" without encoding; for example, {a,1} and
			// {b,2} give "&a=1&b=2", which is joined directly onto the base URL.
			for (int i = 0; i < params.length; i++) {
				PostDataType post = params[i];
				queryPara = queryPara + "&" + post.name + "=" + post.value;
			}
			// If the login failed, the map is empty, so null is stored as the sid.
			mSettings.setHGAuthSid(sid_map.get("sid"));
			mRequestUrl = mRequestUrl + queryPara+"&sid="+mSettings.getHGAuthSid();
		} else {
			for (int i = 0; i < params.length; i++) {
				PostDataType post = params[i];
				queryPara = queryPara + "&" + post.name + "=" + post.value;
			}
			mRequestUrl = mRequestUrl + queryPara;
		}
		DebugLog.log("HgDownloadFolderSettingTask.mRequestUrl:" + mRequestUrl);
		
		// httpGet returns "" for any non-200 status or any exception.
		response = httpGet(mRequestUrl);
		
		return response;
	}

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);
		Boolean bSuccess = false;
		// An empty or failed response, a missing "code" key, or any code other than "0" all leave
		// bSuccess false.
		if (result != null && !result.equals("")) {
			JSONObject json;
			try {
				DebugLog.log(result);
				json = new JSONObject(result);
				String code = json.getString("code");
				if(code.equals("0"))
					bSuccess = true;
			} catch (JSONException e) {
				DebugLog.log(e);			
			} 
		}

		// If the activity is gone or finishing, nothing is shown and the progress dialog is left
		// as it is.
		if (null != mSettingActivityWeakRef && null != mSettingActivityWeakRef.get()
				&& !mSettingActivityWeakRef.get().isFinishing()) {
			mDialog.dismiss();	
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
			alertDialog.setTitle(mContext.getResources().getString(R.string.action_settings));
			String str = "";
			// For example, with mDsSuccess "true" and bSuccess false, the message reads
			// ds_status_title, two spaces, motify_success, a newline, then hg_status_title, two
			// spaces, motify_fail.
			if (!mDsSuccess.equals(NONE)) {
				str = mContext.getResources().getString(R.string.ds_status_title)+ "  ";
				if (mDsSuccess.equals(TRUE)) {
					str += mContext.getResources().getString(R.string.motify_success) + "\n";
				} else {
					str += mContext.getResources().getString(R.string.motify_fail) + "\n";
				}
			}
			str += mContext.getResources().getString(R.string.hg_status_title)+ "  ";
			if (bSuccess) {
				alertDialog.setMessage(str
						+ mContext.getResources().getString(R.string.motify_success));
			} else {

				alertDialog.setMessage(str
						+ mContext.getResources().getString(R.string.motify_fail));
			}
			alertDialog.setNeutralButton(
					mContext.getResources().getString(R.string.str_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Navigation back to the main fragment happens only when the user
							// presses OK.
							mFragmentCallback.backToMainFragment();
						}
					});
			alertDialog.show();
		}
	}
	
	private String httpGet(final String url) {
		String strResult = "";
		HttpGet httpGet = new HttpGet(url);
		
		// The PHPSESSID cookie is set first, and hg2 is appended after "; ", giving "PHPSESSID=x;
		// hg2=y"; if only hg2 is present, the header is just "hg2=y".
		if(Parameter.PHPSESSIONID != null && !Parameter.PHPSESSIONID.equals("")) {
			httpGet.setHeader("Cookie","PHPSESSID="+Parameter.PHPSESSIONID);
		}
		
		if (Parameter.HG2 != null && !Parameter.HG2.equals("")) {
			httpGet.setHeader("Cookie", (httpGet.containsHeader("Cookie") ? httpGet.getFirstHeader("Cookie").getValue() + "; " : "") + "hg2=" + Parameter.HG2);
		}

		try {
			BasicCookieStore cookieStore = new BasicCookieStore();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute("http.cookie-store", cookieStore);

			DefaultHttpClient httpClient;
			// Only the value "1" selects the client from MySSLSocketFactory for the configured
			// port; any other value uses a plain DefaultHttpClient.
			if (mSettings.getUseSSL().equals("1")) {
				httpClient = (DefaultHttpClient) MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());
			} else {
				httpClient = new DefaultHttpClient();
			}
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, mTimeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, mTimeoutSocket);
			httpClient.setParams(httpParameters);
			
			HttpResponse httpResponse = httpClient.execute(httpGet);

			// Only a 200 status has its body read, decoded as UTF-8; every other status leaves the
			// result empty.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.getStackTrace();
		} catch (IOException e) {
			e.getStackTrace();
		} catch (Exception e) {
			e.getStackTrace();
		}

		DebugLog.log("strResult = " + strResult);
		return strResult;
	}
	
	/**
	 * This method performs a blocking network call, so it is called from doInBackground. It
	 * returns a map holding "sid" and "token", or an empty map on any failure.
	 */
	public HashMap<String, String> loginHappyGet2(final String url){
		// the query string carries the password, so only the path is logged
		DebugLog.log("loginHappyGet2 url ="+url.split("\\?")[0]);
		String strResult = "";
		HttpGet httpGet = new HttpGet(url);
		
		if(Parameter.PHPSESSIONID != null && !Parameter.PHPSESSIONID.equals("")) {
			httpGet.setHeader("Cookie","PHPSESSID="+Parameter.PHPSESSIONID);
		}
		
		if (Parameter.HG2 != null && !Parameter.HG2.equals("")) {
			httpGet.setHeader("Cookie", (httpGet.containsHeader("Cookie") ? httpGet.getFirstHeader("Cookie").getValue() + "; " : "") + "hg2=" + Parameter.HG2);
		}

		try {
			BasicCookieStore cookieStore = new BasicCookieStore();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute("http.cookie-store", cookieStore);

			DefaultHttpClient httpClient;
			if (mSettings.getUseSSL().equals("1")) {
				httpClient = (DefaultHttpClient) MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());
			} else {
				httpClient = new DefaultHttpClient();
			}
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Login allows 120000 ms, which is two minutes, for both connecting and reading, far
			// longer than the settings request.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000); 
			HttpConnectionParams.setSoTimeout(httpParameters, 120000); 
			httpClient.setParams(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.getStackTrace();
		} catch (IOException e) {
			e.getStackTrace();
		} catch(Exception e){
			e.getStackTrace();
		}
		DebugLog.log("strResult = " + strResult);
		HashMap<String,String> retutn_map = new HashMap<String,String>();
		// strResult is never null at this point; a failed request leaves it as "", which makes the
		// JSON parse throw, so the empty map is returned. The expected shape is
		// {"value":{"sid":...,"token":...}}, and a missing key also leaves the map empty, because
		// the puts come after both reads.
		if(strResult!=null){
			try{
				JSONObject jsonObject = new JSONObject(strResult);
				jsonObject = jsonObject.getJSONObject("value");
				String sid = jsonObject.getString("sid");
				String token = jsonObject.getString("token");
				retutn_map.put("sid", sid);
				retutn_map.put("token", token);
			} catch (JSONException e) {
				DebugLog.log(e);
			}
		}
		return retutn_map;
	}
}
