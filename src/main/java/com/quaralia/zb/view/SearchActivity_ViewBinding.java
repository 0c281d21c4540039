/*
 * Binds SearchActivity's module list, prompt, result and title views, and nulls them on unbind.
 * rvResult and searchRecordView are not set here, because SearchActivity.initView looks them up
 * itself. Plain View fields use findRequiredView without a type check, while llResultTitle and
 * rvModule are checked against LinearLayout and RecyclerView.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    // With no root given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.llResultTitle = Utils.findRequiredViewAsType(source, R.id.ll_result_title, "field 'llResultTitle'", LinearLayout.class);
    target.resultParentView = Utils.findRequiredView(source, R.id.sv_result, "field 'resultParentView'");
    target.promptParentView = Utils.findRequiredView(source, R.id.ll_prompt, "field 'promptParentView'");
    target.canSearhModuleView = Utils.findRequiredView(source, R.id.ll_module, "field 'canSearhModuleView'");
    target.rvModule = Utils.findRequiredViewAsType(source, R.id.rv_module, "field 'rvModule'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw instead of clearing twice.
    this.target = null;

    target.llResultTitle = null;
    target.resultParentView = null;
    target.promptParentView = null;
    target.canSearhModuleView = null;
    target.rvModule = null;
  }
}
