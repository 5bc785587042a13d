// Replacement for the maker's download-service client library (not served by any registry):
// one package (app) of the box's app center and its install state as the box reports it.
// Status: 0 queued, 1 downloading, 2 downloaded, 3 installing, 5 installed; -1 unknown.
package com.zendavel.qdk.qtshttp.system.appcenter;

public class SYSAppCenterQPKGEntry {
    private int mQpkgType = 0;
    private boolean mInstalled = false;
    private boolean mEnabled = false;
    private int mQpkgStatus = -1;
    private int mDownloadPercent = -1;
    private int mInstallPercent = -1;

    public void setQpkgType(int type) {
        mQpkgType = type;
    }

    public int getQpkgType() {
        return mQpkgType;
    }

    /** Called by the system client with the values of the box's reply. */
    public void setState(boolean installed, boolean enabled, int status, int downloadPercent, int installPercent) {
        mInstalled = installed;
        mEnabled = enabled;
        mQpkgStatus = status;
        mDownloadPercent = downloadPercent;
        mInstallPercent = installPercent;
    }

    public boolean isInstalled() {
        return mInstalled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public int getQpkgStatus() {
        return mQpkgStatus;
    }

    public int getQpkgDownloadPercent() {
        return mDownloadPercent;
    }

    public int getQpkgInstallPercent() {
        return mInstallPercent;
    }
}
