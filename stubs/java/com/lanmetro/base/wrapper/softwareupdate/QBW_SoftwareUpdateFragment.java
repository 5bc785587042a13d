// Replacement for the maker's wrapper library (not served by any registry): the software update
// page. It shows the installed version and whether the subclass knows a newer one; there is no
// update server here, so without one from the subclass the installed version is the newest.
package com.lanmetro.base.wrapper.softwareupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.debugtools.DebugLog;

public abstract class QBW_SoftwareUpdateFragment extends QBU_BaseFragment {

    /** The app name shown; empty shows the app's label. */
    protected abstract String getApplicationName();

    /** A newer version known for the app, or null. */
    protected abstract String getNewVersion();

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.baseui_software_update;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.baseui_about_software_update);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        String name = getApplicationName();
        if (name == null || name.isEmpty()) {
            name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        String installed = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installed = info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            DebugLog.log(e);
        }
        ((TextView) view.findViewById(R.id.baseui_software_update_name)).setText(name);
        ((TextView) view.findViewById(R.id.baseui_software_update_installed))
                .setText(getString(R.string.baseui_about_version, installed));
        String newVersion = getNewVersion();
        TextView status = view.findViewById(R.id.baseui_software_update_status);
        if (newVersion != null && compareVersions(newVersion, installed) > 0) {
            status.setText(getString(R.string.baseui_software_update_available, newVersion));
        } else {
            status.setText(R.string.baseui_software_update_latest);
        }
    }

    /** Compares dotted version strings number by number. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("[^0-9]+");
        String[] pb = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long na = i < pa.length && !pa[i].isEmpty() ? Long.parseLong(pa[i]) : 0;
            long nb = i < pb.length && !pb[i].isEmpty() ? Long.parseLong(pb[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }
}
