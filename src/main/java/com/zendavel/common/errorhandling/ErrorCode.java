/*
 * Holds integer login result codes, minimum firmware version strings, and product and station
 * identifiers, plus a firmware check. validNASFWversion trims both versions to at most three
 * numeric parts through extractNumericNASFirmwareVersion. It then compares them part by part and
 * reports whether the NAS version is at least the required one. Any parse failure or null input
 * ends in false.
 */
package com.zendavel.common.errorhandling;

import com.lanmetro.debugtools.DebugLog;

public class ErrorCode {
	
	public final static int LOGIN_SUCCESS = 0;
	public final static int LOGIN_NO_NETWORK = 1;
	public final static int LOGIN_CONNECT_TO_SERVER_FAILED = 2;
	public final static int LOGIN_CONNECT_TO_SERVER_WRONG_USERNAME_OR_PASSWORD = 3;
	public final static int LOGIN_SETREQUEST_EOFEXCEPTION = 4;
	public final static int LOGIN_CONNECT_TO_SERVER_FAILED_TUTK_EOFEXCEPTION = 5;
	public final static int LOGIN_CANCELLED = 6;
	public final static int LOGIN_CHECK_MAC0_FAILED = 7;
	public final static int LOGIN_NAS_NOT_FOUND = 8;
	public final static int LOGIN_USER_NOT_FOUND = 9;
	public final static int LOGIN_SHOW_SELECT_DLG = 10;
	public final static int LOGIN_NAS_FW_ERROR = 11;
	public final static int LOGIN_MAC0_ERROR = 12;
	public final static int LOGIN_FILE_STATION_NOT_ENABLE_ADMIN = 13;
	public final static int LOGIN_FILE_STATION_NOT_ENABLE_NO_ADMIN = 14;
	public final static int LOGIN_FILE_STATION_NO_PERMISSION = 15;
	
	public final static String LOGIN_TUTK_FW_LIMIT = "4.0.0";
	public final static String LOGIN_QFILE_FW_LIMIT = "3.6.1";
	public final static String LOGIN_QFILE_PREMISSION = "3.8.0";
	
	/**
	 * Product values are multiples of 0x01000000 and station values multiples of 0x00010000, so
	 * one of each adds without overlap; PRODUCT_QFILE + STATION_FILE is 0x01040000.
	 */
	public final static int PRODUCT_QPHOTO			= 	0x01000000 * 5;
	public final static int PRODUCT_QMOBILE			= 	0x01000000 * 3;
	public final static int PRODUCT_QMANAGER		=	0x01000000 * 2;
	public final static int PRODUCT_QMUSIC		= 	0x01000000 * 4;
	public final static int PRODUCT_QFILE			= 	0x01000000 * 1;

	public final static int STATION_PHOTO		= 	0x00010000 * 1;
	public final static int STATION_VIDEO		=	0x00010000 * 2;
	public final static int STATION_MUSIC		= 	0x00010000 * 3;
	public final static int STATION_FILE		= 	0x00010000 * 4;
	
	public static boolean validNASFWversion(String checkFW, String nasFW) {
		boolean isValid = false;
		
		// A non-numeric or null version throws inside extraction and reaches the catch, which
		// leaves the result false.
		try {
			checkFW = ErrorCode.extractNumericNASFirmwareVersion(checkFW);
			nasFW = ErrorCode.extractNumericNASFirmwareVersion(nasFW);
			
			DebugLog.log("extractedCheckFW: " + checkFW);
			DebugLog.log("extractedNasFW: " + nasFW);

			if(checkFW.equals("") || nasFW.equals("")){
				return isValid;
			}
			
			// The versions are compared part by part as ints, a missing part counting as zero.
			String[] checkParts = checkFW.split("\\.");
			String[] nasParts = nasFW.split("\\.");
			
			int check = 0;
			int nas = 0;
			// The loop stops at the first differing part. With check 4.0.0 and nas 3.9.1, the
			// first parts give 4 and 3, so the loop ends and 3 >= 4 is false. Equal versions run
			// to the end with nas == check, which counts as valid.
			for (int i = 0; i < Math.max(checkParts.length, nasParts.length) && nas == check; i++) {
				check = i < checkParts.length ? Integer.valueOf(checkParts[i]) : 0;
				nas = i < nasParts.length ? Integer.valueOf(nasParts[i]) : 0;
			}
			
			if (nas >= check) {
				isValid = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return isValid;
	}
	
	private static String extractNumericNASFirmwareVersion(String strVersion) {
		String strFWVersion = "";
	       
        String[] arrayOrigFW = strVersion.split("\\.");
        
        for(int i = 0; i < 3; i++){
        	int intFW = -1;
        	if(i < arrayOrigFW.length)
        		intFW = Integer.valueOf(arrayOrigFW[i]);
        	
        	if(intFW > -1){
        		strFWVersion += arrayOrigFW[i];
        		if (i < 2) {
    						strFWVersion += ".";
    					}
        	}
    	}
        
		return strFWVersion;
	}
}
