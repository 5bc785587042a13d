/*
 * Shows a download status pager inside the fragment's main layout, adds a custom action-bar view
 * with two buttons, and keeps the button images in step with the selected page. The overriding
 * init builds the action-bar view, looks up views, wires listeners and creates the
 * DownloadStatusView, then adds the pager if the arguments ask for it. A hierarchy listener on the
 * main layout swaps between ServiceNotify and ServiceNotifyForDLView as the tagged pager view
 * enters or leaves it, and resume and stop do the same swap. Status broadcasts reach the static
 * DownloadStatusView through a receiver registered on resume and unregistered on pause.
 */
package com.zendavel.com.qgetpro.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.ServiceNotify;
import com.zendavel.com.qgetpro.ServiceNotifyForDLView;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.content.dshgview.DownloadStatusView;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.login.common.SystemConfig;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

public class DownloadsFragment extends QBU_BaseFragment {
	final static int VIEW_ALL = 0;
	private Activity mActivity = null;
	private View mCustomView = null;
	private ActionBar mActionBar = null;
	private GlobalSettingsApplication mSettings = null;
	private FragmentCallback mFragmentCallback = null;
	/**
	 * Static, which lets the static nested MyBroadcastReceicer read it without a fragment
	 * instance; deinit clears it only while it still holds this fragment's pager layout.
	 */
	private static DownloadStatusView downloadStatusView = null;
	/**
	 * Page name taken from the viewPage argument, applied once by showDsStatus and then reset to
	 * null.
	 */
	private String mPageSelectString = null;
	/**
	 * Whether this fragment has started ServiceNotifyForDLView, so the hierarchy listener does not
	 * start it twice; actionOnResume sets it, while onStop and removal of the pager clear it.
	 */
	private boolean mIsStartDLService = false;
	private LayoutInflater mInflater = null;

	private RelativeLayout mMainlayout = null;

	private LinearLayout mViewpagerStatusLayout = null;

	private ImageButton mBtnHappyGet = null;
	private ImageButton mBtnDownloads = null;

