/*
 * Builds and drives a settings screen that stores two on/off options, mirrors the system
 * notification channel state, shows the Download Station schedule status and manages the list of
 * signed-in QID accounts. Views are looked up once in init, then listeners are attached and stored
 * values are loaded, in that order, because each later step uses fields the earlier one fills. The
 * schedule status is fetched off the main thread by DownloadStationConfig on every resume and on
 * refresh, then written to the screen in onPostExecute. QID rows are rebuilt from the local
 * database by updateQidAccountUI; a background icon download and the sign-out thread both finish
 * by asking for that rebuild on the main thread. Sign-in and sign-out run through separate
 * activities, and their results come back to onActivityResult under the two request codes.
 */
package com.zendavel.com.qgetpro.content;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.hghttputi.HgDownloadFolderSettingTask;
import com.zendavel.com.qgetpro.httputil.hghttputi.HgDownloadFolderTask;
import com.zendavel.com.qgetpro.login.common.SystemConfig;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.helpdesk.QHL_CustomerPortal;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSConfig;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.debuglog.QBU_DevelopFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.startupwizard.region.QBU_RegionSettingActivity;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidDetailActivity;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_CloudInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_NotificationHelper;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;
import com.lanmetro.debugtools.LogReporter;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Registers itself as the checked-change listener of the auto-login and auto-display switches, so
 * both switches share one handler that branches on the view id.
 */
