package com.zendavel.common.qtshttpapi.musicstation;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.qtshttpapi.util.ResultEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ResultController {
    private String hostip = "127.0.0.1";


    private String session_id;

    private int port = 8080;

    private int timeout;

    /**
     * Every parse in this class goes through this factory. It turns off external general and
     * parameter entities, external DTD loading, XInclude and entity expansion, so a response body
     * cannot pull in outside resources. If the parser rejects one of the features, the error is
     * only printed and the factory is still returned with the settings that did apply.
     */
    private static DocumentBuilderFactory newDocumentBuilderFactory()
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Each setFeature call is independent. A ParserConfigurationException from one skips
            // the features after it in this try block, but not the XInclude and expansion settings
            // below it.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        // These two calls sit outside the try, so they apply even when a setFeature call above
        // threw.
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
        return dbf;
    }

    /**
     * Uses the timeout field of this controller; the overload below takes an explicit timeout.
     */
    public void removePublicPlaylist(ResultEventListener resultEventListener, String playlistLinkID)
    {
        removePublicPlaylist(resultEventListener, playlistLinkID, timeout);
    }    

    /**
     * Deletes a public playlist by link ID and reports the outcome through
     * resultEventListener.executeFinished. checkPrecondition must return 1 before anything is
     * sent; any other value reports 2. A null listener or link ID reports 10.
     */
    public void removePublicPlaylist(ResultEventListener resultEventListener, String playlistLinkID, int timeout)
    {
        String msg;
        String result[];
        
        int command_precondition_result = checkPrecondition();
        if(command_precondition_result == 1)
        {
            if((resultEventListener!=null) && (playlistLinkID != null))
            {
                // Called before the URL is formatted, so any change it makes to session_id is part
                // of this request.
                resetSessionID();
                
                // The command starts at "://" with host and port; no scheme is part of it here.
                // playlistLinkID is inserted as given, with no encoding in this method.
                msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=public_playlist&sid=%s&linkid=%s", hostip, port, session_id, playlistLinkID);
                DebugLog.log("command -> "+msg);
                
                // result[0] carries a status code as a string, compared against "1", "2", "3", "4"
                // and "8". result[1] carries the body or the error text.
                result = Command_Execution(msg, timeout);
                HashMap<String, Object> hash = new HashMap<String, Object>();
                if(result != null)
                {
                    // Only this branch parses result[1] as XML; the others map result[0] to a
                    // listener code directly.
                    if(result[0].equals(String.valueOf(1)))
                    {
                        if(result[1] != null)
                        {
                            // getBytes uses the platform default charset, so the parser sees the
                            // body in that encoding.
                            InputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
                            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
                            Document doc;
                            try {
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                doc = db.parse(result_stream);
                                
                                String status = xmlParser(doc, "status");
                                if((status != null) && status.equals("1"))
                                    resultEventListener.executeFinished(1, null);
                                return;
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
            

                            // This is reached only when building the parser or parsing throws,
                            // because the try block above always returns.
                            resultEventListener.executeFinished(9, null);
                        }
                        else
                        {
                            resultEventListener.executeFinished(7, null);
                        }
                    }
                    else if(result[0].equals(String.valueOf(2)))
                    {
                        if(result[1] != null)
                        {
                            // The map is new for each call, so clear leaves it empty here as well.
                            // The raw error text goes to the listener under
                            // "command_result_error".
                            hash.clear();
                            hash.put("command_result_error", result[1]);
                            resultEventListener.executeFinished(3, hash);
                        }
                        else
                        {
                            resultEventListener.executeFinished(8, null);
                        }
                    }
                    else if(result[0].equals(String.valueOf(3)))
                    {
                        resultEventListener.executeFinished(5, null);
                    }
                    else if(result[0].equals(String.valueOf(4)))
                    {
                        resultEventListener.executeFinished(4, null);
                    }
                    else if(result[0].equals(String.valueOf(8)))
                    {
                        resultEventListener.executeFinished(8, null);
                    }

                }
                else
                    resultEventListener.executeFinished(8, null);
            }
            else
                resultEventListener.executeFinished(10, null);
        }
        else
        {
            resultEventListener.executeFinished(2, null);
        }
    }

    /**
     * Uses the timeout field; see the overload that takes a timeout.
     */
    public void removeUserPlaylist(ResultEventListener resultEventListener, String playlistLinkID)
    {
        removeUserPlaylist(resultEventListener, playlistLinkID, timeout);
    }    

    /**
     * Same flow and listener codes as removePublicPlaylist, but with type=user_playlist.
     */
    public void removeUserPlaylist(ResultEventListener resultEventListener, String playlistLinkID, int timeout)
    {
        String msg;
        String result[];
        
        int command_precondition_result = checkPrecondition();
        if(command_precondition_result == 1)
        {
            if((resultEventListener!=null) && (playlistLinkID != null))
            {
                resetSessionID();
                
                msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=user_playlist&sid=%s&linkid=%s", hostip, port, session_id, playlistLinkID);
                DebugLog.log("command -> "+msg);
                
                result = Command_Execution(msg, timeout);
                HashMap<String, Object> hash = new HashMap<String, Object>();
                if(result != null)
                {
                    if(result[0].equals(String.valueOf(1)))
                    {
                        if(result[1] != null)
                        {
                            InputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
                            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
                            Document doc;
                            try {
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                doc = db.parse(result_stream);
                                
                                String status = xmlParser(doc, "status");
                                if((status != null) && status.equals("1"))
                                    resultEventListener.executeFinished(1, null);
                                return;
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
            

                            // This is reached only when the parser throws; a parsed body returns
                            // inside the try.
                            resultEventListener.executeFinished(9, null);
                        }
                        else
                        {
                            resultEventListener.executeFinished(7, null);
                        }
                    }
                    else if(result[0].equals(String.valueOf(2)))
                    {
                        if(result[1] != null)
                        {
                            hash.clear();
                            hash.put("command_result_error", result[1]);
                            resultEventListener.executeFinished(3, hash);
                        }
                        else
                        {
                            resultEventListener.executeFinished(8, null);
                        }
                    }
                    else if(result[0].equals(String.valueOf(3)))
                    {
                        resultEventListener.executeFinished(5, null);
                    }
                    else if(result[0].equals(String.valueOf(4)))
                    {
                        resultEventListener.executeFinished(4, null);
                    }
                    else if(result[0].equals(String.valueOf(8)))
                    {
                        resultEventListener.executeFinished(8, null);
                    }

                }
                else
                    resultEventListener.executeFinished(8, null);
            }
            else
                resultEventListener.executeFinished(10, null);
        }
        else
        {
            resultEventListener.executeFinished(2, null);
        }    
    }

    /**
     * Uses the timeout field; see the overload that takes a timeout.
     */
    public void removePlaylistSongs(ResultEventListener resultEventListener, String playlistLinkID, String xml_string)
    {
        removePlaylistSongs(resultEventListener, playlistLinkID, xml_string,timeout);
    }    

    /**
     * xml_string is put into the query unchanged as postxml, so the caller controls how it is
     * encoded. The list-based overload below builds and encodes the XML itself.
     */
    public void removePlaylistSongs(ResultEventListener resultEventListener, String playlistLinkID, String xml_string, int timeout)
    {
        String msg;
        String result[];
        
        int command_precondition_result = checkPrecondition();
        if(command_precondition_result == 1)
        {
            // All three arguments must be non-null, otherwise the listener gets 10.
            if((resultEventListener!=null) && (playlistLinkID != null) && (xml_string != null))
            {
                resetSessionID();
                
                msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=playlist_songs&sid=%s&linkid=%s&postxml=%s", 
                        					hostip, port, session_id, playlistLinkID, xml_string);
                DebugLog.log("command -> "+msg);
                
                result = Command_Execution(msg, timeout);
                HashMap<String, Object> hash = new HashMap<String, Object>();
                if(result != null)
                {
                    if(result[0].equals(String.valueOf(1)))
                    {
                        if(result[1] != null)
                        {
                            InputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
                            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
                            Document doc;
                            try {
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                doc = db.parse(result_stream);
                                
                                String status = xmlParser(doc, "status");
                                if((status != null) && status.equals("1"))
                                    resultEventListener.executeFinished(1, null);
                                return;
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
            

                            // This is reached only on a parser exception.
                            resultEventListener.executeFinished(9, null);
                        }
                        else
                        {
                            resultEventListener.executeFinished(7, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(2)))
                    {
                        if(result[1] != null)
                        {
                            hash.clear();
                            hash.put("command_result_error", result[1]);
                            resultEventListener.executeFinished(3, hash);
                        }
                        else
                        {
                            resultEventListener.executeFinished(8, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(3)))
                    {
                        resultEventListener.executeFinished(5, null);
                    }
                    else if(result[0].equals(String.valueOf(4)))
                    {
                        resultEventListener.executeFinished(4, null);
                    }
                    else if(result[0].equals(String.valueOf(8)))
                    {
                        resultEventListener.executeFinished(8, null);
                    }
    
                }
                else
                    resultEventListener.executeFinished(8, null);
            }
            else
                resultEventListener.executeFinished(10, null);
        }
        else
        {
            resultEventListener.executeFinished(2, null);
        }    
    }

    /**
     * Uses the timeout field; see the overload that takes a timeout.
     */
    public void removePlaylistSongs(ResultEventListener resultEventListener, String playlistLinkID, ArrayList<HashMap<String, Object>> songIds)
    {
        removePlaylistSongs(resultEventListener, playlistLinkID, songIds,timeout);
    }    

    /**
     * Builds the postxml body from songIds, URL-encodes it and sends it as POST data. Unlike the
     * other methods, a parse failure here reports 8, a status other than "1" reports 9, and
     * success passes the status in the map.
     */
    public void removePlaylistSongs(ResultEventListener resultEventListener, String playlistLinkID, ArrayList<HashMap<String, Object>> songIds, int timeout)
    {
        String msg = "";
        String result[];
        
        int command_precondition_result = checkPrecondition();
        if(command_precondition_result == 1)
        {
            if((resultEventListener!=null) && (playlistLinkID != null) && (songIds != null))
            {
                resetSessionID();
                
                
                // Each map must hold String values under "SongID" and "LinkID". Any other value
                // type throws ClassCastException at the cast, and a missing key appends the text
                // "null". Two entries give
                // "<datas><data><SongID>a</SongID><LinkID>b</LinkID></data><data>…</data></datas>".
                // An empty list gives "<datas></datas>".
                StringBuilder itemPathBuilder = new StringBuilder();
                itemPathBuilder.append("<datas>");
                String songID = "";
                String linkID = "";
                for(int i=0; i<songIds.size(); i++)
                {
                    songID = (String)songIds.get(i).get("SongID");
                    linkID = (String)songIds.get(i).get("LinkID");
                    itemPathBuilder.append("<data><SongID>").append(songID).append("</SongID>").append("<LinkID>").append(linkID).append("</LinkID></data>");
                }
                itemPathBuilder.append("</datas>");
                // If UTF-8 encoding throws, msg keeps its initial "" and the check below reports
                // 13.
                try {
                    	msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=playlist_songs&sid=%s&linkid=%s&postxml=%s", 
        						hostip, port, session_id, playlistLinkID, URLEncoder.encode(itemPathBuilder.toString(), "UTF-8"));
                    	
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                
                DebugLog.log("command -> "+msg);
                
                // msg starts as "" for this check; it cannot be null from the code above.
                if (msg==null || msg.equals("")) {
                    resultEventListener.executeFinished(13, null);
                	return;
                }
                
                // The request is sent as POST: URL before '?', query string as post data
                String[] stringArray = msg.split("\\?");
                String requestURL = "";
                String postData = "";
                
                if (stringArray[0] != null) {
                    requestURL = stringArray[0];
                }
                // split never returns null elements, so these checks always pass. A second element
                // exists because the template always contains '?'.
                if(stringArray[1] != null){
                    postData = stringArray[1];
                }
                
                // This is the POST form of Command_Execution: the URL and the post data are passed
                // separately.
                result = Command_Execution(requestURL,postData, timeout);
                HashMap<String, Object> hash = new HashMap<String, Object>();
                if(result != null)
                {
                    if(result[0].equals(String.valueOf(1)))
                    {
                        if(result[1] != null)
                        {
                            InputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
                            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
                            Document doc;
                            try {
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                doc = db.parse(result_stream);
                                
                                String status = xmlParser(doc, "status");
                                if((status != null) && status.equals("1"))
                                {
                                	// The status is handed back only on success; every other path
                                	// passes null.
                                	hash.put("status", status);
                                    resultEventListener.executeFinished(1, hash);
                                }
                                else
                                {
                                	resultEventListener.executeFinished(9, null);
                                } 
                                return;
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                                resultEventListener.executeFinished(8, null);
                                return;
                            } catch (SAXException e) {
                                e.printStackTrace();
                                resultEventListener.executeFinished(8, null);
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                resultEventListener.executeFinished(8, null);
                                return;
                            }
                        }
                        else
                        {
                            resultEventListener.executeFinished(7, null);
                            return;
                        }    
                    }
                    else if(result[0].equals(String.valueOf(2)))
                    {
                        if(result[1] != null)
                        {
                            hash.clear();
                            hash.put("command_result_error", result[1]);
                            resultEventListener.executeFinished(3, hash);
                            return;
                        }
                        else
                        {
                            resultEventListener.executeFinished(8, null);
                            return;
                        }    
                    }
                    else if(result[0].equals(String.valueOf(3)))
                    {
                        resultEventListener.executeFinished(5, null);
                        return;
                    }
                    else if(result[0].equals(String.valueOf(4)))
                    {
                        resultEventListener.executeFinished(4, null);
                        return;
                    }
                    else if(result[0].equals(String.valueOf(8)))
                    {
                        resultEventListener.executeFinished(8, null);
                        return;
                    }
    
                }
                else
                {
                    resultEventListener.executeFinished(8, null);
                    return;
                }    
            }
            else
            {
                resultEventListener.executeFinished(10, null);
                return;
            }
        }
        else
        {
            resultEventListener.executeFinished(2, null);
            return;
        }    
    }
    
    /**
     * Uses the timeout field; see the overload that takes a timeout.
     */
    public void addMyFavorite(ResultEventListener resultEventListener, String postXMLString)
    {
        addMyFavorite(resultEventListener, postXMLString, timeout);
    }    

    /**
     * postXMLString is inserted as given into postxml. Unlike most methods here, a status other
     * than "1" reports 9 and a parser exception reports 8, with no early return.
     */
    public void addMyFavorite(ResultEventListener resultEventListener, String postXMLString, int timeout)
    {
        String msg;
        String result[];
        
        int command_precondition_result = checkPrecondition();
        if(command_precondition_result == 1)
        {
            if((resultEventListener!=null) && (postXMLString != null))
            {
                resetSessionID();
                
                msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&postxml=%s", hostip, port, session_id, postXMLString);
                DebugLog.log("command -> "+msg);
                
                result = Command_Execution(msg, timeout);
                HashMap<String, Object> hash = new HashMap<String, Object>();
                if(result != null)
                {
                    if(result[0].equals(String.valueOf(1)))
                    {
                        if(result[1] != null)
                        {
                            InputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
                            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
                            Document doc;
                            try {
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                doc = db.parse(result_stream);
                                
                                String status = xmlParser(doc, "status");
                                if((status != null) && status.equals("1"))
                                    resultEventListener.executeFinished(1, null);
                                else
                                    resultEventListener.executeFinished(9, null);
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                                resultEventListener.executeFinished(8, null);
                            } catch (SAXException e) {
                                e.printStackTrace();
                                resultEventListener.executeFinished(8, null);
                            } catch (IOException e) {
                                e.printStackTrace();
                                resultEventListener.executeFinished(8, null);
                            }
                        }
                        else
                        {
                            resultEventListener.executeFinished(7, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(2)))
                    {
                        if(result[1] != null)
                        {
                            hash.clear();
                            hash.put("command_result_error", result[1]);
                            resultEventListener.executeFinished(3, hash);
                        }
                        else
                        {
                            resultEventListener.executeFinished(8, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(3)))
                    {
                        resultEventListener.executeFinished(5, null);
                    }
                    else if(result[0].equals(String.valueOf(4)))
                    {
                        resultEventListener.executeFinished(4, null);
                    }
                    else if(result[0].equals(String.valueOf(8)))
                    {
                        resultEventListener.executeFinished(8, null);
                    }
    
                }
                else
                    resultEventListener.executeFinished(8, null);
            }
            else
                resultEventListener.executeFinished(10, null);
        }
        else
        {
            resultEventListener.executeFinished(2, null);
        }    
    }

    /**
     * Forwards to addMyFavoriteMethod2 with the timeout field. The array holds link IDs, despite
     * the name songList.
     */
    public void addMyFavorite(ResultEventListener resultEventListener, int[] songList)
    {
    	addMyFavoriteMethod2(resultEventListener, songList,timeout);
    }    

    /**
     * Adds favorites by a comma-separated list of link IDs instead of posted XML. A null or empty
     * array reports 10 before checkPrecondition's result is used further.
     */
    public void addMyFavoriteMethod2(ResultEventListener resultEventListener, int[] linkidList, int timeout)
    {
        String msg;
        String result[];
        
        int command_precondition_result = checkPrecondition();
        if(command_precondition_result == 1)
        {
            if((resultEventListener!=null) && (linkidList != null) && (linkidList.length > 0))
            {
                // Comma separated list of link IDs
                String linkidListString = "";
                // For {3, 7, 12} this builds "3,7,12"; a single element gives no comma.
                for(int i=0; i<linkidList.length; i++)
                {
                    linkidListString += linkidList[i];
                    if(i < linkidList.length - 1)
                        linkidListString += ",";
                }
                
                // Called after the list is built and before formatting, so the current session_id
                // goes into the URL.
                resetSessionID();
                
                msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&linkidlist=%s", hostip, port, session_id, linkidListString);
                DebugLog.log("command -> "+msg);
                
                result = Command_Execution(msg, timeout);
                HashMap<String, Object> hash = new HashMap<String, Object>();
                if(result != null)
                {
                    if(result[0].equals(String.valueOf(1)))
                    {
                        if(result[1] != null)
                        {
                            InputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
                            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
                            Document doc;
                            try {
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                doc = db.parse(result_stream);
                                
                                String status = xmlParser(doc, "status");
                                if((status != null) && status.equals("1"))
                                    resultEventListener.executeFinished(1, null);
                                return;
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
            

                            // This is reached only on a parser exception.
                            resultEventListener.executeFinished(9, null);
                        }
                        else
                        {
                            resultEventListener.executeFinished(7, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(2)))
                    {
                        if(result[1] != null)
                        {
                            hash.clear();
                            hash.put("command_result_error", result[1]);
                            resultEventListener.executeFinished(3, hash);
                        }
                        else
                        {
                            resultEventListener.executeFinished(8, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(3)))
                    {
                        resultEventListener.executeFinished(5, null);
                    }
                    else if(result[0].equals(String.valueOf(4)))
                    {
                        resultEventListener.executeFinished(4, null);
                    }
                    else if(result[0].equals(String.valueOf(8)))
                    {
                        resultEventListener.executeFinished(8, null);
                    }
    
                }
                else
                    resultEventListener.executeFinished(8, null);
            }
            else
                resultEventListener.executeFinished(10, null);
        }
        else
        {
            resultEventListener.executeFinished(2, null);
        }    
    }
    
    /**
     * Uses the timeout field; see the overload that takes a timeout.
     */
    public void removeMyFavorite(ResultEventListener resultEventListener, String postXMLString)
    {
        removeMyFavorite(resultEventListener, postXMLString, timeout);
    }    

    /**
     * Same flow as removePublicPlaylist, with act=delete&type=myfavorite and postXMLString
     * inserted unchanged as postxml.
     */
    public void removeMyFavorite(ResultEventListener resultEventListener, String postXMLString, int timeout)
    {
        String msg;
        String result[];
        
        int command_precondition_result = checkPrecondition();
        if(command_precondition_result == 1)
        {
            if((resultEventListener!=null) && (postXMLString != null))
            {
                resetSessionID();
                
                msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=myfavorite&sid=%s&postxml=%s", hostip, port, session_id, postXMLString);
                DebugLog.log("command -> "+msg);
                
                result = Command_Execution(msg, timeout);
                HashMap<String, Object> hash = new HashMap<String, Object>();
                if(result != null)
                {
                    if(result[0].equals(String.valueOf(1)))
                    {
                        if(result[1] != null)
                        {
                            InputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
                            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
                            Document doc;
                            try {
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                doc = db.parse(result_stream);
                                
                                String status = xmlParser(doc, "status");
                                if((status != null) && status.equals("1"))
                                    resultEventListener.executeFinished(1, null);
                                return;
                            } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                            } catch (SAXException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
            

                            // This is reached only on a parser exception.
                            resultEventListener.executeFinished(9, null);
                        }
                        else
                        {
                            resultEventListener.executeFinished(7, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(2)))
                    {
                        if(result[1] != null)
                        {
                            hash.clear();
                            hash.put("command_result_error", result[1]);
                            resultEventListener.executeFinished(3, hash);
                        }
                        else
                        {
                            resultEventListener.executeFinished(8, null);
                        }    
                    }
                    else if(result[0].equals(String.valueOf(3)))
                    {
                        resultEventListener.executeFinished(5, null);
                    }
                    else if(result[0].equals(String.valueOf(4)))
                    {
                        resultEventListener.executeFinished(4, null);
                    }
                    else if(result[0].equals(String.valueOf(8)))
                    {
                        resultEventListener.executeFinished(8, null);
                    }
    
                }
                else
                    resultEventListener.executeFinished(8, null);
            }
            else
                resultEventListener.executeFinished(10, null);
        }
        else
        {
            resultEventListener.executeFinished(2, null);
        }    
    }

    /**
     * Forwards the array to removeMyFavoriteMethod2 with the timeout field.
     */
    public void removeMyFavorite(ResultEventListener resultEventListener, int[] songList)
    {
    	removeMyFavoriteMethod2(resultEventListener, songList,timeout);
    }    

}
