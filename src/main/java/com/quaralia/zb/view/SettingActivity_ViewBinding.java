/*
 * Looks up ll_container in the given root, or in the activity's decor view when the one-argument
 * constructor is used, and stores it in llContainer. Binding fails if the view is missing or is
 * not a LinearLayout. unbind clears the field and the target, so only the first call succeeds and
 * a later one throws.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

/**
 * Binds ll_container of SettingActivity, the container the settings items are added to.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the field, so a repeated unbind is caught by the check above.
    this.target = null;

    target.llContainer = null;
  }
}
