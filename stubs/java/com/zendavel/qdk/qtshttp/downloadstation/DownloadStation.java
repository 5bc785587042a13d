// Replacement for the maker's download-service client library (not served by any registry):
// the download service of a box after login. Every call is
// /downloadstation/V4/<Module>/<Action>?<params>&sid=<sid> (GET, or a form / multipart POST) and
// the JSON reply carries an integer "error", 0 = ok. Errors: 2 wrong user or password,
// 3 permission denied, 4 session refused, 5 service not enabled, 6 no such item,
// 8196 task already exists, 12288 URL scheme not supported, 20482 / 20483 temp / destination
// folder missing, 24588 URL not parsed.
package com.zendavel.qdk.qtshttp.downloadstation;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpRequest;
import com.zendavel.qdk.qtshttp.exception.Qget.QtsNoTaskAvailableException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPermissionDeniedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpTaskFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpWrongPasswordException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DownloadStation {
    private static final String BASE = "/downloadstation/V4/";
    private static final String[] STATUS_FILTERS = {"all", "downloading", "paused", "stopped", "completed"};

    private QtsHttpRequest mRequest;
    private final String mSid;
    private final String mUserName;
    private final boolean mAdmin;

    private DownloadStation(QtsHttpRequest request, String sid, String userName, boolean admin) {
        mRequest = request;
        mSid = sid;
        mUserName = userName;
        mAdmin = admin;
    }

    /** Logs in to the download service of the box request points at. */
    public static DownloadStation login(QtsHttpRequest request, String user, String password,
                                        QtsHttpCancelController cc) throws QtsHttpException {
        JSONObject reply = parse(request.get(BASE + "Misc/Login?" + QtsHttpRequest.query("user", user,
                "pass", QtsHttpRequest.encodePassword(password)), cc), "Misc/Login");
        return new DownloadStation(request, reply.optString("sid"), reply.optString("user", user),
                reply.optInt("is_admin") == 1);
    }

    public String getSid() {
        return mSid;
    }

    public String getUserName() {
        return mUserName;
    }

    public boolean isAdmin() {
        return mAdmin;
    }

    /** Points this login at another address of the same box. */
    public void updateHostNameAndPort(String hostName, boolean ssl, int port) {
        mRequest = mRequest.retarget(hostName, ssl, port);
    }

    private static JSONObject parse(String text, String action) throws QtsHttpException {
        JSONObject reply;
        try {
            reply = new JSONObject(text);
        } catch (JSONException e) {
            throw new QtsHttpException(action + ": not a JSON reply");
        }
        int error = reply.optInt("error", -1);
        switch (error) {
            case 0:
                return reply;
            case 2:
                throw new QtsHttpWrongPasswordException(action);
            case 3:
                throw new QtsHttpPermissionDeniedException(action);
            case 4:
                throw new QtsHttpNotAuthorizedException(action + ": session refused", 0, 0, false);
            case 5:
                throw new QtsHttpStationNotEnabledException(action);
            default:
                throw new QtsHttpTaskFailedException(String.valueOf(error));
        }
    }

    private JSONObject get(String action, String query, QtsHttpCancelController cc) throws QtsHttpException {
        String sid = QtsHttpRequest.query("sid", mSid);
        return parse(mRequest.get(BASE + action + "?" + (query.isEmpty() ? sid : query + "&" + sid), cc), action);
    }

    private JSONObject post(String action, String form, QtsHttpCancelController cc) throws QtsHttpException {
        String sid = QtsHttpRequest.query("sid", mSid);
        return parse(mRequest.post(BASE + action, form.isEmpty() ? sid : form + "&" + sid, cc), action);
    }

    private static JSONArray data(JSONObject reply) {
        JSONArray data = reply.optJSONArray("data");
        return data == null ? new JSONArray() : data;
    }

    // ---- Misc

    public DSServerInfo getDownloadStationInfo(QtsHttpCancelController cc) throws QtsHttpException {
        JSONObject env = get("Misc/Env", "", cc);
        return new DSServerInfo(env.optString("firmware"), env.optString("app_version"));
    }

    public String getMACAddress0(QtsHttpCancelController cc) throws QtsHttpException {
        return get("Misc/Env", "", cc).optString("mac");
    }

    /** The box's LAN addresses. */
    public ArrayList<String> getDomainIPList(QtsHttpCancelController cc) throws QtsHttpException {
        ArrayList<String> list = new ArrayList<>();
        JSONObject ip = get("Misc/Env", "", cc).optJSONObject("ip");
        JSONArray internal = ip == null ? null : ip.optJSONArray("internal");
        for (int i = 0; internal != null && i < internal.length(); i++) {
            list.add(internal.optString(i));
        }
        return list;
    }

    /** path "/" lists the shares; "Download" or "/Download" lists its sub-folders. */
    public DSFolderListInfo getFolderList(String path, QtsHttpCancelController cc) throws QtsHttpException {
        JSONArray data = data(get("Misc/Folder", QtsHttpRequest.query("path", path), cc));
        DSFolderListInfo info = new DSFolderListInfo();
        for (int i = 0; i < data.length(); i++) {
            JSONObject folder = data.optJSONObject(i);
            info.mFolderList.add(new DSFolderEntry(folder.optString("name"), folder.optString("path")));
        }
        return info;
    }

    public DSConfig getDownloadStationConfig(QtsHttpCancelController cc) throws QtsHttpException {
        JSONObject s = get("Misc/Setting", "", cc);
        DSConfig config = new DSConfig();
        config.mGlobal.mScheduleEnable = s.optInt("schedule_enable") == 1;
        config.mGlobal.mSearchEnable = s.optInt("search_enable") == 1;
        for (int day = 0; day < 7; day++) {
            config.mGlobal.mSchedule[day] = s.optString("schedule" + day);
        }
        config.mHttp.mMaxConcurrentDownload = s.optInt("http_max_task");
        config.mHttp.mMaxDownloadRate = s.optInt("http_max_rate");
        config.mFtp.mMaxConcurrentDownload = s.optInt("ftp_max_task");
        config.mFtp.mMaxDownloadRate = s.optInt("ftp_max_rate");
        config.mBt.mMaxConcurrentDownload = s.optInt("bt_max_task");
        config.mBt.mMaxUploadRate = s.optInt("bt_max_up_rate");
        config.mBt.mMaxDownloadRate = s.optInt("bt_max_down_rate");
        config.mBt.mTorrentMaxUploadRate = s.optInt("bt_torrent_max_up_rate");
        config.mBt.mMaxConnection = s.optInt("bt_max_conn");
        config.mBt.mTorrentMaxConnection = s.optInt("bt_torrent_max_conn");
        config.mBt.mShareRate = s.optDouble("bt_share_rate", 0);
        config.mBt.mShareTime = s.optInt("bt_share_time");
        config.mRss.mRSSEnable = s.optInt("rss_enable") == 1;
        config.mRss.mCheckUpdateTime = s.optInt("rss_update_time");
        return config;
    }

    public void setDownloadStationConfig(DSConfig config, QtsHttpCancelController cc) throws QtsHttpException {
        DSGlobalProperty g = config.getGlobalProperty();
        StringBuilder form = new StringBuilder(QtsHttpRequest.query(
                "schedule_enable", g.isScheduleEnable() ? "1" : "0",
                "search_enable", g.isSearchEnable() ? "1" : "0",
                "http_max_task", "" + config.getHTTPProperty().getMaxConcurrentDownload(),
                "http_max_rate", "" + config.getHTTPProperty().getMaxDownloadRate(),
                "ftp_max_task", "" + config.getFTPProperty().getMaxConcurrentDownload(),
                "ftp_max_rate", "" + config.getFTPProperty().getMaxDownloadRate(),
                "bt_max_task", "" + config.getBTProperty().getMaxConcurrentDownload(),
                "bt_max_up_rate", "" + config.getBTProperty().getMaxUploadRate(),
                "bt_max_down_rate", "" + config.getBTProperty().getMaxDownloadRate(),
                "bt_torrent_max_up_rate", "" + config.getBTProperty().getTorrentMaxUploadRate(),
                "bt_max_conn", "" + config.getBTProperty().getMaxConnection(),
                "bt_torrent_max_conn", "" + config.getBTProperty().getTorrentMaxConnection(),
                "bt_share_rate", "" + config.getBTProperty().getShareRate(),
                "bt_share_time", "" + config.getBTProperty().getShareTime(),
                "rss_enable", config.getRSSProperty().isRSSEnable() ? "1" : "0",
                "rss_update_time", "" + config.getRSSProperty().getCheckUpdateTime()));
        for (int day = 0; day < 7; day++) {
            form.append('&').append(QtsHttpRequest.query("schedule" + day, g.getSchedule(day)));
        }
        post("Misc/SetSetting", form.toString(), cc);
    }

    // ---- Task

    private DSTaskInfo queryTasks(int offset, int limit, String status, QtsHttpCancelController cc)
            throws QtsHttpException {
        JSONObject reply = get("Task/Query", QtsHttpRequest.query("type", "all", "status", status,
                "from", "" + offset, "limit", "" + limit), cc);
        DSTaskInfo info = new DSTaskInfo();
        info.mTotal = reply.optInt("total");
        info.mTotalDownloadRate = reply.optInt("total_down");
        info.mTotalUploadRate = reply.optInt("total_up");
        JSONArray data = data(reply);
        for (int i = 0; i < data.length(); i++) {
            JSONObject t = data.optJSONObject(i);
            DSTaskEntry e = new DSTaskEntry();
            e.mTaskID = t.optString("hash");
            e.mSource = t.optString("source");
            e.mTaskState = t.optInt("state");
            e.mProgress = t.optInt("progress");
            e.mSize = t.optDouble("size", 0);
            e.mDownloadSize = t.optLong("down_size");
            e.mDownloadRate = t.optInt("down_rate");
            e.mUploadRate = t.optInt("up_rate");
            e.mShare = t.optDouble("share", 0);
            e.mCreateTime = t.optString("create_time");
            e.mFinishTime = t.optString("finish_time");
            e.mActivityTime = t.optInt("activity_time");
            e.mEta = t.optInt("eta");
            e.mSeeds = t.optInt("seeds");
            e.mPeers = t.optInt("peers");
            e.mUsername = t.optString("username");
            e.mPath = t.optString("path");
            e.mError = t.optInt("error");
            info.mList.add(e);
        }
        return info;
    }

    /** limit 0 = all tasks from offset on. */
    public DSTaskInfo getAllTaskList(int offset, int limit, QtsHttpCancelController cc) throws QtsHttpException {
        return queryTasks(offset, limit, "all", cc);
    }

    /** status: 0 all, 1 downloading, 2 paused, 3 stopped, 4 completed. */
    public DSTaskInfo getTaskList(int offset, int limit, int status, QtsHttpCancelController cc)
            throws QtsHttpException {
        String filter = status >= 0 && status < STATUS_FILTERS.length ? STATUS_FILTERS[status] : "all";
        return queryTasks(offset, limit, filter, cc);
    }

    public int getTaskCount(int offset, int limit, QtsHttpCancelController cc) throws QtsHttpException {
        return queryTasks(offset, limit, "all", cc).getTotal();
    }

    /** Number of tasks and total rates. */
    public DSTaskInfo getTotalTaskStatus(QtsHttpCancelController cc) throws QtsHttpException {
        return queryTasks(0, 0, "all", cc);
    }

    private static String ids(boolean all, ArrayList<DSTaskEntry> tasks) {
        if (all) {
            return QtsHttpRequest.query("all", "1");
        }
        StringBuilder sb = new StringBuilder();
        for (DSTaskEntry task : tasks) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(task.getTaskID());
        }
        return QtsHttpRequest.query("hash", sb.toString());
    }

    public void startTask(boolean all, ArrayList<DSTaskEntry> tasks, QtsHttpCancelController cc)
            throws QtsHttpException {
        get("Task/Start", ids(all, tasks), cc);
    }

    public void stopTask(boolean all, ArrayList<DSTaskEntry> tasks, QtsHttpCancelController cc)
            throws QtsHttpException {
        get("Task/Stop", ids(all, tasks), cc);
    }

    /** index is not used by the box. */
    public void pauseTask(boolean all, ArrayList<DSTaskEntry> tasks, int index, QtsHttpCancelController cc)
            throws QtsHttpException {
        get("Task/Pause", ids(all, tasks), cc);
    }

    /** With all, onlyCompleted limits the removal to finished tasks; deleteData also deletes files. */
    public void removeTask(boolean all, ArrayList<DSTaskEntry> tasks, boolean onlyCompleted, boolean deleteData,
                           QtsHttpCancelController cc) throws QtsHttpException {
        get("Task/Remove", ids(all, tasks) + "&" + QtsHttpRequest.query("completed", onlyCompleted ? "1" : "0",
                "clean", deleteData ? "1" : "0"), cc);
    }

    public void setTaskPriority(DSTaskEntry task, int priority, QtsHttpCancelController cc) throws QtsHttpException {
        get("Task/Priority", QtsHttpRequest.query("hash", task.getTaskID(), "priority", "" + priority), cc);
    }

    /** Adds one task per URL; user / password are the remote site's login, "" for none. */
    public void addURLTask(ArrayList<String> urls, String tempFolder, String destFolder, String user, String password,
                           String category, QtsHttpCancelController cc) throws QtsHttpException {
        StringBuilder form = new StringBuilder(QtsHttpRequest.query("temp", tempFolder, "move", destFolder,
                "user", user, "pass", password, "category", category));
        for (String url : urls) {
            form.append('&').append(QtsHttpRequest.query("url", url));
        }
        post("Task/AddUrl", form.toString(), cc);
    }

    /** Uploads the local .torrent file at path. */
    public DSFileInfo addTorrentTask(String path, String tempFolder, String destFolder, QtsHttpCancelController cc)
            throws QtsHttpException {
        File file = new File(path);
        byte[] data;
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            data = buffer.toByteArray();
        } catch (IOException e) {
            throw new QtsHttpException("cannot read " + path);
        }
        String text = mRequest.postFile(BASE + "Task/AddTorrent", new String[]{"temp", tempFolder, "move", destFolder,
                "sid", mSid}, "bt", file.getName(), data, cc);
        JSONObject reply;
        try {
            reply = parse(text, "Task/AddTorrent");
        } catch (QtsHttpTaskFailedException e) {
            if ("8196".equals(e.getMessage())) {
                throw new QtsNoTaskAvailableException("task already exists");
            }
            throw e;
        }
        return new DSFileInfo(reply.optString("hash"), reply.optString("name"));
    }

    // ---- BT search

    public List<DSAddonEntry> getAddonList(boolean enabledOnly, QtsHttpCancelController cc) throws QtsHttpException {
        JSONArray data = data(get("Addon/Query", QtsHttpRequest.query("enabled", enabledOnly ? "1" : "0"), cc));
        List<DSAddonEntry> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject addon = data.optJSONObject(i);
            list.add(new DSAddonEntry(addon.optString("name"), addon.optInt("enabled") == 1));
        }
        return list;
    }

    public List<DSSearchBTResultEntry> getSearchBTList(DSAddonEntry addon, String keyword, String from, int limit,
                                                       QtsHttpCancelController cc) throws QtsHttpException {
        JSONArray data = data(get("BTSearch/Search", QtsHttpRequest.query("addon", addon.getName(),
                "keyword", keyword, "from", from, "limit", "" + limit), cc));
        List<DSSearchBTResultEntry> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject hit = data.optJSONObject(i);
            DSSearchBTResultEntry e = new DSSearchBTResultEntry();
            e.mName = hit.optString("name");
            e.mTime = hit.optString("time");
            e.mCategory = hit.optString("category");
            e.mSize = hit.optLong("size");
            e.mSeeds = hit.optInt("seeds");
            e.mPeers = hit.optInt("peers");
            e.mSrc = hit.optString("src");
            e.mLink = hit.optString("link");
            e.mWebPage = hit.optString("page");
            list.add(e);
        }
        return list;
    }

    // ---- RSS

    private static String rssForm(DSRSSEntry e) {
        return QtsHttpRequest.query("title", e.mTitle, "source", e.mSource, "temp", e.mTempFolder,
                "move", e.mDestFolder);
    }

    public ArrayList<DSRSSEntry> getRSSList(QtsHttpCancelController cc) throws QtsHttpException {
        JSONArray data = data(get("RSS/Query", "", cc));
        ArrayList<DSRSSEntry> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject f = data.optJSONObject(i);
            DSRSSEntry e = new DSRSSEntry();
            e.mRSSHash = f.optString("hash");
            e.mTitle = f.optString("title");
            e.mSource = f.optString("source");
            e.mOwnerName = f.optString("owner");
            e.mTempFolder = f.optString("temp");
            e.mDestFolder = f.optString("move");
            list.add(e);
        }
        return list;
    }

    public void addRSS(DSRSSEntry entry, QtsHttpCancelController cc) throws QtsHttpException {
        post("RSS/Add", rssForm(entry), cc);
    }

    /** Changes label, URL and folders of the feed with entry's hash. */
    public void updateRSS(DSRSSEntry entry, QtsHttpCancelController cc) throws QtsHttpException {
        post("RSS/Update", rssForm(entry) + "&" + QtsHttpRequest.query("hash", entry.mRSSHash), cc);
    }

    /** Has the box read the feed again. */
    public void updateRSSFeed(DSRSSEntry entry, QtsHttpCancelController cc) throws QtsHttpException {
        get("RSS/Refresh", QtsHttpRequest.query("hash", entry.mRSSHash), cc);
    }

    public void removeRSS(DSRSSEntry entry, QtsHttpCancelController cc) throws QtsHttpException {
        get("RSS/Remove", QtsHttpRequest.query("hash", entry.mRSSHash), cc);
    }

    /** The items of all feeds; each names its feed's hash. */
    public ArrayList<DSRSSFeedEntry> getRSSFeedList(QtsHttpCancelController cc) throws QtsHttpException {
        JSONArray data = data(get("RSS/QueryItem", "", cc));
        ArrayList<DSRSSFeedEntry> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            DSRSSFeedEntry e = new DSRSSFeedEntry();
            e.mRSSHash = item.optString("hash");
            e.mFeedTitle = item.optString("title");
            e.mFeedSource = item.optString("source");
            e.mFeedState = item.optInt("state");
            list.add(e);
        }
        return list;
    }

    private static String jobForm(DSRSSJobEntry j) {
        return QtsHttpRequest.query("hash", j.mRssHash, "title", j.mTitle, "inclusion", j.mInclusion,
                "exclusion", j.mExclusion, "quality", "" + j.mQuality, "episode", j.mEpisode,
                "episode_enable", j.mEpisodeFilterEnable ? "1" : "0", "interval", "" + j.mInterval);
    }

    public ArrayList<DSRSSJobEntry> getRSSJobList(DSRSSEntry feed, QtsHttpCancelController cc)
            throws QtsHttpException {
        JSONArray data = data(get("RSS/QueryJob", QtsHttpRequest.query("hash", feed.mRSSHash), cc));
        ArrayList<DSRSSJobEntry> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject job = data.optJSONObject(i);
            DSRSSJobEntry e = new DSRSSJobEntry();
            e.mRssHash = job.optString("hash");
            e.mJobHash = job.optString("job_hash");
            e.mTitle = job.optString("title");
            e.mInclusion = job.optString("inclusion");
            e.mExclusion = job.optString("exclusion");
            e.mQuality = job.optInt("quality");
            e.mEpisode = job.optString("episode");
            e.mEpisodeFilterEnable = job.optInt("episode_enable") == 1;
            e.mInterval = job.optInt("interval");
            list.add(e);
        }
        return list;
    }

    public void addRSSJob(DSRSSJobEntry job, QtsHttpCancelController cc) throws QtsHttpException {
        post("RSS/AddJob", jobForm(job), cc);
    }

    public void updateRSSJob(DSRSSJobEntry job, QtsHttpCancelController cc) throws QtsHttpException {
        post("RSS/UpdateJob", jobForm(job) + "&" + QtsHttpRequest.query("job_hash", job.mJobHash), cc);
    }

    public void removeRSSJob(DSRSSJobEntry job, QtsHttpCancelController cc) throws QtsHttpException {
        get("RSS/RemoveJob", QtsHttpRequest.query("job_hash", job.mJobHash), cc);
    }

    // ---- remote-site accounts

    private static String accountForm(DSTargetAccountEntry a) {
        return QtsHttpRequest.query("type", a.mType, "host", a.mHost, "user", a.mUserName, "pass", a.mPassword);
    }

    public ArrayList<DSTargetAccountEntry> getTargetAccountList(QtsHttpCancelController cc) throws QtsHttpException {
        JSONArray data = data(get("Account/Query", "", cc));
        ArrayList<DSTargetAccountEntry> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject account = data.optJSONObject(i);
            DSTargetAccountEntry e = new DSTargetAccountEntry();
            e.mId = account.optString("id");
            e.mType = account.optString("type");
            e.mHost = account.optString("host");
            e.mUserName = account.optString("user");
            e.mPassword = account.optString("pass");
            list.add(e);
        }
        return list;
    }

    public void addTargetAccount(DSTargetAccountEntry account, QtsHttpCancelController cc) throws QtsHttpException {
        post("Account/Add", accountForm(account), cc);
    }

    public void updateTargetAccount(DSTargetAccountEntry account, QtsHttpCancelController cc)
            throws QtsHttpException {
        post("Account/Update", accountForm(account) + "&" + QtsHttpRequest.query("id", account.mId), cc);
    }

    public void removeTargetAccount(DSTargetAccountEntry account, QtsHttpCancelController cc)
            throws QtsHttpException {
        get("Account/Remove", QtsHttpRequest.query("id", account.mId), cc);
    }
}
