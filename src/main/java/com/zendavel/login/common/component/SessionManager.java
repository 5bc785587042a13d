/*
 * Keeps login sessions per server and either reuses a matching stored session or logs in again
 * over an ordered list of candidate addresses. Sessions live in a two-level map, server ID to
 * session ID to Session. The acquireSession overloads first scan the stored sessions for one
 * matching the server's credentials, SSL choice and server object. Otherwise they call
 * createNewSession, which tries a remembered first-priority address, then the last address used,
 * then a list built by prepareConnectList (optionally ping-ordered by pingTable). The release
 * methods log sessions out through AuthController before removing them from the map.
 */
package com.zendavel.login.common.component;

import android.os.SystemClock;

import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.common.connectivity.VlinkController;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.errorhandling.ErrorCode;
import com.zendavel.com.qgetpro.login.common.SystemConfig;
import com.zendavel.login.controller.AuthController;
import com.zendavel.login.controller.ServerController;
import com.zendavel.common.errorhandling.ErrorHandlingContext;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.login.vo.Server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide session store reached through getSingletonObject or acquireSingletonObject; all
 * state is the session map below.
 */
public class SessionManager {

    /**
     * Result codes returned by releaseSession and releaseAllSessions.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;
    public static final int NOT_FOUND = 2;
    public static final int INVALID_PARAM = 3;
    /**
     * A stored session on the same domain is returned without a server check if it was verified at
     * most 180 seconds ago; older ones are re-verified through AuthController.verify.
     */
    public static final int VERIFY_SESSION_INTERVAL_IN_SECONDS = 3*60;
    public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";

	/**
	 * Outer key is Server.getID(), inner key is the session ID. Iteration over an inner map, and
	 * the login in createNewSession, run inside synchronized blocks on that inner map, so callers
	 * working on the same inner map instance take turns.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<String, Session>> mServerUidToSessionsMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, Session>>();

	/**
	 * Created lazily in getSingletonObject and never cleared by any method here.
	 */
	private static SessionManager mThis = null;

	/**
	 * Changed only by acquireSingletonObject and releaseSingletonObject; getSingletonObject does
	 * not read it.
	 */
	private static int mReferenceCount = 0;

	/**
	 * Synchronized on the class, so concurrent first calls still create a single instance.
	 */
	public static synchronized SessionManager getSingletonObject() {
		if(mThis == null) {
			mThis = new SessionManager();
		}

		return mThis;
	}

	/**
	 * Increments the reference count and returns the same instance as getSingletonObject.
	 */
	public static synchronized SessionManager acquireSingletonObject() {
		mReferenceCount = mReferenceCount + 1;

		return getSingletonObject();
	}

	public static synchronized void releaseSingletonObject() {
		mReferenceCount = mReferenceCount - 1;
	}

