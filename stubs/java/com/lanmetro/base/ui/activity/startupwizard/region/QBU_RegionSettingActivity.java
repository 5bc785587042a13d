// Replacement for the maker's base UI library (not served by any registry): the region choice
// (global or China). It is stored where QCL_RegionUtil.isInChina reads it.
package com.lanmetro.base.ui.activity.startupwizard.region;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

public class QBU_RegionSettingActivity extends QBU_Toolbar {

    /** The preferences QCL_RegionUtil reads the choice from. */
    private static final String PREFS = "qcl_region";
    private static final String KEY_IN_CHINA = "in_china";

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        setTitle(R.string.baseui_region_title);
        setActionBarDisplayHomeAsUpEnabled(true);
        RadioGroup group = new RadioGroup(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        group.setPadding(pad, pad, pad, pad);
        RadioButton global = new RadioButton(this);
        global.setId(R.id.baseui_region_global);
        global.setText(R.string.baseui_region_global);
        RadioButton china = new RadioButton(this);
        china.setId(R.id.baseui_region_china);
        china.setText(R.string.baseui_region_china);
        group.addView(global);
        group.addView(china);
        group.check(QCL_RegionUtil.isInChina(this) ? R.id.baseui_region_china : R.id.baseui_region_global);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                prefs.edit().putBoolean(KEY_IN_CHINA, checkedId == R.id.baseui_region_china).apply();
                setResult(RESULT_OK);
            }
        });
        ViewGroup container = findViewById(getIdMainContainerView());
        container.addView(group);
        return true;
    }
}
