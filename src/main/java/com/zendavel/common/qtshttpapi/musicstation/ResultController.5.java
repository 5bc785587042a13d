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
 * Holds the connection settings and session used to build every Music Station request URL. Each
 * command reports its outcome through one executeFinished call carrying a numeric result code.
 */
public class ResultController {
	/**
	 * Defaults point at the local host on port 8080 over plain HTTP until changed.
	 */
	private String hostip = "127.0.0.1";
	private int port = 8080;
	private boolean useSSL = false;
	
	private String session_id;
	
	/**
	 * Default timeout used by the overloads that take no timeout argument.
	 */
	private int timeout;
	
	// ======= Public API Command =======
	
	/**
	 * <pre>
	 * Get specific folder id file list
	 * </pre>
	 * 
	 * 
	 * @param listener
	 * @param folder_id
	 * @param pagesize
	 * @param page
	 * @param timeout
	 */
	public void getFolderDetailInfoList(ResultEventListener listener, String folder_id, int pagesize, int page, int timeout){
		// Any result other than 1 ends the call with code 2 and no request is sent.
		final int res = checkPrecondition();
		if(res == 1){
			resetSessionID();
			
			// A missing listener, folder id or non-positive timeout is rejected with code 10, and
			// only when a listener exists to receive it.
			if(listener == null || timeout <= 0 || folder_id == null){
				if(listener != null){
					listener.executeFinished(10, null);
				}
				return;
			}
			
			String[] reply = null;
			// The URL starts at "://" with no scheme; the session id comes from the call to
			// resetSessionID just above.
			String retrieve_folder_file_list_url = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&linkid=%s&sid=%s",hostip,port,folder_id,session_id);
			
			StringBuilder sb = null;
			try{
				// Paging is added only for a positive page size, and a negative page is sent as 0.
				// For example, pagesize 50 and page -3 append "&pagesize=50&currpage=0". With
				// pagesize 0 the server default applies.
				if(pagesize > 0){
					sb = new StringBuilder(retrieve_folder_file_list_url).append("&pagesize=").append(pagesize).append("&currpage=");
					retrieve_folder_file_list_url = sb.append(page < 0 ? 0 : page).toString();
				}
				
				// the session id is masked so that it does not end up in the log
				DebugLog.log("command -> "+(session_id != null && session_id.length() > 0 ? retrieve_folder_file_list_url.replace(session_id, "***") : retrieve_folder_file_list_url));
				
				reply = this.Command_Execution(retrieve_folder_file_list_url, timeout);
				final HashMap<String, Object> result = new HashMap<String, Object>();
				// A null reply means no status could be read, reported as code 8.
				if(reply == null){
					listener.executeFinished(8, null);
					return;
				}
				// Maps the reply status to listener codes: 1 parses the XML, 2 passes the server
				// message as code 3 (or 8 without one), 3 becomes 5, 4 stays 4 and 8 stays 8. Any
				// other status gets no callback.
				if(reply[0].equals(String.valueOf(1))){
					if(reply[1] == null){
						listener.executeFinished(7, null);
					}else{
						// getBytes uses the platform default charset for the reply text.
						ByteArrayInputStream reply_stream = new ByteArrayInputStream(reply[1].getBytes());
						SAXParserFactory spf;
						SAXParser sp;
						XMLReader xr;
						spf = SAXParserFactory.newInstance();
						sp = spf.newSAXParser();
						xr = sp.getXMLReader();
						if(xr != null){
							try{
								xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							}catch(SAXException ignored){
								// the parser does not support switching off external entities
							}
							XMLHandlerMediaList xp = new XMLHandlerMediaList();
							xr.setContentHandler(xp);
							InputSource inputSource = new InputSource();
							inputSource.setByteStream(reply_stream);
							xr.parse(inputSource);
							// The parsed data is read through the static accessor on the handler
							// class, not from the instance xp.
							XMLGettersSettersMediaList xmlg = XMLHandlerMediaList.getXMLData();
							// The response must carry status "1" as its first status entry;
							// otherwise the result is code 9.
							if(((String)xmlg.getStatus().get(0)).equals("1")){
								final int data_count = xmlg.getDataCount();
								// The array length follows the parsed data count. A count of 0
								// still succeeds and delivers an empty array.
								HashMap<String, String>[] mediafilelistArray = new HashMap[data_count];
								if(data_count > 0){
									// The paging values are taken from the first entry and copied
									// into every row.
									final String totalcount = xmlg.getTotalCounts().size() > 0 ? (String) xmlg.getTotalCounts().get(0) : "";
									final String currpage = xmlg.getCurrentPage().size() > 0 ? (String) xmlg.getCurrentPage().get(0) : "";
									final String pagesize_ = xmlg.getPageSize().size() > 0 ? (String) xmlg.getPageSize().get(0) : "";
									
									for(int i = 0 ; i < data_count ; i++){
										// Each field list is either empty, which gives "", or
										// indexed by row, so a non-empty list must hold at least
										// data_count entries.
										final String filename = xmlg.getFileName().size() > 0 ? (String) xmlg.getFileName().get(i) : "";
										final String filetype = xmlg.getFileType().size() > 0 ? (String) xmlg.getFileType().get(i) : "";
										final String title = xmlg.getTitle().size() > 0 ? (String) xmlg.getTitle().get(i) : "";
										final String linkID = xmlg.getLinkID().size() > 0 ? (String) xmlg.getLinkID().get(i) : "";
										
										final String coverImage = String.format((sb = new StringBuilder(useSSL ? "https" : "http"))
												.append("://%s:%d/musicstation/")
												.append(xmlg.getImagePath().size() > 0 ? (String) xmlg.getImagePath().get(i) : "").toString(),
												hostip,port);
										
										// Non-music rows keep "" for every song field and for the
										// download path.
										String ext = "";
										String downloadPath = "";
										
										String songID = "";
										String audioplaytime = "";
										String artist = "";
										String album = "";
										String track = "";
										String genre = "";
										String year = "";
										
										String favorite = "";
										
										// only music entries carry the song details and a download path
										if(((String) xmlg.getFileType().get(i)).equals("music")){
											ext = xmlg.getExtension().size() > 0 ? (String) xmlg.getExtension().get(i) : "";
											// The download URL embeds the current session id, so
											// it is only usable while that session lasts.
											downloadPath = String.format((sb = new StringBuilder(useSSL ? "https" : "http"))
													.append("://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone").toString(),
													hostip,port,session_id,linkID,ext);
											songID = xmlg.getSongID().size() > 0 ? (String) xmlg.getSongID().get(i) : "";
											audioplaytime = xmlg.getAudioPlayTime().size() > 0 ? (String) xmlg.getAudioPlayTime().get(i) : "";
											artist = xmlg.getArtist().size() > 0 ? (String) xmlg.getArtist().get(i) : "";
											album = xmlg.getAlbum().size() > 0 ? (String) xmlg.getAlbum().get(i) : "";
											track = xmlg.getTrackNumber().size() > 0 ? (String) xmlg.getTrackNumber().get(i) : "";
											genre = xmlg.getGenre().size() > 0 ? (String) xmlg.getGenre().get(i) : "";
											year = xmlg.getYear().size() > 0 ? (String) xmlg.getYear().get(i) : "";
											
											favorite = xmlg.getFavorite().size() > 0 ? (String) xmlg.getFavorite().get(i) : "";
										}
										// Every row carries the same key set, whatever the file
										// type.
										mediafilelistArray[i] = new HashMap<String, String>();
										mediafilelistArray[i].put("TotalCounts", totalcount);
										mediafilelistArray[i].put("CurrPage", currpage);
										mediafilelistArray[i].put("PageSize", pagesize_);
										mediafilelistArray[i].put("FileName", filename);
										mediafilelistArray[i].put("FileType", filetype);
										mediafilelistArray[i].put("Title", title);
										mediafilelistArray[i].put("LinkID", linkID);
										mediafilelistArray[i].put("ImagePath", coverImage);
										mediafilelistArray[i].put("Extension", ext);
										mediafilelistArray[i].put("Path", downloadPath);
										mediafilelistArray[i].put("SongID", songID);
										mediafilelistArray[i].put("audio_playtime", audioplaytime);
										mediafilelistArray[i].put("Artist", artist);
										mediafilelistArray[i].put("Album", album);
										mediafilelistArray[i].put("Tracknumber", track);
										mediafilelistArray[i].put("Genre", genre);
										mediafilelistArray[i].put("Year", year);
										mediafilelistArray[i].put("favorite", favorite);
									}
								}
								
								// The rows are delivered under the key "GetFileList" with code 1.
								result.put("GetFileList", mediafilelistArray);
								listener.executeFinished(1, result);
							}else{
								listener.executeFinished(9, null);
							}
						}else{
							listener.executeFinished(6, null);
						}
					}
				}else if(reply[0].equals(String.valueOf(2))){
					if(reply[1] != null){
						result.clear();
						result.put("command_result_error", reply[1]);
						listener.executeFinished(3, result);
					}else{
						listener.executeFinished(8, null);
					}
				}else if(reply[0].equals(String.valueOf(3))){
					listener.executeFinished(5, null);
				}else if(reply[0].equals(String.valueOf(4))){
					listener.executeFinished(4, null);
				}else if(reply[0].equals(String.valueOf(8))){
					listener.executeFinished(8, null);
				}
			}catch(ParserConfigurationException e){
				e.printStackTrace();
				listener.executeFinished(8, null);
			}catch(SAXException e){
				e.printStackTrace();
				listener.executeFinished(8, null);
			}catch(IOException e){
				e.printStackTrace();
				listener.executeFinished(8, null);
			}
		}else{
			listener.executeFinished(2, null);
		}
	}	
	
