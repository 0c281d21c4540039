/*
 * Builds the whole menu once in the constructor, one tagged text row per title inside a focusable
 * popup, and show() only drops it below the anchor, so one instance can be shown repeatedly. A row
 * click dismisses the popup and then passes the row's index to the listener.
 */
package com.quaralia.ui.widget.popmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.ui.R;

/**
 * Drop-down menu under an anchor view (e.g. the nav bar's right buttons): one row per title with its icon.
 */
public class PopMenu implements View.OnClickListener {
    private final View anchor;
    private final PopMenuListener listener;
    private final PopupWindow window;

    /** icons: drawable resource ids (Integer), or null entries for none. */
    public PopMenu(Context context, View anchor, String[] titles, Object[] icons, PopMenuListener listener) {
        this.anchor = anchor;
        this.listener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFF4A4A4A);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.frm_nb_padding);
        for (int i = 0; i < titles.length; i++) {
            TextView row = new TextView(context);
            row.setText(titles[i]);
            row.setTextColor(0xFFFFFFFF);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setCompoundDrawablePadding(padding);
            // icons may be null or shorter than titles, and non-Integer entries are skipped, so
            // such rows show text only.
            if (icons != null && i < icons.length && icons[i] instanceof Integer) {
                row.setCompoundDrawablesWithIntrinsicBounds((Integer) icons[i], 0, 0, 0);
            }
            row.setTag(i);
            row.setOnClickListener(this);
            layout.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Passing focusable true lets the popup take key focus, so the back key dismisses it.
        window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background drawable is set because some platform versions dismiss on
        // outside touches only when the popup has a background.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
    }

    public void show() {
        window.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        window.dismiss();
        // The listener must be non-null; it receives the row's tag, e.g. 1 for the second title.
        listener.onClick((Integer) v.getTag());
    }
}
