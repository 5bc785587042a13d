/*
 * Row view for one scanned server that shows its name, host and icon and reports taps to a
 * Handler. Child views are looked up lazily on the first setServerName or setServerHost call,
 * because they only exist after the layout has been inflated. setImageResource relies on that
 * lookup having already run. A click sends a Message whose arg1 is the row position, and touches
 * switch the background between pressed and normal colors.
 */
package com.zendavel.login.mediacenter.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.com.qgetpro.R;

public class AutoScanListItem extends LinearLayout {
    private TextView tv_name_autoscan;
    private TextView tv_hostip;
    private int position;
    private ImageView iconView = null;

    private View previousTouchItemView;
    private Handler mClickItemNotifyHandler = null;
	
	public AutoScanListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Also attaches the click and touch listeners, so a row gets them only once a name or host has
	 * been set.
	 */
	private void init() {
		tv_name_autoscan = (TextView)findViewById(R.id.tv_name_autoscan);
		tv_hostip = (TextView)findViewById(R.id.tv_hostip);
		this.setOnClickListener(onClickEvent);
		this.setOnTouchListener(new ItemOnTouchListener());
        iconView = (ImageView)findViewById(R.id.iv_icon_autoscan);
	}
	public void setPosition(int position) {       
        this.position = position;
	}
	
	public void setServerName(String servername){
		if(tv_name_autoscan == null){
			init();
		}
		tv_name_autoscan.setText(servername);
	}
	
	public void setServerHost(String serverhostip){
		if(tv_hostip == null){
			init();
		}
		tv_hostip.setText(serverhostip);
	}

    public void setClickItemNotifyHandler(Handler clickHandler)
    {
        mClickItemNotifyHandler = clickHandler;
    }

	public void setImageResource(int resid) {
        iconView.setImageResource(resid);
	}

    private OnClickListener onClickEvent = new View.OnClickListener() {
    	
        public void onClick(View view) {
            if(mClickItemNotifyHandler != null) {
                Message msg = Message.obtain();
                if(msg != null) {
                    // The receiver reads the row index from arg1, which the adapter sets through
                    // setPosition.
                    msg.arg1 = position;
                    mClickItemNotifyHandler.sendMessage(msg);
                }
            }
        }
    };
    class ItemOnTouchListener implements OnTouchListener{
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					AutoScanListItem.this.setBackgroundColor(getResources().getColor(com.zendavel.nasapi.R.drawable.transferItemBackgroundColor_press));
					previousTouchItemView = AutoScanListItem.this;
					break;
				default:
					previousTouchItemView.setBackgroundColor(getResources().getColor(com.zendavel.nasapi.R.drawable.transferItemBackgroundColor));
					AutoScanListItem.this.setBackgroundColor(getResources().getColor(com.zendavel.nasapi.R.drawable.transferItemBackgroundColor));
					break;
			}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the color change.
				return false;
		}
    }
}
