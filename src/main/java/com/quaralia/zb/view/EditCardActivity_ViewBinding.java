/*
 * Binds the two card lists of EditCardActivity into its fields and clears them through
 * ButterKnife's Unbinder contract. Views are looked up under the window's decor view unless
 * another root is passed.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class EditCardActivity_ViewBinding implements Unbinder {
    private EditCardActivity target;

    @UiThread
    public EditCardActivity_ViewBinding(EditCardActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditCardActivity_ViewBinding(EditCardActivity target, View source) {
        this.target = target;

        target.rvFav = Utils.findRequiredViewAsType(source, R.id.rv_fav, "field 'rvFav'", RecyclerView.class);
        target.rvOther = Utils.findRequiredViewAsType(source, R.id.rv_other, "field 'rvOther'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EditCardActivity target = this.target;
        // Clearing target first makes a repeated unbind throw instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvFav = null;
        target.rvOther = null;
    }
}
