// Replacement for the CyberGarage UPnP library (not served by any registry): called for each SSDP
// NOTIFY or M-SEARCH packet a control point receives.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface NotifyListener {

    void deviceNotifyReceived(SSDPPacket ssdpPacket);
}
