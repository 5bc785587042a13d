/*
 * Subclass whose start, stop and getDeviceList only call through to UDPBaseControl, so it behaves
 * exactly like the base class.
 */
package com.zendavel.login.servermanager.component;

import com.zendavel.login.vo.ServerDeviceItem;

import java.net.SocketException;
import java.util.ArrayList;

public class UDPControllPoint extends UDPBaseControl
{
	@Override
    public void start() throws SocketException {
		super.start();
	}

    @Override
	public void stop()
    {
		super.stop();
	}

	@Override
	public ArrayList<ServerDeviceItem> getDeviceList()
	{
		return super.getDeviceList();
	}

}
