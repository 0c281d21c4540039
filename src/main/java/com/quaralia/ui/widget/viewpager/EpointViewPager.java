/*
 * Gates both of ViewPager's touch entry points on a single flag, which starts out allowing swipes.
 */
package com.quaralia.ui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by swipe can be switched off (setCanSlide(false)); setCurrentItem still works.
 */
public class EpointViewPager extends ViewPager {
    private boolean canSlide = true;

    public EpointViewPager(Context context) {
        super(context);
    }

    public EpointViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    /**
     * When off, the pager never intercepts, so child views still get all touches, and onTouchEvent
     * returns false, so drags are not consumed.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canSlide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canSlide && super.onTouchEvent(ev);
    }
}
