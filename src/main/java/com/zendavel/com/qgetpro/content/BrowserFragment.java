/*
 * Runs an in-app browser in which a WebView page, a bookmark grid and a tab switcher take turns
 * inside one RelativeLayout; showBrowser, showBookmark and showTabView swap them in and out. init
 * wires the action bar custom view, finds the views, configures the WebView, attaches the
 * listeners, and then loads a URL chosen from the fragment arguments. The WebView field is static
 * and the tab list lives in TabView's static list, so both outlive a single fragment instance;
 * TabView reports tab choices back through mTabviewHandler messages. Download and magnet links go
 * through dialog() to SelectFolderFragment. On mobile YouTube watch pages a floating button
 * appears; its click fetches the available resolutions in DownloadSingleYoutubeVideoTask and posts
 * the chosen formats with PostMachine.
 */
package com.zendavel.com.qgetpro.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.ServiceNotifyForDLView;
import com.zendavel.com.qgetpro.adapters.BookmarkAdapter;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.com.qgetpro.datatype.BookmarkTaskInfo;
import com.zendavel.com.qgetpro.datatype.BookmarkViewTag;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.datatype.YoutubeVideoData;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.login.common.SystemConfig;
import com.zendavel.com.qgetpro.utility.DialogCollector;
import com.zendavel.com.qgetpro.utility.GetHgDsDataToDB;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.PostMachine;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.com.qgetpro.webview.TabView;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BrowserFragment extends QBU_BaseFragment {
	/**
	 * Tags set on the three swappable layouts by setViewStringTag. The hierarchy listener in init
	 * compares a child's tag with VIEW_TAG_BROWSER to pause or resume the WebView when the browser
	 * layout leaves or joins mMainlayout.
	 */
	private final static String VIEW_TAG_BROWSER = "BROWSER";
	private final static String VIEW_TAG_BOOKMARK = "BOOKMARK";
	private final static String VIEW_TAG_TAB = "TAB";
	private static final String VIEW_TAG_PAGER = "PAGER";
	/**
	 * Values of the "tab" key in messages that TabView sends to mTabviewHandler. OPEN_OLD_TAB
	 * comes with an "id" entry; any other value only reapplies setWebClient to the current
	 * WebView.
	 */
	private static String OPEN_OLD_TAB = "openOldTab";
	private static String OPEN_NEW_TAB = "openNewTab";
	private static String OPEN_NEW_ABOUTBLANK = "aboutblank";
	private static String TAB = "tab";
	private static String ID = "id";
	private GridView mBookmarkGridView = null;
	private Cursor mBookmarkCursor = null;
	private BookmarkAdapter mBookmarkAdapter;
	/**
	 * Static, so one instance survives across fragment instances. findViews moves an existing
	 * instance into the newly inflated layout, createNewTab and openOldTab replace it with the tab
	 * being shown, and clearWebView drops it so the next findViews falls back to the inflated
	 * view.
	 */
	private static WebView mWebView;
	private ProgressBar mProgressBar;
	private RelativeLayout mMainlayout = null;
	private LinearLayout mBookmarkLayout = null;
	private RelativeLayout mWebLayout;
	private RelativeLayout mTabviewLayout = null;
	private RelativeLayout mWebLayoutHeader = null;
	private View mRootView = null;
	private View mDialogContent = null;
	private ImageButton mTopBarBookmark = null;
	private ImageButton mTopBarBrowser = null;
	private EditText mUrlEditText;
	private Button mAddBookmarkWebBtn = null;
	private Button mHappyGetBtn = null;
	private Button mBackwardBtn = null;
	private Button mForwardBtn = null;
	private Button mRefreshBtn = null;
	private Button mTabBtn = null;
	private Button mAddTabBtn = null;
	/**
	 * Cached favorite URLs; isBookmarkWeb and onResume reload it from DBUtilityAP before reading
	 * it, so it is never treated as fresh between calls.
	 */
	private static ArrayList<String> mBookmarkLinkAryList;
	private BookmarkObserver mBookmarkbserver;
	public Handler mBadgeHandler = null;
	/**
	 * Created in init() and handed to TabView, which sends it the tab open and new-tab requests
	 * handled there.
	 */
	public Handler mTabviewHandler = null;
	public TabView mTabView = null;
	/**
	 * Only a starting value: init replaces it with Utility.getHomePageUrlByLanguage(), and
	 * onResume compares the two again to detect a changed home page.
	 */
	private String mHomepageUrl = "https://www.google.com/?hl=en";
	//View Tab Count
	private TextView mTabCount = null;

	// Define some constants for the SHOW_WEBVIEW_METHOD integers
	private static final int FROM_TABVIEW = 1;
	/**
	 * Passed to showBrowser as showMethod. FROM_TABVIEW lets it create a fresh tab when the tab
	 * list is empty, and FROM_BOOKMARK makes it load the given URL after falling back to the last
	 * tab; LOAD_URL only swaps the layout.
	 */
	private static final int LOAD_URL = 2;
	private static final int FROM_BOOKMARK = 3;

	/**
	 * Raw screen coordinates of the previous drag event on the floating button; each ACTION_MOVE
	 * moves the button by the difference from these and then stores the new point.
	 */
	private int lastX;
	private int lastY;

	// position of the happy get button when the touch started
	private int ori_X;
	private int ori_Y;
	/**
	 * Bounds at ACTION_DOWN. ACTION_UP restores them when the finger moved at most 10 px on both
	 * axes, so a tap does not leave the button shifted by tiny moves.
	 */
	private int ori_left;
	private int ori_top;
	private int ori_right;
	private int ori_bottom;

	private Activity mActivity = null;
	private ActionBar mActionBar = null;
	private FragmentCallback mFragmentCallback = null;
	private GlobalSettingsApplication mSettings = null;
	private View mCustomView = null;
	private LayoutInflater mInflater = null;

	/**
	 * Only reset to false in onStop, after the download notification service is stopped.
	 */
	public boolean mIsStartDLService = false;

	/**
	 * Guards attachKeyboardListeners against adding the layout listener twice and tells deinit
	 * whether there is one to remove.
	 */
	private boolean mKeyboardListenersAttached = false;
	/**
	 * Written by mKeyboardLayoutListener on every layout pass and read by the URL field's focus
	 * listener, so focus changes only alter the toolbar while the keyboard is up.
	 */
	private boolean mIsKeyboardShown = false;

	// keyboard is treated as shown when the visible frame is smaller than the layout
	private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Example: with a layout height of 1800 px and a visible frame bottom of 1100 px the
			// keyboard counts as shown; then updateUrlUI(true) runs only if the URL field has
			// focus, hiding the navigation buttons to widen the field.
			Rect r = new Rect();
			mMainlayout.getWindowVisibleDisplayFrame(r);
			mIsKeyboardShown = mMainlayout.getHeight() > r.bottom;
			updateUrlUI(mIsKeyboardShown && mUrlEditText.hasFocus());
		}
	};
	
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
	protected boolean init(ViewGroup rootView) {
		// init variables
		mActivity = getActivity();
		mRootView = rootView;
		mSettings = (GlobalSettingsApplication)mActivity.getApplication();
		
		// init ActionBar
		if( mActivity instanceof QgetBaseSlideMenuActivity )
			mActionBar = ((QgetBaseSlideMenuActivity) mActivity).getActionBarObj();
		
		mCustomView = mInflater.inflate(R.layout.webview_actionbar_custom_view, null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
		        ActionBar.LayoutParams.WRAP_CONTENT,
		        ActionBar.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		if( mActionBar != null ) {
			mActionBar.setCustomView(mCustomView, layoutParams);
			mActionBar.setDisplayOptions(mActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
		}
		
		findViews(rootView);
		setWebClient(mWebView);
		setListener();
		
		attachKeyboardListeners();
		
		// load url
		Bundle mbundle = getArguments();
		// Refreshed before init() so bookmark clicks and the new-tab messages use the current home
		// page.
		mHomepageUrl = Utility.getHomePageUrlByLanguage();
		init();
		
		// With arguments, "Browser" loads webLink and "Favorite" opens the bookmark grid; any
		// other curView value or a missing one loads nothing. Without arguments the home page is
		// loaded.
		if (mbundle != null) {
			String curView = mbundle.getString("curView");
			if(curView != null) {
				if (curView.equals("Browser")) {
					String webLink = mbundle.getString("webLink");
					if (webLink != null) {
						if (webLink.equals("")){
							loadUrlForWebView(mActivity, mWebView, mHomepageUrl);
							mUrlEditText.setText(mHomepageUrl);
						} else {
							// Text without an http or https scheme that does not start with
							// "magnet:" is rewritten through
							// Utility.getHomePageUrlByLanguage(webLink) before loading.
							if(!webLink.contains("http://") && !webLink.contains("https://") && webLink.indexOf("magnet:") != 0)
								webLink = Utility.getHomePageUrlByLanguage(webLink);

							// Parameter.outerFileLink set means the link came from outside the
							// browser. Offline, a magnet link and a .torrent link all clear it;
							// for any other link it stays set, and shouldOverrideUrlLoading later
							// uses it to open the resolution dialog for a YouTube watch URL. The
							// link is loaded below in every case, magnet included.
							if (Parameter.outerFileLink != null) {
								if (!PostMachine.checkInternetStatus(mActivity)) {
									DialogCollector.checkNetworkDialog(mActivity);
									Parameter.outerFileLink = null;
								} else {
									if (webLink.indexOf("magnet:") == 0) {
										dialog(webLink, null);
										Parameter.outerFileLink = null;
									} else {
										if (webLink.contains(".torrent")) {
											Parameter.outerFileLink = null;
										}
									}
								}
							}
							loadUrlForWebView(mActivity, mWebView, webLink);
							mUrlEditText.setText(webLink);
						}
					}
					else if(mWebView.getUrl() == null || mWebView.getUrl().isEmpty()) {
						loadUrlForWebView(mActivity, mWebView, mHomepageUrl);
						mUrlEditText.setText(mHomepageUrl);
					}
					// Adds the web layout to mMainlayout if it is not there, then enables the
					// arrows from the restored WebView's history.
					this.showBrowser(LOAD_URL, null);
					mForwardBtn.setEnabled(mWebView.canGoForward());
					mBackwardBtn.setEnabled(mWebView.canGoBack());
				} else if (curView.equals("Favorite")) {
					showBookmark();
				}
			}
		}else{
			loadUrlForWebView(mActivity, mWebView, mHomepageUrl);
			mUrlEditText.setText(mHomepageUrl);
		}
		// The result is not used here; any offline notice comes from what this call does itself.
		PostMachine.checkInternetStatus(mActivity);
		
		// A WebView is paused while its layout is detached and resumed when it returns, so pages
		// do not keep running behind the bookmark or tab screens. Both callbacks depend on the
		// tags set by setViewStringTag.
		mMainlayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewRemoved(View parent, View child) {
            	if( child.getTag().toString().equals(VIEW_TAG_BROWSER)) {
            		if( mWebView != null )
		            	mWebView.onPause();
            	}
            }

            @Override
            public void onChildViewAdded(View parent, View child) {
            	if( child.getTag() != null && child.getTag().toString().equals(VIEW_TAG_BROWSER)) {
            		if( mWebView != null )
	                	mWebView.onResume();
            	}
            }
        });
		return false;
	}

	@Override
	protected void deinit() {
		if( mActivity != null && mActivity.getCurrentFocus() != null )
			QCL_ScreenUtil.hideSoftInput( mActivity, mActivity.getCurrentFocus().getWindowToken() );
		
		mWebLayout.removeView(mWebView);
		
		if (mKeyboardListenersAttached){
			final ViewTreeObserver observer = mMainlayout.getViewTreeObserver();
			observer.removeGlobalOnLayoutListener(mKeyboardLayoutListener);
			mKeyboardListenersAttached = false;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

		// Cleared so the fragment holds no reference to the detached activity; dialog() must not
		// use it after this.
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

	@Override
	protected boolean hasFragmentOptionsMenu() {
		return true;
	}

	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.webview_activity;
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
	protected void doConfigurationChanged(Configuration newConfig) {
		boolean isLandscape = ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE );

		int columnCount = Utility.getGridViewColumns(mActivity, isLandscape);
		mBookmarkGridView.setNumColumns(columnCount);
		mTabView.notifyTabViewAdapter();
	}
	
	@Override
	public boolean processBackPressed() {
		if( mTabviewLayout.getParent() != null ) {
			mMainlayout.removeView(mTabviewLayout);
			showBrowser(LOAD_URL, null);
			return true;
		} else {
			if( mWebView != null && mWebView.canGoBack() ) {
				mBackwardBtn.callOnClick();
				return true;
			} else
				return false;
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Stored before the base class runs, because init, findViews and dialogVideo all inflate
		// with mInflater.
		mInflater = inflater;
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
    public void onResume() {
		DebugLog.log("onResume()");
        super.onResume();
        String homePage = Utility.getHomePageUrlByLanguage();
        // Example: if the language setting changed while the fragment was paused, the new home
        // page differs from mHomepageUrl, so the stored home page info and the bookmark grid
        // cursor are refreshed to match.
        if (!homePage.equals(mHomepageUrl) ) {
        	mHomepageUrl = homePage;
        	Utility.updateHomePageInfo(mActivity.getApplicationContext());
        	if( mBookmarkAdapter != null ) {
	        	mBookmarkCursor = DBUtilityAP.getBookmarkInfoData(mActivity);
	    		mBookmarkAdapter.changeCursor(mBookmarkCursor);
	    		mBookmarkAdapter.notifyDataSetChanged();
        	}
        }
        registerBookmarkContentObserver();
        
        SystemConfig.updateNetworkInfo(mActivity);
        if (!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) 
			Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();

		if( mWebView != null ) {
			mWebView.onResume();
			mBookmarkLinkAryList = DBUtilityAP.getFavoriteLink(mActivity);
	        String weblink = mWebView.getUrl();
	        mAddBookmarkWebBtn.setSelected( isBookmarkWeb(weblink) );
	        mUrlEditText.setText(weblink);
		}
		
		int columnCount = Utility.getGridViewColumns(mActivity, mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE );
		mBookmarkGridView.setNumColumns(columnCount);
		
		if( mActivity instanceof QBU_MainFrameWithSlideMenu ) {
			Fragment fragment = ((QBU_MainFrameWithSlideMenu) mActivity).getVisibleFragmentFromMainContainer(); 
			if( mActionBar != null ) {
				if( fragment instanceof BrowserFragment )
					mActionBar.setDisplayShowCustomEnabled(true);
			}
		}
    }
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if( mActionBar != null ) {
			if( !hidden ) {
				mActionBar.setDisplayShowCustomEnabled(true);
			} else {
				mActionBar.setDisplayShowCustomEnabled(false);
			}
		}
	}
	
	@Override
    public void onPause() {
		if (mBookmarkbserver != null)
			mActivity.getContentResolver().unregisterContentObserver(mBookmarkbserver);
		super.onPause();
	}

	@Override
	public void onStop() {
		Intent serviceIntent = new Intent(mActivity, ServiceNotifyForDLView.class);
		mActivity.stopService(serviceIntent);
		mIsStartDLService = false;
		if( mWebView != null ) {
			mWebView.onPause();
		}
		if( mActionBar != null )
			mActionBar.setDisplayShowCustomEnabled(false);
		super.onStop();
	}
	
	private void findViews(ViewGroup rootView){
		// The bookmark layout is inflated without a parent; showBookmark attaches it to
		// mMainlayout when it is needed.
		mBookmarkLayout = (LinearLayout) mInflater.inflate( R.layout.bookmark_in_browser, null );
		mTopBarBookmark = (ImageButton)mCustomView.findViewById( R.id.action_bookmark );
		mTopBarBrowser = (ImageButton)mCustomView.findViewById( R.id.apple );
		mMainlayout = (RelativeLayout)rootView.findViewById( R.id.mainweblayout );
		mWebLayout = (RelativeLayout)rootView.findViewById( R.id.web_layout );
		// The first fragment instance takes the WebView from the layout. Later instances remove
		// that inflated placeholder and add the static instance in its place, resuming it first.
		if( mWebView == null ) {
			mWebView = (WebView)rootView.findViewById( R.id.download_webview );
		} else {
			mWebLayout.removeView(rootView.findViewById( R.id.download_webview ));
			mWebView.onResume();
			mWebLayout.addView(mWebView);
		}
		mAddBookmarkWebBtn = (Button)rootView.findViewById( R.id.feedButton );
		mUrlEditText = (EditText) rootView.findViewById(R.id.simpleSearchBar);
		mForwardBtn =(Button)rootView.findViewById( R.id.forward_button );
		mBackwardBtn =(Button)rootView.findViewById( R.id.backward_button );
		mRefreshBtn =(Button)rootView.findViewById( R.id.refreash_button );
		mHappyGetBtn =(Button)rootView.findViewById( R.id.happyget_button );
		// Hidden until updateHappyGetStatus sees a mobile YouTube watch URL.
		mHappyGetBtn.setVisibility(View.GONE);
		mTabBtn =(Button)rootView.findViewById( R.id.tab_button );
		mTabCount =(TextView)rootView.findViewById( R.id.tabCount );
		mTabCount.setText("1");
		mWebLayoutHeader = (RelativeLayout)rootView.findViewById( R.id.web_layout_header );
		mAddTabBtn = (Button)rootView.findViewById( R.id.add_tab_button );
		mProgressBar = (ProgressBar)rootView.findViewById( R.id.progressBar );
		
	}

	private void init(){
		// Builds the bookmark grid from the current DB cursor and the TabView with its handler,
		// and seeds the tab list with the current WebView when the list is empty. setViewStringTag
		// must run last, because it needs mTabviewLayout.
		Utility.updateHomePageInfo(mActivity.getApplicationContext());
		
		// For favorite
		mBookmarkCursor = DBUtilityAP.getBookmarkInfoData(mActivity);
		
		mBookmarkAdapter = new BookmarkAdapter(mActivity, mBookmarkCursor);
		mBookmarkGridView = (GridView) mBookmarkLayout.findViewById(R.id.bookmark_gridview);
		mBookmarkGridView.setAdapter(mBookmarkAdapter);
		mBookmarkGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				// An empty bookmark URL opens the home page, and one without an http or https
				// scheme is rewritten by Utility.getHomePageUrlByLanguage. showBrowser then swaps
				// the grid out for the page, and with FROM_BOOKMARK it loads the link again into
				// the last tab if the current WebView is no longer in the tab list.
				String curLink = ((BookmarkViewTag) view.getTag()).UrlText;
				if(curLink.equals("")){
					loadUrlForWebView(mActivity, mWebView, mHomepageUrl);
					mUrlEditText.setText(mHomepageUrl);
				}
				else{
					if(!curLink.contains("http://") && !curLink.contains("https://"))
						curLink = Utility.getHomePageUrlByLanguage(curLink);

					loadUrlForWebView(mActivity, mWebView, curLink);
					mUrlEditText.setText(curLink);
				}
				showBrowser(FROM_BOOKMARK, curLink);
			}
		});

		mBookmarkGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()	{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// Long click on bookmark to delete bookmark link

				final BookmarkViewTag bookmarkViewTag = (BookmarkViewTag) view.getTag();
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(mActivity.getResources().getString(R.string.delete));
				builder.setMessage(mActivity.getResources().getString(R.string.confrimDelete));
				builder.setPositiveButton(mActivity.getResources().getString(R.string.delete),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
								// Send task id to delete its information
								DBUtilityAP.BookmarkDelete bookmarkDelete = new DBUtilityAP.BookmarkDelete(mActivity, bookmarkViewTag.id);
								bookmarkDelete.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
							}
						});
				builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
							}
						});
				builder.show();
				return true;
			}
		});

		mBadgeHandler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
			}
		};
		
		/* mTabview */
		mTabviewHandler = new Handler(){
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					
					Bundle bd = msg.getData();
					if(bd.getString(TAB).equals(OPEN_OLD_TAB)){						
						int id = bd.getInt(ID);
						openOldTab(id);						
					}
					else if(bd.getString(TAB).equals(OPEN_NEW_TAB)){
						createNewTab();
						loadUrlForWebView(mActivity, mWebView, mHomepageUrl);
						mUrlEditText.setText(mHomepageUrl);
					}
					else if(bd.getString(TAB).equals(OPEN_NEW_ABOUTBLANK)){
						createNewTab();
						loadUrlForWebView(mActivity, mWebView, mHomepageUrl);
						mUrlEditText.setText(mHomepageUrl);
					}
					else{
						setWebClient(mWebView);
					}
					mTabCount.setText(String.valueOf(TabView.mTabImageArrayList.size()));
					
					showBrowser(FROM_TABVIEW, null);
				}
			};
		// Runs its view on a software layer, unlike each WebView, which setWebClient puts on a
		// hardware layer.
		this.mTabView = new TabView(mActivity, mActivity, mTabviewHandler, mAddTabBtn);
		mTabviewLayout = (RelativeLayout) this.mTabView.getView();
		mTabviewLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The tab list is static, so a recreated fragment keeps earlier tabs; only an empty list
		// gets the current WebView registered as its first tab.
		if (TabView.mTabImageArrayList == null || TabView.mTabImageArrayList.isEmpty()
		||  TabView.mTabImageArrayList.size() == 0)
			mTabView.createNewTab(mWebView);
			
		setViewStringTag();
	}

	private void createNewTab(){
		((ViewGroup)mWebView.getParent()).removeView(mWebView);
		mWebView = new WebView(mActivity);
		mWebView.setDownloadListener(webviewDownloadListener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, mWebLayoutHeader.getId());
		mWebLayout.addView(mWebView,params);
		setWebClient(mWebView);

		mTabView.createNewTab(mWebView);
		
	}

	private void openOldTab(int id) {
		// Looks up the tab by id and swaps its WebView into the layout, resuming it. The URL field
		// shows the page or "about:blank" for a tab that never loaded, and the arrows follow that
		// tab's history. An unknown id leaves everything unchanged.
		for (int i = 0; i < TabView.mTabImageArrayList.size(); i++) {
			
			TabView.TabImage t = TabView.mTabImageArrayList.get(i);
			if (id == t.getId()) {	
				mWebLayout.removeView(mWebView);
				mWebView = t.getWebview();
				mWebView.onResume();
				mWebLayout.addView(mWebView);

				if(mWebView != null) {
					if(mWebView.getUrl() != null) {
						mUrlEditText.setText(mWebView.getUrl());
						this.updateBookmarkBtnStatus(mWebView.getUrl());
					}
					else {
						mUrlEditText.setText("about:blank");
					}
				}
				mForwardBtn.setEnabled(mWebView.canGoForward());
				mBackwardBtn.setEnabled(mWebView.canGoBack());
					
				break;
			}
		}
	}
	
	private void setViewStringTag(){
		// Sets the tags the hierarchy listener in init relies on to pause or resume the WebView.
		mWebLayout.setTag(VIEW_TAG_BROWSER);
		mBookmarkLayout.setTag(VIEW_TAG_BOOKMARK);
		mTabviewLayout.setTag(VIEW_TAG_TAB);
	}

	private void setWebClient(WebView wv) {
		
		// Applied to every WebView the fragment creates and again when TabView sends an unknown
		// tab message. Each call clears the shared cache and installs a new MyWebViewClient, so
		// each WebView's adLinkB flag is separate.
		WebSettings webSettings = wv.getSettings();
		
		webSettings.setSupportZoom(true);
			
		//for opening a page  
		webSettings.setJavaScriptEnabled(true);
		// java script may not open new windows automatically
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		
		wv.clearCache(true);
		
		webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Serves cached copies even when they are stale and goes to the network only on a miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        
        
		wv.setWebViewClient(new MyWebViewClient());
        wv.getSettings().setAllowContentAccess(true);

		wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		//for open a page
		wv.setWebChromeClient(new WebChromeClient() {

		});

	}

	private void setListener(){

		// for EditText of URL
		mUrlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// load the typed url when enter or search is pressed
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Actions that arrive without a KeyEvent return false and are left to the IME's
				// default handling, so only key-driven Enter or Search presses load a URL here.
				if (event == null) {
					return false;
				}
				
				try {
					if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH)
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						// hide keyboard 
						InputMethodManager imm = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mUrlEditText.getWindowToken(), 0);

						String weblink =  mUrlEditText.getText().toString();
						DebugLog.log("0402 setListener onEditorAction weblink:"+weblink);
						// An empty field loads the home page. The field text itself is refreshed
						// later by doUpdateVisitedHistory when the page enters history.
						if(weblink.equals("")){
							loadUrlForWebView(mActivity, mWebView,Utility.getHomePageUrlByLanguage());
						}
						else{
							if(!weblink.contains("http://") && !weblink.contains("https://") && !weblink.contains("ftp://"))
								weblink = Utility.getHomePageUrlByLanguage(weblink);
							
							if(!weblink.contains("ftp://")) {
								loadUrlForWebView(mActivity, mWebView, weblink);	
							}
						}
						mUrlEditText.clearFocus();
	
						return true;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		

		mUrlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Without the keyboard the toolbar stays in its normal layout;
				// mKeyboardLayoutListener covers the case where the keyboard appears after focus.
				if( mIsKeyboardShown )
					updateUrlUI( hasFocus );
			}
		});
		
		mUrlEditText.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				// Set on each touch so the next focus gain selects the whole URL for quick
				// replacement. Returning false lets the field still handle the touch.
				mUrlEditText.setSelectAllOnFocus (true);	
				return false;
			}
		});
		
		// For button: Add WebPage To Bookmark
		mAddBookmarkWebBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The button's selected state mirrors whether the current URL is bookmarked.
				// Selecting it stores the URL from the field, the page title and a thumbnail;
				// deselecting it deletes by that URL.
				if (!mAddBookmarkWebBtn.isSelected()) {

					mAddBookmarkWebBtn.setSelected(true);
					String url = mUrlEditText.getText().toString();
					BookmarkTaskInfo info = new BookmarkTaskInfo();
					byte[] thumbnailByteBuffer = null;
					
					DebugLog.log("mWebView = "+mWebView);
					
					View rootView = mWebView.getRootView();
			        // Draws the whole window root into a square bitmap of width × width and scales
			        // it to 200 px wide. Example: on a 1080 px screen the scale is 200/1080 ≈
			        // 0.185, giving a 200×200 ARGB_8888 bitmap whose raw pixels take 200·200·4 =
			        // 160000 bytes in the stored thumbnail.
			        Bitmap b  = Bitmap.createBitmap(rootView.getWidth(), rootView.getWidth(), Bitmap.Config.ARGB_8888);
			        Canvas c = new Canvas(b);
			        
			        float scaling = 200f/(float)rootView.getWidth();
			        
			        rootView.draw(c);
			        
			        
			        Matrix m = new Matrix();
			        m.postScale(scaling, scaling);
			        
			        Bitmap scaledBmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
			        
			        ByteBuffer byteBuffer = ByteBuffer.allocate(scaledBmp.getByteCount());
			        scaledBmp.copyPixelsToBuffer(byteBuffer);
			        byteBuffer.rewind();
			        thumbnailByteBuffer = byteBuffer.array();
			        
					if (url != null){
						if(!url.equals("")){
						}
					}
					info.setUrl(url);
					info.setTitle(mWebView.getTitle());
					info.setThumbnail(thumbnailByteBuffer);
					// insert to db
					DBUtilityAP.insertFavoriteTaskInfo(mActivity, info);
					
					// Show add bookmark message
					String message = mActivity.getResources().getString(R.string.addBookMark);
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

				}
				else {
					mAddBookmarkWebBtn.setSelected(false);
					String url = mUrlEditText.getText().toString();
					// BookmarkDeleteWithUrl trims one trailing slash and deletes the rows matching
					// the field's URL, showing a progress dialog meanwhile.
					new BookmarkDeleteWithUrl(url).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
				}
			}
		});

		// for download
		mWebView.setDownloadListener(webviewDownloadListener);

		mBackwardBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The enabled state of both arrow buttons is kept in step with history by
				// doUpdateVisitedHistory and openOldTab.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}				
			}
		});

		mForwardBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward()){
					mWebView.goForward();
				}				
			}
		});
		
		mRefreshBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!mUrlEditText.getText().equals(""))
					mWebView.reload();
			}
		});
		
		mTopBarBrowser.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showBrowser(LOAD_URL, null);
				// Switching back from the bookmark grid also resyncs the bookmark button, because
				// a bookmark could have been added or deleted while the grid was shown.
				updateBookmarkBtnStatus(mWebView.getUrl());
			}
		});
		
		mTopBarBookmark.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showBookmark();
			}
		});
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		// Drag bounds for the floating button, read once when the listeners are set; the height is
		// reduced by 50 px.
		final int mScreenWidth = dm.widthPixels;
		final int mScreenHeight = dm.heightPixels - 50;

		mHappyGetBtn.setOnTouchListener(new View.OnTouchListener(){		
				public boolean onTouch(View v, MotionEvent event) {
					// Drag handling for the floating button. Example for ACTION_MOVE: a 120 px
					// wide button at left 950 on a 1080 px screen dragged 20 px right gets right
					// 1090, which is clamped to 1080, so left becomes 960.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mHappyGetBtn.requestFocus();
						lastX = (int) event.getRawX();//get raw X cord
						lastY = (int) event.getRawY();

						ori_X = (int) event.getRawX();//get raw X cord
						ori_Y = (int) event.getRawY();
						ori_left = v.getLeft();
						ori_top = v.getTop();
						ori_right = v.getRight();
						ori_bottom = v.getBottom();
						break;
					case MotionEvent.ACTION_MOVE:
						final int dx = (int) event.getRawX() - lastX;
						final int dy = (int) event.getRawY() - lastY;

						int left = v.getLeft() + dx;
						int top = v.getTop() + dy;
						int right = v.getRight() + dx;
						int bottom = v.getBottom() + dy;

						if (left < 0) {
							left = 0;
							right = left + v.getWidth();
						}

						if (right > mScreenWidth) {
							right = mScreenWidth;
							left = right - v.getWidth();
						}

						if (top < 0) {
							top = 0;
							bottom = top + v.getHeight();
						}

						if (bottom > mScreenHeight) {
							bottom = mScreenHeight;
							top = bottom - v.getHeight();
						}

						v.layout(left, top, right, bottom);

						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
					
					break;
					case MotionEvent.ACTION_UP:
						int ori_x = ori_right - ori_left;
						int ori_y = ori_bottom - ori_top;
						int end_x = (int) event.getRawX();
						int end_y = (int) event.getRawY();
						// A release within 10 px of the start counts as a tap: the button snaps
						// back to its starting bounds and false lets the click listener fire. Any
						// larger move returns true, which consumes the release so no click follows
						// a drag.
						if (Math.abs(end_x - ori_X) <= 10&& Math.abs(end_y - ori_Y) <= 10) {
							v.layout(ori_left, ori_top, ori_left + ori_x, ori_top+ ori_y);
							return false;
						} else {
							return true;
						}
					}
					return false;
				}
			});

		mHappyGetBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Network status is refreshed before each check, so a connection lost since
				// onResume is caught here.
				SystemConfig.updateNetworkInfo(mActivity);
				if (!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) {
					Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
				} else {
					showHGResolutionDialog();
				}
			}
		});
		mTabBtn.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A WebView with a tag is already a tab: its snapshot is refreshed and the pager
				// opens at its index, or at 0 if the id is missing from the list. An untagged
				// WebView is registered as a new last tab and the pager opens at that tab.
				int pkgViewTagPos = 0;
				mWebView.onPause();
				if (mWebView.getTag() != null) {
					mTabView.refreshTabImage(mWebView);
					TabView.WebViweTag webViweTag = (TabView.WebViweTag) mWebView.getTag();
					for(int i = 0; i < TabView.mTabImageArrayList.size(); i++ ){
						TabView.TabImage tabImage = TabView.mTabImageArrayList.get(i);
						if( tabImage.getId() == webViweTag.id ){
							pkgViewTagPos = i;
							break;
						}
					}
											
				} else {

					mTabView.createNewTab(mWebView);

					pkgViewTagPos = TabView.mTabImageArrayList.size() - 1;
					
					
				}
				//not to limit tab number
				showTabView(pkgViewTagPos);
			}

		});

		mAddTabBtn.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Pauses the current tab and refreshes its snapshot before replacing it, then
				// opens the home page in a new tab. The fragment stays on the page view.
				mWebView.onPause();
				mTabView.refreshTabImage(mWebView);
				createNewTab();
				loadUrlForWebView(mActivity, mWebView, mHomepageUrl);
				mUrlEditText.setText(mHomepageUrl);
				mTabCount.setText(String.valueOf(TabView.mTabImageArrayList.size()));
			}
		});
	}
	
	private void showHGResolutionDialog() {
		
			// Requires the HappyGet feature to be enabled. The video id comes from settings, where
			// updateHappyGetStatus or shouldOverrideUrlLoading stored it; a null id does nothing.
			if (!mSettings.getHappyGetStatusBoolean()) {
				QCL_HelperUtil.toastMessage(mActivity, mActivity.getString(R.string.happy_get_not_install_or_enable), Toast.LENGTH_LONG);
				return;
			}
			
			String vid = mSettings.getVid();
			
			if (vid != null) {
				String postUrl = mSettings.getHappygetAddTaskUrl();
	            DownloadSingleYoutubeVideoTask task = new DownloadSingleYoutubeVideoTask(vid, postUrl);
	            task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
			}
	}
		

	// update for download file
	public DownloadListener webviewDownloadListener = new DownloadListener(){
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Offline downloads only show the network dialog. Otherwise only the URL goes on to
			// dialog(); user agent, content disposition, MIME type and length are ignored.
			if(!PostMachine.checkInternetStatus(mActivity)) {
				DialogCollector.checkNetworkDialog(mActivity);
				return;
			}
			String weblink = url;
			dialog(weblink,null);
		}
	};
	
	// add file for download
	protected void dialog(final String webLink, PostDataType[] data) {
		// Skipped while the fragment is being removed, since the dialog needs mActivity and the
		// fragment callback.
		if( isRemoving() )
			return;
		
		// Links of this kind only show a not-supported message whose button reloads the page. Any
		// other link gets a confirmation dialog showing the link.
		if (webLink.contains("googleusercontent.com/docs/")) {
				QBU_DialogManagerV2.showMessageDialog(mActivity, "", mActivity.getResources().getString(R.string.url_not_supported_msg), -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mWebView.reload();
						dialog.dismiss();
					}
				});
		}
        else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(webLink);
			builder.setTitle(mActivity.getResources().getString(R.string.ds_download))
					.setPositiveButton(mActivity.getResources().getString(R.string.str_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Continues only when the "qfile_preferences" file holds
									// "is_nas_qts_v4" as true. It passes the link and labels to
									// SelectFolderFragment through its static fields, including
									// addTaskUrlHandler for the result, and then switches to it
									// through the host callback.
									SharedPreferences prefs = mActivity.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
									
									if (prefs != null && prefs.contains("is_nas_qts_v4")) {
										if(prefs.getBoolean("is_nas_qts_v4", false)){
											SelectFolderFragment.nameString = mActivity.getResources().getString(R.string.browser_url);
											SelectFolderFragment.titleString = mActivity.getResources().getString(R.string.title_section_browser);
											SelectFolderFragment.setNameString = webLink;
											SelectFolderFragment.rootPageIndex = 1;
											SelectFolderFragment.BTuploadHandler = addTaskUrlHandler;
											mFragmentCallback.onSwitchChildFragment(new SelectFolderFragment(), null);
										}									
									}
								}
							})

					.setNegativeButton(mActivity.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									try {
										DownloadManager downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
										DownloadManager.Request request = new DownloadManager.Request(Uri.parse(webLink));
									} catch (Exception e) {
										DebugLog.log(e);
									}
								}
							});
			builder.create().show();
		}
	}

	// add video for download
	protected void dialogVideo(final String uploadLocalFileID, String postUrl, YoutubeVideoData youtubeVideo, final ArrayList<String> resolution) {

		// Builds one checkbox per resolution, with ids 0 to n-1. The first resolution and
		// audio-only start checked. An empty list returns before any dialog is shown.
		mDialogContent = mInflater.inflate( R.layout.youtube_dialog_layout, null );

		final CheckBox audioOnly = (CheckBox) mDialogContent.findViewById(R.id.audio_only);
		final CheckBox[] itemChoises = new CheckBox[resolution.size()];
		LinearLayout parentLayout = (LinearLayout) mDialogContent.findViewById(R.id.quality_layout);

		if( resolution.size() == 0 )
			return;

		for (int i = 0; i < resolution.size(); i++) {
			itemChoises[i] = new CheckBox(mActivity);
			itemChoises[i].setId(i);
			itemChoises[i].setText(resolution.get(i));
			parentLayout.addView(itemChoises[i]);
		}

		itemChoises[0].setChecked(true);

		audioOnly.setChecked(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setView(mDialogContent);
		builder.setMessage(mActivity.getResources().getString(R.string.edit_server_name) + ":" + youtubeVideo.getTitle());
		builder.setTitle(mActivity.getResources().getString(R.string.hg_download))
				.setPositiveButton(mActivity.getResources().getString(R.string.str_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								SystemConfig.updateNetworkInfo(mActivity);
								if (!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) {
									Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
								}
								else {	
									// Example: with two resolutions and the defaults untouched,
									// downloadInfoList becomes ["Audio", first resolution]; with
									// every box unchecked a toast is shown and nothing is posted.
									// In both cases GetHgDsDataToDB runs afterwards.
									boolean isDownload = false;
									ArrayList<String> downloadInfoList = new ArrayList<String>();
									if (audioOnly.isChecked()) {
										downloadInfoList.add("Audio");
										isDownload = true;
									}
									for (int i = 0; i < itemChoises.length; i++) {
										if (itemChoises[i].isChecked()){
											downloadInfoList.add(itemChoises[i].getText().toString());
											isDownload = true;
										}
									}

									if(!isDownload)
										Toast.makeText(mActivity, mActivity.getResources().getString(R.string.download_invalid), Toast.LENGTH_SHORT).show();
									else {
										String hgPlayListTitle = mSettings.getHgPlayList();
										new PostMachine().addTaskToHappyGet(mActivity, postUrl, uploadLocalFileID, youtubeVideo, downloadInfoList,hgPlayListTitle,mSettings);
											
									}		
									GetHgDsDataToDB thread = new GetHgDsDataToDB(mActivity,mSettings,2000);
									thread.get();
									
									
								}
							}
						})
				.setNegativeButton(mActivity.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});
		builder.create().show();
	}


	/**
	 * Compares ignoring case and one trailing slash on each side, after reloading the favorites
	 * from the DB on each call. Example: "a/b/" matches a stored "A/B". A null or empty URL, or no
	 * stored list, gives false.
	 */
	private boolean isBookmarkWeb(String str) {
		if (str != null && !str.isEmpty()) {
			
			//remove last  used for same as when save web page
			if( str.charAt( str.length()-1 ) == '/')
				str = String.copyValueOf(str.toCharArray(), 0, str.length()-1 );
			
			mBookmarkLinkAryList = DBUtilityAP.getFavoriteLink(mActivity);
		    if(mBookmarkLinkAryList == null) {
		    	return false;
		    }
		    
			for (int i = 0; i < mBookmarkLinkAryList.size(); i++) {
				String favoriteLink = mBookmarkLinkAryList.get(i);
				
				//remove last
				if( !TextUtils.isEmpty(favoriteLink) && favoriteLink.charAt( favoriteLink.length()-1 ) == '/')
					favoriteLink = String.copyValueOf(favoriteLink.toCharArray(), 0, favoriteLink.length()-1 );
				
				if (str.equalsIgnoreCase(favoriteLink)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private void updateBookmarkBtnStatus(final String url) {
		// isBookmarkWeb queries on the calling thread, but the selection change is posted to the
		// button's queue, so it runs on the UI thread after the current callback.
		if (isBookmarkWeb(url)) {
			mAddBookmarkWebBtn.post(new Runnable(){
				@Override
				public void run() {
					mAddBookmarkWebBtn.setSelected(true);	
				}
			});
		} else {
			mAddBookmarkWebBtn.post(new Runnable(){
				@Override
				public void run() {
					mAddBookmarkWebBtn.setSelected(false);		
				}
			});
		}
	}

	private void updateHappyGetStatus(String weblink) {
		// A mobile watch URL with "v=" stores the extracted id in settings and, if the page view
		// is attached and the button hidden, shows the button with its slide-in. A URL lacking the
		// mobile host or "watch?" hides a visible button. A mobile watch URL without "v=" matches
		// neither branch and leaves the button as it is. A null URL changes nothing.
		String vid = null;
	    if (weblink != null) {
			if( weblink.contains("m.youtube.com/")
					&& weblink.contains("watch?") && weblink.contains("v=") ) {
				
					vid = Utility.getVidByUrlWithMobileWatchUrl(weblink);
					mSettings.setVid(vid);
						if (mHappyGetBtn.getVisibility() != View.VISIBLE && mWebLayout.getParent() != null) {
							mHappyGetBtn.post(new Runnable(){
								@Override
								public void run() {
									showHappyBtn(mHappyGetBtn);
								}
							});
						}
				} else if(!weblink.contains("m.youtube.com/")
						  || !weblink.contains("watch?") ) {
				if (mHappyGetBtn.getVisibility() == View.VISIBLE) {
					mHappyGetBtn.post(new Runnable(){
						@Override
						public void run() {
							mHappyGetBtn.setVisibility(View.GONE);
						}
					});
				}
			}
		}
	}

	private class DownloadSingleYoutubeVideoTask extends AsyncTask<Void, Void, YoutubeVideoData> {
        /**
         * Shows a non-cancelable spinner, reads the video title from the page, asks PostMachine
         * for the video data by id and title, and then opens dialogVideo or an error dialog on the
         * UI thread.
         */
        ProgressDialog mDialog = null;
        String postUrl;
        String vid;

        public DownloadSingleYoutubeVideoTask(String vid, String postUrl)    {
            this.postUrl = postUrl;
            this.vid = vid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mDialog != null) {
                return;
            }

            mDialog = new ProgressDialog(mActivity);
            mDialog.setMessage(mActivity.getResources().getString(R.string.Progressing));
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

//dialog show
mDialog.show();
        }

        @Override
        protected void onPostExecute(YoutubeVideoData youtubeVideoData) {
            super.onPostExecute(youtubeVideoData);

  mDialog.dismiss();
            if (youtubeVideoData != null) {
                // Data with no resolutions gets a network error alert; null data gets a
                // not-connected message. Only a non-empty list reaches dialogVideo.
                if (youtubeVideoData.getResolution() != null && !youtubeVideoData.getResolution().isEmpty()) {
                    dialogVideo(vid, postUrl, youtubeVideoData, youtubeVideoData.getResolution());
                }
                else{
                    DebugLog.log("Unknown error. Maybe that value of Youtube api is changed");
                    QBU_DialogManagerV2.showAlertDialog2(mActivity, mActivity.getString(R.string.dialog_title_network_error), 0, null);
                }
            } else {
                QBU_DialogManagerV2.showMessageDialog(mActivity, mActivity.getString(R.string.dialog_title_network_error), mActivity.getResources().getString(R.string.dialog_content_network_not_connect));
            }
        }

        @Override
        protected YoutubeVideoData doInBackground(Void... params) {
            YoutubeVideoData youtubeVideoData = null;

            // evaluateJavascript must be called on the UI thread, so the script is posted to the
            // WebView while this background thread waits on the lock. The callback notifies it to
            // end the wait early; after 10000 ms the wait ends anyway, and videoTittle[0] may
            // still be null.
            final Object lock = new Object();
            final String[] videoTittle = new String[1];
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.log("current url: " + mWebView.getUrl());
                    String getYtElemScript;
                    final String ytMobileTitleID = "\"h2.slim-video-metadata-title\"";
                    final String ytTittleID = "\"h1.ytd-video-primary-info-renderer>yt-formatted-string\"";
                    // The title element is looked up with a different CSS selector on the mobile
                    // site than on the desktop site.
                    if (mWebView.getUrl().contains("m.youtube.com"))
                        getYtElemScript = String.format("document.querySelector(%s).innerText", ytMobileTitleID);
                    else
                        getYtElemScript = String.format("document.querySelector(%s).innerText", ytTittleID);

                    DebugLog.log("jsScript: " + getYtElemScript);
                    mWebView.evaluateJavascript(getYtElemScript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            DebugLog.log("value:" + value);
                            // evaluateJavascript delivers the result as a JSON value, so a string
                            // title arrives wrapped in quotes that are stripped here.
                            videoTittle[0] = Utility.removeQuoteMark(value);
                            synchronized (lock) {
                                lock.notify();
                            }
                        }
                    });
                }
            });
            try {
                synchronized (lock) {
                    lock.wait(10000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            youtubeVideoData = PostMachine.getYoutubeVideoByHG2Video(mSettings, vid, videoTittle[0]);
            return youtubeVideoData;
        }
    }

	private void updateUrlUI( boolean isWebviewHasFocus ) {
		// True while the URL field is being edited with the keyboard up: every toolbar button and
		// the tab count are hidden and the field gets side padding. False restores them and
		// removes the padding.
		int visibility = isWebviewHasFocus ? View.GONE : View.VISIBLE;

		mAddBookmarkWebBtn.setVisibility( visibility );
		mForwardBtn.setVisibility( visibility );
		mBackwardBtn.setVisibility( visibility );
		mRefreshBtn.setVisibility( visibility );
		mAddTabBtn.setVisibility( visibility );
		mTabBtn.setVisibility( visibility );
		mTabCount.setVisibility( visibility );
		
		if( isWebviewHasFocus ) {
			int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.preference_child_padding_side);
			mUrlEditText.setPadding(padding, 0, padding, 0);
		} else {
			mUrlEditText.setPadding(0, 0, 0, 0);
		}
	}
	
	public void clearWebView() {
			// Drops the static WebView and all tabs, so the next findViews uses the inflated
			// WebView and the next init() registers it as the first tab.
			mWebView = null;

		TabView.mTabImageArrayList.clear();
	}
	
	public boolean showBrowser(int showMethod, String str) {
		// If the page view is already attached only the HappyGet button is updated. Otherwise the
		// grid or switcher is replaced by the page view, and the current WebView is checked
		// against the tab list: if the list is empty and the call came from TabView a home-page
		// tab is created; if the WebView's tab id is missing, the last tab is opened. Always
		// returns true.
		mTopBarBookmark.setSelected( false );
		mTopBarBrowser.setSelected( true );
		
		// Hide soft keyboard when we switch the view
		mUrlEditText.clearFocus();
		if( mMainlayout.findViewById(R.id.web_layout) != null ){
			if (mWebView != null)
				updateHappyGetStatus(mWebView.getUrl());
		} else {		
			if (mBookmarkLayout.getParent() != null) {
				mMainlayout.removeView(mBookmarkLayout);
			} else if (mTabviewLayout.getParent() != null) {
				mMainlayout.removeView(mTabviewLayout);
			}
			
			mMainlayout.addView(mWebLayout);
			
			if (mWebView != null) {
				if (TabView.mTabImageArrayList.size() == 0
						&& FROM_TABVIEW == showMethod) {
					createNewTab();
					loadUrlForWebView(mActivity, mWebView, mHomepageUrl);
					mUrlEditText.setText(mHomepageUrl);
				}
				else if ( TabView.mTabImageArrayList.size() > 0){
					Boolean isTabExist = false;
					TabView.WebViweTag tag = (TabView.WebViweTag) mWebView.getTag();
					if(tag != null) {
						for (int i = 0; i < TabView.mTabImageArrayList.size(); i++) {
							TabView.TabImage t = TabView.mTabImageArrayList.get(i);
							if(tag.id == t.getId()){
								isTabExist = true;
								break;
							}
						}
					}
					if(isTabExist == false){
						// Example: after TabView removed the tab being shown, its tag id no longer
						// matches any entry, so the last remaining tab is shown; from a bookmark
						// click the bookmark URL is then loaded into that tab.
						openOldTab(TabView.mTabImageArrayList.get(TabView.mTabImageArrayList.size() - 1).getId());

						if(showMethod == FROM_BOOKMARK){
							if(str != null && !str.equals("")){
								loadUrlForWebView(mActivity, mWebView, str);
								mUrlEditText.setText(str);
							}
						}
					}
				}
				updateHappyGetStatus(mWebView.getUrl());
			}
		}
		mTabCount.setText( String.valueOf(TabView.mTabImageArrayList.size()) );
		
		return true;
	}

	private void showBookmark() {
		mTopBarBookmark.setSelected( true );
		mTopBarBrowser.setSelected( false );
		
		// Does nothing if the grid is already shown. Otherwise it hides the keyboard when leaving
		// the page, detaches the page or switcher, hides the floating button and attaches the
		// grid. The adapter is reattached so the grid redraws from the current cursor.
		if( mBookmarkLayout.getParent() == null ){
			if( mMainlayout.findViewById(R.id.web_layout) != null ){
				// Hide keyboard
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(mUrlEditText.getWindowToken(), 0);
		        
				mMainlayout.removeView(mWebLayout);
			}
			else if(mTabviewLayout.getParent() != null) {
				mMainlayout.removeView(mTabviewLayout);
			}
			
		    mHappyGetBtn.setVisibility(View.GONE);
			mMainlayout.addView(mBookmarkLayout);
			
			if( mBookmarkAdapter != null )
				mBookmarkAdapter.notifyDataSetChanged();
			
			if( mBookmarkGridView != null )
				mBookmarkGridView.setAdapter(mBookmarkAdapter);
		}
	}
	
	private void showTabView(int pkgViewTagPos) {
		mTopBarBookmark.setSelected( false );
		mTopBarBrowser.setSelected( true );
		
		// Mirrors showBookmark for the switcher. The pager position is set before the layout is
		// attached, so it opens on the chosen tab.
		if(mTabviewLayout.getParent() == null){
			if( mMainlayout.findViewById(R.id.web_layout) != null ){
				// Hide keyboard
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(mUrlEditText.getWindowToken(), 0);
		        
				mMainlayout.removeView(mWebLayout);
			}
			
			else if( mBookmarkLayout.getParent() != null ) {
				mMainlayout.removeView(mBookmarkLayout);
			}
			
			mHappyGetBtn.setVisibility(View.GONE);
			mTabView.setPagerPosition(pkgViewTagPos);
			mMainlayout.addView(mTabviewLayout);
		}
	}
	
	/*
     * Add content observer for "BookMarkTable" in activity
     */
    private void registerBookmarkContentObserver() {
    	// A new observer is created on each call; with notifyForDescendants true, changes to any
    	// URI under the bookmark URI also trigger a refresh.
    	mBookmarkbserver = new BookmarkObserver();
        mActivity.getContentResolver().registerContentObserver(QGProvider.uriBookmarkweb, true, mBookmarkbserver);
    }

	protected void attachKeyboardListeners() {
		// Idempotent, so repeated init calls leave a single listener for deinit to remove.
		if (mKeyboardListenersAttached) {
			return;
		}
		mMainlayout.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);
		mKeyboardListenersAttached = true;
	}
    
    /*
     * It is a inner class for "BookMarkTable" to handle ContentObserver mechanism.
     * Requery mBookmarkCursor and call mBookmarkAdapter.notifyDataSetChanged() for BookmarkList
     */
    public class BookmarkObserver extends ContentObserver {
		/**
		 * Creates a content observer that runs {@link #onChange} on a new handler.
		 */
		public BookmarkObserver() {
			super(new Handler());
		}

		@Override
		public void onChange( boolean selfChange ) {
			super.onChange(selfChange);
			
			this.refresh();
		}
		
		private void refresh() {
			if(mBookmarkCursor != null && !mBookmarkCursor.isClosed()){
				mBookmarkCursor.requery();
				mBookmarkAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void showHappyBtn(Button happyButton) {
		// When HappyGet is disabled the button stays hidden even on a watch page. When enabled, it
		// slides up from 120 px below its place over 300 ms.
		if (mSettings.getHappyGetStatusBoolean()) {
			happyButton.setVisibility(View.VISIBLE);
			
			TranslateAnimation animation = new TranslateAnimation(0,0,120,0);
			animation.setDuration(300);//milisecond
			animation.setRepeatCount(0);
			happyButton.setAnimation(animation);
			animation.startNow();
		} else {
			happyButton.setVisibility(View.GONE);
		}		
	}

	public class BookmarkDeleteWithUrl extends AsyncTask<Void, Void, Void> {
		ProgressDialog mDialog = null;
		private String m_Url;
		
	  	public BookmarkDeleteWithUrl(String url) {
	  		// Trims one trailing slash so the delete matches how isBookmarkWeb compares. Example:
	  		// "a/b/" is stored as "a/b". The URL is SQL-escaped into the where clause in
	  		// doInBackground.
	  		if( !TextUtils.isEmpty(url) &&  url.charAt( url.length()-1 ) == '/')
	  			url = String.copyValueOf(url.toCharArray(), 0, url.length()-1 );
	  		
	  		this.m_Url = url; 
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
		protected Void doInBackground(Void... args) {
			String where = "Favorite_Web_Url=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.m_Url));
			DBUtilityAP.deleteFavoriteInfoTable(mActivity, where);
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			mDialog.dismiss();

			// Show delete message
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.deleteBookMark), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
		}
	};
	
	class MyWebViewClient extends WebViewClient {	
		 @Override         
		  public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		      return super.shouldOverrideKeyEvent(view, event);
		 }
		 
		private boolean adLinkB = false;

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			mUrlEditText.setText(url);
			mForwardBtn.setEnabled(view.canGoForward());
			mBackwardBtn.setEnabled(view.canGoBack());
			updateBookmarkBtnStatus(url);
			oldUrl = "";
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,String url) {
			final WebView wv = view;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BrowserFragment.this.shouldInterceptRequest(wv);
				}
			});

			return super.shouldInterceptRequest(wv, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (url != null) {
				updateHappyGetStatus(url);
			}
			if (mProgressBar.getVisibility() == View.VISIBLE)
				mProgressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				// Looks the bar up again if it is null. A NullPointerException, for instance when
				// no root view is set, is only logged so page loading continues.
				if (mProgressBar == null) {
					mProgressBar = (ProgressBar)mRootView.findViewById(R.id.progressBar);
				}
			
				if (mProgressBar.getVisibility() != View.VISIBLE) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
			} catch (NullPointerException e) {
				DebugLog.log(e);
			}
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Magnet links open the download dialog. A YouTube watch URL opens the resolution
			// dialog once while Parameter.outerFileLink is set, then clears it. Other schemes
			// apart from http, https, magnet and about are handed to an ACTION_VIEW intent. http
			// and https URLs are loaded through loadUrlForWebView, and true stops the WebView's
			// own load.
			if( url != null ) {
				if (url.indexOf("magnet:") == 0) {
					if (!PostMachine.checkInternetStatus(mActivity))
						DialogCollector.checkNetworkDialog(mActivity);
					else {
						DebugLog.log("url = "+url);
						if(mSettings.getAuthId() != null)
							mSettings.getAuthId().length();
						dialog(url,null);
					}
				}
				else if (url.contains("youtube.com") && url.contains("watch?") && url.contains("v=") ) {
					if( Parameter.outerFileLink != null ) {
						
						String vid = Utility.getVidByUrlWithMobileWatchUrl(url);
						mSettings.setVid(vid);
						showHGResolutionDialog();
						Parameter.outerFileLink = null;
					}
				}
				
				// the next url after this popup link is not loaded
				if (url.contains("p.qiyou.com/popup.php?") ){
							adLinkB = true;
				} else {
							if (adLinkB == false) {		
								updateBookmarkBtnStatus(url);
								if( !url.contains("magnet:") && !url.startsWith("about:") ){
									try{
										// Example: a tel: or market-style link starts an activity
										// and returns true; if no activity can handle it the
										// exception is swallowed and true still keeps the WebView
										// on its page.
										if( !url.startsWith("http://") && !url.startsWith("https://") ){
											Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
											startActivity(in);
											return true;
										}
									}catch( Exception e ){
										return true;
									}
									mUrlEditText.setText(url);
									loadUrlForWebView(mActivity, mWebView, url);
								}
							}
							adLinkB = false;
				}
		
				// Only about: URLs are left to the WebView itself, and a null URL is blocked by
				// returning true.
				if( url.startsWith("about:") )
					return false;
				else
					return true;
			}
			
			return true;
	     }

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			final SslErrorHandler handler_ = handler;
			
			// Use mActivity won't cause fail to show this dialog.
			QBU_DialogManagerV2.showAlertDialog3(mActivity, "", mActivity.getResources().getString(R.string.webview_ignore_ssl_msg), -1, false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler_.proceed();
				}
			}, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler_.cancel();
				}
			}, null, true, true);
		}
	}

		/**
		 * Acts only for the WebView currently shown and only when its URL differs from oldUrl.
		 * Example: the dozens of subresource requests of one page each call this, but only the
		 * first updates the bookmark button, the HappyGet button and the URL field. The posted
		 * text update checks again that the view is still current.
		 */
		public void shouldInterceptRequest(WebView view) {
			if(view != null && mWebView != null){
				if (view.equals(mWebView)) {
					try {
						if( mWebView != null ) {
							final WebView webView = mWebView;
							String weblinkUrl = webView.getUrl();
							String oldUrl = this.oldUrl;
							if (weblinkUrl != null && (oldUrl == null || oldUrl.isEmpty() || !oldUrl.equals(weblinkUrl))) {
								DebugLog.log("shouldInterceptRequest oldUrl :"+ oldUrl);
								this.oldUrl = weblinkUrl;
								updateBookmarkBtnStatus(weblinkUrl);
								updateHappyGetStatus(weblinkUrl);
								final String finalCurl = weblinkUrl;
								mUrlEditText.post(new Runnable() {
									@Override
									public void run() {
										if(view.equals(mWebView)) {
											DebugLog.log("shouldInterceptRequest setText 1 :" + finalCurl);
											mUrlEditText.setText(finalCurl);
										}
									}
								});
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}

	/**
	 * Last URL synced by shouldInterceptRequest; doUpdateVisitedHistory empties it to force the
	 * next sync.
	 */
	private String oldUrl = "";

	/**
	 * Given to SelectFolderFragment as its upload handler. Only when both "IsDsEnable" and
	 * "IsDsAuthIdValid" are true does it start GetHgDsDataToDB; a missing key reads as false.
	 */
	private Handler addTaskUrlHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			Bundle bd = msg.getData();
			Boolean isDsEnable = bd.getBoolean("IsDsEnable");
			Boolean isDsAuthIdValid = bd.getBoolean("IsDsAuthIdValid");
			
			if(isDsEnable && isDsAuthIdValid) {
				GetHgDsDataToDB thread = new GetHgDsDataToDB(mActivity, mSettings,2000);
				thread.get();
			}
		}
				
	};
}