public class SettingFragment extends QBU_BaseFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Opened in init on the "qfile_preferences" file; holds the two boolean switch values.
     */
    private SharedPreferences mPreferences;
    /**
     * Rebuilt by each save call, so it only ever holds the latest single edit.
     */
    private SharedPreferences.Editor mPreferencesEdit;
    private Activity mActivity = null;
    private View mRootView = null;
    private HgDownloadFolderTask mHgDownloadFolderTask = null;
    /**
     * Taken from the host activity in init; it stays null when the host is neither SettingActivity
     * nor QgetBaseSlideMenuActivity, and DownloadStationConfig then returns no config.
     */
    private GlobalSettingsApplication mSettings = null;
    /**
     * Set in onAttach and cleared in onDetach; all navigation back to the main screen and into
     * child screens goes through it.
     */
    private FragmentCallback mFragmentCallback = null;
    private Spinner mHgFolderSpinner = null;
    private SwitchCompat mCbAutoLogin = null;
    private SwitchCompat mCbAutoDisplayLeftPanel = null;
    private SwitchCompat mCbDownloadNotification = null;
    private TextView mHgPathTextView = null;
    private TextView mHgRemindTextView = null;
    private TextView mDsSettingTextView = null;
    private TextView mScheduleStatus = null;
    private TextView mRegionTextView = null;
    private ProgressBar mProgressBarHG = null;
    private LinearLayout manageQIDUI = null;
    private View signinQID = null;
    /**
     * Records every account row currently added to manageQIDUI, so the next rebuild can remove
     * exactly those rows before it adds new ones.
     */
    private ArrayList<QID_AccountViewInfo> mQIDAccountListMap = new ArrayList<>();
    private AlertDialog mQidSignoutDialog = null;
    /**
     * Waiting-dialog handler: sign-out sends message 1 before starting its thread and message 2
     * once the list is rebuilt; sign-out is skipped entirely when this is null.
     */
    private Handler mProgressHandler = null;
    private Thread mSignoutQidThread = null;
    /**
     * Created here and again inside the sign-out thread if still null, so sign-out never runs
     * without a controller.
     */
    private VlinkController1_1 mVlinkController = null;
    private QBW_ServerController mServerController=null;
    /**
     * Request code for the QID login activity; a result under it refreshes the icons and the
     * account list whatever the outcome.
     */
    public static final int REQUEST_CODE_QID_LOGIN = 1;
    /**
     * Request code for the QID detail activity; only a RESULT_OK under it starts a sign-out.
     */
    public static final int REQUEST_CODE_QID_LOGOUT = 2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        if (mVlinkController == null) {
            mVlinkController = new VlinkController1_1(mActivity);
        }
        mServerController=new QBW_ServerController(mActivity);
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        mProgressHandler= QBU_DialogManagerV2.getWaitingDialogHandler(mActivity,"",false,null);
        setHasOptionsMenu(true);
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        mPreferences = mActivity.getSharedPreferences("qfile_preferences", 0);
        if (mActivity instanceof SettingActivity)
            mSettings = ((SettingActivity) mActivity).getSettings();
        else if (mActivity instanceof QgetBaseSlideMenuActivity)
            mSettings = ((QgetBaseSlideMenuActivity) mActivity).getSettings();
        findViews();
        setListener();
        // Refreshes the shared connectivity flag before it is read here and later in
        // refreshFolderSpinners, which does not refresh it. Without a connection the screen still
        // builds and only a toast is shown.
        SystemConfig.updateNetworkInfo(mActivity);
        if (!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
        }
        mHgFolderSpinner.setEnabled(false);
        // The Happy Get section is hidden only when a server is set, that server is a TV remote
        // server and the global not-supported flag is on. If the layout has no such view, the call
        // on null is caught and logged.
        if(GlobalSettingsApplication.mServer!=null && GlobalSettingsApplication.mServer.isTVRemoteServer() && GlobalSettingsApplication.isNotSupportHappyGet) {
            try {
                View hgLayout = rootView.findViewById(R.id.linearlayout_hg);
                hgLayout.setVisibility(View.GONE);
            }catch (Exception e){
                DebugLog.log(e);
            }
        }
        setPreferenceData();
        // manageQIDUI must be set before updateQidAccountUI, which does nothing while it is null.
        manageQIDUI = rootView.findViewById(R.id.manage_qid);
        // Starts the icon download in the background and builds the list at once from the icons
        // already on disk. The background thread asks for one more rebuild when it finishes, so
        // newly fetched avatars appear then.
        getQidIconThread();
        updateQidAccountUI();
        // The developer section is shown only when LogReporter allows the log-report UI.
        LinearLayout developLayout = rootView.findViewById(R.id.DevelopLayout);
        developLayout.setVisibility(LogReporter.isShowLogReportUI(getContext()) ? View.VISIBLE : View.GONE);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarDisplayHomeAsUpEnabled(true);
        LinearLayout developLayout = mRootView.findViewById(R.id.DevelopLayout);
        developLayout.setVisibility(LogReporter.isShowLogReportUI(getContext()) ? View.VISIBLE : View.GONE);
        updateRegionUI();
        updateNotificationSetting();
        new DownloadStationConfig().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void deinit() {
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public String getActionBarTitleString() {
        return this.getString(R.string.settings_menu);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.settings;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.settings_actions, menu);
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        boolean shouldReturn = true;
        switch (item.getItemId()) {
            case R.id.IDACTION_DONE:
                onDoneAction();
                break;
            case R.id.IDACTION_REFRESH:
                // Despite its name, the refresh only reloads the Download Station config that sets
                // the schedule status text.
                refreshFolderSpinners();
                break;
            default:
                shouldReturn = false;
                break;
        }
        return shouldReturn;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mFragmentCallback = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_QID_LOGIN) {
            getQidIconThread();
            updateQidAccountUI();
            if(resultCode==Activity.RESULT_OK)
                DebugToast.show(mActivity,"QID Login Success!",Toast.LENGTH_LONG);
            else
                DebugToast.show(mActivity,"QID Login Failed!",Toast.LENGTH_LONG);
        }else if(requestCode == REQUEST_CODE_QID_LOGOUT && resultCode==Activity.RESULT_OK){
            try{
                String account_nickname = null;
                // Keeping devices is the default when the result carries no extras, so only an
                // explicit false removes servers.
                boolean isKeepDevice = true;
                if(data != null) {
                    // ACCOUNT_INFO holds the qid that qidDetailClickListener read from the row
                    // tag, so signoutQidAccount receives a qid even though its parameter is called
                    // nickname.
                    account_nickname = data.getStringExtra("ACCOUNT_INFO");
                    isKeepDevice = data.getBooleanExtra("KEEP_LOGOUT_DEVICE",true);
                }
                signoutQidAccount(account_nickname, isKeepDevice);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_cb_autologin:
                saveSettingPreferenceData("is_auto_login_checked", isChecked);
                break;

            case R.id.setting_cb_autodisplay_panel:
                saveSettingPreferenceData("auto_display_panel", isChecked);
                // The slide menu host is told to re-read the auto-display option at once; other
                // hosts just keep the saved value.
                if (mActivity instanceof QgetBaseSlideMenuActivity) {
                    ((QgetBaseSlideMenuActivity) mActivity).updateSlideMenuStatus();
                }
                break;
        }
    }

    private void setPreferenceData() {
        // Both switches default to off when nothing has been stored yet.
        mCbAutoLogin.setChecked(mPreferences.getBoolean("is_auto_login_checked", false));
        mCbAutoDisplayLeftPanel.setChecked(mPreferences.getBoolean("auto_display_panel", false));
        updateNotificationSetting();
    }

    private void updateNotificationSetting() {
        // The switch shows whether the "Qget_Channel_ID" channel is enabled in the system; tapping
        // its row opens settings instead of toggling it.
        boolean isEnabled = QCL_NotificationHelper.isNotificationChannelEnabled(getActivity(), "Qget_Channel_ID");
        mCbDownloadNotification.setChecked(isEnabled);
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that builds the fragment. This lets the icon thread ask for a list rebuild on the UI
     * thread without touching views itself.
     */
    public Handler updateQIDUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            updateQidAccountUI();
        }
    };

    /**
     * Downloads missing QID avatars. The cursor is opened and moved to its first row on the
     * calling thread, then read to the end by a new thread. With zero rows no thread starts and no
     * rebuild message is sent, since init and onActivityResult rebuild the list themselves.
     */
    public void getQidIconThread() {
        try {
            QCL_QidInfoDatabaseManager qidDBManager = new QCL_QidInfoDatabaseManager(getActivity(), "QG_db", null, 13);
            Cursor cursor = qidDBManager.query();
            if (cursor != null) {
                cursor.moveToFirst();
                int count = cursor.getCount();
                if (count > 0) {
                    Thread getIconThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Download missing avatar icons while the activity is alive and online
                                if (count > 0) {
                                    do {
                                        // The walk stops early when the activity is finishing or
                                        // the network drops; the remaining rows are skipped, not
                                        // retried.
                                        if (getActivity().isFinishing()) {
                                            break;
                                        }

                                        if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                                            break;
                                        }

                                        String qid = cursor.getString(cursor.getColumnIndex("qid"));
                                        String iconUrl = QCL_CloudUtil.getQIDAvatarLink(getActivity(), qid);

                                        QCL_File file = QCL_CloudUtil.getQIDIconPath(getActivity(), qid);
                                        // Only accounts whose icon file does not exist yet are
                                        // fetched, so repeated calls do not download the same
                                        // avatar again.
                                        if (file != null && !file.exists()) {
                                            QCL_HelperUtil.getFileFromServer(getActivity(), file, iconUrl, false);
                                        }

                                        cursor.moveToNext();
                                    } while (!cursor.isAfterLast());
                                }
                                cursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Sent after the try block, so the list is rebuilt even if the walk
                            // failed partway.
                            updateQIDUIHandler.sendEmptyMessage(0);
                        }
                    });
                    getIconThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the account list inside manageQIDUI: it removes the rows recorded in
     * mQIDAccountListMap, inflates one row per database record and appends the sign-in row last.
     * For two stored accounts A and B the container ends as A, B, sign-in. Any exception is caught
     * and printed, leaving whatever rows were already added.
     */
    private void updateQidAccountUI() {
        if (manageQIDUI != null) {
            try {
                if (signinQID == null)
                    signinQID = View.inflate(mActivity, R.layout.qbu_custom_setting_signin_qid_item, null);
                // The row is kept across view rebuilds, so it may still sit in the old list.
                if (signinQID.getParent() instanceof ViewGroup)
                    ((ViewGroup) signinQID.getParent()).removeView(signinQID);
                QCL_QidInfoDatabaseManager qidDBManager;
                Cursor cursor;
                if (mQIDAccountListMap == null)
                    mQIDAccountListMap = new ArrayList<>();
                qidDBManager = new QCL_QidInfoDatabaseManager(getActivity(), "QG_db", null, 13);
                cursor = qidDBManager.query();
                if (cursor != null) {
                    cursor.moveToFirst();
                    int count = cursor.getCount();
                    // Rows are removed before the list is cleared, because the list is the only
                    // record of which views were added.
                    if (mQIDAccountListMap != null && mQIDAccountListMap.size() > 0) {
                        for (int i = 0; i < mQIDAccountListMap.size(); i++) {
                            QID_AccountViewInfo mQIDAccountInfo = mQIDAccountListMap.get(i);
                            View QIDAccountItem = mQIDAccountInfo.getAccountView();
                            if (QIDAccountItem != null) {
                                if (manageQIDUI != null)
                                    manageQIDUI.removeView(QIDAccountItem);
                            }
                        }
                        mQIDAccountListMap.clear();
                    }
                    if (count > 0) {
                        do {
                            String qid = cursor.getString(cursor.getColumnIndex("qid"));
                            View QIDAccountItem = View.inflate(mActivity, R.layout.qbu_custom_setting_qid_account_item, null);
                            QID_AccountViewInfo qidAccountViewInfo = new QID_AccountViewInfo(qid, QIDAccountItem);
                            mQIDAccountListMap.add(qidAccountViewInfo);
                            TextView qidEdittext = QIDAccountItem.findViewById(R.id.qid_account_info);
                            String nickname = QCL_CloudUtil.getNickInfo(getActivity(), qid);
                            // A missing or empty nickname falls back to the qid, so each row shows
                            // some name.
                            if (nickname == null || nickname.isEmpty()) {
                                nickname = qid;
                            }
                            if (qidEdittext != null) {
                                qidEdittext.setText(nickname);
                            }
                            StringBuffer nicknameBuf = new StringBuffer(nickname);
                            TextView shortNameText = QIDAccountItem.findViewById(R.id.short_nickname);
                            if (shortNameText != null) {
                                // The initial is the first character of the shown name; a nickname
                                // "alice" gives "a".
                                shortNameText.setText(String.valueOf(nicknameBuf.charAt(0)));
                            }
                            ImageView avatarImg = QIDAccountItem.findViewById(R.id.accout_img);
                            ImageView transparentIcon = QIDAccountItem.findViewById(R.id.accout_img_transparent);
                            if (avatarImg != null) {
                                QCL_File imgFile = QCL_CloudUtil.getQIDIconPath(getActivity(), qid);
                                // With an icon file on disk, the bitmap replaces the initial and
                                // the transparent overlay is shown; without one, the overlay is
                                // hidden and the initial stays.
                                if (imgFile != null && imgFile.exists()) {
                                    Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                    avatarImg.setImageBitmap(bm);
                                    if(shortNameText != null)
                                        shortNameText.setVisibility(View.GONE);
                                    if(transparentIcon != null)
                                        transparentIcon.setVisibility(View.VISIBLE);
                                }else{
                                    if(transparentIcon != null)
                                        transparentIcon.setVisibility(View.GONE);
                                }
                            }

                            LinearLayout signInButtonArea = (LinearLayout) QIDAccountItem.findViewById(R.id.qid_account_area);
                            if(signInButtonArea != null) {
                                // The tag holds the qid, which qidDetailClickListener sends to the
                                // detail activity as ACCOUNT_INFO.
                                signInButtonArea.setTag(qid);
                                signInButtonArea.setOnClickListener(qidDetailClickListener);
                            }
                            if (manageQIDUI != null) {
                                manageQIDUI.addView(QIDAccountItem);
                            }
                            cursor.moveToNext();
                        } while (!cursor.isAfterLast());
                    }
                    cursor.close();
                }
                qidDBManager.close();
                if (manageQIDUI != null) {
                    // The sign-in row is added after the loop, so it stays below every account
                    // row.
                    signinQID.setOnClickListener( mQidSigninEvent);
                    manageQIDUI.addView(signinQID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up every view field that setListener and setPreferenceData use, so it must run first.
     * The Download Station section is shown only to admin users, and the reminder text and
     * progress bar start hidden.
     */
    private void findViews() {
        View hgLayout = mRootView.findViewById(R.id.linearlayout_ds);
        if (hgLayout != null) {
            hgLayout.setVisibility(mSettings.isAdmin() ? View.VISIBLE : View.GONE);
        }
        mHgFolderSpinner = (Spinner) mRootView.findViewById(R.id.hg_folder_spinner);
        mHgPathTextView = (TextView) mRootView.findViewById(R.id.hgPathTextView);
        mHgRemindTextView = (TextView) mRootView.findViewById(R.id.hgRemindTextView);
        mHgRemindTextView.setVisibility(View.GONE);
        mProgressBarHG = (ProgressBar) mRootView.findViewById(R.id.progressBarHG);
        mProgressBarHG.setVisibility(View.GONE);
        mCbAutoLogin = (SwitchCompat) mRootView.findViewById(R.id.setting_cb_autologin);
        mCbAutoDisplayLeftPanel = (SwitchCompat) mRootView.findViewById(R.id.setting_cb_autodisplay_panel);
        mCbDownloadNotification = mRootView.findViewById(R.id.setting_cb_notify_notification);
        mDsSettingTextView = (TextView) mRootView.findViewById(R.id.setting_ds_header_title);
        // With a server set, the header reads the download settings title, then " - ", then that
        // server's display model name.
        if(GlobalSettingsApplication.mServer!=null)
            mDsSettingTextView.setText(getString(R.string.DownloadSettings)+" - "+GlobalSettingsApplication.mServer.getDisplayModelName());
        mScheduleStatus = (TextView) mRootView.findViewById(R.id.tv_setting_schedule_status);
        mRegionTextView = (TextView) mRootView.findViewById(R.id.region_text);
    }

    /**
     * Besides the two switches, whole rows are clickable: the two switch rows toggle their switch,
     * the other rows open their screens, and the region row opens the region activity.
     */
    private void setListener() {
        mCbAutoLogin.setOnCheckedChangeListener(this);
        mCbAutoDisplayLeftPanel.setOnCheckedChangeListener(this);
        mRootView.findViewById(R.id.layout_auto_login).setOnClickListener(mItemRowListener);
        mRootView.findViewById(R.id.layout_auto_display).setOnClickListener(mItemRowListener);
        mRootView.findViewById(R.id.layout_notify).setOnClickListener(mItemRowListener);
        mRootView.findViewById(R.id.layout_setting_schedule).setOnClickListener(mItemRowListener);
        mRootView.findViewById(R.id.layout_setting_http).setOnClickListener(mItemRowListener);
        mRootView.findViewById(R.id.layout_setting_ftp).setOnClickListener(mItemRowListener);
        mRootView.findViewById(R.id.layout_setting_bt).setOnClickListener(mItemRowListener);
        mRootView.findViewById(R.id.layout_setting_rss).setOnClickListener(mItemRowListener);
        mRootView.findViewById(R.id.tv_DEVELOPER_SECTION).setOnClickListener(mItemRowListener);
        mRootView.findViewById(R.id.region_setting).setOnClickListener(mRegionClickListener);
    }


    /**
     * Saves the chosen Happy Get folder unless it is already the current one. The spinner value is
     * URL-encoded before comparing, so "My Files" becomes "My+Files". A path text of "/Download"
     * splits into "" and "Download", and choosing Download just returns to the main screen. With
     * no selection it also returns at once.
     */
    private void onDoneAction() {
        if (mHgFolderSpinner.getSelectedItem() != null) {
            String enSelectedFolder = URLEncoder.encode(mHgFolderSpinner.getSelectedItem().toString());
            String[] HgPath = mHgPathTextView.getText().toString().split("/");
            if (HgPath != null && HgPath.length > 1 && HgPath[1].equals(enSelectedFolder)) {
                // You already have that folder setting, so return to Main without changing anything
                mFragmentCallback.backToMainFragment();
                return;
            }

            ArrayList<PostDataType> postData = new ArrayList<PostDataType>();
            DebugLog.log("getHappyGet2Version = " + mSettings.getHappyGet2Version());
            String happygetFolder = enSelectedFolder;
            // "home" maps to the user's folder, "homes/" plus the encoded user name, and only then
            // is auto playlist set to 1; any other folder posts 0. Without a server, "home" is
            // posted as is.
            if (enSelectedFolder.equals("home")) {
                if (GlobalSettingsApplication.mServer != null) {
                    happygetFolder = "homes/" + URLEncoder.encode(GlobalSettingsApplication.mServer.getUsername());
                }
            }
            // The keys are encoded too, so "set[output_path]" is sent as "set%5Boutput_path%5D".
            // The value gets a leading slash, for example "/Download".
            postData.add(new PostDataType(URLEncoder.encode("set[output_path]"), "/" + happygetFolder));
            postData.add(new PostDataType(URLEncoder.encode("set[playlist_name]"), "NoName"));
            if (enSelectedFolder.equals("home")) {
                postData.add(new PostDataType(URLEncoder.encode("set[auto_playlist]"), "1"));
            } else {
                postData.add(new PostDataType(URLEncoder.encode("set[auto_playlist]"), "0"));
            }
            PostDataType[] postArray = new PostDataType[postData.size()];
            postData.toArray(postArray);

            // The progress dialog is shown before the task starts and is handed to it together
            // with the fragment callback.
            ProgressDialog progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage(mActivity.getResources().getString(R.string.Progressing));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            HgDownloadFolderSettingTask downloadFolderSettingTask = new HgDownloadFolderSettingTask(mActivity,
                    mSettings.getHappyGetWriteDownloadFolder(),
                    mSettings,
                    getActivity(),
                    progressDialog,
                    "none",
                    mFragmentCallback);
            downloadFolderSettingTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, postArray);
        } else {
            mFragmentCallback.backToMainFragment();
        }
    }

    private static final String NONE = "none";
    /**
     * Turns each "+" into "%20", so "My+Files" becomes "My%20Files". The pattern is escaped
     * because "+" is a regex quantifier. A string without "+" is returned unchanged.
     */
    public static String replaceBlank(String str) {
        String outputString = str;
        String findSpStr = "\\+";
        if (str.contains("+")) {
            String replaceSp = "%20";
            outputString = str.replaceAll(findSpStr, replaceSp);
        }
        return outputString;
    }

    /**
     * Handles the row taps. The four bandwidth rows open the same BandwidthSettingFragment and
     * differ only by the "type" value in the bundle: 1 for HTTP, 2 for FTP, 3 for BT and 4 for
     * RSS.
     */
    private View.OnClickListener mItemRowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle;
            switch (v.getId()) {
                case R.id.layout_auto_login:
                    mCbAutoLogin.setChecked(!mCbAutoLogin.isChecked());
                    break;

                case R.id.layout_auto_display:
                    mCbAutoDisplayLeftPanel.setChecked(!mCbAutoDisplayLeftPanel.isChecked());
                    break;

                case R.id.layout_notify:
                    // increase dynamic permission for android 13 version
                    if (QCL_AndroidVersion.isTiramisuOrLatter()) {
                        // Without the permission checked here, CommonResource asks for it and the
                        // switch is refreshed in the callback. With the permission already
                        // granted, the system notification settings page opens instead.
                        if(!CommonResource.hasDynamicPermission(mActivity, 220)){
                            CommonResource.getNotificationManager(mActivity, false, new CommonResource.QCL_ShowNotifyDialogCallback() {
                                @Override
                                public void onResult(boolean isClick, NotificationManager mManager) {
                                    updateNotificationSetting();
                                }
                            });
                        }else{
                            QCL_NotificationHelper.gotoNotificationSettingPage(getActivity());
                        }
                    }else {
                        QCL_NotificationHelper.gotoNotificationSettingPage(getActivity());
                    }
                    break;

                case R.id.layout_setting_schedule:
                    mFragmentCallback.onSwitchChildFragment(new DownloadScheduleFragment(), null);
                    break;

                case R.id.layout_setting_http:
                    bundle = new Bundle();
                    bundle.putInt("type", 1);
                    mFragmentCallback.onSwitchChildFragment(new BandwidthSettingFragment(),
                            bundle);
                    break;

                case R.id.layout_setting_ftp:
                    bundle = new Bundle();
                    bundle.putInt("type", 2);
                    mFragmentCallback.onSwitchChildFragment(new BandwidthSettingFragment(),
                            bundle);
                    break;

                case R.id.layout_setting_bt:
                    bundle = new Bundle();
                    bundle.putInt("type", 3);
                    mFragmentCallback.onSwitchChildFragment(new BandwidthSettingFragment(),
                            bundle);
                    break;

                case R.id.layout_setting_rss:
                    bundle = new Bundle();
                    bundle.putInt("type", 4);
                    mFragmentCallback.onSwitchChildFragment(new BandwidthSettingFragment(),
                            bundle);
                    break;
                case R.id.tv_DEVELOPER_SECTION:
                    QBU_DevelopFragment developFragment = new QBU_DevelopFragment();
                    // Opens the develop screen with a customer portal hook. Server firmware,
                    // model, display name and station name and version are added only when
                    // settings and a server exist; the portal starts either way.
                    QBU_DevelopFragment.OnCustomerPortal listener  = new QBU_DevelopFragment.OnCustomerPortal(){
                        @Override
                        public void onStart(){
                            QHL_CustomerPortal qhl = new QHL_CustomerPortal(2);
                            if(mSettings!=null&&mSettings.mServer!=null) {
                                qhl.setFirmware(mSettings.mServer.getFWversion());
                                qhl.setNasModel(mSettings.mServer.getModelName());
                                qhl.setNasDisplay(mSettings.mServer.getDisplayModelName());
                                qhl.setStationName(getStationName());
                                qhl.setStationVersion(getStationVersion());
                            }
                            qhl.start(mActivity);
                        }
                    };
                    developFragment.enableCustomerPortal(listener);
                    mFragmentCallback.onSwitchChildFragment(developFragment, null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * apply writes to disk in the background, so a read straight after still sees the new value in
     * memory.
     */
    private void saveSettingPreferenceData(String key, boolean value) {
        mPreferencesEdit = mPreferences.edit();
        mPreferencesEdit.putBoolean(key, value);
        mPreferencesEdit.apply();
    }

    /**
     * Fetches the Download Station config on a background thread and shows the schedule state on
     * the main thread. A return code of 0 counts as success; any other code, or null settings,
     * gives null and the "unable to retrieve" text.
     */
    private class DownloadStationConfig extends AsyncTask<Void, Void, DSConfig> {
        @Override
        protected DSConfig doInBackground(Void... voids) {
            if (mSettings != null) {
                DownloadStationWrapper wrapper = DownloadStationWrapper.getSingleton(mActivity, mSettings.mServer);
                DownloadStationWrapperData wrapperData = new DownloadStationWrapperData();
                QtsHttpCancelController qtsHttpCancelController = new QtsHttpCancelController();
                if (wrapper.getDownloadStationConfig(wrapperData, qtsHttpCancelController) == 0) {
                    return wrapperData.getConfig();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(DSConfig dsConfig) {
            super.onPostExecute(dsConfig);
            if (dsConfig != null) {
                // Enabled shows in black; both disabled and unknown use the disabled text color,
                // so only the wording tells them apart.
                boolean scheduleEnabled = dsConfig.getGlobalProperty().isScheduleEnable();
                if (scheduleEnabled) {
                    mScheduleStatus.setText(mActivity.getString(R.string.setting_download_schedule_status_enabled));
                    mScheduleStatus.setTextColor(mActivity.getResources().getColor(R.color.black));
                } else {
                    mScheduleStatus.setText(mActivity.getString(R.string.setting_download_schedule_status_disabled));
                    mScheduleStatus.setTextColor(mActivity.getResources().getColor(R.color.btn_txt_disable));
                }
            } else {
                mScheduleStatus.setText(mActivity.getString(R.string.alert_download_schedule_unable_to_retrieve_status));
                mScheduleStatus.setTextColor(mActivity.getResources().getColor(R.color.btn_txt_disable));
            }
        }
    }

    /**
     * Does nothing once the fragment is detached. It relies on the connectivity flag last
     * refreshed in init, and when that says offline it only shows a toast.
     */
    private void refreshFolderSpinners() {
        if (!isAdded())
            return;

        if (!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
            return;
        }

        new DownloadStationConfig().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateRegionUI() {
        try {
            if (mRegionTextView != null) {
                // The label reads China or Global from the region the region utility reports; an
                // exception leaves the text as it was.
                mRegionTextView.setText(QCL_RegionUtil.isInChina(getActivity()) ? R.string.qbu_region_china : R.string.qbu_region_global);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener mRegionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, QBU_RegionSettingActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Returns the access and refresh tokens of the first row stored for this qid. It returns null
     * when the cursor is null or the query finds no row.
     */
    public ContentValues queryQidInfoFromDB(String qid) {
        ContentValues defautContentValues = null;
        QCL_QidInfoDatabaseManager qidDBManager = new QCL_QidInfoDatabaseManager(getActivity(), "QG_db", null, 13);
        Cursor cursor = qidDBManager.query(qid);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("access_token", cursor.getString(cursor.getColumnIndex("access_token")));
                contentValues.put("refresh_token", cursor.getString(cursor.getColumnIndex("refresh_token")));
                return contentValues;
            } else {
                cursor.close();
            }
        }
        qidDBManager.close();
        return defautContentValues;
    }

    /**
     * Signs out one QID on a background thread. An empty value or a missing network stops it
     * early, the latter with a toast. With isKeepDevice false the qid's servers are deleted;
     * otherwise they stay but lose their QID data. The list is then rebuilt on the UI thread and
     * the dialog dismissed.
     */
    private void signoutQidAccount(String nickname, boolean isKeepDevice) {
        if (nickname == null || nickname.equals("")) {
            return;
        }
        if (!QCL_NetworkCheck.networkIsAvailable(mActivity)) {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
            return;
        }
        if(mProgressHandler != null) {
            mProgressHandler.sendEmptyMessage(1);
            final String qid = nickname;
            mSignoutQidThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    if(mVlinkController == null)
                        mVlinkController = new VlinkController1_1(mActivity);
                    if(mServerController==null)
                        mServerController=new QBW_ServerController(mActivity);

                    // The server list is taken before any delete, because
                    // clearServerCloudLinkInfoByQid needs those servers later and a deleted server
                    // could no longer be listed.
                    ArrayList<QCL_Server> serverList=mServerController.getServerList(qid, true);

                    if (!isKeepDevice) {
                        mServerController.deleteServerByQid(qid);
                    } else {
                        clearCloudDeviceBelongType(qid);
                    }
                    if (qid != null && !qid.isEmpty()) {
                        QCL_CloudInfo information = new QCL_CloudInfo("", qid, "");
                        mVlinkController.signOutQid(information, true);
                        QBW_CloudLinkInfoManager.getInstance().clearServerCloudLinkInfoByQid(serverList);
                    }
                    QCL_CloudUtil.deleteCloudDeviceListFromDB(getActivity(), qid);
                    // View changes must run on the UI thread, so the rebuild and the dismiss
                    // message are posted back to the activity.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateQidAccountUI();
                            if(mProgressHandler != null) {
                                mProgressHandler.sendEmptyMessage(2); //Dismiss dialog.
                            }
                        }
                    });
                }
            };
            mSignoutQidThread.start();
        }
    }

    /**
     * Dismisses and forgets the dialog only while it is showing; a dialog that exists but is
     * hidden keeps its reference.
     */
    private void closeQidSignoutDialog() {
        if (mQidSignoutDialog != null && mQidSignoutDialog.isShowing()) {
            mQidSignoutDialog.dismiss();
            mQidSignoutDialog = null;
        }
    }

    /**
     * Opens the QID login activity; its result comes back to onActivityResult under
     * REQUEST_CODE_QID_LOGIN.
     */
    private View.OnClickListener mQidSigninEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intentDetail = new Intent();
            intentDetail.setClass(mActivity, QBW_QidLogin.class);
            startActivityForResult(intentDetail, REQUEST_CODE_QID_LOGIN);
        }
    };

    /**
     * Keeps every server linked to the qid but resets its QID data and writes it back under its
     * unique ID, so the devices stay in the list after sign-out.
     */
    private void clearCloudDeviceBelongType(String qid){
        ArrayList<QCL_Server> deviceList = mServerController.getServerList(qid);
        for (int i = 0; i < deviceList.size(); i++) {
            deviceList.get(i).resetQIDInfo();
            mServerController.updateServer(deviceList.get(i).getUniqueID(), deviceList.get(i));
        }
    }

    /**
     * Sends the row's qid tag to the detail activity. A null view sends an empty string, which
     * signoutQidAccount ignores if it comes back.
     */
    private View.OnClickListener qidDetailClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            String nickName = "";
            if (v != null) {
                nickName = (String) v.getTag();
            }
            Intent intentDetail = new Intent();
            intentDetail.putExtra("ACCOUNT_INFO", nickName);
            intentDetail.setClass(mActivity, QBW_QidDetailActivity.class);
            startActivityForResult(intentDetail, REQUEST_CODE_QID_LOGOUT);
        }
    };

    /**
     * Asks the host activity for the station name; other hosts, or an exception, give an empty
     * string.
     */
    public String getStationName(){
        try{
            if(mActivity instanceof SettingActivity){
                return ((SettingActivity)mActivity).getStationName();
            }else if(mActivity instanceof QgetBaseSlideMenuActivity){
                return ((QgetBaseSlideMenuActivity)mActivity).getStationName();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Same lookup as getStationName, for the station version; other hosts or an exception give an
     * empty string.
     */
    public String getStationVersion(){
        try{
            if(mActivity instanceof SettingActivity){
                return ((SettingActivity)mActivity).getStationVersion();
            }else if(mActivity instanceof QgetBaseSlideMenuActivity){
                return ((QgetBaseSlideMenuActivity)mActivity).getStationVersion();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Pairs a qid with the row view inflated for it, so updateQidAccountUI can find and remove
     * that row on the next rebuild.
     */
    public class QID_AccountViewInfo{
        private String accountId;
        private View accountView;
        public QID_AccountViewInfo(String id, View view){
            this.accountId = id;
            this.accountView = view;
        }
        public String getAccountId(){
            return accountId;
        }
        public void setAccountId(String id){
            this.accountId = id;
        }
        public View getAccountView(){
            return accountView;
        }
        public void setAccountView(View view){
            this.accountView = view;
        }
    }
}
