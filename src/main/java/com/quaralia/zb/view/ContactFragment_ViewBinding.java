/*
 * Binds four views from a fragment's layout into ContactFragment's fields and clears them again
 * through ButterKnife's Unbinder contract. The constructor looks each view up by id under the
 * given root view. unbind nulls the same fields so the fragment no longer holds the view tree, and
 * it works only once per binding.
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

public class ContactFragment_ViewBinding implements Unbinder {
    private ContactFragment target;

    @UiThread
    public ContactFragment_ViewBinding(ContactFragment target, View source) {
        this.target = target;

        // Each lookup throws, naming the quoted field, if the id is absent from source, so the
        // layout must contain all four views.
        target.orientationRv = Utils.findRequiredViewAsType(source, R.id.rv_parentou, "field 'orientationRv'", RecyclerView.class);
        target.verticalRv = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'verticalRv'", RecyclerView.class);
        target.seqLine = Utils.findRequiredView(source, R.id.seq_line, "field 'seqLine'");
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactFragment target = this.target;
        // A second unbind finds target already cleared and throws instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.orientationRv = null;
        target.verticalRv = null;
        target.seqLine = null;
        target.swipeRefreshLayout = null;
    }
}
