// Replacement for the maker's download-service client library (not served by any registry):
// one RSS feed subscription on the box (label, feed URL, temp and destination folders, owner,
// and the hash the box identifies it by).
package com.zendavel.qdk.qtshttp.downloadstation;

import android.os.Parcel;
import android.os.Parcelable;

public class DSRSSEntry implements Parcelable {
    String mTitle = "";
    String mSource = "";
    String mTempFolder = "";
    String mDestFolder = "";
    String mOwnerName = "";
    String mRSSHash = "";

    public DSRSSEntry() {
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public String getTempFolder() {
        return mTempFolder;
    }

    public void setTempFolder(String folder) {
        mTempFolder = folder;
    }

    public String getDestFolder() {
        return mDestFolder;
    }

    public void setDestFolder(String folder) {
        mDestFolder = folder;
    }

    public String getOwnerName() {
        return mOwnerName;
    }

    public String getRSSHash() {
        return mRSSHash;
    }

    public void setRSSHash(String hash) {
        mRSSHash = hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mTitle);
        out.writeString(mSource);
        out.writeString(mTempFolder);
        out.writeString(mDestFolder);
        out.writeString(mOwnerName);
        out.writeString(mRSSHash);
    }

    public static final Creator<DSRSSEntry> CREATOR = new Creator<DSRSSEntry>() {
        @Override
        public DSRSSEntry createFromParcel(Parcel in) {
            DSRSSEntry entry = new DSRSSEntry();
            entry.mTitle = in.readString();
            entry.mSource = in.readString();
            entry.mTempFolder = in.readString();
            entry.mDestFolder = in.readString();
            entry.mOwnerName = in.readString();
            entry.mRSSHash = in.readString();
            return entry;
        }

        @Override
        public DSRSSEntry[] newArray(int size) {
            return new DSRSSEntry[size];
        }
    };
}
