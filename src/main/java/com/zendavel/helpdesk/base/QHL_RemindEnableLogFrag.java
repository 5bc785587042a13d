/*
 * Shows a screen asking the user to turn on usage diagnostics before creating a support ticket.
 * init stores the activity and calls initUI, which fills the info text and wires the enable and
 * continue buttons. Enabling turns on debug logging and the log reporter, saves a preference flag,
 * and shows a dialog whose OK button goes back through the activity. Continue hands off to
 * FragCallBack.onGotoCreateTicket. A configuration change inflates the layout again and repeats
 * initUI on the new views.
 */
package com.zendavel.helpdesk.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.helpdesk.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

public class QHL_RemindEnableLogFrag extends QBU_BaseFragment {

    private Activity mActivity = null;
    private View mRootView = null;
    private Button mEnableLogBtn = null;
    private Button mContinueBtn = null;
    /**
     * Read from a resource in initUI and handed to LogReporter when logging is enabled.
     */
    private String mFilterString="";
    private FragCallBack mCallBack;
    private TextView mTvInfo;

    public interface  FragCallBack{
        void onGotoCreateTicket();
    }

    public void setFragCallBack(FragCallBack listener){
        this.mCallBack = listener;
    }

    public QHL_RemindEnableLogFrag() {
    }


    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.qbu_helpdesk_usage_diagnostics);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qhl_helpdesk_remindenablelog;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    public boolean processBackPressed() {
        // Returns false so this fragment does not consume the back press.
        return false;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // Must be set before initUI, which reads resources through mActivity.
        mActivity = getActivity();
        setActionBarDisplayHomeAsCrossEnabled(true);
        initUI(rootView);
        return true;
    }

    /**
     * Runs on first init and again after each configuration change. Any exception is printed, and
     * every step after the failing one is skipped, so a button may be left without a listener.
     */
    private void initUI(ViewGroup rootView) {
        try {
            mRootView = rootView;
            mFilterString = mActivity.getString(com.lanmetro.base.ui.R.string.DEBUG_LOG_FILTER);
            mTvInfo = rootView.findViewById(R.id.tv_info);
            if (mTvInfo != null) {
                // The two messages are joined with a blank line between them.
                String info = getString(R.string.qbu_helpdesk_to_better_understand_your_specific_problem)
                        + "\n\n" + getString(R.string.qbu_helpdesk_system_performance_may_be_affected_with_usage);
                mTvInfo.setText(info);
            }
            mEnableLogBtn = (Button) mRootView.findViewById(R.id.enableButton);

            if (mEnableLogBtn != null) {

                mEnableLogBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEnableLogDlg();
                    }
                });
            }

            mContinueBtn = (Button) mRootView.findViewById(R.id.continueButton);
            if (mContinueBtn != null)
            {
                mContinueBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If no callback has been set, tapping continue does nothing.
                        if (mCallBack != null) {
                            mCallBack.onGotoCreateTicket();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on logging before the dialog appears. Debug logging, the log report UI, the saved flag
     * and the reporter are all set up first, so logging is active even if the dialog is never
     * confirmed.
     */
    public void showEnableLogDlg(){

        DebugLog.setEnable(true);
        LogReporter.showLogReportUI(getActivity());
        // commit writes the preference synchronously and returns only after the write finishes.
        getActivity().getSharedPreferences("qbu_preferences", Context.MODE_PRIVATE).edit().putBoolean("diagnostic_log_enable_internal_debug_mode", true).commit();
        LogReporter.setLogReorter(mActivity.getApplicationContext(), true, mFilterString);

        String info = getString(R.string.qbu_helpdesk_usage_diagnostics_is_enable)
                + "\n\n" + getString(R.string.qbu_helpdesk_please_repeat_steps);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(info);
        builder.setPositiveButton(getString(com.lanmetro.base.ui.R.string.qbu_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // OK does not dismiss to this screen. It triggers the host activity's back
                        // handling.
                        mActivity.onBackPressed();
                    }
                });
        final AlertDialog alertDialog = builder.create();
        // Touching outside the dialog does not dismiss it, so the user has to use OK or the back
        // key.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        // getView is the root that init received, and it is reused so the new layout fills the
        // same container.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup)getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup rootView) {
        // Removes the old child views before inflating the same layout into the root. initUI then
        // binds the new buttons and reads the filter string again.
        rootView.removeAllViewsInLayout();
        inflater.inflate(R.layout.qhl_helpdesk_remindenablelog, rootView);
        initUI(rootView);
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }
}
