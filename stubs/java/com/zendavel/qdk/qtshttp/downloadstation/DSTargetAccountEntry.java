// Replacement for the maker's download-service client library (not served by any registry):
// a remote-site account the download service uses for downloads that need a login.
package com.zendavel.qdk.qtshttp.downloadstation;

public class DSTargetAccountEntry {
    String mId = "";
    String mType = "";
    String mHost = "";
    String mUserName = "";
    String mPassword = "";
}
