/*
 * Static helpers that read and write the app's local tables through QGProvider content URIs. The
 * tables cover download tasks, HG tasks, bookmarks, BT search results, BT file and folder entries,
 * settings rows and a few one-row flag tables. Task tables sync as mark-and-sweep: a confirm-false
 * call zeroes the confirm flag on every row, each insertUpdate call sets it back to 1 for a task
 * still reported, and a delete call drops rows still at 0. An insertUpdate first inserts and, when
 * the provider answers with -1 as the last path segment, updates the existing row instead; the
 * task versions strip the key and notify columns so a notify flag survives. Methods that return a
 * Cursor leave closing it to the caller.
 */
package com.zendavel.com.qgetpro.database;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.btfiles.FileInfo;
import com.zendavel.com.qgetpro.datatype.BookmarkTaskInfo;
import com.zendavel.com.qgetpro.datatype.HgTaskInfo;
import com.zendavel.com.qgetpro.dsdatatype.BTSearchInfo;
import com.zendavel.com.qgetpro.dsdatatype.Category;
import com.zendavel.com.qgetpro.dsdatatype.DsTaskInfo;
import com.zendavel.com.qgetpro.dsdatatype.DSEnvironmentInfo;
import com.zendavel.com.qgetpro.dsdatatype.TaskInfo;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * All its methods and fields are static, so it is used without an instance.
 */
public class DBUtilityAP {
	/**
	 * Flag values for the task, HG task and disclaimer columns. Three constants equal 0 and two
	 * equal 1, so IS_EQUIVALENT_TO_NAS and IS_ALREADY_NOTIFY both test for 1; isAgreeBtDisclaimers
	 * reads a stored 1 as agreed through IS_EQUIVALENT_TO_NAS.
	 */
	private static final int IS_NOT_AGREE = 0;
    private static final int IS_DIFFERENT_FROM_NAS = 0;
    private static final int IS_EQUIVALENT_TO_NAS = 1;
    private static final int IS_NOT_NOTIFY = 0;
    private static final int IS_ALREADY_NOTIFY = 1;
    
    /**
     * One static list shared by every caller in the process; anything added to it stays across
     * calls until it is cleared.
     */
    static ArrayList< ContentProviderOperation > ops = new ArrayList < ContentProviderOperation > ( );
    
    /**
     * The update has no selection, so it sets Task_Confirm to 0 on every task row. This opens a
     * sync pass: insertUpdateTaskInfo puts the flag back to 1 for each task it receives, and
     * deleteTaskNotExistInDB then removes the rows still at 0.
     */
    public static void setTaskInfoConfirmFalse (Context context){
    	ContentValues cv = new ContentValues();
    	cv.put("Task_Confirm", 0);
    	
    	context.getContentResolver().update(QGProvider.uriTaskInfo, cv, null, null);
    }

    /**
     * Writes one task keyed by Task_Hash, always through the notifying URI; the TaskInfo overload
     * further down keys its updates by Task_Id. A new hash is inserted with every column; for an
     * existing hash the provider returns -1 and updateTaskInfo rewrites the row without the key
     * and the notify flag.
     */
    public static void insertUpdateTaskInfo(Context context, DsTaskInfo dsTaskInfo) {
        ContentValues cv = new ContentValues();
        cv.put("Task_Insert_Id", dsTaskInfo.getInsertId());
        cv.put("Task_Id", dsTaskInfo.getID());
        cv.put("Task_Hash", dsTaskInfo.getHash());
        cv.put("Task_Type_Id", dsTaskInfo.gettypeID());
        cv.put("Task_Name", dsTaskInfo.getname());
        cv.put("Task_Status", dsTaskInfo.getstatus());
        cv.put("Task_dlRate", dsTaskInfo.getdlRate());
        cv.put("Task_ulRate", dsTaskInfo.getulRate());
        cv.put("Task_Rating", dsTaskInfo.getrating());
        cv.put("Task_Size", dsTaskInfo.getsize());
        cv.put("Task_DownloadSize", dsTaskInfo.getdownloadSize());
        cv.put("Task_Progress", dsTaskInfo.getprogress());
        cv.put("Task_FinishTime", dsTaskInfo.getfinishTime());
        cv.put("Task_Source", dsTaskInfo.getSource());
        // Paused state is normalized: "1" is kept, while "0", "true" or any other string is
        // written as "0".
        if (dsTaskInfo.getisPaused().equals("1"))
            cv.put("Task_IsPaused", "1");
        else
            cv.put("Task_IsPaused", "0");
        cv.put("Task_QueuePosition", dsTaskInfo.getqueuePosition());
        cv.put("Task_Type", dsTaskInfo.gettype());
        cv.put("Task_ErrCode", dsTaskInfo.geterrCode());
        cv.put("Task_User", dsTaskInfo.getuser());
        cv.put("Task_CreateTime", dsTaskInfo.getCreateTime());
        cv.put("Task_ElapsedTime", dsTaskInfo.getElapsedTime());
        cv.put("Task_ETA", dsTaskInfo.getEta());
        cv.put("Task_Seeds", dsTaskInfo.getSeeds());
        cv.put("Task_Peers", dsTaskInfo.getPeers());
        // A confirm value of 1 is what keeps this row out of deleteTaskNotExistInDB after
        // setTaskInfoConfirmFalse has zeroed every row.
        cv.put("Task_Confirm", IS_EQUIVALENT_TO_NAS);
        // Takes effect only on a fresh insert; updateTaskInfo drops this key, so an existing row
        // keeps its notify flag.
        cv.put("Task_isNotify", IS_NOT_NOTIFY);        
        
        // the provider returns -1 as the last path segment when the row already exists
        Uri mUri = context.getContentResolver().insert(QGProvider.uriTaskInfo, cv);
        if (mUri.getLastPathSegment().equals((String.valueOf(-1)))) {
            updateTaskInfo(context, cv);
        }
    }
    
    /**
     * Reads the hash out as the selection argument before removing it, so the hash column is never
     * rewritten. Removing Task_isNotify keeps a flag set by setTaskAlreadyNotify from going back
     * to 0 on every sync. It mutates cv, the local map built by insertUpdateTaskInfo.
     */
    private static void updateTaskInfo(Context context, ContentValues cv){
    	String query = "Task_Hash" + "=?";
    	String[] args = new String[]{cv.getAsString("Task_Hash")};
    	cv.remove("Task_Hash");
    	cv.remove("Task_isNotify");
    	
    	context.getContentResolver().update(QGProvider.uriTaskInfo, cv, query, args);
    }
    
    /**
     * Reports whether a task just reached status "5" or "6", so it must run before
     * insertUpdateTaskInfo stores the new status. Example: incoming "5" with stored "3" finds a
     * row in both queries and returns true; once the row holds "5" the second query finds none and
     * it returns false. A hash with no stored row returns true. Any other incoming status, a null
     * first cursor or an exception returns false.
     */
    public static Boolean isTaskCompleteCompare (Context context, DsTaskInfo dsTaskInfo){
    	if (dsTaskInfo.getstatus().equals("5") || dsTaskInfo.getstatus().equals("6")){
    		Cursor cursor = null;
    		Cursor cursor_compare_total = null;
    		try {
	    		String query = "Task_Hash" + "=?";
	    		String[] args = new String[]{dsTaskInfo.getHash ()};
	    		cursor = context.getContentResolver().query(QGProvider.uriTaskInfo, new String[]{"Task_Name"}, query, args, null);        
		        if (cursor != null ){
		        	if (cursor.getCount() == 0)
		        		return true;
		        	else{
		        		// Statuses are matched as quoted text with the same hash argument, so the
		        		// row counts only if its stored status is one of "1" to "4".
		        		query = "(Task_Status ='1' or Task_Status ='2' or Task_Status ='3' or Task_Status='4') and Task_Hash=?";
		        		cursor_compare_total = context.getContentResolver().query(QGProvider.uriTaskInfo, new String[]{"Task_Name"}, query, args, null); 
		        		if (cursor_compare_total == null || cursor_compare_total.getCount() == 0)
		        			return false;
		        		else
		        			return true;
		        	}
		        }
    		} catch (Exception ex){
    			// Exceptions are only logged; control falls through to the final return false.
    			DebugLog.log(ex.getMessage());
    		}
    		finally {
    			// The finally block runs on every return inside the try, so both cursors are
    			// closed even when the method leaves early.
    			if (cursor!=null)
    				cursor.close();
    			if (cursor_compare_total!=null)
    				cursor_compare_total.close();
    		}
    	}
		return false;
    }
    
    /**
     * Sweep step of the sync: deletes every task row whose Task_Confirm is still 0 and returns how
     * many went. Called right after setTaskInfoConfirmFalse with no inserts in between, it empties
     * the table.
     */
    public static int deleteTaskNotExistInDB (Context context){
    	String query = "Task_Confirm" + "=" + 0;
    	return context.getContentResolver().delete(QGProvider.uriTaskInfo, query, null);    	
    }
    
    /**
     * Looks the row up by hash. A null cursor, no matching row, or a stored value other than 1 all
     * give false; with several matching rows only the first is read.
     */
    public static Boolean isTaskAlreadyNotify(Context context, DsTaskInfo dsTaskInfo){
    	String query = "Task_Hash" + "=?";
    	
    	Cursor cursor = context.getContentResolver().query(QGProvider.uriTaskInfo, new String[]{"Task_isNotify"}, query, new String[]{dsTaskInfo.getHash ()}, null);        
        if (cursor == null) {
            return false;
        }
        
        if (cursor.getCount() == 0) {
        	cursor.close();
        	return false;
        }
        else {
        	cursor.moveToFirst();
        	if (cursor.getInt(cursor.getColumnIndex("Task_isNotify")) == IS_ALREADY_NOTIFY){
        		cursor.close();
        		return true;
        	}
        }
        cursor.close();
    	return false;
    }
    
