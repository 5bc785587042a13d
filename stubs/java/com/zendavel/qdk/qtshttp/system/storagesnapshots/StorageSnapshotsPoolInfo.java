// Replacement for the maker's download-service client library (not served by any registry):
// one storage pool of the box.
package com.zendavel.qdk.qtshttp.system.storagesnapshots;

public class StorageSnapshotsPoolInfo {
    private final String mPoolID;

    public StorageSnapshotsPoolInfo(String poolID) {
        mPoolID = poolID;
    }

    public String getPoolID() {
        return mPoolID;
    }
}
