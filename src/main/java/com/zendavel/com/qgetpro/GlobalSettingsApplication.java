/*
 * Application object that starts shared libraries when the process launches and holds the current
 * NAS login: host, ports, SSL flag, credentials and session ids. The fields are filled either by
 * the setters or all at once by setVideoApplicationFromDB, which reads the stored current-login
 * row. Most getters build request URLs from these fields as scheme, host, a colon, a port and a
 * fixed path. Most builders call setHttpStr first; it loads the database row when the SSL flag is
 * still unset and then picks the scheme. Most HappyGet paths use the session port or the
 * web-server port depending on the static isUseSessionPort flag. The request CGI, system and
 * package paths use portNum.
 */
package com.zendavel.com.qgetpro;

import android.content.Context;
import android.os.Build;
import android.system.Os;
import android.system.OsConstants;
import android.util.Base64;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.zendavel.com.qgetpro.common.CustomDefaultUncaughtHandler;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.qnapcloudlinkp2p.CloudAPIController;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.qid.QBW_QidHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.util.QCL_PasswordEncode;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.conscrypt.Conscrypt;

public class GlobalSettingsApplication extends MultiDexApplication {

    /**
     * The same firmware threshold kept as text and as a number, so callers can compare either
     * form; the two must match.
     */
    static public final String APIV4_FIRMWARE_VERSION = "4.2.0";
    static public final double APIV4_FIRMWARE_VERSION_DOUBLE = 4.2;
    static public boolean isNotSupportHappyGet = false;
    /**
     * Static switch read by the HappyGet URL builders: true sends them to portNum, false to
     * webServerPort. Because it is static, it outlives any one login until it is set again.
     */
    private static boolean isUseSessionPort = false;
    public static QCL_Server mServer = null;
    /**
     * Set at the start of onCreate, so getGlobalApplicationContext returns null if it is called
     * before then.
     */
    private static Context applicationContext = null;

    /**
     * Static even though an instance setter writes it, so the last value set is seen across the
     * whole process.
     */
    static private String downloadStationVersion = "";

    /**
     * -1 means no settings row has been loaded; setVideoApplicationFromDB replaces it only when
     * the row's id parses.
     */
    private int settingId = -1;
    private String VId = null;
    private String userName = null;
    private String passwd = null;
    private String nasUrl = null;
    private String auth = null;
    private String NasName = null;
    private String portNum = null;
    private String hgPlayList = null;
    /**
     * Kept as text. Only the exact value "1" makes setHttpStr choose https, and null makes it load
     * the database row first.
     */
    private String useSSL = null;
    private String webServerPort = null;
    private String rememberPwd = null;
    private String nasIP = null;
    private String hgAuthSid = null;
    private String serverId = null;

    // NAS session id, format like 0aa73fe8
    private String nasSid = null;

    private boolean happyGetServerIsReady = false;
    private boolean happyGetLoginSuccess = false;

    /**
     * Current scheme prefix; setHttpStr replaces it with one of the two constants below. It starts
     * as plain http.
     */
    private String http = "http://";
    private String httpsStr = "https://";
    private String httpStr = "http://";
    /**
     * The single request CGI of the older download service; getDSRequestUrl always pairs it with
     * portNum.
     */
    private String requestUrl = "/cgi-bin/Qdownload/dsReq.cgi";

    //https://127.0.0.1:8443/hg2/api2/login2.php?user=admin&pass=-1
    //https://127.0.0.1:8443/hg2/api2/info.php?it=server
    //https://127.0.0.1:8443/hg2/api/dls5.php?v=get_tasks
    private String happyGetLoginUrl       = "/hg2/api2/login2.php";
    private String happyGetLogin4Url       = "/hg2/api2/login4.php";
    private String happyGetServer         = "/hg2/api2/info.php?it=server";
    private String happyGetGettaskUrl     = "/hg2/api/dls5.php?v=get_tasks";
    //https://127.0.0.1:8443/hg2/api2/add_task.php?
    private String happyGetAddTaskUrl     = "/hg2/api2/add_task.php";
    private String happyGetDeleteTaskUrl     = "/hg2/api/dls5.php?v=delete_tasks&tid=";
    private String happyGetGetPathUrl = "/hg2/api2/info.php?it=system";
    private String happyGetReadDownloadFolder = "/hg2/api2/setting.php?act=read";
    private String happyGetWriteDownloadFolder = "/hg2/api2/setting.php?act=write";
    private String happyGetWrite2DownloadFolder = "/hg2/api2/setting.php?act=write2";
    private String happyGetRequestUrl     = "/hg2/api/dls5.php";
    private String happyGetMediaFolderListUrl = "/hg2/api2/setting.php?act=lsd&dir=%2F";
    private String happyGetShareFolder = "/hc/php/hc_apis2.php?v=lsx&type=0&dir=%2F";
    /**
     * Format pattern; getHappygetYoutubeVideoQualityListUrl fills its %s with the video id.
     */
    private String happyGetVideoQualityListUrl = "/hg2/api4fe/ytquality.php?vid=%s";

