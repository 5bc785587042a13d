/*
 * Parses a paged media list reply into a static XMLGettersSettersMediaList whose per-field lists
 * hold one entry per record. startElement empties the text buffer and, at QDocRoot, starts a new
 * object; characters appends text; endElement stores the buffered text through the setter matching
 * the element name, ignoring case. Each closing data element raises the record count and then adds
 * one empty string to each record list shorter than that count. So, when each record has each
 * field at most once, index i in every list refers to record i even if a record lacks some fields.
 * getXMLData pads once more before returning.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlhandler;

import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;


public class XMLHandlerMediaList extends DefaultHandler
{
	/**
	 * Static: all handler instances and callers of getXMLData share one object, replaced at each
	 * QDocRoot start.
	 */
	public static XMLGettersSettersMediaList data = null;
	String elementValue = null;
	StringBuffer sb = new StringBuffer();
	
	public XMLHandlerMediaList() {
		super();
	}
	
	/**
	 * Padding again here uses the same count, so lists already aligned at the last closing data
	 * are unchanged; data must be non-null.
	 */
	public static XMLGettersSettersMediaList getXMLData()
	{
		fillEmptyString();
		return data;
	}
	
	public static void setXMLData(XMLGettersSettersMediaList data) 
	{
		XMLHandlerMediaList.data = data;
	}
	
	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		// a parser without namespace support gives the tag only as qName
		if (localName == null || localName.length() == 0) localName = qName;
	    // Text is collected from the start of the latest element, so for a leaf such as
	    // <Title>Song</Title> the buffer reads Song at its end.
	    sb.delete(0, sb.length());
		if (localName.equals("QDocRoot")) {
	        data = new XMLGettersSettersMediaList();
	    }
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		// a parser without namespace support gives the tag only as qName
		if (localName == null || localName.length() == 0) localName = qName;
		if (data != null) {
			elementValue = sb.toString();
			// status, TotalCounts, CurrPage and PageSize describe the whole page and are not
			// padded by fillEmptyString.
			if (localName.equalsIgnoreCase("status")){
				data.setStatus(elementValue);
			}else if (localName.equalsIgnoreCase("TotalCounts")){
				data.setTotalCounts(elementValue);
			}else if (localName.equalsIgnoreCase("CurrPage")){
				data.setCurrentPage(elementValue);
			}else if (localName.equalsIgnoreCase("PageSize")){
				data.setPageSize(elementValue);
			}else if (localName.equalsIgnoreCase("data")){							
				// The count must rise before padding: for the first record, closing data makes the
				// count 1, so a record with Title and Artist but no Genre leaves Genre at size 0,
				// which is below 1, and it gets "".
				data.increaseDataCount();
				fillEmptyString();
			}else if (localName.equalsIgnoreCase("Title")){							
				data.setTitle(elementValue);
			}else if (localName.equalsIgnoreCase("Artist")){							
				data.setArtist(elementValue);
			}else if (localName.equalsIgnoreCase("FileName")){							
				data.setFileName(elementValue);
			}else if (localName.equalsIgnoreCase("FileType")){							
				data.setFileType(elementValue);
			}else if (localName.equalsIgnoreCase("Extension")){							
				data.setExtension(elementValue);
			}
			
			else if (localName.equalsIgnoreCase("audio_playtime")){							
				data.setAudioPlayTime(elementValue);
			}else if (localName.equalsIgnoreCase("favorite")){							
				data.setFavorite(elementValue);
			}else if (localName.equalsIgnoreCase("Genre")){							
				data.setGenre(elementValue);
			}else if (localName.equalsIgnoreCase("ImagePath")){							
				data.setImagePath(elementValue);
			}else if (localName.equalsIgnoreCase("LinkID")){							
				data.setLinkID(elementValue);
			}else if (localName.equalsIgnoreCase("Path")){							
				data.setPath(elementValue);
			}else if (localName.equalsIgnoreCase("SongID")){							
				data.setSongID(elementValue);
			}else if (localName.equalsIgnoreCase("Tracknumber")){							
				data.setTrackNumber(elementValue);
			}else if (localName.equalsIgnoreCase("Year")){							
				data.setYear(elementValue);
			}else if (localName.equalsIgnoreCase("url")){							
				data.setURL(elementValue);
			}else if (localName.equalsIgnoreCase("Public")){							
				data.setPublicValue(elementValue);
			}else if (localName.equalsIgnoreCase("Albumartist")){							
				data.setAlbumArtist(elementValue);
			}else if (localName.equalsIgnoreCase("UseCount")){							
				data.setUserCount(elementValue);
			}else if (localName.equalsIgnoreCase("FilePath")){							
				data.setFilePath(elementValue);
			}else if (localName.equalsIgnoreCase("Formatid")){							
				data.setFormatID(elementValue);
			}else if (localName.equalsIgnoreCase("MediaType")){							
				data.setMediaType(elementValue);
			}else if (localName.equalsIgnoreCase("iOrderNr")){							
				data.setIOrderNr(elementValue);
			}else if (localName.equalsIgnoreCase("did")){							
				data.setDid(elementValue);
			}else if (localName.equalsIgnoreCase("Rating")){							
				data.setRating(elementValue);
			}
			elementValue = "";
		}
	}
	
	@Override
	public void characters (char[] ch, int start, int length) throws SAXException 
	{
		// A parser may deliver one text value in several chunks; appending joins them until the
		// next element start clears the buffer.
		sb.append(ch,start,length);
	}
	
	
	/*****************************************************************************************
     * This function will fill empty string to those arraylist has nothing.
     *****************************************************************************************/
	private static void fillEmptyString()
	{
		// The record count reached at each closing data is the target length, and each list below
		// it gets one "" added. Example: after two records where only the first had Year, Year has
		// size 1, below 2, and receives "" as its second entry. A list already at or above the
		// count is left unchanged.
		int iCount =  data.getDataCount();
		if (data.getTitle().size() < iCount)  	         data.setTitle("");
		if (data.getArtist().size() < iCount) 			 data.setArtist("");
		if (data.getFileName().size() < iCount)          data.setFileName("");
		if (data.getFileType().size() < iCount)  	     data.setFileType("");
		if (data.getExtension().size() < iCount)  		 data.setExtension("");
		

		if (data.getAudioPlayTime().size() < iCount)     data.setAudioPlayTime("");
		if (data.getFavorite().size() < iCount)  	     data.setFavorite("");
		if (data.getGenre().size() < iCount)  			 data.setGenre("");
		if (data.getImagePath().size() < iCount)     	 data.setImagePath("");
		if (data.getLinkID().size() < iCount)  	         data.setLinkID("");
		if (data.getPath().size() < iCount)  			 data.setPath("");
		if (data.getSongID().size() < iCount)     	     data.setSongID("");
		if (data.getTrackNumber().size() < iCount)   	 data.setTrackNumber("");
		if (data.getYear().size() < iCount)  			 data.setYear("");
		if (data.getURL().size() < iCount)     			 data.setURL("");
		if (data.getPublicValue().size() < iCount)  	 data.setPublicValue("");
		if (data.getAlbumArtist().size() < iCount)  	 data.setAlbumArtist("");
		if (data.getUserCount().size() < iCount)  		 data.setUserCount("");
		// Checks the FilePath list length and pads FilePath, so the FilePath list is kept
		// aligned by this line.
		if (data.getFilePath().size() < iCount)     	 data.setFilePath("");
		if (data.getFormatId().size() < iCount)         data.setFormatID("");
		if (data.getMediaType().size() < iCount)         data.setMediaType("");
		if (data.getIOrderNr().size() < iCount)  		 data.setIOrderNr("");
		if (data.getDid().size() < iCount)     			 data.setDid("");	
		if (data.getRating().size() < iCount)     			 data.setRating("");	
	}
	
}
