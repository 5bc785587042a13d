/*
 * Turns a SAX-parsed system authentication reply into a static XMLGettersSettersSystemAuthLogin
 * holding version, port, enable flags and authentication fields. startElement clears the text
 * buffer and, at QDocRoot, creates the object; characters appends text chunks; endElement, when an
 * object exists, matches the element name ignoring case and passes the buffered text to one
 * setter. Several element names map to setters of other names, for example webAccessPort to
 * setSystemPort and stunnelPort to setSystemSSLPort. getXMLData pads every one of the fifteen
 * lists that stayed empty with an empty string before returning the object.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlhandler;

import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersSystemAuthLogin;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;


public class XMLHandlerSystemAuthLogin extends DefaultHandler
{
	/**
	 * One object shared by all instances, replaced at each QDocRoot start or through setXMLData.
	 */
	public static XMLGettersSettersSystemAuthLogin data = null;
	String elementValue = null;
	StringBuffer sb = new StringBuffer();
	
	public XMLHandlerSystemAuthLogin() {
		super();
	}
	
	public static XMLGettersSettersSystemAuthLogin getXMLData()
	{
		// Padding before return means a caller reading a field gets "" rather than an empty list
		// when the reply omitted it; data must be non-null here.
		fillEmptyString();
		return data;
	}
	
	public static void setXMLData(XMLGettersSettersSystemAuthLogin data) 
	{
		XMLHandlerSystemAuthLogin.data = data;
	}
	
	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		// a parser without namespace support gives the tag only as qName
		if (localName == null || localName.length() == 0) localName = qName;
	    // The buffer restarts at every element, so text of an earlier sibling or the parent does
	    // not mix into the next leaf's value: for <authSid>abc</authSid> endElement reads abc.
	    sb.delete(0, sb.length());
		if (localName.equals("QDocRoot")) {
	        data = new XMLGettersSettersSystemAuthLogin();
	    }
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		// a parser without namespace support gives the tag only as qName
		if (localName == null || localName.length() == 0) localName = qName;
		if (data != null) {
			elementValue = sb.toString();
			if (localName.equalsIgnoreCase("version")){
				data.setVersion(elementValue);
			}else if (localName.equalsIgnoreCase("build")){
				data.setBuild(elementValue);
			}else if (localName.equalsIgnoreCase("QWebPort")){
				data.setWebPort(elementValue);
			}else if (localName.equalsIgnoreCase("QWebSSLPort")){
				data.setWebSSLPort(elementValue);
			}else if (localName.equalsIgnoreCase("webAccessPort")){
				data.setSystemPort(elementValue);
			}else if (localName.equalsIgnoreCase("stunnelPort")){
				data.setSystemSSLPort(elementValue);
			}else if (localName.equalsIgnoreCase("MSV2WebEnabled")){
				data.setMSV2WebEnabled(elementValue);
			}else if (localName.equalsIgnoreCase("QWebSSLEnabled")){
				// QWebSSLEnabled is stored through setMSV2WebSSLEnabled, not a QWeb-named setter.
				data.setMSV2WebSSLEnabled(elementValue);
			}else if (localName.equalsIgnoreCase("QMultimediaEnabled")){
				data.setMultimediaEnabled(elementValue);
			}else if (localName.equalsIgnoreCase("authPassed")){
				data.setAuthPassed(elementValue);
			}else if (localName.equalsIgnoreCase("authSid")){
				data.setAuthSid(elementValue);
			}else if (localName.equalsIgnoreCase("isAdmin")){
				data.setIsAdmin(elementValue);
			}else if (localName.equalsIgnoreCase("errorValue")){
				data.setErrorValue(elementValue);
			}else if (localName.equalsIgnoreCase("QWebEnabled")){
				data.setWebEnable(elementValue);
			}else if (localName.equalsIgnoreCase("QMusicsEnabled")){
				data.setMusicStationEnable(elementValue);
			}				
			// Resetting elementValue has no effect on the next element, which rereads the buffer.
			elementValue = "";
		}
	}
	
	@Override
	public void characters (char[] ch, int start, int length) throws SAXException 
	{
		sb.append(ch,start,length);
	}
	
	
	/*****************************************************************************************
     * This function will fill empty string to those arraylist has nothing.
     *****************************************************************************************/
	private static void fillEmptyString()
	{
		// Every list checked here has a matching branch in endElement; one missing from the reply
		// has size zero and gets a single "" entry.
		if (data.getVersion().size() <= 0)  	      data.setVersion("");
		if (data.getBuild().size() <= 0) 			  data.setBuild("");
		if (data.getWebPort().size() <= 0)  	      data.setWebPort("");
		if (data.getWebSSLPort().size() <= 0) 		  data.setWebSSLPort("");
		if (data.getSystemPort().size() <= 0)  	      data.setSystemPort("");
		if (data.getSystemSSLPort().size() <= 0) 	  data.setSystemSSLPort("");
		if (data.getMSV2WebEnabled().size() <= 0)  	  data.setMSV2WebEnabled("");
		if (data.getMSV2WebSSLEnabled().size() <= 0)  data.setMSV2WebSSLEnabled("");
		if (data.getMultimediaEnabled().size() <= 0)  data.setMultimediaEnabled("");
		if (data.getAuthPassed().size() <= 0)  	      data.setAuthPassed("");
		if (data.getAuthSid().size() <= 0) 			  data.setAuthSid("");
		if (data.getIsAdmin().size() <= 0) 			  data.setIsAdmin("");
		if (data.getErrorValue().size() <= 0) 		  data.setErrorValue("");
		if (data.getWebEnable().size() <= 0) 		  data.setWebEnable("");
		if (data.getMusicStationEnable().size() <= 0) data.setMusicStationEnable("");
	}
	
}
