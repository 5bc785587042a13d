// Replacement for the maker's cloud-link relay library (not served by any registry): the relay
// service can't be had here, so nothing is ever connected and the relay log it would record stays
// empty; this only keeps the recording switch.
package com.zendavel.qnapcloudlinkp2p;

import android.content.Context;
import android.util.Log;

public class CloudAPIController {

    private static final String TAG = "CloudAPIController";
    private static CloudAPIController sInstance = null;

    private Context mContext = null;
    private boolean mRecordLog = false;

    public static synchronized CloudAPIController getInstance() {
        if (sInstance == null) {
            sInstance = new CloudAPIController();
        }
        return sInstance;
    }

    public synchronized void SetSide(Context context) {
        mContext = context;
    }

    public synchronized void startRecordLog(Context context) {
        mContext = context;
        mRecordLog = true;
        Log.d(TAG, "relay log recording on (relay not connected)");
    }

    public synchronized void stopRecordLog() {
        mRecordLog = false;
        Log.d(TAG, "relay log recording off");
    }
}
