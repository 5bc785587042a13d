// Replacement for the maker's device-icon library (not served by any registry): the device-picture
// download service can't be had here, so nothing is downloaded, the icon data never changes and
// the screens keep the app's default icons.
package com.zendavel.deviceicon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zendavel.deviceicon.imp.IDeviceIcon;

public class QnapDeviceIcon {

    private static final String TAG = "DeviceIcon";

    private static Context sContext = null;
    private static boolean sChina = false;

    public static void initContext(Context context) {
        sContext = context;
        Log.d(TAG, "device icons: default icons only, no download");
    }

    public static void setChina(boolean isChina) {
        // The region only chose the download server; it is kept for the log.
        sChina = isChina;
        Log.d(TAG, "region china=" + sChina);
    }

    /**
     * The debug download server config; there is none, since no icon server is used.
     */
    public static String getDebugConfig() {
        return null;
    }

    /**
     * Icons are never downloaded, so the data never changes and the callback is never called.
     */
    public static void observeDataChange(Activity activity, IDeviceIcon.DataChangeCallback callback) {
        Log.d(TAG, "observeDataChange: no icon data to observe");
    }
}
