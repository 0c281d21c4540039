package com.quaralia.app.bzt.cert;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Tells whether the screen has a notch ("bangs") that cuts into the top of the window.
 */
public class BangsScreenUtil {

    /**
     * True when the activity's window reports a display cutout (Android 9 and later).
     */
    public static boolean isBangsScreen(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // getRootWindowInsets is null until the decor view is attached, so a call made before then
        // reports no notch.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
