/*
 * Looks up package info like GetQpkgInfoTask but overrides two hooks of that class. When HappyGet
 * is reported as not installed, it starts a second GetQpkgInfoTask against the HappyGet server
 * status URL, tagged Parameter.HAPPYGET2, and reuses this task's context and result controller.
 * The other hook records on the shared settings object that the session port is in use.
 */
package com.zendavel.com.qgetpro.httputil.qpkgenable;

import android.content.Context;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;

public class GetHappyGetInfoTask extends GetQpkgInfoTask {
    public GetHappyGetInfoTask(Context context, String nassUrl, GlobalSettingsApplication mSettings, int whichOne, QBW_CommandResultController controller) {
        super(context,nassUrl,mSettings,whichOne,controller);
    }

    //For HappyGet2
    protected void handleHappyGetIsNotInstall() {
        GetQpkgInfoTask task = new GetQpkgInfoTask(mContext,mSettings.getHappyGetServerStatusUrl(),mSettings,Parameter.HAPPYGET2,mCommandResultController);
        // Runs on the shared FULL_TASK_EXECUTER with an empty PostDataType array, so the follow-up
        // request carries no post fields.
        task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new PostDataType[0]);
    }

    protected void setIsUseSessionPort(){
        mSettings.setIsUseSessionPort(true);
    }
}
