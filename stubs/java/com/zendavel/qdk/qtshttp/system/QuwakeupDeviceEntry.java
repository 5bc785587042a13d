// Replacement for the maker's download-service client library (not served by any registry):
// a wake-up device as the wake-up helper parses it.
package com.zendavel.qdk.qtshttp.system;

import java.util.ArrayList;

public class QuwakeupDeviceEntry {
    private String mId;
    private String mDate;
    private String mDevtype;
    private String mGroup;
    private String mIp;
    private String mMac;
    private String mMisstime;
    private String mModel;
    private String mMonitor;
    private String mName;
    private String mNetwork;
    private String mOnline;
    private String mSchedule;
    private String mTime;
    private String mType;
    private String mWol_mac;
    private ArrayList<Integer> mDates;
    private ArrayList<Integer> mDays;
    private QuwakeupGroupEntry mGroupEntry;
    private boolean mNotified;

    public String getId() {
        return mId;
    }

    public void setDates(ArrayList<Integer> dates) {
        mDates = dates;
    }

    public void setDays(ArrayList<Integer> days) {
        mDays = days;
    }

    public void setGroupEntry(QuwakeupGroupEntry groupEntry) {
        mGroupEntry = groupEntry;
    }

    public void setNotified(boolean notified) {
        mNotified = notified;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setDevtype(String devtype) {
        mDevtype = devtype;
    }

    public void setGroup(String group) {
        mGroup = group;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public void setMac(String mac) {
        mMac = mac;
    }

    public void setMisstime(String misstime) {
        mMisstime = misstime;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public void setMonitor(String monitor) {
        mMonitor = monitor;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNetwork(String network) {
        mNetwork = network;
    }

    public void setOnline(String online) {
        mOnline = online;
    }

    public void setSchedule(String schedule) {
        mSchedule = schedule;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setWol_mac(String wol_mac) {
        mWol_mac = wol_mac;
    }
}
