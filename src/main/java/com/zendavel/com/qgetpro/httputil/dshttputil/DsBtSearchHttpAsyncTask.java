/*
 * Runs one BT search against a single add-on and stores the hits in the local database.
 * doInBackground calls getBTSearchResultList, which fills this task's own
 * DownloadStationWrapperData and keeps the result list when the search succeeds. onPostExecute
 * then either writes each entry as a BTSearchInfo through DBUtilityAP or reports the failure. Each
 * run that is not cancelled ends with one empty Message to the handler, on success, failure,
 * missing list or exception alike.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.content.BTSearchFragment;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.dsdatatype.BTSearchInfo;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSAddonEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSSearchBTResultEntry;
import com.lanmetro.debugtools.DebugLog;

import java.util.List;

public class DsBtSearchHttpAsyncTask extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnDismissListener {
    private Context mContext = null;
    private String mSearchKeyword = null;
    private GlobalSettingsApplication mSettings = null;
    private DownloadStationWrapper mDsWrapper;
    private DownloadStationWrapperData mDownloadStationWrapperData;
    /**
     * Assigned only when the search call succeeds, so it stays null otherwise.
     */
    private List<DSSearchBTResultEntry> mDsSearchBTResultEntryList;
    private Handler mBtHandler = null;
    private DSAddonEntry mAddonObj = null;

    public DsBtSearchHttpAsyncTask(Context context, GlobalSettingsApplication settings, Handler handler, String keyword, DSAddonEntry addonObj) {
        this.mContext = context;
        this.mSettings = settings;
        this.mBtHandler = handler;
        this.mSearchKeyword = keyword;
        mDsWrapper = DownloadStationWrapper.getSingleton(mContext, GlobalSettingsApplication.mServer);
        mDownloadStationWrapperData = new DownloadStationWrapperData();
        this.mAddonObj = addonObj;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(PostDataType... params) {
        // Cancellation is checked before and after the network call. A cancelled run returns null
        // and skips the search or its outcome.
        if (this.isCancelled()) {
            return null;
        }

        boolean btSearchResult = getBTSearchResultList();
        String result = btSearchResult ? "success" : "fail";

        if (this.isCancelled()) {
            return null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // A cancelled task returns without sending any handler message.
        if (this.isCancelled()) {
            return;
        }

        if ("success".equals(result)) {
            writeJsonDataToDB();
        } else {
            // Failure sends the same empty message as success, so the handler cannot tell the two
            // apart.
            Message completeMsg = Message.obtain();
            mBtHandler.sendMessage(completeMsg);
        }
    }

    /**
     * Converts each result to a BTSearchInfo row. Numeric fields become strings through
     * String.valueOf, so 12 seeds are stored as "12".
     */
    private void writeJsonDataToDB() {

        if (mDsSearchBTResultEntryList == null) {
            Message completeMsg = Message.obtain();
            mBtHandler.sendMessage(completeMsg);
            return;
        }

        try {
            for (int i = 0; i < mDsSearchBTResultEntryList.size(); i++) {
                String name = mDsSearchBTResultEntryList.get(i).getName();
                String time = mDsSearchBTResultEntryList.get(i).getTime();
                String category = mDsSearchBTResultEntryList.get(i).getCategory();
                String size = String.valueOf(mDsSearchBTResultEntryList.get(i).getSize());
                String src = mDsSearchBTResultEntryList.get(i).getGetSrc();
                String seeds = String.valueOf(mDsSearchBTResultEntryList.get(i).getSeeds());
                String peers = String.valueOf(mDsSearchBTResultEntryList.get(i).getPeers());
                String enclosure_url = mDsSearchBTResultEntryList.get(i).getGetLink();
                String getWebPageUrl = mDsSearchBTResultEntryList.get(i).getGetWebPage();

                BTSearchInfo btInfo = new BTSearchInfo();
                btInfo.setBTName(name);
                btInfo.setBTTime(time);
                btInfo.setBTcategory(category);
                btInfo.setBTsize(size);
                btInfo.setBTsrc(src);
                btInfo.setBTseeds(seeds);
                btInfo.setBTpeers(peers);
                btInfo.setBTenclosure_url(enclosure_url);
                btInfo.setBTlink(getWebPageUrl);
                // The global flag is checked for each entry. A cancel partway through stops
                // further inserts, but the completion message is still sent.
                if (!BTSearchFragment.mIsCancelSearch) {
                    DBUtilityAP.insertBTSearchInfo(mContext, btInfo);
                }
            }

            Message completeMsg = Message.obtain();
            mBtHandler.sendMessage(completeMsg);

        } catch (Exception e) {
            DebugLog.log(e);

            Message completeMsg = Message.obtain();
            mBtHandler.sendMessage(completeMsg);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.cancel(false);
    }

    /**
     * Searches only this task's add-on with the keyword, passing the fixed arguments "all" and 50
     * to the wrapper. Any exception is logged and reported as false.
     */
    private boolean getBTSearchResultList() {
        boolean isSuccess = false;
        try {
            isSuccess = mDsWrapper.getBTSearchResultList(mDownloadStationWrapperData, mAddonObj, mSearchKeyword, "all", 50, new QtsHttpCancelController());
            DebugLog.log("" + isSuccess);
            if (isSuccess)
                mDsSearchBTResultEntryList = mDownloadStationWrapperData.getDsSearchBTResultEntryList();
            return isSuccess;
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
        return isSuccess;
    }
}
