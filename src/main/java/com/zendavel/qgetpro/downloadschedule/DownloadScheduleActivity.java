/*
 * An activity that combines an in-app browser with tabs, a grid of saved favorite pages, and a
 * download-status pager, keeping exactly one of four panels (browser, status pager, favorites, tab
 * overview) attached to mainlayout at a time. The show* methods swap these panels, and a hierarchy
 * listener reacts to each swap by pausing or resuming the WebView and by trading ServiceNotify for
 * ServiceNotifyForDLView. Page events from the WebViewClient keep the address bar, the favorite
 * toggle and a draggable button for YouTube watch pages in step with the current page. Magnet
 * links and WebView downloads open a confirmation dialog that posts the link to the download
 * service. Favorites are written and deleted through a content provider on background tasks, and a
 * ContentObserver requeries the grid whenever they change. Static fields (webView, badgeNum,
 * downloadStatusView) are shared with the static broadcast receiver and the static URL loader.
 */
package com.zendavel.qgetpro.downloadschedule;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import androidx.appcompat.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.ServiceNotify;
import com.zendavel.com.qgetpro.ServiceNotifyForDLView;
import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.datatype.YoutubeVideoData;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.datatype.BookmarkTaskInfo;
import com.zendavel.com.qgetpro.httputil.admin.EnableLoginMachine;
import com.zendavel.com.qgetpro.httputil.dshttputil.UploadBtFileTask;
import com.zendavel.com.qgetpro.utility.DialogCollector;
import com.zendavel.com.qgetpro.utility.GetHgDsDataToDB;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.PostMachine;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.com.qgetpro.webview.TabView;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.login.common.SystemConfig;
import com.zendavel.nasapi.R;
import com.zendavel.com.qgetpro.content.dshgview.DownloadStatusView;
import com.lanmetro.debugtools.DebugLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DownloadScheduleActivity extends QgetBaseSlideMenuActivity{
	
	/**
	 * Keys and values read from the launching intent's extras: curView picks the panel to open,
	 * viewPage names the status pager page, and webLink is the address to load when the browser is
	 * chosen.
	 */
	protected static final String curView="curView";
	protected static final String viewPage="viewPage";
	protected static final String ds="downloadStation";
	protected static final String hg="happyGet";
	protected static final String View_Browser="Browser";
	protected static final String View_Ds="Ds";
	protected static final String View_Favorite="Favorite";
	protected static final String webLink="webLink";
	
	private static final int FIRST = 1;
	private GlobalSettingsApplication settings = null;
	protected static final int MENU_ABOUT = 1;
	protected static final int MENU_Quit = 2;
	/**
	 * Request code that onActivityResult checks before it starts a BT file upload.
	 */
	private static final int SELECTATTACHEDFILE_RESULT_CODE = 5;
	
	Context m_context=null;
	/**
	 * The WebView currently shown in webLayout. createNewTab and openOldTab replace it, so
	 * listeners and handlers must read this field when they run instead of keeping their own
	 * reference.
	 */
	private static WebView webView;	
	private RelativeLayout mainlayout=null;
	private EditText urlEditText;	
	/**
	 * Drag state for happyBtn: lastX/lastY hold the previous raw touch point for each move step,
	 * and the ori_ fields record the press point and the button's bounds so a short tap can
	 * restore them.
	 */
	private int lastX, lastY;
	private int ori_X,ori_Y,ori_left,ori_top,ori_right,ori_bottom;
	private RelativeLayout webLayout;
	/**
	 * The favorites grid is backed by a provider cursor; the observer requeries that cursor when
	 * the bookmark table changes.
	 */
	private GridView mfavoriteGridView = null;
	private MyFavoriteAdapter m_favoriteadapter; 
	private Cursor m_favoritecur = null;
	private MyFavoriteObserver m_favoriteobserver;
	/**
	 * Pager page named by the intent; showDsStatus applies it once and then clears it.
	 */
	private String pageSelectString=null;
	/**
	 * The four panels that are swapped in and out of mainlayout; favoriteLayout is inflated
	 * detached, and the pager and tab layouts come from helper views built in init.
	 */
	private LinearLayout viewpagerStatusLayout=null;
	private LinearLayout favoriteLayout=null;
	private RelativeLayout tabviewLayout=null;
	private RelativeLayout webLayoutHeader=null;
	private View dialogContent=null;
	
	
	private Button add_favorita_web;	
	private ImageButton topBarFavorite=null;
	private ImageButton topBarBrowser=null;
	private ImageButton topBarDownload = null;
	private Button backwardBtn = null;
	private Button forwardBtn = null;
	private Button refreshBtn = null;
	private Button happyBtn=null;
	private Button tabButton = null;
	private Button addTabButton = null;
	/**
	 * Unfinished-task counter in the action bar; onStart and badgeHandler refresh it and hide it
	 * when the count is 0.
	 */
	public static TextView badgeNum = null;
	public Handler badgeHandler = null;
	
	public TabView mTabView=null;
	
	private Bundle mBundle=null;
	/**
	 * Saved favorite addresses; isFavoriteWeb reloads this list from the database on every call.
	 */
	private static ArrayList<String> favoriteLinkAryList = null;
	
	/**
	 * Side in pixels of the square ARGB bitmap that bindView rebuilds from each stored thumbnail.
	 * copyPixelsFromBuffer needs at least 200×200×4 = 160,000 bytes in the blob, which is the size
	 * FavoriteCapture produces when it scales snapshots to width 200.
	 */
	protected static final int Favorite_Size=200;
	/**
	 * Tags that setViewStringTag puts on the panels; the hierarchy listener compares against them
	 * to tell which panel was added or removed.
	 */
	private static final String VIEW_TAG_PAGER="PAGER";
	private static final String VIEW_TAG_BROWSER="BROWSER";
	private static final String VIEW_TAG_FAVORITE="FAVORITE";
	private static final String VIEW_TAG_TAB="TAB";
	
	/**
	 * Values for showBrowser's from argument; only FROM_TABVIEW and FROM_FAVORITE change its tab
	 * handling.
	 */
	private static final int FROM_TABVIEW=1;
	private static final int LOAD_URL=2;		
	private static final int FROM_FAVORITE=3;	
	/**
	 * Default home page. Setup replaces it with Utility.getGoogleUrlByLanguage before the first
	 * load, and new tabs open it.
	 */
	private String googleUrl="https://www.google.com/?hl=en";
	private TextView tabCount=null;				
	public Handler tabviewHandler=null;			
	
	public int webViewCount=0;
	
	private View mCustomView=null;
	private CharSequence mTitle;
	public static final String EXTRA_RESOURCE_ID =
			"com.devspark.sidenavigation.sample.extra.RESOURCE_ID";
	public static final String EXTRA_TITLE =
			"com.devspark.sidenavigation.sample.extra.MTGOBJECT";
	public static final String EXTRA_MODE =
			"com.devspark.sidenavigation.sample.extra.MODE";
	
	/**
	 * Attached to the first WebView in setListener and to each new tab in createNewTab. When a
	 * download starts, it shows the network dialog if the device is offline; otherwise it builds
	 * post parameters for the URL and asks the user, through dialog, to send the URL to the
	 * download service.
	 */
	public DownloadListener webviewDownloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			if (!PostMachine.checkInternetStatus(m_context)){
				DialogCollector.chkNetworkDialog(m_context);
			}else{
				PostDataType[] postAryObj = PostMachine.getPostParamAry(url, 7, settings.getAuthId());
				dialog(url,postAryObj);
			}
		}
	};
	
	/**
	 * Layout that the base class inflates as this activity's main content; findViews looks up the
	 * browser views inside it.
	 */
	@Override
	protected int getIdMainContentLayout() {
		return com.zendavel.com.qgetpro.R.layout.webview_activity;
	}
	
	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState)
	{
		// If the base class setup fails, the method stops here and returns false, and none of the
		// views or panels below are created.
		if(super.initMainFrameControl(savedInstanceState) == false)
			return false;
		
		
		
		m_context = this;
		// The action bar custom view holds the favorite, browser and status buttons and the badge.
		// It must be inflated before findViews, which looks those views up inside mCustomView.
		mActionBar.setTitle(com.zendavel.com.qgetpro.R.string.title_section_browser);
		
		LayoutInflater inflater =getLayoutInflater();
		mCustomView = inflater.inflate(com.zendavel.com.qgetpro.R.layout.webview_actionbar_custom_view, null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		mActionBar.setCustomView(mCustomView, layoutParams);
		mActionBar.setDisplayOptions(mActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
		settings = (GlobalSettingsApplication) getApplication();		
		// Order matters here: findViews fills the fields that setWebClient, setListener and init
		// use, and init creates the panels that the show* calls below swap in.
		findViews();
		
		setWebClient(webView);
		setListener();		
		
		// The home page is loaded only when no webLink extra is present; when a link is given, the
		// branch below loads it instead.
		Bundle bundle = getIntent().getExtras();		
		googleUrl=Utility.getGoogleUrlByLanguage();
		if (bundle==null || bundle.getString(webLink)==null){
			loadUrlForWebView(this,webView,googleUrl);			
			urlEditText.setText(googleUrl);
		}		
		init();
		
		if (bundle!=null){			
			String view=bundle.getString(curView);
			if (view!=null){
				if(view.equals(View_Browser)){
					String weblink=bundle.getString(webLink);
					if (weblink!=null){		
						if (weblink.equals("")){		
							loadUrlForWebView(this,webView,"http://www.yimuhe.com/file-785704.html");
							urlEditText.setText("http://www.yimuhe.com/file-785704.html");
						}else{							
							if (!weblink.contains("http://") && !weblink.contains("https://") && weblink.indexOf("magnet:")!=0){
								weblink="http://"+weblink;
							}	
			    			// A non-null Parameter.outerFileLink marks a link handed in from
			    			// outside. A magnet link is posted at once through dialog, a .torrent
			    			// link only clears the marker, and going offline clears it too, so the
			    			// same link is not handled twice.
			    			if (Parameter.outerFileLink!=null){	    				
								if (!PostMachine.checkInternetStatus(m_context)){
				    				DialogCollector.chkNetworkDialog(m_context);
				    				Parameter.outerFileLink=null;				    				
				    			}else{           			
			            			if (weblink.indexOf("magnet:")==0){
			            				PostDataType[] postAryObj = PostMachine.getPostParamAry(weblink, 10, settings.getAuthId());
			            				dialog(weblink,postAryObj);
			            				Parameter.outerFileLink=null;			                			
			            			}else if (weblink.contains(".torrent")){				            			
			            				Parameter.outerFileLink=null;				            						            					
			            			}
			    				}   	
			    			}
			    			// The link is also loaded in the browser in every case, magnet links
			    			// included.
			    			loadUrlForWebView(this,webView,weblink);
			    			urlEditText.setText(weblink);			    		
						}
					}else{
						loadUrlForWebView(this,webView,googleUrl);			
						urlEditText.setText(googleUrl);
					}
					showBrowser(LOAD_URL,null);					
				}else if(view.equals(View_Ds)){					
					pageSelectString=bundle.getString(viewPage);					
					showDsStatus();					
				}else if(view.equals(View_Favorite)){					
					showFavorite();
				}
			}
		}
		
		
		PostMachine.checkInternetStatus(this);
		Utility.getScreenDPI(this);
		
		// Every panel is tagged by setViewStringTag inside init before any panel is added. Adding
		// the status pager stops ServiceNotify and starts ServiceNotifyForDLView, and removing it
		// does the reverse. Adding or removing the browser panel resumes or pauses the current
		// WebView.
		mainlayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){
			@Override
			public void onChildViewRemoved(View parent, View child) {
				if (child.getTag().toString().equals(VIEW_TAG_PAGER)){
					Intent intent = new Intent(DownloadScheduleActivity.this,ServiceNotifyForDLView.class);
					stopService(intent);
					Intent in = new Intent(DownloadScheduleActivity.this,ServiceNotify.class);
					startService(in);
				}				
				if (child.getTag().toString().equals(VIEW_TAG_BROWSER)){					
					webView.onPause();											
				}	
			}			
			@Override
			public void onChildViewAdded(View parent, View child) {
				if (child.getTag()!=null){
					if (child.getTag().toString().equals(VIEW_TAG_PAGER)){
						Intent in = new Intent(DownloadScheduleActivity.this,ServiceNotify.class);
						stopService(in);
						Intent intent = new Intent(DownloadScheduleActivity.this,ServiceNotifyForDLView.class);
						startService(intent);
						if (DBUtilityAP.isFirstEnterDs(m_context))
							downloadStatusView.autoSlide(2000);						
					}									
					if (child.getTag().toString().equals(VIEW_TAG_BROWSER)){
						webView.onResume();							
					}
				}
			}			
		});
		
		return true;
	}
		
	private static MyBroadcastReceicer myBroadcastReceicer=null;
	
	/**
	 * Called from each onResume and undone in onPause. A new receiver for the DS view broadcast is
	 * created each time and stored in the static field that onPause unregisters.
	 */
	public void registerBroadCast(){
		IntentFilter itFilter = new IntentFilter("tw.android.DS_VIEW_BROADCAST");
		myBroadcastReceicer = new MyBroadcastReceicer();        
        registerReceiver(myBroadcastReceicer, itFilter);
	}

	/**
	 * Runs the same setup sequence as initMainFrameControl: custom action bar, views, web client,
	 * listeners, panels, and then dispatch on the intent's curView extra.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		mActionBar.setTitle(com.zendavel.com.qgetpro.R.string.title_section_browser);
		
		LayoutInflater inflater =getLayoutInflater();
		mCustomView = inflater.inflate(com.zendavel.com.qgetpro.R.layout.webview_actionbar_custom_view, null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		mActionBar.setCustomView(mCustomView, layoutParams);
		mActionBar.setDisplayOptions(mActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
					
		settings = (GlobalSettingsApplication) getApplication();		
		findViews();
		
		setWebClient(webView);
		setListener();		
		
		Bundle bundle = getIntent().getExtras();		
		googleUrl=Utility.getGoogleUrlByLanguage();
		if (bundle==null || bundle.getString(webLink)==null){
			loadUrlForWebView(this,webView,googleUrl);			
			urlEditText.setText(googleUrl);
		}		
		init();
		
		if (bundle!=null){			
			String view=bundle.getString(curView);
			if (view!=null){
				if(view.equals(View_Browser)){
					String weblink=bundle.getString(webLink);
					if (weblink!=null){		
						if (weblink.equals("")){		
							loadUrlForWebView(this,webView,"http://www.yimuhe.com/file-785704.html");
							urlEditText.setText("http://www.yimuhe.com/file-785704.html");
						}else{							
							if (!weblink.contains("http://") && !weblink.contains("https://") && weblink.indexOf("magnet:")!=0){
								weblink="http://"+weblink;
							}	
			    			if (Parameter.outerFileLink!=null){	    				
								if (!PostMachine.checkInternetStatus(m_context)){
				    				DialogCollector.chkNetworkDialog(m_context);
				    				Parameter.outerFileLink=null;				    				
				    			}else{           			
			            			if (weblink.indexOf("magnet:")==0){
			            				PostDataType[] postAryObj = PostMachine.getPostParamAry(weblink, 10, settings.getAuthId());
			            				dialog(weblink,postAryObj);
			            				Parameter.outerFileLink=null;			                			
			            			}else if (weblink.contains(".torrent")){				            			
			            				Parameter.outerFileLink=null;				            						            					
			            			}
			    				}   	
			    			}
			    			loadUrlForWebView(this,webView,weblink);
			    			urlEditText.setText(weblink);			    		
						}
					}else{
						loadUrlForWebView(this,webView,googleUrl);			
						urlEditText.setText(googleUrl);
					}
					showBrowser(LOAD_URL,null);					
				}else if(view.equals(View_Ds)){					
					pageSelectString=bundle.getString(viewPage);					
					showDsStatus();					
				}else if(view.equals(View_Favorite)){					
					showFavorite();
				}
			}
		}
		
		
		PostMachine.checkInternetStatus(this);
		Utility.getScreenDPI(this);
		
		mainlayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){
			@Override
			public void onChildViewRemoved(View parent, View child) {
				if (child.getTag().toString().equals(VIEW_TAG_PAGER)){
					Intent intent = new Intent(DownloadScheduleActivity.this,ServiceNotifyForDLView.class);
					stopService(intent);
					Intent in = new Intent(DownloadScheduleActivity.this,ServiceNotify.class);
					startService(in);
				}				
				if (child.getTag().toString().equals(VIEW_TAG_BROWSER)){					
					webView.onPause();											
				}	
			}			
			@Override
			public void onChildViewAdded(View parent, View child) {
				if (child.getTag()!=null){
					if (child.getTag().toString().equals(VIEW_TAG_PAGER)){
						Intent in = new Intent(DownloadScheduleActivity.this,ServiceNotify.class);
						stopService(in);
						Intent intent = new Intent(DownloadScheduleActivity.this,ServiceNotifyForDLView.class);
						startService(intent);
						if (DBUtilityAP.isFirstEnterDs(m_context))
							downloadStatusView.autoSlide(2000);						
					}									
					if (child.getTag().toString().equals(VIEW_TAG_BROWSER)){
						webView.onResume();							
					}
				}
			}			
		});
	}
	
	/**
	 * The badge shows the combined unfinished DS and HG task count each time the activity becomes
	 * visible, and is hidden when that count is 0.
	 */
	@Override
    protected void onStart()
    {
        super.onStart();
        int UnFinishedTaksCnt = DBUtilityAP.getUnFinishedTaksCnt(this);
        if(UnFinishedTaksCnt == 0)
        {
        	badgeNum.setVisibility(View.GONE);
        }
        else
        {        	
        	badgeNum.setVisibility(View.VISIBLE);
        	badgeNum.setText(String.valueOf(UnFinishedTaksCnt));        	
        }
        
    }
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	/**
	 * Handles a new intent delivered to the running activity with the same curView dispatch used
	 * at setup. Here a magnet link is posted whenever the device is online, whatever outerFileLink
	 * holds. Choosing the status view also starts ServiceNotifyForDLView directly.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);		
		mBundle = intent.getExtras();		
		if (mBundle!=null){		
			String viewStr=mBundle.getString(curView);
			if (viewStr!=null){
				if(viewStr.equals(View_Browser)){
					String weblink=mBundle.getString(webLink);
					if (weblink!=null){		
						if (weblink.equals("")){
							loadUrlForWebView(this,webView,"http://www.yimuhe.com/file-785704.html");
							urlEditText.setText("http://www.yimuhe.com/file-785704.html");
						}else{							
							if (!weblink.contains("http://") && !weblink.contains("https://") && weblink.indexOf("magnet:")!=0){
								weblink="http://"+weblink;
							}
							if (weblink.indexOf("magnet:")==0){
								if (!PostMachine.checkInternetStatus(m_context)){
									DialogCollector.chkNetworkDialog(m_context);
								}else{
									PostDataType[] postAryObj = PostMachine.getPostParamAry(weblink, 10, settings.getAuthId());
									dialog(weblink,postAryObj);
								}
								Parameter.outerFileLink=null;
							}
							loadUrlForWebView(this,webView,weblink);
							urlEditText.setText(weblink);							
						}
					}					
					showBrowser(LOAD_URL,null);					
				}else if(viewStr.equals(View_Ds)){					
					pageSelectString=mBundle.getString(viewPage);					
					showDsStatus();
					
					Intent in = new Intent(DownloadScheduleActivity.this,ServiceNotifyForDLView.class);							
					startService(in);
					
				}else if(viewStr.equals(View_Favorite)){					
					showFavorite();
				}
			}					
			
			// The extras are cleared after use so the same bundle cannot be dispatched twice.
			mBundle.clear();
		}
		
		
	}
	
	/**
	 * Registers the DS broadcast receiver and the favorites observer; onPause unregisters both. It
	 * then warns when there is no active connection, resumes the WebView and reloads the favorite
	 * list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		registerBroadCast();
		registerFavoriteContentObserver();
		
		SystemConfig.updateNetworkInfo(m_context);
		if(!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION)
		{
			Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
		}
		
		webView.onResume();
		favoriteLinkAryList=DBUtilityAP.getFavoriteLink(this);		
		// The favorites grid uses 4 columns in landscape and 2 in portrait; onConfigurationChanged
		// applies the same rule.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){			
			mfavoriteGridView.setNumColumns(4);
		}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			mfavoriteGridView.setNumColumns(2);
		}		
		
		// If the status panel is showing, the view-specific notification service replaces the
		// general one, matching what the hierarchy listener does when the pager is added.
		if (topBarDownload.isSelected()){			
			Intent in = new Intent(DownloadScheduleActivity.this,ServiceNotify.class);		
			stopService(in);		
			Intent intent = new Intent(DownloadScheduleActivity.this,ServiceNotifyForDLView.class);
			startService(intent);			
		}
	}
	
	/**
	 * When leaving the screen, the view-specific service always stops. If the status panel was
	 * showing, the general ServiceNotify is started again so notifications continue while the
	 * pager is hidden.
	 */
	@Override
	protected void onStop() {
		Intent intent = new Intent(DownloadScheduleActivity.this,ServiceNotifyForDLView.class);
		stopService(intent);
		webView.onPause();		
		if (topBarDownload.isSelected()){
			Intent in = new Intent(DownloadScheduleActivity.this,ServiceNotify.class);
			startService(in);						
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		// The receiver and observer fields keep their last values, so this unregisters the
		// instances that onResume registered.
		if (myBroadcastReceicer!=null){
			unregisterReceiver(myBroadcastReceicer);
		}
		
		if (m_favoriteobserver!=null){
			getContentResolver().unregisterContentObserver(m_favoriteobserver);
		}
		super.onPause();
	}
	
	
	/**
	 * Back goes back in the page history only when the WebView has focus and has history;
	 * otherwise the activity finishes.
	 */
	@Override 
    public void onBackPressed(){ 
    	if (webView.isFocused() && webView.canGoBack()){ 
    		webView.goBack();    		
    		String m_url=webView.getUrl();    		
    		// The download button is shown for an address that contains both "youtube.com" and
    		// "v=". It is hidden only when the address contains neither, and both changes are
    		// posted so they run after the current event.
    		if (m_url.contains("youtube.com") && m_url.contains("v=") && (happyBtn.getVisibility()!=View.VISIBLE)){    			
    			happyBtn.post(new Runnable() {                    
                    @Override                   
                    public void run() {                    
                    	showHappyBtn(happyBtn);
                    }            
                });
    		}
    		if (!m_url.contains("youtube.com") && !m_url.contains("v=") && (happyBtn.getVisibility()==View.VISIBLE)){
    			happyBtn.post(new Runnable() {                    
                    @Override                   
                    public void run() {                    
                    	happyBtn.setVisibility(View.GONE);
                    }            
                });
    		}
    	}else{ 
    		super.onBackPressed();
    		finish();    		
    	} 
    }
	
	@Override
    protected boolean processBackPressed(){
		return false;
	}
    	
    
	 /**
	  * Returns the action bar's themed context on API 14 and later, and the activity itself on
	  * older versions.
	  */
	 @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Context getActionBarThemedContextCompat() {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	            return getActionBar().getThemedContext();
	        } else {
	            return this;
	        }
	    }
	/**
	 * Titles go to the support action bar rather than the window title.
	 */
	@Override
    public void setTitle(CharSequence title) {
    	mTitle=title;
    	ActionBar actionBar = getSupportActionBar();
    	actionBar.setTitle(mTitle);
    }
    
	 /**
	  * Bundle keys and values used in tabviewHandler messages: TAB holds one of the OPEN_ actions,
	  * and ID holds the tab id for OPEN_OLD_TAB.
	  */
	 private static String TAB="tab";
	 private static String OPEN_OLD_TAB="openOldTab";
	 private static String OPEN_NEW_TAB="openNewTab";
	 private static String SHOW_BROWSER="showBrowser";
	 private static String OPEN_NEW_ABOUTBLANK="aboutblank";
	 private static String ID="id";	
	 /**
	  * Static so that the static MyBroadcastReceicer can update the status pager; it stays null
	  * until init runs.
	  */
	 private static DownloadStatusView downloadStatusView=null;
	 /**
	  * Collects the views: favoriteLayout is inflated detached, the top-bar buttons come from the
	  * action bar custom view, and the rest come from the content layout. happyBtn starts hidden,
	  * and the tab count starts at "1" to match the single tab that init registers.
	  */
	 private void findViews(){
		 favoriteLayout=((LinearLayout)getLayoutInflater().inflate(com.zendavel.com.qgetpro.R.layout.favorite, null));
		 topBarFavorite=(ImageButton)mCustomView.findViewById(com.zendavel.com.qgetpro.R.id.action_favorite);
		 topBarBrowser=(ImageButton)mCustomView.findViewById(com.zendavel.com.qgetpro.R.id.apple);
		 topBarDownload=(ImageButton)mCustomView.findViewById(com.zendavel.com.qgetpro.R.id.action_dsstatus);
		 badgeNum=(TextView)mCustomView.findViewById(com.zendavel.com.qgetpro.R.id.badgeNum);
		 mainlayout=(RelativeLayout)findViewById(com.zendavel.com.qgetpro.R.id.mainweblayout);
		 webLayout=(RelativeLayout)findViewById(com.zendavel.com.qgetpro.R.id.web_layout);
		 webView=(WebView)findViewById(com.zendavel.com.qgetpro.R.id.download_webview);		 
		 add_favorita_web = (Button)findViewById(com.zendavel.com.qgetpro.R.id.feedButton);
		 urlEditText=(EditText)findViewById(com.zendavel.com.qgetpro.R.id.simpleSearchBar);		 
		 forwardBtn=(Button)findViewById(com.zendavel.com.qgetpro.R.id.forward_button);
		 backwardBtn=(Button)findViewById(com.zendavel.com.qgetpro.R.id.backward_button);
		 refreshBtn=(Button)findViewById(com.zendavel.com.qgetpro.R.id.refreash_button);
		 happyBtn=(Button)findViewById(com.zendavel.com.qgetpro.R.id.testButton);
		 happyBtn.setVisibility(View.GONE);
		 tabButton=(Button)findViewById(com.zendavel.com.qgetpro.R.id.tab_button);
		 tabCount=(TextView)findViewById(com.zendavel.com.qgetpro.R.id.tabCount);
		 tabCount.setText("1");
		 webLayoutHeader = (RelativeLayout)findViewById(com.zendavel.com.qgetpro.R.id.web_layout_header);
		 addTabButton=(Button)findViewById(com.zendavel.com.qgetpro.R.id.add_tab_button);
	 }
	 
	 /**
	  * Builds everything that depends on views and settings: the favorites grid and its click
	  * handlers, the badge handler, the status pager, the tab handler, and the TabView.
	  * Registering the layout's WebView as the first tab happens here, before the panels are
	  * tagged.
	  */
	 private void init(){
		    m_favoritecur=getFavoriteTaskInfoData();			    	
		    m_favoriteadapter = new MyFavoriteAdapter(m_context, m_favoritecur);
		    mfavoriteGridView = (GridView) favoriteLayout.findViewById(com.zendavel.com.qgetpro.R.id.FavoriteGridView);
		    mfavoriteGridView.setAdapter(m_favoriteadapter);
		    	
		    mfavoriteGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    		    		
					// The tag is set by bindView, so each grid cell carries the address and row id
					// of its favorite.
					MyFavoriteViewTag myFavoriteViewTag =(MyFavoriteViewTag)view.getTag();
					String weblink=myFavoriteViewTag.UrlText;									
					if (weblink.equals("")){
						loadUrlForWebView(DownloadScheduleActivity.this,webView,"http://www.yimuhe.com/file-785704.html");
						urlEditText.setText("http://www.yimuhe.com/file-785704.html");
					}else{
						if (!weblink.contains("http://") && !weblink.contains("https://")){
							weblink="http://"+weblink;
						}
						loadUrlForWebView(DownloadScheduleActivity.this,webView,weblink);
						urlEditText.setText(weblink);
					}
					// FROM_FAVORITE passes the link along so showBrowser can load it again if it
					// has to switch to another tab.
					showBrowser(FROM_FAVORITE,weblink);
				}		    	
		    });
		    
		    mfavoriteGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
					final MyFavoriteViewTag myFavoriteViewTag =(MyFavoriteViewTag)view.getTag();
					AlertDialog.Builder dialog=new AlertDialog.Builder(m_context);
					dialog.setTitle(getResources().getString(R.string.delete));
					dialog.setMessage(getResources().getString(R.string.confrimDelete));
					dialog.setPositiveButton(getResources().getString(R.string.delete),new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which){
							
							// The delete runs on the shared executor. The grid is not refreshed
							// here; it updates when the provider notifies the favorites observer.
							new FavoriteDelete(myFavoriteViewTag.id).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new Integer[0]);
						}
					});
					dialog.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener(){// 取消按鈕功能
				    	@Override
				    	public void onClick(DialogInterface dialog,int which){
				      	}
				    });
					
					dialog.show();
					return true;
				}
		    	
		    });
		    
			// DownloadStatusView sends messages here through the handler passed to it. The flags
			// choose the count: DS only counts DS tasks, HG only counts HG tasks, both count
			// everything, and neither leaves the count at 0, which hides the badge.
			badgeHandler = new Handler()
			{		
				@Override				
				public void handleMessage(Message msg)
				{			
					super.handleMessage(msg);
					int UnFinishedTaksCnt = 0;
					if(DownloadStatusView.HAS_DS_TASK && !DownloadStatusView.HAS_HG_TASK)
						UnFinishedTaksCnt = DBUtilityAP.getUnDsFinishedTaksCnt(m_context);
					else if(!DownloadStatusView.HAS_DS_TASK && DownloadStatusView.HAS_HG_TASK)
						UnFinishedTaksCnt = DBUtilityAP.getUnHgFinishedTaksCnt(m_context);
					else if(DownloadStatusView.HAS_DS_TASK && DownloadStatusView.HAS_HG_TASK)
						UnFinishedTaksCnt = DBUtilityAP.getUnFinishedTaksCnt(DownloadScheduleActivity.this);
					
					if(UnFinishedTaksCnt == 0)
					{
						badgeNum.setVisibility(View.GONE);
					}
					else
					{
						
						badgeNum.setVisibility(View.VISIBLE);
						badgeNum.setText(String.valueOf(UnFinishedTaksCnt));
					}
					
				}	
			};
			
			
		    // The status pager is built with mainlayout and badgeHandler, and its layout is drawn
		    // with a software layer, as the tab view is below.
		    downloadStatusView=new DownloadStatusView(m_context,mainlayout,badgeHandler,settings,this);
		    viewpagerStatusLayout=((LinearLayout)downloadStatusView.getView());    
		    viewpagerStatusLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		    
		    // Receives actions from TabView through the message bundle: OPEN_OLD_TAB switches to
		    // the tab with the given ID, OPEN_NEW_TAB and OPEN_NEW_ABOUTBLANK both open a new tab
		    // on the home page, and any other value reapplies the web settings to the current
		    // view. Every action ends by showing the browser.
		    tabviewHandler=new Handler(){
	    		@Override
		    	public void handleMessage(Message msg){
	    			super.handleMessage(msg);	    			
	    			Bundle bundle=msg.getData();	    			
	    			if (bundle.getString(TAB).equals(OPEN_OLD_TAB)){
	    				int id=bundle.getInt(ID);
	    				openOldTab(id);	    				
	    			}else if (bundle.getString(TAB).equals(OPEN_NEW_TAB)){	    				
	    				createNewTab();
	    				loadUrlForWebView(DownloadScheduleActivity.this,webView,googleUrl);
	    	    		urlEditText.setText(googleUrl);	    	    		
	    			}else if (bundle.getString(TAB).equals(OPEN_NEW_ABOUTBLANK)){
	    				createNewTab();
	    				loadUrlForWebView(DownloadScheduleActivity.this,webView,googleUrl);
	    	    		urlEditText.setText(googleUrl);
	    			}else{
	    				setWebClient(webView);
	    			}	    				    			
	    			// The tab counter is read from the static TabView.mTabImageArrayList after
	    			// every tab action.
	    			tabCount.setText(String.valueOf(TabView.mTabImageArrayList.size()));
	    			showBrowser(FROM_TABVIEW,null);
	    		}
		    };
			
		    // TabView owns the list of tabs in its static mTabImageArrayList. Passing the current
		    // WebView to createNewTab makes it tab one.
		    mTabView=new TabView(this,m_context,tabviewHandler,addTabButton);
		    tabviewLayout=((RelativeLayout)mTabView.getView());
		    tabviewLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		    mTabView.createNewTab(webView);
		    setViewStringTag();
	 }
	
	/**
	 * Detaches the current WebView without destroying it, since TabView still holds it as a tab.
	 * It then creates a fresh WebView with the same download listener and settings, places it
	 * below the header, and registers it as a new tab. The new view is blank; callers load the
	 * home page afterwards.
	 */
	private void createNewTab(){
		((ViewGroup)webView.getParent()).removeView(webView);		//REMOVE OLD WEBVIEW
		webView=new WebView(m_context);								//CREATE NEW WEBVIEW
		webView.setDownloadListener(webviewDownloadListener);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, webLayoutHeader.getId());		
		webLayout.addView(webView, layoutParams);
		setWebClient(webView);
		mTabView.createNewTab(webView);
	}

	/**
	 * Searches the tab list for a matching id; if none matches, nothing changes. On a match, it
	 * swaps that tab's WebView into webLayout, resumes it, and brings the address bar, favorite
	 * toggle and back/forward buttons in line with its page. A tab with no URL shows
	 * "about:blank".
	 */
	private void openOldTab(int id){		
		for (int i=0;i<TabView.mTabImageArrayList.size();i++){					//LOOP FOR THE WEBVIEW THAT FIT THE TAG ID 
			TabView.TabImage tabImage=TabView.mTabImageArrayList.get(i);
			if (id==tabImage.getId()){			
				webLayout.removeView(webView);									//REMOVE ORIGINAL WEBVIEW						
				webView=tabImage.getWebview();
				webView.onResume();
				webLayout.addView(webView);										//ADD NEW WEBVIEW							
				if (webView!=null && webView.getUrl()!=null){
					urlEditText.setText(webView.getUrl());
					if (isFavoriteWeb(webView.getUrl())){
		                 add_favorita_web.post(new Runnable() {                    
			                      @Override                   
			                      public void run() {                    
			                    	  add_favorita_web.setSelected(true);
			                      }            
		                 });				                 			                 	
					}else{
						add_favorita_web.post(new Runnable() {                    
		                      @Override                   
		                      public void run() {                    
		                    	  add_favorita_web.setSelected(false);
		                      }            
						});	
					}	
				}else{
					urlEditText.setText("about:blank");
				}				
				
				if (webView.canGoForward()){
					forwardBtn.setEnabled(true);
				}else{
					forwardBtn.setEnabled(false);
				}	
				if (webView.canGoBack()){
					backwardBtn.setEnabled(true);
				}else{
					backwardBtn.setEnabled(false);
				}				
				break;
			}
		}
	}
	 	
	/**
	 * Must run before any panel is added to mainlayout, because the hierarchy listener calls
	 * toString on the tag of every removed child.
	 */
	private void setViewStringTag(){
		viewpagerStatusLayout.setTag(VIEW_TAG_PAGER);
		webLayout.setTag(VIEW_TAG_BROWSER);
		favoriteLayout.setTag(VIEW_TAG_FAVORITE);
		tabviewLayout.setTag(VIEW_TAG_TAB);
	}
	 
	/**
	 * Applies the browser settings to one WebView: JavaScript on with no automatic popups,
	 * built-in zoom, wide viewport in overview mode, and app cache, database and DOM storage
	 * enabled. The cache is cleared on each call, including each time tabviewHandler reapplies the
	 * settings. A new client pair is installed every time.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void setWebClient(WebView view){		
			WebSettings websettings=view.getSettings();
			
			websettings.setSupportZoom(true);
			websettings.setJavaScriptEnabled(true);	
			websettings.setJavaScriptCanOpenWindowsAutomatically(false);
			websettings.setPluginState(WebSettings.PluginState.ON);
			websettings.setBuiltInZoomControls(true);			
			websettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);			
			
			view.clearCache(true);			
			websettings.setUseWideViewPort(true);
			websettings.setLoadWithOverviewMode(true);
			websettings.setAppCacheEnabled(true);
			websettings.setDatabaseEnabled(true);
			websettings.setDomStorageEnabled(true);
			
			view.setWebChromeClient(new WebChromeClient());			
			view.setWebViewClient(new MyWebViewClient());
	}	
	
	/**
	 * Static so any activity can load a URL into a given WebView. runOnUiThread runs the load at
	 * once when already on the UI thread and otherwise posts it there, which is why WebViewClient
	 * callbacks can call it.
	 */
	public  static void loadUrlForWebView(Activity activity,final WebView webView,final String url){
		activity.runOnUiThread(new Runnable() {            
            @Override           
            public void run() {            	
            	webView.loadUrl(url);
            }        
		});
	}
	
	private void setListener(){
		urlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // Only IME_NULL (the Enter key) is handled; other editor actions return false and
		        // get default handling. The keyboard is hidden and focus leaves the bar either way
		        // once a URL is submitted.
		        if (actionId == EditorInfo.IME_NULL ) {
		        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    		imm.hideSoftInputFromWindow(urlEditText.getWindowToken(), 0);
		    		String weblink=urlEditText.getText().toString();
		    		if (weblink.equals("")){
		    			loadUrlForWebView(DownloadScheduleActivity.this,webView,"http://www.yimuhe.com/file-785704.html");
		    			
		    		}else{
		    			if (!weblink.contains("http://") && !weblink.contains("https://") && !weblink.contains("ftp://")){
	    					weblink="http://"+weblink;
						}
		    			if (!weblink.contains("ftp://"))
		    				loadUrlForWebView(DownloadScheduleActivity.this,webView,weblink);
		    		}
		    		urlEditText.clearFocus();
		        	handled = true;
		        }
		        return handled;
		    }
		});
		
		// Returning false lets the touch reach the EditText, so the select-all-on-focus setting
		// takes effect on the focus that the touch gives.
		urlEditText.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				urlEditText.setSelectAllOnFocus(true);	    
				return false;
			}
		});
		 
		// The toggle's selected state mirrors whether the current page is saved. It flips at once:
		// unselected starts a thumbnail capture and insert, and selected deletes by the address
		// currently in the bar.
		add_favorita_web.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {				
				if (!add_favorita_web.isSelected()){
					add_favorita_web.setSelected(true);
					new FavoriteCapture().executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new Integer[0]);
				}else{
					add_favorita_web.setSelected(false);
					String weblink=urlEditText.getText().toString();
					new FavoriteDeleteWithUrl(weblink).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
				}
				
			}
		});
		
		// Only the initial WebView gets the listener here; createNewTab attaches it to each later
		// tab.
		webView.setDownloadListener(webviewDownloadListener);
		
		backwardBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
					if (webView.canGoBack()){
						webView.goBack();						
					}
				}
			});
			
			forwardBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {	
						if (webView.canGoForward()){
							webView.goForward();							
						}
					}
				});
			
			refreshBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {	
						// Reload is skipped while the address bar is empty.
						if (!urlEditText.getText().toString().equals("")){
							webView.reload();
						}
					}
			});
			
		topBarDownload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
					showDsStatus();					
				}
		});
		
		topBarBrowser.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					showBrowser(LOAD_URL,null);
				}
		});
		
		// A long press on the browser button calls seeDB.
		topBarBrowser.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
					seeDB();
					return true;
				}
		});
		
		topBarFavorite.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					showFavorite();		
				}			
		});
		
		// The drag bounds are the full screen width and the height minus 50 px, in raw screen
		// pixels.
		DisplayMetrics dm = this.getResources().getDisplayMetrics();		
		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels-50;
		happyBtn.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean retVal = false;
				
				switch( event.getAction() ) {
				case MotionEvent.ACTION_DOWN:
					happyBtn.requestFocus();
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					
					ori_X=(int) event.getRawX();
					ori_Y=(int) event.getRawY();										
					ori_left=v.getLeft();
					ori_top=v.getTop();
					ori_right=v.getRight();
					ori_bottom=v.getBottom();
					break;
				case MotionEvent.ACTION_MOVE:					
					// Each move shifts the button by the change since the previous event: if lastX
					// was 100 and the raw X is now 130, dx is 30 and the button moves 30 px right.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;					
					
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;
					
					// The bounds are clamped while keeping the size: with left −5 and width 80,
					// left becomes 0 and right becomes 80. The bottom and right edges are clamped
					// the same way against screenHeight and screenWidth.
					if( left < 0 ) {
						left = 0;
						right = left + v.getWidth();
					}
					
					if( right > screenWidth ) {
						right = screenWidth;
						left = right - v.getWidth();
					}
					
					if( top < 0) {	
						top = 0;
						bottom = top + v.getHeight();
					}
					
					if( bottom > screenHeight ) {
						bottom = screenHeight;
						top = bottom - v.getHeight();
					}
					v.layout( left, top, right, bottom );
					
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// a short move counts as a click and snaps the button back
					int cur_X=(int) event.getRawX();
					int cur_Y=(int) event.getRawY();
					// A release more than 10 px from the press point on either axis returns true,
					// which consumes the release so onClick does not fire. A move of 8 px returns
					// false and lets the click through.
					if ( Math.abs(cur_X-ori_X)>10 || Math.abs(cur_Y-ori_Y)>10){
						retVal=true;
					}else{
						retVal=false;
						v.layout(ori_left, ori_top, ori_right, ori_bottom);
					}			
					break;
				}				
				return retVal;
			}
		});
		
		// A click checks the network again before it fetches the video's resolutions.
		happyBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SystemConfig.updateNetworkInfo(m_context);
				if(!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION)
				{
					Toast.makeText(m_context, R.string.noNetwork, Toast.LENGTH_LONG).show();
				}
				else
				{
					showHGResolutionDialog();
				}
				
			}
		});
		
		// Pauses the current page and opens the tab overview at the current tab. A tagged WebView
		// is already a tab, so its snapshot is refreshed and its index found by id; an untagged
		// one is registered first and is then the last entry.
		tabButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				int position=0;				
				webView.onPause();						//STOP WEBVIEW
				if (webView.getTag()!=null){			//FROM OLD TAB OR FAVORITE
					//FOR REFRESH THE WEBVIEW THAT CLICK LATEST BEFORE ENTER TABVIEW										
					mTabView.refreshTabImage(webView);
					TabView.WebViweTag tag = (TabView.WebViweTag)webView.getTag();					
					for (int i=0;i<TabView.mTabImageArrayList.size();i++){	
						TabView.TabImage tabImage=TabView.mTabImageArrayList.get(i);
						if (tabImage.getId()==tag.id){
							position=i;
							break;					
						}
					}
				}else{									//NEW BLANK BROWSER
					mTabView.createNewTab(webView);
					//ALWAYS BE THE LAST ONE
					position=TabView.mTabImageArrayList.size()-1;					
				}
				showTabView(position);		
			}
	    });
		
		// The current tab's snapshot is refreshed before createNewTab replaces webView, so the
		// overview shows the page being left. The new tab opens on the home page.
		addTabButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {							
				webView.onPause();				
				mTabView.refreshTabImage(webView);				
				createNewTab();
				loadUrlForWebView(DownloadScheduleActivity.this,webView,googleUrl);
	    		
	    		urlEditText.setText(googleUrl);
				tabCount.setText(String.valueOf(TabView.mTabImageArrayList.size()));	
				
				
			}
		});
	}
	
	/**
	 * If HappyGet is not enabled, this starts the login/enable flow instead. Otherwise it fetches
	 * details for the video id that the WebViewClient stored last; with no stored id it does
	 * nothing.
	 */
	private void showHGResolutionDialog(){
		boolean hgStatus=settings.getHappyGetStatusBoolean();
		if (!hgStatus){
			EnableLoginMachine machine = new EnableLoginMachine(m_context,settings);
			machine.enableLoginHG();
		}else{
			String vid=settings.getVid();
			if (vid!=null){
				String postUrl=settings.getHappygetAddTaskUrl();
				DebugLog.log("postUrl = " + postUrl);		
				new DownloadSingleYoutubeVideoTask(vid, postUrl).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new Void[0]);
			}
		}	
	}
		
	@SuppressWarnings("deprecation")
	
	protected void dialog(final String webLink,final PostDataType[] postAryObj) {
		// Skipped while the activity is finishing, because a dialog cannot be shown for a window
		// that is going away; WebView callbacks can still arrive at that point.
		if(!isFinishing())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);			
			builder.setMessage(webLink);
			builder.setTitle(getResources().getString(com.zendavel.com.qgetpro.R.string.ds_download)).setPositiveButton(getResources().getString(R.string.str_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// OK posts the link with the prepared parameters to the DS request URL,
						// then refreshes the task data.
						PostMachine.postDownload(DownloadScheduleActivity.this,settings.getDSRequestUrl(),settings.getAuthId(),postAryObj,3,settings,DownloadScheduleActivity.this);				
				    	new GetHgDsDataToDB(m_context,settings,2000).get();						
					}
				}
			);
	 			
			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DownloadManager downloadManager= (DownloadManager)DownloadScheduleActivity.this.getSystemService(DOWNLOAD_SERVICE);
					DownloadManager.Request downloadRequest=new DownloadManager.Request(Uri.parse(webLink));
				}
			});
			Dialog loadingDialog = builder.create();
			loadingDialog.show();
		}
	 }
	
	/**
	 * Builds one checkbox per resolution name, with the first resolution and "audio only" checked
	 * by default. OK gathers the checked entries in order, "Audio" first: with ["720p","360p"] and
	 * the defaults left alone, the list is ["Audio","720p"]. An empty resolution list shows no
	 * dialog at all.
	 */
	protected void dialogVideo(final String vid,final String postUrl,YoutubeVideoData video,final ArrayList<String> resList) {
		dialogContent=getLayoutInflater().inflate(com.zendavel.com.qgetpro.R.layout.youtube_dialog_layout, null);
		final CheckBox bAduio = (CheckBox)dialogContent.findViewById(com.zendavel.com.qgetpro.R.id.audio_only);
		final CheckBox[] rbArray = new CheckBox[resList.size()]; 
		LinearLayout layout=(LinearLayout)dialogContent.findViewById(com.zendavel.com.qgetpro.R.id.quality_layout);
		
		if (resList.size()!=0){
			for(int i = 0; i< resList.size(); i++)
			{		
				rbArray[i] = new CheckBox(this);
				rbArray[i].setId(i);
				rbArray[i].setText(resList.get(i));
				layout.addView(rbArray[i]);
			}
			// Index 0 exists because this branch runs only when resList is not empty.
			rbArray[0].setChecked(true);
			bAduio.setChecked(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(dialogContent);
			builder.setMessage(getResources().getString(R.string.edit_server_name) + ":" + video.getTitle());
			builder.setTitle(getResources().getString(com.zendavel.com.qgetpro.R.string.hg_download)).setPositiveButton(getResources().getString(R.string.str_ok),
				new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialogInterface, int which) {
	                	SystemConfig.updateNetworkInfo(m_context);
	        			if(!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION)
	        			{
	        				Toast.makeText(m_context, R.string.noNetwork, Toast.LENGTH_LONG).show();
	        			}
	        			else
	        			{
		                	ArrayList<String> qualityArrayList = new ArrayList<String>();
		                	boolean hasOneChecked = false;
		                	if(bAduio.isChecked())
		                	{
		                		hasOneChecked = true;
		                		qualityArrayList.add("Audio");
		                	}
		                	for(int i=0; i<rbArray.length; i++)
		                	{
		                		if(rbArray[i].isChecked())
		                		{
		                			hasOneChecked = true;
		                			qualityArrayList.add(rbArray[i].getText().toString());
		                		}
		                	}
		                	// With nothing checked, a warning is shown and no task is added, but
		                	// the refresh below still runs.
		                	if(!hasOneChecked)
		                	{
		                		Toast.makeText(m_context, DownloadScheduleActivity.this.getResources().getString(com.zendavel.com.qgetpro.R.string.download_invalid),Toast.LENGTH_SHORT).show();
		                	}
		                	else
		                	{
		                		String playListName = settings.getHgPlayList();
		                		new PostMachine().addTaskToHappyGet(m_context, postUrl, vid, video, qualityArrayList, playListName,settings);
		                	}
			            	new GetHgDsDataToDB(m_context,settings,2000).get();
	        			}
					}
				}
			);
	 			
			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			Dialog loadingDialog = builder.create();
			loadingDialog.show();
		}	
	 }

	/**
	 * adLinkB is set after a popup-ad address and makes the next override skip its own load.
	 */
	class MyWebViewClient extends WebViewClient{
		boolean adLinkB=false;

	    @Override
	    public WebResourceResponse shouldInterceptRequest(final WebView view, String url){
	    	final WebView webView=view;
	    	runOnUiThread(new Runnable(){            
	            @Override           
	            public void run() {            	
	            	DownloadScheduleActivity.this.shouldInterceptRequest(webView);
	            }        
			});
	    	return super.shouldInterceptRequest(view, url);	        
	    }

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}


		@Override
	    public void onPageFinished(WebView view, String url)
	    {
			// When a page finishes, the address bar, favorite toggle, download button and
			// back/forward buttons are all synced to it.
			final String weburl=url;
			urlEditText.setText(weburl);
			if (isFavoriteWeb(url)){
				add_favorita_web.post(new Runnable() {                    
	                  @Override                   
	                  public void run() {                    
	                	  add_favorita_web.setSelected(true);
	                  }            
				});				                 			                 	
			}else{
				add_favorita_web.post(new Runnable() {                    
		              @Override                   
		              public void run() {                    
		            	  add_favorita_web.setSelected(false);
		              }            
				});				                 		
			}
			
			if (weburl!=null){
				//CHECK WEB LINK IS YOUTUBE OR NOT
				if (weburl.contains("m.youtube.com/") && weburl.contains("watch?") && weburl.contains("v=")){					
					String vid=Utility.getVidByUrlWithMobileWatchUrl(weburl);
					settings.setVid(vid);
					if (happyBtn.getVisibility()!=View.VISIBLE){						
						happyBtn.post(new Runnable() {                    
	                        @Override                   
	                        public void run() {                    
	                        	showHappyBtn(happyBtn);
	                        }            
	                    });
					}
				}
				if (!weburl.contains("m.youtube.com/") || !weburl.contains("watch?")){
					if (happyBtn.getVisibility()==View.VISIBLE){						
						happyBtn.post(new Runnable() {                    
	                        @Override                   
	                        public void run() {                    
	                        	happyBtn.setVisibility(View.GONE);
	                        }            
	                    });
					}
				}
			}
			
			if(view.canGoForward()){
				forwardBtn.setEnabled(true);
		    }else{			    	
		    	forwardBtn.setEnabled(false);
		    }
			if(view.canGoBack()){	
				backwardBtn.setEnabled(true);
		    }else{			    	
		    	backwardBtn.setEnabled(false);
		    }
			super.onPageFinished(view, url);
	    }

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Loads each accepted address itself through loadUrlForWebView on the current webView
		 * field, and returns true for every address not starting with "about:" so the WebView does
		 * not also load it. "about:" addresses return false and load normally. Magnet links open
		 * the post dialog instead of loading.
		 */
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
			if (url!=null){
				if ( url.indexOf("magnet:")==0){
                	if (!PostMachine.checkInternetStatus(m_context)){
 	    				DialogCollector.chkNetworkDialog(m_context);
 	    			}else{ 	    				
 	    				PostDataType[] postAryObj = PostMachine.getPostParamAry(url, 7, settings.getAuthId());
 	    				dialog(url,postAryObj);
 	    			}            	
				}else if (url.contains("youtube.com") && url.contains("watch?") && url.contains("v=") && Parameter.outerFileLink!=null){
                	String vid=Utility.getVidByUrlWithMobileWatchUrl(url);
                	settings.setVid(vid);                	
                	showHGResolutionDialog();
                	Parameter.outerFileLink=null;                	
                }  
            	
				// a popup ad link also skips the next loaded url
        		if (!url.contains("p.qiyou.com/popup.php?")){                			
    				if (!adLinkB){
    					if (isFavoriteWeb(url)){
    		                 add_favorita_web.post(new Runnable() {                    
    			                      @Override                   
    			                      public void run() {                    
    			                    	  add_favorita_web.setSelected(true);
    			                      }            
    		                 });				                 			                 	
    					}else{
    						add_favorita_web.post(new Runnable() {                    
    		                      @Override                   
    		                      public void run() {                    
    		                    	  add_favorita_web.setSelected(false);
    		                      }            
    				                 });				                 		
    					}                			                			
    					
    					// Magnet and about: addresses are neither written to the bar nor loaded
    					// here.
    					if (!url.contains("magnet:")){
    						if (!url.startsWith("about:")){
    							urlEditText.setText(url);
    							loadUrlForWebView(DownloadScheduleActivity.this,webView,url);
    						}
    					}            				            				
    				}
    				adLinkB=false;
    			}else{
    				adLinkB=true;
    			}			                    	
				
			}
			return !url.startsWith("about:"); 	
	    }
	}
	
	private boolean isFavoriteWeb(String currentWebLink)
	{
		boolean found = false;		
		//check the www link is end with "/" or not
		if(currentWebLink.charAt(currentWebLink.length()-1) == '/')
		{
			currentWebLink = String.copyValueOf(currentWebLink.toCharArray(), 0, currentWebLink.length()-1);			
		}
		
		favoriteLinkAryList=DBUtilityAP.getFavoriteLink(DownloadScheduleActivity.this);
		if (favoriteLinkAryList!=null){
			for(int i=0;i<favoriteLinkAryList.size();i++){
			String urlString = favoriteLinkAryList.get(i);
			if(urlString.charAt(urlString.length()-1) == '/')
				urlString = String.copyValueOf(urlString.toCharArray(), 0, urlString.length()-1);
			
			boolean matched = currentWebLink.equalsIgnoreCase(urlString);
			
			if(matched)
				return true;
			}
		}		
		return found;
	}
	
	/**
	 * If the browser panel is not attached, it removes the first other panel it finds attached and
	 * adds webLayout, which relies on only one panel being attached at a time. It then reconciles
	 * tabs: with no tabs left after the tab view, it opens a fresh tab on the home page. If the
	 * current WebView is no longer in the tab list, it opens the last tab and loads fromFavorite
	 * in it when that was passed. Always returns true.
	 */
	public boolean showBrowser(int from,String fromFavorite){
		topBarFavorite.setSelected(false);
		topBarBrowser.setSelected(true);
		topBarDownload.setSelected(false);
		urlEditText.clearFocus();
				
		if (mainlayout.findViewById(com.zendavel.com.qgetpro.R.id.web_layout) == null){
			if (viewpagerStatusLayout.getParent()!=null)
				mainlayout.removeView(viewpagerStatusLayout);
			else if (favoriteLayout.getParent()!=null)
				mainlayout.removeView(favoriteLayout);
			else if (tabviewLayout.getParent()!=null)
				mainlayout.removeView(tabviewLayout);
			
			mainlayout.addView(webLayout);				
			
			if (webView!=null){		
				// If the tab list is empty and the call did not come from the tab view, nothing is
				// created and the detached WebView stays in the layout.
				if (TabView.mTabImageArrayList.size()==0 && FROM_TABVIEW==from){					
					createNewTab();
					loadUrlForWebView(this,webView,googleUrl);
				    urlEditText.setText(googleUrl);
			    }else if (TabView.mTabImageArrayList.size()>0 ){				
			    	Boolean isWebViewExist=false;
			    	TabView.WebViweTag tag = (TabView.WebViweTag)webView.getTag();
			    	if (tag!=null){
						for (int i=0;i<TabView.mTabImageArrayList.size();i++){	
							TabView.TabImage tabImage=TabView.mTabImageArrayList.get(i);
							if (tag.id==tabImage.getId()){						
								isWebViewExist=true;
								break;					
							}
						}	
					}
			    	if (!isWebViewExist){			    	
			    		TabView.TabImage tabImage=TabView.mTabImageArrayList.get(TabView.mTabImageArrayList.size()-1);
			    		openOldTab(tabImage.getId());
			    		if (from==FROM_FAVORITE && fromFavorite!=null){
			    			if (!fromFavorite.equals("")){
								loadUrlForWebView(this,webView,fromFavorite);
								urlEditText.setText(fromFavorite);
			    			}
			    		}
			    	}
			    }					
				
				String m_url=webView.getUrl();
				if (m_url!=null){
					// Here the button is shown only when it is GONE, and only for an address with
					// both "youtube.com" and "v=".
					if (m_url.contains("youtube.com") && m_url.contains("v=") && (happyBtn.getVisibility()==View.GONE)){
						showHappyBtn(happyBtn);					
					}
				}				
		    }			
		}
		// The tab count is refreshed even when the browser was already showing.
		tabCount.setText(String.valueOf(TabView.mTabImageArrayList.size()));
		return true;		
	}
			
	/**
	 * Swaps the status pager in, hiding the keyboard when the browser leaves and hiding the
	 * download button. It then jumps to the page requested by the intent, once, and starts the
	 * auto slide if isFirstEnterDs reports a first visit. Always returns true.
	 */
	public boolean showDsStatus(){
		topBarFavorite.setSelected(false);
		topBarBrowser.setSelected(false);
		topBarDownload.setSelected(true);
		if (viewpagerStatusLayout.getParent() == null){
			if (mainlayout.findViewById(com.zendavel.com.qgetpro.R.id.web_layout) != null){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(urlEditText.getWindowToken(), 0);				
				mainlayout.removeView(webLayout);
			}else if (favoriteLayout.getParent()!=null){
				mainlayout.removeView(favoriteLayout);
			}else if (tabviewLayout.getParent()!=null){
				mainlayout.removeView(tabviewLayout);
			}
			mainlayout.addView(viewpagerStatusLayout);
			happyBtn.setVisibility(View.GONE);			
		}		
		if (pageSelectString!=null){
			downloadStatusView.setViewPagerCurrentItem(pageSelectString);
			pageSelectString=null;
		}
		
		if (DBUtilityAP.isFirstEnterDs(m_context))
			downloadStatusView.autoSlide(2000);
		return true;
	}
	
	/**
	 * Swaps the favorites grid in, the same way showDsStatus swaps the pager. Nothing changes if
	 * the grid is already attached.
	 */
	private boolean showFavorite(){
		topBarFavorite.setSelected(true);
		topBarBrowser.setSelected(false);
		topBarDownload.setSelected(false);
		
		if (favoriteLayout.getParent()==null){
			if (mainlayout.findViewById(com.zendavel.com.qgetpro.R.id.web_layout)!=null){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(urlEditText.getWindowToken(), 0);			
				mainlayout.removeView(webLayout);
			}else if (viewpagerStatusLayout.getParent()!=null){
				mainlayout.removeView(viewpagerStatusLayout);
			}else if (tabviewLayout.getParent()!=null){
				mainlayout.removeView(tabviewLayout);
			}
			happyBtn.setVisibility(View.GONE);
			
			mainlayout.addView(favoriteLayout);			
		}
		return true;
	}
	
	/**
	 * The pager position is set before the tab layout is attached, so the overview opens on the
	 * current tab. The browser button stays selected, because the tab view belongs to the browser.
	 */
	private void showTabView(int position){			
			topBarFavorite.setSelected(false);
			topBarBrowser.setSelected(true);
			topBarDownload.setSelected(false);
			if (tabviewLayout.getParent()==null ){
				if (mainlayout.findViewById(com.zendavel.com.qgetpro.R.id.web_layout)!=null){	
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(urlEditText.getWindowToken(), 0);					
					mainlayout.removeView(webLayout);
				}else if(viewpagerStatusLayout.getParent()!=null){
					mainlayout.removeView(viewpagerStatusLayout);
				}else if(favoriteLayout.getParent()!=null){
					mainlayout.removeView(favoriteLayout);
				}
				happyBtn.setVisibility(View.GONE);						
				mTabView.setPagerPosition(position);
				mainlayout.addView(tabviewLayout);
			}			
	}
	 
	/**
	 * Inserts one member row through the provider, with the user id, mail, name and phone number.
	 */
	public void insertMember(int UserId,String Gmail,String UName,String phoneNumber){
		ContentValues cv=new ContentValues();
		if (cv!=null){
			cv.put("U_Id", UserId);
			cv.put("Gmail", Gmail);
			cv.put("U_Name", UName);
			cv.put("PhoneNum", phoneNumber);
		    getContentResolver().insert(QGProvider.uriMember, cv);
		}
	}
		
	/**
	 * Walks every row of the member, DS task, HG task, BT search and settings tables, joining each
	 * column value into a string for that row.
	 */
	public void seeDB(){
		Cursor curMember = getContentResolver().query(QGProvider.uriMember, null,null, null, null);
		if(curMember!=null)
		{
			for (curMember.moveToFirst(); !curMember.isAfterLast(); curMember.moveToNext()) {
				String str="";
				for (String column:curMember.getColumnNames()){
					if (curMember.isFirst()){
					}
					str+="; "+curMember.getString(curMember.getColumnIndex(column));
				}
			}
		}
		
		Cursor curTaskInfo = getContentResolver().query(QGProvider.uriTaskInfo, null,null, null, null);
		if(curTaskInfo!=null)
		{
			for (curTaskInfo.moveToFirst(); !curTaskInfo.isAfterLast(); curTaskInfo.moveToNext()) {
				String str="";
				for (String column:curTaskInfo.getColumnNames()){
					if (curTaskInfo.isFirst()){
					}
					str+="; "+ curTaskInfo.getString(curTaskInfo.getColumnIndex(column));
				}
			}
		}

		curTaskInfo = getContentResolver().query(QGProvider.uriHGTaskInfo, null,null, null, null);
		if(curTaskInfo!=null)
		{
			for (curTaskInfo.moveToFirst(); !curTaskInfo.isAfterLast(); curTaskInfo.moveToNext()) {
				String str="";
				for (String column:curTaskInfo.getColumnNames()){
					if (curTaskInfo.isFirst()){
					}
					str+="; "+ curTaskInfo.getString(curTaskInfo.getColumnIndex(column));
				}
			}
		}
		
		curTaskInfo = getContentResolver().query(QGProvider.uriBTSearchInfo, null,null, null, null);
		if(curTaskInfo!=null)
		{
			for (curTaskInfo.moveToFirst(); !curTaskInfo.isAfterLast(); curTaskInfo.moveToNext()) {
				String str="";
				for (String column:curTaskInfo.getColumnNames()){
					if (curTaskInfo.isFirst()){
					}
					str+="; "+ curTaskInfo.getString(curTaskInfo.getColumnIndex(column));
				}
			}
		}
		
		curTaskInfo = getContentResolver().query(QGProvider.uriSettings, null,null, null, null);
		if(curTaskInfo!=null)
		{
			for (curTaskInfo.moveToFirst(); !curTaskInfo.isAfterLast(); curTaskInfo.moveToNext()) {
				String str="";
				for (String column:curTaskInfo.getColumnNames()){
					if (curTaskInfo.isFirst()){
					}
					str+="; "+ curTaskInfo.getString(curTaskInfo.getColumnIndex(column));
				}
			}
		}
	}
	 
	 /**
	  * notifyForDescendants is true, so changes on any child URI of the bookmark URI also trigger
	  * a refresh.
	  */
	 private void registerFavoriteContentObserver() {
			m_favoriteobserver = new MyFavoriteObserver();
			getContentResolver().registerContentObserver(QGProvider.uriBookmarkweb, true, m_favoriteobserver );
	 }
	 
	/**
	 * Tag stored on each favorite cell so the click handlers can read its address and row id
	 * without the cursor.
	 */
	class MyFavoriteViewTag 
	{
		String UrlText;		
		int id;
	}
	
	/**
	 * Grid adapter over the FavoriteWeb cursor. CursorAdapter needs an _id column, which is why
	 * getFavoriteTaskInfoData aliases Favorite_id as _id.
	 */
	private class MyFavoriteAdapter extends CursorAdapter 
	{
		public MyFavoriteAdapter(Context context, Cursor cur)
        {
        	super(context, cur);
        }

		@Override
		protected void onContentChanged() 
			{
				super.onContentChanged();
		}	
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ImageView iv = (ImageView)view.findViewById(com.zendavel.com.qgetpro.R.id.favorite_image);
			TextView  tv = (TextView)view.findViewById(com.zendavel.com.qgetpro.R.id.favorite_text);
			
			
			int fId = cursor.getInt(cursor.getColumnIndex("Favorite_id"));
			String fTitle = cursor.getString(cursor.getColumnIndex("Favorite_Web_Name"));
			String fUrl = cursor.getString(cursor.getColumnIndex("Favorite_Web_Url"));
			
			// The blob holds raw ARGB_8888 pixels written by copyPixelsToBuffer, not a compressed
			// image, so it is copied straight into a 200×200 bitmap instead of being decoded.
			byte[] thumb = cursor.getBlob(cursor.getColumnIndex("Favorite_Thumbnail"));
			
			Bitmap bmp = Bitmap.createBitmap(Favorite_Size, Favorite_Size, Bitmap.Config.ARGB_8888);
			ByteBuffer mBuffer = ByteBuffer.allocate (thumb.length);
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
		public View newView(Context context, Cursor cursor, ViewGroup arg2) {
			LayoutInflater inflater = LayoutInflater.from(context);
			final View view = inflater.inflate(com.zendavel.com.qgetpro.R.layout.favorite_grid_item, arg2, false);
			
			return view;
		}
	}
	 
	/**
	 * Its Handler is bound to the thread that builds it, which is the UI thread in onResume, so
	 * onChange runs there. refresh does nothing once the cursor is null or closed.
	 */
	public class MyFavoriteObserver extends ContentObserver {

		public MyFavoriteObserver() {
            super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) 
		{	
			super.onChange(selfChange);			
			refresh();
		}
		private void refresh()
		{
		    if (m_favoritecur == null || m_favoritecur.isClosed()) 
		    	return;
		    m_favoritecur.requery();
		    m_favoriteadapter.notifyDataSetChanged();
		    
		}
	}
		
	/**
	 * Updates the status pager from the DS view broadcast's "status" extra: 1 and 0 mean DS has
	 * tasks or none, and 3 and 2 mean HG has tasks or none. Other values, a missing bundle, or no
	 * pager yet are ignored.
	 */
	public static class MyBroadcastReceicer extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent ) {
        	if(downloadStatusView != null){
        	
        	Bundle bundle=intent.getExtras();
        	if (bundle!=null){        		
        		switch(bundle.getInt("status")){
        		case 1:
        			downloadStatusView.setDsHasTaskView();
        			break;
        		case 0:
        			downloadStatusView.setDsNoTaskView();
        			break;
        		case 3:
        			downloadStatusView.setHgHasTaskView();
        			break;
        		case 2:
        			downloadStatusView.setHgNoTaskView();
        			break;
        		}
        	}
        	}
        	
        }
	}
	
	/**
	 * Deletes one favorite by row id behind a spinner that cannot be cancelled; id 12 becomes the
	 * filter "Favorite_id = 12".
	 */
	public class FavoriteDelete extends AsyncTask<Integer, Integer, Integer> 
	{		
		private String m_id;
		ProgressDialog mDialog = null;
		public FavoriteDelete(int id)
		{		
			m_id = Integer.toString(id);
		}
		
		@Override
		protected void onPreExecute()
		{			
			mDialog = new ProgressDialog(m_context);
			mDialog.setMessage(m_context.getResources().getString(com.zendavel.com.qgetpro.R.string.deleting));
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... urls)
		{
			String filter = "Favorite_id = " + m_id;
			DBUtilityAP.deleteFavoriteInfoTable(m_context, filter);
			
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) 
		{
		
		}

		@Override
		protected void onPostExecute(Integer a_n) 
		{
			mDialog.dismiss();
		}
	}
	
	
	public class FavoriteDeleteWithUrl extends AsyncTask<Void, Void, Void> 
	{		
		private String m_Url;
		ProgressDialog mDialog = null;
		
		/**
		 * Removes one trailing slash so the filter matches how isFavoriteWeb compares addresses;
		 * an empty string is kept as it is.
		 */
		public FavoriteDeleteWithUrl(String url)
		{		
			if (url.length() > 0 && url.charAt(url.length()-1) == '/')
				m_Url = String.copyValueOf(url.toCharArray(), 0, url.length()-1);			
			else
				m_Url = url;
		}
		
		@Override
		protected void onPreExecute()
		{			
			mDialog = new ProgressDialog(m_context);
			mDialog.setMessage(m_context.getResources().getString(com.zendavel.com.qgetpro.R.string.deleting));
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... urls)
		{			
			// quotes are doubled so the url stays a single SQL literal
			String filter = "Favorite_Web_Url='" + m_Url.replace("'", "''") + "'";
			
			DBUtilityAP.deleteFavoriteInfoTable(m_context, filter);
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... progress) 
		{
		
		}

		@Override
		protected void onPostExecute(Void a_n) 
		{
			mDialog.dismiss();
			Toast.makeText(m_context, getResources().getString(com.zendavel.com.qgetpro.R.string.deleteBookMark), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Saves the current page as a favorite. onPreExecute reads the address, title and snapshot on
	 * the UI thread, where WebView calls must happen, and the thumbnail and insert are done in the
	 * background.
	 */
	public class FavoriteCapture extends AsyncTask<Integer, Integer, Integer> 
	{		
		@Override		
		protected void onPreExecute() {
			m_weblink=urlEditText.getText().toString();
			m_title=webView.getTitle();
			m_snapShot=webView.capturePicture();
		}

		private String m_weblink;
		private String m_title;
		private Picture m_snapShot;

		@Override
		protected Integer doInBackground(Integer ...urls) {
			int result=0;
			
			// Uses the address, title and snapshot read on the UI thread in onPreExecute.
			String weblink=m_weblink;
			
			BookmarkTaskInfo fTaskInfo = new BookmarkTaskInfo();
					
			DebugLog.log("webView = " + webView);
			
			Picture snapShot = m_snapShot;
			
			// The snapshot is drawn into a square bitmap of its own width and scaled by 200/width,
			// so a 1080 px wide page gives scale 200/1080 and a 200×200 thumbnail of 160,000
			// bytes. A missing or zero-width picture returns −1, and onPostExecute shows the
			// failure message.
			if (snapShot!=null && snapShot.getWidth()>0){
				Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getWidth(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas (bmp);
				float scale = (float)200/(float)snapShot.getWidth();

				snapShot.draw(canvas);
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
					              
				Bitmap thumbnail = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);	              
				ByteBuffer mBuffer = ByteBuffer.allocate (thumbnail.getByteCount() );
				thumbnail.copyPixelsToBuffer(mBuffer);
	            mBuffer.rewind();
							            
				// With an empty address nothing is inserted, and the result stays 0.
				if(weblink == null || weblink.equals(""))
				{
				}
				else				
				{
					fTaskInfo.setUrl(weblink);				
					fTaskInfo.setTitle(m_title);
					fTaskInfo.setThumbnail(mBuffer.array());
					DBUtilityAP.insertFavoriteTaskInfo(m_context, fTaskInfo);
				}
			}else{
				result=-1;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) 
		{
		
		}

		@Override
		protected void onPostExecute(Integer result) 
		{			
			String toastString=getResources().getString(com.zendavel.com.qgetpro.R.string.addBookMark);
			if (result==-1){
				toastString=getResources().getString(com.zendavel.com.qgetpro.R.string.download_fail);
			}			
			Toast.makeText(m_context, toastString, Toast.LENGTH_SHORT).show();			
		}
	}
	
	/**
	 * Raw SQL is passed through the provider's raw-query URI; each query aliases its key column as
	 * _id for cursor adapters.
	 */
	public Cursor getMemberData() 
	{
		String sql = "SELECT *, SU_Id AS _id  from Member";
		Uri url = Uri.parse(QGProvider.uriRawQuery + sql);
		Cursor cur = m_context.getContentResolver().query(url, null, null, null, null);

		return cur;
	}
	
	public Cursor getFavoriteTaskInfoData() 
	{
		String sql = "SELECT *, Favorite_id AS _id  from FavoriteWeb";
		Uri url = Uri.parse(QGProvider.uriRawQuery + sql);
		Cursor cur = m_context.getContentResolver().query(url, null, null, null, null);

		return cur;
	}
	
	/**
	 * The button stays hidden when the current server is a TV remote server and
	 * isNotSupportHappyGet is set. In every case the slide-up animation (120 px over 300 ms) is
	 * attached and started.
	 */
	private void showHappyBtn(Button happyBtn){
		if (GlobalSettingsApplication.mServer!=null && GlobalSettingsApplication.mServer.isTVRemoteServer()
				&& GlobalSettingsApplication.isNotSupportHappyGet){
			happyBtn.setVisibility(View.GONE);
		}else{
			happyBtn.setVisibility(View.VISIBLE);
		}
		TranslateAnimation am = new TranslateAnimation(0,0,120,0);  
	    am.setDuration(300);   
	    am.setRepeatCount(0);          
	    happyBtn.setAnimation(am);    
	    am.startNow();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
	    // Only the first back press (repeat count 0) is handled here: it closes the tab overview
	    // back to the browser, or otherwise finishes the activity. Other keys go to the base
	    // class.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    	if (tabviewLayout.getParent()!=null){
	    		mainlayout.removeView(tabviewLayout);
	    		showBrowser(LOAD_URL,null);
	    	}else{
	    		finish();
	    	}
	    	handled=true;	    	
	    }else{
	    	handled=super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The BT upload starts for any result code on this request, including a cancelled
		// selection.
		if (requestCode == SELECTATTACHEDFILE_RESULT_CODE){
			new UploadBtFileTask(m_context, settings.getUploadBtFileUrl(), settings).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new PostDataType[0]);
		}
	}

	@Override
	protected boolean enableSlideMenuManualControl() {
		return false;
	}

	/**
	 * Runs when the activity handles a configuration change itself instead of being recreated. It
	 * resets the favorites grid columns (4 in landscape, 2 in portrait) and lets the tab view
	 * re-lay its items.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){			
			mfavoriteGridView.setNumColumns(4);
		}else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			mfavoriteGridView.setNumColumns(2);
		}
		
		mTabView.notifyTabViewAdapter();
	}	

	/**
	 * Fetches details for one video in the background behind a spinner. A null result shows a
	 * network error dialog; otherwise it opens dialogVideo with the video's resolution list.
	 */
	private class DownloadSingleYoutubeVideoTask extends AsyncTask<Void, Void, YoutubeVideoData>{
		
		String postUrl="";
		String vid="";
		ProgressDialog mDialog = null;
		
		public DownloadSingleYoutubeVideoTask(String videoId, String addtaskurl){
			postUrl = addtaskurl;
			vid = videoId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mDialog == null){
				mDialog = new ProgressDialog(m_context);
				mDialog.setMessage(m_context.getResources().getString(com.zendavel.com.qgetpro.R.string.Progressing));
				mDialog.setCancelable(false);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.show();
			}
		}

		@Override
		protected void onPostExecute(YoutubeVideoData video) {
			super.onPostExecute(video);
			if(video == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setTitle(getResources().getString(com.zendavel.com.qgetpro.R.string.dialog_title_network_error))
					   .setMessage(getResources().getString(com.zendavel.com.qgetpro.R.string.dialog_content_network_not_connect))
					   .setPositiveButton((getResources().getString(R.string.str_ok)), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
						}
					});
				mDialog.dismiss();
				builder.show();				
			}else{
				mDialog.dismiss();
				dialogVideo(vid, postUrl, video, video.getResolution());
			}
			
		}

		@Override
		protected YoutubeVideoData doInBackground(Void... params) {
			YoutubeVideoData video = null;
			String videoInfoUrl=Parameter.getVideoInfoUrl(vid);
			video=PostMachine.getYoutubeVideo(videoInfoUrl);
			return video;
		}	
		
	}
	
	/**
	 * Runs on the UI thread for each resource request. On a mobile watch page it stores the video
	 * id, shows the button only while the browser panel is attached, and posts updates to the
	 * favorite toggle and address bar. On any other page the button is hidden.
	 */
	public void shouldInterceptRequest(WebView view){
		String webViewUrl=view.getUrl();
		if (webViewUrl!=null){
			if (webViewUrl.contains("m.youtube.com/") && webViewUrl.contains("watch?") && webViewUrl.contains("v=")){
				String vid=Utility.getVidByUrlWithMobileWatchUrl(webViewUrl);
            	settings.setVid(vid);
            	if (happyBtn.getVisibility()!=View.VISIBLE && webLayout.getParent()!=null){
            		happyBtn.post(new Runnable() {                    
                        @Override                   
                        public void run() {                    
                        	showHappyBtn(happyBtn);
                        }            
                    });				
				}
            	if (isFavoriteWeb(webViewUrl)){
		                 add_favorita_web.post(new Runnable() {                    
			                      @Override                   
			                      public void run() {                    
			                    	  add_favorita_web.setSelected(true);
			                      }            
		                 });				                 			                 	
				}else{
					add_favorita_web.post(new Runnable() {                    
	                      @Override                   
	                      public void run() {                    
	                    	  add_favorita_web.setSelected(false);
	                      }            
			                 });				                 		
				}
            	urlEditText.post(new Runnable(){
            		public void run(){
            			urlEditText.setText(webViewUrl);
            		}
            	});
            	
			}
			if (!webViewUrl.contains("m.youtube.com/") || !webViewUrl.contains("watch?")){
				if (happyBtn.getVisibility()==View.VISIBLE){						
					happyBtn.post(new Runnable() {                    
                        @Override                   
                        public void run() {                    
                        	happyBtn.setVisibility(View.GONE);
                        }            
                    });
				}
			}
		}
	}
}
