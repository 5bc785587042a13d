/*
 * Callback that receives the login method code, the resulting session and an error context when a
 * login ends.
 */
package com.zendavel.login.common.component;

import com.zendavel.common.errorhandling.ErrorHandlingContext;

public interface LoginEventListener {
    void loginFinished(int connectMethod, Session session, ErrorHandlingContext errorContext);
}
