/*
 * Shows a download status pager inside the fragment's main layout and puts two page-switch buttons
 * in the action bar. init builds the action bar custom view, finds the views, wires the buttons,
 * creates the shared DownloadStatusView and attaches its layout when the arguments ask for the
 * "Ds" view. Lifecycle callbacks and a hierarchy listener swap two services:
 * ServiceNotifyForDLView runs while the pager is shown and ServiceNotify otherwise. The static
 * downloadStatusView is shared with the static broadcast receiver, which turns a status integer
 * into one of four view states.
 */
package com.zendavel.com.qgetpro.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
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

import com.zendavel.com.qgetpro.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.ServiceNotify;
import com.zendavel.com.qgetpro.ServiceNotifyForDLView;
import com.zendavel.com.qgetpro.utility.GetHgDsDataToDB;
import com.zendavel.login.common.QgetBaseSlideMenuActivity;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.qgetpro.dshgview.DownloadStatusView;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

public class DownloadsFragment extends QBU_BaseFragment {

    /**
     * Argument keys read in init: CUR_VIEW picks the view to show, and VIEW_PAGE names the page
     * handed to setViewPagerCurrentItem when CUR_VIEW equals VIEW_DS.
     */
    private static final String VIEW_PAGE = "viewPage";
    private static final String CUR_VIEW = "curView";
    private static final String VIEW_DS = "Ds";
    /**
     * Tag matched against a child's tag by the hierarchy listener to notice the status pager being
     * added to or removed from mMainlayout.
     */
    private static final String VIEW_TAG_PAGER = "PAGER";
    private Activity mActivity = null;
    private View mCustomView = null;
    private ActionBar mActionBar = null;
    private GlobalSettingsApplication mSettings = null;
    private String mPageSelectString = null;
    /**
     * True while this fragment has started ServiceNotifyForDLView; set in onResume and
     * onChildViewAdded, cleared in onStop and onChildViewRemoved, and read only in
     * onChildViewAdded to skip a second start.
     */
    private boolean mIsStartDLService = false;
    /**
     * Replaced by each registerBroadCast call; onPause unregisters whichever receiver is stored
     * last.
     */
    private static MyBroadcastReceicer mMyBroadcastReceicer = null;
    private LayoutInflater mInflater = null;

