/*
 * Accumulates login and server-setting values as strings, with an independent list per field such
 * as version, ports, enable flags, authPassed and authSid. Setters append and never overwrite, so
 * repeated setting keeps every value given. Getters return the underlying lists, so a caller can
 * read or modify them in place. Port and enable values stay strings here, leaving any numeric or
 * boolean meaning to the code that reads them. Nothing keeps the fifteen lists the same length.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import java.util.ArrayList;

public class XMLGettersSettersSystemAuthLogin {
    private ArrayList<String> version;
    private ArrayList<String> build;
    private ArrayList<String> webPort;
    private ArrayList<String> webSSLPort;
    private ArrayList<String> systemPort;
    private ArrayList<String> systemSSLPort;
    private ArrayList<String> msv2WebEnabled;
    private ArrayList<String> msv2WebSSLEnabled;
    private ArrayList<String> multiMediaEnabled;
    private ArrayList<String> authPassed;
    private ArrayList<String> authSid;
    private ArrayList<String> isAdmin;
    private ArrayList<String> errorValue;
    private ArrayList<String> musicStationEnable;
    private ArrayList<String> webEnable;

    /**
     * Each list starts empty. Calling get(0) on a getter's result before any setter has run throws
     * IndexOutOfBoundsException.
     */
    public XMLGettersSettersSystemAuthLogin() {
        version = new ArrayList<>();
        build = new ArrayList<>();
        webPort = new ArrayList<>();
        webSSLPort = new ArrayList<>();
        systemPort = new ArrayList<>();
        systemSSLPort = new ArrayList<>();
        msv2WebEnabled = new ArrayList<>();
        msv2WebSSLEnabled = new ArrayList<>();
        multiMediaEnabled = new ArrayList<>();
        authPassed = new ArrayList<>();
        authSid = new ArrayList<>();
        isAdmin = new ArrayList<>();
        errorValue = new ArrayList<>();
        musicStationEnable = new ArrayList<>();
        webEnable = new ArrayList<>();
    }

    /**
     * Returns the stored list object, so any add or clear the caller makes is seen by later calls
     * to getVersion.
     */
    public ArrayList<String> getVersion() {
        return version;
    }

    /**
     * Appends one entry per call; setting the version twice yields a two-element list with the
     * most recent value last.
     */
    public void setVersion(String Version) {
        this.version.add(Version);
    }

    public ArrayList<String> getBuild() {
        return build;
    }

    public void setBuild(String Build) {
        this.build.add(Build);
    }

    /**
     * A port is stored as a string: setWebPort("8080") stores "8080", and turning it into a number
     * is left to whoever reads getWebPort.
     */
    public ArrayList<String> getWebPort() {
        return webPort;
    }

    public void setWebPort(String WebPort) {
        this.webPort.add(WebPort);
    }

    public ArrayList<String> getWebSSLPort() {
        return webSSLPort;
    }

    public void setWebSSLPort(String WebSSLPort) {
        this.webSSLPort.add(WebSSLPort);
    }

    public ArrayList<String> getSystemPort() {
        return systemPort;
    }

    public void setSystemPort(String SystemPort) {
        this.systemPort.add(SystemPort);
    }

    public ArrayList<String> getSystemSSLPort() {
        return systemSSLPort;
    }

    public void setSystemSSLPort(String SystemSSLPort) {
        this.systemSSLPort.add(SystemSSLPort);
    }

    public ArrayList<String> getMSV2WebEnabled() {
        return msv2WebEnabled;
    }

    public void setMSV2WebEnabled(String msv2WebEnabled) {
        this.msv2WebEnabled.add(msv2WebEnabled);
    }

    public ArrayList<String> getMSV2WebSSLEnabled() {
        return msv2WebSSLEnabled;
    }

    public void setMSV2WebSSLEnabled(String msv2WebSSLEnabled) {
        this.msv2WebSSLEnabled.add(msv2WebSSLEnabled);
    }

    public ArrayList<String> getMultimediaEnabled() {
        return multiMediaEnabled;
    }

    public void setMultimediaEnabled(String multiMediaEnabled) {
        this.multiMediaEnabled.add(multiMediaEnabled);
    }

    public ArrayList<String> getAuthPassed() {
        return authPassed;
    }

    /**
     * As with the other fields, authPassed collects every value given, in order, rather than
     * keeping only the latest.
     */
    public void setAuthPassed(String AuthPassed) {
        this.authPassed.add(AuthPassed);
    }

    public ArrayList<String> getAuthSid() {
        return authSid;
    }

    public void setAuthSid(String AuthSid) {
        this.authSid.add(AuthSid);
    }

    public ArrayList<String> getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String IsAdmin) {
        this.isAdmin.add(IsAdmin);
    }

    public ArrayList<String> getErrorValue() {
        return errorValue;
    }

    public void setErrorValue(String ErrorValue) {
        this.errorValue.add(ErrorValue);
    }

    public ArrayList<String> getMusicStationEnable() {
        return musicStationEnable;
    }

    /**
     * The parameter name is generic, but the value goes only into musicStationEnable.
     */
    public void setMusicStationEnable(String enable) {
        this.musicStationEnable.add(enable);
    }

    public ArrayList<String> getWebEnable() {
        return webEnable;
    }

    /**
     * The same pattern applies to webEnable: the value is appended to that list alone.
     */
    public void setWebEnable(String enable) {
        this.webEnable.add(enable);
    }
}
