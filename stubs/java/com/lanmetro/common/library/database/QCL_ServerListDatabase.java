// Replacement for the maker's common library (not served by any registry): the layout of the
// "serverlist" table and its rebuild keeping the rows (used when a database is upgraded).
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_ServerListDatabase {

    public static final String TABLE_NAME = "serverlist";

    public static final String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + " ("
            + "_id INTEGER primary key autoincrement, "
            + "unique_id text not null UNIQUE, "
            + "server_id text, "
            + "setting_id INTEGER default -1, "
            + "pair_id text, "
            + "name text not null, "
            + "hostip text not null, "
            + "internetip text, "
            + "localip text, "
            + "mycloudnas text, "
            + "ddns text, "
            + "login_id text, "
            + "login_password text, "
            + "remember_password BOOLEAN not null default 0, "
            + "ssl_login BOOLEAN not null default 0, "
            + "port INTEGER not null default 8080, "
            + "system_port INTEGER not null default 8080, "
            + "system_ssl_port INTEGER not null default 443, "
            + "web_port INTEGER not null default 80, "
            + "web_ssl_port INTEGER not null default 8081, "
            + "time_used DATETIME, "
            + "time_created DATETIME, "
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
            + "use_auto_port BOOLEAN not null default 1, "
            + "user_input_internal_port text, "
            + "user_input_external_port text, "
            + "user_input_port_mode INTEGER not null default 0, "
            + "model_name text, "
            + "internal_model_name text, "
            + "display_model_name text, "
            + "is_qgenie BOOLEAN not null default 0, "
            + "is_guest_login BOOLEAN not null default 0, "
            + "login_first_priority text, "
            + "unknown_domainip BOOLEAN not null default 0, "
            + "system_cmd_process_failed BOOLEAN not null default 0, "
            + "user_home BOOLEAN not null default 0, "
            + "qsync BOOLEAN not null default 0, "
            + "qsync_folder BOOLEAN not null default 0, "
            + "qsync_ver text, "
            + "ssl_certificate_stored BOOLEAN not null default 0, "
            + "pair_status INTEGER not null default 0, "
            + "unpair_status INTEGER not null default 0, "
            + "need_to_update_pair_at_next_login BOOLEAN not null default 0, "
            + "qtoken text, "
            + "group_uid text, "
            + "tv_remote_devices BOOLEAN, "
            + "is_openin_nas BOOLEAN not null default 0, "
            + "openin_upload_path text, "
            + "has_ssl_login_pass BOOLEAN not null default 0, "
            + "NasUserUid text, "
            + "is_newserver BOOLEAN not null default 1, "
            + "is_support_sleep_mode BOOLEAN not null default 0, "
            + "is_monitorfolder_nas BOOLEAN not null default 0, "
            + "monitorfolder_upload_path text, "
            + "monitorfolder_upload_displaypath text, "
            + "photo_auto_upload_displaypath text, "
            + "openin_upload_displaypath text, "
            + "cloud_qid text, "
            + "cloud_device_id text, "
            + "cloud_device_type INTEGER not null default 0, "
            + "cloud_access_permission text DEFAULT '1', "
            + "cuid text, "
            + "try_default_port BOOLEAN not null default 0, "
            + "nas_device_name text, "
            + "vlink_id text, "
            + "mapped_local_port INTEGER default -1, "
            + "happyget_list text, "
            + "nas_auth_sid text, "
            + "ds_auth_sid text, "
            + "same_nas_confirmed BOOLEAN not null default 0, "
            + "music_station_version text"
            + ");";

    /** Reads every row of the table into originTableInfoList and drops the table. */
    public boolean beforeUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> originTableInfoList,
                                        int oldVersion, int newVersion) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, "_id");
            while (cursor.moveToNext()) {
                HashMap<String, Object> row = new HashMap<String, Object>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String column = cursor.getColumnName(i);
                    if ("_id".equals(column)) continue;
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(column, cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(column, cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row.put(column, cursor.getBlob(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.put(column, cursor.getString(i));
                            break;
                        default:
                            break;
                    }
                }
                originTableInfoList.add(row);
            }
        } catch (Exception e) {
            // no such table yet: nothing to keep
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        return true;
    }

    /** Creates the table with the current layout and puts the kept rows back (known columns only). */
    public void afterUpgradeVersion(SQLiteDatabase db, Context context, ArrayList<HashMap<String, Object>> originTableInfoList,
                                    int oldVersion, int newVersion) {
        db.execSQL(CREATE_TABLE);
        ArrayList<String> columns = new ArrayList<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + TABLE_NAME + ")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        for (HashMap<String, Object> row : originTableInfoList) {
            ContentValues cv = new ContentValues();
            for (String column : row.keySet()) {
                if (!columns.contains(column)) continue;
                Object value = row.get(column);
                if (value instanceof Long) cv.put(column, (Long) value);
                else if (value instanceof Double) cv.put(column, (Double) value);
                else if (value instanceof byte[]) cv.put(column, (byte[]) value);
                else if (value != null) cv.put(column, value.toString());
            }
            db.insert(TABLE_NAME, null, cv);
        }
    }
}
