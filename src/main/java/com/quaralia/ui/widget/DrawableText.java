package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * TextView with one sized icon on a side (0 left, 1 top, 2 right, 3 bottom), an optional press animation and a
 * click listener that ignores repeated clicks.
 */
public class DrawableText extends AppCompatTextView {
    /** Clicks closer together than this are dropped by setSaveClickListener. */
    static final long SAVE_CLICK_INTERVAL = 500;

    private boolean clickAnimation;

    public DrawableText(Context context) {
        super(context);
    }

    public DrawableText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableText(Context context, String text) {
        super(context);
        setText(text);
    }

    public DrawableText(Context context, String text, int drawableRes, int position, int width, int height) {
        this(context, text);
        setDrawable(drawableRes, position, width, height);
    }

    public void setDrawable(int drawableRes, int position) {
        // -1 keeps the drawable's intrinsic width and height.
        setDrawable(drawableRes, position, -1, -1);
    }

    /** width/height -1 keep the drawable's own size. */
    public void setDrawable(int drawableRes, int position, int width, int height) {
        setDrawable(getResources().getDrawable(drawableRes), position, width, height);
    }

    public void setDrawable(Drawable drawable, int position, int width, int height) {
        // setCompoundDrawables draws with these bounds, so they must be set here. A size of 0
        // gives an invisible icon.
        drawable.setBounds(0, 0, width < 0 ? drawable.getIntrinsicWidth() : width,
                height < 0 ? drawable.getIntrinsicHeight() : height);
        Drawable[] d = new Drawable[4];
        // position indexes the array, so only 0..3 are valid; the other sides are set to null,
        // which removes any icon already there.
        d[position] = drawable;
        setCompoundDrawables(d[0], d[1], d[2], d[3]);
    }

    /** Dims the view while it is pressed. */
    public void setClickAnimation(boolean clickAnimation) {
        this.clickAnimation = clickAnimation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickAnimation) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                setAlpha(0.6f);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Alpha is restored on CANCEL as well as UP, so an interrupted press does not
                // leave the view dimmed.
                setAlpha(1f);
            }
        }
        // Always passes the event on, so clicks and the save-click listener still fire.
        return super.onTouchEvent(event);
    }

    public void setSaveClickListener(OnClickListener listener) {
        setOnClickListener(saveClick(listener));
    }

    /** Wraps a listener so that a click within SAVE_CLICK_INTERVAL of the last one is ignored. */
    static OnClickListener saveClick(final OnClickListener listener) {
        return new OnClickListener() {
            // Starts at 0 and elapsedRealtime counts from boot, so the first click passes. Each
            // wrapper keeps its own time.
            private long lastClick;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // Measured from the last accepted click: clicks at 1000, 1300 and 1600 ms run the
                // first and third.
                if (now - lastClick >= SAVE_CLICK_INTERVAL) {
                    lastClick = now;
                    listener.onClick(v);
                }
            }
        };
    }

    /** The view's layout params, created (wrap_content) when it has none yet. */
    public ViewGroup.LayoutParams getMyLayoutParams() {
        if (getLayoutParams() == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return getLayoutParams();
    }
}
