/*
 * Plain holder of an absolute path, a UUID and three string flags, removable, primary and
 * emulated, each starting as Unknown.
 */
package com.zendavel.com.qgetpro.btfiles;

public class StorageInfo {
    public static final String IS_YES = "Yes";
    public static final String IS_NO = "No";
    public static final String IS_UNKNOWN = "Unknown";

    public String mAbsolutePath = "";
    public String mIsRemovable = IS_UNKNOWN;
    public String mIsPrimary = IS_UNKNOWN;
    public String mIsEmulated = IS_UNKNOWN;
    public String mUUID = "";
}
