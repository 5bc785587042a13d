/*
 * Holds one registered implementation and forwards getApplication and setSettings to it. register
 * must be called before either method, and a later register replaces the earlier implementation.
 */
package com.zendavel.com.qgetpro.login.interfaces;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class AppApplication {
    private AppApplicationInterface mInterface;

    public void register(AppApplicationInterface appApplicationInterface){
        this.mInterface = appApplicationInterface;
    }
    public GlobalSettingsApplication getApplication(){
        return mInterface.getApplication();
    }
    public void setSettings(QCL_Server server){
        mInterface.setSettings(server);
    }
}
