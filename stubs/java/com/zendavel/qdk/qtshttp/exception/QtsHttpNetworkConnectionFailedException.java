// Replacement for the maker's download-service client library (not served by any registry):
// the box could not be reached (refused, timed out, unknown host).
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpNetworkConnectionFailedException extends QtsHttpException {
    public QtsHttpNetworkConnectionFailedException() {
        super();
    }

    public QtsHttpNetworkConnectionFailedException(String message) {
        super(message);
    }
}
