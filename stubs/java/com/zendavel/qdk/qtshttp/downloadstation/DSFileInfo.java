// Replacement for the maker's download-service client library (not served by any registry):
// the task a torrent upload became (hash and name as the box reports them).
package com.zendavel.qdk.qtshttp.downloadstation;

public class DSFileInfo {
    final String mHash;
    final String mName;

    DSFileInfo(String hash, String name) {
        mHash = hash;
        mName = name;
    }
}
