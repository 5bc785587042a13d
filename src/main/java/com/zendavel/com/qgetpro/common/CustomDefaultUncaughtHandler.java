/*
 * Logs every uncaught exception, then hands it to the previous default handler only when the
 * callback runs on the main thread's Looper. Exceptions on other threads are logged but not passed
 * on.
 */
package com.zendavel.com.qgetpro.common;

import android.os.Looper;

import com.lanmetro.debugtools.DebugLog;

public class CustomDefaultUncaughtHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Read when the instance is constructed, so it holds whatever handler was the default before
     * this one was installed; it may be null.
     */
    private final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        System.out.println("You crashed thread " + t.getName());
        System.out.println("Exception was: " + e);
        DebugLog.log(e);
        e.printStackTrace();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (defaultUncaughtExceptionHandler != null) {
                defaultUncaughtExceptionHandler.uncaughtException(t, e);
            }
        }
    }

}
