// Replacement for the maker's wrapper library (not served by any registry): the start-up check for
// a newer app version. The update server cannot be reached here, so the installed version is the
// newest known and nothing is offered.
package com.lanmetro.base.wrapper.softwareupdate;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.lanmetro.debugtools.DebugLog;

public final class QBW_SoftwareUpdateManager {

    private static boolean sAppInitLaunch = false;

    private QBW_SoftwareUpdateManager() {
    }

    /** Marks the next check as the one made at app start. */
    public static void setAppInitLaunch() {
        sAppInitLaunch = true;
    }

    /** Checks for a newer version than the installed one; without an update server there is none. */
    public static void getSoftwareUpdateStatus(Activity activity, String updateInfoUrl) {
        boolean atLaunch = sAppInitLaunch;
        sAppInitLaunch = false;
        String installed = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            installed = info.versionName;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        DebugLog.log("QBW_SoftwareUpdateManager: " + (atLaunch ? "launch " : "") + "check, installed " + installed
                + " is the newest known (no update server)");
    }
}