    private RelativeLayout mMainlayout = null;
    /**
     * Static so the static receiver can reach it, which also makes it shared by every instance of
     * this fragment.
     */
    private static DownloadStatusView downloadStatusView = null;
    private LinearLayout mViewpagerStatusLayout = null;
    private ImageButton mBtnHappyGet = null;
    private ImageButton mBtnDownloads = null;
    /**
     * Passed to DownloadStatusView; its handleMessage only defers to the superclass.
     */
    public Handler mBadgeHandler = null;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.fragment_downloads;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for init, which inflates the action bar custom view with it.
        mInflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected boolean init(ViewGroup containerView) {

        mActivity = getActivity();
        // The cast throws ClassCastException unless the application object is a
        // GlobalSettingsApplication.
        mSettings = (GlobalSettingsApplication) mActivity.getApplication();

        // Other activity types leave mActionBar null, so the custom view is inflated but never
        // shown and every later action bar call is skipped by its null check.
        if (mActivity instanceof QgetBaseSlideMenuActivity) {
            mActionBar = ((QgetBaseSlideMenuActivity) mActivity).getActionBarObj();
        }

        // Inflated with no parent; it holds the two buttons, so findViews has to run after this
        // line.
        mCustomView = mInflater.inflate(R.layout.action_bar_downloads, null);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        if (mActionBar != null) {
            mActionBar.setCustomView(mCustomView, layoutParams);
            // OR-ing keeps the current display options and only adds the custom view flag.
            mActionBar.setDisplayOptions(mActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        }

        // findViews must come before setListener, which uses the buttons, and before init(), which
        // builds the status view on mMainlayout.
        findViews(containerView);
        setListener();

        Bundle bundle = getArguments();
        init();

        if (bundle != null) {
            String view = bundle.getString(CUR_VIEW);
            // Only "Ds" acts here; null, "Browser" or any other value leaves the pager detached.
            // Example: CUR_VIEW "Ds" with VIEW_PAGE p stores p, then showDsStatus attaches the
            // layout and selects p.
            if (view != null && !view.equals("Browser")) {
                if (view.equals(VIEW_DS)) {
                    mPageSelectString = bundle.getString(VIEW_PAGE);
                    // Runs before the hierarchy listener is installed, so this attach triggers no
                    // service switch; onResume does that switch instead.
                    showDsStatus();
                }
            }
        }

        // Tracks whether the view pager is attached, to switch the notify services.
        mMainlayout.setOnHierarchyChangeListener(new MyOnHierarchyChangeListener());
        return true;
    }

    @Override
    protected void deinit() {
        // Tears down only if the shared view still belongs to this fragment's layout, since
        // another instance may have replaced it.
        if (downloadStatusView != null && downloadStatusView.getView() == mViewpagerStatusLayout) {
            downloadStatusView.unregisterContentObservers();
            downloadStatusView = null;
        }
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.title_section_ds);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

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


    // Receives download status broadcasts and updates the status view
    public static class MyBroadcastReceicer extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The field is null after deinit, so broadcasts arriving then are ignored.
            if (downloadStatusView != null) {

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Bundle.getInt returns 0 for a missing "status" key, so such a broadcast
                    // shows the DS no-task view; values outside 0–3 change nothing.
                    switch (bundle.getInt("status")) {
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
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        DebugLog.log("onResume()");
        super.onResume();

        // Registered on every resume and paired with the unregister in onPause.
        registerBroadCast();

        SystemConfig.updateNetworkInfo(mActivity);
        if (!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) {
            Toast.makeText(mActivity, R.string.noNetwork,
                    Toast.LENGTH_LONG).show();
        }

        // While this fragment is resumed, the download-view service replaces the general notify
        // service; onStop reverses this.
        Intent in = new Intent(mActivity, ServiceNotify.class);
        mActivity.stopService(in);

        Intent intent = new Intent(mActivity,
                ServiceNotifyForDLView.class);
        mActivity.startService(intent);

        mIsStartDLService = true;

        // The custom view is re-enabled only when this fragment is the visible one in the main
        // container; onPause hides it.
        if (mActivity instanceof QBU_MainFrameWithSlideMenu) {
            Fragment fragment = ((QBU_MainFrameWithSlideMenu) mActivity).getVisibleFragmentFromMainContainer();
            if(mActionBar != null && fragment instanceof DownloadsFragment){
                mActionBar.setDisplayShowCustomEnabled(true);
            }
        }
    }

    @Override
    public void onStop() {
        Intent intent = new Intent(mActivity,
                ServiceNotifyForDLView.class);
        // Mirrors onResume: stops the download-view service and brings the general one back.
        mActivity.stopService(intent);

        mIsStartDLService = false;
        Intent in = new Intent(mActivity, ServiceNotify.class);
        mActivity.startService(in);

        super.onStop();
    }

    @Override
    public void onPause() {
        // Unregister broadcast receiver
        if (mMyBroadcastReceicer != null) {
            mActivity.unregisterReceiver(mMyBroadcastReceicer);
        }
        if(mActionBar != null){
            mActionBar.setDisplayShowCustomEnabled(false);
        }
        super.onPause();
    }

    // Register Broadcast receiver
    public void registerBroadCast() {
        // Only broadcasts with this exact action string reach the receiver.
        IntentFilter itFilter = new IntentFilter("tw.android.DS_VIEW_BROADCAST");
        mMyBroadcastReceicer = new MyBroadcastReceicer();
        mActivity.registerReceiver(mMyBroadcastReceicer, itFilter);
    }

    private void findViews(ViewGroup containerView){
        mMainlayout = (RelativeLayout) containerView.findViewById(R.id.mainweblayout);
        mBtnHappyGet = (ImageButton) mCustomView.findViewById(R.id.action_happyget);
        mBtnDownloads = (ImageButton) mCustomView.findViewById(R.id.action_downloads);
        // Starts with the downloads icon active, matching page 0.
        mBtnDownloads.setImageResource(R.drawable.topbar_download);
    }

    private void init() {

        mBadgeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        // Built over mMainlayout; its view is cast to LinearLayout below, so getView must return
        // one.
        downloadStatusView = new DownloadStatusView(mActivity,
                mMainlayout, mBadgeHandler, mSettings, mActivity);
        downloadStatusView.addOnPageChangeListener(onDownloadListPagerChangeListener);

        mViewpagerStatusLayout = (LinearLayout) downloadStatusView.getView();
        // The status layout is drawn in a software layer instead of a hardware one.
        mViewpagerStatusLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void setListener() {
        mBtnHappyGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 goes with the HappyGet button and page 0 with downloads, the same mapping
                // onPageSelected uses for the icons.
                toggleViewPager(1);
                mBtnHappyGet.setImageResource(R.drawable.topbar_happyget);
                mBtnDownloads.setImageResource(R.drawable.topbar_download_off);
            }
        });

        mBtnDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleViewPager(0);
                mBtnHappyGet.setImageResource(R.drawable.topbar_happyget_off);
                mBtnDownloads.setImageResource(R.drawable.topbar_download);
            }
        });
    }

    private class MyOnHierarchyChangeListener
            implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Only a removed child tagged "PAGER" switches back to the general notify service.
            if (child.getTag() != null && child.getTag().toString().equals(VIEW_TAG_PAGER)) {
                Intent intent = new Intent(mActivity,
                        ServiceNotifyForDLView.class);
                mActivity.stopService(intent);
                mIsStartDLService = false;

                Intent in = new Intent(mActivity, ServiceNotify.class);
                mActivity.startService(in);
            }
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child.getTag() != null) {
                if (child.getTag().toString().equals(VIEW_TAG_PAGER)) {
                    Intent in = new Intent(mActivity, ServiceNotify.class);

                    // Stop the general notify service
                    mActivity.stopService(in);

                    Intent intent = new Intent(mActivity,
                            ServiceNotifyForDLView.class);
                    // Start DS notify Service.
                    if (mIsStartDLService == false) {
                        mActivity.startService(intent);
                        // Stops a later add event, or a resume that has already started the
                        // service, from leading to a second startService call here.
                        mIsStartDLService = true;
                    }

                    // Auto-slide the pager on the first visit to DS
                    if (DBUtilityAP.isFirstEnterDs(mActivity)) {
                        downloadStatusView.autoSlide(2000);
                    }
                }
            }
        }
    }

    public boolean showDsStatus() {
        // A view that already has a parent cannot be added again (Android throws
        // IllegalStateException), so repeat calls leave the layout where it is.
        if (mViewpagerStatusLayout.getParent() == null) {
            mMainlayout.addView(mViewpagerStatusLayout);
        }

        if (mPageSelectString != null) {
            downloadStatusView.setViewPagerCurrentItem(mPageSelectString);
            // Cleared so later calls do not jump back to the requested page.
            mPageSelectString = null;
        }

        if (DBUtilityAP.isFirstEnterDs(mActivity)) {
            downloadStatusView.autoSlide(2000);
        }

        return true;
    }

    private void toggleViewPager(int position) {
        if (downloadStatusView != null) {
            // Multi-select is ended before the page switch, so the other page never opens in
            // multi-select mode.
            if (downloadStatusView.isMultiSelect)
                downloadStatusView.setSingleMode();
            downloadStatusView.togglePage(position);
        }
    }

    @Override
    public boolean processBackPressed() {
        boolean skipBackKeyAction = false;
        // Returns true only to leave multi-select, so the first back press ends multi-select and a
        // second press goes through as usual.
        if (downloadStatusView != null && downloadStatusView.isMultiSelect) {
            downloadStatusView.setSingleMode();
            skipBackKeyAction = true;
        }
        return skipBackKeyAction;
    }

    private Handler addTaskUrlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Bundle.getBoolean returns false for a missing key, so a message without these keys
            // loads nothing.
            Boolean IsDsEnable = bundle.getBoolean("IsDsEnable");
            Boolean IsDsAuthIdValid = bundle.getBoolean("IsDsAuthIdValid");
            // Data is loaded only when DS is enabled and its auth id is valid.
            if (IsDsEnable && IsDsAuthIdValid) {
                // load Happyget/DS data into the DB
                (new GetHgDsDataToDB(mActivity, mSettings, 2000)).get();
            } else if (IsDsEnable && !IsDsAuthIdValid) {
            }

        }
    };

    private ViewPager.OnPageChangeListener onDownloadListPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the icons in step when the user swipes; positions other than 0 and 1 leave
            // them unchanged.
            if (position == 0) {
                mBtnHappyGet.setImageResource(R.drawable.topbar_happyget_off);
                mBtnDownloads.setImageResource(R.drawable.topbar_download);
            } else if (position == 1) {
                mBtnHappyGet.setImageResource(R.drawable.topbar_happyget);
                mBtnDownloads.setImageResource(R.drawable.topbar_download_off);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
