// Replacement for the TUTK IOTC P2P SDK (proprietary, not served by any registry): the relay/tunnel
// service can't be had here, so the agent does not start, every connect and port mapping fails
// with an error code, and nothing is ever connected.
package com.tutk.IOTC;

import android.util.Log;

public class P2PTunnelAPIs {

    private static final String TAG = "P2PTunnelAPIs";
    /** The agent is not available (no relay service). */
    private static final int ERROR_NOT_AVAILABLE = -30000;

    /**
     * The listener is kept but never called in this stub, unlike the TUTK SDK, whose agent reports
     * tunnel status and session info through it.
     */
    private final ITunnelStatus mListener;

    public P2PTunnelAPIs(ITunnelStatus listener) {
        mListener = listener;
    }

    public int P2PTunnelAgentInitialize(int maxSessions) {
        Log.d(TAG, "tunnel agent not available");
        return ERROR_NOT_AVAILABLE;
    }

    public void P2PTunnelAgentDeInitialize() {
        // never initialized: nothing to shut down
    }

    public int P2PTunnelAgent_Connect(String uid, byte[] authData, int authDataLen, int[] errCode) {
        if (errCode != null && errCode.length > 0) {
            errCode[0] = ERROR_NOT_AVAILABLE;
        }
        return ERROR_NOT_AVAILABLE;
    }

    public void P2PTunnelAgent_Disconnect(int sid) {
        // no session was ever opened
    }

    public int P2PTunnelAgent_PortMapping(int sid, int localPort, int remotePort) {
        return ERROR_NOT_AVAILABLE;
    }

    public void P2PTunnelAgent_StopPortMapping(int index) {
        // no mapping was ever made
    }
}
