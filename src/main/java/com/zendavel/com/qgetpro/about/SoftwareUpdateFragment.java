/*
 * Minimal software-update fragment that AboutFragment.getSoftwareUpdateFragment supplies to the
 * about page. Each hook is empty or returns a neutral value: no options menu, no back handling, an
 * empty application name, a null version and subtitle, and an init that always reports success.
 */
package com.zendavel.com.qgetpro.about;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.lanmetro.base.wrapper.softwareupdate.QBW_SoftwareUpdateFragment;

public class SoftwareUpdateFragment extends QBW_SoftwareUpdateFragment {
    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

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
    protected void deinit() {

    }

    @Override
    protected String getApplicationName() {
        return "";
    }

    @Override
    protected String getNewVersion() {
        return null;
    }

    @Override
    protected boolean init(ViewGroup contentView) {
        // Reports success without touching contentView.
        return true;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }
}
