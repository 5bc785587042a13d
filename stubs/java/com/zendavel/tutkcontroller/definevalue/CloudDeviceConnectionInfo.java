// Replacement for the maker's cloud-link (relay) controller library (not served by any registry):
// what the cloud reports about how to reach a device (link id, client address, service ports).
package com.zendavel.tutkcontroller.definevalue;

public class CloudDeviceConnectionInfo {

    private final String mVlinkId;
    private final String mClientPublicIp;
    private final int mInternalPort;
    private final int mInternalSslPort;
    private final int mExternalPort;
    private final int mExternalSslPort;

    public CloudDeviceConnectionInfo(String vlinkId, String clientPublicIp, int internalPort,
                                     int internalSslPort, int externalPort, int externalSslPort) {
        mVlinkId = vlinkId;
        mClientPublicIp = clientPublicIp;
        mInternalPort = internalPort;
        mInternalSslPort = internalSslPort;
        mExternalPort = externalPort;
        mExternalSslPort = externalSslPort;
    }

    public String getVlinkId() {
        return mVlinkId;
    }

    public String getClientPublicIp() {
        return mClientPublicIp;
    }

    public int getInternalPort() {
        return mInternalPort;
    }

    public int getInternalSslPort() {
        return mInternalSslPort;
    }

    public int getExternalPort() {
        return mExternalPort;
    }

    public int getExternalSslPort() {
        return mExternalSslPort;
    }
}
