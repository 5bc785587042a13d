package com.zendavel.common.qtshttpapi.musicstation;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.errorhandling.ErrorHandlingContext;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersLogin;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerLogin;
import com.zendavel.common.qtshttpapi.util.Command;
import com.zendavel.common.qtshttpapi.util.MD5;
import com.zendavel.common.qtshttpapi.util.PercentageListener;
import com.zendavel.common.qtshttpapi.util.ResultEventListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaTool;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerMediaList;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerMediaTool;
import java.io.StringReader;
import org.xml.sax.EntityResolver;
import java.util.List;
import java.io.InputStream;
import java.util.ArrayList;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAPPRequest;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerAPPRequest;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersNetworkRequest;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersSystemAuthLogin;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerNetworkRequest;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerSystemAuthLogin;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersLocalPlayback;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerLocalPlayback;

public class ResultController {
	private String hostip = "127.0.0.1";
	private int port = 8080;
	private String userid;
	private String userpwd;
	private String userpwdNonEncode;
	private String session_id;
	private long time_getsid = 0;
	private long time_getSystemSID = 0;
	private Command command;
	private Command commandSSL;
	private Context context;
	private boolean useSSL = false;
	private int timeout;
	private static final int REGET_SID_TIME = 1800 * 1000; 	// 30min * 1000ms(1 sec)

	private String serverUserId = "";

	private int loginAccountSetting = 1;	//1=system, 2=station account
	private boolean canMusicRemote = false;
	private static final int USER_ACCOUNT_SYSTEM = 1;
	private static final int USER_ACCOUNT_STATION = 2;

	private static final String ENC = "UTF-8";
	
    public static final int STATE_PRECONDITION_PASS = 1;
    public static final int STATE_HOSTIP_INVALID = 2;
    public static final int STATE_USERID_INVALID = 4;
    public static final int STATE_USERPWD_INVALID = 8;
    public static final int STATE_FIRMWARE_NOT_SUPPORT = 16;
	
	private int systemPort = 8080;
	private String systemUserPWD = null;
	private String systemUserId = null;
	private String systemSID = null;
	private String firmwareVersion = "";
	private boolean userPWDEncode = false;
	
	public ResultController(Context ctx, String host_ip, int host_port, String user_name, String user_pwd, boolean useSSL) {
		this.useSSL = useSSL;
		timeout = this.useSSL ? 120*1000 : 60*1000;
		
		if(ctx !=null){
			context = ctx;
		}
		if(host_ip != null) {
			hostip = host_ip;
		}
		
		if(host_port >=0 && host_port < 65536) {
			port = host_port;
		}
		
		if(user_name != null) {
			userid = user_name;
		}
		
		if(user_pwd != null) {
			userpwdNonEncode = user_pwd;
			userPWDEncode = false;			
		}
	}
	
	public ResultController(Context ctx, String host_ip, int host_port, String user_name, String user_pwd, boolean useSSL, int timeout) {
		this(ctx, host_ip, host_port, user_name, user_pwd, useSSL);
		if(timeout >0) {
			this.timeout = timeout;
		} else {
			this.timeout = this.useSSL ? 120*1000 : 60*1000;
		}
	}
	
	
	// Station accounts send a salted MD5 digest, system accounts a Base64 form of the password
	private String passwordEnc(String pwd) {
		String enc = "";
		try {
			if(checkLoginAccountSetting() == USER_ACCOUNT_STATION) {
				String passWord = "qmsv2" + pwd + "f1231";
				String hash = MD5.getMD5(passWord.getBytes());
				enc = "qmsv2.@" + hash;				
			} else {
				Base64 base64 = new Base64();
				enc = new String(base64.encode(pwd.getBytes(ENC)));
			}
			
			userPWDEncode = true;			
		} catch (UnsupportedEncodingException ignorable) { 
			ignorable.printStackTrace();
		}
		
		return enc;
	}
		
	
	public int checkLoginAccountSetting() {
		if(hostip != null && !hostip.equals("") && port > 0 ) {
			String msg = String.format("://%s:%d/musicstation/api/as_login_api.php?", hostip, port);
			String[] result = Command_Execution(msg);
			if (result!= null && result[0].equals(String.valueOf(1)) && result[1] != null) {
				
				ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(result_stream);
					
					if(doc != null) {
						String accountSetting = xmlParser(doc, "auth");
						String firmwareVersion = xmlParser(doc, "builtinFirmwareVersion");
						if(firmwareVersion != null && !firmwareVersion.equals("")) {
							this.firmwareVersion = firmwareVersion;
						}
						
						if(accountSetting != null && !accountSetting.equals("") && (userid.equals("admin") || Integer.parseInt(accountSetting) == 1)) {
							loginAccountSetting = USER_ACCOUNT_SYSTEM;
							return USER_ACCOUNT_SYSTEM;
						}
						loginAccountSetting = USER_ACCOUNT_STATION;
						return USER_ACCOUNT_STATION;
					}
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return -1;
	}
	
	public void Authentication(ResultEventListener resultEventListener, ErrorHandlingContext errorHandlingContext) {
		Authentication(resultEventListener, timeout, errorHandlingContext);
	}
	
	public void Authentication(ResultEventListener resultEventListener, int timeout, ErrorHandlingContext errorHandlingContext) {
    	int errorstate = this.checkPrecondition();
    	
    	if(errorstate == STATE_PRECONDITION_PASS) {
    		errorstate = this.checkFirmwareSupported();
    		if(errorstate == STATE_FIRMWARE_NOT_SUPPORT) {
    			resultEventListener.executeFinished(15, null);
    			return;
        	}
    	} else {
    		resultEventListener.executeFinished(2, null);
    		return;
    	}
    	
		try {
			if(!userPWDEncode && userpwdNonEncode != null) {
				userpwd = passwordEnc(userpwdNonEncode);
			}

			String msg;
			msg = String.format("://%s:%d/musicstation/api/as_login_api.php?act=login&id=%s&password=%s", 
					hostip, port, URLEncoder.encode(userid,"UTF-8"), URLEncoder.encode(userpwd, "UTF-8"));
					
			String[] result = Command_Execution(msg, timeout, errorHandlingContext);
			
			HashMap<String, Object> hashResult = new HashMap<String, Object>();
			DebugLog.log("result[0]: "+result[0]);
			if (result!= null) {
				if (result[0].equals(String.valueOf(1))){
				    if(result[1] != null) {
				    	if (result[1].contains("QDocRoot")) {
							ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
							try {
								SAXParserFactory saxPF = SAXParserFactory.newInstance();
								SAXParser saxP = saxPF.newSAXParser();
								XMLReader xmlR = saxP.getXMLReader();
								if (xmlR != null) {
									xmlR.setContentHandler(new XMLHandlerLogin());
									InputSource inputSource = new InputSource();
									inputSource.setByteStream(result_stream);
									xmlR.parse(inputSource);
									XMLGettersSettersLogin xmlDoc = XMLHandlerLogin.getXMLData();
									
									String status = xmlDoc.getStatus().size() > 0 ? xmlDoc.getStatus().get(0) : "";
									
									if (status.equals("1")) {
										String is_admin = xmlDoc.getIsAdmin().size() > 0 ? xmlDoc.getIsAdmin().get(0) : "";
										String usr_id = xmlDoc.getUserId().size() > 0 ? xmlDoc.getUserId().get(0) : "";
										serverUserId = usr_id;
										String sid = xmlDoc.getSID().size() > 0 ? xmlDoc.getSID().get(0) : "";
										String upnp = xmlDoc.getUPNP().size() > 0 ? xmlDoc.getUPNP().get(0) : "";
										String localplayback = xmlDoc.getLocalPlayback().size() > 0 ? xmlDoc.getLocalPlayback().get(0) : "";
										canMusicRemote = localplayback.equals("1")?true:false;
										
										session_id = sid;
										DebugLog.log("session_id obtained");
										String account = xmlDoc.getAccount().size() > 0 ? xmlDoc.getAccount().get(0) : "";
										hashResult.put("status", status);
										hashResult.put("sid", sid);
										hashResult.put("usr_id", usr_id);
										hashResult.put("is_admin", is_admin);
										hashResult.put("upnp", upnp);
										hashResult.put("localplayback", localplayback);
										hashResult.put("account", account);
									} else {
										hashResult.put("status", status);
									}
									
									resultEventListener.executeFinished(1, hashResult);
								} else {
									resultEventListener.executeFinished(6, null);
								}
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
								resultEventListener.executeFinished(8, null);
							} catch (SAXException e) {
								e.printStackTrace();
								resultEventListener.executeFinished(8, null);
							} catch (IOException e) {
								e.printStackTrace();
								resultEventListener.executeFinished(8, null);
							}
						}
						else {
						    hashResult.put("command_result_error", result[1]);
						    resultEventListener.executeFinished(11, hashResult);
						}
					}
					else {
					    resultEventListener.executeFinished(7, null);
					}
				}
				else if (result[0].equals(String.valueOf(2))){
				    if(result[1] != null) {
				        hashResult.clear();
				        hashResult.put("command_result_error", result[1]);
				        resultEventListener.executeFinished(3, hashResult);
				    }
					else{
					    resultEventListener.executeFinished(8, null);
					}
				}
				else if (result[0].equals(String.valueOf(3))){
					resultEventListener.executeFinished(5, null);
				}
				else if (result[0].equals(String.valueOf(4))){
					resultEventListener.executeFinished(4, null);
				}
				else if (result[0].equals(String.valueOf(8))){
					resultEventListener.executeFinished(8, null);
				}				
				else if (result[0].equals(String.valueOf(5))){
				    resultEventListener.executeFinished(14, null);
				}
			}
			else {
			    resultEventListener.executeFinished(12, null);
			}
		} catch (Exception ignorable) {
			resultEventListener.executeFinished(8, null);
		}
    }
	
    private int checkPrecondition(){
    	int errorstate = 0;
    	
		if (hostip == null || hostip.length() == 0) {
			errorstate = errorstate | STATE_HOSTIP_INVALID;		    
		}
		
		if ( userid == null || userid.equals("") ) {
			errorstate = errorstate | STATE_USERID_INVALID;		    
		}

		if (userpwd == null && userpwdNonEncode==null) {
			errorstate = errorstate | STATE_USERPWD_INVALID;		    
		}
		
		if (errorstate > 0) {
			return errorstate;
		}

		return STATE_PRECONDITION_PASS;
    }
    
    private int checkFirmwareSupported(){
    	
    	if(firmwareVersion != null && !firmwareVersion.equals("") && (QCL_FirmwareParserUtil.compareNASFWversion("3.8.0", firmwareVersion) < 0)) {
    		return STATE_FIRMWARE_NOT_SUPPORT;
    	}
    	return STATE_PRECONDITION_PASS;
    }

    public String[] Command_Execution(String msg) {
		String[] result;
		if (useSSL){
			Command comm = new Command(context,msg,timeout);
			DebugLog.log("command-ssl result:" + comm.getCommand());
			result = comm.execute("GET");
		}
		else {
			Command comm = new Command(context,msg,timeout);
			DebugLog.log("command result:" + comm.getCommand());
			result = comm.execute("GET");
		}		
		
		return result;
    }
    
    public String[] Command_Execution(String msg, ErrorHandlingContext errorHandlingContext) {
		String[] result;
		if (useSSL){
			Command comm = new Command(context,msg,timeout);
			DebugLog.log("command-ssl result:" + comm.getCommand());
			result = comm.execute("GET", errorHandlingContext);
		}
		else {
			Command comm = new Command(context,msg,timeout);
			DebugLog.log("command result:" + comm.getCommand());
			result = comm.execute("GET", errorHandlingContext);
		}		
		
		return result;
    }
    
    public String[] Command_Execution(String msg, int timeout) {
		String[] result;
		if (useSSL){
			Command comm = new Command(context,msg,timeout);
			DebugLog.log("command-ssl result:" + comm.getCommand());
			result = comm.execute("GET");
		}
		else {
			Command comm = new Command(context,msg,timeout);
			DebugLog.log("command result:" + comm.getCommand());
			result = comm.execute("GET");
		}		
		
		return result;
    }
    
    public String[] Command_Execution(String msg, int timeout, ErrorHandlingContext errorHandlingContext) {
		String[] result;
		if (useSSL){
			Command comm = new Command(context,msg,timeout);
			DebugLog.log("command-ssl result:" + comm.getCommand());
			result = comm.execute("GET", errorHandlingContext);
		}
		else {
			Command comm = new Command(context,msg,timeout);
			DebugLog.log("command result:" + comm.getCommand());
			result = comm.execute("GET", errorHandlingContext);
		}		
		
		return result;
    }
    
    public String[] Command_Execution(String requestURL, String postData) {
    	String[] result;
		if (useSSL){
			Command comm = new Command(context,requestURL, postData, timeout);
			DebugLog.log("command-ssl result:" + comm.getCommand());
			result = comm.execute("POST");
		}
		else {
			Command comm = new Command(context,requestURL, postData, timeout);
			DebugLog.log("command result:" + comm.getCommand());
			result = comm.execute("POST");
		}		
		
		return result;
    }
    
    public String[] Command_Execution(String requestURL, String postData, ErrorHandlingContext errorHandlingContext) {
    	String[] result;
		if (useSSL){
			Command comm = new Command(context, requestURL, postData, timeout);
			DebugLog.log("command-ssl result:" + comm.getCommand());
			result = comm.execute("POST", errorHandlingContext);
		}
		else {
			Command comm = new Command(context, requestURL, postData, timeout);
			DebugLog.log("command result:" + comm.getCommand());
			result = comm.execute("POST", errorHandlingContext);
		}		
		
		return result;
    }
    
    public String[] Command_Execution(String requestURL, String postData, int timeout) {
    	String[] result;
		if (useSSL){
			Command comm = new Command(context,requestURL, postData, timeout);
			DebugLog.log("command-ssl result:" + comm.getCommand());
			result = comm.execute("POST");
		}
		else {
			Command comm = new Command(context,requestURL, postData, timeout);
			DebugLog.log("command result:" + comm.getCommand());
			result = comm.execute("POST");
		}		
		
		return result;
    }
    
    public String[] Command_Execution(String requestURL, String postData, int timeout, ErrorHandlingContext errorHandlingContext) {
    	String[] result;
		if (useSSL){
			Command comm = new Command(context, requestURL, postData, timeout);
			DebugLog.log("command-ssl result:" + comm.getCommand());
			result = comm.execute("POST", errorHandlingContext);
		}
		else {
			Command comm = new Command(context, requestURL, postData, timeout);
			DebugLog.log("command result:" + comm.getCommand());
			result = comm.execute("POST", errorHandlingContext);
		}		
		
		return result;
    }
    
    public Bitmap getBitmap_Execution(String msg, int networkTimeout) throws OutOfMemoryError, Exception {
		Bitmap result;
		if (useSSL){
			Command comm = new Command(context, msg, networkTimeout);
			Log.i("command-ssl ->", "result: "+comm.getCommand());
			result = comm.getBitmapExecute();
		}
		else {
			Command comm = new Command(context, msg, networkTimeout);
			Log.i("command ->", "result: "+comm.getCommand());
			result = comm.getBitmapExecute();
		}		
		
		return result;
    }
    
    public int getFile_Execution(String msg, int networkTimeout, File downloadFile, PercentageListener percentageListener) {
		int result;
		if (useSSL){
			Command comm = new Command(context,msg, networkTimeout);
			commandSSL = comm;
			Log.i("command-ssl ->", "result: "+comm.getCommand());
			comm.setPercentageListener(percentageListener);
			result = comm.getFileExecute(downloadFile);			
		}
		else {
			Command comm = new Command(context, msg, networkTimeout);
			command = comm;
			Log.i("command ->", "result: "+comm.getCommand());
			comm.setPercentageListener(percentageListener);
			result = comm.getFileExecute(downloadFile);
		}
		
		return result;
    }
    
    public void CancelGetFile()
    {
		if (useSSL){
			if (commandSSL != null){
				commandSSL.CancelGetFile();
			}
		}
		else {
			if (command != null){
				command.CancelGetFile();
			}
		}
    }
    
    private String xmlParser(Document doc, String tagName) throws DOMException {
		String value = null;
		NodeList n = doc.getElementsByTagName(tagName);
		Node thisNode = null;
		if (n != null)
		    thisNode = n.item(0);
		if (thisNode != null) {
		    if (thisNode.getFirstChild() == null)
			value = "";
		    else
			value = thisNode.getFirstChild().getNodeValue();
		}
		return value;
    }

    private String xmlParser(Document doc, String tagName, int index) throws DOMException {
		String value = null;
		NodeList n = doc.getElementsByTagName(tagName);
		Node thisNode = null;
		if (n != null) {
			if (index < n.getLength() ) {
				thisNode = n.item(index);
			} 
			else
			    thisNode = n.item(0);
		}
		if (thisNode != null) {
		    if (thisNode.getFirstChild() == null)
			value = "";
		    else
			value = thisNode.getFirstChild().getNodeValue();
		}
		return value;
    }
    
    private int xmlNodeCount(Document doc, String tagName)
    {

    	int nodeCount = 0;
    	NodeList n = doc.getElementsByTagName(tagName);
    	if(n != null) {
    		nodeCount = n.getLength();
    	}

    	return nodeCount;
    }
    
    public static String getNodeValuebyName(NodeList list, String name) {
        int index = 0;
        String value = "";
        while (index < list.getLength()) {
            Node thisNode = list.item(index);
            if (thisNode.getNodeName().equals(name))
                if (thisNode.hasChildNodes()) {
                    if (thisNode.getFirstChild().getNodeValue() != null) {
                        if (thisNode.getFirstChild().getNodeValue().length() != 0)
                            value = thisNode.getFirstChild().getNodeValue().trim();
                    }
                }
            index++;
        }
        return value;
    }
    
    private String jsonParser(JSONObject jsonObject, String key) {
		String value = "";
		try {
			if(jsonObject.has(key)) {
				value = jsonObject.getString(key);
			}
		} catch (JSONException e) {
			value = "";
		}
		
		return value;
	}
    
    private void resetSessionID() {
    	if((time_getsid == 0) || (session_id == null) || (System.currentTimeMillis()-time_getsid >= REGET_SID_TIME) ){
    		session_id = getSID();
    		time_getsid = System.currentTimeMillis();
    	}
    }
    
    private void resetSystemSID() {
    	if((time_getSystemSID == 0) || (systemSID == null) || (System.currentTimeMillis()-time_getSystemSID >= REGET_SID_TIME) ){
    		String tempSystemSID = getSystemAuthSID();
    		if(tempSystemSID != null && !tempSystemSID.equals("")) {
    			systemSID = tempSystemSID;
    		}
    		time_getSystemSID = System.currentTimeMillis();
    	}
    }
    
    public String getSID() {
		String session_id = null;
    	int errorstate = this.checkPrecondition();
    	
    	if(errorstate == STATE_PRECONDITION_PASS) {
    	} else {
    		return session_id;
    	}


		try {
			if(!userPWDEncode && userpwdNonEncode != null) {
				userpwd = passwordEnc(userpwdNonEncode);
			}						
			
			String msg;
			msg = String.format("://%s:%d/musicstation/api/as_login_api.php?act=login&id=%s&password=%s", 
					hostip, port, URLEncoder.encode(userid,"UTF-8"), URLEncoder.encode(userpwd, "UTF-8"));

			msg = msg.replaceAll(" ", "");
			String[] result = Command_Execution(msg);
			
			if (result!= null) {
				if (result[0].equals(String.valueOf(1))){
				    if(result[1] != null) {
				    	ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						try {
							DocumentBuilder db = dbf.newDocumentBuilder();
							Document doc = db.parse(result_stream);
							String status = xmlParser(doc, "status");
							if (status.equals("1")) {
								String sid = xmlParser(doc, "sid");
								session_id = sid;
								return session_id;
							} else {
								return null;
							}
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else {
						return null;
					}
				}
				else if (result[0].equals(String.valueOf(2))){
				    return session_id;
				}
				else if (result[0].equals(String.valueOf(3))){
				    return session_id;
				}
				else if (result[0].equals(String.valueOf(4))){
				    return session_id;	
				}
				else if (result[0].equals(String.valueOf(8))){
				    return session_id;
				}				
				else if (result[0].equals(String.valueOf(5))){
				    return session_id;
				}
			}
			else {
			    return session_id;
			}
		} catch (Exception ignorable) {
		    return session_id;
		}
		
		return session_id;	
    }
    
    public void getHostnameAndExternalIpAddress(ResultEventListener resultEventListener){
    	getHostnameAndExternalIpAddress(resultEventListener, timeout);
    }


    /**
     * Fetches the NAS address list from the media tool API. The listener always gets exactly one
     * executeFinished call for each result code handled below. Code 1 means the reply was parsed,
     * and the map carries the server status; the caller must check that status.
     */
    public void getHostnameAndExternalIpAddress(ResultEventListener result_event_listener, int timeout)
    {
        // Only a precondition result of 1 lets the request go out. Anything else reports 2 with no
        // map.
        if(checkPrecondition()==1)
        {            
            // Called before the URL is formatted, so the sid placed in the query is the one
            // current after this call.
            resetSessionID();
            String msg;
            msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=get_ip_list&sid=%s&from=gphone",
                    hostip, port, session_id);
            String[] result = Command_Execution(msg,timeout);
            HashMap<String, Object> hash = new HashMap<String, Object>();
            ByteArrayInputStream result_stream;
            XMLHandlerMediaTool myXMLHandler;
            XMLGettersSettersMediaTool data;
            SAXParserFactory saxPF;
            SAXParser saxP;
            XMLReader xmlR;

            if(result != null)
            {
                // result[0] is the transport outcome. Only "1" carries a body to parse, and
                // result[1] holds it.
                if(result[0].equals(String.valueOf(1))) {
                    if(result[1] != null) {
                        result_stream = new ByteArrayInputStream(result[1].getBytes());
                        try {

                            // A new factory, parser and reader are made on every call. Nothing is
                            // shared between calls.
                            saxPF = SAXParserFactory.newInstance();
                            saxP = saxPF.newSAXParser();
                            xmlR = saxP.getXMLReader();

                            if(xmlR != null) {

                                // keep external entities out of the server reply where the parser allows it
                                try {
                                    xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (SAXException ignored) {
                                }

                                myXMLHandler = new XMLHandlerMediaTool();
                                xmlR.setContentHandler(myXMLHandler);

                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(result_stream);

                                xmlR.parse(inputSource);

                                data = myXMLHandler.getXMLData();

                                // An empty status list gives "", which takes the else branch and
                                // stores only the status.
                                String status = (data.getStatus().size() > 0)? data.getStatus().get(0) : "";
                                if(status.equals("1"))
                                {
                                    // Each address field falls back to "" when its element list is
                                    // empty, so all five keys are always present on success.
                                    String status_val = status;
                                    String lanip = (data.getLanIP().size() > 0)? data.getLanIP().get(0) : "";
                                    String nas_name = (data.getMyCloudNas().size() > 0)? data.getMyCloudNas().get(0) : "";
                                    String ddns_name = (data.getDDNS().size() > 0)? data.getDDNS().get(0) : "";
                                    String extip = (data.getExtIP().size() > 0)? data.getExtIP().get(0) : "";
                                    hash.put("status", status_val);
                                    hash.put("LANIP", lanip);
                                    hash.put("MyCloudNAS", nas_name);
                                    hash.put("DDNS", ddns_name);
                                    hash.put("EXTIP", extip);
                                }
                                else
                                {
                                    hash.put("status", status);
                                } 
                                
                                // Reports 1 whether or not the server status was "1". Callers tell
                                // the two apart by the "status" entry.
                                result_event_listener.executeFinished(1, hash);
                            } else {
                                // A null reader is reported as 6, separate from parser exceptions.
                                result_event_listener.executeFinished(6, null);
                            }

                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        } catch (SAXException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        }catch (IOException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        }

                    } else {
                        // A success code with no body is reported as 7.
                        result_event_listener.executeFinished(7, null);
                    }
                } else if(result[0].equals(String.valueOf(2))) {                    
                    if(result[1] != null) {
                        hash.clear();
                        hash.put("command_result_error", result[1]);
                        result_event_listener.executeFinished(3, hash);
                    } else {
                        result_event_listener.executeFinished(8, null);
                    }
                } else if(result[0].equals(String.valueOf(3))) {
                    result_event_listener.executeFinished(5, null);
                } else if(result[0].equals(String.valueOf(4))) {
                    result_event_listener.executeFinished(4, null);
                } else if(result[0].equals(String.valueOf(8))) {
                    result_event_listener.executeFinished(8, null);
                }
            } else {
                result_event_listener.executeFinished(8, null);
            }            
        }
        else
            result_event_listener.executeFinished(2, null);
    }

    
    /**
     * Uses the timeout field as the request timeout.
     */
    public void getRandomSongList(ResultEventListener result_event_listener, int counts)
    {
        getRandomSongList(result_event_listener,counts, timeout);
    }

    
    /**
     * Requests up to counts random songs and reports them as an array of per-song maps under
     * "GetFileList". Timing of the session, request and parse stages is printed to stdout, in ms
     * measured from the wall clock.
     */
    public void getRandomSongList(ResultEventListener result_event_listener, int counts, int timeout)
    {
        long start = System.currentTimeMillis();
        if(checkPrecondition()==1)
        {            
            resetSessionID();
            long sessionTime = System.currentTimeMillis(); 
            System.out.println("getRandomSongList() resetSessionID time\ufffdG" + (sessionTime - start) + "ms");
            String msg;
            // counts goes into the query as %d with no range check here.
            msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=songs&sid=%s&counts=%d",
                    hostip, port, session_id, counts);
            DebugLog.log("command -> " + msg);
            String[] result = Command_Execution(msg,timeout);
            long commandExeTime = System.currentTimeMillis(); 
            System.out.println("getRandomSongList() commandExeTime time\ufffdG" + (commandExeTime - sessionTime) + "ms");
            HashMap<String, Object> hash = new HashMap<String, Object>();
            ByteArrayInputStream result_stream;
            XMLHandlerMediaList myXMLHandler;
            XMLGettersSettersMediaList data;
            SAXParserFactory saxPF;
            SAXParser saxP;
            XMLReader xmlR;
            if(result != null)
            {
                if(result[0].equals(String.valueOf(1))) {
                    if(result[1] != null) {
                        result_stream = new ByteArrayInputStream(result[1].getBytes());
                        try {
                            saxPF = SAXParserFactory.newInstance();
                            saxP = saxPF.newSAXParser();
                            xmlR = saxP.getXMLReader();
                            if(xmlR != null) {

                                // keep external entities out of the server reply where the parser allows it
                                try {
                                    xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (SAXException ignored) {
                                }

                                myXMLHandler = new XMLHandlerMediaList();
                                xmlR.setContentHandler(myXMLHandler);

                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(result_stream);

                                xmlR.parse(inputSource);

                                data = myXMLHandler.getXMLData();
                                long parseXMLTime = System.currentTimeMillis(); 
                                System.out.println("getRandomSongList() parseXMLTime time\ufffdG" + (parseXMLTime - commandExeTime) + "ms");
                                // Any server status other than "1" reports 9 with no map, unlike
                                // the address-list call, which reports 1 plus the status.
                                if(data.getStatus().get(0).equals("1"))
                                {
                                    // The number of songs comes from the handler's data count, not
                                    // from the size of any single element list.
                                    int count = data.getDataCount();
                                    // When count is 0, the array is empty but is still put under
                                    // "GetFileList", and 1 is reported.
                                    HashMap<String, Object>[] dataHashList = new HashMap[count];

                                    int i =0;
                                    if(count > 0)
                                    {
                                        for(i=0;i<count;i++) {

                                            // Each field list is read at the same index i, so
                                            // entry i of every list is taken to belong to song i.
                                            // An empty list yields "" for that field.
                                            String file_name = (data.getFileName().size() > 0)? data.getFileName().get(i) : "";
                                            String file_type = (data.getFileType().size() > 0)? data.getFileType().get(i) : "";
                                            String extension = (data.getExtension().size() > 0)? data.getExtension().get(i) : "";
                                            String link_id = (data.getLinkID().size() > 0)? data.getLinkID().get(i) : "";
                                            String song_id = (data.getSongID().size() > 0)? data.getSongID().get(i) : "";
                                            String image_path = String.format((useSSL ? "https" : "http") + "://%s:%d/musicstation/"+ 
                                                    ((data.getImagePath().size() > 0)? data.getImagePath().get(i) : ""), hostip, port);
                                            String audio_playtime = (data.getAudioPlayTime().size() > 0)? data.getAudioPlayTime().get(i) : "";
                                            String title = (data.getTitle().size() > 0)? data.getTitle().get(i) : "";
                                            String artist = (data.getArtist().size() > 0)? data.getArtist().get(i) : "";
                                            String album = (data.getAlbum().size() > 0)? data.getAlbum().get(i) : "";
                                            String track_number = (data.getTrackNumber().size() > 0)? data.getTrackNumber().get(i) : "";
                                            String genre = (data.getGenre().size() > 0)? data.getGenre().get(i) : "";
                                            String year = (data.getYear().size() > 0)? data.getYear().get(i) : "";
                                            String favorite = (data.getFavorite().size() > 0)? data.getFavorite().get(i) : "";
                                            String path = String.format((useSSL ? "https" : "http") + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone",
										    		hostip,port,session_id,link_id,extension);
                                            // The map keys, including the lower-case
                                            // "audio_playtime" and "favorite", are what consumers
                                            // look up, so renaming any of them breaks readers of
                                            // these maps.
                                            dataHashList[i] = new HashMap<String, Object>();
                                            dataHashList[i].put("FileName", file_name);
                                            dataHashList[i].put("FileType", file_type);
                                            dataHashList[i].put("Extension", extension);
                                            dataHashList[i].put("LinkID", link_id);
                                            dataHashList[i].put("SongID", song_id);
                                            dataHashList[i].put("ImagePath", image_path);
                                            dataHashList[i].put("audio_playtime", audio_playtime);
                                            dataHashList[i].put("Title", title);
                                            dataHashList[i].put("Artist", artist);
                                            dataHashList[i].put("Album", album);
                                            dataHashList[i].put("Tracknumber", track_number);
                                            dataHashList[i].put("Genre", genre);
                                            dataHashList[i].put("Year", year);
                                            dataHashList[i].put("favorite", favorite);
                                            dataHashList[i].put("Path", path);
                                        }

                                    }
                                    hash.put("GetFileList", dataHashList);
                                    result_event_listener.executeFinished(1, hash);
                                }
                                else
                                {
                                    result_event_listener.executeFinished(9, null);
                                }

                            } else {
                                result_event_listener.executeFinished(6, null);
                            }

                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        } catch (SAXException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        }catch (IOException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        }

                    } else {
                        result_event_listener.executeFinished(7, null);
                    }
                } else if(result[0].equals(String.valueOf(2))) {
                    if(result[1] != null) {
                        hash.clear();
                        hash.put("command_result_error", result[1]);
                        result_event_listener.executeFinished(3, hash);
                    } else {
                        result_event_listener.executeFinished(8, null);
                    }
                } else if(result[0].equals(String.valueOf(3))) {
                    result_event_listener.executeFinished(5, null);
                } else if(result[0].equals(String.valueOf(4))) {
                    result_event_listener.executeFinished(4, null);
                } else if(result[0].equals(String.valueOf(8))) {
                    result_event_listener.executeFinished(8, null);
                }
            } else {
                result_event_listener.executeFinished(8, null);
            }
        }
        else
            result_event_listener.executeFinished(2, null);
    }
    
    
    /**
     * Same flow and result codes as getRandomSongList. Here the server picks random songs by one
     * artist, and no count is sent.
     */
    public void getRandomOneArtistSongList(ResultEventListener result_event_listener, int timeout)
    {
        if(checkPrecondition()==1)
        {
            resetSessionID();
            String msg;
            // The query carries only the sid, so the server decides how many songs come back.
            msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=artist_songs&sid=%s",
                    hostip, port, session_id);
            DebugLog.log("command -> " + msg);
            String[] result = Command_Execution(msg,timeout);
            HashMap<String, Object> hash = new HashMap<String, Object>();
            ByteArrayInputStream result_stream;
            XMLHandlerMediaList myXMLHandler;
            XMLGettersSettersMediaList data;
            SAXParserFactory saxPF;
            SAXParser saxP;
            XMLReader xmlR;
            if(result != null)
            {
                if(result[0].equals(String.valueOf(1))) {
                    if(result[1] != null) {
                        result_stream = new ByteArrayInputStream(result[1].getBytes());
                        try {

                            saxPF = SAXParserFactory.newInstance();
                            saxP = saxPF.newSAXParser();
                            xmlR = saxP.getXMLReader();

                            if(xmlR != null) {

                                // keep external entities out of the server reply where the parser allows it
                                try {
                                    xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (SAXException ignored) {
                                }

                                myXMLHandler = new XMLHandlerMediaList();
                                xmlR.setContentHandler(myXMLHandler);

                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(result_stream);

                                xmlR.parse(inputSource);

                                data = myXMLHandler.getXMLData();
                                // As in getRandomSongList, any status other than "1" is reported
                                // as 9.
                                if(data.getStatus().get(0).equals("1"))
                                {
                                    int count = data.getDataCount();
                                    HashMap<String, Object>[] dataHashList = new HashMap[count];

                                    int i =0;
                                    if(count > 0)
                                    {
                                        for(i=0;i<count;i++) {

                                            String file_name = (data.getFileName().size() > 0)? data.getFileName().get(i) : "";
                                            String file_type = (data.getFileType().size() > 0)? data.getFileType().get(i) : "";
                                            String extension = (data.getExtension().size() > 0)? data.getExtension().get(i) : "";
                                            String link_id = (data.getLinkID().size() > 0)? data.getLinkID().get(i) : "";
                                            String song_id = (data.getSongID().size() > 0)? data.getSongID().get(i) : "";
                                            // Built the same way as the song list image URL. The
                                            // scheme follows useSSL, and the host and port are
                                            // filled in after the server path is joined.
                                            String image_path = String.format((useSSL ? "https" : "http") + "://%s:%d/musicstation/"+ 
                                                    ((data.getImagePath().size() > 0)? data.getImagePath().get(i) : ""), hostip, port);
                                            String audio_playtime = (data.getAudioPlayTime().size() > 0)? data.getAudioPlayTime().get(i) : "";
                                            String title = (data.getTitle().size() > 0)? data.getTitle().get(i) : "";
                                            String artist = (data.getArtist().size() > 0)? data.getArtist().get(i) : "";
                                            String album = (data.getAlbum().size() > 0)? data.getAlbum().get(i) : "";
                                            String track_number = (data.getTrackNumber().size() > 0)? data.getTrackNumber().get(i) : "";
                                            String genre = (data.getGenre().size() > 0)? data.getGenre().get(i) : "";
                                            String year = (data.getYear().size() > 0)? data.getYear().get(i) : "";
                                            String favorite = (data.getFavorite().size() > 0)? data.getFavorite().get(i) : "";
                                            // The playback URL carries the current session id, so
                                            // it is tied to the session set by resetSessionID
                                            // above.
                                            String path = String.format((useSSL ? "https" : "http") + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone",
										    		hostip,port,session_id,link_id,extension);
                                            dataHashList[i] = new HashMap<String, Object>();
                                            dataHashList[i].put("FileName", file_name);
                                            dataHashList[i].put("FileType", file_type);
                                            dataHashList[i].put("Extension", extension);
                                            dataHashList[i].put("LinkID", link_id);
                                            dataHashList[i].put("SongID", song_id);
                                            dataHashList[i].put("ImagePath", image_path);
                                            dataHashList[i].put("audio_playtime", audio_playtime);
                                            dataHashList[i].put("Title", title);
                                            dataHashList[i].put("Artist", artist);
                                            dataHashList[i].put("Album", album);
                                            dataHashList[i].put("Tracknumber", track_number);
                                            dataHashList[i].put("Genre", genre);
                                            dataHashList[i].put("Year", year);
                                            dataHashList[i].put("favorite", favorite);
                                            dataHashList[i].put("Path", path);
                                        }

                                    }
                                    hash.put("GetFileList", dataHashList);
                                    result_event_listener.executeFinished(1, hash);
                                }
                                else
                                {
                                    result_event_listener.executeFinished(9, null);
                                }

                            } else {
                                result_event_listener.executeFinished(6, null);
                            }

                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        } catch (SAXException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        }catch (IOException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        }

                    } else {
                        result_event_listener.executeFinished(7, null);
                    }
                } else if(result[0].equals(String.valueOf(2))) {
                    if(result[1] != null) {
                        hash.clear();
                        hash.put("command_result_error", result[1]);
                        result_event_listener.executeFinished(3, hash);
                    } else {
                        result_event_listener.executeFinished(8, null);
                    }
                } else if(result[0].equals(String.valueOf(3))) {
                    result_event_listener.executeFinished(5, null);
                } else if(result[0].equals(String.valueOf(4))) {
                    result_event_listener.executeFinished(4, null);
                } else if(result[0].equals(String.valueOf(8))) {
                    result_event_listener.executeFinished(8, null);
                }
            } else {
                result_event_listener.executeFinished(8, null);
            }
        }
        else
            result_event_listener.executeFinished(2, null);
    }


	/**
	 * Fetches the songs of one randomly chosen album. On success, "GetFileList" holds one HashMap
	 * per song with file, tag, cover and playback-link fields.
	 */
	public void getRandomOneAlbumSongList(ResultEventListener resultEventListener, int timeout)
	{
		// Only a return value of 1 lets the request go out. Any other value reports code 2 without
		// contacting the server.
		if (checkPrecondition() == 1)
		{
			// The session id must be refreshed before the command string is built, because
			// session_id is embedded in both the command and each row's Path.
			resetSessionID();
			String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=album_songs&sid=%s",
					hostip, port, session_id);

			DebugLog.log("command -> " + command);

			// result[0] holds the execution status, result[1] the returned content
			String[] result = Command_Execution(command, timeout);
			// A single map is reused for the success payload and for the error text of status 2.
			// It is cleared before the error text is stored.
			HashMap resHash = new HashMap();
			if (result != null)
			{
				// Status mapping from result[0] to listener codes: "1" means parse the reply, "2"
				// gives 3 with the error text (or 8 if there is none), "3" gives 5, "4" gives 4,
				// and "8" gives 8.
				if (result[0].equals(String.valueOf(1))) {
					if (result[1] != null) {
						// The reply string is turned back into bytes with the platform default
						// charset. The parser then decodes those bytes itself.
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());

						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();

							XMLReader xmlR = sp.getXMLReader();

							if (xmlR != null) {
								// never resolve external entities from the response
								xmlR.setEntityResolver(new EntityResolver() {
									public InputSource resolveEntity(String publicId, String systemId) {
										// Returning an empty source lets the parse continue with
										// any external DTD or entity treated as empty, instead of
										// fetching it.
										return new InputSource(new StringReader(""));
									}
								});
								XMLHandlerMediaList xmlHand = new XMLHandlerMediaList();
								xmlR.setContentHandler(xmlHand);

								InputSource inputSource = new InputSource();
								inputSource.setByteStream(result_stream);
								xmlR.parse(inputSource);
								// The parsed data is read through a static accessor, not from
								// xmlHand. It is only valid once parse() above has returned.
								XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
									// Only a first status element of "1" counts as success. Any
									// other value reports code 9 with no data.
									if (data.getStatus().get(0).equals("1")) {
										int count = data.getDataCount();

										// A count of 0 still yields an empty array, which is
										// delivered under "GetFileList" with code 1.
										HashMap[] dataHashlist = new HashMap[count];

										if (count > 0) {
											for (int i = 0; i < count; i++) {
												String file_name = "";
												String file_type = "";
												String extension = "";
												String link_id = "";
												String song_id = "";
												String image_path = "";
												String audio_playtime = "";
												String title = "";
												String artist = "";
												String album = "";
												String track_number = "";
												String genre = "";
												String year = "";
												String favorite = "";
												String path = "";

												// Every field follows the same rule. An empty list
												// gives "" for every row, and a non-empty list is
												// indexed by i, so it must hold at least count
												// entries.
												file_name = data.getFileName()
														.size() > 0 ? data
														.getFileName().get(i)
														: "";
												file_type = data.getFileType()
														.size() > 0 ? data
														.getFileType().get(i)
														: "";
												extension = data.getExtension()
														.size() > 0 ? data
														.getExtension().get(i)
														: "";
												link_id = data.getLinkID().size() > 0 ? data
														.getLinkID().get(i) : "";
												song_id = data.getSongID().size() > 0 ? data
														.getSongID().get(i) : "";
												image_path = String.format((useSSL?"https":"http")+"://%s:%d/musicstation/"
																+ (data.getImagePath()
																		.size() > 0 ? data
																		.getImagePath()
																		.get(i)
																		: ""),
														hostip, port);
												audio_playtime = data
														.getAudioPlayTime()
														.size() > 0 ? data
														.getAudioPlayTime()
														.get(i) : "";
												title = data.getTitle().size() > 0 ? data
														.getTitle().get(i) : "";
												artist = data.getArtist().size() > 0 ? data
														.getArtist().get(i) : "";
												album = data.getAlbum().size() > 0 ? data
														.getAlbum().get(i) : "";
												track_number = data
														.getTrackNumber()
														.size() > 0 ? data
														.getTrackNumber().get(i)
														: "";
												genre = data.getGenre().size() > 0 ? data
														.getGenre().get(i) : "";
												year = data.getYear().size() > 0 ? data
														.getYear().get(i) : "";
												favorite = data.getFavorite()
														.size() > 0 ? data
														.getFavorite().get(i)
														: "";

												// This is the playback link for the song. For
												// example, with sid "s", link id "7" and extension
												// "mp3", the result is
												// ".../musicstation/api/as_get_file_api.php?sid=s&f=7&ext=mp3&from=gphone".
												// It stays valid only as long as that session id
												// does.
												path = String.format((useSSL?"https":"http")+"://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", hostip, port,
														session_id, link_id,
														extension);

												// Map keys are case-sensitive and mixed in style
												// ("audio_playtime", "Tracknumber", "favorite").
												// Listeners must read them exactly as written here.
												dataHashlist[i] = new HashMap();

												dataHashlist[i].put("FileName",
														file_name);
												dataHashlist[i].put("FileType",
														file_type);
												dataHashlist[i].put("Extension",
														extension);
												dataHashlist[i].put("LinkID",
														link_id);
												dataHashlist[i].put("SongID",
														song_id);
												dataHashlist[i].put(
														"ImagePath", image_path);
												dataHashlist[i].put(
														"audio_playtime",
														audio_playtime);
												dataHashlist[i].put("Title",
														title);
												dataHashlist[i].put("Artist",
														artist);
												dataHashlist[i].put("Album",
														album);
												dataHashlist[i].put(
														"Tracknumber",
														track_number);
												dataHashlist[i].put("Genre",
														genre);
												dataHashlist[i].put("Year",
														year);
												dataHashlist[i].put("favorite",
														favorite);
												dataHashlist[i].put("Path",
														path);

											}
										}
										// The array is stored even when empty, so a listener
										// receiving code 1 can always read "GetFileList".
										resHash.put("GetFileList", dataHashlist);
										resultEventListener
												.executeFinished(
														1,
														resHash);
									} else {
										resultEventListener
												.executeFinished(9,
														null);
									}

								} else {

								// XML Reader get fail
								resultEventListener
										.executeFinished(
												6,
												null);
							}

						} catch (ParserConfigurationException e) {

							// Configuration, parse and I/O failures all collapse into code 8, the
							// same code used for a missing or status-8 reply.
							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (SAXException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (IOException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						}
					}
					else {
						// results[1] == null;
						resultEventListener
								.executeFinished(
										7,
										null);
					}

				}
				else if (result[0].equals(String.valueOf(2))) {
					if (result[1] != null) {
						resHash.clear();
						// For status 2 the raw reply text is passed on under
						// "command_result_error" with code 3.
						resHash.put("command_result_error", result[1]);
						resultEventListener
								.executeFinished(
										3,
										resHash);
					} else {
						resultEventListener
								.executeFinished(
										8,
										null);
					}
				}
				else if (result[0].equals(String.valueOf(3))) {
					resultEventListener
							.executeFinished(
									5,
									null);
				}
				else if (result[0].equals(String.valueOf(4))) {
					resultEventListener
							.executeFinished(
									4,
									null);
				} else if (result[0].equals(String.valueOf(8))) {
					resultEventListener
							.executeFinished(
									8,
									null);
				}
			}
			else {
				// A null result array from the executor is reported as code 8.
				resultEventListener
						.executeFinished(
								8,
								null);
			}

		} else {
			// Precondition Check Fail
			resultEventListener
					.executeFinished(
							2,
							null);

		}
	}


	/**
	 * Uses the timeout field for the request.
	 */
	public void getRandomArtists(ResultEventListener resultEventListener,int counts)
	{
		getRandomArtists(resultEventListener,counts,timeout);
	}

	/**
	 * Fetches up to counts random artists. Rows carry only FileName, FileType, Title, LinkID and
	 * ImagePath. Status handling and result codes match getRandomOneAlbumSongList.
	 */
	public void getRandomArtists(ResultEventListener resultEventListener,int counts,int timeout)
	{
		if (checkPrecondition() == 1)
		{
			resetSessionID();
			// counts is sent unchanged with %d, so the server decides how zero or negative values
			// are handled.
			String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=artist&sid=%s&counts=%d",
					hostip, port, session_id,counts);

			DebugLog.log("command -> " + command);

			// result[0] holds the execution status, result[1] the returned content
			String[] result = Command_Execution(command, timeout);
			HashMap resHash = new HashMap();
			if (result != null)
			{
				if (result[0].equals(String.valueOf(1))) {
					if (result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());

						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();

							XMLReader xmlR = sp.getXMLReader();

							if (xmlR != null) {
								// never resolve external entities from the response
								xmlR.setEntityResolver(new EntityResolver() {
									public InputSource resolveEntity(String publicId, String systemId) {
										return new InputSource(new StringReader(""));
									}
								});
								XMLHandlerMediaList xmlHand = new XMLHandlerMediaList();
								xmlR.setContentHandler(xmlHand);

								InputSource inputSource = new InputSource();
								inputSource.setByteStream(result_stream);
								xmlR.parse(inputSource);
								// Only valid after parse() has returned, as in the album-song
								// request.
								XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
									if (data.getStatus().get(0).equals("1")) {
										int count = data.getDataCount();

										HashMap[] dataHashlist = new HashMap[count];

										if (count > 0) {
											for (int i = 0; i < count; i++) {
												String file_name = "";
												String file_type = "";
												String link_id = "";
												String image_path = "";
												String title = "";

												file_name = data.getFileName()
														.size() > 0 ? data
														.getFileName().get(i)
														: "";
												file_type = data.getFileType()
														.size() > 0 ? data
														.getFileType().get(i)
														: "";
												title = data.getTitle().size() > 0 ? data
														.getTitle().get(i) : "";
												link_id = data.getLinkID().size() > 0 ? data
														.getLinkID().get(i) : "";
												// The cover URL is built the same way as for songs.
												// The path is appended after "/musicstation/".
												image_path = String.format((useSSL?"https":"http")+"://%s:%d/musicstation/"
																+ (data.getImagePath()
																		.size() > 0 ? data
																		.getImagePath()
																		.get(i)
																		: ""),
														hostip, port);
												dataHashlist[i] = new HashMap();

												dataHashlist[i].put("FileName",
														file_name);
												dataHashlist[i].put("FileType",
														file_type);
												dataHashlist[i].put("Title",
														title);
												dataHashlist[i].put("LinkID",
														link_id);
												dataHashlist[i].put(
														"ImagePath", image_path);

											}
										}
										resHash.put("GetFileList", dataHashlist);
										resultEventListener
												.executeFinished(
														1,
														resHash);
									} else {
										resultEventListener
												.executeFinished(9,
														null);
									}

								} else {

								// XML Reader get fail
								resultEventListener
										.executeFinished(
												6,
												null);
							}

						} catch (ParserConfigurationException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (SAXException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (IOException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						}
					}
					else {
						// results[1] == null;
						resultEventListener
								.executeFinished(
										7,
										null);
					}

				}
				else if (result[0].equals(String.valueOf(2))) {
					if (result[1] != null) {
						resHash.clear();
						resHash.put("command_result_error", result[1]);
						resultEventListener
								.executeFinished(
										3,
										resHash);
					} else {
						resultEventListener
								.executeFinished(
										8,
										null);
					}
				}
				else if (result[0].equals(String.valueOf(3))) {
					resultEventListener
							.executeFinished(
									5,
									null);
				}
				else if (result[0].equals(String.valueOf(4))) {
					resultEventListener
							.executeFinished(
									4,
									null);
				} else if (result[0].equals(String.valueOf(8))) {
					resultEventListener
							.executeFinished(
									8,
									null);
				}
			}
			else {
				resultEventListener
						.executeFinished(
								8,
								null);
			}

		} else {
			// Precondition Check Fail
			resultEventListener
					.executeFinished(
							2,
							null);

		}
	}

	/**
	 * Uses the timeout field for the request.
	 */
	public void getRandomAlbums(ResultEventListener resultEventListener,int counts)
	{
		getRandomAlbums(resultEventListener,counts,timeout);
	}

	/**
	 * Fetches up to counts random albums. Compared with the artist rows, each row adds
	 * "Albumartist". Result codes match the other random requests.
	 */
	public void getRandomAlbums(ResultEventListener resultEventListener,int counts,int timeout)
	{
		if (checkPrecondition() == 1)
		{
			resetSessionID();
			String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=album&sid=%s&counts=%d",
					hostip, port, session_id,counts);

			DebugLog.log("command -> " + command);

			// result[0] holds the execution status, result[1] the returned content
			String[] result = Command_Execution(command, timeout);
			HashMap resHash = new HashMap();
			if (result != null)
			{
				if (result[0].equals(String.valueOf(1))) {
					if (result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());

						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();

							XMLReader xmlR = sp.getXMLReader();

							if (xmlR != null) {
								// never resolve external entities from the response
								xmlR.setEntityResolver(new EntityResolver() {
									public InputSource resolveEntity(String publicId, String systemId) {
										return new InputSource(new StringReader(""));
									}
								});
								XMLHandlerMediaList xmlHand = new XMLHandlerMediaList();
								xmlR.setContentHandler(xmlHand);

								InputSource inputSource = new InputSource();
								inputSource.setByteStream(result_stream);
								xmlR.parse(inputSource);
								XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
									if (data.getStatus().get(0).equals("1")) {
										int count = data.getDataCount();

										HashMap[] dataHashlist = new HashMap[count];

										if (count > 0) {
											for (int i = 0; i < count; i++) {
												String file_name = "";
												String file_type = "";
												String link_id = "";
												String image_path = "";
												String title = "";
												String albumArtist = "";
												file_name = data.getFileName()
														.size() > 0 ? data
														.getFileName().get(i)
														: "";
												file_type = data.getFileType()
														.size() > 0 ? data
														.getFileType().get(i)
														: "";
												title = data.getTitle().size() > 0 ? data
														.getTitle().get(i) : "";
												link_id = data.getLinkID().size() > 0 ? data
														.getLinkID().get(i) : "";
												image_path = String.format((useSSL?"https":"http")+"://%s:%d/musicstation/"
																+ (data.getImagePath()
																		.size() > 0 ? data
																		.getImagePath()
																		.get(i)
																		: ""),
														hostip, port);
												// This field follows the same empty-list rule as the
												// others. A non-empty album-artist list must cover
												// every index below count.
												albumArtist = data
														.getAlbumArtist()
														.size() > 0 ? data
														.getAlbumArtist().get(i)
														: "";
												dataHashlist[i] = new HashMap();

												dataHashlist[i].put("FileName",
														file_name);
												dataHashlist[i].put("FileType",
														file_type);
												dataHashlist[i].put("Title",
														title);
												dataHashlist[i].put("LinkID",
														link_id);
												dataHashlist[i].put(
														"ImagePath", image_path);
												dataHashlist[i].put(
														"Albumartist",
														albumArtist);

											}
										}
										resHash.put("GetFileList", dataHashlist);
										resultEventListener
												.executeFinished(
														1,
														resHash);
									} else {
										resultEventListener
												.executeFinished(9,
														null);
									}

								} else {

								// XML Reader get fail
								resultEventListener
										.executeFinished(
												6,
												null);
							}

						} catch (ParserConfigurationException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (SAXException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (IOException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						}
					}
					else {
						// results[1] == null;
						resultEventListener
								.executeFinished(
										7,
										null);
					}

				}
				else if (result[0].equals(String.valueOf(2))) {
					if (result[1] != null) {
						resHash.clear();
						resHash.put("command_result_error", result[1]);
						resultEventListener
								.executeFinished(
										3,
										resHash);
					} else {
						resultEventListener
								.executeFinished(
										8,
										null);
					}
				}
				else if (result[0].equals(String.valueOf(3))) {
					resultEventListener
							.executeFinished(
									5,
									null);
				}
				else if (result[0].equals(String.valueOf(4))) {
					resultEventListener
							.executeFinished(
									4,
									null);
				} else if (result[0].equals(String.valueOf(8))) {
					resultEventListener
							.executeFinished(
									8,
									null);
				}
			}
			else {
				resultEventListener
						.executeFinished(
								8,
								null);
			}

		} else {
			// Precondition Check Fail
			resultEventListener
					.executeFinished(
							2,
							null);

		}
	}

	/**
	 * Uses the timeout field for the request.
	 */
	public void getRandomGenre(ResultEventListener resultEventListener,int counts)
	{
		getRandomGenre(resultEventListener,counts,timeout);
	}

	/**
	 * Fetches up to counts random genres. Row keys and result codes match getRandomArtists; only
	 * the type parameter differs.
	 */
	public void getRandomGenre(ResultEventListener resultEventListener,int counts,int timeout)
	{
		if (checkPrecondition() == 1)
		{
			resetSessionID();
			String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=genre&sid=%s&counts=%d",
					hostip, port, session_id,counts);

			DebugLog.log("command -> " + command);

			// result[0] holds the execution status, result[1] the returned content
			String[] result = Command_Execution(command, timeout);
			HashMap resHash = new HashMap();
			if (result != null)
			{
				if (result[0].equals(String.valueOf(1))) {
					if (result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());

						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();

							XMLReader xmlR = sp.getXMLReader();

							if (xmlR != null) {
								// never resolve external entities from the response
								xmlR.setEntityResolver(new EntityResolver() {
									public InputSource resolveEntity(String publicId, String systemId) {
										return new InputSource(new StringReader(""));
									}
								});
								XMLHandlerMediaList xmlHand = new XMLHandlerMediaList();
								xmlR.setContentHandler(xmlHand);

								InputSource inputSource = new InputSource();
								inputSource.setByteStream(result_stream);
								xmlR.parse(inputSource);
								XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
									if (data.getStatus().get(0).equals("1")) {
										int count = data.getDataCount();

										HashMap[] dataHashlist = new HashMap[count];

										if (count > 0) {
											for (int i = 0; i < count; i++) {
												String file_name = "";
												String file_type = "";
												String link_id = "";
												String image_path = "";
												String title = "";

												file_name = data.getFileName()
														.size() > 0 ? data
														.getFileName().get(i)
														: "";
												file_type = data.getFileType()
														.size() > 0 ? data
														.getFileType().get(i)
														: "";
												title = data.getTitle().size() > 0 ? data
														.getTitle().get(i) : "";
												link_id = data.getLinkID().size() > 0 ? data
														.getLinkID().get(i) : "";
												// The cover URL is built as in the other random
												// requests, so a '%' in the image path is
												// interpreted by String.format.
												image_path = String.format(
														(useSSL?"https":"http")+"://%s:%d/musicstation/"
																+ (data.getImagePath()
																		.size() > 0 ? data
																		.getImagePath()
																		.get(i)
																		: ""),
														hostip, port);
												dataHashlist[i] = new HashMap();

												dataHashlist[i].put("FileName",
														file_name);
												dataHashlist[i].put("FileType",
														file_type);
												dataHashlist[i].put("Title",
														title);
												dataHashlist[i].put("LinkID",
														link_id);
												dataHashlist[i].put(
														"ImagePath", image_path);

											}
										}
										resHash.put("GetFileList", dataHashlist);
										resultEventListener
												.executeFinished(
														1,
														resHash);
									} else {
										resultEventListener
												.executeFinished(9,
														null);
									}

								} else {

								// XML Reader get fail
								resultEventListener
										.executeFinished(
												6,
												null);
							}

						} catch (ParserConfigurationException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (SAXException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (IOException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						}
					}
					else {
						// results[1] == null;
						resultEventListener
								.executeFinished(
										7,
										null);
					}

				}
				else if (result[0].equals(String.valueOf(2))) {
					if (result[1] != null) {
						resHash.clear();
						resHash.put("command_result_error", result[1]);
						resultEventListener
								.executeFinished(
										3,
										resHash);
					} else {
						resultEventListener
								.executeFinished(
										8,
										null);
					}
				}
				else if (result[0].equals(String.valueOf(3))) {
					resultEventListener
							.executeFinished(
									5,
									null);
				}
				else if (result[0].equals(String.valueOf(4))) {
					resultEventListener
							.executeFinished(
									4,
									null);
				} else if (result[0].equals(String.valueOf(8))) {
					resultEventListener
							.executeFinished(
									8,
									null);
				}
			}
			else {
				resultEventListener
						.executeFinished(
								8,
								null);
			}

		} else {
			// Precondition Check Fail
			resultEventListener
					.executeFinished(
							2,
							null);

		}
	}

