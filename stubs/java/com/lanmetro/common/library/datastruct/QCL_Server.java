// Replacement for the maker's common library (not served by any registry): the stored record of one
// box (name, address list, account, ports, last connection), parcelable for intents.
package com.lanmetro.common.library.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class QCL_Server implements Parcelable {

    /** Host name of the box the app itself runs on (TV-box mode). */
    public static final String QTS_HOST = "localhost";

    private String uniqueID = "";
    private String id = "";
    private int settingID = -1;
    private String name = "";
    private String host = "";
    private String username = "";
    private String password = "";
    private String rememberPassword = "0";
    private String port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
    private String ssl = "0";
    private String systemPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
    private String systemSSLPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
    private String webPort = "80";
    private String webSSLPort = "8081";
    private String webDavPort = "80";
    private HashMap<String, String> localIP = new HashMap<String, String>();
    private String mycloudnas = "";
    private ArrayList<String> ddnsList = new ArrayList<String>();
    private String externalIP = "";
    private String loginRefresh = "";
    private int songCacheNumber = 500;
    private boolean enableAutoUpload = false;
    private String photoAutoUploadPath = "";
    private String photoAutoUploadDisplayPath = "";
    private String nasUid = "";
    private String fwVersion = "";
    private String mac0 = "";
    private ArrayList<String> macList = new ArrayList<String>();
    private int internalHttpPort = -1;
    private int internalHttpsPort = -1;
    private int externalHttpPort = -1;
    private int externalHttpsPort = -1;
    private String lastConnectAddr = "";
    private String lastConnectPort = "";
    private int lastConnectType = -1;
    private HashMap<String, String> alreadyTryList = new HashMap<String, String>();
    private ArrayList<String> connectList = new ArrayList<String>();
    private boolean rememberLoginFirstPriority = false;
    private int loginFirstPriority = 0;
    private boolean useAutoPort = true;
    private String userInputInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
    private String userInputExternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
    private int hostUseInputPortMode = 0;
    private String modelName = "";
    private String internalModelName = "";
    private String displayModelName = "";
    private boolean qGenie = false;
    private boolean guestLogin = false;
    private boolean unknownDomainIP = false;
    private boolean systemCmdProcessFailed = false;
    private boolean userHome = false;
    private boolean qsyncFolderEnable = false;
    private boolean sslCertificatePass = false;
    private String pairID = "";
    private int pairStatus = 0;
    private int unpairStatus = 0;
    private boolean needToUpdatePairAtNextLogin = false;
    private String qtoken = "";
    private boolean tvRemoteServer = false;
    private boolean openinServer = false;
    private String openinUploadPath = "";
    private String openinUploadDisplayPath = "";
    private boolean hasSSLLoginPass = false;
    private String nasUserId = "";
    private boolean newServer = true;
    private boolean supportSleepMode = false;
    private boolean monitorFolderServer = false;
    private String monitorFolderUploadPath = "";
    private String monitorFolderUploadDisplayPath = "";
    private String qid = "";
    private String deviceId = "";
    private int cloudDeviceBelongType = 0;
    private String deviceName = "";
    private String cuid = "";
    private String vlinkId = "";
    private int mappedLocalPort = -1;
    private boolean tryDefaultPort = false;
    private boolean sameNasConfirmSuccess = false;
    private String happyGetList = "";
    private String nasAuthSid = "";
    private String dsAuthSid = "";
    private String musicStationAppVersion = "";
    private String modifiedTime = "";

    public QCL_Server() {
    }

    public QCL_Server(QCL_Server src) {
        if (src == null) {
            return;
        }
        uniqueID = src.uniqueID;
        id = src.id;
        settingID = src.settingID;
        name = src.name;
        host = src.host;
        username = src.username;
        password = src.password;
        rememberPassword = src.rememberPassword;
        port = src.port;
        ssl = src.ssl;
        systemPort = src.systemPort;
        systemSSLPort = src.systemSSLPort;
        webPort = src.webPort;
        webSSLPort = src.webSSLPort;
        webDavPort = src.webDavPort;
        localIP = new HashMap<String, String>(src.localIP);
        mycloudnas = src.mycloudnas;
        ddnsList = new ArrayList<String>(src.ddnsList);
        externalIP = src.externalIP;
        loginRefresh = src.loginRefresh;
        songCacheNumber = src.songCacheNumber;
        enableAutoUpload = src.enableAutoUpload;
        photoAutoUploadPath = src.photoAutoUploadPath;
        photoAutoUploadDisplayPath = src.photoAutoUploadDisplayPath;
        nasUid = src.nasUid;
        fwVersion = src.fwVersion;
        mac0 = src.mac0;
        macList = new ArrayList<String>(src.macList);
        internalHttpPort = src.internalHttpPort;
        internalHttpsPort = src.internalHttpsPort;
        externalHttpPort = src.externalHttpPort;
        externalHttpsPort = src.externalHttpsPort;
        lastConnectAddr = src.lastConnectAddr;
        lastConnectPort = src.lastConnectPort;
        lastConnectType = src.lastConnectType;
        alreadyTryList = new HashMap<String, String>(src.alreadyTryList);
        connectList = new ArrayList<String>(src.connectList);
        rememberLoginFirstPriority = src.rememberLoginFirstPriority;
        loginFirstPriority = src.loginFirstPriority;
        useAutoPort = src.useAutoPort;
        userInputInternalPort = src.userInputInternalPort;
        userInputExternalPort = src.userInputExternalPort;
        hostUseInputPortMode = src.hostUseInputPortMode;
        modelName = src.modelName;
        internalModelName = src.internalModelName;
        displayModelName = src.displayModelName;
        qGenie = src.qGenie;
        guestLogin = src.guestLogin;
        unknownDomainIP = src.unknownDomainIP;
        systemCmdProcessFailed = src.systemCmdProcessFailed;
        userHome = src.userHome;
        qsyncFolderEnable = src.qsyncFolderEnable;
        sslCertificatePass = src.sslCertificatePass;
        pairID = src.pairID;
        pairStatus = src.pairStatus;
        unpairStatus = src.unpairStatus;
        needToUpdatePairAtNextLogin = src.needToUpdatePairAtNextLogin;
        qtoken = src.qtoken;
        tvRemoteServer = src.tvRemoteServer;
        openinServer = src.openinServer;
        openinUploadPath = src.openinUploadPath;
        openinUploadDisplayPath = src.openinUploadDisplayPath;
        hasSSLLoginPass = src.hasSSLLoginPass;
        nasUserId = src.nasUserId;
        newServer = src.newServer;
        supportSleepMode = src.supportSleepMode;
        monitorFolderServer = src.monitorFolderServer;
        monitorFolderUploadPath = src.monitorFolderUploadPath;
        monitorFolderUploadDisplayPath = src.monitorFolderUploadDisplayPath;
        qid = src.qid;
        deviceId = src.deviceId;
        cloudDeviceBelongType = src.cloudDeviceBelongType;
        deviceName = src.deviceName;
        cuid = src.cuid;
        vlinkId = src.vlinkId;
        mappedLocalPort = src.mappedLocalPort;
        tryDefaultPort = src.tryDefaultPort;
        sameNasConfirmSuccess = src.sameNasConfirmSuccess;
        happyGetList = src.happyGetList;
        nasAuthSid = src.nasAuthSid;
        dsAuthSid = src.dsAuthSid;
        musicStationAppVersion = src.musicStationAppVersion;
        modifiedTime = src.modifiedTime;
    }

    protected QCL_Server(Parcel in) {
        uniqueID = in.readString();
        id = in.readString();
        settingID = in.readInt();
        name = in.readString();
        host = in.readString();
        username = in.readString();
        password = in.readString();
        rememberPassword = in.readString();
        port = in.readString();
        ssl = in.readString();
        systemPort = in.readString();
        systemSSLPort = in.readString();
        webPort = in.readString();
        webSSLPort = in.readString();
        webDavPort = in.readString();
        localIP = converStringToIPList(in.readString());
        mycloudnas = in.readString();
        ddnsList = new ArrayList<String>(); in.readStringList(ddnsList);
        externalIP = in.readString();
        loginRefresh = in.readString();
        songCacheNumber = in.readInt();
        enableAutoUpload = in.readInt() == 1;
        photoAutoUploadPath = in.readString();
        photoAutoUploadDisplayPath = in.readString();
        nasUid = in.readString();
        fwVersion = in.readString();
        mac0 = in.readString();
        macList = new ArrayList<String>(); in.readStringList(macList);
        internalHttpPort = in.readInt();
        internalHttpsPort = in.readInt();
        externalHttpPort = in.readInt();
        externalHttpsPort = in.readInt();
        lastConnectAddr = in.readString();
        lastConnectPort = in.readString();
        lastConnectType = in.readInt();
        alreadyTryList = converStringToIPList(in.readString());
        connectList = new ArrayList<String>(); in.readStringList(connectList);
        rememberLoginFirstPriority = in.readInt() == 1;
        loginFirstPriority = in.readInt();
        useAutoPort = in.readInt() == 1;
        userInputInternalPort = in.readString();
        userInputExternalPort = in.readString();
        hostUseInputPortMode = in.readInt();
        modelName = in.readString();
        internalModelName = in.readString();
        displayModelName = in.readString();
        qGenie = in.readInt() == 1;
        guestLogin = in.readInt() == 1;
        unknownDomainIP = in.readInt() == 1;
        systemCmdProcessFailed = in.readInt() == 1;
        userHome = in.readInt() == 1;
        qsyncFolderEnable = in.readInt() == 1;
        sslCertificatePass = in.readInt() == 1;
        pairID = in.readString();
        pairStatus = in.readInt();
        unpairStatus = in.readInt();
        needToUpdatePairAtNextLogin = in.readInt() == 1;
        qtoken = in.readString();
        tvRemoteServer = in.readInt() == 1;
        openinServer = in.readInt() == 1;
        openinUploadPath = in.readString();
        openinUploadDisplayPath = in.readString();
        hasSSLLoginPass = in.readInt() == 1;
        nasUserId = in.readString();
        newServer = in.readInt() == 1;
        supportSleepMode = in.readInt() == 1;
        monitorFolderServer = in.readInt() == 1;
        monitorFolderUploadPath = in.readString();
        monitorFolderUploadDisplayPath = in.readString();
        qid = in.readString();
        deviceId = in.readString();
        cloudDeviceBelongType = in.readInt();
        deviceName = in.readString();
        cuid = in.readString();
        vlinkId = in.readString();
        mappedLocalPort = in.readInt();
        tryDefaultPort = in.readInt() == 1;
        sameNasConfirmSuccess = in.readInt() == 1;
        happyGetList = in.readString();
        nasAuthSid = in.readString();
        dsAuthSid = in.readString();
        musicStationAppVersion = in.readString();
        modifiedTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uniqueID);
        out.writeString(id);
        out.writeInt(settingID);
        out.writeString(name);
        out.writeString(host);
        out.writeString(username);
        out.writeString(password);
        out.writeString(rememberPassword);
        out.writeString(port);
        out.writeString(ssl);
        out.writeString(systemPort);
        out.writeString(systemSSLPort);
        out.writeString(webPort);
        out.writeString(webSSLPort);
        out.writeString(webDavPort);
        out.writeString(converIPListToString(localIP));
        out.writeString(mycloudnas);
        out.writeStringList(ddnsList);
        out.writeString(externalIP);
        out.writeString(loginRefresh);
        out.writeInt(songCacheNumber);
        out.writeInt(enableAutoUpload ? 1 : 0);
        out.writeString(photoAutoUploadPath);
        out.writeString(photoAutoUploadDisplayPath);
        out.writeString(nasUid);
        out.writeString(fwVersion);
        out.writeString(mac0);
        out.writeStringList(macList);
        out.writeInt(internalHttpPort);
        out.writeInt(internalHttpsPort);
        out.writeInt(externalHttpPort);
        out.writeInt(externalHttpsPort);
        out.writeString(lastConnectAddr);
        out.writeString(lastConnectPort);
        out.writeInt(lastConnectType);
        out.writeString(converIPListToString(alreadyTryList));
        out.writeStringList(connectList);
        out.writeInt(rememberLoginFirstPriority ? 1 : 0);
        out.writeInt(loginFirstPriority);
        out.writeInt(useAutoPort ? 1 : 0);
        out.writeString(userInputInternalPort);
        out.writeString(userInputExternalPort);
        out.writeInt(hostUseInputPortMode);
        out.writeString(modelName);
        out.writeString(internalModelName);
        out.writeString(displayModelName);
        out.writeInt(qGenie ? 1 : 0);
        out.writeInt(guestLogin ? 1 : 0);
        out.writeInt(unknownDomainIP ? 1 : 0);
        out.writeInt(systemCmdProcessFailed ? 1 : 0);
        out.writeInt(userHome ? 1 : 0);
        out.writeInt(qsyncFolderEnable ? 1 : 0);
        out.writeInt(sslCertificatePass ? 1 : 0);
        out.writeString(pairID);
        out.writeInt(pairStatus);
        out.writeInt(unpairStatus);
        out.writeInt(needToUpdatePairAtNextLogin ? 1 : 0);
        out.writeString(qtoken);
        out.writeInt(tvRemoteServer ? 1 : 0);
        out.writeInt(openinServer ? 1 : 0);
        out.writeString(openinUploadPath);
        out.writeString(openinUploadDisplayPath);
        out.writeInt(hasSSLLoginPass ? 1 : 0);
        out.writeString(nasUserId);
        out.writeInt(newServer ? 1 : 0);
        out.writeInt(supportSleepMode ? 1 : 0);
        out.writeInt(monitorFolderServer ? 1 : 0);
        out.writeString(monitorFolderUploadPath);
        out.writeString(monitorFolderUploadDisplayPath);
        out.writeString(qid);
        out.writeString(deviceId);
        out.writeInt(cloudDeviceBelongType);
        out.writeString(deviceName);
        out.writeString(cuid);
        out.writeString(vlinkId);
        out.writeInt(mappedLocalPort);
        out.writeInt(tryDefaultPort ? 1 : 0);
        out.writeInt(sameNasConfirmSuccess ? 1 : 0);
        out.writeString(happyGetList);
        out.writeString(nasAuthSid);
        out.writeString(dsAuthSid);
        out.writeString(musicStationAppVersion);
        out.writeString(modifiedTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<QCL_Server> CREATOR = new Parcelable.Creator<QCL_Server>() {
        public QCL_Server createFromParcel(Parcel in) {
            return new QCL_Server(in);
        }

        public QCL_Server[] newArray(int size) {
            return new QCL_Server[size];
        }
    };

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String value) {
        uniqueID = value != null ? value : "";
    }

    public String getID() {
        return id;
    }

    public void setID(String value) {
        id = value != null ? value : "";
    }

    public int getSettingID() {
        return settingID;
    }

    public void setSettingID(int value) {
        settingID = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value != null ? value : "";
    }

    public String getHost() {
        return host;
    }

    public void setHost(String value) {
        host = value != null ? value : "";
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        username = value != null ? value : "";
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        password = value != null ? value : "";
    }

    public String getDoRememberPassword() {
        return rememberPassword;
    }

    public void setRememberPassword(String value) {
        rememberPassword = value != null ? value : "";
    }

    public String getPort() {
        return port;
    }

    public void setPort(String value) {
        port = value != null ? value : "";
    }

    public String getSSL() {
        return ssl;
    }

    public void setSSL(String value) {
        ssl = value != null ? value : "";
    }

    public String getSystemPort() {
        return systemPort;
    }

    public void setSystemPort(String value) {
        systemPort = value != null ? value : "";
    }

    public String getSystemSSLPort() {
        return systemSSLPort;
    }

    public void setSystemSSLPort(String value) {
        systemSSLPort = value != null ? value : "";
    }

    public String getWebPort() {
        return webPort;
    }

    public void setWebPort(String value) {
        webPort = value != null ? value : "";
    }

    public String getWebSSLPort() {
        return webSSLPort;
    }

    public void setWebSSLPort(String value) {
        webSSLPort = value != null ? value : "";
    }

    public String getWebDavPort() {
        return webDavPort;
    }

    public void setWebDavPort(String value) {
        webDavPort = value != null ? value : "";
    }

    public HashMap<String, String> getLocalIP() {
        return localIP;
    }

    public void setLocalIP(HashMap<String, String> value) {
        localIP = value != null ? new HashMap<String, String>(value) : new HashMap<String, String>();
    }

    public String getMycloudnas() {
        return mycloudnas;
    }

    public void setMycloudnas(String value) {
        mycloudnas = value != null ? value : "";
    }

    public ArrayList<String> getDdnsList() {
        return ddnsList;
    }

    public void setAllDdnsToList(ArrayList<String> value) {
        ddnsList = value != null ? new ArrayList<String>(value) : new ArrayList<String>();
    }

    public String getExternalIP() {
        return externalIP;
    }

    public void setExternalIP(String value) {
        externalIP = value != null ? value : "";
    }

    public String getLoginRefresh() {
        return loginRefresh;
    }

    public void setLoginRefresh(String value) {
        loginRefresh = value != null ? value : "";
    }

    public int getSongCacheNumber() {
        return songCacheNumber;
    }

    public void setSongCacheNumber(int value) {
        songCacheNumber = value;
    }

    public boolean isEnableAutoUpload() {
        return enableAutoUpload;
    }

    public void setEnableAutoUpload(boolean value) {
        enableAutoUpload = value;
    }

    public String getPhotoAutoUploadPath() {
        return photoAutoUploadPath;
    }

    public void setPhotoAutoUploadPath(String value) {
        photoAutoUploadPath = value != null ? value : "";
    }

    public String getPhotoAutoUploadDisplayPath() {
        return photoAutoUploadDisplayPath;
    }

    public String getNASUid() {
        return nasUid;
    }

    public void setNASUid(String value) {
        nasUid = value != null ? value : "";
    }

    public String getFWversion() {
        return fwVersion;
    }

    public void setFWversoin(String value) {
        fwVersion = value != null ? value : "";
    }

    public String getMAC0() {
        return mac0;
    }

    public void setMAC0(String value) {
        mac0 = value != null ? value : "";
    }

    public ArrayList<String> getMacList() {
        return macList;
    }

    public int getInternalHttpPort() {
        return internalHttpPort;
    }

    public void setInternalHttpPort(int value) {
        internalHttpPort = value;
    }

    public int getInternalHttpsPort() {
        return internalHttpsPort;
    }

    public void setInternalHttpsPort(int value) {
        internalHttpsPort = value;
    }

    public int getExternalHttpPort() {
        return externalHttpPort;
    }

    public void setExternalHttpPort(int value) {
        externalHttpPort = value;
    }

    public int getExternalHttpsPort() {
        return externalHttpsPort;
    }

    public void setExternalHttpsPort(int value) {
        externalHttpsPort = value;
    }

    public String getLastConnectAddr() {
        return lastConnectAddr;
    }

    public void setLastConnectAddr(String value) {
        lastConnectAddr = value != null ? value : "";
    }

    public String getLastConnectPort() {
        return lastConnectPort;
    }

    public void setLastConnectPort(String value) {
        lastConnectPort = value != null ? value : "";
    }

    public int getLastConnectType() {
        return lastConnectType;
    }

    public void setLastConnectType(int value) {
        lastConnectType = value;
    }

    public HashMap<String, String> getAlreadytryList() {
        return alreadyTryList;
    }

    public ArrayList<String> getConnectList() {
        return connectList;
    }

    public boolean isRememberLoginFirstPriority() {
        return rememberLoginFirstPriority;
    }

    public void setRememberLoginFirstPriority(boolean value) {
        rememberLoginFirstPriority = value;
    }

    public int getLoginFirstPriority() {
        return loginFirstPriority;
    }

    public void setLoginFirstPriority(int value) {
        loginFirstPriority = value;
    }

    public boolean isUseAutoPort() {
        return useAutoPort;
    }

    public void setUseAutoPort(boolean value) {
        useAutoPort = value;
    }

    public String getUserInputInternalPort() {
        return userInputInternalPort;
    }

    public void setUserInputInternalPort(String value) {
        userInputInternalPort = value != null ? value : "";
    }

    public String getUserInputExternalPort() {
        return userInputExternalPort;
    }

    public void setUserInputExternalPort(String value) {
        userInputExternalPort = value != null ? value : "";
    }

    public int getHostUseInputPortMode() {
        return hostUseInputPortMode;
    }

    public void setHostUseInputPortMode(int value) {
        hostUseInputPortMode = value;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String value) {
        modelName = value != null ? value : "";
    }

    public String getInternalModelName() {
        return internalModelName;
    }

    public void setInternalModelName(String value) {
        internalModelName = value != null ? value : "";
    }

    public String getDisplayModelName() {
        return displayModelName;
    }

    public void setDisplayModelName(String value) {
        displayModelName = value != null ? value : "";
    }

    public boolean isQGenie() {
        return qGenie;
    }

    public void setIsQGenie(boolean value) {
        qGenie = value;
    }

    public boolean isGuestLogin() {
        return guestLogin;
    }

    public void setIsGuestLogin(boolean value) {
        guestLogin = value;
    }

    public boolean isUnknownDomainIP() {
        return unknownDomainIP;
    }

    public void setUnknownDomainIP(boolean value) {
        unknownDomainIP = value;
    }

    public boolean isSystemCmdProcessFailed() {
        return systemCmdProcessFailed;
    }

    public boolean isUserHome() {
        return userHome;
    }

    public boolean isQsyncFolderEnable() {
        return qsyncFolderEnable;
    }

    public boolean isSslCertificatePass() {
        return sslCertificatePass;
    }

    public void setSslCertificatePass(boolean value) {
        sslCertificatePass = value;
    }

    public String getPairID() {
        return pairID;
    }

    public int getPairStatus() {
        return pairStatus;
    }

    public int getUnpairStatus() {
        return unpairStatus;
    }

    public boolean isNeedToUpdatePairAtNextLogin() {
        return needToUpdatePairAtNextLogin;
    }

    public String getQtoken() {
        return qtoken;
    }

    public void setQtoken(String value) {
        qtoken = value != null ? value : "";
    }

    public boolean isTVRemoteServer() {
        return tvRemoteServer;
    }

    public void setTVRemoteServer(boolean value) {
        tvRemoteServer = value;
    }

    public boolean isOpeninServer() {
        return openinServer;
    }

    public String getOpeninUploadPath() {
        return openinUploadPath;
    }

    public String getOpeninUploadDisplayPath() {
        return openinUploadDisplayPath;
    }

    public boolean isHasSSLLoginPass() {
        return hasSSLLoginPass;
    }

    public void setHasSSLLoginPass(boolean value) {
        hasSSLLoginPass = value;
    }

    public String getNasUserId() {
        return nasUserId;
    }

    public boolean isNewServer() {
        return newServer;
    }

    public void setIsNewServer(boolean value) {
        newServer = value;
    }

    public boolean isSupportSleepMode() {
        return supportSleepMode;
    }

    public boolean isMonitorFolderServer() {
        return monitorFolderServer;
    }

    public String getMonitorFolderUploadPath() {
        return monitorFolderUploadPath;
    }

    public String getMonitorFolderUploadDisplayPath() {
        return monitorFolderUploadDisplayPath;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String value) {
        qid = value != null ? value : "";
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String value) {
        deviceId = value != null ? value : "";
    }

    public int getCloudDeviceBelongType() {
        return cloudDeviceBelongType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String value) {
        deviceName = value != null ? value : "";
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String value) {
        cuid = value != null ? value : "";
    }

    public String getVlinkId() {
        return vlinkId;
    }

    public void setVlinkId(String value) {
        vlinkId = value != null ? value : "";
    }

    public int getMappedLocalPort() {
        return mappedLocalPort;
    }

    public void setMappedLocalPort(int value) {
        mappedLocalPort = value;
    }

    public boolean isTryDefaultPort() {
        return tryDefaultPort;
    }

    public void setTryDefaultPort(boolean value) {
        tryDefaultPort = value;
    }

    public boolean isSameNasConfirmSuccess() {
        return sameNasConfirmSuccess;
    }

    public void setSameNasConfirmSuccess(boolean value) {
        sameNasConfirmSuccess = value;
    }

    public String getHappyGetList() {
        return happyGetList;
    }

    public void setHappyGetList(String value) {
        happyGetList = value != null ? value : "";
    }

    public String getNasAuthSid() {
        return nasAuthSid;
    }

    public void setNasAuthSid(String value) {
        nasAuthSid = value != null ? value : "";
    }

    public String getDsAuthSid() {
        return dsAuthSid;
    }

    public void setDsAuthSid(String value) {
        dsAuthSid = value != null ? value : "";
    }

    public String getMusicStationAppVersion() {
        return musicStationAppVersion;
    }

    public void setMusicStationAppVersion(String value) {
        musicStationAppVersion = value != null ? value : "";
    }

    public String getModifiedTime() {
        return modifiedTime;
    }


    public boolean isSSL() {
        return "1".equals(ssl);
    }

    /** A TV-box server that the app added for the box it runs on. */
    public boolean isTVRemoteByAuto() {
        return tvRemoteServer && QTS_HOST.equals(host);
    }

    public String getDDNS() {
        return ddnsList.isEmpty() ? "" : ddnsList.get(0);
    }

    public void setDDNS(String ddns) {
        ddnsList = new ArrayList<String>();
        addDdns(ddns);
    }

    public void addDdns(String ddns) {
        if (ddns != null && !ddns.trim().isEmpty() && !ddnsList.contains(ddns.trim())) {
            ddnsList.add(ddns.trim());
        }
    }

    public String getDdnsListString() {
        return joinList(ddnsList);
    }

    public void setDdnsListString(String ddns) {
        ddnsList = splitList(ddns);
    }

    public String getLocalIPstring() {
        return converIPListToString(localIP);
    }

    public String getAlreadyTryListString() {
        return converIPListToString(alreadyTryList);
    }

    public String getConnectListString() {
        return joinList(connectList);
    }

    /** Values of the map joined with ';'. */
    public String converIPListToString(HashMap<String, String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String ip : list.values()) {
                if (ip == null || ip.isEmpty()) continue;
                if (sb.length() > 0) sb.append(';');
                sb.append(ip);
            }
        }
        return sb.toString();
    }

    /** "a;b" (or "a,b") to a map of ip to ip. */
    public HashMap<String, String> converStringToIPList(String ipString) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String ip : splitList(ipString)) {
            map.put(ip, ip);
        }
        return map;
    }

    public String converMacListToString(ArrayList<String> macList) {
        return joinList(macList);
    }

    public void addAlreadyTryAddress(String address) {
        addAlreadyTryAddress(address, "");
    }

    public void addAlreadyTryAddress(String address, String port) {
        if (address == null || address.isEmpty()) {
            return;
        }
        alreadyTryList.put(address + ":" + (port == null ? "" : port), address);
    }

    public boolean isAlreadyTry(String address, String port) {
        if (address == null) {
            return false;
        }
        for (String key : alreadyTryList.keySet()) {
            if (key.equalsIgnoreCase(address + ":" + port) || key.equalsIgnoreCase(address + ":")) {
                return true;
            }
        }
        return false;
    }

    public void cleanAlreadyConnectList() {
        alreadyTryList.clear();
    }

    public void cleanConnectList() {
        connectList.clear();
    }

    public void cleanLoginRelatedList() {
        cleanAlreadyConnectList();
        cleanConnectList();
    }

    public void resetLastConnectionInfo() {
        resetLastConnectionInfo(true);
    }

    /** Forgets the last address used; with cleanTried also the addresses already tried. */
    public void resetLastConnectionInfo(boolean cleanTried) {
        lastConnectAddr = "";
        lastConnectPort = "";
        lastConnectType = -1;
        if (cleanTried) {
            cleanLoginRelatedList();
        }
    }

    public void resetQIDInfo() {
        qid = "";
        deviceId = "";
        vlinkId = "";
        cloudDeviceBelongType = 0;
    }

    public void updateModifiedTime() {
        modifiedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public void setServerInfo(String name, String host, String username, String password, String rememberPassword,
                              String port, String ssl, HashMap<String, String> localIPs, String mycloudnas,
                              ArrayList<String> ddnsList, String externalIP, String loginRefresh, boolean enableAutoUpload,
                              String photoAutoUploadPath, String nasUid, String fwVersion, String mac0,
                              int internalHttpPort, int internalHttpsPort, int externalHttpPort, int externalHttpsPort,
                              String lastConnectAddr, String lastConnectPort, HashMap<String, String> alreadyTryList,
                              ArrayList<String> connectList, int lastConnectType) {
        setServerInfo(name, host, username, password, rememberPassword, port, ssl, localIPs, mycloudnas,
                joinList(ddnsList), externalIP, loginRefresh, enableAutoUpload, photoAutoUploadPath, nasUid, fwVersion,
                mac0, internalHttpPort, internalHttpsPort, externalHttpPort, externalHttpsPort, lastConnectAddr,
                lastConnectPort, alreadyTryList, connectList, lastConnectType);
    }

    public void setServerInfo(String name, String host, String username, String password, String rememberPassword,
                              String port, String ssl, HashMap<String, String> localIPs, String mycloudnas,
                              String ddns, String externalIP, String loginRefresh, boolean enableAutoUpload,
                              String photoAutoUploadPath, String nasUid, String fwVersion, String mac0,
                              int internalHttpPort, int internalHttpsPort, int externalHttpPort, int externalHttpsPort,
                              String lastConnectAddr, String lastConnectPort, HashMap<String, String> alreadyTryList,
                              ArrayList<String> connectList, int lastConnectType) {
        setName(name);
        setHost(host);
        setUsername(username);
        setPassword(password);
        setRememberPassword(rememberPassword);
        setPort(port);
        setSSL(ssl);
        if ("1".equals(ssl)) setSystemSSLPort(port); else setSystemPort(port);
        setLocalIP(localIPs);
        setMycloudnas(mycloudnas);
        setDdnsListString(ddns);
        setExternalIP(externalIP);
        setLoginRefresh(loginRefresh);
        setEnableAutoUpload(enableAutoUpload);
        setPhotoAutoUploadPath(photoAutoUploadPath);
        setNASUid(nasUid);
        setFWversoin(fwVersion);
        setMAC0(mac0);
        setInternalHttpPort(internalHttpPort);
        setInternalHttpsPort(internalHttpsPort);
        setExternalHttpPort(externalHttpPort);
        setExternalHttpsPort(externalHttpsPort);
        setLastConnectAddr(lastConnectAddr);
        setLastConnectPort(lastConnectPort);
        this.alreadyTryList = alreadyTryList != null ? new HashMap<String, String>(alreadyTryList) : new HashMap<String, String>();
        this.connectList = connectList != null ? new ArrayList<String>(connectList) : new ArrayList<String>();
        setLastConnectType(lastConnectType);
    }

    private static String joinList(ArrayList<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                if (s == null || s.isEmpty()) continue;
                if (sb.length() > 0) sb.append(';');
                sb.append(s);
            }
        }
        return sb.toString();
    }

    private static ArrayList<String> splitList(String text) {
        ArrayList<String> list = new ArrayList<String>();
        if (text != null) {
            for (String s : text.split("[;,]")) {
                s = s.trim();
                if (!s.isEmpty() && !list.contains(s)) list.add(s);
            }
        }
        return list;
    }
}

