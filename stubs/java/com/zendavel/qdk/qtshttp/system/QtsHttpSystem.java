// Replacement for the maker's download-service client library (not served by any registry):
// the box's system service after a login: identity and firmware from the login reply, the app
// center (package state, install, enable), volumes and pools, time zone, logout. XML replies.
package com.zendavel.qdk.qtshttp.system;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpRequest;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.system.appcenter.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.system.storagesnapshots.StorageSnapshotsPoolInfo;

import java.util.ArrayList;

public class QtsHttpSystem {
    private final QtsHttpRequest mRequest;
    private String mSid = "";
    private String mIsAdmin = "0";
    private String mQtoken = "";
    private String mCuid = "";
    private String mFWversion = "";
    private String mModelName = "";
    private String mDisplayModelName = "";
    private String mInternalModelName = "";
    private String mDeviceModelName = "";
    private String mEmergencyTryCount = "0";
    private String mEmergencyTryLimit = "0";
    private boolean mHAL = false;
    private boolean mZfs = false;

    public QtsHttpSystem(QtsHttpRequest request, String loginReply) {
        mRequest = request;
        update(loginReply);
    }

    /** Takes the values a login or system-information reply carries; absent ones are kept. */
    public void update(String reply) {
        mSid = pick(reply, "authSid", mSid);
        mIsAdmin = pick(reply, "isAdmin", mIsAdmin);
        mQtoken = pick(reply, "qtoken", mQtoken);
        mCuid = pick(reply, "cuid", mCuid);
        mFWversion = pick(QtsHttpRequest.xmlValue(reply, "firmware"), "version", mFWversion);
        mModelName = pick(reply, "modelName", mModelName);
        mDisplayModelName = pick(reply, "displayModelName", mDisplayModelName);
        mInternalModelName = pick(reply, "internalModelName", mInternalModelName);
        mDeviceModelName = pick(reply, "deviceModelName", mDeviceModelName);
        mEmergencyTryCount = pick(reply, "emergencyTryCount", mEmergencyTryCount);
        mEmergencyTryLimit = pick(reply, "emergencyTryLimit", mEmergencyTryLimit);
        mHAL = "1".equals(pick(reply, "hal", mHAL ? "1" : "0"));
        mZfs = "1".equals(pick(reply, "zfs", mZfs ? "1" : "0"));
    }

    private static String pick(String xml, String tag, String old) {
        String value = QtsHttpRequest.xmlValue(xml, tag);
        return value.isEmpty() ? old : value;
    }

    public String getSid() {
        return mSid;
    }

    public String getIsAdmin() {
        return mIsAdmin;
    }

    public String getQtoken() {
        return mQtoken;
    }

    public String getCuid() {
        return mCuid;
    }

