/*
 * Specializes the account-info task so that its follow-up intents open this app's screens:
 * setIntentClass targets QHL_HelpdeskActivity and setSignInQidClass targets QHL_QidLogin.
 */
package com.zendavel.helpdesk;

import android.content.Context;
import android.content.Intent;

import com.lanmetro.customerportallibrary.qid.QCP_GetQidInfoTask;

public class QHL_GetQidInfoTask extends QCP_GetQidInfoTask {
    public QHL_GetQidInfoTask(Context context, String id, String token, String refreshToken) {
        super(context, id, token, refreshToken, null);
    }

    @Override
    public void setIntentClass(Context context, Intent intent) {
        intent.setClass(context, QHL_HelpdeskActivity.class);
    }

    @Override
    public void setSignInQidClass(Context context, Intent intent) {
        intent.setClass(context, QHL_QidLogin.class);
    }
}
