package com.zendavel.common.qtshttpapi.musicstation;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersLocalPlayback;
import com.zendavel.common.qtshttpapi.musicstation.xmlhandler.XMLHandlerLocalPlayback;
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

// Music remote playback methods: reading playback status, starting play, stopping,
// and setting volume and repeat mode. Each one sends a command, parses the XML reply
// and reports the outcome to a listener.
public class ResultController {
	private String session_id;
	private String hostip			= "127.0.0.1";
	private int port				= 8080;
	private String serverUserId		= "";

	/**
	 * This is the timeout used by the overloads that take none. It starts at 0 unless it is
	 * assigned.
	 */
	private int timeout;
	
	
	/**
	 * This overload uses the stored timeout for the request.
	 */
	public void getMusicRemotePlaybackStatus(ResultEventListener listener) {
		this.getMusicRemotePlaybackStatus(listener, this.timeout);
	}
	
	public void getMusicRemotePlaybackStatus(ResultEventListener listener, int timeout) {
		if(this.checkPrecondition() == 1) {
			String msg;
			String result[];
			
			// The session id is reset before it is put into the command string, so the string
			// carries the current value.
			this.resetSessionID();
			msg = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=checkplaystatus&sid=%s",
					this.hostip, this.port, this.session_id);
			DebugLog.log("command -> " + msg);
			result = this.Command_Execution(msg, timeout);
			
			HashMap<String, Object> hash = new HashMap<String, Object>();
			
			if(result != null) {
				// The first element of the command result is a code kept as a string, and the
				// second holds the reply body or error text. Both are compared and read as
				// strings, never as numbers.
				if(result[0].equals(String.valueOf(1))) {
					if(result[1] != null) {
						// getBytes() uses the platform default charset. The reader then detects
						// the encoding from the XML declaration or byte order mark, so a reply
						// whose declared encoding differs from the default may decode differently.
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
				       		SAXParser saxP = saxPF.newSAXParser();
				       		XMLReader xmlR = saxP.getXMLReader();
				       		XMLGettersSettersLocalPlayback data;
				       		
				       		if(xmlR != null) {
				       			String status = null;
				        		String action = null;
				        		String volume = null;
				        		String sourcepath = null;
				        		String filepath = null;
				        		String lastplayedtime = null;
				        		String checksoundenable = null;
				        		String nextmusic = null;
				        		String repeatmode = null;
				        		String pausetime = null;
				        		String totaltime = null;
				        		String errorcode = null;
				        		
				       			xmlR.setContentHandler(new XMLHandlerLocalPlayback());
				       			try {
				       				// These features turn off external general and parameter
				       				// entities before parsing the reply. They must be set before
				       				// parse() runs to have any effect.
				       				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				       				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				       			}
				       			catch(SAXException featureException) {
				       				// the parser may not support these features
				       			}
				       			InputSource inputSource = new InputSource();
				       			inputSource.setByteStream(result_stream);
				       			xmlR.parse(inputSource);
				       			
				       			// The parsed result is read through a static accessor rather than
				       			// from the handler instance set above. This relies on the handler
				       			// exposing its latest parse through that static, so the parse and
				       			// this read must stay in this order.
				       			data = XMLHandlerLocalPlayback.getXMLData();
				       			
				        		// Every field is read with get(0), so the reply must contain each
				        		// element at least once. Only the first occurrence is used, and
				        		// later duplicates are ignored.
				        		status = (String) data.getStatus().get(0);
				        		action = (String) data.getAction().get(0);
				        		volume = (String) data.getVolume().get(0);
				        		sourcepath = (String) data.getSourcePath().get(0);
				        		filepath = (String) data.getFilePath().get(0);
				        		// An empty last-played time becomes "0", so callers always get a
				        		// number string for this key and never an empty one. Only this
				        		// field, pause time and total time get that default; the other
				        		// fields are passed on exactly as parsed.
				        		lastplayedtime = ((String) data.getLastPlayedTime().get(0)).equals("") ? "0" : (String) data.getLastPlayedTime().get(0);
				        		checksoundenable = (String) data.getCheckSoundEnable().get(0);
				        		nextmusic = (String) data.getNextMusic().get(0);
				        		repeatmode = (String) data.getRepeatMode().get(0);
				        		pausetime = ((String) data.getPauseTime().get(0)).equals("") ? "0" : (String) data.getPauseTime().get(0);
				        		totaltime = ((String) data.getTotalTime().get(0)).equals("") ? "0" : (String) data.getTotalTime().get(0);
				        		errorcode = (String) data.getErrorCode().get(0);
				        		
				        		hash.put("status", status);
				        		hash.put("action", action);
				        		hash.put("volume", volume);
				        		hash.put("sourcepath", sourcepath);
				        		hash.put("filepath", filepath);
				        		hash.put("lastplayedtime", lastplayedtime);
				        		hash.put("checksoundenable", checksoundenable);
				        		hash.put("nextmusic", nextmusic);
				        		hash.put("repeatmode", repeatmode);
				        		hash.put("pausetime", pausetime);
				        		hash.put("totaltime", totaltime);
				        		hash.put("errorcode", errorcode);
				        		
				        		// Code 1 hands over all twelve playback fields, keyed by
				        		// lower-case names. musicRemotePlay(listener, HashMap) reads
				        		// "lastplayedtime", "sourcepath", "volume" and "repeatmode" from
				        		// such a map, so those key names must stay as they are.
				        		listener.executeFinished(1, hash);
				       		}
				       		else {
				       			// Code 6 is reported when the SAX parser yields no reader.
				       			listener.executeFinished(6, null);
				       		}
						}
						catch(ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					}
					else {
						// Code 7 means the command reported success, but no reply body came back
						// to parse.
						listener.executeFinished(7, null);
					}
				}
				else if(result[0].equals(String.valueOf(2))) {
					if(result[1] != null) {
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					}
					else {
						listener.executeFinished(8, null);
					}
				}
				else if(result[0].equals(String.valueOf(3))) {
					listener.executeFinished(5, null);
				}
				else if(result[0].equals(String.valueOf(4))) {
					listener.executeFinished(4, null);
				}
				else if(result[0].equals(String.valueOf(8))) {
					listener.executeFinished(8, null);
				}
			}
			else {
				listener.executeFinished(8, null);
			}
		}
		else {
			// Code 2 is reported when the precondition check does not return 1. No command is sent
			// in that case.
			listener.executeFinished(2, null);
		}
	}
	
	public void musicRemotePlay(ResultEventListener listener, MusicRemotePlaybackStatus playbackStatus) {
		this.musicRemotePlay(listener, playbackStatus, this.timeout);
	}
	
	public void musicRemotePlay(ResultEventListener listener, MusicRemotePlaybackStatus playbackStatus, int timeout) {
		if(this.checkPrecondition() == 1) {
			String msg;
			String result[];
			
			this.resetSessionID();
			// The offset, volume and repeat mode are turned into strings with String.valueOf. The
			// source path is inserted as it stands.
			String offset = String.valueOf(playbackStatus.getLastPlayedTime());
			String sourcePath = playbackStatus.getSourcePath();
			String volumeValue = String.valueOf(playbackStatus.getVolume());
			String repeat = String.valueOf(playbackStatus.getRepeatMode());
			
			// The p parameter is always the literal "null", and ss is always 0.
			msg = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=play&p=null&sid=%s&t=%s&v=%s&f=%s&ss=0&usr_id=%s&repeat=%s",
					this.hostip, this.port, this.session_id, offset, volumeValue, sourcePath, this.serverUserId, repeat);
			DebugLog.log("command -> " + msg);
			result = this.Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			
			if(result != null) {
				if(result[0].equals(String.valueOf(1))) {
					if(result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
				       		SAXParser saxP = saxPF.newSAXParser();
				       		XMLReader xmlR = saxP.getXMLReader();
				       		XMLGettersSettersLocalPlayback data;
				       		
				       		if(xmlR != null) {
				       			String status = null;
				        		String action = null;
				        		String volume = null;
				        		String checksoundenable = null;
				        		String nextmusic = null;
				        		
				       			xmlR.setContentHandler(new XMLHandlerLocalPlayback());
				       			try {
				       				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				       				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				       			}
				       			catch(SAXException featureException) {
				       				// the parser may not support these features
				       			}
				       			InputSource inputSource = new InputSource();
				       			inputSource.setByteStream(result_stream);
				       			xmlR.parse(inputSource);
				       			
				       			data = XMLHandlerLocalPlayback.getXMLData();
				       			
				        		status = (String) data.getStatus().get(0);
				        		
				        		// The other fields are read only when the reply status is exactly
				        		// "1". Any other status gives code 9 with no data. A missing
				        		// status element fails at get(0) before this check.
				        		if(status.equals("1")) {
				        			action = (String) data.getAction().get(0);
					        		volume = (String) data.getVolume().get(0);
					        		checksoundenable = (String) data.getCheckSoundEnable().get(0);
					        		nextmusic = (String) data.getNextMusic().get(0);
					        		
					        		hash.put("status", status);
					        		hash.put("action", action);
					        		hash.put("volume", volume);
					        		hash.put("checksoundenable", checksoundenable);
					        		hash.put("nextmusic", nextmusic);
					        		
					        		// This reply map carries only five fields: status, action,
					        		// volume, checksoundenable and nextmusic.
					        		listener.executeFinished(1, hash);
				        		}
				        		else {
				        			listener.executeFinished(9, null);
				        		}
				       		}
				       		else {
				       			listener.executeFinished(6, null);
				       		}
						}
						catch(ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					}
					else {
						listener.executeFinished(7, null);
					}
				}
				else if(result[0].equals(String.valueOf(2))) {
					if(result[1] != null) {
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					}
					else {
						listener.executeFinished(8, null);
					}
				}
				else if(result[0].equals(String.valueOf(3))) {
					listener.executeFinished(5, null);
				}
				else if(result[0].equals(String.valueOf(4))) {
					listener.executeFinished(4, null);
				}
				else if(result[0].equals(String.valueOf(8))) {
					listener.executeFinished(8, null);
				}
			}
			else {
				listener.executeFinished(8, null);
			}
		}
		else {
			listener.executeFinished(2, null);
		}
	}
	
	public void musicRemotePlay(ResultEventListener listener, HashMap<String, Object> playbackStatus) {
		this.musicRemotePlay(listener, playbackStatus, this.timeout);
	}
	
	/**
	 * The values are cast straight to String, so every entry in the map must be a String or
	 * absent. A missing key becomes the text "null" in the command.
	 */
	public void musicRemotePlay(ResultEventListener listener, HashMap<String, Object> playbackStatus, int timeout) {
		if(this.checkPrecondition() == 1) {
			String msg;
			String result[];
			
			this.resetSessionID();
			// The key names match those that getMusicRemotePlaybackStatus puts in its reply. This
			// means its result map can be passed back here directly.
			String offset = (String) playbackStatus.get("lastplayedtime");
			String sourcePath = (String) playbackStatus.get("sourcepath");
			String volumeValue = (String) playbackStatus.get("volume");
			String repeat = (String) playbackStatus.get("repeatmode");
			
			msg = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=play&p=null&sid=%s&t=%s&v=%s&f=%s&ss=0&usr_id=%s&repeat=%s",
					this.hostip, this.port, this.session_id, offset, volumeValue, sourcePath, this.serverUserId, repeat);
			DebugLog.log("command -> " + msg);
			result = this.Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			
			if(result != null) {
				if(result[0].equals(String.valueOf(1))) {
					if(result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
				       		SAXParser saxP = saxPF.newSAXParser();
				       		XMLReader xmlR = saxP.getXMLReader();
				       		XMLGettersSettersLocalPlayback data;
				       		
				       		if(xmlR != null) {
				       			String status = null;
				        		String action = null;
				        		String volume = null;
				        		String checksoundenable = null;
				        		String nextmusic = null;
				        		
				       			xmlR.setContentHandler(new XMLHandlerLocalPlayback());
				       			try {
				       				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				       				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				       			}
				       			catch(SAXException featureException) {
				       				// the parser may not support these features
				       			}
				       			InputSource inputSource = new InputSource();
				       			inputSource.setByteStream(result_stream);
				       			xmlR.parse(inputSource);
				       			
				       			data = XMLHandlerLocalPlayback.getXMLData();
				       			
				        		status = (String) data.getStatus().get(0);
				        		
				        		if(status.equals("1")) {
				        			action = (String) data.getAction().get(0);
					        		volume = (String) data.getVolume().get(0);
					        		checksoundenable = (String) data.getCheckSoundEnable().get(0);
					        		nextmusic = (String) data.getNextMusic().get(0);
					        		
					        		hash.put("status", status);
					        		hash.put("action", action);
					        		hash.put("volume", volume);
					        		hash.put("checksoundenable", checksoundenable);
					        		hash.put("nextmusic", nextmusic);
					        		
					        		listener.executeFinished(1, hash);
				        		}
				        		else {
				        			listener.executeFinished(9, null);
				        		}
				       		}
				       		else {
				       			listener.executeFinished(6, null);
				       		}
						}
						catch(ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					}
					else {
						listener.executeFinished(7, null);
					}
				}
				else if(result[0].equals(String.valueOf(2))) {
					if(result[1] != null) {
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					}
					else {
						listener.executeFinished(8, null);
					}
				}
				else if(result[0].equals(String.valueOf(3))) {
					listener.executeFinished(5, null);
				}
				else if(result[0].equals(String.valueOf(4))) {
					listener.executeFinished(4, null);
				}
				else if(result[0].equals(String.valueOf(8))) {
					listener.executeFinished(8, null);
				}
			}
			else {
				listener.executeFinished(8, null);
			}
		}
		else {
			listener.executeFinished(2, null);
		}
	}
	
	public void musicRemoteStop(ResultEventListener listener) {
		this.musicRemoteStop(listener, this.timeout);
	}
	
	/**
	 * Stop is sent with only the session id, and its reply is handled in the same way as play.
	 */
	public void musicRemoteStop(ResultEventListener listener, int timeout) {
		if(this.checkPrecondition() == 1) {
			String msg;
			String result[];
			
			this.resetSessionID();
			msg = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=stop&sid=%s",
					this.hostip, this.port, this.session_id);
			DebugLog.log("command -> " + msg);
			result = this.Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			
			if(result != null) {
				if(result[0].equals(String.valueOf(1))) {
					if(result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
				       		SAXParser saxP = saxPF.newSAXParser();
				       		XMLReader xmlR = saxP.getXMLReader();
				       		XMLGettersSettersLocalPlayback data;
				       		
				       		if(xmlR != null) {
				       			String status = null;
				        		String action = null;
				        		String volume = null;
				        		String checksoundenable = null;
				        		String nextmusic = null;
				        		
				       			xmlR.setContentHandler(new XMLHandlerLocalPlayback());
				       			try {
				       				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				       				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				       			}
				       			catch(SAXException featureException) {
				       				// the parser may not support these features
				       			}
				       			InputSource inputSource = new InputSource();
				       			inputSource.setByteStream(result_stream);
				       			xmlR.parse(inputSource);
				       			
				       			data = XMLHandlerLocalPlayback.getXMLData();
				       			
				        		status = (String) data.getStatus().get(0);
				        		
				        		if(status.equals("1")) {
				        			action = (String) data.getAction().get(0);
					        		volume = (String) data.getVolume().get(0);
					        		checksoundenable = (String) data.getCheckSoundEnable().get(0);
					        		nextmusic = (String) data.getNextMusic().get(0);
					        		
					        		hash.put("status", status);
					        		hash.put("action", action);
					        		hash.put("volume", volume);
					        		hash.put("checksoundenable", checksoundenable);
					        		hash.put("nextmusic", nextmusic);
					        		
					        		listener.executeFinished(1, hash);
				        		}
				        		else {
				        			listener.executeFinished(9, null);
				        		}
				       		}
				       		else {
				       			listener.executeFinished(6, null);
				       		}
						}
						catch(ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					}
					else {
						listener.executeFinished(7, null);
					}
				}
				else if(result[0].equals(String.valueOf(2))) {
					if(result[1] != null) {
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					}
					else {
						listener.executeFinished(8, null);
					}
				}
				else if(result[0].equals(String.valueOf(3))) {
					listener.executeFinished(5, null);
				}
				else if(result[0].equals(String.valueOf(4))) {
					listener.executeFinished(4, null);
				}
				else if(result[0].equals(String.valueOf(8))) {
					listener.executeFinished(8, null);
				}
			}
			else {
				listener.executeFinished(8, null);
			}
		}
		else {
			listener.executeFinished(2, null);
		}
	}
	
	public void setMusicRemoteVolume(ResultEventListener listener, int volumeValue) {
		this.setMusicRemoteVolume(listener, volumeValue, this.timeout);
	}
	
	public void setMusicRemoteVolume(ResultEventListener listener, int volumeValue, int timeout) {
		if(this.checkPrecondition() == 1) {
			String msg;
			String result[];
			
			this.resetSessionID();
			// The volume is passed as given, with no range check made here. For example, 50
			// becomes "v=50".
			msg = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=setvolume&sid=%s&v=%s",
					this.hostip, this.port, this.session_id, String.valueOf(volumeValue));
			DebugLog.log("command -> " + msg);
			result = this.Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			
			if(result != null) {
				if(result[0].equals(String.valueOf(1))) {
					if(result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
				       		SAXParser saxP = saxPF.newSAXParser();
				       		XMLReader xmlR = saxP.getXMLReader();
				       		XMLGettersSettersLocalPlayback data;
				       		
				       		if(xmlR != null) {
				       			String status = null;
				        		String action = null;
				        		String volume = null;
				        		String checksoundenable = null;
				        		String nextmusic = null;
				        		
				       			xmlR.setContentHandler(new XMLHandlerLocalPlayback());
				       			try {
				       				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				       				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				       			}
				       			catch(SAXException featureException) {
				       				// the parser may not support these features
				       			}
				       			InputSource inputSource = new InputSource();
				       			inputSource.setByteStream(result_stream);
				       			xmlR.parse(inputSource);
				       			
				       			data = XMLHandlerLocalPlayback.getXMLData();
				       			
				        		status = (String) data.getStatus().get(0);
				        		
				        		if(status.equals("1")) {
				        			action = (String) data.getAction().get(0);
					        		volume = (String) data.getVolume().get(0);
					        		checksoundenable = (String) data.getCheckSoundEnable().get(0);
					        		nextmusic = (String) data.getNextMusic().get(0);
					        		
					        		hash.put("status", status);
					        		hash.put("action", action);
					        		hash.put("volume", volume);
					        		hash.put("checksoundenable", checksoundenable);
					        		hash.put("nextmusic", nextmusic);
					        		
					        		listener.executeFinished(1, hash);
				        		}
				        		else {
				        			listener.executeFinished(9, null);
				        		}
				       		}
				       		else {
				       			listener.executeFinished(6, null);
				       		}
						}
						catch(ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					}
					else {
						listener.executeFinished(7, null);
					}
				}
				else if(result[0].equals(String.valueOf(2))) {
					if(result[1] != null) {
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					}
					else {
						listener.executeFinished(8, null);
					}
				}
				else if(result[0].equals(String.valueOf(3))) {
					listener.executeFinished(5, null);
				}
				else if(result[0].equals(String.valueOf(4))) {
					listener.executeFinished(4, null);
				}
				else if(result[0].equals(String.valueOf(8))) {
					listener.executeFinished(8, null);
				}
			}
			else {
				listener.executeFinished(8, null);
			}
		}
		else {
			listener.executeFinished(2, null);
		}
	}
	
	public void setMusicRemoteRepeatMode(ResultEventListener listener, int repeatMode) {
		this.setMusicRemoteRepeatMode(listener, repeatMode, this.timeout);
	}
	
	public void setMusicRemoteRepeatMode(ResultEventListener listener, int repeatMode, int timeout) {
		if(this.checkPrecondition() == 1) {
			String msg;
			String result[];
			
			this.resetSessionID();
			// The int repeat mode is formatted with %s, which gives its decimal text. For example,
			// 2 becomes "repeat=2".
			msg = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=setrepeatmode&sid=%s&repeat=%s",
					this.hostip, this.port, this.session_id, repeatMode);
			DebugLog.log("command -> " + msg);
			result = this.Command_Execution(msg, timeout);
			HashMap<String, Object> hash = new HashMap<String, Object>();
			
			if(result != null) {
				if(result[0].equals(String.valueOf(1))) {
					if(result[1] != null) {
						ByteArrayInputStream result_stream = new ByteArrayInputStream(result[1].getBytes());
						try {
							SAXParserFactory saxPF = SAXParserFactory.newInstance();
				       		SAXParser saxP = saxPF.newSAXParser();
				       		XMLReader xmlR = saxP.getXMLReader();
				       		XMLGettersSettersLocalPlayback data;
				       		
				       		if(xmlR != null) {
				       			String status = null;
				        		String action = null;
				        		String volume = null;
				        		String checksoundenable = null;
				        		String nextmusic = null;
				        		String repeatmode = null;
				        		
				       			xmlR.setContentHandler(new XMLHandlerLocalPlayback());
				       			try {
				       				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				       				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				       			}
				       			catch(SAXException featureException) {
				       				// the parser may not support these features
				       			}
				       			InputSource inputSource = new InputSource();
				       			inputSource.setByteStream(result_stream);
				       			xmlR.parse(inputSource);
				       			
				       			data = XMLHandlerLocalPlayback.getXMLData();
				       			
				        		// Unlike play, stop and volume, this method reads every field
				        		// without first checking that the status is "1". So any status,
				        		// including a failure, is reported as code 1.
				        		status = (String) data.getStatus().get(0);
				        		action = (String) data.getAction().get(0);
				        		volume = (String) data.getVolume().get(0);
				        		checksoundenable = (String) data.getCheckSoundEnable().get(0);
				        		nextmusic = (String) data.getNextMusic().get(0);
				        		repeatmode = (String) data.getRepeatMode().get(0);
				        		
				        		hash.put("status", status);
				        		hash.put("action", action);
				        		hash.put("volume", volume);
				        		hash.put("checksoundenable", checksoundenable);
				        		hash.put("nextmusic", nextmusic);
				        		// The repeat mode is returned here as well, so the caller can see
				        		// the mode the server now reports.
				        		hash.put("repeatmode", repeatmode);
				        		
				        		listener.executeFinished(1, hash);
				       		}
				       		else {
				       			listener.executeFinished(6, null);
				       		}
						}
						catch(ParserConfigurationException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(SAXException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
						catch(IOException e) {
							e.printStackTrace();
							listener.executeFinished(8, null);
						}
					}
					else {
						listener.executeFinished(7, null);
					}
				}
				else if(result[0].equals(String.valueOf(2))) {
					if(result[1] != null) {
						hash.clear();
						hash.put("command_result_error", result[1]);
						listener.executeFinished(3, hash);
					}
					else {
						listener.executeFinished(8, null);
					}
				}
				else if(result[0].equals(String.valueOf(3))) {
					listener.executeFinished(5, null);
				}
				else if(result[0].equals(String.valueOf(4))) {
					listener.executeFinished(4, null);
				}
				else if(result[0].equals(String.valueOf(8))) {
					listener.executeFinished(8, null);
				}
			}
			else {
				listener.executeFinished(8, null);
			}
		}
		else {
			listener.executeFinished(2, null);
		}
	}
	
}
