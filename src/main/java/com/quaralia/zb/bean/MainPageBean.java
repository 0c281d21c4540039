package com.quaralia.zb.bean;

import android.support.v4.app.Fragment;

/**
 * Describes one bottom tab: its title, both icon states and the fragment shown for it.
 */
public class MainPageBean {
    public String title;
    public int selectedImageId;
    public int unselectedImageId;
    public Fragment fragment;
}
