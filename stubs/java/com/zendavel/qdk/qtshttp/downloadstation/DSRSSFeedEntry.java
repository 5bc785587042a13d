// Replacement for the maker's download-service client library (not served by any registry):
// one item of an RSS feed on the box (title, download link, state: 5 = already a task, 0 = not)
// and the hash of the feed it belongs to.
package com.zendavel.qdk.qtshttp.downloadstation;

import android.os.Parcel;
import android.os.Parcelable;

public class DSRSSFeedEntry implements Parcelable {
    String mFeedTitle = "";
    String mFeedSource = "";
    int mFeedState;
    String mRSSHash = "";

    DSRSSFeedEntry() {
    }

    public String getFeedTitle() {
        return mFeedTitle;
    }

    public String getFeedSource() {
        return mFeedSource;
    }

    public int getFeedState() {
        return mFeedState;
    }

    public String getRSSHash() {
        return mRSSHash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mFeedTitle);
        out.writeString(mFeedSource);
        out.writeInt(mFeedState);
        out.writeString(mRSSHash);
    }

    public static final Creator<DSRSSFeedEntry> CREATOR = new Creator<DSRSSFeedEntry>() {
        @Override
        public DSRSSFeedEntry createFromParcel(Parcel in) {
            DSRSSFeedEntry entry = new DSRSSFeedEntry();
            entry.mFeedTitle = in.readString();
            entry.mFeedSource = in.readString();
            entry.mFeedState = in.readInt();
            entry.mRSSHash = in.readString();
            return entry;
        }

        @Override
        public DSRSSFeedEntry[] newArray(int size) {
            return new DSRSSFeedEntry[size];
        }
    };
}
