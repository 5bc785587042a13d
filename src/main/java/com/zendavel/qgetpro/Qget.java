/*
 * Splash screen that shows the initial layout, then hands off to the login activity. onCreate
 * starts crash reporting, sets the layout and schedules a single 3000 ms timer task. That task
 * runs on the timer's thread and reads mCancel, which onKeyDown sets on the UI thread when Back or
 * Home is pressed.
 */
package com.zendavel.qgetpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;
import com.zendavel.com.qgetpro.login.LoginActivity;
import com.zendavel.com.qgetpro.R;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.login.common.CommonActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Qget extends CommonActivity {
	/**
	 * Set only by onKeyDown; once true, the timer task finishes without starting login.
	 */
	private boolean mCancel = false;
	private Timer mTaskScheduler = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

    	Crashlytics.start(this);
        
    	setContentView(R.layout.initial);

    	loadInitImage();
    } 
    
    // Shows the initial screen for three seconds, then opens the login screen unless cancelled.
    private void loadInitImage()
    {
    	mTaskScheduler = new Timer();
    	if( mTaskScheduler!=null ) 
    	{
    		mTaskScheduler.schedule(new TimerTask() {
                @Override
                public void run() {
                	if( !mCancel )
                	{
                		Intent intent = new Intent();
                		intent.setClass(Qget.this, LoginActivity.class);
                		startActivity(intent);
                	}
                	// Runs whether or not login was started, so the splash never stays on the back
                	// stack.
                	finish();
                }
            }, 3000);
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are reported as consumed; every other key goes to the superclass.
        boolean result = true;
        DebugLog.log("keyCode: "+keyCode);
        switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        case KeyEvent.KEYCODE_HOME:
	        	// The flag is set before cancel() so that a task already running still skips
	        	// starting login.
	        	mCancel = true;
	        	if( mTaskScheduler!=null ) 
	        		mTaskScheduler.cancel();
	            finish();
	       
	            break;
	
	        default:
	            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
