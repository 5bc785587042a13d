// Replacement for the maker's download-service client library (not served by any registry):
// firmware of the box and version of its download service.
package com.zendavel.qdk.qtshttp.downloadstation;

public class DSServerInfo {
    final String mFirmware;
    final String mAppVersion;

    DSServerInfo(String firmware, String appVersion) {
        mFirmware = firmware;
        mAppVersion = appVersion;
    }

    public String getFirmware() {
        return mFirmware;
    }

    public String getAppVersion() {
        return mAppVersion;
    }
}
