/*
 * Carries one received datagram's bytes and its sender's IP text to a PacketReceivedEvent
 * listener, cloning the array on both set and get so holder and caller never share it.
 */
package com.zendavel.login.servermanager.component;

public class PacketReceivedEventParam {

	private byte[] mByteArrayData = null;
	
	private String mLocalAddress = "";
	
	public byte[] getByteArrayData() {
		return mByteArrayData != null ? mByteArrayData.clone() : null;
	}

	public void setByteArrayData(byte[] byteArrayData) {
		// A null array is ignored, so the field keeps its earlier value, which starts as null.
		if (byteArrayData != null) {
			mByteArrayData = byteArrayData.clone();
		}
	}

	
	public String getLocalAddress() {
		return new String(mLocalAddress);
	}

	
	public void setLocalAddress(String localAddress) {
		mLocalAddress = new String(localAddress);
	}
	
	
	
}
