// Replacement for the maker's download-service client library (not served by any registry):
// the task to add is already on the box (no new task could be made from it).
package com.zendavel.qdk.qtshttp.exception.Qget;

import com.zendavel.qdk.qtshttp.exception.QtsHttpException;

public class QtsNoTaskAvailableException extends QtsHttpException {
    public QtsNoTaskAvailableException() {
        super();
    }

    public QtsNoTaskAvailableException(String message) {
        super(message);
    }
}
