// Replacement for the maker's base UI library (not served by any registry): the kinds of dialog
// QBU_DialogMgr builds.
package com.lanmetro.base.ui.widget.dialogFrag;

public final class QBU_DialogDef {
    public static final int MessageDialog = 1;
    public static final int CheckboxMessageDialog = 2;
    public static final int MessageImageDialog = 3;
    public static final int MultiItemDialog = 4;
    public static final int SingleChoiceDialog = 5;
    public static final int SortDialog = 6;
    public static final int ListChoiceDialog = 7;

    public static final int SORT_DIRECTION_ASCENDING = 0;
    public static final int SORT_DIRECTION_DESCENDING = 1;

    private QBU_DialogDef() {
    }
}
