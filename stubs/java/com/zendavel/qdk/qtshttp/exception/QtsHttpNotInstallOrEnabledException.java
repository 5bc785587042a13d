// Replacement for the maker's download-service client library (not served by any registry):
// the download service is not installed or not enabled.
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpNotInstallOrEnabledException extends QtsHttpException {
    public QtsHttpNotInstallOrEnabledException() {
        super();
    }

    public QtsHttpNotInstallOrEnabledException(String message) {
        super(message);
    }
}
