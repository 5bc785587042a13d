/*
 * Server-search screen built on QBW_SearchNas that supplies this app's edit page, about page and
 * banner icon, and opens the server edit screen either prefilled with a found server or empty for
 * manual entry. The edit screen's outcome is relayed: on result code 100, RESULT_OK or 1 this
 * screen returns the same code to its own caller and finishes, so the caller sees the edit result
 * directly. mInstance keeps a static reference to the most recently created instance.
 */
package com.zendavel.login.servermanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.about.AboutQgetWithCommActivity;
import com.lanmetro.base.wrapper.searchnas.QBW_SearchNas;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class SearchNasActivity extends QBW_SearchNas
{
    private Context mContext = this;
    /**
     * The two request codes tell onActivityResult which launch path returned; both are handled the
     * same way there.
     */
    public final static int REQUESTCODE_ADDSERVERFROMSERVERSEARCH = 0;
    public final static int REQUESTCODE_ADDSERVERMANUALLY = 1;
    public final static int RESULT_JUMP_TO_ADDMANUALLY = 2;
    public static SearchNasActivity mInstance = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mInstance = this;
    }

    @Override
    protected void goToEditNASPage(QCL_Server serverInfo)
    {
        // getServerEditPageClass here always returns LoginEditServer.class, so the null check
        // passes and an edit screen is always opened.
        Class<?> classEditNasPage = getServerEditPageClass();
        if(classEditNasPage != null) {
            // A non-null server means a search result was picked; null means the user chose to add
            // a server by hand, and the intent action string records which path was taken.
            if (serverInfo != null) {
                Intent intentAddDeviceActivity = LoginEditServer.createIntent(mContext, serverInfo, true,0);
                intentAddDeviceActivity.setAction("addserverfromserversearch");
                startActivityForResult(intentAddDeviceActivity, REQUESTCODE_ADDSERVERFROMSERVERSEARCH);
            } else {
                Intent intentAddDeviceActivity = LoginEditServer.createIntent(mContext, null, true,0);
                intentAddDeviceActivity.setAction("addservermanually");
                startActivityForResult(intentAddDeviceActivity, REQUESTCODE_ADDSERVERMANUALLY);
            }
        }
    }

    @Override
    protected Class<?> getServerEditPageClass()
    {
        return LoginEditServer.class;
    }

    @Override
    protected Class<?> getAboutPageClass()
    {
        return AboutQgetWithCommActivity.class;
    }

    @Override
    protected int getIDimgIcon() {
        return R.drawable.banner_logo;
    }

    @Override
    protected int getServerStateBackground() {
        return 0;
    }

    @Override
    protected int getBottomBottonStateBackground() {
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == REQUESTCODE_ADDSERVERFROMSERVERSEARCH || requestCode == REQUESTCODE_ADDSERVERMANUALLY)
        {
            // RESULT_CANCELED (0) and any code other than 100, RESULT_OK (-1) or 1 leave this
            // screen open, so the user stays on the search list.
            if(resultCode!=RESULT_CANCELED)
            {
                if (resultCode == 100)
                {
                    // Code 100 is passed on without the returned data, unlike the other two codes.
                    setResult(100);
                    finish();
                } else if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else if (resultCode == 1)
                {
                    setResult(1, data);
                    finish();
                }
            }
        }
    }
}
