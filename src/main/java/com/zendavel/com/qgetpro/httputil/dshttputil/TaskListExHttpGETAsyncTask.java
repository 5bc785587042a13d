/*
 * Fetches the download station's full task list, mirrors it into the local task table, and
 * schedules a follow-up message to the caller's handler. doInBackground fetches only when the
 * server firmware meets a minimum version. onPostExecute stores the entries in a static list,
 * broadcasts whether any tasks exist, and starts a worker thread. That thread runs
 * writeTaskInfoListToDB and then posts a message carrying idList after mDelayTime milliseconds.
 * Tasks that have newly completed and were not yet notified are grouped into one notification and
 * then flagged, so they are not reported again.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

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

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.dsdatatype.TaskInfo;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSTaskEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSTaskInfo;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class TaskListExHttpGETAsyncTask extends AsyncTask<Void, Integer, String> {
	private Context m_context = null;
	private GlobalSettingsApplication mSettings = null;
	private Handler mHandler = null;
	private Thread mThread = null;
	/**
	 * Delay in milliseconds before the follow-up handler message; the constructor always replaces
	 * the default.
	 */
	private int mDelayTime = 10000;
	/**
	 * Starts as an empty DSTaskInfo; doInBackground replaces it with whatever the wrapper data
	 * returns.
	 */
	private DSTaskInfo mTaskInfo = new DSTaskInfo();
	private ArrayList<String> mIdList;
	private static final String CUR_VIEW="curView";
	private static final String VIEW_DS="Ds";
	private static final String VIEW_PAGE="viewPage";
	private static final String DOWNLOAD_STATION="downloadStation";
	
	/**
	 * Static, so all instances share one list. onPostExecute assigns it and the synchronized
	 * writer reads it, so a later task's assignment is what any writer running afterwards sees.
	 */
	private static ArrayList<DSTaskEntry> mTaskEntryList = new ArrayList<DSTaskEntry>();
	
	public TaskListExHttpGETAsyncTask(Context context, GlobalSettingsApplication settings, Handler handler,int delayTime, ArrayList<String> idList) {
		m_context = context;
		mSettings = settings;
		mHandler = handler;
		mDelayTime = delayTime;
		mIdList = idList;	
	}
	
	@Override
	protected void onPostExecute(String result) {
		Bundle bundle = new Bundle();
		if( mIdList != null && mIdList.size() != 0 )
			bundle.putStringArrayList("idList",(ArrayList<String>)mIdList);	
		// Repeats the firmware check from doInBackground; below the threshold nothing is
		// broadcast, written or posted to the handler.
		if (GlobalSettingsApplication.mServer != null && Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0") >=0){
	        try {
				Message msg = new Message();
				msg.setData(bundle);	
				// A positive total stores the entries and broadcasts status 1; otherwise the list
				// is cleared to null and status 0 is broadcast.
				if(mTaskInfo != null && mTaskInfo.getTotal() > 0) {
					mTaskEntryList = mTaskInfo.getList();
					sentBroadCast(1);
				}
				else{
					mTaskEntryList = null;
					sentBroadCast(0);
				}
			     // Database writes run on this thread rather than the UI thread. The delayed
			     // message is posted only after writing ends, and only if the task is not
			     // cancelled and a handler exists.
			     mThread = new Thread(){
	        		@Override
	        		public void run() {
	        			// A failed request (no task info) leaves the stored tasks as they are.
	        			if (mTaskInfo != null) {
	        				writeTaskInfoListToDB(TaskListExHttpGETAsyncTask.this);
	        			}
						if (!isCancelled() && mHandler != null) {
							Bundle bundle = new Bundle();
							if( mIdList != null && mIdList.size() != 0 )
								bundle.putStringArrayList("idList",(ArrayList<String>)mIdList);							
							Message msg = new Message();
							msg.setData(bundle);
							mHandler.sendMessageDelayed(msg, mDelayTime);
						}
	        		}
	        	};
	        	mThread.start();
			}catch(Exception e) {
				DebugLog.log(e);
			}
		}
		super.onPostExecute(result);
	}
	
	@Override
	protected String doInBackground(Void...value) {
		if (GlobalSettingsApplication.mServer != null && Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0") >=0)
		{
			DownloadStationWrapper dsWrapper = new DownloadStationWrapper(m_context, GlobalSettingsApplication.mServer);
			DownloadStationWrapperData dsData = new DownloadStationWrapperData();
			// The return code is only logged; mTaskInfo is taken from dsData either way.
			int sucess = dsWrapper.getAllTaskList(dsData, 0,0, new QtsHttpCancelController());
			mTaskInfo = dsData.getTaksInfo();
			DebugLog.log("sucess = "+sucess);	
		}
		return "";
	}

	/**
	 * Being static and synchronized, it locks on the class, so writers started by different
	 * instances run one at a time over the shared list.
	 */
	private synchronized static void writeTaskInfoListToDB(TaskListExHttpGETAsyncTask obj) {
		// insert data into database
		Context m_context = obj.m_context;
		// Rows are marked unconfirmed first; each current task then goes through
		// insertUpdateTaskInfo. deleteTaskNotExistInDB is called at the end and on every error
		// path.
		DBUtilityAP.setTaskInfoConfirmFalse(m_context);
		ArrayList <TaskInfo> completedTaskList = new ArrayList<TaskInfo>();
			try {
				// A null or empty list calls deleteTaskNotExistInDB before the loop.
				if( mTaskEntryList !=null){	
					if (mTaskEntryList.size() == 0)
						DBUtilityAP.deleteTaskNotExistInDB(m_context);
				}
				else
					DBUtilityAP.deleteTaskNotExistInDB(m_context);
				for(int i=0; i<mTaskEntryList.size(); i++){
					String  hash        = mTaskEntryList.get(i).getTaskID();
					String  name        = mTaskEntryList.get(i).getSource();
					String  dlRate      = String.valueOf(mTaskEntryList.get(i).getDownloadRate());
					String  ulRate      = String.valueOf(mTaskEntryList.get(i).getUploadRate());
					String  rating      = String.valueOf(mTaskEntryList.get(i).getShare());
					double  size        = mTaskEntryList.get(i).getSize();
					String  downloadSize = String.valueOf(mTaskEntryList.get(i).getDownloadSize());
					String  progress    = String.valueOf(mTaskEntryList.get(i).getProgress());
					String  finishTime  = mTaskEntryList.get(i).getFinishTime();
					String  status      = "";
					String  state       = String.valueOf(mTaskEntryList.get(i).getTaskState());
					String  taskSource = String.valueOf(mTaskEntryList.get(i).getSource());
					String  isPaused = "";
					
					// Only state "1" counts as paused.
					if (state.equals("1"))
						isPaused="1";
					else
						isPaused="0";
					
					// map the task state to the status code stored in the database
					if (state.equals("0"))
						status = "8";
					else if (state.equals("1"))
						status = "1";
					else if (state.equals("2"))
						status = "0";
					else if (state.equals("3"))
						status = "4";
					else if (state.equals("4"))
						status = "9";
					else if (state.equals("5"))
						status = "5";
					else if (state.equals("100"))
						status = "6";
					else if (state.equals("101"))
						status = "1";
					else if (state.equals("102"))
						status = "2";
					else if (state.equals("103"))
						status = "3";
					else if (state.equals("104"))
						status = "4";
					
					int errCode = mTaskEntryList.get(i).getError();
					String user = mTaskEntryList.get(i).getUsername();
					// Rounding keeps the double type, so 1023.6 is stored as "1024.0".
					size = Math.round(size);
					// ID, typeID, name, status, dlRate, ulRate, rating, size, downloadSize,
					// progress, finishTime, isPaused, queuePosition, type, errCode,user
					TaskInfo tskInfo1 = new TaskInfo();			
					// The ID is the entry's position in this list; the task's own ID goes in
					// through setHash.
					tskInfo1.setID("" + i);
					tskInfo1.settypeID("");
					tskInfo1.setname(name);
					tskInfo1.setstatus(status);
					tskInfo1.setdlRate(dlRate);
					tskInfo1.setulRate(ulRate);
					tskInfo1.setrating(rating);
					tskInfo1.setsize(String.valueOf(size));
					
					tskInfo1.setdownloadSize(downloadSize);
					tskInfo1.setprogress(progress);
					tskInfo1.setfinishTime(finishTime);
					tskInfo1.setisPaused(isPaused);
					
					tskInfo1.setqueuePosition("");
					tskInfo1.settype("");
					tskInfo1.seterrCode("" + errCode);
					tskInfo1.setuser(user);
					tskInfo1.setInsertId(i);
					tskInfo1.setHash(hash);
					tskInfo1.setSource(taskSource);
					// Completion is checked before this pass writes the row.
					boolean isComplete = DBUtilityAP.isTaskCompleteCompare(m_context,tskInfo1);			
					// Only the last entry passes true to insertUpdateTaskInfo.
					if ( i == mTaskEntryList.size()-1 )
						DBUtilityAP.insertUpdateTaskInfo(m_context, tskInfo1,true);
					else
						DBUtilityAP.insertUpdateTaskInfo(m_context, tskInfo1,false);
					// Completed tasks already flagged as notified are left out of the notification
					// list.
					if (isComplete && ((DBUtilityAP.isTaskAlreadyNotify(m_context,tskInfo1)) == false)){
							completedTaskList.add(tskInfo1);
					}
				}
					
				// Notifying first and then flagging each task keeps the same tasks from being
				// notified on later polls.
				if(!completedTaskList.isEmpty()){						
					obj.showNotification(m_context,completedTaskList);					
					for (TaskInfo info : completedTaskList )
					{						
						DBUtilityAP.setTaskAlreadyNotify(m_context,info);
					}
				}
				DBUtilityAP.deleteTaskNotExistInDB(m_context);

			} catch(OutOfMemoryError e) {
				DebugLog.log(e);
				DBUtilityAP.deleteTaskNotExistInDB(m_context);

			} catch(Exception e) {
				DebugLog.log(e);
				DBUtilityAP.deleteTaskNotExistInDB(m_context);
			}
	}

	private void showNotification(Context context,ArrayList <TaskInfo>completedTaskList) {
		int i=0;
		// Nothing is shown unless the notify_download preference is true; it defaults to false.
		SharedPreferences preferences = m_context.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
		boolean isNotify = preferences.getBoolean("notify_download", false);
		DebugLog.log("Bool notify - "+isNotify);
		if(isNotify){
			long lastLoginTimeStamp = preferences.getLong("last_login_timestamp", 0);
			boolean showNoti = false;
			for (TaskInfo info : completedTaskList )
			{				
				long finishTimeStamp = 0;
				try {
					finishTimeStamp = Utility.dateToTimeStamp(info.getfinishTime());
				}
				catch (Exception e){
					DebugLog.log(e.getMessage());
				}
				// Only tasks finishing after the stored login time are counted. A finish time that
				// fails to parse stays 0 and is never counted, since the login time defaults to 0.
				// For example, three completed tasks with two finishing after login give the
				// download label followed by ": 2".
				if(finishTimeStamp > lastLoginTimeStamp){
					showNoti = true;
					i++;
					DebugLog.log("Notification count : "+i);
				}
			} 
				if(showNoti){
					// A fixed ID means each new notification replaces the previous one.
					int mNotificationId = 1;
					String content = m_context.getResources().getString(R.string.download)+": "+i;
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

					mBuilder.setSmallIcon(getNotificationIcon(mBuilder));
					mBuilder.setContentTitle(m_context.getString(R.string.app_name));
					mBuilder.setContentText(content);
					mBuilder.setDefaults(Notification.DEFAULT_ALL);
					mBuilder.setAutoCancel(true);

					Intent resultIntent = new Intent(context, QgetBaseSlideMenuActivity.class);
					Bundle bundle = new Bundle();
					
					// These flags bring an existing activity instance forward, and the extras
					// choose the view it opens on.
					resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					bundle.putString(CUR_VIEW, VIEW_DS);
					bundle.putString(VIEW_PAGE, DOWNLOAD_STATION);
					resultIntent.putExtras(bundle);
									
					PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0 , resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(resultPendingIntent);
					NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotifyMgr.notify(mNotificationId, mBuilder.build());
			    }
		}
	}
	
	@Override
	protected void onCancelled() {
		if (mThread != null) {
			mThread.destroy();
		}
	}	
	
	public void sentBroadCast(int status){
		if(!isCancelled())
		{
			// Broadcasts are sent only when the context's class is ServiceNotifyForDLView; both
			// actions carry the same status.
			if( m_context.getClass().getName().equals("com.zendavel.com.qgetpro.ServiceNotifyForDLView")){
				Intent it = new Intent("tw.android.DS_VIEW_BROADCAST");
				Bundle bundle = new Bundle();
				bundle.putInt("status", status);
				it.putExtras(bundle);		
				m_context.sendBroadcast(it);
				Intent it1 = new Intent("tw.android.BT_DS_VIEW_BROADCAST");
				Bundle bundle1 = new Bundle();
				bundle1.putInt("status", status);
				it1.putExtras(bundle1);		
				m_context.sendBroadcast(it1);				
			}
		}
	}
	
	private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
		// Lollipop and later get a color and the small notification icon; older versions get the
		// app notify icon.
		boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
		if ( useWhiteIcon ) {
			notificationBuilder.setColor(0x8000);
		}
		return  useWhiteIcon ? R.drawable.ic_notification_small:R.drawable.app_notify_icon;
	}
}
