/*
 * Runs a BT search screen that sends a search request to the server, lists the results saved in
 * the local database and lets the user queue a download by tapping one. It shares one LinearLayout
 * between a search panel and a download-status panel, and swaps them from the top-bar buttons. A
 * hierarchy listener stops one notification service and starts the other whenever the status panel
 * is added or removed. Searches run through SearchBtEngineListTask, which reports back through
 * btHandler. Each message to btHandler reloads mBtSearchInfoList from the database and redraws the
 * list, and the progress dialog closes once finishCount reaches the static engineCount. Static
 * fields let the broadcast receiver and other code reach the live DownloadStatusView, the badge
 * and the cancel flag.
 */
package com.zendavel.com.qgetpro.dsbtsearch;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.ServiceNotify;
import com.zendavel.com.qgetpro.ServiceNotifyForDLView;
import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.httputil.dshttputil.BtDownloadTask;
import com.zendavel.com.qgetpro.httputil.dshttputil.SearchBtEngineListTask;
import com.zendavel.com.qgetpro.utility.GetHgDsDataToDB;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.SlideMenuView;
import com.zendavel.com.qgetpro.login.common.SystemConfig;
import com.zendavel.com.qgetpro.content.dshgview.DownloadStatusView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Sliding-menu activity whose views are found in findViews, wired in setListener and given data in
 * init, in that order, from onCreate.
 */
@SuppressLint("ResourceAsColor")
public class BtSearchActivity extends SlidingFragmentActivity
{
	/**
	 * Key of the extra read in onNewIntent; when its value equals VIEW_BTSearch, the search panel
	 * is shown.
	 */
	private static final String curView ="curView" ;
	private static final String VIEW_BTSearch ="BTSearch" ;
	/**
	 * Tag on the download-status panel; the hierarchy listener matches children against it to
	 * decide which notification service runs.
	 */
	private static final String VIEW_TAG_PAGER = "PAGER";
	/**
	 * Stored in the BtSearch_Disclaimers column when the user agrees, so btSearch_disclaimers
	 * stops showing the dialog.
	 */
	private static final int IS_AGREE=1;
//-----[slide menu]------
	public final static int ITEM_DOWNLOAD = 0;
	public final static int ITEM_DETAIL = 1;
	public final static int ITEM_CANCEL = 2;

	private EditText searchBar = null;
	private ListView searchResultList = null;
	private Button searchButton = null;
	/**
	 * Holds the activity itself, so it is usable as a Context from onCreate onward.
	 */
	private Context m_context = this;
	private GlobalSettingsApplication settings;
	private Cursor m_btcur = null;
	/**
	 * Search results as maps with keys Name, Time, Size, Seed, Src and Url; the adapter reads this
	 * list directly, so results appear by reassigning it and calling notifyDataSetChanged.
	 */
	ArrayList<HashMap<String , String>> mBtSearchInfoList;
//----[Observe Data]-----
    public static   TextView badgeNum = null;
    
	/**
	 * Given to DownloadStatusView, which can post to it to make the badge recount unfinished
	 * tasks.
	 */
	private Handler badgeHandler = null;
	/**
	 * Given to SearchBtEngineListTask; each message it handles adds one to finishCount for the
	 * running search.
	 */
	private Handler btHandler=null;
	private View slideMenuLayout = null;
	private LinearLayout mainlayout = null;
	private LinearLayout viewpagerStatusLayout = null;
	private LinearLayout disclaimersDialogLayout=null;
	
	private ImageButton topBarDownload = null;
	private ImageButton topBarSearch = null;
	private ImageButton topBarSlide = null;
	
	private Button agreeNotShowAgainBtn=null;
	private Button notAgreeBtn=null;
	
	/**
	 * Reset to false when a search starts and set to true by the progress dialog's dismiss
	 * listener; btHandler stops reloading results once it is true.
	 */
	public static boolean isCancelSearch = false;
	
	private Dialog btDisclaimersDialog=null;
	/**
	 * btHandler dismisses the progress dialog when finishCount becomes equal to this count.
	 */
	public static int engineCount=0;
	
