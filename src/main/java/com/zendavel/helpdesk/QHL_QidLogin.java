/*
 * Login activity whose switchContent puts a new QHL_QidLoginFragment into the library's content
 * frame with an open transition.
 */
package com.zendavel.helpdesk;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanmetro.customerportallibrary.qid.QCP_QidLogin;

public class QHL_QidLogin extends QCP_QidLogin {
    public void switchContent(Fragment fragment){
        // replace drops whatever fragment the frame held, and commit schedules the change rather
        // than running it at once.
        getSupportFragmentManager().beginTransaction()
                .replace(com.lanmetro.customerportallibrary.R.id.content_frame, new QHL_QidLoginFragment())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }
}
