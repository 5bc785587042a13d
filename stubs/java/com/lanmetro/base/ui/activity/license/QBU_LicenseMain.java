// Replacement for the maker's base UI library (not served by any registry): the licence page. It
// lists the modules the subclass names (common modules first, then the app's own); a module's
// name comes from the string baseui_license_<id> when the app has one.
package com.lanmetro.base.ui.activity.license;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public abstract class QBU_LicenseMain extends QBU_Toolbar {

    protected abstract int[] getCommonModuleList();

    protected abstract int[] getAPPLicenseList();

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        setTitle(R.string.baseui_license_title);
        setActionBarDisplayHomeAsUpEnabled(true);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        list.setPadding(pad, pad, pad, pad);
        addSection(list, R.string.baseui_license_common_modules, getCommonModuleList());
        addSection(list, R.string.baseui_license_app_modules, getAPPLicenseList());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        ViewGroup container = findViewById(getIdMainContainerView());
        container.addView(scroll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    private void addSection(LinearLayout list, int titleRes, int[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        TextView title = new TextView(this);
        title.setText(titleRes);
        title.setTextSize(18);
        list.addView(title);
        for (int id : ids) {
            TextView row = new TextView(this);
            row.setText(getModuleName(id));
            row.setTextSize(15);
            row.setPadding(0, (int) (8 * getResources().getDisplayMetrics().density), 0, 0);
            list.addView(row);
        }
    }

    private String getModuleName(int id) {
        int res = getResources().getIdentifier("baseui_license_" + id, "string", getPackageName());
        return res != 0 ? getString(res) : getString(R.string.baseui_license_module, id);
    }
}
