/*
 * Holds what one discovered device reported: its name, the address the reply came from, a
 * configured flag, an admin web port, a MAC list, a header string used to tell devices apart, and
 * a model name. The constructors chain, and each one sets more fields on top of the shorter one.
 * Fields that are not passed keep their defaults: empty strings, 0, the default admin port and an
 * empty MAC list.
 */
package com.zendavel.common.udpsearch;

import java.util.ArrayList;

public class ServerDeviceItem
{
	private String serverName = "";
	private String localAddress = "";
	private int isConfigured = 0;
	private int adminPortNumber = UDPControllPoint.DEFAULT_ADMIN_WEB_PORT; 
	private ArrayList<byte[]> macList = new ArrayList<byte[]>();
	private String preamble = "";
	private String modelName = "";

	public ServerDeviceItem(String inServerName, String inlocalAddress)
	{
		serverName = inServerName;
		localAddress = inlocalAddress;
	}
	public ServerDeviceItem(String inServerName, String inlocalAddress, int inIsConfigured, int inadminPortNumber )
	{
		this(inServerName, inlocalAddress);
		isConfigured = inIsConfigured;
		adminPortNumber = inadminPortNumber;		
	}
	public ServerDeviceItem(String inServerName, String inlocalAddress, int inIsConfigured, int inadminPortNumber, ArrayList<byte[]> inmacList, String inpreamble)
	{
		this(inServerName, inlocalAddress, inIsConfigured, inadminPortNumber);
		// Adds the caller's entries to this item's own list; the byte arrays themselves are the
		// caller's, not copies.
		macList.addAll(inmacList);
		preamble = inpreamble;	
	}
	public ServerDeviceItem(String inServerName, String inlocalAddress, int inIsConfigured, int inadminPortNumber, ArrayList<byte[]> inmacList, String inpreamble, String inmodelName)
	{
		this(inServerName, inlocalAddress, inIsConfigured, inadminPortNumber, inmacList, inpreamble);
		modelName = inmodelName;
	}
	public String getServerName()
	{
		return serverName;
	}
	
	public String getLocalAddress()
	{
		return localAddress;
	}
	
	public boolean getIsConfigured()
	{
		// Only the value 1 counts as configured, so 0 or any other number reads as false.
		if (isConfigured == 1) return true;
		else return false;
	}
	
	public int getAdminPortNumber()
	{
		return adminPortNumber;
	}	
	
	public byte[] getMacByIndex(int index)
	{
		// Returns null past the end of the list; for example, index 2 of a two-entry list gives
		// null.
		return index < macList.size() ? macList.get(index) : null;
	}
	
	public ArrayList<byte[]> getMacList()
	{
		// Returns the live list, so a caller's changes show up in this item.
		return macList;
	}	
	
	public String getPreamble()
	{
		return preamble;
	}

	public String getModelName()
	{
		return modelName;
	}
}
