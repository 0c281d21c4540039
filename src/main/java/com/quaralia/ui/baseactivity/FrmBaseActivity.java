package com.quaralia.ui.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.navbar.NavViewHolder;
import com.quaralia.ui.baseactivity.control.navbar.NbCallback;

import java.lang.reflect.Constructor;

import butterknife.Unbinder;

/**
 * Base Activity of every screen: shows the page frame of its PageControl (nav bar, content, status page),
 * inflates the screen's layout into it with setLayout (binding the screen's ButterKnife _ViewBinding), receives
 * nav-bar clicks in the onNb* methods and closes on a swipe to the right from the left edge.
 */
public class FrmBaseActivity extends AppCompatActivity implements NbCallback {
    public PageControl pageControl;

    private Unbinder unbinder;

    private float swipeDownX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // null: no fragment owns this page.
        pageControl = new PageControl(this, null, this);
        // Read during onCreate, so an override must not depend on state the subclass sets after
        // super.onCreate.
        pageControl.setSwipeBackEnable(enableSlidClose());
        setContentView(pageControl.getRootView());
    }

    /** Whether swipe-to-close starts enabled; pages override to return false. */
    protected boolean enableSlidClose() {
        return true;
    }

    /** Inflates the layout into the page's content area and binds the page's ButterKnife views. */
    public void setLayout(int layoutId) {
        LayoutInflater.from(this).inflate(layoutId, pageControl.getContentView(), true);
        unbinder = bindViews(this, pageControl.getRootView());
    }

    /** Creates <target class>_ViewBinding(target, source) if the class exists; null otherwise. */
    static Unbinder bindViews(Object target, View source) {
        // Walks up from the runtime class, so a subclass without its own binding uses the nearest
        // ancestor's binding.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Class<?> binding = Class.forName(c.getName() + "_ViewBinding", true, c.getClassLoader());
                // The binding must have a public constructor taking exactly that class and a View.
                Constructor<?> ctor = binding.getConstructor(c, View.class);
                return (Unbinder) ctor.newInstance(target, source);
            } catch (ClassNotFoundException e) {
                // try the superclass
            } catch (Exception e) {
                throw new RuntimeException("Unable to bind views for " + c.getName(), e);
            }
        }
        // Reached when no class up to Object has a binding.
        return null;
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public NavViewHolder getNbViewHolder() {
        return pageControl.getNbBar().getViewHolder();
    }

    public void setTitle(String title) {
        pageControl.setTitle(title);
    }

    public void toast(String msg) {
        pageControl.toast(msg);
    }

    public void showLoading() {
        pageControl.showLoading();
    }

    public void showLoading(String msg) {
        pageControl.showLoading(msg);
    }

    public void hideLoading() {
        pageControl.hideLoading();
    }

    @Override
    public void onNbBack() {
        finish();
    }

    @Override
    public void onNbLeft(View v) {
    }

    @Override
    public void onNbRight(View v, int index) {
    }

    @Override
    public void onNbTitle(View v) {
    }

    @Override
    public void onNbSearch(String keyword) {
    }

    @Override
    public void onNbSearchClear() {
    }

    /** Swipe to close: a touch that starts in the left 1/10 of the screen and ends 1/3 further right. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // pageControl is null until onCreate has run.
        if (pageControl != null && pageControl.isSwipeBackEnable()) {
            int width = getWindow().getDecorView().getWidth();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // With width 1080, the touch must start left of x 108. Only the start and end of
                // the gesture count.
                swipeDownX = ev.getX() < width / 10f ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && swipeDownX >= 0) {
                // The touch must end more than 360 px further right, e.g. down at 50 and up past
                // 410.
                boolean swiped = ev.getX() - swipeDownX > width / 3f;
                // Reset on every up, so each gesture starts fresh.
                swipeDownX = -1;
                if (swiped) {
                    onBackPressed();
                    // The up is consumed, so views do not receive it and the view under the finger
                    // gets no click.
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        if (pageControl != null) {
            // Hides any loading dialog before the window goes away.
            pageControl.hideLoading();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
