/*
 * Stores login details for a server by updating its row in the settings table through the app's
 * content provider.
 */
package com.zendavel.login.onlyappmaintain;

import android.content.ContentValues;
import android.content.Context;

import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.login.interfaces.UpdateDbInterfaceForNasLoginHandle;
import com.zendavel.login.vo.Server;

public class WriteToDBMachineForNasLoginHandle implements UpdateDbInterfaceForNasLoginHandle {

    private Context mContext;
    
    public WriteToDBMachineForNasLoginHandle(Context context){
        mContext=context;
    }
    
    @Override
    public void writeServerDataToDB(Server server, String userName,String userPassword) {

        String where = null;
        where = "Settings_ID = " + server.getSettingID();
        ContentValues settingsCV = new ContentValues();
        settingsCV.put("Settings_UserID", userName);
        settingsCV.put("Settings_PWD", userPassword);
        settingsCV.put("Settings_RememberPwd", server.getDoRememberPassword());
        mContext.getContentResolver().update(QGProvider.uriSettings, settingsCV, where, null);
    }

}
