/*
 * Contract for storing login results: session data with server-profile strings, server data alone,
 * and building a QCL_Server from a GlobalSettingsApplication.
 */
package com.zendavel.com.qgetpro.login.interfaces;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

public interface UpdateDbInterface {
    public void writeSessionDataToDB(QCL_Session session, QCL_Server targetServer, String[] serverProfileData);
    public void writeServerDataToDB(QCL_Server targetServer);
    public QCL_Server createServer(GlobalSettingsApplication app);
}
