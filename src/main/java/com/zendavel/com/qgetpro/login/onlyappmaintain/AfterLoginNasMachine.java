/*
 * Turns a login event code and session into feedback on the activity's UI thread. Each call first
 * sends empty message 0 to the server-list handler, then either shows a toast, stops a non-admin
 * session on older firmware with a dialog, or stores the session's firmware version and sid and
 * starts an admin login task. The context must be an Activity, since it is cast both for
 * runOnUiThread and for the task. The command result controller, which a setter can replace,
 * decides whether the task starts and is handed to it.
 */
package com.zendavel.com.qgetpro.login.onlyappmaintain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.admin.HttpAdminLoginAsyncTask;
import com.zendavel.com.qgetpro.login.interfaces.AfterLoginNasInterface;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

public class AfterLoginNasMachine implements AfterLoginNasInterface{
    private GlobalSettingsApplication mSettings;
    private Context mContext;
    private Handler mRefreshServerListHandler = null;
    /**
     * Starts as a fresh controller so the task can start before any setter call; if the setter
     * passes null, case 50 starts no task.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    public AfterLoginNasMachine(Context mContext, GlobalSettingsApplication settings, Handler refreshServerListHandler){
        this.mContext = mContext;
        this.mSettings = settings;
        this.mRefreshServerListHandler = refreshServerListHandler;
    }
    @Override
    public void processAfterLoginNas(final int event, final QCL_Session session) {
        DebugLog.log("event = " + event);
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sent before the event is checked, so the server list is refreshed for every
                // code, including unknown codes that reach the default branch.
                mRefreshServerListHandler.sendEmptyMessage(0);

                // login result codes
                switch (event) {
                    case 50:
                        // A session with firmware below "4.2.0" must be admin, or the user sees a
                        // dialog and no task starts. The version is compared part by part as
                        // numbers.
                        if((session != null && Utility.versionCompare(session.getFirmwareVersion(), "4.2.0")<0) && !session.isAdmin()) {
                            showMessageAlarm(null, mContext.getResources().getString(R.string.notAdmin) );
                            break;
                        }
                        try {
                            mSettings.setDownloadStationVersion(session.getFirmwareVersion());
                            // The sid is kept both in the settings and in the static
                            // Parameter.authSid, so code that reads either one sees the same
                            // session.
                            mSettings.setAuthId(session.getSid());
                            Parameter.authSid = session.getSid();

                            // No task starts once the controller reports itself cancelled, and the
                            // same controller is passed into the task.
                            if( mCommandResultController != null && !mCommandResultController.isCancelled()) {
                                HttpAdminLoginAsyncTask adminLoginTask = new HttpAdminLoginAsyncTask(mContext, mSettings, true, (Activity)mContext, mCommandResultController);
                                // Runs with an empty PostDataType array on the shared full-task
                                // executor.
                                adminLoginTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new PostDataType[0] );
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 51:
                        // Example: firmware 4.2.0 or newer gets the not-installed-or-enabled
                        // message, the same one as code 43; older firmware or a null session gets
                        // the generic connection failure.
                        if( (session != null) && (Utility.versionCompare(session.getFirmwareVersion(), "4.2.0")>=0)  ) {
                            showToast(mContext.getResources().getString( R.string.download_station_not_install_or_enable));
                        } else {
                            showToast(mContext.getResources().getString( R.string.str_connection_failed));
                        }
                        break;

                    case 42:
                        showToast(mContext.getResources().getString( R.string.application_privilege_denied));
                        break;

                    case 43:
                        showToast(mContext.getResources().getString( R.string.download_station_not_install_or_enable));
                        break;

                    default:
                        break;
                }
            }
        });
    }

    public void setCommandResultController(QBW_CommandResultController asyncTaskManager){
        mCommandResultController = asyncTaskManager;
    }

    /**
     * A null title is passed straight to the builder. Because setCancelable(false) is set, the
     * dialog stays until OK is pressed. The method builds the dialog directly, so it must run on
     * the UI thread; here it is only called inside the runnable of processAfterLoginNas.
     */
    private void showMessageAlarm(String title, String msg){
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(mContext.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Public, and it posts through runOnUiThread itself, so any thread can call it; on the UI
     * thread, as in processAfterLoginNas, the toast shows at once.
     */
    public void showToast(final String message) {

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
