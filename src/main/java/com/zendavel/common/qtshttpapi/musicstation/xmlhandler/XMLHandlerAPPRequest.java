/*
 * Collects the text of a SAX-parsed reply into one static XMLGettersSettersAPPRequest.
 * startElement empties the text buffer and, on QDocRoot, replaces the shared object; characters
 * gathers text; endElement passes the text of an authPassed element to its setter. Because data is
 * static, every handler instance writes to the same object and a later parse replaces it.
 * getXMLData is read after parsing and first pads an empty authPassed list.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlhandler;

import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAPPRequest;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;


public class XMLHandlerAPPRequest extends DefaultHandler
{
	/**
	 * Shared by every instance and by getXMLData; null until a QDocRoot start or setXMLData gives
	 * it an object.
	 */
	public static XMLGettersSettersAPPRequest data = null;
	String elementValue = null;
	StringBuffer sb = new StringBuffer();
	
	public XMLHandlerAPPRequest() {
		super();
	}
	
	public static XMLGettersSettersAPPRequest getXMLData()
	{
		// Needs data to be non-null, so call it only after a parse has met QDocRoot or after
		// setXMLData.
		fillEmptyString();
		return data;
	}
	
	public static void setXMLData(XMLGettersSettersAPPRequest data) 
	{
		XMLHandlerAPPRequest.data = data;
	}
	
	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		// a parser without namespace support gives the tag only as qName
		if (localName == null || localName.length() == 0) localName = qName;
	    // Clearing at each start means the buffer at endElement holds only text seen since the
	    // latest element began, e.g. "1" for <authPassed>1</authPassed>.
	    sb.delete(0, sb.length());
		if (localName.equals("QDocRoot")) {
	        data = new XMLGettersSettersAPPRequest();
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
		
		if (data.getAuthPassed().size() <= 0)  	      data.setAuthPassed("");
	}
	
}
