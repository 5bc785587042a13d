/*
 * Opens and versions the app's SQLite database "QG_db" at schema version 13, which holds tables
 * for download tasks, saved server settings, search results, favourites and several single-flag
 * tables. setTableString fills shared static CREATE statements. onCreate runs them for a fresh
 * install, and onUpgrade reuses them, so setTableString must run before any of those strings is
 * executed. onUpgrade enters a fall-through switch at the stored version and applies every later
 * step in order. It rebuilds Settings through a copy table at step 7 and TaskInfo through a
 * staging table at step 12. At step 11 the saved Settings rows are read back, turned into
 * QCL_Server objects and inserted into a separate serverlist table, which is rebuilt if an insert
 * fails.
 */
package com.zendavel.com.qgetpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.QCL_ServerListDatabase;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_MD5;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Public constants name every table and column, and the same constant feeds the CREATE, ALTER and
 * copy statements below, so one spelling change reaches every statement in this class at once; the
 * CREATE texts themselves live in static strings that only setTableString assigns.
 */
public class QGDB extends SQLiteOpenHelper
{
	
	public static final int Logout_None = 0;
	public static final int Logout_Auto = 1;
	public static final int Logout_Self	= 2;
	/**
	 * PersonalProfile holds one integer column defaulting to 0; its CREATE text spells First_Enter
	 * out literally rather than using FIELD_First_Enter, so the two must stay equal.
	 */
	public static final String TABLE_NAME_Entry = "PersonalProfile";
	public static final String FIELD_First_Enter = "First_Enter";
	public static final String TABLE_NAME_FirstEnterDs = "FirstEnterDs";
	public static final String FIELD_First_Enter_DS = "First_Enter_Ds";
	public static final String FIELD_Logout	= "Logout";
	public static final String FIELD_Privacy = "Privacy";
	public static final String FIELD_AlbumId = "AlbumId";
	public static final String FIELD_SETTINGS_AuthSid = "Settings_AuthSid";
	/**
	 * BtDisclaimers is a one-column table, BtSearch_Disclaimers INTEGER DEFAULT 0, created by
	 * onCreate.
	 */
	public static final String FIELD_BtSearch_Disclaimers ="BtSearch_Disclaimers";
	public static final String TABLE_NAME_BtDisclaimers="BtDisclaimers";
	
	/**
	 * Member is dropped at the start of every onUpgrade and recreated empty at its end, so its
	 * rows never survive a version change.
	 */
	public static final String TABLE_NAME_Member = "Member";
	public static final String FIELD_SU_Id = "SU_Id";
	public static final String FIELD_U_Id = "U_Id";
	public static final String FIELD_Gmail = "Gmail";
	public static final String FIELD_Gmail_Pwd = "Gmail_Pwd";
	public static final String FIELD_U_Name = "U_Name";
	
	/**
	 * BTSearchInfo gets the same drop-and-recreate treatment as Member in onUpgrade. Its primary
	 * key is BT_link, so two results with the same link cannot both be stored.
	 */
	public static final String TABLE_NAME_BT_SEARCHInfo = "BTSearchInfo";
	public static final String FIELD_SCH_BT_Name   = "BT_Name";
	public static final String FIELD_SCH_BT_Time   = "BT_Time";
	public static final String FIELD_SCH_BT_category     = "BT_category";
	public static final String FIELD_SCH_BT_size  = "BT_size";
	public static final String FIELD_SCH_BT_src   = "BT_src";
	public static final String FIELD_SCH_BT_seeds   = "BT_seeds";
	public static final String FIELD_SCH_BT_peers		 = "BT_peers";
	public static final String FIELD_SCH_BT_enclosure_url = "BT_enclosure_url";
	public static final String FIELD_SCH_BT_link          = "BT_link";
	
	/**
	 * BT_FileFolderInfo rows get an AUTOINCREMENT id; the table is created by onCreate and, for
	 * databases below version 6, by case 5 of onUpgrade.
	 */
	public static final String TABLE_NAME_BT_FileFolderInfo ="BT_FileFolderInfo";
	public static final String FIELD_BT_FileFolder_Id    = "BT_FileFolder_Id";
	public static final String FIELD_BT_FileFolder_Name  = "BT_FileFolder_Name";
	public static final String FIELD_BT_FileFolder_Path  = "BT_FileFolder_Path";
	public static final String FIELD_BT_FileFolder_Size  = "BT_FileFolder_Size";
	public static final String FIELD_BT_FileFolder_Time  = "BT_FileFolder_Time";
	public static final String FIELD_BT_FileFolder_Category = "BT_FileFolder_Category";
	
	/**
	 * Staging name used only inside case 12 of onUpgrade: the rebuilt task table is created under
	 * this name, filled from TaskInfo, then renamed to TaskInfo, so it does not outlive that step.
	 */
	public static final String TABLE_NAME_TaskInfo_V13 = "TaskInfo_V13";
	
	/**
	 * TaskInfo is keyed by the text column Task_Hash; the columns from Task_CreateTime to
	 * Task_Peers are the ones case 12 adds just before the table is rebuilt.
	 */
	public static final String TABLE_NAME_TaskInfo = "TaskInfo";
	public static final String FIELD_User_Id      = "User_Id";
	public static final String FIELD_Task_Insert_Id  = "Task_Insert_Id";
	public static final String FIELD_Task_Id      = "Task_Id";
	public static final String FIELD_Task_Hash    = "Task_Hash";
	public static final String FIELD_Task_Type_Id = "Task_Type_Id";
	public static final String FIELD_Task_Name    = "Task_Name";
	public static final String FIELD_Task_Status  = "Task_Status";
	public static final String FIELD_Task_dlRate  = "Task_dlRate";
	public static final String FIELD_Task_ulRate  = "Task_ulRate";
	public static final String FIELD_Task_Rating  = "Task_Rating";
	public static final String FIELD_Task_DownloadSize =  "Task_DownloadSize";
	public static final String FIELD_Task_Size    = "Task_Size";
	public static final String FIELD_Task_Progress   = "Task_Progress";
	public static final String FIELD_Task_FinishTime = "Task_FinishTime";
	public static final String FIELD_Task_IsPaused   = "Task_IsPaused";
	public static final String FIELD_Task_QueuePosition = "Task_QueuePosition";
	public static final String FIELD_Task_Type           = "Task_Type";
	public static final String FIELD_Task_ErrCode        = "Task_ErrCode";
	public static final String FIELD_Task_User			 = "Task_User";
	public static final String FIELD_Task_Confirm		 = "Task_Confirm";
	public static final String FIELD_Task_CreateTime	 ="Task_CreateTime";
	public static final String FIELD_Task_ElapsedTime	 ="Task_ElapsedTime";
	public static final String FIELD_Task_Source         = "Task_Source";
	public static final String FIELD_Task_ETA         	= "Task_ETA";
	public static final String FIELD_Task_Seeds         = "Task_Seeds";
	public static final String FIELD_Task_Peers         = "Task_Peers";
	
	public static final String FIELD_Task_IsNotify		 = "Task_isNotify";
	
	
	public static final String FIELD_PhoneNum = "PhoneNum";
	/**
	 * HGTaskInfo uses HGTask_tid as INTEGER PRIMARY KEY, which SQLite treats as the rowid;
	 * HGTask_savePath is the only column onUpgrade adds to it, in case 7.
	 */
	public static final String TABLE_NAME_HGTaskInfo ="HGTaskInfo";
	public static final String FIELD_HGTask_tid 		= "HGTask_tid";
	public static final String FIELD_HGTask_owner		= "HGTask_owner";
	public static final String FIELD_HGTask_srcUrl 		= "HGTask_srcUrl";
	public static final String FIELD_HGTask_srcType 	= "HGTask_srcType";
	public static final String FIELD_HGTask_name 		= "HGTask_name";
	public static final String FIELD_HGTask_playlist	= "HGTask_playlist";
	public static final String FIELD_HGTask_cover		= "HGTask_cover";
	public static final String FIELD_HGTask_added_time	= "HGTask_added_time";
	public static final String FIELD_HGTask_status		= "HGTask_status";
	public static final String FIELD_HGTask_size  		= "HGTask_size";
	public static final String FIELD_HGTask_dlSize		= "HGTask_dlSize";
	public static final String FIELD_HGTask_time		= "HGTask_time";
	public static final String FIELD_HGTask_subTaskOk	= "HGTask_subTaskOk";
	public static final String FIELD_HGTask_subTaskFail = "HGTask_subTaskFail";
	public static final String FIELD_HGTask_subTaskTotal= "HGTask_subTaskTotal";
	public static final String FIELD_HGTask_percent		= "HGTask_percent";
	public static final String FIELD_HGTask_err_msg		= "HGTask_err_msg";
	public static final String FIELD_HGTask_confirm		= "HGTask_confirm";
	public static final String FIELD_HGTask_isNotify	= "HGTask_isNotify";
	public static final String FIELD_HGTask_quality		= "HGTask_quality";
	public static final String FIELD_HGTask_savePath	= "HGTask_savePath";
	/**
	 * Temporary table used only in case 7 of onUpgrade; it is filled from Settings and then
	 * renamed to Settings.
	 */
	public static final String TABLE_NAME_Settings_copy = "Settings_copy";
	/**
	 * Settings holds one row per saved server under an AUTOINCREMENT Settings_ID; every column
	 * that onUpgrade adds with ALTER TABLE also appears by name in sqlSettings and
	 * sqlSettingsCopy.
	 */
	public static final String TABLE_NAME_Settings = "Settings";
	public static final String FIELD_Group_Id = "Group_Id";
	public static final String FIELD_SETTINGS_IP = "Settings_IP";
	public static final String FIELD_SETTINGS_ID = "Settings_ID";
	public static final String FIELD_SETTINGS_UserID = "Settings_UserID";
	public static final String FIELD_SETTINGS_PWD = "Settings_PWD";
	public static final String FIELD_SETTINGS_PORT = "Settings_PORT";
	public static final String FIELD_SETTINGS_NAS_Name = "Settings_NAS_Name";
	public static final String FIELD_SETTINGS_HG_PLAYLIST = "Settings_HG_PLAYLIST";
	public static final String FIELD_SETTINGS_ServerID = "Settings_ServerID";
	public static final String FIELD_SETTINGS_SSL = "Settings_SSL";
	public static final String FIELD_SETTINGS_SSL_LOGIN = "Settings_Ssl_Login";
	/**
	 * SSL_ON is the text "1", the same literal that newServerToDB compares the SSL and
	 * remember-password values against.
	 */
	public final String SSL_ON = "1";
	public static final String FIELD_SETTINGS_WebDavPort = "Settings_WebDavPort";
	public static final String FIELD_Join_Check = "Join_Check";
	public static final String FIELD_LastUpdateTime = "LastUpdateTime";
	public static final String FIELD_LoginTime = "LoginTime";
	public static final String FIELD_SETTINGS_RememberPwd = "Settings_RememberPwd";
	public static final String FIELD_SETTINGS_LastMotifyTime = "Settings_LastMotifyTime";
	public static final String FIELD_SETTINGS_HGVersion ="Settings_HappyGetVersion";
	public static final String FIELD_SETTINGS_DSVersion ="Settings_DownloadStationVersion";
	