	private static final String VIEW_PAGE = "viewPage";
	private static final String VIEW_DS = "Ds";
	private static final String VIEW_TAG_PAGER = "PAGER";
	private static final String CUR_VIEW = "curView";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for init, which inflates the action-bar custom view with it.
		mInflater = inflater;
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	@Override
	protected boolean hasFragmentOptionsMenu(){
		return true;
	}

	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.fragment_downloads;
	}

	@Override
	protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater){

	}

	@Override
	protected void doPrepareOptionsMenu(Menu menu){


	}

	@Override
	protected boolean doOptionsItemSelected(MenuItem item){
		return false;
	}

	@Override
	protected boolean init(ViewGroup container){
		mActivity = getActivity();
		// The application object must be a GlobalSettingsApplication, or this cast throws.
		mSettings = (GlobalSettingsApplication) mActivity.getApplication();

		// Only this activity type supplies the action bar here; otherwise mActionBar stays null
		// and every action-bar step in this class is skipped.
		if (mActivity instanceof QgetBaseSlideMenuActivity) {
			mActionBar = ((QgetBaseSlideMenuActivity) mActivity).getActionBarObj();

		}
		mCustomView = mInflater.inflate(R.layout.action_bar_downloads, null);
		ActionBar.LayoutParams actionBarLayoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		actionBarLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		if (mActionBar != null) {
			mActionBar.setCustomView(mCustomView, actionBarLayoutParams);
			// OR-ing keeps the existing display flags and only adds the custom-view flag.
			mActionBar.setDisplayOptions(mActionBar.getDisplayOptions()
					| ActionBar.DISPLAY_SHOW_CUSTOM);
		}
		// findViews must run first: it reads mCustomView for the buttons, and setListener and
		// init() use the fields it fills.
		findViews(container);
		setListener();
		Bundle args = getArguments();
		init();
		if (null != args) {
			String intentCurrentViewName = args.getString(CUR_VIEW);
			// Only a curView of Ds shows the pager at startup. For example, curView=Ds with
			// viewPage=X adds the pager and selects page X, while Browser or any other name leaves
			// it off the layout.
			if (null != intentCurrentViewName && !intentCurrentViewName.equals("Browser")) {
				if (intentCurrentViewName.equals(VIEW_DS)) {
					mPageSelectString = args.getString(VIEW_PAGE);
					showDsStatus();
				}
			}
		}
	
		// Keys service switching to the view tagged PAGER: removing it hands notifications back to
		// ServiceNotify, and adding it stops ServiceNotify and starts ServiceNotifyForDLView
		// unless this fragment already started it.
		mMainlayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

			@Override
			public void onChildViewRemoved(View parent, View child) {
				if (null != child.getTag() && child.getTag().toString().equals(VIEW_TAG_PAGER)) {
					Intent sIntent = new Intent(mActivity,
							ServiceNotifyForDLView.class);
					mActivity.stopService(sIntent);
					mIsStartDLService = false;

					Intent aIntent = new Intent(mActivity, ServiceNotify.class);
					mActivity.startService(aIntent);
				}
			}

			@Override
			public void onChildViewAdded(View parent, View child) {
				if (null != child.getTag() && child.getTag().toString().equals(VIEW_TAG_PAGER)) {
					Intent aIntent = new Intent(mActivity, ServiceNotify.class);
					mActivity.stopService(aIntent);

					Intent sIntent = new Intent(mActivity,
							ServiceNotifyForDLView.class);
					if (!mIsStartDLService) {
						mActivity.startService(sIntent);
						mIsStartDLService = true;
					}

					if (DBUtilityAP.isFirstEnterDs(mActivity)) {
						downloadStatusView.autoSlide(2000);
					}
				}
			}
		});

		CommonResource.getNotificationManager(mActivity, true, null);
		// Ties actionOnResume to the fragment's resume events, which pairs its receiver
		// registration with the unregister in onPause.
		this.getLifecycle().addObserver(new DefaultLifecycleObserver() {
			@Override
			public void onResume(LifecycleOwner owner) {
				actionOnResume();
			}
		});
		return true;
	}

	/**
	 * Registers the status receiver, warns with a toast when SystemConfig reports no active
	 * connection, and swaps ServiceNotify for ServiceNotifyForDLView. It shows the custom
	 * action-bar view again only while this fragment is the visible one in the main container,
	 * undoing what onPause hid.
	 */
	private void actionOnResume(){
		DebugLog.log("actionOnResume()");
		registerBroadCast();
		SystemConfig.updateNetworkInfo(mActivity);
		if (!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) {
			Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
		}
		Intent aIntent = new Intent(mActivity, ServiceNotify.class);
		mActivity.stopService(aIntent);
		Intent sIntent = new Intent(mActivity,
				ServiceNotifyForDLView.class);
		mActivity.startService(sIntent);
		mIsStartDLService = true;
		if(mActivity instanceof QBU_MainFrameWithSlideMenu){
			Fragment visibleFragment = ((QBU_MainFrameWithSlideMenu)mActivity).getVisibleFragmentFromMainContainer();
			if (mActionBar != null && visibleFragment instanceof DownloadsFragment) {
				mActionBar.setDisplayShowCustomEnabled(true);
			}
		}
	}


	@Override
	public String getActionBarTitleString(){
		return getString(R.string.title_section_ds);
	}

	@Override
	protected void deinit(){
		// Only a DownloadStatusView still holding this fragment's pager layout is unregistered and
		// cleared, so one created by another instance sharing the static field is left in place.
		if (downloadStatusView != null && downloadStatusView.getView() == mViewpagerStatusLayout) {
			downloadStatusView.unregisterContentObserver();
			downloadStatusView = null;
		}
	}

	@Override
	protected void doConfigurationChanged(Configuration newConfig) {

	}


	@Override
	public boolean processBackPressed(){
		// Back first leaves multi-select mode and is consumed by returning true; otherwise false
		// lets the caller handle it.
		if(downloadStatusView != null && downloadStatusView.isMultiSelect){
			downloadStatusView.setSingleMode();
			return true;
		}
		return false;
	}




	@Override
	public String getActionBarSubtitleString(){
		return null;
	}

	@Override
	public void onStop() {
		// Reverses actionOnResume when the fragment stops, handing notifications back to
		// ServiceNotify.
		Intent sIntent = new Intent(mActivity, ServiceNotifyForDLView.class);
		mActivity.stopService(sIntent);
		mIsStartDLService = false;

		Intent aIntent = new Intent(this.mActivity, ServiceNotify.class);
		mActivity.startService(aIntent);
		super.onStop();
	}

	@Override
	public void onPause() {
		// Pairs with the registration that actionOnResume makes through registerBroadCast.
		if (mMyBroadcastReceicer != null) {
			mActivity.unregisterReceiver(mMyBroadcastReceicer);
		}
		if (mActionBar != null) {
			// Hides the custom action-bar view while paused; actionOnResume turns it back on.
			mActionBar.setDisplayShowCustomEnabled(false);
		}
		super.onPause();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// The host context must implement FragmentCallback; showDownloadInfo uses it to switch
			// to the info fragment.
			mFragmentCallback = (FragmentCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * Creates a new receiver for the DS_VIEW_BROADCAST action on each call. On versions accepted
	 * by isTiramisuOrLatter it is registered as not exported, so other apps cannot deliver to it.
	 */
	public void registerBroadCast() {
		IntentFilter filter = new IntentFilter(
				"tw.android.DS_VIEW_BROADCAST");
		mMyBroadcastReceicer = new MyBroadcastReceicer();
		if (QCL_AndroidVersion.isTiramisuOrLatter()) {
			((Activity) mActivity).registerReceiver(mMyBroadcastReceicer, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			((Activity) mActivity).registerReceiver(mMyBroadcastReceicer, filter);
		}
	}

	/**
	 * Finds the main layout in the fragment content and the two buttons in mCustomView, hides the
	 * HappyGet button and gives the downloads button its active image.
	 */
	private void findViews(ViewGroup v) {
		mMainlayout = v.findViewById(R.id.mainweblayout);
		mBtnHappyGet = mCustomView.findViewById(R.id.action_happyget);
		mBtnHappyGet.setVisibility(View.GONE);
		mBtnDownloads = mCustomView.findViewById(R.id.action_downloads);
		mBtnDownloads.setImageResource(R.drawable.topbar_download);
	}

	private void init() {
		downloadStatusView = new DownloadStatusView(mActivity,
				mMainlayout, mSettings, mActivity, DownloadsFragment.this);
		downloadStatusView.addOnPageChangeListener(onDownloadListPagerChangeListener);
		mViewpagerStatusLayout = (LinearLayout)downloadStatusView.getView();
		mViewpagerStatusLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	private void setListener() {
		mBtnDownloads.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// VIEW_ALL is 0, the page that onPageSelected also pairs with the active downloads
				// image, so the images set here match what paging would set.
				toggleViewPager(VIEW_ALL);
				mBtnHappyGet
						.setImageResource(R.drawable.topbar_happyget_off);
				mBtnDownloads
						.setImageResource(R.drawable.topbar_download);

			}
		});
	}

	/**
	 * Adds the pager only when it has no parent, because addView throws for a view that already
	 * has one, so repeated calls are harmless. It then applies a pending page name once and starts
	 * the first-visit auto slide. Returns true in every case.
	 */
	public boolean showDsStatus() {
		if(mViewpagerStatusLayout.getParent() == null) { 
			mMainlayout.addView(mViewpagerStatusLayout);
		}
		if (mPageSelectString != null) {
			downloadStatusView.setViewPagerCurrentItem(mPageSelectString);
			mPageSelectString = null;
		}
		if (DBUtilityAP.isFirstEnterDs(mActivity)) {
			downloadStatusView.autoSlide(2000);
		}
		return true;
	}

	/**
	 * Returns quietly if deinit has cleared the status view, and leaves multi-select mode before
	 * changing pages.
	 */
	private void toggleViewPager(int id) {
		if (null == downloadStatusView) {
			return;
		}
		if(downloadStatusView.isMultiSelect){
			downloadStatusView.setSingleMode();
		}
		
		downloadStatusView.togglePage(id);
	}

	private ViewPager.OnPageChangeListener onDownloadListPagerChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			// Page 0 lights the downloads button and page 1 the HappyGet button; other positions
			// leave both images unchanged.
			if (position == 0) {// download_status
				mBtnHappyGet
						.setImageResource(R.drawable.topbar_happyget_off);
				mBtnDownloads
						.setImageResource(R.drawable.topbar_download);
			}else if (position == 1) {
				mBtnHappyGet
						.setImageResource(R.drawable.topbar_happyget);
				mBtnDownloads
						.setImageResource(R.drawable.topbar_download_off);
			}
		}
	};

	/**
	 * Hides the custom action-bar view and asks the host to show DownloadInfoFragment with the
	 * given data; does nothing without an action bar or a callback.
	 */
	public void showDownloadInfo(Bundle data){
		if(mActionBar != null && mFragmentCallback != null){
			mActionBar.setDisplayShowCustomEnabled(false);
			mFragmentCallback.onSwitchChildFragment(new DownloadInfoFragment(), data);
		}
	}
	
	/**
	 * Static, so the static receiver class and onPause share one reference; each registerBroadCast
	 * call replaces it.
	 */
	private static MyBroadcastReceicer mMyBroadcastReceicer = null;

	/**
	 * Passes DS_VIEW_BROADCAST intents to the static DownloadStatusView: status 0 or 1 reloads the
	 * list from the database, and status 4 passes all extras to updateDsTaskRate. getInt returns 0
	 * for an absent status, so such an intent also reloads. Nothing happens without a status view
	 * or extras.
	 */
	public static class MyBroadcastReceicer extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent) {
			if (null == downloadStatusView) {
				return;
			}
			Bundle getExtras = intent.getExtras();
			if (getExtras != null) {

				int requestType = getExtras.getInt("status");
				switch (requestType) {
				case 0:
				case 1:
					downloadStatusView.updateDsListViewFromDB();
					break;
				case 4: {
					downloadStatusView.updateDsTaskRate(getExtras);
				}
				break;
				}

			}
		}
	}

}
