/*
 * Holds one candidate endpoint for a connection attempt: an address string, a port string, a ping
 * time, a route-kind code (UNKNOWN through DDNS) and a port-kind code (InternalPort through
 * MappedPort), plus a one-try flag. It is a plain mutable holder, and nothing checks that the
 * values fall in the listed ranges.
 */
package com.zendavel.login.common.component;

public class IPInfoItem {
	public final static int UNKNOWN = 0;
	public final static int LANIP = 1;
	public final static int WANIP = 2;
	public final static int myQNAPcloud = 3;
	public final static int CloudLink = 4;
	public final static int CloudLinkRetry = 5;
	public final static int CloudLinkRelay = 6;
	public final static int DDNS = 7;
	/**
	 * Port-kind codes reuse the values 1 to 3 that the route-kind codes also use, so a bare int
	 * cannot tell which set it came from; each kind is kept in its own field.
	 */
	public final static int InternalPort = 1;
	public final static int ExternalPort = 2;
	public final static int MappedPort = 3;
	private String mAddress = "";
	private String mPort = "";
	public final static String TUTKaddr = "127.0.0.1";
	public final static String FirstTUTK = "CloudLink";
	public final static String SecondTUTK = "CloudLinkRetry";
	/**
	 * Starts at -1 and stays there for objects built with the no-argument constructor until
	 * setPingTime is called.
	 */
	private int mPingTime = -1;
	private int mPorttype = InternalPort;
	private int mConnectIPType = UNKNOWN;
	private boolean mOneTry = false;
	
	/**
	 * Leaves ping time at -1, port kind at InternalPort, route kind at UNKNOWN and the one-try
	 * flag false.
	 */
	public IPInfoItem(){
		mAddress = "";
	    mPort = "";
	}
	/**
	 * The route kind comes before the port kind in the arguments; both are ints, so swapping them
	 * still compiles and stores the wrong codes.
	 */
	public IPInfoItem(String address, String port, int pingtime, int connectIPtype, int porttype, boolean oneTry){
		mAddress = address;
		mPort = port;
		mPingTime = pingtime;
		mPorttype = porttype;
		mConnectIPType = connectIPtype;	
		mOneTry = oneTry;
	}
	
	public boolean getOneTry() {
		return mOneTry;
	}
	public void setOneTry(boolean isOneTry) {
		this.mOneTry = isOneTry;
	}	
	public String getAddress() {
		return mAddress;
	}
	public void setAddress(String address) {
		this.mAddress = address;
	}
		
	public String getPort() {
		return mPort;
	}
	public void setPort(String port) {
		this.mPort = port;
	}
	public int getPingTime() {
		return mPingTime;
	}
	public void setPingTime(int PingTime) {
		this.mPingTime = PingTime;
	}
	public int getPorttype() {
		return mPorttype;
	}
	public void setPorttype(int Porttype) {
		this.mPorttype = Porttype;
	}
	public int getConnectIPType() {
		return mConnectIPType;
	}
	public void setConnectIPType(int ConnectIPType) {
		this.mConnectIPType = ConnectIPType;
	}
	
}
