package com.quaralia.ui.baseactivity.control;

import com.quaralia.ui.R;

/**
 * Holder of the app's current nav-bar theme (the frm default: white bar, dark title and buttons).
 */
public class ThemeControl {
    private static ThemeControl instance;

    private ThemeBean theme;

    /**
     * Lazily created singleton, so every NbBar reads the same ThemeBean.
     */
    public static synchronized ThemeControl getInstance() {
        if (instance == null) {
            instance = new ThemeControl();
        }
        return instance;
    }

    private ThemeControl() {
        theme = new ThemeBean();
        theme.themeId = "default";
        theme.topbarBackground = "#FFFFFF";
        theme.topbarBackImage = R.drawable.frm_nb_back;
        theme.topbarButtonTextColor = R.color.frm_nb_button;
        theme.topbarTitleTextColor = R.color.frm_nb_title;
    }

    /**
     * Returns the shared object itself. Changes to it reach only bars built or re-themed with
     * setTheme afterwards.
     */
    public ThemeBean getTheme() {
        return theme;
    }
}
