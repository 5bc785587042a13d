/*
 * A UPnP control point built on the CyberLink ControlPoint class. It registers itself for SSDP
 * notifications, search responses and event notifications, and it only prints what it receives.
 * Starting the control point and sending searches are left to the caller. The action and query
 * callbacks print a name and return false.
 */
package com.zendavel.common.upnpsearch;

import android.content.Context;

import java.util.ArrayList;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.control.QueryListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.util.Debug;

public class UPNPControllPoint extends ControlPoint implements NotifyListener,
        EventListener,
        SearchResponseListener,
        ActionListener,
        QueryListener
{
    ArrayList<String> serverMap = new ArrayList<String>();

    /**
     * Registers this object for three of the listener kinds it implements; the action and query
     * listener methods are not registered here. Debug.on turns on the library's debug output.
     */
    public UPNPControllPoint(Context context)
    {
        addNotifyListener(this);
        addSearchResponseListener(this);
        addEventListener(this);
        Debug.on();
    }

    @Override
    public void finalize()
    {
        super.finalize();
        ctrlPoint.stop();
    }

    private static UPNPControllPoint ctrlPoint;

    public void deviceNotifyReceived(SSDPPacket ssdpPacket)
    {
        System.out.println(ssdpPacket.toString());

        // Receives and parses a search request from the M-SEARCH message.
        if ( ssdpPacket.isDiscover() == true )
        {
            String st = ssdpPacket.getST();
            System.out.println("ssdp:discover : ST = " + st);
        }

        else if ( ssdpPacket.isAlive() == true )
        {
            // getting the UUID from the reply
            String uuid = ssdpPacket.getUSN();
            String nt = ssdpPacket.getNT();
            String location = ssdpPacket.getLocation();
            String host = ssdpPacket.getRemoteAddress();
            String server = ssdpPacket.getServer();
            System.out.println("ssdp:alive : host = " + host + ", location = " + location + "\n");
        }
        else if ( ssdpPacket.isByeBye() == true )
        {
            String uuid = ssdpPacket.getUSN();
            String nt = ssdpPacket.getNT();
            System.out.println("ssdp:byebye : uuid = " + uuid + ", NT = " + nt);

        }

    }

    /**
     * Called for each reply to this control point's M-SEARCH; only the sender and the Location
     * header, the device description URL, are printed.
     */
    public void deviceSearchResponseReceived(SSDPPacket ssdpPacket)
    {
        String host = ssdpPacket.getRemoteAddress();
        String location = ssdpPacket.getLocation();

        System.out.println("device search res : host = " + host + ", location = " + location);
    }

    /**
     * GENA event callback for subscribed services; seq is the event sequence number of the
     * subscription.
     */
    public void eventNotifyReceived(String uuid, long seq, String varName, String value)
    {
        System.out.println("event notify : uuid = " + uuid + ", seq = " + seq + ", name = " + varName + ", value ="
                + value);
    }

    public boolean actionControlReceived(Action action)
    {
        String actionName = action.getName();
        System.out.println("actionName" + actionName);
        return false;
    }

    /**
     * Like actionControlReceived, it prints the name and returns false whatever the input.
     */
    public boolean queryControlReceived(StateVariable stateVar)
    {
        System.out.println("query control" + stateVar.getName());
        return false;
    }
}
