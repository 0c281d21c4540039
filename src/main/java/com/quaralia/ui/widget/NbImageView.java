package com.quaralia.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image button of nav-bar style with a click listener that ignores repeated clicks.
 */
public class NbImageView extends AppCompatImageView {
    public NbImageView(Context context) {
        super(context);
    }

    public NbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier click listener; clicks reach the given one only through
     * DrawableText.saveClick.
     */
    public void setSaveClickListener(OnClickListener listener) {
        setOnClickListener(DrawableText.saveClick(listener));
    }
}
