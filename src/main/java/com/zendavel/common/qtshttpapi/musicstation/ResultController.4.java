package com.zendavel.common.qtshttpapi.musicstation;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerMediaList;
import com.zendavel.common.qtshttpapi.util.ResultEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResultController {
	private String 	hostip = "127.0.0.1"; 
	private int 	port = 8080; 
	private int		timeout;	
	private String		session_id;
	private boolean		useSSL = false;
	
	/**
	 * Searches songs and reports the outcome through listener.executeFinished. The codes are: 1
	 * data in "GetFileList", 2 precondition failed, 3 server error text in "command_result_error",
	 * 4 and 5 mirror execution results 4 and 3, 6 no XML reader, 7 empty body, 8 parse or
	 * transport failure, 9 non-success status, 10 null argument. An execution result outside 1 to
	 * 4 and 8 produces no callback at all.
	 */
	public void getSearchSongList(ResultEventListener listener, String queryKeyword, String queryType, int paramTimeout){
		int ret_Value = checkPrecondition();
		
		if(ret_Value==1) {
			// The session id is refreshed before the command is built, because the id is embedded
			// in both the request and the returned file paths.
			resetSessionID();
		
			if(listener != null && queryKeyword != null && queryType != null) {
				// *** Fill HTTP Command (scheme-less; the request layer adds the scheme)
				String command = "";
				try {
					// Only the keyword is URL-encoded. queryType goes in as given. If the encoding
					// fails, command stays "" and is still executed.
					command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=search&q=%s&qt=%s&sid=%s", hostip, port, URLEncoder.encode(queryKeyword, "UTF-8"), queryType, session_id);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// *** end
					
				DebugLog.log("command -> "+command);
				String result[] = Command_Execution(command, paramTimeout);					
				HashMap<String, Object> hash= new HashMap<String, Object>();
					  	
				if(result!=null){
					// result[0] carries the execution status as a decimal string. A null result[0]
					// would throw here.
					if(result[0].equals(String.valueOf(1))){
						if(result[1] != null){		
							// getBytes() uses the platform default charset, so the parser may read
							// non-ASCII text differently from the server's encoding.
							ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
							 
							try {
								SAXParserFactory factory= newParserFactory();
								SAXParser saxParser	= factory.newSAXParser();
								XMLReader xmlR = saxParser.getXMLReader();
														
								if(xmlR != null){
									XMLHandlerMediaList xml=new XMLHandlerMediaList();
									xmlR.setContentHandler(xml);   
									InputSource inputSource = new InputSource();				
									inputSource.setByteStream(result_stream);
									xmlR.parse(inputSource);								       

									// The parsed data is read through a static getter, not from
									// the handler instance made above. Calls that overlap on
									// different threads could therefore see each other's results.
									XMLGettersSettersMediaList data=XMLHandlerMediaList.getXMLData();
							
									// Only status "1" yields data. If the status list is empty,
									// get(0) throws IndexOutOfBoundsException, which none of the
									// catches below handle.
									if(data.getStatus().get(0).equals("1")){
										int data_count = data.getDataCount();
										// The array is sized from the reported count, so a count
										// of 0 still sends an empty array with code 1, not an
										// error.
										HashMap[] dataHashList = new HashMap[data_count];
									
										// for mediaitem
										String file_name, file_type, extension, link_id, song_id, image_path, audio_playtime, title, artist, album, track_number, genre, year, favorite, path;
										if(data_count > 0) {
										
											String totalCounts = "";			
											// The paging values are taken once from the first
											// entry and copied into every row, so each map carries
											// the same TotalCounts, CurrPage and PageSize.
											if(data.getTotalCounts().size()>0) totalCounts = (String) data.getTotalCounts().get(0);
											
											String curpage = "";
											if(data.getCurrentPage().size()>0) curpage= (String) data.getCurrentPage().get(0);
											
											String pagesize = "";
											if(data.getPageSize().size()>0) pagesize = (String) data.getPageSize().get(0);
											
											for(int i=0; i<data_count; i++) {	
												
												// Each field list is indexed by i only when it is
												// non-empty. An absent tag becomes "", but a list
												// shorter than data_count throws
												// IndexOutOfBoundsException.
												if(data.getFileName().size()>0) file_name = (String) data.getFileName().get(i);
												else file_name="";
												
												if(data.getFileType().size()>0) file_type = (String) data.getFileType().get(i);
												else file_type="";
												
												if(data.getExtension().size()>0) extension = (String) data.getExtension().get(i);
												else extension="";
												
												if(data.getLinkID().size()>0) link_id = (String) data.getLinkID().get(i);
												else link_id="";
												
												if(data.getSongID().size()>0) song_id = (String) data.getSongID().get(i);
												else song_id ="";
																								
												// The image URL keeps the configured scheme, host
												// and port, and the server-relative path is appended
												// after "/musicstation/". An absent path leaves just
												// that base URL. The path is joined into the format
												// string itself, so a '%' in it would be read as a
												// format specifier.
												image_path  = String.format((useSSL==true?"https":"http")+"://%s:%d/musicstation/" + ((data.getImagePath().size()>0)?(String) data.getImagePath().get(i):""), hostip, port);
														
												if(data.getAudioPlayTime().size()>0) audio_playtime = (String) data.getAudioPlayTime().get(i);
												else audio_playtime="";
												
												if(data.getTitle().size()>0) title = (String) data.getTitle().get(i);
												else title= "";
												
												if(data.getArtist().size()>0) artist = (String) data.getArtist().get(i);
												else artist = "";
												
												if(data.getAlbum().size()>0) album = (String) data.getAlbum().get(i);
												else album = "";
												
												if(data.getTrackNumber().size()>0) track_number= (String) data.getTrackNumber().get(i);
												else track_number= "";
												
												if(data.getGenre().size()>0) genre = (String) data.getGenre().get(i);
												else genre = "";
												
												if(data.getYear().size()>0) year = (String) data.getYear().get(i);
												else year = "";
												
												if(data.getFavorite().size()>0) favorite = (String) data.getFavorite().get(i);
												else favorite = "";
												
												path = String.format((useSSL==true?"https":"http")+"://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", hostip, port, session_id, link_id, extension);
												
												dataHashList[i] = new HashMap();
												dataHashList[i].put("TotalCounts", totalCounts);
												dataHashList[i].put("CurrPage", curpage);									
												dataHashList[i].put("PageSize", pagesize);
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
										
										hash.put("GetFileList", dataHashList);
										// When paramTimeout is passed to an overload that checks
										// it, a value of 0 or less gets code 10 before any request
										// is made. The two search methods do not check it.
										listener.executeFinished(1, hash);										
									}
									else{
										listener.executeFinished(9, null);
									}							
								}
								else
									listener.executeFinished(6, null);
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
						}
						else
							listener.executeFinished(7, null);
					}
					
					else if(result[0].equals(String.valueOf(2))){
						if(result[1] != null){
							hash.clear();
							hash.put("command_result_error", result[1]);
							listener.executeFinished(3, hash);
						} else
							listener.executeFinished(8, null);
					}
											
					else if(result[0].equals(String.valueOf(3)))
						listener.executeFinished(5, null);
											
					else if(result[0].equals(String.valueOf(4)))
						listener.executeFinished(4, null);
				   
					else if(result[0].equals(String.valueOf(8)))
						listener.executeFinished(8, null);
				}
				else
					listener.executeFinished(8, null);
			}
			else
				listener.executeFinished(10, null);
		}
		else
			listener.executeFinished(2, null);
	}
	
	/**
	 * This is the radio search counterpart of getSearchSongList and uses the same result codes.
	 * Rows have no paging or playback fields.
	 */
	public void getSearchTuneinRadio(ResultEventListener listener, String queryKeyword, int paramTimeout){
		int ret_Value = checkPrecondition();
		
		if(ret_Value==1) {
			resetSessionID();
			if(listener != null && queryKeyword != null) {
				// *** Fill HTTP Command (scheme-less; the request layer adds the scheme)
				String command = "";
				try {
					// The fixed type=tunein selects radio results. The keyword is URL-encoded here
					// as well.
					command =  String.format("://%s:%d/musicstation/api/medialist_api.php?act=search&type=tunein&q=%s&sid=%s", hostip, port, URLEncoder.encode(queryKeyword, "UTF-8"), session_id);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// *** end
					
				DebugLog.log("command -> "+command);
				String result[] = Command_Execution(command, paramTimeout);					
				HashMap<String, Object> hash= new HashMap<String, Object>();
					  	
				if(result!=null){
					if(result[0].equals(String.valueOf(1))){
						if(result[1] != null){		
							ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
							 
							try {
								SAXParserFactory factory= newParserFactory();
								SAXParser saxParser	= factory.newSAXParser();
								XMLReader xmlR = saxParser.getXMLReader();
														
								if(xmlR != null){
									XMLHandlerMediaList xml=new XMLHandlerMediaList();
									xmlR.setContentHandler(xml);   
									InputSource inputSource = new InputSource();				
									inputSource.setByteStream(result_stream);
									xmlR.parse(inputSource);								       

									XMLGettersSettersMediaList data=XMLHandlerMediaList.getXMLData();
							
									if(data.getStatus().get(0).equals("1")){
										int data_count = data.getDataCount();
										HashMap[] dataHashList = new HashMap[data_count];
									
										// for mediaitem
										String file_name, file_type, extension, link_id, image_path, title;
										if(data_count > 0) {
										
											for(int i=0; i<data_count; i++) {	
												
												if(data.getFileName().size()>0) file_name = (String) data.getFileName().get(i);
												else file_name="";
												
												if(data.getFileType().size()>0) file_type = (String) data.getFileType().get(i);
												else file_type="";
												
												if(data.getExtension().size()>0) extension = (String) data.getExtension().get(i);
												else extension="";
												
												if(data.getLinkID().size()>0) link_id = (String) data.getLinkID().get(i);
												else link_id="";
																								
												image_path  = String.format((useSSL==true?"https":"http")+"://%s:%d/musicstation/" + ((data.getImagePath().size()>0)?(String) data.getImagePath().get(i):""), hostip, port);
														
												if(data.getTitle().size()>0) title = (String) data.getTitle().get(i);
												else title= "";
																																								
												dataHashList[i] = new HashMap();
												dataHashList[i].put("FileName", file_name);
												dataHashList[i].put("FileType", file_type);
												dataHashList[i].put("Extension", extension);
												dataHashList[i].put("LinkID", link_id);		
												dataHashList[i].put("ImagePath", image_path);
												dataHashList[i].put("Title", title);
											}
											
										}
										
										hash.put("GetFileList", dataHashList);
										listener.executeFinished(1, hash);										
									}
									else{
										listener.executeFinished(9, null);
									}							
								}
								else
									listener.executeFinished(6, null);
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
						}
						else
							listener.executeFinished(7, null);
					}
					
					else if(result[0].equals(String.valueOf(2))){
						if(result[1] != null){
							hash.clear();
							hash.put("command_result_error", result[1]);
							listener.executeFinished(3, hash);
						} else
							listener.executeFinished(8, null);
					}
											
					else if(result[0].equals(String.valueOf(3)))
						listener.executeFinished(5, null);
											
					else if(result[0].equals(String.valueOf(4)))
						listener.executeFinished(4, null);
				   
					else if(result[0].equals(String.valueOf(8)))
						listener.executeFinished(8, null);
				}
				else
					listener.executeFinished(8, null);
			}
			else
				listener.executeFinished(10, null);
		}
		else
			listener.executeFinished(2, null);
	}

	/**
	 * Uses the controller's stored timeout, so a field value of 0 gets code 10.
	 */
	public void getFolderList(ResultEventListener listener, final int pageSize, final int currentPage) {
		getFolderList(listener, pageSize, currentPage, this.timeout);
	}
	
	/**
	 * Lists folders, and also returns code 10 when paramTimeout is not positive.
	 */
	public void getFolderList(ResultEventListener listener, final int pageSize, final int currentPage, int paramTimeout) {
		int ret_Value = checkPrecondition();
		
		if(ret_Value==1) {
			resetSessionID();
			if(listener != null && paramTimeout>0) {
				// *** Fill HTTP Command (scheme-less; the request layer adds the scheme)
				String command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&sid=%s", hostip, port, session_id);
				DebugLog.log("getFolderList is"+command);
				// Paging parameters are sent only for a positive pageSize. Otherwise the server's
				// default paging applies.
				if(pageSize > 0)
				{
					// a negative page index is requested as page 0
					command += "&pagesize=" + pageSize + "&currpage=";
					command += (currentPage >= 0) ? currentPage : 0;
				}
				// *** end
					
				DebugLog.log("command -> "+command);
				String result[] = Command_Execution(command, paramTimeout);					
				HashMap<String, Object> hash= new HashMap<String, Object>();
					  	
				if(result!=null){
					if(result[0].equals(String.valueOf(1))){
						if(result[1] != null){		
							ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
							 
							try {
								SAXParserFactory factory= newParserFactory();
								SAXParser saxParser	= factory.newSAXParser();
								XMLReader xmlR = saxParser.getXMLReader();
														
								if(xmlR != null){
									XMLHandlerMediaList xml=new XMLHandlerMediaList();
									xmlR.setContentHandler(xml);   
									InputSource inputSource = new InputSource();				
									inputSource.setByteStream(result_stream);
									xmlR.parse(inputSource);								       

									XMLGettersSettersMediaList data=XMLHandlerMediaList.getXMLData();
							
									if(data.getStatus().get(0).equals("1")){
										int data_count = data.getDataCount();
										HashMap[] dataHashList = new HashMap[data_count];						
										// for folder
										String file_name, file_type, title, link_id, image_path;
										if(data_count > 0) {
																															
											String totalCounts = "";			
											if(data.getTotalCounts().size()>0) totalCounts = (String) data.getTotalCounts().get(0);
											
											String curpage = "";
											if(data.getCurrentPage().size()>0) curpage= (String) data.getCurrentPage().get(0);
											
											String pagesize = "";
											if(data.getPageSize().size()>0) pagesize = (String) data.getPageSize().get(0);
										
											for(int i=0; i<data_count; i++) {	
												
												if(data.getFileName().size()>0) file_name = (String) data.getFileName().get(i);
												else file_name="";
												
												if(data.getFileType().size()>0) file_type = (String) data.getFileType().get(i);
												else file_type="";
											
												if(data.getTitle().size()>0) title = (String) data.getTitle().get(i);
												else title = "";
											
												if(data.getLinkID().size()>0) link_id = (String) data.getLinkID().get(i);
												else link_id="";
																								
												image_path  = String.format((useSSL==true?"https":"http")+"://%s:%d/musicstation/" +((data.getImagePath().size()>0)?(String) data.getImagePath().get(i):""),hostip, port);
													
												dataHashList[i] = new HashMap();										
												dataHashList[i].put("TotalCounts", totalCounts);
												dataHashList[i].put("CurrPage", curpage);									
												dataHashList[i].put("PageSize", pagesize);													
												dataHashList[i].put("FileName", file_name);
												dataHashList[i].put("FileType", file_type);
												dataHashList[i].put("Title", title);					
												dataHashList[i].put("LinkID", link_id);
												dataHashList[i].put("ImagePath", image_path);
											}
										}
										
										hash.put("GetFileList", dataHashList);
										listener.executeFinished(1, hash);										
									}
									else{
										listener.executeFinished(9, null);
									}							
								}
								else
									listener.executeFinished(6, null);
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
						}
						else
							listener.executeFinished(7, null);
					}
					
					else if(result[0].equals(String.valueOf(2))){
						if(result[1] != null){
							hash.clear();
							hash.put("command_result_error", result[1]);
							listener.executeFinished(3, hash);
						} else
							listener.executeFinished(8, null);
					}
											
					else if(result[0].equals(String.valueOf(3)))
						listener.executeFinished(5, null);
											
					else if(result[0].equals(String.valueOf(4)))
						listener.executeFinished(4, null);
				   
					else if(result[0].equals(String.valueOf(8)))
						listener.executeFinished(8, null);
				}
				else
					listener.executeFinished(8, null);
			}
			else
				listener.executeFinished(10, null);
		}
		else
			listener.executeFinished(2, null);
	}

	/**
	 * Delegates with the stored timeout, in the same way as getFolderList.
	 */
	public void getFolderDetailInfoList(ResultEventListener listener, String folderID, final int pageSize, final int currentPage) {
		getFolderDetailInfoList(listener, folderID, pageSize, currentPage, this.timeout);
	}

	/**
	 * Builds the SAX factory used by every parse here. External general and parameter entities are
	 * switched off, so a response body cannot pull in outside files or URLs while it is parsed.
	 * These two features are required: if the parser rejects either one, the exception reaches the
	 * caller's catch block and the request reports 8.
	 */
	private static SAXParserFactory newParserFactory() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Skipping the external DTD is only best effort. A parser that does not offer this feature
		// still gets the two entity settings above, and the failure is swallowed.
		try {
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// feature not offered by this parser implementation
		}
		return factory;
	}
	
	
}
