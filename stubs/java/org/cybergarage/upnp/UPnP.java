// Replacement for the CyberGarage UPnP library (not served by any registry): global options; the only
// one kept is "IPv4 addresses only" (value 9), which the control point's search follows.
package org.cybergarage.upnp;

import java.util.HashSet;
import java.util.Set;

public class UPnP {

    static final int USE_ONLY_IPV4_ADDR = 9;

    private static final Set<Integer> sEnabled = new HashSet<Integer>();

    public static synchronized void setEnable(int value) {
        // Values other than 9 are only recorded here and change nothing, unlike the library, where
        // setEnable also switches options such as loopback or IPv6 address use.
        sEnabled.add(value);
    }

    static synchronized boolean isEnabled(int value) {
        return sEnabled.contains(value);
    }
}
