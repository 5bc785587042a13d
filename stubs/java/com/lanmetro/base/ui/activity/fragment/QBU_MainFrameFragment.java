// Replacement for the maker's base UI library (not served by any registry): the fragment that the
// drawer frames put in their main container; the content fragments are its children.
package com.lanmetro.base.ui.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;

public class QBU_MainFrameFragment extends Fragment {

    public static final String TAG = "baseui_main_frame";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.baseui_main_frame_container);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    public int getChildFragmentBackStackEntryCount() {
        return getChildFragmentManager().getBackStackEntryCount();
    }
}
