// Replacement for the maker's common library (not served by any registry): a logged-in session on
// one box (address, port, scheme, sid, firmware) plus extra objects kept with it by key.
package com.lanmetro.common.library.datastruct;

import java.util.HashMap;

public class QCL_Session {

    public static final String SSLON = "https://";
    public static final String SSLOFF = "http://";

    private QCL_Server server = new QCL_Server();
    private String serverName = "";
    private String serverHost = "";
    private String username = "";
    private String password = "";
    private boolean admin = false;
    private String sid = "";
    private String systemSid = "";
    private String qsyncSid = "";
    private String port = "";
    private int portInt = 0;
    private String ssl = SSLOFF;
    private String firmwareVersion = "";
    private String deviceIp = "";
    private String nasAppVersion = "";
    private String xForwardIp = "";
    private String vlinkId = "";
    private String serverUserID = "";
    private String webDavPort = "";
    private long verifiedPeriod = 0;
    private int loginMethod = 0;
    private int connectiveType = 0;
    private boolean toGoBox = false;
    private int cloudLinkConnectType = 0;
    private int cloudLinkVersion = 0;
    private HashMap<String, Object> extraInfo = new HashMap<String, Object>();

    public QCL_Session() {
    }

    /**
     * port is the port number as text; useSSL is the server's "1"/"0" flag, kept as the URL scheme
     * prefix (getSSL) while getPort gives ":port", so getSSL() + getServerHost() + getPort() is a
     * base URL.
     */
    public QCL_Session(String serverName, String serverHost, String username, String password, boolean isAdmin,
                       String sid, String port, String useSSL, String firmwareVersion, String deviceIp) {
        this.serverName = nz(serverName);
        this.serverHost = nz(serverHost);
        this.username = nz(username);
        this.password = nz(password);
        this.admin = isAdmin;
        this.sid = nz(sid);
        setPortText(port);
        this.ssl = "1".equals(useSSL) ? SSLON : SSLOFF;
        this.firmwareVersion = nz(firmwareVersion);
        this.deviceIp = nz(deviceIp);
    }

    public QCL_Session(QCL_Session src) {
        if (src == null) {
            return;
        }
        server = new QCL_Server(src.server);
        serverName = src.serverName;
        serverHost = src.serverHost;
        username = src.username;
        password = src.password;
        admin = src.admin;
        sid = src.sid;
        systemSid = src.systemSid;
        qsyncSid = src.qsyncSid;
        port = src.port;
        portInt = src.portInt;
        ssl = src.ssl;
        firmwareVersion = src.firmwareVersion;
        deviceIp = src.deviceIp;
        nasAppVersion = src.nasAppVersion;
        xForwardIp = src.xForwardIp;
        vlinkId = src.vlinkId;
        serverUserID = src.serverUserID;
        webDavPort = src.webDavPort;
        verifiedPeriod = src.verifiedPeriod;
        loginMethod = src.loginMethod;
        connectiveType = src.connectiveType;
        toGoBox = src.toGoBox;
        cloudLinkConnectType = src.cloudLinkConnectType;
        cloudLinkVersion = src.cloudLinkVersion;
        extraInfo = new HashMap<String, Object>(src.extraInfo);
    }

    private static String nz(String s) {
        return s != null ? s : "";
    }

    private void setPortText(String text) {
        text = nz(text).trim();
        try {
            portInt = Integer.parseInt(text);
            port = ":" + portInt;
        } catch (NumberFormatException e) {
            portInt = 0;
            port = "";
        }
    }

    public QCL_Server getServer() {
        return server;
    }

    public void setServer(QCL_Server server) {
        this.server = server != null ? server : new QCL_Server();
    }

    public String getServerHost() {
        return serverHost;
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = nz(sid);
    }

    public void setSystemSid(String systemSid) {
        this.systemSid = nz(systemSid);
    }

    public String getQsyncSid() {
        return qsyncSid;
    }

    /** ":port", or "" when no port is known. */
    public String getPort() {
        return port;
    }

    public int getPortInt() {
        return portInt;
    }

    /** "https://" or "http://". */
    public String getSSL() {
        return ssl;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = nz(firmwareVersion);
    }

    public String getDeviceIP() {
        return deviceIp;
    }

    public String getNASAppVersion() {
        return nasAppVersion;
    }

    public void setNASAppVersion(String version) {
        this.nasAppVersion = nz(version);
    }

    public String getXForwardIp() {
        return xForwardIp;
    }

    public String getVlinkId() {
        return vlinkId;
    }

    public void setVlinkId(String vlinkId) {
        this.vlinkId = nz(vlinkId);
    }

    public void setServerUserID(String id) {
        this.serverUserID = nz(id);
    }

    public void setWebDavPort(String port) {
        this.webDavPort = nz(port);
    }

    public long getVerifiedPeriod() {
        return verifiedPeriod;
    }

    public void setVerifiedPeriod(long period) {
        this.verifiedPeriod = period;
    }

    public int getLoginMethod() {
        return loginMethod;
    }

    public void setLoginMethod(int method) {
        this.loginMethod = method;
    }

    public void setConnectiveType(int type) {
        this.connectiveType = type;
    }

    public void setIsToGoBox(boolean toGoBox) {
        this.toGoBox = toGoBox;
    }

    public void setMyQNAPcloudLinkConnectType(int type) {
        this.cloudLinkConnectType = type;
    }

    public void setMyQNAPcloudLinkVersion(int version) {
        this.cloudLinkVersion = version;
    }

    public Object getExtraInfo(String key) {
        return extraInfo.get(key);
    }

    public void setExtraInfo(String key, Object value) {
        if (value == null) {
            extraInfo.remove(key);
        } else {
            extraInfo.put(key, value);
        }
    }
}
