/*
 * Lets the user choose a weekday, a start hour and an end hour from 1 to 24, and an action, then
 * writes that choice into the matching day's schedule string of a Download Station config and
 * saves the config to the server. init reads the config from the fragment arguments, fills the
 * four rows with defaults and wires their clicks. Each row opens a dialog whose confirm updates
 * both a field and its text view. The options-menu add item checks the rows and starts
 * AddDownloadSchedule, which builds and saves the schedule on a worker thread, shows a toast,
 * refreshes the shared schedule list on success and returns to the previous fragment.
 */
package com.zendavel.com.qgetpro.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.login.common.QgetBaseSlideMenuActivity;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSConfig;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

/**
 * <p>This Fragment is used to add a new download schedule to the Download Station config.</p>
 */
public class AddScheduleFragment extends QBU_BaseFragment implements View.OnClickListener {
    View          mRootView                = null;
    private Context       mContext                 = null;
    private FragmentCallback mFragmentCallback        = null;
    /**
     * Static, so one value is shared by every instance; when it holds a DownloadScheduleFragment,
     * a successful save calls its refreshData.
     */
    public static Fragment  scheduleFragment         = null;
    /**
     * Hours of the day in the range 1 to 24; the defaults 1 and 24 cover the whole day.
     */
    int mStartTimeVal = 1, mEndTimeVal = 24;
    TextView mDayTextView, mStartTimeTextView, mEndTimeTextView, mActionTextView;
    /**
     * Passed to showNumberPicker so setTimeValue knows which hour the picked value belongs to.
     */
    final int mActionStartTime = 0,  mActionEndTime= 1;
    /**
     * Each holds the value picked from a value array and is also used as an index into the
     * matching name array and list rows, so every entry in a value array must be a valid index
     * there.
     */
    int mPosScheduleDay = 0, mPosScheduleAction = 0;
    /**
     * Comes from the arguments under "ds_config_obj"; without it, saving does nothing and the
     * failure toast is shown.
     */
    private DSConfig mDsConfig = null;
    private GlobalSettingsApplication mSettings = null;
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.add_download_schedule;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
     return true;
    }

    /**
     * mRootView and mContext are set before initViews and setListener because both read them.
     */
    @Override
    protected boolean init(ViewGroup v) {
        mRootView = v;
        mContext = getActivity();
        // The host activity must be a QgetBaseSlideMenuActivity or this cast throws
        // ClassCastException.
        mSettings = ((QgetBaseSlideMenuActivity)getActivity()).getSettings();
        Bundle bundle = getArguments();
        if(bundle!=null){
            mDsConfig = (DSConfig) bundle.getSerializable("ds_config_obj");
        }
        initViews();
        setListener();
        return true;
    }

    private void initViews(){
        mDayTextView = (TextView) mRootView.findViewById(R.id.tv_add_schedule_day);
        mStartTimeTextView = (TextView) mRootView.findViewById(R.id.tv_add_schedule_start_time);
        mEndTimeTextView = (TextView) mRootView.findViewById(R.id.tv_add_schedule_end_time);
        mActionTextView = (TextView) mRootView.findViewById(R.id.tv_add_schedule_action);
        // The rows start at position 0 of the day and action name lists and at hours 1 and 24.
        mDayTextView.setText(mContext.getResources().getStringArray(R.array.select_schedule_day_list)[mPosScheduleDay]);
        mStartTimeTextView.setText(String.valueOf(mStartTimeVal));
        mEndTimeTextView.setText(String.valueOf(mEndTimeVal));
        mActionTextView.setText(mContext.getResources().getStringArray(R.array.select_schedule_action_list)[mPosScheduleAction]);
    }
    
    private void setListener(){
        mRootView.findViewById(R.id.container_day_row).setOnClickListener(this);
        mRootView.findViewById(R.id.container_start_time_row).setOnClickListener(this);
        mRootView.findViewById(R.id.container_end_time_row).setOnClickListener(this);
        mRootView.findViewById(R.id.container_action_row).setOnClickListener(this);
    }

    /**
     * Dispatches a tap on one of the four rows to its picker dialog; any other view is ignored.
     */
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.container_day_row:
			showDaySelectionDialogue();
			break;
		case R.id.container_start_time_row:
			showNumberPicker(getString(R.string.download_schedule_start_time), mStartTimeVal, mActionStartTime);
			break;
		case R.id.container_end_time_row:
			showNumberPicker(getString(R.string.download_schedule_end_time), mEndTimeVal, mActionEndTime);
			break;
		case R.id.container_action_row:
		    showSelectScheduleActionDialogue();
			break;

		default:
			break;
		}
	}

    /**
     * The picker opens at the row's current hour within 1 to 24; the dialog cannot be cancelled
     * from outside, so only its buttons close it, and only OK passes the value on.
     */
    private void showNumberPicker(String title, int value, final int timeAction) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setTitle(title);
		// Create NumberPicker dynamically
		final NumberPicker picker = new NumberPicker(mContext);
		picker.setMinValue(1);
		picker.setMaxValue(24);
		picker.setValue(value);
		FrameLayout parent = new FrameLayout(mContext);
		parent.addView(picker,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER));	
		builder.setView(parent);

		// Set Negetive Button
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// Set Positive Button		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setTimeValue(picker.getValue(), timeAction);
			}
		});

		Dialog dialog = builder.create();
		// Keeps the soft keyboard hidden when the dialog window takes focus, so the picker's text
		// field does not raise it.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dialog.show();
	}
    
    /**
     * Any timeAction other than mActionStartTime updates the end hour; no ordering check is made
     * here, since addNewSchedule compares the two hours.
     */
    private void setTimeValue(final int selectedVal, int timeAction){
		if(timeAction == mActionStartTime){
			mStartTimeVal = selectedVal;
			getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStartTimeTextView.setText(String.valueOf(selectedVal));
                }
            });
		}else{
			mEndTimeVal = selectedVal;
			getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEndTimeTextView.setText(String.valueOf(selectedVal));
                }
            });
		}
	}
    
    /**
     * Shows the day names as a single-choice list in a custom dialog layout; if the inflater, view
     * or list cannot be found, no dialog appears and nothing changes.
     */
    private void showDaySelectionDialogue(){
        final String[] dayNames = mContext.getResources().getStringArray(R.array.select_schedule_day_list);
        final int[] dayValues  = mContext.getResources().getIntArray(R.array.select_schedule_day_value_list);;
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, dayNames);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.hd_filter_selection, null);
            if (view != null) {
                final ListView listView = (ListView) view.findViewById(R.id.list);
                if (listView != null) {
                    listView.setAdapter(arrayAdapter);
                    // Pre-checks the current choice so confirming without a change keeps it.
                    listView.setItemChecked(mPosScheduleDay, true);
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.each_week).setCancelable(true).setView(view);
                    final android.support.v7.app.AlertDialog filterTypeDialog = builder.create();
                    filterTypeDialog.setCanceledOnTouchOutside(true);
                    filterTypeDialog.show();
                    view.findViewById(R.id.filterconfirm).setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            filterTypeDialog.dismiss();
                            // The picked row's entry in the value array is stored, and that value
                            // then picks the label, so with day values 0..6, picking the third row
                            // stores 2 and shows dayNames[2].
                            mPosScheduleDay = dayValues[listView.getCheckedItemPosition()];
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDayTextView.setText(dayNames[mPosScheduleDay]);
                                }
                            });
                        }});
    
                    // Cancel, the back key or a tap outside close the dialog and leave the day
                    // unchanged.
                    view.findViewById(R.id.filtercancel).setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            filterTypeDialog.dismiss();
                        }});
                }
            }
        }
    }
    
    /**
     * Same dialog pattern as the day picker, over the action name and value arrays, with the same
     * rule that values double as indexes.
     */
    private void showSelectScheduleActionDialogue() {
        final String[] actionTypeName = mContext.getResources().getStringArray(R.array.select_schedule_action_list);
        final int[] actionTypeValues  = mContext.getResources().getIntArray(R.array.select_schedule_action_value_list);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, actionTypeName);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.hd_filter_selection, null);
            if (view != null) {
                final ListView listView = (ListView) view.findViewById(R.id.list);
                if (listView != null) {
                    listView.setAdapter(arrayAdapter);
                    listView.setItemChecked(mPosScheduleAction, true);
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.download_schedule_action).setCancelable(true).setView(view);
                    final android.support.v7.app.AlertDialog filterTypeDialog = builder.create();
                    filterTypeDialog.setCanceledOnTouchOutside(true);
                    filterTypeDialog.show();
                    view.findViewById(R.id.filterconfirm).setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            filterTypeDialog.dismiss();
                            mPosScheduleAction = actionTypeValues[listView.getCheckedItemPosition()];
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mActionTextView.setText(actionTypeName[mPosScheduleAction]);
                                }
                            });
                        }});
    
                    view.findViewById(R.id.filtercancel).setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            filterTypeDialog.dismiss();
                        }});
                }
            }
        }
    }
    
	@Override
	protected void deinit() {
	    
	}

    @Override
    public String getActionBarTitleString() {
        return this.getString(R.string.new_schedule);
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
        inflater.inflate(R.menu.add_download_schedule, menu);
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    /**
     * Returns true only for the add item so the menu event is consumed; other items return false
     * and are left to other handlers.
     */
    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId()){
            case R.id.add_new_schedule:
                addNewSchedule();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
    
    private void addNewSchedule(){
        // If any row is empty, nothing happens and no message is shown.
        if(!(TextUtils.isEmpty(mDayTextView.getText().toString()) || TextUtils.isEmpty(mStartTimeTextView.getText().toString())
            || TextUtils.isEmpty(mEndTimeTextView.getText().toString()) || TextUtils.isEmpty(mActionTextView.getText().toString()))){
            int scheduleStartTime = Integer.valueOf(mStartTimeTextView.getText().toString());
            int scheduleEndTime = Integer.valueOf(mEndTimeTextView.getText().toString());           
            // Equal hours are accepted as a single hour; start 5 and end 3 gives the warning toast
            // and nothing is saved.
            if (scheduleStartTime > scheduleEndTime){
                Toast.makeText(mContext, getString(R.string.alert_download_schedule_start_time_greater_end_time), Toast.LENGTH_LONG).show();
            }else {
                // The thread pool executor lets this save run alongside other AsyncTasks instead
                // of waiting in the serial queue.
                new AddDownloadSchedule(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }            
        } 
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    /**
     * The host must implement FragmentCallback, which onPostExecute uses to go back; any other
     * host makes attach fail with ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mFragmentCallback = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()+ " must implement OnHeadlineSelectedListener");            
        }
    }
    
    /**
     * Maps the shown day and action text back to their numbers, rewrites that day's schedule
     * string and stores it in mDsConfig, returning the same object. Each character stands for one
     * hour, with hour i at index i-1. Hours from start to end inclusive get the action value, and
     * the rest keep their old characters. For example, start 2, end 4, action 1 and an old string
     * "000000" give "011100". The loop runs only over the old string's length, so hours past its
     * end are never written.
     */
    private DSConfig getScheduleObject(){
        int scheduleDay = Utility.getDayOfWeek(mDayTextView.getText().toString(), mContext);
        int scheduleStartTime = Integer.valueOf(mStartTimeTextView.getText().toString());
        int scheduleEndTime = Integer.valueOf(mEndTimeTextView.getText().toString());
        int scheduleAction = Utility.getScheduleActionType(mActionTextView.getText().toString(), mContext);
        DebugLog.log("Day :"+scheduleDay+" start Time: "+scheduleStartTime+" End time: "+scheduleEndTime+" action:"+scheduleAction);
        StringBuilder sb = new StringBuilder();
        String lastScheduleString = mDsConfig.getGlobalProperty().getSchedule(scheduleDay);
        
        for (int i = 1; i <= lastScheduleString.length(); i++){
            if (scheduleStartTime <= i && i <= scheduleEndTime ){
                sb.append(scheduleAction);
            }else{
                sb.append(lastScheduleString.charAt(i-1));
            }
        }
        mDsConfig.getGlobalProperty().setSchedule(scheduleDay, sb.toString());
        DebugLog.log("Modified Schedule:"+sb.toString());
        return mDsConfig;
    }
    
    /**
     * An inner, non-static class, so it reads the fragment's fields and views and uses isAdded and
     * getString.
     */
    private class AddDownloadSchedule extends AsyncTask<Void, Void, Boolean>{
        private Context context = null;
        public AddDownloadSchedule(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            // Without settings or a config the result stays false and only the failure path runs.
            if(mSettings!=null && mDsConfig!=null){
                DSConfig updatedObject = getScheduleObject();
                DownloadStationWrapper dsWrapper = new DownloadStationWrapper(this.context,  GlobalSettingsApplication.mServer);
                result=dsWrapper.setDownloadStationConfig(updatedObject, new QtsHttpCancelController());
            }
            return result;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // getString needs the fragment to be attached, so when it is not, the message stays
            // empty.
            String message = "";
            if(isSuccess){
                if(scheduleFragment!=null && scheduleFragment instanceof DownloadScheduleFragment){
                    ((DownloadScheduleFragment)scheduleFragment).refreshData();
                }
                if(isAdded()){
                    message = getString(R.string.message_downloads_schedule_add_success);
                }
            } else {
                if(isAdded()){
                    message = getString(R.string.message_downloads_schedule_add_fail);
                }
            }
            Toast.makeText(this.context,message, Toast.LENGTH_SHORT).show();
            // Runs after success and failure alike, so the user always returns to the previous
            // screen.
            mFragmentCallback.backToPreviousFragment();
        }
    }
}
