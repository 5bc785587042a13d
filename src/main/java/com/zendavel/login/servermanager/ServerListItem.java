/*
 * Server list row that finds its child views lazily, the first time a text or edit-button setter
 * runs, and turns taps into Handler messages. init attaches one listener to both the edit image
 * and its surrounding layout, plus click and long-click listeners on the whole row; each posts a
 * Message whose arg1 is the public position field, so the adapter must keep position current. A
 * null Handler means that event posts nothing. setServerModelIcon does not call init, so another
 * setter must run first.
 */
package com.zendavel.login.servermanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.com.qgetpro.R;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class ServerListItem extends RelativeLayout
{
    private TextView mTextViewServerName;
    private TextView mTextViewHostIp;
    private TextView mTextViewUserName;
    private ImageView mServerMoreEdit;
    private ImageView mServerModelIcon;
    private RelativeLayout mRelativeLayoutServerMoreEdit;
    private QCL_Server mServerData;
    /**
     * Set by the adapter on every bind and sent as arg1 in every message this row posts.
     */
    public int position;
    private Handler mServerMoreEditNotifyHandler;
    private Handler mClickItemNotifyHandler;
    private Handler mLongClickItemNotifyHandler;

    /**
     * No constructor looks up child views, because during inflation the children are added after
     * the constructor runs; init is deferred to the first setter call instead.
     */
    public ServerListItem(Context context)
    {
        super(context);
    }

    public ServerListItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ServerListItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private void init()
    {
        mTextViewServerName = (TextView)findViewById(R.id.textview_servername);
        mTextViewServerName.setSelected(true);
        mTextViewHostIp = (TextView)findViewById(R.id.textview_hostip);
        mTextViewHostIp.setSelected(true);
        mTextViewUserName = (TextView)findViewById(R.id.textview_username);
        mTextViewUserName.setSelected(true);
        mServerMoreEdit = (ImageView)findViewById(R.id.button_ServerMoreEdit);
        mRelativeLayoutServerMoreEdit = (RelativeLayout)findViewById(R.id.relativeLayout_ServerMoreEdit);
        // The edit image and its container are each null-checked because the layout may lack
        // either; both get the same listener, so tapping anywhere in the container counts as an
        // edit tap.
        if(mServerMoreEdit!=null)
        {
            mServerMoreEdit.setOnClickListener(serverMoreEditEvent);
        }
        if(mRelativeLayoutServerMoreEdit!=null)
        {
            mRelativeLayoutServerMoreEdit.setOnClickListener(serverMoreEditEvent);
        }
        // The row itself takes plain clicks and long clicks, which are reported through separate
        // Handlers.
        setOnClickListener(onClickEvent);
        setOnLongClickListener(onLongClickEvent);
        mServerModelIcon = (ImageView)findViewById(R.id.img_serverlogin_server);
    }

    public void setServerName(String servername)
    {
        // Each text setter checks its own view, but init looks up all views at once, so after the
        // first setter runs the others skip init.
        if(mTextViewServerName==null)
        {
            init();
        }
        mTextViewServerName.setText(servername);
    }

    public void setServerHostIP(String serverhostip)
    {
        if(mTextViewHostIp==null)
        {
            init();
        }
        mTextViewHostIp.setText(serverhostip);
    }

    public void setServerUsername(String serverusername)
    {
        if(mTextViewUserName==null)
        {
            init();
        }
        mTextViewUserName.setText(serverusername);
    }

    public void setServerData(QCL_Server mServerData) {
        this.mServerData = mServerData;
    }

    public void showEditButton(boolean show)
    {
        if(mServerMoreEdit==null)
        {
            init();
        }
        // Checked again because the layout may have no edit image even after init, in which case
        // this call does nothing.
        if(mServerMoreEdit!=null)
        {
            if(show)
            {
                mServerMoreEdit.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE rather than GONE keeps the button's space, so the row's layout does
                // not shift between modes.
                mServerMoreEdit.setVisibility(View.INVISIBLE);
            }
        }
    }

    public QCL_Server getServerData() {
        return mServerData;
    }

    private OnClickListener serverMoreEditEvent = new OnClickListener(){

        @Override
        public void onClick(View arg0) {
            if(mServerMoreEditNotifyHandler!=null)
            {
                Message msg = Message.obtain();
                // The Message is sent with only arg1 set, so receivers identify the row by
                // position alone, not by what field or view was tapped.
                if(msg!=null)
                {
                    msg.arg1 = position;
                    mServerMoreEditNotifyHandler.sendMessage(msg);
                }
            }
        }

    };

    private OnClickListener onClickEvent = new OnClickListener(){

        @Override
        public void onClick(View arg0) {
            if(mClickItemNotifyHandler!=null)
            {
                Message msg = Message.obtain();
                if(msg!=null)
                {
                    msg.arg1 = position;
                    mClickItemNotifyHandler.sendMessage(msg);
                }
            }
        }

    };

    private OnLongClickListener onLongClickEvent = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returns true, consuming the long press, only when a message was posted; with no
            // Handler the long press is reported as unhandled.
            if(mLongClickItemNotifyHandler!=null)
            {
                Message msg = Message.obtain();
                if(msg!=null)
                {
                    msg.arg1 = position;
                    mLongClickItemNotifyHandler.sendMessage(msg);
                    return true;
                }
            }

            return false;
        }
    };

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

    /**
     * Needs init to have run already; otherwise mServerModelIcon is null and this throws
     * NullPointerException.
     */
    public void setServerModelIcon(int resid)
    {
        mServerModelIcon.setImageResource(resid);
    }
}
