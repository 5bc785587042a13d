// Replacement for the maker's common library (not served by any registry): one address to try
// when connecting to a box (address, port, connection type, port type).
package com.lanmetro.common.library.datastruct;

public class QCL_IPInfoItem {

    private String address = "";
    private String port = "";
    private int pingTime = -1;
    private int connectIPType = 0;
    private int portType = 1;
    private boolean oneTry = false;
    private boolean useUserInputPort = false;
    private String cuid = "";
    private int cloudLinkConnectType = 0;
    private int cloudLinkVersion = 0;

    public QCL_IPInfoItem() {
    }

    public QCL_IPInfoItem(String address, String port, int pingTime, int connectIPType, int portType,
                          boolean oneTry, boolean useUserInputPort) {
        this.address = address != null ? address : "";
        this.port = port != null ? port : "";
        this.pingTime = pingTime;
        this.connectIPType = connectIPType;
        this.portType = portType;
        this.oneTry = oneTry;
        this.useUserInputPort = useUserInputPort;
    }

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return port;
    }

    public int getConnectIPType() {
        return connectIPType;
    }

    public int getPorttype() {
        return portType;
    }

    public boolean getOneTry() {
        return oneTry;
    }

    public boolean isUseUserInputPort() {
        return useUserInputPort;
    }

    public String getCuid() {
        return cuid;
    }

    public int getMyQNAPcloudLinkConnectType() {
        return cloudLinkConnectType;
    }

    public int getMyQNAPcloudLinkVersion() {
        return cloudLinkVersion;
    }
}
