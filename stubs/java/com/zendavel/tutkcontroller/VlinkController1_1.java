// Replacement for the maker's cloud-link (relay) controller library (not served by any registry):
// the cloud service can't be had here, so no device is ever found through it: there is no
// connection info and no device id (not connected). Signing out drops what is held and forgets the
// account on this device.
package com.zendavel.tutkcontroller;

import android.content.Context;
import android.util.Log;

import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;

public class VlinkController1_1 extends VlinkController {

    private static final String TAG = "VlinkController1_1";

    private final Context mContext;
    private CloudDeviceConnectionInfo mConnectionInfo = null;

    public VlinkController1_1(Context context) {
        super();
        mContext = context;
    }

    /** null: the cloud has reported no connection info (not connected). */
    public synchronized CloudDeviceConnectionInfo getCloudDeviceConnectionInfo() {
        return mConnectionInfo;
    }

    public synchronized String getSearchDeviceId() {
        return mDeviceId;
    }

    public synchronized void signOutQid(QCL_CloudInfo cloudInfo, boolean clearDevices) {
        mConnectionInfo = null;
        mVlinkId = "";
        mDeviceId = "";
        QCL_QidInfoDatabaseManager accounts = new QCL_QidInfoDatabaseManager(mContext, "QG_db", null, 0);
        try {
            accounts.delete(cloudInfo.getQid());
        } finally {
            accounts.close();
        }
        Log.d(TAG, "signed out of the cloud account (was not connected)");
    }
}
