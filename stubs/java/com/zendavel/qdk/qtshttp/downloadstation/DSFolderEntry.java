// Replacement for the maker's download-service client library (not served by any registry):
// one folder on the box; the path is relative to the share root, without a leading slash.
package com.zendavel.qdk.qtshttp.downloadstation;

public class DSFolderEntry {
    final String mName;
    final String mPath;

    DSFolderEntry(String name, String path) {
        mName = name;
        mPath = path;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }
}
