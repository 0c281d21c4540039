/*
 * Binds ConfigActivity's two lists, debug switch and debug row into its fields, and sends
 * debounced clicks on btn_debug to setDebug. unbind nulls those four fields and removes the click
 * listener. It throws if called a second time.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.SwitchButton;

public class ConfigActivity_ViewBinding implements Unbinder {
  private ConfigActivity target;

  private View viewBtnDebug;

  @UiThread
  public ConfigActivity_ViewBinding(ConfigActivity target) {
    // Looks the views up in the window's decor view, so the content layout must be in place first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfigActivity_ViewBinding(final ConfigActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted field name if the id is missing or has the wrong type.
    target.lvPlatform = Utils.findRequiredViewAsType(source, R.id.lv_platform, "field 'lvPlatform'", ListView.class);
    target.lvPlugin = Utils.findRequiredViewAsType(source, R.id.lv_plugin, "field 'lvPlugin'", ListView.class);
    target.sb = Utils.findRequiredViewAsType(source, R.id.tb_debug, "field 'sb'", SwitchButton.class);
    target.llDebug = Utils.findRequiredViewAsType(source, R.id.ll_debug, "field 'llDebug'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_debug, "method 'setDebug'");
    viewBtnDebug = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setDebug();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfigActivity target = this.target;
    // The first unbind clears target, so a repeated call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvPlatform = null;
    target.lvPlugin = null;
    target.sb = null;
    target.llDebug = null;

    viewBtnDebug.setOnClickListener(null);
    viewBtnDebug = null;
  }
}
