/*
 * Hosts the app's main screen. It builds a side menu in three groups, maps each menu id to a
 * fragment, an activity or an action, and swaps fragments in the main container. Other fragments
 * use the FragmentCallback methods to jump to a menu entry, push a child fragment or pop back,
 * optionally refreshing an RSS screen. Torrent upload runs through shared state: a shared or
 * picked .torrent list is kept in mUploadFiles and handed, with btUploadHandler, to static fields
 * of SelectFolderFragment. That handler later shows and refreshes a progress dialog whose views
 * findUploadListView must inflate first. Logout, the back-press confirmation and a lost session
 * all end in gotoLoginActivity.
 */
package com.zendavel.com.qgetpro.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.ServiceNotify;
import com.zendavel.com.qgetpro.about.AboutQgetWithCommActivity;
import com.zendavel.com.qgetpro.about.TutorialFragment;
import com.zendavel.com.qgetpro.btfiles.FileInfo;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.dshttputil.DSBaseFolderAsyncTask;
import com.zendavel.com.qgetpro.login.LoginActivity;
import com.zendavel.com.qgetpro.login.common.SystemConfig;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.com.qgetpro.rss.RSSAddEditFeedFragment;
import com.zendavel.com.qgetpro.rss.RSSDownloadFilterFragment;
import com.zendavel.com.qgetpro.rss.RSSFeedDownloadTaskFragment;
import com.zendavel.com.qgetpro.rss.RSSFeedFragment;
import com.zendavel.com.qgetpro.rss.RSSFragment;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.helpdesk.QHL_CustomerPortal;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.util.QCL_FileChooser;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class QgetBaseSlideMenuActivity extends QBU_MainFrameWithSlideMenu implements FragmentCallback {

    /**
     * Menu ids come in blocks of 32. The management group is 32, with items 33 and 34. The
     * download-method group is 64 (32 + GROUP_ID_SHIFT), with items 65 to 69. The more group is
     * 96, with items 97 and 98. onSlideMenuItemSelected switches on these exact values, so any
     * changed constant must stay distinct from the rest.
     */
    public final static int QGET_SLIDE_MENU_START_NUMBER = 32;
    public final static int QGET_SLIDE_HOME_PAGE = QGET_SLIDE_MENU_START_NUMBER + 1;
    public final static int QGET_SLIDE_DOWNLOAD_TASK = QGET_SLIDE_MENU_START_NUMBER + 2;
    public static final int QGET_SLIDE_MENU_BROWSER = 64 + 1;
    public static final int QGET_SLIDE_MENU_BT_SEARCH = 64 + 1 + 1;
    public static final int QGET_SLIDE_MENU_BT_UPLOAD = 64 + 1 + 2;
    public static final int QGET_SLIDE_MENU_INPUT_URL = 64 + 1 + 3;
    public static final int QGET_SLIDE_MENU_RSS = 64 + 1 + 4;
    public static final int QGET_SLIDE_MENU_BOOKMARK = 96 + 1;
    public static final int QGET_SLIDE_MENU_QUICK_GUIDE = 96 + 1 + 1;
    /**
     * Spacing between group ids. initSlideMenuContent adds it once and twice to
     * QGET_SLIDE_MENU_START_NUMBER to get 64 and 96.
     */
    static final int GROUP_ID_SHIFT = 32;
    /**
     * Id of the account row inserted at menu position 0. onSlideMenuItemSelected does nothing for
     * it and returns false.
     */
    protected static final int QBU_SM_ITEM_NICKNAME = -910;

    /**
     * Parallel to DownloadMethodIconID and to the ids QGET_SLIDE_MENU_BROWSER through
     * QGET_SLIDE_MENU_RSS: index 0 is the browser and index 4 is RSS. initSlideMenuContent reads
     * them by fixed index, so reordering one array without the other mismatches labels and icons.
     */
    static final int[] DownloadMethodStringID={R.string.title_section_browser,R.string.title_section_btsearch,R.string.title_section_bt_upload,R.string.keyInUrl,R.string.rss};
    static final int[] DownloadMethodIconID={R.drawable.ic_sidemenu_browser_normal,R.drawable.ic_sidemenu_bt_search_normal,R.drawable.ic_sidemenu_upload_normal,R.drawable.ic_sidemenu_input_url_normal,R.drawable.ic_sidemenu_rss_normal};

    /**
     * Same pairing for the management group: index 0 goes with QGET_SLIDE_HOME_PAGE and index 1
     * with QGET_SLIDE_DOWNLOAD_TASK.
     */
    static final int[] DownloadManageStringID={R.string.home_page_title,R.string.title_section_ds};
    static final int[] DownloadManageIconID={R.drawable.ic_sidemenu_home_normal,R.drawable.ic_sidemenu_download_tasks_normal};

    /**
     * Index 0 pairs with QGET_SLIDE_MENU_BOOKMARK and index 1 with QGET_SLIDE_MENU_QUICK_GUIDE.
     */
    static final int[] MoreActionStringID={R.string.guide_title,R.string.title_section_teach};
    static final int[] MoreActionIconID={R.drawable.sidebar_btn_bookmarks,R.drawable.sidebar_btn_quick_guide};

    /**
     * Intent extra naming the menu id to select at creation. The same key is also put into the
     * bundles built for the browser and download task screens.
     */
    public final static String MENU_SELECTED = "Current_Menu";
    /**
     * Both fields refer to this activity itself. They are used where listeners and helpers need a
     * Context or an Activity.
     */
    protected Context mContext =this;
    protected Activity mActivity = this;
    protected GlobalSettingsApplication mSettings = null;
    /**
     * The browser fragment is created once and reused, and onDestroy clears its web view. The
     * home, input URL, search, RSS and bookmark fields are overwritten with a new instance each
     * time their item is chosen.
     */
    private  BrowserFragment mBrowserFragment = null;
    private BookmarksFragment mBookmarksFragment=null;
    private HomePageFragment mHomePageFragment = null;
    private InputURLFragment mInputURLFragment=null;
    private DownloadsFragment mDownloadsFragment = null;
    private BTSearchFragment mBtSearchFragment = null;
    private BTUploadFragment mBTUploadFragment=null;
    /**
     * mRSSFragment is set when the RSS item is chosen. The filter and feed fields are set only
     * through setFragment. backToPreviousFragment refreshes whichever of them is non-null.
     */
    private RSSFragment mRSSFragment=null;
    private RSSDownloadFilterFragment mRSSDownloadFilterFragment=null;
    private RSSFeedFragment mRSSFeedFragment=null;

    /**
     * Torrent files queued for upload. They are filled by the shared-link branch of
     * onSlideMenuItemSelected or by onActivityResult, then handed to SelectFolderFragment. The
     * upload dialog shows and updates them, and its close button clears the list.
     */
    private ArrayList<FileInfo> mUploadFiles = null;
    /**
     * Views of the upload progress dialog. All are assigned by findUploadListView, which must run
     * before showUploadDialog or refreshUploadDialog reads them.
     */
    private LinearLayout mUploadDialogLayout = null;
    private AlertDialog mBtUploadDialog = null;
    private TextView mCompleteBtCount = null;
    private TextView mAllBtCount = null;
    private Button mBtUploadCancelBtn = null;
    private ProgressBar mBtUploadProgressBar = null;
    private ToggleButton mViewDetailToggleBtn = null;
    private ListView mDetailListView=null;
    private DialogBtStausAdapter mDialogBtStatusAdapter = null;
    private TextView mUploadStatusTextView = null;

    /**
     * Hides the soft keyboard whenever a drawer opens. Closing a drawer does nothing.
     */
    @Override
    protected void onDrawerOpened(int drawerView, boolean isOpened) {
        if(isOpened == true){
            hideKeyboard();
        }
    }

    /**
     * Re-applies the landscape fixed-menu preference after rotation or another configuration
     * change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        updateSlideMenuStatus();

    }

    /**
     * Called by the base frame to set up the screen. It caches the application object, builds the
     * menu (which also loads the home page) and applies the panel preference. It then starts
     * loading the base folder data in the background, and returns true in every case.
     */
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState)
    {
        mSettings = (GlobalSettingsApplication) getApplication();

        initSlideMenuContent();
        updateSlideMenuStatus();

        loadBaseFolderData();

        return true;
    }
    @Override
    protected void onDestroy()
    {
        // After the base teardown, clears the browser's web view if one was ever created. It also
        // nulls the static shared-link fields that the torrent upload branch reads.
        super.onDestroy();
        if(mBrowserFragment!=null)
            mBrowserFragment.clearWebView();

        Parameter.outerFileLink = null;
        Parameter.contentURI = null;
    }
    /**
     * This getter and the next two read the static server in GlobalSettingsApplication. Each
     * returns an empty string when mSettings or the server is null, so the intent extras built
     * from them are never null.
     */
    public String getFirmwareVersion(){
        if(mSettings != null && GlobalSettingsApplication.mServer != null){
            return GlobalSettingsApplication.mServer.getFWversion();
        }
        return "";
    }

    public String getNASModel(){
        if(mSettings != null && GlobalSettingsApplication.mServer != null){
            return GlobalSettingsApplication.mServer.getModelName();
        }
        return "";
    }

    public String getNASDisplay(){
        if(mSettings != null && GlobalSettingsApplication.mServer != null){
            return GlobalSettingsApplication.mServer.getDisplayModelName();
        }
        return "";
    }

    /**
     * Returns the localized download station label, or an empty string once the activity is
     * finishing.
     */
    public String getStationName(){
        if(!isFinishing()) {
            return getString(R.string.download_station);
        }
        return "";
    }

    /**
     * Reads the app version from the session of the DownloadStationWrapper singleton for the
     * current server. It returns an empty string when there is no server, no session or no
     * version.
     */
    public String getStationVersion(){
        if(mSettings != null && GlobalSettingsApplication.mServer != null) {
            DownloadStationWrapper ds = DownloadStationWrapper.getSingleton(mContext,GlobalSettingsApplication.mServer);
            QCL_Session session = ds.getSession();
            if(session != null && session.getNASAppVersion() != null)
            {
                return session.getNASAppVersion();
            }
        }
        return "";
    }

    public GlobalSettingsApplication getSettings(){
        return mSettings;
    }

    /**
     * Builds the menu: an optional account row at position 0, then three groups at positions 1, 2
     * and 3. Sub-item ids are the group id plus 1, plus 2 and so on; for example, group 64 holds
     * 65 to 69. All groups start expanded.
     */
    protected void initSlideMenuContent()
    {
        if(GlobalSettingsApplication.mServer != null){
            String userName = GlobalSettingsApplication.mServer.getName();
            SlideMenuItem accountInfoItem = new SlideMenuItem(QBU_SM_ITEM_NICKNAME, userName);
            insertSlideMenuItem(0, accountInfoItem, false);
        }

        //main
        int currentIndex = 0;
        SlideMenuItem mainGroupItem = new SlideMenuItem(QGET_SLIDE_MENU_START_NUMBER, getString(R.string.management));
        ArrayList<SlideMenuItem> mainSubItems = new ArrayList<SlideMenuItem>();
        mainSubItems.add(new SlideMenuItem(QGET_SLIDE_HOME_PAGE, DownloadManageIconID[0], getString(DownloadManageStringID[0])));
        mainSubItems.add(new SlideMenuItem(QGET_SLIDE_DOWNLOAD_TASK, DownloadManageIconID[1], getString(DownloadManageStringID[1])));
        insertSlideMenuItem(1, mainGroupItem, mainSubItems, false);

        //switch
        currentIndex++;
        // currentIndex counts the groups already placed after the first. The switch group
        // therefore lands at 1 + 1 = 2, and the more group at 1 + 2 = 3.
        int switchGroupID = QGET_SLIDE_MENU_START_NUMBER + GROUP_ID_SHIFT;
        SlideMenuItem switchGroupItem = new SlideMenuItem(switchGroupID, getString(R.string.downloadby));
        ArrayList<SlideMenuItem> switchSubItems = new ArrayList<SlideMenuItem>();
        switchSubItems.add(new SlideMenuItem(QGET_SLIDE_MENU_BROWSER, DownloadMethodIconID[0], getString(DownloadMethodStringID[0])));
        switchSubItems.add(new SlideMenuItem(QGET_SLIDE_MENU_BT_SEARCH, DownloadMethodIconID[1], getString(DownloadMethodStringID[1])));
        switchSubItems.add(new SlideMenuItem(QGET_SLIDE_MENU_BT_UPLOAD, DownloadMethodIconID[2], getString(DownloadMethodStringID[2])));
        switchSubItems.add(new SlideMenuItem(QGET_SLIDE_MENU_INPUT_URL, DownloadMethodIconID[3], getString(DownloadMethodStringID[3])));
        switchSubItems.add(new SlideMenuItem(QGET_SLIDE_MENU_RSS, DownloadMethodIconID[4], getString(DownloadMethodStringID[4])));
        insertSlideMenuItem(1 + currentIndex, switchGroupItem, switchSubItems, false);

        //more
        currentIndex++;
        int moreActionGroupID = QGET_SLIDE_MENU_START_NUMBER + GROUP_ID_SHIFT *2;
        SlideMenuItem moreActionGroupItem = new SlideMenuItem(moreActionGroupID, getString(R.string.more));
        ArrayList<SlideMenuItem> moreActionSubItems = new ArrayList<SlideMenuItem>();
        moreActionSubItems.add(new SlideMenuItem(QGET_SLIDE_MENU_BOOKMARK , MoreActionIconID[0], getString(MoreActionStringID[0])));
        moreActionSubItems.add(new SlideMenuItem(QGET_SLIDE_MENU_QUICK_GUIDE, MoreActionIconID[1], getString(MoreActionStringID[1])));
        insertSlideMenuItem(1 + currentIndex, moreActionGroupItem, moreActionSubItems, false);

        expandAllSlideMenuGroupItem(true);

        if(getIntent() != null)
        {


            // Without the extra, the bookmark item is selected. loadRootFragment runs right after,
            // loads the home page and selects QGET_SLIDE_HOME_PAGE.
            int menuSelected = getIntent().getIntExtra(MENU_SELECTED, QGET_SLIDE_MENU_BOOKMARK);
            DebugLog.log("QgetBaseSlideMenuActivity - " + this + " current selected menu id:" + menuSelected);
            setSlideMenuItemSelected(menuSelected);

            loadRootFragment();
        }

        if(GlobalSettingsApplication.mServer != null){
            // Fills the account row at position 0 with the user name and the address text chosen
            // by getCurrentDisplayConnect.
            setAccountInfo(0, GlobalSettingsApplication.mServer.getUsername(), getCurrentDisplayConnect());
        }
    }

    public ActionBar getActionBarObj(){
        return mActionBar;
    }

    /**
     * Starts from the server's host name and replaces it with the last address actually connected
     * to, when that address is non-empty. Any exception is logged and keeps the text built so far.
     */
    private String getCurrentDisplayConnect(){
        String displayText = "";
        if(GlobalSettingsApplication.mServer != null) {
            displayText = GlobalSettingsApplication.mServer.getHost();
        }
        try {
            if(GlobalSettingsApplication.mServer != null && GlobalSettingsApplication.mServer.getLastConnectAddr() != null && !GlobalSettingsApplication.mServer.getLastConnectAddr().isEmpty())
            {
                displayText = GlobalSettingsApplication.mServer.getLastConnectAddr();
                if(displayText != null && !displayText.isEmpty() && displayText.equals("127.0.0.1")){
                    displayText = getString(R.string.str_connect_via_cloudlink);
                }
                // On a box device reached by TV remote in auto mode, the QCL_Server.QTS_HOST value
                // is shown as QCL_BoxServerUtil.QTS_HOSTIP.
                if (GlobalSettingsApplication.mServer.isTVRemoteByAuto() && QCL_BoxServerUtil.isTASDevice()) {
                    if (displayText.equals(QCL_Server.QTS_HOST))
                        displayText = QCL_BoxServerUtil.QTS_HOSTIP;
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        return  displayText;
    }
    /**
     * Menu taps go through the same dispatcher as programmatic jumps but pass no bundle, so each
     * case builds its own default arguments.
     */
    @Override
    protected boolean onSlideMenuItemClick(SlideMenuItem item)
    {
        return onSlideMenuItemSelected(item.mId,null);
    }
    /**
     * Dispatches a menu id to its action. It returns true when a fragment was placed in the main
     * container. It returns false for the entries that open another activity, the file chooser,
     * the upload flow or logout, and for the account row. A non-null bundle replaces the default
     * arguments for the browser and download task screens, and carries the shared link for torrent
     * upload.
     */
    private boolean onSlideMenuItemSelected(int selectedId,Bundle bundle)
    {
        boolean resultHandled = false;

        switch (selectedId) {

            case QBU_SM_ITEM_NICKNAME:
                resultHandled = false;
                break;

            case QGET_SLIDE_HOME_PAGE:
                loadRootFragment();
                resultHandled = true;
                break;
            case QGET_SLIDE_DOWNLOAD_TASK:

                // Default arguments: the auth id from the application settings and a curView tag
                // of "Ds". onNewIntent passes its own bundle with the same keys instead.
                if(bundle == null){
                    bundle = new Bundle();
                    bundle.putString("sessionId", mSettings.getAuthId());
                    bundle.putString("curView", "Ds");
                }

                replaceFragmentWithBundle(new DownloadsFragment(),bundle);
                resultHandled = true;
                break;
            case QGET_SLIDE_MENU_BROWSER:
                if(bundle == null){
                    bundle = new Bundle();
                    bundle.putString("sessionId", mSettings.getAuthId());
                    bundle.putString("curView", "Browser");
                    bundle.putInt("Current_Menu", QGET_SLIDE_MENU_BROWSER);
                }

                // Created on first use and reused on every later selection; only new arguments are
                // set on it.
                if(mBrowserFragment==null)
                    mBrowserFragment = new BrowserFragment();

                replaceFragmentWithBundle(mBrowserFragment,bundle);
                resultHandled = true;
                break;
            case QGET_SLIDE_MENU_INPUT_URL:
                mInputURLFragment = new InputURLFragment();
                replaceFragmentToMainContainer(mInputURLFragment);
                resultHandled=true;
                break;

            case QGET_SLIDE_MENU_BT_UPLOAD:

                // A non-empty webLink means a file was shared into the app. Otherwise the torrent
                // file chooser opens, and onActivityResult hands request 25879 back to the same
                // chooser.
                if(bundle != null && !TextUtils.isEmpty(bundle.getString("webLink"))){

                    try {
                        // Inflates the progress dialog views now, because btUploadHandler may show
                        // that dialog once a folder is picked.
                        findUploadListView();

                        DebugLog.log("Bundle"+bundle.toString());

                        String sharedPath=bundle.getString("webLink");
                        // Only local paths ending in .torrent and content links are accepted.
                        // Anything else starts no upload, though the static link fields are still
                        // cleared below.
                        if((sharedPath.startsWith("file:///")&&sharedPath.endsWith(".torrent"))||sharedPath.startsWith("content://")){
                            mUploadFiles = new ArrayList<FileInfo>();
                            QCL_File uploadFile = null;
                            if((sharedPath.startsWith("file:///")&&sharedPath.endsWith(".torrent"))){
                                uploadFile = new QCL_File(this,sharedPath.substring(sharedPath.lastIndexOf(":")+1));
                            }
                            else if(sharedPath.startsWith("content://")) {
                                // A content link is resolved through the static
                                // Parameter.contentURI, not through the bundle's string. Both must
                                // refer to the same share. The document is copied to a local file
                                // to upload.
                                String filePath = QCL_SAFFunc.getAbsolutePath(mActivity, Parameter.contentURI, true);
                                uploadFile = new QCL_File(this,filePath);
                                QCL_FileChooser.getInstance().setUriPath(filePath, Parameter.contentURI);
                            }

                            DebugLog.log( " getName : " + uploadFile.getName());
                            DebugLog.log(" getPath : " + uploadFile.getPath());
                            if (uploadFile == null) {
                                String messageStr = mActivity.getResources().getString(R.string.message_fail_to_resolve_file);
                                QBU_DialogManagerV2.showAlertDialog3(mActivity, "", messageStr, -1, false, Utility.getEmptyClickListener(), null, null, true, false);
                            } else if (uploadFile.exists()) {
                                FileInfo addFile = new FileInfo();
                                addFile.setName(uploadFile.getName());
                                addFile.setPath(uploadFile.getPath());
                                mUploadFiles.add(addFile);

                                // SelectFolderFragment takes its inputs through static fields, so
                                // all of them are set before the fragment is created. The handler
                                // set here is what later drives the upload dialog.
                                SelectFolderFragment.nameString = "";
                                SelectFolderFragment.titleString = mActivity.getResources().getString(R.string.title_section_bt_upload);
                                SelectFolderFragment.setNameString = "";
                                SelectFolderFragment.BTuploadHandler = btUploadHandler;
                                SelectFolderFragment.uploadFiles = mUploadFiles;
                                SelectFolderFragment.rootPageIndex = 2;

                                Fragment selectFolderFragment_2 = new SelectFolderFragment();
                                FragmentCallback replaceFragmentCallback_2 = this;
                                replaceFragmentCallback_2.onSwitchChildFragment(selectFolderFragment_2, null);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Cleared whether or not an upload was started, as onDestroy also does.
                    Parameter.outerFileLink = null;
                    Parameter.contentURI = null;
                }else {
                    QCL_FileChooser.getInstance().openChooser(this, null, "torrent");

                }
                resultHandled = false;
                break;
            case QGET_SLIDE_MENU_BT_SEARCH:

                mBtSearchFragment = new BTSearchFragment();
                replaceFragmentToMainContainer(mBtSearchFragment);
                resultHandled = true;
                break;
            case QGET_SLIDE_MENU_RSS:
                mRSSFragment = new RSSFragment();
                replaceFragmentToMainContainer(mRSSFragment);
                resultHandled = true;
                break;
            case QGET_SLIDE_MENU_QUICK_GUIDE:
                replaceFragmentToMainContainer(new TutorialFragment());
                resultHandled = true;
                break;
            case QGET_SLIDE_MENU_BOOKMARK:
                mBookmarksFragment=new BookmarksFragment();
                replaceFragmentToMainContainer(mBookmarksFragment);
                resultHandled = true;
                break;
            // settings
            case -1003:
                // Passes the station name and version to the settings screen, and the server
                // object too when one exists.
                Intent intent = new Intent();
                intent.putExtra("StationName", getStationName());
                intent.putExtra("StationVersion", getStationVersion());
                if(mSettings != null && GlobalSettingsApplication.mServer != null) intent.putExtra("server", GlobalSettingsApplication.mServer );
                intent.setClass(this, SettingActivity.class);
                startActivity(intent);
                resultHandled = false;
                break;

            // help request
            case -1102:
                // The portal starts only when a server is known; without one, this entry does
                // nothing.
                QHL_CustomerPortal customer = new QHL_CustomerPortal(2);
                if(mSettings != null && GlobalSettingsApplication.mServer != null) {
                    customer.setFirmware(GlobalSettingsApplication.mServer.getFWversion());
                    customer.setNasModel(GlobalSettingsApplication.mServer.getModelName());
                    customer.setNasDisplay(GlobalSettingsApplication.mServer.getDisplayModelName());
                    customer.setStationName(getStationName());
                    customer.setStationVersion(getStationVersion());
                    customer.start(this);
                }
                resultHandled = false;
                break;

            // about
            case -1004:
                // All extras come from the getters above and are empty strings when no server is
                // set.
                Intent a=new Intent();
                a.putExtra("firmware",getFirmwareVersion());
                a.putExtra("nasModel",getNASModel());
                a.putExtra("nasDisplay",getNASDisplay());
                a.putExtra("stationName",getStationName());
                a.putExtra("stationVersion",getStationVersion());
                a.setClass(this, AboutQgetWithCommActivity.class);
                startActivity(a);
                resultHandled = false;
                break;

            // logout
            case -1006:
                // Logout uses the same teardown as the back-press confirmation and the
                // lost-session dialog.
                gotoLoginActivity();
                resultHandled = false;
                break;

            default:
                // unknown non-negative ids fall back to the home page
                if(selectedId >= 0){
                    loadRootFragment();
                    resultHandled = true;
                }
                break;
        }

        return resultHandled;
    }
/**
 * A null fragment is ignored. A null bundle leaves the fragment's existing arguments untouched.
 */
public void replaceFragmentWithBundle(Fragment fragment,Bundle bundle){
    if(fragment!=null){
        if(bundle!=null){
            fragment.setArguments(bundle);
        }
        replaceFragmentToMainContainer(fragment);
    }
}
    /**
     * Acts only when a view holds focus, because the window token is taken from that view.
     */
    private void hideKeyboard()
    {
        View currentFocus = getCurrentFocus();

        if (currentFocus!=null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Started once from initMainFrameControl. It runs on the shared FULL_TASK_EXECUTER with the
     * download station singleton for the current server.
     */
    private void loadBaseFolderData()
    {
        DSBaseFolderAsyncTask getDSFolder;
        getDSFolder = new DSBaseFolderAsyncTask(DownloadStationWrapper.getSingleton(this, GlobalSettingsApplication.mServer), new DownloadStationWrapperData(), this,mSettings);
        getDSFolder.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
    }

    @Override
    protected String getCurrentServerUniqueID() {
        // Returns null when there is no server, unlike the string getters, which return empty
        // text.
        if (mSettings != null && GlobalSettingsApplication.mServer != null) {
            return GlobalSettingsApplication.mServer.getUniqueID();
        }
        return null;
    }

    @Override
    protected boolean defaultOnRightDrawerLocked()
    {
        return true;
    }

    /**
     * Runs the menu action, then moves the highlight to that item even when the action returned
     * false. The exception is 67, the value of QGET_SLIDE_MENU_BT_UPLOAD, which opens a chooser or
     * folder picker instead of a main screen.
     */
    @Override
    public void onReplaceChildFragment(int menuItemId, Bundle params)
    {
        onSlideMenuItemSelected(menuItemId,params);
        if(menuItemId!=67){
            setSlideMenuItemSelected(menuItemId);
        }

    }

    @Override
    public void onSwitchChildFragment(Fragment switchFragment, Bundle params)
    {
        // Adds the child through addFragmentToMainContainer instead of replacing the container,
        // attaching params only when given. The back methods below pop these entries.
        if(switchFragment!=null){

            if(params!=null)
                switchFragment.setArguments(params);

            addFragmentToMainContainer(switchFragment,true);
        }
    }

    @Override
    public void onSwitchChildFragment(Fragment switchFragment, Bundle params, boolean isRefreshList) {
        // Same as the two-argument form, but forwards isRefreshList to the container.
        if(switchFragment!=null){

            if(params!=null)
                switchFragment.setArguments(params);

            addFragmentToMainContainer(switchFragment,true,isRefreshList);
        }
    }

    @Override
    public void backToMainFragment() {
        // Clears every child entry, turns off the Up arrow and loads a fresh home page.
        popAllFragmentsBackStackFromParentFragment(mMainFrameFragment);
        setActionBarDisplayHomeAsUpEnabled(false);
        loadRootFragment();
    }

    @Override
    public void backToPreviousFragment() {
        popFragmentBackStackFromParentFragment(mMainFrameFragment);
        // If only one entry remains after popping, the Up arrow is turned off.
        if(mMainFrameFragment.getChildFragmentBackStackEntryCount()==1){
            setActionBarDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void backToPreviousFragment(Bundle params) {
        popFragmentBackStackFromParentFragment(mMainFrameFragment);
        if(mMainFrameFragment.getChildFragmentBackStackEntryCount()==1){
            setActionBarDisplayHomeAsUpEnabled(false);
        }

        // back_action picks the screen to refresh after returning: 1 is the RSS list, 2 the
        // download filter and 3 the feed. Any other value, or a missing key (read as 0), refreshes
        // nothing.
        if(params!=null){
            if(params.getInt("back_action")==1){
                if(mRSSFragment!=null){
                    mRSSFragment.refresh();
                }
            }else if(params.getInt("back_action")==2){
                if(mRSSDownloadFilterFragment!=null){
                    mRSSDownloadFilterFragment.refresh();
                }
            }else if(params.getInt("back_action")==3){
                if(mRSSFeedFragment!=null){
                    mRSSFeedFragment.refresh(false);
                }
            }
        }

    }

    /**
     * Registers a filter or feed fragment so backToPreviousFragment can refresh it. Any other
     * fragment type is ignored.
     */
    public void setFragment(Fragment fragment){
        if(fragment instanceof RSSDownloadFilterFragment) {
            mRSSDownloadFilterFragment = (RSSDownloadFilterFragment) fragment;
        }else if(fragment instanceof RSSFeedFragment) {
            mRSSFeedFragment = (RSSFeedFragment) fragment;
        }
    }

    /**
     * Always creates a new home page and marks its menu item selected, so callers need not move
     * the highlight themselves.
     */
    protected void loadRootFragment(){
        mHomePageFragment=new HomePageFragment();
        replaceFragmentToMainContainer(mHomePageFragment);
        setSlideMenuItemSelected(QGET_SLIDE_HOME_PAGE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.log("[QNAP]---onResume()");
        // Re-applies the panel preference on every resume. If the session manager is not
        // initialized, a warning dialog sends the user to login once confirmed.
        updateSlideMenuStatus();

        QBW_SessionManager sm = QBW_SessionManager.getSingletonObject();
        if(!sm.isInited()) {
            QBU_DialogManagerV2.showAlertDialog3(this,getResources().getString(R.string.warning), getResources().getString(R.string.str_there_was_an_error_loading_the_current_folder), -1, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gotoLoginActivity();
                }
            }, null, null, true, false);
        }
    }

    @Override
    protected boolean enableSlideMenuManualControl()
    {
        return true;
    }

    @Override
    public int getIdMainContainerView()
    {
        return R.id.content_container;
    }

    @Override
    protected int getIdMainContentLayout()
    {
        return R.layout.qget_navigation_drawer_activity;
    }

    @Override
    protected int getItemSelectedBackgroundResId()
    {
        return R.color.slide_background_s;
    }

    @Override
    protected int getItemBackgroundResId()
    {
        return 0;
    }

    @Override
    protected boolean processBackPressed()
    {
        // Back is always consumed: instead of leaving, it asks whether to log out from the named
        // server. If the name cannot be read, the message is formatted with an empty name.
        // Cancelling does nothing.
        String hostName="";
        try {
            hostName=GlobalSettingsApplication.mServer.getName();
        } catch (Exception e) {
            DebugLog.log(e.getMessage());
        }
            String confirmLogoutMessage = String.format(mActivity.getResources().getString(R.string.confirm_to_logout), hostName);


            QBU_DialogManagerV2.showAlertDialog(mActivity,
                    confirmLogoutMessage,
                    0, new DialogInterface.OnClickListener() {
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
    protected boolean isSlideMenuGroupItemSupported(int groupItemID)
    {
        // Only these four negative ids report true. Every other id, including the group ids 32, 64
        // and 96, gets false.
        boolean resultGroupItemSupported = false;
        switch (groupItemID){
            case -1006:
            case -1005:
            case -1004:
            case -1003:
                resultGroupItemSupported = true;
                break;
        }

        return resultGroupItemSupported;
    }

    public void updateSlideMenuStatus(){

        // Reads auto_display_panel from qfile_preferences, false when unset, and applies it to the
        // fixed slide menu in landscape mode.
        SharedPreferences preferences = getSharedPreferences(
                "qfile_preferences", Context.MODE_PRIVATE);
        boolean autoDisplayPanel = false;
        if(preferences != null) {
            autoDisplayPanel = preferences.getBoolean("auto_display_panel", false);
        }

        displayFixSlideMenuOnLandscapeMode(autoDisplayPanel);
    }

    @Override
    protected boolean isSupportHelpRequest() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Routes results by request code. Codes 1 and 2 go to the visible fragment when it is the
        // input URL, folder selection or one of two RSS screens, and 10302 goes to the torrent
        // upload screen. If the visible fragment's type does not match, the result is dropped.
        // Code 25879 is handled here as the file chooser result.
        Fragment fragment = getVisibleFragmentFromMainContainer();
        if(requestCode==2|| requestCode==1) {
            if (fragment instanceof InputURLFragment|| fragment instanceof SelectFolderFragment||fragment instanceof RSSAddEditFeedFragment|| fragment instanceof RSSFeedDownloadTaskFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        else if (requestCode == 10302) {
            if (fragment instanceof BTUploadFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        else if (requestCode==25879){

            try {

                DebugLog.log("0715 REQUEST_OPEN_FILE_CHOOSER");

                // The chooser turns the result into local paths. More than ten paths stop with a
                // toast. Otherwise the previous list is emptied and refilled with the .torrent
                // names only, so picking a.torrent and b.txt queues one file.
                ArrayList<String> pathList = QCL_FileChooser.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);

                DebugLog.log("0715  pathList:" +pathList);
                if(pathList != null && pathList.size() != 0) {
                    if(pathList.size()>10) {
                        Toast.makeText(mActivity,mActivity.getResources().getString(R.string.uploadLimit),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else {

                        if(mUploadFiles != null){
                            mUploadFiles.clear();
                        }
                        else {
                            mUploadFiles = new ArrayList<FileInfo>();
                        }
                        for (String path : pathList) {
                            FileInfo addFile = new FileInfo();
                            addFile.setName(CommonResource.getFileName(path));
                            addFile.setPath(path);

                            if (addFile.getName().endsWith(".torrent")) {
                                mUploadFiles.add(addFile);
                            }

                            DebugLog.log("0715  getName:" + addFile.getName());
                            DebugLog.log("0715  getPath:" +addFile.getPath());
                        }


                        // Stops when none of the picked files was a torrent.
                        if(mUploadFiles == null || mUploadFiles.size() == 0) return;

                        findUploadListView();
                        boolean newHandler = true;
                        // Goes on to the folder picker only when is_nas_qts_v4 is stored and true.
                        // A missing key or false leaves the files queued and shows nothing.
                        SharedPreferences preferences = getSharedPreferences(
                                "qfile_preferences", Context.MODE_PRIVATE);
                        if(preferences != null){
                            if (preferences.contains("is_nas_qts_v4"))
                                newHandler = preferences.getBoolean("is_nas_qts_v4", false);
                            else
                                newHandler = false;
                        }

                        if(newHandler == true){

                            SelectFolderFragment.nameString = "";
                            SelectFolderFragment.titleString = mActivity.getResources().getString(R.string.title_section_bt_upload);
                            SelectFolderFragment.setNameString = "";
                            SelectFolderFragment.BTuploadHandler = btUploadHandler;
                            SelectFolderFragment.uploadFiles = mUploadFiles;
                            SelectFolderFragment.rootPageIndex = 2;

                            Fragment selectFolderFragment = new SelectFolderFragment();
                            FragmentCallback replaceFragmentCallback = this;
                            replaceFragmentCallback.onSwitchChildFragment(selectFolderFragment, null);
                        }
                    }
                }

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    private void findUploadListView(){
        try{
            // Inflates a new dialog layout on each call and rebinds every view field to it. The
            // detail toggle shows or hides the per-file list, and the cancel button is wired to
            // dialogClickListener. Any exception is only logged.
            mUploadDialogLayout = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.bt_upload_dialog, null);
            mCompleteBtCount = (TextView)mUploadDialogLayout.findViewById(R.id.completeBtCount);
            mAllBtCount = (TextView)mUploadDialogLayout.findViewById(R.id.allBtCount);
            mBtUploadProgressBar = (ProgressBar)mUploadDialogLayout.findViewById(R.id.progressBar_processing);
            mBtUploadCancelBtn = (Button)mUploadDialogLayout.findViewById(R.id.bt_cancel_btn);
            mBtUploadCancelBtn.setOnClickListener(dialogClickListener);
            mViewDetailToggleBtn = (ToggleButton) mUploadDialogLayout.findViewById(R.id.detail_toggle_btn);
            mDetailListView = (ListView) mUploadDialogLayout.findViewById(R.id.detail_listview);
            mUploadStatusTextView = (TextView) mUploadDialogLayout.findViewById(R.id.uploadStatus);
            mViewDetailToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    if(isChecked == true){
                        mDetailListView.setVisibility(View.VISIBLE);
                    }
                    else{
                        mDetailListView.setVisibility(View.GONE);
                    }
                }
            });
        }catch (Exception e) {
            DebugLog.log(e.getMessage());
        }
    }


    private void showUploadDialog(ArrayList<FileInfo> fileList){
        try {
            // Resets the dialog to zero of n complete, with a Cancel button and the detail list
            // hidden. It then shows the dialog as non-cancelable, so it closes only through that
            // button. The shown dialog is kept so dialogClickListener can dismiss it.
            mAllBtCount.setText(String.valueOf(fileList.size()));
            mCompleteBtCount.setText(String.valueOf(0));
            mBtUploadCancelBtn.setText(mActivity.getResources().getString(R.string.cancel));
            mBtUploadProgressBar.setProgress(0);
            mBtUploadProgressBar.setMax(fileList.size());
            mDialogBtStatusAdapter = new DialogBtStausAdapter(mActivity, fileList);
            mDetailListView.setAdapter(mDialogBtStatusAdapter);
            mViewDetailToggleBtn.setChecked(false);
            mUploadStatusTextView.setText(mActivity.getResources().getString(R.string.uploading));
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(mActivity.getResources().getString(R.string.uploadBtFile));
            builder.setView(mUploadDialogLayout);
            builder.setCancelable(false);
            mBtUploadDialog = builder.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    private void refreshUploadDialog(Bundle dialogBundle,ArrayList<FileInfo> fileList){
        // Marks the first file whose name equals FileName: success becomes 1, duplicate 3 and fail
        // 2. Any other text also becomes 2, with that text kept as the error message. The progress
        // bar and counter show CompleteCount. When it equals AllCount (for example 3 of 3), the
        // button reads Done and the status reads complete. The adapter is rebuilt so the rows pick
        // up the new statuses.
        int completeCount = dialogBundle.getInt("CompleteCount");
        int allCount = dialogBundle.getInt("AllCount");
        String fileName = dialogBundle.getString("FileName");
        String uploadResult = dialogBundle.getString("Result");

        for(int index=0; index<fileList.size(); index++){
            FileInfo uploadFile = fileList.get(index);
            if(uploadFile.getName().equals(fileName)){
                if(uploadResult.equals("success"))
                    uploadFile.setUploadStatus(1);
                else if(uploadResult.equals("duplicate"))
                    uploadFile.setUploadStatus(3);
                else if(uploadResult.equals("fail"))
                    uploadFile.setUploadStatus(2);
                else {
                    uploadFile.setUploadStatus(2);
                    uploadFile.setErrorMessage(uploadResult);
                }

                fileList.set(index, uploadFile);
                break;
            }
        }
        mBtUploadProgressBar.setProgress(completeCount);
        mCompleteBtCount.setText(String.valueOf(completeCount));
        if(completeCount == allCount){
            mBtUploadCancelBtn.setText(mActivity.getResources().getString(R.string.done));
            mUploadStatusTextView.setText(mActivity.getResources().getString(R.string.uploadComplete));
        }

        mDialogBtStatusAdapter = new DialogBtStausAdapter(mActivity, fileList);
        mDetailListView.setAdapter(mDialogBtStatusAdapter);
    }

    /**
     * Handed to SelectFolderFragment as BTuploadHandler. A bundle with IsDsEnable false shows a
     * toast and stops. Otherwise, a Dialog value of Show opens the progress dialog for
     * mUploadFiles, Refresh updates it, and other values are ignored. Any exception is only
     * printed.
     */
    private Handler btUploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try{
                Bundle dialogBundle = msg.getData();

                Boolean isNasSupport = dialogBundle.getBoolean("IsDsEnable");
                if (!isNasSupport.booleanValue()) {
                    QCL_HelperUtil.toastMessage(mActivity,mActivity.getString(R.string.station_not_enable_user_is_not_admin, R.string.download_station), 1);
                    return;
                }

                String dialogSignal = dialogBundle.getString("Dialog");
                if(dialogSignal.equals("Show")){
                    showUploadDialog(mUploadFiles);
                }
                else if(dialogSignal.equals("Refresh")){
                    refreshUploadDialog(dialogBundle,mUploadFiles);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Closes the upload dialog and then decides where to go. If any file reached status 1, or the
     * list is null, it opens download tasks with id 34 (start number plus 2). A non-empty list
     * with no success, or an empty list, counts as all failed and stays put. Statuses 1, 2, 3
     * navigate; 2, 3, 3 stay. The list is cleared either way.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{

                if(mBtUploadDialog != null)
                {
                    mBtUploadDialog.dismiss();
                    mBtUploadDialog = null;
                }

                boolean isAllFail = false;

                if(mUploadFiles!=null) {
                    isAllFail = true;
                    for (FileInfo fileInfo : mUploadFiles) {
                        if (fileInfo.getUploadStatus() == 1) {
                            isAllFail = false;
                            break;
                        }
                    }
                    mUploadFiles.clear();
                }

                if(isAllFail == false) {

                    Bundle mBundle = new Bundle();
                    mBundle.putString("sessionId", mSettings.getAuthId());
                    mBundle.putString("curView", "Ds");
                    mBundle.putInt(MENU_SELECTED, QGET_SLIDE_MENU_START_NUMBER + 2);
                    onReplaceChildFragment(QGET_SLIDE_MENU_START_NUMBER + 2, mBundle);
                }

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Adapter for the dialog's detail list. It stores the caller's list reference, so its row
     * count follows that list.
     */
    private class DialogBtStausAdapter extends BaseAdapter {

        private ArrayList<FileInfo> mArrayList;
        private Context m_context;


        public DialogBtStausAdapter(Context context, ArrayList<FileInfo> arrlist) {
            m_context = context;
            mArrayList = arrlist;
        }

        @Override
        public int getCount() {
            return mArrayList.size();

        }
        @Override
        public Object getItem(int position) {
            return mArrayList.get(position);
        }
        @Override
        public long getItemId(int position) {

            return position;
        }
        @Override
        public View getView(int position, View v, ViewGroup parent) {

            // Builds a new row on every call without using the passed view. Status 1 shows the
            // success icon and text, and 3 shows duplicate. Status 2 shows the stored error
            // message, or the generic fail text when that message is empty. Any other status
            // leaves the layout's default image and text.
            LayoutInflater fileListInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout fileListLayout = (RelativeLayout) fileListInflater.inflate(R.layout.bt_detail_listview_item, null,
                    false);
            TextView fileName = (TextView) fileListLayout.findViewById(R.id.fileName);
            ImageView btStatusImage = (ImageView) fileListLayout.findViewById(R.id.bt_status);
            TextView btStatus = (TextView) fileListLayout.findViewById(R.id.bt_status_textView);
            FileInfo uploadFile = mArrayList.get(position);
            fileName.setText(uploadFile.getName());

            if(uploadFile.getUploadStatus() == 1){
                btStatusImage.setImageResource(R.drawable.download_ok);
                btStatus.setText(m_context.getResources().getString(R.string.success));
            }
            else if(uploadFile.getUploadStatus() == 3){
                btStatusImage.setImageResource(R.drawable.download_not_ok);
                btStatus.setText(m_context.getResources().getString(R.string.duplicate));
            }
            else if(uploadFile.getUploadStatus() == 2){
                btStatusImage.setImageResource(R.drawable.download_not_ok);
                if(uploadFile.getErrorMessage().isEmpty()){
                    btStatus.setText(m_context.getResources().getString(R.string.fail));
                }else{
                    btStatus.setText(uploadFile.getErrorMessage());
                }
            }

            return fileListLayout;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A curView of Browser or Favorite opens the browser, and Ds opens download tasks. Each
        // uses the intent's extras as arguments and moves the highlight. Otherwise, a webLink
        // extra is passed to the input URL fragment, but only if one was created earlier.
        if(intent!=null){
            Bundle bundle = intent.getExtras();
            if(bundle!=null){
                String curView = bundle.getString("curView");
                if(curView!=null) {
                    if (curView.equals("Browser") || curView.equals("Favorite")) {
                        onReplaceChildFragment(QGET_SLIDE_MENU_BROWSER, bundle);
                        return;
                    } else if (curView.equals("Ds")) {
                        onReplaceChildFragment(QGET_SLIDE_DOWNLOAD_TASK, bundle);
                        return;
                    }
                }
            }

            if(intent.hasExtra("webLink")){
                if(mInputURLFragment!=null){
                    mInputURLFragment.processNewIntent(intent);
                }
            }
        }
    }

    /**
     * Empties the static search text and result count, and deletes the stored BT search table.
     */
    private void flushSearchData() {
        SystemConfig.SearchResultCount = "";
        SystemConfig.SearchText = "";
        DBUtilityAP.deleteBTSearchInfoTable(this);
    }

    /**
     * Logout sequence: clear the search data, drop all sessions for the current server and stop
     * the notification service. It then opens login on a cleared task and finishes this activity.
     * The menu, back-press and lost-session paths all use it.
     */
    private void gotoLoginActivity(){
        flushSearchData();
        QBW_SessionManager.getSingletonObject().removeAllSession(GlobalSettingsApplication.mServer);

        Intent stopIntent=new Intent(this,ServiceNotify.class);
        stopService(stopIntent);

        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(this,LoginActivity.class);
        startActivity(i);
        finish();
    }
}
