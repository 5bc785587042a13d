// Replacement for the maker's customer-portal library (not served by any registry): the cloud ID
// sign-in page of the help desk. The cloud ID service is a stand-in: a typed cloud ID with a
// password counts as signed in, with tokens made up for this sign-in; an empty field is refused.
// Continue then goes on to the help desk through startGetQidInfoTask.
package com.lanmetro.customerportallibrary.qid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lanmetro.customerportallibrary.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class QCP_QidLoginFragment extends Fragment {

    /** The stand-in service's signed-in accounts: cloud ID -> access token. */
    static final Map<String, String> sAccessTokens = new HashMap<>();

    protected String mQid = null;
    protected String mAccessToken = null;
    protected String mRefreshToken = null;

    /** Loads the account's details and opens the help desk. */
    public abstract void startGetQidInfoTask();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.baseui_qcp_qid_login_fragment, container, false);
        final EditText qid = view.findViewById(R.id.baseui_qcp_qid);
        final EditText password = view.findViewById(R.id.baseui_qcp_password);
        final TextView status = view.findViewById(R.id.baseui_qcp_status);
        view.findViewById(R.id.baseui_qcp_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = qid.getText().toString().trim();
                if (id.isEmpty() || password.getText().length() == 0) {
                    status.setText(R.string.baseui_qid_empty);
                    return;
                }
                mQid = id;
                mAccessToken = UUID.randomUUID().toString();
                mRefreshToken = UUID.randomUUID().toString();
                synchronized (sAccessTokens) {
                    sAccessTokens.put(mQid, mAccessToken);
                }
                status.setText(getString(R.string.baseui_qcp_signed_in, mQid));
                startGetQidInfoTask();
            }
        });
        return view;
    }
}
