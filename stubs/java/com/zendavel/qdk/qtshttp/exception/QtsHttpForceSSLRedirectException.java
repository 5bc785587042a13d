// Replacement for the maker's download-service client library (not served by any registry):
// the box only accepts HTTPS and names the address and port to use instead.
package com.zendavel.qdk.qtshttp.exception;

public class QtsHttpForceSSLRedirectException extends QtsHttpException {
    private final String mRedirectIPAddress;
    private final int mRedirectPort;

    public QtsHttpForceSSLRedirectException(String redirectIPAddress, int redirectPort) {
        super("https required: " + redirectIPAddress + ":" + redirectPort);
        mRedirectIPAddress = redirectIPAddress;
        mRedirectPort = redirectPort;
    }

    public String getRedirectIPAddress() {
        return mRedirectIPAddress;
    }

    public int getRedirectPort() {
        return mRedirectPort;
    }
}
