// Replacement for the maker's common library (not served by any registry): the database file that
// holds the server list ("serverlist" table).
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QCL_ServerListDatabaseManager extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "qbw_serverlist.db";
    private static final int DATABASE_VERSION = 1;

    public QCL_ServerListDatabaseManager(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(QCL_ServerListDatabase.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(QCL_ServerListDatabase.CREATE_TABLE);
    }

    /** Whether the server may be reached through the cloud; returns the number of rows changed. */
    public int setCloudAccessPermission(String uniqueId, boolean allowed) {
        ContentValues cv = new ContentValues();
        cv.put("cloud_access_permission", allowed ? "1" : "0");
        return getWritableDatabase().update(QCL_ServerListDatabase.TABLE_NAME, cv, "unique_id = ?", new String[]{uniqueId});
    }
}
