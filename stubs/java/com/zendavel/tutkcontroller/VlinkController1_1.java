// Replacement for the maker's cloud-link (relay) controller library (not served by any registry):
// the cloud service can't be had here, so no device is ever found through it: there is no
// connection info and no device id (not connected), and signing out only drops what is held.
package com.zendavel.tutkcontroller;

import android.content.Context;
import android.util.Log;

import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;

public class VlinkController1_1 extends VlinkController {

    private static final String TAG = "VlinkController1_1";

    private CloudDeviceConnectionInfo mConnectionInfo = null;

    public VlinkController1_1(Context context) {
        super();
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
        Log.d(TAG, "signed out of the cloud account (was not connected)");
    }
}
