/*
 * Plain holder with public fields only and no methods, grouping widget references (progress bars,
 * status button, texts, checkbox) with task values such as id, status, owner, quality, progress,
 * source type, finish time and playlist.
 */
package com.zendavel.qgetpro.dshgview;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MyHgViewTag {

	public ProgressBar progressBar;
	public ImageButton statusBtn;
	public TextView statusText;
	public ProgressBar statusProgress;
	public TextView percentVal;
	public String taskId;
	public TextView taskSize;
	public TextView taskName;
	public int  taskStatus;
	public String Owner;
	public String taskQuality;
	public int  progressDegree;
	public String SrcType;
	public String finishTime;
	public String playlist;
	public CheckBox checkBox;
}
