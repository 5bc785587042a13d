/*
 * Callback for a connection status change and for text to show as a toast.
 */
package com.zendavel.login.common.component;

public interface LoginStatusListener {
    void notifyConnectionTypeChange(String status);
    void showInformationInToast(String information);
}
