/*
 * Implements the authentication interface for a NAS download station: login tries each candidate
 * address in turn, logs into the NAS system through a fresh QtsHttpServer, checks the NAS identity
 * and minimum firmware, then logs into the station through DownloadStationWrapper and packs the
 * sid, ports and device details into a QCL_Session. The fields mHttpServer, mDownloadStation and
 * mDSLoginInfo, and the static mHttpSystem, are overwritten by each step and read by the next, so
 * loginWithSystem must run before updateRelatedNasInfo and loginWithDS. login leaves the last
 * address, port and system handle on the result controller, and the two-step, security-question,
 * mail, install-status, install and enable calls read them back from there. Failures are reported
 * through numeric error codes on the result controller, while the returned session stays empty.
 * Helpers issue plain GET requests for session checks and pull firmware and model text out of XML
 * documents.
 */
package com.zendavel.com.qgetpro.login.controller;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.login.common.SystemConfig;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.QtsHttpVerifyType;
import com.zendavel.qdk.qtshttp.downloadstation.DSServerInfo;
import com.zendavel.qdk.qtshttp.downloadstation.DownloadStation;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedServiceDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedToSendException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceTwoStepException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNeedTwoStepException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPasswordExpiryException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPermissionDeniedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpResetAdminException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpWrongPasswordException;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.SYSAvailableAppEntry;
import com.zendavel.qdk.qtshttp.system.appcenter.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.system.storagesnapshots.SYSVolumeInfo;
import com.zendavel.qdk.qtshttp.system.storagesnapshots.StorageSnapshotsPoolInfo;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_ProgressUpdateCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SecurityLoginInfo;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_RedirectInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.common.library.login.QCL_NASRelatedInfo;
import com.lanmetro.common.library.login.myqnapcloudlink.QCL_CloudLinkUtil;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_QTSHttpAPIResult;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DownloadStationAPI implements QBW_AuthenticationAPI {

    private static final String TAG = "[QNAP]---";
    private static final int MAX_LOGIN_RETRY_COUNT = 5;
    /**
     * Minimum firmware compared against the NAS version, through QCL_FirmwareParserUtil.
     */
    public static final String SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION = "4.2.0";

    /**
     * Values for the verify_type argument of loginTwoStepVerification: ANSWER attaches the
     * security answer, CODE attaches the security code, and NORMAL attaches nothing and does an
     * ordinary system login instead of loginBy2Step.
     */
    public static final int TWO_STEP_VERIFY_BY_ANSWER = 0;
    public static final int TWO_STEP_VERIFY_BY_CODE = 1;
    public static final int TWO_STEP_VERIFY_BY_NORMAL = 2;

    public static String nasAuthSid = "", dsAuthSid ="";

    public static int mInternalHttpPort;
    public static int mInternalHttpsPort;
    public static int mExternalHttpPort;
    public static int mExternalHttpsPort;

    /**
     * Scheme prefixes compared against session.getSSL(): verify uses plain HTTP only when the
     * session's scheme equals SSLOFF, and login marks the server as SSL-verified when it equals
     * SSLON.
     */
    public static final String SSLON = "https://";
    public static final String SSLOFF = "http://";

    public static final int WMF2_QSYNC_NOT_ENABLE = -1;
    public static final int WMF2_SUCCESS = 0;
    public static final int WMF2_NOT_QSYNC_USER = -2;
    public static final int WMF2_FAILED = 1;

    public static int getInternalHttpPort(){
        return mInternalHttpPort;
    }

    public static int getInternalHttpsPort(){
        return mInternalHttpsPort;
    }

    public static int getExternalHttpPort(){
        return mExternalHttpPort;
    }

    public static int getExternalHttpsPort(){
        return mExternalHttpsPort;
    }

    private Context mContext = null;
    private QCL_Server mServer = null;
    private DownloadStation mDownloadStation = null;
    private DownloadStationWrapper mDsWrapper = null;
    /**
     * Static, so every instance shares one system handle. loginWithSystem sets it on success and
     * nulls it on every failure, while getStationInstallStatus, installStation and enableStation
     * replace it with the handle stored on the result controller.
     */
    private static QtsHttpSystem mHttpSystem = null;

    /**
     * Rebuilt for every address login tries and again by the two-step, mail and question calls;
     * loginWithSystem, updateRelatedNasInfo and loginWithDS always use whichever server was built
     * last.
     */
    private QtsHttpServer mHttpServer = null;
    /**
     * Shared cancel controller passed to the station info, QPKG, volume and NAS-info queries; the
     * system logins in loginTwoStepVerification and the mail and question requests create fresh
     * controllers instead.
     */
    private QtsHttpCancelController mControl = new QtsHttpCancelController();

    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();

    public static String mHappyGetList = "";

    /**
     * Station details fetched after a successful station login; login reads its firmware as a
     * fallback and its app version for the session.
     */
    private DSServerInfo mDSLoginInfo = null;

    /**
     * Only stores the context and server; no network work happens until a login method runs. The
     * login methods take their server from the QBW_AuthInfo argument rather than from this field.
     */
    public DownloadStationAPI(Context ctx, QCL_Server srv){
        mContext = ctx;
        mServer = srv;
    }

    /**
     * Logs into the system station on mHttpServer, which the caller must have built first, and on
     * success publishes the handle in mHttpSystem. Returns "1" on success, "-1" for authorization,
     * reset-admin, other library and unexpected failures, and "0" when a certificate,
     * forced-redirect, password-expiry or either two-step exception leaves details on resultCtrl.
     * login ignores the string and tests mHttpSystem instead, which is null after every failure.
     */
    private String loginWithSystem(QCL_Server srv, String address, int addressType, boolean forceNoRedirect, QtsHttpCancelController control, QBW_CommandResultController resultCtrl) {
        try {
            // openSystem is only reached after the login call returns normally, so a handle is
            // published only for a completed system login.
            mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, control);
            mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();
            return "1";
        } catch (QtsHttpSSLCertificateException e) {
            DebugLog.log(TAG + "==== setRequest Get SSLCertificateException");
            resultCtrl.setErrorCode(41);
            e.printStackTrace();
        } catch (QtsHttpForceSSLRedirectException e) {
            // The redirect address and port carried by the exception, together with the address
            // just tried, are kept on the controller so the caller can reconnect to the endpoint
            // the NAS demands.
            resultCtrl.setErrorCode(129);
            resultCtrl.setRedirectIpAddress(e.getRedirectIPAddress());
            resultCtrl.setRedirectPort(e.getRedirectPort());
            resultCtrl.setLastConnectionIP(address);
            e.printStackTrace();
        } catch (QtsHttpPasswordExpiryException e) {
            // Code 3 when the caller forbids redirects, 256 otherwise; login always passes false,
            // so an expired password seen during login yields 256.
            int errorCode = 3;
            if (!forceNoRedirect) {
                errorCode = 256;
            }
            resultCtrl.setErrorCode(errorCode);
            e.printStackTrace();
        } catch (QtsHttpNeedTwoStepException e){
            // The lost-phone flag and the emergency try count and limit are stored as strings on
            // the controller for the two-step flow that follows.
            resultCtrl.setErrorCode(49);
            resultCtrl.setLostPhone(e.getLostPhone());
            resultCtrl.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
            resultCtrl.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
            e.printStackTrace();
        } catch (QtsHttpForceTwoStepException e){
            // The stored qtoken is cleared and the address type recorded; loginTwoStepVerification
            // later copies that type into the server's last connect type.
            resultCtrl.setErrorCode(134);
            resultCtrl.setLastConnectIPType(addressType);
            srv.setQtoken("");
            e.printStackTrace();
        } catch (QtsHttpAuthorizationFailedException | QtsHttpResetAdminException e) {
            int errorCode = 3;
            if (!forceNoRedirect) {
                errorCode = 256;
            }
            resultCtrl.setErrorCode(errorCode);
            e.printStackTrace();
            mHttpSystem = null;
            return "-1";
        } catch (QtsHttpException e) {
            // A library failure after the user cancelled is reported as 6 rather than 2, keeping
            // cancellation distinct from a connection problem.
            if (!resultCtrl.isCancelled()) {
                resultCtrl.setErrorCode(2);
            } else {
                resultCtrl.setErrorCode(6);
            }
            DebugLog.log(TAG + e);
            mHttpSystem = null;
            return "-1";
        } catch (Exception e) {
            resultCtrl.setErrorCode(2);
            e.printStackTrace();
            mHttpSystem = null;
            return "-1";
        }

        // Reached only after the five catches that do not return; clearing mHttpSystem makes login
        // treat these outcomes as failed attempts too.
        mHttpSystem = null;
        return "0";
    }

    /**
     * Builds a QCL_NASRelatedInfo from the system handle, copying cuid, firmware, model and
     * display model only when each is non-empty, so blanks never overwrite a value. The returned
     * object is never null, but its fields stay unset when mHttpSystem is null.
     */
    private QCL_NASRelatedInfo updateRelatedNasInfo(QtsHttpCancelController control) {
        QCL_NASRelatedInfo nasInfo = new QCL_NASRelatedInfo();

        if (mHttpSystem != null) {
            if (mHttpSystem != null) {
                if (!TextUtils.isEmpty(mHttpSystem.getCuid())) {
                    nasInfo.setCuid(mHttpSystem.getCuid());
                }
                if (!TextUtils.isEmpty(mHttpSystem.getFWversion())) {
                    nasInfo.setFwVersion(mHttpSystem.getFWversion());
                }
                if (!TextUtils.isEmpty(mHttpSystem.getModelName())) {
                    nasInfo.setModelname(mHttpSystem.getModelName());
                }
                if (!TextUtils.isEmpty(mHttpSystem.getDisPlayModelName())) {
                    nasInfo.setDisplayModelname(mHttpSystem.getDisPlayModelName());
                }
            }
        }

        // When QCL_HelperUtil.needCallSysinfoReq reports the info as incomplete and a server
        // exists, the system info is refreshed and the four fields read again; any non-empty value
        // read here replaces the earlier one.
        if (QCL_HelperUtil.needCallSysinfoReq(nasInfo) && mHttpServer != null) {
            mHttpServer.refreshSystemInfo("", control);
            if (mHttpSystem != null) {
                if (!TextUtils.isEmpty(mHttpSystem.getCuid())) {
                    nasInfo.setCuid(mHttpSystem.getCuid());
                }
                if (!TextUtils.isEmpty(mHttpSystem.getFWversion())) {
                    nasInfo.setFwVersion(mHttpSystem.getFWversion());
                }
                if (!TextUtils.isEmpty(mHttpSystem.getModelName())) {
                    nasInfo.setModelname(mHttpSystem.getModelName());
                }
                if (!TextUtils.isEmpty(mHttpSystem.getDisPlayModelName())) {
                    nasInfo.setDisplayModelname(mHttpSystem.getDisPlayModelName());
                }
            }
        }

        return nasInfo;
    }

    /**
     * Logs into the station on the current mHttpServer and, on success, fetches its info into
     * mDSLoginInfo and the result object. Returns 0 on success, 4 for a wrong password, 6 for
     * denied permission and -1 otherwise; the error code tells the -1 cases apart: 116 for the
     * station-not-enabled exception, 41 for a certificate failure, 129 for a forced redirect and 2
     * for anything else.
     */
    private int loginWithDS(QCL_Server sev, String port, String address, QCL_QTSHttpAPIResult result, QtsHttpCancelController control, QBW_CommandResultController resultCtrl)
    {
        int ds_result = -1;
        try {
            if (sev.isSSL()) {
                // The port goes to the SSL or plain station slot according to the server's SSL
                // setting; Integer.valueOf throws on a non-numeric port, and the generic catch
                // turns that into code 2.
                mHttpServer.setDownloadStationSSLPortNum(Integer.valueOf(port));
            } else {
                mHttpServer.setDownloadStationPortNum(Integer.valueOf(port));
            }

            // The wrapper is a singleton for this context and server; its login returns the
            // station object every later station call uses.
            mDsWrapper = DownloadStationWrapper.getSingleton(mContext, sev);

            mDownloadStation = mDsWrapper.login(mHttpServer);

            ds_result = 0;

        } catch (QtsHttpStationNotEnabledException e) {
            resultCtrl.setErrorCode(116);
        } catch (QtsHttpWrongPasswordException e) {
            resultCtrl.setErrorCode(3);
            ds_result = 4;
        } catch (QtsHttpPermissionDeniedException e) {
            resultCtrl.setErrorCode(42);
            ds_result = 6;
        } catch (QtsHttpSSLCertificateException e) {
            resultCtrl.setErrorCode(41);
        } catch (QtsHttpForceSSLRedirectException e){
            DebugLog.log(TAG + "==== setRequest start to get QtsHttpForceSSLRedirectException");
            resultCtrl.setErrorCode(129);
            resultCtrl.setRedirectIpAddress(e.getRedirectIPAddress());
            resultCtrl.setRedirectPort(e.getRedirectPort());
            resultCtrl.setLastConnectionIP(address);
            e.printStackTrace();
        } catch (Exception e) {
            resultCtrl.setErrorCode(2);
        }

        // When the station login threw, mDownloadStation still holds whatever an earlier attempt
        // left, so it is cleared here to keep the info request below from running against that
        // object.
        if (ds_result != 0) {
            mDownloadStation = null;
        }

        try {
            if (mDownloadStation != null) {
                mDSLoginInfo = mDownloadStation.getDownloadStationInfo(mControl);
                // Code 81 is set once the info arrives; login and loginTwoStepVerification replace
                // it with 0 when the session is complete. A failed info request is only printed
                // and leaves the station login counted as a success.
                resultCtrl.setErrorCode(81);
                result.setResultData(mDSLoginInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ds_result;
    }

    /**
     * Walks authInfo's IP list and stops at the first address where both the system and station
     * logins succeed, then fills the session and server from that attempt. Cancellation is checked
     * between steps and returns the empty session. A missing system handle, old firmware, a
     * station-not-enabled result or an identity mismatch (unless auto-try applies) end the walk
     * early; a station login failure with any other code moves on to the next address.
     */
    @Override
    public QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController resultCtrl) {
        // This empty session is what every failure path returns; callers must read the error code
        // on resultCtrl to learn why.
        QCL_Session session = new QCL_Session();

        int 				loginMethod = 0;
        String 				session_address = "";
        String 				session_port = "";
        String 				firmwareVersion = "";
        String 				modelName = "";
        String 				displayModelName = "";
        VlinkController1_1 controller = authInfo.getVlinkController();
        QCL_Server server = authInfo.getServer();
        String 				strNasCuid = "";
        String 				serverCuid = "";
        boolean             isExcetionLocalConnect = false;
        QCL_IPInfoItem      loginIPInfoItem = null;
        ArrayList<QCL_IPInfoItem> newestIPlist = new ArrayList<QCL_IPInfoItem>();
        HashMap<String,String> customizedItems = new HashMap<String, String>();
        QCL_QTSHttpAPIResult apiResult = new QCL_QTSHttpAPIResult();

        QBW_LoginStatusListener statusListener = authInfo.getLoginStatusListener();

        try {
            DebugLog.log("server getUniqueID = " + server.getUniqueID());
            DebugLog.log("System.currentTimeMillis() : " + System.currentTimeMillis());

            List<QCL_IPInfoItem> loginIPInfoList =  authInfo.getIPInfoList();

            for (QCL_IPInfoItem ipInfoItem : loginIPInfoList) {
                // Reset for each item and set true only when the item is skipped as already tried.
                resultCtrl.setContinueLogin(false);

                customizedItems.clear();

                if (resultCtrl != null && resultCtrl.isCancelled()) return session;

                // Lowercased so the cloud-link pseudo-address checks below match whatever case the
                // item uses.
                session_address = ipInfoItem.getAddress().toLowerCase();
                int addressType =  ipInfoItem.getConnectIPType();
                int connectType = ipInfoItem.getMyQNAPcloudLinkConnectType();

                session_port = ipInfoItem.getPort();
                // A port below 1 falls back to the server's configured port, so an item port of
                // "0" uses server.getPort(); a non-numeric port throws and ends the whole login
                // through the outer catch with code 2.
                if (Integer.valueOf(session_port) < 1) {
                    session_port = server.getPort();
                }

                // Items not marked one-try are skipped when this address and port were already
                // tried, except for address type 5, which is attempted again.
                if (!ipInfoItem.getOneTry()) {
                    if (server.isAlreadyTry(session_address, session_port) && addressType != 5) {
                        resultCtrl.setContinueLogin(true);
                        continue;
                    }
                }

                if (resultCtrl != null && resultCtrl.isCancelled()) return session;

                // Reset per item so a method from an earlier item doesn't carry over. The two
                // cloud-link pseudo-addresses give method 5, or 6 when the address type is 5, and
                // connect through 127.0.0.1.
                loginMethod = 0;
                if (session_address.equals("my_qnap_cloud_link") || session_address.equals("my_qnap_cloud_link_retry")) {
                    loginMethod = 5;
                    if (addressType == 5) {
                        loginMethod = 6;
                    }
                    session_address = "127.0.0.1";
                }

                // The listener hears about the address before the connection is attempted;
                // updateLoginStatusToUI swallows its own errors.
                updateLoginStatusToUI(statusListener, session_address, session_port, ipInfoItem.getMyQNAPcloudLinkVersion(), connectType);

                if (resultCtrl != null && resultCtrl.isCancelled()) return session;

                serverCuid = server.getCuid();

                if (resultCtrl != null && resultCtrl.isCancelled()) return session;

                DebugLog.log("==== setRequest start ==");
                if (session_address.equals("127.0.0.1")) {
                }

                DebugLog.log(TAG + "==== setRequest start connectAddr:" + session_address);
                DebugLog.log(TAG + "==== setRequest start to call Authentication port:" + session_port);

                // A fresh server object is built for every item and replaces mHttpServer, so
                // loginWithSystem and loginWithDS always talk to the current address.
                QtsHttpServerInfo serverInfo = CommonResource.generateQtsHttpServerInfo(session_address, server);
                mHttpServer = CommonResource.generateQtsHttpServer(mContext, serverInfo, server, session_address, session_port, controller);

                if (resultCtrl != null && resultCtrl.isCancelled()) return session;

                DebugLog.log("==== setRequest start ==");


                // The cloud-link version and connect type are stored on the controller as well as
                // the session, so loginTwoStepVerification can put them on its own session later.
                resultCtrl.setLastMyQNAPcloudLinkVersion(ipInfoItem.getMyQNAPcloudLinkVersion());
                resultCtrl.setLastMyQNAPcloudLinkConnectType(ipInfoItem.getMyQNAPcloudLinkConnectType());

                session.setMyQNAPcloudLinkVersion(ipInfoItem.getMyQNAPcloudLinkVersion());
                session.setMyQNAPcloudLinkConnectType(ipInfoItem.getMyQNAPcloudLinkConnectType());

                // The result string is ignored; success is judged below by mHttpSystem, which
                // loginWithSystem nulls on every failure.
                loginWithSystem(server, session_address, addressType, false, mControl, resultCtrl);

                // The raw item address is recorded, so a cloud-link item is marked under its
                // pseudo-address rather than under 127.0.0.1.
                server.addAlreadyTryAddress(ipInfoItem.getAddress(), session_port);

                // The address and port are kept for the two-step, security-question and mail
                // calls, which reconnect to them.
                resultCtrl.setLastConnectionIP(session_address);
                resultCtrl.setLastConnectionPort(session_port);

                // Without a system handle the else branch returns at once with the code
                // loginWithSystem set, so later items are not tried.
                if (mHttpSystem != null) {
                    if (resultCtrl != null && resultCtrl.isCancelled()) return session;

                    // The item's cuid is the default; a cuid reported by the NAS replaces it.
                    strNasCuid = "";

                    strNasCuid = TextUtils.isEmpty(strNasCuid) ? ipInfoItem.getCuid() : strNasCuid;

                    QCL_NASRelatedInfo nasInfo = updateRelatedNasInfo(mControl);
                    if (nasInfo != null) {
                        if (!TextUtils.isEmpty(nasInfo.getCuid())) {
                            strNasCuid = nasInfo.getCuid();
                        }
                        if (!TextUtils.isEmpty(nasInfo.getFwVersion())) {
                            firmwareVersion = nasInfo.getFwVersion();
                        } else {
                            firmwareVersion = "";
                        }
                        if (!TextUtils.isEmpty(nasInfo.getModelname())) {
                            modelName = nasInfo.getModelname();
                        } else {
                            modelName = "";
                        }
                        if (!TextUtils.isEmpty(nasInfo.getDisplayModelname())) {
                            displayModelName = nasInfo.getDisplayModelname();
                        } else {
                            displayModelName = "";
                        }
                    } else {
                        firmwareVersion = "";
                        modelName = "";
                        displayModelName = "";
                    }

                    DebugLog.log("login strNasCuid:"+strNasCuid);
                    DebugLog.log("login firmwareVersion:"+firmwareVersion);
                    DebugLog.log("login modelName:"+modelName);
                    DebugLog.log("login displayModelName:"+displayModelName);

                    boolean isConfirmSuccess = true;
                    isExcetionLocalConnect = false;


                    // The identity check runs only when both cuids are known, and they must match
                    // ignoring case. Example: stored "ab12" and reported "AB12" pass, while "ab12"
                    // against "cd34" fails with code 12; an unknown cuid on either side skips the
                    // check.
                    if( !TextUtils.isEmpty(serverCuid) && !TextUtils.isEmpty(strNasCuid) ){
                        if(serverCuid.equalsIgnoreCase(strNasCuid) ){

                            server.setSameNasConfirmSuccess(true);
                            isExcetionLocalConnect = true;

                        }else{

                            isConfirmSuccess = false;
                        }
                    }

                    // On a mismatch the system session is logged out and both sids blanked; the
                    // walk continues to the next item only when auto-try is enabled and resultCtrl
                    // holds no new IP.
                    if (!isConfirmSuccess) {

                        if(mHttpSystem!=null)
                            mHttpSystem.logout();

                        session.setSystemSid("");
                        session.setSid("");

                        resultCtrl.setErrorCode(12);
                        DebugLog.log("====Login fail:MAC0 error===");
                        if(!authInfo.isAutoTryNextMethod())
                            return session;
                        if(!resultCtrl.getNewIP().equals(""))
                            return session;
                        continue;

                    }


                    if (session_address.equals("127.0.0.1"))
                        isExcetionLocalConnect = true;

                    // Firmware must reach SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION; otherwise
                    // code 11 ends the login without trying other items.
                    if (!QCL_FirmwareParserUtil.validNASFWversion(
                            SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION,
                            firmwareVersion )) {
                        if(resultCtrl!=null)
                            resultCtrl.setErrorCode(11);
                        DebugLog.log("====Login fail LOGIN_QPHOTO_FW_LIMIT===");
                        return session;
                    }

                    if(resultCtrl!=null && resultCtrl.isCancelled()) {
                        return session;
                    }

                    // With remember-password set to "1", a non-empty qtoken from the system is
                    // saved on the server; any other setting clears the stored token.
                    if (server.getDoRememberPassword().equals("1")) {
                        if(!TextUtils.isEmpty(mHttpSystem.getQtoken()))
                            server.setQtoken(mHttpSystem.getQtoken());
                    }else{
                        server.setQtoken("");
                    }

                    // The system handle is parked on the controller; getStationInstallStatus,
                    // installStation and enableStation read it from there.
                    resultCtrl.setQdkSystem(mHttpSystem);

                    int dsLoginResult = loginWithDS(server, session_port, session_address, apiResult, mControl, resultCtrl);

                    DebugLog.log(TAG + "==== setRequest start to result != null");

                    // station not enabled: find out whether it is disabled, missing or still installing
                    if (resultCtrl.getErrorCode() == 116) {

                        // Only admins get the package probe. Neither enabled nor installed sets
                        // station status 2, installed but disabled sets 1, and an enabled package
                        // leaves the status as it was.
                        String is_admin = "0";

                        DebugLog.log(TAG + "Before call initSystemLogin() serverInfo hostName: " + serverInfo.getHostName());

                        is_admin = mHttpSystem.getIsAdmin();
                        DebugLog.log(TAG + "====Login Failed isAdmin:" + is_admin);

                        if (is_admin.equals("1")){

                            SYSAppCenterQPKGEntry qpkgEntry = getQpkgStatus(mControl);
                            if (qpkgEntry != null) {
                                if (!qpkgEntry.isEnabled() &&
                                        !qpkgEntry.isInstalled()) {
                                    resultCtrl.setStationStatus(2);
                                } else if (!qpkgEntry.isEnabled()) {
                                    resultCtrl.setStationStatus(1);
                                }
                            }

                            // getStationInstallStatus returns the raw package status. Statuses 1,
                            // 2 and 3 give code 88; then, for any status other than 1 and 3,
                            // station status 1 or 2 overrides that with 84 or 43. Example: status
                            // 2 with station status 1 ends at 84, status 3 keeps 88, and status 0
                            // with station status 0 leaves 116.
                            int installStatus = getStationInstallStatus(resultCtrl);
                            DebugLog.log(TAG + "====Login installStatus: " + installStatus);
                            if (installStatus == 1 || installStatus == 3 || installStatus == 2) {
                                resultCtrl.setErrorCode(88);
                            }

                            if(installStatus != 1 &&
                                    installStatus != 3){
                                if (resultCtrl.getStationStatus() == 1) {
                                    resultCtrl.setErrorCode(84);
                                } else if (resultCtrl.getStationStatus() == 2) {
                                    resultCtrl.setErrorCode(43);
                                }
                            }

                        }
                        else{
                            // Non-admin users get code 85 without any package query.
                            resultCtrl.setErrorCode(85);
                        }

                        resultCtrl.setLastConnectionIP(session_address);
                        resultCtrl.setLastConnectionPort(session_port);

                        DebugLog.log(TAG + "====Login Failed Station not enable or install===");
                        return session;
                    }

                    DebugLog.log("==== setRequest end ==");

                    // A station login failure other than 116 skips this block and the loop moves
                    // to the next item, keeping the code loginWithDS set unless a later attempt
                    // changes it.
                    if (dsLoginResult == 0 ) {
                        DebugLog.log("==== Login success ====");

                        if (mDSLoginInfo != null) {
                            // The station's firmware is used only when the system reported none.
                            if (TextUtils.isEmpty(firmwareVersion) && !TextUtils.isEmpty(mDSLoginInfo.getFirmware())) {
                                firmwareVersion = mDSLoginInfo.getFirmware();
                            }
                        }

                        // Sid, admin flag and user name come from the station; a non-empty station
                        // user name replaces the server's.
                        String sid = mDownloadStation.getSid();
                        boolean isAdmin = mDownloadStation.isAdmin();
                        String userName = mDownloadStation.getUserName();
                        if (userName != null && !userName.isEmpty()) server.setUsername(userName);

                        // getIPAddress(true) is tried first, and getIPAddress(false) only when
                        // that returns an empty string.
                        String ip = SystemConfig.getIPAddress(true);

                        if(ip.equals("")) ip = SystemConfig.getIPAddress(false);
                        session = new QCL_Session(server.getName(),
                                session_address,
                                server.getUsername(),
                                server.getPassword(),
                                isAdmin,
                                sid,
                                session_port,
                                server.getSSL(),
                                firmwareVersion,
                                ip);

                        // Remembering the item and breaking here is the only way to reach the
                        // success block below.
                        loginIPInfoItem = ipInfoItem;
                        break;
                    }
                } else {
                    return session;
                }
            }

            // Runs only after a successful break; otherwise control drops to the final return with
            // the empty session.
            if (loginIPInfoItem != null) {
                // Stamped with uptime, which counts from boot and ignores wall-clock changes.
                session.setVerifiedPeriod(SystemClock.uptimeMillis());

                session.setLoginMethod(loginMethod);

                if (mDSLoginInfo != null)
                    session.setNASAppVersion(mDSLoginInfo.getAppVersion());

                // The vlink id comes from the controller's cloud connection info when present,
                // else from the server.
                if (controller != null && controller.getCloudDeviceConnectionInfo() != null){
                    DebugLog.log(TAG + "==== setRequest vlinkController != null vlink id:"+controller.getCloudDeviceConnectionInfo().getVlinkId());
                    session.setVlinkId(controller.getCloudDeviceConnectionInfo().getVlinkId());
                }
                else{
                    DebugLog.log(TAG + "==== setRequest vlinkController == null vlink id:"+server.getVlinkId());
                    session.setVlinkId(server.getVlinkId());
                }
                session.setMyQNAPcloudLinkVersion(loginIPInfoItem.getMyQNAPcloudLinkVersion());
                session.setMyQNAPcloudLinkConnectType(loginIPInfoItem.getMyQNAPcloudLinkConnectType());
                session.setServerUserID(server.getUsername());
                session.setWebDavPort(String.valueOf(Parameter.webServerPort));

                // A NAS cuid is stored only when the server has none, so an existing cuid is never
                // replaced here.
                if (TextUtils.isEmpty(server.getCuid()) && !TextUtils.isEmpty(strNasCuid)) {
                    server.setCuid(strNasCuid);
                }

                server.setLastConnectAddr(session_address);
                server.setLastConnectType(loginIPInfoItem.getConnectIPType());
                server.setLastConnectPort(session_port);
                server.cleanLoginRelatedList();

                server.setFWversoin(firmwareVersion);
                session.setFirmwareVersion(firmwareVersion);

                server.setModelName(modelName);
                server.setDisplayModelName(displayModelName);
                // Servers whose display model starts with QCL_BoxServerUtil.TAS_DEVICE are flagged
                // as TV-remote servers; every other model clears the flag.
                if (server.getDisplayModelName().startsWith(QCL_BoxServerUtil.TAS_DEVICE)) {
                    server.setTVRemoteServer(true);
                }
                else{
                    server.setTVRemoteServer(false);
                }
                // For auto-detected TV-remote servers on such a device, an empty or default name
                // becomes the display model name.
                if(server.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice()){
                    //auto scan
                    if(server.getName().isEmpty() || server.getName().equals(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME)) {
                        server.setName(server.getDisplayModelName());
                    }
                }

                DebugLog.log("==== server ssl ====" + server.getSSL());
                server.setSameNasConfirmSuccess(isExcetionLocalConnect);

                if (controller != null) {
                    CloudDeviceConnectionInfo cloudDeviceConnectionInfo = controller.getCloudDeviceConnectionInfo();
                    if (cloudDeviceConnectionInfo != null) {
                        // Only positive ports from the cloud connection info overwrite the
                        // server's, so zero or negative values leave the stored ports alone.
                        if (cloudDeviceConnectionInfo.getInternalSslPort() > 0) {
                            server.setInternalHttpsPort(cloudDeviceConnectionInfo.getInternalSslPort());
                        }
                        if (cloudDeviceConnectionInfo.getInternalPort() > 0) {
                            server.setInternalHttpPort(cloudDeviceConnectionInfo.getInternalPort());
                        }
                        if (cloudDeviceConnectionInfo.getExternalSslPort() > 0) {
                            server.setExternalHttpsPort(cloudDeviceConnectionInfo.getExternalSslPort());
                        }
                        if (cloudDeviceConnectionInfo.getExternalPort() > 0) {
                            server.setExternalHttpPort(cloudDeviceConnectionInfo.getExternalPort());
                        }
                    }
                }
                if (server.getInternalHttpPort() > 0) {
                    server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
                } else if (server.getSSL().equals("0")) {
                    if (session_address.equals("127.0.0.1"))
                        server.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                    else {
                        server.setSystemPort(session_port);
                    }
                }

                // Mirror of the rule above for the SSL port, applied when SSL is "1".
                if (server.getInternalHttpsPort() > 0) {
                    server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
                } else if (server.getSSL().equals("1")) {
                    if (session_address.equals("127.0.0.1"))
                        server.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                    else
                        server.setSystemSSLPort(session_port);
                }

                // A session built on the https prefix marks the server as having passed SSL login
                // and the certificate check; setRequest reads that certificate flag later.
                if (session.getSSL().equals(SSLON)) {
                    server.setHasSSLLoginPass(true);
                    server.setSslCertificatePass(true);
                }

                server.cleanLoginRelatedList();

                // Servers using SSL have their unique id added to CertificateHelper's white list.
                if (server.getSSL().equals("1")) {
                    CertificateHelper.addWhiteList(server.getUniqueID());
                }

                session.setServer(server);

                // The station object travels in the session extras under "DownloadStation";
                // updateQDKServerInfo reads it back under the same key.
                session.setExtraInfo("DownloadStation", mDownloadStation);
                DebugLog.log("session extra info = " + session.getExtraInfo("DownloadStation"));

                resultCtrl.setErrorCode(0);
                DebugLog.log("====Login SUCCESS===");
                DebugLog.log("System.currentTimeMillis() : " + System.currentTimeMillis());
                // The timezone request runs after the code is set to 0 and only logs its failures,
                // so it cannot undo a finished login.
                getSystemTimezone();
                return session;
            }

        } catch (Exception e) {
            DebugLog.log(e);
            if(resultCtrl!=null && !resultCtrl.isCancelled()) {
                resultCtrl.setErrorCode(2);
                resultCtrl.setContinueLogin(false);
            }
        }

        DebugLog.log("last session : " + session);

        DebugLog.log("System.currentTimeMillis() : " + System.currentTimeMillis());

        return session;
    }

    private void updateLoginStatusToUI(QBW_LoginStatusListener statusListener, String address, String port, int connectVersion, int connectType){

        if (statusListener == null ||
            TextUtils.isEmpty(address) ||
            TextUtils.isEmpty(port) ||
            statusListener == null) {
            return;
        }

        try {

            if (address.equalsIgnoreCase("my_qnap_cloud_link") || address.equalsIgnoreCase("my_qnap_cloud_link_retry")) {
                address = "127.0.0.1";
            }

            DebugLog.log("0916 ------------------------------");
            DebugLog.log("0916 addr : " + address);
            DebugLog.log("0916 connectVersion : " + connectVersion);
            DebugLog.log("0916 connectType : " + connectType);

            if (address.equalsIgnoreCase("127.0.0.1")) {
                address = QCL_CloudLinkUtil.getConnectTypeDisplayString(connectVersion, connectType);
            }

            String ipForUI = QCL_BoxServerUtil.transferHostNameToIP(address);

            DebugLog.log("0916 display : " + ipForUI);

            statusListener.notifyConnectionTypeChange(ipForUI);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean verify(QCL_Session session, QBW_CommandResultController resultCtrl) {
        String response = "";
        try {
            if (session.getServerHost() != "") {
                String destUrl = "";
                if (session.getServer() != null &&
                        session.getServer().getFWversion() != null &&
                        QCL_FirmwareParserUtil.validNASFWversion(SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION, session.getServer().getFWversion())) {
                    destUrl = session.getSSL() + session.getServerHost()
                            + session.getPort()
                            + "/downloadstation/V4/Task/Query?type=http&status=stopped&limit=1"
                            + "&sid=" + session.getSid();
                }

                DebugLog.log("destUrl: " + destUrl);

                // Plain HTTP is used only when the session's scheme equals SSLOFF; anything else
                // goes through the HTTPS branch with the server's certificate settings.
                if (session.getSSL().equals(SSLOFF))
                    response = setRequest(session, null, destUrl, true, resultCtrl);
                else
                    response = setRequest(session, null, destUrl, false, resultCtrl);

                DebugLog.log("response: " + response.toString());

                if (response != null && response.length() > 0) {

                    if (session.getServer() != null &&
                            session.getServer().getFWversion() != null &&
                            QCL_FirmwareParserUtil.validNASFWversion(SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION, session.getServer().getFWversion())) {

                        JSONObject jsonObj=new JSONObject(response);
                        int errorCode = jsonObj.getInt("error");

                        return errorCode == 0;

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultCtrl != null)
            resultCtrl.setErrorCode(2);
        return false;
    }

    @Override
    public boolean logout(QCL_Session session,
                          QBW_CommandResultController resultCtrl) {
        if (session != null && session.getServer() != null && session.getServer().getFWversion() != null) {
            session.getServer().getFWversion().compareTo(SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION);
        }
        return false;
    }


    /**
     * Returns the trimmed text of the first version element inside the first firmware element, or
     * "" when the document, either element or the text is missing. normalize merges adjacent text
     * nodes so the first child holds the whole value. Example: <firmware><version> 4.3.6
     * </version></firmware> gives "4.3.6".
     */
    public static String parseFirmwareVersion(Document doc){
        String version = "";

        if (doc != null) {
            doc.getDocumentElement().normalize();
            DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());
            NodeList firmwareNodeList = doc.getElementsByTagName("firmware");
            if (firmwareNodeList != null) {
                Element firmwareElement = (Element) firmwareNodeList.item(0);
                if(firmwareElement!=null && firmwareElement.hasChildNodes()) {
                    NodeList versionNodeList = firmwareElement.getElementsByTagName("version");
                    if(versionNodeList!=null) {
                        Element versionElement = (Element) versionNodeList.item(0);
                        if(versionElement!=null) {
                            NodeList versionTextNodeList = versionElement.getChildNodes();
                            if(versionTextNodeList!=null && versionTextNodeList.item(0)!=null) {
                                Node versionNode = versionTextNodeList.item(0);
                                version = versionNode.getNodeValue();
                                DebugLog.log("Firmware Version: " + version);
                                if(version!=null)
                                    version = version.trim();
                                else
                                    version = "";
                            }
                            else{
                                DebugLog.log("versionNodeList or versionNodeList.item(0) is null! wth!?");
                                version = "";
                            }
                        }
                        else{
                            DebugLog.log("versionNode is null! wth!?");
                            version = "";
                        }
                    }
                    else{
                        DebugLog.log("versionNodeList is null! wth!?");
                        version = "";
                    }
                }
            }
        }
        else{
            DebugLog.log("doc is null! wth!?");
            version = "";
        }

        return version;
    }

    /**
     * Same walk as parseFirmwareVersion, for the first modelName element inside the first model
     * element; any missing piece or null text gives "".
     */
    public static String parseModelName(Document doc){
        String modelName = "";

        if (doc != null) {
            doc.getDocumentElement().normalize();
            DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());
            NodeList modelNodeList = doc.getElementsByTagName("model");
            if (modelNodeList!= null) {
                Element modelElement = (Element) modelNodeList.item(0);
                if(modelElement!=null && modelElement.hasChildNodes()) {
                    NodeList modelNameNodeList = modelElement.getElementsByTagName("modelName");
                    if(modelNameNodeList!=null) {
                        Element modelNameElement = (Element) modelNameNodeList.item(0);
                        if(modelNameElement!=null) {
                            NodeList modelNameTextNodeList = modelNameElement.getChildNodes();
                            if(modelNameTextNodeList!=null && modelNameTextNodeList.item(0)!=null) {
                                Node modelNameNode = modelNameTextNodeList.item(0);
                                modelName = modelNameNode.getNodeValue();
                                DebugLog.log("modelName: " + modelName);
                                if(modelName!=null)
                                    modelName = modelName.trim();
                                else
                                    modelName = "";
                            }
                            else{
                                DebugLog.log("nameNodeList or versionNodeList.item(0) is null! wth!?");
                                modelName = "";
                            }
                        }
                        else{
                            DebugLog.log("modelNameElement is null! wth!?");
                            modelName = "";
                        }
                    }
                    else{
                        DebugLog.log("modelNameNodeList is null! wth!?");
                        modelName = "";
                    }
                }
                else{
                    DebugLog.log("modelElement is null or has no child nodes! wth!?");
                    modelName = "";
                }
            }
            else{
                DebugLog.log("modelNodeList is null! wth!?");
                modelName = "";
            }
        }
        else{
            DebugLog.log("doc is null! wth!?");
            modelName = "";
        }

        return modelName;
    }

    /**
     * Sends a GET to destUrl and returns the body with every line ended by '\n', or "" on an early
     * failure or cancellation. Timeouts are 10 s to connect and 15 s to read. The HTTPS branch
     * takes the unique id and certificate flag from srv when given, else from the session's
     * server, and applies them through setConnectionInfo before connecting. Example: a body
     * "ok\r\nyes" comes back as "ok\nyes\n".
     */
    private static String setRequest(QCL_Session session, QCL_Server srv, String destUrl, boolean bIsHttp, QBW_CommandResultController resultCtrl) { //make http request without return code

        BufferedReader br = null;
        HttpsURLConnection urlConnection_S = null; // https url
        HttpURLConnection urlConnection_N = null; // http url
        String str_return = "";
        StringBuilder result = null;

        try {

            if (bIsHttp) {
                URL url = new URL(destUrl);
                urlConnection_N = (HttpURLConnection) url.openConnection();
                urlConnection_N.setUseCaches(false);
                urlConnection_N.setDoOutput(false);
                urlConnection_N.setDoInput(true);
                urlConnection_N.setRequestMethod("GET");
                urlConnection_N.setConnectTimeout(10000);
                urlConnection_N.setReadTimeout(15000);
                // X-Forwarded-For is sent only when the session carries a forward IP.
                if (session != null && !TextUtils.isEmpty(session.getXForwardIp())) {
                    urlConnection_N.setRequestProperty("X-Forwarded-For", session.getXForwardIp());
                }

                // The open connection is stored on the controller while the request runs; the
                // finally block clears it whatever the outcome.
                if (resultCtrl != null) resultCtrl.setHttpUrlConnection(urlConnection_N);
                br = new BufferedReader(new InputStreamReader(urlConnection_N.getInputStream()));
            } else {
                URL url = new URL(destUrl);
                String uniqueID = "";
                if (srv != null)
                    uniqueID = srv.getUniqueID();
                else if (session != null)
                    uniqueID = session.getServer().getUniqueID();

                boolean isCertificatePass = false;

                if (srv != null)
                    isCertificatePass = srv.isSslCertificatePass();
                else if (session != null)
                    isCertificatePass = session.getServer().isSslCertificatePass();

                DebugLog.log("isCertificatePass = " + isCertificatePass);

                urlConnection_S = (HttpsURLConnection) url.openConnection();

                setConnectionInfo(urlConnection_S, uniqueID, isCertificatePass, null);

                urlConnection_S.setUseCaches(false);
                urlConnection_S.setDoOutput(false);
                urlConnection_S.setDoInput(true);
                urlConnection_S.setRequestMethod("GET");
                urlConnection_S.setConnectTimeout(10000);
                urlConnection_S.setReadTimeout(15000);
                if (session != null && !TextUtils.isEmpty(session.getXForwardIp())) {
                    urlConnection_S.setRequestProperty("X-Forwarded-For", session.getXForwardIp());
                }

                if (resultCtrl != null) resultCtrl.setHttpUrlConnection(urlConnection_S);
                urlConnection_S.connect();
                br = new BufferedReader(new InputStreamReader(urlConnection_S.getInputStream()));
            }

            String line;

            result = new StringBuilder();
            // Cancellation is checked after each line; the connection is dropped and the partial
            // body discarded, so the method returns "".
            while ((line = br.readLine()) != null) {
                result.append(line + '\n');
                if (resultCtrl != null && resultCtrl.isCancelled()) {
                    if (bIsHttp)
                        urlConnection_N.disconnect();
                    else
                        urlConnection_S.disconnect();
                    result = null;
                    break;
                }
            }
            br.close();
        } catch (SocketTimeoutException e) {
            if (resultCtrl != null && !resultCtrl.isCancelled())
                resultCtrl.setErrorCode(2);
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            if (resultCtrl != null && !resultCtrl.isCancelled()) {
                resultCtrl.setErrorCode(2);
            }
            e.printStackTrace();
        } finally {
            if (resultCtrl != null) {
                resultCtrl.setHttpUrlConnection(null);
            }
        }

        return result != null ? result.toString() : str_return;
    }

    private static String setRequest(QCL_Session session,
                                     QCL_Server srv,
                                     String destUrl,
                                     boolean bIsHttp,
                                     int loginMethod,
                                     QBW_CommandResultController resultCtrl) { //make http request without return code
        BufferedReader br = null;
        HttpsURLConnection urlConnection_S = null; // https url
        HttpURLConnection urlConnection_N = null; // http url
        String str_return = "";
        StringBuilder result = null;
        QCL_RedirectInfo redirectParam = null;

        try {
            if (bIsHttp) {
                URL url = new URL(destUrl);
                urlConnection_N = (HttpURLConnection) url.openConnection();
                urlConnection_N.setUseCaches(false);
                urlConnection_N.setDoOutput(false);
                urlConnection_N.setDoInput(true);
                urlConnection_N.setRequestMethod("GET");
                if (session != null && !TextUtils.isEmpty(session.getXForwardIp())) {
                    urlConnection_N.setRequestProperty("X-Forwarded-For", session.getXForwardIp());
                }

                if (loginMethod == 6) {
                    DebugLog.log("loginMethod: " + loginMethod);
                    urlConnection_N.setConnectTimeout(120000);
                    urlConnection_N.setReadTimeout(120000);
                } else if (loginMethod == 5) {
                    DebugLog.log("loginMethod: " + loginMethod);
                    urlConnection_N.setConnectTimeout(60000);
                    urlConnection_N.setReadTimeout(60000);
                } else {
                    urlConnection_N.setConnectTimeout(30000);
                    urlConnection_N.setReadTimeout(30000);
                }
                if (resultCtrl != null) resultCtrl.setHttpUrlConnection(urlConnection_N);
                urlConnection_N.connect();
                br = new BufferedReader(new InputStreamReader(urlConnection_N.getInputStream()));
            } else {
                URL url = new URL(destUrl);
                String uniqueID = "";
                if (srv != null)
                    uniqueID = srv.getUniqueID();
                else if (session != null)
                    uniqueID = session.getServer().getUniqueID();

                boolean isCertificatePass = false;

                if (srv != null)
                    isCertificatePass = srv.isSslCertificatePass();
                else if (session != null)
                    isCertificatePass = session.getServer().isSslCertificatePass();

                DebugLog.log("isCertificatePass = " + isCertificatePass);

                urlConnection_S = (HttpsURLConnection) url.openConnection();

                setConnectionInfo(urlConnection_S, uniqueID, isCertificatePass, null);

                urlConnection_S.setUseCaches(false);
                urlConnection_S.setDoOutput(false);
                urlConnection_S.setDoInput(true);
                urlConnection_S.setRequestMethod("GET");
                if (session != null && !TextUtils.isEmpty(session.getXForwardIp())) {
                    urlConnection_S.setRequestProperty("X-Forwarded-For", session.getXForwardIp());
                }

                if (loginMethod == 6) {
                    DebugLog.log("loginMethod: " + loginMethod);
                    urlConnection_S.setConnectTimeout(120000);
                    urlConnection_S.setReadTimeout(120000);
                } else if (loginMethod == 5) {
                    DebugLog.log("loginMethod: " + loginMethod);
                    urlConnection_S.setConnectTimeout(60000);
                    urlConnection_S.setReadTimeout(60000);
                } else {
                    urlConnection_S.setConnectTimeout(30000);
                    urlConnection_S.setReadTimeout(30000);
                }

                if (resultCtrl != null) resultCtrl.setHttpUrlConnection(urlConnection_S);
                urlConnection_S.connect();
                br = new BufferedReader(new InputStreamReader(urlConnection_S.getInputStream()));
            }

            if(bIsHttp && urlConnection_N!=null && destUrl !=null && destUrl.startsWith("http:") && (resultCtrl == null || !resultCtrl.isCancelled())) {
                redirectParam = QCL_HelperUtil.getRedirectAddress(urlConnection_N, destUrl);
                if(redirectParam!=null) {
                    resultCtrl.setErrorCode(129);
                    resultCtrl.setRedirectIpAddress(redirectParam.getRedirectIp());
                    resultCtrl.setRedirectPort(redirectParam.getRedirectPort());
                    return "";
                }
            }
            String line;

            result = new StringBuilder();
            while ((line = br.readLine()) != null) {
                result.append(line + '\n');
                if (resultCtrl != null && resultCtrl.isCancelled()) {
                    if (bIsHttp)
                        urlConnection_N.disconnect();
                    else
                        urlConnection_S.disconnect();
                    result = null;
                    break;
                }
            }
            br.close();
        } catch (SocketTimeoutException e) {
            if (resultCtrl != null && !resultCtrl.isCancelled())
                resultCtrl.setErrorCode(2);
            e.printStackTrace();
        } catch (EOFException e) {
            if (resultCtrl != null && !resultCtrl.isCancelled())
                resultCtrl.setErrorCode(4);
            e.printStackTrace();
        } catch (SSLHandshakeException e) {
            if (resultCtrl != null && !resultCtrl.isCancelled())
                resultCtrl.setErrorCode(41);
            e.printStackTrace();
            DebugLog.log(e);
        } catch (IOException e) {
            if(resultCtrl!=null) {
                if (e.getMessage().contains("not verified")) {
                    if (!resultCtrl.isCancelled()) {
                        resultCtrl.setErrorCode(41);
                    }
                } else {
                    if (!resultCtrl.isCancelled())
                        resultCtrl.setErrorCode(2);
                }
            }
            e.printStackTrace();
            DebugLog.log(e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (resultCtrl != null) {
                resultCtrl.setHttpUrlConnection(null);
            }
        }

        return result != null ? result.toString() : str_return;
    }

    /**
     * Makes no request: returns 0 when the session's server has firmware at or above the minimum,
     * and -1 otherwise or when the server or its firmware is missing.
     */
    @Override
    public int getQsyncSid(QCL_Session session, QBW_CommandResultController resultCtrl) {
        if (session.getServer() != null &&
                session.getServer().getFWversion() != null &&
                QCL_FirmwareParserUtil.validNASFWversion(SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION, session.getServer().getFWversion())) {
            return 0;
        }
        return -1;
    }

    /**
     * Replaces each '+' in the given text with "%20".
     */
    public static String replaceBlank(String data){
        // Example: "a+b+c" becomes "a%20b%20c"; text without '+' is returned as given.
        String returnData = data;
        if(returnData.contains("+")){
            returnData = returnData.replace("+", "%20");
        }
        return returnData;
    }



    /**
     * Applies HttpRequestSSLUtil's settings for this unique id and certificate flag to the
     * connection; setRequest passes a null context. Any exception is logged, and the connection is
     * then used as configured so far.
     */
    public static void setConnectionInfo(
            HttpsURLConnection newUrl,
            String uniqueID,
            boolean isCertificatePass,
            Context context) {

        try {
            new HttpRequestSSLUtil(context, uniqueID, isCertificatePass).setConnectionInfo(newUrl);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log(e);
        }
    }
    /**
     * Finishes a login that stopped for two-step verification, reconnecting to the address and
     * port login stored on resultCtrl. It runs the same identity, firmware, qtoken and station
     * checks as login for that one address, but a mismatch returns with code 12 without trying
     * others, loginMethod stays 0, and a non-empty station firmware always replaces the system's.
     * A renewed two-step demand sets code 49 again; other exceptions are only printed and leave
     * the error code as it was.
     */
    @Override
    public QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController resultCtrl, int verify_type) {
        QCL_Session session = new QCL_Session();
        QCL_Server server = authInfo.getServer();

        int loginMethod = 0;


        VlinkController1_1 controller = authInfo.getVlinkController();

        // An empty stored address skips everything and returns the empty session.
        String Session_address = resultCtrl.getLastConnectionIP();
        String demo_pw = "";

        String Session_port = resultCtrl.getLastConnectionPort();
        String firmwareVersion = "";
        String modelName = "";
        String displayModelName = "";
        String strNasCuid= "";
        try
        {
            if(Session_address.equalsIgnoreCase("my_qnap_cloud_link") || Session_address.equalsIgnoreCase("my_qnap_cloud_link_retry"))
            {
                Session_address="127.0.0.1";
            }

            if(!Session_address.equals(""))
            {
                QtsHttpServerInfo serverInfo= CommonResource.generateQtsHttpServerInfo(Session_address, server);
                mHttpServer = CommonResource.generateQtsHttpServer(mContext, serverInfo, server, Session_address, Session_port, controller);

                if (resultCtrl != null && resultCtrl.isCancelled()) return session;

                // The answer or code the user entered is attached to the server before the
                // two-step login; NORMAL attaches nothing and uses an ordinary system login.
                if (verify_type == TWO_STEP_VERIFY_BY_ANSWER) {
                    mHttpServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_ANSWER, resultCtrl.getSecurityAnswer());
                }
                else if (verify_type == TWO_STEP_VERIFY_BY_CODE) {
                    mHttpServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE, resultCtrl.getSecurityCode());
                }

                try {
                    if (verify_type == TWO_STEP_VERIFY_BY_NORMAL)
                        mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
                    else
                        mHttpServer.loginBy2Step(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());

                    mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();
                    String serverCuid = server.getCuid();

                    QCL_NASRelatedInfo nasInfo = updateRelatedNasInfo(mControl);
                    if (nasInfo != null) {
                        if (!TextUtils.isEmpty(nasInfo.getCuid())) {
                            strNasCuid = nasInfo.getCuid();
                        } else {
                            strNasCuid = "";
                        }
                        if (!TextUtils.isEmpty(nasInfo.getFwVersion())) {
                            firmwareVersion = nasInfo.getFwVersion();
                        } else {
                            firmwareVersion = "";
                        }
                        if (!TextUtils.isEmpty(nasInfo.getModelname())) {
                            modelName = nasInfo.getModelname();
                        } else {
                            modelName = "";
                        }
                        if (!TextUtils.isEmpty(nasInfo.getDisplayModelname())) {
                            displayModelName = nasInfo.getDisplayModelname();
                        } else {
                            displayModelName = "";
                        }
                    } else {
                        strNasCuid = "";
                        firmwareVersion = "";
                        modelName = "";
                        displayModelName = "";
                    }

                    DebugLog.log("login strNasCuid:" + strNasCuid);
                    DebugLog.log("login firmwareVersion:" + firmwareVersion);
                    DebugLog.log("login modelName:" + modelName);
                    DebugLog.log("login displayModelName:" + displayModelName);

                    boolean isConfirmSuccess = true;
                    boolean isExcetionLocalConnect = false;


                    if (!TextUtils.isEmpty(serverCuid) && !TextUtils.isEmpty(strNasCuid)) {
                        if (serverCuid.equalsIgnoreCase(strNasCuid)) {
                            server.setSameNasConfirmSuccess(true);
                            isExcetionLocalConnect = true;

                        } else {

                            isConfirmSuccess = false;
                        }
                    }

                    if (!isConfirmSuccess) {

                        if (mHttpSystem != null)
                            mHttpSystem.logout();

                        session.setSystemSid("");
                        session.setSid("");

                        resultCtrl.setErrorCode(12);
                        DebugLog.log("====Login fail:MAC0 error===");

                        return session;

                    }

                    if (Session_address.equals("127.0.0.1"))
                        isExcetionLocalConnect = true;

                    if (!QCL_FirmwareParserUtil.validNASFWversion(
                            SUPPORT_DOWNLOAD_STATION_APIV4_NAS_VERSION,
                            firmwareVersion )) {

                        logout(session, resultCtrl);
                        if(resultCtrl!=null)
                            resultCtrl.setErrorCode(11);
                        DebugLog.log("====Login fail LOGIN_Qphoto FW_LIMIT===");
                        return session;
                    }

                    if(resultCtrl!=null && resultCtrl.isCancelled()) {
                        return session;
                    }

                    // The qtoken is read before remember-password decides whether to keep it; an
                    // empty token leaves the stored one untouched.
                    if(mHttpSystem!=null)
                        demo_pw = mHttpSystem.getQtoken();

                    resultCtrl.setQdkSystem(mHttpSystem);

                    if (server.getDoRememberPassword().equals("1")) {
                        if(!TextUtils.isEmpty(demo_pw))
                            server.setQtoken(demo_pw);
                    }else{
                        server.setQtoken("");
                    }

                    QCL_QTSHttpAPIResult apiResult = new QCL_QTSHttpAPIResult();
                    // Same station step and 116 handling as in login, using the stored address and
                    // port.
                    int dsLoginResult = loginWithDS(server, Session_port, Session_address, apiResult, mControl, resultCtrl);

                    DebugLog.log(TAG + "==== setRequest start to result != null");

                    // station not enabled: find out whether it is disabled, missing or still installing
                    if (resultCtrl.getErrorCode() == 116) {

                        String is_admin = "0";

                        DebugLog.log(TAG + "Before call initSystemLogin() serverInfo hostName: " + serverInfo.getHostName());

                        is_admin = mHttpSystem.getIsAdmin();
                        DebugLog.log(TAG + "====Login Failed isAdmin:" + is_admin);

                        if (is_admin.equals("1")){

                            SYSAppCenterQPKGEntry qpkgEntry = getQpkgStatus(mControl);
                            if (qpkgEntry != null) {
                                if (!qpkgEntry.isEnabled() &&
                                        !qpkgEntry.isInstalled()) {
                                    resultCtrl.setStationStatus(2);
                                } else if (!qpkgEntry.isEnabled()) {
                                    resultCtrl.setStationStatus(1);
                                }
                            }

                            int installStatus = getStationInstallStatus(resultCtrl);
                            DebugLog.log(TAG + "====Login installStatus: " + installStatus);
                            if (installStatus == 1 || installStatus == 3 || installStatus == 2) {
                                resultCtrl.setErrorCode(88);
                            }

                            if(installStatus != 1 &&
                                    installStatus != 3){
                                if (resultCtrl.getStationStatus() == 1) {
                                    resultCtrl.setErrorCode(84);
                                } else if (resultCtrl.getStationStatus() == 2) {
                                    resultCtrl.setErrorCode(43);
                                }
                            }

                        }
                        else{
                            resultCtrl.setErrorCode(85);
                        }

                        resultCtrl.setLastConnectionIP(Session_address);
                        resultCtrl.setLastConnectionPort(Session_port);

                        DebugLog.log(TAG + "====Login Failed Station not enable or install===");
                        return session;
                    }

                    DebugLog.log("==== setRequest end ==");


                    // Any station login failure other than 116 skips this block and returns the
                    // empty session below, keeping loginWithDS's code.
                    if (dsLoginResult == 0 ) {

                        // Unlike login, a non-empty station firmware always replaces the system's
                        // value here.
                        if (mDSLoginInfo != null && !TextUtils.isEmpty(mDSLoginInfo.getFirmware()))
                            firmwareVersion = mDSLoginInfo.getFirmware();

                        String sid = mDownloadStation.getSid();
                        boolean isAdmin = mDownloadStation.isAdmin();
                        String userName = mDownloadStation.getUserName();
                        if (userName != null && !userName.isEmpty()) server.setUsername(userName);

                        String ip = SystemConfig.getIPAddress(true);
                        if (ip.equals("")) ip = SystemConfig.getIPAddress(false);
                        session = new QCL_Session(server.getName(),
                                Session_address,
                                server.getUsername(),
                                server.getPassword(),
                                isAdmin,
                                sid,
                                Session_port,
                                server.getSSL(),
                                firmwareVersion,
                                ip);

                        session.setVerifiedPeriod(SystemClock.uptimeMillis());
                        session.setLoginMethod(loginMethod);
                        if (mDSLoginInfo != null)
                            session.setNASAppVersion(mDSLoginInfo.getAppVersion());

                        if (controller != null && controller.getCloudDeviceConnectionInfo() != null){

                            DebugLog.log(TAG + "==== setRequest vlinkController != null vlink id:"+controller.getCloudDeviceConnectionInfo().getVlinkId());
                            session.setVlinkId(controller.getCloudDeviceConnectionInfo().getVlinkId());
                        }
                        else{
                            DebugLog.log(TAG + "==== setRequest vlinkController == null vlink id:"+server.getVlinkId());
                            session.setVlinkId(server.getVlinkId());
                        }

                        // Cloud-link values come from the controller fields login recorded, since
                        // this method has no IP item.
                        session.setMyQNAPcloudLinkVersion(resultCtrl.getLastMyQNAPcloudLinkVersion());
                        session.setMyQNAPcloudLinkConnectType(resultCtrl.getLastMyQNAPcloudLinkConnectType());

                        session.setServerUserID(server.getUsername());
                        session.setWebDavPort(String.valueOf(Parameter.webServerPort));

                        if (TextUtils.isEmpty(server.getCuid()) && !TextUtils.isEmpty(strNasCuid)) {
                            server.setCuid(strNasCuid);
                        }

                        server.setLastConnectAddr(Session_address);
                        // The connect type comes from resultCtrl.getLastConnectIPType, which
                        // loginWithSystem records when a forced two-step exception occurs.
                        server.setLastConnectType(resultCtrl.getLastConnectIPType());

                        server.setLastConnectPort(Session_port);
                        server.cleanLoginRelatedList();

                        server.setFWversoin(firmwareVersion);
                        session.setFirmwareVersion(firmwareVersion);

                        server.setModelName(modelName);
                        server.setDisplayModelName(displayModelName);
                        if (server.getDisplayModelName().startsWith(QCL_BoxServerUtil.TAS_DEVICE)) {
                            server.setTVRemoteServer(true);
                        }
                        else{
                            server.setTVRemoteServer(false);
                        }
                        if(server.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice()){
                            //auto scan
                            if(server.getName().isEmpty() || server.getName().equals(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME)) {
                                server.setName(server.getDisplayModelName());
                            }
                        }

                        DebugLog.log("==== server ssl ====" + server.getSSL());
                        server.setSameNasConfirmSuccess(isExcetionLocalConnect);

                        if (controller != null) {

                            CloudDeviceConnectionInfo cloudInfo = controller.getCloudDeviceConnectionInfo();

                            if (cloudInfo != null) {
                                if (cloudInfo.getInternalSslPort() > 0) {
                                    server.setInternalHttpsPort(cloudInfo.getInternalSslPort());
                                }
                                if (cloudInfo.getInternalPort() > 0) {
                                    server.setInternalHttpPort(cloudInfo.getInternalPort());
                                }
                                if (cloudInfo.getExternalSslPort() > 0) {
                                    server.setExternalHttpsPort(cloudInfo.getExternalSslPort());
                                }
                                if (cloudInfo.getExternalPort() > 0) {
                                    server.setExternalHttpPort(cloudInfo.getExternalPort());
                                }
                            }
                        }
                        if (server.getInternalHttpPort() > 0) {
                            server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
                        } else if (server.getSSL().equals("0")) {
                            if (Session_address.equals("127.0.0.1"))
                                server.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                            else {
                                server.setSystemPort(Session_port);
                            }
                        }

                        if (server.getInternalHttpsPort() > 0) {
                            server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
                        } else if (server.getSSL().equals("1")) {
                            if (Session_address.equals("127.0.0.1"))
                                server.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                            else
                                server.setSystemSSLPort(Session_port);
                        }

                        if (session.getSSL().equals(SSLON)) {
                            server.setHasSSLLoginPass(true);
                            server.setSslCertificatePass(true);
                        }

                        server.cleanLoginRelatedList();

                        if (server.getSSL().equals("1")) {
                            CertificateHelper.addWhiteList(server.getUniqueID());
                        }

                        session.setServer(server);

                        session.setExtraInfo("DownloadStation", mDownloadStation);
                        DebugLog.log("session extra info = " + session.getExtraInfo("DownloadStation"));

                        resultCtrl.setErrorCode(0);
                        DebugLog.log("====Login SUCCESS===");
                        DebugLog.log("System.currentTimeMillis() : " + System.currentTimeMillis());
                        getSystemTimezone();
                        return session;
                    }

                }catch (QtsHttpNeedTwoStepException e){
                    // A renewed two-step demand stores the new lost-phone flag and emergency
                    // counts and returns the empty session.
                    resultCtrl.setErrorCode(49);
                    resultCtrl.setLostPhone(e.getLostPhone());
                    resultCtrl.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
                    resultCtrl.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));
                    return session;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return session;
    }

    @Override
    public boolean validateStationStatus(QCL_Session session,
                                         QBW_CommandResultController resultCtrl) {
        DebugLog.log("validateStationStatus() called");
        return false;
    }

    /**
     * Reads the package status for QPKG type 3 using the system handle saved on resultCtrl, which
     * also replaces the shared mHttpSystem. The status is fetched a second time only when the
     * network is available, and mapped to install status 2, 3, 4 or 5 for package status 0, 1, 2
     * or 3, and to 0 for anything else. Returns the raw status, or -1 when anything fails; code
     * 104 marks no network, and 82 a missing handle or a failed first query.
     */
    @Override
    public int getStationInstallStatus(QBW_CommandResultController resultCtrl)
    {
        int qpkgType = -1;
        DebugLog.log(TAG + "download station getStationInstallStatus()");
        mHttpSystem = (QtsHttpSystem)resultCtrl.getQdkSystem();
        if (mHttpSystem != null) {
            try {
                SYSAppCenterQPKGEntry qpkgEntry = new SYSAppCenterQPKGEntry();
                qpkgEntry.setQpkgType(3);
                qpkgEntry = mHttpSystem.getQPKGStatus(qpkgEntry, mControl);
                if (qpkgEntry != null) {
                    try {
                        if(QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                            qpkgEntry = mHttpSystem.getQPKGStatus(qpkgEntry, mControl);
                            // map the QPKG status to the station install status
                            switch (qpkgEntry.getQpkgStatus()) {
                                case 0:
                                    DebugLog.log("getStationInstallStatus: queue");
                                    resultCtrl.setStationInstallStatus(2);
                                    break;
                                case 1:
                                    DebugLog.log("getStationInstallStatus: download: " + qpkgEntry.getQpkgDownloadPercent() + "%");
                                    resultCtrl.setStationInstallStatus(3);
                                    // Example: status 1 at 40 percent sets install status 3 and
                                    // download progress 40, and the method returns 1; a percent of
                                    // -1 leaves the stored progress untouched.
                                    if (qpkgEntry.getQpkgDownloadPercent() != -1) {
                                        resultCtrl.setStationDownloadingProgress(qpkgEntry.getQpkgDownloadPercent());
                                    }
                                    break;
                                case 2:
                                    DebugLog.log("getStationInstallStatus: download complete");
                                    resultCtrl.setStationInstallStatus(4);
                                    break;
                                case 3:
                                    DebugLog.log("getStationInstallStatus: install: " + qpkgEntry.getQpkgInstallPercent() + "%");
                                    resultCtrl.setStationInstallStatus(5);
                                    if (qpkgEntry.getQpkgInstallPercent() != -1) {
                                        resultCtrl.setStationInstallingProgress(qpkgEntry.getQpkgInstallPercent());
                                    }
                                    break;
                                default:
                                    DebugLog.log("getStationInstallStatus: unknown");
                                    resultCtrl.setStationInstallStatus(0);
                                    break;

                            }
                            DebugLog.log(TAG + "download station getStationInstallStatus() status: " + qpkgEntry.getQpkgStatus());
                            // The return value comes from the second query, so it can differ from
                            // what the first query saw.
                            qpkgType = qpkgEntry.getQpkgStatus();
                        } else {
                            resultCtrl.setErrorCode(104);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                if(resultCtrl!=null)
                    resultCtrl.setErrorCode(82);
            }
        } else {
            if(resultCtrl!=null)
                resultCtrl.setErrorCode(82);
        }
        return qpkgType;
    }

    /**
     * Decides whether the user may choose a volume for installing the station, passing each
     * candidate to resultCtrl.setVolumeInfoArrayList. It uses the current mHttpSystem rather than
     * the controller's handle and answers false unless isHAL holds. A station entry whose
     * selectable value is neither 1 nor 3 answers false at once; any exception also answers false.
     */
    @Override
    public boolean isInstallStationVolumeSelectable(QBW_CommandResultController resultCtrl)
    {
        DebugLog.log(TAG + "download station getVolumeForInstallStation()");
        int listSize = 0;
        if (mHttpSystem != null && mHttpSystem.getSystemInfo().isHAL() ) {
            try {
                ArrayList<SYSAvailableAppEntry> installedAppsList = mHttpSystem.getAvailableAppsList(mControl);
                for (int i = 0; i < installedAppsList.size(); i++) {
                    if (installedAppsList.get(i).getQpkgName().equalsIgnoreCase("DownloadStation")) {
                        if (installedAppsList.get(i).getInstallToVolumeSelectable() == 1
                                || installedAppsList.get(i).getInstallToVolumeSelectable() == 3) {
                            break;
                        } else {
                            return false;
                        }
                    }
                }

                // With ZFS support every storage pool is offered, labelled with the storage_pool
                // string and its id; the count is the pool list size, so two or more pools answer
                // true.
                if (mHttpSystem.isZfsSupport()) {
                    ArrayList<StorageSnapshotsPoolInfo> storageInfoList = mHttpSystem.getStorageSnapshotsPoolInfoList(mControl);
                    if (storageInfoList != null) {
                        listSize = storageInfoList.size();
                        for (StorageSnapshotsPoolInfo info :storageInfoList) {
                            QCL_VolumeInfo volumeInfo = new QCL_VolumeInfo(true);
                            String storagePoolName = "";
                            {
                                try {
                                    // A failed resource lookup leaves the label empty but still
                                    // adds the pool.
                                    storagePoolName = mContext.getString(R.string.storage_pool) + " :" + info.getPoolID();
                                } catch (Exception e) {
                                }
                            }
                            volumeInfo.setVolumeLabel(storagePoolName);
                            volumeInfo.setVolumeNumber(info.getPoolID());
                            resultCtrl.setVolumeInfoArrayList(volumeInfo);
                        }
                    }
                } else {
                    // Without ZFS, volumes are listed only when there are at least two, and only
                    // those with a non-negative status are added and counted. Example: three
                    // volumes with statuses 0, -1 and 2 add two entries and answer true.
                    ArrayList<SYSVolumeInfo> volumnList = mHttpSystem.getVolumeInfo(mControl);
                    if (volumnList != null && volumnList.size() > 1) {
                        for (int i = 0; i < volumnList.size(); i++) {
                            if (volumnList.get(i).getVolumeStatus() >= 0) {
                                QCL_VolumeInfo volumeInfo = new QCL_VolumeInfo();
                                volumeInfo.setVolumeLabel(volumnList.get(i).getVolumeLabel());
                                volumeInfo.setVolumeNumber(volumnList.get(i).getVolumeNumber());
                                resultCtrl.setVolumeInfoArrayList(volumeInfo);
                                listSize++;
                            }
                        }
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            if (listSize > 1) {
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }

    /**
     * Installs the station package on the chosen volume and polls its status every 3 s until it
     * reaches 5, which counts as success. Each round maps package statuses 0 to 3 to install
     * statuses 2 to 5 with progress, then posts message 10 to the handler. Polling also ends on a
     * status outside 0 to 3, on lost network (code 104) or on any exception, including an
     * interrupted sleep, and those three cases return false.
     */
    @Override
    public boolean installStation(Object object,
                                  String volumeLabel,
                                  QBW_CommandResultController resultCtrl, Handler handler)
    {
        long timer = System.currentTimeMillis();
        SYSAppCenterQPKGEntry qpkgEntry;
        DebugLog.log(TAG + "download station installStation()");
        boolean isSucess = false;
        mHttpSystem = (QtsHttpSystem)resultCtrl.getQdkSystem();
        if (mHttpSystem != null) {
            try {
                // Install status 1 is reported before any request, while the status query and
                // install call are still pending.
                resultCtrl.setStationInstallStatus(1);
                DebugLog.log("installStation: preparing");
                qpkgEntry = new SYSAppCenterQPKGEntry();
                qpkgEntry.setQpkgType(3);
                // The entry returned here is passed both to installQPKG and to every status poll.
                qpkgEntry = mHttpSystem.getQPKGStatus(qpkgEntry, mControl);
                isSucess = mHttpSystem.installQPKG(qpkgEntry, volumeLabel, mControl);
                if (isSucess) {
                    try {
                        while (true) {
                            if(QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                                SYSAppCenterQPKGEntry statusEntry = mHttpSystem.getQPKGStatus(qpkgEntry, mControl);
                                DebugLog.log(TAG + "music station installStation() status: " + statusEntry.getQpkgStatus());
                                if (statusEntry.getQpkgStatus() == 5) {
                                    isSucess = true;
                                    break;
                                }
                                switch (statusEntry.getQpkgStatus()) {
                                    case 0:
                                        DebugLog.log("installStation: queue");
                                        resultCtrl.setStationInstallStatus(2);
                                        break;
                                    case 1:
                                        DebugLog.log("installStation: download: " + statusEntry.getQpkgDownloadPercent() + "%");
                                        resultCtrl.setStationInstallStatus(3);
                                        if (statusEntry.getQpkgDownloadPercent() != -1) {
                                            resultCtrl.setStationDownloadingProgress(statusEntry.getQpkgDownloadPercent());
                                        }
                                        break;
                                    case 2:
                                        DebugLog.log("installStation: download complete");
                                        resultCtrl.setStationInstallStatus(4);
                                        break;
                                    case 3:
                                        DebugLog.log("installStation: install: " + statusEntry.getQpkgInstallPercent() + "%");
                                        resultCtrl.setStationInstallStatus(5);
                                        if (statusEntry.getQpkgInstallPercent() != -1) {
                                            resultCtrl.setStationInstallingProgress(statusEntry.getQpkgInstallPercent());
                                        }
                                        break;
                                    default:
                                        DebugLog.log("installStation: unknown");
                                        resultCtrl.setStationInstallStatus(0);
                                        break;

                                }
                                handler.sendEmptyMessage(10);
                                Thread.sleep(3000L);
                                DebugLog.log("installStation qpkg status:" + statusEntry.getQpkgStatus());
                                if (statusEntry != null) {
                                    if (statusEntry.getQpkgStatus() != 1
                                            && statusEntry.getQpkgStatus() != 3
                                            && statusEntry.getQpkgStatus() != 0
                                            && statusEntry.getQpkgStatus() != 2) {
                                        isSucess = false;
                                        break;
                                    }
                                }
                            } else {
                                isSucess = false;
                                resultCtrl.setErrorCode(104);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // polling stopped before the station was enabled
                        isSucess = false;
                    }
                } else {
                    isSucess = false;
                }
            } catch (Exception e) {

                e.printStackTrace();
                if(resultCtrl!=null)
                    resultCtrl.setErrorCode(82);
            }
        } else {
            if(resultCtrl!=null)
                resultCtrl.setErrorCode(82);
        }
        DebugLog.log(TAG + "downloadStationInstall() time: " + (System.currentTimeMillis() - timer) + "ms ,result: " + isSucess);
        return isSucess;
    }

    /**
     * Asks the system to enable QPKG type 3 using the handle on resultCtrl and returns the
     * library's answer; code 82 marks a missing handle or an exception.
     */
    @Override
    public boolean enableStation(Object object,
                                 QBW_CommandResultController resultCtrl, Handler handler)
    {

        long timer = System.currentTimeMillis();
        DebugLog.log(TAG + "download station enableStation()");
        boolean isSucess = false;
        mHttpSystem = (QtsHttpSystem)resultCtrl.getQdkSystem();
        if (mHttpSystem != null ) {
            try {
                SYSAppCenterQPKGEntry qpkgEntry = new SYSAppCenterQPKGEntry();
                qpkgEntry.setQpkgType(3);
                isSucess = mHttpSystem.enableQPKG(qpkgEntry, mControl);
            } catch (Exception e) {
                e.printStackTrace();
                if(resultCtrl!=null)
                    resultCtrl.setErrorCode(82);
            }
        } else {
            if(resultCtrl!=null)
                resultCtrl.setErrorCode(82);
        }
        DebugLog.log(TAG + "downloadStationEnable() time: " + (System.currentTimeMillis() - timer) + "ms ,result: " + isSucess);
        return isSucess;
    }

    @Override
    public boolean enableWebServer(Object object,
                                   QBW_CommandResultController resultCtrl)
    {
        DebugLog.log(TAG + "enableWebService()");
        return false;
    }

    @Override
    public QBW_SecurityLoginInfo startSecurityLogin(int securityLevel, QCL_Server server, QBW_CommandResultController resultCtrl){
        return null;
    }

    @Override
    public QBW_SecurityLoginInfo cancelSecurityLogin(int securityLoginType, String verifyCode, QCL_Server server, QBW_CommandResultController resultCtrl ){
        return null;
    }

    @Override
    public QCL_Session loginWithSecurityLogin(QBW_AuthInfo authInfo, QBW_SecurityLoginInfo loginInfo,  QBW_CommandResultController resultCtrl){
        return null;
    }


    /**
     * Asks the last connected address to send the two-step emergency mail. Returns 1 when sent, -1
     * when the mail service is disabled and 0 for any other failure. Whatever happened, it then
     * reopens the system to copy the current emergency try count and limit onto resultCtrl, only
     * logging failures there.
     */
    @Override
    public int sendSecurityCodeByMail(QCL_Server srv, QBW_CommandResultController resultCtrl) {
        int result = 0;
        String address = resultCtrl.getLastConnectionIP();
        String port = resultCtrl.getLastConnectionPort();
        VlinkController1_1 controller = resultCtrl.getVlinkController();
        try {
            QtsHttpServerInfo serverInfo = CommonResource.generateQtsHttpServerInfo(address, srv);
            mHttpServer = CommonResource.generateQtsHttpServer(mContext, serverInfo, srv, address, port, controller);
            mHttpServer.send2StepEmergencyMail(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
            result = 1;
        } catch (QtsHttp2StepMailFailedToSendException e) {
            DebugLog.log(e);
            e.printStackTrace();
        } catch (QtsHttp2StepMailFailedServiceDisabledException e) {
            DebugLog.log(e);
            e.printStackTrace();
            result = -1;
        } catch (Exception e) {
            DebugLog.log(e);
            e.printStackTrace();
        }

        try {
            mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();
            if (mHttpSystem != null) {
                resultCtrl.setEmergencyTryCount(mHttpSystem.getEmergencyTryCount());
                resultCtrl.setEmergencyTryLimit(mHttpSystem.getEmergencyTryLimit());
            }
        } catch (Exception e) {
            DebugLog.log(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps the default locale to the language code sent with the security question request.
     * Chinese splits on country TW (TCH) against all others (SCH); an unmatched language, or a
     * failed locale lookup, gives ENG. Example: a French locale gives FRE.
     */
    private String securityQuestionLanguageMapping() {
        String tempLang = "";
        String tempCountry = "";
        try {
            tempLang = Locale.getDefault().getLanguage();
            DebugLog.log("language = " + tempLang);
            tempCountry = Locale.getDefault().getCountry();
            DebugLog.log("country is " + tempCountry);
        } catch (Exception e) {
            DebugLog.log("e = " + e);
            tempLang = "en";
        }

        if (tempLang.equals("zh")) {
            if (tempCountry.equalsIgnoreCase("TW")) {
                return "TCH";
            } else {
                return "SCH";
            }
        } else if (tempLang.equalsIgnoreCase("ja")) {
            return "JPN";
        } else if (tempLang.equalsIgnoreCase("ro")) {
            return "ROM";
        } else if (tempLang.equalsIgnoreCase("el")) {
            return "GRK";
        } else if (tempLang.equalsIgnoreCase("ge")) {
            return "GER";
        } else if (tempLang.equalsIgnoreCase("es")) {
            return "SPA";
        } else if (tempLang.equalsIgnoreCase("pl")) {
            return "POL";
        } else if (tempLang.equalsIgnoreCase("nl")) {
            return "DUT";
        } else if (tempLang.equalsIgnoreCase("cz")) {
            return "CZE";
        } else if (tempLang.equalsIgnoreCase("it")) {
            return "ITA";
        } else if (tempLang.equalsIgnoreCase("pt")) {
            return "POR";
        } else if (tempLang.equalsIgnoreCase("hu")) {
            return "HUN";
        } else if (tempLang.equalsIgnoreCase("fi")) {
            return "FIN";
        } else if (tempLang.equalsIgnoreCase("fr")) {
            return "FRE";
        } else if (tempLang.equalsIgnoreCase("ko")) {
            return "KOR";
        } else if (tempLang.equalsIgnoreCase("th")) {
            return "THA";
        } else if (tempLang.equalsIgnoreCase("ru")) {
            return "RUS";
        } else if (tempLang.equalsIgnoreCase("da")) {
            return "DAN";
        } else if (tempLang.equalsIgnoreCase("nb")) {
            return "NOR";
        } else if (tempLang.equalsIgnoreCase("tr")) {
            return "TUR";
        } else if (tempLang.equalsIgnoreCase("sv")) {
            return "SWE";
        } else if (tempLang.equalsIgnoreCase("es")) {
            return "ESM";
        } else if (tempLang.equalsIgnoreCase("en")) {
            return "ENG";
        } else {
            return "ENG";
        }
    }

    /**
     * Builds a server for the last connected address and fetches the two-step security question in
     * the locale's language; a null server or any failure gives "".
     */
    @Override
    public String getSecurityQuestion(QCL_Server srv, QBW_CommandResultController resultCtrl) {
        String question = "";

        if (srv != null) {
            String address = resultCtrl.getLastConnectionIP();
            String port = resultCtrl.getLastConnectionPort();
            VlinkController1_1 controller = resultCtrl.getVlinkController();
            try {
                QtsHttpServerInfo serverInfo = CommonResource.generateQtsHttpServerInfo(address, srv);
                mHttpServer = CommonResource.generateQtsHttpServer(mContext, serverInfo, srv, address, port, controller);
                question = mHttpServer.get2StepSecurityQuestion(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController(), securityQuestionLanguageMapping());
            } catch (Exception e) {
                DebugLog.log(e);
                e.printStackTrace();
            }
        }
        return question;
    }

    @Override
    public QCL_Session loginWithSystemSession(QCL_Session session, QBW_CommandResultController resultCtrl) {
        return null;
    }

    /**
     * Restores the station object login stored in the session extras and points it at the
     * session's current host, SSL flag and port; does nothing when the session holds none.
     */
    @Override
    public void updateQDKServerInfo(QCL_Session session) {
        mDownloadStation = (DownloadStation)session.getExtraInfo("DownloadStation");
        if (mDownloadStation != null) {
            mDownloadStation.updateHostNameAndPort(session.getServerHost(), session.getServer().isSSL(), session.getPortInt());
        }
    }

    /**
     * Fetches the package status for QPKG type 3 through the shared mHttpSystem; any exception,
     * including a missing system handle, yields null, which login's 116 branch treats as no
     * package information.
     */
    public SYSAppCenterQPKGEntry getQpkgStatus(QtsHttpCancelController control)
    {
        DebugLog.log(TAG + "DownloadStationAPI getQpkgStatus()");
        SYSAppCenterQPKGEntry qpkgEntry = null;
        try {
            qpkgEntry = new SYSAppCenterQPKGEntry();
            qpkgEntry.setQpkgType(3);
            qpkgEntry = mHttpSystem.getQPKGStatus(qpkgEntry, control);
        } catch (Exception e) {
            DebugLog.logE(e.toString());
            qpkgEntry = null;
        }
        return qpkgEntry;
    }

    /**
     * Sets CommonResource.serverTimezone to the text inside the first parentheses of the NAS
     * timezone string, clearing it first so any failure leaves it empty. The lazy pattern stops at
     * the first ')'. Example: "(GMT+08:00) Taipei" gives "GMT+08:00", while a string without
     * parentheses leaves "".
     */
    private void getSystemTimezone() {
        CommonResource.serverTimezone = "";

        if (mHttpSystem != null) {
            try {
                String tzString = mHttpSystem.getSystemSetting(new QtsHttpCancelController()).getTimezone();
                String regex = "\\((.*?)\\)";
                Pattern pattern = Pattern.compile(regex);
                // keep the text inside the first pair of parentheses
                Matcher match = pattern.matcher(tzString);
                // The loop body runs at most once, keeping only the first match.
                while (match.find()) {

                    CommonResource.serverTimezone = match.group(1);
                    DebugLog.log("getSystemTimezone = " + CommonResource.serverTimezone);
                    break;
                }
            }
            catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    @Override
    public boolean enableStation(Object object, QBW_CommandResultController resultCtrl, QBW_ProgressUpdateCallback callback) {
        return false;
    }

    @Override
    public boolean installStation(Object object, String volumeLabel, QBW_CommandResultController resultCtrl,
                                  QBW_ProgressUpdateCallback callback) {
        return false;
    }

    @Override
    public boolean qsyncLogout(QCL_Session session, QBW_CommandResultController resultCtrl) {
        return false;
    }
}
