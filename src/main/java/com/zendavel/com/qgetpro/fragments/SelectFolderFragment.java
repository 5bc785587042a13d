/*
 * Screen where the user picks a temporary and a destination folder and then confirms a download or
 * upload task. The caller sets the public static fields before the fragment is shown. Those fields
 * fill the name labels, choose which task the Done action sends, and supply its URL, files and
 * handler. Tapping a folder row opens UploadFolderSelector. The returned path is shown and saved,
 * and on the next init it is read back from the "qfile_preferences" file. After Done starts its
 * task, the fragment asks its host to go back to the previous fragment.
 */
package com.zendavel.com.qgetpro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.addtaskurl.AddTaskURLAsyncTaskV4;
import com.zendavel.com.qgetpro.addtaskurl.TaskUrlInfo;
import com.zendavel.com.qgetpro.btfiles.BtUploadAsyncTask;
import com.zendavel.com.qgetpro.btfiles.FileInfo;
import com.zendavel.com.qgetpro.btfiles.UploadFolderSelector;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.utility.GetHgDsDataToDB;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

import java.util.ArrayList;

public class SelectFolderFragment extends QBU_BaseFragment {

	/***************
	 * Global Var
	 ***************/
	private final int TEMP_FOLDER_REQUEST_CODE = 1;
	private final int DEST_FOLDER_REQUEST_CODE = 2;

	private Activity mActivity = null;
	private FragmentCallback mFragmentCallback = null;
	private GlobalSettingsApplication mSettings = null;
	private TextView mNameTextView, mSetNameTextView, mTempFolderTextView, mDestFolderTextView;
	private View mIncludedLayout, mTempFolderLayout = null, mDestFolderLayout = null;
	private RelativeLayout mNameContainerLayout;
	/*****************
	 * Static Var
	 ******************/
	public static String btUrl = null, titleString = null, nameString = null, setNameString = null;
	public static Handler BTuploadHandler = null;
	public static ArrayList<FileInfo> uploadFiles = null;
	/**
	 * Selects the Done behaviour: 0 sends btUrl, 1 sends setNameString, 2 uploads uploadFiles and
	 * hides the name area. Any other value makes Done do nothing.
	 */
	public static int rootPageIndex = 0;

