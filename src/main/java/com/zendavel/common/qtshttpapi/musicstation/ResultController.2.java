package com.zendavel.common.qtshttpapi.musicstation;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaTool;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerMediaList;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerMediaTool;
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
 * Keeps the NAS address, port, scheme flag, session id and default timeout that every request in
 * this class builds its URL from.
 */
public class ResultController {    
    private String hostip = "127.0.0.1";
    private int port =8080;    
    private boolean useSSL = false;
    
    private String session_id;
    private int timeout;

    /**
     * Fetches the NAS address list from the media tool API. The listener always gets exactly one
     * executeFinished call for each result code handled below. Code 1 means the reply was parsed,
     * and the map carries the server status; the caller must check that status.
     */
    public void getHostnameAndExternalIpAddress(ResultEventListener result_event_listener, int timeout)
    {
        // Only a precondition result of 1 lets the request go out. Anything else reports 2 with no
        // map.
        if(checkPrecondition()==1)
        {            
            // Called before the URL is formatted, so the sid placed in the query is the one
            // current after this call.
            resetSessionID();
            String msg;
            msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=get_ip_list&sid=%s&from=gphone",
                    hostip, port, session_id);
            String[] result = Command_Execution(msg,timeout);
            HashMap<String, Object> hash = new HashMap<String, Object>();
            ByteArrayInputStream result_stream;
            XMLHandlerMediaTool myXMLHandler;
            XMLGettersSettersMediaTool data;
            SAXParserFactory saxPF;
            SAXParser saxP;
            XMLReader xmlR;

            if(result != null)
            {
                // result[0] is the transport outcome. Only "1" carries a body to parse, and
                // result[1] holds it.
                if(result[0].equals(String.valueOf(1))) {
                    if(result[1] != null) {
                        result_stream = new ByteArrayInputStream(result[1].getBytes());
                        try {

                            // A new factory, parser and reader are made on every call. Nothing is
                            // shared between calls.
                            saxPF = SAXParserFactory.newInstance();
                            saxP = saxPF.newSAXParser();
                            xmlR = saxP.getXMLReader();

                            if(xmlR != null) {

                                // keep external entities out of the server reply where the parser allows it
                                try {
                                    xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (SAXException ignored) {
                                }

                                myXMLHandler = new XMLHandlerMediaTool();
                                xmlR.setContentHandler(myXMLHandler);

                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(result_stream);

                                xmlR.parse(inputSource);

                                data = myXMLHandler.getXMLData();

                                // An empty status list gives "", which takes the else branch and
                                // stores only the status.
                                String status = (data.getStatus().size() > 0)? data.getStatus().get(0) : "";
                                if(status.equals("1"))
                                {
                                    // Each address field falls back to "" when its element list is
                                    // empty, so all five keys are always present on success.
                                    String status_val = status;
                                    String lanip = (data.getLanIP().size() > 0)? data.getLanIP().get(0) : "";
                                    String nas_name = (data.getMyCloudNas().size() > 0)? data.getMyCloudNas().get(0) : "";
                                    String ddns_name = (data.getDDNS().size() > 0)? data.getDDNS().get(0) : "";
                                    String extip = (data.getExtIP().size() > 0)? data.getExtIP().get(0) : "";
                                    hash.put("status", status_val);
                                    hash.put("LANIP", lanip);
                                    hash.put("MyCloudNAS", nas_name);
                                    hash.put("DDNS", ddns_name);
                                    hash.put("EXTIP", extip);
                                }
                                else
                                {
                                    hash.put("status", status);
                                } 
                                
                                // Reports 1 whether or not the server status was "1". Callers tell
                                // the two apart by the "status" entry.
                                result_event_listener.executeFinished(1, hash);
                            } else {
                                // A null reader is reported as 6, separate from parser exceptions.
                                result_event_listener.executeFinished(6, null);
                            }

                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        } catch (SAXException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        }catch (IOException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        }

                    } else {
                        // A success code with no body is reported as 7.
                        result_event_listener.executeFinished(7, null);
                    }
                } else if(result[0].equals(String.valueOf(2))) {                    
                    if(result[1] != null) {
                        hash.clear();
                        hash.put("command_result_error", result[1]);
                        result_event_listener.executeFinished(3, hash);
                    } else {
                        result_event_listener.executeFinished(8, null);
                    }
                } else if(result[0].equals(String.valueOf(3))) {
                    result_event_listener.executeFinished(5, null);
                } else if(result[0].equals(String.valueOf(4))) {
                    result_event_listener.executeFinished(4, null);
                } else if(result[0].equals(String.valueOf(8))) {
                    result_event_listener.executeFinished(8, null);
                }
            } else {
                result_event_listener.executeFinished(8, null);
            }            
        }
        else
            result_event_listener.executeFinished(2, null);
    }
    
