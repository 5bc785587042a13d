/*
 * Logs a client into a NAS's download station and runs follow-up account and package operations on
 * the same NAS. login walks the candidate addresses and may first confirm the device's MAC0. It
 * then reads firmware and web ports from authLogin.cgi, opens the station through
 * DownloadStationWrapper, and on failure falls back to a system login that picks the error code.
 * Results reach the caller through the QBW_CommandResultController's flags and codes and through
 * the returned QCL_Session, which stays empty on failure. The static mHttpSystem is shared by all
 * instances: the login paths and sendSecurityCodeByMail assign it, and the package and volume
 * methods read it. Both setRequest overloads carry every raw GET and map network failures to error
 * codes.
 */
package com.zendavel.login.controller;

import android.content.Context;
import android.os.SystemClock;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.login.common.CommonFunctions;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.login.common.util.HttpRequestHelper;
import com.zendavel.login.servermanager.CommonResource;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.QtsHttpVerifyType;
import com.zendavel.qdk.qtshttp.downloadstation.DownloadStation;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedServiceDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedToSendException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotInstallOrEnabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPermissionDeniedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpWrongPasswordException;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.system.SYSAvailableAppEntry;
import com.zendavel.qdk.qtshttp.system.SYSVolumeInfo;
import com.zendavel.tutkcontroller.VlinkController;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Most methods take the server from their arguments or from the controller. The mServer kept by
 * the constructor is only touched when login clears its qtoken before falling back to two-step
 * verification.
 */
public class DownloadStationAPI implements QBW_AuthenticationAPI {
    /**
     * Matched as a substring of the lower-cased connect address. On a first login, a
     * wrong-password result moves on to the next address only when the address contains this text.
     */
    public static final  String MYQNAPCLOUD_LOWER_CASE   = "myqnapcloud";
    /**
     * Minimum firmware for the station API used here. It is compared in two ways: through
     * validNASFWversion, and through plain String.compareTo, which orders character by character.
     * Under compareTo "4.3.0" passes because '3' follows '2', and "4.1.9" fails.
     */
    public static final  String SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION   = "4.2.0";

    /**
     * Scheme prefixes. verify picks plain HTTP only when the session's SSL value equals SSLOFF.
     * loginTwoStepVerification marks an SSL login as passed only when that value equals SSLON.
     */
    public static final  String SSLON                    = "https://";
    public static final  String SSLOFF                   = "http://";

    /**
     * Used as the station and system port only when the address item's port string is empty: 443
     * for SSL and 8080 otherwise.
     */
    private static final String SSLON_NUMBER             = "443";
    private static final String SSLOFF_NUMBER            = "8080";


    /**
     * Key under which the logged-in DownloadStation object is stored in the session's extra info.
     * login reads it back from there to get the sid.
     */
    private static final String QGET_QDK = "DownloadStation";
    private static final int MAX_LOGIN_RETRY_COUNT = 5;

    private static final String TAG = "[QNAP]---";
    public static int mInternalHttpPort                         = 0;
    public static int mInternalHttpsPort                        = 0;
    public static int mExternalHttpPort                         = 0;
    public static int mExternalHttpsPort                        = 0;
    public static String mHappyGetList                            = "";
    public static String nasAuthSid                            = "";
    public static String dsAuthSid                            = "";


    /**
     * Verify types for loginTwoStepVerification. ANSWER sends the security answer, CODE sends the
     * security code, and NORMAL does a plain system login with no verify string.
     */
    public static final int TWO_STEP_VERIFY_BY_ANSWER            = 0;
    public static final int TWO_STEP_VERIFY_BY_CODE              = 1;
    public static final int TWO_STEP_VERIFY_BY_NORMAL            = 2;


    public static final int WMF2_SUCCESS                         = 0;
    public static final int WMF2_FAILED                          = 1;

    public static final int WMF2_QSYNC_NOT_ENABLE                = -1;
    public static final int   WMF2_NOT_QSYNC_USER                = -2;


    /**
     * Static, so every instance shares the last system handle assigned by any login path,
     * getStationInstallStatus, installStation, enableStation or sendSecurityCodeByMail.
     * getQpkgStatus and isInstallStationVolumeSelectable use whatever handle is there at the time.
     */
    private static QtsHttpSystem mHttpSystem = null;

    private Context mContext = null;
    private QCL_Server mServer = null;
    private String mFirmwareVersion = "";
    /**
     * Replaced with a fresh wrapper on every station login attempt, so it always belongs to the
     * most recent QtsHttpServer.
     */
    private DownloadStationWrapper mDsWrapper = null;
    private QtsHttpServer mHttpServer = null;
    /**
     * Cancel controller shared by the package status, volume and system information queries.
     * loginTwoStepVerification attaches mCommandResultController to it before its package query.
     */
    private QtsHttpCancelController mControl = new QtsHttpCancelController();
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    /**
     * Only stores the context and server; no request is made until a method is called.
     */
    public DownloadStationAPI(Context context, QCL_Server server) {
        mContext = context;
        mServer = server;
    }

    public static int getInternalHttpPort(){
        return mInternalHttpPort;
    }

    public static  int getInternalHttpsPort(){
        return mInternalHttpsPort;
    }

    public  static int getExternalHttpPort(){
        return mExternalHttpPort;
    }

    public static int getExternalHttpsPort(){
        return mExternalHttpsPort;
    }

