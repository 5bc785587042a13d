// Replacement for the maker's base UI library (not served by any registry): the about page (logo,
// name, installed version) with the entries the subclass supports: software update, tutorial,
// requirements, licences, disclaimer, help request, feedback, developer options.
package com.lanmetro.base.ui.activity.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.debuglog.QBU_DevelopFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.io.InputStream;

public abstract class QBU_AboutFragment extends QBU_BaseFragment implements View.OnClickListener {

    public static final int ABOUT_ITEM_SOFTWARE_UPDATE = -1000;
    public static final int ABOUT_ITEM_TUTORIAL = -1003;
    public static final int ABOUT_ITEM_REQUIREMENT = -1004;
    public static final int ABOUT_ITEM_LICENSE = -1005;
    public static final int ABOUT_ITEM_DISCLAIMER = -1006;
    public static final int ABOUT_ITEM_HELP_REQUEST = -1007;
    public static final int ABOUT_ITEM_DEVELOPER = -1009;
    public static final int ABOUT_ITEM_FEEDBACK = -1013;

    public static final int CUSTOMER_PORTAL_FEEDBACK = 1;
    public static final int CUSTOMER_PORTAL_HELP_REQUEST = 2;

    private LinearLayout mItemList = null;
    private int[] mSupportedItems = new int[]{ABOUT_ITEM_SOFTWARE_UPDATE, ABOUT_ITEM_LICENSE};

    protected abstract Class<?> getSoftwareUpdateClass();

    protected abstract Fragment getSoftwareUpdateFragment();

    protected abstract Class<?> getTutorialClass();

    protected abstract Fragment getTutorialFragment();

    /** The requirement page's file name in the app's assets. */
    protected abstract String getRequirementFileName();

    protected abstract void showLicensePage();

    /** Text added after the disclaimer, or null. */
    protected abstract String getDisclaimerAppendString();

    /** Opens the help desk of the given kind; true when it was opened. */
    protected abstract boolean useCustomerPortal(int customerPortalType);

    /** The name shown under the logo; null shows the app's label. */
    protected abstract String getLinkAppName();

    protected abstract int getLogoId();

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.baseui_about_fragment;
    }

    @Override
    protected boolean init(ViewGroup container) {
        Context context = container.getContext();
        ImageView logo = container.findViewById(R.id.baseui_about_logo);
        int logoId = getLogoId();
        if (logoId != 0) {
            logo.setImageResource(logoId);
        } else {
            logo.setVisibility(View.GONE);
        }
        String name = getLinkAppName();
        if (name == null) {
            name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        ((TextView) container.findViewById(R.id.baseui_about_app_name)).setText(name);
        ((TextView) container.findViewById(R.id.qbu_IDTV_Version))
                .setText(context.getString(R.string.baseui_about_version, getInstalledVersion(context)));
        mItemList = container.findViewById(R.id.baseui_about_items);
        buildItems();
        return true;
    }

    /** The entries shown, in this order; ids without an entry here are left out. */
    protected void setAboutItemsSupported(int[] items) {
        mSupportedItems = items != null ? items.clone() : new int[0];
        buildItems();
    }

    static String getInstalledVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            DebugLog.log(e);
            return "";
        }
    }

    private static int getItemTitle(int item) {
        switch (item) {
            case ABOUT_ITEM_SOFTWARE_UPDATE:
                return R.string.baseui_about_software_update;
            case ABOUT_ITEM_TUTORIAL:
                return R.string.baseui_tutorial_title;
            case ABOUT_ITEM_REQUIREMENT:
                return R.string.baseui_about_requirement;
            case ABOUT_ITEM_LICENSE:
                return R.string.baseui_license_title;
            case ABOUT_ITEM_DISCLAIMER:
                return R.string.baseui_about_disclaimer;
            case ABOUT_ITEM_HELP_REQUEST:
                return R.string.baseui_menu_help_request;
            case ABOUT_ITEM_DEVELOPER:
                return R.string.baseui_develop_title;
            case ABOUT_ITEM_FEEDBACK:
                return R.string.baseui_feedback_title;
            default:
                return 0;
        }
    }

    private void buildItems() {
        if (mItemList == null) {
            return;
        }
        mItemList.removeAllViews();
        Context context = mItemList.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        for (int item : mSupportedItems) {
            int title = getItemTitle(item);
            if (title == 0) {
                continue;
            }
            TextView row = new TextView(context);
            row.setText(title);
            row.setTextSize(16);
            row.setPadding((int) (16 * density), (int) (14 * density), (int) (16 * density), (int) (14 * density));
            row.setTag(item);
            row.setOnClickListener(this);
            mItemList.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qbu_IDTV_Version) {
            openAboutItem(ABOUT_ITEM_SOFTWARE_UPDATE);
        } else if (v.getTag() instanceof Integer) {
            openAboutItem((Integer) v.getTag());
        }
    }

    private void openAboutItem(int item) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        switch (item) {
            case ABOUT_ITEM_SOFTWARE_UPDATE:
                openPage(getSoftwareUpdateClass(), getSoftwareUpdateFragment());
                break;
            case ABOUT_ITEM_TUTORIAL:
                openPage(getTutorialClass(), getTutorialFragment());
                break;
            case ABOUT_ITEM_REQUIREMENT:
                showRequirement(activity);
                break;
            case ABOUT_ITEM_LICENSE:
                showLicensePage();
                break;
            case ABOUT_ITEM_DISCLAIMER:
                String text = getString(R.string.baseui_about_disclaimer_text);
                String append = getDisclaimerAppendString();
                if (append != null && !append.isEmpty()) {
                    text = text + "\n\n" + append;
                }
                new AlertDialog.Builder(activity).setTitle(R.string.baseui_about_disclaimer).setMessage(text)
                        .setPositiveButton(android.R.string.ok, null).show();
                break;
            case ABOUT_ITEM_HELP_REQUEST:
                useCustomerPortal(CUSTOMER_PORTAL_HELP_REQUEST);
                break;
            case ABOUT_ITEM_FEEDBACK:
                useCustomerPortal(CUSTOMER_PORTAL_FEEDBACK);
                break;
            case ABOUT_ITEM_DEVELOPER:
                openPage(null, new QBU_DevelopFragment());
                break;
            default:
                break;
        }
    }

    /** Opens the activity when a class is given, else shows the fragment over this page. */
    private void openPage(Class<?> pageClass, Fragment pageFragment) {
        Activity activity = getActivity();
        if (pageClass != null) {
            startActivity(new Intent(activity, pageClass));
        } else if (pageFragment != null) {
            if (activity instanceof QBU_Toolbar) {
                ((QBU_Toolbar) activity).addFragmentToMainContainer(pageFragment, true);
            } else if (getView() != null && getView().getParent() instanceof View) {
                getParentFragmentManager().beginTransaction()
                        .replace(((View) getView().getParent()).getId(), pageFragment)
                        .addToBackStack(null).commitAllowingStateLoss();
            }
        }
    }

    private void showRequirement(Activity activity) {
        String file = getRequirementFileName();
        boolean present = false;
        if (file != null) {
            try (InputStream in = activity.getAssets().open(file)) {
                present = in != null;
            } catch (IOException e) {
                present = false;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.baseui_about_requirement)
                .setPositiveButton(android.R.string.ok, null);
        if (present) {
            WebView webView = new WebView(activity);
            webView.loadUrl("file:///android_asset/" + file);
            builder.setView(webView);
        } else {
            builder.setMessage(R.string.baseui_about_requirement_missing);
        }
        builder.show();
    }

    @Override
    protected void deinit() {
        mItemList = null;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.baseui_about_title);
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
