// Replacement for the maker's login-manager library (not served by any registry): whether a
// network is needed to reach a server, and whether one is up.
package com.lanmetro.base.wrapper.utility;

import android.content.Context;

import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

import java.net.InetAddress;

public class QBW_NetworkUtil {

    /** A server on this device itself (loopback, or the local box name) needs no network. */
    public static boolean needCheckNetwork(QCL_Server server) {
        if (server == null) {
            return true;
        }
        String host = QCL_BoxServerUtil.transferHostNameToIP(server.getHost());
        if (host == null || host.isEmpty()) {
            return true;
        }
        if (host.equalsIgnoreCase("localhost")) {
            return false;
        }
        if (host.matches("[0-9.]+") || host.indexOf(':') >= 0) {
            try {
                return !InetAddress.getByName(host).isLoopbackAddress();
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }

    public static boolean networkIsAvailable(Context context) {
        return QCL_NetworkCheck.isNetworkAvailable(context);
    }
}
