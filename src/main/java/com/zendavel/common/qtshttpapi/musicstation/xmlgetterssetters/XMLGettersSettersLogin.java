/*
 * Accumulates login-related fields as strings, with an independent list per field plus a separate
 * integer counter. Setters append to their list and getters return the list object itself, so
 * contents persist and grow across calls unless a caller empties a list through the returned
 * reference. The counter changes only through increaseDataCount and ResetDataCount, and no setter
 * touches it, so keeping it in step with the lists is up to the caller. Nothing here keeps the
 * fifteen lists the same size.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import java.util.ArrayList;

public class XMLGettersSettersLogin {
    private ArrayList<String> status;
	private ArrayList<String> isAdmin;
	private ArrayList<String> userId;
	private ArrayList<String> sid;
	private ArrayList<String> upnp;
	private ArrayList<String> localPlayback;
	private ArrayList<String> internetRadio;
	private ArrayList<String> id3TagEditor;
	private ArrayList<String> playlistManager;
	private ArrayList<String> usedSystemAccount;
    private ArrayList<String> msVersion;
    private ArrayList<String> builtinFirmwareVersion;
    private ArrayList<String> appVersion;
    private ArrayList<String> auth;
    private ArrayList<String> account;

    /**
     * Plain counter kept apart from the lists, so it can differ from any list's size. For example,
     * three increaseDataCount calls with no setter calls give a count of 3 while every list is
     * still empty.
     */
    private int dataCount;

    /**
     * All lists begin empty and the counter at zero, so a fresh instance reports a count of 0 and
     * returns empty, non-null lists.
     */
    public XMLGettersSettersLogin(){
        status = new ArrayList<String>();
        isAdmin = new ArrayList<String>();
        userId = new ArrayList<String>();
        sid = new ArrayList<String>();
        upnp = new ArrayList<String>();
        localPlayback = new ArrayList<String>();
        internetRadio = new ArrayList<String>();
        id3TagEditor = new ArrayList<String>();
        playlistManager = new ArrayList<String>();
        usedSystemAccount = new ArrayList<String>();
        msVersion = new ArrayList<String>();
        builtinFirmwareVersion = new ArrayList<String>();
        appVersion = new ArrayList<String>();
        auth = new ArrayList<String>();
        account = new ArrayList<String>();
        dataCount = 0;
    }

    public ArrayList<String> getStatus() {
        return status;
    }

    /**
     * Adds one entry to status; repeated calls keep every value in arrival order, so the first
     * value received stays at index 0.
     */
    public void setStatus(String status) {
        this.status.add(status);
    }

    public int getDataCount(){
        return dataCount;
    }

    /**
     * Adds one per call using int arithmetic, so past Integer.MAX_VALUE the count wraps to a
     * negative number.
     */
    public void increaseDataCount(){
        dataCount += 1;
    }

    /**
     * Zeroes only the counter, and the fifteen lists keep their entries. After a reset,
     * getDataCount returns 0 while getStatus may still hold earlier values.
     */
    public void ResetDataCount(){
        dataCount = 0;
    }

    public ArrayList<String> getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String IsAdmin) {
        this.isAdmin.add(IsAdmin);
    }

    public ArrayList<String> getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId.add(userId);
    }

    public ArrayList<String> getSID() {
        return sid;
    }

    public void setSID(String SID) {
        this.sid.add(SID);
    }

    public ArrayList<String> getUPNP() {
        return upnp;
    }

    public void setUPNP(String UPNP) {
        this.upnp.add(UPNP);
    }

    public ArrayList<String> getLocalPlayback() {
        return localPlayback;
    }

    public void setLocalPlayback(String LocalPlayback) {
        this.localPlayback.add(LocalPlayback);
    }

    public ArrayList<String> getInternetRadio() {
        return internetRadio;
    }

    public void setInternetRadio(String InternetRadio) {
        this.internetRadio.add(InternetRadio);
    }

    public ArrayList<String> getID3TagEditor() {
        return id3TagEditor;
    }

    public void setID3TagEditor(String ID3TagEditor) {
        this.id3TagEditor.add(ID3TagEditor);
    }

    public ArrayList<String> getPlaylistManager() {
        return playlistManager;
    }

    public void setPlaylistManager(String PlaylistManager) {
        this.playlistManager.add(PlaylistManager);
    }

    public ArrayList<String> getUsedSystemAccount() {
        return usedSystemAccount;
    }

    public void setUsedSystemAccount(String UsedSystemAccount) {
        this.usedSystemAccount.add(UsedSystemAccount);
    }

    public ArrayList<String> getMSVersion() {
        return msVersion;
    }

    public void setMSVersion(String MSVersion) {
        this.msVersion.add(MSVersion);
    }

    public ArrayList<String> getBuiltinFirmwareVersion() {
        return builtinFirmwareVersion;
    }

    public void setBuiltinFirmwareVersion(String BuiltinFirmwareVersion) {
        this.builtinFirmwareVersion.add(BuiltinFirmwareVersion);
    }

    public ArrayList<String> getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String AppVersion) {
        this.appVersion.add(AppVersion);
    }

    public ArrayList<String> getAuth() {
        return auth;
    }

    public void setAuth(String Auth) {
        this.auth.add(Auth);
    }

    public ArrayList<String> getAccount() {
        return account;
    }

    /**
     * Like the other setters, this appends to account and returns nothing; the caller reads the
     * full sequence of values through getAccount.
     */
    public void setAccount(String Account) {
        this.account.add(Account);
    }
}
