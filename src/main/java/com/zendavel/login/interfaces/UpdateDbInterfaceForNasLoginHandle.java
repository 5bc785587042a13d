/*
 * Contract for writing a server's login name and password to storage.
 */
package com.zendavel.login.interfaces;

import com.zendavel.login.vo.Server;

public interface UpdateDbInterfaceForNasLoginHandle {
    public void writeServerDataToDB(Server server,String userName,String userPassword);
}
