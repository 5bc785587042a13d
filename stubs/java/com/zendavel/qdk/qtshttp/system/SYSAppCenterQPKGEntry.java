// Replacement for the maker's download-service client library (not served by any registry):
// the older package name of the app-center entry; the same class.
package com.zendavel.qdk.qtshttp.system;

public class SYSAppCenterQPKGEntry extends com.zendavel.qdk.qtshttp.system.appcenter.SYSAppCenterQPKGEntry {
}
