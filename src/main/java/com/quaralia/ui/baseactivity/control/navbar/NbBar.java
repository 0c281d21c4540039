/*
 * Wires every nav-bar view to one click handler, which sorts the clicked view into an NbCallback
 * method. Colours are kept as resolved ints apart from the views: the setNb* setters only store
 * them, refresh() pushes the stored values to the views, and setTheme does both. The constructor
 * applies the singleton theme, so a new bar starts themed.
 */
package com.quaralia.ui.baseactivity.control.navbar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.control.ThemeBean;
import com.quaralia.ui.baseactivity.control.ThemeControl;

/**
 * The page's navigation bar: back/close/left buttons, title, up to two right text and image buttons.
 * Clicks go to the page's NbCallback; colours are kept and applied by refresh().
 */
public class NbBar implements View.OnClickListener {
    protected final Context context;
    protected final NbCallback callback;
    /**
     * The bar's own background view (frm_nb), not the page root; show, hide and the background
     * colour act on it.
     */
    protected final View rootView;
    protected final NavViewHolder holder;

    /**
     * Resolved ARGB colour ints, not resource ids; the setters convert resource ids with getColor.
     */
    private int backgroundColor;
    private int titleColor;
    private int buttonColor;
    /**
     * A drawable resource id, set again on the back button by every refresh.
     */
    private int backImage;

    public NbBar(Context context, View pageRoot, NbCallback callback) {
        this.context = context;
        this.callback = callback;
        this.holder = new NavViewHolder(pageRoot);
        this.rootView = holder.nbBackground;
        holder.nbBack.setOnClickListener(this);
        holder.closeButton.setOnClickListener(this);
        holder.nbLeft.setOnClickListener(this);
        holder.nbTitle.setOnClickListener(this);
        for (int i = 0; i < holder.nbRight.length; i++) {
            holder.nbRight[i].setOnClickListener(this);
            holder.nbRightImages[i].setOnClickListener(this);
        }
        // Runs last, because refresh writes to the holder's views.
        setTheme(ThemeControl.getInstance().getTheme());
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. Close and left both go to onNbLeft with the clicked view,
        // so the receiver tells them apart by v.
        if (v == holder.nbBack) {
            callback.onNbBack();
        } else if (v == holder.nbLeft || v == holder.closeButton) {
            callback.onNbLeft(v);
        } else if (v == holder.nbTitle) {
            callback.onNbTitle(v);
        } else {
            // The text and image buttons at one index report the same index; for example, tapping
            // nbRightImages[1] calls onNbRight(v, 1).
            for (int i = 0; i < holder.nbRight.length; i++) {
                if (v == holder.nbRight[i] || v == holder.nbRightImages[i]) {
                    callback.onNbRight(v, i);
                }
            }
        }
    }

    public NavViewHolder getViewHolder() {
        return holder;
    }

    public View getRootView() {
        return rootView;
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void showNbBack() {
        holder.nbBack.setVisibility(View.VISIBLE);
    }

    public void hideNbBack() {
        holder.nbBack.setVisibility(View.GONE);
    }

    public void hideBottomLine() {
        holder.nbLine.setVisibility(View.GONE);
    }

    /** Shows the "add" image as the first right button. */
    public void showAddButton() {
        // Fills slot 0, so a tap on it arrives as onNbRight(v, 0).
        holder.nbRightImages[0].setImageResource(R.drawable.frm_nb_add);
        holder.nbRightImages[0].setVisibility(View.VISIBLE);
    }

    /**
     * Only stores the colour; nothing changes on screen until refresh() is called.
     */
    public void setNbBackground(int colorRes) {
        backgroundColor = context.getResources().getColor(colorRes);
    }

    public void setNbTitleColor(int colorRes) {
        titleColor = context.getResources().getColor(colorRes);
    }

    public void setNbButtonColor(int colorRes) {
        buttonColor = context.getResources().getColor(colorRes);
    }

    public void setTheme(ThemeBean theme) {
        // parseColor throws IllegalArgumentException on text it cannot read, such as "FFFFFF"
        // without '#'; "#FFFFFF" gives opaque white 0xFFFFFFFF.
        backgroundColor = Color.parseColor(theme.topbarBackground);
        titleColor = context.getResources().getColor(theme.topbarTitleTextColor);
        buttonColor = context.getResources().getColor(theme.topbarButtonTextColor);
        backImage = theme.topbarBackImage;
        refresh();
    }

    /** Applies the kept colours and back icon to the bar's views. */
    public void refresh() {
        rootView.setBackgroundColor(backgroundColor);
        holder.nbTitle.setTextColor(titleColor);
        holder.nbLeft.setTextColor(buttonColor);
        for (TextView tv : holder.nbRight) {
            tv.setTextColor(buttonColor);
        }
        // The back icon is reset from backImage and then tinted. The right image buttons get no
        // tint here.
        holder.nbBack.setImageResource(backImage);
        holder.nbBack.setColorFilter(buttonColor);
        holder.closeButton.setColorFilter(buttonColor);
    }
}
