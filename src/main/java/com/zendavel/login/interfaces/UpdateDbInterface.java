/*
 * Storage contract for saving a server, saving a session with its server and a string array, and
 * building a server from the application's global settings.
 */
package com.zendavel.login.interfaces;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

public interface UpdateDbInterface {
    void writeServerDataToDB(QCL_Server myServer);

    void writeSessionDataToDB(QCL_Session session, QCL_Server myServer, String[] listQuest);

    QCL_Server createServer(GlobalSettingsApplication global);
}
