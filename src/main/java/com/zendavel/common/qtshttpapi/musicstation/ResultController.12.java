package com.zendavel.common.qtshttpapi.musicstation;

import android.graphics.Bitmap;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerMediaList;
import com.zendavel.common.qtshttpapi.util.ResultEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Music list, cover and playlist request methods: each builds a command URL, runs it
 * and reports the outcome to a listener as a numeric result code.
 */
public class ResultController {
    private String hostip = "127.0.0.1";
    private int port = 8080;
    private boolean useSSL = false;
    private int timeout;

    private String serverUserId = "";
    private String session_id;

	// Get my favorite list
    public void getMyFavorite(ResultEventListener listener,int timeout)
	{
		if(checkPrecondition() == 1)
		{			
			String msg = null;
			resetSessionID();

			msg = String.format(""+"://%s:%d/musicstation/api/medialist_api.php?act=list" +"&type=myfavorite"+"&sid=%s", hostip, port, session_id);
			DebugLog.log("command -> "+msg);

			String[] result = Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();

			if(result != null)
			{
		 		if(result[0].equals(String.valueOf(1)))
		 		{
					if(result[1] != null)
					{
						ByteArrayInputStream result_stream;				
						result_stream = new ByteArrayInputStream(
						 		 result[1].getBytes());
						try
						{
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp;

							sp = spf.newSAXParser();
							XMLReader xr = sp.getXMLReader();
							if(xr!=null)
							{
								xr.setContentHandler(new XMLHandlerMediaList());
								InputSource isrc = new InputSource();
								isrc.setByteStream(result_stream);
								xr.parse(isrc);
				
								XMLGettersSettersMediaList xmlParser = XMLHandlerMediaList.getXMLData();

								String cmdResult = (String) xmlParser.getStatus().get(0);
				
								if(cmdResult.equals("1"))
								{
									int datalen = xmlParser.getDataCount();
									HashMap<String, String>[] dataHashList = new HashMap[datalen];
									
									String totalCounts = "";
									String currPage = "";
									String pageSize = "";
									String file_name = "";
									String file_type = "";
									String extension = "";
									String link_id = "";
									String song_id = "";
									String image_path = "";
									String audio_playtime = "";
									String title = "";
									String artist = "";
									String album = "";
									String tracknumber = "";
									String genre = "";
									String year = "";
									String favorite = "";
									String path = "";

									if(datalen > 0)
									{
										if(xmlParser.getTotalCounts().size() > 0)
											totalCounts = (String) xmlParser.getTotalCounts().get(0);
										
										if(xmlParser.getCurrentPage().size() > 0)
											currPage = (String) xmlParser.getCurrentPage().get(0);
										
										if(xmlParser.getPageSize().size() > 0)
											pageSize = (String) xmlParser.getPageSize().get(0);
										
										for(int i = 0;i < datalen; i++)
										{
											if(xmlParser.getFileName().size() > 0)
												file_name = (String) xmlParser.getFileName().get(i);

											if(xmlParser.getFileType().size() > 0)
												file_type = (String) xmlParser.getFileType().get(i);

											if(xmlParser.getExtension().size() > 0)
												extension = (String) xmlParser.getExtension().get(i);

											if(xmlParser.getLinkID().size() > 0)
												link_id = (String) xmlParser.getLinkID().get(i);

											if(xmlParser.getSongID().size() > 0)
												song_id = (String) xmlParser.getSongID().get(i);

											image_path = String.format(""+((useSSL)?"https":"http")+"://%s:%d/musicstation/" + ((xmlParser.getImagePath().size() > 0)?(String) xmlParser.getImagePath().get(i):""), hostip, port);
											
											if(xmlParser.getAudioPlayTime().size() > 0)
												audio_playtime = (String) xmlParser.getAudioPlayTime().get(i);

											if(xmlParser.getTitle().size() > 0)
												title = (String) xmlParser.getTitle().get(i);

											if(xmlParser.getArtist().size() > 0)
												artist = (String) xmlParser.getArtist().get(i);

											if(xmlParser.getAlbum().size() > 0)
												album = (String) xmlParser.getAlbum().get(i);

											if(xmlParser.getTrackNumber().size() > 0)
												tracknumber = (String) xmlParser.getTrackNumber().get(i);

											if(xmlParser.getGenre().size() > 0)
												genre = (String) xmlParser.getGenre().get(i);

											if(xmlParser.getYear().size() > 0)
												year = (String) xmlParser.getYear().get(i);

											if(xmlParser.getFavorite().size() > 0)
												favorite = (String) xmlParser.getFavorite().get(i);

											path = String.format(""+((useSSL)?"https":"http")+"://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", hostip, port, session_id, link_id, extension);

											dataHashList[i] = new HashMap<String, String>();
											dataHashList[i].put("TotalCounts", totalCounts);
											dataHashList[i].put("CurrPage", currPage);
											dataHashList[i].put("PageSize", pageSize);
											dataHashList[i].put("FileName", file_name);
											dataHashList[i].put("FileType", file_type);
											dataHashList[i].put("Extension", extension);
											dataHashList[i].put("LinkID", link_id);
											dataHashList[i].put("SongID", song_id);
											dataHashList[i].put("ImagePath", image_path);
											dataHashList[i].put("audio_playtime", audio_playtime);
											dataHashList[i].put("Title", title);
											dataHashList[i].put("Artist", artist);
											dataHashList[i].put("Album", album);
											dataHashList[i].put("Tracknumber", tracknumber);
											dataHashList[i].put("Genre", genre);
											dataHashList[i].put("Year", year);
											dataHashList[i].put("favorite", favorite);
											dataHashList[i].put("Path", path);
						 				}
				 					}
				
				 					hash.put("GetFileList", dataHashList);
									listener.executeFinished(1, hash);
				 				}
				 				else
				 				{
									listener.executeFinished(9, null);
				 				}
							}
							else
							{
								listener.executeFinished(6, null);
							}
						}
						catch (ParserConfigurationException e)
						{
						 	e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch (SAXException e)
						{
						 	e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch (IOException e)
						{
						 	e.printStackTrace();
							listener.executeFinished(8, null);
						}				
					}
					else
					{
						listener.executeFinished(7, null);
					}
				} 
				else if(result[0].equals(String.valueOf(2)))
				{
					if(result[1] != null)
					{
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					}
					else
					{
						listener.executeFinished(8, null);
					}
				} 
				else if(result[0].equals(String.valueOf(3)))
				{
					listener.executeFinished(5, null);
				}
				else if(result[0].equals(String.valueOf(4)))
				{
					listener.executeFinished(4, null);
				}
				else if(result[0].equals(String.valueOf(8)))
				{
					listener.executeFinished(8, null);
				}
			}
			else
			{
				listener.executeFinished(8, null);
			}
		}
		else
		{
		    listener.executeFinished(2, null);
		}
	}	


	public Bitmap getAudioCover(ResultEventListener listener, String imagePath, boolean largeImage) throws OutOfMemoryError, Exception {
		return getAudioCover(listener, imagePath, largeImage, timeout);
	}
	// Get audio cover art
	// input param: largeImage - request the larger cover image
	public Bitmap getAudioCover(ResultEventListener listener, String imagePath, boolean largeImage,int timeout) throws OutOfMemoryError, Exception 
	{	
		Bitmap bitmapResult = null;
		
		if(checkPrecondition() == 1 && imagePath != null && !imagePath.equals(""))
		{
			String msg = null;
			resetSessionID();
			
			if(imagePath.contains("http://")||imagePath.contains("https://"))
			{
				//check file is png
				int idxOfColon = imagePath.indexOf(":");
				if(imagePath.contains(".png"))
				{
					msg = imagePath.substring(idxOfColon);
				}
				else if(imagePath.contains("imagepath"))
				{
					int idx = imagePath.indexOf("=");
					if(!imagePath.substring(idx).equals(""))
					{
						msg = imagePath.substring(idxOfColon) + "&sid="+session_id;
						if(largeImage)
							msg += "&size=l";
						else
							msg += "&size=s";
					}
					else
					{
						return bitmapResult;
					}
				}
				else
				{
					return bitmapResult;
				}
			}
			else
			{
				if(largeImage)
					msg = String.format(""+"://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s"+"&sid=%s&size=l", hostip, port, imagePath, session_id);
				else
					msg = String.format(""+"://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s"+"&sid=%s&size=s", hostip, port, imagePath, session_id);
			}

			DebugLog.log("command -> "+msg);

			bitmapResult = getBitmap_Execution(msg, timeout);

			if(bitmapResult!=null)
			{
			    listener.executeFinished(1, null);
			}
			else
			{
			    listener.executeFinished(3, null);
			}
			
		}
		else
		{
		    listener.executeFinished(2, null);
		}
		
		return bitmapResult;
	}

    // Add media to server public play list.
    public void addToPublicPlaylist(ResultEventListener listener,String playlistName,String postXML){
    	addToPublicPlaylist(listener, playlistName, postXML, timeout);
    }
    public void addToPublicPlaylist(ResultEventListener listener,String playlistName,String postXML,int timeout)
    {
        if(checkPrecondition() == 1)
        {
            String msg = "";
            resetSessionID();

            try {
                msg = String.format(""+"://%s:%d/musicstation/api/mediatool_api.php?act=add" +"&type=public_playlist"+ "&sid=%s&userid=%s&playlistname=%s&postxml=%s", hostip, port, session_id, serverUserId, URLEncoder.encode(playlistName, "UTF-8"), postXML);
            } catch (UnsupportedEncodingException e1) {            
                e1.printStackTrace();
            }
            
            DebugLog.log("command -> "+msg);

            String[] result = Command_Execution(msg, timeout);
            
            HashMap<String, Object> hash = new HashMap<String, Object>();
            
            if(result != null)
            {
                if(result[0].equals(String.valueOf(1)))
                {
                    if(result[1] != null)
                    {
                        ByteArrayInputStream result_stream;
                        result_stream = new ByteArrayInputStream(result[1].getBytes());
                        // check parse status
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try
                        {
                            DocumentBuilder builder =  factory.newDocumentBuilder() ;
                            Document doc = builder.parse(result_stream);
                            String status = xmlParser(doc, "status");
                            
                            if( status != null && status.equals("1"))
                            {
                                listener.executeFinished(1, null);
                            }
                            return;
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }                                   
                        listener.executeFinished(9, null);
                    }
                    else
                    {
                        listener.executeFinished(7, null);
                    }
                } 
                else if(result[0].equals(String.valueOf(2)))
                {
                    if(result[1] != null)
                    {
                        hash.clear();
                        hash.put("command_result_error", result[1]);
                        listener.executeFinished(3, hash);
                    }
                    else
                    {
                        listener.executeFinished(8, null);
                    }
                } 
                else if(result[0].equals(String.valueOf(3)))
                {
                    listener.executeFinished(5, null);
                }
                else if(result[0].equals(String.valueOf(4)))
                {
                    listener.executeFinished(4, null);
                }
                else if(result[0].equals(String.valueOf(8)))
                {
                    listener.executeFinished(8, null);
                }
            }
            else
            {
                listener.executeFinished(8, null);
            }
        }
        else
        {
            listener.executeFinished(2, null);
        }
        
    }
    
   
    public void addToPublicPlaylist(ResultEventListener listener,String playlistName,int[] linkIdList){
    	addToPublicPlaylistMethod2(listener, playlistName, linkIdList, timeout);
    }
    public void addToPublicPlaylistMethod2(ResultEventListener listener,String playlistName,int[] linkIdList,int timeout)
    {
    	if(checkPrecondition() == 1)
        {
    		if(listener != null && playlistName != null && !playlistName.equals("")){
    			
    			// comma-separated list of link ids
    			String linklidListString = "";
    			if(linkIdList != null && linkIdList.length>0){
    			    for(int i=0;i<linkIdList.length;i++){
    			    	linklidListString += linkIdList[i];
                        if(i < (linkIdList.length-1))
                        	linklidListString += ",";
                    }
    			}
    			
    			resetSessionID();

                String msg = "";
                try {
                    msg = String.format(""+"://%s:%d/musicstation/api/mediatool_api.php?act=add" +"&type=public_playlist"+ "&sid=%s&userid=%s&playlistname=%s&linkidlist=%s", hostip, port, session_id, serverUserId, URLEncoder.encode(playlistName, "UTF-8"), linklidListString);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
	            DebugLog.log("command -> "+msg);
	
	            String[] result = Command_Execution(msg, timeout);
	            
	            HashMap<String, Object> hash = new HashMap<String, Object>();
	            
	            if(result != null)
	            {
	                if(result[0].equals(String.valueOf(1)))
	                {
	                    if(result[1] != null)
	                    {
	                        ByteArrayInputStream result_stream;
	                        result_stream = new ByteArrayInputStream(result[1].getBytes());
	                        // check parse status
	                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                        try
	                        {
	                            DocumentBuilder builder =  factory.newDocumentBuilder() ;
	                            Document doc = builder.parse(result_stream);
	                            String status = xmlParser(doc, "status");
	                            
	                            if( status != null && status.equals("1"))
	                            {
	                                listener.executeFinished(1, null);
	                            }
	                            return;
	                        } catch (ParserConfigurationException e) {
	                            e.printStackTrace();
	                        } catch (SAXException e) {
	                            e.printStackTrace();
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                        }                                   
	                        listener.executeFinished(9, null);
	                    }
	                    else
	                    {
	                        listener.executeFinished(7, null);
	                    }
	                } 
	                else if(result[0].equals(String.valueOf(2)))
	                {
	                    if(result[1] != null)
	                    {
	                        hash.clear();
	                        hash.put("command_result_error", result[1]);
	                        listener.executeFinished(3, hash);
	                    }
	                    else
	                    {
	                        listener.executeFinished(8, null);
	                    }
	                } 
	                else if(result[0].equals(String.valueOf(3)))
	                {
	                    listener.executeFinished(5, null);
	                }
	                else if(result[0].equals(String.valueOf(4)))
	                {
	                    listener.executeFinished(4, null);
	                }
	                else if(result[0].equals(String.valueOf(8)))
	                {
	                    listener.executeFinished(8, null);
	                }
	            }
	            else
	            {
	                listener.executeFinished(8, null);
	            }
    		}
    		else
    		{
    			listener.executeFinished(10, null);
    		}
    	}
        else
        {
            listener.executeFinished(2, null);
        }
    }
    
    // Add media to server user play list.
    public void addToUserPlaylist(ResultEventListener listener,String playlistName,String postXML){
    	addToUserPlaylist(listener, playlistName, postXML, timeout);
    }
    public void addToUserPlaylist(ResultEventListener listener,String playlistName,String postXML,int timeout)
    {
        if(checkPrecondition() == 1)
        {
            String msg = "";
            resetSessionID();
            try {
                msg = String.format(""+"://%s:%d/musicstation/api/mediatool_api.php?act=add" +"&type=user_playlist"+ "&sid=%s&userid=%s&playlistname=%s&postxml=%s", hostip, port, session_id, serverUserId, URLEncoder.encode(playlistName, "UTF-8"), postXML);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            
            DebugLog.log("command -> "+msg);

            String[] result = Command_Execution(msg, timeout);
            
            HashMap<String, Object> hash = new HashMap<String, Object>();
            
            if(result != null)
            {
                if(result[0].equals(String.valueOf(1)))
                {
                    if(result[1] != null)
                    {
                        ByteArrayInputStream result_stream;
                        result_stream = new ByteArrayInputStream(result[1].getBytes());
                        // check parse status
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try
                        {
                            DocumentBuilder builder =  factory.newDocumentBuilder() ;
                            Document doc = builder.parse(result_stream);
                            String status = xmlParser(doc, "status");
                            if(status != null && status.equals("1"))
                            {
                                listener.executeFinished(1, null);
                            }
                            return;
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        listener.executeFinished(9, null);
                    }
                    else
                    {
                        listener.executeFinished(7, null);
                    }
                } 
                else if(result[0].equals(String.valueOf(2)))
                {
                    if(result[1] != null)
                    {
                        hash.clear();
                        hash.put("command_result_error", result[1]);
                        listener.executeFinished(3, hash);
                    }
                	else
                    {
                        listener.executeFinished(8, null);
                    }
                } 
                else if(result[0].equals(String.valueOf(3)))
                {
                    listener.executeFinished(5, null);
                }
                else if(result[0].equals(String.valueOf(4)))
                {
                    listener.executeFinished(4, null);
                }
                else if(result[0].equals(String.valueOf(8)))
                {
                    listener.executeFinished(8, null);
                }
            }
            else
            {
                listener.executeFinished(8, null);
            } 
        }
        else
        {
            listener.executeFinished(2, null);
        }
        
    }
    
    
    public void addToUserPlaylist(ResultEventListener listener,String playlistName,int[] linkIDList){
    	addToUserPlaylistMethod2(listener, playlistName, linkIDList, timeout);
    }
    public void addToUserPlaylistMethod2(ResultEventListener listener,String playlistName,int[] linkIDList,int timeout)
    {
    	if(checkPrecondition() == 1)
        {
    	    if(listener != null && playlistName != null && !playlistName.equals(""))
    		{
	    		// comma-separated list of link ids
	    		String linklidListString = "";
    			if(linkIDList != null && linkIDList.length>0){
    			    for(int i=0;i<linkIDList.length;i++){
    			    	linklidListString += linkIDList[i];
                        if(i < (linkIDList.length-1))
                        	linklidListString += ",";
                    }
    			}
    			
    			resetSessionID();

                String msg = "";
                try {
                    msg = String.format(""+"://%s:%d/musicstation/api/mediatool_api.php?act=add" +"&type=user_playlist"+ "&sid=%s&userid=%s&playlistname=%s&linkidlist=%s", hostip, port, session_id, serverUserId, URLEncoder.encode(playlistName, "UTF-8"), linklidListString);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
	            DebugLog.log("command -> "+msg);
	
	            String[] result = Command_Execution(msg, timeout);
	            
	            HashMap<String, Object> hash = new HashMap<String, Object>();
	            
	            if(result != null)
	            {
	                if(result[0].equals(String.valueOf(1)))
	                {
	                    if(result[1] != null)
	                    {
	                        ByteArrayInputStream result_stream;
	                        result_stream = new ByteArrayInputStream(result[1].getBytes());
	                        // check parse status
	                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                        try
	                        {
	                            DocumentBuilder builder =  factory.newDocumentBuilder() ;
	                            Document doc = builder.parse(result_stream);
	                            String status = xmlParser(doc, "status");
	                            if(status != null && status.equals("1"))
	                            {
	                                listener.executeFinished(1, null);
	                            }
	                            return;
	                        } catch (ParserConfigurationException e) {
	                            e.printStackTrace();
	                        } catch (SAXException e) {
	                            e.printStackTrace();
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                        }
	
	                        listener.executeFinished(9, null);
	                    }
	                    else
	                    {
	                        listener.executeFinished(7, null);
	                    }
	                } 
	                else if(result[0].equals(String.valueOf(2)))
	                {
	                    if(result[1] != null)
	                    {
	                        hash.clear();
	                        hash.put("command_result_error", result[1]);
	                        listener.executeFinished(3, hash);
	                    }
	                	else
	                    {
	                        listener.executeFinished(8, null);
	                    }
	                } 
	                else if(result[0].equals(String.valueOf(3)))
	                {
	                    listener.executeFinished(5, null);
	                }
	                else if(result[0].equals(String.valueOf(4)))
	                {
	                    listener.executeFinished(4, null);
	                }
	                else if(result[0].equals(String.valueOf(8)))
	                {
	                    listener.executeFinished(8, null);
	                }
	            }
	            else
	            {
	                listener.executeFinished(8, null);
	            }
    		}
    		else
    		{
    			listener.executeFinished(10, null);
    		}
    	}
        else
        {
            listener.executeFinished(2, null);
        }
    }
    
}
