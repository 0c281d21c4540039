/*
 * Connects PersonalInfoActivity's view fields and its two click handlers to the layout, and undoes
 * both on unbind. Field views are looked up by id in the root and cast to the declared type. The
 * rl_quit and rl_head rows get debounced listeners that call logout and changeHeadPhoto on the
 * activity. The row views are kept in this object so that unbind can detach their listeners.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class PersonalInfoActivity_ViewBinding implements Unbinder {
  private PersonalInfoActivity target;

  private View rlQuitView;
  private View rlHeadView;

  @UiThread
  public PersonalInfoActivity_ViewBinding(PersonalInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalInfoActivity_ViewBinding(final PersonalInfoActivity target, View source) {
    this.target = target;

    target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", RoundedImageView.class);
    target.tv_head = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tv_head'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_dept = Utils.findRequiredViewAsType(source, R.id.tv_dept, "field 'tv_dept'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_sex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tv_sex'", TextView.class);
    target.llParent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'llParent'", LinearLayout.class);
    rlQuitView = Utils.findRequiredView(source, R.id.rl_quit, "method 'logout'");
    // DebouncingOnClickListener drops any further click that arrives before it re-enables itself,
    // so a quick double tap runs logout only once.
    rlQuitView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logout();
      }
    });
    rlHeadView = Utils.findRequiredView(source, R.id.rl_head, "method 'changeHeadPhoto'");
    rlHeadView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeHeadPhoto();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_head = null;
    target.tv_head = null;
    target.tv_name = null;
    target.tv_dept = null;
    target.tv_title = null;
    target.tv_sex = null;
    target.llParent = null;

    // Removing the listeners stops a late click from reaching an activity whose fields are already
    // null.
    rlQuitView.setOnClickListener(null);
    rlQuitView = null;
    rlHeadView.setOnClickListener(null);
    rlHeadView = null;
  }
}
