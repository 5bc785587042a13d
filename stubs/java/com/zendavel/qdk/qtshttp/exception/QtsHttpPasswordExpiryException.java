// Replacement for the maker's download-service client library (not served by any registry):
// the account's password has expired.
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpPasswordExpiryException extends QtsHttpException {
    public QtsHttpPasswordExpiryException() {
        super();
    }

    public QtsHttpPasswordExpiryException(String message) {
        super(message);
    }
}
