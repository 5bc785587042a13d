/*
 * Runs the follow-up work of an admin login. Unless the login is to the same NAS, it clears both
 * local task-info tables in the background and waits until both report empty. Then, on the UI
 * thread, it opens QgetBaseSlideMenuActivity, but only when the command-result controller exists
 * and is not cancelled. A cancelable progress dialog covers the work, and cancelling that dialog
 * cancels the task, so AsyncTask calls onCancelled instead of onPostExecute.
 */
package com.zendavel.com.qgetpro.httputil.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;

import java.lang.ref.WeakReference;

public class HttpAdminLoginAsyncTask extends AsyncTask<PostDataType, Integer, String> implements DialogInterface.OnCancelListener{
   private Context mContext;
   private ProgressDialog mProgressDialog = null;
   private static GlobalSettingsApplication mSettings;
   private WeakReference<Activity> mLoginActivityWeakRef = null;
   /**
    * Unboxed in doInBackground, so the constructor's sameFlag must be non-null; true skips all
    * table clearing.
    */
   private Boolean mIsSameNas = false;
   /**
    * Overwritten by the constructor argument; when that argument is null, onPostExecute never
    * navigates.
    */
   private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
   
  
   public HttpAdminLoginAsyncTask(Context context, GlobalSettingsApplication setting, Boolean sameFlag, Activity mWeakRefContext, QBW_CommandResultController cmdResultController) {
	   mContext = context;
	   mSettings = setting;
	   mIsSameNas = sameFlag;
	   mLoginActivityWeakRef = new WeakReference<>(mWeakRefContext);
	   mCommandResultController = cmdResultController;
   }
   
   // Runs on UI thread.
   protected void onPreExecute() {
      super.onPreExecute();
      // No dialog is shown while the activity is gone or finishing, which leaves mProgressDialog
      // null so onPostExecute skips the dismiss.
      if(mLoginActivityWeakRef.get()==null || mLoginActivityWeakRef.get().isFinishing()){   
           return;
      }
      mProgressDialog = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.Progressing), true);
      mProgressDialog.setCancelable(true);
      mProgressDialog.setCanceledOnTouchOutside(false);
      mProgressDialog.setOnCancelListener(this);
   }
   
   // Called once the background computation is finished.
   protected void onPostExecute(String result) {
      // Dismissing a dialog whose window is already detached throws IllegalArgumentException; the
      // handler then shows a reconnect alert if the activity is still alive and returns before any
      // navigation.
      try{
         if( mProgressDialog!=null ){
            mProgressDialog.dismiss();
         }
      }catch(IllegalArgumentException e){
         if(mLoginActivityWeakRef.get()==null || mLoginActivityWeakRef.get().isFinishing()){
            return;
         }

         AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
         ad.setMessage(mContext.getResources().getString(R.string.re_connect));
         ad.setNeutralButton(mContext.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){
               cancel(false);
            }
         });
         ad.show();

         return;
      }

      // The domain list is refreshed before the menu activity starts.
      if(mCommandResultController != null && !mCommandResultController.isCancelled()) {
			CommonResource.updateDomainList();
			Intent intent = new Intent(mContext, QgetBaseSlideMenuActivity.class);
			intent.putExtra("Current_Menu", 97);

			// REORDER_TO_FRONT brings an existing instance in the back stack to the top instead of
			// creating a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mContext.startActivity(intent);
		}
   }

   // The work itself starts here.
   protected String doInBackground(PostDataType... params) {
      // Deletes both tables, then polls once per second, reissuing both deletes on every pass. The
      // wait ends only when both tables report clean. An InterruptedException is printed and the
      // loop keeps going.
      if(!mIsSameNas){
    	  //Delete all tasks in task_info
          DBUtilityAP.deleteTaskInfoTable(mContext);
	      //Delete all tasks in the HG task info table
	      DBUtilityAP.deleteHGTaskInfoTable(mContext);
	      
	      	// Delay until all task info is cleared
	        while (!DBUtilityAP.isTaskInfoTableClean(mContext) || !DBUtilityAP.isHGTaskInfoClean(mContext)) {
	          try {
	              Thread.currentThread().sleep(1000);
	          } catch (InterruptedException e) {
	              e.printStackTrace();
	          }
	          //Delete all tasks in task_info
	          DBUtilityAP.deleteTaskInfoTable(mContext);
	          
	          //Delete all tasks in the HG task info table
	          DBUtilityAP.deleteHGTaskInfoTable(mContext);
	        }
      }
     
      // The result is null on every path, and onPostExecute ignores it.
      return null;
   }

@Override
public void onCancel(DialogInterface dialog) {
	// cancel(true) interrupts the worker thread. An interrupted sleep is caught inside the loop,
	// so clearing continues, but onPostExecute is then replaced by onCancelled.
	cancel(true);
}

}
