// Replacement for the maker's login-manager library (not served by any registry): the cloud
// devices listed for the cloud ID accounts on this device. Cloud ID sign-in is not available
// here, so the list only holds what was stored locally (normally nothing).
package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.Context;
import android.database.Cursor;

import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

public class QBW_QidController {

    private static final String DATABASE = "QG_db";

    private final Context mContext;

    public QBW_QidController(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public int getCloudDeviceListCount() {
        QCL_QidInfoDatabaseManager manager = new QCL_QidInfoDatabaseManager(mContext, DATABASE, null, 0);
        Cursor cursor = manager.queryCloudDevices();
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
            manager.close();
        }
    }

    /**
     * When a listed cloud device is the same box as server (same cuid or device name), binds the
     * server to it (cloud ID, device ID, relay ID). Returns the server.
     */
    public QCL_Server updateSimilarCloudDeviceToServer(QCL_Server server) {
        if (server == null) {
            return null;
        }
        String deviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(server);
        QCL_QidInfoDatabaseManager manager = new QCL_QidInfoDatabaseManager(mContext, DATABASE, null, 0);
        Cursor cursor = manager.queryCloudDevices();
        try {
            while (cursor.moveToNext()) {
                String cuid = cursor.getString(cursor.getColumnIndex("cuid"));
                String name = cursor.getString(cursor.getColumnIndex("device_name"));
                boolean sameCuid = cuid != null && !cuid.isEmpty() && cuid.equalsIgnoreCase(server.getCuid());
                boolean sameName = name != null && !name.isEmpty() && name.equalsIgnoreCase(deviceName);
                if (sameCuid || sameName) {
                    server.setQid(cursor.getString(cursor.getColumnIndex("qid")));
                    server.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
                    server.setVlinkId(cursor.getString(cursor.getColumnIndex("vlink_id")));
                    break;
                }
            }
        } finally {
            cursor.close();
            manager.close();
        }
        return server;
    }
}
