/*
 * Builds and shows the library's standard dialogs by picking a QBU_DialogDef type, chaining
 * setters on the builder that QBU_DialogMgr.getInstance().createDialog returns, and finishing with
 * show(). Most overload chains fill in defaults and funnel into one method per dialog type, so a
 * change to a default belongs in the short overloads and a change to the dialog setup belongs in
 * the final method of each chain. The waiting-dialog handlers share the static mWaitingDialog and
 * react to the WAITING_DIALOG_SHOW and WAITING_DIALOG_DISMISS message codes. The
 * transparent-dialog helpers build their dialogs directly and return null when called off the main
 * thread.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.dialog.QBU_RetryTransparentDialog;
import com.lanmetro.base.ui.widget.dialog.QBU_TransparentDialog;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/*
* Create Dialog by DialogUtil.
*/
public final class QBU_DialogUtil {
    /**
     * Message "what" codes read by the handlers from getWaitingDialogHandler and
     * getWaitingDialogHandlerWithMessage; those handlers ignore any other value.
     */
    public final static int WAITING_DIALOG_SHOW = 1;
    public final static int WAITING_DIALOG_DISMISS = 2;
    /**
     * One slot shared by every waiting-dialog handler from either factory, so at most one waiting
     * dialog is tracked at a time, whichever Activity created it. A DISMISS message sets it back
     * to null, and the next SHOW message then creates a new dialog.
     */
    private static Dialog mWaitingDialog = null;

    /**
     * Simplest message dialog: not cancelable, positive button string resource id 0 and no click
     * listener, passed down to the full overload with a null custom view.
     */
    public static void showMessageDialog(Context ct, String title, String message) {
        showMessageDialog(ct, title, message, false, 0, null);
    }

    public static void showMessageDialog(Context ct, String title, String message, int positiveBtnStringResId,
            DialogInterface.OnClickListener positiveBtnClickListener) {
        showMessageDialog(ct, title, message, false, positiveBtnStringResId, positiveBtnClickListener);
    }

    /**
     * Keeps the caller's cancelable flag and passes a null custom view, so only the title and
     * message text fill the body.
     */
    public static void showMessageDialog(Context ct, String title, String message, boolean cancelable,
            int positiveBtnStringResId, DialogInterface.OnClickListener positiveBtnClickListener) {
        showMessageDialog(ct, title, message, null, cancelable, positiveBtnStringResId, positiveBtnClickListener);
    }

