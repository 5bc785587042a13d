/*
 * Runs an in-app web browser with tabs, a bookmark grid and download hand-offs inside one
 * fragment. init(ViewGroup) finds the views, configures the WebView, wires listeners, builds the
 * favorites grid and TabView, then loads a first page chosen from the arguments. Three panels (the
 * web layout, the favorites layout and the tab layout) are swapped in and out of mMainlayout by
 * showBrowser, showFavorite and showTabView, and a hierarchy listener pauses or resumes the page
 * as the web panel leaves or returns. The current page lives in the static mWebView and tab
 * entries in the static TabView.mTabImageArrayList, so both outlive one fragment instance.
 * Download links and magnet links open a confirmation dialog that can switch to
 * SelectFolderFragment, while mobile video watch pages reveal a draggable button that fetches
 * video data in the background and posts a task for the checked qualities.
 */
package com.zendavel.com.qgetpro.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.zendavel.com.qgetpro.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.ServiceNotifyForDLView;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.contentprovider.QGProvider;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.datatype.YoutubeVideoData;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.fdatatype.FavoriteTaskInfo;
import com.zendavel.com.qgetpro.utility.DialogCollector;
import com.zendavel.com.qgetpro.utility.GetHgDsDataToDB;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.PostMachine;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.com.qgetpro.webview.TabView;
import com.zendavel.com.qgetpro.webview.TabView.WebViweTag;
import com.zendavel.login.common.QgetBaseSlideMenuActivity;
import com.zendavel.login.common.SystemConfig;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 既做下載器又做瀏覽器
 */
public class BrowserFragment extends QBU_BaseFragment {

    /**
     * Argument key for the link to open when CUR_VIEW is VIEW_BROWSER. A present but empty value
     * loads the fixed fallback page, and a missing value keeps whatever page the retained WebView
     * already shows.
     */
    protected static final String WEB_LINK = "webLink";

    /**
     * CUR_VIEW is the argument key that picks the first panel. init compares it with the three
     * VIEW_ values below, and VIEW_DS matches a branch that does nothing.
     */
    private static final String CUR_VIEW = "curView";
    private static final String VIEW_BROWSER = "Browser";
    private static final String VIEW_FAVORITE = "Favorite";
    private static final String VIEW_DS = "Ds";

    /**
     * These are the "from" codes for showBrowser. Only FROM_TABVIEW, which allows creating a tab
     * when the list is empty, and FROM_FAVORITE, which reloads the link in the fallback tab,
     * change its behaviour; LOAD_URL only brings the web panel forward.
     */
    private static final int LOAD_URL = 2;
    private static final int FROM_TABVIEW = 1;
    private static final int FROM_FAVORITE = 3;
    /**
     * Side of a bookmark thumbnail in pixels. The capture path scales the page snapshot to this
     * width, and bindView decodes each stored blob into a Favorite_Size x Favorite_Size ARGB_8888
     * bitmap, so the two must stay in step. At 4 bytes per pixel that is 200 * 200 * 4 = 160000
     * bytes per thumbnail.
     */
    protected static final int Favorite_Size = 200;
    private GridView mFavoriteGridView = null;
    /**
     * Cursor over the FavoriteWeb rows returned by getFavoriteTaskInfoData. It is given to
     * mFavoriteadapter, and MyFavoriteObserver requeries it whenever the provider reports a
     * change.
     */
    private Cursor mFavoritecur = null;
    private RelativeLayout mMainlayout = null;
    private LinearLayout mFavoriteLayout = null;
    private RelativeLayout mTabviewLayout = null;
    private RelativeLayout mWebLayout = null;
    private RelativeLayout mWebLayoutHeader = null;
    /**
     * Tags that setViewStringTag puts on the three panels. The hierarchy listener in
     * init(ViewGroup) compares a removed or added child's tag with VIEW_TAG_BROWSER to decide
     * whether to pause or resume the WebView.
     */
    private static final String VIEW_TAG_FAVORITE = "FAVORITE";
    private static final String VIEW_TAG_BROWSER = "BROWSER";
    private static final String VIEW_TAG_TAB = "TAB";
    private static final String VIEW_TAG_PAGER = "PAGER";
    /**
     * Inflated fresh by every dialogVideo call, so each dialog gets its own checkbox set.
     */
    private View mDialogContent = null;
    /**
     * A new observer is registered in each onResume and unregistered in onPause, so favorites
     * refresh only while the fragment is resumed.
     */
    private MyFavoriteObserver mFavoriteobserver;
    private MyFavoriteAdapter mFavoriteadapter;
    private ProgressBar mProgressBar = null;
    private ImageButton mTopBarBrowser = null;
    private ImageButton mTopBarFavorite = null;

    private Button mAddFavoritaWebBtn = null;
    private Button mHappyBtn = null;

    private EditText mUrlEditText = null;
    /**
     * Static, so the same WebView is shared by every instance of this fragment and survives a new
     * instance. findViews reuses it when set, tab switches reassign it to the chosen tab's
     * WebView, and clearWebView resets it to null.
     */
    private static WebView mWebView = null;
    private Button mBackwardBtn = null;
    private Button mForwardBtn = null;
    private Button mRefreshBtn = null;
    private Button mTabBtn = null;
    private Button mAddTabBtn = null;

    /**
     * Only forwards messages to the base Handler.
     */
    public Handler mBadgeHandler = null;
    /**
     * Receives tab actions from TabView. It is built in init() and passed to the TabView
     * constructor there.
     */
    public Handler mTabviewHandler = null;

    /**
     * Static cache of bookmarked URLs. onResume and every isFavoriteWeb call reload it from
     * DBUtilityAP.
     */
    private static ArrayList<String> mFavoriteLinkAryList = null;
    public TabView mTabView = null;

    /**
     * Default start page. init(ViewGroup) replaces it with Utility.getGoogleUrlByLanguage() before
     * any page is loaded, so this initial value is only used if that call is skipped.
     */
    private String mGoogleUrl = "https://www.google.com/?hl=en";

    /**
     * Shows the number of entries in TabView.mTabImageArrayList. findViews starts it at "1", and
     * showBrowser, the tab handler and the add-tab button rewrite it from the list size.
     */
    private TextView mTabCount = null;

    /**
     * Action bar custom view that holds mTopBarBrowser and mTopBarFavorite. It has to be inflated
     * before findViews runs, because findViews reads both buttons from it.
     */
    private View mCustomView = null;
    /**
     * onStop clears this flag after stopping ServiceNotifyForDLView.
     */
    public boolean mIsStartDLService = false;

    /**
     * Keys and values for messages sent to mTabviewHandler. The bundle carries one action string
     * under TAB and, for OPEN_OLD_TAB, the tab id under ID. Any other action string, SHOW_BROWSER
     * included, takes the handler's final branch.
     */
    private static String TAB = "tab";
    private static String OPEN_OLD_TAB = "openOldTab";
    private static String OPEN_NEW_TAB = "openNewTab";
    private static String SHOW_BROWSER = "showBrowser";
    private static String OPEN_NEW_ABOUTBLANK = "aboutblank";
    private static String ID = "id";
    /**
     * Set in onAttach and cleared in onDetach. dialog() uses it to switch to SelectFolderFragment,
     * so that path only works while the fragment is attached.
     */
    private FragmentCallback mFragmentCallback = null;
    private ActionBar mActionBar = null;
    private Activity mActivity = null;
    private View mRootView = null;
    /**
     * Captured in onCreateView before the base class builds the content. init(ViewGroup),
     * findViews and dialogVideo all inflate with it, so it must be set before they run.
     */
    private LayoutInflater mInflater = null;
    private GlobalSettingsApplication mSettings = null;