	/**
	 * Runs a search with the timeout field, passing the keyword and query type through unchanged.
	 */
	public void getSearchSongList(ResultEventListener resultEventListener, String queryKeyword, String queryType)
	{
		getSearchSongList(resultEventListener,queryKeyword,queryType,timeout);
	}

	
	/**
	 * Searches songs and reports the outcome through listener.executeFinished. The codes are: 1
	 * data in "GetFileList", 2 precondition failed, 3 server error text in "command_result_error",
	 * 4 and 5 mirror execution results 4 and 3, 6 no XML reader, 7 empty body, 8 parse or
	 * transport failure, 9 non-success status, 10 null argument. An execution result outside 1 to
	 * 4 and 8 produces no callback at all.
	 */
	public void getSearchSongList(ResultEventListener listener, String queryKeyword, String queryType, int paramTimeout){
		int ret_Value = checkPrecondition();
		
		if(ret_Value==1) {
			// The session id is refreshed before the command is built, because the id is embedded
			// in both the request and the returned file paths.
			resetSessionID();
		
			if(listener != null && queryKeyword != null && queryType != null) {
				// *** Fill HTTP Command (scheme-less; the request layer adds the scheme)
				String command = "";
				try {
					// Only the keyword is URL-encoded. queryType goes in as given. If the encoding
					// fails, command stays "" and is still executed.
					command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=search&q=%s&qt=%s&sid=%s", hostip, port, URLEncoder.encode(queryKeyword, "UTF-8"), queryType, session_id);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// *** end
					
				DebugLog.log("command -> "+command);
				String result[] = Command_Execution(command, paramTimeout);					
				HashMap<String, Object> hash= new HashMap<String, Object>();
					  	
				if(result!=null){
					// result[0] carries the execution status as a decimal string. A null result[0]
					// would throw here.
					if(result[0].equals(String.valueOf(1))){
						if(result[1] != null){		
							// getBytes() uses the platform default charset, so the parser may read
							// non-ASCII text differently from the server's encoding.
							ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
							 
							try {
								SAXParserFactory factory= newParserFactory();
								SAXParser saxParser	= factory.newSAXParser();
								XMLReader xmlR = saxParser.getXMLReader();
														
								if(xmlR != null){
									XMLHandlerMediaList xml=new XMLHandlerMediaList();
									xmlR.setContentHandler(xml);   
									InputSource inputSource = new InputSource();				
									inputSource.setByteStream(result_stream);
									xmlR.parse(inputSource);								       

									// The parsed data is read through a static getter, not from
									// the handler instance made above. Calls that overlap on
									// different threads could therefore see each other's results.
									XMLGettersSettersMediaList data=XMLHandlerMediaList.getXMLData();
							
									// Only status "1" yields data. If the status list is empty,
									// get(0) throws IndexOutOfBoundsException, which none of the
									// catches below handle.
									if(data.getStatus().get(0).equals("1")){
										int data_count = data.getDataCount();
										// The array is sized from the reported count, so a count
										// of 0 still sends an empty array with code 1, not an
										// error.
										HashMap[] dataHashList = new HashMap[data_count];
									
										// for mediaitem
										String file_name, file_type, extension, link_id, song_id, image_path, audio_playtime, title, artist, album, track_number, genre, year, favorite, path;
										if(data_count > 0) {
										
											String totalCounts = "";			
											// The paging values are taken once from the first
											// entry and copied into every row, so each map carries
											// the same TotalCounts, CurrPage and PageSize.
											if(data.getTotalCounts().size()>0) totalCounts = (String) data.getTotalCounts().get(0);
											
											String curpage = "";
											if(data.getCurrentPage().size()>0) curpage= (String) data.getCurrentPage().get(0);
											
											String pagesize = "";
											if(data.getPageSize().size()>0) pagesize = (String) data.getPageSize().get(0);
											
											for(int i=0; i<data_count; i++) {	
												
												// Each field list is indexed by i only when it is
												// non-empty. An absent tag becomes "", but a list
												// shorter than data_count throws
												// IndexOutOfBoundsException.
												if(data.getFileName().size()>0) file_name = (String) data.getFileName().get(i);
												else file_name="";
												
												if(data.getFileType().size()>0) file_type = (String) data.getFileType().get(i);
												else file_type="";
												
												if(data.getExtension().size()>0) extension = (String) data.getExtension().get(i);
												else extension="";
												
												if(data.getLinkID().size()>0) link_id = (String) data.getLinkID().get(i);
												else link_id="";
												
												if(data.getSongID().size()>0) song_id = (String) data.getSongID().get(i);
												else song_id ="";
																								
												// The image URL keeps the configured scheme, host
												// and port, and the server-relative path is appended
												// after "/musicstation/". An absent path leaves just
												// that base URL. The path is joined into the format
												// string itself, so a '%' in it would be read as a
												// format specifier.
												image_path  = String.format((useSSL==true?"https":"http")+"://%s:%d/musicstation/" + ((data.getImagePath().size()>0)?(String) data.getImagePath().get(i):""), hostip, port);
														
												if(data.getAudioPlayTime().size()>0) audio_playtime = (String) data.getAudioPlayTime().get(i);
												else audio_playtime="";
												
												if(data.getTitle().size()>0) title = (String) data.getTitle().get(i);
												else title= "";
												
												if(data.getArtist().size()>0) artist = (String) data.getArtist().get(i);
												else artist = "";
												
												if(data.getAlbum().size()>0) album = (String) data.getAlbum().get(i);
												else album = "";
												
												if(data.getTrackNumber().size()>0) track_number= (String) data.getTrackNumber().get(i);
												else track_number= "";
												
												if(data.getGenre().size()>0) genre = (String) data.getGenre().get(i);
												else genre = "";
												
												if(data.getYear().size()>0) year = (String) data.getYear().get(i);
												else year = "";
												
												if(data.getFavorite().size()>0) favorite = (String) data.getFavorite().get(i);
												else favorite = "";
												
												path = String.format((useSSL==true?"https":"http")+"://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", hostip, port, session_id, link_id, extension);
												
												dataHashList[i] = new HashMap();
												dataHashList[i].put("TotalCounts", totalCounts);
												dataHashList[i].put("CurrPage", curpage);									
												dataHashList[i].put("PageSize", pagesize);
												dataHashList[i].put("FileName", file_name);
												dataHashList[i].put("FileType", file_type);
												dataHashList[i].put("Extension", extension);
												dataHashList[i].put("LinkID", link_id);		
												dataHashList[i].put("SongID", song_id);
												dataHashList[i].put("ImagePath", image_path);
												dataHashList[i].put("audio_playtime", audio_playtime);	
												dataHashList[i].put("Title", title);
												dataHashList[i].put("Artist", artist);
												dataHashList[i].put("Album", album);
												dataHashList[i].put("Tracknumber", track_number);
												dataHashList[i].put("Genre", genre);
												dataHashList[i].put("Year", year);
												dataHashList[i].put("favorite", favorite);
												dataHashList[i].put("Path", path);
											}
											
										}
										
										hash.put("GetFileList", dataHashList);
										// When paramTimeout is passed to an overload that checks
										// it, a value of 0 or less gets code 10 before any request
										// is made. The two search methods do not check it.
										listener.executeFinished(1, hash);										
									}
									else{
										listener.executeFinished(9, null);
									}							
								}
								else
									listener.executeFinished(6, null);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
								listener.executeFinished(8, null);
							} catch (SAXException e) {
								e.printStackTrace();
								listener.executeFinished(8, null);
							} catch (IOException e) {
								e.printStackTrace();
								listener.executeFinished(8, null);
							}
						}
						else
							listener.executeFinished(7, null);
					}
					
					else if(result[0].equals(String.valueOf(2))){
						if(result[1] != null){
							hash.clear();
							hash.put("command_result_error", result[1]);
							listener.executeFinished(3, hash);
						} else
							listener.executeFinished(8, null);
					}
											
					else if(result[0].equals(String.valueOf(3)))
						listener.executeFinished(5, null);
											
					else if(result[0].equals(String.valueOf(4)))
						listener.executeFinished(4, null);
				   
					else if(result[0].equals(String.valueOf(8)))
						listener.executeFinished(8, null);
				}
				else
					listener.executeFinished(8, null);
			}
			else
				listener.executeFinished(10, null);
		}
		else
			listener.executeFinished(2, null);
	}

	
	/**
	 * This is the radio search counterpart of getSearchSongList and uses the same result codes.
	 * Rows have no paging or playback fields.
	 */
	public void getSearchTuneinRadio(ResultEventListener listener, String queryKeyword, int paramTimeout){
		int ret_Value = checkPrecondition();
		
		if(ret_Value==1) {
			resetSessionID();
			if(listener != null && queryKeyword != null) {
				// *** Fill HTTP Command (scheme-less; the request layer adds the scheme)
				String command = "";
				try {
					// The fixed type=tunein selects radio results. The keyword is URL-encoded here
					// as well.
					command =  String.format("://%s:%d/musicstation/api/medialist_api.php?act=search&type=tunein&q=%s&sid=%s", hostip, port, URLEncoder.encode(queryKeyword, "UTF-8"), session_id);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// *** end
					
				DebugLog.log("command -> "+command);
				String result[] = Command_Execution(command, paramTimeout);					
				HashMap<String, Object> hash= new HashMap<String, Object>();
					  	
				if(result!=null){
					if(result[0].equals(String.valueOf(1))){
						if(result[1] != null){		
							ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
							 
							try {
								SAXParserFactory factory= newParserFactory();
								SAXParser saxParser	= factory.newSAXParser();
								XMLReader xmlR = saxParser.getXMLReader();
														
								if(xmlR != null){
									XMLHandlerMediaList xml=new XMLHandlerMediaList();
									xmlR.setContentHandler(xml);   
									InputSource inputSource = new InputSource();				
									inputSource.setByteStream(result_stream);
									xmlR.parse(inputSource);								       

									XMLGettersSettersMediaList data=XMLHandlerMediaList.getXMLData();
							
									if(data.getStatus().get(0).equals("1")){
										int data_count = data.getDataCount();
										HashMap[] dataHashList = new HashMap[data_count];
									
										// for mediaitem
										String file_name, file_type, extension, link_id, image_path, title;
										if(data_count > 0) {
										
											for(int i=0; i<data_count; i++) {	
												
												if(data.getFileName().size()>0) file_name = (String) data.getFileName().get(i);
												else file_name="";
												
												if(data.getFileType().size()>0) file_type = (String) data.getFileType().get(i);
												else file_type="";
												
												if(data.getExtension().size()>0) extension = (String) data.getExtension().get(i);
												else extension="";
												
												if(data.getLinkID().size()>0) link_id = (String) data.getLinkID().get(i);
												else link_id="";
																								
												image_path  = String.format((useSSL==true?"https":"http")+"://%s:%d/musicstation/" + ((data.getImagePath().size()>0)?(String) data.getImagePath().get(i):""), hostip, port);
														
												if(data.getTitle().size()>0) title = (String) data.getTitle().get(i);
												else title= "";
																																								
												dataHashList[i] = new HashMap();
												dataHashList[i].put("FileName", file_name);
												dataHashList[i].put("FileType", file_type);
												dataHashList[i].put("Extension", extension);
												dataHashList[i].put("LinkID", link_id);		
												dataHashList[i].put("ImagePath", image_path);
												dataHashList[i].put("Title", title);
											}
											
										}
										
										hash.put("GetFileList", dataHashList);
										listener.executeFinished(1, hash);										
									}
									else{
										listener.executeFinished(9, null);
									}							
								}
								else
									listener.executeFinished(6, null);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
								listener.executeFinished(8, null);
							} catch (SAXException e) {
								e.printStackTrace();
								listener.executeFinished(8, null);
							} catch (IOException e) {
								e.printStackTrace();
								listener.executeFinished(8, null);
							}
						}
						else
							listener.executeFinished(7, null);
					}
					
					else if(result[0].equals(String.valueOf(2))){
						if(result[1] != null){
							hash.clear();
							hash.put("command_result_error", result[1]);
							listener.executeFinished(3, hash);
						} else
							listener.executeFinished(8, null);
					}
											
					else if(result[0].equals(String.valueOf(3)))
						listener.executeFinished(5, null);
											
					else if(result[0].equals(String.valueOf(4)))
						listener.executeFinished(4, null);
				   
					else if(result[0].equals(String.valueOf(8)))
						listener.executeFinished(8, null);
				}
				else
					listener.executeFinished(8, null);
			}
			else
				listener.executeFinished(10, null);
		}
		else
			listener.executeFinished(2, null);
	}


	/**
	 * Uses the controller's stored timeout, so a field value of 0 gets code 10.
	 */
	public void getFolderList(ResultEventListener listener, final int pageSize, final int currentPage) {
		getFolderList(listener, pageSize, currentPage, this.timeout);
	}

	
	/**
	 * Lists folders, and also returns code 10 when paramTimeout is not positive.
	 */
	public void getFolderList(ResultEventListener listener, final int pageSize, final int currentPage, int paramTimeout) {
		int ret_Value = checkPrecondition();
		
		if(ret_Value==1) {
			resetSessionID();
			if(listener != null && paramTimeout>0) {
				// *** Fill HTTP Command (scheme-less; the request layer adds the scheme)
				String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&sid=%s", hostip, port, session_id);
				DebugLog.log("getFolderList is"+command);
				// Paging parameters are sent only for a positive pageSize. Otherwise the server's
				// default paging applies.
				if(pageSize > 0)
				{
					// a negative page index is requested as page 0
					command += "&pagesize=" + pageSize + "&currpage=";
					command += (currentPage >= 0) ? currentPage : 0;
				}
				// *** end
					
				DebugLog.log("command -> "+command);
				String result[] = Command_Execution(command, paramTimeout);					
				HashMap<String, Object> hash= new HashMap<String, Object>();
					  	
				if(result!=null){
					if(result[0].equals(String.valueOf(1))){
						if(result[1] != null){		
							ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
							 
							try {
								SAXParserFactory factory= newParserFactory();
								SAXParser saxParser	= factory.newSAXParser();
								XMLReader xmlR = saxParser.getXMLReader();
														
								if(xmlR != null){
									XMLHandlerMediaList xml=new XMLHandlerMediaList();
									xmlR.setContentHandler(xml);   
									InputSource inputSource = new InputSource();				
									inputSource.setByteStream(result_stream);
									xmlR.parse(inputSource);								       

									XMLGettersSettersMediaList data=XMLHandlerMediaList.getXMLData();
							
									if(data.getStatus().get(0).equals("1")){
										int data_count = data.getDataCount();
										HashMap[] dataHashList = new HashMap[data_count];						
										// for folder
										String file_name, file_type, title, link_id, image_path;
										if(data_count > 0) {
																															
											String totalCounts = "";			
											if(data.getTotalCounts().size()>0) totalCounts = (String) data.getTotalCounts().get(0);
											
											String curpage = "";
											if(data.getCurrentPage().size()>0) curpage= (String) data.getCurrentPage().get(0);
											
											String pagesize = "";
											if(data.getPageSize().size()>0) pagesize = (String) data.getPageSize().get(0);
										
											for(int i=0; i<data_count; i++) {	
												
												if(data.getFileName().size()>0) file_name = (String) data.getFileName().get(i);
												else file_name="";
												
												if(data.getFileType().size()>0) file_type = (String) data.getFileType().get(i);
												else file_type="";
											
												if(data.getTitle().size()>0) title = (String) data.getTitle().get(i);
												else title = "";
											
												if(data.getLinkID().size()>0) link_id = (String) data.getLinkID().get(i);
												else link_id="";
																								
												image_path  = String.format((useSSL==true?"https":"http")+"://%s:%d/musicstation/" +((data.getImagePath().size()>0)?(String) data.getImagePath().get(i):""),hostip, port);
													
												dataHashList[i] = new HashMap();										
												dataHashList[i].put("TotalCounts", totalCounts);
												dataHashList[i].put("CurrPage", curpage);									
												dataHashList[i].put("PageSize", pagesize);													
												dataHashList[i].put("FileName", file_name);
												dataHashList[i].put("FileType", file_type);
												dataHashList[i].put("Title", title);					
												dataHashList[i].put("LinkID", link_id);
												dataHashList[i].put("ImagePath", image_path);
											}
										}
										
										hash.put("GetFileList", dataHashList);
										listener.executeFinished(1, hash);										
									}
									else{
										listener.executeFinished(9, null);
									}							
								}
								else
									listener.executeFinished(6, null);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
								listener.executeFinished(8, null);
							} catch (SAXException e) {
								e.printStackTrace();
								listener.executeFinished(8, null);
							} catch (IOException e) {
								e.printStackTrace();
								listener.executeFinished(8, null);
							}
						}
						else
							listener.executeFinished(7, null);
					}
					
					else if(result[0].equals(String.valueOf(2))){
						if(result[1] != null){
							hash.clear();
							hash.put("command_result_error", result[1]);
							listener.executeFinished(3, hash);
						} else
							listener.executeFinished(8, null);
					}
											
					else if(result[0].equals(String.valueOf(3)))
						listener.executeFinished(5, null);
											
					else if(result[0].equals(String.valueOf(4)))
						listener.executeFinished(4, null);
				   
					else if(result[0].equals(String.valueOf(8)))
						listener.executeFinished(8, null);
				}
				else
					listener.executeFinished(8, null);
			}
			else
				listener.executeFinished(10, null);
		}
		else
			listener.executeFinished(2, null);
	}


	/**
	 * Delegates with the stored timeout, in the same way as getFolderList.
	 */
	public void getFolderDetailInfoList(ResultEventListener listener, String folderID, final int pageSize, final int currentPage) {
		getFolderDetailInfoList(listener, folderID, pageSize, currentPage, this.timeout);
	}


	/**
	 * Builds the SAX factory used by every parse here. External general and parameter entities are
	 * switched off, so a response body cannot pull in outside files or URLs while it is parsed.
	 * These two features are required: if the parser rejects either one, the exception reaches the
	 * caller's catch block and the request reports 8.
	 */
	private static SAXParserFactory newParserFactory() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Skipping the external DTD is only best effort. A parser that does not offer this feature
		// still gets the two entity settings above, and the failure is swallowed.
		try {
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// feature not offered by this parser implementation
		}
		return factory;
	}

	
	// ======= Public API Command =======
	
	/**
	 * <pre>
	 * Get specific folder id file list
	 * </pre>
	 * 
	 * 
	 * @param listener
	 * @param folder_id
	 * @param pagesize
	 * @param page
	 * @param timeout
	 */
	public void getFolderDetailInfoList(ResultEventListener listener, String folder_id, int pagesize, int page, int timeout){
		// Any result other than 1 ends the call with code 2 and no request is sent.
		final int res = checkPrecondition();
		if(res == 1){
			resetSessionID();
			
			// A missing listener, folder id or non-positive timeout is rejected with code 10, and
			// only when a listener exists to receive it.
			if(listener == null || timeout <= 0 || folder_id == null){
				if(listener != null){
					listener.executeFinished(10, null);
				}
				return;
			}
			
			String[] reply = null;
			// The URL starts at "://" with no scheme; the session id comes from the call to
			// resetSessionID just above.
			String retrieve_folder_file_list_url = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&linkid=%s&sid=%s",hostip,port,folder_id,session_id);
			
			StringBuilder sb = null;
			try{
				// Paging is added only for a positive page size, and a negative page is sent as 0.
				// For example, pagesize 50 and page -3 append "&pagesize=50&currpage=0". With
				// pagesize 0 the server default applies.
				if(pagesize > 0){
					sb = new StringBuilder(retrieve_folder_file_list_url).append("&pagesize=").append(pagesize).append("&currpage=");
					retrieve_folder_file_list_url = sb.append(page < 0 ? 0 : page).toString();
				}
				
				// the session id is masked so that it does not end up in the log
				DebugLog.log("command -> "+(session_id != null && session_id.length() > 0 ? retrieve_folder_file_list_url.replace(session_id, "***") : retrieve_folder_file_list_url));
				
				reply = this.Command_Execution(retrieve_folder_file_list_url, timeout);
				final HashMap<String, Object> result = new HashMap<String, Object>();
				// A null reply means no status could be read, reported as code 8.
				if(reply == null){
					listener.executeFinished(8, null);
					return;
				}
				// Maps the reply status to listener codes: 1 parses the XML, 2 passes the server
				// message as code 3 (or 8 without one), 3 becomes 5, 4 stays 4 and 8 stays 8. Any
				// other status gets no callback.
				if(reply[0].equals(String.valueOf(1))){
					if(reply[1] == null){
						listener.executeFinished(7, null);
					}else{
						// getBytes uses the platform default charset for the reply text.
						ByteArrayInputStream reply_stream = new ByteArrayInputStream(reply[1].getBytes());
						SAXParserFactory spf;
						SAXParser sp;
						XMLReader xr;
						spf = SAXParserFactory.newInstance();
						sp = spf.newSAXParser();
						xr = sp.getXMLReader();
						if(xr != null){
							try{
								xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							}catch(SAXException ignored){
								// the parser does not support switching off external entities
							}
							XMLHandlerMediaList xp = new XMLHandlerMediaList();
							xr.setContentHandler(xp);
							InputSource inputSource = new InputSource();
							inputSource.setByteStream(reply_stream);
							xr.parse(inputSource);
							// The parsed data is read through the static accessor on the handler
							// class, not from the instance xp.
							XMLGettersSettersMediaList xmlg = XMLHandlerMediaList.getXMLData();
							// The response must carry status "1" as its first status entry;
							// otherwise the result is code 9.
							if(((String)xmlg.getStatus().get(0)).equals("1")){
								final int data_count = xmlg.getDataCount();
								// The array length follows the parsed data count. A count of 0
								// still succeeds and delivers an empty array.
								HashMap<String, String>[] mediafilelistArray = new HashMap[data_count];
								if(data_count > 0){
									// The paging values are taken from the first entry and copied
									// into every row.
									final String totalcount = xmlg.getTotalCounts().size() > 0 ? (String) xmlg.getTotalCounts().get(0) : "";
									final String currpage = xmlg.getCurrentPage().size() > 0 ? (String) xmlg.getCurrentPage().get(0) : "";
									final String pagesize_ = xmlg.getPageSize().size() > 0 ? (String) xmlg.getPageSize().get(0) : "";
									
									for(int i = 0 ; i < data_count ; i++){
										// Each field list is either empty, which gives "", or
										// indexed by row, so a non-empty list must hold at least
										// data_count entries.
										final String filename = xmlg.getFileName().size() > 0 ? (String) xmlg.getFileName().get(i) : "";
										final String filetype = xmlg.getFileType().size() > 0 ? (String) xmlg.getFileType().get(i) : "";
										final String title = xmlg.getTitle().size() > 0 ? (String) xmlg.getTitle().get(i) : "";
										final String linkID = xmlg.getLinkID().size() > 0 ? (String) xmlg.getLinkID().get(i) : "";
										
										final String coverImage = String.format((sb = new StringBuilder(useSSL ? "https" : "http"))
												.append("://%s:%d/musicstation/")
												.append(xmlg.getImagePath().size() > 0 ? (String) xmlg.getImagePath().get(i) : "").toString(),
												hostip,port);
										
										// Non-music rows keep "" for every song field and for the
										// download path.
										String ext = "";
										String downloadPath = "";
										
										String songID = "";
										String audioplaytime = "";
										String artist = "";
										String album = "";
										String track = "";
										String genre = "";
										String year = "";
										
										String favorite = "";
										
										// only music entries carry the song details and a download path
										if(((String) xmlg.getFileType().get(i)).equals("music")){
											ext = xmlg.getExtension().size() > 0 ? (String) xmlg.getExtension().get(i) : "";
											// The download URL embeds the current session id, so
											// it is only usable while that session lasts.
											downloadPath = String.format((sb = new StringBuilder(useSSL ? "https" : "http"))
													.append("://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone").toString(),
													hostip,port,session_id,linkID,ext);
											songID = xmlg.getSongID().size() > 0 ? (String) xmlg.getSongID().get(i) : "";
											audioplaytime = xmlg.getAudioPlayTime().size() > 0 ? (String) xmlg.getAudioPlayTime().get(i) : "";
											artist = xmlg.getArtist().size() > 0 ? (String) xmlg.getArtist().get(i) : "";
											album = xmlg.getAlbum().size() > 0 ? (String) xmlg.getAlbum().get(i) : "";
											track = xmlg.getTrackNumber().size() > 0 ? (String) xmlg.getTrackNumber().get(i) : "";
											genre = xmlg.getGenre().size() > 0 ? (String) xmlg.getGenre().get(i) : "";
											year = xmlg.getYear().size() > 0 ? (String) xmlg.getYear().get(i) : "";
											
											favorite = xmlg.getFavorite().size() > 0 ? (String) xmlg.getFavorite().get(i) : "";
										}
										// Every row carries the same key set, whatever the file
										// type.
										mediafilelistArray[i] = new HashMap<String, String>();
										mediafilelistArray[i].put("TotalCounts", totalcount);
										mediafilelistArray[i].put("CurrPage", currpage);
										mediafilelistArray[i].put("PageSize", pagesize_);
										mediafilelistArray[i].put("FileName", filename);
										mediafilelistArray[i].put("FileType", filetype);
										mediafilelistArray[i].put("Title", title);
										mediafilelistArray[i].put("LinkID", linkID);
										mediafilelistArray[i].put("ImagePath", coverImage);
										mediafilelistArray[i].put("Extension", ext);
										mediafilelistArray[i].put("Path", downloadPath);
										mediafilelistArray[i].put("SongID", songID);
										mediafilelistArray[i].put("audio_playtime", audioplaytime);
										mediafilelistArray[i].put("Artist", artist);
										mediafilelistArray[i].put("Album", album);
										mediafilelistArray[i].put("Tracknumber", track);
										mediafilelistArray[i].put("Genre", genre);
										mediafilelistArray[i].put("Year", year);
										mediafilelistArray[i].put("favorite", favorite);
									}
								}
								
								// The rows are delivered under the key "GetFileList" with code 1.
								result.put("GetFileList", mediafilelistArray);
								listener.executeFinished(1, result);
							}else{
								listener.executeFinished(9, null);
							}
						}else{
							listener.executeFinished(6, null);
						}
					}
				}else if(reply[0].equals(String.valueOf(2))){
					if(reply[1] != null){
						result.clear();
						result.put("command_result_error", reply[1]);
						listener.executeFinished(3, result);
					}else{
						listener.executeFinished(8, null);
					}
				}else if(reply[0].equals(String.valueOf(3))){
					listener.executeFinished(5, null);
				}else if(reply[0].equals(String.valueOf(4))){
					listener.executeFinished(4, null);
				}else if(reply[0].equals(String.valueOf(8))){
					listener.executeFinished(8, null);
				}
			}catch(ParserConfigurationException e){
				e.printStackTrace();
				listener.executeFinished(8, null);
			}catch(SAXException e){
				e.printStackTrace();
				listener.executeFinished(8, null);
			}catch(IOException e){
				e.printStackTrace();
				listener.executeFinished(8, null);
			}
		}else{
			listener.executeFinished(2, null);
		}
	}
	
	
	/**
	 * 
	 * Get qts all song file list
	 * @param listener
	 * @param pagesize
	 * @param page
	 */
	public void getSongList(ResultEventListener listener, int pagesize, int page){
		// Uses the timeout field, so it must be positive or the call ends with code 10.
		getSongList(listener, pagesize, page, timeout);
	}

	
	/**
	 * <pre>
	 * Get qts all song file list
	 * </pre>
	 * 
	 * 
	 * @param listener
	 * @param pagesize
	 * @param page
	 * @param timeout
	 */
	public void getSongList(ResultEventListener listener, int pagesize, int page, int timeout){
		// Same flow as the folder listing, but validation happens before resetSessionID, so a
		// rejected call leaves the session id untouched.
		final int res = checkPrecondition();
		if(res == 1){
			if(listener == null || timeout <= 0){
				if(listener != null){
					listener.executeFinished(10, null);
				}
				return;
			}
			this.resetSessionID();
			
			String[] reply = null;
			// Lists all songs; no folder id is needed.
			String retrieve_folder_file_list_url = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=songs&sid=%s",hostip,port,session_id);
			
			StringBuilder sb = null;
			try{
				if(pagesize > 0){
					sb = new StringBuilder(retrieve_folder_file_list_url).append("&pagesize=").append(pagesize).append("&currpage=");
					retrieve_folder_file_list_url = sb.append(page < 0 ? 0 : page).toString();
				}
				// the session id is masked so that it does not end up in the log
				DebugLog.log("command -> "+(session_id != null && session_id.length() > 0 ? retrieve_folder_file_list_url.replace(session_id, "***") : retrieve_folder_file_list_url));
				
				reply = this.Command_Execution(retrieve_folder_file_list_url, timeout);
				final HashMap<String, Object> result = new HashMap<String, Object>();
				if(reply == null){
					listener.executeFinished(8, null);
					return;
				}
				if(reply[0].equals(String.valueOf(1))){
					if(reply[1] == null){
						listener.executeFinished(7, null);
					}else{
						ByteArrayInputStream reply_stream = new ByteArrayInputStream(reply[1].getBytes());
						SAXParserFactory spf;
						SAXParser sp;
						XMLReader xr;
						spf = SAXParserFactory.newInstance();
						sp = spf.newSAXParser();
						xr = sp.getXMLReader();
						if(xr != null){
							try{
								xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							}catch(SAXException ignored){
								// the parser does not support switching off external entities
							}
							XMLHandlerMediaList xp = new XMLHandlerMediaList();
							xr.setContentHandler(xp);
							InputSource inputSource = new InputSource();
							inputSource.setByteStream(reply_stream);
							xr.parse(inputSource);
							XMLGettersSettersMediaList xmlg = XMLHandlerMediaList.getXMLData();
							if(((String)xmlg.getStatus().get(0)).equals("1")){
								final int data_count = xmlg.getDataCount();
								HashMap<String, String>[] mediafilelistArray = new HashMap[data_count];
								if(data_count > 0){
									final String totalcount = xmlg.getTotalCounts().size() > 0 ? (String) xmlg.getTotalCounts().get(0) : "";
									final String currpage = xmlg.getCurrentPage().size() > 0 ? (String) xmlg.getCurrentPage().get(0) : "";
									final String pagesize_ = xmlg.getPageSize().size() > 0 ? (String) xmlg.getPageSize().get(0) : "";
									
									// Unlike the folder listing, every row here gets the song
									// fields and a download path, without checking the file type.
									for(int i = 0 ; i < data_count ; i++){
										final String filename = xmlg.getFileName().size() > 0 ? (String) xmlg.getFileName().get(i) : "";
										final String filetype = xmlg.getFileType().size() > 0 ? (String) xmlg.getFileType().get(i) : "";
										final String ext = xmlg.getExtension().size() > 0 ? (String) xmlg.getExtension().get(i) : "";
										final String linkID = xmlg.getLinkID().size() > 0 ? (String) xmlg.getLinkID().get(i) : "";
										final String songID = xmlg.getSongID().size() > 0 ? (String) xmlg.getSongID().get(i) : "";
										final String coverImage = String.format((sb = new StringBuilder(useSSL ? "https" : "http"))
												.append("://%s:%d/musicstation/")
												.append(xmlg.getImagePath().size() > 0 ? (String) xmlg.getImagePath().get(i) : "").toString(),
												hostip,port);
										final String audioplaytime = xmlg.getAudioPlayTime().size() > 0 ? (String) xmlg.getAudioPlayTime().get(i) : "";
										final String title = xmlg.getTitle().size() > 0 ? (String) xmlg.getTitle().get(i) : "";
										final String artist = xmlg.getArtist().size() > 0 ? (String) xmlg.getArtist().get(i) : "";
										final String album = xmlg.getAlbum().size() > 0 ? (String) xmlg.getAlbum().get(i) : "";
										final String track = xmlg.getTrackNumber().size() > 0 ? (String) xmlg.getTrackNumber().get(i) : "";
										final String genre = xmlg.getGenre().size() > 0 ? (String) xmlg.getGenre().get(i) : "";
										final String year = xmlg.getYear().size() > 0 ? (String) xmlg.getYear().get(i) : "";
										final String favorite = xmlg.getFavorite().size() > 0 ? (String) xmlg.getFavorite().get(i) : "";
										// The download URL embeds the current session id and the
										// row's link id and extension.
										final String downloadPath = String.format((sb = new StringBuilder(useSSL ? "https" : "http"))
												.append("://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone").toString(),
												hostip,port,session_id,linkID,ext);
										mediafilelistArray[i] = new HashMap<String, String>();
										mediafilelistArray[i].put("TotalCounts", totalcount);
										mediafilelistArray[i].put("CurrPage", currpage);
										mediafilelistArray[i].put("PageSize", pagesize_);
										mediafilelistArray[i].put("FileName", filename);
										mediafilelistArray[i].put("FileType", filetype);
										mediafilelistArray[i].put("Extension", ext);
										mediafilelistArray[i].put("LinkID", linkID);
										mediafilelistArray[i].put("SongID", songID);
										mediafilelistArray[i].put("ImagePath", coverImage);
										mediafilelistArray[i].put("audio_playtime", audioplaytime);
										mediafilelistArray[i].put("Title", title);
										mediafilelistArray[i].put("Artist", artist);
										mediafilelistArray[i].put("Album", album);
										mediafilelistArray[i].put("Tracknumber", track);
										mediafilelistArray[i].put("Genre", genre);
										mediafilelistArray[i].put("Year", year);
										mediafilelistArray[i].put("favorite", favorite);
										mediafilelistArray[i].put("Path", downloadPath);
									}
								}
								result.put("GetFileList", mediafilelistArray);
								listener.executeFinished(1, result);
							}else{
								listener.executeFinished(9, null);
							}
						}else{
							listener.executeFinished(6, null);
						}
					}
				}else if(reply[0].equals(String.valueOf(2))){
					if(reply[1] != null){
						result.clear();
						result.put("command_result_error", reply[1]);
						listener.executeFinished(3, result);
					}else{
						listener.executeFinished(8, null);
					}
				}else if(reply[0].equals(String.valueOf(3))){
					listener.executeFinished(5, null);
				}else if(reply[0].equals(String.valueOf(4))){
					listener.executeFinished(4, null);
				}else if(reply[0].equals(String.valueOf(8))){
					listener.executeFinished(8, null);
				}
			}catch(ParserConfigurationException e){
				e.printStackTrace();
				listener.executeFinished(8, null);
			}catch(SAXException e){
				e.printStackTrace();
				listener.executeFinished(8, null);
			}catch(IOException e){
				e.printStackTrace();
				listener.executeFinished(8, null);
			}
		}else{
			listener.executeFinished(2, null);
		}
	}
	
	
	/**
	 * 
	 * 
	 * Get qts all artist file list
	 * @param listener
	 * @param pagesize
	 * @param page
	 */
	public void getArtistList(ResultEventListener listener, int pagesize, int page){
		// Uses the timeout field as the timeout.
		getArtistList(listener, pagesize, page, timeout);
	}


	/**
	 * 
	 * Get artist list from Music station
	 * 
	 * @param listener Result listener
	 * @param pagesize The number of item to show in a page.
	 * @param currpage The current page number
	 * @param timeout The TimeOut seconds, it must greater than zero.
	 */
	public void getArtistList(ResultEventListener listener,int pagesize, int currpage, int timeout)
	{
		if (checkPrecondition() == 1)
		{
			if (listener != null && timeout > 0)
			{
				// The session id is reset before the URL is built, so the URL carries the current
				// sid.
				resetSessionID();
				{
					// The scheme is left out of the command; Command_Execution is given only what
					// follows it.
					String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s", hostip, port, session_id);
					// Paging parameters are sent only for a positive page size; otherwise the
					// server's default paging applies.
					if (pagesize > 0)
					{
						//1. pagesize parameter
						command += "&pagesize=" + pagesize;
						 
						//2. currpage parameter
						command += "&currpage=";
						// A negative page is clamped to 0, so currpage -3 is sent as
						// "&currpage=0".
						if (currpage < 0)
							currpage = 0;
						command += currpage;
					}
					
					DebugLog.log("command -> " + command);
					
					String result_data[] = Command_Execution(command, timeout);
					
					HashMap<String, Object> result_hash_map = new HashMap<String, Object>();
					
					// result_data[0] holds the process state, result_data[1] the returned data
					if (result_data == null)
					{
						listener.executeFinished(8, null);
					}
					else if (result_data[0].equals(String.valueOf(1)) == true)
					{
						// State "1" means the request went through; a missing body is reported as
						// 7, which is distinct from a failed parse.
						if (result_data[1] == null)
							listener.executeFinished(7, null);
						else
						{
							// getBytes() uses the platform default charset, and the parser then
							// decodes the bytes itself, so non-ASCII titles depend on both
							// agreeing.
							ByteArrayInputStream result_data_stream = new ByteArrayInputStream(result_data[1].getBytes());
							try
							{
								// The factory turns off external entities and external DTD
								// loading, so a response cannot make the parser fetch other
								// resources.
								SAXParserFactory spf = newSAXParserFactory();
								SAXParser sp = spf.newSAXParser();
								XMLReader xr = sp.getXMLReader();
								if (xr != null)
								{
									xr.setContentHandler(new XMLHandlerMediaList());
									InputSource inStream = new InputSource();
									inStream.setByteStream(result_data_stream);
									xr.parse(inStream);
									
									// The parsed data is read back through a static getter on the
									// handler class, not from the handler instance set above, so
									// it relies on the handler storing its result statically; two
									// parses running at once could see each other's data.
									XMLGettersSettersMediaList mediaList = XMLHandlerMediaList.getXMLData();
						        	
						        	// get(0) assumes the response carried at least one status
						        	// element; an empty status list throws
						        	// IndexOutOfBoundsException, which none of the catch blocks
						        	// handle.
						        	if (((String) mediaList.getStatus().get(0)).equals("1"))
						        	{
						        		int ct = mediaList.getDataCount();
						        		// The array is sized before the count is checked, so a
						        		// count of zero still yields an empty array under
						        		// "GetFileList" and code 1, not an error.
						        		HashMap<String, String> getFileList[] = new HashMap[ct];
						        		if (ct > 0)
						        		{
						        			// Paging values are read once from the first element
						        			// and copied into every row, so each row carries the
						        			// same TotalCounts, CurrPage and PageSize.
						        			String totalCounts = "";
						        			if (mediaList.getTotalCounts().size() > 0)
						        				totalCounts = (String) mediaList.getTotalCounts().get(0);
						        			
						        			String currPage = "";
						        			if (mediaList.getCurrentPage().size() > 0)
						        				currPage = (String) mediaList.getCurrentPage().get(0);
						        			
						        			String pageSize = "";
				        					if (mediaList.getPageSize().size() > 0)
					        					pageSize = (String) mediaList.getPageSize().get(0);
				        					
					        				for (int x = 0; x < ct; x++)
					        				{
					        					String fileName = "";
					        					// The size check only guards an empty list; a list
					        					// shorter than the data count still throws on
					        					// get(x).
					        					if (mediaList.getFileName().size() > 0)
					        						fileName = (String) mediaList.getFileName().get(x);
					        					
					        					String fileType = "";
					        					if (mediaList.getFileType().size() > 0)
					        						fileType = (String) mediaList.getFileType().get(x);
					        					
					        					String title = "";
					        					if (mediaList.getTitle().size() > 0)
					        						title = (String) mediaList.getTitle().get(x);
					        					
					        					String linkID = "";
					        					if (mediaList.getLinkID().size() > 0)
					        						linkID = (String) mediaList.getLinkID().get(x);
					        					
					        					String imagePath = "";
				        						if (mediaList.getImagePath().size() > 0)
				        							imagePath = (String) mediaList.getImagePath().get(x);
					        					// The image path is always made absolute against
					        					// this host and port, even when the server sent
					        					// none, giving a URL that ends in "/musicstation/".
					        					imagePath = String.format((useSSL == true ? "https" : "http") + "://%s:%d/musicstation/" + imagePath, hostip, port);
					        					
					        					getFileList[x] = new HashMap<String, String>();
					        					getFileList[x].put("TotalCounts", totalCounts);
												getFileList[x].put("CurrPage", currPage);
												getFileList[x].put("PageSize", pageSize);
												getFileList[x].put("FileName", fileName);
												getFileList[x].put("FileType", fileType);
												getFileList[x].put("Title", title);
												getFileList[x].put("LinkID", linkID);
												getFileList[x].put("ImagePath", imagePath);
										    }
						        		}
						        		// On success the map holds only "GetFileList"; callers
						        		// cast it to HashMap<String, String>[].
						        		result_hash_map.put("GetFileList", getFileList);
						        		
						        		listener.executeFinished(1, result_hash_map);
						        	}
						        	else
						        	{
						        		// A status other than "1" means the server refused the
						        		// listing and is reported as 9.
						        		listener.executeFinished(9, null);
						        	}
								}
								else
								{
									
									// A parser without an XMLReader is reported as 6.
									listener.executeFinished(6, null);
								}
							}
							catch (ParserConfigurationException e)
							{
								e.printStackTrace();
								listener.executeFinished(8, null);
							}
							catch (SAXException e)
							{
								e.printStackTrace();
								listener.executeFinished(8, null);
							}
							catch (IOException e)
							{
								e.printStackTrace();
								listener.executeFinished(8, null);
							}
						}
					}
					else if (result_data[0].equals(String.valueOf(2)) == true)
					{
						// State "2" passes the server's error text to the listener under
						// "command_result_error" with code 3; with no text it falls back to 8.
						if (result_data[1] != null)
						{
							result_hash_map.clear();
							result_hash_map.put("command_result_error", result_data[1]);
							listener.executeFinished(3, result_hash_map);
						}
						else
							listener.executeFinished(8, null);
					}
					else if (result_data[0].equals(String.valueOf(3)) == true)
					{
						listener.executeFinished(5, null);
					}
					else if (result_data[0].equals(String.valueOf(4)) == true)
					{
						listener.executeFinished(4, null);
					}
					else if (result_data[0].equals(String.valueOf(8)) == true)
					{
						// A state not handled above reaches no branch, and the listener is never
						// called.
						listener.executeFinished(8, null);
					}
				} 
			}
			else
			{
				// A null listener also lands here, and this call on it throws
				// NullPointerException.
				listener.executeFinished(10, null);
			}
		}
		else
		{
			// The precondition check runs first, so a null listener is dereferenced here too.
			listener.executeFinished(2, null);
		}
	}

	
	/**
	 * 
	 * Get artist detail info list from Music station, using the member <b>timeout</b> as the timeout value.
	 * 
	 * @param listener Result listener
	 * @param linkID The linkID of the artist
	 * @param pagesize The number of item to show in a page.
	 * @param currpage The current page number
	 */
	public void getArtistDetailInfoList(ResultEventListener listener, String linkID, int pagesize, int currpage)
	{
		// Passes the member timeout, so this overload gets the precondition check of the full
		// version and reports 10 when the member is not positive.
		getArtistDetailInfoList(listener, linkID, pagesize, currpage, timeout);
	}

	
	/**
	 * 
	 * Get artist detail info list from Music station
	 * 
	 * @param listener Result listener
	 * @param linkID The linkID of the artist
	 * @param pagesize The number of item to show in a page.
	 * @param currpage The current page number
	 * @param timeout The TimeOut seconds, it must greater than zero.
	 */
	public void getArtistDetailInfoList(ResultEventListener listener, String linkID, int pagesize, int currpage, int timeout)
	{
		if (checkPrecondition() == 1)
		{
			// A null linkID is rejected here with code 10, just like a null listener or a timeout
			// that is not positive.
			if (listener != null && timeout > 0 && linkID != null)
			{
				resetSessionID();
				{
					// linkID goes into the query unencoded; characters such as '&' would split it
					// into other parameters.
					String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s&linkid=%s", hostip, port, session_id, linkID);
					if (pagesize > 0)
					{
						//1. pagesize parameter
						command += "&pagesize=" + pagesize;
						 
						//2. currpage parameter
						command += "&currpage=";
						// Clamping also covers zero, but for currpage 0 the result is the same as
						// in getArtistList.
						if (currpage <= 0)
							currpage = 0;
						command += currpage;
					}
					
					DebugLog.log("command -> " + command);
					
					String result_data[] = Command_Execution(command, timeout);
					
					HashMap<String, Object> result_hash_map = new HashMap<String, Object>();
					
					// result_data[0] holds the process state, result_data[1] the returned data
					if (result_data == null)
					{
						listener.executeFinished(8, null);
					}
					else if (result_data[0].equals(String.valueOf(1)) == true)
					{
						if (result_data[1] == null)
							listener.executeFinished(7, null);
						else
						{
							ByteArrayInputStream result_data_stream = new ByteArrayInputStream(result_data[1].getBytes());
							try
							{
								SAXParserFactory spf = newSAXParserFactory();
								SAXParser sp = spf.newSAXParser();
								XMLReader xr = sp.getXMLReader();
								if (xr != null)
								{
									xr.setContentHandler(new XMLHandlerMediaList());
									InputSource inStream = new InputSource();
									inStream.setByteStream(result_data_stream);
									xr.parse(inStream);
									
									XMLGettersSettersMediaList mediaList = XMLHandlerMediaList.getXMLData();
						        	
						        	if (((String) mediaList.getStatus().get(0)).equals("1"))
						        	{
						        		int ct = mediaList.getDataCount();
						        		HashMap<String, String> getFileList[] = new HashMap[ct];
						        		if (ct > 0)
						        		{
						        			String totalCounts = "";
						        			if (mediaList.getTotalCounts().size() > 0)
						        				totalCounts = (String) mediaList.getTotalCounts().get(0);
						        			
						        			String currPage = "";
						        			if (mediaList.getCurrentPage().size() > 0)
						        				currPage = (String) mediaList.getCurrentPage().get(0);
						        			
						        			String pageSize = "";
				        					if (mediaList.getPageSize().size() > 0)
					        					pageSize = (String) mediaList.getPageSize().get(0);
				        					
					        				for (int x = 0; x < ct; x++)
					        				{
					        					String fileName = "";
					        					if (mediaList.getFileName().size() > 0)
					        						fileName = (String) mediaList.getFileName().get(x);
					        					
					        					String fileType = "";
					        					if (mediaList.getFileType().size() > 0)
					        						fileType = (String) mediaList.getFileType().get(x);
					        					
					        					String extension = "";
					        					if (mediaList.getExtension().size() > 0)
					        						extension = (String) mediaList.getExtension().get(x);
					        					
					        					String linkIDNode = "";
					        					if (mediaList.getLinkID().size() > 0)
					        						linkIDNode = (String) mediaList.getLinkID().get(x);
					        					
					        					String songID = "";
					        					if (mediaList.getSongID().size() > 0)
					        						songID = (String) mediaList.getSongID().get(x);
					        					
					        					String imagePath = "";
				        						if (mediaList.getImagePath().size() > 0)
				        							imagePath = (String) mediaList.getImagePath().get(x);
				        						// The ImagePath is built the same way as in
				        						// getArtistList, including the '%' handling of
				        						// server text.
				        						imagePath = String.format((useSSL == true ? "https" : "http") + "://%s:%d/musicstation/" + imagePath, hostip, port);
				        						
				        						String audioPlayTime = "";
				        						if (mediaList.getAudioPlayTime().size() > 0)
				        							audioPlayTime = (String) mediaList.getAudioPlayTime().get(x);
				        						
				        						String title = "";
				        						if (mediaList.getTitle().size() > 0)
				        							title = (String) mediaList.getTitle().get(x);
				        						
				        						String artist = "";
				        						if (mediaList.getArtist().size() > 0)
				        							artist = (String) mediaList.getArtist().get(x);
				        						
				        						String album = "";
				        						if (mediaList.getAlbum().size() > 0)
				        							album = (String) mediaList.getAlbum().get(x);
				        						
				        						String tracknumber = "";
				        						if (mediaList.getTrackNumber().size() > 0)
				        							tracknumber = (String) mediaList.getTrackNumber().get(x);
				        						
				        						String genre = "";
				        						if (mediaList.getGenre().size() > 0)
				        							genre = (String) mediaList.getGenre().get(x);
				        						
				        						String year = "";
				        						if (mediaList.getYear().size() > 0)
				        							year = (String) mediaList.getYear().get(x);
				        						
				        						String favorite = "";
				        						if (mediaList.getFavorite().size() > 0)
				        							favorite = (String) mediaList.getFavorite().get(x);
				        						
				        						// The stream URL carries the session id, so it is
				        						// valid only while that session lasts. It is built
				        						// from the row's LinkID and extension, and is made
				        						// even when both are empty.
				        						String path = String.format((useSSL == true ? "https" : "http") + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", hostip, port, session_id, linkIDNode, extension);
					        					
					        					getFileList[x] = new HashMap<String, String>();
					        					getFileList[x].put("TotalCounts", totalCounts);
												getFileList[x].put("CurrPage", currPage);
												getFileList[x].put("PageSize", pageSize);
												getFileList[x].put("FileName", fileName);
												getFileList[x].put("FileType", fileType);
												getFileList[x].put("Extension", extension);
												getFileList[x].put("LinkID", linkIDNode);
												getFileList[x].put("SongID", songID);
												getFileList[x].put("ImagePath", imagePath);
												getFileList[x].put("audio_playtime", audioPlayTime);
												getFileList[x].put("Title", title);
												getFileList[x].put("Artist", artist);
												getFileList[x].put("Album", album);
												getFileList[x].put("Tracknumber", tracknumber);
												getFileList[x].put("Genre", genre);
												getFileList[x].put("Year", year);
												getFileList[x].put("favorite", favorite);
												getFileList[x].put("Path", path);
										    }
						        		}
						        		result_hash_map.put("GetFileList", getFileList);
						        		
						        		listener.executeFinished(1, result_hash_map);
						        	}
						        	else
						        	{
						        		listener.executeFinished(9, null);
						        	}
								}
								else
								{
									
									listener.executeFinished(6, null);
								}
							}
							catch (ParserConfigurationException e)
							{
								e.printStackTrace();
								listener.executeFinished(8, null);
							}
							catch (SAXException e)
							{
								e.printStackTrace();
								listener.executeFinished(8, null);
							}
							catch (IOException e)
							{
								e.printStackTrace();
								listener.executeFinished(8, null);
							}
						}
					}
					else if (result_data[0].equals(String.valueOf(2)) == true)
					{
						if (result_data[1] != null)
						{
							result_hash_map.clear();
							result_hash_map.put("command_result_error", result_data[1]);
							listener.executeFinished(3, result_hash_map);
						}
						else
							listener.executeFinished(8, null);
					}
					else if (result_data[0].equals(String.valueOf(3)) == true)
					{
						listener.executeFinished(5, null);
					}
					else if (result_data[0].equals(String.valueOf(4)) == true)
					{
						listener.executeFinished(4, null);
					}
					else if (result_data[0].equals(String.valueOf(8)) == true)
					{
						listener.executeFinished(8, null);
					}
				} 
			}
			else
			{
				listener.executeFinished(10, null);
			}
		}
		else
		{
			listener.executeFinished(2, null);
		}
	}

	
	/**
	 * 
	 * Get album list from Music station, using the member <b>timeout</b> as the timeout value.
	 * 
	 * @param listener Result listener
	 * @param pagesize The number of item to show in a page.
	 * @param currpage The current page number
	 */
	public void getAlbumList(ResultEventListener listener,int pagesize, int currpage)
	{
		// Delegates with the member timeout, under the same rules as the other short overload.
		getAlbumList(listener, pagesize, currpage, timeout);
	}

	
	/**
	 * Each call builds a new factory with external entity and DTD loading turned off. A parser
	 * that does not support one of these features throws, and that exception ends up in the
	 * caller's catch blocks as code 8.
	 */
	private static SAXParserFactory newSAXParserFactory() throws ParserConfigurationException, SAXException
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return spf;
	}

	
	public void getAlbumList(ResultEventListener listener, int pageSize, int currentPage, int timeout)
	{
		// The precondition is checked before the arguments, so a failed precondition reports code
		// 2 even when the timeout or album ID is also invalid.
		int check_result = checkPrecondition();		
		if(check_result!=1)
		{
			listener.executeFinished(2, null);
			return;
		}
		
		if(listener==null || timeout<=0)
		{
			listener.executeFinished(10, null);
			return;
		}
				
		// The session ID is refreshed before the command string is built, so the sid in the
		// request is the value after the reset.
		resetSessionID();
		// The command starts at "://" with no scheme, unlike the image and file URLs below, which
		// prefix http or https from useSSL.
		String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=album&sid=%s",hostip, port,session_id);		
		// Paging is only requested when pageSize is positive, and a negative page is sent as 0.
		// For example, pageSize 20 and currentPage -3 append "&pagesize=20&currpage=0".
		if(pageSize>0)
			command += "&pagesize=" + String.valueOf(pageSize) + "&currpage=" + String.valueOf(currentPage>0?currentPage:0);
		// the session id is masked in the log
		DebugLog.log("command -> " + command.replaceAll("sid=[^&]*", "sid=***"));
		
		// result[0] holds a status code as text. "1" means the XML in result[1] is parsed, "2"
		// carries error text, and "3", "4" and "8" map to codes 5, 4 and 8. Any other value ends
		// without a callback.
		String[] result = Command_Execution(command,timeout);
		
		HashMap<String,Object> hash = new HashMap<String, Object>();
		if(result==null)
		{
			listener.executeFinished(8, null);
			return;
		}
		else if(result[0].equals(String.valueOf(1)))
		{
			if(result[1]==null)
			{
				listener.executeFinished(7, null);
				return;
			}	
			
			// getBytes() uses the platform default charset, so the parser receives the reply in
			// that encoding.
			ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
			
			//Create a SAX Parser
	        try
	        {
	        	XMLReader xmlR = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
	             if( xmlR == null )
	             {
	            	 listener.executeFinished(6, null);
	            	 return;
	             }
	             
	             // keep external entities out of the server response
	             try
	             {
	            	 xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            	 xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	             }
	             catch (SAXException fe)
	             {
	            	 // the parser does not support these features
	             }
	             
	                /*
	             Assign parsing behavior to XMLReader(XMLReader delegate to DefaultHandler to parsing XML).
	             */
	            xmlR.setContentHandler( new XMLHandlerMediaList() );
	            
	            //supply a input stream of the xml
	                InputSource inputSource = new InputSource();
	                inputSource.setByteStream(result_stream); 
	             //parse inputSource.
	                xmlR.parse( inputSource );
	             
	                // The parsed data is read through the XMLHandlerMediaList class, not through
	                // the handler instance given to the reader.
	                XMLGettersSettersMediaList xgs = XMLHandlerMediaList.getXMLData();	                
	                // Only the first status entry decides success. Anything other than "1" reports
	                // code 9.
	                if (xgs.getStatus().get(0).equals("1"))
	                {	                
		                int count = xgs.getDataCount();
		                // The array always has count slots, so a count of 0 still reports code 1
		                // with an empty array under "GetFileList".
		                HashMap hashlist[] = new HashMap[count];
		                
	            		if(count>0)
	            		{
		            		String TotalCounts="";
		                	// The paging values come from the first entry only and are copied into
		                	// every row.
		                	if(xgs.getTotalCounts().size()>0)
		                		TotalCounts = xgs.getTotalCounts().get(0);
		                	
		            		String CurrPage="";
		                	if(xgs.getCurrentPage().size()>0)
		                		CurrPage = xgs.getCurrentPage().get(0);	  	                	
	                	
		            		String PageSize="";
		                	if(xgs.getPageSize().size()>0)
		                		PageSize = xgs.getPageSize().get(0);
		                	
		                	
		            		for(int i=0; i<count; i++)
		                	{	            			            			
		            			String FileName="";
		                    	// Each field list is only checked for being non-empty and is then
		                    	// indexed by i, so a non-empty list must hold at least count
		                    	// entries. An empty list leaves the field as "".
		                    	if(xgs.getFileName().size()>0)
		                    		FileName = xgs.getFileName().get(i);
		                    	
		            			String FileType="";
		                    	if(xgs.getFileType().size()>0)
		                    		FileType = xgs.getFileType().get(i);
		                    	
		                    	String Title="";
		                    	if(xgs.getTitle().size()>0)
		                    		Title = xgs.getTitle().get(i);
		                    	
		            			String LinkID="";
		                    	if(xgs.getLinkID().size()>0)
		                    		LinkID = xgs.getLinkID().get(i);	  
		                    	              
		            			String ImagePath = String.format(( useSSL?"https":"http")+"://%s:%d/musicstation/"+(xgs.getImagePath().size()>0?xgs.getImagePath().get(i):""),hostip, port);
		            				                    			
		            			String AlbumArtist="";
		                    	if(xgs.getAlbumArtist().size()>0)
		                    		AlbumArtist = xgs.getAlbumArtist().get(i);
		
		            			hashlist[i] = new HashMap<String, String>();
		            			hashlist[i].put("TotalCounts", TotalCounts);
		            			hashlist[i].put("CurrPage", CurrPage);
		            			hashlist[i].put("PageSize", PageSize);
		            			hashlist[i].put("FileName", FileName);
		            			hashlist[i].put("FileType", FileType);
		            			hashlist[i].put("Title", Title);
		            			hashlist[i].put("LinkID", LinkID);
		            			hashlist[i].put("ImagePath", ImagePath);
		            			// The key is spelled "Albumartist", and readers of the map must
		            			// use this exact spelling.
		            			hashlist[i].put("Albumartist", AlbumArtist);
		            			
		                	}
	            		}
	                	
	            		// Callers find the rows under "GetFileList" as an array of maps, one per
	            		// item in reply order.
	            		hash.put("GetFileList", hashlist);
	            		
		            	listener.executeFinished(1, hash);
	                }
	                else
	                {
		            	listener.executeFinished(9, null);
	                }
	             
	        }
	        catch(ParserConfigurationException pce) 
	        {
	        	// Parser with specified options can't be built
	            	pce.printStackTrace();
	            	// Parser setup failures report the same code 8 as a missing result, so callers
	            	// cannot tell these failures apart.
	            	listener.executeFinished(8, null);
	        } 
	        catch (SAXException se) 
	        {
	            // Error generated by the parser
	            	se.printStackTrace();
	            	listener.executeFinished(8, null);
	        } 
	        catch (IOException ioe) 
	        {
	         // Error generated by xmlReader's input stream
	        	ioe.printStackTrace();
	        	listener.executeFinished(8, null);
	        }			
		}
		else if(result[0].equals(String.valueOf(2)))
		{
			// Error text from the request is passed on under "command_result_error" with code 3.
			// Without text, the error reports code 8.
			if(result[1]!=null)
			{
				hash.clear();
				hash.put("command_result_error", result[1]);
				listener.executeFinished(3, hash);
				return;
			}
			else
			{
				listener.executeFinished(8, null);
				return;
			}
		}
		else if(result[0].equals(String.valueOf(3)))
		{
			listener.executeFinished(5, null);
			return;
		}
		else if(result[0].equals(String.valueOf(4)))
		{
			listener.executeFinished(4, null);
			return;			
		}
		else if(result[0].equals(String.valueOf(8)))
		{
			listener.executeFinished(8, null);
			return;
		}
	}

	
	public void getAlbumDetailInfoList(ResultEventListener listener, String albumID, int pageSize, int currentPage)
	{
		// This overload takes the timeout from the field rather than from an argument, so a field
		// value of 0 or less reports code 10.
		getAlbumDetailInfoList(listener, albumID, pageSize, currentPage,timeout);
	}

	
	public void getAlbumDetailInfoList(ResultEventListener listener, String albumID, int pageSize, int currentPage, int timeout)
	{
		int check_result = checkPrecondition();	
		if(check_result!=1)
		{
			listener.executeFinished(2, null);
			return;
		}
		
		// A null album ID is rejected with code 10 along with a bad timeout.
		if(listener==null || timeout<=0 || albumID==null)
		{
			listener.executeFinished(10, null);
			return;
		}
		
		resetSessionID();
		// The album ID goes into the linkid parameter exactly as given.
		String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=album&sid=%s&linkid=%s",hostip, port, session_id, albumID);		
		if(pageSize>0)
			command += "&pagesize=" + String.valueOf(pageSize) + "&currpage=" + String.valueOf(currentPage>0?currentPage:0);
		// the session id is masked in the log
		DebugLog.log("command -> " + command.replaceAll("sid=[^&]*", "sid=***"));
		
		String[] result = Command_Execution(command,timeout);
		
		HashMap<String,Object> hash = new HashMap<String, Object>();
		if(result==null)
		{
			listener.executeFinished(8, null);
			return;
		}
		else if(result[0].equals(String.valueOf(1)))
		{
			if(result[1]==null)
			{
				listener.executeFinished(7, null);
				return;
			}	
			
			ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
			
			//Create a SAX Parser
	        try
	        {
	        	XMLReader xmlR = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
	             if( xmlR == null )
	             {
	            	 listener.executeFinished(6, null);
	            	 return;
	             }
	             
	             // keep external entities out of the server response
	             try
	             {
	            	 xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            	 xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	             }
	             catch (SAXException fe)
	             {
	            	 // the parser does not support these features
	             }
	             
	                /*
	             Assign parsing behavior to XMLReader(XMLReader delegate to DefaultHandler to parsing XML).
	             */
	            xmlR.setContentHandler( new XMLHandlerMediaList() );
	            
	            //supply a input stream of the xml
	                InputSource inputSource = new InputSource();
	                inputSource.setByteStream(result_stream); 
	             //parse inputSource.
	                xmlR.parse( inputSource );
	             
	                XMLGettersSettersMediaList xgs = XMLHandlerMediaList.getXMLData();	                
	                if (xgs.getStatus().get(0).equals("1"))
	                {	                
		            	int count = xgs.getDataCount();
		                HashMap hashlist[] = new HashMap[count];
		                
	            		if(count>0)
	            		{
		            		String TotalCounts="";
		                	if(xgs.getTotalCounts().size()>0)
		                		TotalCounts = xgs.getTotalCounts().get(0);
		                	
		            		String CurrPage="";
		                	if(xgs.getCurrentPage().size()>0)
		                		CurrPage = xgs.getCurrentPage().get(0);	  
		                	
		            		String PageSize="";
		                	if(xgs.getPageSize().size()>0)
		                		PageSize = xgs.getPageSize().get(0);	
	            		
		                	for(int i=0; i<count; i++)
	                    	{
		            			String FileName="";
	                    		if(xgs.getFileName().size()>0)
	                    			FileName = xgs.getFileName().get(i);
	                    		
	                    		String FileType="";
	                    		if(xgs.getFileType().size()>0)
	                    			FileType = xgs.getFileType().get(i);
	                    		
	                    		String Extension="";
	                    		if(xgs.getExtension().size()>0)
	                    			Extension = xgs.getExtension().get(i);
	
	                    		String LinkID="";
	                    		if(xgs.getLinkID().size()>0)
	                    			LinkID = xgs.getLinkID().get(i);	    
	                    		
	                    		String SongID="";
	                    		if(xgs.getSongID().size()>0)
	                    			SongID = xgs.getSongID().get(i);
	    	                    
	                    		// The same image URL rule applies here: only the base URL is
	                    		// produced when the server sent no image paths.
	                    		String ImagePath = String.format(( useSSL?"https":"http")+"://%s:%d/musicstation/"+(xgs.getImagePath().size()>0?xgs.getImagePath().get(i):""),hostip, port);
		                		            				                    			
	                    		String audio_playtime="";
	                    		if(xgs.getAudioPlayTime().size()>0)
	                    			audio_playtime = xgs.getAudioPlayTime().get(i);
	    	                    
	                    		String Title="";
	                    		if(xgs.getTitle().size()>0)
	                    			Title = xgs.getTitle().get(i);
	                    		
	                    		String Artist="";
	                    		if(xgs.getArtist().size()>0)
	                    			Artist = xgs.getArtist().get(i);
	                    		
	                    		String Album="";
	                    		if(xgs.getAlbum().size()>0)
	                    			Album = xgs.getAlbum().get(i);
	                    		
	                    		String Tracknumber="";
	                    		if(xgs.getTrackNumber().size()>0)
	                    			Tracknumber = xgs.getTrackNumber().get(i);
	                    		
	                    		String Genre="";
	                    		if(xgs.getGenre().size()>0)
	                    			Genre = xgs.getGenre().get(i);
	                    		
	                    		String Year="";
	                    		if(xgs.getYear().size()>0)
	                    			Year = xgs.getYear().get(i);
	                    		
	                    		String favorite="";
	                    		if(xgs.getFavorite().size()>0)
	                    			favorite = xgs.getFavorite().get(i);
	                    		
		                		// The playback URL embeds the current session ID together with the
		                		// item's LinkID and Extension. If either field is missing, its
		                		// parameter is left empty.
		                		String Path = String.format( ( useSSL?"https":"http") +"://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone",hostip, port, session_id,LinkID,Extension);
		            				
	            				hashlist[i] = new HashMap<String, String>();
	            				hashlist[i].put("TotalCounts", TotalCounts);
	            				hashlist[i].put("CurrPage", CurrPage);
	            				hashlist[i].put("PageSize", PageSize);
	            				hashlist[i].put("FileName", FileName);
	            				hashlist[i].put("FileType", FileType);
	            				hashlist[i].put("Extension", Extension);
	            				hashlist[i].put("LinkID", LinkID);
	            				hashlist[i].put("SongID", SongID);
	            				hashlist[i].put("ImagePath", ImagePath);
	            				hashlist[i].put("audio_playtime", audio_playtime);
	            				hashlist[i].put("Title", Title);
	            				hashlist[i].put("Artist", Artist);
	            				hashlist[i].put("Album", Album);
	            				hashlist[i].put("Tracknumber", Tracknumber);
	            				hashlist[i].put("Genre", Genre);
	            				hashlist[i].put("Year", Year);
	            				hashlist[i].put("favorite", favorite);
	            				// The detail rows carry more keys than the album list rows. "Path"
	            				// and "SongID" appear only here.
	            				hashlist[i].put("Path", Path);
	            			
	                    	}
	            		}
	                	
		                hash.put("GetFileList", hashlist);
		                
		            	listener.executeFinished(1, hash);
	                }
	                else
	                {
		            	listener.executeFinished(9, null);
	                }
	             
	        }
	        catch(ParserConfigurationException pce) 
	        {
	        	// Parser with specified options can't be built
	            	pce.printStackTrace();
	            	listener.executeFinished(8, null);
	        } 
	        catch (SAXException se) 
	        {
	            // Error generated by the parser
	            	se.printStackTrace();
	            	listener.executeFinished(8, null);
	        } 
	        catch (IOException ioe) 
	        {
	         // Error generated by xmlReader's input stream
	        	ioe.printStackTrace();
	        	listener.executeFinished(8, null);
	        }			
		}
		else if(result[0].equals(String.valueOf(2)))
		{
			if(result[1]!=null)
			{
				hash.clear();
				hash.put("command_result_error", result[1]);
				listener.executeFinished(3, hash);
				return;
			}
			else
			{
				listener.executeFinished(8, null);
				return;
			}
		}
		else if(result[0].equals(String.valueOf(3)))
		{
			listener.executeFinished(5, null);
			return;
		}
		else if(result[0].equals(String.valueOf(4)))
		{
			listener.executeFinished(4, null);
			return;			
		}
		else if(result[0].equals(String.valueOf(8)))
		{
			listener.executeFinished(8, null);
			return;
		}
	}

	
	public void getGenreList(ResultEventListener listener, int pageSize, int currentPage)
	{
		// This overload takes the timeout from the field rather than from an argument.
		getGenreList(listener, pageSize, currentPage, timeout);
	}


	public void getGenreList(final ResultEventListener caller, int pagesize, int currentpage, int timeout_setting){
		//Reports to the listener, under "GetFileList", one map per genre with
		//its file name, file type, title, link id and image path, together
		//with the paging values sent by the server.

		String command = "";
		StringBuilder tmpUrl;
		String result[] = null;
		String result_code = null;


		// The precondition is checked before the caller is tested for null, so a null caller here,
		// as in the branch below, leads to a NullPointerException rather than a result code.
		if(checkPrecondition()!=1)
		{
			caller.executeFinished(2, null);
			return;
		}

		// A null caller or a non-positive timeout reports code 10 in this method, while
		// getGenreDetailInfoList reports code 2 for the same case.
		if(caller==null || timeout_setting<=0)
		{
			caller.executeFinished(10, null);
			return;
		}

		// The session id is refreshed before the URL is built, since the URL embeds it.
		resetSessionID();

		// The scheme is not prefixed here; Command_Execution receives the command starting with
		// "://".
		command = "://";
		tmpUrl = new StringBuilder(command);
		tmpUrl.append(String.format("%s:%d",hostip, port) +
				"/musicstation/api/medialist_api.php?act=list&type=genre&sid=" + session_id);
		command = tmpUrl.toString();

		// Paging is sent only for a positive page size; a negative or zero current page is sent as
		// 0.
		if (pagesize>0)
		{
			tmpUrl = new StringBuilder(command);
			tmpUrl.append("&pagesize=" + pagesize +  "&currpage=");

			if (currentpage<=0)
			{
				currentpage = 0;
			}

			tmpUrl.append(currentpage);
			command = tmpUrl.toString();

		}

		// the session id is masked in the log
		DebugLog.log("command -> "+command.replace("sid=" + session_id, "sid=***"));

		result = Command_Execution(command, timeout_setting);

		HashMap<String,Object> out_hashmap = new HashMap<String,Object>();
		out_hashmap.clear();

		try{
			if(result==null)
			{
				caller.executeFinished(8, null);
				return;
			}

			result_code = result[0];
			// The first result element is a status code and the second the body or error text; a
			// code that matches none of these branches reports nothing to the caller.
			if(result_code.equals("1"))
			{
				if(result[1] != null)
				{
					// The reply text is turned into bytes with the platform default charset before
					// parsing.
					ByteArrayInputStream bais = new ByteArrayInputStream(result[1].getBytes());

					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp;
					sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();

					if(xr != null)
					{
						// keep the parser from loading external entities named in the reply
						try {
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException unsupported) {
							// the parser does not know these features and keeps its defaults
						}
						XMLHandlerMediaList xmlHandler = new XMLHandlerMediaList();;
						xr.setContentHandler(xmlHandler);
						InputSource is = new InputSource();
						is.setByteStream(bais);
						xr.parse(is);
						// The parsed data is read through a static getter rather than from this
						// handler instance.
						XMLGettersSettersMediaList gs = XMLHandlerMediaList.getXMLData();

						// Only a reply whose first status value is "1" is turned into rows; any
						// other or missing status reports code 9.
						if(gs.getStatus().size() > 0 && gs.getStatus().get(0).equals("1"))
						{
							// The row count is the server's data count, clamped at zero, capped by
							// the shortest non-empty field list, so get(i) below stays in range;
							// e.g. a count of 5 with 5 titles but 3 link ids gives 3 rows, and a
							// negative count gives 0.
							int dataCount = Math.min(Math.max(gs.getDataCount(), 0), smallestNonEmptySize(
									gs.getFileName(), gs.getFileType(), gs.getTitle(), gs.getLinkID(), gs.getImagePath()));
							// With zero rows the listener still gets code 1 with an empty array
							// under "GetFileList", and the paging values are not reported.
							HashMap<String, String> [] GenreList = new HashMap[dataCount];
							if(GenreList.length>0)	{
								// Paging values come from the first element of each list and are
								// copied into every row; an absent value becomes an empty string.
								String TotalCounts_by_server = "";
								if(gs.getTotalCounts().size() > 0)										
									TotalCounts_by_server = (String) gs.getTotalCounts().get(0);								
								String CurrPage_by_server = "";
								if(gs.getCurrentPage().size() > 0)									
									CurrPage_by_server = (String) gs.getCurrentPage().get(0);									
								String PageSize_by_server = "";
								if(gs.getPageSize().size() > 0)										
									PageSize_by_server = (String) gs.getPageSize().get(0);
										
								for (int i = 0 ; i < GenreList.length; i++){
									String FileName = "";
									// An empty field list leaves the field as an empty string; a
									// non-empty one is at least dataCount long, so get(i) cannot
									// overrun.
									if(gs.getFileName().size() > 0)
										FileName = (String) gs.getFileName().get(i);
									String FileType = "";
									if(gs.getFileType().size() > 0)										
										FileType = (String) gs.getFileType().get(i);
									String Title = "";
									if(gs.getTitle().size() > 0)										
										Title = (String) gs.getTitle().get(i);
									String LinkID = "";
									if(gs.getLinkID().size() > 0)										
										LinkID = (String) gs.getLinkID().get(i);
									// The image path always starts with the scheme, host and port;
									// the server's relative path is appended only when the reply
									// has image paths, so a row without one still holds just the
									// base.
									String ImagePath =  (useSSL ? "https" : "http") + String.format("://%s:%d/musicstation/", hostip, port);	
									if(gs.getImagePath().size() > 0)									
									    ImagePath = ImagePath + gs.getImagePath().get(i); 											
									
									GenreList[i] = new HashMap<String, String>();
									GenreList[i].put("TotalCounts",TotalCounts_by_server);
									GenreList[i].put("CurrPage",CurrPage_by_server);
									GenreList[i].put("PageSize",PageSize_by_server);
									GenreList[i].put("FileName",FileName);
									GenreList[i].put("FileType",FileType);
									GenreList[i].put("Title",Title);
									GenreList[i].put("LinkID",LinkID);
									GenreList[i].put("ImagePath",ImagePath);

								}						
							}

							out_hashmap.put("GetFileList", GenreList);
							caller.executeFinished(1, out_hashmap);


						}
						else
						{
							caller.executeFinished(9, null);
							return;
						}
					}
					else
					{
						caller.executeFinished(6, null);
						return;
					}
				}
				else
				{
					caller.executeFinished(7, null);
					return;
				}
			}
			else if(result_code.equals("2"))
			{
				if(result[1] != null)
				{
					out_hashmap.clear();
					// Code 2 passes the server's error text to the listener under
					// "command_result_error".
					out_hashmap.put("command_result_error", result[1]);
					caller.executeFinished(3, out_hashmap);
					return;
				}
				else
				{
					caller.executeFinished(8, null);
					return;
				}
			}
			else if(result_code.equals("3"))
			{
				caller.executeFinished(5, null);
				return;
			}
			else if(result_code.equals("4"))
			{
				caller.executeFinished(4, null);
				return;
			}
			else if(result_code.equals("8"))
			{
				caller.executeFinished(8, null);
				return;
			}
		}
		catch (ParserConfigurationException error)
		{
			error.printStackTrace();
			caller.executeFinished(8, null);
			return;
		}
		catch (SAXException error)
		{
			error.printStackTrace();
			caller.executeFinished(8, null);
			return;
		}

		catch (IOException error)
		{
			error.printStackTrace();
			caller.executeFinished(8, null);
			return;
		}
	}

		
	/**
	 * Uses the timeout held by this object; if it is zero or negative the call reports code 2.
	 */
	public void getGenreDetailInfoList (final ResultEventListener caller,String genre_id, int pagesize, int currentpage){
		getGenreDetailInfoList(caller,genre_id,pagesize, currentpage,this.timeout);
	}


	public void getGenreDetailInfoList (final ResultEventListener caller,String genre_id, int pagesize, int currentpage, int timeout_setting){
		//Reports to the listener, under "GetFileList", one map per song of the
		//genre with its file, tag, image and stream path data, together with
		//the paging values sent by the server.

		String command = "";
		StringBuilder tmpUrl;
		String result[] = null;
		String result_code = null;


		if(checkPrecondition()!=1)
		{
			caller.executeFinished(2, null);
			return;
		}

		// A null genre id is rejected because it would be written into the URL as "null".
		if(caller==null || timeout_setting<=0 || genre_id==null)
		{
			caller.executeFinished(2, null);
			return;
		}

		resetSessionID();

		command = "://";
		tmpUrl = new StringBuilder(command);
		tmpUrl.append(String.format("%s:%d",hostip, port) +
				"/musicstation/api/medialist_api.php?act=list&type=genre" +
				"&sid=" + session_id +
				"&linkid=" + genre_id);
		command = tmpUrl.toString();

		if (pagesize>0)
		{
			tmpUrl = new StringBuilder(command);
			tmpUrl.append("&pagesize=" + pagesize +  "&currpage=");

			if (currentpage<=0)
			{
				currentpage = 0;
			}

			tmpUrl.append(currentpage);
			command = tmpUrl.toString();

		}

		// the session id is masked in the log
		DebugLog.log("command -> "+command.replace("sid=" + session_id, "sid=***"));

		result = Command_Execution(command, timeout_setting);

		HashMap<String,Object> out_hashmap = new HashMap<String,Object>();
		out_hashmap.clear();

		try{
			if(result==null)
			{
				caller.executeFinished(8, null);
				return;
			}

			result_code = result[0];
			if(result_code.equals("1"))
			{
				if(result[1] != null)
				{
					ByteArrayInputStream bais = new ByteArrayInputStream(result[1].getBytes());

					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp;
					sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();

					if(xr != null)
					{
						// keep the parser from loading external entities named in the reply
						try {
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException unsupported) {
							// the parser does not know these features and keeps its defaults
						}
						XMLHandlerMediaList xmlHandler = new XMLHandlerMediaList();;
						xr.setContentHandler(xmlHandler);
						InputSource is = new InputSource();
						is.setByteStream(bais);
						xr.parse(is);
						XMLGettersSettersMediaList gs = XMLHandlerMediaList.getXMLData();

						if(gs.getStatus().size() > 0 && gs.getStatus().get(0).equals("1"))
						{
							// As for genres, but the extension list counts even when empty,
							// because every row reads it unguarded for the stream path and the log
							// line; an empty extension list therefore gives zero rows.
							int dataCount = Math.min(Math.max(gs.getDataCount(), 0), Math.min(gs.getExtension().size(), smallestNonEmptySize(
									gs.getFileName(), gs.getFileType(), gs.getLinkID(), gs.getSongID(), gs.getImagePath(),
									gs.getAudioPlayTime(), gs.getTitle(), gs.getArtist(), gs.getAlbum(), gs.getTrackNumber(),
									gs.getGenre(), gs.getYear(), gs.getFavorite())));
							HashMap<String, String> [] Media_file_List = new HashMap[dataCount];
							if(Media_file_List.length>0) 
							{
								String TotalCounts_by_server = "";
								if(gs.getTotalCounts().size() > 0)										
									TotalCounts_by_server = (String) gs.getTotalCounts().get(0);								
								String CurrPage_by_server = "";
								if(gs.getCurrentPage().size() > 0)									
									CurrPage_by_server = (String) gs.getCurrentPage().get(0);									
								String PageSize_by_server = "";
								if(gs.getPageSize().size() > 0)										
									PageSize_by_server = (String) gs.getPageSize().get(0);
										
								for (int i = 0 ; i < Media_file_List.length; i++){
									String FileName = "";
									if(gs.getFileName().size() > 0)
										FileName = (String) gs.getFileName().get(i);
									String FileType = "";
									if(gs.getFileType().size() > 0)										
										FileType = (String) gs.getFileType().get(i);
									String Extension = "";
									if(gs.getExtension().size() > 0)										
										Extension = (String) gs.getExtension().get(i);
									String LinkID = "";
									if(gs.getLinkID().size() > 0)										
										LinkID = (String) gs.getLinkID().get(i);
									String SongID = "";
									if(gs.getSongID().size()>0)
										SongID = (String) gs.getSongID().get(i);
									
									String ImagePath =  (useSSL ? "https" : "http") + String.format("://%s:%d/musicstation/", hostip, port);	
									if(gs.getImagePath().size() > 0)									
										ImagePath = ImagePath + gs.getImagePath().get(i);
									
									String audio_playtime = "";
									if(gs.getAudioPlayTime().size() > 0)
										audio_playtime = (String) gs.getAudioPlayTime().get(i);
									
									String Title = "";
									if(gs.getTitle().size() > 0)										
										Title = (String) gs.getTitle().get(i);
									String Artist = "";
									if(gs.getArtist().size() > 0)
										Artist = (String) gs.getArtist().get(i);
									String Album = "";
									if(gs.getAlbum().size() > 0)
										Album = (String) gs.getAlbum().get(i);
									String Tracknumber = "";
									if(gs.getTrackNumber().size() > 0)
										Tracknumber = (String) gs.getTrackNumber().get(i);
									String Genre = "";
									if(gs.getGenre().size() > 0)
										Genre = (String) gs.getGenre().get(i);											
									String Year = "";
									if(gs.getYear().size() > 0)
										Year = (String) gs.getYear().get(i);			
									String favorite = "";
									if (gs.getFavorite().size() > 0) {
										favorite = (String) gs.getFavorite().get(i);
									}
									
									
									// The stream path puts the session id and link id straight
									// into the query, so it is only valid for the session set by
									// resetSessionID at the start of this call.
									String Path = (useSSL ? "https" : "http") + 
											String.format("://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone",
													hostip, port, session_id, LinkID, Extension);

									// Reads the extension without a size check; this is safe only
									// because dataCount is capped by the extension list size.
									DebugLog.log("data.getExtension().size() ["+i+"] = "+gs.getExtension().get(i));									
																		
									Media_file_List[i] = new HashMap<String, String>();
									Media_file_List[i].put("TotalCounts",TotalCounts_by_server);
									Media_file_List[i].put("CurrPage",CurrPage_by_server);
									Media_file_List[i].put("PageSize",PageSize_by_server);
									Media_file_List[i].put("FileName",FileName);
									Media_file_List[i].put("FileType",FileType);
									Media_file_List[i].put("Extension",Extension);
									Media_file_List[i].put("LinkID",LinkID);
									Media_file_List[i].put("SongID",SongID);
									Media_file_List[i].put("ImagePath",ImagePath);
									Media_file_List[i].put("audio_playtime",audio_playtime);
									Media_file_List[i].put("Title",Title);
									Media_file_List[i].put("Artist",Artist);
									Media_file_List[i].put("Album",Album);
									Media_file_List[i].put("Tracknumber",Tracknumber);
									Media_file_List[i].put("Genre",Genre);
									Media_file_List[i].put("Year",Year);
									Media_file_List[i].put("favorite", favorite);										
									Media_file_List[i].put("Path",Path);

								}						
							}

							out_hashmap.put("GetFileList", Media_file_List);
							caller.executeFinished(1, out_hashmap);

							DebugLog.log("dataHashList = "+Media_file_List);

						}
						else
						{
							caller.executeFinished(9, null);
							return;
						}
					}
					else
					{
						caller.executeFinished(6, null);
						return;
					}
				}
				else
				{
					caller.executeFinished(7, null);
					return;
				}
			}
			else if(result_code.equals("2"))
			{
				if(result[1] != null)
				{
					out_hashmap.clear();
					out_hashmap.put("command_result_error", result[1]);
					caller.executeFinished(3, out_hashmap);
					return;
				}
				else
				{
					caller.executeFinished(8, null);
					return;
				}
			}
			else if(result_code.equals("3"))
			{
				caller.executeFinished(5, null);
				return;
			}
			else if(result_code.equals("4"))
			{
				caller.executeFinished(4, null);
				return;
			}
			else if(result_code.equals("8"))
			{
				caller.executeFinished(8, null);
				return;
			}
		}
		catch (ParserConfigurationException error)
		{
			error.printStackTrace();
			caller.executeFinished(8, null);
			return;
		}
		catch (SAXException error)
		{
			error.printStackTrace();
			caller.executeFinished(8, null);
			return;
		}

		catch (IOException error)
		{
			error.printStackTrace();
			caller.executeFinished(8, null);
			return;
		}
	}


	/**
	 * Uses the timeout held by this object.
	 */
	public void getRecentNewList(final ResultEventListener caller, int pagesize, int currentpage){
		getRecentNewList(caller, pagesize, currentpage, this.timeout);
	}


	/**
	 * Returns the size of the shortest list that has any elements, skipping empty ones; e.g. sizes
	 * 4, 0 and 2 give 2. It returns 0 only when every list is empty, and it expects no null list.
	 */
	private static int smallestNonEmptySize(List<?>... lists) {
		int smallest = 0;
		for (List<?> list : lists) {
			if (list.size() > 0 && (smallest == 0 || list.size() < smallest)) {
				smallest = list.size();
			}
		}
		return smallest;
	}

	
	/**
	 * Fetches one page of the recent list. Every path ends in exactly one executeFinished call,
	 * except when Command_Execution returns an unlisted status.
	 */
	public void getRecentNewList(ResultEventListener listener, 
							  int pagesize, 
							  int currpage, 
							  int timeout) {
		
		// Anything other than 1 from checkPrecondition skips the request and reports code 2.
		if (checkPrecondition() == 1) {
			String msg;
			// The session id is reset before the URL is formatted, so the request and every row's
			// Path use the id it leaves behind.
			resetSessionID();
			// The scheme is left off here. The ImagePath and Path URLs built below carry their own
			// scheme, chosen by useSSL.
			msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=recent&sid=%s",
					hostip, port, session_id);
		
			// Paging is sent only when pagesize is positive, and a non-positive currpage is sent
			// as 0. For example, pagesize 20 with currpage -3 appends "&pagesize=20&currpage=0".
			if (pagesize > 0) {
				msg += ("&pagesize=" + pagesize + "&currpage=");
				if (currpage > 0)
					msg += currpage;
				else
					msg += 0;
			}
			
			// keep the session id out of the log
			DebugLog.log("command -> " + (session_id != null && session_id.length() > 0 ? msg.replace(session_id, "***") : msg));
			// Statuses map to listener codes as follows: "1" parses the body, "2" gives 3 with the
			// text under "command_result_error", "3" gives 5, "4" gives 4 and "8" gives 8. Any
			// other status makes no callback.
			String[] result = Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals(String.valueOf(1))) {
					
					if (result[1] != null) {
						
						
						// getBytes uses the platform default charset, so the parser sees the body
						// in that encoding.
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory factory = SAXParserFactory.newInstance();
							SAXParser parser = factory.newSAXParser();
							XMLReader xmlR = parser.getXMLReader();
							
							// A null reader is reported as code 6.
							if (xmlR != null) {
								// external entities are not resolved where the parser supports turning them off
								try {
									// If the parser rejects either feature, parsing goes ahead
									// without that setting.
									xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
									xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								} catch (SAXException ignored) {
								}
								xmlR.setContentHandler(new XMLHandlerMediaList());
								InputSource inputSource = new InputSource();
								inputSource.setByteStream(result_stream);
								xmlR.parse(inputSource);
								
								// The parsed data is read through a static accessor, so this must
								// follow parse on the same thread.
								XMLGettersSettersMediaList settersMediaList = XMLHandlerMediaList.getXMLData();
								
								// Only a first status element equal to "1" counts as success. Any
								// other value reports code 9.
								if (settersMediaList.getStatus().get(0).equals("1")) {
									// These are declared outside the loop. A list with no entries
									// leaves its field as "" in every row.
									String total_counts = "", curr_page = "", page_size = "";
									String file_name = "", file_type = "", extension = "", link_id = "", song_id = "", image_path = "", 
										   audio_playtime = "", title = "", artist = "", album = "", track_number = "", genre = "", year = "", favorite = "";
									String path = "";
									
									int DataCount = settersMediaList.getDataCount();
									// When DataCount is 0, an empty array is still delivered under
									// "GetFileList" with code 1.
									HashMap<String, String>[] hashlist_filelist = new HashMap[DataCount];
									if (DataCount > 0) {
										// The paging values come from the first element and are
										// copied into every row.
										if (settersMediaList.getTotalCounts().size() > 0) {
											total_counts = settersMediaList.getTotalCounts().get(0);
										}
										if (settersMediaList.getCurrentPage().size() > 0) {
											curr_page = settersMediaList.getCurrentPage().get(0);
										}
										if (settersMediaList.getPageSize().size() > 0) {
											page_size = settersMediaList.getPageSize().get(0);
										}
										
										for (int i=0; i<DataCount; i++) {
											if (settersMediaList.getFileName().size() > 0) {
												file_name = settersMediaList.getFileName().get(i);
											}
											if (settersMediaList.getFileType().size() > 0) {
												file_type = settersMediaList.getFileType().get(i);
											}
											if (settersMediaList.getExtension().size() > 0) {
												extension = settersMediaList.getExtension().get(i);
											}
											if (settersMediaList.getLinkID().size() > 0) {
												link_id = settersMediaList.getLinkID().get(i);
											}
											if (settersMediaList.getSongID().size() > 0) {
												song_id = settersMediaList.getSongID().get(i);
											}
											image_path =  String.format((useSSL?"https":"http") + "://%s:%d/musicstation/" +
																		(settersMediaList.getImagePath().size() > 0 ? settersMediaList.getImagePath().get(i) : ""), hostip, port);
											if (settersMediaList.getAudioPlayTime().size() > 0) {
												audio_playtime = settersMediaList.getAudioPlayTime().get(i);
											}
											if (settersMediaList.getTitle().size() > 0) {
												title = settersMediaList.getTitle().get(i);
											}
											if (settersMediaList.getArtist().size() > 0) {
												artist = settersMediaList.getArtist().get(i);
											}
											if (settersMediaList.getAlbum().size() > 0) {
												album = settersMediaList.getAlbum().get(i);
											}
											if (settersMediaList.getTrackNumber().size() > 0) {
												track_number = settersMediaList.getTrackNumber().get(i);
											}
											if (settersMediaList.getGenre().size() > 0) {
												genre = settersMediaList.getGenre().get(i);
											}
											if (settersMediaList.getYear().size() > 0) {
												year = settersMediaList.getYear().get(i);
											}
											if (settersMediaList.getFavorite().size() > 0) {
												favorite = settersMediaList.getFavorite().get(i);
											}
											
											path = String.format((useSSL?"https":"http") + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone",
																 hostip, port, session_id, link_id, extension);
											
											hashlist_filelist[i] = new HashMap<String, String>();
											// The keys are case-sensitive and not uniform
											// ("audio_playtime", "Tracknumber", "favorite"), so
											// readers must use these exact spellings.
											hashlist_filelist[i].put("TotalCounts", total_counts);
											hashlist_filelist[i].put("CurrPage", curr_page);
											hashlist_filelist[i].put("PageSize", page_size);
											hashlist_filelist[i].put("FileName", file_name);
											hashlist_filelist[i].put("FileType", file_type);
											hashlist_filelist[i].put("Extension", extension);
											hashlist_filelist[i].put("LinkID", link_id);
											hashlist_filelist[i].put("SongID", song_id);
											hashlist_filelist[i].put("ImagePath", image_path);
											hashlist_filelist[i].put("audio_playtime", audio_playtime);
											hashlist_filelist[i].put("Title", title);
											hashlist_filelist[i].put("Artist", artist);
											hashlist_filelist[i].put("Album", album);
											hashlist_filelist[i].put("Tracknumber", track_number);
											hashlist_filelist[i].put("Genre", genre);
											hashlist_filelist[i].put("Year", year);
											hashlist_filelist[i].put("favorite", favorite);
											hashlist_filelist[i].put("Path", path);
											
										}
										
									}
									
									// The result array is indexed in the same order the handler
									// collected the entries.
									hash.put("GetFileList", hashlist_filelist);
									listener.executeFinished(1, hash);
								} else {
									listener.executeFinished(9, null);
								}
								
							} else {
								listener.executeFinished(6, null);
							}
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						} catch (SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						} catch (IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					} else {
						// A success status with a null body is reported as code 7.
						listener.executeFinished(7, null);
					}
				} else if (result[0].equals(String.valueOf(2))) {
					
					if (result[1] != null) {
						// The map is empty at this point. clear keeps the error text as its only
						// entry.
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					} else {
						// An error status without text is reported as code 8, the same as a
						// transport failure.
						listener.executeFinished(8, null);
					}
				} else if (result[0].equals(String.valueOf(3))) {
					
					listener.executeFinished(5, null);
				} else if (result[0].equals(String.valueOf(4))) {
					
					listener.executeFinished(4, null);
				} else if (result[0].equals(String.valueOf(8))) {
					
					listener.executeFinished(8, null);
				}
				
			} else {
				// A null result from Command_Execution is reported as code 8.
				listener.executeFinished(8, null);
			}
		} else {
			listener.executeFinished(2, null);
		}
		return;
	}

	
	public void getNowPlayingList(ResultEventListener listener) {
		// Uses the timeout field in place of a caller-supplied value.
		getNowPlayingList(listener, timeout);
	}

	
	/**
	 * Fetches the now-playing list. It uses the same codes and row keys as getRecentNewList, but
	 * sends no paging parameters and adds no TotalCounts, CurrPage or PageSize keys.
	 */
	public void getNowPlayingList(ResultEventListener listener, int timeout) {
		if (checkPrecondition() == 1) {
			String msg;
			// The session id is reset before formatting, so the request and row Paths share the
			// same id.
			resetSessionID();
			msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=nowplaying&sid=%s",
					hostip, port, session_id);
			
			// keep the session id out of the log
			DebugLog.log("command -> " + (session_id != null && session_id.length() > 0 ? msg.replace(session_id, "***") : msg));
			String[] result = Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals(String.valueOf(1))) {
					
					if (result[1] != null) {
						
						
						// getBytes uses the platform default charset.
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory factory = SAXParserFactory.newInstance();
							SAXParser parser = factory.newSAXParser();
							XMLReader xmlR = parser.getXMLReader();
							
							if (xmlR != null) {
								// external entities are not resolved where the parser supports turning them off
								try {
									xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
									xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								} catch (SAXException ignored) {
								}
								xmlR.setContentHandler(new XMLHandlerMediaList());
								InputSource inputSource = new InputSource();
								inputSource.setByteStream(result_stream);
								xmlR.parse(inputSource);
								
								// The static accessor must be read after parse on the same thread.
								XMLGettersSettersMediaList settersMediaList = XMLHandlerMediaList.getXMLData();
								
								// Only a first status element equal to "1" is success. Anything
								// else reports code 9.
								if (settersMediaList.getStatus().get(0).equals("1")) {
									// A field whose list is empty stays "" in every row.
									String file_name = "", file_type = "", extension = "", link_id = "", song_id = "", image_path = "", 
											   audio_playtime = "", title = "", artist = "", album = "", track_number = "", genre = "", year = "", favorite = "";
									String path = "";
									
									int DataCount = settersMediaList.getDataCount();
									// When DataCount is 0, an empty array is still delivered with
									// code 1.
									HashMap<String, String>[] hashlist_filelist = new HashMap[DataCount];
									if (DataCount > 0) {
										for (int i=0; i<DataCount; i++) {
											if (settersMediaList.getFileName().size() > 0) {
												file_name = settersMediaList.getFileName().get(i);
											}
											if (settersMediaList.getFileType().size() > 0) {
												file_type = settersMediaList.getFileType().get(i);
											}
											if (settersMediaList.getExtension().size() > 0) {
												extension = settersMediaList.getExtension().get(i);
											}
											if (settersMediaList.getLinkID().size() > 0) {
												link_id = settersMediaList.getLinkID().get(i);
											}
											if (settersMediaList.getSongID().size() > 0) {
												song_id = settersMediaList.getSongID().get(i);
											}
											// With no image paths, this is the bare
											// "/musicstation/" base URL.
											image_path =  String.format((useSSL?"https":"http") + "://%s:%d/musicstation/" +
																		(settersMediaList.getImagePath().size() > 0 ? settersMediaList.getImagePath().get(i) : ""), hostip, port);
											if (settersMediaList.getAudioPlayTime().size() > 0) {
												audio_playtime = settersMediaList.getAudioPlayTime().get(i);
											}
											if (settersMediaList.getTitle().size() > 0) {
												title = settersMediaList.getTitle().get(i);
											}
											if (settersMediaList.getArtist().size() > 0) {
												artist = settersMediaList.getArtist().get(i);
											}
											if (settersMediaList.getAlbum().size() > 0) {
												album = settersMediaList.getAlbum().get(i);
											}
											if (settersMediaList.getTrackNumber().size() > 0) {
												track_number = settersMediaList.getTrackNumber().get(i);
											}
											if (settersMediaList.getGenre().size() > 0) {
												genre = settersMediaList.getGenre().get(i);
											}
											if (settersMediaList.getYear().size() > 0) {
												year = settersMediaList.getYear().get(i);
											}
											if (settersMediaList.getFavorite().size() > 0) {
												favorite = settersMediaList.getFavorite().get(i);
											}
											
											// Each row's Path embeds the current session id.
											path = String.format((useSSL?"https":"http") + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone",
																 hostip, port, session_id, link_id, extension);
											
											hashlist_filelist[i] = new HashMap<String, String>();
											// Rows here have no paging keys, so shared readers
											// must not expect TotalCounts, CurrPage or PageSize.
											hashlist_filelist[i].put("FileName", file_name);
											hashlist_filelist[i].put("FileType", file_type);
											hashlist_filelist[i].put("Extension", extension);
											hashlist_filelist[i].put("LinkID", link_id);
											hashlist_filelist[i].put("SongID", song_id);
											hashlist_filelist[i].put("ImagePath", image_path);
											hashlist_filelist[i].put("audio_playtime", audio_playtime);
											hashlist_filelist[i].put("Title", title);
											hashlist_filelist[i].put("Artist", artist);
											hashlist_filelist[i].put("Album", album);
											hashlist_filelist[i].put("Tracknumber", track_number);
											hashlist_filelist[i].put("Genre", genre);
											hashlist_filelist[i].put("Year", year);
											hashlist_filelist[i].put("favorite", favorite);
											hashlist_filelist[i].put("Path", path);
											
										}
										
									}
									
									hash.put("GetFileList", hashlist_filelist);
									listener.executeFinished(1, hash);
								} else {
									listener.executeFinished(9, null);
								}
								
							} else {
								// A null reader is reported as code 6.
								listener.executeFinished(6, null);
							}
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						} catch (SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						} catch (IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					} else {
						// A success status with a null body is reported as code 7.
						listener.executeFinished(7, null);
					}
				} else if (result[0].equals(String.valueOf(2))) {
					
					// Error text is returned under "command_result_error" with code 3. Without
					// text, code 8 is reported.
					if (result[1] != null) {
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					} else {
						listener.executeFinished(8, null);
					}
				} else if (result[0].equals(String.valueOf(3))) {
					
					listener.executeFinished(5, null);
				} else if (result[0].equals(String.valueOf(4))) {
					
					listener.executeFinished(4, null);
				} else if (result[0].equals(String.valueOf(8))) {
					
					listener.executeFinished(8, null);
				}
				
			} else {
				// A null result from Command_Execution is reported as code 8.
				listener.executeFinished(8, null);
			}
			
		} else {
			// A failed precondition reports code 2 without sending anything.
			listener.executeFinished(2, null);
		}
		return;
	}

	
	public void getRandomPlayListSongs(ResultEventListener listener) {
		// Uses the timeout field in place of a caller-supplied value.
		getRandomPlayListSongs(listener, timeout);
	}


    /**
     *  Get random play-list songs.
     * @param rel The result listener
     * @param timeout Time to perform one command
     */
    public void getRandomPlayListSongs(ResultEventListener rel, int timeout)
    {
    	// Returns the random playlist songs as the "GetFileList" array, one map per song, with the
    	// same keys that getPublicPlaylistDetail uses apart from the paging keys.
    	String response, command;
    	String[] cmd_result = null;
    	String result_code;
    	int status;

        status = checkPrecondition();
        if(status == 1)
        {
            // This must run before the command is built, because session_id is written into the
            // command and into every Path URL below.
            resetSessionID();
            // Only the part from "://" onward is built here, with no scheme in front.
            command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=playlist_songs&sid=%s", hostip, port, session_id);
            // The session id is masked in the log, but the mask only works while the text "sid=" +
            // session_id appears in the command exactly as formatted.
            DebugLog.log("command -> " + command.replace("sid=" + session_id, "sid=***"));
            cmd_result = Command_Execution(command, timeout);
            HashMap<String, Object> hash = new HashMap<String, Object>();
            if (cmd_result != null)
            {
                result_code = cmd_result[0];
                // Result codes map as follows: 1 parses the body, 2 forwards the error text, 3
                // reports 5, 4 reports 4 and 8 reports 8. Any other code ends the method with no
                // callback at all.
                if(result_code.equals(String.valueOf(1)))
                {
                    if(cmd_result[1] != null)
                    {
                        response = cmd_result[1];
                        InputStream result_stream = new ByteArrayInputStream(response.getBytes());
                        SAXParser sp;
                        try {
                            sp = SAXParserFactory.newInstance().newSAXParser();
                            XMLReader xmlR = sp.getXMLReader();
                            // The resolver is installed before the null check below, which works
                            // because ignoreExternalEntities returns early on a null reader. It
                            // must be in place before parse() is called.
                            ignoreExternalEntities(xmlR);
                            
                            if(xmlR != null)
                            {
                                xmlR.setContentHandler(new XMLHandlerMediaList());
                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(result_stream);
                                xmlR.parse(inputSource);
                                // The parsed data comes from a static getter on the handler class
                                // rather than from the handler instance just registered.
                                XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
                                
                                // Only the first status entry decides the outcome. Anything other
                                // than "1" reports 9 and discards the rows.
                                String isSucceed = (String)data.getStatus().get(0);
                                if(isSucceed.equals("1"))
                                {
                                    int list_count, i;
                                    HashMap[] hash_list;
                                    list_count = data.getDataCount();
                                    // The array is sized from getDataCount(). When that count is
                                    // 0, an empty array is still delivered under "GetFileList"
                                    // with code 1.
                                    hash_list = new HashMap[list_count];
                                    
                                    if(list_count > 0)
                                    {
                                        String file_name, file_type, extension, link_id, song_id, image_path, audio_playtime, title, artist, album, track_number, genre, year, is_favorite, get_file_url;
                                        for(i = 0;i < list_count;i++)
                                        {
                                            // A field list with no entries gives "" for every row.
                                            // A non-empty list is indexed by i, so it is expected
                                            // to hold one entry per row.
                                            file_name = (data.getFileName().size() > 0)?((String)data.getFileName().get(i)):("");
                                            file_type = (data.getFileType().size() > 0)?((String)data.getFileType().get(i)):("");
                                            extension = (data.getExtension().size() > 0)?((String)data.getExtension().get(i)):("");
                                            link_id = (data.getLinkID().size() > 0)?((String)data.getLinkID().get(i)):("");
                                            song_id = (data.getSongID().size() > 0)?((String)data.getSongID().get(i)):("");
                                            image_path = String.format((useSSL?("https"):("http")) + "://%s:%d/musicstation/" + ((data.getImagePath().size() > 0)?((String)data.getImagePath().get(i)):("")), hostip, port);
                                            audio_playtime = (data.getAudioPlayTime().size() > 0)?((String)data.getAudioPlayTime().get(i)):("");
                                            title = (data.getTitle().size() > 0)?((String)data.getTitle().get(i)):("");
                                            artist = (data.getArtist().size() > 0)?((String)data.getArtist().get(i)):("");
                                            album = (data.getAlbum().size() > 0)?((String)data.getAlbum().get(i)):("");
                                            track_number = (data.getTrackNumber().size() > 0)?((String)data.getTrackNumber().get(i)):("");
                                            genre = (data.getGenre().size() > 0)?((String)data.getGenre().get(i)):("");
                                            year = (data.getYear().size() > 0)?((String)data.getYear().get(i)):("");
                                            is_favorite = (data.getFavorite().size() > 0)?((String)data.getFavorite().get(i)):("");
                                            get_file_url = String.format((useSSL?("https"):("http")) + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", hostip, port, session_id, link_id, extension);
                                            hash_list[i] = new HashMap<String, String>();
                                            hash_list[i].put("FileName", file_name);
                                            hash_list[i].put("FileType", file_type);
                                            hash_list[i].put("Extension", extension);
                                            hash_list[i].put("LinkID", link_id);
                                            hash_list[i].put("SongID", song_id);
                                            hash_list[i].put("ImagePath", image_path);
                                            // Key names differ in case ("audio_playtime",
                                            // "Tracknumber", "favorite"), and callers must read
                                            // them exactly as written here.
                                            hash_list[i].put("audio_playtime", audio_playtime);
                                            hash_list[i].put("Title", title);
                                            hash_list[i].put("Artist", artist);
                                            hash_list[i].put("Album", album);
                                            hash_list[i].put("Tracknumber", track_number);
                                            hash_list[i].put("Genre", genre);
                                            hash_list[i].put("Year", year);
                                            hash_list[i].put("favorite", is_favorite);
                                            hash_list[i].put("Path", get_file_url);
                                        }
                                    }
                                    // Rows are delivered under "GetFileList" in the same order the
                                    // server returned them.
                                    hash.put("GetFileList", hash_list);
                                    rel.executeFinished(1, hash);
                                }
                                else
                                {
                                    rel.executeFinished(9, null);
                                }
                            }
                            else
                            {
                                rel.executeFinished(6, null);
                            }
                        }
                        catch(ParserConfigurationException e)
                        {
                            // Parser setup, XML and stream errors all report the same code 8, so
                            // callers cannot tell them apart.
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        } 
                        catch(SAXException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        }
                    }
                    else
                    {
                        // A success code with a null body reports 7, not 8.
                        rel.executeFinished(7, null);
                    }
                }
                else if(result_code.equals(String.valueOf(2)))
                {
                    if(cmd_result[1] != null)
                    {
                        // The map is always empty at this point, so clear() changes nothing. Only
                        // the error text is delivered, under "command_result_error".
                        hash.clear();
                        hash.put("command_result_error", cmd_result[1]);
                        rel.executeFinished(3, hash);
                    }
                    else
                    {
                        // Code 2 with no error text is reported as a general failure (8).
                        rel.executeFinished(8, null);
                    }
                }
                else if(result_code.equals(String.valueOf(3)))
                    rel.executeFinished(5, null);
                else if(result_code.equals(String.valueOf(4)))
                    rel.executeFinished(4, null);
                else if(result_code.equals(String.valueOf(8)))
                    rel.executeFinished(8, null);
            }
            else
            {
                // A null result from the command reports 8.
                rel.executeFinished(8, null);
            }
        }
        else
        {
            // Nothing is sent unless checkPrecondition() returns 1.
            rel.executeFinished(2, null);
        }
    }

    
    /**
     *  Get all public playlist.
     * @param rel The result listener
     */
    public void getPublicPlaylist(ResultEventListener rel)
    {
        // Uses the timeout field for the request.
        getPublicPlaylist(rel, this.timeout);
    }

    
    /**
     *  Get all public playlist.
     * @param rel The result listener
     * @param timeout Time to perform one command
     */
    public void getPublicPlaylist(ResultEventListener rel, int timeout)
    {
        // Lists the public playlists. Each row carries the playlist's name fields plus the paging
        // values from the reply.
        String response, command;
        String[] cmd_result = null;
        String result_code;
        int status;

        status = checkPrecondition();
        if(status == 1)
        {
            resetSessionID();
            command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s", hostip, port, session_id);
            DebugLog.log("command -> " + command.replace("sid=" + session_id, "sid=***"));
            cmd_result = Command_Execution(command, timeout);
            HashMap<String, Object> hash = new HashMap<String, Object>();
            if (cmd_result != null)
            {
                result_code = cmd_result[0];
                if(result_code.equals(String.valueOf(1)))
                {
                    if(cmd_result[1] != null)
                    {
                        response = cmd_result[1];
                        InputStream result_stream = new ByteArrayInputStream(response.getBytes());
                        SAXParser sp;
                        try {
                            sp = SAXParserFactory.newInstance().newSAXParser();
                            XMLReader xmlR = sp.getXMLReader();
                            ignoreExternalEntities(xmlR);
                            
                            if(xmlR != null)
                            {
                                xmlR.setContentHandler(new XMLHandlerMediaList());
                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(result_stream);
                                xmlR.parse(inputSource);
                                XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
                                
                                String isSucceed = (String)data.getStatus().get(0);
                                if(isSucceed.equals("1"))
                                {
                                    int list_count, i;
                                    HashMap[] hash_list;
                                    list_count = data.getDataCount();
                                    hash_list = new HashMap[list_count];
                                    
                                    if(list_count > 0)
                                    {
                                        String total_counts, curr_page, page_size, file_name, file_type, title, pub, link_id, image_path;
                                        // The paging values are read once from the first entry and
                                        // copied into every row, so each row repeats the same
                                        // TotalCounts, CurrPage and PageSize.
                                        total_counts = (data.getTotalCounts().size() > 0)?((String)data.getTotalCounts().get(0)):("");
                                        curr_page = (data.getCurrentPage().size() > 0)?((String)data.getCurrentPage().get(0)):("");
                                        page_size = (data.getPageSize().size() > 0)?((String)data.getPageSize().get(0)):("");
                                        for(i = 0;i < list_count;i++)
                                        {
                                            file_name = (data.getFileName().size() > 0)?((String)data.getFileName().get(i)):("");
                                            file_type = (data.getFileType().size() > 0)?((String)data.getFileType().get(i)):("");
                                            title = (data.getTitle().size() > 0)?((String)data.getTitle().get(i)):("");
                                            // The public flag is passed through as the server's
                                            // string under the key "Public".
                                            pub = (data.getPublicValue().size() > 0)?((String)data.getPublicValue().get(i)):("");
                                            link_id = (data.getLinkID().size() > 0)?((String)data.getLinkID().get(i)):("");
                                            // This uses the same image URL scheme as the song
                                            // lists; an empty path gives just the "/musicstation/"
                                            // base.
                                            image_path = String.format((useSSL?("https"):("http")) + "://%s:%d/musicstation/" + ((data.getImagePath().size() > 0)?((String)data.getImagePath().get(i)):("")), hostip, port);
                                            hash_list[i] = new HashMap<String, String>();
                                            hash_list[i].put("TotalCounts", total_counts);
                                            hash_list[i].put("CurrPage", curr_page);
                                            hash_list[i].put("PageSize", page_size);
                                            hash_list[i].put("FileName", file_name);
                                            hash_list[i].put("FileType", file_type);
                                            hash_list[i].put("Title", title);
                                            hash_list[i].put("Public", pub);
                                            hash_list[i].put("LinkID", link_id);
                                            hash_list[i].put("ImagePath", image_path);
                                        }
                                    }
                                    // An empty playlist list is still reported as success (1) with
                                    // a zero-length array.
                                    hash.put("GetFileList", hash_list);
                                    rel.executeFinished(1, hash);
                                }
                                else
                                {
                                    rel.executeFinished(9, null);
                                }
                            }
                            else
                            {
                                rel.executeFinished(6, null);
                            }
                        }
                        catch(ParserConfigurationException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        } 
                        catch(SAXException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        }
                    }
                    else
                    {
                        rel.executeFinished(7, null);
                    }
                }
                else if(result_code.equals(String.valueOf(2)))
                {
                    if(cmd_result[1] != null)
                    {
                        hash.clear();
                        hash.put("command_result_error", cmd_result[1]);
                        rel.executeFinished(3, hash);
                    }
                    else
                    {
                        rel.executeFinished(8, null);
                    }
                }
                else if(result_code.equals(String.valueOf(3)))
                    rel.executeFinished(5, null);
                else if(result_code.equals(String.valueOf(4)))
                    rel.executeFinished(4, null);
                else if(result_code.equals(String.valueOf(8)))
                    rel.executeFinished(8, null);
            }
            else
            {
                rel.executeFinished(8, null);
            }
        }
        else
        {
            rel.executeFinished(2, null);
        }
    }

    
    /**
     *  Get the songs of one public playlist.
     * @param rel The result listener
     * @param playlistID Link id of the playlist
     * @param pageSize Songs per page; paging is only requested when larger than 0
     * @param currentPage Page to get; values below 1 are sent as 0
     */
    public void getPublicPlaylistDetail(ResultEventListener rel, String playlistID, int pageSize, int currentPage)
    {
        // Uses the timeout field for the request.
        getPublicPlaylistDetail(rel, playlistID, pageSize, currentPage, this.timeout);
    }

    
    /**
     *  Get the songs of one public playlist.
     * @param rel The result listener
     * @param playlistID Link id of the playlist
     * @param pageSize Songs per page; paging is only requested when larger than 0
     * @param currentPage Page to get; values below 1 are sent as 0
     * @param timeout Time to perform one command
     */
    public void getPublicPlaylistDetail(ResultEventListener rel, String playlistID, int pageSize, int currentPage, int timeout)
    {
        // Same request as getPublicPlaylist, narrowed to one playlist by linkid, with song fields
        // and optional paging.
        String response, command;
        String[] cmd_result = null;
        String result_code;
        int status;

        status = checkPrecondition();
        if(status == 1)
        {
            // This check runs only after the precondition passes. A null listener cannot be told
            // anything, so the method just returns; a null playlist id reports 10.
            if (rel == null || playlistID == null) {
                if (rel != null)
                    rel.executeFinished(10, null);
                return;
            }
            
            resetSessionID();
            // playlistID is inserted into the query as given, with no encoding applied here.
            command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s&linkid=%s", hostip, port, session_id, playlistID);
            
            if (pageSize > 0) {
                // For example, pageSize 20 with currentPage -3 appends "&pagesize=20&currpage=0".
                // A pageSize of 0 or less sends neither parameter, leaving paging to the server.
                command = command + "&pagesize=" + pageSize + "&currpage=" + ((currentPage > 0)?(currentPage):(0));
            }
            
            // The paging parameters are added before logging, so the log shows the full query with
            // only the sid masked.
            DebugLog.log("command -> " + command.replace("sid=" + session_id, "sid=***"));
            cmd_result = Command_Execution(command, timeout);
            HashMap<String, Object> hash = new HashMap<String, Object>();
            if (cmd_result != null)
            {
                result_code = cmd_result[0];
                if(result_code.equals(String.valueOf(1)))
                {
                    if(cmd_result[1] != null)
                    {
                        response = cmd_result[1];
                        InputStream result_stream = new ByteArrayInputStream(response.getBytes());
                        SAXParser sp;
                        try {
                            sp = SAXParserFactory.newInstance().newSAXParser();
                            XMLReader xmlR = sp.getXMLReader();
                            ignoreExternalEntities(xmlR);
                            
                            if(xmlR != null)
                            {
                                xmlR.setContentHandler(new XMLHandlerMediaList());
                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(result_stream);
                                xmlR.parse(inputSource);
                                XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
                                
                                String isSucceed = (String)data.getStatus().get(0);
                                if(isSucceed.equals("1"))
                                {
                                    int list_count, i;
                                    HashMap[] hash_list;
                                    list_count = data.getDataCount();
                                    hash_list = new HashMap[list_count];
                                    
                                    if(list_count > 0)
                                    {
                                        String total_counts, curr_page, page_size, file_name, file_type, extension, link_id, song_id, image_path, audio_playtime, title, artist, album, track_number, genre, year, is_favorite, get_file_url;
                                        // As in getPublicPlaylist, the paging values are copied
                                        // from the first entry into every song row.
                                        total_counts = (data.getTotalCounts().size() > 0)?((String)data.getTotalCounts().get(0)):("");
                                        curr_page = (data.getCurrentPage().size() > 0)?((String)data.getCurrentPage().get(0)):("");
                                        page_size = (data.getPageSize().size() > 0)?((String)data.getPageSize().get(0)):("");
                                        for(i = 0;i < list_count;i++)
                                        {
                                            file_name = (data.getFileName().size() > 0)?((String)data.getFileName().get(i)):("");
                                            file_type = (data.getFileType().size() > 0)?((String)data.getFileType().get(i)):("");
                                            extension = (data.getExtension().size() > 0)?((String)data.getExtension().get(i)):("");
                                            link_id = (data.getLinkID().size() > 0)?((String)data.getLinkID().get(i)):("");
                                            song_id = (data.getSongID().size() > 0)?((String)data.getSongID().get(i)):("");
                                            image_path = String.format((useSSL?("https"):("http")) + "://%s:%d/musicstation/" + ((data.getImagePath().size() > 0)?((String)data.getImagePath().get(i)):("")), hostip, port);
                                            audio_playtime = (data.getAudioPlayTime().size() > 0)?((String)data.getAudioPlayTime().get(i)):("");
                                            title = (data.getTitle().size() > 0)?((String)data.getTitle().get(i)):("");
                                            artist = (data.getArtist().size() > 0)?((String)data.getArtist().get(i)):("");
                                            album = (data.getAlbum().size() > 0)?((String)data.getAlbum().get(i)):("");
                                            track_number = (data.getTrackNumber().size() > 0)?((String)data.getTrackNumber().get(i)):("");
                                            genre = (data.getGenre().size() > 0)?((String)data.getGenre().get(i)):("");
                                            year = (data.getYear().size() > 0)?((String)data.getYear().get(i)):("");
                                            is_favorite = (data.getFavorite().size() > 0)?((String)data.getFavorite().get(i)):("");
                                            // Path uses the session id current after
                                            // resetSessionID() above, so these links depend on
                                            // that session staying valid.
                                            get_file_url = String.format((useSSL?("https"):("http")) + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", hostip, port, session_id, link_id, extension);
                                            hash_list[i] = new HashMap<String, String>();
                                            hash_list[i].put("TotalCounts", total_counts);
                                            hash_list[i].put("CurrPage", curr_page);
                                            hash_list[i].put("PageSize", page_size);
                                            hash_list[i].put("FileName", file_name);
                                            hash_list[i].put("FileType", file_type);
                                            hash_list[i].put("Extension", extension);
                                            hash_list[i].put("LinkID", link_id);
                                            hash_list[i].put("SongID", song_id);
                                            hash_list[i].put("ImagePath", image_path);
                                            hash_list[i].put("audio_playtime", audio_playtime);
                                            hash_list[i].put("Title", title);
                                            hash_list[i].put("Artist", artist);
                                            hash_list[i].put("Album", album);
                                            hash_list[i].put("Tracknumber", track_number);
                                            hash_list[i].put("Genre", genre);
                                            hash_list[i].put("Year", year);
                                            hash_list[i].put("favorite", is_favorite);
                                            hash_list[i].put("Path", get_file_url);
                                        }
                                    }
                                    // An empty page still reports success with a zero-length
                                    // array, so callers detect the end of the list from the array
                                    // length.
                                    hash.put("GetFileList", hash_list);
                                    rel.executeFinished(1, hash);
                                }
                                else
                                {
                                    rel.executeFinished(9, null);
                                }
                            }
                            else
                            {
                                rel.executeFinished(6, null);
                            }
                        }
                        catch(ParserConfigurationException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        } 
                        catch(SAXException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        }
                    }
                    else
                    {
                        rel.executeFinished(7, null);
                    }
                }
                else if(result_code.equals(String.valueOf(2)))
                {
                    if(cmd_result[1] != null)
                    {
                        hash.clear();
                        hash.put("command_result_error", cmd_result[1]);
                        rel.executeFinished(3, hash);
                    }
                    else
                    {
                        rel.executeFinished(8, null);
                    }
                }
                else if(result_code.equals(String.valueOf(3)))
                    rel.executeFinished(5, null);
                else if(result_code.equals(String.valueOf(4)))
                    rel.executeFinished(4, null);
                else if(result_code.equals(String.valueOf(8)))
                    rel.executeFinished(8, null);
            }
            else
            {
                rel.executeFinished(8, null);
            }
        }
        else
        {
            rel.executeFinished(2, null);
        }
    }

    
    /**
     *  Get user playlist.
     * @param rel The result listener
     */
    public void getUserPlaylist(ResultEventListener rel)
    {
        // Uses the timeout field for the request.
        getUserPlaylist(rel, this.timeout);
    }

    
    /**
     * Makes the reader resolve every external entity to empty input, so a DOCTYPE in a reply never
     * causes anything to be fetched. A null reader is ignored.
     */
    private static void ignoreExternalEntities(XMLReader reader)
    {
        if(reader == null)
            return;
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId)
            {
                // Returning empty input instead of null keeps the parse going, with the entity
                // expanding to nothing.
                return new InputSource(new StringReader(""));
            }
        });
    }


	// user playlists: list
	public void getUserPlaylist(ResultEventListener listener, int timeout) {
		// Listener codes used here: 1 ok, 2 precondition, 3 login error with text, 4 timeout, 5
		// IO, 6 no reader, 7 empty reply, 8 command or parse failure, 9 server status not 1.
		if (checkPrecondition() != 1) {
			listener.executeFinished(2, null); // precondition failed
			return;
		}
		// The session is reset before the URL is built, so session_id in the request is the one in
		// effect after the reset.
		resetSessionID();

		// <session id> list the user playlists
		String msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s", hostip, port, session_id);

		DebugLog.log("command -> " + msg);
		String[] result = this.Command_Execution(msg, timeout);
		HashMap<String, Object> hash = new HashMap<String, Object>();
		// A null result means the command produced nothing and is reported as 8.
		if (result != null) {
			if (result[0].equals(String.valueOf(1))) { // command executed
														// successfully
				if (result[1] != null) {
					// The reply is turned into bytes with the platform default charset before
					// parsing.
					ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
					try {
						XMLReader xmlR;
						xmlR = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
						if (xmlR != null) {
							// keep external entities out of the reply parsing
							try {
								xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							}
							catch (SAXException ignored) {
								// parser does not support these features
							}
							// create our own custom XML handler
							XMLHandlerMediaList MyXmlHandler = new XMLHandlerMediaList();
							// pass handler to XMLReader
							xmlR.setContentHandler(MyXmlHandler);
							// try to parser
							InputSource inputSource = new InputSource();
							inputSource.setByteStream(result_stream);
							xmlR.parse(inputSource);
							// fetch data from handler
							XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
							// <status>1</status> = OK > read data
							if (((String) data.getStatus().get(0)).equals("1")) {
								// request output data
								int count = data.getDataCount();
								// The array is sized from the data count. A count of 0 still
								// yields an empty array and reports success (1).
								HashMap[] dataHashList = (HashMap[])new HashMap[count];
								if (count > 0) {
									String totalCounts = "";
									String curPage = "";
									String sizePage = "";
									String file_name = "";
									String file_type = "";
									String title = "";
									String publicValue = "";
									String link_id = "";
									String image_path = "";
									// Paging values come from the first element only and are
									// copied into every row. Each one stays "" when the reply
									// omits it.
									if (data.getTotalCounts().size() > 0)
										totalCounts = (String) data.getTotalCounts().get(0);
									if (data.getCurrentPage().size() > 0)
										curPage = (String) data.getCurrentPage().get(0);
									if (data.getPageSize().size() > 0)
										sizePage = (String) data.getPageSize().get(0);
									// A field list that is empty in the reply leaves that column
									// as "" for every row. A non-empty list is read at the row's
									// own index.
									for (int i = 0; i < count; i++) {
										if (data.getFileName().size() > 0)
											file_name = (String) data.getFileName().get(i);
										if (data.getFileType().size() > 0)
											file_type = (String) data.getFileType().get(i);
										if (data.getTitle().size() > 0)
											title = (String) data.getTitle().get(i);
										if (data.getPublicValue().size() > 0)
											publicValue = (String) data.getPublicValue().get(i);
										if (data.getLinkID().size() > 0)
											link_id = (String) data.getLinkID().get(i);
										// The server-supplied image path is appended after
										// "/musicstation/" under the scheme chosen by useSSL. With
										// no image paths at all, the URL ends at "/musicstation/".
										image_path = String.format((useSSL?"https":"http")+"://%s:%d/musicstation/"+(data.getImagePath().size()>0?(String) data.getImagePath().get(i):""), hostip, port);
										HashMap<String, String> hashData = new HashMap<String, String>();
										dataHashList[i] = hashData;
										dataHashList[i].put("TotalCounts", totalCounts);
										dataHashList[i].put("CurrPage", curPage);
										dataHashList[i].put("PageSize", sizePage);
										dataHashList[i].put("FileName", file_name);
										dataHashList[i].put("FileType", file_type);
										dataHashList[i].put("Title", title);
										dataHashList[i].put("Public", publicValue);
										dataHashList[i].put("LinkID", link_id);
										dataHashList[i].put("ImagePath", image_path);
									}
								}
								// Rows are delivered under "GetFileList", in reply order.
								hash.put("GetFileList", dataHashList);
								listener.executeFinished(1, hash);
								return;
							}
							else { // error occurs
								listener.executeFinished(9, null);
								return;
							}
						}
						else
							listener.executeFinished(6, null);
					}
					catch (ParserConfigurationException e) {
						e.printStackTrace();
						listener.executeFinished(8, null);
					}
					catch (SAXException e) {
						e.printStackTrace();
						listener.executeFinished(8, null);
					}
					catch (IOException e) {
						e.printStackTrace();
						listener.executeFinished(8, null);
					}
				}
				else
					listener.executeFinished(7, null);
				return;
			}
			else if (result[0].equals(String.valueOf(2))) { // login occurs error
				// A login error passes the server's text on under "command_result_error". Without
				// that text it falls back to code 8.
				if (result[1] != null) {
					hash.clear();
					hash.put("command_result_error", result[1]);
					listener.executeFinished(3, hash);
				}
				else
					listener.executeFinished(8, null);
				return;
			}
			else if (result[0].equals(String.valueOf(3))) { // login IO error
				listener.executeFinished(5, null);
				return;
			}
			else if (result[0].equals(String.valueOf(4))) { // login Timeout occurs
				listener.executeFinished(4, null);
				return;
			}
			else if (result[0].equals(String.valueOf(8))) { // command not executed
				listener.executeFinished(8, null);
				return;
			}
		}
		else
			listener.executeFinished(8, null);
		return;
	}


	// user playlists: entries of one playlist, optionally paged
	public void getUserPlaylistDetail(ResultEventListener listener, String playlistID, int pageSize, int currentPage) {
		// Uses the timeout held in the field, which is not the per-call value of the five-argument
		// overload.
		getUserPlaylistDetail(listener, playlistID, pageSize, currentPage, timeout);
	}


	public void getUserPlaylistDetail(ResultEventListener listener, String playlistID, int pageSize, int currentPage, int timeout) {
		// Same listener codes as getUserPlaylist.
		if (checkPrecondition() != 1) {
			listener.executeFinished(2, null); // precondition failed
			return;
		}
		// The session is reset before the URL is built, so session_id in the request is the one in
		// effect after the reset.
		resetSessionID();

		// <session id> list the entries of one user playlist
		String msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s&linkid=%s", hostip, port, session_id, playlistID);
		// Paging is sent only for a positive page size. Otherwise the server's own default
		// applies. A page below 1 is sent as 0, so pageSize 20 with currentPage -1 appends
		// "&pagesize=20&currpage=0".
		if (pageSize > 0) {
			msg += "&pagesize=" + pageSize + "&currpage=" + (currentPage>0?currentPage:0);
		}

		DebugLog.log("command -> " + msg);
		String[] result = this.Command_Execution(msg, timeout);
		HashMap<String, Object> hash = new HashMap<String, Object>();
		// A null result means the command produced nothing and is reported as 8.
		if (result != null) {
			if (result[0].equals(String.valueOf(1))) { // command executed
														// successfully
				if (result[1] != null) {
					// The reply is turned into bytes with the platform default charset before
					// parsing.
					ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
					try {
						XMLReader xmlR;
						xmlR = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
						if (xmlR != null) {
							// keep external entities out of the reply parsing
							try {
								xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							}
							catch (SAXException ignored) {
								// parser does not support these features
							}
							// create our own custom XML handler
							XMLHandlerMediaList MyXmlHandler = new XMLHandlerMediaList();
							// pass handler to XMLReader
							xmlR.setContentHandler(MyXmlHandler);
							// try to parser
							InputSource inputSource = new InputSource();
							inputSource.setByteStream(result_stream);
							xmlR.parse(inputSource);
							// fetch data from handler
							XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
							// <status>1</status> = OK > read data
							if (((String) data.getStatus().get(0)).equals("1")) {
								// request output data
								int count = data.getDataCount();
								// The array is sized from the data count. A count of 0 still
								// yields an empty array and reports success (1).
								HashMap[] dataHashList = (HashMap[])new HashMap[count];
								if (count > 0) {
									String totalCounts = "";
									String curPage = "";
									String sizePage = "";
									String file_name = "";
									String file_type = "";
									String extension = "";
									String title = "";
									String artist = "";
									String album = "";
									String track_number = "";
									String genre = "";
									String year = "";
									String favorite = "";
									String link_id = "";
									String song_id = "";
									String audio_playtime = "";
									String image_path = "";
									// Paging values come from the first element only and are
									// copied into every row. Each one stays "" when the reply
									// omits it.
									if (data.getTotalCounts().size() > 0)
										totalCounts = (String) data.getTotalCounts().get(0);
									if (data.getCurrentPage().size() > 0)
										curPage = (String) data.getCurrentPage().get(0);
									if (data.getPageSize().size() > 0)
										sizePage = (String) data.getPageSize().get(0);
									// A field list that is empty in the reply leaves that column
									// as "" for every row. A non-empty list is read at the row's
									// own index.
									for (int i = 0; i < count; i++) {
										if (data.getFileName().size() > 0)
											file_name = (String) data.getFileName().get(i);
										if (data.getFileType().size() > 0)
											file_type = (String) data.getFileType().get(i);
										if (data.getExtension().size() > 0)
											extension = (String) data.getExtension().get(i);
										if (data.getLinkID().size() > 0)
											link_id = (String) data.getLinkID().get(i);
										if (data.getSongID().size() > 0)
											song_id = (String) data.getSongID().get(i);
										// The server-supplied image path is appended after
										// "/musicstation/" under the scheme chosen by useSSL. With
										// no image paths at all, the URL ends at "/musicstation/".
										image_path = String.format((useSSL?"https":"http")+"://%s:%d/musicstation/"+(data.getImagePath().size()>0?(String) data.getImagePath().get(i):""), hostip, port);
										if (data.getAudioPlayTime().size() > 0)
											audio_playtime = (String) data.getAudioPlayTime().get(i);
										if (data.getTitle().size() > 0)
											title = (String) data.getTitle().get(i);
										if (data.getArtist().size() > 0)
											artist = (String) data.getArtist().get(i);
										if (data.getAlbum().size() > 0)
											album = (String) data.getAlbum().get(i);
										if (data.getTrackNumber().size() > 0)
											track_number = (String) data.getTrackNumber().get(i);
										if (data.getGenre().size() > 0)
											genre = (String) data.getGenre().get(i);
										if (data.getYear().size() > 0)
											year = (String) data.getYear().get(i);
										if (data.getFavorite().size() > 0)
											favorite = (String) data.getFavorite().get(i);
										// Builds the stream URL for this entry from the session
										// id, the entry's LinkID and its extension. The session id
										// is reset earlier in this method, so it must stay set
										// before this point.
										String path = String.format((useSSL?"https":"http")+"://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", hostip, port, session_id, link_id, extension);
										HashMap<String, String> hashData = new HashMap<String, String>();
										dataHashList[i] = hashData;
										dataHashList[i].put("TotalCounts", totalCounts);
										dataHashList[i].put("CurrPage", curPage);
										dataHashList[i].put("PageSize", sizePage);
										dataHashList[i].put("FileName", file_name);
										dataHashList[i].put("FileType", file_type);
										dataHashList[i].put("Extension", extension);
										dataHashList[i].put("LinkID", link_id);
										dataHashList[i].put("SongID", song_id);
										dataHashList[i].put("ImagePath", image_path);
										dataHashList[i].put("audio_playtime", audio_playtime);
										dataHashList[i].put("Title", title);
										dataHashList[i].put("Artist", artist);
										dataHashList[i].put("Album", album);
										dataHashList[i].put("Tracknumber", track_number);
										dataHashList[i].put("Genre", genre);
										dataHashList[i].put("Year", year);
										dataHashList[i].put("favorite", favorite);
										dataHashList[i].put("Path", path);
									}
								}
								// Rows are delivered under "GetFileList", in reply order.
								hash.put("GetFileList", dataHashList);
								listener.executeFinished(1, hash);
								return;
							}
							else { // error occurs
								listener.executeFinished(9, null);
								return;
							}
						}
						else
							listener.executeFinished(6, null);
					}
					catch (ParserConfigurationException e) {
						e.printStackTrace();
						listener.executeFinished(8, null);
					}
					catch (SAXException e) {
						e.printStackTrace();
						listener.executeFinished(8, null);
					}
					catch (IOException e) {
						e.printStackTrace();
						listener.executeFinished(8, null);
					}
				}
				else
					listener.executeFinished(7, null);
				return;
			}
			else if (result[0].equals(String.valueOf(2))) { // login occurs error
				// A login error passes the server's text on under "command_result_error". Without
				// that text it falls back to code 8.
				if (result[1] != null) {
					hash.clear();
					hash.put("command_result_error", result[1]);
					listener.executeFinished(3, hash);
				}
				else
					listener.executeFinished(8, null);
				return;
			}
			else if (result[0].equals(String.valueOf(3))) { // login IO error
				listener.executeFinished(5, null);
				return;
			}
			else if (result[0].equals(String.valueOf(4))) { // login Timeout occurs
				listener.executeFinished(4, null);
				return;
			}
			else if (result[0].equals(String.valueOf(8))) { // command not executed
				listener.executeFinished(8, null);
				return;
			}
		}
		else
			listener.executeFinished(8, null);
		return;
	}


	// menu-Favorite: list
	public void getMyFavorite(ResultEventListener listener) {
		// Uses the timeout held in the field.
		getMyFavorite(listener, timeout);
	}


	// Get my favorite list
    public void getMyFavorite(ResultEventListener listener,int timeout)
	{
		if(checkPrecondition() == 1)
		{			
			String msg = null;
			resetSessionID();

			msg = String.format(""+"://%s:%d/musicstation/api/medialist_api.php?act=list" +"&type=myfavorite"+"&sid=%s", hostip, port, session_id);
			DebugLog.log("command -> "+msg);

			String[] result = Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();

			if(result != null)
			{
		 		if(result[0].equals(String.valueOf(1)))
		 		{
					if(result[1] != null)
					{
						ByteArrayInputStream result_stream;				
						result_stream = new ByteArrayInputStream(
						 		 result[1].getBytes());
						try
						{
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp;

							sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							if(xr!=null)
							{
								xr.setContentHandler(new XMLHandlerMediaList());
								InputSource isrc = new InputSource();
								isrc.setByteStream(result_stream);
								xr.parse(isrc);
				
								XMLGettersSettersMediaList xmlParser = XMLHandlerMediaList.getXMLData();

								String cmdResult = (String) xmlParser.getStatus().get(0);
				
								if(cmdResult.equals("1"))
								{
									int datalen = xmlParser.getDataCount();
									HashMap<String, String>[] dataHashList = new HashMap[datalen];
									
									String totalCounts = "";
									String currPage = "";
									String pageSize = "";
									String file_name = "";
									String file_type = "";
									String extension = "";
									String link_id = "";
									String song_id = "";
									String image_path = "";
									String audio_playtime = "";
									String title = "";
									String artist = "";
									String album = "";
									String tracknumber = "";
									String genre = "";
									String year = "";
									String favorite = "";
									String path = "";

									if(datalen > 0)
									{
										if(xmlParser.getTotalCounts().size() > 0)
											totalCounts = (String) xmlParser.getTotalCounts().get(0);
										
										if(xmlParser.getCurrentPage().size() > 0)
											currPage = (String) xmlParser.getCurrentPage().get(0);
										
										if(xmlParser.getPageSize().size() > 0)
											pageSize = (String) xmlParser.getPageSize().get(0);
										
										for(int i = 0;i < datalen; i++)
										{
											if(xmlParser.getFileName().size() > 0)
												file_name = (String) xmlParser.getFileName().get(i);

											if(xmlParser.getFileType().size() > 0)
												file_type = (String) xmlParser.getFileType().get(i);

											if(xmlParser.getExtension().size() > 0)
												extension = (String) xmlParser.getExtension().get(i);

											if(xmlParser.getLinkID().size() > 0)
												link_id = (String) xmlParser.getLinkID().get(i);

											if(xmlParser.getSongID().size() > 0)
												song_id = (String) xmlParser.getSongID().get(i);

											image_path = String.format(""+((useSSL)?"https":"http")+"://%s:%d/musicstation/" + ((xmlParser.getImagePath().size() > 0)?(String) xmlParser.getImagePath().get(i):""), hostip, port);
											
											if(xmlParser.getAudioPlayTime().size() > 0)
												audio_playtime = (String) xmlParser.getAudioPlayTime().get(i);

											if(xmlParser.getTitle().size() > 0)
												title = (String) xmlParser.getTitle().get(i);

											if(xmlParser.getArtist().size() > 0)
												artist = (String) xmlParser.getArtist().get(i);

											if(xmlParser.getAlbum().size() > 0)
												album = (String) xmlParser.getAlbum().get(i);

											if(xmlParser.getTrackNumber().size() > 0)
												tracknumber = (String) xmlParser.getTrackNumber().get(i);

											if(xmlParser.getGenre().size() > 0)
												genre = (String) xmlParser.getGenre().get(i);

											if(xmlParser.getYear().size() > 0)
												year = (String) xmlParser.getYear().get(i);

											if(xmlParser.getFavorite().size() > 0)
												favorite = (String) xmlParser.getFavorite().get(i);

											path = String.format(""+((useSSL)?"https":"http")+"://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", hostip, port, session_id, link_id, extension);

											dataHashList[i] = new HashMap<String, String>();
											dataHashList[i].put("TotalCounts", totalCounts);
											dataHashList[i].put("CurrPage", currPage);
											dataHashList[i].put("PageSize", pageSize);
											dataHashList[i].put("FileName", file_name);
											dataHashList[i].put("FileType", file_type);
											dataHashList[i].put("Extension", extension);
											dataHashList[i].put("LinkID", link_id);
											dataHashList[i].put("SongID", song_id);
											dataHashList[i].put("ImagePath", image_path);
											dataHashList[i].put("audio_playtime", audio_playtime);
											dataHashList[i].put("Title", title);
											dataHashList[i].put("Artist", artist);
											dataHashList[i].put("Album", album);
											dataHashList[i].put("Tracknumber", tracknumber);
											dataHashList[i].put("Genre", genre);
											dataHashList[i].put("Year", year);
											dataHashList[i].put("favorite", favorite);
											dataHashList[i].put("Path", path);
						 				}
				 					}
				
				 					hash.put("GetFileList", dataHashList);
									listener.executeFinished(1, hash);
				 				}
				 				else
				 				{
									listener.executeFinished(9, null);
				 				}
							}
							else
							{
								listener.executeFinished(6, null);
							}
						}
						catch (ParserConfigurationException e)
						{
						 	e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch (SAXException e)
						{
						 	e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch (IOException e)
						{
						 	e.printStackTrace();
							listener.executeFinished(8, null);
						}				
					}
					else
					{
						listener.executeFinished(7, null);
					}
				} 
				else if(result[0].equals(String.valueOf(2)))
				{
					if(result[1] != null)
					{
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					}
					else
					{
						listener.executeFinished(8, null);
					}
				} 
				else if(result[0].equals(String.valueOf(3)))
				{
					listener.executeFinished(5, null);
				}
				else if(result[0].equals(String.valueOf(4)))
				{
					listener.executeFinished(4, null);
				}
				else if(result[0].equals(String.valueOf(8)))
				{
					listener.executeFinished(8, null);
				}
			}
			else
			{
				listener.executeFinished(8, null);
			}
		}
		else
		{
		    listener.executeFinished(2, null);
		}
	}
	


	public Bitmap getAudioCover(ResultEventListener listener, String imagePath, boolean largeImage) throws OutOfMemoryError, Exception {
		return getAudioCover(listener, imagePath, largeImage, timeout);
	}

	// Get audio cover art
	// input param: largeImage - request the larger cover image
	public Bitmap getAudioCover(ResultEventListener listener, String imagePath, boolean largeImage,int timeout) throws OutOfMemoryError, Exception 
	{	
		Bitmap bitmapResult = null;
		
		if(checkPrecondition() == 1 && imagePath != null && !imagePath.equals(""))
		{
			String msg = null;
			resetSessionID();
			
			if(imagePath.contains("http://")||imagePath.contains("https://"))
			{
				//check file is png
				int idxOfColon = imagePath.indexOf(":");
				if(imagePath.contains(".png"))
				{
					msg = imagePath.substring(idxOfColon);
				}
				else if(imagePath.contains("imagepath"))
				{
					int idx = imagePath.indexOf("=");
					if(!imagePath.substring(idx).equals(""))
					{
						msg = imagePath.substring(idxOfColon) + "&sid="+session_id;
						if(largeImage)
							msg += "&size=l";
						else
							msg += "&size=s";
					}
					else
					{
						return bitmapResult;
					}
				}
				else
				{
					return bitmapResult;
				}
			}
			else
			{
				if(largeImage)
					msg = String.format(""+"://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s"+"&sid=%s&size=l", hostip, port, imagePath, session_id);
				else
					msg = String.format(""+"://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s"+"&sid=%s&size=s", hostip, port, imagePath, session_id);
			}

			DebugLog.log("command -> "+msg);

			bitmapResult = getBitmap_Execution(msg, timeout);

			if(bitmapResult!=null)
			{
			    listener.executeFinished(1, null);
			}
			else
			{
			    listener.executeFinished(3, null);
			}
			
		}
		else
		{
		    listener.executeFinished(2, null);
		}
		
		return bitmapResult;
	}


    // Add media to server public play list.
    public void addToPublicPlaylist(ResultEventListener listener,String playlistName,String postXML){
    	addToPublicPlaylist(listener, playlistName, postXML, timeout);
    }

    public void addToPublicPlaylist(ResultEventListener listener,String playlistName,String postXML,int timeout)
    {
        if(checkPrecondition() == 1)
        {
            String msg = "";
            resetSessionID();

            try {
                msg = String.format(""+"://%s:%d/musicstation/api/mediatool_api.php?act=add" +"&type=public_playlist"+ "&sid=%s&userid=%s&playlistname=%s&postxml=%s", hostip, port, session_id, serverUserId, URLEncoder.encode(playlistName, "UTF-8"), postXML);
            } catch (UnsupportedEncodingException e1) {            
                e1.printStackTrace();
            }
            
            DebugLog.log("command -> "+msg);

            String[] result = Command_Execution(msg, timeout);
            
            HashMap<String, Object> hash = new HashMap<String, Object>();
            
            if(result != null)
            {
                if(result[0].equals(String.valueOf(1)))
                {
                    if(result[1] != null)
                    {
                        ByteArrayInputStream result_stream;
                        result_stream = new ByteArrayInputStream(result[1].getBytes());
                        // check parse status
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try
                        {
                            DocumentBuilder builder =  factory.newDocumentBuilder() ;
                            Document doc = builder.parse(result_stream);
                            String status = xmlParser(doc, "status");
                            
                            if( status != null && status.equals("1"))
                            {
                                listener.executeFinished(1, null);
                            }
                            return;
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }                                   
                        listener.executeFinished(9, null);
                    }
                    else
                    {
                        listener.executeFinished(7, null);
                    }
                } 
                else if(result[0].equals(String.valueOf(2)))
                {
                    if(result[1] != null)
                    {
                        hash.clear();
                        hash.put("command_result_error", result[1]);
                        listener.executeFinished(3, hash);
                    }
                    else
                    {
                        listener.executeFinished(8, null);
                    }
                } 
                else if(result[0].equals(String.valueOf(3)))
                {
                    listener.executeFinished(5, null);
                }
                else if(result[0].equals(String.valueOf(4)))
                {
                    listener.executeFinished(4, null);
                }
                else if(result[0].equals(String.valueOf(8)))
                {
                    listener.executeFinished(8, null);
                }
            }
            else
            {
                listener.executeFinished(8, null);
            }
        }
        else
        {
            listener.executeFinished(2, null);
        }
        
    }

    
   
    public void addToPublicPlaylist(ResultEventListener listener,String playlistName,int[] linkIdList){
    	addToPublicPlaylistMethod2(listener, playlistName, linkIdList, timeout);
    }

    public void addToPublicPlaylistMethod2(ResultEventListener listener,String playlistName,int[] linkIdList,int timeout)
    {
    	if(checkPrecondition() == 1)
        {
    		if(listener != null && playlistName != null && !playlistName.equals("")){
    			
    			// comma-separated list of link ids
    			String linklidListString = "";
    			if(linkIdList != null && linkIdList.length>0){
    			    for(int i=0;i<linkIdList.length;i++){
    			    	linklidListString += linkIdList[i];
                        if(i < (linkIdList.length-1))
                        	linklidListString += ",";
                    }
    			}
    			
    			resetSessionID();

                String msg = "";
                try {
                    msg = String.format(""+"://%s:%d/musicstation/api/mediatool_api.php?act=add" +"&type=public_playlist"+ "&sid=%s&userid=%s&playlistname=%s&linkidlist=%s", hostip, port, session_id, serverUserId, URLEncoder.encode(playlistName, "UTF-8"), linklidListString);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
	            DebugLog.log("command -> "+msg);
	
	            String[] result = Command_Execution(msg, timeout);
	            
	            HashMap<String, Object> hash = new HashMap<String, Object>();
	            
	            if(result != null)
	            {
	                if(result[0].equals(String.valueOf(1)))
	                {
	                    if(result[1] != null)
	                    {
	                        ByteArrayInputStream result_stream;
	                        result_stream = new ByteArrayInputStream(result[1].getBytes());
	                        // check parse status
	                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                        try
	                        {
	                            DocumentBuilder builder =  factory.newDocumentBuilder() ;
	                            Document doc = builder.parse(result_stream);
	                            String status = xmlParser(doc, "status");
	                            
	                            if( status != null && status.equals("1"))
	                            {
	                                listener.executeFinished(1, null);
	                            }
	                            return;
	                        } catch (ParserConfigurationException e) {
	                            e.printStackTrace();
	                        } catch (SAXException e) {
	                            e.printStackTrace();
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                        }                                   
	                        listener.executeFinished(9, null);
	                    }
	                    else
	                    {
	                        listener.executeFinished(7, null);
	                    }
	                } 
	                else if(result[0].equals(String.valueOf(2)))
	                {
	                    if(result[1] != null)
	                    {
	                        hash.clear();
	                        hash.put("command_result_error", result[1]);
	                        listener.executeFinished(3, hash);
	                    }
	                    else
	                    {
	                        listener.executeFinished(8, null);
	                    }
	                } 
	                else if(result[0].equals(String.valueOf(3)))
	                {
	                    listener.executeFinished(5, null);
	                }
	                else if(result[0].equals(String.valueOf(4)))
	                {
	                    listener.executeFinished(4, null);
	                }
	                else if(result[0].equals(String.valueOf(8)))
	                {
	                    listener.executeFinished(8, null);
	                }
	            }
	            else
	            {
	                listener.executeFinished(8, null);
	            }
    		}
    		else
    		{
    			listener.executeFinished(10, null);
    		}
    	}
        else
        {
            listener.executeFinished(2, null);
        }
    }

    
    // Add media to server user play list.
    public void addToUserPlaylist(ResultEventListener listener,String playlistName,String postXML){
    	addToUserPlaylist(listener, playlistName, postXML, timeout);
    }

    public void addToUserPlaylist(ResultEventListener listener,String playlistName,String postXML,int timeout)
    {
        if(checkPrecondition() == 1)
        {
            String msg = "";
            resetSessionID();
            try {
                msg = String.format(""+"://%s:%d/musicstation/api/mediatool_api.php?act=add" +"&type=user_playlist"+ "&sid=%s&userid=%s&playlistname=%s&postxml=%s", hostip, port, session_id, serverUserId, URLEncoder.encode(playlistName, "UTF-8"), postXML);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            
            DebugLog.log("command -> "+msg);

            String[] result = Command_Execution(msg, timeout);
            
            HashMap<String, Object> hash = new HashMap<String, Object>();
            
            if(result != null)
            {
                if(result[0].equals(String.valueOf(1)))
                {
                    if(result[1] != null)
                    {
                        ByteArrayInputStream result_stream;
                        result_stream = new ByteArrayInputStream(result[1].getBytes());
                        // check parse status
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try
                        {
                            DocumentBuilder builder =  factory.newDocumentBuilder() ;
                            Document doc = builder.parse(result_stream);
                            String status = xmlParser(doc, "status");
                            if(status != null && status.equals("1"))
                            {
                                listener.executeFinished(1, null);
                            }
                            return;
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        listener.executeFinished(9, null);
                    }
                    else
                    {
                        listener.executeFinished(7, null);
                    }
                } 
                else if(result[0].equals(String.valueOf(2)))
                {
                    if(result[1] != null)
                    {
                        hash.clear();
                        hash.put("command_result_error", result[1]);
                        listener.executeFinished(3, hash);
                    }
                	else
                    {
                        listener.executeFinished(8, null);
                    }
                } 
                else if(result[0].equals(String.valueOf(3)))
                {
                    listener.executeFinished(5, null);
                }
                else if(result[0].equals(String.valueOf(4)))
                {
                    listener.executeFinished(4, null);
                }
                else if(result[0].equals(String.valueOf(8)))
                {
                    listener.executeFinished(8, null);
                }
            }
            else
            {
                listener.executeFinished(8, null);
            } 
        }
        else
        {
            listener.executeFinished(2, null);
        }
        
    }

    
    
    public void addToUserPlaylist(ResultEventListener listener,String playlistName,int[] linkIDList){
    	addToUserPlaylistMethod2(listener, playlistName, linkIDList, timeout);
    }

    public void addToUserPlaylistMethod2(ResultEventListener listener,String playlistName,int[] linkIDList,int timeout)
    {
    	if(checkPrecondition() == 1)
        {
    	    if(listener != null && playlistName != null && !playlistName.equals(""))
    		{
	    		// comma-separated list of link ids
	    		String linklidListString = "";
    			if(linkIDList != null && linkIDList.length>0){
    			    for(int i=0;i<linkIDList.length;i++){
    			    	linklidListString += linkIDList[i];
                        if(i < (linkIDList.length-1))
                        	linklidListString += ",";
                    }
    			}
    			
    			resetSessionID();

                String msg = "";
                try {
                    msg = String.format(""+"://%s:%d/musicstation/api/mediatool_api.php?act=add" +"&type=user_playlist"+ "&sid=%s&userid=%s&playlistname=%s&linkidlist=%s", hostip, port, session_id, serverUserId, URLEncoder.encode(playlistName, "UTF-8"), linklidListString);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
	            DebugLog.log("command -> "+msg);
	
	            String[] result = Command_Execution(msg, timeout);
	            
	            HashMap<String, Object> hash = new HashMap<String, Object>();
	            
	            if(result != null)
	            {
	                if(result[0].equals(String.valueOf(1)))
	                {
	                    if(result[1] != null)
	                    {
	                        ByteArrayInputStream result_stream;
	                        result_stream = new ByteArrayInputStream(result[1].getBytes());
	                        // check parse status
	                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                        try
	                        {
	                            DocumentBuilder builder =  factory.newDocumentBuilder() ;
	                            Document doc = builder.parse(result_stream);
	                            String status = xmlParser(doc, "status");
	                            if(status != null && status.equals("1"))
	                            {
	                                listener.executeFinished(1, null);
	                            }
	                            return;
	                        } catch (ParserConfigurationException e) {
	                            e.printStackTrace();
	                        } catch (SAXException e) {
	                            e.printStackTrace();
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                        }
	
	                        listener.executeFinished(9, null);
	                    }
	                    else
	                    {
	                        listener.executeFinished(7, null);
	                    }
	                } 
	                else if(result[0].equals(String.valueOf(2)))
	                {
	                    if(result[1] != null)
	                    {
	                        hash.clear();
	                        hash.put("command_result_error", result[1]);
	                        listener.executeFinished(3, hash);
	                    }
	                	else
	                    {
	                        listener.executeFinished(8, null);
	                    }
	                } 
	                else if(result[0].equals(String.valueOf(3)))
	                {
	                    listener.executeFinished(5, null);
	                }
	                else if(result[0].equals(String.valueOf(4)))
	                {
	                    listener.executeFinished(4, null);
	                }
	                else if(result[0].equals(String.valueOf(8)))
	                {
	                    listener.executeFinished(8, null);
	                }
	            }
	            else
	            {
	                listener.executeFinished(8, null);
	            }
    		}
    		else
    		{
    			listener.executeFinished(10, null);
    		}
    	}
        else
        {
            listener.executeFinished(2, null);
        }
    }


    /**
     * Every parse in this class goes through this factory. It turns off external general and
     * parameter entities, external DTD loading, XInclude and entity expansion, so a response body
     * cannot pull in outside resources. If the parser rejects one of the features, the error is
     * only printed and the factory is still returned with the settings that did apply.
     */
    private static DocumentBuilderFactory newDocumentBuilderFactory()
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Each setFeature call is independent. A ParserConfigurationException from one skips
            // the features after it in this try block, but not the XInclude and expansion settings
            // below it.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        // These two calls sit outside the try, so they apply even when a setFeature call above
        // threw.
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
        return dbf;
    }


    /**
     * Uses the timeout field of this controller; the overload below takes an explicit timeout.
     */
    public void removePublicPlaylist(ResultEventListener resultEventListener, String playlistLinkID)
    {
        removePublicPlaylist(resultEventListener, playlistLinkID, timeout);
    }
    

    /**
     * Deletes a public playlist by link ID and reports the outcome through
     * resultEventListener.executeFinished. checkPrecondition must return 1 before anything is
     * sent; any other value reports 2. A null listener or link ID reports 10.
     */
    public void removePublicPlaylist(ResultEventListener resultEventListener, String playlistLinkID, int timeout)
    {
        String msg;
        String result[];
        
        int command_precondition_result = checkPrecondition();
        if(command_precondition_result == 1)
        {
            if((resultEventListener!=null) && (playlistLinkID != null))
            {
                // Called before the URL is formatted, so any change it makes to session_id is part
                // of this request.
                resetSessionID();
                
                // The command starts at "://" with host and port; no scheme is part of it here.
                // playlistLinkID is inserted as given, with no encoding in this method.
                msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=public_playlist&sid=%s&linkid=%s", hostip, port, session_id, playlistLinkID);
                DebugLog.log("command -> "+msg);
                
                // result[0] carries a status code as a string, compared against "1", "2", "3", "4"
                // and "8". result[1] carries the body or the error text.
                result = Command_Execution(msg, timeout);
                HashMap<String, Object> hash = new HashMap<String, Object>();
                if(result != null)
                {
                    // Only this branch parses result[1] as XML; the others map result[0] to a
                    // listener code directly.
                    if(result[0].equals(String.valueOf(1)))
                    {
                        if(result[1] != null)
                        {
                            // getBytes uses the platform default charset, so the parser sees the
                            // body in that encoding.
                            InputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
                            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
                            Document doc;
                            try {
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                doc = db.parse(result_stream);
                                
                                String status = xmlParser(doc, "status");
                                if((status != null) && status.equals("1"))
                                    resultEventListener.executeFinished(1, null);
                                return;
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
            

                            // This is reached only when building the parser or parsing throws,
                            // because the try block above always returns.
                            resultEventListener.executeFinished(9, null);
                        }
                        else
                        {
                            resultEventListener.executeFinished(7, null);
                        }
                    }
                    else if(result[0].equals(String.valueOf(2)))
                    {
                        if(result[1] != null)
                        {
                            // The map is new for each call, so clear leaves it empty here as well.
                            // The raw error text goes to the listener under
                            // "command_result_error".
                            hash.clear();
                            hash.put("command_result_error", result[1]);
                            resultEventListener.executeFinished(3, hash);
                        }
                        else
                        {
                            resultEventListener.executeFinished(8, null);
                        }
                    }
                    else if(result[0].equals(String.valueOf(3)))
                    {
                        resultEventListener.executeFinished(5, null);
                    }
                    else if(result[0].equals(String.valueOf(4)))
                    {
                        resultEventListener.executeFinished(4, null);
                    }
                    else if(result[0].equals(String.valueOf(8)))
                    {
                        resultEventListener.executeFinished(8, null);
                    }

                }
                else
                    resultEventListener.executeFinished(8, null);
            }
            else
                resultEventListener.executeFinished(10, null);
        }
        else
        {
            resultEventListener.executeFinished(2, null);
        }
    }


    /**
     * Uses the timeout field; see the overload that takes a timeout.
     */
    public void removeUserPlaylist(ResultEventListener resultEventListener, String playlistLinkID)
    {
        removeUserPlaylist(resultEventListener, playlistLinkID, timeout);
    }
    

    /**
     * Same flow and listener codes as removePublicPlaylist, but with type=user_playlist.
     */
    public void removeUserPlaylist(ResultEventListener resultEventListener, String playlistLinkID, int timeout)
    {
        String msg;
        String result[];
        
        int command_precondition_result = checkPrecondition();
        if(command_precondition_result == 1)
        {
            if((resultEventListener!=null) && (playlistLinkID != null))
            {
                resetSessionID();
                
                msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=user_playlist&sid=%s&linkid=%s", hostip, port, session_id, playlistLinkID);
                DebugLog.log("command -> "+msg);
                
                result = Command_Execution(msg, timeout);
                HashMap<String, Object> hash = new HashMap<String, Object>();
                if(result != null)
                {
                    if(result[0].equals(String.valueOf(1)))
                    {
                        if(result[1] != null)
                        {
                            InputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
                            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
                            Document doc;
                            try {
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                doc = db.parse(result_stream);
                                
                                String status = xmlParser(doc, "status");
                                if((status != null) && status.equals("1"))
                                    resultEventListener.executeFinished(1, null);
                                return;
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
            

                            // This is reached only when the parser throws; a parsed body returns
                            // inside the try.
                            resultEventListener.executeFinished(9, null);
                        }
                        else
                        {
                            resultEventListener.executeFinished(7, null);
                        }
                    }
                    else if(result[0].equals(String.valueOf(2)))
                    {
                        if(result[1] != null)
                        {
                            hash.clear();
                            hash.put("command_result_error", result[1]);
                            resultEventListener.executeFinished(3, hash);
                        }
                        else
                        {
                            resultEventListener.executeFinished(8, null);
                        }
                    }
                    else if(result[0].equals(String.valueOf(3)))
                    {
                        resultEventListener.executeFinished(5, null);
                    }
                    else if(result[0].equals(String.valueOf(4)))
                    {
                        resultEventListener.executeFinished(4, null);
                    }
                    else if(result[0].equals(String.valueOf(8)))
                    {
                        resultEventListener.executeFinished(8, null);
                    }

                }
                else
                    resultEventListener.executeFinished(8, null);
            }
            else
                resultEventListener.executeFinished(10, null);
        }
        else
        {
            resultEventListener.executeFinished(2, null);
        }    
    }


    /**
     * Uses the timeout field; see the overload that takes a timeout.
     */
    public void removePlaylistSongs(ResultEventListener resultEventListener, String playlistLinkID, String xml_string)
    {
        removePlaylistSongs(resultEventListener, playlistLinkID, xml_string,timeout);
    }
    

    /**
     * xml_string is put into the query unchanged as postxml, so the caller controls how it is
     * encoded. The list-based overload below builds and encodes the XML itself.
     */
    public void removePlaylistSongs(ResultEventListener resultEventListener, String playlistLinkID, String xml_string, int timeout)
    {
        String msg;
        String result[];
        
        int command_precondition_result = checkPrecondition();
        if(command_precondition_result == 1)
        {
            // All three arguments must be non-null, otherwise the listener gets 10.
            if((resultEventListener!=null) && (playlistLinkID != null) && (xml_string != null))
            {
                resetSessionID();
                
                msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=playlist_songs&sid=%s&linkid=%s&postxml=%s", 
                        					hostip, port, session_id, playlistLinkID, xml_string);
                DebugLog.log("command -> "+msg);
                
                result = Command_Execution(msg, timeout);
                HashMap<String, Object> hash = new HashMap<String, Object>();
                if(result != null)
                {
                    if(result[0].equals(String.valueOf(1)))
                    {
                        if(result[1] != null)
                        {
                            InputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
                            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
                            Document doc;
                            try {
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                doc = db.parse(result_stream);
                                
                                String status = xmlParser(doc, "status");
                                if((status != null) && status.equals("1"))
                                    resultEventListener.executeFinished(1, null);
                                return;
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
            

                            // This is reached only on a parser exception.
                            resultEventListener.executeFinished(9, null);
                        }
                        else
                        {
                            resultEventListener.executeFinished(7, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(2)))
                    {
                        if(result[1] != null)
                        {
                            hash.clear();
                            hash.put("command_result_error", result[1]);
                            resultEventListener.executeFinished(3, hash);
                        }
                        else
                        {
                            resultEventListener.executeFinished(8, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(3)))
                    {
                        resultEventListener.executeFinished(5, null);
                    }
                    else if(result[0].equals(String.valueOf(4)))
                    {
                        resultEventListener.executeFinished(4, null);
                    }
                    else if(result[0].equals(String.valueOf(8)))
                    {
                        resultEventListener.executeFinished(8, null);
                    }
    
                }
                else
                    resultEventListener.executeFinished(8, null);
            }
            else
                resultEventListener.executeFinished(10, null);
        }
        else
        {
            resultEventListener.executeFinished(2, null);
        }    
    }


    /**
     * Uses the timeout field; see the overload that takes a timeout.
     */
    public void removePlaylistSongs(ResultEventListener resultEventListener, String playlistLinkID, ArrayList<HashMap<String, Object>> songIds)
    {
        removePlaylistSongs(resultEventListener, playlistLinkID, songIds,timeout);
    }
    

    /**
     * Builds the postxml body from songIds, URL-encodes it and sends it as POST data. Unlike the
     * other methods, a parse failure here reports 8, a status other than "1" reports 9, and
     * success passes the status in the map.
     */
    public void removePlaylistSongs(ResultEventListener resultEventListener, String playlistLinkID, ArrayList<HashMap<String, Object>> songIds, int timeout)
    {
        String msg = "";
        String result[];
        
        int command_precondition_result = checkPrecondition();
        if(command_precondition_result == 1)
        {
            if((resultEventListener!=null) && (playlistLinkID != null) && (songIds != null))
            {
                resetSessionID();
                
                
                // Each map must hold String values under "SongID" and "LinkID". Any other value
                // type throws ClassCastException at the cast, and a missing key appends the text
                // "null". Two entries give
                // "<datas><data><SongID>a</SongID><LinkID>b</LinkID></data><data>…</data></datas>".
                // An empty list gives "<datas></datas>".
                StringBuilder itemPathBuilder = new StringBuilder();
                itemPathBuilder.append("<datas>");
                String songID = "";
                String linkID = "";
                for(int i=0; i<songIds.size(); i++)
                {
                    songID = (String)songIds.get(i).get("SongID");
                    linkID = (String)songIds.get(i).get("LinkID");
                    itemPathBuilder.append("<data><SongID>").append(songID).append("</SongID>").append("<LinkID>").append(linkID).append("</LinkID></data>");
                }
                itemPathBuilder.append("</datas>");
                // If UTF-8 encoding throws, msg keeps its initial "" and the check below reports
                // 13.
                try {
                    	msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=playlist_songs&sid=%s&linkid=%s&postxml=%s", 
        						hostip, port, session_id, playlistLinkID, URLEncoder.encode(itemPathBuilder.toString(), "UTF-8"));
                    	
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                
                DebugLog.log("command -> "+msg);
                
                // msg starts as "" for this check; it cannot be null from the code above.
                if (msg==null || msg.equals("")) {
                    resultEventListener.executeFinished(13, null);
                	return;
                }
                
                // The request is sent as POST: URL before '?', query string as post data
                String[] stringArray = msg.split("\\?");
                String requestURL = "";
                String postData = "";
                
                if (stringArray[0] != null) {
                    requestURL = stringArray[0];
                }
                // split never returns null elements, so these checks always pass. A second element
                // exists because the template always contains '?'.
                if(stringArray[1] != null){
                    postData = stringArray[1];
                }
                
                // This is the POST form of Command_Execution: the URL and the post data are passed
                // separately.
                result = Command_Execution(requestURL,postData, timeout);
                HashMap<String, Object> hash = new HashMap<String, Object>();
                if(result != null)
                {
                    if(result[0].equals(String.valueOf(1)))
                    {
                        if(result[1] != null)
                        {
                            InputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
                            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
                            Document doc;
                            try {
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                doc = db.parse(result_stream);
                                
                                String status = xmlParser(doc, "status");
                                if((status != null) && status.equals("1"))
                                {
                                	// The status is handed back only on success; every other path
                                	// passes null.
                                	hash.put("status", status);
                                    resultEventListener.executeFinished(1, hash);
                                }
                                else
                                {
                                	resultEventListener.executeFinished(9, null);
                                } 
                                return;
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                                resultEventListener.executeFinished(8, null);
                                return;
                            } catch (SAXException e) {
                                e.printStackTrace();
                                resultEventListener.executeFinished(8, null);
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                resultEventListener.executeFinished(8, null);
                                return;
                            }
                        }
                        else
                        {
                            resultEventListener.executeFinished(7, null);
                            return;
                        }    
                    }
                    else if(result[0].equals(String.valueOf(2)))
                    {
                        if(result[1] != null)
                        {
                            hash.clear();
                            hash.put("command_result_error", result[1]);
                            resultEventListener.executeFinished(3, hash);
                            return;
                        }
                        else
                        {
                            resultEventListener.executeFinished(8, null);
                            return;
                        }    
                    }
                    else if(result[0].equals(String.valueOf(3)))
                    {
                        resultEventListener.executeFinished(5, null);
                        return;
                    }
                    else if(result[0].equals(String.valueOf(4)))
                    {
                        resultEventListener.executeFinished(4, null);
                        return;
                    }
                    else if(result[0].equals(String.valueOf(8)))
                    {
                        resultEventListener.executeFinished(8, null);
                        return;
                    }
    
                }
                else
                {
                    resultEventListener.executeFinished(8, null);
                    return;
                }    
            }
            else
            {
                resultEventListener.executeFinished(10, null);
                return;
            }
        }
        else
        {
            resultEventListener.executeFinished(2, null);
            return;
        }    
    }

    
    /**
     * Uses the timeout field; see the overload that takes a timeout.
     */
    public void addMyFavorite(ResultEventListener resultEventListener, String postXMLString)
    {
        addMyFavorite(resultEventListener, postXMLString, timeout);
    }
    

    /**
     * postXMLString is inserted as given into postxml. Unlike most methods here, a status other
     * than "1" reports 9 and a parser exception reports 8, with no early return.
     */
    public void addMyFavorite(ResultEventListener resultEventListener, String postXMLString, int timeout)
    {
        String msg;
        String result[];
        
        int command_precondition_result = checkPrecondition();
        if(command_precondition_result == 1)
        {
            if((resultEventListener!=null) && (postXMLString != null))
            {
                resetSessionID();
                
                msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&postxml=%s", hostip, port, session_id, postXMLString);
                DebugLog.log("command -> "+msg);
                
                result = Command_Execution(msg, timeout);
                HashMap<String, Object> hash = new HashMap<String, Object>();
                if(result != null)
                {
                    if(result[0].equals(String.valueOf(1)))
                    {
                        if(result[1] != null)
                        {
                            InputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
                            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
                            Document doc;
                            try {
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                doc = db.parse(result_stream);
                                
                                String status = xmlParser(doc, "status");
                                if((status != null) && status.equals("1"))
                                    resultEventListener.executeFinished(1, null);
                                else
                                    resultEventListener.executeFinished(9, null);
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                                resultEventListener.executeFinished(8, null);
                            } catch (SAXException e) {
                                e.printStackTrace();
                                resultEventListener.executeFinished(8, null);
                            } catch (IOException e) {
                                e.printStackTrace();
                                resultEventListener.executeFinished(8, null);
                            }
                        }
                        else
                        {
                            resultEventListener.executeFinished(7, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(2)))
                    {
                        if(result[1] != null)
                        {
                            hash.clear();
                            hash.put("command_result_error", result[1]);
                            resultEventListener.executeFinished(3, hash);
                        }
                        else
                        {
                            resultEventListener.executeFinished(8, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(3)))
                    {
                        resultEventListener.executeFinished(5, null);
                    }
                    else if(result[0].equals(String.valueOf(4)))
                    {
                        resultEventListener.executeFinished(4, null);
                    }
                    else if(result[0].equals(String.valueOf(8)))
                    {
                        resultEventListener.executeFinished(8, null);
                    }
    
                }
                else
                    resultEventListener.executeFinished(8, null);
            }
            else
                resultEventListener.executeFinished(10, null);
        }
        else
        {
            resultEventListener.executeFinished(2, null);
        }    
    }


    /**
     * Forwards to addMyFavoriteMethod2 with the timeout field. The array holds link IDs, despite
     * the name songList.
     */
    public void addMyFavorite(ResultEventListener resultEventListener, int[] songList)
    {
    	addMyFavoriteMethod2(resultEventListener, songList,timeout);
    }
    

    /**
     * Adds favorites by a comma-separated list of link IDs instead of posted XML. A null or empty
     * array reports 10 before checkPrecondition's result is used further.
     */
    public void addMyFavoriteMethod2(ResultEventListener resultEventListener, int[] linkidList, int timeout)
    {
        String msg;
        String result[];
        
        int command_precondition_result = checkPrecondition();
        if(command_precondition_result == 1)
        {
            if((resultEventListener!=null) && (linkidList != null) && (linkidList.length > 0))
            {
                // Comma separated list of link IDs
                String linkidListString = "";
                // For {3, 7, 12} this builds "3,7,12"; a single element gives no comma.
                for(int i=0; i<linkidList.length; i++)
                {
                    linkidListString += linkidList[i];
                    if(i < linkidList.length - 1)
                        linkidListString += ",";
                }
                
                // Called after the list is built and before formatting, so the current session_id
                // goes into the URL.
                resetSessionID();
                
                msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&linkidlist=%s", hostip, port, session_id, linkidListString);
                DebugLog.log("command -> "+msg);
                
                result = Command_Execution(msg, timeout);
                HashMap<String, Object> hash = new HashMap<String, Object>();
                if(result != null)
                {
                    if(result[0].equals(String.valueOf(1)))
                    {
                        if(result[1] != null)
                        {
                            InputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
                            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
                            Document doc;
                            try {
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                doc = db.parse(result_stream);
                                
                                String status = xmlParser(doc, "status");
                                if((status != null) && status.equals("1"))
                                    resultEventListener.executeFinished(1, null);
                                return;
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
            

                            // This is reached only on a parser exception.
                            resultEventListener.executeFinished(9, null);
                        }
                        else
                        {
                            resultEventListener.executeFinished(7, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(2)))
                    {
                        if(result[1] != null)
                        {
                            hash.clear();
                            hash.put("command_result_error", result[1]);
                            resultEventListener.executeFinished(3, hash);
                        }
                        else
                        {
                            resultEventListener.executeFinished(8, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(3)))
                    {
                        resultEventListener.executeFinished(5, null);
                    }
                    else if(result[0].equals(String.valueOf(4)))
                    {
                        resultEventListener.executeFinished(4, null);
                    }
                    else if(result[0].equals(String.valueOf(8)))
                    {
                        resultEventListener.executeFinished(8, null);
                    }
    
                }
                else
                    resultEventListener.executeFinished(8, null);
            }
            else
                resultEventListener.executeFinished(10, null);
        }
        else
        {
            resultEventListener.executeFinished(2, null);
        }    
    }

    
    /**
     * Uses the timeout field; see the overload that takes a timeout.
     */
    public void removeMyFavorite(ResultEventListener resultEventListener, String postXMLString)
    {
        removeMyFavorite(resultEventListener, postXMLString, timeout);
    }
    

    /**
     * Same flow as removePublicPlaylist, with act=delete&type=myfavorite and postXMLString
     * inserted unchanged as postxml.
     */
    public void removeMyFavorite(ResultEventListener resultEventListener, String postXMLString, int timeout)
    {
        String msg;
        String result[];
        
        int command_precondition_result = checkPrecondition();
        if(command_precondition_result == 1)
        {
            if((resultEventListener!=null) && (postXMLString != null))
            {
                resetSessionID();
                
                msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=myfavorite&sid=%s&postxml=%s", hostip, port, session_id, postXMLString);
                DebugLog.log("command -> "+msg);
                
                result = Command_Execution(msg, timeout);
                HashMap<String, Object> hash = new HashMap<String, Object>();
                if(result != null)
                {
                    if(result[0].equals(String.valueOf(1)))
                    {
                        if(result[1] != null)
                        {
                            InputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
                            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
                            Document doc;
                            try {
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                doc = db.parse(result_stream);
                                
                                String status = xmlParser(doc, "status");
                                if((status != null) && status.equals("1"))
                                    resultEventListener.executeFinished(1, null);
                                return;
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
            

                            // This is reached only on a parser exception.
                            resultEventListener.executeFinished(9, null);
                        }
                        else
                        {
                            resultEventListener.executeFinished(7, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(2)))
                    {
                        if(result[1] != null)
                        {
                            hash.clear();
                            hash.put("command_result_error", result[1]);
                            resultEventListener.executeFinished(3, hash);
                        }
                        else
                        {
                            resultEventListener.executeFinished(8, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(3)))
                    {
                        resultEventListener.executeFinished(5, null);
                    }
                    else if(result[0].equals(String.valueOf(4)))
                    {
                        resultEventListener.executeFinished(4, null);
                    }
                    else if(result[0].equals(String.valueOf(8)))
                    {
                        resultEventListener.executeFinished(8, null);
                    }
    
                }
                else
                    resultEventListener.executeFinished(8, null);
            }
            else
                resultEventListener.executeFinished(10, null);
        }
        else
        {
            resultEventListener.executeFinished(2, null);
        }    
    }


    /**
     * Forwards the array to removeMyFavoriteMethod2 with the timeout field.
     */
    public void removeMyFavorite(ResultEventListener resultEventListener, int[] songList)
    {
    	removeMyFavoriteMethod2(resultEventListener, songList,timeout);
    }
											// timeout

    public void removeMyFavoriteMethod2(ResultEventListener listener, int[] linkidList, int timeout) {//remove myfavorites
	    String msg;
	    int ret = checkPrecondition();
	    if (ret == 1) {
	        if (listener != null && linkidList != null && linkidList.length > 0) {
	            String linklidListString = "";
	            for (int i = 0; i < linkidList.length; i++) {
	                linklidListString = new StringBuilder(String.valueOf(linklidListString)).append(linkidList[i]).toString();
	                if (i < linkidList.length - 1) {
	                    linklidListString = new StringBuilder(String.valueOf(linklidListString)).append(",").toString();
	                }
	            }
	            String[] result = null;
	            resetSessionID();
	            msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=myfavorite&sid=%s&linkidlist=%s", new Object[]{this.hostip, Integer.valueOf(this.port), this.session_id, linklidListString});
	            DebugLog.log(new StringBuilder("command -> ").append(msg).toString());
	            result = Command_Execution(msg, timeout);
	            HashMap<String, Object> hash = new HashMap();
	            if (result == null) {
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(1))) {
	                if (result[1] != null) {
	                    ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
	                    try {
	                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	                        String status = xmlParser(db.parse(result_stream), "status");
	                        if (status != null && status.equals("1")) {
	                            listener.executeFinished(1, null);
	                        } else {
	                            listener.executeFinished(9, null);
	                        }
	                        return;
	                    } catch (ParserConfigurationException e) {
	                        e.printStackTrace();
	                        listener.executeFinished(9, null);
	                        return;
	                    } catch (SAXException e2) {
	                        e2.printStackTrace();
	                        listener.executeFinished(9, null);
	                        return;
	                    } catch (IOException e3) {
	                        e3.printStackTrace();
	                        listener.executeFinished(9, null);
	                        return;
	                    }
	                }
	                listener.executeFinished(7, null);
	            } else if (result[0].equals(String.valueOf(2))) {
	                if (result[1] != null) {
	                    hash.clear();
	                    hash.put("command_result_error", result[1]);
	                    listener.executeFinished(3, hash);
	                    return;
	                }
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(3))) {
	                listener.executeFinished(5, null);
	            } else if (result[0].equals(String.valueOf(4))) {
	                listener.executeFinished(4, null);
	            } else if (result[0].equals(String.valueOf(8))) {
	                listener.executeFinished(8, null);
	            }
	        } else {
	            listener.executeFinished(10, null);
	        }
	    } else {
	        listener.executeFinished(2, null);
	    }
	}

	    public int getFileFromServer(File downloadFile, String ext, String linkID, PercentageListener percentageListener) {//download file
	        String msg;
	        if (checkPrecondition() != 1 || downloadFile == null || ext == null || ext.equals("") || linkID == null || linkID.equals("")) {
	            return -1;
	        }
	        resetSessionID();
	        msg = String.format("://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", new Object[]{this.hostip, Integer.valueOf(this.port), this.session_id, linkID, ext});
	        DebugLog.log(new StringBuilder("command -> ").append(msg).toString());
	        return getFile_Execution(msg, timeout, downloadFile, percentageListener);
	    }


	    public void cancelGetFileFromServer() {//cancel download file
	        CancelGetFile();
	    }

	    public boolean canMusicRemote() {
	        return this.canMusicRemote;
	    }

	    public void getMusicRemotePlaybackList(ResultEventListener listener) {
	        getMusicRemotePlaybackList(listener, timeout);
	    }

	    public void getMusicRemotePlaybackList(ResultEventListener listener, int timeout) {
	        String msg;
	        int ret = checkPrecondition();
	        if (ret != 1) {
	            listener.executeFinished(2, null);
	        } else {
	            String[] result = null;
	            resetSessionID();
	            msg = String.format("://%s:%d/musicstation/api/medialist_api.php?&act=list&source=usb&type=nowplaying&sid=%s", new Object[]{this.hostip, Integer.valueOf(this.port), this.session_id});
	            DebugLog.log(new StringBuilder("command -> ").append(msg).toString());
	            result = Command_Execution(msg, timeout);
	            HashMap<String, Object> hash = new HashMap();
	            if (result == null) {
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(1))) {
	                if (result[1] != null) {
	                    ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());

	                    try {
	                        SAXParser saxP = SAXParserFactory.newInstance().newSAXParser();
	                        XMLReader xmlR = saxP.getXMLReader();
	                        if (xmlR != null) {
	                            HashMap<String, Object>[] dataHashList;
	                            int i;
	                            XMLHandlerMediaList xmlH = new XMLHandlerMediaList();
	                            xmlR.setContentHandler(xmlH);
	                            InputSource inputSource = new InputSource();
	                            inputSource.setByteStream(result_stream);
	                            xmlR.parse(inputSource);
	                            XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
	                            if (data.getStatus().get(0).equals("1")) {
	                                if (QCL_FirmwareParserUtil.compareNASFWversion("4.0.0", this.firmwareVersion) < 0 && data.getFilePath().size() > 0 && ((String) data.getFilePath().get(0)).contains("/share/HDA_DATA")) {
	                                    dataHashList = new HashMap[0];
	                                    hash.put("GetFileList", dataHashList);
	                                    listener.executeFinished(1, hash);
	                                } else {
	                                    int count = data.getDataCount();
	                                    dataHashList = new HashMap[count];
	                                    if (count > 0) {
	                                        for (i = 0; i < count; i++) {
	                                            String song_Id;
	                                            String file_name;
	                                            String file_type;
	                                            String extension;
	                                            if (data.getSongID().size() > i) {
	                                                song_Id = (String) data.getSongID().get(i);
	                                            } else {
	                                                song_Id = "";
	                                            }
	                                            String link_id;
	                                            String audio_playtime;
	                                            String title;
	                                            String artist;
	                                            if (data.getFileName().size() > i) {
	                                                file_name = (String) data.getFileName().get(i);
	                                            } else {
	                                                file_name = "";
	                                            }
	                                            if (data.getFileType().size() > i) {
	                                                file_type = (String) data.getFileType().get(i);
	                                            } else {
	                                                file_type = "";
	                                            }
	                                            if (data.getExtension().size() > i) {
	                                                extension = (String) data.getExtension().get(i);
	                                            } else {
	                                                extension = "";
	                                            }
	                                            if (data.getLinkID().size() > i) {
	                                                link_id = (String) data.getLinkID().get(i);
	                                            } else {
	                                                link_id = "";
	                                            }
	                                            String image_path = String.format(new StringBuilder(String.valueOf(this.useSSL ? "https" : "http")).append("://%s:%d/musicstation/").append(data.getImagePath().size() > i ? (String) data.getImagePath().get(i) : "").toString(), new Object[]{this.hostip, Integer.valueOf(this.port)});
	                                            if (data.getAudioPlayTime().size() > i) {
	                                                audio_playtime = (String) data.getAudioPlayTime().get(i);
	                                            } else {
	                                                audio_playtime = "";
	                                            }
	                                            if (data.getTitle().size() > i) {
	                                                title = (String) data.getTitle().get(i);
	                                            } else {
	                                                title = "";
	                                            }
	                                            if (data.getArtist().size() > i) {
	                                                artist = (String) data.getArtist().get(i);
	                                            } else {
	                                                artist = "";
	                                            }
	                                            String album;
	                                            String albumArtist;
	                                            String trackNumber;
	                                            String genre;
	                                            if (data.getAlbum().size() > i) {
	                                                album = (String) data.getAlbum().get(i);
	                                            } else {
	                                                album = "";
	                                            }
	                                            if (data.getAlbumArtist().size() > i) {
	                                                albumArtist = (String) data.getAlbumArtist().get(i);
	                                            } else {
	                                                albumArtist = "";
	                                            }
	                                            if (data.getTrackNumber().size() > i) {
	                                                trackNumber = (String) data.getTrackNumber().get(i);
	                                            } else {
	                                                trackNumber = "";
	                                            }
	                                            if (data.getGenre().size() > i) {
	                                                genre = (String) data.getGenre().get(i);
	                                            } else {
	                                                genre = "";
	                                            }
	                                            String year;
	                                            String userCount;
	                                            String filePath;
	                                            String formatID;
	                                            String mediaType;
	                                            String did;
	                                            String rating;
	                                            String iOrderNr;
	                                            if (data.getYear().size() > i) {
	                                                year = (String) data.getYear().get(i);
	                                            } else {
	                                                year = "";
	                                            }
	                                            if (data.getUserCount().size() > i) {
	                                                userCount = (String) data.getUserCount().get(i);
	                                            } else {
	                                                userCount = "";
	                                            }
	                                            if (data.getFilePath().size() > i) {
	                                                filePath = (String) data.getFilePath().get(i);
	                                            } else {
	                                                filePath = "";
	                                            }
	                                            if (data.getFormatId().size() > i) {
	                                                formatID = (String) data.getFormatId().get(i);
	                                            } else {
	                                                formatID = "";
	                                            }
	                                            if (data.getMediaType().size() > i) {
	                                                mediaType = (String) data.getMediaType().get(i);
	                                            } else {
	                                                mediaType = "";
	                                            }
	                                            if (data.getDid().size() > i) {
	                                                did = (String) data.getDid().get(i);
	                                            } else {
	                                                did = "";
	                                            }
	                                            if (data.getRating().size() > i) {
	                                                rating = (String) data.getRating().get(i);
	                                            } else {
	                                                rating = "";
	                                            }
	                                            if (data.getIOrderNr().size() > i) {
	                                                iOrderNr = (String) data.getIOrderNr().get(i);
	                                            } else {
	                                                iOrderNr = "";
	                                            }
	                                            String path = String.format(new StringBuilder(String.valueOf(this.useSSL ? "https" : "http")).append("://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone").toString(), new Object[]{this.hostip, Integer.valueOf(this.port), this.session_id, link_id, extension});
	                                            dataHashList[i] = new HashMap();
	                                            dataHashList[i].put("SongID", song_Id);
	                                            dataHashList[i].put("FileName", file_name);
	                                            dataHashList[i].put("FileType", file_type);
	                                            dataHashList[i].put("Extension", extension);
	                                            dataHashList[i].put("LinkID", link_id);
	                                            dataHashList[i].put("ImagePath", image_path);
	                                            dataHashList[i].put("audio_playtime", audio_playtime);
	                                            dataHashList[i].put("Title", title);
	                                            dataHashList[i].put("Artist", artist);
	                                            dataHashList[i].put("Album", album);
	                                            dataHashList[i].put("Albumartist", albumArtist);
	                                            dataHashList[i].put("Tracknumber", trackNumber);
	                                            dataHashList[i].put("Genre", genre);
	                                            dataHashList[i].put("Year", year);
	                                            dataHashList[i].put("UseCount", userCount);
	                                            dataHashList[i].put("FilePath", filePath);
	                                            dataHashList[i].put("Formatid", formatID);
	                                            dataHashList[i].put("MediaType", mediaType);
	                                            dataHashList[i].put("did", did);
	                                            dataHashList[i].put("Rating", rating);
	                                            dataHashList[i].put("iOrderNr", iOrderNr);
	                                            dataHashList[i].put("Path", path);
	                                        }
	                                    }
	                                    hash.put("GetFileList", dataHashList);
	                                    listener.executeFinished(1, hash);
	                                }
	                            } else {
	                                listener.executeFinished(9, null);
	                            }
	                        } else {
	                            listener.executeFinished(6, null);
	                        }
	                    } catch (ParserConfigurationException e) {
	                        e.printStackTrace();
	                        listener.executeFinished(8, null);
	                    } catch (SAXException e2) {
	                        e2.printStackTrace();
	                        listener.executeFinished(8, null);
	                    } catch (IOException e3) {
	                        e3.printStackTrace();
	                        listener.executeFinished(8, null);
	                    }
	                } else {
	                    listener.executeFinished(7, null);
	                }
	            } else if (result[0].equals(String.valueOf(2))) {
	                if (result[1] != null) {
	                    hash.clear();
	                    hash.put("command_result_error", result[1]);
	                    listener.executeFinished(3, hash);
	                    return;
	                }
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(3))) {
	                listener.executeFinished(5, null);
	            } else if (result[0].equals(String.valueOf(4))) {
	                listener.executeFinished(4, null);
	            } else if (result[0].equals(String.valueOf(8))) {
	                listener.executeFinished(8, null);
	            }

	        }
	    }


	    public void setMusicRemotePlaybackList(ResultEventListener listener, ArrayList<HashMap<String, Object>> playbackList) {
	        setMusicRemotePlaybackList(listener, playbackList, timeout);
	    }

	    public void setMusicRemotePlaybackList(ResultEventListener listener,
                ArrayList<HashMap<String, Object>> playbackList, int timeout) {
	        int ret = checkPrecondition();
	        if (ret != 1) {
	            listener.executeFinished(2, null);
	        } else {
	            resetSessionID();
	            StringBuilder itemPathBuilder = new StringBuilder();
	            String msg = "";
	            itemPathBuilder.append("<datas>");
	            for (int i = 0; i < playbackList.size(); i++) {
	                String songID = (String) playbackList.get(i).get("SongID");
	                String linkID = (String) playbackList.get(i).get("LinkID");
	                itemPathBuilder.append("<data><SongID>").append(songID).append("</SongID>").append("<LinkID>").append(linkID).append("</LinkID></data>");
	            }
	            itemPathBuilder.append("</datas>");
	            String str = "2";
	            if (!(this.firmwareVersion == null || this.firmwareVersion.equals("") || QCL_FirmwareParserUtil.compareNASFWversion("4.0.0", this.firmwareVersion) >= 0)) {
	                str = "1";
	            }
	            try {
	                msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=save&type=currplaylist&sid=%s&usr_id=%s&savetoserver=%s&postxml=%s", new Object[]{this.hostip, Integer.valueOf(this.port), this.session_id, this.serverUserId, str, URLEncoder.encode(itemPathBuilder.toString(), "UTF-8")});
	            } catch (UnsupportedEncodingException e1) {
	                e1.printStackTrace();
	            }
	            DebugLog.log(new StringBuilder("command -> ").append(msg).toString());
	            if (msg == null || msg.equals("")) {
	                listener.executeFinished(13, null);
	                return;
	            }
	            String[] result = null;
	            String[] stringArray = msg.split("\\?");
	            String requestURL = stringArray[0] != null ? stringArray[0] : "";
	            String postData = stringArray[1] != null ? stringArray[1] : "";
	            result = Command_Execution(requestURL, postData, timeout);
	            HashMap<String, Object> hash = new HashMap();
	            if (result == null) {
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(1))) {
	                if (result[1] != null) {
	                    ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
	                    try {
	                        SAXParserFactory saxPF = SAXParserFactory.newInstance();
	                        SAXParser saxP = saxPF.newSAXParser();
	                        XMLReader xmlR = saxP.getXMLReader();
	                        if (xmlR != null) {
	                            XMLHandlerMediaTool xmlH = new XMLHandlerMediaTool();
	                            String status;
	                            xmlR.setContentHandler(xmlH);
	                            InputSource inputSource = new InputSource();
	                            inputSource.setByteStream(result_stream);
	                            xmlR.parse(inputSource);
	                            XMLGettersSettersMediaTool data = XMLHandlerMediaTool.getXMLData();
	                            if (data.getStatus().size() > 0) {
	                                status = (String) data.getStatus().get(0);
	                            } else {
	                                status = "";
	                            }
	                            if (status.equals("1")) {
	                                hash.put("status", status);
	                                listener.executeFinished(1, hash);
	                                return;
	                            }
	                            listener.executeFinished(9, null);
	                            return;
	                        }
	                        listener.executeFinished(6, null);
	                        return;
	                    } catch (ParserConfigurationException e2) {
	                        e2.printStackTrace();
	                        listener.executeFinished(8, null);
	                        return;
	                    } catch (SAXException e3) {
	                        e3.printStackTrace();
	                        listener.executeFinished(8, null);
	                        return;
	                    } catch (IOException e4) {
	                        e4.printStackTrace();
	                        listener.executeFinished(8, null);
	                        return;
	                    }
	                }
	                listener.executeFinished(7, null);
	            } else if (result[0].equals(String.valueOf(2))) {
	                if (result[1] != null) {
	                    hash.clear();
	                    hash.put("command_result_error", result[1]);
	                    listener.executeFinished(3, hash);
	                    return;
	                }
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(3))) {
	                listener.executeFinished(5, null);
	            } else if (result[0].equals(String.valueOf(4))) {
	                listener.executeFinished(4, null);
	            } else if (result[0].equals(String.valueOf(8))) {
	                listener.executeFinished(8, null);
	            }

	        }
	    }

	    public void musicStationEnable(ResultEventListener listener) {
	        musicStationEnable(listener, timeout);
	    }


	    public void musicStationEnable(ResultEventListener listener,
                int timeout) {
	        String msg;
	        int ret = checkPrecondition();
	        if (ret != 1) {
	            listener.executeFinished(2, null);
	        } else {
	            String[] result = null;
	            resetSessionID();
	            msg = String.format("://%s:%d/cgi-bin/application/appRequest.cgi?subfunc=musics&apply=1&chk_Musics=1&MusicsUseSysAccount=1&sid=%s", new Object[]{this.hostip, Integer.valueOf(this.systemPort), this.systemSID});
	            result = Command_Execution(msg, timeout);
	            HashMap<String, Object> hash = new HashMap();
	            if (result == null) {
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(1))) {
	                if (result[1] != null) {
	                    ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());

	                    try {
	                        SAXParserFactory saxPF = SAXParserFactory.newInstance();
	                        SAXParser saxP = saxPF.newSAXParser();
	                        XMLReader xmlR = saxP.getXMLReader();
	                        if (xmlR != null) {
	                            XMLHandlerAPPRequest xmlH = new XMLHandlerAPPRequest();
	                            xmlR.setContentHandler(xmlH);
	                            InputSource inputSource = new InputSource();
	                            inputSource.setByteStream(result_stream);
	                            xmlR.parse(inputSource);
	                            XMLGettersSettersAPPRequest data = XMLHandlerAPPRequest.getXMLData();
	                            if (data.getAuthPassed().size() > 0) {
	                                hash.put("authPassed", data.getAuthPassed().size() > 0 ? (String) data.getAuthPassed().get(0) : "");
	                                listener.executeFinished(1, hash);
	                            } else {
	                                listener.executeFinished(6, null);
	                            }
	                        } else {
	                            listener.executeFinished(6, null);
	                        }
	                    } catch (ParserConfigurationException e) {
	                        e.printStackTrace();
	                        listener.executeFinished(8, null);
	                    } catch (SAXException e2) {
	                        e2.printStackTrace();
	                        listener.executeFinished(8, null);
	                    } catch (IOException e3) {
	                        e3.printStackTrace();
	                        listener.executeFinished(8, null);
	                    }
	                } else {
	                    listener.executeFinished(7, null);
	                }
	            } else if (result[0].equals(String.valueOf(2))) {
	                if (result[1] != null) {
	                    hash.clear();
	                    hash.put("command_result_error", result[1]);
	                    listener.executeFinished(3, hash);
	                    return;
	                }
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(3))) {
	                listener.executeFinished(5, null);
	            } else if (result[0].equals(String.valueOf(4))) {
	                listener.executeFinished(4, null);
	            } else if (result[0].equals(String.valueOf(8))) {
	                listener.executeFinished(8, null);
	            }

	        }
	    }

	
	private HashMap<String, Object> getSystemAuthLoginInfo(){
		if(hostip == null || hostip.equals("")){
			return null;
		}
		
		int defaultSystemPort = 8080;
		if(useSSL){
			defaultSystemPort = 443;
		}
		
		String msg = String.format("://%s:%d/cgi-bin/authLogin.cgi",
				hostip,
				defaultSystemPort);
		
		String [] result = null;
		
		DebugLog.log("command -> " + msg);
		
		result = Command_Execution(msg, timeout);
		
		HashMap<String, Object> hash = new HashMap<String, Object>(); 
		
		if(result != null){
			if(result[0].equals(String.valueOf(1))){
				if(result[1] != null){
					ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
					
					try{
						SAXParserFactory saxPF = SAXParserFactory.newInstance();
						SAXParser saxP = saxPF.newSAXParser();
						XMLReader xmlR = saxP.getXMLReader();
						
						if(xmlR != null){
							//Create new xml handler for SAX xml parser and set the content handler
							xmlR.setContentHandler(new XMLHandlerSystemAuthLogin());
							
							InputSource inputSource = new InputSource();
							inputSource.setByteStream(result_stream);
							
							xmlR.parse(inputSource);
							
							XMLGettersSettersSystemAuthLogin data = XMLHandlerSystemAuthLogin.getXMLData();
							
							if(data.getVersion().size() > 0){
								if(!data.getVersion().get(0).equals("")){
									
									String version = "";
									
									String build = "";
									
									String webPort = "";
									
									String webSSLPort = "";
									
									String systemPort = "";
									
									String systemSSLPort = "";
									
									String msv2WebEnabled = "";
									
									String msv2WebSSLEnabled = "";
									
									String multiMediaEnabled = "";
									
									String webEnable = "";
									
									String musicStationEnable = "";
									
									if(data.getVersion().size() > 0){
										version = data.getVersion().get(0);
									}
									
									if(data.getBuild().size() > 0){
										build = data.getBuild().get(0);
									}
									
									if(data.getWebPort().size() > 0){
										webPort = data.getWebPort().get(0);
									}
									
									if(data.getWebSSLPort().size() > 0){
										webSSLPort = data.getWebSSLPort().get(0);
									}
									
									if(data.getSystemPort().size() > 0){
										systemPort = data.getSystemPort().get(0);
									}
									
									if(data.getSystemSSLPort().size() > 0){
										systemSSLPort = data.getSystemSSLPort().get(0);
									}
									
									if(data.getMSV2WebEnabled().size() > 0){
										msv2WebEnabled = data.getMSV2WebEnabled().get(0);
									}
									
									if(data.getMSV2WebSSLEnabled().size() > 0){
										msv2WebSSLEnabled = data.getMSV2WebSSLEnabled().get(0);
									}
									
									if(data.getMultimediaEnabled().size() > 0){
										multiMediaEnabled = data.getMultimediaEnabled().get(0);
									}
									
									if(data.getWebEnable().size() > 0){
										webEnable = data.getWebEnable().get(0);
									}
									
									if(data.getMusicStationEnable().size() > 0){
										musicStationEnable = data.getMusicStationEnable().get(0);
									}
									
									hash.put("version", version);
									hash.put("build", build);
									hash.put("QWebPort", webPort);
									hash.put("QWebSSLPort", webSSLPort);
									hash.put("webAccessPort", systemPort);
									hash.put("stunnelPort", systemSSLPort);
									hash.put("MSV2WebEnabled", msv2WebEnabled);
									hash.put("QWebSSLEnabled", msv2WebSSLEnabled);
									hash.put("QMultimediaEnabled", multiMediaEnabled);
									hash.put("QWebEnabled", webEnable);
									hash.put("QMusicsEnabled", musicStationEnable);
									return hash;
								}
							}
						}
					}
					catch(ParserConfigurationException e){
						e.printStackTrace();
					}
					catch(SAXException e){
						e.printStackTrace();
					}
					catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	
	
	private HashMap<String, Object> getSystemAuthLoginInfo(ErrorHandlingContext ctx){
		if(hostip == null || hostip.equals("")){
			return null;
		}
		
		int defaultSystemPort = 8080;
		if(useSSL){
			defaultSystemPort = 443;
		}
		
		String msg = String.format("://%s:%d/cgi-bin/authLogin.cgi",
				hostip,
				defaultSystemPort);
		
		String [] result = null;
		
		DebugLog.log("command -> " + msg);
		
		result = Command_Execution(msg, timeout, ctx);
		
		HashMap<String, Object> hash = new HashMap<String, Object>(); 
		
		if(result != null){
			if(result[0].equals(String.valueOf(1))){
				if(result[1] != null){
					ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
					
					try{
						SAXParserFactory saxPF = SAXParserFactory.newInstance();
						SAXParser saxP = saxPF.newSAXParser();
						XMLReader xmlR = saxP.getXMLReader();
						
						if(xmlR != null){
							//Create new xml handler for SAX xml parser and set the content handler
							xmlR.setContentHandler(new XMLHandlerSystemAuthLogin());
							
							InputSource inputSource = new InputSource();
							inputSource.setByteStream(result_stream);
							
							xmlR.parse(inputSource);
							
							XMLGettersSettersSystemAuthLogin data = XMLHandlerSystemAuthLogin.getXMLData();
							
							if(data.getVersion().size() > 0){
								if(!data.getVersion().get(0).equals("")){
									
									String version = "";
									
									String build = "";
									
									String webPort = "";
									
									String webSSLPort = "";
									
									String systemPort = "";
									
									String systemSSLPort = "";
									
									String msv2WebEnabled = "";
									
									String msv2WebSSLEnabled = "";
									
									String multiMediaEnabled = "";
									
									String webEnable = "";
									
									String musicStationEnable = "";
									
									if(data.getVersion().size() > 0){
										version = data.getVersion().get(0);
									}
									
									if(data.getBuild().size() > 0){
										build = data.getBuild().get(0);
									}
									
									if(data.getWebPort().size() > 0){
										webPort = data.getWebPort().get(0);
									}
									
									if(data.getWebSSLPort().size() > 0){
										webSSLPort = data.getWebSSLPort().get(0);
									}
									
									if(data.getSystemPort().size() > 0){
										systemPort = data.getSystemPort().get(0);
									}
									
									if(data.getSystemSSLPort().size() > 0){
										systemSSLPort = data.getSystemSSLPort().get(0);
									}
									
									if(data.getMSV2WebEnabled().size() > 0){
										msv2WebEnabled = data.getMSV2WebEnabled().get(0);
									}
									
									if(data.getMSV2WebSSLEnabled().size() > 0){
										msv2WebSSLEnabled = data.getMSV2WebSSLEnabled().get(0);
									}
									
									if(data.getMultimediaEnabled().size() > 0){
										multiMediaEnabled = data.getMultimediaEnabled().get(0);
									}
									
									if(data.getWebEnable().size() > 0){
										webEnable = data.getWebEnable().get(0);
									}
									
									if(data.getMusicStationEnable().size() > 0){
										musicStationEnable = data.getMusicStationEnable().get(0);
									}
									
									hash.put("version", version);
									hash.put("build", build);
									hash.put("QWebPort", webPort);
									hash.put("QWebSSLPort", webSSLPort);
									hash.put("webAccessPort", systemPort);
									hash.put("stunnelPort", systemSSLPort);
									hash.put("MSV2WebEnabled", msv2WebEnabled);
									hash.put("QWebSSLEnabled", msv2WebSSLEnabled);
									hash.put("QMultimediaEnabled", multiMediaEnabled);
									hash.put("QWebEnabled", webEnable);
									hash.put("QMusicsEnabled", musicStationEnable);
									return hash;
								}
							}
						}
					}
					catch(ParserConfigurationException e){
						e.printStackTrace();
					}
					catch(SAXException e){
						e.printStackTrace();
					}
					catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	
	// Returns 1 when the system account is usable, otherwise a bit mask of the invalid fields.
	private int checkSystemAccountPrecondition(){
		int errorstate = 0;
		
		if(hostip.equals("127.0.0.1") || hostip==null || hostip.length()==0){
			errorstate |= 2;
		}
		
		if(systemUserId == null || systemUserId.equals("")){
			errorstate |= 4;
		}
		
		
		if(systemUserPWD == null || systemUserPWD.equals("")){
			errorstate |= 8;
		}
		
		if(errorstate <= 0){
			errorstate = 1;
		}
		
		return errorstate;
		
	}

	
	private void setSystemInfo(String systemUserId, String systemUserPWD, int systemPort, String systemAuthSID){
		if(systemPort >= 0 && systemPort < 65536){
			this.systemPort = systemPort;
		}
		
		if(systemUserId != null){
			this.systemUserId = systemUserId;
		}
		
		if(systemUserPWD != null){
			this.systemUserPWD = systemUserPWD;
		}
		
		if(systemAuthSID != null){
			systemSID = systemAuthSID;
		}
	}

	
	
	public boolean checkIsSystemAdmin(String UserID, String PWD){
		String isAdmin = null;
		
		if(checkPrecondition() == 1){
			HashMap<String, Object> authLoginInfo = getSystemAuthLoginInfo();
			if(authLoginInfo != null){
				if(useSSL){
					systemPort = Integer.parseInt((String) authLoginInfo.get("stunnelPort"));
				}else{
					systemPort = Integer.parseInt((String) authLoginInfo.get("webAccessPort"));
				}
			}
			
			String passwordBase64 = "";
			
			Base64 base64 = new Base64();
			
			try {
				passwordBase64 = new String(base64.encode(PWD.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			String password = passwordBase64;
			
			String msg = String.format("://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s", 
					hostip,
					systemPort,
					UserID,
					password);
		
			String[] result = Command_Execution(msg);
			
			if(result != null){
				if(result[0].equals(String.valueOf(1))){
					if(result[1] != null){
						
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						
						try{
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
							SAXParser saxP = saxPF.newSAXParser();
							XMLReader xmlR = saxP.getXMLReader();
							
							if(xmlR != null){
								//Create new xml handler for SAX xml parser and set the content handler
								xmlR.setContentHandler(new XMLHandlerSystemAuthLogin());
								
								InputSource inputSource = new InputSource();
								inputSource.setByteStream(result_stream);
								
								xmlR.parse(inputSource);
								
								XMLGettersSettersSystemAuthLogin data = XMLHandlerSystemAuthLogin.getXMLData();
								
								if(data.getIsAdmin().size() > 0){
									isAdmin = data.getIsAdmin().get(0);
								}else{
									isAdmin = "";
								}
								
								String sid = "";
								
								if(data.getAuthSid().size() > 0){
									sid = data.getAuthSid().get(0);
								}
								
								if(isAdmin.equals("1")){
									setSystemInfo(UserID,
											password,
											systemPort,
											sid);
								}
								
							}
						}
						catch(ParserConfigurationException e){
							e.printStackTrace();
						}
						catch(SAXException e){
							e.printStackTrace();
						}
						catch(IOException e){
							e.printStackTrace();
						}
						
					}
					
				}
			}
		}
		
		if(isAdmin != null && isAdmin.equals("1")){
			return true;
		}else{
			return false;
		}
	}

	
	
	public void checkWebServiceEnable(final ResultEventListener listener, ErrorHandlingContext ctx) {
    	String webEnable = "1";
    	String webSSLEnable = "1";
    	HashMap<String, Object> hash = new HashMap<String, Object>();
    	
    	HashMap<String, Object> authLoginInfo  =getSystemAuthLoginInfo(ctx);
    	
    	if(authLoginInfo !=  null){
    		if(useSSL){
    			webSSLEnable = (String)authLoginInfo.get("QWebSSLEnabled");
    		}else{
    			webEnable = (String)authLoginInfo.get("MSV2WebEnabled");
    		}
    		
    		String version = (String)authLoginInfo.get("version");
    		if(version != null && !version.equals("")){
    			firmwareVersion = version;
    		}
    	}else{
    		if(ctx != null && ctx.isCancelled()){
    			listener.executeFinished(14, null);
    	    	return;
    		}
    	}
    	
    	if(webSSLEnable.equals("1") && webEnable.equals("1")){
    		hash.put("status", "1");
	    	listener.executeFinished(1, hash);
    	}else{
    		hash.clear();
    		hash.put("command_result_error", "404");
    		listener.executeFinished(3, hash);
    	}
    	
    }

	
	public void checkMusicStationEnable(final ResultEventListener listener, ErrorHandlingContext ctx){
		if(hostip == null || hostip.equals("") || port <= 0){
			listener.executeFinished(2, null);
			return;
		}
		
		String msg = String.format("://%s:%d/musicstation/api/as_login_api.php?",
				hostip,
				port);
		
		String[] result = Command_Execution(msg, ctx);
		
		HashMap<String, Object> hash = new HashMap<String, Object>();
		
		
		if(result != null){
			if(result[0].equals(String.valueOf(1))){
				if(result[1] != null){
					// Only a response with a QDocRoot element is parsed as XML.
					if(result[1].contains("QDocRoot")){
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						
						try{
							DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
							DocumentBuilder db = dbf.newDocumentBuilder();
							Document doc = db.parse(result_stream);
							
							if(doc != null){
								String auth = xmlParser(doc, "auth");
								
								String version = xmlParser(doc, "builtinFirmwareVersion");
					    		if(version != null && !version.equals("")){
					    			firmwareVersion = version;
					    		}
								
								hash.put("authPassed", auth);
								listener.executeFinished(1, hash);
							}
						}
						catch(ParserConfigurationException e){
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(SAXException e){
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(IOException e){
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					}else{
						hash.put("command_result_error", result[1]);
			    		listener.executeFinished(11, hash);
					}
					
				}else{
					listener.executeFinished(7, null);
				}
			}else if(result[0].equals(String.valueOf(2))){
				if(result[1] != null){
					hash.clear();
					hash.put("command_result_error", result[1]);
				    listener.executeFinished(3, hash);
				}else{
					listener.executeFinished(8, null);
				}
			}else if(result[0].equals(String.valueOf(3))){
				listener.executeFinished(5, null);
			}else if(result[0].equals(String.valueOf(4))){
				listener.executeFinished(4, null);
			}else if(result[0].equals(String.valueOf(8))){
				int errorstate = checkFirmwareSupported();
				if(errorstate == 16){
					listener.executeFinished(15, null);
				}else{
					listener.executeFinished(8, null);
				}
			}else if(result[0].equals(String.valueOf(5))){
				listener.executeFinished(14, null);
			}
		}else{
			listener.executeFinished(12, null);
		}
	}

	
	public void webServerEnable(final ResultEventListener listener) {
		webServerEnable(listener, timeout);
	}

	
	public void webServerEnable(final ResultEventListener listener, final int timeout) {
		int errorstate = checkSystemAccountPrecondition();
		
		if(errorstate == 1){
			resetSystemSID();
			String webPort = "80";
			
			String webSLLPort = "8081";
			
			HashMap<String, Object> authLoginInfo = getSystemAuthLoginInfo();
			
			if(authLoginInfo != null){
				webPort = (String)authLoginInfo.get("QWebPort");
				webSLLPort = (String)authLoginInfo.get("QWebSSLPort");
			}
			
			String msg = String.format("://%s:%d/cgi-bin/net/networkRequest.cgi?subfunc=web_srv&apply=1&chk_webserver=1&txt_webserver=%s&chk_webserver_ssl=1&txt_sslport=%s&sid=%s",
					hostip,
					systemPort,
					webPort,
					webSLLPort,
					systemSID);
			
			String[] result = Command_Execution(msg, timeout);
			
			HashMap<String, Object> hash = new HashMap<String, Object>();
			
			if(result != null){
				if(result[0].equals(String.valueOf(1))){
					if(result[1] != null){
						
						try{
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
							SAXParser saxP = saxPF.newSAXParser();
							XMLReader xmlR = saxP.getXMLReader();
							
							if(xmlR != null){
								//Create new xml handler for SAX xml parser and set the content handler
								xmlR.setContentHandler(new XMLHandlerNetworkRequest());
								
								InputSource inputSource = new InputSource();
								inputSource.setCharacterStream(new StringReader(result[1]));
								
								xmlR.parse(inputSource);
								
								XMLGettersSettersNetworkRequest data = XMLHandlerNetworkRequest.getXMLData();
								
								if(data.getAuthPassed().size() > 0){
									
									String authPassed = "";
									
									if(data.getAuthPassed().size() > 0){
										authPassed = data.getAuthPassed().get(0);
									}
									hash.put("authPassed", authPassed);
									listener.executeFinished(1, hash);
								}else{
									listener.executeFinished(6, null);
								}
							}
						}
						catch(ParserConfigurationException e){
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(SAXException e){
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(IOException e){
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						
					}else{
						listener.executeFinished(7, null);
					}
				}else if(result[0].equals(String.valueOf(2))){
					if(result[1] != null){
						hash.clear();
						hash.put("command_result_error", result[1]);
					    listener.executeFinished(3, hash);
					}else{
						listener.executeFinished(8, null);
					}
				}else if(result[0].equals(String.valueOf(3))){
					listener.executeFinished(5, null);
				}else if(result[0].equals(String.valueOf(4))){
					listener.executeFinished(4, null);
				}else if(result[0].equals(String.valueOf(8))){
					listener.executeFinished(8, null);
				}
			}else{
				listener.executeFinished(8, null);
			}
		}else{
			listener.executeFinished(2, null);
		}
	}

	
	public String getSystemAuthSID(){
		int errorstate = checkSystemAccountPrecondition();
		
		String authSid = null;
		
		if(errorstate == 1){
			
			String msg = String.format("://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s",
					hostip,
					systemPort,
					systemUserId,
					systemUserPWD);
			
			String [] result = Command_Execution(msg);

			if(result != null){
				if(result[0].equals(String.valueOf(1))){
					if(result[1] != null){
						
						try{
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
							SAXParser saxP = saxPF.newSAXParser();
							XMLReader xmlR = saxP.getXMLReader();
							
							if(xmlR != null){
								//Create new xml handler for SAX xml parser and set the content handler
								xmlR.setContentHandler(new XMLHandlerSystemAuthLogin());
								
								InputSource inputSource = new InputSource();
								inputSource.setCharacterStream(new StringReader(result[1]));
								
								xmlR.parse(inputSource);
								
								XMLGettersSettersSystemAuthLogin data = XMLHandlerSystemAuthLogin.getXMLData();
								
								if(data.getAuthSid().size() > 0){
									authSid = data.getAuthSid().get(0);
								}else{
									authSid = "";
								}
							}
						}
						catch(ParserConfigurationException e){
							e.printStackTrace();
						}
						catch(SAXException e){
							e.printStackTrace();
						}
						catch(IOException e){
							e.printStackTrace();
						}
						
					}
					
				}
			}
		}
		
		return authSid;
	}

	
	
	/**
	 * This overload uses the stored timeout for the request.
	 */
	public void getMusicRemotePlaybackStatus(ResultEventListener listener) {
		this.getMusicRemotePlaybackStatus(listener, this.timeout);
	}

	
	public void getMusicRemotePlaybackStatus(ResultEventListener listener, int timeout) {
		if(this.checkPrecondition() == 1) {
			String msg;
			String result[];
			
			// The session id is reset before it is put into the command string, so the string
			// carries the current value.
			this.resetSessionID();
			msg = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=checkplaystatus&sid=%s",
					this.hostip, this.port, this.session_id);
			DebugLog.log("command -> " + msg);
			result = this.Command_Execution(msg, timeout);
			
			HashMap<String, Object> hash = new HashMap<String, Object>();
			
			if(result != null) {
				// The first element of the command result is a code kept as a string, and the
				// second holds the reply body or error text. Both are compared and read as
				// strings, never as numbers.
				if(result[0].equals(String.valueOf(1))) {
					if(result[1] != null) {
						// getBytes() uses the platform default charset. The reader then detects
						// the encoding from the XML declaration or byte order mark, so a reply
						// whose declared encoding differs from the default may decode differently.
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
				       		SAXParser saxP = saxPF.newSAXParser();
				       		XMLReader xmlR = saxP.getXMLReader();
				       		XMLGettersSettersLocalPlayback data;
				       		
				       		if(xmlR != null) {
				       			String status = null;
				        		String action = null;
				        		String volume = null;
				        		String sourcepath = null;
				        		String filepath = null;
				        		String lastplayedtime = null;
				        		String checksoundenable = null;
				        		String nextmusic = null;
				        		String repeatmode = null;
				        		String pausetime = null;
				        		String totaltime = null;
				        		String errorcode = null;
				        		
				       			xmlR.setContentHandler(new XMLHandlerLocalPlayback());
				       			try {
				       				// These features turn off external general and parameter
				       				// entities before parsing the reply. They must be set before
				       				// parse() runs to have any effect.
				       				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				       				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				       			}
				       			catch(SAXException featureException) {
				       				// the parser may not support these features
				       			}
				       			InputSource inputSource = new InputSource();
				       			inputSource.setByteStream(result_stream);
				       			xmlR.parse(inputSource);
				       			
				       			// The parsed result is read through a static accessor rather than
				       			// from the handler instance set above. This relies on the handler
				       			// exposing its latest parse through that static, so the parse and
				       			// this read must stay in this order.
				       			data = XMLHandlerLocalPlayback.getXMLData();
				       			
				        		// Every field is read with get(0), so the reply must contain each
				        		// element at least once. Only the first occurrence is used, and
				        		// later duplicates are ignored.
				        		status = (String) data.getStatus().get(0);
				        		action = (String) data.getAction().get(0);
				        		volume = (String) data.getVolume().get(0);
				        		sourcepath = (String) data.getSourcePath().get(0);
				        		filepath = (String) data.getFilePath().get(0);
				        		// An empty last-played time becomes "0", so callers always get a
				        		// number string for this key and never an empty one. Only this
				        		// field, pause time and total time get that default; the other
				        		// fields are passed on exactly as parsed.
				        		lastplayedtime = ((String) data.getLastPlayedTime().get(0)).equals("") ? "0" : (String) data.getLastPlayedTime().get(0);
				        		checksoundenable = (String) data.getCheckSoundEnable().get(0);
				        		nextmusic = (String) data.getNextMusic().get(0);
				        		repeatmode = (String) data.getRepeatMode().get(0);
				        		pausetime = ((String) data.getPauseTime().get(0)).equals("") ? "0" : (String) data.getPauseTime().get(0);
				        		totaltime = ((String) data.getTotalTime().get(0)).equals("") ? "0" : (String) data.getTotalTime().get(0);
				        		errorcode = (String) data.getErrorCode().get(0);
				        		
				        		hash.put("status", status);
				        		hash.put("action", action);
				        		hash.put("volume", volume);
				        		hash.put("sourcepath", sourcepath);
				        		hash.put("filepath", filepath);
				        		hash.put("lastplayedtime", lastplayedtime);
				        		hash.put("checksoundenable", checksoundenable);
				        		hash.put("nextmusic", nextmusic);
				        		hash.put("repeatmode", repeatmode);
				        		hash.put("pausetime", pausetime);
				        		hash.put("totaltime", totaltime);
				        		hash.put("errorcode", errorcode);
				        		
				        		// Code 1 hands over all twelve playback fields, keyed by
				        		// lower-case names. musicRemotePlay(listener, HashMap) reads
				        		// "lastplayedtime", "sourcepath", "volume" and "repeatmode" from
				        		// such a map, so those key names must stay as they are.
				        		listener.executeFinished(1, hash);
				       		}
				       		else {
				       			// Code 6 is reported when the SAX parser yields no reader.
				       			listener.executeFinished(6, null);
				       		}
						}
						catch(ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					}
					else {
						// Code 7 means the command reported success, but no reply body came back
						// to parse.
						listener.executeFinished(7, null);
					}
				}
				else if(result[0].equals(String.valueOf(2))) {
					if(result[1] != null) {
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					}
					else {
						listener.executeFinished(8, null);
					}
				}
				else if(result[0].equals(String.valueOf(3))) {
					listener.executeFinished(5, null);
				}
				else if(result[0].equals(String.valueOf(4))) {
					listener.executeFinished(4, null);
				}
				else if(result[0].equals(String.valueOf(8))) {
					listener.executeFinished(8, null);
				}
			}
			else {
				listener.executeFinished(8, null);
			}
		}
		else {
			// Code 2 is reported when the precondition check does not return 1. No command is sent
			// in that case.
			listener.executeFinished(2, null);
		}
	}

	
	public void musicRemotePlay(ResultEventListener listener, MusicRemotePlaybackStatus playbackStatus) {
		this.musicRemotePlay(listener, playbackStatus, this.timeout);
	}

	
	public void musicRemotePlay(ResultEventListener listener, MusicRemotePlaybackStatus playbackStatus, int timeout) {
		if(this.checkPrecondition() == 1) {
			String msg;
			String result[];
			
			this.resetSessionID();
			// The offset, volume and repeat mode are turned into strings with String.valueOf. The
			// source path is inserted as it stands.
			String offset = String.valueOf(playbackStatus.getLastPlayedTime());
			String sourcePath = playbackStatus.getSourcePath();
			String volumeValue = String.valueOf(playbackStatus.getVolume());
			String repeat = String.valueOf(playbackStatus.getRepeatMode());
			
			// The p parameter is always the literal "null", and ss is always 0.
			msg = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=play&p=null&sid=%s&t=%s&v=%s&f=%s&ss=0&usr_id=%s&repeat=%s",
					this.hostip, this.port, this.session_id, offset, volumeValue, sourcePath, this.serverUserId, repeat);
			DebugLog.log("command -> " + msg);
			result = this.Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			
			if(result != null) {
				if(result[0].equals(String.valueOf(1))) {
					if(result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
				       		SAXParser saxP = saxPF.newSAXParser();
				       		XMLReader xmlR = saxP.getXMLReader();
				       		XMLGettersSettersLocalPlayback data;
				       		
				       		if(xmlR != null) {
				       			String status = null;
				        		String action = null;
				        		String volume = null;
				        		String checksoundenable = null;
				        		String nextmusic = null;
				        		
				       			xmlR.setContentHandler(new XMLHandlerLocalPlayback());
				       			try {
				       				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				       				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				       			}
				       			catch(SAXException featureException) {
				       				// the parser may not support these features
				       			}
				       			InputSource inputSource = new InputSource();
				       			inputSource.setByteStream(result_stream);
				       			xmlR.parse(inputSource);
				       			
				       			data = XMLHandlerLocalPlayback.getXMLData();
				       			
				        		status = (String) data.getStatus().get(0);
				        		
				        		// The other fields are read only when the reply status is exactly
				        		// "1". Any other status gives code 9 with no data. A missing
				        		// status element fails at get(0) before this check.
				        		if(status.equals("1")) {
				        			action = (String) data.getAction().get(0);
					        		volume = (String) data.getVolume().get(0);
					        		checksoundenable = (String) data.getCheckSoundEnable().get(0);
					        		nextmusic = (String) data.getNextMusic().get(0);
					        		
					        		hash.put("status", status);
					        		hash.put("action", action);
					        		hash.put("volume", volume);
					        		hash.put("checksoundenable", checksoundenable);
					        		hash.put("nextmusic", nextmusic);
					        		
					        		// This reply map carries only five fields: status, action,
					        		// volume, checksoundenable and nextmusic.
					        		listener.executeFinished(1, hash);
				        		}
				        		else {
				        			listener.executeFinished(9, null);
				        		}
				       		}
				       		else {
				       			listener.executeFinished(6, null);
				       		}
						}
						catch(ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					}
					else {
						listener.executeFinished(7, null);
					}
				}
				else if(result[0].equals(String.valueOf(2))) {
					if(result[1] != null) {
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					}
					else {
						listener.executeFinished(8, null);
					}
				}
				else if(result[0].equals(String.valueOf(3))) {
					listener.executeFinished(5, null);
				}
				else if(result[0].equals(String.valueOf(4))) {
					listener.executeFinished(4, null);
				}
				else if(result[0].equals(String.valueOf(8))) {
					listener.executeFinished(8, null);
				}
			}
			else {
				listener.executeFinished(8, null);
			}
		}
		else {
			listener.executeFinished(2, null);
		}
	}

	
	public void musicRemotePlay(ResultEventListener listener, HashMap<String, Object> playbackStatus) {
		this.musicRemotePlay(listener, playbackStatus, this.timeout);
	}

	
	/**
	 * The values are cast straight to String, so every entry in the map must be a String or
	 * absent. A missing key becomes the text "null" in the command.
	 */
	public void musicRemotePlay(ResultEventListener listener, HashMap<String, Object> playbackStatus, int timeout) {
		if(this.checkPrecondition() == 1) {
			String msg;
			String result[];
			
			this.resetSessionID();
			// The key names match those that getMusicRemotePlaybackStatus puts in its reply. This
			// means its result map can be passed back here directly.
			String offset = (String) playbackStatus.get("lastplayedtime");
			String sourcePath = (String) playbackStatus.get("sourcepath");
			String volumeValue = (String) playbackStatus.get("volume");
			String repeat = (String) playbackStatus.get("repeatmode");
			
			msg = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=play&p=null&sid=%s&t=%s&v=%s&f=%s&ss=0&usr_id=%s&repeat=%s",
					this.hostip, this.port, this.session_id, offset, volumeValue, sourcePath, this.serverUserId, repeat);
			DebugLog.log("command -> " + msg);
			result = this.Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			
			if(result != null) {
				if(result[0].equals(String.valueOf(1))) {
					if(result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
				       		SAXParser saxP = saxPF.newSAXParser();
				       		XMLReader xmlR = saxP.getXMLReader();
				       		XMLGettersSettersLocalPlayback data;
				       		
				       		if(xmlR != null) {
				       			String status = null;
				        		String action = null;
				        		String volume = null;
				        		String checksoundenable = null;
				        		String nextmusic = null;
				        		
				       			xmlR.setContentHandler(new XMLHandlerLocalPlayback());
				       			try {
				       				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				       				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				       			}
				       			catch(SAXException featureException) {
				       				// the parser may not support these features
				       			}
				       			InputSource inputSource = new InputSource();
				       			inputSource.setByteStream(result_stream);
				       			xmlR.parse(inputSource);
				       			
				       			data = XMLHandlerLocalPlayback.getXMLData();
				       			
				        		status = (String) data.getStatus().get(0);
				        		
				        		if(status.equals("1")) {
				        			action = (String) data.getAction().get(0);
					        		volume = (String) data.getVolume().get(0);
					        		checksoundenable = (String) data.getCheckSoundEnable().get(0);
					        		nextmusic = (String) data.getNextMusic().get(0);
					        		
					        		hash.put("status", status);
					        		hash.put("action", action);
					        		hash.put("volume", volume);
					        		hash.put("checksoundenable", checksoundenable);
					        		hash.put("nextmusic", nextmusic);
					        		
					        		listener.executeFinished(1, hash);
				        		}
				        		else {
				        			listener.executeFinished(9, null);
				        		}
				       		}
				       		else {
				       			listener.executeFinished(6, null);
				       		}
						}
						catch(ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					}
					else {
						listener.executeFinished(7, null);
					}
				}
				else if(result[0].equals(String.valueOf(2))) {
					if(result[1] != null) {
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					}
					else {
						listener.executeFinished(8, null);
					}
				}
				else if(result[0].equals(String.valueOf(3))) {
					listener.executeFinished(5, null);
				}
				else if(result[0].equals(String.valueOf(4))) {
					listener.executeFinished(4, null);
				}
				else if(result[0].equals(String.valueOf(8))) {
					listener.executeFinished(8, null);
				}
			}
			else {
				listener.executeFinished(8, null);
			}
		}
		else {
			listener.executeFinished(2, null);
		}
	}

	
	public void musicRemoteStop(ResultEventListener listener) {
		this.musicRemoteStop(listener, this.timeout);
	}

	
	/**
	 * Stop is sent with only the session id, and its reply is handled in the same way as play.
	 */
	public void musicRemoteStop(ResultEventListener listener, int timeout) {
		if(this.checkPrecondition() == 1) {
			String msg;
			String result[];
			
			this.resetSessionID();
			msg = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=stop&sid=%s",
					this.hostip, this.port, this.session_id);
			DebugLog.log("command -> " + msg);
			result = this.Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			
			if(result != null) {
				if(result[0].equals(String.valueOf(1))) {
					if(result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
				       		SAXParser saxP = saxPF.newSAXParser();
				       		XMLReader xmlR = saxP.getXMLReader();
				       		XMLGettersSettersLocalPlayback data;
				       		
				       		if(xmlR != null) {
				       			String status = null;
				        		String action = null;
				        		String volume = null;
				        		String checksoundenable = null;
				        		String nextmusic = null;
				        		
				       			xmlR.setContentHandler(new XMLHandlerLocalPlayback());
				       			try {
				       				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				       				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				       			}
				       			catch(SAXException featureException) {
				       				// the parser may not support these features
				       			}
				       			InputSource inputSource = new InputSource();
				       			inputSource.setByteStream(result_stream);
				       			xmlR.parse(inputSource);
				       			
				       			data = XMLHandlerLocalPlayback.getXMLData();
				       			
				        		status = (String) data.getStatus().get(0);
				        		
				        		if(status.equals("1")) {
				        			action = (String) data.getAction().get(0);
					        		volume = (String) data.getVolume().get(0);
					        		checksoundenable = (String) data.getCheckSoundEnable().get(0);
					        		nextmusic = (String) data.getNextMusic().get(0);
					        		
					        		hash.put("status", status);
					        		hash.put("action", action);
					        		hash.put("volume", volume);
					        		hash.put("checksoundenable", checksoundenable);
					        		hash.put("nextmusic", nextmusic);
					        		
					        		listener.executeFinished(1, hash);
				        		}
				        		else {
				        			listener.executeFinished(9, null);
				        		}
				       		}
				       		else {
				       			listener.executeFinished(6, null);
				       		}
						}
						catch(ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					}
					else {
						listener.executeFinished(7, null);
					}
				}
				else if(result[0].equals(String.valueOf(2))) {
					if(result[1] != null) {
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					}
					else {
						listener.executeFinished(8, null);
					}
				}
				else if(result[0].equals(String.valueOf(3))) {
					listener.executeFinished(5, null);
				}
				else if(result[0].equals(String.valueOf(4))) {
					listener.executeFinished(4, null);
				}
				else if(result[0].equals(String.valueOf(8))) {
					listener.executeFinished(8, null);
				}
			}
			else {
				listener.executeFinished(8, null);
			}
		}
		else {
			listener.executeFinished(2, null);
		}
	}

	
	public void setMusicRemoteVolume(ResultEventListener listener, int volumeValue) {
		this.setMusicRemoteVolume(listener, volumeValue, this.timeout);
	}

	
	public void setMusicRemoteVolume(ResultEventListener listener, int volumeValue, int timeout) {
		if(this.checkPrecondition() == 1) {
			String msg;
			String result[];
			
			this.resetSessionID();
			// The volume is passed as given, with no range check made here. For example, 50
			// becomes "v=50".
			msg = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=setvolume&sid=%s&v=%s",
					this.hostip, this.port, this.session_id, String.valueOf(volumeValue));
			DebugLog.log("command -> " + msg);
			result = this.Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			
			if(result != null) {
				if(result[0].equals(String.valueOf(1))) {
					if(result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
				       		SAXParser saxP = saxPF.newSAXParser();
				       		XMLReader xmlR = saxP.getXMLReader();
				       		XMLGettersSettersLocalPlayback data;
				       		
				       		if(xmlR != null) {
				       			String status = null;
				        		String action = null;
				        		String volume = null;
				        		String checksoundenable = null;
				        		String nextmusic = null;
				        		
				       			xmlR.setContentHandler(new XMLHandlerLocalPlayback());
				       			try {
				       				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				       				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				       			}
				       			catch(SAXException featureException) {
				       				// the parser may not support these features
				       			}
				       			InputSource inputSource = new InputSource();
				       			inputSource.setByteStream(result_stream);
				       			xmlR.parse(inputSource);
				       			
				       			data = XMLHandlerLocalPlayback.getXMLData();
				       			
				        		status = (String) data.getStatus().get(0);
				        		
				        		if(status.equals("1")) {
				        			action = (String) data.getAction().get(0);
					        		volume = (String) data.getVolume().get(0);
					        		checksoundenable = (String) data.getCheckSoundEnable().get(0);
					        		nextmusic = (String) data.getNextMusic().get(0);
					        		
					        		hash.put("status", status);
					        		hash.put("action", action);
					        		hash.put("volume", volume);
					        		hash.put("checksoundenable", checksoundenable);
					        		hash.put("nextmusic", nextmusic);
					        		
					        		listener.executeFinished(1, hash);
				        		}
				        		else {
				        			listener.executeFinished(9, null);
				        		}
				       		}
				       		else {
				       			listener.executeFinished(6, null);
				       		}
						}
						catch(ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					}
					else {
						listener.executeFinished(7, null);
					}
				}
				else if(result[0].equals(String.valueOf(2))) {
					if(result[1] != null) {
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					}
					else {
						listener.executeFinished(8, null);
					}
				}
				else if(result[0].equals(String.valueOf(3))) {
					listener.executeFinished(5, null);
				}
				else if(result[0].equals(String.valueOf(4))) {
					listener.executeFinished(4, null);
				}
				else if(result[0].equals(String.valueOf(8))) {
					listener.executeFinished(8, null);
				}
			}
			else {
				listener.executeFinished(8, null);
			}
		}
		else {
			listener.executeFinished(2, null);
		}
	}

	
	public void setMusicRemoteRepeatMode(ResultEventListener listener, int repeatMode) {
		this.setMusicRemoteRepeatMode(listener, repeatMode, this.timeout);
	}

	
	public void setMusicRemoteRepeatMode(ResultEventListener listener, int repeatMode, int timeout) {
		if(this.checkPrecondition() == 1) {
			String msg;
			String result[];
			
			this.resetSessionID();
			// The int repeat mode is formatted with %s, which gives its decimal text. For example,
			// 2 becomes "repeat=2".
			msg = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=setrepeatmode&sid=%s&repeat=%s",
					this.hostip, this.port, this.session_id, repeatMode);
			DebugLog.log("command -> " + msg);
			result = this.Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			
			if(result != null) {
				if(result[0].equals(String.valueOf(1))) {
					if(result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
				       		SAXParser saxP = saxPF.newSAXParser();
				       		XMLReader xmlR = saxP.getXMLReader();
				       		XMLGettersSettersLocalPlayback data;
				       		
				       		if(xmlR != null) {
				       			String status = null;
				        		String action = null;
				        		String volume = null;
				        		String checksoundenable = null;
				        		String nextmusic = null;
				        		String repeatmode = null;
				        		
				       			xmlR.setContentHandler(new XMLHandlerLocalPlayback());
				       			try {
				       				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				       				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				       			}
				       			catch(SAXException featureException) {
				       				// the parser may not support these features
				       			}
				       			InputSource inputSource = new InputSource();
				       			inputSource.setByteStream(result_stream);
				       			xmlR.parse(inputSource);
				       			
				       			data = XMLHandlerLocalPlayback.getXMLData();
				       			
				        		// Unlike play, stop and volume, this method reads every field
				        		// without first checking that the status is "1". So any status,
				        		// including a failure, is reported as code 1.
				        		status = (String) data.getStatus().get(0);
				        		action = (String) data.getAction().get(0);
				        		volume = (String) data.getVolume().get(0);
				        		checksoundenable = (String) data.getCheckSoundEnable().get(0);
				        		nextmusic = (String) data.getNextMusic().get(0);
				        		repeatmode = (String) data.getRepeatMode().get(0);
				        		
				        		hash.put("status", status);
				        		hash.put("action", action);
				        		hash.put("volume", volume);
				        		hash.put("checksoundenable", checksoundenable);
				        		hash.put("nextmusic", nextmusic);
				        		// The repeat mode is returned here as well, so the caller can see
				        		// the mode the server now reports.
				        		hash.put("repeatmode", repeatmode);
				        		
				        		listener.executeFinished(1, hash);
				       		}
				       		else {
				       			listener.executeFinished(6, null);
				       		}
						}
						catch(ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					}
					else {
						listener.executeFinished(7, null);
					}
				}
				else if(result[0].equals(String.valueOf(2))) {
					if(result[1] != null) {
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					}
					else {
						listener.executeFinished(8, null);
					}
				}
				else if(result[0].equals(String.valueOf(3))) {
					listener.executeFinished(5, null);
				}
				else if(result[0].equals(String.valueOf(4))) {
					listener.executeFinished(4, null);
				}
				else if(result[0].equals(String.valueOf(8))) {
					listener.executeFinished(8, null);
				}
			}
			else {
				listener.executeFinished(8, null);
			}
		}
		else {
			listener.executeFinished(2, null);
		}
	}
}
