// Replacement for the maker's download-service client library (not served by any registry):
// which service of the box a login is for.
package com.zendavel.qdk.qtshttp;

public enum QtsHttpStationType {
    QTS_HTTP_STATION_TYPE_SYSTEM,
    QTS_HTTP_STATION_TYPE_DOWNLOAD_STATION
}
