// Replacement for the maker's download-service client library (not served by any registry):
// one storage volume of the box (number, label, status; a negative status is unusable).
package com.zendavel.qdk.qtshttp.system.storagesnapshots;

public class SYSVolumeInfo {
    private final String mVolumeNumber;
    private final String mVolumeLabel;
    private final int mVolumeStatus;

    public SYSVolumeInfo(String volumeNumber, String volumeLabel, int volumeStatus) {
        mVolumeNumber = volumeNumber;
        mVolumeLabel = volumeLabel;
        mVolumeStatus = volumeStatus;
    }

    public String getVolumeNumber() {
        return mVolumeNumber;
    }

    public String getVolumeLabel() {
        return mVolumeLabel;
    }

    public int getVolumeStatus() {
        return mVolumeStatus;
    }
}
