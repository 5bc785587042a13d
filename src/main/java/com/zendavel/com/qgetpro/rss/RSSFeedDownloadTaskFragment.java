/*
 * Turns one RSS feed item into a Download Station task. init reads the feed entry from the
 * fragment arguments and picks up the settings object from whichever of two host activity types is
 * present. It shows the feed title and, when the stored QTS v4 flag is true, also shows temporary
 * and destination folder paths that are stored per server in shared preferences. Tapping a folder
 * row starts a folder selector, and the chosen path returns through onActivityResult, which shows
 * it and saves it. The confirm menu item sends the feed's source link through
 * DsAddTaskUrlV4AsyncTask, and its handler then returns to the previous fragment.
 */
package com.zendavel.com.qgetpro.rss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.btfiles.UploadFolderSelector;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.content.SettingActivity;
import com.zendavel.com.qgetpro.datatype.TaskUrlInfo;
import com.zendavel.com.qgetpro.httputil.dshttputil.DsAddTaskUrlV4AsyncTask;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.qdk.qtshttp.downloadstation.DSRSSFeedEntry;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class RSSFeedDownloadTaskFragment extends QBU_BaseFragment
{
    /**
     * Set in init and used afterwards for preferences, starting the folder selector and reading
     * resources.
     */
    private Activity mActivity = null;
    private GlobalSettingsApplication mSettings = null;
    private FragmentCallback mFragmentCallback = null;
    /**
     * The add-task request most recently started by the confirm item.
     */
    private DsAddTaskUrlV4AsyncTask mAsyncTaskV4 = null;
    /**
     * The "qfile_preferences" store that holds the QTS v4 flag and the per-server folder paths.
     */
    private SharedPreferences mPreferences;
    private DSRSSFeedEntry mRssFeedEntry;
    /**
     * Assigned only when the QTS v4 flag is true, so both folder labels stay null on other
     * servers.
     */
    private TextView mTempFolderTextView;
    private TextView mDestFolderTextView;
    /**
     * Runs once the add-task request reports back, whatever the result, and returns to the
     * previous fragment with back_action 3. After onDetach the callback is null and the return
     * is skipped.
     */
    private Handler addTaskUrlHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            Bundle resultBundle = new Bundle();
            resultBundle.putInt("back_action", 3);
            if (mFragmentCallback != null)
                mFragmentCallback.backToPreviousFragment(resultBundle);
            return true;
        }
    });

    @Override
    protected boolean hasFragmentOptionsMenu()
    {
        return true;
    }

    @Override
    protected boolean init(ViewGroup rootView)
    {
        // All setup sits in one try block, so any exception thrown during setup is logged rather
        // than propagated, and init returns true either way. Without arguments, only the activity
        // and the preferences are set up.
        try
        {
            mActivity = getActivity();
            mPreferences = mActivity.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
            Bundle bundle = getArguments();
            if(bundle != null)
            {
                mRssFeedEntry = bundle.getParcelable("rssFeedEntry");
                // Settings come from whichever of the two activity types hosts this fragment; any
                // other host leaves mSettings null.
                if(mActivity instanceof SettingActivity)
                    mSettings = ((SettingActivity)mActivity).getSettings();
                else
                if(mActivity instanceof QgetBaseSlideMenuActivity)
                    mSettings = ((QgetBaseSlideMenuActivity)mActivity).getSettings();
                // Must follow the read of mRssFeedEntry, because initViews shows that entry's
                // title.
                initViews(rootView);
                setQTSV4UIElements(rootView);
            }
        }catch (Exception e)
        {
            DebugLog.log(e);
        }
        return true;
    }

    private void setQTSV4UIElements(ViewGroup rootView)
    {
        // A missing flag reads as false, so the folder rows keep their layout defaults and get no
        // click handlers.
        if (mPreferences.getBoolean("is_nas_qts_v4", false)) {
            mTempFolderTextView = (TextView)rootView.findViewById(R.id.rss_temp_location_value);
            mDestFolderTextView = (TextView)rootView.findViewById(R.id.rss_dest_location_value);
            LinearLayout tempFolderLayout =(LinearLayout)rootView.findViewById(R.id.rss_temp_location_layout);
            LinearLayout destFolderLayout = (LinearLayout)rootView.findViewById(R.id.rss_dest_location_layout);

            // Keys are scoped by server id, so each server keeps its own folder; for example, an
            // id of 7 gives "temp_folder_path-7". When the key is absent, the label keeps its
            // layout text.
            String tempFolderPath = "temp_folder_path-" + mSettings.getServerId();
            if (mPreferences.contains(tempFolderPath)) {
                String version = mPreferences.getString(tempFolderPath, null);
                mTempFolderTextView.setText(version);
            }
            String destFolderPath = "dest_folder_path-" + mSettings.getServerId();
            if (mPreferences.contains(destFolderPath)) {
                String version = mPreferences.getString(destFolderPath, null);
                mDestFolderTextView.setText(version);
            }

            // Request code 1 means the temporary folder and 2 the destination folder;
            // onActivityResult matches on the same two codes.
            tempFolderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(1);
                }
            });

            destFolderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(2);
                }
            });

        }
    }

    /**
     * The selector is started from the host activity with the given code as its request code, so
     * the result is delivered to that activity with the same code.
     */
    private void startActivity(int type)
    {
        Intent selectintent = new Intent();
        selectintent.setClass(mActivity, UploadFolderSelector.class);
        mActivity.startActivityForResult(selectintent, type);
    }

    private void initViews(ViewGroup rootView)
    {
        TextView nameTextView = (TextView)rootView.findViewById(R.id.rss_name_value);
        nameTextView.setText(mRssFeedEntry.getFeedTitle());
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.rss_feed_download_task_layout;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first keeps items left over from earlier fragments from showing next to the
        // confirm item.
        menu.clear();
        inflater.inflate(R.menu.rss_add_edit_menu, menu);
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item)
    {
        // Confirm acts only when the QTS v4 flag is stored and true. Any other item, or confirm
        // without the flag, returns false so the selection is left for other handlers.
        if (item.getItemId() == R.id.rss_confirm &&
                mPreferences.contains("is_nas_qts_v4") &&
                mPreferences.getBoolean("is_nas_qts_v4", false) ) {
            // One TaskUrlInfo is built from the feed's source link with status 0 and placed in a
            // one-element list. The two empty strings are passed as given, and completion is
            // reported through addTaskUrlHandler.
            TaskUrlInfo urlInfo = new TaskUrlInfo();
            urlInfo.setTaskUrl(mRssFeedEntry.getFeedSource());
            urlInfo.setStatus(0);

            ArrayList<TaskUrlInfo> taskUrlInfos = new ArrayList<TaskUrlInfo>();
            taskUrlInfos.add(urlInfo);

            mAsyncTaskV4 = new DsAddTaskUrlV4AsyncTask(mActivity, mSettings,
                    taskUrlInfos, "", "", addTaskUrlHandler);
            mAsyncTaskV4.execute();
            return true;
        }
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig)
    {
    }

    @Override
    public boolean processBackPressed()
    {
        // Returns false so this fragment does not claim the back press.
        return false;
    }

    @Override
    public String getActionBarTitleString()
    {
        // Depends on init having set mActivity.
        return mActivity.getResources().getString(R.string.rss_feed_create_download_task);
    }

    @Override
    public String getActionBarSubtitleString()
    {
        return null;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // The host must implement FragmentCallback; otherwise attaching fails with a
            // ClassCastException that carries the context's text.
            mFragmentCallback = (FragmentCallback)context;
        }catch(ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so that a handler message arriving after detach skips the navigation call.
        mFragmentCallback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 fills the temporary folder and code 2 the destination folder. The chosen path is
        // shown through runOnUiThread and then saved under the same server-scoped key name that
        // setQTSV4UIElements reads.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            final String result = data.getStringExtra("path");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTempFolderTextView.setText(result);
                }
            });
            String tempFolderPath = "temp_folder_path-" + mSettings.getServerId();
            Utility.saveSharedPrefrenceData(mActivity, tempFolderPath, result);
        }
        if(requestCode == 2 && resultCode == Activity.RESULT_OK) {
            final String result = data.getStringExtra("path");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDestFolderTextView.setText(result);
                }
            });
            String destFolderPath = "dest_folder_path-" + mSettings.getServerId();
            Utility.saveSharedPrefrenceData(mActivity, destFolderPath, result);
        }
    }
}
