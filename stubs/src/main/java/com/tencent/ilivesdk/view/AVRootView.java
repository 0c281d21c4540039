// Stand-in: Tencent iLive live-room SDK, not served by any registry (see README, Stand-ins).
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The views a room's video is drawn into: the first fills the frame, the others are small ones down
 * one side, of the given size, margins and spacing. Nothing is drawn; each view starts hidden.
 */
public class AVRootView extends FrameLayout {
    private int subMarginX;
    private int subMarginY;
    private int subPadding;
    private int subWidth = LayoutParams.WRAP_CONTENT;
    private int subHeight = LayoutParams.WRAP_CONTENT;

    public AVRootView(Context context) {
        this(context, null);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Which video is the full-size one and which corner the small ones take: no video is drawn here,
     * so the small views stay at the top right.
     */
    public void setLocalFullScreen(boolean fullScreen) {
    }

    public void setGravity(int gravity) {
    }

    public void setSubMarginX(int margin) {
        subMarginX = margin;
    }

    public void setSubMarginY(int margin) {
        subMarginY = margin;
    }

    public void setSubPadding(int padding) {
        subPadding = padding;
    }

    public void setSubWidth(int width) {
        subWidth = width;
    }

    public void setSubHeight(int height) {
        subHeight = height;
    }

    /**
     * The index-th video view, made (hidden) on first use.
     */
    public View getViewByIndex(int index) {
        while (getChildCount() <= index) {
            int i = getChildCount();
            LayoutParams params;
            if (i == 0) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else {
                params = new LayoutParams(subWidth, subHeight, Gravity.TOP | Gravity.END);
                params.rightMargin = subMarginX;
                params.topMargin = subMarginY + (i - 1) * (Math.max(subHeight, 0) + subPadding);
            }
            SurfaceView view = new SurfaceView(getContext());
            view.setVisibility(INVISIBLE);
            addView(view, params);
        }
        return getChildAt(index);
    }
}
