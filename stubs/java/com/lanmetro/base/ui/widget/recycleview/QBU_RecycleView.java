// Replacement for the maker's base UI library (not served by any registry): a RecyclerView with the
// row listeners (row click, info-icon click, image loading) its lists report to.
package com.lanmetro.base.ui.widget.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class QBU_RecycleView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(int position, Object data);
    }

    public interface OnItemInfoClickListener {
        void OnItemInfoClick(int position, View view, Object data);
    }

    public interface OnImageLoadingListener {
        void onImageLoadingRequest(int position, ImageView imageView, Object data);
    }

    protected OnItemClickListener mOnItemClickListener = null;
    protected OnItemInfoClickListener mOnItemInfoClickListener = null;
    protected OnImageLoadingListener mOnImageLoadingListener = null;

    public QBU_RecycleView(Context context) {
        super(context);
    }

    public QBU_RecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_RecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemInfoClickListener(OnItemInfoClickListener listener) {
        mOnItemInfoClickListener = listener;
    }

    public void setOnImageLoadingListener(OnImageLoadingListener listener) {
        mOnImageLoadingListener = listener;
    }
}