	private TextView nas_title = null;
	/**
	 * Positions, stored as strings, of results the user confirmed for download; getView paints
	 * those titles blue, and the list is emptied on a new search and in onStop.
	 */
	private ArrayList<String> clickPosition= null;
//-----[BtSearch]-----
	private ActionBar actionBar ;
	/**
	 * One dialog reused for every search; it is passed to the search task and dismissed by
	 * btHandler or by the user.
	 */
	private ProgressDialog mSearchProgressDialog;
	private MyBTBaseAdapter m_adapter;
	private MyBtObserver m_observer;
//---------Observe data&dialog---------
	private int m_delayTime = 10000;
	/**
	 * Search panel; it and viewpagerStatusLayout take turns as the child of mainlayout.
	 */
	private RelativeLayout btSubLayout= null;
  	/**
  	 * Static so that the static MyBtBroadcastReceicer can update the status view without an
  	 * activity reference.
  	 */
  	private static DownloadStatusView downloadStatusView=null;
  	/**
  	 * Replaced by a new receiver in each onResume and unregistered in onStop.
  	 */
  	private static MyBtBroadcastReceicer myBtBroadcastReceicer=null;
  	/**
  	 * Count of btHandler messages for the current search, set back to 0 each time a search starts.
  	 */
  	private int finishCount=0;

	/**
	 * Observer registered on QGProvider.uriBTSearchInfo; its Handler binds onChange to the thread
	 * that builds it, the main thread when built in init.
	 */
	public class MyBtObserver extends ContentObserver
	{
		public MyBtObserver()
		{
			super(new Handler());			
		}
		
		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);			
			refresh();
		}
		
		private void refresh(){
			
			// Acts only when a cursor is held and still open; otherwise the change notice is
			// ignored.
			if(m_btcur!=null&& !m_btcur.isClosed()){
				
				m_btcur.requery();
				m_adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Badge shows the combined unfinished count on every start; badgeNum must already be set
		// by findViews in onCreate.
		int UnFinishedTaksCnt = DBUtilityAP.getUnFinishedTaksCnt(this);
		if (UnFinishedTaksCnt == 0){
			badgeNum.setVisibility(View.GONE);
		}else{
			badgeNum.setVisibility(View.VISIBLE);
			badgeNum.setText(String.valueOf(UnFinishedTaksCnt));
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

//----------[init]----------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findViews must run first, because setListener and init both use the views it fills, and
		// init builds the status panel and the tags the listener below reads.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_search_layout);
		findViews();
		setListener();
		init();
		// Showing the status panel moves notifications to ServiceNotifyForDLView, and hiding it
		// goes back to ServiceNotify; children with other tags change nothing.
		mainlayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewRemoved(View parent, View child) {
				if(child.getTag().toString().equals(VIEW_TAG_PAGER)){
					
					Intent intent = new Intent(BtSearchActivity.this,ServiceNotifyForDLView.class); 
					BtSearchActivity.this.stopService(intent);
					
					Intent in = new Intent(BtSearchActivity.this,ServiceNotify.class); 
		        	BtSearchActivity.this.startService(in);
				}
			}
			@Override
			public void onChildViewAdded(View parent, View child) {
				if(child.getTag().toString().equals(VIEW_TAG_PAGER)){
					Intent in = new Intent(BtSearchActivity.this,ServiceNotify.class); 
					BtSearchActivity.this.stopService(in);
					
					Intent intent = new Intent(BtSearchActivity.this,ServiceNotifyForDLView.class); 
					BtSearchActivity.this.startService(intent);
				}
			}
		});
	}
