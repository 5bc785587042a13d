/*
 * Runs the BT search screen: a trimmed keyword starts a DsBtSearchAddonListAsyncTask, and each
 * message it posts to btHandler re-reads the stored results through DBUtilityAP into
 * mBtSearchInfoList, which MyBTBaseAdapter renders. Sort and category-filter dialogs rebuild the
 * same list from the database, using an ORDER BY clause derived from two shared-preference keys.
 * Tapping a result asks for confirmation and hands the URL to SelectFolderFragment, whose outcome
 * comes back through addTaskUrlHandler. The static flags mIsCancelSearch and engineCount are
 * shared with code outside the fragment, and the disclaimer dialog is re-checked on every resume.
 */
package com.zendavel.com.qgetpro.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.com.qgetpro.dsdatatype.BTSearchCategoryFilterAdapter;
import com.zendavel.com.qgetpro.dsdatatype.Category;
import com.zendavel.com.qgetpro.httputil.dshttputil.DsBtSearchAddonListAsyncTask;
import com.zendavel.com.qgetpro.login.common.SystemConfig;
import com.zendavel.com.qgetpro.utility.Utility;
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

public class BTSearchFragment extends QBU_BaseFragment {

	/**
	 * Appended to the URL built from the last search word when the user switches to a web search.
	 */
	private final String ADDITION_KEYWORD_BT = " bt";

	/**
	 * Value written under the BtSearch_Disclaimers key when the user accepts the disclaimer
	 * dialog.
	 */
	private static final int IS_AGREE = 1;

	private Activity mActivity = null;

	private EditText mSearchBar = null;
	private ListView mSearchResultList = null;
	private Button mSearchButton = null;
	private LinearLayout mNoResultLayout = null;
	private Button mSearchWebButton = null;

	private ProgressBar mLoaderProgressBar;

	private MyBTBaseAdapter mAdapter;

	private Cursor mBtcur = null;

	private ProgressDialog mSearchProgressDialog;
	private AlertDialog.Builder mBtDisclaimersDialog;

	/**
	 * Number of btHandler messages received during the current search; reset to 0 by
	 * startSearchTask and clear().
	 */
	private int mFinishCount = 0;

	/**
	 * Row positions, kept as strings, that the user confirmed for download; getView paints those
	 * titles blue. Entries are row indexes, so the highlight stays on the index after a sort or
	 * filter, and the list is emptied by a new search and in onStop.
	 */
	private ArrayList<String> mClickPosition = null;

	private String mBtUrl;
	private BTViewTag mBtViewTag;

	private View mCustomView = null;

	private ImageButton mAppBarFilter = null;
	private ImageButton mAppBarSort = null;

	/**
	 * Category filter state; empty until the filter button first loads it from the database, and
	 * emptied again by clear() so each new search reloads categories.
	 */
	private List<Category> mListCategories = new ArrayList<>();
	/**
	 * The adapter reads this field on every call, so code may replace the list object as well as
	 * change its contents.
	 */
	private ArrayList<HashMap<String, String>> mBtSearchInfoList;
	/**
	 * Snapshot of each category's selected flag keyed by its index, taken when categories are
	 * first loaded.
	 */
	private HashMap<Integer, Boolean> mMapPrevValues = new HashMap<>();
	private TextView mTvSearchResultCount = null;
	private SharedPreferences mPreferences;
	private GlobalSettingsApplication mSettings = null;
	private View mRootView=null;
	private ActionBar mActionBar=null;
	private MyBtObserver mObserver;
	private FragmentCallback mFragmentCallback = null;
	/**
	 * Trimmed text of the most recent search, used later by the web search button even if the
	 * search bar has since changed.
	 */
	private String mLastSearchWord="";
	private DsBtSearchAddonListAsyncTask mBtSearchV4AsyncTask;

	public BTSearchFragment() {
		super();
	}

