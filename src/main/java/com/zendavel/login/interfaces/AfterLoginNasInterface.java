/*
 * Callback that receives a server id and its session through AfterLoginNas.process.
 */
package com.zendavel.login.interfaces;

import com.lanmetro.common.library.datastruct.QCL_Session;

public interface AfterLoginNasInterface {
    void processAfterLoginNas(int serverId, QCL_Session session);
}
