/*
 * Drives a download-station status screen: it inflates a pager container with a task page and two
 * toolbars, loads tasks from the local task database into one flat list grouped under per-user
 * section headers, and sends start, stop, pause and delete requests for one task, a selection or
 * all tasks. mDsTaskList is the list object the DSSectionedAdapter displays, so each reload clears
 * and refills it in place. The adapter's static mNowInProgressIdList and its mInProgress flag mark
 * pending requests and block taps on those rows. dsStatusImgItemHandler turns request replies into
 * delayed reloads, and dsRefreshViewHandler clears the pending marks and redraws. A
 * ContentObserver on the task URI also reloads after changes settle, unless edit mode is on.
 * Callers must build it on a thread with a Looper, since it creates Handlers, and must call
 * unregisterContentObserver when done.
 */
package com.zendavel.com.qgetpro.content.dshgview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.adapters.DSSectionedAdapter;
import com.zendavel.com.qgetpro.adapters.DownloadsPagerAdapter;
import com.zendavel.com.qgetpro.common.SectionItem;
import com.zendavel.com.qgetpro.content.DownloadsFragment;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.com.qgetpro.datatype.HgTaskInfo;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.dsdatatype.DsTaskInfo;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.dshttputil.DsGetTaskInfoV4AsyncTask;
import com.zendavel.com.qgetpro.httputil.hghttputi.HgGetTaskPathAsyncTask;
import com.zendavel.com.qgetpro.model.Section;
import com.zendavel.com.qgetpro.utility.GetHgDsDataToDB;
import com.zendavel.com.qgetpro.utility.PostMachine;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance owns one inflated view tree; getView hands back the pager container, which the host
 * must attach before any of the toolbar buttons can be pressed.
 */
public class DownloadStatusView {
    /**
     * Page keys for setViewPagerCurrentItem: only DS is compared there, so any other string, HG
     * included, selects the second page.
     */
    protected static final String HG = "happyGet";
    protected static final String DS = "downloadStation";
    /**
     * Task-type strings compared with each row's taskType to split a multi-selection into one
     * request per type; ALL doubles as the type for rows matching none of BT, HTTP and FTP.
     */
    private static final String BT = "bt";
    private static final String HTTP = "http";
    private static final String FTP = "ftp";
    private static final String ALL = "all";
    /**
     * Operation names that dsStatusImgItemHandler compares with the reply bundle's "operation"
     * string to choose how long to wait before reloading.
     */
    private static final String RESUME_ALL = "resumeAll";
    private static final String STOP_ALL = "stopTaskAll";
    private static final String DEL_ALL = "delAll";
    private static final String RESUME_TASK = "resumeTask";
    private static final String STOP_TASK = "stopTask";
    private static final String DEL_TASK = "delTask";
    /**
     * Milliseconds used in three places: the observer's settle delay, the reload delay after a
     * successful resume-all, and, halved to 2000, the reload delay after a single-task reply that
     * carries no id list.
     */
    private static final int REFRESH_DELAYTIME = 4000;

    /**
     * Page indexes in mStatusPager; onPageSelected uses them to decide which of the two toolbars
     * is visible.
     */
    public static final int PAGER_POS_DOWNLOAD_STATION = 0;
    public static final int PAGER_POS_HAPPY_GET = 1;

    /**
     * Static, so every instance shares it and each init overwrites it with the latest settings
     * object, null included.
     */
    private static GlobalSettingsApplication mSettings = null;
    private Context mContext = null;
    private View mMainlayout = null;
    private RelativeLayout mDsDownloadStatusLayout = null;
    private View mViewpagerStatusLayout = null;
    private ViewPager mStatusPager = null;
    private DownloadsPagerAdapter mDownloadsPagerAdapter = null;
    private ListView mDslistView = null;
    private TextView mDsNoTaskTextView = null;

    //Download Station Button Group
    private RelativeLayout mDsToolBarLayout = null;
    private LinearLayout mDropdownToolRelativeLayout = null;
    private RelativeLayout mDsFilterButton = null;
    private RelativeLayout mDsAllButton = null;
    private RelativeLayout mDsEditButton = null;

    private LinearLayout mEditToolRelativeLayout = null;
    private RelativeLayout mDsEditBackBtn = null;
    private ImageView mDsEditCheckBtn = null;
    private RelativeLayout mDsEditStartBtn = null;
    private RelativeLayout mDsEditStopBtn = null;
    private RelativeLayout mDsEditDelBtn = null;
    private RelativeLayout mDsEditPauseBtn = null;

    private RelativeLayout mDsUserRoleButton = null;
    private RelativeLayout mHgUserRoleButton = null;

    //Happy Get Buton Group
    private RelativeLayout mHgToolBarLayout = null;
    private LinearLayout mHgDropdownToolRelativeLayout = null;
    private RelativeLayout mHgFilterButton = null;
    private RelativeLayout mHgAllButton = null;
    private RelativeLayout mHgEditButton = null;

    private LinearLayout mHgEditToolRelativeLayout = null;
    private RelativeLayout mHgEditBackBtn = null;
    private ImageView mHgEditCheckBtn = null;
    private RelativeLayout mHgEditStartBtn = null;
    private RelativeLayout mHgEditStopBtn = null;
    private RelativeLayout mHgEditDelBtn = null;

    //Download Station Data
    public boolean isMultiSelect = false;
    /**
     * The adapter keeps this same list object, so reloads must clear and addAll into it rather
     * than assign a new list, or the adapter would keep showing the old one.
     */
    ArrayList<SectionItem> mDsTaskList;
    private DSSectionedAdapter mDsAdapter;

    private LinearLayout mDsLoadingLayout = null;
    /**
     * Dialog and click paths check that the activity is still there and not finishing before
     * showing anything; it is set at the end of init.
     */
    private WeakReference<Activity> mActivityWeakRef = null;

    /**
     * Selected user filter, compared by equals with the localized all_users string; that string
     * means "group every user's tasks" rather than a real user name.
     */
    private String mHGSelectedUser;
    private String mDSSelectedUser;
    private LayoutInflater inflater = null;
    private List<View> mViewpagerListViews = null;
    private SwipeRefreshLayout mDsSwipeRefreshLayout = null;

    private String mUserName = null;
    private boolean isAdmin = false;

    private TextView mDsTotalCountTextView = null;
    private TextView mDsTotalDownloadRateTextView = null;
    private TextView mDsTotalUploadRateTextView = null;

    /**
     * Filter type values stored in shared preferences; mDSFilterType is turned into a query clause
     * on each DS reload, and mHGFilterType is used only by getHGTaskList.
     */
    private int mDSFilterType = 0;
    private int mHGFilterType = 0;

    private PopupWindow mPopupWindow;
    private ListView mPopupListView;
    private MyDsObserver mObserver;

