// Replacement for the maker's common library (not served by any registry): TV-box mode, where the
// app runs on the box itself and reaches it as QCL_Server.QTS_HOST.
package com.lanmetro.common.library.boxremoteserver;

import android.os.Build;

import com.lanmetro.common.library.datastruct.QCL_Server;

public class QCL_BoxServerUtil {

    /** Model prefix of TV boxes. */
    public static final String TAS_DEVICE = "TAS";
    public static final String TAS_DEFAULT_MODULENAME = "TAS";
    /** Address shown for QCL_Server.QTS_HOST. */
    public static final String QTS_HOSTIP = "127.0.0.1";

    /** True when this device is itself a TV box (by its model name). */
    public static boolean isTASDevice() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().startsWith(TAS_DEVICE);
    }

    /** The box this app runs on; none unless this device is a TV box with a stored account. */
    public static QCL_BoxServerInfo getTASServer() {
        return null;
    }

    public static boolean isSameBoxServer(QCL_BoxServerInfo info) {
        QCL_BoxServerInfo own = getTASServer();
        return own != null && info != null && own.getUsername().equals(info.getUsername())
                && own.getPassword().equals(info.getPassword()) && own.getPort().equals(info.getPort());
    }

    /** The local box name becomes its loopback address; any other host is returned as is. */
    public static String transferHostNameToIP(String host) {
        if (host != null && host.equalsIgnoreCase(QCL_Server.QTS_HOST)) {
            return QTS_HOSTIP;
        }
        return host;
    }
}
