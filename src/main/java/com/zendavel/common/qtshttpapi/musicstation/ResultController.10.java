package com.zendavel.common.qtshttpapi.musicstation;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerMediaList;
import com.zendavel.common.qtshttpapi.util.ResultEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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
 * Sends Music Station media-list requests and turns each XML reply into rows for a
 * ResultEventListener. Every request reports through rel.executeFinished: 1 for success with data,
 * 2 when checkPrecondition() does not return 1, 3 with the server's error text, 4 and 5 passed on
 * from result codes 4 and 3, 6 when no XML reader is available, 7 when a success reply has no
 * body, 8 for a missing result or a parse failure, 9 when the reply's own status is not "1", and
 * 10 for a missing playlist id.
 */
public class ResultController
{
    /**
     * Host and port go into the command and into every built ImagePath and Path URL, so a change
     * here changes all returned links.
     */
    private String hostip = "127.0.0.1";
    private int port = 8080;
    private String session_id;
    /**
     * Selects "https" or "http" for the built ImagePath and Path URLs only; the command string
     * itself carries no scheme.
     */
    private boolean useSSL = false;
    private int timeout;

    /**
     *  Get random play-list songs.
     * @param rel The result listener
     * @param timeout Time to perform one command
     */
    public void getRandomPlayListSongs(ResultEventListener rel, int timeout)
    {
    	// Returns the random playlist songs as the "GetFileList" array, one map per song, with the
    	// same keys that getPublicPlaylistDetail uses apart from the paging keys.
    	String response, command;
    	String[] cmd_result = null;
    	String result_code;
    	int status;

        status = checkPrecondition();
        if(status == 1)
        {
            // This must run before the command is built, because session_id is written into the
            // command and into every Path URL below.
            resetSessionID();
            // Only the part from "://" onward is built here, with no scheme in front.
            command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=playlist_songs&sid=%s", hostip, port, session_id);
            // The session id is masked in the log, but the mask only works while the text "sid=" +
            // session_id appears in the command exactly as formatted.
            DebugLog.log("command -> " + command.replace("sid=" + session_id, "sid=***"));
            cmd_result = Command_Execution(command, timeout);
            HashMap<String, Object> hash = new HashMap<String, Object>();
            if (cmd_result != null)
            {
                result_code = cmd_result[0];
                // Result codes map as follows: 1 parses the body, 2 forwards the error text, 3
                // reports 5, 4 reports 4 and 8 reports 8. Any other code ends the method with no
                // callback at all.
                if(result_code.equals(String.valueOf(1)))
                {
                    if(cmd_result[1] != null)
                    {
                        response = cmd_result[1];
                        InputStream result_stream = new ByteArrayInputStream(response.getBytes());
                        SAXParser sp;
                        try {
                            sp = SAXParserFactory.newInstance().newSAXParser();
                            XMLReader xmlR = sp.getXMLReader();
                            // The resolver is installed before the null check below, which works
                            // because ignoreExternalEntities returns early on a null reader. It
                            // must be in place before parse() is called.
                            ignoreExternalEntities(xmlR);
                            
                            if(xmlR != null)
                            {
                                xmlR.setContentHandler(new XMLHandlerMediaList());
                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(result_stream);
                                xmlR.parse(inputSource);
                                // The parsed data comes from a static getter on the handler class
                                // rather than from the handler instance just registered.
                                XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
                                
                                // Only the first status entry decides the outcome. Anything other
                                // than "1" reports 9 and discards the rows.
                                String isSucceed = (String)data.getStatus().get(0);
                                if(isSucceed.equals("1"))
                                {
                                    int list_count, i;
                                    HashMap[] hash_list;
                                    list_count = data.getDataCount();
                                    // The array is sized from getDataCount(). When that count is
                                    // 0, an empty array is still delivered under "GetFileList"
                                    // with code 1.
                                    hash_list = new HashMap[list_count];
                                    
                                    if(list_count > 0)
                                    {
                                        String file_name, file_type, extension, link_id, song_id, image_path, audio_playtime, title, artist, album, track_number, genre, year, is_favorite, get_file_url;
                                        for(i = 0;i < list_count;i++)
                                        {
                                            // A field list with no entries gives "" for every row.
                                            // A non-empty list is indexed by i, so it is expected
                                            // to hold one entry per row.
                                            file_name = (data.getFileName().size() > 0)?((String)data.getFileName().get(i)):("");
                                            file_type = (data.getFileType().size() > 0)?((String)data.getFileType().get(i)):("");
                                            extension = (data.getExtension().size() > 0)?((String)data.getExtension().get(i)):("");
                                            link_id = (data.getLinkID().size() > 0)?((String)data.getLinkID().get(i)):("");
                                            song_id = (data.getSongID().size() > 0)?((String)data.getSongID().get(i)):("");
                                            image_path = String.format((useSSL?("https"):("http")) + "://%s:%d/musicstation/" + ((data.getImagePath().size() > 0)?((String)data.getImagePath().get(i)):("")), hostip, port);
                                            audio_playtime = (data.getAudioPlayTime().size() > 0)?((String)data.getAudioPlayTime().get(i)):("");
                                            title = (data.getTitle().size() > 0)?((String)data.getTitle().get(i)):("");
                                            artist = (data.getArtist().size() > 0)?((String)data.getArtist().get(i)):("");
                                            album = (data.getAlbum().size() > 0)?((String)data.getAlbum().get(i)):("");
                                            track_number = (data.getTrackNumber().size() > 0)?((String)data.getTrackNumber().get(i)):("");
                                            genre = (data.getGenre().size() > 0)?((String)data.getGenre().get(i)):("");
                                            year = (data.getYear().size() > 0)?((String)data.getYear().get(i)):("");
                                            is_favorite = (data.getFavorite().size() > 0)?((String)data.getFavorite().get(i)):("");
                                            get_file_url = String.format((useSSL?("https"):("http")) + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", hostip, port, session_id, link_id, extension);
                                            hash_list[i] = new HashMap<String, String>();
                                            hash_list[i].put("FileName", file_name);
                                            hash_list[i].put("FileType", file_type);
                                            hash_list[i].put("Extension", extension);
                                            hash_list[i].put("LinkID", link_id);
                                            hash_list[i].put("SongID", song_id);
                                            hash_list[i].put("ImagePath", image_path);
                                            // Key names differ in case ("audio_playtime",
                                            // "Tracknumber", "favorite"), and callers must read
                                            // them exactly as written here.
                                            hash_list[i].put("audio_playtime", audio_playtime);
                                            hash_list[i].put("Title", title);
                                            hash_list[i].put("Artist", artist);
                                            hash_list[i].put("Album", album);
                                            hash_list[i].put("Tracknumber", track_number);
                                            hash_list[i].put("Genre", genre);
                                            hash_list[i].put("Year", year);
                                            hash_list[i].put("favorite", is_favorite);
                                            hash_list[i].put("Path", get_file_url);
                                        }
                                    }
                                    // Rows are delivered under "GetFileList" in the same order the
                                    // server returned them.
                                    hash.put("GetFileList", hash_list);
                                    rel.executeFinished(1, hash);
                                }
                                else
                                {
                                    rel.executeFinished(9, null);
                                }
                            }
                            else
                            {
                                rel.executeFinished(6, null);
                            }
                        }
                        catch(ParserConfigurationException e)
                        {
                            // Parser setup, XML and stream errors all report the same code 8, so
                            // callers cannot tell them apart.
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        } 
                        catch(SAXException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        }
                    }
                    else
                    {
                        // A success code with a null body reports 7, not 8.
                        rel.executeFinished(7, null);
                    }
                }
                else if(result_code.equals(String.valueOf(2)))
                {
                    if(cmd_result[1] != null)
                    {
                        // The map is always empty at this point, so clear() changes nothing. Only
                        // the error text is delivered, under "command_result_error".
                        hash.clear();
                        hash.put("command_result_error", cmd_result[1]);
                        rel.executeFinished(3, hash);
                    }
                    else
                    {
                        // Code 2 with no error text is reported as a general failure (8).
                        rel.executeFinished(8, null);
                    }
                }
                else if(result_code.equals(String.valueOf(3)))
                    rel.executeFinished(5, null);
                else if(result_code.equals(String.valueOf(4)))
                    rel.executeFinished(4, null);
                else if(result_code.equals(String.valueOf(8)))
                    rel.executeFinished(8, null);
            }
            else
            {
                // A null result from the command reports 8.
                rel.executeFinished(8, null);
            }
        }
        else
        {
            // Nothing is sent unless checkPrecondition() returns 1.
            rel.executeFinished(2, null);
        }
    }
    
    /**
     *  Get all public playlist.
     * @param rel The result listener
     */
    public void getPublicPlaylist(ResultEventListener rel)
    {
        // Uses the timeout field for the request.
        getPublicPlaylist(rel, this.timeout);
    }
    
    /**
     *  Get all public playlist.
     * @param rel The result listener
     * @param timeout Time to perform one command
     */
    public void getPublicPlaylist(ResultEventListener rel, int timeout)
    {
        // Lists the public playlists. Each row carries the playlist's name fields plus the paging
        // values from the reply.
        String response, command;
        String[] cmd_result = null;
        String result_code;
        int status;

        status = checkPrecondition();
        if(status == 1)
        {
            resetSessionID();
            command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s", hostip, port, session_id);
            DebugLog.log("command -> " + command.replace("sid=" + session_id, "sid=***"));
            cmd_result = Command_Execution(command, timeout);
            HashMap<String, Object> hash = new HashMap<String, Object>();
            if (cmd_result != null)
            {
                result_code = cmd_result[0];
                if(result_code.equals(String.valueOf(1)))
                {
                    if(cmd_result[1] != null)
                    {
                        response = cmd_result[1];
                        InputStream result_stream = new ByteArrayInputStream(response.getBytes());
                        SAXParser sp;
                        try {
                            sp = SAXParserFactory.newInstance().newSAXParser();
                            XMLReader xmlR = sp.getXMLReader();
                            ignoreExternalEntities(xmlR);
                            
                            if(xmlR != null)
                            {
                                xmlR.setContentHandler(new XMLHandlerMediaList());
                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(result_stream);
                                xmlR.parse(inputSource);
                                XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
                                
                                String isSucceed = (String)data.getStatus().get(0);
                                if(isSucceed.equals("1"))
                                {
                                    int list_count, i;
                                    HashMap[] hash_list;
                                    list_count = data.getDataCount();
                                    hash_list = new HashMap[list_count];
                                    
                                    if(list_count > 0)
                                    {
                                        String total_counts, curr_page, page_size, file_name, file_type, title, pub, link_id, image_path;
                                        // The paging values are read once from the first entry and
                                        // copied into every row, so each row repeats the same
                                        // TotalCounts, CurrPage and PageSize.
                                        total_counts = (data.getTotalCounts().size() > 0)?((String)data.getTotalCounts().get(0)):("");
                                        curr_page = (data.getCurrentPage().size() > 0)?((String)data.getCurrentPage().get(0)):("");
                                        page_size = (data.getPageSize().size() > 0)?((String)data.getPageSize().get(0)):("");
                                        for(i = 0;i < list_count;i++)
                                        {
                                            file_name = (data.getFileName().size() > 0)?((String)data.getFileName().get(i)):("");
                                            file_type = (data.getFileType().size() > 0)?((String)data.getFileType().get(i)):("");
                                            title = (data.getTitle().size() > 0)?((String)data.getTitle().get(i)):("");
                                            // The public flag is passed through as the server's
                                            // string under the key "Public".
                                            pub = (data.getPublicValue().size() > 0)?((String)data.getPublicValue().get(i)):("");
                                            link_id = (data.getLinkID().size() > 0)?((String)data.getLinkID().get(i)):("");
                                            // This uses the same image URL scheme as the song
                                            // lists; an empty path gives just the "/musicstation/"
                                            // base.
                                            image_path = String.format((useSSL?("https"):("http")) + "://%s:%d/musicstation/" + ((data.getImagePath().size() > 0)?((String)data.getImagePath().get(i)):("")), hostip, port);
                                            hash_list[i] = new HashMap<String, String>();
                                            hash_list[i].put("TotalCounts", total_counts);
                                            hash_list[i].put("CurrPage", curr_page);
                                            hash_list[i].put("PageSize", page_size);
                                            hash_list[i].put("FileName", file_name);
                                            hash_list[i].put("FileType", file_type);
                                            hash_list[i].put("Title", title);
                                            hash_list[i].put("Public", pub);
                                            hash_list[i].put("LinkID", link_id);
                                            hash_list[i].put("ImagePath", image_path);
                                        }
                                    }
                                    // An empty playlist list is still reported as success (1) with
                                    // a zero-length array.
                                    hash.put("GetFileList", hash_list);
                                    rel.executeFinished(1, hash);
                                }
                                else
                                {
                                    rel.executeFinished(9, null);
                                }
                            }
                            else
                            {
                                rel.executeFinished(6, null);
                            }
                        }
                        catch(ParserConfigurationException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        } 
                        catch(SAXException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        }
                    }
                    else
                    {
                        rel.executeFinished(7, null);
                    }
                }
                else if(result_code.equals(String.valueOf(2)))
                {
                    if(cmd_result[1] != null)
                    {
                        hash.clear();
                        hash.put("command_result_error", cmd_result[1]);
                        rel.executeFinished(3, hash);
                    }
                    else
                    {
                        rel.executeFinished(8, null);
                    }
                }
                else if(result_code.equals(String.valueOf(3)))
                    rel.executeFinished(5, null);
                else if(result_code.equals(String.valueOf(4)))
                    rel.executeFinished(4, null);
                else if(result_code.equals(String.valueOf(8)))
                    rel.executeFinished(8, null);
            }
            else
            {
                rel.executeFinished(8, null);
            }
        }
        else
        {
            rel.executeFinished(2, null);
        }
    }
    
    /**
     *  Get the songs of one public playlist.
     * @param rel The result listener
     * @param playlistID Link id of the playlist
     * @param pageSize Songs per page; paging is only requested when larger than 0
     * @param currentPage Page to get; values below 1 are sent as 0
     */
    public void getPublicPlaylistDetail(ResultEventListener rel, String playlistID, int pageSize, int currentPage)
    {
        // Uses the timeout field for the request.
        getPublicPlaylistDetail(rel, playlistID, pageSize, currentPage, this.timeout);
    }
    
    /**
     *  Get the songs of one public playlist.
     * @param rel The result listener
     * @param playlistID Link id of the playlist
     * @param pageSize Songs per page; paging is only requested when larger than 0
     * @param currentPage Page to get; values below 1 are sent as 0
     * @param timeout Time to perform one command
     */
    public void getPublicPlaylistDetail(ResultEventListener rel, String playlistID, int pageSize, int currentPage, int timeout)
    {
        // Same request as getPublicPlaylist, narrowed to one playlist by linkid, with song fields
        // and optional paging.
        String response, command;
        String[] cmd_result = null;
        String result_code;
        int status;

        status = checkPrecondition();
        if(status == 1)
        {
            // This check runs only after the precondition passes. A null listener cannot be told
            // anything, so the method just returns; a null playlist id reports 10.
            if (rel == null || playlistID == null) {
                if (rel != null)
                    rel.executeFinished(10, null);
                return;
            }
            
            resetSessionID();
            // playlistID is inserted into the query as given, with no encoding applied here.
            command = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s&linkid=%s", hostip, port, session_id, playlistID);
            
            if (pageSize > 0) {
                // For example, pageSize 20 with currentPage -3 appends "&pagesize=20&currpage=0".
                // A pageSize of 0 or less sends neither parameter, leaving paging to the server.
                command = command + "&pagesize=" + pageSize + "&currpage=" + ((currentPage > 0)?(currentPage):(0));
            }
            
            // The paging parameters are added before logging, so the log shows the full query with
            // only the sid masked.
            DebugLog.log("command -> " + command.replace("sid=" + session_id, "sid=***"));
            cmd_result = Command_Execution(command, timeout);
            HashMap<String, Object> hash = new HashMap<String, Object>();
            if (cmd_result != null)
            {
                result_code = cmd_result[0];
                if(result_code.equals(String.valueOf(1)))
                {
                    if(cmd_result[1] != null)
                    {
                        response = cmd_result[1];
                        InputStream result_stream = new ByteArrayInputStream(response.getBytes());
                        SAXParser sp;
                        try {
                            sp = SAXParserFactory.newInstance().newSAXParser();
                            XMLReader xmlR = sp.getXMLReader();
                            ignoreExternalEntities(xmlR);
                            
                            if(xmlR != null)
                            {
                                xmlR.setContentHandler(new XMLHandlerMediaList());
                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(result_stream);
                                xmlR.parse(inputSource);
                                XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
                                
                                String isSucceed = (String)data.getStatus().get(0);
                                if(isSucceed.equals("1"))
                                {
                                    int list_count, i;
                                    HashMap[] hash_list;
                                    list_count = data.getDataCount();
                                    hash_list = new HashMap[list_count];
                                    
                                    if(list_count > 0)
                                    {
                                        String total_counts, curr_page, page_size, file_name, file_type, extension, link_id, song_id, image_path, audio_playtime, title, artist, album, track_number, genre, year, is_favorite, get_file_url;
                                        // As in getPublicPlaylist, the paging values are copied
                                        // from the first entry into every song row.
                                        total_counts = (data.getTotalCounts().size() > 0)?((String)data.getTotalCounts().get(0)):("");
                                        curr_page = (data.getCurrentPage().size() > 0)?((String)data.getCurrentPage().get(0)):("");
                                        page_size = (data.getPageSize().size() > 0)?((String)data.getPageSize().get(0)):("");
                                        for(i = 0;i < list_count;i++)
                                        {
                                            file_name = (data.getFileName().size() > 0)?((String)data.getFileName().get(i)):("");
                                            file_type = (data.getFileType().size() > 0)?((String)data.getFileType().get(i)):("");
                                            extension = (data.getExtension().size() > 0)?((String)data.getExtension().get(i)):("");
                                            link_id = (data.getLinkID().size() > 0)?((String)data.getLinkID().get(i)):("");
                                            song_id = (data.getSongID().size() > 0)?((String)data.getSongID().get(i)):("");
                                            image_path = String.format((useSSL?("https"):("http")) + "://%s:%d/musicstation/" + ((data.getImagePath().size() > 0)?((String)data.getImagePath().get(i)):("")), hostip, port);
                                            audio_playtime = (data.getAudioPlayTime().size() > 0)?((String)data.getAudioPlayTime().get(i)):("");
                                            title = (data.getTitle().size() > 0)?((String)data.getTitle().get(i)):("");
                                            artist = (data.getArtist().size() > 0)?((String)data.getArtist().get(i)):("");
                                            album = (data.getAlbum().size() > 0)?((String)data.getAlbum().get(i)):("");
                                            track_number = (data.getTrackNumber().size() > 0)?((String)data.getTrackNumber().get(i)):("");
                                            genre = (data.getGenre().size() > 0)?((String)data.getGenre().get(i)):("");
                                            year = (data.getYear().size() > 0)?((String)data.getYear().get(i)):("");
                                            is_favorite = (data.getFavorite().size() > 0)?((String)data.getFavorite().get(i)):("");
                                            // Path uses the session id current after
                                            // resetSessionID() above, so these links depend on
                                            // that session staying valid.
                                            get_file_url = String.format((useSSL?("https"):("http")) + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", hostip, port, session_id, link_id, extension);
                                            hash_list[i] = new HashMap<String, String>();
                                            hash_list[i].put("TotalCounts", total_counts);
                                            hash_list[i].put("CurrPage", curr_page);
                                            hash_list[i].put("PageSize", page_size);
                                            hash_list[i].put("FileName", file_name);
                                            hash_list[i].put("FileType", file_type);
                                            hash_list[i].put("Extension", extension);
                                            hash_list[i].put("LinkID", link_id);
                                            hash_list[i].put("SongID", song_id);
                                            hash_list[i].put("ImagePath", image_path);
                                            hash_list[i].put("audio_playtime", audio_playtime);
                                            hash_list[i].put("Title", title);
                                            hash_list[i].put("Artist", artist);
                                            hash_list[i].put("Album", album);
                                            hash_list[i].put("Tracknumber", track_number);
                                            hash_list[i].put("Genre", genre);
                                            hash_list[i].put("Year", year);
                                            hash_list[i].put("favorite", is_favorite);
                                            hash_list[i].put("Path", get_file_url);
                                        }
                                    }
                                    // An empty page still reports success with a zero-length
                                    // array, so callers detect the end of the list from the array
                                    // length.
                                    hash.put("GetFileList", hash_list);
                                    rel.executeFinished(1, hash);
                                }
                                else
                                {
                                    rel.executeFinished(9, null);
                                }
                            }
                            else
                            {
                                rel.executeFinished(6, null);
                            }
                        }
                        catch(ParserConfigurationException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        } 
                        catch(SAXException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                            rel.executeFinished(8, null);
                        }
                    }
                    else
                    {
                        rel.executeFinished(7, null);
                    }
                }
                else if(result_code.equals(String.valueOf(2)))
                {
                    if(cmd_result[1] != null)
                    {
                        hash.clear();
                        hash.put("command_result_error", cmd_result[1]);
                        rel.executeFinished(3, hash);
                    }
                    else
                    {
                        rel.executeFinished(8, null);
                    }
                }
                else if(result_code.equals(String.valueOf(3)))
                    rel.executeFinished(5, null);
                else if(result_code.equals(String.valueOf(4)))
                    rel.executeFinished(4, null);
                else if(result_code.equals(String.valueOf(8)))
                    rel.executeFinished(8, null);
            }
            else
            {
                rel.executeFinished(8, null);
            }
        }
        else
        {
            rel.executeFinished(2, null);
        }
    }
    
    /**
     *  Get user playlist.
     * @param rel The result listener
     */
    public void getUserPlaylist(ResultEventListener rel)
    {
        // Uses the timeout field for the request.
        getUserPlaylist(rel, this.timeout);
    }
    
    /**
     * Makes the reader resolve every external entity to empty input, so a DOCTYPE in a reply never
     * causes anything to be fetched. A null reader is ignored.
     */
    private static void ignoreExternalEntities(XMLReader reader)
    {
        if(reader == null)
            return;
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId)
            {
                // Returning empty input instead of null keeps the parse going, with the entity
                // expanding to nothing.
                return new InputSource(new StringReader(""));
            }
        });
    }
    
}
