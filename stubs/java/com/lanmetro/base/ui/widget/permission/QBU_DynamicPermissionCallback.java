// Replacement for the maker's base UI library (not served by any registry): the answer of a
// runtime permission request made through QBU_DynamicPermission.
package com.lanmetro.base.ui.widget.permission;

import java.util.ArrayList;

public abstract class QBU_DynamicPermissionCallback {

    public abstract void onPermissionsGranted();

    /** The permission codes (QBU_DynamicPermission.PERMISSION_*) that were refused. */
    public abstract void onPermissionsDenied(ArrayList<Integer> deniedPermissionList);

    /** True skips the dialog shown when a permission was refused for good. */
    public boolean ignoreDeniedDialog() {
        return false;
    }
}
