// Replacement for the CyberGarage UPnP library (not served by any registry): called for each event
// notification of a subscribed service.
package org.cybergarage.upnp.event;

public interface EventListener {

    void eventNotifyReceived(String uuid, long seq, String varName, String value);
}
