/*
 * Connects a MessageHistoryActivity to its RecyclerView and SwipeRefreshLayout by finding each as
 * a required, type-checked child of the source view. unbind nulls both fields and clears target,
 * so only the first unbind succeeds.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.ui.R;

public class MessageHistoryActivity_ViewBinding implements Unbinder {
    private MessageHistoryActivity target;

    @UiThread
    public MessageHistoryActivity_ViewBinding(MessageHistoryActivity target) {
        // The one-argument form searches the window's decor view, which covers the whole activity
        // content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MessageHistoryActivity_ViewBinding(MessageHistoryActivity target, View source) {
        this.target = target;

        // The rv id is taken from the com.quaralia.ui R class, while swipeRefreshLayout uses
        // com.quaralia.app.R.
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, com.quaralia.app.R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageHistoryActivity target = this.target;
        // A second unbind throws here instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        this.target = null;

        target.rv = null;
        target.swipeRefreshLayout = null;


    }
}
