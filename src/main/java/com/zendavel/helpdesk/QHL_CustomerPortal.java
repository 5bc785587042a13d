/*
 * Adapts the customer-portal base class so that sign-in and account-info steps open this app's
 * screens. setQidLoginIntent points a login intent at QHL_QidLogin. Both task starters build a
 * QHL_GetQidInfoTask, give it the base class's data intent as the last page, link it back to this
 * portal, and run it.
 */
package com.zendavel.helpdesk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.lanmetro.customerportallibrary.support.QCP_CustomerPortal;

public class QHL_CustomerPortal extends QCP_CustomerPortal {
    public QHL_CustomerPortal(int mode) {
        super(mode);
    }

    @Override
    public void setQidLoginIntent(Context context, Intent intent) {
        intent.setClass(context, QHL_QidLogin.class);
    }

    @Override
    public void setGetQidInfoTask(Context context, String id, String token, String refreshToken, Class<?> nextActivity) {
        QHL_GetQidInfoTask getQidInfoTask = new QHL_GetQidInfoTask(context, id, token, refreshToken);
        getQidInfoTask.setLastPageIntent(createIntentWithData());
        getQidInfoTask.setCustomerPortal(this);
        getQidInfoTask.execute();
    }

    @Override
    protected void startGetQidInfoTask(Context context, ContentValues cv,  Class<?> nextActivity) {
        // Each key is read from the ContentValues as given, and a missing key gives null, which is
        // passed on to the task unchanged.
        String id = cv.getAsString("qid");
        String token = cv.getAsString("access_token");
        String refreshToken = cv.getAsString("refresh_token");

        QHL_GetQidInfoTask getQidInfoTask = new QHL_GetQidInfoTask(context, id, token, refreshToken);
        getQidInfoTask.setLastPageIntent(createIntentWithData());
        getQidInfoTask.setCustomerPortal(this);
        getQidInfoTask.execute();
    }
}
