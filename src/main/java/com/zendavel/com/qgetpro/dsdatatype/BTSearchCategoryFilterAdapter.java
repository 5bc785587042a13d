/*
 * Backs a list of categories that shows a checkbox and a name on each row, so that ticking a row's
 * box flips that Category's selected flag. The constructor copies the caller's entries into its
 * own list, but the Category objects themselves are shared, so selections made in the list are
 * visible to whoever passed them in. Rows are recycled through a ViewHolder kept in each row
 * view's tag, and each holder registers itself once as its checkbox's listener.
 */
package com.zendavel.com.qgetpro.dsdatatype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zendavel.com.qgetpro.R;

import java.util.ArrayList;
import java.util.List;

public class BTSearchCategoryFilterAdapter extends BaseAdapter {

    private final List<Category> mListCategory = new ArrayList<Category>();
    private final Context mContext;

    public BTSearchCategoryFilterAdapter(Context context, List<Category> listCategory) {
        super();
        mContext = context;
        mListCategory.addAll(listCategory);
    }

    @Override
    public int getCount() {
        return (mListCategory == null) ? 0 : mListCategory.size();
    }

    @Override
    public Object getItem(int position) {
        return mListCategory.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Category category = mListCategory.get(position);
        
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_category, null);
            // Creates a ViewHolder and store references to the two children views.
            holder = new ViewHolder(convertView);
            // Keeping the holder on the view lets the else branch reuse it when the row is
            // recycled, without looking up the children again.
            convertView.setTag(holder);
        } else  {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The tag must be set before setChecked: setChecked can fire onCheckedChanged, which reads
        // the tag, so setting it later would write this row's state into the Category that the
        // recycled view showed before.
        holder.cbCategory.setTag(category);
        holder.tvCategory.setText(category.getCategoryName());
        holder.cbCategory.setChecked(category.isSelected());
        
        return convertView;
    }

    class ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private final CheckBox cbCategory;
        private final TextView tvCategory;

        ViewHolder(View view) {
            cbCategory = (CheckBox) view.findViewById(R.id.cbCategory);
            tvCategory = (TextView) view.findViewById(R.id.tvCategory);
            cbCategory.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The category comes from the checkbox tag, not from a position, so it follows
            // whatever getView last bound to this recycled row.
            Category category = (Category) ((CheckBox)buttonView).getTag();
            category.setIsSelected(isChecked);
        }
    }
}
