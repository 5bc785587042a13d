/*
 * Hosts the main navigation drawer screen and swaps the fragment shown in its main container
 * according to the chosen drawer entry. On setup it builds three drawer groups and opens the
 * bookmarks fragment. It then starts an async load of the server's base folders. Child fragments
 * call back through the FragmentCallback methods to replace, push or pop content. Logging out, or
 * confirming the back-press dialog, clears search data, stops the notification service and returns
 * to the login screen. Shared state comes from the application-wide settings object, whose server
 * entry feeds the account header and the session id.
 */
package com.zendavel.login.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zendavel.com.qgetpro.DBUtilityAP;
import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.LoginActivity;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.ServiceNotify;
import com.zendavel.com.qgetpro.about.AboutFragment;
import com.zendavel.com.qgetpro.about.TutorialFragment;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.fragments.BTSearchFragment;
import com.zendavel.com.qgetpro.fragments.BTUploadFragment;
import com.zendavel.com.qgetpro.fragments.BookmarksFragment;
import com.zendavel.com.qgetpro.fragments.BrowserFragment;
import com.zendavel.com.qgetpro.fragments.DownloadsFragment;
import com.zendavel.com.qgetpro.fragments.InputURLFragment;
import com.zendavel.com.qgetpro.fragments.SelectFolderFragment;
import com.zendavel.com.qgetpro.fragments.SettingFragment;
import com.zendavel.com.qgetpro.httputil.dshttputil.DSBaseFolderAsyncTask;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class QgetBaseSlideMenuActivity extends QBU_MainFrameWithSlideMenu implements FragmentCallback {
    public static final String MENU_SELECTED = "Current_Menu";
    public static final String CUR_VIEW = "curView";

    public static final String VIEW_BROWSER = "Browser";
    public static final String VIEW_BT_SEARCH = "BTSearch";
    public static final String VIEW_DS = "Ds";
    public static final String VIEW_FAVORITE = "Favorite";

    /**
     * Offset that lifts drawer ids out of the small range used for group headers; menu item ids
     * start at 32, so the browser entry is 33 and the quick guide is 41.
     */
    final static int GROUP_ID_SHIFT = 32;
    public static final int QGET_SLIDE_MENU_START_NUMBER = GROUP_ID_SHIFT * 1;
    public static final int QGET_SLIDE_MENU_BROWSER = QGET_SLIDE_MENU_START_NUMBER + 1;
    public static final int QGET_SLIDE_MENU_BT_SEARCH = QGET_SLIDE_MENU_START_NUMBER + 2;
    public static final int QGET_SLIDE_MENU_BT_UPLOAD = QGET_SLIDE_MENU_START_NUMBER + 3;
    public static final int QGET_SLIDE_MENU_INPUT_URL = QGET_SLIDE_MENU_START_NUMBER + 4;
    public static final int QGET_SLIDE_MENU_RSS = QGET_SLIDE_MENU_START_NUMBER + 5;
    public static final int QGET_SLIDE_DOWNLOAD_TASK = QGET_SLIDE_MENU_START_NUMBER + 6;
    public static final int QGET_SLIDE_DOWNLOAD_SETTING = QGET_SLIDE_MENU_START_NUMBER + 7;
    public static final int QGET_SLIDE_MENU_BOOKMARK = QGET_SLIDE_MENU_START_NUMBER + 8;
    public static final int QGET_SLIDE_MENU_QUICK_GUIDE = QGET_SLIDE_MENU_START_NUMBER + 9;

    /**
     * The string and icon arrays are parallel: index i of a string array labels the entry that
     * takes index i of the matching icon array, so both must stay the same length and order.
     */
    static final int[] DownloadMethodStringID = new int[]{R.string.title_section_browser, R.string.title_section_btsearch, R.string.title_section_bt_upload, R.string.keyInUrl};
    static final int[] DownloadMethidIconID = new int[]{R.drawable.sidebar_btn_browser, R.drawable.sidebar_btn_bt_search, R.drawable.sidebar_btn_bt_upload, R.drawable.sidebar_btn_input_url};
    static final int[] DownloadManageStringID = new int[]{R.string.title_section_ds, com.zendavel.nasapi.R.string.settings_menu};
    static final int[] DownloadManageIconID = new int[]{R.drawable.sidebar_btn_downloads, R.drawable.sidebar_btn_setting};
    static final int[] MoreActionStringID = new int[]{R.string.guide_title, R.string.title_section_teach};
    static final int[] MoreActionIconID = new int[]{R.drawable.sidebar_btn_bookmarks, R.drawable.sidebar_btn_quick_guide};
    /**
     * Both fields point at this activity itself; they let inner listener classes reach it without
     * a qualified this.
     */
    protected Context mContext = this;
    protected Activity mActivity = this;
    protected GlobalSettingsApplication mSettings = null;

    private BrowserFragment mBrowserFragment = null;
    private BookmarksFragment mBookmarksFragment = null;
    private SettingFragment mSettingFragment = null;
    private InputURLFragment mInputURLFragment = null;
    private DownloadsFragment mDownloadsFragment = null;
    private BTSearchFragment mBtSearchFragment = null;
    private BTUploadFragment mBTUploadFragment = null;

    @Override
    public int getIdMainContainerView() {
        return R.id.content_container;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qget_navigation_drawer_activity;
    }

    @Override
    protected int getItemBackgroundResId() {
        return 0;
    }

    @Override
    protected int getItemSelectedBackgroundResId() {
        return R.color.slide_background_s;
    }

    @Override
    protected boolean isSlideMenuGroupItemSupported(int groupItemId) {
        // Only the ids -1005 and -1004 are accepted; these are the same negative ids handled by
        // the non-fragment branch of onSlideMenuItemSelected.
        boolean supported = false;
        switch (groupItemId) {
            case -1005: {
                supported = true;
                break;
            }
            case -1004: {
                supported = true;
                break;
            }
            default: {
                break;
            }
        }
        return supported;
    }

    @Override
    protected boolean defaultOnRightDrawerLocked() {
        return true;
    }

    @Override
    protected void onDrawerOpened(int drawerType, boolean opened) {
        // The keyboard is dismissed only when the drawer opens, so a text field behind it does not
        // keep the soft keyboard over the menu.
        if (opened) {
            hideKeyboard();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads the landscape fixed-panel preference, because an orientation change can switch
        // whether the menu should be pinned.
        updateSlideMenuStatus();
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // mSettings must be assigned before initSlideMenuContent, which reads mSettings.mServer
        // and the auth id; in the reverse order those reads would hit a null field.
        mSettings = (GlobalSettingsApplication) getApplication();
        initSlideMenuContent();
        updateSlideMenuStatus();

        return true;
    }

    @Override
    protected boolean initControl() {
        // The base setup must succeed first; if it reports failure, the folder load is not
        // started.
        if (!super.initControl()) {
            return false;
        }
        loadBaseFolderData();

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is cleared only if the browser entry was opened at least once, since that
        // fragment is created lazily.
        if (mBrowserFragment != null)
            mBrowserFragment.clearWebView();
        // These static shared values are reset so a later session does not pick up a file link or
        // content URI from this one.
        Parameter.outerFileLink = null;
        Parameter.contentURI = null;
    }

    public GlobalSettingsApplication getSettings() {
        return mSettings;
    }

    protected void initSlideMenuContent() {
        // Group ids are derived step by step: the first group gets 0, then groupStartId becomes 1;
        // the second gets 1 + 32 = 33 and groupStartId becomes 34; the third gets 34 + 32 = 66.
        int groupStartId = 0;
        // Add group 1 manually
        int curMenuGroupId = groupStartId++;
        SlideMenuItem DownloadMethodsGroup = new SlideMenuItem(curMenuGroupId, getString(R.string.downloadby));
        ArrayList<SlideMenuItem> DownloadMethodList = new ArrayList<>();
        DownloadMethodList.add(new SlideMenuItem(QGET_SLIDE_MENU_BROWSER, DownloadMethidIconID[0], getString(DownloadMethodStringID[0])));
        DownloadMethodList.add(new SlideMenuItem(QGET_SLIDE_MENU_BT_SEARCH, DownloadMethidIconID[1], getString(DownloadMethodStringID[1])));
        DownloadMethodList.add(new SlideMenuItem(QGET_SLIDE_MENU_BT_UPLOAD, DownloadMethidIconID[2], getString(DownloadMethodStringID[2])));
        DownloadMethodList.add(new SlideMenuItem(QGET_SLIDE_MENU_INPUT_URL, DownloadMethidIconID[3], getString(DownloadMethodStringID[3])));
        // Note that we insert group menu before all other child items
        insertSlideMenuItem(0, DownloadMethodsGroup, DownloadMethodList, false);
        // Add group 2 manually
        curMenuGroupId = groupStartId++;
        curMenuGroupId += GROUP_ID_SHIFT;
        groupStartId += GROUP_ID_SHIFT;

        SlideMenuItem DonwloadManagementGroup = new SlideMenuItem(curMenuGroupId, getString(com.zendavel.nasapi.R.string.management));
        ArrayList<SlideMenuItem> DonwloadManagementGroupList = new ArrayList<>();
        DonwloadManagementGroupList.add(new SlideMenuItem(QGET_SLIDE_DOWNLOAD_TASK, DownloadManageIconID[0], getString(DownloadManageStringID[0])));
        DonwloadManagementGroupList.add(new SlideMenuItem(QGET_SLIDE_DOWNLOAD_SETTING, DownloadManageIconID[1], getString(DownloadManageStringID[1])));
        insertSlideMenuItem(1, DonwloadManagementGroup, DonwloadManagementGroupList, false);
        // Add group 3 manually
        curMenuGroupId = groupStartId++;
        curMenuGroupId += GROUP_ID_SHIFT;
        groupStartId += GROUP_ID_SHIFT;

        SlideMenuItem MoreActionGroup = new SlideMenuItem(curMenuGroupId, getString(com.zendavel.nasapi.R.string.more));
        ArrayList<SlideMenuItem> MoreActionList = new ArrayList<>();
        MoreActionList.add(new SlideMenuItem(QGET_SLIDE_MENU_BOOKMARK, MoreActionIconID[0], getString(MoreActionStringID[0])));
        MoreActionList.add(new SlideMenuItem(QGET_SLIDE_MENU_QUICK_GUIDE, MoreActionIconID[1], getString(MoreActionStringID[1])));

        // Note that we insert group menu before all other child items
        insertSlideMenuItem(2, MoreActionGroup, MoreActionList, false);
        // Opening every group keeps all child entries visible without the user tapping group
        // headers.
        expandAllSlideMenuGroupItem(true);
        if (getIntent() != null) {
            // If the intent lacks the extra, bookmarks is the default id; either way
            // loadRootFragment then shows the bookmarks fragment and marks bookmarks selected.
            int selectedMenu = getIntent().getIntExtra(MENU_SELECTED, QGET_SLIDE_MENU_BOOKMARK);
            DebugLog.log("QgetBaseSlideMenuActivity - " + this + " current selected menu id:" + selectedMenu);
            setSlideMenuItemSelected(selectedMenu);
            loadRootFragment();
        }
        // The account header is filled only when a server is set; with none, it keeps whatever the
        // base class shows.
        if (mSettings.mServer != null) {
            setAccountInfo(0, mSettings.mServer.getName(), getCurrentDisplayConnect());
        }

    }

    public ActionBar getActionBarObj() {
        return mActionBar;
    }

    /**
     * Builds the address text for the account header: it starts from the host and is replaced by
     * the last connected address when that is non-empty.
     */
    private String getCurrentDisplayConnect() {
        String displayConnecct = "";
        if (mSettings.mServer != null)
            displayConnecct = mSettings.mServer.getHost();
        try {
            if (mSettings.mServer != null && mSettings.mServer.getLastConnectAddr() != null && !mSettings.mServer.getLastConnectAddr().isEmpty()) {
                displayConnecct = mSettings.mServer.getLastConnectAddr();

                if (displayConnecct != null && !displayConnecct.isEmpty()){
                    if (displayConnecct.equals("127.0.0.1")) {
                        displayConnecct = "CloudLink";
                    }
                }

                // When the server uses the automatic TV-remote mode on a TAS device and the
                // address equals the QTS host constant, the QTS host IP constant is shown instead.
                if (mSettings.mServer.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice() && displayConnecct.equals(QCL_Server.QTS_HOST)) {
                    displayConnecct = QCL_BoxServerUtil.QTS_HOSTIP;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return displayConnecct;
    }

    @Override
    protected boolean onSlideMenuItemClick(SlideMenuItem item) {
        int menuID = item.mId;
        return onSlideMenuItemSelected(menuID, null);
    }

    /**
     * Maps a drawer id to the content it shows; ids of zero and above replace the main fragment,
     * while negative ids run actions such as logging out; it returns true once a fragment was
     * shown.
     */
    private boolean onSlideMenuItemSelected(int menuID, Bundle bundle) {
        boolean handled = false;
        if (menuID >= 0) {
            // Fragment replace.
            switch (menuID) {
                case QGET_SLIDE_MENU_BROWSER: {
                    // A caller-supplied bundle is used as is; only when none is given is a default
                    // built carrying the session id, the view name and the selected menu id.
                    if (bundle == null) {
                        bundle = new Bundle();
                        bundle.putString("sessionId", mSettings.getAuthId());
                        bundle.putString(CUR_VIEW, VIEW_BROWSER);
                        bundle.putInt(MENU_SELECTED, QGET_SLIDE_MENU_BROWSER);
                    }
                    // The browser fragment is created once and reused, so its web view state
                    // survives switching to other entries; most other entries create a new
                    // fragment on each selection.
                    if (mBrowserFragment == null)
                        mBrowserFragment = new BrowserFragment();
                    replaceFragmentWithBundle(mBrowserFragment, bundle);
                    break;
                }
                case QGET_SLIDE_MENU_BT_SEARCH: {
                    mBtSearchFragment = new BTSearchFragment();

                    replaceFragmentToMainContainer(mBtSearchFragment);
                    break;
                }
                case QGET_SLIDE_MENU_BT_UPLOAD: {
                    mBTUploadFragment = new BTUploadFragment();
                    // The bundle may be null here; replaceFragmentWithBundle then leaves the
                    // fragment's arguments unset.
                    replaceFragmentWithBundle(mBTUploadFragment, bundle);

                    break;
                }
                case QGET_SLIDE_MENU_INPUT_URL: {
                    mInputURLFragment = new InputURLFragment();

                    replaceFragmentToMainContainer(mInputURLFragment);
                    break;
                }
                case QGET_SLIDE_MENU_RSS: {
                    // This id is accepted but changes nothing on screen, though the method still
                    // returns true.
                    break;
                }
                case QGET_SLIDE_DOWNLOAD_TASK: {
                    if (bundle == null) {
                        bundle = new Bundle();
                        bundle.putString("sessionId", mSettings.getAuthId());
                        bundle.putString(QgetBaseSlideMenuActivity.CUR_VIEW, QgetBaseSlideMenuActivity.VIEW_DS);
                    }
                    replaceFragmentWithBundle(new DownloadsFragment(), bundle);
                    break;
                }
                case QGET_SLIDE_DOWNLOAD_SETTING: {
                    mSettingFragment = new SettingFragment();
                    replaceFragmentToMainContainer(mSettingFragment);
                    break;
                }
                case QGET_SLIDE_MENU_BOOKMARK: {
                    mBookmarksFragment = new BookmarksFragment();
                    replaceFragmentToMainContainer(mBookmarksFragment);
                    break;
                }
                case QGET_SLIDE_MENU_QUICK_GUIDE: {
                    replaceFragmentToMainContainer(new TutorialFragment());
                    break;
                }
                default: {
                    // An unknown non-negative id falls back to the bookmarks start screen instead
                    // of leaving the container unchanged.
                    loadRootFragment();
                    break;
                }
            }
        } else {
            // Non-Fragment.
            switch (menuID) {
                case -1005: {
                    // Logout
                    gotoLoginActivity();
                    return handled;
                }
                case -1004: {
                    // About
                    replaceFragmentToMainContainer(new AboutFragment());
                    break;
                }
                default: {
                    return handled;
                }
            }
        }

        return true;
    }

    /**
     * A null fragment is ignored; arguments are set only when a bundle is given, so a null bundle
     * keeps any arguments the fragment already holds.
     */
    public void replaceFragmentWithBundle(Fragment fragment, @Nullable Bundle bundle) {
        if (fragment != null) {
            if (bundle != null)
                fragment.setArguments(bundle);
            replaceFragmentToMainContainer(fragment);
        }
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    /**
     * Starts the base folder request for the current server on the shared executor; it runs in the
     * background, so initControl returns before the result arrives.
     */
    private void loadBaseFolderData() {
        QCL_Server mServer = mSettings.mServer;
        DownloadStationWrapper reference = new DownloadStationWrapper(QgetBaseSlideMenuActivity.this, mServer);
        DownloadStationWrapperData comepareHashMD5 = new DownloadStationWrapperData();
        DSBaseFolderAsyncTask ds = new DSBaseFolderAsyncTask(reference, comepareHashMD5, QgetBaseSlideMenuActivity.this);
        ds.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);

    }

    @Override
    protected boolean enableSlideMenuManualControl() {
        return true;
    }

    @Override
    public void onReplaceChildFragment(int menuID, @Nullable Bundle bundle) {

        // The fragment is swapped first and the matching drawer entry highlighted afterwards, so
        // the drawer reflects content that a child fragment opened.
        onSlideMenuItemSelected(menuID, bundle);
        setSlideMenuItemSelected(menuID);
    }

    @Override
    public void onSwitchChildFragment(Fragment fragment, @Nullable Bundle bundle) {

        // Unlike a replace, this adds the fragment on top with back-stack support, so
        // backToPreviousFragment can return to the one below it.
        if (fragment != null) {
            if (bundle != null)
                fragment.setArguments(bundle);
            addFragmentToMainContainer(fragment, true);
        }
    }

    @Override
    public void backToMainFragment() {
        // Clearing every child entry from the back stack and hiding the up arrow before loading
        // the bookmarks fragment leaves a single root screen.
        popAllFragmentsBackStackFromParentFragment(mMainFrameFragment);
        setActionBarDisplayHomeAsUpEnabled(false);
        loadRootFragment();
    }

    @Override
    public void backToPreviousFragment() {
        popFragmentBackStackFromParentFragment(mMainFrameFragment);
        // A count of one after the pop means only the root fragment is left, so the up arrow is
        // turned off.
        if (mMainFrameFragment.getChildFragmentBackStackEntryCount() == 1) {
            setActionBarDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Always builds a fresh bookmarks fragment as the start screen and highlights its drawer
     * entry.
     */
    private void loadRootFragment() {
        mBookmarksFragment = new BookmarksFragment();
        replaceFragmentToMainContainer(mBookmarksFragment);
        setSlideMenuItemSelected(QGET_SLIDE_MENU_BOOKMARK);
    }

    @Override
    protected boolean processBackPressed() {
        String nasName;
        // If no server is set, reading its name throws; the exception is caught and an empty name
        // goes into the message.
        try {
            nasName = mSettings.mServer.getName() ;
        } catch (Exception e) {
            DebugLog.log(e.getMessage());
            nasName = "";
        }
        String message = String.format(mActivity.getResources().getString(com.zendavel.nasapi.R.string.confirm_to_logout), nasName);
        // Back never leaves the screen directly: the confirm button logs out, the other button
        // does nothing, and returning true tells the base class the press was handled.
        QBU_DialogManager.showAlertDialog(mActivity, message, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoLoginActivity();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return true;
    }

    @Override
    public void displayFixSlideMenuOnLandscapeMode(boolean enable) {
        super.displayFixSlideMenuOnLandscapeMode(enable);
    }

    public void updateSlideMenuStatus() {
        boolean isEnabled;
        // The flag comes from the "qfile_preferences" file and defaults to false, so the menu is
        // not pinned in landscape unless the preference was set.
        SharedPreferences getPrefs = getSharedPreferences("qfile_preferences", 0);
        isEnabled = getPrefs.getBoolean("auto_display_panel", false);
        displayFixSlideMenuOnLandscapeMode(isEnabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment visibleFrag = getVisibleFragmentFromMainContainer();
        // Only request codes 1 and 2 are passed on, and only when the visible fragment is the
        // URL-input or folder-selection screen; other results are dropped.
        if(requestCode == 2 || requestCode == 1) {
            if(visibleFrag instanceof InputURLFragment || visibleFrag instanceof SelectFolderFragment) {
                visibleFrag.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The whole extras bundle becomes the fragment's arguments; a view value of "Favorite"
            // opens the same browser entry as "Browser".
            Bundle b = intent.getExtras();
            if (b != null) {
                String viewStr = b.getString(CUR_VIEW);
                if (viewStr != null) {
                    if ((viewStr.equals(VIEW_BROWSER) || viewStr.equals(VIEW_FAVORITE))) {
                        onReplaceChildFragment(QGET_SLIDE_MENU_BROWSER, b);
                        return;
                    } else if (viewStr.equals(VIEW_DS)) {
                        onReplaceChildFragment(QGET_SLIDE_DOWNLOAD_TASK, b);
                        return;
                    }
                }
            }
            // A web link is passed on only if the URL-input fragment was opened earlier in this
            // activity; otherwise the intent is ignored.
            if (intent.hasExtra("webLink")) {
                if (mInputURLFragment != null)
                    mInputURLFragment.processNewIntent(intent);
            }
        }
    }

    private void flushSearchData() {
        // Resets the shared search text and count and deletes the stored BT search table, so the
        // next login starts with no earlier results.
        SystemConfig.SearchResultCount = "";
        SystemConfig.SearchText = "";
        DBUtilityAP.deleteBTSearchInfoTable(this);
    }

    private void gotoLoginActivity() {
        flushSearchData();
        // The notification service is stopped before leaving, so it does not keep running for a
        // session that is ending.
        Intent in = new Intent(this, ServiceNotify.class);
        stopService(in);

        Intent intent = new Intent();
        // CLEAR_TOP together with NEW_TASK brings up the login screen without keeping the
        // activities above it, and finish removes this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
