/*
 * Builds and drives a two-page ViewPager in which page 0 lists Download Station tasks and page 1
 * lists Happy Get tasks. Both lists are read from the QGProvider content provider through
 * DBUtilityAP and grouped into per-user Section headers, each followed by that user's task rows.
 * Toolbar, popup and edit-mode actions mark task ids in the adapters' static mNowInProgressIdList
 * and hand them to PostMachine along with dsStatusImgItemHandler or hgStatusImgItemHandler. Those
 * handlers start a GetHgDsDataToDB fetch whose reply reaches dsRefreshViewHandler or
 * hgRefreshViewHandler, which free the ids and rebuild the list. Content observers on both task
 * URIs rebuild each list four seconds after the last change, except while that page is in edit
 * mode.
 */
package com.zendavel.qgetpro.dshgview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.com.qgetpro.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.adapters.DSSectionedAdapter;
import com.zendavel.com.qgetpro.adapters.DownloadsPagerAdapter;
import com.zendavel.com.qgetpro.adapters.HGSectionedAdapter;
import com.zendavel.com.qgetpro.common.QgetNotification;
import com.zendavel.com.qgetpro.common.SectionItem;
import com.zendavel.com.qgetpro.contentprovider.QGProvider;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.dsdatatype.TaskInfo;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.hgdatatype.HGTaskInfo;
import com.zendavel.com.qgetpro.httputil.dshttputil.GetTaskInfoV4AsyncTask;
import com.zendavel.com.qgetpro.httputil.hghttputi.GetHGTaskPathAsyncTask;
import com.zendavel.com.qgetpro.model.Section;
import com.zendavel.com.qgetpro.utility.GetHgDsDataToDB;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.PostMachine;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.loginagain.LogoutDialog;
import com.lanmetro.debugtools.DebugLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DownloadStatusView {
	/**
	 * Operation names that dsStatusImgItemHandler compares against the "operation" string of a
	 * reply. The pause operations, "pauseTask" and "pauseAllTask", are matched there as literals
	 * rather than through constants.
	 */
	private static final String STOP_TASK = "stopTask";
	private static final String STOP_ALL = "stopTaskAll";
	private static final String RESUME_TASK = "resumeTask";
	private static final String RESUME_ALL = "resumeAll";
	private static final String DEL_TASK = "delTask";
	private static final String DEL_ALL = "delAll";
	/**
	 * Page indexes of the ViewPager. They follow the order in which the two page layouts are added
	 * to viewpagerListViews in the constructor.
	 */
	public static final int PAGER_POS_DOWNLOAD_STATION = 0;
	public static final int PAGER_POS_HAPPY_GET = 1;
	/**
	 * Task-type strings used to group ids before a PostMachine call. The edit-mode loops compare
	 * taskType against the same literals, and any other type goes into the ALL group.
	 */
	private static final String BT = "bt";
	private static final String HTTP = "http";	
	private static final String ALL = "all";
	private static final String FTP = "ftp";
	private static final int IS_PAUSED = 1;
	private static final int NOT_PAUSED = 0;
	/**
	 * Popup type keys. showPopupWindow picks both its layout and the method that handles a click
	 * from these values, and the long-press handlers pass the single-item values as matching
	 * literals.
	 */
	public static final String TYPE_DS_FILTER = "dsFilter";
	public static final String TYPE_DS_ABOUT_ALL = "dsAboutAll";
	public static final String TYPE_DS_SINGLE_ITEM = "dsSingleItem";
	public static final String TYPE_HG_FILTER = "hgFilter";
	public static final String TYPE_HG_ABOUT_ALL = "hgAboutAll";
	public static final String TYPE_HG_SINGLE_ITEM = "hgSingleItem";

	public static final String ACTION_BROWSE_FOLDER = "com.zendavel.common.intent.action.BROWSE_FOLDER";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_NAME = "server_name";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_HOST = "server_host";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_PORT = "server_port";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_USE_SSL = "use_ssl";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_USERNAME = "username";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_PASSWORD = "password";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_SERVER_ID = "server_id";
	public static final String ACTION_BROWSE_FOLDER_BUNDLE_KEY_NAS_FOLDER_PATH = "nas_folder_path";
	/**
	 * Scroll duration handed to the FixedSpeedScroller: setSlide sets it to 10 and autoSlide sets
	 * it back to 500. It is static, as are mScroller and mField, so every instance shares it.
	 */
	private static int mMyDuration = 500;
	/**
	 * Delay value for pull-to-refresh fetches and for the message 0 that is posted to mHandler
	 * whenever a list's empty state changes.
	 */
	private static final int HANDLER_DELAYTIME = 1000;
	private static final int REFRESH_DELAYTIME = 4000;
	private static FixedSpeedScroller mScroller;
	private static Field mField;
	protected static final String SD = "SD";

	protected static final String hg = "happyGet";
	protected static final String ds = "downloadStation";
	/**
	 * Must be an Activity, because setView and the detail popups cast it to reach its
	 * LayoutInflater.
	 */
	private Context mContext = null;
	private View mMainlayout = null;
	/**
	 * Handler supplied by the owner. The empty-state setters and both observers drop any pending
	 * message 0 on it and post a new delayed one.
	 */
	private Handler mHandler = null;
	private RelativeLayout dsDownloadStatusLayout = null;
	private RelativeLayout hgDownloadStatusLayout = null;
	private View viewpagerStatusLayout = null;
	private ViewPager statusPager= null;
	private	DownloadsPagerAdapter downloadsPagerAdapter = null;
	private ListView mDslistView = null;
	private ListView mHglistView = null;
	private Cursor m_hgcur = null;
	private ListView mPopupListView;
	private PopupWindow mPopupWindow;
	/**
	 * Public static flags set by the set*NoTaskView and set*HasTaskView methods. They reflect the
	 * most recent empty-state change made by any instance.
	 */
	public static boolean HAS_DS_TASK = true;
	public static boolean HAS_HG_TASK = true;
	private TextView mDsNoTaskTextView = null;
	private TextView mHgNoTaskTextView = null;
	//download station
	private RelativeLayout dsToolBarLayout = null;
	private LinearLayout dropdownToolRelativeLayout = null;
	private RelativeLayout dsFilterButton = null;
	private RelativeLayout dsAllButton = null;
	private RelativeLayout dsEditButton = null;
	private RelativeLayout dsUploadButton = null;
	private RelativeLayout dsAddTaskUrlButton = null;
	private LinearLayout editToolRelativeLayout = null;
	private RelativeLayout dsEditBackBtn = null;
	private ImageView dsEditCheckBtn = null;
	private RelativeLayout dsEditStartBtn = null;
	private RelativeLayout dsEditStopBtn = null;
	private RelativeLayout dsEditDelBtn = null;
	private RelativeLayout dsEditPauseBtn = null;
	private Button dsChangeViewBtn = null;
	private RelativeLayout dsUserRoleButton = null;
	private RelativeLayout hgUserRoleButton = null;
	private SwipeRefreshLayout dsSwipeRefreshLayout;
	private SwipeRefreshLayout hgSwipeRefreshLayout;
	
	//qhg
	private RelativeLayout hgToolBarLayout = null;
	private LinearLayout hgDropdownToolRelativeLayout = null;
	private RelativeLayout hgFilterButton =null ;
	private RelativeLayout hgAllButton = null;
	private RelativeLayout hgEditButton = null;
	private LinearLayout hgEditToolRelativeLayout = null;
	private RelativeLayout hgEditBackBtn = null;
	private ImageView hgEditCheckBtn = null;
	private RelativeLayout hgEditStartBtn = null;
	private RelativeLayout hgEditStopBtn = null;
	private RelativeLayout hgEditDelBtn = null;
	private Button hgChangeViewBtn = null;
	/**
	 * Weak reference to the hosting activity. The tap and long-press handlers check it so that no
	 * dialog is opened on a finishing or collected activity.
	 */
	private	WeakReference<Activity> mActivityWeakRef     = null;  
	protected static final String Audio = "Audio";
	protected static final String Both = "Both";
	
	private int m_delayTime = 10000;
	private List<View> viewpagerListViews;
	/**
	 * Backing lists of Section headers and task rows. The adapters are built on them, and every
	 * refresh clears and refills them in place rather than assigning new lists.
	 */
	ArrayList<SectionItem> dsTaskList;
	ArrayList<SectionItem> hgTaskList;
	/**
	 * Static, so the settings from the most recently constructed instance are the ones every
	 * instance uses.
	 */
	private static GlobalSettingsApplication mSettings = null;
	
	/**
	 * Adapter state read and written here: mInEditStatus marks edit mode, mInProgress marks a
	 * pending whole-list command, and mIsSelectAll with mNowCheckedIdList holds the edit-mode
	 * selection.
	 */
	private DSSectionedAdapter mAddsapter;
	private HGSectionedAdapter mHgadapter;
	private LayoutInflater inflater = null;
	private TabHost mTabHost = null;
	private String mUserName = null;
	private boolean isAdmin = false;
	/**
	 * User chosen in the admin user filter. It starts as the localized all-users label, and any
	 * other value limits the list to that one user.
	 */
	private String mDSSelectedUser;
	private String mHGSelectedUser;
	
	/**
	 * Filter values chosen in the filter dialogs. getDSTaskList and getHGTaskList reapply them on
	 * every refresh, so a chosen filter survives reloads.
	 */
	private int mDSFilterType = 0;
	private int mHGFilterType = 0;


	/**
	 * The order of steps matters. setView must run first because the adapters receive the edit
	 * toolbar buttons it finds, and setLisener needs the list views looked up just before it. Both
	 * lists end in their empty state and are filled later by an observer refresh, a filter choice
	 * or a pull-to-refresh.
	 */
	public DownloadStatusView(Context context, View layout , Handler handler, GlobalSettingsApplication _settings, Activity mActivity) {	
		mContext = context;
		mMainlayout = layout;
		mHandler = handler;		
		mSettings = _settings;
		// A null settings object leaves mUserName null and isAdmin false, so the lists are then
		// queried with a null user name.
		if(mSettings != null) {
			mUserName = mSettings.getUserName();
			isAdmin = mSettings.isAdmin();
		}
		setView();

		//------DS
		mDSSelectedUser = mContext.getString(R.string.all_users);
		mHGSelectedUser = mContext.getString(R.string.all_users);	
		
		dsTaskList = new ArrayList<SectionItem>();
		mAddsapter = new DSSectionedAdapter(mContext, dsTaskList,mSettings,dsStatusImgItemHandler,dsEditCheckBtn,dsEditStartBtn,dsEditStopBtn,dsEditDelBtn,dsEditPauseBtn);
		mDslistView = (ListView) dsDownloadStatusLayout.findViewById(R.id.DownloadstationlistView);
		mDslistView.setAdapter(mAddsapter);
		mAddsapter.mInEditStatus = false;
		mAddsapter.notifyDataSetChanged();
		//----HG
		hgTaskList = new ArrayList<SectionItem>();
		m_hgcur = getHgTaskInfoData(null);
		mHgadapter = new HGSectionedAdapter(mContext,hgTaskList,mSettings,hgStatusImgItemHandler,hgEditCheckBtn,hgEditStartBtn,hgEditStopBtn,hgEditDelBtn);
		mHglistView = (ListView) hgDownloadStatusLayout.findViewById(R.id.HappyGetlistView);
		mHglistView.setAdapter(mHgadapter);
		mHgadapter.mInEditStatus = false;
		mHgadapter.notifyDataSetChanged();
		
		setLisener();

		// The pager pages are the two inflated layouts in this order, which matches
		// PAGER_POS_DOWNLOAD_STATION and PAGER_POS_HAPPY_GET.
		viewpagerListViews = new ArrayList<View>();
		viewpagerListViews.add(dsDownloadStatusLayout);
		viewpagerListViews.add(hgDownloadStatusLayout);
		downloadsPagerAdapter = new DownloadsPagerAdapter(mContext, viewpagerListViews);
		statusPager.setAdapter(downloadsPagerAdapter);
		
		// On a TV remote server without Happy Get, this touch listener always returns true and so
		// consumes every touch on the pager. The user therefore cannot swipe to the Happy Get
		// page.
		if (GlobalSettingsApplication.mServer != null && GlobalSettingsApplication.mServer.isTVRemoteServer() && GlobalSettingsApplication.isNotSupportHappyGet) {
			// paging is blocked when Happy Get is not supported
			statusPager.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return true;
				}
				
			});
		}
		
		// Through their inner classes, the observers keep this instance reachable until
		// unregisterContentObservers is called.
		registerContentObserver();
		registerHgContentObserver();
		
		setDsNoTaskView();
		setHgNoTaskView();
		mActivityWeakRef       = new WeakReference<Activity>(mActivity);
	}

	/**
	 * Inflates the two page layouts and the pager layout, then looks up every toolbar view. The
	 * toolbars sit in the pager layout rather than in the pages, and onPageSelected shows one set
	 * at a time.
	 */
	public void setView(){
		inflater = ((Activity)mContext).getLayoutInflater();
		dsDownloadStatusLayout = (RelativeLayout) inflater.inflate(R.layout.ds_download_status_layout, null);
		hgDownloadStatusLayout = ( RelativeLayout ) inflater.inflate(R.layout.happyget_status_layout, null);
		viewpagerStatusLayout = (LinearLayout) inflater.inflate(R.layout.status_viewpager_layout, null);

		statusPager = (ViewPager) viewpagerStatusLayout.findViewById(R.id.statusviewpager);
		mDsNoTaskTextView = (TextView) dsDownloadStatusLayout.findViewById(R.id.ds_no_task);
		// The empty-state text starts invisible. The set*NoTaskView and set*HasTaskView methods
		// switch visibility between it and the list.
		mDsNoTaskTextView.setVisibility(View.INVISIBLE);

		mHgNoTaskTextView = (TextView) hgDownloadStatusLayout.findViewById(R.id.hg_no_task);
		mHgNoTaskTextView.setVisibility(View.INVISIBLE);
		
		dsToolBarLayout = (RelativeLayout) viewpagerStatusLayout.findViewById(R.id.ds_tool_layout);
		dropdownToolRelativeLayout = (LinearLayout) viewpagerStatusLayout.findViewById(R.id.ds_toolbar);
		dsFilterButton = ( RelativeLayout ) viewpagerStatusLayout.findViewById(R.id.btn_filter);
		dsAllButton = (RelativeLayout) viewpagerStatusLayout.findViewById(R.id.btn_all);
		dsEditButton = (RelativeLayout) viewpagerStatusLayout.findViewById(R.id.btn_edit);
		dsUploadButton = (RelativeLayout) viewpagerStatusLayout.findViewById(R.id.btn_upload_bt);
		dsAddTaskUrlButton = (RelativeLayout) viewpagerStatusLayout.findViewById(R.id.btn_add_task_url);
		
		editToolRelativeLayout = (LinearLayout) viewpagerStatusLayout.findViewById(R.id.ds_toolbar_edit);
		// The edit toolbars start hidden. The Edit buttons swap them in for the normal toolbars,
		// and setDSSSingleMode and setHGSSingleMode swap them back.
		editToolRelativeLayout.setVisibility(View.GONE);
		dsEditBackBtn = (RelativeLayout) viewpagerStatusLayout.findViewById(R.id.btn_back);
		dsEditCheckBtn = (ImageView) viewpagerStatusLayout.findViewById(R.id.btn_ds_select_all);
		dsEditCheckBtn.setImageResource(R.drawable.ic_select_nomal);
		dsEditStartBtn = (RelativeLayout) viewpagerStatusLayout.findViewById( R.id.btn_start);
		dsEditStopBtn = (RelativeLayout) viewpagerStatusLayout.findViewById( R.id.btn_stop);
		dsEditDelBtn = (RelativeLayout) viewpagerStatusLayout.findViewById( R.id.btn_delete);
		dsEditPauseBtn = (RelativeLayout) viewpagerStatusLayout.findViewById( R.id.btn_pause);
		dsUserRoleButton = (RelativeLayout) viewpagerStatusLayout.findViewById(R.id.btn_user_role_filter);
		hgUserRoleButton = (RelativeLayout) viewpagerStatusLayout.findViewById(R.id.btn_user_role_filter_hg);

		dsSwipeRefreshLayout = (SwipeRefreshLayout) dsDownloadStatusLayout.findViewById(R.id.ds_swipe_refresh_layout);
		hgSwipeRefreshLayout = (SwipeRefreshLayout) hgDownloadStatusLayout.findViewById(R.id.hg_swipe_refresh_layout);
		
		// The action buttons start disabled. Nothing in this class enables them again; they are
		// handed to the adapters in the constructor.
		dsEditStartBtn.setEnabled(false);
		dsEditStopBtn.setEnabled(false);
		dsEditDelBtn.setEnabled(false);
		dsEditPauseBtn.setEnabled(false);
		//happy GET
		hgToolBarLayout = (RelativeLayout) viewpagerStatusLayout.findViewById(R.id.hg_tool_layout);
		hgDropdownToolRelativeLayout = (LinearLayout) viewpagerStatusLayout.findViewById(R.id.hg_toolbar);
		hgFilterButton = (RelativeLayout) viewpagerStatusLayout.findViewById(R.id.btn_filter_hg);
		hgAllButton = (RelativeLayout) viewpagerStatusLayout.findViewById(R.id.btn_all_hg);
		hgEditButton = (RelativeLayout) viewpagerStatusLayout.findViewById(R.id.btn_edit_hg);
		
		hgEditToolRelativeLayout = (LinearLayout) viewpagerStatusLayout.findViewById(R.id.hg_toolbar_edit);
		hgEditToolRelativeLayout.setVisibility(View.GONE);;
		hgEditBackBtn = (RelativeLayout) viewpagerStatusLayout.findViewById(R.id.btn_back_hg);
		hgEditCheckBtn = (ImageView) viewpagerStatusLayout.findViewById(R.id.btn_hg_select_all);
		hgEditCheckBtn.setImageResource(R.drawable.ic_select_nomal);
		hgEditStartBtn = (RelativeLayout) viewpagerStatusLayout.findViewById( R.id.btn_start_hg);
		hgEditStopBtn = (RelativeLayout) viewpagerStatusLayout.findViewById( R.id.btn_stop_hg);
		hgEditDelBtn = (RelativeLayout) viewpagerStatusLayout.findViewById( R.id.btn_delete_hg);
		
		hgEditStartBtn.setEnabled(false);
		hgEditStopBtn.setEnabled(false);
		hgEditDelBtn.setEnabled(false);
		
		if(GlobalSettingsApplication.mServer!=null && GlobalSettingsApplication.mServer.isTVRemoteServer() && GlobalSettingsApplication.isNotSupportHappyGet ){
		}
		// Only admins see the per-user filter buttons. For any other user, every list is queried
		// for mUserName alone.
		if(isAdmin) {
			dsUserRoleButton.setVisibility(View.VISIBLE);
			hgUserRoleButton.setVisibility(View.VISIBLE);
		}else{
			dsUserRoleButton.setVisibility(View.GONE);
			hgUserRoleButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Wires up the list, toolbar, pager and pull-to-refresh listeners. Most toolbar actions return
	 * early while the matching SwipeRefreshLayout is refreshing, so nothing can be done to a list
	 * that is about to be rebuilt.
	 */
	private void setLisener() {
		mDslistView.setOnItemClickListener(dsListOnItemClickListener);
		mDslistView.setOnItemLongClickListener(dsListOnItemLongClickListener);
		mHglistView.setOnItemClickListener(hgListOnItemClickListener);
		mHglistView.setOnItemLongClickListener(hgListOnItemLongClickListener);
		
		dsFilterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!dsSwipeRefreshLayout.isRefreshing()) {
					showDSFilterMenu();
				}
			}
		});
		dsAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dsSwipeRefreshLayout.isRefreshing()) {
					return;
				}
				// An empty list shows a toast instead of the menu. Menu items map, in the order
				// listed, to choseDsTypeAboutAll positions 0 to 3: resume all, pause all, remove
				// completed, and remove completed with the "1" flag.
				if(dsTaskList != null && !dsTaskList.isEmpty()) {
					PopupMenu popupMenu = new PopupMenu(mContext, v);
					popupMenu.inflate(R.menu.ds_all_popup_menu);
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.item_resumeAll:
								choseDsTypeAboutAll(0);
								return true;
							case R.id.item_pauseAll:
								choseDsTypeAboutAll(1);
								return true;
							case R.id.item_removeAllComplete:
								choseDsTypeAboutAll(2);
								return true;
							case R.id.item_removeDelAllComplete:
								choseDsTypeAboutAll(3);
								return true;
							default:
								return false;
							}
						}
					});
					popupMenu.show();
				} else {
					showToastMessage(mContext.getString(R.string.str_alert_task_list_empty));
				}
			}
		});
		dsEditButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dsSwipeRefreshLayout.isRefreshing()) {
					return;
				}
				// Enters edit mode: swaps the toolbars, makes the adapter draw checkboxes, routes
				// taps to dsListEditOnItemClickListener and removes the long-press popup. The
				// adapter's mInEditStatus also makes MyDsObserver skip its refreshes until edit
				// mode ends.
				if(dsTaskList != null && !dsTaskList.isEmpty()) {
					isMultiSelect = true;
					dropdownToolRelativeLayout.setVisibility(View.GONE);
					editToolRelativeLayout.setVisibility(View.VISIBLE);
					mAddsapter.mInEditStatus = true;
					mAddsapter.notifyDataSetChanged();
					mDslistView.setOnItemClickListener(dsListEditOnItemClickListener);
					mDslistView.setOnItemLongClickListener(null);
				} else {
					showToastMessage(mContext.getString(R.string.str_alert_task_list_empty));
				}
			}
		});
		dsEditBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setDSSSingleMode();
			}
		});
		dsUserRoleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!dsSwipeRefreshLayout.isRefreshing()) {
					showDSTaskUserMenu();
				}
			}
		});
		hgUserRoleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!hgSwipeRefreshLayout.isRefreshing()) {
					showHGTaskUserMenu();
				}
			}
		});
		dsEditStartBtn.setOnClickListener(dsEditStartBtnListener);
		dsEditStopBtn.setOnClickListener(dsEditStopBtnListener);
		dsEditDelBtn.setOnClickListener(dsEditDelBtnListener);
		dsEditPauseBtn.setOnClickListener(dsEditPauseBtnListener);
		dsEditCheckBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deselecting only clears the checked ids and redraws the list.
				if(mAddsapter.mIsSelectAll) {
					mAddsapter.mIsSelectAll = false;
					dsEditCheckBtn.setImageResource(R.drawable.ic_select_nomal);
					mAddsapter.mNowCheckedIdList.clear();
					mAddsapter.notifyDataSetChanged();
				} else {
					mAddsapter.mIsSelectAll = true;
					dsEditCheckBtn.setImageResource(R.drawable.ic_selected);
					mAddsapter.mNowCheckedIdList.clear();
					// Each task row (view type 0; section headers are skipped) is rendered through
					// the adapter to reach its tag and id, so rows that are off screen are
					// included. For example, rows A, B and C with B pending leave only A and C
					// checked.
					for(int n = 0; n < mAddsapter.getCount(); n++) {
						if(mAddsapter.getItemViewType(n) == 0) {
							View viewK = mAddsapter.getView(n, dsDownloadStatusLayout.findViewById(R.layout.ds_list_item), mDslistView);
							MyDsViewTag myDsTag = (MyDsViewTag) viewK.getTag();
							// tasks with a pending operation are not selected
							boolean isInProgress = false;
							for(int j = 0; j < DSSectionedAdapter.mNowInProgressIdList.size(); j++) {
								if(DSSectionedAdapter.mNowInProgressIdList.get(j).equals(myDsTag.taskId)) {
									isInProgress = true;
								}
							}
							if(!isInProgress) {
								mAddsapter.mNowCheckedIdList.add(myDsTag.taskId);
							}
						}
					}
					mAddsapter.notifyDataSetChanged();
				}
			}
		});
		
		hgFilterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!hgSwipeRefreshLayout.isRefreshing()) {
					showHGFilterMenu();
				}
			}
		});
		// Menu items map, in the order listed, to choseHgTypeAboutAll positions 0 to 3. That
		// method decides which rows each position acts on.
		hgAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hgSwipeRefreshLayout.isRefreshing()) {
					return;
				}
				if(hgTaskList != null && !hgTaskList.isEmpty()) {
					PopupMenu popupMenu = new PopupMenu(mContext, v);
					popupMenu.inflate(R.menu.hg_all_popup_menu);
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.item_hg_reloadAllUnComplete:
								choseHgTypeAboutAll(0);
								return true;
							case R.id.item_hg_stopDownloading:
								choseHgTypeAboutAll(1);
								return true;
							case R.id.item_hg_deleteAllComplete:
								choseHgTypeAboutAll(2);
								return true;
							case R.id.item_hg_deleteAll:
								choseHgTypeAboutAll(3);
								return true;
							default:
								return false;
							}
						}
					});
					popupMenu.show();
				} else {
					showToastMessage(mContext.getString(R.string.str_alert_task_list_empty));
				}
			}
		});
		hgEditButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hgSwipeRefreshLayout.isRefreshing()) {
					return;
				}
				// Same switch into edit mode as on the Download Station page. MyHgObserver
				// likewise skips its refreshes while mInEditStatus is set.
				if(hgTaskList != null && !hgTaskList.isEmpty()) {
					isMultiSelect = true;
					hgDropdownToolRelativeLayout.setVisibility(View.GONE);
					hgEditToolRelativeLayout.setVisibility(View.VISIBLE);
					mHgadapter.mInEditStatus = true;
					mHgadapter.notifyDataSetChanged();
					mHglistView.setOnItemClickListener(hgListEditOnItemClickListener);
					mHglistView.setOnItemLongClickListener(null);
				} else {
					showToastMessage(mContext.getString(R.string.str_alert_task_list_empty));
				}
			}
		});
		hgEditBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setHGSSingleMode();
			}
		});
		hgEditStartBtn.setOnClickListener(hgEditReloadBtnListener);
		hgEditStopBtn.setOnClickListener(hgEditCancelBtnListener);
		hgEditDelBtn.setOnClickListener(hgEditDelBtnListener);
		hgEditCheckBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mHgadapter.mIsSelectAll) {
					mHgadapter.mIsSelectAll = false;
					hgEditCheckBtn.setImageResource(R.drawable.ic_select_nomal);
					mHgadapter.mNowCheckedIdList.clear();
					mHgadapter.notifyDataSetChanged();
				} else {
					mHgadapter.mIsSelectAll = true;
					hgEditCheckBtn.setImageResource(R.drawable.ic_selected);
					// The selection is cleared before it is rebuilt, as in the Download Station
					// select-all above.
					mHgadapter.mNowCheckedIdList.clear();
					for(int n = 0; n < mHgadapter.getCount(); n++) {
						if(mHgadapter.getItemViewType(n) == 0) {
							View viewK = mHgadapter.getView(n, hgDownloadStatusLayout.findViewById(R.layout.hg_list_item), mHglistView);
							MyHgViewTag myHgTag = (MyHgViewTag) viewK.getTag();
							// tasks with a pending operation are not selected
							boolean isInProgress = false;
							for(int j = 0; j < HGSectionedAdapter.mNowInProgressIdList.size(); j++) {
								if(HGSectionedAdapter.mNowInProgressIdList.get(j).equals(myHgTag.taskId)) {
									isInProgress = true;
								}
							}
							if(!isInProgress) {
								mHgadapter.mNowCheckedIdList.add(myHgTag.taskId);
							}
						}
					}
					mHgadapter.notifyDataSetChanged();
				}
			}
		});
		
		// Keeps the visible toolbar in step with the visible page. When the Happy Get page is
		// selected and the settings report no successful Happy Get login, a long toast is shown,
		// but the page still opens.
		statusPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if(position == PAGER_POS_DOWNLOAD_STATION) {
					dsToolBarLayout.setVisibility(View.VISIBLE);
					hgToolBarLayout.setVisibility(View.GONE);
				} else if(position == PAGER_POS_HAPPY_GET) {
					if(!mSettings.getHappyGetLoginSuccess()) {
						Utility.showLongToast(mContext, mContext.getString(R.string.web_server_or_hg_not_enable_not_install));
					}
					dsToolBarLayout.setVisibility(View.GONE);
					hgToolBarLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// Pull-to-refresh starts a fetch whose reply goes to the refresh handler, and that handler
		// turns the spinner off.
		dsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshDSListView();
			}
		});
		hgSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshHGListView();
			}
		});
	}
	
	/**
	 * A single flag shared by both pages: set when either page enters edit mode and cleared when
	 * either page leaves it, so it does not say which page is in edit mode.
	 */
	public boolean isMultiSelect = false;
	/**
	 * Handles a tap in normal mode. The tap is ignored during a refresh, when the activity is gone
	 * or finishing, and while the task or a whole-list command is pending. Otherwise a dialog
	 * offers the task's details or opening the task.
	 */
	public OnItemClickListener dsListOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			final MyDsViewTag myDsTag = (MyDsViewTag) arg1.getTag();
			if(dsSwipeRefreshLayout.isRefreshing()) {
				return;
			}

			if (mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing()) {
				if(isDsItemInProgress(myDsTag.taskId)){
					return ;
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(null).setMessage(mContext.getResources().getString(R.string.chose));
				// The negative button, labelled with the watch_detail string, shows a details
				// popup filled from the row's tag.
				dialog.setNegativeButton(mContext.getResources().getString(R.string.watch_detail), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						View popview = ((Activity) mContext).getLayoutInflater().inflate(R.layout.popup_window, null, false);
						TextView TaskName = (TextView)popview.findViewById(R.id.TaskName_content);
						TextView TaskSize = (TextView)popview.findViewById(R.id.TaskSize_content);
						TextView TaskTime = (TextView)popview.findViewById(R.id.TaskTime_content);
						TextView TaskProgress = (TextView)popview.findViewById(R.id.TaskProgress_content);
						TextView TaskOwner = (TextView)popview.findViewById(R.id.TaskOwner_content);
						TextView TaskSource = (TextView)popview.findViewById(R.id.TaskSrc_content);

						TaskName.setText(myDsTag.taskName.getText());
						TaskSize.setText(myDsTag.taskSize.getText());
						TaskTime.setText(myDsTag.finishTime);
						TaskProgress.setText(myDsTag.percentVal.getText());
						TaskOwner.setText(myDsTag.Owner);
						TaskSource.setText(myDsTag.taskSource);								

						// The popup is 90% of the page width. It is offset from mMainlayout by 5%
						// of the width to the right and by half of (page height + 320) upward. For
						// a 1000x1600 page that gives a width of 900, an x offset of 50 and a y
						// offset of -960. The empty BitmapDrawable background is what lets outside
						// touches dismiss it.
						PopupWindow pw = new PopupWindow(popview, (int) (dsDownloadStatusLayout.getWidth() * 0.9),LayoutParams.WRAP_CONTENT, true);
						popview.setBackgroundColor(Color.argb(176, 6, 0, 14));
						pw.setBackgroundDrawable(new BitmapDrawable());				
						pw.setOutsideTouchable(true);	
						pw.showAsDropDown(mMainlayout, (int) (dsDownloadStatusLayout.getWidth() * 0.05) , 0 -(int) ( (dsDownloadStatusLayout.getHeight() + 320) * 0.5) );				
						TaskName.setSelected(true);
					}
				});
				dialog.setPositiveButton(mContext.getResources().getString(R.string.open_qfile), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Fetches the task's details in the background, keyed by task id, on the
						// shared FULL_TASK_EXECUTER.
						GetTaskInfoV4AsyncTask task = new GetTaskInfoV4AsyncTask(mContext,mSettings);
						task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, myDsTag.taskId);
					}
				});
				// Any exception thrown by show is swallowed, so a failed show leaves no dialog and
				// logs nothing.
				try{
					dialog.show();

				} catch (Exception ex) {
					//do nothing
				}

			}

		}
	};

	/**
	 * Handles a tap in edit mode by toggling the row's id in mNowCheckedIdList according to the
	 * checkbox's current state. If the box is checked, the matching id is removed; if it is
	 * unchecked, the id is added unless already present. The adapter then redraws the checkbox
	 * from the list.
	 */
	public OnItemClickListener dsListEditOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			if (mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing()) {	
				final MyDsViewTag myDsTag = (MyDsViewTag) arg1.getTag();
				if(isDsItemInProgress(myDsTag.taskId)){
					return;
				}
				CheckBox checkBox = (CheckBox) arg1.findViewById(R.id.ds_status_checkbox);
				if(checkBox.isChecked()){
					for(int i=0;i<mAddsapter.mNowCheckedIdList.size();i++){
						if(mAddsapter.mNowCheckedIdList.get(i).equals(myDsTag.taskId)){
							mAddsapter.mNowCheckedIdList.remove(i);				
						}
					}				
				}else{
					Boolean inList = false;;
					for(int i=0;i<mAddsapter.mNowCheckedIdList.size();i++){
						if(mAddsapter.mNowCheckedIdList.get(i).equals(myDsTag.taskId)){
							inList = true;
						}
					}
					if(!inList){
						mAddsapter.mNowCheckedIdList.add(myDsTag.taskId);
					}

				}
				mAddsapter.notifyDataSetChanged();
					mAddsapter.checkIsAllSelect();
				
			}
		}

	};
	/**
	 * A long press opens the single-item popup. The order of mList fixes the positions that
	 * choseDsTypeSingleItem receives: 0 resume, 1 pause, 2 stop, 3 remove, 4 remove with the "1"
	 * flag. Returning true consumes the press, while false lets it fall through when a refresh is
	 * running or the task is pending.
	 */
	public OnItemLongClickListener dsListOnItemLongClickListener = new OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			if(dsSwipeRefreshLayout.isRefreshing()) {
				return false;
			}
			if (mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing()) {			
				final MyDsViewTag myDsTag = (MyDsViewTag) arg1.getTag();
				if(isDsItemInProgress(myDsTag.taskId)){
					return false;
				}
				ArrayList<String> mList = new ArrayList<String>();
				mList.add(mContext.getResources().getString(R.string.start));
				mList.add(mContext.getResources().getString(com.zendavel.nasapi.R.string.str_pause));
				mList.add(mContext.getResources().getString(R.string.stop));
				mList.add(mContext.getResources().getString(com.zendavel.nasapi.R.string.remove));
				mList.add(mContext.getResources().getString(R.string.removeAndDel));	
				showPopupWindow(arg1,mList,"dsSingleItem",myDsTag, null);			

				return true;
			}
			return false;
		}

	};
	
	/**
	 * Same checks and dialog as the Download Station tap, except that the positive button resolves
	 * the task's path from its id, quality and playlist. Here show is not wrapped in a try.
	 */
	public OnItemClickListener hgListOnItemClickListener = new OnItemClickListener(){


		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			
			if (mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing()) {				
				if(hgSwipeRefreshLayout.isRefreshing()){
					return;
				}
				final MyHgViewTag  myHgTag =(MyHgViewTag)arg1.getTag();
				if(isHgItemInProgress(myHgTag.taskId)){
					return;
				}
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(null).setMessage(mContext.getResources().getString(R.string.chose));
				dialog.setNegativeButton(mContext.getResources().getString(R.string.watch_detail), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						View popview = ((Activity) mContext).getLayoutInflater().inflate(R.layout.popup_window, null, false);	
						
						TextView TaskName = (TextView)popview.findViewById(R.id.TaskName_content);
						TextView TaskSize = (TextView)popview.findViewById(R.id.TaskSize_content);
						TextView TaskTime = (TextView)popview.findViewById(R.id.TaskTime_content);
						TextView TaskProgress = (TextView)popview.findViewById(R.id.TaskProgress_content);
						TextView TaskSrcType = (TextView)popview.findViewById(R.id.TaskSrc_content);
						TextView TaskOwner = (TextView)popview.findViewById(R.id.TaskOwner_content);
						
						TaskName.setText(myHgTag.taskName.getText().toString());
						TaskSize.setText(myHgTag.taskSize.getText());
						TaskTime.setText(myHgTag.finishTime);
						TaskProgress.setText(myHgTag.percentVal.getText());
						TaskSrcType.setText(myHgTag.SrcType);
						TaskOwner.setText(myHgTag.Owner);
						
						PopupWindow pw = new PopupWindow(popview, (int) (hgDownloadStatusLayout.getWidth() * 0.9), LayoutParams.WRAP_CONTENT, true);			
						popview.setBackgroundColor(Color.argb(176, 6, 0, 14));
						pw.setBackgroundDrawable(new BitmapDrawable());				
						pw.setOutsideTouchable(true);
						// Same geometry as the Download Station popup, with 400 in place of 320. A
						// 1000x1600 page gives a y offset of -(2000 * 0.5) = -1000.
						pw.showAsDropDown(mMainlayout, (int)(hgDownloadStatusLayout.getWidth()*0.05), 0-(int)((hgDownloadStatusLayout.getHeight()+400)*0.5));

						TaskName.setSelected(true);
					}
				});
				dialog.setPositiveButton(mContext.getResources().getString(R.string.open_qfile), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						getHGTaskPath(myHgTag.taskId,myHgTag.taskQuality,myHgTag.playlist);
					}
				});
				dialog.show();

				
			}
		}
	};
	
	/**
	 * Same toggle as the Download Station edit tap, using the Happy Get checkbox and
	 * mHgadapter.mNowCheckedIdList.
	 */
	public OnItemClickListener hgListEditOnItemClickListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			if (mActivityWeakRef.get() != null && !mActivityWeakRef.get().isFinishing()) {			
				final MyHgViewTag  myHgTag =(MyHgViewTag)arg1.getTag();
				if(isHgItemInProgress(myHgTag.taskId)){
					return;
				}
				CheckBox checkBox = (CheckBox) arg1.findViewById(R.id.hg_status_checkbox);			

				if(checkBox.isChecked()){
					for(int i=0;i<mHgadapter.mNowCheckedIdList.size();i++){					

						if(mHgadapter.mNowCheckedIdList.get(i).equals(myHgTag.taskId)){						
							mHgadapter.mNowCheckedIdList.remove(i);
						}
					}
				}else{
					Boolean inList = false;;
					for(int i=0;i<mHgadapter.mNowCheckedIdList.size();i++){
						if(mHgadapter.mNowCheckedIdList.get(i).equals(myHgTag.taskId)){
							inList = true;
						}
					}
					if(!inList){
						mHgadapter.mNowCheckedIdList.add(myHgTag.taskId);
					}
				}
				mHgadapter.notifyDataSetChanged();
				mHgadapter.checkIsAllSelect();
			}		
		}

	};
	/**
	 * The popup entries map to choseHgTypeSingleItem positions 0 reload, 1 cancel and 2 delete,
	 * the last after confirmation.
	 */
	public OnItemLongClickListener hgListOnItemLongClickListener = new OnItemLongClickListener(){
		
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
			final MyHgViewTag  myHgTag =(MyHgViewTag)arg1.getTag();
			if(mActivityWeakRef.get() == null || mActivityWeakRef.get().isFinishing()) {
				return false;
			}
			
			if(hgSwipeRefreshLayout.isRefreshing()) {
				return false;
			}
			
			if(isHgItemInProgress(myHgTag.taskId)){
							return false;
			}
			
			ArrayList<String> mList = new ArrayList<String>();
			mList.add(mContext.getResources().getString(R.string.reload));
			mList.add(mContext.getResources().getString(R.string.stop));
			mList.add(mContext.getResources().getString(com.zendavel.nasapi.R.string.delete));
			showPopupWindow(arg1,mList,"hgSingleItem",null, myHgTag);			
			
			return true;
		}

	};
	
	/**
	 * Delete asks for confirmation first. Only the OK button collects ids, so Cancel leaves both
	 * the selection and edit mode unchanged.
	 */
	public OnClickListener dsEditDelBtnListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(null).setMessage(mContext.getResources().getString(com.zendavel.nasapi.R.string.confrimDelete));
				dialog.setPositiveButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.str_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mAddsapter.mInEditStatus = true;
						ArrayList<String> idListBT = new ArrayList<String>();
						ArrayList<String> idListHTTP = new ArrayList<String>();
						ArrayList<String> idListFTP = new ArrayList<String>();
						ArrayList<String> idListALL = new ArrayList<String>();
						// Walks every list position and renders each task row through the adapter
						// to read its tag and checkbox. Checked ids are split by taskType because
						// each PostMachine call takes a single type. For example, two bt tasks and
						// one http task give one bt call with two ids and one http call with one
						// id.
						for (int n = 0; n < mDslistView.getCount(); n++) {
							if (mAddsapter.getItemViewType(n) == 0) {
								View viewK = mAddsapter.getView(n, dsDownloadStatusLayout.findViewById(R.layout.ds_list_item),(ListView) mDslistView);
								MyDsViewTag myDsTag = (MyDsViewTag) viewK.getTag();
								CheckBox checkBox = (CheckBox) viewK.findViewById(R.id.ds_status_checkbox);
								if (checkBox.isChecked()) {
									if (myDsTag.taskType.equals("bt")) {
										idListBT.add(myDsTag.taskId);											
									} else if(myDsTag.taskType.equals("http")){
										idListHTTP.add(myDsTag.taskId);
									} else if(myDsTag.taskType.equals("ftp")){											
										idListFTP.add(myDsTag.taskId);											
									}else{
										idListALL.add(myDsTag.taskId);
									}
									// Marking the id pending makes isDsItemInProgress return true
									// for it, which blocks taps on the row until
									// dsRefreshViewHandler removes the id.
									DSSectionedAdapter.mNowInProgressIdList.add(myDsTag.taskId);
								}
								
							}
						}
						// Only non-empty groups are sent. The last argument, "0", is the same
						// value the single-item remove passes, while remove-and-delete passes "1".
						mAddsapter.notifyDataSetChanged();
						if(idListBT.size() != 0) {
							PostMachine.delDsTask(idListBT,BT,dsStatusImgItemHandler,mSettings, "0");
						}
						if(idListHTTP.size() != 0) {
							PostMachine.delDsTask(idListHTTP,HTTP,dsStatusImgItemHandler,mSettings, "0");
						}
						if(idListFTP.size() != 0) {
							PostMachine.delDsTask(idListFTP,FTP,dsStatusImgItemHandler,mSettings, "0");
						}
						if(idListALL.size() != 0) {
							PostMachine.delDsTask(idListALL,ALL,dsStatusImgItemHandler,mSettings, "0");
						}
						// Clearing the checks and leaving edit mode ends in refreshDSList. The
						// list is therefore rebuilt from the database at once, while the requests
						// are still pending.
						mAddsapter.mNowCheckedIdList.clear();
						setDSSSingleMode();
					}					

				});
				dialog.setNegativeButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}

				});
				dialog.show();
			
		}

	};

	/**
	 * Stop follows the same flow as delete but without confirmation: the same grouping by type,
	 * the same pending marks and the same return to normal mode, calling stopDsTask once per
	 * group.
	 */
	public OnClickListener dsEditStopBtnListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			
			mAddsapter.mInEditStatus = true;
			ArrayList<String> idListBT = new ArrayList<String>();
			ArrayList<String> idListHTTP = new ArrayList<String>();
			ArrayList<String> idListFTP = new ArrayList<String>();
			ArrayList<String> idListALL = new ArrayList<String>();
			for (int n = 0; n < mDslistView.getCount(); n++) {
				if (mAddsapter.getItemViewType(n) == 0) {
					View viewK = mAddsapter.getView(n, dsDownloadStatusLayout.findViewById(R.layout.ds_list_item),(ListView) mDslistView);
					MyDsViewTag myDsTag = (MyDsViewTag) viewK.getTag();
					CheckBox checkBox = (CheckBox) viewK.findViewById(R.id.ds_status_checkbox);
					if (checkBox.isChecked()) {
						if (myDsTag.taskType.equals("bt")) {
							idListBT.add(myDsTag.taskId);											
						} else if(myDsTag.taskType.equals("http")){
							idListHTTP.add(myDsTag.taskId);
						} else if(myDsTag.taskType.equals("ftp")){											
							idListFTP.add(myDsTag.taskId);											
						}else{
							idListALL.add(myDsTag.taskId);
						}
						DSSectionedAdapter.mNowInProgressIdList.add(myDsTag.taskId);
					}
					
				}
			}
			mAddsapter.notifyDataSetChanged();
			if(idListBT.size() != 0) {
				PostMachine.stopDsTask(idListBT,BT,dsStatusImgItemHandler,mSettings);
			}
			if(idListHTTP.size() != 0) {
				PostMachine.stopDsTask(idListHTTP,HTTP,dsStatusImgItemHandler,mSettings);
			}
			if(idListFTP.size() != 0) {
				PostMachine.stopDsTask(idListFTP,FTP,dsStatusImgItemHandler,mSettings);
			}
			if(idListALL.size() != 0) {
				PostMachine.stopDsTask(idListALL,ALL,dsStatusImgItemHandler,mSettings);
			}
			mAddsapter.mNowCheckedIdList.clear();
			setDSSSingleMode();
		}

	};
	/**
	 * Same flow using pauseDsTask with false. Pause-all in choseDsTypeAboutAll instead passes
	 * true, a null id list and the type "pauseAllTask".
	 */
	public OnClickListener dsEditPauseBtnListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			
			mAddsapter.mInEditStatus = true;
			ArrayList<String> idListBT = new ArrayList<String>();
			ArrayList<String> idListHTTP = new ArrayList<String>();
			ArrayList<String> idListFTP = new ArrayList<String>();
			ArrayList<String> idListALL = new ArrayList<String>();
			for (int n = 0; n < mDslistView.getCount(); n++) {
				if (mAddsapter.getItemViewType(n) == 0) {
					View viewK = mAddsapter.getView(n, dsDownloadStatusLayout.findViewById(R.layout.ds_list_item),(ListView) mDslistView);
					MyDsViewTag myDsTag = (MyDsViewTag) viewK.getTag();
					CheckBox checkBox = (CheckBox) viewK.findViewById(R.id.ds_status_checkbox);
					if (checkBox.isChecked()) {
						if (myDsTag.taskType.equals("bt")) {
							idListBT.add(myDsTag.taskId);											
						} else if(myDsTag.taskType.equals("http")){
							idListHTTP.add(myDsTag.taskId);
						} else if(myDsTag.taskType.equals("ftp")){											
							idListFTP.add(myDsTag.taskId);											
						}else{
							idListALL.add(myDsTag.taskId);
						}
						DSSectionedAdapter.mNowInProgressIdList.add(myDsTag.taskId);
					}
					
				}
			}
			mAddsapter.notifyDataSetChanged();
			if(idListBT.size() != 0) {
				PostMachine.pauseDsTask(idListBT,BT,dsStatusImgItemHandler,mSettings, false);
			}
			if(idListHTTP.size() != 0) {
				PostMachine.pauseDsTask(idListHTTP,HTTP,dsStatusImgItemHandler,mSettings, false);
			}
			if(idListFTP.size() != 0) {
				PostMachine.pauseDsTask(idListFTP,FTP,dsStatusImgItemHandler,mSettings, false);
			}
			if(idListALL.size() != 0) {
				PostMachine.pauseDsTask(idListALL,ALL,dsStatusImgItemHandler,mSettings, false);
			}
			mAddsapter.mNowCheckedIdList.clear();
			setDSSSingleMode();
		}

	};
	/**
	 * Start resumes the checked tasks with resumeDsTask, grouped by type as in delete. The
	 * DebugLog call runs once for each task row.
	 */
	public OnClickListener dsEditStartBtnListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			
			
			mAddsapter.mInEditStatus = true;
			ArrayList<String> idListBT = new ArrayList<String>();
			ArrayList<String> idListHTTP = new ArrayList<String>();
			ArrayList<String> idListFTP = new ArrayList<String>();
			ArrayList<String> idListALL = new ArrayList<String>();
			for (int n = 0; n < mDslistView.getCount(); n++) {
				if (mAddsapter.getItemViewType(n) == 0) {
					DebugLog.log("Item Type view");
					View viewK = mAddsapter.getView(n, dsDownloadStatusLayout.findViewById(R.layout.ds_list_item),(ListView) mDslistView);
					MyDsViewTag myDsTag = (MyDsViewTag) viewK.getTag();
					CheckBox checkBox = (CheckBox) viewK.findViewById(R.id.ds_status_checkbox);
					if (checkBox.isChecked()) {
						if (myDsTag.taskType.equals("bt")) {
							idListBT.add(myDsTag.taskId);											
						} else if(myDsTag.taskType.equals("http")){
							idListHTTP.add(myDsTag.taskId);
						} else if(myDsTag.taskType.equals("ftp")){											
							idListFTP.add(myDsTag.taskId);											
						}else{
							idListALL.add(myDsTag.taskId);
						}
						DSSectionedAdapter.mNowInProgressIdList.add(myDsTag.taskId);
					}
					
				}
			}
			mAddsapter.notifyDataSetChanged();
			if(idListBT.size() != 0) {
				PostMachine.resumeDsTask(idListBT,BT,dsStatusImgItemHandler,mSettings);
			}
			if(idListHTTP.size() != 0) {
				PostMachine.resumeDsTask(idListHTTP,HTTP,dsStatusImgItemHandler,mSettings);
			}
			if(idListFTP.size() != 0) {
				PostMachine.resumeDsTask(idListFTP,FTP,dsStatusImgItemHandler,mSettings);
			}
			if(idListALL.size() != 0) {
				PostMachine.resumeDsTask(idListALL,ALL,dsStatusImgItemHandler,mSettings);
			}
			mAddsapter.mNowCheckedIdList.clear();
			setDSSSingleMode();
		}

	};
	/**
	 * Happy Get deletes go out in a single call for all checked ids, because the Happy Get
	 * PostMachine calls take no task type. When a successful reply carries the operation "delete",
	 * hgStatusImgItemHandler also removes those rows from the local database.
	 */
	public OnClickListener hgEditDelBtnListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(null).setMessage(mContext.getResources().getString(com.zendavel.nasapi.R.string.confrimDelete));
				dialog.setPositiveButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.str_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mHgadapter.mInEditStatus = true;
						ArrayList<String> idList = new ArrayList<String>();
						for(int n = 0; n < mHglistView.getCount(); n++) {
							if(mHgadapter.getItemViewType(n) == 0) {
								View viewK = mHgadapter.getView(n,hgDownloadStatusLayout.findViewById(R.layout.hg_list_item), (ListView) mHglistView);
								MyHgViewTag myHgTag = (MyHgViewTag) viewK.getTag();
								CheckBox checkBox = (CheckBox) viewK.findViewById(R.id.hg_status_checkbox);
								if(checkBox.isChecked()) {
									idList.add(myHgTag.taskId);
									HGSectionedAdapter.mNowInProgressIdList.add(myHgTag.taskId);
								}

							}
						}
						mHgadapter.notifyDataSetChanged();
						// An empty selection still makes the call, with an empty list.
						PostMachine.deleteHGTask(idList,hgStatusImgItemHandler,mSettings);
						mHgadapter.mNowCheckedIdList.clear();
						setHGSSingleMode();
					}


				});
				dialog.setNegativeButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}

				});
				dialog.show();
			
		}

	};
	/**
	 * Stop button of the Happy Get edit toolbar: all checked ids go to cancelHGTask in one call,
	 * then edit mode ends.
	 */
	public OnClickListener hgEditCancelBtnListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			mHgadapter.mInEditStatus = true;
			ArrayList<String> idList = new ArrayList<String>();
			for(int n = 0; n < mHglistView.getCount(); n++) {
				if(mHgadapter.getItemViewType(n) == 0) {
					View viewK = mHgadapter.getView(n,hgDownloadStatusLayout.findViewById(R.layout.hg_list_item), (ListView) mHglistView);
					MyHgViewTag myHgTag = (MyHgViewTag) viewK.getTag();
					CheckBox checkBox = (CheckBox) viewK.findViewById(R.id.hg_status_checkbox);
					if(checkBox.isChecked()) {
						idList.add(myHgTag.taskId);
						HGSectionedAdapter.mNowInProgressIdList.add(myHgTag.taskId);
					}

				}
			}
			mHgadapter.notifyDataSetChanged();
			PostMachine.cancelHGTask(idList,hgStatusImgItemHandler,mSettings);
			mHgadapter.mNowCheckedIdList.clear();
			setHGSSingleMode();
		}

	};
	/**
	 * Start button of the Happy Get edit toolbar: all checked ids go to reloadHGTask in one call,
	 * then edit mode ends.
	 */
	public OnClickListener hgEditReloadBtnListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			mHgadapter.mInEditStatus = true;
			ArrayList<String> idList = new ArrayList<String>();
			for(int n = 0; n < mHglistView.getCount(); n++) {
				if(mHgadapter.getItemViewType(n) == 0) {
					View viewK = mHgadapter.getView(n,hgDownloadStatusLayout.findViewById(R.layout.hg_list_item), (ListView) mHglistView);
					MyHgViewTag myHgTag = (MyHgViewTag) viewK.getTag();
					CheckBox checkBox = (CheckBox) viewK.findViewById(R.id.hg_status_checkbox);
					if(checkBox.isChecked()) {	
						idList.add(myHgTag.taskId);
						HGSectionedAdapter.mNowInProgressIdList.add(myHgTag.taskId);
					}

				}
			}
			mHgadapter.notifyDataSetChanged();
			PostMachine.reloadHGTask(idList,hgStatusImgItemHandler,mSettings);
			mHgadapter.mNowCheckedIdList.clear();
			setHGSSingleMode();
		}

	};
	/**
	 * Receives replies to Download Station commands as a Bundle holding "operation", "result" and,
	 * for per-task commands, "idList". It clears the adapter's whole-list pending flag straight
	 * away, then schedules a reload whose reply goes to dsRefreshViewHandler. An operation that
	 * matches none of the branches causes no reload.
	 */
	public Handler dsStatusImgItemHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			Bundle bundle = msg.getData(); 
			String operation;
			operation = bundle.getString("operation");
			mAddsapter.mInProgress = false;
			// Resume-all reloads with a delay value of 4000, while the other whole-list commands
			// use 0. A failed whole-list command only redraws the list.
			if(operation.equals(RESUME_ALL)){
				if(bundle.getBoolean("result") ){
					new GetHgDsDataToDB(mContext, mSettings, 4000).getDs( dsRefreshViewHandler , null);
				}else{
					mAddsapter.notifyDataSetChanged();
				}
			}else if( operation.equals( STOP_ALL ) || operation.equals(DEL_ALL) || operation.equals("pauseAllTask")){
				if(bundle.getBoolean("result")){
					new GetHgDsDataToDB(mContext, mSettings, 0).getDs( dsRefreshViewHandler , null);
				}else{
					mAddsapter.notifyDataSetChanged();
				}
			}else if (operation.equals(RESUME_TASK) || operation.equals(STOP_TASK) || operation.equals("pauseTask") || operation.equals(DEL_TASK)) {
				ArrayList<String> idList = bundle.getStringArrayList("idList");
				if( idList == null ){
					new GetHgDsDataToDB(mContext, mSettings, 2000).getDs( dsRefreshViewHandler , idList);
				}else{
					int delayTime = idList.size() * 3000;
					new GetHgDsDataToDB(mContext, mSettings, delayTime ).getDs( dsRefreshViewHandler , idList );
				}
			}

		}
	};

	/**
	 * Handles the reply to a Download Station reload. A set LOGOUT flag shows the logout dialog
	 * and skips the rebuild. Otherwise the returned ids leave the pending list, the spinner stops
	 * and the list is rebuilt from the database.
	 */
	public Handler dsRefreshViewHandler = new Handler(){				
		@Override
		public void handleMessage(Message msg){
			Bundle bundle = msg.getData();
			if( bundle != null  &&  bundle.getBoolean( Parameter.LOGOUT) && mContext != null ) {
				LogoutDialog.show(mContext);
			} else {
				
				ArrayList<String> idList = bundle.getStringArrayList("idList");
				if(idList != null) {
					if (DSSectionedAdapter.mNowInProgressIdList != null) {
						for (int i = 0; i < idList.size(); i++) {
							for (int j = 0; j < DSSectionedAdapter.mNowInProgressIdList.size(); j++) {
								if (DSSectionedAdapter.mNowInProgressIdList.get(j).equals(idList.get(i))) {
									DSSectionedAdapter.mNowInProgressIdList.remove(j);
								}
							}
						}
					}
				}
				// The spinner is stopped on every reload reply, including reloads started by
				// commands rather than by a pull.
				if (dsSwipeRefreshLayout.isRefreshing()) {
					dsSwipeRefreshLayout.setRefreshing(false);
				}
				refreshDSList();
			}

		}
	};

	/**
	 * Handles replies to Happy Get commands. On success the ids stay pending until
	 * hgRefreshViewHandler frees them after the reload. Errors during the local delete are only
	 * logged, so the reload still runs.
	 */
	public Handler hgStatusImgItemHandler = new Handler(){	
		@Override
		public void handleMessage(Message msg){
			Bundle bundle = msg.getData();
			ArrayList<String> idList = bundle.getStringArrayList("idList");
			// Only a successful reply triggers a reload. A failure clears the whole-list flag
			// and frees the ids that were added to mNowInProgressIdList for this request.
			if(bundle.getBoolean("result")){
				String operation = bundle.getString("operation");
				if (operation != null) {
					try {
						if (operation.equals("delete")) {
							// Local rows are deleted one id at a time before the reload starts, so
							// the rebuilt list no longer contains them.
							for (String taskId : idList) {
								DBUtilityAP.deleteHGTask (mContext, taskId);
							}
						}
					} catch(Exception e) {
						DebugLog.log(e.getMessage());
					}
				}
				new GetHgDsDataToDB(mContext, mSettings, 0).getHg( hgRefreshViewHandler , idList);
			}else{
				mHgadapter.mInProgress = false;
				if(idList != null) {
					HGSectionedAdapter.mNowInProgressIdList.removeAll(idList);
				}
				mHgadapter.notifyDataSetChanged();
				
			}
		}
	};

	/**
	 * Handles the reply to a Happy Get reload: frees the returned ids, stops the spinner and
	 * rebuilds the list. Unlike the Download Station handler, it does not check for a logout flag.
	 */
	public Handler hgRefreshViewHandler = new Handler(){				
		@Override
		public void handleMessage(Message msg){

			ArrayList<String> idList = msg.getData().getStringArrayList("idList");
			if(idList != null) {
				if (HGSectionedAdapter.mNowInProgressIdList != null) {
					for (int i = 0; i < idList.size(); i++) {
						for (int j = 0; j < HGSectionedAdapter.mNowInProgressIdList.size(); j++) {
							if (HGSectionedAdapter.mNowInProgressIdList.get(j).equals(idList.get(i))) {
								HGSectionedAdapter.mNowInProgressIdList.remove(j);
							}
						}
					}
				}
			}
			
			if(hgSwipeRefreshLayout.isRefreshing()) {
				hgSwipeRefreshLayout.setRefreshing(false);
			}
			refreshHGList();
			DebugLog.log("HG Adapter count:" + mHgadapter.getCount());
		}
	};	
	
	/**
	 * Uses reflection to replace the ViewPager's private mScroller field with a FixedSpeedScroller
	 * set to a duration of 10. It must run before autoSlide, which reuses mField and mScroller. If
	 * reflection fails, the error is printed and the pager keeps its default scroller.
	 */
	public void setSlide(){
		try{
			mField=ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(statusPager.getContext(), new AccelerateInterpolator());
			mMyDuration = 10;
			mScroller.setmDuration(mMyDuration);
			mField.set(statusPager, mScroller);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	/**
	 * Sets the scroller duration back to 500 and, after delayTime milliseconds, moves the pager to
	 * the other page (0 to 1 or 1 to 0). Without an earlier setSlide, mScroller is null, the
	 * NullPointerException is caught and printed, and nothing is scheduled.
	 */
	public void autoSlide( int delayTime){	
		try{
			mMyDuration = 500;
			mScroller.setmDuration(mMyDuration);
			mField.set(statusPager, mScroller);
			Handler handler = new Handler(); 
			Runnable runnable=new Runnable() {
				public void run() {
					if(statusPager.getCurrentItem()==0){
						statusPager.setCurrentItem(1, true);			
					}else if(statusPager.getCurrentItem()==1){
						statusPager.setCurrentItem(0, true);			
					}
				}};
				handler.postDelayed(runnable, delayTime);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Any page value other than the ds constant selects the Happy Get page. On a TV remote server
	 * without Happy Get the request is ignored, matching the swipe block set up in the
	 * constructor.
	 */
	public void setViewPagerCurrentItem( String page ){
		if(GlobalSettingsApplication.mServer!=null && GlobalSettingsApplication.mServer.isTVRemoteServer() && GlobalSettingsApplication.isNotSupportHappyGet ){
			// tv remote not support happyget
		}else{
			if( page.equals( ds ))
				statusPager.setCurrentItem( PAGER_POS_DOWNLOAD_STATION );
			else
				statusPager.setCurrentItem( PAGER_POS_HAPPY_GET );
		}
	}
	
	/**
	 * Turns the spinner on first. The touch handlers check isRefreshing, so toolbar actions stay
	 * blocked until dsRefreshViewHandler turns it off.
	 */
	private void refreshDSListView() {
		dsSwipeRefreshLayout.setRefreshing(true);
		new GetHgDsDataToDB(mContext, mSettings, HANDLER_DELAYTIME).getDs(dsRefreshViewHandler, null);
	}
	
	private void refreshHGListView() {
		hgSwipeRefreshLayout.setRefreshing(true);
		new GetHgDsDataToDB(mContext, mSettings, HANDLER_DELAYTIME).getHg(hgRefreshViewHandler, null);
	}

	
	
	/**
	 * Root view for the owner to place on screen; it holds both toolbars and the pager.
	 */
	public View getView(){
		return viewpagerStatusLayout;
	}
	
	public void setDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(null)
				.setMessage(
						mContext.getResources().getString(R.string.chose));
		dialog.setPositiveButton(mContext.getResources().getString(
				R.string.watch_detail),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.setNegativeButton(mContext.getResources().getString(
				R.string.open_qfile), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		});
		dialog.show();
	}
	
	/**
	 * Runs on FULL_TASK_EXECUTER with an empty PostDataType array, since all inputs are passed
	 * through the constructor.
	 */
	private void getHGTaskPath(String id , String quality , String playlist ) {
		GetHGTaskPathAsyncTask httpGet = new GetHGTaskPathAsyncTask( mContext  , mSettings.getHappyGetReadDownloadFolder(), mSettings , id , quality , playlist );
		httpGet.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new PostDataType[0]);
	}
	
	/**
	 * Hides the list, shows the empty text and clears hgTaskList so the adapter holds no stale
	 * rows. It then replaces any pending message 0 on the owner's handler with one due one second
	 * later.
	 */
	public void setHgNoTaskView(){
		if(mHgNoTaskTextView != null && mHglistView != null) {
			mHglistView.setVisibility(View.GONE);
			mHgNoTaskTextView.setVisibility(View.VISIBLE);
			HAS_HG_TASK = false;
			if(hgTaskList != null) {
				hgTaskList.clear();
			}
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	/**
	 * Counterpart that shows the list again. It leaves hgTaskList alone, because the caller has
	 * just refilled it.
	 */
	public void setHgHasTaskView(){
		if(mHgNoTaskTextView != null && mHglistView != null) {
			mHgNoTaskTextView.setVisibility(View.GONE);
			mHglistView.setVisibility(View.VISIBLE);
			HAS_HG_TASK = true;
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, HANDLER_DELAYTIME);
		}
	}

	/**
	 * Download Station counterparts of the two Happy Get empty-state setters.
	 */
	public void setDsNoTaskView(){
		if(mDsNoTaskTextView != null && mDslistView != null) {
			mDslistView.setVisibility(View.GONE);
			mDsNoTaskTextView.setVisibility(View.VISIBLE);
			HAS_DS_TASK = false;
			if(dsTaskList != null) {
				dsTaskList.clear();
			}
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, HANDLER_DELAYTIME);
		}
	}
	
	public void setDsHasTaskView(){
		if(mDsNoTaskTextView != null && mHglistView != null) {
			mDsNoTaskTextView.setVisibility(View.GONE);
			mDslistView.setVisibility(View.VISIBLE);
			HAS_DS_TASK = true;
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, HANDLER_DELAYTIME);
		}
	}

	/**
	 * Returns true while a whole-list command is pending (the adapter's mInProgress) or when the
	 * id is in the shared pending list. The tap and long-press handlers return early when it is
	 * true.
	 */
	public boolean isDsItemInProgress(String taskId) {
		if(!mAddsapter.mInProgress ){
			for(int i=0;i<DSSectionedAdapter.mNowInProgressIdList.size();i++){
				if(DSSectionedAdapter.mNowInProgressIdList.get(i).equals(taskId)){
					return true;
				}
			}
		}else{
			return true;
		}
		return false;
	}
	
	/**
	 * Happy Get counterpart of isDsItemInProgress, using mHgadapter and the pending list of
	 * HGSectionedAdapter.
	 */
	public boolean isHgItemInProgress(String taskId) {
		if(!mHgadapter.mInProgress) {
				for(int i=0;i<HGSectionedAdapter.mNowInProgressIdList.size();i++){
					if(HGSectionedAdapter.mNowInProgressIdList.get(i).equals(taskId)){
						return true;
					}
				}
			} else{		
				return true;
			}	
		return false;
	}

	
	/**
	 * Divides by 1024 until it reaches the largest unit the value fills. GB keeps two decimals,
	 * and smaller units are truncated toward zero. For example, 1536 gives "1 KB", 3221225472
	 * gives "3.00 GB" and 500 gives "500 Bytes". The GB format follows the default locale, so its
	 * decimal separator may be a comma.
	 */
	public static String getSizeStr(long bytes_cnt) {
		double size_val = (double) bytes_cnt;
		String size_unit;
		if (size_val >= (1024.0 * 1024.0 * 1024.0)) {
			size_val /= (1024.0 * 1024.0 * 1024.0);
			size_unit = new String("GB");
		} else if (size_val >= (1024.0 * 1024.0)) {
			size_val /= (1024.0 * 1024.0);
			size_unit = new String("MB");
		} else if (size_val >= 1024.0) {
			size_val /= 1024.0;
			size_unit = new String("KB");
		} else {
			size_unit = new String("Bytes");
		}

		String reVal;
		if (size_unit.equals("GB")) {
			reVal = String.format("%.02f", size_val) + " " + size_unit;
		} else {
			reVal = String.valueOf((long) size_val) + " " + size_unit;
		}
		return reVal;
	}

	private MyDsObserver mObserver;
	private MyHgObserver mHgobserver;
	
	/**
	 * Debounces change notifications for the Download Station task table. Each onChange cancels
	 * the pending refresh and schedules a new one 4000 ms later, so changes at 0, 1 and 2 seconds
	 * produce a single refresh at 6 seconds. Its Handlers bind to the looper of the thread that
	 * creates it.
	 */
	public class MyDsObserver extends ContentObserver {
		private Handler mRefreshHandler = null;

		public MyDsObserver() {
			super(new Handler());
			mRefreshHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Log.d("BenTest", "MyDsObserver - refresh *******") ;
					refresh();
				}
			};
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.d("BenTest", "MyDsObserver - refresh") ;
			mRefreshHandler.removeMessages(0);
			mRefreshHandler.sendEmptyMessageDelayed(0, 4000);
			// The owner's handler also receives message 0 one second after each change, with any
			// earlier pending one dropped.
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}

		/**
		 * Rebuilds dsTaskList from the database using the current user choice and filter. In edit
		 * mode it does nothing, and setDSSSingleMode refreshes once edit mode ends. Unlike
		 * refreshDSList, it notifies the adapter directly instead of re-attaching it.
		 */
		private void refresh() {
			if (mAddsapter.mInEditStatus) {
				DebugLog.log("Edit mode -- dont update the list");
			} else {
				ArrayList<SectionItem> list;
				if(isAdmin) {
					if(mDSSelectedUser.equals(mContext.getString(R.string.all_users))) {
						list = getDSTaskList(true,"");
					}else {
						list = getDSTaskList(false,mDSSelectedUser);
					}
				} else {
					list = getDSTaskList(false,mUserName);
				}
				// A null or empty result switches to the empty view, which also clears dsTaskList.
				if(list != null && !list.isEmpty()) {
					dsTaskList.clear();
					dsTaskList.addAll(list);
					mAddsapter.notifyDataSetChanged();
					setDsHasTaskView();
				} else {
					setDsNoTaskView();
				}
			}
		}
	}	
	

	/**
	 * Happy Get counterpart of MyDsObserver, watching the Happy Get task URI with the same 4000 ms
	 * debounce.
	 */
	public class MyHgObserver extends ContentObserver {
		private Handler mRefreshHandler = null;

		public MyHgObserver() {
			super(new Handler());
			mRefreshHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Log.d("BenTest", "MyHgObserver - refresh ********");
					refresh();
				}
			};
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Log.d("BenTest", "MyHgObserver - refresh");
			mRefreshHandler.removeMessages(0);
			mRefreshHandler.sendEmptyMessageDelayed(0, 4000);
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, HANDLER_DELAYTIME);
		}

		private void refresh() {
			if(mHgadapter.mInEditStatus){
				// the list is not updated while in edit mode
				DebugLog.log("Edit mode -- dont update the list");
			}else{			
				ArrayList<SectionItem> list;
				if(isAdmin){
					if(mHGSelectedUser.equals(mContext.getString(R.string.all_users))) {
						list = getHGTaskList(true,"");
					} else {
						list = getHGTaskList(false,mHGSelectedUser);
					}
				} else {
					list = getHGTaskList(false,mUserName);
				}
				if(list != null && !list.isEmpty()) {
					hgTaskList.clear();
					hgTaskList.addAll(list);
					mHgadapter.notifyDataSetChanged();
					setHgHasTaskView();
				} else {
					setHgNoTaskView();
				}
			}
		}
	}
	
	/**
	 * Registered with notifyForDescendants set to true, so a change to any URI below uriTaskInfo
	 * also triggers the observer.
	 */
	private void registerContentObserver() {
		mObserver = new MyDsObserver();
		mContext.getContentResolver().registerContentObserver(QGProvider.uriTaskInfo, true, mObserver);
	}

	private void registerHgContentObserver() {
		mHgobserver = new MyHgObserver();
		mContext.getContentResolver().registerContentObserver(QGProvider.uriHGTaskInfo, true, mHgobserver);
	}

	/**
	 * The owner must call this before discarding the instance. Until then both observers keep
	 * receiving changes and keep this instance reachable.
	 */
	public void unregisterContentObservers() {
		mContext.getContentResolver().unregisterContentObserver(mObserver);
		mContext.getContentResolver().unregisterContentObserver(mHgobserver);
	}

	/**
	 * Builds a raw SQL string and sends it as the path of QGProvider.uriRawQuery. The where text
	 * is inserted verbatim, so it must bring its own keyword. For example, "WHERE Task_Type='bt'"
	 * gives "SELECT *, Task_Id AS _id  from TaskInfo WHERE Task_Type='bt' ORDER BY Task_Insert_Id
	 * DESC". _id is the column name Android's CursorAdapter requires. The caller owns the cursor
	 * and must close it.
	 */
	public Cursor getDsTaskInfoData(String where) {
		String sql = "SELECT *, Task_Id AS _id  from TaskInfo";
		if (where != null)
			sql = sql + " " + where;
		sql += " ORDER BY Task_Insert_Id DESC";
		Uri url = Uri.parse(QGProvider.uriRawQuery + sql);
		Cursor cur = mContext.getContentResolver().query(url, null, null, null, null);
		return cur;
	}
	
	/**
	 * Same construction for HGTaskInfo, with the highest tid first. The constructor calls it with
	 * null, which selects the whole table.
	 */
	public Cursor getHgTaskInfoData(String where){		
		String sql = "SELECT *, HGTask_tid AS _id  from HGTaskInfo";
		if( where != null)
			sql = sql+ " "+ where;
		sql += " ORDER BY HGTask_tid DESC";		
		Uri url = Uri.parse( QGProvider.uriRawQuery + sql );
		Cursor cur = mContext.getContentResolver().query(url, null, null, null, null);
		return cur;		
	}

	/**
	 * Returns the view's bounds in screen coordinates, or null when v is null or
	 * getLocationOnScreen throws. For example, a 200x80 view at screen position (40, 300) gives
	 * left 40, top 300, right 240 and bottom 380.
	 */
	public static Rect locateView(View v)
	{
		Rect loc = null;
		int[] location = new int[2];
		if( v != null ) {
			try {
				v.getLocationOnScreen(location);
			} catch ( NullPointerException e) {
				return loc;
			}
			loc = new Rect();
			loc.left = location[0];
			loc.top = location[1];
			loc.right = loc.left + v.getWidth();
			loc.bottom = loc.top + v.getHeight();
		}
		return loc;
	}

	/**
	 * Receives the value chosen in the filter dialog. DBUtilityAP turns it into a where clause
	 * that filterDSList applies.
	 */
	public void choseDsTypeFilter(int mPosition) {
		String where = DBUtilityAP.getDSFilterClause(mPosition);
		filterDSList(where);
	}
	
	/**
	 * Runs whole-list commands. Setting mInProgress before the request makes isDsItemInProgress
	 * true for every row until dsStatusImgItemHandler clears it on the reply. Positions 2 and 3
	 * ask for confirmation first and differ only in passing "0" or "1" to delDsAllTask; both are
	 * limited to "completed".
	 */
	public void choseDsTypeAboutAll(int mPosition) {

		switch (mPosition) {
		case 0:
			mAddsapter.mInProgress = true;
			mAddsapter.notifyDataSetChanged();
			PostMachine.resumeDsAllTask( ALL, dsStatusImgItemHandler ,mSettings);
			break;
		case 1:
			mAddsapter.mInProgress = true;
			mAddsapter.notifyDataSetChanged();
			// Pause-all sends no id list. Its type, "pauseAllTask", is the same string
			// dsStatusImgItemHandler matches as a whole-list operation.
			PostMachine.pauseDsTask(null, "pauseAllTask", dsStatusImgItemHandler , mSettings, true);
			break;
		case 2:
			AlertDialog.Builder dialog1 = new AlertDialog.Builder(mContext);
			dialog1.setTitle(null).setMessage(mContext.getResources().getString( R.string.comfirmRemoveAllComplete));
			dialog1.setPositiveButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					mAddsapter.mInProgress = true;
					mAddsapter.notifyDataSetChanged();
					PostMachine.delDsAllTask( ALL , dsStatusImgItemHandler ,mSettings,"0" , "completed" );
				}
			});
			dialog1.setNegativeButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
				}

			});
			dialog1.show();
			break;
		case 3:
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext );
			dialog.setTitle(null).setMessage(  mContext.getResources().getString(R.string.comfirmDeleteAllComplete) );
			dialog.setPositiveButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					mAddsapter.mInProgress = true;
					mAddsapter.notifyDataSetChanged();
					PostMachine.delDsAllTask(ALL, dsStatusImgItemHandler ,mSettings,"1","completed");
				}

			});
			dialog.setNegativeButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}

			});
			dialog.show();
			break;

		}

	}

	
	/**
	 * Runs single-item commands from the long-press popup. Positions 0 to 2 mark the id pending
	 * and send straight away. Positions 3 and 4 confirm first and mark and send only on OK,
	 * passing "0" for remove and "1" for remove-and-delete. Any other position does nothing.
	 */
	public void choseDsTypeSingleItem(int mPosition,final MyDsViewTag myDsTag) {
		final ArrayList<String> idList = new ArrayList<String>();
		switch (mPosition) {
		case 0:
			idList.add(myDsTag.taskId);
			DSSectionedAdapter.mNowInProgressIdList.add(myDsTag.taskId);
			mAddsapter.notifyDataSetChanged();
			PostMachine.resumeDsTask(idList,myDsTag.taskType,dsStatusImgItemHandler,mSettings);
			break;
		case 1:
			idList.add(myDsTag.taskId);
			DSSectionedAdapter.mNowInProgressIdList.add(myDsTag.taskId);
			mAddsapter.notifyDataSetChanged();
			PostMachine.pauseDsTask(idList, myDsTag.taskType , dsStatusImgItemHandler, mSettings , false);
			break;	
		case 2:
			idList.add(myDsTag.taskId);
			DSSectionedAdapter.mNowInProgressIdList.add(myDsTag.taskId);
			mAddsapter.notifyDataSetChanged();
			PostMachine.stopDsTask(idList,myDsTag.taskType,dsStatusImgItemHandler,mSettings);
			break;
		case 3:
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(null).setMessage(mContext.getResources().getString(R.string.comfirmRemove));
			dialog.setPositiveButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					idList.add(myDsTag.taskId);
					DSSectionedAdapter.mNowInProgressIdList.add(myDsTag.taskId);
					mAddsapter.notifyDataSetChanged();
					PostMachine.delDsTask(idList, myDsTag.taskType, dsStatusImgItemHandler, mSettings, "0");
				}
				

			});
			dialog.setNegativeButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
				}
				
			});
			// The dialog is shown only while the activity is not finishing.
			if (mActivityWeakRef != null && !mActivityWeakRef.get().isFinishing())
				dialog.show();
			break;
		case 4:
			AlertDialog.Builder dialog1 = new AlertDialog.Builder(mContext);
			dialog1.setTitle(null).setMessage(mContext.getResources().getString(R.string.comfirmRemoveAndDel));
			dialog1.setPositiveButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					idList.add(myDsTag.taskId);
					DSSectionedAdapter.mNowInProgressIdList.add(myDsTag.taskId);
					mAddsapter.notifyDataSetChanged();
					PostMachine.delDsTask(idList, myDsTag.taskType, dsStatusImgItemHandler, mSettings, "1");
				}

			});
			dialog1.setNegativeButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}

			});
			if (mActivityWeakRef != null && !mActivityWeakRef.get().isFinishing())
				dialog1.show();
			break;
		}
	}

	
	public void choseHgTypeFilter(int mPosition){
		String where = DBUtilityAP.getHGFilterClause(mPosition);
		filterHGList(where);
	}
	
	/**
	 * Runs whole-list Happy Get commands, choosing rows by the taskStatus of each rendered row.
	 * Position 0 reloads rows whose status is not 4, position 1 cancels rows with status 0, 2 or
	 * 3, position 2 deletes rows with status 4, and position 3 deletes every row; the last two ask
	 * for confirmation first. Each chosen id is marked pending before the request, and when no row
	 * matches, an empty list is still sent.
	 */
	public void choseHgTypeAboutAll(int mPosition) {
		final ArrayList<String> idList = new ArrayList<String>();
		switch (mPosition) {
		case 0:
			for(int i=0;i<mHglistView.getCount();i++){
				if(mHgadapter.getItemViewType(i)==0){
					View view = mHgadapter.getView(i, hgDownloadStatusLayout.findViewById(R.layout.hg_list_item), mHglistView);
					MyHgViewTag  myHgTag =(MyHgViewTag)view.getTag();
					if(myHgTag.taskStatus!=4){
						idList.add(myHgTag.taskId);
						HGSectionedAdapter.mNowInProgressIdList.add(myHgTag.taskId);
					}
				}				
			}
			mHgadapter.notifyDataSetChanged();
			PostMachine.reloadHGTask(idList,hgStatusImgItemHandler,mSettings);
			break;
		case 1:
			for(int i=0;i<mHglistView.getCount();i++){
				if(mHgadapter.getItemViewType(i)==0){
					View view = mHgadapter.getView(i, hgDownloadStatusLayout.findViewById(R.layout.hg_list_item), mHglistView);
					MyHgViewTag  myHgTag =(MyHgViewTag)view.getTag();
					if(myHgTag.taskStatus==0 || myHgTag.taskStatus==2 || myHgTag.taskStatus==3  ){
						idList.add(myHgTag.taskId);
						HGSectionedAdapter.mNowInProgressIdList.add(myHgTag.taskId);
					}
				}				
			}
			mHgadapter.notifyDataSetChanged();
			PostMachine.cancelHGTask(idList,hgStatusImgItemHandler,mSettings);
			break;
		case 2:

		AlertDialog.Builder dialog1 = new AlertDialog.Builder(mContext);
		dialog1.setTitle(null).setMessage(mContext.getResources().getString(R.string.comfirmRemoveAllComplete));
		dialog1.setPositiveButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.str_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				for(int i=0;i<mHglistView.getCount();i++){
					if(mHgadapter.getItemViewType(i)==0){
						View view = mHgadapter.getView(i, hgDownloadStatusLayout.findViewById(R.layout.hg_list_item), mHglistView);
						MyHgViewTag  myHgTag =(MyHgViewTag)view.getTag();
						if(myHgTag.taskStatus==4){
							idList.add(myHgTag.taskId);
							HGSectionedAdapter.mNowInProgressIdList.add(myHgTag.taskId);
						}
					}				
				}
				mHgadapter.notifyDataSetChanged();
				PostMachine.deleteHGTask(idList, hgStatusImgItemHandler, mSettings);
			}
		});
		dialog1.setNegativeButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			
			}
		});
		dialog1.show();

		break;
		case 3:

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(null).setMessage(mContext.getResources().getString(R.string.comfirmDeleteAll));
		dialog.setPositiveButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.str_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				for(int i=0;i<mHglistView.getCount();i++){
					if(mHgadapter.getItemViewType(i)==0){
						View view = mHgadapter.getView(i, hgDownloadStatusLayout.findViewById(R.layout.hg_list_item), mHglistView);
						MyHgViewTag  myHgTag =(MyHgViewTag)view.getTag();				
							idList.add(myHgTag.taskId);
							HGSectionedAdapter.mNowInProgressIdList.add(myHgTag.taskId);						
					}				
				}
				mHgadapter.notifyDataSetChanged();
				PostMachine.deleteHGTask(idList, hgStatusImgItemHandler, mSettings);			
			}

		});
		dialog.setNegativeButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}

		});
		dialog.show();

		break;

		}

	}
	
	/**
	 * Positions follow the long-press popup order: 0 reload, 1 cancel, 2 delete after
	 * confirmation. For delete, the id is marked pending and sent only on OK.
	 */
	public void choseHgTypeSingleItem(int mPosition,final MyHgViewTag myHgTag){
		final ArrayList<String> idList = new ArrayList<String>();
		switch(mPosition){
		case 0:
			idList.add(myHgTag.taskId);
			HGSectionedAdapter.mNowInProgressIdList.add(myHgTag.taskId);
			mHgadapter.notifyDataSetChanged();
			PostMachine.reloadHGTask(idList, hgStatusImgItemHandler, mSettings);
			break;
		case 1:
			idList.add(myHgTag.taskId);
			HGSectionedAdapter.mNowInProgressIdList.add(myHgTag.taskId);
			mHgadapter.notifyDataSetChanged();
			PostMachine.cancelHGTask(idList, hgStatusImgItemHandler, mSettings);
			break;
		case 2:
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(null).setMessage(mContext.getResources().getString( com.zendavel.nasapi.R.string.confrimDelete));
			dialog.setPositiveButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					idList.add(myHgTag.taskId);
					HGSectionedAdapter.mNowInProgressIdList.add(myHgTag.taskId);
					mHgadapter.notifyDataSetChanged();
					PostMachine.deleteHGTask(idList, hgStatusImgItemHandler, mSettings);									
				}

			});
			dialog.setNegativeButton(mContext.getResources().getString(com.zendavel.nasapi.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
				}

			});
			dialog.show();
			break;
		}
	}
		
	/**
	 * Single-item types use the dark layout and open at the centre of the pressed row; other types
	 * drop down below parent. A clicked position is routed by type to the matching chose* method,
	 * and the popup then closes. A single-item type needs its matching tag, and a null tag makes
	 * the click only dismiss the popup.
	 */
	public void showPopupWindow(View parent,ArrayList<String> item,String type,MyDsViewTag dsViewTag,MyHgViewTag hgViewTag){
		LayoutInflater layoutinflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutinflater.inflate(R.layout.popup_window_function, null);
		
		if(type.equals("dsSingleItem") 
				|| type.equals("hgSingleItem") 
				){
			view = layoutinflater.inflate(R.layout.popup_window_black, null);		
		}
			
		
		mPopupListView = (ListView) view.findViewById(R.id.popup_listview);
		PopupWindowAdapter mPopupWindowAdapter = new PopupWindowAdapter(mContext, item,type);
		mPopupListView.setAdapter(mPopupWindowAdapter);
		
		mPopupWindow = new PopupWindow(view,android.view.ViewGroup.LayoutParams.WRAP_CONTENT , android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		if(type.equals("dsSingleItem") || type.equals("hgSingleItem") ){
			Rect location = locateView(parent);
			// showAtLocation with NO_GRAVITY treats these screen coordinates as the popup's
			// top-left corner, so the popup starts at the row's centre.
			mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,location.centerX(),location.centerY());			
		}else{
			mPopupWindow.showAsDropDown(parent);
		}
		
		mPopupListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {			
				if(type.equals(TYPE_DS_FILTER)){
					choseDsTypeFilter(arg2);
				}else if (type.equals(TYPE_DS_ABOUT_ALL)){
					choseDsTypeAboutAll(arg2);
				}else if(type.equals(TYPE_DS_SINGLE_ITEM)){
					if(dsViewTag != null){
						choseDsTypeSingleItem(arg2,dsViewTag);
					}
				}else if(type.equals(TYPE_HG_FILTER)){
					choseHgTypeFilter(arg2);
				}else if(type.equals(TYPE_HG_ABOUT_ALL)){
					choseHgTypeAboutAll(arg2);
				}else if(type.equals(TYPE_HG_SINGLE_ITEM)){
					if(hgViewTag != null) {
						choseHgTypeSingleItem(arg2, hgViewTag);
					}
				}					
				mPopupWindow.dismiss();
			}		
		});		
	}	
	

	/**
	 * The all-users entry is prepended only when tasks come from more than one user. With a single
	 * user, the dialog lists just that user, already checked. An empty result or a failed query
	 * opens no dialog.
	 */
	private void showDSTaskUserMenu() {
		ArrayList<String> userList = getTasksUserList();
			if(userList == null || userList.isEmpty()) {
				return;
			}
			if(userList.size() > 1){
				userList.add(0, mContext.getString(R.string.all_users));
			}
			showDSUserRoleDialogue(userList);	
	}
	
	/**
	 * Collects the Task_User column and skips null values. It returns null only when the query
	 * gives no cursor. An exception while reading leaves a partial or empty list, and the cursor
	 * is closed in every case.
	 */
	private ArrayList<String> getTasksUserList() {
		ArrayList<String> userList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = DBUtilityAP.getTasksUsersList(mContext);
			if(cursor == null) {
				return null;
			}
			if(cursor.moveToFirst()) {
				do {
					String user = cursor.getString(cursor.getColumnIndex("Task_User"));
					if(user != null) {
						userList.add(user);
					}
				} while (cursor.moveToNext());
			}
		} catch(Exception e) {
			DebugLog.log(e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return userList;
	}
	
	/**
	 * Happy Get counterpart of getTasksUserList, reading the HGTask_owner column.
	 */
	private ArrayList<String> getHGTasksUserList() {
		ArrayList<String> userList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = DBUtilityAP.getHGTasksUsersList(mContext);
			if(cursor == null) {
				return null;
			}
			if(cursor.moveToFirst()) {
				do {
					String user = cursor.getString(cursor.getColumnIndex("HGTask_owner"));
					if(user != null) {
						userList.add(user);
					}
				} while (cursor.moveToNext());
			}
		} catch(Exception e) {
			DebugLog.log(e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return userList;
	}

	
	
	private void showHGTaskUserMenu() {
		ArrayList<String> userList = getHGTasksUserList();
		if(userList == null || userList.isEmpty()) {
			return;
		}
		if(userList.size() > 1){
			userList.add(0,mContext.getString(R.string.all_users));
		}
		showHGUserRoleDialogue(userList);	
	}
	
	
	/**
	 * Builds the sectioned list with the current filter. In all-users mode, each user with at
	 * least one matching task adds a Section header followed by that user's rows, and users
	 * without rows are left out. For example, userA with two tasks and userB with none give
	 * [Section userA, task, task]. It returns null when the user list cannot be read. Exceptions
	 * are logged, and the rows built so far are returned.
	 */
	private ArrayList<SectionItem> getDSTaskList(boolean _isAdmin,String user) {
		ArrayList<SectionItem> taskList = new ArrayList<SectionItem>();
		Cursor cursor = null;
		String filterClause =  DBUtilityAP.getDSFilterClause(mDSFilterType);
		
		try {
			if(_isAdmin) {
					// The user list is read again on every call, so a newly seen user gains a
					// section with no further bookkeeping.
					ArrayList<String> userList = getTasksUserList();
					if(userList == null) {
						return null;
					}

					for(String userName: userList) {
						cursor = DBUtilityAP.getDSTaskList(mContext, userName, filterClause);
						if(cursor != null && cursor.getCount() != 0) {
							Section section = new Section();
							section.setSectionName(userName);
							taskList.add(section);
							if(cursor.moveToFirst()) {
								do {
									TaskInfo info = createDSTaskObject(cursor);
									if(info != null) {
										taskList.add(info);
									}
								}while(cursor.moveToNext());
							}
						}
						if(cursor != null) {
							cursor.close();
						}
					}
				
			}else {
				cursor = DBUtilityAP.getDSTaskList(mContext, user, filterClause);
				// In single-user mode, a user with no matching rows gives null rather than a list
				// holding only a header.
				if(cursor == null || cursor.getCount() == 0) {
					return null;
				}
				Section section = new Section();
				if(isAdmin) {
					section.setSectionName(user);
					taskList.add(section);
				}else {
					section.setSectionName(user);
					taskList.add(section);
				}
				if(cursor.moveToFirst()) {
					do {
						TaskInfo info = createDSTaskObject(cursor);
						if(info != null) {
							taskList.add(info);
						}
					}while(cursor.moveToNext());
				}
			}
		}catch(Exception e) {
			DebugLog.log(e.getMessage());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return taskList;
	}
	
	/**
	 * Maps one cursor row to a TaskInfo. An exception while reading leaves the object partly
	 * filled, and it is still returned, so the only null result comes from a null cursor.
	 */
	private TaskInfo createDSTaskObject(Cursor cursor) {
		TaskInfo info = null;
		if(cursor == null) {
			return info;
		}
		info = new TaskInfo();
		try {
			String finishTime = cursor.getString(cursor.getColumnIndex("Task_FinishTime"));
			String TaskName = cursor.getString(cursor.getColumnIndex("Task_Name"));
			String taskSize = cursor.getString(cursor.getColumnIndex("Task_Size"));
			String taskStatus = cursor.getString(cursor.getColumnIndex("Task_Status"));
			int progressDegree = cursor.getInt(cursor.getColumnIndex("Task_Progress"));
			String owner = cursor.getString(cursor.getColumnIndex("Task_User"));
			String taskId = "";
			// Task_Hash is used as the id only when the firmware version is at or above
			// "4.2.0". Older firmware leaves the id as an empty string, so every task shares that
			// id.
			if (GlobalSettingsApplication.mServer != null && Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(), "4.2.0") >= 0) {
				taskId = cursor.getString(cursor.getColumnIndex("Task_Hash"));
			}
			String taskType = cursor.getString(cursor.getColumnIndex("Task_Type"));
			String isPaused = cursor.getString(cursor.getColumnIndex("Task_IsPaused"));
			String taskSource = cursor.getString(cursor.getColumnIndex("Task_Source"));
			
			info.setfinishTime(finishTime);
			info.setname(TaskName);
			info.setsize(taskSize);
			info.setstatus(taskStatus);
			info.setprogress(String.valueOf(progressDegree));
			info.setuser(owner);
			info.setID(taskId);
			info.settype(taskType);
			info.setisPaused(isPaused);
			info.setSource(taskSource);
		} catch (Exception e) {
			e.getMessage();
		}
		return info;
		
	}
	/**
	 * Applies an explicit where clause to the current user choice. Unlike refreshDSList, an empty
	 * single-user result returns without touching the list, while an all-users result with no rows
	 * switches to the empty view.
	 */
	private void filterDSList(String where) {
		ArrayList<SectionItem> taskList = new ArrayList<SectionItem>();
		Cursor cursor = null;
		
		try {
			if(isAdmin) {
				if(mDSSelectedUser.equals(mContext.getString(R.string.all_users))) {
					ArrayList<String> userList = getTasksUserList();
					if(userList == null) {
						return;
					}
					
					for(String userName: userList) {
						cursor = DBUtilityAP.getDSTaskList(mContext, userName, where);
						if(cursor != null && cursor.getCount() != 0) {
							Section section = new Section();
							section.setSectionName(userName);
							taskList.add(section);
							if(cursor.moveToFirst()) {
								do {
									TaskInfo info = createDSTaskObject(cursor);
									if(info != null) {
										taskList.add(info);
									}
								}while(cursor.moveToNext());
							}
						}
						if(cursor != null) {
							cursor.close();
						}
					}
				} else {
					cursor = DBUtilityAP.getDSTaskList(mContext, mDSSelectedUser, where);
					if(cursor == null || cursor.getCount() == 0) {
						return;
					}
					Section section = new Section();
					section.setSectionName(mDSSelectedUser);
					taskList.add(section);
					if(cursor.moveToFirst()) {
						do {
							TaskInfo info = createDSTaskObject(cursor);
							if(info != null) {
								taskList.add(info);
							}
						}while(cursor.moveToNext());
					}
				}
			} else {
				cursor = DBUtilityAP.getDSTaskList(mContext, mUserName, where);
				if(cursor == null || cursor.getCount() == 0) {
					return;
				}
				Section section = new Section();
				section.setSectionName(mUserName);
				taskList.add(section);
				if(cursor.moveToFirst()) {
					do {
						TaskInfo info = createDSTaskObject(cursor);
						if(info != null) {
							taskList.add(info);
						}
					}while(cursor.moveToNext());
				}
			}
			// Only a non-empty result replaces dsTaskList. notifyDSListAdapter re-attaches the
			// adapter on a later message, after setDsHasTaskView has already shown the list.
			if(!taskList.isEmpty()) {
				dsTaskList.clear();
				dsTaskList.addAll(taskList);
				notifyDSListAdapter();
				setDsHasTaskView();
			} else {
				setDsNoTaskView();
			}
		}catch(Exception e) {
			DebugLog.log(e.getMessage());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * Posts to a Handler on the calling thread's looper, so the empty text is hidden and the
	 * adapter re-attached only after the current message has been handled. Setting the adapter
	 * again makes the ListView rebuild all of its rows from dsTaskList.
	 */
	private void notifyDSListAdapter () {
		new Handler().post( new Runnable(){
			@Override
			public void run() {
				mDsNoTaskTextView.setVisibility(View.GONE);
				if(mAddsapter != null) {
					mDslistView.setAdapter(mAddsapter);
					mAddsapter.notifyDataSetChanged();
				}
			} 
		 }); 
	}
	
	private void notifyHGListAdapter () {
		new Handler().post( new Runnable(){
			@Override
			public void run() {
				mHgNoTaskTextView.setVisibility( View.GONE );
				if(mHgadapter != null) {
					mHglistView.setAdapter(mHgadapter);
					mHgadapter.notifyDataSetChanged();
				}
			} 
		 }); 
	}
	
	/**
	 * Happy Get counterpart of getDSTaskList, with the same rules for null results and sections,
	 * using the Happy Get filter and owner list.
	 */
	private ArrayList<SectionItem> getHGTaskList(boolean _isAdmin, String user) {
		ArrayList<SectionItem> taskList = new ArrayList<SectionItem>();
		Cursor cursor = null;
		try {
			String filterClause =  DBUtilityAP.getHGFilterClause(mHGFilterType);	
			if(_isAdmin) {
				ArrayList<String> userList = getHGTasksUserList();
				if(userList == null) {
					return null;
				}
				 
				for(String userName: userList) {
					cursor = DBUtilityAP.getHGTaskList(mContext, userName, filterClause);
					if(cursor != null && cursor.getCount() != 0) {
						Section section = new Section();
						section.setSectionName(userName);
						taskList.add(section);
						if(cursor.moveToFirst()) {
							do {
								HGTaskInfo info = createHGTaskObject(cursor);
								if(info != null ){
									taskList.add(info);
								}
							}while(cursor.moveToNext());
						}
					}
					if(cursor != null) {
						cursor.close();
					}
				}
			} else {
				cursor = DBUtilityAP.getHGTaskList(mContext, user, filterClause);
				if(cursor == null || cursor.getCount() == 0) {
					return null;
				}
				Section section = new Section();
				if(isAdmin) {
					section.setSectionName(user);
				}else {
					section.setSectionName(user);
				}
				taskList.add(section);
				if(cursor.moveToFirst()) {
					do {
						HGTaskInfo info = createHGTaskObject(cursor);
						if(info != null ){
							taskList.add(info);
						}
					}while(cursor.moveToNext());
				}	
			}
		} catch( Exception e) {
			DebugLog.log(e.getMessage());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return taskList;
	}
	/**
	 * Happy Get counterpart of filterDSList, using the Happy Get owner list, the selected Happy
	 * Get user and hgTaskList.
	 */
	private void filterHGList(String where) {
		ArrayList<SectionItem> taskList = new ArrayList<SectionItem>();
		Cursor cursor = null;
		try {
			if (isAdmin) {
				if (mHGSelectedUser.equals(mContext.getString(R.string.all_users))) {
					ArrayList<String> userList = getHGTasksUserList();
					if (userList == null) {
						return;
					}

					for (String userName : userList) {
						cursor = DBUtilityAP.getHGTaskList(mContext, userName, where);
						if (cursor != null && cursor.getCount() != 0) {
							Section section = new Section();
							section.setSectionName(userName);
							taskList.add(section);
							if (cursor.moveToFirst()) {
								do {
									HGTaskInfo info = createHGTaskObject(cursor);
									if (info != null) {
										taskList.add(info);
									}
								} while (cursor.moveToNext());
							}
						}
						if (cursor != null) {
							cursor.close();
						}
					}
				} else {
					cursor = DBUtilityAP.getHGTaskList(mContext, mHGSelectedUser, where);
					if (cursor == null) {
						return;
					}
					Section section = new Section();
					section.setSectionName(mHGSelectedUser);
					taskList.add(section);
					if (cursor.moveToFirst()) {
						do {
							HGTaskInfo info = createHGTaskObject(cursor);
							if (info != null) {
								taskList.add(info);
							}
						} while (cursor.moveToNext());
					}
				}
			} else {
				cursor = DBUtilityAP.getHGTaskList(mContext, mUserName, where);
				if (cursor == null) {
					return;
				}
				Section section = new Section();
				section.setSectionName(mUserName);
				taskList.add(section);
				if (cursor.moveToFirst()) {
					do {
						HGTaskInfo info = createHGTaskObject(cursor);
						if (info != null) {
							taskList.add(info);
						}
					} while (cursor.moveToNext());
				}
			}
			
			if (!taskList.isEmpty()) {
				hgTaskList.clear();
				hgTaskList.addAll(taskList);
				notifyHGListAdapter();
				setHgHasTaskView();
			} else {
				setHgNoTaskView();
			}
		}catch(Exception e) {
			DebugLog.log(e.getMessage());
		} finally {
			if(cursor != null) { 
				cursor.close();
			}
		}
	}
	
	/**
	 * String.valueOf turns a null quality or playlist into the text "null". The id column is read
	 * as an int and converted to text, so 42 becomes "42". The single quality value is wrapped in
	 * a one-item list for setQualityAryList. As with the Download Station rows, an exception
	 * leaves a partly filled object that is still returned.
	 */
	private HGTaskInfo createHGTaskObject(Cursor cursor) {
		HGTaskInfo info = null;
		if(cursor == null) return info;
		info = new HGTaskInfo();
		try  {
			String TaskName = cursor.getString(cursor.getColumnIndex("HGTask_name"));
			String taskSize = cursor.getString(cursor.getColumnIndex("HGTask_size"));
			String finishTime = cursor.getString(cursor.getColumnIndex("HGTask_time"));
			String srcType = cursor.getString(cursor.getColumnIndex("HGTask_srcType"));
			String owner = cursor.getString( cursor.getColumnIndex("HGTask_owner")); 
			String taskStatus = cursor.getString(cursor.getColumnIndex("HGTask_status"));
			int progressDegree = cursor.getInt(cursor.getColumnIndex("HGTask_percent"));
			String taskId = String.valueOf( cursor.getInt( cursor.getColumnIndex("HGTask_tid")));
			String taskQuality = String.valueOf(cursor.getString( cursor.getColumnIndex( "HGTask_quality")));
			String playlist= String.valueOf( cursor.getString( cursor.getColumnIndex( "HGTask_playlist") ));
			info.setname(TaskName);
			info.setsize(taskSize);
			info.settime(finishTime);
			info.setsrcType(srcType);
			info.setowner(owner);
			info.setstatus(taskStatus);
			info.setpercent(String.valueOf(progressDegree));
			info.setTid(taskId);
			ArrayList<String> qualityAryList = new ArrayList<String>();
			qualityAryList.add(taskQuality);
			info.setQualityAryList(qualityAryList);
			info.setplaylist(playlist);
		} catch(Exception e ) {
			e.getMessage();
		}
		return info;
	}
	/**
	 * Animated jump to a page; it does nothing when the pager is null.
	 */
	public void togglePage(int position) {
		if(statusPager != null){
			statusPager.setCurrentItem(position, true);
		}
	}
	public void addOnPageChangeListener (OnPageChangeListener listener) {
		statusPager.addOnPageChangeListener(listener);
	}
	private void showToastMessage(String message) {
		if(mContext != null && message != null) {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Rebuilds the Download Station list for the current user choice and filter. An admin with the
	 * all-users label gets every user's sections, while an admin with one user chosen, or a
	 * non-admin, gets that user's tasks. A null or empty result switches to the empty view, which
	 * also clears dsTaskList.
	 */
	private void refreshDSList() {
		ArrayList<SectionItem> taskList;
		if(isAdmin) {
			if(mDSSelectedUser.equals(mContext.getString(R.string.all_users))) {
				taskList = getDSTaskList(true,"");
			}else {
				taskList = getDSTaskList(false,mDSSelectedUser);
			}
		}else {
			taskList = getDSTaskList(false,mUserName);
		}
		
		if(taskList == null || taskList.isEmpty()) {
			setDsNoTaskView();
			return;
		}
		
		dsTaskList.clear();
		dsTaskList.addAll(taskList);
		notifyDSListAdapter();
		setDsHasTaskView();
	}
	
	/**
	 * Happy Get counterpart of refreshDSList, using mHGSelectedUser and hgTaskList.
	 */
	private void refreshHGList() {
		ArrayList<SectionItem> taskList;
		if(isAdmin) {
			if(mHGSelectedUser.equals(mContext.getString(R.string.all_users))) {
				taskList = getHGTaskList(true,"");
			} else {
				taskList = getHGTaskList(false,mHGSelectedUser);
			}
		} else {
			taskList = getHGTaskList(false,mUserName);
		}
		if(taskList == null || taskList.isEmpty()) {
			setHgNoTaskView();
			return;
		}
		
		hgTaskList.clear();
		hgTaskList.addAll(taskList);
		notifyHGListAdapter();
		setHgHasTaskView();
	}
	
	/**
	 * Shows the filter names as a single-choice list, with the row at index mDSFilterType checked.
	 * Confirm stores the entry of ds_filter_type_value_lists at the checked position as
	 * mDSFilterType and filters with it, while Cancel only closes the dialog. That stored number
	 * is also used as the checked row index when the dialog opens again.
	 */
	private void showDSFilterMenu() {
		if(mContext != null) { 
			String[] sortingTypeNames = mContext.getResources().getStringArray(R.array.ds_filter_type_name_lists);
			final int[] sortingTypeValues = mContext.getResources().getIntArray(R.array.ds_filter_type_value_lists);
			if(sortingTypeNames != null && sortingTypeValues != null) {
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, sortingTypeNames);
				LayoutInflater layoutInflater =  (LayoutInflater) mContext.getSystemService( android.content.Context.LAYOUT_INFLATER_SERVICE );
				if(layoutInflater != null) {
					View view = layoutInflater.inflate(R.layout.hd_filter_selection, null);
					if(view != null) {
						final ListView listView = (ListView) view.findViewById(R.id.list);
						if(listView != null) {
							listView.setAdapter(arrayAdapter);
							listView.setItemChecked(mDSFilterType, true);
							android.support.v7.app.AlertDialog.Builder builder =  new  android.support.v7.app.AlertDialog.Builder(mContext);
							builder.setTitle(R.string.action_filter).setCancelable(true).setView(view);
							final android.support.v7.app.AlertDialog filterTypeDialog = builder.create();
							filterTypeDialog.setCanceledOnTouchOutside(true);
							filterTypeDialog.show();
							view.findViewById(R.id.filterconfirm).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									filterTypeDialog.dismiss();
									mDSFilterType = sortingTypeValues[listView.getCheckedItemPosition()];
									choseDsTypeFilter(mDSFilterType);
								}
							});
							
							view.findViewById(R.id.filtercancel).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									filterTypeDialog.dismiss();
								}
							});
						}
					}
				}
			}
		}
	}
	/**
	 * Pre-checks the entry equal to mDSSelectedUser, or the only entry when the list has just one.
	 * Confirm stores the chosen name and rebuilds the list at once, and an empty result switches
	 * to the empty view.
	 */
	private void showDSUserRoleDialogue(final ArrayList<String> userList) {
		if(mContext != null) { 
			if(userList != null && !userList.isEmpty()) {
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, userList);
				LayoutInflater layoutInflater =  (LayoutInflater) mContext.getSystemService( android.content.Context.LAYOUT_INFLATER_SERVICE );
				if(layoutInflater != null) {
					View view = layoutInflater.inflate(R.layout.hd_filter_selection, null);
					if(view != null) {
						final ListView listView = (ListView) view.findViewById(R.id.list);
						if(listView != null) {
							listView.setAdapter(arrayAdapter);
							// With one user no all-users entry was prepended, so that single entry
							// is checked whatever mDSSelectedUser holds.
							if(userList.size() != 1) {
								for(int i=0; i< userList.size();i++) {
									if(mDSSelectedUser.equals(userList.get(i))){
										listView.setItemChecked(i,true);
										break;
									}
								}
							} else {
								listView.setItemChecked(0,true);
							}
							android.support.v7.app.AlertDialog.Builder builder =  new  android.support.v7.app.AlertDialog.Builder(mContext);
							builder.setTitle(R.string.action_select_user).setCancelable(true).setView(view);
							final android.support.v7.app.AlertDialog filterTypeDialog = builder.create();
							filterTypeDialog.setCanceledOnTouchOutside(true);
							filterTypeDialog.show();
							view.findViewById(R.id.filterconfirm).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									filterTypeDialog.dismiss();
									// A confirm with nothing checked gives position -1 and is
									// ignored.
									int checkedPos = listView.getCheckedItemPosition();
									if(checkedPos < 0) {
										return;
									}
									// The stored name may be the all-users label, which the
									// refresh paths compare against to choose the all-users query.
									mDSSelectedUser = userList.get(checkedPos);
									DebugLog.log("Selected User : " + mDSSelectedUser );
									ArrayList<SectionItem> taskList;
									if(mDSSelectedUser.equals(mContext.getString(R.string.all_users))) {
										taskList = getDSTaskList(true,"");
									} else {
										taskList = getDSTaskList(false,mDSSelectedUser);
									}
									if(taskList == null || taskList.isEmpty()) {
										setDsNoTaskView();
										return;
									}
									dsTaskList.clear();
									dsTaskList.addAll(taskList);
									notifyDSListAdapter();
									setDsHasTaskView();
								}
							});
							
							view.findViewById(R.id.filtercancel).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									filterTypeDialog.dismiss();
								}
							});
						}
					}
				}
			}
		}
	}
	
	/**
	 * Happy Get counterpart of showDSFilterMenu, storing its choice in mHGFilterType and filtering
	 * through choseHgTypeFilter.
	 */
	private void showHGFilterMenu() {
		if(mContext != null) { 
			String[] sortingTypeNames = mContext.getResources().getStringArray(R.array.hg_filter_type_name_lists);
			final int[] sortingTypeValues = mContext.getResources().getIntArray(R.array.hg_filter_type_value_lists);
			if(sortingTypeNames != null && sortingTypeValues != null) {
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, sortingTypeNames);
				LayoutInflater layoutInflater =  (LayoutInflater) mContext.getSystemService( android.content.Context.LAYOUT_INFLATER_SERVICE );
				if(layoutInflater != null) {
					View view = layoutInflater.inflate(R.layout.hd_filter_selection, null);
					if(view != null) {
						final ListView listView = (ListView) view.findViewById(R.id.list);
						if(listView != null) {
							listView.setAdapter(arrayAdapter);
							listView.setItemChecked(mHGFilterType, true);
							android.support.v7.app.AlertDialog.Builder builder =  new  android.support.v7.app.AlertDialog.Builder(mContext);
							builder.setTitle(R.string.action_filter).setCancelable(true).setView(view);
							final android.support.v7.app.AlertDialog filterTypeDialog = builder.create();
							filterTypeDialog.setCanceledOnTouchOutside(true);
							filterTypeDialog.show();
							view.findViewById(R.id.filterconfirm).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									filterTypeDialog.dismiss();
									mHGFilterType = sortingTypeValues[listView.getCheckedItemPosition()];
									choseHgTypeFilter(mHGFilterType);
								}
							});
							
							view.findViewById(R.id.filtercancel).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									filterTypeDialog.dismiss();
								}
							});
						}
					}
				}
			}
		}
	}
	/**
	 * Happy Get counterpart of showDSUserRoleDialogue, storing the chosen name in mHGSelectedUser
	 * and rebuilding hgTaskList.
	 */
	private void showHGUserRoleDialogue(final ArrayList<String> userList) {
		if(mContext != null) { 
			if(userList != null && !userList.isEmpty()) {
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, userList);
				LayoutInflater layoutInflater =  (LayoutInflater) mContext.getSystemService( android.content.Context.LAYOUT_INFLATER_SERVICE );
				if(layoutInflater != null) {
					View view = layoutInflater.inflate(R.layout.hd_filter_selection, null);
					if(view != null) {
						final ListView listView = (ListView) view.findViewById(R.id.list);
						if(listView != null) {
							listView.setAdapter(arrayAdapter);
							if(userList.size() != 1) {
								for(int i=0; i< userList.size();i++) {
									if(mHGSelectedUser.equals(userList.get(i))){
										listView.setItemChecked(i,true);
										break;
									}
								}
							} else {
								listView.setItemChecked(0,true);
							}
							android.support.v7.app.AlertDialog.Builder builder =  new  android.support.v7.app.AlertDialog.Builder(mContext);
							builder.setTitle(R.string.action_select_user).setCancelable(true).setView(view);
							final android.support.v7.app.AlertDialog filterTypeDialog = builder.create();
							filterTypeDialog.setCanceledOnTouchOutside(true);
							filterTypeDialog.show();
							view.findViewById(R.id.filterconfirm).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									filterTypeDialog.dismiss();
									int checkedPos = listView.getCheckedItemPosition();
									if(checkedPos < 0) {
										return;
									}
									mHGSelectedUser =  userList.get(checkedPos);
									DebugLog.log("Selected User : " + mHGSelectedUser);
									ArrayList<SectionItem> taskList;
									if(mHGSelectedUser.equals(mContext.getString(R.string.all_users))) {
										taskList = getHGTaskList(true,"");
									} else {
										taskList = getHGTaskList(false,mHGSelectedUser);
									}
									if(taskList == null || taskList.isEmpty()) {
										setHgNoTaskView();
										return;
									}
									hgTaskList.clear();
									hgTaskList.addAll(taskList);
									notifyHGListAdapter();
									setHgHasTaskView();
								}
							});
							
							view.findViewById(R.id.filtercancel).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									filterTypeDialog.dismiss();
								}
							});
						}
					}
				}
			}
		}
	}

		/**
		 * Runs only when the notify_download preference in qfile_preferences is on. For each
		 * TaskInfo that DBUtilityAP reports as complete and not yet notified, it shows a
		 * notification and records it, so each task is notified once. The instanceof check skips
		 * section headers.
		 */
		private void showDSNotification(ArrayList<SectionItem> list) {
		if(list == null || list.isEmpty()) {
			return;
		}
		boolean isNotify = mContext.getSharedPreferences("qfile_preferences", 0).getBoolean("notify_download", false);
		if (isNotify) {
			for(SectionItem item : list) {
				if(item instanceof TaskInfo) {
					TaskInfo info = (TaskInfo)item;
					boolean isComplete = DBUtilityAP.isTaskCompleteCompare(mContext,info);
					boolean isNotified = DBUtilityAP.isTaskAlreadyNotify(mContext,info);
					if(isComplete && !isNotified) {
						QgetNotification.showDSNotification(mContext, info);
						DBUtilityAP.setTaskAlreadyNotify(mContext, info);
					}
				}
			}
		}
	}
		
	/**
	 * Leaves Happy Get edit mode: restores the normal toolbar and listeners, clears the selection
	 * and the select-all icon, then rebuilds the list. The rebuild also picks up changes
	 * MyHgObserver skipped during edit mode, and it still runs if restoring the views throws,
	 * since that error is only logged.
	 */
	private void setHGSSingleMode(){
		try {
			isMultiSelect = false;
			hgDropdownToolRelativeLayout.setVisibility(View.VISIBLE);
			hgEditToolRelativeLayout.setVisibility(View.GONE);
			mHgadapter.mInEditStatus = false;
			mHgadapter.mNowCheckedIdList.clear();
			hgEditCheckBtn.setImageResource(R.drawable.ic_select_nomal);
			mHglistView.setOnItemClickListener(hgListOnItemClickListener);
			mHglistView.setOnItemLongClickListener(hgListOnItemLongClickListener);
		} catch (Exception e) {
			DebugLog.log(e.getMessage());
		}
		refreshHGList();	
	}	
	
	/**
	 * Download Station counterpart. The action listeners call it after sending their requests, so
	 * the rebuild happens while those ids are still in mNowInProgressIdList.
	 */
	private void setDSSSingleMode(){
		try {
			isMultiSelect = false;
			dropdownToolRelativeLayout.setVisibility(View.VISIBLE);
			editToolRelativeLayout.setVisibility(View.GONE);
			mAddsapter.mInEditStatus = false;
			mAddsapter.mNowCheckedIdList.clear();
			dsEditCheckBtn.setImageResource(R.drawable.ic_select_nomal);
			mDslistView.setOnItemClickListener(dsListOnItemClickListener);
			mDslistView.setOnItemLongClickListener(dsListOnItemLongClickListener);
		} catch (Exception e) {
			DebugLog.log(e.getMessage());
		}
		refreshDSList();	
	}
	
	/**
	 * Leaves edit mode on whichever pages are in it. A NullPointerException, for example from an
	 * adapter not yet created, is printed and ignored.
	 */
	public void setSingleMode(){
		try{
			if(mAddsapter.mInEditStatus){
				setDSSSingleMode();
			}
			if(mHgadapter.mInEditStatus){
				setHGSSingleMode();
			}	
		}catch(NullPointerException e){
			e.printStackTrace();
		}	
	}
}
