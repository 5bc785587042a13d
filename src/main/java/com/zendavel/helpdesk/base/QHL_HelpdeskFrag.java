/*
 * Shows the help-desk home screen as a list and keeps it filled with the user's tickets. init
 * wires pull-to-refresh and builds a QHL_HelpdeskHelper around the grid list view. onResume and
 * each pull call getUpdateInfo, which fetches tickets through FragCallBack on a worker thread and
 * then rebuilds the list on the UI thread. Row taps come back through ItemClick and ItemInfoClick
 * to onClickProcess, which picks the FragCallBack navigation method. setFragCallBack must be
 * called before the fragment resumes or any row is tapped.
 */
package com.zendavel.helpdesk.base;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zendavel.helpdesk.R;
import com.zendavel.helpdesk.base.basic.Ticket;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListViewV2;
import com.lanmetro.debugtools.DebugLog;

import java.util.List;

public class QHL_HelpdeskFrag extends QBU_BaseFragment {

    /**
     * Created in init. Each refresh refills it from ticketList.
     */
    public QHL_HelpdeskHelper ticketsHelper;
    public SwipeRefreshLayout swipeRefreshLayout;
    public QBU_HeaderGridListViewV2 gridListView;
    private FragCallBack mCallBack;
    /**
     * Written on the worker thread in getUpdateInfo and read on the UI thread in the posted
     * runnable. It keeps the last non-null result.
     */
    private List<Ticket> ticketList;
    /**
     * The host activity cast in init. It is used to show the loading state and to check the region
     * and language values.
     */
    private QHL_HelpdeskBaseActivity mActivity;

    public void setFragCallBack(FragCallBack listener) {
        this.mCallBack = listener;
    }

    @Override
    public String getActionBarTitleString() {
        return getResources().getString(R.string.qbu_helpdesk);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qhl_helpdesk_frag;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    /**
     * Closes the whole host activity instead of popping back, and returns true so the press counts
     * as handled.
     */
    @Override
    public boolean processBackPressed() {
        if (getActivity() != null){
            getActivity().finish();
        }
        return true;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // Throws ClassCastException if the host is not a QHL_HelpdeskBaseActivity.
        mActivity = (QHL_HelpdeskBaseActivity)getActivity();
        if (mActivity != null) {
            // The loading state turned on here is turned off by getUpdateInfo, on both its success
            // path and its exception path.
            mActivity.nowLoading(true);
        }
        //refresh
        swipeRefreshLayout = rootView.findViewById(R.id.qbu_srl_help_request);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
                // A pull passes true, while onResume passes false. The flag is handed unchanged to
                // FragCallBack.getTicketList.
                getUpdateInfo(true);
            }
        });

        //gridList View
        gridListView = rootView.findViewById(R.id.qbu_hglv_help_request);
        // Both click listeners are inner classes of this fragment, so taps on a row body and on
        // its info icon land in onClickProcess.
        ticketsHelper = new QHL_HelpdeskHelper(getActivity(), gridListView, new ItemClick(), new ItemInfoClick());
        setActionBarDisplayHomeAsCrossEnabled(true);
        return true;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after each resume, including the first one after init. The list is loaded here, not
        // in init.
        getUpdateInfo(false);
    }

    class ItemClick implements QBU_RecycleView.OnItemClickListener {

        @Override
        public void onItemClick(int position, Object object) {
            onClickProcess(position, object);
        }
    }

    class ItemInfoClick implements QBU_RecycleView.OnItemInfoClickListener {

        @Override
        public void OnItemInfoClick(int position, View view, Object object) {
            onClickProcess(position, object);
        }
    }

    /**
     * A Ticket opens its detail view. The Integer values 10 and 11 are the two fixed rows that
     * QHL_HelpdeskHelper.setupList adds. Any other Integer, other type or null does nothing.
     */
    protected void onClickProcess(int position, Object object){
        if (object != null) {
            if (object instanceof Ticket) {
                Ticket ticket = (Ticket) object;
                mCallBack.onGotoTicketDetail(ticket);
            } else if (object instanceof Integer) {
                Integer index = (Integer) object;
                if (index == 10) {
                    mCallBack.onGotoReportProblem();
                } else if (index == 11) {
                    mCallBack.onGotoProvideFeedback();
                }
            }
        }
    }

    /**
     * Each call starts its own thread. The callback calls run off the UI thread, and all view
     * changes are posted back with runOnUiThread.
     */
    public void getUpdateInfo(boolean isUpdate) {
        new Thread(() -> {
            try {
                ticketList = mCallBack.getTicketList(isUpdate);
                if (mActivity != null) {
                    // Auto-detection runs only when the activity reports its stored region or
                    // language as invalid. It runs after the ticket fetch, on the same worker
                    // thread.
                    if (mActivity.isInvalidValue(mActivity.environmentInfo.region)) {
                        mCallBack.autoDetectRegion();
                    }

                    if (mActivity.isInvalidValue(mActivity.environmentInfo.language)) {
                        mCallBack.autoDetectLanguage();
                    }
                }

                // getActivity is null once the fragment is detached. In that case the fetched list
                // is kept in the field but the views are not touched.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // A null result leaves the rows already shown in place. A non-null list,
                        // even an empty one, replaces them.
                        if (ticketList != null) {
                            ticketsHelper.clearTickets();
                            for (Ticket ticket : ticketList) {
                                ticketsHelper.addTickets(ticket);
                            }
                            ticketsHelper.setupList();
                        }

                        if (mActivity != null) {
                            // Loading is cleared only while this fragment is the visible one in
                            // the main container, so a loading state that another fragment shows
                            // is left alone.
                            if (mActivity.getVisibleFragmentFromMainContainer() instanceof QHL_HelpdeskFrag) {
                                mActivity.nowLoading(false);
                            }
                        }
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            } catch (Exception e) {
                DebugLog.log(e);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (mActivity != null && mActivity.getVisibleFragmentFromMainContainer() instanceof QHL_HelpdeskFrag) {
                            mActivity.nowLoading(false);
                        }
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The host supplies this. It provides the ticket data and the region and language detection,
     * and it handles navigation away from this screen.
     */
    public interface FragCallBack {
        List<Ticket> getTicketList(boolean isUpdate);
        void autoDetectRegion();
        void autoDetectLanguage();
        void onGotoReportProblem();
        void onGotoProvideFeedback();
        void onGotoTicketDetail(Ticket ticket);
    }
}
