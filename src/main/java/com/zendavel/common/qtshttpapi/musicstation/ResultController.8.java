package com.zendavel.common.qtshttpapi.musicstation;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerMediaList;
import com.zendavel.common.qtshttpapi.util.ResultEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResultController{
	private String session_id;
	private String hostip = "127.0.0.1";
	private int port = 8080;
	private boolean useSSL = false;
	private int timeout;

	public void getGenreList(final ResultEventListener caller, int pagesize, int currentpage, int timeout_setting){
		//Reports to the listener, under "GetFileList", one map per genre with
		//its file name, file type, title, link id and image path, together
		//with the paging values sent by the server.

		String command = "";
		StringBuilder tmpUrl;
		String result[] = null;
		String result_code = null;


		// The precondition is checked before the caller is tested for null, so a null caller here,
		// as in the branch below, leads to a NullPointerException rather than a result code.
		if(checkPrecondition()!=1)
		{
			caller.executeFinished(2, null);
			return;
		}

		// A null caller or a non-positive timeout reports code 10 in this method, while
		// getGenreDetailInfoList reports code 2 for the same case.
		if(caller==null || timeout_setting<=0)
		{
			caller.executeFinished(10, null);
			return;
		}

		// The session id is refreshed before the URL is built, since the URL embeds it.
		resetSessionID();

		// The scheme is not prefixed here; Command_Execution receives the command starting with
		// "://".
		command = "://";
		tmpUrl = new StringBuilder(command);
		tmpUrl.append(String.format("%s:%d",hostip, port) +
				"/musicstation/api/medialist_api.php?act=list&type=genre&sid=" + session_id);
		command = tmpUrl.toString();

		// Paging is sent only for a positive page size; a negative or zero current page is sent as
		// 0.
		if (pagesize>0)
		{
			tmpUrl = new StringBuilder(command);
			tmpUrl.append("&pagesize=" + pagesize +  "&currpage=");

			if (currentpage<=0)
			{
				currentpage = 0;
			}

			tmpUrl.append(currentpage);
			command = tmpUrl.toString();

		}

		// the session id is masked in the log
		DebugLog.log("command -> "+command.replace("sid=" + session_id, "sid=***"));

		result = Command_Execution(command, timeout_setting);

		HashMap<String,Object> out_hashmap = new HashMap<String,Object>();
		out_hashmap.clear();

		try{
			if(result==null)
			{
				caller.executeFinished(8, null);
				return;
			}

			result_code = result[0];
			// The first result element is a status code and the second the body or error text; a
			// code that matches none of these branches reports nothing to the caller.
			if(result_code.equals("1"))
			{
				if(result[1] != null)
				{
					// The reply text is turned into bytes with the platform default charset before
					// parsing.
					ByteArrayInputStream bais = new ByteArrayInputStream(result[1].getBytes());

					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp;
					sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();

					if(xr != null)
					{
						// keep the parser from loading external entities named in the reply
						try {
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException unsupported) {
							// the parser does not know these features and keeps its defaults
						}
						XMLHandlerMediaList xmlHandler = new XMLHandlerMediaList();;
						xr.setContentHandler(xmlHandler);
						InputSource is = new InputSource();
						is.setByteStream(bais);
						xr.parse(is);
						// The parsed data is read through a static getter rather than from this
						// handler instance.
						XMLGettersSettersMediaList gs = XMLHandlerMediaList.getXMLData();

						// Only a reply whose first status value is "1" is turned into rows; any
						// other or missing status reports code 9.
						if(gs.getStatus().size() > 0 && gs.getStatus().get(0).equals("1"))
						{
							// The row count is the server's data count, clamped at zero, capped by
							// the shortest non-empty field list, so get(i) below stays in range;
							// e.g. a count of 5 with 5 titles but 3 link ids gives 3 rows, and a
							// negative count gives 0.
							int dataCount = Math.min(Math.max(gs.getDataCount(), 0), smallestNonEmptySize(
									gs.getFileName(), gs.getFileType(), gs.getTitle(), gs.getLinkID(), gs.getImagePath()));
							// With zero rows the listener still gets code 1 with an empty array
							// under "GetFileList", and the paging values are not reported.
							HashMap<String, String> [] GenreList = new HashMap[dataCount];
							if(GenreList.length>0)	{
								// Paging values come from the first element of each list and are
								// copied into every row; an absent value becomes an empty string.
								String TotalCounts_by_server = "";
								if(gs.getTotalCounts().size() > 0)										
									TotalCounts_by_server = (String) gs.getTotalCounts().get(0);								
								String CurrPage_by_server = "";
								if(gs.getCurrentPage().size() > 0)									
									CurrPage_by_server = (String) gs.getCurrentPage().get(0);									
								String PageSize_by_server = "";
								if(gs.getPageSize().size() > 0)										
									PageSize_by_server = (String) gs.getPageSize().get(0);
										
								for (int i = 0 ; i < GenreList.length; i++){
									String FileName = "";
									// An empty field list leaves the field as an empty string; a
									// non-empty one is at least dataCount long, so get(i) cannot
									// overrun.
									if(gs.getFileName().size() > 0)
										FileName = (String) gs.getFileName().get(i);
									String FileType = "";
									if(gs.getFileType().size() > 0)										
										FileType = (String) gs.getFileType().get(i);
									String Title = "";
									if(gs.getTitle().size() > 0)										
										Title = (String) gs.getTitle().get(i);
									String LinkID = "";
									if(gs.getLinkID().size() > 0)										
										LinkID = (String) gs.getLinkID().get(i);
									// The image path always starts with the scheme, host and port;
									// the server's relative path is appended only when the reply
									// has image paths, so a row without one still holds just the
									// base.
									String ImagePath =  (useSSL ? "https" : "http") + String.format("://%s:%d/musicstation/", hostip, port);	
									if(gs.getImagePath().size() > 0)									
									    ImagePath = ImagePath + gs.getImagePath().get(i); 											
									
									GenreList[i] = new HashMap<String, String>();
									GenreList[i].put("TotalCounts",TotalCounts_by_server);
									GenreList[i].put("CurrPage",CurrPage_by_server);
									GenreList[i].put("PageSize",PageSize_by_server);
									GenreList[i].put("FileName",FileName);
									GenreList[i].put("FileType",FileType);
									GenreList[i].put("Title",Title);
									GenreList[i].put("LinkID",LinkID);
									GenreList[i].put("ImagePath",ImagePath);

								}						
							}

							out_hashmap.put("GetFileList", GenreList);
							caller.executeFinished(1, out_hashmap);


						}
						else
						{
							caller.executeFinished(9, null);
							return;
						}
					}
					else
					{
						caller.executeFinished(6, null);
						return;
					}
				}
				else
				{
					caller.executeFinished(7, null);
					return;
				}
			}
			else if(result_code.equals("2"))
			{
				if(result[1] != null)
				{
					out_hashmap.clear();
					// Code 2 passes the server's error text to the listener under
					// "command_result_error".
					out_hashmap.put("command_result_error", result[1]);
					caller.executeFinished(3, out_hashmap);
					return;
				}
				else
				{
					caller.executeFinished(8, null);
					return;
				}
			}
			else if(result_code.equals("3"))
			{
				caller.executeFinished(5, null);
				return;
			}
			else if(result_code.equals("4"))
			{
				caller.executeFinished(4, null);
				return;
			}
			else if(result_code.equals("8"))
			{
				caller.executeFinished(8, null);
				return;
			}
		}
		catch (ParserConfigurationException error)
		{
			error.printStackTrace();
			caller.executeFinished(8, null);
			return;
		}
		catch (SAXException error)
		{
			error.printStackTrace();
			caller.executeFinished(8, null);
			return;
		}

		catch (IOException error)
		{
			error.printStackTrace();
			caller.executeFinished(8, null);
			return;
		}
	}
		
	/**
	 * Uses the timeout held by this object; if it is zero or negative the call reports code 2.
	 */
	public void getGenreDetailInfoList (final ResultEventListener caller,String genre_id, int pagesize, int currentpage){
		getGenreDetailInfoList(caller,genre_id,pagesize, currentpage,this.timeout);
	}

	public void getGenreDetailInfoList (final ResultEventListener caller,String genre_id, int pagesize, int currentpage, int timeout_setting){
		//Reports to the listener, under "GetFileList", one map per song of the
		//genre with its file, tag, image and stream path data, together with
		//the paging values sent by the server.

		String command = "";
		StringBuilder tmpUrl;
		String result[] = null;
		String result_code = null;


		if(checkPrecondition()!=1)
		{
			caller.executeFinished(2, null);
			return;
		}

		// A null genre id is rejected because it would be written into the URL as "null".
		if(caller==null || timeout_setting<=0 || genre_id==null)
		{
			caller.executeFinished(2, null);
			return;
		}

		resetSessionID();

		command = "://";
		tmpUrl = new StringBuilder(command);
		tmpUrl.append(String.format("%s:%d",hostip, port) +
				"/musicstation/api/medialist_api.php?act=list&type=genre" +
				"&sid=" + session_id +
				"&linkid=" + genre_id);
		command = tmpUrl.toString();

		if (pagesize>0)
		{
			tmpUrl = new StringBuilder(command);
			tmpUrl.append("&pagesize=" + pagesize +  "&currpage=");

			if (currentpage<=0)
			{
				currentpage = 0;
			}

			tmpUrl.append(currentpage);
			command = tmpUrl.toString();

		}

		// the session id is masked in the log
		DebugLog.log("command -> "+command.replace("sid=" + session_id, "sid=***"));

		result = Command_Execution(command, timeout_setting);

		HashMap<String,Object> out_hashmap = new HashMap<String,Object>();
		out_hashmap.clear();

		try{
			if(result==null)
			{
				caller.executeFinished(8, null);
				return;
			}

			result_code = result[0];
			if(result_code.equals("1"))
			{
				if(result[1] != null)
				{
					ByteArrayInputStream bais = new ByteArrayInputStream(result[1].getBytes());

					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp;
					sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();

					if(xr != null)
					{
						// keep the parser from loading external entities named in the reply
						try {
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException unsupported) {
							// the parser does not know these features and keeps its defaults
						}
						XMLHandlerMediaList xmlHandler = new XMLHandlerMediaList();;
						xr.setContentHandler(xmlHandler);
						InputSource is = new InputSource();
						is.setByteStream(bais);
						xr.parse(is);
						XMLGettersSettersMediaList gs = XMLHandlerMediaList.getXMLData();

						if(gs.getStatus().size() > 0 && gs.getStatus().get(0).equals("1"))
						{
							// As for genres, but the extension list counts even when empty,
							// because every row reads it unguarded for the stream path and the log
							// line; an empty extension list therefore gives zero rows.
							int dataCount = Math.min(Math.max(gs.getDataCount(), 0), Math.min(gs.getExtension().size(), smallestNonEmptySize(
									gs.getFileName(), gs.getFileType(), gs.getLinkID(), gs.getSongID(), gs.getImagePath(),
									gs.getAudioPlayTime(), gs.getTitle(), gs.getArtist(), gs.getAlbum(), gs.getTrackNumber(),
									gs.getGenre(), gs.getYear(), gs.getFavorite())));
							HashMap<String, String> [] Media_file_List = new HashMap[dataCount];
							if(Media_file_List.length>0) 
							{
								String TotalCounts_by_server = "";
								if(gs.getTotalCounts().size() > 0)										
									TotalCounts_by_server = (String) gs.getTotalCounts().get(0);								
								String CurrPage_by_server = "";
								if(gs.getCurrentPage().size() > 0)									
									CurrPage_by_server = (String) gs.getCurrentPage().get(0);									
								String PageSize_by_server = "";
								if(gs.getPageSize().size() > 0)										
									PageSize_by_server = (String) gs.getPageSize().get(0);
										
								for (int i = 0 ; i < Media_file_List.length; i++){
									String FileName = "";
									if(gs.getFileName().size() > 0)
										FileName = (String) gs.getFileName().get(i);
									String FileType = "";
									if(gs.getFileType().size() > 0)										
										FileType = (String) gs.getFileType().get(i);
									String Extension = "";
									if(gs.getExtension().size() > 0)										
										Extension = (String) gs.getExtension().get(i);
									String LinkID = "";
									if(gs.getLinkID().size() > 0)										
										LinkID = (String) gs.getLinkID().get(i);
									String SongID = "";
									if(gs.getSongID().size()>0)
										SongID = (String) gs.getSongID().get(i);
									
									String ImagePath =  (useSSL ? "https" : "http") + String.format("://%s:%d/musicstation/", hostip, port);	
									if(gs.getImagePath().size() > 0)									
										ImagePath = ImagePath + gs.getImagePath().get(i);
									
									String audio_playtime = "";
									if(gs.getAudioPlayTime().size() > 0)
										audio_playtime = (String) gs.getAudioPlayTime().get(i);
									
									String Title = "";
									if(gs.getTitle().size() > 0)										
										Title = (String) gs.getTitle().get(i);
									String Artist = "";
									if(gs.getArtist().size() > 0)
										Artist = (String) gs.getArtist().get(i);
									String Album = "";
									if(gs.getAlbum().size() > 0)
										Album = (String) gs.getAlbum().get(i);
									String Tracknumber = "";
									if(gs.getTrackNumber().size() > 0)
										Tracknumber = (String) gs.getTrackNumber().get(i);
									String Genre = "";
									if(gs.getGenre().size() > 0)
										Genre = (String) gs.getGenre().get(i);											
									String Year = "";
									if(gs.getYear().size() > 0)
										Year = (String) gs.getYear().get(i);			
									String favorite = "";
									if (gs.getFavorite().size() > 0) {
										favorite = (String) gs.getFavorite().get(i);
									}
									
									
									// The stream path puts the session id and link id straight
									// into the query, so it is only valid for the session set by
									// resetSessionID at the start of this call.
									String Path = (useSSL ? "https" : "http") + 
											String.format("://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone",
													hostip, port, session_id, LinkID, Extension);

									// Reads the extension without a size check; this is safe only
									// because dataCount is capped by the extension list size.
									DebugLog.log("data.getExtension().size() ["+i+"] = "+gs.getExtension().get(i));									
																		
									Media_file_List[i] = new HashMap<String, String>();
									Media_file_List[i].put("TotalCounts",TotalCounts_by_server);
									Media_file_List[i].put("CurrPage",CurrPage_by_server);
									Media_file_List[i].put("PageSize",PageSize_by_server);
									Media_file_List[i].put("FileName",FileName);
									Media_file_List[i].put("FileType",FileType);
									Media_file_List[i].put("Extension",Extension);
									Media_file_List[i].put("LinkID",LinkID);
									Media_file_List[i].put("SongID",SongID);
									Media_file_List[i].put("ImagePath",ImagePath);
									Media_file_List[i].put("audio_playtime",audio_playtime);
									Media_file_List[i].put("Title",Title);
									Media_file_List[i].put("Artist",Artist);
									Media_file_List[i].put("Album",Album);
									Media_file_List[i].put("Tracknumber",Tracknumber);
									Media_file_List[i].put("Genre",Genre);
									Media_file_List[i].put("Year",Year);
									Media_file_List[i].put("favorite", favorite);										
									Media_file_List[i].put("Path",Path);

								}						
							}

							out_hashmap.put("GetFileList", Media_file_List);
							caller.executeFinished(1, out_hashmap);

							DebugLog.log("dataHashList = "+Media_file_List);

						}
						else
						{
							caller.executeFinished(9, null);
							return;
						}
					}
					else
					{
						caller.executeFinished(6, null);
						return;
					}
				}
				else
				{
					caller.executeFinished(7, null);
					return;
				}
			}
			else if(result_code.equals("2"))
			{
				if(result[1] != null)
				{
					out_hashmap.clear();
					out_hashmap.put("command_result_error", result[1]);
					caller.executeFinished(3, out_hashmap);
					return;
				}
				else
				{
					caller.executeFinished(8, null);
					return;
				}
			}
			else if(result_code.equals("3"))
			{
				caller.executeFinished(5, null);
				return;
			}
			else if(result_code.equals("4"))
			{
				caller.executeFinished(4, null);
				return;
			}
			else if(result_code.equals("8"))
			{
				caller.executeFinished(8, null);
				return;
			}
		}
		catch (ParserConfigurationException error)
		{
			error.printStackTrace();
			caller.executeFinished(8, null);
			return;
		}
		catch (SAXException error)
		{
			error.printStackTrace();
			caller.executeFinished(8, null);
			return;
		}

		catch (IOException error)
		{
			error.printStackTrace();
			caller.executeFinished(8, null);
			return;
		}
	}

	/**
	 * Uses the timeout held by this object.
	 */
	public void getRecentNewList(final ResultEventListener caller, int pagesize, int currentpage){
		getRecentNewList(caller, pagesize, currentpage, this.timeout);
	}

	/**
	 * Returns the size of the shortest list that has any elements, skipping empty ones; e.g. sizes
	 * 4, 0 and 2 give 2. It returns 0 only when every list is empty, and it expects no null list.
	 */
	private static int smallestNonEmptySize(List<?>... lists) {
		int smallest = 0;
		for (List<?> list : lists) {
			if (list.size() > 0 && (smallest == 0 || list.size() < smallest)) {
				smallest = list.size();
			}
		}
		return smallest;
	}

}
