// Replacement for the maker's common library (not served by any registry): the clipboard
// auto-paste of a two-step code. The work is done by the first-commit
// QCL_GoogleAuthenticatorAutoPasteUtil, which implements this type.
package com.lanmetro.common.library.util;

import android.content.Context;

public interface QCL_AutoPasteUtil {

    void activityOnPause();

    void activityOnResume();

    boolean isClipboardChanged();

    String getClipboardText();

    static QCL_AutoPasteUtil build(Context context) {
        return QCL_GoogleAuthenticatorAutoPasteUtil.build(context);
    }
}
