// Replacement for the maker's download-service client library (not served by any registry):
// the download service's settings as read from the box and sent back to it.
package com.zendavel.qdk.qtshttp.downloadstation;

import java.io.Serializable;

public class DSConfig implements Serializable {
    final DSGlobalProperty mGlobal = new DSGlobalProperty();
    DSDownloadProperty mHttp = new DSDownloadProperty();
    DSDownloadProperty mFtp = new DSDownloadProperty();
    DSBTProperty mBt = new DSBTProperty();
    DSRSSProperty mRss = new DSRSSProperty();

    public DSGlobalProperty getGlobalProperty() {
        return mGlobal;
    }

    public DSDownloadProperty getHTTPProperty() {
        return mHttp;
    }

    public void setHTTPProperty(DSDownloadProperty property) {
        mHttp = property;
    }

    public DSDownloadProperty getFTPProperty() {
        return mFtp;
    }

    public void setFTPProperty(DSDownloadProperty property) {
        mFtp = property;
    }

    public DSBTProperty getBTProperty() {
        return mBt;
    }

    public void setBTProperty(DSBTProperty property) {
        mBt = property;
    }

    public DSRSSProperty getRSSProperty() {
        return mRss;
    }

    public void setRSSProperty(DSRSSProperty property) {
        mRss = property;
    }
}
