/*
 * Binds the breadcrumb and list RecyclerViews of ChooseOrganizationActivity by id, from the
 * window's decor view unless a source view is given, and sets both fields to null in unbind.
 */
package com.quaralia.zb.widget.chooseperson;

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
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseOrganizationActivity_ViewBinding(ChooseOrganizationActivity target, View source) {
    this.target = target;

    // Each lookup fails, naming the field in its message, if the id is absent or the view is not a
    // RecyclerView.
    target.orientationRv = Utils.findRequiredViewAsType(source, R.id.rv_parentou, "field 'orientationRv'", RecyclerView.class);
    target.verticalRv = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'verticalRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseOrganizationActivity target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orientationRv = null;
    target.verticalRv = null;
  }
}
