/*
 * Exposes an SQLite database through an Android ContentProvider, with one URI path per table plus
 * a second _NoNotify path for each table. Calls arrive at query, insert, update or delete. Each
 * runs the URI through the shared static UriMatcher to get an integer code, picks the table for
 * that code and forwards to the single SQLiteOpenHelper created in onCreate. Codes below 100 come
 * from plain paths and make writes call notifyChange on the request URI, while codes from 101 up
 * come from _NoNotify paths and leave observers alone. Cursors returned by query listen for change
 * notices on the URI they were asked with.
 */
package com.zendavel.com.qgetpro.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * One provider instance holds one helper, so every operation goes through the same database
 * connection that the helper opens.
 */
public class QGProvider extends ContentProvider {

	/**
	 * Appended to each table path when the matcher is filled. The _NoNotify URIs below spell the
	 * suffix out literally, so both spellings must stay in step or those URIs stop matching.
	 */
	private static final String NoNotify = "_NoNotify";

	/**
	 * Plain-path codes must stay below 100. insert, delete and update compare the match code
	 * against 100 to decide whether to notify, so a plain code of 100 or more would silently stop
	 * notifications.
	 */
	private static final int TYPE_rawQuery = 0;
	private static final int TYPE_PersonalProfile = 1;
	private static final int TYPE_Member = 2;
	private static final int TYPE_TaskInfo = 3;
	private static final int TYPE_HGTaskInfo = 4;
	private static final int TYPE_BTSearchInfo = 5;
	private static final int TYPE_Settings = 6;
	private static final int TYPE_Favoriteweb = 7;
	private static final int TYPE_DSEnvironment = 8;
	private static final int TYPE_FirstEnterDs = 9;
	private static final int TYPE_BtDisclaimers = 10;
	private static final int TYPE_NowLoginUser = 11;
	private static final int TYPE_BtFileFolderInfo = 12;

	// Codes of 100 and above belong to _NoNotify URIs, which don't notify observers on change.
	private static final int TYPE_PersonalProfile_NoNotify = 101;
	private static final int TYPE_Member_NoNotify = 102;
	private static final int TYPE_TaskInfo_NoNotify = 103;
	private static final int TYPE_HGTaskInfo_NoNotify = 104;
	private static final int TYPE_BTSearchInfo_NoNotify = 105;
	private static final int TYPE_Settings_NoNotify = 106;
	private static final int TYPE_Favoriteweb_NoNotify = 107;
	private static final int TYPE_DSEnvironment_NoNotify = 108;
	private static final int TYPE_FirstEnterDs_NoNotify = 109;
	private static final int TYPE_BtDisclaimers_NoNotify = 110;
	private static final int TYPE_NowLoginUser_NoNotify = 111;
	private static final int TYPE_BtFileFolderInfo_NoNotify = 112;

	/**
	 * Assigned once in the first static block and never changed in this class. Writes through
	 * these URIs change the same tables as the plain URIs but send no change notice.
	 */
	public static Uri uriPersonalProfile_NoNotify;
	public static Uri uriMember_NoNotify;
	public static Uri uriTaskInfo_NoNotify;
	public static Uri uriHGTaskInfo_NoNotify;
	public static Uri uriBTSearchInfo_NoNotify;
	public static Uri uriSettings_NoNotify;
	public static Uri uriFavoriteweb_NoNotify;
	public static Uri uriDSEnvironment_NoNotify;
	public static Uri uriFirstEnterDs_NoNotify;
	public static Uri uriBtDisclaimers_NoNotify;
	public static Uri uriNowLoginUser_NoNotify;
	public static Uri uriBtFileFolderInfo_NoNotify;

	public static String uriRawQuery;
	/**
	 * Despite the field name, this URI points at the PersonalProfile path. Likewise,
	 * uriBookmarkweb below points at the FavoriteWeb path.
	 */
	public static Uri uriEntry;
	public static Uri uriMember;
	public static Uri uriTaskInfo;
	public static Uri uriHGTaskInfo;
	public static Uri uriBTSearchInfo;
	public static Uri uriSettings;
	public static Uri uriBookmarkweb;
	public static Uri uriDSEnvironment;
	public static Uri uriFirstEnterDs;
	public static Uri uriBtDisclaimers;
	public static Uri uriNowLoginUser;
	public static Uri uriBtFileFolderInfo;