//----[set string tag]-----
	private void setViewStringTag() {
		// The hierarchy listener calls getTag().toString() on each added or removed child, so both
		// panels need a tag before they are first swapped.
		viewpagerStatusLayout.setTag(VIEW_TAG_PAGER);
		btSubLayout.setTag(VIEW_BTSearch);
		
	}

	@Override 
	protected void onNewIntent(Intent intent){	
		super.onNewIntent(intent);
		// Extras are read from the new intent. When extras exist they must contain curView, because
		// its value is compared without a null check.
		Bundle bundle = intent.getExtras();
		if(bundle != null  ){
			if(bundle.getString(curView).equals(VIEW_BTSearch)){
				showBtSearch();
				btSearch_disclaimers();
			}		
			bundle.clear();
		}
	}
//----[register broadcast]
	@Override
	protected void onResume() {
		super.onResume();
		// NAS name is read again on every resume so a change made elsewhere shows up here.
		nas_title.setText(settings.getNasName());
		nas_title.setSelected(true);
		
		// Refreshes the connectivity flag read on the next line; a missing connection only shows a
		// toast and does not stop the screen.
		SystemConfig.updateNetworkInfo(m_context);
		if(!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION){
			Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();	
		}
		// Registered here and unregistered in onStop, so the status view gets broadcasts only
		// while the activity is visible.
		registerBroadCast();
		m_adapter.notifyDataSetChanged();
						
		// The disclaimer is checked on every resume, so it returns until the user agrees.
		btSearch_disclaimers();
		// A selected download button means the status panel is showing; onStop started
		// ServiceNotify in that case, so it is switched back to the download-view service here.
		if(topBarDownload.isSelected()){
			Intent in = new Intent(this,ServiceNotify.class); 
			stopService(in);
			
			
			Intent intent = new Intent(this,ServiceNotifyForDLView.class); 
			startService(intent);
			
		}
	}

	 @Override  
    protected void onStop() {

    	
    	// Search results do not outlive the visible screen; the table is emptied each time the
    	// activity stops.
    	DBUtilityAP.deleteBTSearchInfoTable(m_context); 	
    	
    	
    	Intent intent = new Intent(this,ServiceNotifyForDLView.class); 
		stopService(intent);
		clickPosition.clear();
		
		// With the status panel showing, ServiceNotify takes over from the just-stopped
		// download-view service, as the hierarchy listener does when the panel is removed.
		if(topBarDownload.isSelected()){
			Intent in = new Intent(this,ServiceNotify.class); 
			startService(in);
		}
		
		if(myBtBroadcastReceicer != null){
			unregisterReceiver(myBtBroadcastReceicer);
		}
		
        super.onStop();  
    }

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(m_observer);
		super.onDestroy();
	}
//----[find view components]-----
	private void findViews() {
		searchBar = (EditText) findViewById(R.id.searchItem);	
		searchResultList = (ListView) findViewById(R.id.searchbtlistView);
		searchButton = (Button) findViewById(R.id.searchButton);

		LayoutInflater inflater = getLayoutInflater();
		// Menu view built by SlideMenuView; init sets it as the sliding menu's behind content.
		slideMenuLayout = new SlideMenuView(this).getView();
		mainlayout = (LinearLayout) findViewById(R.id.btsearchmainlayout);
		btSubLayout = (RelativeLayout)findViewById(R.id.btsublayout);
		
		// Inflated without a parent so it can become the dialog's content below.
		disclaimersDialogLayout = (LinearLayout)inflater.inflate(R.layout.bt_disclaimers, null);
		
		topBarDownload = (ImageButton) mainlayout.findViewById(R.id.bt_action_dsstatus);
		topBarSearch = (ImageButton) mainlayout.findViewById(R.id.bt_seatch_bar);
		// Starts on the search panel; onResume and onStop treat topBarDownload.isSelected() as
		// "status panel is showing".
		topBarSearch.setSelected(true);
		topBarDownload.setSelected(false);
		topBarSlide = (ImageButton) mainlayout.findViewById(R.id.bt_slide_btn);
		badgeNum = (TextView) mainlayout.findViewById(R.id.bt_badgeNum);
		nas_title = (TextView) mainlayout.findViewById(R.id.nas_title);   
		
		agreeNotShowAgainBtn= (Button)disclaimersDialogLayout.findViewById(R.id.agreeNotShowBtn);
		notAgreeBtn= (Button)disclaimersDialogLayout.findViewById(R.id.notAgreeBtn);
		
		btDisclaimersDialog = new Dialog(m_context);
	
		btDisclaimersDialog.setContentView(disclaimersDialogLayout);
		btDisclaimersDialog.setTitle(m_context.getResources().getString(R.string.app_name));
		// With both calls, neither an outside touch nor the back key closes the dialog; only its
		// two buttons do.
		btDisclaimersDialog.setCanceledOnTouchOutside(false);
		btDisclaimersDialog.setCancelable(false);

 
	}
