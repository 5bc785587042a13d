/*
 * Runs the first stage of a BT search. In the background it reads the Download Station
 * configuration and, if searching is enabled there, the list of search add-ons. Back on the UI
 * thread it either shows a dialog explaining why no search can run, or starts one search task per
 * add-on through PostMachine. A blocking progress dialog covers the background stage, and
 * dismissing or cancelling that dialog marks the search as cancelled. A cancelled search is shared
 * through BTSearchFragment.mIsCancelSearch and an empty message to the handler, so the fragment
 * sees the same state.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.dsbtsearch.EnableBtSearchTask;
import com.zendavel.com.qgetpro.content.BTSearchFragment;
import com.zendavel.com.qgetpro.utility.PostMachine;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSAddonEntry;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BTSearchAddonListTask extends AsyncTask<Void, Integer, String> implements DialogInterface.OnDismissListener{

	private Context mContext = null;
	private String mSearchWord = null;
	private GlobalSettingsApplication mSettings = null;
	private DownloadStationWrapper mDsWrapper;
	private DownloadStationWrapperData mDownloadStationWrapperData;
	private Handler mBtHandler = null;
	private ProgressDialog mSearchProgressDialog;
	/**
	 * Set when the progress dialog is dismissed; the launch loop in onPostExecute stops creating
	 * search tasks once this flag or BTSearchFragment.mIsCancelSearch is true.
	 */
	private boolean mIsSearchingCancel = false;
	/**
	 * Stays null until onPostExecute launches the searches; cancelAllSearchTasks empties it again.
	 */
	private ArrayList<DsBtSearchHttpAsyncTask> mSearchTaskList = null;
	private ProgressDialog mProgressDialog = null;

	
	public BTSearchAddonListTask(Context ct, String searchWord, GlobalSettingsApplication setting, Handler btHandler, ProgressDialog searchProgressDialog){
		this.mContext = ct;
		this.mSearchWord = searchWord;
		this.mSettings = setting;
		this.mBtHandler = btHandler;
		this.mSearchProgressDialog = searchProgressDialog;
		mDsWrapper = new DownloadStationWrapper(mContext, GlobalSettingsApplication.mServer);
		mDownloadStationWrapperData = new DownloadStationWrapperData();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		// An empty result covers three cases: the config call did not return 0, search was enabled
		// but fetching the add-on list failed, or an exception was thrown. All three are reported
		// with the same network dialog.
		if((result==null)||result.equals("")){
			cancelSearch();
			String btn_msg = mContext.getResources().getString(R.string.dialog_content_network_not_connect);
			QBU_DialogManager.showAlertDialog3(mContext, "", btn_msg, -1, false, Utility.getEmptyClickListener(), null);
		}else {
			List<DSAddonEntry> addonEntryList= mDownloadStationWrapperData.getAddonEntryList();
			// getAddonList also reports success when the config was read but search is disabled,
			// so this check separates that case and offers to run EnableBtSearchTask instead.
			boolean isSearchEnable = mDownloadStationWrapperData.getConfig().getGlobalProperty().isSearchEnable();
			if (!isSearchEnable) {
				cancelSearch();
				String btn_msg = mContext.getResources().getString(R.string.btSearchDisable);
				String btnOk_msg = mContext.getResources().getString(R.string.doYouWantEnableIt);
				QBU_DialogManager.showAlertDialog3(mContext, btn_msg, btnOk_msg, -1, false,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new EnableBtSearchTask(mContext, mDownloadStationWrapperData.getConfig(),mSettings).execute(new PostDataType[0]);
					}
				}, Utility.getEmptyClickListener());
			}else if (addonEntryList == null){
				// Search is enabled but no add-on list was stored, so the search is cancelled and
				// an explanatory dialog is shown.
				cancelSearch();
				String body_msg = mContext.getResources().getString(R.string.btSearchEnableContext);
				QBU_DialogManager.showAlertDialog3(mContext, "", body_msg, -1, false, Utility.getEmptyClickListener(), null);
			}else{
				// The count covers every add-on and is set before any task starts, even if the
				// loop below stops early or skips entries.
				BTSearchFragment.engineCount = addonEntryList.size();
				if (mSearchProgressDialog != null && !mSearchProgressDialog.isShowing()) {
					mSearchProgressDialog.show();
				}
				mSearchTaskList = new ArrayList<DsBtSearchHttpAsyncTask>();
				for (int i = 0; i < addonEntryList.size(); ++i) {
					if (mIsSearchingCancel || BTSearchFragment.mIsCancelSearch) {
						break;
					}
					addonEntryList.get(i).getName();
					// PostMachine may return null for an entry; such entries are skipped, so the
					// list can end up shorter than engineCount.
					DsBtSearchHttpAsyncTask searchHTTPTask = new PostMachine().addBtSearchTask(mContext, addonEntryList.get(i), mSearchWord, mSettings, mBtHandler);
					if (searchHTTPTask != null) {
						mSearchTaskList.add(searchHTTPTask);
					}
				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = ProgressDialog.show(mContext, this.mContext.getResources().getString(R.string.PleaseWait), mContext.getResources().getString(R.string.Progressing),
				true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnDismissListener(this);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelAllSearchTasks();
				cancelSearch();
			}
		});
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String return_message = "";
		if(getAddonList()){
				return_message  = "success";
		}
		return return_message;
	}
	
	@Override
	public void onDismiss(DialogInterface arg0) {
		// Runs for any dismissal of mProgressDialog, including the one in onPostExecute;
		// cancel(false) does not interrupt a request that is already running.
		mIsSearchingCancel = true;
		this.cancel(false);
	}
	
	private boolean getAddonList() {
		boolean result = false;
		// Builds a fresh wrapper and data holder on each run, so onPostExecute reads the config
		// and add-on list produced by this call.
		mDsWrapper = new DownloadStationWrapper(mContext, GlobalSettingsApplication.mServer);
		mDownloadStationWrapperData = new DownloadStationWrapperData();
		try {
			QtsHttpCancelController mWriteCancelController = new QtsHttpCancelController();
			int getConfigReturn = mDsWrapper.getDownloadStationConfig(mDownloadStationWrapperData, mWriteCancelController);
			if (getConfigReturn == 0) {
				result = true;
			}

			boolean isSearchEnable = mDownloadStationWrapperData.getConfig().getGlobalProperty().isSearchEnable();
			// The add-on list is fetched only when the config call returned 0 and search is
			// enabled; if search is disabled, result stays true from the config step.
			if (result && isSearchEnable) {
				result = mDsWrapper.getAddonList(mDownloadStationWrapperData, mWriteCancelController);
			}
			DebugLog.log(result+"");
		} catch (Exception e) {
			DebugLog.log(e);
			result = false;
		}
		return result;
	}

	/**
	 * Marks the whole search as cancelled: it sets the shared fragment flag and sends message 0 to
	 * the handler when a handler was given.
	 */
	private void cancelSearch(){
		this.cancel(false);
		BTSearchFragment.mIsCancelSearch = true;
		if (mBtHandler != null) {
			mBtHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Cancels each launched search with interruption and removes it from the list, so a second
	 * call does nothing.
	 */
	public void cancelAllSearchTasks(){
		if(mSearchTaskList!=null&&!mSearchTaskList.isEmpty()){
			for (Iterator<DsBtSearchHttpAsyncTask> iterator = mSearchTaskList.iterator(); iterator.hasNext();) {
				DsBtSearchHttpAsyncTask task = iterator.next();
				task.cancel(true);
				iterator.remove();
			}
		}
	}
}
