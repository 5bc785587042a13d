/*
 * Adapter that shows a list of strings as rows of a popup, one text view each, recycling row views
 * through a small tag holder and picking the text colour from the type string given at
 * construction.
 */
package com.zendavel.com.qgetpro.content.dshgview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendavel.com.qgetpro.R;

import java.util.ArrayList;

public class PopupWindowAdapter extends BaseAdapter{
    /**
     * Replaced in the constructor by the caller's list itself, not a copy, so the caller's later
     * changes show up here.
     */
    private ArrayList<String> mList = new ArrayList<String>();
    private Context mContext = null;
    /**
     * "dsSingleItem" or "hgSingleItem" gives white text; any other value gives black.
     */
    private String mType;

    public PopupWindowAdapter(Context context, ArrayList<String> list, String type){
        mContext = context;
        mList = list;
        mType = type;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopWindowViewTag viewtag = null;
        // A new row is inflated and its text view cached in the tag only when nothing can be
        // reused; a recycled row reuses its cached holder.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_function_ele, null);
            viewtag = new PopWindowViewTag();
            convertView.setTag(viewtag);
            viewtag.item = (TextView) convertView.findViewById(R.id.content_textview);
        }else{
            viewtag = (PopWindowViewTag) convertView.getTag();
        }
        viewtag.item.setText(mList.get(position));
        // Black is set first and then overridden, e.g. type "hgSingleItem" ends with white text.
        viewtag.item.setTextColor(Color.BLACK);
        if(mType.equals("dsSingleItem") || mType.equals("hgSingleItem"))
            viewtag.item.setTextColor(Color.WHITE);

        return convertView;
    }
    public static class PopWindowViewTag{
        TextView item;
    }
}
