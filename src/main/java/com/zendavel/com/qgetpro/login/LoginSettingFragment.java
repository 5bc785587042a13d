/*
 * Builds the login settings page: two switches saved in the "qfile_preferences" shared
 * preferences, a switch mirroring the "Qget_Channel_ID" notification channel, a region row, a
 * developer section, and a list of signed-in QID accounts read from a local database. init finds
 * the views, attaches listeners, then loads saved values, in that order. Sign-in, account detail
 * and region screens are started for results and handled in onActivityResult, which rebuilds the
 * account rows, refreshes the region label or starts a sign-out. Avatar downloads and sign-out run
 * on worker threads and rebuild the rows back on the UI thread.
 */
package com.zendavel.com.qgetpro.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.helpdesk.QHL_CustomerPortal;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.activity.debuglog.QBU_DevelopFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.startupwizard.region.QBU_RegionSettingActivity;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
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

import java.io.File;
import java.util.ArrayList;

public class LoginSettingFragment extends QBU_BaseFragment {
    /**
     * Host activity cached in onCreate; used as context for intents, toasts, preferences and
     * controllers, and checked against LoginSettingActivity before the login server is read from
     * it.
     */
    private Activity mActivity = null;
    private SharedPreferences mPreferences;
    /**
     * Taken fresh from mPreferences on each save in saveSettingPreferenceData.
     */
    private SharedPreferences.Editor mPreferencesEdit;
    /**
     * The inflated fragment layout passed to init; every findViewById in this class searches it.
     */
    private View mRootView = null;

    private SwitchCompat mAutoLoginCheckBox = null;
    private SwitchCompat mAutoDisplayLeftPanelCheckBox = null;
    /**
     * Only mirrors the notification channel state; it has no change listener, so tapping its row
     * opens system settings or asks for permission instead of saving anything.
     */
    private SwitchCompat mDownloadNotificationCheckBox = null;

    // for qid
    private LinearLayout manageQIDUI = null;

    /**
     * Sign-in row, inflated once and re-added as the last child each time the account list is
     * rebuilt.
     */
    private View signinQID = null;
    private AlertDialog mQidSignoutDialog = null;
    /**
     * One entry per account row currently in manageQIDUI, kept so the next rebuild can remove
     * exactly those views before adding fresh ones.
     */
    private ArrayList<QID_AccountViewInfo> mQIDAccountListMap = new ArrayList<QID_AccountViewInfo>();
    /**
     * Waiting-dialog handler; signoutQidAccount sends message 1 before starting work and message 2
     * once the rows are rebuilt, and does nothing at all if this is null.
     */
    private Handler mProgressHandler = null;
    private Thread mSignoutQidThread = null;

    private VlinkController1_1 mVlinkController = null;
    private QBW_ServerController mServerController = null;
    private TextView mRegionTextView;

