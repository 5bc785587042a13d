/*
 * List adapter that shows saved servers as ServerListItem rows, each with name, host shown as IP,
 * user name and a model icon. The constructor copies the given list's entries into its own list,
 * so later changes to the caller's list do not appear in this adapter. Callers set a mode and up
 * to three Handlers; getView hands these to each row, which posts a Message carrying its position
 * in arg1 when clicked, long-clicked or when its edit button is tapped.
 */
package com.zendavel.login.servermanager;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendavel.com.qgetpro.R;
import com.lanmetro.base.wrapper.utility.QBW_ServerDisplayHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private ArrayList<QCL_Server> mArrayListServerData = new ArrayList<QCL_Server>();
    private Context mContext;
    private Handler mServerMoreEditNotifyHandler;
    private Handler mClickItemNotifyHandler;
    private Handler mLongClickItemNotifyHandler;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;
    /**
     * Defaults to edit mode, so rows show the edit button and send long-click and edit messages
     * unless setMode(MODE_NORMAL) is called; setMode itself does not redraw rows already shown.
     */
    private int mMode = MODE_EDIT;

    public ServerListAdapter(Context context, ArrayList<QCL_Server> arrayServerData) {
        mContext = context;

        // A null list throws NullPointerException here; an empty list gives an adapter with no
        // rows.
        for(int i = 0;i<arrayServerData.size();i++)
        {
            mArrayListServerData.add(arrayServerData.get(i));
        }

        mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    public void setMode(int mode)
    {
        mMode = mode;
    }

    public void setServerMoreEditNotifyHandler(Handler serverMoreEditNotifyHandler)
    {
        mServerMoreEditNotifyHandler = serverMoreEditNotifyHandler;
    }

    public void setClickItemNotifyHandler(Handler clickHandler)
    {
        mClickItemNotifyHandler = clickHandler;
    }

    public void setLongClickItemNotifyHandler(Handler longClickHandler)
    {
        mLongClickItemNotifyHandler = longClickHandler;
    }

    @Override
    public int getCount() {
        return mArrayListServerData.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayListServerData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the ID, so IDs shift when entries are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ServerListItem serverListItem = null;

        // A position past the end of the list returns null instead of a row.
        if(mArrayListServerData.size()>position)
        {
            QCL_Server serverData = mArrayListServerData.get(position);
            if(convertView == null)
            {
                // The layout's root must be a ServerListItem, or this cast throws
                // ClassCastException.
                serverListItem = (ServerListItem)mInflater.inflate(R.layout.widget_server_item, null, false);
            }
            else
            {
                serverListItem = (ServerListItem)convertView;
            }
            // Recycled rows get their position overwritten here, so the arg1 in each posted
            // Message matches the row currently shown.
            serverListItem.position = position;
            serverListItem.setServerData(serverData);
            serverListItem.setServerName(serverData.getName());
            // The host is shown after passing through QCL_BoxServerUtil.transferHostNameToIP, so
            // the displayed text can differ from the stored host string.
            serverListItem.setServerHostIP(QCL_BoxServerUtil.transferHostNameToIP(serverData.getHost()));
            serverListItem.setServerUsername(serverData.getUsername());
            // The click handler is set in both modes; only the edit and long-click handlers depend
            // on the mode.
            serverListItem.setClickItemNotifyHandler(mClickItemNotifyHandler);

            // In normal mode the edit and long-click handlers are cleared, so a recycled row that
            // was first used in edit mode does not keep its old handlers.
            if(mMode == MODE_EDIT)
            {
                serverListItem.showEditButton(true);
                serverListItem.setLongClickItemNotifyHandler(mLongClickItemNotifyHandler);

                serverListItem.setServerMoreEditNotifyHandler(mServerMoreEditNotifyHandler);
            }
            else
            {
                serverListItem.showEditButton(false);
                serverListItem.setLongClickItemNotifyHandler(null);
                serverListItem.setServerMoreEditNotifyHandler(null);
            }

            int imageIdForNASModel = QBW_ServerDisplayHelper.getImageIdFromModelName(serverData.getModelName());

            // Fall back to the display model name when the model name gives no known icon
            if(imageIdForNASModel == com.zendavel.nasapi.R.drawable.qbu_ic_nas_unknown)
            {
                imageIdForNASModel = QBW_ServerDisplayHelper.getImageIdFromModelName(serverData.getDisplayModelName());

            }
            // Must run after the text setters above, because only they trigger the row's
            // child-view lookup that setServerModelIcon relies on.
            serverListItem.setServerModelIcon(imageIdForNASModel);
        }

        return serverListItem;
    }
}
