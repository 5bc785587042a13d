/*
 * Feeds a download list that mixes section headers and task rows, told apart by
 * SectionItem.isSection. getView draws a header, or a task row with its size, rate, percent,
 * status text and a status button face derived from the numeric status code. Later steps then
 * adjust that text and face for the paused flag and the stored BT environment status. Three flags
 * and two id lists decide whether each row shows the status button, an edit checkbox or a spinner.
 * The checkbox listener edits the checked list, redraws and updates the select-all icon. The
 * status button listener records the task as in progress and sends a resume or pause through
 * PostMachine, which reports to mDsStatusImgItemHandler.
 */
package com.zendavel.com.qgetpro.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.SectionItem;
import com.zendavel.com.qgetpro.content.dshgview.DownloadStatusView;
import com.zendavel.com.qgetpro.content.dshgview.MyDsViewTag;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.dsdatatype.DsTaskInfo;
import com.zendavel.com.qgetpro.model.Section;
import com.zendavel.com.qgetpro.utility.PostMachine;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class DSSectionedAdapter extends ArrayAdapter<SectionItem>{

    private final Context mContext;
    /**
     * The same list object handed to super, so getView and the item-count checks read exactly what
     * the ArrayAdapter holds.
     */
    private ArrayList<SectionItem> mItems;
    private GlobalSettingsApplication mSetting;

    /**
     * The two view types must stay within 0..getViewTypeCount()-1 so the list recycles headers
     * only as headers and task rows only as task rows.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION = 1;
    /**
     * Compared with the task's parsed isPaused value.
     */
    private static final int IS_PAUSED = 1;
    private static final int NOT_PAUSED = 0;

    /**
     * Set only by checkIsAllSelect, true when the count of checked ids equals the count of task
     * rows.
     */
    public boolean mIsSelectAll = false;
    /**
     * When true, every task row shows its spinner in place of the button and checkbox, ahead of
     * edit mode.
     */
    public boolean mInProgress = false;
    public boolean mInEditStatus = false;
    /**
     * Static, so every instance shares it, and each constructor replaces it with an empty list.
     * Rows whose task id is listed show a spinner whatever the mode.
     */
    public static ArrayList<String> mNowInProgressIdList;
    /**
     * Task ids ticked in edit mode. Its size enables the edit bar buttons and is compared with the
     * task count for select-all.
     */
    public ArrayList<String> mNowCheckedIdList = null;

    /**
     * Passed to each PostMachine resume or pause call.
     */
    public Handler mDsStatusImgItemHandler = null;
    /**
     * Views owned by the hosting screen. The adapter only switches their enabled state or image.
     */
    private ImageView mDsEditCheckBtn = null;
    private RelativeLayout mDsEditStartBtn = null;
    private RelativeLayout mDsEditStopBtn = null;
    private RelativeLayout mDsEditDelBtn = null;
    private RelativeLayout mDsEditPauseBtn = null;


    public DSSectionedAdapter(final Context context, final ArrayList<SectionItem> values, GlobalSettingsApplication settingobj, Handler mDsStatusImgItemHandler,
                              ImageView dsEditCheckBtn, RelativeLayout dsEditStartBtn, RelativeLayout dsEditStopBtn, RelativeLayout dsEditDelBtn,
                              RelativeLayout dsEditPauseBtn) {
        super(context, 0, values);
        this.mContext = context;
        mItems=values;
        mSetting = settingobj;
        mNowInProgressIdList = new ArrayList<String>();
        mNowCheckedIdList = new ArrayList<String>();
        this.mDsStatusImgItemHandler = mDsStatusImgItemHandler;
        mDsEditCheckBtn = dsEditCheckBtn;
        mDsEditStartBtn = dsEditStartBtn;
        mDsEditStopBtn = dsEditStopBtn;
        mDsEditDelBtn = dsEditDelBtn;
        mDsEditPauseBtn = dsEditPauseBtn;
    }

    /**
     * v is the checkbox itself, and View.findViewById returns the view itself when its id matches,
     * so newCheckBox is v. The task id comes from the MyDsViewTag that getView put on the row.
     */
    class checkBoxListener implements View.OnClickListener
    {
        private View parentView;
        public checkBoxListener(View view)
        {
            this.parentView = view;
        }
        @Override
        public void onClick(View v) {
            if(parentView != null)
            {
                MyDsViewTag tag = (MyDsViewTag)parentView.getTag();
                if(tag != null)
                {
                    CheckBox newCheckBox = (CheckBox) v.findViewById(R.id.ds_status_checkbox);
                    if(newCheckBox.isChecked())
                    {
                        // Scanning first keeps each id in the list at most once, even after
                        // repeated taps.
                        Boolean isAddInList = false;
                        for(int i = 0;i<mNowCheckedIdList.size();i++){
                            if(mNowCheckedIdList.get(i).equals(tag.taskId)){
                                isAddInList = true;
                            }
                        }
                        if(!isAddInList){
                            mNowCheckedIdList.add(tag.taskId);
                        }
                    }
                    else
                    {
                        for(int i = 0;i<mNowCheckedIdList.size();i++){
                            if(mNowCheckedIdList.get(i).equals(tag.taskId)){
                                mNowCheckedIdList.remove(i);
                            }
                        }
                    }
                    // Redrawing re-runs getView, which re-enables or disables the edit bar from
                    // the new list size. checkIsAllSelect then updates the select-all icon.
                    notifyDataSetChanged();
                    checkIsAllSelect();
                }
            }
        }
    }

    /** Shows the status button's face and puts over it the word of what a tap does. */
    private static void setStatusFace(ImageButton statusBtn, int face) {
        statusBtn.setBackgroundResource(face);
        // The word view is looked up in the button's direct parent, so the layout must keep it as
        // a sibling of the button.
        TextView word = ((View) statusBtn.getParent()).findViewById(R.id.ds_status_word);
        // The pause face shows the pause word and the done face shows done. Any other face, in
        // practice the start face, shows start.
        word.setText(face == R.drawable.btn_download_pause ? R.string.word_pause
                : face == R.drawable.download_ok ? R.string.done : R.string.start);
    }

    /**
     * Acts on whatever task the row shows at tap time, because it reads the row's tag then, not
     * when the listener was built.
     */
    class StatusButtonListener implements View.OnClickListener
    {
        private View parentView;

        public StatusButtonListener(View parentView)
        {
            this.parentView = parentView;
        }

        @Override
        public void onClick(View v)
        {
            if(parentView != null) {
                MyDsViewTag viewTag = (MyDsViewTag)parentView.getTag();

                if(viewTag != null )
                {
                    // The button is swapped for the spinner at once. Recording the id keeps that
                    // spinner through later redraws, since getView checks mNowInProgressIdList
                    // last.
                    v.setVisibility(View.GONE);
                    ProgressBar newProgressBar = this.parentView.findViewById(R.id.ds_status_progress);
                    newProgressBar.setVisibility(View.VISIBLE);
                    mNowInProgressIdList.add(viewTag.taskId);
                    ArrayList<String>tmpIdList = new ArrayList<String>();
                    tmpIdList.add(viewTag.taskId);
                    // With the stored BT status "0", getView shows most tasks as stopped, so here
                    // they are resumed rather than paused. For example, status 3 (downloading)
                    // under "0" resumes. Done (5), error (9) and seeding (6) fall through to the
                    // checks below.
                    String isSeedingStart = DBUtilityAP.getDSEnvironmentBTStatus(mContext);
                    if(isSeedingStart != null && isSeedingStart.equals("0")  && viewTag.taskStatus != 5 && viewTag.taskStatus != 9 && viewTag.taskStatus != 6){
                         PostMachine.resumeDsTask(tmpIdList,viewTag.taskType,mDsStatusImgItemHandler,mSetting);
                    }else {
                        // Matches getView, which shows a paused task that is not done or error
                        // with the start face, so a tap resumes it.
                        if (viewTag.isPaused == IS_PAUSED && viewTag.taskStatus != 5 && viewTag.taskStatus != 9) {
                            PostMachine.resumeDsTask(tmpIdList, viewTag.taskType, mDsStatusImgItemHandler, mSetting);
                        } else {
                            // Mirrors the faces set in getView: codes shown with the pause face
                            // are paused, codes 0 and 9 shown with the start face are resumed, and
                            // 5 sends nothing.
                            switch (viewTag.taskStatus) {
                                case 0://stop
                                    PostMachine.resumeDsTask(tmpIdList, viewTag.taskType, mDsStatusImgItemHandler, mSetting);
                                    break;
                                case 3://downloading
                                case 4://downloading
                                    PostMachine.pauseDsTask(tmpIdList, viewTag.taskType, mDsStatusImgItemHandler, mSetting, false);
                                    break;
                                case 1://queuedForChecking
                                case 2://checkingFiles
                                case 8://waiting
                                    PostMachine.pauseDsTask(tmpIdList, viewTag.taskType, mDsStatusImgItemHandler, mSetting, false);
                                    break;
                                case 9://error
                                    PostMachine.resumeDsTask(tmpIdList, viewTag.taskType, mDsStatusImgItemHandler, mSetting);
                                    break;
                                case 6://seeding
                                case 7://allocating
                                    PostMachine.pauseDsTask(tmpIdList, viewTag.taskType, mDsStatusImgItemHandler, mSetting, false);
                                    break;
                                case 5://done
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end of mItems gets a hidden header view instead of an index error.
        // getItemViewType also reports TYPE_SECTION here, so the recycled view type matches.
        if(position >= mItems.size()){
            View linearLayout;
            if(convertView == null)
            {
                LayoutInflater mInflater = LayoutInflater.from(getContext());
                // Inflating with a null parent drops the layout_ attributes on the layout's root.
                linearLayout = mInflater.inflate(R.layout.list_item_section, null);
            }
            else
            {
                linearLayout = convertView;
            }
            linearLayout.setVisibility(View.GONE);
            return linearLayout;
        }
        int rowtype = getItemViewType(position);
        
        if(rowtype == TYPE_SECTION)
        {
            View linearLayout;
            if(convertView == null)
            {
                LayoutInflater mInflater = LayoutInflater.from(getContext());
                linearLayout = mInflater.inflate(R.layout.list_item_section, null);
            }
            else
            {
                linearLayout = convertView;
            }
            
            Section sectionItem = (Section)mItems.get(position);
            // Headers answer no taps or long presses. isEnabled also reports them as disabled.
            linearLayout.setOnClickListener(null);
            linearLayout.setOnLongClickListener(null);
            linearLayout.setLongClickable(false);
            // A header with no name is hidden instead of showing empty text.
            if(sectionItem.getSectionName() != null)
            {
                linearLayout.setVisibility(View.VISIBLE);
                TextView mlist_item_section_textview = linearLayout.findViewById(R.id.section_textview);
                mlist_item_section_textview.setText(sectionItem.getSectionName());
            }
            else
            {
                linearLayout.setVisibility(View.GONE);
            }
            return linearLayout;
        }
        else
        {
            View newLinearLayout;
            if(convertView == null)
            {
                LayoutInflater mInflater = LayoutInflater.from(getContext());
                newLinearLayout = mInflater.inflate(R.layout.ds_list_item,null);
            }else {
                newLinearLayout = convertView;
            }

            // The cast relies on getItemViewType having found isSection() false for this position.
            DsTaskInfo newdsTaskInfo = (DsTaskInfo)mItems.get(position);
            String finishTime = newdsTaskInfo.getfinishTime();

            int dlRate;
            String name  = newdsTaskInfo.getname();
            dlRate= newdsTaskInfo.getdlRate();
            String size = newdsTaskInfo.getsize();
            String statusNum = newdsTaskInfo.getstatus();
            // The progress string must be a whole number, taken as a percent from 0 to 100.
            // Anything else throws NumberFormatException.
            int progress = Integer.valueOf(newdsTaskInfo.getprogress());
            String owner = newdsTaskInfo.getuser();
            String id = newdsTaskInfo.getID();
            String type = newdsTaskInfo.gettype();
            String isPaused = newdsTaskInfo.getisPaused();
            String source = newdsTaskInfo.getSource();
            String creat_time = newdsTaskInfo.getCreateTime();
            int elapsedTime = newdsTaskInfo.getElapsedTime();
            int eta = newdsTaskInfo.getEta();
            int seeds = newdsTaskInfo.getSeeds();
            int peers = newdsTaskInfo.getPeers();
            // The name may be URL-encoded. Decoding turns %XX escapes and '+' into characters, and
            // a malformed escape throws IllegalArgumentException, leaving the raw name.
            try
            {
                name  = URLDecoder.decode(name,"UTF-8");
            }
            catch(UnsupportedEncodingException | IllegalArgumentException e)
            {
                // keep the undecoded name
            }
				TextView taskNameTxtView  = (TextView)newLinearLayout.findViewById( R.id.downloadtitle);
				TextView taskSizeTxtView  = (TextView)newLinearLayout.findViewById( R.id.sizetext);
				TextView taskrateTxtView  = (TextView)newLinearLayout.findViewById( R.id.ratetext);
				TextView taskpercentText  = (TextView)newLinearLayout.findViewById( R.id.ds_percent);
				TextView taskStatusText   = (TextView)newLinearLayout.findViewById( R.id.ds_statustext);
				ProgressBar progressBar   = (ProgressBar)newLinearLayout.findViewById( R.id.progress_bar);
                ImageButton taskStatusBtn = (ImageButton)newLinearLayout.findViewById(R.id.ds_status_btn);
                // Clickable is reset on every bind, so a row recycled from a done task, whose
                // button was made unclickable, works again.
                taskStatusBtn.setClickable(true);
                ProgressBar statusProgress= (ProgressBar)newLinearLayout.findViewById(R.id.ds_status_progress);
                CheckBox mCheckBox = (CheckBox)newLinearLayout.findViewById(R.id.ds_status_checkbox);

                // New listeners are attached on every bind because a recycled row may now show a
                // different task.
                mCheckBox.setOnClickListener(new checkBoxListener(newLinearLayout));
                taskStatusBtn.setOnClickListener(new StatusButtonListener(newLinearLayout));
				// The bytes done so far are size times progress/100. For example, size "2000" with
				// progress 50 gives 1000, shown as current / total.
				long cur_size = (long) (Long.valueOf(size).longValue()*((float)progress/100f));
				taskSizeTxtView.setText(DownloadStatusView.getSizeStr(mContext, cur_size) + " / " +DownloadStatusView.getSizeStr(mContext, Long.valueOf(size).longValue()));
				taskNameTxtView.setText(name);
				// Fake bold is set on the TextView's own paint, so it stays on the view across
				// rebinds.
				TextPaint tp = taskNameTxtView.getPaint();
				tp.setFakeBoldText(true);
                progressBar.setMax(100);
                progressBar.setProgress(progress);
                taskpercentText.setText(progress + " %");
                // The rate is formatted with two decimals and shown per second in brackets.
                taskrateTxtView.setText("(" + QCL_FileSizeConvert.convertToStringRepresentationWithFloat(mContext,(long)dlRate,2, true) + "/" + "s)");
                // Each code from 0 to 9 sets the label and the button face. A code outside that
                // range leaves whatever text and face the row already had, from inflation or a
                // previous binding.
                switch(Integer.valueOf(statusNum)){
                    case 0:
                        taskStatusText.setText(R.string.ds_status_stop);
                        setStatusFace(taskStatusBtn, R.drawable.btn_download_start);
                        break;
                    case 1:
                        taskStatusText.setText(R.string.ds_status_queuedForChecking);
                        setStatusFace(taskStatusBtn, R.drawable.btn_download_pause);
                        break;
                    case 2:
                        taskStatusText.setText(R.string.ds_status_checkingFiles);
                        setStatusFace(taskStatusBtn, R.drawable.btn_download_pause);
                        break;
                    case 3:
                        taskStatusText.setText(R.string.downloading);
                        setStatusFace(taskStatusBtn, R.drawable.btn_download_pause);
                        break;
                    case 4:
                        taskStatusText.setText(R.string.downloading);
                        setStatusFace(taskStatusBtn, R.drawable.btn_download_pause);
                        break;
                    case 5:
                        taskStatusText.setText(R.string.done);
                        setStatusFace(taskStatusBtn, R.drawable.download_ok);
                        taskStatusBtn.setClickable(false);
                        break;
                    case 6:
                        taskStatusText.setText(R.string.ds_status_seeding);
                        setStatusFace(taskStatusBtn, R.drawable.btn_download_pause);
                        break;
                    case 7:
                        taskStatusText.setText(R.string.ds_status_allocating);
                        setStatusFace(taskStatusBtn, R.drawable.btn_download_pause);
                        break;
                    case 8:
                        taskStatusText.setText(R.string.waiting);
                        setStatusFace(taskStatusBtn, R.drawable.btn_download_pause);
                        break;
                    case 9:
                        taskStatusText.setText(R.string.download_fail);
                        setStatusFace(taskStatusBtn, R.drawable.btn_download_start);
                        break;
                }

                // Runs after the status switch so it wins over it. For example, status 3 with
                // isPaused 1 shows the pause label with the start face, and a tap then resumes
                // through the listener.
                if(Integer.valueOf(isPaused) == IS_PAUSED && Integer.valueOf(statusNum) != 5 && Integer.valueOf(statusNum) != 9){
                    taskStatusText.setText(R.string.ds_status_pause);
                    setStatusFace(taskStatusBtn, R.drawable.btn_download_start);
                }

                // Applied last among the label rules, so it overrides both the switch and the
                // paused rule. With the stored value "0", seeding (6) shows as done, and every
                // other code except 5 and 9 shows as stopped with the start face.
                String isSeedingStart = DBUtilityAP.getDSEnvironmentBTStatus(mContext);
                if(isSeedingStart != null && isSeedingStart.equals("0")){
                    int statusCode = Integer.valueOf(statusNum);
                    if (statusCode == 6) {
                        taskStatusText.setText(R.string.done);
                        setStatusFace(taskStatusBtn, R.drawable.download_ok);
                    } else if (statusCode != 5 && statusCode != 9) {
                        taskStatusText.setText(R.string.ds_status_stop);
                        setStatusFace(taskStatusBtn, R.drawable.btn_download_start);
                    }
                }

                // Visibility comes first from mode: mInProgress beats edit mode, which beats
                // normal mode. The per-task in-progress check below can still override a single
                // row.
                if(mInProgress){
                    taskStatusBtn.setVisibility(View.GONE);
                    mCheckBox.setVisibility(View.GONE);
                    statusProgress.setVisibility(View.VISIBLE);
                }else if(mInEditStatus){
                    mCheckBox.setVisibility(View.VISIBLE);
                    // Recycled checkboxes keep their old state, so each bind sets the tick again
                    // from mNowCheckedIdList by task id.
                    Boolean needToBeChecked = false;
                    for(int i = 0;i<mNowCheckedIdList.size();i++){
                        if(mNowCheckedIdList.get(i).equals(id))
                            needToBeChecked = true;
                    }
                    if(needToBeChecked == false){
                        mCheckBox.setChecked(false);
                    }else{
                        mCheckBox.setChecked(true);
                    }
                    taskStatusBtn.setVisibility(View.GONE);
                    statusProgress.setVisibility(View.GONE);
                }else {
                    mCheckBox.setVisibility(View.GONE);
                    taskStatusBtn.setVisibility(View.VISIBLE);
                    statusProgress.setVisibility(View.GONE);
                }

                // A task whose button was tapped keeps its spinner in every mode until its id
                // leaves the static list.
                if(mNowInProgressIdList != null && mNowInProgressIdList.size() != 0){
                    for(int i = 0;i<mNowInProgressIdList.size();i++){
                        if(mNowInProgressIdList.get(i).equals(id)){
                            mCheckBox.setVisibility(View.GONE);
                            taskStatusBtn.setVisibility(View.GONE);
                            statusProgress.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Runs on every task-row bind, so the four edit bar buttons track the checked list
                // after each redraw. All four are enabled when at least one id is checked.
                if(mNowCheckedIdList.size()>0){
                    mDsEditStartBtn.setEnabled(true);
                    mDsEditStopBtn.setEnabled(true);
                    mDsEditDelBtn.setEnabled(true);
                    mDsEditPauseBtn.setEnabled(true);
                }else{
                    mDsEditStartBtn.setEnabled(false);
                    mDsEditStopBtn.setEnabled(false);
                    mDsEditDelBtn.setEnabled(false);
                    mDsEditPauseBtn.setEnabled(false);
                }

                // A new tag on each bind carries the row's views and the current task's fields.
                // The two listeners read taskId, taskType, taskStatus and isPaused from it.
                MyDsViewTag myTag = new MyDsViewTag();
				myTag.taskName = taskNameTxtView;
				myTag.taskSize = taskSizeTxtView;
				myTag.statusText = taskStatusText;
				myTag.progressBar = progressBar;
                myTag.percentVal = taskpercentText;
				myTag.statusBtn = taskStatusBtn;
                myTag.statusProgress = statusProgress;
                myTag.checkBox = mCheckBox;
				myTag.taskStatus = Integer.valueOf(statusNum);
				myTag.Owner = owner;
				myTag.taskId = id;
				myTag.taskType = type;
                myTag.finishTime = finishTime;
                myTag.isPaused = Integer.valueOf(isPaused);
                myTag.position = position;
                myTag.taskSource = source;
                myTag.creatTime = creat_time;
                myTag.elapsedTime = elapsedTime;
                myTag.eta = eta;
                myTag.seeds = seeds;
                myTag.peers = peers;
                newLinearLayout.setTag(myTag);
            return newLinearLayout;
        }
    }
    
    /**
     * Two types, matching TYPE_ITEM (0) and TYPE_SECTION (1).
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        // A null list or an out-of-range position counts as a header, matching the hidden header
        // view that getView returns past the end.
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return TYPE_SECTION;
        }
        return mItems.get(position).isSection() ? TYPE_SECTION : TYPE_ITEM;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Only task rows can be selected. Headers and out-of-range positions report false.
        if (mItems == null || position < 0 || position >= mItems.size())
            return false;
        return (getItemViewType(position) == TYPE_ITEM);
    }

    /**
     * Counts the task rows, skipping headers, and compares that with the number of checked ids.
     * For example, 3 tasks with 3 ids checked shows the selected icon, and 3 tasks with 2 checked
     * shows the normal icon. A list with no tasks and no checks also counts as all selected, since
     * 0 equals 0. Any exception, such as a null mDsEditCheckBtn, is printed and the icon and flag
     * are left unchanged.
     */
    public void checkIsAllSelect(){
        try {
            int taskCount = 0;
            int checkCount = 0;
            for (SectionItem sectionItem : mItems) {
                if (!sectionItem.isSection()) {
                    taskCount++;
                }
            }
            checkCount = mNowCheckedIdList.size();
            if (checkCount == taskCount) {
                mDsEditCheckBtn.setImageResource(R.drawable.ic_selected);
                mIsSelectAll = true;
            } else {
                mDsEditCheckBtn.setImageResource(R.drawable.ic_select_nomal);
                mIsSelectAll = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