    /**
     * Final method of the MessageDialog chain. The positive button is always shown. Builder or
     * show() failures are caught and logged, so the caller gets no return value or exception to
     * tell whether the dialog appeared.
     */
    public static void showMessageDialog(Context ct, String title, String message, View customView, boolean cancelable,
            int positiveBtnStringResId, DialogInterface.OnClickListener positiveBtnClickListener) {
        try {
            QBU_DialogMgr.getInstance().createDialog(ct, QBU_DialogDef.MessageDialog)
                    .setTitle(title)
                    .setMessage(message)
                    .setCustomView(customView)
                    .setCancelable(cancelable)
                    .setPositiveBtnStringResId(positiveBtnStringResId)
                    .setPositiveBtnClickListener(positiveBtnClickListener)
                    .setShowPositiveBtn(true)
                    .show();

        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Checkbox dialog whose button labels are plain strings instead of resource ids. It always
     * uses the custom title and is never cancelable. It has no try block, so exceptions from the
     * builder reach the caller, unlike showMessageDialog.
     */
    public static void showMessageDialog2(Context ct, String title, String message, boolean checkboxShow, String checkboxDescriptor, CompoundButton.OnCheckedChangeListener checkboxChangeListener, String positiveBtnString, DialogInterface.OnClickListener positiveBtnClickListener, String negativeBtnString, DialogInterface.OnClickListener negativeBtnClickListener) {
        QBU_DialogMgr.getInstance().createDialog(ct, QBU_DialogDef.CheckboxMessageDialog)
                .setTitle(title)
                .setMessage(message)
                .setCheckboxShow(checkboxShow)
                .setCheckboxDescriptor(checkboxDescriptor)
                .setCheckboxChangeListener(checkboxChangeListener)
                .setPositiveBtnString(positiveBtnString)
                .setPositiveBtnClickListener(positiveBtnClickListener)
                .setNegativeBtnString(negativeBtnString)
                .setNegativeBtnClickListener(negativeBtnClickListener)
                .setUseCustomTitle(true)
                .setCancelable(false)
                .show();
    }

    /**
     * Kept for existing callers. It runs no check of its own and forwards every argument unchanged
     * to showMessageDialog2.
     */
    @Deprecated
    public static void showMessageDialog2WithVersionCheck(Context ct, String title, String message, boolean checkboxShow,
                                                          String checkboxDescriptor, CompoundButton.OnCheckedChangeListener checkboxChangeListener,
                                                          String positiveBtnString, DialogInterface.OnClickListener positiveBtnClickListener,
                                                          String negativeBtnString, DialogInterface.OnClickListener negativeBtnClickListener) {
        showMessageDialog2(ct, title, message, checkboxShow,
                checkboxDescriptor, checkboxChangeListener, positiveBtnString, positiveBtnClickListener,
                negativeBtnString, negativeBtnClickListener);
    }

    /**
     * Yes/no variant of the checkbox dialog: the button labels are fixed to R.string.yes and
     * R.string.no.
     */
    public static void showMessageDialog3(Context ct, String title, String message,
            boolean checkboxShow,
            String checkboxDescriptor,
            CompoundButton.OnCheckedChangeListener checkboxChangeListener,
            DialogInterface.OnClickListener positiveBtnClickListener,
            DialogInterface.OnClickListener negativeBtnClickListener) {
        showMessageDialog(ct, title, message, checkboxShow, checkboxDescriptor, checkboxChangeListener, R.string.yes, R.string.no, positiveBtnClickListener, negativeBtnClickListener);
    }

    public static void showMessageDialog(Context ct, String title, String message,
            boolean checkboxShow, String checkboxDescriptor,
            CompoundButton.OnCheckedChangeListener checkboxChangeListener,
            int positiveBtnStringResId, int negativeBtnStringResId,
            DialogInterface.OnClickListener positiveBtnClickListener,
            DialogInterface.OnClickListener negativeBtnClickListener) {
        // Fills in the defaults: checkbox starts unchecked and the dialog is not cancelable.
        showMessageDialog(ct, title, message, checkboxShow, false, checkboxDescriptor, checkboxChangeListener, false, positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener);
    }

    public static void showMessageDialog(Context ct, String title, String message,
            boolean checkboxShow, boolean checkboxIsChecked, String checkboxDescriptor,
            CompoundButton.OnCheckedChangeListener checkboxChangeListener,
            boolean cancelable,
            int positiveBtnStringResId, int negativeBtnStringResId,
            DialogInterface.OnClickListener positiveBtnClickListener,
            DialogInterface.OnClickListener negativeBtnClickListener) {
        // Delegates directly. All checkbox-dialog overloads that take resource ids end up in
        // configMessageDialog.
        configMessageDialog(ct, title, message, checkboxShow, checkboxIsChecked, checkboxDescriptor, checkboxChangeListener,
                cancelable, positiveBtnStringResId, negativeBtnStringResId, positiveBtnClickListener, negativeBtnClickListener);
    }

    /**
     * Shared setup for the resource-id checkbox dialogs. It differs from showMessageDialog2 in
     * taking button labels as resource ids, letting the caller set the initial check state and
     * cancelability, and using setUseCustomTitle(false) instead of true.
     */
    private static void configMessageDialog(Context ct, String title, String message,
                                            boolean checkboxShow, boolean checkboxIsChecked, String checkboxDescriptor,
                                            CompoundButton.OnCheckedChangeListener checkboxChangeListener,
                                            boolean cancelable,
                                            int positiveBtnStringResId, int negativeBtnStringResId,
                                            DialogInterface.OnClickListener positiveBtnClickListener,
                                            DialogInterface.OnClickListener negativeBtnClickListener) {
        QBU_DialogMgr.getInstance().createDialog(ct, QBU_DialogDef.CheckboxMessageDialog)
                .setTitle(title)
                .setMessage(message)
                .setCheckboxShow(checkboxShow)
                .setCheckboxIsChecked(checkboxIsChecked)
                .setCheckboxDescriptor(checkboxDescriptor)
                .setCheckboxChangeListener(checkboxChangeListener)
                .setCancelable(cancelable)
                .setPositiveBtnStringResId(positiveBtnStringResId)
                .setPositiveBtnClickListener(positiveBtnClickListener)
                .setNegativeBtnStringResId(negativeBtnStringResId)
                .setNegativeBtnClickListener(negativeBtnClickListener)
                .setUseCustomTitle(false)
                .show();
    }

    /**
     * Image message dialog with both buttons shown using caller-supplied label strings. It is
     * never cancelable, so a button is the only way out unless a listener dismisses it some other
     * way.
     */
    public static void showMessageImageDialog(Context ct, String title, String message,
            String positiveBtnString, DialogInterface.OnClickListener positiveBtnClickListener,
            String negativeBtnString, DialogInterface.OnClickListener negativeBtnClickListener) {
        QBU_DialogMgr.getInstance().createDialog(ct, QBU_DialogDef.MessageImageDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveBtnString(positiveBtnString)
                .setPositiveBtnClickListener(positiveBtnClickListener)
                .setShowPositiveBtn(true)
                .setNegativeBtnString(negativeBtnString)
                .setNegativeBtnClickListener(negativeBtnClickListener)
                .setShowNegativeBtn(true)
                .setCancelable(false)
                .show();
    }

    public static void showMultiItemDialog(Context ct, String title,
            ArrayList<HashMap<String, Object>> arrayItemList,
            boolean rememberSettingShow, boolean isRememberSetting,
            CompoundButton.OnCheckedChangeListener rememberSettingChangeListener,
            View.OnClickListener cancelBtnClickListener,
            View.OnClickListener listViewItemClickListener) {
        // No icon list: passes null for arrayItemIconList.
        showMultiItemDialog(ct, title, arrayItemList, null, rememberSettingShow, isRememberSetting, rememberSettingChangeListener, cancelBtnClickListener, listViewItemClickListener);
    }

    public static void showMultiItemDialog(Context ct, String title,
            ArrayList<HashMap<String, Object>> arrayItemList,
            ArrayList<Integer> arrayItemIconList,
            boolean rememberSettingShow, boolean isRememberSetting,
            CompoundButton.OnCheckedChangeListener rememberSettingChangeListener,
            View.OnClickListener cancelBtnClickListener,
            View.OnClickListener listViewItemClickListener) {
        // Keeps the cancel button visible by passing true for cancelBtnShow.
        showMultiItemDialog(ct, title, arrayItemList, arrayItemIconList, rememberSettingShow, isRememberSetting, rememberSettingChangeListener, cancelBtnClickListener, true, listViewItemClickListener);
    }

    /**
     * Final method of the plain multi-item chain. The dialog is always non-cancelable, so the
     * cancel button and the item clicks are the intended exits. Failures are logged through
     * DebugLog and never rethrown.
     */
    public static void showMultiItemDialog(Context ct, String title,
            ArrayList<HashMap<String, Object>> arrayItemList,
            ArrayList<Integer> arrayItemIconList,
            boolean rememberSettingShow, boolean isRememberSetting,
            CompoundButton.OnCheckedChangeListener rememberSettingChangeListener,
            View.OnClickListener cancelBtnClickListener,
            boolean cancelBtnShow,
            View.OnClickListener listViewItemClickListener) {
        try {
            QBU_DialogMgr.getInstance().createDialog(ct, QBU_DialogDef.MultiItemDialog)
                    .setTitle(title)
                    .setArrayItemList(arrayItemList)
                    .setArrayItemIconList(arrayItemIconList)
                    .setRememberSettingShow(rememberSettingShow)
                    .setIsRememberSetting(isRememberSetting)
                    .setRememberSettingChangeListener(rememberSettingChangeListener)
                    .setCancelBtnClickListener(cancelBtnClickListener)
                    .setCancelBtnShow(cancelBtnShow)
                    .setListViewItemClickListener(listViewItemClickListener)
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Deprecated
    public static void showMultiItemDialog2(Context ct, String title,
            ArrayList<HashMap<String, Object>> arrayItemList,
            ArrayList<Integer> arrayItemIconList,
            boolean rememberSettingShow, boolean isRememberSetting,
            CompoundButton.OnCheckedChangeListener rememberSettingChangeListener,
            View.OnClickListener cancelBtnClickListener,
            View.OnClickListener listViewItemClickListener) {
        // Same as the eight-argument showMultiItemDialog, which in turn shows the cancel button.
        showMultiItemDialog(ct, title, arrayItemList, arrayItemIconList, rememberSettingShow, isRememberSetting, rememberSettingChangeListener, cancelBtnClickListener, listViewItemClickListener);
    }

    /**
     * Multi-item dialog with a description and sub-description, a checkbox label and a
     * cancel-button label. Unlike showMultiItemDialog it only turns off cancel-on-touch-outside
     * and leaves setCancelable at the builder's default. Exceptions are printed with
     * printStackTrace rather than DebugLog.
     */
    public static void showMultiItemDialogByHandler(Context context, String title, String description, String subDescription,
            ArrayList<HashMap<String, Object>> arrayItemList,
            ArrayList<Integer> arrayItemIconList,
            boolean rememberSettingShow, boolean isRememberSetting,
            String checkboxDescriptor,
            CompoundButton.OnCheckedChangeListener rememberSettingChangeListener,
            View.OnClickListener cancelBtnClickListener,
            boolean cancelBtnShow,
            String cancelBtnDescriptor,
            View.OnClickListener listViewItemClickListener) {
        try {
            QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MultiItemDialog)
                    .setTitle(title)
                    .setMessage(description)
                    .setSubMessage(subDescription)
                    .setArrayItemList(arrayItemList)
                    .setArrayItemIconList(arrayItemIconList)
                    .setRememberSettingShow(rememberSettingShow)
                    .setIsRememberSetting(isRememberSetting)
                    .setCheckboxDescriptor(checkboxDescriptor)
                    .setRememberSettingChangeListener(rememberSettingChangeListener)
                    .setCancelBtnClickListener(cancelBtnClickListener)
                    .setCancelBtnShow(cancelBtnShow)
                    .setCancelBtnDescriptor(cancelBtnDescriptor)
                    .setListViewItemClickListener(listViewItemClickListener)
                    .setCanceledOnTouchOutside(false)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSingleChoiceDialog(Context ct, String title, String[] messageList, int selectIndex,
            DialogInterface.OnClickListener singChoiceClickListener,
            DialogInterface.OnClickListener positiveBtnClickListener,
            DialogInterface.OnClickListener negativeBtnClickListener) {
        // Empty subtitle for callers that have only a title.
        showSingleChoiceDialog(ct, title, "", messageList, selectIndex, singChoiceClickListener, positiveBtnClickListener, negativeBtnClickListener);
    }

    public static void showSingleChoiceDialog(Context ct, String title, String subtitle, String[] messageList, int selectIndex,
            DialogInterface.OnClickListener singChoiceClickListener,
            DialogInterface.OnClickListener positiveBtnClickListener,
            DialogInterface.OnClickListener negativeBtnClickListener) {
        // Shows both the positive and the negative button by default.
        showSingleChoiceDialog(ct, title, subtitle, messageList, selectIndex, singChoiceClickListener, positiveBtnClickListener, negativeBtnClickListener, true, true);
    }

    public static void showSingleChoiceDialog(Context ct, String title, String subtitle, String[] messageList, int selectIndex,
            DialogInterface.OnClickListener singChoiceClickListener,
            DialogInterface.OnClickListener positiveBtnClickListener,
            DialogInterface.OnClickListener negativeBtnClickListener, boolean showPositiveBtn, boolean showNegativeBtn) {
        // Passes false for cancelable, so callers of the shorter overloads always get a
        // non-cancelable single-choice dialog.
        showSingleChoiceDialog(ct, title, subtitle, messageList, selectIndex, false, singChoiceClickListener, positiveBtnClickListener, negativeBtnClickListener, showPositiveBtn, showNegativeBtn);
    }

    /**
     * Final method of the single-choice chain. It has no try block, so builder errors propagate.
     * selectIndex is passed through without range checks against messageList.
     */
    public static void showSingleChoiceDialog(Context ct, String title, String subtitle, String[] messageList, int selectIndex, boolean cancelable,
                                              DialogInterface.OnClickListener singChoiceClickListener,
                                              DialogInterface.OnClickListener positiveBtnClickListener,
                                              DialogInterface.OnClickListener negativeBtnClickListener, boolean showPositiveBtn, boolean showNegativeBtn) {
        QBU_DialogMgr.getInstance().createDialog(ct, QBU_DialogDef.SingleChoiceDialog)
                .setTitle(title)
                .setSubtitle(subtitle)
                .setMessageList(messageList)
                .setSelectIndex(selectIndex)
                .setCancelable(cancelable)
                .setSingleChoiceClickListener(singChoiceClickListener)
                .setPositiveBtnClickListener(positiveBtnClickListener)
                .setNegativeBtnClickListener(negativeBtnClickListener)
                .setShowPositiveBtn(showPositiveBtn)
                .setShowNegativeBtn(showNegativeBtn)
                .show();
    }

    @Deprecated
    public static void showSingleChoiceDialog2(Context ct, String title, String[] messageList,
            int selectIndex, DialogInterface.OnClickListener singChoiceClickListener) {
        // Choice-only variant: no button listeners, positive button shown and negative button
        // hidden, so picking an item plus the positive button are the only exits.
        showSingleChoiceDialog(ct, title, "", messageList, selectIndex, singChoiceClickListener, null, null, true, false);
    }

    //================================ Sorting Dialog
    public static boolean showSortingDialog(Context context, int sortingOptionArrayId, int defaultSelectIndex, int defaultDirection,
            QBU_SortingDialogOnClickListener singChoiceClickListener) {
        // Defaults to closing when the user touches outside the dialog.
        return showSortingDialog(context, sortingOptionArrayId, defaultSelectIndex, defaultDirection, true, singChoiceClickListener);
    }

    public static boolean showSortingDialog(Context context, int sortingOptionArrayId, int defaultSelectIndex, int defaultDirection,
                                            boolean cancelableOnTouchOutside,
                                            QBU_SortingDialogOnClickListener singChoiceClickListener) {
        // A null context returns false before any resource lookup. An unknown sortingOptionArrayId
        // makes getStringArray throw Resources.NotFoundException, and that exception is not caught
        // here.
        if (context != null) {
            String []sortingOptionList = context.getResources().getStringArray(sortingOptionArrayId);
            return showSortingDialog(context, sortingOptionList,
                                        defaultSelectIndex, defaultDirection,
                                        cancelableOnTouchOutside, singChoiceClickListener);
        }
        else {
            return false;
        }
    }

    public static boolean showSortingDialog(Context context, String[] sortingOptionList, int defaultSelectIndex, int defaultDirection,
            QBU_SortingDialogOnClickListener singChoiceClickListener) {
        // Same default as the resource-id form: cancelable on touch outside.
        return showSortingDialog(context, sortingOptionList, defaultSelectIndex, defaultDirection, true, singChoiceClickListener);
    }

    public static boolean showSortingDialog(Context context, String[] sortingOptionList, int defaultSelectIndex, int defaultDirection,
                                            boolean cancelableOnTouchOutside,
                                            QBU_SortingDialogOnClickListener singChoiceClickListener) {
        // Shows nothing and returns false when the context is null, the option list is null or
        // empty, or there is no listener. A listener is required because the sort choice is
        // reported only through it.
        if (context != null && sortingOptionList != null && sortingOptionList.length != 0 && singChoiceClickListener != null) {
            // The title is always the library's R.string.sorting text. It is read from the given
            // context, which the check above ensures is non-null.
            QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.SortDialog)
                    .setTitle(context.getString(R.string.sorting))
                    .setSortingOptionList(sortingOptionList)
                    .setDefaultSelectIndex(defaultSelectIndex)
                    .setDefaultDirection(defaultDirection)
                    .setCancelableOnTouchOutside(cancelableOnTouchOutside)
                    .setSingChoiceClickListener(singChoiceClickListener)
                    .show();
            // true means show() returned without throwing. It does not mean the user has chosen
            // anything yet.
            return true;
        }
        else {
            return false;
        }
    }

    public static void showChoiceDialog(Context ct, String title, String message,
            CharSequence[] itemList,
            DialogInterface.OnClickListener itemClickListener,
            DialogInterface.OnKeyListener onKeyListener,
            boolean dialogCanceledOnTouchOutside,
            DialogInterface.OnCancelListener onCancelListener) {
        // Shows the message as plain text by passing false for the HTML flag.
        showChoiceDialog(ct, title, message, false, itemList, itemClickListener, onKeyListener, dialogCanceledOnTouchOutside, onCancelListener);
    }

    public static void showChoiceDialog(Context ct, String title, String message, boolean isShowMessageAsHtmlFormat,
                                        CharSequence[] itemList,
                                        DialogInterface.OnClickListener itemClickListener,
                                        DialogInterface.OnKeyListener onKeyListener,
                                        boolean dialogCanceledOnTouchOutside,
                                        DialogInterface.OnCancelListener onCancelListener) {
        // List-choice dialog. Key events, outside touches and cancellation go to the caller's own
        // listeners rather than to defaults set here.
        QBU_DialogMgr.getInstance().createDialog(ct, QBU_DialogDef.ListChoiceDialog)
                .setTitle(title)
                .setMessage(message)
                .setIsShowMessageAsHtmlFormat(isShowMessageAsHtmlFormat)
                .setItemList(itemList)
                .setItemClickListener(itemClickListener)
                .setOnKeyListener(onKeyListener)
                .setCanceledOnTouchOutside(dialogCanceledOnTouchOutside)
                .setOnCancelListener(onCancelListener)
                .show();
    }

    /**
     * Icon alert with two buttons and no message text. It cannot be cancelled with back or an
     * outside touch, so one of the two buttons must close it.
     */
    public static void showAlertDialog(Context ct, String title, int iconResID,
            DialogInterface.OnClickListener positiveBtnClickListener,
            DialogInterface.OnClickListener negativeBtnClickListener) {
        QBU_DialogMgr.getInstance().createDialog(ct, QBU_DialogDef.MessageDialog)
                .setTitle(title)
                .setIconResID(iconResID)
                .setPositiveBtnClickListener(positiveBtnClickListener)
                .setShowPositiveBtn(true)
                .setNegativeBtnClickListener(negativeBtnClickListener)
                .setShowNegativeBtn(true)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * Single-button form of showAlertDialog: only the positive button is shown, and back and
     * outside touches are still blocked.
     */
    public static void showAlertDialog2(Context ct, String title, int iconResID, DialogInterface.OnClickListener positiveBtnClickListener) {
        QBU_DialogMgr.getInstance().createDialog(ct, QBU_DialogDef.MessageDialog)
                .setTitle(title)
                .setIconResID(iconResID)
                .setPositiveBtnClickListener(positiveBtnClickListener)
                .setShowPositiveBtn(true)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    public static void showAlertDialog3(Context ct, String title, String message, int iconResID,
            boolean isCancelableByTouchOutside,
            DialogInterface.OnClickListener positiveBtnClickListener,
            DialogInterface.OnClickListener negativeBtnClickListener) {
        // No cancel listener: passes null.
        showAlertDialog3(ct, title, message, iconResID, isCancelableByTouchOutside, positiveBtnClickListener, negativeBtnClickListener, null);
    }

    public static void showAlertDialog3(Context ct, String title, String message, int iconResID,
                                        boolean isCancelableByTouchOutside,
                                        DialogInterface.OnClickListener positiveBtnClickListener,
                                        DialogInterface.OnClickListener negativeBtnClickListener,
                                        DialogInterface.OnCancelListener cancelListener) {
        // setCancelable(false) and setCanceledOnTouchOutside(isCancelableByTouchOutside) are both
        // set. The cancel listener matters only if the touch-outside path can actually cancel the
        // dialog.
        QBU_DialogMgr.getInstance().createDialog(ct, QBU_DialogDef.MessageDialog)
                .setTitle(title)
                .setMessage(message)
                .setIconResID(iconResID)
                .setPositiveBtnClickListener(positiveBtnClickListener)
                .setShowPositiveBtn(true)
                .setNegativeBtnClickListener(negativeBtnClickListener)
                .setShowNegativeBtn(true)
                .setCancelable(false)
                .setCanceledOnTouchOutside(isCancelableByTouchOutside)
                .setOnCancelListener(cancelListener)
                .show();
    }

    /**
     * Returns null for a null activity. Otherwise the Handler is bound to the calling thread's
     * Looper, so call this on the main thread. Otherwise the constructor throws when the thread
     * has no Looper, or handleMessage quietly does nothing. This form shows the waiting dialog
     * with empty wording.
     */
    public static Handler getWaitingDialogHandler(final Activity activity, final CharSequence message,
                                                  final boolean dialogCanceledOnTouchOutside, final DialogInterface
                                                          .OnKeyListener onKeyListener) {
        if (activity == null) {
            return null;
        } else {

            return new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // Messages are acted on only on the main thread, because showTransparentDialog
                    // returns null on any other thread.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        switch (msg.what) {
                            case WAITING_DIALOG_SHOW:
                                try {
                                    // A finishing activity gets no new dialog window, and the SHOW
                                    // message is dropped.
                                    if (!activity.isFinishing()) {
                                        // Repeated SHOW messages do not stack dialogs. If the
                                        // tracked dialog is still showing, nothing happens, so
                                        // SHOW, SHOW, DISMISS leaves no dialog on screen.
                                        if (mWaitingDialog == null || !mWaitingDialog.isShowing()) {
                                            // showTransparentDialog has already called show(). The
                                            // next lines set the outside-touch flag through the
                                            // base Dialog API and call show() again, which also
                                            // covers a dialog returned unshown after its wording
                                            // setup failed.
                                            mWaitingDialog = showTransparentDialog(activity, dialogCanceledOnTouchOutside, true, "", onKeyListener);
                                            if (mWaitingDialog != null) {
                                                mWaitingDialog.setCanceledOnTouchOutside(dialogCanceledOnTouchOutside);
                                                mWaitingDialog.show();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    DebugLog.log(e);
                                }

                                break;
                            case WAITING_DIALOG_DISMISS:
                                try {
                                    // Dismisses only a dialog that is still showing, and not while
                                    // the activity is finishing.
                                    if (mWaitingDialog != null && mWaitingDialog.isShowing() && !activity.isFinishing()) {
                                        mWaitingDialog.dismiss();
                                    }
                                }
                                catch (Exception e) {
                                    DebugLog.log(e);
                                }
                                // Cleared in every case, even if the dismiss was skipped or threw,
                                // so the next SHOW always creates a fresh dialog instead of
                                // reusing a stale reference.
                                mWaitingDialog = null;
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
        }
    }

    /**
     * Same as getWaitingDialogHandler, except the caller's message becomes the dialog's wording.
     * Both kinds of handler share mWaitingDialog, so a DISMISS sent to either one closes whichever
     * waiting dialog is tracked.
     */
    public static Handler getWaitingDialogHandlerWithMessage(final Activity activity, final String message,
                                                             final boolean dialogCanceledOnTouchOutside, final DialogInterface
                                                                     .OnKeyListener onKeyListener) {
        if (activity == null) {
            return null;
        } else {

            return new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        switch (msg.what) {
                            case WAITING_DIALOG_SHOW:
                                try {
                                    if (!activity.isFinishing()) {
                                        if (mWaitingDialog == null || !mWaitingDialog.isShowing()) {
                                            mWaitingDialog = showTransparentDialog(activity, dialogCanceledOnTouchOutside, true, message, onKeyListener);
                                            if (mWaitingDialog != null) {
                                                mWaitingDialog.setCanceledOnTouchOutside(dialogCanceledOnTouchOutside);
                                                mWaitingDialog.show();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    DebugLog.log(e);
                                }

                                break;
                            case WAITING_DIALOG_DISMISS:
                                try {
                                    if (mWaitingDialog != null && mWaitingDialog.isShowing() && !activity.isFinishing()) {
                                        mWaitingDialog.dismiss();
                                    }
                                }
                                catch (Exception e) {
                                    DebugLog.log(e);
                                }
                                mWaitingDialog = null;
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
        }
    }

    public static Dialog showTransparentDialog(final Context context,
            final boolean cancelableByTouchOutside,
            final boolean cancelableByKeyBack,
            final String message) {
        // No extra key listener: passes null.
        return showTransparentDialog(context, cancelableByTouchOutside, cancelableByKeyBack, message, null);
    }

    /**
     * Creates and shows a QBU_TransparentDialog with message as its wording. Back-key cancelling
     * is controlled by cancelableByKeyBack, and outside-touch behaviour is passed to the dialog's
     * own setter.
     */
    public static Dialog showTransparentDialog(final Context context, final boolean cancelableByTouchOutside,
                                                final boolean cancelableByKeyBack,
                                                final String message,
                                                final DialogInterface.OnKeyListener onKeyListener) {
        Dialog dialog = null;
        // Off the main thread nothing is built: the call is logged and null is returned, so
        // callers must check for null.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            DebugLog.log("Dialog should run on UI thread");
        } else {
            dialog = new QBU_TransparentDialog(context, R.style.Theme_AppCompat_NoActionBar);
            try {
                // On back, when allowed, the dialog is cancelled first and then the caller's
                // listener is told. Other keys never reach that listener. Returning false leaves
                // the key unconsumed, so normal key handling still runs.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (cancelableByKeyBack && keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.cancel();
                            if (onKeyListener != null) {
                                onKeyListener.onKey((DialogInterface)dialog, keyCode, event);
                            }
                        }
                        return false;
                    }
                });
                // Makes the framework's own back and cancel handling match the flag the key
                // listener checks.
                dialog.setCancelable(cancelableByKeyBack);
                // The dialog's content is expected to contain R.id.load_wording. If the lookup
                // fails, the exception is logged and the dialog is returned unshown.
                TextView text = (TextView) dialog.findViewById(R.id.load_wording);
                text.setText(message);
                dialog.show();
                ((QBU_TransparentDialog) dialog).setDialogCanceledOnTouchOutside(cancelableByTouchOutside);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        // null off the main thread. Otherwise a dialog that is shown, or not shown if setup failed
        // part way.
        return dialog;
    }

    /**
     * Builds a QBU_RetryTransparentDialog but never shows it, so the caller must call show().
     * Outside touches never cancel it. The back key cancels it only when cancelableByKeyBack is
     * true, and onClickListener is handed to the dialog's own click hook.
     */
    public static Dialog createTransparentDialog(Context context, boolean cancelableByKeyBack, final boolean bShowLoading, String message,
                                                final DialogInterface.OnKeyListener onKeyListener,
                                                DialogInterface.OnClickListener onClickListener) {
        QBU_RetryTransparentDialog dialog = null;
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            DebugLog.log("Dialog should run on UI thread");
        } else {
            dialog = new QBU_RetryTransparentDialog(context, R.style.Theme_AppCompat_NoActionBar);
            try {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (cancelableByKeyBack && keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.cancel();
                            if (onKeyListener != null) {
                                onKeyListener.onKey((DialogInterface)dialog, keyCode, event);
                            }
                        }
                        return false;
                    }
                });
                dialog.setClickListener(onClickListener);
                dialog.setCancelable(cancelableByKeyBack);
                // Outside touches are turned off both through the Dialog API and through the
                // dialog's own setTouchDismiss(false).
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTouchDismiss(false);
                TextView text = (TextView) dialog.findViewById(R.id.load_wording);
                text.setText(message);
                // The wording is forced to white, unlike showTransparentDialog, which keeps the
                // layout's colour.
                text.setTextColor(Color.WHITE);
                View viewProgress = dialog.findViewById(R.id.load_progress);
                // bShowLoading controls the progress view: GONE removes it from the layout, so the
                // wording is the only content when it is false.
                viewProgress.setVisibility(bShowLoading ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        // null off the main thread. If a view lookup threw, the dialog is returned with only the
        // steps before the failure applied.
        return dialog;
    }

}
