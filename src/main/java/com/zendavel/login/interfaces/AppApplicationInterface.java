/*
 * What AppApplication forwards to when getting the GlobalSettingsApplication and applying a
 * server's settings.
 */
package com.zendavel.login.interfaces;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.lanmetro.common.library.datastruct.QCL_Server;

public interface AppApplicationInterface {
    GlobalSettingsApplication getApplication();

    void setSettings(QCL_Server myserver);
}
