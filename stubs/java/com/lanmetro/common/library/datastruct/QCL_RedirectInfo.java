// Replacement for the maker's common library (not served by any registry): where an HTTP request
// was redirected to (host and port of the Location header).
package com.lanmetro.common.library.datastruct;

public class QCL_RedirectInfo {

    private final String redirectIp;
    private final int redirectPort;

    public QCL_RedirectInfo(String redirectIp, int redirectPort) {
        this.redirectIp = redirectIp;
        this.redirectPort = redirectPort;
    }

    public String getRedirectIp() {
        return redirectIp;
    }

    public int getRedirectPort() {
        return redirectPort;
    }
}
