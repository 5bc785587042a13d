/*
 * Parses a network request reply with SAX and keeps only its authPassed text, stored in a static
 * XMLGettersSettersNetworkRequest. Each element start empties the buffer and the QDocRoot start
 * replaces the object; characters appends text. On each end the buffered text goes to
 * setAuthPassed when the element is authPassed, matched ignoring case, and other elements are
 * ignored. getXMLData adds an empty entry if authPassed never appeared.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlhandler;

import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersNetworkRequest;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;


public class XMLHandlerNetworkRequest extends DefaultHandler
{
	/**
	 * Static, so every instance writes into one object and getXMLData reads it.
	 */
	public static XMLGettersSettersNetworkRequest data = null;
	String elementValue = null;
	StringBuffer sb = new StringBuffer();
	
	public XMLHandlerNetworkRequest() {
		super();
	}
	
	public static XMLGettersSettersNetworkRequest getXMLData()
	{
		fillEmptyString();
		return data;
	}
	
	public static void setXMLData(XMLGettersSettersNetworkRequest data) 
	{
		XMLHandlerNetworkRequest.data = data;
	}
	
	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		// a parser without namespace support gives the tag only as qName
		if (localName == null || localName.length() == 0) localName = qName;
	    sb.delete(0, sb.length());
		// Exact, case-sensitive match, whereas endElement ignores case.
		if (localName.equals("QDocRoot")) {
	        data = new XMLGettersSettersNetworkRequest();
	    }
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		// a parser without namespace support gives the tag only as qName
		if (localName == null || localName.length() == 0) localName = qName;
		if (data != null) {
			elementValue = sb.toString();
			if (localName.equalsIgnoreCase("authPassed")){
				data.setAuthPassed(elementValue);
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
		
		// data must be non-null here: call getXMLData only after QDocRoot was parsed or setXMLData
		// was given an object.
		if (data.getAuthPassed().size() <= 0)  	      data.setAuthPassed("");
	}
	
}
