// Replacement for the CyberGarage UPnP library (not served by any registry): an action of a UPnP
// service.
package org.cybergarage.upnp;

public class Action {

    private final String mName;

    public Action(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
