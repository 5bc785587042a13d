/*
 * Rebuilds the stored list of BT folders and torrent files for one directory in the background. It
 * first clears the stored list. It then inserts each visible subdirectory, skipping one named
 * "legacy" and any whose canonical path already matches a stored name. Finally it inserts each
 * visible entry whose name contains "torrent". The progress bar is shown before the scan if the
 * activity is alive and hidden afterwards, and an empty `Message` tells the handler the scan has
 * finished. Any exception during the scan ends it quietly.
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
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DsFilterBtFilesFolderAsyncTask extends AsyncTask<PostDataType, Integer, String> {	
	private Context mContext;
	private WeakReference<Activity> mWeakRef = null;
	private QCL_File mDirectory;
	private FilenameFilter mNamefilter = null;
	private final static String FILE = "file";
	private final static String FOLDER = "folder";
	private String filterFoderName="legacy";
	private ProgressBar mProgressBar = null;
	private Handler mHandler = null;
	
	public DsFilterBtFilesFolderAsyncTask(Context _context, QCL_File _directory, Handler _mHandler, ProgressBar progressBar) {
		mContext = _context;
		mWeakRef = new WeakReference<Activity>((Activity)mContext);
		mDirectory = _directory;
		mHandler = _mHandler;
		setFileNameFilter();
		mProgressBar = progressBar;
	}
	
	private void setFileNameFilter()
	{
		mNamefilter = new FilenameFilter() {
			// This is a substring match, so any name containing "torrent" passes, such as
			// "a.torrent.bak", directories included.
			private String[] filter = {"torrent"};
			@Override
			public boolean accept(File dir, String name) {
				for(int i = 0;i < filter.length;i++)
				{
					if (name.indexOf(filter[i])!= -1)
						return true;
				}
				return false;
			}
		};
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mProgressBar.setVisibility(View.GONE);
		// The empty message only signals completion; it is sent even when the scan returned early.
		Message message =new Message();
		mHandler.sendMessage(message);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mWeakRef.get() != null && !mWeakRef.get().isFinishing()) {
			mProgressBar.setVisibility(View.VISIBLE);
        }
	}

	@Override
	protected String doInBackground(PostDataType... params) {
		
		FileInfo fi;
		// Clearing first makes the table reflect only this scan.
		DBUtilityAP.deleteBtFileFolderInfo(mContext);
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		
		try {
			DebugLog.log("mDirectory = "+mDirectory);
			if(!mDirectory.exists())
			{
				return null;
			}
			File[] subdirs = mDirectory.listFiles();
			if (subdirs == null) {
			    return null;
			}
			for (int i = 0; i < subdirs.length; i++) {
				// The item's text is simply the subdirectory's canonical path string.
				ClipData.Item  item = new ClipData.Item(subdirs[i].getCanonicalPath());
				if (subdirs[i].isHidden() || !subdirs[i].isDirectory())
				{
					continue;
				} else {
					// Compares that full path against the stored names, not the stored paths.
					boolean result = checkContainPath(mContext,item.getText().toString());
					if(!result)
					{
						fi = new FileInfo();
						fi.setName(subdirs[i].getName());
						// A `FileInfo` is built for every new subdirectory, but only non-"legacy"
						// ones are stored.
						if (!subdirs[i].getName().equals(filterFoderName))
						{
							fi.setPath(subdirs[i].getAbsolutePath());
							// For a directory the value of `File.length()` is unspecified.
							fi.setSize(String.valueOf(subdirs[i].length()));
							fi.setTime(String.valueOf(subdirs[i].lastModified()));
							fi.setCategory(FOLDER);
							DBUtilityAP.insertBtFilesFolderInfo(mContext, fi);
						}
					}
				}
			}
			
			File[] files = mDirectory.listFiles(mNamefilter);
			if (files == null) {
				return null;
			}
			for (int i=0; i<files.length; i++) {
				if (files[i].isHidden()) {
					continue;
				}else {
					fi = new FileInfo();
					fi.setName(files[i].getName());
					fi.setPath(files[i].getAbsolutePath());
					fi.setSize(String.valueOf(files[i].length()));
					fi.setTime(String.valueOf(files[i].lastModified()));
					fi.setCategory(FILE);
					DBUtilityAP.insertBtFilesFolderInfo(mContext, fi);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	
	/* Remove same path */
	private static boolean checkContainPath(Context mContext,String path)
	{
		// Loads the whole stored list on each call, so one query runs per visible subdirectory.
		ArrayList<FileInfo> items = DBUtilityAP.getBtFileFolderInfoBySort(mContext);
		for(int i = 0;i < items.size();i++)
		{
			if(items.get(i).getName().equals(path))
				return true;
		}
		return false;
	}
	
}
