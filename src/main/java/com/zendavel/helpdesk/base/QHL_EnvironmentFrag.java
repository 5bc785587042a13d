/*
 * Fragment that shows the app version, Android version, device info and firmware version from the
 * hosting QHL_HelpdeskBaseActivity's EnvironmentInfo. It does not fill the region, language and
 * model rows itself: updateUI hands their views to the callback so the host can fill them. The
 * callback also receives the EnvironmentInfo on every back press. It gets a signal when the
 * confirm action is tapped, and that action is shown only if the fragment was opened with showNext
 * set to 1.
 */
package com.zendavel.helpdesk.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.helpdesk.R;
import com.zendavel.helpdesk.base.basic.EnvironmentInfo;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

public class QHL_EnvironmentFrag extends QBU_BaseFragment {

    /**
     * Must be set before back or confirm is handled, because both of those call the callback
     * directly.
     */
    public void setFragCallBack(FragCallBack callback) {
        this.mCallBack = callback;
    }

    // Variables
    private boolean showNext = false;
    // Interface define
    private FragCallBack mCallBack;
    // UI Control
    private EnvironmentInfo environmentInfo;
    private LinearLayout llRegion;
    private LinearLayout llLanguage;
    private LinearLayout llModel;
    private LinearLayout llFirmwareVersion;
    private TextView tvRegion;
    private TextView tvLanguage;
    private TextView tvModel;
    private TextView tvAppVersionTitle;
    private TextView tvAppVersion;
    private TextView tvDeviceInfo;
    private TextView tvOSVersionTitle;
    private TextView tvOSVersion;
    private TextView tvFirmwareVersion;
    private TextView tvNasModel;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qhl_helpdesk_environment;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // showNext becomes true only for the value 1, and absent arguments or an absent key leave
        // it false.
        Bundle mBundle = getArguments();
        if(mBundle != null)
            this.showNext = (mBundle.getInt("showNext", 0) == 1);
        // Set actionbar
        setActionBarDisplayHomeAsUpEnabled(true);
        // Find View
        llLanguage = rootView.findViewById(R.id.qbu_ll_environment_language);
        llRegion = rootView.findViewById(R.id.qbu_ll_environment_region);
        llModel = rootView.findViewById(R.id.qbu_ll_environment_model);
        llFirmwareVersion = rootView.findViewById(R.id.qbu_ll_environment_nas_os);
        tvLanguage = rootView.findViewById(R.id.qbu_tv_environment_language);
        tvRegion = rootView.findViewById(R.id.qbu_tv_environment_region);
        tvModel = rootView.findViewById(R.id.qbu_tv_environment_product_model);
        tvAppVersionTitle = rootView.findViewById(R.id.qbu_tv_environment_app_version_title);
        tvAppVersion = rootView.findViewById(R.id.qbu_tv_environment_app_version);
        tvDeviceInfo = rootView.findViewById(R.id.qbu_tv_environment_device_info);
        tvOSVersionTitle = rootView.findViewById(R.id.qbu_tv_environment_os_version_title);
        tvOSVersion = rootView.findViewById(R.id.qbu_tv_environment_os_version);
        tvFirmwareVersion = rootView.findViewById(R.id.qbu_tv_environment_nas_os);
        tvNasModel = rootView.findViewById(R.id.qbu_tv_environment_nas_model);

        // The activity's object is shared, not copied, so edits made by the host appear here on
        // the next updateUI. With any other host the field stays null, and updateUI's reads throw
        // into its catch, which logs the error.
        if(getActivity() instanceof QHL_HelpdeskBaseActivity) {
            environmentInfo = ((QHL_HelpdeskBaseActivity) getActivity()).environmentInfo;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume shows values that changed while the fragment was hidden.
        updateUI();
    }

    @Override
    protected void deinit() {

    }

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.qbu_helpdesk_information);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu(){
        return true;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        try {
            // Clearing first removes any items already in the menu, so only this fragment's
            // actions remain.
            menu.clear();
            menuInflater.inflate(R.menu.qhl_helpdesk_environment_actions, menu);

            // Without showNext the confirm action is hidden, which leaves this screen as
            // information only.
            if(!showNext){
                MenuItem mItemNext = menu.findItem(R.id.qhl_helpdesk_confirm);
                if(mItemNext != null)
                    mItemNext.setVisible(false);
            }
        } catch(Exception e){
            DebugLog.log(e);
        }
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        // Confirm tells the host to move on to ticket creation, and false is returned in every
        // case.
        if(item.getItemId() == R.id.qhl_helpdesk_confirm){
            mCallBack.onGotoCreateTicket();
        }
        return false;
    }

    @Override
    public boolean processBackPressed() {
        // Every back press sends the current environmentInfo to the host before returning false.
        mCallBack.sendEnvironmentInfo(environmentInfo);
        return false;
    }

    public void updateUI(){
        // A detached fragment does nothing, and posting the work to the UI thread lets this be
        // called from any thread.
        if(getActivity() == null) return;

        getActivity().runOnUiThread(() -> {
            try {
                // The title format is filled with the app's label, so a format "Version of %s"
                // with label Helpdesk gives "Version of Helpdesk".
                String appVersionTitle = String.format(getResources().getString(R.string.qbu_helpdesk_app_version),
                        getString(getActivity().getApplicationInfo().labelRes));
                tvAppVersionTitle.setText(appVersionTitle);
                tvOSVersionTitle.setText(getResources().getString(R.string.qbu_helpdesk_android_version));
                // Empty values leave the current text in place rather than clearing it.
                if(!TextUtils.isEmpty(environmentInfo.appVersion))
                    tvAppVersion.setText(environmentInfo.appVersion);
                if(!TextUtils.isEmpty(environmentInfo.deviceInfo))
                    tvDeviceInfo.setText(environmentInfo.deviceInfo);
                if(!TextUtils.isEmpty(environmentInfo.osVersion))
                    tvOSVersion.setText(environmentInfo.osVersion);
                // The firmware row is shown only when a firmware version is known, and it is
                // hidden otherwise.
                if(!TextUtils.isEmpty(environmentInfo.firmwareVersion)) {
                    tvFirmwareVersion.setText(environmentInfo.firmwareVersion);
                    llFirmwareVersion.setVisibility(View.VISIBLE);
                }else {
                    llFirmwareVersion.setVisibility(View.GONE);
                }

                // The host receives the region, language and model rows and text views on every
                // refresh, and it does nothing here when no callback is set.
                if(mCallBack != null)
                    mCallBack.initialEnvironment(llRegion, llLanguage, llModel, tvRegion, tvLanguage, tvModel);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        });
    }

    /**
     * Implemented by the host to fill the host-owned rows, take the info back on back press, and
     * go on to ticket creation.
     */
    public interface FragCallBack{
        void initialEnvironment(final LinearLayout llRegion, final LinearLayout llLanguage, final LinearLayout llModel, final TextView tvRegion, final TextView tvLanguage, final TextView tvModel);
        void sendEnvironmentInfo(EnvironmentInfo info);
        void onGotoCreateTicket();
    }
}
