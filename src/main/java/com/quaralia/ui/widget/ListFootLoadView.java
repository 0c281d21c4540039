/*
 * Builds the footer in code: a centred horizontal row holding a small indeterminate spinner and
 * then a load-more label, all padded by one shared dimension.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.ui.R;

/**
 * "Loading more" footer of a list: a small spinner and a text.
 */
public class ListFootLoadView extends LinearLayout {
    public ListFootLoadView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // One dimension pads the whole row and, as left padding on the label, also separates the
        // label from the spinner.
        int padding = getResources().getDimensionPixelSize(R.dimen.frm_nb_padding);
        setPadding(padding, padding, padding, padding);
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText(R.string.frm_load_more);
        text.setPadding(padding, 0, 0, 0);
        addView(text);
    }
}
