// Replacement for the maker's base UI library (not served by any registry): the activity base with
// the AppCompat action bar, one main fragment container, back-press routing and the runtime
// permission helper.
package com.lanmetro.base.ui.activity.toolbar;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;

public abstract class QBU_Toolbar extends AppCompatActivity {

    protected ActionBar mActionBar = null;
    private QBU_DynamicPermission mQbuDynamicPermission = null;

    /** Builds the screen; called from onCreate after the content view is set. */
    protected abstract boolean initMainFrameControl(Bundle savedInstanceState);

    /** The activity's own answer to Back, asked after the visible fragment and the back stack. */
    protected boolean processBackPressed() {
        return false;
    }

    /** The layout of the screen; 0 uses a plain fragment container. */
    protected int getIdMainContentLayout() {
        return 0;
    }

    /** The view that holds the main fragments. */
    protected int getIdMainContainerView() {
        return R.id.baseui_main_container;
    }

    /** Runs after initMainFrameControl when that returned true. */
    protected boolean initControl() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContentView();
        mActionBar = getSupportActionBar();
        if (initMainFrameControl(savedInstanceState)) {
            initControl();
        }
    }

    /** Sets the content view; the drawer frames put the content inside their drawer. */
    protected void setupContentView() {
        int layout = getIdMainContentLayout();
        setContentView(layout != 0 ? layout : R.layout.baseui_toolbar_frame);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QBU_DialogMgr.setForegroundActivity(this);
    }

    @Override
    protected void onPause() {
        QBU_DialogMgr.clearForegroundActivity(this);
        super.onPause();
    }

    public QBU_DynamicPermission getQbuDynamicPermission() {
        return mQbuDynamicPermission;
    }

    public void setQbuDynamicPermission(QBU_DynamicPermission permission) {
        mQbuDynamicPermission = permission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mQbuDynamicPermission != null) {
            mQbuDynamicPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setActionBarDisplayHomeAsUpEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes first to the visible fragment, then pops the main container's back stack, then
     * asks processBackPressed, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        Fragment visible = getVisibleFragmentFromMainContainer();
        if (visible instanceof QBU_BaseFragment && ((QBU_BaseFragment) visible).processBackPressed()) {
            return;
        }
        FragmentManager fm = getMainContainerFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }
        if (processBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /** The fragment manager that holds the main container's fragments. */
    protected FragmentManager getMainContainerFragmentManager() {
        return getSupportFragmentManager();
    }

    /** The id of the view inside the main container that fragments are put in. */
    protected int getMainContainerViewId() {
        return getIdMainContainerView();
    }

    public void replaceFragmentToMainContainer(Fragment fragment) {
        replaceFragmentToMainContainer(fragment, false);
    }

    /** Shows the fragment in place of the current one; without back stack the stack is cleared. */
    public void replaceFragmentToMainContainer(Fragment fragment, boolean addToBackStack) {
        FragmentManager fm = getMainContainerFragmentManager();
        if (fragment == null || fm == null || fm.isDestroyed()) {
            return;
        }
        if (!addToBackStack && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction ft = fm.beginTransaction().replace(getMainContainerViewId(), fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    public void addFragmentToMainContainer(Fragment fragment, boolean addToBackStack) {
        addFragmentToMainContainer(fragment, addToBackStack, false);
    }

    /**
     * Puts the fragment over the current one. With keepPrevious the current fragment is only
     * hidden, so it keeps its state (e.g. a list) for when Back returns to it.
     */
    public void addFragmentToMainContainer(Fragment fragment, boolean addToBackStack, boolean keepPrevious) {
        FragmentManager fm = getMainContainerFragmentManager();
        if (fragment == null || fm == null || fm.isDestroyed()) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        Fragment current = fm.findFragmentById(getMainContainerViewId());
        if (keepPrevious && current != null) {
            ft.hide(current).add(getMainContainerViewId(), fragment);
        } else {
            ft.replace(getMainContainerViewId(), fragment);
        }
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    public Fragment getVisibleFragmentFromMainContainer() {
        FragmentManager fm = getMainContainerFragmentManager();
        if (fm == null) {
            return null;
        }
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
            // a transaction is running right now; the manager's current state is used
        }
        return fm.findFragmentById(getMainContainerViewId());
    }

    public int getBackStackEntryCountFromMainContainer() {
        FragmentManager fm = getMainContainerFragmentManager();
        return fm != null ? fm.getBackStackEntryCount() : 0;
    }

    public void popFragmentBackStackFromParentFragment(Fragment parent) {
        FragmentManager fm = parent != null ? parent.getChildFragmentManager() : getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    public void popAllFragmentsBackStackFromParentFragment(Fragment parent) {
        FragmentManager fm = parent != null ? parent.getChildFragmentManager() : getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** Loads the address into the web view; nothing happens without activity, view or address. */
    public static void loadUrl(Activity activity, WebView webView, String url) {
        if (activity == null || activity.isFinishing() || webView == null || url == null || url.isEmpty()) {
            return;
        }
        webView.loadUrl(url);
    }
}
