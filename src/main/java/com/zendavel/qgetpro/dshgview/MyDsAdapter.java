/*
 * Binds each row of a download-task cursor into a list item. bindView reads the task columns and
 * picks a status label and button image. It then applies the paused and BT-status overrides and
 * decides whether the row shows its status button, a selection checkbox or a spinner. That choice
 * follows inProgress, inEditStatus and two id lists: nowCheckedIdList holds the edit-mode
 * selection, and the static nowInProgressIdList holds tasks whose start or stop request is
 * pending. Each bind stores a MyDsViewTag on the row; the two click listeners read it to send
 * start or stop requests through PostMachine or to change the selection. A selection change
 * triggers a rebind, which also updates the external select-all toggle and the start, stop and
 * delete buttons.
 */
package com.zendavel.qgetpro.dshgview;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.content.dshgview.DownloadStatusView;
import com.zendavel.com.qgetpro.content.dshgview.MyDsViewTag;
import com.zendavel.com.qgetpro.utility.PostMachine;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.debugtools.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class MyDsAdapter extends CursorAdapter {
	/**
	 * When true, every row shows only the spinner, ahead of edit mode.
	 */
	public boolean inProgress = false;
	public boolean inEditStatus = false;
	/**
	 * Static, so it is shared by all instances; each constructor replaces it with a new empty
	 * list.
	 */
	public static ArrayList<String> nowInProgressIdList = null;
	/**
	 * Holds task ids (or hashes, depending on firmware) of rows checked in edit mode, each at most
	 * once when added through the checkbox listener.
	 */
	public ArrayList<String> nowCheckedIdList = null;
	private GlobalSettingsApplication m_setting;
	private Context m_context = null;
	private View itemView;
	public Handler m_dsStatusImgItemHandler = null;
	private ToggleButton m_dsEditCheckBtn = null;
	private RelativeLayout m_dsEditStartBtn = null;
	private RelativeLayout m_dsEditStopBtn = null;
	private RelativeLayout m_dsEditDelBtn = null;
	private static final int NOT_PAUSED = 0;
	private static final int IS_PAUSED = 1;

	/**
	 * The select-all toggle and the three edit buttons are owned by the caller; every bind changes
	 * their state.
	 */
	public MyDsAdapter(Context context, Cursor c, GlobalSettingsApplication mset, Handler statusImgHandler, ToggleButton dsEditCheckBtn, RelativeLayout dsEditStartBtn, RelativeLayout dsEditStopBtn, RelativeLayout dsEditDelBtn) {
		super(context, c);
		m_setting = mset;
		m_context = context;
		nowInProgressIdList = new ArrayList<String>();
		nowCheckedIdList = new ArrayList<String>();
		m_dsStatusImgItemHandler = statusImgHandler;
		m_dsEditCheckBtn = dsEditCheckBtn;
		m_dsEditStartBtn = dsEditStartBtn;
		m_dsEditStopBtn = dsEditStopBtn;
		m_dsEditDelBtn = dsEditDelBtn;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		String finishTime = cursor.getString(cursor
				.getColumnIndex("Task_FinishTime"));
		String TaskName = cursor.getString(cursor.getColumnIndex("Task_Name"));
		String name = TaskName;
		// Names are stored URL-encoded; if UTF-8 decoding is unsupported the raw name is kept.
		// Example: "My%20File" shows as "My File".
		try {
			name = URLDecoder.decode(TaskName, "UTF-8");
		} catch (UnsupportedEncodingException ex) {

		}
		String taskSize = cursor.getString(cursor.getColumnIndex("Task_Size"));
		String taskStatus = cursor.getString(cursor
				.getColumnIndex("Task_Status"));
		int progressDegree = cursor.getInt(cursor
				.getColumnIndex("Task_Progress"));
		String Owner = cursor.getString(cursor.getColumnIndex("Task_User"));
		DebugLog.log("Task user : " + Owner);
		String taskId = "";
		// From firmware "4.2.0" on, tasks are keyed by hash rather than id; the check compares
		// the dotted parts as numbers, so for example "10.0" sorts above "4.2.0".
		if (GlobalSettingsApplication.mServer != null
				&& Utility.versionCompare(GlobalSettingsApplication.mServer.getFWversion(),
						"4.2.0") >= 0) {
			taskId = cursor.getString(cursor.getColumnIndex("Task_Hash"));
		} else {
			taskId = cursor.getString(cursor.getColumnIndex("Task_Id"));
		}
		String taskType = cursor.getString(cursor.getColumnIndex("Task_Type"));
		TextView taskName = (TextView) view.findViewById(R.id.downloadtitle);
		TextView textSize = (TextView) view.findViewById(R.id.sizetext);
		TextView percentVal = (TextView) view.findViewById(R.id.ds_percent);
		TextView statusText = (TextView) view
				.findViewById(R.id.ds_statustext);
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.progress_bar);
		ImageButton statusBtn = (ImageButton) view
				.findViewById(R.id.ds_status_btn);
		// Reset on each bind because a recycled view may still be unclickable from a finished row.
		statusBtn.setClickable(true);
		ProgressBar statusProgress = (ProgressBar) view
				.findViewById(R.id.ds_status_progress);
		CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.ds_status_checkbox);

		// New listeners are set on every bind since views are recycled. They hold the row view and
		// read its tag only when clicked, so they always see the latest bind.
		checkBox.setOnClickListener(new checkBoxListener(view));

		int pos = cursor.getPosition();
		statusBtn.setOnClickListener(new StatusButtonListener(view));

		String sizeStr = cursor.getString(cursor.getColumnIndex("Task_Size"));
		// Downloaded bytes are estimated as total size times progress/100, truncated to a long.
		// Example: size 2000 at 25 % gives 500, shown as "500 / 2000" in formatted units.
		// Long.valueOf throws on a non-numeric size.
		textSize.setText(DownloadStatusView.getSizeStr(m_context, (long) (Long
				.valueOf(taskSize) * (progressDegree / 100f)))
				+ " / "
				+ DownloadStatusView.getSizeStr(m_context, Long.valueOf(sizeStr)));
		taskName.setText(name);
		taskName.getPaint().setFakeBoldText(true);
		progressBar.setMax(100);
		progressBar.setProgress(progressDegree);

		percentVal.setText(progressDegree + " %");

		// Status codes 0 to 9 are mapped here; any other value leaves the text and image left over
		// from the recycled view. Only code 5 (done) also disables the button.
		switch (Integer.valueOf(taskStatus)) {
		case 0x0:
			statusText.setText(R.string.ds_status_unknow);
			statusBtn.setBackgroundResource(R.drawable.btn_download_pause);
			break;
		case 0x1:
			statusText.setText(R.string.ds_status_queuedForChecking);
			statusBtn.setBackgroundResource(R.drawable.btn_download_pause);
			break;
		case 0x2:
			statusText.setText(R.string.ds_status_checkingFiles);
			statusBtn.setBackgroundResource(R.drawable.btn_download_pause);
			break;
		case 0x3:
			statusText.setText(com.zendavel.nasapi.R.string.downloading);
			statusBtn.setBackgroundResource(R.drawable.btn_download_pause);
			break;
		case 0x4:
			statusText.setText(com.zendavel.nasapi.R.string.downloading);
			statusBtn.setBackgroundResource(R.drawable.btn_download_pause);
			break;
		case 0x5:
			statusText.setText(com.zendavel.nasapi.R.string.done);
			statusBtn.setBackgroundResource(R.drawable.download_ok);
			statusBtn.setClickable(false);
			break;
		case 0x6:
			statusText.setText(R.string.ds_status_seeding);
			statusBtn.setBackgroundResource(R.drawable.btn_download_pause);
			break;
		case 0x7:
			statusText.setText(R.string.ds_status_allocating);
			statusBtn.setBackgroundResource(R.drawable.btn_download_pause);
			break;
		case 0x8:
			statusText.setText(R.string.waiting);
			statusBtn.setBackgroundResource(R.drawable.btn_download_pause);
			break;
		case 0x9:
			statusText.setText(R.string.download_fail);
			statusBtn.setBackgroundResource(R.drawable.btn_download_start);
			break;
		}
		String isPaused = cursor.getString(cursor
				.getColumnIndex("Task_IsPaused"));
		// Paused overrides every status except 5 and 9. Example: status 3 with Task_IsPaused 1
		// shows the pause label with a start image.
		if ((Integer.valueOf(isPaused) == IS_PAUSED)
				&& ((Integer.valueOf(taskStatus) != 0x5) && (Integer
						.valueOf(taskStatus) != 0x9))) {
			statusText.setText(R.string.ds_status_pause);
			statusBtn.setBackgroundResource(R.drawable.btn_download_start);
		}

		// BT status "0": seeding shows as done, other unfinished tasks as stopped
		String btStatus = DBUtilityAP.getDSEnvironmentBTStatus(context);
		if (btStatus.equals("0")) {
			int status = Integer.valueOf(taskStatus);
			// This runs after the pause override and wins over it. Example: a paused task with
			// status 3 and BT status "0" ends up shown as stopped.
			if (status == 6) {
				statusText.setText(com.zendavel.nasapi.R.string.done);
				statusBtn.setBackgroundResource(R.drawable.download_ok);
			} else if ((status != 5)
					&& (status != 9)) {
				statusText.setText(R.string.ds_status_stop);
				statusBtn.setBackgroundResource(R.drawable.btn_download_start);
			}
		}

		// Global mode decides the controls first; the per-task pending list below can still force
		// a spinner on a single row in any mode.
		if (inProgress == true) {
			statusBtn.setVisibility(View.GONE);
			checkBox.setVisibility(View.GONE);
			statusProgress.setVisibility(View.VISIBLE);
		} else if (inEditStatus == true) {
			checkBox.setVisibility(View.VISIBLE);
			Boolean isChecked = false;
			for (int i = 0; i < nowCheckedIdList.size(); i++) {
				if (nowCheckedIdList.get(i).equals(taskId)) {
					isChecked = true;
				}
			}
			if (!isChecked) {
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(true);
			}
			statusBtn.setVisibility(View.GONE);
			statusProgress.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.GONE);
			statusBtn.setVisibility(View.VISIBLE);
			statusProgress.setVisibility(View.GONE);
		}

		// A task with a pending request keeps its spinner across rebinds, whatever the mode.
		if (null != nowInProgressIdList) {
			if (nowInProgressIdList.size() != 0) {
				for (int i = 0; i < nowInProgressIdList.size(); i++) {
					if (nowInProgressIdList.get(i).equals(taskId)) {
						checkBox.setVisibility(View.GONE);
						statusBtn.setVisibility(View.GONE);
						statusProgress.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		// now set edit button click-ability
		if (this.getCount() == nowCheckedIdList.size()) {
			// Checked only when every row is selected; with an empty cursor and no selection both
			// counts are 0, so it shows checked.
			m_dsEditCheckBtn.setChecked(true);
		} else {
			m_dsEditCheckBtn.setChecked(false);
		}

		// The bulk start, stop and delete buttons are usable only while at least one task is
		// selected.
		if (nowCheckedIdList.size() > 0) {
			m_dsEditStartBtn.setEnabled(true);
			m_dsEditStopBtn.setEnabled(true);
			m_dsEditDelBtn.setEnabled(true);
		} else {
			m_dsEditStartBtn.setEnabled(false);
			m_dsEditStopBtn.setEnabled(false);
			m_dsEditDelBtn.setEnabled(false);
		}

		// A fresh tag per bind carries the views and task fields the click listeners need,
		// including the id form chosen above.
		MyDsViewTag viewTag = new MyDsViewTag();
		viewTag.taskName = taskName;
		viewTag.taskSize = textSize;
		viewTag.statusText = statusText;
		viewTag.progressBar = progressBar;
		viewTag.percentVal = percentVal;
		viewTag.statusBtn = statusBtn;
		viewTag.statusProgress = statusProgress;
		viewTag.checkBox = checkBox;
		viewTag.taskStatus = Integer.valueOf(taskStatus);
		viewTag.Owner = Owner;
		viewTag.taskId = taskId;
		viewTag.taskType = taskType;
		viewTag.finishTime = finishTime;
		viewTag.isPaused = Integer.valueOf(isPaused);
		viewTag.position = pos;
		view.setTag(viewTag);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		itemView = LayoutInflater.from(context).inflate(R.layout.ds_list_item,
				parent, false);
		return itemView;
	}

	/**
	 * Handles a tap on a row's status button: it swaps the button for a spinner and then sends a
	 * single-task start or stop request.
	 */
	class StatusButtonListener implements View.OnClickListener {
		private View parentView = null;

		public StatusButtonListener(View view) {
			parentView = view;
		}

		@Override
		public void onClick(View v) {
			if (null != parentView) {
				MyDsViewTag viewTag = (MyDsViewTag) parentView.getTag();
				if (null != viewTag) {
					v.setVisibility(View.GONE);
					ProgressBar pb = (ProgressBar) parentView
							.findViewById(R.id.ds_status_progress);
					pb.setVisibility(View.VISIBLE);
					// Recording the id keeps the spinner on this row through later rebinds, until
					// the list changes.
					nowInProgressIdList.add(viewTag.taskId);
					ArrayList<String> idList = new ArrayList<String>();
					idList.add(viewTag.taskId);
					String btStatus = DBUtilityAP
							.getDSEnvironmentBTStatus(m_context);
					// First, with BT status "0", any task not done, failed or seeding is resumed.
					// Next, a paused task that is not done or failed is resumed. Otherwise the
					// status decides: active states (0–4, 6–8) are stopped, failed (9) is resumed,
					// and done (5) sends nothing. Example: status 4, not paused, BT on, gives
					// stopDsTask.
					if (btStatus.equals("0")
							&& (viewTag.taskStatus != 5)
							&& (viewTag.taskStatus != 9)
							&& (viewTag.taskStatus != 6)) {

						PostMachine.resumeDsTask(idList, viewTag.taskType,
								m_dsStatusImgItemHandler, m_setting);

					} else if ((IS_PAUSED == viewTag.isPaused)
							&& ((viewTag.taskStatus != 5) && (viewTag.taskStatus != 9))) {
						PostMachine.resumeDsTask(idList, viewTag.taskType,
								m_dsStatusImgItemHandler, m_setting);
					} else {
						switch (viewTag.taskStatus) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 6:
						case 7:
						case 8:
							PostMachine.stopDsTask(idList, viewTag.taskType,
									m_dsStatusImgItemHandler, m_setting);
							break;
						case 9:
							PostMachine.resumeDsTask(idList, viewTag.taskType,
									m_dsStatusImgItemHandler, m_setting);
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Adds or removes the row's task in nowCheckedIdList when its checkbox is tapped in edit mode.
	 */
	class checkBoxListener implements View.OnClickListener {
		private View parentView = null;

		public checkBoxListener(View view) {
			parentView = view;
		}

		@Override
		public void onClick(View v) {
			if (null != parentView) {
				MyDsViewTag viewTag = (MyDsViewTag) parentView.getTag();
				if (null != viewTag) {
					// v is the checkbox itself, so the lookup returns that same view.
					CheckBox cb = (CheckBox) v
							.findViewById(R.id.ds_status_checkbox);
					if (cb.isChecked() == true) {
						// Checked before adding so that tapping twice never stores an id twice.
						Boolean inList = false;
						for (int i = 0; i < nowCheckedIdList.size(); i++) {
							if (nowCheckedIdList.get(i).equals(viewTag.taskId)) {
								inList = true;
							}
						}
						if (!inList) {
							nowCheckedIdList.add(viewTag.taskId);
						}
					} else {
						for (int i = 0; i < nowCheckedIdList.size(); i++) {
							if (nowCheckedIdList.get(i).equals(viewTag.taskId)) {
								nowCheckedIdList.remove(i);
							}
						}
					}
					// Rebinds every row so the checkboxes, the select-all toggle and the edit
					// buttons match the new selection.
					notifyDataSetChanged();
				}
			}
		}

	}

}
