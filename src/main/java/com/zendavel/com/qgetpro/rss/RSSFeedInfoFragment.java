/*
 * Shows a read-only summary of one RSS feed: its label, source URL, feed title and download
 * status. init pulls two parcelable entries out of the arguments bundle and fills four text views
 * through initViews. The host activity's settings object is fetched only for two known activity
 * types. No options menu is offered, and the remaining menu and lifecycle hooks add nothing beyond
 * the base class.
 */
package com.zendavel.com.qgetpro.rss;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.content.SettingActivity;
import com.zendavel.qdk.qtshttp.downloadstation.DSRSSEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSRSSFeedEntry;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

public class RSSFeedInfoFragment extends QBU_BaseFragment {
    private Activity mActivity = null;
    private GlobalSettingsApplication mSettings = null;
    /**
     * Supplies only the label shown in rss_label_value; every other shown value comes from
     * mRssFeedEntry.
     */
    private DSRSSEntry mRssEntry = null;
    private DSRSSFeedEntry mRssFeedEntry = null;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.rss_feed_info_layout;
    }

    @Override
    protected boolean init(ViewGroup fragmentView) {
        try {
            mActivity = (Activity)getActivity();
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Both entries must be stored under these exact keys; a missing one makes
                // initViews throw, the catch below logs it, and the remaining value views keep
                // whatever the layout gives them.
                mRssFeedEntry = (DSRSSFeedEntry)bundle.getParcelable("rssFeedEntry");
                mRssEntry = (DSRSSEntry)bundle.getParcelable("rssEntry");
                // For any other host activity type mSettings stays null.
                if (mActivity instanceof SettingActivity) {
                    mSettings = ((SettingActivity) mActivity).getSettings();
                } else if (mActivity instanceof QgetBaseSlideMenuActivity) {
                    mSettings = ((QgetBaseSlideMenuActivity) mActivity).getSettings();
                }
                // Runs only when arguments exist; with no bundle every value view keeps its layout
                // text.
                initViews(fragmentView);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        // Returns true even after a logged failure, so a caller cannot tell a failed fill from a
        // successful one by this value.
        return true;
    }

    private void initViews(ViewGroup fragmentView){
        TextView textView;
        textView = (TextView)fragmentView.findViewById(R.id.rss_label_value);
        textView.setText(mRssEntry.getTitle());
        textView = (TextView)fragmentView.findViewById(R.id.rss_feed_url_value);
        textView.setText(mRssFeedEntry.getFeedSource());
        textView = (TextView)fragmentView.findViewById(R.id.rss_feed_name_value);
        textView.setText(mRssFeedEntry.getFeedTitle());
        textView = (TextView)fragmentView.findViewById(R.id.rss_feed_status_value);
        // feed state 5 means the feed download has finished
        if (mRssFeedEntry.getFeedState() == 5){
            textView.setText(mActivity.getResources().getString(R.string.rss_feed_download_staus_finished));
        }else {
            // Any feed state other than 5 is shown as new.
            textView.setText(mActivity.getResources().getString(R.string.rss_feed_download_staus_new));
        }
    }

    @Override
    public String getActionBarTitleString() {
        // Reads mActivity, so this needs init to have run first.
        return mActivity.getResources().getString(R.string.rss_information);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    protected void deinit() {

    }

    @Override
    public boolean processBackPressed() {
        // Returning false leaves the back press unhandled by this fragment.
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
