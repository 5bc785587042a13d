/*
 * Runs the login handshake and the follow-up checks against a NAS web CGI interface over HTTP or
 * HTTPS. Responses come back as raw text and are parsed as XML (CommonFunctions or DOM) or as
 * JSONObject. login tries a list of candidate addresses in turn, picks a port for each, optionally
 * maps it through a local tunnel, and builds a Session from the first accepted reply. verify,
 * logout, getNASMac0Info and the Qsync methods then reuse that Session's scheme prefix, host and
 * port. Outcomes travel through the shared ErrorHandlingContext error code and cancel flag, while
 * Parameter.webServerPort and the server record are updated as side effects.
 */
package com.zendavel.login.controller;

import android.os.Build;
import android.os.SystemClock;

import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.common.connectivity.TutkTunnelWrapper;
import com.zendavel.common.connectivity.VlinkController;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.errorhandling.ErrorCode;
import com.zendavel.common.util.PasswordEncode;
import com.zendavel.login.common.CommonFunctions;
import com.zendavel.com.qgetpro.login.common.SystemConfig;
import com.zendavel.login.common.component.IPInfoItem;
import com.zendavel.login.common.component.LoginStatusListener;
import com.zendavel.login.common.component.Session;
import com.zendavel.login.common.util.HttpRequestHelper;
import com.zendavel.common.errorhandling.ErrorHandlingContext;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.login.vo.Server;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds only static methods and static fields, so every caller in the process shares the port
 * fields and whatever each call writes into Parameter.
 */
public class AuthController {
	/**
	 * Result codes for the Qsync calls: 0 is success and 1 is failure. The two negative values
	 * match the server's own "status" numbers, so getQsyncSid can return that status unchanged.
	 */
	public static final int WMF2_FAILED=1;
	public static final int WMF2_SUCCESS=0;
	public static final int WMF2_QSYNC_NOT_ENABLE = -1;
	public static final int WMF2_NOT_QSYNC_USER = -2;
	/**
	 * Caps the recursive getQsyncSid retries. The counter starts at 0 and the request is skipped
	 * once the counter passes 5, so counters 0 through 5 each send one request. Added to the first
	 * call, that is at most seven requests, each retry preceded by a one-second sleep.
	 */
	private static final int MAX_LOGIN_RETRY_COUNT = 5;
    /**
     * Nothing in this class assigns these four fields, so the getters below return 0 unless other
     * code sets them. login reads its ports from Server and VlinkController instead.
     */
    public static int mInternalHttpPort = 0;
    public static int mInternalHttpsPort = 0;
    public static int mExternalHttpPort = 0;
    public static int mExternalHttpsPort = 0;
	/**
	 * Lower-case marker matched against host names and addresses. A match selects the vlink host
	 * name, and the address is treated as external (port type 2).
	 */
	public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
	/**
	 * Session.getSSL() returns one of these two prefixes, and the Session-based methods compare it
	 * against SSLOFF. Server.getSSL() instead returns "1" or "0".
	 */
	public static final String SSLOFF = "http://";
    public static final String SSLON  = "https://";

    public static int getInternalHttpPort()
    {
        return mInternalHttpPort;
    }

    public static int getInternalHttpsPort()
    {
        return mInternalHttpsPort;
    }

    public static int getExternalHttpPort()
    {
        return mExternalHttpPort;
    }

