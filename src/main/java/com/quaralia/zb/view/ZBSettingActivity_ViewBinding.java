/*
 * Binds ZBSettingActivity's @BindView fields for ButterKnife by looking up each view id in a
 * source view. It also wires the edit-info row's click to editPersonalInfo through a debouncing
 * listener. unbind reverses this: it nulls every bound field and removes the click listener, and
 * it may run only once.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class ZBSettingActivity_ViewBinding implements Unbinder {
    private ZBSettingActivity target;

    private View llEditInfoView;

    @UiThread
    public ZBSettingActivity_ViewBinding(ZBSettingActivity target) {
        // Uses the window's decor view as the source, so every id is searched across the whole
        // activity window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ZBSettingActivity_ViewBinding(final ZBSettingActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if an id is absent or has another type. The quoted text
        // names the field in that error message.
        target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
        target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
        target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.rlUser = Utils.findRequiredViewAsType(source, R.id.rl_user, "field 'rlUser'", RelativeLayout.class);
        View view;
        // This view backs both a field and a click method, so it is found once and then cast,
        // rather than looked up twice.
        view = Utils.findRequiredView(source, R.id.ll_edit_info, "field 'llEditInfo' and method 'editPersonalInfo'");
        target.llEditInfo = Utils.castView(view, R.id.ll_edit_info, "field 'llEditInfo'", LinearLayout.class);
        // The view is kept here so unbind can still detach its listener after the activity's field
        // has been cleared.
        llEditInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editPersonalInfo();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        ZBSettingActivity target = this.target;
        // A second call finds target null and throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llContainer = null;
        target.ivHead = null;
        target.tvHead = null;
        target.tvName = null;
        target.tvTitle = null;
        target.rlUser = null;
        target.llEditInfo = null;

        llEditInfoView.setOnClickListener(null);
        llEditInfoView = null;
    }
}