    /**
     * Tries each QCL_IPInfoItem in order and returns at the first address that settles the
     * outcome, whether success or a definitive failure; otherwise it moves on with the continue
     * flag set. On success the returned session carries the sid and the DownloadStation object,
     * and the controller's error code is 0. On failure the session is the empty one created here,
     * or whatever loginTwoStepVerification returned, and the controller's error code says why.
     */
    @Override
    public QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController crc) {

        QCL_Session session = new QCL_Session();
        // Set when an empty reply from an SSL server left code 41. It is checked after the loop so
        // that, if no address succeeded, the caller sees 41 rather than the generic 2 from the
        // last attempt.
        boolean bHasCertificateException = false;
        String destUrl = "";
        String port = "";
        String xmlstring = "";
        int connectType = 0;
        int method = 0;
        int qdkLoginStatus = -1;
        String connectAddr = "";
        // Ports already used for the current address, each keyed by itself. Cleared for every
        // address and consulted before the user-input port retry, so the same port is never
        // requested twice for one address.
        HashMap<String,String> alreadyTryPortList = new HashMap<String, String>();
        ArrayList<String> ignoreConnectAddressList = new ArrayList<String>();

        // The server, vlink controller and listener come from authInfo, not from the constructor.
        // statusListener may be null and is checked before every notification.
        VlinkController vlinkController = authInfo.getVlinkController();
        QCL_Server server = authInfo.getServer();
        QBW_LoginStatusListener statusListener = authInfo.getLoginStatusListener();

        try {
            DebugLog.log("server getUniqueID = " + server.getUniqueID());
            DebugLog.log("System.currentTimeMillis() : " + System.currentTimeMillis());
            // A server whose firmware version is the empty string counts as a first login. That
            // skips the MAC0 check and changes how a wrong password is handled in the
            // qdkLoginStatus 4 branch.
            boolean bIsFirstLogin = false;
            String strNewMAC0 = "";
            String oldMAC0 = "";
            boolean bSameNasConfirmSuccess = false;
            if(server != null && server.getFWversion() != null && server.getFWversion().equals("")){
                DebugLog.log("server.getFWversion() = " + server.getFWversion());
                bIsFirstLogin = true;
            }
            port = server.getPort();
            for(QCL_IPInfoItem connectItem : authInfo.getIPInfoList()){
                // The continue flag is reset for each address and set true only on paths that move
                // on, so after the loop it reflects the last attempt.
                crc.setContinueLogin(false);
                alreadyTryPortList.clear();
                // Cancellation is checked before each network step. A cancelled login returns the
                // empty session and leaves the error code untouched.
                if(crc != null && crc.isCancelled()){
                    return session;
                }
                xmlstring = "";
                connectAddr = connectItem.getAddress().toLowerCase();
                connectType = connectItem.getConnectIPType();
                method = 0;
                port = connectItem.getPort();
                // Integer.valueOf throws on an empty or non-numeric port, which leaves the loop
                // through the outer catch with code 2. A port below 1, such as "0", falls back to
                // the server's configured port.
                int transferPort = Integer.valueOf(port);
                if (transferPort < 1){
                    port = server.getPort();
                }

                // Don't try same connect address
                if(!connectItem.getOneTry() && server.isAlreadyTry(connectAddr,port) && connectType != 5){
                    // Reached only for an address and port already tried. One-try items and
                    // connect type 5 are always attempted again.
                    crc.setContinueLogin(true);
                    continue;
                }
                if(statusListener != null) {
                    String strOutputConnectAddr = connectAddr;
                    if(strOutputConnectAddr.equals("cloudlinkretry")){
                        strOutputConnectAddr = "cloudlink";
                    }
                    if (DebugLog.getEnable() && (connectAddr.equals("cloudlink")||connectAddr.equals("cloudlinkretry"))){
                        String prepare_port_mapping = " "+mContext.getResources().getString(R.string.status_prepare_port_mapping);
                        strOutputConnectAddr = "127.0.0.1" + prepare_port_mapping;
                    }
                    statusListener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(strOutputConnectAddr));
                }

                if(crc != null && crc.isCancelled()){
                    return session;
                }

                // Cloud-link addresses are reached through the local loopback. method is 6 for
                // connect type 5 and 5 otherwise; setRequest uses it to raise its timeouts to 120
                // s or 60 s instead of 30 s, and it is stored as the session's login method.
                if(connectAddr.equals("cloudlink") || connectAddr.equals("cloudlinkretry")){
                    connectAddr = "127.0.0.1";
                    if(connectType == 5){
                        method = 6;
                    }else {
                        method = 5;
                    }
                }

                if(statusListener != null && DebugLog.getEnable()) {
                    statusListener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(connectAddr) + ":" + port);
                }

                if(crc != null && crc.isCancelled()){
                    return session;
                }

                // bCheckMac0 stays true unless the device's MAC0 matches the stored one, and while
                // it is true a failed authPassed triggers the port retry below. The probe runs
                // only on repeat logins to firmware 4.0.0 or later that have a stored MAC0.
                boolean bCheckMac0 = true;
                bSameNasConfirmSuccess = false;
                //check mac0
                oldMAC0 = server.getMAC0();

                if (!bIsFirstLogin) {
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", server.getFWversion())) {
                        if (oldMAC0.equals("")) {
                            bCheckMac0 = true;
                        } else {
                            DebugLog.log("calling getMAC0BeforeLogin()");
                            // If the controller holds 102 after the probe and the server uses SSL,
                            // the code becomes 41. login then stops, with the last address
                            // recorded for the caller.
                            strNewMAC0 = getMAC0BeforeLogin(server, connectAddr, method, port, crc);
                            if(crc.getErrorCode() == 102 && server.getSSL().equals("1")){
                                crc.setErrorCode(41);
                                crc.setLastConnectionIP(connectAddr);
                                return session;
                            }
                            // An empty probe result, for example a reply without MAC0, leaves
                            // bCheckMac0 true and login goes on. A different MAC0 means another
                            // device answered: login stops if the break flag is set and otherwise
                            // tries the next address.
                            if (!strNewMAC0.equals("")) {
                                if (oldMAC0.equalsIgnoreCase(strNewMAC0)){
                                    bCheckMac0 = false;
                                    bSameNasConfirmSuccess = true;
                                }else {
                                    if (crc.getBreakFlag()) {

                                        return session;
                                    } else {
                                        crc.setContinueLogin(true);
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }

                DebugLog.log(" bCheckMac0 = " + bCheckMac0 + " ,bSameNasConfirmSuccess = " + bSameNasConfirmSuccess);

                String username;
                {
                    //setRequest
                    DebugLog.log("==== setRequest start ==");
                    // URLEncoder encodes spaces as '+', which replaceBlank turns into %20. A
                    // literal '+' in the name was already encoded as %2B, so it is not affected.
                    // Example: "my user" becomes "my+user" and then "my%20user".
                    username = replaceBlank(URLEncoder.encode(server.getUsername(), "UTF-8"));
                    String password = server.getPassword();
                    // The password is passed through ezEncode and then URL-encoded before it goes
                    // into the query string.
                    String encodePassword = QCL_PasswordEncode.ezEncode(password);
                    String encodeResult = URLEncoder.encode(encodePassword, "UTF-8");

                    if (!connectAddr.equals("")) {

                        // SSL "1" selects HTTPS (isHttp false), with certificate settings taken
                        // from this server. Any other value uses plain HTTP.
                        if (server.getSSL().equals("1")) {
                            destUrl = "https://" + QCL_BoxServerUtil.transferHostNameToIP(connectAddr) + ":" + port + "/cgi-bin/authLogin.cgi?" + "user=" + username + "&pwd=" + encodeResult + "&service=1";
                            xmlstring = setRequest(session, server, destUrl, false, method, crc);
                        } else {
                            destUrl = "http://" + QCL_BoxServerUtil.transferHostNameToIP(connectAddr) + ":" + port + "/cgi-bin/authLogin.cgi?" + "user=" + username + "&pwd=" + encodeResult + "&service=1";
                            xmlstring = setRequest(session, server, destUrl, true, method, crc);
                        }

                        // the password part of the URL is left out of the log
                        DebugLog.log("destUrl: " + destUrl.substring(0, destUrl.indexOf("&pwd=")));
                        // The reply may be empty here; setRequest has already put the failure code
                        // on the controller.
                        DebugLog.log("xmlstring: " + xmlstring);
                        // Marks the address and port as tried, so later items with the same
                        // address are skipped by the check at the top of the loop.
                        server.addAlreadyTryAddress(connectItem.getAddress());
                        alreadyTryPortList.put(port, port);
                        //parse mFirmwareVersion
                        Document docResult = (new CommonFunctions(xmlstring.toString())).getDoc();
                        // mFirmwareVersion keeps the version from this first reply. The firmware
                        // limit check further down uses it even when a port retry has replaced
                        // xmlstring.
                        mFirmwareVersion = parseFirmwareVersion(docResult);
                    }
                }
                String isPass = "0";
                String checkFirmwareVersion = "";
                String modelName = "";
                String internalModelName = "";
                String displayModelName = "";
                String webServerPort = "";
                String webServerPortSSL = "";
                int webInternalPort = 80;
                boolean isAdmin = false;

                // An empty reply leaves isPass "0" and checkFirmwareVersion empty, which routes to
                // the port retry or to the connect-failure branch. A non-empty reply must carry a
                // numeric isAdmin tag, otherwise Integer.valueOf throws into the outer catch.
                if(xmlstring.length() > 0) {
                    CommonFunctions cf = new CommonFunctions(xmlstring.toString());
                    isPass = cf.getTagValue("authPassed");
                    webServerPort = cf.getTagValue("QWebPort");
                    webServerPortSSL = cf.getTagValue("QWebSSLPort");
                    checkFirmwareVersion = parseFirmwareVersion(cf.getDoc());
                    isAdmin = Integer.valueOf(cf.getTagValue("isAdmin")) == 1 ? true : false;
                    modelName = cf.getTagValue("modelName");
                    internalModelName = cf.getTagValue("internalModelName");
                    displayModelName = cf.getTagValue("displayModelName");
                    DebugLog.log("modelName = " + modelName);
                    DebugLog.log("internalModelName = " + internalModelName);
                    DebugLog.log("displayModelName = " + displayModelName);
                    // For port types 1 and 2, the NAS's own web port replaces the default 80 in
                    // the static Parameter.webServerPort; the SSL or plain port is chosen to match
                    // the server. On success that value becomes the session's WebDAV port.
                    if(connectItem.getPorttype() == 1 || connectItem.getPorttype() == 2){
                        if (server.getSSL().equals("1")) {
                            if (webServerPortSSL != null && !webServerPortSSL.equals("")) {
                                webInternalPort = Integer.parseInt(webServerPortSSL);
                            }
                        } else {
                            if (webServerPort != null && !webServerPort.equals("")) {
                                webInternalPort = Integer.parseInt(webServerPort);
                            }
                        }
                        Parameter.webServerPort = webInternalPort;
                        DebugLog.log("webInternalPort:" + webInternalPort);
                    }

                }
                DebugLog.log("checkFirmwareVersion = " + checkFirmwareVersion);
                // This is string order, not numeric order. A reply without a firmware version
                // gives "", which sorts before "4.2.0", so no station login is attempted and
                // qdkLoginStatus stays -1.
                if (null != checkFirmwareVersion && checkFirmwareVersion.compareTo(SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION) >= 0) {
                    if (!connectAddr.equals("")) {
                        QtsHttpServerInfo serverInfo = new QtsHttpServerInfo(connectAddr, server.getUsername(), server.getPassword(), server.isSSL(), "", server.getUniqueID(),server.isSslCertificatePass());

                        mHttpServer = new QtsHttpServer(serverInfo, mContext);
                        qdkLoginStatus = -1;
                        try {
                            // The station and system ports get the same number: the item's port,
                            // or the 443/8080 default when the port is empty.
                            if (server.getSSL().equals("1")) {
                                int portNumber;
                                if(!port.equals("")) {
                                    portNumber = Integer.parseInt(port);
                                } else {
                                    portNumber = Integer.parseInt(SSLON_NUMBER);
                                }
                                mHttpServer.setDownloadStationSSLPortNum(portNumber);
                                mHttpServer.setSystemSSLPortNum(portNumber);
                            } else {
                                int portNumber;
                                if(!port.equals("")) {
                                    portNumber = Integer.parseInt(port);
                                } else {
                                    portNumber = Integer.parseInt(SSLOFF_NUMBER);
                                }
                                mHttpServer.setDownloadStationPortNum(portNumber);
                                mHttpServer.setSystemPortNum(portNumber);
                            }
                            // qdkLoginStatus records the outcome: 0 logged in, -1 not installed or
                            // not enabled (left at its preset value), 4 wrong password, 6
                            // permission denied, -2 any other failure.
                            mDsWrapper = new DownloadStationWrapper(mContext, server);
                            DownloadStation dsObj = mDsWrapper.login(mHttpServer);
                            session.setExtraInfo(QGET_QDK, dsObj);
                            qdkLoginStatus = 0;
                        } catch (QtsHttpNotInstallOrEnabledException e) {
                            // station not installed or not enabled, status stays -1
                        } catch (QtsHttpWrongPasswordException e) {
                            qdkLoginStatus = 4;
                        } catch (QtsHttpPermissionDeniedException e) {
                            qdkLoginStatus = 6;
                        } catch (Exception e) {
                            qdkLoginStatus = -2;
                        }

                        server.addAlreadyTryAddress(connectItem.getAddress());
                    }
                }
                // Loopback (cloud-link) attempts never enter the port retry.
                if(connectAddr.equals("127.0.0.1") ) {
                    //do nothing

                } else if (xmlstring.length() == 0 || (bCheckMac0 && isPass.equals("0"))){
                    if(connectItem.isUseUserInputPort()){
                        {
                            server.getUserInputExternalPort();
                            String nextPriorityPort = "";
                            // Port type 1 retries the user's external port; any other type retries
                            // the internal one.
                            if(connectItem.getPorttype() == 1){
                                nextPriorityPort = server.getUserInputExternalPort();
                            }else {
                                nextPriorityPort = server.getUserInputInternalPort();
                            }
                            // Only host port modes 0 and 1 retry, and only with a port not yet
                            // used for this address. For example, if the first attempt already
                            // used 8080 and the user's port is 8080, no second request is made.
                            if(server.getHostUseInputPortMode() == 0 ||
                                    server.getHostUseInputPortMode() == 1 ) {
                                if(alreadyTryPortList.get(nextPriorityPort) == null && crc != null) {
                                    port = nextPriorityPort;
                                    if(crc.isCancelled()){
                                        return session;
                                    }

                                    if(statusListener != null && DebugLog.getEnable()) {
                                        statusListener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(connectAddr) + ":" + port);
                                    }

                                    if (!connectAddr.equals("")) {
                                        if (crc != null) {
                                            if (crc.isCancelled()) {
                                                return session;
                                            }

                                            if(statusListener != null && DebugLog.getEnable()) {
                                                statusListener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(connectAddr) + ":" + port);
                                            }
                                        }
                                        DebugLog.log("Get new port and retry ");
                                        if (server.getSSL().equals("1")) {
                                            destUrl = "https://" + QCL_BoxServerUtil.transferHostNameToIP(connectAddr) + ":" + port + "/cgi-bin/authLogin.cgi?" + "user=" + username + "&pwd=" + QCL_PasswordEncode.ezEncode(server.getPassword()) + "&service=1";
                                            xmlstring = setRequest(session, server, destUrl, false, method, crc);
                                        } else {
                                            destUrl = "http://" + QCL_BoxServerUtil.transferHostNameToIP(connectAddr) + ":" + port + "/cgi-bin/authLogin.cgi?" + "user=" + username + "&pwd=" + QCL_PasswordEncode.ezEncode(server.getPassword()) + "&service=1";
                                            DebugLog.log("destUrl: " + destUrl.substring(0, destUrl.indexOf("&pwd=")));
                                            xmlstring = setRequest(session, server, destUrl, true, method, crc);
                                        }
                                        // The server is saved through the shared server controller
                                        // after the retry, so the tried addresses recorded on it
                                        // persist.
                                        QBW_ServerController controller = CommonResource.getServerController();
                                        controller.updateServer(server.getUniqueID(), server);
                                        // Still gated by the firmware version from the first
                                        // reply. Unlike the first attempt, only the station port
                                        // is set here, not the system port.
                                        if (null != checkFirmwareVersion && checkFirmwareVersion.compareTo(SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION) >= 0) {
                                            if (!connectAddr.equals("")) {
                                                QtsHttpServerInfo serverInfo = new QtsHttpServerInfo(connectAddr, server.getUsername(), server.getPassword(), server.isSSL(), "", server.getUniqueID(),server.isSslCertificatePass());

                                                mHttpServer = new QtsHttpServer(serverInfo, mContext);
                                                qdkLoginStatus = -1;
                                                try {
                                                    if (server.getSSL().equals("1")) {
                                                        int portNumber;
                                                        if(!port.equals("")) {
                                                            portNumber = Integer.parseInt(port);
                                                        } else {
                                                            portNumber = Integer.parseInt(SSLON_NUMBER);
                                                        }
                                                        mHttpServer.setDownloadStationSSLPortNum(portNumber);
                                                    } else {
                                                        int portNumber;
                                                        if(!port.equals("")) {
                                                            portNumber = Integer.parseInt(port);
                                                        } else {
                                                            portNumber = Integer.parseInt(SSLOFF_NUMBER);
                                                        }
                                                        mHttpServer.setDownloadStationPortNum(portNumber);
                                                    }
                                                    mDsWrapper = new DownloadStationWrapper(mContext, server);
                                                    DownloadStation dsObj = mDsWrapper.login(mHttpServer);
                                                    session.setExtraInfo(QGET_QDK, dsObj);
                                                    qdkLoginStatus = 0;
                                                } catch (QtsHttpNotInstallOrEnabledException e) {

                                                } catch (QtsHttpWrongPasswordException e) {
                                                    qdkLoginStatus = 4;
                                                } catch (QtsHttpPermissionDeniedException e) {
                                                    qdkLoginStatus = 6;
                                                } catch (Exception e) {
                                                    qdkLoginStatus = -2;
                                                }

                                                server.addAlreadyTryAddress(connectItem.getAddress());
                                            }
                                        }
                                    }
                                }


                            }
                        }
                    }
                }

                DebugLog.log("==== setRequest end ==");
                DebugLog.log("xmlstring: " + xmlstring);
                // A reply with firmware older than the supported version ends login at once with
                // code 11, without trying other addresses.
                if (xmlstring.length() > 0) {
                    if(mFirmwareVersion != null && mFirmwareVersion.length() > 0 && !QCL_FirmwareParserUtil.validNASFWversion(SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION, mFirmwareVersion)) {
                        if(crc != null){
                            crc.setErrorCode(11);
                        }
                        DebugLog.log("====Login fail LOGIN_NAS_SYSTEM_FW_LIMIT===");
                        return session;
                    }else if(null != checkFirmwareVersion && checkFirmwareVersion.compareTo(SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION) >= 0){
                        DebugLog.log("qdkLoginStatus = " + qdkLoginStatus);
                        if (qdkLoginStatus == 0){
                            //qget login success.
                            DebugLog.log("==== Login success ====");
                            // Success builds a new session, so the DownloadStation object is read
                            // from the old session first and put back into the new one further
                            // down.
                            DownloadStation dsObj = (DownloadStation) session.getExtraInfo(QGET_QDK);
                            String sid = dsObj.getSid();
                            DebugLog.log("sid = " + sid);
                            // Device IP: SystemConfig.getIPAddress(true) is tried first, with a
                            // fallback to false when it gives "".
                            String strDeviceIP = SystemConfig.getIPAddress(true);
                            if (strDeviceIP.equals(""))
                                strDeviceIP = SystemConfig.getIPAddress(false);
                            session = new QCL_Session(server.getName(), connectAddr, server.getUsername(), server.getPassword(),
                                    isAdmin, sid, port, server.getSSL(), checkFirmwareVersion,strDeviceIP);
                            // The verified period is stamped with uptime milliseconds, which do
                            // not jump when the wall clock changes.
                            session.setVerifiedPeriod(SystemClock.uptimeMillis());
                            session.setLoginMethod(method);
                            session.setVlinkId(server.getVlinkId());
                            session.setServerUserID(server.getUsername());
                            session.setWebDavPort(String.valueOf(Parameter.webServerPort));

                            server.setLastConnectAddr(connectAddr);
                            server.setLastConnectType(connectItem.getConnectIPType());
                            server.setLastConnectPort(port);
                            // Connection-attempt bookkeeping is cleared so the next login starts
                            // with no address marked as tried.
                            server.cleanAlreadyConnectList();
                            server.cleanConnectList();
                            // Storing the firmware version makes the next login a repeat login,
                            // which turns on the MAC0 probe.
                            server.setFWversoin(checkFirmwareVersion);
                            server.setModelName(modelName);
                            server.setInternalModelName(internalModelName);
                            server.setDisplayModelName(displayModelName);

                            // A display model name starting with TAS_DEVICE marks the server as a
                            // TV remote server. When TV remote is automatic and this device is a
                            // TAS device, an empty or default server name is replaced with the
                            // display model name.
                            if(displayModelName.startsWith(QCL_BoxServerUtil.TAS_DEVICE)){
                                server.setTVRemoteServer(true);
                            }else {
                                server.setTVRemoteServer(false);
                            }

                            if(server.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice()){
                                if(server.getName().isEmpty() || server.getName().equals(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME)){
                                    server.setName(displayModelName);
                                }
                            }

                            DebugLog.log("==== server ssl ====" + server.getSSL());
                            // A loopback connection counts as a confirmed same-NAS match even
                            // without a MAC0 match.
                            if (connectAddr.equals("127.0.0.1")) {

                                bSameNasConfirmSuccess = true;
                            }
                            server.setSameNasConfirmSuccess(bSameNasConfirmSuccess);
                            // Vlink ports are copied as given, zeros included.
                            // loginTwoStepVerification, by contrast, copies only positive ones.
                            if (vlinkController != null) {
                                server.setInternalHttpPort(vlinkController.getHttpInternalServicePort());
                                server.setInternalHttpsPort(vlinkController.getHttpsInternalServicePort());
                                server.setExternalHttpPort(vlinkController.getHttpExternalServicePort());
                                server.setExternalHttpsPort(vlinkController.getHttpsExternalServicePort());
                            }
                            session.setServer(server);
                            // Needed because the session was replaced above; without this the
                            // caller could not reach the DownloadStation object.
                            session.setExtraInfo(QGET_QDK, dsObj);

                            DebugLog.log("session extra info = " + session.getExtraInfo(QGET_QDK));
                            // A login cancelled at this point returns the full session but leaves
                            // the error code as it was. Only a login that was not cancelled sets
                            // 0.
                            if(crc != null && crc.isCancelled()){
                                return session;
                            }
                            crc.setErrorCode(0);
                            DebugLog.log("====Login SUCCESS===");
                            DebugLog.log("System.currentTimeMillis() : " + System.currentTimeMillis());
                            return session;

                        }else if(qdkLoginStatus == 4){
                            DebugLog.log("==== password error ====");
                            if(bIsFirstLogin){
                                if(crc != null && crc.isCancelled()){
                                    return session;
                                }
                                crc.setErrorCode(3);
                                DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
                                if(connectAddr.contains(MYQNAPCLOUD_LOWER_CASE)){
                                    crc.setContinueLogin(true);
                                    continue;
                                }
                            }else {

                                if(crc != null && crc.isCancelled()){
                                    return session;

                                }
                                crc.setErrorCode(3);
                                DebugLog.log("====Login fail wrong password====2222222222");

                                if(connectType == 1 || connectType == 4){
                                    return session;
                                }
                                if(!crc.getBreakFlag()){
                                    crc.setContinueLogin(true);
                                    continue;
                                }
                            }
                            return session;
                        }else if(qdkLoginStatus == 6 ){
                            DebugLog.log("==== Application privilege denied ====");
                            crc.setErrorCode(42);
                            return session;
                        }else if (qdkLoginStatus == -1 || qdkLoginStatus == -2) {
                            DebugLog.log("==== Cannot not service ====");
                            initSystemLoginWithoutSid(mHttpServer, mControl);
                            // When system info is available, the server's model, display model and
                            // firmware are refreshed. An older, non-empty firmware ends login with
                            // code 11.
                            if (mHttpSystem != null) {
                                server.setModelName(mHttpSystem.getModelName());
                                server.setDisplayModelName(mHttpSystem.getDisPlayModelName());
                                server.setFWversoin(mHttpSystem.getFWversion());

                                if (!mHttpSystem.getFWversion().isEmpty() && !QCL_FirmwareParserUtil.validNASFWversion(SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION, mHttpSystem.getFWversion())) {
                                    crc.setErrorCode(11);
                                    DebugLog.log(TAG + "====Login FW version not support===");
                                    return session;
                                }
                            }

                            // initSystemLogin sets the controller's QDK system and may set 49 or
                            // 2. If it failed, 49 becomes 86. Code 2 instead clears mServer's
                            // qtoken and restarts as a NORMAL two-step login at the recorded
                            // address and port.
                            initSystemLogin(mHttpServer, crc, mControl);
                            if (mHttpSystem == null) {
                                crc.setLastConnectionIP(connectAddr);
                                crc.setLastConnectionPort(port);
                                if (crc.getErrorCode() == 49) {
                                    crc.setErrorCode(86);
                                }else if (crc.getErrorCode() == 2){
                                    mServer.setQtoken("");
                                    session = loginTwoStepVerification(authInfo, crc, TWO_STEP_VERIFY_BY_NORMAL);
                                    return session;
                                }
                                return session;
                            }

                            // Only an admin can query the package. Station status is 2 when the
                            // package is neither enabled nor installed, and 1 when it is installed
                            // but disabled. An install status of 1 or 2 gives code 88; otherwise
                            // station status 1 gives 84 and 2 gives 43. Non-admins get 85. If
                            // nothing matches, the code stays whatever initSystemLogin left.
                            if (mHttpSystem != null) {
                                String isSystemAdmin = mHttpSystem.getIsAdmin();
                                DebugLog.log(TAG + "====Login Failed isAdmin:" + isSystemAdmin);
                                if (isSystemAdmin.equals("1")) {
                                    SYSAppCenterQPKGEntry entry = getQpkgStatus(mControl);
                                    if (entry != null) {
                                        if(!entry.isEnabled() && !entry.isInstalled()){
                                            crc.setStationStatus(2);
                                        }else if(!entry.isEnabled()) {
                                            crc.setStationStatus(1);
                                        }
                                    }

                                    int installStatus = getStationInstallStatus(crc);
                                    DebugLog.log(TAG + "====Login installStatus: " + installStatus);
                                    if(installStatus == 1 || installStatus == 2){
                                        crc.setErrorCode(88);
                                    }

                                    if(installStatus != 1 && installStatus != 2){
                                        if(crc.getStationStatus() == 1){
                                            crc.setErrorCode(84);
                                        }else if(crc.getStationStatus() == 2){
                                            crc.setErrorCode(43);
                                        }
                                    }
                                } else {
                                    crc.setErrorCode(85);
                                }
                            }
                            // The failing address and port are recorded, so a follow-up
                            // loginTwoStepVerification, getSecurityQuestion or
                            // sendSecurityCodeByMail targets the same endpoint.
                            crc.setLastConnectionIP(connectAddr);
                            crc.setLastConnectionPort(port);
                            DebugLog.log(TAG + "====Login Failed Station not enable or install===");
                            return session;
                        }else {
                            crc.setErrorCode(43);
                            return session;
                        }
                    }
                }else {
                    // No reply at all. Code 2 is set, and an SSL certificate failure (41) is
                    // remembered for after the loop. The next address is tried unless the break
                    // flag is set.
                    if(crc.getErrorCode() == 41 && server.getSSL().equals("1")){
                        bHasCertificateException = true;
                    }
                    crc.setErrorCode(2);
                    DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
                    if(!crc.getBreakFlag()){
                        crc.setContinueLogin(true);
                        continue;
                    }
                }

                // Reached when a reply did not settle the result, such as firmware below the
                // station version by string order. Stops on the break flag or a wrong-password
                // code.
                if(crc.getBreakFlag() || crc.getErrorCode() == 3){
                    DebugLog.log("QNAP---====Login fail getBreakFlag(SERVER_WRONG_USERNAME_OR_PASSWORD)");
                    return session;
                }
                DebugLog.log("authInfo = " + authInfo);
            }

            // Applies only when the loop ran out: 41 replaces the last code and the caller is told
            // not to continue.
            if(bHasCertificateException){
                DebugLog.log("====Login fail LOGIN_CERTIFICATE_EXCEPTION===");
                crc.setErrorCode(41);
                crc.setContinueLogin(false);
            }
        } catch (Exception e) {
            // Any unexpected exception, such as a non-numeric port or isAdmin, ends login with
            // code 2 and no continue, unless the login was cancelled.
            DebugLog.log(e);
            if(crc != null && !crc.isCancelled()) {
                crc.setErrorCode(2);
                crc.setContinueLogin(false);
            }
        }

        DebugLog.log("last session : " + session);
        DebugLog.log("System.currentTimeMillis() : " + System.currentTimeMillis());
        return session;
    }

    /**
     * Logs into the system station, using the verify string that matches verifyType. On success it
     * builds the session from the system sid and records ports, model and qtoken on the server.
     * The controller's QDK system, emergency try counters and error code carry the other outcomes;
     * a MAC0 mismatch gives 12. Exceptions other than the two authorization ones are printed only,
     * leaving the empty session and the error code unchanged.
     */
    @Override
    public QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController commandResultController, int verifyType) {
        String qtoken = "";
        QCL_Session session = new QCL_Session();
        int method = 0;
        boolean bCheckMac0 = true;
        boolean bSameNasConfirmSuccess = false;

        QCL_Server server = authInfo.getServer();
        VlinkController vlinkController = authInfo.getVlinkController();
        // The address and port are the ones login recorded on the controller. Cloud-link names are
        // mapped back to loopback, as login does.
        String connectAddr = commandResultController.getLastConnectionIP();
        String port = commandResultController.getLastConnectionPort();

        try {
            if (connectAddr.equalsIgnoreCase("cloudlink") || connectAddr.equalsIgnoreCase("cloudlinkretry")) {
                connectAddr = "127.0.0.1";
            }
            boolean bIsFirstLogin = false;
            // An empty firmware version marks a first login, as in login. An empty port makes
            // Integer.valueOf below throw, which ends in the outer catch.
            if (server.getFWversion().equals("")) {
                bIsFirstLogin = true;
            }
            if (connectAddr.equals("")) {
                return session;
            }
            QtsHttpServerInfo serverInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), server.getUsername(), server.getPassword(), server.isSSL(), "", server.getUniqueID(),server.isSslCertificatePass());
            // The remember flag follows the server's remember-password setting being "1".
            serverInfo.setRemember((server.getDoRememberPassword().equals("1")));
            mHttpServer = new QtsHttpServer(serverInfo, mContext);
            if (server.isSSL()) {
                mHttpServer.setSystemSSLPortNum(Integer.valueOf(port));
            } else {
                mHttpServer.setSystemPortNum(Integer.valueOf(port));
            }
            try {
                // ANSWER and CODE attach their verify string before loginBy2Step. NORMAL skips the
                // string and uses a plain system login.
                if (verifyType == TWO_STEP_VERIFY_BY_ANSWER) {
                    mHttpServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_ANSWER, commandResultController.getSecurityAnswer());
                } else if (verifyType == TWO_STEP_VERIFY_BY_CODE) {
                    mHttpServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE, commandResultController.getSecurityCode());
                }
                if (verifyType == TWO_STEP_VERIFY_BY_NORMAL) {
                    mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
                } else {
                    mHttpServer.loginBy2Step(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
                }
                // The opened system is stored on the controller, so later getStationInstallStatus,
                // installStation and enableStation calls use this login.
                mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();
                qtoken = mHttpSystem.getQtoken();
                // Emergency try count and limit are copied on success too, so the caller always
                // sees the latest values.
                commandResultController.setEmergencyTryCount(mHttpSystem.getEmergencyTryCount());
                commandResultController.setEmergencyTryLimit(mHttpSystem.getEmergencyTryLimit());
                commandResultController.setQdkSystem(mHttpSystem);

                // Unlike login, this check applies validNASFWversion to the firmware reported in
                // the system info.
                if (!QCL_FirmwareParserUtil.validNASFWversion(SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION, mHttpSystem.getSystemInfo().getFirmwareVersion())) {
                    logout(session, commandResultController);
                    if(commandResultController != null){
                        commandResultController.setErrorCode(11);
                    }
                    DebugLog.log("====Login fail LOGIN_QGET_2_2_0_FW_LIMIT===");
                    return session;
                }
                String strDeviceIP = QCL_NetworkCheck.getIPAddress(true);
                if (strDeviceIP.equals(""))
                    strDeviceIP = QCL_NetworkCheck.getIPAddress(false);
                session = new QCL_Session(server.getName(), connectAddr, server.getUsername(), server.getPassword(),
                        ((mHttpSystem.getIsAdmin().equals("1")) ? true : false), mHttpSystem.getSid(), port, server.getSSL(), mHttpSystem.getSystemInfo().getFirmwareVersion(), strDeviceIP);
                int nType = QCL_NetworkCheck.getConnectiveType();
                session.setConnectiveType(nType);
                // A device model name starting with "tgb", in any case, leads to
                // setIsToGoBox(true) on the session and setIsQGenie(true) on the server.
                if (mHttpSystem.getSystemInfo().getDeviceModelName() != null && mHttpSystem.getSystemInfo().getDeviceModelName().toLowerCase().startsWith("tgb")) {
                    session.setIsToGoBox(true);
                    server.setIsQGenie(true);
                } else {
                    session.setIsToGoBox(false);
                    server.setIsQGenie(false);
                }

                // The vlink ID comes from the vlink controller when one is present, otherwise from
                // the server.
                session.setVerifiedPeriod(SystemClock.uptimeMillis());
                session.setLoginMethod(method);
                if (vlinkController != null) {
                    session.setVlinkId(vlinkController.getVlinkId());
                } else {
                    session.setVlinkId(server.getVlinkId());
                }


                boolean bCheckMAC0Success = true;
                if (bCheckMac0) {
                    // The MAC0 probe runs after authentication. With no stored MAC0 the probed one
                    // is adopted, a different one fails the login, and a match confirms the same
                    // NAS. An empty probe leaves the login successful.
                    String strnewMAC0 = getMAC0BeforeLogin(server, QCL_BoxServerUtil.transferHostNameToIP(connectAddr), method, port, commandResultController);
                    if (!strnewMAC0.equals("")) {
                        if (server.getMAC0().equals(""))
                            server.setMAC0(strnewMAC0);
                        else if (!strnewMAC0.equalsIgnoreCase(server.getMAC0()))
                            bCheckMAC0Success = false;
                        else
                            bSameNasConfirmSuccess = true;
                    }
                }

                if (bCheckMAC0Success) {
                    DebugLog.log("====Login success " + " (bCheckMAC0Success == true)==");
                    server.setLastConnectAddr(connectAddr);
                    server.setLastConnectType(commandResultController.getLastConnectIPType());
                    server.setLastConnectPort(port);
                    // Tried-address bookkeeping is cleared, as on login success, so the next login
                    // starts fresh.
                    server.cleanLoginRelatedList();
                    server.setFWversoin(mHttpSystem.getSystemInfo().getFirmwareVersion());
                    server.setModelName(mHttpSystem.getSystemInfo().getModelName());
                    server.setInternalModelName(mHttpSystem.getSystemInfo().getInternalModelName());
                    server.setDisplayModelName(mHttpSystem.getSystemInfo().getDisplayModelName());

                    DebugLog.log("qtoken received: " + (qtoken != null && qtoken.length() > 0));
                    // The qtoken is kept only when the user chose to remember the password and a
                    // token was returned. Otherwise any stored qtoken is cleared.
                    if (server.getDoRememberPassword().equals("1")) {
                        if (qtoken != null && qtoken.length() > 0)
                            server.setQtoken(qtoken);
                    } else {
                        server.setQtoken("");
                    }
                    if (session.getSSL().equals(SSLON)) {
                        server.setHasSSLLoginPass(true);
                    }
                    if (connectAddr.equalsIgnoreCase("127.0.0.1")) {
                        bSameNasConfirmSuccess = true;
                    }
                    server.setSameNasConfirmSuccess(bSameNasConfirmSuccess);
                    // Only positive vlink ports are copied, so a zero from the vlink controller
                    // does not erase a port the server already knows.
                    if (vlinkController != null) {
                        if (vlinkController.getHttpInternalServicePort() > 0) {
                            server.setInternalHttpPort(vlinkController.getHttpInternalServicePort());
                        }

                        if (vlinkController.getHttpsInternalServicePort() > 0) {
                            server.setInternalHttpsPort(vlinkController.getHttpsInternalServicePort());
                        }

                        if (vlinkController.getHttpExternalServicePort() > 0) {
                            server.setExternalHttpPort(vlinkController.getHttpExternalServicePort());
                        }

                        if (vlinkController.getHttpsExternalServicePort() > 0) {
                            server.setExternalHttpsPort(vlinkController.getHttpsExternalServicePort());
                        }
                    }

                    if (server.getInternalHttpPort() > 0) {
                        server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
                    } else {
                        if (server.getSSL().equals("0")) {
                            if (connectAddr.equals("127.0.0.1"))
                                server.setSystemPort("8080");
                            else
                                server.setSystemPort(port);
                        }

                    }
                    if (server.getInternalHttpsPort() > 0)
                        server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
                    else {
                        if (server.getSSL().equals("1")) {
                            if (connectAddr.equals("127.0.0.1"))
                                server.setSystemSSLPort("443");
                            else
                                server.setSystemSSLPort(port);
                        }
                    }

                    // SSL servers that logged in are added to the certificate white list by unique
                    // ID.
                    if (server.getSSL().equals("1"))
                        CertificateHelper.addWhiteList(server.getUniqueID());
                    session.setServer(server);
                    // After a successful login the station package is checked as in login's
                    // fallback. Codes 88, 84, 43 or 85 set here coexist with a valid session, so
                    // callers must read both.
                    if (commandResultController != null) {
                        if (commandResultController.isCancelled()) {
                            return session;
                        }
                        if (mHttpSystem != null) {
                            String isAdmin = mHttpSystem.getIsAdmin();
                            DebugLog.log(TAG + "====Login Failed isAdmin:" + isAdmin);
                            if (isAdmin.equals("1")) {
                                // mCommandResultController is attached to the shared cancel
                                // controller before the package query runs.
                                mControl.setObject(mCommandResultController);
                                SYSAppCenterQPKGEntry entry = getQpkgStatus(mControl);
                                if (entry != null) {
                                    if(!entry.isEnabled() && !entry.isInstalled()){
                                        commandResultController.setStationStatus(2);
                                    }else if(!entry.isEnabled()) {
                                        commandResultController.setStationStatus(1);
                                    }
                                }

                                int installStatus = getStationInstallStatus(commandResultController);
                                DebugLog.log(TAG + "====Login installStatus: " + installStatus);
                                if(installStatus == 1 || installStatus == 2){
                                    commandResultController.setErrorCode(88);
                                }

                                if(installStatus != 1 && installStatus != 2){
                                    if(commandResultController.getStationStatus() == 1){
                                        commandResultController.setErrorCode(84);
                                    }else if(commandResultController.getStationStatus() == 2){
                                        commandResultController.setErrorCode(43);
                                    }
                                }
                            } else {
                                commandResultController.setErrorCode(85);
                            }
                        }
                    }

                    DebugLog.log("====Login SUCCESS===");

                } else {
                    // MAC0 mismatch sets code 12. The caller is asked to continue only when the
                    // break flag is clear and no new IP is pending.
                    logout(session, commandResultController);
                    commandResultController.setErrorCode(12);
                    DebugLog.log("====Login fail:MAC0 error===");

                    if (!commandResultController.getBreakFlag() && commandResultController.getNewIP().equals("")) {
                        commandResultController.setContinueLogin(true);
                        return session;
                    }
                }


            } catch (QtsHttpNotAuthorizedException e) {
                // Credentials were rejected. The emergency counters are recorded, and bCheckMac0
                // selects code 3 or 2, identically on first and repeat logins.
                if (commandResultController != null) {
                    commandResultController.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
                    commandResultController.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
                    if (bIsFirstLogin) {
                        if (!bCheckMac0) {
                            commandResultController.setErrorCode(3);
                            DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
                        } else {
                            commandResultController.setErrorCode(2);
                            DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");

                        }
                    } else {
                        if (!bCheckMac0) {
                            commandResultController.setErrorCode(3);
                            DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
                        } else {
                            commandResultController.setErrorCode(2);
                            DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");

                        }
                    }
                }
            } catch (QtsHttpAuthorizationFailedException e) {
                // Sets code 49, with the lost-phone value and emergency counters taken from the
                // exception.
                commandResultController.setErrorCode(49);
                commandResultController.setLostPhone(e.getLostPhone());
                commandResultController.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
                commandResultController.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
            }

        } catch (Exception e) {
            // Any other failure, including a non-numeric port, is printed only. The empty session
            // is returned and the error code keeps its previous value.
            e.printStackTrace();
        }

        return session;
    }

    @Override
    public boolean validateStationStatus(QCL_Session session, QBW_CommandResultController commandResultController) {
        DebugLog.log("validateStationStatus() called");

        boolean result = false;

        return result;
    }

    /**
     * Asks the controller's QDK system for the type 3 package status and returns it, or -1 when
     * nothing could be read. Also reassigns the shared mHttpSystem from the controller. No system,
     * or a failed first query, sets 82; no network sets 104; a failed second query is printed
     * only.
     */
    @Override
    public int getStationInstallStatus(QBW_CommandResultController commandResultController) {
        int status = -1;
        SYSAppCenterQPKGEntry entry;
        DebugLog.log(TAG + "download station getStationInstallStatus()");
        mHttpSystem = (QtsHttpSystem) commandResultController.getQdkSystem();
        if (mHttpSystem != null) {
            try {
                entry = new SYSAppCenterQPKGEntry();
                entry.setQpkgType(3);
                entry = mHttpSystem.getQPKGStatus(entry, mControl);
                if (entry != null) {
                    try {
                        if(QCL_NetworkCheck.isNetworkAvailable(mContext)){
                            // The status is queried a second time, only when the network is
                            // available, and this second reading is the one returned.
                            SYSAppCenterQPKGEntry mSysAppCenterQPKGEntry = mHttpSystem.getQPKGStatus(entry, mControl);
                            DebugLog.log(TAG + "download station getStationInstallStatus() status: " + mSysAppCenterQPKGEntry.getQpkgStatus());
                            status = mSysAppCenterQPKGEntry.getQpkgStatus();
                        } else {
                            commandResultController.setErrorCode(104);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (commandResultController != null) {
                    commandResultController.setErrorCode(82);
                }
            }
        } else {
            if (commandResultController != null)
                commandResultController.setErrorCode(82);
        }

        return status;
    }

    /**
     * Returns true only when mHttpSystem reports isHAL, the DownloadStation app entry (if listed)
     * allows volume selection with value 1 or 3, and more than one volume has a non-negative
     * status. Requires a prior login to have set mHttpSystem; otherwise it returns false. Example:
     * three volumes with statuses 0, -1 and 0 count as 2, so the result is true.
     */
    @Override
    public boolean isInstallStationVolumeSelectable(QBW_CommandResultController commandResultController) {
        DebugLog.log(TAG + "download station getVolumeForInstallStation()");
        if (mHttpSystem != null) {
            boolean isHAL = mHttpSystem.getSystemInfo().isHAL();
            if (isHAL) {
                try {
                    ArrayList<SYSAvailableAppEntry> appList = mHttpSystem.getAvailableAppsList(mControl);
                    for (int i = 0; i < appList.size(); i++) {
                        // If DownloadStation is missing from the list, the loop ends without a
                        // decision and the volume check still runs.
                        if (appList.get(i).getQpkgName().equalsIgnoreCase("DownloadStation")) {
                            if (appList.get(i).getInstallToVolumeSelectable() == 1 || appList.get(i).getInstallToVolumeSelectable() == 3) {
                                break;
                            } else {
                                return false;
                            }
                        }
                    }

                    //GET VOLUME FROM SYSTEM API
                    ArrayList<SYSVolumeInfo> volList = mHttpSystem.getVolumeInfo(mControl);
                    // A list of one volume returns false without anything being handed to the
                    // controller. Longer lists pass each eligible volume to the controller while
                    // counting, even when the count ends at 1.
                    if (volList != null && volList.size() > 1) {
                        int allowInstallVolumeCount = 0;
                        for (int x = 0; x < volList.size(); x++) {
                            if (volList.get(x).getVolumeStatus() < 0) {
                                continue;
                            }
                            QCL_VolumeInfo vol = new QCL_VolumeInfo();
                            vol.setVolumeLabel(volList.get(x).getVolumeLabel());
                            vol.setVolumeNumber(volList.get(x).getVolumeNumber());
                            commandResultController.setVolumeInfoArrayList(vol);
                            allowInstallVolumeCount += 1;
                        }

                        if (allowInstallVolumeCount > 1) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Installs the type 3 package on volumeId and, once the request is accepted, polls its status.
     * Returns false when the request is refused, the polls run out, the network drops (code 104)
     * or a poll throws. A missing QDK system or a thrown install request gives 82. The elapsed
     * time is logged either way.
     */
    @Override
    public boolean installStation(Object object, String volumeId, QBW_CommandResultController commandResultController) {
        boolean result = false;
        SYSAppCenterQPKGEntry entry;
        DebugLog.log(TAG + "download station installStation()");
        long startTime = System.currentTimeMillis();
        mHttpSystem = (QtsHttpSystem) commandResultController.getQdkSystem();
        if (mHttpSystem != null) {
            try {
                entry = new SYSAppCenterQPKGEntry();
                entry.setQpkgType(3);
                entry = mHttpSystem.getQPKGStatus(entry, mControl);
                result = mHttpSystem.installQPKG(entry, volumeId, mControl);
                if (result) {
                    //It will take 20 * 3 = 1 min to install this app.
                    int retry = 0;
                    boolean isInstalled = false;
                    // Status 4 is the only value counted as installed. Any exception in a poll,
                    // including an interrupted sleep, ends polling with false.
                    while (retry < 20) {
                        retry += 1;
                        try {
                            if(QCL_NetworkCheck.isNetworkAvailable(mContext)){
                                SYSAppCenterQPKGEntry mSysAppCenterQPKGEntry = mHttpSystem.getQPKGStatus(entry, mControl);
                                DebugLog.log(TAG + "download station installStation() status: " + mSysAppCenterQPKGEntry.getQpkgStatus());
                                if (mSysAppCenterQPKGEntry.getQpkgStatus() == 4) {
                                    isInstalled = true;
                                    break;
                                }
                            } else {
                                isInstalled = false;
                                commandResultController.setErrorCode(104);
                                break;
                            }

                            Thread.sleep(3000);
                        } catch (Exception e) {
                            isInstalled = false;
                            break;
                        }
                    }
                    result = isInstalled;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (commandResultController != null) {
                    commandResultController.setErrorCode(82);
                }
            }
        } else {
            if (commandResultController != null)
                commandResultController.setErrorCode(82);
        }

        long endTime = System.currentTimeMillis();
        DebugLog.log(TAG + "downloadStationInstall() time: " + (endTime - startTime) + "ms ," + "result: " + result);
        return result;
    }

    /**
     * Sends one enable request for the type 3 package through the controller's QDK system and
     * returns its result without polling. Gives 82 when there is no system or the request throws.
     */
    @Override
    public boolean enableStation(Object object, QBW_CommandResultController commandResultController) {
        boolean result = false;
        SYSAppCenterQPKGEntry entry;
        DebugLog.log(TAG + "download station enableStation()");
        long startTime = System.currentTimeMillis();
        mHttpSystem = (QtsHttpSystem) commandResultController.getQdkSystem();
        if (mHttpSystem != null) {
            try {
                entry = new SYSAppCenterQPKGEntry();
                entry.setQpkgType(3);
                result = mHttpSystem.enableQPKG(entry, mControl);
            } catch (Exception e) {
                e.printStackTrace();
                if (commandResultController != null) {
                    commandResultController.setErrorCode(82);
                }
            }
        } else {
            if (commandResultController != null)
                commandResultController.setErrorCode(82);
        }

        long endTime = System.currentTimeMillis();
        DebugLog.log(TAG + "downloadStationEnable() time: " + (endTime - startTime) + "ms ," + "result: " + result);
        return result;
    }

    @Override
    public boolean enableWebServer(Object object, QBW_CommandResultController commandResultController) {
        boolean result = false;
        DebugLog.log(TAG + "enableWebService()");
        return result;
    }

    @Override
    public boolean qsyncLogout(QCL_Session session, QBW_CommandResultController commandResultController) {
        boolean result;
        result = false;
        return result;
    }

    @Override
    public boolean logout(QCL_Session session, QBW_CommandResultController commandResultController) {
        boolean result;
        result = false;
        return result;
    }

    /**
     * Reads the NAS MAC address from the net_setting request using the session's sid, and stores
     * the reported platform in the static Parameter.nasPlatform. Returns "" for a null session or
     * on any exception; otherwise the MAC is upper-cased.
     */
    public static String getNASMac0Info(QCL_Session session, QBW_CommandResultController commandResultController){

        String mac0 = "";
        try {
            String destUrl = "";
            String xmlstring = "";
            boolean isHttp = true;
            // A random count from 0 to 99999 makes each request URL different.
            String random = (int) (Math.random() * 100000) + "";


            if (session == null)
                return "";
            String host = session.getServerHost();

            if (host != "") {
                // The session's SSL, host and port strings are joined with no separators, so the
                // scheme and port punctuation must come from those session values.
                destUrl = session.getSSL() + host + session.getPort() + "/cgi-bin/sys/sysRequest.cgi?subfunc=net_setting&count="+random+"&sid=" + session.getSid();
                DebugLog.log("destUrl: " + destUrl);
                if (session.getSSL().equals("http://")) {
                    isHttp = true;
                    xmlstring = setRequest(session,null, destUrl, isHttp, commandResultController);
                } else {
                    isHttp = false;
                    xmlstring = setRequest(session,null, destUrl, isHttp, commandResultController);
                }
                DebugLog.log("response: " + xmlstring.toString());
            }

            CommonFunctions cf = new CommonFunctions(xmlstring.toString());
            mac0 = cf.getTagValue("macAddress").toUpperCase();
            Parameter.nasPlatform = cf.getTagValue("platform");
            DebugLog.log("Parameter.nasPlatform: " + Parameter.nasPlatform);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return mac0;
    }

    /**
     * Asks the NAS to enable its web file manager, using the session sid and the server's last
     * connect address and port. A loopback address uses method 5, and so the 60 s timeouts.
     * Returns true when the reply's authPassed is non-zero and false on an empty reply; a
     * non-numeric authPassed throws out of the method.
     */
    public static boolean enableFileStation(QCL_Session session, QBW_CommandResultController commandResultController) {
        boolean bRet = false;

        QCL_Server serverNew = session.getServer();


        String destUrl = "";
        String xmlstring = "";

        int method = 0;

        if(serverNew.getLastConnectAddr().equals("127.0.0.1")){
            method = 5;
        }
            if(serverNew.getSSL().equals("1")){
                destUrl = "https://"+serverNew.getLastConnectAddr()+":"+serverNew.getLastConnectPort()+"/cgi-bin/application/appRequest.cgi?&subfunc=web_file_mgmt&apply=1&chk_Webfs=1&chk_Port=0&chk_LogoWebfs=1&sid=" + session.getSid();
                xmlstring = setRequest(session,serverNew, destUrl, false,method, commandResultController);
            }else {
                destUrl = "http://"+serverNew.getLastConnectAddr()+":"+serverNew.getLastConnectPort()+"/cgi-bin/application/appRequest.cgi?&subfunc=web_file_mgmt&apply=1&chk_Webfs=1&chk_Port=0&chk_LogoWebfs=1&sid=" + session.getSid();
                DebugLog.log("destUrl: " + destUrl);
                xmlstring = setRequest(session,serverNew, destUrl, true,method, commandResultController);
            }

        if(xmlstring.length() >0) {
            CommonFunctions cf = new CommonFunctions(xmlstring.toString());
            String status = cf.getTagValue("authPassed");
            if(Integer.parseInt(status) != 0){
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Queries qsyncPrepare.cgi with only the username, so it works before login, and reads MAC0
     * from the JSON reply. The value is split into pairs, so "AABBCCDDEEFF" becomes
     * "AA:BB:CC:DD:EE:FF". Returns "" when there is no reply or the reply has no MAC0. A value
     * shorter than 10 characters makes substring throw, and the unformatted value already read is
     * returned.
     */
    public static String getMAC0BeforeLogin(QCL_Server server, String addr, int method, String port, QBW_CommandResultController commandResultController){


        String destUrl = "";
        String xmlString = "";
        String mac0 = "";
        String sslinfo;
        boolean isHttp;
        try {
            if (server.getSSL().equals("0")) {
                sslinfo = "http://";
                isHttp = true;
            } else {
                sslinfo = "https://";
                isHttp = false;
            }

            destUrl =  sslinfo + addr + ":" + port + "/cgi-bin/filemanager/qsyncPrepare.cgi?user=" + server.getUsername();
            DebugLog.log("destUrl: " + destUrl);
            xmlString = setRequest(null, server, destUrl, isHttp, method, commandResultController);
            DebugLog.log("xmlString: " + xmlString);
            if(!xmlString.equals("")) {
                JSONObject root = new JSONObject(xmlString);
                // The raw-text check keeps getString from throwing on a reply without the MAC0
                // key.
                if( xmlString.contains("MAC0")) {
                    mac0 = root.getString("MAC0");
                    String tempMSC0 = mac0.substring(0, 2) + ":" + mac0.substring(2, 4) + ":" + mac0.substring(4, 6) + ":" + mac0.substring(6, 8) + ":" + mac0.substring(8, 10) + ":" + mac0.substring(10);
                    mac0 = tempMSC0.toUpperCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac0;
    }

    /**
     * Reads the NAS UID from utilRequest.cgi, authenticating with the Qsync sid when the session
     * has one and with the session sid otherwise. Returns "" on an empty reply or any error,
     * including a reply without UID.
     */
    public static String getNASUidAfterLogin(QCL_Session session){

        String NASUid = "";
        String destUrl = "";
        String xmlString = "";
        try {

            destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_nas_uid&sid=" + (session.getQsyncSid().isEmpty()?session.getSid():session.getQsyncSid());
            DebugLog.log("destUrl: " + destUrl);
            xmlString = HttpRequestHelper.get(destUrl,session);
            DebugLog.log("xmlString: " + xmlString);
            if(!xmlString.equals("")) {
                JSONObject root = new JSONObject(xmlString);
                NASUid = root.getString("UID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NASUid;

    }

    /**
     * Reads the UID from the same qsyncPrepare.cgi reply used for MAC0, at the session server's
     * host and port, so no sid is needed. Returns "" on failure.
     */
    public static String getNASUidBeforeLogin(QCL_Session session){

        String NASUid = "";
        String destUrl = "";
        String xmlString = "";
        String sslinfo;
        QCL_Server server = session.getServer();
        try {
            if (server.getSSL().equals("0")) {
                sslinfo = "http://";
            } else {
                sslinfo = "https://";
            }
            destUrl =  sslinfo + server.getHost() + ":" + server.getPort() + "/cgi-bin/filemanager/qsyncPrepare.cgi?user=" + server.getUsername();
            DebugLog.log("destUrl: " + destUrl);
            xmlString = HttpRequestHelper.get(destUrl,session);
            DebugLog.log("xmlString: " + xmlString);
            if(!xmlString.equals("")) {
                JSONObject root = new JSONObject(xmlString);
                NASUid = root.getString("UID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NASUid;
    }

    /**
     * Returns the trimmed text of the first version element inside the first firmware element. For
     * example, <firmware><version> 4.3.6 </version></firmware> yields "4.3.6". Returns "" for a
     * null document, a missing element or an empty version.
     */
    public static String parseFirmwareVersion(Document doc) {
        String firmwareVersion = "";

        if(null != doc) {
            // normalize merges adjacent text nodes, so the first child of the version element
            // holds the whole text.
            doc.getDocumentElement().normalize();
            DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());

            NodeList firmwareNodeList = doc.getElementsByTagName("firmware");
            if(null != firmwareNodeList) {
                Element firmwareNode = (Element)firmwareNodeList.item(0);
                if(null != firmwareNode && firmwareNode.hasChildNodes()) {
                    NodeList versionNodeList = firmwareNode.getElementsByTagName("version");
                    if(null != versionNodeList) {
                        Element versionNode = (Element)versionNodeList.item(0);
                        if(null != versionNode) {
                            NodeList versionNodeList1 = versionNode.getChildNodes();
                            if(null != versionNodeList1 && null != versionNodeList1.item(0)) {
                                firmwareVersion = versionNodeList1.item(0).getNodeValue();
                                DebugLog.log("Firmware Version: " + firmwareVersion);
                                if(null != firmwareVersion) {
                                    firmwareVersion = firmwareVersion.trim();
                                } else {
                                    firmwareVersion = "";
                                }
                            } else {
                                DebugLog.log("versionNodeList or versionNodeList.item(0) is null! wth!?");
                            }
                        } else {
                            DebugLog.log("versionNode is null! wth!?");
                        }
                    } else {
                        DebugLog.log("versionNodeList is null! wth!?");
                    }
                }
            }
        } else {
            DebugLog.log("doc is null! wth!?");
        }
        return firmwareVersion;
    }

    /**
     * Same walk as parseFirmwareVersion, but for the first modelName inside the first model
     * element. Returns "" when any step is missing.
     */
    public static String parseModelName(Document doc) {
        String modelName = "";

        if(null != doc) {
            doc.getDocumentElement().normalize();
            DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());

            NodeList modelNodeList = doc.getElementsByTagName("model");
            if(null != modelNodeList) {
                Element modelNode = (Element)modelNodeList.item(0);
                if(null != modelNode && modelNode.hasChildNodes()) {
                    NodeList modelNameNodeList = modelNode.getElementsByTagName("modelName");
                    if(null != modelNameNodeList) {
                        Element modelNameNode = (Element)modelNameNodeList.item(0);
                        if(null != modelNameNode) {
                            NodeList modelNameNodeList1 = modelNameNode.getChildNodes();
                            if(null != modelNameNodeList1 && null != modelNameNodeList1.item(0)) {
                                modelName = modelNameNodeList1.item(0).getNodeValue();
                                DebugLog.log("modelName: " + modelName);
                                if(null != modelName) {
                                    modelName = modelName.trim();
                                } else {
                                    modelName = "";
                                }
                            } else {
                                DebugLog.log("nameNodeList or versionNodeList.item(0) is null! wth!?");
                            }
                        } else {
                            DebugLog.log("modelNameElement is null! wth!?");
                        }
                    } else {
                        DebugLog.log("modelNameNodeList is null! wth!?");
                    }
                } else {
                    DebugLog.log("modelElement is null or has no child nodes! wth!?");
                }
            } else {
                DebugLog.log("modelNodeList is null! wth!?");
            }
        } else {
            DebugLog.log("doc is null! wth!?");
        }
        return modelName;
    }

    // isHttp: true uses plain HTTP, false uses HTTPS
    private static String setRequest(QCL_Session user, QCL_Server server, String url, boolean isHttp, QBW_CommandResultController ctx) {
        // Plain GET with fixed timeouts of 10 s to connect and 15 s to read. Returns the body with
        // every line ending in a newline. A timeout, or a cancel during reading, returns "". Other
        // IO errors set code 2 and return whatever lines were read before the failure.
        HttpURLConnection httpconnection = null;
        HttpsURLConnection conn = null;
        BufferedReader rd = null;
        URL targetURL = null;
        String line = null;
        StringBuilder sb = null;

        try{
            targetURL = new URL(url);
            if (isHttp) {
                httpconnection = (HttpURLConnection)targetURL.openConnection();
                httpconnection.setUseCaches(false);
                httpconnection.setDoOutput(false);
                httpconnection.setDoInput(true); // true indicates the server returns response
                httpconnection.setRequestMethod("GET");
                httpconnection.setConnectTimeout(10 * 1000);
                httpconnection.setReadTimeout(15 * 1000);

                // Registering the connection lets the controller cut it off when the user cancels.
                // The finally block unregisters it.
                if (ctx != null)
                    ctx.setHttpUrlConnection(httpconnection);
                rd = new BufferedReader(new InputStreamReader(httpconnection.getInputStream()));
                sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line + '\n');
                    // Cancellation is checked after each line. The partial body is dropped, so a
                    // cancelled request returns "".
                    if (ctx!= null && ctx.isCancelled()) {
                        httpconnection.disconnect();
                        sb = null;
                        break;
                    }
                }
                rd.close();
            } else {
                conn = (HttpsURLConnection)targetURL.openConnection();
                // Certificate settings come from the server argument when one is given, otherwise
                // from the session's server. With neither, the unique ID is "" and certificate
                // pass is false.
                String serverId = "";
                if (server != null) {
                    serverId = server.getUniqueID();
                } else if (user != null) {
                    serverId = user.getServer().getUniqueID();
                }
                boolean isCertificatePass = false;
                if (server != null){
                    isCertificatePass = server.isSslCertificatePass();
                } else if (user != null) {
                    isCertificatePass = user.getServer().isSslCertificatePass();
                }
                DebugLog.log("isCertificatePass = " + isCertificatePass);
                setConnectionInfo(conn,serverId,isCertificatePass,null);

                conn.setUseCaches(false);
                conn.setDoOutput(false);
                conn.setDoInput(true); // true indicates the server returns response
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(15 * 1000);

                if (ctx != null)
                    ctx.setHttpUrlConnection(conn);
                conn.connect();
                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line + '\n');
                    if (ctx != null && ctx.isCancelled()) {
                        conn.disconnect();
                        sb = null;
                        break;
                    }
                }
                rd.close();
            }
        } catch (SocketTimeoutException e) {
            // Only this overload returns straight away on a timeout. No code is set once the
            // request has been cancelled.
            if (ctx != null && !ctx.isCancelled())
                ctx.setErrorCode(2);
            e.printStackTrace();

            return "";
        } catch (IOException e) {
            if (ctx != null) {
                if (!ctx.isCancelled())
                    ctx.setErrorCode(2);
            }
            e.printStackTrace();
        } finally{
            if (ctx != null)
                ctx.setHttpUrlConnection(null);
        }
        if (sb != null)
            return sb.toString();
        else
            return "";
    }

    // isHttp: true uses plain HTTP, false uses HTTPS
    private static String setRequest(QCL_Session user, QCL_Server server, String url, boolean isHttp, int method,  QBW_CommandResultController ctx){
        // Same request as the other overload, but with method-based timeouts and finer error
        // codes: timeout 2, EOF 4, SSL handshake 41, an IO error whose message contains "not
        // verified" 41, and other IO errors 2. Anything else is printed only. No code is set once
        // the controller is cancelled.
        HttpURLConnection httpconnection = null;
        HttpsURLConnection conn = null;
        BufferedReader rd = null;
        URL targetURL = null;
        String line = null;
        StringBuilder sb = null;
        try {
            targetURL = new URL(url);
            if (isHttp) {
                httpconnection = (HttpURLConnection)targetURL.openConnection();
                httpconnection.setUseCaches(false);
                httpconnection.setDoOutput(false);
                httpconnection.setDoInput(true); // true indicates the server returns response
                httpconnection.setRequestMethod("GET");

                // Method 6 allows 120 s, method 5 allows 60 s, and anything else 30 s, for both
                // connect and read.
                if(method == 6){
                    DebugLog.log("loginMethod: " + method);
                    httpconnection.setConnectTimeout(120* 1000);
                    httpconnection.setReadTimeout(120 * 1000);
                }else if(method == 5){
                    DebugLog.log("loginMethod: " + method);
                    httpconnection.setConnectTimeout(60* 1000);
                    httpconnection.setReadTimeout(60 * 1000);
                }else {
                    httpconnection.setConnectTimeout(30* 1000);
                    httpconnection.setReadTimeout(30 * 1000);
                }
                if (ctx != null)
                    ctx.setHttpUrlConnection(httpconnection);
                httpconnection.connect();
                rd = new BufferedReader(new InputStreamReader(httpconnection.getInputStream()));
                sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line + '\n');
                    if (ctx!= null && ctx.isCancelled()) {
                        httpconnection.disconnect();
                        sb = null;
                        break;
                    }
                }
                rd.close();
            } else {
                conn = (HttpsURLConnection)targetURL.openConnection();
                String serverId = "";
                if (server != null) {
                    serverId = server.getUniqueID();
                } else if (user != null) {
                    serverId = user.getServer().getUniqueID();
                }
                boolean isCertificatePass = false;
                if (server != null){
                    isCertificatePass = server.isSslCertificatePass();
                } else if (user != null) {
                    isCertificatePass = user.getServer().isSslCertificatePass();
                }
                DebugLog.log("isCertificatePass = " + isCertificatePass);
                setConnectionInfo(conn,serverId,isCertificatePass,null);

                conn.setUseCaches(false);
                conn.setDoOutput(false);
                conn.setDoInput(true); // true indicates the server returns response
                conn.setRequestMethod("GET");

                if(method == 6){
                    DebugLog.log("loginMethod: " + method);
                    conn.setConnectTimeout(120* 1000);
                    conn.setReadTimeout(120 * 1000);
                }else if(method == 5){
                    DebugLog.log("loginMethod: " + method);
                    conn.setConnectTimeout(60* 1000);
                    conn.setReadTimeout(60 * 1000);
                }else {
                    conn.setConnectTimeout(30* 1000);
                    conn.setReadTimeout(30 * 1000);
                }
                if (ctx != null)
                    ctx.setHttpUrlConnection(conn);
                conn.connect();
                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line + '\n');
                    if (ctx != null && ctx.isCancelled()) {
                        conn.disconnect();
                        sb = null;
                        break;
                    }
                }
                rd.close();
            }
        } catch (SocketTimeoutException e) {
            if (ctx != null && !ctx.isCancelled())
                ctx.setErrorCode(2);
            e.printStackTrace();
        } catch (EOFException e) {
            // EOFException and SSLHandshakeException are IOException subclasses, so they must be
            // caught before IOException to get their own codes.
            if (ctx != null) {
                if (!ctx.isCancelled())
                    ctx.setErrorCode(4);
            }
            e.printStackTrace();
        } catch(SSLHandshakeException e) {
            if (ctx != null) {
                if (!ctx.isCancelled())
                    ctx.setErrorCode(41);
            }
            e.printStackTrace();
            DebugLog.log(e);
        } catch (IOException e) {
            if (ctx != null) {
                // Certificate verification failures reported as plain IOExceptions are recognised
                // by message text and given the same 41 as a handshake failure.
                if(e.getMessage().contains("not verified") ){
                    if (!ctx.isCancelled())
                        ctx.setErrorCode(41);
                }else {
                    if (!ctx.isCancelled())
                        ctx.setErrorCode(2);
                }
            }
            e.printStackTrace();
            DebugLog.log(e);

        } catch (Exception e){
            e.printStackTrace();
        } finally{
            if (ctx != null)
                ctx.setHttpUrlConnection(null);
        }
        if (sb != null)
            return sb.toString();
        else
            return "";
    }

    /**
     * Checks that a session is still valid by asking the station for one stopped HTTP task with
     * the session sid. Returns true only when the JSON error field is 0. A reply with a non-zero
     * error returns false without setting a code; every other failure sets code 2.
     */
    @Override
    public boolean verify(QCL_Session user, QBW_CommandResultController commandResultController) {

        try {
            String url = "";
            String host = user.getServerHost();
            if (host != "") {

                // With firmware below the station version by string order the URL stays empty. The
                // request then fails inside setRequest and the method returns false.
                if(user.getServer() != null && user.getServer().getFWversion() != null && user.getServer().getFWversion().compareTo(SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION) >= 0) {
                    url = user.getSSL() + host + user.getPort() + "/downloadstation/V4/Task/Query?type=http&status=stopped&limit=1&sid=" + user.getSid();
                }

                DebugLog.log("destUrl: " + url);

                String xmlstring = "";
                if (user.getSSL().equals(SSLOFF)) {
                    xmlstring = setRequest(user,null, url, true, commandResultController);
                } else {
                    xmlstring = setRequest(user,null, url, false, commandResultController);
                }

                DebugLog.log("response: " + xmlstring.toString());

                if (xmlstring != null && xmlstring.length() > 0) {
                    if(user.getServer() != null && user.getServer().getFWversion() != null && user.getServer().getFWversion().compareTo(SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION) >= 0) {
                        JSONObject jobj = new JSONObject(xmlstring);
                        int error = jobj.getInt("error");
                        return (error == 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (commandResultController != null)
            commandResultController.setErrorCode(2);

        return false;
    }

    /**
     * Makes no request. Returns 0 when the server's firmware is at least the station version by
     * string order, otherwise -1; a missing server or version also gives -1.
     */
    @Override
    public int getQsyncSid(QCL_Session session, QBW_CommandResultController commandResultController) {
        int result = 0;

        if(session.getServer() != null && session.getServer().getFWversion() != null && session.getServer().getFWversion().compareTo(SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION) >= 0) {
            result = 0;
        } else {
            result = -1;
        }

        return result;
    }

    /**
     * Replaces every '+' with %20; strings without '+' are returned unchanged.
     */
    public static String replaceBlank(String str) {
        if(str.contains("+"))
            return str.replace("+", "%20");
        else
            return str;
    }

    /**
     * Applies the per-server SSL settings from HttpRequestSSLUtil to the connection. Any exception
     * is printed and logged, and the request goes ahead anyway.
     */
    public static void setConnectionInfo(HttpsURLConnection connection, String uniqueId, boolean isCertificatePass, Context context){
        try{
            HttpRequestSSLUtil helper = new HttpRequestSSLUtil(context, uniqueId, isCertificatePass);
            helper.setConnectionInfo(connection);
        } catch (Exception e){
            e.printStackTrace();
            DebugLog.log(e);
        }
    }

    /**
     * Rebuilds mHttpServer for the last address and port recorded on the controller, and asks for
     * the two-step security question in the language code from securityQuestionLanguageMapping.
     * Returns "" when the server is null or the request fails.
     */
    @Override
    public String getSecurityQuestion(QCL_Server serverNew, QBW_CommandResultController commandResultController) {
        String question = "";
        if(serverNew != null){
            String connectAddr = commandResultController.getLastConnectionIP();
            String port = commandResultController.getLastConnectionPort();
            try {
                QtsHttpServerInfo serverInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), serverNew.getUsername(), serverNew.getPassword(), serverNew.isSSL(), "", serverNew.getUniqueID(),serverNew.isSslCertificatePass());

                mHttpServer = new QtsHttpServer(serverInfo, mContext);
                if (serverNew.isSSL()) {
                    mHttpServer.setSystemSSLPortNum(Integer.valueOf(port));
                } else {
                    mHttpServer.setSystemPortNum(Integer.valueOf(port));
                }
                question = mHttpServer.get2StepSecurityQuestion(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController(), securityQuestionLanguageMapping());
            } catch (Exception e) {
                DebugLog.log(e);
                e.printStackTrace();
            }
        }
        return question;
    }

    /**
     * Requests the emergency mail at the last recorded address and port. Returns 1 when sent, -1
     * when the mail service is disabled, and 0 on any other failure.
     */
    @Override
    public int sendSecurityCodeByMail(QCL_Server serverNew, QBW_CommandResultController commandResultController) {
        int result = 0;
        String connectAddr = commandResultController.getLastConnectionIP();
        String port = commandResultController.getLastConnectionPort();
        try {
            QtsHttpServerInfo serverInfo = new QtsHttpServerInfo(QCL_BoxServerUtil.transferHostNameToIP(connectAddr), serverNew.getUsername(), serverNew.getPassword(), serverNew.isSSL(), "", serverNew.getUniqueID(),serverNew.isSslCertificatePass());


            mHttpServer = new QtsHttpServer(serverInfo, mContext);
            if (serverNew.isSSL()) {
                mHttpServer.setSystemSSLPortNum(Integer.valueOf(port));
            } else {
                mHttpServer.setSystemPortNum(Integer.valueOf(port));
            }
            mHttpServer.send2StepEmergencyMail(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());

            result = 1;
        } catch (QtsHttp2StepMailFailedToSendException e) {
            result = 0;
            DebugLog.log(e);
            e.printStackTrace();
        } catch (QtsHttp2StepMailFailedServiceDisabledException e) {
            result = -1;
            DebugLog.log(e);
            e.printStackTrace();
        } catch (Exception e) {
            result = 0;
            DebugLog.log(e);
            e.printStackTrace();
        }
        // Runs whatever the mail outcome was: it opens the system to refresh the emergency try
        // count and limit on the controller, and assigns the shared mHttpSystem.
        try {
            mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();
            if (mHttpSystem != null) {
                commandResultController.setEmergencyTryCount(mHttpSystem.getEmergencyTryCount());
                commandResultController.setEmergencyTryLimit(mHttpSystem.getEmergencyTryLimit());
            }
        } catch (Exception e) {
            DebugLog.log(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Queries the type 3 package through the shared mHttpSystem. Returns null when that handle is
     * null or the query throws; callers then leave the station status unchanged.
     */
    public SYSAppCenterQPKGEntry getQpkgStatus(QtsHttpCancelController controller) {
        DebugLog.log(TAG + "DownloadStationAPI getQpkgStatus()");
        try {
            SYSAppCenterQPKGEntry entry = new SYSAppCenterQPKGEntry();
            entry.setQpkgType(3);
            entry = mHttpSystem.getQPKGStatus(entry, controller);
            return entry;
        }catch (Exception e){
            DebugLog.logE(e.toString());
        }
        return null;
    }
    /**
     * Maps the default locale's language to the three-letter code the security question request
     * takes. Any language that matches no branch, including the fallback after an exception, gives
     * ENG.
     */
    private String securityQuestionLanguageMapping() {

        String language;
        String country;
        try {
            language = Locale.getDefault().getLanguage();
            DebugLog.log("language = " + language);
            country = Locale.getDefault().getCountry();
            DebugLog.log("country is " + country);
        } catch (Exception e) {
            country = "";
            DebugLog.log("e = " + e);
            language = "ENG";
        }

        String result = "";
        // Chinese is split by country: TW gives TCH and every other country gives SCH.
        if (language.equals("zh")) {
            if (country.equalsIgnoreCase("TW")) {
                result = "TCH"; //Traditional Chinese
            } else {
                result = "SCH"; //Simple Chinese
            }
        } else if (language.equalsIgnoreCase("ja")) {
            result = "JPN"; //Japanese
        } else if (language.equalsIgnoreCase("ro")) {
            result = "ROM"; //Romanian
        } else if (language.equalsIgnoreCase("el")) {
            result = "GRK"; //Greek
        } else if (language.equalsIgnoreCase("ge")) {
            result = "GER"; //German
        } else if (language.equalsIgnoreCase("es")) {
            result = "SPA"; //Spanish
        } else if (language.equalsIgnoreCase("pl")) {
            result = "POL"; //Polish
        } else if (language.equalsIgnoreCase("nl")) {
            result = "DUT"; //Dutch
        } else if (language.equalsIgnoreCase("cz")) {
            result = "CZE";
        } else if (language.equalsIgnoreCase("it")) {
            result = "ITA";
        } else if (language.equalsIgnoreCase("pt")) {
            result = "POR";
        } else if (language.equalsIgnoreCase("hu")) {
            result = "HUN";
        } else if (language.equalsIgnoreCase("fi")) {
            result = "FIN";
        } else if (language.equalsIgnoreCase("fr")) {
            result = "FRE";
        } else if (language.equalsIgnoreCase("ko")) {
            result = "KOR";
        } else if (language.equalsIgnoreCase("th")) {
            result = "THA";
        } else if (language.equalsIgnoreCase("ru")) {
            result = "RUS";
        } else if (language.equalsIgnoreCase("da")) {
            result = "DAN";
        } else if (language.equalsIgnoreCase("nb")) {
            result = "NOR";
        } else if (language.equalsIgnoreCase("tr")) {
            result = "TUR";
        } else if (language.equalsIgnoreCase("sv")) {
            result = "SWE";
        } else if (language.equalsIgnoreCase("es")) {
            result = "ESM";
        } else if (language.equalsIgnoreCase("en")) {
            result = "ENG";
        } else {
            result = "ENG"; //English
        }
        return result;
    }
    //Get HttpSystem Instance without getting sid
    private void initSystemLoginWithoutSid(QtsHttpServer svrInfo, QtsHttpCancelController controller) {
        DebugLog.log(TAG + "DownloadStationAPI initSystemLoginWithoutSid()");
        try {
            // Any failure leaves the shared mHttpSystem null. login then skips its firmware check
            // and goes straight to initSystemLogin.
            mHttpSystem = svrInfo.getSystemInformation(controller);
        }
        catch (Exception e) {
            mHttpSystem = null;
            DebugLog.log("Exception e:" + e);
        }
    }

    /**
     * Logs into the system station and opens it. An authorization failure becomes code 49, with
     * the lost-phone value and emergency counters; a rejected login becomes code 2; any other
     * failure sets no code.
     */
    private void initSystemLogin(QtsHttpServer svrInfo , QBW_CommandResultController commandResultController, QtsHttpCancelController controller) {
        DebugLog.log(TAG + "DownloadStationAPI initSystemLogin()");
        try {

            svrInfo.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, controller);
            mHttpSystem = (QtsHttpSystem) svrInfo.openSystem();
        }catch (QtsHttpAuthorizationFailedException e) {
            commandResultController.setErrorCode(49);
            commandResultController.setLostPhone(e.getLostPhone());
            commandResultController.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
            commandResultController.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
            mHttpSystem = null;
            DebugLog.log("initSystemLogin() QtsHttpAuthorizationFailedException e:" + e);
        }catch (QtsHttpNotAuthorizedException e) {
            commandResultController.setErrorCode(2);
            DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
            mHttpSystem = null;
            DebugLog.log("initSystemLogin() QtsHttpNotAuthorizedException e:" + e);

        }catch (Exception e) {
            mHttpSystem = null;
            DebugLog.log("initSystemLogin() Exception e:" + e);
        }
        // The result, null on failure, is always stored on the controller.
        // getStationInstallStatus, installStation and enableStation read it from there.
        commandResultController.setQdkSystem(mHttpSystem);
    }
}
