/*
 * Plain holder with no behaviour: public references to the widgets of one task row, next to that
 * task's id, type, state, timing, peer counts, owner and source; callers read and write the fields
 * directly.
 */
package com.zendavel.com.qgetpro.content.dshgview;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MyDsViewTag {

    /**
     * Widget fields stay null until a caller assigns them; the class never looks views up itself.
     */
    public  TextView        taskName;
    public  TextView        taskSize;
    public  TextView        percentVal;
    public  TextView        statusText;
    public  ProgressBar     statusProgress;
    public  ImageButton     statusBtn;
    public  ProgressBar     progressBar;
    public  CheckBox        checkBox;
    public  String          taskId;
    public  String          taskType;
    public  int             taskStatus;
    public  int             position;
    public  int             isPaused;
    public  int             elapsedTime;
    public  int             eta;
    public  int             peers;
    public  int             seeds;
    public  String          creatTime;
    public  String          finishTime;
    public  String          Owner;
    public  String          taskSource;
}
