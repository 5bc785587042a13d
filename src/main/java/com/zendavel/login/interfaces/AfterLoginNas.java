/*
 * Passes a server id and session to the registered AfterLoginNasInterface. register must be called
 * before process, or process fails on the null delegate.
 */
package com.zendavel.login.interfaces;

import com.lanmetro.common.library.datastruct.QCL_Session;

public class AfterLoginNas {
    private AfterLoginNasInterface mAfterLoginNasInterface;

    public void register(AfterLoginNasInterface afterLoginNasInterface) {
        mAfterLoginNasInterface = afterLoginNasInterface;
    }

    public void process(int serverId, QCL_Session session) {
        mAfterLoginNasInterface.processAfterLoginNas(serverId, session);
    }
}
