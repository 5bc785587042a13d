package com.zendavel.common.udpsearch;

import java.net.SocketException;
import java.util.ArrayList;

/**
 * Adds no behaviour of its own; each method passes straight to UDPBaseControl.
 */
public class UDPControllPoint extends UDPBaseControl {

	/**
	 * Same value as the base constant; ServerDeviceItem and searchDevice read it from this class.
	 */
	public static final int DEFAULT_ADMIN_WEB_PORT = 8080;
		
	public UDPControllPoint() {
		super();
	}
	
	/*
	 * All of following Start/Stop pair can NOT exist at the same time 
	 * AsyncStart(); - this function is a non-blocking function.
	 * AsyncStartEx(); - this function is a non-blocking function.
	 */
	public void start() throws SocketException 
	{
		super.start();	
	}
	
	public void stop()
	{
		super.stop();
	}
	
	public void asyncStart(final PacketReceivedEvent event)
	{
		super.asyncStart(event);		
	}
	
	public void asyncStartEx(final PacketReceivedEvent event) throws SocketException
	{
		super.asyncStartEx(event);	
	}
	
	public void asyncStop()
	{
		super.asyncStop();
	}
	
	public ArrayList<ServerDeviceItem> getDeviceList()
	{		
		return super.getDeviceList();		
	}
}
