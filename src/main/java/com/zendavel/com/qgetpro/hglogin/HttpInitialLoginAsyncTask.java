/*
 * Logs in with the saved user name and base64 password on a background thread while a cancelable
 * progress dialog is shown, then acts on the reply on the UI thread. onPreExecute shows the dialog
 * only while the weakly held activity is alive. doInBackground runs postData, which returns the
 * body, "404", "notInstall" or null, and refreshes the shared Parameter session cookies.
 * onPostExecute dismisses the dialog, reports a failed connection, stores usr and pwd from a
 * successful login.php reply, and then opens the main screen or shows a toast depending on mType.
 * Cancelling the dialog calls cancel(false), which lets the request run on but makes AsyncTask
 * skip onPostExecute.
 */
package com.zendavel.com.qgetpro.hglogin;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpInitialLoginAsyncTask extends AsyncTask<PostDataType, Integer, String> implements OnCancelListener {

	private static Context mContext;
	private String mNasUrl;
	private int functionId;
	private GlobalSettingsApplication mSetting;
	private ProgressDialog mProgressDialog = null;
    private String mProgressingString;
    /**
     * Checked before every dialog is built, so an activity that is finishing or has been collected
     * never gets one.
     */
    private WeakReference<Activity> mLoginActivityWeakRef;
    /**
     * Compared with Parameter.INNER_HAPPYGET2 to choose between opening the main screen and only
     * showing a toast.
     */
    private int mType;

	public HttpInitialLoginAsyncTask(Context context, String url, int mId,
			GlobalSettingsApplication setting, WeakReference<Activity> activity, int type) {
		mNasUrl = url;
		mContext = context;
		functionId = mId;
		mSetting = setting;
		mLoginActivityWeakRef = activity;
		mType = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		DebugLog.log("onPreExecute");
		mProgressingString = mContext.getResources().getString(R.string.login_ds);
		if (mLoginActivityWeakRef.get() != null && !mLoginActivityWeakRef.get().isFinishing()) {
			// The dialog is indeterminate and can be dismissed with Back but not by touching
			// outside it; Back reaches onCancel through the listener set below.
			mProgressDialog = ProgressDialog.show(mContext, null, mProgressingString, true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(this);
		}
	}

	@Override
	protected String doInBackground(PostDataType... params) {
		DebugLog.log("doInBackground");
		return postData(params);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(String result) {
		// If dismissing throws IllegalArgumentException, the result is never processed: a
		// re_connect dialog is shown while the activity is alive, and the method returns.
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}catch (IllegalArgumentException e) {
			if (mLoginActivityWeakRef.get() != null && !mLoginActivityWeakRef.get().isFinishing()) {
	        	final Builder dialog = new Builder(mContext);
	        	dialog.setMessage(mContext.getResources().getString(R.string.re_connect));
	        	dialog.setNeutralButton(mContext.getResources().getString(R.string.str_ok), new OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						cancel(false);
					}
	        	});  
	        	dialog.show();
	    	}
			return;
		}
		
		// Only null or an empty string counts as a failed connection; every other string, the
		// sentinels included, takes the else branch.
		if(result == null || result.equals("")){
			// The runtime class name of mContext is compared, and in that case mContext is cast to
			// Activity, which gets the connect_error text back through setResult and is finished.
			if(mContext.getClass().getName().equals("com.zendavel.com.qgetpro.servermanager.LoginEditServer")){
				Intent intent = new Intent();
				intent.putExtra("result", mContext.getResources().getString(R.string.connect_error));
				((Activity)mContext).setResult(Activity.RESULT_OK, intent);
				((Activity)mContext).finish();
			}else{
				if (mLoginActivityWeakRef.get() != null && !mLoginActivityWeakRef.get().isFinishing()) {
					final Builder dialog = new Builder(mContext);
	
					dialog.setMessage(mContext.getResources().getString(R.string.connect_error));
					
					dialog.setNeutralButton(mContext.getResources().getString(R.string.str_ok), new OnClickListener(){
	
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							cancel(false);
						}
						
					});     
					dialog.show();
				}    	
			}
		}else{
			DebugLog.log("result:" + result);
			
			JSONObject jsonObject = null;
        	try {
        		// A body that is not JSON leaves jsonObject null, which skips the credential step,
        		// but the routing below still runs.
        		jsonObject = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
    		try {
    			if(jsonObject != null){
    				// getString throws JSONException when a key is missing, and the catch below
    				// only logs it.
    				if(jsonObject.getString(Parameter.result).equals(Parameter.RESULT_OK)){
    					
    		        	String url = mNasUrl;
    		        	// usr and pwd are stored only when the URL contains both "hg2/api" and
    		        	// "login.php".
    		        	if(url.contains("hg2/api") && url.contains("login.php")){
	    		        	Parameter.pwdStr = jsonObject.getString(Parameter.PWD_TAG);
	    		        	Parameter.usrStr = jsonObject.getString(Parameter.USR_TAG);
    		        	}
    				}
    			}
			} catch (JSONException e) {
				DebugLog.log(e);
			}
    		
			// Any other type refreshes the domain list and opens the main screen whatever the
			// reply held; INNER_HAPPYGET2 picks its toast from mSetting.getHappyGetLoginSuccess(),
			// not from this result.
			if (mType != Parameter.INNER_HAPPYGET2) {
				CommonResource.updateDomainList();
				startMainActivity();
			} else
				if (mSetting.getHappyGetLoginSuccess()) {
					Toast.makeText(mContext, mContext.getString(R.string.loginOK), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.loginFail), Toast.LENGTH_SHORT).show();
				}
		}
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		cancel(false);
	}

	private void startMainActivity() {

		Intent intent = new Intent(mContext, QgetBaseSlideMenuActivity.class);
		intent.putExtra("Current_Menu", 97);
		// REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
		// a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mContext.startActivity(intent);

	}

	public String postData(PostDataType[] param) {
		
		// An empty or null URL returns "404" with no request made.
		if(TextUtils.isEmpty(mNasUrl))
			return "404";

		DefaultHttpClient httpClient;
		if (mSetting.getUseSSL().equals("1")) {
			httpClient = (DefaultHttpClient) MySSLSocketFactory.createMyHttpClient(mSetting.getWebServerPort());
		} else {
			httpClient = new DefaultHttpClient();
		}
		DebugLog.log("postData url = " + mNasUrl);
		HttpPost httpPost = new HttpPost(mNasUrl);
		String result = null;
		HttpResponse httpResponse = null;

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 120 * 1000);
		HttpConnectionParams.setSoTimeout(params, 120 * 1000);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Without a stored HappyGet2 version the method returns "notInstall" before any
			// request, so the Parameter cookies are left as they were.
			if ((mSetting.getHappyGet2Version() == null) || (mSetting.getHappyGet2Version().equals("")))
				return "notInstall";

			// The name is URL-encoded, each '+' becomes "%20", and the form entity encodes it once
			// more. For example, "john doe" becomes "john+doe", then "john%20doe", then
			// "john%2520doe" on the wire.
			nameValuePairs.add(new BasicNameValuePair("user",replaceBlank(URLEncoder.encode(mSetting.getUserName()))));
			// The base64 password is encoded only once, by the form entity.
			nameValuePairs.add(new BasicNameValuePair("pwd", mSetting.getBase64Pswd()));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			if ((Parameter.PHPSESSIONID != null) && (!Parameter.PHPSESSIONID.equals(""))) {
				httpPost.setHeader("Cookie", "PHPSESSID=" + Parameter.PHPSESSIONID);
			}
			httpClient.setParams(params);

			httpResponse = httpClient.execute(httpPost);

			// As in the retry task, the values are cleared on any response, before the status
			// check.
			Parameter.PHPSESSIONID = "";
			Parameter.HG2 = "";
			Parameter.allCookies = "";

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream content = httpResponse.getEntity().getContent();
				Utility util = new Utility();
				result = util.convertStreamToString(content);

				List<Cookie> cookies = httpClient.getCookieStore().getCookies();
				for (int i = 0; i < cookies.size(); i++) {
					Parameter.allCookies += cookies.get(i).getName() + "=" + cookies.get(i).getValue() + ";";
					if (i < cookies.size() - 1)
						Parameter.allCookies += ";";

					if ("PHPSESSID".equals(cookies.get(i).getName())) {
						Parameter.PHPSESSIONID = cookies.get(i).getValue();
					}
					if (cookies.get(i).getName().equals("hg2")) {
						Parameter.HG2 = cookies.get(i).getValue();
					}
				}
			} else {
				result = "404";
			}
		} catch (NoHttpResponseException e) {
			e.printStackTrace();
			DebugLog.log(e.toString());
			result = "404";
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			DebugLog.log(e.toString());
			result = "404";
		} catch (ClientProtocolException e) {
			DebugLog.log(e.toString());
			return null;
		} catch (ConnectTimeoutException e) {
			DebugLog.log(e.toString());
			return "404";
		} catch (IOException e) {
			e.printStackTrace();
			DebugLog.log(e.toString());
			return null;
		} catch (Exception ex) {
			DebugLog.log(ex.toString());
			ex.printStackTrace();
		}
		DebugLog.log(result);
		return result;
	}

	/**
	 * String.replace already swaps every '+' for "%20", for example "a+b" becomes "a%20b"; the
	 * contains check only skips the call when there is no '+'.
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str.contains("+")) {
			dest = str.replace("+", "%20") ;
		} else {
			dest = str ;
		}
		return dest;
	}

}
