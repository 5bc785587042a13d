/*
 * Fills a static XMLGettersSettersLogin from a SAX-parsed login reply. Each element start empties
 * the text buffer and the QDocRoot start creates a new object; characters collects text; each end
 * passes that text to the setter named by the element, ignoring case. Unlike the other handlers,
 * getXMLData returns the object without padding, so a field missing from the reply stays empty.
 * Each closing data element only raises a counter instead of storing text.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlhandler;

import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersLogin;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;


public class XMLHandlerLogin extends DefaultHandler
{
	/**
	 * Shared across instances; a later parse replaces it at its QDocRoot start, and setXMLData can
	 * also set it.
	 */
	public static XMLGettersSettersLogin data = null;
	String elementValue = null;
	StringBuffer sb = new StringBuffer();
	
	public XMLHandlerLogin() {
		super();
	}
	
	/**
	 * Returns null if no QDocRoot has been parsed and setXMLData was not called.
	 */
	public static XMLGettersSettersLogin getXMLData()
	{
		return data;
	}
	
	public static void setXMLData(XMLGettersSettersLogin data) 
	{
		XMLHandlerLogin.data = data;
	}
	
	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		// a parser without namespace support gives the tag only as qName
		if (localName == null || localName.length() == 0) localName = qName;
	    sb.delete(0, sb.length());
		if (localName.equals("QDocRoot")) {
	        data = new XMLGettersSettersLogin();
	    }
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		// a parser without namespace support gives the tag only as qName
		if (localName == null || localName.length() == 0) localName = qName;
		if (data != null) {
			elementValue = sb.toString();
			if (localName.equalsIgnoreCase("status")){
				data.setStatus(elementValue);
			} else if (localName.equalsIgnoreCase("is_admin")){
				data.setIsAdmin(elementValue);
			} else if (localName.equalsIgnoreCase("usr_id")){
				data.setUserId(elementValue);
			} else if (localName.equalsIgnoreCase("sid")){
				data.setSID(elementValue);
			} else if (localName.equalsIgnoreCase("upnp")){
				data.setUPNP(elementValue);
			} else if (localName.equalsIgnoreCase("localplayback")){
				data.setLocalPlayback(elementValue);
			} else if (localName.equalsIgnoreCase("internetradio")){
				data.setInternetRadio(elementValue);
			} else if (localName.equalsIgnoreCase("id3tageditor")){
				data.setID3TagEditor(elementValue);
			} else if (localName.equalsIgnoreCase("playlistmanager")){
				data.setPlaylistManager(elementValue);
			} else if (localName.equalsIgnoreCase("usedsystemaccount")){
				data.setUsedSystemAccount(elementValue);
			} else if (localName.equalsIgnoreCase("MSVersion")){
				data.setMSVersion(elementValue);
			} else if (localName.equalsIgnoreCase("builtinFirmwareVersion")){
				data.setBuiltinFirmwareVersion(elementValue);
			} else if (localName.equalsIgnoreCase("appVersion")){
				data.setAppVersion(elementValue);
			} else if (localName.equalsIgnoreCase("auth")){
				data.setAuth(elementValue);
			} else if (localName.equalsIgnoreCase("account")){
				data.setAccount(elementValue);
			} else if (localName.equalsIgnoreCase("data")){
				data.increaseDataCount();
			}
			elementValue = "";
		}
	}
	
	@Override
	public void characters (char[] ch, int start, int length) throws SAXException 
	{
		sb.append(ch,start,length);
	}	
	
	
}
