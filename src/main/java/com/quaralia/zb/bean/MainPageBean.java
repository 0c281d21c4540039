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
    /** Icons from the server (bottom tabs of the config); empty for the local resource ids above. */
    public String selectedImageUrl;
    public String unselectedImageUrl;
    public String needLogin;
}
