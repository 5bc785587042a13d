/*
 * Shows the download station's RSS feeds grouped by owner in an expandable list, fetched on a
 * background task and rebuilt on each load. init resolves the settings from the host activity and
 * starts refresh; RssListAsyncTask calls getRSSList, groups the returned entries by owner name
 * into a LinkedHashMap in first-seen order, and builds an adapter over either every owner or the
 * single chosen one. The owner filter dialog and later reloads share mOwnerFilterIndex and
 * mChoseOwner, so a chosen owner stays selected across refreshes while it still has feeds. Moves
 * to the add, edit, download-filter and feed-detail screens go through the FragmentCallback that
 * the host activity must implement, and a confirmed delete runs RssDeleteAsyncTask, which reloads
 * the list on success.
 */
package com.zendavel.com.qgetpro.rss;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RSSFragment extends QBU_BaseFragment {

    private Activity mActivity = null;
    private GlobalSettingsApplication mSettings = null;
    private View mRootView = null;
    private ExpandableListView mRssExpandableListView = null;
    private LinearLayout mRssEmptyLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RssExpandableListAdapter mRssExpandableListAdapter = null;
    /**
     * Owner names from the last non-empty load, in the order they were first met; dialog index i+1
     * refers to entry i here, because dialog index 0 is "all users".
     */
    private ArrayList<String> mOwnerList;
    /**
     * Parallel to mOwnerList: the entry list at position i belongs to the owner at position i,
     * since both are copied from the same map.
     */
    private ArrayList<ArrayList<DSRSSEntry>> mRssEntryChildList;
    /**
     * Insertion order is kept, so groups appear in the order owners first occur in the server
     * list; rebuilt only when a load returns at least one entry.
     */
    private LinkedHashMap<String, ArrayList<DSRSSEntry>> mRssLinkedHashMap;
    /**
     * 0 means all users; a value n above 0 selects mOwnerList.get(n - 1), e.g. 2 selects the
     * second owner.
     */
    private int mOwnerFilterIndex = 0;
    /**
     * Stored by name rather than position so the choice can be found again after a reload reorders
     * owners; empty means no owner chosen.
     */
    private String mChoseOwner = "";
    /**
     * Set in onAttach; every navigation to another screen goes through it.
     */
    private FragmentCallback mFragmentCallback = null;

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.rss_layout;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // Views are bound before refresh so the load's result has a list to fill, and settings are
        // resolved before it because the background step returns nothing while mSettings is null.
        try {
            mActivity = getActivity();
            mRootView = rootView;

            initViews(rootView);

            // If the host is neither activity type, mSettings stays null, so every load shows the
            // empty notice and every delete reports failure.
            if (mActivity instanceof SettingActivity) {
                mSettings = ((SettingActivity) mActivity).getSettings();
            } else if (mActivity instanceof QgetBaseSlideMenuActivity) {
                mSettings = ((QgetBaseSlideMenuActivity) mActivity).getSettings();
            }

            refresh();

        } catch (Exception ex) {
            DebugLog.log(ex);
        }
        // Returns true even when setup threw, after only logging the exception.
        return true;

    }

    private void initViews(ViewGroup rootView) {
        mRssExpandableListView = (ExpandableListView) rootView.findViewById(R.id.rss_expandable_list_view);
        mRssEmptyLayout = (LinearLayout) rootView.findViewById(R.id.rss_notice_Layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.rss_refresh_list);
        // Pull-to-refresh starts the same load as the menu item; the spinner is turned off in
        // onPostExecute.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //reload content
                refresh();
            }
        });

        FloatingActionButton rssAddEditFab = (FloatingActionButton) rootView.findViewById(R.id.rss_fab);
        rssAddEditFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "action" value tells RSSAddEditFeedFragment which mode to open in.
                Bundle bundle = new Bundle();
                // 1 = add a new feed
                bundle.putInt("action", 1);
                mFragmentCallback.onSwitchChildFragment(new RSSAddEditFeedFragment(), bundle, true);

            }
        });
    }

    // Container Activity must implement this interface
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host activity must implement FragmentCallback; any other host fails here at
            // attach time with a ClassCastException.
            mFragmentCallback = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    protected void deinit() {
        // Hides the soft keyboard only when some view in the activity still holds focus, using
        // that view's window token.
        if (null != mActivity && null != mActivity.getCurrentFocus())
            QCL_ScreenUtil.hideSoftInput(mActivity, mActivity.getCurrentFocus().getWindowToken());
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from an earlier menu from piling up next to the RSS actions.
        menu.clear();
        inflater.inflate(R.menu.rss_action_menu, menu);
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

        // Non-admin users get no owner filter item, so they never reach the choice dialog.
        if (mSettings.isAdmin() == false) {
            if (menu != null) {
                if (menu.findItem(R.id.rss_user_filter) != null) {
                    menu.findItem(R.id.rss_user_filter).setVisible(false);
                }
            }
        }
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case R.id.rss_user_filter:
                // Does nothing until a load has produced owners. The array puts "all users" first,
                // then the owners; two owners a and b give ownerCount 3 and ["all users", a, b].
                if (mOwnerList != null && mOwnerList.size() > 0) {
                    int ownerCount = mOwnerList.size() + 1;
                    String[] ownerListString = new String[ownerCount];
                    for (int i = 0; i < ownerCount; i++) {
                        if (i == 0) {
                            ownerListString[i] = mActivity.getResources().getString(R.string.all_users);
                        } else {
                            ownerListString[i] = mOwnerList.get(i - 1);
                        }
                    }
                    // The current filter index is passed so the dialog opens with the active
                    // choice marked.
                    showChoiceDialog(mActivity.getResources().getString(R.string.action_select_user), ownerListString, mOwnerFilterIndex);
                }
                return true;
            case R.id.rss_refresh:
                //refresh
                refresh();
                return true;
            default:
                return false;
        }
    }

    public void refresh() {
        // Runs on the thread pool so the load is not queued behind other AsyncTasks on the default
        // serial executor.
        new RssListAsyncTask(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A choice rebuilds the adapter from the cached map with no network call; the positive and
     * cancel arguments are null.
     */
    private void showChoiceDialog(String dialogTitle, String[] ownerListString, int ownerFilterIndex) {
        QBU_DialogManagerV2.showSingleChoiceDialog(mActivity, dialogTitle, ownerListString, ownerFilterIndex, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOwnerFilterIndex = which;
                ArrayList<String> RssOwnerList;
                ArrayList<ArrayList<DSRSSEntry>> RssListData;

                // Index 0 shows every owner group taken from the map, keeping the map's order.
                if (mOwnerFilterIndex == 0) {
                    RssOwnerList = new ArrayList<>(mRssLinkedHashMap.keySet());
                    RssListData = new ArrayList<>(mRssLinkedHashMap.values());
                } else {
                    // which - 1 maps the dialog row back to the owner list, e.g. which 2 gives
                    // mOwnerList.get(1).
                    mChoseOwner = (String) mOwnerList.get(which - 1);

                    RssOwnerList = new ArrayList<>();
                    RssOwnerList.add(mChoseOwner);

                    RssListData = new ArrayList<>();
                    RssListData.add(mRssLinkedHashMap.get(mChoseOwner));
                }

                mRssExpandableListAdapter = new RssExpandableListAdapter(RssOwnerList, RssListData);
                mRssExpandableListView.setAdapter(mRssExpandableListAdapter);

                // Groups start collapsed after an adapter is set, so each one is expanded
                // explicitly.
                for (int i = 0; i < mRssExpandableListAdapter.getGroupCount(); i++) {
                    mRssExpandableListView.expandGroup(i);
                }
            }
        }, null);
    }

    /**
     * Toggles only the notice layout; the list itself is left as it is.
     */
    private void showRssEmpty(boolean isEmpty) {
        if (mRssEmptyLayout != null) {
            if (isEmpty) {
                mRssEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mRssEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.rss);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * Loads every feed from the server; a missing settings object and a non-zero result code both
     * give null, which onPostExecute treats like an empty list.
     */
    private class RssListAsyncTask extends AsyncTask<Void, Void, ArrayList<DSRSSEntry>> {
        private Context context;
        private Handler mProgressHandler;

        private RssListAsyncTask(Context context) {
            this.context = context;
            // The waiting-dialog handler is built on the calling thread in the constructor;
            // message 1 shows the dialog and 2 dismisses it.
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressHandler != null) {
                // 1 = show waiting dialog
                mProgressHandler.sendEmptyMessage(1);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<DSRSSEntry> rssList) {
            super.onPostExecute(rssList);
            if (mProgressHandler != null) {
                // 2 = dismiss waiting dialog
                mProgressHandler.sendEmptyMessage(2);
            }
            // Stops the pull spinner whether the load came from a swipe, the menu or a delete.
            if(mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(false);
            }

            // A null list and an empty list both lead to the empty notice.
            if (rssList != null && rssList.size() != 0) {
                showRssEmpty(false);

                // A fresh map on each load drops owners and feeds that are gone from the server.
                mRssLinkedHashMap = new LinkedHashMap<>();

                for (int i = 0; i < rssList.size(); i++) {
                    String owner = rssList.get(i).getOwnerName();
                    DSRSSEntry rss = rssList.get(i);

                    // Groups by owner name: entries e1 (A), e2 (B), e3 (A) yield A -> [e1, e3] and
                    // B -> [e2], with A first.
                    if (mRssLinkedHashMap.containsKey(owner)) {
                        mRssLinkedHashMap.get(owner).add(rss);
                    } else {
                        ArrayList<DSRSSEntry> mRssList = new ArrayList<>();
                        mRssList.add(rss);
                        mRssLinkedHashMap.put(owner, mRssList);
                    }
                }

                mOwnerList = new ArrayList<>(mRssLinkedHashMap.keySet());
                mRssEntryChildList = new ArrayList<>(mRssLinkedHashMap.values());

                // The earlier owner filter is kept only if a specific owner was chosen and still
                // has feeds; its index is recomputed from the new position, e.g. the owner now at
                // position 2 gives index 3. Otherwise the view falls back to all users.
                if (!mChoseOwner.isEmpty() && mOwnerList.size() > 0 && mOwnerList.contains(mChoseOwner) && mOwnerFilterIndex != 0) {
                    mOwnerFilterIndex = mOwnerList.indexOf(mChoseOwner) + 1;
                    ArrayList<String> RssOwnerList = new ArrayList<>();
                    RssOwnerList.add(mChoseOwner);
                    ArrayList<ArrayList<DSRSSEntry>> RssListData = new ArrayList<>();
                    RssListData.add(mRssLinkedHashMap.get(mChoseOwner));

                    mRssExpandableListAdapter = new RssExpandableListAdapter(RssOwnerList, RssListData);

                } else {
                    mChoseOwner = "";
                    mOwnerFilterIndex = 0;
                    mRssExpandableListAdapter = new RssExpandableListAdapter(mOwnerList, mRssEntryChildList);
                }
                mRssExpandableListView.setAdapter(mRssExpandableListAdapter);

                for(int i=0; i < mRssExpandableListAdapter.getGroupCount(); i++) {
                    mRssExpandableListView.expandGroup(i);
                }

                // Entries are resolved through the adapter current at click time, so positions
                // refer to the filtered groups when a filter is active.
                mRssExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("rssEntry", mRssExpandableListAdapter.getAdapterRssEntryChildList().get(groupPosition).get(childPosition));
                        mFragmentCallback.onSwitchChildFragment(new RSSFeedFragment(), bundle);
                        return true;
                    }
                });

            } else {

                // Clearing the owner list makes the filter menu item do nothing until feeds exist
                // again.
                showRssEmpty(true);
                if(mOwnerList != null){
                    mOwnerList.clear();
                }
                // An adapter over empty lists removes the old rows from view.
                mRssExpandableListAdapter = new RssExpandableListAdapter(new ArrayList<String>(), new ArrayList<ArrayList<DSRSSEntry>>());
                mRssExpandableListView.setAdapter(mRssExpandableListAdapter);
            }
        }

        @Override
        protected ArrayList<DSRSSEntry> doInBackground(Void... voids) {
            int result;
            if (null == mSettings)
                return null;
            DownloadStationWrapper dsw = DownloadStationWrapper.getSingleton(context, GlobalSettingsApplication.mServer);
            DownloadStationWrapperData data = new DownloadStationWrapperData();
            // A new cancel controller is made for each request.
            QtsHttpCancelController qtsHttpCancelController = new QtsHttpCancelController();
            result = dsw.getRSSList(data, qtsHttpCancelController);
            // Only a result code of 0 is taken as success.
            if (0 == result)
                return data.getRssList();
            else
                return null;
        }
    }

    /**
     * Holds two parallel lists: group i is the owner at adapterOwnerList index i and its children
     * are the entries at adapterRssEntryChildList index i.
     */
    private class RssExpandableListAdapter extends BaseExpandableListAdapter {

        private ArrayList<String> adapterOwnerList;
        private ArrayList<ArrayList<DSRSSEntry>> adapterRssEntryChildList;

        public RssExpandableListAdapter(ArrayList<String> OwnerList, ArrayList<ArrayList<DSRSSEntry>> RssEntryChildList) {
            adapterOwnerList = OwnerList;
            adapterRssEntryChildList = RssEntryChildList;
        }

        /**
         * Exposed so the fragment's child-click listener can fetch the clicked entry from the
         * lists this adapter shows.
         */
        public ArrayList<ArrayList<DSRSSEntry>> getAdapterRssEntryChildList() {
            return adapterRssEntryChildList;
        }

        @Override
        public int getGroupCount() {
            return adapterOwnerList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return adapterRssEntryChildList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return adapterOwnerList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return adapterRssEntryChildList.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are plain positions, which is consistent with hasStableIds returning false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reuses row views through the ViewHolderGroup kept in the view's tag; the expanded state
         * picks both the indicator icon and the show/hide label, which is looked up on each bind
         * rather than held in the holder.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolderGroup viewHolderGroup;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                convertView = inflater.inflate(R.layout.rss_list_item_layout, parent, false);
                viewHolderGroup = new ViewHolderGroup();
                viewHolderGroup.ownerNameTxtView = (TextView) convertView.findViewById(R.id.rss_list_name);
                viewHolderGroup.indicatorIcon = (ImageView) convertView.findViewById(R.id.rss_list_indicator);
                convertView.setTag(viewHolderGroup);
            } else {
                viewHolderGroup = (ViewHolderGroup) convertView.getTag();
            }

            viewHolderGroup.ownerNameTxtView.setText(adapterOwnerList.get(groupPosition));
            viewHolderGroup.ownerNameTxtView.setTypeface(viewHolderGroup.ownerNameTxtView.getTypeface(), Typeface.BOLD);
            convertView.setBackgroundColor(getResources().getColor(R.color.rss_group_background_color));
            if (isExpanded) {
                viewHolderGroup.indicatorIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_more));
            } else {
                viewHolderGroup.indicatorIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_less));
            }
            ((TextView) convertView.findViewById(R.id.rss_group_word)).setText(isExpanded ? R.string.hide : R.string.show);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolderItem viewHolderItem;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                convertView = inflater.inflate(R.layout.rss_list_child_item_layout, parent, false);
                viewHolderItem = new ViewHolderItem();
                viewHolderItem.rssTitleTxtView = (TextView) convertView.findViewById(R.id.rss_list_name);
                viewHolderItem.moreIconLayout = (LinearLayout) convertView.findViewById(R.id.rss_list_indicator_layout);
                viewHolderItem.moreIcon = (ImageView) convertView.findViewById(R.id.rss_list_indicator);
                convertView.setTag(viewHolderItem);
            } else {
                viewHolderItem = (ViewHolderItem) convertView.getTag();
            }

            viewHolderItem.rssTitleTxtView.setText(adapterRssEntryChildList.get(groupPosition).get(childPosition).getTitle());
            viewHolderItem.rssTitleTxtView.setTextColor(mActivity.getResources().getColor(R.color.black));
            viewHolderItem.moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.qbu_ic_info_action_more));
            // A new listener is attached on each bind so a reused row carries the positions of the
            // entry it now shows.
            viewHolderItem.moreIconLayout.setOnClickListener(new childOnClickListener(groupPosition, childPosition));

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Handles the per-row overflow button: the click opens a popup menu, and this same object
         * receives the chosen menu item using the positions captured at bind time.
         */
        private class childOnClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

            int onClickGroupPos;
            int onClickChildPos;

            public childOnClickListener(int groupPos, int childPos) {
                onClickGroupPos = groupPos;
                onClickChildPos = childPos;
            }

            @Override
            public void onClick(View view) {
                // Only the overflow layout opens the popup; any other view id is ignored.
                switch (view.getId()) {
                    case R.id.rss_list_indicator_layout:
                        PopupMenu popupMenu = new PopupMenu(mActivity, view);
                        popupMenu.getMenuInflater().inflate(R.menu.rss_list_popup_menu, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(this);
                        popupMenu.show();
                        break;
                }
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.rss_edit:
                        Bundle bundle1 = new Bundle();
                        // 2 = edit an existing feed
                        bundle1.putInt("action", 2);
                        // The entry to edit travels as a parcelable under the "rssEntry" key, the
                        // same key used for the feed and filter screens.
                        bundle1.putParcelable("rssEntry", adapterRssEntryChildList.get(onClickGroupPos).get(onClickChildPos));
                        mFragmentCallback.onSwitchChildFragment(new RSSAddEditFeedFragment(), bundle1, true);

                        return true;
                    case R.id.rss_download_filter:
                        Bundle bundle2 = new Bundle();
                        bundle2.putParcelable("rssEntry", adapterRssEntryChildList.get(onClickGroupPos).get(onClickChildPos));
                        mFragmentCallback.onSwitchChildFragment(new RSSDownloadFilterFragment(), bundle2);
                        return true;
                    case R.id.rss_delete:
                        // The feed title is formatted into the confirmation text; nothing is
                        // deleted until the user confirms.
                        String deleteString = String.format(mActivity.getResources().getString(R.string.really_delete), adapterRssEntryChildList.get(onClickGroupPos).get(onClickChildPos).getTitle());
                        QBU_DialogManagerV2.showAlertDialog(mActivity, deleteString, 0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The entry is looked up again when the user confirms, then
                                    // deleted on a background task.
                                    new RssDeleteAsyncTask(mActivity, adapterRssEntryChildList.get(onClickGroupPos).get(onClickChildPos)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            },
                            null
                        );
                        return true;
                    default:
                        return false;
                }
            }
        }
    }

    private class ViewHolderGroup {
        private TextView ownerNameTxtView;
        private ImageView indicatorIcon;
    }

    private class ViewHolderItem {
        private TextView rssTitleTxtView;
        private LinearLayout moreIconLayout;
        private ImageView moreIcon;
    }

    /**
     * Removes one feed on the server behind a waiting dialog, shows a toast with the result, and
     * reloads the list after a successful delete.
     */
    private class RssDeleteAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private Handler mProgressHandler;
        private DSRSSEntry mRssEntry;

        private RssDeleteAsyncTask(Context context, DSRSSEntry rssEntry) {
            this.context = context;
            mRssEntry = rssEntry;
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressHandler != null) {
                // 1 = show waiting dialog
                mProgressHandler.sendEmptyMessage(1);
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (mProgressHandler != null) {
                // 2 = dismiss waiting dialog
                mProgressHandler.sendEmptyMessage(2);
            }
            if (isSuccess) {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.rss_delete_success), Toast.LENGTH_SHORT).show();
                // The reload reapplies the owner filter if the chosen owner still has feeds, and
                // otherwise falls back to all users.
                refresh();
            } else {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.rss_delete_fail), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean isSuccess = false;

            // Without settings no request is sent and the delete is reported as failed.
            if (null == mSettings)
                return isSuccess;
            DownloadStationWrapper dsw = DownloadStationWrapper.getSingleton(context, GlobalSettingsApplication.mServer);
            QtsHttpCancelController qtsHttpCancelController = new QtsHttpCancelController();
            isSuccess = dsw.removeRSS(mRssEntry, qtsHttpCancelController);
            return isSuccess;
        }
    }
}
