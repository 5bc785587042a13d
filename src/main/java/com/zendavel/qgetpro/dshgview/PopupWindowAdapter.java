/*
 * Adapter that shows a list of strings as text rows in a popup. It reuses recycled views through a
 * holder tag, and the type string chooses the text color.
 */
package com.zendavel.qgetpro.dshgview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendavel.com.qgetpro.R;

import java.util.ArrayList;

public class PopupWindowAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mList = new ArrayList<String>();
	private String mType;

	public PopupWindowAdapter(Context context, ArrayList<String> list, String type) {
		mContext = context;
		// The caller's list object is kept itself, so the adapter shows whatever that list holds
		// at the time.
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
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PopWindowViewTag tag = null ;
		// Inflation and the findViewById lookup run only for new views, and recycled views get
		// their holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_function_ele, null);
			tag = new PopWindowViewTag();
			convertView.setTag(tag);

			tag.item = (TextView) convertView.findViewById(R.id.content_textview);
		} else {			
			tag = (PopWindowViewTag) convertView.getTag();
		} 
		tag.item.setText(mList.get(position));

		// assign diff.text color in diff.cases
		tag.item.setTextColor(Color.BLACK);
		if (mType.equals("dsSingleItem")
				|| mType.equals("hgSingleItem"))
			tag.item.setTextColor(Color.WHITE);
		
		return convertView;
	}

	/**
	 * Static nested class, so the holder keeps no reference to an adapter instance.
	 */
	public static class PopWindowViewTag {
		TextView item;
	}
}
