/*
 * Callback that the receive loop in UDPBaseControl calls once for each server reply it accepts.
 */
package com.zendavel.login.servermanager.component;

public interface PacketReceivedEvent {

	public void fire(PacketReceivedEventParam param);
}
