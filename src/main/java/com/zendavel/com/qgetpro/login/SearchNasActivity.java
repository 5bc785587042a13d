/*
 * Runs the NAS search screen on top of a shared search base class. It fills the base class's hooks
 * with this app's server editor, about, QID-login and region pages, and turns off end-of-life, QR
 * scanning and custom backgrounds. Tapping a found NAS, or choosing manual add, opens
 * LoginEditServer for a result, and onActivityResult passes an accepted result back to the caller
 * and closes. While started, it redraws the server list on the main thread whenever device-icon
 * data changes.
 */
package com.zendavel.com.qgetpro.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.about.AboutQgetWithCommActivity;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.com.qgetpro.utility.Constants;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.qnapcloudlinkp2p.CloudAPIController;
import com.lanmetro.base.ui.activity.startupwizard.region.QBU_RegionSettingActivity;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.base.wrapper.searchnas.QBW_SearchNas;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class SearchNasActivity extends QBW_SearchNas {

    /**
     * Request codes for the two ways LoginEditServer is opened. onActivityResult handles both the
     * same way.
     */
    public static final int REQUESTCODE_ADDSERVERFROMSERVERSEARCH = 0;
    public static final int REQUESTCODE_ADDSERVERMANUALLY = 1;
    public static final int RESULT_JUMP_TO_ADDMANUALLY = 2;

    /**
     * Points at the most recently created instance. It is assigned in onCreate.
     */
    public static SearchNasActivity mInstance = null;
    private Context mContext = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        CloudAPIController.getInstance().SetSide(getApplicationContext());
    }

    /**
     * Called from search nas activity list view
     * NAS icon click event
     */
    @Override
    protected void goToEditNASPage(QCL_Server server) {
        // In this class the edit page is always LoginEditServer, so this check passes. A found
        // server opens a pre-filled editor tagged addserverfromserversearch, and a null server
        // opens an empty editor tagged addservermanually. Each uses its own request code.
        if(getServerEditPageClass() != null){
            if(server != null){
                Intent intent = LoginEditServer.createIntent(mContext, server, true, 0);
                intent.setAction("addserverfromserversearch");
                startActivityForResult(intent, REQUESTCODE_ADDSERVERFROMSERVERSEARCH);
            }else{
                Intent initAddServer  = LoginEditServer.createIntent(mContext, null, true, 0);
                initAddServer.setAction("addservermanually");
                startActivityForResult(initAddServer, REQUESTCODE_ADDSERVERMANUALLY);
            }
        }
    }

    @Override
    protected Class<?> getServerEditPageClass() {
        return LoginEditServer.class;
    }

    @Override
    protected Class<?> getAboutPageClass() {
        return AboutQgetWithCommActivity.class;
    }

    @Override
    protected Class<?> getNasInitActivityClass() {
        return null;
    }

    @Override
    protected Class<?> getStartupWizardPageClass() {
        return null;
    }

    @Override
    protected Class<?> getQidLoginPageClass() {
        return QBW_QidLogin.class;
    }

    @Override
    protected boolean isNeedQidLogin() {
        return true;
    }

    @Override
    protected Class<?> getRegionSettingPageClass() {
        return QBU_RegionSettingActivity.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For either editor request, RESULT_OK (-1) or code 1 is passed on with its data, and this
        // screen finishes. RESULT_CANCELED (0) or any other code keeps the search screen open.
        switch(requestCode){
        case REQUESTCODE_ADDSERVERFROMSERVERSEARCH:
        case REQUESTCODE_ADDSERVERMANUALLY:
            if(resultCode != RESULT_CANCELED){
                if(resultCode == RESULT_OK){
                    setResult(RESULT_OK, data);
                    finish();
                }else if(resultCode == 1) {
                    setResult(1, data);
                    finish();
                }
            }
            break;
        // For request code 10, only RESULT_OK acts. With no server login page yet it goes through
        // checkServerLoginPage; otherwise it just finishes.
        case 10:
            if(resultCode!= RESULT_CANCELED ){

                if(resultCode == RESULT_OK) {
                    if (Constants.HAS_SERVERLOGIN_PAGE == false) { checkServerLoginPage(); }else{finish();}
                }
            } break;
        default: break;
        }

    }

    /**
     * Shared server-login resources are set up before LoginActivity starts, and finish() takes the
     * search screen off the back stack. When the flag says the login page exists, it falls back to
     * the base back-press handling.
     */
    private void checkServerLoginPage(){
        if(Constants.HAS_SERVERLOGIN_PAGE==false) {
            DebugLog.log("[QNAP]---first init ServerLogin");
            CommonResource.initServerLogin(this);
            startActivity(LoginActivity.createIntent(this));
            finish();
        }else{
            DebugLog.log("[QNAP]---second init later");
            super.onBackPressed();
        }
    }


    /**
     * Fixed answers for the base class: never end-of-life or end-of-service, 0 for both
     * backgrounds, a null permission list and no QR scanning.
     */
    @Override
    protected boolean isEndOfLifeApp(){
        return false;
    }

    @Override
    protected boolean isEndOfServiceApp(){
        return false;
    }

    @Override
    protected int getBottomBottonStateBackground(){
        return 0;
    }

    @Override
    protected int getServerStateBackground(){
        return 0;
    }

    @Override
    protected ArrayList<Integer> getDynamicPermissionList() {
        return null;
    }

    @Override
    protected boolean isSupportScanDeviceQrCode() {
        return false;
    }

    @Override
    protected int getIDimgIcon() {return R.drawable.banner_logo;}

    @Override
    protected void onStart() {
        super.onStart();

        // The refresh is posted to the main looper, so notifyDataSetChanged runs on the UI thread
        // no matter which thread delivers the icon callback. Each onStart registers a new
        // observer.
        QnapDeviceIcon.observeDataChange(this, new IDeviceIcon.DataChangeCallback() {
            @Override
            public void onDeviceIconDataChanged() {
              DebugLog.log("DeviceIcon DB changed!!");
              Handler mainHandler = new Handler(Looper.getMainLooper());

              Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    mServerListAdapter.notifyDataSetChanged();
                }
              };
              mainHandler.post(runnable);
            }
        });
    }

}
