/*
 * Screen for adding one weekly download-schedule entry: the user picks a day, a start hour, an end
 * hour and an action. init reads the host's settings and a DSConfig from the arguments, then fills
 * the four rows and wires their clicks. Pickers and choice dialogs update the row texts. The
 * menu's add item validates those texts and starts AddDownloadSchedule, which rewrites that day's
 * hours in the config in the background and sends it to the server. On completion it toasts,
 * refreshes the schedule list when one is set, and goes back.
 */
package com.zendavel.com.qgetpro.content;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.DefineValue;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSConfig;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.debugtools.DebugLog;

public class AddScheduleFragment extends QBU_BaseFragment implements View.OnClickListener{

    private Context mContext =null;
    private FragmentCallback mFragmentCallback = null;
    /**
     * Read only after a successful save, to refresh that list; nothing in this class assigns it,
     * so it stays null unless set from outside.
     */
    public static Fragment scheduleFragment = null;

    TextView mDayTextView = null;
    TextView mStartTimeTextView = null;
    TextView mEndTimeTextView = null;
    TextView mActionTextView = null;
    View mRootView = null;
    /**
     * Start ranges from 0 to 23 and end from 1 to 24; the end hour is exclusive when the schedule
     * is rewritten, so the defaults 0 and 24 cover the whole day.
     */
    int mStartTimeVal = 0;
    int mEndTimeVal = 24;
    /**
     * Tags passed to showNumberPicker and setTimeValue to tell the start-hour picker from the
     * end-hour one.
     */
    final int mActionStartTime = 0;
    final int mActionEndTime = 1;
    /**
     * Positions into the day and action name arrays; both start at 0, the first entry of each
     * list.
     */
    int mPosScheduleDay = 0;
    int mPosScheduleAction = 0;
    /**
     * Without this config, or without mSettings, the background save returns false and the user
     * sees the failure message.
     */
    private DSConfig mDsConfig = null;

    private GlobalSettingsApplication mSettings = null;

    @Override
	protected int getIdFragmentContentLayout() {
		return R.layout.add_download_schedule;
	}

	@Override
	public String getActionBarTitleString() {
		return getString(R.string.add_schedule);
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
		inflater.inflate(R.menu.add_download_schedule, menu);
	}

	@Override
	protected void doPrepareOptionsMenu(Menu menu) {
	}

