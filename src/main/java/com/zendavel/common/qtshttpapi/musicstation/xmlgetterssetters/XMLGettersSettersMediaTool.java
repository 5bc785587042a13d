/*
 * Keeps status and network address values as string lists, one list per field. Each setter appends
 * and each getter returns the stored list itself, so every value set stays readable in call order.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import java.util.ArrayList;

public class XMLGettersSettersMediaTool {
    private ArrayList<String> status;
    private ArrayList<String> lanIP;
    private ArrayList<String> myCloudNas;
    private ArrayList<String> ddns;
    private ArrayList<String> extIP;

    public XMLGettersSettersMediaTool() {
        status = new ArrayList<>();
        lanIP = new ArrayList<>();
        myCloudNas = new ArrayList<>();
        ddns = new ArrayList<>();
        extIP = new ArrayList<>();
    }

    public ArrayList<String> getStatus() {
        return status;
    }

    /**
     * Appending puts the newest status at the end: after setStatus("a") and then setStatus("b"),
     * getStatus().get(1) returns "b".
     */
    public void setStatus(String status) {
        this.status.add(status);
    }

    public ArrayList<String> getLanIP() {
        return lanIP;
    }

    public void setLanIP(String LanIP) {
        this.lanIP.add(LanIP);
    }

    public ArrayList<String> getMyCloudNas() {
        return myCloudNas;
    }

    public void setMyCloudNas(String MyCloudNas) {
        this.myCloudNas.add(MyCloudNas);
    }

    public ArrayList<String> getDDNS() {
        return ddns;
    }

    public void setDDNS(String DDNS) {
        this.ddns.add(DDNS);
    }

    public ArrayList<String> getExtIP() {
        return extIP;
    }

    public void setExtIP(String ExtIP) {
        this.extIP.add(ExtIP);
    }
}
