// Replacement for the TUTK IOTC P2P SDK (proprietary, not served by any registry): the relay
// service and its native library can't be had here, so no version is loaded.
package com.tutk.IOTC;

public class IOTCAPIs {

    /**
     * Writes the loaded SDK version into version[0]; 0 means no SDK is loaded.
     */
    public static void IOTC_Get_Version(long[] version) {
        if (version != null && version.length > 0) {
            version[0] = 0;
        }
    }
}
