/*
 * Maps local TCP ports to ports on remote devices reached by UID through the P2P tunnel agent,
 * with one shared instance whose agent is started and stopped on a dedicated handler thread under
 * a reference count. add connects to a UID, reusing a cached session id, then has the agent
 * forward a freshly chosen free local port to the remote port. The session, the mapping and the
 * agent's mapping index are recorded in three maps, which remove, disconnect, reconnect and
 * disconnectAll keep in step. The agent reports tunnel status through onTunnelStatus, which
 * schedules a reconnect that tears down and rebuilds every mapping of that session. Instance
 * methods that touch the maps are synchronized on the instance.
 */
package com.zendavel.common.connectivity;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanmetro.debugtools.DebugLog;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.ITunnelStatus;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.sP2PTunnelSessionInfo;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The instance registers itself with the agent as the status listener, so the agent calls back
 * into onTunnelStatus and onTunnelSessionInfo.
 */
public class TutkTunnelWrapper implements ITunnelStatus
{
    public static final int SUCCESS = 0;
    public static final int FAILED = -1;
    /**
     * Message codes handled by the operation handler; INIT_TUTK and DEINIT_TUTK are not compared
     * with SUCCESS or FAILED.
     */
    public static final int INIT_TUTK = 0;
    public static final int DEINIT_TUTK = 1;
    /**
     * Returned by add when no mapping could be made, which differs from the FAILED value that
     * portmap returns.
     */
    public static final int FAILED_DEFAULT_LOCAL_MAPPED_PORT = 10001;
    /**
     * With five retries spaced 3000 ms apart, a failing add can block for about 15 seconds while
     * holding the instance lock.
     */
    public static final int RECONNECT_RETRY_MAX = 5;
    public static final int RECONNECT_RETRY_INTERVAL_MILLISECONDS = 3000;
    /**
     * Counts acquireSingletonObject calls not yet matched by releaseSingletonObject; the agent is
     * deinitialized only when it falls back to zero.
     */
    private static int mReferenceCount = 0;
    private static TutkTunnelWrapper mThis = null;
    /**
     * Initialize and deinitialize run on this thread, one message at a time, so they never overlap
     * each other.
     */
    private static HandlerThread mTutkOperationHandlerThread = null;
    private static Handler mTutkOperationHandler = null;

    private P2PTunnelAPIs mP2PTunnelAPI = null;
    /**
     * One entry per connected UID, holding the agent session id; remove, disconnect and
     * disconnectAll delete entries here only after calling Disconnect on the agent.
     */
    private HashMap<String, Integer> mhostTutkUidToTutkSidMap = new HashMap<String, Integer>();
    /**
     * Keys have the form "uid:remotePort", for example "U1:554", and values are the local port
     * forwarded to that remote port.
     */
    private HashMap<String, Integer> mhostTutkUidPortToLocalPortMap = new HashMap<String, Integer>();
    /**
     * Maps each forwarded local port to the index the agent returned for that mapping, which
     * StopPortMapping needs later.
     */
    private HashMap<Integer, Integer> mLocalPortToIndexMap = new HashMap<Integer, Integer>();
    /**
     * A negative value means the agent is not initialized; deinitialize restores this same
     * starting value.
     */
    private int mInitStatus = -30000;

    /**
     * Runs on the handler thread; returns true once the agent is created and its initialize status
     * is non-negative, and false on a negative status or any exception.
     */
    private synchronized boolean initialize()
    {
        boolean iRet = true;

        try {
            DebugLog.log("start initialization");

            // A second INIT message after a successful start only re-reports the stored status and
            // does not create a new agent.
            if (mP2PTunnelAPI == null) {
                DebugLog.log("initializing...");

                mP2PTunnelAPI = new P2PTunnelAPIs(mThis);

                if (mP2PTunnelAPI != null) {
                    long[] version = new long[1];
                    IOTCAPIs.IOTC_Get_Version(version);
                    DebugLog.log("*******tutkVersion: 0x" + Integer.toHexString((int) version[0]));
                    // The status is kept in a field so that later INIT messages can report it
                    // without calling the agent again.
                    mInitStatus = mP2PTunnelAPI.P2PTunnelAgentInitialize(5);
                    DebugLog.log("mInitStatus: " + mInitStatus);

                    // On failure, mP2PTunnelAPI stays non-null, so later initialize calls take the
                    // "already initialized" branch and keep returning false until deinitialize
                    // clears it.
                    if (mInitStatus < 0) {
                        iRet = false;
                    }

                } else {
                    return false;
                }
            } else {
                // Reached when acquireSingletonObject and getSingletonObject both post INIT for
                // the same first acquire.
                DebugLog.log("Has been initialized!!!");
                if (mInitStatus < 0)
                    iRet = false;
            }
        } catch (Exception er) {
            er.printStackTrace();
            return false;
        }

        return iRet;
    }