	/*************************
	 * Override Parent Method
	 *
	 *************************/
	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.bt_search_add_task_select_folder;
	}

	@Override
	protected boolean hasFragmentOptionsMenu() {
		return true;
	}

	@Override
	public void onAttach(Context context) {
		// The host context must implement FragmentCallback. If it does not, the cast failure is
		// rethrown as a ClassCastException with a message.
		super.onAttach(context);
		try {
			mFragmentCallback = (FragmentCallback) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	protected boolean init(ViewGroup containerView) {
		mActivity = getActivity();

		// findViews must run before setListener and setInitialText, since both use the views it
		// looks up.
		findViews(containerView);

		setListener();
		//get app Settings
		mSettings = (GlobalSettingsApplication) mActivity.getApplication();
		setInitialText();
		return true;
	}

	@Override
	protected void deinit() {
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The callback is dropped on detach, so the Done actions rely on the fragment still being
		// attached when they call it.
		mFragmentCallback = null;
	}

	@Override
	public String getActionBarTitleString() {
		return titleString;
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
		inflater.inflate(R.menu.select_folder_action_menu, menu);
	}

	@Override
	protected void doPrepareOptionsMenu(Menu menu) {
	}

	@Override
	protected boolean doOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.IDACTION_DONE:
				onDoneAction();
				result = true;
				break;

			default:
				// Items other than Done go to the standard options handler, which returns its own
				// result.
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public boolean processBackPressed() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results change nothing. An OK result takes the "path" extra, shows it and
		// stores it, but only while mActivity is set.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TEMP_FOLDER_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				final String result = data.getStringExtra("path");
				if (mActivity != null) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mTempFolderTextView.setText(result);
						}
					});
					// Storing the path under the same key that setInitialText reads keeps the
					// choice for the next time this screen opens.
					Utility.saveSharedPrefrenceData(mActivity, "temp_folder_path", result);
				}
			}
		}

		if (requestCode == DEST_FOLDER_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				final String result = data.getStringExtra("path");
				if (mActivity != null) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDestFolderTextView.setText(result);
						}
					});
					Utility.saveSharedPrefrenceData(mActivity, "dest_folder_path", result);
				}
			}
		}
	}

	/***********************
	 * Private Method
	 ***********************/
	private void setInitialText() {
		// Each key is applied only if it is present, so the layout's default text stays for
		// folders that were never chosen.
		SharedPreferences settings = mActivity.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
		if (settings.contains("temp_folder_path")) {
			mTempFolderTextView.setText(settings.getString("temp_folder_path", null));
		}
		if (settings.contains("dest_folder_path")) {
			mDestFolderTextView.setText(settings.getString("dest_folder_path", null));
		}
	}

	private void setListener() {
		mTempFolderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(TEMP_FOLDER_REQUEST_CODE);
			}
		});
		mDestFolderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(DEST_FOLDER_REQUEST_CODE);
			}
		});
	}

	private void startActivity(int requestCode) {
		Intent intent = new Intent();
		intent.setClass(mActivity, UploadFolderSelector.class);
		// The selector is started from the host activity, so its result is delivered to that
		// activity first.
		mActivity.startActivityForResult(intent, requestCode);
	}

	private void findViews(ViewGroup containerView) {
		mIncludedLayout = containerView.findViewById(R.id.root_select_folder);
		mNameTextView = (TextView) containerView.findViewById(R.id.tv_bt_file_name);
		mTempFolderTextView = (TextView) mIncludedLayout.findViewById(R.id.tv_select_temp_folder);
		mDestFolderTextView = (TextView) mIncludedLayout.findViewById(R.id.tv_select_dest_folder);
		mSetNameTextView = (TextView) containerView.findViewById(R.id.tv_bt_set_file_name);
		mNameContainerLayout = (RelativeLayout) containerView.findViewById(R.id.bt_searc_set_name_container);
		mTempFolderLayout = mIncludedLayout.findViewById(R.id.layout_temp_folder);
		mDestFolderLayout = mIncludedLayout.findViewById(R.id.layout_dest_folder);

		mSetNameTextView.setText(setNameString);
		mNameTextView.setText(nameString);

		// Upload mode (index 2) has no file name to set, so the whole name container is hidden.
		if (rootPageIndex == 2) {
			mNameContainerLayout.setVisibility(View.GONE);
		}
	}

	private void onDoneAction() {
		switch (rootPageIndex) {
			case 0:
				addBTTask();
				break;
			case 1:
				addBroswerTask();
				break;
			case 2:
				addBTUploadTask();
				break;
		}
	}

	private void addBroswerTask() {
		ArrayList<TaskUrlInfo> taskUrlList = addTaskURLToList(setNameString);
		// The browser task sends the text in setNameString as the task URL, with empty strings for
		// the two extra arguments. The handler passed along is the same static BTuploadHandler.
		AddTaskURLAsyncTaskV4 asyncTaskV4 = new AddTaskURLAsyncTaskV4(mActivity, mSettings, taskUrlList, "", "", BTuploadHandler);
		asyncTaskV4.execute();
		// A GetHgDsDataToDB job is run after the add request starts, and then the fragment leaves.
		// The BT path does the same with 3000 instead of 2000.
		new GetHgDsDataToDB(mActivity, mSettings, 2000).get();
		mFragmentCallback.backToPreviousFragment();
	}

	private void addBTTask() {
		// btUrl is passed on exactly as it was stored. Nothing here encodes it.
		String encoderUrl = btUrl;
		ArrayList<TaskUrlInfo> taskUrlList = addTaskURLToList(encoderUrl);
		AddTaskURLAsyncTaskV4 asyncTaskV4 = new AddTaskURLAsyncTaskV4(mActivity, mSettings, taskUrlList, "", "", BTuploadHandler);
		asyncTaskV4.execute();
		new GetHgDsDataToDB(mActivity, mSettings, 3000).get();
		mFragmentCallback.backToPreviousFragment();
	}

	private void addBTUploadTask() {
		// The upload uses the static uploadFiles list and BTuploadHandler as set by the caller,
		// and the fragment leaves as soon as the task starts.
		BtUploadAsyncTask uploadAsyncTask = new BtUploadAsyncTask(mActivity, mSettings, uploadFiles, BTuploadHandler);
		uploadAsyncTask.execute();
		mFragmentCallback.backToPreviousFragment();
	}

	private ArrayList<TaskUrlInfo> addTaskURLToList(String URL) {
		// Wraps the single URL in a one-element list with status 0, the list form
		// AddTaskURLAsyncTaskV4 takes.
		ArrayList<TaskUrlInfo> taskUrlList = new ArrayList<TaskUrlInfo>();
		TaskUrlInfo taskUrlInfo = new TaskUrlInfo();
		taskUrlInfo.setTaskUrl(URL);
		taskUrlInfo.setStatus(0);
		taskUrlList.add(taskUrlInfo);
		return taskUrlList;
	}


};
