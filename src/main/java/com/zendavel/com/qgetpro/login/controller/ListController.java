/*
 * Fetches a server's LAN addresses, external IP, DDNS names and ports over HTTP(S) and packs them
 * into a QCL_DomainIPList. getDomainList stores the caller's Context in the static mContext. It
 * then picks either a V4 JSON endpoint or an older CGI endpoint from the session's firmware
 * version and hands the URL to getRequest. getRequest opens an HTTPS or HTTP GET depending on the
 * session's scheme, configures HTTPS through setConnectionInfo using mContext, and returns the
 * body as text. Because mContext is shared static state, a direct call to getRequest uses
 * whichever Context getDomainList last stored.
 */
package com.zendavel.com.qgetpro.login.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListController
{
	/**
	 * Shared by every call: getDomainList overwrites it and getRequest reads it for HTTPS setup,
	 * so concurrent calls with different contexts see whichever was written last.
	 */
	public static Context mContext;
	public static final int ResponseStatusFailure = 0;
	public static final int ResponseStatusSuccess = 1;
	public static final int ResponseStatusFileExists = 2;
	public static final int ResponseStatusAuthFail = 3;
	public static final int ResponseStatusPermissionDenied = 4;
	public static final int ResponseStatusFileNotExist = 5;
	public static final int ResponseStatusFileExtracting = 6;
	public static final int ResponseStatusFileIOError = 7;
	public static final int ResponseStatusWFMClose = 8;
	public static final int ResponseStatusQuotaLimitExceeded = 9;
	public static final int ResponseStatusDenySource = 10;
	public static final int ResponseStatusDenyDest = 11;
	public static final int ResponseStatusMountIllegalName = 12;
	public static final int ResponseStatusMountExceedMax = 13;
	public static final int ResponseStatusExceedShareMax = 14;
	public static final int ResponseStatusNeedCheck = 15;
	public static final int ResponseStatusEmptyResponse = 92;
	public static final int ResponseStatusAjaxFail = 91;
	/**
	 * Compared against session.getSSL() to choose the HTTPS branch of getRequest; any other prefix
	 * takes the plain HTTP branch.
	 */
	private static final String SSLON = "https://";

	/**
	 * Never returns null: on an empty response or a parse error it returns the list with whatever
	 * fields were set before the failure, possibly none.
	 */
	public static QCL_DomainIPList getDomainList(QCL_Session session, QCL_Server nas, Context context, QBW_CommandResultController commandResultController)
{
	String xmlString;
	mContext = context;
	QCL_DomainIPList domainipList = new QCL_DomainIPList();
	try
	{

		// firmware 4.2.0 and later answer through the Download Station V4 API
		String qtsVersionGlobal = session.getFirmwareVersion()!=null?session.getFirmwareVersion():"";
		DebugLog.log("firmwareVersion = " + qtsVersionGlobal);
		boolean qts_4_0_flag = false;
		// Null or empty firmware leaves the flag false, so such sessions take the CGI path; with
		// versionCompare >= 0, "4.2.0" itself selects the V4 endpoint and "4.1.9" the CGI one.
		if(qtsVersionGlobal != null && qtsVersionGlobal.length() > 0)
			qts_4_0_flag = (Utility.versionCompare(qtsVersionGlobal, "4.2.0") >= 0);

		if(qts_4_0_flag)
		{
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/downloadstation/V4/Misc/Env?sid=" + session.getSid();
			DebugLog.log("0330 destUrl = " + destUrl);
			xmlString = getRequest(destUrl, session, commandResultController);
			DebugLog.log("0330 xmlString = " + xmlString);
			// getRequest returns "" for cancellations, timeouts and failures before reading, so
			// parsing is skipped and the list stays empty.
			if (!xmlString.equals(""))
			{

				// The inner catch keeps a JSON error from reaching the outer handler, and keys
				// read before the missing one stay set; a response without "port" still yields
				// LAN, WAN and DDNS values but no ports.
				try
				{

					JSONObject jsonobject = new JSONObject(xmlString);
					//LAN IP
					JSONObject internalIP = jsonobject.getJSONObject("ip");
					JSONArray lanip = internalIP.getJSONArray("internal");
					ArrayList<String> lanipList = new ArrayList<String>();

					for(int i = 0; i < lanip.length(); i++)
					{
						if(!lanip.getString(i).endsWith("0.0.0.0"))
						{
							lanipList.add(lanip.getString(i));
						}
					}

					domainipList.setLanIPs(lanipList);
					//WAN IP
					JSONArray wanip = internalIP.getJSONArray("external");
					ArrayList<String> wanipList = new ArrayList<String>();
					for(int i = 0; i < wanip.length(); i++)
					{
						wanipList.add(wanip.getString(i));
					}
					// An empty "external" list leaves the external IP unset.
					if(!wanipList.isEmpty())
						domainipList.setExtIP(wanipList.get(0));
					//DDNS
					JSONObject ddnsip = jsonobject.getJSONObject("ddns");
					domainipList.setMyCloudNas(ddnsip.getString("mycloudnas"));
					ArrayList<String> ddnsList = new ArrayList<String>();
					// When "all" is absent or JSON null, the single "ddns" string is used instead;
					// if that key is missing too, getString throws and the ports are never set.
					if(!ddnsip.isNull("all"))
					{
						JSONArray ja = ddnsip.getJSONArray("all");

						if(ja != null)
						{
							for (int i = 0; i < ja.length(); i++)
							{
								ddnsList.add(ja.get(i).toString());
							}
						}
					}
					else
					{
						ddnsList.add(ddnsip.getString("ddns"));
					}
					domainipList.setDdnsList(ddnsList);
					JSONObject portArray = jsonobject.getJSONObject("port");
					// Get JSONObject For external port
					JSONObject external = portArray.getJSONObject("external");
					// Get JSONObject For internal port
					JSONObject internal = portArray.getJSONObject("internal");
					// Set Internal Port
					domainipList.setInnerPort(internal.getString("port"));
					// Set SSL Internal Port
					domainipList.setInnerPortSsl(internal.getString("ssl"));
					// Set External Port
					domainipList.setExternalPort(external.getString("port"));
					// Set SSL External Port
					domainipList.setExternalPortSsl(external.getString("ssl"));
				}
				catch(Exception ex)
				{
					DebugLog.log(ex);
				}
			}
		}
		else
		{
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=" + session.getSid();
			DebugLog.log("destUrl = " + destUrl);
			xmlString = getRequest(destUrl, session, commandResultController);
			DebugLog.log("xmlString = " + xmlString);
			if(!xmlString.equals(""))
			{
				// Unlike the V4 branch, there is no inner catch here: a missing key throws to the
				// outer catch, which leaves the earlier fields set.
				JSONObject jsonobject = new JSONObject(xmlString);
				//LAN IP
				String lanip = null;
				ArrayList<String> lanipList = new ArrayList<String>();
				// This is a substring test over the raw response text, not a key lookup on the
				// parsed object.
				if(xmlString.contains("local_ip_list"))
					lanip = jsonobject.getString("local_ip_list");

				if(lanip != null && !lanip.equals(""))
				{
					String[] ipList = lanip.split(",");
					for(String each:ipList)
					{
						lanipList.add(each);
					}
				}
				else
				{
					lanip = jsonobject.getString("local_ip");
					if(lanip != null)
					{
						lanipList.add(lanip);
					}
				}

				domainipList.setLanIPs(lanipList);

				//host name
				String myCloudNas = jsonobject.getString("mycloudnas_hn");
				if(myCloudNas != null)
				{
					domainipList.setMyCloudNas(myCloudNas);
				}

				//DDNS
				ArrayList<String> ddnsList = new ArrayList<String>();
				String ddns = jsonobject.getString("ddns_hn");
				if(ddns != null)
				{
					ddnsList.add(ddns);
				}
				domainipList.setDdnsList(ddnsList);

				//WAN IP

				String extip = jsonobject.getString("external_ip");
				if(extip != null)
				{
					domainipList.setExtIP(extip);
				}

			}

		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}

	return domainipList;
}

	/**
	 * Delegates HTTPS setup to HttpRequestSSLUtil using the server's unique ID and
	 * certificate-pass flag; any exception is only logged, so the request proceeds with the
	 * connection's existing settings.
	 */
	public static void setConnectionInfo(HttpsURLConnection conn, String sUniqueID, boolean isSSLCertificatePass, Context context) {
		try {
			HttpRequestSSLUtil hrsUtil = new HttpRequestSSLUtil(context, sUniqueID, isSSLCertificatePass);
			hrsUtil.setConnectionInfo(conn);
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}

	/**
	 * Returns the body with "\n" appended to each line. It returns "" when cancelled, on a
	 * timeout, or when a failure happens before reading starts; error codes go to the controller
	 * only if it was not cancelled.
	 */
	public static  String getRequest(String destUrl, QCL_Session session, QBW_CommandResultController commandResultController)
	{
		StringBuilder responseText = null;
		String readLiine = "";
		int iConnectType=0;
		HttpsURLConnection conn1 = null;
		HttpURLConnection conn2 = null;

		try
		{
			BufferedReader rd=null ;
			DebugLog.log("isSslCertificatePass = " + session.getServer().isSslCertificatePass());
			DebugLog.log("mContext = " + mContext);
			if (session.getSSL().equals(SSLON)) {
				iConnectType=0;
				conn1 = (HttpsURLConnection) new URL(destUrl).openConnection();
				setConnectionInfo(conn1, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), mContext);
				conn1.setUseCaches(false);
				conn1.setDoOutput(false);
				conn1.setDoInput(true);
				conn1.setRequestMethod("GET");
				conn1.setConnectTimeout(30000);
				conn1.setReadTimeout(30000);
				if (!TextUtils.isEmpty(session.getXForwardIp())) {
					conn1.setRequestProperty("X-Forwarded-For", session.getXForwardIp());
				}
				conn1.connect();
				// The controller holds the live connection only for the duration of this call; the
				// finally block resets it to null.
				if (commandResultController != null) {
					commandResultController.setHttpUrlConnection(conn1);
				}
				rd = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
			}
			else {
				// http

				iConnectType=1;
				conn2 = (HttpURLConnection) new URL(destUrl).openConnection();
				conn2.setUseCaches(false);
				conn2.setDoOutput(false);
				conn2.setDoInput(true);
				conn2.setRequestMethod("GET");
				conn2.setConnectTimeout(10000);
				conn2.setReadTimeout(15000);
				if (!TextUtils.isEmpty(session.getXForwardIp())) {
					conn2.setRequestProperty("X-Forwarded-For", session.getXForwardIp());
				}
				conn2.connect();
				if (commandResultController != null) {
					commandResultController.setHttpUrlConnection(conn2);
				}
				// getResponseCode reads the status first; for an error status, getInputStream then
				// throws IOException, which leads to error code 2.
				DebugLog.log("Connection_response_code"+conn2.getResponseCode());
				rd = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
			}
			responseText = new StringBuilder();
			while( (readLiine = rd.readLine()) != null)
			{
				responseText.append(readLiine + "\n");
				// Cancellation is checked after each line: the connection is closed and the
				// partial text discarded, so the caller gets "".
				if(commandResultController != null && commandResultController.isCancelled())
				{
					if(iConnectType==1) {
						conn2.disconnect();
					}else {
						conn1.disconnect();
					}
					responseText = null;
					break;
				}
			}
			rd.close();
		}
		catch(SocketTimeoutException e)
		{
			// A connect or read timeout sets error code 84 unless the request was already
			// cancelled, and discards any text read so far.
			if(commandResultController != null)
			{
				if(!commandResultController.isCancelled())
				{
					commandResultController.setErrorCode(84);
				}
			}
			DebugLog.log(e);
			responseText = null;
		}
		catch(SSLHandshakeException e)
		{
			// Handled before the general IOException case, of which it is a subtype, so handshake
			// failures get code 41 instead of 2.
			DebugLog.log("[QNAP]---getRequest SSLHandshakeException");
			if(commandResultController != null)
			{
				if(!commandResultController.isCancelled())
				{
					commandResultController.setErrorCode(41);
				}
			}
			DebugLog.log(e);

		}
		catch(IOException e)
		{
			// Any other I/O failure, including an error HTTP status, sets code 2 when the request
			// was not cancelled.
			if(commandResultController != null && !commandResultController.isCancelled())
			{
				commandResultController.setErrorCode(2);
			}

			DebugLog.log(e);

		}
		catch(Exception e)
		{
			e.printStackTrace();
			DebugLog.log(e);

		}finally{
			// Runs on success and failure alike, so the controller keeps no reference to a
			// finished connection.
			if(commandResultController != null)
			{
				commandResultController.setHttpUrlConnection(null);
			}

		}
		return responseText != null ? responseText.toString() : "";
	}
}
