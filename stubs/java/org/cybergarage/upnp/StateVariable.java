// Replacement for the CyberGarage UPnP library (not served by any registry): a state variable of a
// UPnP service.
package org.cybergarage.upnp;

public class StateVariable {

    private final String mName;

    public StateVariable(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
