/*
 * ButterKnife view binding for LiveActivity: it finds the two mic buttons in the window's decor
 * view and routes their clicks to onViewClicked, and unbind detaches both listeners and clears the
 * references.
 */
package com.quaralia.app.tencent.zb.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class LiveActivity_ViewBinding implements Unbinder {
  private LiveActivity target;

  private View shangmaButton;
  private View xiamaiButton;

  @UiThread
  public LiveActivity_ViewBinding(LiveActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveActivity_ViewBinding(final LiveActivity target, View source) {
    this.target = target;
    View view;
    // findRequiredView throws if the id is absent from the layout, naming the bound method in the
    // message.
    view = Utils.findRequiredView(source, R.id.bt_shangma, "method 'onViewClicked'");
    shangmaButton = view;
    // DebouncingOnClickListener ignores a further click that arrives before the current one has
    // been dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_xiamai, "method 'onViewClicked'");
    xiamaiButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    shangmaButton.setOnClickListener(null);
    shangmaButton = null;
    xiamaiButton.setOnClickListener(null);
    xiamaiButton = null;
  }
}
