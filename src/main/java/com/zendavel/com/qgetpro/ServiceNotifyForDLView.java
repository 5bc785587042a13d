/*
 * Runs two repeating background fetches while the service is alive: an HgGetTaskAsync request
 * against the settings' task URL and a DsTaskListExHttpGetAsyncTask. onStartCommand starts the
 * first of each on the shared executor and hands each task one of the two handlers. When a handler
 * receives a message, it builds and starts a fresh task of its kind with that same handler, so a
 * task that posts back keeps its cycle going. The fields hold the latest task of each kind, and
 * onDestroy cancels those. Clients in the same process reach the instance through the binder.
 */
package com.zendavel.com.qgetpro;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.dshttputil.DsTaskListExHttpGetAsyncTask;
import com.zendavel.com.qgetpro.httputil.hghttputi.HgGetTaskAsync;
import com.lanmetro.debugtools.DebugLog;

public class ServiceNotifyForDLView extends Service {

    /**
     * One binder is returned for every bind, so all bound clients get the same object.
     */
    private LocalBinder mLocBin = new LocalBinder();
    private GlobalSettingsApplication mSettings = null;
    private Handler mDsHandler = null;
    private Handler mHgHandler = null;
    private HgGetTaskAsync mHttpGet = null;
    private DsTaskListExHttpGetAsyncTask mTask = null;
    /**
     * Set once in the constructor and passed unchanged to every DS task.
     */
    private int mDelayTime;


    public class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package can get the service from the binder.
         */
        ServiceNotifyForDLView getService(){
            return ServiceNotifyForDLView.this;
        }
    }

    public ServiceNotifyForDLView() {
        mDelayTime = 10000;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSettings = (GlobalSettingsApplication) getApplication();
        init();
    }

    private void init(){
        // Created from onCreate, so these no-argument Handlers bind to the main-thread looper and
        // handleMessage runs there.
        mDsHandler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // When the settings have no NAS name yet, setVideoApplicationFromDB is called
                // before the new task reads them.
                if(mSettings.getNasName() == null){
                    mSettings.setVideoApplicationFromDB();
                }
                mTask = new DsTaskListExHttpGetAsyncTask(ServiceNotifyForDLView.this,
                        mSettings, mDsHandler, mDelayTime, null);
                mTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER,new Void[0]);
            }
        };
        mHgHandler = new Handler(){
            public void handleMessage(Message msg) {
                if(mSettings.getNasName() == null){
                    mSettings.setVideoApplicationFromDB();
                }
                mHttpGet = new HgGetTaskAsync(ServiceNotifyForDLView.this,
                        mSettings.gethappyGetGettaskUrl(), mSettings,
                        mHgHandler, null);
                PostDataType mDataType = new PostDataType("1", "1");
                mHttpGet.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, mDataType);
            }
        };
    }

    @Override
    public void onDestroy() {
        if (mHttpGet != null){
            // Only the newest task of each kind is referenced, so earlier tasks in a chain are not
            // cancelled here.
            mHttpGet.cancel(true);
        }
        if (mTask != null){
            mTask.cancel(true);
        }
        mDsHandler = null;
        mHgHandler = null;
        super.onDestroy();
        DebugLog.log("onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("onStartCommand");
        super.onStart(intent, startId);
        if(mSettings.getNasName() == null){
            mSettings.setVideoApplicationFromDB();
        }
        mHttpGet = new HgGetTaskAsync(ServiceNotifyForDLView.this,
                                mSettings.gethappyGetGettaskUrl(), mSettings,
                                mHgHandler, null);
        PostDataType mDataType = new PostDataType("1", "1");
        mHttpGet.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, mDataType);
        // Each further startService call starts another pair of tasks and overwrites both fields.
        mTask = new DsTaskListExHttpGetAsyncTask(this,
                        mSettings, mDsHandler, mDelayTime, null);
        mTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER,new Void[0]);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mLocBin;
    }



}