	/**
	 * Local_IP through Vlink_ID are added by case 2 with '' as default; Local_IP and External_IP
	 * hold lists whose separators updateDataForVersion10 rewrites to ';'.
	 */
	public static final String FIELD_SETTINGS_Local_IP ="Settings_Local_IP";
    public static final String FIELD_SETTINGS_DDNS = "Settings_DDNS";
    public static final String FIELD_SETTINGS_MyCloudNas = "Settings_MyCloudNas";
    public static final String FIELD_SETTINGS_External_IP = "Settings_External_IP";
    public static final String FIELD_SETTINGS_Vlink_ID = "Settings_Vlink_ID";

    /**
     * Settings_NasAuthSid through Settings_LoginMethod are added by case 3, and
     * Settings_LoginUseHost by case 4.
     */
    public static final String FIELD_SETTINGS_NasAuthSid = "Settings_NasAuthSid";

	public static final String FIELD_SETTINGS_LoginFirst = "Settings_LoginFirst";
	
	public static final String FIELD_SETTINGS_RememberLoginFirst = "Settings_RememberLoginFirst";
	
	public static final String FIELD_SETTINGS_LastConnectType = "Settings_LastConnectType";
	
	public static final String FIELD_SETTINGS_PORT_KeyInByUser ="Settings_PORT_KeyInByUser";
	
	public static final String FIELD_SETTINGS_LoginMethod ="Settings_LoginMethod";
	public static final String FIELD_SETTINGS_LoginUseHost ="Settings_LoginUseHost";
	
	/**
	 * Added by case 6 with default 0.
	 */
	public static final String FIELD_SETTINGS_NotRemindHgEnable = "Settings_NotRemindHgEnable";
	/**
	 * The two model-name columns, the TV remote column and the two system ports are added by case
	 * 8, but only for databases already at version 8 or later; older ones get them from the case-7
	 * rebuild.
	 */
	public static final String FIELD_SETTINGS_NAS_ModelName = "Settings_NAS_ModelName";
	public static final String FIELD_SETTINGS_NAS_DisplayModelName = "Settings_NAS_DisplayModelName";
	/**
	 * The constant name and the column text differ: the column is Settings_tv_remote_devices. It
	 * is declared BOOLEAN in the CREATE strings but added as TEXT DEFAULT '' by case 8, and
	 * updateServerListToQBW treats only the text "1" as true.
	 */
	public static final String FIELD_SETTINGS_IS_TV_REMOTE_SERVER = "Settings_tv_remote_devices";
	
	public static final String FIELD_SETTINGS_SYSTEM_PORT = "Settings_SYSTEM_PORT";
	public static final String FIELD_SETTINGS_SYSTEM_SSL_PORT = "Settings_SYSTEM_SSL_PORT";
	/**
	 * Settings_Current_User and the four session columns after it are never added by ALTER; they
	 * arrive with the case-7 rebuild, and setCurrentUser then sets Current_User to 1 and copies
	 * the session values onto matching rows.
	 */
	public static final String FIELD_SETTINGS_Current_User = "Settings_Current_User";
	public static final String FIELD_SETTINGS_HGisReady = "SETTINGS_HGisReady";
	public static final String FIELD_SETTINGS_AllCookies = "SETTINGS_AllCookies";
	public static final String FIELD_SETTINGS_PhpSessionID = "SETTINGS_PhpSessionID";
	public static final String FIELD_SETTINGS_HG2 = "SETTINGS_HG2";
	/**
	 * Use_Auto_Port defaults to 1 and reads back as true only when the stored integer equals 1;
	 * this column and the six after it are added by case 9 for databases at version 8 or later.
	 */
	public static final String FIELD_SETTINGS_USEAUTOPORT = "Settings_Use_Auto_Port";
	public static final String FIELD_SETTINGS_MAC0 = "Settings_Mac0";
	public static final String FIELD_SETTINGS_MACLIST = "Settings_Mac_List";
	public static final String FIELD_SETTINGS_USERINPUTINTERNALPORT = "Settings_User_Input_Internal_Port";
	public static final String FIELD_SETTINGS_USERINPUTEXTERNALPORT = "Settings_User_Input_External_Port";
	public static final String FIELD_SETTINGS_USERINPUTPORTMODE = "Settings_User_Input_Port_Mode";
	public static final String FIELD_SETTINGS_IS_SSL_CERTIFICATE_STORED = "Settings_Is_Ssl_Certificate_Stored";
	/**
	 * DSEnvironment keeps three required service status texts keyed by Service_id.
	 */
	public static final String TABLE_NAME_DSEnvironment = "DSEnvironment";
	public static final String FIELD_Service_id = "Service_id";
	public static final String FIELD_Service_Bt_Status = "Service_Bt_Status";
	public static final String FIELD_Service_Http_Status = "Service_Http_Status";
	public static final String FIELD_Service_Ftp_Status = "Service_Ftp_Status";
	
	/**
	 * FavoriteWeb rows store a name, a URL and a required BLOB thumbnail under an AUTOINCREMENT
	 * id.
	 */
	public static final String TABLE_NAME_Favorite_web = "FavoriteWeb";
	public static final String FIELD_Favorite_id = "Favorite_id";
	public static final String FIELD_Favorite_Web_Name = "Favorite_Web_Name";
	public static final String FIELD_Favorite_Web_Url = "Favorite_Web_Url";
	public static final String FIELD_Favorite_Thumbnail = "Favorite_Thumbnail";
	
	/**
	 * NowLoginUser has no CREATE statement in this class; case 7 of onUpgrade reads its first row
	 * through setCurrentUser and then drops the table.
	 */
	public static final String TABLE_NAME_NowLoginUser = "NowLoginUser";
	public static final String FIELD_NowLogin_ID = "NowLogin_ID";
	public static final String FIELD_NowLogin_NasName = "NowLogin_NasName";
	public static final String FIELD_NowLogin_IP = "NowLogin_IP";
	public static final String FIELD_NowLogin_UserID = "NowLogin_UserID";
	public static final String FIELD_NowLogin_AuthSid = "NowLogin_AuthSid";
	public static final String FIELD_NowLogin_HGisReady = "NowLogin_HGisReady";
	public static final String FIELD_NowLogin_AllCookies = "NowLogin_AllCookies";
	public static final String FIELD_NowLogin_PhpSessionID = "NowLogin_PhpSessionID";
	public static final String FIELD_NowLogin_HG2 = "NowLogin_HG2";
	
	/**
	 * These four port columns use plain lower-case names and default to the text '-1';
	 * updateServerListToQBW parses them with Integer.parseInt, so an untouched row yields -1.
	 */
	public static final String FIELD_SETTINGS_INTERNALHTTPPORT = "internal_http_port";
	public static final String FIELD_SETTINGS_INTERNALHTTPSPORT = "internal_https_port";
	public static final String FIELD_SETTINGS_EXTERNALHTTPPORT = "external_http_port";
	public static final String FIELD_SETTINGS_EXTERNALHTTPSPORT = "external_https_port";
	
	/**
	 * Context given to the constructor; updateServerListToQBW uses it to get the server controller
	 * and a ContentResolver during an upgrade.
	 */
	private Context mContext = null;
	
