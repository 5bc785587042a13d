/*
 * About-screen fragment that fits the shared base about page to this app. init picks which about
 * items to show, adding one item only in debug mode with a debug config, and makes the version
 * text clickable. Software update and tutorial come as fragments, not activity classes, and the
 * license entry opens LicenseDeclareActivity. The customer portal gets NAS details when the host
 * activity provides them.
 */
package com.zendavel.com.qgetpro.about;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zendavel.com.qgetpro.R;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.helpdesk.QHL_CustomerPortal;
import com.lanmetro.base.ui.activity.about.QBU_AboutFragment;
import com.lanmetro.base.ui.activity.userfeedback.QBU_INASDetailInfo;
import com.lanmetro.debugtools.DebugLog;

public class AboutFragment extends QBU_AboutFragment {
    @Override
    protected boolean init(ViewGroup container) {
        boolean isInit = super.init(container);
        int[] itemList;
        // The two lists differ only in -1009, which appears only when debug mode is on and a debug
        // config exists.
        if(DebugLog.isEnableDebugMode(getActivity(),false)&& QnapDeviceIcon.getDebugConfig()!=null)
            itemList = new int[]{-1000, -1013, -1014, -1007, -1003, -1004, -1005, -1006, -1009, -1010, -1011, -1012};
        else
            itemList = new int[]{-1000, -1013, -1014, -1007, -1003, -1004, -1005, -1006, -1010, -1011, -1012};
        setAboutItemsSupported(itemList);
        View versionView = container.findViewById(R.id.qbu_IDTV_Version);
        if(versionView != null){
            // Clicks on the version text go to the click handling this fragment inherits.
            versionView.setOnClickListener(this);
        }
        return isInit;
    }


    @Override
    protected Class<?> getSoftwareUpdateClass() {
        return null;
    }

    @Override
    protected Fragment getSoftwareUpdateFragment() {
        return new SoftwareUpdateFragment();
    }

    @Override
    protected Class<?> getTutorialClass() {
        return null;
    }

    @Override
    protected Fragment getTutorialFragment() {
        return new TutorialFragment();
    }

    @Override
    protected String getRequirementFileName() {
        return "requirement.html";
    }

    @Override
    protected void showLicensePage() {
        Intent licenseActivity=new Intent();
        // If LicenseDeclareActivity is already in the task, the activities above it are cleared.
        licenseActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        licenseActivity.setClass(getContext(), LicenseDeclareActivity.class);
        startActivity(licenseActivity);
    }

    @Override
    protected String getDisclaimerAppendString() {
        return null;
    }

    @Override
    protected boolean useCustomerPortal(int customer_portal_type) {
        QHL_CustomerPortal customerPortal = new QHL_CustomerPortal(customer_portal_type);
        // Hosts such as AboutQgetWithCommActivity supply these fields from their intent extras;
        // any other host starts the portal without them.
        if (getActivity() instanceof QBU_INASDetailInfo) {
            QBU_INASDetailInfo detailInfo = (QBU_INASDetailInfo) getActivity();
            customerPortal.setFirmware(detailInfo.getFirmwareVersion());
            customerPortal.setNasModel(detailInfo.getNASModel());
            customerPortal.setNasDisplay(detailInfo.getNASDisplay());
            customerPortal.setStationName(detailInfo.getStationName());
            customerPortal.setStationVersion(detailInfo.getStationVersion());
        }
        customerPortal.start(getContext());
        // Reports the request as handled once the portal is started, whatever the portal type.
        return true;
    }

    @Override
    protected String getLinkAppName() {
        return null;
    }

    @Override
    protected int getLogoId() {
        return R.drawable.banner_logo;
    }
}
