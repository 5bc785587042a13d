/*
 * Maps the elements of a local playback reply onto a static XMLGettersSettersLocalPlayback during
 * SAX parsing, then hands that object out. startElement clears the shared text buffer and creates
 * a fresh object at the QDocRoot start. characters appends each text chunk, so text split across
 * several callbacks is joined. endElement matches the element name, ignoring case, against twelve
 * fields and passes the buffered text to the matching setter. getXMLData then pads any list left
 * empty, so fields absent from the reply read as an empty string.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlhandler;

import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersLocalPlayback;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;


public class XMLHandlerLocalPlayback extends DefaultHandler
{
	/**
	 * Static, so all instances fill it and getXMLData returns the same object; a new parse
	 * replaces it at its QDocRoot.
	 */
	public static XMLGettersSettersLocalPlayback data = null;
	String elementValue = null;
	StringBuffer sb = new StringBuffer();
	
	public XMLHandlerLocalPlayback() {
		super();
	}
	
	public static XMLGettersSettersLocalPlayback getXMLData()
	{
		fillEmptyString();
		return data;
	}
	
	public static void setXMLData(XMLGettersSettersLocalPlayback data) 
	{
		XMLHandlerLocalPlayback.data = data;
	}
	
	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		// a parser without namespace support gives the tag only as qName
		if (localName == null || localName.length() == 0) localName = qName;
	    sb.delete(0, sb.length());
		// The root name is compared with case, unlike the field names in endElement; if the root
		// is named otherwise, data keeps the object it held before.
		if (localName.equals("QDocRoot")) {
	        data = new XMLGettersSettersLocalPlayback();
	    }
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		// a parser without namespace support gives the tag only as qName
		if (localName == null || localName.length() == 0) localName = qName;
		// Elements closed while data is still null are ignored.
		if (data != null) {
			elementValue = sb.toString();
			// Element names not listed here, including QDocRoot itself, fall through with no
			// setter called.
			if (localName.equalsIgnoreCase("status")){
				data.setStatus(elementValue);
			} else if (localName.equalsIgnoreCase("action")){
				data.setAction(elementValue);
			}else if (localName.equalsIgnoreCase("volume")){
				data.setVolume(elementValue);
			}else if (localName.equalsIgnoreCase("sourcepath")){
				data.setSourcePath(elementValue);
			}else if (localName.equalsIgnoreCase("filepath")){
				data.setFilePath(elementValue);
			}else if (localName.equalsIgnoreCase("lastplayedtime")){
				data.setLastPlayedTime(elementValue);
			}else if (localName.equalsIgnoreCase("checksoundenable")){
				data.setCheckSoundEnable(elementValue);
			}else if (localName.equalsIgnoreCase("nextmusic")){
				data.setNextMusic(elementValue);
			}else if (localName.equalsIgnoreCase("repeatmode")){
				data.setRepeatMode(elementValue);
			}else if (localName.equalsIgnoreCase("pausetime")){
				data.setPauseTime(elementValue);
			}else if (localName.equalsIgnoreCase("totaltime")){
				data.setTotalTime(elementValue);
			}else if (localName.equalsIgnoreCase("errorcode")){
				data.setErrorCode(elementValue);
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
		// A list of size zero means the reply had no such element; calling its setter with ""
		// gives it an entry, while a list that already has one is left alone.
		if (data.getStatus().size() <= 0)  	          data.setStatus("");
		if (data.getAction().size() <= 0) 			  data.setAction("");
		if (data.getVolume().size() <= 0)             data.setVolume("");
		if (data.getSourcePath().size() <= 0)  	      data.setSourcePath("");
		if (data.getFilePath().size() <= 0) 		  data.setFilePath("");
		if (data.getLastPlayedTime().size() <= 0)     data.setLastPlayedTime("");
		if (data.getCheckSoundEnable().size() <= 0)   data.setCheckSoundEnable("");
		if (data.getNextMusic().size() <= 0)   		  data.setNextMusic("");
		if (data.getRepeatMode().size() <= 0) 		  data.setRepeatMode("");
		if (data.getPauseTime().size() <= 0)  	      data.setPauseTime("");
		if (data.getTotalTime().size() <= 0)   		  data.setTotalTime("");
		if (data.getErrorCode().size() <= 0) 		  data.setErrorCode("");
	}
	
}
