/*
 * Shows a list that mixes section headers with download task rows. Each task row shows its name, a
 * done/total size, a progress percent, a status label and one of three controls: a status button,
 * an edit-mode checkbox or a busy spinner. Two id lists hold the shared state: the static
 * in-progress list and the checked list. `getView` stores a `MyHgViewTag` on each task row, and
 * the click listeners read that tag back at click time. The status button sends a reload or cancel
 * request through `PostMachine`. The checkbox edits the checked list, rebinds every row and then
 * updates the select-all icon.
 */
package com.zendavel.com.qgetpro.adapters;

import android.content.Context;
import android.os.Handler;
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
import com.zendavel.com.qgetpro.content.dshgview.MyHgViewTag;
import com.zendavel.com.qgetpro.datatype.HgTaskInfo;
import com.zendavel.com.qgetpro.model.Section;
import com.zendavel.com.qgetpro.utility.PostMachine;

import java.util.ArrayList;
import java.util.Iterator;

public class HGSectionedAdapter extends ArrayAdapter<SectionItem> {
	public static final int TYPE_ITEM=0;
	public static final int TYPE_SECTION=1;
	private ArrayList<SectionItem> mItems;
	private GlobalSettingsApplication mSetting;
	/**
	 * Static, so it is shared by every instance; each constructor replaces it with a new empty
	 * list, and this class only adds to it, in `StatusButtonListener`.
	 */
	public static ArrayList<String> mNowInProgressIdList;
	public boolean mIsSelectAll=false;
	public boolean mInProgress = false;
	public boolean mInEditStatus=false;
	/**
	 * Ids of the task rows checked in edit mode; `getView` restores checkbox state from it and
	 * enables the edit toolbar when it is non-empty.
	 */
	public ArrayList<String> mNowCheckedIdList=null;
	public Handler mHgRefreshViewHandler=null;
	private ImageView mHgEditCheckBtn=null;
	private RelativeLayout mHgEditStartBtn=null,mHgEditStopBtn=null,mHgEditDelBtn=null;
	public HGSectionedAdapter(Context context, ArrayList<SectionItem> itemArrayList,GlobalSettingsApplication setting,
			Handler hgRefreshViewHandler,ImageView hgEditCheckBtn,RelativeLayout hgEditStartBtn,RelativeLayout hgEditStopBtn,RelativeLayout hgEditDelBtn) {
		super(context, 0, itemArrayList);
		this.mItems = itemArrayList;
		this.mSetting = setting;
		mNowInProgressIdList = new ArrayList<String>();
		mNowCheckedIdList=new ArrayList<String>();
		mHgRefreshViewHandler = hgRefreshViewHandler;
		mHgEditCheckBtn = hgEditCheckBtn;
		mHgEditStartBtn=hgEditStartBtn;
		mHgEditStopBtn=hgEditStopBtn;
		mHgEditDelBtn=hgEditDelBtn;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Each entry is either a `Section` header or an `HgTaskInfo` task; `getView` casts on the
		// strength of this check.
		if(mItems.get(position).isSection()){
			return TYPE_SECTION;
		}else{
			return TYPE_ITEM;
		}

	}
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct type constants so the list keeps separate recycle
		// pools; a `convertView` is then always of the layout that its type inflates.
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Section headers cannot be clicked or selected; only task rows respond.
		return getItemViewType(position)==TYPE_ITEM;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(getItemViewType(position)==TYPE_SECTION){
			if(convertView==null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_section, null);
			}
			Section hgSection=(Section) mItems.get(position);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);
			TextView sectionName = (TextView)convertView.findViewById(R.id.section_textview);
			sectionName.setText(hgSection.getSectionName());
			
		}else{
			if(convertView==null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.hg_list_item, null);
			}
			HgTaskInfo item = (HgTaskInfo)mItems.get(position);
			String name=item.getname();
			String size=item.getsize();
			String finishTime=item.gettime();
			String SrcType=item.getsrcType();
			String Owner=item.getowner();
			String status=item.getstatus();
			// Percent, size and status must be numeric strings, otherwise `Integer.valueOf` or
			// `Long.valueOf` throws `NumberFormatException`.
			int percent=Integer.valueOf(item.getpercent());
			String tid=item.getTid();
			String Quality=item.getQualityString();
			String playlist=item.getplaylist();
			final View hgListView=convertView;
			TextView hgSizeText = (TextView)hgListView.findViewById(R.id.hgsizetext);
			TextView hgPercentVal = (TextView)hgListView.findViewById(R.id.hg_percent);
			TextView hgTaskName = (TextView)hgListView.findViewById(R.id.hgdownloadtitle);
			TextView hgStatusText = (TextView)hgListView.findViewById(R.id.hg_statustext);
			ProgressBar hgProgressBar = (ProgressBar)hgListView.findViewById(R.id.hg_progress_bar);
			ImageButton hgStatusBtn = (ImageButton)hgListView.findViewById(R.id.hg_status_btn);
			// Reset on every bind because a done row (status 4) turns clicking off, and the row
			// view may be recycled for another task.
			hgStatusBtn.setClickable(true);
			ProgressBar hgStatusProgress= (ProgressBar) hgListView.findViewById(R.id.hg_status_progress);
			CheckBox hgCheckBox=(CheckBox)hgListView.findViewById(R.id.hg_status_checkbox);
			// New listeners are attached on every bind and hold only the row view, so at click
			// time they read whichever task's tag was bound last.
			hgCheckBox.setOnClickListener(new checkBoxListener(hgListView));
			hgStatusBtn.setOnClickListener(new StatusButtonListener(hgListView));
			long totalSize = Long.valueOf(size);
			//formatter by DownloadStatusView
			long progressedSize = (long)((float)totalSize*((float)percent/100));
			String doneFileSize = DownloadStatusView.getSizeStr(getContext(), progressedSize);
			String totalFileSize = DownloadStatusView.getSizeStr(getContext(), totalSize);
			hgSizeText.setText(doneFileSize+" / "+totalFileSize);
			
			//set task name
			hgTaskName.setText(name);
			hgTaskName.getPaint().setFakeBoldText(true);
			//set percent
			hgProgressBar.setMax(100);
			hgProgressBar.setProgress(percent);
			hgPercentVal.setText(percent+" %");
			//set button status
			switch(Integer.valueOf(status)){
			case 0:
				hgStatusText.setText(R.string.hg_status_reload);
				hgStatusBtn.setBackgroundResource(R.drawable.btn_download_start);
				break;
			case 1:
				hgStatusText.setText(R.string.stopped);
				hgStatusBtn.setBackgroundResource(R.drawable.btn_download_start);
				break;
			case 2:
				hgStatusText.setText(R.string.waiting);
				hgStatusBtn.setBackgroundResource(R.drawable.btn_download_stop);
				break;
			case 3:
				hgStatusText.setText(R.string.downloading);
				hgStatusBtn.setBackgroundResource(R.drawable.btn_download_stop);
				break;
			case 4:
				hgStatusText.setText(R.string.done);
				hgStatusBtn.setBackgroundResource(R.drawable.download_ok);
				hgStatusBtn.setClickable(false);
				break;
			case 5:
				hgStatusText.setText(R.string.download_fail);
				hgStatusBtn.setBackgroundResource(R.drawable.btn_download_start);
				break;				
			}
			//set status
			if(mInProgress){
				hgStatusBtn.setVisibility(View.GONE);
				hgCheckBox.setVisibility(View.GONE);
				hgStatusProgress.setVisibility(View.VISIBLE);
			}else if(mInEditStatus){
				hgCheckBox.setVisibility(View.VISIBLE);
				Boolean cbIsChecked=false;
				// Linear scan of the checked ids for this row's tid, so a rebind restores the box
				// to its stored state.
				for(int j=0;j<mNowCheckedIdList.size();j++){
					if(mNowCheckedIdList.get(j).equals(tid)){
						cbIsChecked=true;
					}
				}
				if(cbIsChecked==false)
				{
					hgCheckBox.setChecked(false);
				}else{
					hgCheckBox.setChecked(true);
				}
				hgStatusBtn.setVisibility(View.GONE);
				hgStatusProgress.setVisibility(View.GONE);
			}else{
				hgCheckBox.setVisibility(View.GONE);
				hgStatusBtn.setVisibility(View.VISIBLE);
				hgStatusProgress.setVisibility(View.GONE);
			}
			
			// Runs after the mode block, so a task already sent a request keeps its spinner in any
			// mode.
			if(mNowInProgressIdList != null && mNowInProgressIdList.size()!= 0){
				for(int j=0;j<mNowInProgressIdList.size();j++){
					if(mNowInProgressIdList.get(j).equals(tid)){
						hgCheckBox.setVisibility(View.GONE);
						hgStatusBtn.setVisibility(View.GONE);
						hgStatusProgress.setVisibility(View.VISIBLE);
					}
				}
			}	

			// The toolbar state is recomputed at each task-row bind. It depends only on whether
			// any id is checked.
			if(mNowCheckedIdList.size()>0){
				mHgEditStartBtn.setEnabled(true);
				mHgEditStopBtn.setEnabled(true);
				mHgEditDelBtn.setEnabled(true);
			}else{
				mHgEditStartBtn.setEnabled(false);
				mHgEditStopBtn.setEnabled(false);
				mHgEditDelBtn.setEnabled(false);				
			}
			// The tag carries this row's views and task fields; the listeners use `taskId` and
			// `taskStatus` from it.
			MyHgViewTag hgTag =new MyHgViewTag();
			hgTag.taskName = hgTaskName;
			hgTag.taskSize = hgSizeText;
			hgTag.percentVal = hgPercentVal;
			hgTag.statusBtn = hgStatusBtn;
			hgTag.statusProgress =hgStatusProgress;
			hgTag.checkBox = hgCheckBox;
			hgTag.taskId = tid;
			hgTag.taskStatus =Integer.valueOf(status);
			hgTag.taskQuality=Quality;
			hgTag.playlist=playlist;
			hgTag.finishTime=finishTime;
			hgTag.progressDegree=percent;
			hgTag.SrcType=SrcType;
			hgTag.Owner= Owner;
			convertView.setTag(hgTag);
			
		}
		return convertView;
		
	}
	
	/**
	 * Hides the pressed button, shows the row spinner and records the id, then dispatches on
	 * status: 0, 1 and 5 reload, 2 and 3 cancel, 4 sends nothing.
	 */
	class StatusButtonListener implements View.OnClickListener{
		private View parentView;
		public StatusButtonListener(View v) {
			parentView = v;
		}
		@Override
		public void onClick(View arg0) {
			if(parentView!=null)
			{
				MyHgViewTag tag = (MyHgViewTag) parentView.getTag();
				if(tag!=null)
				{
					ArrayList<String> selectId=new ArrayList<String>();
					arg0.setVisibility(View.GONE);
					ProgressBar pbar = (ProgressBar) parentView.findViewById(R.id.hg_status_progress);
					pbar.setVisibility(View.VISIBLE);
					// Recording the id makes later rebinds keep the spinner, through the
					// in-progress check in `getView`.
					mNowInProgressIdList.add(tag.taskId);
					selectId.add(tag.taskId);
					switch(tag.taskStatus){
					case 0:
					case 1:	//stopped
						PostMachine.reloadHgTask(selectId, mHgRefreshViewHandler,mSetting);
						break;
					case 2:	//queued
					case 3:	//downloading
						PostMachine.cancelHgTask(selectId, mHgRefreshViewHandler,mSetting);
						break;
					case 4:
						break;
					case 5:
						PostMachine.reloadHgTask(selectId, mHgRefreshViewHandler,mSetting);
						break;				
					}
				}
			}
		}
	}
	
	/**
	 * Keeps the checked list in step with a row checkbox. It adds the id only if absent, so there
	 * are no duplicates. It removes the id on uncheck, rebinds all rows so the toolbar state
	 * updates, and then refreshes the select-all icon.
	 */
	class checkBoxListener implements View.OnClickListener{
		private View parentView;
		public checkBoxListener(View v) {
			parentView = v;
		}
		@Override
		public void onClick(View arg0) {
			if(parentView!=null)
			{
				MyHgViewTag tag = (MyHgViewTag) parentView.getTag();
				if(tag!=null)
				{
					// `arg0` is the checkbox itself, so this lookup matches the view's own id and
					// returns it.
					CheckBox cb=(CheckBox)arg0.findViewById(R.id.hg_status_checkbox);
					if(cb.isChecked()){
						Boolean cbIsChecked=false;
						for(int j=0;j<mNowCheckedIdList.size();j++){
							if(mNowCheckedIdList.get(j).equals(tag.taskId)){
								cbIsChecked=true;
							}
						}
						if(cbIsChecked==false)
						{
							mNowCheckedIdList.add(tag.taskId);
						}
					}else{
						// Since the add path never stores duplicates, at most one entry matches
						// and is removed.
						for(int j=0;j<mNowCheckedIdList.size();j++){
							if(mNowCheckedIdList.get(j).equals(tag.taskId)){
								mNowCheckedIdList.remove(j);
							}
						}
					}
					notifyDataSetChanged();
					checkIsAllSelect();
				}
			}
		}
	}

	/**
	 * Counts the non-section items and compares that with the checked count; for example, three
	 * tasks with three checked shows the selected icon and sets `mIsSelectAll`. An empty list with
	 * nothing checked also counts as all selected, since 0 equals 0.
	 */
	public void checkIsAllSelect(){
		try{
		int hgTas=0;
		for(Iterator<SectionItem> i = mItems.iterator();i.hasNext();){
			if(!i.next().isSection()){
				hgTas+=1;
			}
		}
		if(hgTas==mNowCheckedIdList.size()){
			mHgEditCheckBtn.setImageResource(R.drawable.ic_selected);
			mIsSelectAll=true;
		}else{
			mHgEditCheckBtn.setImageResource(R.drawable.ic_select_nomal);
			mIsSelectAll=false;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
