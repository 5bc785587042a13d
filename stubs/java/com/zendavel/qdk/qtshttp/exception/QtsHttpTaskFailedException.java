// Replacement for the maker's download-service client library (not served by any registry):
// the download service refused a task request; the message is its numeric error code.
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpTaskFailedException extends QtsHttpException {
    public QtsHttpTaskFailedException() {
        super();
    }

    public QtsHttpTaskFailedException(String message) {
        super(message);
    }
}
