/*
 * Supplies the base QID login flow with a target server and a preassigned QID taken from the
 * launching intent's extras.
 */
package com.zendavel.com.qgetpro.qid;

import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class QidLoginActivity extends QBW_QidLogin {
    private QCL_Server mTargetServer = null;
    private String mAssignedQid = "";

    @Override
    protected boolean initControl() {
        super.initControl();

        // The server stays null without that extra. The QID keeps "" only when there is no extras
        // bundle, and getString yields null if the key is missing.
        mTargetServer = getIntent().getParcelableExtra("targetServer");
        if(getIntent().getExtras() != null) {
            mAssignedQid = getIntent().getExtras().getString("assignedQid");
        }

        return true;
    }

    @Override
    protected QCL_Server getTargetServer() {
        return mTargetServer;
    }

    @Override
    protected String getAssignedQid() {
        return mAssignedQid;
    }

    @Override
    protected void beforeActivityFinished() {
        super.beforeActivityFinished();
    }
}
