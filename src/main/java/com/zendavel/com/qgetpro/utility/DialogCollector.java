/*
 * Shows the no-network message as a dialog when a live Activity can host one, and as a toast
 * otherwise. checkNetworkDialog is the Activity-typed entry point and forwards to
 * chkNetworkDialog.
 */
package com.zendavel.com.qgetpro.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zendavel.com.qgetpro.R;

/**
 * Dialogs shared by the browser screens.
 */
public class DialogCollector {

    /**
     * Tells the user that the device has no network connection. Without a running Activity to
     * hold a dialog the same text is shown as a toast.
     */
    public static void chkNetworkDialog(Context context) {
        // A null context shows nothing.
        if (context == null) {
            return;
        }
        // An AlertDialog needs an Activity window, so a plain Context or an Activity that is
        // finishing gets the toast, which needs only a Context.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Toast.makeText(context, R.string.dialog_content_network_not_connect, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_network_error)
                .setMessage(R.string.dialog_content_network_not_connect)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void checkNetworkDialog(Activity activity) {
        chkNetworkDialog(activity);
    }
}
