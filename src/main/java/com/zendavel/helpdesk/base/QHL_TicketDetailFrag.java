/*
 * Shows one help-desk ticket's reply thread and lets the user start a reply. init turns on the
 * host activity's loading indicator and builds a QHL_TicketDetailHelper around the grid list view.
 * Each onResume calls getTicketDetail, which fetches the detail through FragCallBack on a new
 * thread, refills the helper's records and decides whether replying stays allowed. It then posts
 * the list build to the UI thread, or raises the activity's connection-failed alert. setTicket and
 * setFragCallBack must both be called before the fragment resumes, because the fetch and the title
 * read them.
 */
package com.zendavel.helpdesk.base;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.zendavel.helpdesk.R;
import com.zendavel.helpdesk.base.basic.QBU_NoDividerGridListView;
import com.zendavel.helpdesk.base.basic.ReplyRecord;
import com.zendavel.helpdesk.base.basic.Ticket;
import com.zendavel.helpdesk.base.basic.TicketDetail;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class QHL_TicketDetailFrag extends QBU_BaseFragment {
    private QHL_TicketDetailHelper helper;
    private QBU_NoDividerGridListView gridListView;
    private FragCallBack mCallBack;
    /**
     * Its caseId keys the fetch and its caseNo is the action bar title.
     */
    private Ticket ticket;
    /**
     * Written from the worker thread in getTicketDetail.
     */
    private TicketDetail ticketDetail;

    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    public void setFragCallBack(FragCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qhl_helpdesk_ticket_detail_frag;
    }

    @Override
    protected boolean init(ViewGroup viewGroup) {
        ((QHL_HelpdeskBaseActivity) getActivity()).nowLoading(true);
        gridListView = viewGroup.findViewById(R.id.qbu_hglv_help_request_ticket_detail);
        helper = new QHL_TicketDetailHelper(getActivity(), gridListView, new ItemClick(), null);
        return true;
    }

    /**
     * Taps on reply rows do nothing; any other row, such as the "Response" row whose data is a
     * String, opens the response page for the current ticket.
     */
    class ItemClick implements QBU_RecycleView.OnItemClickListener {

        @Override
        public void onItemClick(int position, Object itemData) {
            if (itemData instanceof ReplyRecord){
                return;
            }
            mCallBack.responseTicket(QHL_SubmitTicketFrag.PAGE_TYPE_RESPONSE, ticket);
        }
    }


    @Override
    protected void deinit() {

    }

    @Override
    protected void doConfigurationChanged(Configuration configuration) {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume reloads the thread, for example after returning from the
        // response page.
        getTicketDetail();
    }

    @Override
    public String getActionBarTitleString() {
        return ticket.caseNo;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    public void getTicketDetail() {
        // The callback runs off the main thread, so all view work is handed to setupReplyUI.
        new Thread(() -> {
            try {
                ticketDetail = mCallBack.getTicketDetail(ticket.caseId);
                if (ticketDetail != null) {
                    // Clearing first keeps a repeated resume from appending the same replies
                    // twice.
                    helper.clearAllReplyRecord();
                    // Replying is disabled once the ticket has been closed for more than a month
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault());
                        Date closeDate = sdf.parse(ticketDetail.caseClosedDate);
                        DebugLog.log("closeDate = " + closeDate);
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.MONTH, -1);
                        Date compareDate = calendar.getTime();
                        DebugLog.log("compareDate = " + compareDate);
                        // Example: if now is 15 Mar, compareDate is 15 Feb; a close date of 10 Feb
                        // gives a positive result and disables replying, while 20 Feb gives a
                        // negative one. A null or unparsable caseClosedDate throws, is logged, and
                        // leaves canReply unchanged.
                        int result = compareDate.compareTo(closeDate);
                        DebugLog.log("result = " + result);
                        if (result > 0) {
                            helper.canReply = false;
                        }
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                    // A null replyRecordList throws here. The outer catch then skips setupReplyUI
                    // and reports the failure as below.
                    for (ReplyRecord record : ticketDetail.replyRecordList) {
                        helper.addReplyRecord(record);
                    }
                    setupReplyUI();
                }else{
                    // A null detail is reported the same way as a thrown failure.
                    if (getActivity(  ) instanceof QHL_HelpdeskBaseActivity) {
                        ((QHL_HelpdeskBaseActivity) getActivity()).connectionFailedAlert(true);
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                if (getActivity() instanceof QHL_HelpdeskBaseActivity) {
                    ((QHL_HelpdeskBaseActivity) getActivity()).connectionFailedAlert(true);
                }
            }
        }).start();
    }

    public void setupReplyUI() {
        try {
            // requireActivity throws if the fragment is detached; that is caught and logged, and
            // the list is then not rebuilt.
            requireActivity().runOnUiThread(() -> {
                helper.setupList();
                ((QHL_HelpdeskBaseActivity) requireActivity()).nowLoading(false);
            });
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * getTicketDetail is called on a worker thread and may return null to signal failure.
     */
    public interface FragCallBack {
        TicketDetail getTicketDetail(String caseId);

        void responseTicket(int pageType, Ticket ticket);
    }
}