    /**
     * Writes 1, the value of IS_ALREADY_NOTIFY, through the NoNotify URI. The flag then survives
     * later syncs because updateTaskInfo never writes Task_isNotify; it returns to 0 only if the
     * row is deleted and inserted again.
     */
    public static void setTaskAlreadyNotify(Context context, DsTaskInfo dsTaskInfo){
    	ContentValues cv = new ContentValues();
    	cv.put("Task_isNotify", 1);
    	
    	String query = "Task_Hash" + "=?";    	
    	context.getContentResolver().update(QGProvider.uriTaskInfo_NoNotify, cv, query, new String[]{dsTaskInfo.getHash ()});
    }    
    
    /**
     * HG counterpart of setTaskInfoConfirmFalse: zeroes HGTask_confirm on all rows so
     * insertUpdateHGTaskInfo can mark the tasks still present and deleteHGnotExistInDB can remove
     * the rest.
     */
    public static void setHGTaskInfoConfirmFalse (Context context){
    	ContentValues cv = new ContentValues();
    	cv.put("HGTask_confirm", 0);
    	
    	context.getContentResolver().update(QGProvider.uriHGTaskInfo, cv, null, null);
    }  
    
    /**
     * Insert-or-update keyed by HGTask_tid. isFirstStart picks the URI for both the insert and any
     * follow-up update: the plain URI when true, the NoNotify one otherwise. The returned URI is
     * the insert result, which ends in -1 when the row already existed and was updated.
     */
    public static Uri insertUpdateHGTaskInfo(Context context, HgTaskInfo hgTaskInfo, Boolean isFirstStart ) {
        ContentValues cv = new ContentValues();
        cv.put("HGTask_tid", hgTaskInfo.getTid());
        cv.put("HGTask_srcType", hgTaskInfo.getsrcType());
        cv.put("HGTask_owner", hgTaskInfo.getowner());
        cv.put("HGTask_playlist", hgTaskInfo.getplaylist());
        cv.put("HGTask_name", hgTaskInfo.getname());
        cv.put("HGTask_srcUrl", hgTaskInfo.getsrcUrl());
        cv.put("HGTask_cover", hgTaskInfo.getcover());
        cv.put("HGTask_added_time", hgTaskInfo.getadded_time());
        cv.put("HGTask_status", hgTaskInfo.getstatus());
        cv.put("HGTask_size", hgTaskInfo.getsize());
        cv.put("HGTask_dlSize", hgTaskInfo.getdlSize());
        cv.put("HGTask_time", hgTaskInfo.gettime());
        cv.put("HGTask_subTaskOk", hgTaskInfo.getsubTaskOk());
        cv.put("HGTask_subTaskFail", hgTaskInfo.getsubTaskFail());
        cv.put("HGTask_subTaskTotal", hgTaskInfo.getsubTaskTotal());
        cv.put("HGTask_percent", hgTaskInfo.getpercent());
        cv.put("HGTask_err_msg", hgTaskInfo.geterr_msg());
        cv.put("HGTask_confirm", IS_EQUIVALENT_TO_NAS);
        cv.put("HGTask_isNotify", IS_NOT_NOTIFY);       
        cv.put("HGTask_quality", hgTaskInfo.getQualityString());
        cv.put("HGTask_savePath", hgTaskInfo.getSavePath());

        // the provider returns -1 as the last path segment when the row already exists
        Uri mUri = null;
        if (isFirstStart){
        	mUri = context.getContentResolver().insert(QGProvider.uriHGTaskInfo, cv);
        }
        else{
        	mUri = context.getContentResolver().insert(QGProvider.uriHGTaskInfo_NoNotify, cv);
        }
        if (mUri.getLastPathSegment().equals((String.valueOf(-1)))) {
            updateGHTaskInfo(context, cv, isFirstStart);
        }
        return mUri;
    }
    
    /**
     * Public and mutating: it removes HGTask_tid and HGTask_isNotify from the caller's cv, so that
     * map no longer holds a full row afterwards. The tid becomes the selection argument, and the
     * stored notify flag is left untouched.
     */
    public static void updateGHTaskInfo(Context context, ContentValues cv, Boolean isFirstStart){
    	String query = "HGTask_tid" + "=?";
    	String[] args = new String[]{cv.getAsString("HGTask_tid")};
    	cv.remove("HGTask_tid");
    	cv.remove("HGTask_isNotify");
    	if (isFirstStart)
    		context.getContentResolver().update(QGProvider.uriHGTaskInfo, cv, query, args);
    	else
    		context.getContentResolver().update(QGProvider.uriHGTaskInfo_NoNotify, cv, query, args);
    }
    
    /**
     * Returns true when an incoming HG task with status "4" has no stored row or a stored status
     * other than "4"; stored "2" gives true, stored "4" gives false. Any other incoming status
     * returns false. Call it before insertUpdateHGTaskInfo overwrites the stored status. There is
     * no try block, so exceptions from the queries reach the caller.
     */
    public static Boolean isHGTaskCompleteCompare (Context context, HgTaskInfo hgTaskInfo){
    	if (hgTaskInfo.getstatus().equals("4")){
	    	String query = "HGTask_tid" + "=?";
	    	String[] args = new String[]{String.valueOf(hgTaskInfo.getTid ())};
	
	        Cursor cursor = context.getContentResolver().query(QGProvider.uriHGTaskInfo, new String[]{"HGTask_tid"}, query, args, null);        
	        cursor.moveToFirst();
	        if (cursor.getCount() == 0){
	    		cursor.close();
	    		return true;
	    	}
	    	else{
	    		// Text comparison against '4'; the tid stays the single bound argument.
	    		query = "HGTask_status" + "<>'4' and " + "HGTask_tid" + "=?";
	    		Cursor cursorCompare = context.getContentResolver().query(QGProvider.uriHGTaskInfo, new String[]{"HGTask_name"}, query, args, null);
	    		cursorCompare.moveToFirst();
	    		if (cursorCompare.getCount() == 0){
		    		cursor.close();
		    		cursorCompare.close();
		    		return false;
		    	}
	    		else{
		    		cursor.close();
		    		cursorCompare.close();
		    		return true;
		    	}    		
	    	}
    	}
    	return false;
    }        
    
    /**
     * Sweep step for HG tasks: removes rows whose HGTask_confirm is still 0 and returns the count.
     */
    public static int deleteHGnotExistInDB (Context context){
    	String query = "HGTask_confirm" + "=" + 0;
    	return context.getContentResolver().delete(QGProvider.uriHGTaskInfo, query, null);
    }
    
    /**
     * Same rules as isTaskAlreadyNotify, keyed by the tid converted with String.valueOf: false on
     * a null cursor, no row, or a flag other than 1.
     */
    public static Boolean isHGAlreadyNotify(Context context, HgTaskInfo hgTaskInfo){
    	String query = "HGTask_tid" + "=?";
    	
    	Cursor cursor = context.getContentResolver().query(QGProvider.uriHGTaskInfo, new String[]{"HGTask_isNotify"}, query, new String[]{String.valueOf(hgTaskInfo.getTid ())}, null);        
        if (cursor == null) {
            return false;
        }
        
        if (cursor.getCount() == 0) {
        	cursor.close();
        	return false;
        }
        else {
        	cursor.moveToFirst();
        	if (cursor.getInt(cursor.getColumnIndex("HGTask_isNotify")) == IS_ALREADY_NOTIFY){
        		cursor.close();
        		return true;
        	}
        }
        cursor.close();
    	return false;
    }
    
    /**
     * Marks the HG row as notified through the NoNotify URI; updateGHTaskInfo strips
     * HGTask_isNotify, so the mark persists across syncs.
     */
    public static void setHGTaskAlreadyNotify(Context context, HgTaskInfo hgTaskInfo){
    	ContentValues cv = new ContentValues();
    	cv.put("HGTask_isNotify", 1);
    	
    	String query = "HGTask_tid" + "=?";    	
    	context.getContentResolver().update(QGProvider.uriHGTaskInfo_NoNotify, cv, query, new String[]{String.valueOf(hgTaskInfo.getTid ())});
    }
    
    // for table FirstEnterDs
    public static Boolean isFirstEnterDs(Context context) {
    	// Returns true only when the FirstEnterDs table is empty, and in that case inserts a row,
    	// so every later call finds it and returns false. The second query is opened and closed
    	// without being read.
    	Cursor cursor = context.getContentResolver().query(QGProvider.uriFirstEnterDs, null, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
        	ContentValues cv = new ContentValues();
        	cv.put("First_Enter_Ds", 1);
        	
        	context.getContentResolver().insert(QGProvider.uriFirstEnterDs, cv);
        	Cursor cursor2 = context.getContentResolver().query(QGProvider.uriFirstEnterDs, null, null, null, null);
        	cursor2.moveToFirst();            
        	cursor2.close();
        	cursor.close();
        	return true;
        }
        else{
        	cursor.close();
        	return false;
        }       
    }    
    
	/**
	 * Inserts one bookmark with title, URL and thumbnail and returns the provider's URI for the
	 * new row.
	 */
	public static Uri insertFavoriteTaskInfo(Context context, BookmarkTaskInfo bookmark) {
        ContentValues cv = new ContentValues();
        cv.put("Favorite_Web_Name", bookmark.getTitle());
        cv.put("Favorite_Web_Url", bookmark.getUrl());
        cv.put("Favorite_Thumbnail", bookmark.getThumb());

        return context.getContentResolver().insert(QGProvider.uriBookmarkweb, cv);
    }

