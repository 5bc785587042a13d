// Replacement for the maker's base UI library (not served by any registry): the older dialog
// helpers, showing AlertDialogs through QBU_DialogUtil.
package com.lanmetro.base.ui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogUtil;

public final class QBU_DialogManager {

    private QBU_DialogManager() {
    }

    public static void showAlertDialog(Activity activity, String title, int iconResId,
                                       DialogInterface.OnClickListener positiveListener,
                                       DialogInterface.OnClickListener negativeListener) {
        QBU_DialogUtil.showAlertDialog(activity, title, iconResId, positiveListener, negativeListener);
    }

    public static void showAlertDialog3(Context context, String title, String message, int iconResId,
                                        boolean cancelableByTouchOutside,
                                        DialogInterface.OnClickListener positiveListener,
                                        DialogInterface.OnClickListener negativeListener) {
        QBU_DialogUtil.showAlertDialog3(context, title, message, iconResId, cancelableByTouchOutside,
                positiveListener, negativeListener);
    }

    public static void showMessageDialog(Context context, String title, String message, int positiveBtnStringResId,
                                         DialogInterface.OnClickListener positiveListener) {
        QBU_DialogUtil.showMessageDialog(context, title, message, positiveBtnStringResId, positiveListener);
    }
}
