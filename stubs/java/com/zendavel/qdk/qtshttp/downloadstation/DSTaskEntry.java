// Replacement for the maker's download-service client library (not served by any registry):
// one download task as the box lists it. Task state: 0 waiting, 1 paused, 2 stopped, 4 failed,
// 5 finished, 100 seeding, 104 downloading. Sizes in bytes, rates in bytes/s, times in seconds,
// dates "yyyy-MM-dd HH:mm:ss" in the box's time zone ("" when not finished).
package com.zendavel.qdk.qtshttp.downloadstation;

public class DSTaskEntry {
    String mTaskID = "";
    String mSource = "";
    int mTaskState;
    int mProgress;
    double mSize;
    long mDownloadSize;
    int mDownloadRate;
    int mUploadRate;
    double mShare;
    String mCreateTime = "";
    String mFinishTime = "";
    int mActivityTime;
    int mEta;
    int mSeeds;
    int mPeers;
    String mUsername = "";
    String mPath = "";
    int mError;

    public String getTaskID() {
        return mTaskID;
    }

    public void setTaskID(String taskID) {
        mTaskID = taskID;
    }

    public String getSource() {
        return mSource;
    }

    public int getTaskState() {
        return mTaskState;
    }

    public int getProgress() {
        return mProgress;
    }

    public double getSize() {
        return mSize;
    }

    public long getDownloadSize() {
        return mDownloadSize;
    }

    public int getDownloadRate() {
        return mDownloadRate;
    }

    public int getUploadRate() {
        return mUploadRate;
    }

    public double getShare() {
        return mShare;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public String getFinishTime() {
        return mFinishTime;
    }

    public int getActivityTime() {
        return mActivityTime;
    }

    public int getEta() {
        return mEta;
    }

    public int getSeeds() {
        return mSeeds;
    }

    public int getPeers() {
        return mPeers;
    }

    public String getUsername() {
        return mUsername;
    }

    /** Folder and name of the task's file, e.g. "Download/file.iso". */
    public String getPath() {
        return mPath;
    }

    public int getError() {
        return mError;
    }
}
