/*
 * Carries one received packet to a PacketReceivedEvent and copies the byte array on both set and
 * get, so no two holders share a buffer.
 */
package com.zendavel.common.udpsearch;

public class PacketReceivedEventParam
{
	private byte[] mByteArrayData = null;	
	private String mLocalAddress = "";
	
	public byte[] getByteArrayData()
	{
		// clone a new buffer for return
		return mByteArrayData != null ? mByteArrayData.clone() : null;
	}

	public void setByteArrayData(byte[] byteArrayData)
	{
		// A null argument is ignored and any earlier data is kept.
		if( byteArrayData != null)
		{
			mByteArrayData = byteArrayData.clone();
		}		
	}
	
	public String getLocalAddress()
	{
		return new String(mLocalAddress);
	}
	public void setLocalAddress(String LocalAddress)
	{
		mLocalAddress = new String(LocalAddress);
	}	
}
