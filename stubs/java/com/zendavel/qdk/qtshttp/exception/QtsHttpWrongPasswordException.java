// Replacement for the maker's download-service client library (not served by any registry):
// wrong user name or password at the download service login.
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpWrongPasswordException extends QtsHttpException {
    public QtsHttpWrongPasswordException() {
        super();
    }

    public QtsHttpWrongPasswordException(String message) {
        super(message);
    }
}
