/*
 * Shows a form for creating, editing or viewing one download filter (job) of an RSS feed and sends
 * it to the download station. The launch arguments pick the mode, the feed entry and the existing
 * job; init fills the form from them, and in view-only mode the rows stop responding to taps and
 * the confirm action is hidden. Tapping the quality or interval rows opens a single-choice dialog
 * whose result is written back as text. On confirm, the text is mapped back to indexes and values,
 * and a background task adds or updates the job. On success it asks the host to go back.
 */
package com.zendavel.com.qgetpro.rss;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.widget.SwitchCompat;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.content.SettingActivity;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSRSSEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSRSSJobEntry;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

public class RSSDownloadFilterInfoFragment extends QBU_BaseFragment implements View.OnClickListener {

    /**
     * Set in init and used for resources, dialogs and toasts; the background tasks also pass it to
     * the download station wrapper as their Context.
     */
    private Activity mActivity = null;
    /**
     * Only set when the host is a SettingActivity or QgetBaseSlideMenuActivity. Both background
     * tasks treat a null value as failure and skip the server call.
     */
    private GlobalSettingsApplication mSettings = null;

    // 1 = add, 2 = edit, 3 = view only
    private int mAction = -1;

    /**
     * Feed the filter belongs to; its RSS hash is copied into every job built on confirm, so it
     * must be present in the arguments for add and edit.
     */
    private DSRSSEntry mRssEntry = null;
    /**
     * Existing job being shown or edited; null when adding. Its job hash identifies which job an
     * update replaces.
     */
    private DSRSSJobEntry mRssJobEntry = null;

    private EditText mNameEditText = null;
    private EditText mKeywordEditText = null;
    private EditText mDoesntContainEditText = null;
    private TextView mQualityTextView = null;
    private EditText mEpisodeNumEditText = null;
    private SwitchCompat mEnableEpisodeFilter = null;
    private TextView mCheckUpdateEvery = null;

    /**
     * Quality labels from resources; a quality is stored as its position in this array, not as the
     * label text.
     */
    private String[] mQualityDisplayStringList = null;
    /**
     * Labels for the update interval, paired by index with mCheckRssUpdateValuesList; both arrays
     * must have the same order and length.
     */
    private String[] mCheckRssUpdateDisplayStringList = null;
    private int[] mCheckRssUpdateValuesList = null;

    /**
     * Host activity cast in onAttach and cleared in onDetach; used to return to the previous
     * screen after a successful save.
     */
    private FragmentCallback mFragmentCallback = null;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.rss_download_filter_info_layout;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected boolean init(ViewGroup contentView) {

        try {
            mActivity = getActivity();
            Bundle bundle = getArguments();

            if (bundle != null) {
                mAction = bundle.getInt("action");
                mRssJobEntry = bundle.getParcelable("rssJobEntry");
                mRssEntry = bundle.getParcelable("rssEntry");

                if (mActivity instanceof SettingActivity) {
                    mSettings = ((SettingActivity) mActivity).getSettings();
                } else if (mActivity instanceof QgetBaseSlideMenuActivity) {
                    mSettings = ((QgetBaseSlideMenuActivity) mActivity).getSettings();
                }

                initViews(contentView);
            }

        } catch (Exception e) {
            DebugLog.log(e);
        }

        return true;
    }