    /**
     * Uses the timeout field as the request timeout.
     */
    public void getRandomSongList(ResultEventListener result_event_listener, int counts)
    {
        getRandomSongList(result_event_listener,counts, timeout);
    }
    
    /**
     * Requests up to counts random songs and reports them as an array of per-song maps under
     * "GetFileList". Timing of the session, request and parse stages is printed to stdout, in ms
     * measured from the wall clock.
     */
    public void getRandomSongList(ResultEventListener result_event_listener, int counts, int timeout)
    {
        long start = System.currentTimeMillis();
        if(checkPrecondition()==1)
        {            
            resetSessionID();
            long sessionTime = System.currentTimeMillis(); 
            System.out.println("getRandomSongList() resetSessionID time\ufffdG" + (sessionTime - start) + "ms");
            String msg;
            // counts goes into the query as %d with no range check here.
            msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=songs&sid=%s&counts=%d",
                    hostip, port, session_id, counts);
            DebugLog.log("command -> " + msg);
            String[] result = Command_Execution(msg,timeout);
            long commandExeTime = System.currentTimeMillis(); 
            System.out.println("getRandomSongList() commandExeTime time\ufffdG" + (commandExeTime - sessionTime) + "ms");
            HashMap<String, Object> hash = new HashMap<String, Object>();
            ByteArrayInputStream result_stream;
            XMLHandlerMediaList myXMLHandler;
            XMLGettersSettersMediaList data;
            SAXParserFactory saxPF;
            SAXParser saxP;
            XMLReader xmlR;
            if(result != null)
            {
                if(result[0].equals(String.valueOf(1))) {
                    if(result[1] != null) {
                        result_stream = new ByteArrayInputStream(result[1].getBytes());
                        try {
                            saxPF = SAXParserFactory.newInstance();
                            saxP = saxPF.newSAXParser();
                            xmlR = saxP.getXMLReader();
                            if(xmlR != null) {

                                // keep external entities out of the server reply where the parser allows it
                                try {
                                    xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (SAXException ignored) {
                                }

                                myXMLHandler = new XMLHandlerMediaList();
                                xmlR.setContentHandler(myXMLHandler);

                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(result_stream);

                                xmlR.parse(inputSource);

                                data = myXMLHandler.getXMLData();
                                long parseXMLTime = System.currentTimeMillis(); 
                                System.out.println("getRandomSongList() parseXMLTime time\ufffdG" + (parseXMLTime - commandExeTime) + "ms");
                                // Any server status other than "1" reports 9 with no map, unlike
                                // the address-list call, which reports 1 plus the status.
                                if(data.getStatus().get(0).equals("1"))
                                {
                                    // The number of songs comes from the handler's data count, not
                                    // from the size of any single element list.
                                    int count = data.getDataCount();
                                    // When count is 0, the array is empty but is still put under
                                    // "GetFileList", and 1 is reported.
                                    HashMap<String, Object>[] dataHashList = new HashMap[count];

                                    int i =0;
                                    if(count > 0)
                                    {
                                        for(i=0;i<count;i++) {

                                            // Each field list is read at the same index i, so
                                            // entry i of every list is taken to belong to song i.
                                            // An empty list yields "" for that field.
                                            String file_name = (data.getFileName().size() > 0)? data.getFileName().get(i) : "";
                                            String file_type = (data.getFileType().size() > 0)? data.getFileType().get(i) : "";
                                            String extension = (data.getExtension().size() > 0)? data.getExtension().get(i) : "";
                                            String link_id = (data.getLinkID().size() > 0)? data.getLinkID().get(i) : "";
                                            String song_id = (data.getSongID().size() > 0)? data.getSongID().get(i) : "";
                                            String image_path = String.format((useSSL ? "https" : "http") + "://%s:%d/musicstation/"+ 
                                                    ((data.getImagePath().size() > 0)? data.getImagePath().get(i) : ""), hostip, port);
                                            String audio_playtime = (data.getAudioPlayTime().size() > 0)? data.getAudioPlayTime().get(i) : "";
                                            String title = (data.getTitle().size() > 0)? data.getTitle().get(i) : "";
                                            String artist = (data.getArtist().size() > 0)? data.getArtist().get(i) : "";
                                            String album = (data.getAlbum().size() > 0)? data.getAlbum().get(i) : "";
                                            String track_number = (data.getTrackNumber().size() > 0)? data.getTrackNumber().get(i) : "";
                                            String genre = (data.getGenre().size() > 0)? data.getGenre().get(i) : "";
                                            String year = (data.getYear().size() > 0)? data.getYear().get(i) : "";
                                            String favorite = (data.getFavorite().size() > 0)? data.getFavorite().get(i) : "";
                                            String path = String.format((useSSL ? "https" : "http") + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone",
										    		hostip,port,session_id,link_id,extension);
                                            // The map keys, including the lower-case
                                            // "audio_playtime" and "favorite", are what consumers
                                            // look up, so renaming any of them breaks readers of
                                            // these maps.
                                            dataHashList[i] = new HashMap<String, Object>();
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
                                    result_event_listener.executeFinished(1, hash);
                                }
                                else
                                {
                                    result_event_listener.executeFinished(9, null);
                                }

                            } else {
                                result_event_listener.executeFinished(6, null);
                            }

                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        } catch (SAXException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        }catch (IOException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        }

                    } else {
                        result_event_listener.executeFinished(7, null);
                    }
                } else if(result[0].equals(String.valueOf(2))) {
                    if(result[1] != null) {
                        hash.clear();
                        hash.put("command_result_error", result[1]);
                        result_event_listener.executeFinished(3, hash);
                    } else {
                        result_event_listener.executeFinished(8, null);
                    }
                } else if(result[0].equals(String.valueOf(3))) {
                    result_event_listener.executeFinished(5, null);
                } else if(result[0].equals(String.valueOf(4))) {
                    result_event_listener.executeFinished(4, null);
                } else if(result[0].equals(String.valueOf(8))) {
                    result_event_listener.executeFinished(8, null);
                }
            } else {
                result_event_listener.executeFinished(8, null);
            }
        }
        else
            result_event_listener.executeFinished(2, null);
    }    
    
    /**
     * Same flow and result codes as getRandomSongList. Here the server picks random songs by one
     * artist, and no count is sent.
     */
    public void getRandomOneArtistSongList(ResultEventListener result_event_listener, int timeout)
    {
        if(checkPrecondition()==1)
        {
            resetSessionID();
            String msg;
            // The query carries only the sid, so the server decides how many songs come back.
            msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=artist_songs&sid=%s",
                    hostip, port, session_id);
            DebugLog.log("command -> " + msg);
            String[] result = Command_Execution(msg,timeout);
            HashMap<String, Object> hash = new HashMap<String, Object>();
            ByteArrayInputStream result_stream;
            XMLHandlerMediaList myXMLHandler;
            XMLGettersSettersMediaList data;
            SAXParserFactory saxPF;
            SAXParser saxP;
            XMLReader xmlR;
            if(result != null)
            {
                if(result[0].equals(String.valueOf(1))) {
                    if(result[1] != null) {
                        result_stream = new ByteArrayInputStream(result[1].getBytes());
                        try {

                            saxPF = SAXParserFactory.newInstance();
                            saxP = saxPF.newSAXParser();
                            xmlR = saxP.getXMLReader();

                            if(xmlR != null) {

                                // keep external entities out of the server reply where the parser allows it
                                try {
                                    xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (SAXException ignored) {
                                }

                                myXMLHandler = new XMLHandlerMediaList();
                                xmlR.setContentHandler(myXMLHandler);

                                InputSource inputSource = new InputSource();
                                inputSource.setByteStream(result_stream);

                                xmlR.parse(inputSource);

                                data = myXMLHandler.getXMLData();
                                // As in getRandomSongList, any status other than "1" is reported
                                // as 9.
                                if(data.getStatus().get(0).equals("1"))
                                {
                                    int count = data.getDataCount();
                                    HashMap<String, Object>[] dataHashList = new HashMap[count];

                                    int i =0;
                                    if(count > 0)
                                    {
                                        for(i=0;i<count;i++) {

                                            String file_name = (data.getFileName().size() > 0)? data.getFileName().get(i) : "";
                                            String file_type = (data.getFileType().size() > 0)? data.getFileType().get(i) : "";
                                            String extension = (data.getExtension().size() > 0)? data.getExtension().get(i) : "";
                                            String link_id = (data.getLinkID().size() > 0)? data.getLinkID().get(i) : "";
                                            String song_id = (data.getSongID().size() > 0)? data.getSongID().get(i) : "";
                                            // Built the same way as the song list image URL. The
                                            // scheme follows useSSL, and the host and port are
                                            // filled in after the server path is joined.
                                            String image_path = String.format((useSSL ? "https" : "http") + "://%s:%d/musicstation/"+ 
                                                    ((data.getImagePath().size() > 0)? data.getImagePath().get(i) : ""), hostip, port);
                                            String audio_playtime = (data.getAudioPlayTime().size() > 0)? data.getAudioPlayTime().get(i) : "";
                                            String title = (data.getTitle().size() > 0)? data.getTitle().get(i) : "";
                                            String artist = (data.getArtist().size() > 0)? data.getArtist().get(i) : "";
                                            String album = (data.getAlbum().size() > 0)? data.getAlbum().get(i) : "";
                                            String track_number = (data.getTrackNumber().size() > 0)? data.getTrackNumber().get(i) : "";
                                            String genre = (data.getGenre().size() > 0)? data.getGenre().get(i) : "";
                                            String year = (data.getYear().size() > 0)? data.getYear().get(i) : "";
                                            String favorite = (data.getFavorite().size() > 0)? data.getFavorite().get(i) : "";
                                            // The playback URL carries the current session id, so
                                            // it is tied to the session set by resetSessionID
                                            // above.
                                            String path = String.format((useSSL ? "https" : "http") + "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone",
										    		hostip,port,session_id,link_id,extension);
                                            dataHashList[i] = new HashMap<String, Object>();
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
                                    result_event_listener.executeFinished(1, hash);
                                }
                                else
                                {
                                    result_event_listener.executeFinished(9, null);
                                }

                            } else {
                                result_event_listener.executeFinished(6, null);
                            }

                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        } catch (SAXException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        }catch (IOException e) {
                            e.printStackTrace();
                            result_event_listener.executeFinished(8, null);
                        }

                    } else {
                        result_event_listener.executeFinished(7, null);
                    }
                } else if(result[0].equals(String.valueOf(2))) {
                    if(result[1] != null) {
                        hash.clear();
                        hash.put("command_result_error", result[1]);
                        result_event_listener.executeFinished(3, hash);
                    } else {
                        result_event_listener.executeFinished(8, null);
                    }
                } else if(result[0].equals(String.valueOf(3))) {
                    result_event_listener.executeFinished(5, null);
                } else if(result[0].equals(String.valueOf(4))) {
                    result_event_listener.executeFinished(4, null);
                } else if(result[0].equals(String.valueOf(8))) {
                    result_event_listener.executeFinished(8, null);
                }
            } else {
                result_event_listener.executeFinished(8, null);
            }
        }
        else
            result_event_listener.executeFinished(2, null);
    }
    
}
