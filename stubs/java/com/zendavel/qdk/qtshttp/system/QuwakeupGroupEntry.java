// Replacement for the maker's download-service client library (not served by any registry):
// a wake-up device group as the wake-up helper parses it.
package com.zendavel.qdk.qtshttp.system;

public class QuwakeupGroupEntry {
    private String mId;
    private String mName;
    private String mNetwork;

    public void setId(String id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNetwork(String network) {
        mNetwork = network;
    }
}
