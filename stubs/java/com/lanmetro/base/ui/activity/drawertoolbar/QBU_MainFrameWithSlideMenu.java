// Replacement for the maker's base UI library (not served by any registry): the main frame with a
// slide menu in the left drawer. The subclass inserts the menu items and groups; the frame adds
// the common items (settings, help request, about, log out) that the subclass says it supports,
// and reports clicks through onSlideMenuItemClick.
package com.lanmetro.base.ui.activity.drawertoolbar;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;

import java.util.ArrayList;

public abstract class QBU_MainFrameWithSlideMenu extends QBU_DrawerWithFixLeftRight {

    public static final int SLIDE_MENU_ITEM_SETTINGS = -1003;
    public static final int SLIDE_MENU_ITEM_ABOUT = -1004;
    public static final int SLIDE_MENU_ITEM_LOGOUT = -1006;
    public static final int SLIDE_MENU_ITEM_HELP_REQUEST = -1102;

    private final ArrayList<SlideMenuItem> mMenuItems = new ArrayList<>();
    private final ArrayList<SlideMenuItem> mRows = new ArrayList<>();
    private final ArrayList<Integer> mRowLevels = new ArrayList<>();
    private ListView mMenuList = null;
    private MenuAdapter mMenuAdapter = null;
    private ActionBarDrawerToggle mDrawerToggle = null;
    private int mSelectedId = Integer.MIN_VALUE;

    protected abstract boolean onSlideMenuItemClick(SlideMenuItem item);

    protected abstract boolean isSlideMenuGroupItemSupported(int groupItemID);

    protected abstract int getItemSelectedBackgroundResId();

    protected abstract int getItemBackgroundResId();

    /** True shows the drawer button on the action bar. */
    protected abstract boolean enableSlideMenuManualControl();

    protected abstract boolean defaultOnRightDrawerLocked();

    protected abstract void onDrawerOpened(int drawerView, boolean isOpened);

    /** The unique ID of the server the screen works on, or null. */
    protected String getCurrentServerUniqueID() {
        return null;
    }

    /** True adds the help request item to the common items. */
    protected boolean isSupportHelpRequest() {
        return false;
    }

