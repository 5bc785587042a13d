// Replacement for the maker's download-service client library (not served by any registry):
// the box could not send the 2-step emergency code mail.
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttp2StepMailFailedToSendException extends QtsHttpException {
    public QtsHttp2StepMailFailedToSendException() {
        super();
    }

    public QtsHttp2StepMailFailedToSendException(String message) {
        super(message);
    }
}
