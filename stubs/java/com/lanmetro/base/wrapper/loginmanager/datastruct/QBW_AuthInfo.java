// Replacement for the maker's login-manager library (not served by any registry): what a login
// needs: the server, the addresses to try in order, and the listener to report progress to.
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.tutkcontroller.VlinkController1_1;

import java.util.ArrayList;
import java.util.List;

public class QBW_AuthInfo {

    private final QCL_Server server;
    private final List<QCL_IPInfoItem> ipInfoList;
    private final QBW_LoginStatusListener listener;
    private final boolean autoTryNextMethod;

    public QBW_AuthInfo(QCL_Server server, List<QCL_IPInfoItem> ipInfoList, QBW_LoginStatusListener listener,
                        boolean autoTryNextMethod) {
        this.server = server;
        this.ipInfoList = ipInfoList != null ? ipInfoList : new ArrayList<QCL_IPInfoItem>();
        this.listener = listener;
        this.autoTryNextMethod = autoTryNextMethod;
    }

    public QCL_Server getServer() {
        return server;
    }

    public List<QCL_IPInfoItem> getIPInfoList() {
        return ipInfoList;
    }

    public QBW_LoginStatusListener getLoginStatusListener() {
        return listener;
    }

    public boolean isAutoTryNextMethod() {
        return autoTryNextMethod;
    }

    /** The cloud relay is not available here: no relay controller. */
    public VlinkController1_1 getVlinkController() {
        return null;
    }
}
