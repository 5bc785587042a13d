// Replacement for the maker's customer-portal library (not served by any registry): the cloud ID
// sign-in page of the help desk. Signing in cannot be done here: nobody is signed in (mQid and the
// tokens stay null), the page says so and the help desk, which needs a cloud ID, stays closed.
// Tests may set the signed-in account (sSignedInQid); then the page goes on to the help desk.
package com.lanmetro.customerportallibrary.qid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lanmetro.customerportallibrary.R;

public abstract class QCP_QidLoginFragment extends Fragment {

    protected String mQid = null;
    protected String mAccessToken = null;
    protected String mRefreshToken = null;

    /** Test-only signed-in state: the cloud ID account taken as signed in; the app never sets it. */
    public static String sSignedInQid = null;

    /** Loads the account's details and opens the help desk. */
    public abstract void startGetQidInfoTask();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baseui_qcp_qid_login_fragment, container, false);
        if (sSignedInQid != null) {
            mQid = sSignedInQid;
            mAccessToken = "";
            mRefreshToken = "";
            ((TextView) view.findViewById(R.id.baseui_qcp_status)).setText(getString(R.string.baseui_qcp_signed_in, mQid));
        }
        View next = view.findViewById(R.id.baseui_qcp_continue);
        next.setEnabled(mQid != null);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGetQidInfoTask();
            }
        });
        return view;
    }
}