//----[change view content]-----
	private void showBtSearch(){
		topBarSearch.setSelected(true);
		topBarDownload.setSelected(false);
		// Looked up by id so a repeated call does not add btSubLayout twice; addView of a view
		// that already has a parent throws IllegalStateException.
		if(mainlayout.findViewById(R.id.btsublayout)==null){
			mainlayout.removeView(viewpagerStatusLayout);
			mainlayout.addView(btSubLayout);
		}
    }
    
    private void showStatus(){
    	topBarSearch.setSelected(false);
		topBarDownload.setSelected(true);
    	// A null parent means the status panel is not attached, which again guards against adding
    	// it twice.
    	if(viewpagerStatusLayout.getParent()==null){
			mainlayout.removeView(btSubLayout);
			mainlayout.addView(viewpagerStatusLayout);
			// Keyboard is hidden because the search box leaves the screen with its panel.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
			
			// The status view plays its automatic slide only on the first entry into the download
			// status.
			if(DBUtilityAP.isFirstEnterDs(m_context)){				
				downloadStatusView.autoSlide(2000);
			}
			
		}
    }
//----[set Listener]-----
	private void setListener() {
		// Each tap resets the cancel flag, the finish count and the blue marks before checking the
		// text; empty text sends nothing.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCancelSearch=false;
				finishCount=0;
				clickPosition.clear();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
				String searchingWord = searchBar.getText().toString();
				
				if(searchingWord!=null && !(searchingWord.equals("")) )
				{
					// Old results are removed before the new request so the list shows only this
					// search.
					DBUtilityAP.deleteBTSearchInfoTable(m_context); 	
					PostDataType postver 		= new PostDataType("ver", "3.0" );
					PostDataType posttype 		= new PostDataType("type", "bt");
					PostDataType postoperation 	= new PostDataType("operation", "engineList");
					PostDataType postsid 		= new PostDataType("sid", Parameter.authSid);
					
					ArrayList<PostDataType> postAryList = new ArrayList<PostDataType>();
			        postAryList.add(postver);
			        postAryList.add(posttype);
			        postAryList.add(postoperation);
			        postAryList.add(postsid);
			        
					// execute takes PostDataType varargs, so the list is copied into an array of
					// exactly its size.
					PostDataType[] postDataAry = new PostDataType[postAryList.size()]; 
					postAryList.toArray(postDataAry);
					
					// The search word goes to the task separately from the posted fields, together
					// with btHandler and the progress dialog it reports through.
					new SearchBtEngineListTask(m_context,settings.getSearchUrl(),searchingWord,settings.getAuthId(),settings,btHandler,mSearchProgressDialog).execute(postDataAry);
				}
			}
		});
		
		topBarDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStatus();
			}
		});

		topBarSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBtSearch();
			}
		});

		topBarSlide.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){	
				InputMethodManager imm = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
				// Only this button opens the menu, since init sets the above-content touch mode to
				// none.
				toggle();
			}
		});
		
		agreeNotShowAgainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving the agreement makes isAgreeBtDisclaimers true, so the dialog is not shown
				// again.
				ContentValues cv = new ContentValues();
				cv.put("BtSearch_Disclaimers",IS_AGREE);	   					
	   			DBUtilityAP.updateBtDisclaimers(m_context, cv);
	   			
				btDisclaimersDialog.dismiss();								
			}
		});
		
		notAgreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btDisclaimersDialog.dismiss();
				// Declining closes the whole activity, so search cannot be used without agreement.
				BtSearchActivity.this.finish();
			}
		});
		
		searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Same request as the search button; empty text returns false so the key event is
				// not consumed, and every other path, including non-search actions, returns true.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					clickPosition.clear();
					isCancelSearch=false;
					finishCount=0;
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
					String searchingWord = searchBar.getText().toString();
					if(searchingWord!=null && !(searchingWord.equals("")) )
					{
						DBUtilityAP.deleteBTSearchInfoTable(m_context); 	
						PostDataType postver 		= new PostDataType("ver", "3.0" );
						PostDataType posttype 		= new PostDataType("type", "bt");
						PostDataType postoperation 	= new PostDataType("operation", "engineList");
						PostDataType postsid 		= new PostDataType("sid", Parameter.authSid);
						
						ArrayList<PostDataType> postAryList = new ArrayList<PostDataType>();
						postAryList.add(postver);
						postAryList.add(posttype);
						postAryList.add(postoperation);
						postAryList.add(postsid);
						
						PostDataType[] postDataAry = new PostDataType[postAryList.size()]; 
						postAryList.toArray(postDataAry);
						
						new SearchBtEngineListTask(m_context,settings.getSearchUrl(),searchingWord,settings.getAuthId(),settings,btHandler,mSearchProgressDialog).execute(postDataAry);
					}
					else
					{
						return false;
					}
				}
				return true;
			}
		});
	}
