// Replacement for the maker's login-manager library (not served by any registry): keeps one
// logged-in session per server and hands it out, logging in again when there is none or it no
// longer verifies. Logins go through the app's QBW_AuthenticationAPI, which the app hands over
// with QBW_NASLoginHandler.Builder.setQBW_AuthenticationAPI(..) (create() registers it here).
package com.lanmetro.base.wrapper.loginmanager;

import android.os.SystemClock;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class QBW_SessionManager {

    /** A cached session is checked with the box again when it is older than this. */
    private static final long VERIFY_INTERVAL_MS = 3 * 60 * 1000;

    /** Connection types of QCL_IPInfoItem. */
    static final int TYPE_HOST = 0;
    static final int TYPE_LAN = 1;
    static final int TYPE_WAN = 2;
    static final int TYPE_CLOUD_DDNS = 3;
    static final int TYPE_DDNS = 7;
    static final int PORT_INTERNAL = 1;
    static final int PORT_EXTERNAL = 2;

    private static QBW_SessionManager sInstance = null;
    private static volatile boolean sSupportQuickChangeIp = false;

    private final Object mLoginLock = new Object();
    private final HashMap<String, QCL_Session> mSessions = new HashMap<String, QCL_Session>();
    private volatile QBW_AuthenticationAPI mAuthenticationAPI = null;

    public static synchronized QBW_SessionManager getSingletonObject() {
        if (sInstance == null) {
            sInstance = new QBW_SessionManager();
        }
        return sInstance;
    }

    /** When on, a cached session is checked again as soon as the device's own IP has changed. */
    public static void setSupportQuickChangeIp(boolean support) {
        sSupportQuickChangeIp = support;
    }

    /** True once an app has handed over its authentication API. */
    public boolean isInited() {
        return mAuthenticationAPI != null;
    }

    void setAuthenticationAPI(QBW_AuthenticationAPI api) {
        if (api != null) {
            mAuthenticationAPI = api;
        }
    }

    /** The logged-in session for server: the cached one if it is still valid, else a new login. */
    public QCL_Session acquireSession(QCL_Server server, QBW_CommandResultController ctrl) {
        return acquireSession(server, ctrl, false);
    }

    /** With forceLogin the cached session is dropped and a new login made. */
    public QCL_Session acquireSession(QCL_Server server, QBW_CommandResultController ctrl, boolean forceLogin) {
        if (ctrl == null) {
            ctrl = new QBW_CommandResultController();
        }
        if (server == null) {
            ctrl.setErrorCode(2);
            return new QCL_Session();
        }
        synchronized (mLoginLock) {
            String key = keyOf(server);
            QCL_Session cached;
            synchronized (mSessions) {
                cached = forceLogin ? null : mSessions.get(key);
                if (forceLogin) mSessions.remove(key);
            }
            if (cached != null && !cached.getSid().isEmpty()) {
                boolean ipChanged = sSupportQuickChangeIp && !cached.getDeviceIP().isEmpty()
                        && !cached.getDeviceIP().equals(QCL_NetworkCheck.getIPAddress(true));
                long age = SystemClock.uptimeMillis() - cached.getVerifiedPeriod();
                if (!ipChanged && age >= 0 && age < VERIFY_INTERVAL_MS) {
                    ctrl.setErrorCode(0);
                    return new QCL_Session(cached);
                }
                QBW_AuthenticationAPI api = mAuthenticationAPI;
                if (api != null && !ctrl.isCancelled() && api.verify(cached, ctrl)) {
                    cached.setVerifiedPeriod(SystemClock.uptimeMillis());
                    ctrl.setErrorCode(0);
                    return new QCL_Session(cached);
                }
                synchronized (mSessions) {
                    mSessions.remove(key);
                }
            }
            return login(server, buildIPList(server), null, ctrl, true, mAuthenticationAPI);
        }
    }

    /** Logs in at this one address only (a new login, never the cached session). */
    public QCL_Session acquireSession(QCL_Server server, QCL_IPInfoItem ipInfoItem, QBW_CommandResultController ctrl) {
        if (ctrl == null) {
            ctrl = new QBW_CommandResultController();
        }
        if (server == null) {
            ctrl.setErrorCode(2);
            return new QCL_Session();
        }
        synchronized (mLoginLock) {
            return login(server, singleAddress(server, ipInfoItem), null, ctrl, true, mAuthenticationAPI);
        }
    }

    public void removeSession(QCL_Session session) {
        if (session != null && session.getServer() != null) {
            synchronized (mSessions) {
                mSessions.remove(keyOf(session.getServer()));
            }
        }
    }

    public void removeAllSession(QCL_Server server) {
        if (server != null) {
            synchronized (mSessions) {
                mSessions.remove(keyOf(server));
            }
        }
    }

    /**
     * Runs api.login over the addresses in turn (each failed address is marked as tried and the
     * next call moves on) until a session comes back, the user cancels, or an error other than a
     * failed connection ends it. A forced move to HTTPS (error 129) is followed once when
     * supportRedirect is set. A session that logged in is cached. Never returns null.
     */
    QCL_Session login(QCL_Server server, List<QCL_IPInfoItem> items, QBW_LoginStatusListener listener,
                      QBW_CommandResultController ctrl, boolean supportRedirect, QBW_AuthenticationAPI api) {
        synchronized (mLoginLock) {
            return loginLocked(server, items, listener, ctrl, supportRedirect, api);
        }
    }

    private QCL_Session loginLocked(QCL_Server server, List<QCL_IPInfoItem> items, QBW_LoginStatusListener listener,
                                    QBW_CommandResultController ctrl, boolean supportRedirect, QBW_AuthenticationAPI api) {
        QCL_Session session = new QCL_Session();
        if (api == null) {
            ctrl.setErrorCode(2);
            return session;
        }
        if (ctrl.isCancelled()) {
            return session;
        }
        server.cleanAlreadyConnectList();
        ctrl.setErrorCode(2);
        boolean redirected = false;
        QBW_AuthInfo authInfo = new QBW_AuthInfo(server, items, listener, true);
        for (int attempt = 0; attempt <= items.size() + 1; attempt++) {
            QCL_Session result = api.login(authInfo, ctrl);
            if (result != null) {
                session = result;
            }
            if (!session.getSid().isEmpty() || ctrl.isCancelled()) {
                break;
            }
            int code = ctrl.getErrorCode();
            if (code == 129 && supportRedirect && !redirected && ctrl.getRedirectPort() > 0) {
                redirected = true;
                String port = String.valueOf(ctrl.getRedirectPort());
                server.setSSL("1");
                server.setPort(port);
                server.setSystemSSLPort(port);
                if (listener != null) {
                    listener.updateServerAsForceSSL(server);
                }
                server.cleanAlreadyConnectList();
                items = buildIPList(server);
                authInfo = new QBW_AuthInfo(server, items, listener, true);
                continue;
            }
            if (code != 2 || allTried(server, items)) {
                break;
            }
        }
        if (!session.getSid().isEmpty()) {
            keep(server, session);
        }
        return session;
    }

    /** Caches a session that logged in (also used after a two-step login). */
    void keep(QCL_Server server, QCL_Session session) {
        if (session.getVerifiedPeriod() == 0) {
            session.setVerifiedPeriod(SystemClock.uptimeMillis());
        }
        synchronized (mSessions) {
            mSessions.put(keyOf(server), new QCL_Session(session));
        }
    }

    /**
     * The addresses to try for server, in order: the address the user entered, the last one that
     * worked, the LAN addresses, the DDNS names, the external address.
     */
    static List<QCL_IPInfoItem> buildIPList(QCL_Server server) {
        LinkedHashMap<String, QCL_IPInfoItem> items = new LinkedHashMap<String, QCL_IPInfoItem>();
        boolean ssl = server.isSSL();
        String port = server.getPort().isEmpty()
                ? (ssl ? QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON : QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF)
                : server.getPort();
        String internalPort = port;
        String externalPort = port;
        if (!server.isUseAutoPort()) {
            if (!server.getUserInputInternalPort().isEmpty()) internalPort = server.getUserInputInternalPort();
            if (!server.getUserInputExternalPort().isEmpty()) externalPort = server.getUserInputExternalPort();
        } else {
            int in = ssl ? server.getInternalHttpsPort() : server.getInternalHttpPort();
            int ex = ssl ? server.getExternalHttpsPort() : server.getExternalHttpPort();
            if (in > 0) internalPort = String.valueOf(in);
            if (ex > 0) externalPort = String.valueOf(ex);
        }
        add(items, server.getHost(), port, TYPE_HOST, PORT_INTERNAL);
        if (!server.getLastConnectAddr().isEmpty()) {
            add(items, server.getLastConnectAddr(),
                    server.getLastConnectPort().isEmpty() ? port : server.getLastConnectPort(),
                    Math.max(server.getLastConnectType(), TYPE_HOST), PORT_INTERNAL);
        }
        for (String lan : server.getLocalIP().values()) {
            add(items, lan, internalPort, TYPE_LAN, PORT_INTERNAL);
        }
        add(items, server.getMycloudnas(), externalPort, TYPE_CLOUD_DDNS, PORT_EXTERNAL);
        for (String ddns : server.getDdnsList()) {
            add(items, ddns, externalPort, TYPE_DDNS, PORT_EXTERNAL);
        }
        add(items, server.getExternalIP(), externalPort, TYPE_WAN, PORT_EXTERNAL);
        return new ArrayList<QCL_IPInfoItem>(items.values());
    }

    /** The one address of ipInfoItem (the server's host when it has none), tried once. */
    static List<QCL_IPInfoItem> singleAddress(QCL_Server server, QCL_IPInfoItem ipInfoItem) {
        if (ipInfoItem == null || ipInfoItem.getAddress().isEmpty()) {
            return buildIPList(server);
        }
        String port = ipInfoItem.getPort().isEmpty() ? server.getPort() : ipInfoItem.getPort();
        List<QCL_IPInfoItem> list = new ArrayList<QCL_IPInfoItem>();
        list.add(new QCL_IPInfoItem(ipInfoItem.getAddress(), port, -1, ipInfoItem.getConnectIPType(),
                ipInfoItem.getPorttype(), true, ipInfoItem.isUseUserInputPort()));
        return list;
    }

    private static void add(LinkedHashMap<String, QCL_IPInfoItem> items, String address, String port, int type, int portType) {
        if (address == null || address.trim().isEmpty()) {
            return;
        }
        String key = address.trim().toLowerCase(Locale.US);
        if (!items.containsKey(key)) {
            items.put(key, new QCL_IPInfoItem(address.trim(), port, -1, type, portType, false, false));
        }
    }

    private static boolean allTried(QCL_Server server, List<QCL_IPInfoItem> items) {
        for (QCL_IPInfoItem item : items) {
            if (!server.isAlreadyTry(item.getAddress().toLowerCase(Locale.US), item.getPort())) {
                return false;
            }
        }
        return true;
    }

    private static String keyOf(QCL_Server server) {
        if (!server.getUniqueID().isEmpty()) {
            return server.getUniqueID();
        }
        return server.getHost().toLowerCase(Locale.US) + ":" + server.getPort() + ":" + server.getUsername();
    }
}
