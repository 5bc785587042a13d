// Replacement for the maker's common library (not served by any registry): version values kept in
// the "globalvalue" table of the app database.
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class QCL_GlobalValueDatabaseManager {

    private static final String TABLE = "globalvalue";

    private final SQLiteDatabase db;

    /** Opens (or creates) the database file name; its schema version is left alone. */
    public QCL_GlobalValueDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), factory);
        db.execSQL("CREATE TABLE if not exists " + TABLE + " ("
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
                + "cloud_device_version INTEGER default 0)");
    }

    /** 0 when no value was stored yet. */
    public int getSecurityVersion() {
        Cursor cursor = db.query(TABLE, new String[]{"security_version"}, null, null, null, null, "_id", "1");
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void updateSecurityVersion(int version) {
        ContentValues cv = new ContentValues();
        cv.put("security_version", version);
        Cursor cursor = db.query(TABLE, new String[]{"_id"}, null, null, null, null, "_id", "1");
        try {
            if (cursor.moveToFirst()) {
                db.update(TABLE, cv, "_id = ?", new String[]{String.valueOf(cursor.getLong(0))});
                return;
            }
        } finally {
            cursor.close();
        }
        cv.put("database_version", 0);
        cv.put("transfer_status_version", 0);
        cv.put("offline_file_info_database_version", 0);
        db.insert(TABLE, null, cv);
    }

    public void close() {
        db.close();
    }
}
