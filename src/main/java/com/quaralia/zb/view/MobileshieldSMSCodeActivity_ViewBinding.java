/*
 * Wires MobileshieldSMSCodeActivity's fields to views in its layout and routes clicks on the
 * resend and confirm buttons to onViewClicked. The one-argument constructor binds against the
 * activity's decor view, the two-argument one does the lookups, and unbind reverses them.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class MobileshieldSMSCodeActivity_ViewBinding implements Unbinder {
  private MobileshieldSMSCodeActivity target;

  /**
   * Keeps the resend button so that unbind can detach its click listener after the field is
   * cleared.
   */
  private View view2131296330;

  /**
   * Keeps the confirm button for the same reason.
   */
  private View view2131296316;

  @UiThread
  public MobileshieldSMSCodeActivity_ViewBinding(MobileshieldSMSCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MobileshieldSMSCodeActivity_ViewBinding(final MobileshieldSMSCodeActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from source or the view has another
    // type, so a layout change fails at bind time.
    target.etIdentifyingcode = Utils.findRequiredViewAsType(source, R.id.et_identifyingcode, "field 'etIdentifyingcode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_resend, "field 'btnResend' and method 'onViewClicked'");
    target.btnResend = Utils.castView(view, R.id.btn_resend, "field 'btnResend'", Button.class);
    view2131296330 = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled; both buttons share the activity's single onViewClicked, which switches on the view
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onViewClicked'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    view2131296316 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvNo = Utils.findRequiredViewAsType(source, R.id.tv_no, "", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MobileshieldSMSCodeActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etIdentifyingcode = null;
    target.btnResend = null;
    target.btnConfirm = null;
    target.tvNo = null;

    // Listeners are removed too, so the views no longer hold references back into the activity.
    view2131296330.setOnClickListener(null);
    view2131296330 = null;
    view2131296316.setOnClickListener(null);
    view2131296316 = null;
  }
}
