/*
 * Lists the items of one RSS entry and lets the user open an item, download it or follow its link.
 * init reads the entry from the arguments, picks up the settings object from the host activity,
 * sets up the list and pull-to-refresh, and loads once without asking the server to update. Every
 * load goes through refresh, which runs RssFeedListAsyncTask. Its background step fetches the feed
 * list from the Download Station wrapper, optionally after an update request, and its UI step
 * keeps the items whose RSS hash matches this entry and installs a fresh adapter. Tapping a row
 * opens RSSFeedInfoFragment, and each row's popup either opens RSSFeedDownloadTaskFragment or
 * opens the item's source link.
 */
package com.zendavel.com.qgetpro.rss;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.content.SettingActivity;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.downloadstation.DSRSSEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSRSSFeedEntry;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class RSSFeedFragment extends QBU_BaseFragment
{
    private Activity mActivity = null;
    private GlobalSettingsApplication mSettings = null;
    private FragmentCallback mFragmentCallback = null;
    /**
     * Pull-to-refresh container; onPostExecute turns its spinner off after every load.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mRssFeedListView = null;
    /**
     * Replaced by a new adapter on every load, never updated in place.
     */
    private RssFeedListAdapter mRssFeedListAdapter = null;
    /**
     * The RSS entry from the arguments. Its hash filters the fetched items, its title becomes the
     * action bar title, and it is passed on to child fragments.
     */
    private DSRSSEntry mRssEntry;

    @Override
    protected boolean hasFragmentOptionsMenu()
    {
        return true;
    }

    @Override
    protected boolean init(ViewGroup rootView)
    {
        // The first load passes false, so it reads the current list without first asking the
        // server to update this entry. Setup exceptions are logged and init still returns true.
        // Without arguments, nothing is loaded.
        try
        {
            mActivity = getActivity();
            Bundle bundle = getArguments();
            if(bundle != null)
            {
                mRssEntry = bundle.getParcelable("rssEntry");
                if(mActivity instanceof SettingActivity)
                    mSettings = ((SettingActivity)mActivity).getSettings();
                else if(mActivity instanceof QgetBaseSlideMenuActivity)
                    mSettings = ((QgetBaseSlideMenuActivity)mActivity).getSettings();

                initViews(rootView);
                refresh(false);
            }
        }catch (Exception e)
        {
            DebugLog.log(e);
        }
        return true;
    }

    private void initViews(ViewGroup rootView)
    {
        mRssFeedListView = (ListView)rootView.findViewById(R.id.rss_feed_list_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.rss_refresh_list);
        // A pull reloads with an update request first; the spinner it shows is stopped in
        // onPostExecute.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                refresh(true);
            }
        });
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.rss_feed_layout;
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
        // Clearing first keeps items left over from earlier fragments from showing next to this
        // list's items.
        menu.clear();
        inflater.inflate(R.menu.rss_feed_list_menu, menu);
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        switch(itemId)
        {
            // Does the same as a pull: update, then reload.
            case R.id.rss_refresh:
                refresh(true);
                return true;
            case R.id.rss_download_filter:
                // Only the RSS entry is passed on to the download filter screen.
                Bundle bundle = new Bundle();
                bundle.putParcelable("rssEntry", mRssEntry);

                RSSDownloadFilterFragment downloadFilterFragment = new RSSDownloadFilterFragment();
                mFragmentCallback.onSwitchChildFragment(downloadFilterFragment, bundle);
                return true;
            default:
                break;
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
        return false;
    }

    @Override
    public String getActionBarTitleString()
    {
        // Null when no entry came in the arguments.
        return (mRssEntry != null) ? mRssEntry.getTitle() : null;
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
            // ClassCastException.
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
        // After detach, the menu and row handlers no longer have a host callback.
        mFragmentCallback = null;
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    private class ViewHolderItem
    {
        private TextView rssFeedTitleTxtView;
        private TextView rssFeedStatusTxtView;
        private LinearLayout moreIconLayout;
    }

    /**
     * Wraps the given list as it is; positions index straight into it.
     */
    private class RssFeedListAdapter extends BaseAdapter
    {
        private ArrayList<DSRSSFeedEntry> adapterRssFeedList;

        public RssFeedListAdapter(ArrayList<DSRSSFeedEntry> rssFeedListData)
        {
            adapterRssFeedList = rssFeedListData;
        }

        /**
         * Lets the row-click listener read the exact list that the clicked ListView is bound to.
         */
        public ArrayList<DSRSSFeedEntry> getAdapterRssFeedList()
        {
            return adapterRssFeedList;
        }

        @Override
        public int getCount()
        {
            return adapterRssFeedList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return adapterRssFeedList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0, so rows are identified only by position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ViewHolderItem viewHolderItem;
            // A null convertView means a new row is inflated and gets its holder as a tag;
            // otherwise the holder is read back from the recycled row. Title and status are
            // written on every call because a recycled row still shows its previous item.
            if(convertView == null)
            {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.rss_feed_item_layout, parent, false);
                viewHolderItem = new ViewHolderItem();
                viewHolderItem.rssFeedTitleTxtView = (TextView)convertView.findViewById(R.id.rss_list_name);
                viewHolderItem.rssFeedStatusTxtView = (TextView)convertView.findViewById(R.id.rss_list_status);
                viewHolderItem.moreIconLayout = (LinearLayout)convertView.findViewById(R.id.rss_list_indicator_layout);
                convertView.setTag(viewHolderItem);
            }else
            {
                viewHolderItem = (ViewHolderItem)convertView.getTag();
            }

            viewHolderItem.rssFeedTitleTxtView.setText(adapterRssFeedList.get(position).getFeedTitle());
            viewHolderItem.rssFeedTitleTxtView.setTextColor(mActivity.getResources().getColor(R.color.black));

            //set rss feed status.
            if(adapterRssFeedList.get(position).getFeedState() == 5)
            {
                // Feed state 5 gets the finished label and colour; any other state gets the new
                // label. Both labels are wrapped in parentheses.
                viewHolderItem.rssFeedStatusTxtView.setText("("+mActivity.getResources().getString(R.string.rss_feed_download_staus_finished)+")");
                viewHolderItem.rssFeedStatusTxtView.setTextColor(mActivity.getResources().getColor(R.color.rss_feed_list_status_finished_color));
            }else
            {
                viewHolderItem.rssFeedStatusTxtView.setText("("+mActivity.getResources().getString(R.string.rss_feed_download_staus_new)+")");
                viewHolderItem.rssFeedStatusTxtView.setTextColor(mActivity.getResources().getColor(R.color.rss_feed_list_status_new_color));
            }

            // A new listener is bound on every call with the current position, so a recycled row's
            // popup acts on the item it now shows.
            viewHolderItem.moreIconLayout.setOnClickListener(new childOnClickListener(position));
            return convertView;
        }

        /**
         * Handles both the tap on a row's overflow area and the popup item choice, using the
         * position captured when the row was bound.
         */
        private class childOnClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener
        {
            int onClickChildPos;

            public childOnClickListener(int pos)
            {
                onClickChildPos = pos;
            }

            @Override
            public void onClick(View v)
            {
                // Only taps on the indicator layout open the popup.
                if(v.getId() == R.id.rss_list_indicator_layout)
                {
                    // Create PopupMenu instance. 2nd argument is an View to anchor.
                    PopupMenu popupMenu = new PopupMenu(mActivity, v);
                    popupMenu.getMenuInflater().inflate(R.menu.rss_feed_list_popup_menu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(this);
                    popupMenu.show();
                }
            }

            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch(item.getItemId())
                {
                    // Download first registers this fragment with the host when the host is a
                    // slide-menu activity. It then switches to RSSFeedDownloadTaskFragment,
                    // passing the item under "rssFeedEntry", the key that fragment reads; the
                    // third argument is passed as true.
                    case R.id.rss_download:
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("rssFeedEntry", adapterRssFeedList.get(onClickChildPos));
                        if(mActivity instanceof QgetBaseSlideMenuActivity)
                            ((QgetBaseSlideMenuActivity)mActivity).setFragment(RSSFeedFragment.this);

                        mFragmentCallback.onSwitchChildFragment(new RSSFeedDownloadTaskFragment(), bundle, true);
                        return true;
                    case R.id.rss_external_link:
                        // The feed source string is opened as a link. When no app can handle it,
                        // the error is only logged.
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapterRssFeedList.get(onClickChildPos).getFeedSource()));
                            startActivity(intent);
                        }catch (ActivityNotFoundException e)
                        {
                            DebugLog.log(e);
                        }
                        return true;
                }
                // Any other popup item returns false, which leaves it unhandled.
                return false;
            }
        }
    }

    /**
     * Each call starts a new task on the thread-pool executor, so loads are not queued behind one
     * another. Passing true asks the server to update this entry before fetching.
     */
    public void refresh(boolean isUpdate)
    {
        RssFeedListAsyncTask rssFeedListAsyncTask = new RssFeedListAsyncTask(mActivity, isUpdate);
        rssFeedListAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class RssFeedListAsyncTask extends AsyncTask<Void, Void, ArrayList<DSRSSFeedEntry>>
    {
        /**
         * Waiting-dialog handler from the dialog manager; it gets message 1 before the work and
         * message 2 after it.
         */
        private Handler mProgressHandler;
        private Context context;
        private boolean isUpdateFeedList;

        private RssFeedListAsyncTask(Context context, boolean isUpdate)
        {
            this.context = context;
            isUpdateFeedList = isUpdate;
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "",
                    false, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressHandler != null) {
                mProgressHandler.sendEmptyMessage(1);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<DSRSSFeedEntry> dsRssFeedEntries)
        {
            super.onPostExecute(dsRssFeedEntries);
            if (mProgressHandler != null) {
                mProgressHandler.sendEmptyMessage(2);
            }
            // The pull spinner is stopped whatever the result.
            if(mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);

            // Keeps only items whose RSS hash equals this entry's. For example, if five items come
            // back and two carry this entry's hash, the adapter gets those two. A null or empty
            // result installs an empty adapter instead, so rows from the previous load disappear.
            if(dsRssFeedEntries != null && dsRssFeedEntries.size() != 0)
            {
                ArrayList<DSRSSFeedEntry> filterList = new ArrayList<DSRSSFeedEntry>();
                for(DSRSSFeedEntry dsRssFeedEntry:dsRssFeedEntries)
                {
                    if(dsRssFeedEntry.getRSSHash().equals(mRssEntry.getRSSHash()))
                    {
                        filterList.add(dsRssFeedEntry);
                    }
                }

                mRssFeedListAdapter = new RssFeedListAdapter(filterList);
                mRssFeedListView.setAdapter(mRssFeedListAdapter);

                // A row tap reads the list from the clicked view's own adapter, so the position
                // matches the rows on screen. It passes both the item and the RSS entry to
                // RSSFeedInfoFragment.
                mRssFeedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        ArrayList<DSRSSFeedEntry> rssFeedList = ((RssFeedListAdapter)parent.getAdapter()).getAdapterRssFeedList();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("rssFeedEntry", rssFeedList.get(position));
                        bundle.putParcelable("rssEntry", mRssEntry);
                        mFragmentCallback.onSwitchChildFragment(new RSSFeedInfoFragment(), bundle);
                    }
                });
            }else
            {
                mRssFeedListAdapter = new RssFeedListAdapter(new ArrayList<DSRSSFeedEntry>());
                mRssFeedListView.setAdapter(mRssFeedListAdapter);
            }
        }

        @Override
        protected ArrayList<DSRSSFeedEntry> doInBackground(Void... params) {
            // Without settings the task returns null, which onPostExecute shows as an empty list.
            // The wrapper singleton is obtained with the application's static server field.
            if(mSettings != null)
            {
                DownloadStationWrapper dsWrapper = DownloadStationWrapper.getSingleton(context, GlobalSettingsApplication.mServer);
                DownloadStationWrapperData dsWrapperData = new DownloadStationWrapperData();
                // The update request runs only on a refresh. The fetch follows it either way,
                // whatever the update returns.
                if(isUpdateFeedList)
                    dsWrapper.updateRSSFeedList(mRssEntry, new QtsHttpCancelController());

                int isSuccess = dsWrapper.getRSSFeedList(dsWrapperData, new QtsHttpCancelController());

                // A result of 0 counts as success. Any other result gives null, which shows as an
                // empty list.
                if(isSuccess == 0)
                {
                    ArrayList<DSRSSFeedEntry> rssFeedList = dsWrapperData.getRssFeedList();
                    return rssFeedList;
                }
            }
            return null;
        }
    }
}
