// Replacement for the maker's customer-portal library (not served by any registry): the cloud ID
// sign-in activity of the help desk; its page goes in the content_frame view.
package com.lanmetro.customerportallibrary.qid;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanmetro.customerportallibrary.R;

public abstract class QCP_QidLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseui_qcp_qid_login);
        setTitle(R.string.baseui_qid_signin_title);
        if (savedInstanceState == null) {
            switchContent(null);
        }
    }

    /** Shows the sign-in page in content_frame. */
    public abstract void switchContent(Fragment fragment);
}
