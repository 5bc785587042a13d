/*
 * Stops both notification services, then shows an alert that reports a connection or
 * username/password error and cannot be dismissed. Its single button sends the user to the login
 * screen.
 */
package com.zendavel.loginagain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.zendavel.com.qgetpro.login.LoginActivity;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.ServiceNotify;
import com.zendavel.com.qgetpro.ServiceNotifyForDLView;

public class LogoutDialog {

	public static void show(final Context m_context)
	{
		Intent in = new Intent(m_context, ServiceNotify.class);
        m_context.stopService(in);
        
        Intent in1 = new Intent(m_context, ServiceNotifyForDLView.class);
        m_context.stopService(in1);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder (m_context);
		dialog.setTitle("Qget");
		// The message is two string resources joined by a comma.
		dialog.setMessage(m_context.getResources().getString(R.string.connect_error)+","+m_context.getResources().getString(com.zendavel.nasapi.R.string.wrongUsernameorPassword));
		dialog.setNeutralButton(m_context.getResources().getString(R.string.title_section_logout), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Intent intent = new Intent();
				// NEW_TASK lets a non-activity context start the activity, and CLEAR_TOP removes
				// activities above an existing login instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(m_context, LoginActivity.class);
				m_context.startActivity(intent);
				
			}
		});
		final AlertDialog alert = dialog.create();

		// Non-cancelable, so the back key cannot dismiss the dialog and the button is the only way
		// out.
		alert.setCancelable(false);
		// A system alert window can be shown from a non-activity context, but Android requires the
		// draw-over-apps permission for it.
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}
}
