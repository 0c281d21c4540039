/*
 * Binds MainContactFragment's ten view fields: the constructor looks each required view up under
 * the given source view and assigns it, and unbind sets them all back to null. There is no
 * single-argument constructor, so the caller must pass the fragment's own root view as source.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class MainContactFragment_ViewBinding implements Unbinder {
  private MainContactFragment target;

  @UiThread
  public MainContactFragment_ViewBinding(MainContactFragment target, View source) {
    this.target = target;

    // viewSlide is declared as a plain View, so no type conversion is needed and the untyped
    // lookup is used.
    target.viewSlide = Utils.findRequiredView(source, R.id.view_slide, "field 'viewSlide'");
    target.llSlide = Utils.findRequiredViewAsType(source, R.id.ll_slide, "field 'llSlide'", LinearLayout.class);
    target.tvOrg = Utils.findRequiredViewAsType(source, R.id.tv_org, "field 'tvOrg'", TextView.class);
    target.tvMyOU = Utils.findRequiredViewAsType(source, R.id.tv_myou, "", TextView.class);
    target.tvRecent = Utils.findRequiredViewAsType(source, R.id.tv_recent, "field 'tvRecent'", TextView.class);
    target.tvGroup = Utils.findRequiredViewAsType(source, R.id.tv_group, "field 'tvGroup'", TextView.class);
    target.llGroup = Utils.findRequiredViewAsType(source, R.id.ll_group, "field 'llGroup'", LinearLayout.class);
    target.tvDevice = Utils.findRequiredViewAsType(source, R.id.tv_device, "field 'tvDevice'", TextView.class);
    target.llDevice = Utils.findRequiredViewAsType(source, R.id.ll_device, "field 'llDevice'", LinearLayout.class);
    target.pagerContainer = Utils.findRequiredViewAsType(source, R.id.contact_vp, "field 'pagerContainer'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainContactFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field means the fragment keeps no reference to these views after
    // unbinding, so it can outlive its destroyed view hierarchy.
    target.viewSlide = null;
    target.llSlide = null;
    target.tvOrg = null;
    target.tvMyOU = null;
    target.tvRecent = null;
    target.tvGroup = null;
    target.llGroup = null;
    target.tvDevice = null;
    target.llDevice = null;
    target.pagerContainer = null;
  }
}
