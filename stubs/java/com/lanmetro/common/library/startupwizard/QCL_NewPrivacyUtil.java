// Replacement for the maker's common library (not served by any registry): whether the user has
// accepted the privacy terms (a stored setting) and who to tell about it.
package com.lanmetro.common.library.startupwizard;

import android.content.Context;

public class QCL_NewPrivacyUtil {

    public interface UserAcceptListener {
        void onUserAccept(boolean isAccept);
    }

    private static final String PREFS = "qcl_privacy";
    private static final String KEY_ACCEPTED = "accepted";

    /** Registers the listener and tells it the current choice at once. */
    public static void setUserAcceptListener(Context context, UserAcceptListener listener) {
        if (context == null || listener == null) {
            return;
        }
        listener.onUserAccept(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ACCEPTED, false));
    }
}
