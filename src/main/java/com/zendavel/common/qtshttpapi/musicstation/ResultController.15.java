package com.zendavel.common.qtshttpapi.musicstation;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.errorhandling.ErrorHandlingContext;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersNetworkRequest;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersSystemAuthLogin;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerNetworkRequest;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerSystemAuthLogin;
import com.zendavel.common.qtshttpapi.util.ResultEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResultController {

	private String hostip = "127.0.0.1";
	private int port = 8080;
	private boolean useSSL = false;
	private int timeout;
	
	
	private int systemPort = 8080;
	private String systemUserPWD = null;
	private String systemUserId = null;
	private String systemSID = null;
	private String firmwareVersion = "";
	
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
}
