// Replacement for the CyberGarage UPnP library (not served by any registry): a small SSDP control
// point. search() sends an M-SEARCH to a loopback address only (system property upnp.ssdp.address,
// default 127.0.0.1, port upnp.ssdp.port, default 1900), never to the multicast group; the packets
// that come back go to the search-response listeners (replies) or the notify listeners (NOTIFY,
// M-SEARCH). Event subscriptions are not made, so event listeners are only kept.
package org.cybergarage.upnp;

import android.util.Log;

import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.util.Debug;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlPoint {

    private static final String TAG = "ControlPoint";
    private static final String LOOPBACK = "127.0.0.1";

    private final List<NotifyListener> mNotifyListeners = new CopyOnWriteArrayList<NotifyListener>();
    private final List<SearchResponseListener> mSearchResponseListeners = new CopyOnWriteArrayList<SearchResponseListener>();
    private final List<EventListener> mEventListeners = new CopyOnWriteArrayList<EventListener>();
    private DatagramSocket mSocket = null;
    private Thread mReceiver = null;

    public void addNotifyListener(NotifyListener listener) {
        mNotifyListeners.add(listener);
    }

    public void addSearchResponseListener(SearchResponseListener listener) {
        mSearchResponseListeners.add(listener);
    }

    public void addEventListener(EventListener listener) {
        mEventListeners.add(listener);
    }

    /** Sends one M-SEARCH for root devices; replies arrive on the listeners. */
    public synchronized boolean search() {
        try {
            InetAddress target = searchAddress();
            if (mSocket == null) {
                // Unlike the library, whose start() opens the SSDP sockets before any search is
                // sent, this stub opens its single socket and receiver thread on the first
                // search() call, bound to the search address on any free port.
                mSocket = new DatagramSocket(new InetSocketAddress(target, 0));
                final DatagramSocket socket = mSocket;
                mReceiver = new Thread("SSDP receiver") {
                    @Override
                    public void run() {
                        receive(socket);
                    }
                };
                mReceiver.start();
            }
            int port = Integer.parseInt(System.getProperty("upnp.ssdp.port", "1900"));
            String host = target instanceof Inet4Address ? target.getHostAddress() : "[" + target.getHostAddress() + "]";
            String msg = "M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + host + ":" + port + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: 3\r\n"
                    + "ST: upnp:rootdevice\r\n\r\n";
            byte[] data = msg.getBytes("US-ASCII");
            mSocket.send(new DatagramPacket(data, data.length, target, port));
            return true;
        } catch (Exception e) {
            Log.w(TAG, "search failed", e);
            return false;
        }
    }

    public synchronized void stop() {
        if (mSocket != null) {
            // closing makes the blocked receive throw, which ends the receiver thread
            mSocket.close();
            mSocket = null;
        }
        mReceiver = null;
    }

    @Override
    protected void finalize() {
        stop();
    }

    /** The configured search address if it is a loopback IP literal (no name lookup), else 127.0.0.1. */
    private static InetAddress searchAddress() throws Exception {
        String value = System.getProperty("upnp.ssdp.address", LOOPBACK).trim();
        InetAddress fallback = InetAddress.getByName(LOOPBACK);
        if (!value.matches("[0-9.]+|[0-9a-fA-F:]+")) {
            return fallback;
        }
        InetAddress address = InetAddress.getByName(value);
        if (!address.isLoopbackAddress()) {
            return fallback;
        }
        if (UPnP.isEnabled(UPnP.USE_ONLY_IPV4_ADDR) && !(address instanceof Inet4Address)) {
            return fallback;
        }
        return address;
    }

    private void receive(DatagramSocket socket) {
        byte[] buf = new byte[8192];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                SSDPPacket ssdp = new SSDPPacket(text, packet.getAddress().getHostAddress());
                if (Debug.isOn()) {
                    Log.d(TAG, "SSDP from " + ssdp.getRemoteAddress() + ":\n" + text);
                }
                // Replies here only reach the listeners; the library's control point also adds the
                // answering root devices to a device list, which this stub never keeps.
                if (text.startsWith("HTTP/")) {
                    for (SearchResponseListener l : mSearchResponseListeners) {
                        l.deviceSearchResponseReceived(ssdp);
                    }
                } else {
                    for (NotifyListener l : mNotifyListeners) {
                        l.deviceNotifyReceived(ssdp);
                    }
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    Log.w(TAG, "receive failed", e);
                }
                break;
            }
        }
    }
}
