/*
 * Passes application lookup and server-settings updates to a registered AppApplicationInterface.
 * register must be called first, because both other methods call the stored delegate directly and
 * fail if none is set.
 */
package com.zendavel.login.interfaces;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class AppApplication {
    private AppApplicationInterface mAppApplicationInterface;

    public void register(AppApplicationInterface mInterface) {
        mAppApplicationInterface = mInterface;
    }

    public GlobalSettingsApplication getApplication() {
        return mAppApplicationInterface.getApplication();
    }

    public void setSettings(QCL_Server myserver) {
        mAppApplicationInterface.setSettings(myserver);
    }
}
