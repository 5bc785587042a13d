/*
 * Declares a one-method callback that receives the selected verification type as an int.
 */
package com.lanmetro.base.ui.widget.securitylogin;

public interface QBU_SecurityLoginCallback {
    void onSelectedVerifyType(int verifyType);
}
