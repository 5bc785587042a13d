package com.zendavel.common.qtshttpapi.musicstation;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.errorhandling.ErrorHandlingContext;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersLogin;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerLogin;
import com.zendavel.common.qtshttpapi.util.Command;
import com.zendavel.common.qtshttpapi.util.Command_SSL;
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
	private Command_SSL commandSSL;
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
    	
    	if(firmwareVersion != null && !firmwareVersion.equals("") && (firmwareVersion.compareTo("3.8.0") < 0)) {
    		return STATE_FIRMWARE_NOT_SUPPORT;
    	}
    	return STATE_PRECONDITION_PASS;
    }

    public String[] Command_Execution(String msg) {
		String[] result;
		if (useSSL){
			Command_SSL comm = new Command_SSL(context,msg,timeout);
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
			Command_SSL comm = new Command_SSL(context,msg,timeout);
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
			Command_SSL comm = new Command_SSL(context,msg,timeout);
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
			Command_SSL comm = new Command_SSL(context,msg,timeout);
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
			Command_SSL comm = new Command_SSL(context,requestURL, postData, timeout);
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
			Command_SSL comm = new Command_SSL(context, requestURL, postData, timeout);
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
			Command_SSL comm = new Command_SSL(context,requestURL, postData, timeout);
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
			Command_SSL comm = new Command_SSL(context, requestURL, postData, timeout);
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
			Command_SSL comm = new Command_SSL(context, msg, networkTimeout);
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
			Command_SSL comm = new Command_SSL(context,msg, networkTimeout);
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
}
