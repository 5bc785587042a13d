/*
 * Stores saved server entries in a single XML file, server.xml, which is read and written through
 * FileController, and converts between its elements and Server objects. Every method that reads or
 * writes the file is synchronized on the controller instance and follows the same cycle: read the
 * whole file as a string, parse it with DOM, and for a change serialize the whole document with
 * FileController.xmltoStr and write it back. The root holds Server elements, each with one child
 * element per field, plus an AutoLogin element and a QsyncServer element that name an entry by its
 * ID. An empty file means there are no servers: the readers return null, the pointer setters
 * report success without writing, and the add methods build a new ServerList document. An update
 * deletes the entry and re-adds it under the same ID, which moves it to the end of the file.
 */
package com.zendavel.login.controller;

import android.content.Context;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.login.vo.Server;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The lock is per instance, because synchronized instance methods lock this. Two controllers that
 * use the same file therefore do not exclude each other, and each call re-reads the file rather
 * than caching it.
 */
public class ServerController {

	/**
	 * File name passed to every FileController call. All entries, the AutoLogin pointer and the
	 * QsyncServer pointer live in this one file.
	 */
	private final String SERVER_LIST_PATH = "server.xml";

	/**
	 * Android context passed through to every FileController read and write.
	 */
	private Context context;

	public ServerController(Context context) {

		this.context = context;
		// A missing file is created with empty content. The other methods treat that state as
		// having no servers and no document to parse. An existing file is left unchanged.
		if (!FileController.isFileExist(context, SERVER_LIST_PATH)) {
			FileController.write(context, SERVER_LIST_PATH, "");
		}
	}

	/**
	 * Joins the map's values, each followed by ';', and ignores the keys. The order follows
	 * HashMap iteration, which need not match insertion order. Example: values a and b give 'a;b;'
	 * or 'b;a;'. An empty map gives ''.
	 */
	public String ConverIPListToString(HashMap<String, String> alreadylist) {
		String convertString = "";
		for (Map.Entry<String, String> entry : alreadylist.entrySet()) {
			convertString += entry.getValue() + ";";
		}
		return convertString;
	}

	/**
	 * Joins list items in list order, each followed by ';'. Example: [a, b] gives 'a;b;', with a
	 * trailing separator, and an empty list gives ''. The methods that take a Server use this to
	 * store AlreadyTryAddressList and connectList as single text values.
	 */
	public String ConverIPListToString(ArrayList<String> alreadylist) {
		String convertString = "";
		for (String ip : alreadylist) {
			convertString += ip + ";";
		}
		return convertString;
	}

