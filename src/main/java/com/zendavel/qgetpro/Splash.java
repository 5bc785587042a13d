/*
 * Splash screen that supplies portrait and landscape images, starts Crashlytics as its main task
 * and then opens either the tutorial or the login screen. onCreate records whether this is the
 * first launch, writes default preferences once and calls DBUtilityAP.deleteBTSearchInfoTable.
 * getNextPageIntent uses the stored first-launch flag to choose the next activity.
 */
package com.zendavel.qgetpro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.zendavel.com.qgetpro.DBUtilityAP;
import com.zendavel.com.qgetpro.LoginActivity;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.about.TutorialFragment;
import com.zendavel.com.qgetpro.about.TutorialWithCommActivity;
import com.lanmetro.base.ui.activity.splash.QBU_Splash;

/**
 * Splash
 * <pre>
 * <b>Operations:Show Splash or Tutorial page</b>
 * </pre>
 * @see		QBU_Splash
 */
public class Splash extends QBU_Splash {
    /**
     * Set in onCreate and read by getNextPageIntent to pick the tutorial or the login screen.
     */
    private boolean isFirstEnter = false;

    @Override
    protected int getIDimgLandscapeSplash() {
        return R.drawable.splash_land;
    }

    @Override
    protected boolean mainTask() {
        Crashlytics.start(this);
        return true;
    }

    @Override
    protected int getIDimgProtraitSplash() {
        return R.drawable.splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstEnter = TutorialFragment.isFirstLaunchApp(Splash.this);
        setInitialLaunchData();
        DBUtilityAP.deleteBTSearchInfoTable(this);
    }

    @Override
    protected Intent getNextPageIntent() {
        Intent intentActivity = new Intent();
        if (isFirstEnter) {
            intentActivity.setClass(Splash.this, TutorialWithCommActivity.class);
        } else {
            intentActivity.setClass(Splash.this, LoginActivity.class);
        }
        return intentActivity;
    }

    // Writes the default preferences once, on the first launch
    private void setInitialLaunchData(){
        SharedPreferences sf = getSharedPreferences("qfile_preferences", MODE_PRIVATE);
        // The whole block runs only while the "is_launch_data_saved" marker is missing, so on
        // later launches any values the user changed are kept.
        if(!sf.contains("is_launch_data_saved")){
            SharedPreferences.Editor sfe = sf.edit();
            sfe.putBoolean("is_auto_login_checked", true);
            boolean isTabletPanel = isTablet(this);
            // Tablets start with auto_display_panel set to true and phones with it set to false.
            if(isTabletPanel){
                sfe.putBoolean("auto_display_panel", true);
            }else{
                sfe.putBoolean("auto_display_panel", false);
            }
            sfe.putBoolean("notify_download", true);
            sfe.putBoolean("is_launch_data_saved",true);
            // Default sorting type 5 and direction 1.
            sfe.putInt("file_list_sorting_type",5);
            sfe.putInt("file_list_sorting_direction",1);
            // apply writes the values to disk in the background, and the in-memory preferences
            // already hold them when it returns.
            sfe.apply();
        }
    }

    /**
     * Masks the size bits of screenLayout, so large and xlarge screens count as tablets and normal
     * or small ones do not, for example normal (2) is less than large (3) and gives false.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
