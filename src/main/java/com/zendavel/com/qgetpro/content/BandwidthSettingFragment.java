/*
 * Shows and edits one group of download station settings, chosen by the integer "type" argument.
 * init reads that type, takes the settings holder from the hosting activity, and builds the rows
 * for that group, hiding the rest. It then starts a background fetch whose result is stored in
 * mDsConfig and copied into the fields. Tapping a selector row opens a single-choice dialog that
 * writes the chosen label back into its text view. On back press a second task compares the fields
 * with mDsConfig, writes any changed group into it and sends the whole config to the server.
 */
package com.zendavel.com.qgetpro.content;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSBTProperty;
import com.zendavel.qdk.qtshttp.downloadstation.DSConfig;
import com.zendavel.qdk.qtshttp.downloadstation.DSDownloadProperty;
import com.zendavel.qdk.qtshttp.downloadstation.DSRSSProperty;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;

public class BandwidthSettingFragment extends QBU_BaseFragment implements  View.OnClickListener {
	private Context mContext = null;
	private GlobalSettingsApplication mSettings;
	/**
	 * Null until a fetch succeeds; the save task sends nothing while it is null, and
	 * hasConfigChanged patches this same object before it is sent.
	 */
	private DSConfig mDsConfig = null;
	/**
	 * Stays -1 when the fragment has no arguments; then no rows are configured, no fetch starts
	 * and the action bar title is null.
	 */
	private int mBandWidthType = -1;
	private TextView mMaxConcurrentDownloadValueTxtView = null;
	private EditText mMaxUploadRateValueTxtView = null;
	private EditText mMaxDownloadRateValueTxtView = null;
	private EditText mMaxUploadRatePerTorrentValueTxtView = null;
	private EditText mMaxNumberConnectionsValueTxtView = null;
	private EditText mMaxNumberConnectPeerPerTorrentValue = null;
	private EditText mShareRatioValueTxtView = null;
	private TextView mShareTimeValueTxtView = null;
	private SwitchCompat mEnableRss = null;
	private TextView mCheckRssUpdateTxtView = null;

	/**
	 * Built for every type except RSS; entry i is the text of i + 1, so a count of n sits at index
	 * n - 1.
	 */
	private String[] mMaxDownloadConcurrentDisplayStringList;
	/**
	 * Label list paired by index with the minute values in mShareTimeValuesList; both are built
	 * only for the BT type, and the shown label is the only record of the choice.
	 */
	private String[] mShareTimeDisplayStringList;
	private int[] mShareTimeValuesList;

	/**
	 * Paired by index with mCheckRssUpdateValuesList, in the same way as the share time lists, and
	 * built only for the RSS type.
	 */
	private String[] mCheckRssUpdateDisplayStringList;
	private int[] mCheckRssUpdateValuesList;

