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

/**
 * Issues Music Station list requests and reports each outcome to a ResultEventListener as an
 * integer code, plus an optional map of results.
 */
public class ResultController {
	private String hostip = "127.0.0.1";
	private int port = 8080;
	private int timeout;
	
	private boolean useSSL = false;
	private String session_id;
	
	/**
	 * Fetches one page of the recent list. Every path ends in exactly one executeFinished call,
	 * except when Command_Execution returns an unlisted status.
	 */
	public void getRecentNewList(ResultEventListener listener, 
							  int pagesize, 
							  int currpage, 
							  int timeout) {
		
		// Anything other than 1 from checkPrecondition skips the request and reports code 2.
		if (checkPrecondition() == 1) {
			String msg;
			// The session id is reset before the URL is formatted, so the request and every row's
			// Path use the id it leaves behind.
			resetSessionID();
			// The scheme is left off here. The ImagePath and Path URLs built below carry their own
			// scheme, chosen by useSSL.
			msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=recent&sid=%s",
					hostip, port, session_id);
		
			// Paging is sent only when pagesize is positive, and a non-positive currpage is sent
			// as 0. For example, pagesize 20 with currpage -3 appends "&pagesize=20&currpage=0".
			if (pagesize > 0) {
				msg += ("&pagesize=" + pagesize + "&currpage=");
				if (currpage > 0)
					msg += currpage;
				else
					msg += 0;
			}
			
			// keep the session id out of the log
			DebugLog.log("command -> " + (session_id != null && session_id.length() > 0 ? msg.replace(session_id, "***") : msg));
			// Statuses map to listener codes as follows: "1" parses the body, "2" gives 3 with the
			// text under "command_result_error", "3" gives 5, "4" gives 4 and "8" gives 8. Any
			// other status makes no callback.
			String[] result = Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals(String.valueOf(1))) {
					
					if (result[1] != null) {
						
						
						// getBytes uses the platform default charset, so the parser sees the body
						// in that encoding.
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory factory = SAXParserFactory.newInstance();
							SAXParser parser = factory.newSAXParser();
							XMLReader xmlR = parser.getXMLReader();
							
							// A null reader is reported as code 6.
							if (xmlR != null) {
								// external entities are not resolved where the parser supports turning them off
								try {
									// If the parser rejects either feature, parsing goes ahead
									// without that setting.
									xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
									xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								} catch (SAXException ignored) {
								}
								xmlR.setContentHandler(new XMLHandlerMediaList());
								InputSource inputSource = new InputSource();
								inputSource.setByteStream(result_stream);
								xmlR.parse(inputSource);
								
								// The parsed data is read through a static accessor, so this must
								// follow parse on the same thread.
								XMLGettersSettersMediaList settersMediaList = XMLHandlerMediaList.getXMLData();
								
								// Only a first status element equal to "1" counts as success. Any
								// other value reports code 9.
								if (settersMediaList.getStatus().get(0).equals("1")) {
									// These are declared outside the loop. A list with no entries
									// leaves its field as "" in every row.
									String total_counts = "", curr_page = "", page_size = "";
									String file_name = "", file_type = "", extension = "", link_id = "", song_id = "", image_path = "", 
										   audio_playtime = "", title = "", artist = "", album = "", track_number = "", genre = "", year = "", favorite = "";
									String path = "";
									
									int DataCount = settersMediaList.getDataCount();
									// When DataCount is 0, an empty array is still delivered under
									// "GetFileList" with code 1.
									HashMap<String, String>[] hashlist_filelist = new HashMap[DataCount];
									if (DataCount > 0) {
										// The paging values come from the first element and are
										// copied into every row.
										if (settersMediaList.getTotalCounts().size() > 0) {
											total_counts = settersMediaList.getTotalCounts().get(0);
										}
										if (settersMediaList.getCurrentPage().size() > 0) {
											curr_page = settersMediaList.getCurrentPage().get(0);
										}
										if (settersMediaList.getPageSize().size() > 0) {
											page_size = settersMediaList.getPageSize().get(0);
										}
										
										for (int i=0; i<DataCount; i++) {
											if (settersMediaList.getFileName().size() > 0) {
												file_name = settersMediaList.getFileName().get(i);
											}
											if (settersMediaList.getFileType().size() > 0) {
												file_type = settersMediaList.getFileType().get(i);
											}
											if (settersMediaList.getExtension().size() > 0) {
												extension = settersMediaList.getExtension().get(i);
											}
											if (settersMediaList.getLinkID().size() > 0) {
												link_id = settersMediaList.getLinkID().get(i);
											}
											if (settersMediaList.getSongID().size() > 0) {
												song_id = settersMediaList.getSongID().get(i);
											}
											image_path =  String.format((useSSL?"https":"http") + "://%s:%d/musicstation/" +
																		(settersMediaList.getImagePath().size() > 0 ? settersMediaList.getImagePath().get(i) : ""), hostip, port);
											if (settersMediaList.getAudioPlayTime().size() > 0) {
												audio_playtime = settersMediaList.getAudioPlayTime().get(i);
											}
											if (settersMediaList.getTitle().size() > 0) {
												title = settersMediaList.getTitle().get(i);
											}
											if (settersMediaList.getArtist().size() > 0) {
												artist = settersMediaList.getArtist().get(i);
											}
											if (settersMediaList.getAlbum().size() > 0) {
												album = settersMediaList.getAlbum().get(i);
											}
											if (settersMediaList.getTrackNumber().size() > 0) {
												track_number = settersMediaList.getTrackNumber().get(i);
											}
											if (settersMediaList.getGenre().size() > 0) {
												genre = settersMediaList.getGenre().get(i);
											}
											if (settersMediaList.getYear().size() > 0) {
												year = settersMediaList.getYear().get(i);
											}
											if (settersMediaList.getFavorite().size() > 0) {
												favorite = settersMediaList.getFavorite().get(i);
											}
											
											path = String.format((useSSL?"https":"http") + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone",
																 hostip, port, session_id, link_id, extension);
											
											hashlist_filelist[i] = new HashMap<String, String>();
											// The keys are case-sensitive and not uniform
											// ("audio_playtime", "Tracknumber", "favorite"), so
											// readers must use these exact spellings.
											hashlist_filelist[i].put("TotalCounts", total_counts);
											hashlist_filelist[i].put("CurrPage", curr_page);
											hashlist_filelist[i].put("PageSize", page_size);
											hashlist_filelist[i].put("FileName", file_name);
											hashlist_filelist[i].put("FileType", file_type);
											hashlist_filelist[i].put("Extension", extension);
											hashlist_filelist[i].put("LinkID", link_id);
											hashlist_filelist[i].put("SongID", song_id);
											hashlist_filelist[i].put("ImagePath", image_path);
											hashlist_filelist[i].put("audio_playtime", audio_playtime);
											hashlist_filelist[i].put("Title", title);
											hashlist_filelist[i].put("Artist", artist);
											hashlist_filelist[i].put("Album", album);
											hashlist_filelist[i].put("Tracknumber", track_number);
											hashlist_filelist[i].put("Genre", genre);
											hashlist_filelist[i].put("Year", year);
											hashlist_filelist[i].put("favorite", favorite);
											hashlist_filelist[i].put("Path", path);
											
										}
										
									}
									
									// The result array is indexed in the same order the handler
									// collected the entries.
									hash.put("GetFileList", hashlist_filelist);
									listener.executeFinished(1, hash);
								} else {
									listener.executeFinished(9, null);
								}
								
							} else {
								listener.executeFinished(6, null);
							}
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						} catch (SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						} catch (IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					} else {
						// A success status with a null body is reported as code 7.
						listener.executeFinished(7, null);
					}
				} else if (result[0].equals(String.valueOf(2))) {
					
					if (result[1] != null) {
						// The map is empty at this point. clear keeps the error text as its only
						// entry.
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					} else {
						// An error status without text is reported as code 8, the same as a
						// transport failure.
						listener.executeFinished(8, null);
					}
				} else if (result[0].equals(String.valueOf(3))) {
					
					listener.executeFinished(5, null);
				} else if (result[0].equals(String.valueOf(4))) {
					
					listener.executeFinished(4, null);
				} else if (result[0].equals(String.valueOf(8))) {
					
					listener.executeFinished(8, null);
				}
				
			} else {
				// A null result from Command_Execution is reported as code 8.
				listener.executeFinished(8, null);
			}
		} else {
			listener.executeFinished(2, null);
		}
		return;
	}
	
	public void getNowPlayingList(ResultEventListener listener) {
		// Uses the timeout field in place of a caller-supplied value.
		getNowPlayingList(listener, timeout);
	}
	
	/**
	 * Fetches the now-playing list. It uses the same codes and row keys as getRecentNewList, but
	 * sends no paging parameters and adds no TotalCounts, CurrPage or PageSize keys.
	 */
	public void getNowPlayingList(ResultEventListener listener, int timeout) {
		if (checkPrecondition() == 1) {
			String msg;
			// The session id is reset before formatting, so the request and row Paths share the
			// same id.
			resetSessionID();
			msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=nowplaying&sid=%s",
					hostip, port, session_id);
			
			// keep the session id out of the log
			DebugLog.log("command -> " + (session_id != null && session_id.length() > 0 ? msg.replace(session_id, "***") : msg));
			String[] result = Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			if (result != null) {
				if (result[0].equals(String.valueOf(1))) {
					
					if (result[1] != null) {
						
						
						// getBytes uses the platform default charset.
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory factory = SAXParserFactory.newInstance();
							SAXParser parser = factory.newSAXParser();
							XMLReader xmlR = parser.getXMLReader();
							
							if (xmlR != null) {
								// external entities are not resolved where the parser supports turning them off
								try {
									xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
									xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								} catch (SAXException ignored) {
								}
								xmlR.setContentHandler(new XMLHandlerMediaList());
								InputSource inputSource = new InputSource();
								inputSource.setByteStream(result_stream);
								xmlR.parse(inputSource);
								
								// The static accessor must be read after parse on the same thread.
								XMLGettersSettersMediaList settersMediaList = XMLHandlerMediaList.getXMLData();
								
								// Only a first status element equal to "1" is success. Anything
								// else reports code 9.
								if (settersMediaList.getStatus().get(0).equals("1")) {
									// A field whose list is empty stays "" in every row.
									String file_name = "", file_type = "", extension = "", link_id = "", song_id = "", image_path = "", 
											   audio_playtime = "", title = "", artist = "", album = "", track_number = "", genre = "", year = "", favorite = "";
									String path = "";
									
									int DataCount = settersMediaList.getDataCount();
									// When DataCount is 0, an empty array is still delivered with
									// code 1.
									HashMap<String, String>[] hashlist_filelist = new HashMap[DataCount];
									if (DataCount > 0) {
										for (int i=0; i<DataCount; i++) {
											if (settersMediaList.getFileName().size() > 0) {
												file_name = settersMediaList.getFileName().get(i);
											}
											if (settersMediaList.getFileType().size() > 0) {
												file_type = settersMediaList.getFileType().get(i);
											}
											if (settersMediaList.getExtension().size() > 0) {
												extension = settersMediaList.getExtension().get(i);
											}
											if (settersMediaList.getLinkID().size() > 0) {
												link_id = settersMediaList.getLinkID().get(i);
											}
											if (settersMediaList.getSongID().size() > 0) {
												song_id = settersMediaList.getSongID().get(i);
											}
											// With no image paths, this is the bare
											// "/musicstation/" base URL.
											image_path =  String.format((useSSL?"https":"http") + "://%s:%d/musicstation/" +
																		(settersMediaList.getImagePath().size() > 0 ? settersMediaList.getImagePath().get(i) : ""), hostip, port);
											if (settersMediaList.getAudioPlayTime().size() > 0) {
												audio_playtime = settersMediaList.getAudioPlayTime().get(i);
											}
											if (settersMediaList.getTitle().size() > 0) {
												title = settersMediaList.getTitle().get(i);
											}
											if (settersMediaList.getArtist().size() > 0) {
												artist = settersMediaList.getArtist().get(i);
											}
											if (settersMediaList.getAlbum().size() > 0) {
												album = settersMediaList.getAlbum().get(i);
											}
											if (settersMediaList.getTrackNumber().size() > 0) {
												track_number = settersMediaList.getTrackNumber().get(i);
											}
											if (settersMediaList.getGenre().size() > 0) {
												genre = settersMediaList.getGenre().get(i);
											}
											if (settersMediaList.getYear().size() > 0) {
												year = settersMediaList.getYear().get(i);
											}
											if (settersMediaList.getFavorite().size() > 0) {
												favorite = settersMediaList.getFavorite().get(i);
											}
											
											// Each row's Path embeds the current session id.
											path = String.format((useSSL?"https":"http") + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone",
																 hostip, port, session_id, link_id, extension);
											
											hashlist_filelist[i] = new HashMap<String, String>();
											// Rows here have no paging keys, so shared readers
											// must not expect TotalCounts, CurrPage or PageSize.
											hashlist_filelist[i].put("FileName", file_name);
											hashlist_filelist[i].put("FileType", file_type);
											hashlist_filelist[i].put("Extension", extension);
											hashlist_filelist[i].put("LinkID", link_id);
											hashlist_filelist[i].put("SongID", song_id);
											hashlist_filelist[i].put("ImagePath", image_path);
											hashlist_filelist[i].put("audio_playtime", audio_playtime);
											hashlist_filelist[i].put("Title", title);
											hashlist_filelist[i].put("Artist", artist);
											hashlist_filelist[i].put("Album", album);
											hashlist_filelist[i].put("Tracknumber", track_number);
											hashlist_filelist[i].put("Genre", genre);
											hashlist_filelist[i].put("Year", year);
											hashlist_filelist[i].put("favorite", favorite);
											hashlist_filelist[i].put("Path", path);
											
										}
										
									}
									
									hash.put("GetFileList", hashlist_filelist);
									listener.executeFinished(1, hash);
								} else {
									listener.executeFinished(9, null);
								}
								
							} else {
								// A null reader is reported as code 6.
								listener.executeFinished(6, null);
							}
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						} catch (SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						} catch (IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					} else {
						// A success status with a null body is reported as code 7.
						listener.executeFinished(7, null);
					}
				} else if (result[0].equals(String.valueOf(2))) {
					
					// Error text is returned under "command_result_error" with code 3. Without
					// text, code 8 is reported.
					if (result[1] != null) {
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					} else {
						listener.executeFinished(8, null);
					}
				} else if (result[0].equals(String.valueOf(3))) {
					
					listener.executeFinished(5, null);
				} else if (result[0].equals(String.valueOf(4))) {
					
					listener.executeFinished(4, null);
				} else if (result[0].equals(String.valueOf(8))) {
					
					listener.executeFinished(8, null);
				}
				
			} else {
				// A null result from Command_Execution is reported as code 8.
				listener.executeFinished(8, null);
			}
			
		} else {
			// A failed precondition reports code 2 without sending anything.
			listener.executeFinished(2, null);
		}
		return;
	}
	
	public void getRandomPlayListSongs(ResultEventListener listener) {
		// Uses the timeout field in place of a caller-supplied value.
		getRandomPlayListSongs(listener, timeout);
	}
}
