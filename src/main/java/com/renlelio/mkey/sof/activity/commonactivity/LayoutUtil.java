package com.renlelio.mkey.sof.activity.commonactivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Sizes and shapes of the SDK's screens, which are built in code.
 */
public class LayoutUtil {

    /**
     * Rounds to the nearest pixel. For example, 10 dip at density 1.75 is 17.5, plus 0.5 is 18.0,
     * which casts to 18.
     */
    public static int dip2px(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /** The rounded dark panel of the progress dialog. */
    public static Drawable getLoadShape(Context context) {
        GradientDrawable shape = new GradientDrawable();
        // Alpha 200 of 255, which is black at about 78% opacity.
        shape.setColor(Color.argb(200, 0, 0, 0));
        shape.setCornerRadius(dip2px(context, 8));
        return shape;
    }
}
