// Replacement for the maker's base UI library (not served by any registry): a RecyclerView list of
// groups, each with an optional header row and its item rows. Row kinds are registered as (holder
// class, layout) pairs; a view-mode mapping picks the pair for list or grid display.
package com.lanmetro.base.ui.widget.recycleview.gridlsitview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.widget.recycleview.QBU_DisplayConfig;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class QBU_HeaderGridListViewV2 extends QBU_RecycleView {

    public static final int DISPLAY_MODE_GRID = 0;
    public static final int DISPLAY_MODE_LIST = 1;

    public interface OnHeaderClickListener {
        void onHeaderClick(int position, Object data);
    }

    private static class LayoutPair {
        final Class<? extends QBU_BaseViewHolder> holder;
        final int layout;

        LayoutPair(Class<? extends QBU_BaseViewHolder> holder, int layout) {
            this.holder = holder;
            this.layout = layout;
        }
    }

    private static class Row {
        final boolean header;
        final int mapping;
        final String name;
        final Object data;
        final QBU_DisplayConfig config;
        final long id;

        Row(boolean header, int mapping, String name, Object data, QBU_DisplayConfig config, long id) {
            this.header = header;
            this.mapping = mapping;
            this.name = name;
            this.data = data;
            this.config = config;
            this.id = id;
        }
    }

    private static class Group {
        Row headerRow;
        int itemMapping;
        QBU_DisplayConfig config;
        final ArrayList<Row> items = new ArrayList<>();
    }

    private final ArrayList<LayoutPair> mLayoutPairs = new ArrayList<>();
    private final ArrayList<int[]> mModeMappings = new ArrayList<>();
    private final ArrayList<Group> mGroups = new ArrayList<>();
    private final ArrayList<Row> mRows = new ArrayList<>();
    private int mDisplayMode = DISPLAY_MODE_LIST;
    private boolean mHasStableIds = false;
    private long mNextId = 1;
    private OnHeaderClickListener mOnHeaderClickListener = null;
    private Adapter mAdapter = null;

    public QBU_HeaderGridListViewV2(Context context) {
        super(context);
    }

    public QBU_HeaderGridListViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_HeaderGridListViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Registers a row kind; returns its view type. */
    public int registerLayoutPair(Class<? extends QBU_BaseViewHolder> holderClass, int layoutResId) {
        mLayoutPairs.add(new LayoutPair(holderClass, layoutResId));
        return mLayoutPairs.size() - 1;
    }

    /** Maps the row kinds used in list and in grid display; returns the mapping id for the groups. */
    public int registerViewModeLayoutMapping(int listViewType, int gridViewType) {
        mModeMappings.add(new int[]{listViewType, gridViewType});
        return mModeMappings.size() - 1;
    }

    public void setDisPlayMode(int displayMode) {
        mDisplayMode = displayMode;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setHasStableId(boolean hasStableIds) {
        mHasStableIds = hasStableIds;
        if (mAdapter != null && !mAdapter.hasObservers()) {
            mAdapter.setHasStableIds(hasStableIds);
        }
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    /** Sets up the adapter, a vertical layout (until one is set) and the row divider. */
    public void prepare() {
        mAdapter = new Adapter();
        mAdapter.setHasStableIds(mHasStableIds);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext()));
        }
        RecyclerView.ItemDecoration decoration = createVerticalItemDecorator();
        if (decoration != null) {
            addItemDecoration(decoration);
        }
        setAdapter(mAdapter);
    }

    /** The divider drawn under rows whose display config asks for one. */
    protected RecyclerView.ItemDecoration createVerticalItemDecorator() {
        return new DividerDecoration();
    }

    /** Adds a group with a header row; returns the group id for addItem. */
    public int addHeaderGroup(String title, int headerMapping, int itemMapping, QBU_DisplayConfig config, String headerData) {
        Group group = new Group();
        group.headerRow = new Row(true, headerMapping, title, headerData != null ? headerData : title, config, mNextId++);
        group.itemMapping = itemMapping;
        group.config = config;
        mGroups.add(group);
        return mGroups.size() - 1;
    }

    /** Adds a group without a header row; returns the group id for addItem. */
    public int addHeaderGroup(String title, int itemMapping, QBU_DisplayConfig config, String headerData) {
        Group group = new Group();
        group.itemMapping = itemMapping;
        group.config = config;
        mGroups.add(group);
        return mGroups.size() - 1;
    }

    public void addItem(String name, Object data, QBU_DisplayConfig config, int groupId) {
        if (groupId < 0 || groupId >= mGroups.size()) {
            DebugLog.log("QBU_HeaderGridListViewV2: no group " + groupId);
            return;
        }
        Group group = mGroups.get(groupId);
        group.items.add(new Row(false, group.itemMapping, name, data, config != null ? config : group.config, mNextId++));
    }

    /** Removes every group and row; the registered row kinds stay. */
    public void clearAll() {
        mGroups.clear();
        mRows.clear();
    }

    /** Removes every group and row, for a list that is filled again. */
    public void clearAllChild() {
        clearAll();
    }

    public void notifyDataSetChanged() {
        mRows.clear();
        for (Group group : mGroups) {
            if (group.headerRow != null) {
                mRows.add(group.headerRow);
            }
            mRows.addAll(group.items);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private int viewTypeOf(Row row) {
        if (row.mapping < 0 || row.mapping >= mModeMappings.size()) {
            return row.mapping;
        }
        int[] mapping = mModeMappings.get(row.mapping);
        return mDisplayMode == DISPLAY_MODE_GRID ? mapping[1] : mapping[0];
    }

    private class Adapter extends RecyclerView.Adapter<QBU_BaseViewHolder> {
        @Override
        public int getItemCount() {
            return mRows.size();
        }

        @Override
        public long getItemId(int position) {
            return mRows.get(position).id;
        }

        @Override
        public int getItemViewType(int position) {
            return viewTypeOf(mRows.get(position));
        }

        @NonNull
        @Override
        public QBU_BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutPair pair = mLayoutPairs.get(viewType);
            View view = LayoutInflater.from(parent.getContext()).inflate(pair.layout, parent, false);
            try {
                Constructor<? extends QBU_BaseViewHolder> constructor = pair.holder.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                return constructor.newInstance(view);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create " + pair.holder.getName(), e);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final QBU_BaseViewHolder holder, int position) {
            final Row row = mRows.get(position);
            holder.bind(row.name, row.data);
            holder.itemView.setSelected(row.config != null && row.config.selected);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int at = holder.getAdapterPosition();
                    if (row.header) {
                        if (mOnHeaderClickListener != null) {
                            mOnHeaderClickListener.onHeaderClick(at, row.data);
                        }
                    } else if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(at, row.data);
                    }
                }
            });
            if (holder.getInfoIcon() != null) {
                holder.getInfoIcon().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemInfoClickListener != null) {
                            mOnItemInfoClickListener.OnItemInfoClick(holder.getAdapterPosition(), v, row.data);
                        }
                    }
                });
            }
            if (holder.getImage() != null && mOnImageLoadingListener != null) {
                mOnImageLoadingListener.onImageLoadingRequest(position, holder.getImage(), row.data);
            }
        }
    }

    /** Draws a thin line under each row whose display config has showDivider. */
    private class DividerDecoration extends RecyclerView.ItemDecoration {
        private final Paint mPaint = new Paint();

        DividerDecoration() {
            mPaint.setColor(0x1F000000);
            mPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        }

        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position == NO_POSITION || position >= mRows.size()) {
                    continue;
                }
                Row row = mRows.get(position);
                if (!row.header && row.config != null && row.config.showDivider) {
                    float y = child.getBottom();
                    canvas.drawLine(child.getLeft(), y, child.getRight(), y, mPaint);
                }
            }
        }
    }
}
