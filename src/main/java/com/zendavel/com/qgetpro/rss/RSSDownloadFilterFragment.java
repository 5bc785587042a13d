/*
 * Lists the download filter jobs of one RSS feed, which arrives as the "rssEntry" argument, with
 * pull-to-refresh, an add button and an edit/delete popup on each row. init reads that argument
 * and the host activity's settings, builds the views and starts a refresh. The refresh task
 * fetches the jobs on a pool thread, then installs a new adapter on the UI thread. Add, edit and a
 * row tap each switch to RSSDownloadFilterInfoFragment with an "action" code of 1, 2 or 3 plus the
 * feed; edit and tap also pass the chosen job. Delete asks for confirmation, removes the job in
 * the background and refreshes on success, and the host activity must implement FragmentCallback,
 * as onAttach enforces.
 */
package com.zendavel.com.qgetpro.rss;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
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
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class RSSDownloadFilterFragment extends QBU_BaseFragment {
    private Activity mActivity = null;
    private GlobalSettingsApplication mSettings = null;
    private FragmentCallback mFragmentCallback = null;
    private ListView mRssJobListView = null;
    private LinearLayout mRssEmptyLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RssJobListAdapter mRssJobListAdapter = null;
    /**
     * The feed whose jobs are shown; it is read from the arguments in init, sent with every
     * job-list request and put into every bundle handed to the info fragment.
     */
    private DSRSSEntry mRssEntry;

    @Override
    protected boolean init(ViewGroup contentView) {
        // Any exception during setup is logged and swallowed, and init still returns true, so a
        // failure leaves the fragment on screen with whatever views were wired before the throw.
        try {
            mActivity = getActivity();
            Bundle args = getArguments();
            // Without arguments nothing is set up: no feed, no settings, no views and no refresh,
            // so the fragment shows only its inflated layout.
            if (args != null) {
                mRssEntry = args.getParcelable("rssEntry");
                // mSettings stays null when the host is neither activity type; both background
                // tasks then skip the server call, so the list shows as empty and a delete reports
                // failure.
                if (mActivity instanceof SettingActivity) {
                    mSettings = ((SettingActivity) mActivity).getSettings();
                } else if (mActivity instanceof QgetBaseSlideMenuActivity) {
                    mSettings = ((QgetBaseSlideMenuActivity) mActivity).getSettings();
                }
                initViews(contentView);
                refresh();
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return true;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.rss_download_filter_layout;
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return mActivity.getResources().getString(R.string.rss_download_filter);
    }

    private void initViews(ViewGroup contentView) {
        mRssJobListView = contentView.findViewById(R.id.rss_list_view);
        mRssEmptyLayout = contentView.findViewById(R.id.rss_notice_Layout);
        mSwipeRefreshLayout = contentView.findViewById(R.id.rss_refresh_list);
        // A pull runs the same refresh as init; the spinner it starts is stopped in
        // RssJobListAsyncTask.onPostExecute.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        FloatingActionButton addRssActionButton = contentView.findViewById(R.id.rss_fab);
        addRssActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("action", 1);
                args.putParcelable("rssEntry", mRssEntry);
                // Only the slide-menu host is given this fragment through setFragment before the
                // switch; other hosts go straight to the callback.
                if (mActivity instanceof QgetBaseSlideMenuActivity) {
                    ((QgetBaseSlideMenuActivity) mActivity).setFragment(RSSDownloadFilterFragment.this);
                }
                // Action 1 carries only the feed and no job entry.
                mFragmentCallback.onSwitchChildFragment(new RSSDownloadFilterInfoFragment(), args, true);
            }
        });
    }

    /**
     * Each call starts a separate task with its own waiting dialog; overlapping calls are not
     * merged, and whichever finishes last installs the adapter.
     */
    public void refresh() {
        RssJobListAsyncTask mRssJobListAsyncTaks = new RssJobListAsyncTask(mActivity);
        mRssJobListAsyncTaks.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement FragmentCallback fails here at attach time rather
            // than later, at the first switch to a child fragment.
            mFragmentCallback = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    private void showRssEmpty(boolean isEmpty) {
        // The null check covers the case where init skipped initViews or threw before this view
        // was found.
        if (mRssEmptyLayout != null) {
            if (isEmpty) {
                mRssEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mRssEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps the list it is given without copying it; each refresh builds a new adapter instead of
     * updating this one.
     */
    private class RssJobListAdapter extends BaseAdapter {
        private ArrayList<DSRSSJobEntry> adapterRssJobList;

        public RssJobListAdapter(ArrayList<DSRSSJobEntry> rssJobList) {
            this.adapterRssJobList = rssJobList;
        }

        @Override
        public int getCount() {
            return adapterRssJobList.size();
        }

        @Override
        public Object getItem(int i) {
            return adapterRssJobList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handlers look rows up by position, so ids are
            // never read.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolderItem viewHolderItem;
            // Holder pattern: views are looked up once per inflated row and cached in its tag,
            // then reused when the ListView recycles the row.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.rss_download_filter_item_layout, parent, false);
                viewHolderItem = new ViewHolderItem();
                viewHolderItem.rssTitleTxtView = convertView.findViewById(R.id.rss_list_name);
                viewHolderItem.moreIconLayout = convertView.findViewById(R.id.rss_list_indicator_layout);
                viewHolderItem.moreIcon = convertView.findViewById(R.id.rss_list_indicator);
                convertView.setTag(viewHolderItem);
            } else {
                viewHolderItem = (ViewHolderItem) convertView.getTag();
            }
            viewHolderItem.rssTitleTxtView.setText(adapterRssJobList.get(position).getTitle());
            viewHolderItem.moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.qbu_ic_info_action_more));
            // A new listener is bound on every call, so a recycled row acts on its current
            // position and not on the one it was first inflated for.
            viewHolderItem.moreIconLayout.setOnClickListener(new childOnClickListener(position));
            return convertView;
        }

        /**
         * Holds the row position captured at bind time and serves both as the click handler of the
         * row's more button and as the handler of the popup it opens.
         */
        private class childOnClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
            int onClickChildPos;

            public childOnClickListener(int onClickChildPos) {
                this.onClickChildPos = onClickChildPos;
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.rss_list_indicator_layout) {
                    PopupMenu childPopupMenu = new PopupMenu(mActivity, v);
                    MenuInflater inflater = childPopupMenu.getMenuInflater();
                    inflater.inflate(R.menu.rss_list_popup_menu, childPopupMenu.getMenu());
                    // The shared popup menu's download-filter entry is hidden on this screen; the
                    // null check keeps this working if the menu resource has no such item.
                    if (childPopupMenu.getMenu().findItem(R.id.rss_download_filter) != null) {
                        childPopupMenu.getMenu().findItem(R.id.rss_download_filter).setVisible(false);
                    }
                    childPopupMenu.setOnMenuItemClickListener(this);
                    childPopupMenu.show();
                }
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Edit sends action 2 with both the selected job and its feed.
                if (itemId == R.id.rss_edit) {
                    Bundle args = new Bundle();
                    args.putInt("action", 2);
                    args.putParcelable("rssJobEntry", adapterRssJobList.get(onClickChildPos));
                    args.putParcelable("rssEntry", mRssEntry);
                    if (mActivity instanceof QgetBaseSlideMenuActivity) {
                        ((QgetBaseSlideMenuActivity) mActivity).setFragment(RSSDownloadFilterFragment.this);
                    }
                    mFragmentCallback.onSwitchChildFragment(new RSSDownloadFilterInfoFragment(), args, true);
                    return true;
                } else if (itemId == R.id.rss_delete) {
                    // The really_delete format string receives the job title as its argument.
                    String message = String.format(mActivity.getResources().getString(R.string.really_delete), adapterRssJobList.get(onClickChildPos).getTitle());
                    // Deletion starts only from the dialog's confirm listener; no listener is
                    // passed for the other button, so cancelling does nothing.
                    QBU_DialogManagerV2.showAlertDialog(mActivity, message, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The job is looked up by the captured position when the user
                            // confirms, not when the menu item was picked.
                            RssDeleteAsyncTask mRSSJobDeleteAsyncTask = new RssDeleteAsyncTask(mActivity, adapterRssJobList.get(onClickChildPos));
                            mRSSJobDeleteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }, null);
                    return true;
                }
                // Any other menu id returns false, leaving the click unhandled.
                return false;
            }
        }
    }

    private class ViewHolderItem {
        private TextView rssTitleTxtView;
        private LinearLayout moreIconLayout;
        private ImageView moreIcon;
    }

    /**
     * The waiting-dialog handler is created on the calling thread in the constructor and is sent
     * message 1 in onPreExecute and message 2 in onPostExecute, bracketing the network call.
     */
    private class RssJobListAsyncTask extends AsyncTask<Void, Void, ArrayList<DSRSSJobEntry>> {
        private Handler mProgressHandler;
        private Context context;

        private RssJobListAsyncTask(Context context) {
            this.context = context;
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgressHandler != null) {
                mProgressHandler.sendEmptyMessage(1);
            }

        }

        @Override
        protected void onPostExecute(ArrayList<DSRSSJobEntry> rssJobList) {
            super.onPostExecute(rssJobList);
            if (mProgressHandler != null) {
                mProgressHandler.sendEmptyMessage(2);
            }
            // Only a pull gesture sets the refreshing state, so refreshes from init or after a
            // delete skip this.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            // A null result (no settings or a failed call) and an empty list both install an empty
            // adapter and show the notice, so rows from an earlier refresh disappear.
            if (rssJobList == null || rssJobList.size() == 0) {
                mRssJobListAdapter = new RssJobListAdapter(new ArrayList<DSRSSJobEntry>());
                mRssJobListView.setAdapter(mRssJobListAdapter);
                showRssEmpty(true);
            } else {
                showRssEmpty(false);
                mRssJobListAdapter = new RssJobListAdapter(rssJobList);
                mRssJobListView.setAdapter(mRssJobListAdapter);

                // The listener reads the list from the parent's current adapter, not from
                // rssJobList, so a tap always resolves against the adapter installed most
                // recently.
                mRssJobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle args = new Bundle();
                        // Action 3 is sent through the two-argument onSwitchChildFragment, unlike
                        // add and edit.
                        args.putInt("action", 3);
                        args.putParcelable("rssJobEntry", ((RssJobListAdapter) parent.getAdapter()).adapterRssJobList.get(position));
                        args.putParcelable("rssEntry", mRssEntry);
                        if (mActivity instanceof QgetBaseSlideMenuActivity) {
                            ((QgetBaseSlideMenuActivity) mActivity).setFragment(RSSDownloadFilterFragment.this);
                        }
                        mFragmentCallback.onSwitchChildFragment(new RSSDownloadFilterInfoFragment(), args);
                    }
                });
            }
        }

        @Override
        protected ArrayList<DSRSSJobEntry> doInBackground(Void... voids) {
            if (mSettings != null) {
                DownloadStationWrapper mDownloadStationWrapper = DownloadStationWrapper.getSingleton(context, GlobalSettingsApplication.mServer);
                DownloadStationWrapperData data = new DownloadStationWrapperData();
                // A return of 0 is taken as success; any other value makes the task return null,
                // which onPostExecute shows as an empty list.
                if (mDownloadStationWrapper.getRSSJobList(data, mRssEntry, new QtsHttpCancelController()) == 0) {
                    return data.getRssJobList();
                }
            }
            return null;
        }
    }

    /**
     * Its mRssEntry field hides the fragment's feed field and holds the single job to delete.
     */
    private class RssDeleteAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private Handler mProgressHandler;
        private DSRSSJobEntry mRssEntry;
        private Context context;

        private RssDeleteAsyncTask(Context context, DSRSSJobEntry mRssEntry) {
            this.context = context;
            this.mRssEntry = mRssEntry;
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressHandler != null) {
                mProgressHandler.sendEmptyMessage(1);
            }

        }

        @Override
        protected void onPostExecute(Boolean isDeleted) {
            super.onPostExecute(isDeleted);
            if (mProgressHandler != null) {
                mProgressHandler.sendEmptyMessage(2);
            }
            // On success the list is reloaded through refresh; on failure only a toast is shown
            // and the rows stay as they were.
            if (isDeleted) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.rss_download_filter_remove_success), Toast.LENGTH_SHORT).show();
                refresh();
            } else {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.rss_download_filter_remove_fail), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Without settings the task returns false, so the user sees the removal-failed toast.
            if (mSettings != null) {
                DownloadStationWrapper mDownloadStationWrapper = DownloadStationWrapper.getSingleton(context, GlobalSettingsApplication.mServer);
                return mDownloadStationWrapper.removeRSSJob(mRssEntry, new QtsHttpCancelController());
            }
            return false;
        }
    }
}
