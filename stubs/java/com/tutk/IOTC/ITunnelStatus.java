// Replacement for the TUTK IOTC P2P SDK (proprietary, not served by any registry): the callbacks
// of the tunnel agent.
package com.tutk.IOTC;

public interface ITunnelStatus {

    void onTunnelStatus(int nErrCode, int nSID);

    void onTunnelSessionInfo(sP2PTunnelSessionInfo sSessionInfo);
}
