// Replacement for the maker's login-manager library (not served by any registry): the state of a
// security-key sign-in (only passed through by this app).
package com.lanmetro.base.wrapper.loginmanager.datastruct;

public class QBW_SecurityLoginInfo {
}
