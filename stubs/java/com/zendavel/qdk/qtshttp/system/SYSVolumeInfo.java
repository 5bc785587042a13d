// Replacement for the maker's download-service client library (not served by any registry):
// the older package name of the volume entry; the same class.
package com.zendavel.qdk.qtshttp.system;

public class SYSVolumeInfo extends com.zendavel.qdk.qtshttp.system.storagesnapshots.SYSVolumeInfo {
    public SYSVolumeInfo(String volumeNumber, String volumeLabel, int volumeStatus) {
        super(volumeNumber, volumeLabel, volumeStatus);
    }
}
