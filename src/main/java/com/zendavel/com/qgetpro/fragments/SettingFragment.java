/*
 * Settings screen that restores three on/off preferences, shows the download folder picker and
 * shows the download schedule status of the connected server. init finds the views, attaches
 * listeners, restores the checkboxes from a private preferences file and, unless the server lacks
 * Hg support, starts a task that fills the folder spinner. Each checkbox change is written
 * straight back to preferences. The inner DownloadStationConfig task refreshes the schedule status
 * on every resume and on the refresh action. The Done action either returns to the main fragment
 * or posts the chosen folder to the server. The host activity must implement FragmentCallback,
 * which onAttach enforces.
 */
package com.zendavel.com.qgetpro.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.hghttputi.HgDownloadFolderSettingTask;
import com.zendavel.com.qgetpro.httputil.hghttputi.HgDownloadFolderTask;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.login.common.QgetBaseSlideMenuActivity;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSConfig;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SettingFragment extends QBU_BaseFragment implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Literal handed to HgDownloadFolderSettingTask in onDoneAction.
     */
    private static final String NONE = "none";

    private Activity mActivity = null;
    private View mRootView = null;

	private HgDownloadFolderTask mHgDownloadFolderTask = null;
	private GlobalSettingsApplication mSettings = null;
	private FragmentCallback mFragmentCallback = null;

	private Spinner mHgFolderSpinner = null;

	private CheckBox mCbAutoLogin = null; 
	private CheckBox mCbAutoDisplayLeftPanel = null;
	private CheckBox mCbDownloadNotification = null;

	private TextView mHgPathTextView = null;
	private TextView mHgRemindTextView = null;
	private TextView mDsSettingTextView = null;
	private TextView mHgSettingTextView = null;
	private TextView mScheduleStatus = null;
	private ProgressBar mProgressBarHG = null;

	private LinearLayout mDsContainerLayout;

	private SharedPreferences mPreferences;
    private SharedPreferences.Editor mPreferencesEdit;


	/**
	 * Call order matters: findViews must run before setListener and setPreferenceData because both
	 * use the fields it fills. setPreferenceData runs after the listeners are attached, so
	 * restoring a stored true fires onCheckedChanged, which writes the same value back. mSettings
	 * is dereferenced without a check, so the activity must be a QgetBaseSlideMenuActivity.
	 */
	@Override
    protected boolean init(ViewGroup containerView)
    {
	    mRootView = containerView;
        mActivity = getActivity();
        setHasOptionsMenu(true);
		// Same file and keys as saveSettingPreferenceData, so what this screen writes is what it
		// reads back next time.
		mPreferences = mActivity.getSharedPreferences("qfile_preferences",Context.MODE_PRIVATE);
		if (mActivity instanceof QgetBaseSlideMenuActivity) {
			mSettings = ((QgetBaseSlideMenuActivity)mActivity).getSettings();
		}

		findViews();
		setListener(); 
		// Refreshes the connectivity flag that is read on the next line and later by
		// refreshFolderSpinners, which does not refresh it.
		SystemConfig.updateNetworkInfo(mActivity);
		if (!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) {
			Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
		} 
		mHgFolderSpinner.setEnabled(false);

		// The Hg section is hidden only for a TV remote server without Hg support. If the layout
		// lacks that view, findViewById returns null, and the resulting exception is caught and
		// logged.
		if(mSettings.mServer!=null && mSettings.mServer.isTVRemoteServer() && mSettings.isNotSupportHappyGet){
			try {
				containerView.findViewById(R.id.linearlayout_hg).setVisibility(View.GONE);
			}catch (Exception e){
				DebugLog.log(e);
			}
		}

		setPreferenceData();

		// The folder task gets the spinner, path text and reminder text, and it reads from the Hg
		// read-folder value.
		if(!mSettings.isNotSupportHappyGet){
			mHgDownloadFolderTask = new HgDownloadFolderTask(mActivity, mHgFolderSpinner,mHgPathTextView, mSettings, mHgRemindTextView,null); 
			mHgDownloadFolderTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER,mSettings.getHappyGetReadDownloadFolder());
		}

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the schedule text is current after returning from
        // DownloadScheduleFragment.
        new DownloadStationConfig().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.settings;
    }

    @Override
    protected boolean hasFragmentOptionsMenu()
    {
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.settings_menu);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig)
    {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.settings_actions, menu);
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu)
    {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {

        // Done saves the folder choice, and refresh reloads the schedule status and the folder
        // list. Any other item returns false, so other handlers can take it.
        switch (item.getItemId())
        {
		case R.id.IDACTION_DONE:
			onDoneAction();
			return true;
		case R.id.IDACTION_REFRESH:
			refreshFolderSpinners();
			return true;
		default:
			return false;
		}
    }

    @Override
    public void onAttach(Context con){
        super.onAttach(con);
        try{
            // mFragmentCallback is used for navigation from the schedule row and the Done action.
            // A host that does not implement it fails here with a ClassCastException whose message
            // includes the context's description.
            mFragmentCallback = (FragmentCallback)con;
        }catch(ClassCastException e){
            throw new ClassCastException(con.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        mFragmentCallback = null;
    }

    /**
     * Makes each whole row a tap target by flipping its checkbox. setChecked then fires
     * onCheckedChanged, which persists the new value.
     */
    private View.OnClickListener ItemRowListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) 
        {
            switch(v.getId()){
                case R.id.layout_auto_login:
				mCbAutoLogin.setChecked(mCbAutoLogin.isChecked()?false:true);
				break;
				case R.id.layout_auto_display:
				mCbAutoDisplayLeftPanel.setChecked(mCbAutoDisplayLeftPanel.isChecked()?false:true);
				break;
				case R.id.layout_notify:
				mCbDownloadNotification.setChecked(mCbDownloadNotification.isChecked()?false:true);
				break;
				default:
				break;
			}
		}
	};

	@Override
	public boolean processBackPressed() {
		return false;
	}

    private void setPreferenceData()
    {
		// Each key defaults to false when it has never been saved.
		mCbAutoLogin.setChecked(mPreferences.getBoolean("is_auto_login_checked", false));
		mCbAutoDisplayLeftPanel.setChecked(mPreferences.getBoolean("auto_display_panel", false));
		mCbDownloadNotification.setChecked(mPreferences.getBoolean("notify_download", false));
	}
	private void findViews()
	{
		SimpleDateFormat date = new SimpleDateFormat("yy_MM_dd"); 
		Date dt = new Date();
		date.format(dt);

		mHgFolderSpinner = (Spinner) mRootView.findViewById(R.id.hg_folder_spinner);
		mHgPathTextView = (TextView)mRootView.findViewById(R.id.hgPathTextView);

		mHgRemindTextView = (TextView)mRootView.findViewById(R.id.hgRemindTextView);
		mHgRemindTextView.setVisibility(View.GONE);

		mProgressBarHG = (ProgressBar)mRootView.findViewById(R.id.progressBarHG);
		mProgressBarHG.setVisibility(View.GONE);

		mDsContainerLayout = (LinearLayout)mRootView.findViewById(R.id.setting_ds_layout_container);
		mCbAutoLogin = (CheckBox)mRootView.findViewById(R.id.setting_cb_autologin);
		mCbAutoDisplayLeftPanel = (CheckBox)mRootView.findViewById(R.id.setting_cb_autodisplay_panel);
		mCbDownloadNotification = (CheckBox)mRootView.findViewById(R.id.setting_cb_notify_notification);

		mDsSettingTextView = (TextView)mRootView.findViewById(R.id.setting_ds_header_title);
		mHgSettingTextView = (TextView)mRootView.findViewById(R.id.setting_hg_header_title);
		// The model name is appended to both section headers only when a server is known.
		// Otherwise the layout's own header text stays.
		if (mSettings.mServer!=null) {
			mDsSettingTextView.setText(getString(R.string.ds_status_title)+" - "+mSettings.mServer.getDisplayModelName());
			mHgSettingTextView.setText(getString(R.string.hg_status_title)+" - "+mSettings.mServer.getDisplayModelName());
		}
		mScheduleStatus = (TextView) mRootView.findViewById(R.id.tv_setting_schedule_status);
	}
    
	
	private void setListener()
	{

		mCbAutoLogin.setOnCheckedChangeListener(this);
		mCbAutoDisplayLeftPanel.setOnCheckedChangeListener(this);
		mCbDownloadNotification.setOnCheckedChangeListener(this);

        mRootView.findViewById(R.id.layout_auto_login).setOnClickListener(ItemRowListener);
        mRootView.findViewById(R.id.layout_auto_display).setOnClickListener(ItemRowListener);
        mRootView.findViewById(R.id.layout_notify).setOnClickListener(ItemRowListener);
        // The schedule row swaps in DownloadScheduleFragment through the host callback.
        mRootView.findViewById(R.id.layout_setting_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentCallback.onSwitchChildFragment(new DownloadScheduleFragment(),null);
            }
        });
	}

	private void onDoneAction(){
		// With no spinner selection (for example, before the folder list has loaded), nothing is
		// posted and the screen just goes back.
		if(mHgFolderSpinner.getSelectedItem()!=null){
			String hgFolderEncode = URLEncoder.encode(mHgFolderSpinner.getSelectedItem().toString());
			// A path text "/Download" splits into ["", "Download"], so index 1 is the current
			// folder. If it equals the encoded selection, nothing has changed and no request is
			// sent.
			String[] splitHgPath = mHgPathTextView.getText().toString().split("/");
			if(splitHgPath!=null && splitHgPath.length>1 && splitHgPath[1].equals(hgFolderEncode)){
				mFragmentCallback.backToMainFragment();
				return;
			}

			ArrayList<PostDataType> postAryList=new ArrayList<>();
			SimpleDateFormat date = new SimpleDateFormat("yy_MM_dd"); 
			Date dt = new Date();
			date.format(dt);
			
			DebugLog.log("getHappyGet2Version = "+mSettings.getHappyGet2Version());

			//post
			postAryList.add(new PostDataType(URLEncoder.encode("set[output_path]"),"/" + hgFolderEncode));
			postAryList.add(new PostDataType(URLEncoder.encode("set[playlist_name]"),"NoName"));
			// auto_playlist is "1" only when the encoded folder is exactly "home", and "0"
			// otherwise.
			if(hgFolderEncode.equals("home")){
				postAryList.add(new PostDataType(URLEncoder.encode("set[auto_playlist]"),"1"));
			}else{
				postAryList.add(new PostDataType(URLEncoder.encode("set[auto_playlist]"),"0"));
			}

			//convert list to array
			PostDataType[] postDataAry = new PostDataType[postAryList.size()];
			postAryList.toArray(postDataAry);

			// The dialog is shown before the task starts. The dialog and the host callback are
			// both passed to the task.
			ProgressDialog mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage(mActivity.getResources().getString(R.string.Progressing));
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();

			HgDownloadFolderSettingTask hd = new HgDownloadFolderSettingTask(mActivity, mSettings.getHappyGetWriteDownloadFolder(), mSettings,getActivity(), mDialog,NONE, mFragmentCallback);
			hd.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER,postDataAry);
		}else{
			mFragmentCallback.backToMainFragment();
		}
	}

	/**
	 * URLEncoder turns spaces into "+", so this rewrites them as "%20". For example, "My+Files"
	 * becomes "My%20Files". A string without "+" is returned unchanged.
	 */
	public static String replaceBlank(String str)
	{
		if(str.contains("+")){
			str = str.replace("+", "%20");
		}
		return str;
	}

	/**
	 * The Download Station section is hidden for firmware at or above 4.2.0 and shown otherwise.
	 * It needs mSettings.mServer to be non-null.
	 */
	private void checkNasForDSSetting(){
		if(isNasV4())
		{
			mDsContainerLayout.setVisibility(View.GONE);
		}
		else
		{
			mDsContainerLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every toggle, whether from the checkbox or its row, is saved at once. Auto-display also asks
	 * the slide-menu activity to refresh its state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId())
		{
			case R.id.setting_cb_autologin:
				saveSettingPreferenceData("is_auto_login_checked", isChecked);
				break;
			case R.id.setting_cb_autodisplay_panel:
				saveSettingPreferenceData("auto_display_panel", isChecked);
				if (mActivity instanceof QgetBaseSlideMenuActivity) {
					((QgetBaseSlideMenuActivity) mActivity).updateSlideMenuStatus();
				}
				break;
			case R.id.setting_cb_notify_notification:
				saveSettingPreferenceData("notify_download", isChecked);
				break;
			default:
				break;
		}

	}

	private boolean isNasV4()
	{
		// A result of 0 or more is treated as firmware 4.2.0 or newer. For example, "4.2.0" and
		// "4.3.1" both count as newer.
		int compareResult = Utility.versionCompare(mSettings.mServer.getFWversion(), "4.2.0");
		return compareResult >= 0;
	}

	private void refreshFolderSpinners()
	{
		// Runs only while the fragment is attached, since it uses mActivity and the views.
		if (isAdded())
		{
			// Uses the connectivity flag as last updated in init.
			if (!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION) {
				Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
			} else {

				new DownloadStationConfig().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				if(!mSettings.isNotSupportHappyGet)
				{
					// An AsyncTask instance can execute only once, so a fresh task is built. It is
					// skipped while a load is still running, to avoid two loads filling the same
					// spinner.
					if (mHgDownloadFolderTask.getStatus() != AsyncTask.Status.RUNNING) {
						mHgDownloadFolderTask = new HgDownloadFolderTask(mActivity, mHgFolderSpinner, mHgPathTextView, mSettings, mHgRemindTextView, null);
						mHgDownloadFolderTask.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER,mSettings.getHappyGetReadDownloadFolder());
					}
				}
			}
		}
	}

	private void saveSettingPreferenceData(String key,boolean id)
	{
		// apply updates the in-memory preferences at once and writes to disk in the background.
		mPreferencesEdit = mPreferences.edit();
		mPreferencesEdit.putBoolean(key, id);
		mPreferencesEdit.apply();
	}


	/**
	 * Fetches the Download Station config off the UI thread and shows the schedule status on the
	 * UI thread. The result is null when mSettings is missing or the wrapper returns a nonzero
	 * code.
	 */
	private class DownloadStationConfig extends AsyncTask<Void, Void, DSConfig>
	{
		@Override
		protected DSConfig doInBackground(Void... params) {
			DSConfig config=null;
			if(mSettings!=null)
			{
				DownloadStationWrapper dsWrapper = new DownloadStationWrapper(mActivity, mSettings.mServer);
				DownloadStationWrapperData dsData = new DownloadStationWrapperData();
				// A fresh cancel controller is created for each fetch and is never cancelled here.
				// A return code of 0 means success.
				int mRet = dsWrapper.getDownloadStationConfig(dsData, new QtsHttpCancelController());
				if (mRet == 0) {
					config = dsData.getConfig();
				}
			}
			return config;
		}

		@Override
		protected void onPostExecute(DSConfig dsConfig) {
			super.onPostExecute(dsConfig);
			// The status text is black for enabled and in the disabled colour for disabled. It
			// shows an unable-to-retrieve message, also in the disabled colour, when no config
			// came back.
			if(dsConfig!=null)
			{
				if(dsConfig.getGlobalProperty().isScheduleEnable())
				{
					mScheduleStatus.setText(mActivity.getString(R.string.setting_download_schedule_status_enabled));
					mScheduleStatus.setTextColor(mActivity.getResources().getColor(R.color.black));

				}
				else {
					mScheduleStatus.setText(mActivity.getString(R.string.setting_download_schedule_status_disabled));
					mScheduleStatus.setTextColor(mActivity.getResources().getColor(R.color.btn_txt_disable));

				}
			}
			else
			{
				mScheduleStatus.setText(mActivity.getString(R.string.alert_download_schedule_unable_to_retrieve_status));
				mScheduleStatus.setTextColor(mActivity.getResources().getColor(R.color.btn_txt_disable));
			}

		}
	}

}