    /**
     * In view-only mode (3), the quality, episode-filter and interval rows get no click listener,
     * so the user can't open the choice dialogs or toggle the switch through the row.
     */
    private void initViews(ViewGroup v) {
        mNameEditText = (EditText) v.findViewById(R.id.rss_download_filter_name_value);
        mKeywordEditText = (EditText) v.findViewById(R.id.rss_download_filter_keyword_value);
        mDoesntContainEditText = (EditText) v.findViewById(R.id.rss_download_filter_doesnt_contain_value);

        LinearLayout qualityLinearLayout = (LinearLayout) v.findViewById(R.id.rss_download_filter_quality_layout);
        if (mAction != 3) {
            qualityLinearLayout.setOnClickListener(this);
        }
        mQualityTextView = (TextView) v.findViewById(R.id.rss_download_filter_quality_value);

        mEpisodeNumEditText = (EditText) v.findViewById(R.id.rss_download_filter_episode_num_value);
        mEpisodeNumEditText.setHint(mActivity.getResources().getString(R.string.rss_download_filter_episode_hint));

        mEnableEpisodeFilter = (SwitchCompat) v.findViewById(R.id.rss_download_filter_episode_filter_value);
        LinearLayout enableEpisoideFilterLayout = (LinearLayout) v.findViewById(R.id.rss_download_filter_episode_filter_layout);
        if (mAction != 3) {
            enableEpisoideFilterLayout.setOnClickListener(this);
        }

        mCheckUpdateEvery = (TextView) v.findViewById(R.id.rss_download_filter_check_update_every_value);
        LinearLayout checkUpdateEverLayout = (LinearLayout) v.findViewById(R.id.rss_download_filter_check_update_every_layout);
        if (mAction != 3) {
            checkUpdateEverLayout.setOnClickListener(this);
        }

        mQualityDisplayStringList = mActivity.getResources().getStringArray(R.array.rss_download_filter_quality);
        // Nine interval labels built from a number and a localized unit. The values array must
        // list the matching amounts in the same order, because the selected label's index is used
        // to read the value sent to the server.
        mCheckRssUpdateDisplayStringList = new String[]{
                "12 " + mActivity.getResources().getString(R.string.lower_case_hours),
                "1 " + mActivity.getResources().getString(R.string.lower_case_day),
                "2 " + mActivity.getResources().getString(R.string.bt_share_time_days),
                "3 " + mActivity.getResources().getString(R.string.bt_share_time_days),
                "4 " + mActivity.getResources().getString(R.string.bt_share_time_days),
                "1 " + mActivity.getResources().getString(R.string.bt_share_time_week),
                "2 " + mActivity.getResources().getString(R.string.bt_share_time_weeks),
                "3 " + mActivity.getResources().getString(R.string.bt_share_time_weeks),
                "1 " + mActivity.getResources().getString(R.string.rss_check_update_every_month)
        };

        mCheckRssUpdateValuesList = mActivity.getResources().getIntArray(R.array.rss_check_update_value_hours_list);

        initValues();
    }

    private void initValues() {
        // Edit and view modes fill the form only when a job was passed in; if it is missing, the
        // fields stay empty.
        if (mRssJobEntry != null && (mAction == 2 || mAction == 3)) {
            mNameEditText.setText(mRssJobEntry.getTitle());
            mKeywordEditText.setText(mRssJobEntry.getInclusion());
            mDoesntContainEditText.setText(mRssJobEntry.getExclusion());
            // The stored quality is used directly as an index, so it must lie within the quality
            // label array.
            mQualityTextView.setText(mQualityDisplayStringList[mRssJobEntry.getQuality()]);
            mEpisodeNumEditText.setText(mRssJobEntry.getEpisode());
            mEnableEpisodeFilter.setChecked(mRssJobEntry.isEpisodeFilterEnable());

            // Finds the label for the stored interval by value. If no value matches, index stays 0
            // and the first label is shown.
            int rssJobInterval = mRssJobEntry.getInterval();
            int index = 0;
            for (int i = 0; i < mCheckRssUpdateValuesList.length; i++) {
                if (rssJobInterval == mCheckRssUpdateValuesList[i]) {
                    index = i;
                    break;
                }
            }
            mCheckUpdateEvery.setText(mCheckRssUpdateDisplayStringList[index]);

            // Makes the form read-only: text fields can't take focus or show the long-press menu,
            // and the switch ignores taps.
            if (mAction == 3) {
                mNameEditText.setFocusable(false);
                mNameEditText.setLongClickable(false);
                mKeywordEditText.setFocusable(false);
                mKeywordEditText.setLongClickable(false);
                mDoesntContainEditText.setFocusable(false);
                mDoesntContainEditText.setLongClickable(false);
                mQualityTextView.setFocusable(false);
                mEpisodeNumEditText.setFocusable(false);
                mEpisodeNumEditText.setLongClickable(false);
                mEnableEpisodeFilter.setClickable(false);
                mCheckUpdateEvery.setFocusable(false);
            }

        } else if (mAction == 1) {
            mQualityTextView.setText(mQualityDisplayStringList[0]);
            mCheckUpdateEvery.setText(mCheckRssUpdateDisplayStringList[0]);
        }
    }

    @Override
    public void onClick(View view) {
        // Each row handler finds the index of the current label by case-insensitive text match,
        // falling back to 0, and passes it to the dialog as the preselected item.
        switch (view.getId()) {
            case R.id.rss_download_filter_quality_layout:
                String qualityString = mQualityTextView.getText().toString();
                int qualityIndex = 0;
                for (int i = 0; i < mQualityDisplayStringList.length; i++) {
                    if (qualityString.equalsIgnoreCase(mQualityDisplayStringList[i])) {
                        qualityIndex = i;
                        break;
                    }
                }
                showChoiceDialog(view, mActivity.getResources().getString(R.string.rss_feed_filter_quality), qualityIndex);
                break;

            case R.id.rss_download_filter_episode_filter_layout:
                // The whole row toggles the switch, so a tap anywhere on it flips the episode
                // filter.
                mEnableEpisodeFilter.setChecked(!mEnableEpisodeFilter.isChecked());
                break;

            case R.id.rss_download_filter_check_update_every_layout:
                String timeString = mCheckUpdateEvery.getText().toString();
                int timeIndex = 0;
                for (int i = 0; i < mCheckRssUpdateDisplayStringList.length; i++) {
                    if (timeString.equalsIgnoreCase(mCheckRssUpdateDisplayStringList[i])) {
                        timeIndex = i;
                        break;
                    }
                }
                showChoiceDialog(view, mActivity.getResources().getString(R.string.rss_check_update_every), timeIndex);
                break;
        }
    }

