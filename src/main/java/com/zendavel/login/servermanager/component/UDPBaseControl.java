/*
 * Discovers servers on the local network over UDP broadcast. A socket is bound to the wildcard
 * address on port 8097 with broadcast enabled, and sendPacket broadcasts one request whose
 * preamble bytes 6 and 7 are 'C','l'. Background threads then read replies whose bytes 6 and 7 are
 * 'S','e'. After start, searchDevice parses each reply into a shared static device list that
 * getDeviceList copies out. asyncStart instead hands each raw reply to a PacketReceivedEvent.
 * Since the socket and list are static, every instance shares them, and closing the socket from
 * any instance ends the receive loops.
 */
package com.zendavel.login.servermanager.component;

import com.zendavel.login.udp.util.FinderCmdHeader;
import com.zendavel.login.udp.util.Protocols;
import com.zendavel.login.vo.ServerDeviceItem;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Iterator;

public class UDPBaseControl {
	private static final int DEFAULT_UDP_PORT = 8097;
	public static final int DEFAULT_ADMIN_WEB_PORT = 8080;
	/**
	 * Shared by all instances; start, asyncStart and closeSocket replace or null it, and each
	 * receive loop rechecks it before every receive.
	 */
	private static DatagramSocket socket = null;
	private static InetAddress brocastAddr = null;
	/**
	 * Guarded by synchronizing on the list itself in every method that reads or changes it.
	 */
	private static ArrayList<ServerDeviceItem> serverDeviceList = new ArrayList<ServerDeviceItem>();
	private Thread mRecvThread = null;
	/**
	 * Checked only after each received packet, so asyncStop relies on closing the socket to end a
	 * receive that is blocked.
	 */
	private boolean mCancel = false;

	public void start() throws SocketException {
		try {
			// An earlier socket is closed first so the new bind on port 8097 does not meet this
			// class's own socket still holding the port.
			closeSocket();
			brocastAddr = InetAddress.getByName("255.255.255.255");

			DatagramChannel channel = DatagramChannel.open();
			socket = channel.socket();
			// The socket comes unbound from the channel, so reuse-address is set here before bind,
			// where it takes effect.
			socket.setReuseAddress(true);
			socket.setBroadcast(true);

			// bind to the wildcard address on the finder port.
			InetAddress inetAddr = InetAddress.getByName("0.0.0.0");
			InetSocketAddress inetSocketAddress = new InetSocketAddress(inetAddr, DEFAULT_UDP_PORT);

			socket.bind(inetSocketAddress);

			socket.setBroadcast(true);

		} catch (UnknownHostException e) {
			// Failures are only logged; socket may then be null or unbound, and the request and
			// search still run, ending early on their own null or exception checks.
			DebugLog.log(e);
		} catch (IOException e) {
			DebugLog.log(e);
		} catch (NullPointerException e) {
			DebugLog.log(e);
		}

		// The request goes out before the search thread begins receiving; replies that arrive in
		// between wait in the bound socket's receive buffer.
		sendPacket();
		searchDevice();
	}

	public void stop() {
		closeSocket();
	}

	/**
	 * Returns at once; the socket setup, the broadcast and the receive loop all run on a new
	 * thread, and accepted replies go to event, not to the device list.
	 */
	public void asyncStart(final PacketReceivedEvent event) {
		mRecvThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					closeSocket();
					brocastAddr = InetAddress.getByName("255.255.255.255");

					DatagramChannel channel = DatagramChannel.open();
					socket = channel.socket();
					socket.setReuseAddress(true);
					socket.setBroadcast(true);

					// bind to the wildcard address on the finder port.
					InetAddress inetAddr = InetAddress.getByName("0.0.0.0");
					InetSocketAddress inetSocketAddress = new InetSocketAddress(inetAddr, DEFAULT_UDP_PORT);
					if (socket != null) {
						socket.bind(inetSocketAddress);
					}
				} catch (UnknownHostException e) {
					DebugLog.log(e);
				} catch (IOException e) {
					DebugLog.log(e);
				} catch (NullPointerException e) {
					DebugLog.log("SQS" + e);
				} catch (java.lang.AssertionError e) {
					DebugLog.log(e);
				}

				sendPacket();
				// Cleared here so that an asyncStop flag left from an earlier run does not end
				// this loop after its first packet.
				mCancel = false;

