/*
 * Lets a hosting activity switch, replace and pop the child fragments it contains. Fragments such
 * as AddScheduleFragment cast their host to this interface.
 */
package com.zendavel.com.qgetpro.common;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public interface FragmentCallback {
    public void backToMainFragment();
    public void onReplaceChildFragment(int fragmentId, Bundle bundle);
    public void onSwitchChildFragment(Fragment fragment, Bundle bundle);
    public void onSwitchChildFragment(Fragment fragment, Bundle bundle, boolean addToBackStack);
    public void backToPreviousFragment();
    public void backToPreviousFragment(Bundle bundle);
}
