/*
 * Holds the string constants a Music Station client needs to talk to the NAS over HTTP: request
 * URL templates and the field names to read from replies. Each URL template begins with "://"
 * followed by %s for the host and %d for the port. The caller therefore supplies the scheme itself
 * and fills the rest with String.format-style arguments in the order the placeholders appear. The
 * templates under the musicstation api path are built by joining MS_BASE to an endpoint suffix at
 * compile time, so changing MS_BASE moves all of them. Return-key constants are plain names with
 * no placeholders, and several share the same text across groups.
 */
package com.zendavel.common.qtshttpapi.musicstation;

/*
 * QTS HTTP API parameters.
 *
 */
public interface HTTPRequestConfig {

    /*
     * Common returning value and elements.
     *
     */
    public static final String MS_COMMON_RETURNKEY_DATA_ELEMENT        = "data";
    public static final String KEY_COMMAND_RESULT_ERROR                = "command_result_error";

    /*
     * CGI base and the request used to retrieve hostname and internal/external IP.
     *
     */
    public static final String CGI_BASE = "://%s:%d/cgi-bin/";
    /**
     * Arguments are host, port, then the sid value, while from=gphone is fixed in the literal.
     */
    public static final String COMMAND_GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS =
            "://%s:%d/musicstation/api/mediatool_api.php?act=get_ip_list&sid=%s&from=gphone";

    /*
     * The return values of the hostname and internal/external IP request.
     *
     */
    public static final String MS_BASE2 = "://%s:%d/musicstation/";
    /**
     * These keys are read from the get_ip_list reply, and "status" has the same text as the other
     * status keys below, so any of them names the same field.
     */
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_STATUS  = "status";
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_MYCLOUDNAS  = "MyCloudNAS";
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_LOCAL_IP  = "LANIP";
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_EXTERNAL_IP = "EXTIP";
    public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_DDNS = "DDNS";

    /*
     * The request used to enable the web server.
     *
     */
    public static final String REQUEST_WEB_SERVER_ENABLE =
            "://%s:%d/cgi-bin/net/networkRequest.cgi?subfunc=web_srv&apply=1&chk_webserver=1&txt_webserver=%s&chk_webserver_ssl=1&txt_sslport=%s&sid=%s";
    /**
     * Same text as SYSTEM_AUTHLOGIN_RETURNKEY_AUTH_PASSED and APP_REQUEST_RETURNKEY_AUTH_PASSED.
     */
    public static final String NETWORK_REQUEST_RETURNKEY_AUTH_PASSED = "authPassed";

    /*
     * The API handling NAS system authentication.
     *
     */
    public static final String SYSTEM_COMMAND_AUTHLOGIN =
            "://%s:%d/cgi-bin/authLogin.cgi";
    /**
     * Appends a query to the bare login URL, so it takes four arguments: host, port, user, pwd.
     * String.format inserts the values verbatim, so any URL escaping has to be done before
     * formatting.
     */
    public static final String SYSTEM_AUTHENTICATION =
            SYSTEM_COMMAND_AUTHLOGIN + "?user=%s&pwd=%s";
    /**
     * Field names read from the authLogin.cgi reply, where firmware version and build arrive under
     * separate keys.
     */
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_AUTH_PASSED       = "authPassed";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_AUTH_SID          = "authSid";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_ENABLE        = "QWebEnabled";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_SSL_ENABLE    = "QWebSSLEnabled";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_SERVER_PORT   = "QWebPort";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_SERVER_SSL_PORT = "QWebSSLPort";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_MSV2_WEB_ENABLE   = "MSV2WebEnabled";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_MUSIC_ENABLE      = "QMusicsEnabled";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_IS_ADMIN          = "isAdmin";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_ERROR_VALUE       = "errorValue";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_FIRMWARE_VERSION  = "version";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_FIRMWARE_BUILD    = "build";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_MULTIMEDIA_STATION_ENABLE     = "QMultimediaEnabled";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_SYSTEM_PORT       = "webAccessPort";
    public static final String SYSTEM_AUTHLOGIN_RETURNKEY_SYSTEM_SSL_PORT   = "stunnelPort";
    /*
     * The request used to enable Music Station
     *
     */
    public static final String REQUEST_MUSIC_STAION_ENABLE =
            "://%s:%d/cgi-bin/application/appRequest.cgi?subfunc=musics&apply=1&chk_Musics=1&MusicsUseSysAccount=1&sid=%s";

