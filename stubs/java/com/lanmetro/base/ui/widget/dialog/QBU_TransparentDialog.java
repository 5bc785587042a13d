// Replacement for the maker's base UI library (not served by any registry): the see-through
// waiting dialog (a progress circle and a line of text, ids load_progress / load_wording).
package com.lanmetro.base.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.lanmetro.base.ui.R;

public class QBU_TransparentDialog extends Dialog {

    public QBU_TransparentDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.baseui_transparent_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setDialogCanceledOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }
}