	/**
	 * Finds one entry by parsing the file and walking the Server elements in document order. The
	 * first element whose ID text equals serverID becomes a Server and is returned at once.
	 * Returns null when the file is empty, when nothing matches, or when a parse or I/O exception
	 * is caught and printed. A null serverID never matches, because String.equals(null) is false.
	 */
	public synchronized Server getServer(String serverID) {

		Server server = null;
		try {
			String xmlString = FileController
					.read(context, SERVER_LIST_PATH);
			// An empty string cannot be parsed as XML, so this check skips the parser and leaves
			// the result null.
			if (xmlString.length() > 0) {
				DocumentBuilderFactory domFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(xmlString));

				Document document = builder.parse(inStream);
				// getElementsByTagName searches the whole tree, so Server elements are found at
				// any depth and in document order.
				NodeList serverNodeList = document
						.getElementsByTagName("Server");
				if (serverNodeList.getLength() > 0) {
					for (int i = 0; i < serverNodeList.getLength(); i++) {
						// Defaults for one element. Text fields start empty, WebDavPort starts at
						// '80' and numeric fields start at 0. A child tag that is missing or has
						// no text keeps its default in the built Server.
						String ID = "";
						String serverName = "";
						String serverHost = "";
						String username = "";
						String password = "";
						String rememberPassword = "";
						String port = "";
						String useSSL = "";
						String local_ips = "";
						String mycloudnas = "";
						String ddns = "";
						String external_ip = "";
						String loginRefresh = "";
						String songCacheNumberTemp = "";
						String webDavPort = "80";
						String modifiedTime = "";
						String photoAutoUploadPath ="";
						String nas_uid = "";
						String FWversion = "";
						String MAC0 = "";
						// One scratch string used to parse the four port tags and LastConnectType.
						String HttpPortTemp = "";
						int internalHttpPort = 0;
						int internalHttpsPort = 0;
						int externalHttpPort = 0;
						int externalHttpsPort = 0;
						String lastConnectAddr = "";
						String lastConnectPort = "";
						String alreadyTryList = "";
						String connectList = "";
						int lastConnectType = 0;
						boolean rememberLoginFirstPriority = false;
						int loginFirstPriority = 0;
						
						// Children are matched by exact, case-sensitive tag name: 'username' and
						// 'password' are lowercase, while 'ServerName' and 'ServerHost' are not.
						// Whitespace text nodes between tags match no branch and are skipped. If a
						// tag appears twice, the later value wins.
						if (serverNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
							NodeList nodeList = serverNodeList.item(i).getChildNodes();
							for (int j = 0; j < nodeList.getLength(); j++) {
								if (nodeList.item(j).getNodeName().equals("ID")) {
									// Each text branch reads the first child's value and trims it,
									// but only when that child exists and has non-empty text.
									// Otherwise the default stays. Example: <ServerName>  NAS
									// </ServerName> yields 'NAS'. A child that is an element
									// rather than text has a null value and is skipped by the null
									// test.
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length()!= 0) {
										ID = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("ServerName")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										serverName = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("ServerHost")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										serverHost = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								}else if (nodeList.item(j).getNodeName().equals("username")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										username = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								}else if (nodeList.item(j).getNodeName().equals("password")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										password = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								}else if (nodeList.item(j).getNodeName().equals("autoLogin")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										rememberPassword = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								}else if (nodeList.item(j).getNodeName().equals("port")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										port = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("useSSL")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										useSSL = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("localip")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										local_ips = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("mycloudnas")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										mycloudnas = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("ddns")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										ddns = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("externalip")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										external_ip = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("loginRefresh")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										loginRefresh = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("SongCacheNumber")) {
									if (nodeList.item(j).hasChildNodes()) {
										if (nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
											songCacheNumberTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
										}
										if (songCacheNumberTemp != null && !songCacheNumberTemp.equals("")){
											Integer.parseInt(songCacheNumberTemp);
										}
									}
								} else if (nodeList.item(j).getNodeName().equals("WebDavPort")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										webDavPort = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("ModifiedTime")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										modifiedTime = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("PhotoAutoUploadPath")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										photoAutoUploadPath = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("NASUID")) {
									if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										nas_uid = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("FWversion")) {
									if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										FWversion = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								}else if (nodeList.item(j).getNodeName().equals("MAC0")) {
									if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										MAC0 = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								}else if (nodeList.item(j).getNodeName().equals("InternalHttpPort")) {
									// Numeric tags are trimmed and then parsed with
									// Integer.parseInt, so ' 8080 ' gives 8080. A non-numeric
									// value throws NumberFormatException, which none of the catch
									// clauses cover, so it propagates to the caller.
									if (nodeList.item(j).hasChildNodes()) {
										if (nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
											HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
										}
										if (HttpPortTemp != null && !HttpPortTemp.equals("")){
											internalHttpPort = Integer.parseInt(HttpPortTemp);
										}
									}
								} else if (nodeList.item(j).getNodeName().equals("InternalHttpsPort")) {
									if (nodeList.item(j).hasChildNodes()) {
										if (nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
											HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
										}
										if (HttpPortTemp != null && !HttpPortTemp.equals("")){
											internalHttpsPort = Integer.parseInt(HttpPortTemp);
										}
									}
								} else if (nodeList.item(j).getNodeName().equals("ExternalHttpPort")) {
									if (nodeList.item(j).hasChildNodes()) {
										if (nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
											HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
										}
										if (HttpPortTemp != null && !HttpPortTemp.equals("")){
											externalHttpPort = Integer.parseInt(HttpPortTemp);
										}
									}
								} else if (nodeList.item(j).getNodeName().equals("ExternalHttpsPort")) {
									if (nodeList.item(j).hasChildNodes()) {
										if (nodeList.item(j).getFirstChild().getNodeValue() != null
												&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
											HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
										}
										if (HttpPortTemp != null && !HttpPortTemp.equals("")){
											externalHttpsPort = Integer.parseInt(HttpPortTemp);
										}
									}
								} else if (nodeList.item(j).getNodeName().equals("LastConnectAddr")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										lastConnectAddr = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("LastConnectPort")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										lastConnectPort = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("AlreadyTryAddressList")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										alreadyTryList = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("connectList")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										connectList = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("LastConnectType")) {
									// LastConnectType goes through the same scratch string and the
									// same parseInt rule as the port tags.
									if (nodeList.item(j).hasChildNodes()) {
										if (nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
											HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
										}
										if (HttpPortTemp != null && !HttpPortTemp.equals("")){
											lastConnectType = Integer.parseInt(HttpPortTemp);
										}
									}
								} else if (nodeList.item(j).getNodeName().equals("RememberLoginFirstPriority")) {
									// Only the exact text '1' sets this to true. '0', 'true' or
									// any other text gives false, which matches the '1' or '0'
									// that the writers store.
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										String isRemember = nodeList.item(j).getFirstChild().getNodeValue().trim();
										if (isRemember != null && !isRemember.equals("")) {
											if (isRemember.equals("1")) {
												rememberLoginFirstPriority = true;
											} else {
												rememberLoginFirstPriority = false;
											}
										}
									}
								}else if (nodeList.item(j).getNodeName().equals("LoginFirstPriority")) {
									// A non-numeric LoginFirstPriority throws
									// NumberFormatException out of the method, like the port tags
									// do.
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										String firstPriority = nodeList.item(j).getFirstChild().getNodeValue().trim();
										if(firstPriority != null && !firstPriority.equals("")){
											loginFirstPriority = Integer.parseInt(firstPriority);
										}
									}
								}
							}
							
							// The comparison runs after all children are read, so it uses the
							// element's final ID. The shorter Server constructor used here takes
							// no SongCacheNumber or enableQsync argument, so the Qsync flag is
							// applied below.
							if (ID.equals(serverID)) {
								server = new Server(ID, serverName, serverHost,username,rememberPassword, 
										port,useSSL,password,local_ips, mycloudnas, ddns, 
										external_ip, loginRefresh, webDavPort, modifiedTime,photoAutoUploadPath ,nas_uid,FWversion,MAC0
										,internalHttpPort,internalHttpsPort, externalHttpPort,externalHttpsPort,
										lastConnectAddr, lastConnectPort,alreadyTryList,connectList,lastConnectType,rememberLoginFirstPriority,loginFirstPriority);
								
								// getQsyncServerId re-reads and re-parses the file. The monitor is
								// already held, and Java locks are reentrant, so this nested
								// synchronized call does not block.
								String autoLoginID = getQsyncServerId();

								// A null result means there is no QsyncServer pointer, so the flag
								// is not set here.
								if (autoLoginID != null && autoLoginID.equals(serverID)) {
									server.setEnableQsync(true);
								}
								
								// The method returns on the first match, so a later Server element
								// with the same ID is never reached.
								return server;
							}
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is caught before IOException because it is a subclass of it.
			// Every failure is only printed, and the method then returns null.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return server;
	}

	/**
	 * Builds a Server for every Server element, in document order, and marks the entry named by
	 * the QsyncServer pointer. Returns null, not an empty list, when the file is empty, has no
	 * Server elements, or fails to parse, so callers must check for null. As in getServer, a
	 * non-numeric numeric tag throws NumberFormatException out of the method.
	 */
	public synchronized ArrayList<Server> getServerList() {
		ArrayList<Server> serverList = null;
		try {
			String xmlString = FileController.read(context, SERVER_LIST_PATH);
			// An empty file leaves serverList null and skips parsing.
			if (xmlString.length() > 0) {
				DocumentBuilderFactory domFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(xmlString));
				
				Document document = builder.parse(inStream);
				
				Server qsyncServer;
				String autoLoginID = "";
				
				// The pointer is resolved once, before the loop. getQsyncServer re-reads the file
				// and calls getServer, so this costs two more parses. Only the ID is kept. With no
				// pointer, autoLoginID stays ''.
				qsyncServer = getQsyncServer();
				if(qsyncServer != null) {
					autoLoginID = qsyncServer.getID();
				}
				
				NodeList serverNodeList = document
						.getElementsByTagName("Server");
				if (serverNodeList.getLength() > 0) {
					// The list is created only once at least one Server element exists. That is
					// why every empty case returns null.
					serverList = new ArrayList<Server>();
					
					for (int i = 0; i < serverNodeList.getLength(); i++) {
						String ID = "";
						String serverName = "";
						String serverHost = "";
						String username = "";
						String password = "";
						String rememberPassword = "";
						String port = "";
						String useSSL = "";
						String local_ips = "";
						String mycloudnas = "";
						String ddns = "";
						String external_ip = "";
						String loginRefresh = "";
						String songCacheNumberTemp = "";
						// enableQsync and songCacheNumber are locals that getServer lacks. They
						// feed the longer Server constructor below.
						boolean enableQsync = false;
						int songCacheNumber = 0;
						String webDavPort = "80";
						String modifiedTime = "";
						String photoAutoUploadPath = "";
						String nas_uid = "";
						String FWversion = "";
						String MAC0 = "";
						String HttpPortTemp = "";
						int internalHttpPort = 0;
						int internalHttpsPort = 0;
						int externalHttpPort = 0;
						int externalHttpsPort = 0;
						String lastConnectAddr = "";
						String lastConnectPort = "";
						String alreadyTryList = "";
						String connectList = "";
						int lastConnectType = 0;
						
						boolean rememberLoginFirstPriority = false;
						int loginFirstPriority = 0;
						
						if (serverNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
							NodeList nodeList = serverNodeList.item(i).getChildNodes();
							for (int j = 0; j < nodeList.getLength(); j++) {
								if (nodeList.item(j).getNodeName().equals("ID")) {
									if (nodeList.item(j).hasChildNodes()
											&&nodeList.item(j).getFirstChild() != null
											&&nodeList.item(j).getFirstChild().getNodeValue().length() != 0){
										ID = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("ServerName")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										serverName = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("ServerHost")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										serverHost = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								}else if (nodeList.item(j).getNodeName().equals("username")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										username = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								}else if (nodeList.item(j).getNodeName().equals("password")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										password = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								}else if (nodeList.item(j).getNodeName().equals("autoLogin")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										rememberPassword = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								}else if (nodeList.item(j).getNodeName().equals("port")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										port = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("useSSL")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										useSSL = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("localip")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										local_ips = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("mycloudnas")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										mycloudnas = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("ddns")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										ddns = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("externalip")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										external_ip = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("loginRefresh")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										loginRefresh = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("SongCacheNumber")) {
									// SongCacheNumber is parsed into songCacheNumber and passed to
									// the Server. The writers always store '500', so an entry
									// written by this class reads back as 500.
									if (nodeList.item(j).hasChildNodes()) {
										if ( nodeList.item(j).getFirstChild() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
											songCacheNumberTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
										}
										if (songCacheNumberTemp != null && !songCacheNumberTemp.equals("")){
											songCacheNumber = Integer.parseInt(songCacheNumberTemp);
										}
									}
								} else if (nodeList.item(j).getNodeName().equals("WebDavPort")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										webDavPort = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("ModifiedTime")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										modifiedTime = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("PhotoAutoUploadPath")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										photoAutoUploadPath = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("NASUID")) {
									if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										nas_uid = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("FWversion")) {
									if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										FWversion = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								}else if (nodeList.item(j).getNodeName().equals("MAC0")) {
									if (nodeList.item(j).hasChildNodes() && nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										MAC0 = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								}else if (nodeList.item(j).getNodeName().equals("InternalHttpPort")) {
									if (nodeList.item(j).hasChildNodes()) {
										if (nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
											HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
										}
										if (HttpPortTemp != null && !HttpPortTemp.equals("")){
											internalHttpPort = Integer.parseInt(HttpPortTemp);
										}
									}
								} else if (nodeList.item(j).getNodeName().equals("InternalHttpsPort")) {
									if (nodeList.item(j).hasChildNodes()) {
										if (nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
											HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
										}
										if (HttpPortTemp != null && !HttpPortTemp.equals("")){
											internalHttpsPort = Integer.parseInt(HttpPortTemp);
										}
									}
								} else if (nodeList.item(j).getNodeName().equals("ExternalHttpPort")) {
									if (nodeList.item(j).hasChildNodes()) {
										if (nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
											HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
										}
										if (HttpPortTemp != null && !HttpPortTemp.equals("")){
											externalHttpPort = Integer.parseInt(HttpPortTemp);
										}
									}
								} else if (nodeList.item(j).getNodeName().equals("ExternalHttpsPort")) {
									if (nodeList.item(j).hasChildNodes()) {
										if (nodeList.item(j).getFirstChild().getNodeValue() != null
												&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
											HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
										}
										if (HttpPortTemp != null && !HttpPortTemp.equals("")){
											externalHttpsPort = Integer.parseInt(HttpPortTemp);
										}
									}
								} else if (nodeList.item(j).getNodeName().equals("LastConnectAddr")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										lastConnectAddr = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("LastConnectPort")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										lastConnectPort = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("AlreadyTryAddressList")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										alreadyTryList = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("connectList")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										connectList = nodeList.item(j).getFirstChild().getNodeValue().trim();
									}
								} else if (nodeList.item(j).getNodeName().equals("LastConnectType")) {
									if (nodeList.item(j).hasChildNodes()) {
										if (nodeList.item(j).getFirstChild().getNodeValue() != null && nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
											HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
										}
										if (HttpPortTemp != null && !HttpPortTemp.equals("")){
											lastConnectType = Integer.parseInt(HttpPortTemp);
										}
									}
								} else if (nodeList.item(j).getNodeName().equals("RememberLoginFirstPriority")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										String isRemember = nodeList.item(j).getFirstChild().getNodeValue().trim();
										if (isRemember != null && !isRemember.equals("")) {
											if (isRemember.equals("1")) {
												rememberLoginFirstPriority = true;
											} else {
												rememberLoginFirstPriority = false;
											}
										}
									}
								}else if (nodeList.item(j).getNodeName().equals("LoginFirstPriority")) {
									if (nodeList.item(j).hasChildNodes()
											&& nodeList.item(j).getFirstChild().getNodeValue() != null
											&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
										String firstPriority = nodeList.item(j).getFirstChild().getNodeValue().trim();
										if(firstPriority != null && !firstPriority.equals("")){
											loginFirstPriority = Integer.parseInt(firstPriority);
										}
									}
								}
							}
							
							// Flags each entry whose ID equals the pointer's ID. When the pointer
							// names no stored entry, no entry is flagged.
							if (ID.equals(autoLoginID)) {
								enableQsync = true;
							}
								
							// Entries are appended in document order, so list position follows the
							// order of the file, and re-added entries come last.
							serverList.add(new Server(ID, serverName, serverHost,username,password, 
									rememberPassword,port,useSSL,local_ips, mycloudnas, ddns, 
									external_ip, songCacheNumber,loginRefresh, webDavPort, modifiedTime, enableQsync, 
									photoAutoUploadPath,nas_uid,FWversion,MAC0,internalHttpPort,internalHttpsPort, 
									externalHttpPort,externalHttpsPort,lastConnectAddr, lastConnectPort,alreadyTryList,
									connectList,lastConnectType,rememberLoginFirstPriority,loginFirstPriority));
						}
					}
				}
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return serverList;
	}

	/**
	 * Reads the ID under the first AutoLogin element whose AutoLoginID has non-empty text, then
	 * returns getServer for that ID. The ID text is used untrimmed, while getServer trims the
	 * stored IDs it compares against. Returns null when the ID names no entry.
	 */
	public synchronized Server getAutoLoginServer() {
		String autoLoginID = "";
		try {
			String xmlString = FileController.read(context, SERVER_LIST_PATH);
			// With an empty file autoLoginID stays '', and getServer then reads the same empty
			// file and returns null.
			if (xmlString.length() > 0) {

				DocumentBuilderFactory domFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(xmlString));

				Document document = builder.parse(inStream);
				NodeList serverNodeList = document
						.getElementsByTagName("AutoLogin");
				if (serverNodeList.getLength() > 0) {
					for (int i = 0; i < serverNodeList.getLength(); i++) {
						NodeList nodeList = serverNodeList.item(i)
								.getChildNodes();

						for (int j = 0; j < nodeList.getLength(); j++) {
							if (nodeList.item(j).getNodeName()
									.equals("AutoLoginID")) {
								// An AutoLoginID element without text has no first child, so this
								// line throws. The catch-all below prints the exception and leaves
								// autoLoginID as ''.
								String tempServerID = nodeList
										.item(j).getFirstChild().getNodeValue();

								if (tempServerID != null
										&& tempServerID.length() > 0) {
									autoLoginID = tempServerID;
									// The inner break leaves the child loop, and the check below
									// leaves the outer loop, so the first non-empty AutoLoginID
									// wins.
									break;
								}
							}
						}
						if (autoLoginID.length() > 0)
							break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getServer is called whether or not an ID was found. With nothing found, it receives ''.
		return getServer(autoLoginID);
	}

	/**
	 * Replaces the AutoLogin pointer with one that names serverID and writes the file, returning
	 * the write result. With an empty file it writes nothing and returns true. Any exception is
	 * printed and gives false. The ID is not checked against the stored entries. deleteServer
	 * passes '' to clear the pointer.
	 */
	public synchronized boolean setAutoLoginServerByServerID(String serverID) {
		boolean result = false;
		try {
			String serverXMLInfo = FileController.read(context, SERVER_LIST_PATH);
			// Pointers are only added to an existing document. An empty file has no root to attach
			// one to.
			if (serverXMLInfo.length() > 0) {
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(serverXMLInfo));

				Document document = documentBuilder.parse(inStream);
				// The new pointer is appended to the root element, after any Server entries.
				Element serverListNode = document.getDocumentElement();

				NodeList serverNodeList = document.getElementsByTagName("AutoLogin");
				if (serverNodeList.getLength() > 0) {
					// With a single existing AutoLogin element this loop removes it, so the file
					// keeps one pointer after the append below.
					for (int i = 0; i < serverNodeList.getLength(); i++) {
						serverNodeList.item(i).getParentNode()
								.removeChild(serverNodeList.item(i));
					}
				}

				// These element names must match the ones getAutoLoginServer searches for, or the
				// pointer is never read back.
				Element autoLoginServerNode = document.createElement("AutoLogin");

				Element autoLoginID = document.createElement("AutoLoginID");
				autoLoginID.appendChild(document.createTextNode(serverID));

				autoLoginServerNode.appendChild(autoLoginID);

				serverListNode.appendChild(autoLoginServerNode);

				String xmlString = FileController.xmltoStr(document);
				result = FileController
						.write(context, SERVER_LIST_PATH, xmlString);
			}else{
				// Empty file: nothing is written, yet success is reported.
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Performs the same search as getAutoLoginServer, but over QsyncServer and QsyncServerID, and
	 * returns the ID text itself. When no non-empty ID is found, or an exception is caught, it
	 * returns null, not ''. getServer relies on that null check.
	 */
	public synchronized String getQsyncServerId() {
		
		String autoLoginID = "";
		
		try {
			String xmlString = FileController.read(context, SERVER_LIST_PATH);
			if (xmlString.length() > 0) {

				DocumentBuilderFactory domFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(xmlString));

				Document document = builder.parse(inStream);
				NodeList serverNodeList = document
						.getElementsByTagName("QsyncServer");
				if (serverNodeList.getLength() > 0) {
					for (int i = 0; i < serverNodeList.getLength(); i++) {
						NodeList nodeList = serverNodeList.item(i)
								.getChildNodes();

						for (int j = 0; j < nodeList.getLength(); j++) {
							if (nodeList.item(j).getNodeName()
									.equals("QsyncServerID")) {
								// As with AutoLoginID, an element without text throws here. The
								// catch-all then turns the result into null.
								String tempServerID = nodeList
										.item(j).getFirstChild().getNodeValue();

								if (tempServerID != null
										&& tempServerID.length() > 0) {
									autoLoginID = tempServerID;
									break;
								}
							}
						}
						// The method returns from inside the loop on the first non-empty ID, so
						// later QsyncServer elements are ignored.
						if (autoLoginID.length() > 0)
							return autoLoginID;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Resolves the QsyncServer ID the same way getQsyncServerId does, loads that entry with
	 * getServer, and forces its enableQsync flag on. Returns null when no entry has that ID. With
	 * no pointer at all, the lookup runs with ''. getServerList, deleteServer and newServerById
	 * use it to learn which entry is selected.
	 */
	public synchronized Server getQsyncServer() {
		
		String autoLoginID = "";
		
		try {
			String xmlString = FileController.read(context, SERVER_LIST_PATH);
			if (xmlString.length() > 0) {

				DocumentBuilderFactory domFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(xmlString));

				Document document = builder.parse(inStream);
				NodeList serverNodeList = document
						.getElementsByTagName("QsyncServer");
				if (serverNodeList.getLength() > 0) {
					for (int i = 0; i < serverNodeList.getLength(); i++) {
						NodeList nodeList = serverNodeList.item(i)
								.getChildNodes();

						for (int j = 0; j < nodeList.getLength(); j++) {
							if (nodeList.item(j).getNodeName()
									.equals("QsyncServerID")) {
								String tempServerID = nodeList
										.item(j).getFirstChild().getNodeValue();

								if (tempServerID != null
										&& tempServerID.length() > 0) {
									autoLoginID = tempServerID;
									break;
								}
							}
						}
						if (autoLoginID.length() > 0)
							break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getServer re-parses the file under the same reentrant lock.
		Server server = getServer(autoLoginID);
		
		if(server != null) {
			// The flag is set directly, so callers get a flagged Server without checking the
			// pointer themselves.
			server.setEnableQsync(true);
		}
		
		return server;
	}
	
	/**
	 * Does for the QsyncServer pointer what setAutoLoginServerByServerID does for AutoLogin. It
	 * replaces the pointer with one naming serverID, writes the file, and returns the write
	 * result. It returns true for an empty file and false when an exception is caught. The add
	 * methods call it after writing a flagged entry, and '' clears the selection.
	 */
	public synchronized boolean setQsyncServerByServerID(String serverID) {
		boolean result = false;
		try {
			String serverXMLInfo = FileController.read(context, SERVER_LIST_PATH);
			if (serverXMLInfo.length() > 0) {
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(serverXMLInfo));

				Document document = documentBuilder.parse(inStream);
				Element serverListNode = document.getDocumentElement();

				// As with AutoLogin, a single existing QsyncServer element is removed before the
				// new one is appended.
				NodeList serverNodeList = document.getElementsByTagName("QsyncServer");
				if (serverNodeList.getLength() > 0) {
					for (int i = 0; i < serverNodeList.getLength(); i++) {
						serverNodeList.item(i).getParentNode()
								.removeChild(serverNodeList.item(i));
					}
				}

				// The QsyncServer and QsyncServerID names must match the strings used by
				// getQsyncServerId and getQsyncServer.
				Element autoLoginServerNode = document.createElement("QsyncServer");

				Element autoLoginID = document.createElement("QsyncServerID");
				autoLoginID.appendChild(document.createTextNode(serverID));

				autoLoginServerNode.appendChild(autoLoginID);

				serverListNode.appendChild(autoLoginServerNode);

				String xmlString = FileController.xmltoStr(document);
				result = FileController.write(context, SERVER_LIST_PATH, xmlString);
			}else{
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Replaces a stored entry: deletes the Server element with serverID, then re-adds server under
	 * the same ID, with its modified time refreshed by newServerById. deleteServer also returns
	 * true when no element has that ID, so updating an unknown ID adds a new entry with it. If the
	 * delete's write fails, nothing is added and false is returned. The re-added element goes to
	 * the end of the file.
	 */
	public synchronized boolean updateServer(String serverID, Server server){
		boolean result = false;
		try {
			if(deleteServer(serverID))
			{
				// The Server's enableQsync flag decides the pointer afterwards. True points it at
				// serverID. False clears it when it named serverID.
				result = newServerById(serverID, server);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	/**
	 * Clears the stored password of every entry whose autoLogin value is '0' or empty. Each such
	 * entry is deleted and re-added under its own ID without refreshing its modified time, so it
	 * moves to the end of the file. The list is read once at the start, and each rewrite reads and
	 * writes the file again.
	 */
	public synchronized boolean updateServerList(){
		Server serverItem = null;
		ArrayList<Server> serverList = null;
		String rememberPassword, serverID;
		
		try {
			serverList = getServerList();
			// getServerList returns null for an empty or unreadable file, so the null check skips
			// the loop in those cases.
			if ((serverList != null) && (serverList.size() > 0)) {
				for (int i = 0; i < serverList.size(); i++) {
					serverItem = serverList.get(i);
					serverID = serverItem.getID();
					// This value comes from the autoLogin tag, through the Server built by
					// getServerList.
					rememberPassword = serverItem.getDoRememberPassword();
					if (rememberPassword.equals("0") || rememberPassword.equals("")) {
						DebugLog.log("rememberPassword = false"+"ServerID = "+serverID);
						// Only the in-memory copy is blanked here. The file changes when the entry
						// is re-added below.
						serverItem.setPassword("");
						if (deleteServer(serverID)) {
							// Passing false leaves ModifiedTime at the value read from the file.
							// The enableQsync flag set by getServerList is carried through, so an
							// entry selected as the Qsync server stays selected.
							newServerById(serverID, serverItem, false);
						} else {
							DebugLog.logE("deleteServer failed");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always reports false, regardless of the rewrites above.
		return false;
		
	}
	
	/**
	 * Removes the first Server element whose ID text equals serverID and returns the result of
	 * writing the changed document. When the file is empty or no element matches, it writes
	 * nothing and returns true. Parse and I/O errors are printed and give false.
	 */
	public synchronized boolean deleteServer(String serverID) {
		boolean result = false;
		try {
			String serverXMLInfo = FileController.read(context, SERVER_LIST_PATH);
			if (serverXMLInfo.length() > 0) {
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(serverXMLInfo));

				Document document = documentBuilder.parse(inStream);

				NodeList serverNodeList = document.getElementsByTagName("Server");
				if (serverNodeList.getLength() > 0) {
					for (int i = 0; i < serverNodeList.getLength(); i++) {
						String ID = "";
						if (serverNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
							NodeList nodeList = serverNodeList.item(i).getChildNodes();
							for (int j = 0; j < nodeList.getLength(); j++) {
								// The ID text is trimmed before the comparison. If an element has
								// more than one ID child, the last one wins.
								if (nodeList.item(j).getNodeName().equals("ID")
										&& nodeList.item(j).hasChildNodes()
										&& nodeList.item(j).getFirstChild().getNodeValue().length() != 0) {
									ID = nodeList.item(j).getFirstChild().getNodeValue().trim();
								}
							}

							if (ID.equals(serverID)) {
								// The method returns right after the removal, so the live
								// NodeList, which shrinks when its node is detached, is not walked
								// again.
								serverNodeList.item(i).getParentNode().removeChild(serverNodeList.item(i));
								String xmlString = FileController.xmltoStr(document);
								
								return FileController
										.write(context, SERVER_LIST_PATH, xmlString);
							}

						}
					}
				}
			}
			// Reached when the file is empty or no element has the ID. Success is reported, so
			// updateServer treats an absent ID as already deleted.
			result = true;
			
			// Each pointer that resolves to a stored entry with this ID is cleared by writing it
			// again with an empty ID.
			Server autoLoginServer = getAutoLoginServer();
			
			if(autoLoginServer != null && serverID.equals(autoLoginServer.getID())) {
				setAutoLoginServerByServerID("");
			}
			
			Server qsyncServer = getQsyncServer();
			
			if(qsyncServer != null && serverID.equals(qsyncServer.getID())) {
				setQsyncServerByServerID("");
			}
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Stores server as a new entry under a freshly generated ID. Its fields are flattened into
	 * arguments, and its two address lists are joined with ';' by ConverIPListToString. Any ID
	 * already on the Server is not used, and its modified time is written as it stands, without
	 * calling updateModifiedTime.
	 */
	public synchronized boolean newServer(Server server)
	{
		return newServer(server.getName(), server.getHost(), server.getUsername(),
			server.getPassword(), server.getDoRememberPassword(), server.getPort(), 
			server.getSSL(), server.getLocalIPstring(), server.getMycloudnas(), server.getDDNS(), 
			server.getExternalIP(), server.getLoginRefresh(), server.getWebDavPort(), server.getModifiedTime(),
			server.getEnableQsync(), server.getPhotoAutoUploadPath(),server.getNASUid(),server.getFWversion(),
			server.getMAC0(), server.getInternalHttpPort(),server.getInternalHttpsPort(),server.getExternalHttpPort()
			,server.getExternalHttpsPort(),server.getLastConnectAddr(),server.getLastConnectPort(),
			ConverIPListToString(server.GetAlreadytryList()), ConverIPListToString(server.GetConnectList()), server.getLastConnectType(),
			server.isRememberLoginFirstPriority(),server.getLoginFirstPriority());
	}
	
	/**
	 * Appends one Server element under a random UUID to the existing document and rewrites the
	 * file. The new ID is not returned, so callers find the entry through getServerList. With an
	 * empty file it delegates to createServer, which starts a new ServerList document. Returns the
	 * write result, or the pointer write's result when enableQsync is true, and false when a parse
	 * or I/O error is caught.
	 */
	public synchronized boolean newServer(String name,
			String host, String username, String password, String rememberPassword, String port,
			String useSSL, String local_ips, String mycloudnas, String ddns, String external_ip, String loginRefresh, String webDavPort, String modifiedTime, boolean enableQsync, String photoAutoUploadPath,
			String nas_uid, String fwVersion, String mac0, int internalHttpPort, int internalHttpsPort, int externalHttpPort, int externalHttpsPort, 
			String lastConnectAddr, String lastConnectPort,String alreadyTryList, String connectList, 
			int lastConnectType , boolean rememberLoginFirstPriority, int loginFirstPriority) {
		boolean result = false;
		try {
			String serverXMLInfo = FileController.read(context, SERVER_LIST_PATH);
			if (serverXMLInfo.length() > 0) {
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(serverXMLInfo));

				Document document = documentBuilder.parse(inStream);
				// New entries go under the existing root element, whatever its name.
				Element serverListNode = document.getDocumentElement();

				// A random UUID string becomes the entry's ID. The same value is passed to
				// setQsyncServerByServerID below.
				UUID guid = UUID.randomUUID();
				
				Element serverNode = document.createElement("Server");
				
				// There are 31 child elements, one per field. The readers match them by tag name,
				// not by position, so these names must stay identical to the strings in getServer
				// and getServerList.
				Element ID = document.createElement("ID");
				Element serverName = document.createElement("ServerName");
				Element serverHost = document.createElement("ServerHost");
				Element serverUsername = document.createElement("username");
				Element serverPassword = document.createElement("password");
				Element serverRememberPassword = document.createElement("autoLogin");
				Element serverPort = document.createElement("port");
				Element serverUseSSL = document.createElement("useSSL");
				Element serverLocalIP = document.createElement("localip");
				Element serverMycloudnas = document.createElement("mycloudnas");
				Element serverDDNS = document.createElement("ddns");
				Element serverExternailIP = document.createElement("externalip");
				Element serverLoginRefresh = document.createElement("loginRefresh");
				Element songCacheNumber = document.createElement("SongCacheNumber");
				Element serverWebDavPort = document.createElement("WebDavPort");
				Element serverModifiedTime = document.createElement("ModifiedTime");
				Element serverPhotoAutoUploadPath = document.createElement("PhotoAutoUploadPath");
				Element serverNASUID = document.createElement("NASUID");
				Element serverFWversion = document.createElement("FWversion");
				Element serverMAC0 = document.createElement("MAC0");
				Element serverInternalHttpPort = document.createElement("InternalHttpPort");
				Element serverInternalHttpsPort = document.createElement("InternalHttpsPort");
				Element serverExternalHttpPort = document.createElement("ExternalHttpPort");
				Element serverExternalHttpsPort = document.createElement("ExternalHttpsPort");
				Element serverLastConnect = document.createElement("LastConnectAddr");
				Element serverLastPort = document.createElement("LastConnectPort");
				Element serverAlreadyTryAddressList = document.createElement("AlreadyTryAddressList");
				Element serverConnectList = document.createElement("connectList");
				Element serverLastConnectType = document.createElement("LastConnectType");
				Element serverIsRememberLoginFirstPriority = document.createElement("RememberLoginFirstPriority");
				Element serverLoginFirstPriority= document.createElement("LoginFirstPriority");
				
				// Every field becomes a text node. The readers trim on the way back, so leading
				// and trailing spaces in a value are lost.
				ID.appendChild(document.createTextNode(guid.toString()));
				serverName.appendChild(document.createTextNode(name));
				serverHost.appendChild(document.createTextNode(host));
				serverUsername.appendChild(document.createTextNode(username));
				serverPassword.appendChild(document.createTextNode(password));
				serverRememberPassword.appendChild(document.createTextNode(rememberPassword));
				serverPort.appendChild(document.createTextNode(port));
				serverUseSSL.appendChild(document.createTextNode(useSSL));
				serverLocalIP.appendChild(document.createTextNode(local_ips));
				serverMycloudnas.appendChild(document.createTextNode(mycloudnas));
				serverDDNS.appendChild(document.createTextNode(ddns));
				serverExternailIP.appendChild(document.createTextNode(external_ip));
				serverLoginRefresh.appendChild(document.createTextNode(loginRefresh));
				// SongCacheNumber is always written as '500'. No parameter carries a value for it.
				songCacheNumber.appendChild(document.createTextNode("500"));
				serverWebDavPort.appendChild(document.createTextNode(webDavPort));
				serverModifiedTime.appendChild(document.createTextNode(modifiedTime));
				serverPhotoAutoUploadPath.appendChild(document.createTextNode(photoAutoUploadPath));
				serverNASUID.appendChild(document.createTextNode(nas_uid));
				serverFWversion.appendChild(document.createTextNode(fwVersion));
				serverMAC0.appendChild(document.createTextNode(mac0));
				// Ints are written as decimal text, for example 443 as '443', and the readers turn
				// them back with Integer.parseInt. The same temporary string is reused for each
				// numeric field.
				String strPortTmep = String.valueOf(internalHttpPort);
				serverInternalHttpPort.appendChild(document.createTextNode(strPortTmep));
				strPortTmep = String.valueOf(internalHttpsPort);
				serverInternalHttpsPort.appendChild(document.createTextNode(strPortTmep));
				strPortTmep = String.valueOf(externalHttpPort);
				serverExternalHttpPort.appendChild(document.createTextNode(strPortTmep));
				strPortTmep = String.valueOf(externalHttpsPort);
				serverExternalHttpsPort.appendChild(document.createTextNode(strPortTmep));
				serverLastConnect.appendChild(document.createTextNode(lastConnectAddr));
				serverLastPort.appendChild(document.createTextNode(lastConnectPort));
				serverAlreadyTryAddressList.appendChild(document.createTextNode(alreadyTryList));
				serverConnectList.appendChild(document.createTextNode(connectList));
				strPortTmep = String.valueOf(lastConnectType);
				serverLastConnectType.appendChild(document.createTextNode(strPortTmep));
				// Stored as '1' or '0'. The readers treat only '1' as true.
				serverIsRememberLoginFirstPriority.appendChild(document.createTextNode(rememberLoginFirstPriority == true? "1" : "0"));
				strPortTmep = String.valueOf(loginFirstPriority);
				serverLoginFirstPriority.appendChild(document.createTextNode(strPortTmep));
				
				serverNode.appendChild(ID);
				serverNode.appendChild(serverName);
				serverNode.appendChild(serverHost);
				serverNode.appendChild(serverUsername);
				serverNode.appendChild(serverPassword);
				serverNode.appendChild(serverRememberPassword);
				serverNode.appendChild(serverPort);
				serverNode.appendChild(serverUseSSL);
				serverNode.appendChild(serverLocalIP);
				serverNode.appendChild(serverMycloudnas);
				serverNode.appendChild(serverDDNS);
				serverNode.appendChild(serverExternailIP);
				serverNode.appendChild(serverLoginRefresh);
				serverNode.appendChild(songCacheNumber);
				serverNode.appendChild(serverWebDavPort);
				serverNode.appendChild(serverModifiedTime);
				serverNode.appendChild(serverPhotoAutoUploadPath);
				serverNode.appendChild(serverNASUID);
				serverNode.appendChild(serverFWversion);
				serverNode.appendChild(serverMAC0);
				serverNode.appendChild(serverInternalHttpPort);
				serverNode.appendChild(serverInternalHttpsPort);
				serverNode.appendChild(serverExternalHttpPort);
				serverNode.appendChild(serverExternalHttpsPort);
				serverNode.appendChild(serverLastConnect);
				serverNode.appendChild(serverLastPort);
				serverNode.appendChild(serverAlreadyTryAddressList);
				serverNode.appendChild(serverConnectList);
				serverNode.appendChild(serverLastConnectType);
				serverNode.appendChild(serverIsRememberLoginFirstPriority);
				serverNode.appendChild(serverLoginFirstPriority);

				serverListNode.appendChild(serverNode);

				String xmlString = FileController.xmltoStr(document);
				// The new entry is written first. setQsyncServerByServerID then re-reads this
				// content and adds the pointer in a second write.
				result = FileController.write(context, SERVER_LIST_PATH, xmlString);
				
				if (enableQsync) {
					// This overwrites result, so with enableQsync the return value reflects only
					// the pointer write.
					result = setQsyncServerByServerID(guid.toString());
				}
			
			} else {
				// Empty file: there is nothing to parse, so a new document holding just this entry
				// is built.
				result = createServer(name, host, username, password, rememberPassword, port, useSSL, local_ips, mycloudnas, ddns, external_ip, loginRefresh, webDavPort, modifiedTime,enableQsync, photoAutoUploadPath ,nas_uid, fwVersion, mac0,internalHttpPort, internalHttpsPort, externalHttpPort, externalHttpsPort, lastConnectAddr, lastConnectPort ,alreadyTryList, connectList, lastConnectType, rememberLoginFirstPriority,loginFirstPriority );
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	
	
	/**
	 * Builds a fresh document with a ServerList root holding one Server element with a new random
	 * UUID, and writes it over the file. newServer reaches it only when the file is empty. A
	 * ParserConfigurationException is caught without printing and leaves the result false.
	 */
	private synchronized boolean createServer(String name, String host,
			String username, String password, String rememberPassword, String port, String useSSL, String local_ips, String mycloudnas, String ddns, String external_ip, String loginRefresh, String webDavPort, String modifiedTime, boolean enableQsync, String photoAutoUploadPath,
			String nas_uid, String FWversion, String MAC0, int InternalHttpPort, int InternalHttpsPort, int ExternalHttpPort, int ExternalHttpsPort, String lastConnectAddr, String lastConnectPort,
			String alreadyTryList,String connectList, int lastConnectType, boolean rememberLoginFirstPriority , int loginFirstPriority) {
		UUID guid = UUID.randomUUID();
		boolean result = false;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			
			Document document = documentBuilder.newDocument();
			// ServerList is named only here and in createServerById. The other writers append to
			// whatever root the file already has.
			Element rootElement = document.createElement("ServerList");
			document.appendChild(rootElement);
			
				Element server = document.createElement("Server");
				
				Element ID = document.createElement("ID");
				Element serverName = document.createElement("ServerName");
				Element serverHost = document.createElement("ServerHost");
				Element serverUsername = document.createElement("username");
				Element serverPassword = document.createElement("password");
				Element serverRememberPassword = document.createElement("autoLogin");
				Element serverPort = document.createElement("port");
				Element serverUseSSL = document.createElement("useSSL");
				Element serverLocalIP = document.createElement("localip");
				Element serverMycloudnas = document.createElement("mycloudnas");
				Element serverDDNS = document.createElement("ddns");
				Element serverExternalIP = document.createElement("externalip");
				Element serverLoginRefresh = document.createElement("loginRefresh");
				Element songCacheNumber = document.createElement("SongCacheNumber");
				Element serverWebDavPort = document.createElement("WebDavPort");
				Element serverModifiedTime = document.createElement("ModifiedTime");
				Element serverPhotoAutoUploadPath = document.createElement("PhotoAutoUploadPath");
				Element serverNASUID = document.createElement("NASUID");
				Element serverFWversion = document.createElement("FWversion");
				Element serverMAC0 = document.createElement("MAC0");
				Element serverInternalHttpPort = document.createElement("InternalHttpPort");
				Element serverInternalHttpsPort = document.createElement("InternalHttpsPort");
				Element serverExternalHttpPort = document.createElement("ExternalHttpPort");
				Element serverExternalHttpsPort = document.createElement("ExternalHttpsPort");
				Element serverLastConnect = document.createElement("LastConnectAddr");
				Element serverLastPort = document.createElement("LastConnectPort");
				Element serverAlreadyTryAddressList = document.createElement("AlreadyTryAddressList");
				Element serverConnectList = document.createElement("connectList");
				Element serverLastConnectType = document.createElement("LastConnectType");
				Element serverIsRememberLoginFirstPriority = document.createElement("RememberLoginFirstPriority");
				Element serverLoginFirstPriority= document.createElement("LoginFirstPriority");
				
				ID.appendChild(document.createTextNode(guid.toString()));
				serverName.appendChild(document.createTextNode(name));
				serverHost.appendChild(document.createTextNode(host));
				serverUsername.appendChild(document.createTextNode(username));
				serverPassword.appendChild(document.createTextNode(password));
				serverRememberPassword.appendChild(document.createTextNode(rememberPassword));
				serverPort.appendChild(document.createTextNode(port));
				serverUseSSL.appendChild(document.createTextNode(useSSL));
				serverLocalIP.appendChild(document.createTextNode(local_ips));
				serverMycloudnas.appendChild(document.createTextNode(mycloudnas));
				serverDDNS.appendChild(document.createTextNode(ddns));
				serverExternalIP.appendChild(document.createTextNode(external_ip));
				serverLoginRefresh.appendChild(document.createTextNode(loginRefresh));
				// Like the other writers, this stores the fixed '500' for SongCacheNumber.
				songCacheNumber.appendChild(document.createTextNode("500"));
				serverWebDavPort.appendChild(document.createTextNode(webDavPort));
				serverModifiedTime.appendChild(document.createTextNode(modifiedTime));
				serverPhotoAutoUploadPath.appendChild(document.createTextNode(photoAutoUploadPath));
				serverNASUID.appendChild(document.createTextNode(nas_uid));
				serverFWversion.appendChild(document.createTextNode(FWversion));
				serverMAC0.appendChild(document.createTextNode(MAC0));	
				String strPortTmep = String.valueOf(InternalHttpPort);
				serverInternalHttpPort.appendChild(document.createTextNode(strPortTmep));	
				strPortTmep = String.valueOf(InternalHttpsPort);
				serverInternalHttpsPort.appendChild(document.createTextNode(strPortTmep));	
				strPortTmep = String.valueOf(ExternalHttpPort);
				serverExternalHttpPort.appendChild(document.createTextNode(strPortTmep));	
				strPortTmep = String.valueOf(ExternalHttpsPort);
				serverExternalHttpsPort.appendChild(document.createTextNode(strPortTmep));
				serverLastConnect.appendChild(document.createTextNode(lastConnectAddr));
				serverLastPort.appendChild(document.createTextNode(lastConnectPort));
				serverAlreadyTryAddressList.appendChild(document.createTextNode(alreadyTryList));
				serverConnectList.appendChild(document.createTextNode(connectList));
				strPortTmep = String.valueOf(lastConnectType);
				serverLastConnectType.appendChild(document.createTextNode(strPortTmep));	
				serverIsRememberLoginFirstPriority.appendChild(document.createTextNode(rememberLoginFirstPriority == true? "1" : "0"));
				strPortTmep = String.valueOf(loginFirstPriority);
				serverLoginFirstPriority.appendChild(document.createTextNode(strPortTmep));

				server.appendChild(ID);
				server.appendChild(serverName);
				server.appendChild(serverHost);
				server.appendChild(serverUsername);
				server.appendChild(serverPassword);
				server.appendChild(serverRememberPassword);
				server.appendChild(serverPort);
				server.appendChild(serverUseSSL);
				server.appendChild(serverLocalIP);
				server.appendChild(serverMycloudnas);
				server.appendChild(serverDDNS);
				server.appendChild(serverExternalIP);
				server.appendChild(serverLoginRefresh);
				server.appendChild(songCacheNumber);
				server.appendChild(serverWebDavPort);
				server.appendChild(serverModifiedTime);
				server.appendChild(serverPhotoAutoUploadPath);
				server.appendChild(serverNASUID);
				server.appendChild(serverFWversion);
				server.appendChild(serverMAC0);
				server.appendChild(serverInternalHttpPort);
				server.appendChild(serverInternalHttpsPort);
				server.appendChild(serverExternalHttpPort);
				server.appendChild(serverExternalHttpsPort);
				server.appendChild(serverLastConnect);
				server.appendChild(serverLastPort);
				server.appendChild(serverAlreadyTryAddressList);
				server.appendChild(serverConnectList);
				server.appendChild(serverLastConnectType);
				server.appendChild(serverIsRememberLoginFirstPriority);
				server.appendChild(serverLoginFirstPriority);

			rootElement.appendChild(server);
			String xmlString = FileController.xmltoStr(document);
			// The order matters here. setQsyncServerByServerID reads the file, and before this
			// write the file was empty, which would make it report true without storing the
			// pointer.
			result = FileController.write(context, SERVER_LIST_PATH, xmlString);
			
			if (enableQsync) {
				// The pointer is set to the same UUID as the new entry, so getQsyncServer can
				// resolve it.
				result = setQsyncServerByServerID(guid.toString());
			}
			
		} catch (ParserConfigurationException e) {
		}
		return result;
	}

	/**
	 * Re-adds server under a caller-given ID after stamping it with updateModifiedTime, so the new
	 * time is part of what is written. Returns false without touching the file when the ID is null
	 * or '', or when server is null. The two address lists are joined with ';' as in newServer.
	 */
	public synchronized boolean newServerById(String serverID, Server server)
	{
		if(serverID != null && !serverID.equals("") && server != null)
		{
			server.updateModifiedTime();
			return newServerById(serverID, server.getName(), server.getHost(), server.getUsername(),
					server.getPassword(), server.getDoRememberPassword(), server.getPort(), 
					server.getSSL(), server.getLocalIPstring(), server.getMycloudnas(), server.getDDNS(), 
					server.getExternalIP(), server.getLoginRefresh(), server.getWebDavPort(), server.getModifiedTime(),
					server.getEnableQsync(), server.getPhotoAutoUploadPath(),server.getNASUid(),server.getFWversion(),
					server.getMAC0(), server.getInternalHttpPort(),server.getInternalHttpsPort(),server.getExternalHttpPort()
					,server.getExternalHttpsPort(),server.getLastConnectAddr(),server.getLastConnectPort(),
					ConverIPListToString(server.GetAlreadytryList()),ConverIPListToString(server.GetConnectList()), server.getLastConnectType(),
					server.isRememberLoginFirstPriority(),server.getLoginFirstPriority());
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Works like the two-argument form, except that updateModifiedTime runs only when requested.
	 * updateServerList passes false to keep the stored time.
	 */
	public synchronized boolean newServerById(String serverID, Server server, boolean updateModifiedTime)
	{
		if(serverID != null && !serverID.equals("") && server != null)
		{
			if(updateModifiedTime)
				server.updateModifiedTime();
			return newServerById(serverID, server.getName(), server.getHost(), server.getUsername(),
					server.getPassword(), server.getDoRememberPassword(), server.getPort(), 
					server.getSSL(), server.getLocalIPstring(), server.getMycloudnas(), server.getDDNS(), 
					server.getExternalIP(), server.getLoginRefresh(), server.getWebDavPort(), server.getModifiedTime(),
					server.getEnableQsync(), server.getPhotoAutoUploadPath(),server.getNASUid(),server.getFWversion(),
					server.getMAC0(), server.getInternalHttpPort(),server.getInternalHttpsPort(),server.getExternalHttpPort()
					,server.getExternalHttpsPort(),server.getLastConnectAddr(),server.getLastConnectPort(),
					ConverIPListToString(server.GetAlreadytryList()),ConverIPListToString(server.GetConnectList()), server.getLastConnectType(),
					server.isRememberLoginFirstPriority(),server.getLoginFirstPriority());
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Appends a Server element with the given ID and rewrites the file. It does not look for an
	 * existing element with that ID, so callers delete it first, as updateServer and
	 * updateServerList do through deleteServer. With an empty file it delegates to
	 * createServerById. Afterwards the QsyncServer pointer is set to this ID when enableQsync is
	 * true, or cleared when it currently names this ID.
	 */
	public synchronized boolean newServerById(String serverID,String name,
			String host, String username, String password, String rememberPassword, String port,
			String useSSL, String local_ips, String mycloudnas, String ddns, String external_ip, String loginRefresh, String webDavPort, String modifiedTime, boolean enableQsync, String photoAutoUploadPath,
			String nas_uid, String fwVersion, String mac0, int internalHttpPort, int internalHttpsPort, int externalHttpPort, int externalHttpsPort, 
			String lastConnectAddr, String lastConnectPort, String alreadyTryList, String connectList, 
			int lastConnectType ,boolean rememberLoginFirstPriority, int loginFirstPriority) {
		boolean result = false;
		try {
			String serverXMLInfo = FileController.read(context, SERVER_LIST_PATH);
			if (serverXMLInfo.length() > 0) {
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				InputSource inStream = new InputSource();
				inStream.setCharacterStream(new StringReader(serverXMLInfo));

				Document document = documentBuilder.parse(inStream);
				Element serverListNode = document.getDocumentElement();
				
				Element serverNode = document.createElement("Server");
				
				Element ID = document.createElement("ID");
				Element serverName = document.createElement("ServerName");
				Element serverHost = document.createElement("ServerHost");
				Element serverUsername = document.createElement("username");
				Element serverPassword = document.createElement("password");
				Element serverRemeberPassword = document.createElement("autoLogin");
				Element serverPort = document.createElement("port");
				Element serverUseSSL = document.createElement("useSSL");
				Element serverLocalIP = document.createElement("localip");
				Element serverMycloudnas = document.createElement("mycloudnas");
				Element serverDDNS = document.createElement("ddns");
				Element serverExternalIP = document.createElement("externalip");
				Element serverLoginRefresh = document.createElement("loginRefresh");
				Element songCacheNumber = document.createElement("SongCacheNumber");
				Element serverWebDavPort = document.createElement("WebDavPort");
				Element serverModifiedTime = document.createElement("ModifiedTime");
				Element serverPhotoAutoUploadPath = document.createElement("PhotoAutoUploadPath");
				Element serverNASUID = document.createElement("NASUID");
				Element serverFWversion = document.createElement("FWversion");
				Element serverMAC0 = document.createElement("MAC0");
				Element serverInternalHttpPort = document.createElement("InternalHttpPort");
				Element serverInternalHttpsPort = document.createElement("InternalHttpsPort");
				Element serverExternalHttpPort = document.createElement("ExternalHttpPort");
				Element serverExternalHttpsPort = document.createElement("ExternalHttpsPort");
				Element serverLastConnect = document.createElement("LastConnectAddr");
				Element serverLastPort = document.createElement("LastConnectPort");
				Element serverAlreadyTryAddressList = document.createElement("AlreadyTryAddressList");
				Element serverConnectList = document.createElement("connectList");
				Element serverLastConnectType = document.createElement("LastConnectType");
				Element serverIsRememberLoginFirstPriority = document.createElement("RememberLoginFirstPriority");
				Element serverLoginFirstPriority= document.createElement("LoginFirstPriority");
				
				// The caller's ID is written as given, so an entry keeps its ID across a delete
				// and re-add, and pointers that name it stay valid.
				ID.appendChild(document.createTextNode(serverID));
				serverName.appendChild(document.createTextNode(name));
				serverHost.appendChild(document.createTextNode(host));
				serverUsername.appendChild(document.createTextNode(username));
				serverPassword.appendChild(document.createTextNode(password));
				serverRemeberPassword.appendChild(document.createTextNode(rememberPassword));
				serverPort.appendChild(document.createTextNode(port));
				serverUseSSL.appendChild(document.createTextNode(useSSL));
				serverLocalIP.appendChild(document.createTextNode(local_ips));
				serverMycloudnas.appendChild(document.createTextNode(mycloudnas));
				serverDDNS.appendChild(document.createTextNode(ddns));
				serverExternalIP.appendChild(document.createTextNode(external_ip));
				serverLoginRefresh.appendChild(document.createTextNode(loginRefresh));
				songCacheNumber.appendChild(document.createTextNode("500"));
				serverWebDavPort.appendChild(document.createTextNode(webDavPort));
				serverModifiedTime.appendChild(document.createTextNode(modifiedTime));
				serverPhotoAutoUploadPath.appendChild(document.createTextNode(photoAutoUploadPath));
				serverNASUID.appendChild(document.createTextNode(nas_uid));
				serverFWversion.appendChild(document.createTextNode(fwVersion));
				serverMAC0.appendChild(document.createTextNode(mac0));	
				String strPortTmep = String.valueOf(internalHttpPort);
				serverInternalHttpPort.appendChild(document.createTextNode(strPortTmep));	
				strPortTmep = String.valueOf(internalHttpsPort);
				serverInternalHttpsPort.appendChild(document.createTextNode(strPortTmep));	
				strPortTmep = String.valueOf(externalHttpPort);
				serverExternalHttpPort.appendChild(document.createTextNode(strPortTmep));	
				strPortTmep = String.valueOf(externalHttpsPort);
				serverExternalHttpsPort.appendChild(document.createTextNode(strPortTmep));
				serverLastConnect.appendChild(document.createTextNode(lastConnectAddr));
				serverLastPort.appendChild(document.createTextNode(lastConnectPort));
				serverAlreadyTryAddressList.appendChild(document.createTextNode(alreadyTryList));
				serverConnectList.appendChild(document.createTextNode(connectList));
				strPortTmep = String.valueOf(lastConnectType);
				serverLastConnectType.appendChild(document.createTextNode(strPortTmep));	
				// Stored as '1' or '0', the same encoding the readers decode.
				serverIsRememberLoginFirstPriority.appendChild(document.createTextNode(rememberLoginFirstPriority == true? "1" : "0"));
				strPortTmep = String.valueOf(loginFirstPriority);
				serverLoginFirstPriority.appendChild(document.createTextNode(strPortTmep));
				
				serverNode.appendChild(ID);
				serverNode.appendChild(serverName);
				serverNode.appendChild(serverHost);
				serverNode.appendChild(serverUsername);
				serverNode.appendChild(serverPassword);
				serverNode.appendChild(serverRemeberPassword);
				serverNode.appendChild(serverPort);
				serverNode.appendChild(serverUseSSL);
				serverNode.appendChild(serverLocalIP);
				serverNode.appendChild(serverMycloudnas);
				serverNode.appendChild(serverDDNS);
				serverNode.appendChild(serverExternalIP);
				serverNode.appendChild(serverLoginRefresh);
				serverNode.appendChild(songCacheNumber);
				serverNode.appendChild(serverWebDavPort);
				serverNode.appendChild(serverModifiedTime);
				serverNode.appendChild(serverPhotoAutoUploadPath);
				serverNode.appendChild(serverNASUID);
				serverNode.appendChild(serverFWversion);
				serverNode.appendChild(serverMAC0);
				serverNode.appendChild(serverInternalHttpPort);
				serverNode.appendChild(serverInternalHttpsPort);
				serverNode.appendChild(serverExternalHttpPort);
				serverNode.appendChild(serverExternalHttpsPort);
				serverNode.appendChild(serverLastConnect);
				serverNode.appendChild(serverLastPort);
				serverNode.appendChild(serverAlreadyTryAddressList);
				serverNode.appendChild(serverConnectList);
				serverNode.appendChild(serverLastConnectType);
				serverNode.appendChild(serverIsRememberLoginFirstPriority);
				serverNode.appendChild(serverLoginFirstPriority);
				
				serverListNode.appendChild(serverNode);
				

				String xmlString = FileController.xmltoStr(document);
				// The entry is written before the pointer logic below, because both getQsyncServer
				// and setQsyncServerByServerID read the file.
				result = FileController.write(context, SERVER_LIST_PATH, xmlString);
				
				if (enableQsync) {
					result = setQsyncServerByServerID(serverID);
				} else {
					// getQsyncServer re-reads the file that was just written. When the pointer
					// names this ID, '' clears it, so an entry saved without the flag is no longer
					// the selected one. The result of that clearing write is not folded into
					// result.
					Server qsyncServer = getQsyncServer();
					
					if(qsyncServer != null && qsyncServer.getID().equals(serverID)) {
						setQsyncServerByServerID("");
					}
				}
				
			} else {
				// Empty file: a new document is built holding this entry under its own ID.
				result = createServerById(serverID, name, host, username, password, rememberPassword, port, useSSL, local_ips, mycloudnas, ddns, external_ip, loginRefresh, webDavPort, modifiedTime,enableQsync, photoAutoUploadPath ,nas_uid, fwVersion, mac0,internalHttpPort, internalHttpsPort, externalHttpPort, externalHttpsPort, lastConnectAddr, lastConnectPort ,alreadyTryList, connectList, lastConnectType, rememberLoginFirstPriority,loginFirstPriority );
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Works like createServer but uses the caller's ID, and receives the
	 * RememberLoginFirstPriority flag as isRemember. It writes a new document holding only this
	 * entry, so it replaces whatever the file held. newServerById routes here only for an empty
	 * file. A ParserConfigurationException is caught without printing and leaves the result false.
	 */
	private synchronized boolean createServerById(String serverID,String name,
			String host, String username, String password, String rememberPassword, String port,
			String useSSL, String local_ips, String mycloudnas, String ddns, String external_ip, String loginRefresh, String webDavPort, String modifiedTime, boolean enableQsync, String photoAutoUploadPath,
			String nas_uid, String FWversion, String MAC0, int InternalHttpPort, int InternalHttpsPort, int ExternalHttpPort, int ExternalHttpsPort,
			String lastConnectAddr, String lastConnectPort, String alreadyTryList, String connectList,int lastConnectType, boolean isRemember , int loginFirstPriority) {
		boolean result = false;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			Document document = documentBuilder.newDocument();
			Element rootElement = document.createElement("ServerList");
			document.appendChild(rootElement);
			
			Element server = document.createElement("Server");
			
			Element ID = document.createElement("ID");
			Element serverName = document.createElement("ServerName");
			Element serverHost = document.createElement("ServerHost");
			Element serverUsername = document.createElement("username");
			Element serverPassword = document.createElement("password");
			Element serverRememberPassword = document.createElement("autoLogin");
			Element serverPort = document.createElement("port");
			Element serverUseSSL = document.createElement("useSSL");
			Element serverLocalIP = document.createElement("localip");
			Element serverMycloudnas = document.createElement("mycloudnas");
			Element serverDDNS = document.createElement("ddns");
			Element serverExternalIP = document.createElement("externalip");
			Element serverLoginRefresh = document.createElement("loginRefresh");
			Element songCacheNumber = document.createElement("SongCacheNumber");
			Element serverWebDavPort = document.createElement("WebDavPort");
			Element serverModifiedTime = document.createElement("ModifiedTime");
			Element serverPhotoAutoUploadPath = document.createElement("PhotoAutoUploadPath");
			Element serverNASUID = document.createElement("NASUID");
			Element serverFWversion = document.createElement("FWversion");
			Element serverMAC0 = document.createElement("MAC0");
			Element serverInternalHttpPort = document.createElement("InternalHttpPort");
			Element serverInternalHttpsPort = document.createElement("InternalHttpsPort");
			Element serverExternalHttpPort = document.createElement("ExternalHttpPort");
			Element serverExternalHttpsPort = document.createElement("ExternalHttpsPort");
			Element serverLastConnect = document.createElement("LastConnectAddr");
			Element serverLastPort = document.createElement("LastConnectPort");
			Element serverAlreadyTryAddressList = document.createElement("AlreadyTryAddressList");
			Element serverConnectList = document.createElement("connectList");
			Element serverLastConnectType = document.createElement("LastConnectType");
			Element serverIsRememberLoginFirstPriority = document.createElement("RememberLoginFirstPriority");
			Element serverLoginFirstPriority= document.createElement("LoginFirstPriority");
			
			// The ID comes from the caller rather than from a new UUID.
			ID.appendChild(document.createTextNode(serverID));
			serverName.appendChild(document.createTextNode(name));
			serverHost.appendChild(document.createTextNode(host));
			serverUsername.appendChild(document.createTextNode(username));
			serverPassword.appendChild(document.createTextNode(password));
			serverRememberPassword.appendChild(document.createTextNode(rememberPassword));
			serverPort.appendChild(document.createTextNode(port));
			serverUseSSL.appendChild(document.createTextNode(useSSL));
			serverLocalIP.appendChild(document.createTextNode(local_ips));
			serverMycloudnas.appendChild(document.createTextNode(mycloudnas));
			serverDDNS.appendChild(document.createTextNode(ddns));
			serverExternalIP.appendChild(document.createTextNode(external_ip));
			serverLoginRefresh.appendChild(document.createTextNode(loginRefresh));
			songCacheNumber.appendChild(document.createTextNode("500"));
			serverWebDavPort.appendChild(document.createTextNode(webDavPort));
			serverModifiedTime.appendChild(document.createTextNode(modifiedTime));
			serverPhotoAutoUploadPath.appendChild(document.createTextNode(photoAutoUploadPath));
			serverNASUID.appendChild(document.createTextNode(nas_uid));
			serverFWversion.appendChild(document.createTextNode(FWversion));
			serverMAC0.appendChild(document.createTextNode(MAC0));
			String strPortTmep = String.valueOf(InternalHttpPort);
			serverInternalHttpPort.appendChild(document.createTextNode(strPortTmep));	
			strPortTmep = String.valueOf(InternalHttpsPort);
			serverInternalHttpsPort.appendChild(document.createTextNode(strPortTmep));	
			strPortTmep = String.valueOf(ExternalHttpPort);
			serverExternalHttpPort.appendChild(document.createTextNode(strPortTmep));	
			strPortTmep = String.valueOf(ExternalHttpsPort);
			serverExternalHttpsPort.appendChild(document.createTextNode(strPortTmep));
			serverLastConnect.appendChild(document.createTextNode(lastConnectAddr));
			serverLastPort.appendChild(document.createTextNode(lastConnectPort));
			serverAlreadyTryAddressList.appendChild(document.createTextNode(alreadyTryList));
			serverConnectList.appendChild(document.createTextNode(connectList));
			strPortTmep = String.valueOf(lastConnectType);
			serverLastConnectType.appendChild(document.createTextNode(strPortTmep));	
			// isRemember is the RememberLoginFirstPriority flag, stored as '1' or '0'.
			serverIsRememberLoginFirstPriority.appendChild(document.createTextNode(isRemember? "1" : "0"));
			strPortTmep = String.valueOf(loginFirstPriority);
			serverLoginFirstPriority.appendChild(document.createTextNode(strPortTmep));
			
			server.appendChild(ID);
			server.appendChild(serverName);
			server.appendChild(serverHost);
			server.appendChild(serverUsername);
			server.appendChild(serverPassword);
			server.appendChild(serverRememberPassword);
			server.appendChild(serverPort);
			server.appendChild(serverUseSSL);
			server.appendChild(serverLocalIP);
			server.appendChild(serverMycloudnas);
			server.appendChild(serverDDNS);
			server.appendChild(serverExternalIP);
			server.appendChild(serverLoginRefresh);
			server.appendChild(songCacheNumber);
			server.appendChild(serverWebDavPort);
			server.appendChild(serverModifiedTime);
			server.appendChild(serverPhotoAutoUploadPath);
			server.appendChild(serverNASUID);
			server.appendChild(serverFWversion);
			server.appendChild(serverMAC0);
			server.appendChild(serverInternalHttpPort);
			server.appendChild(serverInternalHttpsPort);
			server.appendChild(serverExternalHttpPort);
			server.appendChild(serverExternalHttpsPort);
			server.appendChild(serverLastConnect);
			server.appendChild(serverLastPort);
			server.appendChild(serverAlreadyTryAddressList);
			server.appendChild(serverConnectList);
			server.appendChild(serverLastConnectType);
			server.appendChild(serverIsRememberLoginFirstPriority);
			server.appendChild(serverLoginFirstPriority);

			rootElement.appendChild(server);

			String xmlString = FileController.xmltoStr(document);
			// Written first, so that setQsyncServerByServerID finds a non-empty file and stores
			// the pointer instead of returning early.
			result = FileController.write(context, SERVER_LIST_PATH, xmlString);
			
			if (enableQsync) {
				// With enableQsync, the return value becomes the pointer write's result and no
				// longer the entry write's.
				result = setQsyncServerByServerID(serverID);
			}
		} catch (ParserConfigurationException e) {

		}
		return result;
	}
}