    /*
     * HTTP command used in Authentication.
     *
     */
    public static final String MS_BASE = "://%s:%d/musicstation/api/";
    /**
     * Ends in "?" so the login and logout templates only append their query.
     */
    public static final String MS_COMMAND_AUTHENTICATION_API    = MS_BASE + "as_login_api.php?";
    /**
     * Arguments are host, port, id, password, each inserted without escaping.
     */
    public static final String MS_COMMAND_AUTHENTICATION_LOGIN  =
            MS_COMMAND_AUTHENTICATION_API + "act=login&id=%s&password=%s";
    /**
     * Only host and port; there is no sid placeholder.
     */
    public static final String MS_COMMAND_AUTHENTICATION_LOGOUT =
            MS_COMMAND_AUTHENTICATION_API + "act=logout";

    /*
     * HTTP command used in requesting media content using HTTP.
     *
     */
    public static final String MS_COMMAND_GET_FILE =
            MS_BASE + "as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone";
    public static final String MS_COMMAND_GET_MY_FAVORITE =
            MS_BASE + "medialist_api.php?act=list&type=myfavorite&sid=%s";
    public static final String MS_COMMAND_GET_PUBLIC_PLAYLIST =
            MS_BASE + "medialist_api.php?act=list&type=public_playlist&sid=%s";
    public static final String MS_COMMAND_GET_USER_PLAYLIST =
            MS_BASE + "medialist_api.php?act=list&type=user_playlist&sid=%s";
    public static final String MS_COMMAND_GET_RECENT_NEW_LIST =
            MS_BASE + "medialist_api.php?act=list&type=recent&sid=%s";
    public static final String MS_COMMAND_GET_ROOT_FOLDER_LIST =
            MS_BASE + "medialist_api.php?act=list&type=folder&sid=%s";
    /**
     * Unlike the other list templates, linkid comes before sid, so the order is host, port,
     * linkid, sid.
     */
    public static final String MS_COMMAND_GET_FOLDER_LIST =
            MS_BASE + "medialist_api.php?act=list&type=folder&linkid=%s&sid=%s";
    public static final String MS_COMMAND_GET_ARTIST_LIST =
            MS_BASE + "medialist_api.php?act=list&type=artist&sid=%s";
    public static final String MS_COMMAND_GET_ALBUM_LIST =
            MS_BASE + "medialist_api.php?act=list&type=album&sid=%s";
    public static final String MS_COMMAND_GET_GENRE_LIST =
            MS_BASE + "medialist_api.php?act=list&type=genre&sid=%s";
    public static final String MS_COMMAND_GET_SONG_LIST =
            MS_BASE + "medialist_api.php?act=list&type=songs&sid=%s";
    public static final String MS_COMMAND_GET_MUSIC_REMOTE_PLAYLBACKLIST =
            MS_BASE + "medialist_api.php?&act=list&source=usb&type=nowplaying&sid=%s";
    /**
     * The random-count templates end with counts=%d, so the count must be an integer type such as
     * Integer or Long, and a String there throws IllegalFormatConversionException.
     */
    public static final String MS_COMMAND_GET_RANDOM_ALBUMS =
            MS_BASE + "medialist_api.php?act=random&type=album&sid=%s&counts=%d";
    public static final String MS_COMMAND_GET_RANDOM_ARTISTS =
            MS_BASE + "medialist_api.php?act=random&type=artist&sid=%s&counts=%d";
    public static final String MS_COMMAND_GET_RANDOM_GENRE =
            MS_BASE + "medialist_api.php?act=random&type=genre&sid=%s&counts=%d";
    public static final String MS_COMMAND_GET_RANDOM_SONG_LIST =
            MS_BASE + "medialist_api.php?act=random&type=songs&sid=%s&counts=%d";
    /**
     * The random album, artist and playlist song templates have no counts placeholder and take
     * only host, port and sid.
     */
    public static final String MS_COMMAND_GET_RANDOM_ONE_ALBUM_SONG_LIST =
            MS_BASE + "medialist_api.php?act=random&type=album_songs&sid=%s";
    public static final String MS_COMMAND_GET_RANDOM_ONE_ARTIST_SONG_LIST =
            MS_BASE + "medialist_api.php?act=random&type=artist_songs&sid=%s";
    public static final String MS_COMMAND_GET_RANDOM_PLAYLIST_SONGS =
            MS_BASE + "medialist_api.php?act=random&type=playlist_songs&sid=%s";
    public static final String MS_COMMAND_GET_NOW_PLAYING_LIST =
            MS_BASE + "medialist_api.php?act=list&type=nowplaying&sid=%s";
    /**
     * Order is host, port, q, qt, sid.
     */
    public static final String MS_COMMAND_GET_SEARCH_SONG_LIST =
            MS_BASE + "medialist_api.php?act=search&q=%s&qt=%s&sid=%s";
    /**
     * Order is host, port, q, sid.
     */
    public static final String MS_COMMAND_GET_SEARCH_TUNEIN_RADIO =
            MS_BASE + "medialist_api.php?act=search&type=tunein&q=%s&sid=%s";
    /**
     * Order is host, port, sid, usr_id, savetoserver, postxml. A postxml value containing & or =
     * would split the query unless it is escaped before formatting.
     */
    public static final String MS_COMMAND_SET_MUSIC_REMOTE_PLAYBACK_LIST =
            MS_BASE + "mediatool_api.php?act=save&type=currplaylist&sid=%s&usr_id=%s&savetoserver=%s&postxml=%s";
    /**
     * Order is host, port, sid, linkidlist.
     */
    public static final String MS_COMMAND_DELETE_MUSIC_REMOTE_NOWPLAYING_LIST =
            MS_BASE + "mediatool_api.php?act=delete&type=file&sid=%s&linkidlist=%s";
    /**
     * imagepath comes before sid, so the order is host, port, imagepath, sid.
     */
    public static final String MS_COMMAND_GET_AUDIO_COVER =
            MS_BASE + "mediacover_api.php?imagepath=%s&sid=%s";

