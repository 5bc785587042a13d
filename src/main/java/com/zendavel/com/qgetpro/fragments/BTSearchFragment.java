/*
 * Drives a search screen. A typed term starts a BTSearchAddonListTask, and each message it sends
 * to btHandler makes the fragment reload rows from a local database table into mBtSearchInfoList,
 * which MyBTBaseAdapter reads directly for the ListView. Sort and filter buttons sit in a custom
 * action-bar view; they cancel the running search and re-query the same table with an ORDER BY
 * built from the sort keys kept in the "qfile_preferences" file and with the selected categories.
 * Tapping a row asks for confirmation, then hands the row's url and name to SelectFolderFragment
 * through its static fields, with addTaskUrlHandler receiving the add-task outcome. The last
 * search text and result count live in SystemConfig statics so they reappear when the view is
 * rebuilt, and clear() resets them together with the table before each new search.
 */
package com.zendavel.com.qgetpro.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.com.qgetpro.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.contentprovider.QGProvider;
import com.zendavel.com.qgetpro.dsdatatype.BTSearchCategoryFilterAdapter;
import com.zendavel.com.qgetpro.dsdatatype.Category;
import com.zendavel.com.qgetpro.httputil.dshttputil.BTSearchAddonListTask;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.login.common.QgetBaseSlideMenuActivity;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.qgetpro.dshgview.DownloadStatusView;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BTSearchFragment extends QBU_BaseFragment
{
    /**
     * Value written to the disclaimer column once the user agrees; btSearch_disclaimers asks
     * DBUtilityAP whether agreement is stored.
     */
    private static final int IS_AGREE = 1;
    /**
     * Static, so it is shared by every instance. It is set true by the cancel path, by the filter
     * and sort buttons and by a row tap, and reset to false only when a new search starts;
     * btHandler checks it to stop reloading rows.
     */
    public static boolean mIsCancelSearch = false;
    private Activity mActivity = null ;
    private EditText mSearchBar = null;
    private ListView mSearchResultList = null;
    private Button mSearchButton = null;
    private Cursor mBtcur = null;
    private MyBTBaseAdapter mAdapter;
    private LinearLayout mMainlayout = null;
    private LinearLayout mViewpagerStatusLayout  = null ;
    private AlertDialog.Builder mBtDisclaimersDialog = null ;
    private String mBtUrl;
    private BTViewTag mBtViewTag;
    /**
     * Row positions, held as strings, that the user confirmed for download; getView paints those
     * titles blue. Emptied at each new search and in onStop.
     */
    private ArrayList<String> mClickPosition = null ;
    /**
     * Messages received by btHandler for the current search; compared with engineCount to decide
     * when the loader stops.
     */
    private int mFinishCount = 0 ;
    /**
     * Public static; reset to 0 by clear() and by the editor search action. btHandler treats the
     * search as finished once mFinishCount reaches it.
     */
    public static int engineCount = 0 ;
    /**
     * Rows currently shown. The adapter reads this field on every call, so replacing the list
     * object, as btHandler does, takes effect without setting the adapter again.
     */
    private ArrayList<HashMap<String,String>> mBtSearchInfoList ;
    private ProgressBar mLoaderProgressBar ;
    private View mCustomView = null;
    private ImageButton mAppBarFilter = null;
    private ImageButton mAppBarSort = null;
    /**
     * Filter categories, empty until the filter button first loads them from the database; clear()
     * empties it so each new search loads them afresh.
     */
    private List<Category> mListCategories = new ArrayList<>();
    /**
     * Snapshot of each category's selected flag, keyed by its index in mListCategories.
     */
    private HashMap<Integer,Boolean> mMapPrevValues = new HashMap<>();
    /**
     * Set from the server firmware version comparison; only when true do the search paths create
     * and run a search task.
     */
    private boolean mIsV4 = false;
    private TextView mTvSearchResultCount = null ;
    private BTSearchAddonListTask mBtSearchV4AsyncTask;
    private RelativeLayout mBtSubLayout ;
    private ProgressDialog mSearchProgressDialog;
    /**
     * Static so the static receiver class can update it without a fragment reference; replaced
     * each time init() runs.
     */
    private static DownloadStatusView mDownloadStatusView = null ;
    private static MyBtBroadcastReceicer mMyBtBroadcastReceicer = null ;
    private static final String VIEW_BTSearch = "BTSearch" ;
    private static final String VIEW_TAG_PAGER = "PAGER" ;
    private static final String CUR_VIEW = "curView" ;
    private MyBtObserver mObserver ;
    private SharedPreferences mPreferences ;
    private GlobalSettingsApplication mSettings = null;
    private View mRootView = null;
    private ActionBar mActionBar = null ;
    private FragmentCallback mFragmentCallback = null ;

    /**
     * Receives the add-task outcome that SelectFolderFragment reports after a row is chosen,
     * reading "IsDsEnable" and "result" from the message bundle. A "success" result with
     * IsDsEnable true opens a dialog with the taskExisted text. IsDsEnable false gives a long
     * toast, and any other result gives a short addTaskFail toast.
     */
    private Handler addTaskUrlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            Boolean IsDsEnable = bundle.getBoolean("IsDsEnable");
            String resultString = bundle.getString("result");

            if (IsDsEnable && resultString.equals("success")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        mActivity);
                dialog.setMessage(mActivity.getResources().getString(R.string.taskExisted));
                dialog.setNeutralButton(mActivity.getResources().getString
                                (R.string.str_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // DO NOTHING
                            }
                        });
                dialog.show();
            } else {
                if(!IsDsEnable){
                    QCL_HelperUtil.toastMessage(mActivity,mActivity.getString(R.string.station_not_enable_user_is_not_admin,R.string.download_station),Toast.LENGTH_LONG);
                }else{
                    QCL_HelperUtil.toastMessage(mActivity,mActivity.getResources()
                            .getString(R.string.addTaskFail),Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Passed to DownloadStatusView; adds no handling beyond the base Handler.
     */
    private Handler badgeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    // Receives one message per finished search engine
    private Handler btHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Counted before the cancel check, so messages that arrive after a cancel still
            // advance the count.
            mFinishCount++;
            // After a cancel the rows are left as they are; only the loader and the progress
            // dialog are taken down.
            if(mIsCancelSearch) {
                mLoaderProgressBar.cancelLongPress();
                mLoaderProgressBar.setVisibility(View.INVISIBLE);
                if(mSearchProgressDialog!=null && mSearchProgressDialog.isShowing()){
                    mSearchProgressDialog.dismiss();
                }
            } else {
                // Rows are re-read from the table rather than taken from the message, so each
                // message shows everything stored so far, in the stored sort order.
                mBtSearchInfoList.clear();
                mBtSearchInfoList = initSearchResultArrayList();
                // The progress dialog closes as soon as the first non-empty batch arrives, while
                // the action-bar loader keeps spinning until the finish test below passes.
                if(mBtSearchInfoList!=null && mBtSearchInfoList.size()>0){
                    if(mSearchProgressDialog!=null && mSearchProgressDialog.isShowing()){
                        mSearchProgressDialog.dismiss();
                    }
                    mAdapter.notifyDataSetChanged();
                    setSearchResultCount(mBtSearchInfoList.size());
                }
                // With engineCount 3, the first two messages keep the loader visible and the third
                // hides it. While engineCount stays 0, the first message already satisfies the
                // test.
                if(engineCount <= mFinishCount){
                    if(mSearchProgressDialog!=null && mSearchProgressDialog.isShowing()){
                        mSearchProgressDialog.dismiss();
                    }
                    mLoaderProgressBar.cancelLongPress();
                    mLoaderProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    public BTSearchFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.bt_search_layout;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    /**
     * Order matters here. The custom action-bar view is inflated before findViews because the
     * loader and the sort and filter buttons are looked up inside it. mPreferences is set before
     * init() because initSearchResultArrayList reads the sort keys from it. mIsV4 is set last,
     * which is enough because the listeners read it only when clicked. Always returns true.
     */
    @Override
    protected boolean init(ViewGroup containerView) {
        mRootView = containerView;
        mActivity = getActivity();
        mSettings = ( (QgetBaseSlideMenuActivity) getActivity()).getSettings();

        if (mActivity instanceof QgetBaseSlideMenuActivity){
            mActionBar = ( (QgetBaseSlideMenuActivity) mActivity).getActionBarObj();
        }

        mCustomView = getActivity().getLayoutInflater().inflate(R.layout.bt_search_appbar_view,null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // Without the host's action bar, the custom view is still inflated so findViews can bind
        // to it, but it is never shown.
        if(mActionBar != null) {
            mActionBar.setCustomView(mCustomView, layoutParams);
            mActionBar.setDisplayOptions(mActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        }

        // Mode 0 opens the preferences file privately; the same file holds the sort keys and the
        // is_nas_qts_v4 flag read in the confirm dialog.
        mPreferences = mActivity.getSharedPreferences("qfile_preferences", 0);
        findViews();
        setListener();
        init();
        // A non-negative comparison result against "4.2.0" enables the search task.
        mIsV4 = Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(),"4.2.0")>=0;
        return true;
    }

    @Override
    protected void deinit() {
        if (mActivity.getCurrentFocus() != null) {
            QCL_ScreenUtil.hideSoftInput(mActivity, mActivity.getCurrentFocus().getWindowToken());
        }
        if (mObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mFragmentCallback = (FragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBroadCast();
        mAdapter.notifyDataSetChanged();
        btSearch_disclaimers();
        if(mActivity instanceof QBU_MainFrameWithSlideMenu) {
            Fragment fragment = ((QBU_MainFrameWithSlideMenu) mActivity).getVisibleFragmentFromMainContainer();

            if(mActionBar != null && fragment instanceof  BTSearchFragment )
                mActionBar.setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(mActionBar!=null){
            mActionBar.setDisplayShowCustomEnabled(!hidden);
        }
    }

    @Override
    public void onPause() {
        // Unregisters the receiver registered in onResume, keeping the two calls balanced.
        super.onPause();
        if(mMyBtBroadcastReceicer!=null) {
            getActivity().unregisterReceiver(mMyBtBroadcastReceicer);
        }
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.title_section_btsearch);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onStop() {
        cancelSearchAsyncTask();
        mClickPosition.clear();
        super.onStop();
        if(mActionBar!=null){
            mActionBar.setDisplayShowCustomEnabled(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
    }

    private void setViewStringTag() {
        mViewpagerStatusLayout.setTag(VIEW_TAG_PAGER);
        mBtSubLayout.setTag(VIEW_BTSearch);
    }

    /**
     * Listens for the BT_DS_VIEW_BROADCAST action and replaces the static receiver reference, so
     * onPause unregisters the one registered most recently.
     */
    public void registerBroadCast() {
        IntentFilter itFilter = new IntentFilter("tw.android.BT_DS_VIEW_BROADCAST");
        mMyBtBroadcastReceicer = new BTSearchFragment.MyBtBroadcastReceicer();
        getActivity().registerReceiver(mMyBtBroadcastReceicer,itFilter);
    }

    /**
     * Static receiver that maps the "status" extra values 0 to 3 onto the four DownloadStatusView
     * states. Any other value, a missing bundle or no status view leaves the view unchanged.
     */
    public static class MyBtBroadcastReceicer extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ( mDownloadStatusView != null)
            {
                Bundle bundle = intent.getExtras();
                if( bundle != null )
                {
                    // getInt returns 0 when "status" is absent, so a bundle without that key
                    // selects the no-task view of case 0.
                    switch (bundle.getInt( "status" ))
                    {
                        case 0:
                            mDownloadStatusView.setDsNoTaskView();
                            break;
                        case 1:
                            mDownloadStatusView.setDsHasTaskView();
                            break;
                        case 2:
                            mDownloadStatusView.setHgNoTaskView();
                            break;
                        case 3:
                            mDownloadStatusView.setHgHasTaskView();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Binds the list, the search controls and the action-bar buttons, restores the text and count
     * left in SystemConfig, and builds the disclaimer dialog without showing it.
     */
    private void findViews() {
        mSearchBar = (EditText) mRootView.findViewById(R.id.searchItem);
        mSearchResultList = (ListView) mRootView.findViewById(R.id.searchbtlistView);
        mSearchButton = (Button) mRootView.findViewById(R.id.searchButton);
        mTvSearchResultCount = (TextView) mRootView.findViewById(R.id.tv_search_count);
        // SystemConfig values outlive the fragment, so a rebuilt view shows the previous count
        // until clear() empties it.
        mTvSearchResultCount.setText(SystemConfig.SearchResultCount);
        //restore last search text
        mSearchBar.setText(SystemConfig.SearchText);
        getActivity().getLayoutInflater();
        mMainlayout = (LinearLayout)mRootView.findViewById(R.id.btsearchmainlayout);

        mBtSubLayout =(RelativeLayout)mRootView.findViewById(R.id.btsublayout);
        mLoaderProgressBar = (ProgressBar) mCustomView.findViewById(R.id.pbProgressAction);
        mLoaderProgressBar.setVisibility(View.INVISIBLE);
        mAppBarSort = (ImageButton) mCustomView.findViewById(R.id.button_bt_sort);
        mAppBarFilter = (ImageButton) mCustomView.findViewById(R.id.button_bt_filter);
        mAppBarSort.setSelected(false);
        mAppBarFilter.setSelected(false);


        // Shown by btSearch_disclaimers. It is not cancelable, so the user must either agree or
        // refuse.
        mBtDisclaimersDialog = new AlertDialog.Builder(mActivity);
        mBtDisclaimersDialog.setTitle(mActivity.getResources().getString(R.string.app_name));
        mBtDisclaimersDialog.setMessage(mActivity.getResources().getString(R.string.bt_disclaimers1)
                +"\n"+mActivity.getResources().getString(R.string.bt_disclaimers2));
        mBtDisclaimersDialog.setPositiveButton(mActivity.getResources().getString(R.string.agree),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing IS_AGREE makes later onResume calls skip the dialog.
                        ContentValues cv = new ContentValues();
                        cv.put("BtSearch_Disclaimers", IS_AGREE);
                        DBUtilityAP.updateBtDisclaimers(mActivity, cv);
                    }
                });
        mBtDisclaimersDialog.setNegativeButton(mActivity.getResources().getString(R.string.notAgree),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusal leaves this screen through the host callback.
                        mFragmentCallback.backToMainFragment();
                    }
                });
        mBtDisclaimersDialog.setCancelable(false);
    }

    private void setListener() {
        // Resets the cancel flag, the finish count and the highlights before reading the term. An
        // empty trimmed term stops there, leaving the previous results in place.
        mSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIsCancelSearch = false;
                mFinishCount = 0;
                mClickPosition.clear();
                if (mActivity.getCurrentFocus() != null) {
                    QCL_ScreenUtil.hideSoftInput(mActivity, mActivity.getCurrentFocus().getWindowToken());
                }

                String searchingWord = mSearchBar.getText().toString().trim();
                if (!TextUtils.isEmpty(searchingWord))
                {
                    // clear() wipes the table and the list before the task writes new rows, so
                    // btHandler's reloads see only this search's results.
                    clear();
                    mLoaderProgressBar.setVisibility(View.VISIBLE);
                    if (mIsV4) {
                        // The task receives btHandler for its per-engine messages and the shared
                        // progress dialog created in init().
                        mBtSearchV4AsyncTask = new BTSearchAddonListTask(mActivity,
                                searchingWord, mSettings, btHandler,mSearchProgressDialog);
                        mBtSearchV4AsyncTask.execute();
                    }
                }
            }
        });

        // Does nothing while no rows are shown. Otherwise it cancels the search and, on first use
        // after a search, loads categories from the database and snapshots their selected flags.
        mAppBarFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsCancelSearch = true;
                if (!isListEmpty()) {
                    cancelSearchAsyncTask();
                    if (!mListCategories.isEmpty())
                        showBTResultFilterDialogue(mListCategories);
                    else {
                        mListCategories = DBUtilityAP.getFilterCategories(mActivity);
                        getPrevCategoryData();
                        showBTResultFilterDialogue(mListCategories);
                    }
                }
            }
        });

        // Ignored with an empty list, like the filter button. It raises the cancel flag first so
        // late engine messages do not reload rows over the sorted list.
        mAppBarSort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIsCancelSearch = true;
                if (!isListEmpty()) {
                    cancelSearchAsyncTask();
                    showSortDialogue();
                }
            }
        });

        // Fires on the keyboard's search action or on Enter with IME_NULL. Unlike the button path,
        // it also resets engineCount here and hides the keyboard through InputMethodManager.
        mSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                DebugLog.log("actionId = " + actionId + ", event = " + event);
                if(actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_NULL && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    mClickPosition.clear();
                    mIsCancelSearch = false;
                    mFinishCount = 0 ;
                    engineCount = 0;
                    InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);

                    String searchingWord = mSearchBar.getText().toString().trim();
                    // Returning false for an empty term leaves the key to default handling; every
                    // other action, matched or not, reaches return true.
                    if (TextUtils.isEmpty(searchingWord))
                        return false;

                    clear();
                    mLoaderProgressBar.setVisibility(View.VISIBLE);
                    if (mIsV4) {
                        mBtSearchV4AsyncTask = new BTSearchAddonListTask(mActivity,
                                searchingWord, mSettings, btHandler,mSearchProgressDialog);
                        mBtSearchV4AsyncTask.execute();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Loads any rows still in the table so earlier results reappear, registers the observer, wires
     * list clicks and scrolls, and builds the download status view and the search progress dialog.
     * setListener runs earlier, but its listeners read mSearchProgressDialog only when clicked, so
     * creating the dialog here is in time.
     */
    private void init() {
        mBtSearchInfoList = new ArrayList<>();
        mBtSearchInfoList = initSearchResultArrayList();
        mClickPosition = new ArrayList<>();
        mAdapter = new MyBTBaseAdapter(mActivity);
        registerContentObserver();
        mSearchResultList.setAdapter(mAdapter);
        mSearchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> arg0, final View view, final int position, final long arg3) {
                mIsCancelSearch = true;
                cancelSearchAsyncTask();
                if (mClickPosition == null) {
                    mClickPosition = new ArrayList<>();
                }
                mBtViewTag = (BTViewTag) view.getTag();
                mBtUrl = mBtViewTag.getUrl();
                String btName =  mBtViewTag.getName();
                showBtDownloadConfirmDialog(mBtUrl, mBtViewTag, position, btName);
            }
        });

        mSearchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Any change of scroll state hides the keyboard.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Built on mMainlayout. The status layout and the result layout get string tags so they
        // can be told apart by tag.
        mDownloadStatusView = new DownloadStatusView(mActivity,mMainlayout,badgeHandler,mSettings,getActivity());
        mViewpagerStatusLayout = (LinearLayout) mDownloadStatusView.getView();
        setViewStringTag();

        mSearchProgressDialog = new ProgressDialog(mActivity);
        mSearchProgressDialog.setTitle(mActivity.getResources().getString(R.string.PleaseWait));
        mSearchProgressDialog.setMessage(mActivity.getResources().getString(R.string.searching));
        // Back cancels the search through the cancel listener; touching outside does not close the
        // dialog.
        mSearchProgressDialog.setCancelable(true);
        mSearchProgressDialog.setCanceledOnTouchOutside(false);
        mSearchProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelSearchAsyncTask();
            }
        });

        mSearchProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DebugLog.log("mIsCancelSearch = "+mIsCancelSearch);
            }
        });
    }

    /**
     * On OK the title turns blue at once and the position joins mClickPosition, so recycled rows
     * keep the colour. Only when the stored is_nas_qts_v4 flag is true are the url, name and
     * addTaskUrlHandler handed to SelectFolderFragment's static fields and that fragment opened.
     * Otherwise OK only marks the row.
     */
    public void showBtDownloadConfirmDialog(final String url, final BTViewTag tag, final int position, final String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getResources().getString(R.string.task_download))
                .setMessage(mActivity.getResources().getString(R.string.confirm_download))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.str_ok),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                tag.btTitle.setTextColor(Color.BLUE);
                                mClickPosition.add(String.valueOf(position));
                                SharedPreferences preferences = mActivity.getSharedPreferences("qfile_preferences", 0);

                                // A missing key counts as false.
                                if (preferences.contains("is_nas_qts_v4") && preferences.getBoolean("is_nas_qts_v4", false)) {
                                    SelectFolderFragment.nameString = mActivity.getResources().getString(R.string.name);
                                    SelectFolderFragment.btUrl = url;
                                    SelectFolderFragment.titleString = mActivity.getResources().getString(R.string.title_section_btsearch);
                                    SelectFolderFragment.setNameString = name;
                                    SelectFolderFragment.rootPageIndex = 0;
                                    SelectFolderFragment.BTuploadHandler = addTaskUrlHandler;
                                    mFragmentCallback.onSwitchChildFragment(new SelectFolderFragment(), null);
                                }
                            }
                        })
                .setNegativeButton(mActivity.getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        Dialog  dialog = builder.create();
        dialog.show();
    }

    /**
     * View holder stored as each row's tag. The url and name start empty and are set from the
     * row's map in getView.
     */
    private class BTViewTag {
        TextView btTitle;
        TextView textTime;
        TextView textSize;
        TextView textSeed;
        TextView textSrc;
        TextView textCategory;
        TextView textPeers;
        private String url = "";
        private String name = "";

        public void setUrl(String btUrl) {
            url = btUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Adapter over the outer mBtSearchInfoList; count and items follow that list, and each
     * position serves as its own id.
     */
    public class MyBTBaseAdapter extends BaseAdapter{
        private Context mContext;
        private LayoutInflater mInflater;
        private BTViewTag tag;

        public MyBTBaseAdapter(Context c){
            this.mContext = c;
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount(){
            return mBtSearchInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBtSearchInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView != null) {
                tag = (BTViewTag) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.search_list_item, null);
                tag = new BTViewTag();
                tag.btTitle = (TextView) convertView.findViewById(R.id.bttitle);
                tag.btTitle.setSelected(true) ;
                tag.textTime = (TextView) convertView.findViewById(R.id.bttime);
                tag.textSize = (TextView) convertView.findViewById(R.id.btsizetext);
                tag.textSeed = (TextView) convertView.findViewById(R.id.bt_seeds_text);
                tag.textSrc = (TextView) convertView.findViewById(R.id.bt_src_text);
                tag.textCategory = (TextView) convertView.findViewById(R.id.bt_category_text);
                tag.textPeers = (TextView) convertView.findViewById(R.id.bt_peers_text);
            }
            HashMap<String, String> btInfo = mBtSearchInfoList.get(position);
            if (btInfo != null)
            {
                String btName = btInfo.get("Name");
                String btTime = btInfo.get("Time");
                String taskSize = btInfo.get("Size");
                String seeds = btInfo.get("Seed");
                String src = btInfo.get("Src");
                String url = btInfo.get("Url");
                String peers = btInfo.get("Peers");
                String category = btInfo.get("Category");
                if (btName != null) {
                    tag.btTitle.setText(btName);
                }

                if (tag.textTime != null) {
                    // Time is taken as seconds and multiplied by 1000 for SimpleDateFormat; text
                    // that is not a number is shown as it stands.
                    if (!btTime.equals("")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                        String datetime = "";
                        try {
                            datetime = sdf.format(Long.parseLong(btTime) * 1000);
                        }catch (NumberFormatException e){
                            datetime = btTime;
                        }
                        tag.textTime.setText(datetime);
                    } else {
                        tag.textTime.setText(" -- ");
                    }
                }

                if (taskSize != null) {
                    String currentsize = taskSize;

                    if (!taskSize.equals("")) {
                        // The size is divided by 1024 at scale 2, rounding up, and longValue then
                        // drops the fraction. For "1536000" that gives 1500, which
                        // convertStorageUnit shows as "1.46 MB".
                        BigDecimal Dividend = new BigDecimal(currentsize);
                        double current_size = Dividend.divide(new BigDecimal("1024"),2, RoundingMode.CEILING).longValue();
                        tag.textSize.setText(convertStorageUnit(current_size));
                    }
                    else
                        tag.textSize.setText(" -- ");
                }

                if (seeds != null) {
                    if (!seeds.equals(""))
                        tag.textSeed.setText(seeds);
                    else
                        tag.textSeed.setText(" -- ");
                }

                if (src != null) {
                    if (!src.equals(""))
                        tag.textSrc.setText(src);
                    else
                        tag.textSrc.setText(" -- ");
                }
                if (peers != null) tag.textPeers.setText(peers);

                if (category != null) tag.textCategory.setText(category);

                // Set on every bind, so a recycled row's tag carries this row's url and name for
                // the click handler.
                tag.setUrl(url);
                tag.setName(btName);
                convertView.setTag(tag);
            }
            // Reset to black first because a recycled view may still be blue, then blue only if
            // this position was confirmed. Positions are compared as strings, so 3 matches "3".
            tag.btTitle.setTextColor(Color.BLACK);
            if (mClickPosition != null) {
                for (int i=0; i<mClickPosition.size() ;i++) {
                    String btClickPos = mClickPosition.get(i);
                    if (btClickPos.equals(String.valueOf(position))) {
                        tag.btTitle.setTextColor(Color.BLUE);
                        break;
                    } else {
                        tag.btTitle.setTextColor(Color.BLACK);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Watches QGProvider.uriBTSearchInfo including descendant URIs; deinit unregisters it.
     */
    private void registerContentObserver() {
        mObserver = new MyBtObserver();
        getActivity().getContentResolver().registerContentObserver(
                QGProvider.uriBTSearchInfo, true, mObserver);
    }

    public class MyBtObserver extends ContentObserver {

        /**
         * The Handler delivers onChange on the looper of the thread that constructs the observer.
         */
        public MyBtObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {

            super.onChange(selfChange);
            refresh();
        }

        /**
         * Acts only when mBtcur holds an open cursor; otherwise the change is ignored.
         */
        private void refresh() {
            if (mBtcur != null && !mBtcur.isClosed()) {
                mBtcur.requery();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the disclaimer whenever no agreement is stored, so it returns on every resume until
     * the user agrees.
     */
    private void btSearch_disclaimers(){
        if(!DBUtilityAP.isAgreeBtDisclaimers(mActivity)){
            mBtDisclaimersDialog.show();
        }
    }

    /**
     * Replaces every "+" with "%20", so "big+file" becomes "big%20file"; a string without "+" is
     * returned unchanged.
     */
    public static String replaceBlank(String str) {
        if(str.contains("+")){
            str = str.replace("+", "%20");
        }
        return str;
    }

    // filesize is given in KB
    private String convertStorageUnit(double filesize) {

        String strSize;
        if (filesize >= 1024) {

            double dbMegaSize = filesize / 1024;

            if (dbMegaSize >= 1024) {

                double dbGigaSize = dbMegaSize / 1024;

                if (dbGigaSize >= 1024) {

                    // convert to the unit of TB when the gigabyte value is larger than 1024
                    double dbTeraBytes;
                    String szTBbytes;
                    dbTeraBytes = dbGigaSize / 1024;
                    if (dbTeraBytes >= 1024) {
                        dbTeraBytes = dbTeraBytes / 1024;
                        szTBbytes = String.format("%.2f", dbTeraBytes);
                        szTBbytes = szTBbytes + " TB";
                    } else {
                        szTBbytes = String.format("%.2f", dbTeraBytes);
                        szTBbytes = szTBbytes + " TB";
                    }
                    strSize = szTBbytes;
                } else {
                    String szGbytes = String.format("%.2f", dbGigaSize);
                    strSize = szGbytes + " GB";
                }
            } else {
                String szMbytes = String.format("%.2f", dbMegaSize);
                strSize = szMbytes + " MB";
            }
        } else {
            String szKbytes = String.format("%.2f", filesize);
            strSize = szKbytes + " KB";
        }

        return strSize;
    }

    /**
     * Re-queries with the selected categories and the stored order, or peers descending when no
     * sort type is saved. An empty result keeps the current rows and count. The view update is
     * posted, so it runs after the dialog click has returned.
     */
    private void filterBtSearchList(){
        if(mListCategories!=null){
            String orderBy = "";
            if(mPreferences.contains("file_list_sorting_type"))
                orderBy = getOrderString(mPreferences.getInt("file_list_sorting_direction", 0), mPreferences.getInt("file_list_sorting_type", 0));
            else
                orderBy = "BT_peers * 1 DESC";
            final String resultCount;
            // Each map in the result uses the same keys that getView reads.
            ArrayList<HashMap<String, String>> filterList = DBUtilityAP.getFilteredBTSearchResultList(mActivity,mListCategories, orderBy);
            if(filterList!=null && !filterList.isEmpty()){
                if (null != mBtSearchInfoList ) {
                    mBtSearchInfoList.clear();
                    mBtSearchInfoList.addAll(filterList);
                    resultCount = String.format(getString(R.string.place_holder_search_result_count), mBtSearchInfoList.size());
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                            mTvSearchResultCount.setText(resultCount);
                        }
                    });
                }
            }
        }
    }

    /**
     * Uses the filtered query once categories are loaded, so sorting keeps the current filter. An
     * empty or null result leaves the list as it is.
     */
    private void sortBtSearchList(){
        final String resultCount;
        int compareType = mPreferences.getInt("file_list_sorting_type", 0);
        int compareDirection = mPreferences.getInt("file_list_sorting_direction", 0);
        String orderBy = getOrderString(compareDirection, compareType);
        ArrayList<HashMap<String, String>> sortList;
        if(mListCategories.isEmpty())
            sortList = DBUtilityAP.getSortedBTSearchResultList(mActivity, orderBy);
        else
            sortList = DBUtilityAP.getFilteredBTSearchResultList(mActivity,mListCategories, orderBy);

        if(null!=sortList){
            DebugLog.log(sortList.size()+"");
            if(!sortList.isEmpty() && mBtSearchInfoList !=null){
                mBtSearchInfoList.clear();
                mBtSearchInfoList.addAll(sortList);
                resultCount = String.format(getString(R.string.place_holder_search_result_count), mBtSearchInfoList.size());
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        mTvSearchResultCount.setText(resultCount);
                    }
                });
            }
        }
    }

    /**
     * A missing adapter raises NullPointerException, which is logged and counted as an empty list.
     */
    private boolean isListEmpty() {
        boolean isEmpty = true;
        try {
            if (mSearchResultList.getAdapter().getCount() > 0) {
                isEmpty = false;
            }
        } catch (NullPointerException exception) {
            DebugLog.log(exception);
        }
        return isEmpty;
    }

    /**
     * Lists the sort names with the stored type checked, using the type directly as the list
     * index, and highlights the stored direction (0 ascending, 1 descending). Tapping a direction
     * closes the dialog and maps the checked row through sort_type_value_lists to the new type.
     */
    private void showSortDialogue() {
        final String[] sortingTypeNames = mActivity.getResources().getStringArray(R.array.sort_bt_search_list);
        final int[] sortingTypeValues = mActivity.getResources().getIntArray(R.array.sort_type_value_lists);

        if (sortingTypeNames != null && sortingTypeValues != null) {

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_single_choice, sortingTypeNames);

            if (arrayAdapter != null) {
                final android.app.AlertDialog sortingTypeDialog;
                LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (layoutInflater != null) {
                    View convertView = layoutInflater.inflate(R.layout.bt_search_list_sort_dialogue, null);

                    if (convertView != null) {
                        final ListView listView = (ListView) convertView.findViewById(R.id.list_bt_search);

                        if (listView != null) {

                            final int compareType = mPreferences.getInt("file_list_sorting_type", 0);
                            final int compareDirection = mPreferences.getInt("file_list_sorting_direction", 0);

                            listView.setAdapter(arrayAdapter);
                            listView.setItemChecked(compareType, true);

                            final TextView tvAscending = (TextView) convertView.findViewById(R.id.ascending_content);
                            final TextView tvDescending = (TextView) convertView.findViewById(R.id.descending_content);

                            if (compareDirection == 0) {
                                tvAscending.setTextColor(mActivity.getResources().getColor(R.color.text_color_dialog_button_highlight));
                                tvAscending.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dlg_btn_ascending_c, 0, 0, 0);

                                tvDescending.setTextColor(mActivity.getResources().getColor(R.color.black));
                                tvDescending.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dlg_btn_descending, 0, 0, 0);
                            } else {
                                tvDescending.setTextColor(mActivity.getResources().getColor(R.color.text_color_dialog_button_highlight));
                                tvDescending.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dlg_btn_descending_c, 0, 0, 0);

                                tvAscending.setTextColor(mActivity.getResources().getColor(R.color.black));
                                tvAscending.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dlg_btn_ascending, 0, 0, 0);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle(R.string.sorting)
                                    .setCancelable(true)
                                    .setView(convertView);
                            sortingTypeDialog = builder.create();
                            sortingTypeDialog.setCanceledOnTouchOutside(true);
                            sortingTypeDialog.show();


                            convertView.findViewById(R.id.descending).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    sortingTypeDialog.dismiss();

                                    // The descending control passes direction 1 and the ascending
                                    // one passes 0.
                                    sortingTypeChanged(compareType, compareDirection, sortingTypeValues[listView.getCheckedItemPosition()], 1);
                                }
                            });

                            convertView.findViewById(R.id.ascending).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    sortingTypeDialog.dismiss();

                                    sortingTypeChanged(compareType, compareDirection, sortingTypeValues[listView.getCheckedItemPosition()], 0);

                                }
                            });

                        }
                    }
                }
            }
        }
    }

    /**
     * Saves and re-sorts only when the type or the direction differs; choosing the same pair
     * again, such as (5, 1), does nothing.
     */
    protected void sortingTypeChanged(int oldType, int oldDirection, int type, int direction) {

        if ((oldType != type || oldDirection != direction) && mActivity != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("file_list_sorting_type", type);
            editor.putInt("file_list_sorting_direction", direction);
            editor.apply();

            if (mSearchResultList != null) {
                // To sort the list item of file list by new order immediately
                sortBtSearchList();
            }
        }
    }

    /**
     * Builds the ORDER BY text for the DBUtilityAP queries. Direction 0 gives ascending and any
     * other value descending; types 0 to 6 pick a column, and unknown types fall back to peers.
     * For (0, 1) it returns "BT_size * 1 COLLATE NOCASE ASC".
     */
    private String getOrderString(int orderDirection, int orderType) {
        String sortResult = "BT_peers * 1 DESC";
        String direction = " COLLATE NOCASE DESC";

        switch (orderDirection) {
            case 0:
                direction = " COLLATE NOCASE ASC";
                break;
            case 1:
                direction = " COLLATE NOCASE DESC";
                break;
            default:
                break;
        }
        switch (orderType) {
            case 0:
                sortResult = "BT_Name" + direction;
                break;
            case 1:
                // Multiplying by 1 makes the stored text compare as a number, so "10" sorts after
                // "9" instead of before it.
                sortResult = "BT_size" + " * 1" + direction;
                break;
            case 2:
                sortResult = "BT_Time" + " * 1" + direction;
                break;
            case 3:
                // Ties within a category are broken by name in the same direction; type 6 does the
                // same for source.
                sortResult = "BT_category" + direction + ", " + "BT_Name" + direction;
                break;
            case 4:
                sortResult = "BT_seeds" + " * 1" + direction;
                break;
            case 5:
                sortResult = "BT_peers" + " * 1" + direction;
                break;
            case 6:
                sortResult = "BT_src" + direction + ", " + "BT_Name" + direction;
                break;
            default:
                sortResult = "BT_peers" + " * 1" + direction;
                break;
        }
        return sortResult;
    }

    /**
     * Reads every stored row, ignoring the category filter, in the stored order, or by peers
     * descending when no sort type has been saved.
     */
    private ArrayList<HashMap<String,String>> initSearchResultArrayList(){
        ArrayList<HashMap<String,String>> bt_ArrayList = new ArrayList<>();
        String orderBy = "";
        if(mPreferences.contains("file_list_sorting_type")){
            int compareType = mPreferences.getInt("file_list_sorting_type", 0);
            int compareDirection = mPreferences.getInt("file_list_sorting_direction", 0);
            orderBy = getOrderString(compareDirection, compareType);
        }
        else {
            orderBy = "BT_peers * 1 DESC";
        }

        bt_ArrayList = DBUtilityAP.getSortedBTSearchResultList(mActivity,orderBy);

        return bt_ArrayList;
    }

    /**
     * Edits copies of the categories, so Cancel or Back leaves the real selections untouched. Done
     * replaces mListCategories with the edited copies and re-filters. With no categories it only
     * shows a toast.
     */
    private void showBTResultFilterDialogue(List<Category> filterCategories) {
        if(mListCategories!=null && !mListCategories.isEmpty()) {
            View convertView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_select_category, null);
            final ListView lvCategory = (ListView) convertView.findViewById(R.id.lvCategory);
            final ArrayList<Category> newListCategories = new ArrayList<>();
            for (Category item : mListCategories) {
                newListCategories.add(new Category(item));
            }
            BTSearchCategoryFilterAdapter adapter = new BTSearchCategoryFilterAdapter(mActivity, newListCategories);
            lvCategory.setAdapter(adapter);

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mActivity);
            builder.setTitle(getString(R.string.bt_search_list_filter_title))
                    .setCancelable(true).setView(convertView);
            builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListCategories.clear();
                    mListCategories.addAll(newListCategories);
                    dialog.dismiss();
                    filterBtSearchList();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.show();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        } else{
            Toast.makeText(mActivity,getString(R.string.alert_category_string_empty),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Restores, by index, the selected flags saved by getPrevCategoryData; mListCategories must
     * hold at least as many entries as the snapshot.
     */
    private void setPrevCategoryData() {
        for (int i = 0; i < mMapPrevValues.size(); i++)
            mListCategories.get(i).setIsSelected(mMapPrevValues.get(i));
    }

    /**
     * Replaces any earlier snapshot with the current selected flags, indexed by position.
     */
    private void getPrevCategoryData(){
        mMapPrevValues.clear();
        for(int i =0;i< mListCategories.size();i++)
            mMapPrevValues.put(i,mListCategories.get(i).isSelected());
    }

    /**
     * True when the sizes match and list1 contains every element of list2 under Category.equals.
     * Counts are not compared, so [a, a, b] and [a, b, b] are treated as equal.
     */
    private boolean compareLists(List<Category> list1, List<Category> list2) {
        if (list1.size() == list2.size() && list1.containsAll(list2))
            return true;
        else
            return false;
    }

    /**
     * Resets state for a new search: counters, count text, SystemConfig statics, the stored table,
     * in-memory rows and categories. The adapter is set again in a posted runnable, so the emptied
     * list is drawn after the current event.
     */
    private void clear(){
        engineCount = 0;
        mFinishCount = 0;
        mTvSearchResultCount.setText("");
        SystemConfig.SearchResultCount = "";
        SystemConfig.SearchText = "";
        DBUtilityAP.deleteBTSearchInfoTable(mActivity);
        if(mBtSearchInfoList !=null && mBtSearchInfoList.size()>0)
            mBtSearchInfoList.clear();
        if(mListCategories!=null && mListCategories.size()>0)
            mListCategories.clear();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(mAdapter !=null && mSearchResultList !=null) {
                    mSearchResultList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        SharedPreferences.Editor editor = mPreferences.edit();
        // Type 5 with direction 1 is what getOrderString turns into peers descending, matching the
        // fallback order.
        editor.putInt("file_list_sorting_type", 5);
        editor.putInt("file_list_sorting_direction", 1);
        editor.apply();
    }

    /**
     * Raises the cancel flag so btHandler stops reloading, hides the loader, and stops both the
     * task's sub-searches and the AsyncTask itself with interruption. Any exception is only
     * logged.
     */
    private void cancelSearchAsyncTask() {
        try
        {
            mIsCancelSearch = true;
            if(null != mLoaderProgressBar){
                mLoaderProgressBar.setVisibility(View.INVISIBLE);
            }
            if( mIsV4 && null != mBtSearchV4AsyncTask )
            {
                mBtSearchV4AsyncTask.cancelAllSearchTasks();
                mBtSearchV4AsyncTask.cancel(true);
            }
        }
        catch( Exception e )
        {
            DebugLog.log(e.getMessage());
        }
    }

    /**
     * Skips a zero count and runs only while the fragment is added, since getString and
     * getActivity need it attached. The text is also saved to SystemConfig so findViews can
     * restore it.
     */
    private void setSearchResultCount(int count) {
        if (count != 0 && isAdded()) {
            final String resultCount;
            resultCount = String.format(getString(R.string.place_holder_search_result_count), count);
            SystemConfig.SearchResultCount = resultCount;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvSearchResultCount.setText(resultCount);
                }
            });
        }
    }
}
