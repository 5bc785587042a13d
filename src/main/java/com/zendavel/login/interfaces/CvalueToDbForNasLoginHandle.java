/*
 * Hands a server's user name and password to the UpdateDbInterfaceForNasLoginHandle passed to
 * register. register must run before writeDataToDB, because writeDataToDB calls that reference
 * directly.
 */
package com.zendavel.login.interfaces;

import com.zendavel.login.vo.Server;

public class CvalueToDbForNasLoginHandle {

    private UpdateDbInterfaceForNasLoginHandle mUpdateDbInterfaceForNasLoginHandle;
    
    public void register(UpdateDbInterfaceForNasLoginHandle mInterface){
        mUpdateDbInterfaceForNasLoginHandle=mInterface;
    }
    
    public void writeDataToDB(Server server,String userName,String userPassword){
        mUpdateDbInterfaceForNasLoginHandle.writeServerDataToDB(server, userName, userPassword);
    }
}
