/*
 * Checks that the temporary and destination folder paths saved for the current server still exist
 * on the Download Station, and replaces any path it cannot confirm with a default folder.
 * doInBackground runs setupFolderPath once for each preference key. setupFolderPath lists the
 * saved path's parent through getFolderList, then searches that listing. getDefaultPath lists the
 * root the same way. Every listing overwrites the folder list held in the shared
 * DownloadStationWrapperData, so each listing must be read straight after the call that produced
 * it.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSFolderEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSFolderListInfo;
import com.lanmetro.debugtools.DebugLog;

public class DSBaseFolderAsyncTask extends AsyncTask<Void, Void, Void> {
    private DownloadStationWrapper mDsWrapper;
    private Context mContext;
    private GlobalSettingsApplication mSettings;
    private DownloadStationWrapperData mDownloadStationWrapperData;
    /**
     * Root folder that getDefaultPath lists when choosing a fallback.
     */
    private final String BASE_PATH = "/";

    public DSBaseFolderAsyncTask(DownloadStationWrapper dsWrapper, DownloadStationWrapperData data, Context context,
                                 GlobalSettingsApplication settings) {
        mDsWrapper = dsWrapper;
        mDownloadStationWrapperData = data;
        mContext = context;
        mSettings = settings;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // DsAddTaskUrlV4AsyncTask reads this same preferences file. Each key ends with the server
        // id, so each server keeps its own pair of paths.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("qfile_preferences", 0);
        String key = "temp_folder_path-" + mSettings.getServerId();
        setupFolderPath(sharedPreferences, key);

        key = "dest_folder_path-" + mSettings.getServerId();
        setupFolderPath(sharedPreferences, key);
        return null;
    }

    /**
     * Returns -1 for a null path or when the wrapper throws, and otherwise the wrapper's code.
     * Callers treat only 0 as a usable listing.
     */
    private int getFolderList(String dest_path) {
        int result = -1;

        if (dest_path == null) {
            return result;
        }

        try {
            result = mDsWrapper.getFolderList(mDownloadStationWrapperData, dest_path, new QtsHttpCancelController());
            DebugLog.log("" + result);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return result;
    }

    /**
     * Example: a saved "/Public/Movies" gives index 7 and parent "/Public". That folder is listed,
     * and "Public/Movies" is then compared case-insensitively with each entry path. A saved
     * "/Download" gives index 0, so the parent stays "/".
     */
    private void setupFolderPath(SharedPreferences sharedPreferences, String key) {
        int result = -1;
        if (sharedPreferences.contains(key)) {
            String destPath = sharedPreferences.getString(key, null);
            int index = destPath.lastIndexOf('/');
            String qts_path_string = "/";

            // Index 0 (path directly under root) or -1 (no slash) keeps the root as the parent.
            if (index > 0) {
                qts_path_string = destPath.substring(0, index);
            }
            int folderListResult = getFolderList(qts_path_string);
            if (folderListResult == 0) {
                if (destPath.startsWith("/")) {
                    destPath = destPath.substring(1);
                }
                // The saved path is valid only if it is found in its parent folder's listing
                DSFolderListInfo tmp = mDownloadStationWrapperData.getFolderListInfo();
                if (tmp != null && tmp.getFolderList() != null) {
                    for (DSFolderEntry entry : tmp.getFolderList()) {
                        String path = entry.getPath();
                        if (path.equalsIgnoreCase(destPath)) {
                            result = 0;
                            break;
                        }
                    }
                }
            } else {
                // A failed listing carries its non-zero code forward, which forces the fallback
                // below.
                result = folderListResult;
            }
        }
        // result is still -1 when the key was never saved, so a missing preference also gets a
        // default. If no default can be found, the stored value is left as it is.
        if (result != 0) {
            String folder = getDefaultPath();
            if (folder != null) {
                Utility.saveSharedPrefrenceData(mContext, key, folder);
            }
        }
    }

    /**
     * Returns the first root entry named "Download" or "home", ignoring case, in listing order.
     * For example, a listing of [home, Download] yields "home". Otherwise it returns the first
     * entry, or "home" when the listing is empty. It returns null when the root cannot be listed.
     */
    private String getDefaultPath() {
        int result = getFolderList(BASE_PATH);
        if (result == 0) {
            DSFolderListInfo tmp = mDownloadStationWrapperData.getFolderListInfo();
            if (tmp != null && tmp.getFolderList() != null && !tmp.getFolderList().isEmpty()) {
                for (DSFolderEntry entry : tmp.getFolderList()) {
                    if (entry.getPath().equalsIgnoreCase("Download")) {
                        return entry.getPath();
                    } else if (entry.getPath().equalsIgnoreCase("home")) {
                        return entry.getPath();
                    }
                }
                return tmp.getFolderList().get(0).getPath();
            } else {
                return "home";
            }
        } else {
            DebugLog.log("DSBaseFolderAsyncTask - Nas error!! It should not have no folder.");
            return null;
        }
    }
}
