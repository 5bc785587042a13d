/*
 * Sends server saves, session saves and server creation to a registered UpdateDbInterface, so
 * callers write to the database without knowing which implementation does the work. register must
 * come before any other call, since every method calls the stored delegate directly. The session
 * overload passes its string array through unchanged, and createServerFromDB returns whatever
 * server the delegate builds.
 */
package com.zendavel.login.interfaces;

import com.zendavel.com.qgetpro.login.interfaces.UpdateDbInterface;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

public class CvalueToDB {

    private UpdateDbInterface mUpdateDbInterface;

    public void register(UpdateDbInterface mInterface) {
        mUpdateDbInterface = mInterface;
    }

    public void writeDataToDB(QCL_Server myServer){
        mUpdateDbInterface.writeServerDataToDB(myServer);
    }

    public void writeDataToDB(QCL_Session session, QCL_Server myServer, String[] listQuest){
        mUpdateDbInterface.writeSessionDataToDB(session, myServer, listQuest);
    }

    public QCL_Server createServerFromDB(GlobalSettingsApplication global){
       return mUpdateDbInterface.createServer(global);
    }
}
