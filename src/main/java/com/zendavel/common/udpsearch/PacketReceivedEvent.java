/*
 * Callback that the UDP receive loops run for each reply carrying the marker bytes.
 */
package com.zendavel.common.udpsearch;

public interface PacketReceivedEvent
{
	public void fire( PacketReceivedEventParam param );
}
