/*
 * Static helpers that read and write the app's tables through the QGProvider content provider.
 * They turn task, search, favorite, settings and file objects into ContentValues, and turn cursor
 * rows back into maps, lists or objects. The two task tables are synced in three steps: clear
 * every row's confirm flag, insert or update each fetched task with the flag set to 1, then delete
 * the rows still at 0. Inserts fall back to an update keyed on the task id when the provider's
 * returned URI ends in -1. An isLast flag picks between the plain and the NoNotify URI, so only
 * the final write of a batch goes through the plain one. Several readers build raw SQL by
 * appending it to QGProvider.uriRawQuery, and some of them return open cursors that the caller has
 * to close.
 */
package com.zendavel.com.qgetpro;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.zendavel.com.qgetpro.btfiles.FileInfo;
import com.zendavel.com.qgetpro.contentprovider.QGProvider;
import com.zendavel.com.qgetpro.dsdatatype.BTSearchInfo;
import com.zendavel.com.qgetpro.dsdatatype.Category;
import com.zendavel.com.qgetpro.dsdatatype.DSEnvironmentInfo;
import com.zendavel.com.qgetpro.dsdatatype.TaskInfo;
import com.zendavel.com.qgetpro.fdatatype.FavoriteTaskInfo;
import com.zendavel.com.qgetpro.hgdatatype.HGTaskInfo;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DBUtilityAP
{
	/**
	 * Integer flag values stored in the tables. Confirm columns hold 1 when a row was matched in
	 * the current sync and 0 after a reset. Notify columns hold 1 once a completion has been
	 * reported. BtSearch_Disclaimers reuses IS_EQUIVALENT_TO_NAS as its "agreed" value and
	 * IS_DIFFERENT_FROM_NAS as its starting value.
	 */
	private static final int IS_NOT_AGREE = 0;
	private static final int IS_EQUIVALENT_TO_NAS = 1;
	private static final int IS_DIFFERENT_FROM_NAS = 0;
	private static final int IS_ALREADY_NOTIFY = 1;
	private static final int IS_NOT_NOTIFY = 0;
    static ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

    /**
     * First step of a TaskInfo sync. The null selection sets Task_Confirm to 0 on every row.
     * insertUpdateTaskInfo then sets it back to 1 for each task that is still reported, and
     * deleteTaskNotExistInDB removes the rest. If the delete ran before the upserts, it would wipe
     * the whole table.
     */
    public static void setTaskInfoConfirmFalse(Context mContext){
 	   ContentValues cv = new ContentValues();
 	   cv.put("Task_Confirm", 0);
 	   mContext.getContentResolver().update(QGProvider.uriTaskInfo,cv,null, null);
    }
    /**
     * Writes one task as a full row with Task_Confirm 1 and Task_isNotify 0, and tries an insert
     * first. If the row already exists, the provider's URI ends in -1 and the same values are
     * passed on to updateTaskInfo, keyed by Task_Id. isLast picks uriTaskInfo for the last task of
     * a batch and uriTaskInfo_NoNotify for the others.
     */
    public static Uri insertUpdateTaskInfo(Context mContext, TaskInfo mTaskInfo, Boolean isLast){
 	   ContentValues cv = new ContentValues();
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
       // Normalises the paused flag to the strings "1" or "0". Any other value, such as "true", is
       // stored as "0". getisPaused must not return null here, since equals is called on its
       // result.
       if(mTaskInfo.getisPaused().equals("1")==true){
    	   cv.put("Task_IsPaused",   "1");
       }else{
    	   cv.put("Task_IsPaused",   "0");
       }
 	   cv.put("Task_QueuePosition", mTaskInfo.getqueuePosition());
 	   cv.put("Task_Type",          mTaskInfo.gettype());
 	   cv.put("Task_ErrCode",       mTaskInfo.geterrCode());
 	   cv.put("Task_User",          mTaskInfo.getuser());
 	   // Marks the row as seen in this sync, so deleteTaskNotExistInDB keeps it.
 	   cv.put("Task_Confirm",       IS_EQUIVALENT_TO_NAS); 
 	   // This reset only reaches newly inserted rows. updateTaskInfo strips Task_isNotify, so an
 	   // existing task keeps a notified flag that setTaskAlreadyNotify set earlier.
 	   cv.put("Task_isNotify",      IS_NOT_NOTIFY);

 	   Uri test_uriUri = null;
       // Only the final write of a batch uses the plain URI; all earlier writes go to the NoNotify
       // URI.
       if(isLast)
    	   test_uriUri = mContext.getContentResolver().insert(QGProvider.uriTaskInfo, cv);
       else
    	   test_uriUri = mContext.getContentResolver().insert(QGProvider.uriTaskInfo_NoNotify, cv);
       // an id of -1 means the row already exists, so update it instead
  	   if(test_uriUri.getLastPathSegment().equals(String.valueOf(-1))){
  		 updateTaskInfo(mContext, cv, isLast);
  	   }
       // The insert URI is returned even when the update path ran, so a caller then sees -1 as the
       // id rather than a row id.
       return test_uriUri;
    }
    /**
     * Updates the TaskInfo row whose Task_Id matches the value in c. It modifies the caller's
     * ContentValues: Task_Id is removed because it is the key, and Task_isNotify is removed so
     * that a resync does not clear the notified state that isTaskAlreadyNotify reads.
     */
    public static void updateTaskInfo(Context mContext, ContentValues c, Boolean isLast){
    	String where = "Task_Id" + "=?";
    	// The key has to be read into whereArgs before the remove on the next line, or the
    	// selection argument would be null.
    	String[] whereArgs = new String[] { c.getAsString("Task_Id") };
    	c.remove("Task_Id");
    	c.remove("Task_isNotify");
	    
    	 if(isLast)
    	    mContext.getContentResolver().update(QGProvider.uriTaskInfo, c, where , whereArgs);
    	 else
    	    mContext.getContentResolver().update(QGProvider.uriTaskInfo_NoNotify, c, where , whereArgs);
    }
    /**
     * Reports a task that has just reached status "5" or "6". It compares the incoming status with
     * the stored row, so it only gives a useful answer if it runs before insertUpdateTaskInfo
     * overwrites that row. Example: stored status "2" and incoming "5" gives true; stored "5" and
     * incoming "5" gives false. A task with no stored row also gives true. Any other incoming
     * status gives false.
     */
    public static Boolean isTaskCompleteCompare(Context mContext,TaskInfo mTaskInfo){
 	   Cursor c1 = null;
 	   Cursor c2 = null;
 	   String where = "Task_Id" + "=?";
 	   String[] whereArgs = new String[] { String.valueOf(mTaskInfo.getID()) };
 	   if(mTaskInfo.getstatus().equals("5")||mTaskInfo.getstatus().equals("6"))
 	   {
 		   try {
			c1 =mContext.getContentResolver().query(QGProvider.uriTaskInfo,new String[] {"Task_Name"},where , whereArgs, null);
		       // A null cursor is treated as "not a new completion" and returns false.
		       if (c1 == null)
		           return false;
		       // No stored row with this Task_Id means the task was never seen in an unfinished
		       // state, and that also counts as newly complete.
		       if (c1.getCount()==0) 
		           return true;

		       // Succeeds only if the stored row still has one of the statuses 1 to 4, that is, it
		       // has not yet been recorded with a final status.
		       String where1 = "(Task_Status ='1' or " +
		    		           "Task_Status ='2' or " +
		    	               "Task_Status ='3' or " +
		    		           "Task_Status='4') and " +
	 					       "Task_Id=?";
		       c2 =mContext.getContentResolver().query(QGProvider.uriTaskInfo,new String[] {"Task_Name"},where1 , whereArgs, null);
	   	   	   if(c2 == null) 
	   	   		return false;
	   	   	   if (c2.getCount()==0) 
	   	   	   	return false;

		       return true;
		} catch (Exception e) {
			DebugLog.log(e.getMessage());
		} finally {
	    	 if (c1 != null) c1.close();  
	    	 if (c2 != null) c2.close();  
		}
 	   }
 	   return false;
    }
    /**
     * Last step of a TaskInfo sync. It deletes every row whose Task_Confirm is still 0 after the
     * reset and the upserts, and returns how many rows were removed.
     */
    public static int deleteTaskNotExistInDB(Context mContext){
  	   String where = "Task_Confirm" + "=" + 0;
 	   int row = mContext.getContentResolver().delete(QGProvider.uriTaskInfo, where, null);
 	   return row;
    }
    /**
     * Returns true only if a TaskInfo row with this Task_Id exists and its Task_isNotify equals 1.
     * A null cursor or no matching row gives false. Only the first matching row is checked.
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
     * Sets Task_isNotify to 1 for the task so isTaskAlreadyNotify returns true afterwards. It
     * writes through the NoNotify URI. Later syncs keep this value because updateTaskInfo drops
     * that column.
     */
    public static void setTaskAlreadyNotify(Context mContext,TaskInfo mTaskInfo){
  	   ContentValues values = new ContentValues();
  	   values.put("Task_isNotify", IS_ALREADY_NOTIFY);
  	   String where = "Task_Id" + "=?";
  	   mContext.getContentResolver().update(QGProvider.uriTaskInfo_NoNotify,values, where , new String[] { String.valueOf(mTaskInfo.getID()) });
    }
    /**
     * First step of an HGTaskInfo sync, the same as setTaskInfoConfirmFalse: every row's
     * HGTask_confirm is set to 0 before the upserts and deleteHGnotExistInDB.
     */
    public static void setHGTaskInfoConfirmFalse(Context mContext){
 	   ContentValues cv = new ContentValues();
 	   cv.put("HGTask_confirm", 0);
 	   mContext.getContentResolver().update(QGProvider.uriHGTaskInfo,cv,null, null);
    }
    /**
     * Same insert-or-update pattern as insertUpdateTaskInfo, keyed on HGTask_tid. It also stores
     * the quality string and save path. Confirm is set to 1 and notify to 0, and the notify value
     * only takes effect on a fresh insert.
     */
    public static Uri insertUpdateHGTaskInfo(Context mContext, HGTaskInfo mTaskInfo, Boolean isLast){
 	   ContentValues cv = new ContentValues();
 	   cv.put("HGTask_tid", mTaskInfo.getTid());
 	   cv.put("HGTask_srcType", mTaskInfo.getsrcType());
 	   cv.put("HGTask_owner", mTaskInfo.getowner());
 	   cv.put("HGTask_playlist", mTaskInfo.getplaylist());
 	   cv.put("HGTask_name", mTaskInfo.getname());
 	   cv.put("HGTask_srcUrl", mTaskInfo.getsrcUrl());
 	   cv.put("HGTask_cover", mTaskInfo.getcover());
 	   cv.put("HGTask_added_time", mTaskInfo.getadded_time());
 	   cv.put("HGTask_status", mTaskInfo.getstatus());
 	   cv.put("HGTask_size", mTaskInfo.getsize());
 	   cv.put("HGTask_dlSize", mTaskInfo.getdlSize());
 	   cv.put("HGTask_time", mTaskInfo.gettime());
 	   cv.put("HGTask_subTaskOk", mTaskInfo.getsubTaskOk());
 	   cv.put("HGTask_subTaskFail", mTaskInfo.getsubTaskFail());
 	   cv.put("HGTask_subTaskTotal", mTaskInfo.getsubTaskTotal());
 	   cv.put("HGTask_percent", mTaskInfo.getpercent());
 	   cv.put("HGTask_err_msg", mTaskInfo.geterr_msg());
 	   cv.put("HGTask_confirm", IS_EQUIVALENT_TO_NAS); 
 	   cv.put("HGTask_isNotify", IS_NOT_NOTIFY);
 	   cv.put("HGTask_quality", mTaskInfo.getQualityString());
 	   cv.put("HGTask_savePath", mTaskInfo.getSavePath());
 	   Uri test_uriUri;
       if(isLast)
    	   test_uriUri = mContext.getContentResolver().insert(QGProvider.uriHGTaskInfo, cv);
       else
    	   test_uriUri = mContext.getContentResolver().insert(QGProvider.uriHGTaskInfo_NoNotify, cv);
       // An id of -1 in the returned URI sends the values to updateGHTaskInfo instead. The
       // original URI is still what gets returned.
       if(test_uriUri.getLastPathSegment().equals(String.valueOf(-1))){
   		   updateGHTaskInfo(mContext, cv, isLast);
   	   }
       return test_uriUri;
    }
    /**
     * Updates by HGTask_tid. Like updateTaskInfo it removes the key and the notify column from the
     * caller's ContentValues, so a resync keeps the HGTask_isNotify value.
     */
    public static void updateGHTaskInfo(Context mContext, ContentValues c, Boolean isLast){
    	String where = "HGTask_tid" + "=?";
    	// The tid is read before it is removed from c; reversing these lines would bind a null
    	// argument.
    	String[] whereArgs = new String[] { c.getAsString("HGTask_tid") };
	    c.remove("HGTask_tid");   
	    c.remove("HGTask_isNotify");
	    
	    if(isLast)
           mContext.getContentResolver().update(QGProvider.uriHGTaskInfo, c, where , whereArgs);
        else
           mContext.getContentResolver().update(QGProvider.uriHGTaskInfo_NoNotify, c, where , whereArgs);
	    
    }
    /**
     * Reports an HG task arriving with status "4" when it was not stored that way. Unlike the
     * TaskInfo check, any stored status other than '4' counts, so stored "2" with incoming "4"
     * gives true and stored "4" with incoming "4" gives false. A missing stored row gives true,
     * and any other incoming status gives false. The query must return a cursor, because there is
     * no null check here.
     */
    public static Boolean isHGTaskCompleteCompare(Context mContext,HGTaskInfo mTaskInfo){
 	   if(mTaskInfo.getstatus().equals("4"))
 	   {
 		 String where = "HGTask_tid" + "=?";
 		 String[] whereArgs = new String[] { String.valueOf(mTaskInfo.getTid()) };
 		Cursor c1 = mContext.getContentResolver().query(QGProvider.uriHGTaskInfo,new String[] {"HGTask_tid"},where , whereArgs, null);
 		c1.moveToFirst();
 	   	if(c1.getCount()==0) {
 	   		c1.close();
 	   		return true;
 	   	 }

	   	// Selects the stored row only if its status differs from '4'. An empty result means the
	   	// completion was already recorded.
	   	String where1 = "HGTask_status" + "<>" + "\'" + "4"  + "\'"  +" and "+
	    		        "HGTask_tid" + "=?";
 	   	Cursor c2 = mContext.getContentResolver().query(QGProvider.uriHGTaskInfo,new String[] {"HGTask_name"},where1 , whereArgs, null);
	   	c2.moveToFirst();
	   	if(c2.getCount()==0) 
	   	   {
	   		c1.close();
	   		c2.close();
	   		return false;
	   	   }
 	   	c1.close();
		c2.close();
 	   	return true;
 	   }
 	   return false;
    }
    /**
     * Last step of an HGTaskInfo sync. It deletes rows whose HGTask_confirm stayed 0 and returns
     * the number deleted.
     */
    public static int deleteHGnotExistInDB(Context mContext){
  	   String where = "HGTask_confirm" + "=" + 0;
 	   int row = mContext.getContentResolver().delete(QGProvider.uriHGTaskInfo, where, null);
 	   return row;
    }
    /**
     * True only when an HGTaskInfo row with this tid exists and its HGTask_isNotify is 1. A null
     * cursor or no match gives false.
     */
    public static Boolean isHGAlreadyNotify(Context mContext,HGTaskInfo mTaskInfo){
    	 String where = "HGTask_tid" + "=?";
    	 Cursor c = mContext.getContentResolver().query(QGProvider.uriHGTaskInfo,new String[] {"HGTask_isNotify"} ,where , new String[] { String.valueOf(mTaskInfo.getTid()) }, null);
    	 if(c ==  null) 
 		     return false;
   	    if(c.getCount()==0) 
   	    {   
   	    	c.close();
 		    return false;
 		}
   	    else{
   	    	c.moveToFirst();
   	    	if(c.getInt(c.getColumnIndex("HGTask_isNotify"))==IS_ALREADY_NOTIFY)
   	    	{
   	    		c.close();
   	    		return true;
   	    	}else
   	    	{
   	    		c.close();
   	    		return false;
   	    	}  
   	     }
    }
    /**
     * Sets HGTask_isNotify to 1 through the NoNotify URI. updateGHTaskInfo leaves this column
     * alone, so the flag survives later syncs.
     */
    public static void setHGTaskAlreadyNotify(Context mContext,HGTaskInfo mTaskInfo){
   	   ContentValues values = new ContentValues();
   	   values.put("HGTask_isNotify", IS_ALREADY_NOTIFY);
   	   String where = "HGTask_tid" + "=?";
   	   mContext.getContentResolver().update(QGProvider.uriHGTaskInfo_NoNotify,values, where , new String[] { String.valueOf(mTaskInfo.getTid()) });
    }
    /**
     * Returns true only on the first call against an empty table. That call inserts a row with
     * First_Enter_Ds set to 1, so every later call finds a row and returns false. The query must
     * return a cursor.
     */
    public static Boolean isFirstEnterDs(Context mContext){
    	Cursor c = mContext.getContentResolver().query(QGProvider.uriFirstEnterDs,null, null, null, null);
        c.moveToFirst();
        if(c.getCount()==0){
        	ContentValues cv = new ContentValues();
        	cv.put("First_Enter_Ds", 1);
         	mContext.getContentResolver().insert(QGProvider.uriFirstEnterDs,cv);
         	Cursor cur = mContext.getContentResolver().query(QGProvider.uriFirstEnterDs,null, null, null, null);
         	cur.moveToFirst();
         	cur.close();
         	c.close();
         	return true;
        }
        c.close();
        return false;
    }
    /**
     * Inserts one favorite with its title, URL and thumbnail, and returns the provider's URI for
     * the new row.
     */
    public static Uri insertFavoriteTaskInfo(Context mContext, FavoriteTaskInfo mTaskInfo){
  	   ContentValues cv = new ContentValues();
  	   cv.put("Favorite_Web_Name",      mTaskInfo.getTitle());
  	   cv.put("Favorite_Web_Url",       mTaskInfo.getUrl());
  	   cv.put("Favorite_Thumbnail",     mTaskInfo.getThumb());  	      	   
       return mContext.getContentResolver().insert(QGProvider.uriFavoriteweb, cv);
    }
    /**
     * Sets Favorite_Web_Url to url on every favorite whose Favorite_Web_Name equals tittle. The
     * name is passed as a bound argument. An SQLiteException from the update is caught and
     * ignored, so nothing tells the caller whether a row changed.
     */
    public static void updateFavoriteTaskInfo(Context mContext, String tittle, String url) {
    Cursor cur = mContext.getContentResolver().query(QGProvider.uriFavoriteweb, null, null, null, null);
	cur.moveToFirst();
	while (cur.moveToNext()) {	}
	String where = "Favorite_Web_Name" + " = ?";
	ContentValues cv = new ContentValues();
	cv.put("Favorite_Web_Url", url);
	try {
		mContext.getContentResolver().update(QGProvider.uriFavoriteweb, cv, where, new String[] { tittle });
	} catch (SQLiteException sqle) {
	}
	cur = mContext.getContentResolver().query(QGProvider.uriFavoriteweb, null, null, null, null);

	cur.moveToFirst();
	while (cur.moveToNext()) {
	}
}
    /**
     * Inserts one search-result row into BTSearchInfo and logs its name. The columns written here
     * are the ones the BTSearchInfo readers below turn into maps.
     */
    public static Uri insertBTSearchInfo(Context mContext, BTSearchInfo mBtInfo){
  	   ContentValues cv = new ContentValues();
  	   String torrentName = mBtInfo.getBT_Name();
  	   DebugLog.log("torrentName = " + torrentName);
  	   cv.put("BT_Name", torrentName);
  	   cv.put("BT_Time", mBtInfo.getBT_Time());
  	   cv.put("BT_category", mBtInfo.getBT_category());
  	   cv.put("BT_size", mBtInfo.getBT_size());
  	   cv.put("BT_src", mBtInfo.getBT_src());
  	   cv.put("BT_seeds", mBtInfo.getBT_seeds());
  	   cv.put("BT_peers", mBtInfo.getBT_peers());
  	   cv.put("BT_enclosure_url", mBtInfo.getBT_enclosure_url());
  	   cv.put("BT_link", mBtInfo.getBT_link());
       return mContext.getContentResolver().insert(QGProvider.uriBTSearchInfo, cv);
    }    
    /**
     * Returns every Settings row, newest Settings_LastMotifyTime first. The SQL is appended to
     * uriRawQuery. datetime() parses the "yyyy-MM-dd HH:mm:ss" text that updateCurrentUser writes,
     * so the rows sort by time and not by string order. The caller owns the cursor and has to
     * close it.
     */
    public static Cursor getAllSettingsCursor(Context mContext){
 	   String str = "SELECT *  from Settings order by datetime(Settings_LastMotifyTime) DESC";
       Uri url = Uri.parse(QGProvider.uriRawQuery + str);
       Cursor cur = mContext.getContentResolver().query(url, null, null, null, null);
       return cur;
    }
    /**
     * Returns the new row id parsed from the last segment of the inserted URI. If the provider
     * reports -1, that value is returned as is.
     */
    public static long insertSettings(Context mContext, ContentValues cv){
 	   Uri uri = mContext.getContentResolver().insert(QGProvider.uriSettings, cv);
       long _Id = ContentUris.parseId(uri);
       return _Id;
    }
   /**
    * The synchronized static methods share the class lock. This method, deleteHGTaskInfoTable and
    * deleteHGTask therefore never run at the same time, but other methods in this class do not
    * take the lock. It empties TaskInfo and returns the number of rows removed.
    */
   synchronized public static int deleteTaskInfoTable(Context mContext){
 	   int count = mContext.getContentResolver().delete(QGProvider.uriTaskInfo, null, null);
 	   return count;
    }
   /**
    * Empties HGTaskInfo under the same class lock and returns the row count.
    */
   synchronized public static int deleteHGTaskInfoTable(Context mContext){
 	   int count = mContext.getContentResolver().delete(QGProvider.uriHGTaskInfo, null, null);
 	   return count;
   }
   /**
    * Empties BTSearchInfo, for example before a new set of search results is stored, and returns
    * the number of rows removed.
    */
   public static int deleteBTSearchInfoTable(Context mContext){
	   int count = mContext.getContentResolver().delete(QGProvider.uriBTSearchInfo, null, null);
	   return count;
   }
   /**
    * str is used as the raw selection for the delete. A null str deletes every favorite.
    */
   public static int deleteFavoriteInfoTable(Context mContext, String str){
	   int count = mContext.getContentResolver().delete(QGProvider.uriFavoriteweb,str, null);
	   return count;
   }
   /**
    * Counts unfinished tasks in both tables: TaskInfo rows with Task_Progress below 100 plus
    * HGTaskInfo rows with HGTask_percent below 100. For example, 3 TaskInfo rows plus 2 HG rows
    * returns 5. Both queries must return cursors.
    */
   public static int getUnFinishedTaksCnt(Context mContext){
     String dsFilter = "Task_Progress < 100" ;
     String hgFilter = "HGTask_percent < 100";
     int dsUnFinishedTaskCnt = 0;
     int hgUnFinishedTaskCnt = 0;
     Cursor cursor = mContext.getContentResolver().query(QGProvider.uriTaskInfo, null, dsFilter, null, null);
     dsUnFinishedTaskCnt = cursor.getCount();
     cursor.close();
     cursor = mContext.getContentResolver().query(QGProvider.uriHGTaskInfo, null , hgFilter , null , null);
     hgUnFinishedTaskCnt = cursor.getCount();
     cursor.close();
     return (dsUnFinishedTaskCnt+hgUnFinishedTaskCnt);
   }
   /**
    * TaskInfo-only part of getUnFinishedTaksCnt: the number of rows with Task_Progress below 100.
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
    * HGTaskInfo-only part: the number of rows with HGTask_percent below 100.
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
    * Collects Favorite_Web_Url from every FavoriteWeb row in the order the raw query returns them.
    * An empty table gives an empty list.
    */
   public static ArrayList<String> getFavoriteLink(Context mContext){	
       ArrayList<String> list = new ArrayList<String>();
	   String sql = "SELECT *   from FavoriteWeb";
	   Uri url = Uri.parse(QGProvider.uriRawQuery + sql);
	   Cursor cur =mContext.getContentResolver().query(url,null, null, null, null);			
	   if(cur.getCount()>0){
			cur.moveToFirst();
			int idx = cur.getColumnIndex("Favorite_Web_Url");
			// Walks exactly getCount() rows, moving the cursor after each read instead of looping
			// on moveToNext.
			for(int i =0; i<cur.getCount();i++){

				list.add(cur.getString(idx));
				cur.moveToNext();
			}

		}
	   cur.close();
	   return list;
   }
   /**
    * Inserts a marker row with First_Enter set to 1 and returns the provider's URI.
    */
   public static Uri insertEnter(Context mContext){
 	   ContentValues cv = new ContentValues();
 	   cv.put("First_Enter", 1);
       return mContext.getContentResolver().insert(QGProvider.uriEntry, cv);
    }
   /**
    * Keeps a single row with Service_id 1 holding the three service statuses. The first call
    * inserts it. Later calls get -1 from the insert and update that row instead, with Service_id
    * removed from the values so the key is not rewritten.
    */
   public static Uri insertUpdateDSEnvironment(Context mContext, DSEnvironmentInfo dsEnInfo){
	   ContentValues cv = new ContentValues();
	   cv.put("Service_id",  1);
	   cv.put("Service_Bt_Status", dsEnInfo.getBtStatus());
	   cv.put("Service_Http_Status", dsEnInfo.getHttpStatus());
	   cv.put("Service_Ftp_Status", dsEnInfo.getFtpStatus());

	   Uri mUri = mContext.getContentResolver().insert(QGProvider.uriDSEnvironment, cv);
	   if (mUri.getLastPathSegment().equals(String.valueOf(-1))) {  // the value is exist, so call update
		   String where = "Service_id" + "= " + 1;
		   cv.remove("Service_id");
		   mContext.getContentResolver().update(QGProvider.uriDSEnvironment, cv, where, null);
	   }
	   return mUri;
	}
   /**
    * Returns the stored Service_Bt_Status from the first row. The result is "no data" when the
    * context is null or the table is empty. It is null when the query returns no cursor or throws,
    * because btStatus is never assigned on those paths.
    */
   public static String getDSEnvironmentBTStatus(Context mContext){
	   String btStatus = null;
	   if (mContext == null) {
		   btStatus = "no data";
		   return btStatus;
	   }
	   Cursor c = null;
	   try {
	        c = mContext.getContentResolver().query(QGProvider.uriDSEnvironment, null, null, null, null);
	        if (c == null)
	           return btStatus;
	        c.moveToFirst();
	        if (c.getCount() == 0) {
	        	btStatus = "no data";
	            return btStatus;
	        }else {
	        	btStatus = c.getString(c.getColumnIndex("Service_Bt_Status"));
	        	return btStatus;
	        }
		} catch (Exception e) {
			DebugLog.log(e.getMessage());
		}finally{
		     if (c != null) c.close();  
		}
	   return btStatus;   
   }
   /**
    * Reports whether the user has agreed. With exactly one row, it returns true only when
    * BtSearch_Disclaimers equals 1. With an empty table, it inserts a row with 0 and returns
    * false, so the next call finds one row. With two or more rows it returns false.
    */
   public static Boolean isAgreeBtDisclaimers(Context mContext){
   	Cursor c = mContext.getContentResolver().query(QGProvider.uriBtDisclaimers,null, null, null, null);
       c.moveToFirst();

       if(c.getCount()==1)
       {
       	if(c.getInt(c.getColumnIndex("BtSearch_Disclaimers"))==IS_EQUIVALENT_TO_NAS)
       	{
       		c.close();
       		return true;
       	}
       	else
       	{
       		c.close();
       		return false;
       	}
       }
       else if(c.getCount()==0){
       	ContentValues cv = new ContentValues();
       	cv.put("BtSearch_Disclaimers", IS_DIFFERENT_FROM_NAS);
         mContext.getContentResolver().insert(QGProvider.uriBtDisclaimers,cv);
        
         Cursor cur = mContext.getContentResolver().query(QGProvider.uriBtDisclaimers,null, null, null, null);
         cur.moveToFirst();
         cur.close();
       }
       c.close();
       return false;
   }
   /**
    * Applies c to every disclaimer row, since the selection is null. Writing BtSearch_Disclaimers
    * as 1 makes isAgreeBtDisclaimers return true.
    */
   public static void updateBtDisclaimers(Context mContext, ContentValues c)
   {
       mContext.getContentResolver().update(QGProvider.uriBtDisclaimers, c, null, null);
       Cursor cur = mContext.getContentResolver().query(QGProvider.uriBtDisclaimers,null, null, null, null);
       cur.moveToFirst();
       cur.close();
   }

   /**
    * Turns every BTSearchInfo row, ordered by BT_peers descending, into a map with the keys Name,
    * Time, Size, Seed, Src, Url, Peers and Category. The first row is read after moveToFirst and
    * the rest in the moveToNext loop. An empty table gives an empty list.
    */
   public static ArrayList<HashMap<String, String>> getBtInfoDataBySort(Context mContext){
	      ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
	      String orderby = "BT_peers" + " DESC";
	      Cursor cur =  mContext.getContentResolver().query(QGProvider.uriBTSearchInfo, null, null, null, orderby);
	      if(cur.getCount()>0){
			    cur.moveToFirst();
			    HashMap<String, String> item = new HashMap<String, String>();
			    item.put("Name",cur.getString(cur.getColumnIndex("BT_Name")));
			    item.put("Time",cur.getString(cur.getColumnIndex("BT_Time")));
			    item.put("Size",cur.getString(cur.getColumnIndex("BT_size")));
			    item.put("Seed",cur.getString(cur.getColumnIndex("BT_seeds")));
			    item.put("Src",cur.getString(cur.getColumnIndex("BT_src")));
			    item.put("Url",cur.getString(cur.getColumnIndex("BT_enclosure_url")));
			    item.put("Peers",cur.getString(cur.getColumnIndex("BT_peers")));
			    item.put("Category",cur.getString(cur.getColumnIndex("BT_category")));
			    mList.add(item); 
			    while(cur.moveToNext())
			    {
			    	   HashMap<String, String> itemMap = new HashMap<String, String>();
			    	   itemMap.put("Name",cur.getString(cur.getColumnIndex("BT_Name")));
			    	   itemMap.put("Time",cur.getString(cur.getColumnIndex("BT_Time")));
					   itemMap.put("Size",cur.getString(cur.getColumnIndex("BT_size")));
					   itemMap.put("Seed",cur.getString(cur.getColumnIndex("BT_seeds")));
					   itemMap.put("Src",cur.getString(cur.getColumnIndex("BT_src")));
					   itemMap.put("Url",cur.getString(cur.getColumnIndex("BT_enclosure_url")));
					   itemMap.put("Peers",cur.getString(cur.getColumnIndex("BT_peers")));
					   itemMap.put("Category",cur.getString(cur.getColumnIndex("BT_category")));
					   mList.add(itemMap); 
			    } 

	    }
	    cur.close();
	      return mList;
   }
   /**
    * Marks the settings row with m_settings.getSettingId() as the current user and stores the
    * session values from the Parameter statics and the auth id. It also stamps
    * Settings_LastMotifyTime, which getAllSettingsCursor sorts on. Other rows keep their
    * current-user flag. clearCurrentSettings is what resets all of them, and getNowLoginUser reads
    * only the first flagged row.
    */
   public static void updateCurrentUser(Context mContext,GlobalSettingsApplication m_settings){
	   java.util.Calendar c = java.util.Calendar.getInstance();	
       // This format must stay something SQLite's datetime() can parse, or the ORDER BY in
       // getAllSettingsCursor stops sorting by time.
       SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
       String formattedDate = df.format(c.getTime());
       
       String where = "Settings_ID" + " = "  + m_settings.getSettingId();
       ContentValues cv = new ContentValues();
  	   cv.put("Settings_Current_User", 1);
  	   cv.put("SETTINGS_HGisReady", String.valueOf(m_settings.getHappyGetStatusBoolean()));
  	   cv.put("SETTINGS_AllCookies", Parameter.allCookies);
  	   cv.put("SETTINGS_PhpSessionID", Parameter.PHPSESSIONID);
  	   cv.put("Settings_LastMotifyTime",formattedDate );
  	   cv.put("SETTINGS_HG2",Parameter.HG2 );
  	   
	   // A null auth id is stored as an empty string rather than as SQL NULL.
	   if(m_settings.getAuthId() == null)
	       cv.put("Settings_AuthSid","");
	   else
	       cv.put("Settings_AuthSid",m_settings.getAuthId());
       mContext.getContentResolver().update(QGProvider.uriSettings, cv , where , null); 
   }
   /**
    * Copies the first Settings row whose Settings_Current_User is 1 into a map with FIELD_ keys.
    * The integer Settings_ID is turned into a string. A null cursor or no flagged row gives an
    * empty map, which callers can test with isEmpty.
    */
   public static HashMap<String, String> getNowLoginUser(Context mContext){
	    DebugLog.log("getNowLoginUser");
	    HashMap<String, String> item = new HashMap<String, String>();
	    String where = "Settings_Current_User" + " = 1";
	    Cursor c = mContext.getContentResolver().query(QGProvider.uriSettings, null, where, null, null);
	    	   String id;	      
    	       if(c != null){
				  if(c.getCount() > 0){
					    c.moveToFirst();	
					    id = String.valueOf(c.getInt(c.getColumnIndex("Settings_ID")));
					    item.put("FIELD_SETTINGS_ID"   , id);
					    item.put("FIELD_SETTINGS_NAS_Name"   , c.getString(c.getColumnIndex("Settings_NAS_Name")));
					    item.put("FIELD_SETTINGS_IP"   , c.getString(c.getColumnIndex("Settings_IP")));
					    item.put("FIELD_SETTINGS_UserID"   , c.getString(c.getColumnIndex("Settings_UserID")));
					    item.put("FIELD_SETTINGS_PWD"   , c.getString(c.getColumnIndex("Settings_PWD")));
					    item.put("FIELD_SETTINGS_PORT"   , c.getString(c.getColumnIndex("Settings_PORT")));
					    item.put("FIELD_SETTINGS_HG_PLAYLIST"   , c.getString(c.getColumnIndex("Settings_HG_PLAYLIST")));
					    item.put("FIELD_SETTINGS_ServerID"   , c.getString(c.getColumnIndex("Settings_ServerID")));
					    item.put("FIELD_SETTINGS_SSL"   , c.getString(c.getColumnIndex("Settings_SSL")));
					    item.put("FIELD_SETTINGS_WebDavPort"   , c.getString(c.getColumnIndex("Settings_WebDavPort")));
					    item.put("FIELD_SETTINGS_RememberPwd"   , c.getString(c.getColumnIndex("Settings_RememberPwd")));
					    item.put("FIELD_SETTINGS_AuthSid"   , c.getString(c.getColumnIndex("Settings_AuthSid")));
					    item.put("FIELD_SETTINGS_HGVersion"   , c.getString(c.getColumnIndex("Settings_HappyGetVersion")));
					    item.put("FIELD_SETTINGS_DSVersion"   , c.getString(c.getColumnIndex("Settings_DownloadStationVersion")));
					    item.put("FIELD_SETTINGS_NasAuthSid"   , c.getString(c.getColumnIndex("Settings_NasAuthSid")));
					    item.put("FIELD_SETTINGS_LoginMethod"   , c.getString(c.getColumnIndex("Settings_LoginMethod")));
					    item.put("FIELD_SETTINGS_Local_IP"   , c.getString(c.getColumnIndex("Settings_Local_IP")));
					    item.put("FIELD_SETTINGS_DDNS"          , c.getString(c.getColumnIndex("Settings_DDNS")));
					    item.put("FIELD_SETTINGS_MyCloudNas"    , c.getString(c.getColumnIndex("Settings_MyCloudNas")));
					    item.put("FIELD_SETTINGS_External_IP"    , c.getString(c.getColumnIndex("Settings_External_IP")));
					    item.put("FIELD_SETTINGS_LoginUseHost"    , c.getString(c.getColumnIndex("Settings_LoginUseHost")));
					    item.put("FIELD_SETTINGS_LoginFirst"    , c.getString(c.getColumnIndex("Settings_LoginFirst")));
					    item.put("FIELD_SETTINGS_RememberLoginFirst"    , c.getString(c.getColumnIndex("Settings_RememberLoginFirst")));
					    item.put("FIELD_SETTINGS_LastConnectType"    , c.getString(c.getColumnIndex("Settings_LastConnectType")));
					    item.put("FIELD_SETTINGS_PORT_KeyInByUser"    , c.getString(c.getColumnIndex("Settings_PORT_KeyInByUser")));
					    item.put("FIELD_NowLogin_HGisReady"   , c.getString(c.getColumnIndex("SETTINGS_HGisReady")));
					    item.put("FIELD_NowLogin_AllCookies"   , c.getString(c.getColumnIndex("SETTINGS_AllCookies")));
					    item.put("FIELD_NowLogin_PhpSessionID"   , c.getString(c.getColumnIndex("SETTINGS_PhpSessionID")));
					    item.put("FIELD_NowLogin_HG2"   , c.getString(c.getColumnIndex("SETTINGS_HG2")));
					    item.put("FIELD_SETTINGS_IS_TV_REMOTE_SERVER", c.getString(c.getColumnIndex("Settings_tv_remote_devices")));
					    item.put("FIELD_SETTINGS_SYSTEM_PORT", c.getString(c.getColumnIndex("Settings_SYSTEM_PORT")));
					    item.put("FIELD_SETTINGS_SYSTEM_SSL_PORT", c.getString(c.getColumnIndex("Settings_SYSTEM_SSL_PORT")));
					    
					    
				  }
				  c.close();
			  }
		return item;
    }
   
   /**
    * True when TaskInfo has no rows at all. The query must return a cursor.
    */
   public static Boolean isTaskInfoTableClean(Context mContext) {
	   Cursor c = mContext.getContentResolver().query(QGProvider.uriTaskInfo, null, null, null, null);
       if(c.getCount() == 0){
	    	c.close();
	    	return true;
	   }
	   c.close();
	   return false;
   }
   
   /**
    * True when HGTaskInfo has no rows. As above, the cursor must not be null.
    */
   public static Boolean isHGTaskInfoClean(Context mContext) {
	   Cursor c = mContext.getContentResolver().query(QGProvider.uriHGTaskInfo, null, null, null, null);
       if(c.getCount() == 0){
	   	   c.close();
	 	   return true;
	   }
       c.close();
	   return false;
   }
   
   /**
    * Doubles each single quote so the value can sit inside a single-quoted SQL literal. For
    * example, a'b becomes a''b. A null argument throws.
    */
   public static String sqliteEscape(String keyWord){
        keyWord = keyWord.replace("'", "''");
        return keyWord;
   }
   
   /**
    * Runs where as the selection on TaskInfo with no arguments and returns the open cursor, which
    * the caller must close.
    */
   public static Cursor getDsTaskInfoData(Context mContext, String where){
       Cursor c = mContext.getContentResolver().query(QGProvider.uriTaskInfo, null, where, null, null);
       return c;
   }
   /**
    * Writes the version string into the Settings row with this numeric Settings_ID. The id is
    * concatenated into the selection.
    */
   public static void updateSettingsHGVersion(Context mContext, int settingID, String HGVersion){
	   String selection = "Settings_ID" + " = " +  settingID;
       ContentValues settingsCV = new ContentValues();
       settingsCV.put("Settings_HappyGetVersion", HGVersion);
       mContext.getContentResolver().update(QGProvider.uriSettings, settingsCV, selection, null);
   }
   /**
    * Same as updateSettingsHGVersion, but for Settings_DownloadStationVersion.
    */
   public static void updateSettingsDSVersion(Context mContext, int settingID, String DSVersion){
	   String selection = "Settings_ID" + " = " +  settingID;
       ContentValues settingsCV = new ContentValues();
       settingsCV.put("Settings_DownloadStationVersion", DSVersion);
       mContext.getContentResolver().update(QGProvider.uriSettings, settingsCV, selection, null);
   }
   
   /**
    * Applies arbitrary values to the Settings row whose Settings_ID is settingID.
    */
   public static void updateSettings(Context mContext, int settingID, ContentValues cv){
	   String selection = "Settings_ID" + " = " +  settingID;
       mContext.getContentResolver().update(QGProvider.uriSettings, cv, selection, null);
   }
   /**
    * Returns an open cursor over the Settings row with this id, which is empty if there is no such
    * row. The caller must close it.
    */
   public static Cursor getSettings(Context mContext, int settingID)
   {
	   String selection = "Settings_ID" + " = " +  settingID;
       Cursor cursor = mContext.getContentResolver().query(QGProvider.uriSettings, null, selection, null, null);
       return cursor;
   }
   
   /**
    * Inserts one file-or-folder entry with its name, path, size, time and category.
    */
   public static void insertBtFilesFolderInfo(Context mContext, FileInfo fileInfo){
  	   ContentValues cv = new ContentValues();
  	   cv.put("BT_FileFolder_Name"     , fileInfo.getName());
  	   cv.put("BT_FileFolder_Path"     , fileInfo.getPath());
  	   cv.put("BT_FileFolder_Size"     , fileInfo.getSize());
  	   cv.put("BT_FileFolder_Time"     , fileInfo.getTime());
  	   cv.put("BT_FileFolder_Category" , fileInfo.getCategory());
  	   mContext.getContentResolver().insert(QGProvider.uriBtFileFolderInfo,cv);
   }
   
   /**
    * Builds FileInfo objects from every stored entry, ordered by BT_FileFolder_Time descending.
    * The do-while runs only after a successful count check, so the first row is not skipped. A
    * null cursor or an empty table gives an empty list.
    */
   public static ArrayList<FileInfo> getBtFileFolderInfoBySort(Context mContext){
	      ArrayList<FileInfo> mArrayList = new ArrayList<FileInfo>();
	      String orderby = "BT_FileFolder_Time" + " DESC";
	      Cursor cur =  mContext.getContentResolver().query(QGProvider.uriBtFileFolderInfo, null, null, null, orderby);
	      if(cur!=null){
	    	  if(cur.getCount() > 0){
				    cur.moveToFirst();
				  do{
					  FileInfo fileInfo = new FileInfo();
					  fileInfo.setName(cur.getString(cur.getColumnIndex("BT_FileFolder_Name")));
					  fileInfo.setPath(cur.getString(cur.getColumnIndex("BT_FileFolder_Path")));
					  fileInfo.setSize(cur.getString(cur.getColumnIndex("BT_FileFolder_Size")));
					  fileInfo.setTime(cur.getString(cur.getColumnIndex("BT_FileFolder_Time")));
					  fileInfo.setCategory(cur.getString(cur.getColumnIndex("BT_FileFolder_Category")));
					  mArrayList.add(fileInfo); 
				  }while(cur.moveToNext());
			  }	 
	    	  cur.close();
	      }
	
	      return mArrayList;
   }
 
  /**
   * Removes all stored file-and-folder entries and returns the count.
   */
  public static int deleteBtFileFolderInfo(Context mContext){
	   int count = mContext.getContentResolver().delete(QGProvider.uriBtFileFolderInfo, null, null);
	   return count;
  }
  
  /**
   * Sets Settings_Current_User to 0 on every Settings row, so no user is current until
   * updateCurrentUser flags one again.
   */
  public static void clearCurrentSettings(Context mContext){
       ContentValues cv = new ContentValues();
  	   cv.put("Settings_Current_User", 0);
 	   mContext.getContentResolver().update(QGProvider.uriSettings, cv , null , null); 
  }

	/**
	 * Finds the Settings row flagged with Settings_tv_remote_devices=1 whose Settings_IP equals
	 * QCL_Server.QTS_HOST, and builds a QCL_Server from the first such row only. It returns null
	 * when no row matches or when any exception escapes the outer try. mList only ever holds zero
	 * or one server.
	 */
	public static QCL_Server getTVRemoteServer(Context context) {
		ArrayList<QCL_Server> mList = new ArrayList<QCL_Server>();
		try {
			Cursor settingCur = context.getContentResolver().query(QGProvider.uriSettings, null, "Settings_tv_remote_devices" + "=1 and " + "Settings_IP" + "=?",
			        new String[] { QCL_Server.QTS_HOST }, null);
			if (settingCur.getCount() > 0) {
				settingCur.moveToFirst();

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

				// The local IP column is parsed with converStringToIPList only when it is
				// non-null. Otherwise the server's local IP list is left unset.
				String lanIP = settingCur.getString(settingCur.getColumnIndex("Settings_Local_IP"));
				if (lanIP != null) {
					HashMap<String, String> nIPlist = newServer.converStringToIPList(lanIP);
					newServer.setLocalIP(nIPlist);
				}
				newServer.setMycloudnas(settingCur.getString(settingCur.getColumnIndex("Settings_MyCloudNas")));
				newServer.setDDNS(settingCur.getString(settingCur.getColumnIndex("Settings_DDNS")));
				newServer.setExternalIP(settingCur.getString(settingCur.getColumnIndex("Settings_External_IP")));
				newServer.setLoginFirstPriority(settingCur.getInt(settingCur.getColumnIndex("Settings_LoginFirst")));
				newServer.setLastConnectType(settingCur.getInt(settingCur.getColumnIndex("Settings_LastConnectType")));
				// The stored integer maps to a boolean: 0 gives false and any other value gives
				// true.
				int rememberLoginFirstPrioroty = settingCur.getInt(settingCur.getColumnIndex("Settings_RememberLoginFirst"));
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

				// trim needs a non-null model name. A null name ends in the outer catch, so the
				// method returns null instead of a server.
				newServer.setModelName(settingCur.getString(settingCur.getColumnIndex("Settings_NAS_ModelName")).trim());
				DebugLog.log("newServer modelname = " +  newServer.getModelName());
				newServer.setDisplayModelName(settingCur.getString(settingCur.getColumnIndex("Settings_NAS_DisplayModelName")).trim());
				// Failures in this block are only logged. The server is still added with whatever
				// fields were set before the failure, unlike failures earlier in the method.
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

		return (mList == null || mList.size() <= 0) ? null : mList.get(0);
	}
  
   /**
    * Same mapping as getBtInfoDataBySort, but orderBy is passed straight through as the ORDER BY
    * text, and a null value leaves the order to the provider. An exception is logged and the rows
    * read so far are returned. The cursor is closed in finally.
    */
   public static ArrayList<HashMap<String, String>> getSortedBTSearchResultList (Context mContext , String orderBy) {
       ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
       Cursor cur = null; 
       try {
           cur = mContext.getContentResolver().query(QGProvider.uriBTSearchInfo, null, null, null, orderBy);
           if(cur != null) {
               if(cur.getCount() > 0)
               {
                   cur.moveToFirst();
                   HashMap<String, String> item = new HashMap<String, String>();
                   item.put("Name",cur.getString(cur.getColumnIndex("BT_Name")));
                   item.put("Time",cur.getString(cur.getColumnIndex("BT_Time")));
                   item.put("Size",cur.getString(cur.getColumnIndex("BT_size")));
                   item.put("Seed",cur.getString(cur.getColumnIndex("BT_seeds")));
                   item.put("Src",cur.getString(cur.getColumnIndex("BT_src")));
                   item.put("Url",cur.getString(cur.getColumnIndex("BT_enclosure_url")));
                   item.put("Peers",cur.getString(cur.getColumnIndex("BT_peers")));
                   item.put("Category",cur.getString(cur.getColumnIndex("BT_category")));
                   mList.add(item); 
                   while(cur.moveToNext())
                   {
                       HashMap<String, String> itemMap = new HashMap<String, String>();
                       itemMap.put("Name",cur.getString(cur.getColumnIndex("BT_Name")));
                       itemMap.put("Time",cur.getString(cur.getColumnIndex("BT_Time")));
                       itemMap.put("Size",cur.getString(cur.getColumnIndex("BT_size")));
                       itemMap.put("Seed",cur.getString(cur.getColumnIndex("BT_seeds")));
                       itemMap.put("Src",cur.getString(cur.getColumnIndex("BT_src")));
                       itemMap.put("Url",cur.getString(cur.getColumnIndex("BT_enclosure_url")));
                       itemMap.put("Peers",cur.getString(cur.getColumnIndex("BT_peers")));
                       itemMap.put("Category",cur.getString(cur.getColumnIndex("BT_category")));
                       mList.add(itemMap); 
                   } 

               }
           }                       
       } catch (Exception e) {
           DebugLog.log(e.getMessage());
       }finally{
           if(cur != null)
               cur.close();
       }

       return mList; 
   }
  
   /**
    * Returns the search rows whose BT_category is one of the selected categories. Only categories
    * with isSelected true take part. The localized no-category label is turned back into "",
    * because getFilterCategories shows that label for empty categories.
    */
   public static ArrayList<HashMap<String, String>> getFilteredBTSearchResultList (Context mContext , List<Category> categoryList, String orderBY) {
       ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
       List<String> parameters = new ArrayList<String>();
       String where;
       Cursor cur = null;
       List<String> category = new ArrayList<String>();
       for (int i=0; i<categoryList.size(); i++)
       {
           if (categoryList.get(i).isSelected()) {
               
               if (categoryList.get(i).getCategoryName().equalsIgnoreCase(mContext.getString(R.string.no_category)))
                   category.add("");
               else
                   category.add(categoryList.get(i).getCategoryName());
           }
       }
       // Builds one placeholder per selected category so the names are bound as arguments. For
       // example, "Movies" plus the no-category label gives BT_category IN (?,?) with the
       // arguments ["Movies", ""].
       for (String s: category) parameters.add("?");          
       where = "BT_category" + " IN (" + TextUtils.join(",", parameters) + ")" ;      
       String [] whereArgs = category.toArray(new String[category.size()]);
       try {
           cur = mContext.getContentResolver().query(QGProvider.uriBTSearchInfo, null, where, whereArgs, orderBY);
           if(cur != null) {
               if(cur.getCount() > 0)
               {
                   cur.moveToFirst();
                   HashMap<String, String> item = new HashMap<String, String>();
                   item.put("Name",cur.getString(cur.getColumnIndex("BT_Name")));
                   item.put("Time",cur.getString(cur.getColumnIndex("BT_Time")));
                   item.put("Size",cur.getString(cur.getColumnIndex("BT_size")));
                   item.put("Seed",cur.getString(cur.getColumnIndex("BT_seeds")));
                   item.put("Src",cur.getString(cur.getColumnIndex("BT_src")));
                   item.put("Url",cur.getString(cur.getColumnIndex("BT_enclosure_url")));
                   item.put("Peers",cur.getString(cur.getColumnIndex("BT_peers")));
                   item.put("Category",cur.getString(cur.getColumnIndex("BT_category")));
                   mList.add(item); 
                   while(cur.moveToNext())
                   {
                       HashMap<String, String> itemMap = new HashMap<String, String>();
                       itemMap.put("Name",cur.getString(cur.getColumnIndex("BT_Name")));
                       itemMap.put("Time",cur.getString(cur.getColumnIndex("BT_Time")));
                       itemMap.put("Size",cur.getString(cur.getColumnIndex("BT_size")));
                       itemMap.put("Seed",cur.getString(cur.getColumnIndex("BT_seeds")));
                       itemMap.put("Src",cur.getString(cur.getColumnIndex("BT_src")));
                       itemMap.put("Url",cur.getString(cur.getColumnIndex("BT_enclosure_url")));
                       itemMap.put("Peers",cur.getString(cur.getColumnIndex("BT_peers")));
                       itemMap.put("Category",cur.getString(cur.getColumnIndex("BT_category")));
                       mList.add(itemMap); 
                   } 

               }
           }                       
       } catch (Exception e) {
           DebugLog.log(e.getMessage());
       }finally{
           if(cur != null)
               cur.close();
       }
       return mList; 
   }
  
   /**
    * Lists each distinct BT_category once, as a Category that starts out selected. A null or empty
    * category is shown as the R.string.no_category label, which getFilteredBTSearchResultList maps
    * back to "". An error while reading one row is logged and that row is skipped. A query failure
    * returns whatever was collected.
    */
   public static List<Category> getFilterCategories (Context context) {
       List<Category> filterCategories = new ArrayList<Category>();
       Category categoryObj;      
       String sql = "SELECT DISTINCT " +  "BT_category" + "  FROM " + "BTSearchInfo";
       Uri url = Uri.parse(QGProvider.uriRawQuery + sql);
       Cursor cur = null;
       try {
           cur = context.getContentResolver().query(url, null, null, null, null);
           if(cur != null) {
               if(cur.getCount() > 0)
               {
                   cur.moveToFirst();
                   do {
                       try{
                       String categoryString = cur.getString(cur.getColumnIndex("BT_category"));
                       if (TextUtils.isEmpty(categoryString))
                           categoryString = context.getString(R.string.no_category);
                       
                       categoryObj = new Category();
                       categoryObj.setCategoryName(categoryString);
                       categoryObj.setIsSelected(true);
                       filterCategories.add(categoryObj);                  
                       }
                       catch(NullPointerException e)
                       {
                           DebugLog.log(e);
                       }
                   }
                   while (cur.moveToNext());
               } 

           }                       
       } catch (Exception e) {
           DebugLog.log(e.getMessage());
       }finally{
           if(cur != null)
               cur.close();
       }
       return filterCategories;             
   }
  
   /**
    * Returns an open cursor of distinct Task_User values from TaskInfo, or null for a null
    * context.
    */
   public static Cursor getTasksUsersList(Context context){
       Cursor cursor = null;
       if (context == null) return cursor;
       String sql = "SELECT DISTINCT " +  "Task_User" + "  FROM " + "TaskInfo";
       Uri uri = Uri.parse(QGProvider.uriRawQuery + sql);
       cursor = context.getContentResolver().query(uri, null, null, null, null);
       return cursor;
   }
   /**
    * Returns the tasks whose Task_User matches the bound user, newest Task_Insert_Id first, or
    * null for a null context. The caller closes the cursor.
    */
   public static Cursor getDSTaskList(Context mContext, String user){
       Cursor cursor = null;
       if (mContext == null) return cursor;
  	   String sql = "SELECT *   from TaskInfo";
	   Uri uri = Uri.parse(QGProvider.uriRawQuery + sql);
	   String where = "Task_User" + "=?" ;
       cursor = mContext.getContentResolver().query(uri, null, where, new String[] { user }, "Task_Insert_Id" + " DESC");
       return cursor;
   }
   /**
    * whereClause is expected to be text from getDSFilterClause, which starts with " WHERE ". It is
    * appended directly after the base SELECT, and the user test is added with AND. Example: filter
    * type 4 and user u1 give "SELECT * from TaskInfo WHERE ( Task_Status = 5 OR ... 7 )  AND
    * Task_User = 'u1'". A null whereClause builds a WHERE on the user alone.
    */
   public static Cursor getDSTaskList(Context mContext, String user, String whereClause){
       Cursor cursor = null;
       //user can not be null
       if (mContext == null || user == null) return cursor;
       if (whereClause == null) {
    	   // The user name is put inside quotes after sqliteEscape has doubled any single quote in
    	   // it.
    	   String sql = "SELECT *   from TaskInfo" + " WHERE " + "Task_User" + " = '" + sqliteEscape(user) + "'";
    	   Uri uri = Uri.parse(QGProvider.uriRawQuery + sql);
    	   cursor = mContext.getContentResolver().query(uri, null, null, null, "Task_Insert_Id" + " DESC");
       } else {
    	   String sql = "SELECT *   from TaskInfo";
    	   String selectionClause = whereClause + " AND " + "Task_User" + " = '" + sqliteEscape(user) + "'";
    	   Uri uri = Uri.parse(QGProvider.uriRawQuery + sql + selectionClause);
    	   cursor = mContext.getContentResolver().query(uri, null, null, null, "Task_Insert_Id" + " DESC");
       }
       return cursor;
   }
   /**
    * Every TaskInfo row, newest Task_Insert_Id first, or null for a null context.
    */
   public static Cursor getDSTaskList(Context mContext){
       Cursor cursor = null;
       if (mContext == null) return cursor;
       String sql = "SELECT *   from TaskInfo";
       Uri uri = Uri.parse(QGProvider.uriRawQuery + sql);      
       cursor = mContext.getContentResolver().query(uri, null, null, null, "Task_Insert_Id" + " DESC");
       return cursor;
   }

   /**
    * Distinct HGTask_owner values as an open cursor, or null for a null context.
    */
   public static Cursor getHGTasksUsersList(Context context){
       Cursor cursor = null;
       if (context == null) return cursor;
       String sql = "SELECT DISTINCT " +  "HGTask_owner" + "  FROM " + "HGTaskInfo";
       Uri uri = Uri.parse(QGProvider.uriRawQuery + sql);
       cursor = context.getContentResolver().query(uri, null, null, null, null);
       return cursor;
   }
   /**
    * The HG tasks owned by the bound user, highest HGTask_tid first, or null for a null context.
    */
   public static Cursor getHGTaskList(Context mContext, String user){
       Cursor cursor = null;
       if(mContext == null) return cursor;
  	   String sql = "SELECT *   from HGTaskInfo";
	   Uri uri = Uri.parse(QGProvider.uriRawQuery + sql);
	   String where = "HGTask_owner" + "=?";
       cursor =  mContext.getContentResolver().query(uri, null, where, new String[] { user }, "HGTask_tid" + " DESC");
      
       return cursor;
   }
   /**
    * Every HGTaskInfo row ordered by HGTask_tid descending, or null for a null context.
    */
   public static Cursor getHGTaskList(Context mContext){
       Cursor cursor = null;
       if (mContext == null) return cursor;
       String sql = "SELECT *   from HGTaskInfo";
       Uri uri = Uri.parse(QGProvider.uriRawQuery + sql);
       cursor =  mContext.getContentResolver().query(uri, null, null, null, "HGTask_tid" + " DESC");           
       return cursor;
   }
   /**
    * Same construction as the three-argument getDSTaskList, but on HGTaskInfo. whereClause comes
    * from getHGFilterClause, so it already starts with " WHERE ". The owner is quoted through
    * sqliteEscape.
    */
   public static Cursor getHGTaskList(Context mContext, String user,String whereClause){
       Cursor cursor = null;
       if(mContext == null || user == null) return cursor;
       if (whereClause == null) {
    	   String sql = "SELECT *   from HGTaskInfo" + " WHERE " + "HGTask_owner" + " = '" + sqliteEscape(user) + "'";
    	   Uri uri = Uri.parse(QGProvider.uriRawQuery + sql);
    	   String where = "HGTask_owner" + "=" + user;
    	   cursor =  mContext.getContentResolver().query(uri, null, null, null, "HGTask_tid" + " DESC");
       } else {
    	   String sql = "SELECT *   from HGTaskInfo";
    	   String selectionClause = whereClause + " AND " + "HGTask_owner" + " = '" + sqliteEscape(user) + "'";
    	   Uri uri = Uri.parse(QGProvider.uriRawQuery + sql + selectionClause);
    	   cursor =  mContext.getContentResolver().query(uri, null, null, null, "HGTask_tid" + " DESC");
       }      
       return cursor;
   }
   
   /**
    * Maps a filter type to a WHERE fragment for getDSTaskList. Type 1 gives unpaused tasks with
    * status 1 to 4. Type 2 gives paused tasks with a status other than 5, 6 or 9. Type 3 gives
    * unpaused tasks with status 0 to 4. Type 4 gives status 5, 6 or 7, paused or not. Any other
    * type returns null, which makes getDSTaskList filter by user only.
    */
   public static String getDSFilterClause(int filterType) {
       String where = null;
       switch (filterType) {
        case 1:
            where = " WHERE ( " + "Task_Status" +" =  "+ "1 OR " + "Task_Status" + " =  "  + "2 OR " +  "Task_Status" + " =  " + "3 OR " + "Task_Status" + " =  " + "4 ) AND " + "Task_IsPaused" +" = 0 ";
            break;
        case 2:
            where = " WHERE " +  "Task_Status" + " <>  5 AND " + "Task_Status" + " <>  6 AND " + "Task_Status" + " <>  9 AND " + "Task_IsPaused" + " = 1 ";
            break;
        case 3:
            where = " WHERE ( " + "Task_Status" +" =  "+ "0 OR " + "Task_Status" + " =  "  + "1 OR " +  "Task_Status" + " =  " + "2 OR " + "Task_Status" + " =  " + "3 OR " + "Task_Status" + " =  " + "4 ) AND " + "Task_IsPaused" +" = 0 ";
            break;
        case 4:
            where = " WHERE ( " + "Task_Status" +" =  "+ "5 OR " + "Task_Status" + " =  "  + "6 OR " +  "Task_Status" + " =  " + "7 ) ";
            break;
        default:
            break;
      }
      return where;
   }
   
   /**
    * Maps filter types 1 to 4 to a single HGTask_status value: 2, 4, 1 and 5 in that order. Any
    * other type gives null, so getHGTaskList filters by owner only.
    */
   public static String getHGFilterClause(int filterType) {
       String where = null;
       switch (filterType) {
        case 1:
            where = " WHERE " + "HGTask_status" +" = 2 ";
            break;
        case 2:
            where = " WHERE " + "HGTask_status" +" = 4 ";
            break;
        case 3:
            where = " WHERE " + "HGTask_status" +" = 1 ";
            break;
        case 4:
            where = " WHERE " + "HGTask_status" +" = 5 ";
            break;
        default:
            break;
      }
      return where;
   }
   
   /**
    * Copies the named database file from the app's databases directory under the data directory to
    * backupname.db at the root of external storage. It does this only when external storage is
    * writable and the source file exists. Any exception stops the copy and is not passed to the
    * caller.
    */
   public static void exportDatabase(String databaseName, Context mContext) {
       try {
           File sd = Environment.getExternalStorageDirectory();
           File data = Environment.getDataDirectory();

           if (sd.canWrite()) {
               String  currentDBPath= "//data//" + mContext.getPackageName() + "//databases//"+databaseName;
               String backupDBPath  = "backupname.db";
               File currentDB = new File(data, currentDBPath);
               File backupDB = new File(sd, backupDBPath);

               if (currentDB.exists()) {
                   FileChannel src = new FileInputStream(currentDB).getChannel();
                   FileChannel dst = new FileOutputStream(backupDB).getChannel();
                   // transferFrom copies src.size() bytes starting at offset 0, which is the whole
                   // file at the time of the call.
                   dst.transferFrom(src, 0, src.size());
                   src.close();
                   dst.close();
               }
           }
       } catch (Exception e) {            

       }
   }
   /**
    * Deletes from HGTaskInfo by HGTask_tid, and does nothing if context or id is null. It is
    * synchronized with the table-wide deletes.
    */
   public synchronized static void deleteHGTask(Context context, String id){
	   if(context != null && id != null){
		   String where = "HGTask_tid" + "=?";
		   int row = context.getContentResolver().delete(QGProvider.uriHGTaskInfo, where, new String[] { id });
		   DebugLog.log("Delete row :" + row);
	   }
   }
   /**
    * Logs how many TaskInfo rows have Task_User equal to TEST1, using the raw-query URI with a
    * bare table name and a bound selection argument.
    */
   public static void testGetList(Context context){
	   String sql = "TaskInfo";
       Uri uri = Uri.parse(QGProvider.uriRawQuery + sql);
       String[] mSelectionArgs = {""};
       mSelectionArgs[0] = "TEST1";
       String mSelectionClause =  "Task_User" + " = ?";
       Cursor cursor = context.getContentResolver().query(uri, null, mSelectionClause, mSelectionArgs, null);
       if(cursor != null){
          DebugLog.log("Task Count : " + cursor.getCount() );
       }
   }
}
