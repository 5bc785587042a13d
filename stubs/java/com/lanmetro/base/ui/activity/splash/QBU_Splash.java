// Replacement for the maker's base UI library (not served by any registry): the splash screen. It
// shows the splash image for the orientation, runs mainTask, and after the timeout starts
// getNextPageIntent() and finishes.
package com.lanmetro.base.ui.activity.splash;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.debugtools.DebugLog;

public abstract class QBU_Splash extends AppCompatActivity {

    private static final int DEFAULT_TIMEOUT = 1500;

    private int mTimeout = DEFAULT_TIMEOUT;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageView mSplashImage = null;
    private boolean mTaskOk = true;

    protected abstract int getIDimgLandscapeSplash();

    protected abstract int getIDimgProtraitSplash();

    /** The work done while the splash shows; false means the next page is not opened. */
    protected abstract boolean mainTask();

    protected abstract Intent getNextPageIntent();

    /** How long (milliseconds) the splash stays before the next page opens. */
    protected void setTimeout(int timeout) {
        mTimeout = Math.max(0, timeout);
    }

    private final Runnable mGoNext = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            if (mTaskOk) {
                Intent next = getNextPageIntent();
                if (next != null) {
                    startActivity(next);
                }
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mSplashImage = new ImageView(this);
        mSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        showSplashImage(getResources().getConfiguration().orientation);
        setContentView(mSplashImage);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            mTaskOk = mainTask();
        } catch (Exception e) {
            DebugLog.log(e);
            mTaskOk = false;
        }
        mHandler.postDelayed(mGoNext, mTimeout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showSplashImage(newConfig.orientation);
    }

    private void showSplashImage(int orientation) {
        int image = orientation == Configuration.ORIENTATION_LANDSCAPE ? getIDimgLandscapeSplash()
                : getIDimgProtraitSplash();
        if (image != 0) {
            mSplashImage.setImageResource(image);
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mGoNext);
        super.onDestroy();
    }
}
