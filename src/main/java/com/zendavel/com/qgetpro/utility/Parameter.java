/*
 * Collects shared constants and process-wide mutable statics: view names, URL prefixes and
 * markers, login and result tags, action and status codes, timeouts and YouTube URL parts. Fields
 * without final, such as PHPSESSIONID, allCookies, NAS_SID and authSid, act as global state read
 * and written by any class. None of them is volatile or guarded by a lock. getVideoInfoUrl is the
 * only method, and it builds a URL from these parts.
 */
package com.zendavel.com.qgetpro.utility;

import android.net.Uri;

public class Parameter {

	public final static String VIEW_DS                      = "Ds";
	
	public static final String VIEW_BT_SEARCH               = "BTSearch";
	public static final String VIEW_BROWSER                 = "Browser";

	public final static String VIEW_BOOKMARK            = "Favorite"; 

	public final static String WEB_LINK 		= "webLink";
	public final static String CUR_VIEW 		= "curView";

	public final static String LOGIN_STATUS = "LoginStatus";

	public final static int LOGIN_NAS_FAIL  =1;

	/**
	 * Starts empty and stays empty until some other code assigns it.
	 */
	public static String PHPSESSIONID = "";

	public static String function = "function";
	public static String function_DownloadStation = "DownloadStation";

	public final static String HTTP     = "http://";
	public final static String HTTPS    = "https://";	
	public final static String FTP_URL_FEATURE            = "ftp://";
	public final static String FTPS_URL_FEATURE           = "ftps://";
	public final static String LOCAL_FILE_URL_FEATURE     = "file:///";
	public final static String CONTENT_URL_FEATURE        = "content://";
	public final static String THUNDER_URL_FEATURE        = "thunder://";
	public final static String FLASHGET_URL_FEATURE       = "flashget://";
	public final static String QQDL_URL_FEATURE           = "qqdl://";
	/**
	 * Unlike the scheme prefixes above, this is a file-name suffix, and the magnet marker has no
	 * slashes.
	 */
	public final static String TORRENT_URL_FEATURE        = ".torrent";
	public final static String MAGNET_URL_FEATURE         = "magnet:";
	/**
	 * The share-page value is a full prefix, while the next value is named as a fragment found
	 * inside a download URL.
	 */
	public final static String GOOGLE_DRIVE_URL_SHARE_PAGE_FEATURE  = "https://drive.google.com/";
	public final static String GOOGLE_DRIVE_URL_DOWNLOAD_CONTAINS_FEATURE = "googleusercontent.com/docs/";

	//The following section is for status result parsing.
	public static String result = "result";
	public static String result_success = "success";

	public static String pwdStr = "";
	public static String usrStr = "";
	//The following section is for login operation.
	public static String PWD_TAG = "pwd";
	public static String USR_TAG = "user";
	public static  String RESULT_OK   = "ok";
	public static  String RESULT_FAIL = "fail";
	public static String allCookies = "";

	// for bandwidth
	public static final int BANDWIDTH_SETTING_TYPE_HTTP  = 1;
	public static final int BANDWIDTH_SETTING_TYPE_FTP   = 2;
	public static final int BANDWIDTH_SETTING_TYPE_BT    = 3;
	public static final int BANDWIDTH_SETTING_TYPE_RSS   = 4;

	//for rss feed
	public final static int RSS_FEED_ACTION_ADD      = 1;
	public final static int RSS_FEED_ACTION_UPDATE 	 = 2;
	public final static int RSS_FEED_BACK_ACTION_NEED_REFRESH = 1;
	//for rss feed download task
	public final static int RSS_FEED_DOWNLOAD_TASK_BACK_ACTION_NEED_REFRESH	 = 3;

	//for rss feed filter
	public final static int RSS_DOWNLOAD_FILTER_ACTION_ADD = 1;
	public final static int RSS_DOWNLOAD_FILTER_ACTION_UPDATE = 2;
	public final static int RSS_DOWNLOAD_FILTER_ACTION_LIST = 3;
	public final static int RSS_DOWNLOAD_FILTER_BACK_ACTION_NEED_REFRESH	 = 2;

	/**
	 * These five codes are distinct: 0 and 1 for Ds without and with tasks, 2 and 3 for Hg, and 4
	 * for a rate update.
	 */
	public static final int hasDsTask = 1;
	public static final int noDsTask = 0;
	public static final int updateDsTaskRate = 4;
	public static final int hasHgTask = 3;
	public static final int noHgTask = 2;
	/**
	 * Read as milliseconds, 120000 is two minutes and 60000 is one minute.
	 */
	public static final int timeoutConnection = 120000;
	public static final int timeoutSocket = 120000;
	public static final int enable_timeoutSocket = 60000;
	/**
	 * Only the reference is static, and the field is not final, so the four entries can be changed
	 * in place or the whole array replaced.
	 */
	public static int[] resolutionIdDefinition = new int[]{18,22,37,38};	
	public static String m_sPleaseWait;
	public static String m_sProgressing;
	public final static int BOOKMARK_THUMB_WIDTH = 200;
	public static String outerFileLink = null;

	public static String HG2 = "";

	public static String NAS_USER = "";
	public static String NAS_SID = "";
	public static String authSid = null;
	/**
	 * These are not final, so any code can change them at runtime. Read as milliseconds, they are
	 * 5 and 10 seconds.
	 */
	public static int requestTimeOut = 5000;
	public static int responseTimeOut = 10000;

	public static Uri contentURI = null;

	public static final String DSHG_STATUS = "status";

	public static int webServerPort = 80;

	public static String nasModelName = "";
	
	public final static String YOUTUBE_MOBILE            = "m.youtube.com";
	public final static String YOUTUBE_DESKTOP           = "www.youtube.com";
	public final static String YOUTUBE_WATCH_URL_FEATURE = "m.youtube.com/";
	public final static String YOUTUBE_WATCH_URL_WATCH   = "watch?";
	public final static String YOUTUBE_VID_PARAM_FEATURE = "v=";
	public final static String YOUTUBE_AMPERSAND         = "&";
	public final static String YOUTUBE_VIDEO_INFO_LINK   = "www.youtube.com/get_video_info?video_id=";  
	public final static String YOUTUBE_VIDEO_INFO_LINK_TAIL = "&el=vevo&ps=default&eurl=&gl=US&hl=en";

	/**
	 * getVideoInfoUrl uses this tail, not YOUTUBE_VIDEO_INFO_LINK_TAIL.
	 */
	public final static String YOUTUBE_VIDEO_INFO_LINK_TAIL2 = "&el=detailpage";

	public static int YOUTUBE_ERROR_CODE_INVALID_PARAMETERS = 2;
	public static int YOUTUBE_ERROR_CODE_copyright = 150;
	public static int LOGIN_PARM_SIZE = 3 ;
	public static String nasPlatform = "";
	/**
	 * The defined mode codes are 1, 2, 3, 4 and 6, so no constant here has the value 5.
	 */
	public static int HAPPYGET2 = 1;
	public static int DOWNLOADSTATION = 2;
	public static int INNER_HAPPYGET2 = 3;
	public static int INNER_DOWNLOADSTATION = 4;
	public static int INNER_DOWNLOADSTATION_OTHER = 6;

	public static String getVideoInfoUrl(String videoId)
	{
		return "https://" + Parameter.YOUTUBE_VIDEO_INFO_LINK+videoId+ Parameter.YOUTUBE_VIDEO_INFO_LINK_TAIL2;	
	}

}
