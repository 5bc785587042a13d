/*
 * Splash screen that prepares app state at launch and then picks the next page. onCreate sets the
 * region for device icons and, when automatic updates are on, starts a software-update check with
 * a timeout. It also records whether the tutorial has been seen, writes the first-launch
 * preference defaults once and clears the Bluetooth search table, logging and skipping any
 * exception. A background thread then raises the security version in the global database and
 * initialises the server controller. getNextPageIntent uses the flag captured in onCreate to send
 * a first-time user to the tutorial and everyone else to login.
 */
package com.zendavel.com.qgetpro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zendavel.com.qgetpro.about.TutorialFragment;
import com.zendavel.com.qgetpro.about.TutorialWithCommActivity;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.login.LoginActivity;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.lanmetro.base.ui.activity.splash.QBU_Splash;
import com.lanmetro.base.wrapper.softwareupdate.QBW_SoftwareUpdateManager;
import com.lanmetro.common.library.database.QCL_GlobalValueDatabaseManager;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_SoftwareUpdateHelper;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

public class Splash extends QBU_Splash {

    /**
     * Passed to setTimeout only when automatic software update is enabled.
     */
    private static final int TIME_JUMPTONEXTPAGE=5000;
    /**
     * Stays false if onCreate throws before it is assigned, which sends the user to login.
     */
    private boolean isFirstEnter=false;

    @Override
    protected int getIDimgLandscapeSplash() {
        return R.drawable.ic_landscape_splash;
    }

    @Override
    protected int getIDimgProtraitSplash() {
        return R.drawable.ic_portrait_splash;
    }

    @Override
    protected boolean mainTask() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // These steps share one try block, so a failure here skips the rest, including the
            // tutorial check and the preference defaults.
            QnapDeviceIcon.setChina(QCL_RegionUtil.isInChina(this));
            if(QCL_SoftwareUpdateHelper.isAutoSoftwareUpdateEnabled(this)){
                setTimeout(TIME_JUMPTONEXTPAGE);
                QBW_SoftwareUpdateManager.setAppInitLaunch();
                QBW_SoftwareUpdateManager.getSoftwareUpdateStatus(Splash.this,"");
            }
            // Read whatever the update setting is, so the first launch always shows the tutorial.
            isFirstEnter=TutorialFragment.isFirstLaunchApp(this);
            setInitialLaunchData();
            DBUtilityAP.deleteBTSearchInfoTable(this);
        }
        catch (Exception e){
            DebugLog.log(e);
        }
        // Logging and debug toasts are on only for builds with the debuggable flag set.
        DebugLog.setEnable(Splash.this,(getApplicationInfo().flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0);
        DebugToast.setEnable((getApplicationInfo().flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0);
        Thread addlog = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    QCL_GlobalValueDatabaseManager qDB = new QCL_GlobalValueDatabaseManager(Splash.this, "QG_db", null, 13);
                    // Only raises the version; a database already at 1 or higher is left as it is.
                    if (qDB.getSecurityVersion() < 1) {
                        qDB.updateSecurityVersion(1);
                    }
                    qDB.close();
                }
                catch(Exception e){
                    DebugLog.log(e);
                }
                // This call sits outside the try, so it runs even when the database step fails.
                CommonResource.getServerController(Splash.this).init();
            }
        });
        addlog.start();
    }

    @Override
    protected Intent getNextPageIntent() {
        Intent intent=new Intent();
        if(isFirstEnter)
            intent.setClass(Splash.this, TutorialWithCommActivity.class);
        else
            intent.setClass(Splash.this, LoginActivity.class);
        return intent;
    }

    private void setInitialLaunchData(){
        SharedPreferences sharedPref = getSharedPreferences("qfile_preferences", MODE_PRIVATE);
        // The marker key makes this run once per install, so later launches leave the stored
        // values, including any the user changed, untouched.
        if (sharedPref.contains("is_launch_data_saved")){
            return;
        }else{
            final SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("is_auto_login_checked", false);
            if (isTablet(this)) {
                editor.putBoolean("auto_display_panel", true);
            } else {
                editor.putBoolean("auto_display_panel", false);
            }
            editor.putBoolean("is_launch_data_saved", true);
            editor.putInt("file_list_sorting_type", 5);
            editor.putInt("file_list_sorting_direction", 1);
            editor.apply();
        }
    }


    public static boolean isTablet(Context context) {
        // Keeps only the size bits of screenLayout, so LARGE and XLARGE pass: an XLARGE screen (4)
        // is >= LARGE (3), a NORMAL one (2) is not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
