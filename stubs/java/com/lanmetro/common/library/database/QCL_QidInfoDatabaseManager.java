// Replacement for the maker's common library (not served by any registry): the cloud ID accounts
// signed in on this device and the cloud devices they list, kept in the given database file.
// Cloud ID sign-in is not available here, so the tables only ever hold what was stored locally.
package com.lanmetro.common.library.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class QCL_QidInfoDatabaseManager {

    public static final String TABLE_QID_INFO = "qidinfo";
    public static final String TABLE_CLOUD_DEVICE = "qid_cloud_device";

    private final SQLiteDatabase db;

    /**
     * Opens (or creates) the database file name and its two tables. The file may be shared with
     * the app's own database, so its schema version is left alone (version is not used).
     */
    public QCL_QidInfoDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), factory);
        db.execSQL("CREATE TABLE if not exists " + TABLE_QID_INFO + " ("
                + "_id INTEGER primary key autoincrement, "
                + "qid text not null UNIQUE, "
                + "nickname text, "
                + "avatar_link text, "
                + "signin_site text, "
                + "access_token text, "
                + "refresh_token text)");
        db.execSQL("CREATE TABLE if not exists " + TABLE_CLOUD_DEVICE + " ("
                + "_id INTEGER primary key autoincrement, "
                + "qid text not null, "
                + "device_id text, "
                + "device_name text, "
                + "cuid text, "
                + "vlink_id text)");
    }

    /** Every signed-in account. */
    public Cursor query() {
        return db.query(TABLE_QID_INFO, null, null, null, null, null, "_id");
    }

    /** The account with this cloud ID. */
    public Cursor query(String qid) {
        return db.query(TABLE_QID_INFO, null, "qid = ?", new String[]{qid != null ? qid : ""}, null, null, null);
    }

    /** Cloud devices listed for all accounts. */
    public Cursor queryCloudDevices() {
        return db.query(TABLE_CLOUD_DEVICE, null, null, null, null, null, "_id");
    }

    public int deleteCloudDevices(String qid) {
        return db.delete(TABLE_CLOUD_DEVICE, "qid = ?", new String[]{qid != null ? qid : ""});
    }

    public void close() {
        db.close();
    }
}
