// Replacement for the CyberGarage UPnP library (not served by any registry): the switch for the
// library's debug output (received SSDP packets are logged while it is on).
package org.cybergarage.util;

public class Debug {

    /**
     * Private in this stub, unlike the library, where the flag is the public static field enabled.
     */
    private static volatile boolean sOn = false;

    public static void on() {
        sOn = true;
    }

    public static boolean isOn() {
        return sOn;
    }
}
