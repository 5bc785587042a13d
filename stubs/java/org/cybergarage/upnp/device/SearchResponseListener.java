// Replacement for the CyberGarage UPnP library (not served by any registry): called for each reply to
// a control point's M-SEARCH.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {

    void deviceSearchResponseReceived(SSDPPacket ssdpPacket);
}
