// Replacement for the maker's common library (not served by any registry): account and port of
// the box this app runs on (TV-box mode).
package com.lanmetro.common.library.boxremoteserver;

public class QCL_BoxServerInfo {

    private final String username;
    private final String password;
    private String port = "";

    public QCL_BoxServerInfo(String username, String password) {
        this.username = username != null ? username : "";
        this.password = password != null ? password : "";
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port != null ? port : "";
    }
}
