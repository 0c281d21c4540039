/*
 * A BaseFragment with no added behavior: onActivityCreated only passes the saved state to the base
 * class.
 */
package com.quaralia.zb.view;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quaralia.ui.baseactivity.BaseFragment;

public class LeftMenuFragment extends BaseFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
