// Replacement for the maker's cloud-storage client library (not served by any registry): the
// result of a cloud-storage request.
package com.zendavel.cloud;

public abstract class CloudResult<T> {

    public static final class Success<T> extends CloudResult<T> {

        private final T mData;

        public Success(T data) {
            mData = data;
        }
    }
}
