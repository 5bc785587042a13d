/*
 * Plain holder with public fields only and no methods, grouping widget references (progress bars,
 * status button, texts, checkbox) with task values such as id, status, pause flag, owner, type,
 * source and finish time.
 */
package com.zendavel.qgetpro.dshgview;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MyDsViewTag {
	public int position;
	public ProgressBar progressBar;
	public ImageButton statusBtn;
	public TextView statusText;
	public ProgressBar statusProgress;
	public TextView percentVal;
	public String taskId;
	public TextView taskSize;
	public TextView taskName;
	public int taskStatus;
	public int isPaused;
	public String Owner;
	public String taskType;
	public String taskSource;
	public String finishTime;
	public CheckBox checkBox;
}
