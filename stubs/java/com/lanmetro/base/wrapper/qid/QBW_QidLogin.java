// Replacement for the maker's wrapper library (not served by any registry): the cloud ID sign-in
// screen. The cloud ID service cannot be reached here, so the screen says so and nobody is signed
// in; it returns RESULT_CANCELED.
package com.lanmetro.base.wrapper.qid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class QBW_QidLogin extends QBU_Toolbar {

    public static final String EXTRA_TARGET_SERVER = "targetServer";
    public static final String EXTRA_ASSIGNED_QID = "assignedQid";

    /** The box the sign-in is for, from the "targetServer" extra; may be null. */
    protected QCL_Server getTargetServer() {
        return getIntent() != null ? (QCL_Server) getIntent().getParcelableExtra(EXTRA_TARGET_SERVER) : null;
    }

    /** The cloud ID to sign in with, from the "assignedQid" extra; may be empty. */
    protected String getAssignedQid() {
        String qid = getIntent() != null ? getIntent().getStringExtra(EXTRA_ASSIGNED_QID) : null;
        return qid != null ? qid : "";
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.baseui_qid_login;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        setTitle(R.string.baseui_qid_signin_title);
        setActionBarDisplayHomeAsUpEnabled(true);
        Button close = findViewById(R.id.baseui_qid_login_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSignIn();
            }
        });
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        TextView account = findViewById(R.id.baseui_qid_login_account);
        String qid = getAssignedQid();
        QCL_Server server = getTargetServer();
        StringBuilder text = new StringBuilder();
        if (qid != null && !qid.isEmpty()) {
            text.append(qid);
        }
        if (server != null && server.getName() != null) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(server.getName());
        }
        account.setText(text);
        account.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /** Called just before the screen closes; it sets the (cancelled) result with the target box. */
    protected void beforeActivityFinished() {
        Intent result = new Intent();
        QCL_Server server = getTargetServer();
        if (server != null) {
            result.putExtra(EXTRA_TARGET_SERVER, server);
        }
        setResult(RESULT_CANCELED, result);
    }

    private void finishSignIn() {
        beforeActivityFinished();
        finish();
    }

    @Override
    protected boolean processBackPressed() {
        finishSignIn();
        return true;
    }

}
