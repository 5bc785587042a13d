// Replacement for the maker's base UI library (not served by any registry): runtime permissions by
// code (130/131 camera, 200 storage, 220 notifications). It asks with
// ActivityCompat.requestPermissions, optionally after a tip dialog, and calls back; the host
// activity (QBU_Toolbar) passes the result on through onRequestPermissionsResult.
package com.lanmetro.base.ui.widget.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class QBU_DynamicPermission {

    public static final int PERMISSION_CAMERA = 130;
    public static final int PERMISSION_CAMERA_SCAN = 131;
    public static final int PERMISSION_STORAGE = 200;
    public static final int PERMISSION_NOTIFICATION = 220;

    public static final int REQUEST_CODE = 0x5150;

    private final Activity mActivity;
    private final QBU_DynamicPermissionCallback mCallback;
    private ArrayList<Integer> mRequestedCodes = new ArrayList<>();
    private String mDeniedMessage = null;

    public QBU_DynamicPermission(Activity activity, QBU_DynamicPermissionCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /** The Android permissions behind a code; empty when the code needs none on this device. */
    static String[] getAndroidPermissions(int code) {
        switch (code) {
            case PERMISSION_CAMERA:
            case PERMISSION_CAMERA_SCAN:
                return new String[]{Manifest.permission.CAMERA};
            case PERMISSION_STORAGE:
                if (Build.VERSION.SDK_INT >= 33) {
                    return new String[0];
                }
                if (Build.VERSION.SDK_INT >= 29) {
                    return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                }
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case PERMISSION_NOTIFICATION:
                return Build.VERSION.SDK_INT >= 33 ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0];
            default:
                return new String[0];
        }
    }

    public boolean hasPermission(Context context, int code) {
        if (context == null) {
            return false;
        }
        for (String permission : getAndroidPermissions(code)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void checkPermission(int code, String tipMessage, String tipTitle, String deniedMessage) {
        checkPermission(new ArrayList<>(Collections.singletonList(code)), tipMessage, tipTitle, deniedMessage);
    }

    public void checkPermission(ArrayList<Integer> codes) {
        checkPermission(codes, null, null, null);
    }

    /**
     * Asks for the codes not granted yet; with a tip message the user first sees why. When all are
     * granted already the callback hears so at once.
     */
    public void checkPermission(ArrayList<Integer> codes, String tipMessage, String tipTitle, String deniedMessage) {
        mRequestedCodes = codes != null ? new ArrayList<>(codes) : new ArrayList<Integer>();
        mDeniedMessage = deniedMessage;
        final String[] missing = getMissingPermissions(mRequestedCodes);
        if (missing.length == 0) {
            if (mCallback != null) {
                mCallback.onPermissionsGranted();
            }
            return;
        }
        if (tipMessage != null && !tipMessage.isEmpty() && mActivity != null && !mActivity.isFinishing()) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(tipTitle)
                    .setMessage(tipMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(mActivity, missing, REQUEST_CODE);
                        }
                    })
                    .show();
        } else if (mActivity != null) {
            ActivityCompat.requestPermissions(mActivity, missing, REQUEST_CODE);
        }
    }

    private String[] getMissingPermissions(ArrayList<Integer> codes) {
        ArrayList<String> missing = new ArrayList<>();
        for (Integer code : codes) {
            if (code == null) {
                continue;
            }
            for (String permission : getAndroidPermissions(code)) {
                if (mActivity != null && !missing.contains(permission)
                        && ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing.toArray(new String[0]);
    }

    /** Called by the host activity with the system's answer. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Map<String, Boolean> granted = new LinkedHashMap<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            granted.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        final ArrayList<Integer> denied = new ArrayList<>();
        boolean deniedForGood = false;
        for (Integer code : mRequestedCodes) {
            if (code == null) {
                continue;
            }
            for (String permission : getAndroidPermissions(code)) {
                Boolean ok = granted.get(permission);
                boolean isGranted = ok != null ? ok
                        : ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
                if (!isGranted) {
                    denied.add(code);
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                        deniedForGood = true;
                    }
                    break;
                }
            }
        }
        if (mCallback == null) {
            return;
        }
        if (denied.isEmpty()) {
            mCallback.onPermissionsGranted();
        } else if (deniedForGood && mDeniedMessage != null && !mDeniedMessage.isEmpty()
                && !mCallback.ignoreDeniedDialog() && !mActivity.isFinishing()) {
            new AlertDialog.Builder(mActivity)
                    .setMessage(mDeniedMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCallback.onPermissionsDenied(denied);
                        }
                    })
                    .show();
        } else {
            mCallback.onPermissionsDenied(denied);
        }
    }
}
