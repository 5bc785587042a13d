/*
 * Posts a "download complete" notification for one task; tapping it opens
 * QgetBaseSlideMenuActivity with extras pointing at the download view. A null context or task
 * posts nothing. On Android 8.0 and later, the channel is created before posting, because
 * notifications without a channel are dropped there.
 */
package com.zendavel.com.qgetpro.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.dsdatatype.DsTaskInfo;

public class QgetNotification {

	/**
	 * Extra keys and values the activity reads to pick its page; curView is set to View_Ds and
	 * viewPage to ds.
	 */
	protected static final String viewPage= "viewPage";

	protected static final String curView= "curView";
	
	protected static final String ds= "downloadStation";
	
	protected static final String View_Ds= "Ds";



	public static void showDSNotification(Context context,DsTaskInfo task) {
		if(context!=null){
		
		if(task!=null){
			NotificationCompat.Builder mBuilder =
				    new NotificationCompat.Builder(context, DefineValue.NOTIFICATION_CHANNEL_ID)
				    .setSmallIcon(R.drawable.ic_file_download_notify)	
				    .setContentTitle(context.getResources().getString(R.string.app_name))	
				    .setContentText(context.getResources().getString(R.string.download_complete)+":"+task.getname())	
					.setColor(context.getResources().getColor(R.color.qbu_ActionBarColor))
				    .setDefaults( Notification.DEFAULT_ALL)		
					.setAutoCancel(true);

			Intent resultIntent = new Intent(context,QgetBaseSlideMenuActivity.class);		
			Bundle bundle = new Bundle();
			// Reorder-to-front plus single-top bring an existing activity instance forward instead
			// of stacking a new one.
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// A fixed id means each new completion replaces the previous notification instead of
			// adding another.
			int notificationId = 1;
			bundle.putString(curView, View_Ds);					
			bundle.putString(viewPage, ds);
			resultIntent.putExtras(bundle);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
			// extras with the latest ones.
			PendingIntent resultPendingIntent =
			    PendingIntent.getActivity(
			    context,
			    0,
			    resultIntent,
			    PendingIntent.FLAG_UPDATE_CURRENT
			);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager =
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating a channel that already exists does not duplicate it, so repeating this on
			// every call is harmless.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mNotificationManager.createNotificationChannel(new NotificationChannel(DefineValue.NOTIFICATION_CHANNEL_ID,
						context.getResources().getString(R.string.channel_name_completed_downloads), NotificationManager.IMPORTANCE_DEFAULT));
			}
			// notificationId allows you to update the notification later on.
			mNotificationManager.notify(notificationId, mBuilder.build());
		}
		}
	}

	

}
