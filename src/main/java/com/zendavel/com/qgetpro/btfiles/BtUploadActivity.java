/*
 * Lets the user browse external storage, starting in its Download folder when that exists, tick up
 * to ten files and upload them with BtUploadAsyncTask while a progress dialog tracks each one.
 * showListView starts FilterBtFilesFolderAsyncTask, and showListViewHandler then reloads the
 * sorted listing from DBUtilityAP and resets allCheckBoxHashMap, which the list rows' checkboxes
 * write and the upload button reads by position. The upload task reports through btUploadHandler:
 * "Show" opens the dialog and "Refresh" marks one file's result. When the enable or auth flags are
 * false, the handler hands off to EnableLoginMachine, and a "LoginSuccess" reply restarts the same
 * batch.
 */
package com.zendavel.com.qgetpro.btfiles;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.httputil.admin.EnableLoginMachine;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.login.common.CommonActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A single Activity instance owns the browsing state (nowPath, the listing, the checkbox map) and
 * the current upload batch, and the handlers below read and change that state on the main thread.
 */
public class BtUploadActivity extends CommonActivity {
	private Context m_context = null;
	private GlobalSettingsApplication m_settings = null;
	private ArrayList<FileInfo> mFileInfoArrayList = null;
	private ListView mListView = null;
	private BtFilesAdapter mAdapter = null;
	private Button backBtn = null;
	private ImageView backImg = null;
	private Button cancelBtn = null;
	private Button uploadBtn = null;
	private TextView nowPathTextView = null;
	private TextView noDefaultPathTextView = null;
	private TextView noFilesTextView = null;
	private ProgressBar progressBar = null;
	
	/**
	 * Parent of the external storage directory, the highest level the back button can reach; for
	 * example "/storage/emulated/0" gives "/storage/emulated".
	 */
	private String mntDefaultPath = null;
	private String nowPath = null;
	/**
	 * Maps each adapter position to its checked state; it is rebuilt with all false for every new
	 * listing, so keys always run from 0 to size-1.
	 */
	private HashMap<Integer,Boolean> allCheckBoxHashMap = null;
	/**
	 * Built once in findView around the reused uploadDialogLayout, and not cancelable, so the
	 * dialog closes only through btUploadCancelBtn.
	 */
	private AlertDialog.Builder btUploadDialog = null;
	private LinearLayout uploadDialogLayout = null;
	
	private TextView completeBtCount = null;
	private TextView allBtCount = null;
	private ProgressBar btUploadProgressBar = null;
	private Button btUploadCancelBtn = null;
	private ToggleButton viewDetailToggleButton = null;
	private ListView detailListView = null;
	private DialogBtStausAdapter mDialogBtStatusAdapter = null;
	
	private BtUploadAsyncTask uploadAsyncTask = null;
	
	/**
	 * The batch being uploaded; refreshUploadDialog sets status codes on these same objects, and
	 * the login handler reuses this list to restart.
	 */
	private ArrayList<FileInfo> uploadFiles = null;
	
	//shows the uploading / upload complete status in the upload dialog
	private TextView uploadStatusTextView = null;
	private EnableLoginMachine mEnableLoginMachine;
	
