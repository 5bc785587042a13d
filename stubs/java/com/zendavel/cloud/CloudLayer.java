// Replacement for the maker's cloud-storage client library (not served by any registry): one page
// of a folder listing.
package com.zendavel.cloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudLayer<T> {
}
