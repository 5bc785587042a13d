// Replacement for the maker's login-manager library (not served by any registry): the cloud relay
// lookup. The relay service cannot be reached here, so no relay information is ever found.
package com.lanmetro.base.wrapper.loginmanager.cloud;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.tutkcontroller.VlinkController1_1;

import java.util.ArrayList;

public class QBW_CloudLinkInfoManager {

    private static final QBW_CloudLinkInfoManager INSTANCE = new QBW_CloudLinkInfoManager();

    public static QBW_CloudLinkInfoManager getInstance() {
        return INSTANCE;
    }

    /** Not connected to the relay service: returns null. */
    public VlinkController1_1 getVlinkInfo(QBW_VlinkInfoConfiguration configuration,
                                           QBW_CommandResultController resultController, boolean refresh) {
        return null;
    }

    /** Forgets the relay data learned through a cloud ID for these servers. */
    public void clearServerCloudLinkInfoByQid(ArrayList<QCL_Server> servers) {
        if (servers == null) {
            return;
        }
        for (QCL_Server server : servers) {
            server.setVlinkId("");
            server.setDeviceId("");
        }
    }
}
