/*
 * Holds one registered callback and forwards each process call to it; register must come first,
 * and registering again replaces the previous callback.
 */
package com.zendavel.com.qgetpro.login.interfaces;

import com.lanmetro.common.library.datastruct.QCL_Session;

public class AfterLoginNas {
    private AfterLoginNasInterface mInterface;

    public void register(AfterLoginNasInterface afterLoginNasInterface){
        this.mInterface = afterLoginNasInterface;
    }
    public void process(int getDataResult , QCL_Session session){
        mInterface.processAfterLoginNas(getDataResult , session);
    }
}
