// Replacement for the maker's download-service client library (not served by any registry):
// the box refused the system login (wrong user name or password), with its 2-step counters.
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpAuthorizationFailedException extends QtsHttpException {
    private final int mEmergencyTryCount;
    private final int mEmergencyTryLimit;
    private final boolean mLostPhone;

    public QtsHttpAuthorizationFailedException(String message, int emergencyTryCount, int emergencyTryLimit, boolean lostPhone) {
        super(message);
        mEmergencyTryCount = emergencyTryCount;
        mEmergencyTryLimit = emergencyTryLimit;
        mLostPhone = lostPhone;
    }

    public int getEmergencyTryCount() {
        return mEmergencyTryCount;
    }

    public int getEmergencyTryLimit() {
        return mEmergencyTryLimit;
    }

    public boolean getLostPhone() {
        return mLostPhone;
    }
}
