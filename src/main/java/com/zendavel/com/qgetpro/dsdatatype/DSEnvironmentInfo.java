/*
 * Holds the BT, HTTP and FTP status strings as plain values with setters and getters; each starts
 * as an empty string, so a getter returns null only after a setter was given null.
 */
package com.zendavel.com.qgetpro.dsdatatype;

public class DSEnvironmentInfo {

    private String btStatus = "";
    private String httpStatus = "";
    private String ftpStatus = "";

    public DSEnvironmentInfo() {
        super();
    }

    public void setBtStatus(String m_btStatus) {
        this.btStatus = m_btStatus;
    }

    public void setHttpStatus(String m_httpStatus) {
        this.httpStatus = m_httpStatus;
    }

    public void setFtpStatus(String m_ftpStatus) {
        this.ftpStatus = m_ftpStatus;
    }

    public String getBtStatus() {
        return btStatus;
    }

    public String getHttpStatus() {
        return httpStatus;
    }

    public String getFtpStatus() {
        return ftpStatus;
    }
}
