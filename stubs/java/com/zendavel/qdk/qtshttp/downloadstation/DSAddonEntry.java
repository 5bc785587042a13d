// Replacement for the maker's download-service client library (not served by any registry):
// one BT search add-on (search engine) of the download service.
package com.zendavel.qdk.qtshttp.downloadstation;

public class DSAddonEntry {
    final String mName;
    final boolean mEnabled;

    DSAddonEntry(String name, boolean enabled) {
        mName = name;
        mEnabled = enabled;
    }

    public String getName() {
        return mName;
    }
}
