// Replacement for the maker's download-service client library (not served by any registry):
// where and as whom to connect: host, account, https flag and whether the user accepted the
// box's certificate; the remembered-login token (qtoken) lets the box skip 2-step verification.
package com.zendavel.qdk.qtshttp;

public class QtsHttpServerInfo {
    final String mHostName;
    final String mUserName;
    final String mPassword;
    final boolean mSSL;
    final boolean mSslCertificatePass;
    boolean mRemember = false;
    String mQtoken = "";

    public QtsHttpServerInfo(String hostName, String userName, String password, boolean ssl, String vlinkId,
                             String serverUniqueId, boolean sslCertificatePass) {
        mHostName = hostName;
        mUserName = userName == null ? "" : userName;
        mPassword = password == null ? "" : password;
        mSSL = ssl;
        mSslCertificatePass = sslCertificatePass;
    }

    public QtsHttpServerInfo(String hostName, String userName, String password, boolean ssl, String vlinkId,
                             String serverUniqueId, boolean sslCertificatePass, boolean isViaVlink) {
        this(hostName, userName, password, ssl, vlinkId, serverUniqueId, sslCertificatePass);
    }

    public String getHostName() {
        return mHostName;
    }

    public void setRemember(boolean remember) {
        mRemember = remember;
    }

    public void setQtoken(String qtoken) {
        mQtoken = qtoken == null ? "" : qtoken;
    }
}
