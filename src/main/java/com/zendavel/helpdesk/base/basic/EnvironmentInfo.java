package com.zendavel.helpdesk.base.basic;

/**
 * Describes the app, device and user context sent with a support request.
 */
public class EnvironmentInfo {
    public String language;
    @Deprecated
    public String nasModel;//for device
    /**
     * Use this field for the device model instead of the deprecated nasModel.
     */
    public String model;//QNAP NAS Model Name
    public String firmwareVersion;
    public String osVersion;
    public String deviceInfo;//Device Type and system version
    public String email;
    public String appVersion;
    public String region;
}
