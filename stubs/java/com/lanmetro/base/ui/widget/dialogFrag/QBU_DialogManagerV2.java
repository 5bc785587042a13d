// Replacement for the maker's base UI library (not served by any registry): the dialog helpers the
// screens call (alerts, messages, single choice, waiting dialog); they show AlertDialogs through
// QBU_DialogMgr / QBU_DialogUtil and call back the listeners.
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public final class QBU_DialogManagerV2 {

    private QBU_DialogManagerV2() {
    }

    /** A handler that shows (message 1) and hides (message 2) the waiting dialog. */
    public static Handler getWaitingDialogHandler(Activity activity, String message, boolean canceledOnTouchOutside,
                                                  DialogInterface.OnKeyListener onKeyListener) {
        return QBU_DialogUtil.getWaitingDialogHandler(activity, message, canceledOnTouchOutside, onKeyListener);
    }

    public static void showAlertDialog(Activity activity, String title, int iconResId,
                                       DialogInterface.OnClickListener positiveListener,
                                       DialogInterface.OnClickListener negativeListener) {
        QBU_DialogUtil.showAlertDialog(activity, title, iconResId, positiveListener, negativeListener);
    }

    public static void showAlertDialog2(Activity activity, String title, int iconResId,
                                        DialogInterface.OnClickListener positiveListener) {
        QBU_DialogUtil.showAlertDialog2(activity, title, iconResId, positiveListener);
    }

    public static void showAlertDialog3(Context context, String title, String message, int iconResId,
                                        boolean cancelableByTouchOutside,
                                        DialogInterface.OnClickListener positiveListener,
                                        DialogInterface.OnClickListener negativeListener,
                                        DialogInterface.OnCancelListener cancelListener,
                                        boolean showPositiveBtn, boolean showNegativeBtn) {
        QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MessageDialog)
                .setTitle(title)
                .setMessage(message)
                .setIconResID(iconResId)
                .setPositiveBtnClickListener(showPositiveBtn ? positiveListener : null)
                .setShowPositiveBtn(showPositiveBtn)
                .setNegativeBtnClickListener(showNegativeBtn ? negativeListener : null)
                .setShowNegativeBtn(showNegativeBtn)
                .setCancelable(false)
                .setCanceledOnTouchOutside(cancelableByTouchOutside)
                .setOnCancelListener(cancelListener)
                .show();
    }

    public static void showMessageDialog(Activity activity, String title, String message) {
        QBU_DialogUtil.showMessageDialog(activity, title, message);
    }

    public static void showMessageDialog(Activity activity, String title, String message, int positiveBtnStringResId,
                                         DialogInterface.OnClickListener positiveListener) {
        QBU_DialogUtil.showMessageDialog(activity, title, message, positiveBtnStringResId, positiveListener);
    }

    public static void showSingleChoiceDialog(Context context, String title, String[] choices, int selectIndex,
                                              DialogInterface.OnClickListener singleChoiceListener,
                                              DialogInterface.OnClickListener positiveListener,
                                              DialogInterface.OnClickListener negativeListener) {
        QBU_DialogUtil.showSingleChoiceDialog(context, title, choices, selectIndex, singleChoiceListener,
                positiveListener, negativeListener);
    }
}
