/*
 * Looks up rv_group_list in the given root, or in the activity's decor view when the one-argument
 * constructor is used, and stores it in rv. The lookup fails if that view is missing or is not a
 * RecyclerView. unbind clears the field and the target, so a second call throws.
 */
package com.quaralia.zb.widget.chooseperson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

/**
 * Binds the group list RecyclerView; the view is required.
 */
public class ChooseGroupActivity_ViewBinding implements Unbinder {
  private ChooseGroupActivity target;

  @UiThread
  public ChooseGroupActivity_ViewBinding(ChooseGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseGroupActivity_ViewBinding(ChooseGroupActivity target, View source) {
    this.target = target;

    target.rv = Utils.findRequiredViewAsType(source, R.id.rv_group_list, "field 'rv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseGroupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target makes any later unbind call fail at the check above.
    this.target = null;

    target.rv = null;
  }
}
