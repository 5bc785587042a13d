// Replacement for Crashlytics (its old SDK is not served by any registry; the crash-report service
// can't be had here): uncaught exceptions are written to the local log, then handled as before.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static boolean sStarted = false;

    /**
     * The context argument is never read here, while the real SDK uses it to start its reporting.
     */
    public static synchronized void start(Context context) {
        if (sStarted) {
            return;
        }
        sStarted = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e(TAG, "uncaught exception in thread " + thread.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
        Log.i(TAG, "crash reports are logged locally");
    }
}
