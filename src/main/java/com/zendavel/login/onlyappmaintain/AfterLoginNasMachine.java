/*
 * Reacts to a login outcome code for a NAS session. It switches to the UI thread of the Activity
 * passed in as the Context, asks the server list to refresh, and then either starts an admin login
 * task or shows a message. For code 50, the session's firmware version and SID are copied into the
 * shared settings and into Parameter.authSid before HttpAdminLoginAsyncTask runs on a shared
 * executor. isSameNas tells that task whether the stored current login user points at the same
 * settings row. The Context must be an Activity, since it is cast for UI-thread work and passed to
 * the task.
 */
package com.zendavel.login.onlyappmaintain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.zendavel.com.qgetpro.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.admin.HttpAdminLoginAsyncTask;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.login.interfaces.AfterLoginNasInterface;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.HashMap;

public class AfterLoginNasMachine implements AfterLoginNasInterface {
    private Context mContext;
    private GlobalSettingsApplication mSettings;
    private Handler mRefreshServerListHandler;

    public AfterLoginNasMachine(Context context, GlobalSettingsApplication setting, Handler handler) {
        mContext = context;
        mSettings = setting;
        mRefreshServerListHandler = handler;
    }

    @Override
    public void processAfterLoginNas(final int event, final QCL_Session session) {
        DebugLog.log("event = " + event);

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The refresh message goes out first for every event code, including codes that
                // match none of the branches below.
                mRefreshServerListHandler.sendEmptyMessage(0);
                if (event == 50) {

                    // Version strings are compared with String.compareTo, character by character:
                    // "4.1.3" sorts before "4.2.0", so that session takes this branch, where only
                    // admin users go on to the login task.
                    if (session != null && session.getFirmwareVersion().compareTo("4.2.0") < 0) {
                        if (!session.isAdmin())
                            showMessageAlarm(null, mContext.getResources().getString(R.string.notAdmin));
                        else {
                            // Any exception from the session getters or from building and starting
                            // the task is only printed, and no message is shown to the user.
                            try {
                                mSettings.setDownloadStationVersion(session.getFirmwareVersion());
                                mSettings.setAuthId(session.getSid());
                                Parameter.authSid = session.getSid();
                                HttpAdminLoginAsyncTask loginTask = new HttpAdminLoginAsyncTask(mContext, mSettings, isSameNas(), (Activity) mContext);
                                loginTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new PostDataType[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // At or above 4.2.0 the same login steps run without the admin check.
                        try {
                            mSettings.setDownloadStationVersion(session.getFirmwareVersion());
                            mSettings.setAuthId(session.getSid());
                            Parameter.authSid = session.getSid();
                            HttpAdminLoginAsyncTask loginTask = new HttpAdminLoginAsyncTask(mContext, mSettings, isSameNas(), (Activity) mContext);
                            loginTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new PostDataType[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (event == 51) {
                    // For event 51 the version picks the message: at or above 4.2.0 it reports the
                    // download station as not installed or disabled, otherwise a generic
                    // connection failure.
                    if (session != null && session.getFirmwareVersion().compareTo("4.2.0") >= 0) {
                        showToast(mContext.getResources().getString(R.string.download_station_not_install_or_enable));
                    } else
                        showToast(mContext.getResources().getString(com.zendavel.nasapi.R.string.str_connection_failed));
                } else if (event == 42) {
                    showToast(mContext.getResources().getString(R.string.application_privilege_denied));// login request reject.
                } else if (event == 43) {
                    showToast(mContext.getResources().getString(R.string.download_station_not_install_or_enable));
                }
            }
        });
    }

    /**
     * Returns true only when a current login user row exists and its FIELD_SETTINGS_ID equals the
     * current settings ID as a string; an empty map gives false. For example, a stored "3" with
     * getSettingId() of 3 gives true.
     */
    public Boolean isSameNas() {
        boolean isSameNas = false;
        HashMap<String, String> lastLoginUser = DBUtilityAP.getNowLoginUser(mContext);
        if (lastLoginUser.size() != 0) {
            if (lastLoginUser.get("FIELD_SETTINGS_ID").equals(String.valueOf(mSettings.getSettingId()))) {
                isSameNas = true;
            }
        }
        DebugLog.log("isSameNas:" + isSameNas);
        return isSameNas;
    }

    private void showMessageAlarm(String title, String message) {
        // The dialog cannot be dismissed by back or an outside touch, so only the OK button closes
        // it.
        new AlertDialog.Builder(mContext).setCancelable(false).setTitle(title)
                .setMessage(message)
                .setPositiveButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).create().show();
    }

    /**
     * Posts the toast to the UI thread so it can be called from any thread; from
     * processAfterLoginNas it is already on that thread, where runOnUiThread runs the action at
     * once.
     */
    public void showToast(final String message) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
