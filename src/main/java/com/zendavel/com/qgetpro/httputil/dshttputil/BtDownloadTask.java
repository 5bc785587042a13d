/*
 * Sends an add-task request to the download server as an HTTP GET on a background thread and turns
 * the JSON reply into UI feedback. onPreExecute shows a blocking progress dialog, doInBackground
 * appends the PostDataType pairs as a query string and fetches the body, and onPostExecute
 * dismisses the dialog. It then shows a dialog or toast, or starts a login step, first by errCode
 * and then by result. The progress dialog field is shared between these callbacks, so
 * onPostExecute relies on onPreExecute having run first, which AsyncTask ensures. An empty body
 * stands for any transport failure.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.httputil.admin.EnableLoginMachine;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Utility;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BtDownloadTask extends AsyncTask<PostDataType, Integer, String> {
	String mQueryUrl = "";
	String sid = null;
	Context m_context;
	GlobalSettingsApplication m_settings;
	/**
	 * Sentinel returned by httpGet when HttpGet rejects the URL; onPostExecute compares the body
	 * against it before any JSON parsing, so a server reply of exactly this text is handled the
	 * same way.
	 */
	final String urlError = "urlError";
	private ProgressDialog m_progressDialog = null;
	public BtDownloadTask(Context context, String url, String session,GlobalSettingsApplication settings) {
		mQueryUrl = url;
		m_context = context;
		sid = session;
		m_settings = settings;
	}

	@Override
	protected String doInBackground(PostDataType... valueAry) {
		String httpUrl = mQueryUrl;

		// construct the query string from the name-value pair array
		for (int i = 0; i < valueAry.length; i++) {
			if (i == 0)
				httpUrl = httpUrl + "?" + valueAry[i].name + "=" + valueAry[i].value;
			else
				httpUrl = httpUrl + "&" + valueAry[i].name + "=" + valueAry[i].value;
		} // end of for($i)

		// get the return string of the web server
		return httpGet(httpUrl);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (null != result && !result.equals("")) {
			if (result.equals(urlError)) {
				m_progressDialog.dismiss();
				AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
				dialog.setMessage(m_context.getResources().getString(R.string.download_fail));
				dialog.setNeutralButton(m_context.getResources().getString(R.string.str_ok), new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
			} else {
				// First pass handles the error codes that end the flow. If the body is not JSON,
				// has no errCode, or carries any other code, the swallowed exception or the
				// fall-through leads to the result check below.
				try {
					JSONObject retJobj = new JSONObject(result);

					String errorValue = retJobj.getString("errCode");
					if (errorValue.equals("903")) {
						m_progressDialog.dismiss();
						// Code 903 starts a fresh login through EnableLoginMachine instead of
						// reporting the add-task outcome.
						EnableLoginMachine mEnableLoginMachine = new EnableLoginMachine(m_context, m_settings);
						mEnableLoginMachine.loginDS(null);
						return;
					} else if (errorValue.equals("803")) {
						m_progressDialog.dismiss();
						AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
						dialog.setMessage(m_context.getResources().getString(R.string.taskExeError));
						dialog.setNeutralButton(m_context.getResources().getString(R.string.str_ok), new OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialog.show();
						return;
					} else if (errorValue.equals("8031")) {
						m_progressDialog.dismiss();
						AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
						dialog.setMessage(m_context.getResources().getString(R.string.taskExisted));
						dialog.setNeutralButton(m_context.getResources().getString(R.string.str_ok), new OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialog.show();
						return;
					} else if (errorValue.equals("907")) {
						m_progressDialog.dismiss();

						Toast.makeText(m_context, m_context.getResources().getString(R.string.addTaskFail), Toast.LENGTH_SHORT).show();

						// Code 907 shows the add-task failure toast and then calls enableLoginDS,
						// so both the failure and the follow-up step happen.
						EnableLoginMachine m_HgMachine = new EnableLoginMachine(m_context, m_settings);
						m_HgMachine.enableLoginDS();
						return;
					}

				} catch (Exception e) {
				}
				// Second pass: only result equal to "success" counts as added; any other value
				// shows the btSearchEnableContext dialog, and a missing result key throws
				// JSONException and falls through to the dismissal below with no message.
				try {
					// test if result is json
					JSONObject jsonObjMain = new JSONObject(result);
					String failResult = jsonObjMain.getString("result");
					// Create task fail if result is false.
					if (failResult.equals("success")) {
						Toast.makeText(m_context, m_context.getResources().getString(R.string.addTaskSuccess), Toast.LENGTH_SHORT).show();
					} else if (failResult.equals("success") && jsonObjMain.getString("errCode").equals("803")) {
						// show not supported message here.
					} else {
						m_progressDialog.dismiss();
						AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
						dialog.setMessage(m_context.getResources().getString(R.string.btSearchEnableContext));
						dialog.setNeutralButton(m_context.getResources().getString(R.string.str_ok), new OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialog.show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after the success toast or a JSON error; the dialog and return branches
				// above dismiss on their own.
				m_progressDialog.dismiss();
			}
		} else {
			// A null or empty body is reported as a failed add. httpGet yields an empty body on a
			// non-200 status or any caught exception.
			m_progressDialog.dismiss();
			Toast.makeText(m_context, m_context.getResources().getString(R.string.addTaskFail), Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		m_progressDialog = ProgressDialog.show(m_context, m_context.getResources().getString(R.string.PleaseWait), m_context.getResources().getString(R.string.Progressing), true);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	private String httpGet(String httpUrl) {

		// The whole URL, including the joined query, is encoded here before HttpGet parses it.
		httpUrl = Utility.urlEncodeFunction(httpUrl);

		HttpGet httpRequest = null;

		String strResult = "";

		// use HttpGet to read the string from the web server
		try {
			httpRequest = new HttpGet(httpUrl);
		} catch (Exception ex) {
			return urlError;
		}
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// 20000 ms read timeout; it sits in httpParameters, which only the plain
			// DefaultHttpClient receives, while the SSL client is built from the port setting
			// alone.
			int timeoutSocket = 20000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient;
			if (m_settings.getUseSSL().equals("1")) {
				httpclient = MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
			} else {
				httpclient = new DefaultHttpClient(httpParameters);
			}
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

		return strResult;

	} // end of httpGet()
}
