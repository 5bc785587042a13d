/*
 * Starts a BT search across the Download Station's search add-ons. In the background it loads the
 * station config and, when search is enabled, the add-on list. On the main thread it does one of
 * four things: offers to enable search, reports that no add-ons were returned, reports a network
 * failure, or starts one DsBtSearchHttpAsyncTask per add-on through PostMachine and keeps the
 * tasks it gets back. Cancel state is shared through the static BTSearchFragment.mIsCancelSearch
 * flag and the instance flag mIsSearchingCancel. Cancelling the progress dialog cancels every
 * started per-add-on task and signals the handler.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.content.BTSearchFragment;
import com.zendavel.com.qgetpro.utility.PostMachine;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSAddonEntry;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DsBtSearchAddonListAsyncTask extends AsyncTask<Void, Integer, String> implements DialogInterface.OnDismissListener {
    private Context mContext = null;
    private String mSearchWord = null;
    private GlobalSettingsApplication mSettings = null;
    private DownloadStationWrapper mDsWrapper;
    private DownloadStationWrapperData mDownloadStationWrapperData;
    /**
     * Set by onDismiss. The launch loop checks it before starting each add-on search.
     */
    private boolean mIsSearchingCancel = false;
    private Handler mBtHandler = null;
    private ProgressDialog mSearchProgressDialog;
    private ArrayList<DsBtSearchHttpAsyncTask> mSearchTaskList = null;
    private ProgressDialog mProgressDialog = null;

    public DsBtSearchAddonListAsyncTask(Context context, String searchword, GlobalSettingsApplication settings, Handler handler, ProgressDialog searchProgressDialog) {
        this.mContext = context;
        this.mSearchWord = searchword;
        this.mSettings = settings;
        this.mBtHandler = handler;
        this.mSearchProgressDialog = searchProgressDialog;
        // getAddonList replaces both of these in the background, so onPostExecute reads the data
        // object filled there.
        mDsWrapper = DownloadStationWrapper.getSingleton(context, GlobalSettingsApplication.mServer);
        mDownloadStationWrapperData = new DownloadStationWrapperData();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.PleaseWait), mContext.getResources().getString(R.string.Progressing), true); // 'true' for indeterminate duration, false for a known duration
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnDismissListener(this);
        // Already started per-add-on tasks are cancelled first. Then the global cancel flag is set
        // and the handler is signalled.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelAllSearchTasks();
                cancelSearch();
            }
        });
    }

    @Override
    protected String doInBackground(Void... params) {
        if (getAddonList()) {
            return "success";
        }

        // An empty string marks failure, and onPostExecute reports it as a lost network
        // connection.
        return "";
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.mIsSearchingCancel = true;
        this.cancel(false);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (null != mProgressDialog) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        // A non-empty result also covers the case where the config loaded but search is disabled.
        // getAddonList then skips the add-on request and still returns true, so execution reaches
        // the disabled check below.
        if (result != null && !result.equals("")) {
            List<DSAddonEntry> DSAddonEntryList = mDownloadStationWrapperData.getAddonEntryList();
            // The confirm button starts DsEnableBtSearchAsyncTask with the config fetched here.
            if (!mDownloadStationWrapperData.getConfig().getGlobalProperty().isSearchEnable()) {
                cancelSearch();
                String title = mContext.getResources().getString(R.string.btSearchDisable);
                String message = mContext.getResources().getString(R.string.doYouWantEnableIt);
                QBU_DialogManagerV2.showAlertDialog3(mContext, title, message, -1, false, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DsEnableBtSearchAsyncTask EnableBtSearchAsyncTask = new DsEnableBtSearchAsyncTask(mContext, mDownloadStationWrapperData.getConfig(), mSettings);
                        EnableBtSearchAsyncTask.execute();
                    }

                }, Utility.getEmptyClickListener(), null, true, true);
                return;
            } else if (DSAddonEntryList == null) {
                cancelSearch();
                String message = mContext.getResources().getString(R.string.btSearchEnableContext);
                QBU_DialogManagerV2.showAlertDialog3(mContext, "", message, -1, false, Utility.getEmptyClickListener(), null, null, true, false);
                return;
            }

            // Set to the number of add-ons before any search task is created.
            BTSearchFragment.engineCount = DSAddonEntryList.size(); //engine count


            if (mSearchProgressDialog != null) {
                if (!mSearchProgressDialog.isShowing()) {
                    mSearchProgressDialog.show();
                }
            }

            // The loop stops at the first add-on where either cancel flag is set. Tasks that
            // PostMachine returns as null are not tracked, so cancelAllSearchTasks cannot reach
            // them.
            mSearchTaskList = new ArrayList<DsBtSearchHttpAsyncTask>();
            for (int i = 0; i < DSAddonEntryList.size(); i++) {
                if (!mIsSearchingCancel && !BTSearchFragment.mIsCancelSearch) {
                    String name = DSAddonEntryList.get(i).getName();
                    PostMachine addBtSearchTask = new PostMachine();
                    DsBtSearchHttpAsyncTask task = addBtSearchTask.addBtSearchTask(mContext, DSAddonEntryList.get(i), mSearchWord, mSettings, mBtHandler);
                    if (task != null) {
                        mSearchTaskList.add(task);
                    }
                } else {
                    break;
                }
            }
        } else {
            cancelSearch();
            String dlg_message = mContext.getResources().getString(R.string.dialog_content_network_not_connect);
            QBU_DialogManagerV2.showAlertDialog3(mContext, "", dlg_message, -1, false, Utility.getEmptyClickListener(), null, null, true, false);
            return;
        }

    }

    /**
     * Replaces the wrapper and data objects so each run starts from fresh data. The config call
     * counts as successful only when it returns 0. Any exception, whether from the calls or from
     * reading the config, is logged and returns false.
     */
    private boolean getAddonList() {

        boolean isMenuSuccess = false;
        mDsWrapper = DownloadStationWrapper.getSingleton(mContext, GlobalSettingsApplication.mServer);
        mDownloadStationWrapperData = new DownloadStationWrapperData();

        try {
            QtsHttpCancelController cancelController = new QtsHttpCancelController();
            int result = mDsWrapper.getDownloadStationConfig(mDownloadStationWrapperData, cancelController);
            isMenuSuccess = (result == 0);

            boolean isDownloadStationSearchEnable = mDownloadStationWrapperData.getConfig().getGlobalProperty().isSearchEnable();
            if (isMenuSuccess && isDownloadStationSearchEnable) {
                isMenuSuccess = mDsWrapper.getAddonList(mDownloadStationWrapperData, cancelController);
            }

            DebugLog.log("" + isMenuSuccess);
        } catch (Exception ex) {
            isMenuSuccess = false;
            DebugLog.log(ex);
        }

        return isMenuSuccess;
    }

    /**
     * cancel(false) lets a running background call finish. The static flag stops the launch loop
     * and the database inserts in DsBtSearchHttpAsyncTask, and message 0 tells the handler that
     * the search ended.
     */
    private void cancelSearch() {
        this.cancel(false);
        BTSearchFragment.mIsCancelSearch = true;
        if (this.mBtHandler != null) {
            this.mBtHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Each task is cancelled with interruption and then removed, so a repeated call finds an empty
     * list and does nothing.
     */
    public void cancelAllSearchTasks() {
        if (mSearchTaskList != null && !mSearchTaskList.isEmpty()) {
            Iterator<DsBtSearchHttpAsyncTask> taskIter = mSearchTaskList.iterator();
            while (taskIter.hasNext()) {
                DsBtSearchHttpAsyncTask task = taskIter.next();
                task.cancel(true);
                taskIter.remove();
            }
        }
    }
}
