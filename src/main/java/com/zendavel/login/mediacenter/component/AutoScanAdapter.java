/*
 * Supplies list rows for discovered QCL_Server entries, each an inflated AutoScanListItem showing
 * the server's name, host and model icon. The adapter reads the caller's list directly, so the row
 * count and contents follow that list. A Handler given to setClickItemNotifyHandler is passed to
 * each row when it is bound, and rows report taps through it.
 */
package com.zendavel.login.mediacenter.component;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendavel.com.qgetpro.R;
import com.lanmetro.base.wrapper.utility.QBW_ServerDisplayHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class AutoScanAdapter extends BaseAdapter{
	private ArrayList<QCL_Server> serverlist;
	private Context context;
    private LayoutInflater mInflater;
    private Handler mClickItemNotifyHandler = null;

	public AutoScanAdapter(Context context, ArrayList<QCL_Server> data){
		this.context = context;
		this.serverlist = data;

        mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AutoScanListItem popularList;
		// A recycled row is reused and only rebound below. A new row is inflated from the layout,
		// whose root must be an AutoScanListItem for the cast to hold.
		if (convertView == null) {             
			popularList = (AutoScanListItem)mInflater.inflate(R.layout.qnap_login_listview_item_autoscan, null);
		} else {          	
			popularList = (AutoScanListItem)convertView;         
		}  
		if (popularList != null) {
			popularList.setPosition(position);
			popularList.setServerName(serverlist.get(position).getName());
			popularList.setServerHost(serverlist.get(position).getHost());
            popularList.setClickItemNotifyHandler(mClickItemNotifyHandler);

            int iconResourceId = QBW_ServerDisplayHelper.getImageIdFromModelName(serverlist.get(position).getModelName());
            // When the model name maps to the unknown icon, the display model name gets a second
            // try. If that also fails, the unknown icon stays.
            if(iconResourceId==R.drawable.ic_nas_unknown)
                iconResourceId = QBW_ServerDisplayHelper.getImageIdFromModelName(serverlist.get(position).getDisplayModelName());
            popularList.setImageResource(iconResourceId);
		}     
		return popularList; 
	}
	@Override
	public int getCount() {
		return serverlist.size();
	}
	@Override
	public Object getItem(int arg0) {
		return serverlist.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

    /**
     * Rows pick up the handler only when getView next binds them, so rows already on screen keep
     * the old one until they are redrawn.
     */
    public void setClickItemNotifyHandler(Handler mHandler)
    {
        mClickItemNotifyHandler = mHandler;
    }
}
