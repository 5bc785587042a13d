// Replacement for the maker's download-service client library (not served by any registry):
// cancellation token of one or more client calls. It is cancelled by cancel() or when the object
// given to setObject (the caller's result controller) reports isCancelled(); the calls check it
// before each request, and cancel() also drops the connection in progress.
package com.zendavel.qdk.qtshttp;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;

public class QtsHttpCancelController {
    private volatile boolean mCancelled = false;
    private volatile Object mObject = null;
    private volatile HttpURLConnection mConnection = null;

    public void setObject(Object resultController) {
        mObject = resultController;
    }

    public void cancel() {
        mCancelled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    public boolean isCancelled() {
        if (mCancelled) {
            return true;
        }
        Object object = mObject;
        if (object == null) {
            return false;
        }
        try {
            Method method = object.getClass().getMethod("isCancelled");
            method.setAccessible(true);
            return Boolean.TRUE.equals(method.invoke(object));
        } catch (Exception e) {
            return false;
        }
    }

    void setConnection(HttpURLConnection connection) {
        mConnection = connection;
    }
}
