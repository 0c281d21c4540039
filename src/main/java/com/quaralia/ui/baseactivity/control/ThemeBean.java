package com.quaralia.ui.baseactivity.control;

/**
 * Nav-bar theme: background colour text, back icon, button and title colours (resource ids).
 */
public class ThemeBean {
    public String themeId;
    /** "#RRGGBB" or "#AARRGGBB" */
    public String topbarBackground;
    public int topbarBackImage;
    /**
     * Colour resource ids, resolved by NbBar through getResources().getColor().
     */
    public int topbarButtonTextColor;
    public int topbarTitleTextColor;
    public int otherImage;
    public int otherImage2;
}