//----[init BtObserver]-----
	private void init() { 	
		// Settings must be set first, since the title, the tasks and DownloadStatusView all read
		// them.
		settings = (GlobalSettingsApplication) getApplication();	
		nas_title.setText(settings.getNasName());
		nas_title.setSelected(true); 
		mBtSearchInfoList= new ArrayList<HashMap<String , String>>();
		mBtSearchInfoList = DBUtilityAP.getBtInfoDataBySort(m_context);
		clickPosition= new ArrayList<String>();
			
		// The adapter is created after mBtSearchInfoList is loaded, because getCount reads that
		// list.
		m_adapter = new MyBTBaseAdapter(m_context);
		registerContentObserver();

		searchResultList.setAdapter(m_adapter);
		searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3){				
				
				// Guards a null list before confirming, since the confirm dialog adds to it.
				if(clickPosition==null){
					clickPosition= new ArrayList<String>();
				}
				
				// The row's tag, set in getView, carries the result's url and its title view so
				// the dialog can color it.
				BTViewTag tag = (BTViewTag) view.getTag();
				final String btUrl = tag.getUrl();
				
				showBtDownloadConfirmDialog(btUrl,tag,position);
			}
		});
		
		searchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		 badgeHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				int UnFinishedTaksCnt = 0;				
				// Two static flags choose the count: download tasks only, HG tasks only, or both;
				// with neither set the count stays 0 and the badge is hidden.
				if(DownloadStatusView.HAS_DS_TASK && !DownloadStatusView.HAS_HG_TASK){
					UnFinishedTaksCnt = DBUtilityAP.getUnDsFinishedTaksCnt(m_context);	
   		    	}else if(!DownloadStatusView.HAS_DS_TASK  && DownloadStatusView.HAS_HG_TASK){
   		    		UnFinishedTaksCnt = DBUtilityAP.getUnHgFinishedTaksCnt(m_context);	
   		    	}else if(DownloadStatusView.HAS_DS_TASK && DownloadStatusView.HAS_HG_TASK){
   		    		UnFinishedTaksCnt = DBUtilityAP.getUnFinishedTaksCnt(BtSearchActivity.this);
   		    	}
				
				if (UnFinishedTaksCnt == 0){
					badgeNum.setVisibility(View.GONE);
		        }else{
		        	badgeNum.setVisibility(View.VISIBLE);
		        	badgeNum.setText(String.valueOf(UnFinishedTaksCnt));
		        }
			}  	
		};
		
		btHandler= new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Counted even after a cancel, so a late message still adds to finishCount.
				finishCount++;
				if(isCancelSearch==false){
								
					// The list is reloaded from the database on every message, so results from
					// each finished part show up at once.
					mBtSearchInfoList = DBUtilityAP.getBtInfoDataBySort(m_context);
					
					for(int i=0;i<mBtSearchInfoList.size();i++){
						HashMap<String , String> btInfo = new HashMap<String , String>();
						btInfo = mBtSearchInfoList.get(i);
					}
					m_adapter.notifyDataSetChanged();
					
					// For example, with engineCount 3 the third message closes the dialog;
					// isFinishing keeps a closing activity from dismissing it.
					if(engineCount==finishCount){			
						if(BtSearchActivity.this !=null && !BtSearchActivity.this.isFinishing())
							mSearchProgressDialog.dismiss();
					}
				}else if(isCancelSearch){
					
					mSearchProgressDialog.dismiss();
				}
			}
		};
		
		// Built before setViewStringTag, which tags the view taken from it on the next line.
		downloadStatusView=new DownloadStatusView(m_context, mainlayout,badgeHandler,settings,this);
		viewpagerStatusLayout = (LinearLayout) downloadStatusView.getView();
		
		setBehindContentView(slideMenuLayout);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// No swipe over the main content opens the menu; it is toggled only from topBarSlide.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		setViewStringTag();

		mSearchProgressDialog= new ProgressDialog(m_context);
		mSearchProgressDialog.setTitle(m_context.getResources().getString(R.string.PleaseWait));
		mSearchProgressDialog.setMessage(m_context.getResources().getString(R.string.searching));
		// Back can dismiss the dialog; the dismiss listener runs for every dismissal, also after
		// the last result, so isCancelSearch stays true until the next search resets it.
		mSearchProgressDialog.setCancelable(true);
		mSearchProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {

				isCancelSearch=true;
			}
		});		
	}
