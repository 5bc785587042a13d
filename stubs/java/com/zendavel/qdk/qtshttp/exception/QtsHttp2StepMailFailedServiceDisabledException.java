// Replacement for the maker's download-service client library (not served by any registry):
// the box has no mail service for the 2-step emergency code.
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttp2StepMailFailedServiceDisabledException extends QtsHttpException {
    public QtsHttp2StepMailFailedServiceDisabledException() {
        super();
    }

    public QtsHttp2StepMailFailedServiceDisabledException(String message) {
        super(message);
    }
}
