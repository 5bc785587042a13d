/*
 * Builds and binds the ticket-detail list: a header group of reply records followed, when canReply
 * is true, by a single "Response" row. The constructor configures the grid list view and registers
 * two layouts, each paired with a view holder, keeping the group id that selects each one. Callers
 * clear and add records, then call setupList on the UI thread, which rebuilds every child from
 * scratch. ReplyRecordHolder renders one reply: role-based styling, HTML content in a WebView,
 * tappable attachment rows that open their link, and a formatted creation time.
 */
package com.zendavel.helpdesk.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.helpdesk.R;
import com.zendavel.helpdesk.base.basic.Attachment;
import com.zendavel.helpdesk.base.basic.QBU_NoDividerGridListView;
import com.zendavel.helpdesk.base.basic.ReplyRecord;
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

public class QHL_TicketDetailHelper implements QBU_RecycleView.OnImageLoadingListener, QBU_HeaderGridListViewV2.OnHeaderClickListener, QBU_RecycleView.OnItemInfoClickListener {
    public Context mContext;
    private QBU_NoDividerGridListView mGridListView;
    /**
     * One display config is shared by every header group and item.
     */
    private final QBU_DisplayConfig defaultConfig = new QBU_DisplayConfig(false, false);
    /**
     * Group ids come from registerViewModeLayoutMapping; the id passed to addHeaderGroup decides
     * which registered layout and holder a group uses.
     */
    private int groupId = 0;
    private int replyResponseId = 0;
    private List<ReplyRecord> replyRecordList;
    /**
     * Prepended to every reply's HTML so images shrink to the WebView width and keep their aspect
     * ratio.
     */
    public static final String HTML_FORMAT_IMG_FIT_PARENT = "<style>img{display: inline;height: auto;max-width: 100%;}</style>";
    /**
     * Read only in setupList; changes take effect on the next rebuild.
     */
    public boolean canReply = true;

    public QHL_TicketDetailHelper(Context context, QBU_NoDividerGridListView gridListView, QBU_RecycleView.OnItemClickListener mOnItemClickListener, QBU_RecycleView.OnItemInfoClickListener mOnItemInfoClickListener) {
        mContext = context;
        mGridListView = gridListView;
        mGridListView.setHasStableId(true);
        mGridListView.prepare();
        mGridListView.setItemAnimator(null);
        mGridListView.setDisPlayMode(1);
        mGridListView.setOnItemClickListener(mOnItemClickListener);
        mGridListView.setOnImageLoadingListener(this);
        mGridListView.setOnHeaderClickListener(this);
        mGridListView.setOnItemInfoClickListener(mOnItemInfoClickListener);
        // This manager logs layout exceptions instead of letting them propagate.
        mGridListView.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The reply-record layout is registered before the response layout, and each returned
        // index is mapped to its own group id.
        int startItem = mGridListView.registerLayoutPair(ReplyRecordHolder.class, R.layout.qhl_helpdesk_ticket_reply_detail_item);
        groupId = mGridListView.registerViewModeLayoutMapping(startItem, startItem);
        replyRecordList = new ArrayList<>();
        startItem = mGridListView.registerLayoutPair(ReplyResponseHolder.class, R.layout.qhl_helpdesk_reply_response_item);
        replyResponseId = mGridListView.registerViewModeLayoutMapping(startItem, startItem);
    }

    public void clearAllReplyRecord() {
        if (replyRecordList != null) {
            replyRecordList.clear();
        }
    }

    public void addReplyRecord(ReplyRecord replyRecord) {
        // Recreates the list if it is null, although the constructor already creates one.
        if (replyRecordList == null) {
            replyRecordList = new ArrayList<>();
        }
        replyRecordList.add(replyRecord);
    }

    /**
     * Example: three records with canReply true give two header groups and four items; no records
     * with canReply false leave the list empty.
     */
    public void setupList() {
        if (mGridListView == null) {
            return;
        }
        // Everything is rebuilt, so the list always mirrors replyRecordList and canReply at call
        // time.
        mGridListView.clearAllChild();
        if (replyRecordList != null && replyRecordList.size() > 0) {
            DebugLog.log("ticketList.size() = " + replyRecordList.size());
            int header = mGridListView.addHeaderGroup("", groupId, defaultConfig, "");
            for (ReplyRecord nextReplyRecord : replyRecordList) {
                // Each reply is added under the one reply header, keyed by its replyRecordId.
                mGridListView.addItem(nextReplyRecord.replyRecordId, nextReplyRecord, defaultConfig, header);
            }
        } else {
            DebugLog.log("replyRecordList = " + replyRecordList);
        }
        if (canReply) {
            int header = mGridListView.addHeaderGroup("", replyResponseId, defaultConfig, "");
            // The String data here is what the fragment's click handler treats as a reply request,
            // since it is not a ReplyRecord.
            mGridListView.addItem("Response", "Response", defaultConfig, header);
        }
        mGridListView.notifyDataSetChanged();
        DebugLog.log("mGridListView = " + mGridListView);
        DebugLog.log("mGridListView getChildCount = " + mGridListView.getChildCount());
    }

    public static class ReplyRecordHolder extends QBU_BaseViewHolder {
        public Context context;
        public View view;
        public ConstraintLayout clRole;
        public TextView tvOwner;
        public WebView wvContent;
        public LinearLayout llAttachment;
        public TextView tvDateTime;