				do {
					try {
						if (socket != null) {
							// A fresh 1024-byte buffer is used for each packet; longer datagrams
							// are cut to 1024 bytes, and bytes past the received length stay zero.
							byte[] buf = new byte[1024];
							DatagramPacket packet = new DatagramPacket(buf, buf.length);
							socket.receive(packet);

							// Only replies with 'S','e' at bytes 6 and 7 are passed on; requests
							// such as the 'C','l' one sendPacket builds are skipped.
							if (buf[6] == 'S' && buf[7] == 'e') {

								if (event != null) {
									PacketReceivedEventParam eventParam = new PacketReceivedEventParam();
									InetAddress address = packet.getAddress();
									String localAddress = address.toString();
									localAddress = localAddress.substring(localAddress.indexOf("/") + 1, localAddress.length());
									eventParam.setLocalAddress(localAddress);
									// The whole 1024-byte buffer is passed, not only
									// packet.getLength() bytes, so the listener gets trailing
									// zeros.
									eventParam.setByteArrayData(buf);
									event.fire(eventParam);
								}

							}
						} else {
							DebugLog.log("Socket isn't open or Socket is closed");
							break;
						}
					} catch (SocketTimeoutException e) {
						DebugLog.log("Status: Socket time out");
						closeSocket();
						break;
					} catch (Exception e) {
						System.err.println(e.getMessage());
						closeSocket();
						break;
					}

				} while (!mCancel);
			}
		});
		mRecvThread.start();
	}

	/**
	 * Sets the cancel flag, closes the shared socket so a blocked receive fails, and interrupts
	 * the thread. The reference is dropped so a later asyncStart makes a new thread.
	 */
	public void asyncStop() {
		mCancel = true;
		closeSocket();
		if (mRecvThread != null) {
			if (mRecvThread.isAlive()) {
				mRecvThread.interrupt();
			}
			mRecvThread = null;
		}
	}

	/**
	 * Needs start or asyncStart to have set socket and brocastAddr first; otherwise the exception
	 * is printed and nothing is sent. The request is sent to port 8097, the port this class
	 * listens on.
	 */
	private void sendPacket() {
		try {
			FinderCmdHeader finderCmdHeader = new FinderCmdHeader();
			finderCmdHeader.preamble[6] = 'C';
			finderCmdHeader.preamble[7] = 'l';

			finderCmdHeader.cmd = 1;

			DatagramPacket packet = new DatagramPacket(finderCmdHeader.ObjectToByte(), finderCmdHeader.getLength(), brocastAddr, DEFAULT_UDP_PORT);
			socket.send(packet);
		} catch (Exception e) {
			System.err.println("Sending failed: " + e.getMessage());
		}
	}

	/**
	 * Empties the list, then reads replies without end on a new thread, adding one
	 * ServerDeviceItem for each distinct preamble. It stops only when socket is null or receive
	 * throws, for example after stop.
	 */
	public void searchDevice() {
		new Thread() {
			public void run() {
				synchronized (serverDeviceList) {
					serverDeviceList.clear();
				}

				try {
					boolean sameDevice = false;
					String localAddress = "";

					do {
						if (socket != null) {
							sameDevice = false;
							byte[] buf = new byte[1024];
							DatagramPacket packet = new DatagramPacket(buf, buf.length);
							socket.receive(packet);

							if (buf[6] == 'S' && buf[7] == 'e') {

								DebugLog.log("=======================================");
								InetAddress address = packet.getAddress();
								localAddress = address.toString();
								localAddress = localAddress.substring(localAddress.indexOf("/") + 1, localAddress.length());
								DebugLog.log("address: " + localAddress);

								byte[] tagdata = new byte[1024];
								// Tag 1 goes into serverName; the String is built from all 1024
								// bytes, so trim() later strips the trailing zero characters along
								// with any spaces.
								Protocols.getTagData(buf, buf.length, 1, tagdata, tagdata.length);
								String serverName = new String(tagdata, 0, tagdata.length);
								DebugLog.log("Server name: " + serverName.trim());
								tagdata = new byte[1024];
								Protocols.getTagData(buf, buf.length, 40, tagdata, tagdata.length);
								// modelName is not trimmed, so it keeps the zero characters up to
								// 1024 in length.
								String modelName = new String(tagdata, 0, tagdata.length);

								String preamble = Protocols.getCmdHeaderMacAddress(buf);
								int isConfigured = Protocols.getTagDataInt(buf, buf.length, 32);
								DebugLog.log("Server is configured: " + isConfigured);

                                // clear tag data buffer.
                                for (int i = 0; i < tagdata.length; i++) {
                                    tagdata[i] = 0x00;
                                }

                                int adminPortNumber = Protocols.getTagDataInt(buf, buf.length, 53);
                                // A tag value of zero or below falls back to port 8080.
                                if (adminPortNumber <= 0)
                                    adminPortNumber = DEFAULT_ADMIN_WEB_PORT;


								DebugLog.log("Server port: " + adminPortNumber);

								synchronized (serverDeviceList) {
								// The duplicate check and the add run under one lock, so a
								// reSearch or getDeviceList cannot come between them. A repeat
								// reply from a listed preamble keeps the first entry.
								if (serverDeviceList != null && serverDeviceList.size() > 0) {
									Iterator<ServerDeviceItem> itr = serverDeviceList.iterator();
									while (itr.hasNext()) {
										ServerDeviceItem item = itr.next();
										if (item.getPreamble().equals(preamble)) {
											sameDevice = true;
										}
									}
								}

								ArrayList<byte[]> macList = Protocols.getMacAddressListInBytes(buf);

								if (sameDevice == false) {
									serverDeviceList.add(new ServerDeviceItem(serverName.trim(), localAddress.toString(), isConfigured, adminPortNumber, macList, preamble, modelName));
								}
								}
							}
						} else {
							DebugLog.log("Socket isn't open or Socket is closed");
							break;
						}
					} while (true);
				} catch (SocketTimeoutException e) {
					DebugLog.log("Status: Socket time out");
					closeSocket();
				} catch (Exception e) {
					System.err.println(e.getMessage());
					closeSocket();
				}
			}
		}.start();
	}

	/**
	 * Returns a snapshot of the shared list, which the search thread may still be changing.
	 */
	public ArrayList<ServerDeviceItem> getDeviceList() {
		synchronized (serverDeviceList) {
			return new ArrayList<ServerDeviceItem>(serverDeviceList);
		}
	}

	/**
	 * Only empties the list and sends no new request; the list refills only from replies the
	 * still-running search thread receives later.
	 */
	public void reSearch() {
		synchronized (serverDeviceList) {
			serverDeviceList.clear();
		}
	}

	/**
	 * socket becomes null only when this call closes it; a socket that is already closed stays
	 * referenced.
	 */
	private void closeSocket() {
		if (socket != null) {
			if (!socket.isClosed()) {
				socket.close();
				socket = null;
			}
		}
	}
}