    /**
     * Stops every mapping and session before shutting the agent down; returns false when there is
     * no agent or when an exception occurs.
     */
    private synchronized boolean deinitialize()
    {
        boolean iRet = false;

        try {
            DebugLog.log("start deinitialization");

            if (mP2PTunnelAPI != null) {
                DebugLog.log("deinitializing...");

                // Must run before the agent is deinitialized, because disconnectAll still calls
                // into mP2PTunnelAPI.
                disconnectAll();

                mP2PTunnelAPI.P2PTunnelAgentDeInitialize();

                // Clearing the agent reference as well lets the next INIT message build a fresh
                // agent.
                mInitStatus = -30000;

                mP2PTunnelAPI = null;

                DebugLog.log("end deinitialization");

                iRet = true;
            }
        } catch (Exception er) {
            er.printStackTrace();
        }

        return iRet;
    }

    /**
     * Linear search of the session map by value; returns the first UID whose session id equals
     * tid, or an empty string when none matches.
     */
    private String findMappedUid(int tid)
    {
        String mappedUid = "";

        Set set = mhostTutkUidToTutkSidMap.entrySet();
        Iterator iterator = set.iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // The value is unboxed from Integer for the comparison, so the ids are compared as
            // numbers rather than by object identity.
            if ((int) entry.getValue() == tid) {
                mappedUid = (String) entry.getKey();
                break;
            }
        }