    /**
     * Picks the label array from the tapped row's id; any other view returns without a dialog. The
     * captured view tells setChoiceValue which row to update.
     */
    private void showChoiceDialog(final View view, String title, int choice) {
        String[] choiceItems = null;

        if (view.getId() == R.id.rss_download_filter_check_update_every_layout) {
            choiceItems = mCheckRssUpdateDisplayStringList;

        } else if (view.getId() == R.id.rss_download_filter_quality_layout) {
            choiceItems = mQualityDisplayStringList;
        }

        if (choiceItems == null) {
            return;
        }

        QBU_DialogManagerV2.showSingleChoiceDialog(mActivity, title,
                choiceItems, choice,
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setChoiceValue(which, view);
                    }
                }, null);
    }

    /**
     * Only the label text is stored here. The index and value are recovered from that text again
     * when the user confirms.
     */
    private void setChoiceValue(int selectIndex, View view) {
        switch (view.getId()) {
            case R.id.rss_download_filter_quality_layout:
                mQualityTextView.setText(mQualityDisplayStringList[selectIndex]);
                break;

            case R.id.rss_download_filter_check_update_every_layout:
                mCheckUpdateEvery.setText(mCheckRssUpdateDisplayStringList[selectIndex]);
                break;
        }
    }

    @Override
    public String getActionBarTitleString() {
        // Modes other than 1, 2 or 3 yield no title.
        switch (mAction) {
            case 1:
                return mActivity.getResources().getString(R.string.rss_download_filter_add);

            case 2:
                return mActivity.getResources().getString(R.string.rss_download_filter_edit);

            case 3:
                return mActivity.getResources().getString(R.string.rss_download_filter);
        }
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.rss_add_edit_menu, menu);
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
        // View-only mode hides the confirm item, so doOptionsItemSelected is not reached through
        // it in that mode.
        if (mAction == 3) {
            if (menu != null && menu.findItem(R.id.rss_confirm) != null) {
                menu.findItem(R.id.rss_confirm).setVisible(false);
            }
        }
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem menuItem) {
        // Returns true only when a save task was started. A blank name, view-only mode or another
        // menu item returns false.
        if (menuItem.getItemId() == R.id.rss_confirm) {
            if (isTextViewEmpty()) {
                return false;
            }

            // Builds a fresh job entry from the form instead of changing mRssJobEntry. In edit
            // mode, only the job hash is copied over from the old entry.
            DSRSSJobEntry addJobRSSEntry = new DSRSSJobEntry();
            addJobRSSEntry.setRssHash(mRssEntry.getRSSHash());
            addJobRSSEntry.setTitle(mNameEditText.getText().toString());
            addJobRSSEntry.setInclusion(mKeywordEditText.getText().toString());
            addJobRSSEntry.setExclusion(mDoesntContainEditText.getText().toString());

            // Maps the quality label back to its array index. For example, if the label equals the
            // third entry, quality 2 is sent. An unmatched label gives 0.
            int qualityIndex = 0;
            for (int i = 0; i < mQualityDisplayStringList.length; i++) {
                if (mQualityTextView.getText().toString().equalsIgnoreCase(mQualityDisplayStringList[i])) {
                    qualityIndex = i;
                    break;
                }
            }
            addJobRSSEntry.setQuality(qualityIndex);

            addJobRSSEntry.setEpisode(mEpisodeNumEditText.getText().toString());
            addJobRSSEntry.setEpisodeFilterEnable(mEnableEpisodeFilter.isChecked());

            // Converts the interval label into the number sent to the server. For example, a label
            // matching index 5 sends mCheckRssUpdateValuesList[5]. An unmatched label falls back
            // to index 0 and that entry's value.
            String timeString = mCheckUpdateEvery.getText().toString();
            int timeIndex = 0;
            for (int i = 0; i < mCheckRssUpdateDisplayStringList.length; i++) {
                if (timeString.equalsIgnoreCase(mCheckRssUpdateDisplayStringList[i])) {
                    timeIndex = i;
                    break;
                }
            }
            addJobRSSEntry.setInterval(mCheckRssUpdateValuesList[timeIndex]);

            if (mAction == 1) {
                new RssAddJobAsyncTask(mActivity, addJobRSSEntry).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else if (mAction == 2) {
                // Without the existing job hash the update would not identify which job to
                // replace.
                addJobRSSEntry.setJobHash(mRssJobEntry.getJobHash());
                new RssUpdateJobAsyncTask(mActivity, addJobRSSEntry).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Only the name is required. It counts as empty only at length zero, so a name of spaces
     * passes. When empty, it shows a message dialog and returns true.
     */
    private boolean isTextViewEmpty() {
        if (mNameEditText.getText().toString().isEmpty()) {
            QBU_DialogManagerV2.showMessageDialog(mActivity,
                    "",
                    mActivity.getResources().getString(R.string.rss_feed_add_empty_msg));

            return true;
        }
        return false;
    }

    /**
     * Adds the job in the background. Progress is shown through a handler, and the result is
     * reported on the UI thread.
     */
    private class RssAddJobAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private Context context = null;
        private DSRSSJobEntry mAddRssJobEntry = null;
        private Handler mProgressHandler = null;

        private RssAddJobAsyncTask(Context context, DSRSSJobEntry jobEntry) {
            this.context = context;
            this.mAddRssJobEntry = jobEntry;

            // The waiting-dialog handler is created when the task is built, which happens on the
            // UI thread in doOptionsItemSelected.
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(RSSDownloadFilterInfoFragment.this.getActivity(), "", false, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mProgressHandler!=null){
                // 1 shows the waiting dialog
                mProgressHandler.sendEmptyMessage(1);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(mProgressHandler!=null){
                // 2 hides the waiting dialog
                mProgressHandler.sendEmptyMessage(2);
            }
            // On success it toasts and, if still attached, asks the host to go back with
            // back_action 2. On failure it only toasts and leaves the form open for another try.
            if (result) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.rss_download_filter_add_success), Toast.LENGTH_SHORT).show();
                if (mFragmentCallback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("back_action", 2);
                    mFragmentCallback.backToPreviousFragment(bundle);
                }
            } else {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.rss_download_filter_add_edit_fail), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (mSettings != null) {
                // Uses the globally selected server. mSettings is only checked for null here. Each
                // call gets a new cancel controller that nothing else keeps, so this fragment has
                // no way to cancel the request.
                return DownloadStationWrapper.getSingleton(context, GlobalSettingsApplication.mServer).addRSSJob(mAddRssJobEntry, new QtsHttpCancelController());
            }
            return false;
        }
    }

    /**
     * Same flow as RssAddJobAsyncTask, but sends the entry as an update of the job named by its
     * job hash and shows the update success message.
     */
    private class RssUpdateJobAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private Context context = null;
        private DSRSSJobEntry mUpdateRssJobEntry = null;
        private Handler mProgressHandler = null;

        private RssUpdateJobAsyncTask(Context context, DSRSSJobEntry jobEntry) {
            this.context = context;
            this.mUpdateRssJobEntry = jobEntry;

            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(RSSDownloadFilterInfoFragment.this.getActivity(), "", false, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mProgressHandler!=null){
                // Same message codes as the add task: this one shows the waiting dialog.
                mProgressHandler.sendEmptyMessage(1);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(mProgressHandler!=null){
                // Hides the waiting dialog before the result is reported.
                mProgressHandler.sendEmptyMessage(2);
            }
            // Like the add task, a detached fragment has no callback, so a late success only shows
            // the toast.
            if (result) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.rss_update_success), Toast.LENGTH_SHORT).show();
                if (mFragmentCallback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("back_action", 2);
                    mFragmentCallback.backToPreviousFragment(bundle);
                }
            } else {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.rss_download_filter_add_edit_fail), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (mSettings != null) {
                // Only called when mSettings is set; otherwise the update counts as failed.
                return DownloadStationWrapper.getSingleton(context, GlobalSettingsApplication.mServer).updateRSSJob(mUpdateRssJobEntry, new QtsHttpCancelController());
            }
            return false;
        }
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected void deinit() {
        if(mActivity!=null && mActivity.getCurrentFocus()!=null) {
            QCL_ScreenUtil.hideSoftInput(mActivity, mActivity.getCurrentFocus().getWindowToken());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement FragmentCallback; otherwise attaching fails with a
            // rethrown ClassCastException that names the context.
            mFragmentCallback = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the callback stops background tasks that finish after detach from navigating
        // through an old host.
        mFragmentCallback = null;
    }
}
