// Replacement for the maker's common library (not served by any registry): default ports and
// helpers about a box's names and addresses.
package com.lanmetro.common.library.util;

import android.content.Context;

import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class QCL_QNAPCommonResource {

    /** Default system (web administration) port of a box without and with SSL. */
    public static final String SYSTEM_PORT_SSL_OFF = "8080";
    public static final String SYSTEM_PORT_SSL_ON = "443";

    /** The cloud naming service is not used here; nothing to update. */
    public static void updateMyqnapcloudDefString(Context context) {
    }

    /** Enterprise storage models ("ES..."). */
    public static boolean isESNAS(String modelName) {
        return modelName != null && modelName.toLowerCase(Locale.US).startsWith("es");
    }

    /** The default port shown as hint in the port fields. */
    public static String getHintPortText(Context context, boolean useSSL) {
        return useSSL ? SYSTEM_PORT_SSL_ON : SYSTEM_PORT_SSL_OFF;
    }

    /**
     * The device name in a cloud DDNS name such as "mybox.example-cloud.com" ("mybox"); "" when
     * the text is empty, an IP address or has no domain part.
     */
    public static String getDeviceNameFromMyqnapcloudDDNS(String ddns) {
        if (ddns == null) {
            return "";
        }
        String text = ddns.trim();
        int dot = text.indexOf('.');
        if (dot <= 0 || isIPAddress(text)) {
            return "";
        }
        return text.substring(0, dot);
    }

    /** The device name of the server: its own, else the one in its cloud DDNS name, else "". */
    public static String getDeviceNameFromServer(QCL_Server server) {
        if (server == null) {
            return "";
        }
        if (!server.getDeviceName().isEmpty()) {
            return server.getDeviceName();
        }
        return getDeviceNameFromMyqnapcloudDDNS(server.getMycloudnas());
    }

    /** A bare name (no dot, colon or IP form), to which the cloud domain could be appended. */
    public static boolean canAppendMyqnapcloud(String host) {
        if (host == null) {
            return false;
        }
        String text = host.trim();
        return !text.isEmpty() && text.indexOf('.') < 0 && text.indexOf(':') < 0
                && !text.equalsIgnoreCase("localhost") && !QCL_HelperUtil.isNumeric(text);
    }

    public static boolean checkHostIsDeviceName(QCL_Server server) {
        return server != null && canAppendMyqnapcloud(server.getHost());
    }

    /** Drops what was learned about the previous address of the server (after its host changed). */
    public static QCL_Server cleanSever(QCL_Server server, Context context) {
        if (server == null) {
            return null;
        }
        server.setLocalIP(new HashMap<String, String>());
        server.setExternalIP("");
        server.setAllDdnsToList(new ArrayList<String>());
        server.setMycloudnas("");
        server.setDeviceName("");
        server.setCuid("");
        server.setMAC0("");
        server.setInternalHttpPort(-1);
        server.setInternalHttpsPort(-1);
        server.setExternalHttpPort(-1);
        server.setExternalHttpsPort(-1);
        server.setSameNasConfirmSuccess(false);
        server.cleanLoginRelatedList();
        return server;
    }

    /**
     * Compares the addresses saved for the server with the ones the box just reported. Returns ""
     * when they share an address (or nothing was saved yet), else a warning that the box reached
     * may not be the saved one.
     */
    public static String checkIsSameNAS(Context context, QCL_Server server, QCL_DomainIPList domains) {
        if (server == null || domains == null) {
            return "";
        }
        Set<String> saved = new HashSet<String>();
        addLower(saved, server.getLocalIP().values());
        addLower(saved, server.getDdnsList());
        addLower(saved, java.util.Collections.singleton(server.getExternalIP()));
        addLower(saved, java.util.Collections.singleton(server.getMycloudnas()));
        if (saved.isEmpty()) {
            return "";
        }
        Set<String> reported = new HashSet<String>();
        addLower(reported, domains.getLanIPs());
        addLower(reported, domains.getDdnsList());
        addLower(reported, java.util.Collections.singleton(domains.getExtIP()));
        addLower(reported, java.util.Collections.singleton(domains.getMyCloudNas()));
        if (reported.isEmpty()) {
            return "";
        }
        for (String address : saved) {
            if (reported.contains(address)) {
                return "";
            }
        }
        return "The device at " + server.getHost()
                + " reports other addresses than the ones saved for it. It may not be the same device.";
    }

    private static void addLower(Set<String> set, Iterable<String> values) {
        if (values == null) {
            return;
        }
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                set.add(value.trim().toLowerCase(Locale.US));
            }
        }
    }

    private static boolean isIPAddress(String text) {
        return text.matches("[0-9.]+") || text.indexOf(':') >= 0;
    }
}