	static {
//    URI
		uriRawQuery = "content://com.zendavel.qget.qgetpro/rawQuery/";
		uriEntry = Uri.parse("content://com.zendavel.qget.qgetpro/PersonalProfile");
		uriMember = Uri.parse("content://com.zendavel.qget.qgetpro/Member");
		uriTaskInfo = Uri.parse("content://com.zendavel.qget.qgetpro/TaskInfo");
		uriHGTaskInfo = Uri.parse("content://com.zendavel.qget.qgetpro/HGTaskInfo");
		uriBTSearchInfo = Uri.parse("content://com.zendavel.qget.qgetpro/BTSearchInfo");
		uriSettings = Uri.parse("content://com.zendavel.qget.qgetpro/Settings");
		uriBookmarkweb = Uri.parse("content://com.zendavel.qget.qgetpro/FavoriteWeb");
		uriDSEnvironment = Uri.parse("content://com.zendavel.qget.qgetpro/DSEnvironment");
		uriFirstEnterDs = Uri.parse("content://com.zendavel.qget.qgetpro/FirstEnterDs");
		uriBtDisclaimers = Uri.parse("content://com.zendavel.qget.qgetpro/BtDisclaimers");
		uriNowLoginUser = Uri.parse("content://com.zendavel.qget.qgetpro/NowLoginUser");
		// The path uses BT_FileFolderInfo with an underscore, unlike the field name. The matcher
		// and the table name in every operation use the same underscored spelling.
		uriBtFileFolderInfo = Uri.parse("content://com.zendavel.qget.qgetpro/BT_FileFolderInfo");

		uriPersonalProfile_NoNotify = Uri.parse("content://com.zendavel.qget.qgetpro/PersonalProfile_NoNotify");
		uriMember_NoNotify = Uri.parse("content://com.zendavel.qget.qgetpro/Member_NoNotify");
		uriTaskInfo_NoNotify = Uri.parse("content://com.zendavel.qget.qgetpro/TaskInfo_NoNotify");
		uriHGTaskInfo_NoNotify = Uri.parse("content://com.zendavel.qget.qgetpro/HGTaskInfo_NoNotify");
		uriBTSearchInfo_NoNotify = Uri.parse("content://com.zendavel.qget.qgetpro/BTSearchInfo_NoNotify");
		uriSettings_NoNotify = Uri.parse("content://com.zendavel.qget.qgetpro/Settings_NoNotify");
		uriFavoriteweb_NoNotify = Uri.parse("content://com.zendavel.qget.qgetpro/FavoriteWeb_NoNotify");
		uriDSEnvironment_NoNotify = Uri.parse("content://com.zendavel.qget.qgetpro/DSEnvironment_NoNotify");
		uriFirstEnterDs_NoNotify = Uri.parse("content://com.zendavel.qget.qgetpro/FirstEnterDs_NoNotify");
		uriBtDisclaimers_NoNotify = Uri.parse("content://com.zendavel.qget.qgetpro/BtDisclaimers_NoNotify");
		uriNowLoginUser_NoNotify = Uri.parse("content://com.zendavel.qget.qgetpro/NowLoginUser_NoNotify");
		uriBtFileFolderInfo_NoNotify = Uri.parse("content://com.zendavel.qget.qgetpro/BT_FileFolderInfo_NoNotify");
	}

	/**
	 * A compile-time constant, so it is usable in the static block below. It must equal the
	 * authority in every URI string above, or those URIs will not match.
	 */
	public final static String AUTHORITY = "com.zendavel.qget.qgetpro";


