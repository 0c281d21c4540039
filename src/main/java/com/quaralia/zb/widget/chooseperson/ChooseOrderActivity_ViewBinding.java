/*
 * Binds the five views of ChooseOrderActivity to its fields by id and releases them in unbind. The
 * findRequired lookups fail when a view with that id is absent or has the wrong type, and the
 * error message names the field.
 */
package com.quaralia.zb.widget.chooseperson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class ChooseOrderActivity_ViewBinding implements Unbinder {
  private ChooseOrderActivity target;

  @UiThread
  public ChooseOrderActivity_ViewBinding(ChooseOrderActivity target) {
    // With one argument the lookup searches the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseOrderActivity_ViewBinding(ChooseOrderActivity target, View source) {
    this.target = target;

    target.ouRv = Utils.findRequiredViewAsType(source, R.id.choose_order_ou_rv, "field 'ouRv'", RecyclerView.class);
    target.ouLl = Utils.findRequiredViewAsType(source, R.id.choose_order_ou_ll, "field 'ouLl'", LinearLayout.class);
    target.selectRv = Utils.findRequiredViewAsType(source, R.id.choose_order_person_rv, "field 'selectRv'", RecyclerView.class);
    target.tvRemind = Utils.findRequiredViewAsType(source, R.id.tv_remind, "field 'tvRemind'", TextView.class);
    target.remindLine = Utils.findRequiredView(source, R.id.remind_line, "field 'remindLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseOrderActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ouRv = null;
    target.ouLl = null;
    target.selectRv = null;
    target.tvRemind = null;
    target.remindLine = null;
  }
}