	public BandwidthSettingFragment() {
	}

	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.bandwidth_setting_layout;
	}

	@Override
	protected void deinit() {

	}

	@Override
	protected boolean init(ViewGroup layout) {
		mContext = getActivity();
		Bundle bundle = getArguments();
		// Without arguments nothing is bound and no fetch runs, yet init still reports success.
		if(bundle != null){
			mBandWidthType = bundle.getInt("type");
			// If the host is neither activity type, mSettings stays null and the fetch yields
			// null, which shows the connection failed toast.
			if (mContext instanceof SettingActivity) {
				mSettings = ((SettingActivity) mContext).getSettings();
			} else if (mContext instanceof QgetBaseSlideMenuActivity) {
				mSettings = ((QgetBaseSlideMenuActivity) mContext).getSettings();
			}
			// Views and label lists are set up first, so they already exist when onPostExecute
			// looks up positions in them.
			initViews(layout);
			new DownloadStationConfig(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return true;
	}

	private void initViews(ViewGroup layout) {
		// Every row is looked up for every type; the branches below decide which stay visible and
		// which get click listeners.
		View lineupLimitLayout = layout.findViewById(R.id.bandwidth_limit_layout);
		View maxConcurrentDownloadLayout = layout.findViewById(R.id.max_concurrent_download_layout);
		maxConcurrentDownloadLayout.setOnClickListener(this);
		View maxUploadRateLayout = layout.findViewById(R.id.max_upload_rate_layout);
		View maxDownloadRateLayout = layout.findViewById(R.id.max_download_rate_layout);
		TextView maxDownloadRateTitle = (TextView)layout.findViewById(R.id.max_download_rate_title);
		// The title gets the size unit per second and a note that 0 means unlimited, all from
		// string resources.
		maxDownloadRateTitle.setText(mContext.getResources().getString(R.string.bandwidth_max_download_rate)+"("+ mContext.getResources().getString(R.string.qcl_str_size_kb)+"/s)" + " [0:" + mContext.getResources().getString(R.string.unlimited) +"]");
		View maxUploadRatePerTorrentLayout = layout.findViewById(R.id.max_upload_rate_per_torrent_layout);
		View maxNumberConnectionsLayout = layout.findViewById(R.id.max_number_connections_layout);
		View maxNumberConnectPeerPerTorrentLayout = layout.findViewById(R.id.max_number_connect_peer_per_torrent_layout);
		View seedingPreferenceLayout = layout.findViewById(R.id.seeding_preference_layout);
		View shareRatioLayout = layout.findViewById(R.id.share_ratio_layout);
		TextView shareRatioTitle = (TextView)layout.findViewById(R.id.share_ration_title);
		shareRatioTitle.setText(mContext.getResources().getString(R.string.bt_share_ratio)+" (%)");
		View shareTimeLayout = layout.findViewById(R.id.share_time_layout);
		shareTimeLayout.setOnClickListener(this);
		View enableRssLayout = layout.findViewById(R.id.enable_rss_layout);
		mEnableRss = (SwitchCompat)layout.findViewById(R.id.enable_rss_value);
		View checkRssUpdateLayout = layout.findViewById(R.id.check_rss_update_layout);
		mCheckRssUpdateTxtView = (TextView)layout.findViewById(R.id.check_rss_update_value);

		mMaxConcurrentDownloadValueTxtView = (TextView)layout.findViewById(R.id.max_concurrent_download_value);
		mMaxUploadRateValueTxtView = (EditText)layout.findViewById(R.id.max_upload_rate_value);
		mMaxDownloadRateValueTxtView = (EditText)layout.findViewById(R.id.max_download_rate_value);
		mMaxUploadRatePerTorrentValueTxtView = (EditText)layout.findViewById(R.id.max_upload_rate_per_torrent_value);
		mMaxNumberConnectionsValueTxtView = (EditText)layout.findViewById(R.id.max_number_connections_value);

		mMaxNumberConnectPeerPerTorrentValue = (EditText)layout.findViewById(R.id.max_number_connect_peer_per_torrent_value);
		mShareRatioValueTxtView = (EditText)layout.findViewById(R.id.share_ration_value);
		mShareTimeValueTxtView = (TextView)layout.findViewById(R.id.share_time_value);

		// 1: HTTP, 2: FTP, 3: BT, 4: RSS
		if(mBandWidthType!=4){
			mMaxDownloadConcurrentDisplayStringList = new String[30];
			// Gives the 30 choices 1 to 30 for the concurrent download dialog.
			for (int i =0; i<mMaxDownloadConcurrentDisplayStringList.length; i++){
				mMaxDownloadConcurrentDisplayStringList[i] = String.valueOf((i + 1));
			}
		}

		// HTTP and FTP keep only the concurrent download and download rate rows visible.
		if(mBandWidthType == 2
				||mBandWidthType == 1){
			lineupLimitLayout.setVisibility(View.GONE);
			maxConcurrentDownloadLayout.setBackgroundColor(getResources().getColor(R.color.white));
			maxUploadRateLayout.setVisibility(View.GONE);
			maxDownloadRateLayout.setBackgroundColor(getResources().getColor(R.color.white));
			maxUploadRatePerTorrentLayout.setVisibility(View.GONE);
			maxNumberConnectionsLayout.setVisibility(View.GONE);
			maxNumberConnectPeerPerTorrentLayout.setVisibility(View.GONE);
			seedingPreferenceLayout.setVisibility(View.GONE);
			shareRatioLayout.setVisibility(View.GONE);
			shareTimeLayout.setVisibility(View.GONE);
			layout.setBackgroundColor(getResources().getColor(R.color.bandwith_bg_color));
			enableRssLayout.setVisibility(View.GONE);
			checkRssUpdateLayout.setVisibility(View.GONE);
		}else if(mBandWidthType == 3){
			TextView maxUploadRateTitle = (TextView)layout.findViewById(R.id.max_upload_rate_title);
			maxUploadRateTitle.setText(mContext.getResources().getString(R.string.bandwidth_max_upload_rate)+"("+ mContext.getResources().getString(R.string.qcl_str_size_kb)+"/s)" + " [0:" + mContext.getResources().getString(R.string.unlimited) +"]");
			TextView maxUploadRatePerTorrentTitle = (TextView)layout.findViewById(R.id.max_upload_rate_per_torrent_title);
			maxUploadRatePerTorrentTitle.setText(mContext.getResources().getString(R.string.bandwidth_max_upload_rate_per_torrent)+"("+ mContext.getResources().getString(R.string.qcl_str_size_kb)+"/s)" + " [0:" + mContext.getResources().getString(R.string.unlimited) +"]");

			// share time
			mShareTimeDisplayStringList = new String[] { mContext.getResources().getString(R.string.bt_share_time_never),
					"30 "+mContext.getResources().getString(R.string.minutes),
					"1 "+mContext.getResources().getString(R.string.lower_case_hour),
					"3 "+mContext.getResources().getString(R.string.lower_case_hours),
					"6 "+mContext.getResources().getString(R.string.lower_case_hours),
					"12 "+mContext.getResources().getString(R.string.lower_case_hours),
					"1 "+mContext.getResources().getString(R.string.lower_case_day),
					"2 "+mContext.getResources().getString(R.string.bt_share_time_days),
					"3 "+mContext.getResources().getString(R.string.bt_share_time_days),
					"4 "+mContext.getResources().getString(R.string.bt_share_time_days),
					"5 "+mContext.getResources().getString(R.string.bt_share_time_days),
					"6 "+mContext.getResources().getString(R.string.bt_share_time_days),
					"1 "+mContext.getResources().getString(R.string.bt_share_time_week),
					"2 "+mContext.getResources().getString(R.string.bt_share_time_weeks),
					mContext.getResources().getString(R.string.bt_share_time_forever)};
			mShareTimeValuesList = mContext.getResources().getIntArray(R.array.share_time_value_minutes_list);

			enableRssLayout.setVisibility(View.GONE);
			checkRssUpdateLayout.setVisibility(View.GONE);
		}else if(mBandWidthType == 4){
			lineupLimitLayout.setVisibility(View.GONE);
			maxConcurrentDownloadLayout.setVisibility(View.GONE);
			maxUploadRateLayout.setVisibility(View.GONE);
			maxDownloadRateLayout.setVisibility(View.GONE);
			maxUploadRatePerTorrentLayout.setVisibility(View.GONE);
			maxNumberConnectionsLayout.setVisibility(View.GONE);
			maxNumberConnectPeerPerTorrentLayout.setVisibility(View.GONE);
			seedingPreferenceLayout.setVisibility(View.GONE);
			shareRatioLayout.setVisibility(View.GONE);
			shareTimeLayout.setVisibility(View.GONE);

			enableRssLayout.setOnClickListener(this);
			enableRssLayout.setBackgroundColor(getResources().getColor(R.color.white));

			checkRssUpdateLayout.setOnClickListener(this);
			checkRssUpdateLayout.setBackgroundColor(getResources().getColor(R.color.white));

			layout.setBackgroundColor(getResources().getColor(R.color.bandwith_bg_color));

			// Nine labels, matched by index with the resource array of hour values read next.
			mCheckRssUpdateDisplayStringList = new String[]{"12 "+mContext.getResources().getString(R.string.lower_case_hours),
					"1 "+mContext.getResources().getString(R.string.lower_case_day),
					"2 "+mContext.getResources().getString(R.string.bt_share_time_days),
					"3 "+mContext.getResources().getString(R.string.bt_share_time_days),
					"4 "+mContext.getResources().getString(R.string.bt_share_time_days),
					"1 "+mContext.getResources().getString(R.string.bt_share_time_week),
					"2 "+mContext.getResources().getString(R.string.bt_share_time_weeks),
					"3 "+mContext.getResources().getString(R.string.bt_share_time_weeks),
					"1 "+mContext.getResources().getString(R.string.rss_check_update_every_month)};
			mCheckRssUpdateValuesList = mContext.getResources().getIntArray(R.array.rss_check_update_value_hours_list);
		}
	}

	@Override
	protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

	}

	@Override
	protected void doPrepareOptionsMenu(Menu menu) {

	}

	@Override
	protected boolean doOptionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * The fragment adds no options menu, so the menu hooks around it do nothing.
	 */
	@Override
	protected boolean hasFragmentOptionsMenu() {
		return false;
	}

	@Override
	protected void doConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public String getActionBarTitleString() {
		// Any other type, including -1 when there were no arguments, falls through to a null
		// title.
		switch (mBandWidthType){
			case 1:
				return mContext.getResources().getString(R.string.http);
			case 2:
				return mContext.getResources().getString(R.string.ftp);
			case 3:
				return mContext.getResources().getString(R.string.bt);
			case 4:
				return mContext.getResources().getString(R.string.rss);
		}
		return null;
	}

	@Override
	public String getActionBarSubtitleString() {
		return null;
	}

	/**
	 * Loads the download station config off the main thread, then fills the rows for the current
	 * type on the main thread.
	 */
	private class DownloadStationConfig extends AsyncTask<Void, Void, DSConfig>{
		private Context context;
		private Handler mProgressHandler;
		public DownloadStationConfig(Context context){
			this.context = context;
			// The waiting dialog handler gets message 1 before the work and message 2 after it.
			mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, null);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mProgressHandler!=null)
				mProgressHandler.sendEmptyMessage(1);
		}

		@Override
		protected DSConfig doInBackground(Void... params) {
			DSConfig config = null;
			// With no settings holder the server is not contacted and null is returned.
			if(mSettings!=null){
				DownloadStationWrapper wrapper = DownloadStationWrapper.getSingleton(context, GlobalSettingsApplication.mServer);
				DownloadStationWrapperData data = new DownloadStationWrapperData();
				// Only a return code of 0 counts as success; any other code leads to null.
				if(wrapper.getDownloadStationConfig(data,new QtsHttpCancelController())==0){
					return data.getConfig();
				}
			}
			return config;
		}

		@Override
		protected void onPostExecute(DSConfig result) {
			super.onPostExecute(result);

			if(mProgressHandler!=null)
				mProgressHandler.sendEmptyMessage(2);
			// On failure mDsConfig stays null, so a later back press sends nothing.
			if(result == null){
				Toast.makeText(context, mContext.getString(R.string.str_connection_failed),Toast.LENGTH_SHORT).show();
				return;
			}

			// Any exception while filling is printed and swallowed; fields filled before it keep
			// their new text.
			try{
				mDsConfig = result;
				switch (mBandWidthType){
					case 1:
						if(mMaxConcurrentDownloadValueTxtView!=null){
							mMaxConcurrentDownloadValueTxtView.setText(String.valueOf(mDsConfig.getHTTPProperty().getMaxConcurrentDownload()));
						}
						if(mMaxDownloadRateValueTxtView!=null){
							mMaxDownloadRateValueTxtView.setText(String.valueOf(mDsConfig.getHTTPProperty().getMaxDownloadRate()));
						}
						break;
					case 2:
						if(mMaxConcurrentDownloadValueTxtView!=null){
							mMaxConcurrentDownloadValueTxtView.setText(String.valueOf(mDsConfig.getFTPProperty().getMaxConcurrentDownload()));
						}
						if(mMaxDownloadRateValueTxtView!=null){
							mMaxDownloadRateValueTxtView.setText(String.valueOf(mDsConfig.getFTPProperty().getMaxDownloadRate()));
						}
						break;
					case 3:
						if(mMaxConcurrentDownloadValueTxtView!=null){
							mMaxConcurrentDownloadValueTxtView.setText(String.valueOf(mDsConfig.getBTProperty().getMaxConcurrentDownload()));
						}
						if(mMaxUploadRateValueTxtView!=null){
							mMaxUploadRateValueTxtView.setText(String.valueOf(mDsConfig.getBTProperty().getMaxUploadRate()));
						}
						if(mMaxDownloadRateValueTxtView!=null){
							mMaxDownloadRateValueTxtView.setText(String.valueOf(mDsConfig.getBTProperty().getMaxDownloadRate()));
						}
						if(mMaxUploadRatePerTorrentValueTxtView!=null){
							mMaxUploadRatePerTorrentValueTxtView.setText(String.valueOf(mDsConfig.getBTProperty().getTorrentMaxUploadRate()));
						}
						if(mMaxNumberConnectionsValueTxtView!=null){
							mMaxNumberConnectionsValueTxtView.setText(String.valueOf(mDsConfig.getBTProperty().getMaxConnection()));
						}
						if(mMaxNumberConnectPeerPerTorrentValue!=null){
							mMaxNumberConnectPeerPerTorrentValue.setText(String.valueOf(mDsConfig.getBTProperty().getTorrentMaxConnection()));
						}
						if(mShareRatioValueTxtView!=null){
							// The server gives a fraction and the field shows whole percent, for
							// example 1.5 becomes 150. The value is rounded to the nearest whole
							// percent.
							mShareRatioValueTxtView.setText(String.valueOf((int) Math.round(mDsConfig.getBTProperty().getShareRate() * 100)));
						}
						if(mShareTimeValueTxtView!=null){
							// Finds the index whose minute value equals the server value; a value
							// with no match shows the first label. For example, a value equal to
							// the fourth entry shows the fourth label.
							int shareTime = mDsConfig.getBTProperty().getShareTime();
							int position = 0;
							for(int i = 0; i < mShareTimeValuesList.length; i++){
								if(shareTime == mShareTimeValuesList[i]){
									position = i;
									break;
								}
							}
							mShareTimeValueTxtView.setText(mShareTimeDisplayStringList[position]);
						}
						break;
					case 4:
						if(mEnableRss!=null){
							mEnableRss.setChecked(mDsConfig.getRSSProperty().isRSSEnable());
						}
						if(mCheckRssUpdateTxtView!=null){
							// Same lookup for hours; an unmatched value falls back to index 0.
							int checkUpdateTime = mDsConfig.getRSSProperty().getCheckUpdateTime();
							int position = 0;
							for(int i = 0; i < mCheckRssUpdateValuesList.length; i++){
								if(checkUpdateTime == mCheckRssUpdateValuesList[i]){
									position = i;
									break;
								}
							}
							mCheckRssUpdateTxtView.setText(mCheckRssUpdateDisplayStringList[position]);
						}
						break;
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Each selector row opens a dialog preselecting the current choice; the switch row just
		// toggles.
		String selectedItem ="";
		int position = 0;
		switch (v.getId()){
		case R.id.max_concurrent_download_layout:
			if(mMaxConcurrentDownloadValueTxtView!=null && mMaxConcurrentDownloadValueTxtView.getText()!=null){
				selectedItem = mMaxConcurrentDownloadValueTxtView.getText().toString();
				if(!TextUtils.isEmpty(selectedItem)) {
					// Text "5" gives position 4, the dialog row preselected; with empty text no
					// dialog opens.
					position = Integer.parseInt(selectedItem) - 1;
					showChoiceDialog(v, mContext.getResources().getString(R.string.bandwidth_max_concurrent_download), position);
				}
			}
			break;
		case R.id.share_time_layout:
			// The shown label is matched back to its index case-insensitively; no match preselects
			// the first row.
			selectedItem = mShareTimeValueTxtView.getText().toString();
			position = 0;
			for(int i =0; i<mShareTimeDisplayStringList.length; i++){
				if(selectedItem.equalsIgnoreCase(mShareTimeDisplayStringList[i])){
					position = i;
					break;
				}
			}
			showChoiceDialog(v,mContext.getResources().getString(R.string.bt_share_time),position);
			break;
		case R.id.enable_rss_layout:
			// The switch state is only read when the settings are saved.
			mEnableRss.setChecked(!mEnableRss.isChecked());
			break;
		case R.id.check_rss_update_layout:
			selectedItem = mCheckRssUpdateTxtView.getText().toString();
			position = 0;
			for(int i =0; i<mCheckRssUpdateDisplayStringList.length; i++){
				if(selectedItem.equalsIgnoreCase(mCheckRssUpdateDisplayStringList[i])){
					position = i;
					break;
				}
			}
			showChoiceDialog(v, mContext.getResources().getString(R.string.rss_check_update_every), position);
			break;
		}
	}

	@Override
	public boolean processBackPressed() {
		// Saving runs in the background; this method returns without waiting for it.
		new SetDownloadStationConfig(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return false;
	}

	//Just using for check  max concurrent download, share time and check rss update
	private void showChoiceDialog(final View v, String title, int position){
		// The tapped row's id picks the label list; any other id opens no dialog.
		String[] tmpStringList = null;
		if(v.getId() == R.id.max_concurrent_download_layout){
			tmpStringList = mMaxDownloadConcurrentDisplayStringList;
		}else if(v.getId() == R.id.share_time_layout){
			tmpStringList = mShareTimeDisplayStringList;
		}else if(v.getId() == R.id.check_rss_update_layout){
			tmpStringList = mCheckRssUpdateDisplayStringList;
		}else{
			return;
		}
		QBU_DialogManagerV2.showSingleChoiceDialog(mContext, title, tmpStringList, position,
				null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the chosen row; the view goes along so
						// setChoiceValue knows which field to update.
						setChoiceValue(which, v);
					}
				} ,null);
	}

	private void setChoiceValue(int which, View view){
		switch (view.getId()){
		case R.id.max_concurrent_download_layout:
			// Index 0 shows "1", matching the labels built in initViews.
			mMaxConcurrentDownloadValueTxtView.setText(String.valueOf((which + 1)));
			break;
		case R.id.share_time_layout:
			// Only the label is stored; hasConfigChanged turns it back into minutes by its index.
			mShareTimeValueTxtView.setText(mShareTimeDisplayStringList[which]);
			break;
		case R.id.check_rss_update_layout:
			mCheckRssUpdateTxtView.setText(mCheckRssUpdateDisplayStringList[which]);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the edited config to the server when the current group differs from what was loaded,
	 * and reports success with a toast.
	 */
	private class SetDownloadStationConfig extends AsyncTask<Void, Void, Boolean>{
		private Context context;
		private Handler mProgressHandler;
		public SetDownloadStationConfig(Context context){
			this.context = context;
			mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, null);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mProgressHandler!=null)
				mProgressHandler.sendEmptyMessage(1);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// hasConfigChanged both detects and writes the edits into mDsConfig, so it has to run
			// before the send; the short circuit keeps it from running when either value is null.
			if(mSettings!=null && mDsConfig!=null
					&& hasConfigChanged()){
				return DownloadStationWrapper.getSingleton(context, GlobalSettingsApplication.mServer)
						.setDownloadStationConfig(mDsConfig, new QtsHttpCancelController());
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(mProgressHandler!=null)
				mProgressHandler.sendEmptyMessage(2);
			// A toast appears only when a send happened and returned true; no change means no
			// toast.
			if(result){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.bandwidth_change_applied),Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Reads the current field values for the active type into a fresh property object and compares
	 * them with the stored group. On any difference it writes the new values into mDsConfig and
	 * returns true; other groups are never looked at.
	 */
	private boolean hasConfigChanged(){
		DSBTProperty btProperty = mDsConfig.getBTProperty();
		DSDownloadProperty ftpProperty = mDsConfig.getFTPProperty();
		DSDownloadProperty httpProperty = mDsConfig.getHTTPProperty();
		DSRSSProperty rssProperty = mDsConfig.getRSSProperty();
		switch (mBandWidthType){
			case 1:
				// HTTP and FTP swap in a new property object with only these two values set; its
				// other fields keep whatever a new DSDownloadProperty starts with.
				DSDownloadProperty newHTTPProperty = new DSDownloadProperty();
				newHTTPProperty.setMaxConcurrentDownload(getTextViewValue(mMaxConcurrentDownloadValueTxtView));
				newHTTPProperty.setMaxDownloadRate(getTextViewValue(mMaxDownloadRateValueTxtView));
				if(httpProperty.getMaxConcurrentDownload() != newHTTPProperty.getMaxConcurrentDownload() ||
						httpProperty.getMaxDownloadRate() != newHTTPProperty.getMaxDownloadRate()){
					mDsConfig.setHTTPProperty(newHTTPProperty);
					return true;
				}
				break;
			case 2:
				DSDownloadProperty newFTPProperty = new DSDownloadProperty();
				newFTPProperty.setMaxConcurrentDownload(getTextViewValue(mMaxConcurrentDownloadValueTxtView));
				newFTPProperty.setMaxDownloadRate(getTextViewValue(mMaxDownloadRateValueTxtView));
				if(ftpProperty.getMaxConcurrentDownload() != newFTPProperty.getMaxConcurrentDownload() ||
						ftpProperty.getMaxDownloadRate() != newFTPProperty.getMaxDownloadRate()){
					mDsConfig.setFTPProperty(newFTPProperty);
					return true;
				}
				break;
			case 3:
				DSBTProperty newBtProperty = new DSBTProperty();
				newBtProperty.setMaxConcurrentDownload(getTextViewValue(mMaxConcurrentDownloadValueTxtView));
				newBtProperty.setMaxUploadRate(getTextViewValue(mMaxUploadRateValueTxtView));
				newBtProperty.setMaxDownloadRate(getTextViewValue(mMaxDownloadRateValueTxtView));
				newBtProperty.setTorrentMaxUploadRate(getTextViewValue(mMaxUploadRatePerTorrentValueTxtView));
				newBtProperty.setMaxConnection(getTextViewValue(mMaxNumberConnectionsValueTxtView));
				newBtProperty.setTorrentMaxConnection(getTextViewValue(mMaxNumberConnectPeerPerTorrentValue));
				// The percent text is turned back into a fraction, so "150" becomes 1.5.
				newBtProperty.setShareRate(getTextViewPercentValue(mShareRatioValueTxtView));
				// The label is mapped to its index and then to the minute value at that index; an
				// unknown label uses index 0.
				String shareTimeStr = mShareTimeValueTxtView.getText().toString();
				int shareTimeValuePosition = 0;
				for (int i = 0; i <mShareTimeDisplayStringList.length; i++){
					if(shareTimeStr.equalsIgnoreCase(mShareTimeDisplayStringList[i])){
						shareTimeValuePosition = i;
						break;
					}
				}
				newBtProperty.setShareTime(mShareTimeValuesList[shareTimeValuePosition]);
				// A change in any single BT value counts as a change.
				if(btProperty.getMaxConcurrentDownload() != newBtProperty.getMaxConcurrentDownload() ||
						btProperty.getMaxUploadRate() != newBtProperty.getMaxUploadRate() ||
						btProperty.getMaxDownloadRate() != newBtProperty.getMaxDownloadRate() ||
						btProperty.getTorrentMaxUploadRate() != newBtProperty.getTorrentMaxUploadRate() ||
						btProperty.getMaxConnection() != newBtProperty.getMaxConnection() ||
						btProperty.getTorrentMaxConnection() != newBtProperty.getTorrentMaxConnection() ||
						btProperty.getShareRate() != newBtProperty.getShareRate() ||
						btProperty.getShareTime() != newBtProperty.getShareTime()){
					// BT values are copied into the existing object, so BT fields not edited here
					// keep the values loaded from the server.
					btProperty.setMaxConcurrentDownload(newBtProperty.getMaxConcurrentDownload());
					btProperty.setMaxUploadRate(newBtProperty.getMaxUploadRate());
					btProperty.setMaxDownloadRate(newBtProperty.getMaxDownloadRate());
					btProperty.setTorrentMaxUploadRate(newBtProperty.getTorrentMaxUploadRate());
					btProperty.setMaxConnection(newBtProperty.getMaxConnection());
					btProperty.setTorrentMaxConnection(newBtProperty.getTorrentMaxConnection());
					btProperty.setShareRate(newBtProperty.getShareRate());
					btProperty.setShareTime(newBtProperty.getShareTime());
					mDsConfig.setBTProperty(btProperty);
					return true;
				}
				break;
			case 4:
				// RSS is replaced by a new object holding only the switch state and the check
				// interval.
				DSRSSProperty newRssProperty = new DSRSSProperty();
				newRssProperty.setRSSEnable(mEnableRss.isChecked());
				String checkRssStr = mCheckRssUpdateTxtView.getText().toString();
				int checkRssValuePosition = 0;
				// Label to index to hours, as for share time; an unknown label uses index 0.
				for (int i = 0; i <mCheckRssUpdateDisplayStringList.length; i++){
					if(checkRssStr.equalsIgnoreCase(mCheckRssUpdateDisplayStringList[i])){
						checkRssValuePosition = i;
						break;
					}
				}
				newRssProperty.setCheckUpdateTime(mCheckRssUpdateValuesList[checkRssValuePosition]);
				if(rssProperty.isRSSEnable() != newRssProperty.isRSSEnable() ||
						rssProperty.getCheckUpdateTime() != newRssProperty.getCheckUpdateTime()){
					mDsConfig.setRSSProperty(newRssProperty);
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * A null view or empty text gives 0; otherwise the text is parsed as an int, for example "200"
	 * gives 200.
	 */
	private int getTextViewValue(TextView tv){
		int result = 0;
		if(tv !=null && !tv.getText().toString().isEmpty()){
			result = Integer.parseInt(tv.getText().toString());
		}
		return result;
	}

	/**
	 * Empty text gives 0; otherwise the percent text is divided by 100, for example "150" gives
	 * 1.5.
	 */
	private double getTextViewPercentValue(TextView tv){
		double result = 0;
		if(tv != null && !tv.getText().toString().isEmpty()){
			result = Double.parseDouble(tv.getText().toString()) / 100;
		}
		return result;
	}
}
