package com.quaralia.ui.widget.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holds a card's content frame. Callers size the frame with layout params of their own choice
 * (ShortcutCard LinearLayout's, ztbejsapi.setCardHeigh FrameLayout's), so before measuring this
 * takes any params of its children over into its own, keeping sizes and margins.
 */
public class CardContentLayout extends LinearLayout {

    public CardContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (!(params instanceof LayoutParams)) {
                // LinearLayout measuring expects its own LayoutParams, so this must run before
                // super.onMeasure. The copy keeps width, height and margins, with weight 0.
                child.setLayoutParams(params instanceof MarginLayoutParams
                        ? new LayoutParams((MarginLayoutParams) params) : new LayoutParams(params));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
