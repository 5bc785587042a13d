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

public class ResultController {
	private String session_id;
	// Essential preference member
	private String hostip = "127.0.0.1";
	private int port = 8080;
	private boolean useSSL = false;
	private int timeout;

	// user playlists: list
	public void getUserPlaylist(ResultEventListener listener, int timeout) {
		// Listener codes used here: 1 ok, 2 precondition, 3 login error with text, 4 timeout, 5
		// IO, 6 no reader, 7 empty reply, 8 command or parse failure, 9 server status not 1.
		if (checkPrecondition() != 1) {
			listener.executeFinished(2, null); // precondition failed
			return;
		}
		// The session is reset before the URL is built, so session_id in the request is the one in
		// effect after the reset.
		resetSessionID();

		// <session id> list the user playlists
		String msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s", hostip, port, session_id);

		DebugLog.log("command -> " + msg);
		String[] result = this.Command_Execution(msg, timeout);
		HashMap<String, Object> hash = new HashMap<String, Object>();
		// A null result means the command produced nothing and is reported as 8.
		if (result != null) {
			if (result[0].equals(String.valueOf(1))) { // command executed
														// successfully
				if (result[1] != null) {
					// The reply is turned into bytes with the platform default charset before
					// parsing.
					ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
					try {
						XMLReader xmlR;
						xmlR = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
						if (xmlR != null) {
							// keep external entities out of the reply parsing
							try {
								xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							}
							catch (SAXException ignored) {
								// parser does not support these features
							}
							// create our own custom XML handler
							XMLHandlerMediaList MyXmlHandler = new XMLHandlerMediaList();
							// pass handler to XMLReader
							xmlR.setContentHandler(MyXmlHandler);
							// try to parser
							InputSource inputSource = new InputSource();
							inputSource.setByteStream(result_stream);
							xmlR.parse(inputSource);
							// fetch data from handler
							XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
							// <status>1</status> = OK > read data
							if (((String) data.getStatus().get(0)).equals("1")) {
								// request output data
								int count = data.getDataCount();
								// The array is sized from the data count. A count of 0 still
								// yields an empty array and reports success (1).
								HashMap[] dataHashList = (HashMap[])new HashMap[count];
								if (count > 0) {
									String totalCounts = "";
									String curPage = "";
									String sizePage = "";
									String file_name = "";
									String file_type = "";
									String title = "";
									String publicValue = "";
									String link_id = "";
									String image_path = "";
									// Paging values come from the first element only and are
									// copied into every row. Each one stays "" when the reply
									// omits it.
									if (data.getTotalCounts().size() > 0)
										totalCounts = (String) data.getTotalCounts().get(0);
									if (data.getCurrentPage().size() > 0)
										curPage = (String) data.getCurrentPage().get(0);
									if (data.getPageSize().size() > 0)
										sizePage = (String) data.getPageSize().get(0);
									// A field list that is empty in the reply leaves that column
									// as "" for every row. A non-empty list is read at the row's
									// own index.
									for (int i = 0; i < count; i++) {
										if (data.getFileName().size() > 0)
											file_name = (String) data.getFileName().get(i);
										if (data.getFileType().size() > 0)
											file_type = (String) data.getFileType().get(i);
										if (data.getTitle().size() > 0)
											title = (String) data.getTitle().get(i);
										if (data.getPublicValue().size() > 0)
											publicValue = (String) data.getPublicValue().get(i);
										if (data.getLinkID().size() > 0)
											link_id = (String) data.getLinkID().get(i);
										// The server-supplied image path is appended after
										// "/musicstation/" under the scheme chosen by useSSL. With
										// no image paths at all, the URL ends at "/musicstation/".
										image_path = String.format((useSSL?"https":"http")+"://%s:%d/musicstation/"+(data.getImagePath().size()>0?(String) data.getImagePath().get(i):""), hostip, port);
										HashMap<String, String> hashData = new HashMap<String, String>();
										dataHashList[i] = hashData;
										dataHashList[i].put("TotalCounts", totalCounts);
										dataHashList[i].put("CurrPage", curPage);
										dataHashList[i].put("PageSize", sizePage);
										dataHashList[i].put("FileName", file_name);
										dataHashList[i].put("FileType", file_type);
										dataHashList[i].put("Title", title);
										dataHashList[i].put("Public", publicValue);
										dataHashList[i].put("LinkID", link_id);
										dataHashList[i].put("ImagePath", image_path);
									}
								}
								// Rows are delivered under "GetFileList", in reply order.
								hash.put("GetFileList", dataHashList);
								listener.executeFinished(1, hash);
								return;
							}
							else { // error occurs
								listener.executeFinished(9, null);
								return;
							}
						}
						else
							listener.executeFinished(6, null);
					}
					catch (ParserConfigurationException e) {
						e.printStackTrace();
						listener.executeFinished(8, null);
					}
					catch (SAXException e) {
						e.printStackTrace();
						listener.executeFinished(8, null);
					}
					catch (IOException e) {
						e.printStackTrace();
						listener.executeFinished(8, null);
					}
				}
				else
					listener.executeFinished(7, null);
				return;
			}
			else if (result[0].equals(String.valueOf(2))) { // login occurs error
				// A login error passes the server's text on under "command_result_error". Without
				// that text it falls back to code 8.
				if (result[1] != null) {
					hash.clear();
					hash.put("command_result_error", result[1]);
					listener.executeFinished(3, hash);
				}
				else
					listener.executeFinished(8, null);
				return;
			}
			else if (result[0].equals(String.valueOf(3))) { // login IO error
				listener.executeFinished(5, null);
				return;
			}
			else if (result[0].equals(String.valueOf(4))) { // login Timeout occurs
				listener.executeFinished(4, null);
				return;
			}
			else if (result[0].equals(String.valueOf(8))) { // command not executed
				listener.executeFinished(8, null);
				return;
			}
		}
		else
			listener.executeFinished(8, null);
		return;
	}