        public ReplyRecordHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
        }

        /**
         * Looks up the views that extraDataBind fills in.
         */
        protected void bindView(View itemView) {
            view = itemView.findViewById(R.id.qbu_v_detail_margin);
            clRole = itemView.findViewById(R.id.qbu_cl_detail_reply_role);
            tvOwner = itemView.findViewById(R.id.qbu_tv_detail_owner);
            wvContent = itemView.findViewById(R.id.qbu_wv_detail_content);
            llAttachment = itemView.findViewById(R.id.qbu_ll_detail_attachment);
            tvDateTime = itemView.findViewById(R.id.qbu_tv_detail_date_time);
        }

        public void extraDataBind(Object bindObject) {
            try {
                if (bindObject != null) {
                    if (bindObject instanceof ReplyRecord) {
                        ReplyRecord replyRecord = (ReplyRecord) bindObject;
                        // A null replyRole throws here; the catch below logs it and the rest of
                        // the binding is skipped.
                        if (replyRecord.replyRole.equalsIgnoreCase("Customer")) {
                            // Customer replies show the margin view and hide the owner name; any
                            // other role shows recordOwner with the receive background.
                            view.setVisibility(View.VISIBLE);
                            tvOwner.setVisibility(View.GONE);
                            clRole.setBackground(context.getResources().getDrawable(R.drawable.qhl_helpdesk_customer_bg));
                        } else {
                            view.setVisibility(View.GONE);
                            tvOwner.setText(replyRecord.recordOwner);
                            tvOwner.setVisibility(View.VISIBLE);
                            clRole.setBackground(context.getResources().getDrawable(R.drawable.qhl_helpdesk_receive_bg));
                        }
                        // The content is loaded with a null base URL, after the image-fitting
                        // style.
                        wvContent.loadDataWithBaseURL(null, HTML_FORMAT_IMG_FIT_PARENT + replyRecord.content, "text/html", "UTF-8", null);
                        wvContent.setVerticalScrollBarEnabled(false);
                        // Zero is fully transparent, so the role background drawn behind shows
                        // through.
                        wvContent.setBackgroundColor(0);
                        // Holders are reused, so rows from the previously bound reply are removed
                        // first.
                        llAttachment.removeAllViews();
                        if (replyRecord.attachmentList != null && replyRecord.attachmentList.size() > 0) {
                            for (Attachment attachment : replyRecord.attachmentList) {
                                // The dimension becomes each attachment row's top margin, spacing
                                // the rows apart.
                                int bottom = context.getResources().getDimensionPixelSize(R.dimen.preference_item_padding_side);
                                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                lp.setMargins(0, bottom, 0, 0);
                                LayoutInflater inflater = LayoutInflater.from(context);
                                View attachmentView = inflater.inflate(R.layout.qhl_helpdesk_attachment_item, null);
                                attachmentView.setTag(attachment.attachmentId);
                                attachmentView.setLayoutParams(lp);
                                // This second setTag replaces the id set just above; the click
                                // listener depends on the tag being the Attachment.
                                attachmentView.setTag(attachment);
                                attachmentView.setOnClickListener(v -> {
                                    if (v.getTag() instanceof Attachment) {
                                        Attachment att = (Attachment) v.getTag();
                                        DebugLog.log("tag = " + att);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(att.attachmentLink));
                                        context.startActivity(intent);
                                    }
                                });
                                TextView tvName = attachmentView.findViewById(R.id.qbu_tv_attachment_filename);
                                tvName.setText(attachment.attachmentName);
                                ImageView btnDelete = attachmentView.findViewById(R.id.qbu_iv_attachment_delete);
                                // Replies are read-only here, so the delete icon is hidden.
                                btnDelete.setVisibility(View.GONE);
                                llAttachment.addView(attachmentView);
                            }
                        }
                        DebugLog.log("replyRecord.createdDate = " + replyRecord.createdDate);
                        // Uses the same ISO-style pattern with an offset as the close-date check
                        // in the fragment.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault());
                        Date date = sdf.parse(replyRecord.createdDate);
                        DebugLog.log("date = " + date);
                        tvDateTime.setText(QCL_HelperUtil.translateDateToString(date, null));
                    }
                }
            } catch (Exception e) {
                // Any failure stops the rest of this binding, so later fields keep whatever they
                // held before.
                DebugLog.log(e);
            }
        }
    }

    /**
     * The fragment passes null as the item-info listener and the constructor registers that
     * argument, not this helper, so this stays a no-op.
     */
    @Override
    public void OnItemInfoClick(int i, View itemView, Object object) {

    }

    /**
     * The helper is registered as header and image-loading listener, but both callbacks do
     * nothing.
     */
    @Override
    public void onHeaderClick(int i, Object object) {

    }

    @Override
    public void onImageLoadingRequest(int i, ImageView imageView, Object object) {

    }

    public static class RecyclerViewLinearLayoutManager extends LinearLayoutManager {
        public RecyclerViewLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // A failed layout pass is logged and abandoned instead of crashing the app.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Holder for the "Response" row; its layout alone is displayed and nothing is bound.
     */
    public static class ReplyResponseHolder extends QBU_BaseViewHolder {
        public Context context;

        public ReplyResponseHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
        }
    }
}
