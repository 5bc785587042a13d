// Replacement for the maker's download-service client library (not served by any registry):
// the account may not use the download service.
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpPermissionDeniedException extends QtsHttpException {
    public QtsHttpPermissionDeniedException() {
        super();
    }

    public QtsHttpPermissionDeniedException(String message) {
        super(message);
    }
}
