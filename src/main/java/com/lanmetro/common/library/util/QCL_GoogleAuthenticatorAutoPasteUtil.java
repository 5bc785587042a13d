/*
 * Supports pasting a code copied from an external authenticator app: it checks for, installs or
 * launches that app by its package name, and reads the clipboard's first item as text. The
 * clipboard listener only sets a flag. activityOnPause clears the flag and registers the listener,
 * and activityOnResume unregisters it, so the flag shows whether anything was copied while the
 * user was away. Instances come only from build, which needs a non-null context.
 */
package com.lanmetro.common.library.util;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

public class QCL_GoogleAuthenticatorAutoPasteUtil implements ClipboardManager.OnPrimaryClipChangedListener, QCL_AutoPasteUtil {
    private final static String GOOGLE_AUTHENTICATOR_PACKAGE_NAME = "com.google.android.apps.authenticator2";

    private Context mContext = null;
    private ClipboardManager mClipboardManager = null;

    private boolean mClipboardChanged = false;

    private QCL_GoogleAuthenticatorAutoPasteUtil() {
        //empty
    }

    /**
     * Returns null for a null context. Otherwise it binds the context and its clipboard service,
     * which every later call depends on. The listener is not registered until activityOnPause.
     */
    public static QCL_GoogleAuthenticatorAutoPasteUtil build(Context context) {
        QCL_GoogleAuthenticatorAutoPasteUtil result = null;
        if(context == null) {
            return result;
        }

        result = new QCL_GoogleAuthenticatorAutoPasteUtil();

        result.mContext = context;
        result.mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        return result;
    }

    /**
     * Unregisters the listener, for the case where the owner is torn down while paused without a
     * matching activityOnResume.
     */
    public void release() {
        if(mClipboardManager != null) {
            mClipboardManager.removePrimaryClipChangedListener(this);
        }
    }

    @Override
    public void onPrimaryClipChanged() {
        mClipboardChanged = true;
    }

    public void activityOnPause() {
        // Clearing the flag before registering means only copies made after this pause count.
        mClipboardChanged = false;

        if(mClipboardManager != null) {
            mClipboardManager.addPrimaryClipChangedListener(this);
        }
    }

    public void activityOnResume() {
        if(mClipboardManager != null) {
            mClipboardManager.removePrimaryClipChangedListener(this);
        }
    }

    public boolean isGoogleAuthenticatorInstalled() {
        return QCL_HelperUtil.isApplicationInstalled(mContext, GOOGLE_AUTHENTICATOR_PACKAGE_NAME);
    }

    public boolean downloadGoogleAuthenticator() {
        return QCL_HelperUtil.downloadApplication(mContext, GOOGLE_AUTHENTICATOR_PACKAGE_NAME);
    }

    /**
     * Scans the installed apps for an exact package match and stops at the first one. It returns
     * true only when a launch intent exists and startActivity succeeds. It returns false when the
     * app is absent, has no launch intent, or its activity is not found.
     */
    public boolean launchGoogleAuthenticator() {
        boolean result = false;

        PackageManager packageManager = mContext.getPackageManager();
        List<ApplicationInfo> list = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo applicationInfo : list) {
            if(applicationInfo.packageName != null && GOOGLE_AUTHENTICATOR_PACKAGE_NAME.equals(applicationInfo.packageName)) {
                Intent intent = packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
                if(intent != null) {
                    try {
                        mContext.startActivity(intent);
                        result = true;
                    } catch (ActivityNotFoundException e) {
                        result = false;
                        e.printStackTrace();
                    }
                } else {
                    result = false;
                }

                break;
            }
        }

        return result;
    }

    /**
     * For example, on API 28 this returns the flag, while on API 29 it returns true even if
     * nothing was copied.
     */
    public boolean isClipboardChanged() {
        // From API 29 on the clipboard is always treated as changed
        return (mClipboardChanged || Build.VERSION.SDK_INT > 28);
    }

    /**
     * Only item 0 is read. The method returns "" when there is no clipboard service, no primary
     * clip or a null first item. Any exception while reading, such as an item whose text is null,
     * is logged and "" is kept.
     */
    public String getClipboardText() {
        String clipboardText = "";
        if(mClipboardManager == null) {
            return clipboardText;
        }

        if(!mClipboardManager.hasPrimaryClip()) {
            return clipboardText;
        }

        try {
            ClipData data = mClipboardManager.getPrimaryClip();
            ClipData.Item item = data.getItemAt(0);
            if(item == null) {
                return clipboardText;
            }

            clipboardText = item.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clipboardText;
    }

}
