// Replacement for the maker's login-manager library (not served by any registry): the list of
// boxes the user keeps, stored in the "serverlist" table of the server list database
// (QCL_ServerListDatabaseManager), so it survives restarts.
package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_ServerListDatabase;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class QBW_ServerController {

    private static final String TABLE = QCL_ServerListDatabase.TABLE_NAME;
    /** The app database into which its own upgrade copies servers of older versions. */
    private static final String APP_DATABASE = "QG_db";
    private static final String PREFS = "qbw_server_controller";
    private static final String KEY_AUTO_LOGIN_SERVER = "auto_login_server";

    private static QCL_ServerListDatabaseManager sDatabase = null;
    /** The application the database was opened for (a new one, e.g. in a new test, opens its own). */
    private static Context sDatabaseContext = null;

    private final Context mContext;

    public QBW_ServerController(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (QBW_ServerController.class) {
            if (sDatabase == null || sDatabaseContext != mContext) {
                sDatabase = new QCL_ServerListDatabaseManager(mContext);
                sDatabaseContext = mContext;
            }
        }
    }

    private SQLiteDatabase db() {
        return sDatabase.getWritableDatabase();
    }

    /** Opens the server list and takes in servers that an app database upgrade left for it. */
    public void init() {
        db();
        updateServerList();
    }

    /**
     * Moves the rows of the app database's "serverlist" table (filled when the app upgrades from a
     * version that kept its servers elsewhere) into the server list.
     */
    public synchronized void updateServerList() {
        File appDb = mContext.getDatabasePath(APP_DATABASE);
        if (!appDb.exists()) {
            return;
        }
        SQLiteDatabase source = null;
        Cursor cursor = null;
        try {
            source = SQLiteDatabase.openDatabase(appDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            cursor = source.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{TABLE});
            boolean hasTable = cursor.moveToFirst();
            cursor.close();
            cursor = null;
            if (!hasTable) {
                return;
            }
            ArrayList<String> columns = columnsOf(db());
            cursor = source.query(TABLE, null, null, null, null, null, "_id");
            while (cursor.moveToNext()) {
                String uniqueId = cursor.getString(cursor.getColumnIndex("unique_id"));
                if (uniqueId == null || getServerByUniqueID(uniqueId) != null) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String column = cursor.getColumnName(i);
                    if ("_id".equals(column) || !columns.contains(column) || cursor.isNull(i)) continue;
                    cv.put(column, cursor.getString(i));
                }
                if (!cv.containsKey("time_created")) {
                    cv.put("time_created", now());
                }
                db().insert(TABLE, null, cv);
            }
            cursor.close();
            cursor = null;
            source.delete(TABLE, null, null);
        } catch (Exception e) {
            // the app database is busy or has no usable rows: nothing moved this time
        } finally {
            if (cursor != null) cursor.close();
            if (source != null) source.close();
        }
    }

    /**
     * The servers bound to cloud ID qid (all servers when qid is null or empty), the one used last
     * first.
     */
    public ArrayList<QCL_Server> getServerList(String qid) {
        return getServerList(qid, false);
    }

    /** As getServerList(qid); with onlyCloudDevices only those that have a cloud device ID. */
    public ArrayList<QCL_Server> getServerList(String qid, boolean onlyCloudDevices) {
        StringBuilder where = new StringBuilder();
        ArrayList<String> args = new ArrayList<String>();
        if (qid != null && !qid.isEmpty()) {
            where.append("cloud_qid = ?");
            args.add(qid);
        }
        if (onlyCloudDevices) {
            if (where.length() > 0) where.append(" AND ");
            where.append("cloud_device_id IS NOT NULL AND cloud_device_id != ''");
        }
        return query(where.length() > 0 ? where.toString() : null, args.toArray(new String[0]));
    }

    public QCL_Server getServer(String uniqueId) {
        return getServerByUniqueID(uniqueId);
    }

    /** null when no server has this ID. */
    public QCL_Server getServerByUniqueID(String uniqueId) {
        if (uniqueId == null || uniqueId.isEmpty()) {
            return null;
        }
        ArrayList<QCL_Server> list = query("unique_id = ?", new String[]{uniqueId});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Adds the server under a new unique ID (kept in the server too). */
    public synchronized void newServer(QCL_Server server) {
        if (server == null) {
            return;
        }
        String uniqueId = server.getUniqueID();
        if (uniqueId.isEmpty() || getServerByUniqueID(uniqueId) != null) {
            uniqueId = UUID.randomUUID().toString();
            server.setUniqueID(uniqueId);
        }
        ContentValues cv = toValues(server);
        cv.put("time_created", now());
        db().insert(TABLE, null, cv);
    }

    /** The unique ID of the server added last ("" when the list is empty). */
    public String getLatestServerUniqueID() {
        Cursor cursor = db().query(TABLE, new String[]{"unique_id"}, null, null, null, null, "_id DESC", "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /** Stores server over the entry uniqueId (nothing when there is no such entry). */
    public synchronized void updateServer(String uniqueId, QCL_Server server) {
        if (uniqueId == null || uniqueId.isEmpty() || server == null) {
            return;
        }
        ContentValues cv = toValues(server);
        cv.put("unique_id", uniqueId);
        db().update(TABLE, cv, "unique_id = ?", new String[]{uniqueId});
    }

    public synchronized void deleteServer(String uniqueId) {
        if (uniqueId != null) {
            db().delete(TABLE, "unique_id = ?", new String[]{uniqueId});
        }
    }

    public synchronized void deleteServerByQid(String qid) {
        if (qid != null && !qid.isEmpty()) {
            db().delete(TABLE, "cloud_qid = ?", new String[]{qid});
        }
    }

    /** Remembers the server to log in to automatically at the next start. */
    public void setAutoLoginServerByServerID(String uniqueId) {
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_AUTO_LOGIN_SERVER, uniqueId != null ? uniqueId : "").apply();
    }

    public String ConverMacListToString(ArrayList<String> macList) {
        return new QCL_Server().converMacListToString(macList);
    }

    private ArrayList<QCL_Server> query(String where, String[] args) {
        ArrayList<QCL_Server> list = new ArrayList<QCL_Server>();
        // last used first, as the app's own server list is ordered (by the time it was last saved)
        Cursor cursor = db().query(TABLE, null, where, args, null, null, "time_used DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ArrayList<String> columnsOf(SQLiteDatabase database) {
        ArrayList<String> columns = new ArrayList<String>();
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + TABLE + ")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    private static int toPort(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static ContentValues toValues(QCL_Server s) {
        ContentValues cv = new ContentValues();
        cv.put("unique_id", s.getUniqueID());
        cv.put("server_id", s.getID());
        cv.put("setting_id", s.getSettingID());
        cv.put("name", s.getName());
        cv.put("hostip", s.getHost());
        cv.put("internetip", s.getExternalIP());
        cv.put("localip", s.getLocalIPstring());
        cv.put("mycloudnas", s.getMycloudnas());
        cv.put("ddns", s.getDdnsListString());
        cv.put("login_id", s.getUsername());
        cv.put("login_password", QCL_DatabaseUtil.passwordEncode(s.getPassword(), QCL_DatabaseUtil.ENCODE_TYPE_EZ));
        cv.put("remember_password", "1".equals(s.getDoRememberPassword()));
        cv.put("ssl_login", s.isSSL());
        cv.put("port", toPort(s.getPort(), s.isSSL() ? 443 : 8080));
        cv.put("system_port", toPort(s.getSystemPort(), 8080));
        cv.put("system_ssl_port", toPort(s.getSystemSSLPort(), 443));
        cv.put("web_port", toPort(s.getWebPort(), 80));
        cv.put("web_ssl_port", toPort(s.getWebSSLPort(), 8081));
        cv.put("time_used", s.getModifiedTime().isEmpty() ? now() : s.getModifiedTime());
        cv.put("webdav_port", s.getWebDavPort());
        cv.put("login_refresh", s.getLoginRefresh());
        cv.put("song_cache_number", String.valueOf(s.getSongCacheNumber()));
        cv.put("photo_auto_upload_path", s.getPhotoAutoUploadPath());
        cv.put("nas_uid", s.getNASUid());
        cv.put("fw_version", s.getFWversion());
        cv.put("mac0", s.getMAC0());
        cv.put("internal_http_port", String.valueOf(s.getInternalHttpPort()));
        cv.put("internal_https_port", String.valueOf(s.getInternalHttpsPort()));
        cv.put("external_http_port", String.valueOf(s.getExternalHttpPort()));
        cv.put("external_https_port", String.valueOf(s.getExternalHttpsPort()));
        cv.put("last_connect_address", s.getLastConnectAddr());
        cv.put("last_connect_port", s.getLastConnectPort());
        cv.put("last_connect_type", String.valueOf(s.getLastConnectType()));
        cv.put("remember_login_first_priority", s.isRememberLoginFirstPriority() ? "1" : "0");
        cv.put("login_first_priority", String.valueOf(s.getLoginFirstPriority()));
        cv.put("use_auto_port", s.isUseAutoPort());
        cv.put("user_input_internal_port", s.getUserInputInternalPort());
        cv.put("user_input_external_port", s.getUserInputExternalPort());
        cv.put("user_input_port_mode", s.getHostUseInputPortMode());
        cv.put("model_name", s.getModelName());
        cv.put("internal_model_name", s.getInternalModelName());
        cv.put("display_model_name", s.getDisplayModelName());
        cv.put("is_qgenie", s.isQGenie());
        cv.put("is_guest_login", s.isGuestLogin());
        cv.put("unknown_domainip", s.isUnknownDomainIP());
        cv.put("qsync", s.isEnableAutoUpload());
        cv.put("ssl_certificate_stored", s.isSslCertificatePass());
        cv.put("qtoken", s.getQtoken());
        cv.put("tv_remote_devices", s.isTVRemoteServer());
        cv.put("has_ssl_login_pass", s.isHasSSLLoginPass());
        cv.put("is_newserver", s.isNewServer());
        cv.put("cloud_qid", s.getQid());
        cv.put("cloud_device_id", s.getDeviceId());
        cv.put("cuid", s.getCuid());
        cv.put("try_default_port", s.isTryDefaultPort());
        cv.put("nas_device_name", s.getDeviceName());
        cv.put("vlink_id", s.getVlinkId());
        cv.put("mapped_local_port", s.getMappedLocalPort());
        cv.put("happyget_list", s.getHappyGetList());
        cv.put("nas_auth_sid", s.getNasAuthSid());
        cv.put("ds_auth_sid", s.getDsAuthSid());
        cv.put("same_nas_confirmed", s.isSameNasConfirmSuccess());
        cv.put("music_station_version", s.getMusicStationAppVersion());
        return cv;
    }

    private static String str(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        if (i < 0 || c.isNull(i)) return "";
        return c.getString(i);
    }

    private static int integer(Cursor c, String column, int fallback) {
        String text = str(c, column);
        return toPort(text, fallback);
    }

    private static boolean bool(Cursor c, String column) {
        String text = str(c, column);
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    private static QCL_Server fromCursor(Cursor c) {
        QCL_Server s = new QCL_Server();
        s.setUniqueID(str(c, "unique_id"));
        s.setID(str(c, "server_id"));
        s.setSettingID(integer(c, "setting_id", -1));
        s.setName(str(c, "name"));
        s.setHost(str(c, "hostip"));
        s.setExternalIP(str(c, "internetip"));
        s.setLocalIP(s.converStringToIPList(str(c, "localip")));
        s.setMycloudnas(str(c, "mycloudnas"));
        s.setDdnsListString(str(c, "ddns"));
        s.setUsername(str(c, "login_id"));
        s.setPassword(QCL_DatabaseUtil.passwordDecode(str(c, "login_password"), QCL_DatabaseUtil.ENCODE_TYPE_EZ));
        s.setRememberPassword(bool(c, "remember_password") ? "1" : "0");
        s.setSSL(bool(c, "ssl_login") ? "1" : "0");
        s.setPort(str(c, "port"));
        s.setSystemPort(str(c, "system_port"));
        s.setSystemSSLPort(str(c, "system_ssl_port"));
        s.setWebPort(str(c, "web_port"));
        s.setWebSSLPort(str(c, "web_ssl_port"));
        s.setWebDavPort(str(c, "webdav_port"));
        s.setLoginRefresh(str(c, "login_refresh"));
        s.setSongCacheNumber(integer(c, "song_cache_number", 500));
        s.setPhotoAutoUploadPath(str(c, "photo_auto_upload_path"));
        s.setNASUid(str(c, "nas_uid"));
        s.setFWversoin(str(c, "fw_version"));
        s.setMAC0(str(c, "mac0"));
        s.setInternalHttpPort(integer(c, "internal_http_port", -1));
        s.setInternalHttpsPort(integer(c, "internal_https_port", -1));
        s.setExternalHttpPort(integer(c, "external_http_port", -1));
        s.setExternalHttpsPort(integer(c, "external_https_port", -1));
        s.setLastConnectAddr(str(c, "last_connect_address"));
        s.setLastConnectPort(str(c, "last_connect_port"));
        s.setLastConnectType(integer(c, "last_connect_type", -1));
        s.setRememberLoginFirstPriority(bool(c, "remember_login_first_priority"));
        s.setLoginFirstPriority(integer(c, "login_first_priority", 0));
        s.setUseAutoPort(bool(c, "use_auto_port"));
        s.setUserInputInternalPort(str(c, "user_input_internal_port"));
        s.setUserInputExternalPort(str(c, "user_input_external_port"));
        s.setHostUseInputPortMode(integer(c, "user_input_port_mode", 0));
        s.setModelName(str(c, "model_name"));
        s.setInternalModelName(str(c, "internal_model_name"));
        s.setDisplayModelName(str(c, "display_model_name"));
        s.setIsQGenie(bool(c, "is_qgenie"));
        s.setIsGuestLogin(bool(c, "is_guest_login"));
        s.setUnknownDomainIP(bool(c, "unknown_domainip"));
        s.setEnableAutoUpload(bool(c, "qsync"));
        s.setSslCertificatePass(bool(c, "ssl_certificate_stored"));
        s.setQtoken(str(c, "qtoken"));
        s.setTVRemoteServer(bool(c, "tv_remote_devices"));
        s.setHasSSLLoginPass(bool(c, "has_ssl_login_pass"));
        s.setIsNewServer(bool(c, "is_newserver"));
        s.setQid(str(c, "cloud_qid"));
        s.setDeviceId(str(c, "cloud_device_id"));
        s.setCuid(str(c, "cuid"));
        s.setTryDefaultPort(bool(c, "try_default_port"));
        s.setDeviceName(str(c, "nas_device_name"));
        s.setVlinkId(str(c, "vlink_id"));
        s.setMappedLocalPort(integer(c, "mapped_local_port", -1));
        s.setHappyGetList(str(c, "happyget_list"));
        s.setNasAuthSid(str(c, "nas_auth_sid"));
        s.setDsAuthSid(str(c, "ds_auth_sid"));
        s.setSameNasConfirmSuccess(bool(c, "same_nas_confirmed"));
        s.setMusicStationAppVersion(str(c, "music_station_version"));
        return s;
    }
}
