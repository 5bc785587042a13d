/*
 * App-wide constants shared across screens: intent actions and extra keys, bundle keys, activity
 * request codes, task and schedule codes, default folder names and a few fixed feature switches.
 * As static final primitives and strings, they are compile-time constants inlined at each use.
 */
package com.zendavel.com.qgetpro.common;

public class DefineValue {

    public static final String INTENT_ACTION_EDIT_SERVER = "action_edit_server";

    public static final String INTENT_ACTION_SERVER_SEARCH  ="action_server_search";
    public static final String INTENT_ACTION_SETTINGS  ="action_settings";
    /**
     * Extra keys for the server-editing screen: DDNS, SSL, auto-port, cloud flag and the
     * user-entered port mode and ports.
     */
    public static final String KEY_EDIT_SERVER_DDNS = "key_ddns";
    public static final String KEY_EDIT_SERVER_IS_SSL_STORED = "key_is_ssl_stored";
    public static final String KEY_EDIT_SERVER_IS_USE_AUTO_PORT = "key_is_use_autoport";
    public static final String KEY_EDIT_SERVER_MY_QNAP_CLOUD_NAS = "key_my_qnap_cloud_nas";
    public static final String KEY_EDIT_SERVER_USER_INPUT_PORT_MODE = "key_user_input_port_mode";

    public static final String KEY_EDIT_SERVER_USER_INPUT_EXTERNAL_PORT ="key_user_input_external_port";
    public static final String KEY_EDIT_SERVER_USER_INPUT_INTERNAL_PORT ="key_user_input_internal_port";


    /**
     * Generic bundle keys for passing a server object and a setting id between screens.
     */
    public static final String KEY_VALUE_SERVER = "server";
    public static final String KEY_VALUE_SETTING_ID = "settingId";

    public static final String KEY_ALL_USERS = "All users";

    public static final String KEY_BUNDLE_OPERATION= "operation";

    public static final String KEY_TASK_INFO_TOTAL_DL_RATE = "key_task_info_total_dl_rate";

    public static final String KEY_TASK_INFO_TOTAL_UL_RATE = "key_task_info_total_ul_rate";

    /**
     * AddScheduleFragment reads a serialized DSConfig under this key from its arguments.
     */
    public static final String KEY_DS_CONFIG_OBJ = "ds_config_obj";

    public static final String KEY_SCHEDULE_FRAGMENT_OBJ = "schedule_frag_obj";

	public static final String NOTIFICATION_CHANNEL_ID = "Qget_Channel_ID";

    /**
     * Upload-source codes. They are ints despite sharing the INTENT_ACTION prefix with the string
     * actions above, and their values overlap the request codes below.
     */
    public static final int INTENT_ACTION_BT_SEARCH_UPLOAD  =0;
    public static final int INTENT_ACTION_BROWSER_UPLOAD  =1;

    public static final int INTENT_ACTION_BT_UPLOAD  =2;
    /**
     * Request codes for folder pickers and the storage-permission screen; they only need to be
     * distinct from each other where results are matched.
     */
    public static final int TEMP_FOLDER_REQUEST_CODE = 1;
    public static final int DEST_FOLDER_REQUEST_CODE = 2;
    public static final int REQUEST_CODE_MANAGE_EXTERNAL_STORAGE = 10302;

    public static final String DOWNLOAD_DEFAULT_FOLDER_ADMIN = "Download";
    public static final String DOWNLOAD_DEFAULT_FOLDER_USER = "home";

    /**
     * Bulk task actions. Pause is 1 and resume is 0, so the values do not follow declaration
     * order.
     */
    public static final int DS_ACTION_PAUSE_ALL = 1;
    public static final int DS_ACTION_RESUME_ALL = 0;
    public static final int DS_ACTION_REMOVE_ALL_COMPLETE = 2;
    public static final int DS_ACTION_REMOVE_DELETE_ALL_COMPLETE = 3;

    /**
     * Schedule action codes, each a single digit from 0 to 2.
     */
    public static final int DS_SCHEDULE_ACTION_TYPE_NO_TRANSFER = 0;
    public static final int DS_SCHEDULE_ACTION_TYPE_FULL_SPEED = 1;
    public static final int DS_SCHEDULE_ACTION_TYPE_LIMITED = 2;

    /**
     * Task-list filter codes from 0 (all) to 4 (complete).
     */
    public static final int DS_TASK_FILTER_ALL = 0;
    public static final int DS_TASK_FILTER_DOWNLOADING = 1;
    public static final int DS_TASK_FILTER_PAUSE = 2;
    public static final int DS_TASK_FILTER_STOP = 3;
    public static final int DS_TASK_FILTER_COMPLETE = 4;

	public static final String QGET_QDK = "DownloadStation";


    /**
     * Fixed feature switches; auto-login and auto panel are off and download notifications are on.
     */
    public static final boolean IS_AUTO_LOGIN = false;
    public static final boolean IS_AUTO_DISPLAY_PANEL = false;

    /**
     * Default sort row and direction for the BT sort list.
     */
    public static final int BT_SORT_DEFAULT_SELECTION_POSITION = 5;
    public static final int BT_SORT_DEFAULT_SORTING_DIRECTION = 1;

    public static final boolean IS_NOTIFY_DOWNLOAD = true;
}
