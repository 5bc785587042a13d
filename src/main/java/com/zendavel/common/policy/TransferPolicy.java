/*
 * Constants for transfers: overwrite-rule and network-type codes, a 10 MiB resume size threshold,
 * and automatic retry intervals in seconds.
 */
package com.zendavel.common.policy;

public class TransferPolicy {
	public static final int OVERWRITE_RULE_OVERWRITE = 0;
	public static final int OVERWRITE_RULE_SKIP_EXISTING = 1;
	
	public static final int USE_NETWORK_TYPE_ALL = 0;
	public static final int USE_NETWORK_TYPE_WIFI_ONLY = 1;
	
	public static final int THRESHOLD_RESUME_FILE_SIZE_IN_BYTES = 1024 * 1024 * 10;
	public static final int THRESHOLD_AUTO_RETRY_INTERVAL_IN_SECONDS = 60;
	/**
	 * Both arrays rise from 60 to 600 seconds; the longer one gets there in four steps instead of
	 * six.
	 */
	public static final int[] THRESHOLDS_AUTO_RETRY_INTERVAL_IN_SECONDS = new int[]{
																			60,
																			60,
																			60,
																			60 * 2,
																			60 * 5,
																			60 * 10
																	};
	public static final int[] THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS = new int[]{
		60,
		60 * 2,
		60 * 5,
		60 * 10
};
}