	/**
	 * Finds the bookmark by its current name, oldName. The URL is always rewritten; the name only
	 * when a non-empty one is given, so null or "" keeps the old name. A thumbnail of 0 or less
	 * leaves the stored thumbnail unchanged.
	 */
	public static  void updateFavoriteTaskInfo(Context context, String oldName, String name, String url, int thumbnail) {
		String query = "Favorite_Web_Name" + " = ?";
		ContentValues cv = new ContentValues();
		cv.put("Favorite_Web_Url", url);
		if (name != null && !name.isEmpty() )
		    cv.put("Favorite_Web_Name", name);
	    // thumbnail is a raw resource id read from the app's resources.
	    if (thumbnail > 0){
	    	// 500*320 gives a fixed 160000-byte buffer; the value stored is the full array,
	    	// whatever number of bytes the single read returned.
	    	ByteBuffer buffer = ByteBuffer.allocate(500*320);
	    	InputStream inputStream = context.getResources().openRawResource(thumbnail); 	        
	        try {
				inputStream.read(buffer.array());
				cv.put("Favorite_Thumbnail", buffer.array());
			} catch (IOException e) {
				DebugLog.log(e);
			}
	    }
	    // An SQLiteException from the update is caught and not rethrown, so the method returns
	    // normally either way.
	    try{
	        context.getContentResolver().update(QGProvider.uriBookmarkweb , cv, query, new String[]{oldName});
	    }catch(SQLiteException e){
	    	
	    }
	   
	}
    
	/**
	 * Stores one search result. BT_link gets a fresh random UUID on each call, so two inserts of
	 * the same result get different link values. The torrent name is written to the debug log
	 * first.
	 */
	public static Uri insertBTSearchInfo(Context context, BTSearchInfo btSearchInfo) {
        ContentValues cv = new ContentValues();
        
        String torrentName = btSearchInfo.getBT_Name();
        DebugLog.log("torrentName = " + torrentName);
        
        cv.put("BT_Name", torrentName);
        cv.put("BT_Time", btSearchInfo.getBT_Time());
        cv.put("BT_category", btSearchInfo.getBT_category());
        cv.put("BT_size", btSearchInfo.getBT_size());
        cv.put("BT_src", btSearchInfo.getBT_src());
        cv.put("BT_seeds", btSearchInfo.getBT_seeds());
        cv.put("BT_peers", btSearchInfo.getBT_peers());
        cv.put("BT_enclosure_url", btSearchInfo.getBT_enclosure_url());
        cv.put("BT_link", UUID.randomUUID().toString());
        

        return context.getContentResolver().insert(QGProvider.uriBTSearchInfo, cv);
    }
	
	/**
	 * Deletes every task row and returns the count. static synchronized locks on
	 * DBUtilityAP.class, so it cannot overlap deleteHGTaskInfoTable or deleteHGTask, the other
	 * synchronized methods; the other writers here take no lock.
	 */
	public synchronized static int deleteTaskInfoTable(Context context) {
        return context.getContentResolver().delete(QGProvider.uriTaskInfo, null, null);
    }
	
    public synchronized static int deleteHGTaskInfoTable(Context context) {
        return context.getContentResolver().delete(QGProvider.uriHGTaskInfo, null, null);
    }

    /**
     * Clears all BT search results, after which getFilterCategories and the search-list readers
     * return empty lists.
     */
    public static int deleteBTSearchInfoTable(Context context) {
        return context.getContentResolver().delete(QGProvider.uriBTSearchInfo, null, null);
    }
    
    /**
     * query is a raw selection with no arguments; null deletes every bookmark. BookmarkDelete
     * passes "Favorite_id = <id>".
     */
    public static int deleteFavoriteInfoTable(Context context, String query) {
    	return context.getContentResolver().delete(QGProvider.uriBookmarkweb, query, null);
    }

    /**
     * faid is an int concatenated into the selection, e.g. 7 gives "Favorite_id = 7". Returns the
     * number of rows updated.
     */
    public static int updateFavoriteInfoTable(Context context, int faid, String title, String url) {
    	ContentValues cv = new ContentValues();
    	String query = "Favorite_id" + " = " + faid;
    	
    	cv.put("Favorite_Web_Name",title);
    	cv.put("Favorite_Web_Url", url);
        return context.getContentResolver().update(QGProvider.uriBookmarkweb, cv, query, null);
    }
    /**
     * Adds the rows under 100 in both tables. Tasks at progress 50, 100 and 20 plus one HG task at
     * 100 give 2 + 0 = 2. getUnDsFinishedTaksCnt and getUnHgFinishedTaksCnt return the two halves
     * on their own.
     */
    public static int getUnFinishedTaksCnt(Context context) {
        Cursor taskCursor = context.getContentResolver().query(QGProvider.uriTaskInfo, null, "Task_Progress < 100", null, null);
        int taskCnt = taskCursor.getCount();
        taskCursor.close();
        Cursor hgCursor = context.getContentResolver().query(QGProvider.uriHGTaskInfo, null, "HGTask_percent < 100", null, null);
        int hgCnt = hgCursor.getCount();
        hgCursor.close();
        return taskCnt + hgCnt;
    }

    public static Cursor getBookmarkInfoData(Context context) {
    	// The SQL is appended to the raw-query URI. Aliasing Favorite_id as _id supplies the _id
    	// column Android's CursorAdapter requires. The caller must close the cursor.
    	String sql = QGProvider.uriRawQuery+"SELECT *, "+"Favorite_id"+" AS _id  from FavoriteWeb";
        Uri sqluri = Uri.parse(sql);
        return context.getContentResolver().query(sqluri, null, null, null, null);
    }
    
    /**
     * Collects each bookmark URL in cursor order; an empty table gives an empty list.
     */
    public static ArrayList<String> getFavoriteLink(Context context) {
    	ArrayList<String> arrayList = new ArrayList<String>();  
        String sql = QGProvider.uriRawQuery+"SELECT *   from FavoriteWeb";
        Uri sqlUri = Uri.parse(sql);
    	Cursor cursor =  context.getContentResolver().query(sqlUri, null, null, null, null);
	    if (cursor.getCount() >0 ) {
			cursor.moveToFirst();
			int idxAddr = cursor.getColumnIndex("Favorite_Web_Url");
			for (int i=0;i < cursor.getCount();i++) {
				arrayList.add(cursor.getString(idxAddr));
				cursor.moveToNext();
			}
	    }
	    cursor.close();
	    return arrayList;
    }    

    /**
     * Inserts a row on every call without checking for an existing one, and returns the provider's
     * URI.
     */
    public static Uri insertEnter(Context context) {
        ContentValues cv = new ContentValues();
        cv.put("First_Enter", 1);

        Uri mUri = context.getContentResolver().insert(QGProvider.uriEntry, cv);

        return mUri;
    }
    
    /**
     * Three outcomes: "no data" for a null context or an empty table, null when the query returns
     * null or throws, and otherwise the first row's Service_Bt_Status, the value
     * insertUpdateDSEnvironment writes.
     */
    public static String getDSEnvironmentBTStatus(Context context) {
    	String strStatus = null;
    	
    	if (context == null)
    		return "no data";
    	
    	Cursor cursor = null;
    	try{
	        cursor = context.getContentResolver().query(QGProvider.uriDSEnvironment, null, null, null, null);
	        if (cursor == null) {
	        	return strStatus;
	        }        
	        cursor.moveToFirst();
	        if (cursor.getCount() == 0) {
	        	return "no data";
	        }
	        else{
	        	strStatus = cursor.getString(cursor.getColumnIndex("Service_Bt_Status"));
	        }
    	}catch(Exception ex){
    		DebugLog.log(ex.getMessage());
    	}
    	finally{
    		if (cursor!=null)
    			cursor.close();  	
    	}
    	
       return strStatus;
    } 

    // for table BtDisclaimers
    public static Boolean isAgreeBtDisclaimers(Context context) {
    	// A single row decides the answer: true when its value is 1, else false. An empty table
    	// gets a row with IS_NOT_AGREE and returns false, so the first call seeds the table. Two
    	// or more rows also return false, with no insert.
    	Cursor cursor = context.getContentResolver().query(QGProvider.uriBtDisclaimers, null, null, null, null);
        cursor.moveToFirst();
        if (cursor.getCount() == 1) {
            if (cursor.getInt(cursor.getColumnIndex("BtSearch_Disclaimers")) == IS_EQUIVALENT_TO_NAS) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        }
        else if (cursor.getCount() == 0) {
        	ContentValues cv = new ContentValues();
        	cv.put("BtSearch_Disclaimers", IS_NOT_AGREE);
        	
        	context.getContentResolver().insert(QGProvider.uriBtDisclaimers, cv);
        	Cursor cursor2 = context.getContentResolver().query(QGProvider.uriBtDisclaimers, null, null, null, null);
        	cursor2.moveToFirst();            
        	cursor2.close();
        }
        
        cursor.close();
        return false;
    } 
    
    /**
     * values goes to every row since the selection is null; callers put BtSearch_Disclaimers,
     * which isAgreeBtDisclaimers reads back, 1 meaning agreed. The re-query after it is opened and
     * closed without being read.
     */
    public static void updateBtDisclaimers(Context context, ContentValues values) {
    	
    	context.getContentResolver().update(QGProvider.uriBtDisclaimers, values, null, null);
    	Cursor cursor2 = context.getContentResolver().query(QGProvider.uriBtDisclaimers, null, null, null, null);
    	cursor2.moveToFirst();            
    	cursor2.close();
    }
    
