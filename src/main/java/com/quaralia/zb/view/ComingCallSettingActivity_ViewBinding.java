/*
 * Connects the coming-call settings screen to its views. The constructor stores the switch and the
 * sync-time text in the activity's fields. It also puts debounced click listeners on the tb_btn
 * and rl_syn_org views, which call clickSwtich and synOrg. Those two views are kept in fields so
 * that unbind can remove their listeners. unbind may run only once, and afterwards the activity's
 * view fields are null.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.SwitchButton;

public class ComingCallSettingActivity_ViewBinding implements Unbinder {
  private ComingCallSettingActivity target;

  private View viewTbBtn;

  private View viewRlSynOrg;

  @UiThread
  public ComingCallSettingActivity_ViewBinding(ComingCallSettingActivity target) {
    // This form searches the whole window's decor view, so the activity's content view must
    // already be set when it is called.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ComingCallSettingActivity_ViewBinding(final ComingCallSettingActivity target, View source) {
    this.target = target;

    View view;
    target.tbOpenFile = Utils.findRequiredViewAsType(source, R.id.tb, "field 'tbOpenFile'", SwitchButton.class);
    target.tvSynTime = Utils.findRequiredViewAsType(source, R.id.tv_syn_time, "field 'tvSynTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tb_btn, "method 'clickSwtich'");
    // The view is kept so that unbind can later detach its listener.
    viewTbBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSwtich();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_syn_org, "method 'synOrg'");
    viewRlSynOrg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.synOrg();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ComingCallSettingActivity target = this.target;
    // target is cleared by the first unbind, so a second call throws here instead of dereferencing
    // stale views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tbOpenFile = null;
    target.tvSynTime = null;

    viewTbBtn.setOnClickListener(null);
    viewTbBtn = null;
    viewRlSynOrg.setOnClickListener(null);
    viewRlSynOrg = null;
  }
}
