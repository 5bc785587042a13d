// Replacement for the maker's login-manager library (not served by any registry): callbacks of a
// login run by QBW_NASLoginHandler.
package com.lanmetro.base.wrapper.loginmanager;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

public interface QBW_LoginStatusListener {

    /**
     * status: 50 logged in, 51 failed, 52 cancelled, 53 the address/account is to be edited, 54 the
     * user name or password is wrong, 42 no permission for the service, 43 the service is not
     * installed or not enabled.
     */
    void loginFinished(int status, QCL_Session session, QBW_CommandResultController resultController);

    void notifyConnectionTypeChange(String connectionType);

    void notifyTwoStepVerification(boolean isDirectSMSBtnShow);

    void notifyBatteryInfo(String information, String batteryLog);

    void sendInformation(String information);

    default void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem ipInfoItem) {
    }

    default void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem ipInfoItem) {
    }

    default void updateServerAsForceSSL(QCL_Server server) {
    }
}
