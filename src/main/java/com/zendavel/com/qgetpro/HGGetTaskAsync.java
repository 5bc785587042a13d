/*
 * Polls a task-list URL in the background, stores the returned JSON task records in the local
 * database and reschedules the next poll through a caller-supplied Handler. doInBackground fetches
 * the body with httpGet; onPostExecute checks the reply's "code", broadcasts a status to listening
 * views, and either triggers a re-login or hands the body to a worker thread that runs
 * writeJsonDataToDB. That write is a static synchronized method, so writes from overlapping task
 * instances run one at a time. Newly completed tasks found during the write are shown in a single
 * notification through showNotify.
 */
package com.zendavel.com.qgetpro;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.NotificationCompat;

import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.datatype.HgTaskInfo;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.hglogin.HttpInitialLoginAgainAsyncTask;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGGetTaskAsync extends AsyncTask<PostDataType, Integer, String>{
	/**
	 * Bundle keys and values put on the notification's intent so the opened activity can pick the
	 * view and page to show.
	 */
	private static final String CUR_VIEW = "curView";
	private static final String VIEW_DS = "Ds";
	private static final String VIEW_PAGE = "viewPage";
	private static final String HAPPYGET = "happyGet";
	private static final String SD = "SD";
	private static final String BOTH = "Both";
	private static final String AUDIO = "Audio";
	
	private Context mContext = null;
	private GlobalSettingsApplication mSettings = null;
	private String mUrl;
	private Handler mHandler = null;
	/**
	 * Milliseconds to wait before the next poll message is delivered to mHandler, on every path
	 * through onPostExecute.
	 */
	private int mDelayTime = 10000;
	/**
	 * IDs echoed back unchanged in every poll message under "idList"; they are left out of the
	 * bundle when the list is null or empty.
	 */
	private ArrayList<String> mIdList = null;	

	public HGGetTaskAsync(Context context, String requestLink, GlobalSettingsApplication settings, Handler handler, ArrayList<String> idList) {
		mContext = context;
		mUrl = requestLink;
		mSettings = settings;
		mHandler = handler;
		mIdList = idList;
	}	
	
	@Override
   protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Bundle bundle = new Bundle();
		// The same message is used by every early return below, so each failure path reschedules
		// with the same idList.
		if(mIdList!=null && mIdList.size()!=0){
			bundle.putStringArrayList("idList", mIdList);
		}
		
		Message msg = new Message();
		msg.setData(bundle);
		// An empty body means httpGet failed, got a non-200 status or hit an exception; status 2
		// is broadcast and the next poll is only scheduled if the task was not cancelled.
		if(result == null || result.equals("")){
			sentBroadCast(2);
			if(!isCancelled()&&mHandler!=null){
				mHandler.sendMessageDelayed(msg, mDelayTime);
			}
			return;
		}		
		
		try {
			JSONObject jsonObjMain = new JSONObject(result);			
			String code = jsonObjMain.getString("code");
			// Only "-1" and "-2" stop processing here; any other code, or a body that fails to
			// parse, falls through to the database write below.
			if(!code.equals("0")){
				if(code.equals("-1")){
					sentBroadCast(2);
					if(!isCancelled()&&mHandler!=null){
						mHandler.sendMessageDelayed(msg, mDelayTime);
					}
					return;
				}else if(code.equals("-2")){
					// For "-2", a new login is started with the stored user name and password, and
					// polling continues after the usual delay without waiting for that login to
					// finish.
					int pSize = 2;
               PostDataType user = new PostDataType("user",mSettings.getUserName() );
               PostDataType pwd = new PostDataType("pwd", mSettings.getPasswd());
               PostDataType[] pAry = new PostDataType[pSize];
               pAry[0] = user;
               pAry[1] = pwd;
               new HttpInitialLoginAgainAsyncTask(mSettings.getHappyGetLoginUrl(), 8 , mSettings).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pAry);
					if(!isCancelled()&&mHandler!=null){
						mHandler.sendMessageDelayed(msg, mDelayTime);
					}
					return;
				}				
			}
		} catch (Exception e) {
		}		
		
		// Status 3 is sent before the write begins; the write runs on a plain thread so database
		// work stays off the UI thread that runs onPostExecute.
		sentBroadCast(3);
		Thread thread = new Thread() {
			@Override
			public void run() {			
				writeJsonDataToDB(result, HGGetTaskAsync.this);
				// A fresh bundle and message are built here, so the next poll is only scheduled
				// after the write has finished.
				if(!isCancelled()&&mHandler!=null){
					Bundle bundle = new Bundle();
					if(mIdList!=null && mIdList.size()!=0){
						bundle.putStringArrayList("idList", mIdList);
					}				
					Message msg = new Message();
					msg.setData(bundle);
					mHandler.sendMessageDelayed(msg, mDelayTime);
				}				
			}
		};		
		thread.start();
	}	
		
	@Override
	protected String doInBackground(PostDataType... params) {
		String contentJson = httpGet(mUrl);
		DebugLog.log("HGGetTaskAsync"+contentJson);
		return contentJson;
	}
	
	private String httpGet (String httpUrl){
		DebugLog.log("HGGetTaskAsync"+httpUrl);
		HttpGet httpRequest = new HttpGet(httpUrl);
		httpRequest.setHeader("Accept","application/json, text/javascript, */*; q=0.01");
		httpRequest.setHeader("Connection","keep-alive");
		
		// Session cookies come from the static Parameter fields; when both are set they are joined
		// into one header, for example "PHPSESSID=a; hg2=b".
		if(Parameter.PHPSESSIONID!= null && !Parameter.PHPSESSIONID.equals("")){
			httpRequest.setHeader("Cookie","PHPSESSID="+Parameter.PHPSESSIONID);
		}
		
		if(Parameter.HG2!= null && !Parameter.HG2.equals("")){
			if(httpRequest.containsHeader("Cookie")){
				httpRequest.setHeader("Cookie",httpRequest.getFirstHeader("Cookie").getValue()+"; hg2="+Parameter.HG2);
			}else{
				httpRequest.setHeader("Cookie","hg2="+Parameter.HG2);
			}
		}
		String strResult = "";
		try{
			BasicCookieStore store  = new BasicCookieStore();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute("http.cookie-store", store);
			HttpClient httpclient;
			// A useSSL value of "1" selects the client built by MySSLSocketFactory for the
			// configured port; any other value uses a DefaultHttpClient.
			if(mSettings.getUseSSL().equals("1")){
				httpclient = MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());					
			}else{
				httpclient = new DefaultHttpClient();
			}			
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// The body is read as UTF-8 only on status 200; any other status or any exception
			// leaves strResult as "".
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			}
		}catch(ClientProtocolException e){
			e.getStackTrace();
		}catch(IOException e){
			e.getStackTrace();
		}catch(Exception e){
			e.getStackTrace();
		}
		return strResult;
	}
	
	/**
	 * Static and synchronized, so it locks on the class and concurrent worker threads never write
	 * task rows at the same time; the instance is passed in to reach its settings and context.
	 */
	private synchronized static void writeJsonDataToDB(String jStr, HGGetTaskAsync obj){	
		GlobalSettingsApplication m_settings = obj.mSettings;
		Context m_context = obj.mContext;		
		// Rows are marked unconfirmed first; the deleteHGnotExistInDB call after the loop runs
		// once the current tasks have been written.
		DBUtilityAP.setHGTaskInfoConfirmFalse(m_context);
		int completedNotificationCount = 0;
		ArrayList<HgTaskInfo> completedTaskList = new ArrayList<HgTaskInfo>(); 
		
		try {
			JSONObject jsonObjMain = new JSONObject(jStr);
			String taskValueNullString = jsonObjMain.getString("value");

			//if value is null, delete all list ;
			if(taskValueNullString.equalsIgnoreCase("null")){
				DBUtilityAP.deleteHGnotExistInDB(m_context);
			}

			//HappyGet session is timeout
			//need to re-login happyget
			if (taskValueNullString.equals("need to login.")) {

				int pSize = 2;
				PostDataType user = new PostDataType("user", m_settings.getUserName());
				PostDataType pwd = new PostDataType("pwd", m_settings.getPasswd());
				PostDataType[] pAry = new PostDataType[pSize];
				pAry[0] = user;
				pAry[1] = pwd;
				new HttpInitialLoginAgainAsyncTask(m_settings.getHappyGetLoginUrl(), 8 , m_settings).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pAry);
			}

			JSONArray jsonArray =  jsonObjMain.getJSONArray("value");
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				int tid = jsonObj.getInt("tid");
				String srcType = jsonObj.getString("srcType");
				String owner = jsonObj.getString("owner");
				String playlist = jsonObj.getString("playlist");
				String name = jsonObj.getString("name");

				JSONArray qualityAry= jsonObj.getJSONArray("quality");
				ArrayList<String> qualityAryList = new ArrayList<String>();
				for(int j=0; j<qualityAry.length(); j++){
					// If the first quality entry is JSON null, the whole list becomes null and
					// each later pass only hits that check again, so the task is stored with a
					// null quality list.
					if(qualityAry.isNull(0)){
						qualityAryList = null;
						continue;
					}
					if(qualityAry.isNull(j)){
						continue;
					}
					String qualityStr= (String)qualityAry.get(j);
					qualityAryList.add(qualityStr);
				}
				if(qualityAry.length() > 1){
				}


				String srcUrl = jsonObj.getString("srcUrl");
				String cover = jsonObj.getString("cover");
				String added_time = jsonObj.getString("added_time");

				String status = jsonObj.getString("status");
				String size = jsonObj.getString("size");
				String dlSize = jsonObj.getString("dlSize");
				String time = jsonObj.getString("time");
				String subTaskOk = jsonObj.getString("subTaskOk");
				String subTaskFail = jsonObj.getString("subTaskFail");
				String subTaskTotal = jsonObj.getString("subTaskTotal");
				String percent = jsonObj.getString("percent");
				String err_msg = jsonObj.getString("err_msg");

				String finishTime = jsonObj.getString("time");
				// "time" is taken as epoch seconds and multiplied by 1000 for SimpleDateFormat,
				// giving a "yyyy-MM-dd" string; a value such as "abc" throws NumberFormatException
				// and becomes "". finishTime keeps the raw value for showNotify.
				if(time != null){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.TAIWAN);
					try{
						time = sdf.format(Long.parseLong(time) * 1000);
					}catch(NumberFormatException e){
						time = "";
					}
				}

				String save_path = "";
				try{
					//get video_save_path or audio_save_path
					save_path = jsonObj.getString("video_save_path");
					if(save_path == null || save_path.equals("null")){
						save_path = jsonObj.getString("audio_save_path");
						if(save_path == null || save_path.equals("null")){
							save_path = "";
						}
					}
				}catch(Exception e){
					save_path = "";
				}
				//cut share name, ps. "/Public/"
				if(!save_path.equals("")){
					// The first two segments are dropped, as is the last one. For example,
					// "/Public/Movies/a.mp4" splits into "", "Public", "Movies", "a.mp4", and j
					// runs from 2 to 2, giving "/Movies/".
					String[] temp = save_path.split("/");
					save_path = "/";
					for(int j = 2 ; j < temp.length - 1 ; j++){
						save_path = save_path + temp[j] + "/";
					}
				}
				HgTaskInfo tskInfo = new HgTaskInfo();
				tskInfo.setTid(tid+"");
				tskInfo.setsrcType(srcType);
				tskInfo.setowner(owner);
				tskInfo.setplaylist(playlist);
				tskInfo.setname(name);
				tskInfo.setQualityAryList(qualityAryList);

				tskInfo.setsrcUrl(srcUrl);
				tskInfo.setcover(cover);
				tskInfo.setadded_time(added_time);

				tskInfo.setstatus(status);
				tskInfo.setsize(size);
				tskInfo.setdlSize(dlSize);
				tskInfo.settime(time);
				tskInfo.setsubTaskOk(subTaskOk);
				tskInfo.setsubTaskFail(subTaskFail);
				tskInfo.setsubTaskTotal(subTaskTotal);
				tskInfo.setpercent(percent);
				tskInfo.seterr_msg(err_msg);
				tskInfo.setSavePath(save_path);
				tskInfo.setFinishTime(finishTime);

				// Completion is checked against the stored row before the upsert, so the
				// comparison sees the previous state of this task.
				boolean isComplete = DBUtilityAP.isHGTaskCompleteCompare(m_context, tskInfo);
				// The final argument is true only for the last element of the array.
				if(i == jsonArray.length() - 1){
					DBUtilityAP.insertUpdateHGTaskInfo(m_context, tskInfo, true);
				}else{
					DBUtilityAP.insertUpdateHGTaskInfo(m_context, tskInfo, false);
				}





				if(isComplete){
					// A task is collected only if it compared as complete and has not already been
					// marked as notified, so each completion is counted once across polls.
					if(!DBUtilityAP.isHGAlreadyNotify(m_context, tskInfo)){										
						completedNotificationCount++;
						completedTaskList.add(tskInfo);
					}
				}
			}			
		DebugLog.log("completedNotificationCount :"+completedNotificationCount);
		if(!completedTaskList.isEmpty()){
			obj.showNotify(m_context, completedTaskList);
			// Every collected task is marked notified, even one that showNotify did not count
			// because it finished before the last login.
			for(HgTaskInfo info : completedTaskList){
				DBUtilityAP.setHGTaskAlreadyNotify(m_context, info);	
			}
		}		
		DBUtilityAP.deleteHGnotExistInDB(m_context);	
		} catch (JSONException e) {
			// A JSONException anywhere in parsing, including a missing field in any element,
			// deletes the whole task table.
			DBUtilityAP.deleteHGTaskInfoTable(m_context);
		    e.printStackTrace();
		}
	}
	
	private void showNotify(Context context, ArrayList<HgTaskInfo> completedTaskList) {		
		int notificationCount = 0;
		// Nothing is shown unless the "notify_download" preference is true.
		SharedPreferences preferences = mContext.getSharedPreferences("qfile_preferences", 0);
		boolean isNotify = preferences.getBoolean("notify_download", false);
		if(isNotify){
			// The stored login time is divided by 1000 so it can be compared with finish times,
			// which are read as seconds; a finish time that fails to parse stays 0 and is never
			// counted.
			long lastLoginTimeStamp = preferences.getLong("last_login_timestamp", 0)/1000;			
			for(HgTaskInfo info : completedTaskList){
				
				long finishTimeStamp = 0;
				try{
					finishTimeStamp = Long.valueOf(info.getFinishTime());
				}catch(Exception e){
					DebugLog.log(e.getMessage());
				}
				if(finishTimeStamp > lastLoginTimeStamp){
					notificationCount++;					
					DebugLog.log("Notification count : "+notificationCount);
				}				
				
			}			
			
			if(notificationCount != 0){
				String content = mContext.getResources().getString(R.string.download)+": "+ notificationCount;
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				
				mBuilder.setSmallIcon(getNotificationIcon(mBuilder));
				mBuilder.setContentTitle(mContext.getString(R.string.app_name));
				mBuilder.setContentText(content);
				mBuilder.setDefaults(Notification.DEFAULT_ALL);
				mBuilder.setAutoCancel(true);
				// Creates an explicit intent for an Activity in your app
				Intent resultIntent = new Intent(context, QgetBaseSlideMenuActivity.class);
				Bundle bundle = new Bundle();
				// REORDER_TO_FRONT together with SINGLE_TOP brings an existing activity forward
				// instead of stacking a new one, and the bundle selects the download view and
				// page.
				resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				bundle.putString(CUR_VIEW, VIEW_DS);
				bundle.putString(VIEW_PAGE, HAPPYGET);
				resultIntent.putExtras(bundle);
				PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				
				// A fixed ID means each new notification replaces the previous one instead of
				// adding another.
				int mNotificationId = 001;
				// Gets an instance of the NotificationManager service
				NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Builds the notification and issues it.
				mNotifyMgr.notify(mNotificationId, mBuilder.build());				
			}
		}		
	}
	
	public void sentBroadCast(int status){
    	// Broadcasts only go out when the task was started from ServiceNotifyForDLView; both views
    	// receive the same status, 2 for a failed poll and 3 for data being written.
    	if(isCancelled())return;
		String className = mContext.getClass().getName();

		if(className.equals("com.zendavel.com.qgetpro.ServiceNotifyForDLView")){
			//send to the DS view
			Intent it = new Intent("tw.android.DS_VIEW_BROADCAST");
			Bundle bundle = new Bundle();
			bundle.putInt("status", status);					
			it.putExtras(bundle);
			mContext.sendBroadcast(it);

			//send to the BT DS view
			Intent it1 = new Intent("tw.android.BT_DS_VIEW_BROADCAST");
			Bundle bundle1 = new Bundle();
			bundle1.putInt("status", status);					
			it1.putExtras(bundle1);
			mContext.sendBroadcast(it1);
		}
	}
	
	private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
	    // API 21 and later get the small icon together with an accent color; older versions use
	    // the app notification icon.
	    boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	    if ( useWhiteIcon ) {
	        notificationBuilder.setColor(32768);
	        return R.drawable.ic_notification_small;
	    }
	    return R.drawable.app_notify_icon;
	}
}
