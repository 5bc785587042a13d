/*
 * Extends the journeyapps CaptureManager so scanned barcodes go to a registered listener instead
 * of the base class's result handling, and replaces its camera-failure exit with a dialog.
 * returnResult logs the text and forwards it when a listener is set.
 * displayFrameworkBugMessageAndExit shows a camera-permission message built from the application
 * name; both cancelling the dialog and pressing its button finish the activity.
 */
package com.lanmetro.base.ui.widget.qrcodescanner;

import android.app.Activity;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

public class QBU_ScanCaptureManager extends CaptureManager {

    /**
     * Null until setResultListener is called; results that arrive before then are only logged.
     */
    private ResultListener mResultListener = null;
    private Activity mActivity;

    public QBU_ScanCaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
        mActivity = activity;
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        DebugLog.log(rawResult.getText());
        if (mResultListener != null) {
            mResultListener.onCaptureResult(rawResult);
        }
    }

    @Override
    protected void displayFrameworkBugMessageAndExit(String exc) {
        // Any failure while building or showing the dialog is only logged, which leaves the
        // activity open.
        try {
            String appName = QCL_HelperUtil.getApplicationName(mActivity);
            String errorTitle = mActivity.getString(R.string.qbu_qr_code_no_camera_permission_title, appName);
            String errorMsg = mActivity.getString(R.string.qbu_qr_code_no_camera_permission_msg, appName);
            QBU_DialogMgr.getInstance().createDialog(mActivity, QBU_DialogDef.MessageDialog).setTitle(errorTitle)
                    .setMessage(errorMsg)
                    .setCancelable(true)
                    .setCancelListener(dialog -> mActivity.finish()).setPositiveBtnStringResId(R.string.str_close)
                    .setPositiveBtnClickListener((dialog, which) -> mActivity.finish())
                    .setShowPositiveBtn(true).show();
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }

    public void setResultListener(ResultListener listener) {
        mResultListener = listener;
    }

    public interface ResultListener {
        void onCaptureResult(BarcodeResult rawResult);
    }

}
