/*
 * Adds a task to Download Station in the background. Before posting, it fetches the move-to folder
 * with a GET to the settings' folder link and writes it into any form field named mvFolder, then
 * POSTs all fields form-encoded to the given URL. onPreExecute shows a progress dialog, and
 * onPostExecute parses the JSON reply, dismisses the dialog and shows a success or failure toast.
 * Session state is shared through static fields on Parameter: the PHPSESSID cookie is sent with
 * each post and refreshed from the reply. Both GET and POST use an SSL client when the settings'
 * SSL flag is "1".
 */
package com.zendavel.com.qgetpro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.httputil.admin.EnableLoginMachine;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	Http post asynchronously
 */
 
public class HttpPostAsyncTaskDownload extends AsyncTask<PostDataType, Integer, String> {
	String TAG_NAME = "HttpPostAsyncTaskDownload";
	GlobalSettingsApplication m_settings;
	String m_sProgressing, m_sPleaseWait;
	String mNasUrl = "";
	Context m_context;
	private ProgressDialog m_progressDialog = null;
	int functionId = 0;
	/**
	 * Held weakly so the pending task does not keep the activity alive; each dialog show or
	 * dismiss first checks that the activity still exists and is not finishing.
	 */
	private WeakReference<Activity> mActivityWeakRef = null ;
	
	public HttpPostAsyncTaskDownload(Context ct,String postUrl,int funcId,GlobalSettingsApplication settings,Activity mActivity){
		mNasUrl = postUrl;
		m_context = ct;
		functionId = funcId;
		m_settings = settings;
		mActivityWeakRef = new WeakReference<Activity>(mActivity);
		DebugLog.log("mNasUrl:"+mNasUrl);
		
	}

	protected void onPreExecute() {
		super.onPreExecute();
		// All three branches load the same string; any other functionId leaves m_sProgressing
		// null, and the dialog is shown with that null message.
		if(functionId == 1 || functionId == 8){
			m_sProgressing = m_context.getResources().getString(R.string.Progressing);
		}else if(functionId == 2){
			m_sProgressing = m_context.getResources().getString(R.string.Progressing);
		}else if(functionId == 3){
			m_sProgressing = m_context.getResources().getString(R.string.Progressing);
		}
		if(mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing()){
			m_progressDialog = ProgressDialog.show(m_context, null, m_sProgressing, true);
		}

	
	}
    protected String doInBackground(PostDataType... params) {
    	// Runs on the worker thread, so the folder GET blocks here and finishes before the post
    	// starts; a failed lookup yields an empty string, which is still written into the mvFolder
    	// field.
    	String mvFolder = getDestinationFolder();
    	PostDataType[] pdt = params;
    	for(PostDataType t:pdt){
    		// Changes the caller's PostDataType objects in place, since pdt is the same array as
    		// params.
    		if(t.name.equals("mvFolder")){
    			t.value = mvFolder;
    		}
    	}
        return postData(params);
    }

    @SuppressWarnings("rawtypes")
	protected void onProgressUpdate(Integer... progress) {
        
    }
    