	/**
	 * Static CREATE strings shared by all instances; they stay null until setTableString runs,
	 * which is why onCreate and onUpgrade call it before executing any of them.
	 */
	public static String sqlPersonalProfile;
	public static String sqlFirstEnterDs;
	public static String sqlBtDisclaimers;
	public static String sqlMember;
	public static String sqlTaskInfo;
	public static String sqlHGTaskInfo;
	public static String sqlBTSearchInfo;
	public static String sqlSettings;
	public static String sqlFavoriteWeb;
	public static String sqlBtFileFolder;
	public static String sqlSettingsCopy;
	public static String sqlDSEnvironment;
	public static String sqlNowLoginUser;
	/**
	 * Private because only case 12 of onUpgrade executes it.
	 */
	private static String sqlTaskInfo_V13;
	/**
	 * Passed to SQLiteOpenHelper: a stored version below this makes the framework call onUpgrade
	 * with the stored value as oldVersion, and a missing database makes it call onCreate.
	 */
	static final int		VERSION = 13;
	
	
	
	
	/**
	 * Opens the database named "QG_db". Calling getReadableDatabase here makes the framework run
	 * onCreate or onUpgrade before the constructor returns, instead of on first use elsewhere.
	 */
	public QGDB(Context context) {
		super(context, "QG_db", null, VERSION);
		this.mContext = context;
		this.getReadableDatabase();
	}
	
	
	/**
	 * Assigns every static CREATE string and runs no SQL itself. Callers must invoke it before
	 * executing any sql* field; repeated calls rebuild the same text, so calling it from both
	 * onCreate and onUpgrade is harmless.
	 */
	public void setTableString()
	{
		sqlPersonalProfile = "CREATE TABLE "+TABLE_NAME_Entry+"(" +
		 "First_Enter INTEGER DEFAULT 0)";
		
		sqlFirstEnterDs = "CREATE TABLE "+TABLE_NAME_FirstEnterDs+"("+FIELD_First_Enter_DS+
				" INTEGER DEFAULT 0)";
		
		sqlBtDisclaimers = "CREATE TABLE "+TABLE_NAME_BtDisclaimers+"("+FIELD_BtSearch_Disclaimers+
				" INTEGER DEFAULT 0)";
		
		// U_Id is UNIQUE, so a second member row with the same U_Id is rejected under SQLite's
		// default conflict handling.
		sqlMember = "CREATE TABLE "+TABLE_NAME_Member+
					"("+FIELD_SU_Id+" INTEGER PRIMARY KEY AUTOINCREMENT"+","+					
					FIELD_U_Id+" INTEGER NOT NULL"+","+
					FIELD_Gmail+" TEXT DEFAULT NULL"+","+
					FIELD_U_Name+" TEXT NOT NULL"+","+
					FIELD_PhoneNum+" TEXT NOT NULL"+","+
					"UNIQUE ("+FIELD_U_Id+" "+")"+
					 ")";
		
		
		// Columns declared LONG get NUMERIC affinity under SQLite's type-name rules, so
		// whole-number sizes are still stored as integers. Most columns are NOT NULL without a
		// default, so every insert must supply them.
		sqlTaskInfo = "CREATE TABLE "+TABLE_NAME_TaskInfo+
			"("+FIELD_Task_Insert_Id+" INTEGER DEFAULT NULL"+","+
			
			FIELD_Task_Id+" INTEGER NOT NULL"+","+
			FIELD_Task_Hash+" TEXT PRIMARY KEY"+","+
			FIELD_Task_Type_Id+" TEXT NOT NULL"+","+
			FIELD_Task_Name+" TEXT NOT NULL"+","+
			FIELD_Task_Status+" INTEGER NOT NULL"+","+
			FIELD_Task_dlRate+" INTEGER NOT NULL"+","+
			FIELD_Task_ulRate+" INTEGER DEFAULT NULL"+","+
			FIELD_Task_Rating+" INTEGER NOT NULL"+","+
			FIELD_Task_Size+" LONG NOT NULL"+","+
			FIELD_Task_DownloadSize +" LONG DEFAULT 0"+","+
			FIELD_Task_Progress+" INTEGER NOT NULL"+","+
			FIELD_Task_FinishTime +" TEXT NOT NULL"+","+
			FIELD_Task_IsPaused +" INTEGER NOT NULL"+","+
			FIELD_Task_QueuePosition +" INTEGER DEFAULT NULL"+","+
			FIELD_Task_Type +" TEXT DEFAULT NULL"+","+
			FIELD_Task_ErrCode +" INTEGER NOT NULL"+","+
			FIELD_Task_User +" TEXT NOT NULL"+","+
			
			FIELD_Task_Confirm +" INTEGER NOT NULL"+","+
			FIELD_Task_Source +" TEXT DEFAULT '',"+
			FIELD_Task_IsNotify +" INTEGER NOT NULL"+","+
			FIELD_Task_CreateTime +" TEXT NOT NULL"+","+
			FIELD_Task_ElapsedTime +" INTEGER DEFAULT 0"+","+ 
			FIELD_Task_ETA +" INTEGER DEFAULT 0"+","+
			FIELD_Task_Seeds +" INTEGER DEFAULT 0"+","+
			FIELD_Task_Peers +" INTEGER DEFAULT 0"+")";
			
		// Most columns are NOT NULL without a default, so each insert must supply them; only the
		// key, HGTask_percent, HGTask_err_msg and HGTask_savePath may be left out.
		sqlHGTaskInfo = "CREATE TABLE "+TABLE_NAME_HGTaskInfo+" (" + 
						FIELD_HGTask_tid		+" INTEGER PRIMARY  KEY"+","+
						FIELD_HGTask_srcType	+" TEXT NOT NULL"+","+
						FIELD_HGTask_owner		+" TEXT NOT NULL"+","+
						FIELD_HGTask_playlist	+" TEXT NOT NULL"+","+
						FIELD_HGTask_name		+" TEXT NOT NULL"+","+
						FIELD_HGTask_srcUrl 	+" TEXT NOT NULL"+","+
						FIELD_HGTask_cover		+" TEXT NOT NULL"+","+
						FIELD_HGTask_added_time+" TEXT NOT NULL"+","+
						FIELD_HGTask_status 	+" TEXT NOT NULL"+","+
						FIELD_HGTask_size 		+" LONG NOT NULL"+","+
						FIELD_HGTask_dlSize 	+" LONG NOT NULL"+","+
						FIELD_HGTask_time 		+" TEXT NOT NULL"+","+						
						FIELD_HGTask_subTaskOk	+" TEXT NOT NULL"+","+
						FIELD_HGTask_subTaskFail+" INTEGER NOT NULL"+","+
						FIELD_HGTask_subTaskTotal+" INTEGER NOT NULL"+","+
						FIELD_HGTask_percent	+" INTEGER DEFAULT NULL"+","+
						FIELD_HGTask_err_msg	+" TEXT DEFAULT NULL"+","+
						FIELD_HGTask_confirm	+" INTEGER NOT NULL"+","+
						FIELD_HGTask_isNotify	+" INTEGER NOT NULL"+","+
						FIELD_HGTask_quality	+" TEXT NOT NULL"+","+
						FIELD_HGTask_savePath	+" TEXT DEFAULT NULL"+
					 ")";
		
		
		// Only the name, seeds, enclosure URL and link are required; the other columns may be
		// NULL.
		sqlBTSearchInfo = "CREATE TABLE "+TABLE_NAME_BT_SEARCHInfo+" (" + 
				FIELD_SCH_BT_Name		+" TEXT NOT NULL"+","+
				FIELD_SCH_BT_Time		+" TEXT"+","+
				FIELD_SCH_BT_category	+" TEXT"+","+
				FIELD_SCH_BT_size		+" TEXT"+","+
				FIELD_SCH_BT_src		+" TEXT"+","+
				FIELD_SCH_BT_seeds		+" INTEGER NOT NULL"+","+
				FIELD_SCH_BT_peers		+" TEXT"+","+
				FIELD_SCH_BT_enclosure_url +" TEXT NOT NULL"+","+
				FIELD_SCH_BT_link		+" TEXT NOT NULL PRIMARY KEY "+
			 ")"; 
		
		// An insert needs values only for the twelve NOT NULL columns from Settings_NAS_Name to
		// Settings_AuthSid. Every later column is nullable or has a default equal to the one its
		// ALTER statement in onUpgrade gives, apart from the TV remote column.
		sqlSettings = "CREATE TABLE "+TABLE_NAME_Settings+" (" + 
				FIELD_SETTINGS_ID			+" INTEGER PRIMARY KEY AUTOINCREMENT"+","+
				FIELD_SETTINGS_NAS_Name 	+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_IP 			+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_UserID 		+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_PWD 			+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_PORT 		+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_HG_PLAYLIST 	+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_ServerID 	+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_SSL 			+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_WebDavPort	+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_RememberPwd	+" TEXT NOT NULL"+","+
				FIELD_SETTINGS_LastMotifyTime	+" TEXT NOT NULL"+","+
				FIELD_SETTINGS_AuthSid +" TEXT NOT NULL"+","+
				FIELD_SETTINGS_HGVersion+" TEXT DEFAULT NULL"+","+
				FIELD_SETTINGS_DSVersion+" TEXT DEFAULT NULL"+","+
				FIELD_SETTINGS_Local_IP+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_DDNS+ " TEXT DEFAULT ''" +","+
				FIELD_SETTINGS_MyCloudNas + " TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_External_IP +" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_Vlink_ID+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_NasAuthSid+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_LoginFirst+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_RememberLoginFirst+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_LastConnectType+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_PORT_KeyInByUser+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_LoginMethod+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_LoginUseHost+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_NotRemindHgEnable+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_NAS_ModelName+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_NAS_DisplayModelName+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_IS_TV_REMOTE_SERVER +" BOOLEAN"+","+
				FIELD_SETTINGS_SYSTEM_PORT+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_SYSTEM_SSL_PORT+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_Current_User+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_HGisReady+" TEXT DEFAULT NULL"+","+
				FIELD_SETTINGS_AllCookies+" TEXT DEFAULT NULL"+","+
				FIELD_SETTINGS_PhpSessionID+" TEXT DEFAULT NULL"+","+
				FIELD_SETTINGS_HG2+" TEXT DEFAULT NULL"+","+
				FIELD_SETTINGS_USEAUTOPORT+" INTEGER DEFAULT 1"+","+
				FIELD_SETTINGS_MAC0+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_MACLIST+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_USERINPUTINTERNALPORT+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_USERINPUTEXTERNALPORT+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_USERINPUTPORTMODE+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_IS_SSL_CERTIFICATE_STORED+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_INTERNALHTTPPORT +" TEXT DEFAULT '-1'" +","+
				FIELD_SETTINGS_INTERNALHTTPSPORT + " TEXT DEFAULT '-1'" +","+
				FIELD_SETTINGS_EXTERNALHTTPPORT + " TEXT DEFAULT '-1'" +","+
				FIELD_SETTINGS_EXTERNALHTTPSPORT + " TEXT DEFAULT '-1'" +
				")";
		
		
		// Service_id is an INTEGER primary key, so SQLite uses it as the rowid.
		sqlDSEnvironment = "CREATE TABLE "+TABLE_NAME_DSEnvironment+" ("+FIELD_Service_id+" INTEGER NOT NULL PRIMARY KEY ," +
				FIELD_Service_Bt_Status+" TEXT NOT NULL ,"+
				FIELD_Service_Http_Status+" TEXT NOT NULL ,"+
				FIELD_Service_Ftp_Status+" TEXT NOT NULL "+
				")";
		
		sqlFavoriteWeb = "CREATE TABLE "+TABLE_NAME_Favorite_web+" ("+FIELD_Favorite_id+" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT ," +
						FIELD_Favorite_Web_Name+" TEXT NOT NULL ,"+
						FIELD_Favorite_Web_Url+" TEXT NOT NULL ,"+
						FIELD_Favorite_Thumbnail+" BLOB NOT NULL"+			
						")";
		
		// Every column besides the id is NOT NULL with no default.
		sqlBtFileFolder = "CREATE TABLE "+TABLE_NAME_BT_FileFolderInfo+" ("+FIELD_BT_FileFolder_Id+" INTEGER PRIMARY KEY AUTOINCREMENT," +
				FIELD_BT_FileFolder_Name+" TEXT NOT NULL ,"+
				FIELD_BT_FileFolder_Path+" TEXT NOT NULL ,"+
				FIELD_BT_FileFolder_Size+" TEXT NOT NULL,"+
				FIELD_BT_FileFolder_Time+" TEXT NOT NULL ,"+
				FIELD_BT_FileFolder_Category+" TEXT NOT NULL "+
				")";
		
		// This layout must match sqlSettings column for column. Case 7 renames this table to
		// Settings, so later cases add Settings columns only for installs already past version 7.
		sqlSettingsCopy = "CREATE TABLE "+TABLE_NAME_Settings_copy+" (" + 
				FIELD_SETTINGS_ID			+" INTEGER PRIMARY KEY AUTOINCREMENT"+","+
				FIELD_SETTINGS_NAS_Name 	+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_IP 			+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_UserID 		+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_PWD 			+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_PORT 		+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_HG_PLAYLIST 	+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_ServerID 	+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_SSL 			+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_WebDavPort	+" TEXT NOT NULL"+","+ 
				FIELD_SETTINGS_RememberPwd	+" TEXT NOT NULL"+","+
				FIELD_SETTINGS_LastMotifyTime	+" TEXT NOT NULL"+","+
				FIELD_SETTINGS_AuthSid +" TEXT NOT NULL"+","+
				FIELD_SETTINGS_HGVersion+" TEXT DEFAULT NULL"+","+
				FIELD_SETTINGS_DSVersion+" TEXT DEFAULT NULL"+","+
				FIELD_SETTINGS_Local_IP+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_DDNS+ " TEXT DEFAULT ''" +","+
				FIELD_SETTINGS_MyCloudNas + " TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_External_IP +" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_Vlink_ID+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_NasAuthSid+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_LoginFirst+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_RememberLoginFirst+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_LastConnectType+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_PORT_KeyInByUser+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_LoginMethod+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_LoginUseHost+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_NotRemindHgEnable+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_NAS_ModelName+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_NAS_DisplayModelName+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_IS_TV_REMOTE_SERVER +" BOOLEAN"+","+
				FIELD_SETTINGS_SYSTEM_PORT+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_SYSTEM_SSL_PORT+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_Current_User+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_HGisReady+" TEXT DEFAULT NULL"+","+
				FIELD_SETTINGS_AllCookies+" TEXT DEFAULT NULL"+","+
				FIELD_SETTINGS_PhpSessionID+" TEXT DEFAULT NULL"+","+
				FIELD_SETTINGS_HG2+" TEXT DEFAULT NULL"+","+
				FIELD_SETTINGS_USEAUTOPORT+" INTEGER DEFAULT 1"+","+
				FIELD_SETTINGS_MAC0+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_MACLIST+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_USERINPUTINTERNALPORT+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_USERINPUTEXTERNALPORT+" TEXT DEFAULT ''"+","+
				FIELD_SETTINGS_USERINPUTPORTMODE+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_IS_SSL_CERTIFICATE_STORED+" INTEGER DEFAULT 0"+","+
				FIELD_SETTINGS_INTERNALHTTPPORT +" TEXT DEFAULT '-1'" +","+
				FIELD_SETTINGS_INTERNALHTTPSPORT + " TEXT DEFAULT '-1'" +","+
				FIELD_SETTINGS_EXTERNALHTTPPORT + " TEXT DEFAULT '-1'" +","+
				FIELD_SETTINGS_EXTERNALHTTPSPORT + " TEXT DEFAULT '-1'" +
				")";
		// Matches sqlTaskInfo column for column, differing only in the table name, so case 12 can
		// copy each column by name and rename the result to TaskInfo.
		sqlTaskInfo_V13 = "CREATE TABLE "+TABLE_NAME_TaskInfo_V13+
				"("+FIELD_Task_Insert_Id+" INTEGER DEFAULT NULL"+","+
				
				FIELD_Task_Id+" INTEGER NOT NULL"+","+
				FIELD_Task_Hash+" TEXT PRIMARY KEY"+","+
				FIELD_Task_Type_Id+" TEXT NOT NULL"+","+
				FIELD_Task_Name+" TEXT NOT NULL"+","+
				FIELD_Task_Status+" INTEGER NOT NULL"+","+
				FIELD_Task_dlRate+" INTEGER NOT NULL"+","+
				FIELD_Task_ulRate+" INTEGER DEFAULT NULL"+","+
				FIELD_Task_Rating+" INTEGER NOT NULL"+","+
				FIELD_Task_Size+" LONG NOT NULL"+","+
				FIELD_Task_DownloadSize +" LONG DEFAULT 0"+","+
				FIELD_Task_Progress+" INTEGER NOT NULL"+","+
				FIELD_Task_FinishTime +" TEXT NOT NULL"+","+
				FIELD_Task_IsPaused +" INTEGER NOT NULL"+","+
				FIELD_Task_QueuePosition +" INTEGER DEFAULT NULL"+","+
				FIELD_Task_Type +" TEXT DEFAULT NULL"+","+
				FIELD_Task_ErrCode +" INTEGER NOT NULL"+","+
				FIELD_Task_User +" TEXT NOT NULL"+","+
				
				FIELD_Task_Confirm +" INTEGER NOT NULL"+","+
				FIELD_Task_Source +" TEXT DEFAULT '',"+
				FIELD_Task_IsNotify +" INTEGER NOT NULL"+","+
				FIELD_Task_CreateTime +" TEXT NOT NULL"+","+
				FIELD_Task_ElapsedTime +" INTEGER DEFAULT 0"+","+ 
				FIELD_Task_ETA +" INTEGER DEFAULT 0"+","+
				FIELD_Task_Seeds +" INTEGER DEFAULT 0"+","+
				FIELD_Task_Peers +" INTEGER DEFAULT 0"+")";

   }
	 
