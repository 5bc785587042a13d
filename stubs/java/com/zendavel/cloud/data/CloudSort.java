// Replacement for the maker's cloud-storage client library (not served by any registry): a sort
// key of a folder listing.
package com.zendavel.cloud.data;

public class CloudSort {
}
