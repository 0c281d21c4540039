/*
 * Styling is set only in the constructor: a solid rounded background in the frm_badge_bg color
 * with white, centered text. The count shown is whatever text is set on the view.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.quaralia.ui.R;

/**
 * Red rounded badge showing an unread count.
 */
public class BadgeView extends AppCompatTextView {
    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getResources().getColor(R.color.frm_badge_bg));
        // 10dp in pixels: at density 3 this is 30 px, enough to round the ends of a badge up to
        // 20dp tall.
        bg.setCornerRadius(getResources().getDisplayMetrics().density * 10);
        setBackgroundDrawable(bg);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }
}
