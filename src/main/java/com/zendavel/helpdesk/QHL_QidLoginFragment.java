/*
 * Login fragment that takes the sign-in values held in mQid, mAccessToken and mRefreshToken and
 * starts the account-info task on the UI thread. It closes the hosting activity when the task
 * reports 0.
 */
package com.zendavel.helpdesk;

import android.app.Activity;

import com.lanmetro.customerportallibrary.qid.QCP_QidLoginFragment;

public class QHL_QidLoginFragment extends QCP_QidLoginFragment {
    public void startGetQidInfoTask() {
        Activity activity = getActivity();
        // The task is skipped when the fragment is detached or its activity is closing.
        if(activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    QHL_GetQidInfoTask getQidInfoTask = new QHL_GetQidInfoTask(activity, mQid, mAccessToken, mRefreshToken) {
                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            // Only result 0 finishes the activity, and any other result leaves it
                            // open.
                            if (result.intValue() == 0) {
                                activity.finish();
                            }
                        }
                    };
                    // The activity's own intent is handed over as the last page.
                    getQidInfoTask.setLastPageIntent(activity.getIntent());
                    getQidInfoTask.execute();
                }
            });
        }
    }
}
