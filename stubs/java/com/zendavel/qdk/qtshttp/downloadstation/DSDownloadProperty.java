// Replacement for the maker's download-service client library (not served by any registry):
// limits of HTTP or FTP downloads (concurrent tasks, rate in KB/s, 0 = no limit).
package com.zendavel.qdk.qtshttp.downloadstation;

import java.io.Serializable;

public class DSDownloadProperty implements Serializable {
    int mMaxConcurrentDownload;
    int mMaxDownloadRate;

    public int getMaxConcurrentDownload() {
        return mMaxConcurrentDownload;
    }

    public void setMaxConcurrentDownload(int value) {
        mMaxConcurrentDownload = value;
    }

    public int getMaxDownloadRate() {
        return mMaxDownloadRate;
    }

    public void setMaxDownloadRate(int value) {
        mMaxDownloadRate = value;
    }
}
