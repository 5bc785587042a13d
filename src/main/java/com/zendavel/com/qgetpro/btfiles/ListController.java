/*
 * Holds shared response status codes, a static loading flag and a helper that rewrites plus signs
 * in a string as %20.
 */
package com.zendavel.com.qgetpro.btfiles;

public class ListController {
	private static final String SSLON = "https://";
	public static boolean isloading = false;

	/**
	 * The values are not a contiguous range: 91, 92 and 33 sit apart from 0 to 15. Compare against
	 * the named constants rather than testing bounds.
	 */
	public static final int ResponseStatusAuthFail = 3;
	public static final int ResponseStatusSuccess = 1;
	public static final int ResponseStatusFailure = 0;
	public static final int ResponseStatusPermissionDenied = 4;
	public static final int ResponseStatusFileExists = 2;
	public static final int ResponseStatusFileNotExist = 5;
	public static final int ResponseStatusFileExtracting = 6;
	public static final int ResponseStatusFileIOError = 7;
	public static final int ResponseStatusWFMClose = 8;
	public static final int ResponseStatusQuotaLimitExceeded = 9;
	public static final int ResponseStatusDenySource = 10;
	public static final int ResponseStatusDenyDest = 11;
	public static final int ResponseStatusMountIllegalName = 12;
	public static final int ResponseStatusMountExceedMax = 13;
	public static final int ResponseStatusExceedShareMax = 14;
	public static final int ResponseStatusNeedCheck = 15;
	public static final int ResponseStatusAjaxFail = 91;
	public static final int ResponseStatusEmptyResponse = 92;
	public static final int ResponseStatusFolderExists = 33;

	private static int progressTemp = 0;

	public static int getProgress() {
		return progressTemp;
	}

	/**
	 * str must be non-null. Every plus becomes %20, so "a+b+c" gives "a%20b%20c". A string with no
	 * plus is returned unchanged.
	 */
	public static String replaceBlank(String str) {
		String dest = str;
		if (str.contains("+")) {
			dest = str.replace("+", "%20");
		}
		return dest;
	}

}
