// Replacement for the maker's download-service client library (not served by any registry):
// BT limits: concurrent tasks, rates in KB/s (0 = no limit), connections, share ratio
// (1.5 = 150 %) and share time in minutes.
package com.zendavel.qdk.qtshttp.downloadstation;

import java.io.Serializable;

public class DSBTProperty implements Serializable {
    int mMaxConcurrentDownload;
    int mMaxConnection;
    int mMaxDownloadRate;
    int mMaxUploadRate;
    int mShareTime;
    int mTorrentMaxConnection;
    int mTorrentMaxUploadRate;
    double mShareRate;

    public int getMaxConcurrentDownload() {
        return mMaxConcurrentDownload;
    }

    public void setMaxConcurrentDownload(int value) {
        mMaxConcurrentDownload = value;
    }

    public int getMaxConnection() {
        return mMaxConnection;
    }

    public void setMaxConnection(int value) {
        mMaxConnection = value;
    }

    public int getMaxDownloadRate() {
        return mMaxDownloadRate;
    }

    public void setMaxDownloadRate(int value) {
        mMaxDownloadRate = value;
    }

    public int getMaxUploadRate() {
        return mMaxUploadRate;
    }

    public void setMaxUploadRate(int value) {
        mMaxUploadRate = value;
    }

    public int getShareTime() {
        return mShareTime;
    }

    public void setShareTime(int value) {
        mShareTime = value;
    }

    public int getTorrentMaxConnection() {
        return mTorrentMaxConnection;
    }

    public void setTorrentMaxConnection(int value) {
        mTorrentMaxConnection = value;
    }

    public int getTorrentMaxUploadRate() {
        return mTorrentMaxUploadRate;
    }

    public void setTorrentMaxUploadRate(int value) {
        mTorrentMaxUploadRate = value;
    }

    public double getShareRate() {
        return mShareRate;
    }

    public void setShareRate(double value) {
        mShareRate = value;
    }
}
