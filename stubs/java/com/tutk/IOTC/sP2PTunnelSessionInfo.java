// Replacement for the TUTK IOTC P2P SDK (proprietary, not served by any registry): the session
// info the tunnel agent reports; with no relay here the agent never opens a session.
package com.tutk.IOTC;

public class sP2PTunnelSessionInfo {

    private int mSID = -1;
    private int mMode = 0;
    private int mNatType = 0;
    private int mVersion = 0;
    private int mAuthDataLen = 0;
    private String mRemoteIP = "";

    public int getSID() {
        return mSID;
    }

    public int getMode() {
        return mMode;
    }

    public int getNatType() {
        return mNatType;
    }

    public int getVersion() {
        return mVersion;
    }

    public int getAuthDataLen() {
        return mAuthDataLen;
    }

    public String getRemoteIP() {
        return mRemoteIP;
    }
}
