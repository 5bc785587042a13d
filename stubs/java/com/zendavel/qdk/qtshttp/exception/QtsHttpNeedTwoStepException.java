// Replacement for the maker's download-service client library (not served by any registry):
// the system login needs a 2-step code or security answer, with the box's emergency counters.
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpNeedTwoStepException extends QtsHttpException {
    private final int mEmergencyTryCount;
    private final int mEmergencyTryLimit;
    private final boolean mLostPhone;

    public QtsHttpNeedTwoStepException(String message, int emergencyTryCount, int emergencyTryLimit, boolean lostPhone) {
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
