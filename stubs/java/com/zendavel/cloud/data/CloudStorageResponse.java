// Replacement for the maker's cloud-storage client library (not served by any registry): the JSON
// envelope of a cloud-storage reply, read with Jackson.
package com.zendavel.cloud.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudStorageResponse<T> {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