    public String getFWversion() {
        return mFWversion;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getDisPlayModelName() {
        return mDisplayModelName;
    }

    public String getEmergencyTryCount() {
        return mEmergencyTryCount;
    }

    public String getEmergencyTryLimit() {
        return mEmergencyTryLimit;
    }

    public boolean isZfsSupport() {
        return mZfs;
    }

    public SystemInfo getSystemInfo() {
        return new SystemInfo();
    }

    /** Model and firmware of the box as its last reply gave them. */
    public class SystemInfo {
        public String getFirmwareVersion() {
            return mFWversion;
        }

        public String getModelName() {
            return mModelName;
        }

        public String getDisplayModelName() {
            return mDisplayModelName;
        }

        public String getInternalModelName() {
            return mInternalModelName;
        }

        public String getDeviceModelName() {
            return mDeviceModelName;
        }

        public boolean isHAL() {
            return mHAL;
        }
    }

    /** The box's general settings. */
    public static class SystemSetting {
        private final String mTimezone;

        SystemSetting(String timezone) {
            mTimezone = timezone;
        }

        public String getTimezone() {
            return mTimezone;
        }
    }

    /** GET with this session's sid; a reply that does not pass authorization is refused. */
    private String call(String pathAndQuery, QtsHttpCancelController cc) throws QtsHttpException {
        String reply = mRequest.get(pathAndQuery + "&sid=" + QtsHttpRequest.encode(mSid), cc);
        if (!"1".equals(QtsHttpRequest.xmlValue(reply, "authPassed"))) {
            throw new QtsHttpNotAuthorizedException("session refused", 0, 0, false);
        }
        return reply;
    }

    public SystemSetting getSystemSetting(QtsHttpCancelController cc) throws QtsHttpException {
        String reply = call("/cgi-bin/sys/sysRequest.cgi?subfunc=sys_setting", cc);
        return new SystemSetting(QtsHttpRequest.xmlValue(reply, "timezone"));
    }

    private static String qpkgName(SYSAppCenterQPKGEntry entry) {
        // type 3 is the download service package
        return entry.getQpkgType() == 3 ? "DownloadStation" : String.valueOf(entry.getQpkgType());
    }

    /** Reads the package's state from the box into entry and returns entry. */
    public <T extends SYSAppCenterQPKGEntry> T getQPKGStatus(T entry, QtsHttpCancelController cc)
            throws QtsHttpException {
        String reply = call("/cgi-bin/application/appRequest.cgi?"
                + QtsHttpRequest.query("subfunc", "qpkg", "item_name", qpkgName(entry)), cc);
        String attr = QtsHttpRequest.xmlValue(reply, "attr");
        entry.setState("1".equals(QtsHttpRequest.xmlValue(attr, "installed")),
                Boolean.valueOf(QtsHttpRequest.xmlValue(attr, "enable")),
                toInt(QtsHttpRequest.xmlValue(attr, "status"), -1),
                toInt(QtsHttpRequest.xmlValue(attr, "download_percent"), -1),
                toInt(QtsHttpRequest.xmlValue(attr, "install_percent"), -1));
        return entry;
    }

    public boolean installQPKG(SYSAppCenterQPKGEntry entry, String volume, QtsHttpCancelController cc)
            throws QtsHttpException {
        String reply = call("/cgi-bin/application/appRequest.cgi?" + QtsHttpRequest.query("subfunc", "qpkg",
                "apply", "2", "qname", qpkgName(entry), "volume", volume), cc);
        return "1".equals(QtsHttpRequest.xmlValue(reply, "result"));
    }

    public boolean enableQPKG(SYSAppCenterQPKGEntry entry, QtsHttpCancelController cc) throws QtsHttpException {
        String reply = call("/cgi-bin/application/appRequest.cgi?" + QtsHttpRequest.query("subfunc", "qpkg",
                "apply", "3", "qname", qpkgName(entry)), cc);
        return "1".equals(QtsHttpRequest.xmlValue(reply, "result"));
    }

    public ArrayList<SYSAvailableAppEntry> getAvailableAppsList(QtsHttpCancelController cc) throws QtsHttpException {
        String reply = call("/cgi-bin/application/appRequest.cgi?subfunc=qpkg&available=1", cc);
        ArrayList<SYSAvailableAppEntry> list = new ArrayList<>();
        for (String item : QtsHttpRequest.xmlBlocks(reply, "qItem")) {
            list.add(new SYSAvailableAppEntry(QtsHttpRequest.xmlValue(item, "name"),
                    toInt(QtsHttpRequest.xmlValue(item, "volumeSelectable"), 0)));
        }
        return list;
    }

    /** The list is typed as the caller's volume class (both names are the same class). */
    @SuppressWarnings("unchecked")
    public <T extends com.zendavel.qdk.qtshttp.system.storagesnapshots.SYSVolumeInfo> ArrayList<T> getVolumeInfo(
            QtsHttpCancelController cc) throws QtsHttpException {
        String reply = call("/cgi-bin/disk/diskRequest.cgi?subfunc=volume_list", cc);
        ArrayList<SYSVolumeInfo> list = new ArrayList<>();
        for (String volume : QtsHttpRequest.xmlBlocks(reply, "volume")) {
            list.add(new SYSVolumeInfo(QtsHttpRequest.xmlValue(volume, "volumeNumber"),
                    QtsHttpRequest.xmlValue(volume, "volumeLabel"),
                    toInt(QtsHttpRequest.xmlValue(volume, "volumeStatus"), -1)));
        }
        return (ArrayList<T>) (ArrayList<?>) list;
    }

    public ArrayList<StorageSnapshotsPoolInfo> getStorageSnapshotsPoolInfoList(QtsHttpCancelController cc)
            throws QtsHttpException {
        String reply = call("/cgi-bin/disk/diskRequest.cgi?subfunc=pool_list", cc);
        ArrayList<StorageSnapshotsPoolInfo> list = new ArrayList<>();
        for (String pool : QtsHttpRequest.xmlBlocks(reply, "pool")) {
            list.add(new StorageSnapshotsPoolInfo(QtsHttpRequest.xmlValue(pool, "poolID")));
        }
        return list;
    }

    /** Ends the session on the box; a failure only leaves the session to expire there. */
    public void logout() {
        try {
            mRequest.get("/cgi-bin/authLogout.cgi?" + QtsHttpRequest.query("sid", mSid), null);
        } catch (QtsHttpException e) {
            // nothing more to do
        }
        mSid = "";
    }

    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
