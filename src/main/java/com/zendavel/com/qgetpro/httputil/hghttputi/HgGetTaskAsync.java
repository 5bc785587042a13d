/*
 * Polls a server for the list of download tasks, mirrors that list into the local HG task table,
 * and then schedules the next poll. doInBackground fetches the JSON with httpGet, and
 * onPostExecute reads its "code". An empty reply or "-1" clears the table, and "-2" starts a fresh
 * login; in these cases only a delayed message is posted back to the handler. Any other reply goes
 * to writeJsonDataToDB on a new thread, which rewrites the table, raises one notification for
 * newly completed tasks and then posts the same delayed message. The idList passed in rides along
 * in every message's Bundle, and sentBroadCast reports status 2 or 3.
 */
package com.zendavel.com.qgetpro.httputil.hghttputi;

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

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.datatype.HgTaskInfo;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.hglogin.HttpInitialLoginAgainAsyncTask;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.lanmetro.common.library.util.QCL_NotificationHelper;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HgGetTaskAsync extends AsyncTask<PostDataType, Integer, String > {

    private Context mContext;
    private String mUrl;
    private GlobalSettingsApplication mSettings;
    private Handler mHandler;
    private ArrayList<String> mIdList;
    /**
     * Delay in milliseconds before the retry message is delivered when the reply needed no
     * database write; the database branch uses its own literal of the same 10 000 ms.
     */
    private int mDelayTime = 10 * 1000; // 10 sec

    /**
     * CUR_VIEW, VIEW_DS, VIEW_PAGE and HAPPYGET become the extras of the notification's Intent:
     * CUR_VIEW maps to VIEW_DS and VIEW_PAGE maps to HAPPYGET.
     */
    private static final String HAPPYGET = "happyGet";
    private static final String SD = "SD";
    private static final String AUDIO = "Audio";
    private static final String BOTH = "Both";
    private static final String CUR_VIEW = "curView";
    private static final String VIEW_DS = "Ds";
    private static final String VIEW_PAGE = "viewPage";

    /**
     * All arguments are stored as given; handler and idList may be null, and every use of them
     * checks first.
     */
    public HgGetTaskAsync(Context mContext, String url, GlobalSettingsApplication mSettings, Handler handler, ArrayList<String> idList){
        this.mContext = mContext;
        this.mUrl = url;
        this.mSettings = mSettings;
        this.mHandler = handler;
        this.mIdList = idList;
    }

    /**
     * Runs on the UI thread with the body from doInBackground, where "" means the request failed.
     * The Bundle and Message built first are used only by the retry branch; the database branch
     * builds its own inside the thread.
     */
    protected void onPostExecute(final String json) {
        super.onPostExecute(json);


        Bundle b = new Bundle();
        // A null or empty idList leaves the Bundle without an "idList" key rather than storing an
        // empty list.
        if(mIdList != null && mIdList.size() != 0) {
            b.putStringArrayList("idList", mIdList);
        }
        final Message message = new Message();
        message.setData(b);

        boolean needToContinueLoop = false;

        // No body at all, from a network error or a non-200 status, is handled like code "-1":
        // stored tasks are dropped and status 2 is broadcast.
        if( json == null || json.equals("") ) {
            DBUtilityAP.deleteHGTaskInfoTable(mContext);
            needToContinueLoop = true;
            sentBroadCast(2);
        }
        else {
            try {
                JSONObject jObj = new JSONObject(json);
                String statuscode = jObj.getString("code");
                // Code "0" sets nothing here, so the reply falls through to the database branch
                // below. Any other unlisted code does the same, as does a reply whose "code"
                // cannot be read, since the exception is swallowed and needToContinueLoop stays
                // false.
                if(statuscode.equals("0")){

                }
                else if(statuscode.equals("-1")) {
                    DBUtilityAP.deleteHGTaskInfoTable(mContext);
                    needToContinueLoop = true;
                    sentBroadCast(2);
                }
                else if (statuscode.equals("-2")) {
                    // Re-login reuses the stored user name and password against the login URL on
                    // FULL_TASK_EXECUTER; the table is left untouched and the poll is retried
                    // after mDelayTime.
                    needToContinueLoop = true;

                    PostDataType param[] = new PostDataType[2];
                    param[0] = new PostDataType("user",mSettings.getUserName());
                    param[1] = new PostDataType("pwd",mSettings.getPasswd());
                    HttpInitialLoginAgainAsyncTask HttpHappyGetLoginAgainAsyncTask = new HttpInitialLoginAgainAsyncTask(mSettings.getHappyGetLoginUrl(), 8, mSettings);
                    HttpHappyGetLoginAgainAsyncTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, param);
                }
            }
            catch (Exception e) {

            }
        }

        // Exactly one of the two branches can post the follow-up message, so each task instance
        // produces at most one.
        if( needToContinueLoop ) {
            // Poll again later without touching the stored tasks
            if (!isCancelled() && mHandler != null) {
                mHandler.sendMessageDelayed(message, mDelayTime);
            }
        }
        else {
            // onPostExecute runs on the UI thread, so parsing and the many database writes are
            // moved to a plain Thread. Overlapping tasks are serialised because writeJsonDataToDB
            // is synchronized static.
            Thread task = new Thread() {
                @Override
                public void run() {
                    writeJsonDataToDB(json,HgGetTaskAsync.this);
                    // Status 3 is sent after the write whether the import succeeded or not, since
                    // writeJsonDataToDB catches its own JSON errors.
                    sentBroadCast(3);
                    // A task cancelled while this thread ran has still written its data, but it
                    // posts no further message, which ends the chain of polls started from this
                    // instance.
                    if (isCancelled()) {
                        return;
                    }

                    if (mHandler != null) {

                        Bundle b = new Bundle();
                        if (mIdList != null && mIdList.size() != 0) {
                            b.putStringArrayList("idList", mIdList);
                        }
                        final Message message = new Message();
                        message.setData(b);
                        mHandler.sendMessageDelayed(message, 10 * 1000);
                    }
                }
            };
            task.start();
        }


    }

    // This is called in a background thread.
    @Override
    protected String doInBackground(PostDataType... urls) {
        // The PostDataType arguments are ignored and the URL comes from the constructor; the
        // result is "" on any failure, never null.
        String responseDate = httpGet(mUrl);
        DebugLog.log("HgGetTaskAsync"+" json: "+responseDate);
        return responseDate;
    }

    /**
     * Returns the body decoded as UTF-8 only for status 200; every other status and every
     * exception yields "".
     */
    private String httpGet(String url){
        DebugLog.log("HgGetTaskAsync"+" url: "+url );
        HttpResponse httpResponse;

        final HttpGet httpGet = new HttpGet(url);

        httpGet.setHeader("Accept", "application/json, text/javascript, */*; q=0.01");
        httpGet.setHeader("Connection", "keep-alive");
        // Both session values go into one Cookie header. With both present it reads
        // "PHPSESSID=<id>; hg2=<value>", and with only hg2 it reads "hg2=<value>". The second
        // setHeader replaces the first, so the earlier value is copied in before it.
        if(Parameter.PHPSESSIONID != null && !Parameter.PHPSESSIONID.equals("")) {
            httpGet.setHeader("Cookie", "PHPSESSID=" + Parameter.PHPSESSIONID);
        }
        if(Parameter.HG2 != null && !Parameter.HG2.equals("")) {
            httpGet.setHeader("Cookie", (httpGet.containsHeader("Cookie") ? httpGet.getFirstHeader("Cookie").getValue() + "; " : "") + "hg2=" + Parameter.HG2);
        }

        try {
            CookieStore cookieStore = new BasicCookieStore();
            final HttpContext httpContext = new BasicHttpContext();
            // Bind custom cookie store to the local context
            httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

            HttpClient httpClient = null;

            // "1" selects the client from MySSLSocketFactory for the configured port, and any
            // other value selects a DefaultHttpClient. A null getUseSSL throws inside the try and
            // ends as "".
            if(mSettings.getUseSSL().equals("1")){
                httpClient = MySSLSocketFactory.createMyHttpClient(mSettings.getPortNum());
            }
            else{
                httpClient = new DefaultHttpClient();
            }

            httpResponse = httpClient.execute(httpGet);

            if (httpResponse.getStatusLine().getStatusCode() == 200) {

                return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
        }catch (ClientProtocolException e) {
            e.getStackTrace();
        } catch (IOException e) {
            e.getStackTrace();
        }
        catch (Exception e) {
            e.getStackTrace();
        }
        return "";
    }

    /**
     * Root:
     * -->"value":
     * --->tid
     * --->srcUrl
     * ---srcType
     * ---cover
     * ---owner
     * ---playlist
     * ---name
     * -->quality
     * ----0
     * ----1
     * --->added_time
     * --->status
     * --->size
     * --->dlSize
     * --->time
     * --->subTaskOk
     * --->subTaskFail
     * --->subTaskTotal
     * --->percent
     * --->err_msg
     */
    private synchronized static void writeJsonDataToDB(String json,HgGetTaskAsync async){



        // Static and synchronized, so calls from separate task threads run one at a time on the
        // class lock; the instance supplies only its settings, its context and showNotify.
        GlobalSettingsApplication settings = async.mSettings;
        Context context = async.mContext;

        int completedNotificationCount = 0;

        // Runs before any row is written. deleteHGnotExistInDB is called only after every task in
        // the reply has gone through insertUpdateHGTaskInfo, so the two calls bracket the whole
        // import.
        DBUtilityAP.setHGTaskInfoConfirmFalse(context);
        ArrayList<HgTaskInfo>  alreadyCompletedTasks =  new ArrayList<>();
        try {
            JSONObject jObj = new JSONObject(json);
            String value = jObj.getString("value");
            // A "value" that is JSON null, the text "null" or "need to login." is acted on here.
            // getJSONArray below then throws, so each of these ends in the JSONException handler,
            // which clears the whole table.
            if(value.equalsIgnoreCase("null")) {
                DBUtilityAP.deleteHGnotExistInDB(context);
            }
            // Same re-login as the "-2" reply in onPostExecute, started from this background
            // thread on FULL_TASK_EXECUTER.
            if(value.equals("need to login.")) {
                PostDataType param[] = new PostDataType[2];
                param[0] = new PostDataType("user",settings.getUserName());
                param[1] = new PostDataType("pwd",settings.getPasswd());
                HttpInitialLoginAgainAsyncTask HttpHappyGetLoginAgainAsyncTask = new HttpInitialLoginAgainAsyncTask(settings.getHappyGetLoginUrl(), 8, settings);
                HttpHappyGetLoginAgainAsyncTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, param);
            }

            //===============Start of Value Section ======================================
            JSONArray TasksArray = jObj.getJSONArray("value");


            for (int i = 0; i < TasksArray.length(); i++) {

                JSONObject hgTaskObj = TasksArray.getJSONObject(i);
                int tid = hgTaskObj.getInt("tid");
                String srcType = hgTaskObj.getString("srcType");
                String owner = hgTaskObj.getString("owner");
                String playlist = hgTaskObj.getString("playlist");
                String name = hgTaskObj.getString("name");
                JSONArray quality = hgTaskObj.getJSONArray("quality");
                ArrayList<String> qualityAryList = new ArrayList<>();
                // If element 0 is JSON null, the list is set to null on every pass, so the task
                // stores a null list. Otherwise null entries are skipped, e.g. ["720p", null,
                // "1080p"] gives [720p, 1080p].
                for(int j = 0; j <quality.length(); j++){
                    if(quality.isNull(0)){
                        qualityAryList = null;
                    }
                    else if(!quality.isNull(j)){
                        qualityAryList.add(quality.getString(j));
                    }
                }

                String srcUrl = hgTaskObj.getString("srcUrl");
                String cover = hgTaskObj.getString("cover");
                String added_time = hgTaskObj.getString("added_time");
                String status = hgTaskObj.getString("status");
                String size = hgTaskObj.getString("size");
                String dlSize = hgTaskObj.getString("dlSize");
                String time = hgTaskObj.getString("time");
                String subTaskOk = hgTaskObj.getString("subTaskOk");
                String subTaskFail = hgTaskObj.getString("subTaskFail");
                String subTaskTotal = hgTaskObj.getString("subTaskTotal");
                String percent = hgTaskObj.getString("percent");
                String err_msg = hgTaskObj.getString("err_msg");

                // finishTime keeps the raw "time" text, which showNotify parses as seconds; only
                // the displayed time is reformatted.
                String finishTime = hgTaskObj.getString("time");

                String timeString = time;

                if(time != null){
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
                    try {
                        // "time" is read as seconds since the epoch and scaled to milliseconds
                        // before being formatted as yyyy-MM-dd, e.g. "90" becomes 90000 ms. A
                        // non-numeric value such as "" is kept unchanged.
                        long times = (Long.parseLong(time)) * 1000;
                        timeString = df.format(times);
                    } catch (NumberFormatException e) {
                        timeString = time;
                    }
                }else {
                    timeString = time;
                }

                String savePath = "";
                String pathNameString = "";

                // The audio path is tried only when the video path is the text "null"; a missing
                // key in either lookup throws and leaves the path empty.
                try {
                    savePath = hgTaskObj.getString("video_save_path");
                    if (savePath == null || savePath.equals("null")) {
                        savePath = hgTaskObj.getString("audio_save_path");
                        if (savePath == null || savePath.equals("null")) {
                            savePath = "";
                        }
                    }
                } catch (Exception e){
                    savePath = "";
                }

                // Keeps the folders between the first segment and the file name.
                // "/share/Download/a.mp4" splits into "", "share", "Download" and "a.mp4", and j
                // covers only index 2, giving "/Download/". A path with three or fewer segments
                // yields just "/".
                if (!savePath.equals("")){
                    String[] split = savePath.split("/");
                    pathNameString = "/";
                    for (int j = 2; j < split.length -1; j++){
                        pathNameString = pathNameString + split[j] + "/";
                    }
                }

                HgTaskInfo  hgTaskInfo = new HgTaskInfo();
                hgTaskInfo.setTid(tid+"");
                hgTaskInfo.setsrcType(srcType);
                hgTaskInfo.setowner(owner);
                hgTaskInfo.setplaylist(playlist);
                hgTaskInfo.setname(name);
                hgTaskInfo.setsrcUrl(srcUrl);
                hgTaskInfo.setcover(cover);
                hgTaskInfo.setadded_time(added_time);
                hgTaskInfo.setstatus(status);
                hgTaskInfo.setsize(size);
                hgTaskInfo.setdlSize(dlSize);
                hgTaskInfo.settime(timeString);
                hgTaskInfo.setsubTaskOk(subTaskOk);
                hgTaskInfo.setsubTaskFail(subTaskFail);
                hgTaskInfo.setsubTaskTotal(subTaskTotal);
                hgTaskInfo.setpercent(percent);
                hgTaskInfo.seterr_msg(err_msg);
                hgTaskInfo.setSavePath(pathNameString);
                hgTaskInfo.setFinishTime(finishTime);
                hgTaskInfo.setQualityAryList(qualityAryList);
                // Evaluated before the row is written, so the comparison sees the row as stored
                // before this reply.
                boolean isTaskComplete = DBUtilityAP.isHGTaskCompleteCompare(context, hgTaskInfo);

                // Only the final element of the array passes true to insertUpdateHGTaskInfo.
                if(i == TasksArray.length() - 1){
                    DBUtilityAP.insertUpdateHGTaskInfo(context,hgTaskInfo,true);

                }else {
                    DBUtilityAP.insertUpdateHGTaskInfo(context,hgTaskInfo,false);
                }

                //check is task complete now
                if(isTaskComplete){
                    //check is task already notified
                    if(!DBUtilityAP.isHGAlreadyNotify(context,hgTaskInfo)){
                        // Completion is reported once per task, because setHGTaskAlreadyNotify
                        // marks it after the notification step and later polls then skip it.
                        completedNotificationCount++;
                        alreadyCompletedTasks.add(hgTaskInfo);
                    }
                }
            }
            DebugLog.log("completedNotificationCount :"+completedNotificationCount);
            //===============notification section======================================
            if( !alreadyCompletedTasks.isEmpty() ) {
                async.showNotify(context, alreadyCompletedTasks);
                for(HgTaskInfo hgTaskInfo : alreadyCompletedTasks){
                    DBUtilityAP.setHGTaskAlreadyNotify(context,hgTaskInfo);
                }
            }
            DBUtilityAP.deleteHGnotExistInDB(context);
        } catch (JSONException e) {
            // Any malformed reply, including a "value" that is not an array, empties the table
            // instead of leaving rows from this reply half-imported.
            DBUtilityAP.deleteHGTaskInfoTable(context);
            e.printStackTrace();
        }
    }
    /**
     * Counts tasks whose finish time in seconds is later than the stored last_login_timestamp
     * divided by 1000. For example, a stamp of 1 500 000 becomes 1500, so a task with time "1600"
     * counts and "1400" does not. Unparsable times count as 0 and are not included.
     */
    private void showNotify(Context context, ArrayList<HgTaskInfo> tasks) {

        SharedPreferences preferences = mContext.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);

        // Nothing is counted or shown when the channel is disabled.
        if (QCL_NotificationHelper.isNotificationChannelEnabled(context, "Qget_Channel_ID")) {
            int count = 0;
            long lastTimeStamp = preferences.getLong("last_login_timestamp",0);
            Long newTimeStamp = lastTimeStamp / 1000;
            Long finishTime = 0L;
            for (HgTaskInfo task : tasks) {
                try {
                    finishTime = Long.valueOf(task.getFinishTime());
                } catch (Exception ex) {
                    DebugLog.log(ex.getMessage());
                    finishTime = 0L;
                }
                if (finishTime > newTimeStamp) {
                    count++;
                    DebugLog.log("Notification count : " + count);
                }
            }
            if (count != 0) {
                String context_text = this.mContext.getResources().getString(R.string.download) + ": " + count;

                // The notification is built only when the callback reports API 26 or newer; id 1
                // is reused, so each new one replaces the previous one.
                CommonResource.getNotificationManager(context, true, (isApiOver26, manager) -> {
                    if (isApiOver26) {
                        Notification.Builder builder = null;
                        Intent notificationIntent = new Intent(context, QgetBaseSlideMenuActivity.class);
                        Bundle bundle = new Bundle();
                        builder = new Notification.Builder(context, "Qget_Channel_ID");

                        // REORDER_TO_FRONT and SINGLE_TOP bring an existing
                        // QgetBaseSlideMenuActivity forward instead of stacking a new one.
                        // FLAG_UPDATE_CURRENT with request code 0 makes later notifications update
                        // the extras of the same PendingIntent.
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        bundle.putString(CUR_VIEW, VIEW_DS);
                        bundle.putString(VIEW_PAGE, HAPPYGET);
                        notificationIntent.putExtras(bundle);
                        PendingIntent contentIntent = PendingIntent.getActivity(context,
                                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification notification = builder.setSmallIcon(R.drawable.ic_notification_small)
                                .setColor(32768)
                                .setContentTitle(this.mContext.getString(R.string.app_name))
                                .setContentText(context_text)
                                .setAutoCancel(true)
                                .setContentIntent(contentIntent)
                                .build();
                        manager.notify(1, notification);
                    }
                });
            }
        }
    }

    /**
     * Broadcasts only while not cancelled and only when mContext is exactly
     * ServiceNotifyForDLView. This class sends 2 after an empty or "-1" reply clears the table,
     * and 3 after a database write.
     */
    public void sentBroadCast(int multiplication){
        if(!isCancelled()){
            String className = mContext.getClass().getName();
            if(className.equals("com.zendavel.com.qgetpro.ServiceNotifyForDLView")){
                Intent intent = new Intent("tw.android.DS_VIEW_BROADCAST");
                Bundle bundle = new Bundle();
                bundle.putInt("status", multiplication);
                intent.putExtras(bundle);
                mContext.sendBroadcast(intent);
            }
        }
    }
    /**
     * Sets the accent colour on the given builder as a side effect and returns the small icon
     * resource.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        int resIcon = R.drawable.ic_notification_small;
        notificationBuilder.setColor(32768);
        return resIcon;
    }
}
