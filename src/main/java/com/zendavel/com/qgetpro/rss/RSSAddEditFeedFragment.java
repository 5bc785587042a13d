/*
 * Shows a form for adding or editing a Download Station RSS feed and sends the result to the NAS.
 * init reads the "action" argument (1 adds, 2 edits) and an optional existing entry, fills the
 * label and URL fields, and on a NAS flagged as QTS v4 binds temp and destination folder pickers
 * that are prefilled from per-server preferences or from the entry. The confirm menu item builds a
 * new DSRSSEntry from the form, rejects an empty label or URL, and runs an add or update task on
 * the thread pool. Each task shows a waiting dialog and calls the DownloadStationWrapper singleton
 * off the UI thread. On success it shows a toast and asks the host's FragmentCallback to return to
 * the previous fragment.
 */
package com.zendavel.com.qgetpro.rss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.btfiles.UploadFolderSelector;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.content.SettingActivity;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSRSSEntry;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

public class RSSAddEditFeedFragment extends QBU_BaseFragment
{
    private Activity                        mActivity       = null;
    private GlobalSettingsApplication       mSettings       = null;
    /**
     * Stays -1 until init reads the arguments. Value 1 means add and 2 means edit; any other value
     * leaves the title null and makes the confirm item unhandled.
     */
    private int                             mAction         = -1;
    /**
     * Set in onAttach and cleared in onDetach. The tasks check it for null because they can finish
     * after the fragment has been detached.
     */
    private FragmentCallback                mFragmentCallback = null;
    private EditText                        mLabelEditText;
    private EditText                        mFeedUrlEditText;
    private SharedPreferences               mPreferences;
    /**
     * The two folder views stay null unless the QTS v4 flag is set. doOptionsItemSelected uses
     * that null to decide whether to reuse the edited entry's folders.
     */
    private TextView mTempFolderTextView;
    private TextView mDestFolderTextView;
    /**
     * The feed being edited, taken from the "rssEntry" argument. It can be null in add mode.
     */
    private DSRSSEntry mRssEntry;

    @Override
    public String getActionBarTitleString()
    {
        String title = null;
        switch (mAction)
        {
            case 1:
                title = mActivity.getResources().getString(R.string.rss_add);
                break;
            case 2:
                title = mActivity.getResources().getString(R.string.rss_edit);
                break;
        }

        return title;
    }

