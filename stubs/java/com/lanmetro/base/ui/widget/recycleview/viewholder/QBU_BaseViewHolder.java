// Replacement for the maker's base UI library (not served by any registry): the row holder of
// QBU_HeaderGridListViewV2. The subclass finds its views in bindView and fills them in
// extraDataBind; the base shows the row's name in mTittle and reports taps on mInfoIcon.
package com.lanmetro.base.ui.widget.recycleview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class QBU_BaseViewHolder extends RecyclerView.ViewHolder {

    protected TextView mTittle = null;
    protected ImageView mInfoIcon = null;
    /** A picture the list's image-loading listener is asked to fill, when the holder has one. */
    protected ImageView mImage = null;
    private boolean mViewsBound = false;

    public QBU_BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** Finds the row's views; by default a row that is a single TextView is the title. */
    protected void bindView(View itemView) {
        if (itemView instanceof TextView) {
            mTittle = (TextView) itemView;
        }
    }

    /** Fills the row from its data; by default text data goes in the title. */
    public void extraDataBind(Object data) {
        if (mTittle != null && data instanceof CharSequence) {
            mTittle.setText((CharSequence) data);
        }
    }

    /** Finds the holder's views once (after the subclass is fully built), then shows the row. */
    public void bind(String name, Object data) {
        if (!mViewsBound) {
            bindView(itemView);
            mViewsBound = true;
        }
        if (mTittle != null && name != null) {
            mTittle.setText(name);
        }
        extraDataBind(data);
    }

    public ImageView getInfoIcon() {
        return mInfoIcon;
    }

    public ImageView getImage() {
        return mImage;
    }
}