	/**
	 * Returns true as soon as any stored session for this server passes isUserSessionCreated.
	 * Returns false when none matches, when no map exists for the server, or when an exception is
	 * thrown and printed. It never logs in and never changes the map.
	 */
	public boolean checkSession(Server server, ErrorHandlingContext ctx) {
		try {
			String serverId = server.getID();
			ConcurrentHashMap<String, Session> sidToSessionMap = mServerUidToSessionsMap.get(serverId);

			if (sidToSessionMap == null) {
				sidToSessionMap = new ConcurrentHashMap<String, Session>();
			}

			synchronized (sidToSessionMap) {
				Iterator<Map.Entry<String, Session>> itSidAndUser = sidToSessionMap.entrySet().iterator();
				while (itSidAndUser.hasNext()) {
					Map.Entry<String, Session> entrySidAndUser = itSidAndUser.next();
					Session tmpUser = entrySidAndUser.getValue();
					if (tmpUser != null) {
						boolean isEqual = isUserSessionCreated(server, tmpUser);
						if (isEqual) {
							return true;
						} else {
							DebugLog.log("isUserSessionCreated fail");
						}
					}
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Always logs in afresh through the single given address; it does not reuse stored sessions
	 * first. Returns a new Session built from the stored entry that matches the server, or an
	 * empty Session (no-arg constructor) when login fails, is cancelled or throws.
	 */
	public Session acquireSession(Server server, IPInfoItem connectAddr, ErrorHandlingContext ctx) {
		Session retSession = null;

		try {
			if(server != null){
				String serverId = server.getID();
				ConcurrentHashMap<String, Session> sidToUserMap = mServerUidToSessionsMap.get(serverId);
				if(sidToUserMap == null) {
					sidToUserMap = new ConcurrentHashMap<String, Session>();
				}

				// On success the new session is put into sidToUserMap. The map is attached to
				// mServerUidToSessionsMap only further down, after the cancel check.
				Session tmpUser = createNewSession(server, connectAddr, sidToUserMap, ctx);

				boolean bIsCancelled = false;
				if(ctx != null) {
					bIsCancelled = ctx.isCancelled();
				}
				// After cancellation nothing is written back and the empty Session is returned,
				// even if login put a session into the local map.
				if(!bIsCancelled) {
					ServerController controller = CommonResource.getServerController();
					Server item = controller.getServer(serverId);
					boolean isEqual = server.equals(item);
					if (isEqual) {
						// Copies non-empty DDNS, external IP and mycloudnas values from the stored
						// server onto the caller's object, and copies local IPs only when the
						// caller has none. The merged object is then saved with updateServer, so a
						// login does not erase address data learned earlier.
						if(!item.getDDNS().equals("")){
							server.setDDNS(item.getDDNS());
						}
						if(!item.getExternalIP().equals("")){
							server.setExternalIP(item.getExternalIP());
						}
						if(server.getLocalIP().size() == 0 && item.getLocalIP().size() > 0){
							server.setLocalIP(item.getLocalIP());
						}
						if(!item.getMycloudnas().equals("")){
							server.setMycloudnas(item.getMycloudnas());
						}
						controller.updateServer(serverId, server);
					}

					// Stores the map even when login produced no session, so an empty inner map
					// can remain for this server ID.
					mServerUidToSessionsMap.put(serverId, sidToUserMap);
					// The returned session is looked up again by match rather than taking tmpUser
					// directly. The loop reassigns tmpUser, so the result may be any stored
					// matching session, not necessarily the one just created.
					if(tmpUser != null && tmpUser.getSid().length() > 0) {
						synchronized (sidToUserMap) {
							Iterator<Map.Entry<String, Session>> itSidAndUser = sidToUserMap.entrySet().iterator();
							while(itSidAndUser.hasNext()) {
								Map.Entry<String, Session> entrySidAndUser = itSidAndUser.next();
								tmpUser = entrySidAndUser.getValue();
								isEqual = isUserSessionCreated(server, tmpUser);
								if(isEqual) {
									retSession = new Session(tmpUser);
									break;
								}
							}
						}
					}
				}
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		if(retSession == null) {
			retSession = new Session();
		}

		return retSession;
	}

	/**
	 * Reuses a stored session when possible, otherwise logs in over the candidate address list.
	 * Worked timing: with a verified period of 100000 ms, an uptime of 250000 ms gives 150 s, so a
	 * copy is returned with error code 0 and no server call. An uptime of 300000 ms gives 200 s,
	 * which exceeds 180, so AuthController.verify is called.
	 */
	public Session acquireSession(Server server, ErrorHandlingContext ctx) {
		Session retSession = null;

		try {
			if(server != null){
				long currentPeriod = SystemClock.uptimeMillis();
				String serverId = server.getID();
				ConcurrentHashMap<String, Session> sidToUserMap = mServerUidToSessionsMap.get(serverId);

				ArrayList<String> removeSidList = new ArrayList<String>();

				if(sidToUserMap == null) {
					sidToUserMap = new ConcurrentHashMap<String, Session>();
				}

				// Sessions that match but fail verification, or whose device IP is not in the same
				// domain, are only collected here. They are removed after the loop, because
				// removing them while iterating under the lock is avoided.
				synchronized (sidToUserMap) {
					Iterator<Map.Entry<String, Session>> itSidAndUser = sidToUserMap.entrySet().iterator();
					while(itSidAndUser.hasNext()) {
						Map.Entry<String, Session> entrySidAndUser = itSidAndUser.next();
						Session tmpUser = entrySidAndUser.getValue();

						if(tmpUser != null) {
							boolean isEqual = isUserSessionCreated(server, tmpUser);
							if(isEqual && tmpUser.getSid().length() > 0) {
								boolean verified = false;
								// A matching session whose device IP is not in the same domain
								// keeps verified false and is dropped, so such sessions are never
								// reused by this overload.
								if (SystemConfig.sameDomain(tmpUser.getDeviceIP())) {
									// Uptime is in milliseconds; dividing by 1000.0F converts to
									// seconds, and the cast truncates, so 180.9 s becomes 180 and
									// counts as still fresh.
									int nPeroid = (int) ((currentPeriod - tmpUser.getVerifiedPeriod()) / 1000.0F);
									if(nPeroid > VERIFY_SESSION_INTERVAL_IN_SECONDS){
										verified = AuthController.verify(tmpUser, ctx);
									}else{
										if(ctx != null) {
											ctx.setErrorCode(0);
										}
										return new Session(tmpUser);
									}

								}
								// Reached only when verification ran and failed, or when the
								// domain differed.
								if(!verified) {
									removeSidList.add(tmpUser.getSid());
								}else {
									if(ctx != null) {
										ctx.setErrorCode(0);
									}
									return new Session(tmpUser);
								}
							}
						}
					}
				}

				// Removing stale sessions before the new login keeps later lookups from returning
				// a session that just failed verification.
				for(String sidToBeRemoved : removeSidList) {
					sidToUserMap.remove(sidToBeRemoved);
				}

				removeSidList.clear();

				// The returned session is ignored here; the result is found again from the map
				// further down.
				createNewSession(server, sidToUserMap, ctx);
				boolean isReset = true;
				// Sets isReset only when every address in the server's connect list already
				// appears among the tried-list values. An empty connect list also counts as all
				// tried.
				for (String connectIP : server.GetConnectList()) {
					if (server.GetAlreadytryList().containsValue(connectIP)) {
						continue;
					}else {
						isReset = false;
						break;
					}
				}

				// Clearing the tried list makes the next createNewSession start again from the
				// first-priority and last-address attempts.
				if (isReset) {
					server.CleanAlreadyConnectList();
				}

				boolean bIsCancelled = false;
				if(ctx != null) {
					bIsCancelled = ctx.isCancelled();
				}
				if(!bIsCancelled) {
					ServerController controller = CommonResource.getServerController();
					Server item = controller.getServer(serverId);
					boolean isEqual = server.equals(item);
					if (isEqual) {
						if(!item.getDDNS().equals("")){
							server.setDDNS(item.getDDNS());
						}
						if(!item.getExternalIP().equals("")){
							server.setExternalIP(item.getExternalIP());
						}
						if(server.getLocalIP().size() == 0 && item.getLocalIP().size() > 0){
							server.setLocalIP(item.getLocalIP());
						}
						if(!item.getMycloudnas().equals("")){
							server.setMycloudnas(item.getMycloudnas());
						}
						controller.updateServer(serverId, server);
					}

					// Same write-back and lookup as in the address-specific overload; an empty
					// Session is returned if no stored session matches.
					mServerUidToSessionsMap.put(serverId, sidToUserMap);
					synchronized (sidToUserMap) {
						Iterator<Map.Entry<String, Session>> itSidAndUser = sidToUserMap.entrySet().iterator();
						while(itSidAndUser.hasNext()) {
							Map.Entry<String, Session> entrySidAndUser = itSidAndUser.next();
							Session tmpUser = entrySidAndUser.getValue();
							isEqual = isUserSessionCreated(server, tmpUser);
							if(isEqual) {
								retSession = new Session(tmpUser);
								break;
							}
						}
					}
				}
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		if(retSession == null) {
			retSession = new Session();
		}

		return retSession;
	}

	/**
	 * Differs from the two-argument overload in that verified is never set to true. Every stored
	 * matching session with a session ID is therefore removed and a fresh login always follows.
	 * The checkStatus flag is not read.
	 */
	public Session acquireSession(Server server, ErrorHandlingContext ctx, boolean checkStatus) {
		Session retSession = null;

		try {
			if(server != null){
				// The uptime value is read but not kept.
				SystemClock.uptimeMillis();
				String serverId = server.getID();
				ConcurrentHashMap<String, Session> sidToUserMap = mServerUidToSessionsMap.get(serverId);

				ArrayList<String> removeSidList = new ArrayList<String>();

				if(sidToUserMap == null) {
					sidToUserMap = new ConcurrentHashMap<String, Session>();
				}

				synchronized (sidToUserMap) {
					Iterator<Map.Entry<String, Session>> itSidAndUser = sidToUserMap.entrySet().iterator();
					while(itSidAndUser.hasNext()) {
						Map.Entry<String, Session> entrySidAndUser = itSidAndUser.next();
						Session tmpUser = entrySidAndUser.getValue();

						if(tmpUser != null) {
							boolean isEqual = isUserSessionCreated(server, tmpUser);
							if(isEqual && tmpUser.getSid().length() > 0) {
								boolean verified = false;
								if (SystemConfig.sameDomain(tmpUser.getDeviceIP())) {
									// For a same-domain session the shared Parameter.webServerPort
									// is set from the session's WebDAV port string.
									// Integer.parseInt throws on a non-numeric value, and the
									// catch below then turns the whole call into an empty Session.
									Parameter.webServerPort = Integer.parseInt(tmpUser.getWebDavPort());
								}
								if(!verified) {
									removeSidList.add(tmpUser.getSid());
								}else {
									if(ctx != null) {
										ctx.setErrorCode(0);
									}
									return new Session(tmpUser);
								}
							}
						}
					}
				}

				for(String sidToBeRemoved : removeSidList) {
					sidToUserMap.remove(sidToBeRemoved);
				}

				removeSidList.clear();

				// From here on the flow matches the two-argument overload: new login, tried-list
				// reset, server refresh, then lookup.
				createNewSession(server, sidToUserMap, ctx);
				boolean isReset = true;
				for (String connectIP : server.GetConnectList()) {
					if (server.GetAlreadytryList().containsValue(connectIP)) {
						continue;
					}else {
						isReset = false;
						break;
					}
				}

				if (isReset) {
					server.CleanAlreadyConnectList();
				}

				boolean bIsCancelled = false;
				if(ctx != null) {
					bIsCancelled = ctx.isCancelled();
				}
				if(!bIsCancelled) {
					ServerController controller = CommonResource.getServerController();
					Server item = controller.getServer(serverId);
					boolean isEqual = server.equals(item);
					if (isEqual) {
						if(!item.getDDNS().equals("")){
							server.setDDNS(item.getDDNS());
						}
						if(!item.getExternalIP().equals("")){
							server.setExternalIP(item.getExternalIP());
						}
						if(server.getLocalIP().size() == 0 && item.getLocalIP().size() > 0){
							server.setLocalIP(item.getLocalIP());
						}
						if(!item.getMycloudnas().equals("")){
							server.setMycloudnas(item.getMycloudnas());
						}
						controller.updateServer(serverId, server);
					}

					mServerUidToSessionsMap.put(serverId, sidToUserMap);
					synchronized (sidToUserMap) {
						Iterator<Map.Entry<String, Session>> itSidAndUser = sidToUserMap.entrySet().iterator();
						while(itSidAndUser.hasNext()) {
							Map.Entry<String, Session> entrySidAndUser = itSidAndUser.next();
							Session tmpUser = entrySidAndUser.getValue();
							isEqual = isUserSessionCreated(server, tmpUser);
							if(isEqual) {
								retSession = new Session(tmpUser);
								break;
							}
						}
					}
				}
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		if(retSession == null) {
			retSession = new Session();
		}

		return retSession;
	}

	/**
	 * Removes the session from the local map only; unlike the release methods it does not log out.
	 * session.getServer() must be non-null.
	 */
	public void removeSession(Session session) {
		if (session != null) {
			ConcurrentHashMap<String, Session> sidToSessionMap = mServerUidToSessionsMap.get(session.getServer().getID());
			if (sidToSessionMap != null) {
				sidToSessionMap.remove(session.getSid());
			}
		}
	}

	/**
	 * Synchronized on the instance, so concurrent releases do not interleave. Returns
	 * INVALID_PARAM for a null server and NOT_FOUND when the server has no sessions or the session
	 * ID is not stored. Otherwise it logs out and removes the session, then returns SUCCESS.
	 */
	public synchronized int releaseSession(Server server, Session userToBeReleased, ErrorHandlingContext ctx) {
		int retCode = NOT_FOUND;

		if(server == null) {
			retCode = INVALID_PARAM;
		} else {
			String serverId = server.getID();
			ConcurrentHashMap<String, Session> sidToSessionMap = mServerUidToSessionsMap.get(serverId);

			if (sidToSessionMap == null || sidToSessionMap.size() == 0 ) {
				retCode = NOT_FOUND;
			} else {
				Session tmpUser = sidToSessionMap.get(userToBeReleased.getSid());
				if (tmpUser != null) {

					// The secondary session is logged out first, only when it is non-empty; the
					// main logout runs whenever the session ID is non-null.
					if(tmpUser.getQsyncSid() != null && tmpUser.getQsyncSid().length() > 0 )
						AuthController.qsyncLogout(tmpUser, ctx);
					if(tmpUser.getSid() != null)
						AuthController.logout(tmpUser, ctx);

					sidToSessionMap.remove(tmpUser.getSid());

					// Dropping the emptied inner map lets a later acquireSession start with a
					// fresh map for this server.
					if(sidToSessionMap.size() == 0) {
						mServerUidToSessionsMap.remove(serverId);
					}

					retCode = SUCCESS;
				}
			}
		}

		return retCode;
	}

	/**
	 * Logs out every stored session for one server, then forgets them. Returns SUCCESS, or
	 * NOT_FOUND when nothing is stored, or INVALID_PARAM for a null server.
	 */
	public int releaseAllSessions(Server server, ErrorHandlingContext ctx) {
		int retCode = SUCCESS;

		if (server == null) {
			retCode = INVALID_PARAM;
		} else {
			ConcurrentHashMap<String, Session> sidToUserMap = mServerUidToSessionsMap.get(server.getID());

			// Logout results are not inspected; the sessions are cleared below regardless of
			// whether AuthController calls fail.
			if (sidToUserMap == null || sidToUserMap.size() == 0 ) {
				retCode = NOT_FOUND;
			} else {
				synchronized (sidToUserMap) {
					Iterator<Map.Entry<String, Session>> itSidAndUser = sidToUserMap.entrySet().iterator();
					while (itSidAndUser.hasNext()) {
						Map.Entry<String, Session> entrySidAndUser = itSidAndUser.next();
						Session userToBeReleased = entrySidAndUser.getValue();

						if (userToBeReleased != null) {
							if(userToBeReleased.getQsyncSid() != null && userToBeReleased.getQsyncSid().length() > 0 ) {
								AuthController.qsyncLogout(userToBeReleased, ctx);
							}

							if(userToBeReleased.getSid() != null && userToBeReleased.getSid().length() > 0 ) {
								AuthController.logout(userToBeReleased, ctx);
							}
						}
					}
				}

				// Clearing the map also affects any thread still holding this map instance, not
				// just the outer entry.
				sidToUserMap.clear();
				mServerUidToSessionsMap.remove(server.getID());
			}
		}

		return retCode;
	}

	/**
	 * Logs out every session of every server while holding the outer map's lock and then each
	 * inner map's lock, then empties everything. It always returns 0, whatever the logout calls
	 * report.
	 */
	public int releaseAll(ErrorHandlingContext ctx) {

		synchronized (mServerUidToSessionsMap) {
			Iterator<Map.Entry<String, ConcurrentHashMap<String, Session>>> itUidAndSessions = mServerUidToSessionsMap.entrySet().iterator();
			while(itUidAndSessions.hasNext()) {
				Map.Entry<String, ConcurrentHashMap<String, Session>> entryUidAndUser = itUidAndSessions.next();
				ConcurrentHashMap<String, Session> sidToSessionMap = entryUidAndUser.getValue();

				synchronized (sidToSessionMap) {
					Iterator<Map.Entry<String, Session>> itSidAndUser = sidToSessionMap.entrySet().iterator();
					while(itSidAndUser.hasNext()) {
						Map.Entry<String, Session> entrySidAndUser = itSidAndUser.next();

						Session tmpUser = entrySidAndUser.getValue();
						if(tmpUser != null) {
							if(tmpUser.getQsyncSid() != null && tmpUser.getQsyncSid().length() > 0 ) {
								AuthController.qsyncLogout(tmpUser, ctx);
							}

							if(tmpUser != null && tmpUser.getSid() != null && tmpUser.getSid().length() > 0 ) {
								AuthController.logout(tmpUser, ctx);
							}
						}
					}
				}

				sidToSessionMap.clear();
			}
		}

		mServerUidToSessionsMap.clear();

		return 0;
	}

	private boolean isUserSessionCreated(Server server, Session session) {
		boolean bEqual = false;

		if(server != null && session != null) {
			if (server.getUsername().equals(session.getUsername())
				&& server.getPassword().equals(session.getPassword())
				&& !((server.getSSL().equals("1") && session.getSSL().equals("http://"))
                || (server.getSSL().equals("0") && session.getSSL().equals("https://")))){

				// Other SSL values on either side are not treated as a conflict, so they pass this
				// test.
				Server sessionServer = session.getServer();
				if(sessionServer != null) {
					bEqual = server.equals(sessionServer);
					DebugLog.log("isEqual: " + bEqual);
				}
			}
		}

		return bEqual;
	}

	/**
	 * Logs in using only the given address. Login runs under the map's lock, and only a session
	 * with a non-empty ID is stored, keyed by that ID. Returns the empty Session when cancelled
	 * before login.
	 */
	private Session createNewSession(Server server, IPInfoItem connectAddr, ConcurrentHashMap<String, Session> sidToUserMap, ErrorHandlingContext ctx) {
		DebugLog.log("createNewSession2");
		Session sessionNew = new Session();

		ArrayList<IPInfoItem> connectAddrList = new ArrayList<IPInfoItem>();

		if (sidToUserMap != null ) {
			connectAddrList.add(connectAddr);

			if (ctx != null && ctx.isCancelled()) {
				return sessionNew;
			}

			if (ctx != null && ctx.isCancelled()) {
				return sessionNew;
			}

			DebugLog.log("createNewSession2 AuthController.login start");

			// Clearing the context before login makes the error code checked below come from this
			// login alone.
			if (ctx != null) {
				ctx.reset();
			}

			synchronized (sidToUserMap) {
				sessionNew = AuthController.login(server, null, connectAddrList, ctx);
				DebugLog.log("createNewSession2 AuthController.login end");
				// For error codes 15, 14 or 3 the login result is returned as is and nothing is
				// stored.
				if(ctx.getErrorCode() == 15 ||
				   ctx.getErrorCode() == 14 ||
				   ctx.getErrorCode() == 3){
					return  sessionNew;
				}

				if (ctx != null && ctx.isCancelled()) {
					return sessionNew;
				}

				// Error code 13 after login suppresses the extra getQsyncSid call, and the code is
				// written back afterwards so callers still see 13.
				boolean flag_WFM_enable = true;

				if (ctx != null && ctx.getErrorCode() == 13 ) {
					flag_WFM_enable = false;
				}

				if (sessionNew != null && sessionNew.getSid().length() > 0) {
					if (ctx != null && ctx.isCancelled()) {
						return sessionNew;
					}

					// getQsyncSid runs only when ErrorCode.validNASFWversion accepts the firmware
					// version against "4.0.0". The context is reset first so its error code
					// reflects that call.
					if(ErrorCode.validNASFWversion("4.0.0", sessionNew.getFirmwareVersion()) && flag_WFM_enable){
						if (ctx != null) {
							ctx.reset();
							ctx.setErrorCode(0);
						}
						AuthController.getQsyncSid(sessionNew, ctx);
					}
					if (!flag_WFM_enable) {
						ctx.setErrorCode(13);
					}
					sidToUserMap.put(sessionNew.getSid(), sessionNew);
				}
			}
		}
		return sessionNew;
	}

	/**
	 * Tries the address this server last connected through, choosing whether to attempt it from
	 * the local network type. Items are appended to the caller's list, so entries already added by
	 * connectFirstPriority are passed to login as well. Returns null when no case applies.
	 */
	private Session connectLastAddress(Server server, VlinkController vlinkController, ArrayList<IPInfoItem> connectAddrList, ErrorHandlingContext ctx){
		String lastAddress = server.getLastConnectAddr();
		String lastPort = server.getLastConnectPort();
		int nLastType = server.getLastConnectType();
		int nType = 4;
		Session sessionNew = null;
		// When the last connection type is not 1, the local IPs are scanned until one has
		// connective type 2. If none does, the last scanned IP's type is kept, and with no local
		// IPs nType stays 4.
		if(nLastType != 1){
			Iterator item = server.getLocalIP().entrySet().iterator();
			while(item.hasNext()){
				Map.Entry kvPair = (Map.Entry<String, String>) item.next();
                String connectIP = (String)kvPair.getValue();
                nType = SystemConfig.getConnectiveType(connectIP);
				if(nType == 2){
					break;
				}
			}
		}else{
			nType = SystemConfig.getConnectiveType(lastAddress);
		}

		if(nLastType == 0) {
			if (lastAddress.equals(server.getMycloudnas()) || lastAddress.toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
				nLastType = 3;
				server.setLastConnectType(nLastType);
			} else if (lastAddress.equals(server.getDDNS())){
				nLastType = 7;
				server.setLastConnectType(nLastType);
			} else if (lastAddress.equals(server.getExternalIP())) {
				nLastType = 2;
				server.setLastConnectType(nLastType);
			} else if (lastAddress.equals("127.0.0.1")) {
				nLastType = 4;
				server.setLastConnectType(nLastType);
			} else{
				Iterator item = server.getLocalIP().entrySet().iterator();
				boolean found_it = false;
				while(item.hasNext()){
					Map.Entry kvPair = (Map.Entry<String, String>) item.next();
                    if(lastAddress.equals(kvPair.getValue())){
                        found_it =true;
                        break;
                    }
				}
				if(found_it){
					nLastType = 1;
					server.setLastConnectType(nLastType);
				}
			}
		}

        // Connective type 2 tries the last address only if it was type 1. Type 3 tries it for last
        // types 0, 2, 3 or 7. Type 4 accepts both groups. The fifth item argument is 1 for type 1
        // and 2 for the others.
        if(nType == 2){
            if(server.getLastConnectType() == 1){
                IPInfoItem IPItem = new IPInfoItem(lastAddress, lastPort, -1, server.getLastConnectType(), 1, false);
                connectAddrList.add(IPItem);
                DebugLog.log("connectLastAddress start lastAddress:"+lastAddress+"lastPort:"+lastPort);
                sessionNew = AuthController.login(server, vlinkController, connectAddrList, ctx);
            }
        }else if(nType == 3 ){
            if(server.getLastConnectType() == 0 || server.getLastConnectType() == 2 || server.getLastConnectType() == 3
                    || server.getLastConnectType() == 7){
                IPInfoItem IPItem = new IPInfoItem(lastAddress, lastPort, -1, server.getLastConnectType(), 2, false);
                connectAddrList.add(IPItem);
                DebugLog.log("connectLastAddress start lastAddress:"+lastAddress+"lastPort:"+lastPort);
                sessionNew = AuthController.login(server, vlinkController, connectAddrList, ctx);
            }
        } else if(nType == 4){
        	if(server.getLastConnectType() == 1){
        		IPInfoItem IPItem = new IPInfoItem(lastAddress, lastPort, -1, server.getLastConnectType(), 1, false);
        		connectAddrList.add(IPItem);
        		DebugLog.log("connectLastAddress start lastAddress:"+lastAddress+"lastPort:"+lastPort);
        		sessionNew = AuthController.login(server, vlinkController, connectAddrList, ctx);
        	}else if(server.getLastConnectType() == 0 || server.getLastConnectType() == 2 || server.getLastConnectType() == 3
                    || server.getLastConnectType() == 7){
        		IPInfoItem IPItem = new IPInfoItem(lastAddress, lastPort, -1, server.getLastConnectType() , 2, false);
        		connectAddrList.add(IPItem);
        		DebugLog.log("connectLastAddress start lastAddress:"+lastAddress+"lastPort:"+lastPort);
        		sessionNew = AuthController.login(server, vlinkController, connectAddrList, ctx);
        	}
        }
        return sessionNew;
	}

	/**
	 * Builds items for the server's remembered first-priority type and logs in with them; each
	 * item is created with its last flag true. Returns null when the priority value matches no
	 * case and the list stays empty.
	 */
	private  Session connectFirstPriority(Server server, VlinkController vlinkController,ArrayList<IPInfoItem> connectAddrList, ErrorHandlingContext ctx){
        int firstPriority = server.getLoginFirstPriority();
		Session sessionNew = null;
        // Priority 1 adds every local IP whose connective type is 2. If none qualifies, it falls
        // back to the host name.
        if ( firstPriority == 1 ) {
			boolean found_dup = false;

			Iterator item = server.getLocalIP().entrySet().iterator();
			while(item.hasNext()){
				Map.Entry kv =(Map.Entry)item.next();

				String connectIP = (String)kv.getValue();
                int nType = SystemConfig.getConnectiveType(connectIP);
                if(nType == 2)
{
                    IPInfoItem IPItem = new IPInfoItem(connectIP, server.getPort(), -1, 1, 1, true);
					found_dup = true;
					connectAddrList.add(IPItem);
                }
            }
			if(!found_dup){
				IPInfoItem IPItem = new IPInfoItem(server.getHost(), server.getPort(), -1, 1, 1, true);
				connectAddrList.add(IPItem);
			}
        } else  if ( firstPriority == 3 ) {
            IPInfoItem IPItem = new IPInfoItem(server.getMycloudnas(), server.getPort(), -1, 3, 2, true);
            connectAddrList.add(IPItem);
        } else if ( firstPriority == 7) {
            IPInfoItem IPItem = new IPInfoItem(server.getDDNS(), server.getPort(), -1, 7, 2, true);
            connectAddrList.add(IPItem);
        } else if ( firstPriority == 2) {
            IPInfoItem IPItem = new IPInfoItem(server.getExternalIP(), server.getPort(), -1, 2, 2, true);
            connectAddrList.add(IPItem);
        } else if ( firstPriority == 4) {
            // The "CloudLink" item has an empty port and type 4, like the entries
            // prepareConnectList appends.
            IPInfoItem IPItem = new IPInfoItem("CloudLink", "", -1, 4, 3, true);
            connectAddrList.add(IPItem);
        }

        // Login is skipped for an empty list, so an unrecognised priority leaves sessionNew null.
        if(connectAddrList.size()>0){
            sessionNew = AuthController.login(server, vlinkController, connectAddrList, ctx);
        }

        return sessionNew;
	}
	
	/**
	 * Runs the full login sequence under the map's lock. With an empty tried list it first tries
	 * the first-priority and last addresses. If neither gives a session ID, or addresses were
	 * already tried, it builds a list with prepareConnectList and logs in with it. Every
	 * successful session is stored under its ID.
	 */
	private Session createNewSession(Server server, ConcurrentHashMap<String, Session> sidToUserMap, ErrorHandlingContext ctx) {
		Session sessionNew = new Session();
		if (ctx != null && ctx.isCancelled()) {
			return sessionNew;
		}

		if (sidToUserMap != null) {
			synchronized (sidToUserMap) {
				ArrayList<IPInfoItem> connectAddrList = new ArrayList<IPInfoItem>();
				// A fresh VlinkController is shared by the priority attempts, the list building
				// and the login, and is handed to the context so other code can reach it.
				VlinkController vlinkController = new VlinkController();
				if(ctx!= null){
					ctx.setVlinkController(vlinkController);
				}
                boolean bNeedToPingfirst = false;
                // An empty tried list means this is the start of a connection round, so remembered
                // addresses are tried before any list building.
                if(server.GetAlreadytryList().size() == 0) {
                    if (server.isRememberLoginFirstPriority())   // check whether the first priority is needed
                    {
                        sessionNew = connectFirstPriority(server, vlinkController, connectAddrList, ctx);
                    }

                    if (ctx != null && ctx.isCancelled()) {
                        return sessionNew;
                    }

                    // A null session or an empty session ID counts as failure and moves on to the
                    // last-used address, which is tried only when both its address and port are
                    // stored.
                    if(sessionNew==null || (sessionNew!= null && sessionNew.getSid().length() <= 0)){
                        if (!server.getLastConnectAddr().equals("") && !server.getLastConnectPort().equals("")) {
                            sessionNew = connectLastAddress(server, vlinkController, connectAddrList, ctx);
                        }
                        // bNeedToPingfirst forces the later list building to ping, even if
                        // addresses were recorded as tried during these attempts.
                        if(sessionNew==null || (sessionNew!= null && sessionNew.getSid().length() <= 0)){
                            bNeedToPingfirst = true;
                        }
                    }

                    // Error codes 15, 14 and 3 end the attempt immediately without storing the
                    // session.
                    if(sessionNew!=null && (ctx.getErrorCode() == 15 ||
                            ctx.getErrorCode() == 14 ||
                            ctx.getErrorCode() == 3)){
                        return  sessionNew;
                    }

                    boolean flag_WFM_enable = true;

                    if (ctx != null && ctx.getErrorCode() == 13 ) {
                        flag_WFM_enable = false;
                    }

                    if (ctx != null && ctx.isCancelled()) {
                        return sessionNew;
                    }

                    // Unlike the single-address overload, getQsyncSid here runs whenever the
                    // firmware check passes. The context is reset only when error code 13 was not
                    // seen, and 13 is written back afterwards.
                    if (sessionNew != null && sessionNew.getSid().length() > 0) {
                        if(ErrorCode.validNASFWversion("4.0.0", sessionNew.getFirmwareVersion())){
                            if(flag_WFM_enable) {
                                if (ctx != null) {
                                    ctx.reset();
                                    ctx.setErrorCode(0);
                                }
                            }
                            AuthController.getQsyncSid(sessionNew, ctx);
                        }
                        if (!flag_WFM_enable) {
                            ctx.setErrorCode(13);
                        }
                        sidToUserMap.put(sessionNew.getSid(), sessionNew);
                        return sessionNew;
                    }
                }

			DebugLog.log("prepareConnectList start");

			// A progress note goes to the context's LoginStatusListener only while debug logging
			// is enabled; ctx must be non-null in that case.
			if (DebugLog.getEnable()){
				LoginStatusListener connectStatusListener = ctx.getLoginStatusListener();
				if(connectStatusListener != null){
					connectStatusListener.notifyConnectionTypeChange("prepare Connect List");
				}
			}
			// On a retry round, with addresses tried and a saved connect list, the list is rebuilt
			// without pinging. It is then reordered to follow the server's saved connect list.
			// Saved addresses absent from the rebuilt list are skipped.
			if (server.GetAlreadytryList().size() > 0 && !bNeedToPingfirst && server.GetConnectList().size()>0 ) {
				ArrayList<String> listTemp = server.GetConnectList();
				ArrayList<IPInfoItem> tempList = new ArrayList<IPInfoItem>();
				tempList = prepareConnectList(server, vlinkController, false,ctx);

				for (String ip  : listTemp){
					for (IPInfoItem item : tempList) {
						if (item.getAddress().equals(ip)) {
							connectAddrList.add(item);
							break;
						}
					}
				}
			}else{
				// The ping-ordered list becomes the server's saved connect list, replacing the old
				// one, so later retries keep this order.
				connectAddrList = prepareConnectList(server, vlinkController, true,ctx);
				ArrayList<String> connectList_temp = new ArrayList<String>();
				for (IPInfoItem ConnectItem : connectAddrList) {
					connectList_temp.add(ConnectItem.getAddress());
				}
				server.CleanConnectList();

				server.SetConnectList(connectList_temp);
			}

			if(ctx != null && ctx.isCancelled()) {
					return sessionNew;
			}

            DebugLog.log("prepareConnectList end");

			// With no candidates the context gets error code 2 and an empty Session is returned
			// without a login call.
			if (connectAddrList.size() == 0){
				ctx.setErrorCode(2);
				DebugLog.log("prepareConnectList LOGIN_NO_NETWORK ");
				sessionNew = new Session();
			} else{
				if (ctx != null && ctx.isCancelled()) {
					return sessionNew;
				}

				if (ctx != null) {
					ctx.reset();
				}
				DebugLog.log("AuthController.login start ");

				// AuthController.login receives the whole ordered list and decides how to walk it.
				sessionNew = AuthController.login(server, vlinkController, connectAddrList, ctx);

				DebugLog.log("AuthController.login end ");

				// Cancellation and error codes 15, 14 and 3 return the login result without
				// storing it.
				if (ctx != null && ctx.isCancelled()) {
					return sessionNew;
				}else if(sessionNew!=null && (ctx.getErrorCode() == 15 ||
												ctx.getErrorCode() == 14 ||
												ctx.getErrorCode() == 3)){
					return  sessionNew;
				}

				boolean flag_WFM_enable = true;

				if (ctx != null && ctx.getErrorCode() == 13 ) {
					flag_WFM_enable = false;
				}

				// This path does not write error code 13 back after getQsyncSid, unlike the
				// earlier attempt path.
				if (sessionNew != null && sessionNew.getSid().length() > 0) {
					if (ctx != null && ctx.isCancelled()) {
						return sessionNew;
					}

					if(ErrorCode.validNASFWversion("4.0.0", sessionNew.getFirmwareVersion())){
						if(flag_WFM_enable) {
							if (ctx != null) {
								ctx.reset();
								ctx.setErrorCode(0);
							}
						}
						AuthController.getQsyncSid(sessionNew, ctx);
					}

					sidToUserMap.put(sessionNew.getSid(), sessionNew);
				}
			}
		}
		}

		return sessionNew;
	}

	/**
	 * Builds the ordered candidate list for login. First it detects whether any local IP has
	 * connective type 2, and may refresh local IPs through VlinkController. It then assembles LAN,
	 * host, mycloudnas, DDNS, external and CloudLink items, ordered differently for type 2 and for
	 * other types. With ping true, type 2 lists are ordered by reachability.
	 */
	private ArrayList<IPInfoItem> prepareConnectList(Server server, VlinkController vlinkController, boolean ping,ErrorHandlingContext ctx) {
		ArrayList<IPInfoItem> newIPList = new ArrayList<IPInfoItem>();
		int nType = 0;
        int nHostType = 0;
		String port = "";
        String connectIP = "";
		nType = 4;

		// nType becomes 2 if any local IP has connective type 2, otherwise the type of the last
		// local IP scanned. With no local IPs it is set to 2 directly, and connectIP stays empty.
		if(server.getLocalIP().size() != 0){
			Iterator item = server.getLocalIP().entrySet().iterator();
			while(item.hasNext()){
                Map.Entry kv =(Map.Entry)item.next();
                connectIP = (String) kv.getValue();
                nType = SystemConfig.getConnectiveType(connectIP);
				if(nType == 2){
					break;
				}
			}
		}else{
			nType = 2;
		}

		newIPList.clear();

		// A host name or mycloudnas value containing the MYQNAPCLOUD_LOWER_CASE marker becomes the
		// name used for the Vlink lookup and enables the CloudLink items later.
		String vlinkHostName = "";
        if (server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
			vlinkHostName = server.getHost();
		} else if (server.getMycloudnas().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
			vlinkHostName = server.getMycloudnas();
		}

		HashMap<String, String> local_IPs = new HashMap<String, String>();

		// Only for connective type 2 with pinging, a Vlink name and a controller does a successful
		// fetch replace the server's local IPs with the fetched LAN IPs. local_IPs stays empty
		// otherwise.
		if (nType == 2 && ping && vlinkHostName != null && vlinkHostName.length() > 0 && vlinkController != null) {
			if (vlinkController.fetchVlinkInfo(vlinkHostName)) {
				local_IPs = vlinkController.getLanIPs();
				server.setLocalIP(local_IPs);
			}
		}

		// Re-scans only when the first scan saw no local IPs, so a Vlink refresh can still change
		// nType away from 2.
		if(server.getLocalIP().size() != 0 && connectIP.isEmpty()){
			Iterator item = server.getLocalIP().entrySet().iterator();
			while(item.hasNext()){
                Map.Entry kv =(Map.Entry)item.next();
                connectIP = (String) kv.getValue();
                nType = SystemConfig.getConnectiveType(connectIP);
                if(nType == 2){
                    break;
                }

			}
		}

		// nHostType 0 is resolved further down from the host name: a name with the marker becomes
		// 3 with the fifth item value 2, anything else becomes 1 with value 1.
		nHostType =  server.getDuplicateHostInfoType();
		port =  server.getPort();

		// Branch for when no local IP is reported with connective type 2.
		if ( nType != 2 ) {

			IPInfoItem LanItem = null;

			// The local IP loop below runs only while connectIP is still empty, so after a scan
			// that found IPs only the host may be added as a LAN item.
			if (nType == 4) {
				if (server.getLocalIP().size() != 0 && connectIP.isEmpty()) {
					Iterator item = server.getLocalIP().entrySet().iterator();
					while (item.hasNext()) {
						Map.Entry kv = (Map.Entry) item.next();
						String lanIP = (String) kv.getValue();
						if (!checkConflict(newIPList, lanIP)) {
							LanItem = new IPInfoItem(lanIP, port, -1, 1, 1, false);
							newIPList.add(LanItem);
						}
					}
				}
				if (nHostType == 0 && !checkConflict(newIPList, server.getHost())) {
					LanItem = new IPInfoItem(server.getHost(), server.getPort(), -1, 1, 1, false);
					newIPList.add(LanItem);
				}
			}

			// mycloudnas is added without a duplicate check, while DDNS and external IP are
			// skipped when already present.
			if(!server.getMycloudnas().isEmpty()){
				LanItem = new IPInfoItem(server.getMycloudnas(), port, -1, 3, 2, false);
				newIPList.add(LanItem);
			}
			if(!server.getDDNS().isEmpty() && !checkConflict(newIPList, server.getDDNS())){	// avoid adding a duplicate ddns item
				port = server.getPort();

				LanItem = new IPInfoItem(server.getDDNS(), port, -1, 7, 2, false);
				newIPList.add(LanItem);
			}
			if(!server.getExternalIP().isEmpty() && !checkConflict(newIPList, server.getExternalIP())){	// avoid adding a duplicate external ip item
				port = server.getPort();

				LanItem = new IPInfoItem(server.getExternalIP(), port, -1, 2, 2, false);
				newIPList.add(LanItem);
			}
			// At this point the host is added only when it resolves to type 3.
			if(!checkConflict(newIPList, server.getHost())){
				boolean bLAN = true;
				if(nHostType != 1){
					bLAN = false;
				}
				if(nHostType == 0){
					if (server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
						bLAN = false;
						nHostType = 3;
					}else{
						bLAN = true;
						nHostType = 1;
					}
				}
				if (nHostType == 3) {
					LanItem = new IPInfoItem(server.getHost(), server.getPort(), -1, nHostType, bLAN ? 1 : 2, false);
					newIPList.add(LanItem);
				}

			}
			// Two CloudLink items, types 4 and 5 with empty ports, are appended when mycloudnas or
			// the host contains the marker.
			boolean bhasMyqnapcloud = false;

            if(!server.getMycloudnas().isEmpty() && server.getMycloudnas().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
                bhasMyqnapcloud = true;
            } else if( server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)){
                bhasMyqnapcloud = true;
            }

            if (bhasMyqnapcloud) {
                port = server.getPort();

                LanItem = new IPInfoItem("CloudLink", "", -1, 4, 3, false);
                newIPList.add(LanItem);

				LanItem = new IPInfoItem("CloudLinkRetry", "", -1, 5, 3, false);
				newIPList.add(LanItem);
            }

			// The host is added at the end if still missing, unless nType is 3 and the server
			// reports duplicate host info.
			if(!checkConflict(newIPList, server.getHost())){
				boolean addIntoList = true;

				 if(nType == 3) {

					if (server.hasDuplicateHostInfo()) {	// the host is already covered by another entry
						addIntoList = false;
					} else {
						addIntoList = true;
					}

				}
				if(addIntoList){
					boolean bLAN = true;
					if(nHostType != 1){
						bLAN = false;
					}
					if(nHostType == 0){
						if (server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
							bLAN = false;
							nHostType = 3;
						}else{
							bLAN = true;
							nHostType = 1;
						}
					}
					LanItem = new IPInfoItem(server.getHost(), server.getPort(), -1, nHostType, bLAN ? 1 : 2, false);
					newIPList.add(LanItem);
				}
			}
		} else if (nType == 2) {

			// Branch for connective type 2. bLastIsLan records whether the last-used address is
			// one of the LAN IPs, so it can be placed first after pinging.
			boolean bLastIsLan = false;
			ArrayList<IPInfoItem> tempIPList = new ArrayList<IPInfoItem>();
			HashMap<String,String> addIPList = new HashMap<String,String>();

			IPInfoItem IPItem = null;

			port = server.getPort();

			// Vlink LAN IPs are added before stored local IPs. addIPList removes repeated
			// addresses across both sources.
			if ( local_IPs != null && local_IPs.size() > 0 ) {

				Iterator item = local_IPs.entrySet().iterator();
				while((item != null) && (item.hasNext())){
					Map.Entry kv =(Map.Entry)item.next();
					if(!addIPList.containsValue(kv.getValue())){
						IPItem = new IPInfoItem((String) kv.getValue(), port, -1, 1, 1, false);
						tempIPList.add(IPItem);
						addIPList.put((String) kv.getValue(), (String) kv.getValue());
						if( server.getLastConnectAddr().equals((String) kv.getValue()))
							bLastIsLan = true;
					}
				}
			}

			if(server.getLocalIP().size() > 0){
				port = server.getPort();

				Iterator item = server.getLocalIP().entrySet().iterator();
				while((item != null) && (item.hasNext())){
                    Map.Entry kv =(Map.Entry)item.next();
                    if(!addIPList.containsValue(kv.getValue())){
                        IPItem = new IPInfoItem((String) kv.getValue(), port, -1, 1, 1, false);
                        tempIPList.add(IPItem);
                        addIPList.put((String) kv.getValue(), (String) kv.getValue());
                        if( server.getLastConnectAddr().equals((String) kv.getValue()) )
                            bLastIsLan = true;
                    }
				}
			}

			// The host, mycloudnas, DDNS and external IP follow the LAN items, each skipped if
			// already in the list.
			if(!checkConflict(tempIPList, server.getHost())){
				boolean bLAN = true;
				if(nHostType != 1){
					bLAN = false;
				}
				if(nHostType == 0){
					if (server.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)) {
						bLAN = false;
						nHostType = 3;
					}else{
						bLAN = true;
						nHostType = 1;
					}
				}
                IPItem = new IPInfoItem(server.getHost(), server.getPort(), -1, nHostType, bLAN ? 1 : 2, false);
                tempIPList.add(IPItem);
            }

			if(!server.getMycloudnas().isEmpty() && !checkConflict(tempIPList, server.getMycloudnas())){
				port = server.getPort();
                IPItem = new IPInfoItem(server.getMycloudnas(), port, -1, 3, 2, false);
                tempIPList.add(IPItem);
            }
			if(!server.getDDNS().isEmpty() && !checkConflict(tempIPList, server.getDDNS())){	// avoid adding a duplicate ddns item
				port = server.getPort();
                IPItem = new IPInfoItem(server.getDDNS(), port, -1, 7, 2, false);
                tempIPList.add(IPItem);
            }
			if(!server.getExternalIP().isEmpty() && !checkConflict(tempIPList, server.getExternalIP())){	// avoid adding a duplicate external ip item
				port = server.getPort();
                IPItem = new IPInfoItem(server.getExternalIP(), port, -1, 2, 2, false);
                tempIPList.add(IPItem);
            }

            newIPList.clear();

            // After pinging, items that did not answer within pingTable's wait are no longer in
            // tempIPList, so they are not in the result at all.
            if(ping){
                tempIPList = pingTable(tempIPList,ctx);

				if(bLastIsLan){
					for(IPInfoItem IPitem : tempIPList){
						if(IPitem.getAddress().equals(server.getLastConnectAddr()) && IPitem.getPingTime() > -1 ){
							newIPList.add(IPitem);
							tempIPList.remove(IPitem);
							break;
						}
					}
				}
                // Each removal inside a for-each loop is followed at once by break, so the
                // iterator is not advanced after the list changes.
                for(IPInfoItem IPitem : tempIPList){
                    if(IPitem.getConnectIPType() == 1 && IPitem.getPingTime() != -1){
                        newIPList.add(IPitem);
                        tempIPList.remove(IPitem);
                        break;
                    }
                }
                if(!bLastIsLan) {
                    for (IPInfoItem IPitem : tempIPList) {
                        if (IPitem.getAddress().equals(server.getLastConnectAddr()) && IPitem.getPingTime() > -1) {
                            newIPList.add(IPitem);
                            tempIPList.remove(IPitem);
                            break;
                        }
                    }
                }

				// successIPList is the same list object as tempIPList, not a copy; nothing is
				// removed in this loop.
				ArrayList<IPInfoItem> successIPList = new ArrayList<IPInfoItem>();
				successIPList = tempIPList;
				for (IPInfoItem IPitem : successIPList) {
					if (IPitem.getPingTime() > -1 && IPitem.getConnectIPType() != 3 &&
							!checkConflict(newIPList, IPitem.getAddress())) {
						newIPList.add(IPitem);
					}
				}

				for(IPInfoItem IPitem : tempIPList){
					if(IPitem.getConnectIPType() == 3 && !checkConflict(newIPList, IPitem.getAddress())){
						newIPList.add(IPitem);
						tempIPList.remove(IPitem);
						break;
					}
				}

				// Items that did not answer but were still returned by pingTable are kept at the
				// end instead of being dropped.
				for(IPInfoItem IPitem : tempIPList){
					if(!checkConflict(newIPList, IPitem.getAddress())) {
						newIPList.add(IPitem);
					}
				}

			}else{
				// Without pinging, the order is insertion order: LAN IPs, host, mycloudnas, DDNS,
				// external IP.
				newIPList = tempIPList;
            }

			// CloudLink and CloudLinkRetry always come last, and only when a Vlink host name was
			// found.
			boolean bhasMyqnapcloud = false;
			if(!vlinkHostName.isEmpty()){
				bhasMyqnapcloud = true;
			}
			if (bhasMyqnapcloud) {
				port = server.getPort();

				IPItem = new IPInfoItem("CloudLink", "", -1, 4, 3, false);
				newIPList.add(IPItem);

				IPItem = new IPInfoItem("CloudLinkRetry", "", -1, 5, 3, false);
				newIPList.add(IPItem);
			}

		}

			return newIPList;
	}

	/**
	 * Pings every item on its own thread, stores the measured time on the item, and collects
	 * finished items in TempList. It waits at most about 3.5 s: seven 500 ms sleeps while
	 * nTotalSleep goes 0, 500, …, 3000, which is at most 3001. Items still pinging then are left
	 * out of the result.
	 */
	static ArrayList<IPInfoItem> pingTable(ArrayList<IPInfoItem> pingList,ErrorHandlingContext ctx) {

		ArrayList<IPInfoItem>  TempList = new ArrayList<IPInfoItem>();

		TempList.clear();

		for(int i=0;i<pingList.size();i++){

			final IPInfoItem ItemTemp = pingList.get(i);

			// Each thread sets the ping time on the shared item object, so the caller's items are
			// updated in place, even by threads finishing after the wait.
			Thread PingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					int nTime = pingAddr(ItemTemp.getAddress());
					ItemTemp.setPingTime(nTime);
					synchronized (TempList) {
						TempList.add(ItemTemp);
					}
				}
			});
			PingThread.start();
		}

		int nTotalSleep  = 0;
		int nCheckInterval = 500;
		int nTotalChecklTime = 3001;
		// Stops early as soon as every item has reported, checked under TempList's lock.
		while(nTotalSleep <= nTotalChecklTime){
			synchronized (TempList) {
				if (pingList.size() == TempList.size()) {
					break;
				}
			}

			SystemClock.sleep(nCheckInterval);

			nTotalSleep += nCheckInterval;
		}

			// The input list is emptied; callers must use the returned list, which holds the
			// finished items in completion order.
			pingList.clear();

			synchronized (TempList) {
				return new ArrayList<IPInfoItem>(TempList);
			}

	}

	/**
	 * Returns the milliseconds an InetAddress.isReachable check took, within a 2000 ms timeout.
	 * Returns -1 when the name does not resolve, the host is unreachable, or the check throws.
	 */
	static int pingAddr(String HostAddr){

		int nPingTime = -1;
		int nTimeOut = 2000;

		InetAddress inAddress = null;
		try {
			inAddress = InetAddress.getByName(HostAddr);
		} catch (UnknownHostException e) {
			System.out.println("Problem, unknown host:");
			e.printStackTrace();
		}
		if ( inAddress != null ) {
			try {
				Date start = new Date();
				// The time is measured with Date around the call, so name resolution before it is
				// not counted.
				if ( inAddress.isReachable(nTimeOut) ) {
					Date stop = new Date();
					nPingTime = (int) (stop.getTime() - start.getTime());
				}
			} catch (IOException e) {
				System.out.println("Problem, a network error has occurred:");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				System.out.println("Problem, timeout was invalid:");
				e.printStackTrace();
			}
		}
		return nPingTime;
	}

	/**
	 * Linear search for an item whose address equals addr exactly; comparison is case-sensitive.
	 */
	private boolean checkConflict(ArrayList<IPInfoItem> connectList, String addr){
		boolean bHasIP = false;
		for(IPInfoItem ConnectItem : connectList){
			if (ConnectItem.getAddress().equals(addr)){
				bHasIP = true;
				break;
			}
		}
		return bHasIP;
	}
}
