/*
 * Settings screen with three check boxes whose states are stored as booleans in the
 * qfile_preferences shared preferences. Once the base class setup succeeds, initMainFrameControl
 * configures the action bar, finds the views, attaches listeners and then loads the saved values.
 * Each check change writes its key back at once. Tapping a whole row toggles its box, and that
 * change goes through the same listener.
 */
package com.zendavel.com.qgetpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zendavel.login.common.QgetCommonActivity;
import com.lanmetro.debugtools.DebugLog;

public class LoginSettingActivity extends QgetCommonActivity implements CompoundButton.OnCheckedChangeListener {
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mPreferencesEdit;
    private CheckBox mAutoLoginCheckBox = null;
    private CheckBox mAutoDisplayLeftPanelCheckBox = null;
    private CheckBox mDownloadNotificationCheckBox = null;
    private Context mContext = null;

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // Setup runs only when the base initialisation returns true; otherwise false is passed
        // back with no views bound.
        if (super.initMainFrameControl(savedInstanceState)) {
            if (mActionBar != null) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setTitle(R.string.settings_menu);

            }
            mContext = this;
            mPreferences = mContext.getSharedPreferences("qfile_preferences", 0);
            findViews();
            setListener();
            // Values load after the listeners are attached, so any setChecked that changes a box
            // also fires onCheckedChanged, which writes the same value back.
            setPrefrenceData();
            return true;
        }
        return false;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.settings;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    private void setPrefrenceData() {
        // A missing key reads as false, so with no saved values all boxes start unchecked.
        mAutoLoginCheckBox.setChecked(mPreferences.getBoolean("is_auto_login_checked", false));
        mAutoDisplayLeftPanelCheckBox.setChecked(mPreferences.getBoolean("auto_display_panel", false));
        mDownloadNotificationCheckBox.setChecked(mPreferences.getBoolean("notify_download", false));
    }

    private void findViews() {
        // When the layout lacks these ids, findViewById returns null; the resulting
        // NullPointerException is logged and the check box lookups still run.
        try {
            // hide the HappyGet and Download Station groups
            findViewById(R.id.linearlayout_hg).setVisibility(View.GONE);
            findViewById(R.id.linearlayout_ds).setVisibility(View.GONE);

        } catch (NullPointerException e) {
            DebugLog.log(e.getMessage());
        }

        // auto login
        mAutoLoginCheckBox = (CheckBox) findViewById(R.id.setting_cb_autologin);

        //auto display left panel
        mAutoDisplayLeftPanelCheckBox = (CheckBox) findViewById(R.id.setting_cb_autodisplay_panel);

        // download notification
        mDownloadNotificationCheckBox = (CheckBox) findViewById(R.id.setting_cb_notify_notification);
    }

    private void setListener() {
        mAutoLoginCheckBox.setOnCheckedChangeListener(this);
        mAutoDisplayLeftPanelCheckBox.setOnCheckedChangeListener(this);
        mDownloadNotificationCheckBox.setOnCheckedChangeListener(this);
        findViewById(R.id.layout_auto_login).setOnClickListener(ItemRowListener);
        findViewById(R.id.layout_auto_display).setOnClickListener(ItemRowListener);
        findViewById(R.id.layout_notify).setOnClickListener(ItemRowListener);

    }


    /**
     * Toggling the box rather than writing the preference here lets onCheckedChanged do the
     * saving.
     */
    private View.OnClickListener ItemRowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_auto_login:
                    mAutoLoginCheckBox.setChecked(!mAutoLoginCheckBox.isChecked());
                    break;
                case R.id.layout_auto_display:
                    mAutoDisplayLeftPanelCheckBox.setChecked(!mAutoDisplayLeftPanelCheckBox.isChecked());
                    break;
                case R.id.layout_notify:
                    mDownloadNotificationCheckBox.setChecked(!mDownloadNotificationCheckBox.isChecked());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaces every '+' with %20, so "a+b+c" becomes "a%20b%20c"; a null str throws
     * NullPointerException.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str.contains("+")) {
            dest = str.replace("+", "%20");
        } else {
            dest = str;
        }
        return dest;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box id maps to the same key that setPrefrenceData reads.
        switch (buttonView.getId()) {
            case R.id.setting_cb_autologin:
                saveSettingPreferenceData("is_auto_login_checked", isChecked);
                break;
            case R.id.setting_cb_autodisplay_panel:
                saveSettingPreferenceData("auto_display_panel", isChecked);
                break;
            case R.id.setting_cb_notify_notification:
                saveSettingPreferenceData("notify_download", isChecked);
                break;
            default:
                break;
        }
    }

    private void saveSettingPreferenceData(String entryText, boolean value) {
        // commit writes synchronously on the calling thread, here the UI thread; a new editor is
        // taken on each call.
        mPreferencesEdit = mPreferences.edit();
        mPreferencesEdit.putBoolean(entryText, value);
        mPreferencesEdit.commit();
    }


    /**
     * SIZE_MASK isolates the size bits of screenLayout, and because the size constants rise from
     * small to xlarge, >= LARGE is true for both large and xlarge screens.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