	// user playlists: entries of one playlist, optionally paged
	public void getUserPlaylistDetail(ResultEventListener listener, String playlistID, int pageSize, int currentPage) {
		// Uses the timeout held in the field, which is not the per-call value of the five-argument
		// overload.
		getUserPlaylistDetail(listener, playlistID, pageSize, currentPage, timeout);
	}

	public void getUserPlaylistDetail(ResultEventListener listener, String playlistID, int pageSize, int currentPage, int timeout) {
		// Same listener codes as getUserPlaylist.
		if (checkPrecondition() != 1) {
			listener.executeFinished(2, null); // precondition failed
			return;
		}
		// The session is reset before the URL is built, so session_id in the request is the one in
		// effect after the reset.
		resetSessionID();

		// <session id> list the entries of one user playlist
		String msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s&linkid=%s", hostip, port, session_id, playlistID);
		// Paging is sent only for a positive page size. Otherwise the server's own default
		// applies. A page below 1 is sent as 0, so pageSize 20 with currentPage -1 appends
		// "&pagesize=20&currpage=0".
		if (pageSize > 0) {
			msg += "&pagesize=" + pageSize + "&currpage=" + (currentPage>0?currentPage:0);
		}

		DebugLog.log("command -> " + msg);
		String[] result = this.Command_Execution(msg, timeout);
		HashMap<String, Object> hash = new HashMap<String, Object>();
		// A null result means the command produced nothing and is reported as 8.
		if (result != null) {
			if (result[0].equals(String.valueOf(1))) { // command executed
														// successfully
				if (result[1] != null) {
					// The reply is turned into bytes with the platform default charset before
					// parsing.
					ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
					try {
						XMLReader xmlR;
						xmlR = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
						if (xmlR != null) {
							// keep external entities out of the reply parsing
							try {
								xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							}
							catch (SAXException ignored) {
								// parser does not support these features
							}
							// create our own custom XML handler
							XMLHandlerMediaList MyXmlHandler = new XMLHandlerMediaList();
							// pass handler to XMLReader
							xmlR.setContentHandler(MyXmlHandler);
							// try to parser
							InputSource inputSource = new InputSource();
							inputSource.setByteStream(result_stream);
							xmlR.parse(inputSource);
							// fetch data from handler
							XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
							// <status>1</status> = OK > read data
							if (((String) data.getStatus().get(0)).equals("1")) {
								// request output data
								int count = data.getDataCount();
								// The array is sized from the data count. A count of 0 still
								// yields an empty array and reports success (1).
								HashMap[] dataHashList = (HashMap[])new HashMap[count];
								if (count > 0) {
									String totalCounts = "";
									String curPage = "";
									String sizePage = "";
									String file_name = "";
									String file_type = "";
									String extension = "";
									String title = "";
									String artist = "";
									String album = "";
									String track_number = "";
									String genre = "";
									String year = "";
									String favorite = "";
									String link_id = "";
									String song_id = "";
									String audio_playtime = "";
									String image_path = "";
									// Paging values come from the first element only and are
									// copied into every row. Each one stays "" when the reply
									// omits it.
									if (data.getTotalCounts().size() > 0)
										totalCounts = (String) data.getTotalCounts().get(0);
									if (data.getCurrentPage().size() > 0)
										curPage = (String) data.getCurrentPage().get(0);
									if (data.getPageSize().size() > 0)
										sizePage = (String) data.getPageSize().get(0);
									// A field list that is empty in the reply leaves that column
									// as "" for every row. A non-empty list is read at the row's
									// own index.
									for (int i = 0; i < count; i++) {
										if (data.getFileName().size() > 0)
											file_name = (String) data.getFileName().get(i);
										if (data.getFileType().size() > 0)
											file_type = (String) data.getFileType().get(i);
										if (data.getExtension().size() > 0)
											extension = (String) data.getExtension().get(i);
										if (data.getLinkID().size() > 0)
											link_id = (String) data.getLinkID().get(i);
										if (data.getSongID().size() > 0)
											song_id = (String) data.getSongID().get(i);
										// The server-supplied image path is appended after
										// "/musicstation/" under the scheme chosen by useSSL. With
										// no image paths at all, the URL ends at "/musicstation/".
										image_path = String.format((useSSL?"https":"http")+"://%s:%d/musicstation/"+(data.getImagePath().size()>0?(String) data.getImagePath().get(i):""), hostip, port);
										if (data.getAudioPlayTime().size() > 0)
											audio_playtime = (String) data.getAudioPlayTime().get(i);
										if (data.getTitle().size() > 0)
											title = (String) data.getTitle().get(i);
										if (data.getArtist().size() > 0)
											artist = (String) data.getArtist().get(i);
										if (data.getAlbum().size() > 0)
											album = (String) data.getAlbum().get(i);
										if (data.getTrackNumber().size() > 0)
											track_number = (String) data.getTrackNumber().get(i);
										if (data.getGenre().size() > 0)
											genre = (String) data.getGenre().get(i);
										if (data.getYear().size() > 0)
											year = (String) data.getYear().get(i);
										if (data.getFavorite().size() > 0)
											favorite = (String) data.getFavorite().get(i);
										// Builds the stream URL for this entry from the session
										// id, the entry's LinkID and its extension. The session id
										// is reset earlier in this method, so it must stay set
										// before this point.
										String path = String.format((useSSL?"https":"http")+"://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", hostip, port, session_id, link_id, extension);
										HashMap<String, String> hashData = new HashMap<String, String>();
										dataHashList[i] = hashData;
										dataHashList[i].put("TotalCounts", totalCounts);
										dataHashList[i].put("CurrPage", curPage);
										dataHashList[i].put("PageSize", sizePage);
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
										dataHashList[i].put("Tracknumber", track_number);
										dataHashList[i].put("Genre", genre);
										dataHashList[i].put("Year", year);
										dataHashList[i].put("favorite", favorite);
										dataHashList[i].put("Path", path);
									}
								}
								// Rows are delivered under "GetFileList", in reply order.
								hash.put("GetFileList", dataHashList);
								listener.executeFinished(1, hash);
								return;
							}
							else { // error occurs
								listener.executeFinished(9, null);
								return;
							}
						}
						else
							listener.executeFinished(6, null);
					}
					catch (ParserConfigurationException e) {
						e.printStackTrace();
						listener.executeFinished(8, null);
					}
					catch (SAXException e) {
						e.printStackTrace();
						listener.executeFinished(8, null);
					}
					catch (IOException e) {
						e.printStackTrace();
						listener.executeFinished(8, null);
					}
				}
				else
					listener.executeFinished(7, null);
				return;
			}
			else if (result[0].equals(String.valueOf(2))) { // login occurs error
				// A login error passes the server's text on under "command_result_error". Without
				// that text it falls back to code 8.
				if (result[1] != null) {
					hash.clear();
					hash.put("command_result_error", result[1]);
					listener.executeFinished(3, hash);
				}
				else
					listener.executeFinished(8, null);
				return;
			}
			else if (result[0].equals(String.valueOf(3))) { // login IO error
				listener.executeFinished(5, null);
				return;
			}
			else if (result[0].equals(String.valueOf(4))) { // login Timeout occurs
				listener.executeFinished(4, null);
				return;
			}
			else if (result[0].equals(String.valueOf(8))) { // command not executed
				listener.executeFinished(8, null);
				return;
			}
		}
		else
			listener.executeFinished(8, null);
		return;
	}

	// menu-Favorite: list
	public void getMyFavorite(ResultEventListener listener) {
		// Uses the timeout held in the field.
		getMyFavorite(listener, timeout);
	}

}
