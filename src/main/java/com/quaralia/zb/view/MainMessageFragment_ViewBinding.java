/*
 * Connects MainMessageFragment's four bound fields to views found by id under the given root view,
 * and clears them again on unbind. A required view that is missing, or has the wrong type, makes
 * the constructor throw, naming the field. Unbind can run only once per binding.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class MainMessageFragment_ViewBinding implements Unbinder {
    private MainMessageFragment target;

    @UiThread
    public MainMessageFragment_ViewBinding(MainMessageFragment target, View source) {
        this.target = target;

        // The quoted description is used only in the error message when the lookup fails.
        target.rvModule = Utils.findRequiredViewAsType(source, R.id.rv_module, "field 'rvModule'", RecyclerView.class);
        target.rvIM = Utils.findRequiredViewAsType(source, R.id.rv_im, "field 'rvIM'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.line = Utils.findRequiredView(source, R.id.parting_line, "field 'line'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MainMessageFragment target = this.target;
        // The target is cleared just below, so a second unbind throws here instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvModule = null;
        target.rvIM = null;
        target.swipeRefreshLayout = null;
        target.line = null;
    }
}
