/*
 * Plain holder with no behaviour: public references to one task row's widgets plus that task's id,
 * status, finish time, quality, progress, playlist, owner and source type.
 */
package com.zendavel.com.qgetpro.content.dshgview;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MyHgViewTag {
    public TextView taskName;
    public TextView taskSize;
    public TextView percentVal;
    public TextView statusText;
    public ProgressBar statusProgress;
    public ImageButton statusBtn;
    public ProgressBar progressBar;
    public CheckBox checkBox;
    public String taskId;
    public int taskStatus;
    public String finishTime;
    public String taskQuality;
    public int progressDegree;
    public String playlist;
    public String Owner;
    public String SrcType;
}
