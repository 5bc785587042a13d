/*
 * Reads the network address fields of a SAX-parsed reply into a static XMLGettersSettersMediaTool.
 * startElement clears the text buffer and creates a new object at QDocRoot, characters gathers
 * text, and endElement sends the text of status, LANIP, MyCloudNAS, DDNS or EXTIP, matched
 * ignoring case, to the matching setter. getXMLData pads the four address lists with an empty
 * string when they are empty; status is not padded.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlhandler;

import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaTool;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;


public class XMLHandlerMediaTool extends DefaultHandler
{
	/**
	 * Shared by all instances; set by the QDocRoot start or by setXMLData.
	 */
	public static XMLGettersSettersMediaTool data = null;
	String elementValue = null;
	StringBuffer sb = new StringBuffer();
	
	public XMLHandlerMediaTool() {
		super();
	}
	
	public static XMLGettersSettersMediaTool getXMLData()
	{
		// Requires data to be non-null, so call it after a parse that met QDocRoot or after
		// setXMLData.
		fillEmptyString();
		return data;
	}
	
	public static void setXMLData(XMLGettersSettersMediaTool data) 
	{
		XMLHandlerMediaTool.data = data;
	}
	
	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		// a parser without namespace support gives the tag only as qName
		if (localName == null || localName.length() == 0) localName = qName;
	    sb.delete(0, sb.length());
		if (localName.equals("QDocRoot")) {
	        data = new XMLGettersSettersMediaTool();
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
				}else if (localName.equalsIgnoreCase("LANIP")){
					data.setLanIP(elementValue);
				}else if (localName.equalsIgnoreCase("MyCloudNAS")){
					data.setMyCloudNas(elementValue);
				}else if (localName.equalsIgnoreCase("DDNS")){
					data.setDDNS(elementValue);
				}else if (localName.equalsIgnoreCase("EXTIP")){
					data.setExtIP(elementValue);
				}						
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
		// Each list of size zero gets one "" entry, so a reply without, say, DDNS still yields a
		// value for it.
		if (data.getLanIP().size() <= 0)  	data.setLanIP("");
		if (data.getMyCloudNas().size() <= 0) 		data.setMyCloudNas("");
		if (data.getDDNS().size() <= 0)  	data.setDDNS("");
		if (data.getExtIP().size() <= 0) 		data.setExtIP("");
	}
}
