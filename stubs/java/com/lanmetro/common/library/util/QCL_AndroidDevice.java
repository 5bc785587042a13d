// Replacement for the maker's common library (not served by any registry): device capability checks.
package com.lanmetro.common.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class QCL_AndroidDevice {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /** True when the Play services package is installed and enabled on this device. */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            return context.getPackageManager().getApplicationInfo(PLAY_SERVICES_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
