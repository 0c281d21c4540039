package com.quaralia.ui.baseactivity.control.navbar;

import android.view.View;

/**
 * Receiver of nav-bar clicks and search events: the page (FrmBaseActivity/BaseFragment).
 */
public interface NbCallback {
    void onNbBack();

    void onNbLeft(View v);

    /**
     * index is the slot in nbRight/nbRightImages, 0 or 1.
     */
    void onNbRight(View v, int index);

    void onNbTitle(View v);

    void onNbSearch(String keyword);

    void onNbSearchClear();
}
