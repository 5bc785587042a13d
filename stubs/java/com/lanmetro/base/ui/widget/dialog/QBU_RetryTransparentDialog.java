// Replacement for the maker's base UI library (not served by any registry): the see-through
// waiting dialog that reports a tap (for "tap to retry") to its click listener.
package com.lanmetro.base.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.lanmetro.base.ui.R;

public class QBU_RetryTransparentDialog extends Dialog {

    private DialogInterface.OnClickListener mClickListener = null;
    private boolean mTouchDismiss = false;

    public QBU_RetryTransparentDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.baseui_transparent_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        findViewById(R.id.baseui_transparent_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(QBU_RetryTransparentDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                if (mTouchDismiss) {
                    dismiss();
                }
            }
        });
    }

    public void setClickListener(DialogInterface.OnClickListener listener) {
        mClickListener = listener;
    }

    /** True closes the dialog when it is tapped. */
    public void setTouchDismiss(boolean touchDismiss) {
        mTouchDismiss = touchDismiss;
    }
}
