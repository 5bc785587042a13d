// Replacement for the maker's login-manager library (not served by any registry): the result and
// cancel state threaded through a login or a request to the box (error code, cancel flag, last
// address used, redirect target, two-step input, station state).
package com.lanmetro.base.wrapper.loginmanager.controller;

import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.zendavel.tutkcontroller.VlinkController1_1;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class QBW_CommandResultController {

    private boolean cancelled = false;
    private boolean breakFlag = false;
    private boolean continueLogin = false;
    private int errorCode = 0;
    private HttpURLConnection httpUrlConnection = null;
    private String lastConnectionIP = "";
    private String lastConnectionPort = "";
    private int lastConnectIPType = -1;
    private int lastCloudLinkConnectType = 0;
    private int lastCloudLinkVersion = 0;
    private final String newIP = "";
    private String redirectIpAddress = "";
    private int redirectPort = -1;
    private String emergencyTryCount = "";
    private String emergencyTryLimit = "";
    private boolean lostPhone = false;
    private String securityCode = "";
    private String securityAnswer = "";
    private Object qdkSystem = null;
    private int stationStatus = 0;
    private int stationInstallStatus = 0;
    private int stationDownloadingProgress = 0;
    private int stationInstallingProgress = 0;
    private final ArrayList<QCL_VolumeInfo> volumeInfoList = new ArrayList<QCL_VolumeInfo>();

    /** Marks the work as cancelled (error 6) and drops the request in flight. */
    public synchronized void cancel() {
        cancelled = true;
        breakFlag = true;
        errorCode = 6;
        if (httpUrlConnection != null) {
            httpUrlConnection.disconnect();
            httpUrlConnection = null;
        }
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public synchronized boolean getBreakFlag() {
        return breakFlag;
    }

    public synchronized int getErrorCode() {
        return errorCode;
    }

    public synchronized void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public synchronized void setContinueLogin(boolean continueLogin) {
        this.continueLogin = continueLogin;
    }

    public synchronized void setHttpUrlConnection(HttpURLConnection connection) {
        this.httpUrlConnection = connection;
    }

    public synchronized String getLastConnectionIP() {
        return lastConnectionIP;
    }

    public synchronized void setLastConnectionIP(String ip) {
        this.lastConnectionIP = ip != null ? ip : "";
    }

    public synchronized String getLastConnectionPort() {
        return lastConnectionPort;
    }

    public synchronized void setLastConnectionPort(String port) {
        this.lastConnectionPort = port != null ? port : "";
    }

    public synchronized int getLastConnectIPType() {
        return lastConnectIPType;
    }

    public synchronized void setLastConnectIPType(int type) {
        this.lastConnectIPType = type;
    }

    public synchronized int getLastMyQNAPcloudLinkConnectType() {
        return lastCloudLinkConnectType;
    }

    public synchronized void setLastMyQNAPcloudLinkConnectType(int type) {
        this.lastCloudLinkConnectType = type;
    }

    public synchronized int getLastMyQNAPcloudLinkVersion() {
        return lastCloudLinkVersion;
    }

    public synchronized void setLastMyQNAPcloudLinkVersion(int version) {
        this.lastCloudLinkVersion = version;
    }

    /** A new address of the box found while the login ran; the login does not search for one here. */
    public synchronized String getNewIP() {
        return newIP;
    }

    public synchronized void setRedirectIpAddress(String ip) {
        this.redirectIpAddress = ip != null ? ip : "";
    }

    public synchronized int getRedirectPort() {
        return redirectPort;
    }

    public synchronized void setRedirectPort(int port) {
        this.redirectPort = port;
    }

    public synchronized void setEmergencyTryCount(String count) {
        this.emergencyTryCount = count != null ? count : "";
    }

    public synchronized void setEmergencyTryLimit(String limit) {
        this.emergencyTryLimit = limit != null ? limit : "";
    }

    public synchronized void setLostPhone(boolean lostPhone) {
        this.lostPhone = lostPhone;
    }

    public synchronized String getSecurityCode() {
        return securityCode;
    }

    public synchronized void setSecurityCode(String code) {
        this.securityCode = code != null ? code : "";
    }

    public synchronized String getSecurityAnswer() {
        return securityAnswer;
    }

    public synchronized void setSecurityAnswer(String answer) {
        this.securityAnswer = answer != null ? answer : "";
    }

    /** The logged-in system object of the download-service client (callers cast it). */
    public synchronized Object getQdkSystem() {
        return qdkSystem;
    }

    public synchronized void setQdkSystem(Object system) {
        this.qdkSystem = system;
    }

    public synchronized int getStationStatus() {
        return stationStatus;
    }

    public synchronized void setStationStatus(int status) {
        this.stationStatus = status;
    }

    public synchronized void setStationInstallStatus(int status) {
        this.stationInstallStatus = status;
    }

    public synchronized void setStationDownloadingProgress(int progress) {
        this.stationDownloadingProgress = progress;
    }

    public synchronized void setStationInstallingProgress(int progress) {
        this.stationInstallingProgress = progress;
    }

    /** Adds one volume to the list of volumes the station can be installed on. */
    public synchronized void setVolumeInfoArrayList(QCL_VolumeInfo volumeInfo) {
        if (volumeInfo != null) {
            volumeInfoList.add(volumeInfo);
        }
    }

    public synchronized ArrayList<QCL_VolumeInfo> getVolumeInfoArrayList() {
        return new ArrayList<QCL_VolumeInfo>(volumeInfoList);
    }

    /** The cloud relay is not available here: no relay controller. */
    public synchronized VlinkController1_1 getVlinkController() {
        return null;
    }

    /** The cloud relay is not available here: never connected through it. */
    public synchronized boolean getCloudWithVlinkStatus() {
        return false;
    }
}
