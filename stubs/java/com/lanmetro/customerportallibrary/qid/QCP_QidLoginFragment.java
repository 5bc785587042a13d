// Replacement for the maker's customer-portal library (not served by any registry): the cloud ID
// sign-in page of the help desk. Signing in cannot be done here (mQid and the tokens stay null);
// the page says so and lets the user go on to the help desk for this device.
package com.lanmetro.customerportallibrary.qid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lanmetro.customerportallibrary.R;

public abstract class QCP_QidLoginFragment extends Fragment {

    protected String mQid = null;
    protected String mAccessToken = null;
    protected String mRefreshToken = null;

    /** Loads the account's details and opens the help desk. */
    public abstract void startGetQidInfoTask();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baseui_qcp_qid_login_fragment, container, false);
        view.findViewById(R.id.baseui_qcp_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGetQidInfoTask();
            }
        });
        return view;
    }
}