        return mappedUid;
    }

    /**
     * Creates the instance and its handler thread on first use and posts INIT, so initialization
     * finishes later on that thread; an add made right after this may still see no agent and fail.
     */
    public static TutkTunnelWrapper getSingletonObject()
    {
        DebugLog.log("new TutkTunnelWrapper()mThis != null");

        if (mThis == null) {
            DebugLog.log("new TutkTunnelWrapper()");

            mThis = new TutkTunnelWrapper();

            // The handler thread is created only once and reused by any later instance.
            if (mTutkOperationHandlerThread == null && mTutkOperationHandler == null) {
                mTutkOperationHandlerThread = new HandlerThread("TutkOperationHandlerThread");
                mTutkOperationHandlerThread.start();
                mTutkOperationHandler = new Handler(mTutkOperationHandlerThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        switch (msg.what)
                        {
                            case INIT_TUTK:
                                DebugLog.log("++++++ TutkTunnelWrapper.acquireSingletonObject().initialize()");
                                mThis.initialize();
                                DebugLog.log("------ TutkTunnelWrapper.acquireSingletonObject().initialize()");
                                break;
                            case DEINIT_TUTK:
                                DebugLog.log("++++++ TutkTunnelWrapper.releaseSingletonObject()");
                                mThis.deinitialize();
                                DebugLog.log("------ TutkTunnelWrapper.releaseSingletonObject()");
                                break;
                            default:
                                break;
                        }
                    }
                };
            }

            // The instance is returned before initialization has run.
            if (mTutkOperationHandler != null) {
                mTutkOperationHandler.sendEmptyMessage(INIT_TUTK);
            }
        }

        return mThis;
    }

    /**
     * Synchronized on the class, so the count and the INIT decision are atomic with respect to
     * releaseSingletonObject.
     */
    public synchronized static TutkTunnelWrapper acquireSingletonObject()
    {
        // Re-initializes an existing instance after the count reached zero and DEINIT was posted;
        // on the very first acquire mThis is null, and getSingletonObject posts INIT instead.
        if (mReferenceCount == 0 && mThis != null && mTutkOperationHandler != null) {
            mTutkOperationHandler.sendEmptyMessage(INIT_TUTK);
        }

        mReferenceCount += 1;

        return getSingletonObject();
    }

    /**
     * Each call must pair with an earlier acquire; the count is not guarded against falling below
     * zero.
     */
    public synchronized static void releaseSingletonObject()
    {
        mReferenceCount -= 1;

        // DEINIT is queued behind any pending INIT on the same handler, so the two run in the
        // order they were posted.
        if (mReferenceCount == 0) {
            DebugLog.log("mReferenceCount is 0, deinitialize() called");

            if (mTutkOperationHandler != null) {
                mTutkOperationHandler.sendEmptyMessage(DEINIT_TUTK);
            }
        }
    }

    /**
     * Returns the local port forwarded to hostPort on the device, reusing the existing session and
     * mapping when they are present.
     */
    public synchronized Integer add(String hostTutkUid, int hostPort)
    {
        try {
            // Without an initialized agent nothing is attempted and the failure port is returned.
            if (mP2PTunnelAPI != null) {
                int tid = connect(hostTutkUid);
                DebugLog.log("sid: " + tid);
                // connect returns a cached session id for a known UID, so only a new connection
                // can yield a negative id.
                if (tid >= 0) {
                    return portmap(tid, hostTutkUid, hostPort);
                } else if (tid == -30005) {
                    // already connected elsewhere: reuse an existing local mapping or create one
                    String hostTutkUidPort = hostTutkUid + ":" + hostPort;
                    return getLocalPort(hostTutkUidPort, tid, hostTutkUid, hostPort);
                } else {
                    DebugLog.log("error: sid = " + tid);

                    // Each retry sleeps 3000 ms and calls connect again; the first non-negative id
                    // goes to portmap, and after five failures control falls through to the
                    // default port.
                    for (int i = 0; i < RECONNECT_RETRY_MAX; i++) {
                        Thread.sleep(RECONNECT_RETRY_INTERVAL_MILLISECONDS);
                        tid = connect(hostTutkUid);
                        DebugLog.log("retry: sid = " + tid);
                        if (tid >= 0) {
                            return portmap(tid, hostTutkUid, hostPort);
                        }
                    }
                }
            }
        } catch (Exception er) {
            er.printStackTrace();
        }

        // Also returned when any exception, including an interrupt during a retry sleep, is
        // caught.
        return FAILED_DEFAULT_LOCAL_MAPPED_PORT;
    }

    /**
     * Stops one mapping and, if it was the UID's last one, disconnects its session; returns true
     * only when both the session and the mapping were known.
     */
    public synchronized boolean remove(String hostTutkUid, int hostPort)
    {

        try {
            String hostTutkUidPort = hostTutkUid + ":" + hostPort;

            // Example: with mappings "U1:80" and "U1:554", removing U1 and 80 stops the mapping
            // for "U1:80" but leaves the session open.
            if (mhostTutkUidToTutkSidMap.containsKey(hostTutkUid)
                    && mhostTutkUidPortToLocalPortMap.containsKey(hostTutkUid + ":" + hostPort)) {
                int localPort = mhostTutkUidPortToLocalPortMap.remove(hostTutkUidPort);
                int index = mLocalPortToIndexMap.remove(localPort);
                boolean ret = false;
                mP2PTunnelAPI.P2PTunnelAgent_StopPortMapping(index);

                // The scan runs after the mapping is removed, so only other mappings of the same
                // UID keep the session alive.
                Set set = mhostTutkUidPortToLocalPortMap.entrySet();
                Iterator iterator = set.iterator();

                ret = true;

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();

                    String uid = (String) entry.getKey();

                    if (uid != null && uid.startsWith(hostTutkUid)) {
                        ret = false;
                        break;
                    }
                }

                // No remaining key starts with the UID, so the session is closed and forgotten.
                if (ret == true) {
                    int tid = mhostTutkUidToTutkSidMap.remove(hostTutkUid);
                    mP2PTunnelAPI.P2PTunnelAgent_Disconnect(tid);
                }

                return true;
            }
        } catch (Exception er) {
            er.printStackTrace();
        }

        return false;
    }

    /**
     * Returns a cached session id or opens a new session; only a non-negative id is cached, so a
     * failed connect is retried on the next call.
     */
    public synchronized int connect(String hostTutkUid)
    {
        int sid = -1;

        // A cached id is returned without checking whether the agent still considers the session
        // alive.
        if (mhostTutkUidToTutkSidMap.containsKey(hostTutkUid)) {
            sid = mhostTutkUidToTutkSidMap.get(hostTutkUid);
        } else {
            String userName = "Tutk.com";
            String password = "P2P Platform";
            int count = 0;
            // auth data is user name and password, each padded with NULs to 64 chars
            if (userName.length() < 64) {
                // Each field is padded to exactly 64 characters, so the two together form 128
                // characters of authentication data.
                while (userName.length() < 64) {
                    userName += "\0";
                    count++;
                }
            }
            if (password.length() < 64) {
                while (password.length() < 64) {
                    password += "\0";
                    count++;
                }
            }
            String proxyTextData = userName + password;
            // getBytes uses the platform default charset; the text is ASCII and NUL characters, so
            // each character yields one byte.
            byte[] baAuthData = proxyTextData.getBytes();
            int[] pnErrCode = new int[1];

            sid = mP2PTunnelAPI.P2PTunnelAgent_Connect(hostTutkUid, baAuthData, baAuthData.length, pnErrCode);

            // The error code written to pnErrCode is not read.
            if (sid >= 0) {
                mhostTutkUidToTutkSidMap.put(hostTutkUid, sid);
            }
        }

        return sid;
    }

    /**
     * Returns the existing local port for uid:hostPort, or asks the agent to forward a new free
     * local port; returns FAILED when the port is already recorded or the agent rejects the
     * mapping.
     */
    public synchronized int portmap(int tid, String hostTutkUid, int hostPort) throws IOException
    {
        int port = FAILED;
        String hostTutkUidPort = hostTutkUid + ":" + hostPort;

        if (mhostTutkUidPortToLocalPortMap.containsKey(hostTutkUidPort)) {
            port = mhostTutkUidPortToLocalPortMap.get(hostTutkUidPort);
        } else {
            ServerSocket serverSocket = null;

            // Port 0 makes the system choose any free port.
            serverSocket = new ServerSocket(0);

            if (serverSocket != null) {
                port = serverSocket.getLocalPort();
                // The socket is closed at once, so the agent can bind the chosen port itself.
                serverSocket.close();
                DebugLog.log("Got a free local port: " + port);

                // A port that the system reuses while it is still in the index map is rejected
                // rather than overwriting the older mapping.
                if (mLocalPortToIndexMap.containsKey(port)) {
                    port = FAILED;
                } else {
                    // A negative index returned by the agent means the mapping failed, so it is not
                    // recorded and FAILED is returned.
                    int index = mP2PTunnelAPI.P2PTunnelAgent_PortMapping(tid, port, hostPort);
                    if (index < 0) {
                        port = FAILED;
                    } else {
                        mLocalPortToIndexMap.put(port, index);
                        mhostTutkUidPortToLocalPortMap.put(hostTutkUidPort, port);
                        DebugLog.log("mP2PTunnelAPI.P2PTunnelAgent_PortMapping succeeded, port map index = " + index);
                    }
                }
            } else {
                port = FAILED;
            }

        }

        return port;
    }

    /**
     * Stops every mapping whose key starts with the UID that owns sid, then closes the session;
     * returns false when no UID owns sid.
     */
    public synchronized boolean disconnect(int sid)
    {
        try {
            // find key
            String matchedHostUid = findMappedUid(sid);

            if (matchedHostUid.length() > 0) {
                Set set = mhostTutkUidPortToLocalPortMap.entrySet();
                Iterator iterator = set.iterator();

                // Entries are deleted through the iterator, so the map is changed during the loop
                // without a ConcurrentModificationException.
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String uid = (String) entry.getKey();

                    if (uid != null && uid.startsWith(matchedHostUid)) {
                        int localPort = (int) entry.getValue();
                        int index = mLocalPortToIndexMap.get(localPort);
                        mP2PTunnelAPI.P2PTunnelAgent_StopPortMapping(index);
                        mLocalPortToIndexMap.remove(localPort);
                        // Removes this entry from the local-port map; its index entry was removed
                        // on the line above.
                        iterator.remove();
                    }
                }

                // The session is closed only after all of its mappings have been stopped.
                mP2PTunnelAPI.P2PTunnelAgent_Disconnect(sid);
                mhostTutkUidToTutkSidMap.remove(matchedHostUid);

                return true;
            }
        } catch (Exception er) {
            er.printStackTrace();
        }

        return false;
    }

    /**
     * Rebuilds a UID's session and all its mappings, returning true if anything was torn down and
     * rebuilt.
     */
    public synchronized boolean reconnect(String hostTutkUid)
    {
        try {
            String matchedHostUid = hostTutkUid;
            // Unboxing a missing entry throws NullPointerException, which the catch below turns
            // into a false result.
            int sid = mhostTutkUidToTutkSidMap.get(hostTutkUid);
            int remotePort = -1;

            ArrayList<Integer> mappedRemotePortList = new ArrayList<Integer>();

            if (matchedHostUid.length() > 0 && sid >= 0) {
                Set set = mhostTutkUidPortToLocalPortMap.entrySet();
                Iterator iterator = set.iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String uid = (String) entry.getKey();

                    if (uid != null && uid.startsWith(matchedHostUid)) {
                        int localPort = (int) entry.getValue();
                        // Takes the text after the first colon as the remote port; for example
                        // "U1:8080" yields 8080.
                        String remotePortString = uid.substring(uid.indexOf(":") + 1, uid.length());
                        remotePort = Integer.parseInt(remotePortString);

                        DebugLog.log("remotePortString: " + remotePortString);
                        DebugLog.log("remotePort: " + remotePort);

                        mappedRemotePortList.add(remotePort);
                    }
                }
            }

            // Mappings are removed first so that remove() finds them. When the last one goes,
            // remove() has already disconnected the session and cleared it, so disconnect(sid)
            // below finds no UID and returns false. The session is then rebuilt because mappings
            // were collected.
            for (int mappedRemotePort : mappedRemotePortList) {
                remove(matchedHostUid, mappedRemotePort);
            }

            // add is called for each collected port, so mappings come back on new local ports, and
            // each add may retry for up to about 15 seconds.
            if (disconnect(sid) || !mappedRemotePortList.isEmpty()) {
                connect(matchedHostUid);

                for (int mappedRemotePort : mappedRemotePortList) {
                    add(matchedHostUid, mappedRemotePort);
                }

                return true;
            }

        } catch (Exception er) {
            er.printStackTrace();
        }

        return false;
    }

    /**
     * Same rebuild as reconnect(String), but finds the UID by session id, so an unknown sid finds
     * nothing, disconnect returns false and the result is false.
     */
    public synchronized boolean reconnect(int sid)
    {
        try {
            String matchedHostUid = findMappedUid(sid);
            int remotePort = -1;

            ArrayList<Integer> mappedRemotePortList = new ArrayList<Integer>();

            DebugLog.log("uid: " + matchedHostUid);

            // An empty UID skips the scan, leaving the list empty.
            if (matchedHostUid.length() > 0) {
                Set set = mhostTutkUidPortToLocalPortMap.entrySet();
                Iterator iterator = set.iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String uid = (String) entry.getKey();

                    if (uid != null && uid.startsWith(matchedHostUid)) {
                        int localPort = (int) entry.getValue();
                        String remotePortString = uid.substring(uid.indexOf(":") + 1, uid.length());
                        remotePort = Integer.parseInt(remotePortString);

                        DebugLog.log("remotePortString: " + remotePortString);
                        DebugLog.log("remotePort: " + remotePort);

                        mappedRemotePortList.add(remotePort);
                    }
                }
            }

            for (int mappedRemotePort : mappedRemotePortList) {
                remove(matchedHostUid, mappedRemotePort);
            }

            // Rebuilding uses the UID found before teardown, because remove or disconnect deletes
            // its session entry.
            if (disconnect(sid) || !mappedRemotePortList.isEmpty()) {
                connect(matchedHostUid);

                for (int mappedRemotePort : mappedRemotePortList) {
                    add(matchedHostUid, mappedRemotePort);
                }

                return true;
            }

        } catch (Exception er) {
            er.printStackTrace();
        }

        return false;
    }

    /**
     * Stops every mapping and then closes every session; this order keeps the agent from seeing a
     * closed session that still has mappings.
     */
    public synchronized boolean disconnectAll()
    {

        boolean ret = false;

        try {
            Set<Map.Entry<Integer, Integer>> mLocalPortToIndexMapSet = mLocalPortToIndexMap.entrySet();

            for (Iterator<Map.Entry<Integer, Integer>> it = mLocalPortToIndexMapSet.iterator(); it.hasNext();) {
                Map.Entry<Integer, Integer> entry = it.next();
                mP2PTunnelAPI.P2PTunnelAgent_StopPortMapping(entry.getValue());
            }

            // Both mapping maps are cleared only after every StopPortMapping call has returned; an
            // exception part way through leaves all three maps unchanged.
            mLocalPortToIndexMap.clear();
            mhostTutkUidPortToLocalPortMap.clear();

            Set<Map.Entry<String, Integer>> mhostTutkUidToTutkSidMapSet = mhostTutkUidToTutkSidMap.entrySet();

            for (Iterator<Map.Entry<String, Integer>> it = mhostTutkUidToTutkSidMapSet.iterator(); it.hasNext();) {
                Map.Entry<String, Integer> entry = it.next();
                mP2PTunnelAPI.P2PTunnelAgent_Disconnect(entry.getValue());
            }

            // Returns true only when every agent call completed without an exception.
            mhostTutkUidToTutkSidMap.clear();

            ret = true;
        } catch (Exception err) {
            err.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns the recorded local port for the key, or creates one through portmap; returns -1 when
     * there is no agent or when an exception occurs.
     */
    public synchronized int getLocalPort(String hostTutkUidPort, int tid, String hostTutkUid, int hostPort)
    {
        try {
            if (mP2PTunnelAPI != null && mhostTutkUidPortToLocalPortMap != null) {
                if (mhostTutkUidPortToLocalPortMap.containsKey(hostTutkUidPort)) {
                    return mhostTutkUidPortToLocalPortMap.get(hostTutkUidPort);
                } else {
                    // hostTutkUidPort must equal hostTutkUid + ":" + hostPort, because portmap
                    // rebuilds the key from the last two arguments.
                    return portmap(tid, hostTutkUid, hostPort);
                }
            }
        } catch (Exception er) {
            er.printStackTrace();
        }

        return -1;
    }

    /**
     * Every status report, whatever nErrCode is, schedules a reconnect of that session.
     */
    @Override
    public void onTunnelStatus(int nErrCode, int nSID)
    {
        DebugLog.log("nSID: " + nSID + ", Error Code: " + nErrCode);

        int sid = nSID;

        // A new thread is used so the agent's callback returns at once instead of waiting on the
        // sleep and the instance lock.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // If no instance exists, one is created, but its initialization is only posted to
                // the handler, so the reconnect below may find no session.
                if (mThis == null) {
                    DebugLog.log("mThis == null");
                    getSingletonObject();
                }

                if (mThis != null) {
                    DebugLog.log("calling mThis.reconnect()");
                    mThis.reconnect(sid);
                }
            }
        }).start();
    }

    /**
     * Only logs the session details when the agent reports them; no state is changed.
     */
    @Override
    public void onTunnelSessionInfo(sP2PTunnelSessionInfo sSessionInfo)
    {
        if (sSessionInfo != null) {
            DebugLog.log("getAuthDataLen(): " + sSessionInfo.getAuthDataLen());
            DebugLog.log("getMode(): " + sSessionInfo.getMode());
            DebugLog.log("getNatType(): " + sSessionInfo.getNatType());
            DebugLog.log("getRemoteIP(): " + sSessionInfo.getRemoteIP());
            DebugLog.log("getSID(): " + sSessionInfo.getSID());
            DebugLog.log("getVersion(): " + sSessionInfo.getVersion());
        }
    }
}
