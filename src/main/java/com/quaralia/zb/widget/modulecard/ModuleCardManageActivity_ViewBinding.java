/*
 * Wires ModuleCardManageActivity's two RecyclerView fields and its recover click to views found
 * under a source view, which defaults to the window's decor view. unbind releases those references
 * and the click listener.
 */
package com.quaralia.zb.widget.modulecard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class ModuleCardManageActivity_ViewBinding implements Unbinder {
  private ModuleCardManageActivity target;

  private View tvRecover;

  @UiThread
  public ModuleCardManageActivity_ViewBinding(ModuleCardManageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModuleCardManageActivity_ViewBinding(final ModuleCardManageActivity target, View source) {
    this.target = target;

    target.rvFav = Utils.findRequiredViewAsType(source, R.id.rv_fav, "field 'rvFav'", RecyclerView.class);
    target.rvOther = Utils.findRequiredViewAsType(source, R.id.rv_other, "field 'rvOther'", RecyclerView.class);
    View view;
    // The debouncing listener drops rapid repeat taps before recover runs.
    view = Utils.findRequiredView(source, R.id.tv_recover, "method 'recover'");
    tvRecover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recover();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ModuleCardManageActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvFav = null;
    target.rvOther = null;

    tvRecover.setOnClickListener(null);
    tvRecover = null;
  }
}
