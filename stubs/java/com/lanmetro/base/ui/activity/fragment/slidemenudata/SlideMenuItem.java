// Replacement for the maker's base UI library (not served by any registry): one entry of the slide
// menu (a group header, a group's item, or a single item).
package com.lanmetro.base.ui.activity.fragment.slidemenudata;

import java.util.ArrayList;

public class SlideMenuItem {
    public int mId;
    public int mIconResId;
    public String mTitle;
    public String mSubTitle;
    public boolean mExpanded;
    public final ArrayList<SlideMenuItem> mChildren = new ArrayList<>();

    public SlideMenuItem(int id, String title) {
        this(id, 0, title);
    }

    public SlideMenuItem(int id, int iconResId, String title) {
        mId = id;
        mIconResId = iconResId;
        mTitle = title;
    }

    public boolean isGroup() {
        return !mChildren.isEmpty();
    }
}
