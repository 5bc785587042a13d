// Replacement for the maker's base UI library (not served by any registry): the template base of
// the content fragments (inflates the layout, calls init/deinit, routes the options-menu and
// configuration hooks, keeps the action bar title).
package com.lanmetro.base.ui.activity.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public abstract class QBU_BaseFragment extends Fragment {

    protected abstract int getIdFragmentContentLayout();

    protected abstract boolean init(ViewGroup container);

    protected abstract void deinit();

    public abstract String getActionBarTitleString();

    public abstract String getActionBarSubtitleString();

    /** Returns true when the fragment handled Back itself. */
    public abstract boolean processBackPressed();

    /** True when the fragment adds items to the options menu. */
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    protected abstract void doCreateOptionsMenu(Menu menu, MenuInflater inflater);

    protected abstract void doPrepareOptionsMenu(Menu menu);

    protected abstract boolean doOptionsItemSelected(MenuItem item);

    protected abstract void doConfigurationChanged(Configuration newConfig);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(hasFragmentOptionsMenu());
        View root = inflater.inflate(getIdFragmentContentLayout(), container, false);
        ViewGroup group;
        if (root instanceof ViewGroup) {
            group = (ViewGroup) root;
        } else {
            group = new FrameLayout(inflater.getContext());
            group.addView(root);
        }
        init(group);
        return group;
    }

    @Override
    public void onDestroyView() {
        deinit();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            updateActionBarTitle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            updateActionBarTitle();
        }
    }

    /** Puts the fragment's title and subtitle on the host's action bar; a null title keeps the old one. */
    protected void updateActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        String title = getActionBarTitleString();
        if (title != null) {
            actionBar.setTitle(title);
        }
        actionBar.setSubtitle(getActionBarSubtitleString());
    }

    private ActionBar getSupportActionBar() {
        Activity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            return ((AppCompatActivity) activity).getSupportActionBar();
        }
        return null;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        doCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        doPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return doOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doConfigurationChanged(newConfig);
    }

    protected void setActionBarDisplayHomeAsUpEnabled(boolean enabled) {
        Activity activity = getActivity();
        if (activity instanceof QBU_Toolbar) {
            ((QBU_Toolbar) activity).setActionBarDisplayHomeAsUpEnabled(enabled);
        } else {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(enabled);
            }
        }
    }

    /** Shows the up button as a close (X) button, or back as the usual arrow. */
    protected void setActionBarDisplayHomeAsCrossEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (enabled) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
        } else {
            actionBar.setHomeAsUpIndicator(null);
        }
    }

    public void loadUrlForWebView(Activity activity, WebView webView, String url) {
        QBU_Toolbar.loadUrl(activity, webView, url);
    }
}
