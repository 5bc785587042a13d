// Replacement for the maker's common library (not served by any registry): Android version checks.
package com.lanmetro.common.library.util;

import android.os.Build;

public class QCL_AndroidVersion {

    /** Android 13 (API 33) or later. */
    public static boolean isTiramisuOrLatter() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