    public static int getExternalHttpsPort()
    {
        return mExternalHttpsPort;
    }
    /**
     * Returns true only when the unauthenticated authLogin reply has WFM2 equal to 1 and one of
     * two further conditions holds. Either the firmware/admin shortcut applies, or the app list
     * fetched with the session's sid contains "webFileManager". Every other outcome returns false,
     * even where a specific error code (13, 14 or 15) was set. Session.getPort() is concatenated
     * straight after the host with no separator.
     */
    public static boolean validateFileStationStatus(Session session, ErrorHandlingContext ctx) {
    	String insertDomain = "";
		boolean result = false;
    	try {
    		insertDomain = session.getServerHost();
    		if (insertDomain != "") {
	    		String destUrl = session.getSSL() + insertDomain + session.getPort() + "/cgi-bin/authLogin.cgi";
	    		DebugLog.log("destUrl: " + destUrl);
	    		String xmlstring = "";
	    		
	    		// The flag picks the connection class. True opens a plain HttpURLConnection, and
	    		// false casts to HttpsURLConnection, so the flag must agree with the URL scheme.
	    		if(session.getSSL().equals(SSLOFF))
	    			xmlstring = setRequest(session, null, destUrl, true, ctx);
	    		else
	    			xmlstring = setRequest(session, null, destUrl, false, ctx);
	    		
	    		DebugLog.log("response: " + xmlstring.toString());
	    		
	    		// Cancellation is checked before parsing so a cancelled run returns without
	    		// overwriting the error code the cancelling side left.
	    		if(ctx != null && ctx.isCancelled()) {
	    			return result;
	    		}
	    		
	    		if(xmlstring != null && xmlstring.length() > 0) {
	    			
	    			// parseInt throws if the WFM2 tag is missing or not numeric. The catch below
	    			// turns that into error code 2.
	    			int enable = Integer.parseInt((new CommonFunctions(xmlstring.toString()).getTagValue("WFM2")));    			
	    			if(enable == 1)
	    			{
	    				// Skips the app-permission query when validNASFWversion rejects the
	    				// firmware for LOGIN_QFILE_PREMISSION or the user name is exactly "admin".
	    				// Either case counts as success.
	    				if (!ErrorCode.validNASFWversion(ErrorCode.LOGIN_QFILE_PREMISSION, session.getFirmwareVersion()) || session.getUsername().equals("admin")) {
                    		ctx.setErrorCode(0);
                    		return true;
                    	}
	    				destUrl = session.getSSL() + insertDomain + session.getPort() + "/cgi-bin/sysinfoReq.cgi?appsjson=1&sid=" + session.getSid();
	        			String xmlData = "";
	        			 if(session.getSSL().equals(SSLOFF))
	    	        			xmlData = setRequest(session, null, destUrl, true, ctx);
	    	        		else
	    	        			xmlData = setRequest(session, null, destUrl, false, ctx);
                        if (ctx != null && ctx.isCancelled()) {
                            return result;
                        }
	        			// An empty app-list reply ends the session on the NAS before reporting
	        			// code 15. A non-empty reply without the marker reports 15 but leaves the
	        			// login in place.
	        			if(xmlData.length() > 0)
                        {
	        				// This is a plain substring search over the whole reply text, so the
	        				// marker anywhere in the JSON grants permission.
	        				boolean hasWebFileManagerPermission = xmlData.contains("webFileManager");
	        				if(hasWebFileManagerPermission)
                            {
                                ctx.setErrorCode(0);
                                return true;
                            }
                            else
                            {
                                ctx.setErrorCode(15);
                            }
                        }
                        else
                        {
                            logout(session, ctx);
                            ctx.setErrorCode(15);
	        			}
	        			
	    			}
	    			else
    				{
                        // When WFM2 is not 1, admins get code 13 and everyone else gets 14. No
                        // logout is done here.
                        if (session.isAdmin())
                            ctx.setErrorCode(13);
                        else
                            ctx.setErrorCode(14);
	    			}
	    			// result is never assigned true on this path, so the codes set above always
	    			// come with a false return.
	    			return result;
	    		}
    		}
    	} catch (Exception e1) {
    		e1.printStackTrace();
    	} 
    	
		// Reached after an exception, an empty reply or an empty host. The cancelled paths
		// returned earlier, so only these get code 2.
		if(ctx != null)
			ctx.setErrorCode(2);
    	
    	return result;
    }
    /**
     * Returns a service port as text, starting from the defaults 443 (HTTPS) or 8080 (HTTP). The
     * controller's lookups run as a chain: vlink id when it is missing, then device id once an id
     * exists, then service ports once a device id exists. Any positive port it then reports
     * replaces the default and is copied into the Server record. Example: with HTTPS, an external
     * port of 0 and an internal port of 5001, an isInternal call returns "5001", while an external
     * call returns "443".
     */
    public static String getVlinkPortInfo(String vlinkHostName, Server server, VlinkController vlinkController, ErrorHandlingContext ctx,boolean isInternal)
    {
        String externalPort = "";
        String internalPort = "";
        LoginStatusListener statusListener = ctx.getLoginStatusListener();
        try {
			// Server.getSSL() "1" selects the HTTPS pair of ports; anything else selects HTTP.
			if (server.getSSL().equals("1")) {
				externalPort = "443";
				internalPort = "443";
			} else {
				externalPort = "8080";
				internalPort = "8080";
			}

			if ((vlinkHostName != null) && (vlinkHostName.length() > 0)) {

				if(vlinkController != null)
				{
					boolean vlinkSuccess = false;
					// Each fetch runs only when its prerequisite is present and its own result is
					// absent, so a controller reused across calls skips lookups it already
					// completed.
					if(vlinkController.getVlinkId().isEmpty())
						vlinkSuccess = vlinkController.fetchVlinkInfo(vlinkHostName);
					if( !vlinkSuccess && statusListener != null ) statusListener.showInformationInToast("TUTK fetchVlinkInfo fail");
					
					if(!vlinkController.getVlinkId().isEmpty() && vlinkController.getDeviceId().isEmpty())
						vlinkSuccess = vlinkController.fetchDeviceId(vlinkHostName);
					if( !vlinkSuccess && statusListener != null ) statusListener.showInformationInToast("TUTK fetchDeviceId fail");
					
					if(vlinkController.getDeviceId().length() > 0)
						vlinkSuccess = vlinkController.fetchServicePorts(vlinkController.getDeviceId());
					if( !vlinkSuccess && statusListener != null ) statusListener.showInformationInToast("TUTK fetchServicePorts fail");
					
					if (server.getSSL().equals("1")) {
						int httpsExternalPort = vlinkController
								.getHttpsExternalServicePort();
						if (httpsExternalPort > 0) {
							externalPort = Integer.valueOf(httpsExternalPort)
									.toString();
							// The context is given the controller only when it actually supplied a
							// usable port.
							ctx.setVlinkController(vlinkController);
							
						}
						
						int httpsInternalPort = vlinkController
								.getHttpsInternalServicePort();
						if (httpsInternalPort > 0) {
							internalPort = Integer.valueOf(httpsInternalPort)
									.toString();
							ctx.setVlinkController(vlinkController);
						}
					}  else {
						int httpExternalPort = vlinkController.getHttpExternalServicePort();
						if (httpExternalPort > 0) {
							externalPort = Integer.valueOf(httpExternalPort)
									.toString();
							ctx.setVlinkController(vlinkController);

						}
						int httpInternalPort = vlinkController
								.getHttpInternalServicePort();
						if (httpInternalPort > 0) {
							internalPort = Integer.valueOf(httpInternalPort)
									.toString();
							ctx.setVlinkController(vlinkController);
						}
					}
					// All four ports are copied regardless of scheme, so login's later fallbacks
					// through server.getInternalHttpsPort() and the others can find them.
					if (vlinkController.getHttpsInternalServicePort() > 0) {
						server.setInternalHttpsPort(vlinkController
								.getHttpsInternalServicePort());

						
					}
					if (vlinkController.getHttpInternalServicePort() > 0) {
						server.setInternalHttpPort(vlinkController
								.getHttpInternalServicePort());
						
					}
					if (vlinkController.getHttpsExternalServicePort() > 0) {
						server.setExternalHttpsPort(vlinkController
								.getHttpsExternalServicePort());
						
					}
					if (vlinkController.getHttpExternalServicePort() > 0) {
						server.setExternalHttpPort(vlinkController
								.getHttpExternalServicePort());
						
					}
				} else
					statusListener.showInformationInToast("vlinkController is null");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// For external use the caller gets the external port; only the return value changes, not
		// the Server record.
		if(!isInternal)// use the external port
			internalPort = externalPort;
		
		return internalPort;
	}

	/**
	 * Returns a populated Session only on a successful authLogin. Otherwise it returns an empty
	 * Session, and the real outcome is in ctx's error code. Each candidate address is tried at
	 * most once per login, unless flagged one-try or of type 5. Its port is resolved from
	 * controller, server or user input. A failed try may be retried once with a refreshed vlink
	 * port, then a success is checked against firmware, MAC0 and file-station permission. ctx is
	 * dereferenced without a null check in several places, so callers pass a non-null context.
	 */
	public static Session login(Server server, VlinkController vlinkController, ArrayList<IPInfoItem> mAddressList, ErrorHandlingContext ctx) {
		String port = "";
		String vlinkHostName = "";
		Session session = new Session();
		boolean bCheckMac0 = true;
		// Two port tracks are kept. port is the service port used for authLogin, while the web*
		// values and Parameter.webServerPort track the web server port that ends up in
		// Session.setWebDavPort.
		Parameter.webServerPort = 80;
		int webInternalPort = 80;
		int webExternalPort = 80;
		int webMappedPort = 80;
		if(server.getSSL().equals("1"))
		{
			Parameter.webServerPort = 8081;
			webInternalPort = 8081;
			webExternalPort = 8081;
			webMappedPort = 8081;
		}
		try {
			// The configured host takes precedence over the mycloudnas field when both contain the
			// marker.
			if (server.getHost().toLowerCase()
					.contains(MYQNAPCLOUD_LOWER_CASE)) {
				vlinkHostName = server.getHost();
			} else if (server.getMycloudnas().toLowerCase()
					.contains(MYQNAPCLOUD_LOWER_CASE)) {
				vlinkHostName = server.getMycloudnas();
			}

			// A controller is created only when there is a host name for it to look up. Without
			// one, vlinkController may stay null for the whole login.
			if ((vlinkController == null) && (vlinkHostName != null) && (vlinkHostName.length() > 0)) {
				vlinkController = new VlinkController();
			}
			if(ctx != null)
				ctx.setVlinkController(vlinkController);
			
			boolean bIsFirstLogin = false;
			

			// An empty stored auth sid marks a first login. That changes how a rejected password
			// is handled further down.
			if (server.getNasAuthSid().equals(""))
				bIsFirstLogin = true;
			DebugLog.log("server.getNasAuthSid():" + server.getNasAuthSid());
			LoginStatusListener statusListener = ctx.getLoginStatusListener();
				
			// The return value is ignored. This call is made for its side effects: it fills the
			// server's port fields and the vlink id before any address is tried.
			if( (vlinkController != null) && (!vlinkHostName.equals("")) )
			{
				getVlinkPortInfo(vlinkHostName, server, vlinkController, ctx,true);
				server.setVlinkId(vlinkController.getVlinkId());
				if(server.getSSL().equals("1"))
				{
					if(vlinkController.getHttpsInternalWebServerPort() > 0)
						webInternalPort = vlinkController.getHttpsInternalWebServerPort();
					if(vlinkController.getHttpsExternalWebServerPort() > 0)
						webExternalPort = vlinkController.getHttpsExternalWebServerPort();	
				}
				else
				{
					if(vlinkController.getHttpInternalWebServerPort() > 0)
						webInternalPort = vlinkController.getHttpInternalWebServerPort();
					if(vlinkController.getHttpExternalWebServerPort() > 0)
						webExternalPort = vlinkController.getHttpExternalWebServerPort();
				}
				DebugLog.log("webInternalPort:" + webInternalPort + ",webExternalPort:" + webExternalPort);
			}

			String addr;
			int type;
			// This pass only logs the candidate list; the connection attempts happen in the loop
			// after it.
			for (final IPInfoItem ConnectItem : mAddressList) {
				addr = ConnectItem.getAddress();
				type = ConnectItem.getConnectIPType();
				DebugLog.log("--------addr:" + addr + ",type:" + type);
			}
			for (final IPInfoItem ConnectItem : mAddressList) {
				if (ctx != null && ctx.isCancelled()) {
						return session;
				}
				String xmlstring = "";
				addr = ConnectItem.getAddress();
				type = ConnectItem.getConnectIPType();
				int method = 0;
				DebugLog.log("addr:" + addr + ",type:" + type);
				// AddAlreadyTryAddress below records each address after its request, so a later
				// login skips it unless it is one-try or of type 5.
				if (ConnectItem.getOneTry() || !server.IsAlreadyTry(addr) || (type == 5)) {
					if (ctx != null) {
						if (ctx.isCancelled()) {
							return session;
						}
						if (statusListener != null) {

							// The retry entry is shown to the user under the same label as the
							// first tunnel entry. With debug logging on, both show a loopback note
							// instead.
							String addr1 = addr;
							if (addr1.equals("CloudLinkRetry"))
								addr1 = "CloudLink";

							if (DebugLog.getEnable()
									&& (addr.equals("CloudLink") || addr
											.equals("CloudLinkRetry")))
								addr1 = "127.0.0.1 : prepare port mapping";
							statusListener.notifyConnectionTypeChange(addr1);
						}
					}

					// Tunnel placeholders are rewritten to loopback and given method 6 for type 5
					// or method 5 otherwise. The method-aware setRequest then uses 120 s or 60 s
					// timeouts instead of 30 s.
					if (addr.equals("CloudLink") || addr.equals("CloudLinkRetry")) {
						addr = "127.0.0.1";
						if(type == 5)
							method = 6;
						else
							method = 5;
						if (vlinkHostName.length() > 0) {
							boolean isTunnelCreated = false;
							String vlinkInternalPort = "";
							if(vlinkController!=null)
								vlinkInternalPort = getVlinkPortInfo(vlinkHostName, server, vlinkController, ctx,true);
							
							// For method 6 the shared tunnel wrapper is asked to reconnect on the
							// stored vlink id before any port is added. The singleton is acquired
							// and released around each use.
							if (method == 6) {
								if(server.getVlinkId().length() > 0)
                                {
									TutkTunnelWrapper wrapper = TutkTunnelWrapper.acquireSingletonObject();
									wrapper.reconnect(server.getVlinkId());
									TutkTunnelWrapper.releaseSingletonObject();
								}
							}

                            if(vlinkController==null || vlinkController.getVlinkId().length() <= 0) { /*Not get vlinkID*/}
                            else
                            {
                                // vlinkInternalPort was filled just above whenever the controller
                                // is non-null, so parseInt sees at least the 443/8080 default.
                                int internalPort = Integer.parseInt(vlinkInternalPort);
                                // acquire a singleton VLINK tunnel object.
                                TutkTunnelWrapper wrapper = TutkTunnelWrapper.acquireSingletonObject();
                                // add a new VLINK tunnel using MappedLocalPort.
                                int mappedLocalPort = wrapper.add(vlinkController.getVlinkId(), internalPort);
                                // Two mappings are made, one for the service port and one for the
                                // web port. webMappedPort later becomes Parameter.webServerPort
                                // for methods 5 and 6.
                                webMappedPort = wrapper.add(vlinkController.getVlinkId(), webInternalPort);

                                TutkTunnelWrapper.releaseSingletonObject();

                                // Only a positive mapped service port counts as a tunnel. The
                                // server keeps the port so that tunnel methods read it back via
                                // getMappedLocalPort.
                                if (mappedLocalPort > 0) {
                                    // update the server VO with a new mappedLocalPort if
                                    // successful.
                                    server.setVlinkId(vlinkController.getVlinkId());
                                    server.setMappedLocalPort(mappedLocalPort);
                                    isTunnelCreated = true;
                                }
                            }
							if (!isTunnelCreated) {
								if (ctx != null) {
									// Code 2 is written unless the run is cancelled and a positive
									// code is already set. For example, cancelled with code 3
									// keeps 3, and not cancelled always becomes 2.
									if(!ctx.isCancelled() || (ctx.getErrorCode() <= 0) ) {
										ctx.setErrorCode(2);
									}
								}
							}
						} else {
							if(ctx != null) {
								// Without a host name no tunnel can exist. Code 2 replaces only a
								// zero or negative code, so an earlier specific failure survives.
								if(ctx.getErrorCode() <= 0) {
									ctx.setErrorCode(2);
								}
							}
						}
					}

					if (addr.toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) // myqnapcloud.com
					{
						// Marker addresses are forced to port type 2. That sends them down the
						// external branch below and lets their QWeb ports be adopted after the
						// reply.
						ConnectItem.setPorttype(2);
					}
					if(( method == 5 ) || (method == 6))
					{
						// Tunnel methods always use the mapped local port stored on the server,
						// whichever tunnel attempt set it.
						port = Integer.toString(server.getMappedLocalPort());
						Parameter.webServerPort = webMappedPort;
						DebugLog.log("use MappedLocalPort");
					}
					else
					{
						// Port priority is the controller's port, then the server's stored port,
						// then the user-typed port. A value below 1 falls back to
						// server.getPort(). Example: HTTPS, controller 0, stored 0, typed "8081"
						// gives "8081". An empty or non-numeric value makes Integer.valueOf throw,
						// which ends the whole login through the outer catch.
						if (ConnectItem.getPorttype() == 1) //Local
						{
							DebugLog.log("use InternalPort");
							method = 1;
							Parameter.webServerPort = webInternalPort;
							if (server.getSSL().equals("1")) {
								if (vlinkController != null && vlinkController.getHttpsInternalServicePort() > 0)
									port = Integer.toString(vlinkController.getHttpsInternalServicePort());
								else if (server.getInternalHttpsPort() > 0)
									port = Integer.toString(server.getInternalHttpsPort());
								else
									port = server.getPortKeyInByUser();
							} else {
								if (vlinkController != null && vlinkController.getHttpInternalServicePort() > 0)
									port = Integer.toString(vlinkController.getHttpInternalServicePort());
								else if (server.getInternalHttpPort() > 0)
									port = Integer.toString(server.getInternalHttpPort());
								else
									port = server.getPortKeyInByUser();
							}
							Integer tempPort = Integer.valueOf(port);
							if(tempPort < 1)
							{
								port = server.getPort();
							}
						} else //External
						{
							DebugLog.log("use externalPort");
							// Method 4 is the generic external case. It becomes 2 for marker
							// addresses, and 0 when the configured host itself carries the marker.
							// The method-aware setRequest gives 0, 2 and 4 the same 30 s timeouts.
							method = 4;
							Parameter.webServerPort = webExternalPort;
							if (addr.contains(MYQNAPCLOUD_LOWER_CASE)) {
								method = 2;
								if (server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
									method = 0;
								}
							}
							String externalPort = "";
							if (server.getSSL().equals("1")) {
								if (vlinkController != null && vlinkController.getHttpsExternalServicePort() > 0)
									externalPort = Integer.toString(vlinkController.getHttpsExternalServicePort());
								else if (server.getExternalHttpsPort() > 0)
									externalPort = Integer.toString(server.getExternalHttpsPort());
								else
									externalPort = server.getPortKeyInByUser();
							} else {
								if (vlinkController != null && vlinkController.getHttpExternalServicePort() > 0)
									externalPort = Integer.toString(vlinkController.getHttpExternalServicePort());
								else if (server.getExternalHttpPort() > 0)
									externalPort = Integer.toString(server.getExternalHttpPort());
								else
									externalPort = server.getPortKeyInByUser();
							}
							// An empty externalPort leaves port unchanged. Because port is
							// declared outside the loop, it then keeps the previous address's
							// value.
							if (externalPort != null && externalPort.length() > 0)
								port = externalPort;
							Integer tempPort = Integer.valueOf(port);
							if (tempPort < 1) {
								port = server.getPort();
							}
						}
					}

					if (ctx != null) {
						if (ctx.isCancelled()) {
							return session;
						}
						if (statusListener != null && DebugLog.getEnable()) {
							statusListener
									.notifyConnectionTypeChange(addr + ":" + port);
						}
					}

					if (ctx != null && ctx.isCancelled()) {
						return session;
					}
					DebugLog.log("port:" + port
							+ "internal:" + server.getInternalHttpPort() + "internals:"
							+ server.getInternalHttpsPort() + ",mappedLocalPort:"
							+ server.getMappedLocalPort() + ",external port:"
							+ server.getExternalHttpPort() + ",external ports:"
							+ server.getExternalHttpsPort()
							+ ",webInternalPort:" + webInternalPort+","
							+"webExternalPort" + webExternalPort + ","+ "webMappedPort:" + webMappedPort+",Parameter.webDavPort:"+Parameter.webServerPort
							+ ",server.getLoginFirstPriority():"
							+ server.getLoginFirstPriority()
							+ ",server.isRememberLoginFirstPriority():"
							+ server.isRememberLoginFirstPriority() + ","
							+ "getLastConnectType:" + server.getLastConnectType());
					DebugLog.log("==== setRequest start ==");
					// URLEncoder turns spaces into '+', and replaceBlank rewrites them as %20
					// before the name goes into the query.
					String tempUserName = URLEncoder.encode(server.getUsername(), "UTF-8");
					final String userName = replaceBlank(tempUserName);
					
					// An empty address sends no request, so xmlstring stays empty and is handled
					// as a connection failure below.
					if ( !addr.equals("") ) {
						String destUrl;
						if (server.getSSL().equals("1")) {
							destUrl = SSLON + addr + ":" + port
									+ "/cgi-bin/authLogin.cgi?user=" + userName
									+ "&pwd="
									+ PasswordEncode.ezEncode(server.getPassword())
									+ "&service=1";
							xmlstring = setRequest(session, server, destUrl, false, method, ctx);
						} else {
							destUrl = SSLOFF + addr + ":" + port
									+ "/cgi-bin/authLogin.cgi?user=" + userName
									+ "&pwd="
									+ PasswordEncode.ezEncode(server.getPassword())
									+ "&service=1";
							xmlstring = setRequest(session, server, destUrl, true, method, ctx);
						}
						// the password part of the URL is kept out of the log
						DebugLog.log("destUrl: " + destUrl.substring(0, destUrl.indexOf("&pwd=")));
						DebugLog.log("xmlstring: " + xmlstring);
						// The raw item address is recorded, not the loopback rewrite, so tunnel
						// placeholders are tracked by their own names.
						server.AddAlreadyTryAddress(ConnectItem.getAddress());
					}

					// The default "0" makes a missing reply count as a rejected login for the
					// retry test below.
					String statusRequest = "0";
					if (xmlstring.length() > 0) {
						final CommonFunctions cf = new CommonFunctions(xmlstring.toString());
						statusRequest = cf.getTagValue("authPassed");
						String webServerPort = cf.getTagValue("QWebPort");
						String webServerPortSSL = cf.getTagValue("QWebSSLPort");

						// For local and marker addresses (types 1 and 2), the web port the NAS
						// reports replaces webInternalPort. QWebSSLPort is used under HTTPS and
						// QWebPort otherwise.
						if(ConnectItem.getPorttype() == 1 || ConnectItem.getPorttype() == 2)
						{
							if (server.getSSL().equals("1")) {
								if (webServerPortSSL!= null && !webServerPortSSL.equals(""))
									webInternalPort = Integer.parseInt(webServerPortSSL);
							} else {
								if(webServerPort!=null && !webServerPort.equals(""))
									webInternalPort = Integer.parseInt(webServerPort);
							}
							Parameter.webServerPort = webInternalPort;
							DebugLog.log("webInternalPort:" + webInternalPort);
						}
					}
					boolean bRetry = false;
					// bCheckMac0 is never reassigned, so this test reduces to an empty reply or
					// authPassed "0" on a non-loopback address. The port is refreshed only when
					// the controller still has no port of the needed kind. A retry happens only if
					// the refreshed port differs: "8080" to "8080" skips it, while "8080" to
					// "9000" retries with 9000.
					if (!addr.equals("127.0.0.1")) {
						if ((xmlstring.length() == 0)	|| (bCheckMac0 && statusRequest.equals("0"))) {
						DebugLog.log("===================================");
						if (vlinkController != null) {
							String tempPort;
							if (ConnectItem.getPorttype() == 1) // Use
																// original
																// internal
																// port.
							{
								if (vlinkHostName.length() > 0
										&& vlinkController
												.getHttpInternalServicePort() <= 0) {
									tempPort = getVlinkPortInfo(vlinkHostName,
											server, vlinkController, ctx,true);
									if (!tempPort.equals(port)) {
										bRetry = true;
										DebugLog.log("Get new port :" + "port->"
												+ port + ",tempPort->"
												+ tempPort);
										port = tempPort;
										if (server.getSSL().equals("1")){
											webInternalPort = vlinkController.getHttpsInternalWebServerPort();
										}
										else{
											webInternalPort = vlinkController.getHttpInternalWebServerPort();
										}
										Parameter.webServerPort =  webInternalPort;
									}
								}
							} else // Use external port
							{
								if (vlinkHostName.length() > 0
										&& vlinkController
												.getHttpExternalServicePort() <= 0) {
									tempPort = getVlinkPortInfo(vlinkHostName,
											server, vlinkController, ctx,false);
									if (!tempPort.equals(port)) {
										bRetry = true;
										DebugLog.log("Get new port :" + "port->"
												+ port + ",tempPort->"
												+ tempPort);
										port = tempPort;
										if (server.getSSL().equals("1")){
											webExternalPort = vlinkController.getHttpsExternalWebServerPort();
										}
										else {
											webExternalPort = vlinkController.getHttpExternalWebServerPort();
										}
										Parameter.webServerPort = webExternalPort;
									}
								}
							}
							if (bRetry && (!ConnectItem.getAddress().equals(""))) {
								if (ctx != null) {
									if (ctx.isCancelled()) {
										return session;
									}
									if (statusListener != null
											&& DebugLog.getEnable()) {
										statusListener
												.notifyConnectionTypeChange(addr
														+ ":" + port);
									}
								}
								DebugLog.log("Get new port and retry ");
								String destUrl;
								if (server.getSSL().equals("1")) {
									destUrl = SSLON + addr
											+ ":" + port
											+ "/cgi-bin/authLogin.cgi?user="
											+ userName
											+ "&pwd="
											+ PasswordEncode
													.ezEncode(server
															.getPassword())
											+ "&service=1";
									xmlstring = setRequest(session, server, destUrl,
											false, method, ctx);
								} else {
									destUrl = SSLOFF + addr
											+ ":" + port
											+ "/cgi-bin/authLogin.cgi?user="
											+ userName
											+ "&pwd="
											+ PasswordEncode
													.ezEncode(server
															.getPassword())
											+ "&service=1";
									DebugLog.log("destUrl: " + destUrl.substring(0, destUrl.indexOf("&pwd=")));
									xmlstring = setRequest(session, server, destUrl,
											true, method, ctx);
								}
								// After a retry the updated server record, including any new
								// ports, is saved through the shared ServerController.
								ServerController sc = CommonResource.getServerController();
								sc.updateServer(server.getID(), server);
							}
						}
					}
					}
					DebugLog.log("==== setRequest end ==");
					DebugLog.log(": " + xmlstring);
					if (xmlstring.length() > 0) {
						String status;
						final CommonFunctions cf = new CommonFunctions(xmlstring.toString());
						status = cf.getTagValue("authPassed");

						DebugLog.log("====status==" + status);
						// An empty or "0" authPassed is a failure. On a first login, code 3 is
						// set; marker addresses move to the next candidate, and others fall to the
						// check at the loop's end, where code 3 returns. On later logins, "0" sets
						// 3 and returns at once for types 1 and 4, while an empty status sets 2.
						// Otherwise the loop continues unless the break flag is set.
						if (status.equals("") || status.equals("0")) {
							if (ctx != null) {
								if (bIsFirstLogin) // check first login
								{
									ctx.setErrorCode(3);
									DebugLog.log("====Login fail WRONG_USERNAME_OR_PASSWORD===");
									
									if (addr.contains(MYQNAPCLOUD_LOWER_CASE)) 
										continue;
									
								} else {
									if (status.equals("0")) // check password error
									{
										ctx.setErrorCode(3);

										DebugLog.log("====Login fail wrong password====2222222222");
										if( (type == 1) || (type == 4) )
											return session;
										else if (!ctx.getBreakFlag())
											continue;
									} else // get xml fail, connect to server fail
									{
										if(!bCheckMac0)
										{
											ctx.setErrorCode(3);
											DebugLog.log("====Login fail wrong password====33333333");
										}
										else
										{
											ctx.setErrorCode(2);
											DebugLog.log("====Login fail connect to server fail====4444444");
											if (!ctx.getBreakFlag())
												continue;	
										}
									}
								}
								
							}
						} else {
								DebugLog.log("====Login success  Integer.parseInt(status)==");
								boolean bIsAdmin, bCheckMAC0Success = true;
								if (cf.getTagValue("isAdmin").equals("1")) {
									bIsAdmin = true;
								} else {
									bIsAdmin = false;
								}
								
								String sid = cf.getTagValue("authSid");

							
								String firmwareVersion="";

								// Firmware is read from the reply's DOM. A rejection by
								// validNASFWversion for LOGIN_QFILE_FW_LIMIT ends the login with
								// code 11. Both logout and the return use the initial empty
								// Session, because the populated one is built only after this
								// check.
								firmwareVersion = parseFirmwareVersion(cf.getDoc());
								if (!ErrorCode.validNASFWversion(ErrorCode.LOGIN_QFILE_FW_LIMIT, firmwareVersion))
								{
									logout(session, ctx);
									if(ctx != null)
										ctx.setErrorCode(11);
									DebugLog.log("====Login fail LOGIN_QFILE_FW_LIMIT===");
									return session;
								}
								// The device address is looked up with true first and false only
								// when that yields an empty string.
								String strDeviceIP = SystemConfig.getIPAddress(true);
								if( strDeviceIP.equals("") )
									strDeviceIP = SystemConfig.getIPAddress(false);
								// The session keeps the address and port that actually succeeded,
								// which is loopback plus the mapped port on tunnel paths.
								session = new Session(server.getName(), addr,
										server.getUsername(),
										server.getPassword(), bIsAdmin, sid,
										port, server.getSSL(), firmwareVersion,strDeviceIP);
								// SystemClock.uptimeMillis() counts from boot and excludes deep
								// sleep, so this timestamp is only comparable with other uptime
								// values.
								session.setVerifiedPeriod(SystemClock.uptimeMillis());
								session.setLoginMethod(type);
								session.setVlinkId(server.getVlinkId());
								
								// Stores whichever web port survived the earlier overrides: the
								// default, the controller value, the NAS-reported QWeb port or the
								// tunnel mapping.
								session.setWebDavPort(String.valueOf(Parameter.webServerPort));
								
								// The MAC check runs only for admins. The first MAC seen is stored
								// on the server, and a later login whose MAC differs fails with
								// code 12. An empty MAC from a failed query skips the check.
								if (bCheckMac0 && bIsAdmin) {
									String strnewMAC0 = getNASMac0Info(session, ctx);
									if (!strnewMAC0.equals("")) {
										if (server.getMAC0().equals(""))
											server.setMAC0(strnewMAC0);
										else {
											if (!strnewMAC0.equals(server.getMAC0()))
												bCheckMAC0Success = false;
										}
									}
								}
								if (bCheckMAC0Success) {
									DebugLog.log("====Login success  (bCheckMAC0Success == true)==");
									server.setLastConnectAddr(addr);
									server.setLastConnectType(ConnectItem.getConnectIPType());
									server.setLastConnectPort(port);
									// The tried-address and connect lists are cleared only on
									// success, so the next login tries every candidate again.
									server.CleanAlreadyConnectList();
									server.CleanConnectList();
									server.setFWversoin(firmwareVersion);
									session.setServer(server);

									if (ctx != null) {
										if (ctx.isCancelled()) {
											return session;
										}
										// Same WFM2 logic as validateFileStationStatus. Here,
										// though, the populated session is returned even when code
										// 13, 14 or 15 is set, so callers must read the error
										// code.
										int enable = Integer
												.parseInt((cf
														.getTagValue("WFM2")));
										if (enable == 1) {

											if (!ErrorCode.validNASFWversion(ErrorCode.LOGIN_QFILE_PREMISSION,
													firmwareVersion)	|| server.getUsername().equals("admin")) {
												ctx.setErrorCode(0);
												DebugLog.log("====Login SUCCESS===");
												return session;
											}
												String destUrl;
												if (server.getSSL().equals("1")) {
													destUrl = SSLON + addr + ":" + port + "/cgi-bin/sysinfoReq.cgi?appsjson=1&sid=" + sid;
													
													DebugLog.log("destUrl: " + destUrl);
													xmlstring = setRequest(session, server, destUrl, false, method, ctx);
												} else {
													destUrl = SSLOFF + addr + ":" + port + "/cgi-bin/sysinfoReq.cgi?appsjson=1&sid=" + sid;
													DebugLog.log("destUrl: " + destUrl);
													xmlstring = setRequest(session, server, destUrl, true, method, ctx);
												}
                                            if(ctx.isCancelled()) {
                                                return session;
                                            }
                                            if(xmlstring.length() > 0)
                                            {
                                                boolean hasWebFileManagerPermission = xmlstring.contains("webFileManager");
                                                if(hasWebFileManagerPermission)
                                                    ctx.setErrorCode(0);
                                                else
                                                    ctx.setErrorCode(15);
                                            }
                                            else
                                            {
                                                logout(session, ctx);
                                                ctx.setErrorCode(15);
                                            }

										} else {
											// Without WFM2, admins stay logged in with code 13,
											// while non-admins are logged out and get 14.
											if(bIsAdmin)
												ctx.setErrorCode(13);
											else
											{
												logout(session, ctx);
												ctx.setErrorCode(14);
											}
										}
									}
									DebugLog.log("====Login SUCCESS===");
									return session;
								} else {
									logout(session, ctx);
									ctx.setErrorCode(12);
									DebugLog.log("====Login fail:" + "MAC0 error===");
									if (ctx.getBreakFlag()) {
										return session;
									} else {
										// After a MAC mismatch without the break flag, the login
										// stops only if ctx holds a new IP. Otherwise the loop
										// moves on, since code 12 does not trigger the early
										// return at the end.
										if (!ctx.getNewIP().equals(""))
											return session;
									}
								}
						}
					} // Fail connect to server because of timeout or
						// exception.
					else { 
						// An empty reply sets code 2, and the loop continues with the next address
						// unless the break flag is set.
						ctx.setErrorCode(2);

						DebugLog.log("====Login fail connect to server fail,xml<0 ====55555");
					}

					// The break flag stops after any single attempt, and code 3 (rejected
					// credentials) always stops, so a bad password is never retried on other
					// addresses.
					if (ctx.getBreakFlag())
						return session;
					else {
						if (ctx.getErrorCode() == 3) {
							return session;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a non-numeric port, aborts the remaining addresses. Code 2 is
			// set only when the run was not cancelled.
			DebugLog.log(e.toString());
			if (ctx != null && !ctx.isCancelled())
				ctx.setErrorCode(2);
			e.printStackTrace();
		}
		return session;
	}

	/**
	 * Re-checks an existing sid. The admin flag and Parameter.webServerPort are updated from every
	 * reply before authPassed is read, so a missing QWeb port tag throws. That path ends in code 2
	 * even for a valid sid. It returns true and refreshes the verified timestamp only when
	 * authPassed parses to 1; any other number gives code 3.
	 */
	public static boolean verify(Session user, ErrorHandlingContext ctx) {
		String insertDomain = "";
		try {
			insertDomain = user.getServerHost();
			if (insertDomain != "") {
				String destUrl = user.getSSL() + insertDomain + user.getPort()
						+ "/cgi-bin/authLogin.cgi?sid=" + user.getSid();
				DebugLog.log("destUrl: " + destUrl);

				String xmlstring = "";
				if(user.getSSL().equals(SSLOFF))
					xmlstring = setRequest(user, null, destUrl, true, ctx);
				else
					xmlstring = setRequest(user, null, destUrl, false, ctx);
				
				DebugLog.log("response: " + xmlstring.toString());

				if (xmlstring != null && xmlstring.length() > 0) {

					CommonFunctions cf = new CommonFunctions(xmlstring
							.toString());
					String status = cf.getTagValue("authPassed");
					boolean bIsAdmin;
					if (cf.getTagValue("isAdmin").equals("1"))
						bIsAdmin = true;
					else
						bIsAdmin = false;

					user.setAdmin(bIsAdmin);
					if (user.getSSL().equals(SSLOFF))
						Parameter.webServerPort = Integer.parseInt(cf.getTagValue("QWebPort"));
					else
						Parameter.webServerPort = Integer.parseInt(cf.getTagValue("QWebSSLPort"));

					if (Integer.parseInt(status) == 1) {
						user.setVerifiedPeriod(SystemClock.uptimeMillis());
						if (ctx != null) {
							ctx.setErrorCode(0);
						}
						return true;
					} else {
						if (ctx != null) {
							ctx.setErrorCode(3);
						}
						return false;
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (ctx != null) {
			ctx.setErrorCode(2);
		}

		return false;
	}
	

	/**
	 * Any non-empty reply is taken as success and clears the stored sid without inspecting the
	 * content. A null user returns false without touching the error code.
	 */
	public static boolean logout(Session user, ErrorHandlingContext ctx) {
		String insertDomain = "";

		if (user != null) {
			try {
				insertDomain = user.getServerHost();
				if (insertDomain != "") {
					DebugLog.log("user.getServerHost(): "+ user.getServerHost());
					DebugLog.log("user.getPort(): "	+ user.getPort());
					
					String destUrl = user.getSSL() + user.getServerHost() + user.getPort()
							+ "/cgi-bin/authLogout.cgi?" + "sid="
							+ user.getSid() + "&logout=1";
					DebugLog.log("destUrl: " + destUrl);

					String xmlstring = "";
					if(user.getSSL().equals(SSLOFF))
						xmlstring = setRequest(user, null, destUrl, true, ctx);
					else
						xmlstring = setRequest(user, null, destUrl, false, ctx);
					
					DebugLog.log("response: " + xmlstring.toString());

					if (xmlstring != null && xmlstring.length() > 0) {

						user.setSid("");
						if (ctx != null) {
							ctx.setErrorCode(0);
						}
						return true;
					}

				} 
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (ctx != null && !ctx.isCancelled()) {
				ctx.setErrorCode(2);
			}
		}
		return false;
	}
	
	/**
	 * Returns the NAS MAC in upper case, or an empty string on any failure. The same reply also
	 * sets Parameter.nasPlatform from the platform tag. The count parameter is a fresh random
	 * number from 0 to 99999 on each call.
	 */
	public static String getNASMac0Info(Session session,ErrorHandlingContext ctx) {
		String strMac0="";
		if(session == null)
			return strMac0;
		try {
			String insertDomain = session.getServerHost();
			String xmlstring = "";
			if (insertDomain != "") {

				String destUrl = session.getSSL() + insertDomain + session.getPort()
						+ "/cgi-bin/sys/sysRequest.cgi?subfunc=net_setting&count="
						+ ((int) (Math.random() * 100000)) + "&sid="
						+ session.getSid();
				DebugLog.log("destUrl: " + destUrl);
				if(session.getSSL().equals(SSLOFF))
					xmlstring = setRequest(session, null, destUrl, true, ctx);
				else
					xmlstring = setRequest(session, null, destUrl, false, ctx);
				DebugLog.log("response: " + xmlstring.toString());
			}

			CommonFunctions cf = new CommonFunctions(xmlstring.toString());
			
			strMac0 = cf.getTagValue("macAddress").toUpperCase();
			Parameter.nasPlatform = cf.getTagValue("platform");
			DebugLog.log("Parameter.nasPlatform: " + Parameter.nasPlatform);
		} catch (Exception e1) {
			e1.printStackTrace();
			strMac0="";
		}
		return strMac0;
	}
	
	/**
	 * Reads the address and port from the server record that login's success path filled. The
	 * loopback address selects method 5 and its longer timeouts. It returns true when authPassed
	 * is a non-zero number. There is no catch here, so an empty or non-numeric tag throws to the
	 * caller.
	 */
	public static boolean enableFileStation(Session session,ErrorHandlingContext ctx) {
		boolean bRet = false;
		String destUrl;
		String xmlstring = "";
		Server serverNew = session.getServer();
		int method = 0;
		if(serverNew.getLastConnectAddr().equals("127.0.0.1")) //Use CloudLink mapping.
			method = 5;
		if(serverNew.getSSL().equals("1"))
		{
			destUrl= "https://"
					+ serverNew.getLastConnectAddr()+":"+serverNew.getLastConnectPort() + "/cgi-bin/application/appRequest.cgi?"
					+ "&subfunc=web_file_mgmt&apply=1"
					+ "&chk_Webfs=1&chk_Port=0"
					+ "&chk_LogoWebfs=1" + "&sid="
					+ session.getSid();
			xmlstring = setRequest(session,serverNew, destUrl,false,method,ctx);
		}
		else //TurnOFF ssl
		{
			destUrl= "http://"
					+ serverNew.getLastConnectAddr()+":"+serverNew.getLastConnectPort() + "/cgi-bin/application/appRequest.cgi?"
					+ "&subfunc=web_file_mgmt&apply=1"
					+ "&chk_Webfs=1&chk_Port=0"
					+ "&chk_LogoWebfs=1" + "&sid="
					+ session.getSid();
			DebugLog.log("destUrl: " + destUrl);
			xmlstring = setRequest(session,serverNew, destUrl, true, method,ctx);
		}
		if (xmlstring.length() > 0) {
			
			final String status = new CommonFunctions(xmlstring.toString()).getTagValue("authPassed");
			if (Integer.parseInt(status) != 0) {
				bRet = true;
			}
		}
		
		return bRet;
	}

	/**
	 * Reads MAC0 from the pre-login JSON reply and inserts a colon after every two characters. For
	 * example, "001122334455" becomes "00:11:22:33:44:55". A value shorter than ten characters
	 * throws StringIndexOutOfBoundsException, which is caught, so the result is empty.
	 */
	public static String getMAC0BeforeLogin(Server server, String addr, int method, String port,ErrorHandlingContext ctx) {
		String strMAC0 = "";
		
		try {			
			String sslinfo;
			boolean domainFlag = false;
			if (server.getSSL().equals("0")) {
				domainFlag = true;
				sslinfo = SSLOFF;
			} else {
				domainFlag = false;
				sslinfo = SSLON;
			}
			String destUrl = sslinfo + addr
					+ ":" + port + "/cgi-bin/filemanager/qsyncPrepare.cgi?"
					+ "user=" + server.getUsername();
			DebugLog.log("destUrl: " + destUrl);
			String xmlString = setRequest(null, server, destUrl, domainFlag, method, ctx);
			DebugLog.log("xmlString: " + xmlString);
			if (!xmlString.equals("")) {
				JSONObject root = new JSONObject(xmlString);
				String mac0;
				if (xmlString.contains("MAC0")) {
					mac0 = root.getString("MAC0");
					mac0 = mac0.substring(0, 2) + ":" + mac0.substring(2, 4)
							+ ":" + mac0.substring(4, 6) + ":"
							+ mac0.substring(6, 8) + ":"
							+ mac0.substring(8, 10) + ":"
							+ mac0.substring(10);
					strMAC0 = mac0.toUpperCase();
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return strMAC0;

	}
	
	/**
	 * Prefers the Qsync sid when one is set and falls back to the login sid. It returns the UID
	 * field, or an empty string on any exception.
	 */
	public static String getNASUidAfterLogin(Session session) {
		String NASUid = "";	
		String destUrl;
		try {
			destUrl = session.getSSL() + session.getServerHost() + session.getPort()
				+ "/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_nas_uid&sid="
				+ ((session.getQsyncSid().isEmpty())?session.getSid():session.getQsyncSid());
			
			DebugLog.log("destUrl: " + destUrl);
			
			String xmlString = HttpRequestHelper.get(destUrl, session);  
			DebugLog.log("xmlString: " + xmlString);
			if(!xmlString.equals("")) {
				JSONObject root = new JSONObject(xmlString);
				NASUid = root.getString("UID");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return NASUid;
	}
	
	/**
	 * Runs before any session exists, so it builds the URL from the server's configured host, port
	 * and user name instead of a Session.
	 */
	public static String getNASUidBeforeLogin(Server server) {
		String NASUid = "";	
		
		try {	
			String sslinfo;
			if (server.getSSL().equals("0")) {
				sslinfo = SSLOFF;
			} else {
				sslinfo = SSLON;
			}
			String destUrl = sslinfo + server.getHost()
				+ ":" + server.getPort() + "/cgi-bin/filemanager/qsyncPrepare.cgi?"
				+ "user=" + server.getUsername();
			DebugLog.log("destUrl: " + destUrl);
			
			String xmlString = HttpRequestHelper.get(destUrl, server);  
			DebugLog.log("xmlString: " + xmlString);
			if(!xmlString.equals("")) {
				JSONObject root = new JSONObject(xmlString);
				NASUid = root.getString("UID");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return NASUid;
	}
	/**
	 * Takes the text of the first version element inside the first firmware element, trimmed.
	 * normalize() merges adjacent text nodes, so item(0) holds the whole value. Any missing level
	 * yields an empty string.
	 */
	public static String parseFirmwareVersion(Document doc)
	{
		String firmwareVersion = "";
		
    	if( doc != null )
    	{	    	
    		doc.getDocumentElement().normalize();
	    	DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());
	    	NodeList firmwareNodeList = doc.getElementsByTagName("firmware");
	    	
	    	if( firmwareNodeList != null )
	    	{
	    		Element firmwareElement = (Element)firmwareNodeList.item(0);

	    		if( firmwareElement != null && firmwareElement.hasChildNodes() )
		    	{
	    			NodeList firmwareVersionNodeList = firmwareElement.getElementsByTagName("version");
	    			if( firmwareVersionNodeList != null )
	    			{
	    				Element versionElement = (Element)firmwareVersionNodeList.item(0); 
	    				if(versionElement != null)
	    				{
	    					NodeList versionNodeList = versionElement.getChildNodes();
	    					if( (versionNodeList != null) && ( versionNodeList.item(0) != null ) )
	    					{
	    						firmwareVersion = versionNodeList.item(0).getNodeValue();
	        					DebugLog.log("Firmware Version: " + firmwareVersion);
	        					firmwareVersion = ( firmwareVersion != null ) ? firmwareVersion.trim() : "";
	    					}
	    					else
								DebugLog.log("versionNodeList or versionNodeList.item(0) is null! wth!?");
	    				}
	    				else
							DebugLog.log("versionNode is null! wth!?");
	        				
	    			}
	    			else
						DebugLog.log("versionNodeList is null! wth!?");
		    	}
	    	}
    	}
    	else
			DebugLog.log("doc is null! wth!?");
    	
		return firmwareVersion;
	}

	/**
	 * Same walk as parseFirmwareVersion, over model and modelName, returning an empty string when
	 * any level is missing.
	 */
	public static String parseModelName(Document doc)
	{
		String modelName = "";
		
    	if( doc != null )
    	{	    	
    		doc.getDocumentElement().normalize();
	    	DebugLog.log("Xml document root: " + doc.getDocumentElement().getNodeName());
	    	NodeList modelNodeList = doc.getElementsByTagName("model");
	    	
	    	if( modelNodeList != null )
	    	{
	    		Element modelElement = (Element)modelNodeList.item(0);

	    		if( modelElement != null && modelElement.hasChildNodes() )
		    	{
	    			NodeList modelNameNodeList = modelElement.getElementsByTagName("modelName");
	    			if( modelNameNodeList != null )
	    			{
	    				Element modelNameElement = (Element)modelNameNodeList.item(0); 
	    				if(modelNameElement != null)
	    				{
	    					NodeList nameNodeList = modelNameElement.getChildNodes();
	    					if( (nameNodeList != null) && ( nameNodeList.item(0) != null ) )
	    					{
	    						modelName = nameNodeList.item(0).getNodeValue();
	        					DebugLog.log("modelName: " + modelName);
	        					modelName = ( modelName != null ) ? modelName.trim() : "";
	    					}
	    					else
								DebugLog.log("nameNodeList or versionNodeList.item(0) is null! wth!?");
	    				}
	    				else
							DebugLog.log("modelNameElement is null! wth!?");
	        				
	    			}
	    			else
						DebugLog.log("modelNameNodeList is null! wth!?");
		    	}
		    	else
					DebugLog.log("modelElement is null or has no child nodes! wth!?");
	    	}
	    	else
				DebugLog.log("modelNodeList is null! wth!?");
    	}
    	else
			DebugLog.log("doc is null! wth!?");
    	
		return modelName;
	}

	/**
	 * Sends a GET with a 10 s connect and 15 s read timeout. The live connection is registered on
	 * ctx during the request and cleared in finally. Each line is appended with "\n", so the text
	 * always ends in a newline. Cancellation while reading disconnects and returns an empty
	 * string. A timeout returns an empty string with code 2, unless cancelled.
	 */
	private static String setRequest(Session user, Server server, String url, boolean domainFlag, ErrorHandlingContext ctx) {		
		
		HttpURLConnection connection = null;
		BufferedReader br = null;
		HttpsURLConnection sslconnection = null;
		StringBuilder responseString = null;
		try {	
			if(domainFlag) {
				final URL uRL = new URL(url);

				connection = (HttpURLConnection) uRL.openConnection();
				connection.setUseCaches(false);
				connection.setDoOutput(false);
				connection.setDoInput(true);
				connection.setRequestMethod("GET");	
				connection.setConnectTimeout(10 * 1000);
				connection.setReadTimeout(15 * 1000);											
				if(ctx != null)
					ctx.setHttpUrlConnection(connection);
				br = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
			}
			else {
				final URL uRL = new URL(url);
				sslconnection = (HttpsURLConnection) uRL.openConnection();
				sslconnection.setUseCaches(false);
				sslconnection.setDoOutput(false);
				sslconnection.setDoInput(true);
				sslconnection.setRequestMethod("GET");	
				sslconnection.setConnectTimeout(10 * 1000);
				sslconnection.setReadTimeout(15 * 1000);	
				if(ctx != null)
					ctx.setHttpUrlConnection(sslconnection);
				br = new BufferedReader(new InputStreamReader(
						sslconnection.getInputStream()));
			}
				
			
			responseString = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				responseString.append(line + "\n");
				if(ctx != null && ctx.isCancelled()) {
					if(domainFlag)
						connection.disconnect();
					else
						sslconnection.disconnect();
					responseString = null;
					break;
				}
			}		
			br.close();
		} catch (SocketTimeoutException e) {
			if(ctx != null && !ctx.isCancelled())
				ctx.setErrorCode(2);
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			if(ctx != null && !ctx.isCancelled())
				ctx.setErrorCode(2);
			e.printStackTrace();
		} finally {
			if(ctx != null)
				ctx.setHttpUrlConnection(null);
		}
		
		return responseString != null ? responseString.toString() : "";		
	}
	/**
	 * Same request flow, but the timeouts depend on loginMethod: 6 gets 120 s, 5 gets 60 s and
	 * everything else 30 s. EOFException is caught before IOException, its supertype, so it sets
	 * code 4 instead of 2. The final catch-all also absorbs unchecked errors such as a failed
	 * HTTPS cast, returning an empty string with no code change.
	 */
	private static String setRequest(Session user, Server server, String url, boolean domainFlag,int loginMethod, ErrorHandlingContext ctx) {		
		
		HttpURLConnection connection = null;
		BufferedReader br = null;
		StringBuilder responseString = null;
		HttpsURLConnection sslconnection = null;
		
		try {	
			if(domainFlag) {
				final URL uRL = new URL(url);

				connection = (HttpURLConnection) uRL.openConnection();
				connection.setUseCaches(false);
				connection.setDoOutput(false);
				connection.setDoInput(true);
				connection.setRequestMethod("GET");
				if( loginMethod == 6 )
				{
					DebugLog.log("loginMethod: " + loginMethod);
					connection.setConnectTimeout(2 * 60 * 1000);
					connection.setReadTimeout(2 * 60 * 1000);
				}
				else if( loginMethod == 5 )
				{
					DebugLog.log("loginMethod: " + loginMethod);
					connection.setConnectTimeout(60 * 1000);
					connection.setReadTimeout(60 * 1000);
				}
				else
				{
					connection.setConnectTimeout(30 * 1000);
					connection.setReadTimeout(30 * 1000);
				}
				
				if(ctx != null)
					ctx.setHttpUrlConnection(connection);
				br = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
			}
			else 
			{
				final URL uRL = new URL(url);
				sslconnection = (HttpsURLConnection) uRL.openConnection();
				sslconnection.setUseCaches(false);
				sslconnection.setDoOutput(false);
				sslconnection.setDoInput(true);
				sslconnection.setRequestMethod("GET");	
				if( loginMethod == 6 )
				{
					DebugLog.log("loginMethod: " + loginMethod);
					sslconnection.setConnectTimeout(2 * 60 * 1000); //120 sec
					sslconnection.setReadTimeout(2 * 60 * 1000); //120 sec
				}
				else if( loginMethod == 5 )
				{
					DebugLog.log("loginMethod: " + loginMethod);
					sslconnection.setConnectTimeout(60 * 1000);
					sslconnection.setReadTimeout(60 * 1000);
				}
				else
				{
					sslconnection.setConnectTimeout(30 * 1000);
					sslconnection.setReadTimeout(30 * 1000);
				}

				if(ctx != null)
					ctx.setHttpUrlConnection(sslconnection);
				br = new BufferedReader(new InputStreamReader(
						sslconnection.getInputStream()));
			}
			
			responseString = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				responseString.append(line + "\n");
				if(ctx != null && ctx.isCancelled()) {
					if(domainFlag)
						connection.disconnect();
					else
						sslconnection.disconnect();
					responseString = null;
					break;
				}
			}		
			br.close();
		} catch (SocketTimeoutException e) {
			if(ctx != null && !ctx.isCancelled())
				ctx.setErrorCode(2);
			e.printStackTrace();
		} catch (EOFException eofe) {
			if(ctx != null && !ctx.isCancelled())
				ctx.setErrorCode(4);
			eofe.printStackTrace();
		} catch (IOException e) {
			if(ctx != null && !ctx.isCancelled())
				ctx.setErrorCode(2);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(ctx != null)
				ctx.setHttpUrlConnection(null);
		}
		
		return responseString != null ? responseString.toString() : "";		
	}
	
    /**
     * Asks for a Qsync sid using MANUFACTURER_MODEL, URL-encoded, as the device name. Status 0
     * with a non-empty sid stores it and returns 0. Status -1 or -2 is returned unchanged.
     * Anything else, including an empty or non-JSON reply, hands over to the counted retry,
     * starting at counter 0.
     */
    public static int getQsyncSid(Session session, ErrorHandlingContext ctx) {
    	int ret = WMF2_SUCCESS;
    	
		try {
			session.setQsyncSid("");
			String device = Build.MANUFACTURER + "_" + Build.MODEL;
			String state = URLEncoder.encode(device, "UTF-8");
			String encodeName = replaceBlank(state);	
			String destUrl = session.getSSL() + session.getServerHost() 
					+ session.getPort() +"/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_sid"		
					+ "&qbox_device_type=2"
					+ "&qbox_computer=" + encodeName		
					+ "&sid=" + session.getSid()
					+ "&uid=" + "android_id";
			DebugLog.log("destUrl: " + destUrl);
			String response = "";
			if(session.getSSL().equals(SSLOFF)) {
				response  = setRequest(session, null, destUrl, true, ctx);
			} else {
				response  = setRequest(session, null, destUrl, false, ctx);
			}		
			DebugLog.log("response: " + response);
			
			JSONObject root = new JSONObject(response);
			int status = root.getInt("status");
			
			if (status == 0) {
				String sid = root.getString("sid");
				if(sid != null && sid.length() > 0) {
					session.setQsyncSid(sid);
				} else {
					ret = getQsyncSid(session,0,ctx);
				}					
			} else if (status == WMF2_QSYNC_NOT_ENABLE || status == WMF2_NOT_QSYNC_USER) {
				ret = status;
			} else {
				ret = getQsyncSid(session,0,ctx);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = getQsyncSid(session,0,ctx);
		}  
		
		return ret;		
	}    
    
    public static int getQsyncSid(Session session, int counter, ErrorHandlingContext ctx) {
    	int ret = WMF2_SUCCESS;
    	
		try {
			session.setQsyncSid("");
			// The sleep comes before the cap test, so the call that returns WMF2_FAILED at counter
			// 6 still waits one second. An interrupt during the sleep returns WMF2_FAILED at once.
			Thread.sleep(1000L);
			if (counter > MAX_LOGIN_RETRY_COUNT)
				return WMF2_FAILED;
			String device = Build.MANUFACTURER + "_" + Build.MODEL;
			String state = URLEncoder.encode(device, "UTF-8");
			String encodeName = replaceBlank(state);	
			String destUrl = session.getSSL() + session.getServerHost() 
					+ session.getPort() +"/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_sid"		
					+ "&qbox_device_type=2"
					+ "&qbox_computer=" + encodeName		
					+ "&sid=" + session.getSid()
					+ "&uid=" + "android_id";
			DebugLog.log("destUrl: " + destUrl);
			String response = "";
			if(session.getSSL().equals(SSLOFF)) {
				response  = setRequest(session, null, destUrl, true, ctx);
			} else {
				response  = setRequest(session, null, destUrl, false, ctx);
			}	
			
			// Unlike the first attempt, an empty reply here fails immediately without further
			// retries.
			if(response == null || response.isEmpty())
				return WMF2_FAILED;
			
			DebugLog.log("response: " + response);
			
			JSONObject root = new JSONObject(response);
			int status = root.getInt("status");
			
			if (status == 0) {
				String sid = root.getString("sid");
				if(sid != null && sid.length() > 0) {
					session.setQsyncSid(sid);
				} else {
					ret = getQsyncSid(session,++counter,ctx);
				}					
			} else if (status == WMF2_QSYNC_NOT_ENABLE || status == WMF2_NOT_QSYNC_USER) {
				ret = status;
			} else {
				ret = getQsyncSid(session,++counter,ctx);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			ret = WMF2_FAILED;
		}
		catch (Exception e) {
			e.printStackTrace();
			if (ctx != null && !ctx.isCancelled()) {
				// Exceptions retry only while ctx exists and is not cancelled; a null context
				// fails at once.
				ret = getQsyncSid(session, ++counter, ctx);
			} else {
				ret = WMF2_FAILED;
			}
		}
		
		return ret;		
	}
    
    /**
     * Succeeds only when both the function flag and the user flag are 1. Otherwise the Qsync sid
     * is cleared, and the function flag is checked first: 0 gives -1, then a user flag of 0 gives
     * -2, and any other mix gives 1. A parse failure also clears the sid and returns 1.
     */
    public static int verifyQsyncSid(Session session, ErrorHandlingContext ctx) {
    	int ret = WMF2_SUCCESS;
    	
		try {			
			String destUrl = session.getSSL() + session.getServerHost() 
					+ session.getPort() +"/cgi-bin/filemanager/utilRequest.cgi?func=qbox_get_qbox_info"
					+ "&sid=" + session.getQsyncSid();
			DebugLog.log("destUrl: " + destUrl);
			String response = "";
			
			if(session.getSSL().equals(SSLOFF)) {
				response  = setRequest(session, null, destUrl, true, ctx);
			} else {
				response  = setRequest(session, null, destUrl, false, ctx);
			}		
			DebugLog.log("response: " + response);		
			
			JSONObject root = new JSONObject(response);
			
			int qsyncEnable = root.getInt("qbox_function_enable");
			int qsyncUser = root.getInt("qbox_user_enable");
			
			if(qsyncEnable == 1 && qsyncUser ==1)
				ret = WMF2_SUCCESS;
			else
			{
				session.setQsyncSid("");
				if(qsyncEnable == 0)
					ret = WMF2_QSYNC_NOT_ENABLE;
				else if (qsyncUser == 0)
					ret = WMF2_NOT_QSYNC_USER;
				else
					ret = WMF2_FAILED;
			}	
		} catch (Exception e) {
			e.printStackTrace();
			session.setQsyncSid("");
			ret = WMF2_FAILED;
		}  
		
		return ret;		
	}
    
    /**
     * Returns true only when the JSON status is 0, and only then clears the Qsync sid. A non-JSON
     * reply throws and is caught, leaving the sid set.
     */
    public static boolean qsyncLogout(Session user, ErrorHandlingContext ctx)
	{
		boolean ret = false;
		if (user != null) {
			try {
				String insertDomain = user.getServerHost();
				if (insertDomain != "") {
					
					String destUrl = user.getSSL() + user.getServerHost() + user.getPort()
							+ "/cgi-bin/filemanager/wfm2Logout.cgi?" + "sid=" + user.getQsyncSid() + "&logout=1";
					DebugLog.log("destUrl: " + destUrl);

					String response = "";					
					
					if(user.getSSL().equals(SSLOFF))
						response = setRequest(user, null, destUrl, true, ctx);  
					else
						response = setRequest(user, null, destUrl, false, ctx);	
					
					int status = new JSONObject(response).getInt("status");
					if (status == 0) {
						user.setQsyncSid("");
						ret = true;
					} 
				} 
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		return ret;
	}
	
    /**
     * URLEncoder encodes spaces as '+' and a literal '+' as %2B, so only spaces are affected. For
     * example, "Acme Phone" encodes to "Acme+Phone" and becomes "Acme%20Phone".
     */
    public static String replaceBlank(String str) {  
        String dest = str;  
        if (str.contains("+")) {  
            dest = str.replace("+", "%20");  
        }  
        return dest;  
    }  
}
