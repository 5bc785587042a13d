/*
 * Runs one BT search against a single add-on. The background step asks the Download Station
 * wrapper for the keyword's results from that add-on. On success, the UI step converts each result
 * into a BTSearchInfo row in the local database. When the task finishes without being cancelled,
 * the handler gets exactly one empty message, whether rows were stored, no list came back, the
 * request failed or an error occurred. Inserts are skipped once BTSearchFragment.mIsCancelSearch
 * is set, and a dialog dismissal this task listens for cancels it.
 */
package com.zendavel.com.qgetpro.httputil.dshttputil;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.dsdatatype.BTSearchInfo;
import com.zendavel.com.qgetpro.content.BTSearchFragment;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSAddonEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSSearchBTResultEntry;
import com.lanmetro.debugtools.DebugLog;

import java.util.List;

public class BTSearchHTTPTask extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnDismissListener {

	private List<DSSearchBTResultEntry> mDsSearchBTResultEntryList; 
	private Context mContext = null;
	private GlobalSettingsApplication mSettings = null;
	private DSAddonEntry mAddonObj = null;
	private Handler mBtHandler = null;
	private String mSearchKeyword = "";
	private DownloadStationWrapper mDsWrapper;
	private DownloadStationWrapperData mDownloadStationWrapperData;
	
	public BTSearchHTTPTask(Context ct,  GlobalSettingsApplication setting, Handler BtHandler, String searchWord, DSAddonEntry addonObj){
		this.mContext = ct;
		this.mSettings = setting;
		this.mBtHandler = BtHandler;
		this.mSearchKeyword = searchWord;
		mDsWrapper = new DownloadStationWrapper(mContext, GlobalSettingsApplication.mServer);
		mDownloadStationWrapperData = new DownloadStationWrapperData();
		this.mAddonObj = addonObj;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A cancelled task sends no message; otherwise exactly one empty message reaches the
		// handler, either here or from writeJsonDataToDB.
		if (!isCancelled()) {
			if (("success").equals(result)) {
				writeJsonDataToDB();
			} else {
					Message msg = Message.obtain();
					mBtHandler.sendMessage(msg);
				}
			}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(PostDataType... postData) {
		// Checked both before and after the request, so a cancellation that arrives during the
		// call yields null rather than a result.
		if (isCancelled()) {
			return null;
		}
		String return_message = "fail";
		if (getBTSearchResultList()) {
			return_message = "success";
		}
		if (isCancelled()) {
			return null;
		}
		return return_message;
	}

	/**
	 * Copies each entry's fields into a BTSearchInfo, turning size, seeds and peers into strings,
	 * and inserts it. A null list still produces the handler message.
	 */
	private void writeJsonDataToDB(){
		if(mDsSearchBTResultEntryList == null){
			Message msg = Message.obtain();
			mBtHandler.sendMessage(msg);			
		}else{
			try{
				for(int i = 0; i<mDsSearchBTResultEntryList.size(); i++){					
					String name = mDsSearchBTResultEntryList.get(i).getName();
					String time = mDsSearchBTResultEntryList.get(i).getTime();
					String category = mDsSearchBTResultEntryList.get(i).getCategory();
					String size = String.valueOf(mDsSearchBTResultEntryList.get(i).getSize());
					String src = mDsSearchBTResultEntryList.get(i).getGetSrc();
					String seeds = String.valueOf(mDsSearchBTResultEntryList.get(i).getSeeds());
					String peers = String.valueOf(mDsSearchBTResultEntryList.get(i).getPeers());
					String enclosure_url = mDsSearchBTResultEntryList.get(i).getGetLink();
					String link = mDsSearchBTResultEntryList.get(i).getGetWebPage();					
					BTSearchInfo btInfo = new BTSearchInfo();
					btInfo.setBTName(name);
					btInfo.setBTTime(time);
					btInfo.setBTcategory(category);
					btInfo.setBTsize(size);
					btInfo.setBTsrc(src);
					btInfo.setBTseeds(seeds);
					btInfo.setBTpeers(peers);
					btInfo.setBTenclosure_url(enclosure_url);
					btInfo.setBTlink(link);

					// Checked for each entry, so a cancellation made while this loop runs stops
					// further inserts, but the loop still completes and the final message is still
					// sent.
					if (!BTSearchFragment.mIsCancelSearch) {
						DBUtilityAP.insertBTSearchInfo(mContext, btInfo);
					}
				}
				Message msg = Message.obtain();
				mBtHandler.sendMessage(msg);
			
			}catch(Exception e){
				// Rows inserted before the exception stay in the database, and the handler is
				// still notified once.
				DebugLog.log(e);
				Message msg = Message.obtain();
				mBtHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		// cancel(false) lets a running request finish; the isCancelled checks then drop its
		// result.
		this.cancel(false);
	}
	
	private boolean getBTSearchResultList() {
		boolean result = false;
		try {
			QtsHttpCancelController mWriteCancelController = new QtsHttpCancelController();
			result = mDsWrapper.getBTSearchResultList(mDownloadStationWrapperData, mAddonObj,mSearchKeyword, "all", 50, mWriteCancelController);
			DebugLog.log(result+"");
			// The result list is taken only on success, so it stays null after a failed or thrown
			// request.
			if (result) {
				mDsSearchBTResultEntryList = mDownloadStationWrapperData.getDsSearchBTResultEntryList();
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return result;
	}
}
