/*
 * Contract for inserting or updating, and deleting, server settings keyed by an integer NAS id.
 */
package com.zendavel.com.qgetpro.login.interfaces;

import java.util.HashMap;

public interface UpdateDbInterfaceForEditServer {
	public int insertUpdate(int nNasId, HashMap<String, String> settings);
	public void delete(int nNasId);
	public boolean getmAddServer();
}
