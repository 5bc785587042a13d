/*
 * Binds each row of a download-task cursor to a list item showing name, downloaded and total size,
 * percent progress and a status label and button chosen from the task's status code. Each row
 * shows either a spinner, a checkbox or the status button: the inProgress and inEditStatus flags
 * pick the mode, and nowInProgressIdList forces a spinner for single tasks. bindView stores a
 * MyHgViewTag on every row, which the two click listeners read to get the task id and status. The
 * status button sends a cancel or reload request through PostMachine. The checkbox keeps
 * nowCheckedIdList current, and that list drives the select-all toggle and the start, stop and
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

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.content.dshgview.DownloadStatusView;
import com.zendavel.com.qgetpro.content.dshgview.MyHgViewTag;
import com.zendavel.com.qgetpro.utility.PostMachine;

import java.util.ArrayList;

public class MyHgAdapter extends CursorAdapter {

  /**
   * Static, so every adapter instance shares it, and each constructor replaces it with a new empty
   * list; it holds ids whose request was sent, so rebinding keeps their spinner.
   */
  public static ArrayList<String> nowInProgressIdList = null;
  /**
   * When true, every row shows the spinner and hides both the button and the checkbox; it takes
   * precedence over inEditStatus.
   */
  public boolean inProgress = false;
  public boolean inEditStatus = false;
  /**
   * Ids of tasks ticked in edit mode, kept by checkBoxListener and read by bindView to restore
   * ticks on recycled rows.
   */
  public ArrayList<String> nowCheckedIdList = null;
  public Handler m_hgRefreshViewHandler = null;

  private GlobalSettingsApplication m_setting;
  private Context m_context;

  /**
   * Toolbar controls supplied by the caller; bindView only sets their checked and enabled state.
   */
  private ToggleButton m_hgEditCheckBtn = null;
  private RelativeLayout m_hgEditStartBtn = null;
  private RelativeLayout m_hgEditStopBtn = null;
  private RelativeLayout m_hgEditDelBtn = null;

  public MyHgAdapter(Context context, Cursor c, GlobalSettingsApplication setting, Handler hgRefreshViewHandler, ToggleButton hgEditCheckBtn,
      RelativeLayout hgEditStartBtn, RelativeLayout hgEditStopBtn, RelativeLayout hgEditDelBtn) {
    super(context, c);

    m_setting=setting;
    m_context = context;
    nowInProgressIdList = new ArrayList<String>();
    nowCheckedIdList = new ArrayList<String>();
    this.m_hgRefreshViewHandler = hgRefreshViewHandler;

    this.m_hgEditCheckBtn = hgEditCheckBtn;
    this.m_hgEditStartBtn = hgEditStartBtn;
    this.m_hgEditStopBtn = hgEditStopBtn;
    this.m_hgEditDelBtn = hgEditDelBtn;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {

    String TaskName=cursor.getString(cursor.getColumnIndex("HGTask_name"));
    String taskSize = cursor.getString(cursor.getColumnIndex("HGTask_size"));
    String finishTime = cursor.getString(cursor.getColumnIndex("HGTask_time"));
    String SrcType = cursor.getString(cursor.getColumnIndex("HGTask_srcType"));
    String Owner = cursor.getString(cursor.getColumnIndex("HGTask_owner"));

    String taskStatus = cursor.getString(cursor.getColumnIndex("HGTask_status"));
    final int progressDegree = cursor.getInt(cursor.getColumnIndex("HGTask_percent"));

    final String taskId = String.valueOf(cursor.getInt(cursor.getColumnIndex("HGTask_tid")));
    // getString returns null for a NULL column, and String.valueOf then yields the text "null"
    // rather than null.
    final String taskQuality = String.valueOf(cursor.getString(cursor.getColumnIndex("HGTask_quality")));
    final String playlist = String.valueOf(cursor.getString(cursor.getColumnIndex("HGTask_playlist")));

    TextView textSize = (TextView) view.findViewById(R.id.hgsizetext);
    TextView percentVal = (TextView) view.findViewById(R.id.hg_percent);
    TextView taskName = (TextView) view.findViewById(R.id.hgdownloadtitle);
    TextView statusText = (TextView) view.findViewById(R.id.statustext);
    final ProgressBar mProgress = (ProgressBar) view.findViewById(R.id.hgprogress_bar);
    final ImageButton statusBtn = (ImageButton) view.findViewById(R.id.hg_status_btn);
    // Recycled views may come from a finished task, so re-enable clicking first.
    statusBtn.setClickable(true);
    final ProgressBar statusProgress = (ProgressBar) view.findViewById(R.id.hg_status_progress);
    final CheckBox checkBox = (CheckBox) view.findViewById(R.id.hg_status_checkbox);

    // Listeners are rebuilt on every bind but capture only the row view, and they read its tag
    // when clicked, so they always act on the task bound most recently.
    checkBox.setOnClickListener(new checkBoxListener(view)); 

    final int position = cursor.getPosition();
    statusBtn.setOnClickListener(new StatusButtonListener(view));

    long SizeVal = 0;
    String ItemSize = cursor.getString(cursor.getColumnIndex("HGTask_size"));
    // Downloaded bytes are estimated from the percent, e.g. size 2000 at 25 gives 2000 * 0.25 =
    // 500; Long.valueOf throws if the size column is not a number.
    SizeVal = (long)((float)(Long.valueOf(taskSize)*(progressDegree/100.0f)));
    textSize.setText(DownloadStatusView.getSizeStr(m_context, SizeVal) + " / " + DownloadStatusView.getSizeStr(m_context, Long.valueOf(taskSize)));
    taskName.setText(TaskName);
    taskName.getPaint().setFakeBoldText(true);
    mProgress.setMax(100);
    mProgress.setProgress(progressDegree);
    percentVal.setText(progressDegree + " %");

    // Codes 0, 1 and 5 show the start icon, 2 and 3 the stop icon, and 4 the done icon; any other
    // value leaves label and icon as a recycled view had them.
    switch(Integer.valueOf(taskStatus)) {
      case 0: 
        statusText.setText(R.string.hg_status_reload); 
        statusBtn.setBackgroundResource(R.drawable.btn_download_start); 
        break;
      case 1:
        statusText.setText(R.string.stopped);
        statusBtn.setBackgroundResource(R.drawable.btn_download_start); 
        break;
      case 2:
        statusText.setText(R.string.waiting); 
        statusBtn.setBackgroundResource(R.drawable.btn_download_stop); 
        break;
      case 3:
        statusText.setText(com.zendavel.nasapi.R.string.downloading); 
        statusBtn.setBackgroundResource(R.drawable.btn_download_stop); 
        break;
      case 4:
        statusText.setText(com.zendavel.nasapi.R.string.done); 
        statusBtn.setBackgroundResource(R.drawable.download_ok); 
        // Finished tasks have no action on the status button.
        statusBtn.setClickable(false);
        break;
      case 5: 
        statusText.setText(R.string.download_fail); 
        statusBtn.setBackgroundResource(R.drawable.btn_download_start); 
        break;
    }   
    
    if (inProgress == true) {
      statusBtn.setVisibility(View.GONE);
      checkBox.setVisibility(View.GONE);
      statusProgress.setVisibility(View.VISIBLE);
    } else if (inEditStatus == true) {
      checkBox.setVisibility(View.VISIBLE);

      // A linear scan, so duplicate ids in the list still give a single tick.
      boolean isChecked = false;
      for(int i=0; i<this.nowCheckedIdList.size(); i++) {
        if(this.nowCheckedIdList.get(i).equals(taskId) == true) {
          isChecked = true;
        }
      }
      if(isChecked == false) {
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

    // Runs after the mode choice so that a task with a pending request shows its spinner even in
    // edit or normal mode.
    if (nowInProgressIdList != null && nowInProgressIdList.size() != 0) {
      for(int i=0; i<nowInProgressIdList.size(); i++) {
        if (nowInProgressIdList.get(i).equals(taskId) == true) {
          checkBox.setVisibility(View.GONE);
          statusBtn.setVisibility(View.GONE);
          statusProgress.setVisibility(View.VISIBLE);
        }
      }
    }

    // The select-all toggle is on only when every row is ticked, e.g. 3 rows and 3 ids; with no
    // rows and an empty list it is also on, since 0 equals 0.
    if(getCount() == nowCheckedIdList.size()) {
      this.m_hgEditCheckBtn.setChecked(true);
    } else {
      this.m_hgEditCheckBtn.setChecked(false);
    }

    // Batch actions need at least one ticked task.
    if (nowCheckedIdList.size() > 0) {
      this.m_hgEditStartBtn.setEnabled(true);
      this.m_hgEditStopBtn.setEnabled(true);
      this.m_hgEditDelBtn.setEnabled(true);
    } else {
      this.m_hgEditStartBtn.setEnabled(false);
      this.m_hgEditStopBtn.setEnabled(false);
      this.m_hgEditDelBtn.setEnabled(false);
    }

    // Built last so the listeners find the values for the task just bound.
    MyHgViewTag viewTag = new MyHgViewTag();
    viewTag.taskName = taskName;
    viewTag.taskSize = textSize;
    viewTag.percentVal = percentVal;
    viewTag.statusBtn = statusBtn;
    viewTag.statusProgress = statusProgress;
    viewTag.checkBox = checkBox;
    viewTag.taskId = taskId;
    viewTag.taskStatus = Integer.valueOf(taskStatus);

    viewTag.taskQuality = taskQuality;
    viewTag.playlist = playlist;

    viewTag.finishTime = finishTime;
    viewTag.progressDegree = progressDegree;
    viewTag.SrcType = SrcType;
    viewTag.Owner = Owner;

    view.setTag(viewTag);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    final LayoutInflater inflater = LayoutInflater.from(context);
    return inflater.inflate(R.layout.hg_list_item, parent, false);
  }

  /**
   * Swaps a row's status button for a spinner and asks for the task to be cancelled or reloaded,
   * depending on its status.
   */
  class StatusButtonListener implements View.OnClickListener {

    private  View parentView = null;

    public StatusButtonListener(View view) {
      this.parentView = view;
    }

    @Override
    public void onClick(View btn) {
      if (this.parentView != null) {
        MyHgViewTag viewTag = (MyHgViewTag) this.parentView.getTag();

        if (viewTag != null) {
          btn.setVisibility(View.GONE);
          ((ProgressBar) this.parentView.findViewById(R.id.hg_status_progress)).setVisibility(View.VISIBLE);

          // Recording the id here keeps the spinner when the row is rebound before the refresh
          // handler runs.
          MyHgAdapter.nowInProgressIdList.add(viewTag.taskId);

          ArrayList<String> idList = new ArrayList<String>();
          idList.add(viewTag.taskId);

          // Waiting or downloading tasks (2, 3) are cancelled, and reload-pending, stopped or
          // failed ones (0, 1, 5) are reloaded; code 4 sends nothing.
          switch(viewTag.taskStatus) {
            case 2:
            case 3: {
              PostMachine.cancelHgTask(idList, m_hgRefreshViewHandler,m_setting);
              break;
            }
            case 4: 
              break;
            case 1:
            case 0:
            case 5: {
              PostMachine.reloadHgTask(idList, m_hgRefreshViewHandler,m_setting);
              break;
            }

          }
        }
      }
    }
  }

  /**
   * Adds or removes the row's task id in nowCheckedIdList to match the checkbox.
   */
  class checkBoxListener implements View.OnClickListener {

    private  View parentView = null;

    public checkBoxListener(View view) {
      this.parentView = view;
    }

    @Override
    public void onClick(View cb) {
      if (this.parentView != null) {
        MyHgViewTag viewTag = (MyHgViewTag) this.parentView.getTag();

        if (viewTag != null) {
          CheckBox checkBox = (CheckBox) cb.findViewById(R.id.hg_status_checkbox);

          // When ticking, the id is added only if absent, so repeated clicks never add it twice.
          if(checkBox.isChecked()) {
            boolean isInNowCheckedIdList = false;
            for(int i=0; i<MyHgAdapter.this.nowCheckedIdList.size(); i++) {
              if(MyHgAdapter.this.nowCheckedIdList.get(i).equals(viewTag.taskId) == true) {
                isInNowCheckedIdList = true;
              }
            }
            if(isInNowCheckedIdList == false) {
              MyHgAdapter.this.nowCheckedIdList.add(viewTag.taskId);
            }
          } else {
            for(int i=0; i<MyHgAdapter.this.nowCheckedIdList.size(); i++) {
              if(MyHgAdapter.this.nowCheckedIdList.get(i).equals(viewTag.taskId) == true) {
                MyHgAdapter.this.nowCheckedIdList.remove(i);
              }
            }
          }

          // Rebinding the visible rows updates the select-all toggle and the enabled state of the
          // batch buttons.
          MyHgAdapter.this.notifyDataSetChanged();
        }
      }
    }
  }
}
