// Replacement for the maker's customer-portal library (not served by any registry): a helpdesk
// case (problem report or feedback). The helpdesk cloud cannot be reached here, so submitted cases
// are kept on this device, in memory, in the order they were sent, each with its records: the
// description first, then the replies.
package com.lanmetro.customerportallibrary.dataStruct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QCP_CaseData {

    public static final int TYPE_PROBLEM = 10;
    public static final int TYPE_FEEDBACK = 11;
    public static final String STATUS_NEW = "New";

    private static final List<QCP_CaseData> sSubmitted = new ArrayList<>();
    private static int sNextId = 1;

    private String mCaseId = "";
    private int mType = TYPE_PROBLEM;
    private String mSubject = "";
    private String mDescription = "";
    private String mStatus = STATUS_NEW;
    private String mDateTime = "";
    private String mFirmware = "";
    private String mNasModel = "";
    private String mStationName = "";
    private String mStationVersion = "";
    private final List<String[]> mRecords = new ArrayList<>();

    /** Keeps the case as submitted from this device: it gets an id, the time and the status "New". */
    public static synchronized QCP_CaseData submit(QCP_CaseData data) {
        data.mCaseId = String.valueOf(sNextId++);
        data.mDateTime = now();
        data.mStatus = STATUS_NEW;
        data.mRecords.add(new String[]{data.mDescription, data.mDateTime});
        sSubmitted.add(data);
        return data;
    }

    /** The submitted case with this id, or null. */
    public static synchronized QCP_CaseData getCase(String caseId) {
        for (QCP_CaseData data : sSubmitted) {
            if (data.mCaseId.equals(caseId)) {
                return data;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date());
    }

    /** Adds a reply to the case's records. */
    public void reply(String content) {
        synchronized (QCP_CaseData.class) {
            mRecords.add(new String[]{content != null ? content : "", now()});
        }
    }

    /** The case's records, oldest first: {content, date and time}. */
    public List<String[]> getRecords() {
        synchronized (QCP_CaseData.class) {
            return new ArrayList<>(mRecords);
        }
    }

    /** The cases submitted from this device, oldest first. */
    public static synchronized List<QCP_CaseData> getSubmittedCases() {
        return new ArrayList<>(sSubmitted);
    }

    public String getCaseId() { return mCaseId; }

    public int getType() { return mType; }

    public void setType(int type) { mType = type; }

    public String getSubject() { return mSubject; }

    public void setSubject(String subject) { mSubject = subject != null ? subject : ""; }

    public String getDescription() { return mDescription; }

    public void setDescription(String description) { mDescription = description != null ? description : ""; }

    public String getStatus() { return mStatus; }

    public String getDateTime() { return mDateTime; }

    public String getFirmware() { return mFirmware; }

    public void setFirmware(String firmware) { mFirmware = firmware != null ? firmware : ""; }

    public String getNasModel() { return mNasModel; }

    public void setNasModel(String nasModel) { mNasModel = nasModel != null ? nasModel : ""; }

    public String getStationName() { return mStationName; }

    public void setStationName(String stationName) { mStationName = stationName != null ? stationName : ""; }

    public String getStationVersion() { return mStationVersion; }

    public void setStationVersion(String stationVersion) { mStationVersion = stationVersion != null ? stationVersion : ""; }
}
