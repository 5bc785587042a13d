package com.zendavel.common.qtshttpapi.musicstation;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerMediaList;
import com.zendavel.common.qtshttpapi.util.ResultEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Builds Music Station list requests for the host, port and session held in this object, parses
 * the XML reply and reports the outcome to a ResultEventListener as an integer code plus an
 * optional map.
 */
public class ResultController 
{
	private String hostip = "127.0.0.1";
	private int port=8080;
	private boolean useSSL = false;
	private String session_id;
	private int timeout;
	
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

}