	/**
	 * Serves as both Cancel and Done, since refreshUploadDialog relabels it when every file has
	 * reported; either way the task is cancelled and the screen closes.
	 */
	private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           if(uploadAsyncTask!=null){
              uploadAsyncTask.cancel(true);
           }
           if(uploadFiles!=null){
              uploadFiles.clear();
           }
           finish();
        }
    };
	
	private static final String FILE = "file";
	private static final String FOLDER = "folder";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bt_upload_layout);
		m_context = this;
		m_settings = (GlobalSettingsApplication)getApplication();
		
		findView();
		setListener();
		mFileInfoArrayList = new ArrayList<FileInfo>();
		
		// Null means storage is not mounted or the lookup threw, and in that case only the no-path
		// message is shown.
		String defaultPath = getSDCardDefaultPath();
		
		if(defaultPath != null){
			noDefaultPathTextView.setVisibility(View.GONE);
			File sdcardPath = new File(defaultPath);
			mntDefaultPath = sdcardPath.getParent();
			
			mListView.setItemsCanFocus(true);
			// Browsing opens in the Download subfolder when it exists, otherwise at the storage
			// root.
			File downloadPath = new File(defaultPath+"/Download");
			if(downloadPath.exists())
				showListView(downloadPath);
			else
				showListView(sdcardPath);
				
		}else{
			noDefaultPathTextView.setVisibility(View.VISIBLE);
		}
		// Created after showListView starts the filter task, but showListViewHandler only runs
		// once onCreate has returned, so the map exists before it is filled.
		allCheckBoxHashMap = new HashMap<Integer,Boolean>();
		mEnableLoginMachine = new EnableLoginMachine(m_context,m_settings);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
    }
	
	/**
	 * Returns the external storage directory as a string, or null when the state is not
	 * MEDIA_MOUNTED or any exception occurs; the Log calls only record other system directories.
	 */
	public String getSDCardDefaultPath(){
		String pathString = null;
		try{
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				//No SD Card Inserted
				pathString = null;
			}else{
				//SD Card Inserted
				pathString = Environment.getExternalStorageDirectory().toString();
				Log.v("getDownloadDefaultPath", "getDataDirectory:"+Environment.getDataDirectory().toString());
				Log.v("getDownloadDefaultPath", "getDownloadCacheDirectory:"+Environment.getDownloadCacheDirectory().toString());
				Log.v("getDownloadDefaultPath", "getExternalStorageDirectory:"+Environment.getExternalStorageDirectory().toString());
				Log.v("getDownloadDefaultPath", "getRootDirectory:"+Environment.getRootDirectory().toString());
			}
		}catch(Exception e){
		}
		return pathString;
	}
	
	private void findView(){
		backBtn = (Button)findViewById(R.id.btn_back);
		backImg = (ImageView)findViewById(R.id.select_bt_back_imageView);
		cancelBtn = (Button)findViewById(R.id.btn_cancel);
		uploadBtn = (Button)findViewById(R.id.btn_upload);
		nowPathTextView = (TextView)findViewById(R.id.path_textView);
		mListView = (ListView)findViewById(R.id.bt_files_listView);
		noDefaultPathTextView = (TextView)findViewById(R.id.no_default_path);
		noFilesTextView = (TextView) findViewById(R.id.no_files);
		progressBar = (ProgressBar) findViewById(R.id.bt_progressBar);
		uploadDialogLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.bt_upload_dialog, null);
		
		completeBtCount = (TextView) uploadDialogLayout.findViewById(R.id.completeBtCount);
		allBtCount = (TextView) uploadDialogLayout.findViewById(R.id.allBtCount);
		btUploadProgressBar = (ProgressBar) uploadDialogLayout.findViewById(R.id.progressBar_processing); 
		btUploadCancelBtn = (Button) uploadDialogLayout.findViewById(R.id.bt_cancel_btn);
		btUploadCancelBtn.setOnClickListener(dialogClickListener);
		viewDetailToggleButton = (ToggleButton) uploadDialogLayout.findViewById(R.id.detail_toggle_btn);
		detailListView = (ListView) uploadDialogLayout.findViewById(R.id.detail_listview);
		uploadStatusTextView = (TextView) uploadDialogLayout.findViewById(R.id.uploadStatus);
		
		btUploadDialog = new AlertDialog.Builder(m_context);
		btUploadDialog.setTitle(m_context.getResources().getString(R.string.uploadBtFile));
		btUploadDialog.setView(uploadDialogLayout);
		btUploadDialog.setCancelable(false);		
	}
	
	private void setListener(){
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String oldPath = nowPath;
	            // Moves up one level unless no listing has loaded yet or the view is already at
	            // mntDefaultPath.
	            if(oldPath != null && !oldPath.equals(mntDefaultPath)){
	            	File preFilePath = new File(oldPath);
	            	File parent = preFilePath.getParentFile();
	            	showListView(parent);
	            }
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		uploadBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A fresh list on each click, so an earlier batch that is still referenced by a
				// running task is not changed.
				uploadFiles = new ArrayList<FileInfo>();
				FileInfo selectFile = null;
	            // Relies on the map holding every key from 0 to size-1; get(i) is unboxed, so a
	            // missing key would fail here.
	            for(int i = 0; i < allCheckBoxHashMap.size(); i++){
	            	Boolean isChecked = allCheckBoxHashMap.get(i);
	            	if(isChecked){
	            		selectFile = (FileInfo) mAdapter.getItem(i);	            		
	            		uploadFiles.add(selectFile);
	            	}
	            }
	            if(uploadFiles.size()!=0){
	            	// A batch of exactly ten still uploads; eleven or more only shows the limit
	            	// toast and starts nothing.
	            	if(uploadFiles.size()>10){
	            		Toast.makeText(m_context, m_context.getResources().getString(R.string.uploadLimit), Toast.LENGTH_SHORT).show();
	            	}else{
	            		uploadAsyncTask = new BtUploadAsyncTask(m_context,m_settings,uploadFiles,btUploadHandler);
		            	uploadAsyncTask.execute();
	            	}	            	
	            }
				
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	FileInfo fileInfo = (FileInfo) mAdapter.getItem(position);
	        	// Tapping a folder row opens it, while tapping a file row flips its checkbox,
	        	// whose listener in BtFilesAdapter then records the new state in
	        	// allCheckBoxHashMap.
	        	if(fileInfo.getCategory().equals(FOLDER)){
		        	File file = new File(fileInfo.getPath());
		        	showListView(file);
	        	}else{
	        		CheckBox cb = (CheckBox)view.findViewById(R.id.bt_checkbox);
	        		if(cb.isChecked())
	        			cb.setChecked(false);	        			
	        		else
	        			cb.setChecked(true);
	        	}
	        }
	    });
		
		viewDetailToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					detailListView.setVisibility(View.VISIBLE);
				else
					detailListView.setVisibility(View.GONE);
			}
		});
		
	}
	
	private void showListView(File path){
		// Removes the old adapter at once so stale rows cannot be tapped while the filter task
		// runs.
		mListView.setAdapter(null);
		noFilesTextView.setVisibility(View.GONE);
		nowPath = path.getAbsolutePath();
		showFilePath(nowPath);
		// The back controls are disabled at mntDefaultPath, which matches the stop in the back
		// button's listener.
		if(path.getAbsolutePath().equals(mntDefaultPath)){
            backBtn.setEnabled(false);
            backImg.setEnabled(false);
		}else{
            backBtn.setEnabled(true);
            backImg.setEnabled(true);  
        }
		new FilterBtFilesFolderAsyncTask(m_context,path,showListViewHandler,progressBar).execute();
	}
	
	private void showFilePath(String pathString){
	        // Shows the path without its first two segments: "/storage/emulated/0/Download" splits
	        // into "", "storage", "emulated", "0", "Download" and displays "emulated/0/Download",
	        // while "/storage" (two pieces) shows an empty label.
	        String[] subpath = pathString.split("/");
	        if(subpath.length>2){
	            String pString = "";
	            for(int i = 2; i<subpath.length; i++){
	                if(i==2){
	                    pString = subpath[i];
	                }else{
	                    pString = pString +"/"+subpath[i];
	                }
	            }
	            nowPathTextView.setText(pString);
	        }else{
	            nowPathTextView.setText("");
	        }
	}
	
	/**
	 * The message content is ignored; the listing is read back from DBUtilityAP, which the filter
	 * task is expected to have filled, and every checkbox is reset so checks never carry over from
	 * another folder.
	 */
	private Handler showListViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
		   mFileInfoArrayList = DBUtilityAP.getBtFileFolderInfoBySort(m_context);
		   allCheckBoxHashMap.clear();
		   for(int i=0; i< mFileInfoArrayList.size(); i++){
			   allCheckBoxHashMap.put(i, false);
		   }
		   if(mFileInfoArrayList.size()>0){
		   	   noFilesTextView.setVisibility(View.GONE);
		   }else{
		   	   noFilesTextView.setVisibility(View.VISIBLE);
		   }
           mAdapter = new BtFilesAdapter(m_context, mFileInfoArrayList);
           mListView.setAdapter(mAdapter);
        }
    };	
	
    /**
     * Only a "LoginSuccess" status restarts the upload, using uploadFiles as it stands; null,
     * empty or other statuses do nothing.
     */
    private Handler btUploadEnableLoginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	String status = msg.getData().getString("EnableLoginStatus");
        	if(status!=null && !status.equals("")){
        		if(status.equals("LoginSuccess")){
        			DebugLog.log("EnableLoginStatus:"+status);
        			uploadAsyncTask = new BtUploadAsyncTask(m_context,m_settings,uploadFiles,btUploadHandler);
                	uploadAsyncTask.execute();
        		}
        	}
        } 
    };

	private Handler btUploadHandler= new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	    	Bundle bundle = msg.getData();
	    	// getBoolean returns false for a missing key, so a message without these flags is
	    	// treated as needing the enable flow.
	    	Boolean IsDsEnable = bundle.getBoolean("IsDsEnable");
	    	Boolean IsDsAuthIdValid = bundle.getBoolean("IsDsAuthIdValid");
	    	// A disabled download service goes through the enable flow; an invalid auth id signs in
	    	// again, and on "LoginSuccess" the login handler restarts the same batch held in
	    	// uploadFiles.
	    	if(!IsDsEnable){
	    	    mEnableLoginMachine.enableLoginDS();
	    	}else if(!IsDsAuthIdValid){
	    		mEnableLoginMachine.loginDS(btUploadEnableLoginHandler);
	    	}else{
	    		// Once both flags pass, the message must carry a "Dialog" string, because equals
	    		// is called on it directly.
	    		String dialog = bundle.getString("Dialog");
	    		if(dialog.equals("Show")){
	  	    		showUploadDialog(uploadFiles);
	  	    	}else if(dialog.equals("Refresh")){
	  	    		refreshUploadDialog(bundle,uploadFiles);
	  	    	}
	    	}
	    } 
	};	
    
	/**
	 * Finds the reported file by name and updates only the first match, then moves the progress
	 * bar and counters; when completeCount reaches allCount the button reads Done and the status
	 * reads complete.
	 */
	private void refreshUploadDialog(Bundle bundle,ArrayList<FileInfo> uploadFiles){
		int completeCount = bundle.getInt("CompleteCount");
		int allCount = bundle.getInt("AllCount");
		String fileName = bundle.getString("FileName");
		String result = bundle.getString("Result");
		for(int i=0; i<uploadFiles.size(); i++){
			FileInfo fileInfo = uploadFiles.get(i);
			if(fileInfo.getName().equals(fileName)){
				// upload status: 1 = success, 3 = duplicate, 2 = fail
				if(result.equals("success")){
					fileInfo.setUploadStatus(1);
				}else if(result.equals("duplicate")){
					fileInfo.setUploadStatus(3);
				}else{
					fileInfo.setUploadStatus(2);
				}
				// The set call stores the same object that was just changed; the new status is
				// already on it.
				uploadFiles.set(i, fileInfo);
				break;
			}
		}
		// The maximum was set to the batch size in showUploadDialog, so for example 3 of 5 fills
		// the bar three fifths.
		btUploadProgressBar.setProgress(completeCount);
		completeBtCount.setText(String.valueOf(completeCount));
		if(completeCount==allCount){
			btUploadCancelBtn.setText(m_context.getResources().getString(R.string.done));
			uploadStatusTextView.setText(m_context.getResources().getString(R.string.uploadComplete));
		}
		// A new adapter over the same list makes the detail rows redraw with the updated status
		// codes.
		mDialogBtStatusAdapter = new DialogBtStausAdapter(m_context,uploadFiles);
     	detailListView.setAdapter(mDialogBtStatusAdapter);
		
	}
	
	/**
	 * Resets the counters, progress bar, detail list and labels for a new batch before
	 * btUploadDialog.show() builds and displays the dialog.
	 */
	private void showUploadDialog(ArrayList<FileInfo> uploadFiles){
		allBtCount.setText(String.valueOf(uploadFiles.size()));
		completeBtCount.setText(String.valueOf(0));
		btUploadCancelBtn.setText(m_context.getResources().getString(R.string.cancel));
		btUploadProgressBar.setProgress(0);
		btUploadProgressBar.setMax(uploadFiles.size());
		mDialogBtStatusAdapter = new DialogBtStausAdapter(m_context,uploadFiles);
     	detailListView.setAdapter(mDialogBtStatusAdapter);
     	viewDetailToggleButton.setChecked(false);
     	uploadStatusTextView.setText(m_context.getResources().getString(R.string.uploading));
     	
		btUploadDialog.show();	
	}

    /**
     * Rows for the current folder listing; folders show only an icon and name, files also show a
     * checkbox, a size and a modified time, and views are recycled through ViewHolder.
     */
    private class BtFilesAdapter extends BaseAdapter{
		private ArrayList<FileInfo> mArrayList = null;
		private Context m_context;
	    
	    public BtFilesAdapter(Context context,ArrayList<FileInfo> fileArrayList){
	    	m_context = context;
	    	mArrayList = fileArrayList;
	    }
    	@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
			    LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    convertView = (RelativeLayout)inflater.inflate(R.layout.bt_upload_listview_item,null,false);
			    holder.checkBox = (CheckBox) convertView.findViewById(R.id.bt_checkbox);
			    holder.imageView = (ImageView) convertView.findViewById(R.id.type_imageView);
			    holder.fileTittle = (TextView)convertView.findViewById(R.id.fileTitle);
			    holder.fileSize = (TextView)convertView.findViewById(R.id.fileSize);
			    holder.fileTime = (TextView)convertView.findViewById(R.id.fileTime);
			    convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			FileInfo fileInfo = (FileInfo)mArrayList.get(position);
			holder.fileTittle.setText(fileInfo.getName());        				
			holder.fileTittle.setSelected(true);
			if(fileInfo.getCategory().equals(FOLDER)){
				holder.imageView.setImageResource(R.drawable.select_folder);
				holder.checkBox.setVisibility(View.GONE);
				holder.fileSize.setVisibility(View.GONE);
				holder.fileTime.setVisibility(View.GONE);
			}else{							
				holder.imageView.setImageResource(R.drawable.select_bt);
				holder.checkBox.setVisibility(View.VISIBLE);
				// The size string is read as bytes and truncated to whole kilobytes: 1536 shows "1
				// KB", and anything under 1024 shows "0 KB".
				int kilobytes = (int) (Double.parseDouble(fileInfo.getSize())/ 1024);							
				// The time string must hold epoch milliseconds for parseLong and Date.
				Date lastModDate = new Date(Long.parseLong(fileInfo.getTime()));
				DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		        String formattedDate = df.format(lastModDate);
		        holder.fileSize.setText(kilobytes+" KB");
		        holder.fileTime.setText(formattedDate);
		        holder.fileSize.setVisibility(View.VISIBLE);
				holder.fileTime.setVisibility(View.VISIBLE);
		        // A new listener bound to this position is attached before setChecked below, so a
		        // recycled row's old listener cannot write this row's state under its previous
		        // position.
		        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked)
							allCheckBoxHashMap.put(position, true);
						else
							allCheckBoxHashMap.put(position, false);
					}
				});
		        
		        // Setting the box from the map fires the listener just attached, which writes back
		        // the same value.
		        if(allCheckBoxHashMap.get(position))
		        	holder.checkBox.setChecked(true);
		        else
		        	holder.checkBox.setChecked(false);
			}
			return convertView;
		}
		
		private class ViewHolder{
			ImageView imageView;
			TextView fileTittle;
			TextView fileSize;
			TextView fileTime;
			CheckBox checkBox;
		}
    }   
    
    /**
     * Rows for the dialog's detail list; each call inflates a new row and maps status 1 to
     * success, 3 to duplicate and 2 to fail.
     */
    private class DialogBtStausAdapter extends BaseAdapter{
		private ArrayList<FileInfo> mArrayList = null;
		private Context m_context;
	    
	    public DialogBtStausAdapter(Context context,ArrayList<FileInfo> fileArrayList){
	    	m_context = context;
	    	mArrayList = fileArrayList;
	    }
    	@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View convertView2 = null;
			TextView fileName = null;
			ImageView statusImageView = null;
			TextView statusTextView = null;
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView2 = (RelativeLayout)inflater.inflate(R.layout.bt_detail_listview_item,null,false);
			fileName = (TextView) convertView2.findViewById(R.id.fileName);
			statusImageView = (ImageView) convertView2.findViewById(R.id.bt_status);
			statusTextView = (TextView) convertView2.findViewById(R.id.bt_status_textView);
			
			FileInfo fileInfo = (FileInfo)mArrayList.get(position);
			fileName.setText(fileInfo.getName());
			// Any other code, such as a file that has not reported yet, keeps the layout's default
			// image and text.
			if(fileInfo.getUploadStatus() == 1){
				statusImageView.setImageResource(R.drawable.download_ok);
				statusTextView.setText(m_context.getResources().getString(R.string.success));
			}else if(fileInfo.getUploadStatus() == 3){
				statusImageView.setImageResource(R.drawable.download_not_ok);
				statusTextView.setText(m_context.getResources().getString(R.string.duplicate)); 	}			
			else if(fileInfo.getUploadStatus() == 2){
				statusImageView.setImageResource(R.drawable.download_not_ok);
				statusTextView.setText(m_context.getResources().getString(R.string.fail));
			}
			
			return convertView2;
		}		
    }  
}
