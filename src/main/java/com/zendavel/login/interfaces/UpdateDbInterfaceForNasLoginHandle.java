package com.zendavel.login.interfaces;

import com.lanmetro.common.library.datastruct.QCL_Server;

/**
 * Stores a server's login name, password and remember flag.
 */
public interface UpdateDbInterfaceForNasLoginHandle {
    public void writeServerDataToDB(QCL_Server server,String userName,String userPassword);
}
