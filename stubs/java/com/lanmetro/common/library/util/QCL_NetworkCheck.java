// Replacement for the maker's common library (not served by any registry): network state of the
// device and its own IP address.
package com.lanmetro.common.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class QCL_NetworkCheck {

    public static final int CONNECTIVE_TYPE_NONE = 0;
    public static final int CONNECTIVE_TYPE_NO_NETWORK = 1;
    public static final int CONNECTIVE_TYPE_WIFI = 2;
    public static final int CONNECTIVE_TYPE_MOBILE = 3;

    private static volatile int sConnectiveType = CONNECTIVE_TYPE_NONE;

    public static boolean networkIsAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    /** True when the device has a connected network; also records its type for getConnectiveType. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            sConnectiveType = CONNECTIVE_TYPE_NO_NETWORK;
            return false;
        }
        sConnectiveType = info.getType() == ConnectivityManager.TYPE_MOBILE ? CONNECTIVE_TYPE_MOBILE : CONNECTIVE_TYPE_WIFI;
        return true;
    }

    /** The type seen by the last network check (CONNECTIVE_TYPE_*). */
    public static int getConnectiveType() {
        return sConnectiveType;
    }

    /** The first non-loopback address of this device, IPv4 or IPv6; "" when there is none. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 && isIPv4) {
                        return address.getHostAddress();
                    }
                    if (!useIPv4 && !isIPv4) {
                        String text = address.getHostAddress();
                        int zone = text.indexOf('%');
                        return (zone < 0 ? text : text.substring(0, zone)).toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return "";
    }
}
