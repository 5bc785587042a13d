// Replacement for the maker's download-service client library (not served by any registry):
// the system login result a session may carry as extra info; the app only casts it.
package com.zendavel.qdk.qtshttpapi.musicstation;

public class AuthLoginResultInfo {
}
