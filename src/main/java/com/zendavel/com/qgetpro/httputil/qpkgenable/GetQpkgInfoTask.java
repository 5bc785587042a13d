/*
 * Logs in to a server with a form POST to find out whether a web app package is installed, enabled
 * and open to the user, then starts a follow-up task or falls back to the main screen. The
 * constructor builds the user and pwd form fields once. onPreExecute shows a cancellable progress
 * dialog. doInBackground picks a JSON or an XML request by the Download Station version, and the
 * parsers fill the mIsWebAppInstall, mIsWebAppEnable, mIsAuthPassed and mVersionString fields on
 * the worker thread. onPostExecute reads those fields on the UI thread to choose the next step and
 * passes the same credentials on to HttpWebServerAsyncTask.
 */
package com.zendavel.com.qgetpro.httputil.qpkgenable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.admin.HttpWebServerAsyncTask;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implements OnCancelListener so that cancelling the progress dialog cancels this task. The array
 * given to execute becomes the POST form.
 */
public class GetQpkgInfoTask extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnCancelListener {
    protected Context mContext = null;
    protected GlobalSettingsApplication mSettings = null;
    /**
     * Replaced by the constructor argument, which may be null; every use below checks for null
     * first.
     */
    protected QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    private String mNasUrl = null;
    private WeakReference<Activity> mLoginActivityWeakRef = null;
    private ProgressDialog mProgressDialog = null;
    private String mVersionString = "";
    private int mType = 0;
    /**
     * Starts false while the other two flags start true, so a request or parse that fails before
     * reaching the installed value still sends the HappyGet types down the not-installed path.
     */
    private boolean mIsWebAppInstall = false;
    private boolean mIsWebAppEnable = true;
    private boolean mIsAuthPassed = true;
    private PostDataType[] mPostDataTypeAry = null;

    public GetQpkgInfoTask(Context context, String gatewayUrl,GlobalSettingsApplication settings,int type
            ,QBW_CommandResultController controller) {
        DebugLog.log("GetQpkgInfoTask initial");
        this.mContext = context;
        this.mNasUrl = gatewayUrl;
        this.mSettings = settings;
        // The context must be an Activity or this cast throws ClassCastException. The weak
        // reference lets the UI callbacks check whether the activity is finishing.
        this.mLoginActivityWeakRef = new WeakReference<Activity>((Activity) mContext);
        this.mType = type;
        this.mCommandResultController = controller;

        DebugLog.log("mSettings.getUserName() = " + mSettings.getUserName());
        // The user name is URL-encoded and passed through replaceBlank before it is stored, while
        // the password is stored as given.
        PostDataType user = new PostDataType("user", GlobalSettingsApplication.replaceBlank(URLEncoder.encode(mSettings.getUserName())));

        PostDataType pwd = new PostDataType("pwd", mSettings.getPasswd());
        mPostDataTypeAry = new PostDataType[]{user, pwd};
    }

