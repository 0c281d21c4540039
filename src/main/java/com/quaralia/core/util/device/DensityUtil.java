package com.quaralia.core.util.device;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DensityUtil {

    /**
     * @return dp converted to px with the screen density, rounded to the nearest pixel
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: 3dp at density 2.625 is 7.875, which gives 8.
        return (int) (dp * density + 0.5f);
    }
}