    /**
     * Public path pieces that the URL builders join together. Most end in sid= or another key, so
     * the value appended next completes the query.
     */
    public final String nasAuthLoginUrl = "/cgi-bin/authLogin.cgi?";
    public final String nasWebServerUrl = "/cgi-bin/net/networkRequest.cgi?sid=";
    public final String nasEnableWebServerUrl = "/cgi-bin/net/networkRequest.cgi?sid=";
    public final String userString = "user=";
    public final String pwdString = "&pwd=";
    public final String subfuncString = "&subfunc=web_srv";
    public final String applyString = "&apply=1&chk_webserver=1&reg_globals=0&chk_webserver_ssl=1&chk_QWebLogo=1";
    public final String webServer = "&txt_webserver=";
    public final String webServerSSL = "&txt_sslport=";
    public final String nasHappyGetQpkgInfoUrl = "/cgi-bin/application/appRequest.cgi?subfunc=qpkg&item_name=HappyGet2&sid=";
    public final String nasDownloadStationQpkgInfoUrl = "/cgi-bin/application/appRequest.cgi?subfunc=qpkg&item_name=DownloadStation&sid=";
    public final String nasQpkgLocationUrl = "/RSS/rssdoc/qpkgcenter_cht.xml?&sid=";
    public final String nasHappyGetEnableUrl = "/cgi-bin/application/appRequest.cgi?subfunc=qpkg&apply=3&qname=HappyGet2&sid=";
    public final String nasDownloadStationEnableUrl = "/cgi-bin/application/appRequest.cgi?subfunc=qpkg&apply=3&qname=DownloadStation&sid=";

    private String happyGet2Version = "";
    /**
     * Count of download-service login attempts, held in memory only and reset by
     * clearServiceTryLoginDsTimes.
     */
    private int serviceTryLoginDS = 0;

    private boolean isAdmin = false;

    private final static String requestON = "1";
    private final static String requestOFF = "0";