    /*
     * HTTP command used in media tool API
     *
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REBUILD_DATABASE     =
            MS_BASE + "mediatool_api.php?act=build_data&option=rebuild&sid=%s";
    /**
     * Hour and minute are fixed as h=11 and m=1 in the literal, so only sid is filled, and another
     * schedule needs a different template.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_SCHEDULE_MODE         =
            MS_BASE + "mediatool_api.php?act=build_data&option=schedule&h=11&m=1&sid=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_INOTIFY_MODE         =
            MS_BASE + "mediatool_api.php?act=build_data&option=inotify&sid=%s";
    /**
     * Has no option parameter, unlike the rebuild, schedule and inotify templates.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_MANUAL_SCAN           =
            MS_BASE + "mediatool_api.php?act=build_data&sid=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REMOVE_MYFAVORITE  =
            MS_BASE + "mediatool_api.php?act=delete&type=myfavorite&sid=%s&postxml=%s";
    /**
     * The METHOD2 variants send the selection as a linkidlist value instead of postxml, with the
     * rest of the argument order matching the template above.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REMOVE_MYFAVORITE_METHOD2  =
            MS_BASE + "mediatool_api.php?act=delete&type=myfavorite&sid=%s&linkidlist=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_MYFAVORITE     =
            MS_BASE + "mediatool_api.php?act=add&type=myfavorite&sid=%s&postxml=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_MYFAVORITE_METHOD2    =
            MS_BASE + "mediatool_api.php?act=add&type=myfavorite&sid=%s&linkidlist=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REMOVE_PUBLIC_PLAYLIST =
            MS_BASE + "mediatool_api.php?act=delete&type=public_playlist&sid=%s&linkid=%s";
    /**
     * Order is host, port, sid, userid, playlistname, postxml.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_PUBLIC_PLAYLIST    =
            MS_BASE + "mediatool_api.php?act=add&type=public_playlist&sid=%s&userid=%s&playlistname=%s&postxml=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_PUBLIC_PLAYLIST_METHOD2  =
            MS_BASE + "mediatool_api.php?act=add&type=public_playlist&sid=%s&userid=%s&playlistname=%s&linkidlist=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REMOVE_USER_PLAYLIST  =
            MS_BASE + "mediatool_api.php?act=delete&type=user_playlist&sid=%s&linkid=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_USER_PLAYLIST     =
            MS_BASE + "mediatool_api.php?act=add&type=user_playlist&sid=%s&userid=%s&playlistname=%s&postxml=%s";
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_USER_PLAYLIST_METHOD2  =
            MS_BASE + "mediatool_api.php?act=add&type=user_playlist&sid=%s&userid=%s&playlistname=%s&linkidlist=%s";
    /**
     * Order is host, port, sid, linkid, postxml.
     */
    public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REMOVE_PLAYLIST_SONGS =
            MS_BASE + "mediatool_api.php?act=delete&type=playlist_songs&sid=%s&linkid=%s&postxml=%s";

