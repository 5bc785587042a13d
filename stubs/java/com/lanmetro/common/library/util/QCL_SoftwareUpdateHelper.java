// Replacement for the maker's common library (not served by any registry): the automatic software
// update switch. The update server cannot be reached here; the switch is only a stored setting.
package com.lanmetro.common.library.util;

import android.content.Context;

public class QCL_SoftwareUpdateHelper {

    private static final String PREFS = "qcl_software_update";
    private static final String KEY_AUTO_UPDATE = "auto_software_update";

    public static boolean isAutoSoftwareUpdateEnabled(Context context) {
        return context != null
                && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AUTO_UPDATE, false);
    }
}