    @Override
    protected void onPostExecute(String result) {
        DebugLog.log("onPostExecute(");
        super.onPostExecute(result);
        DebugLog.log("result = " + result);
        // dismiss throws IllegalArgumentException when the dialog's window is no longer attached.
        // In that case the result is dropped and, if the activity is still alive, a reconnect
        // prompt is shown whose OK button calls cancel(false).
        try {
            if(mProgressDialog != null)
                mProgressDialog.dismiss();
        }catch(IllegalArgumentException e){
            DebugLog.log(e);
            if(mLoginActivityWeakRef.get() != null && !mLoginActivityWeakRef.get().isFinishing()){
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setMessage(mContext.getResources().getString(R.string.re_connect));
                dialog.setNeutralButton(mContext.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel(false);
                    }
                });
                dialog.show();
            }
            return ;
        }

        // Once the shared controller is cancelled, no navigation or follow-up task happens.
        if(mCommandResultController != null && mCommandResultController.isCancelled()){
            return;
        }

        DebugLog.log("mIsWebAppInstall:"+mIsWebAppInstall+",mIsWebAppEnable:"+mIsWebAppEnable+",mIsAuthPassed:"+mIsAuthPassed);
        // For both HappyGet types a single false flag is enough to show the toast and return to
        // the main screen. Types other than these two pass both checks and do nothing further.
        if((mType == Parameter.HAPPYGET2 || mType == Parameter.INNER_HAPPYGET2)
                && (!mIsWebAppInstall || !mIsWebAppEnable || !mIsAuthPassed)){
            handleHappyGetIsNotInstall();
            return;
        }
        if(mType == Parameter.HAPPYGET2) {
            typeHappyGet2();
        }else if(mType == Parameter.INNER_HAPPYGET2){
            typeInnerHappyGet2();
        }
    }

    /**
     * Refreshes the domain list before opening the main activity, so the screen it shows can use
     * the updated list.
     */
    protected void handleHappyGetIsNotInstall(){
        Toast.makeText(mContext, R.string.web_server_or_hg_not_enable_not_install,Toast.LENGTH_SHORT).show();
        CommonResource.updateDomainList();
        startMainActivity();
    }

    /**
     * Protected hook that subclasses can override. Only typeHappyGet2 calls it, so the inner
     * variant leaves the session-port setting untouched.
     */
    protected void setIsUseSessionPort(){
        GlobalSettingsApplication.setIsUseSessionPort(false);
    }

    private void typeHappyGet2(){
        DebugLog.log("mType : typeHappyGet2");
        mSettings.setHappyGet2Version(mVersionString);
        setIsUseSessionPort();
        // The follow-up task targets the web server URL rather than mNasUrl and reuses the
        // credentials built in the constructor.
        new HttpWebServerAsyncTask(mContext, mSettings.getWebServerUrl(),mSettings,mLoginActivityWeakRef,mType).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, mPostDataTypeAry);
    }

    private void startMainActivity(){
        // Skipped when the controller is null as well as when it is cancelled.
        if (mCommandResultController != null && !mCommandResultController.isCancelled()) {
            Intent intent = new Intent(mContext, QgetBaseSlideMenuActivity.class);
            intent.putExtra("Current_Menu", 97);
            // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mContext.startActivity(intent);
        }
    }

    private void typeInnerHappyGet2(){
        DebugLog.log("mType : typeInnerHappyGet2");
        DebugLog.log(mVersionString);
        mSettings.setHappyGet2Version(mVersionString);
        new HttpWebServerAsyncTask(mContext, mSettings.getWebServerUrl(),mSettings,mLoginActivityWeakRef,mType).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, mPostDataTypeAry);
    }

    @Override
    protected void onPreExecute() {
        DebugLog.log("onPreExecute");
        super.onPreExecute();
        // When the activity is gone, no dialog is created and mProgressDialog stays null, so
        // onPostExecute skips the dismiss.
        if(mLoginActivityWeakRef.get() != null && !mLoginActivityWeakRef.get().isFinishing()){
            mProgressDialog = ProgressDialog.show(mContext, null,mContext.getResources().getString(R.string.Progressing), true);
            // Back cancels the dialog, which triggers onCancel and therefore cancel(true);
            // touching outside the dialog does nothing.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(this);
        }
    }

    @Override
    protected String doInBackground(PostDataType... params) {
        DebugLog.log("doInBackground");
        DebugLog.log("mType = "+mType);
        // The JSON request is used only for the two HappyGet types when versionCompare rates the
        // station version at or above "4.2.0". For example, "4.1.9" with HAPPYGET2 still takes the
        // XML path.
        if(Utility.versionCompare(mSettings.getDownloadStationVersion(), "4.2.0") >= 0
                && ( mType == Parameter.HAPPYGET2 || mType == Parameter.INNER_HAPPYGET2)){
            return postHg2Data(params);
        }else{
            return postData(params);
        }
    }

    public String postData(PostDataType[] nameValuePairs) {
        String returnString = null;
        DefaultHttpClient httpclient;

        // Exactly "1" selects the client from MySSLSocketFactory on the configured port; any other
        // value selects a plain client.
        if(mSettings.getUseSSL().equals("1")) {
            httpclient = (DefaultHttpClient) MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());
        }else {
            httpclient = new DefaultHttpClient();
        }

        DebugLog.log("mNasUrl = " + mNasUrl);
        HttpPost httppost = new HttpPost(mNasUrl);

        try {
            List<NameValuePair> posts = new ArrayList<NameValuePair>();
            for (PostDataType namepost : nameValuePairs) {
                posts.add(new BasicNameValuePair(namepost.name, namepost.value));
            }
            httppost.setEntity(new UrlEncodedFormEntity(posts));
            HttpParams httpParams = new BasicHttpParams();
            //Set to 2 minutes time out.
            int timeOut = 120000;
            HttpConnectionParams.setConnectionTimeout(httpParams, timeOut); // Timeout Limit
            HttpConnectionParams.setSoTimeout(httpParams, timeOut);
            // These params replace the client's whole parameter set, so both the connect timeout
            // and the read timeout are 120000 ms.
            httpclient.setParams(httpParams);
            HttpResponse instreams = httpclient.execute(httppost);
            returnString = EntityUtils.toString(instreams.getEntity());

            // After a network error returnString stays null and no parsing runs, so the flags keep
            // their initial values.
            if(returnString!=null && !returnString.equals("")) {
                getCDATA(returnString);
            }
        } catch (ClientProtocolException e) {
            // request failed: no result
        } catch (IOException e) {
            // request failed: no result
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The raw body reaches onPostExecute only for logging; the decision there uses the fields
        // set while parsing.
        return returnString;
    }

    private void getCDATA(String result) {
        DebugLog.log("getCDATA result = " + result);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Coalescing merges CDATA sections into the neighbouring text, so getFirstChild returns
        // the whole value as a single node.
        dbf.setCoalescing(true);
        DocumentBuilder db;
        try {
            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            // Drops anything before the first '<' so that a preamble does not break the parse. A
            // body with no '<' is not parsed at all.
            int index = result.indexOf("<");
            if(index!=-1) {
                result = result.substring(index);
                is.setCharacterStream(new StringReader(result));
                Document doc = db.parse(is);

                NodeList authPassedNode = doc.getElementsByTagName("authPassed");
                // Only the text "1" counts as passed. This flag is set before the other fields, so
                // it keeps its value even if a later lookup fails.
                String authPassedValue = authPassedNode.item(0).getFirstChild().getNodeValue();
                if (authPassedValue.equals("1"))
                    mIsAuthPassed = true;
                else
                    mIsAuthPassed = false;

                // Follows func, ownContent, qItem and attr, taking the first match at each level.
                // A missing element throws NullPointerException, which the last catch logs, and
                // the fields that come after it keep their defaults.
                Element rootElement = (Element) doc.getElementsByTagName("func").item(0);
                Element ownContentElement = (Element) rootElement.getElementsByTagName("ownContent").item(0);
                Element qItemNode =  (Element) ownContentElement.getElementsByTagName("qItem").item(0);
                Element attrElement =  (Element) qItemNode.getElementsByTagName("attr").item(0);

                NodeList versionNodes = attrElement.getElementsByTagName("version");
                Element versionElement = (Element) versionNodes.item(0);
                mVersionString =  versionElement.getFirstChild().getNodeValue();

                NodeList installNodes = attrElement.getElementsByTagName("installed");
                Element installElement = (Element) installNodes.item(0);
                String install =  installElement.getFirstChild().getNodeValue();
                if(install.equals("1")){
                    mIsWebAppInstall = true;
                } else {
                    mIsWebAppInstall = false;
                }

                NodeList happyGetActiveNodes = attrElement.getElementsByTagName("enable");
                Element activeNodesElement = (Element) happyGetActiveNodes.item(0);
                String happyGetActive =  activeNodesElement.getFirstChild().getNodeValue();
                // Boolean.valueOf is true only for "true" in any case. For example, "1" gives
                // false and routes the HappyGet types to the not-installed path.
                mIsWebAppEnable = Boolean.valueOf(happyGetActive);
            }

        } catch (ParserConfigurationException e) {
            DebugLog.log(e);
        } catch (SAXException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        }catch (Exception e) {
            DebugLog.log(e);
        }
    }

    public String postHg2Data(PostDataType[] nameValuePairs) {
        String returnString = null;
        DefaultHttpClient httpclient;

        if(mSettings.getUseSSL().equals("1")) {
            httpclient = (DefaultHttpClient) MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());
        }else {
            httpclient = new DefaultHttpClient();
        }

        DebugLog.log("mNasUrl = " + mNasUrl);
        HttpPost httppost = new HttpPost(mNasUrl);

        try {
            List<NameValuePair> posts = new ArrayList<NameValuePair>();
            for (PostDataType namepost : nameValuePairs) {
                posts.add(new BasicNameValuePair(namepost.name, namepost.value));
            }
            httppost.setEntity(new UrlEncodedFormEntity(posts));
            HttpParams httpParams = new BasicHttpParams();
            //Set to 2 minutes time out.
            int timeOut = 120000;
            HttpConnectionParams.setConnectionTimeout(httpParams, timeOut); // Timeout Limit
            HttpConnectionParams.setSoTimeout(httpParams, timeOut);
            httpclient.setParams(httpParams);
            HttpResponse instreams = httpclient.execute(httppost);
            returnString = EntityUtils.toString(instreams.getEntity());

            if(returnString!=null && !returnString.equals("")) {
                // getJSONObject throws when the "server" key is absent, so that case goes to the
                // catch below with the flags unchanged and install still false.
                JSONObject resultJSON = new JSONObject(returnString);
                if((resultJSON!=null)&&(resultJSON.getJSONObject("server"))!=null) {
                    mIsAuthPassed = true;
                    mIsWebAppInstall = true;
                    // Parses the whole body a second time to read the fields inside "server".
                    getHg2CDATA(returnString);
                } else {
                    mIsAuthPassed = false;
                    mIsWebAppInstall = false;
                }

            } else {
                mIsAuthPassed = false;
                mIsWebAppInstall = false;
            }
        } catch (ClientProtocolException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return returnString;
    }

    private void getHg2CDATA(String result){
        DebugLog.log("getCDATA result = " + result);
        try {
            JSONObject jsonObject = new JSONObject(result).getJSONObject("server");
            String hg2Version = jsonObject.getString("qpkg_version");
            DebugLog.log("hg2Version = " +hg2Version);
            // The version is overwritten only when it is non-empty; otherwise the earlier value of
            // mVersionString stays.
            if(hg2Version != null && hg2Version.length() > 0){
                mVersionString = hg2Version;
            }

            // getString throws when the key is missing, leaving mIsWebAppEnable at true. For
            // example, {"server":{"qpkg_version":"1.0","qpkg_status":"False"}} sets the version to
            // "1.0" and enable to false.
            String hg2Enable = jsonObject.getString("qpkg_status");
            if(hg2Enable != null){
                // Any text other than true or false, in any case, leaves the enable flag as it
                // was.
                if(hg2Enable.equalsIgnoreCase("TRUE")){
                    mIsWebAppEnable = true;
                }else if(hg2Enable.equalsIgnoreCase("FALSE")){
                    mIsWebAppEnable = false;
                }
            }
        }catch(Exception e){
            DebugLog.log(e);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Interrupts the worker. Once the task is cancelled, onPostExecute is not called, so none
        // of the navigation above runs.
        cancel(true);
    }
}
