// Replacement for the maker's certificate library (not served by any registry): the servers whose
// TLS certificate the user accepted (kept by server unique ID, stored in the app preferences).
package com.lanmetro.cerificate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class CertificateHelper {

    private static final String PREFS = "qcl_certificate";
    private static final String KEY_WHITE_LIST = "white_list";

    private static Context sContext = null;
    private static final Set<String> sWhiteList = new HashSet<String>();

    public static synchronized void setContext(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Reads the stored list of accepted servers. */
    public static synchronized void loadCertificateFromDB(Context context) {
        setContext(context);
        if (sContext != null) {
            sWhiteList.clear();
            sWhiteList.addAll(prefs().getStringSet(KEY_WHITE_LIST, new HashSet<String>()));
        }
    }

    public static synchronized void addWhiteList(String serverUniqueId) {
        if (serverUniqueId == null || serverUniqueId.isEmpty()) {
            return;
        }
        sWhiteList.add(serverUniqueId);
        save();
    }

    public static synchronized void removeCertification(String serverUniqueId, Context context) {
        setContext(context);
        sWhiteList.remove(serverUniqueId);
        save();
    }

    public static synchronized boolean isWhiteListed(String serverUniqueId) {
        return serverUniqueId != null && sWhiteList.contains(serverUniqueId);
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void save() {
        if (sContext != null) {
            prefs().edit().putStringSet(KEY_WHITE_LIST, new HashSet<String>(sWhiteList)).apply();
        }
    }
}
