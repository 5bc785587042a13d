// Replacement for the maker's login-manager library (not served by any registry): what to look up
// in the cloud relay service for one server.
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.common.library.datastruct.QCL_Server;

/**
 * Holds a server, a login listener and a Context set on its Builder. build() copies them into
 * final fields, so later Builder calls leave built objects unchanged.
 */
public class QBW_VlinkInfoConfiguration {

    private final QCL_Server server;
    private final QBW_LoginStatusListener listener;
    private final Context context;

    private QBW_VlinkInfoConfiguration(Builder builder) {
        server = builder.server;
        listener = builder.listener;
        context = builder.context;
    }

    public QCL_Server getServer() {
        return server;
    }

    public QBW_LoginStatusListener getLoginStatusListener() {
        return listener;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private QCL_Server server;
        private QBW_LoginStatusListener listener;
        private Context context;

        public Builder setServer(QCL_Server server) {
            this.server = server;
            return this;
        }

        public Builder setLoginStatusListener(QBW_LoginStatusListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public QBW_VlinkInfoConfiguration build() {
            return new QBW_VlinkInfoConfiguration(this);
        }
    }
}
