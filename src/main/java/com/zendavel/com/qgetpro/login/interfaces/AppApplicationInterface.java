/*
 * Contract for supplying the GlobalSettingsApplication instance and applying settings taken from a
 * QCL_Server.
 */
package com.zendavel.com.qgetpro.login.interfaces;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.lanmetro.common.library.datastruct.QCL_Server;

public interface AppApplicationInterface {
    public GlobalSettingsApplication getApplication();
    public void setSettings(QCL_Server server);
}
