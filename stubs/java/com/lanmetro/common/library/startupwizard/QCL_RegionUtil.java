// Replacement for the maker's common library (not served by any registry): the region setting
// (stored choice, else the device's country).
package com.lanmetro.common.library.startupwizard;

import android.content.Context;

import java.util.Locale;

public class QCL_RegionUtil {

    private static final String PREFS = "qcl_region";
    private static final String KEY_IN_CHINA = "in_china";

    public static boolean isInChina(Context context) {
        if (context != null) {
            android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (prefs.contains(KEY_IN_CHINA)) {
                return prefs.getBoolean(KEY_IN_CHINA, false);
            }
        }
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }
}
