// Replacement for the maker's cloud-storage client library (not served by any registry): the path
// of an object, read with Jackson.
package com.zendavel.cloud.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudObjectPath {
}
