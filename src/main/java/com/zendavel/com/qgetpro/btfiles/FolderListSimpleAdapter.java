/*
 * Shows folders as rows with an icon, a name and a checkbox, so the user can either open a folder
 * or pick it as the upload target. Tapping a row, only when a network is available, adds "/name"
 * to the selector's current path segments and sends an empty message 0 to its mHandlerInit.
 * Checking a box joins those segments plus "/name" and stores the result as the upload folder
 * path. Unchecking clears the path to "". Rows are read by position from mFolderList, not from the
 * maps given to SimpleAdapter.
 */
package com.zendavel.com.qgetpro.btfiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendavel.com.qgetpro.R;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FolderListSimpleAdapter extends SimpleAdapter {

    /**
     * Item whose box was last checked, or null when none is checked; every other row is drawn
     * unchecked.
     */
    private FileItem mCurrentFolderItem;
    /**
     * Read by position in getView and in both click handlers, so its order must match the rows the
     * list shows.
     */
    private ArrayList<FileItem> mFolderList;
    private UploadFolderSelector mUploadBtFileFolderSelector;
    private Context mContext;

    private LayoutInflater mInflater = null;

    public FolderListSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, UploadFolderSelector obj, ArrayList<FileItem> folderList) {
        super(context, data, resource, from, to);
        mContext = context;
        mFolderList = folderList;
        mUploadBtFileFolderSelector = obj;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Row views are recycled, so the listeners and the checkbox state are reset on every call, and
     * both handlers capture this call's position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.folder_listview_item, null);
        }
        // A new listener replaces the one left from the view's earlier position, so a recycled row
        // opens its current folder.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (QCL_NetworkCheck.networkIsAvailable(mContext)) {
                    FileItem iu = mFolderList.get(position);
                    DebugLog.log("on clicked: " + iu.getName());
                    DebugLog.log("on clicked: " + iu.getName());
                    mUploadBtFileFolderSelector.getCurrentFolderPath().add("/" + iu.getName());
                    mUploadBtFileFolderSelector.mHandlerInit.sendEmptyMessage(0);
                }
            }
        });
        TextView title = (TextView) convertView.findViewById(R.id.ItemTitle);
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.ServerChecked);
        ImageView imageitem = (ImageView) convertView.findViewById(R.id.FolderItemImage);
        // The ".." row gets the back icon, but a tap still adds it as the segment "/..".
        if (mFolderList.get(position).getName().equals("..")) {
            imageitem.setImageResource(R.drawable.qbu_ic_filetype_back);
        } else {
            imageitem.setImageResource(R.drawable.qbu_ic_filetype_folder);
        }
        title.setText(mFolderList.get(position).getName());
        // The checked row is found through indexOf, which compares items with equals.
        if ((mCurrentFolderItem != null) && (mFolderList.indexOf(mCurrentFolderItem) == position)) {
            cb.setChecked(true);
        } else {
            String path = mUploadBtFileFolderSelector.getUploadFolderPath();
            if (path.equals("")) {
                path = "";
                Iterator<String> it = mUploadBtFileFolderSelector.getCurrentFolderPath().iterator();
                while (it.hasNext()) {
                    path = path + it.next();
                }
                path = path + "/" + mFolderList.get(position).getName();
                cb.setChecked(false);
            } else {
                cb.setChecked(false);
            }
        }
        // By the time onClick runs, the CheckBox has already toggled, so isChecked gives the new
        // state.
        cb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DebugLog.log("button clicked: " + mFolderList.get(position).getName());
                boolean isChecked = ((CheckBox) v).isChecked();
                if (isChecked) {
                    mCurrentFolderItem = mFolderList.get(position);
                    String path = "";
                    Iterator<String> it = mUploadBtFileFolderSelector.getCurrentFolderPath().iterator();
                    while (it.hasNext()) {
                        path = path + it.next();
                    }
                    // Each segment starts with "/", so the segments ["/Download", "/Music"] and
                    // the item "Rock" give "/Download/Music/Rock".
                    path = path + "/" + mCurrentFolderItem.getName();
                    mUploadBtFileFolderSelector.setUploadFolderPath(path);
                } else {
                    mCurrentFolderItem = null;
                    mUploadBtFileFolderSelector.setUploadFolderPath("");
                }
                // Redrawing clears the box on the previously checked row, so at most one row stays
                // checked.
                FolderListSimpleAdapter.this.notifyDataSetChanged();
            }
        });
        return (convertView);
    }
}
