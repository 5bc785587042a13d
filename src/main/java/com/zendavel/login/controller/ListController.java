/*
 * Asks a NAS for the addresses and ports it can be reached at, and returns them to the login code.
 * getDomainList picks one of two endpoints by comparing the session's firmware version string. It
 * fetches the body through getRequest and parses the JSON into a five-slot array. On the newer
 * endpoint it also copies the internal and external HTTP/HTTPS ports onto the session's server.
 * getLocalIpList always uses the older endpoint and returns only the local IP list. getRequest
 * takes its context from the static mContext, which getDomainList sets.
 */
package com.zendavel.login.controller;

import android.content.Context;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListController {

	/**
	 * getRequest compares session.getSSL() with this to choose HTTPS; the session's scheme prefix
	 * is also put directly at the start of every URL built here.
	 */
	private static final String SSLON = "https://";

	public static final int ResponseStatusSuccess = 1;
	public static final int ResponseStatusFailure = 0;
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
	public static final int ResponseStatusAjaxFail = 91;
	public static final int ResponseStatusEmptyResponse = 92;
	/**
	 * getDomainList sets this and getRequest reads it when setting up HTTPS. Because it is static,
	 * a getLocalIpList call uses the context left by an earlier getDomainList call, or null if
	 * that method never ran.
	 */
	public static Context mContext = null;

	/**
	 * Returns a five-element array: [0] local or internal IPs, [1] the mycloudnas or mycloudnas_hn
	 * value, [2] the DDNS name, [3] external IPs, [4] the lone local IP on the older endpoint or
	 * empty on the newer one. The array itself is never null, but any slot not reached stays null.
	 */
	public static String[] getDomainList(QCL_Session session,Context context) {
		mContext = context;
		String questString[] = new String[5];
		try{

			String firmwareVersion = "";
			if(session.getFirmwareVersion() != null)
				firmwareVersion = session.getFirmwareVersion();
			DebugLog.log("firmwareVersion = "+firmwareVersion);
			// compareTo compares strings, so "4.3.0" takes this branch and "4.1.9" the older one;
			// an empty or missing version also goes to the older endpoint.
			if(firmwareVersion != null && firmwareVersion.length() > 0 && firmwareVersion.compareTo("4.2.0") >= 0){ // newer firmware: read IPs, DDNS names and ports from the Download Station environment
				String destUrl = session.getSSL() + session.getServerHost()+ session.getPort()+
						"/downloadstation/V4/Misc/Env?sid=" + session.getSid();
				// Hides the session id in the log; "sid=" is always found because it was just
				// appended.
				DebugLog.log("destUrl = "+destUrl.substring(0, destUrl.indexOf("sid=")) + "sid=***");
				String xmlString = getRequest(destUrl, session);
				DebugLog.log("xmlString = "+xmlString);
				// getRequest returns "" on a connection failure, so an empty body skips all
				// parsing and every slot stays null.
				if( !xmlString.equals("")){

					try {
						JSONObject jsonObj = new JSONObject(xmlString);
						JSONObject iplist = jsonObj.getJSONObject("ip");
						DebugLog.log("iplist = "+iplist);
						JSONArray jArray = iplist.getJSONArray("internal");
						questString[0] = "";
						for(int i=0; i<jArray.length(); i++){
							if(!jArray.getString(i).endsWith("0.0.0.0")) {
								questString[0] += jArray.getString(i);
								if(i != jArray.length()-1) {
									questString[0] += ";";
								}
							} else{
								if(i == jArray.length()-1 && questString[0].endsWith(";"))
									questString[0] = questString[0].substring(0, questString[0].length()-1);
							}
						}
						DebugLog.log ("questString internal = " + questString[0]);
						jArray = iplist.getJSONArray("external");
						questString[3] = "";
						// External addresses are not filtered, so [x, y] gives "x;y" and an empty
						// array gives "".
						for(int i=0; i<jArray.length(); i++){
							questString[3] += jArray.getString(i);
							if(i != jArray.length()-1)
								questString[3] += ";";
						}
						DebugLog.log ("questString external = "+questString[3]);

						JSONObject ddnslist = jsonObj.getJSONObject("ddns");
						DebugLog.log("ddnslist = "+ddnslist);
						// org.json's getString throws when a key is absent, so a missing
						// mycloudnas or ddns key jumps to the catch below and leaves the later
						// slots null.
						questString[1] = ddnslist.getString("mycloudnas");
						if(questString[1] == null)
							questString[1] = "";
						questString[2] = ddnslist.getString("ddns");
						if(questString[2] == null)
							questString[2] = "";
						questString[4] = "";
						DebugLog.log("questString = "+ questString.toString());
					} catch (Exception e) {
						DebugLog.log(e);
					}
					DebugLog.log("session firmware version = "+session.getFirmwareVersion());
					// The body is parsed again in its own try, so ports are still applied when the
					// address parsing above failed, and the reverse.
					QCL_Server server = session.getServer();
					try {
						JSONObject jsonObj = new JSONObject(xmlString);
						JSONObject portlist = jsonObj.getJSONObject("port");
						DebugLog.log("portlist = "+portlist);
						JSONObject portObj = portlist.getJSONObject("internal");
						if(portObj != null){
							server.setInternalHttpPort(portObj.getInt("port"));
							server.setInternalHttpsPort(portObj.getInt("ssl"));
						}
						portObj = portlist.getJSONObject("external");
						if(portObj != null){
							server.setExternalHttpPort(portObj.getInt("port"));
							server.setExternalHttpsPort(portObj.getInt("ssl"));
						}
					} catch (Exception e) {
						DebugLog.log("Exception: error when get internal/external port");
					}
					// Stores the server back on the session; this runs even when port parsing
					// threw, keeping whichever ports were already set.
					session.setServer(server);
				}
			}else{
				// The older file manager endpoint returns flat string fields instead of nested
				// objects.
				String destUrl = session.getSSL() + session.getServerHost() + session.getPort()+
						"/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=" + session.getSid();
				DebugLog.log("destUrl = "+destUrl.substring(0, destUrl.indexOf("sid=")) + "sid=***");

				String xmlString = getRequest(destUrl, session);
				DebugLog.log("xmlString = "+xmlString);
				if( !xmlString.equals("")){

					JSONObject root = new JSONObject(xmlString);
					String node = null;


					// local_ip_list is read only when its name appears somewhere in the body; when
					// it is missing or empty, slot 0 falls back to local_ip.
					if(xmlString.contains("local_ip_list"))
					{
						node = root.getString("local_ip_list");
					}

					if(node!= null && !node.equals(""))
					{
						questString[0] = node;

					} else {
						node = root.getString("local_ip");
						if (node != null )
							questString[0] = node;
					}

					node = root.getString("mycloudnas_hn");
					if (node != null )
						questString[1] = node;

					node = root.getString("ddns_hn");
					if (node != null )
						questString[2] = node;

					node = root.getString("external_ip");
					if (node != null )
						questString[3] = node;

					// Slot 4 gets local_ip on its own, whichever value slot 0 took.
					node = root.getString("local_ip");
					if (node != null )
						questString[4] = node;
				}
			}
		}
		catch(Exception e)
		{
			// A parse error or missing key stops the filling here; slots already set are kept and
			// the rest stay null.
			e.printStackTrace();

		}	
		return questString;
	}

	/**
	 * Always calls the older endpoint and splits local_ip_list on commas, so "a,b" gives [a, b]
	 * and an empty value gives one empty-string entry. It returns an empty list for an empty body
	 * or on any exception, such as a missing key.
	 */
	public static ArrayList<String> getLocalIpList (QCL_Session session)
	{
		ArrayList<String> ipList = new ArrayList<String>();
		try{				
			String node = null;
			String destUrl = session.getSSL() + session.getServerHost() + session.getPort()+
					"/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=" + session.getSid();
			String xmlString = getRequest(destUrl, session);
			if( !xmlString.equals("")){
				JSONObject root = new JSONObject(xmlString);
				node = root.getString("local_ip_list");
				if (node != null )
				{					
					String[] devices = node.split(",");
					if(devices != null && devices.length > 0)
					{
						for (int index =0; index <devices.length; index++)
						{
							String ip = devices[index];
							if(ip !=null)
							{
								ipList.add(ip);
							}
						}
					}
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return ipList;
	}

	/**
	 * Sends a GET and returns the body with "\n" after each line. The builder is created only
	 * after the stream opens, so a failure to connect yields "", while a failure partway through
	 * reading returns the lines read so far.
	 */
	public static String getRequest(String strUrlPath, QCL_Session session){
		StringBuilder stringBuilder = null;

		try {

			BufferedReader bfReader = null;
			DebugLog.log("UniqueID = "+session.getServer().getUniqueID());
			DebugLog.log("isSslCertificatePass = "+session.getServer().isSslCertificatePass());
			DebugLog.log("mContext = "+mContext);


			// HTTPS gets 30-second connect and read timeouts plus the setup from
			// setConnectionInfo; plain HTTP uses 10 and 15 seconds.
			if (session.getSSL().equals(SSLON)) {
				HttpsURLConnection sslconnection  = null;
				URL getUrl = new URL(strUrlPath);
				sslconnection  = (HttpsURLConnection) getUrl.openConnection();
				// Sets up the connection through HttpRequestSSLUtil with the server's unique ID
				// and certificate-pass flag, using the static mContext.
				setConnectionInfo(sslconnection,session.getServer().getUniqueID(),session.getServer().isSslCertificatePass(), mContext);
				sslconnection.setUseCaches(false);
				sslconnection.setDoOutput(false);
				sslconnection.setDoInput(true);
				sslconnection.setRequestMethod("GET");
				sslconnection.setConnectTimeout(30 * 1000);
				sslconnection.setReadTimeout(30 * 1000);
				sslconnection.connect();
				bfReader = new BufferedReader(new InputStreamReader(sslconnection.getInputStream()));
			}else{
				HttpURLConnection getUrlConnection  = null;
				getUrlConnection = (HttpURLConnection) new URL(strUrlPath).openConnection();
				getUrlConnection.setUseCaches(false);
				getUrlConnection.setDoOutput(false);
				getUrlConnection.setDoInput(true);
				getUrlConnection.setRequestMethod("GET");
				getUrlConnection.setConnectTimeout(10 * 1000);
				getUrlConnection.setReadTimeout(15 * 1000);
				getUrlConnection.connect();
				// getResponseCode does not throw on error statuses, but getInputStream below does
				// for codes of 400 and above, which ends in the catch and returns "".
				DebugLog.log("Connection_response_code"+getUrlConnection.getResponseCode());
				bfReader  = new BufferedReader(new InputStreamReader(getUrlConnection.getInputStream()));
			}

			stringBuilder = new StringBuilder();
			String line = null;
			while ((line = bfReader.readLine()) != null) { 
				stringBuilder.append(line + "\n");
			}
			bfReader.close();

		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.log(e);
		}

		return stringBuilder != null ? stringBuilder.toString() : "";
	} 

	/**
	 * A failure inside HttpRequestSSLUtil is only logged, and the caller goes on to connect with
	 * the connection as it stands.
	 */
	public static void setConnectionInfo(HttpsURLConnection sslconnection, String key, boolean isSslCertificatePass, Context context){
		try {
			HttpRequestSSLUtil connectionInfo=new HttpRequestSSLUtil(context,key,isSslCertificatePass);
			connectionInfo.setConnectionInfo(sslconnection);
		}catch(Exception e)
		{
			DebugLog.log(e);
		}
	}

}
