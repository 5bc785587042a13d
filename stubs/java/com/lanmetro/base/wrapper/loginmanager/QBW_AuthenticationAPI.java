// Replacement for the maker's login-manager library (not served by any registry): what an app
// supplies to log in to its service on the box; QBW_NASLoginHandler and QBW_SessionManager call it.
package com.lanmetro.base.wrapper.loginmanager;

import android.os.Handler;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SecurityLoginInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

public interface QBW_AuthenticationAPI {

    /** Logs in at the addresses of authInfo in turn; an empty sid means failure (see resultCtrl). */
    QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController resultCtrl);

    QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController resultCtrl, int verifyType);

    boolean verify(QCL_Session session, QBW_CommandResultController resultCtrl);

    boolean logout(QCL_Session session, QBW_CommandResultController resultCtrl);

    int getQsyncSid(QCL_Session session, QBW_CommandResultController resultCtrl);

    boolean qsyncLogout(QCL_Session session, QBW_CommandResultController resultCtrl);

    boolean validateStationStatus(QCL_Session session, QBW_CommandResultController resultCtrl);

    int getStationInstallStatus(QBW_CommandResultController resultCtrl);

    boolean isInstallStationVolumeSelectable(QBW_CommandResultController resultCtrl);

    boolean enableWebServer(Object object, QBW_CommandResultController resultCtrl);

    int sendSecurityCodeByMail(QCL_Server server, QBW_CommandResultController resultCtrl);

    String getSecurityQuestion(QCL_Server server, QBW_CommandResultController resultCtrl);

    default boolean installStation(Object object, String volume, QBW_CommandResultController resultCtrl) {
        return installStation(object, volume, resultCtrl, (Handler) null);
    }

    default boolean installStation(Object object, String volume, QBW_CommandResultController resultCtrl, Handler handler) {
        return installStation(object, volume, resultCtrl, (QBW_ProgressUpdateCallback) null);
    }

    /** Implementations that cannot install the station keep this: not installed. */
    default boolean installStation(Object object, String volume, QBW_CommandResultController resultCtrl,
                                   QBW_ProgressUpdateCallback callback) {
        return false;
    }

    default boolean enableStation(Object object, QBW_CommandResultController resultCtrl) {
        return enableStation(object, resultCtrl, (Handler) null);
    }

    default boolean enableStation(Object object, QBW_CommandResultController resultCtrl, Handler handler) {
        return enableStation(object, resultCtrl, (QBW_ProgressUpdateCallback) null);
    }

    /** Implementations that cannot enable the station keep this: not enabled. */
    default boolean enableStation(Object object, QBW_CommandResultController resultCtrl, QBW_ProgressUpdateCallback callback) {
        return false;
    }

    /** Security-key sign-in is not offered by default. */
    default QBW_SecurityLoginInfo startSecurityLogin(int securityLevel, QCL_Server server, QBW_CommandResultController resultCtrl) {
        return null;
    }

    default QBW_SecurityLoginInfo cancelSecurityLogin(int securityLoginType, String verifyCode, QCL_Server server,
                                                      QBW_CommandResultController resultCtrl) {
        return null;
    }

    default QCL_Session loginWithSecurityLogin(QBW_AuthInfo authInfo, QBW_SecurityLoginInfo loginInfo,
                                               QBW_CommandResultController resultCtrl) {
        return null;
    }

    default QCL_Session loginWithSystemSession(QCL_Session session, QBW_CommandResultController resultCtrl) {
        return null;
    }

    /** Points objects kept in the session at the session's current address; nothing by default. */
    default void updateQDKServerInfo(QCL_Session session) {
    }
}
