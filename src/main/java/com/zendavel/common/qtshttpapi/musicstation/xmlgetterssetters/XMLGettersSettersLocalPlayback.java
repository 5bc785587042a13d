/*
 * Gathers playback-related values as strings, keeping a growing list per field instead of a single
 * value. Each setter appends its argument to its own list, and each getter returns that list
 * object itself, so callers see later appends and can change the contents directly. The twelve
 * lists are independent, and nothing ties their sizes together. Entry i of status matches entry i
 * of volume only if the caller appended to both the same number of times. No method here removes
 * or clears entries.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import java.util.ArrayList;

public class XMLGettersSettersLocalPlayback {

    private ArrayList<String> status;
    private ArrayList<String> action;
    private ArrayList<String> volume;
    private ArrayList<String> sourcepath;
    private ArrayList<String> filepath;
    private ArrayList<String> lastplayedtime;
    private ArrayList<String> checksoundenable;
    private ArrayList<String> nextmusic;
    private ArrayList<String> repeatmode;
    private ArrayList<String> pausetime;
    private ArrayList<String> totaltime;
    private ArrayList<String> errorcode;

    /**
     * Every list starts empty, so a getter called before any setter returns an empty list rather
     * than null.
     */
    public XMLGettersSettersLocalPlayback(){
        status = new ArrayList<String>();
        action = new ArrayList<String>();
        volume = new ArrayList<String>();
        sourcepath = new ArrayList<String>();
        filepath = new ArrayList<String>();
        lastplayedtime = new ArrayList<String>();
        checksoundenable = new ArrayList<String>();
        nextmusic = new ArrayList<String>();
        repeatmode = new ArrayList<String>();
        pausetime = new ArrayList<String>();
        totaltime = new ArrayList<String>();
        errorcode = new ArrayList<String>();
    }

    /**
     * Returns the live status list without copying it, so a caller that adds to or clears it
     * changes what every later getStatus call sees.
     */
    public ArrayList<String> getStatus() {
        return status;
    }

    /**
     * Appends rather than replaces: calling setStatus twice with the same value leaves two equal
     * entries. A null argument is stored as a null element, since ArrayList accepts nulls.
     */
    public void setStatus(String status) {
        this.status.add(status);
    }

    public ArrayList<String> getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action.add(action);
    }

    public ArrayList<String> getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume.add(volume);
    }

    public ArrayList<String> getSourcePath() {
        return sourcepath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcepath.add(sourcePath);
    }

    public ArrayList<String> getFilePath() {
        return filepath;
    }

    public void setFilePath(String filePath) {
        this.filepath.add(filePath);
    }

    public ArrayList<String> getLastPlayedTime() {
        return lastplayedtime;
    }

    public void setLastPlayedTime(String lastPlayedTime) {
        this.lastplayedtime.add(lastPlayedTime);
    }

    public ArrayList<String> getCheckSoundEnable() {
        return checksoundenable;
    }

    public void setCheckSoundEnable(String CheckSoundEnable) {
        this.checksoundenable.add(CheckSoundEnable);
    }

    public ArrayList<String> getNextMusic() {
        return nextmusic;
    }

    public void setNextMusic(String NextMusic) {
        this.nextmusic.add(NextMusic);
    }

    public ArrayList<String> getRepeatMode() {
        return repeatmode;
    }

    public void setRepeatMode(String RepeatMode) {
        this.repeatmode.add(RepeatMode);
    }

    public ArrayList<String> getPauseTime() {
        return pausetime;
    }

    public void setPauseTime(String PauseTime) {
        this.pausetime.add(PauseTime);
    }

    public ArrayList<String> getTotalTime() {
        return totaltime;
    }

    public void setTotalTime(String TotalTime) {
        this.totaltime.add(TotalTime);
    }

    public ArrayList<String> getErrorCode() {
        return errorcode;
    }

    /**
     * Like the other setters, this appends, so the newest error code always sits at the end of the
     * list, at index size minus one.
     */
    public void setErrorCode(String ErrorCode) {
        this.errorcode.add(ErrorCode);
    }
}
