/*
 * Broadcasts a discovery query over UDP and collects replies from devices. openSocket binds a
 * shared socket on a fixed port, sendPacket broadcasts a FinderCmdHeader query from it, and a
 * receive loop on a new thread reads replies whose bytes 6 and 7 match a fixed marker. start
 * records each distinct device in a shared list, while asyncStart and asyncStartEx pass each
 * matching reply to a PacketReceivedEvent instead. The socket, the broadcast address and the
 * device list are static, so every instance shares them. Each loop keeps its own reference to the
 * socket it began with, so ending that loop closes only that socket.
 */
package com.zendavel.common.udpsearch;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.login.udp.util.FinderCmdHeader;
import com.zendavel.common.udp.protocol.Protocols;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class UDPBaseControl
{
	/**
	 * Fallback admin port; the search loop uses the equal constant on UDPControllPoint when a
	 * reply gives tag 53 as zero or negative.
	 */
	public static final int DEFAULT_ADMIN_WEB_PORT = 8080;
	/**
	 * Used both as the local bind port and as the destination port of the broadcast query.
	 */
	private static final int DEFAULT_UDP_PORT = 8097;
	/**
	 * The system property holding the address the query is broadcast to. It defaults to loopback's
	 * broadcast address, so nothing leaves this machine unless the property names another.
	 */
	public static final String BROADCAST_ADDRESS_PROPERTY = "udpsearch.broadcast.address";
	public static final String DEFAULT_BROADCAST_ADDRESS = "127.255.255.255";

	//server socket.....
	private static DatagramSocket socket = null;
	/**
	 * Resolved again from the system property on every openSocket, so a property change takes
	 * effect on the next start.
	 */
	private static InetAddress brocastAddr = null;
	//server device list
	private static ArrayList<ServerDeviceItem> serverDeviceList = new ArrayList<ServerDeviceItem>();
	//Thread
	private Thread mRecvThread = null;
	/**
	 * Volatile because asyncStop sets it on the caller's thread while the receive loop reads it on
	 * its own thread.
	 */
	private volatile boolean mCancel = false;
	public UDPBaseControl()
	{
	
	}
	
	/*
	 * All of following Start/Stop pair can NOT exist at the same time 
	 * AsyncStart(); - this function is a non-blocking function.
	 * AsyncStartEx(); - this function is a non-blocking function.
	 */
	public void start() throws SocketException
	{
		// The socket must be open before sendPacket uses it, and the search thread reads the
		// replies on that same socket; start returns as soon as that thread is running.
		openSocket();
		sendPacket();
		searchDevice();
	}
	
	public void stop()
	{
		// Closing the socket makes a receive blocked in the search thread throw, which ends that
		// thread.
		closeSocket();
	}
	
	public void asyncStart(final PacketReceivedEvent event)
	{
		mCancel = false;
		// interrupt does not unblock DatagramSocket.receive; the old thread's blocked receive ends
		// when openSocket in the new thread closes the shared socket.
		if (mRecvThread != null)
		{
			if (mRecvThread.isAlive())
			{
				mRecvThread.interrupt();
			}
			mRecvThread = null;
		}
		
		mRecvThread = new Thread(
				new Runnable()
				{				
					@Override
					public void run()
					{
						try
                        {
	                        openSocket();
                        }
                        catch (SocketException e)
                        {			                        
	                        e.printStackTrace();	                        
                        }
						// Remembers the socket this thread opened, so its error paths close that
						// socket and not one a later start stored in the shared field.
						final DatagramSocket ownSocket = socket;
						// An asyncStop that ran before the socket was opened ends the thread here.
						if (mCancel)
						{
							closeOwnSocket(ownSocket);
							return;
						}
						sendPacket();
						
						while (!mCancel)
						{
							try
							{
								if( socket != null )
								{									
									// Datagrams longer than 1024 bytes are cut to this size; a
									// datagram shorter than 8 bytes leaves bytes 6 and 7 zero, so
									// it fails the marker check.
									byte[] receiveData = new byte[1024];
									DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
									socket.receive(receivePacket);									
									if (receiveData[6] == 0x53 && receiveData[7] == 0x65)
									{
										if (event != null)
										{
											PacketReceivedEventParam eventParam = new PacketReceivedEventParam();
											
											InetAddress tmpIP = receivePacket.getAddress();
											String address = tmpIP.toString();
											// InetAddress.toString gives "hostname/literal" or
											// "/literal", so keeping only the text after the slash
											// leaves the numeric address.
											address = address.substring(address.indexOf("/") + 1, address.length());
											
											eventParam.setLocalAddress(address);
											// The whole 1024-byte buffer is passed, not just the
											// receivePacket.getLength() bytes received, so the
											// bytes after the reply stay zero.
											eventParam.setByteArrayData(receiveData);
						
											// The listener runs on this receive thread, so a slow
											// handler delays reading the next reply.
											event.fire(eventParam);
										}										
									}
									
								}
								else	//socket error
								{
									DebugLog.log("Socket isn't open or Socket is closed");
									break;
								}
							}
							catch (SocketTimeoutException e)
							{
								DebugLog.log("Status: Socket time out");
								// A timeout or any other receive error, including the one caused
								// by asyncStop closing the socket, ends the loop and closes this
								// thread's socket.
								closeOwnSocket(ownSocket);
								break;
							}
							catch(Exception e)
							{
								System.err.println(e.getMessage());
								closeOwnSocket(ownSocket);
								break;						
							}
						}										
					}
				}
		);	//end of thread
		
		mRecvThread.start();
	}
	
	/**
	 * Unlike asyncStart, opens the socket and sends the query on the caller's thread, so a bind
	 * failure is thrown to the caller before any thread starts.
	 */
	public void asyncStartEx(final PacketReceivedEvent event) throws SocketException
	{
		openSocket();
		sendPacket();
		mCancel = false;
		final DatagramSocket ownSocket = socket;
		
		if (mRecvThread != null)
		{
			if (mRecvThread.isAlive())
			{
				mRecvThread.interrupt();
			}
			mRecvThread = null;
		}
		
		mRecvThread = new Thread(
				new Runnable()
				{				
					@Override
					public void run()
					{
						while (!mCancel)
						{
							try
							{
								if( socket != null )
								{									
									byte[] receiveData = new byte[1024];
									DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
									socket.receive(receivePacket);									
									if (receiveData[6] == 0x53 && receiveData[7] == 0x65)
									{
										if (event != null)
										{
											PacketReceivedEventParam eventParam = new PacketReceivedEventParam();
											
											InetAddress tmpIP = receivePacket.getAddress();
											String address = tmpIP.toString();
											address = address.substring(address.indexOf("/") + 1, address.length());							
											
											eventParam.setLocalAddress(address);
											eventParam.setByteArrayData(receiveData);
						
											event.fire(eventParam);
										}										
									}
									
								}
								else	//socket error
								{
									DebugLog.log("Socket isn't open or Socket is closed");
									break;
								}
							}
							catch (SocketTimeoutException e)
							{
								DebugLog.log("Status: Socket time out");
								closeOwnSocket(ownSocket);
								break;
							}
							catch(Exception e)
							{
								System.err.println(e.getMessage());
								closeOwnSocket(ownSocket);
								break;						
							}
						}										
					}
				}
		);	//end of thread
		
		mRecvThread.start();
	}
	
	public void asyncStop()
	{
		// Set before closing so that a worker thread that has not yet opened its socket sees the
		// flag and stops right after opening; closing is what unblocks a thread waiting in
		// receive.
		mCancel = true;
		closeSocket();
		
		if (mRecvThread != null)
		{
			if (mRecvThread.isAlive())
			{
				mRecvThread.interrupt();
			}
			mRecvThread = null;
		}		
	}
	
	private void sendPacket()
	{
		DatagramPacket sendPacket;
		try
		{
			FinderCmdHeader finderSendHeader = new FinderCmdHeader();
			// The query is a FinderCmdHeader with bytes 6 and 7 of its preamble and its cmd field
			// set; ObjectToByte gives the bytes sent, and getLength gives how many.
			finderSendHeader.preamble[6] = 'C';
			finderSendHeader.preamble[7] = 'l';
			finderSendHeader.cmd = 0x01;
			
			sendPacket = new DatagramPacket(finderSendHeader.ObjectToByte(), finderSendHeader.getLength(), brocastAddr, DEFAULT_UDP_PORT);
			socket.send(sendPacket);
		}
		catch (Exception e)
		{
			// Any failure, such as a null socket or address after openSocket failed, is only
			// printed, so callers go on to wait for replies.
			System.err.println("Sending failed: " + e.getMessage());
		}
	}
	
	public void searchDevice()
	{
		// Captured on the caller's thread, so a later swap of the shared socket does not change
		// which socket this search closes on error.
		final DatagramSocket ownSocket = socket;
		Thread threadRecv = new Thread()
		{
			public void run()
			{					
				// Each search starts from an empty list, cleared inside the thread just before it
				// begins receiving.
				if (serverDeviceList != null)
				{
					synchronized (serverDeviceList)
					{
						serverDeviceList.clear();
					}
				}				
			
				try
				{
					// Reads the shared field again on each pass, so the loop ends once closeSocket
					// has set it to null.
					while (socket != null)					
					{
						byte[] receiveData = new byte[1024];
						boolean isSameDevice = false;
						
						DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
						socket.receive(receivePacket);
						
						if (receiveData[6] == 0x53 && receiveData[7] == 0x65)
						{
							DebugLog.log("=======================================");
							
							InetAddress tmpIP = receivePacket.getAddress();
							
							String address = tmpIP.toString();
							
							address = address.substring(address.indexOf("/") + 1, address.length());
							
							DebugLog.log("address: " + address);
							
							byte[] tmpByteArray = new byte [1024];
							int serverNameTag = 1;
							
							// Copies tag 1's value into the zeroed buffer; the trim calls later
							// drop the trailing zero bytes, because String.trim strips every
							// character up to and including space.
							Protocols.getTagData(receiveData, receiveData.length, serverNameTag, tmpByteArray, tmpByteArray.length);
							
							String serverName = new String(tmpByteArray, 0, tmpByteArray.length);
							
							DebugLog.log("Server name: " + serverName.trim());
							
							// Tag 40 holds the model name, read the same way as the server name.
							byte[] modelBytes = new byte[1024];
							Protocols.getTagData(receiveData, receiveData.length, 40, modelBytes, modelBytes.length);
							String modelName = new String(modelBytes, 0, modelBytes.length).trim();
							
							String preamble = Protocols.getCmdHeaderMacAddress(receiveData);
							
							int serverStatusTag = 32;
							int isConfigured = 0;
							// Tag 32 gives the configured flag, which ServerDeviceItem treats as
							// true only when it is 1.
							isConfigured = Protocols.getTagDataInt(receiveData, receiveData.length, serverStatusTag);
							DebugLog.log("Server is configured: " + isConfigured);
							
							for (int i = 0; i < tmpByteArray.length; i++)
							{
								tmpByteArray[i] = 0;
							}
							
							int adminPortTag = 53;
							int adminPortNumber = 0;
							adminPortNumber = Protocols.getTagDataInt(receiveData, receiveData.length, adminPortTag);
							// A port of 0 or below falls back to the default admin web port, 8080.
							if (adminPortNumber <= 0)
							{
								adminPortNumber = UDPControllPoint.DEFAULT_ADMIN_WEB_PORT;
							}
							DebugLog.log("Server port: " + adminPortNumber);
							
							// Replies are deduplicated by the header string, so a device that
							// answers twice is kept once, with the data from its first reply; the
							// loop walks a copy, so it holds no lock.
							if (serverDeviceList != null && serverDeviceList.size() > 0)
							{
								for (ServerDeviceItem itemData : getDeviceList())
								{
									if (itemData.getPreamble().equals(preamble))
									{
										isSameDevice = true;
									}
								}	
								
							}
														
							ArrayList<byte[] > macAddressesList = Protocols.getMacAddressListInBytes(receiveData);
							
							if (!isSameDevice)
							{
								// The list is filled under its own lock, which getDeviceList also
								// takes to copy it for callers.
								synchronized (serverDeviceList)
								{
									serverDeviceList.add(new ServerDeviceItem(serverName.trim(), address.toString(),
											isConfigured, adminPortNumber, macAddressesList, preamble, modelName));
								}
							}							
						}
					}
					
					DebugLog.log("Socket isn't open or Socket is closed");
				}
				catch (SocketTimeoutException e)
				{
					// openSocket sets no receive timeout, so without one a receive waits until the
					// socket is closed.
					DebugLog.log("Status: Socket time out");
					closeOwnSocket(ownSocket);
				}
				catch(Exception e)
				{
					// When stop closes the socket, the blocked receive throws and the thread ends
					// here.
					System.err.println(e.getMessage());
					closeOwnSocket(ownSocket);
				}
			}
		};
		
		threadRecv.start();
	}

	
	public ArrayList<ServerDeviceItem> getDeviceList()
	{
		// Returns a copy of the shared list, taken under its lock.
		synchronized (serverDeviceList)
		{
			return new ArrayList<ServerDeviceItem>(serverDeviceList);
		}
	}


	/**
	 * Only empties the list; it does not send a new query.
	 */
	public void reSearch()
	{
		synchronized (serverDeviceList)
		{
			serverDeviceList.clear();
		}
	}

	private void closeOwnSocket(DatagramSocket own)
	{
		// Closes only the given socket; the shared one is reset only when it is that socket.
		if (own != null && own == socket)
		{
			closeSocket();
		}
		else if (own != null)
		{
			// A socket that has already been replaced in the shared field is closed directly, and
			// the newer socket stays open.
			own.close();
		}
	}

	private void closeSocket()
	{
		if (socket != null && !socket.isClosed())
		{
			socket.close();
			// Setting the field to null ends the search loop's while condition and trips the async
			// loops' null check.
			socket = null;
		}
	}

	private void openSocket() throws SocketException
	{
		try
		{
			closeSocket();
			brocastAddr = InetAddress.getByName(System.getProperty(BROADCAST_ADDRESS_PROPERTY, DEFAULT_BROADCAST_ADDRESS));
			// Binds the fixed local port on every address; closeSocket runs first to free the port.
			// The port is shared (address reuse) so a box on this same machine can listen on it.
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(DEFAULT_UDP_PORT));
			// Broadcast must be enabled before the socket may send to a broadcast address.
			socket.setBroadcast(true);
		}
		catch (UnknownHostException e)
		{
			// An unresolvable address is only printed; closeSocket has already run, so the socket
			// stays null and brocastAddr keeps its earlier value.
			e.printStackTrace();
		}
	}	
}
