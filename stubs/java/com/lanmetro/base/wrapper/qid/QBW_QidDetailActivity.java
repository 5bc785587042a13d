// Replacement for the maker's wrapper library (not served by any registry): the signed-in cloud ID
// page: shows the account ("ACCOUNT_INFO") and signs it out, returning RESULT_OK with
// ACCOUNT_INFO and KEEP_LOGOUT_DEVICE (keep the account's boxes in the list).
package com.lanmetro.base.wrapper.qid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.wrapper.R;

public class QBW_QidDetailActivity extends QBU_Toolbar {

    public static final String EXTRA_ACCOUNT_INFO = "ACCOUNT_INFO";
    public static final String EXTRA_KEEP_LOGOUT_DEVICE = "KEEP_LOGOUT_DEVICE";

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.baseui_qid_detail;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        setTitle(R.string.baseui_qid_account_title);
        setActionBarDisplayHomeAsUpEnabled(true);
        final String account = getIntent() != null ? getIntent().getStringExtra(EXTRA_ACCOUNT_INFO) : null;
        ((TextView) findViewById(R.id.baseui_qid_detail_account)).setText(account != null ? account : "");
        final CheckBox keepDevices = findViewById(R.id.baseui_qid_detail_keep_devices);
        keepDevices.setChecked(true);
        Button signOut = findViewById(R.id.baseui_qid_detail_sign_out);
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra(EXTRA_ACCOUNT_INFO, account);
                result.putExtra(EXTRA_KEEP_LOGOUT_DEVICE, keepDevices.isChecked());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        return true;
    }
}