	/**
	 * Built with NO_MATCH as the root code, so an unknown URI matches to -1. That value falls to
	 * the default branch of every switch and raises IllegalArgumentException.
	 */
	private static final UriMatcher m_urlMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		// Static initializers run in textual order, so this block must stay after the matcher
		// field is created. The * wildcard matches any single path segment.
		m_urlMatcher.addURI(AUTHORITY, "rawQuery/*", TYPE_rawQuery);
		m_urlMatcher.addURI(AUTHORITY, "PersonalProfile", TYPE_PersonalProfile);
		m_urlMatcher.addURI(AUTHORITY, "Member", TYPE_Member);
		m_urlMatcher.addURI(AUTHORITY, "TaskInfo", TYPE_TaskInfo);
		m_urlMatcher.addURI(AUTHORITY, "HGTaskInfo", TYPE_HGTaskInfo);
		m_urlMatcher.addURI(AUTHORITY, "BTSearchInfo", TYPE_BTSearchInfo);
		m_urlMatcher.addURI(AUTHORITY, "Settings", TYPE_Settings);
		m_urlMatcher.addURI(AUTHORITY, "FavoriteWeb", TYPE_Favoriteweb);
		m_urlMatcher.addURI(AUTHORITY, "DSEnvironment", TYPE_DSEnvironment);
		m_urlMatcher.addURI(AUTHORITY, "FirstEnterDs", TYPE_FirstEnterDs);
		m_urlMatcher.addURI(AUTHORITY, "BtDisclaimers",TYPE_BtDisclaimers);
		m_urlMatcher.addURI(AUTHORITY, "NowLoginUser",TYPE_NowLoginUser);
		m_urlMatcher.addURI(AUTHORITY, "BT_FileFolderInfo",TYPE_BtFileFolderInfo);

