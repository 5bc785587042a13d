/*
 * Integer codes for picking a folder or a local or sync list, and their folder paths.
 */
package org.openintents.util;

public class UtilString {
    
    public static final int PICK_FOLDER = 0x00;
    public static final int LOCAL_LIST = 0x01;
    public static final int SYNC_LIST = 0x02;

    //folder path
	public static final String LOCAL_FOLDER_PATH = "/Qfile/localfolder/";
	public static final String SYNC_FOLDER_PATH = "/Qfile/syncfolder/";	

}
