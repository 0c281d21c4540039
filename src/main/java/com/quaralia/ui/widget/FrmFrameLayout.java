package com.quaralia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout of the framework's layouts (e.g. the contact-detail watermark container).
 */
public class FrmFrameLayout extends FrameLayout {
    /**
     * Adds nothing to FrameLayout; the two constructors cover creation in code and XML inflation.
     */
    public FrmFrameLayout(Context context) {
        super(context);
    }

    public FrmFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
