// Replacement for the maker's customer-portal library (not served by any registry): loads the
// cloud ID account's details and then opens the help desk (or the sign-in page again). The cloud
// ID service is a stand-in with no details to load: the help desk opens, for this device only, when
// the account is signed in on the sign-in page with this access token, else the sign-in page opens.
package com.lanmetro.customerportallibrary.qid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lanmetro.customerportallibrary.support.QCP_CustomerPortal;

public abstract class QCP_GetQidInfoTask extends AsyncTask<Void, Void, Integer> {

    public static final int RESULT_CONTINUE = 0;
    public static final int RESULT_SIGN_IN_AGAIN = 1;

    private final Context mContext;
    private final String mQid;
    private final String mAccessToken;
    private final Class<?> mNextActivity;
    private Intent mLastPageIntent = null;
    private QCP_CustomerPortal mCustomerPortal = null;

    public QCP_GetQidInfoTask(Context context, String qid, String accessToken, String refreshToken, Class<?> nextActivity) {
        mContext = context;
        mQid = qid;
        mAccessToken = accessToken;
        mNextActivity = nextActivity;
    }

    /** Points the intent at the help desk. */
    public abstract void setIntentClass(Context context, Intent intent);

    /** Points the intent at the cloud ID sign-in page. */
    public abstract void setSignInQidClass(Context context, Intent intent);

    /** The intent whose extras (box details) go on to the next page. */
    public void setLastPageIntent(Intent intent) {
        mLastPageIntent = intent;
    }

    public void setCustomerPortal(QCP_CustomerPortal customerPortal) {
        mCustomerPortal = customerPortal;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        synchronized (QCP_QidLoginFragment.sAccessTokens) {
            return mAccessToken != null && mAccessToken.equals(QCP_QidLoginFragment.sAccessTokens.get(mQid))
                    ? RESULT_CONTINUE : RESULT_SIGN_IN_AGAIN;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        Intent next = new Intent();
        if (mLastPageIntent != null && mLastPageIntent.getExtras() != null) {
            next.putExtras(mLastPageIntent.getExtras());
        } else if (mCustomerPortal != null && mCustomerPortal.createIntentWithData().getExtras() != null) {
            next.putExtras(mCustomerPortal.createIntentWithData().getExtras());
        }
        if (mQid != null) {
            next.putExtra("qid", mQid);
        }
        if (result != null && result == RESULT_CONTINUE) {
            if (mNextActivity != null) {
                next.setClass(mContext, mNextActivity);
            } else {
                setIntentClass(mContext, next);
            }
        } else {
            setSignInQidClass(mContext, next);
        }
        if (next.getComponent() == null) {
            return;
        }
        if (!(mContext instanceof Activity)) {
            next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(next);
    }
}
