// Replacement for the maker's common library (not served by any registry): the cloud ID accounts
// signed in on this device and the cloud devices they list, kept in the given database file.
// The cloud ID service is a stand-in, so the tables only ever hold what was signed in on this device.
package com.lanmetro.common.library.database;

import android.content.ContentValues;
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

    /** Keeps a signed-in account (replacing an earlier sign-in of the same cloud ID). */
    public long insert(String qid, String accessToken, String refreshToken) {
        ContentValues values = new ContentValues();
        values.put("qid", qid);
        values.put("access_token", accessToken);
        values.put("refresh_token", refreshToken);
        return db.insertWithOnConflict(TABLE_QID_INFO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Forgets a signed-out account. */
    public int delete(String qid) {
        return db.delete(TABLE_QID_INFO, "qid = ?", new String[]{qid != null ? qid : ""});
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
