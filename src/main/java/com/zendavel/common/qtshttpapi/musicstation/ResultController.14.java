package com.zendavel.common.qtshttpapi.musicstation;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAPPRequest;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaTool;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerAPPRequest;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerMediaList;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerMediaTool;
import com.zendavel.common.qtshttpapi.util.PercentageListener;
import com.zendavel.common.qtshttpapi.util.ResultEventListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResultController {

	private String hostip = "127.0.0.1";							// NAS http server ip
	private int port = 8080;										// NAS http server port
	private boolean useSSL = false;
	private String session_id;										// user sesion id for authentication
	private String serverUserId = "";

	private boolean canMusicRemote = false;

	private int systemPort = 8080;
	private String systemSID = null;
	private String firmwareVersion = "";

	private int timeout;											// timeout

    public void removeMyFavoriteMethod2(ResultEventListener listener, int[] linkidList, int timeout) {//remove myfavorites
	    String msg;
	    int ret = checkPrecondition();
	    if (ret == 1) {
	        if (listener != null && linkidList != null && linkidList.length > 0) {
	            String linklidListString = "";
	            for (int i = 0; i < linkidList.length; i++) {
	                linklidListString = new StringBuilder(String.valueOf(linklidListString)).append(linkidList[i]).toString();
	                if (i < linkidList.length - 1) {
	                    linklidListString = new StringBuilder(String.valueOf(linklidListString)).append(",").toString();
	                }
	            }
	            String[] result = null;
	            resetSessionID();
	            msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=myfavorite&sid=%s&linkidlist=%s", new Object[]{this.hostip, Integer.valueOf(this.port), this.session_id, linklidListString});
	            DebugLog.log(new StringBuilder("command -> ").append(msg).toString());
	            result = Command_Execution(msg, timeout);
	            HashMap<String, Object> hash = new HashMap();
	            if (result == null) {
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(1))) {
	                if (result[1] != null) {
	                    ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
	                    try {
	                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	                        String status = xmlParser(db.parse(result_stream), "status");
	                        if (status != null && status.equals("1")) {
	                            listener.executeFinished(1, null);
	                        } else {
	                            listener.executeFinished(9, null);
	                        }
	                        return;
	                    } catch (ParserConfigurationException e) {
	                        e.printStackTrace();
	                        listener.executeFinished(9, null);
	                        return;
	                    } catch (SAXException e2) {
	                        e2.printStackTrace();
	                        listener.executeFinished(9, null);
	                        return;
	                    } catch (IOException e3) {
	                        e3.printStackTrace();
	                        listener.executeFinished(9, null);
	                        return;
	                    }
	                }
	                listener.executeFinished(7, null);
	            } else if (result[0].equals(String.valueOf(2))) {
	                if (result[1] != null) {
	                    hash.clear();
	                    hash.put("command_result_error", result[1]);
	                    listener.executeFinished(3, hash);
	                    return;
	                }
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(3))) {
	                listener.executeFinished(5, null);
	            } else if (result[0].equals(String.valueOf(4))) {
	                listener.executeFinished(4, null);
	            } else if (result[0].equals(String.valueOf(8))) {
	                listener.executeFinished(8, null);
	            }
	        } else {
	            listener.executeFinished(10, null);
	        }
	    } else {
	        listener.executeFinished(2, null);
	    }
	}
	    public int getFileFromServer(File downloadFile, String ext, String linkID, PercentageListener percentageListener) {//download file
	        String msg;
	        if (checkPrecondition() != 1 || downloadFile == null || ext == null || ext.equals("") || linkID == null || linkID.equals("")) {
	            return -1;
	        }
	        resetSessionID();
	        msg = String.format("://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone", new Object[]{this.hostip, Integer.valueOf(this.port), this.session_id, linkID, ext});
	        DebugLog.log(new StringBuilder("command -> ").append(msg).toString());
	        return getFile_Execution(msg, timeout, downloadFile, percentageListener);
	    }

	    public void cancelGetFileFromServer() {//cancel download file
	        CancelGetFile();
	    }
	    public boolean canMusicRemote() {
	        return this.canMusicRemote;
	    }
	    public void getMusicRemotePlaybackList(ResultEventListener listener) {
	        getMusicRemotePlaybackList(listener, timeout);
	    }
	    public void getMusicRemotePlaybackList(ResultEventListener listener, int timeout) {
	        String msg;
	        int ret = checkPrecondition();
	        if (ret != 1) {
	            listener.executeFinished(2, null);
	        } else {
	            String[] result = null;
	            resetSessionID();
	            msg = String.format("://%s:%d/musicstation/api/medialist_api.php?&act=list&source=usb&type=nowplaying&sid=%s", new Object[]{this.hostip, Integer.valueOf(this.port), this.session_id});
	            DebugLog.log(new StringBuilder("command -> ").append(msg).toString());
	            result = Command_Execution(msg, timeout);
	            HashMap<String, Object> hash = new HashMap();
	            if (result == null) {
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(1))) {
	                if (result[1] != null) {
	                    ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());

	                    try {
	                        SAXParser saxP = SAXParserFactory.newInstance().newSAXParser();
	                        XMLReader xmlR = saxP.getXMLReader();
	                        if (xmlR != null) {
	                            HashMap<String, Object>[] dataHashList;
	                            int i;
	                            XMLHandlerMediaList xmlH = new XMLHandlerMediaList();
	                            xmlR.setContentHandler(xmlH);
	                            InputSource inputSource = new InputSource();
	                            inputSource.setByteStream(result_stream);
	                            xmlR.parse(inputSource);
	                            XMLGettersSettersMediaList data = XMLHandlerMediaList.getXMLData();
	                            if (data.getStatus().get(0).equals("1")) {
	                                if (this.firmwareVersion.compareTo("4.0.0") < 0 && data.getFilePath().size() > 0 && ((String) data.getFilePath().get(0)).contains("/share/HDA_DATA")) {
	                                    dataHashList = new HashMap[0];
	                                    hash.put("GetFileList", dataHashList);
	                                    listener.executeFinished(1, hash);
	                                } else {
	                                    int count = data.getDataCount();
	                                    dataHashList = new HashMap[count];
	                                    if (count > 0) {
	                                        for (i = 0; i < count; i++) {
	                                            String song_Id;
	                                            String file_name;
	                                            String file_type;
	                                            String extension;
	                                            if (data.getSongID().size() > i) {
	                                                song_Id = (String) data.getSongID().get(i);
	                                            } else {
	                                                song_Id = "";
	                                            }
	                                            String link_id;
	                                            String audio_playtime;
	                                            String title;
	                                            String artist;
	                                            if (data.getFileName().size() > i) {
	                                                file_name = (String) data.getFileName().get(i);
	                                            } else {
	                                                file_name = "";
	                                            }
	                                            if (data.getFileType().size() > i) {
	                                                file_type = (String) data.getFileType().get(i);
	                                            } else {
	                                                file_type = "";
	                                            }
	                                            if (data.getExtension().size() > i) {
	                                                extension = (String) data.getExtension().get(i);
	                                            } else {
	                                                extension = "";
	                                            }
	                                            if (data.getLinkID().size() > i) {
	                                                link_id = (String) data.getLinkID().get(i);
	                                            } else {
	                                                link_id = "";
	                                            }
	                                            String image_path = String.format(new StringBuilder(String.valueOf(this.useSSL ? "https" : "http")).append("://%s:%d/musicstation/").append(data.getImagePath().size() > i ? (String) data.getImagePath().get(i) : "").toString(), new Object[]{this.hostip, Integer.valueOf(this.port)});
	                                            if (data.getAudioPlayTime().size() > i) {
	                                                audio_playtime = (String) data.getAudioPlayTime().get(i);
	                                            } else {
	                                                audio_playtime = "";
	                                            }
	                                            if (data.getTitle().size() > i) {
	                                                title = (String) data.getTitle().get(i);
	                                            } else {
	                                                title = "";
	                                            }
	                                            if (data.getArtist().size() > i) {
	                                                artist = (String) data.getArtist().get(i);
	                                            } else {
	                                                artist = "";
	                                            }
	                                            String album;
	                                            String albumArtist;
	                                            String trackNumber;
	                                            String genre;
	                                            if (data.getAlbum().size() > i) {
	                                                album = (String) data.getAlbum().get(i);
	                                            } else {
	                                                album = "";
	                                            }
	                                            if (data.getAlbumArtist().size() > i) {
	                                                albumArtist = (String) data.getAlbumArtist().get(i);
	                                            } else {
	                                                albumArtist = "";
	                                            }
	                                            if (data.getTrackNumber().size() > i) {
	                                                trackNumber = (String) data.getTrackNumber().get(i);
	                                            } else {
	                                                trackNumber = "";
	                                            }
	                                            if (data.getGenre().size() > i) {
	                                                genre = (String) data.getGenre().get(i);
	                                            } else {
	                                                genre = "";
	                                            }
	                                            String year;
	                                            String userCount;
	                                            String filePath;
	                                            String formatID;
	                                            String mediaType;
	                                            String did;
	                                            String rating;
	                                            String iOrderNr;
	                                            if (data.getYear().size() > i) {
	                                                year = (String) data.getYear().get(i);
	                                            } else {
	                                                year = "";
	                                            }
	                                            if (data.getUserCount().size() > i) {
	                                                userCount = (String) data.getUserCount().get(i);
	                                            } else {
	                                                userCount = "";
	                                            }
	                                            if (data.getFilePath().size() > i) {
	                                                filePath = (String) data.getFilePath().get(i);
	                                            } else {
	                                                filePath = "";
	                                            }
	                                            if (data.getFormatId().size() > i) {
	                                                formatID = (String) data.getFormatId().get(i);
	                                            } else {
	                                                formatID = "";
	                                            }
	                                            if (data.getMediaType().size() > i) {
	                                                mediaType = (String) data.getMediaType().get(i);
	                                            } else {
	                                                mediaType = "";
	                                            }
	                                            if (data.getDid().size() > i) {
	                                                did = (String) data.getDid().get(i);
	                                            } else {
	                                                did = "";
	                                            }
	                                            if (data.getRating().size() > i) {
	                                                rating = (String) data.getRating().get(i);
	                                            } else {
	                                                rating = "";
	                                            }
	                                            if (data.getIOrderNr().size() > i) {
	                                                iOrderNr = (String) data.getIOrderNr().get(i);
	                                            } else {
	                                                iOrderNr = "";
	                                            }
	                                            String path = String.format(new StringBuilder(String.valueOf(this.useSSL ? "https" : "http")).append("://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone").toString(), new Object[]{this.hostip, Integer.valueOf(this.port), this.session_id, link_id, extension});
	                                            dataHashList[i] = new HashMap();
	                                            dataHashList[i].put("SongID", song_Id);
	                                            dataHashList[i].put("FileName", file_name);
	                                            dataHashList[i].put("FileType", file_type);
	                                            dataHashList[i].put("Extension", extension);
	                                            dataHashList[i].put("LinkID", link_id);
	                                            dataHashList[i].put("ImagePath", image_path);
	                                            dataHashList[i].put("audio_playtime", audio_playtime);
	                                            dataHashList[i].put("Title", title);
	                                            dataHashList[i].put("Artist", artist);
	                                            dataHashList[i].put("Album", album);
	                                            dataHashList[i].put("Albumartist", albumArtist);
	                                            dataHashList[i].put("Tracknumber", trackNumber);
	                                            dataHashList[i].put("Genre", genre);
	                                            dataHashList[i].put("Year", year);
	                                            dataHashList[i].put("UseCount", userCount);
	                                            dataHashList[i].put("FilePath", filePath);
	                                            dataHashList[i].put("Formatid", formatID);
	                                            dataHashList[i].put("MediaType", mediaType);
	                                            dataHashList[i].put("did", did);
	                                            dataHashList[i].put("Rating", rating);
	                                            dataHashList[i].put("iOrderNr", iOrderNr);
	                                            dataHashList[i].put("Path", path);
	                                        }
	                                    }
	                                    hash.put("GetFileList", dataHashList);
	                                    listener.executeFinished(1, hash);
	                                }
	                            } else {
	                                listener.executeFinished(9, null);
	                            }
	                        } else {
	                            listener.executeFinished(6, null);
	                        }
	                    } catch (ParserConfigurationException e) {
	                        e.printStackTrace();
	                        listener.executeFinished(8, null);
	                    } catch (SAXException e2) {
	                        e2.printStackTrace();
	                        listener.executeFinished(8, null);
	                    } catch (IOException e3) {
	                        e3.printStackTrace();
	                        listener.executeFinished(8, null);
	                    }
	                } else {
	                    listener.executeFinished(7, null);
	                }
	            } else if (result[0].equals(String.valueOf(2))) {
	                if (result[1] != null) {
	                    hash.clear();
	                    hash.put("command_result_error", result[1]);
	                    listener.executeFinished(3, hash);
	                    return;
	                }
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(3))) {
	                listener.executeFinished(5, null);
	            } else if (result[0].equals(String.valueOf(4))) {
	                listener.executeFinished(4, null);
	            } else if (result[0].equals(String.valueOf(8))) {
	                listener.executeFinished(8, null);
	            }

	        }
	    }

	    public void setMusicRemotePlaybackList(ResultEventListener listener, ArrayList<HashMap<String, Object>> playbackList) {
	        setMusicRemotePlaybackList(listener, playbackList, timeout);
	    }
	    public void setMusicRemotePlaybackList(ResultEventListener listener,
                ArrayList<HashMap<String, Object>> playbackList, int timeout) {
	        int ret = checkPrecondition();
	        if (ret != 1) {
	            listener.executeFinished(2, null);
	        } else {
	            resetSessionID();
	            StringBuilder itemPathBuilder = new StringBuilder();
	            String msg = "";
	            itemPathBuilder.append("<datas>");
	            for (int i = 0; i < playbackList.size(); i++) {
	                String songID = (String) playbackList.get(i).get("SongID");
	                String linkID = (String) playbackList.get(i).get("LinkID");
	                itemPathBuilder.append("<data><SongID>").append(songID).append("</SongID>").append("<LinkID>").append(linkID).append("</LinkID></data>");
	            }
	            itemPathBuilder.append("</datas>");
	            String str = "2";
	            if (!(this.firmwareVersion == null || this.firmwareVersion.equals("") || this.firmwareVersion.compareTo("4.0.0") >= 0)) {
	                str = "1";
	            }
	            try {
	                msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=save&type=currplaylist&sid=%s&usr_id=%s&savetoserver=%s&postxml=%s", new Object[]{this.hostip, Integer.valueOf(this.port), this.session_id, this.serverUserId, str, URLEncoder.encode(itemPathBuilder.toString(), "UTF-8")});
	            } catch (UnsupportedEncodingException e1) {
	                e1.printStackTrace();
	            }
	            DebugLog.log(new StringBuilder("command -> ").append(msg).toString());
	            if (msg == null || msg.equals("")) {
	                listener.executeFinished(13, null);
	                return;
	            }
	            String[] result = null;
	            String[] stringArray = msg.split("\\?");
	            String requestURL = stringArray[0] != null ? stringArray[0] : "";
	            String postData = stringArray[1] != null ? stringArray[1] : "";
	            result = Command_Execution(requestURL, postData, timeout);
	            HashMap<String, Object> hash = new HashMap();
	            if (result == null) {
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(1))) {
	                if (result[1] != null) {
	                    ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
	                    try {
	                        SAXParserFactory saxPF = SAXParserFactory.newInstance();
	                        SAXParser saxP = saxPF.newSAXParser();
	                        XMLReader xmlR = saxP.getXMLReader();
	                        if (xmlR != null) {
	                            XMLHandlerMediaTool xmlH = new XMLHandlerMediaTool();
	                            String status;
	                            xmlR.setContentHandler(xmlH);
	                            InputSource inputSource = new InputSource();
	                            inputSource.setByteStream(result_stream);
	                            xmlR.parse(inputSource);
	                            XMLGettersSettersMediaTool data = XMLHandlerMediaTool.getXMLData();
	                            if (data.getStatus().size() > 0) {
	                                status = (String) data.getStatus().get(0);
	                            } else {
	                                status = "";
	                            }
	                            if (status.equals("1")) {
	                                hash.put("status", status);
	                                listener.executeFinished(1, hash);
	                                return;
	                            }
	                            listener.executeFinished(9, null);
	                            return;
	                        }
	                        listener.executeFinished(6, null);
	                        return;
	                    } catch (ParserConfigurationException e2) {
	                        e2.printStackTrace();
	                        listener.executeFinished(8, null);
	                        return;
	                    } catch (SAXException e3) {
	                        e3.printStackTrace();
	                        listener.executeFinished(8, null);
	                        return;
	                    } catch (IOException e4) {
	                        e4.printStackTrace();
	                        listener.executeFinished(8, null);
	                        return;
	                    }
	                }
	                listener.executeFinished(7, null);
	            } else if (result[0].equals(String.valueOf(2))) {
	                if (result[1] != null) {
	                    hash.clear();
	                    hash.put("command_result_error", result[1]);
	                    listener.executeFinished(3, hash);
	                    return;
	                }
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(3))) {
	                listener.executeFinished(5, null);
	            } else if (result[0].equals(String.valueOf(4))) {
	                listener.executeFinished(4, null);
	            } else if (result[0].equals(String.valueOf(8))) {
	                listener.executeFinished(8, null);
	            }

	        }
	    }
	    public void musicStationEnable(ResultEventListener listener) {
	        musicStationEnable(listener, timeout);
	    }

	    public void musicStationEnable(ResultEventListener listener,
                int timeout) {
	        String msg;
	        int ret = checkPrecondition();
	        if (ret != 1) {
	            listener.executeFinished(2, null);
	        } else {
	            String[] result = null;
	            resetSessionID();
	            msg = String.format("://%s:%d/cgi-bin/application/appRequest.cgi?subfunc=musics&apply=1&chk_Musics=1&MusicsUseSysAccount=1&sid=%s", new Object[]{this.hostip, Integer.valueOf(this.systemPort), this.systemSID});
	            result = Command_Execution(msg, timeout);
	            HashMap<String, Object> hash = new HashMap();
	            if (result == null) {
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(1))) {
	                if (result[1] != null) {
	                    ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());

	                    try {
	                        SAXParserFactory saxPF = SAXParserFactory.newInstance();
	                        SAXParser saxP = saxPF.newSAXParser();
	                        XMLReader xmlR = saxP.getXMLReader();
	                        if (xmlR != null) {
	                            XMLHandlerAPPRequest xmlH = new XMLHandlerAPPRequest();
	                            xmlR.setContentHandler(xmlH);
	                            InputSource inputSource = new InputSource();
	                            inputSource.setByteStream(result_stream);
	                            xmlR.parse(inputSource);
	                            XMLGettersSettersAPPRequest data = XMLHandlerAPPRequest.getXMLData();
	                            if (data.getAuthPassed().size() > 0) {
	                                hash.put("authPassed", data.getAuthPassed().size() > 0 ? (String) data.getAuthPassed().get(0) : "");
	                                listener.executeFinished(1, hash);
	                            } else {
	                                listener.executeFinished(6, null);
	                            }
	                        } else {
	                            listener.executeFinished(6, null);
	                        }
	                    } catch (ParserConfigurationException e) {
	                        e.printStackTrace();
	                        listener.executeFinished(8, null);
	                    } catch (SAXException e2) {
	                        e2.printStackTrace();
	                        listener.executeFinished(8, null);
	                    } catch (IOException e3) {
	                        e3.printStackTrace();
	                        listener.executeFinished(8, null);
	                    }
	                } else {
	                    listener.executeFinished(7, null);
	                }
	            } else if (result[0].equals(String.valueOf(2))) {
	                if (result[1] != null) {
	                    hash.clear();
	                    hash.put("command_result_error", result[1]);
	                    listener.executeFinished(3, hash);
	                    return;
	                }
	                listener.executeFinished(8, null);
	            } else if (result[0].equals(String.valueOf(3))) {
	                listener.executeFinished(5, null);
	            } else if (result[0].equals(String.valueOf(4))) {
	                listener.executeFinished(4, null);
	            } else if (result[0].equals(String.valueOf(8))) {
	                listener.executeFinished(8, null);
	            }

	        }
	    }

}
