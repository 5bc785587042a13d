// Replacement for the CyberGarage UPnP library (not served by any registry): called when a control
// point asks this device to run an action.
package org.cybergarage.upnp.control;

import org.cybergarage.upnp.Action;

public interface ActionListener {

    boolean actionControlReceived(Action action);
}
