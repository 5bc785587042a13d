/*
 * Builds and fills the help-desk list inside a QBU_HeaderGridListViewV2. The constructor sets up
 * the view and registers a holder class and layout for two headers and two kinds of row. Callers
 * load tickets with clearTickets and addTickets, then call setupList. setupList rebuilds a
 * support-and-feedback group with two fixed rows and, when there are tickets, a second group with
 * one row per ticket. The static status converters map a ticket's status string to its label and
 * background, and MyTicketItem uses them when it binds a row.
 */
package com.zendavel.helpdesk.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.helpdesk.R;
import com.zendavel.helpdesk.base.basic.Ticket;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListViewV2;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Only the header and image-loading callbacks are routed to this object. The item and info click
 * listeners passed to the constructor are set on the view directly.
 */
public class QHL_HelpdeskHelper implements
        QBU_RecycleView.OnItemClickListener,
        QBU_RecycleView.OnImageLoadingListener,
        QBU_HeaderGridListViewV2.OnHeaderClickListener,
        QBU_RecycleView.OnItemInfoClickListener {
    public Context mContext;
    private QBU_HeaderGridListViewV2 mGridListView;
    /**
     * One display config object is shared by both groups and all their rows.
     */
    private final QBU_DisplayConfig ticketDefaultConfig = new QBU_DisplayConfig(true, false);
    private List<Ticket> ticketList;
    /**
     * These four ids stay 0 until the constructor registers the layouts. setupList uses them to
     * pick the header and row layout for each group.
     */
    private int submitHeaderId = 0;
    private int submitItemId = 0;
    private int myTicketsHeadId = 0;
    private int myTicketsItemId = 0;

    public QHL_HelpdeskHelper(Context context, QBU_HeaderGridListViewV2 gridViewV2,
                              QBU_RecycleView.OnItemClickListener onItemClick, QBU_RecycleView.OnItemInfoClickListener onItemInfoClickListener) {
        mContext = context;
        mGridListView = gridViewV2;
        mGridListView.setHasStableId(true);
        mGridListView.prepare();
        // A null item animator turns off RecyclerView's add, remove and change animations when
        // setupList rebuilds the list.
        mGridListView.setItemAnimator(null);
        mGridListView.setDisPlayMode(1);
        mGridListView.setOnItemClickListener(onItemClick);
        mGridListView.setOnImageLoadingListener(this);
        mGridListView.setOnHeaderClickListener(this);
        mGridListView.setOnItemInfoClickListener(onItemInfoClickListener);
        // This manager logs exceptions thrown during layout instead of letting them propagate.
        mGridListView.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Each registration returns an id, and the view-mode mapping call then returns the id that
        // is actually kept. The same header class and layout are registered again below to get a
        // separate id for the tickets group.
        submitHeaderId = mGridListView.registerLayoutPair(HelpRequestHeader.class, R.layout.qhl_widget_help_request_head);
        submitHeaderId = mGridListView.registerViewModeLayoutMapping(submitHeaderId, submitHeaderId);
        submitItemId = mGridListView.registerLayoutPair(SubmitTicketItem.class, R.layout.qhl_widget_help_request_submit_item);
        submitItemId = mGridListView.registerViewModeLayoutMapping(submitItemId, submitItemId);
        myTicketsHeadId = mGridListView.registerLayoutPair(HelpRequestHeader.class, R.layout.qhl_widget_help_request_head);
        myTicketsHeadId = mGridListView.registerViewModeLayoutMapping(myTicketsHeadId, myTicketsHeadId);
        myTicketsItemId = mGridListView.registerLayoutPair(MyTicketItem.class, R.layout.qhl_widget_help_request_my_tickets_item);
        myTicketsItemId = mGridListView.registerViewModeLayoutMapping(myTicketsItemId, myTicketsItemId);
        ticketList = new ArrayList<>();
    }

    /**
     * Creates the list if it is null, so it can be called before or after clearTickets. Duplicates
     * are kept, and each one becomes its own row.
     */
    public void addTickets(Ticket ticket) {
        if (ticketList == null) {
            ticketList = new ArrayList<>();
        }
        ticketList.add(ticket);
    }

    public void clearTickets() {
        if (ticketList != null) {
            ticketList.clear();
        }
    }

    /**
     * Does nothing until a grid view is set. clearAllChild runs first, so calling this repeatedly
     * rebuilds the list instead of appending duplicate groups.
     */
    public void setupList() {
        if (mGridListView == null) {
            return;
        }

        mGridListView.clearAllChild();
        // The returned group id is the parent passed to addItem for the two fixed rows.
        int supportAndFeedback = mGridListView.addHeaderGroup(mContext.getResources().getString(R.string.qbu_helpdesk_support_and_feedback), submitHeaderId, submitItemId, ticketDefaultConfig, mContext.getResources().getString(R.string.qbu_helpdesk_support_and_feedback));
        // The Integer payloads 10 and 11 are the values QHL_HelpdeskFrag.onClickProcess checks to
        // choose report-problem or provide-feedback.
        mGridListView.addItem(mContext.getResources().getString(R.string.qbu_helpdesk_report_problem), Integer.valueOf(10), ticketDefaultConfig, supportAndFeedback);
        mGridListView.addItem(mContext.getResources().getString(R.string.qbu_helpdesk_provide_feedback), Integer.valueOf(11), ticketDefaultConfig, supportAndFeedback);
        if (ticketList != null && ticketList.size() > 0) {
            // The tickets group passes an empty first argument. Its text goes only in the last
            // argument, unlike the first group, which passes the same string in both places.
            int myTicket = mGridListView.addHeaderGroup("", myTicketsHeadId, myTicketsItemId, ticketDefaultConfig, mContext.getResources().getString(R.string.qbu_helpdesk_my_support_tickets));
            for (Ticket ticket : ticketList) {
                mGridListView.addItem(ticket.title, ticket, ticketDefaultConfig, myTicket);
            }
        } else {
            // With no tickets, the tickets group is left out entirely and only the support rows
            // remain.
            DebugLog.log("ticketList = " + ticketList);
        }

        // A single notify after the rebuild, so the view redraws once with all the groups.
        mGridListView.notifyDataSetChanged();
    }

    /**
     * The match is exact and case-sensitive. For example, "Reply Received" maps to the in-progress
     * label, "Waiting Customer" maps to the reply-received label, and "resolved" in lower case
     * falls through to the empty string. Null or empty input also gives the empty string.
     */
    public static String convertTicketStatus(Context context, String status) {
        if (TextUtils.isEmpty(status)) {
            return "";
        } else {
            switch (status) {
                case "Resolved":
                    return context.getResources().getString(R.string.qbu_helpdesk_resolved);
                case "Closed":
                    return context.getResources().getString(R.string.qbu_helpdesk_closed);
                case "New":
                    return context.getResources().getString(R.string.qbu_helpdesk_new);
                case "Waiting Customer":
                    return context.getResources().getString(R.string.qbu_helpdesk_reply_received);
                case "In Progress":
                case "Escalated":
                case "Appointment":
                case "Repairing":
                case "Attention":
                case "Reply Received":
                    return context.getResources().getString(R.string.qbu_helpdesk_in_progress);
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * Gives the background drawable id for a status badge. Null, empty, "New" and any unknown
     * status all get the open background. "Resolved" and "Closed" get the close background, and
     * the in-progress statuses get the in-process background.
     */
    public static int convertTicketStatusBgColor(String status) {
        if (TextUtils.isEmpty(status)) {
            return R.drawable.qhl_bg_helpdesk_status_open;
        } else {
            switch (status) {
                case "Resolved":
                case "Closed":
                    return R.drawable.qhl_bg_helpdesk_status_close;
                case "Waiting Customer":
                case "In Progress":
                case "Escalated":
                case "Appointment":
                case "Repairing":
                case "Attention":
                case "Reply Received":
                    return R.drawable.qhl_bg_helpdesk_status_in_process;
                default:
                    return R.drawable.qhl_bg_helpdesk_status_open;
            }
        }
    }

    @Override
    public void onHeaderClick(int position, Object object) {

    }

    @Override
    public void onItemClick(int position, Object object) {

    }

    @Override
    public void OnItemInfoClick(int position, View view, Object object) {

    }

    @Override
    public void onImageLoadingRequest(int position, ImageView imageView, Object object) {

    }

    /**
     * Header row holder. Non-String data leaves the title as it was. An empty String hides the
     * title with GONE, so the header takes no space.
     */
    public static class HelpRequestHeader extends QBU_BaseViewHolder {
        public Context context;
        public TextView tvTitile;

        public HelpRequestHeader(View itemView){
            super(itemView);
            context = itemView.getContext();
        }

        @Override
        protected void bindView(View itemView){
            tvTitile = itemView.findViewById(R.id.tv_help_request_header);
        }

        @Override
        public void extraDataBind(Object data) {
            try {
                if (data != null && data instanceof String) {
                    String header = (String)data;
                    if (!TextUtils.isEmpty(header)) {
                        tvTitile.setText(header);
                        tvTitile.setVisibility(View.VISIBLE);
                    } else {
                        tvTitile.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * mTittle and mInfoIcon are not declared here, so they are fields inherited from
     * QBU_BaseViewHolder and are assigned in bindView.
     */
    public static class SubmitTicketItem extends QBU_BaseViewHolder{

        public Context context;

        public SubmitTicketItem(View itemView){
            super(itemView);
            context = itemView.getContext();
        }

        @Override
        protected void bindView(View itemView){
            mTittle = itemView.findViewById(R.id.qbu_tv_help_request_submit_ticket);
            mInfoIcon=itemView.findViewById(R.id.qbu_iv_help_request_submit_more_info);
        }

        @Override
        public void extraDataBind(Object data) {
            try {
                if (data != null && data instanceof String) {
                    mTittle.setText(data.toString());
                }
            } catch (Exception e) {
               DebugLog.log(e);
            }
        }
    }

    /**
     * Row holder for one Ticket. It fills the title, content, status badge and a formatted date.
     */
    public static class MyTicketItem extends QBU_BaseViewHolder{

        public Context context;
        public TextView tvTitile;
        public TextView tvDateTime;
        public TextView tvContent;
        public TextView tvStatus;

        public MyTicketItem(View itemView){
            super(itemView);
            context = itemView.getContext();
        }

        @Override
        protected void bindView(View itemView){
            tvTitile = itemView.findViewById(R.id.qbu_tv_help_request_my_ticket_first);
            tvDateTime = itemView.findViewById(R.id.qbu_tv_help_request_my_ticket_second);
            tvContent = itemView.findViewById(R.id.qbu_tv_help_request_my_ticket_third);
            tvStatus = itemView.findViewById(R.id.qbu_b_help_request_status);
            mInfoIcon = itemView.findViewById(R.id.qbu_iv_help_request_my_ticket_more_info);
        }

        @Override
        public void extraDataBind(Object data) {
            try {
                if (data != null && data instanceof Ticket) {
                    Ticket ticket = (Ticket)data;
                    tvTitile.setText(ticket.title);
                    tvContent.setText(ticket.content);
                    // The label and the background both come from the same status string, so the
                    // two always belong to the same status group.
                    tvStatus.setText(convertTicketStatus(context, ticket.status));
                    tvStatus.setBackgroundResource(convertTicketStatusBgColor(ticket.status));
                    // Expects a date, a literal T, a time to the second, and an ISO offset such as
                    // +08:00 or Z.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault());
                    // A null or badly formed dateTime throws here. The title, content and status
                    // are already set by then, and only the date text is left unset by this call.
                    Date date = sdf.parse(ticket.dateTime);
                    tvDateTime.setText(QCL_HelperUtil.translateDateToString(date, null));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Vertical linear layout manager that wraps onLayoutChildren in a try block. Any exception
     * during layout is logged, and that layout pass stops.
     */
    public static class RecyclerViewLinearLayoutManager extends LinearLayoutManager {

        public RecyclerViewLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }
}