	 /**
	  * Builds a fresh database at the current version: it fills the CREATE strings, then creates
	  * eleven app tables and the globalvalue table. The staging tables Settings_copy and
	  * TaskInfo_V13 are not created here; they exist only inside onUpgrade.
	  */
	 @Override
	public void onCreate(SQLiteDatabase db)
	{
		 	// Must come first, because the sql* fields are null until this runs.
		 	this.setTableString();
			db.execSQL(sqlPersonalProfile);
			db.execSQL(sqlMember);
			db.execSQL(sqlTaskInfo);
			db.execSQL(sqlHGTaskInfo);
			db.execSQL(sqlBTSearchInfo);
			db.execSQL(sqlSettings);
			db.execSQL(sqlFavoriteWeb);
			db.execSQL(sqlDSEnvironment);
			db.execSQL(sqlFirstEnterDs);
			db.execSQL(sqlBtDisclaimers);
			db.execSQL(sqlBtFileFolder);

			// Same text as the statement in case 11 of onUpgrade; "if not exists" lets either path
			// run without error when the table is already there, and keeping the two texts equal
			// gives new and upgraded installs the same columns.
			db.execSQL("CREATE TABLE if not exists globalvalue ("
					+ "_id INTEGER primary key autoincrement, "
					+ "global_version INTEGER default 0, "
					+ "security_version INTEGER not null, "
					+ "database_version INTEGER not null, "
					+ "transfer_status_version INTEGER not null, "
					+ "offline_file_info_database_version INTEGER not null, "
					+ "monitor_server_version INTEGER default 0, "
					+ "server_profile_list_version INTEGER default 0, "
					+ "qsync_log_version INTEGER default 0, "
					+ "qmail_mailinfo_version INTEGER default 0, "
					+ "qsync_transferStatus_version INTEGER default 0, "
					+ "qsync_keep_file_date_time_version INTEGER default 0, "
					+ "qsync_update_center_version INTEGER default 0,"
					+ "qid_info_version INTEGER default 7,"
					+ "chromecast_playlist_version INTEGER default 0,"
					+ "qfile_monitor_version INTEGER default 1,"
					+ "qmusic_text_search_version INTEGER default 0,"
					+ "cloud_device_version INTEGER default 0"
					+ ");");
	}
	
	
	/**
	 * Migrates a database from oldVersion to VERSION. The switch has no break, so control enters
	 * at the case equal to oldVersion and falls through every later case; for example, oldVersion
	 * 9 runs cases 9, 10, 11 and 12 in that order. An oldVersion that matches no case skips the
	 * switch entirely. newVersion is only passed on to the serverlist copy.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Member and BTSearchInfo are dropped before migration and recreated empty after it,
		// whatever oldVersion is, so their contents are discarded on every upgrade.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_Member);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_BT_SEARCHInfo);
		// Refills the CREATE strings that cases 5, 7 and 12 and the two final statements execute.
		this.setTableString();
		
		switch(oldVersion)
		{
		// Each case adds what its version lacked. Later cases assume the columns earlier cases
		// created, so the cases must stay in ascending order, with new steps appended at the end.
		case 1:
			
			// Version-1 tables lack the insert id and the two version columns; existing rows get
			// NULL in each.
			db.execSQL("ALTER TABLE "+TABLE_NAME_TaskInfo+" ADD COLUMN "+FIELD_Task_Insert_Id+" INTEGER DEFAULT " +"NULL");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_HGVersion+" TEXT DEFAULT "+"NULL");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_DSVersion+" TEXT DEFAULT "+"NULL");
		case 2:
			// The network columns start as '' rather than NULL, so later code that calls isEmpty
			// or equals on them receives text.
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_Local_IP+" TEXT DEFAULT "+"''");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_DDNS+" TEXT DEFAULT "+"''");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_MyCloudNas+" TEXT DEFAULT "+"''");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_External_IP+" TEXT DEFAULT "+"''");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_Vlink_ID+" TEXT DEFAULT "+"''");
		case 3:
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_NasAuthSid+" TEXT DEFAULT "+"''");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_LoginFirst+" INTEGER DEFAULT "+" 0");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_RememberLoginFirst+" INTEGER DEFAULT "+" 0");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_LastConnectType+" INTEGER DEFAULT "+" 0");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_PORT_KeyInByUser+" TEXT DEFAULT "+" ''");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_LoginMethod+" INTEGER DEFAULT "+" 0");
		case 4:
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_LoginUseHost+" TEXT DEFAULT "+" ''");
		case 5:
			// Creates the BT file/folder table, which databases below version 6 lack, from the
			// string filled by setTableString above.
			db.execSQL(this.sqlBtFileFolder);
		case 6:
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_NotRemindHgEnable+" INTEGER DEFAULT "+" 0");
		// Settings is rebuilt rather than altered. A table with the full current layout is
		// created, the 27 columns known at version 7 are copied across, then the old table is
		// dropped and the copy renamed. Columns outside the copy list, including the current-user
		// and session columns, take their defaults.
		case 7:
			db.execSQL("ALTER TABLE "+TABLE_NAME_HGTaskInfo+" ADD COLUMN "+FIELD_HGTask_savePath+" TEXT DEFAULT NULL ");
			db.execSQL(sqlSettingsCopy);
			// Settings_ID is in neither list, so the copied rows receive new AUTOINCREMENT ids in
			// the order the SELECT returns them. For a database entering at version 2, cases 2 to
			// 6 have already added every column named here, so the SELECT finds them all.
			String moveOldData = "INSERT INTO "+TABLE_NAME_Settings_copy+
					" ( "+
					FIELD_SETTINGS_NAS_Name				+","+ 
					FIELD_SETTINGS_IP 			+","+ 
					FIELD_SETTINGS_UserID 		+","+ 
					FIELD_SETTINGS_PWD 			+","+ 
					FIELD_SETTINGS_PORT 		+","+ 
					FIELD_SETTINGS_HG_PLAYLIST 	+","+ 
					FIELD_SETTINGS_ServerID 	+","+ 
					FIELD_SETTINGS_SSL 			+","+ 
					FIELD_SETTINGS_WebDavPort	+","+ 
					FIELD_SETTINGS_RememberPwd	+","+
					FIELD_SETTINGS_LastMotifyTime	+","+
					FIELD_SETTINGS_AuthSid +","+
					FIELD_SETTINGS_HGVersion+","+
					FIELD_SETTINGS_DSVersion+","+
					FIELD_SETTINGS_Local_IP+","+
					FIELD_SETTINGS_DDNS+ "," +
					FIELD_SETTINGS_MyCloudNas + ","+
					FIELD_SETTINGS_External_IP +","+
					FIELD_SETTINGS_Vlink_ID+","+
					FIELD_SETTINGS_NasAuthSid+","+
					FIELD_SETTINGS_LoginFirst+","+
					FIELD_SETTINGS_RememberLoginFirst+","+
					FIELD_SETTINGS_LastConnectType+","+
					FIELD_SETTINGS_PORT_KeyInByUser+","+
					FIELD_SETTINGS_LoginMethod+","+
					FIELD_SETTINGS_LoginUseHost+","+
					FIELD_SETTINGS_NotRemindHgEnable+")"+
					" SELECT "+FIELD_SETTINGS_NAS_Name				+","+ 
					FIELD_SETTINGS_IP 			+","+ 
					FIELD_SETTINGS_UserID 		+","+ 
					FIELD_SETTINGS_PWD 			+","+ 
					FIELD_SETTINGS_PORT 		+","+ 
					FIELD_SETTINGS_HG_PLAYLIST 	+","+ 
					FIELD_SETTINGS_ServerID 	+","+ 
					FIELD_SETTINGS_SSL 			+","+ 
					FIELD_SETTINGS_WebDavPort	+","+ 
					FIELD_SETTINGS_RememberPwd	+","+
					FIELD_SETTINGS_LastMotifyTime	+","+
					FIELD_SETTINGS_AuthSid +","+
					FIELD_SETTINGS_HGVersion+","+
					FIELD_SETTINGS_DSVersion+","+
					FIELD_SETTINGS_Local_IP+","+
					FIELD_SETTINGS_DDNS+ "," +
					FIELD_SETTINGS_MyCloudNas + ","+
					FIELD_SETTINGS_External_IP +","+
					FIELD_SETTINGS_Vlink_ID+","+
					FIELD_SETTINGS_NasAuthSid+","+
					FIELD_SETTINGS_LoginFirst+","+
					FIELD_SETTINGS_RememberLoginFirst+","+
					FIELD_SETTINGS_LastConnectType+","+
					FIELD_SETTINGS_PORT_KeyInByUser+","+
					FIELD_SETTINGS_LoginMethod+","+
					FIELD_SETTINGS_LoginUseHost+","+
					FIELD_SETTINGS_NotRemindHgEnable+
					" FROM "+TABLE_NAME_Settings;
			db.execSQL(moveOldData);
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_Settings);
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings_copy+" RENAME TO "+TABLE_NAME_Settings);
			// Must run after the rename, so the update lands on the rebuilt Settings, and before
			// NowLoginUser is dropped on the next line, since setCurrentUser reads that table.
			setCurrentUser(db);
			db.execSQL("DROP TABLE IF EXISTS "+"NowLoginUser");
		case 8:
			// The oldVersion >= 8 guard skips these columns for databases that passed through case
			// 7, because the rebuilt Settings already has them and ALTER TABLE fails on a
			// duplicate column. Example: oldVersion 5 reaches here with the columns present and
			// skips the block, while oldVersion 8 enters here and adds them.
			if(oldVersion >= 8) {
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_NAS_ModelName+" TEXT DEFAULT "+" ''");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_NAS_DisplayModelName+" TEXT DEFAULT "+" ''");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_IS_TV_REMOTE_SERVER+" TEXT DEFAULT "+" ''");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_SYSTEM_PORT+" TEXT DEFAULT "+" ''");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_SYSTEM_SSL_PORT+" TEXT DEFAULT "+" ''");
			}
			
			// Runs for every oldVersion up to 8; existing task rows get '' as Task_Hash, which
			// matters when case 12 makes that column the primary key.
			db.execSQL("ALTER TABLE "+TABLE_NAME_TaskInfo+" ADD COLUMN "+FIELD_Task_Hash+" TEXT DEFAULT " +"''");
		case 9:
			// Same guard as case 8, for the same reason; with oldVersion 9 it holds and the seven
			// columns are added.
			if(oldVersion >= 8) {
				db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_USEAUTOPORT+" INTEGER DEFAULT " +" 1 ");
				db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_MAC0+" TEXT DEFAULT " +" ''");
				db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_MACLIST+" TEXT DEFAULT " +" ''");
				db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_USERINPUTINTERNALPORT+" TEXT DEFAULT " +" ''");
				db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_USERINPUTEXTERNALPORT+" TEXT DEFAULT " +" ''");
				db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_USERINPUTPORTMODE+" INTEGER DEFAULT " +" 0 ");
				db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_IS_SSL_CERTIFICATE_STORED+" INTEGER DEFAULT " +" 0 ");
			}
				// Adds Task_Source for any oldVersion up to 9, with '' for existing rows.
				db.execSQL("ALTER TABLE "+TABLE_NAME_TaskInfo +" ADD COLUMN "+FIELD_Task_Source+" TEXT DEFAULT " +"''");
			// Runs after the user input port columns exist in Settings, since it writes them, and
			// before case 11, which reads the converted IP lists back out of Settings.
			updateDataForVersion10(db);
		case 10:
			// Same guard as cases 8 and 9: the case-7 rebuild already includes these four port
			// columns with default '-1'.
			if(oldVersion >= 8) {
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_INTERNALHTTPPORT+" TEXT DEFAULT " +"'-1'");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_INTERNALHTTPSPORT+" TEXT DEFAULT " +"'-1'");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_EXTERNALHTTPPORT+" TEXT DEFAULT " +"'-1'");
			db.execSQL("ALTER TABLE "+TABLE_NAME_Settings+" ADD COLUMN "+FIELD_SETTINGS_EXTERNALHTTPSPORT+" TEXT DEFAULT " +"'-1'");
			}
		case 11:
			// Creates the shared globalvalue table for databases that predate it; the text matches
			// the one in onCreate.
			db.execSQL("CREATE TABLE if not exists globalvalue ("
			+ "_id INTEGER primary key autoincrement, "
			+ "global_version INTEGER default 0, "
			+ "security_version INTEGER not null, "
			+ "database_version INTEGER not null, "
			+ "transfer_status_version INTEGER not null, "
			+ "offline_file_info_database_version INTEGER not null, "
			+ "monitor_server_version INTEGER default 0, "
			+ "server_profile_list_version INTEGER default 0, "
			+ "qsync_log_version INTEGER default 0, "
			+ "qmail_mailinfo_version INTEGER default 0, "
			+ "qsync_transferStatus_version INTEGER default 0, "
			+ "qsync_keep_file_date_time_version INTEGER default 0, "
			+ "qsync_update_center_version INTEGER default 0,"
			+ "qid_info_version INTEGER default 7,"
			+ "chromecast_playlist_version INTEGER default 0,"
			+ "qfile_monitor_version INTEGER default 1,"
			+ "qmusic_text_search_version INTEGER default 0,"
			+ "cloud_device_version INTEGER default 0"
			+ ");");
			
			/** QBW_ServerList Database **/
			updateServerListToQBW(db, oldVersion, newVersion, mContext);
		case 12:
			// The five newer task columns are added to the old TaskInfo first, so the copy below
			// can select them by name even from tables that lacked them; existing rows get '' or
			// 0. The table is then rebuilt under TaskInfo_V13 to take the declared layout,
			// including Task_Hash as primary key.
			db.execSQL("ALTER TABLE "+TABLE_NAME_TaskInfo+" ADD COLUMN "+FIELD_Task_CreateTime+" TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE "+TABLE_NAME_TaskInfo+" ADD COLUMN "+FIELD_Task_ElapsedTime+" INTEGER DEFAULT 0 ");
			db.execSQL("ALTER TABLE "+TABLE_NAME_TaskInfo+" ADD COLUMN "+FIELD_Task_ETA+" INTEGER DEFAULT 0 ");
			db.execSQL("ALTER TABLE "+TABLE_NAME_TaskInfo+" ADD COLUMN "+FIELD_Task_Seeds+" INTEGER DEFAULT 0 ");
			db.execSQL("ALTER TABLE "+TABLE_NAME_TaskInfo+" ADD COLUMN "+FIELD_Task_Peers+" INTEGER DEFAULT 0 ");
	