    /**
     * Returns one map per search result, highest BT_peers first. Keys are renamed from the
     * columns, e.g. BT_seeds becomes "Seed" and BT_enclosure_url becomes "Url", the same keys
     * getSortedBTSearchResultList uses. The first row is copied before the loop and the rest
     * inside it. An empty table gives an empty list.
     */
    public static ArrayList<HashMap<String, String>> getBtInfoDataBySort(Context context) {
        final ArrayList<HashMap<String, String>> btInfoList = new ArrayList<HashMap<String, String>>();
        
        final Cursor btDbResultCursor = context.getContentResolver().query(QGProvider.uriBTSearchInfo, null, null, null, "BT_peers" + " DESC");
        if (btDbResultCursor.getCount() > 0) {
            btDbResultCursor.moveToFirst();

            HashMap<String, String> btInfoMap = new HashMap<String, String>();
            btInfoMap.put("Name", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_Name")));
            btInfoMap.put("Time", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_Time")));
            btInfoMap.put("Size", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_size")));
            btInfoMap.put("Seed", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_seeds")));
            btInfoMap.put("Src", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_src")));
            btInfoMap.put("Url", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_enclosure_url")));
            btInfoMap.put("Peers", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_peers")));
            btInfoMap.put("Category", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_category")));
            btInfoList.add(btInfoMap);

            while (btDbResultCursor.moveToNext()) {
                HashMap<String, String> btInfoMap2 = new HashMap<String, String>();
                btInfoMap2.put("Name", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_Name")));
                btInfoMap2.put("Time", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_Time")));
                btInfoMap2.put("Size", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_size")));
                btInfoMap2.put("Seed", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_seeds")));
                btInfoMap2.put("Src", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_src")));
                btInfoMap2.put("Url", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_enclosure_url")));
                btInfoMap2.put("Peers", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_peers")));
                btInfoMap2.put("Category", btDbResultCursor.getString(btDbResultCursor.getColumnIndex("BT_category")));                
                btInfoList.add(btInfoMap2);
            }            
        }
        
        btDbResultCursor.close();
        return  btInfoList;
    	
    }
    
    /**
     * Copies the first row flagged Settings_Current_User = 1 into a map of strings. Keys are
     * FIELD_SETTINGS_ or FIELD_NowLogin_ names, not column names, e.g. Settings_HappyGetVersion
     * becomes FIELD_SETTINGS_HGVersion. No flagged row or a null cursor gives an empty map. With
     * several flagged rows only the first is used; clearCurrentSettings followed by
     * updateCurrentUser leaves one flagged row.
     */
    public static HashMap<String, String> getNowLoginUser(Context context) {
    	DebugLog.log("getNowLoginUser");
    	Cursor cursor = null;
		HashMap<String, String> user = new HashMap<String, String>();   		
        cursor = context.getContentResolver().query(QGProvider.uriSettings, null,
                "Settings_Current_User = 1", null, null);
        if (cursor != null) {
        	 if (cursor.getCount() > 0) {
                 cursor.moveToFirst();
                 // Settings_ID is read as an int and turned back into a string so every map value
                 // is a String.
                 user.put("FIELD_SETTINGS_ID", String.valueOf(cursor.getInt(cursor.getColumnIndex("Settings_ID"))));
                 user.put("FIELD_SETTINGS_NAS_Name", cursor.getString(cursor.getColumnIndex("Settings_NAS_Name")));
                 user.put("FIELD_SETTINGS_IP" , cursor.getString(cursor.getColumnIndex("Settings_IP")));
                 user.put("FIELD_SETTINGS_UserID"  , cursor.getString(cursor.getColumnIndex("Settings_UserID")));
                 user.put("FIELD_SETTINGS_PWD"  , cursor.getString(cursor.getColumnIndex("Settings_PWD")));
                 user.put("FIELD_SETTINGS_PORT"  , cursor.getString(cursor.getColumnIndex("Settings_PORT")));
                 user.put("FIELD_SETTINGS_HG_PLAYLIST"  , cursor.getString(cursor.getColumnIndex("Settings_HG_PLAYLIST")));
                 user.put("FIELD_SETTINGS_ServerID"  , cursor.getString(cursor.getColumnIndex("Settings_ServerID")));
                 user.put("FIELD_SETTINGS_SSL"  , cursor.getString(cursor.getColumnIndex("Settings_SSL")));
                 user.put("FIELD_SETTINGS_WebDavPort"  , cursor.getString(cursor.getColumnIndex("Settings_WebDavPort")));
                 user.put("FIELD_SETTINGS_RememberPwd"  , cursor.getString(cursor.getColumnIndex("Settings_RememberPwd")));
                 user.put("FIELD_SETTINGS_AuthSid"  , cursor.getString(cursor.getColumnIndex("Settings_AuthSid")));
                 user.put("FIELD_SETTINGS_HGVersion"  , cursor.getString(cursor.getColumnIndex("Settings_HappyGetVersion")));
                 user.put("FIELD_SETTINGS_DSVersion"  , cursor.getString(cursor.getColumnIndex("Settings_DownloadStationVersion")));
                 user.put("FIELD_SETTINGS_NasAuthSid"  , cursor.getString(cursor.getColumnIndex("Settings_NasAuthSid")));
                 user.put("FIELD_SETTINGS_LoginMethod"  , cursor.getString(cursor.getColumnIndex("Settings_LoginMethod")));
                 user.put("FIELD_SETTINGS_Local_IP"  , cursor.getString(cursor.getColumnIndex("Settings_Local_IP")));
                 user.put("FIELD_SETTINGS_DDNS"  , cursor.getString(cursor.getColumnIndex("Settings_DDNS")));
                 user.put("FIELD_SETTINGS_MyCloudNas"  , cursor.getString(cursor.getColumnIndex("Settings_MyCloudNas")));
                 user.put("FIELD_SETTINGS_External_IP"  , cursor.getString(cursor.getColumnIndex("Settings_External_IP")));
                 user.put("FIELD_SETTINGS_LoginUseHost"  , cursor.getString(cursor.getColumnIndex("Settings_LoginUseHost")));
                 user.put("FIELD_SETTINGS_LoginFirst"  , cursor.getString(cursor.getColumnIndex("Settings_LoginFirst")));
                 user.put("FIELD_SETTINGS_RememberLoginFirst"  , cursor.getString(cursor.getColumnIndex("Settings_RememberLoginFirst")));
                 user.put("FIELD_SETTINGS_LastConnectType"  , cursor.getString(cursor.getColumnIndex("Settings_LastConnectType")));
                 user.put("FIELD_SETTINGS_PORT_KeyInByUser", cursor.getString(cursor.getColumnIndex("Settings_PORT_KeyInByUser")));
                 user.put("FIELD_NowLogin_HGisReady", cursor.getString(cursor.getColumnIndex("SETTINGS_HGisReady")));
                 user.put("FIELD_NowLogin_AllCookies", cursor.getString(cursor.getColumnIndex("SETTINGS_AllCookies")));
                 user.put("FIELD_NowLogin_PhpSessionID", cursor.getString(cursor.getColumnIndex("SETTINGS_PhpSessionID")));
                 user.put("FIELD_NowLogin_HG2", cursor.getString(cursor.getColumnIndex("SETTINGS_HG2")));
                 user.put("FIELD_SETTINGS_IS_TV_REMOTE_SERVER", cursor.getString(cursor.getColumnIndex("Settings_tv_remote_devices")));
                 user.put("FIELD_SETTINGS_SYSTEM_PORT", cursor.getString(cursor.getColumnIndex("Settings_SYSTEM_PORT")));
                 user.put("FIELD_SETTINGS_SYSTEM_SSL_PORT", cursor.getString(cursor.getColumnIndex("Settings_SYSTEM_SSL_PORT")));
        	 }
        	 cursor.close();
        }

        return user;  
    	
    }  
    
    /**
     * True when the task table has no rows; isHGTaskInfoClean does the same for the HG table.
     */
    public static Boolean isTaskInfoTableClean(Context context) {
        
        Cursor cursor = context.getContentResolver().query(QGProvider.uriTaskInfo, null, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return true;
        }
        else {
            cursor.close();
            return false;
        }
    }    
    
    public static Boolean isHGTaskInfoClean(Context context) {
        
        Cursor cursor = context.getContentResolver().query(QGProvider.uriHGTaskInfo, null, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return true;
        }
        else {
            cursor.close();
            return false;
        }
    }

    /**
     * Doubles each single quote so the text can sit inside a '...' literal in raw SQL: it's
     * becomes it''s. getHGTaskList and getDSTaskList use it on the owner. Null input throws
     * NullPointerException.
     */
    public static String sqliteEscape(String keyWord) {
        keyWord = keyWord.replace("'", "''");
        return keyWord;
    }
    
    // insert BtFiles folders and files information data into Database
    public static void insertBtFilesFolderInfo(Context context, FileInfo info) {
        // Stores one file or folder entry; getBtFileFolderInfoBySort reads the same five columns
        // back.
        ContentValues cv = new ContentValues();
        cv.put("BT_FileFolder_Name", info.getName());
        cv.put("BT_FileFolder_Path", info.getPath());
        cv.put("BT_FileFolder_Size", info.getSize());
        cv.put("BT_FileFolder_Time", info.getTime());
        cv.put("BT_FileFolder_Category", info.getCategory());

        context.getContentResolver().insert(QGProvider.uriBtFileFolderInfo, cv);
    }
    
    // get BtFiles folders and files information data in Database
    public static ArrayList<FileInfo> getBtFileFolderInfoBySort(Context context) {
    	ArrayList<FileInfo> infoList = new ArrayList<FileInfo>();
        // Newest BT_FileFolder_Time first. A null or empty cursor gives an empty list; otherwise
        // the do-while reads the first row and then each next one.
        final Cursor infoDbResultCursor = context.getContentResolver().query(QGProvider.uriBtFileFolderInfo, null, null, null, "BT_FileFolder_Time" + " DESC");
        if ((infoDbResultCursor != null) && (infoDbResultCursor.getCount() > 0)) {
            infoDbResultCursor.moveToFirst();
            
            do {
                FileInfo info = new FileInfo();
                info.setName(infoDbResultCursor.getString(infoDbResultCursor.getColumnIndex("BT_FileFolder_Name")));
                info.setPath(infoDbResultCursor.getString(infoDbResultCursor.getColumnIndex("BT_FileFolder_Path")));
                info.setSize(infoDbResultCursor.getString(infoDbResultCursor.getColumnIndex("BT_FileFolder_Size")));
                info.setTime(infoDbResultCursor.getString(infoDbResultCursor.getColumnIndex("BT_FileFolder_Time")));
                info.setCategory(infoDbResultCursor.getString(infoDbResultCursor.getColumnIndex("BT_FileFolder_Category")));
                infoList.add(info);
            } while (infoDbResultCursor.moveToNext());
        }
        if (infoDbResultCursor != null)
            infoDbResultCursor.close();
        return  infoList;
    }
    
    // Delete BtFiles folders and files information data in Database
    public static int deleteBtFileFolderInfo(Context context) {
        return context.getContentResolver().delete(QGProvider.uriBtFileFolderInfo, null, null);
    }
    
    /**
     * sortOrder goes straight into ORDER BY, e.g. "BT_seeds DESC"; null leaves the order to the
     * provider. On an exception the rows already added stay in the returned list.
     */
    public static ArrayList<HashMap<String, String>> getSortedBTSearchResultList(Context context, String sortOrder) {
    	Cursor cursor = null;
    	ArrayList<HashMap<String, String>> btInfoList = new ArrayList<HashMap<String, String>>();
    	try {
    		cursor = context.getContentResolver().query(QGProvider.uriBTSearchInfo, null, null, null, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                HashMap<String, String> btInfoMap = new HashMap<String, String>();
                btInfoMap.put("Name", cursor.getString(cursor.getColumnIndex("BT_Name")));
                btInfoMap.put("Time", cursor.getString(cursor.getColumnIndex("BT_Time")));
                btInfoMap.put("Size", cursor.getString(cursor.getColumnIndex("BT_size")));
                btInfoMap.put("Seed", cursor.getString(cursor.getColumnIndex("BT_seeds")));
                btInfoMap.put("Src", cursor.getString(cursor.getColumnIndex("BT_src")));
                btInfoMap.put("Url", cursor.getString(cursor.getColumnIndex("BT_enclosure_url")));
                btInfoMap.put("Peers", cursor.getString(cursor.getColumnIndex("BT_peers")));
                btInfoMap.put("Category", cursor.getString(cursor.getColumnIndex("BT_category")));
                btInfoList.add(btInfoMap);

                while (cursor.moveToNext()) {
                    HashMap<String, String> btInfoMapNext = new HashMap<String, String>();
                    btInfoMapNext.put("Name", cursor.getString(cursor.getColumnIndex("BT_Name")));
                    btInfoMapNext.put("Time", cursor.getString(cursor.getColumnIndex("BT_Time")));
                    btInfoMapNext.put("Size", cursor.getString(cursor.getColumnIndex("BT_size")));
                    btInfoMapNext.put("Seed", cursor.getString(cursor.getColumnIndex("BT_seeds")));
                    btInfoMapNext.put("Src", cursor.getString(cursor.getColumnIndex("BT_src")));
                    btInfoMapNext.put("Url", cursor.getString(cursor.getColumnIndex("BT_enclosure_url")));
                    btInfoMapNext.put("Peers", cursor.getString(cursor.getColumnIndex("BT_peers")));
                    btInfoMapNext.put("Category", cursor.getString(cursor.getColumnIndex("BT_category")));
                    btInfoList.add(btInfoMapNext);
                }
            }
    	} catch (Exception ex) {
    		DebugLog.log(ex.getMessage());
    	}
    	finally {
    	    if (cursor!=null)
    		    cursor.close();
    	}
        return btInfoList;
    }

    /**
     * Builds "BT_category IN (?,?,...)" with one placeholder per selected category. The label
     * getFilterCategories shows for an empty category is sent as "", so selecting Movies and that
     * label gives selection "BT_category IN (?,?)" with arguments "Movies" and "". Rows are shaped
     * and sorted as in getSortedBTSearchResultList.
     */
    public static ArrayList<HashMap<String, String>> getFilteredBTSearchResultList(Context context, List<Category> filterItems, String sortOrder) {
    	Cursor cursor = null;
    	ArrayList<HashMap<String, String>> btInfoList = new ArrayList<HashMap<String, String>>();
    	
    	 String selection;
         List<String> selectionArgs = new ArrayList<String>();
         List<String> questionMarks = new ArrayList<String>();

         for (int i = 0; i < filterItems.size(); i++) {
             if (filterItems.get(i).isSelected()) {
                 // The label is compared ignoring case against the localized no_category string.
                 if (filterItems.get(i).getCategoryName().equalsIgnoreCase(context.getResources().getString(R.string.no_category))) {
                     selectionArgs.add("");
                 } else {
                     selectionArgs.add(filterItems.get(i).getCategoryName());
                 }
             }
         }

         // One "?" per argument keeps the category values out of the SQL text; TextUtils.join then
         // yields e.g. "?,?".
         for (String selectionArg : selectionArgs) {
        	 questionMarks.add("?");
         }

         selection = "BT_category" + " IN (" + TextUtils.join(",", questionMarks) + ")";
         String[] stringArray = selectionArgs.toArray(new String[selectionArgs.size()]);
    	
    	try {
    		cursor = context.getContentResolver().query(QGProvider.uriBTSearchInfo, null, selection, stringArray, sortOrder);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                HashMap<String, String> btInfoMap = new HashMap<String, String>();
                btInfoMap.put("Name", cursor.getString(cursor.getColumnIndex("BT_Name")));
                btInfoMap.put("Time", cursor.getString(cursor.getColumnIndex("BT_Time")));
                btInfoMap.put("Size", cursor.getString(cursor.getColumnIndex("BT_size")));
                btInfoMap.put("Seed", cursor.getString(cursor.getColumnIndex("BT_seeds")));
                btInfoMap.put("Src", cursor.getString(cursor.getColumnIndex("BT_src")));
                btInfoMap.put("Url", cursor.getString(cursor.getColumnIndex("BT_enclosure_url")));
                btInfoMap.put("Peers", cursor.getString(cursor.getColumnIndex("BT_peers")));
                btInfoMap.put("Category", cursor.getString(cursor.getColumnIndex("BT_category")));
                btInfoList.add(btInfoMap);

                while (cursor.moveToNext()) {
                    HashMap<String, String> btInfoMapNext = new HashMap<String, String>();
                    btInfoMapNext.put("Name", cursor.getString(cursor.getColumnIndex("BT_Name")));
                    btInfoMapNext.put("Time", cursor.getString(cursor.getColumnIndex("BT_Time")));
                    btInfoMapNext.put("Size", cursor.getString(cursor.getColumnIndex("BT_size")));
                    btInfoMapNext.put("Seed", cursor.getString(cursor.getColumnIndex("BT_seeds")));
                    btInfoMapNext.put("Src", cursor.getString(cursor.getColumnIndex("BT_src")));
                    btInfoMapNext.put("Url", cursor.getString(cursor.getColumnIndex("BT_enclosure_url")));
                    btInfoMapNext.put("Peers", cursor.getString(cursor.getColumnIndex("BT_peers")));
                    btInfoMapNext.put("Category", cursor.getString(cursor.getColumnIndex("BT_category")));
                    btInfoList.add(btInfoMapNext);
                }
            }
    	} catch (Exception ex) {
    		DebugLog.log(ex.getMessage());
    	}
    	finally {
    	    if (cursor!=null)
    		    cursor.close();
    	}
        return btInfoList;
    }
    
    /**
     * Lists each distinct BT_category once, every entry marked selected so the initial filter
     * shows everything. Null or empty names become the localized no-category label, which
     * getFilteredBTSearchResultList turns back into "". A NullPointerException on one row is
     * logged and only that row is skipped.
     */
    public static List<Category> getFilterCategories(Context context) {
    	List<Category> categories = new ArrayList<Category>();
    	String sql = QGProvider.uriRawQuery+"SELECT DISTINCT "+"BT_category"+"  FROM BTSearchInfo";
        Uri sqluri = Uri.parse(sql);
        Cursor cursor = null;
        
        try {
        	cursor = context.getContentResolver().query(sqluri, null, null, null, null);
        	if (cursor != null) {
        		if (cursor.getCount() > 0) {
        			cursor.moveToFirst();
        			do {
        				try {
	        				String categoryName = cursor.getString(cursor.getColumnIndex("BT_category"));
	        				if (TextUtils.isEmpty(categoryName)) {
	        					categoryName = context.getString(R.string.no_category);
	        				}
	        				Category category = new Category();
		        			category.setCategoryName(categoryName);
		        			category.setIsSelected(true);
		        			categories.add(category);
        				} catch (NullPointerException e) {
        					DebugLog.log(e);
        				}

        			} while (cursor.moveToNext());
        		}
        	}
        	
        } catch (Exception ex) {
        	DebugLog.log(ex.getMessage());
        }
        finally {
        	if (cursor!=null)
        		cursor.close();
        }
        
       return categories;
    }

    /**
     * Distinct Task_User values through the raw-query URI; a null context gives null, and the
     * caller closes the cursor.
     */
    public static Cursor getTasksUsersList(Context context) {
    	if (context == null)
    		return null;
    	
    	String sql = QGProvider.uriRawQuery+"SELECT DISTINCT "+"Task_User"+"  FROM TaskInfo";
        Uri sqlUri = Uri.parse(sql);
        return context.getContentResolver().query(sqlUri, null, null, null, null);   	
    }    
    
    /**
     * Rows for one user, bound as an argument, highest Task_Insert_Id first.
     */
    public static Cursor getDSTaskList(Context context, String user) {
        if(context == null )
            return null;

        return context.getContentResolver().query(QGProvider.uriTaskInfo, null, "Task_User" + " = ?", new String[]{user}, "Task_Insert_Id" + " DESC");
    }

    /**
     * All task rows for every user; the sort order is passed as its own argument, not inside the
     * SQL text.
     */
    public static Cursor getDSTaskList(Context context) {
    	if (context == null)
    		return null;
    	String sql = QGProvider.uriRawQuery+"SELECT *   from TaskInfo";
        Uri sqlUri = Uri.parse(sql);
        
    	return context.getContentResolver().query(sqlUri, null, null, null, "Task_Insert_Id" + " DESC");   	
    }
    
    public static Cursor getHGTasksUsersList(Context context) {
    	if (context == null)
    		return null;
    	
    	String sql = QGProvider.uriRawQuery+"SELECT DISTINCT "+"HGTask_owner"+"  FROM HGTaskInfo";
        Uri sqlUri = Uri.parse(sql);
        return context.getContentResolver().query(sqlUri, null, null, null, null);   	
    }     

    /**
     * All HG rows for every owner, highest HGTask_tid first.
     */
    public static Cursor getHGTaskList(Context context) {
    	if (context == null)
    		return null;
    	
    	String sql = QGProvider.uriRawQuery+"SELECT *   from HGTaskInfo";
        Uri sqlUri = Uri.parse(sql);
       	return context.getContentResolver().query(sqlUri, null, null, null, "HGTask_tid" + " DESC");   	
    }
    
    /**
     * HG rows for one owner, bound as an argument, highest tid first.
     */
    public static Cursor getHGTaskList(Context context, String owner) {
        if (context == null)
            return null;

        return context.getContentResolver().query(QGProvider.uriHGTaskInfo, null, "HGTask_owner" + " = ?", new String[]{owner}, "HGTask_tid" + " DESC");
    }

    /**
     * filter must start with WHERE, as getHGFilterClause returns, because the owner test is
     * appended with AND. Filter " WHERE HGTask_status = 2 " and owner "u1" give "...from
     * HGTaskInfo WHERE HGTask_status = 2  AND HGTask_owner = 'u1'". With a null filter the owner
     * test is the whole WHERE clause. Owner text is quoted through sqliteEscape.
     */
    public static Cursor getHGTaskList(Context context, String owner, String filter) {
    	if (context == null || owner == null)
    		return null;

    	if (filter == null) {
            String sql = QGProvider.uriRawQuery+"SELECT *   from HGTaskInfo" + " WHERE "+"HGTask_owner"+" = '"+sqliteEscape(owner)+"'";
            Uri sqlUri = Uri.parse(sql);

            String query = "HGTask_owner" + "=" + owner;

            return context.getContentResolver().query(sqlUri, null, null, null, "HGTask_tid" + " DESC");
        }
    	else{
    		filter = filter + " AND "+"HGTask_owner"+" = '"+sqliteEscape(owner)+"'";
    		String sql = QGProvider.uriRawQuery+"SELECT *   from HGTaskInfo" + filter;
    		Uri sqlUri = Uri.parse(sql);
    		
            return context.getContentResolver().query(sqlUri, null, null, null, "HGTask_tid" + " DESC");
    	}            	
    }

    /**
     * Same shape as the three-argument getHGTaskList, but a null filter uses a bound selection,
     * and both paths sort by Task_Insert_Id ascending, unlike the descending two-argument
     * overload. Passing getDSFilterClause(7) gives null, so the call returns all of the owner's
     * tasks.
     */
    public static Cursor getDSTaskList(Context context, String owner, String filter) {
    	if (context == null || owner == null)
    		return null;

    	if (filter == null) {
    		return context.getContentResolver().query(QGProvider.uriTaskInfo, null, "Task_User"+" = ?", new String[]{owner}, "Task_Insert_Id" + " ASC");
        }
    	else{

            String sql = QGProvider.uriRawQuery + "SELECT *   from TaskInfo";
    	    filter = filter + " AND "+"Task_User"+" = '"+sqliteEscape(owner)+"'";
    		sql = sql + filter;
            Uri sqlUri = Uri.parse(sql);

            return context.getContentResolver().query(sqlUri, null, null, null, "Task_Insert_Id" + " ASC");
    	}            	
    }    
    /**
     * Maps a tab number to a WHERE clause for getDSTaskList: 1 to 4 each give a fixed status and
     * pause test, and any other number gives null, meaning no status filter there. Task_IsPaused
     * is tested against 0 or 1, the only values insertUpdateTaskInfo writes.
     */
    public static String getDSFilterClause(int dsTaskType){
    	String strFilterClause = null;
    	
    	switch (dsTaskType){
    	case 1:
    		strFilterClause = 
    		" WHERE ( Task_Status =  1 OR Task_Status =  2 OR Task_Status =  3 OR Task_Status =  4 ) AND Task_IsPaused = 0 ";
    		break;
    		
    	case 2:	
    		strFilterClause = 
    		" WHERE Task_Status <>  5 AND Task_Status <>  6 AND Task_Status <>  9 AND Task_IsPaused = 1 ";
    		break;    
    		
    	case 3:
    		strFilterClause = 
    		" WHERE ( Task_Status =  0 ) AND Task_IsPaused = 0 ";
    		break;    

    	case 4:
    		strFilterClause = 
    		" WHERE ( Task_Status =  5 OR Task_Status =  6 OR Task_Status =  7 ) ";
    		break;
    	}
    	return strFilterClause;
    }

    /**
     * HG counterpart: 1 to 4 each select one HGTask_status value; any other number returns null
     * and leaves getHGTaskList unfiltered by status.
     */
    public static String getHGFilterClause(int hgTaskType){
    	String strFilterClause = null;
    	
    	switch (hgTaskType){
    		case 1:
    			strFilterClause = " WHERE HGTask_status = 2 ";
    			break;

    		case 2:
    			strFilterClause = " WHERE HGTask_status = 4 ";
    			break;
    		case 3:
    			strFilterClause = " WHERE HGTask_status = 1 ";
    			break;
    		case 4:
    			strFilterClause = " WHERE HGTask_status = 5 ";
    			break;
    	}
    	return strFilterClause;
    }
    
    /**
     * The value passed as hash is bound against HGTask_tid. A null context or hash returns without
     * deleting, and the deleted row count is only logged.
     */
    public synchronized static void deleteHGTask(Context context, String hash){
    	if (context == null || hash == null){
    		return;
    	}
    	    	
    	int ret = 0;
    	String query = "HGTask_tid" + "=?";
    	ret = context.getContentResolver().delete(QGProvider.uriHGTaskInfo, query, new String[]{hash});
    	DebugLog.log("Delete row :"+ret);
    }
    
    /**
     * Deletes one bookmark on a background thread while a spinner dialog covers the screen. The
     * Integer arguments given to execute are ignored; the id passed to the constructor selects the
     * row, and the result is always 0.
     */
    public static class BookmarkDelete extends AsyncTask <Integer,Integer,Integer>{
    	ProgressDialog m_Dialog = null;
    	private String m_id;
    	private Activity m_activity = null;
    	
    	//constructor
    	public BookmarkDelete(Activity m_Activity,int m_Id) {
            this.m_activity = m_Activity;
            // Kept as a string because it is concatenated into the Favorite_id selection.
            this.m_id = Integer.toString(m_Id);
    	}

    	@Override
    	protected void onPreExecute() {
    	 //UI 쓰레드에서 실행됨.

    		m_Dialog = new ProgressDialog(m_activity);
    		// The dialog is shown before the delete starts and cannot be cancelled by the user, so
    		// onPostExecute is the only place it closes.
    		m_Dialog.setMessage(m_activity.getResources().getString(R.string.deleting));
    		m_Dialog.setCancelable(false);
    		m_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		m_Dialog.show();

    	}
    	@Override
    	protected Integer doInBackground(Integer... arg0) {

            // The Activity serves as the Context for the content resolver while the delete runs on
            // the background thread.
            String query = "Favorite_id" + " = " + m_id;

            DBUtilityAP.deleteFavoriteInfoTable(m_activity, query);
    		return 0;
    	}


    	@Override
    	protected void onPostExecute(Integer result) {
    		//doInBackground 메소드의 결과값이 여기에 전달됨.
    		m_Dialog.dismiss(); //Dialog 삭제

    	}

    	/**
    	 * doInBackground never calls publishProgress, so nothing reaches this method.
    	 */
    	@Override
    	protected void onProgressUpdate(Integer... process) {
    	//doInBackground에서 publishProgress에 의해 호출된 사용자 함수
    	}
    }
    

    /**
     * The SQL text is appended to the raw-query URI rather than passed as a selection. Rows come
     * back newest Settings_LastMotifyTime first. The caller owns the cursor and must close it.
     */
    public static Cursor getAllSettingsCursor(Context mContext){
 	   // datetime() parses the "yyyy-MM-dd HH:mm:ss" text written by updateCurrentUser; in SQLite
 	   // a row without a parseable time yields NULL and lands after the dated rows in this
 	   // descending order.
 	   String str = "SELECT *  from Settings order by datetime(Settings_LastMotifyTime) DESC";
       Uri url = Uri.parse(QGProvider.uriRawQuery + str);
       return mContext.getContentResolver().query(url, null, null, null, null);
    }

    /**
     * ContentUris.parseId throws if the returned URI does not end in a numeric id.
     */
    public static long insertSettings(Context mContext, ContentValues cv){
 	   Uri uri = mContext.getContentResolver().insert(QGProvider.uriSettings, cv);
       return ContentUris.parseId(uri);
    }

  /**
   * Clears the current-user mark on every setting row, the inverse of updateCurrentUser.
   */
  public static void clearCurrentSettings(Context mContext){
       ContentValues cv = new ContentValues();
  	   cv.put("Settings_Current_User", 0);
 	   // No selection, so every row is cleared. Call it before updateCurrentUser, which flags one
 	   // row without clearing the others; getNowLoginUser reads only the first flagged row.
 	   mContext.getContentResolver().update(QGProvider.uriSettings, cv , null , null); 
  }

	/**
	 * Builds a server from the first setting row flagged as a TV remote device whose host equals
	 * QCL_Server.QTS_HOST. It returns null when there is no such row or when an exception is
	 * caught.
	 */
	public static QCL_Server getTVRemoteServer(Context context) {
		ArrayList<QCL_Server> mList = new ArrayList<QCL_Server>();
		try {
			// Both the TV-remote flag and the host constant must match; the host is bound as an
			// argument.
			Cursor settingCur = context.getContentResolver().query(QGProvider.uriSettings, null, "Settings_tv_remote_devices" + "=1 and " + "Settings_IP" + "=?",
			        new String[] { QCL_Server.QTS_HOST }, null);
			// Only the first matching row is read; any others are ignored.
			if (settingCur.getCount() > 0) {
				settingCur.moveToFirst();

				// Settings_ServerID fills both the id and the unique id.
				QCL_Server newServer = new QCL_Server();
				newServer.setSettingID(settingCur.getInt(settingCur.getColumnIndex("Settings_ID")));
				newServer.setName(settingCur.getString(settingCur.getColumnIndex("Settings_NAS_Name")));
				newServer.setHost(settingCur.getString(settingCur.getColumnIndex("Settings_IP")));
				newServer.setUsername((settingCur.getString(settingCur.getColumnIndex("Settings_UserID"))));
				newServer.setPassword((settingCur.getString(settingCur.getColumnIndex("Settings_PWD"))));
				newServer.setPort(settingCur.getString(settingCur.getColumnIndex("Settings_PORT")));
				newServer.setHappyGetList(settingCur.getString(settingCur.getColumnIndex("Settings_HG_PLAYLIST")));
				newServer.setID(settingCur.getString(settingCur.getColumnIndex("Settings_ServerID")));
				newServer.setUniqueID(settingCur.getString(settingCur.getColumnIndex("Settings_ServerID")));
				newServer.setSSL(settingCur.getString(settingCur.getColumnIndex("Settings_SSL")));
				newServer.setWebDavPort(settingCur.getString(settingCur.getColumnIndex("Settings_WebDavPort")));
				newServer.setRememberPassword(settingCur.getString(settingCur.getColumnIndex("Settings_RememberPwd")));
				newServer.setDsAuthSid(settingCur.getString(settingCur.getColumnIndex("Settings_AuthSid")));
				newServer.setNasAuthSid(settingCur.getString(settingCur.getColumnIndex("Settings_NasAuthSid")));

				String lanIP = settingCur.getString(settingCur.getColumnIndex("Settings_Local_IP"));
				// The local IP column is only parsed into a list when it is non-null, so the
				// server's local IP list stays unset otherwise.
				if (lanIP != null) {
					HashMap<String, String> nIPlist = newServer.converStringToIPList(lanIP);
					newServer.setLocalIP(nIPlist);
				}
				newServer.setMycloudnas(settingCur.getString(settingCur.getColumnIndex("Settings_MyCloudNas")));
				newServer.setDDNS(settingCur.getString(settingCur.getColumnIndex("Settings_DDNS")));
				newServer.setExternalIP(settingCur.getString(settingCur.getColumnIndex("Settings_External_IP")));
				// These columns are read as ints, unlike most fields, which go through getString.
				newServer.setLoginFirstPriority(settingCur.getInt(settingCur.getColumnIndex("Settings_LoginFirst")));
				newServer.setLastConnectType(settingCur.getInt(settingCur.getColumnIndex("Settings_LastConnectType")));
				int rememberLoginFirstPrioroty = settingCur.getInt(settingCur.getColumnIndex("Settings_RememberLoginFirst"));
				// Any non-zero stored value means remember.
				if (rememberLoginFirstPrioroty == 0) {
					newServer.setRememberLoginFirstPriority(false);
				} else {
					newServer.setRememberLoginFirstPriority(true);
				}

				// a port typed in by the user overrides the stored one
				if (settingCur.getString(settingCur.getColumnIndex("Settings_PORT_KeyInByUser")).equals("")) {
					newServer.setPort(newServer.getPort());
				} else {
					newServer.setPort(settingCur.getString(settingCur.getColumnIndex("Settings_PORT_KeyInByUser")));
				}

				// trim() strips surrounding spaces; a NULL in either model-name column throws
				// here, the outer catch logs it, and the method returns null.
				newServer.setModelName(settingCur.getString(settingCur.getColumnIndex("Settings_NAS_ModelName")).trim());
				DebugLog.log("newServer modelname = " +  newServer.getModelName());
				newServer.setDisplayModelName(settingCur.getString(settingCur.getColumnIndex("Settings_NAS_DisplayModelName")).trim());
				// The inner try lets these later columns fail without losing the server built so
				// far.
				try {
					newServer.setSystemPort(settingCur.getString(settingCur.getColumnIndex("Settings_SYSTEM_PORT")));
					newServer.setSystemSSLPort(settingCur.getString(settingCur.getColumnIndex("Settings_SYSTEM_SSL_PORT")));
					boolean isTVRemoteServer = settingCur.getString(settingCur.getColumnIndex("Settings_tv_remote_devices")).equals("1");
					newServer.setTVRemoteServer(isTVRemoteServer);
					newServer.setFWversoin(settingCur.getString(settingCur.getColumnIndex("Settings_DownloadStationVersion")));
				} catch (Exception e) {
					DebugLog.log(e);
				}
				mList.add(newServer);
				settingCur.moveToNext();
			}
			settingCur.close();
		} catch (Exception e) {
			DebugLog.log(e);
		}

		// mList holds at most one entry, so this returns that server or null.
		return (mList == null || mList.size() <= 0) ? null : mList.get(0);
	}

    // Older tasks and screens (dsdatatype.TaskInfo, the Settings rows, the DS environment row)
    /**
     * Inserts the task or, if the provider reports the row already exists, updates it. Pass isLast
     * true only for the final task of a batch. Only then is the notifying URI used, so observers
     * refresh once per batch and not once per row.
     */
    public static Uri insertUpdateTaskInfo(Context mContext, TaskInfo mTaskInfo, Boolean isLast){
 	   ContentValues cv = new ContentValues();
 	   // Differs from the DsTaskInfo overload: it omits create time, elapsed time, ETA, seeds and
 	   // peers, and an existing row is found by Task_Id rather than Task_Hash.
 	   cv.put("Task_Insert_Id",  mTaskInfo.getInsertId());
 	   cv.put("Task_Id",         mTaskInfo.getID());
 	   cv.put("Task_Hash",       mTaskInfo.getHash());
 	   cv.put("Task_Type_Id",    mTaskInfo.gettypeID());
 	   cv.put("Task_Name",       mTaskInfo.getname());
 	   cv.put("Task_Status",     mTaskInfo.getstatus());
 	   cv.put("Task_dlRate",     mTaskInfo.getdlRate());
 	   cv.put("Task_ulRate",     mTaskInfo.getulRate());
 	   cv.put("Task_Rating",     mTaskInfo.getrating());
 	   cv.put("Task_Size",       mTaskInfo.getsize());
 	   cv.put("Task_DownloadSize", mTaskInfo.getdownloadSize());
 	   cv.put("Task_Progress",   mTaskInfo.getprogress());
 	   cv.put("Task_FinishTime", mTaskInfo.getfinishTime());
 	   cv.put("Task_Source",     mTaskInfo.getSource());
       // Any value other than "1" is stored as "0", so the column only ever holds "1" or "0".
       if(mTaskInfo.getisPaused().equals("1")==true){
    	   cv.put("Task_IsPaused",   "1");
       }else{
    	   cv.put("Task_IsPaused",   "0");
       }
 	   cv.put("Task_QueuePosition", mTaskInfo.getqueuePosition());
 	   cv.put("Task_Type",          mTaskInfo.gettype());
 	   cv.put("Task_ErrCode",       mTaskInfo.geterrCode());
 	   cv.put("Task_User",          mTaskInfo.getuser());
 	   // Marks the row as present in this sync, so deleteTaskNotExistInDB keeps it.
 	   cv.put("Task_Confirm",       IS_EQUIVALENT_TO_NAS); 
 	   // The reset to not-notified only applies to a fresh insert. updateTaskInfo strips this key,
 	   // so an existing row keeps its notify flag.
 	   cv.put("Task_isNotify",      IS_NOT_NOTIFY);

 	   // The insert URI is returned even when the row was updated, so callers then see -1 as its
 	   // last segment.
 	   Uri test_uriUri = null;
       if(isLast)
    	   test_uriUri = mContext.getContentResolver().insert(QGProvider.uriTaskInfo, cv);
       else
    	   test_uriUri = mContext.getContentResolver().insert(QGProvider.uriTaskInfo_NoNotify, cv);
       // an id of -1 means the row already exists, so update it instead
  	   if(test_uriUri.getLastPathSegment().equals(String.valueOf(-1))){
  		 updateTaskInfo(mContext, cv, isLast);
  	   }
       return test_uriUri;
    }
    /**
     * Updates the row whose Task_Id matches the value in c. This mutates the caller's
     * ContentValues: Task_Id is removed because it becomes the selection argument, and
     * Task_isNotify is removed so an already-shown notification is not flagged again.
     */
    public static void updateTaskInfo(Context mContext, ContentValues c, Boolean isLast){
    	String where = "Task_Id" + "=?";
    	String[] whereArgs = new String[] { c.getAsString("Task_Id") };
    	c.remove("Task_Id");
    	c.remove("Task_isNotify");
	    
    	 if(isLast)
    	    mContext.getContentResolver().update(QGProvider.uriTaskInfo, c, where , whereArgs);
    	 else
    	    mContext.getContentResolver().update(QGProvider.uriTaskInfo_NoNotify, c, where , whereArgs);
    }
    /**
     * Returns true when the incoming task has status "5" or "6" and the stored copy either does
     * not exist or still has status "1" to "4". In other words, it detects a transition into those
     * statuses since the last sync. It returns false for any other incoming status, when a query
     * returns null, and when an exception is caught.
     */
    public static Boolean isTaskCompleteCompare(Context mContext,TaskInfo mTaskInfo){
 	   Cursor c1 = null;
 	   Cursor c2 = null;
 	   String where = "Task_Id" + "=?";
 	   String[] whereArgs = new String[] { String.valueOf(mTaskInfo.getID()) };
 	   // Example: incoming status "6" with stored status "2" finds a row in both queries and
 	   // returns true. After insertUpdateTaskInfo stores "6", the next check finds no row in the
 	   // second query and returns false, so each completion is reported once when this runs before
 	   // each sync's insert.
 	   if(mTaskInfo.getstatus().equals("5")||mTaskInfo.getstatus().equals("6"))
 	   {
 		   try {
			c1 =mContext.getContentResolver().query(QGProvider.uriTaskInfo,new String[] {"Task_Name"},where , whereArgs, null);
		       if (c1 == null)
		           return false;
		       // No stored row counts as a transition, so a task first seen in status "5" or "6"
		       // also returns true.
		       if (c1.getCount()==0) 
		           return true;

		       // The stored status is matched as quoted text, so it compares against the string
		       // values written by insertUpdateTaskInfo.
		       String where1 = "(Task_Status ='1' or " +
		    		           "Task_Status ='2' or " +
		    	               "Task_Status ='3' or " +
		    		           "Task_Status='4') and " +
	 					       "Task_Id=?";
		       // This query reuses whereArgs. The single placeholder in where1 is Task_Id.
		       c2 =mContext.getContentResolver().query(QGProvider.uriTaskInfo,new String[] {"Task_Name"},where1 , whereArgs, null);
	   	   	   if(c2 == null) 
	   	   		return false;
	   	   	   if (c2.getCount()==0) 
	   	   	   	return false;

		       return true;
		} catch (Exception e) {
			DebugLog.log(e.getMessage());
		} finally {
	    	 // Both closes run on every exit from the try, including the early returns.
	    	 if (c1 != null) c1.close();  
	    	 if (c2 != null) c2.close();  
		}
 	   }
 	   return false;
    }
    /**
     * Returns false both when the task has no stored row and when the query returns null. Only a
     * stored flag equal to 1 gives true.
     */
    public static Boolean isTaskAlreadyNotify(Context mContext,TaskInfo mTaskInfo){
  	   String where = "Task_Id" + "=?";
  	   Cursor c = mContext.getContentResolver().query(QGProvider.uriTaskInfo,new String[] {"Task_isNotify"} ,where , new String[] { String.valueOf(mTaskInfo.getID()) }, null);
  	   if(c ==  null) 
  		     return false;
  	   if(c.getCount()==0) 
  	    {   c.close();
  		    return false;
  		}
  	    else{
  	    	c.moveToFirst();
  	    	if(c.getInt(c.getColumnIndex("Task_isNotify"))==IS_ALREADY_NOTIFY){
  	    		c.close();
  	    		return true;
  	    	}else{
  	    		c.close();
  	    		return false;
  	    	}
  	    }
    }
    /**
     * Goes through the NoNotify URI, so setting the flag does not trigger observers to reload the
     * task list.
     */
    public static void setTaskAlreadyNotify(Context mContext,TaskInfo mTaskInfo){
  	   ContentValues values = new ContentValues();
  	   values.put("Task_isNotify", IS_ALREADY_NOTIFY);
  	   String where = "Task_Id" + "=?";
  	   mContext.getContentResolver().update(QGProvider.uriTaskInfo_NoNotify,values, where , new String[] { String.valueOf(mTaskInfo.getID()) });
    }
   /**
    * Same count as the task half of getUnFinishedTaksCnt.
    */
   public static int getUnDsFinishedTaksCnt(Context mContext){
	     String dsFilter = "Task_Progress < 100" ;
	     int dsUnFinishedTaskCnt = 0;
	     Cursor cursor = mContext.getContentResolver().query(QGProvider.uriTaskInfo, null, dsFilter, null, null);
	     dsUnFinishedTaskCnt = cursor.getCount();
	     cursor.close();
	     return (dsUnFinishedTaskCnt);
   }
   /**
    * Same count as the HG half of getUnFinishedTaksCnt.
    */
   public static int getUnHgFinishedTaksCnt(Context mContext){
	    String hgFilter = "HGTask_percent < 100";
	    int hgUnFinishedTaskCnt = 0;
	    Cursor cursor = mContext.getContentResolver().query(QGProvider.uriHGTaskInfo, null , hgFilter , null , null);
	    hgUnFinishedTaskCnt = cursor.getCount();
	    cursor.close();
	    return (hgUnFinishedTaskCnt);
	}
   /**
    * Marks the setting row of m_settings as the current user and stores the session values held in
    * Parameter. The time is stamped as "yyyy-MM-dd HH:mm:ss" in local time, e.g. "2020-01-31
    * 14:05:09", which the datetime() ordering in getAllSettingsCursor can sort. Other rows are not
    * cleared here; clearCurrentSettings does that.
    */
   public static void updateCurrentUser(Context mContext,GlobalSettingsApplication m_settings){
	   java.util.Calendar c = java.util.Calendar.getInstance();	
       SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
       String formattedDate = df.format(c.getTime());
       
       String where = "Settings_ID = ?";
       ContentValues cv = new ContentValues();
  	   cv.put("Settings_Current_User", 1);
  	   // String.valueOf on the boolean stores "true" or "false" as text, which getNowLoginUser
  	   // returns as FIELD_NowLogin_HGisReady.
  	   cv.put("SETTINGS_HGisReady", String.valueOf(m_settings.getHappyGetStatusBoolean()));
  	   // Cookies, PHP session id and HG2 come from static fields of Parameter, read at call time.
  	   cv.put("SETTINGS_AllCookies", Parameter.allCookies);
  	   cv.put("SETTINGS_PhpSessionID", Parameter.PHPSESSIONID);
  	   cv.put("Settings_LastMotifyTime",formattedDate );
  	   cv.put("SETTINGS_HG2",Parameter.HG2 );
  	   
	   // A null auth id is stored as an empty string, not as SQL NULL.
	   if(m_settings.getAuthId() == null)
	       cv.put("Settings_AuthSid","");
	   else
	       cv.put("Settings_AuthSid",m_settings.getAuthId());
       // Only the row whose Settings_ID equals m_settings.getSettingId() changes.
       mContext.getContentResolver().update(QGProvider.uriSettings, cv , where , new String[] { String.valueOf(m_settings.getSettingId()) }); 
   }
   /**
    * The Settings row is picked by its id.
    */
   public static void updateSettingsHGVersion(Context mContext, int settingID, String HGVersion){
	   String selection = "Settings_ID = ?";
       ContentValues settingsCV = new ContentValues();
       settingsCV.put("Settings_HappyGetVersion", HGVersion);
       mContext.getContentResolver().update(QGProvider.uriSettings, settingsCV, selection, new String[] { String.valueOf(settingID) });
   }
   /**
    * Settings_DownloadStationVersion is what getNowLoginUser exposes as FIELD_SETTINGS_DSVersion
    * and getTVRemoteServer passes to setFWversoin.
    */
   public static void updateSettingsDSVersion(Context mContext, int settingID, String DSVersion){
	   String selection = "Settings_ID = ?";
       ContentValues settingsCV = new ContentValues();
       settingsCV.put("Settings_DownloadStationVersion", DSVersion);
       mContext.getContentResolver().update(QGProvider.uriSettings, settingsCV, selection, new String[] { String.valueOf(settingID) });
   }
   /**
    * Applies whatever columns the caller put in cv to the row with this id; this method checks
    * none of them.
    */
   public static void updateSettings(Context mContext, int settingID, ContentValues cv){
	   String selection = "Settings_ID = ?";
       mContext.getContentResolver().update(QGProvider.uriSettings, cv, selection, new String[] { String.valueOf(settingID) });
   }
   /**
    * The caller must close the returned cursor.
    */
   public static Cursor getSettings(Context mContext, int settingID)
   {
	   String selection = "Settings_ID = ?";
       return mContext.getContentResolver().query(QGProvider.uriSettings, null, selection, new String[] { String.valueOf(settingID) }, null);
   }
   /**
    * The table holds a single row with Service_id 1. The first call inserts it. Later calls get -1
    * from the provider and update the same row without changing the id.
    */
   public static Uri insertUpdateDSEnvironment(Context mContext, DSEnvironmentInfo dsEnInfo){
	   ContentValues cv = new ContentValues();
	   cv.put("Service_id",  1);
	   cv.put("Service_Bt_Status", dsEnInfo.getBtStatus());
	   cv.put("Service_Http_Status", dsEnInfo.getHttpStatus());
	   cv.put("Service_Ftp_Status", dsEnInfo.getFtpStatus());

	   Uri mUri = mContext.getContentResolver().insert(QGProvider.uriDSEnvironment, cv);
	   if (mUri.getLastPathSegment().equals(String.valueOf(-1))) {  // the value is exist, so call update
		   String where = "Service_id = 1";
		   // Service_id is removed because the selection already names the row, leaving only the
		   // three status columns to update.
		   cv.remove("Service_id");
		   mContext.getContentResolver().update(QGProvider.uriDSEnvironment, cv, where, null);
	   }
	   return mUri;
	}
}
