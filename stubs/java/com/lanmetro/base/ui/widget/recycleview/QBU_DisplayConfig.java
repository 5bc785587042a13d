// Replacement for the maker's base UI library (not served by any registry): how a row of
// QBU_HeaderGridListViewV2 is drawn (divider below it, selected state).
package com.lanmetro.base.ui.widget.recycleview;

public class QBU_DisplayConfig {
    public final boolean showDivider;
    public final boolean selected;

    public QBU_DisplayConfig(boolean showDivider, boolean selected) {
        this.showDivider = showDivider;
        this.selected = selected;
    }
}
