// Replacement for the maker's wrapper library (not served by any registry): the cloud ID sign-in
// screen. The cloud ID service is a stand-in: a typed cloud ID with a password counts as signed in,
// with tokens made up for this sign-in, and is kept with the device's accounts (QG_db); an empty
// field is refused. It returns RESULT_OK, or for a target box 11: the stand-in account lists no
// cloud boxes, so the box is not among them. Close returns RESULT_CANCELED.
package com.lanmetro.base.wrapper.qid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.database.QCL_QidInfoDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.UUID;

public class QBW_QidLogin extends QBU_Toolbar {

    public static final String EXTRA_TARGET_SERVER = "targetServer";
    public static final String EXTRA_ASSIGNED_QID = "assignedQid";
    /** Result for a target box that the signed-in account does not list. */
    public static final int RESULT_TARGET_NOT_MATCH = 11;

    private int mResultCode = RESULT_CANCELED;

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
        findViewById(R.id.baseui_qid_login_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        ((EditText) findViewById(R.id.baseui_qid_login_qid)).setText(getAssignedQid());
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

    private void signIn() {
        String qid = ((EditText) findViewById(R.id.baseui_qid_login_qid)).getText().toString().trim();
        if (qid.isEmpty() || ((EditText) findViewById(R.id.baseui_qid_login_password)).getText().length() == 0) {
            ((TextView) findViewById(R.id.baseui_qid_login_status)).setText(R.string.baseui_qid_empty);
            return;
        }
        QCL_QidInfoDatabaseManager accounts = new QCL_QidInfoDatabaseManager(this, "QG_db", null, 0);
        try {
            accounts.insert(qid, UUID.randomUUID().toString(), UUID.randomUUID().toString());
        } finally {
            accounts.close();
        }
        mResultCode = getTargetServer() != null ? RESULT_TARGET_NOT_MATCH : RESULT_OK;
        finishSignIn();
    }

    /** Called just before the screen closes; it sets the result with the target box. */
    protected void beforeActivityFinished() {
        Intent result = new Intent();
        QCL_Server server = getTargetServer();
        if (server != null) {
            result.putExtra(EXTRA_TARGET_SERVER, server);
        }
        setResult(mResultCode, result);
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
