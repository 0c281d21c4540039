package com.quaralia.ui.widget.previewimage;

import android.app.Activity;
import android.content.Context;

/**
 * Checks before an image load that the context is not a finishing or destroyed Activity.
 */
public class ImageLoadChecker {
    public static boolean isContextValid(Context context) {
        // Only an Activity has its state checked. Other contexts pass when non-null, and null
        // fails.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