    @Override
    public void onCreate() {
        super.onCreate();
        // Captured first so the static accessor works for everything started below.
        applicationContext = getApplicationContext();
        // Any exception in the steps below is printed and skips the rest. A failure early on
        // therefore leaves the uncaught handler and the privacy listener uninstalled.
        try {
            QBW_SessionManager.setSupportQuickChangeIp(true);
            QCL_QNAPCommonResource.updateMyqnapcloudDefString(getApplicationContext());
            QBW_QidHelper.updateAllQIDInfoByThread(getApplicationContext());
            QnapDeviceIcon.initContext(this);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

            try {
                // The memory page size from the OS helps decide whether Conscrypt is loaded.
                long pageSize = Os.sysconf(OsConstants._SC_PAGESIZE);
                DebugLog.log("pageSize = " + pageSize);

                // Conscrypt is skipped above API 29 or with pages larger than 4096 bytes. For
                // example, API 28 with 4096-byte pages loads it, but API 30, or 16384-byte pages,
                // does not.
                if (Build.VERSION.SDK_INT > 29 || pageSize > 4096) {
                    DebugLog.log("Skip Conscrypt: system provider already TLS 1.3 / or 16KB page-size");
                } else {
                    Provider conscryptProvider = Conscrypt.newProvider();
                    // Position 1 puts Conscrypt ahead of every installed provider, so security
                    // lookups pick it first.
                    Security.insertProviderAt(conscryptProvider, 1);
                    DebugLog.log("Conscrypt provider loaded (v2.5.3)");
                }

            } catch (Exception e) {
                // Failures here are only printed, so the rest of start-up still runs.
                e.printStackTrace();
            }

            Thread.setDefaultUncaughtExceptionHandler(new CustomDefaultUncaughtHandler());
            // The log-reporter listener is registered only after the user accepts the privacy
            // terms; until then nothing here toggles cloud log recording.
            QCL_NewPrivacyUtil.setUserAcceptListener(applicationContext, isAccept -> {
                if (isAccept) {
                    // Keeps cloud log recording in step with the log-reporter switch.
                    LogReporter.setStateChangeListener(new LogReporter.StateChangeListener() {
                        @Override
                        public void onSettingChange(boolean isEnabled) {
                            if (isEnabled) {//if user enabled
                                CloudAPIController.getInstance().startRecordLog(applicationContext);
                            } else {
                                CloudAPIController.getInstance().stopRecordLog();
                            }
                        }

                        @Override
                        public void onAfterCleanLog() {
                            // After the logs are cleared, recording restarts only if the reporter
                            // is still enabled.
                            if (LogReporter.getLogReorterEnabled(applicationContext)) {//if user enabled
                                CloudAPIController.getInstance().startRecordLog(applicationContext);
                            }

                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isUseSessionPort() {
        return isUseSessionPort;
    }

    public static void setIsUseSessionPort(boolean isUseSessionPort) {
        GlobalSettingsApplication.isUseSessionPort = isUseSessionPort;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public void setSettingId(int id) {
        settingId = id;
    }

    public int getSettingId() {
        return this.settingId;
    }

    public void setHappyGetServerIsready(boolean ready) {
        happyGetServerIsReady = ready;
    }

    public void setHappyGetLoginSuccess(boolean success) {
        happyGetLoginSuccess = success;
    }

    public void sethgplayList(String playUrl) {
        hgPlayList = playUrl;
    }

    public void setportNum(String number) {
        portNum = number;
    }

    public void setNasName(String name) {
        NasName = name;
    }

    public void setAuthId(String authid) {
        auth = authid;
    }

    public String getAuthId() {
        return auth;
    }

    public void setHGAuthSid(String hgsid) {
        this.hgAuthSid = hgsid;
    }

    public String getHGAuthSid() {
        return this.hgAuthSid;
    }

    public void setVid(String id) {
        this.VId = id;
    }

    public String getVid() {
        return this.VId;
    }

    public void setUserName(String str) {
        userName = str;
    }

    public void setPasswd(String str) {
        passwd = str;
    }

    public void setWebServerPort(String port) {
        webServerPort = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setRememberPwd(String pwd) {
        rememberPwd = pwd;
    }

    public String getBase64Pswd() {
        if (passwd == null) {
            return null;
        } else {
            // Base64.DEFAULT wraps long output and ends it with a newline, so newlines are removed
            // to give one line; for example "abc" encodes to "YWJj". The bytes use the platform
            // default charset.
            return (new String(Base64.encodeToString(passwd.getBytes(), Base64.DEFAULT))).replace("\n", "");
        }
    }

    public String getPasswd() {
        return passwd;
    }

    public void setNasUrl(String url) {
        nasUrl = url;
    }

    public void setUseSSL(String str) {
        useSSL = str;
    }

    public void setNasSid(String str) {
        nasSid = str;
    }

    /**
     * Chooses the scheme for the next URL. When useSSL is unset, it first reloads every login
     * field from the database, which also overwrites the host, ports and session ids.
     */
    public void setHttpStr() {
        if (useSSL == null) {
            setVideoApplicationFromDB();
        }
        // Any value other than "1", including null after the load, falls back to plain http.
        if (useSSL != null && useSSL.equals("1")) {
            http = httpsStr;
        } else {
            http = httpStr;
        }

    }

    public void setHappyGet2Version(String str) {
        happyGet2Version = str;
    }

    public void setDownloadStationVersion(String str) {
        downloadStationVersion = str;
    }

    public String getNasUrl() {
        return nasUrl;
    }

    public String getDSRequestUrl() {
        setHttpStr();
        // Always uses portNum, whatever isUseSessionPort says.
        return (http + nasUrl + ":" + portNum + requestUrl);
    }

    public String getHappyGetLoginUrl() {
        // Returns an empty string; no login path is built here.
        return "";
    }

    public String gethappyGetGettaskUrl() {
        setHttpStr();
        String port ;
        // Port rule shared by the HappyGet builders: the session port when isUseSessionPort is
        // true, otherwise the web-server port. For example, with portNum "8080" and webServerPort
        // "80", false gives ":80". Both ports must be set for the mode in use.
        if(isUseSessionPort){
            port = portNum;
        }else {
            port = webServerPort;
        }

        // A null host or port joins in as the text "null", because Java string concatenation
        // prints null that way.
        return (http + nasUrl + ":" + port + happyGetGettaskUrl);
    }

    public String getHappygetAddTaskUrl() {
        setHttpStr();

        String port;
        if(isUseSessionPort){
            port = portNum;
        }else {
            port = webServerPort;
        }
        DebugLog.log("getHappygetAddTaskUrl = " + (http + nasUrl + ":" + port + happyGetAddTaskUrl));
        return (http + nasUrl + ":" + port + happyGetAddTaskUrl);
    }

    public String getHappygetDeleteTaskUrl(String gid) {
        setHttpStr();
        String port ;
        if(isUseSessionPort){
            port = portNum;
        }else {
            port = webServerPort;
        }

        // gid is appended as given after tid=, so callers must pass an id that is already encoded.
        return (http + nasUrl + ":" + port + happyGetDeleteTaskUrl + gid);
    }
    public String getHappygetYoutubeVideoQualityListUrl(String vid){
        // This builder does not call setHttpStr, so the scheme is whatever the last builder chose;
        // before any builder has run it is plain http.
        String url = String.format(happyGetVideoQualityListUrl,vid);

        String port ;
        if(isUseSessionPort){
            port = portNum;
        }else {
            port = webServerPort;
        }

        return (http + nasUrl + ":" + port + url);
    }
    public String getNasName() {
        return NasName;
    }

    public String getPortNum() {
        return portNum;
    }

    public String getUseSSL() {
        return useSSL;
    }

    public String getHgPlayList() {
        return hgPlayList;
    }

    public String getWebServerPort() {
        return webServerPort;
    }

    public String getRememberPwd() {
        return rememberPwd;
    }

    public String getHappyGetServerStatusUrl() {
        setHttpStr();

        // Always uses webServerPort and ignores isUseSessionPort.
        return (http + nasUrl + ":" + webServerPort + happyGetServer);
    }

    public String getHappyGetServerStatusUrl_above_2_10() {
        setHttpStr();

        // The same status path, but on portNum instead of the web-server port.
        return http + nasUrl + ":" + portNum + happyGetServer;
    }

    public boolean getHappyGetStatusBoolean() {
        return happyGetServerIsReady;
    }

    public boolean getHappyGetLoginSuccess() {
        return happyGetLoginSuccess;
    }

    public String getHappyGetPathUrl() {
        setHttpStr();

        String port ;
        if(isUseSessionPort){
            port = portNum;
        }else {
            port = webServerPort;
        }
        return (http + nasUrl + ":" + port + happyGetGetPathUrl);
    }

    public String getWebServerUrl() {
        setHttpStr();

        // nasSid is placed inside the query; if it is null the URL carries the text "null".
        return (http + nasUrl + ":" + portNum + nasWebServerUrl + nasSid + subfuncString);
    }

    public String getEnableWebServerURl(String serverPort, String serverSSLport) {
        setHttpStr();

        // Adds the apply flags and the two requested ports to the web-server settings request.
        return (http + nasUrl + ":" + portNum + nasWebServerUrl + nasSid + subfuncString + applyString + webServer + serverPort + webServerSSL + serverSSLport);
    }

    public String getHappyGetReadDownloadFolder() {
        setHttpStr();

        String port ;
        if(isUseSessionPort){
            port = portNum;
        }else {
            port = webServerPort;
        }
        return (http + nasUrl + ":" + port + happyGetReadDownloadFolder);
    }

    public String getHappyGetWriteDownloadFolder() {
        setHttpStr();

        String port ;
        if(isUseSessionPort){
            port = portNum;
        }else {
            port = webServerPort;
        }
        return (http + nasUrl + ":" + port + happyGetWriteDownloadFolder);
    }

    public String getHappyGetWrite2DownloadFolder() {
        setHttpStr();
        String port ;
        if(isUseSessionPort){
            port = portNum;
        }else {
            port = webServerPort;
        }

        return (http + nasUrl + ":" + port + happyGetWrite2DownloadFolder);
    }

    public String getHappyGetRequestUrl() {
        setHttpStr();

        String port ;
        if(isUseSessionPort){
            port = portNum;
        }else {
            port = webServerPort;
        }
        return (http + nasUrl + ":" + port + happyGetRequestUrl);
    }

    public String getHappyGetMediaFolderList(String authsid) {
        setHttpStr();
        String port ;
        if (isUseSessionPort) {
            port = portNum;
        } else {
            port = webServerPort;
        }
        // authsid is appended after the fixed dir parameter as an extra sid field.
        return (http + nasUrl + ":" + port + happyGetMediaFolderListUrl + "&sid=" + authsid);
    }

    public String getNasSid() {
        return nasSid;
    }

    public String getHappyGet2Version() {
        return happyGet2Version;
    }

    public String getDownloadStationVersion() {
        return downloadStationVersion;
    }

    public void setNasIP(String ip) {
        nasIP = ip;
    }

    public String getNasIP() {
        return nasIP;
    }

    public void setServerId(String id) {
        serverId = id;
    }

    public String getServerId() {
        return serverId;
    }

    // The older Download Station tasks send every request (login, logout, search, upload, folder
    // settings) to the one request CGI; the form fields tell them apart.
    /** The older download-service sign-in: the request CGI; the box account goes in the form body. */
    public String getQdownloadLoginURl() {
        return getDSRequestUrl();
    }

    /** The box account for the older sign-in's form body, so it stays out of the URL. */
    public List<NameValuePair> getQdownloadLoginForm() {
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        // A null user name is sent as an empty field rather than left out.
        form.add(new BasicNameValuePair("user", userName == null ? "" : userName));
        form.add(new BasicNameValuePair("pwd", QCL_PasswordEncode.ezEncode(passwd)));
        return form;
    }

    public String getQdownloadLogOutURl() {
        return getDSRequestUrl();
    }

    public String getCheckDSAuthIdUrl() {
        return getDSRequestUrl();
    }

    public String getUploadBtFileUrl() {
        return getDSRequestUrl();
    }

    public String getSearchUrl() {
        return getDSRequestUrl();
    }

    public String getEnableBtSearchUrl() {
        return getDSRequestUrl();
    }

    public String getDSDownloadFolderLink() {
        return getDSRequestUrl();
    }

    /** The older add-task request; callers append "&type=all", the account and "&url=" items. */
    public String getAddTaskUrl() {
        // getDSRequestUrl has no query, so this adds the "?". The auth id goes in unescaped and
        // reads as "null" when unset.
        return getDSRequestUrl() + "?ver=3.0&subfun=search&operation=download&sid=" + getAuthId();
    }

    public String getHappyGetQpkgInfo() {
        setHttpStr();
        // nasSid ends the query; all the qpkg and enable URLs use portNum.
        return (http + nasUrl + ":" + portNum + nasHappyGetQpkgInfoUrl + nasSid);
    }

    public String getDownloadStationQpkgInfo() {
        setHttpStr();
        return (http + nasUrl + ":" + portNum + nasDownloadStationQpkgInfoUrl + nasSid);
    }

    /**
     * Compares two HappyGet versions such as "2.2.110c": 1 when version is newer than base, 0 when
     * equal, -1 when older (numbers part by part, then the letters after them).
     */
    public int compareHGVersion(String base, String version) {
        // A null version becomes an empty list of parts, which compares like all zeros.
        String[] a = base == null ? new String[0] : base.split("\\.");
        String[] b = version == null ? new String[0] : version.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing parts count as "0", so "2.2" equals "2.2.0".
            String pa = i < a.length ? a[i] : "0";
            String pb = i < b.length ? b[i] : "0";
            // Keeps the leading digits and drops everything from the first non-digit on, so "110c"
            // gives "110". A part that starts with a letter gives an empty string, treated as 0. A
            // digit run too long for an int throws NumberFormatException.
            String na = pa.replaceAll("\\D.*$", "");
            String nb = pb.replaceAll("\\D.*$", "");
            int diff = Integer.compare(na.isEmpty() ? 0 : Integer.parseInt(na), nb.isEmpty() ? 0 : Integer.parseInt(nb));
            if (diff == 0) {
                // When the numbers are equal, the remaining letters are compared as plain strings,
                // so "110c" sorts after "110".
                diff = pa.substring(na.length()).compareTo(pb.substring(nb.length()));
            }
            if (diff != 0) {
                // The sign is reversed because a smaller base means a newer version. For example,
                // base "2.2.110" and version "2.2.111" stop at the third part and return 1.
                return diff < 0 ? 1 : -1;
            }
        }
        return 0;
    }

    public String getQpkgLocationUrl() {

        setHttpStr();
        return (http + nasUrl + ":" + portNum + nasQpkgLocationUrl + nasSid);
    }

    public String getEnableDownloadStationUrl() {
        setHttpStr();
        return (http + nasUrl + ":" + portNum + nasDownloadStationEnableUrl + nasSid);
    }

    public String getEnableHappyGetUrl() {
        setHttpStr();
        return (http + nasUrl + ":" + portNum + nasHappyGetEnableUrl + nasSid);
    }

    public void addServiceTryLoginDsTimes() {
        serviceTryLoginDS++;
    }

    public void clearServiceTryLoginDsTimes() {
        serviceTryLoginDS = 0;
    }

    public int getServiceTryLoginDsTimes() {
        return serviceTryLoginDS;
    }

    public String getHappyGetShareFolder() {
        setHttpStr();
        String port;
        if (isUseSessionPort) {
            port = portNum;
        } else {
            port = webServerPort;
        }
        return (http + nasUrl + ":" + port + happyGetShareFolder);
    }

    /**
     * Reloads every login field from the current-login row. Keys missing from the map set the
     * matching field to null.
     */
    public void setVideoApplicationFromDB() {
        HashMap<String, String> nowNasLoginUserInfo = new HashMap<String, String>();
        nowNasLoginUserInfo = DBUtilityAP.getNowLoginUser(this);
        int settingId;
        try {
            // Integer.valueOf throws on null or non-numeric text; the catch logs it and keeps the
            // previous settingId.
            settingId = Integer.valueOf(nowNasLoginUserInfo.get("FIELD_SETTINGS_ID"));
            setSettingId(settingId);
        } catch (Exception e){
            DebugLog.log(e);
        }
        setNasName(nowNasLoginUserInfo.get("FIELD_SETTINGS_NAS_Name"));
        setNasIP(nowNasLoginUserInfo.get("FIELD_SETTINGS_IP"));
        setNasUrl(nowNasLoginUserInfo.get("FIELD_SETTINGS_LoginUseHost"));
        setUserName(nowNasLoginUserInfo.get("FIELD_SETTINGS_UserID"));
        setPasswd(nowNasLoginUserInfo.get("FIELD_SETTINGS_PWD"));
        setportNum(nowNasLoginUserInfo.get("FIELD_SETTINGS_PORT"));
        sethgplayList(nowNasLoginUserInfo.get("FIELD_SETTINGS_HG_PLAYLIST"));
        setUseSSL(nowNasLoginUserInfo.get("FIELD_SETTINGS_SSL"));
        setWebServerPort(nowNasLoginUserInfo.get("FIELD_SETTINGS_WebDavPort"));
        setAuthId(nowNasLoginUserInfo.get("FIELD_SETTINGS_AuthSid"));
        setNasSid(nowNasLoginUserInfo.get("FIELD_SETTINGS_NasAuthSid"));
        // Boolean.parseBoolean gives false for null or any text other than "true" in any letter
        // case.
        setHappyGetServerIsready(Boolean.parseBoolean(nowNasLoginUserInfo.get("FIELD_NowLogin_HGisReady")));
        setHappyGet2Version(nowNasLoginUserInfo.get("FIELD_SETTINGS_HGVersion"));
        // Writes the static version that is shared across the process.
        setDownloadStationVersion(nowNasLoginUserInfo.get("FIELD_SETTINGS_DSVersion"));
        setServerId(nowNasLoginUserInfo.get("FIELD_SETTINGS_ServerID"));
    }

    /**
     * Replaces every "+" with "%20", so "a+b" becomes "a%20b". A null argument throws
     * NullPointerException.
     */
    public static String replaceBlank(String originData) {
        if (originData.contains("+")) {
            return originData.replace("+", "%20");
        }
        return originData;
    }

    static public Context getGlobalApplicationContext() {
        return applicationContext;
    }
}