    /**
     * Layout that contains mainweblayout, web_layout, download_webview and the header controls
     * that findViews looks up.
     */
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.webview_activity;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            mFragmentCallback = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Builds the whole screen and picks the first page. With no arguments it loads the start page.
     * With CUR_VIEW set to VIEW_BROWSER, a WEB_LINK value is normalized and loaded, and a missing
     * WEB_LINK loads the start page only when the retained WebView has no URL yet. VIEW_FAVORITE
     * opens the bookmark grid instead.
     */
    @Override
    protected boolean init(ViewGroup containerView) {
        mActivity = getActivity();
        mRootView = containerView;
        mSettings = (GlobalSettingsApplication) mActivity.getApplication();
        if (mActivity instanceof QgetBaseSlideMenuActivity) {
            mActionBar = ((QgetBaseSlideMenuActivity) mActivity).getActionBarObj();
        }

        // Inflated before findViews because findViews takes the two top-bar buttons from this
        // view.
        mCustomView = mInflater.inflate(R.layout.webview_actionbar_custom_view, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        if (mActionBar != null) {
            mActionBar.setCustomView(mCustomView, layoutParams);
            mActionBar.setDisplayOptions(mActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        // The order matters. findViews sets mWebView and the buttons, setWebClient needs mWebView,
        // setListener needs the buttons, and init() needs mFavoriteLayout, which findViews
        // inflates.
        findViews(containerView);
        setWebClient(mWebView);
        setListener();

        Bundle bundle = getArguments();
        // Replaced before the first load, so every start-page load below uses the localized URL.
        mGoogleUrl = Utility.getGoogleUrlByLanguage();
        // init() creates the TabView and registers the current WebView as the first tab if the
        // static tab list is empty. This has to happen before showBrowser checks the tab list.
        init();
        if (bundle != null) {
            String view = bundle.getString(CUR_VIEW);
            if (view != null) {
                if (view.equals(VIEW_BROWSER)) {
                    String weblink = bundle.getString(WEB_LINK);
                    if (weblink != null) {
                        if (weblink.equals("")) {
                            loadUrlForWebView(mActivity, mWebView, "http://www.yimuhe.com/file-785704.html");
                            mUrlEditText.setText("http://www.yimuhe.com/file-785704.html");
                        } else {
                            if (!weblink.contains("http://") && !weblink.contains("https://") && (weblink.indexOf("magnet:") != 0)) {
                                weblink = "http://" + weblink;
                            }
                            // Parameter.outerFileLink being non-null marks a link that came from
                            // outside. It is cleared when there is no network, for magnet links
                            // and for links containing ".torrent". For any other link it stays
                            // set, and shouldOverrideUrlLoading later reads it for video watch
                            // links.
                            if (Parameter.outerFileLink != null) {
                                if (!PostMachine.checkInternetnetStatus(mActivity)) {
                                    DialogCollector.chkNetworkDialog(mActivity);
                                    Parameter.outerFileLink = null;
                                } else {
                                    // A magnet link gets the download dialog right away; the same
                                    // link is still passed to loadUrlForWebView below.
                                    if (weblink.indexOf("magnet:") == 0) {
                                        // 磁链传递进来请求Ds下载subTask削清除outerFileLink
                                        dialog(weblink, null);
                                        Parameter.outerFileLink = null;
                                    } else if (weblink.contains(".torrent")) {
                                        Parameter.outerFileLink = null;
                                    }
                                }
                            }

                            loadUrlForWebView(mActivity, mWebView, weblink);
                            mUrlEditText.setText(weblink);
                        }
                    } else {
                        // A reused static WebView keeps its current page. The start page is loaded
                        // only when that WebView has no URL at all.
                        if (mWebView.getUrl() == null || mWebView.getUrl().isEmpty()) {
                            String mGoogleUrl = this.mGoogleUrl;
                            loadUrlForWebView(mActivity, mWebView, mGoogleUrl);
                            mUrlEditText.setText(mGoogleUrl);
                        }
                    }
                    // Attaches the web panel, then sets the navigation buttons from the current
                    // WebView's history.
                    showBrowser(LOAD_URL, null);
                    mForwardBtn.setEnabled(mWebView.canGoForward());
                    mBackwardBtn.setEnabled(mWebView.canGoBack());

                } else if (view.equals(VIEW_DS)) {

                } else if (view.equals(VIEW_FAVORITE)) {
                    showFavorite();
                }
            }
        } else {
            loadUrlForWebView(mActivity, mWebView, mGoogleUrl);
            mUrlEditText.setText(mGoogleUrl);
        }

        PostMachine.checkInternetnetStatus(mActivity);

        // Keeps the page paused while its panel is out of mMainlayout. Removing the web panel
        // calls onPause on the WebView, and adding it back calls onResume. Other panels are
        // recognised by their tags and ignored.
        mMainlayout.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (child.getTag().toString().equals(VIEW_TAG_BROWSER)) {
                    if (mWebView != null) {
                        mWebView.onPause();

                    }
                }
            }

            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child.getTag() != null) {
                    if (child.getTag().toString().equals(VIEW_TAG_BROWSER)) {
                        if (mWebView != null) {
                            mWebView.onResume();

                        }
                    }
                }
            }
        });
        return false;
    }

    /**
     * Hides the soft keyboard and detaches the static WebView from this instance's web_layout. A
     * View can only have one parent, so the next instance's findViews could not add it to its own
     * layout if it were still attached.
     */
    @Override
    protected void deinit() {
        View focusView = mActivity.getCurrentFocus();
        if (focusView != null) {
            QCL_ScreenUtil.hideSoftInput(mActivity, focusView.getWindowToken());
        }

        mWebLayout.removeView(mWebView);
    }

    /**
     * Drops the host callback so a detached fragment keeps no reference to the activity through
     * it.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        mFragmentCallback = null;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.title_section_browser);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * Recomputes the grid column count for the new orientation and asks TabView to redraw its tab
     * list.
     */
    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        int column = Utility.getGridViewColumns(mActivity, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);

        mFavoriteGridView.setNumColumns(column);

        mTabView.notifyTabViewAdapter();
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

    /**
     * Returns true when it used the back press. If the tab panel is shown, it closes it and
     * returns to the browser. Otherwise, in any panel including favorites, it steps back in the
     * current WebView's history when possible. It returns false so the host can handle the press
     * when there is no history left.
     */
    @Override
    public boolean processBackPressed() {
        boolean retVal = false;
        if (mTabviewLayout.getParent() != null) {
            mMainlayout.removeView(mTabviewLayout);
            showBrowser(LOAD_URL, null);
            retVal = true;
        } else {
            if (mWebView != null && mWebView.canGoBack()) {
                // Reuses the back button's own listener, so both paths share the same canGoBack
                // check.
                mBackwardBtn.callOnClick();

                retVal = true;
            }
        }

        return retVal;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Re-registers the favorites observer and warns when there is no active connection. It also
     * resumes the WebView and resyncs the star button and URL box with the current page.
     */
    @Override
    public void onResume() {
        DebugLog.log("onResume()");
        super.onResume();

        // 更新监听器
        registerFavoriteContentObserver();

        SystemConfig.updateNetworkInfo(mActivity);

        if (!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
        }

        if (mWebView != null) {
            mWebView.onResume();
            // Refreshes the static bookmark cache, although isFavoriteWeb reloads it again on the
            // next line.
            mFavoriteLinkAryList = DBUtilityAP.getFavoriteLink(mActivity);
            String url = mWebView.getUrl();
            mAddFavoritaWebBtn.setSelected(isFavoriteWeb(url));
            mUrlEditText.setText(url);
        }

        int column = Utility.getGridViewColumns(mActivity, mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        mFavoriteGridView.setNumColumns(column);
        // Turns the action bar custom view back on only when this fragment is the one shown in the
        // main container. onStop and onHiddenChanged switch it off.
        if (mActivity instanceof QBU_MainFrameWithSlideMenu) {
            Fragment fragment = ((QBU_MainFrameWithSlideMenu) mActivity).getVisibleFragmentFromMainContainer();
            if (mActionBar != null && fragment instanceof BrowserFragment) {
                mActionBar.setDisplayShowCustomEnabled(true);
            }
        }

    }

    /**
     * Hides the browser's action bar buttons while the fragment is hidden and shows them again
     * when it becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mActionBar != null) {
            mActionBar.setDisplayShowCustomEnabled(!hidden);
        }
    }

    /**
     * Pairs with registerFavoriteContentObserver in onResume, so the cursor is not requeried while
     * the fragment is in the background.
     */
    @Override
    public void onPause() {
        if (mFavoriteobserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(mFavoriteobserver);

        }
        super.onPause();
    }

    /**
     * Stops ServiceNotifyForDLView, pauses the page and hides the custom action bar view before
     * the base class stops.
     */
    @Override
    public void onStop() {
        Intent intent = new Intent(mActivity, ServiceNotifyForDLView.class);
        mActivity.stopService(intent);
        mIsStartDLService = false;

        if (mWebView != null) {
            mWebView.onPause();
        }
        if (mActionBar != null) {
            mActionBar.setDisplayShowCustomEnabled(false);
        }
        super.onStop();
    }

    /**
     * The favorites layout is inflated without a parent and only appears when showFavorite adds
     * it. The top-bar buttons come from mCustomView and the rest from the fragment's layout.
     */
    private void findViews(ViewGroup containerView) {

        mFavoriteLayout = (LinearLayout) mInflater.inflate(R.layout.favorite, null);

        mTopBarFavorite = (ImageButton) mCustomView.findViewById(R.id.action_favorite);
        mTopBarBrowser = (ImageButton) mCustomView.findViewById(R.id.apple);
        mMainlayout = (RelativeLayout) containerView.findViewById(R.id.mainweblayout);

        mWebLayout = (RelativeLayout) containerView.findViewById(R.id.web_layout);

        // On first use the layout's own WebView becomes the shared one. When a shared WebView
        // already exists, the layout's fresh WebView is removed, and the retained one is resumed
        // and added in its place, so the open page and history carry over.
        if (mWebView == null) {
            mWebView = (WebView) containerView.findViewById(R.id.download_webview);
        } else {
            mWebLayout.removeView(containerView.findViewById(R.id.download_webview));
            mWebView.onResume();
            mWebLayout.addView(mWebView);
        }
        mAddFavoritaWebBtn = (Button) containerView.findViewById(R.id.feedButton);
        mUrlEditText = (EditText) containerView.findViewById(R.id.simpleSearchBar);

        mForwardBtn = (Button) containerView.findViewById(R.id.forward_button);
        mBackwardBtn = (Button) containerView.findViewById(R.id.backward_button);
        mRefreshBtn = (Button) containerView.findViewById(R.id.refreash_button);
        mHappyBtn = (Button) containerView.findViewById(R.id.testButton);
        // Hidden until updateHappyGetStatus finds a matching watch URL.
        mHappyBtn.setVisibility(View.GONE);

        mTabBtn = (Button) containerView.findViewById(R.id.tab_button);
        mTabCount = (TextView) containerView.findViewById(R.id.tabCount);

        // Starts at one tab. The real count is written from TabView.mTabImageArrayList once the
        // browser panel is shown.
        mTabCount.setText("1");
        mWebLayoutHeader = (RelativeLayout) containerView.findViewById(R.id.web_layout_header);
        mAddTabBtn = (Button) containerView.findViewById(R.id.add_tab_button);
        mProgressBar = (ProgressBar) containerView.findViewById(R.id.progressBar);

    }

    /**
     * Sets up the bookmark grid, its click and long-click handlers, the two handlers and the
     * TabView. It creates the first tab only when the static tab list is empty, and it tags the
     * panels last because mTabviewLayout exists only after the TabView is built.
     */
    private void init() {
        // Queries the provider on the calling thread.
        mFavoritecur = getFavoriteTaskInfoData();
        mFavoriteadapter = new MyFavoriteAdapter(mActivity, mFavoritecur);
        mFavoriteGridView = (GridView) mFavoriteLayout.findViewById(R.id.FavoriteGridView);
        mFavoriteGridView.setAdapter(mFavoriteadapter);
        mFavoriteGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the MyFavoriteViewTag that bindView attached to this cell.
                MyFavoriteViewTag myFavoriteViewTag = (MyFavoriteViewTag) view.getTag();
                String weblink = myFavoriteViewTag.UrlText;
                // An empty stored URL loads the fixed fallback page.
                if (weblink.equals("")) {
                    loadUrlForWebView(mActivity, mWebView, "http://www.yimuhe.com/file-785704.html");
                    mUrlEditText.setText("http://www.yimuhe.com/file-785704.html");
                } else {
                    if (!weblink.contains("http://") && !weblink.contains("https://")) {
                        weblink = "http://" + weblink;
                    }
                    loadUrlForWebView(mActivity, mWebView, weblink);
                    mUrlEditText.setText(weblink);
                }

                // With FROM_FAVORITE, if the current WebView is not in the tab list, showBrowser
                // switches to the last tab and loads this link there as well.
                showBrowser(FROM_FAVORITE, weblink);

            }
        });

        mFavoriteGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Asks for confirmation, then deletes the row by its id on the shared executor.
                // The content observer refreshes the grid once the provider reports the change.
                MyFavoriteViewTag myFavoriteViewTag = (MyFavoriteViewTag) view.getTag();

                Builder dialog = new AlertDialog.Builder(mActivity);
                dialog.setTitle(mActivity.getResources().getString(R.string.delete));
                dialog.setMessage(mActivity.getResources().getString(R.string.confrimDelete));

                dialog.setPositiveButton(mActivity.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FavoriteDelete favoriteDelete = new FavoriteDelete(myFavoriteViewTag.id);
                        favoriteDelete.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);

                    }
                });

                dialog.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                dialog.show();

                return true;
            }
        });
        mBadgeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

            }
        };

        // Dispatches on the string under TAB. Every message must carry that value, because a
        // missing one makes the equals call throw NullPointerException. After any action it
        // rewrites the tab count and brings the browser panel forward.
        mTabviewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                if (bundle.getString(TAB).equals(OPEN_OLD_TAB)) {
                    int id = bundle.getInt(ID);
                    openOldTab(id);
                } else if (bundle.getString(TAB).equals(OPEN_NEW_TAB)) {
                    // Both the new-tab action and the blank action create a WebView and load the
                    // start page.
                    createNewTab();
                    loadUrlForWebView(mActivity, mWebView, mGoogleUrl);
                    mUrlEditText.setText(mGoogleUrl);
                } else if (bundle.getString(TAB).equals(OPEN_NEW_ABOUTBLANK)) {
                    createNewTab();
                    loadUrlForWebView(mActivity, mWebView, mGoogleUrl);
                    mUrlEditText.setText(mGoogleUrl);
                } else {
                    // Any other action reapplies the settings and clients to the current WebView.
                    setWebClient(mWebView);
                }

                mTabCount.setText(String.valueOf(TabView.mTabImageArrayList.size()));
                showBrowser(FROM_TABVIEW, null);
            }
        };

        // TabView receives the handler for tab actions and the add-tab button. Its panel is drawn
        // with a software layer.
        mTabView = new TabView(mActivity, mActivity, mTabviewHandler, mAddTabBtn);
        mTabviewLayout = (RelativeLayout) mTabView.getView();
        mTabviewLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The tab list is static, so tabs left by a previous instance are kept. A first tab is
        // registered only when the list is null or empty.
        if (TabView.mTabImageArrayList == null || TabView.mTabImageArrayList.isEmpty()) {
            mTabView.createNewTab(mWebView);
        }

        setViewStringTag();
    }

    /**
     * Replaces the shown WebView with a new one. The old WebView must still be attached, because
     * its parent is read to detach it. The new view gets the download listener, since setWebClient
     * does not set one, and is placed below the header. It is then registered with TabView as a
     * new tab.
     */
    private void createNewTab() {
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView = new WebView(mActivity);
        mWebView.setDownloadListener(webviewDownloadListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, mWebLayoutHeader.getId());
        mWebLayout.addView(mWebView, params);
        setWebClient(mWebView);
        mTabView.createNewTab(mWebView);
    }

    /**
     * Looks up a tab by id and, when found, swaps its WebView in and resumes it. It then syncs the
     * URL box, star and navigation buttons. A tab without a URL shows "about:blank" in the box. An
     * unknown id leaves everything unchanged.
     */
    private void openOldTab(int id) {
        for (int i = 0; i < TabView.mTabImageArrayList.size(); i++) {
            TabView.TabImage tabImage = TabView.mTabImageArrayList.get(i);
            if (id == tabImage.getId()) {

                mWebLayout.removeView(mWebView);
                mWebView = tabImage.getWebview();
                mWebView.onResume();
                mWebLayout.addView(mWebView);

                // for edit text
                if (mWebView != null && mWebView.getUrl() != null) {
                    mUrlEditText.setText(mWebView.getUrl());
                    updateFavoriteBtnStatus(mWebView.getUrl());
                } else {
                    mUrlEditText.setText("about:blank");
                }

                mForwardBtn.setEnabled(mWebView.canGoForward());
                mBackwardBtn.setEnabled(mWebView.canGoBack());
                break;
            }
        }

    }

    /**
     * The hierarchy listener in init(ViewGroup) depends on these tags to recognise the web panel.
     */
    private void setViewStringTag() {
        mWebLayout.setTag(VIEW_TAG_BROWSER);
        mFavoriteLayout.setTag(VIEW_TAG_FAVORITE);
        mTabviewLayout.setTag(VIEW_TAG_TAB);
    }

    /**
     * Applied to every WebView that becomes a tab. It turns on zoom, JavaScript, wide viewport,
     * DOM storage and the app and database caches, and installs a fresh MyWebViewClient.
     * clearCache(true) runs on each call, so the cache, disk files included, is emptied whenever a
     * tab is configured.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebClient(WebView w) {
        WebSettings websettings = w.getSettings();
        websettings.setSupportZoom(true);

        // Enable Javascript
        websettings.setJavaScriptEnabled(true);
        // Scripts cannot open new windows on their own.
        websettings.setJavaScriptCanOpenWindowsAutomatically(false);

        // Use the Webview priority
        w.getSettings().setRenderPriority(RenderPriority.HIGH);
        w.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Enable plugin
        websettings.setPluginState(PluginState.ON);

        // Enable zoom function
        websettings.setBuiltInZoomControls(true);
        websettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        w.clearCache(true);

        websettings.setUseWideViewPort(true);
        // 自适应屏幕
        websettings.setLoadWithOverviewMode(true);

        websettings.setAppCacheEnabled(true);
        websettings.setDatabaseEnabled(true);
        websettings.setDomStorageEnabled(true);

        // Each WebView gets its own MyWebViewClient, so the adLinkB flag is tracked per tab.
        w.setWebViewClient(new MyWebViewClient());

        // Uses a hardware layer from API 19 and a software layer on older releases.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            w.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            w.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        w.setWebChromeClient(new WebChromeClient() {
        });
    }

    /**
     * Wires the URL box, star, navigation, tab and floating buttons. Most listeners read the
     * mWebView field at click time, so they follow tab switches. The download listener set here
     * applies only to the WebView that is current now; createNewTab sets it on later tabs.
     */
    private void setListener() {
        mUrlEditText.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean retVal = false;
                // Reacts only to IME_NULL, which covers the Enter key. Other editor actions return
                // false and fall through to the default handling.
                if (actionId == EditorInfo.IME_NULL) {
                    // to hide keyboard
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mUrlEditText.getWindowToken(), 0);

                    String weblink = mUrlEditText.getText().toString();
                    // An empty box loads the fixed fallback page, and the box itself stays empty.
                    if (weblink.equals("")) {
                        loadUrlForWebView(mActivity, mWebView, "http://www.yimuhe.com/file-785704.html");
                    } else {
                        if (!weblink.contains("http://") && !weblink.contains("https://") && !weblink.contains("ftp://")) {
                            weblink = "http://" + weblink;
                        }
                        if (!weblink.contains("ftp://")) {
                            loadUrlForWebView(mActivity, mWebView, weblink);
                        }
                    }
                    mUrlEditText.clearFocus();
                    retVal = true;
                }

                return retVal;
            }
        });

        // Turns on select-all-on-focus at the first touch. It returns false so the touch still
        // reaches the EditText.
        mUrlEditText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mUrlEditText.setSelectAllOnFocus(true);
                return false;
            }
        });

        // Toggles the bookmark for the text in the URL box. An unselected star captures a
        // thumbnail and inserts a FavoriteTaskInfo. A selected star deletes by URL in
        // FavoriteDeleteWithUrl.
        mAddFavoritaWebBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!mAddFavoritaWebBtn.isSelected()) {
                    mAddFavoritaWebBtn.setSelected(true);
                    String weblink = mUrlEditText.getText().toString();
                    FavoriteTaskInfo fTaskInfo = new FavoriteTaskInfo();
                    int result = 0;

                    DebugLog.log("mWebView = " + String.valueOf(mWebView));
                    // A missing or zero-width picture means there is nothing to thumbnail, so the
                    // star is reset and a failure toast is shown.
                    Picture snapShot = mWebView.capturePicture();
                    if (snapShot == null || snapShot.getWidth() <= 0) {
                        mAddFavoritaWebBtn.setSelected(false);
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The bitmap is square, with each side equal to the picture width, so drawing
                    // the picture at the origin keeps only the top square of the page. The scale
                    // then maps that width to Favorite_Size: for example, a 980-pixel page gives
                    // 200 / 980 ≈ 0.204, which yields about a 200x200 thumbnail.
                    Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getWidth(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmp);

                    float scale = (float) Favorite_Size / snapShot.getWidth();

                    snapShot.draw(canvas);
                    Matrix m = new Matrix();
                    m.postScale(scale, scale);
                    Bitmap thumbnail = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                    // Stores raw ARGB pixels, not a compressed image, so the blob has the layout
                    // that bindView copies back with copyPixelsFromBuffer.
                    ByteBuffer mBuffer = ByteBuffer.allocate(thumbnail.getByteCount());
                    thumbnail.copyPixelsToBuffer(mBuffer);
                    mBuffer.rewind();
                    if (weblink != null) {
                        if (weblink.equals("")) {
                        }
                    }
                    fTaskInfo.setUrl(weblink);
                    fTaskInfo.setTitle(mWebView.getTitle());
                    fTaskInfo.setThumbnail(mBuffer.array());
                    DBUtilityAP.insertFavoriteTaskInfo(mActivity, fTaskInfo);

                    String toastString = mActivity.getResources().getString(R.string.addBookMark);
                    if (result == -1) {
                        toastString = mActivity.getResources().getString(R.string.download_fail);
                    }
                    Toast.makeText(mActivity, toastString, Toast.LENGTH_SHORT).show();

                } else {
                    // Deletes by the URL box text, not by the WebView's URL, so the two must match
                    // for the bookmark to go.
                    mAddFavoritaWebBtn.setSelected(false);
                    String weblink = mUrlEditText.getText().toString();
                    FavoriteDeleteWithUrl favoriteDelete = new FavoriteDeleteWithUrl(weblink);
                    favoriteDelete.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);

                }
            }
        });

        // Attaches the download listener to the initial WebView. Tabs made later get it in
        // createNewTab.
        mWebView.setDownloadListener(webviewDownloadListener);

        mBackwardBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        mForwardBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });

        mRefreshBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads only when the URL box has text.
                if (!mUrlEditText.getText().toString().equals("")) {
                    mWebView.reload();
                }
            }
        });

        // Shows the browser panel and recomputes the star for the current page, which may have
        // changed while another panel was shown.
        mTopBarBrowser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showBrowser(LOAD_URL, null);
                BrowserFragment.this.updateFavoriteBtnStatus(mWebView.getUrl());
            }
        });

        mTopBarFavorite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showFavorite();
            }
        });

        // Drag bounds for the floating button: the full screen width and the screen height minus
        // 50 pixels.
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels - 50;

        // Moves the floating button with the finger. On ACTION_DOWN it records the pointer
        // position and the button's bounds. Each ACTION_MOVE shifts the button by the change since
        // the last event, clamped to the bounds. On ACTION_UP it returns false for a tap, so the
        // click listener still fires, and true for a drag, so the drag does not count as a click.
        mHappyBtn.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean retVal = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mHappyBtn.requestFocus();
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        ori_X = (int) event.getRawX();
                        ori_Y = (int) event.getRawY();

                        ori_left = v.getLeft();
                        ori_top = v.getTop();
                        ori_right = v.getRight();
                        ori_bottom = v.getBottom();

                        break;
                    case MotionEvent.ACTION_UP:
                        int cur_X = (int) event.getRawX();
                        int cur_Y = (int) event.getRawY();

                        // A release within 10 pixels of the press on both axes counts as a tap.
                        // The button is put back exactly where it started.
                        if (Math.abs(cur_X - ori_X) <= 10 && Math.abs(cur_Y - ori_Y) <= 10) {
                            retVal = false;
                            v.layout(ori_left, ori_top, ori_right, ori_bottom);
                        } else {
                            retVal = true;
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        int left = v.getLeft() + dx;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + dx;
                        int bottom = v.getBottom() + dy;

                        // Clamping keeps the size: for example, left 10 moved by dx -30 gives left
                        // -20, so left becomes 0 and right becomes the view width.
                        if (left < 0) {
                            left = 0;
                            right = left + v.getWidth();
                        }

                        if (right > screenWidth) {
                            right = screenWidth;
                            left = right - v.getWidth();
                        }

                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }

                        if (bottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - v.getHeight();
                        }

                        v.layout(left, top, right, bottom);

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                }

                return retVal;
            }
        });

        // Checks the connection first and only then fetches the video resolutions.
        mHappyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SystemConfig.updateNetworkInfo(mActivity);
                if (!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                } else {
                    showHGResolutionDialog();
                }

            }
        });

        // Pauses the current page and opens the tab panel at its entry. A WebView that carries a
        // WebViweTag gets its thumbnail refreshed and its position matched by tag id. An untagged
        // WebView is registered as a new last tab. If no id matches, position stays 0.
        mTabBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = 0;
                mWebView.onPause();
                if (mWebView.getTag() != null) {
                    mTabView.refreshTabImage(mWebView);
                    WebViweTag tag = (WebViweTag) mWebView.getTag();
                    for (int i = 0; i < TabView.mTabImageArrayList.size(); i++) {
                        TabView.TabImage tabImage = TabView.mTabImageArrayList.get(i);
                        if (tabImage.getId() == tag.id) {
                            position = i;
                            break;
                        }
                    }
                } else {
                    mTabView.createNewTab(mWebView);
                    position = TabView.mTabImageArrayList.size() - 1;
                }

                showTabView(position);
            }
        });

        // Snapshots the current tab before replacing it, then opens the start page in the new tab
        // and updates the count.
        mAddTabBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebView.onPause();
                mTabView.refreshTabImage(mWebView);
                createNewTab();
                loadUrlForWebView(mActivity, mWebView, mGoogleUrl);
                mUrlEditText.setText(mGoogleUrl);
                mTabCount.setText(String.valueOf(TabView.mTabImageArrayList.size()));
            }
        });

    }

    /**
     * Does nothing visible unless getHappyGetStatusBoolean is true; a toast is shown instead. A
     * null vid, which updateHappyGetStatus or shouldOverrideUrlLoading would normally have stored,
     * silently skips the fetch.
     */
    private void showHGResolutionDialog() {
        boolean hgStatus = mSettings.getHappyGetStatusBoolean();
        if (!hgStatus) {
            QCL_HelperUtil.toastMessage(mActivity, mActivity.getString(R.string.happy_get_not_install_or_enable), Toast.LENGTH_LONG);
        } else {
            String vid = mSettings.getVid();
            if (vid != null) {
                String postUrl = mSettings.getHappygetAddTaskUrl();
                DownloadSingleYoutubeVideoTask task = new DownloadSingleYoutubeVideoTask(vid, postUrl);
                task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
            }
        }
    }

    /**
     * Every download request from a page goes to the confirmation dialog, or to the network dialog
     * when offline. The user agent, mimetype and length are not used.
     */
    public DownloadListener webviewDownloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (!PostMachine.checkInternetnetStatus(mActivity)) {
                DialogCollector.chkNetworkDialog(mActivity);
            } else {
                dialog(url, null);
            }
        }
    };

    /**
     * Handed to SelectFolderFragment through BTuploadHandler. Missing bundle keys read as false.
     * Only when both flags are true does it run GetHgDsDataToDB.get() with 2000.
     */
    private Handler addTaskUrlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            Boolean IsDsEnable = bundle.getBoolean("IsDsEnable");
            Boolean IsDsAuthIdValid = bundle.getBoolean("IsDsAuthIdValid");
            if (IsDsEnable && IsDsAuthIdValid) {
                new GetHgDsDataToDB(mActivity, mSettings, 2000).get();

            } else if (IsDsEnable && !IsDsAuthIdValid) {
            }
        }
    };

    /**
     * Shows the link and asks for confirmation. It returns early while the fragment is being
     * removed, since the builder needs mActivity. On OK it proceeds only when the preference
     * "is_nas_qts_v4" is true in "qfile_preferences", and otherwise the dialog simply closes.
     */
    protected void dialog(final String webLink, final PostDataType[] postAryObj) {
        if (isRemoving()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(webLink);
        builder.setTitle(mActivity.getResources().getString(R.string.ds_download))
                .setPositiveButton(mActivity.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        SharedPreferences prefences = mActivity.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
                        if (prefences.contains("is_nas_qts_v4") && prefences.getBoolean("is_nas_qts_v4", false)) {
                            // The link and page labels reach SelectFolderFragment through its
                            // static fields, so they are set before the fragment switch.
                            SelectFolderFragment.nameString = mActivity.getResources().getString(R.string.browser_url);
                            SelectFolderFragment.titleString = mActivity.getResources().getString(R.string.title_section_browser);
                            SelectFolderFragment.setNameString = webLink;
                            SelectFolderFragment.rootPageIndex = 1;
                            SelectFolderFragment.BTuploadHandler = addTaskUrlHandler;
                            mFragmentCallback.onSwitchChildFragment(new SelectFolderFragment(), null);
                        }
                    }
                }).setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            DownloadManager mdownloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                            Request request = new Request(Uri.parse(webLink));
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Builds one checkbox per resolution label, with the first one and audio pre-checked. On OK it
     * collects the checked labels, adding "Audio" first when audio is checked. For example, labels
     * ["r0","r1"] with the defaults give ["Audio","r0"]. An empty resList shows no dialog, which
     * also keeps rbArray[0] in range.
     */
    protected void dialogVideo(final String vid, final String postUrl, final YoutubeVideoData video, ArrayList<String> resList) {
        mDialogContent = mInflater.inflate(R.layout.youtube_dialog_layout, null);
        final CheckBox mbAduio = (CheckBox) mDialogContent.findViewById(R.id.audio_only);

        final CheckBox[] rbArray = new CheckBox[resList.size()];

        LinearLayout mQualityLayout = (LinearLayout) mDialogContent.findViewById(R.id.quality_layout);

        if (resList.size() != 0) {
            for (int i = 0; i < resList.size(); i++) {
                rbArray[i] = new CheckBox(mActivity);
                // Gives the boxes ids 0..n-1 inside this dialog.
                rbArray[i].setId(i);
                rbArray[i].setText(resList.get(i));
                mQualityLayout.addView(rbArray[i]);
            }
            rbArray[0].setChecked(true);
            mbAduio.setChecked(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setView(mDialogContent);

            builder.setMessage(mActivity.getResources().getString(R.string.edit_server_name) + ":" + video.getTitle());
            builder.setTitle(mActivity.getResources().getString(R.string.hg_download)).setPositiveButton(mActivity.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    SystemConfig.updateNetworkInfo(mActivity);
                    if (!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) {
                        Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    } else {
                        ArrayList<String> qualityArrayList = new ArrayList<String>();
                        boolean hasOneChecked = false;

                        if (mbAduio.isChecked()) {
                            hasOneChecked = true;
                            qualityArrayList.add("Audio");
                        }

                        for (int i = 0; i < rbArray.length; i++) {
                            if (rbArray[i].isChecked()) {
                                hasOneChecked = true;
                                qualityArrayList.add(rbArray[i].getText().toString());
                            }
                        }

                        // At least one box must be checked before the task is posted.
                        // GetHgDsDataToDB below still runs whenever the connection check passed.
                        if (!hasOneChecked) {
                            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.download_invalid), Toast.LENGTH_SHORT).show();
                        } else {
                            String playListName = mSettings.getHgPlayList();
                            PostMachine mPostMachine = new PostMachine();
                            mPostMachine.addTaskToHappyGet(mActivity, postUrl, vid, video, qualityArrayList, playListName, mSettings);
                        }
                        GetHgDsDataToDB getHgDsData = new GetHgDsDataToDB(mActivity, mSettings, 2000);
                        getHgDsData.get();
                    }
                }
            }).setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }
    }

    /**
     * Fetches video data for one vid off the UI thread. onPreExecute shows a non-cancelable
     * spinner. doInBackground gets the info URL from Parameter and the data from
     * PostMachine.getVideo. A null result shows a network error dialog; otherwise the resolution
     * dialog opens. The spinner is dismissed on both paths.
     */
    private class DownloadSingleYoutubeVideoTask extends AsyncTask<Void, Void, YoutubeVideoData> {

        String postUrl = "";
        String vid = "";
        ProgressDialog mDialog = null;

        public DownloadSingleYoutubeVideoTask(String videoId, String addtaskurl) {
            super();
            postUrl = addtaskurl;
            vid = videoId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mDialog == null) {
                mDialog = new ProgressDialog(mActivity);
                mDialog.setMessage(mActivity.getResources().getString(R.string.Progressing));
                mDialog.setCancelable(false);
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDialog.show();
            }

        }

        @Override
        protected void onPostExecute(YoutubeVideoData video) {
            super.onPostExecute(video);
            if (video == null) {
                Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(mActivity.getResources().getString(R.string.dialog_title_network_error)).setMessage(mActivity.getResources().getString(R.string.dialog_content_network_not_connect)).setPositiveButton(mActivity.getResources().getString(R.string.str_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                mDialog.dismiss();
                builder.show();
            } else {
                mDialog.dismiss();
                dialogVideo(vid, postUrl, video, video.getResolution());
            }

        }

        @Override
        protected YoutubeVideoData doInBackground(Void... params) {
            String videoInfoUrl = Parameter.getVideoInfoUrl(vid);
            YoutubeVideoData video = PostMachine.getVideo(videoInfoUrl);
            return video;
        }

    }

    private boolean isFavoriteWeb(String currentWebLink) {
        boolean retVal = false;
        if (currentWebLink != null && currentWebLink.isEmpty() == false) {
            if (currentWebLink.charAt(currentWebLink.length() - 1) == '/') {
                currentWebLink = String.copyValueOf(currentWebLink.toCharArray(), 0, currentWebLink.length() - 1);
            }
            mFavoriteLinkAryList = DBUtilityAP.getFavoriteLink(mActivity);
            if (mFavoriteLinkAryList != null) {
                for (int i = 0; i < mFavoriteLinkAryList.size(); i++) {
                    String urlString = mFavoriteLinkAryList.get(i);
                    if (!TextUtils.isEmpty(urlString) && urlString.charAt(urlString.length() - 1) == '/') {
                        urlString = String.copyValueOf(urlString.toCharArray(), 0, urlString.length() - 1);
                    }
                    if (currentWebLink.equalsIgnoreCase(urlString)) {
                        retVal = true;
                        break;
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * Posts the state change to the button's queue, so it is applied on the UI thread even when
     * the caller is elsewhere.
     */
    private void updateFavoriteBtnStatus(String url) {
        if (isFavoriteWeb(url)) {
            mAddFavoritaWebBtn.post(new Runnable() {
                public void run() {
                    mAddFavoritaWebBtn.setSelected(true);
                }
            });

        } else {
            mAddFavoritaWebBtn.post(new Runnable() {
                public void run() {
                    mAddFavoritaWebBtn.setSelected(false);
                }
            });
        }
    }

    /**
     * Shows the floating button for a URL with "m.youtube.com/", "watch?" and "v=". The vid is
     * stored in mSettings first, and the button is shown only if it is hidden and the web panel is
     * attached. The button is hidden when either marker is missing. A URL with both markers but no
     * "v=" leaves it unchanged.
     */
    private void updateHappyGetStatus(String url) {
        if (url != null) {
            if (url.contains("m.youtube.com/") && (url.contains("watch?") && url.contains("v="))) {
                String vid = Utility.getVidByUrlWithMobileWatchUrl(url);
                mSettings.setVid(vid);
                if (mHappyBtn.getVisibility() != View.VISIBLE && mWebLayout.getParent() != null) {
                    mHappyBtn.post(new Runnable() {
                        public void run() {
                            showHappyBtn(mHappyBtn);
                        }
                    });
                }
            } else if ((!url.contains("m.youtube.com/") || !url.contains("watch?")) && mHappyBtn.getVisibility() == View.VISIBLE) {
                mHappyBtn.post(new Runnable() {
                    public void run() {
                        mHappyBtn.setVisibility(View.GONE);
                    }
                });
            }
        }

    }

    /**
     * One client per tab, but its callbacks update the shared URL box, buttons and progress bar
     * whichever WebView fires them.
     */
    class MyWebViewClient extends WebViewClient {

        /**
         * Set when a URL containing "p.qiyou.com/popup.php?" is intercepted. The next other URL is
         * then neither shown nor loaded, and the flag is cleared.
         */
        boolean adLinkB = false;

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            mUrlEditText.setText(url);
            mForwardBtn.setEnabled(view.canGoForward());
            mBackwardBtn.setEnabled(view.canGoBack());
            updateFavoriteBtnStatus(url);

        }

        /**
         * WebView calls this off the UI thread for every resource, so the status update is posted
         * to the UI thread. Returning the super result lets the WebView load the resource as
         * usual.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BrowserFragment.this.shouldInterceptRequest(view);
                }
            });
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        // page has finished loading
        @Override
        public void onPageFinished(WebView view, String url) {
            if (url != null) {
                updateHappyGetStatus(url);
            }
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);

            }
            super.onPageFinished(view, url);
        }

        // page has started loading
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                if (mProgressBar == null) {
                    mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progressBar);

                }
                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    mProgressBar.setVisibility(View.VISIBLE);

                }
            } catch (NullPointerException e) {
                DebugLog.log(e);
            }
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Handles every navigation itself. Magnet links open the download dialog. A youtube.com
         * watch link opens the resolution dialog while Parameter.outerFileLink is set, and clears
         * it. Other URLs, unless caught by the ad flag, are written to the URL box and loaded
         * through loadUrlForWebView into the current tab. Only "about:" URLs return false and are
         * loaded by the WebView itself, so a magnet link is never loaded.
         */
        @SuppressLint("NewApi")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean retVal = false;
            if (url != null) {
                if (url.indexOf("magnet:") == 0) {
                    if (!PostMachine.checkInternetnetStatus(mActivity)) {
                        DialogCollector.chkNetworkDialog(mActivity);
                    } else {
                        DebugLog.log("url = " + url);
                        DebugLog.log("mSettings.getAuthId() is empty = " + TextUtils.isEmpty(mSettings.getAuthId()));
                        if (mSettings.getAuthId() != null) {
                            if (mSettings.getAuthId().length() == 0) {
                            }
                        }

                        dialog(url, null);
                    }
                } else if (url.contains("youtube.com") && (url.contains("watch?") && url.contains("v=")) && Parameter.outerFileLink != null) {
                    String vid = Utility.getVidByUrlWithMobileWatchUrl(url);
                    mSettings.setVid(vid);

                    showHGResolutionDialog();
                    Parameter.outerFileLink = null;
                }

                if (url.contains("p.qiyou.com/popup.php?")) {
                    adLinkB = true;
                } else {
                    if (adLinkB) {
                        adLinkB = false;
                    } else {
                        updateFavoriteBtnStatus(url);

                        if (!url.contains("magnet:") && !url.startsWith("about:")) {
                            mUrlEditText.setText(url);
                            loadUrlForWebView(mActivity, mWebView, url);
                        }
                    }
                }
            }

            if (url.startsWith("about:")) {
                retVal = false;
            } else {
                retVal = true;
            }
            return retVal;
        }

    }

    /**
     * Drops the shared WebView and every tab entry. The next findViews then adopts the layout's
     * WebView, and init() registers a fresh first tab.
     */
    public void clearWebView() {
        mWebView = null;
        TabView.mTabImageArrayList.clear();
    }

    /**
     * Always marks the browser button and clears URL focus, and always returns true. It swaps
     * panels only when web_layout is not already in mMainlayout. An empty tab list coming from the
     * tab view gets a new start-page tab. If the current WebView's tag matches no tab, the last
     * tab is opened, and with FROM_FAVORITE the link is loaded there again.
     */
    public boolean showBrowser(int from, String webLink) {
        mTopBarFavorite.setSelected(false);
        mTopBarBrowser.setSelected(true);
        mUrlEditText.clearFocus();
        if (mMainlayout.findViewById(R.id.web_layout) == null) {
            if (mFavoriteLayout.getParent() != null) {
                mMainlayout.removeView(mFavoriteLayout);
            } else if (mTabviewLayout.getParent() != null) {
                mMainlayout.removeView(mTabviewLayout);
            }
            mMainlayout.addView(mWebLayout);
            if (mWebView != null) {
                if (TabView.mTabImageArrayList.size() == 0 && FROM_TABVIEW == from) {
                    createNewTab();
                    loadUrlForWebView(mActivity, mWebView, mGoogleUrl);
                    mUrlEditText.setText(mGoogleUrl);
                } else if (TabView.mTabImageArrayList.size() > 0) {
                    Boolean isWebViewExist = false;
                    WebViweTag tag = (WebViweTag) mWebView.getTag();
                    if (tag != null) {
                        for (int i = 0; i < TabView.mTabImageArrayList.size(); i++) {
                            TabView.TabImage tabImage = TabView.mTabImageArrayList.get(i);
                            if (tag.id == tabImage.getId()) {
                                isWebViewExist = true;
                                break;
                            }
                        }

                    }
                    if (!isWebViewExist) {
                        // Falls back to the most recently added entry.
                        TabView.TabImage tabImage = TabView.mTabImageArrayList.get(TabView.mTabImageArrayList.size() - 1);
                        openOldTab(tabImage.getId());
                        if (FROM_FAVORITE == from && webLink != null && webLink.equals("") == false) {
                            loadUrlForWebView(mActivity, mWebView, webLink);
                            mUrlEditText.setText(webLink);
                        }
                    }
                }
                updateHappyGetStatus(mWebView.getUrl());
            }

        } else {
            if (mWebView != null) {
                updateHappyGetStatus(mWebView.getUrl());
            }

        }
        // Runs on both paths, so the badge matches the tab list after any call.
        mTabCount.setText(String.valueOf(TabView.mTabImageArrayList.size()));
        return true;
    }

    /**
     * If favorites are already shown, only the button states change. Otherwise it hides the
     * keyboard, detaches the web or tab panel, hides the floating button and attaches the grid. It
     * always returns true.
     */
    private boolean showFavorite() {
        mTopBarFavorite.setSelected(true);
        mTopBarBrowser.setSelected(false);

        if (mFavoriteLayout.getParent() == null) {

            if (mMainlayout.findViewById(R.id.web_layout) != null) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mUrlEditText.getWindowToken(), 0);
                mMainlayout.removeView(mWebLayout);
            } else if (mTabviewLayout.getParent() != null) {
                mMainlayout.removeView(mTabviewLayout);
            }
            mHappyBtn.setVisibility(View.GONE);
            mMainlayout.addView(mFavoriteLayout);
        }
        return true;
    }

    /**
     * Same swap as showFavorite, but the pager position is set before the tab panel is attached,
     * so it opens on the requested tab.
     */
    private void showTabView(int position) {
        mTopBarFavorite.setSelected(false);
        mTopBarBrowser.setSelected(true);
        if (mTabviewLayout.getParent() == null) {
            if (mMainlayout.findViewById(R.id.web_layout) != null) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mUrlEditText.getWindowToken(), 0);
                mMainlayout.removeView(mWebLayout);
            } else if (mFavoriteLayout.getParent() != null) {
                mMainlayout.removeView(mFavoriteLayout);
            }
            mHappyBtn.setVisibility(View.GONE);
            mTabView.setPagerPosition(position);
            mMainlayout.addView(mTabviewLayout);
        }
    }

    /**
     * notifyForDescendants is true, so changes to any URI under uriFavoriteweb refresh the grid.
     */
    private void registerFavoriteContentObserver() {
        mFavoriteobserver = new MyFavoriteObserver();
        mActivity.getContentResolver().registerContentObserver(QGProvider.uriFavoriteweb, true, mFavoriteobserver);
    }

    /**
     * Raw SQL is appended to QGProvider.uriRawQuery. Favorite_id is aliased as _id because
     * CursorAdapter needs an _id column.
     */
    public Cursor getFavoriteTaskInfoData() {
        String sql = "SELECT *, Favorite_id AS _id  from FavoriteWeb";
        Uri url = Uri.parse(QGProvider.uriRawQuery + sql);
        Cursor cur = mActivity.getContentResolver().query(url, null, null, null, null);
        return cur;
    }

    /**
     * newView inflates a grid cell. bindView fills it from the current row and tags it for the
     * click handlers.
     */
    private class MyFavoriteAdapter extends CursorAdapter {

        @Override
        protected void onContentChanged() {
            super.onContentChanged();
        }

        public MyFavoriteAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // thumbnail
            ImageView iv = (ImageView) view.findViewById(R.id.favorite_image);
            // text
            TextView tv = (TextView) view.findViewById(R.id.favorite_text);
            // id
            int fId = cursor.getInt(cursor.getColumnIndex("Favorite_id"));

            String fTitle = cursor.getString(cursor.getColumnIndex("Favorite_Web_Name"));
            String fUrl = cursor.getString(cursor.getColumnIndex("Favorite_Web_Url"));
            byte[] thumb = cursor.getBlob(cursor.getColumnIndex("Favorite_Thumbnail"));

            // Copies the raw pixel blob straight into a Favorite_Size square bitmap. This matches
            // the 4-bytes-per-pixel layout written by the star button.
            Bitmap bmp = Bitmap.createBitmap(Favorite_Size, Favorite_Size, Config.ARGB_8888);
            ByteBuffer mBuffer = ByteBuffer.allocate(thumb.length);
            mBuffer.put(thumb);
            mBuffer.rewind();
            bmp.copyPixelsFromBuffer(mBuffer);

            tv.setText(fTitle);

            iv.setImageBitmap(bmp);

            // A new tag is built on every bind, so a recycled cell always carries the URL and id
            // of the row it now shows.
            MyFavoriteViewTag myFavoriteViewTag = new MyFavoriteViewTag();

            myFavoriteViewTag.UrlText = fUrl;
            myFavoriteViewTag.id = fId;
            view.setTag(myFavoriteViewTag);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.favorite_grid_item, parent, false);
        }

    }

    /**
     * URL and row id of one grid cell, read back by the click and long-click handlers.
     */
    class MyFavoriteViewTag {
        String UrlText;
        int id;

    }

    public class FavoriteDeleteWithUrl extends AsyncTask<Void, Void, Void> {

        ProgressDialog mDialog = null;
        private String m_Url;

        public FavoriteDeleteWithUrl(String url) {

            if (!TextUtils.isEmpty(url) && url.charAt(url.length() - 1) == '/') {
                m_Url = String.copyValueOf(url.toCharArray(), 0, url.length() - 1);
            } else {
                m_Url = url;
            }

        }

        @Override
        protected void onPreExecute() {
            mDialog = new ProgressDialog(mActivity);
            mDialog.setMessage(mActivity.getResources().getString(R.string.deleting));
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();

        }

        @Override
        protected Void doInBackground(Void... urls) {
            // escape quotes so the URL cannot break out of the SQL literal
            String filter = "Favorite_Web_Url='" + String.valueOf(m_Url).replace("'", "''") + "'";
            DBUtilityAP.deleteFavoriteInfoTable(mActivity, filter);
            return null;
        }

        protected void onProgressUpdate(Void... progress) {
        }

        /**
         * Only the spinner and toast are handled here. The grid refreshes through
         * MyFavoriteObserver.
         */
        protected void onPostExecute(Void result) {
            mDialog.dismiss();
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.deleteBookMark), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Deletes one bookmark by row id. Since the id is an int, the filter is a plain numeric
     * comparison. A spinner shows while it runs, and no toast follows.
     */
    public class FavoriteDelete extends AsyncTask<Integer, Integer, Integer> {

        private ProgressDialog mDialog = null;
        private String m_id;

        public FavoriteDelete(int id) {
            m_id = Integer.toString(id);
        }

        @Override
        protected void onPreExecute() {
            mDialog = new ProgressDialog(mActivity);
            mDialog.setMessage(mActivity.getResources().getString(R.string.deleting));
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();

        }

        @Override
        protected Integer doInBackground(Integer... urls) {
            String filter = "Favorite_id = " + m_id;
            DBUtilityAP.deleteFavoriteInfoTable(mActivity, filter);

            return 0;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Integer result) {
            mDialog.dismiss();
        }

    }

    /**
     * Ignores every WebView except the current tab. For the current one it updates the star, the
     * floating button and the URL box from the page URL.
     */
    public void shouldInterceptRequest(WebView view) {
        if (view != null && mWebView != null && view.equals(mWebView)) {
            final String webViewUrl = view.getUrl();
            if (webViewUrl != null) {
                updateFavoriteBtnStatus(webViewUrl);
                updateHappyGetStatus(webViewUrl);
                mUrlEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        mUrlEditText.setText(webViewUrl);
                    }
                });
            }
        }
    }

    /**
     * The Handler is created on the thread that builds the observer, which here is onResume on the
     * main thread, so onChange runs there. A closed cursor is skipped rather than requeried.
     */
    public class MyFavoriteObserver extends ContentObserver {
        public MyFavoriteObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refresh();
        }

        private void refresh() {
            if (mFavoritecur != null && !mFavoritecur.isClosed()) {
                mFavoritecur.requery();
                mFavoriteadapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the button only when getHappyGetStatusBoolean is true. It slides in from 120 pixels
     * below over 300 ms with no repeat; otherwise the button stays hidden.
     */
    private void showHappyBtn(Button happyBtn) {
        if (mSettings.getHappyGetStatusBoolean()) {
            happyBtn.setVisibility(View.VISIBLE);
            Animation am = new TranslateAnimation(0, 0, 120, 0);
            am.setDuration(300);
            am.setRepeatCount(0);
            happyBtn.setAnimation(am);
            am.startNow();
        } else {
            happyBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Static helper that loads on the UI thread and runs immediately if already there. The WebView
     * is captured when the call is made, so a later tab switch does not redirect the load. A null
     * WebView is ignored.
     */
    public static void loadUrlForWebView(final Activity activity, final WebView webView, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        });

    }

    /**
     * Drag state for the floating button. lastX and lastY hold the previous raw pointer position
     * between ACTION_MOVE events, and the ori_ fields hold the pointer and bounds from
     * ACTION_DOWN, used to detect a tap and to restore the button.
     */
    private int lastX;
    private int lastY;

    private int ori_X;
    private int ori_Y;

    private int ori_left;
    private int ori_top;
    private int ori_right;
    private int ori_bottom;
}
