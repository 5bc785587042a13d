/*
 * Rebuilds the stored list of folders and torrent files in one local directory. onPreExecute shows
 * the progress bar if the activity is alive. doInBackground clears the stored BT file table, then
 * inserts one row per visible subfolder and one per visible entry whose name passes the torrent
 * filter. onPostExecute hides the bar and posts an empty message so the handler can reload from
 * the database. Folders are stored before torrent files, tagged 'folder' or 'file', and any
 * exception ends the scan silently, keeping the rows inserted so far.
 */
package com.zendavel.com.qgetpro.btfiles;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FilterBtFilesFolderAsyncTask extends AsyncTask<PostDataType, Integer, String> 
{
	private static final String FOLDER = "folder";
	private static final String FILE = "file";
	private Context mContext = null;
	private WeakReference<Activity> mWeakRef = null;
	private File mDirectory;
	private FilenameFilter mNamefilter = null;
	private ProgressBar mProgressBar = null;
	private Handler mHandler = null;
	private String filterFoderName = "legacy";
	
	public FilterBtFilesFolderAsyncTask(Context context, File path , Handler handler , ProgressBar progressBar)
	{
		super();
		mContext = context;
		// The context must be an Activity because of this cast.
		mWeakRef = new WeakReference<Activity>((Activity)mContext);
		mDirectory = path;
		mHandler = handler;
		setFileNameFilter();
		mProgressBar = progressBar;
	}
	
	private void setFileNameFilter(){
    	mNamefilter = new FilenameFilter(){
    		final  String[] filter = {"torrent"};
			@Override
			public boolean accept(File dir, String filename) {
				
				// Matches any name containing 'torrent' anywhere, not only as an extension: both
				// 'a.torrent' and 'torrent_notes.txt' pass.
				boolean suffixNameCheck = false;
				for(int i = 0; i < filter.length; i++)
				{
					if(filename.indexOf(filter[i]) != -1)
					{
						suffixNameCheck = true;
						break;
					}
				}
				return suffixNameCheck;
			}
    	};
    }
	
	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		mProgressBar.setVisibility(ProgressBar.GONE);		
 		Message msg = new Message();
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();			
		if(mWeakRef.get() == null || mWeakRef.get().isFinishing())
		{
			return;
		}
		else
		{			
			mProgressBar.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	protected String doInBackground(PostDataType... params) 
	{
		// The table is cleared first, so each run replaces the previous listing instead of adding
		// to it.
		DBUtilityAP.deleteBtFileFolderInfo(mContext);
		SimpleDateFormat sdf   = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		try
		{
			DebugLog.log("mDirectory = "+mDirectory);
			boolean isExists = mDirectory.exists();
			if(isExists)
			{				
				File[] allFileList = mDirectory.listFiles();	
				if(allFileList != null)
				{
					for(int i=0; i<allFileList.length; i++)
					{
						// The canonical path resolves symbolic links and '..' segments; this is
						// the value checked against the stored entries.
						ClipData.Item tmpItem = new ClipData.Item(allFileList[i].getCanonicalPath());	
						if(!allFileList[i].isHidden())
						{
							// checkContainPath queries the database once for every directory,
							// comparing the stored names with this canonical path.
							if(allFileList[i].isDirectory() && !FilterBtFilesFolderAsyncTask.checkContainPath(mContext, tmpItem.getText().toString()))
							{
								FileInfo fileInfo = new FileInfo();	
								fileInfo.setName(allFileList[i].getName());
								// A folder named 'legacy' is not stored.
								if(!allFileList[i].getName().equals(filterFoderName))
								{
									fileInfo.setPath(allFileList[i].getAbsolutePath());
									fileInfo.setSize(String.valueOf(allFileList[i].length()));	
									fileInfo.setTime(String.valueOf(allFileList[i].lastModified()));
									fileInfo.setCategory(FOLDER);
									DBUtilityAP.insertBtFilesFolderInfo(mContext, fileInfo);
								}
							}
						}
					}	
					
					// A second pass lists the directory again through the name filter, skipping
					// hidden entries as the folder pass does.
					File[] torrentFileList = mDirectory.listFiles(mNamefilter);
					if(torrentFileList != null)
					{
						for(int i=0; i<torrentFileList.length; i++)
						{
							if(!torrentFileList[i].isHidden())
							{							
								FileInfo fileInfo = new FileInfo();	
								fileInfo.setName(torrentFileList[i].getName());
								fileInfo.setPath(torrentFileList[i].getAbsolutePath());
								fileInfo.setSize(String.valueOf(torrentFileList[i].length()));									
								fileInfo.setTime(String.valueOf(torrentFileList[i].lastModified()));
								
								fileInfo.setCategory(FILE);	
								DBUtilityAP.insertBtFilesFolderInfo(mContext, fileInfo);
							}
						}		
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		return null;
	}
	
	/**
	 * Loads all stored rows in sorted order and returns true at the first row whose name equals
	 * the given string, or false for an empty table.
	 */
	private static boolean checkContainPath(Context context,String path)
	{
		boolean hasContain = false;
		ArrayList<FileInfo> arrayFileList = DBUtilityAP.getBtFileFolderInfoBySort(context);
		for(int i=0; i<arrayFileList.size(); i++)
		{
			if(arrayFileList.get(i).getName().equals(path))
			{
				hasContain = true;
				break;
			}
		}
		return hasContain;
	}
}