			//move all data to new table
			db.execSQL(sqlTaskInfo_V13);
			// Every column is copied by name, so the old TaskInfo rows keep their values.
			// Task_Hash is the primary key of the new table, so an old row whose hash repeats an
			// earlier row's hash is skipped.
			String moveOldTaskData = "INSERT OR IGNORE INTO "+TABLE_NAME_TaskInfo_V13+
				" ( "+FIELD_Task_Insert_Id+","+			
				FIELD_Task_Id+","+			
				FIELD_Task_Hash+","+			
				FIELD_Task_Type_Id+","+			
				FIELD_Task_Name+","+			
				FIELD_Task_Status+","+
				FIELD_Task_dlRate+","+
				FIELD_Task_ulRate+","+
				FIELD_Task_Rating+","+
				FIELD_Task_Size+","+
				FIELD_Task_DownloadSize +","+
				FIELD_Task_Progress+","+
				FIELD_Task_FinishTime +","+
				FIELD_Task_IsPaused +","+
				FIELD_Task_QueuePosition +","+
				FIELD_Task_Type +","+
				FIELD_Task_ErrCode +","+
				FIELD_Task_User +","+			
				FIELD_Task_Confirm +","+
				FIELD_Task_Source +","+
				FIELD_Task_IsNotify +","+
				FIELD_Task_CreateTime +","+
				FIELD_Task_ElapsedTime +","+ 
				FIELD_Task_ETA +","+
				FIELD_Task_Seeds +","+
				FIELD_Task_Peers + ")"+
				
