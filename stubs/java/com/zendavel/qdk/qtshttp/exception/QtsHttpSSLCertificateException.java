// Replacement for the maker's download-service client library (not served by any registry):
// the box's TLS certificate was not accepted.
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpSSLCertificateException extends QtsHttpException {
    public QtsHttpSSLCertificateException() {
        super();
    }

    public QtsHttpSSLCertificateException(String message) {
        super(message);
    }
}