    /**
     * Request codes told apart in onActivityResult; they must stay distinct from each other.
     */
    public static final int REQUEST_CODE_QID_LOGIN = 1;
    public static final int REQUEST_CODE_QID_LOGOUT = 2;
    public static final int REQUEST_CODE_REGION = 10;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so the
     * avatar download thread can post here to rebuild the account rows on that thread; the message
     * itself is ignored.
     */
    public Handler updateQIDUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateQidAccountUI();
        }
    };

    /**
     * Each account row's area carries its qid as its view tag, set in updateQidAccountUI;
     * onActivityResult later reads ACCOUNT_INFO and KEEP_LOGOUT_DEVICE from the detail screen's
     * result to decide what to sign out.
     */
    private OnClickListener qidDetailClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String accountInfo = "";
            if (v != null) {
                accountInfo = (String) v.getTag();
            }
            Intent intent = new Intent();
            intent.putExtra("ACCOUNT_INFO", accountInfo);
            intent.setClass(mActivity, QBW_QidDetailActivity.class);
            startActivityForResult(intent, REQUEST_CODE_QID_LOGOUT);
        }
    };

    private OnClickListener mQidSigninEvent=new OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mActivity, QBW_QidLogin.class);
            startActivityForResult(intent, REQUEST_CODE_QID_LOGIN);
        }
    };

    /**
     * Tapping a whole row flips its switch, which fires onCheckedChangeListener and saves the new
     * value, so row taps and switch taps behave the same.
     */
    private OnClickListener mItemRowListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_auto_login:
                    boolean isAutoLogin = mAutoLoginCheckBox.isChecked();
                    mAutoLoginCheckBox.setChecked(!isAutoLogin);
                    break;
                case R.id.layout_auto_display:
                    boolean isAutoDisplay = mAutoDisplayLeftPanelCheckBox.isChecked();
                    mAutoDisplayLeftPanelCheckBox.setChecked(!isAutoDisplay);
                    break;
                case R.id.layout_notify:
                    // On Android 13 and later a runtime permission is checked through
                    // CommonResource first: if held, the system notification page opens; otherwise
                    // it is requested through getNotificationManager and the switch is refreshed
                    // in the callback whatever the outcome.
                    if (QCL_AndroidVersion.isTiramisuOrLatter()) {
                        if (CommonResource.hasDynamicPermission(mActivity, 220)) {
                            QCL_NotificationHelper.gotoNotificationSettingPage(getActivity());
                        } else {
                            CommonResource.getNotificationManager(mActivity, false, (permissionGranted, notificationManager) -> updateNotificationSetting());
                        }
                    } else {
                        QCL_NotificationHelper.gotoNotificationSettingPage(getActivity());
                    }
                    break;
                case R.id.tv_DEVELOPER_SECTION:
                    // Only acts when hosted by LoginSettingActivity, since the portal needs its
                    // login server and the develop fragment is pushed into that activity's
                    // container.
                    if(mActivity instanceof LoginSettingActivity) {
                        QBU_DevelopFragment.OnCustomerPortal onCustomerPortal = new QBU_DevelopFragment.OnCustomerPortal() {
                            @Override
                            public void onStart() {
                                QHL_CustomerPortal portal = new QHL_CustomerPortal(2);
                                QCL_Server server = ((LoginSettingActivity) mActivity).getLoginServer();
                                // Without a login server the portal starts with no firmware or
                                // model details.
                                if (server != null) {
                                    portal.setFirmware(server.getFWversion());
                                    portal.setNasModel(server.getModelName());
                                    portal.setNasDisplay(server.getDisplayModelName());
                                }
                                portal.start(mActivity);
                            }
                        };
                        QBU_DevelopFragment developFragment = new QBU_DevelopFragment();
                        developFragment.enableCustomerPortal(onCustomerPortal);
                        ((LoginSettingActivity) mActivity).addFragmentToMainContainer(developFragment, true);
                    }
                    break;
            }
        }
    };

    private OnClickListener mRegionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, QBU_RegionSettingActivity.class);
            startActivityForResult(intent, REQUEST_CODE_REGION);
        }
    };

    /**
     * Persists the two preference switches under the keys setPreferenceData reads back; other
     * buttons are ignored.
     */
    private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.setting_cb_autologin:
                    saveSettingPreferenceData("is_auto_login_checked", isChecked);
                    break;
                case R.id.setting_cb_autodisplay_panel:
                    saveSettingPreferenceData("auto_display_panel", isChecked);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is null until this runs; listeners, init and the controllers below all rely on
        // it.
        mActivity = getActivity();

        // Guarded so an existing controller is reused; signoutQidAccount also creates one lazily
        // if it is still missing.
        if (null == mVlinkController) {
            mVlinkController = new VlinkController1_1(mActivity);
        }
        mServerController = new QBW_ServerController(mActivity);
    }

    @Override
    protected boolean init(ViewGroup viewGroup) {
        mRootView = viewGroup;
        mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(mActivity, "", false, null);
        mPreferences = mActivity.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
        // Order matters: setListener and setPreferenceData use views found here, and because
        // listeners are attached before values load, restoring a switch that differs from its
        // unchecked default fires onCheckedChanged and writes the same value back.
        findViews();
        setListener();
        setPreferenceData();
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.settings_menu);
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.settings;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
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
    }

    @Override
    protected void deinit() {
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume because the log-report flag and the system notification
        // setting can change while another screen, such as the system notification page, is in
        // front.
        LinearLayout DevelopLayout = mRootView.findViewById(R.id.DevelopLayout);
        DevelopLayout.setVisibility(LogReporter.isShowLogReportUI(mActivity) ? View.VISIBLE : View.GONE);
        updateNotificationSetting();
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_QID_LOGIN) {
            // Runs whether or not login succeeded: rows are rebuilt at once from the database and
            // again when the avatar thread finishes.
            getQidIconThread();
            updateQidAccountUI();
            if (resultCode == Activity.RESULT_OK) {
                DebugToast.show(mActivity, "QID Login Success!",Toast.LENGTH_LONG);
            } else {
                DebugToast.show(mActivity, "QID Login Failed!",Toast.LENGTH_LONG);
            }
        }else if(requestCode == REQUEST_CODE_REGION) {
                updateRegionUI();
        }else if (requestCode == REQUEST_CODE_QID_LOGOUT) {
            try {
                // Sign-out happens only on RESULT_OK; with no data the qid stays null so
                // signoutQidAccount returns at once, and KEEP_LOGOUT_DEVICE defaults to keeping
                // the devices.
                if (resultCode == Activity.RESULT_OK) {
                    String accountInfo = null;
                    boolean isKeepDeviceList = true;
                    if (data != null) {
                        accountInfo = data.getStringExtra("ACCOUNT_INFO");
                        isKeepDeviceList = data.getBooleanExtra("KEEP_LOGOUT_DEVICE", true);
                    }
                    signoutQidAccount(accountInfo, isKeepDeviceList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both switches default to unchecked when no value has been saved yet.
     */
    private void setPreferenceData() {
        boolean isAutoLoginChecked = mPreferences.getBoolean("is_auto_login_checked", false);
        mAutoLoginCheckBox.setChecked(isAutoLoginChecked);
        boolean isAutoDisplayPanelChecked = mPreferences.getBoolean("auto_display_panel", false);
        mAutoDisplayLeftPanelCheckBox.setChecked(isAutoDisplayPanelChecked);
        updateNotificationSetting();
        updateRegionUI();
    }

    private void updateNotificationSetting(){
        // The switch reflects whether the system has this channel enabled, not a stored
        // preference, so it follows changes made in system settings.
        boolean boolSwitch=QCL_NotificationHelper.isNotificationChannelEnabled(getActivity(),"Qget_Channel_ID");
        mDownloadNotificationCheckBox.setChecked(boolSwitch);
    }

    private void findViews() {
        // The QID part is wrapped so a missing view in this block only logs the
        // NullPointerException and still lets the switch lookups below run.
        try {
            View linearLayout = mRootView.findViewById(R.id.linearlayout_hg);
            linearLayout.setVisibility(View.GONE);

            linearLayout = mRootView.findViewById(R.id.linearlayout_ds);
            linearLayout.setVisibility(View.GONE);

            // for qid
            manageQIDUI = mRootView.findViewById(R.id.manage_qid);
            // Starts avatar downloads and immediately shows rows with whatever avatars are already
            // on disk; manageQIDUI must be set first or updateQidAccountUI does nothing.
            getQidIconThread();
            updateQidAccountUI();
        } catch (NullPointerException e) {
            DebugLog.log(e.getMessage());
        }

        mAutoLoginCheckBox = mRootView.findViewById(R.id.setting_cb_autologin);
        mAutoDisplayLeftPanelCheckBox = mRootView.findViewById(R.id.setting_cb_autodisplay_panel);
        mDownloadNotificationCheckBox = mRootView.findViewById(R.id.setting_cb_notify_notification);

        LinearLayout DevelopLayout = mRootView.findViewById(R.id.DevelopLayout);
        DevelopLayout.setVisibility(LogReporter.isShowLogReportUI(mActivity) ? View.VISIBLE : View.GONE);
        mRegionTextView =  mRootView.findViewById(R.id.region_text);
    }

    private void setListener() {
        OnCheckedChangeListener checkedChangeListener = onCheckedChangeListener;
        mAutoLoginCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        mAutoDisplayLeftPanelCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        mRootView.findViewById(R.id.layout_auto_login).setOnClickListener(mItemRowListener);
        mRootView.findViewById(R.id.layout_auto_display).setOnClickListener(mItemRowListener);
        mRootView.findViewById(R.id.layout_notify).setOnClickListener(mItemRowListener);
        mRootView.findViewById(R.id.tv_DEVELOPER_SECTION).setOnClickListener(mItemRowListener);
        mRootView.findViewById(R.id.region_setting).setOnClickListener(mRegionClickListener);
    }

    /**
     * Pairs a qid with the row view built for it, so that row can be removed on the next rebuild.
     */
    public class QID_AccountViewInfo {
        private String accountId = "";
        private View accountView = null;

        public QID_AccountViewInfo(String id, View view) {
            this.accountId = id;
            this.accountView = view;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public View getAccountView() {
            return accountView;
        }

        public void setAccountView(View accountView) {
            this.accountView = accountView;
        }
    }

    // for qid
    public void getQidIconThread() {
        try {
            // The database is queried on the calling thread; only the avatar downloads move to the
            // worker below.
            final QCL_QidInfoDatabaseManager mQidDBManager = new QCL_QidInfoDatabaseManager(mActivity, "QG_db", null, 13);
            final Cursor cursor = mQidDBManager.query();
            if (cursor != null) {
                cursor.moveToFirst();
                final int count = cursor.getCount();
                if (count > 0) {
                    // The cursor is already on its first row when the worker starts, and only the
                    // worker walks and closes it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (count > 0) {
                                    do {
                                        // Stops early if the activity is finishing or the network
                                        // drops; the remaining qids wait for the next call.
                                        if (getActivity().isFinishing()) {
                                            break;
                                        }
                                        if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                                            break;
                                        }
                                        final String qid = cursor.getString(cursor.getColumnIndex("qid"));
                                        String fullPath = QCL_CloudUtil.getQIDAvatarLink(getActivity(), qid);
                                        QCL_File avatarFile = QCL_CloudUtil.getQIDIconPath(getActivity(), qid);
                                        // Downloads only when an icon path exists and no file is
                                        // there yet, so avatars already on disk are not fetched
                                        // again.
                                        if (null != avatarFile) {
                                            if (!avatarFile.exists()) {
                                                QCL_HelperUtil.getFileFromServer(getActivity(), avatarFile, fullPath, false);
                                            }
                                        }
                                        cursor.moveToNext();
                                    } while (!cursor.isAfterLast());
                                }
                                cursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Posted even after an exception, so the rows are rebuilt once the
                            // worker ends.
                            updateQIDUIHandler.sendEmptyMessage(0);
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the QID account list from the database: removes the sign-in row and every
     * previously added account row, inflates one row per stored qid, then appends the sign-in row
     * so it stays last. For example a qid "a@x" with nickname "Ann" and an avatar file on disk
     * shows label "Ann", hides the badge "A" and shows the avatar with its overlay.
     */
    private void updateQidAccountUI() {
        // Nothing to build until findViews has found the container.
        if (manageQIDUI == null) {
            return;
        }
        try {
            if (signinQID == null) {
                signinQID = View.inflate(mActivity, R.layout.qbu_custom_setting_signin_qid_item, null);
            }
            if (manageQIDUI != null) {
                manageQIDUI.removeView(signinQID);
            }
            if (mQIDAccountListMap == null) {
                mQIDAccountListMap = new ArrayList<>();
            }
            QCL_QidInfoDatabaseManager mQidDBManager = new QCL_QidInfoDatabaseManager(mActivity, "QG_db", null, 13);
            Cursor cursor = mQidDBManager.query();
            if (cursor != null) {
                cursor.moveToFirst();
                int ncount = cursor.getCount();
                // Old rows are removed before the list is cleared, otherwise each rebuild would
                // add a second copy of every account.
                if (mQIDAccountListMap != null && mQIDAccountListMap.size() > 0) {
                    for (int i = 0; i < mQIDAccountListMap.size(); i++) {
                        View qidView = mQIDAccountListMap.get(i).getAccountView();
                        if (qidView != null) {
                            if (manageQIDUI != null) {
                                manageQIDUI.removeView(qidView);
                            }
                        }
                    }
                    mQIDAccountListMap.clear();
                }
                if (ncount > 0) {
                    do {
                        final String qidInfo = cursor.getString(cursor.getColumnIndex("qid"));
                        View accountView = View.inflate(mActivity, R.layout.qbu_custom_setting_qid_account_item, null);
                        QID_AccountViewInfo accountViewInfo = new QID_AccountViewInfo(qidInfo, accountView);
                        mQIDAccountListMap.add(accountViewInfo);

                        TextView qidAccountView = accountView.findViewById(R.id.qid_account_info);
                        String nickInfo = "";
                        nickInfo = QCL_CloudUtil.getNickInfo(getActivity(), qidInfo);
                        // Falls back to the raw qid when no nickname is stored.
                        if (nickInfo == null || nickInfo.isEmpty()) {
                            nickInfo = qidInfo;
                        }
                        if (qidAccountView != null) {
                            qidAccountView.setText(nickInfo);
                        }
                        // The badge shows the first character of the label and is hidden below
                        // when an avatar image takes its place.
                        final StringBuffer iconStr = new StringBuffer(nickInfo);
                        TextView shortNickView = accountView.findViewById(R.id.short_nickname);
                        if (shortNickView != null) {
                            shortNickView.setText(String.valueOf(iconStr.charAt(0)));
                        }

                        ImageView avatarImageView = accountView.findViewById(R.id.accout_img);
                        ImageView bkg_imageView = accountView.findViewById(R.id.accout_img_transparent);
                        if (avatarImageView != null) {
                            File avatarFile = QCL_CloudUtil.getQIDIconPath(getActivity(), qidInfo);
                            // Only avatars already downloaded by getQidIconThread are shown;
                            // without a file the badge stays and the overlay is hidden.
                            if (null != avatarFile && avatarFile.exists()) {
                                Bitmap bm = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
                                avatarImageView.setImageBitmap(bm);
                                if (null != shortNickView) {
                                    shortNickView.setVisibility(View.GONE);
                                }
                                if (bkg_imageView != null) {
                                    bkg_imageView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // set invisible
                                if (bkg_imageView != null) {
                                    bkg_imageView.setVisibility(View.GONE);
                                }
                            }
                        }
                        LinearLayout accountAreaLayout = accountView.findViewById(R.id.qid_account_area);
                        if (accountAreaLayout != null) {
                            // The tag is read back by qidDetailClickListener to tell the detail
                            // screen which account was tapped.
                            accountAreaLayout.setTag(qidInfo);
                            accountAreaLayout.setOnClickListener(qidDetailClickListener);
                        }
                        if (manageQIDUI != null) {
                            manageQIDUI.addView(accountView);
                        }
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
                cursor.close();
            }
            mQidDBManager.close();
            if (manageQIDUI != null) {
                // Added after all account rows so sign-in is always the last item.
                signinQID.setOnClickListener(mQidSigninEvent);
                manageQIDUI.addView(signinQID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs out a qid on a worker thread: an empty qid returns silently, no network shows a toast,
     * and a null progress handler skips everything. The worker either deletes the servers tied to
     * the qid or, when devices are kept, clears their QID link, then signs out through the
     * controller, deletes the cached cloud device list and rebuilds the rows.
     */
    private void signoutQidAccount(final String qid, final boolean isKeepDevice) {
        if (qid == null || qid.equals("")) {
            return;
        }
        if (!QCL_NetworkCheck.networkIsAvailable(mActivity)) {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
            return;
        }
        if (mProgressHandler != null) {
            mProgressHandler.sendEmptyMessage(1);

            mSignoutQidThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (mVlinkController == null) {
                        mVlinkController = new VlinkController1_1(mActivity);
                    }
                    if (!isKeepDevice) {
                        mServerController.deleteServerByQid(qid);
                    } else {
                        clearCloudDeviceBelongType(qid);
                    }

                    if (qid != null && !qid.isEmpty()) {
                        QCL_CloudInfo infoData = new QCL_CloudInfo("", qid, "");
                        mVlinkController.signOutQid(infoData, true);
                    }
                    QCL_CloudUtil.deleteCloudDeviceListFromDB(getActivity(), qid);
                    // View changes must happen on the UI thread, so the rebuild and the dialog
                    // message are posted back to it.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateQidAccountUI();
                            if (mProgressHandler != null) {
                                mProgressHandler.sendEmptyMessage(2);
                            }
                        }
                    });
                }
            };
            mSignoutQidThread.start();
        }
    }

    private void closeQidSignoutDialog() {
        if (mQidSignoutDialog != null && mQidSignoutDialog.isShowing()) {
            mQidSignoutDialog.dismiss();
            mQidSignoutDialog = null;
        }
    }

    /**
     * Keeps each server bound to this qid but clears its QID details, then writes each one back by
     * its unique ID so the stored record is updated.
     */
    private void clearCloudDeviceBelongType(String qid) {
        ArrayList<QCL_Server> list = mServerController.getServerList(qid);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).resetQIDInfo();
            mServerController.updateServer(list.get(i).getUniqueID(), list.get(i));
        }
    }

    /**
     * Replaces every "+" with "%20", e.g. "Front+Door" becomes "Front%20Door"; names without "+"
     * come back unchanged, and cameraName must not be null.
     */
    public static String replaceBlank(String cameraName) {
        if (cameraName.contains("+")) {
            cameraName = cameraName.replace("+", "%20");
        }
        return cameraName;
    }

    /**
     * commit writes synchronously, so the value is stored before this returns; a new editor is
     * taken on each call.
     */
    private void saveSettingPreferenceData(String key, boolean value) {
        mPreferencesEdit = mPreferences.edit();
        mPreferencesEdit.putBoolean(key, value);
        mPreferencesEdit.commit();
    }

    private void updateRegionUI() {
        try {
            if (mRegionTextView != null) {
                // Only two labels exist, China or global, chosen by QCL_RegionUtil; any exception
                // is printed and the label is left as it was.
                if (QCL_RegionUtil.isInChina(getActivity())) {
                    mRegionTextView.setText(R.string.qbu_region_china);
                } else {
                    mRegionTextView.setText(R.string.qbu_region_global);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
