// Replacement for the maker's common library (not served by any registry): the addresses and ports
// a box reports for itself (LAN IPs, external IP, DDNS names, ports).
package com.lanmetro.common.library.datastruct;

import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

import java.util.ArrayList;

public class QCL_DomainIPList {

    private ArrayList<String> lanIPs = new ArrayList<String>();
    private ArrayList<String> ddnsList = new ArrayList<String>();
    private String extIP = "";
    private String myCloudNas = "";
    private String innerPort = "";
    private String innerPortSsl = "";
    private String externalPort = "";
    private String externalPortSsl = "";

    public ArrayList<String> getLanIPs() {
        return lanIPs;
    }

    public void setLanIPs(ArrayList<String> lanIPs) {
        this.lanIPs = lanIPs != null ? lanIPs : new ArrayList<String>();
    }

    public ArrayList<String> getDdnsList() {
        return ddnsList;
    }

    public void setDdnsList(ArrayList<String> ddnsList) {
        this.ddnsList = ddnsList != null ? ddnsList : new ArrayList<String>();
    }

    public String getExtIP() {
        return extIP;
    }

    public void setExtIP(String extIP) {
        this.extIP = extIP != null ? extIP : "";
    }

    public String getMyCloudNas() {
        return myCloudNas;
    }

    public void setMyCloudNas(String myCloudNas) {
        this.myCloudNas = myCloudNas != null ? myCloudNas : "";
    }

    /** The device name part of the cloud DDNS name, or "". */
    public String getMyqnapcloudDeviceName() {
        return QCL_QNAPCommonResource.getDeviceNameFromMyqnapcloudDDNS(myCloudNas);
    }

    public String getInnerPort() {
        return innerPort;
    }

    public void setInnerPort(String port) {
        this.innerPort = port != null ? port : "";
    }

    public String getInnerPortSsl() {
        return innerPortSsl;
    }

    public void setInnerPortSsl(String port) {
        this.innerPortSsl = port != null ? port : "";
    }

    public String getExternalPort() {
        return externalPort;
    }

    public void setExternalPort(String port) {
        this.externalPort = port != null ? port : "";
    }

    public String getExternalPortSsl() {
        return externalPortSsl;
    }

    public void setExternalPortSsl(String port) {
        this.externalPortSsl = port != null ? port : "";
    }
}
