// Replacement for the maker's download-service client library (not served by any registry):
// what a 2-step verify string is: the code from the authenticator or the security answer.
package com.zendavel.qdk.qtshttp;

public enum QtsHttpVerifyType {
    QTS_HTTP_VERIFY_TYPE_CODE,
    QTS_HTTP_VERIFY_TYPE_ANSWER
}
