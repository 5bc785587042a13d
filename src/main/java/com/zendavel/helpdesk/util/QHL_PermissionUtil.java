/*
 * Asks for runtime permissions before a camera capture or a file pick and reports the outcome
 * through PermissionCallback. Both checks act only when the activity is a QBU_Toolbar: each builds
 * a QBU_DynamicPermission whose grant and deny handlers pass true or false to the callback, sets
 * it on the toolbar, then starts the check through the toolbar's getter. A denial shows a short
 * toast before the callback runs. The callback may be null; every call to it is guarded.
 */
package com.zendavel.helpdesk.util;

import android.app.Activity;
import android.widget.Toast;

import com.zendavel.helpdesk.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_HelperUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class QHL_PermissionUtil {

    /**
     * If activity is not a QBU_Toolbar nothing happens and callback is never called, so callers
     * should not wait on it in that case.
     */
    public static void checkUploadFromCameraPermission(Activity activity, PermissionCallback callback){
        if(activity instanceof QBU_Toolbar) {
            QBU_Toolbar toolbar = (QBU_Toolbar) activity;
            QBU_DynamicPermission qbuDynamicPermission = new QBU_DynamicPermission(activity, new QBU_DynamicPermissionCallback() {
                @Override
                public void onPermissionsGranted() {
                    if(callback != null){
                        callback.getPermissionStatus(true);
                    }
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> permissionTypeList) {
                    // The toast appears on every denial, whether or not a callback was given.
                    Toast.makeText(activity, activity.getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                    if(callback != null){
                        callback.getPermissionStatus(false);
                    }
                }
            });
            // Set before checkPermission runs, since the check below is reached through the
            // toolbar's getter rather than the local variable.
            toolbar.setQbuDynamicPermission(qbuDynamicPermission);
            // Tiramisu is Android 13 (API 33); there only code 130 is requested with the
            // camera-only messages, while older versions also request code 200 and use the
            // camera-and-storage messages.
            if(QCL_AndroidVersion.isTiramisuOrLatter()){
                toolbar.getQbuDynamicPermission().checkPermission(130, activity.getString(R.string.qbu_permission_camera_tip_msg, QCL_HelperUtil.getApplicationName(activity)), null, activity.getString(R.string.qbu_permission_camera_permanently_denied_msg, QCL_HelperUtil.getApplicationName(activity)));
            }else{
                // A mutable list holding 200 then 130, for the list overload of checkPermission.
                ArrayList<Integer> permission = new ArrayList<>(Arrays.asList(200, 130));
                toolbar.getQbuDynamicPermission().checkPermission(permission, activity.getString(R.string.qbu_permission_camera_storage_tip_msg, QCL_HelperUtil.getApplicationName(activity)), null, activity.getString(R.string.qbu_permission_camera_storage_permanently_denied_msg, QCL_HelperUtil.getApplicationName(activity)));
            }
        }
    }

    /**
     * Same flow as the camera check but for browsing files; without a QBU_Toolbar it returns and
     * never calls callback.
     */
    public static void checkOpenSDCardPermission(Activity activity, PermissionCallback callback){
        if(activity instanceof QBU_Toolbar){
            // On Tiramisu and later nothing is requested and the callback gets true at once,
            // before this method returns; below that, code 200 is checked.
            if(QCL_AndroidVersion.isTiramisuOrLatter()){
                if(callback != null){
                    callback.getPermissionStatus(true);
                }
            }else {
                QBU_Toolbar toolbar = (QBU_Toolbar) activity;
                QBU_DynamicPermission qbuDynamicPermission = new QBU_DynamicPermission(activity, new QBU_DynamicPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        if(callback != null){
                            callback.getPermissionStatus(true);
                        }
                    }

                    @Override
                    public void onPermissionsDenied(ArrayList<Integer> permissionTypeList) {
                        Toast.makeText(activity, activity.getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                        if(callback != null){
                            callback.getPermissionStatus(false);
                        }
                    }
                });
                toolbar.setQbuDynamicPermission(qbuDynamicPermission);
                toolbar.getQbuDynamicPermission().checkPermission(200, activity.getString(R.string.qbu_permission_browse_file_tip_msg, QCL_HelperUtil.getApplicationName(activity)), null, activity.getString(R.string.qbu_permission_browse_file_permanently_denied_msg, QCL_HelperUtil.getApplicationName(activity)));
            }
        }
    }

    /**
     * Gets true when permissions are granted, or immediately for file browsing on Tiramisu and
     * later, and false after the denial toast.
     */
    public interface PermissionCallback{
        void getPermissionStatus(boolean isSuccess);
    }
}
