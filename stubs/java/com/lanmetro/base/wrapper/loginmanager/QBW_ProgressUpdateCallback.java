// Replacement for the maker's login-manager library (not served by any registry): progress of a
// station install or enable.
package com.lanmetro.base.wrapper.loginmanager;

public interface QBW_ProgressUpdateCallback {

    void onProgressUpdate(int progress);
}
