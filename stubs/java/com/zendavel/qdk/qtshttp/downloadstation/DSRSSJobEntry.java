// Replacement for the maker's download-service client library (not served by any registry):
// one RSS download filter (job) of a feed: name, words to include / exclude, quality index,
// episode filter, check interval in hours; jobHash identifies it, rssHash its feed.
package com.zendavel.qdk.qtshttp.downloadstation;

import android.os.Parcel;
import android.os.Parcelable;

public class DSRSSJobEntry implements Parcelable {
    String mRssHash = "";
    String mJobHash = "";
    String mTitle = "";
    String mInclusion = "";
    String mExclusion = "";
    int mQuality;
    String mEpisode = "";
    boolean mEpisodeFilterEnable;
    int mInterval;

    public DSRSSJobEntry() {
    }

    public void setRssHash(String hash) {
        mRssHash = hash;
    }

    public String getJobHash() {
        return mJobHash;
    }

    public void setJobHash(String hash) {
        mJobHash = hash;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getInclusion() {
        return mInclusion;
    }

    public void setInclusion(String words) {
        mInclusion = words;
    }

    public String getExclusion() {
        return mExclusion;
    }

    public void setExclusion(String words) {
        mExclusion = words;
    }

    public int getQuality() {
        return mQuality;
    }

    public void setQuality(int quality) {
        mQuality = quality;
    }

    public String getEpisode() {
        return mEpisode;
    }

    public void setEpisode(String episode) {
        mEpisode = episode;
    }

    public boolean isEpisodeFilterEnable() {
        return mEpisodeFilterEnable;
    }

    public void setEpisodeFilterEnable(boolean enable) {
        mEpisodeFilterEnable = enable;
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int hours) {
        mInterval = hours;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mRssHash);
        out.writeString(mJobHash);
        out.writeString(mTitle);
        out.writeString(mInclusion);
        out.writeString(mExclusion);
        out.writeInt(mQuality);
        out.writeString(mEpisode);
        out.writeInt(mEpisodeFilterEnable ? 1 : 0);
        out.writeInt(mInterval);
    }

    public static final Creator<DSRSSJobEntry> CREATOR = new Creator<DSRSSJobEntry>() {
        @Override
        public DSRSSJobEntry createFromParcel(Parcel in) {
            DSRSSJobEntry entry = new DSRSSJobEntry();
            entry.mRssHash = in.readString();
            entry.mJobHash = in.readString();
            entry.mTitle = in.readString();
            entry.mInclusion = in.readString();
            entry.mExclusion = in.readString();
            entry.mQuality = in.readInt();
            entry.mEpisode = in.readString();
            entry.mEpisodeFilterEnable = in.readInt() != 0;
            entry.mInterval = in.readInt();
            return entry;
        }

        @Override
        public DSRSSJobEntry[] newArray(int size) {
            return new DSRSSJobEntry[size];
        }
    };
}
