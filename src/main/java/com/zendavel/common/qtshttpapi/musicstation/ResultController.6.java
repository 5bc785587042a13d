package com.zendavel.common.qtshttpapi.musicstation;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerMediaList;
import com.zendavel.common.qtshttpapi.util.ResultEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResultController {
	private String session_id;
	private String hostip = "127.0.0.1";
	private int port = 8080;
	private boolean useSSL = false;
	private int timeout;

	/**
	 * 
	 * Get artist list from Music station
	 * 
	 * @param listener Result listener
	 * @param pagesize The number of item to show in a page.
	 * @param currpage The current page number
	 * @param timeout The TimeOut seconds, it must greater than zero.
	 */
	public void getArtistList(ResultEventListener listener,int pagesize, int currpage, int timeout)
	{
		if (checkPrecondition() == 1)
		{
			if (listener != null && timeout > 0)
			{
				// The session id is reset before the URL is built, so the URL carries the current
				// sid.
				resetSessionID();
				{
					// The scheme is left out of the command; Command_Execution is given only what
					// follows it.
					String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s", hostip, port, session_id);
					// Paging parameters are sent only for a positive page size; otherwise the
					// server's default paging applies.
					if (pagesize > 0)
					{
						//1. pagesize parameter
						command += "&pagesize=" + pagesize;
						 
						//2. currpage parameter
						command += "&currpage=";
						// A negative page is clamped to 0, so currpage -3 is sent as
						// "&currpage=0".
						if (currpage < 0)
							currpage = 0;
						command += currpage;
					}
					
					DebugLog.log("command -> " + command);
					
					String result_data[] = Command_Execution(command, timeout);
					
					HashMap<String, Object> result_hash_map = new HashMap<String, Object>();
					
					// result_data[0] holds the process state, result_data[1] the returned data
					if (result_data == null)
					{
						listener.executeFinished(8, null);
					}
					else if (result_data[0].equals(String.valueOf(1)) == true)
					{
						// State "1" means the request went through; a missing body is reported as
						// 7, which is distinct from a failed parse.
						if (result_data[1] == null)
							listener.executeFinished(7, null);
						else
						{
							// getBytes() uses the platform default charset, and the parser then
							// decodes the bytes itself, so non-ASCII titles depend on both
							// agreeing.
							ByteArrayInputStream result_data_stream = new ByteArrayInputStream(result_data[1].getBytes());
							try
							{
								// The factory turns off external entities and external DTD
								// loading, so a response cannot make the parser fetch other
								// resources.
								SAXParserFactory spf = newSAXParserFactory();
								SAXParser sp = spf.newSAXParser();
								XMLReader xr = sp.getXMLReader();
								if (xr != null)
								{
									xr.setContentHandler(new XMLHandlerMediaList());
									InputSource inStream = new InputSource();
									inStream.setByteStream(result_data_stream);
									xr.parse(inStream);
									
									// The parsed data is read back through a static getter on the
									// handler class, not from the handler instance set above, so
									// it relies on the handler storing its result statically; two
									// parses running at once could see each other's data.
									XMLGettersSettersMediaList mediaList = XMLHandlerMediaList.getXMLData();
						        	
						        	// get(0) assumes the response carried at least one status
						        	// element; an empty status list throws
						        	// IndexOutOfBoundsException, which none of the catch blocks
						        	// handle.
						        	if (((String) mediaList.getStatus().get(0)).equals("1"))
						        	{
						        		int ct = mediaList.getDataCount();
						        		// The array is sized before the count is checked, so a
						        		// count of zero still yields an empty array under
						        		// "GetFileList" and code 1, not an error.
						        		HashMap<String, String> getFileList[] = new HashMap[ct];
						        		if (ct > 0)
						        		{
						        			// Paging values are read once from the first element
						        			// and copied into every row, so each row carries the
						        			// same TotalCounts, CurrPage and PageSize.
						        			String totalCounts = "";
						        			if (mediaList.getTotalCounts().size() > 0)
						        				totalCounts = (String) mediaList.getTotalCounts().get(0);
						        			
						        			String currPage = "";
						        			if (mediaList.getCurrentPage().size() > 0)
						        				currPage = (String) mediaList.getCurrentPage().get(0);
						        			
						        			String pageSize = "";
				        					if (mediaList.getPageSize().size() > 0)
					        					pageSize = (String) mediaList.getPageSize().get(0);
				        					
					        				for (int x = 0; x < ct; x++)
					        				{
					        					String fileName = "";
					        					// The size check only guards an empty list; a list
					        					// shorter than the data count still throws on
					        					// get(x).
					        					if (mediaList.getFileName().size() > 0)
					        						fileName = (String) mediaList.getFileName().get(x);
					        					
					        					String fileType = "";
					        					if (mediaList.getFileType().size() > 0)
					        						fileType = (String) mediaList.getFileType().get(x);
					        					
					        					String title = "";
					        					if (mediaList.getTitle().size() > 0)
					        						title = (String) mediaList.getTitle().get(x);
					        					
					        					String linkID = "";
					        					if (mediaList.getLinkID().size() > 0)
					        						linkID = (String) mediaList.getLinkID().get(x);
					        					
					        					String imagePath = "";
				        						if (mediaList.getImagePath().size() > 0)
				        							imagePath = (String) mediaList.getImagePath().get(x);
					        					// The image path is always made absolute against
					        					// this host and port, even when the server sent
					        					// none, giving a URL that ends in "/musicstation/".
					        					imagePath = String.format((useSSL == true ? "https" : "http") + "://%s:%d/musicstation/" + imagePath, hostip, port);
					        					
					        					getFileList[x] = new HashMap<String, String>();
					        					getFileList[x].put("TotalCounts", totalCounts);
												getFileList[x].put("CurrPage", currPage);
												getFileList[x].put("PageSize", pageSize);
												getFileList[x].put("FileName", fileName);
												getFileList[x].put("FileType", fileType);
												getFileList[x].put("Title", title);
												getFileList[x].put("LinkID", linkID);
												getFileList[x].put("ImagePath", imagePath);
										    }
						        		}
						        		// On success the map holds only "GetFileList"; callers
						        		// cast it to HashMap<String, String>[].
						        		result_hash_map.put("GetFileList", getFileList);
						        		
						        		listener.executeFinished(1, result_hash_map);
						        	}
						        	else
						        	{
						        		// A status other than "1" means the server refused the
						        		// listing and is reported as 9.
						        		listener.executeFinished(9, null);
						        	}
								}
								else
								{
									
									// A parser without an XMLReader is reported as 6.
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
					}
					else if (result_data[0].equals(String.valueOf(2)) == true)
					{
						// State "2" passes the server's error text to the listener under
						// "command_result_error" with code 3; with no text it falls back to 8.
						if (result_data[1] != null)
						{
							result_hash_map.clear();
							result_hash_map.put("command_result_error", result_data[1]);
							listener.executeFinished(3, result_hash_map);
						}
						else
							listener.executeFinished(8, null);
					}
					else if (result_data[0].equals(String.valueOf(3)) == true)
					{
						listener.executeFinished(5, null);
					}
					else if (result_data[0].equals(String.valueOf(4)) == true)
					{
						listener.executeFinished(4, null);
					}
					else if (result_data[0].equals(String.valueOf(8)) == true)
					{
						// A state not handled above reaches no branch, and the listener is never
						// called.
						listener.executeFinished(8, null);
					}
				} 
			}
			else
			{
				// A null listener also lands here, and this call on it throws
				// NullPointerException.
				listener.executeFinished(10, null);
			}
		}
		else
		{
			// The precondition check runs first, so a null listener is dereferenced here too.
			listener.executeFinished(2, null);
		}
	}
	
	/**
	 * 
	 * Get artist detail info list from Music station, using the member <b>timeout</b> as the timeout value.
	 * 
	 * @param listener Result listener
	 * @param linkID The linkID of the artist
	 * @param pagesize The number of item to show in a page.
	 * @param currpage The current page number
	 */
	public void getArtistDetailInfoList(ResultEventListener listener, String linkID, int pagesize, int currpage)
	{
		// Passes the member timeout, so this overload gets the precondition check of the full
		// version and reports 10 when the member is not positive.
		getArtistDetailInfoList(listener, linkID, pagesize, currpage, timeout);
	}
	
	/**
	 * 
	 * Get artist detail info list from Music station
	 * 
	 * @param listener Result listener
	 * @param linkID The linkID of the artist
	 * @param pagesize The number of item to show in a page.
	 * @param currpage The current page number
	 * @param timeout The TimeOut seconds, it must greater than zero.
	 */
	public void getArtistDetailInfoList(ResultEventListener listener, String linkID, int pagesize, int currpage, int timeout)
	{
		if (checkPrecondition() == 1)
		{
			// A null linkID is rejected here with code 10, just like a null listener or a timeout
			// that is not positive.
			if (listener != null && timeout > 0 && linkID != null)
			{
				resetSessionID();
				{
					// linkID goes into the query unencoded; characters such as '&' would split it
					// into other parameters.
					String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s&linkid=%s", hostip, port, session_id, linkID);
					if (pagesize > 0)
					{
						//1. pagesize parameter
						command += "&pagesize=" + pagesize;
						 
						//2. currpage parameter
						command += "&currpage=";
						// Clamping also covers zero, but for currpage 0 the result is the same as
						// in getArtistList.
						if (currpage <= 0)
							currpage = 0;
						command += currpage;
					}
					
					DebugLog.log("command -> " + command);
					
					String result_data[] = Command_Execution(command, timeout);
					
					HashMap<String, Object> result_hash_map = new HashMap<String, Object>();
					
					// result_data[0] holds the process state, result_data[1] the returned data
					if (result_data == null)
					{
						listener.executeFinished(8, null);
					}
					else if (result_data[0].equals(String.valueOf(1)) == true)
					{
						if (result_data[1] == null)
							listener.executeFinished(7, null);
						else
						{
							ByteArrayInputStream result_data_stream = new ByteArrayInputStream(result_data[1].getBytes());
							try
							{
								SAXParserFactory spf = newSAXParserFactory();
								SAXParser sp = spf.newSAXParser();
								XMLReader xr = sp.getXMLReader();
								if (xr != null)
								{
									xr.setContentHandler(new XMLHandlerMediaList());
									InputSource inStream = new InputSource();
									inStream.setByteStream(result_data_stream);
									xr.parse(inStream);
									
									XMLGettersSettersMediaList mediaList = XMLHandlerMediaList.getXMLData();
						        	
						        	if (((String) mediaList.getStatus().get(0)).equals("1"))
						        	{
						        		int ct = mediaList.getDataCount();
						        		HashMap<String, String> getFileList[] = new HashMap[ct];
						        		if (ct > 0)
						        		{
						        			String totalCounts = "";
						        			if (mediaList.getTotalCounts().size() > 0)
						        				totalCounts = (String) mediaList.getTotalCounts().get(0);
						        			
						        			String currPage = "";
						        			if (mediaList.getCurrentPage().size() > 0)
						        				currPage = (String) mediaList.getCurrentPage().get(0);
						        			
						        			String pageSize = "";
				        					if (mediaList.getPageSize().size() > 0)
					        					pageSize = (String) mediaList.getPageSize().get(0);
				        					
					        				for (int x = 0; x < ct; x++)
					        				{
					        					String fileName = "";
					        					if (mediaList.getFileName().size() > 0)
					        						fileName = (String) mediaList.getFileName().get(x);
					        					
					        					String fileType = "";
					        					if (mediaList.getFileType().size() > 0)
					        						fileType = (String) mediaList.getFileType().get(x);
					        					
					        					String extension = "";
					        					if (mediaList.getExtension().size() > 0)
					        						extension = (String) mediaList.getExtension().get(x);
					        					
					        					String linkIDNode = "";
					        					if (mediaList.getLinkID().size() > 0)
					        						linkIDNode = (String) mediaList.getLinkID().get(x);
					        					
					        					String songID = "";
					        					if (mediaList.getSongID().size() > 0)
					        						songID = (String) mediaList.getSongID().get(x);
					        					
					        					String imagePath = "";
				        						if (mediaList.getImagePath().size() > 0)
				        							imagePath = (String) mediaList.getImagePath().get(x);
				        						// The ImagePath is built the same way as in
				        						// getArtistList, including the '%' handling of
				        						// server text.
				        						imagePath = String.format((useSSL == true ? "https" : "http") + "://%s:%d/musicstation/" + imagePath, hostip, port);
				        						
				        						String audioPlayTime = "";
				        						if (mediaList.getAudioPlayTime().size() > 0)
				        							audioPlayTime = (String) mediaList.getAudioPlayTime().get(x);
				        						
				        						String title = "";
				        						if (mediaList.getTitle().size() > 0)
				        							title = (String) mediaList.getTitle().get(x);
				        						
				        						String artist = "";
				        						if (mediaList.getArtist().size() > 0)
				        							artist = (String) mediaList.getArtist().get(x);
				        						
				        						String album = "";
				        						if (mediaList.getAlbum().size() > 0)
				        							album = (String) mediaList.getAlbum().get(x);
				        						
				        						String tracknumber = "";
				        						if (mediaList.getTrackNumber().size() > 0)
				        							tracknumber = (String) mediaList.getTrackNumber().get(x);
				        						
				        						String genre = "";
				        						if (mediaList.getGenre().size() > 0)
				        							genre = (String) mediaList.getGenre().get(x);
				        						
				        						String year = "";
				        						if (mediaList.getYear().size() > 0)
				        							year = (String) mediaList.getYear().get(x);
				        						
				        						String favorite = "";
				        						if (mediaList.getFavorite().size() > 0)
				        							favorite = (String) mediaList.getFavorite().get(x);
				        						
				        						// The stream URL carries the session id, so it is
				        						// valid only while that session lasts. It is built
				        						// from the row's LinkID and extension, and is made
				        						// even when both are empty.
				        						String path = String.format((useSSL == true ? "https" : "http") + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", hostip, port, session_id, linkIDNode, extension);
					        					
					        					getFileList[x] = new HashMap<String, String>();
					        					getFileList[x].put("TotalCounts", totalCounts);
												getFileList[x].put("CurrPage", currPage);
												getFileList[x].put("PageSize", pageSize);
												getFileList[x].put("FileName", fileName);
												getFileList[x].put("FileType", fileType);
												getFileList[x].put("Extension", extension);
												getFileList[x].put("LinkID", linkIDNode);
												getFileList[x].put("SongID", songID);
												getFileList[x].put("ImagePath", imagePath);
												getFileList[x].put("audio_playtime", audioPlayTime);
												getFileList[x].put("Title", title);
												getFileList[x].put("Artist", artist);
												getFileList[x].put("Album", album);
												getFileList[x].put("Tracknumber", tracknumber);
												getFileList[x].put("Genre", genre);
												getFileList[x].put("Year", year);
												getFileList[x].put("favorite", favorite);
												getFileList[x].put("Path", path);
										    }
						        		}
						        		result_hash_map.put("GetFileList", getFileList);
						        		
						        		listener.executeFinished(1, result_hash_map);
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
					}
					else if (result_data[0].equals(String.valueOf(2)) == true)
					{
						if (result_data[1] != null)
						{
							result_hash_map.clear();
							result_hash_map.put("command_result_error", result_data[1]);
							listener.executeFinished(3, result_hash_map);
						}
						else
							listener.executeFinished(8, null);
					}
					else if (result_data[0].equals(String.valueOf(3)) == true)
					{
						listener.executeFinished(5, null);
					}
					else if (result_data[0].equals(String.valueOf(4)) == true)
					{
						listener.executeFinished(4, null);
					}
					else if (result_data[0].equals(String.valueOf(8)) == true)
					{
						listener.executeFinished(8, null);
					}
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
	
	/**
	 * 
	 * Get album list from Music station, using the member <b>timeout</b> as the timeout value.
	 * 
	 * @param listener Result listener
	 * @param pagesize The number of item to show in a page.
	 * @param currpage The current page number
	 */
	public void getAlbumList(ResultEventListener listener,int pagesize, int currpage)
	{
		// Delegates with the member timeout, under the same rules as the other short overload.
		getAlbumList(listener, pagesize, currpage, timeout);
	}
	
	/**
	 * Each call builds a new factory with external entity and DTD loading turned off. A parser
	 * that does not support one of these features throws, and that exception ends up in the
	 * caller's catch blocks as code 8.
	 */
	private static SAXParserFactory newSAXParserFactory() throws ParserConfigurationException, SAXException
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return spf;
	}
}
