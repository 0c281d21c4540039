/*
 * Fills MobileshieldStartApplyActivity's two button fields from its view tree and clears them on
 * unbind. Unlike the SMS screen's binding it attaches no listeners, because the activity sets its
 * own in initView.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class MobileshieldStartApplyActivity_ViewBinding implements Unbinder {
  private MobileshieldStartApplyActivity target;

  @UiThread
  public MobileshieldStartApplyActivity_ViewBinding(MobileshieldStartApplyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MobileshieldStartApplyActivity_ViewBinding(MobileshieldStartApplyActivity target,
      View source) {
    this.target = target;

    target.bt_startapply = Utils.findRequiredViewAsType(source, R.id.bt_startapply, "field 'bt_startapply'", Button.class);
    // btn_cancel is resolved with the ui module's R id, matching the activity's @BindView.
    target.btn_cancel = Utils.findRequiredViewAsType(source, com.quaralia.ui.R.id.btn_cancel, "field 'btn_cancel'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MobileshieldStartApplyActivity target = this.target;
    // Calling unbind twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bt_startapply = null;
    target.btn_cancel = null;
  }
}
