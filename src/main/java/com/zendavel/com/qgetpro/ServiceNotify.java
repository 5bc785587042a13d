/*
 * Background service that polls task state on a timer, starting six seconds after each start
 * command and repeating every five minutes. Each tick needs the login loaded into the shared
 * application object. If the NAS name is missing, the tick loads it from the database and does
 * nothing else. Otherwise it asks for HappyGet task status and starts a download-service task-list
 * fetch on the shared executor.
 */
package com.zendavel.com.qgetpro;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.dshttputil.DsTaskListExHttpGetAsyncTask;
import com.zendavel.com.qgetpro.utility.HappyGetMachine;
import com.lanmetro.debugtools.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceNotify extends Service {
    /**
     * Five minutes between ticks: 1000 * 60 * 5 = 300000 ms.
     */
    private long TIME_INTERVAL = 1000*60*5;
    final private String LOG_TAG = "ServiceNotify";

    private Timer mTimer;
    private TimerTask mTimeTask;
    private LocalBinder mLocBin=new LocalBinder();
    private GlobalSettingsApplication mSettings=null;
    private int mDelayTime=10000; //ms
    /**
     * Created along with the service, so it is tied to the looper of the thread that built it; it
     * is passed to the fetch task.
     */
    private Handler mEmptyHandler = new Handler();

    public class LocalBinder extends Binder {
        ServiceNotify getService() {
            return ServiceNotify.this;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mTimer = new Timer();
        mSettings = (GlobalSettingsApplication) getApplication();
    }

    @Override
    public void onDestroy() {
        mTimeTask = null;
        // Cancelling the timer stops every task scheduled on it, and the timer cannot be reused
        // afterwards.
        mTimer.cancel();
        super.onDestroy();
        DebugLog.log("onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("onStartCommand");
        super.onStart(intent, startId);

        // Each start command schedules another periodic task on the same timer; earlier ones keep
        // running until onDestroy.
        mTimeTask = new TimerTask()
        {
            @Override
            public void run() {
                // check setting status
                if(mSettings.getNasName() == null){
                    mSettings.setVideoApplicationFromDB();
                    return;
                }
                new HappyGetMachine(ServiceNotify.this,mSettings).getTaskStatus();
                DsTaskListExHttpGetAsyncTask getThread =  new DsTaskListExHttpGetAsyncTask(ServiceNotify.this, mSettings, mEmptyHandler, mDelayTime,null);
                getThread.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
            }};
        // delay time & schedule time
        mTimer.schedule(mTimeTask, 6000, TIME_INTERVAL);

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
