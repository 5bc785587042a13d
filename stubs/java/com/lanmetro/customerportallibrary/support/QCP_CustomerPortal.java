// Replacement for the maker's customer-portal library (not served by any registry): opens the help
// desk with the box details. The help desk needs a cloud ID, so start() opens the subclass's
// sign-in page, which goes on once an account is signed in.
package com.lanmetro.customerportallibrary.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

public abstract class QCP_CustomerPortal {

    public static final String EXTRA_PORTAL_MODE = "customer_portal_mode";
    public static final String EXTRA_FIRMWARE = "firmware";
    public static final String EXTRA_NAS_MODEL = "nasModel";
    public static final String EXTRA_NAS_DISPLAY = "nasDisplay";
    public static final String EXTRA_STATION_NAME = "stationName";
    public static final String EXTRA_STATION_VERSION = "stationVersion";

    private final int mMode;
    private String mFirmware = "";
    private String mNasModel = "";
    private String mNasDisplay = "";
    private String mStationName = "";
    private String mStationVersion = "";

    public QCP_CustomerPortal(int mode) {
        mMode = mode;
    }

    public void setFirmware(String firmware) { mFirmware = firmware; }

    public void setNasModel(String nasModel) { mNasModel = nasModel; }

    public void setNasDisplay(String nasDisplay) { mNasDisplay = nasDisplay; }

    public void setStationName(String stationName) { mStationName = stationName; }

    public void setStationVersion(String stationVersion) { mStationVersion = stationVersion; }

    /** An intent carrying the portal mode and the box details. */
    public Intent createIntentWithData() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PORTAL_MODE, mMode);
        intent.putExtra(EXTRA_FIRMWARE, mFirmware);
        intent.putExtra(EXTRA_NAS_MODEL, mNasModel);
        intent.putExtra(EXTRA_NAS_DISPLAY, mNasDisplay);
        intent.putExtra(EXTRA_STATION_NAME, mStationName);
        intent.putExtra(EXTRA_STATION_VERSION, mStationVersion);
        return intent;
    }

    /** Points the intent at the cloud ID sign-in page. */
    public abstract void setQidLoginIntent(Context context, Intent intent);

    /** Starts loading the signed-in account's details, then the help desk. */
    public abstract void setGetQidInfoTask(Context context, String id, String token, String refreshToken,
                                           Class<?> nextActivity);

    /** Same as setGetQidInfoTask, with the account in a ContentValues (qid, access_token, refresh_token). */
    protected void startGetQidInfoTask(Context context, ContentValues cv, Class<?> nextActivity) {
        setGetQidInfoTask(context, cv.getAsString("qid"), cv.getAsString("access_token"),
                cv.getAsString("refresh_token"), nextActivity);
    }

    /** Opens the help desk, beginning with the cloud ID sign-in page. */
    public void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = createIntentWithData();
        setQidLoginIntent(context, intent);
        if (intent.getComponent() == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