    /*
     * Media list API return values
     *
     */
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_STATUS                = "status";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_MEDIA_TYPE            = "MediaType";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_PAGE_SIZE             = "PageSize";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_CURRENT_PAGE          = "CurrPage";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_TOTAL_COUNTS          = "TotalCounts";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_ARTIST                = "Artist";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_ALBUM                 = "Album";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_GENRE                 = "Genre";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_USER_COUNT            = "UseCount";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_YEAR                  = "Year";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_PUBLIC                = "Public";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_RATING                = "Rating";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_FILE_TYPE             = "FileType";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_IMAGE_PATH            = "ImagePath";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_ALBUMARTIST           = "Albumartist";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_AUDIO_PLAYTIME        = "audio_playtime";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_FILE_NAME             = "FileName";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_EXTENSION             = "Extension";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_LINK_ID               = "LinkID";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_FILE_PATH             = "FilePath";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_DID                   = "did";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_URL                   = "url";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_PATH                  = "Path";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_TITLE                 = "Title";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_FORMAT_ID             = "Formatid";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_TRACK_NUMBER          = "Tracknumber";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_SONG_ID               = "SongID";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_IORDER_NR             = "iOrderNr";
    public static final String MS_GET_MEDIA_LIST_RETURNKEY_FAVORITE              = "favorite";

    /*
     * Key used in getting file list.
     *
     */
    public static final String MS_GET_FILE_LIST         = "GetFileList";

    public static final String MS_GET_MEDIA_TOOL_RETURNKEY_STATUS = "status";

    /*
     * HTTP command used in User Manage API
     *
     */
    public static final String MS_COMMAND_USER_MANAGE_DELETE_USER =
            MS_BASE + "as_usermanage_api.php?act=del&usr_id=%s";
    public static final String MS_COMMAND_USER_MANAGE_GET_ALL_USER =
            MS_BASE + "as_usermanage_api.php?act=get_all";
    public static final String MS_COMMAND_USER_MANAGE_GET_ONE_USER =
            MS_BASE + "as_usermanage_api.php?act=get_one&usr_id=%s";
    public static final String MS_COMMAND_USER_MANAGE_SET_USER_PASSWORD =
            MS_BASE + "as_usermanage_api.php?act=set_password&usr_id=%s";
    /**
     * Order is host, port, account, password, description, then blocked, is_admin, upnp and
     * localplayback as integers for %d, then user_folder.
     */
    public static final String MS_COMMAND_USER_MANAGE_ADD_USER =
            MS_BASE + "as_usermanage_api.php?act=add&account=%s&password=%s&description=%s&blocked=%d&is_admin=%d&upnp=%d&localplayback=%d&user_folder=%s";
    public static final String MS_COMMAND_USER_MANAGE_SAVE_ALL_USER =
            MS_BASE + "as_usermanage_api.php?act=save_all&sid=%s&posxml=%s";
    /**
     * Same as ADD_USER without upnp and localplayback: host, port, account, password, description,
     * blocked and is_admin as %d, then user_folder.
     */
    public static final String MS_COMMAND_USER_MANAGE_SAVE_USER =
            MS_BASE + "as_usermanage_api.php?act=save&account=%s&password=%s&description=%s&blocked=%d&is_admin=%d&user_folder=%s";
    /*
     * HTTP command used for playing music on the NAS media player.
     */
    public static final String MS_COMMAND_LOCAL_PLAYBACK_PLAY_MUSIC =
            MS_BASE + "as_localplayback.php?a=play&p=null&sid=%s&t=%s&v=%s&f=%s&ss=0&usr_id=%s&repeat=%s";
    public static final String MS_COMMAND_LOCAL_PLAYBACK_STOP_MUSIC =
            MS_BASE + "as_localplayback.php?a=stop&sid=%s";
    public static final String MS_COMMAND_LOCAL_PLAYBACK_CHECK_PLAY_STATUS =
            MS_BASE + "as_localplayback.php?a=checkplaystatus&sid=%s";
    /**
     * Order is host, port, sid, v, where v is %s and accepts any object.
     */
    public static final String MS_COMMAND_LOCAL_PLAYBACK_SET_VOLUME =
            MS_BASE + "as_localplayback.php?a=setvolume&sid=%s&v=%s";
    public static final String MS_COMMAND_LOCAL_PLAYBACK_SET_REPEAT_MODE =
            MS_BASE + "as_localplayback.php?a=setrepeatmode&sid=%s&repeat=%s";