	/**
	 * 
	 * Get qts all song file list
	 * @param listener
	 * @param pagesize
	 * @param page
	 */
	public void getSongList(ResultEventListener listener, int pagesize, int page){
		// Uses the timeout field, so it must be positive or the call ends with code 10.
		getSongList(listener, pagesize, page, timeout);
	}
	
	/**
	 * <pre>
	 * Get qts all song file list
	 * </pre>
	 * 
	 * 
	 * @param listener
	 * @param pagesize
	 * @param page
	 * @param timeout
	 */
	public void getSongList(ResultEventListener listener, int pagesize, int page, int timeout){
		// Same flow as the folder listing, but validation happens before resetSessionID, so a
		// rejected call leaves the session id untouched.
		final int res = checkPrecondition();
		if(res == 1){
			if(listener == null || timeout <= 0){
				if(listener != null){
					listener.executeFinished(10, null);
				}
				return;
			}
			this.resetSessionID();
			
			String[] reply = null;
			// Lists all songs; no folder id is needed.
			String retrieve_folder_file_list_url = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=songs&sid=%s",hostip,port,session_id);
			
			StringBuilder sb = null;
			try{
				if(pagesize > 0){
					sb = new StringBuilder(retrieve_folder_file_list_url).append("&pagesize=").append(pagesize).append("&currpage=");
					retrieve_folder_file_list_url = sb.append(page < 0 ? 0 : page).toString();
				}
				// the session id is masked so that it does not end up in the log
				DebugLog.log("command -> "+(session_id != null && session_id.length() > 0 ? retrieve_folder_file_list_url.replace(session_id, "***") : retrieve_folder_file_list_url));
				
				reply = this.Command_Execution(retrieve_folder_file_list_url, timeout);
				final HashMap<String, Object> result = new HashMap<String, Object>();
				if(reply == null){
					listener.executeFinished(8, null);
					return;
				}
				if(reply[0].equals(String.valueOf(1))){
					if(reply[1] == null){
						listener.executeFinished(7, null);
					}else{
						ByteArrayInputStream reply_stream = new ByteArrayInputStream(reply[1].getBytes());
						SAXParserFactory spf;
						SAXParser sp;
						XMLReader xr;
						spf = SAXParserFactory.newInstance();
						sp = spf.newSAXParser();
						xr = sp.getXMLReader();
						if(xr != null){
							try{
								xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							}catch(SAXException ignored){
								// the parser does not support switching off external entities
							}
							XMLHandlerMediaList xp = new XMLHandlerMediaList();
							xr.setContentHandler(xp);
							InputSource inputSource = new InputSource();
							inputSource.setByteStream(reply_stream);
							xr.parse(inputSource);
							XMLGettersSettersMediaList xmlg = XMLHandlerMediaList.getXMLData();
							if(((String)xmlg.getStatus().get(0)).equals("1")){
								final int data_count = xmlg.getDataCount();
								HashMap<String, String>[] mediafilelistArray = new HashMap[data_count];
								if(data_count > 0){
									final String totalcount = xmlg.getTotalCounts().size() > 0 ? (String) xmlg.getTotalCounts().get(0) : "";
									final String currpage = xmlg.getCurrentPage().size() > 0 ? (String) xmlg.getCurrentPage().get(0) : "";
									final String pagesize_ = xmlg.getPageSize().size() > 0 ? (String) xmlg.getPageSize().get(0) : "";
									
									// Unlike the folder listing, every row here gets the song
									// fields and a download path, without checking the file type.
									for(int i = 0 ; i < data_count ; i++){
										final String filename = xmlg.getFileName().size() > 0 ? (String) xmlg.getFileName().get(i) : "";
										final String filetype = xmlg.getFileType().size() > 0 ? (String) xmlg.getFileType().get(i) : "";
										final String ext = xmlg.getExtension().size() > 0 ? (String) xmlg.getExtension().get(i) : "";
										final String linkID = xmlg.getLinkID().size() > 0 ? (String) xmlg.getLinkID().get(i) : "";
										final String songID = xmlg.getSongID().size() > 0 ? (String) xmlg.getSongID().get(i) : "";
										final String coverImage = String.format((sb = new StringBuilder(useSSL ? "https" : "http"))
												.append("://%s:%d/musicstation/")
												.append(xmlg.getImagePath().size() > 0 ? (String) xmlg.getImagePath().get(i) : "").toString(),
												hostip,port);
										final String audioplaytime = xmlg.getAudioPlayTime().size() > 0 ? (String) xmlg.getAudioPlayTime().get(i) : "";
										final String title = xmlg.getTitle().size() > 0 ? (String) xmlg.getTitle().get(i) : "";
										final String artist = xmlg.getArtist().size() > 0 ? (String) xmlg.getArtist().get(i) : "";
										final String album = xmlg.getAlbum().size() > 0 ? (String) xmlg.getAlbum().get(i) : "";
										final String track = xmlg.getTrackNumber().size() > 0 ? (String) xmlg.getTrackNumber().get(i) : "";
										final String genre = xmlg.getGenre().size() > 0 ? (String) xmlg.getGenre().get(i) : "";
										final String year = xmlg.getYear().size() > 0 ? (String) xmlg.getYear().get(i) : "";
										final String favorite = xmlg.getFavorite().size() > 0 ? (String) xmlg.getFavorite().get(i) : "";
										// The download URL embeds the current session id and the
										// row's link id and extension.
										final String downloadPath = String.format((sb = new StringBuilder(useSSL ? "https" : "http"))
												.append("://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone").toString(),
												hostip,port,session_id,linkID,ext);
										mediafilelistArray[i] = new HashMap<String, String>();
										mediafilelistArray[i].put("TotalCounts", totalcount);
										mediafilelistArray[i].put("CurrPage", currpage);
										mediafilelistArray[i].put("PageSize", pagesize_);
										mediafilelistArray[i].put("FileName", filename);
										mediafilelistArray[i].put("FileType", filetype);
										mediafilelistArray[i].put("Extension", ext);
										mediafilelistArray[i].put("LinkID", linkID);
										mediafilelistArray[i].put("SongID", songID);
										mediafilelistArray[i].put("ImagePath", coverImage);
										mediafilelistArray[i].put("audio_playtime", audioplaytime);
										mediafilelistArray[i].put("Title", title);
										mediafilelistArray[i].put("Artist", artist);
										mediafilelistArray[i].put("Album", album);
										mediafilelistArray[i].put("Tracknumber", track);
										mediafilelistArray[i].put("Genre", genre);
										mediafilelistArray[i].put("Year", year);
										mediafilelistArray[i].put("favorite", favorite);
										mediafilelistArray[i].put("Path", downloadPath);
									}
								}
								result.put("GetFileList", mediafilelistArray);
								listener.executeFinished(1, result);
							}else{
								listener.executeFinished(9, null);
							}
						}else{
							listener.executeFinished(6, null);
						}
					}
				}else if(reply[0].equals(String.valueOf(2))){
					if(reply[1] != null){
						result.clear();
						result.put("command_result_error", reply[1]);
						listener.executeFinished(3, result);
					}else{
						listener.executeFinished(8, null);
					}
				}else if(reply[0].equals(String.valueOf(3))){
					listener.executeFinished(5, null);
				}else if(reply[0].equals(String.valueOf(4))){
					listener.executeFinished(4, null);
				}else if(reply[0].equals(String.valueOf(8))){
					listener.executeFinished(8, null);
				}
			}catch(ParserConfigurationException e){
				e.printStackTrace();
				listener.executeFinished(8, null);
			}catch(SAXException e){
				e.printStackTrace();
				listener.executeFinished(8, null);
			}catch(IOException e){
				e.printStackTrace();
				listener.executeFinished(8, null);
			}
		}else{
			listener.executeFinished(2, null);
		}
	}	
	
	/**
	 * 
	 * 
	 * Get qts all artist file list
	 * @param listener
	 * @param pagesize
	 * @param page
	 */
	public void getArtistList(ResultEventListener listener, int pagesize, int page){
		// Uses the timeout field as the timeout.
		getArtistList(listener, pagesize, page, timeout);
	}
	
}
