// Replacement for the maker's download-service client library (not served by any registry):
// a session id the box issued at login.
package com.zendavel.qdk.qtshttp;

public class QtsHttpSession {
    private final String mSid;

    public QtsHttpSession(String sid) {
        mSid = sid;
    }

    public String getSID() {
        return mSid;
    }
}
