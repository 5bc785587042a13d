// Replacement for the maker's download-service client library (not served by any registry):
// the admin account must be reset before use.
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpResetAdminException extends QtsHttpException {
    public QtsHttpResetAdminException() {
        super();
    }

    public QtsHttpResetAdminException(String message) {
        super(message);
    }
}
