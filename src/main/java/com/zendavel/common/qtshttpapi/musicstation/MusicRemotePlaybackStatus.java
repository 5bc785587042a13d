/*
 * Holds one snapshot of the NAS media player's state as a mutable bean with one getter and one
 * setter per field and no logic linking them. Fields start at Java defaults, so an object that was
 * never filled reads as not playing, sound disabled, every number 0 and every string null.
 */
package com.zendavel.common.qtshttpapi.musicstation;

/*
 * Music Remote playback status
 *
 */
public class MusicRemotePlaybackStatus {

    /**
     * The twelve fields line up by name with the twelve LOCAL_PLAYBACKT_RETURNKEY_* keys in
     * HTTPRequestConfig, with playing standing for status and lastPausedTime for pausetime.
     */
    private boolean playing;
    private int volume;
    private String action;
    private String sourcePath;
    private String filePath;
    private int lastPlayedTime;
    private boolean soundEnabled;
    private String nextMusic;
    /**
     * Stored as an int, while the play and set-repeat templates take the repeat value through a %s
     * placeholder.
     */
    private int repeatMode;
    private int lastPausedTime;
    private int totalTime;
    /**
     * Kept as a String rather than a number, so null here means no code has been set.
     */
    private String errorCode;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getLastPlayedTime() {
        return lastPlayedTime;
    }

    public void setLastPlayedTime(int lastPlayedTime) {
        this.lastPlayedTime = lastPlayedTime;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public String getNextMusic() {
        return nextMusic;
    }

    public void setNextMusic(String nextMusic) {
        this.nextMusic = nextMusic;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getLastPausedTime() {
        return lastPausedTime;
    }

    public void setLastPausedTime(int lastPausedTime) {
        this.lastPausedTime = lastPausedTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
