/*
 * Lets the user browse folders on a Download Station server and pick one, returning it as the
 * "path" extra of the result intent. The current folder is kept as a list of path segments. Each
 * navigation step edits that list and posts to mHandlerInit, which rebuilds the path and
 * breadcrumb, shows a loading dialog and fetches the folder list on a worker thread. The worker
 * posts the list to handler, which drops results from superseded fetches, prepends a ".." row
 * below the root, fills the list view and closes the dialog. Confirm returns the joined segments
 * with RESULT_OK; cancel, or back at the root, returns RESULT_CANCELED.
 */
package com.zendavel.com.qgetpro.btfiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSFolderEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSFolderListInfo;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class UploadFolderSelector extends Activity {
	/**
	 * Set to the same joined path as mCurrentPath on every rebuild in initViewComponents, so a
	 * value given through setUploadFolderPath lasts only until the next rebuild.
	 */
	private String mUploadFolderPath = "";
	
	/**
	 * Joined form of mLinkedCurrentFolderPath, or "/" when the list is empty; the fetch, the
	 * breadcrumb and the ".." row all read it.
	 */
	private String mCurrentPath = "";
		
	/**
	 * When non-empty and leading the current path, it is shown as "/Qsync" in the folder header;
	 * it starts empty, which turns that substitution off.
	 */
	private String mQsyncFolderPath = "";
		
	private ListView mListView = null;
	
	private Button mConfirmButton = null;
	
	Context mContext;
	
	GlobalSettingsApplication mSettings;
	
	DownloadStationWrapper mDsWrapper;
	
	DownloadStationWrapperData mDownloadStationWrapperData;
	
	/**
	 * Row maps rebuilt by setFileList, one per entry of mFileList, each holding the entry name
	 * under "ItemTitle".
	 */
	private ArrayList<HashMap<String,Object>> mFolderTitleList;
	
	private HashMap<String,Object> mFolderMap = null;
	
	/**
	 * Folder path as segments joined with no separator, so each segment must carry its own slash:
	 * ["/Public", "/Movies"] joins to "/Public/Movies". Back, breadcrumb and ".." handling all
	 * work by removing segments from the end.
	 */
	private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<String>();
	
	/**
	 * Entries of the shown folder, replaced as a whole by each accepted fetch result; handler puts
	 * a ".." entry at index 0 below the root.
	 */
	private ArrayList<FileItem> mFileList = null;
	
	/**
	 * Static, so shared across instances; true while a worker-thread fetch is in progress.
	 */
	public static boolean reading = false;
	/**
	 * Static loading dialog, shown by mHandlerInit and dismissed in handler's finally block.
	 */
	public static Dialog mDialog;	
	
	/**
	 * Count of fetches started. It is volatile because the UI thread increments it while worker
	 * threads compare against it; a result is applied only if its id still equals this value.
	 */
	private volatile int mFetchId = 0;
	
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        
        setContentView(R.layout.select_folder);
        setTitle(R.string.selectFolder);
        
        mContext = this;	
        
        mSettings = (GlobalSettingsApplication) getApplication();
        
        mDsWrapper = DownloadStationWrapper.getSingleton(mContext, GlobalSettingsApplication.mServer);
        
        mDownloadStationWrapperData = new DownloadStationWrapperData();
        
        mFileList = new ArrayList<FileItem>();
        
        initViewComponents();
		
		// The first load goes through the same handler as later navigation, so path rebuild,
		// dialog and fetch are done in one place.
		mHandlerInit.sendEmptyMessage(0);
    }
    
    /**
     * Second load path, through DSFolderListAsynTask for the current path; its results are
     * appended to mFileList rather than replacing it.
     */
    private void getList() {        
        DSFolderListAsynTask task = new DSFolderListAsynTask(mContext, handler, mDsWrapper, mDownloadStationWrapperData);
        task.execute(mCurrentPath);
    }
      
   
    @Override
	protected void onResume() {	    	    
		super.onResume();		
	}

	@Override
	protected void onPause() {	
		super.onPause();		
	}    
    
    /**
     * Called on every navigation step and every fetch result. It joins the segments into
     * mCurrentPath, with an empty list giving "/", then refreshes the header text and breadcrumb
     * and reattaches the listeners.
     */
    private void initViewComponents()
    {
		findViewById(R.id.backButton).setOnClickListener(backEvent);
    	
    	mListView = (ListView) findViewById(R.id.UploadFolderListView);
    	mListView.setOnItemSelectedListener(itemListOnItemSelected);
    	mListView.setItemsCanFocus(true);
		
		mConfirmButton = (Button)findViewById(R.id.UploadPathConfirmButton);
		mConfirmButton.setOnClickListener(confirmButtonEvent);	
		
		findViewById(R.id.CancelButton).setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            Intent intent = new Intent();
	            setResult(RESULT_CANCELED, intent);
	            finish();
	        }
	 
	    });
		
		
		Iterator itrCurrentFolderPath = mLinkedCurrentFolderPath.iterator(); 
		String currentPath = "";
		while (itrCurrentFolderPath.hasNext()) {
			currentPath += (String)itrCurrentFolderPath.next();
		}
		if (currentPath.equals("")) {
			currentPath = "/";
		}
		
		DebugLog.log("currentPath: " + currentPath);
		
		mCurrentPath = currentPath;
		mUploadFolderPath = currentPath;
		
		// replace substitutes every occurrence of the prefix, not only the leading one. Only the
		// header text changes; mCurrentPath keeps the server form.
		if(mQsyncFolderPath.length() > 0 && currentPath.startsWith(mQsyncFolderPath)){
		((TextView) findViewById(R.id.IDTV_CURRENT_FOLDER)).setText(
				currentPath.replace(mQsyncFolderPath, "/Qsync" ));
		}else{
			((TextView) findViewById(R.id.IDTV_CURRENT_FOLDER)).setText(currentPath);
		}
		setPath(mCurrentPath);
    }  
    
    /**
     * Blocking server call, so it runs on the worker thread started by mHandlerInit. Status 0
     * means success; any other status or an exception yields an empty list, which handler treats
     * like an empty folder.
     */
    private ArrayList<FileItem> getFileList(String currentPath){
		ArrayList<FileItem> dataList = new ArrayList<FileItem>();
		try {
			QtsHttpCancelController cancelController = new QtsHttpCancelController(); 
			int status = mDsWrapper.getFolderList(mDownloadStationWrapperData, currentPath,cancelController);
			
			if(status == 0) {
				DSFolderListInfo folderListInfo = mDownloadStationWrapperData.getFolderListInfo();
	
				for(int i=0;i<folderListInfo.getFolderList().size();i++) {
					FileItem fileItem = new FileItem();
					fileItem.setName(((DSFolderEntry) folderListInfo.getFolderList().get(i)).getName());
					fileItem.setPath(((DSFolderEntry) folderListInfo.getFolderList().get(i)).getPath());
					dataList.add(fileItem);
				}
			}			
			DebugLog.log(status + "");
		}catch (Exception e2) {
			DebugLog.log(e2);
		}
		return dataList;
	}
	
	/**
	 * Rebuilds the row maps and installs a new adapter over mFileList; when mFileList is null the
	 * previous adapter stays in place.
	 */
	private void setFileList()
	{
		FolderListSimpleAdapter simpleAdapter = null;
		
		mFolderTitleList = new ArrayList<HashMap<String,Object>>();
		if(mFileList != null) {
			for(FileItem fileItem : mFileList) {
				mFolderMap = new HashMap<String,Object>();
				mFolderMap.put("ItemTitle", fileItem.getName());	
				mFolderTitleList.add(mFolderMap);
			}
			simpleAdapter = new FolderListSimpleAdapter(this, 
					mFolderTitleList ,
					R.layout.folder_listview_item, 
					new String[] {},
					new int[] {},
					this,
					mFileList);	
		}
		if(simpleAdapter != null)	
			mListView.setAdapter(simpleAdapter);
		
		mListView.setLongClickable(false);
		
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	public LinkedList<String> getCurrentFolderPath () {
		return mLinkedCurrentFolderPath;
	}
	
	public void setCurrentFolderPath(LinkedList<String> currentFolderPath){
		mLinkedCurrentFolderPath = currentFolderPath;
	}
	
	public void setUploadFolderPath(String uploadFolderPath) {
		mUploadFolderPath = uploadFolderPath;
	}
	
	public String getUploadFolderPath() {
		return mUploadFolderPath;
	}
	
	/**
	 * Breadcrumb of at most four slots. split drops trailing empty strings, so "/" gives 0 parts,
	 * "/a" gives 2 (["", "a"]), "/a/b" gives 3 and "/a/b/c" gives 4. Slot 1 shows "/" unless the
	 * path has four or more parts. The back button's focus-down target becomes the last visible
	 * slot.
	 */
	private void setPath(String path)
    {
		TextView currentPath;
    	currentPath = (TextView)findViewById(R.id.CurrentPath);    		
    	TextView currentPath2;
    	currentPath2 = (TextView)findViewById(R.id.CurrentPath2);
    	TextView currentPath3;
    	currentPath3 = (TextView)findViewById(R.id.CurrentPath3);
    	TextView currentPath4;
    	currentPath4 = (TextView)findViewById(R.id.CurrentPath4);	
    	String[] parts = new String(path).split("/"); 
		    		
				
		if(parts.length == 0)
		{	
			currentPath.setText("/");
			currentPath2.setVisibility(View.INVISIBLE);
			currentPath3.setVisibility(View.INVISIBLE);
			currentPath4.setVisibility(View.INVISIBLE);	
			findViewById(R.id.PathView2).setVisibility(View.INVISIBLE);
			findViewById(R.id.PathView3).setVisibility(View.INVISIBLE);
			findViewById(R.id.PathView4).setVisibility(View.INVISIBLE);
			Button backButton = (Button)findViewById(R.id.backButton);
			backButton.setNextFocusDownId(R.id.PathView1);			
		}			
		else
		{		
			currentPath.setText("/");
			switch(parts.length)
			{
				// One part comes from a path with no slash, such as "a"; only the root slot is
				// shown.
				case 1:
					currentPath2.setVisibility(View.INVISIBLE);
					currentPath3.setVisibility(View.INVISIBLE);
					currentPath4.setVisibility(View.INVISIBLE);	
					findViewById(R.id.PathView2).setVisibility(View.INVISIBLE);
					findViewById(R.id.PathView3).setVisibility(View.INVISIBLE);
					findViewById(R.id.PathView4).setVisibility(View.INVISIBLE);
					Button backButton = (Button)findViewById(R.id.backButton);
					backButton.setNextFocusDownId(R.id.PathView1);
					break;
				case 2:					
					currentPath2.setVisibility(View.VISIBLE);
					currentPath3.setVisibility(View.INVISIBLE);
					currentPath4.setVisibility(View.INVISIBLE);	
					findViewById(R.id.PathView2).setVisibility(View.VISIBLE);
					findViewById(R.id.PathView3).setVisibility(View.INVISIBLE);
					findViewById(R.id.PathView4).setVisibility(View.INVISIBLE);
					Button backButton2 = (Button)findViewById(R.id.backButton);
					backButton2.setNextFocusDownId(R.id.PathView2);
					currentPath2.setText(parts[parts.length - 1]);	
					break;
				case 3:			
					currentPath2.setVisibility(View.VISIBLE);
					currentPath3.setVisibility(View.VISIBLE);
					currentPath4.setVisibility(View.INVISIBLE);	
					findViewById(R.id.PathView2).setVisibility(View.VISIBLE);
					findViewById(R.id.PathView3).setVisibility(View.VISIBLE);
					findViewById(R.id.PathView4).setVisibility(View.INVISIBLE);
					Button backButton3 = (Button)findViewById(R.id.backButton);
					backButton3.setNextFocusDownId(R.id.PathView3);
					currentPath2.setText(parts[parts.length - 2]);
					currentPath3.setText(parts[parts.length - 1]);			
					break;
				// Four or more parts: for "/a/b/c" parts[0] is "" so slot 1 keeps "/"; for
				// "/a/b/c/d" slot 1 shows "a" and the others show b, c and d.
				default:					
					currentPath2.setVisibility(View.VISIBLE);
					currentPath3.setVisibility(View.VISIBLE);
					currentPath4.setVisibility(View.VISIBLE);	
					findViewById(R.id.PathView2).setVisibility(View.VISIBLE);
					findViewById(R.id.PathView3).setVisibility(View.VISIBLE);
					findViewById(R.id.PathView4).setVisibility(View.VISIBLE);
					Button backButton4 = (Button)findViewById(R.id.backButton);
					backButton4.setNextFocusDownId(R.id.PathView4);					
					if(parts[parts.length - 4].equals("")){
						currentPath.setText("/");
					}
					else{
						currentPath.setText(parts[parts.length - 4]);
					}						
					currentPath2.setText(parts[parts.length - 3]);
					currentPath3.setText(parts[parts.length - 2]);
					currentPath4.setText(parts[parts.length - 1]);				
			}		
		}
		((ImageView)findViewById(R.id.PathView1)).setOnClickListener(pathEvent);
		((ImageView)findViewById(R.id.PathView2)).setOnClickListener(pathEvent);
		((ImageView)findViewById(R.id.PathView3)).setOnClickListener(pathEvent);
		((ImageView)findViewById(R.id.PathView4)).setOnClickListener(pathEvent);
		// With no entries the list has nothing to focus, so focus moves to the confirm button.
		if (mFileList != null && mFileList.size() == 0 && mConfirmButton != null) {
			mConfirmButton.requestFocus();
		}
    }
	
    /**
     * Goes up by dropping the last segment and reloading; with no segments left it closes with
     * RESULT_CANCELED.
     */
    private View.OnClickListener backEvent   = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mLinkedCurrentFolderPath.size() > 0) {		
				mLinkedCurrentFolderPath.removeLast();			
				mHandlerInit.sendEmptyMessage(0);
			}
			else
			{
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}
	};
	
	/**
	 * Breadcrumb clicks. The removal counts assume each segment holds one path name, and a reload
	 * follows each removal.
	 */
	private View.OnClickListener pathEvent   = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// parts is the same split length as in setPath. At four or more (deepFolder) the slots
			// show the last four names, so slot 1 removes three segments, slot 2 two and slot 3
			// one. Below that, slot k removes parts - k segments: for "/a/b" (3 parts) slot 1
			// removes 2 and reaches the root, while slot 2 removes 1. Clicking the slot that
			// already shows the current folder does nothing, except slot 1, which always reloads.
			int parts = new String(mCurrentPath).split("/").length;
			boolean deepFolder = false;
			if(parts >= 4)
			{
				deepFolder = true;
			}
			switch(id)
			{
				case R.id.PathView1:
					if (deepFolder)
					{
						mLinkedCurrentFolderPath.removeLast();
						mLinkedCurrentFolderPath.removeLast();						
						mLinkedCurrentFolderPath.removeLast();												
					}
					else
					{
						for(int i=1; i<parts ; i++)
						{
							mLinkedCurrentFolderPath.removeLast();	
						}						
					}					
					mHandlerInit.sendEmptyMessage(0);
					break;
				case R.id.PathView2:					
					if(parts != 2) {
						if (deepFolder)
						{
							mLinkedCurrentFolderPath.removeLast();
							mLinkedCurrentFolderPath.removeLast();				
						}
						else
						{
							for(int i=2; i<parts ; i++)
							{
								mLinkedCurrentFolderPath.removeLast();							
							}
						}					
						mHandlerInit.sendEmptyMessage(0);
					}
					break;
				case R.id.PathView3:					
					if(parts != 3) {
						if (deepFolder)
						{
							mLinkedCurrentFolderPath.removeLast();						
						}
						else
						{
							for(int i=3; i<parts ; i++)
							{
								mLinkedCurrentFolderPath.removeLast();
								
							}
						}					
						mHandlerInit.sendEmptyMessage(0);
					}
					break;
				case R.id.PathView4:
					if(parts < 4) {
						mHandlerInit.sendEmptyMessage(0);
					}
					break;
				default:
					mHandlerInit.sendEmptyMessage(0);
					break;
			}
		}
	};
		
	/**
	 * Makes the newly selected row the focusable, focused child, taking focusability away from the
	 * row that had focus before.
	 */
	AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if(arg0.getFocusedChild() != null)
				arg0.getFocusedChild().setFocusable(false);
			
			if(arg1 != null) {
				arg1.setFocusable(true);
				arg1.requestFocus();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
		
	};
	
	/**
	 * Returns the joined segments as the "path" extra with RESULT_OK. Unlike mCurrentPath, an
	 * empty segment list gives "" here rather than "/".
	 */
	private View.OnClickListener confirmButtonEvent   = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DebugLog.log("Cofirm button clicked");
		
			String currentPath = "";
			Iterator itrCurrentFolderPath = mLinkedCurrentFolderPath.iterator(); 
			while (itrCurrentFolderPath.hasNext()) {
				currentPath += (String)itrCurrentFolderPath.next();
			}
			
			DebugLog.log(currentPath);
			
			Intent intent = new Intent();
			intent.putExtra("path", currentPath);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	/**
	 * Tints a button's text while it is pressed. Action 0 (down) and 2 (move) set the blue, 1 (up)
	 * restores white and 3 (cancel) leaves the colour. Returning false lets the click listener
	 * still receive the event.
	 */
	private View.OnTouchListener buttonOnTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Button button = (Button) v.findViewById(v.getId());
			
			switch (event.getAction()) {
				case 0:
				case 2:
					button.setTextColor(Color.rgb(0x0C, 0x80, 0xAB));
					break;
				case 1:
					button.setTextColor(Color.WHITE);
					break;
				case 3:
					break;
			}
			
			return false;
		}
	};		
	
	/**
	 * Runs on the UI thread for each navigation step. A last segment ending in ".." is dropped
	 * together with the segment before it, so ["/a", "/b", "/.."] becomes ["/a"]; the size check
	 * stops removal when only one segment exists.
	 */
	public Handler mHandlerInit = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message arg0) 
		{			
			if (mLinkedCurrentFolderPath != null && mLinkedCurrentFolderPath.size() > 0 && mLinkedCurrentFolderPath.get(mLinkedCurrentFolderPath.size()-1).endsWith("..")) {
				for (int i = 0; i < 2; i++) {
					if (mLinkedCurrentFolderPath.size() > 0) {
						mLinkedCurrentFolderPath.removeLast();
					}
				}
			}
			initViewComponents();
			
			DebugLog.log("ProgressDialog.show()");
            // The back key can cancel it, but a touch outside cannot; handler dismisses it when
            // the result arrives.
            mDialog = ProgressDialog.show(UploadFolderSelector.this, null, getResources().getString(R.string.loading), true, true);
        	mDialog.setCanceledOnTouchOutside(false);
            
            // The id and path are captured before the thread starts. Later navigation therefore
            // cannot change what this fetch requests, and its late result is not applied.
            final int fetchId = ++mFetchId;
            final String fetchPath = mCurrentPath;
            new Thread(new Runnable(){
				@Override
				public void run() {
					try
					{			
						// The static reading flag is set while a fetch runs. A fetch superseded by
						// newer navigation is skipped, and its result is dropped by handler. The
						// flag is cleared in handler's finally block, or here on an exception.
						if(fetchId == mFetchId)
						{	
							reading = true;
							ArrayList<FileItem> fileList = getFileList(fetchPath);
							// arg1 carries the fetch id so that handler can discard results that
							// arrive after a newer fetch began.
							handler.sendMessage(handler.obtainMessage(0, fetchId, 0, fileList));
						}
					}
					catch(Exception e)
					{
						DebugLog.log(e);
						reading = false;
					}
				}
			}).start();			
			return true;
		}
	});
	
	/**
	 * Applies fetch results on the UI thread. A message whose obj is not an ArrayList skips the id
	 * check and redraws with the current mFileList.
	 */
	public Handler handler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{	
			if (msg.obj instanceof ArrayList) {
				if (msg.arg1 != mFetchId) {
					return true;
				}
				mFileList = (ArrayList<FileItem>) msg.obj;
			}
			try {
				initViewComponents();

				// Every folder but "/" gets a ".." row at index 0, built from mCurrentPath, so the
				// list is never empty there even when the server returned no folders.
				if(mCurrentPath != null && mCurrentPath.length() > 1){
					if (mFileList == null) {
						mFileList = new ArrayList<FileItem>();
					}
					mFileList.add(0, new FileItem("..","", "", mCurrentPath,"",true,""));
				}

				if(mFileList != null && mFileList.size() > 0) {
					mListView.setVisibility(View.VISIBLE);				
					setFileList();			
				}
				else {
					if(mListView != null) {
						mListView.setVisibility(View.INVISIBLE);
					
						mFolderTitleList.clear();
						HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) mListView.getAdapter();
						
						if (headerAdapter != null) {
							FolderListSimpleAdapter folderListSimpleAdapter = (FolderListSimpleAdapter) headerAdapter.getWrappedAdapter();
							
							if (folderListSimpleAdapter != null) {
								folderListSimpleAdapter.notifyDataSetChanged();
							}
						}
					}
				}					
			}
			catch(Exception e)
			{
				DebugLog.log(e);
			}finally{
				reading = false;
				try {				
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}				
				}
				 catch(Exception e)
			    {
			    	DebugLog.log("Exception: " + e.toString());
			    }
			}
			
			return true;
		}
	});	
	
	/**
	 * Loads the folder list for the path passed to execute, with its own progress dialog.
	 * doInBackground makes the server call into the shared wrapper data and returns "success" or
	 * "". onPostExecute then appends the entries to mFileList and rebuilds the adapter, or shows a
	 * network error dialog.
	 */
	private class DSFolderListAsynTask extends AsyncTask<String, Void, String>
	{
		Context ct;
		DownloadStationWrapper dsWrapper;
		DownloadStationWrapperData downloadStationWrapperData;
		private Handler btHandler;
		private ProgressDialog progressDialog = null;		
		
		
		public DSFolderListAsynTask(Context ct, Handler btHandler, DownloadStationWrapper dsWrapper, DownloadStationWrapperData downloadStationWrapperData)
		{
			super();
			this.ct = ct;
			this.btHandler = btHandler;
			this.dsWrapper = dsWrapper;
			this.downloadStationWrapperData = downloadStationWrapperData;
			
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();		
			
			progressDialog = ProgressDialog.show(ct, ct.getResources().getString(R.string.PleaseWait), 
					ct.getResources().getString(R.string.Progressing), true);
			progressDialog.setCancelable(true);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);		
			
			progressDialog.dismiss();			
		
			// A non-empty result means getFolderList returned status 0.
			if(result != null && !result.equals(""))
			{
				DSFolderListInfo folderListInfo = downloadStationWrapperData.getFolderListInfo();
				
				for(int i=0;i<folderListInfo.getFolderList().size();i++) {
					FileItem fileItem = new FileItem();
					fileItem.setName(((DSFolderEntry) folderListInfo.getFolderList().get(i)).getName());
					fileItem.setPath(((DSFolderEntry) folderListInfo.getFolderList().get(i)).getPath());					
					mFileList.add(fileItem);
				}
				
				DebugLog.log(folderListInfo + "");
				DebugLog.log(String.valueOf(mFileList));
				
				setFileList();
				
			}
			else
			{
				progressDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(ct);
				builder.setMessage(ct.getResources().getString(R.string.dialog_content_network_not_connect));
				builder.setNeutralButton(ct.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DSFolderListAsynTask.this.cancel(false);
					}
				});
				builder.show();
			}
			
		}

		@Override
		protected String doInBackground(String... arg0) {
			int status = getFolderList(arg0[0]);
			if (status == 0) {
				return "success";
			}
			else {
				return "";
			}
		}
		
		/**
		 * Returns -1 when the call throws, so doInBackground reports failure.
		 */
		private int getFolderList(String currentPath) {
			int status = -1;
			try {
				QtsHttpCancelController cancelController = new QtsHttpCancelController(); 
				status = dsWrapper.getFolderList(downloadStationWrapperData, currentPath,cancelController);				
				DebugLog.log(status + "");
				
			}catch (Exception e2) {
				DebugLog.log(e2);
			}
			
			return status;
		}
	}
}
