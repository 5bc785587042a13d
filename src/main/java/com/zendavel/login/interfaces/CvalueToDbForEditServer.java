/*
 * Sends deleting a server's stored settings, inserting or updating them from a key-value map, and
 * the add-server flag query to a registered UpdateDbInterfaceForEditServer. register must be
 * called first; each other method calls the delegate and returns its result unchanged.
 */
package com.zendavel.login.interfaces;

import com.zendavel.com.qgetpro.login.interfaces.UpdateDbInterfaceForEditServer;

import java.util.HashMap;

public class CvalueToDbForEditServer {

    private UpdateDbInterfaceForEditServer mUpdateDbInterface;

    public void register(UpdateDbInterfaceForEditServer mInterface) {
        mUpdateDbInterface = mInterface;
    }

    public void deleteSettings(int deleteServerId){
        mUpdateDbInterface.delete(deleteServerId);
    }

    public int insertUpdateSettings(int mServerId, HashMap<String, String> fileData){
        return mUpdateDbInterface.insertUpdate(mServerId, fileData);
    }

    public boolean getmAddServer(){
        return mUpdateDbInterface.getmAddServer();
    }
}