    @Override
    public String getActionBarSubtitleString()
    {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout()
    {
        return R.layout.rss_add_edit_feed_layout;
    }

    @Override
    protected boolean hasFragmentOptionsMenu()
    {
        return true;
    }

    @Override
    protected boolean init(ViewGroup container)
    {
        // Any exception during setup is logged and swallowed, and init still returns true.
        try
        {
            mActivity = getActivity();
            mPreferences = mActivity.getSharedPreferences("qfile_preferences", Activity.MODE_PRIVATE);
            Bundle bundle = getArguments();
            // With no arguments nothing is set up: mAction stays -1 and the views are never bound.
            if (bundle != null)
            {
                mAction = bundle.getInt("action");
                mRssEntry = bundle.getParcelable("rssEntry");
                // mSettings is only set when the host is one of these two activities. Otherwise it
                // stays null, and both tasks then skip the network call and report failure.
                if( mActivity instanceof SettingActivity) {
                    mSettings = ((SettingActivity)mActivity).getSettings();
                }else if( mActivity instanceof QgetBaseSlideMenuActivity) {
                    mSettings = ((QgetBaseSlideMenuActivity)mActivity).getSettings();
                }
                // Both setup steps run after mAction and mRssEntry are read, because both depend
                // on them.
                initViews(container);
                setQTSV4UIElements(container);
            }
        } catch (Exception e)
        {
            DebugLog.log(e);
        }
        return true;
    }

    private void initViews(ViewGroup container)
    {
        mLabelEditText = (EditText) container.findViewById(R.id.rss_label_value);
        mFeedUrlEditText = (EditText) container.findViewById(R.id.rss_feed_url_value);
        // In edit mode the URL field is made non-focusable, so only the label and folders can be
        // changed. The feed is identified by the hash copied at confirm time.
        if( mRssEntry!= null && mAction == 2) {
            mFeedUrlEditText.setFocusable(false);
            mLabelEditText.setText(mRssEntry.getTitle());
            mFeedUrlEditText.setText(mRssEntry.getSource());
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // The host activity must implement FragmentCallback, or attaching fails with a
            // ClassCastException.
            mFragmentCallback = (FragmentCallback) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.mFragmentCallback = null;
    }


    @Override
    protected void deinit()
    {
        // Hides the soft keyboard of whichever view still has focus when the fragment is torn
        // down.
        if( mActivity!=null && mActivity.getCurrentFocus() != null ) {
            QCL_ScreenUtil.hideSoftInput(mActivity, mActivity.getCurrentFocus().getWindowToken());
        }
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig)
    {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clears the menu first so this fragment shows only the items from its own menu resource.
        menu.clear();
        inflater.inflate(R.menu.rss_add_edit_menu, menu);
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu)
    {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item)
    {
        boolean result = false;

        switch (item.getItemId())
        {
            case R.id.rss_confirm:
                result = true;
                // A fresh entry is built on every confirm. Only the title, source, folders and,
                // when editing, the hash are set on it.
                DSRSSEntry entry = new DSRSSEntry();
                entry.setTitle(mLabelEditText.getText().toString());
                entry.setSource(mFeedUrlEditText.getText().toString());
                if (mTempFolderTextView != null) {
                String tempDir = mTempFolderTextView.getText().toString();
                // Removes a single leading slash, so "/Download/rss" becomes "Download/rss", while
                // "//a" only becomes "/a".
                if (tempDir.startsWith("/")) {
                    tempDir = tempDir.substring(1);
                }
                entry.setTempFolder(tempDir);
                } else if (mRssEntry != null) {
                    entry.setTempFolder(mRssEntry.getTempFolder());
                }
                if (mDestFolderTextView != null) {
                String destDir = mDestFolderTextView.getText().toString();
                if (destDir.startsWith("/")) {
                    destDir = destDir.substring(1);
                }
                entry.setDestFolder(destDir);
                } else if (mRssEntry != null) {
                    entry.setDestFolder(mRssEntry.getDestFolder());
                }
                switch (mAction)
                {
                    case 1:
                        {
                            // The empty check runs after the entry is built. When it fails, a
                            // dialog is shown instead of a task, but the item still counts as
                            // handled.
                            if (!isTextViewEmpty()) {
                                RssAddAsyncTask rssAddAsyncTask = new RssAddAsyncTask(mActivity, entry);
                                rssAddAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                        break;
                    case 2:
                        {
                            if (!isTextViewEmpty())
                            {
                                // Edit mode relies on the original entry from the arguments; its
                                // hash is copied so the update targets that feed.
                                entry.setRSSHash(mRssEntry.getRSSHash());
                                RssUpdateAsyncTask rssUpdateAsyncTask = new RssUpdateAsyncTask(mActivity, entry);
                                rssUpdateAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                        break;
                    default:
                        // Unknown actions leave the confirm item unhandled.
                        result = false;
                        break;
                }
                break;
        }

        return result;
    }

    private boolean isTextViewEmpty() {
        boolean result = false;
        // Both fields must be non-empty. A value made only of spaces passes this check because
        // isEmpty does not trim.
        if( mLabelEditText.getText().toString().isEmpty() || mFeedUrlEditText.getText().toString().isEmpty() ) {
            result = true;
            QBU_DialogManagerV2.showMessageDialog(mActivity,"",
                    mActivity.getResources().getString(R.string.rss_feed_add_empty_msg));
        }

        return result;
    }

    @Override
    public boolean processBackPressed()
    {
        // Returning false leaves back-press handling to the default behaviour.
        return false;
    }

    /**
     * A non-static inner task that reads the fragment's mSettings, mActivity and mFragmentCallback
     * when it runs.
     */
    private class RssAddAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private DSRSSEntry mAddRssEntry;
        private Handler mProgressHandler;

        private RssAddAsyncTask(Context context, DSRSSEntry entry) {
            this.context = context;
            this.mAddRssEntry = entry;
            // The waiting-dialog handler is obtained here on the UI thread. onPreExecute sends it
            // message 1 and onPostExecute sends message 2.
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if( mProgressHandler!= null ) {
                mProgressHandler.sendEmptyMessage(1);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if( mProgressHandler!= null ) {
                mProgressHandler.sendEmptyMessage(2);
            }
            if( result ) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.rss_feed_add_success), Toast.LENGTH_SHORT).show();
                if( mFragmentCallback != null ) {
                    Bundle bundle = new Bundle();
                    // The same back_action value 1 is sent after both a successful add and a
                    // successful update.
                    bundle.putInt("back_action", 1);
                    mFragmentCallback.backToPreviousFragment(bundle);
                }
            } else {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.rss_feed_add_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result = false;
            if( mSettings !=null ) {
                // mSettings only guards this call; the server comes from the static
                // GlobalSettingsApplication.mServer. A new cancel controller is made for each call
                // and is not kept, so this request cannot be cancelled from here.
                result = DownloadStationWrapper.getSingleton(context, GlobalSettingsApplication.mServer).addRSS(mAddRssEntry, new QtsHttpCancelController());
            }
            return result;
        }
    }

    /**
     * Mirrors RssAddAsyncTask, but calls updateRSSFeed and shows the update toasts.
     */
    private class RssUpdateAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private DSRSSEntry mUpdateRssEntry;
        private Handler mProgressHandler;

        private RssUpdateAsyncTask(Context context, DSRSSEntry entry) {
            this.context = context;
            this.mUpdateRssEntry = entry;
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if( mProgressHandler!= null ) {
                mProgressHandler.sendEmptyMessage(1);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if( mProgressHandler!= null ) {
                mProgressHandler.sendEmptyMessage(2);
            }

            if( result ) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.rss_update_success), Toast.LENGTH_SHORT).show();
                if( mFragmentCallback != null ) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("back_action", 1);
                    mFragmentCallback.backToPreviousFragment(bundle);
                }
            } else {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.rss_update_fail), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result = false;
            if( mSettings !=null ) {
                result = DownloadStationWrapper.getSingleton(context, GlobalSettingsApplication.mServer).updateRSSFeed(mUpdateRssEntry, new QtsHttpCancelController());
            }
            return result;
        }

    }

