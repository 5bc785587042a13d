// Replacement for the maker's base UI library (not served by any registry): the answer of the
// sorting dialog (chosen option and direction, see QBU_DialogDef.SORT_DIRECTION_*).
package com.lanmetro.base.ui.widget.listener;

import android.content.DialogInterface;

public interface QBU_SortingDialogOnClickListener {
    void onClick(DialogInterface dialog, int selectedIndex, int direction);
}
