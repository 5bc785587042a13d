// Replacement for the maker's cloud-storage client library (not served by any registry): the cloud
// storage service can't be had here, so its domain is this machine and requests stay on loopback.
package com.zendavel.cloud;

import android.content.Context;

public class QnapCloud {

    private static final String LOOPBACK = "127.0.0.1";

    public static String getStorageDomain(Context context) {
        return LOOPBACK;
    }
}
