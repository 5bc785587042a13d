// Replacement for the maker's base UI library (not served by any registry): the host of the QR code
// scanner fragment. A decoded code is returned to the caller (extra "qrcode_content"); the
// verification button lets the code be typed instead.
package com.lanmetro.base.ui.widget.qrcodescanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public class QBU_QRCodeActivity extends QBU_Toolbar {

    public static final String EXTRA_QRCODE_CONTENT = "qrcode_content";

    public interface QBU_QRCodeScannerFragCallBack {
        void decode(String content);

        boolean isSuspendScanner();
    }

    private boolean mDecoded = false;

    private final QBU_QRCodeScannerFragCallBack mCallBack = new QBU_QRCodeScannerFragCallBack() {
        @Override
        public void decode(String content) {
            if (mDecoded || content == null || content.isEmpty()) {
                return;
            }
            mDecoded = true;
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_QRCODE_CONTENT, content));
            finish();
        }

        @Override
        public boolean isSuspendScanner() {
            return mDecoded;
        }
    };

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        setActionBarDisplayHomeAsUpEnabled(true);
        QBU_QRCodeScannerFrag fragment = new QBU_QRCodeScannerFrag();
        fragment.setFragCallBack(mCallBack);
        replaceFragmentToMainContainer(fragment);
        return true;
    }

    /** Lets the user type the code that the QR code would carry. */
    public void replaceVerificationFrag() {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.qbu_qr_code_login)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallBack.decode(input.getText().toString().trim());
                    }
                })
                .show();
    }
}
