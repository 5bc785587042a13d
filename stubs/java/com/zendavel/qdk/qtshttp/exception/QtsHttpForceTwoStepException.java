// Replacement for the maker's download-service client library (not served by any registry):
// the box requires 2-step verification to be set up for this account.
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpForceTwoStepException extends QtsHttpException {
    public QtsHttpForceTwoStepException() {
        super();
    }

    public QtsHttpForceTwoStepException(String message) {
        super(message);
    }
}
