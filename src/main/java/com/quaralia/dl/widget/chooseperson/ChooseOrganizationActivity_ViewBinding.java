/*
 * Butter Knife binding for ChooseOrganizationActivity. It finds the breadcrumb and list
 * RecyclerViews by id and assigns them to the activity's fields. unbind nulls those fields and may
 * run only once.
 */
package com.quaralia.dl.widget.chooseperson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class ChooseOrganizationActivity_ViewBinding implements Unbinder {
    private ChooseOrganizationActivity target;

    @UiThread
    public ChooseOrganizationActivity_ViewBinding(ChooseOrganizationActivity target) {
        // Uses the window's decor view as the root, so the ids are searched in the whole window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChooseOrganizationActivity_ViewBinding(ChooseOrganizationActivity target, View source) {
        this.target = target;

        // Throws if a view is missing or has the wrong type; the quoted field name appears in the
        // error.
        target.orientationRv = Utils.findRequiredViewAsType(source, R.id.rv_parentou, "field 'orientationRv'", RecyclerView.class);
        target.verticalRv = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'verticalRv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChooseOrganizationActivity target = this.target;
        // A second unbind call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.orientationRv = null;
        target.verticalRv = null;
    }
}
