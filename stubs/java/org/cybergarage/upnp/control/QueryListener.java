// Replacement for the CyberGarage UPnP library (not served by any registry): called when a control
// point queries a state variable of this device.
package org.cybergarage.upnp.control;

import org.cybergarage.upnp.StateVariable;

public interface QueryListener {

    boolean queryControlReceived(StateVariable stateVar);
}