    /*
     * local playback command return value
     */
    public static final String LOCAL_PLAYBACKT_RETURNKEY_STATUS                    = "status";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_ACTION                    = "action";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_VOLUME                    = "volume";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_SOURCE_PATH               = "sourcepath";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_FILE_PATH                 = "filepath";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_LAST_PLAYED_TIME          = "lastplayedtime";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_CHECK_SOUND_ENABLE        = "checksoundenable";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_NEXT_MUSIC                = "nextmusic";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_REPEAT_MODE               = "repeatmode";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_PAUSE_TIME                = "pausetime";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_TOTAL_TIME                = "totaltime";
    public static final String LOCAL_PLAYBACKT_RETURNKEY_ERROR_CODE                = "errorcode";

    /*
     * The return values of authentication API in Music Station.
     *
     */
    public static final String MS_AUTHENTICATION_RETURNKEY_STATUS                   = "status";
    public static final String MS_AUTHENTICATION_RETURNKEY_SID                      = "sid";
    public static final String MS_AUTHENTICATION_RETURNKEY_AUTH                     = "auth";
    public static final String MS_AUTHENTICATION_RETURNKEY_USRID                    = "usr_id";
    public static final String MS_AUTHENTICATION_RETURNKEY_ACCOUNT                  = "account";
    public static final String MS_AUTHENTICATION_RETURNKEY_ISADMIN                  = "is_admin";
    public static final String MS_AUTHENTICATION_RETURNKEY_ID3TAGEDITOR             = "id3tageditor";
    public static final String MS_AUTHENTICATION_RETURNKEY_PLAYLISTMANAGER          = "playlistmanager";
    public static final String MS_AUTHENTICATION_RETURNKEY_UPNP                     = "upnp";
    public static final String MS_AUTHENTICATION_RETURNKEY_LOCALPLAYBACK            = "localplayback";
    public static final String MS_AUTHENTICATION_RETURNKEY_MSVERSION                = "MSVersion";
    public static final String MS_AUTHENTICATION_RETURNKEY_APPVERSION               = "appVersion";
    public static final String MS_AUTHENTICATION_RETURNKEY_BUILDINFIRMWAREVERSION   = "builtinFirmwareVersion";
    public static final String MS_AUTHENTICATION_RETURNKEY_INTERNETRADIO            = "internetradio";
    public static final String MS_AUTHENTICATION_RETURNKEY_USEDSYSTEMACCOUNT        = "usedsystemaccount";

    /**
     * Same text as the other authPassed keys, so a lookup with any of them reads the same field.
     */
    public static final String APP_REQUEST_RETURNKEY_AUTH_PASSED = "authPassed";
}
