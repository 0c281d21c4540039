/*
 * Binds MainActivity's two view fields: each constructor looks up the required views under the
 * source view, which defaults to the window's decor view, and assigns them. unbind clears the
 * fields, and a second call throws.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.viewpager.EpointViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.llTabParent = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llTabParent'", LinearLayout.class);
    target.pagerContainer = Utils.findRequiredViewAsType(source, R.id.vp, "field 'pagerContainer'", EpointViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Clearing target first makes any repeated unbind fail fast instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llTabParent = null;
    target.pagerContainer = null;
  }
}
