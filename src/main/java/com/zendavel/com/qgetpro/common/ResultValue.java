/*
 * Result codes and result strings shared by server operations.
 */
package com.zendavel.com.qgetpro.common;

public class ResultValue {

    /**
     * Zero and positive values mean success; S_OK_APPVERSION_SUPPORT is the only positive one.
     * Errors run from -1 down to -14.
     */
    public static final int S_OK 									= 0;
    public static final int S_OK_APPVERSION_SUPPORT                 = 1;
    public static final int E_FAILED 								= -1;
    public static final int E_NO_CONSTRUCT 							= -2;
    public static final int E_PERMISSION_ERROR 						= -3;
    public static final int E_CONNECTION_FAIL 						= -4;
    public static final int E_NETWORK_DISCONNECTED 					= -5;
    public static final int E_PARAMETER_INVALID 					= -6;
    public static final int E_CANCELLED								= -7;
    public static final int E_NO_ENABLE_STATION						= -8;
    public static final int E_CONTROLLER_IS_NULL					= -9;
    public static final int E_NOT_SYSTEM_ADMIN_USER					= -10;
    public static final int E_NO_ENABLE_WEB							= -11;
    public static final int E_FIRMWARE_NOT_SUPPORTED                = -12;
    public static final int E_APPVERSION_GREATER_THAN_MAXVERSION    = -13;
    public static final int E_APPVERSION_NOT_SUPPORT                = -14;

    /**
     * Plain-text result values, compared against the field named by CGI_RESULT.
     */
    public static final String RESULT_SUCCESS           = "success";
    public static final String RESULT_FAIL              = "fail";
    public static final String RESULT_DUPLICATE         = "duplicate";
    public static final String RESULT_STATION_NOT_ENABLED = "station not enabled";

    public static final String CGI_RESULT               = "result";

}