    private void setQTSV4UIElements(ViewGroup container) {
        //Add UploadChooser for QTSV4.0 or greater NAS.
        if (mPreferences.getBoolean("is_nas_qts_v4", false)) {
            mTempFolderTextView = (TextView) container.findViewById(R.id.rss_temp_location_value);
            mDestFolderTextView = (TextView) container.findViewById(R.id.rss_dest_location_value);
            LinearLayout tempLayout = (LinearLayout) container.findViewById(R.id.rss_temp_location_layout);
            LinearLayout destlayout = (LinearLayout) container.findViewById(R.id.rss_dest_location_layout);
            if ( mAction == 1 ) {
                // Keys are per server. For example, a server id of 7 gives "temp_folder_path-7",
                // so a new feed starts with the folder last picked for that server.
                String tempSharedPrefrenceKey = "temp_folder_path"+"-"+mSettings.getServerId();
                if( mPreferences.contains(tempSharedPrefrenceKey) ) {
                    mTempFolderTextView.setText(mPreferences.getString(tempSharedPrefrenceKey, null));
                }
                String destSharedPrefrenceKey = "dest_folder_path"+"-"+mSettings.getServerId();
                if( mPreferences.contains(destSharedPrefrenceKey) ) {
                    mDestFolderTextView.setText(mPreferences.getString(destSharedPrefrenceKey, null));
                }
            } else if ( mAction == 2 ) {
                // In edit mode the entry's own folders are shown instead of the saved picks.
                if( mRssEntry!= null ) {
                    mTempFolderTextView.setText(mRssEntry.getTempFolder());
                    mDestFolderTextView.setText(mRssEntry.getDestFolder());
                }
            }

            tempLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 1 selects the temp folder and 2 the destination folder.
                    // onActivityResult uses these codes to decide which view and which key to
                    // update.
                    startActivity(1);
                }
            });

            destlayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(2);
                }
            });
        }
    }

    private void startActivity(int action) {
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelector.class);
        mActivity.startActivityForResult(intent, action);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful pick, the chosen path is shown and stored under the same key format that
        // setQTSV4UIElements reads. This makes it the default for the next feed added on this
        // server.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The folder selector returns the chosen folder in the "path" extra.
                String file_selected = data.getStringExtra("path");
                // The view update is posted to the UI thread, since views may only be changed
                // there.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTempFolderTextView.setText(file_selected);
                    }
                });
                String sharePrefrenceKey = "temp_folder_path" + "-" + mSettings.getServerId();
                Utility.saveSharedPrefrenceData(mActivity, sharePrefrenceKey, file_selected);
            }
        }

        // Handles the destination-folder pick the same way, using the dest_folder_path key.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                String file_selected = data.getStringExtra("path");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDestFolderTextView.setText(file_selected);
                    }
                });
                String sharePrefrenceKey = "dest_folder_path"+"-"+mSettings.getServerId();
                Utility.saveSharedPrefrenceData(mActivity, sharePrefrenceKey, file_selected);
            }
        }
    }
}
