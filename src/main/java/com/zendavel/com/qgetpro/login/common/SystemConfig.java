/*
 * Holds process-wide settings as static fields: build flags, rule and type codes,
 * shared-preference key names, and mutable values such as transfer rules, screen metrics and
 * search text that other code reads and writes directly. It also tracks the network.
 * updateNetworkInfo refreshes three connectivity flags from ConnectivityManager, and
 * getConnectiveType reads those flags to classify a server address. getConnectiveType calls
 * sameDomain to decide whether a Wi-Fi target sits on the device's own subnet, and sameDomain gets
 * the device address from getIPAddress and stores it in strDeviceIP. Class initialization and
 * finalization are logged.
 */
package com.zendavel.com.qgetpro.login.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.lanmetro.debugtools.DebugLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class SystemConfig {
		
		// Database
		public static final int DATABASE_VERSION = 6; 

		// Lite version
		public static final boolean LITE = true;
		
		//SIX company version
		public static final boolean SIX_SOFTWARE = false;
				
		// Debug
		public static final boolean DEBUG = true;
		public static final boolean DEBUG_PRINT_OUT = false;
		public static final String DEBUG_LOG_TAG = "Qfile";
		
		// Tags
		public static final String TAG = "[QNAP]---"; 
		
		// View photo rule
		public static final int VIEW_PHOTO_RULE_LOW = 0;
		public static final int VIEW_PHOTO_RULE_HIGH = 1;
		/**
		 * Mutable current value, starting at VIEW_PHOTO_RULE_LOW (0).
		 */
		public static int VIEW_PHOTO_RULE = VIEW_PHOTO_RULE_LOW;
		
		public static final String DEFAULT_SONG_CACHE_NUMBER = "500";
		
		// Upload rule
		public static int UPLOAD_WRITE_RULE = 1;
		
		// Download rule
		public static int DOWNLOAD_WRITE_RULE;
		
		// Copy/Move rule
		public static int MOVE_WRITE_RULE = VIEW_PHOTO_RULE_LOW;
		
		// Streaming quality rule
		public static final int VIDEO_QUALITY_RULE_LOW = 0;
		public static final int VIDEO_QUALITY_RULE_HIGH = 1;
		public static final int VIDEO_QUALITY_RULE_ORIGINAL = 2;
		public static final int VIDEO_QUALITY_RULE_REALTIME_TRANSCODING = 3;
		
		/**
		 * Current streaming quality, one of the four VIDEO_QUALITY_RULE codes, starting at
		 * ORIGINAL (2).
		 */
		public static int VIDEO_QUALITY_RULE = VIDEO_QUALITY_RULE_ORIGINAL;
		
		// File type
		public static final int TYPE_IMAGE = 1;
		public static final int TYPE_VIDEO = 2;
		public static final int TYPE_AUDEO = 3;
		public static final int TYPE_DOCUMENT = 4;
		
		// Action
		public static int ACTION_GET_CONTENT = 0;
		public static int ACTION_SEND = 0;
	    
		// File name
		public static final String FILE_BUNDLE = "item_file_bundle";
		public static final String FILE_TYPE = "item_file_type";
		public static final String FILE_NAME = "item_file_name";
		public static final String FILE_SIZE = "item_file_size";
		public static final String FILE_MD = "item_file_last_date";
		
		// Share Preferences name
		public static final String PREFERENCES_NAME = "qfile_preferences";
		
		// Preference keys
		public static final String PREFERENCES_DEST_FOLDER_PATH = "dest_folder_path";
		public static final String PREFERENCES_TEMP_FOLDER_PATH = "temp_folder_path";
		public static final String PREFERENCES_UPLOAD_RULE = "upload_rule";
		public static final String PREFERENCES_DOWNLOAD_RULE = "download_rule";
		public static final String PREFERENCES_VIDEO_QUALITY_RULE = "video_quality_rule";
		public static final String PREFERENCES_WIFI_ONLY = "wifi_only";
		public static final String PREFERENCES_HAPPYGET_FILTER = "happyget_filter_select";
		public static final String PREFERENCES_DOWNLOAD_STATION_FILTER = "downloadstation_filter_select";
		public static final String PREFERENCES_PAUSE_PHOTO_AUTO_UPLOAD = "pause_photo_auto_upload";
		public static final String PREFERENCES_RESET_PHOTO_AUTO_UPLOAD = "reset_photo_auto_upload";
		public static final String PREFERENCES_AUTO_LOGIN = "auto_login";
		public static final String PREFERENCES_AUTO_LOGIN_CHECKED = "is_auto_login_checked";
		public static final String PREFERENCES_LAST_LOGIN_TIMESTAMP = "last_login_timestamp";
		public static final String PREFERENCES_SHOW_HIDDEN_FILES = "show_hidden_files";	
		public static final String PREFERENCES_DELETE_FAVORITE_YOUTUBE = "delete_fav_youtube";
		public static final String PREFERENCES_WEBDAV_ENABLE = "webdav_enable";
		public static final String PREFERENCES_VIEW_PHOTO_RULE = "view_photo_rule";
		public static final String PREFERENCES_PHOTO_AUTO_UPLOAD_EXISTING_PHOTOS = "photo_auto_upload_existing_photos";
		public static final String PREFERENCES_PHOTO_UPLOAD_FORDER_PATH = "PreferencesPhotoUploadForderPath";
		public static final String PREFERENCES_SHOW_OPEN_VIDEO_MESSAGE = "show_open_video_message";
		public static final String PREFERENCES_UPLOAD_LIST = "PreferencesUploadList";
		public static final String PREFERENCES_UPLOAD_LIST_NAME = "PreferencesUploadListName";
		public static final String PREFERENCES_UPLOAD_LIST_PATH = "PreferencesUploadListPath";
		public static final String PREFERENCES_UPLOAD_LIST_CONTENT = "PreferencesUploadListContent";
		public static final String PREFERENCES_DISPLAY_PHOTO_THUMB_ON_LISTING = "display_photo_thumb_on_listing";
		public static final String PREFERENCES_SHOW_TRANSFER_STATUS_NOTIFICATION = "show_transfer_status_notification";
		public static final String PREFERENCES_SECOND_LAUNCH = "second_launch";
		public static final String PREFERENCES_AUTO_DISPLAY_LEFT_PANEL = "auto_display_panel";
		public static final String PREFERENCES_DEBUG_TOAST = "debug_toast";
		public static final String PREFERENCES_SYNC_IP = "server_ip";
		public static final String PREFERENCES_SYNC_MAIN = "sync_main";
		public static final String PREFERENCES_SYNC_PATH = "sync_path";
		public static final String PREFERENCES_SYNC_SERVER = "server_name";
		public static final String PREFERENCES_SYNC_SIZE = "sync_size";
		public static final String PREFERENCES_SYNC_HANDLE = "sync_handle";
		public static final String PREFERENCES_FOLDER_SIZE = "folder_size";
		public static final String PREFERENCES_IS_NAS_QTS_V4 = "is_nas_qts_v4";
		public static final String PREFERENCES_IS_LAUNCH_DATA_SAVED = "is_launch_data_saved";
		public static final String PREFERENCES_NO_SERVERLOGIN_PAGE = "serverlogin_page";
		
		public static final String PREFERENCES_FILE_LIST_SORTING_TYPE = "file_list_sorting_type";
		public static final String PREFERENCES_FILE_LIST_SORTING_DIRECTION = "file_list_sorting_direction";
		
		/**
		 * Sorting type codes run from 0 to 2, and direction codes from 0 to 1.
		 */
		public static final int FILE_LIST_SORTING_TYPE_FILE_NAME = 0;
		public static final int FILE_LIST_SORTING_TYPE_DATE_MODIFIED = 1;
		public static final int FILE_LIST_SORTING_TYPE_FILE_SIZE = 2;
		public static final int FILE_LIST_SORTING_DIRECTION_A2Z = 0;
		public static final int FILE_LIST_SORTING_DIRECTION_Z2A = 1;
		
		// Webdav setting
		public static int WEBDAV_TURNON = 0;
		/**
		 * The port is kept as a string, starting at "80", while WEBDAV_TURNON starts at 0.
		 */
		public static String WEBDAV_PORT = "80";
		
		public static final int PHOTO_AUTO_UPLOAD_EXISTING_YES = 1;
		public static final int PHOTO_AUTO_UPLOAD_EXISTING_NO = 0;
		
		// Photo thumbnail setting
		public static int DISPLAY_PHOTO_THUMB = 1;
		public static int VIDEOPLAYER_TURNON = 0;
		
		// Device screen information
		public static DisplayMetrics DISPLAY_METRICS = new DisplayMetrics();
		/**
		 * These start at 0 and are not set in this class. DISPLAY_METRICS is created empty here.
		 */
		public static int WINDOW_WIDTH;
		public static int WINDOW_HEIGHT;
		
		// DPI
		public static int DENSITY_DPI;
		
		public static int ENABLE_DEBUG_TOAST = 0;
		
		
		// Update network connectivity status
		public static void updateNetworkInfo(Context context) {
			// Call this before getConnectiveType, because the flags otherwise keep their last
			// values (false at class load). A null active network, or a null NetworkInfo for a
			// type, counts as not connected. So a device without a mobile radio reports
			// CONNECTIVITY_HAS_3G as false.
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo m3g = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			NetworkInfo activeNetInfo = conMgr.getActiveNetworkInfo();
			if (activeNetInfo != null) {
	        	if (activeNetInfo.isConnected()) {
	        		CONNECTIVITY_HAS_ACTIVE_CONNECTION = true;
				} else {
					CONNECTIVITY_HAS_ACTIVE_CONNECTION = false;
				}
	        } else {
	        	CONNECTIVITY_HAS_ACTIVE_CONNECTION = false;
	        }
			
			if (mWifi != null) {
				CONNECTIVITY_HAS_WIFI = mWifi.isConnected();
			} else {
				CONNECTIVITY_HAS_WIFI = false;
			}
			
			if (m3g != null) {
				CONNECTIVITY_HAS_3G = m3g.isConnected();
			} else {
				CONNECTIVITY_HAS_3G = false;
			}
			
			DebugLog.log("SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION: " + CONNECTIVITY_HAS_ACTIVE_CONNECTION);
			DebugLog.log("SystemConfig.CONNECTIVITY_HAS_WIFI: " + CONNECTIVITY_HAS_WIFI);
			DebugLog.log("SystemConfig.CONNECTIVITY_HAS_3G: " + CONNECTIVITY_HAS_3G);
		}
		
		/**
		 * In this class only updateNetworkInfo writes these, and getConnectiveType reads them.
		 */
		public static boolean CONNECTIVITY_HAS_ACTIVE_CONNECTION = false;
		public static boolean CONNECTIVITY_HAS_WIFI = false;
		public static boolean CONNECTIVITY_HAS_3G = false;
		
		/**
		 * Return values of getConnectiveType. WIFI means the address looks local to the Wi-Fi
		 * subnet. WIFI_EXTERNAL means Wi-Fi with a non-local or non-IPv4 address.
		 */
		public static final int CONNECTIVE_TYPE_NONE = 0;
		public static final int CONNECTIVE_TYPE_NO_NETWORK = 1;
		public static final int CONNECTIVE_TYPE_WIFI = 2;
		public static final int CONNECTIVE_TYPE_3G = 3;
		public static final int CONNECTIVE_TYPE_WIFI_EXTERNAL = 4;
		
		public static int getConnectiveType(String url) {
			int type = 0;
			
			if (CONNECTIVITY_HAS_3G) {
				type =  CONNECTIVE_TYPE_3G;
			} else if (CONNECTIVITY_HAS_WIFI) {
				//get device ip address
				if (SystemConfig.sameDomain(url)) {
					type = CONNECTIVE_TYPE_WIFI;
				}else{
					type = CONNECTIVE_TYPE_WIFI_EXTERNAL;
				}
			} else if (!CONNECTIVITY_HAS_3G && !CONNECTIVITY_HAS_WIFI) {
				type = CONNECTIVE_TYPE_NO_NETWORK;
			} else {
				type = CONNECTIVE_TYPE_NONE;
			}
			
			return type;
		}
		
		public static final String CURRENTLY_PLAYED_PLAYLIST_NAME = "Recently Play List";
		public static String CURRENTLY_PLAYED_PLAYLIST_ID = "";
		
		// External storage
		public static final String SERVER_LIST_PATH = "server.xml";
		public static boolean IS_EXTERNAL_STORAGE_WRITEABLE = false;
		
		public static enum PlayerStatus { 
			PLAYING, 
			PAUSED,
			STOP
		};
		
		public static final String STATUS_AUDIO_IS_PLAYING = "is playing";
		public static final String STATUS_AUDIO_IS_PAUSED = "is paused";
		public static final String STATUS_AUDIO_IS_STOPED = "is stoped";
		
		public static boolean UPDATE_SERVERLIST = false;
		

		// Search
		public static String SearchResultCount = "";
		public static String SearchText = "";
		/** The box's domain names, as the older login layer last read them. */
		public static String[] domainNames = null;

		// Device IP address
		public static String strDeviceIP = "";
		
		// Check if same domain
		public static boolean sameDomain(String strAddress) {
			// An empty address is never local.
			if(strAddress.equals("")) {
				return false;
			}
			
			// A trailing port is dropped; anything that is not an IPv4 literal is never treated as local.
			int portIndex = strAddress.indexOf(':');
			if(portIndex != -1 && portIndex == strAddress.lastIndexOf(':')) {
				strAddress = strAddress.substring(0, portIndex);
			}
			if(!InetAddressUtils.isIPv4Address(strAddress)) {
				return false;
			}
			
			// Every call that reaches here overwrites the shared strDeviceIP. The first
			// non-loopback IPv4 address is preferred, then an IPv6 address; the value is empty
			// when getIPAddress finds neither.
			strDeviceIP = getIPAddress(true); // get IPv4 address and check if using same subnet
			
			if(strDeviceIP.equals("")) {
				strDeviceIP = getIPAddress(false);
			}
			
			ArrayList<Integer> aa = new ArrayList<Integer>(); // Server address
			ArrayList<Integer> ada = new ArrayList<Integer>(); // Device address
			
			int index = -1;
			String strTemp;
			String strTemp2;
			String strRest;
			boolean lastTurn = false;
			
			// Server address
			strTemp = strAddress;
			
			while(true) {
				index = strTemp.indexOf(".");
				
				if(index != -1) {
					strTemp2 = strTemp.substring(0, index); // Get front number e.g. abc.def => abc
					strRest = strTemp.substring(index+1); // Get back number e.g. abc.def => def
				} else {
					strTemp2 = strTemp;
					strRest = strTemp;
					// Input with no dot at all lands here, and the check below then adds the same
					// part a second time. The result is a two-entry list, which the size test
					// rejects.
					lastTurn = true;
				}
				
				aa.add(Integer.valueOf(strTemp2)); // Add to list
				
				if(strRest.indexOf(".") == -1) {
					aa.add(Integer.valueOf(strRest)); // Add last number
					
					break;
				}
				
				if(lastTurn) {
					break;
				}
				
				strTemp = strRest;
			}
			
			// Device address
			strTemp = strDeviceIP;
			// Reset so the state from the server pass cannot carry into the device pass.
			lastTurn = false;
			
			while(true) {
				index = strTemp.indexOf(".");
				
				if(index != -1) {
					strTemp2 = strTemp.substring(0, index); // Get front number e.g. abc.def => abc
					strRest = strTemp.substring(index+1); // Get back number e.g. abc.def => def
				} else {
					lastTurn = true;
					strTemp2 = strTemp;
					strRest = strTemp;
				}
				
				ada.add(Integer.valueOf(strTemp2)); // Add to list
				
				if(strRest.indexOf(".") == -1) {
					ada.add(Integer.valueOf(strRest)); // Add last number
					
					break;
				}
				
				if(lastTurn) {
					break;
				}
				
				strTemp = strRest;
			}
			
			// Only two four-part addresses are compared; any other shape returns false.
			if(ada.size() == 4 && aa.size() == 4) { // Check if has 4 blocks
				// Check if same domain		
				if(ada.get(0).equals(aa.get(0))) {
					if(ada.get(1).equals(aa.get(1))) {
						String mobile_ip_part = ada.get(2).toString(); // Device address
						String nas_ip_part = aa.get(2).toString(); // Server address
						
						int nas_int = Integer.parseInt(nas_ip_part); // Convert to int
						int mobile_int = Integer.parseInt(mobile_ip_part);
						
						nas_int = nas_int & 0xFE; // Bitwise operation, 11 => 10
						mobile_int = mobile_int & 0xFE;
						
						if(nas_int == mobile_int) {	
							return true;
						}
					}
				}
			} else {
				return false;
			}
			
			return false;
		}
		
		// IP address
		public static String getIPAddress(boolean useIPv4) {
	        // Walks the interfaces in the order the platform reports them and returns the first
	        // non-loopback address of the requested family. The address is upper-cased, and for
	        // IPv6 the zone after '%' is cut, so "fe80::1%wlan0" becomes "FE80::1". Any exception,
	        // including Collections.list failing on a null enumeration, ends the search and
	        // returns an empty string.
	        try {
	            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	            
	            for (NetworkInterface interface0 : interfaces) {
	                List<InetAddress> addrs = Collections.list(interface0.getInetAddresses());
	                
	                for (InetAddress addr : addrs) {
	                    if (!addr.isLoopbackAddress()) {
	                        String sAddr = addr.getHostAddress().toUpperCase();
	                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr); 
	                        if (useIPv4) {
	                            if (isIPv4) 
	                                return sAddr;
	                        } else {
	                            if (!isIPv4) {
	                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
	                                return delim<0 ? sAddr : sAddr.substring(0, delim);
	                            }
	                        }
	                    }
	                }
	            }
	        } catch (Exception ex) { }
	        return "";			
		}

	static {
		// Runs once, at class initialization, after the static fields above have been given their
		// initial values.
		DebugLog.log("com.zendavel.qfile.common.SystemConfig has been initialized!!!");
	}

	/**
	 * Only this static field holds the object. So its finalize, which logs a message, can run only
	 * after the class itself becomes unreachable.
	 */
	private static final Object FINAL  = new Object()  {
		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			DebugLog.log("com.zendavel.qfile.common.SystemConfig has been finalized!!!");
		}
	};
}
