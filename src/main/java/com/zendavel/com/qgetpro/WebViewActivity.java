/*
 * Hosts the app's main screen: a sliding menu plus one content panel at a time, chosen from an
 * embedded browser, a download status pager, a favorites grid and a tab switcher, each swapped in
 * and out of mainlayout. Browser navigation runs through MyWebViewClient. Magnet links and page
 * downloads open a confirm dialog that posts a Ds download, while mobile video watch URLs store
 * the video id in settings and reveal the draggable testBtn, whose click fetches the available
 * qualities in the background and offers them in a dialog. Favorites go through the QGProvider
 * content provider with a thumbnail captured from the page, and a ContentObserver requeries the
 * grid's cursor whenever they change. Tabs are WebViews held in TabView's static list, and the
 * activity keeps swapping its static webView field to whichever tab is current. Notification
 * services are started and stopped as the download panel is shown or hidden, and a broadcast
 * receiver switches the download views by a status code.
 */
package com.zendavel.com.qgetpro;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.datatype.YoutubeVideoData;
import com.zendavel.com.qgetpro.datatype.BookmarkTaskInfo;
import com.zendavel.com.qgetpro.httputil.admin.EnableLoginMachine;
import com.zendavel.com.qgetpro.httputil.dshttputil.UploadBtFileTask;
import com.zendavel.com.qgetpro.utility.DialogCollector;
import com.zendavel.com.qgetpro.utility.GetHgDsDataToDB;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.PostMachine;
import com.zendavel.com.qgetpro.utility.SlideMenuView;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.com.qgetpro.webview.TabView;
import com.zendavel.com.qgetpro.login.common.SystemConfig;
import com.zendavel.com.qgetpro.content.dshgview.DownloadStatusView;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class WebViewActivity extends SlidingFragmentActivity {
	protected static final String viewPage = "viewPage";
	/**
	 * The WebView currently attached to webLayout. It is static and is reassigned by createNewTab
	 * and openOldTab, so every listener that reads this field acts on whichever tab is current
	 * when it runs, not on the WebView it was first attached to.
	 */
	private static WebView webView;
	private Button add_favorita_web;
	private EditText urlEditText;
	private Button backwardBtn;
	private Button forwardBtn;
	private Button refreshBtn;
	private Button testBtn;
	
	/**
	 * Favorite URLs loaded from the database, reloaded in onResume and again on every
	 * isFavoriteWeb call.
	 */
	private static ArrayList<String> favoriteLinkAryList = null;
	protected static final String webLink = "webLink";
	/**
	 * Count of unfinished download tasks shown over the download button; it is set in findViews
	 * and hidden whenever the count is zero.
	 */
	public static TextView badgeNum = null;
	private CharSequence mTitle;
	/**
	 * Intent extra key whose value, View_Ds, View_Browser or View_Favorite, picks the panel that
	 * onCreate or onNewIntent shows.
	 */
	protected static final String curView = "curView";
	protected static final String View_Ds = "Ds";
	protected static final String View_Browser = "Browser";
	protected static final String View_Favorite = "Favorite";
	GlobalSettingsApplication settings = null;
	/**
	 * Tags that setViewStringTag puts on the panel layouts; the hierarchy listener in onCreate
	 * compares against them to swap notification services and to pause or resume the WebView as
	 * panels come and go.
	 */
	private static final String VIEW_TAG_PAGER = "PAGER";
	private static final String VIEW_TAG_BROWSER = "BROWSER";
	private static final String VIEW_TAG_FAVORITE = "FAVORITE";
	/** RequestCode of selecting upload BT file **/
	private static final int SELECTATTACHEDFILE_RESULT_CODE = 5;
	
	protected static final int MENU_ABOUT = 1;
	protected static final int MENU_Quit = 2;
	/**
	 * Edge in pixels of the square favorite thumbnail. FavoriteCapture scales the capture to this
	 * width, and MyFavoriteAdapter rebuilds a Favorite_Size by Favorite_Size ARGB_8888 bitmap from
	 * the stored bytes, so both sides depend on this one value.
	 */
	protected static final int Favorite_Size = 200;
	
	//slidingMenu
	public static final String EXTRA_TITLE = "com.devspark.sidenavigation.sample.extra.MTGOBJECT";
	public static final String EXTRA_RESOURCE_ID = "com.devspark.sidenavigation.sample.extra.RESOURCE_ID";
	public static final String EXTRA_MODE = "com.devspark.sidenavigation.sample.extra.MODE";

	private String authSid = "";
	Context m_context = null;
	private RelativeLayout webviewlayout = null;
	private RelativeLayout mainlayout = null;

	private ImageView icon;
	/**
	 * Drag state for testBtn: lastX and lastY hold the previous raw touch point for each move
	 * step, ori_X and ori_Y hold the touch-down point, and the ori_ bounds hold the button's place
	 * at touch-down so a tap can put it back.
	 */
	private int lastX;
	private int lastY;
	
	private int ori_left;
	private int ori_right;
	private int ori_top;
	private int ori_bottom;
	private int ori_X;
	private int ori_Y;
	
	
	/**
	 * Values for the from argument of showBrowser. FROM_TABVIEW lets it open a fresh tab when none
	 * is left, FROM_FAVORITE lets it load the favorite link into a reopened tab, and LOAD_URL only
	 * switches panels.
	 */
	private static final int FROM_TABVIEW = 1;
	private static final int LOAD_URL = 2;
	private static final int FROM_FAVORITE = 3;
	
	private GridView mfavoriteGridView = null;
	private MyFavoriteAdapter m_favoriteadapter;
	private Cursor m_favoritecur = null;
	/**
	 * Observer registered in onCreate and unregistered in onDestroy; it requeries m_favoritecur so
	 * the grid follows database changes.
	 */
	private MyFavoriteObserver m_favoriteobserver;
	
	/**
	 * Pager page name from the viewPage extra; showDsStatus applies it once and then sets it back
	 * to null.
	 */
	private String pageSelectString = null;
	
	private MyBroadcastReceicer myBroadcastReceicer = null;
	
	private LinearLayout viewpagerStatusLayout = null;
	private LinearLayout favoriteLayout = null;
	private RelativeLayout tabviewLayout = null;
	private RelativeLayout webLayout = null;
	private RelativeLayout webLayoutHeader = null;
	private RelativeLayout webLayoutBottom = null;
	
	private View slideMenuLayout = null;
	
	protected static final String ds = "downloadStation"; 
	protected static final String hg = "happyGet"; 
	
	// dialog content view
	private View dialogContent = null;

	private ImageButton topBarFavorite = null;
	private ImageButton topBarBrowser = null;
	private ImageButton topBarDownload = null;
	private ImageButton slide_btn = null; 
	private Button tabButton = null;
	private Button addTabButton = null;
	
	/**
	 * Handler that DownloadStatusView receives in init and uses to ask for a badge refresh.
	 */
	public Handler badgeHandler = null;
	
	
	private TextView nas_title = null;
	

	private ActionBar actionBar;
	
	public TabView mTabView = null;
	
	private Bundle mBundle = null;
	
	/**
	 * Static so the static MyBroadcastReceicer can reach it; it stays null until init builds it,
	 * and until then broadcasts are ignored.
	 */
	private static DownloadStatusView downloadStatusView = null;
	private int m_delayTime = 10 * 1000;

	/**
	 * Start page for new tabs; onCreate replaces this default with
	 * GuideActivity.getGoogleUrlByLanguage() before anything is loaded.
	 */
	private String googleUrl = "https://www.google.com/?hl=en";
	
	private TextView tabCount = null;
	
	public Handler tabviewHandler = null;
	public int  webViewCount = 0;
	private static final String VIEW_TAG_TAB = "TAB";
	/**
	 * Keys and values of the Bundle that TabView sends to tabviewHandler: TAB holds the action,
	 * and ID holds the tab id for OPEN_OLD_TAB. Any action not matched there, SHOW_BROWSER
	 * included, only reapplies setWebClient.
	 */
	private static String TAB = "tab";
	private static String OPEN_OLD_TAB = "openOldTab";
	private static String OPEN_NEW_TAB = "openNewTab";
	private static String SHOW_BROWSER = "showBrowser";
	private static String OPEN_NEW_ABOUTBLANK = "aboutblank";
	private static String ID = "id";
	
	
	/**
	 * Attached to every tab's WebView (here in setListener and again in createNewTab), so a
	 * download a page starts goes to the Ds confirm dialog rather than to the WebView; when
	 * offline only the network dialog appears.
	 */
	public DownloadListener webviewDownloadListener = new DownloadListener() {

		@Override
		public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			if (!PostMachine.checkInternetStatus(m_context)) {
				DialogCollector.chkNetworkDialog(m_context);
			} else {
				PostDataType [] postAryObj = PostMachine.getPostParamAry(url, 10, settings.getAuthId());
				dialog(url,postAryObj);
			}
		}
		
	};
	
	@Override
	protected void onStart() {

		super.onStart();
		
		 // Refresh the badge each time the activity becomes visible, using the total count of
		 // unfinished Ds and Hg tasks.
		 int UnFinishedTaksCnt = DBUtilityAP.getUnFinishedTaksCnt(this);
	     if(UnFinishedTaksCnt==0) {
	    	 badgeNum.setVisibility(View.GONE);
	     }
	     else {
	    	 badgeNum.setVisibility(View.VISIBLE);
	    	 badgeNum.setText(String.valueOf(UnFinishedTaksCnt));
	     }
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Handles the same extras as onCreate for an activity that is already running, so an
		// incoming link or view request reuses the open tabs instead of rebuilding the screen.
		mBundle = intent.getExtras();
		if(mBundle!=null) {
		    String viewStr = mBundle.getString(curView);
			if(viewStr!=null) {
				if(viewStr.equals(View_Browser)) {
					 String weblink = mBundle.getString(webLink);
					 if(weblink!=null) {
					 	// An empty link falls back to a fixed page, shown in both the WebView and
					 	// the URL bar.
					 	if(weblink.equals("")) {
					 		webView.loadUrl("http://www.yimuhe.com/file-785704.html"); 
					 		urlEditText.setText("http://www.yimuhe.com/file-785704.html");
					 	}
				 		else {
							if(!weblink.contains("http://") && !weblink.contains("https://") && weblink.indexOf("magnet:")!=0)
								weblink = "http://"+weblink;
							// Magnet links are offered as a Ds download, and outerFileLink is
							// cleared whether or not the network was up.
							if(weblink.indexOf("magnet:")==0) {
								if(!PostMachine.checkInternetStatus(m_context)) {
									DialogCollector.chkNetworkDialog(m_context);
								}
								else {
									PostDataType [] postAryObj = PostMachine.getPostParamAry(weblink, 10, settings.getAuthId());
									dialog(weblink,postAryObj);
								}
								Parameter.outerFileLink = null;
							}
					 		webView.loadUrl(weblink);
							urlEditText.setText(weblink);
					 	}
					 }
					 showBrowser(LOAD_URL,null);
				}//end,if(viewStr.equals(View_Browser))
				else if(viewStr.equals(View_Ds)) {
					// Read before showDsStatus, which consumes pageSelectString to pick the pager
					// page.
					pageSelectString = mBundle.getString(viewPage);
					showDsStatus();
					Intent in = new Intent(this,ServiceNotifyForDLView.class);
					startService(in);
				}
				else if(viewStr.equals(View_Favorite)) {
					showFavorite();
				}
		   }//if(viewStr!=null) {
		   // Clearing the extras keeps the same request from being acted on twice.
		   mBundle.clear();
		}//if(mBundle!=null) {
	}//end, onNewIntent
	
	@Override
    protected void onResume() {
    	super.onResume();
    	//Refresh the name of the selected NAS.
     	nas_title.setText(settings.getNasName());
		// Selecting the title lets a long NAS name scroll as a marquee when the layout enables it.
		nas_title.setSelected(true);
     	
		SystemConfig.updateNetworkInfo(m_context);
		if(!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) {
			Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
		}
		
		// Resume the current tab's WebView, which onStop paused.
		webView.onResume();
		
		//Get information of "Favorite links" from database.
		favoriteLinkAryList = DBUtilityAP.getFavoriteLink(this);
		// While the download panel is the selected one, the view-specific notification service
		// takes over from the general one; onStop reverses this.
		if(topBarDownload.isSelected()) {
		   Intent in = new Intent(this,ServiceNotify.class);
		   stopService(in);
		   in = new Intent(this,ServiceNotifyForDLView.class);
		   startService(in);
		}
    }//end, onResume
	
	@Override
	protected void onStop() {
		// Stop the download-view service and pause the page; if the download panel was showing,
		// the general ServiceNotify is started to keep notifying while the activity is hidden.
		Intent in = new Intent(this,ServiceNotifyForDLView.class); 
		stopService(in);
		webView.onPause();
		if(topBarDownload.isSelected()) {
		  in = new Intent(this,ServiceNotify.class);
		  startService(in);
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregister what onCreate registered: the download status receiver and the favorites
		// observer.
		if(myBroadcastReceicer!=null)
		  unregisterReceiver(myBroadcastReceicer);
		if(m_favoriteobserver!=null) {
			getContentResolver().unregisterContentObserver(m_favoriteobserver);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back only steps through the history when the WebView has focus and can go back;
		// otherwise the activity finishes.
		if(webView.isFocused() && webView.canGoBack()) {
			webView.goBack();
			// After going back, the URL decides whether testBtn slides in for a video watch page,
			// or is hidden when the URL has neither youtube.com nor v= in it. The button changes
			// are posted to run after the current event.
			String m_url = webView.getUrl();
			//show hidden happy get button if needed
			if( ( m_url.contains("youtube.com") && m_url.contains("v=") == true ) 
					&& (this.testBtn.getVisibility()!=View.VISIBLE)) {
				this.testBtn.post(new Runnable() {
					@Override
					public void run() {
						showHappyBtn(testBtn);
					}
				});
			}//end,if
			
			if( ( m_url.contains("youtube.com") == false && m_url.contains("v=") == false ) 
					&& (this.testBtn.getVisibility()==View.VISIBLE)) {
				this.testBtn.post(new Runnable() {
					@Override
					public void run() {
						testBtn.setVisibility(View.GONE);
					}
				});
			}//end,if
			
		}
		else {
			super.onBackPressed();
		    finish();
		}
	}
	
	
	/**
	 * Get the themed context of the action bar.
	 *
	 * @return the action bar's themed context, or this activity before API 14
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Context getActionBarThemedContextCompat() {
        // Chooses the themed context of the action bar on API 14 and later, and this activity on
        // older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getActionBar().getThemedContext();
        } else {
            return this;
        }
    }
	
	public void registerBroadCast() {
	    // Broadcast action sent with a status extra; MyBroadcastReceicer maps it onto the download
	    // views. Registered here and unregistered in onDestroy.
	    final String showDsStatusStr = "tw.android.DS_VIEW_BROADCAST";
	    IntentFilter itFilter = new IntentFilter(showDsStatusStr);
	    myBroadcastReceicer = new MyBroadcastReceicer();
	    this.registerReceiver(myBroadcastReceicer, itFilter);
	}
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here. findViews must run before setWebClient and setListener because both
		// use the views it looks up. The start page loads before init so the first WebView already
		// has content when TabView records it as the first tab.
		m_context = this;
		setContentView(R.layout.webview_activity);
		//Get support acitonbar
		actionBar = getSupportActionBar();
		
		//Register broadcast for the noification of download status
		registerBroadCast();
		registerFavoriteContentObserver();
		
		icon = (ImageView)findViewById(android.R.id.icon);
		settings = (GlobalSettingsApplication)getApplication();
		authSid = settings.getAuthId();
		
		findViews();
		setWebClient(webView);
		setListener();
	
		Bundle bundle = getIntent().getExtras();

		googleUrl = GuideActivity.getGoogleUrlByLanguage();
	
		// With no link extra the first tab opens the start page.
		if(bundle==null || bundle.getString(webLink)==null) {
			webView.loadUrl(googleUrl);
			urlEditText.setText(googleUrl);
		}
		
		// init has to run before showBrowser, showDsStatus or showFavorite, because it creates the
		// download pager, the tab view and the panel tags those methods rely on.
		init();
		if (bundle !=null ) {
		    String view = bundle.getString(curView);
		    if(view!=null) {
			   if(view.equals(View_Browser)) {
				  String weblink = bundle.getString(webLink);
				  if(weblink!=null) {
				     if(weblink.equals("")) {
					   webView.loadUrl("http://www.yimuhe.com/file-785704.html");
					   urlEditText.setText("http://www.yimuhe.com/file-785704.html"); 
				     }
				     else {
					    if(!weblink.contains("http://") && !weblink.contains("https://") && weblink.indexOf("magnet:")!=0)
					    	weblink = "http://"+weblink;

						// For a link that came from outside the app: outerFileLink is cleared
						// after the network dialog, after a magnet download offer, or for a
						// .torrent link. Any other link leaves it set, so shouldOverrideUrlLoading
						// can still act on it if it turns out to be a video watch URL.
						if (Parameter.outerFileLink != null) {
							if(!PostMachine.checkInternetStatus(m_context)) {
								DialogCollector.chkNetworkDialog(m_context);

								Parameter.outerFileLink = null;
							}
							else if(weblink.indexOf("magnet:")==0) {
								PostDataType [] postAryObj = PostMachine.getPostParamAry(weblink, 10, settings.getAuthId());
								dialog(weblink,postAryObj);

								Parameter.outerFileLink = null;
							}
							else if(weblink.contains(".torrent")) {
								Parameter.outerFileLink = null;
							}
						}//if(Parameter.outerFileLink != null) {
						webView.loadUrl(weblink);
					    urlEditText.setText(weblink);  

				     }
				  }
				  else {
					  	String gUrl = googleUrl;
				     	webView.loadUrl(googleUrl);
				     	urlEditText.setText(googleUrl);
				  }
				  showBrowser(LOAD_URL,null);
			   }//end,if(view.equals(View_Browser))
			   else if(view.equals(View_Ds)) {
				  pageSelectString = bundle.getString(viewPage);
				  showDsStatus();
			   }
			   else if(view.equals(View_Favorite)) {
				  showFavorite();
			   }
		    }
		    
		} // end, if (bundle !=null )
		
		PostMachine.checkInternetStatus(this);
		Utility.getScreenDPI(this);

		// Panel swaps drive side effects. Adding the download pager replaces ServiceNotify with
		// ServiceNotifyForDLView, and removing it does the opposite. Removing the browser panel
		// pauses the current WebView, and adding it back resumes it.
		mainlayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewRemoved(View parent, View child) {
				if(child.getTag().toString().equals(VIEW_TAG_PAGER)) {
					Intent in = new Intent(WebViewActivity.this, ServiceNotifyForDLView.class);
					stopService(in);

					in = new Intent(WebViewActivity.this, ServiceNotify.class);
					startService(in);
				}
				if(child.getTag().toString().equals(VIEW_TAG_BROWSER)) {
					webView.onPause();
				}
			}//end, onChildViewRemoved
			
			@Override
			public void onChildViewAdded(View parent, View child) {
				
				if(child.getTag() != null) {
					if(child.getTag().toString().equals(VIEW_TAG_PAGER)) {
						Intent in = new Intent(WebViewActivity.this, ServiceNotify.class);
						stopService(in);
						
						in = new Intent(WebViewActivity.this, ServiceNotifyForDLView.class);
						startService(in);
						// The first time the Ds panel is entered, the pager slides by itself after
						// 2000 ms.
						if(DBUtilityAP.isFirstEnterDs(m_context))
							downloadStatusView.autoSlide(2000);
					}
					if(child.getTag().toString().equals(VIEW_TAG_BROWSER)) {
						webView.onResume();
					}
				}
			}
		});
	}//end, onCreate()
	
	
	private void findViews() {
		// favoriteLayout and slideMenuLayout are built apart from the activity layout and attached
		// later; every other view comes from webview_activity.
		favoriteLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.favorite, null);
		
		slideMenuLayout = new SlideMenuView(this).getView();
		
		//generate the actionbarView
		webviewlayout = (RelativeLayout)findViewById(R.id.webviewlayout);
		
		topBarFavorite =  (ImageButton) webviewlayout.findViewById(R.id.action_favorite);
		topBarBrowser =  (ImageButton) webviewlayout.findViewById(R.id.apple);
		topBarDownload =  (ImageButton) webviewlayout.findViewById(R.id.action_dsstatus);
		slide_btn = (ImageButton) webviewlayout.findViewById(R.id.webview_slide_btn);
	
		badgeNum = (TextView) webviewlayout.findViewById(R.id.badgeNum);
		nas_title = (TextView) webviewlayout.findViewById(R.id.nas_title);
	
		
		mainlayout = (RelativeLayout)findViewById(R.id.mainweblayout);
	
		webLayout = (RelativeLayout)findViewById(R.id.web_layout);
		
		
		webView = (WebView)findViewById(R.id.download_webview);
		
		add_favorita_web = (Button)findViewById(R.id.feedButton);
		urlEditText = (EditText) findViewById(R.id.simpleSearchBar);
		forwardBtn = (Button)findViewById(R.id.forward_button);
		backwardBtn = (Button)findViewById(R.id.backward_button);
		refreshBtn = (Button)findViewById(R.id.refreash_button);
		testBtn = (Button)findViewById(R.id.testButton);
		// testBtn stays hidden until a video watch page is detected, and tabCount starts at 1 for
		// the WebView from the layout, which init registers as the first tab.
		testBtn.setVisibility(View.GONE);
		tabButton = (Button)findViewById(R.id.tab_button); 
		tabCount = (TextView)findViewById(R.id.tabCount);
		tabCount.setText("1");
		
		webLayoutHeader = (RelativeLayout)findViewById(R.id.web_layout_header);
		webLayoutBottom = (RelativeLayout)findViewById(R.id.web_layout_bottom);
		
		addTabButton = (Button)findViewById(R.id.add_tab_button);
	}
	
	 
	private void init() {
		
        // Builds the favorites grid over a raw cursor, then the badge and tab handlers, then the
        // views that take them. Each handler has to exist before the DownloadStatusView or TabView
        // constructor that receives it.
        m_favoritecur = getFavoriteTaskInfoData();
        m_favoriteadapter = new MyFavoriteAdapter(m_context,m_favoritecur);
        
        mfavoriteGridView = (GridView)favoriteLayout.findViewById(R.id.FavoriteGridView);
        mfavoriteGridView.setAdapter(m_favoriteadapter);
        
        nas_title.setText(settings.getNasName());
		nas_title.setSelected(true);
		
        
        mfavoriteGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				MyFavoriteViewTag myFavoriteViewTag = (MyFavoriteViewTag)v.getTag();
				
				String weblink = myFavoriteViewTag.UrlText;
				if(weblink.equals("")) {
					webView.loadUrl("http://www.yimuhe.com/file-785704.html"); 
		 			urlEditText.setText("http://www.yimuhe.com/file-785704.html");
				}
				else {
					if(!weblink.contains("http://") && !weblink.contains("https://"))
						weblink = "http://"+weblink;
					webView.loadUrl(weblink);
					urlEditText.setText(weblink);
				}
				showBrowser(FROM_FAVORITE,weblink);
			}
        });
        
        mfavoriteGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Long press asks for confirmation, then deletes by the row id in the background;
				// the content observer refreshes the grid once the row is gone. Returning true
				// keeps a normal click from firing as well.
				MyFavoriteViewTag myFavoriteViewTag = (MyFavoriteViewTag)v.getTag();
				
			    android.app.AlertDialog.Builder dialog = new  android.app.AlertDialog.Builder(m_context);  
				  dialog.setTitle(getResources().getString(R.string.delete)); 
				  dialog.setMessage(getResources().getString(R.string.confrimDelete));  
				  dialog.setPositiveButton(getResources().getString(R.string.delete) , new DialogInterface.OnClickListener() {  
				   @Override
				   public void onClick(DialogInterface dialog, int which) {
				    //Delete in the back.
					 new FavoriteDelete(myFavoriteViewTag.id).execute();
				   }  
				  });  
				  dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {  
				   @Override  
				   public void onClick(DialogInterface dialog, int which) {  
				   }  
				  });
				  dialog.show();
				  return true;
			}
        });
        
        badgeHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The badge counts only the task kinds that exist. Ds tasks alone count only Ds,
				// Hg tasks alone count only Hg, and both count the total. With neither, the count
				// stays 0 and the badge is hidden.
				int UnFinishedTaksCnt = 0;
				if(DownloadStatusView.HAS_DS_TASK==true && DownloadStatusView.HAS_HG_TASK==false)
				   UnFinishedTaksCnt = DBUtilityAP.getUnDsFinishedTaksCnt(m_context);
				else if(DownloadStatusView.HAS_DS_TASK==false && DownloadStatusView.HAS_HG_TASK==true)
				   UnFinishedTaksCnt = DBUtilityAP.getUnHgFinishedTaksCnt(m_context);
				else if(DownloadStatusView.HAS_DS_TASK==true && DownloadStatusView.HAS_HG_TASK==true)
				   UnFinishedTaksCnt = DBUtilityAP.getUnFinishedTaksCnt(WebViewActivity.this);
				
				if(UnFinishedTaksCnt==0) {
			    	 badgeNum.setVisibility(View.GONE);
			    }
				else {
			    	 badgeNum.setVisibility(View.VISIBLE);
			    	 badgeNum.setText(String.valueOf(UnFinishedTaksCnt));
			    }
			}//end, handleMessage
        	
        };
		downloadStatusView = new DownloadStatusView(m_context, mainlayout, badgeHandler, this.settings,this);
		viewpagerStatusLayout = (LinearLayout) downloadStatusView.getView();
		viewpagerStatusLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
		tabviewHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				// Every branch below ends with the tab count update and showBrowser(FROM_TABVIEW),
				// so any choice made in the tab view brings the browser back. New tabs, whatever
				// their source, open the start page.
				if(bundle.getString(TAB).equals(OPEN_OLD_TAB)) {
				     int id = bundle.getInt(ID);
				     openOldTab(id);
				}
				else if(bundle.getString(TAB).equals(OPEN_NEW_TAB)) {
					createNewTab();
					webView.loadUrl(googleUrl);
					urlEditText.setText(googleUrl);
				}
				else if(bundle.getString(TAB).equals(OPEN_NEW_ABOUTBLANK)) {
					createNewTab();
					webView.loadUrl(googleUrl);
					urlEditText.setText(googleUrl);
				}
				else {
					setWebClient(webView);
				}
				tabCount.setText(String.valueOf(TabView.mTabImageArrayList.size()));
				showBrowser(FROM_TABVIEW,null);
			}
			
		};
		mTabView = new TabView(this, m_context, tabviewHandler, addTabButton);
		tabviewLayout = (RelativeLayout) mTabView.getView();
		tabviewLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Records the layout's WebView as the first tab, so TabView's list is never empty right
		// after init.
		mTabView.createNewTab(webView);
		
		//sliding menu
		setBehindContentView(slideMenuLayout);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// Runs last because it needs all four panel layouts, and the last of them, tabviewLayout,
		// is created just above.
		setViewStringTag();
	} //end, init
	
	@SuppressWarnings("deprecation")
	private void createNewTab() {
		 
		 ((ViewGroup) webView.getParent()).removeView(webView);
		 webView = new WebView(m_context);
		 webView.setDownloadListener(webviewDownloadListener);
		 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		 layoutParams.addRule(RelativeLayout.BELOW, webLayoutHeader.getId());
		 layoutParams.addRule(RelativeLayout.ABOVE, webLayoutBottom.getId());
		 webLayout.addView(webView, layoutParams);
		 setWebClient(webView);
		 mTabView.createNewTab(webView);
		
	}
	
	private void openOldTab(int id) {
		 // Finds the tab with this id in TabView's list by linear search. It swaps that tab's
		 // WebView into webLayout and resumes it, then restores the URL bar, the favorite state
		 // and the back and forward buttons. With no match, nothing changes.
		 TabView.TabImage tabImage;
		 for(int i = 0; i < TabView.mTabImageArrayList.size(); i++) {
			 tabImage = TabView.mTabImageArrayList.get(i);
			 if(id == tabImage.getId()) {
				 webLayout.removeView(webView);
				 webView = tabImage.getWebview();
				 webView.onResume();
				 webLayout.addView(webView);
				 
		         if(webView!=null && webView.getUrl()!=null) {
		          urlEditText.setText(webView.getUrl());
		          if(isFavoriteWeb(webView.getUrl())) {
		          
		          this.add_favorita_web.post(new Runnable() {

			        @Override
			        public void run() {
				      add_favorita_web.setSelected(true);
			        }
		          });

		          }
		          else {
		        	  this.add_favorita_web.post(new Runnable() {

				        @Override
				        public void run() {
					      add_favorita_web.setSelected(false);
				        }
			          });
		          }
		        }
		        else {
		          // A tab that has not loaded anything yet shows about:blank in the URL bar.
		          urlEditText.setText("about:blank");
		        }
		 
				 if(webView.canGoForward()) 
					 forwardBtn.setEnabled(true);
				 else 
					 forwardBtn.setEnabled(false);
				 
				 if (webView.canGoBack()) 
					 backwardBtn.setEnabled(true);
				 else 
					 backwardBtn.setEnabled(false);
				 
				 break;
			 }
		 }
	}
	
	private void setViewStringTag() {
		// These tags are what the hierarchy listener in onCreate tests; a panel without a tag is
		// skipped in onChildViewAdded.
		viewpagerStatusLayout.setTag(VIEW_TAG_PAGER);
		webLayout.setTag(VIEW_TAG_BROWSER);
		favoriteLayout.setTag(VIEW_TAG_FAVORITE);
		tabviewLayout.setTag(VIEW_TAG_TAB);
	}
	
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebClient(WebView w) {
		// Applied to each new tab's WebView and again for unknown tab actions. Since
		// clearCache(true) is called here, every such call empties the WebView cache, which is
		// shared across the app's WebViews.
		WebSettings websettings = w.getSettings();
		websettings.setSupportZoom(true);
		websettings.setJavaScriptEnabled(true);
		websettings.setJavaScriptCanOpenWindowsAutomatically(false);
		websettings.setPluginsEnabled(true); 
		
		websettings.setBuiltInZoomControls(true);
		
		websettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		
		//remove cache 
		w.clearCache(true);
		
		//Enables using the wide viewport of the WebView
		websettings.setUseWideViewPort(true);
		
		//Sets whether the WebView loads pages in overview mode
		websettings.setLoadWithOverviewMode(true);

		//Sets whether the Application Caches API is enabled.
		websettings.setAppCacheEnabled(true);

		//Sets whether the database storage API is enabled.
		websettings.setDatabaseEnabled(true);

		//Sets whether the DOM storage API is enabled.
		websettings.setDomStorageEnabled(true);
		
		w.setWebChromeClient(new WebChromeClient() {
		});

		// Each WebView gets its own client instance, so the adLinkB state in MyWebViewClient is
		// kept per tab.
		w.setWebViewClient(new MyWebViewClient());
	} //end, setWebClient

	
	private void setListener() {
		urlEditText.setOnEditorActionListener(new EditText.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
			    if(actionId==EditorInfo.IME_NULL) {
					InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(urlEditText.getWindowToken(),0);
					//Get editbox value
					String weblink = urlEditText.getText().toString();
					//Navigate to specific site
					if(weblink.equals("")) {
						webView.loadUrl("http://www.yimuhe.com/file-785704.html"); 
			 			
					}
					else {
						if(!weblink.contains("http://") && !weblink.contains("https://") && !weblink.contains("ftp://"))
						  weblink = "http://"+weblink;
						if(!weblink.contains("ftp://"))
						  webView.loadUrl(weblink);
					}
					// Drop the focus from the url bar.
					urlEditText.clearFocus();
				    handled = true;
			    }//end,if(actionId==EditorInfo.IME_NULL) 
				return handled;
			}//end, onEditorAction()
			
		});
		
		//auto select all when get focus
		urlEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Select-all is turned on at the first touch, so tapping the bar selects the whole
				// URL for quick replacement.
				urlEditText.setSelectAllOnFocus(true);
				return false;
			}
			
		});
		
		
		add_favorita_web.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's selected state marks the page as a favorite. It flips right away,
				// and then the bookmark is either captured or deleted by URL in the background.
				if(!add_favorita_web.isSelected()) {  
					add_favorita_web.setSelected(true);
					new FavoriteCapture().execute(); 
				}//end, if
				else {
					add_favorita_web.setSelected(false);
					String weblink = urlEditText.getText().toString();
					new FavoriteDeleteWithUrl(weblink).execute();
				}
			} //end onClick
			
		});

		// Only the layout's first WebView is set up here; later tabs get the listener in
		// createNewTab.
		webView.setDownloadListener(webviewDownloadListener);
		
		backwardBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		
		
		forwardBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!urlEditText.getText().equals(""))
				   webView.reload();
			}
		});
		
	
		topBarDownload.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				showDsStatus();
			}
		});
		
		topBarBrowser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showBrowser(LOAD_URL,null);
			}
		});
		
		topBarBrowser.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long press on the browser button reads every row of five provider tables through
				// seeDB.
				seeDB();
				return true;
			}
			
		});
		
		topBarFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFavorite();
			}
		});
		
		slide_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the menu slides so it does not cover the menu.
				InputMethodManager imm = (InputMethodManager)m_context.getSystemService(INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(urlEditText.getWindowToken(),0);
				
				toggle();
			}
		});  
		
		//auto adjust happy get btn position
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Drag bounds for testBtn: the full screen width, and the screen height minus 50 pixels.
		int screenWidth  =  dm.widthPixels;
		int screenHeight = dm.heightPixels-50;
		// Dragging moves testBtn by the change in raw touch position, clamped to the bounds. For
		// example, a 100-pixel-wide button moved so its right edge would be 1100 on a 1080-pixel
		// screen is set to right 1080, left 980. On release, a move of more than 10 pixels on
		// either axis consumes the event so no click fires. A smaller move restores the touch-down
		// bounds and returns false, so the click goes ahead.
		testBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean retVal = false;
				switch(event.getAction()) {
				  case MotionEvent.ACTION_DOWN: { 
					   testBtn.requestFocus();
					   lastX = (int)event.getRawX();
					   lastY = (int)event.getRawY();
					   
					   ori_X = (int)event.getRawX();
					   ori_Y = (int)event.getRawY();
					   
					   ori_left = v.getLeft();
					   ori_top = v.getTop();
					   ori_right = v.getRight();
					   ori_bottom = v.getBottom();
					  break;
				  }
				    
				  case MotionEvent.ACTION_MOVE: {
					  int dx = (int)event.getRawX() - lastX;
					  int dy = (int)event.getRawY() - lastY;
					  
					  int left = v.getLeft() + dx;
					  int top = v.getTop() + dy;
					  int right = v.getRight() + dx;
					  int bottom = v.getBottom() + dy;
					  
					  if(left<0) {
						  left = 0;
						  right = left+v.getWidth();					  
					  }
					  
					  if(right>screenWidth) {
						  right = screenWidth;
						  left = right-v.getWidth();
					  }
					  
					  if(top<0) {
						   top = 0;
						   bottom = top+v.getHeight();
					  }
					  
					  if(bottom>screenHeight) {
						  bottom = screenHeight;
						  top = bottom - v.getHeight();
					  }
					  v.layout(left,top,right,bottom);
					  lastX = (int)event.getRawX();
					  lastY = (int)event.getRawY();
					 
					  break;
				  }
				  case MotionEvent.ACTION_UP: {
					  int cur_X = (int)event.getRawX();
					  int cur_Y = (int)event.getRawY();
					  if((Math.abs((cur_X-ori_X))>10) || (Math.abs((cur_Y-ori_Y))>10)) {
					   	  retVal = true;
					  }
					  else {
						  retVal = false;
						  //Set to original position
						  v.layout(ori_left, ori_top, ori_right, ori_bottom);
					  }
					  break;
				  }
				}//end, switch(event.getAction())
				return retVal;
			}//end, onTouch()
		});//end, testBtn.setOnTouchListener
		
		testBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//check if network is ready
				SystemConfig.updateNetworkInfo(m_context);
				// The network state is refreshed first, and the quality dialog flow only starts
				// with an active connection.
				if(!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) {
					Toast.makeText(m_context, R.string.noNetwork, Toast.LENGTH_LONG).show();
				}
				else
				   showHGResolutionDialog();
			}
		});//end, testBtn.setOnClickListener
		
		tabButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//pause the playing web video
				webView.onPause();
				int position = 0;
				// A tagged WebView is already a tab: its snapshot is refreshed and its index is
				// found so the tab pager opens on it. An untagged one is registered now and sits
				// at the last index.
				if(webView.getTag() != null) {
				   mTabView.refreshTabImage(webView);
				   
				   TabView.WebViweTag tag = (TabView.WebViweTag) webView.getTag();
				   TabView.TabImage tabImage;
				   
				   for(int i = 0; i < TabView.mTabImageArrayList.size(); i++) {
						 tabImage = TabView.mTabImageArrayList.get(i);
						 if(tabImage.getId() == tag.id) {
							 position = i;
							 break;
						 }
				   }
				}//end,if(webView.getTag() != null) {
				else {
					mTabView.createNewTab(webView);
					position = TabView.mTabImageArrayList.size() - 1;
				}
				
				showTabView(position);
			}//end, onClick()
			
		});
		
		addTabButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The old tab is paused and its snapshot refreshed before a new one opens on the
				// start page, so the tab view shows its last state.
				webView.onPause();
				mTabView.refreshTabImage(webView);
				createNewTab();
				webView.loadUrl(googleUrl);
				urlEditText.setText(googleUrl);
				tabCount.setText(String.valueOf(TabView.mTabImageArrayList.size()));
			}
			
		});
	}//end, setListener


	private void showHGResolutionDialog() {
		// Not logged in to Hg yet: start the Hg login. Otherwise fetch the qualities for the video
		// id that the web client stored in settings. With no stored id, nothing happens.
		boolean hgStatus = settings.getHappyGetLoginSuccess();
		
		Log.v("showHGResolutionDialog", "hgStatus:" + hgStatus);
		
		if(hgStatus==false) {
			EnableLoginMachine machine = new EnableLoginMachine(m_context, settings);
			machine.enableLoginHG();
		}
		else {
			String vid = settings.getVid();
			if(vid!=null) {
				String postUrl = settings.getHappygetAddTaskUrl();
				new DownloadSingleYoutubeVideoTask(vid, postUrl).execute();
			}
		}
	}//end showHGResolutionDialog
	
	/** Get Ds download dialog view. **/
	
	protected void dialog(final String webLink, final PostDataType [] postAryObj) {
		// Skipped while the activity is finishing, since callers such as the download listener and
		// web client can fire late. OK posts the download to the Ds request URL with the auth id,
		// then runs GetHgDsDataToDB with 2000 to refresh the task data.
		if(!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(webLink);
			builder.setTitle(getResources().getString(R.string.ds_download)).setPositiveButton(getResources().getString(R.string.str_ok), 
					new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	PostMachine.postDownload(WebViewActivity.this,settings.getDSRequestUrl(), settings.getAuthId(), postAryObj, 3,settings,WebViewActivity.this);
		            	GetHgDsDataToDB get = new GetHgDsDataToDB(m_context, settings, 2000);
						get.get();
		            }
		           }).setNegativeButton(getResources().getString(R.string.cancel),
		            new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	DownloadManager downloadmanager = null;
		            	downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		            	Uri uri = Uri.parse(webLink);
		            }
		           });
			builder.create().show();
		}//end,if(!isFinishing()) {
	}//end, dialog()
	
	protected void dialogVideo(final String vid, final String postUrl, final YoutubeVideoData video, final ArrayList<String> resList) {
		// One checkbox is built per resolution label, with ids 0 to n-1. The first resolution and
		// audio-only start checked. With an empty list no dialog is shown at all.
		dialogContent = getLayoutInflater().inflate(R.layout.youtube_dialog_layout, null);
		final CheckBox bAduio = (CheckBox)dialogContent.findViewById(R.id.audio_only);
		final CheckBox [] rbArray = new CheckBox[resList.size()];
		
		//resolution quality list
		LinearLayout layout = (LinearLayout)dialogContent.findViewById(R.id.quality_layout);
		if(resList.size()!=0) {
			for(int i = 0; i < resList.size(); i++) {
				rbArray[i] = new CheckBox(this);
				// Set ID of the Button
				rbArray[i].setId(i);
				// Set the text to the button
				rbArray[i].setText(resList.get(i));
				layout.addView(rbArray[i]);
	        }
			rbArray[0].setChecked(true);
			bAduio.setChecked(true);


			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(dialogContent);
			builder.setMessage(getResources().getString(R.string.edit_server_name) + ":" +video.getTitle());
			builder.setTitle(getResources().getString(R.string.hg_download)).setPositiveButton(getResources().getString(R.string.str_ok), 
					new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	//checkNetworkStatus
		            	SystemConfig.updateNetworkInfo(m_context);
		            	if(SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) {
		            		// The chosen qualities are collected in order: Audio first if checked,
		            		// then each checked label. For example, audio plus the second box
		            		// gives Audio followed by that box's label. Nothing checked only shows
		            		// a toast. In every online case GetHgDsDataToDB runs afterward.
		            		ArrayList<String> qualityArrayList = new ArrayList<String>();
		            		boolean hasOneChecked = false;
		            		if(bAduio.isChecked()) {
		            			hasOneChecked = true;
		            			qualityArrayList.add("Audio");
		            		}
		            	    for(int i = 0; i < rbArray.length; i++) {
		            	    	if(rbArray[i].isChecked()) {
		            	    		hasOneChecked = true;
		            	    		qualityArrayList.add(rbArray[i].getText().toString());
		            	    	}
		            	    }//end, for()
		            	    
		            	    if(!hasOneChecked)
		            	    	Toast.makeText(m_context, getResources().getString(R.string.download_invalid), Toast.LENGTH_SHORT).show();
		            	    else {
		            	    	String playListName = settings.getHgPlayList();
							 	PostMachine postMachine = new PostMachine();
							 	postMachine.addTaskToHappyGet(m_context, postUrl, vid, video, qualityArrayList, playListName, settings);
		            	    }
		            	    
		            	    //Set TaskSignal
							GetHgDsDataToDB get = new GetHgDsDataToDB(m_context, settings, 2000);
							get.get();
		            	}
		            	else {
		            		Toast.makeText(m_context, R.string.noNetwork, Toast.LENGTH_LONG).show();
		            	}
		            }
		           }).setNegativeButton(getResources().getString(R.string.cancel),
		            new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            }
		           });
			builder.create().show();
		}
	}//end, dialogVideo()
	
	//EventHandler for youtube single
	private class DownloadSingleYoutubeVideoTask extends AsyncTask<Void, Void, YoutubeVideoData> {
		
		/**
		 * Fetches the video info and then Hg's quality list off the UI thread, behind a spinner. A
		 * null result, whether from either fetch failing or from no quality list, shows the
		 * network error dialog instead of the quality dialog.
		 */
		String postUrl = "";
		String vid = "";
		ProgressDialog mDialog = null;
		
		public DownloadSingleYoutubeVideoTask(String videoId, String addtaskurl) {
			postUrl = addtaskurl;
			vid = videoId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mDialog==null) {
				mDialog = new ProgressDialog(m_context);
				mDialog.setMessage(m_context.getResources().getString(R.string.Progressing));
				mDialog.setCancelable(true);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.show();
			}
		}
		
		@Override
		protected void onPostExecute(YoutubeVideoData video) {
			super.onPostExecute(video);
			
			if(video==null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);  
				builder.setTitle(getResources().getString(R.string.dialog_title_network_error)).setMessage(getResources().getString(R.string.dialog_content_network_not_connect)).setPositiveButton(getResources().getString(R.string.str_ok), 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				mDialog.dismiss();
				builder.show();
			}
			else {
				mDialog.dismiss();
				 dialogVideo(vid,postUrl,video,video.getResolution());
			}
			
		}

		@Override
		protected YoutubeVideoData doInBackground(Void... params) {
			YoutubeVideoData video = null;
			
			String link = Parameter.getVideoInfoUrl(vid);
			video = PostMachine.getYoutubeVideo(link);
			// Without the video info there is no title to send to Hg, so the task stops here.
			if(video==null)
			   return null;
		    
			// Get the resolution list: the box's quality list for the video.
			YoutubeVideoData qualities = PostMachine.getYoutubeVideoByHG2Video(settings, vid, video.getTitle());
			ArrayList<String> resolutionLStrings = qualities == null ? null : qualities.getResolution();
			if(resolutionLStrings==null) {
				video = null;
			}
			else {
				video.setResolution(resolutionLStrings);
			}
			
			return video;
		}//end, doInBackground
		
	} //end, DownloadSingleYoutubeVideoTask
	
	private boolean isFavoriteWeb(String currentWebLink) {
		boolean found = false;
		// Matching ignores letter case and one trailing slash on either side, so a URL ending in /
		// matches the same URL stored without it. The favorite list is reread from the database on
		// every call.
		int curCharLen = currentWebLink.length();
		
		
		if(currentWebLink.charAt(curCharLen-1)=='/') {
			char [] tempCharAry = currentWebLink.toCharArray();
			currentWebLink = String.copyValueOf(tempCharAry, 0, curCharLen-1);
		}
		
		//Get information of "Favorite links" from database.
		favoriteLinkAryList = DBUtilityAP.getFavoriteLink(this);
		if(favoriteLinkAryList!=null) {
			 for(int i = 0; i < favoriteLinkAryList.size(); i++) {
				 String urlString = favoriteLinkAryList.get(i);
				 
				 int urlLen = urlString.length();
				 if(urlString.charAt(urlLen-1)=='/') {
					 char [] tempCharAry = urlString.toCharArray();
					 urlString = String.copyValueOf(tempCharAry, 0, urlLen-1);
				 }
				 boolean matches = currentWebLink.equalsIgnoreCase(urlString); 
				 if(matches) {
					 found = true;
					 break;
				 }
		     }//end,for
		}//if(favoriteLinkAryList!=null)

		return found;
	}//end, isFavoriteWeb

	@Override
	public void setTitle(CharSequence title) {
        // The title is kept in mTitle and shown on the support action bar.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }
	
	
	public boolean showBrowser(int from,String webLink) {
		
		// Only acts when webLayout is not attached. It removes the first other panel found
		// attached and adds webLayout. Then it checks the tabs: with none left and the call coming
		// from the tab view, a fresh tab opens on the start page. When the current WebView's tab
		// id is no longer in the list, its tab was closed, so the last tab is opened instead, and
		// a favorite link is loaded there.
		topBarFavorite.setSelected(false);
		topBarBrowser.setSelected(true);
		topBarDownload.setSelected(false);
		urlEditText.clearFocus();
		if(mainlayout.findViewById(R.id.web_layout)==null) {
			if(viewpagerStatusLayout.getParent()!=null)  
				mainlayout.removeView(viewpagerStatusLayout);
			else if(favoriteLayout.getParent()!=null)
				mainlayout.removeView(favoriteLayout);
			else if(tabviewLayout.getParent()!=null) {
					mainlayout.removeView(tabviewLayout);
			}
			
			mainlayout.addView(webLayout);
			
			if(webView!=null) {
				  if(TabView.mTabImageArrayList.size() == 0 && FROM_TABVIEW == from) {// no tab left, open a new one
					  createNewTab();
					  webView.loadUrl(googleUrl);
					  urlEditText.setText(googleUrl);
				  }
				  else if (TabView.mTabImageArrayList.size() > 0) {// after open tab select the old one
					  //check the current tag id is in the tabarraylist
					  Boolean isWebViewExist = false;
					  TabView.WebViweTag tag = (TabView.WebViweTag) webView.getTag();
					  if(tag != null) {
						  TabView.TabImage tabImage;
						  for(int i = 0; i < TabView.mTabImageArrayList.size(); i++) {
						     tabImage = TabView.mTabImageArrayList.get(i);
						     if(tag.id == tabImage.getId()) {
				      	         isWebViewExist = true;
				      	         break;
					         }
						  }
					  }
			
					  if(!isWebViewExist){
						  TabView.TabImage tabImage = TabView.mTabImageArrayList.get(TabView.mTabImageArrayList.size() - 1);
						  openOldTab(tabImage.getId());
						  if(from == FROM_FAVORITE && webLink!=null && !webLink.equals("")) {
							  webView.loadUrl(webLink);
							  urlEditText.setText(webLink);
						  }
					  }
				  }
			
			      //show ctrl button if it's youtube site
			      String m_url = webView.getUrl();
					// Returning to the browser on a video watch page brings testBtn back if it was
					// hidden.
					if( ( m_url!=null && m_url.contains("youtube.com") && m_url.contains("v=") == true ) 
							&& (testBtn.getVisibility()==View.GONE)) {
						showHappyBtn(testBtn);
					}
			}//end,if(webView!=null) {
	     }//end,if(mainlayout.findViewById(R.id.web_layout)==null) {
		// The tab count is refreshed and true returned even when the browser was already showing.
		tabCount.setText(String.valueOf(TabView.mTabImageArrayList.size()));
		
		return true;
	}//end, showBrowser
	
	public boolean showDsStatus() {
		// Swaps the download pager in when it is not attached, hiding the keyboard and testBtn
		// first. A page named in pageSelectString is then selected once, and the first-visit
		// auto-slide check runs even if the pager was already showing.
		topBarFavorite.setSelected(false);
		topBarBrowser.setSelected(false);
		topBarDownload.setSelected(true);
		if(viewpagerStatusLayout.getParent()==null){
			if(mainlayout.findViewById(R.id.web_layout)!=null) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(urlEditText.getWindowToken(),0);
				mainlayout.removeView(webLayout); 
			}
			else if(favoriteLayout.getParent()!=null)
				mainlayout.removeView(favoriteLayout);
			else if(tabviewLayout.getParent()!=null)
				mainlayout.removeView(tabviewLayout);
			//hide happy get btn
			this.testBtn.setVisibility(View.GONE);
			mainlayout.addView(viewpagerStatusLayout);
			
		}
		if(this.pageSelectString!=null) {
		  downloadStatusView.setViewPagerCurrentItem(this.pageSelectString);
		  pageSelectString = null;
		}
		if(DBUtilityAP.isFirstEnterDs(m_context))
			downloadStatusView.autoSlide(2000);
		return true;
	}//end, showDsStatus()
	
	private boolean showFavorite() {
		// Same swap pattern as showDsStatus, but for the favorites grid.
		topBarFavorite.setSelected(true);
		topBarBrowser.setSelected(false);
		topBarDownload.setSelected(false);
		if(favoriteLayout.getParent()==null){
			if(mainlayout.findViewById(R.id.web_layout)!=null) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(urlEditText.getWindowToken(),0);
				mainlayout.removeView(webLayout);
			}
			else if(viewpagerStatusLayout.getParent()!=null)
				mainlayout.removeView(viewpagerStatusLayout);
			else if(tabviewLayout.getParent()!=null)
				mainlayout.removeView(tabviewLayout);
			//hide happy get btn
			this.testBtn.setVisibility(View.GONE);
			mainlayout.addView(favoriteLayout);
		}
		return true;
	}//end, showFavorite
	
	private void showTabView(int position) {
		// The browser button stays selected because the tab switcher belongs to the browser. The
		// pager position is set before the layout is attached, so the chosen tab is shown from the
		// start.
		topBarFavorite.setSelected(false);
		topBarBrowser.setSelected(true);
		topBarDownload.setSelected(false);
		if(tabviewLayout.getParent()==null){
			if(mainlayout.findViewById(R.id.web_layout)!=null) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(urlEditText.getWindowToken(),0);
				mainlayout.removeView(webLayout);
			}
			else if(viewpagerStatusLayout.getParent()!=null)
				mainlayout.removeView(viewpagerStatusLayout);
			else if(favoriteLayout.getParent()!=null)
				mainlayout.removeView(favoriteLayout);
			//hide happy get btn
			this.testBtn.setVisibility(View.GONE);
			mTabView.setPagerPosition(position);
			mainlayout.addView(tabviewLayout);
		}
	}//end, showTabView


	 

	public void insertMember(int UserId, String Gmail, String UName, String phoneNumber) {
		// Inserts one row into the provider's Member table, with the user id, mail, name and phone
		// number columns.
		ContentValues cv = new ContentValues();
		if(cv != null) {
		
		cv.put("U_Id", UserId);
		cv.put("Gmail", Gmail);
		cv.put("U_Name", UName);
		cv.put("PhoneNum", phoneNumber);
		getContentResolver().insert(QGProvider.uriMember, cv);
		}
	}

    public void seeDB() { 
		// Reads every row of the Member, task, Hg task, BT search and settings tables through the
		// provider, joining each row's column values into a local string with "; " between them.
		Cursor curMember = getContentResolver().query(QGProvider.uriMember, null, null, null, null);
		if(curMember != null) {
	  	    curMember.moveToFirst();
	  	    while (!curMember.isAfterLast()) {
	  		    String[] cols = curMember.getColumnNames();
	  		    String str1 = "";
	  		    for(String str2 : cols) {
	  		    	if(curMember.isFirst()) {
	  		    	}
	  		    	else {
	  		    		str1 += "; ";
	  		    	}
	  		        str1 += curMember.getString(curMember.getColumnIndex(str2));
	  		    }
	  		    curMember.moveToNext();
	  	    }
		}
  
		Cursor curTaskInfo = getContentResolver().query(QGProvider.uriTaskInfo, null, null, null, null);
		if(curTaskInfo != null) {
	  	    curTaskInfo.moveToFirst();
	  	    while (!curTaskInfo.isAfterLast()) {
	  		    String[] cols = curTaskInfo.getColumnNames();
	  		    String str1 = "";
	  		    for(String str2 : cols) {
	  		    	if(curTaskInfo.isFirst()) {
	  		    	}
	  		    	else {
	  		    		str1 += "; ";
	  		    	}
	  		        str1 += curTaskInfo.getString(curTaskInfo.getColumnIndex(str2));
	  		     }
	  		    
	  		    curTaskInfo.moveToNext();
	  	    }
		}
		
		curTaskInfo = getContentResolver().query(QGProvider.uriHGTaskInfo, null, null, null, null);
		if(curTaskInfo != null) {
	  	    curTaskInfo.moveToFirst();
	  	    while (!curTaskInfo.isAfterLast()) {
	  		    String[] cols = curTaskInfo.getColumnNames();
	  		    String str1 = "";
	  		    for(String str2 : cols) {
	  		    	if(curTaskInfo.isFirst()) {
	  		    	}
	  		    	else {
	  		    		str1 += "; ";
	  		    	}
	  		        str1 += curTaskInfo.getString(curTaskInfo.getColumnIndex(str2));
	  		     }
	  		    
	  		    curTaskInfo.moveToNext();
	  	    }
		}
		
		curTaskInfo = getContentResolver().query(QGProvider.uriBTSearchInfo, null, null, null, null);
		if(curTaskInfo != null) {
	  	    curTaskInfo.moveToFirst();
	  	    while (!curTaskInfo.isAfterLast()) {
	  		    String[] cols = curTaskInfo.getColumnNames();
	  		    String str1 = "";
	  		    for(String str2 : cols) {
	  		    	if(curTaskInfo.isFirst()) {
	  		    	}
	  		    	else {
	  		    		str1 += "; ";
	  		    	}
	  		        str1 += curTaskInfo.getString(curTaskInfo.getColumnIndex(str2));
	  		     }
	  		    
	  		    curTaskInfo.moveToNext();
	  	    }
		}
		
		curTaskInfo = getContentResolver().query(QGProvider.uriSettings, null, null, null, null);
	    if(curTaskInfo != null) {
		  	curTaskInfo.moveToFirst();
			while (!curTaskInfo.isAfterLast()) {
			    String[] cols = curTaskInfo.getColumnNames();
			    String str1 = "";
			    for(String str2 : cols) {
			    	if(curTaskInfo.isFirst()) {
			    	}
			    	else {
			    		str1 += "; ";
			    	}
			        str1 += curTaskInfo.getString(curTaskInfo.getColumnIndex(str2));
			     }
			    
			    curTaskInfo.moveToNext();
			}
	    }
	}
    
    private void registerFavoriteContentObserver() {
        // notifyForDescendants is true, so changes reported on URIs below uriBookmarkweb also
        // trigger a refresh.
        m_favoriteobserver = new MyFavoriteObserver();  
        getContentResolver().registerContentObserver(QGProvider.uriBookmarkweb, true, m_favoriteobserver);  
    }
     
    public Cursor getMemberData() {
        // The SQL text is appended to the provider's raw query URI, and SU_Id is aliased to _id
        // because CursorAdapter needs a column named _id.
        String sql = "SELECT *, " + "SU_Id" + " AS _id " + " from "
                        + "Member";
                        
        Uri url = Uri.parse(QGProvider.uriRawQuery + sql);
        Cursor cur = m_context.getContentResolver().query(url, null, null, null, null);
            
        return cur;
    }
    
    
    public Cursor getFavoriteTaskInfoData() {
        // Favorite_id is aliased to _id so MyFavoriteAdapter, a CursorAdapter, can use the cursor.
        String sql = "SELECT *, " + "Favorite_id" + " AS _id " + " from "
                        + "FavoriteWeb";
        Uri url = Uri.parse(QGProvider.uriRawQuery + sql);
        Cursor cur = m_context.getContentResolver().query(url, null, null, null, null);
            
        return cur;
    }
    
    private void showHappyBtn(final Button happyBtn){
        // Shows the button and slides it up 120 pixels into place over 300 ms, once.
        happyBtn.setVisibility(View.VISIBLE);
        Animation am = new TranslateAnimation(0, 0, 120, 0);
		am.setDuration(300);
		am.setRepeatCount(0);
		happyBtn.setAnimation(am);
		am.startNow();

    }
	
	//back key closes the tab view, otherwise it is handled as a back press
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled =false;
		// A held back key, with repeat count above 0, is passed to the superclass, so only the
		// first press closes the tab view or is handled as a back press.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0 )) {
			// With the tab view open, back closes it and returns to the browser instead of leaving
			// the page.
			if(tabviewLayout.getParent()!=null) {
				mainlayout.removeView(tabviewLayout);
				showBrowser(LOAD_URL,null);
			}
			else {
				onBackPressed();
			}
		    handled = true;
		}//end,if
		else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the file picker with this request code starts UploadBtFileTask with the
		// BT upload URL from settings.
		if (requestCode == SELECTATTACHEDFILE_RESULT_CODE) {
			new UploadBtFileTask(m_context, settings.getUploadBtFileUrl(), settings).execute();
		}
	}
	
	class MyWebViewClient extends WebViewClient {

		/**
		 * Set when a URL containing the popup path checked below comes through. The next URL then
		 * skips the favorite update and manual load, and clears the flag.
		 */
		boolean adLinkB = false;
		

		@Override
		public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
			// This callback runs off the UI thread, so the checks are posted to the view. They
			// test the page's current URL, not the requested resource, which catches mobile watch
			// pages whose URL changes without a new page load.
			view.post(new Runnable() {
			@Override
			public void run() {
			final String webViewUrl = view.getUrl();
			if (webViewUrl != null) {
				// for m.youtube.com, the URL is changed without refreshing
				if (webViewUrl.contains("m.youtube.com/") && webViewUrl.contains("watch?")
						&& webViewUrl.contains("v=")) {
		
					String vid = Utility.getVidByUrlWithMobileWatchUrl(webViewUrl);
					settings.setVid(vid);
					
					if((testBtn.getVisibility() != View.VISIBLE) 
							&& webLayout.getParent() != null) {
	           	          testBtn.post(new Runnable() {
							
							@Override
							public void run() {
								showHappyBtn(testBtn);
							}
						});
					}
					
					if(isFavoriteWeb(webViewUrl)) {                  
			        add_favorita_web.post(new Runnable() {

				      @Override
				      public void run() {
					    add_favorita_web.setSelected(true);
				      }
			        });
					}
					else {
						add_favorita_web.post(new Runnable() {
   
							 @Override
							 public void run() {
								 add_favorita_web.setSelected(false);
							 }
						});
					}
					
					urlEditText.post(new Runnable() {
						
						@Override
						public void run() {
							urlEditText.setText(webViewUrl);
							
						}
					});
						
				}
				// Any page that is not a mobile watch page hides testBtn.
				if ((webViewUrl.contains("m.youtube.com/") && webViewUrl.contains("watch?")) == false) {
					if (testBtn.getVisibility() == View.VISIBLE) {
						testBtn.post(new Runnable() {

							@Override
							public void run() {
								testBtn.setVisibility(View.GONE);
							}
						});
					}
					
				}
			}
			}
			});
		return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			final String weburl = url;
			// When a page finishes, the URL bar, favorite state, stored video id, testBtn and
			// navigation buttons are all brought up to date from the final URL.
			urlEditText.setText(weburl);
			if(isFavoriteWeb(url)) {                  
		     	add_favorita_web.post(new Runnable() {

					@Override
					public void run() {
						add_favorita_web.setSelected(true);
					}
			    });
		    }
		    else {
		    	add_favorita_web.post(new Runnable() {

					@Override
					public void run() {
						add_favorita_web.setSelected(false);
					}
		      	});
		    }
			
			if (weburl != null) {
				if (weburl.contains("m.youtube.com/") && weburl.contains("watch?")
						&& weburl.contains("v=")) {
					
					String vid = Utility.getVidByUrlWithMobileWatchUrl(weburl);
					settings.setVid(vid);
					
					//Show happy get button
					if(testBtn.getVisibility() !=View.VISIBLE) {
						testBtn.post(new Runnable() {
            
						  @Override
						  public void run() {
							showHappyBtn(testBtn);
						  }
					    });
					}//end,if
	                
				}//end,if
				if ((weburl.contains("m.youtube.com/") && weburl.contains("watch?")) == false) {
					
					if (testBtn.getVisibility() == View.VISIBLE) {
						testBtn.post(new Runnable() {

							@Override
							public void run() {
								testBtn.setVisibility(View.GONE);
							}
						});
					}//end,if
					
				}//end,if
			}
			
			if (view.canGoForward())
				forwardBtn.setEnabled(true);
			else
				forwardBtn.setEnabled(false);

			if (view.canGoBack())
				backwardBtn.setEnabled(true);
			else
				backwardBtn.setEnabled(false);

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			//Check if it's a "Magent url".
			boolean b = false;
			// Returns true for every URL that does not start with about:, so the WebView never
			// loads those itself. The method loads them by hand into the current tab instead,
			// except magnet links. A magnet link only opens the Ds dialog; an about: URL returns
			// false and the WebView loads it normally.
			if(url!=null) {
				if(url.indexOf("magnet:")==0) {
					//Use magnet.
					if(!PostMachine.checkInternetStatus(m_context)) {
						DialogCollector.chkNetworkDialog(m_context);
					}
					else {
						PostDataType [] postAryObj = PostMachine.getPostParamAry(url, 10, settings.getAuthId());
						dialog(url,postAryObj);
					}
				} //end, if(url.indexOf("magnet:")==0)
				else if (url.contains("youtube.com") && url.contains("watch?")
						&& url.contains("v=") && Parameter.outerFileLink != null) {
					
					String vid = Utility.getVidByUrlWithMobileWatchUrl(url);
					settings.setVid(vid);
					showHGResolutionDialog();
					Parameter.outerFileLink = null;
				}
				// A popup URL is not loaded and sets adLinkB. Since the method still returns true,
				// nothing loads for it.
				if (!url.contains("p.qiyou.com/popup.php?")) {
					/** Skip the load that follows a popup ad link **/
					if (!adLinkB) {
						//update the favorite icon for the new url
						if(isFavoriteWeb(url)) {                  
						  add_favorita_web.post(new Runnable() {
											
							@Override
							public void run() {
							  add_favorita_web.setSelected(true);
							}
						  });
						}
						else {
						  add_favorita_web.post(new Runnable() {
										
							@Override
							public void run() {
							  add_favorita_web.setSelected(false);
							}
						  });
						}
						if(!url.contains("magnet:") && !url.startsWith("about:")) {
							urlEditText.setText(url);
							webView.loadUrl(url); 
						}
					} //end, if (!adLinkB)
					
					adLinkB = false;
				} else {
					adLinkB = true;
				}
			} //end, if(url!=null)

			if(url.startsWith("about:"))
				b = false;
			else 
			    b = true;
			return b;
		} //end, shouldOverrideUrlLoading()
		
	} //end, class MyWebViewClient extends WebViewClient {
	
	public static class MyBroadcastReceicer extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		 	// Status 0 and 1 switch the Ds views to no-task and has-task; 2 and 3 do the same for
		 	// Hg. Any other value, or a missing extras Bundle, changes nothing.
		 	if(downloadStatusView != null){
				Bundle bundle = intent.getExtras();

				if(bundle != null) {
					switch(bundle.getInt("status")) {
						case 0:
						      downloadStatusView.setDsNoTaskView();
						      break;
						case 1:
							  downloadStatusView.setDsHasTaskView();
							  break;
						case 2:
							  downloadStatusView.setHgNoTaskView();
							  break;
						case 3:
							  downloadStatusView.setHgHasTaskView();
							  break;
					}
				}
		 	}//end,if(downloadStatusView != null)
		}
	}//end, public static class MyBroadcastReceicer extends BroadcastReceiver
	

	  public class FavoriteCapture extends AsyncTask<Integer, Integer, Integer> {
		
		/**
		 * onPreExecute reads the URL, title and page picture on the UI thread, because the WebView
		 * must be used there. doInBackground only does the bitmap work and the insert.
		 */
		private String weblink;
		private String title;
		private Picture mPicture;

		@Override
		protected void onPreExecute() {
			//Add book mark to the database for the current  weblink.
			weblink = urlEditText.getText().toString();
			title = webView.getTitle();
			mPicture = webView.capturePicture();
		}

	  	@Override
		protected Integer doInBackground(Integer... urls) {
			int retVal = 0;
			BookmarkTaskInfo fTaskInfo = new BookmarkTaskInfo();
			
			// The capture is drawn into a square as wide as the page and scaled to Favorite_Size.
			// For example, a page 1080 pixels wide and 3000 tall keeps its top 1080 rows, and a
			// scale of 200/1080 gives a thumbnail of about 200 by 200 pixels, or 200 × 200 × 4 =
			// 160000 bytes. No picture, or zero width, returns -1 for the failure toast.
			if(mPicture!=null && mPicture.getWidth()>0) {
			   Bitmap mBitmap = Bitmap.createBitmap(mPicture.getWidth(), mPicture.getWidth(), Bitmap.Config.ARGB_8888);
			   Canvas canvas = new Canvas(mBitmap);

			   float scale = ((float) Favorite_Size/(float)mPicture.getWidth());
			   mPicture.draw(canvas);

	            Matrix m = new Matrix();
	            m.postScale(scale, scale);
	            Bitmap thumbnail = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);

	            ByteBuffer mBuffer = ByteBuffer.allocate(thumbnail.getByteCount());
	      	    thumbnail.copyPixelsToBuffer(mBuffer);
	      	    // Rewinding before array() is taken; the stored bytes are the raw ARGB_8888 pixels
	      	    // that MyFavoriteAdapter copies back.
	      	    mBuffer.rewind();
				if(weblink!=null && !weblink.equals("")) {
					fTaskInfo.setUrl(weblink);
					fTaskInfo.setTitle(title);
					fTaskInfo.setThumbnail(mBuffer.array());
					DBUtilityAP.insertFavoriteTaskInfo(m_context, fTaskInfo);
				}
			}
			else	{
				retVal = -1;
			}
			return retVal;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Integer result) {
			String toastString = getResources().getString(R.string.addBookMark);
			if(result==-1) {
				toastString = getResources().getString(R.string.download_fail);
			}
			Toast.makeText(m_context, toastString, Toast.LENGTH_SHORT).show();
		} //end, onPostExecute()
     } //end, class FavoriteCapture extends AsyncTask<Integer, Integer, Integer> { 
	   

	  public class FavoriteDelete extends AsyncTask<Integer, Integer, Integer> {
		ProgressDialog mDialog = null;
		/**
		 * Deletes one favorite by its row id behind a spinner that cannot be cancelled; the
		 * content observer then refreshes the grid.
		 */
		private String m_id;
			
		public FavoriteDelete(int id) {
			m_id = Integer.toString(id);
		}
				
		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(m_context);
			mDialog.setMessage(m_context.getResources().getString(R.string.deleting));
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}
				
		@Override
		protected Integer doInBackground(Integer... urls) {
			String v = "Favorite_id" + " = "+ m_id;
			DBUtilityAP.deleteFavoriteInfoTable(m_context, v); 
			
			return 0;
		}
				
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
				
		@Override
		protected void onPostExecute(Integer result) {
			mDialog.dismiss();
		}	
	   }
	  
	 public class FavoriteDeleteWithUrl extends AsyncTask<Void, Void, Void> {
   	  ProgressDialog mDialog = null;
   	  private String m_Url;
   	  
   	  public FavoriteDeleteWithUrl(String url) {
   		  // One trailing slash is removed, the same way isFavoriteWeb normalizes URLs; the length
   		  // check keeps an empty URL from failing.
   		  if(url.length() > 0 && url.charAt(url.length()-1)=='/') {
   			  char [] tempCharAry = url.toCharArray();
   			  url = String.copyValueOf(tempCharAry, 0, url.length()-1);
   		  }
   		  m_Url = url;
   	  }
   	  
   	  @Override
   	  protected void onPreExecute() {
   		  mDialog = new ProgressDialog(m_context);
		  mDialog.setMessage(m_context.getResources().getString(R.string.deleting));
		  mDialog.setCancelable(false);
		  mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		  mDialog.show();
		  
   	  }
   	  
   	  @Override
   	  protected Void doInBackground(Void... params) {
   		  // quotes are doubled so the url stays inside the SQL literal
   		  String v = "Favorite_Web_Url='"+m_Url.replace("'", "''")+"'";
   		  DBUtilityAP.deleteFavoriteInfoTable(m_context, v);
   		  return null;
   	  }
   	  
   	  @Override
   	  protected void onProgressUpdate(Void... progress) {
   		  
   	  }
   	  
   	  @Override
   	  protected void onPostExecute(Void result) {
   		  mDialog.dismiss();
   		  Toast.makeText(m_context, getResources().getString(R.string.deleteBookMark), Toast.LENGTH_SHORT).show();
   	  }
   }//public class FavoriteDeleteWithUrl extends AsyncTask<Void, Void, Void> {
	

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
		    // Rebuilds the thumbnail by copying the stored raw bytes into a Favorite_Size square
		    // ARGB_8888 bitmap, so they must come from FavoriteCapture at that size. The row's URL
		    // and id go into the view's tag for the grid's click and long-click handlers.
		    ImageView iv = (ImageView)view.findViewById(R.id.favorite_image);
		    TextView tv = (TextView)view.findViewById(R.id.favorite_text);
		    
		    int fId =  cursor.getInt(cursor.getColumnIndex("Favorite_id"));
		    String fTitle = cursor.getString(cursor.getColumnIndex("Favorite_Web_Name"));
		    String fUrl = cursor.getString(cursor.getColumnIndex("Favorite_Web_Url"));
		    byte [] thumb = cursor.getBlob(cursor.getColumnIndex("Favorite_Thumbnail"));
		    
            Bitmap bmp = Bitmap.createBitmap(Favorite_Size, Favorite_Size, Bitmap.Config.ARGB_8888);
            ByteBuffer mBuffer = ByteBuffer.allocate(thumb.length);
	   	    mBuffer.put(thumb);
	   	    mBuffer.rewind();
	   	    bmp.copyPixelsFromBuffer(mBuffer);
		    
		    tv.setText(fTitle);
		    iv.setImageBitmap(bmp);
		    MyFavoriteViewTag myFavoriteViewTag = new MyFavoriteViewTag();
		    myFavoriteViewTag.UrlText = fUrl;
		    myFavoriteViewTag.id = fId;
		    view.setTag(myFavoriteViewTag);

		   }
		   
		   @Override
		   public View newView(Context context, Cursor cursor, ViewGroup parent) {
		    // Grid cells are inflated from favorite_grid_item and then filled by bindView.
		    return LayoutInflater.from(context).inflate(R.layout.favorite_grid_item, parent, false);
		   }

	}// end,private class MyFavoriteAdapter extends CursorAdapter
	
	public class MyFavoriteObserver extends ContentObserver {  
	         
		   public MyFavoriteObserver() {  
		    // The Handler is created on the thread that builds the observer, the UI thread in
		    // onCreate, so onChange, and with it the requery and notify, runs there too.
		    super(new Handler());  
		   }  
		   @Override 
		   public void onChange(boolean selfChange) {  
		    super.onChange(selfChange);  
		    refresh();  
		   }
		   private void refresh() { 
		    // A closed or missing cursor is left alone, so a change arriving before init or after
		    // the cursor closes has no effect.
		    if (m_favoritecur != null && !m_favoritecur.isClosed()) {  
		     m_favoritecur.requery();  
		     m_favoriteadapter.notifyDataSetChanged();  
		    }  
		   }
	 } //end, public class MyFavoriteObserver extends ContentObserver
	 
	 class MyFavoriteViewTag {
		   /**
		    * Per-cell data for the favorites grid: the stored URL to open on click, and the row id
		    * to delete on long press.
		    */
		   String UrlText;
		   int id;

	 }//end, class MyFavoriteViewTag
	
}//end,Class