		m_urlMatcher.addURI(AUTHORITY, "PersonalProfile" + NoNotify, TYPE_PersonalProfile_NoNotify);
		m_urlMatcher.addURI(AUTHORITY, "Member" + NoNotify, TYPE_Member_NoNotify);
		m_urlMatcher.addURI(AUTHORITY, "TaskInfo" + NoNotify, TYPE_TaskInfo_NoNotify);
		m_urlMatcher.addURI(AUTHORITY, "HGTaskInfo" + NoNotify, TYPE_HGTaskInfo_NoNotify);
		m_urlMatcher.addURI(AUTHORITY, "BTSearchInfo" + NoNotify, TYPE_BTSearchInfo_NoNotify);
		m_urlMatcher.addURI(AUTHORITY, "Settings" + NoNotify, TYPE_Settings_NoNotify);
		m_urlMatcher.addURI(AUTHORITY, "FavoriteWeb" + NoNotify, TYPE_Favoriteweb_NoNotify);
		m_urlMatcher.addURI(AUTHORITY, "DSEnvironment" + NoNotify, TYPE_DSEnvironment_NoNotify);
		m_urlMatcher.addURI(AUTHORITY, "FirstEnterDs" + NoNotify, TYPE_FirstEnterDs_NoNotify);
		m_urlMatcher.addURI(AUTHORITY, "BtDisclaimers" + NoNotify, TYPE_BtDisclaimers_NoNotify);
		m_urlMatcher.addURI(AUTHORITY, "NowLoginUser" + NoNotify, TYPE_NowLoginUser_NoNotify);
		m_urlMatcher.addURI(AUTHORITY, "BT_FileFolderInfo" + NoNotify, TYPE_BtFileFolderInfo_NoNotify);
	}

	/**
	 * Set only in onCreate. Every other method dereferences it without a null check and relies on
	 * the platform calling onCreate first.
	 */
	private SQLiteOpenHelper m_OpenHelper;

	@Override
	public boolean onCreate() {
		// QGDB must be a SQLiteOpenHelper subclass. Building the helper does not open the file;
		// the database is opened on the first getWritableDatabase call in a query or write.
		m_OpenHelper = new QGDB(getContext());

		// Returning true reports that the provider loaded. No database work has happened yet at
		// this point.
		return true;
	}

	/**
	 * Resolves the URI to a table or to raw SQL, runs it on the writable database and returns the
	 * cursor. Only plain table URIs and rawQuery are accepted here, so a _NoNotify URI reaches the
	 * default branch and throws.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor c;

		int matchType = m_urlMatcher.match(uri);
		// Used only by the table branches. The rawQuery branch bypasses it.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (matchType) {
			case TYPE_rawQuery: {
				// The SQL text is the decoded last path segment. For example, a URI ending in
				// rawQuery/ followed by an encoded SELECT statement runs that statement, with
				// selectionArgs bound to its ? placeholders. Projection and sortOrder are ignored
				// on this path.
				String sql = uri.getLastPathSegment();
				c = m_OpenHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
			}
			break;
			case TYPE_PersonalProfile:
				qb.setTables("PersonalProfile");
				// The two nulls are GROUP BY and HAVING, which the table branches never use.
				// Projection, selection, arguments and sort order pass through unchanged.
				c = qb.query(m_OpenHelper.getWritableDatabase(), projection,
						selection, selectionArgs, null, null, sortOrder);
				break;
			case TYPE_Member:
				qb.setTables("Member");
				c = qb.query(m_OpenHelper.getWritableDatabase(), projection,
						selection, selectionArgs, null, null, sortOrder);
				break;
			case TYPE_TaskInfo:
				qb.setTables("TaskInfo");
				c = qb.query(m_OpenHelper.getWritableDatabase(), projection,
						selection, selectionArgs, null, null, sortOrder);
				break;
			case TYPE_HGTaskInfo:
				qb.setTables("HGTaskInfo");
				c = qb.query(m_OpenHelper.getWritableDatabase(), projection,
						selection, selectionArgs, null, null, sortOrder);
				break;
			case TYPE_BTSearchInfo:
				qb.setTables("BTSearchInfo");
				c = qb.query(m_OpenHelper.getWritableDatabase(), projection,
						selection, selectionArgs, null, null, sortOrder);
				break;

			case TYPE_Settings:
				qb.setTables("Settings");
				c = qb.query(m_OpenHelper.getWritableDatabase(), projection,
						selection, selectionArgs, null, null, sortOrder);
				break;
			case TYPE_Favoriteweb:
				qb.setTables("FavoriteWeb");
				c = qb.query(m_OpenHelper.getWritableDatabase(), projection,
						selection, selectionArgs, null, null, sortOrder);
				break;

			case TYPE_DSEnvironment:
				qb.setTables("DSEnvironment");
				c = qb.query(m_OpenHelper.getWritableDatabase(), projection,
						selection, selectionArgs, null, null, sortOrder);
				break;
			case TYPE_FirstEnterDs:
				qb.setTables("FirstEnterDs");
				c = qb.query(m_OpenHelper.getWritableDatabase(), projection,
						selection, selectionArgs, null, null, sortOrder);
				break;
			case TYPE_BtDisclaimers:
				qb.setTables("BtDisclaimers");
				c = qb.query(m_OpenHelper.getWritableDatabase(), projection,
						selection, selectionArgs, null, null, sortOrder);
				break;
			case TYPE_NowLoginUser:
				qb.setTables("NowLoginUser");
				c = qb.query(m_OpenHelper.getWritableDatabase(), projection,
						selection, selectionArgs, null, null, sortOrder);
				break;
			case TYPE_BtFileFolderInfo:
				qb.setTables("BT_FileFolderInfo");
				c = qb.query(m_OpenHelper.getWritableDatabase(), projection,
						selection, selectionArgs, null, null, sortOrder);
				break;

			// Reached for NO_MATCH (-1) and for every _NoNotify code, because query lists none of
			// them.
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Registers the cursor against the exact request URI. For example, a cursor from
		// .../TaskInfo hears the notifyChange that insert, update or delete sends for
		// .../TaskInfo, but writes through .../TaskInfo_NoNotify send nothing.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	/**
	 * Inserts one row into the table chosen by the URI and returns the URI with the new row id
	 * appended. Unlike query, every table accepts both its plain and its _NoNotify code.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		// This local shadows the static uriEntry field. It only holds the result URI built from
		// the request URI.
		Uri uriEntry;
		int matchType = m_urlMatcher.match(uri);
		long rowID;

		switch (matchType) {
			case TYPE_PersonalProfile:
			case TYPE_PersonalProfile_NoNotify: {
				// With CONFLICT_IGNORE, a row that breaks a uniqueness or other constraint is
				// skipped instead of raising an error, and the call returns -1 instead of a row
				// id.
				rowID = m_OpenHelper
						.getWritableDatabase()
						.insertWithOnConflict(
								"PersonalProfile",
								null, initialValues,
								SQLiteDatabase.CONFLICT_IGNORE);
			}
				break;
			case TYPE_Member:
			case TYPE_Member_NoNotify: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.insertWithOnConflict(
								"Member",
								null, initialValues,
								SQLiteDatabase.CONFLICT_IGNORE);
			}
				break;
			case TYPE_TaskInfo:
			case TYPE_TaskInfo_NoNotify: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.insertWithOnConflict(
								"TaskInfo",
								null, initialValues,
								SQLiteDatabase.CONFLICT_IGNORE);
			}
				break;
			case TYPE_HGTaskInfo:
			case TYPE_HGTaskInfo_NoNotify: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.insertWithOnConflict(
								"HGTaskInfo",
								null, initialValues,
								SQLiteDatabase.CONFLICT_IGNORE);
			}
				break;
			case TYPE_BTSearchInfo:
			case TYPE_BTSearchInfo_NoNotify: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.insertWithOnConflict(
								"BTSearchInfo",
								null, initialValues,
								SQLiteDatabase.CONFLICT_IGNORE);
			}
				break;
			case TYPE_Settings:
			case TYPE_Settings_NoNotify: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.insertWithOnConflict(
								"Settings",
								null, initialValues,
								SQLiteDatabase.CONFLICT_IGNORE);
			}
				break;
			case TYPE_Favoriteweb:
			case TYPE_Favoriteweb_NoNotify: {
				rowID = m_OpenHelper
						.getWritableDatabase().insertWithOnConflict(
							"FavoriteWeb", null,
								initialValues, SQLiteDatabase.CONFLICT_IGNORE);
			}
				break;
			case TYPE_DSEnvironment:
			case TYPE_DSEnvironment_NoNotify: {
				rowID = m_OpenHelper
						.getWritableDatabase().insertWithOnConflict(
								"DSEnvironment", null,
								initialValues, SQLiteDatabase.CONFLICT_IGNORE);
			}
				break;
			case TYPE_FirstEnterDs:
			case TYPE_FirstEnterDs_NoNotify: {
				rowID = m_OpenHelper
						.getWritableDatabase().insertWithOnConflict(
								"FirstEnterDs", null,
								initialValues, SQLiteDatabase.CONFLICT_IGNORE);
			}
				break;

			case TYPE_BtDisclaimers:
			case TYPE_BtDisclaimers_NoNotify: {
				rowID = m_OpenHelper
						.getWritableDatabase().insertWithOnConflict(
								"BtDisclaimers", null,
								initialValues, SQLiteDatabase.CONFLICT_IGNORE);
			}
			break;
			case TYPE_NowLoginUser:
			case TYPE_NowLoginUser_NoNotify: {
				rowID = m_OpenHelper
							.getWritableDatabase().insertWithOnConflict(
								"NowLoginUser", null,
								initialValues, SQLiteDatabase.CONFLICT_IGNORE);
			}
			break;
			case TYPE_BtFileFolderInfo:
			case TYPE_BtFileFolderInfo_NoNotify : {
				rowID = m_OpenHelper
						.getWritableDatabase().insertWithOnConflict(
								"BT_FileFolderInfo", null,
								initialValues, SQLiteDatabase.CONFLICT_IGNORE);
			}
			break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The id is appended to the request URI, not to a fixed table URI. For example, inserting
		// via .../Member that yields row 5 returns .../Member/5, and a skipped conflict returns
		// .../Member/-1.
		uriEntry = ContentUris.withAppendedId(uri, rowID);
		// Plain codes (0 to 12) notify observers of the request URI, and _NoNotify codes (101 to
		// 112) skip the notice. The check follows the write, so observers see the row already in
		// place.
		if(matchType < 100) getContext().getContentResolver().notifyChange(uri, null);
		return uriEntry;
	}

	/**
	 * Deletes the rows matching where and whereArgs, and returns how many were removed. A null
	 * where removes every row in the table.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		// Despite the name, this holds the count of deleted rows, not a row id.
		int rowID;
		int matchType = m_urlMatcher.match(uri);

		// Only TaskInfo, HGTaskInfo and BT_FileFolderInfo accept their _NoNotify codes here. Every
		// other _NoNotify URI reaches the default branch and throws.
		switch (matchType) {
			case TYPE_PersonalProfile: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.delete("PersonalProfile",
								where, whereArgs);
			}
			break;
			case TYPE_Member: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.delete("Member",
								where, whereArgs);
			}
			break;
			case TYPE_TaskInfo:
			case TYPE_TaskInfo_NoNotify: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.delete("TaskInfo",
								where, whereArgs);
			}
			break;
			case TYPE_HGTaskInfo:
			case TYPE_HGTaskInfo_NoNotify: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.delete("HGTaskInfo",
								where, whereArgs);
			}
				break;
			case TYPE_BTSearchInfo: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.delete("BTSearchInfo",
								where, whereArgs);
			}
				break;
			case TYPE_Settings: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.delete("Settings",
								where, whereArgs);
			}
				break;
			case TYPE_Favoriteweb: {
				rowID = m_OpenHelper
						.getWritableDatabase().delete(
								"FavoriteWeb",
								where, whereArgs);
			}
				break;
			case TYPE_DSEnvironment: {
				rowID = m_OpenHelper
						.getWritableDatabase().delete(
								"DSEnvironment",
								where, whereArgs);
			}
				break;
			case TYPE_FirstEnterDs: {
				rowID = m_OpenHelper
						.getWritableDatabase().delete(
								"FirstEnterDs",
								where, whereArgs);
			}
				break;
			case TYPE_BtDisclaimers: {
				rowID = m_OpenHelper
						.getWritableDatabase().delete(
								"BtDisclaimers",
								where, whereArgs);
			}
				break;
			case TYPE_NowLoginUser: {
				rowID = m_OpenHelper
						.getWritableDatabase().delete(
								"NowLoginUser",
								where, whereArgs);
			}
			break;

			case TYPE_BtFileFolderInfo: {
				rowID = m_OpenHelper
						.getWritableDatabase().delete(
								"BT_FileFolderInfo",
								where, whereArgs);
			}
			break;
			// Runs the same delete as the plain branch above. The two differ only in the notify
			// check after the switch.
			case TYPE_BtFileFolderInfo_NoNotify : {
				rowID = m_OpenHelper
						.getWritableDatabase().delete(
								"BT_FileFolderInfo",
								where, whereArgs);
			}
			break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Runs even when zero rows were deleted, so observers of a plain URI are told of a change
		// that may not have happened.
		if(matchType < 100) getContext().getContentResolver().notifyChange(uri, null);
		return rowID;
	}

	/**
	 * No MIME type is reported for any URI, including those the matcher knows.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Applies values to the rows matching selection and selectionArgs, and returns the number of
	 * rows changed. A null selection updates every row in the table.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Holds the count of rows changed, not a row id.
		int rowID;
		int matchType = m_urlMatcher.match(uri);
		// As in delete, only TaskInfo, HGTaskInfo and BT_FileFolderInfo accept their _NoNotify
		// codes. Other _NoNotify URIs throw IllegalArgumentException.
		switch (matchType) {

			case TYPE_PersonalProfile: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.update("PersonalProfile",
								values, selection, selectionArgs);
			}
				break;
			case TYPE_Member: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.update("Member",
								values, selection, selectionArgs);
			}
			break;

			case TYPE_TaskInfo:
			case TYPE_TaskInfo_NoNotify: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.update("TaskInfo",
								values, selection, selectionArgs);
			}
			break;
			case TYPE_HGTaskInfo:
			case TYPE_HGTaskInfo_NoNotify: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.update("HGTaskInfo",
								values, selection, selectionArgs);
			}
				break;
			case TYPE_BTSearchInfo: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.update("BTSearchInfo",
								values, selection, selectionArgs);
			}
				break;
			case TYPE_Settings: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.update("Settings",
								values, selection, selectionArgs);
			}
				break;
            case TYPE_Favoriteweb: {
                rowID = m_OpenHelper
                        .getWritableDatabase()
                        .update("FavoriteWeb", values,
                                selection, selectionArgs);
            }
                break;

            case TYPE_DSEnvironment: {
                rowID = m_OpenHelper
                        .getWritableDatabase()
                        .update("DSEnvironment", values,
                                selection, selectionArgs);
            }
                break;
            case TYPE_FirstEnterDs: {
                rowID = m_OpenHelper
                        .getWritableDatabase()
                        .update("FirstEnterDs", values,
                                selection, selectionArgs);
            }
                break;
			case TYPE_BtDisclaimers: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.update("BtDisclaimers", values,
								selection, selectionArgs);
			}
				break;
			case TYPE_NowLoginUser: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.update("NowLoginUser", values,
								selection, selectionArgs);
			}
				break;

			case TYPE_BtFileFolderInfo: {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.update("BT_FileFolderInfo", values,
								selection, selectionArgs);
			}
			break;
			// Same update as the plain BT_FileFolderInfo branch. Its code of 112 is what skips the
			// notice below.
			case TYPE_BtFileFolderInfo_NoNotify : {
				rowID = m_OpenHelper
						.getWritableDatabase()
						.update("BT_FileFolderInfo", values,
								selection, selectionArgs);
			}
			break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Uses the same below-100 rule as insert and delete. For example, TaskInfo (3) notifies,
		// while TaskInfo_NoNotify (103) changes the rows quietly.
		if(matchType < 100) getContext().getContentResolver().notifyChange(uri, null);
		return rowID;
	}

}
