/*
 * Keeps the list of attachments picked for a ticket and shows them as file-name rows in a grid
 * list view. The constructor configures the view once (stable ids, no item animator, display mode
 * 1, a vertical layout manager that logs layout errors) and registers the AttachmentItem row
 * layout, keeping the resulting group id. Callers add or remove items and then call setupList,
 * which rebuilds the whole view under one header group. List changes become visible only after
 * setupList. AttachmentItem binds each row's name and uses the delete image as its info icon.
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
import com.zendavel.helpdesk.base.basic.QBU_NoDividerGridListView;
import com.zendavel.helpdesk.base.basic.SubmitAttachmentItem;
import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListViewV2;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class QHL_AttachmentListHelper implements QBU_RecycleView.OnItemClickListener, QBU_RecycleView.OnImageLoadingListener, QBU_HeaderGridListViewV2.OnHeaderClickListener, QBU_RecycleView.OnItemInfoClickListener {

    /**
     * One config object is reused for the header group and for every item row.
     */
    private final QBU_DisplayConfig defaultConfig = new QBU_DisplayConfig(true, false);

    /**
     * Set once by the constructor and reused for the header group that setupList builds on each
     * call.
     */
    private int groupId = 0;
    private List<SubmitAttachmentItem> attachmentItemList;
    public Context mContext;
    private QBU_NoDividerGridListView mGridListView;

    /**
     * The listeners passed in are the ones the view uses, and this class's own empty listener
     * methods are not registered here.
     */
    public QHL_AttachmentListHelper(Context context, QBU_NoDividerGridListView gridListView, QBU_RecycleView.OnItemClickListener itemClickListener, QBU_RecycleView.OnItemInfoClickListener itemInfoClickListener) {
        mContext = context;
        mGridListView = gridListView;
        mGridListView.setHasStableId(true);
        mGridListView.prepare();
        mGridListView.setItemAnimator(null);
        mGridListView.setDisPlayMode(1);
        mGridListView.setOnItemClickListener(itemClickListener);
        mGridListView.setOnItemInfoClickListener(itemInfoClickListener);
        LinearLayoutManager llm = new RecyclerViewLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mGridListView.setLayoutManager(llm);

        // Pairs the AttachmentItem holder with the row layout. The returned view type is passed as
        // both mapping arguments, and the mapping's id becomes groupId.
        int itemViewType = mGridListView.registerLayoutPair(AttachmentItem.class, R.layout.qhl_helpdesk_attachment_item);
        groupId = mGridListView.registerViewModeLayoutMapping(itemViewType, itemViewType);

        attachmentItemList = new ArrayList<>();
    }

    public void reset() {
        // Swapping in a new empty list drops all items, but the view keeps its old rows until
        // setupList runs again.
        attachmentItemList = new ArrayList<>();
    }

    public void addAttachment(SubmitAttachmentItem item) {
        if (attachmentItemList == null) {
            attachmentItemList = new ArrayList<>();
        }
        // The display name is the last path segment, so a path /storage/log/a.txt gives a.txt. A
        // null filePath throws here, before anything is added.
        item.fileName = getUriFileName(item.filePath.getPath());
        attachmentItemList.add(item);
    }

    public void removeAttachment(SubmitAttachmentItem item) {
        if (attachmentItemList == null) return;

        // List.remove uses equals and drops only the first match, and an item that is not in the
        // list is ignored.
        attachmentItemList.remove(item);
    }

    public void setupList() {
        try {
            if (mGridListView != null) {
                // Clearing first means each call redraws the full list instead of appending to it.
                mGridListView.clearAll();

                if(attachmentItemList != null && attachmentItemList.size() > 0) {
                    DebugLog.log("attachmentItemList.size() = " + attachmentItemList.size());

                    // All items go under one header group with an empty title, and for a null or
                    // empty list no group is added at all.
                    int headerGroup = mGridListView.addHeaderGroup("", groupId, defaultConfig,null);
                    // for Items
                    for (SubmitAttachmentItem item:attachmentItemList) {
                        // The file name is the row's label and the item itself is the row's data.
                        mGridListView.addItem(item.fileName, item, defaultConfig, headerGroup);
                    }
                } else {
                    DebugLog.log("attachmentItemList = " + attachmentItemList);
                }

                // refresh recycleview data
                mGridListView.notifyDataSetChanged();
                DebugLog.log("mGridListView = " + mGridListView);
                DebugLog.log("mGridListView getChildCount = " + mGridListView.getChildCount());
            }
        } catch (Exception e) {
            // Any error is logged and swallowed, which leaves the view in whatever state it had
            // reached.
            DebugLog.log(e);
        }
    }

    @Override
    public void onItemClick(int position, Object data) {

    }

    @Override
    public void OnItemInfoClick(int position, View anchor, Object dataItem) {
    }

    @Override
    public void onImageLoadingRequest(int requestID, ImageView imageView, Object dataItem) {

    }

    @Override
    public void onHeaderClick(int position, Object data) {

    }

    public static class RecyclerViewLinearLayoutManager extends LinearLayoutManager {
        public RecyclerViewLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * An exception from the base layout pass is logged instead of crashing the app, and that
         * pass is then left incomplete.
         */
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Returns the text after the last slash, or "" for null or empty input. For example,
     * docs/report.pdf gives report.pdf. docs/ gives docs, because split drops trailing empty
     * parts. A lone slash splits to an empty array, the index fails, and the catch returns "".
     */
    public static String getUriFileName(String uriString) {
        try {
            if (!TextUtils.isEmpty(uriString)) {
                String[] uris = uriString.split("/");
                return uris[uris.length - 1];
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return  "";
    }

    /**
     * Holder for one attachment row. It keeps the row's context and finds its name text and delete
     * image when bound.
     */
    public static class AttachmentItem extends QBU_BaseViewHolder {
        public Context context;
        public TextView tvTitile;

        public AttachmentItem(View v) {
            super(v);
            context = v.getContext();
        }

        @Override
        protected void bindView(View root) {
            tvTitile = root.findViewById(R.id.qbu_tv_attachment_filename);
            // The delete image is stored in mInfoIcon, the base holder's info-icon field.
            mInfoIcon = root.findViewById(R.id.qbu_iv_attachment_delete);
        }

        @Override
        public void extraDataBind(Object item) {
            try {
                // A null item or an item of another type leaves the row's text as it was.
                if(item == null || !(item instanceof SubmitAttachmentItem))
                    return;

                SubmitAttachmentItem data = (SubmitAttachmentItem) item;
                tvTitile.setText(data.fileName);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }
}