    @Override
    protected void setupContentView() {
        super.setupContentView();
        mMenuList = new ListView(this);
        mMenuList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mMenuList.setId(R.id.baseui_slide_menu_list);
        mMenuAdapter = new MenuAdapter();
        mMenuList.setAdapter(mMenuAdapter);
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMenuRowClick(position);
            }
        });
        getLeftDrawerView().addView(mMenuList);

        mDrawerLayout.setDrawerLockMode(defaultOnRightDrawerLocked() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                : DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                QBU_MainFrameWithSlideMenu.this.onDrawerOpened(Gravity.START, true);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                QBU_MainFrameWithSlideMenu.this.onDrawerOpened(Gravity.START, false);
            }
        });
        if (enableSlideMenuManualControl()) {
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.baseui_drawer_open,
                    R.string.baseui_drawer_close);
            mDrawerLayout.addDrawerListener(mDrawerToggle);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        rebuildRows();
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && mDrawerToggle != null
                && mDrawerToggle.isDrawerIndicatorEnabled() && !isLeftPanelFixed()) {
            return mDrawerToggle.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /** True shows the back arrow; false shows the drawer button again (when the menu has one). */
    @Override
    public void setActionBarDisplayHomeAsUpEnabled(boolean enabled) {
        if (mDrawerToggle == null) {
            super.setActionBarDisplayHomeAsUpEnabled(enabled);
            return;
        }
        mDrawerToggle.setDrawerIndicatorEnabled(!enabled && !isLeftPanelFixed());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled || !isLeftPanelFixed());
        }
    }

    @Override
    protected void onLeftPanelModeChanged(boolean fixed) {
        super.onLeftPanelModeChanged(fixed);
        if (mDrawerToggle != null) {
            boolean back = getBackStackEntryCountFromMainContainer() > 0;
            mDrawerToggle.setDrawerIndicatorEnabled(!fixed && !back);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(!fixed || back);
            }
        }
    }

    /** With enable, the menu stays beside the content while the screen is in landscape. */
    protected void displayFixSlideMenuOnLandscapeMode(boolean enable) {
        setFixLeftPanelOnLandscape(enable);
    }

    /** Inserts a single item at the given top-level position (clamped to the list). */
    protected void insertSlideMenuItem(int index, SlideMenuItem item, boolean expanded) {
        insertSlideMenuItem(index, item, null, expanded);
    }

    /** Inserts a group with its items at the given top-level position (clamped to the list). */
    protected void insertSlideMenuItem(int index, SlideMenuItem groupItem, ArrayList<SlideMenuItem> subItems,
                                       boolean expanded) {
        if (groupItem == null) {
            return;
        }
        groupItem.mChildren.clear();
        if (subItems != null) {
            groupItem.mChildren.addAll(subItems);
        }
        groupItem.mExpanded = expanded;
        mMenuItems.add(Math.max(0, Math.min(index, mMenuItems.size())), groupItem);
        rebuildRows();
    }

    protected void expandAllSlideMenuGroupItem(boolean expand) {
        for (SlideMenuItem item : mMenuItems) {
            if (item.isGroup()) {
                item.mExpanded = expand;
            }
        }
        rebuildRows();
    }

    protected void setSlideMenuItemSelected(int itemId) {
        mSelectedId = itemId;
        if (mMenuAdapter != null) {
            mMenuAdapter.notifyDataSetChanged();
        }
    }

    /** Shows the account name and its connection on the top-level item at index. */
    protected void setAccountInfo(int index, String name, String info) {
        if (index < 0 || index >= mMenuItems.size()) {
            return;
        }
        SlideMenuItem item = mMenuItems.get(index);
        item.mTitle = name;
        item.mSubTitle = info;
        rebuildRows();
    }

    private void rebuildRows() {
        mRows.clear();
        mRowLevels.clear();
        for (SlideMenuItem item : mMenuItems) {
            mRows.add(item);
            mRowLevels.add(0);
            if (item.isGroup() && item.mExpanded) {
                for (SlideMenuItem child : item.mChildren) {
                    mRows.add(child);
                    mRowLevels.add(1);
                }
            }
        }
        addCommonItem(SLIDE_MENU_ITEM_SETTINGS, R.string.baseui_menu_settings);
        if (isSupportHelpRequest()) {
            mRows.add(new SlideMenuItem(SLIDE_MENU_ITEM_HELP_REQUEST, getString(R.string.baseui_menu_help_request)));
            mRowLevels.add(0);
        }
        addCommonItem(SLIDE_MENU_ITEM_ABOUT, R.string.baseui_menu_about);
        addCommonItem(SLIDE_MENU_ITEM_LOGOUT, R.string.baseui_menu_logout);
        if (mMenuAdapter != null) {
            mMenuAdapter.notifyDataSetChanged();
        }
    }

    private void addCommonItem(int id, int titleRes) {
        if (isSlideMenuGroupItemSupported(id)) {
            mRows.add(new SlideMenuItem(id, getString(titleRes)));
            mRowLevels.add(0);
        }
    }

    private void onMenuRowClick(int position) {
        if (position < 0 || position >= mRows.size()) {
            return;
        }
        SlideMenuItem item = mRows.get(position);
        if (item.isGroup()) {
            item.mExpanded = !item.mExpanded;
            rebuildRows();
            return;
        }
        onSlideMenuItemClick(item);
        if (!isLeftPanelFixed()) {
            closeLeftDrawer();
        }
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mRows.get(position).mId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : createRow();
            SlideMenuItem item = mRows.get(position);
            int level = mRowLevels.get(position);
            float density = getResources().getDisplayMetrics().density;
            row.setPadding((int) ((16 + 16 * level) * density), (int) (10 * density), (int) (16 * density),
                    (int) (10 * density));
            ImageView icon = (ImageView) row.getChildAt(0);
            LinearLayout texts = (LinearLayout) row.getChildAt(1);
            TextView title = (TextView) texts.getChildAt(0);
            TextView subtitle = (TextView) texts.getChildAt(1);
            if (item.mIconResId != 0) {
                icon.setImageResource(item.mIconResId);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
            title.setText(item.mTitle);
            title.setTypeface(null, item.isGroup() ? Typeface.BOLD : Typeface.NORMAL);
            subtitle.setText(item.mSubTitle);
            subtitle.setVisibility(item.mSubTitle == null || item.mSubTitle.isEmpty() ? View.GONE : View.VISIBLE);
            row.setBackgroundResource(item.mId == mSelectedId && !item.isGroup() ? getItemSelectedBackgroundResId()
                    : getItemBackgroundResId());
            return row;
        }

        private LinearLayout createRow() {
            float density = getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(QBU_MainFrameWithSlideMenu.this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(QBU_MainFrameWithSlideMenu.this);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density));
            iconParams.rightMargin = (int) (16 * density);
            row.addView(icon, iconParams);
            LinearLayout texts = new LinearLayout(QBU_MainFrameWithSlideMenu.this);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(QBU_MainFrameWithSlideMenu.this);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            TextView subtitle = new TextView(QBU_MainFrameWithSlideMenu.this);
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            texts.addView(title);
            texts.addView(subtitle);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            return row;
        }
    }
}
