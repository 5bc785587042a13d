/*
 * Storage contract for deleting a server by id, inserting or updating its key-value settings, and
 * reporting the add-server flag.
 */
package com.zendavel.login.interfaces;

import java.util.HashMap;

public interface UpdateDbInterfaceForEditServer {
    void delete(int deleteServerId);


    int insertUpdate(int mServerId, HashMap<String, String> fileData);

    boolean getmAddServer();
}
