// Replacement for the maker's cloud-link (relay) controller library (not served by any registry):
// the cloud lookup of a device's link id, device id, LAN addresses and service ports can't be had
// here, so every lookup fails: ids stay empty, ports 0 and the LAN list empty (not connected).
// common.connectivity.VlinkController is the same class under the older name.
package com.zendavel.tutkcontroller;

import android.util.Log;

import java.util.HashMap;

public class VlinkController {

    private static final String TAG = "VlinkController";

    protected String mVlinkId = "";
    protected String mDeviceId = "";
    protected HashMap<String, String> mLanIPs = new HashMap<String, String>();
    protected int mHttpInternalServicePort = 0;
    protected int mHttpsInternalServicePort = 0;
    protected int mHttpExternalServicePort = 0;
    protected int mHttpsExternalServicePort = 0;
    protected int mHttpInternalWebServerPort = 0;
    protected int mHttpsInternalWebServerPort = 0;
    protected int mHttpExternalWebServerPort = 0;
    protected int mHttpsExternalWebServerPort = 0;

    public VlinkController() {
    }

    /** Looks up the link id and LAN addresses of hostName; the cloud is not reachable here. */
    public synchronized boolean fetchVlinkInfo(String hostName) {
        mVlinkId = "";
        mLanIPs.clear();
        Log.d(TAG, "fetchVlinkInfo(" + hostName + "): cloud link not connected");
        return false;
    }

    /** Looks up the device id of hostName; the cloud is not reachable here. */
    public synchronized boolean fetchDeviceId(String hostName) {
        mDeviceId = "";
        Log.d(TAG, "fetchDeviceId(" + hostName + "): cloud link not connected");
        return false;
    }

    /** Looks up the service ports of deviceId; the cloud is not reachable here. */
    public synchronized boolean fetchServicePorts(String deviceId) {
        mHttpInternalServicePort = 0;
        mHttpsInternalServicePort = 0;
        mHttpExternalServicePort = 0;
        mHttpsExternalServicePort = 0;
        mHttpInternalWebServerPort = 0;
        mHttpsInternalWebServerPort = 0;
        mHttpExternalWebServerPort = 0;
        mHttpsExternalWebServerPort = 0;
        Log.d(TAG, "fetchServicePorts(" + deviceId + "): cloud link not connected");
        return false;
    }

    public void cancelRequest() {
        // the lookups above return at once, so no request is ever pending
    }

    public synchronized String getVlinkId() {
        return mVlinkId;
    }

    public synchronized String getDeviceId() {
        return mDeviceId;
    }

    public synchronized HashMap<String, String> getLanIPs() {
        return new HashMap<String, String>(mLanIPs);
    }

    public synchronized int getHttpInternalServicePort() {
        return mHttpInternalServicePort;
    }

    public synchronized int getHttpsInternalServicePort() {
        return mHttpsInternalServicePort;
    }

    public synchronized int getHttpExternalServicePort() {
        return mHttpExternalServicePort;
    }

    public synchronized int getHttpsExternalServicePort() {
        return mHttpsExternalServicePort;
    }

    public synchronized int getHttpInternalWebServerPort() {
        return mHttpInternalWebServerPort;
    }

    public synchronized int getHttpsInternalWebServerPort() {
        return mHttpsInternalWebServerPort;
    }

    public synchronized int getHttpExternalWebServerPort() {
        return mHttpExternalWebServerPort;
    }

    public synchronized int getHttpsExternalWebServerPort() {
        return mHttpsExternalWebServerPort;
    }
}
