package com.zendavel.com.qgetpro.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSConfig;
import com.zendavel.qdk.qtshttp.downloadstation.DSGlobalProperty;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.List;

public class DownloadScheduleFragment extends QBU_BaseFragment {

    private View mRootView = null;
    private TableLayout mTableLayout;
    private Context mContext = null;
    private FragmentCallback mFragmentCallback = null;
    private Switch mScheduleSwitch;
    private boolean mIsScheduleEnabled = false;
    private GlobalSettingsApplication mSettings = null;
    private DSConfig mDsConfig = null;
    private Fragment mFragment = null;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.download_schedule;
    }

    @Override
    protected boolean init(ViewGroup containerView) {

        mRootView = containerView;
        mContext = getActivity();
        if (getActivity() instanceof SettingActivity) {
            mSettings = ((SettingActivity) getActivity()).getSettings();
        } else if (getActivity() instanceof QgetBaseSlideMenuActivity) {
            mSettings = ((QgetBaseSlideMenuActivity) getActivity()).getSettings();
        }
        mFragment = this;
        initViews();
        setListener();
        // The configuration is loaded asynchronously on the thread pool. Until it arrives,
        // mDsConfig is null, and SaveDSConfig then returns false without calling the server.
        new DownloadStationConfig(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    private void initViews() {

        mTableLayout = (TableLayout) mRootView.findViewById(R.id.table_layout);
        mScheduleSwitch = (Switch) mRootView.findViewById(R.id.switch_enable_schedule);
    }

    private void setListener() {

        mScheduleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A save starts only when the switch moves away from the last state confirmed by
                // the server (mIsScheduleEnabled). Programmatic setChecked calls that match the
                // stored state, made after a load or a failed save, pass through without starting
                // another request.
                if (!mIsScheduleEnabled && isChecked) {
                    new SaveDSConfig(mContext, isChecked).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (mIsScheduleEnabled && !isChecked) {
                    new SaveDSConfig(mContext, isChecked).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public String getActionBarTitleString() {

        return mContext.getString(R.string.setting_download_schedule);
    }

    @Override
    public String getActionBarSubtitleString() {

        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {

        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.download_schedule, menu);
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {


    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                refreshData();
                break;
            case R.id.add_schedule:
                // Adding a schedule is only allowed once the server has reported scheduling as
                // enabled. The config is passed along when it has been loaded, and otherwise the
                // child fragment gets no arguments.
                if (mIsScheduleEnabled) {
                    AddScheduleFragment addScheduleFragment = new AddScheduleFragment();
                    if(mDsConfig!=null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ds_config_obj", mDsConfig);
                        addScheduleFragment.setArguments(bundle);
                    }
                    // The child fragment receives a static reference to this fragment so it can
                    // reach back to it, for example to refresh after saving.
                    AddScheduleFragment.scheduleFragment = mFragment;
                    mFragmentCallback.onSwitchChildFragment(addScheduleFragment,null);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.alert_downloads_schedule_not_enabled), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    @Override
    protected void deinit() {

    }

    @Override
    public boolean processBackPressed() {

        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement FragmentCallback, because switching to the child
            // fragment goes through it. The callback is cleared in onDetach, so it is null while
            // the fragment is detached.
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


    /**
     * Shows or hides the color legend and the schedule grid together.
     */
    private void toggleScheduleView(Boolean toggle) {

        if (toggle) {
            mRootView.findViewById(R.id.layout_color_codes).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.scrollView_download_schedule).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.layout_color_codes).setVisibility(View.GONE);
            mRootView.findViewById(R.id.scrollView_download_schedule).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a 25-row by 8-column grid from the schedule. Row 0 holds the blank corner and seven
     * day headers, and rows 1..24 hold one hour each. Column 0 holds the label, and columns 1..7
     * are colored by the schedule value. A null property leaves the existing table untouched.
     */
    private void createTable(DSGlobalProperty dsGlobalProperty) {

        if (dsGlobalProperty != null) {
            int column = 8;
            mTableLayout.removeAllViewsInLayout();
            List<List<String>> groupArray = Utility.getFormattedScheduleData(dsGlobalProperty);

            TableLayout tableLayout = mTableLayout;

            // Row 0 holds the day headers, rows 1..24 the hours; column 0 holds the hour labels
            for (int j = 0; j <= 24; j++) {

                TableRow row = new TableRow(mContext);
                for (int i = 0; i < column; i++) {

                    TextView t = new TextView(mContext);
                    t.setGravity(Gravity.CENTER_HORIZONTAL);
                    if (j == 0) {

                        switch (i) {
                            case 0:
                                t.setText(" ");
                                t.setBackgroundColor(0);
                                break;
                            case 1:
                                t.setText(mContext.getString(R.string.day_01));
                                t.setBackgroundColor(0);
                                break;
                            case 2:
                                t.setText(mContext.getString(R.string.day_02));
                                t.setBackgroundColor(0);
                                break;
                            case 3:
                                t.setText(mContext.getString(R.string.day_03));
                                t.setBackgroundColor(0);
                                break;
                            case 4:
                                t.setText(mContext.getString(R.string.day_04));
                                t.setBackgroundColor(0);
                                t.setBackgroundColor(0);
                                break;
                            case 5:
                                t.setText(mContext.getString(R.string.day_05));
                                t.setBackgroundColor(0);
                                break;
                            case 6:
                                t.setText(mContext.getString(R.string.day_06));
                                t.setBackgroundColor(0);
                                break;
                            case 7:
                                t.setText(mContext.getString(R.string.day_07));
                                t.setBackgroundColor(0);
                                break;
                        }

                    } else {

                        if(i==0){
                            t.setText("" + j);
                            t.setBackgroundColor(0);
                        }else {

                            int colorCode;
                            // The formatted data is indexed by [day column][hour row], with both
                            // using the same indices as the grid. So groupArray must have at least
                            // 8 lists with at least 25 entries each, or this throws
                            // IndexOutOfBounds. A non-numeric entry throws NumberFormatException.
                            String scheduleString = groupArray.get(i).get(j);
                            int scheduleInt = Integer.valueOf(scheduleString);
                            // 0 means no transfer, 1 means full speed and 2 means limited. Any
                            // other value is shown as full speed.
                            switch (scheduleInt) {
                                case 0:
                                    colorCode = mContext.getResources().getColor(R.color.noTransfer);
                                    break;
                                case 1:
                                    colorCode = mContext.getResources().getColor(R.color.fullSpeed);
                                    break;
                                case 2:
                                    colorCode = mContext.getResources().getColor(R.color.limited);
                                    break;
                                default:
                                    colorCode = mContext.getResources().getColor(R.color.fullSpeed);
                                    break;
                            }

                            t.setText(" ");
                            t.setBackgroundColor(colorCode);
                        }
                    }

                    row.addView(t);
                    // This works only after addView. The row assigns TableRow.LayoutParams to the
                    // child at that point, so the cast succeeds and the params are not null.
                    TableRow.LayoutParams params = (TableRow.LayoutParams) t.getLayoutParams();
                    params.column = i;
                    params.span = 1;
                    params.setMargins(2, 2, 2, 2);
                    params.width = TableRow.LayoutParams.MATCH_PARENT;
                    params.height = TableRow.LayoutParams.WRAP_CONTENT;
                    t.setLayoutParams(params);

                }
                tableLayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private class DownloadStationConfig extends AsyncTask<Void, Void, DSConfig> {

        private ProgressDialog m_progressDialog = null;
        private Context context = null;

        public DownloadStationConfig(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The progress dialog is bound to the context given in the constructor. onPostExecute
            // dismisses it only if it is still showing.
            m_progressDialog = ProgressDialog.show(context, mContext.getString(R.string.PleaseWait), mContext.getString(R.string.Progressing), true);
        }

        @Override
        protected DSConfig doInBackground(Void... params) {

            //GetDownloadStationConfiguration
            DSConfig config = null;
            if (mSettings != null) {
                QCL_Server server = GlobalSettingsApplication.mServer;
                DownloadStationWrapper ds = new DownloadStationWrapper(context, server);
                DownloadStationWrapperData dwData = new DownloadStationWrapperData();
                int mRet = ds.getDownloadStationConfig(dwData, new QtsHttpCancelController());
                // Only a return code of 0 is treated as success. Any other code yields null, which
                // onPostExecute reports as a connection failure.
                if (mRet == 0) {
                    config = dwData.getConfig();
                }
            }
            return config;
        }

        @Override
        protected void onPostExecute(DSConfig dsConfig) {

            super.onPostExecute(dsConfig);
            if (m_progressDialog != null && m_progressDialog.isShowing()) {
                m_progressDialog.dismiss();
            }

            // A null result covers both a missing mSettings and a non-zero return code from the
            // wrapper. Both are reported as a connection failure.
            if(dsConfig==null){

                Toast.makeText(context, mContext.getString(R.string.str_connection_failed), Toast.LENGTH_SHORT).show();
            }else {
                try {
                    mDsConfig = dsConfig;
                    // Any exception from reading the global property is caught below and only
                    // logged. The screen then keeps its earlier state, although mDsConfig has
                    // already been replaced.
                    mIsScheduleEnabled = mDsConfig.getGlobalProperty().isScheduleEnable();
                    if (mIsScheduleEnabled) {
                        toggleScheduleView(true);
                        mScheduleSwitch.setChecked(true);
                        createTable(mDsConfig.getGlobalProperty());
                    } else {
                        mScheduleSwitch.setChecked(false);
                        toggleScheduleView(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class SaveDSConfig extends AsyncTask<Void, Void, Boolean> {

        private Context context = null;
        private boolean isEnable = false;

        public SaveDSConfig(Context context, boolean isEnable) {

            this.context = context;
            this.isEnable = isEnable;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            //Save Download Station Configuration
            Boolean b = false;
            if (mSettings != null && mDsConfig != null) {
                // The flag is written into the shared mDsConfig before the request is sent, so the
                // object changes even if the save fails. The failure branch in onPostExecute puts
                // it back.
                mDsConfig.getGlobalProperty().setScheduleEnable(isEnable);
                QCL_Server server = GlobalSettingsApplication.mServer;
                DownloadStationWrapper ds = new DownloadStationWrapper(context, server);
                b = ds.setDownloadStationConfig(mDsConfig, new QtsHttpCancelController());
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

            super.onPostExecute(isSuccess);

            // Failure path: the server write failed, so the local schedule flag is set back to its
            // previous value and the switch is flipped back. The guard at 79/81 then sees no state
            // change, so flipping back does not start another save.
            if (isSuccess) {
                Toast.makeText(context, mContext.getString(R.string.message_downloads_schedule_saved_success), Toast.LENGTH_SHORT).show();
                //re-get downloadStation configuration
                if (isEnable) {

                    new DownloadStationConfig(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{

                    // After disabling, no reload is needed, so the confirmed state is updated here
                    // directly and the table is hidden.
                    mIsScheduleEnabled = false;
                    mScheduleSwitch.setChecked(false);
                    toggleScheduleView(false);
                }
            } else {
                Toast.makeText(context, mContext.getString(R.string.message_downloads_schedule_saved_fail), Toast.LENGTH_SHORT).show();
                if(mDsConfig!=null){
                    mDsConfig.getGlobalProperty().setScheduleEnable(!isEnable);
                }
                mScheduleSwitch.setChecked(!isEnable);
            }
        }
    }

    /**
     * This clears the grid right away, so stale rows are not shown during the reload. The table is
     * rebuilt only if the reloaded config still has scheduling enabled.
     */
    public void refreshData(){

		if(mTableLayout != null) {
			mTableLayout.removeAllViewsInLayout();
		}
	    new DownloadStationConfig(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