	@Override
	protected boolean doOptionsItemSelected(MenuItem item) {
		// Only the add item is handled here; returning false for any other item leaves it to the
		// base class or host.
		switch (item.getItemId()) {
		case R.id.add_new_schedule:
			addNewSchedule();
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	protected void doConfigurationChanged(Configuration newConfig) {
    }

	@Override
	protected void deinit() {
	}

	@Override
	protected boolean init(ViewGroup viewGroup) {
        mRootView = viewGroup;
		FragmentActivity activity = getActivity();
		mContext = activity;
        // Settings come from whichever of the two host activities is present; any other host
        // leaves mSettings null.
        if (activity instanceof SettingActivity) {
            mSettings =((SettingActivity)activity).getSettings();
        }else if (activity instanceof QgetBaseSlideMenuActivity) {
            mSettings = ((QgetBaseSlideMenuActivity) activity).getSettings();
        }

        Bundle bundle = getArguments();
        if(bundle !=null){
            mDsConfig = (DSConfig) bundle.getSerializable(DefineValue.KEY_DS_CONFIG_OBJ);
        }

        initViews();
        setListener();
		return true;
	}
    /**
     * Shows the default selections; the arrays are indexed by the current positions, so they must
     * not be empty.
     */
    private void initViews() {

        mDayTextView = (TextView) mRootView.findViewById(R.id.tv_add_schedule_day);
        mStartTimeTextView = (TextView) mRootView.findViewById(R.id.tv_add_schedule_start_time);
        mEndTimeTextView = (TextView) mRootView.findViewById(R.id.tv_add_schedule_end_time);
        mActionTextView = (TextView) mRootView.findViewById(R.id.tv_add_schedule_action);
		mDayTextView.setText(mContext.getResources().getStringArray(R.array.select_schedule_day_list)[mPosScheduleDay]);
        mStartTimeTextView.setText(String.valueOf(mStartTimeVal));
        mEndTimeTextView.setText(String.valueOf(mEndTimeVal));
        mActionTextView.setText(mContext.getResources().getStringArray(R.array.select_schedule_action_list)[mPosScheduleAction]);

    }
    private void setListener() {
        mRootView.findViewById(R.id.container_day_row).setOnClickListener(this);
        mRootView.findViewById(R.id.container_start_time_row).setOnClickListener(this);
        mRootView.findViewById(R.id.container_end_time_row).setOnClickListener(this);
        mRootView.findViewById(R.id.container_action_row).setOnClickListener(this);
    }
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.container_day_row:
                showChoiceDialog(v.getId());
                break;
            case R.id.container_action_row:
                showChoiceDialog(v.getId());
                break;
            case R.id.container_start_time_row:
				showNumberPicker(getString(R.string.download_schedule_start_time), mStartTimeVal, mActionStartTime);
                break;
            case R.id.container_end_time_row:
				showNumberPicker(getString(R.string.download_schedule_end_time), mEndTimeVal, mActionEndTime);
                break;
        }
    }
    /**
     * The end picker's lower bound is one past the start hour shown on screen, so an end at or
     * before the start can't be chosen: with start 8 it offers 9 to 24. NumberPicker clamps
     * setValue to its range, so a stale default of 5 shows as 9. The catch covers parsing the
     * start text.
     */
    private void showNumberPicker(String dialogTitleText, int dialogDefaultValue, final int timeAction){
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(dialogTitleText);
            final NumberPicker picker = new NumberPicker(mContext);
            if(timeAction == mActionStartTime){
                picker.setMinValue(0);
                picker.setMaxValue(23);
            }else{
                picker.setMinValue(Integer.valueOf(mStartTimeTextView.getText().toString()) + 1);
                picker.setMaxValue(24);
            }
            picker.setValue(dialogDefaultValue);
            FrameLayout pickerContainer = new FrameLayout(mContext);
            pickerContainer.addView(picker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            dialogBuilder.setView(pickerContainer);
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    setTimeValue(picker.getValue(), timeAction);
                }
            });
            Dialog dialog = dialogBuilder.create();
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.show();
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    /**
     * If the new start is at or past the displayed end, the end text moves to one hour later: with
     * end 5 and a new start of 8, the end shows 9. Only the text is moved, and the save reads the
     * texts, not these fields.
     */
    private void setTimeValue(final int selectedVal, final int timeAction){
        try {
			if (timeAction == mActionStartTime) {
				mStartTimeVal = selectedVal;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mStartTimeTextView.setText(String.valueOf(selectedVal));
						if (Integer.valueOf(mEndTimeTextView.getText().toString()) <= selectedVal) {
							mEndTimeTextView.setText(String.valueOf(selectedVal + 1));
						}
					}
				});

			} else {
				mEndTimeVal = selectedVal;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mEndTimeTextView.setText(String.valueOf(selectedVal));
					}
				});
			}
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The tapped position is mapped through the matching value array. That value then serves as
     * the name index and as the next dialog's checked position. Each value list must hold valid
     * positions in its name list for the label and the preselection to line up.
     */
    private void showChoiceDialog(final int viewId){
		final String[] dayName = mContext.getResources().getStringArray(R.array.select_schedule_day_list);
        final int[] dayValue = mContext.getResources().getIntArray(R.array.select_schedule_day_value_list);

        final String[] actionTypeName = mContext.getResources().getStringArray(R.array.select_schedule_action_list);
        final int[] actionTypeValue = mContext.getResources().getIntArray(R.array.select_schedule_action_value_list);

		String dialogTitle = null;
		int checkedItem = 0;
		String[] itemValues = null;

        if (viewId == R.id.container_day_row) {
            dialogTitle= mContext.getResources().getString(R.string.each_week);
			checkedItem = mPosScheduleDay;
			itemValues = dayName;
        }else if (viewId == R.id.container_action_row) {
            dialogTitle= mContext.getResources().getString(R.string.download_schedule_action);
			checkedItem = mPosScheduleAction;
			itemValues = actionTypeName;
        }else{
			// Any other view id shows no dialog.
			return;
		}
		
		QBU_DialogManagerV2.showSingleChoiceDialog(mContext, dialogTitle,
			itemValues, checkedItem, null,
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (viewId == R.id.container_day_row) {
						mPosScheduleDay = dayValue[which];
						mDayTextView.setText(dayName[mPosScheduleDay]);
					} else if (viewId == R.id.container_action_row) {
						mPosScheduleAction = actionTypeValue[which];
						mActionTextView.setText(actionTypeName[mPosScheduleAction]);
					}
				}
			},
			null
		);
    }
    /**
     * Does nothing if any row is empty. A start later than the end is refused with a toast, but
     * equal hours pass this check. The save runs on the thread pool so the network call stays off
     * the UI thread.
     */
    private void addNewSchedule(){
        if(!TextUtils.isEmpty(mDayTextView.getText().toString())
                && !TextUtils.isEmpty(mStartTimeTextView.getText().toString())
                && !TextUtils.isEmpty(mEndTimeTextView.getText().toString())
                && !TextUtils.isEmpty(mActionTextView.getText().toString())) {
            if (Integer.valueOf(mStartTimeTextView.getText().toString()) > Integer.valueOf(mEndTimeTextView.getText().toString())) {
                Toast.makeText(mContext, getString(R.string.alert_download_schedule_start_time_greater_end_time), Toast.LENGTH_LONG).show();
            }else {
                new AddDownloadSchedule(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host must implement FragmentCallback, which onPostExecute later uses to go back;
			// otherwise attaching fails with a ClassCastException.
			mFragmentCallback = (FragmentCallback) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
		}
	}
    @Override
    public boolean processBackPressed() {
        // Returning false leaves back handling to the host.
        return false;
    }

    /**
     * Sends the rebuilt config in the background and reports the outcome on the UI thread.
     */
    private class AddDownloadSchedule extends AsyncTask<Void, Void, Boolean>{
        private Context context;
        public AddDownloadSchedule(Context context){
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
			if(mSettings!=null && mDsConfig !=null ){
				DSConfig config = getScheduleObject();
				// The task's result is the server update's result, sent through the singleton
				// wrapper for the current server with a fresh cancel controller.
				return DownloadStationWrapper.getSingleton(context,GlobalSettingsApplication.mServer).setDownloadStationConfig(config,new QtsHttpCancelController());
			}else{
				return false;
			}
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            String message = "";
            // getString needs an attached fragment, so the message is only loaded while the
            // fragment is added; otherwise the toast shows empty text. The screen goes back in
            // either case.
            if (result) {
                 if(scheduleFragment !=null && scheduleFragment instanceof  DownloadScheduleFragment){
                    ((DownloadScheduleFragment)scheduleFragment).refreshData();
                }
                if(AddScheduleFragment.this.isAdded())
                message = getString(R.string.message_downloads_schedule_add_success);
            } else {
                if(AddScheduleFragment.this.isAdded())
                message =getString(R.string.message_downloads_schedule_add_fail);
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            mFragmentCallback.backToPreviousFragment();
        }
    }
    /**
     * Rewrites one day's schedule inside mDsConfig and returns that same object, with day and
     * action resolved from the displayed labels. Each index of the day string is taken as an hour.
     * Example: a string of 24 '1's with start 2, end 5 and action 0 becomes "11000" followed by
     * nineteen '1's. Hours past the string's length are never added. The action is appended as
     * decimal text, so one character per slot holds only for actions 0 to 9.
     */
    private DSConfig getScheduleObject(){

        int day = Utility.getDayOfWeek(mDayTextView.getText().toString(),mContext);
        int startTime = Integer.valueOf(mStartTimeTextView.getText().toString());
        int endTime = Integer.valueOf(mEndTimeTextView.getText().toString());
        int action = Utility.getScheduleActionType(mActionTextView.getText().toString(),mContext);
        DebugLog.log("Day :" + day + " start Time: " + startTime + " End time: " + endTime + " action:"+action);
        String org = mDsConfig.getGlobalProperty().getSchedule(day);
        StringBuilder sb = new StringBuilder();
        // Overwrite the hourly slots in [startTime, endTime) with the chosen action
        for(int i = 0; i< org.length(); i++){
            if(i >= startTime && i< endTime){
                sb.append(action);
            }else{
                sb.append(org.charAt(i));
            }
        }
        mDsConfig.getGlobalProperty().setSchedule(day,sb.toString());
        DebugLog.log("Modified Schedule:"+sb.toString());
        return mDsConfig;
    }
}
