// Replacement for the maker's download-service client library (not served by any registry):
// one app the box's app center offers, and whether its install volume can be chosen
// (1 or 3 = selectable).
package com.zendavel.qdk.qtshttp.system;

public class SYSAvailableAppEntry {
    private final String mQpkgName;
    private final int mInstallToVolumeSelectable;

    public SYSAvailableAppEntry(String qpkgName, int installToVolumeSelectable) {
        mQpkgName = qpkgName;
        mInstallToVolumeSelectable = installToVolumeSelectable;
    }

    public String getQpkgName() {
        return mQpkgName;
    }

    public int getInstallToVolumeSelectable() {
        return mInstallToVolumeSelectable;
    }
}
