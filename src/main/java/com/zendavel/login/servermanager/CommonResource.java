/*
 * Holds static state shared by the server login screens: one server controller and the current
 * server ID, which any caller can set and read without an instance. checkNetworkAvailable skips
 * the connectivity test when a server is given and that server reports that no network check is
 * needed.
 */
package com.zendavel.login.servermanager;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class CommonResource {

    private static QBW_ServerController serverController;
    /**
     * Starts as an empty string rather than null, so getServerID never returns null unless null is
     * passed to setServerID.
     */
    private static String serverID="";

    public static void setServerController(QBW_ServerController serverController1)
    {
        serverController = serverController1;
    }

    public static QBW_ServerController getServerController()
    {
        return serverController;
    }

    public static void setServerID(String id)
    {
        serverID = id;
    }

    public static String getServerID()
    {
        return serverID;
    }

    public static boolean checkNetworkAvailable(Context context, QCL_Server curServerInfo)
    {
        // A null server always falls through to the real connectivity test.
        if(curServerInfo!=null && !QBW_NetworkUtil.needCheckNetwork(curServerInfo))
        {
            return true;
        }
        else
        {
            return QBW_NetworkUtil.networkIsAvailable(context);
        }
    }
}
