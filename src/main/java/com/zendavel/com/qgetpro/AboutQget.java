/*
 * Shows the installed version and offers a feedback email. onCreate wires a back button that
 * finishes the screen and a feedback button, then shows the package's version name after the
 * aboutVersion label. The feedback handler builds an ACTION_SEND intent whose subject carries a
 * timestamp and whose body carries the app version, the device maker and model, and the Android
 * release. It then hands that intent to a chooser. A wake lock is taken in onResume and released
 * in onPause, so the two calls stay paired with the screen's visible period.
 */
package com.zendavel.com.qgetpro;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendavel.login.common.CommonActivity;
import com.zendavel.login.common.CommonFunctions;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @file AboutQget.java
 * @short About version information view class
 */
public class AboutQget extends CommonActivity {
	private Button backBtn = null;
	private Button feedBackBtn = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qget_info);
		backBtn = (Button)findViewById(R.id.backButton);
		backBtn.setOnClickListener(backEvent);
		
		feedBackBtn = (Button)findViewById(R.id.btn_feedback);
		feedBackBtn.setOnClickListener(sendReportEvent);
		
		try {
	        // Looks up this app's own package to read versionName; if the lookup fails, only a
	        // stack trace is printed and the label keeps its layout text.
	        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = getResources().getString(R.string.aboutVersion) + packageInfo.versionName;
			TextView versionInfo = (TextView)findViewById(R.id.VersionInforatiom);
	    	versionInfo.setText(versionName);
	    }catch(PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with releaseWakeLock in onPause, so the lock is held from resume until the screen
		// leaves the foreground.
		CommonFunctions.acquireWakeLock(this);
	}
 
	@Override
	protected void onPause() {
		super.onPause();	
		CommonFunctions.releaseWakeLock();
	} 
	
	private View.OnClickListener backEvent = new View.OnClickListener(){
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener sendReportEvent = new View.OnClickListener(){
		public void onClick(View v) {
			
		   try {
			// make device info	
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Intent sendEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The square brackets are literal characters in the pattern, so the subject ends with
            // the bracketed local date and time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]");
            String stringDateFormat = dateFormat.format(new Date());
            String subject = "Qget issue report "+stringDateFormat;
            // Three leading newlines leave blank space above the prompt text for the user to type
            // into, before the version and device lines.
            String contents = "\n\n\n";
            contents += getString(R.string.str_please_provide_detail_information);
            contents += "\n\n[Qget Version: "+pInfo.versionName+"]\n";
            contents += "[Device Information: "+Build.MANUFACTURER +" "+Build.MODEL+"]\n";
            contents += "[Android version: "+Build.VERSION.RELEASE+"]\n";
            
            sendEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            sendEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, contents);
            
            String[] emailTo = new String[] { "feedback@vendor.example" };
            
            sendEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailTo);
            // The message/rfc822 type steers the chooser toward apps that handle email messages
            // rather than every app that accepts text.
            sendEmailIntent.setType("message/rfc822");
      
            // The chooser is given a null title; a failed package lookup skips the whole send, so
            // no chooser appears.
            startActivity(Intent.createChooser(sendEmailIntent, null));
            
            } catch (PackageManager.NameNotFoundException e) {	        e.printStackTrace();	    }	
		   
		}
	};
}