	/**
	 * Order matters: the custom action-bar view must be inflated before findViews, which looks up
	 * the progress bar and sort/filter buttons inside it, and mPreferences must be set before
	 * init(), whose initial list query reads the sort preferences.
	 */
	@Override
	protected boolean init(ViewGroup rootView) {
		mRootView = rootView;
		mActivity = getActivity();
		mSettings = ((QgetBaseSlideMenuActivity)getActivity()).getSettings();
		if(mActivity instanceof QgetBaseSlideMenuActivity){
			mActionBar = ((QgetBaseSlideMenuActivity)mActivity).getActionBarObj();
		}
		// Inflated without a parent because it is attached to the action bar as a custom view,
		// aligned to the right and centred vertically.
		mCustomView = getActivity().getLayoutInflater().inflate(R.layout.bt_search_appbar_view, null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		if(mActionBar!=null) {
			mActionBar.setCustomView(mCustomView, layoutParams);
			mActionBar.setDisplayOptions(mActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
		}
		// Same preference file that holds the sort type and direction and the is_nas_qts_v4 flag
		// read later.
		mPreferences = mActivity.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
		findViews();
		setListener();
		init();
		return true;
	}

	/**
	 * Unregisters the observer added in registerContentObserver and hides the soft keyboard if any
	 * view still has focus.
	 */
	@Override
	protected void deinit() {
		if(null!=mObserver && null!=mActivity){
			mActivity.getContentResolver().unregisterContentObserver(mObserver);
			mObserver = null;
		}
		if(null!= mActivity && null!=mActivity.getCurrentFocus()){

			QCL_ScreenUtil.hideSoftInput(mActivity,mActivity.getCurrentFocus().getWindowToken());
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mFragmentCallback = (FragmentCallback) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	protected void doConfigurationChanged(Configuration newConfig) {

	}

	@Override
	protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	protected boolean hasFragmentOptionsMenu() {
		return true;
	}

	@Override
	protected boolean doOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	protected void doPrepareOptionsMenu(Menu menu) {

	}

	/**
	 * Refreshes the rows, for example the blue titles recorded in mClickPosition, and shows the
	 * custom action-bar view only when this fragment is the visible one in the main container.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		// Runs on every resume, so the non-cancelable disclaimer keeps appearing until agreement
		// is stored in the database.
		btSearch_disclaimers();
		if(mActivity instanceof QBU_MainFrameWithSlideMenu){
			Fragment fragment = ((QBU_MainFrameWithSlideMenu)mActivity).getVisibleFragmentFromMainContainer();
			if(mActionBar!=null && fragment instanceof BTSearchFragment) {
				mActionBar.setDisplayShowCustomEnabled(true);
			}
		}
	}

	/**
	 * Keeps the sort/filter action-bar view in step with the fragment's own visibility.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(mActionBar!=null) {
			mActionBar.setDisplayShowCustomEnabled(!hidden);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Stops any running search before the fragment leaves the screen; the cancel flag it sets
	 * makes later handler messages take the cancel branch.
	 */
	@Override
	public void onStop() {
		cancelSearchAsyncTask();
		// Safe only because init() has already created the list; the highlights are dropped when
		// the screen stops.
		mClickPosition.clear();
		super.onStop();
		if(mActionBar!=null) {
			mActionBar.setDisplayShowCustomEnabled(false);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mFragmentCallback = null;
	}

	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.bt_search_layout;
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
	public boolean processBackPressed() {
		return false;
	}



	/**
	 * Binds the layout views, restores the result count and search text kept in SystemConfig, and
	 * builds the disclaimer dialog shown by btSearch_disclaimers.
	 */
	private void findViews() {
		mSearchBar = (EditText) mRootView.findViewById(R.id.searchItem);
		mSearchResultList = (ListView) mRootView.findViewById(R.id.listview_search_bt);
		mSearchButton = (Button)mRootView.findViewById(R.id.btn_search);
		mTvSearchResultCount = (TextView) mRootView.findViewById(R.id.tv_search_count);
		mNoResultLayout = (LinearLayout) mRootView.findViewById(R.id.layout_no_result);
		mSearchWebButton = (Button) mRootView.findViewById(R.id.btn_search_web);
		// SystemConfig holds these values beyond this instance; setSearchResultCount writes the
		// count and clear() blanks both.
		mTvSearchResultCount.setText(SystemConfig.SearchResultCount);
		mSearchBar.setText(SystemConfig.SearchText);
		mSearchBar.requestFocus();

		// The loader starts hidden and is shown only while a search runs.
		mLoaderProgressBar = mCustomView.findViewById(R.id.pbProgressAction);
		mLoaderProgressBar.setVisibility(View.INVISIBLE);

		mAppBarSort = mCustomView.findViewById(R.id.button_bt_sort);
		mAppBarFilter = mCustomView.findViewById(R.id.button_bt_filter);

		mAppBarSort.setSelected(false);
		mAppBarFilter.setSelected(false);

		// Built once here and shown from onResume when needed; setCancelable(false) forces the
		// user to choose agree or not agree.
		mBtDisclaimersDialog = new AlertDialog.Builder(mActivity);
		mBtDisclaimersDialog.setTitle(mActivity.getResources().getString(R.string.app_name));
		mBtDisclaimersDialog.setMessage(mActivity.getResources().getString(R.string.bt_disclaimers1)+"\n"+mActivity.getResources().getString(R.string.bt_disclaimers2));
		mBtDisclaimersDialog.setPositiveButton(mActivity.getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ContentValues cv = new ContentValues();
				// Stores the agreement so isAgreeBtDisclaimers returns true on later resumes.
				cv.put("BtSearch_Disclaimers", IS_AGREE);
				DBUtilityAP.updateBtDisclaimers(mActivity,cv);
			}
		});

		mBtDisclaimersDialog.setNegativeButton(mActivity.getResources().getString(R.string.notAgree), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining leaves this screen through the host activity's callback.
				mFragmentCallback.backToMainFragment();
			}
		});
		mBtDisclaimersDialog.setCancelable(false);
	}

	/**
	 * Wires the search button and keyboard action to startSearchTask, the app-bar buttons to the
	 * sort and filter dialogs, and the web search button to the browser fragment.
	 */
	private void setListener() {
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearchTask();
			}
		});

		// Does nothing when the list has no rows; otherwise it stops the search so late results
		// cannot overwrite the filtered list.
		mAppBarFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mIsCancelSearch = true;
				if(!isListEmpty()){
					cancelSearchAsyncTask();
					if(!mListCategories.isEmpty()) {
						showBTResultFilterDialogue(mListCategories);
					}else {
						// First use after a search: loads the categories from the database and
						// records their selected flags before showing them.
						mListCategories = DBUtilityAP.getFilterCategories(mActivity);
						getPrevCategoryData();
						showBTResultFilterDialogue(mListCategories);
					}
				}
			}
		});

		// Like the filter button, this sets the cancel flag and stops any running search before
		// offering sort options for a non-empty list.
		mAppBarSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mIsCancelSearch = true;
				if(!isListEmpty()) {
					cancelSearchAsyncTask();
					showSortDialogue();
				}
			}
		});

		mSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				DebugLog.log("actionId = "+actionId +", event = "+event);
				boolean handled = true;
				// Handles both the keyboard's search action and a hardware Enter key; returning
				// false for an empty query lets the framework apply its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_NULL && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					handled = startSearchTask();
				}
				return handled;
			}
		});

		mSearchWebButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mFragmentCallback!=null){
					// The URL comes from the last executed search word, not the current search-bar
					// text, with " bt" added at the end.
					String searchKeyWord = Utility.getHomePageUrlByLanguage(mLastSearchWord);
					searchKeyWord += ADDITION_KEYWORD_BT;
					Bundle bundle = new Bundle();
					bundle.putString("curView", "Browser");
					bundle.putString("webLink",searchKeyWord);
					// Passes 65 and the bundle with curView and webLink to the host, which chooses
					// the child fragment to show.
					mFragmentCallback.onReplaceChildFragment(65, bundle);
				}
			}
		});
	}

	/**
	 * Loads any stored results, creates the adapter and the content observer, and sets up the list
	 * listeners and the search progress dialog.
	 */
	private void init(){

		mBtSearchInfoList=new ArrayList<>();
		// Immediately replaces the empty list with rows already stored in the database, ordered by
		// the saved sort preference.
		mBtSearchInfoList = initSearchResultArrayList();
		mClickPosition = new ArrayList<String>();
		mAdapter = new MyBTBaseAdapter(mActivity);
		registerContentObserver();
		mSearchResultList.setAdapter(mAdapter);
		mSearchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mIsCancelSearch=true;
				cancelSearchAsyncTask();
				if(mClickPosition == null){
					mClickPosition = new ArrayList<String>();
				}
				mBtViewTag = (BTViewTag) view.getTag();
				mBtUrl = mBtViewTag.getUrl();
				String btName = mBtViewTag.getName();
				showBtDownloadConfirmDialog(mBtUrl,mBtViewTag,position,btName);

			}
		});
		// Any scroll state change hides the soft keyboard opened by the search bar.
		mSearchResultList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1)
			{
				InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);
			}

			@Override public void onScroll(AbsListView arg0, int arg1,
					int arg2, int arg3)
			{

			}

		});
		// Passed to the search task; cancelling it with the back key cancels the task through the
		// listener below.
		mSearchProgressDialog = new ProgressDialog(mActivity);
		mSearchProgressDialog.setTitle(mActivity.getResources().getString(R.string.PleaseWait));
		mSearchProgressDialog.setMessage(mActivity.getResources().getString(R.string.searching));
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
	 * Confirms a download; on OK it marks the row and, only when the is_nas_qts_v4 preference
	 * exists and is true, hands the URL and name to SelectFolderFragment through its static
	 * fields.
	 */
	public void showBtDownloadConfirmDialog(final String btUrl, final BTViewTag btViewTag, final int position, final String btName) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mActivity.getResources().getString(R.string.task_download))
				.setMessage(mActivity.getResources().getString(R.string.confirm_download))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {

						// Colours the visible row at once; mClickPosition makes getView repeat the
						// colour when rows are rebound.
						btViewTag.btTitle.setTextColor(Color.BLUE);
						mClickPosition.add(String.valueOf(position));

						SharedPreferences sharedPreferences = mActivity.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
						// Without this preference, or when it is false, OK only marks the row and
						// no folder selection or task creation follows.
						if (sharedPreferences.contains("is_nas_qts_v4")) {
							if (sharedPreferences.getBoolean("is_nas_qts_v4", false)) {
								SelectFolderFragment.nameString =mActivity.getResources().getString(R.string.name);
								SelectFolderFragment.btUrl = btUrl;
								SelectFolderFragment.titleString = mActivity.getResources().getString(R.string.title_section_btsearch);
								SelectFolderFragment.setNameString = btName;
								SelectFolderFragment.rootPageIndex=0;
								// The outcome of adding the task comes back to addTaskUrlHandler
								// below.
								SelectFolderFragment.BTuploadHandler = addTaskUrlHandler;
								mFragmentCallback.onSwitchChildFragment(new SelectFolderFragment(),null);
							}
						}
					}
				})
				.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Watches the BT search info URI and its descendants, because the last argument is true;
	 * deinit removes the observer.
	 */
	private void registerContentObserver() {
		mObserver = new MyBtObserver();
		getActivity().getContentResolver().registerContentObserver(QGProvider.uriBTSearchInfo, true, mObserver);

	}

	/**
	 * Returns false and starts nothing when the trimmed search text is empty; otherwise it wipes
	 * previous results and runs a new task, returning true.
	 */
	private boolean startSearchTask() {
		StringBuilder searchText ;
		// Cleared before the task starts so btHandler handles its messages as live results instead
		// of cancelled ones.
		mIsCancelSearch=false;
		mFinishCount=0;

		// The old highlights refer to rows of the previous result set.
		mClickPosition.clear();

		
		try {
			if(null!=mActivity && null!=mActivity.getCurrentFocus()){
				QCL_ScreenUtil.hideSoftInput(mActivity,mActivity.getCurrentFocus().getWindowToken());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		searchText = new StringBuilder();
		
		try {
				searchText.append(mSearchBar.getText().toString().trim());
			mLastSearchWord = searchText.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Covers both blank input and the case where reading the text threw, because searchText
		// then stays empty.
		if (TextUtils.isEmpty(searchText.toString())) {
			return false;
		}

		// Deletes the stored results table and resets the sort to peers descending before the new
		// task can write rows.
		clear();
		mLoaderProgressBar.setVisibility(View.VISIBLE);

		// Shows the list instead of the no-result panel while results arrive.
		changeSearchResultUiStatus(true);
		// The task receives btHandler for its progress messages and the progress dialog it may
		// show or dismiss.
		mBtSearchV4AsyncTask = new DsBtSearchAddonListAsyncTask(mActivity,searchText.toString(),
				mSettings,btHandler,mSearchProgressDialog);
		mBtSearchV4AsyncTask.execute();
		return true;
	}

	/**
	 * Shows the disclaimer dialog only when the database has no stored agreement.
	 */
	private void btSearch_disclaimers() {
		boolean isAgree = DBUtilityAP.isAgreeBtDisclaimers(mActivity);

		if (!isAgree) {
			mBtDisclaimersDialog.show();
		} 
	}
	
	/**
	 * Turns every plus sign into %20, for example "a+b+c" becomes "a%20b%20c"; a string without
	 * plus signs is returned unchanged.
	 */
	public static String replaceBlank(String str) {
		String dest;
		if(str.contains("+")){
			dest = str.replace("+","%20");
		}else{
			dest = str;
		}
		return dest;
	}
	
	// size is given in KB
	private String convertStorageUnit(double size)
	{
		// Divides by 1024 while the value is at least 1024, choosing the KB, MB, GB or TB string,
		// and formats it with two decimals in the default locale. Example: 1536 KB is at least
		// 1024, so it becomes 1.5 and is printed as "1.50" plus the MB string.
		String detal = null;
		double KB = 1024.0;
		if (size >= KB)
		{
			size = size / KB;
			if (size >= KB)
			{
				size = size / KB;
				if (size >= KB)
				{
					size = size / KB;
					if (size >= KB)
					{
						size = size / KB;
						detal = String.format("%.2f", size) + " " + mActivity.getResources().getString(R.string.qcl_str_size_tb);
						
					}
					else
					{
						detal = String.format("%.2f", size) + " "+ mActivity.getResources().getString(R.string.qcl_str_size_tb);
					}
				}
				else
				{
					detal = String.format("%.2f", size) + " "+  mActivity.getResources().getString(R.string.qcl_str_size_gb);
				}
			}
			else
			{
				detal = String.format("%.2f", size) + " "+  mActivity.getResources().getString(R.string.qcl_str_size_mb);
			}
		}
		else
		{
			detal = String.format("%.2f", size) + " "+  mActivity.getResources().getString(R.string.qcl_str_size_kb);
		}
		
		return detal;
	}
	
	/**
	 * Receives the result of the download task started after folder selection; the bundle carries
	 * IsDsEnable and result.
	 */
	private Handler addTaskUrlHandler = new Handler() {
		public void handleMessage (Message msg) {
			Bundle bundle = msg.getData();
			Boolean IsDsEnable = bundle.getBoolean("IsDsEnable");
			String result = bundle.getString("result");
			
			// Only the enabled-and-success case shows a dialog, with the taskExisted message; a
			// disabled station gives a long toast, and any other result gives the add-task-failure
			// toast.
			if (IsDsEnable && result.equals("success")){ 
				
				 AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	                builder.setMessage(mActivity.getResources().getString(R.string.taskExisted));
	                builder.setNeutralButton(mActivity.getResources().getString(R.string.str_ok),
	                new DialogInterface.OnClickListener() {                   
	                    public void onClick(DialogInterface dialog, int whichButton) {  	
	                    }
	                });
	                
	                builder.show();
			} else if(!IsDsEnable ) {
				
				QCL_HelperUtil.toastMessage(mActivity, mActivity.getString(R.string.station_not_enable_user_is_not_admin,R.string.download_station), Toast.LENGTH_LONG);
			} else {
				QCL_HelperUtil.toastMessage(mActivity, mActivity.getResources().getString(R.string.addTaskFail), Toast.LENGTH_SHORT);
			}
		}
	};
	/**
	 * Each message from the search task counts as one finished report; the handler either stops
	 * the UI after a cancel or reloads and shows all stored results.
	 */
	private Handler btHandler = new Handler() {
	    
		public void handleMessage (Message msg) {
			super.handleMessage(msg);
			// Counted before the cancel check, so cancelled reports also move mFinishCount toward
			// engineCount.
			mFinishCount++;
		    // After a cancel, the handler only hides the loader and dismisses the dialog and
		    // leaves the list as it is.
		    if(mIsCancelSearch){
				mLoaderProgressBar.cancelLongPress();
				mLoaderProgressBar.setVisibility(View.INVISIBLE);
			    if(mSearchProgressDialog!=null && mSearchProgressDialog.isShowing()){
				    mSearchProgressDialog.dismiss();
			    }
            }else{

				// Clears the old list and then replaces it with a fresh sorted query, so every
				// report shows all results stored so far.
				mBtSearchInfoList.clear();
				mBtSearchInfoList = initSearchResultArrayList();
				// The first non-empty reload closes the dialog and shows the rows and count while
				// other reports may still arrive.
				if (mBtSearchInfoList != null && mBtSearchInfoList.size() > 0) {
					if (mSearchProgressDialog != null && mSearchProgressDialog.isShowing()) {
						mSearchProgressDialog.dismiss();
					}
					changeSearchResultUiStatus(true);
					mAdapter.notifyDataSetChanged();
					setSearchResultCount(mBtSearchInfoList.size());
				}
				// all search engines have reported back
				if (engineCount <= mFinishCount) {
					if (mSearchProgressDialog != null && mSearchProgressDialog.isShowing()) {
						mSearchProgressDialog.dismiss();
					}
					// With no rows after the final report, the list is hidden and the no-result
					// panel with the web search button is shown.
					changeSearchResultUiStatus((mBtSearchInfoList != null && mBtSearchInfoList.size() > 0) ? true : false);
					mLoaderProgressBar.cancelLongPress();
					mLoaderProgressBar.setVisibility(View.INVISIBLE);
				}
		    }
	     
	    }
	};

    /**
     * Static target count that btHandler compares with mFinishCount; clear() resets it to 0 before
     * each search.
     */
    public static int engineCount = 0;
	/**
	 * Static flag shared across instances; cancel paths and list, sort and filter taps set it, and
	 * only startSearchTask clears it.
	 */
	public static boolean mIsCancelSearch = false;

	/**
	 * Inner adapter over the fragment's mBtSearchInfoList field; it reads the field on every call,
	 * so a replaced list is picked up after notifyDataSetChanged.
	 */
	public class MyBTBaseAdapter extends BaseAdapter {
		private Context mContext;
		private BTViewTag tag;
		private LayoutInflater mInflater;

		public MyBTBaseAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Reads the current list object each time, so a list swapped in by btHandler is
			// counted correctly.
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
		public void notifyDataSetChanged() {
					super.notifyDataSetChanged();
		}

		/**
		 * Reuses convertView and its BTViewTag when given, then fills each TextView from the row
		 * map, using " -- " for an empty time, size, seeds or source value.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = null;
			if (convertView != null) {
				view = convertView;
				// The shared tag field is replaced on every call, so it always refers to the row
				// being bound.
				tag = (BTViewTag) view.getTag();
			} else {
				view = mInflater.inflate(R.layout.search_list_item, null);
				tag = new BTViewTag();
				tag.btTitle = (TextView) view.findViewById(R.id.bttitle);
				tag.btTitle.setSelected(true);
				tag.textTime = (TextView) view.findViewById(R.id.bttime);
				tag.textSize = (TextView) view.findViewById(R.id.btsizetext);
				tag.textSeed= (TextView) view.findViewById(R.id.bt_seeds_text);
				tag.textSrc= (TextView) view.findViewById(R.id.bt_src_text);
				tag.textCategory=(TextView) view.findViewById(R.id.bt_category_text);
				tag.textPeers=(TextView) view.findViewById(R.id.bt_peers_text);
			}
			// Keys Name, Time, Size, Seed, Src, Url, Peers and Category are read from each row
			// map.
			HashMap<String, String> map = mBtSearchInfoList.get(position);
			if (map != null) {
				String title = map.get("Name");
				String date = map.get("Time");
				String mbSize = map.get("Size");
				String seed = map.get("Seed");
				String src = map.get("Src");
				String url = map.get("Url");
				String peers = map.get("Peers");
				String category = map.get("Category");
				
				
				if(title!=null){
				  tag.btTitle.setText(title);
				}
				// The Time value is taken as seconds since the epoch and multiplied by 1000 for
				// milliseconds; if it is not a number, the raw text is shown.
				if(tag.textTime!=null){
					if(!date.equals("")){
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.ENGLISH);
						try{
						   date = format.format(Long.parseLong(date)*1000);
						}catch(NumberFormatException e){

						}
						tag.textTime.setText(date);
					}else{
						tag.textTime.setText(" -- ");
					}
				}
				if(mbSize!=null){
					if(!mbSize.equals("")){
						// Size is read as a byte count and divided by 1024 with two decimals,
						// rounding up. Example: "1572864" gives 1536.00, longValue gives 1536, and
						// convertStorageUnit shows "1.50" with the MB string.
						BigDecimal b2 = new BigDecimal(mbSize);
						BigDecimal  b4 = b2.divide(new BigDecimal("1024"),2,RoundingMode.CEILING);
						long sizeNum = b4.longValue();
						tag.textSize.setText(convertStorageUnit(sizeNum));
					}else{
						tag.textSize.setText(" -- ");
					}
					
				}
				
				if(seed!=null){
					if(!seed.equals("")){
						tag.textSeed.setText(seed);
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
				if (peers!=null){
					tag.textPeers.setText(peers);
				}
				if (category!=null){
					tag.textCategory.setText(category);
				}
				tag.setUrl(url);
				tag.setName(title);
				view.setTag(tag);

			}
			// Resets the colour first because recycled row views may still be blue from another
			// position.
			tag.btTitle.setTextColor(Color.BLACK);
			if(mClickPosition!=null){
				// Paints the title blue on the first recorded position that matches this row;
				// otherwise it stays black.
				for (int i = 0; i < mClickPosition.size(); i++) {
					if (mClickPosition.get(i).equals(String.valueOf(position))) {
						tag.btTitle.setTextColor(Color.BLUE);
						break;
					} else {
						tag.btTitle.setTextColor(Color.BLACK);
					}

				}
			}

			return view;
		}

	}

	/**
	 * Holds a row's views plus the URL and name read back by the item click listener when the user
	 * taps a result.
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

		public void setUrl(String url) {
			this.url = url;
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
	 * Observer registered on the BT search info URI; each change notification leads to refresh.
	 */
	public class MyBtObserver extends ContentObserver {

		public MyBtObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			refresh();
		}
		
		/**
		 * Requeries and refreshes only while mBtcur is non-null and open; otherwise the change is
		 * ignored.
		 */
		private void refresh(){
			  if(mBtcur != null && !mBtcur.isClosed()){
				  mBtcur.requery();
				  mAdapter.notifyDataSetChanged();
			  }
		}
	}

	/**
	 * Re-reads the stored results limited to the selected categories, ordered by the saved sort or
	 * by peers descending when none is saved. An empty result leaves the current list unchanged.
	 */
	private void filterBtSearchList() {

		String orderBy="";
		if(mListCategories!=null){
			if(mPreferences.contains("file_list_sorting_type")){
				int sortingType = mPreferences.getInt("file_list_sorting_type", 0);
				int sortingDirection = mPreferences.getInt("file_list_sorting_direction", 0);
				orderBy = getOrderString(sortingDirection,sortingType);
			}else{
				// Default order when no sort has been saved; clear() writes the matching type 5
				// and direction 1.
				orderBy = "BT_peers * 1 DESC";
			}

			ArrayList<HashMap<String, String>> btCategories= DBUtilityAP.getFilteredBTSearchResultList(mActivity, mListCategories,orderBy);

			// Null or empty results keep the rows already shown and leave the count text
			// unchanged.
			if(btCategories!=null && !btCategories.isEmpty()){
				if(mBtSearchInfoList!=null){
					mBtSearchInfoList.clear();
					mBtSearchInfoList.addAll(btCategories);
					final String resultCount = String.format(getString(R.string.place_holder_search_result_count), mBtSearchInfoList.size());

					// The adapter refresh and count text are posted to run after the current
					// dialog callback has finished.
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
	 * Applies the saved sort preference: without loaded categories it sorts all stored rows,
	 * otherwise it keeps the current category filter too. An empty or null result changes nothing.
	 */
	private void sortBtSearchList(){
		int sortingType = mPreferences.getInt("file_list_sorting_type", 0);
	    int sortingDirection = mPreferences.getInt("file_list_sorting_direction", 0);
		String orderBy = getOrderString(sortingDirection,sortingType);
		DebugLog.log("sortBtSearchList orderBy :"+orderBy);
		ArrayList<HashMap<String, String>> btCategories;
		// Categories are loaded only after the filter button has been used since the last search,
		// so an empty list means no filter is in effect.
		if(mListCategories.isEmpty()) {
			btCategories = DBUtilityAP.getSortedBTSearchResultList(mActivity,orderBy);
		}else{
			btCategories= DBUtilityAP.getFilteredBTSearchResultList(mActivity, mListCategories,orderBy);
		}
		if(btCategories!=null){
			DebugLog.log(""+btCategories.size());
			if(!btCategories.isEmpty()){
				if(mBtSearchInfoList!=null){
					mBtSearchInfoList.clear();
					mBtSearchInfoList.addAll(btCategories);
					final String resultCount = String.format(getString(R.string.place_holder_search_result_count), mBtSearchInfoList.size());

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
	 * Returns true when the list's adapter has no rows or is missing; a missing adapter raises
	 * NullPointerException, which is logged and counted as empty.
	 */
	private boolean isListEmpty(){
		try {
			if(mSearchResultList.getAdapter().getCount()>0){
				return false;
			}
		}catch (NullPointerException e){
			DebugLog.log(e);

		}

		return true;
	}

	/**
	 * Shows the sort labels as a single-choice list with the saved type checked, highlights the
	 * saved direction, and applies the choice when the user taps ascending or descending.
	 */
	private void showSortDialogue(){
		final String[] sortingTexts = mActivity.getResources().getStringArray(R.array.sort_bt_search_list);
		final int[] sortingTypeValues = mActivity.getResources().getIntArray(R.array.sort_type_value_lists);
		if(sortingTexts!=null && sortingTypeValues!=null){
			ArrayAdapter<String> adapter;
			adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_single_choice, sortingTexts);

			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater == null) {
				return;
			}

			View selectedView = inflater.inflate(R.layout.bt_search_list_sort_dialogue, null);
			if (selectedView == null) {
				return;
			}

			final ListView listView = selectedView.findViewById(R.id.list_bt_search);
			if (listView == null) {
				return;
			}
			final int compareType = mPreferences.getInt("file_list_sorting_type", 0);
			final int compareDirection = mPreferences.getInt("file_list_sorting_direction", 0);

			listView.setAdapter(adapter);
			// The saved type value is used directly as the row index to check, while
			// sortingTypeValues maps a checked row back to its type value.
			listView.setItemChecked(compareType,true);
			TextView tvAscendingContent = selectedView.findViewById(R.id.ascending_content);
			TextView tvDescendingContent = selectedView.findViewById(R.id.descending_content);

			// Direction 0 is ascending and any other value is descending, matching getOrderString.
			if (compareDirection == 0) {
				tvAscendingContent.setTextColor(mActivity.getResources().getColor(R.color.text_color_dialog_button_highlight));
				tvAscendingContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dlg_btn_ascending_c,0,0,0);

				tvDescendingContent.setTextColor(mActivity.getResources().getColor(R.color.black));
				tvDescendingContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dlg_btn_descending,0,0,0);
			} else {
				tvDescendingContent.setTextColor(mActivity.getResources().getColor(R.color.text_color_dialog_button_highlight));
				tvDescendingContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dlg_btn_descending_c,0,0,0);

				tvAscendingContent.setTextColor(mActivity.getResources().getColor(R.color.black));
				tvAscendingContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dlg_btn_ascending,0,0,0);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(R.string.sorting)
					.setCancelable(true)
					.setView(selectedView);

			final AlertDialog sortingTypeDialog = builder.create();
			sortingTypeDialog.setCanceledOnTouchOutside(true);
			sortingTypeDialog.show();
			selectedView.findViewById(R.id.descending)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							sortingTypeDialog.dismiss();
							// Descending passes direction 1; the ascending button below passes 0.
							sortingTypeChanged(compareType, compareDirection, sortingTypeValues[listView.getCheckedItemPosition()], 1);
						}
					});
			selectedView.findViewById(R.id.ascending)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							sortingTypeDialog.dismiss();
							sortingTypeChanged(compareType, compareDirection, sortingTypeValues[listView.getCheckedItemPosition()], 0);
						}
					});
		}
	}

	/**
	 * Does nothing when neither type nor direction changed; otherwise it saves both and re-sorts
	 * the list.
	 */
	protected void sortingTypeChanged(int compareType, int compareDirection, int newType, int newDirection){
		if (compareType != newType || compareDirection != newDirection) {
			if (mActivity == null) {
				return;
			}
			SharedPreferences.Editor prefEditor = mPreferences.edit();
			prefEditor.putInt("file_list_sorting_type", newType);
			prefEditor.putInt("file_list_sorting_direction", newDirection);
			// apply() updates the in-memory preferences at once, so sortBtSearchList reads the new
			// values right away.
			prefEditor.apply();
			if (mSearchResultList != null) {
				sortBtSearchList();
			}
		}
	}

	/**
	 * Builds the SQL ORDER BY text from a type and direction. Example: direction 1 and type 4 give
	 * "BT_seeds * 1 COLLATE NOCASE DESC"; any type outside 0 to 6 sorts by peers.
	 */
	private String getOrderString(int compareDir, int compareType){
		String string;
		if(compareDir!=0){
			 string = " COLLATE NOCASE DESC";
		}else{
			 string = " COLLATE NOCASE ASC";
		}

		switch (compareType){
			case 0:
				string = "BT_Name"+string;
				break;

			case 1:
				// Multiplying by 1 makes SQLite compare these columns as numbers, so 9 comes
				// before 10 in ascending order instead of sorting as text.
				string = "BT_size * 1" +string;
				break;

			case 2:
				string = "BT_Time"+string;
				break;
			case 3:
				// Categories sort with the name as a tie-breaker in the same direction, for
				// example "BT_category COLLATE NOCASE ASC, BT_Name COLLATE NOCASE ASC".
				string = "BT_category"+string+", BT_Name" + string;
				break;

			case 4:
				string = "BT_seeds * 1" +string;
				break;
			case 5:
				string = "BT_peers * 1" +string;
				break;

			case 6:
				string = "BT_src"+string+", BT_Name" +string;
				break;

			default:

				string = "BT_peers * 1" +string;
				break;
		}
		DebugLog.log("getOrderString orderBy :"+string);
		return string;
	}

	/**
	 * Reads all stored results ordered by the saved sort, or by numeric peers descending when no
	 * sort type has been saved.
	 */
	private ArrayList<HashMap<String, String>> initSearchResultArrayList() {
		String orderBy;

		if(mPreferences.contains("file_list_sorting_type")){
			int sortingType = mPreferences.getInt("file_list_sorting_type", 0);
			int sortingDirection = mPreferences.getInt("file_list_sorting_direction", 0);
			orderBy = getOrderString(sortingDirection,sortingType);
		}else{
			orderBy = "BT_peers * 1 DESC";
		}
		return DBUtilityAP.getSortedBTSearchResultList(mActivity,orderBy);

	}

	/**
	 * Edits copies of mListCategories so that cancelling leaves the selection unchanged; Done
	 * copies the edits back in place and re-runs the filter. An empty category list shows a toast
	 * instead.
	 */
	private void showBTResultFilterDialogue(List<Category> listContentCategories) {
		if (mListCategories == null || mListCategories.isEmpty()) {
			Toast.makeText(mActivity, getString(R.string.alert_category_string_empty), Toast.LENGTH_LONG).show();
			return;
		}

		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View selectedView = inflater.inflate(R.layout.dialog_select_category, null);
		ListView listView = selectedView.findViewById(R.id.lvCategory);

		// work on copies so that cancelling keeps the current selection
		final ArrayList<Category> newListCategories = new ArrayList<>();
		for(Category category : mListCategories){
			newListCategories.add(new Category(category));
		}
		BTSearchCategoryFilterAdapter categoryFilterAdapter = new BTSearchCategoryFilterAdapter(mActivity, newListCategories);
		listView.setAdapter(categoryFilterAdapter);

		androidx.appcompat.app.AlertDialog.Builder btResultFilterDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(mActivity);

		btResultFilterDialogBuilder.setTitle(getString(R.string.bt_search_list_filter_title))
				.setCancelable(true)
				.setView(selectedView);
		btResultFilterDialogBuilder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Updated in place so the field keeps the same list object that other methods
				// read.
				mListCategories.clear();
				mListCategories.addAll(newListCategories);
				dialog.dismiss();
				filterBtSearchList();
			}
		});
		btResultFilterDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final androidx.appcompat.app.AlertDialog btResultFilterDialog = btResultFilterDialogBuilder.create();
		btResultFilterDialog.show();
		btResultFilterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}
	/**
	 * Records each category's selected flag in mMapPrevValues, keyed by its position in
	 * mListCategories.
	 */
	private void getPrevCategoryData() {
		mMapPrevValues.clear();
		for(int i = 0 ;i<mListCategories.size();i++){
			mMapPrevValues.put(i,mListCategories.get(i).isSelected());
		}
	}
	/**
	 * Resets every piece of search state, including counters, saved texts, stored results, the
	 * loaded categories and the sort preference, before a new search starts.
	 */
	private void clear(){
		engineCount = 0;
		mFinishCount = 0;
		mTvSearchResultCount.setText("");
		SystemConfig.SearchResultCount = "";
		SystemConfig.SearchText = "";
		// Removes previous results from the database, because btHandler and the sort and filter
		// paths read all rows from there.
		DBUtilityAP.deleteBTSearchInfoTable(mActivity);
		if (mBtSearchInfoList!=null && mBtSearchInfoList.size()>0) {
			mBtSearchInfoList.clear();
		}
		if (mListCategories!=null && mListCategories.size()>0) {
			mListCategories.clear();
		}

		// Reattaching and notifying on the next message lets the list show the emptied data.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if(mAdapter!=null && mSearchResultList!=null){
					mSearchResultList.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}

			}
		});

		// reset sorting to peers, descending
		SharedPreferences.Editor prefEditor = mPreferences.edit();
		// Type 5 with direction 1 produces the same peers-descending order as the default used
		// when no preference is saved.
		prefEditor.putInt("file_list_sorting_type", 5);
		prefEditor.putInt("file_list_sorting_direction", 1);
		prefEditor.apply();

	}



	//bt cancel search
	private void cancelSearchAsyncTask(){
		try {
			// Set first so any message already queued for btHandler takes the cancel branch.
			mIsCancelSearch = true;
			if(mLoaderProgressBar!=null){
				mLoaderProgressBar.setVisibility(View.INVISIBLE);
			}

			if (mBtSearchV4AsyncTask != null) {
				mBtSearchV4AsyncTask.cancelAllSearchTasks();
				mBtSearchV4AsyncTask.cancel(true);
			}

		}catch (Exception e){
			DebugLog.log(e.getMessage());
		}


	}

	/**
	 * Formats a non-zero count, stores it in SystemConfig so findViews can restore it, and sets
	 * the text on the UI thread; zero or a detached fragment leaves everything unchanged.
	 */
	private void setSearchResultCount(int searchResultCount){


		if(searchResultCount != 0 && isAdded()) {
			final String resultCount = String.format(getString(R.string.place_holder_search_result_count), searchResultCount);
			SystemConfig.SearchResultCount =  resultCount;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTvSearchResultCount.setText(resultCount);
				}
			});

		}
	}

	/**
	 * Exactly one of the result list and the no-result panel is visible after each call.
	 */
	private void changeSearchResultUiStatus(boolean visible) {
		mSearchResultList.setVisibility(visible ? View.VISIBLE : View.GONE);
		mNoResultLayout.setVisibility(visible ? View.GONE : View.VISIBLE);

	}



}
