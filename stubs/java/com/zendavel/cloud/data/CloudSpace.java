// Replacement for the maker's cloud-storage client library (not served by any registry): a storage
// space, read with Jackson; qid is filled in by the caller.
package com.zendavel.cloud.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudSpace {

    private String qid;

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }
}
