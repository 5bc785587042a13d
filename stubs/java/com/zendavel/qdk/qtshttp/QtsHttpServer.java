// Replacement for the maker's download-service client library (not served by any registry):
// one connection to a box. System login is GET /cgi-bin/authLogin.cgi (XML reply, password
// Base64-encoded); the download service logs in through /downloadstation/V4/Misc/Login. After a
// login, openSystem()/openDownloadStation() hand out the logged-in service objects.
package com.zendavel.qdk.qtshttp;

import android.content.Context;

import com.zendavel.qdk.qtshttp.downloadstation.DownloadStation;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedServiceDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedToSendException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNeedTwoStepException;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;

public class QtsHttpServer {
    private final QtsHttpServerInfo mInfo;
    private int mSystemPort = 8080;
    private int mSystemSSLPort = 443;
    private int mDownloadStationPort = -1;
    private int mDownloadStationSSLPort = -1;
    private int mTimeout = 30000;
    private String mXForwardIp = "";
    private QtsHttpVerifyType mVerifyType = null;
    private String mVerifyString = "";
    private QtsHttpSystem mSystem = null;
    private DownloadStation mDownloadStation = null;

    public QtsHttpServer(QtsHttpServerInfo info, Context context) {
        mInfo = info;
    }

    public void setSystemPortNum(int port) {
        mSystemPort = port;
    }

    public void setSystemSSLPortNum(int port) {
        mSystemSSLPort = port;
    }

    public void setDownloadStationPortNum(int port) {
        mDownloadStationPort = port;
    }

    public void setDownloadStationSSLPortNum(int port) {
        mDownloadStationSSLPort = port;
    }

    public void setTimeout(int timeoutMillis) {
        mTimeout = timeoutMillis;
    }

    public void setXForwardIp(String ip) {
        mXForwardIp = ip == null ? "" : ip;
    }

    public void set2StepVerifyString(QtsHttpVerifyType type, String value) {
        mVerifyType = type;
        mVerifyString = value == null ? "" : value;
    }

    private QtsHttpRequest systemRequest() {
        return new QtsHttpRequest(mInfo.mHostName, mInfo.mSSL ? mSystemSSLPort : mSystemPort, mInfo.mSSL, mTimeout,
                mXForwardIp, mInfo.mSslCertificatePass);
    }

    private QtsHttpRequest downloadStationRequest() {
        int port = mInfo.mSSL ? mDownloadStationSSLPort : mDownloadStationPort;
        if (port <= 0) {
            port = mInfo.mSSL ? mSystemSSLPort : mSystemPort;
        }
        return new QtsHttpRequest(mInfo.mHostName, port, mInfo.mSSL, mTimeout, mXForwardIp, mInfo.mSslCertificatePass);
    }

    private String authLoginQuery(String... extra) {
        StringBuilder sb = new StringBuilder("/cgi-bin/authLogin.cgi?");
        sb.append(QtsHttpRequest.query("user", mInfo.mUserName, "pwd", QtsHttpRequest.encodePassword(mInfo.mPassword),
                "service", "1"));
        if (mInfo.mRemember) {
            sb.append("&remme=1");
        }
        if (!mInfo.mQtoken.isEmpty()) {
            sb.append('&').append(QtsHttpRequest.query("qtoken", mInfo.mQtoken));
        }
        if (extra.length > 0) {
            sb.append('&').append(QtsHttpRequest.query(extra));
        }
        return sb.toString();
    }

    public void login(QtsHttpStationType type, QtsHttpCancelController cc) throws QtsHttpException {
        if (type == QtsHttpStationType.QTS_HTTP_STATION_TYPE_DOWNLOAD_STATION) {
            mDownloadStation = DownloadStation.login(downloadStationRequest(), mInfo.mUserName, mInfo.mPassword, cc);
        } else {
            systemLogin(authLoginQuery(), cc);
        }
    }

    /** Login with the code or answer given to set2StepVerifyString. */
    public void loginBy2Step(QtsHttpStationType type, QtsHttpCancelController cc) throws QtsHttpException {
        if (type == QtsHttpStationType.QTS_HTTP_STATION_TYPE_DOWNLOAD_STATION) {
            login(type, cc);
            return;
        }
        String key = mVerifyType == QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_ANSWER ? "security_answer" : "security_code";
        systemLogin(authLoginQuery(key, mVerifyString), cc);
    }

    private void systemLogin(String pathAndQuery, QtsHttpCancelController cc) throws QtsHttpException {
        QtsHttpRequest request = systemRequest();
        String reply = request.get(pathAndQuery, cc);
        if ("1".equals(QtsHttpRequest.xmlValue(reply, "authPassed"))) {
            mSystem = new QtsHttpSystem(request, reply);
            return;
        }
        mSystem = null;
        int count = toInt(QtsHttpRequest.xmlValue(reply, "emergencyTryCount"));
        int limit = toInt(QtsHttpRequest.xmlValue(reply, "emergencyTryLimit"));
        boolean lostPhone = "1".equals(QtsHttpRequest.xmlValue(reply, "lost_phone"));
        if ("1".equals(QtsHttpRequest.xmlValue(reply, "need_2sv"))) {
            throw new QtsHttpNeedTwoStepException("2-step verification needed", count, limit, lostPhone);
        }
        throw new QtsHttpAuthorizationFailedException("login refused", count, limit, lostPhone);
    }

    /** Asks the box to mail an emergency 2-step code; its counters then come with openSystem(). */
    public void send2StepEmergencyMail(QtsHttpStationType type, QtsHttpCancelController cc) throws QtsHttpException {
        QtsHttpRequest request = systemRequest();
        String reply = request.get(authLoginQuery("send_mail", "1"), cc);
        mSystem = new QtsHttpSystem(request, reply);
        String sent = QtsHttpRequest.xmlValue(reply, "mail_sent");
        if ("-1".equals(sent)) {
            throw new QtsHttp2StepMailFailedServiceDisabledException("mail service disabled");
        }
        if (!"1".equals(sent)) {
            throw new QtsHttp2StepMailFailedToSendException("mail not sent");
        }
    }

    /** language is the box's language code (ENG, TCH, ...). */
    public String get2StepSecurityQuestion(QtsHttpStationType type, QtsHttpCancelController cc, String language)
            throws QtsHttpException {
        String reply = systemRequest().get(authLoginQuery("get_question", "1", "lang", language), cc);
        return QtsHttpRequest.xmlValue(reply, "security_question");
    }

    /** The system service before any login (model and firmware only). */
    public QtsHttpSystem getSystemInformation(QtsHttpCancelController cc) throws QtsHttpException {
        QtsHttpRequest request = systemRequest();
        return new QtsHttpSystem(request, request.get("/cgi-bin/authLogin.cgi", cc));
    }

    /** Re-reads model, firmware and id of the logged-in box; sid "" means this login's session. */
    public void refreshSystemInfo(String sid, QtsHttpCancelController cc) {
        if (mSystem == null) {
            return;
        }
        String useSid = sid == null || sid.isEmpty() ? mSystem.getSid() : sid;
        try {
            mSystem.update(systemRequest().get("/cgi-bin/sysinfoReq.cgi?"
                    + QtsHttpRequest.query("appsjson", "1", "sid", useSid), cc));
        } catch (QtsHttpException e) {
            // the values of the login reply stay
        }
    }

    public Object openSystem() {
        return mSystem;
    }

    public Object openDownloadStation() {
        return mDownloadStation;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
