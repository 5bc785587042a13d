/*
 * Keeps the latest reply of each download service query in its own field, filled by whoever ran
 * the query and read back by the screens. Nothing is computed here. Each setter replaces its slot
 * outright and each getter returns that same reference, so a list taken from a getter is the
 * stored one, and changes made to it show in this object. A null slot means no reply has been
 * stored yet, so readers must check for null.
 */
package com.zendavel.com.qgetpro;

import com.zendavel.qdk.qtshttp.downloadstation.DSAddonEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSConfig;
import com.zendavel.qdk.qtshttp.downloadstation.DSFolderListInfo;
import com.zendavel.qdk.qtshttp.downloadstation.DSRSSEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSRSSFeedEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSRSSJobEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSSearchBTResultEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSServerInfo;
import com.zendavel.qdk.qtshttp.downloadstation.DSTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the results DownloadStationWrapper fetched from the download service, one slot per query.
 * A slot stays null until its query has succeeded once.
 */
public class DownloadStationWrapperData {
    private DSServerInfo serverInfo = null;
    /**
     * These four slots are typed Object and nothing here casts them, so only the callers know what
     * they hold.
     */
    private Object nasInfo = null;
    private Object targetAccountList = null;
    private Object taskCount = null;
    private Object totalTaskStatus = null;
    private DSConfig config = null;
    private DSTaskInfo taskInfo = null;
    private DSFolderListInfo folderListInfo = null;
    private ArrayList<DSRSSEntry> rssList = null;
    private ArrayList<DSRSSFeedEntry> rssFeedList = null;
    private ArrayList<DSRSSJobEntry> rssJobList = null;
    private List<DSAddonEntry> addonEntryList = null;
    private List<DSSearchBTResultEntry> dsSearchBTResultEntryList = null;

    public void setServerInfo(DSServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public void setNasInfo(Object nasInfo) {
        this.nasInfo = nasInfo;
    }

    public void setTargetAccountList(Object targetAccountList) {
        this.targetAccountList = targetAccountList;
    }

    public void setTaskCount(Object taskCount) {
        this.taskCount = taskCount;
    }

    public void setTotalTaskStatus(Object totalTaskStatus) {
        this.totalTaskStatus = totalTaskStatus;
    }

    public DSConfig getConfig() {
        return config;
    }

    public void setConfig(DSConfig config) {
        this.config = config;
    }

    /**
     * Reads and writes the taskInfo field under the name getTaksInfo and setTaksInfo, so callers
     * must use that spelling.
     */
    public DSTaskInfo getTaksInfo() {
        return taskInfo;
    }

    public void setTaksInfo(DSTaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    public DSFolderListInfo getFolderListInfo() {
        return folderListInfo;
    }

    public void setFolderListInfo(DSFolderListInfo folderListInfo) {
        this.folderListInfo = folderListInfo;
    }

    public ArrayList<DSRSSEntry> getRssList() {
        return rssList;
    }

    public void setRssList(ArrayList<DSRSSEntry> rssList) {
        this.rssList = rssList;
    }

    public ArrayList<DSRSSFeedEntry> getRssFeedList() {
        return rssFeedList;
    }

    public void setRssFeedList(ArrayList<DSRSSFeedEntry> rssFeedList) {
        this.rssFeedList = rssFeedList;
    }

    public ArrayList<DSRSSJobEntry> getRssJobList() {
        return rssJobList;
    }

    public void setRssJobList(ArrayList<DSRSSJobEntry> rssJobList) {
        this.rssJobList = rssJobList;
    }

    public List<DSAddonEntry> getAddonEntryList() {
        return addonEntryList;
    }

    public void setAddonEntryList(List<DSAddonEntry> addonEntryList) {
        this.addonEntryList = addonEntryList;
    }

    public List<DSSearchBTResultEntry> getDsSearchBTResultEntryList() {
        return dsSearchBTResultEntryList;
    }

    /**
     * The raw List parameter lets any list in unchecked. Callers must pass only
     * DSSearchBTResultEntry elements, because a wrong element type fails with ClassCastException
     * only when it is read through the getter.
     */
    @SuppressWarnings("unchecked")
    public void setDsSearchBTResultEntryList(List dsSearchBTResultEntryList) {
        this.dsSearchBTResultEntryList = dsSearchBTResultEntryList;
    }
}
