// Replacement for the maker's customer-portal library (not served by any registry): stored
// helpdesk flags.
package com.lanmetro.customerportallibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class QCP_QIDInfoStroageUtil {

    private static final String PREFS = "qcp_helpdesk";
    private static final String KEY_LOG_FLOW_SEEN = "enable_log_new_flow_seen";

    private QCP_QIDInfoStroageUtil() {
    }

    /** True the first time it is asked on this device (the environment page is shown then). */
    public static boolean isFirstTimeEnableLogNewFlow(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean first = !prefs.getBoolean(KEY_LOG_FLOW_SEEN, false);
        if (first) {
            prefs.edit().putBoolean(KEY_LOG_FLOW_SEEN, true).apply();
        }
        return first;
    }
}
