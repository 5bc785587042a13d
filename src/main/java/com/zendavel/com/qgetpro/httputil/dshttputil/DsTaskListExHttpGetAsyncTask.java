/*
 * Polls the download server for its full task list in the background, mirrors the entries into the
 * local database and tells the app about them. doInBackground fetches into mTaskInfo.
 * onPostExecute copies the entries into the class-wide mTaskEntryList, broadcasts status 4 with
 * total rates, and starts a worker thread. That thread runs writeTaskInfoListToDB, broadcasts 1 or
 * 0 for whether any entries exist, and posts a delayed handler message carrying the id list. Both
 * phases do nothing unless a server is set and its firmware compares at or above 4.2.0; newly
 * completed tasks finished after the last login produce one summary notification.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.dsdatatype.DsTaskInfo;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSTaskEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSTaskInfo;
import com.lanmetro.common.library.util.QCL_NotificationHelper;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class DsTaskListExHttpGetAsyncTask extends AsyncTask<Void, Integer, String> {

    /**
     * Static, so every instance shares it: onPostExecute assigns it and the worker thread and
     * writeTaskInfoListToDB read it later, and the writer is static synchronized so overlapping
     * polls write one after the other.
     */
    private static ArrayList<DSTaskEntry> mTaskEntryList = new ArrayList<>();
    private static final String CUR_VIEW = "curView";
    private static final String VIEW_DS = "Ds";
    private static final String VIEW_PAGE = "viewPage";
    private static final String DOWNLOAD_STATION = "downloadStation";

    private GlobalSettingsApplication mSettings = null;
    private Handler mHandler = null;
    private Thread mThread = null;
    private Context m_context = null;
    /**
     * Default only; the constructor always overwrites it with the caller's delay in milliseconds
     * before the next handler message.
     */
    private int mDelayTime = 10000;
    private ArrayList<String> mIdList;
    /**
     * Starts non-null, so if doInBackground skips the fetch it stays non-null; after a fetch it
     * holds whatever the response returned, possibly null.
     */
    private DSTaskInfo mTaskInfo = new DSTaskInfo();

    /**
     * idList may be null or empty; it is copied into outgoing bundles only when it has at least
     * one element.
     */
    public DsTaskListExHttpGetAsyncTask(Context context, GlobalSettingsApplication settings, Handler handler, int delayTime, ArrayList<String> idList) {
        this.m_context = context;
        this.mSettings = settings;
        this.mHandler = handler;
        this.mDelayTime = delayTime;
        this.mIdList = idList;
    }

    @Override
    protected void onPostExecute(String result) {
        Bundle bundle = new Bundle();
        if (mIdList != null && mIdList.size() != 0) {
            bundle.putStringArrayList("idList", mIdList);
        }
        if (GlobalSettingsApplication.mServer != null) {
            if (Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0") >= 0) {
                try {
                    Message msg = new Message();
                    msg.setData(bundle);
                    if (mTaskInfo != null) {
                        // Uses the reported total rather than the list size: a total of 0 clears
                        // the shared list even if getList has entries, and null task info clears
                        // it as well.
                        if (mTaskInfo.getTotal() > 0) {
                            mTaskEntryList = mTaskInfo.getList();
                        } else {
                            mTaskEntryList = null;
                        }
                    } else {
                        mTaskEntryList = null;
                    }
                    // Status 4 goes out before the database write, so receivers get the new rate
                    // totals without waiting for the worker thread.
                    sentBroadCast(4);
                    // The database write and the delayed reschedule run on a plain thread off the
                    // main thread; mThread keeps it for onCancelled.
                    mThread = new Thread() {
                        public void run() {
                            // A failed request (no task info) leaves the stored tasks as they are.
                            if (mTaskInfo != null) {
                                writeTaskInfoListToDB(DsTaskListExHttpGetAsyncTask.this);
                            }
                            // en becomes 1 only when the shared list has at least one entry; null
                            // or empty gives 0, e.g. a total of 3 gives 1 while a failed fetch
                            // gives 0.
                            int en = 0;

                            if (mTaskEntryList != null) {
                                if (mTaskEntryList.size() > 0) {
                                    en = 1;
                                } else {
                                    en = 0;
                                }
                            } else {
                                en = 0;
                            }

                            sentBroadCast(en);
                            // Once the task is cancelled no delayed message is posted, so this run
                            // sends nothing more to the handler.
                            if (!isCancelled()) {
                                if (mHandler != null) {
                                    Bundle bundle = new Bundle();
                                    if (mIdList != null && mIdList.size() != 0) {
                                        bundle.putStringArrayList("idList", mIdList);
                                    }
                                    Message msg = new Message();
                                    msg.setData(bundle);
                                    // With a delay of e.g. 10000 the id list reaches the handler
                                    // ten seconds after the write and broadcast finish.
                                    mHandler.sendMessageDelayed(msg, mDelayTime);
                                }
                            }
                        }
                    };
                    mThread.start();
                } catch (Exception ex) {
                    DebugLog.log(ex);
                }
            }
        }
        super.onPostExecute(result);
    }


    @Override
    protected String doInBackground(Void... arg0) {
        // Same gate as onPostExecute; when it fails mTaskInfo keeps its initial empty object and
        // onPostExecute also does nothing.
        if (GlobalSettingsApplication.mServer != null) {
            if (Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0") >= 0) {
                final DownloadStationWrapper dSTWrapper = DownloadStationWrapper.getSingleton(m_context, GlobalSettingsApplication.mServer);
                DownloadStationWrapperData response = new DownloadStationWrapperData();
                // Fetches every task in one request with zero for both numeric arguments; the
                // return code is only logged and the task info is taken from response either way.
                int sucess = dSTWrapper.getAllTaskList(response, 0, 0, new QtsHttpCancelController());
                mTaskInfo = response.getTaksInfo();
                DebugLog.log("sucess = " + sucess);
            }
        }
        // onPostExecute never inspects the returned string.
        return "";
    }


    /**
     * Reads the shared static list rather than the passed task's response; the class lock
     * serializes overlapping polls.
     */
    synchronized private static void writeTaskInfoListToDB(DsTaskListExHttpGetAsyncTask task) {
        Context context = task.m_context;

        // Runs before any entry is written, while deleteTaskNotExistInDB runs after the entries on
        // every path (finally, empty list, null list, outer catch), so the two calls bracket each
        // sync pass.
        DBUtilityAP.setTaskInfoConfirmFalse(context);
        ArrayList<DsTaskInfo> finishedTask = new ArrayList<>();
        try {
            if (mTaskEntryList != null) {
                if (!mTaskEntryList.isEmpty()) {
                    try {
                        // Each entry is flattened into a DsTaskInfo; its position i becomes both
                        // the local ID and the insert id, while the server task id goes into the
                        // hash field.
                        for (int i = 0; i < mTaskEntryList.size(); i++) {
                            DsTaskInfo taskInfo = null;
                            String ID = mTaskEntryList.get(i).getTaskID();
                            String source = mTaskEntryList.get(i).getSource();
                            int dlRate = mTaskEntryList.get(i).getDownloadRate();
                            int ulRate = mTaskEntryList.get(i).getUploadRate();
                            String ratio = String.valueOf(mTaskEntryList.get(i).getShare());
                            double size = mTaskEntryList.get(i).getSize();
                            String downloadProgress = String.valueOf(mTaskEntryList.get(i).getDownloadSize());
                            String progress = String.valueOf(mTaskEntryList.get(i).getProgress());
                            String finishTime = mTaskEntryList.get(i).getFinishTime();
                            String status = String.valueOf(mTaskEntryList.get(i).getTaskState());
                            String sourceString = String.valueOf(mTaskEntryList.get(i).getSource());
                            String isPaused;
                            int errorCode = mTaskEntryList.get(i).getError();
                            String owner = mTaskEntryList.get(i).getUsername();
                            // Math.round returns a long that is widened back into the double, so
                            // 1234.6 becomes 1235.0 and setsize later stores "1235.0".
                            size = Math.round(size);
                            // isPaused is read from the raw server state before status is remapped
                            // below, and only "1" gives "1"; the mapping then turns e.g. "3" and
                            // "104" both into "4", "100" into "6", and an unlisted state such as
                            // "7" into an empty string.
                            isPaused = status.equals("1") ? "1" : "0";
                            // Map the server task state to the local status code
                            status = status.equals("0") ? "8" :
                                    status.equals("1") ? "1" :
                                            status.equals("2") ? "0" :
                                                    status.equals("3") ? "4" :
                                                            status.equals("4") ? "9" :
                                                                    status.equals("5") ? "5" :
                                                                            status.equals("100") ? "6" :
                                                                                    status.equals("101") ? "1" :
                                                                                            status.equals("102") ? "2" :
                                                                                                    status.equals("103") ? "3" :
                                                                                                            status.equals("104") ? "4" : "";
                            taskInfo = new DsTaskInfo();
                            taskInfo.setID(i + "");
                            taskInfo.settypeID("");
                            taskInfo.setname(source);
                            taskInfo.setstatus(status);
                            taskInfo.setdlRate(dlRate);
                            taskInfo.setulRate(ulRate);
                            taskInfo.setrating(ratio);
                            taskInfo.setsize(size + "");
                            taskInfo.setdownloadSize(downloadProgress);
                            taskInfo.setprogress(progress);
                            taskInfo.setfinishTime(finishTime);
                            taskInfo.setisPaused(isPaused);
                            taskInfo.setqueuePosition("");
                            taskInfo.settype("");
                            taskInfo.seterrCode(errorCode + "");
                            taskInfo.setuser(owner);
                            taskInfo.setInsertId(i); //insert id
                            taskInfo.setHash(ID);
                            taskInfo.setSource(sourceString);
                            taskInfo.setCreateTime(mTaskEntryList.get(i).getCreateTime());
                            taskInfo.setElapsedTime(mTaskEntryList.get(i).getActivityTime());
                            taskInfo.setEta(mTaskEntryList.get(i).getEta());
                            taskInfo.setSeeds(mTaskEntryList.get(i).getSeeds());
                            taskInfo.setPeers(mTaskEntryList.get(i).getPeers());

                            // Evaluated before insertUpdateTaskInfo for the same entry, so any
                            // stored state it compares against has not yet been overwritten by
                            // this poll's values.
                            boolean isCompleted = DBUtilityAP.isTaskCompleteCompare(context, taskInfo);
                            DBUtilityAP.insertUpdateTaskInfo(context, taskInfo);

                            // Tasks already marked through setTaskAlreadyNotify on an earlier pass
                            // are not collected again.
                            if (isCompleted && !DBUtilityAP.isTaskAlreadyNotify(context, taskInfo)) {
                                finishedTask.add(taskInfo);
                            }
                        }

                        if (!finishedTask.isEmpty()) {
                            task.showNotification(context, finishedTask);

                            // Every collected task is marked, including those showNotification did
                            // not count because their finish time was not after the last login.
                            for (DsTaskInfo taskinfo : finishedTask) {
                                DBUtilityAP.setTaskAlreadyNotify(context, taskinfo);
                            }
                        }

                    } catch (OutOfMemoryError | Exception ex) {
                        // An error on one entry ends the loop for the rest of the list; the
                        // finally block still runs the delete step.
                        DebugLog.log(ex);
                    } finally {
                        DBUtilityAP.deleteTaskNotExistInDB(context);
                    }

                } else {
                    DBUtilityAP.deleteTaskNotExistInDB(context);
                }
            } else {
                DBUtilityAP.deleteTaskNotExistInDB(context);
            }
        } catch (OutOfMemoryError | Exception ex) {
            // If anything escapes, including from the delete in the finally block, the delete is
            // attempted once more here.
            DebugLog.log(ex);
            DBUtilityAP.deleteTaskNotExistInDB(context);
        }
    }


    /**
     * Counts the collected tasks whose finish time, parsed in the server timezone, is later than
     * the stored last login time, and posts one notification with that count when it is non-zero.
     */
    private void showNotification(Context context, ArrayList<DsTaskInfo> finishedTask){
        String NOTIFY_MESSAGE;

        SharedPreferences settings = m_context.getSharedPreferences("qfile_preferences", 0);
        boolean notifyOption = QCL_NotificationHelper.isNotificationChannelEnabled(context, "Qget_Channel_ID");
        DebugLog.log("Bool notify - " + notifyOption);


        // With the notification channel disabled nothing is counted or shown, yet the caller still
        // marks the tasks as notified.
        if(notifyOption){
            // A missing preference gives 0, so any task with a parsable positive finish time
            // counts.
            long lastLoginTimeStamp = settings.getLong("last_login_timestamp", 0);
            DebugLog.log("lastLoginTimeStamp : " + lastLoginTimeStamp);

            int counter = 0;

            for(DsTaskInfo task : finishedTask){
                long date = 0;
                try {
                    // A parse failure leaves date at 0, which never beats a last login of 0 or
                    // later, so that task is not counted.
                    date = Utility.dateToTimeStamp(task.getfinishTime(), CommonResource.serverTimezone);
                } catch (Exception ex){
                    DebugLog.log(ex.getMessage());
                }
                if(date > lastLoginTimeStamp){
                    counter++;
                    DebugLog.log("Notification count : " + counter);
                }
            }

            if(counter != 0){
                // E.g. three counted tasks give the download string followed by ": 3".
                NOTIFY_MESSAGE = m_context.getResources().getString(R.string.download) + ": " + counter;
                // The notification is built only when the callback reports it can notify and hands
                // over a non-null manager.
                CommonResource.getNotificationManager(context, true, (canNotify, mNotifyManager) -> {
                    if(canNotify && mNotifyManager != null) {
                        Intent intent = null;
                        intent = new Intent(context, QgetBaseSlideMenuActivity.class);
                        Bundle bundle = new Bundle();
                        // REORDER_TO_FRONT with SINGLE_TOP brings an existing instance of the
                        // activity forward instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        bundle.putString(CUR_VIEW, VIEW_DS);
                        bundle.putString(VIEW_PAGE, DOWNLOAD_STATION);
                        intent.putExtras(bundle);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                        // refreshes its extras; newer Android versions require a mutability flag
                        // such as FLAG_IMMUTABLE here.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        final Notification.Builder notificationBuilder = new Notification.Builder(context, "Qget_Channel_ID")
                                .setSmallIcon(R.drawable.ic_notification_small)
                                .setColor(32768)
                                .setContentTitle(m_context.getString(R.string.app_name))
                                .setContentText(NOTIFY_MESSAGE)
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent);
                        final Notification notify = notificationBuilder.build();
                        // Fixed id 1, so a later summary replaces the previous one rather than
                        // adding another.
                        mNotifyManager.notify(1, notify);
                    }

                });
            }
        }
    }


    protected void onCancelled() {
        if (mThread != null) {
            mThread.destroy();
        }
    }


    /**
     * Broadcasts only when not cancelled and only when the context's class name is the
     * ServiceNotifyForDLView service; any other context sends nothing.
     */
    public void sentBroadCast(int en) {
        if (!isCancelled()) {
            if (m_context.getClass().getName().equals("com.zendavel.com.qgetpro.ServiceNotifyForDLView")) {
                Intent broadIntent = new Intent("tw.android.DS_VIEW_BROADCAST");
                Bundle bundle = new Bundle();
                bundle.putInt("status", en);
                // Status 4 also carries the total download and upload rates; statuses 1 and 0
                // carry only the flag.
                if (en == 4) {
                    if(mTaskInfo != null) {
                        bundle.putInt("key_task_info_total_dl_rate", mTaskInfo.getTotalDownloadRate());
                        bundle.putInt("key_task_info_total_ul_rate", mTaskInfo.getTotalUploadRate());
                    }
                }
                broadIntent.putExtras(bundle);
                // setPackage limits delivery to receivers in this app's own package.
                broadIntent.setPackage(m_context.getPackageName());
                m_context.sendBroadcast(broadIntent);
            }
        }
    }


    /**
     * Applies the same color value used in showNotification to a compat builder and returns the
     * small icon resource.
     */
    private int getNotificationIcon(NotificationCompat.Builder builder) {
        builder.setColor(32768);
        return R.drawable.ic_notification_small;
    }
}
