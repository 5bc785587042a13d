// Replacement for the maker's cloud-storage client library (not served by any registry): a file or
// folder in cloud storage, read with Jackson; qid and spaceId are filled in by the caller.
package com.zendavel.cloud.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudObject {

    public enum Kind {
        File("file"),
        Folder("folder");

        private final String value;

        Kind(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum Status {
        Recycled("recycled");

        private final String value;

        Status(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private String qid;
    private String spaceId;

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }
}