    /**
     * Normal-mode tap on a row: offers a choice between a detail view and opening the task through
     * DsGetTaskInfoV4AsyncTask.
     */
    private AdapterView.OnItemClickListener mDsListOnItemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MyDsViewTag viewTag = (MyDsViewTag)view.getTag();
            // The tap is ignored while a pull-to-refresh runs, when the activity is gone or
            // finishing, or when the row is pending, either through the global mInProgress flag or
            // its id in the in-progress list.
            if (!mDsSwipeRefreshLayout.isRefreshing() && mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing() && !isDsItemInProgress(viewTag.taskId)) {
                AlertDialog.Builder customBuilder = new AlertDialog.Builder(mContext);
                customBuilder.setTitle(null).setMessage(mContext.getResources().getString(R.string.chose));
                customBuilder.setNegativeButton(mContext.getResources().getString(R.string.watch_detail), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The detail bundle is built from the row's tag and visible text, so it
                        // shows what the row displayed at tap time; elapsed time and ETA go
                        // through getTimeFormatFromSeconds with different second arguments.
                        Bundle bundle = new Bundle();
                        bundle.putInt("page", mStatusPager.getCurrentItem());
                        bundle.putString("name", viewTag.taskName.getText().toString());
                        bundle.putString("size", viewTag.taskSize.getText().toString());
                        bundle.putString("createTime", viewTag.creatTime);
                        bundle.putString("finishTime", viewTag.finishTime);
                        bundle.putString("timeElapse", Utility.getTimeFormatFromSeconds(viewTag.elapsedTime, false));
                        bundle.putString("eta", Utility.getTimeFormatFromSeconds(viewTag.eta, true));
                        bundle.putString("progress", viewTag.percentVal.getText().toString());
                        bundle.putString("seed", String.valueOf(viewTag.seeds));
                        bundle.putString("peer", String.valueOf(viewTag.peers));
                        bundle.putString("source", viewTag.taskSource);
                        bundle.putString("user", viewTag.Owner);
                        // The detail view opens only when this view was built with a
                        // DownloadsFragment; with the other constructors mCurrentFragment is null
                        // and this button does nothing.
                        if(mCurrentFragment instanceof DownloadsFragment){
                            ((DownloadsFragment)mCurrentFragment).showDownloadInfo(bundle);
                        }
                    }
                });
                customBuilder.setPositiveButton(mContext.getResources().getString(R.string.open_qfile), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task id from the row tag is the only argument, and the task runs on
                        // the shared FULL_TASK_EXECUTER instead of the default serial executor.
                        DsGetTaskInfoV4AsyncTask task = new DsGetTaskInfoV4AsyncTask(mContext, mSettings);
                        task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, viewTag.taskId);
                    }
                });
                // Any exception thrown while showing the dialog is dropped, and the tap then has
                // no visible effect.
                try {
                    customBuilder.show();
                } catch (Exception e) {}
            }
        }
    };

    /**
     * Edit-mode tap: toggles the row's task id in the adapter's mNowCheckedIdList, using the
     * checkbox state before the toggle to decide between removing and adding.
     */
    private AdapterView.OnItemClickListener dsListEditOnItemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            MyDsViewTag tag = (MyDsViewTag) view.getTag();
            if(mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing() && !isDsItemInProgress(tag.taskId)){
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.ds_status_checkbox);
                // A checked box means the id is already selected, so the tap deselects it by
                // removing the matching entry.
                if (checkBox.isChecked()) {
                    for (int x = 0; x < mDsAdapter.mNowCheckedIdList.size(); x++) {
                        if (mDsAdapter.mNowCheckedIdList.get(x).equals(tag.taskId))
                            mDsAdapter.mNowCheckedIdList.remove(x);
                    }
                }else {
                    Boolean exist = false;
                    for (int x = 0; x < mDsAdapter.mNowCheckedIdList.size(); x++) {
                        if(mDsAdapter.mNowCheckedIdList.get(x).equals(tag.taskId))
                            exist = true;
                    }
                    // The id is added only when no equal entry exists, so a task is never listed
                    // twice as checked.
                    if (!exist)
                        mDsAdapter.mNowCheckedIdList.add(tag.taskId);
                }
                // Rows are redrawn first, then checkIsAllSelect is called on the list just
                // changed.
                mDsAdapter.notifyDataSetChanged();
                mDsAdapter.checkIsAllSelect();
            }
        }
    };

    /**
     * Long press in normal mode opens the single-task popup menu; returning true marks the event
     * consumed, and false is returned when refreshing, when the activity is gone or when the row
     * is pending.
     */
    private AdapterView.OnItemLongClickListener mDsListOnItemLongClickListener = new android.widget.AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (mDsSwipeRefreshLayout.isRefreshing())
                return false;
            if (mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing()) {
                MyDsViewTag tag = (MyDsViewTag) view.getTag();
                if(isDsItemInProgress(tag.taskId))
                    return false;
                showItemPopupMenu(view, R.menu.ds_actions_popup_menu, TYPE_DS_SINGLE_ITEM, tag, null);
                return true;
            }
            return false;
        }
    };

    /**
     * All-tasks button: maps each menu entry to a choseDsTypeAboutAll code, resume 0, pause 1,
     * remove completed 2, remove completed and delete files 3.
     */
    private View.OnClickListener mDsAllBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mDsSwipeRefreshLayout.isRefreshing())
                return;
            // With nothing listed there is nothing to act on, so a toast replaces the menu.
            if(mDsTaskList == null || mDsTaskList.isEmpty()) {
                showToastMessage(mContext.getString(R.string.str_alert_task_list_empty));
                return;
            }
            PopupMenu popup = new PopupMenu(mContext, view);
            popup.inflate(R.menu.ds_all_popup_menu);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.item_pauseAll:
                            choseDsTypeAboutAll(1);
                            return true;
                        case R.id.item_removeAllComplete:
                            choseDsTypeAboutAll(2);
                            return true;
                        case R.id.item_removeDelAllComplete:
                            choseDsTypeAboutAll(3);
                            return true;
                        case R.id.item_resumeAll:
                            choseDsTypeAboutAll(0);
                            return true;
                        default:
                            return false;
                    }
                }
            });
            popup.show();
        }

    };

    /**
     * Enters multi-select mode: swaps the normal toolbar for the edit toolbar and sets
     * mInEditStatus, which also makes updateDsListViewFromDB skip reloads so selections survive
     * database changes.
     */
    private View.OnClickListener mDsEditBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mDsSwipeRefreshLayout.isRefreshing())
                return;
            if(mDsTaskList == null || mDsTaskList.isEmpty()) {
                showToastMessage(mContext.getString(R.string.str_alert_task_list_empty));
                return;
            }
            isMultiSelect = true;
            mDropdownToolRelativeLayout.setVisibility(View.GONE);
            mEditToolRelativeLayout.setVisibility(View.VISIBLE);
            mDsAdapter.mInEditStatus = true;
            mDsAdapter.notifyDataSetChanged();
            // In edit mode a tap toggles selection and long press is switched off;
            // setDSSSingleMode puts both original listeners back.
            mDslistView.setOnItemClickListener(dsListEditOnItemClickListener);
            mDslistView.setOnItemLongClickListener(null);
        }
    };

    /**
     * Delete selected tasks after a confirmation dialog; cancelling leaves the selection and edit
     * mode as they were.
     */
    private View.OnClickListener mDsEditDelBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder customBuilder = new AlertDialog.Builder(mContext);
            customBuilder.setTitle(null).setMessage(mContext.getResources().getString(R.string.confrimDelete));
            customBuilder.setPositiveButton(mContext.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Edit status stays on during the batch so observer-driven reloads cannot
                    // replace rows while ids are collected; setDSSSingleMode clears it at the end.
                    mDsAdapter.mInEditStatus = true;

                    ArrayList<String> dsBtIdList = new ArrayList<>();
                    ArrayList<String> dsHttpIdList = new ArrayList<>();
                    ArrayList<String> dsFtpIdList = new ArrayList<>();
                    ArrayList<String> dsOtherIdList = new ArrayList<>();

                    // Every position up to the list count gets a row view built through the
                    // adapter's getView, so off-screen rows are covered too; view type 0 marks
                    // task rows, and section headers are skipped.
                    for(int i = 0; i< mDslistView.getCount(); i++) {
                        if (mDsAdapter.getItemViewType(i) == 0) {
                            View v = mDsAdapter.getView(i, mDsDownloadStatusLayout.findViewById(R.layout.ds_list_item), mDslistView);
                            MyDsViewTag tag = (MyDsViewTag) v.getTag();
                            CheckBox box = (CheckBox) v.findViewById(R.id.ds_status_checkbox);
                            if (box.isChecked()) {
                                // Ids are bucketed by task type because each request names a
                                // single type; a row whose type is not bt, http or ftp goes into
                                // the catch-all bucket sent with ALL.
                                if (tag.taskType.equals(BT)) {
                                    dsBtIdList.add(tag.taskId);
                                } else if (tag.taskType.equals(HTTP)) {
                                    dsHttpIdList.add(tag.taskId);
                                } else if (tag.taskType.equals(FTP)) {
                                    dsFtpIdList.add(tag.taskId);
                                } else {
                                    dsOtherIdList.add(tag.taskId);
                                }
                                // Marking the id pending makes isDsItemInProgress block taps on it
                                // until dsRefreshViewHandler gets it back in a reply id list.
                                DSSectionedAdapter.mNowInProgressIdList.add(tag.taskId);
                            }
                        }
                    }
                    // Redraw happens before the requests, using the updated pending list.
                    mDsAdapter.notifyDataSetChanged();
                    // One request per non-empty bucket; for example two bt tasks and one http task
                    // selected give two delDsTask calls, each with dsStatusImgItemHandler and "0"
                    // as the last argument, the same value the single remove action uses.
                    if(dsBtIdList.size() != 0){
                        PostMachine.delDsTask(dsBtIdList, BT, dsStatusImgItemHandler, mSettings, "0");
                    }
                    if(dsHttpIdList.size() != 0){
                        PostMachine.delDsTask(dsHttpIdList, HTTP, dsStatusImgItemHandler, mSettings, "0");
                    }
                    if(dsFtpIdList.size() != 0){
                        PostMachine.delDsTask(dsFtpIdList, FTP, dsStatusImgItemHandler, mSettings, "0");
                    }
                    if(dsOtherIdList.size() != 0){
                        PostMachine.delDsTask(dsOtherIdList, ALL, dsStatusImgItemHandler, mSettings, "0");
                    }
                    // Clearing the checked ids and calling setDSSSingleMode leaves edit mode and
                    // reloads the list from the database straight away, while the pending marks
                    // remain until replies arrive.
                    mDsAdapter.mNowCheckedIdList.clear();
                    setDSSSingleMode();

                }
            });
            customBuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            customBuilder.show();
        }

    };

    /**
     * Stop selected tasks: the same collect, bucket-by-type and mark-pending sequence as delete,
     * but without a confirmation dialog.
     */
    private View.OnClickListener mDsEditStopBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mDsAdapter.mInEditStatus = true;

            ArrayList<String> dsBtIdList = new ArrayList<>();
            ArrayList<String> dsHttpIdList = new ArrayList<>();
            ArrayList<String> dsFtpIdList = new ArrayList<>();
            ArrayList<String> dsOtherIdList = new ArrayList<>();

            // Selection is read from the checkbox in each freshly built row view, not from
            // mNowCheckedIdList directly.
            for(int i = 0; i< mDslistView.getCount(); i++){
                if(mDsAdapter.getItemViewType(i) == 0) {
                    View v = mDsAdapter.getView(i, mDsDownloadStatusLayout.findViewById(R.layout.ds_list_item), mDslistView);
                    MyDsViewTag tag = (MyDsViewTag) v.getTag();
                    CheckBox box = (CheckBox) v.findViewById(R.id.ds_status_checkbox);
                    if (box.isChecked()) {
                        if (tag.taskType.equals(BT)) {
                            dsBtIdList.add(tag.taskId);
                        } else if (tag.taskType.equals(HTTP)) {
                            dsHttpIdList.add(tag.taskId);
                        } else if (tag.taskType.equals(FTP)) {
                            dsFtpIdList.add(tag.taskId);
                        } else {
                            dsOtherIdList.add(tag.taskId);
                        }
                        DSSectionedAdapter.mNowInProgressIdList.add(tag.taskId);
                    }
                }
            }
            mDsAdapter.notifyDataSetChanged();
            if(dsBtIdList.size() != 0){
                PostMachine.stopDsTask(dsBtIdList, BT, dsStatusImgItemHandler, mSettings);
            }
            if(dsHttpIdList.size() != 0){
                PostMachine.stopDsTask(dsHttpIdList, HTTP, dsStatusImgItemHandler, mSettings);
            }
            if(dsFtpIdList.size() != 0){
                PostMachine.stopDsTask(dsFtpIdList, FTP, dsStatusImgItemHandler, mSettings);
            }
            if(dsOtherIdList.size() != 0){
                PostMachine.stopDsTask(dsOtherIdList, ALL, dsStatusImgItemHandler, mSettings);
            }
            mDsAdapter.mNowCheckedIdList.clear();
            setDSSSingleMode();
        }
    };

    /**
     * Pause selected tasks with the same sequence; each call passes false as the last argument,
     * while pause-all in choseDsTypeAboutAll passes a null id list and true.
     */
    private View.OnClickListener mDsEditPauseBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mDsAdapter.mInEditStatus = true;

            ArrayList<String> dsBtIdList = new ArrayList<>();
            ArrayList<String> dsHttpIdList = new ArrayList<>();
            ArrayList<String> dsFtpIdList = new ArrayList<>();
            ArrayList<String> dsOtherIdList = new ArrayList<>();

            for(int i = 0; i< mDslistView.getCount(); i++){
                if(mDsAdapter.getItemViewType(i) == 0) {
                    View v = mDsAdapter.getView(i, mDsDownloadStatusLayout.findViewById(R.layout.ds_list_item), mDslistView);
                    MyDsViewTag tag = (MyDsViewTag) v.getTag();
                    CheckBox box = (CheckBox) v.findViewById(R.id.ds_status_checkbox);
                    if (box.isChecked()) {
                        if (tag.taskType.equals(BT)) {
                            dsBtIdList.add(tag.taskId);
                        } else if (tag.taskType.equals(HTTP)) {
                            dsHttpIdList.add(tag.taskId);
                        } else if (tag.taskType.equals(FTP)) {
                            dsFtpIdList.add(tag.taskId);
                        } else {
                            dsOtherIdList.add(tag.taskId);
                        }
                        DSSectionedAdapter.mNowInProgressIdList.add(tag.taskId);
                    }
                }
            }
            mDsAdapter.notifyDataSetChanged();
            if(dsBtIdList.size() != 0){
                PostMachine.pauseDsTask(dsBtIdList, BT, dsStatusImgItemHandler, mSettings, false);
            }
            if(dsHttpIdList.size() != 0){
                PostMachine.pauseDsTask(dsHttpIdList, HTTP, dsStatusImgItemHandler, mSettings, false);
            }
            if(dsFtpIdList.size() != 0){
                PostMachine.pauseDsTask(dsFtpIdList, FTP, dsStatusImgItemHandler, mSettings, false);
            }
            if(dsOtherIdList.size() != 0){
                PostMachine.pauseDsTask(dsOtherIdList, ALL, dsStatusImgItemHandler, mSettings, false);
            }
            mDsAdapter.mNowCheckedIdList.clear();
            setDSSSingleMode();
        }
    };


     /**
      * Select-all toggle: the adapter's mIsSelectAll flag decides the direction, and the button
      * image follows it.
      */
     private View.OnClickListener mDsEditCheckBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mDsAdapter.mIsSelectAll) {
                mDsAdapter.mIsSelectAll = false;
                mDsEditCheckBtn.setImageResource(R.drawable.ic_select_nomal);
                // Deselect path: clearing the checked list and redrawing unchecks every row at
                // once.
                mDsAdapter.mNowCheckedIdList.clear();
                mDsAdapter.notifyDataSetChanged();
            }else {
                mDsAdapter.mIsSelectAll = true;
                mDsEditCheckBtn.setImageResource(R.drawable.ic_selected);
                mDsAdapter.mNowCheckedIdList.clear();
                // Select path: rebuilds the checked list from scratch across all adapter
                // positions, taking only task rows of view type 0.
                for (int i = 0; i < mDsAdapter.getCount(); i ++) {
                    if (mDsAdapter.getItemViewType(i) == 0) {
                        View v = mDsAdapter.getView(i, mDsDownloadStatusLayout.findViewById(R.layout.ds_list_item), mDslistView);
                        MyDsViewTag tag = (MyDsViewTag) v.getTag();
                        Boolean exist = false;
                        // Pending ids are left out, so a task with a request in flight cannot be
                        // picked for another batch action.
                        for (int x = 0; x < mDsAdapter.mNowInProgressIdList.size(); x++) {
                            if (mDsAdapter.mNowInProgressIdList.get(x).equals(tag.taskId))
                                exist = true;
                        }
                        if (!exist)
                            mDsAdapter.mNowCheckedIdList.add(tag.taskId);
                    }
                }
                mDsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Start (resume) selected tasks, same sequence as stop with no confirmation.
     */
    private View.OnClickListener mDsEditStartBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mDsAdapter.mInEditStatus = true;

            ArrayList<String> dsBtIdList = new ArrayList<>();
            ArrayList<String> dsHttpIdList = new ArrayList<>();
            ArrayList<String> dsFtpIdList = new ArrayList<>();
            ArrayList<String> dsOtherIdList = new ArrayList<>();

            for(int i = 0; i< mDslistView.getCount(); i++){
                if(mDsAdapter.getItemViewType(i) == 0) {
                    // Logged once for each task row checked during the scan.
                    DebugLog.log("Item Type view");
                    View v = mDsAdapter.getView(i, mDsDownloadStatusLayout.findViewById(R.layout.ds_list_item), mDslistView);
                    MyDsViewTag tag = (MyDsViewTag) v.getTag();
                    CheckBox box = (CheckBox) v.findViewById(R.id.ds_status_checkbox);
                    if (box.isChecked()) {
                        if (tag.taskType.equals(BT)) {
                            dsBtIdList.add(tag.taskId);
                        } else if (tag.taskType.equals(HTTP)) {
                            dsHttpIdList.add(tag.taskId);
                        } else if (tag.taskType.equals(FTP)) {
                            dsFtpIdList.add(tag.taskId);
                        } else {
                            dsOtherIdList.add(tag.taskId);
                        }
                        DSSectionedAdapter.mNowInProgressIdList.add(tag.taskId);
                    }
                }
            }
            mDsAdapter.notifyDataSetChanged();
            if(dsBtIdList.size() != 0){
                PostMachine.resumeDsTask(dsBtIdList, BT, dsStatusImgItemHandler, mSettings);
            }
            if(dsHttpIdList.size() != 0){
                PostMachine.resumeDsTask(dsHttpIdList, HTTP, dsStatusImgItemHandler, mSettings);
            }
            if(dsFtpIdList.size() != 0){
                PostMachine.resumeDsTask(dsFtpIdList, FTP, dsStatusImgItemHandler, mSettings);
            }
            if(dsOtherIdList.size() != 0){
                PostMachine.resumeDsTask(dsOtherIdList, ALL, dsStatusImgItemHandler, mSettings);
            }
            mDsAdapter.mNowCheckedIdList.clear();
            setDSSSingleMode();
        }
    };

    /**
     * Plain constructor: no host handler and no fragment, so notifyHost does nothing and the
     * detail button in the tap dialog has no effect.
     */
    public DownloadStatusView(Context context, View mainlayout, GlobalSettingsApplication settings, Activity activity) {
        init(context,mainlayout,settings, activity);
    }

    /** Whether the task views last showed tasks; older screens read them for their badge. */
    public static boolean HAS_DS_TASK = true;
    /**
     * Static, so the value is shared by every instance; the HG flag here is set only by
     * setHgNoTaskView and setHgHasTaskView.
     */
    public static boolean HAS_HG_TASK = true;
    /**
     * Null unless the handler constructor is used; notifyHost checks it before doing anything.
     */
    private Handler mHostHandler = null;

    /** Older screens pass a handler that gets message 0 after the task views change. */
    public DownloadStatusView(Context context, View mainlayout, Handler handler, GlobalSettingsApplication settings, Activity activity) {
        // The handler is stored before init, so notifyHost calls made during init can already
        // reach it.
        mHostHandler = handler;
        init(context, mainlayout, settings, activity);
    }

    /**
     * Records that the second page has no tasks and lets the host know through the debounced
     * message.
     */
    public void setHgNoTaskView() {
        HAS_HG_TASK = false;
        notifyHost();
    }

    public void setHgHasTaskView() {
        HAS_HG_TASK = true;
        notifyHost();
    }

    /**
     * Cancels any queued message 0 and reposts it 1000 ms later, so a burst of state changes
     * yields one message about a second after the last change.
     */
    private void notifyHost() {
        if (mHostHandler != null) {
            mHostHandler.removeMessages(0);
            mHostHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Only read by the detail action in the tap dialog, which shows details only if this is a
     * DownloadsFragment.
     */
    private Fragment mCurrentFragment;
    public DownloadStatusView(Context context, View mainlayout, GlobalSettingsApplication settings,
                              Activity activity, Fragment currentFragemnt) {
        // The fragment is stored before init, matching the other constructors' pattern of setting
        // extra fields first.
        mCurrentFragment = currentFragemnt;
        init(context,mainlayout,settings, activity);
    }

    /**
     * Order matters: setView must run first because the adapter constructor receives the edit
     * toolbar buttons, and mDslistView is looked up in the inflated page before the adapter and
     * listeners are attached.
     */
    private void init(Context context, View mainlayout, GlobalSettingsApplication settings, Activity activity){
        mContext = context;
        mMainlayout = mainlayout;
        mSettings = settings;

        // With null settings the user name stays null and isAdmin false, so DS loads query for a
        // null user name.
        if(mSettings != null) {
           mUserName = mSettings.getUserName();
           isAdmin = mSettings.isAdmin();
        }

        setView();

        //Initialize DS Adapter
        mDSSelectedUser = mContext.getString(R.string.all_users);
        mHGSelectedUser = mContext.getString(R.string.all_users);
        mDsTaskList = new ArrayList<>();
        mDsAdapter = new DSSectionedAdapter(mContext, mDsTaskList, mSettings, dsStatusImgItemHandler, mDsEditCheckBtn, mDsEditStartBtn, mDsEditStopBtn, mDsEditDelBtn, mDsEditPauseBtn);
        // mDslistView is found here, after setView, so setView itself cannot touch it.
        mDslistView = (ListView) mDsDownloadStatusLayout.findViewById(R.id.DownloadstationlistView);

        mDslistView.setAdapter(mDsAdapter);
        // Starts outside edit mode so the first observer-driven reload is not skipped.
        mDsAdapter.mInEditStatus = false;
        mDsAdapter.notifyDataSetChanged();

        // The preference file and DS key match those written by showDSFilterMenu, so the chosen
        // filter survives restarts.
        SharedPreferences settingfile = mContext.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingfile.edit();
        mDSFilterType = settingfile.getInt("downloadstation_filter_select", 0);
        mHGFilterType = settingfile.getInt("happyget_filter_select", 0);

        setLisener();
        // Only the DS page is added to the pager adapter's view list.
        mViewpagerListViews = new ArrayList<View>();
        mViewpagerListViews.add(mDsDownloadStatusLayout);
        mDownloadsPagerAdapter = new DownloadsPagerAdapter(mContext, mViewpagerListViews);
        mStatusPager.setAdapter(mDownloadsPagerAdapter);
        // On a TV remote server without HappyGet support, a touch listener that consumes every
        // event stops the user swiping away from the DS page.
        if(GlobalSettingsApplication.mServer != null && GlobalSettingsApplication.mServer.isTVRemoteServer()) {
            if(GlobalSettingsApplication.isNotSupportHappyGet) {
                mStatusPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        }
        // The observer is registered before the loading state is shown; the first list appears
        // when the observer fires or another reload path runs.
        registerContentObserver();
        setDsLoadingTaskView();
        mActivityWeakRef = new WeakReference<Activity>(activity);
    }

    /**
     * Static scroller state shared by every instance; autoSlide needs setSlide to have set
     * mScroller and mField, otherwise its exception is caught and printed and no slide happens.
     */
    private static int mMyDuration=500;
    private static FixedSpeedScroller mScroller;
    private static Field mField;

    /**
     * Needs mContext to be an Activity, since it casts it to get the layout inflater. The toolbars
     * are looked up in the pager container, the list parts in the DS page layout.
     */
    public void setView() {
        inflater = ((Activity) mContext).getLayoutInflater();
        mDsDownloadStatusLayout = (RelativeLayout) inflater.inflate(R.layout.ds_download_status_layout, null);

        mViewpagerStatusLayout = (LinearLayout) inflater.inflate(R.layout.status_viewpager_layout, null);
        mStatusPager = (ViewPager) mViewpagerStatusLayout.findViewById(R.id.statusviewpager);

        //Download Station Tool Bar
        mDsNoTaskTextView = (TextView) mDsDownloadStatusLayout.findViewById(R.id.ds_no_task);
        // Kept invisible until a load finds no tasks.
        mDsNoTaskTextView.setVisibility(View.INVISIBLE);
        mDsToolBarLayout = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.ds_tool_layout);
        mDropdownToolRelativeLayout = (LinearLayout) mViewpagerStatusLayout.findViewById(R.id.ds_toolbar);
        mDsFilterButton = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_filter);
        mDsAllButton = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_all);
        mDsEditButton = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_edit);
        mEditToolRelativeLayout = (LinearLayout) mViewpagerStatusLayout.findViewById(R.id.ds_toolbar_edit);
        mEditToolRelativeLayout.setVisibility(View.GONE);
        mDsEditBackBtn = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_back);
        mDsEditCheckBtn = (ImageView) mViewpagerStatusLayout.findViewById(R.id.btn_ds_select_all);
        mDsEditCheckBtn.setImageResource(R.drawable.ic_select_nomal);
        mDsEditStartBtn = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_start);
        mDsEditStopBtn = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_stop);
        mDsEditDelBtn = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_delete);
        mDsEditPauseBtn = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_pause);
        mDsUserRoleButton = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_user_role_filter);
        mHgUserRoleButton = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_user_role_filter_hg);
        mDsSwipeRefreshLayout = (SwipeRefreshLayout) mDsDownloadStatusLayout.findViewById(R.id.ds_swipe_refresh_layout);
        mDsLoadingLayout = (LinearLayout) mDsDownloadStatusLayout.findViewById(R.id.ds_loading_layout);

        //Total count, total download and upload rate.
        RelativeLayout totalInfoLayout = (RelativeLayout)mDsDownloadStatusLayout.findViewById(R.id.total_info_layout);
        // The totals strip is optional in the layout; when it is missing the three text views stay
        // null and the update methods check for null before writing.
        if(totalInfoLayout != null){
            mDsTotalCountTextView = (TextView)totalInfoLayout.findViewById(R.id.total_count);
            mDsTotalDownloadRateTextView = (TextView)totalInfoLayout.findViewById(R.id.total_download_rate);
            mDsTotalUploadRateTextView = (TextView)totalInfoLayout.findViewById(R.id.total_upload_rate);
            initDsTotalInfo();
        }

        // Edit actions start disabled; the DS adapter receives references to these buttons in
        // init.
        mDsEditStartBtn.setEnabled(false);
        mDsEditStopBtn.setEnabled(false);
        mDsEditDelBtn.setEnabled(false);
        mDsEditPauseBtn.setEnabled(false);
        //Happy Get Tool Bar

        mHgToolBarLayout = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.hg_tool_layout);
        mHgDropdownToolRelativeLayout = (LinearLayout) mViewpagerStatusLayout.findViewById(R.id.hg_toolbar);
        mHgFilterButton = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_filter_hg);
        mHgAllButton = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_all_hg);
        mHgEditButton = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_edit_hg);
        mHgEditToolRelativeLayout = (LinearLayout) mViewpagerStatusLayout.findViewById(R.id.hg_toolbar_edit);
        mHgEditToolRelativeLayout.setVisibility(View.GONE);
        mHgEditBackBtn = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_back_hg);
        mHgEditCheckBtn = (ImageView) mViewpagerStatusLayout.findViewById(R.id.btn_hg_select_all);
        mHgEditCheckBtn.setImageResource(R.drawable.ic_select_nomal);
        mHgEditStartBtn = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_start_hg);
        mHgEditStopBtn = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_stop_hg);
        mHgEditDelBtn = (RelativeLayout) mViewpagerStatusLayout.findViewById(R.id.btn_delete_hg);
        mHgEditStartBtn.setEnabled(false);
        mHgEditStopBtn.setEnabled(false);
        mHgEditDelBtn.setEnabled(false);

        if(GlobalSettingsApplication.mServer != null && GlobalSettingsApplication.mServer.isTVRemoteServer()){
            if(GlobalSettingsApplication.isNotSupportHappyGet){

            }
        }
        // The user filter buttons appear only for admins, since only admins can load other users'
        // tasks.
        if(isAdmin) {
            mDsUserRoleButton.setVisibility(View.VISIBLE);
            mHgUserRoleButton.setVisibility(View.VISIBLE);
        }else {
            mDsUserRoleButton.setVisibility(View.GONE);
            mHgUserRoleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Wires listeners; called from init after the adapter is set, because the page listener and
     * list listeners expect the views and adapter to exist.
     */
    private void setLisener(){
        //Download Station Click Event
        mDslistView.setOnItemClickListener(mDsListOnItemClickListener);
        mDslistView.setOnItemLongClickListener(mDsListOnItemLongClickListener);
        mDsFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter dialog is refused while a pull-to-refresh is running.
                if (!mDsSwipeRefreshLayout.isRefreshing()){
                    showDSFilterMenu();
                }
            }
        });

        mDsAllButton.setOnClickListener(mDsAllBtnListener);
        mDsEditButton.setOnClickListener(mDsEditBtnListener);
        mDsEditBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDSSSingleMode();
            }
        });

        mDsUserRoleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDsSwipeRefreshLayout.isRefreshing())
                    return;
                showDSTaskUserMenu();
            }
        });

        //Download Station Edit Button
        mDsEditStartBtn.setOnClickListener(mDsEditStartBtnListener);
        mDsEditStopBtn.setOnClickListener(mDsEditStopBtnListener);
        mDsEditDelBtn.setOnClickListener(mDsEditDelBtnListener);
        mDsEditPauseBtn.setOnClickListener(mDsEditPauseBtnListener);

        mDsEditCheckBtn.setOnClickListener(mDsEditCheckBtnListener);
        mStatusPager.addOnPageChangeListener(mStatusPageChangeListener);

        // Pull-to-refresh starts a reload; the spinner is switched off again in
        // dsRefreshViewHandler.
        mDsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDSListView();
            }
        });
    }

    /**
     * Resets the totals strip to a count of 0 and zero rates, formatted the same way
     * updateDsTaskRate formats real rates, with "/s" appended.
     */
    private void initDsTotalInfo(){
        if(mDsTotalCountTextView != null){
            String totalCountValue = String.format(mContext.getResources().getString(R.string.download_task_total_count), 0);
            mDsTotalCountTextView.setText(totalCountValue);
        }
        if(mDsTotalDownloadRateTextView != null){
            String downloadRate = QCL_FileSizeConvert.convertToStringRepresentationWithFloat(mContext, (long)0, 2, true);
            downloadRate = downloadRate + "/s";
            mDsTotalDownloadRateTextView.setText(downloadRate);
        }
        if(mDsTotalUploadRateTextView != null){
            String uploadRate = QCL_FileSizeConvert.convertToStringRepresentationWithFloat(mContext, (long)0, 2, true);
            uploadRate = uploadRate + "/s";
            mDsTotalUploadRateTextView.setText(uploadRate);
        }
    }

    /**
     * Adds a listener beside the internal one, which stays registered, so both run on page
     * changes.
     */
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener){
        mStatusPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Shows the toolbar matching the selected page; choosing the second page while the HappyGet
     * login flag is false also shows a long toast.
     */
    private ViewPager.OnPageChangeListener mStatusPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == PAGER_POS_DOWNLOAD_STATION) {
                mDsToolBarLayout.setVisibility(View.VISIBLE);
                mHgToolBarLayout.setVisibility(View.GONE);
            } else if (position == PAGER_POS_HAPPY_GET ){
                if (!mSettings.getHappyGetLoginSuccess())
                    Utility.showLongToast(mContext, mContext.getString(R.string.web_server_or_hg_not_enable_not_install));

                mDsToolBarLayout.setVisibility(View.GONE);
                mHgToolBarLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Returns true for every task while the adapter's mInProgress flag is set by an all-tasks
     * action; otherwise only for ids in the shared pending list, for example "7" after its stop
     * request and until its reply is processed.
     */
    public boolean isDsItemInProgress(String taskId){
        if (mDsAdapter.mInProgress)
            return true;
        for (int x = 0; x < DSSectionedAdapter.mNowInProgressIdList.size(); x++) {
            if (DSSectionedAdapter.mNowInProgressIdList.get(x).equals(taskId))
                return true;
        }
        return false;
    }

    /**
     * Picks the largest binary unit the size reaches, with 1024 steps; GB keeps two decimals and
     * smaller units are truncated. For example 1536 gives 1.5, shown as "1 KB", and 5368709120
     * gives "5.00 GB". A null context uses fixed English unit names.
     */
    public static String getSizeStr(Context context, long size) {
        double s = size;
        String unit="";

        if (s >= 1024.0 * 1024.0 * 1024.0) {
            s = s / (1024.0 * 1024.0 * 1024.0);
            if(context != null){
                unit = context.getResources().getString(R.string.qcl_str_size_gb);
            }else{
                unit = "GB";
            }
        } else if (s >= 1024.0 * 1024) {
            s = s / (1024.0 * 1024);
            if(context != null){
                unit = context.getResources().getString(R.string.qcl_str_size_mb);
            }else{
                unit = "MB";
            }
        } else if (s >= 1024.0) {
            s = s / (1024.0);
            if(context != null){
                unit = context.getResources().getString(R.string.qcl_str_size_kb);
            }else{
                unit = "KB";
            }
        } else {
            if(context != null){
                unit = context.getResources().getString(R.string.qcl_str_size_b);
            }else{
                unit = "Bytes";
            }
        }

        // The GB test accepts both the fixed name and the localized resource string, so the
        // two-decimal format applies with or without a context.
        if (unit.equals("GB") ||
                (context != null && unit.equalsIgnoreCase(context.getResources().getString(R.string.qcl_str_size_gb)))
                ) {
            return String.format("%.02f", s) + " " + unit;
        } else {
            return (long)s + " " + unit;
        }
    }

    /**
     * Observes the task URI and its descendants, so any change under it schedules a debounced
     * reload.
     */
    private void registerContentObserver() {
        mObserver = new MyDsObserver();
        mContext.getContentResolver().registerContentObserver(QGProvider.uriTaskInfo, true, mObserver);
    }

    /**
     * The owner must call this when the screen goes away, since the registered observer keeps a
     * reference back to this object.
     */
    public void unregisterContentObserver() {
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * Replaces ViewPager's private mScroller field through reflection with a FixedSpeedScroller
     * set to 10 ms, so later page changes are nearly instant; any failure is printed and the pager
     * keeps its own scroller.
     */
    public void setSlide() {

        try {
            mField=ViewPager.class.getDeclaredField("mScroller");

            mField.setAccessible(true);

            mScroller=new FixedSpeedScroller(mStatusPager.getContext(), new AccelerateInterpolator());
            mMyDuration = 10;
            mScroller.setmDuration(mMyDuration);

            mField.set(mStatusPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Sets the shared scroller to 500 ms, then after time milliseconds flips between page 0 and
     * page 1 with animation; other current pages are left as they are.
     */
    public void autoSlide(int time) {

        try {
            mMyDuration = 500;
            mScroller.setmDuration(mMyDuration);
            mField.set(mStatusPager, mScroller);
            Handler mHandler = new Handler(); //创建新 Handler
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mStatusPager.getCurrentItem() == 0) {
                        mStatusPager.setCurrentItem(1,true);
                    } else if (mStatusPager.getCurrentItem() == 1) {
                        mStatusPager.setCurrentItem(0,true);
                    }
                }
            },time);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing on a TV remote server without HappyGet support; otherwise DS selects page 0 and
     * any other value selects page 1.
     */
    public void setViewPagerCurrentItem(String via){
        if (mSettings.mServer != null &&
                mSettings.mServer.isTVRemoteServer() &&
                mSettings.isNotSupportHappyGet) {
            return;
        }
        if (via.equals(DS))
            mStatusPager.setCurrentItem(0);
        else {
            mStatusPager.setCurrentItem(1);
        }
    }

    /**
     * Receives request replies whose bundle carries "operation", "result" and sometimes "idList".
     * It clears mInProgress first for every message, then schedules a delayed database reload that
     * ends in dsRefreshViewHandler.
     */
    public Handler dsStatusImgItemHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            ArrayList<String> idList;
            String op = bundle.getString("operation");
            mDsAdapter.mInProgress = false;
            // A successful resume-all reloads after 4000 ms; a failure only redraws, which drops
            // the pending look set by mInProgress.
            if (op.equals(RESUME_ALL)) {
                boolean isSuccess = bundle.getBoolean("result");
                if (isSuccess) {
                    GetHgDsDataToDB dstask = new GetHgDsDataToDB(mContext, mSettings, REFRESH_DELAYTIME);
                    dstask.getDs(dsRefreshViewHandler, null);
                } else {
                    mDsAdapter.notifyDataSetChanged();
                }
            } else if ((op.equals(STOP_ALL)) || (op.equals(DEL_ALL)) || (op.equals("pauseAllTask"))) {
                boolean isSuccess = bundle.getBoolean("result");
                if (isSuccess) {
                    GetHgDsDataToDB dstask = new GetHgDsDataToDB(mContext, mSettings, 0);
                    dstask.getDs(dsRefreshViewHandler, null);
                } else {
                    mDsAdapter.notifyDataSetChanged();
                }
            } else if ((op.equals(RESUME_TASK)) || (op.equals(STOP_TASK))|| (op.equals("pauseTask")) || (op.equals(DEL_TASK))) {
                idList = bundle.getStringArrayList("idList");
                if(idList == null) {
                    GetHgDsDataToDB dstask = new GetHgDsDataToDB(mContext, mSettings, REFRESH_DELAYTIME/2);
                    dstask.getDs(dsRefreshViewHandler, idList);
                } else {
                    int delayTime = idList.size()*3000;
                    GetHgDsDataToDB dstask = new GetHgDsDataToDB(mContext, mSettings, delayTime);
                    dstask.getDs(dsRefreshViewHandler, idList);
                }
            }
        }
    };

    /**
     * Reply from the delayed reload: removes the returned ids from the shared pending list, stops
     * the pull-to-refresh spinner if it is spinning, then rebuilds the list from the database.
     */
    public Handler dsRefreshViewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            ArrayList<String> idList = bundle.getStringArrayList("idList");
            // With no id list nothing is unmarked, so rows marked by other requests stay blocked
            // until their own replies come back.
            if (idList != null && DSSectionedAdapter.mNowInProgressIdList != null) {
                for (int i = 0; i < idList.size(); i++) {
                    for (int x = 0; x < DSSectionedAdapter.mNowInProgressIdList.size(); x++) {
                        if (DSSectionedAdapter.mNowInProgressIdList.get(x).equals(idList.get(i))) {
                            DSSectionedAdapter.mNowInProgressIdList.remove(x);
                        }
                    }
                }
            }
            if(mDsSwipeRefreshLayout.isRefreshing()){
                mDsSwipeRefreshLayout.setRefreshing(false);
            }
            refreshDSList();
        }
    };


    /**
     * Debounces database change notices: each change cancels the pending reload and schedules a
     * new one 4000 ms later, so a steady stream of updates reloads once the stream pauses.
     */
    public class MyDsObserver extends ContentObserver{

        private Handler mRefreshHandler = null;

        public MyDsObserver() {
            // Both Handlers bind to the constructing thread's Looper, which is why the object must
            // be created on such a thread, normally the main thread.
            super(new Handler());
            mRefreshHandler = new Handler(){
                public void handleMessage(Message msg){
                    updateDsListViewFromDB();
                }
            };
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mRefreshHandler.removeMessages(0);
            mRefreshHandler.sendEmptyMessageDelayed(0, REFRESH_DELAYTIME);
        }
    }

    /**
     * Observer-driven reload; skipped in edit mode so checked rows are not replaced under the
     * user. Admins get either every user's grouped tasks or one chosen user, and other users get
     * their own tasks.
     */
    public void updateDsListViewFromDB(){
        if (mDsAdapter.mInEditStatus) {
            DebugLog.log("Edit mode -- dont update the list");
        }else {
            ArrayList<SectionItem> list = null;
            if (isAdmin) {
                if (mDSSelectedUser.equals(mContext.getString(R.string.all_users))) {
                    list = getDSTaskList(true, "");
                } else {
                    list = getDSTaskList(false, mDSSelectedUser);
                }
            }else{
                list = getDSTaskList(false, mUserName);
            }
            // An empty or null result switches to the no-task state, which also clears the shared
            // list.
            if (list == null || list.isEmpty()) {
                setDsNoTaskView();
            } else {
                mDsTaskList.clear();
                mDsTaskList.addAll(list);
                mDsAdapter.notifyDataSetChanged();
                setDsHasTaskView();
            }
        }
    }

    /**
     * Shows the total download and upload rates from the bundle's two int keys, formatted with two
     * decimals and "/s"; a null bundle resets the strip, count included.
     */
    public void updateDsTaskRate(Bundle caculateBundle){

        if(caculateBundle != null){
            if(mDsTotalDownloadRateTextView != null){
                int downloadRate = caculateBundle.getInt("key_task_info_total_dl_rate");
                String downloadRateStr = QCL_FileSizeConvert.convertToStringRepresentationWithFloat(mContext, (long)downloadRate, 2, true);
                downloadRateStr = downloadRateStr + "/s";
                mDsTotalDownloadRateTextView.setText(downloadRateStr);
            }
            if(mDsTotalUploadRateTextView != null){
                int uploadRate = caculateBundle.getInt("key_task_info_total_ul_rate");
                String uploadRateStr = QCL_FileSizeConvert.convertToStringRepresentationWithFloat(mContext, (long)uploadRate, 2, true);
                uploadRateStr = uploadRateStr + "/s";
                mDsTotalUploadRateTextView.setText(uploadRateStr);
            }
        }else{
            initDsTotalInfo();
        }
    }

    /**
     * Formats the count into the localized total string; nothing happens when the layout has no
     * totals strip.
     */
    private void updateDsTaskCount(int count){
        if(mDsTotalCountTextView != null){
            String totalCountValue = String.format(mContext.getResources().getString(R.string.download_task_total_count), count);
            mDsTotalCountTextView.setText(totalCountValue);
        }
    }

    /**
     * Manual refresh: shows the spinner, then asks for a database reload 1000 ms later;
     * dsRefreshViewHandler later hides the spinner and redraws.
     */
    private void refreshDSListView() {
        mDsSwipeRefreshLayout.setRefreshing(true);
        GetHgDsDataToDB dsTask = new GetHgDsDataToDB(mContext, mSettings, 1000);
        dsTask.getDs(dsRefreshViewHandler, null);
    }

    /**
     * Returns the pager container with both toolbars, not the DS task page, which sits inside the
     * pager.
     */
    public View getView(){
        return mViewpagerStatusLayout;
    }

    /**
     * Starts HgGetTaskPathAsyncTask with the HappyGet download folder and task identifiers, on the
     * shared executor with an empty argument array.
     */
    private void getHGTaskPath(String tid, String hashKey, String playlist) {
        HgGetTaskPathAsyncTask taskPath = new HgGetTaskPathAsyncTask(mContext, mSettings.getHappyGetReadDownloadFolder(), mSettings, tid, hashKey, playlist);
        taskPath.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new PostDataType[0]);
    }

    /**
     * Loading state: hides the list and the empty text and clears the shared task list; the total
     * count and host flags are not touched.
     */
    public void setDsLoadingTaskView() {
        if (mDsNoTaskTextView != null && mDslistView != null && mDsLoadingLayout !=null) {
            mDslistView.setVisibility(View.GONE);
            mDsNoTaskTextView.setVisibility(View.GONE);
            mDsLoadingLayout.setVisibility(View.VISIBLE);
            if(mDsTaskList != null)
                mDsTaskList.clear();
        }
    }

    /**
     * Empty state: clears tasks, shows the empty text, zeroes the count, and tells the host
     * through the static flag and debounced message.
     */
    public void setDsNoTaskView() {
        if (mDsNoTaskTextView != null && mDslistView != null && mDsLoadingLayout !=null) {
            mDslistView.setVisibility(View.GONE);
            mDsNoTaskTextView.setVisibility(View.VISIBLE);
            mDsLoadingLayout.setVisibility(View.GONE);
            if(mDsTaskList != null){
                mDsTaskList.clear();
            }
            updateDsTaskCount(0);
            HAS_DS_TASK = false;
            notifyHost();
        }
    }

    /**
     * Has-tasks state: shows the list, hides the loading and empty views, and tells the host.
     */
    public void setDsHasTaskView() {
        if (mDsNoTaskTextView != null && mDslistView != null && mDsLoadingLayout !=null) {
            mDsNoTaskTextView.setVisibility(View.GONE);
            mDsLoadingLayout.setVisibility(View.GONE);
            mDslistView.setVisibility(View.VISIBLE);
            HAS_DS_TASK = true;
            notifyHost();
        }
    }

    /**
     * Returns the view's on-screen bounds, for example a 50 by 30 view at screen point (100, 200)
     * gives left 100, top 200, right 150, bottom 230; it returns null for a null view or when
     * reading the screen location throws.
     */
    public static Rect locateView(View v)
    {
        int[] loc_int = new int[2];
        if (v == null) return null;
        try
        {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe)
        {
            //Happens when the view doesn't exist on screen anymore.
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    /**
     * Reloads with the clause for the given filter type; the caller is expected to have stored the
     * type in mDSFilterType already.
     */
    public void choseDsTypeFilter(int type) {
        filterDSList(DBUtilityAP.getDSFilterClause(type));
    }
    /**
     * Codes come from the all-tasks menu. Resume and pause act at once and set the global pending
     * flag; the two remove codes ask first and pass "0" or "1" depending on whether files are to
     * be deleted as well. Unknown codes do nothing.
     */
    public void choseDsTypeAboutAll(int type) {
        switch (type) {
            case 0:
                mDsAdapter.mInProgress = true;
                mDsAdapter.notifyDataSetChanged();
                PostMachine.resumeDsAllTask(ALL, dsStatusImgItemHandler, mSettings);
                break;
            case 1:
                mDsAdapter.mInProgress = true;
                mDsAdapter.notifyDataSetChanged();
                // Pause-all sends no id list, the "pauseAllTask" type and true, which the reply
                // handler treats like stop-all.
                PostMachine.pauseDsTask(null, "pauseAllTask", dsStatusImgItemHandler, mSettings, true);
                break;
            case 2:
                AlertDialog.Builder customBuilder = new AlertDialog.Builder(mContext);
                customBuilder.setTitle(null).setMessage(mContext.getResources().getString(R.string.comfirmRemoveAllComplete));
                customBuilder.setPositiveButton(mContext.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDsAdapter.mInProgress = true;
                        mDsAdapter.notifyDataSetChanged();
                        PostMachine.delDsAllTask(ALL, dsStatusImgItemHandler, mSettings, "0", "completed");
                    }
                });
                customBuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                customBuilder.show();
                break;
            case 3:
                AlertDialog.Builder customBuilder1 = new AlertDialog.Builder(mContext);
                customBuilder1.setTitle(null).setMessage(mContext.getResources().getString(R.string.comfirmDeleteAllComplete));
                customBuilder1.setPositiveButton(mContext.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDsAdapter.mInProgress = true;
                        mDsAdapter.notifyDataSetChanged();
                        PostMachine.delDsAllTask(ALL, dsStatusImgItemHandler, mSettings, "1", "completed");
                    }
                });
                customBuilder1.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                customBuilder1.show();
                break;
            default:
                break;
        }
    }
    /**
     * type is the chosen popup menu item id. Start, stop and pause mark the task pending and send
     * at once; the two remove actions add the id and send only after the user confirms.
     */
    public void choseDsTypeSingleItem(int type, MyDsViewTag viewTag) {
        ArrayList<String> idList = new ArrayList<String>();
        switch (type) {
            case R.id.item_ds_start:
                idList.add(viewTag.taskId);
                DSSectionedAdapter.mNowInProgressIdList.add(viewTag.taskId);
                mDsAdapter.notifyDataSetChanged();
                // The row's own task type is sent, so single actions need no bucketing by type.
                PostMachine.resumeDsTask(idList, viewTag.taskType, dsStatusImgItemHandler, mSettings);
                break;
            case R.id.item_ds_stop:
                idList.add(viewTag.taskId);
                DSSectionedAdapter.mNowInProgressIdList.add(viewTag.taskId);
                mDsAdapter.notifyDataSetChanged();
                PostMachine.stopDsTask(idList, viewTag.taskType, dsStatusImgItemHandler, mSettings);
                break;
            case R.id.item_ds_pause:
                idList.add(viewTag.taskId);
                DSSectionedAdapter.mNowInProgressIdList.add(viewTag.taskId);
                mDsAdapter.notifyDataSetChanged();
                PostMachine.pauseDsTask(idList, viewTag.taskType, dsStatusImgItemHandler, mSettings, false);
                break;
            case R.id.item_ds_remove:
                AlertDialog.Builder customBuilder = new AlertDialog.Builder(mContext);
                customBuilder.setTitle(null).setMessage(mContext.getResources().getString(R.string.comfirmRemove));
                customBuilder.setPositiveButton(mContext.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        idList.add(viewTag.taskId);
                        DSSectionedAdapter.mNowInProgressIdList.add(viewTag.taskId);
                        mDsAdapter.notifyDataSetChanged();
                        PostMachine.delDsTask(idList, viewTag.taskType, dsStatusImgItemHandler, mSettings, "0");
                    }
                });
                customBuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // The confirmation appears only while the activity is not finishing; otherwise
                // nothing is sent.
                if(mActivityWeakRef != null && !mActivityWeakRef.get().isFinishing())
                    customBuilder.show();
                break;
            case R.id.item_ds_removeAndDel:
                AlertDialog.Builder customBuilder1 = new AlertDialog.Builder(mContext);
                customBuilder1.setTitle(null).setMessage(mContext.getResources().getString(R.string.comfirmRemoveAndDel));
                customBuilder1.setPositiveButton(mContext.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        idList.add(viewTag.taskId);
                        DSSectionedAdapter.mNowInProgressIdList.add(viewTag.taskId);
                        mDsAdapter.notifyDataSetChanged();
                        PostMachine.delDsTask(idList, viewTag.taskType, dsStatusImgItemHandler, mSettings, "1");
                    }
                });
                customBuilder1.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                if(mActivityWeakRef != null && !mActivityWeakRef.get().isFinishing())
                    customBuilder1.show();
                break;
            default:
                break;
        }
    }

    /**
     * Popup type tags; only the DS tag leads to an action in showItemPopupMenu.
     */
    public static final String TYPE_DS_SINGLE_ITEM = "dsSingleItem";
    public static final String TYPE_HG_SINGLE_ITEM = "hgSingleItem";

    //Options for a single item, shown in a PopupMenu
    private void showItemPopupMenu(View view, int id, final String type, final MyDsViewTag dsViewTag, final MyHgViewTag hgViewTag) {
        PopupMenu popup = new PopupMenu(mContext, view, Gravity.RIGHT);
        popup.inflate(id);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(type.equals(TYPE_DS_SINGLE_ITEM) && (dsViewTag != null)) {
                    choseDsTypeSingleItem(item.getItemId(), dsViewTag);
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Lists users that have tasks; the all_users entry goes first only when more than one user
     * exists, so with users A and B the choices are all users, A, B, and with only A there is just
     * A.
     */
    private void showDSTaskUserMenu() {
        ArrayList<String> usersList = getTasksUserList();
        if(usersList == null || usersList.isEmpty())
            return;
        if(usersList.size() > 1)
            usersList.add(0, mContext.getString(R.string.all_users));
        showDSUserRoleDialogue(usersList);
    }

    /**
     * Returns null only when the query gives no cursor; a cursor error yields the users read so
     * far, and null names are skipped. The cursor is always closed.
     */
    private ArrayList<String> getTasksUserList(){
        Cursor c = null;
        ArrayList<String> usersList = new ArrayList<>();

        try {
            c = DBUtilityAP.getTasksUsersList(mContext);
            if (c == null) {
                return null;
            }
            if (c.moveToFirst()) {
                do {
                    String user = c.getString(c.getColumnIndex("Task_User"));
                    if(user != null)
                        usersList.add(user);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return usersList;
    }

    /**
     * Same as getTasksUserList but reads the HappyGet owner column.
     */
    private ArrayList<String> getHGTasksUserList(){
        Cursor c = null;
        ArrayList<String> usersList = new ArrayList<>();

        try {
            c = DBUtilityAP.getHGTasksUsersList(mContext);
            if (c == null) {
                return null;
            }
            if (c.moveToFirst()) {
                do {
                    String user = c.getString(c.getColumnIndex("HGTask_owner"));
                    if(user != null)
                        usersList.add(user);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return usersList;
    }

    /**
     * Builds a flat list with a Section header before each user's tasks. For example users A with
     * 2 tasks, B with 0 and C with 1 give [A, a1, a2, C, c1] and a count of 3. As a side effect it
     * switches to the empty view, returning null, when the user list is null or a single user has
     * no tasks.
     */
    private ArrayList<SectionItem> getDSTaskList(boolean isAllUser, String userName){
        Cursor mCursor = null;

        ArrayList<SectionItem> taskList  = new ArrayList<SectionItem>();
        String filterClause = DBUtilityAP.getDSFilterClause(mDSFilterType);
        int adminCount = 0;

        try {
            if(isAllUser){
                ArrayList<String> usersList = getTasksUserList();
                if(usersList == null){
                    setDsNoTaskView();
                    return null;
                }
                for (String user : usersList) {
                    mCursor = DBUtilityAP.getDSTaskList(mContext, user, filterClause);
                    if (mCursor == null) {
                        continue;
                    }
                    // The count adds every user's rows, empty ones included, and is shown only
                    // when the list is non-empty.
                    adminCount = adminCount + mCursor.getCount();
                    // Users without matching tasks get no header.
                    if (mCursor.getCount() == 0) {
                        mCursor.close();
                        continue;
                    }
                    Section section = new Section();
                    section.setSectionName(user);
                    taskList.add(section);
                    if (mCursor.moveToFirst()) {
                        do {
                            DsTaskInfo item = createDSTaskObject(mCursor);
                            if (item != null) {
                                taskList.add(item);
                            }
                        } while (mCursor.moveToNext());
                    }
                    mCursor.close();
                }
            }else {
                mCursor = DBUtilityAP.getDSTaskList(mContext, userName, filterClause);
                if (mCursor == null || (mCursor.getCount() == 0)) {
                    setDsNoTaskView();
                    return null;
                }
                adminCount = mCursor.getCount();
                Section section = new Section();
                if(isAdmin) {
                    section.setSectionName(userName);
                    taskList.add(section);
                }else{
                    section.setSectionName(userName);
                    taskList.add(section);
                }
                if (mCursor.moveToFirst()) {
                    do {
                        DsTaskInfo item = createDSTaskObject(mCursor);
                        if (item != null) {
                            taskList.add(item);
                        }
                    } while (mCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            DebugLog.log(e.getMessage());
        }finally{
            if(mCursor != null){
                mCursor.close();
            }
        }
        if (!taskList.isEmpty()) {
            updateDsTaskCount(adminCount);
        }
        return taskList;
    }

    /**
     * Reads every column first, then calls the setters; if any read throws, no setter runs and a
     * blank DsTaskInfo is still returned and added by the caller.
     */
    private DsTaskInfo createDSTaskObject(Cursor cursor){
        if (cursor == null)
            return null;
        DsTaskInfo item = new DsTaskInfo();
        try{
            String finishTime = cursor.getString(cursor.getColumnIndex("Task_FinishTime"));
            String name = cursor.getString(cursor.getColumnIndex("Task_Name"));
            String size = cursor.getString(cursor.getColumnIndex("Task_Size"));
            int dlRate = cursor.getInt(cursor.getColumnIndex("Task_dlRate"));
            int ulRate = cursor.getInt(cursor.getColumnIndex("Task_ulRate"));
            String status = cursor.getString(cursor.getColumnIndex("Task_Status"));
            int percent = cursor.getInt(cursor.getColumnIndex("Task_Progress"));
            String user = cursor.getString(cursor.getColumnIndex("Task_User"));
            String id = "";
            // The hash is read as the id only when the firmware version compares at or above
            // "4.2.0" part by part as numbers. Otherwise the id stays empty.
            if ((GlobalSettingsApplication.mServer != null) && (Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0") >= 0))
                id = cursor.getString(cursor.getColumnIndex("Task_Hash"));
            String createTime = cursor.getString(cursor.getColumnIndex("Task_CreateTime"));
            int elapsedTime = cursor.getInt(cursor.getColumnIndex("Task_ElapsedTime"));
            int eta = cursor.getInt(cursor.getColumnIndex("Task_ETA"));
            int seeds = cursor.getInt(cursor.getColumnIndex("Task_Seeds"));
            int peers = cursor.getInt(cursor.getColumnIndex("Task_Peers"));
            String taskType = cursor.getString(cursor.getColumnIndex("Task_Type"));
            String isPause = cursor.getString(cursor.getColumnIndex("Task_IsPaused"));

            String taskSource = cursor.getString(cursor.getColumnIndex("Task_Source"));

            item.setfinishTime(finishTime);
            item.setname(name);
            item.setsize(size);
            item.setdlRate(dlRate);
            item.setulRate(ulRate);
            item.setstatus(status);
            // Progress is read as an int and stored as its decimal string, for example 42 becomes
            // "42".
            item.setprogress(String.valueOf(percent));
            item.setuser(user);
            item.setID(id);
            item.settype(taskType);
            item.setisPaused(isPause);
            item.setSource(taskSource);

            item.setCreateTime(createTime);
            item.setElapsedTime(elapsedTime);
            item.setEta(eta);
            item.setSeeds(seeds);
            item.setPeers(peers);

        }catch (Exception e){
            e.getMessage();
        }
        return item;
    }


    /**
     * Applies a filter clause directly: same per-role selection and grouping as getDSTaskList, but
     * the result replaces the shared list here and the total count is updated too.
     */
    private void filterDSList(String filterClause){
        Cursor mCursor = null;

        ArrayList<SectionItem> taskList  = new ArrayList<SectionItem>();

        try {
            int userCount = 0;
            if (isAdmin) {
                if(mDSSelectedUser.equals(mContext.getString(R.string.all_users))){
                    ArrayList<String> usersList = getTasksUserList();
                    if(usersList == null){
                        setDsNoTaskView();
                        return;
                    }
                    for (String user : usersList) {
                        mCursor = DBUtilityAP.getDSTaskList(mContext, user, filterClause);
                        if (mCursor == null) {
                            continue;
                        }
                        userCount = userCount + mCursor.getCount();
                        if (mCursor.getCount() == 0) {
                            mCursor.close();
                            continue;
                        }
                        Section section = new Section();
                        section.setSectionName(user);
                        taskList.add(section);
                        if (mCursor.moveToFirst()) {
                            do {
                                DsTaskInfo item = createDSTaskObject(mCursor);
                                if (item != null) {
                                    taskList.add(item);
                                }
                            } while (mCursor.moveToNext());
                        }
                        mCursor.close();
                    }
                }else {
                    // The single-user cursor is closed in the finally block rather than inside the
                    // branch.
                    mCursor = DBUtilityAP.getDSTaskList(mContext, mDSSelectedUser, filterClause);
                    if (mCursor == null || (mCursor.getCount() == 0)) {
                        setDsNoTaskView();
                        return;
                    }
                    userCount = mCursor.getCount();
                    Section section = new Section();
                    section.setSectionName(mDSSelectedUser);
                    taskList.add(section);
                    if (mCursor.moveToFirst()) {
                        do {
                            DsTaskInfo item = createDSTaskObject(mCursor);
                            if (item != null) {
                                taskList.add(item);
                            }
                        } while (mCursor.moveToNext());
                    }
                }
            }else {
                mCursor = DBUtilityAP.getDSTaskList(mContext, mUserName, filterClause);
                if (mCursor == null || (mCursor.getCount() == 0)) {
                    setDsNoTaskView();
                    return;
                }
                userCount = mCursor.getCount();
                Section section = new Section();
                section.setSectionName(mUserName);
                taskList.add(section);
                if (mCursor.moveToFirst()) {
                    do {
                        DsTaskInfo item = createDSTaskObject(mCursor);
                        if (item != null) {
                            taskList.add(item);
                        }
                    } while (mCursor.moveToNext());
                }
            }
            // An empty result, for example when no user has tasks matching the filter, shows the
            // empty state instead.
            if (!taskList.isEmpty()) {
                mDsTaskList.clear();
                mDsTaskList.addAll(taskList);
                notifyDSListAdapter();
                setDsHasTaskView();
                updateDsTaskCount(userCount);

            } else {
                setDsNoTaskView();
            }
        } catch (Exception e) {
            DebugLog.log(e.getMessage());
        }finally{
            if(mCursor != null){
                mCursor.close();
            }
        }
    }

    /**
     * Posts to the current thread's Looper, so the adapter is set again and notified after the
     * code running now has finished; the empty text is hidden at the same time.
     */
    private void notifyDSListAdapter(){
        new Handler().post(new Runnable() {
            public void run() {
                mDsNoTaskTextView.setVisibility(View.GONE);
                if(mDsAdapter != null){
                    mDslistView.setAdapter(mDsAdapter);
                    mDsAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Same read-then-set pattern as the DS version: the task id is read as an int and stored as
     * text, and the single quality value is wrapped in a one-element list. A null quality or
     * playlist becomes the text "null" through String.valueOf.
     */
    private HgTaskInfo createHGTaskObject(Cursor cursor){
        if (cursor == null)
            return null;
        HgTaskInfo item = new HgTaskInfo();

        try{
            String name = cursor.getString(cursor.getColumnIndex("HGTask_name"));
            String size = cursor.getString(cursor.getColumnIndex("HGTask_size"));
            String time = cursor.getString(cursor.getColumnIndex("HGTask_time"));
            String srcType = cursor.getString(cursor.getColumnIndex("HGTask_srcType"));
            String owner = cursor.getString(cursor.getColumnIndex("HGTask_owner"));
            String status = cursor.getString(cursor.getColumnIndex("HGTask_status"));
            int percent = cursor.getInt(cursor.getColumnIndex("HGTask_percent"));
            String tid = String.valueOf(cursor.getInt(cursor.getColumnIndex("HGTask_tid")));
            String quality = String.valueOf(cursor.getString(cursor.getColumnIndex("HGTask_quality")));
            String playlist = String.valueOf(cursor.getString(cursor.getColumnIndex("HGTask_playlist")));
            item.setname(name);
            item.setsize(size);
            item.settime(time);
            item.setsrcType(srcType);
            item.setowner(owner);
            item.setstatus(status);
            item.setpercent(String.valueOf(percent));
            item.setTid(tid);
            ArrayList<String> qulityList = new ArrayList<>();
            qulityList.add(quality);
            item.setQualityAryList(qulityList);
            item.setplaylist(playlist);
        }catch (Exception e){
            e.getMessage();
        }

        return item;
    }

    /**
     * HappyGet version of getDSTaskList: same grouping, but it returns null on a missing user list
     * or an empty single-user result without touching any view, and it reads the filter type
     * stored in mHGFilterType.
     */
    private ArrayList<SectionItem> getHGTaskList(boolean isAllUser, String userName){
        Cursor mCursor = null;

        ArrayList<SectionItem> taskList = new ArrayList<SectionItem>();

        try {
            String filterClause = DBUtilityAP.getHGFilterClause(mHGFilterType);
            if (isAllUser) {
                ArrayList<String> usersList = getHGTasksUserList();
                if (usersList == null) {
                    return null;
                }
                for (String user : usersList) {
                    mCursor = DBUtilityAP.getHGTaskList(mContext, user, filterClause);
                    if ((mCursor != null) && (mCursor.getCount() != 0)) {
                        Section section = new Section();
                        section.setSectionName(user);
                        taskList.add(section);
                        if (mCursor.moveToFirst()) {
                            do {
                                HgTaskInfo item = createHGTaskObject(mCursor);
                                if (item != null) {
                                    taskList.add(item);
                                }
                            } while (mCursor.moveToNext());
                        }
                    }
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }
            } else {
                mCursor = DBUtilityAP.getHGTaskList(mContext, userName, filterClause);
                if ((mCursor != null) && (mCursor.getCount() != 0)) {
                    Section section = new Section();
                    if (isAdmin) {
                        section.setSectionName(userName);
                        taskList.add(section);
                    } else {
                        section.setSectionName(userName);
                        taskList.add(section);
                    }
                    if (mCursor.moveToFirst()) {
                        do {
                            HgTaskInfo item = createHGTaskObject(mCursor);
                            if (item != null) {
                                taskList.add(item);
                            }
                        } while (mCursor.moveToNext());
                    }
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e.getMessage());
        }finally {
            if(mCursor != null){
                mCursor.close();
            }
        }
        return taskList;
    }

    /**
     * Animated jump to the given page; ignored before the pager exists.
     */
    public void togglePage(int position) {
        if(mStatusPager != null){
            mStatusPager.setCurrentItem(position, true);
        }
    }

    private void showToastMessage(String message){
        if(mContext != null && message != null){
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same user selection as updateDsListViewFromDB but runs even in edit mode and redraws through
     * notifyDSListAdapter; used after replies and after leaving edit mode.
     */
    private void refreshDSList(){
        ArrayList<SectionItem> list = null;
        if (isAdmin) {
            if (mDSSelectedUser.equals(mContext.getString(R.string.all_users))) {
                list = getDSTaskList(true, "");
            } else {
                list = getDSTaskList(false, mDSSelectedUser);
            }
        }else{
            list = getDSTaskList(false, mUserName);
        }
        if (list == null || list.isEmpty()) {
            setDsNoTaskView();
        } else {
            mDsTaskList.clear();
            mDsTaskList.addAll(list);
            notifyDSListAdapter();
            setDsHasTaskView();
        }
    }

    /**
     * Shows the filter names as single-choice rows; the names and values arrays are parallel, so
     * both must list filters in the same order.
     */
    private void showDSFilterMenu(){
        if(mContext == null) return;

        String[] dataList = mContext.getResources().getStringArray(R.array.ds_filter_type_name_lists);
        final int[] dataValueList = mContext.getResources().getIntArray(R.array.ds_filter_type_value_lists);
        if(dataList == null || dataValueList == null) return;
        final ArrayAdapter<String> usrTypeAdapter =
                new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice, dataList);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        if(inflater == null) return;
        View view = inflater.inflate(R.layout.hd_filter_selection, null);
        if(view == null) return;
        final ListView listView = (ListView) view.findViewById(R.id.list);
        if(listView == null) return;
        listView.setAdapter(usrTypeAdapter);
        // The stored filter value is used as the row to pre-check, which picks the right row only
        // when each value equals its position.
        listView.setItemChecked(mDSFilterType, true);
        SharedPreferences settingfile = mContext.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settingfile.edit();

        final androidx.appcompat.app.AlertDialog.Builder customBuilder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        customBuilder.setTitle(R.string.action_filter).setCancelable(true)
                .setView(view);
        final androidx.appcompat.app.AlertDialog filterTypeDialog = customBuilder.create();
        filterTypeDialog.setCanceledOnTouchOutside(true);
        filterTypeDialog.show();

        view.findViewById(R.id.filterconfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterTypeDialog.dismiss();
                // The checked row is turned into a value through the parallel array, for example
                // row 2 gives dataValueList[2]; commit writes it synchronously before the list is
                // reloaded with it.
                mDSFilterType = dataValueList[listView.getCheckedItemPosition()];
                editor.putInt("downloadstation_filter_select", mDSFilterType).commit();
                choseDsTypeFilter(mDSFilterType);
            }
        });
        view.findViewById(R.id.filtercancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterTypeDialog.dismiss();
            }
        });
    }

    /**
     * Single-choice user picker: a one-entry list is pre-checked; otherwise the row equal to the
     * current choice is checked. The choice is not saved, so it returns to all users when a new
     * view is built.
     */
    private void showDSUserRoleDialogue(final ArrayList<String> usersList) {
        if(mContext == null || usersList == null || usersList.isEmpty()) return;

        final ArrayAdapter<String> usrTypeAdapter =
                new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice, usersList);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        if(inflater == null) return;
        View view = inflater.inflate(R.layout.hd_filter_selection, null);
        if(view == null) return;
        final ListView listView = (ListView) view.findViewById(R.id.list);
        if(listView == null) return;
        listView.setAdapter(usrTypeAdapter);
        if(usersList.size() == 1) {
            listView.setItemChecked(0, true);
        } else {
            for(int i=0; i < usersList.size() ; i++){
                if(mDSSelectedUser.equals(usersList.get(i))) {
                    listView.setItemChecked(i, true);
                    break;
                }
            }
        }
        final androidx.appcompat.app.AlertDialog.Builder customBuilder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        customBuilder.setTitle(R.string.action_select_user).setCancelable(true)
                .setView(view);
        final androidx.appcompat.app.AlertDialog filterTypeDialog = customBuilder.create();
        filterTypeDialog.setCanceledOnTouchOutside(true);
        filterTypeDialog.show();

        view.findViewById(R.id.filterconfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterTypeDialog.dismiss();
                int checkedPosition = listView.getCheckedItemPosition();
                // With no row checked the dialog just closes and the previous user stays selected.
                if(checkedPosition == ListView.INVALID_POSITION) return;
                mDSSelectedUser = usersList.get(checkedPosition);
                DebugLog.log("Selected User : " + mDSSelectedUser);
                ArrayList<SectionItem> list = null;
                // Picking all users groups every user's tasks; any other entry loads that user
                // alone under one header.
                if(mDSSelectedUser.equals(mContext.getString(R.string.all_users))){
                    list = getDSTaskList(true, "");
                } else {
                    list = getDSTaskList(false, mDSSelectedUser);
                }

                if(list == null || list.isEmpty()){
                    setDsNoTaskView();
                }else{
                    mDsTaskList.clear();
                    mDsTaskList.addAll(list);
                    notifyDSListAdapter();
                    setDsHasTaskView();
                }

            }
        });
        view.findViewById(R.id.filtercancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterTypeDialog.dismiss();
            }
        });
    }


    /**
     * Leaves edit mode: restores the normal toolbar and listeners and clears checks and the
     * select-all image; errors are only logged, and the reload from the database always runs
     * afterwards.
     */
    private void setDSSSingleMode(){
        try {
            isMultiSelect = false;
            mDropdownToolRelativeLayout.setVisibility(View.VISIBLE);
            mEditToolRelativeLayout.setVisibility(View.GONE);
            mDsAdapter.mInEditStatus = false;
            mDsAdapter.mNowCheckedIdList.clear();
            mDsEditCheckBtn.setImageResource(R.drawable.ic_select_nomal);
            mDslistView.setOnItemClickListener(mDsListOnItemClickListener);
            mDslistView.setOnItemLongClickListener(mDsListOnItemLongClickListener);
        } catch (Exception e) {
            DebugLog.log(e.getMessage());
        }
        refreshDSList();
    }

    /**
     * Public exit from edit mode that only acts when edit mode is on; a null pointer while
     * checking is caught and printed.
     */
    public void setSingleMode(){
        try{
            if (mDsAdapter.mInEditStatus) {
                setDSSSingleMode();
            }
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

}
