/*
 * Callback contract receiving a login result code together with the resulting session.
 */
package com.zendavel.com.qgetpro.login.interfaces;

import com.lanmetro.common.library.datastruct.QCL_Session;

public interface AfterLoginNasInterface {
    public void processAfterLoginNas(int errorCode,QCL_Session loginSession);
}
