/*
 * A grid and list view from the base UI library whose vertical item decoration is swapped for one
 * that overrides nothing. RecyclerView's default ItemDecoration draws nothing and gives zero
 * offsets, so rows get no divider lines and no extra spacing. The three constructors only forward
 * to the parent's.
 */
package com.zendavel.helpdesk.base.basic;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.widget.recycleview.gridlsitview.QBU_HeaderGridListViewV2;

public class QBU_NoDividerGridListView extends QBU_HeaderGridListViewV2 {
    public QBU_NoDividerGridListView(Context context) {
        super(context);
    }

    public QBU_NoDividerGridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_NoDividerGridListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * create list view item divider
     */
    @Override
    protected RecyclerView.ItemDecoration createVerticalItemDecorator() {
        // A new decorator is built on each call; since it keeps no state, sharing one would behave
        // the same.
        return new ListItemDecorator();
    }

    /**
     * Decorator that draws no divider
     */
    private static class ListItemDecorator extends RecyclerView.ItemDecoration {

    }
}