				" SELECT "+FIELD_Task_Insert_Id+","+			
				FIELD_Task_Id+","+			
				FIELD_Task_Hash+","+			
				FIELD_Task_Type_Id+","+			
				FIELD_Task_Name+","+			
				FIELD_Task_Status+","+
				FIELD_Task_dlRate+","+
				FIELD_Task_ulRate+","+
				FIELD_Task_Rating+","+
				FIELD_Task_Size+","+
				FIELD_Task_DownloadSize +","+
				FIELD_Task_Progress+","+
				FIELD_Task_FinishTime +","+
				FIELD_Task_IsPaused +","+
				FIELD_Task_QueuePosition +","+
				FIELD_Task_Type +","+
				FIELD_Task_ErrCode +","+
				FIELD_Task_User +","+			
				FIELD_Task_Confirm +","+
				FIELD_Task_Source +","+
				FIELD_Task_IsNotify +","+
				FIELD_Task_CreateTime +","+
				FIELD_Task_ElapsedTime +","+ 
				FIELD_Task_ETA +","+
				FIELD_Task_Seeds +","+
				FIELD_Task_Peers +
					
				" FROM "+TABLE_NAME_TaskInfo;
			// Example: old rows with hashes '', 'x' and '' yield two rows in the new table, one
			// with '' and one with 'x'; which '' row survives depends on the order SQLite reads
			// them.
			db.execSQL(moveOldTaskData);
			// The drop comes before the rename because the target name must be free.
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME_TaskInfo);
			db.execSQL("ALTER TABLE "+TABLE_NAME_TaskInfo_V13+" RENAME TO "+TABLE_NAME_TaskInfo);
			
		}
		
		
		// Recreates the two tables dropped at the start with the current layout and no rows; this
		// runs for every oldVersion.
		db.execSQL(sqlMember);
		db.execSQL(sqlBTSearchInfo);
	}
	
	/**
	 * Copies each saved Settings row into the serverlist table as a QCL_Server. It creates
	 * serverlist if absent, reads Settings newest first, fills one QCL_Server per row and hands it
	 * to newServerToDB. Columns that may be missing are checked with getColumnIndex and fall back
	 * to fixed defaults. It runs inside case 11 of onUpgrade, after cases 7 to 10 have shaped
	 * Settings.
	 */
	private void updateServerListToQBW(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
		// Boolean columns hold 1 or 0, as the inline notes say; NOT NULL columns without a default
		// need a value in every insert into this table.
		String sqlServerList = "CREATE TABLE if not exists serverlist ("
		+ "_id INTEGER primary key autoincrement, "
		+ "unique_id text not null UNIQUE, "
		+ "pair_id text, "
		+ "name text not null, "
		+ "hostip text not null, "
		+ "internetip text, "
		+ "localip text, "
		+ "mycloudnas text, "
		+ "ddns text, "
		+ "login_id text, "
		+ "login_password text, "
		+ "remember_password BOOLEAN not null," //1 true , 0 false
		+ "ssl_login BOOLEAN not null," //1 true , 0 false
		+ "port INTEGER not null,"
		+ "system_port INTEGER not null,"
		+ "system_ssl_port INTEGER not null,"
		+ "web_port INTEGER not null,"
		+ "web_ssl_port INTEGER not null,"
		+ "time_used DATETIME not null,"
		+ "time_created DATETIME not null,"
		+ "webdav_port text, "
		+ "login_refresh text, "
		+ "song_cache_number text, "
		+ "photo_auto_upload_path text, "
		+ "nas_uid text, "
		+ "fw_version text, "
		+ "fw_number text, "
		+ "fw_build text, "
		+ "mac0 text, "
		+ "mac_list text, "
		+ "internal_http_port text, "
		+ "internal_https_port text, "
		+ "external_http_port text, "
		+ "external_https_port text, "
		+ "last_connect_address text, "
		+ "last_connect_port text, "
		+ "already_try_address_list text, "
		+ "connect_list text, "
		+ "last_connect_type text, "
		+ "remember_login_first_priority text, "
		+ "use_auto_port BOOLEAN not null," //1 true , 0 false
		+ "user_input_internal_port text, "
		+ "user_input_external_port text, "
		+ "user_input_port_mode INTEGER not null,"
		+ "model_name text, "
		+ "internal_model_name text, "
		+ "display_model_name text, "
		+ "is_qgenie BOOLEAN not null," //1 true , 0 false
		+ "is_guest_login BOOLEAN not null," //1 true , 0 false
		+ "login_first_priority text, "
		+ "unknown_domainip BOOLEAN not null, " //1 true , 0 false
		+ "system_cmd_process_failed BOOLEAN not null, " //1 true , 0 false
		+ "user_home BOOLEAN not null, " //1 true , 0 false
		+ "qsync BOOLEAN not null, " //1 true , 0 false
		+ "qsync_folder BOOLEAN not null, " //1 true , 0 false
		+ "qsync_ver text, "
		+ "ssl_certificate_stored BOOLEAN not null, " //1 true , 0 false
		+ "pair_status INTEGER not null, "
		+ "unpair_status INTEGER not null, "
		+ "need_to_update_pair_at_next_login BOOLEAN not null, " //1 true , 0 false
		+ "qtoken text, "
		+ "group_uid text,"
		+ "tv_remote_devices BOOLEAN, "
		+ "is_openin_nas BOOLEAN not null, " //1 true , 0 false
		+ "openin_upload_path text, "
		+ "has_ssl_login_pass BOOLEAN not null, " //1 true , 0 false
		+ "NasUserUid text, "
		+ "is_newserver BOOLEAN not null, "
		+ "is_support_sleep_mode BOOLEAN not null, "
		+ "is_check_file_system_not_show_again BOOLEAN, " //1 true , 0 false
		+ "is_monitorfolder_nas BOOLEAN not null, " //1 true , 0 false
		+ "monitorfolder_upload_path text, "
		+ "monitorfolder_upload_displaypath text, "
		+ "photo_auto_upload_displaypath text, "
		+ "openin_upload_displaypath text, "
		+ "cloud_qid text, "
		+ "cloud_device_id text, "
		+ "cloud_device_type INTEGER not null, "
		+ "cloud_access_token text, "
		+ "cloud_refresh_token text, "
		+ "cloud_access_permission text DEFAULT '1', "

		+ "func_bit INTEGER DEFAULT 0, "
		+ "cuid text, "
		+ "recycle BOOLEAN, "
		+ "metadata BLOB, "

		+ "try_default_port BOOLEAN not null, "
		+ "is_qts_hero_server BOOLEAN not null, "
		+ "host_type INTEGER DEFAULT 0, "
		+ "oauth_access_token text, "
		+ "oauth_refresh_token text, "
		+ "oauth_token_type text, "
		+ "is_logged_out BOOLEAN not null, "
		+ "login_first_priority_address text, "
		+ "password_ui_shown BOOLEAN not null, "
		+ "organization_id text, "
		+ "organization_name text, "
		+ "nas_device_name text, "
		+ "myqnapcloudlink_enable BOOLEAN not null, "

		+ "connect_mode INTEGER DEFAULT 0,"
		+ "user_cuid text, "
		+ "login_capabilities INTEGER DEFAULT 1, "
		+ "login_method INTEGER DEFAULT 1, "
		+ "qid_login_user_id text"
		+ ");";
		
		db.execSQL(sqlServerList);
		
		// Needed later only to turn each server's MAC list into its stored string form.
		QBW_ServerController serverController = CommonResource.getServerController(mContext);
		
		// datetime() parses the stored modify time, so rows are ordered by time rather than by raw
		// text; values it cannot parse give NULL, which SQLite sorts last under DESC.
		String queryString = "SELECT * "
				+" from "
				+TABLE_NAME_Settings
				+" order by datetime(Settings_LastMotifyTime) DESC";
		
		// The query is appended to the provider's raw-query URI and recovered as its last path
		// segment, so the SQL actually run is whatever Uri.parse leaves after the final slash; the
		// query text therefore must not contain a slash.
		String uriString = QGProvider.uriRawQuery + queryString;
		Uri uri = Uri.parse(uriString);
		
		Cursor serverListCursor = db.rawQuery(uri.getLastPathSegment(), null);
		
		// A null cursor or an empty Settings means nothing is copied, though serverlist has
		// already been created above.
		if(serverListCursor != null && serverListCursor.getCount() > 0) {
			
			serverListCursor.moveToFirst();
			
			int totalCount = serverListCursor.getCount();
			// Never assigned in the loop, so newServerToDB always receives null here and generates
			// a random UUID for every server.
			String serverUniqueID = null;
			
			QCL_Server newServer = null;
			// Iterates a fixed count taken before the loop, relying on moveToFirst above and one
			// moveToNext per pass.
			for(int i = 0; i < totalCount; i++) {
				
				newServer = new QCL_Server();
				newServer.setSettingID(serverListCursor.getInt(serverListCursor.getColumnIndex(FIELD_SETTINGS_ID)));
				newServer.setName(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_NAS_Name)));
				newServer.setHost(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_IP)));
				newServer.setUsername(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_UserID)));
				newServer.setPassword(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_PWD)));
				newServer.setPort(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_PORT)));
				newServer.setHappyGetList(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_HG_PLAYLIST)));
				newServer.setID(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_ServerID)));
				
				// Settings_ServerID supplies both the ID and the unique ID on the object; the
				// unique_id written to serverlist is made separately in newServerToDB.
				newServer.setUniqueID(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_ServerID)));
				
				DebugLog.log("server name = " + newServer.getName() + ", server settingID = " + newServer.getSettingID() + ", server id = " + newServer.getID() + ", server uniqueID = " + newServer.getUniqueID());
				
				newServer.setSSL(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_SSL)));
				newServer.setWebDavPort(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_WebDavPort)));
				newServer.setRememberPassword(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_RememberPwd)));
				
				newServer.setDsAuthSid(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_AuthSid)));
				newServer.setNasAuthSid(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_NasAuthSid)));
				
				// converStringToIPList turns the stored list text into the server's local IP list;
				// a NULL column leaves the list as QCL_Server built it. On rows that
				// updateDataForVersion10 has processed, the items are separated by ';'.
				String localIPStr = serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_Local_IP));
				if(localIPStr != null) {
					newServer.setLocalIP(newServer.converStringToIPList(localIPStr));
				}
				newServer.setExternalIP(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_External_IP)));
				
				newServer.setLoginFirstPriority(serverListCursor.getInt(serverListCursor.getColumnIndex(FIELD_SETTINGS_LoginFirst)));
				newServer.setLastConnectType(serverListCursor.getInt(serverListCursor.getColumnIndex(FIELD_SETTINGS_LastConnectType)));
				// Any non-zero stored value counts as true; for example, 2 turns remembering on.
				int isRememberFirst = serverListCursor.getInt(serverListCursor.getColumnIndex(FIELD_SETTINGS_RememberLoginFirst));
				if(isRememberFirst == 0) {
					newServer.setRememberLoginFirstPriority(false);
				}else {
					newServer.setRememberLoginFirstPriority(true);
				}
				
				// An empty key-in port (the column default) is filled in Settings with the current
				// port, and the server keeps that port; otherwise the key-in value replaces the
				// one read from Settings_PORT. Example: PORT '8080' with key-in '' writes '8080'
				// into the key-in column.
				String userKeyInPort = serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_PORT_KeyInByUser));
				if(userKeyInPort.equals("")) {
					ContentValues cv = new ContentValues();
					cv.put(QGDB.FIELD_SETTINGS_PORT_KeyInByUser, newServer.getPort());
					String where = QGDB.FIELD_SETTINGS_ID + " = " + newServer.getSettingID();
					// The write goes through the ContentResolver and QGProvider.uriSettings rather
					// than through the db handle passed in.
					mContext.getContentResolver().update(QGProvider.uriSettings, cv, where, null);
					newServer.setPort(newServer.getPort());
				}else {
					newServer.setPort(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_PORT_KeyInByUser)));
				}
				// trim() is called on each value directly, so both model-name columns must hold
				// text; both default to '' when case 8 adds them.
				newServer.setModelName(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_NAS_ModelName)).trim());
				newServer.setDisplayModelName(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_NAS_DisplayModelName)).trim());
				
				// Exceptions in this block are logged and swallowed, so the rest of the row is
				// still copied; any setter after the failing call is skipped. Example: a NULL TV
				// remote value throws on equals, leaving the TV flag and firmware version unset.
				try {
					newServer.setSystemPort(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_SYSTEM_PORT)));
					newServer.setSystemSSLPort(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_SYSTEM_SSL_PORT)));

					String tvRemoteServerStr = serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_IS_TV_REMOTE_SERVER));
					// Only the exact text "1" marks a TV remote server; '' (the ALTER default),
					// "0" or "true" give false.
					boolean isTVRemoteServer = tvRemoteServerStr.equals("1");

					DebugLog.log("isTVRemoteServer = " + isTVRemoteServer);
					newServer.setTVRemoteServer(isTVRemoteServer);
					// A NULL DS version becomes "", so the firmware version set here is never
					// null.
					if(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_DSVersion)) == null) {
						newServer.setFWversoin("");
					}else {
						newServer.setFWversoin(serverListCursor.getString(serverListCursor.getColumnIndex(FIELD_SETTINGS_DSVersion)));
					}
				}catch (Exception ex) {
					DebugLog.log(ex);
				}
				
				// Columns checked with getColumnIndex may be absent from SELECT *, and each falls
				// back to a default: auto port off, both user input ports SYSTEM_PORT_SSL_OFF,
				// port mode 0, certificate not stored, DDNS and cloud host text empty.
				boolean useAutoPort = serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_USEAUTOPORT) != -1 && serverListCursor.getInt(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_USEAUTOPORT)) == 1;
				String userInputInternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
				if(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_USERINPUTINTERNALPORT) != -1) {
					userInputInternalPort = serverListCursor.getString(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_USERINPUTINTERNALPORT));
				}
				String userInputExternalPort = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
				if(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_USERINPUTEXTERNALPORT) != -1) {
					userInputExternalPort = serverListCursor.getString(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_USERINPUTEXTERNALPORT));
				}


				int userInputPortMode = 0;
				if(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_USERINPUTPORTMODE) != -1) {
					// The mode is read as text and parsed, so a non-numeric value throws
					// NumberFormatException outside the try block above and leaves this method.
					userInputPortMode = Integer.parseInt(serverListCursor.getString(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_USERINPUTPORTMODE)));
				}
				boolean isSSLCertificateStored = serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_IS_SSL_CERTIFICATE_STORED) != -1 && serverListCursor.getInt(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_IS_SSL_CERTIFICATE_STORED)) == 1;
				String myCloudNas = "";
				if(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_MyCloudNas) != -1) {
					myCloudNas = serverListCursor.getString(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_MyCloudNas));
				}
				String ddns = "";
				if(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_DDNS) != -1) {
					ddns = serverListCursor.getString(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_DDNS));
				}
				newServer.setUseAutoPort(useAutoPort);
				newServer.setUserInputInternalPort(userInputInternalPort);
				newServer.setUserInputExternalPort(userInputExternalPort);
				newServer.setHostUseInputPortMode(userInputPortMode);
				newServer.setSslCertificatePass(isSSLCertificateStored);
				newServer.setDdnsListString(ddns);
				// A non-empty cloud host name is added to the DDNS list and also used to derive
				// the device name.
				if (!TextUtils.isEmpty(myCloudNas)) {
					newServer.addDdns(myCloudNas);
					newServer.setDeviceName(QCL_QNAPCommonResource.getDeviceNameFromMyqnapcloudDDNS(myCloudNas));
				}

				DebugLog.log("newServer modelname = " + newServer.getModelName());

				// The four stored port texts are parsed to int, and the column default '-1' yields
				// -1. These parses sit outside the try block, so non-numeric text makes the
				// exception leave this method and onUpgrade.
				if(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_INTERNALHTTPPORT) != -1) {
					newServer.setInternalHttpPort(Integer.parseInt(serverListCursor.getString(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_INTERNALHTTPPORT))));
				}
				if(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_INTERNALHTTPSPORT) != -1) {
					newServer.setInternalHttpsPort(Integer.parseInt(serverListCursor.getString(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_INTERNALHTTPSPORT))));
				}
				if(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_EXTERNALHTTPPORT) != -1) {
					newServer.setExternalHttpPort(Integer.parseInt(serverListCursor.getString(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_EXTERNALHTTPPORT))));
				}
				if(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_EXTERNALHTTPSPORT) != -1) {
					newServer.setExternalHttpsPort(Integer.parseInt(serverListCursor.getString(serverListCursor.getColumnIndex(QGDB.FIELD_SETTINGS_EXTERNALHTTPSPORT))));
				}
				// The boolean result is not checked, so a server that fails to convert is simply
				// absent from serverlist while the loop goes on to the next row.
				newServerToDB(newServer, serverUniqueID, db, serverController, oldVersion, newVersion, context);
				serverListCursor.moveToNext();
			}
			
		}
		
		// Closed whether or not it held rows.
		if(serverListCursor != null) {
			serverListCursor.close();
		}
		
	}

	/**
	 * Maps one QCL_Server onto a serverlist row and inserts it through db. Returns false for a
	 * null server or when any exception escapes building or inserting the row, and true once the
	 * insert path completes. If the first insert throws SQLException, the table is rebuilt from
	 * its old data and the insert is tried once more with db.insert.
	 */
	private boolean newServerToDB(QCL_Server server, String uniqueID, SQLiteDatabase db, QBW_ServerController serverController, int oldVersion, int newVersion, Context context) {
		
		if(server == null) {
			return false;
		}
		
		try {
			ContentValues cv = new ContentValues();
			String serverUniqueID;
			// The caller in this class always passes null, so each row gets a fresh random UUID
			// string.
			if(uniqueID == null || uniqueID.isEmpty()) {
				serverUniqueID = UUID.randomUUID().toString();
			}else {
				serverUniqueID = uniqueID;
			}
			cv.put("unique_id", serverUniqueID);
			
			cv.put("pair_id", server.getPairID());
			cv.put("name", server.getName());
			cv.put("hostip", server.getHost());
			cv.put("internetip", server.getExternalIP());
			cv.put("localip", server.getLocalIPstring());
			String deviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
			cv.put("nas_device_name", deviceName);
			cv.put("ddns", server.getDdnsListString());
			cv.put("login_id", server.getUsername());
			// The password is stored in the form QCL_DatabaseUtil.passwordEncode returns for a
			// second argument of 0, not as the raw text.
			cv.put("login_password", QCL_DatabaseUtil.passwordEncode(server.getPassword(), 0));
			boolean rememberPassword = false;
			// Only the exact text "1" means true, the same rule as for SSL below; a null from
			// either getter throws, and the outer catch turns that into a false result with no row
			// inserted.
			if(server.getDoRememberPassword().equals("1")) {
				rememberPassword = true;
			}
			cv.put("remember_password", rememberPassword);
			boolean sslLogin = false;//Default
			if(server.getSSL().equals("1")) {
				sslLogin = true;
			}
			cv.put("ssl_login", sslLogin);
			// Each port string is parsed to int; a non-numeric or null port throws, the outer
			// catch logs it, and no row is inserted.
			cv.put("port", Integer.parseInt(server.getPort()));
			cv.put("system_port", Integer.parseInt(server.getSystemPort()));
			cv.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
			cv.put("web_port", Integer.parseInt(server.getWebPort()));
			cv.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));

			cv.put("webdav_port", server.getWebDavPort());
			cv.put("login_refresh", server.getLoginRefresh());
			cv.put("song_cache_number", String.valueOf(server.getSongCacheNumber()));
			cv.put("photo_auto_upload_path", server.getPhotoAutoUploadPath());
			cv.put("nas_uid", server.getNASUid());
			cv.put("fw_version", server.getFWversion());
			String mac0Str = server.getMAC0();
			cv.put("mac0", mac0Str);
			
			String macListString = serverController.ConverMacListToString(server.getMacList());
			cv.put("mac_list", macListString);
			
			// Internal and external ports are stored as the text of the int, so -1 becomes "-1".
			cv.put("internal_http_port", String.valueOf(server.getInternalHttpPort()));
			cv.put("internal_https_port", String.valueOf(server.getInternalHttpsPort()));
			cv.put("external_http_port", String.valueOf(server.getExternalHttpPort()));
			cv.put("external_https_port", String.valueOf(server.getExternalHttpsPort()));
			
			cv.put("last_connect_address", server.getLastConnectAddr());
			cv.put("last_connect_port", server.getLastConnectPort());
			cv.put("already_try_address_list", server.getAlreadyTryListString());
			cv.put("connect_list", server.getConnectListString());
			cv.put("last_connect_type", String.valueOf(server.getLastConnectType()));
			// Stored as the text "1" or "0".
			String rememberStr = "0";
			if(server.isRememberLoginFirstPriority()) {
				rememberStr = "1";
			}
			cv.put("remember_login_first_priority", rememberStr);
			cv.put("login_first_priority", String.valueOf(server.getLoginFirstPriority()));
			
			cv.put("use_auto_port", server.isUseAutoPort());
			cv.put("user_input_internal_port", server.getUserInputInternalPort());
			cv.put("user_input_external_port", server.getUserInputExternalPort());
			cv.put("user_input_port_mode", server.getHostUseInputPortMode());
			cv.put("model_name", server.getModelName());
			cv.put("internal_model_name", server.getInternalModelName());
			cv.put("display_model_name", server.getDisplayModelName());
			cv.put("is_qgenie", server.isQGenie());
			cv.put("is_guest_login", server.isGuestLogin());
			cv.put("unknown_domainip", server.isUnknownDomainIP());
			cv.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
			cv.put("user_home", server.isUserHome());
			cv.put("qsync", server.isEnableAutoUpload());
			cv.put("qsync_folder", server.isQsyncFolderEnable());
			
			cv.put("ssl_certificate_stored", server.isSslCertificatePass());
			cv.put("pair_status", server.getPairStatus());
			cv.put("unpair_status", server.getUnpairStatus());
			cv.put("need_to_update_pair_at_next_login", server.isNeedToUpdatePairAtNextLogin());
			cv.put("qtoken", server.getQtoken());
			
			// group_uid is the MD5 of mac0 followed by the current epoch time in milliseconds; for
			// mac0 "AB" at 5000 ms the hashed bytes are "AB5000", and a null mac0 contributes the
			// text "null". Because the time changes, two calls for the same server give different
			// values.
			String groupUidString = QCL_MD5.getMD5((mac0Str + Long.toString(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis())).getBytes());
			cv.put("group_uid", groupUidString);
			cv.put("tv_remote_devices", server.isTVRemoteServer());
			cv.put("is_openin_nas", server.isOpeninServer());
			cv.put("openin_upload_path", server.getOpeninUploadPath());
			cv.put("has_ssl_login_pass", server.isHasSSLLoginPass());
			
			cv.put("NasUserUid", server.getNasUserId());
			
			cv.put("is_newserver", server.isNewServer());
			cv.put("is_support_sleep_mode", server.isSupportSleepMode());
			
			cv.put("is_monitorfolder_nas", server.isMonitorFolderServer());
			cv.put("monitorfolder_upload_path", server.getMonitorFolderUploadPath());
			cv.put("monitorfolder_upload_displaypath", server.getMonitorFolderUploadDisplayPath());
			cv.put("photo_auto_upload_displaypath", server.getPhotoAutoUploadDisplayPath());
			cv.put("openin_upload_displaypath", server.getOpeninUploadDisplayPath());
			cv.put("cloud_qid", server.getQid());
			cv.put("cloud_device_id", server.getDeviceId());
			cv.put("cloud_device_type", server.getCloudDeviceBelongType());
			
			
			Date nowDate = new Date();
			// Every field is zero-padded to a fixed width, so two such strings from the same time
			// zone sort as text in time order.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			String time = sdf.format(nowDate);
			cv.put("time_used", time);
			
			try {
				// insertOrThrow raises SQLException on a failed insert instead of returning -1,
				// which is what sends control to the rebuild below.
				db.insertOrThrow("serverlist", null, cv);
			}catch (SQLException sqlException) {
				DebugLog.log(sqlException);
				// The rebuild uses the same db handle and the versions passed into onUpgrade. The
				// retry uses db.insert, which logs and returns -1 on failure instead of throwing,
				// so a second failure still ends in a true result.
				dropAndCreateNewTableWithOldData(db, context, oldVersion, newVersion);
				db.insert("serverlist", null, cv);
			}
			return true;
		
		}catch (Exception e) {
			DebugLog.log(e);
			return false;
			
		}
	}
	
	//called when inserting into the server table fails, to rebuild the table with its old data.
	private void dropAndCreateNewTableWithOldData(SQLiteDatabase db, Context context, int oldVersion, int newVersion) {
		// beforeUpgradeVersion fills this list and afterUpgradeVersion receives the same instance,
		// so both calls must share it; when beforeUpgradeVersion returns false, the second step is
		// skipped.
		ArrayList<HashMap<String, Object>> originTableInfoList = new ArrayList<HashMap<String, Object>>();
		QCL_ServerListDatabase serverListdatabase = new QCL_ServerListDatabase();
		boolean result = serverListdatabase.beforeUpgradeVersion(db, context, originTableInfoList, oldVersion, newVersion);
		if(result) {
			serverListdatabase.afterUpgradeVersion(db, context, originTableInfoList, oldVersion, newVersion);
		}
	}
	
	/**
	 * Marks the server named by NowLoginUser as the current user in Settings and copies its
	 * session fields there. Only the first NowLoginUser row is used, and every Settings row with
	 * the same NAS name, IP and user id is updated. NowLoginUser must exist, since db.query on a
	 * missing table throws; case 7 calls this just before dropping it.
	 */
	public void setCurrentUser(SQLiteDatabase db)
	{
		Cursor cursor = db.query(TABLE_NAME_NowLoginUser,
				new String[] {FIELD_NowLogin_NasName,FIELD_NowLogin_IP,FIELD_NowLogin_UserID,FIELD_NowLogin_HGisReady
				,FIELD_NowLogin_AllCookies,FIELD_NowLogin_PhpSessionID,FIELD_NowLogin_HG2},
		         null, null, null, null, null);
		
		if(cursor != null)
		{
			// An empty NowLoginUser table leaves Settings unchanged.
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				
				// Indices 0 to 2 follow the projection order above: NAS name, IP, user id. Each
				// value passes through DBUtilityAP.sqliteEscape before being placed between single
				// quotes in the WHERE text.
				String where = FIELD_SETTINGS_NAS_Name + " = '"+DBUtilityAP.sqliteEscape(cursor.getString(0))+"'" +
						       " and "+FIELD_SETTINGS_IP+ " = '"+DBUtilityAP.sqliteEscape(cursor.getString(1))+"'" +
						       " and "+FIELD_SETTINGS_UserID+ " = '"+DBUtilityAP.sqliteEscape(cursor.getString(2))+"'";
				ContentValues values =new ContentValues();
				values.put(FIELD_SETTINGS_Current_User, 1);
		
				// Indices 3 to 6 carry the HG ready flag, cookies, PHP session id and HG2 value,
				// in projection order.
				values.put(FIELD_SETTINGS_HGisReady, cursor.getString(3));
				values.put(FIELD_SETTINGS_AllCookies, cursor.getString(4));
				values.put(FIELD_SETTINGS_PhpSessionID, cursor.getString(5));
				values.put(FIELD_SETTINGS_HG2, cursor.getString(6));
				
				db.update(QGDB.TABLE_NAME_Settings, values, where, null);   //Set current user
				
			}
			cursor.close();
		}

	}
	
	/**
	 * Rewrites stored Settings values into the form version 10 expects: it copies the key-in port
	 * into both user input port columns and converts the local and external IP lists with
	 * convertIpFormat. Called from case 9 of onUpgrade after those columns exist. Rows with
	 * nothing to change are not written.
	 */
	public void updateDataForVersion10(SQLiteDatabase db)
	{
		Cursor cursor = db.query(TABLE_NAME_Settings,
				new String[] {FIELD_SETTINGS_ID, FIELD_SETTINGS_PORT_KeyInByUser, FIELD_SETTINGS_Local_IP, FIELD_SETTINGS_External_IP, FIELD_SETTINGS_MyCloudNas, FIELD_SETTINGS_DDNS, FIELD_SETTINGS_Vlink_ID},
		         null, null, null, null, null);
		
		if(cursor != null) {
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				
				// getCount is re-read on each pass, but the cursor does not change, so each row is
				// visited once.
				for(int i = 0; i< cursor.getCount(); i++)
				{
					// Logs id, key-in port, local IP and external IP for each row by projection
					// position.
					Log.d("Qget", "updateDataForVersion10:" +cursor.getInt(0)+"-" + cursor.getString(1)+"-" + cursor.getString(2)+"-" + cursor.getString(3));

					// The id is compared with quoted text; because Settings_ID is an INTEGER
					// column, SQLite converts the text operand to a number before comparing, so
					// the row still matches.
					String where = FIELD_SETTINGS_ID + " = '"+cursor.getInt(cursor.getColumnIndex(FIELD_SETTINGS_ID))+"'";
					ContentValues values =new ContentValues();
					
					// Settings_PORT_KeyInByUser must hold numeric text here. An empty value leaves
					// both user input port columns at their defaults.
					String keyInPort = cursor.getString(cursor.getColumnIndex(FIELD_SETTINGS_PORT_KeyInByUser));
					if(!TextUtils.isEmpty(keyInPort))
					{
						// Example: key-in '8080' stores 8080 in both the internal and external
						// user input port columns. A non-numeric value throws
						// NumberFormatException out of onUpgrade.
						int port_mode = Integer.parseInt(keyInPort);
						values.put(FIELD_SETTINGS_USERINPUTINTERNALPORT, port_mode);
						values.put(FIELD_SETTINGS_USERINPUTEXTERNALPORT, port_mode);
					}
					
					String local_ip = cursor.getString(cursor.getColumnIndex(FIELD_SETTINGS_Local_IP));
					// isEmpty is called on the value directly, so the column must hold text; both
					// IP columns default to '' when case 2 adds them.
					if(!local_ip.isEmpty())
					{
						// Example: "a,b," is stored as "a;b".
						values.put(FIELD_SETTINGS_Local_IP, convertIpFormat(local_ip));
					}
					String external_Ip = cursor.getString(cursor.getColumnIndex(FIELD_SETTINGS_External_IP));
					if(!external_Ip.isEmpty())
					{
						values.put(FIELD_SETTINGS_External_IP, convertIpFormat(external_Ip));
					}

					// Writes only when at least one column value was set for this row.
					if(values.size() > 0)
					{
						db.update(QGDB.TABLE_NAME_Settings, values, where, null);
					}
					cursor.moveToNext();
					
				}
				
			}
			cursor.close();
		}
	}
	
	
	/**
	 * Turns a comma-separated list into a semicolon-separated one and drops one trailing
	 * separator; null or empty input returns "". Example: "a,b," becomes "a;b;" and then "a;b",
	 * while "a,," becomes "a;" because only one trailing semicolon is removed. Input that already
	 * uses ';' passes through apart from that trailing trim.
	 */
	private String convertIpFormat(String src)
	{
		String ret = "";
		Log.d("Qget -", "IPs:"+src);
		if(src==null || src.isEmpty())
		{
			return ret;
		}
		// replace(char, char) changes every comma, not just the first.
		ret =  src.replace(',', ';');

		// Runs after the replace, so a trailing comma in the input is removed as well.
		if(ret.endsWith(";"))
		{
			ret =  ret.substring(0,ret.length() -1);
		}
		
		return ret;
	}
}
