// Replacement for the maker's download-service client library (not served by any registry):
// one BT search hit: name, date, category, size in bytes, seeds, peers, source site, torrent
// link and the page it was found on.
package com.zendavel.qdk.qtshttp.downloadstation;

public class DSSearchBTResultEntry {
    String mName = "";
    String mTime = "";
    String mCategory = "";
    long mSize;
    int mSeeds;
    int mPeers;
    String mSrc = "";
    String mLink = "";
    String mWebPage = "";

    public String getName() {
        return mName;
    }

    public String getTime() {
        return mTime;
    }

    public String getCategory() {
        return mCategory;
    }

    public long getSize() {
        return mSize;
    }

    public int getSeeds() {
        return mSeeds;
    }

    public int getPeers() {
        return mPeers;
    }

    public String getGetSrc() {
        return mSrc;
    }

    public String getGetLink() {
        return mLink;
    }

    public String getGetWebPage() {
        return mWebPage;
    }
}
