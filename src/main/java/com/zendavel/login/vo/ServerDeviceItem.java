/*
 * Holds one discovered server's name, address, configured flag, admin web port, MAC list, preamble
 * and model name. The full constructor chains through the shorter ones, so unset fields keep
 * defaults of empty strings, 0 and port 8080.
 */
package com.zendavel.login.vo;

import java.util.ArrayList;

public class ServerDeviceItem {

private String serverName = "";
private String localAddress = "";
private int isConfigured = 0;
private int adminPortNumber = 8080;
private ArrayList<byte[]> macList = new ArrayList<byte[]>();
private String preamble = "";
private String modelName = "";

public String getModelName() {
	return modelName;
}

public String getPreamble() {
	return preamble;
}

public ArrayList<byte[]> getMacList() {
	return macList;
}

public ServerDeviceItem(String serverName, String localAddress, int isConfigured, int adminPortNumber, ArrayList<byte[]> macList, String preamble, String modelName) {
	this(serverName, localAddress, isConfigured,adminPortNumber);
	// The given list's entries are added to this item's own list, so later changes to the caller's
	// list leave it alone, though both lists hold the same byte arrays.
	this.macList.addAll(macList);
	this.preamble = preamble;
	this.modelName = modelName;
}

	 
public ServerDeviceItem(String serverName, String localAddress) {
	this.serverName = serverName;
	this.localAddress = localAddress;
}

public ServerDeviceItem(String serverName, String localAddress, int isConfigured,int adminPortNumber) {
	this(serverName, localAddress);
	this.isConfigured = isConfigured;
	this.adminPortNumber = adminPortNumber;
}

public String getServerName()
{
	return this.serverName;
}

public String getLocalAddress()
{
	return this.localAddress;
}

/**
 * Only the value 1 counts as configured; any other number is false.
 */
public boolean getIsConfigured()
{
	if (this.isConfigured==1)
		return true;
	else
		return false;
}

public int getAdminPortNumber()
{
	return this.adminPortNumber;
}

/**
 * An index past the end gives null, while a negative index throws IndexOutOfBoundsException.
 */
public byte[] getMacByIndex(int index){
	return  index < macList.size() ? macList.get(index) : null;
}


}
