package com.zendavel.common.qtshttpapi.musicstation;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerMediaList;
import com.zendavel.common.qtshttpapi.util.ResultEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Issues Music Station media-list requests and turns each XML reply into a code plus an optional
 * map for the ResultEventListener. Every public call reports exactly one executeFinished when its
 * status branch matches.
 */
public class ResultController{

	private String session_id;
	private String hostip = "127.0.0.1";
	private int port = 8080;
	private boolean useSSL = false;

	private int timeout;

	/**
	 * Fetches the songs of one randomly chosen album. On success, "GetFileList" holds one HashMap
	 * per song with file, tag, cover and playback-link fields.
	 */
	public void getRandomOneAlbumSongList(ResultEventListener resultEventListener, int timeout)
	{
		// Only a return value of 1 lets the request go out. Any other value reports code 2 without
		// contacting the server.
		if (checkPrecondition() == 1)
		{
			// The session id must be refreshed before the command string is built, because
			// session_id is embedded in both the command and each row's Path.
			resetSessionID();
			String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=album_songs&sid=%s",
					hostip, port, session_id);

			DebugLog.log("command -> " + command);

			// result[0] holds the execution status, result[1] the returned content
			String[] result = Command_Execution(command, timeout);
			// A single map is reused for the success payload and for the error text of status 2.
			// It is cleared before the error text is stored.
			HashMap resHash = new HashMap();
			if (result != null)
			{
				// Status mapping from result[0] to listener codes: "1" means parse the reply, "2"
				// gives 3 with the error text (or 8 if there is none), "3" gives 5, "4" gives 4,
				// and "8" gives 8.
				if (result[0].equals(String.valueOf(1))) {
					if (result[1] != null) {
						// The reply string is turned back into bytes with the platform default
						// charset. The parser then decodes those bytes itself.
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());

						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();

							XMLReader xmlR = sp.getXMLReader();

							if (xmlR != null) {
								// never resolve external entities from the response
								xmlR.setEntityResolver(new EntityResolver() {
									public InputSource resolveEntity(String publicId, String systemId) {
										// Returning an empty source lets the parse continue with
										// any external DTD or entity treated as empty, instead of
										// fetching it.
										return new InputSource(new StringReader(""));
									}
								});
								XMLHandlerMediaList xmlHand = new XMLHandlerMediaList();
								xmlR.setContentHandler(xmlHand);

								InputSource inputSource = new InputSource();
								inputSource.setByteStream(result_stream);
								xmlR.parse(inputSource);
								// The parsed data is read through a static accessor, not from
								// xmlHand. It is only valid once parse() above has returned.
								XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
									// Only a first status element of "1" counts as success. Any
									// other value reports code 9 with no data.
									if (data.getStatus().get(0).equals("1")) {
										int count = data.getDataCount();

										// A count of 0 still yields an empty array, which is
										// delivered under "GetFileList" with code 1.
										HashMap[] dataHashlist = new HashMap[count];

										if (count > 0) {
											for (int i = 0; i < count; i++) {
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
												String track_number = "";
												String genre = "";
												String year = "";
												String favorite = "";
												String path = "";

												// Every field follows the same rule. An empty list
												// gives "" for every row, and a non-empty list is
												// indexed by i, so it must hold at least count
												// entries.
												file_name = data.getFileName()
														.size() > 0 ? data
														.getFileName().get(i)
														: "";
												file_type = data.getFileType()
														.size() > 0 ? data
														.getFileType().get(i)
														: "";
												extension = data.getExtension()
														.size() > 0 ? data
														.getExtension().get(i)
														: "";
												link_id = data.getLinkID().size() > 0 ? data
														.getLinkID().get(i) : "";
												song_id = data.getSongID().size() > 0 ? data
														.getSongID().get(i) : "";
												image_path = String.format((useSSL?"https":"http")+"://%s:%d/musicstation/"
																+ (data.getImagePath()
																		.size() > 0 ? data
																		.getImagePath()
																		.get(i)
																		: ""),
														hostip, port);
												audio_playtime = data
														.getAudioPlayTime()
														.size() > 0 ? data
														.getAudioPlayTime()
														.get(i) : "";
												title = data.getTitle().size() > 0 ? data
														.getTitle().get(i) : "";
												artist = data.getArtist().size() > 0 ? data
														.getArtist().get(i) : "";
												album = data.getAlbum().size() > 0 ? data
														.getAlbum().get(i) : "";
												track_number = data
														.getTrackNumber()
														.size() > 0 ? data
														.getTrackNumber().get(i)
														: "";
												genre = data.getGenre().size() > 0 ? data
														.getGenre().get(i) : "";
												year = data.getYear().size() > 0 ? data
														.getYear().get(i) : "";
												favorite = data.getFavorite()
														.size() > 0 ? data
														.getFavorite().get(i)
														: "";

												// This is the playback link for the song. For
												// example, with sid "s", link id "7" and extension
												// "mp3", the result is
												// ".../musicstation/api/as_get_file_api.php?sid=s&f=7&ext=mp3&from=gphone".
												// It stays valid only as long as that session id
												// does.
												path = String.format((useSSL?"https":"http")+"://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", hostip, port,
														session_id, link_id,
														extension);

												// Map keys are case-sensitive and mixed in style
												// ("audio_playtime", "Tracknumber", "favorite").
												// Listeners must read them exactly as written here.
												dataHashlist[i] = new HashMap();

												dataHashlist[i].put("FileName",
														file_name);
												dataHashlist[i].put("FileType",
														file_type);
												dataHashlist[i].put("Extension",
														extension);
												dataHashlist[i].put("LinkID",
														link_id);
												dataHashlist[i].put("SongID",
														song_id);
												dataHashlist[i].put(
														"ImagePath", image_path);
												dataHashlist[i].put(
														"audio_playtime",
														audio_playtime);
												dataHashlist[i].put("Title",
														title);
												dataHashlist[i].put("Artist",
														artist);
												dataHashlist[i].put("Album",
														album);
												dataHashlist[i].put(
														"Tracknumber",
														track_number);
												dataHashlist[i].put("Genre",
														genre);
												dataHashlist[i].put("Year",
														year);
												dataHashlist[i].put("favorite",
														favorite);
												dataHashlist[i].put("Path",
														path);

											}
										}
										// The array is stored even when empty, so a listener
										// receiving code 1 can always read "GetFileList".
										resHash.put("GetFileList", dataHashlist);
										resultEventListener
												.executeFinished(
														1,
														resHash);
									} else {
										resultEventListener
												.executeFinished(9,
														null);
									}

								} else {

								// XML Reader get fail
								resultEventListener
										.executeFinished(
												6,
												null);
							}

						} catch (ParserConfigurationException e) {

							// Configuration, parse and I/O failures all collapse into code 8, the
							// same code used for a missing or status-8 reply.
							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (SAXException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (IOException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						}
					}
					else {
						// results[1] == null;
						resultEventListener
								.executeFinished(
										7,
										null);
					}

				}
				else if (result[0].equals(String.valueOf(2))) {
					if (result[1] != null) {
						resHash.clear();
						// For status 2 the raw reply text is passed on under
						// "command_result_error" with code 3.
						resHash.put("command_result_error", result[1]);
						resultEventListener
								.executeFinished(
										3,
										resHash);
					} else {
						resultEventListener
								.executeFinished(
										8,
										null);
					}
				}
				else if (result[0].equals(String.valueOf(3))) {
					resultEventListener
							.executeFinished(
									5,
									null);
				}
				else if (result[0].equals(String.valueOf(4))) {
					resultEventListener
							.executeFinished(
									4,
									null);
				} else if (result[0].equals(String.valueOf(8))) {
					resultEventListener
							.executeFinished(
									8,
									null);
				}
			}
			else {
				// A null result array from the executor is reported as code 8.
				resultEventListener
						.executeFinished(
								8,
								null);
			}

		} else {
			// Precondition Check Fail
			resultEventListener
					.executeFinished(
							2,
							null);

		}
	}

	/**
	 * Uses the timeout field for the request.
	 */
	public void getRandomArtists(ResultEventListener resultEventListener,int counts)
	{
		getRandomArtists(resultEventListener,counts,timeout);
	}
	/**
	 * Fetches up to counts random artists. Rows carry only FileName, FileType, Title, LinkID and
	 * ImagePath. Status handling and result codes match getRandomOneAlbumSongList.
	 */
	public void getRandomArtists(ResultEventListener resultEventListener,int counts,int timeout)
	{
		if (checkPrecondition() == 1)
		{
			resetSessionID();
			// counts is sent unchanged with %d, so the server decides how zero or negative values
			// are handled.
			String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=artist&sid=%s&counts=%d",
					hostip, port, session_id,counts);

			DebugLog.log("command -> " + command);

			// result[0] holds the execution status, result[1] the returned content
			String[] result = Command_Execution(command, timeout);
			HashMap resHash = new HashMap();
			if (result != null)
			{
				if (result[0].equals(String.valueOf(1))) {
					if (result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());

						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();

							XMLReader xmlR = sp.getXMLReader();

							if (xmlR != null) {
								// never resolve external entities from the response
								xmlR.setEntityResolver(new EntityResolver() {
									public InputSource resolveEntity(String publicId, String systemId) {
										return new InputSource(new StringReader(""));
									}
								});
								XMLHandlerMediaList xmlHand = new XMLHandlerMediaList();
								xmlR.setContentHandler(xmlHand);

								InputSource inputSource = new InputSource();
								inputSource.setByteStream(result_stream);
								xmlR.parse(inputSource);
								// Only valid after parse() has returned, as in the album-song
								// request.
								XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
									if (data.getStatus().get(0).equals("1")) {
										int count = data.getDataCount();

										HashMap[] dataHashlist = new HashMap[count];

										if (count > 0) {
											for (int i = 0; i < count; i++) {
												String file_name = "";
												String file_type = "";
												String link_id = "";
												String image_path = "";
												String title = "";

												file_name = data.getFileName()
														.size() > 0 ? data
														.getFileName().get(i)
														: "";
												file_type = data.getFileType()
														.size() > 0 ? data
														.getFileType().get(i)
														: "";
												title = data.getTitle().size() > 0 ? data
														.getTitle().get(i) : "";
												link_id = data.getLinkID().size() > 0 ? data
														.getLinkID().get(i) : "";
												// The cover URL is built the same way as for songs.
												// The path is appended after "/musicstation/".
												image_path = String.format((useSSL?"https":"http")+"://%s:%d/musicstation/"
																+ (data.getImagePath()
																		.size() > 0 ? data
																		.getImagePath()
																		.get(i)
																		: ""),
														hostip, port);
												dataHashlist[i] = new HashMap();

												dataHashlist[i].put("FileName",
														file_name);
												dataHashlist[i].put("FileType",
														file_type);
												dataHashlist[i].put("Title",
														title);
												dataHashlist[i].put("LinkID",
														link_id);
												dataHashlist[i].put(
														"ImagePath", image_path);

											}
										}
										resHash.put("GetFileList", dataHashlist);
										resultEventListener
												.executeFinished(
														1,
														resHash);
									} else {
										resultEventListener
												.executeFinished(9,
														null);
									}

								} else {

								// XML Reader get fail
								resultEventListener
										.executeFinished(
												6,
												null);
							}

						} catch (ParserConfigurationException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (SAXException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (IOException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						}
					}
					else {
						// results[1] == null;
						resultEventListener
								.executeFinished(
										7,
										null);
					}

				}
				else if (result[0].equals(String.valueOf(2))) {
					if (result[1] != null) {
						resHash.clear();
						resHash.put("command_result_error", result[1]);
						resultEventListener
								.executeFinished(
										3,
										resHash);
					} else {
						resultEventListener
								.executeFinished(
										8,
										null);
					}
				}
				else if (result[0].equals(String.valueOf(3))) {
					resultEventListener
							.executeFinished(
									5,
									null);
				}
				else if (result[0].equals(String.valueOf(4))) {
					resultEventListener
							.executeFinished(
									4,
									null);
				} else if (result[0].equals(String.valueOf(8))) {
					resultEventListener
							.executeFinished(
									8,
									null);
				}
			}
			else {
				resultEventListener
						.executeFinished(
								8,
								null);
			}

		} else {
			// Precondition Check Fail
			resultEventListener
					.executeFinished(
							2,
							null);

		}
	}
	/**
	 * Uses the timeout field for the request.
	 */
	public void getRandomAlbums(ResultEventListener resultEventListener,int counts)
	{
		getRandomAlbums(resultEventListener,counts,timeout);
	}
	/**
	 * Fetches up to counts random albums. Compared with the artist rows, each row adds
	 * "Albumartist". Result codes match the other random requests.
	 */
	public void getRandomAlbums(ResultEventListener resultEventListener,int counts,int timeout)
	{
		if (checkPrecondition() == 1)
		{
			resetSessionID();
			String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=album&sid=%s&counts=%d",
					hostip, port, session_id,counts);

			DebugLog.log("command -> " + command);

			// result[0] holds the execution status, result[1] the returned content
			String[] result = Command_Execution(command, timeout);
			HashMap resHash = new HashMap();
			if (result != null)
			{
				if (result[0].equals(String.valueOf(1))) {
					if (result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());

						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();

							XMLReader xmlR = sp.getXMLReader();

							if (xmlR != null) {
								// never resolve external entities from the response
								xmlR.setEntityResolver(new EntityResolver() {
									public InputSource resolveEntity(String publicId, String systemId) {
										return new InputSource(new StringReader(""));
									}
								});
								XMLHandlerMediaList xmlHand = new XMLHandlerMediaList();
								xmlR.setContentHandler(xmlHand);

								InputSource inputSource = new InputSource();
								inputSource.setByteStream(result_stream);
								xmlR.parse(inputSource);
								XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
									if (data.getStatus().get(0).equals("1")) {
										int count = data.getDataCount();

										HashMap[] dataHashlist = new HashMap[count];

										if (count > 0) {
											for (int i = 0; i < count; i++) {
												String file_name = "";
												String file_type = "";
												String link_id = "";
												String image_path = "";
												String title = "";
												String albumArtist = "";
												file_name = data.getFileName()
														.size() > 0 ? data
														.getFileName().get(i)
														: "";
												file_type = data.getFileType()
														.size() > 0 ? data
														.getFileType().get(i)
														: "";
												title = data.getTitle().size() > 0 ? data
														.getTitle().get(i) : "";
												link_id = data.getLinkID().size() > 0 ? data
														.getLinkID().get(i) : "";
												image_path = String.format((useSSL?"https":"http")+"://%s:%d/musicstation/"
																+ (data.getImagePath()
																		.size() > 0 ? data
																		.getImagePath()
																		.get(i)
																		: ""),
														hostip, port);
												// This field follows the same empty-list rule as the
												// others. A non-empty album-artist list must cover
												// every index below count.
												albumArtist = data
														.getAlbumArtist()
														.size() > 0 ? data
														.getAlbumArtist().get(i)
														: "";
												dataHashlist[i] = new HashMap();

												dataHashlist[i].put("FileName",
														file_name);
												dataHashlist[i].put("FileType",
														file_type);
												dataHashlist[i].put("Title",
														title);
												dataHashlist[i].put("LinkID",
														link_id);
												dataHashlist[i].put(
														"ImagePath", image_path);
												dataHashlist[i].put(
														"Albumartist",
														albumArtist);

											}
										}
										resHash.put("GetFileList", dataHashlist);
										resultEventListener
												.executeFinished(
														1,
														resHash);
									} else {
										resultEventListener
												.executeFinished(9,
														null);
									}

								} else {

								// XML Reader get fail
								resultEventListener
										.executeFinished(
												6,
												null);
							}

						} catch (ParserConfigurationException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (SAXException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (IOException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						}
					}
					else {
						// results[1] == null;
						resultEventListener
								.executeFinished(
										7,
										null);
					}

				}
				else if (result[0].equals(String.valueOf(2))) {
					if (result[1] != null) {
						resHash.clear();
						resHash.put("command_result_error", result[1]);
						resultEventListener
								.executeFinished(
										3,
										resHash);
					} else {
						resultEventListener
								.executeFinished(
										8,
										null);
					}
				}
				else if (result[0].equals(String.valueOf(3))) {
					resultEventListener
							.executeFinished(
									5,
									null);
				}
				else if (result[0].equals(String.valueOf(4))) {
					resultEventListener
							.executeFinished(
									4,
									null);
				} else if (result[0].equals(String.valueOf(8))) {
					resultEventListener
							.executeFinished(
									8,
									null);
				}
			}
			else {
				resultEventListener
						.executeFinished(
								8,
								null);
			}

		} else {
			// Precondition Check Fail
			resultEventListener
					.executeFinished(
							2,
							null);

		}
	}
	/**
	 * Uses the timeout field for the request.
	 */
	public void getRandomGenre(ResultEventListener resultEventListener,int counts)
	{
		getRandomGenre(resultEventListener,counts,timeout);
	}
	/**
	 * Fetches up to counts random genres. Row keys and result codes match getRandomArtists; only
	 * the type parameter differs.
	 */
	public void getRandomGenre(ResultEventListener resultEventListener,int counts,int timeout)
	{
		if (checkPrecondition() == 1)
		{
			resetSessionID();
			String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=genre&sid=%s&counts=%d",
					hostip, port, session_id,counts);

			DebugLog.log("command -> " + command);

			// result[0] holds the execution status, result[1] the returned content
			String[] result = Command_Execution(command, timeout);
			HashMap resHash = new HashMap();
			if (result != null)
			{
				if (result[0].equals(String.valueOf(1))) {
					if (result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());

						try {
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();

							XMLReader xmlR = sp.getXMLReader();

							if (xmlR != null) {
								// never resolve external entities from the response
								xmlR.setEntityResolver(new EntityResolver() {
									public InputSource resolveEntity(String publicId, String systemId) {
										return new InputSource(new StringReader(""));
									}
								});
								XMLHandlerMediaList xmlHand = new XMLHandlerMediaList();
								xmlR.setContentHandler(xmlHand);

								InputSource inputSource = new InputSource();
								inputSource.setByteStream(result_stream);
								xmlR.parse(inputSource);
								XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
									if (data.getStatus().get(0).equals("1")) {
										int count = data.getDataCount();

										HashMap[] dataHashlist = new HashMap[count];

										if (count > 0) {
											for (int i = 0; i < count; i++) {
												String file_name = "";
												String file_type = "";
												String link_id = "";
												String image_path = "";
												String title = "";

												file_name = data.getFileName()
														.size() > 0 ? data
														.getFileName().get(i)
														: "";
												file_type = data.getFileType()
														.size() > 0 ? data
														.getFileType().get(i)
														: "";
												title = data.getTitle().size() > 0 ? data
														.getTitle().get(i) : "";
												link_id = data.getLinkID().size() > 0 ? data
														.getLinkID().get(i) : "";
												// The cover URL is built as in the other random
												// requests, so a '%' in the image path is
												// interpreted by String.format.
												image_path = String.format(
														(useSSL?"https":"http")+"://%s:%d/musicstation/"
																+ (data.getImagePath()
																		.size() > 0 ? data
																		.getImagePath()
																		.get(i)
																		: ""),
														hostip, port);
												dataHashlist[i] = new HashMap();

												dataHashlist[i].put("FileName",
														file_name);
												dataHashlist[i].put("FileType",
														file_type);
												dataHashlist[i].put("Title",
														title);
												dataHashlist[i].put("LinkID",
														link_id);
												dataHashlist[i].put(
														"ImagePath", image_path);

											}
										}
										resHash.put("GetFileList", dataHashlist);
										resultEventListener
												.executeFinished(
														1,
														resHash);
									} else {
										resultEventListener
												.executeFinished(9,
														null);
									}

								} else {

								// XML Reader get fail
								resultEventListener
										.executeFinished(
												6,
												null);
							}

						} catch (ParserConfigurationException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (SAXException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						} catch (IOException e) {

							e.printStackTrace();
							resultEventListener
									.executeFinished(
											8,
											null);
						}
					}
					else {
						// results[1] == null;
						resultEventListener
								.executeFinished(
										7,
										null);
					}

				}
				else if (result[0].equals(String.valueOf(2))) {
					if (result[1] != null) {
						resHash.clear();
						resHash.put("command_result_error", result[1]);
						resultEventListener
								.executeFinished(
										3,
										resHash);
					} else {
						resultEventListener
								.executeFinished(
										8,
										null);
					}
				}
				else if (result[0].equals(String.valueOf(3))) {
					resultEventListener
							.executeFinished(
									5,
									null);
				}
				else if (result[0].equals(String.valueOf(4))) {
					resultEventListener
							.executeFinished(
									4,
									null);
				} else if (result[0].equals(String.valueOf(8))) {
					resultEventListener
							.executeFinished(
									8,
									null);
				}
			}
			else {
				resultEventListener
						.executeFinished(
								8,
								null);
			}

		} else {
			// Precondition Check Fail
			resultEventListener
					.executeFinished(
							2,
							null);

		}
	}
	/**
	 * Runs a search with the timeout field, passing the keyword and query type through unchanged.
	 */
	public void getSearchSongList(ResultEventListener resultEventListener, String queryKeyword, String queryType)
	{
		getSearchSongList(resultEventListener,queryKeyword,queryType,timeout);
	}
}
