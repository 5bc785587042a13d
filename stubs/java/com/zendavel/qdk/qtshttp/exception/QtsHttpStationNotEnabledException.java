// Replacement for the maker's download-service client library (not served by any registry):
// the download service is not enabled (callers of both names catch it).
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpStationNotEnabledException extends QtsHttpNotInstallOrEnabledException {
    public QtsHttpStationNotEnabledException() {
        super();
    }

    public QtsHttpStationNotEnabledException(String message) {
        super(message);
    }
}
