// Replacement for the maker's download-service client library (not served by any registry):
// base of the checked errors the client raises.
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpException extends Exception {
    public QtsHttpException() {
        super();
    }

    public QtsHttpException(String message) {
        super(message);
    }
}
