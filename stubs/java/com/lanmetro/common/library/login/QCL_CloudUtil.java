// Replacement for the maker's common library (not served by any registry): the cloud ID accounts
// stored on this device. The cloud ID service is a stand-in that gives its accounts no nick names,
// avatars or sign-in sites.
package com.lanmetro.common.library.login;

import android.content.Context;
import android.database.Cursor;

import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_MD5;

import java.io.File;

public class QCL_CloudUtil {

    private static final String DATABASE = "QG_db";

    public static String getNickInfo(Context context, String qid) {
        return readQidInfo(context, qid, "nickname");
    }

    public static String getQIDAvatarLink(Context context, String qid) {
        return readQidInfo(context, qid, "avatar_link");
    }

    public static String getSigninSiteByQid(Context context, String qid) {
        return readQidInfo(context, qid, "signin_site");
    }

    /** Where the avatar picture of the account is kept. */
    public static QCL_File getQIDIconPath(Context context, String qid) {
        if (context == null || qid == null || qid.isEmpty()) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "qid_icon");
        return new QCL_File(context, new File(dir, QCL_MD5.getMD5(qid.getBytes()) + ".png"));
    }

    public static void deleteCloudDeviceListFromDB(Context context, String qid) {
        if (context == null) {
            return;
        }
        QCL_QidInfoDatabaseManager manager = new QCL_QidInfoDatabaseManager(context, DATABASE, null, 0);
        try {
            manager.deleteCloudDevices(qid);
        } finally {
            manager.close();
        }
    }

    private static String readQidInfo(Context context, String qid, String column) {
        if (context == null || qid == null || qid.isEmpty()) {
            return "";
        }
        QCL_QidInfoDatabaseManager manager = new QCL_QidInfoDatabaseManager(context, DATABASE, null, 0);
        Cursor cursor = manager.query(qid);
        try {
            if (cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex(column));
                return value != null ? value : "";
            }
            return "";
        } finally {
            cursor.close();
            manager.close();
        }
    }
}