    @SuppressWarnings({ "finally" })
	protected void onPostExecute(String result){
    	String function = "";
    	String result_str = "";
    	// A null reply (protocol or I/O error) and an empty one both go straight to the failure
    	// toast.
    	if(result != null && !result.equals("")){
    		DebugLog.log("result:"+result);
    		JSONObject jsonObject = null;
    		try {
    			// The "404" string from postData is not a JSON object, so parsing throws,
    			// jsonObject stays null and function stays empty, which leads to the plain failure
    			// path below.
    			jsonObject = new JSONObject(result);
    			function = jsonObject.getString(Parameter.function);
    			result_str = jsonObject.getString(Parameter.result);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		if(function.equals(Parameter.function_DownloadStation) && result_str.equals(Parameter.result_success)){
        		if(mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing()){
        			m_progressDialog.dismiss();
        		}
        		Toast.makeText(m_context, m_context.getResources().getString(R.string.addTaskSuccess), Toast.LENGTH_SHORT).show();
    		}
    		else{
    			if(jsonObject != null){
        			try {
    					// Reached only when the reply was not a Download Station success; a
    					// RESULT_OK reply from a URL containing both hg2/api and login.php stores
    					// the returned credentials in Parameter's static fields.
    					if(jsonObject.getString(Parameter.result).equals(Parameter.RESULT_OK) && mNasUrl.contains("hg2/api") && mNasUrl.contains("login.php")){
                			Parameter.pwdStr = jsonObject.getString(Parameter.PWD_TAG);
                			Parameter.usrStr =jsonObject.getString(Parameter.USR_TAG);
                		}
    				}catch (JSONException e) {
    					e.printStackTrace();
    				}
        			
        			try {
        				// A reply without errCode throws here; the empty catch then lets control
        				// fall through to the generic failure toast.
        				JSONObject obj = new JSONObject(result);
        				String errorcode = obj.getString("errCode");
        				if(errorcode.equals("903")){ // log in to Download Station again
                        	if(mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing()){
                    			m_progressDialog.dismiss();
                    		}
                        	EnableLoginMachine enableLogin = new EnableLoginMachine(m_context, m_settings);
                        	enableLogin.loginDS(null);
                        	Toast.makeText(m_context, m_context.getResources().getString(R.string.addTaskFail), Toast.LENGTH_SHORT).show();
                        	// Returns early so the generic failure toast below is not shown a
                        	// second time.
                        	return;
                        }else if(errorcode.equals("907")){ // enable Download Station login
                        	if(mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing()){
                    			m_progressDialog.dismiss();
                    		}
                        	EnableLoginMachine enableLogin = new EnableLoginMachine(m_context, m_settings);
                        	enableLogin.enableLoginDS();
                        	Toast.makeText(m_context, m_context.getResources().getString(R.string.addTaskFail), Toast.LENGTH_SHORT).show();
                        	return;
                        }
        			}catch(Exception e){
        				
        			}
    				
    			}
        		if(mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing()){
        			m_progressDialog.dismiss();
        		}
    			Toast.makeText(m_context, m_context.getResources().getString(R.string.addTaskFail), Toast.LENGTH_SHORT).show();
    		}
    	}else{
    		if(mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing()){
    			m_progressDialog.dismiss();
    		}
    		Toast.makeText(m_context, m_context.getResources().getString(R.string.addTaskFail), Toast.LENGTH_SHORT).show();
    	}
    }

	
	private void showDialog(String Msg){
		Toast.makeText(m_context, Msg, Toast.LENGTH_SHORT).show();
	}
    
    @SuppressWarnings("deprecation")
    public String postData(PostDataType[] valueAryToSend) {
        // Create a new HttpClient and Post Header
    	DefaultHttpClient httpclient;
    	// The flag is compared as the string "1"; any other value gives a plain client.
    	if(m_settings.getUseSSL().equals("1")){
    		httpclient = (DefaultHttpClient) MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
    	}
    	else{
    		httpclient = new DefaultHttpClient();
    	}
        HttpPost httppost = new HttpPost(mNasUrl);
        
        String result = null;
        try {
            // Add your data
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for(PostDataType postdata : valueAryToSend) {
            	DebugLog.log("post param:"+postdata.name);
                params.add(new BasicNameValuePair(postdata.name, postdata.value));
            }
            httppost.setEntity(new UrlEncodedFormEntity(params));
            
            // Reuses the session id saved from an earlier reply so the server sees the same
            // session.
            if(Parameter.PHPSESSIONID!=null && !Parameter.PHPSESSIONID.equals("")){
            	httppost.setHeader("Cookie", "PHPSESSID="+Parameter.PHPSESSIONID);
            }

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            int returnCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 is reported as the string "404", whatever the real code
            // was, and the body is not read.
            if(returnCode == 200){
            	InputStream is  = response.getEntity().getContent();
                Utility utility = new Utility();
            	result = utility.convertStreamToString(is);
            	
            	final	CookieStore mCookieStore = httpclient.getCookieStore();
            	List<Cookie> cookies = mCookieStore.getCookies();
            	// Appends name=value pairs to the shared allCookies string, joined by ";", and
            	// stops at PHPSESSID. Example: cookies a=1, PHPSESSID=xyz, b=2 add
            	// "a=1;PHPSESSID=xyz;" and b is skipped. The string is not reset here, so each
            	// call keeps adding to it.
            	for (int i = 0; i < cookies.size(); i++) {
            		Parameter.allCookies += cookies.get(i).getName() + "=" + cookies.get(i).getValue();
            		if (i < cookies.size() - 1) {
            			Parameter.allCookies += ";";
            		}
            		if ("PHPSESSID".equals(cookies.get(i).getName())) {
            			Parameter.PHPSESSIONID = cookies.get(i).getValue();
            			break;
            		}
            	}
            }
            else{
            	result = "404";
            }
        } catch (ClientProtocolException e) {
        	result = null;
        } catch (NoHttpResponseException e){
        	e.printStackTrace();
        	result = "404";
        }
        catch(IOException e){
        	result = null;
        }catch(Exception e){
        	e.printStackTrace();
        }
        return result;
    }
	
    /**
     * Returns the mvFolder value of a JSON reply whose result is "success". An empty or non-JSON
     * reply throws JSONException, and any other result keeps the empty string. dlFolder is read
     * only for logging.
     */
    private String getDestinationFolder(){
		String mvFolder = "";
		String result = httpGet(m_settings.getDSDownloadFolderLink());
		try {
			JSONObject jsonObj = new JSONObject(result);
			JSONObject jsonObject = jsonObj;
			String folderResult = jsonObject.getString("result");
			if(folderResult.equals("success")){
				mvFolder = jsonObject.getString("mvFolder");
				String dlFolder = jsonObject.getString("dlFolder");
				DebugLog.log("mvFolder:"+mvFolder+",dlFolder:"+dlFolder);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return mvFolder;
    }
    
    /**
     * Reads the body as UTF-8 without checking the status code. On any exception the empty string
     * is returned, which getDestinationFolder treats as a failed lookup.
     */
    private String httpGet(String httpUrl){
    	HttpGet httpRequest =new HttpGet(httpUrl);
    	String strResult = "";
    	try {
    		HttpClient httpclient;
        	if(m_settings.getUseSSL().equals("1")){
        		httpclient = MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
        	}
        	else{
        		httpclient = new DefaultHttpClient();
        	}
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
        } catch (ClientProtocolException e) {
        	e.getStackTrace();
        } catch (IOException e) {
        	e.getStackTrace();
        }catch (Exception e){
        	e.getStackTrace();
        }
        return  strResult;
    }
    

}
