// Replacement for the maker's base UI library (not served by any registry): the developer options
// page: the debug-log switch (which also records the debug log to the log report file), sending the
// log report, and the help request entry when the host enables it.
package com.lanmetro.base.ui.activity.debuglog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

public class QBU_DevelopFragment extends QBU_BaseFragment {

    /** Opens the help request (customer portal) from the developer page. */
    public interface OnCustomerPortal {
        void onStart();
    }

    private OnCustomerPortal mCustomerPortal = null;

    public void enableCustomerPortal(OnCustomerPortal listener) {
        mCustomerPortal = listener;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.baseui_develop_fragment;
    }

    @Override
    protected boolean init(ViewGroup container) {
        SwitchCompat debugLog = container.findViewById(R.id.baseui_develop_debug_log);
        debugLog.setChecked(DebugLog.getEnable());
        debugLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Context context = buttonView.getContext();
                DebugLog.setEnable(context, isChecked);
                if (isChecked) {
                    LogReporter.sharedInstance().setWriteToFileDirectly(context, true);
                }
                LogReporter.setLogReorter(context, isChecked);
            }
        });
        container.findViewById(R.id.baseui_develop_send_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri report = LogReporter.zipLogger(v.getContext());
                if (report == null) {
                    Toast.makeText(v.getContext(), R.string.baseui_develop_no_log, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("application/zip");
                send.putExtra(Intent.EXTRA_STREAM, report);
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(send, getString(R.string.baseui_develop_send_log)));
            }
        });
        Button portal = container.findViewById(R.id.baseui_develop_customer_portal);
        portal.setVisibility(mCustomerPortal != null ? View.VISIBLE : View.GONE);
        portal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomerPortal != null) {
                    mCustomerPortal.onStart();
                }
            }
        });
        return true;
    }

    @Override
    protected void deinit() {
        mCustomerPortal = null;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.baseui_develop_title);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }
}