//----[show confirm dialog for download]-----
    public void showBtDownloadConfirmDialog(final String url,final BTViewTag tag,final int position)
    {
        // A confirm dialog that cannot be cancelled by back; OK sends the download request and
        // Cancel only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.task_download))
        .setMessage(getResources().getString(R.string.confirm_download))
        .setCancelable(false)
        .setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
              	// Colored now and stored in clickPosition, so getView keeps this row blue when it
              	// is redrawn or recycled.
              	tag.btTitle.setTextColor(Color.BLUE);
               	clickPosition.add(String.valueOf(position));                	
                  
                	PostDataType postsubfun 		= new PostDataType("subfun",  "search");
   		        	PostDataType postver 			= new PostDataType("ver", "3.0" );
   		        	PostDataType postoperation 		= new PostDataType("operation", "download");
   		        	PostDataType posttype			= new PostDataType("type", "bt");
   		        	String encoderUrl 				= url;
   		        	// The url is UTF-8 encoded before posting; if encoding throws, the raw url is
   		        	// sent instead.
   		        	try {
   		        		encoderUrl=URLEncoder.encode(url, "utf-8");
   					} catch (UnsupportedEncodingException e) {
   						e.printStackTrace();
   					}
   		        	PostDataType postbtUrl 			= new PostDataType("url", ""+ encoderUrl);
   				    // Session id for the download comes from settings.getAuthId.
   				    PostDataType postsid 			= new PostDataType("sid", "" + settings.getAuthId());
   				        
   				    ArrayList<PostDataType> postAryList = new ArrayList<PostDataType>();
   				    postAryList.add(postver);
   				    postAryList.add(postsubfun);
   				    postAryList.add(postoperation);
   				    postAryList.add(posttype);
   				    postAryList.add(postbtUrl);
   				    postAryList.add(postsid);
   				        
   				    PostDataType[] postDataAry = new PostDataType[postAryList.size()]; 
   				    postAryList.toArray(postDataAry);
   				    
   				    new BtDownloadTask(m_context,settings.getSearchUrl(),settings.getAuthId(),settings).execute(postDataAry);
   				    new GetHgDsDataToDB(m_context,settings,3000).get();
            }
        })
        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }	

    @TargetApi(14)
    private Context getActionBarThemedContextCompat()
    {
    	// themed context is only available from API 14 on
    	return Build.VERSION.SDK_INT >= 14 ? getActionBar().getThemedContext() : this;
    }
 //---- listview adapter for custom item ----
	public class MyBTBaseAdapter extends BaseAdapter	
	{
	    private LayoutInflater mInflater;
	    private Context mContext;
	    /**
	     * Holds the child views of the row being bound in the current getView call.
	     */
	    private BTViewTag tag;
	    public MyBTBaseAdapter(Context c)
	    {
	        mContext = c;
	        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    public void notifyDataSetChanged(){
	    	super.notifyDataSetChanged();
	    }
	    
	    @Override
	    public int getCount()
	    {
	    	// Reads the list live, so the count follows whatever btHandler last loaded.
	    	return mBtSearchInfoList.size();
	    }

	    @Override
	    public Object getItem(int position)
	    {
	        return mBtSearchInfoList.get(position);
	    }	  

	    @Override
	    public long getItemId(int position)
	    {
	        return position;
	    }

	    @Override
	    public View getView(int position, View view, ViewGroup parent)
	    {    	
	          // A recycled row reuses its cached tag; a new row is inflated and its child views
	          // are looked up once into a new BTViewTag.
	          if (view != null)
	          {
	              tag = (BTViewTag) view.getTag();
	          }
	          else
	          {	        	         	  	  
	        	  view =  mInflater.inflate(R.layout.search_list_item, null);
	        	  tag = new BTViewTag();
	        	  
	        	  tag.btTitle= (TextView) view.findViewById(R.id.bttitle);
	        	  tag.btTitle.setSelected(true);
	        	  tag.textTime = (TextView) view.findViewById(R.id.bttime);
	        	  tag.textSize = (TextView) view.findViewById(R.id.btsizetext);	
	        	  tag.textSeed = (TextView) view.findViewById(R.id.bt_seeds_text);
	        	  tag.textSrc = (TextView) view.findViewById(R.id.bt_src_text);
	          }
		  
		   	HashMap<String, String> btInfo = mBtSearchInfoList.get(position);
		   	
		   	if(btInfo!=null)
		   	{
		   	  String btName = btInfo.get("Name");
		   	  String btTime = btInfo.get("Time");
		   	  String taskSize = btInfo.get("Size");
		   	  String seeds = btInfo.get("Seed");
		   	  String src = btInfo.get("Src");
		   	  
		   	  String url = btInfo.get("Url");
		   
		   	  if(btName!=null)
		   		  tag.btTitle.setText(btName);
		   	  
		   	  if(tag.textTime!=null){
		   		  // Time is epoch seconds, multiplied by 1000 for milliseconds; "86400" gives
		   		  // 86400000 ms, which in UTC shows as 1970-01-02. Text that is not a number is
		   		  // shown unchanged, and empty text shows " -- ".
		   		  if(!btTime.equals("")){
		   			  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
		   			  String datetime;
		   			  try
		   			  {
		   				datetime = sdf.format(Long.parseLong(btTime)*1000L);
		   			  }
		   			  catch (NumberFormatException e)
		   			  {
		   				datetime = btTime;
		   			  }
		   			  tag.textTime.setText(datetime);
		   		  }else{
		   			  tag.textTime.setText(" -- ");
		   		  }
		   	  }
		   	  
		   	  
		   	  if(taskSize!=null){
		   		  if(!taskSize.equals("")){
		   			  // Size is parsed as a float and truncated to int before formatting; "1536.7"
		   			  // becomes 1536, and values above Integer.MAX_VALUE clamp to it.
		   			  tag.textSize.setText(DownloadStatusView.getSizeStr(m_context, ((int) Float.valueOf(taskSize).floatValue())));
		   		  }else{
		   			  tag.textSize.setText(" -- ");
		   		  }
		   	  }
		   	   
		   	  if(seeds!=null){
		   		  if(!seeds.equals("")){
		   			  tag.textSeed.setText(seeds);
		   		  }else{
		   			  tag.textSeed.setText(" -- ");
		   		  }
		   	  }
		   	  
		   	  if(src!=null){
		   		  if(!src.equals("")){
		   			  tag.textSrc.setText(src);
		   		  }else{
		   			  tag.textSrc.setText(" -- ");
		   		  }
		   	  }
		   	  
		   	  // The url is kept on the tag for the click listener, and the tag is stored on the
		   	  // row so recycling can find it.
		   	  tag.setUrl(url);
		   	  view.setTag(tag);
		   	}
 
		   	// Reset to black first, since a recycled row may still be blue from another position;
		   	// the loop returns at the first matching stored position.
		   	tag.btTitle.setTextColor(Color.BLACK); 
		   	if(clickPosition!=null){
		   		for(int i=0;i<clickPosition.size();i++){   		
		   			if (clickPosition.get(i).equals(String.valueOf(position))){            		  
		   				tag.btTitle.setTextColor(Color.BLUE);
		   				return view;
	              }else{
	            	  tag.btTitle.setTextColor(Color.BLACK);
	              }
	            }
	          }
	          return view;
	      }
	  }
	
	private class BTViewTag
	{
	    TextView btTitle,textTime, textSize, textSrc, textSeed;
	    private String url="";
	    
	    public void setUrl(String btUrl){
	    	url = btUrl;
	    }
	    
	    public String getUrl(){
	    	return url;
	    }
	}

//----[register ContentProvider]-----
	private void registerContentObserver() {
		m_observer = new MyBtObserver();
		
		// Passing true also delivers changes to URIs below uriBTSearchInfo.
		getContentResolver().registerContentObserver(QGProvider.uriBTSearchInfo, true ,m_observer);

	}

    @Override 
    public void onConfigurationChanged(Configuration newConfig) 
    { 
    	super.onConfigurationChanged(newConfig); 
    }
    
//---------Observe data&dialog---------
   	private void btSearch_disclaimers(){ 
       	// Shown only while no agreement is stored in the database.
       	if(!DBUtilityAP.isAgreeBtDisclaimers(m_context)){
       		btDisclaimersDialog.show();
       	}       	
    }
   	
   	public void registerBroadCast()
    {
    	// 宣告一個IntentFilter，設定指定的廣播事件
		IntentFilter itFilter = new IntentFilter("tw.android.BT_DS_VIEW_BROADCAST");
		// 註冊廣播接收器
		myBtBroadcastReceicer = new MyBtBroadcastReceicer();
		this.registerReceiver(myBtBroadcastReceicer , itFilter);  
    }
   	
   	/**
   	 * Ignores broadcasts while no status view exists; "status" values 0 to 3 choose the view
   	 * state, and other values change nothing.
   	 */
   	public static class MyBtBroadcastReceicer extends BroadcastReceiver
   	{	
   		@Override
   		public void onReceive(Context context, Intent intent)
   		{
   			if(downloadStatusView!=null)
   			{    		
   				Bundle bundle = intent.getExtras();
   	    		if(bundle!=null)
   	    		{	       	
   	    			// Bundle.getInt returns 0 when "status" is absent, which shows the download
   	    			// no-task view.
   	    			int actionStatus = bundle.getInt("status");
   	    			switch(actionStatus)
   	    			{
	    	    		// Ds no task
	    	    		case 0:
	    	    			downloadStatusView.setDsNoTaskView();
	    	    			break;
	    	    		// Ds has task
	    	    		case 1:
	    	    			downloadStatusView.setDsHasTaskView();
	    	    			break;	
	    	    			
		    	    	// HG no task
	    	    		case 2:
	    	    			downloadStatusView.setHgNoTaskView();
	    	    			break;
   	    	       		// HG has task
   	    	       		case 3:
   	    	       			downloadStatusView.setHgHasTaskView();		
   	    	       			break;
	    	    	}
   	    		}
   			}
   		}	
   	}
}
