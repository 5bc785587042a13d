/*
 * Exposes the app's SQLite tables through an Android content provider: each table has a plain URI
 * and a _NoNotify twin, and a static UriMatcher turns an incoming URI into an int code that picks
 * the table in delete, insert, query and update. All four methods share the one SQLiteOpenHelper
 * made in onCreate, so onCreate must run before any of them, which the platform ensures. Codes
 * below 100 are plain URIs, and writes through them call notifyChange on the URI given. Codes from
 * 101 up are the _NoNotify twins, which write to the same table without notifying. A separate
 * rawQuery URI carries a whole SQL statement in its path and is served only by query.
 */
package com.zendavel.com.qgetpro.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class QGProvider extends ContentProvider
{
	/**
	 * Every URI built below and every matcher pattern uses this authority, so a URI under any
	 * other authority gets NO_MATCH and each method throws.
	 */
	public static final String AUTHORITY = "com.zendavel.qget.qgetpro";

	/**
	 * Suffix appended to a table path to form its silent twin; for example "Member" + NoNotify
	 * gives the path "Member_NoNotify", which matches TYPE_Member_NoNotify (102).
	 */
	private static final String NoNotify = "_NoNotify";
	
	/**
	 * Silent twins: writes through these reach the same table as the plain URI but skip
	 * notifyChange, so observers of the plain URI are not told.
	 */
	public static Uri uriPersonalProfile_NoNotify = Uri.parse( "content://" + AUTHORITY + "/PersonalProfile" + NoNotify );
	public static Uri uriMember_NoNotify = Uri.parse( "content://" + AUTHORITY + "/Member" + NoNotify );
	public static Uri uriTaskInfo_NoNotify = Uri.parse( "content://" + AUTHORITY + "/TaskInfo" + NoNotify );
	public static Uri uriHGTaskInfo_NoNotify = Uri.parse( "content://" + AUTHORITY + "/HGTaskInfo" + NoNotify );
	public static Uri uriBTSearchInfo_NoNotify = Uri.parse( "content://" + AUTHORITY + "/BTSearchInfo" + NoNotify );
	public static Uri uriSettings_NoNotify = Uri.parse( "content://" + AUTHORITY + "/Settings" + NoNotify );
	public static Uri uriFavoriteweb_NoNotify = Uri.parse( "content://" + AUTHORITY + "/FavoriteWeb" + NoNotify );	
	public static Uri uriDSEnvironment_NoNotify = Uri.parse( "content://" + AUTHORITY + "/DSEnvironment" + NoNotify );								
	public static Uri uriFirstEnterDs_NoNotify = Uri.parse( "content://" + AUTHORITY + "/FirstEnterDs" + NoNotify );
	public static Uri uriBtDisclaimers_NoNotify = Uri.parse( "content://" + AUTHORITY + "/BtDisclaimers" + NoNotify );
	public static Uri uriNowLoginUser_NoNotify = Uri.parse( "content://" + AUTHORITY + "/NowLoginUser" + NoNotify );
	public static Uri uriBtFileFolderInfo_NoNotify = Uri.parse( "content://" + AUTHORITY + "/BT_FileFolderInfo" + NoNotify );

	public static String uriRawQuery = "content://" + AUTHORITY + "/rawQuery/";
	/**
	 * Plain URIs: writes through these notify observers of the same URI. uriEntry is the plain URI
	 * for the PersonalProfile table.
	 */
	public static Uri uriEntry = Uri.parse( "content://" + AUTHORITY + "/PersonalProfile" );
	public static Uri uriMember = Uri.parse( "content://" + AUTHORITY + "/Member" );
	public static Uri uriTaskInfo = Uri.parse( "content://" + AUTHORITY + "/TaskInfo" );
	public static Uri uriHGTaskInfo = Uri.parse( "content://" + AUTHORITY + "/HGTaskInfo" );
	public static Uri uriBTSearchInfo = Uri.parse( "content://" + AUTHORITY + "/BTSearchInfo" );
	public static Uri uriSettings = Uri.parse( "content://" + AUTHORITY + "/Settings" );
	public static Uri uriFavoriteweb = Uri.parse( "content://" + AUTHORITY + "/FavoriteWeb" );	
	public static Uri uriDSEnvironment = Uri.parse( "content://" + AUTHORITY + "/DSEnvironment" );								
	public static Uri uriFirstEnterDs = Uri.parse( "content://" + AUTHORITY + "/FirstEnterDs" );										   
	public static Uri uriBtDisclaimers = Uri.parse( "content://" + AUTHORITY + "/BtDisclaimers" );
	public static Uri uriNowLoginUser = Uri.parse( "content://" + AUTHORITY + "/NowLoginUser" );
	public static Uri uriBtFileFolderInfo = Uri.parse( "content://" + AUTHORITY + "/BT_FileFolderInfo" );

	/**
	 * Match codes. Plain codes stay below 100, and each _NoNotify code is its plain code plus 100
	 * (Settings 6, Settings_NoNotify 106). The methods rely on that split through a single
	 * nMatchType < 100 test.
	 */
	private static final int TYPE_rawQuery					= 0;
	private static final int TYPE_PersonalProfile			= 1;
	private static final int TYPE_Member					= 2;
	private static final int TYPE_TaskInfo 					= 3;
	private static final int TYPE_HGTaskInfo 				= 4;
	private static final int TYPE_BTSearchInfo 				= 5;
	private static final int TYPE_Settings 					= 6;
	private static final int TYPE_Favoriteweb				= 7;
	private static final int TYPE_DSEnvironment				= 8;
	private static final int TYPE_FirstEnterDs				= 9;
	private static final int TYPE_BtDisclaimers				= 10;
	private static final int TYPE_NowLoginUser				= 11;
	private static final int TYPE_BtFileFolderInfo			= 12;

	private static final int TYPE_PersonalProfile_NoNotify	= 101;
	private static final int TYPE_Member_NoNotify			= 102;
	private static final int TYPE_TaskInfo_NoNotify 		= 103;
	private static final int TYPE_HGTaskInfo_NoNotify 		= 104;
	private static final int TYPE_BTSearchInfo_NoNotify 	= 105;
	private static final int TYPE_Settings_NoNotify 		= 106;
	private static final int TYPE_Favoriteweb_NoNotify		= 107;
	private static final int TYPE_DSEnvironment_NoNotify	= 108;
	private static final int TYPE_FirstEnterDs_NoNotify		= 109;
	private static final int TYPE_BtDisclaimers_NoNotify 	= 110;
	private static final int TYPE_NowLoginUser_NoNotify 	= 111;

	private static final int TYPE_BtFileFolderInfo_NoNotify	= 112;

	private static final UriMatcher m_urlMatcher = new UriMatcher(
			UriMatcher.NO_MATCH ); // 只要預設樣式參數設-1,不要0
	// 靜態初始化:只有第一不會被呼叫的時候會被呼叫
	static
	{

		// 下並區分請求所要取得資料的類別
		m_urlMatcher.addURI( AUTHORITY, "rawQuery" + "/*",
				TYPE_rawQuery );
		// Table paths match only exactly, with no trailing id segment, so a URI such as
		// .../Member/5 gets NO_MATCH and is rejected.
		m_urlMatcher.addURI( AUTHORITY, "PersonalProfile",
				TYPE_PersonalProfile );
		m_urlMatcher.addURI( AUTHORITY, "Member",
				TYPE_Member );
		m_urlMatcher.addURI( AUTHORITY, "TaskInfo",
				TYPE_TaskInfo );
		m_urlMatcher.addURI( AUTHORITY, "HGTaskInfo",
				TYPE_HGTaskInfo );
		m_urlMatcher.addURI( AUTHORITY, "BTSearchInfo",
				TYPE_BTSearchInfo );
		m_urlMatcher.addURI( AUTHORITY, "Settings",
				TYPE_Settings );
		m_urlMatcher.addURI( AUTHORITY, "FavoriteWeb",
				TYPE_Favoriteweb );
		m_urlMatcher.addURI( AUTHORITY, "DSEnvironment",
				TYPE_DSEnvironment );
		m_urlMatcher.addURI( AUTHORITY, "FirstEnterDs",
				TYPE_FirstEnterDs );
		m_urlMatcher.addURI( AUTHORITY, "BtDisclaimers",
				TYPE_BtDisclaimers );
		m_urlMatcher.addURI( AUTHORITY, "NowLoginUser",
				TYPE_NowLoginUser );
		m_urlMatcher.addURI( AUTHORITY, "BT_FileFolderInfo",
				TYPE_BtFileFolderInfo );
		
		// 下並區分請求所要取得資料的類別,NoNotify類別
		m_urlMatcher.addURI( AUTHORITY, "PersonalProfile" + NoNotify ,
				TYPE_PersonalProfile_NoNotify );
		m_urlMatcher.addURI( AUTHORITY, "Member" + NoNotify,
				TYPE_Member_NoNotify );
		m_urlMatcher.addURI( AUTHORITY, "TaskInfo" + NoNotify,
				TYPE_TaskInfo_NoNotify );
		m_urlMatcher.addURI( AUTHORITY, "HGTaskInfo" + NoNotify,
				TYPE_HGTaskInfo_NoNotify );
		m_urlMatcher.addURI( AUTHORITY, "BTSearchInfo" + NoNotify,
				TYPE_BTSearchInfo_NoNotify );
		m_urlMatcher.addURI( AUTHORITY, "Settings" + NoNotify,
				TYPE_Settings_NoNotify );
		m_urlMatcher.addURI( AUTHORITY, "FavoriteWeb" + NoNotify,
				TYPE_Favoriteweb_NoNotify );
		m_urlMatcher.addURI( AUTHORITY, "DSEnvironment" + NoNotify,
				TYPE_DSEnvironment_NoNotify );
		m_urlMatcher.addURI( AUTHORITY, "FirstEnterDs" + NoNotify,
				TYPE_FirstEnterDs_NoNotify );
		m_urlMatcher.addURI( AUTHORITY, "BtDisclaimers" + NoNotify ,
				TYPE_BtDisclaimers_NoNotify );
		m_urlMatcher.addURI( AUTHORITY, "NowLoginUser" + NoNotify ,
				TYPE_NowLoginUser_NoNotify );
		m_urlMatcher.addURI( AUTHORITY, "BT_FileFolderInfo" + NoNotify ,
				TYPE_BtFileFolderInfo_NoNotify );												
	}

	/**
	 * Shared by all four data methods and assigned once in onCreate.
	 */
	private SQLiteOpenHelper m_OpenHelper;

	// Content Provider 被初始化後立即執行,只會執行一次
	@Override
	public boolean onCreate() {		
		// -=- android 的絕技之一 -- ContentProvider --
		// Content Provider 是用來連接資料儲存層和應用程式層的橋樑
		// 資料提供者也是在此連接到你的應用程式
		// 假如你的應用程式有資料需要和其它應用程式分享
		// 那你就需要 ContentProvider
		m_OpenHelper = new QGDB( getContext() );
		// Building the helper does not open the database file. Each method calls
		// getWritableDatabase, which opens or creates the database on first use.
		return true;
	}

	/**
	 * Deletes the rows matching selection from the table chosen by the URI and returns how many
	 * were removed; the count is held in id. Only the TaskInfo, HGTaskInfo and BT_FileFolderInfo
	 * _NoNotify URIs are accepted here. Any other _NoNotify URI, and the rawQuery URI, reaches
	 * default and throws IllegalArgumentException.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		int id;
		// match returns -1 for an unknown URI, and no case handles -1.
		int nMatchType = m_urlMatcher.match( uri );

		switch (nMatchType) 
		{
		case TYPE_PersonalProfile:
			// A null selection removes every row of the table.
			id = m_OpenHelper.getWritableDatabase().delete(
					"PersonalProfile", selection, selectionArgs );
			break;
			
		case TYPE_Member:
			id = m_OpenHelper.getWritableDatabase().delete(
					"Member", selection, selectionArgs );
			break;
			
		case TYPE_TaskInfo:
		// Both codes run the same delete; only the notify check below tells them apart.
		case TYPE_TaskInfo_NoNotify:
			id = m_OpenHelper.getWritableDatabase().delete(
					"TaskInfo", selection, selectionArgs );
			break;

		case TYPE_HGTaskInfo:
		case TYPE_HGTaskInfo_NoNotify:
			id = m_OpenHelper.getWritableDatabase().delete(
					"HGTaskInfo", selection, selectionArgs );
			break;

		case TYPE_BTSearchInfo:
			id = m_OpenHelper.getWritableDatabase().delete(
					"BTSearchInfo", selection, selectionArgs );
			break;
			
		case TYPE_Settings:
			id = m_OpenHelper.getWritableDatabase().delete(
					"Settings", selection, selectionArgs );
			break;	
			
		case TYPE_Favoriteweb:
			id = m_OpenHelper.getWritableDatabase().delete(
					"FavoriteWeb", selection, selectionArgs );
			break;
			
		case TYPE_DSEnvironment:
			id = m_OpenHelper.getWritableDatabase().delete(
					"DSEnvironment", selection, selectionArgs );
			break;
			
		case TYPE_FirstEnterDs:
			id = m_OpenHelper.getWritableDatabase().delete(
					"FirstEnterDs", selection, selectionArgs );
			break;
			
		case TYPE_BtDisclaimers:
			id = m_OpenHelper.getWritableDatabase().delete(
					"BtDisclaimers", selection, selectionArgs );
			break;
		case TYPE_NowLoginUser:
			id = m_OpenHelper.getWritableDatabase().delete(
					"NowLoginUser", selection, selectionArgs );
			break;
		case TYPE_BtFileFolderInfo:
		case TYPE_BtFileFolderInfo_NoNotify:
			id = m_OpenHelper.getWritableDatabase().delete(
					"BT_FileFolderInfo", selection, selectionArgs );
			break;								
		default:
			throw new IllegalArgumentException( "Unknown URI " + uri );
		}
		
		// Plain codes 1 to 12 notify observers of this URI even when no row was deleted. Codes
		// 103, 104 and 112 skip the notification.
		if(nMatchType < 100)
			getContext().getContentResolver().notifyChange(uri, null);
		
		return id;
	}

	@Override
	public String getType(Uri uri) 
	{
		// Returns null for every URI, including ones the matcher does not know.
		return null;
	}

	/**
	 * Every table accepts both its plain and its _NoNotify URI here, unlike in delete, update and
	 * query.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		int nMatchType = m_urlMatcher.match( uri );
		switch (nMatchType) {
		case TYPE_PersonalProfile:
		case TYPE_PersonalProfile_NoNotify:
			// With CONFLICT_IGNORE, a row that breaks a constraint is skipped instead of raising
			// an error, and the call then returns -1.
			id = m_OpenHelper.getWritableDatabase().insertWithOnConflict(
					"PersonalProfile", null, values,
					SQLiteDatabase.CONFLICT_IGNORE );
			break;
		case TYPE_Member:
		case TYPE_Member_NoNotify:			
			id = m_OpenHelper.getWritableDatabase().insertWithOnConflict(
					"Member", null, values,
					SQLiteDatabase.CONFLICT_IGNORE );
			break;	
		case TYPE_TaskInfo:			
		case TYPE_TaskInfo_NoNotify:
			id = m_OpenHelper.getWritableDatabase().insertWithOnConflict(
					"TaskInfo", null, values,
					SQLiteDatabase.CONFLICT_IGNORE );
			break;
		case TYPE_HGTaskInfo:	
		case TYPE_HGTaskInfo_NoNotify:			
			id = m_OpenHelper.getWritableDatabase().insertWithOnConflict(
					"HGTaskInfo", null, values,
					SQLiteDatabase.CONFLICT_IGNORE );
			break;
		case TYPE_BTSearchInfo:		
		case TYPE_BTSearchInfo_NoNotify:			
			id = m_OpenHelper.getWritableDatabase().insertWithOnConflict(
					"BTSearchInfo", null, values,
					SQLiteDatabase.CONFLICT_IGNORE );
			break;
		case TYPE_Settings:
		case TYPE_Settings_NoNotify:			
			id = m_OpenHelper.getWritableDatabase().insertWithOnConflict(
					"Settings", null, values,
					SQLiteDatabase.CONFLICT_IGNORE );
			break;	
		case TYPE_Favoriteweb:	
		case TYPE_Favoriteweb_NoNotify:			
			id = m_OpenHelper.getWritableDatabase().insertWithOnConflict(
					"FavoriteWeb", null, values,
					SQLiteDatabase.CONFLICT_IGNORE );
			break;		
		case TYPE_DSEnvironment:	
		case TYPE_DSEnvironment_NoNotify:			
			id = m_OpenHelper.getWritableDatabase().insertWithOnConflict(
					"DSEnvironment", null, values,
					SQLiteDatabase.CONFLICT_IGNORE );
			break;
		case TYPE_FirstEnterDs:	
		case TYPE_FirstEnterDs_NoNotify:			
			id = m_OpenHelper.getWritableDatabase().insertWithOnConflict(
					"FirstEnterDs", null, values,
					SQLiteDatabase.CONFLICT_IGNORE );
			break;		
		case TYPE_BtDisclaimers:	
		case TYPE_BtDisclaimers_NoNotify:			
			id = m_OpenHelper.getWritableDatabase().insertWithOnConflict(
					"BtDisclaimers", null, values,
					SQLiteDatabase.CONFLICT_IGNORE );
			break;
		case TYPE_NowLoginUser:	
		case TYPE_NowLoginUser_NoNotify:			
			id = m_OpenHelper.getWritableDatabase().insertWithOnConflict(
					"NowLoginUser", null, values,
					SQLiteDatabase.CONFLICT_IGNORE );
			break;
		case TYPE_BtFileFolderInfo:	
		case TYPE_BtFileFolderInfo_NoNotify:			
			id = m_OpenHelper.getWritableDatabase().insertWithOnConflict(
					"BT_FileFolderInfo", null, values,
					SQLiteDatabase.CONFLICT_IGNORE );
			break;											
		default:
			throw new IllegalArgumentException( "Unknown URI " + uri );
		}
		// The new row id is appended as a path segment. Inserting into uriMember with id 7 returns
		// .../Member/7, while an ignored insert yields .../Member/-1. Observers are notified with
		// the table URI passed in, not with this id URI.
		Uri _uri = ContentUris.withAppendedId( uri, id );
		//Notify Data Observer
		if(nMatchType < 100)
			getContext().getContentResolver().notifyChange(uri, null);
		return _uri;
	}	
	
	/**
	 * Only plain table URIs and the rawQuery URI are served here; every _NoNotify URI reaches
	 * default and throws.
	 */
	@Override
	public Cursor query( Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder )
	{
		SQLiteDatabase db;		
		// A new builder is made on each call, and each case sets its single table before querying.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();		
		Cursor c;
		int nMatchType = m_urlMatcher.match( uri );		
		switch( nMatchType )
		{
			case TYPE_rawQuery:
				// the SQL statement is carried as the last path segment
				String sql = uri.getLastPathSegment();
				// getLastPathSegment returns the decoded segment, which runs as-is, with
				// selectionArgs binding any ? placeholders in it. projection, selection and
				// sortOrder are ignored on this path.
				c = m_OpenHelper.getWritableDatabase().rawQuery( sql, selectionArgs );
				break;

			case TYPE_PersonalProfile:	
				qb.setTables( "PersonalProfile" );
				// The database is opened writable even for reads, through the same helper the
				// write methods use.
				db = m_OpenHelper.getWritableDatabase();
				// groupBy and having are always null, so queries through table URIs cannot group
				// rows.
				c = qb.query( db, projection, selection, selectionArgs, null, null,
						sortOrder );			
				break;				
			case TYPE_Member:	
				qb.setTables( "Member" );
				db = m_OpenHelper.getWritableDatabase();
				c = qb.query( db, projection, selection, selectionArgs, null, null,
						sortOrder );			
				break;
			case TYPE_TaskInfo:	
				qb.setTables( "TaskInfo" );
				db = m_OpenHelper.getWritableDatabase();
				c = qb.query( db, projection, selection, selectionArgs, null, null,
						sortOrder );			
				break;	
			case TYPE_HGTaskInfo:	
				qb.setTables( "HGTaskInfo" );
				db = m_OpenHelper.getWritableDatabase();
				c = qb.query( db, projection, selection, selectionArgs, null, null,
						sortOrder );			
				break;
			case TYPE_BTSearchInfo:	
				qb.setTables( "BTSearchInfo" );
				db = m_OpenHelper.getWritableDatabase();
				c = qb.query( db, projection, selection, selectionArgs, null, null,
						sortOrder );			
				break;
			case TYPE_Settings:	
				qb.setTables( "Settings" );
				db = m_OpenHelper.getWritableDatabase();
				c = qb.query( db, projection, selection, selectionArgs, null, null,
						sortOrder );			
				break;	
			case TYPE_Favoriteweb:	
				qb.setTables( "FavoriteWeb" );
				db = m_OpenHelper.getWritableDatabase();
				c = qb.query( db, projection, selection, selectionArgs, null, null,
						sortOrder );			
				break;		
			case TYPE_DSEnvironment:	
				qb.setTables( "DSEnvironment" );
				db = m_OpenHelper.getWritableDatabase();
				c = qb.query( db, projection, selection, selectionArgs, null, null,
						sortOrder );			
				break;			
			case TYPE_FirstEnterDs:	
				qb.setTables( "FirstEnterDs" );
				db = m_OpenHelper.getWritableDatabase();
				c = qb.query( db, projection, selection, selectionArgs, null, null,
						sortOrder );			
				break;
			case TYPE_BtDisclaimers:	
				qb.setTables( "BtDisclaimers" );
				db = m_OpenHelper.getWritableDatabase();
				c = qb.query( db, projection, selection, selectionArgs, null, null,
						sortOrder );			
				break;	
			case TYPE_NowLoginUser:	
				qb.setTables( "NowLoginUser" );
				db = m_OpenHelper.getWritableDatabase();
				c = qb.query( db, projection, selection, selectionArgs, null, null,
						sortOrder );		
				break;
			case TYPE_BtFileFolderInfo:	
				qb.setTables( "BT_FileFolderInfo" );
				db = m_OpenHelper.getWritableDatabase();
				c = qb.query( db, projection, selection, selectionArgs, null, null,
						sortOrder );					
				break;
				
			default:
				throw new IllegalArgumentException( "Unknown URI " + uri );
		}	
		// 設定 cursor 關注的是哪個 URI,
		// 當這個 URI 的內容有所變動時,ContentResolver 將被通知
		c.setNotificationUri( getContext().getContentResolver(),
				uri );
		// The cursor watches the exact URI it was queried with. A write through the plain URI of
		// the same table triggers its notification, while a _NoNotify write sends none.
		return c;
	}

	/**
	 * Applies values to the rows matching selection and returns the number of rows changed. As in
	 * delete, only TaskInfo, HGTaskInfo and BT_FileFolderInfo accept their _NoNotify URIs, and
	 * other _NoNotify URIs throw.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int id;
		int nMatchType = m_urlMatcher.match(uri);
		
		switch (nMatchType) {
		case TYPE_PersonalProfile:
			// A null selection updates every row of the table.
			id = m_OpenHelper.getWritableDatabase().update(
					"PersonalProfile", values, selection, selectionArgs);
			break;
			
		case TYPE_Member:
			id = m_OpenHelper.getWritableDatabase().update(
					"Member", values, selection, selectionArgs);
			break;
			
		case TYPE_TaskInfo:
		case TYPE_TaskInfo_NoNotify:
			id = m_OpenHelper.getWritableDatabase().update(
					"TaskInfo", values, selection, selectionArgs);
			break;
			
		case TYPE_HGTaskInfo:
		case TYPE_HGTaskInfo_NoNotify:
			id = m_OpenHelper.getWritableDatabase().update(
					"HGTaskInfo", values, selection, selectionArgs);
			break;
			
		case TYPE_BTSearchInfo:
			id = m_OpenHelper.getWritableDatabase().update(
					"BTSearchInfo", values, selection, selectionArgs);
			break;
			
		case TYPE_Settings:
			id = m_OpenHelper.getWritableDatabase().update(
					"Settings", values, selection, selectionArgs);
			break;
			
		case TYPE_Favoriteweb:
			id = m_OpenHelper.getWritableDatabase().update(
					"FavoriteWeb", values, selection, selectionArgs);
			break;
			
		case TYPE_DSEnvironment:
			id = m_OpenHelper.getWritableDatabase().update(
					"DSEnvironment", values, selection, selectionArgs);
			break;
			
		case TYPE_FirstEnterDs:
			id = m_OpenHelper.getWritableDatabase().update(
					"FirstEnterDs", values, selection, selectionArgs);
			break;
			
		case TYPE_BtDisclaimers:
			id = m_OpenHelper.getWritableDatabase().update(
					"BtDisclaimers", values, selection, selectionArgs);
			break;
			
		case TYPE_NowLoginUser:
			id = m_OpenHelper.getWritableDatabase().update(
					"NowLoginUser", values, selection, selectionArgs);
			break;
		
		case TYPE_BtFileFolderInfo:
		case TYPE_BtFileFolderInfo_NoNotify:
			id = m_OpenHelper.getWritableDatabase().update(
					"BT_FileFolderInfo", values, selection, selectionArgs);
			break;
								
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Plain codes send the notification even when zero rows matched, so observers may re-query
		// for nothing.
		if(nMatchType < 100)
			getContext().getContentResolver().notifyChange(uri, null);
				
		return id;
	}	
}
