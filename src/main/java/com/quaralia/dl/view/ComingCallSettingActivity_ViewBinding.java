/*
 * Wires a ComingCallSettingActivity to its layout. The constructor looks up two views and stores
 * them in the activity's fields. It then attaches debounced click listeners that forward taps on
 * two other views to the activity's clickSwtich and synOrg methods. Those clickable views are kept
 * here so that unbind can detach their listeners later. unbind may run only once, after the
 * constructor.
 */
package com.quaralia.dl.view;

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

    private View tbBtn;

    private View rlSynOrg;

    @UiThread
    public ComingCallSettingActivity_ViewBinding(ComingCallSettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ComingCallSettingActivity_ViewBinding(final ComingCallSettingActivity target, View source) {
        this.target = target;

        target.tbOpenFile = Utils.findRequiredViewAsType(source, R.id.tb, "field 'tbOpenFile'", SwitchButton.class);
        target.tvSynTime = Utils.findRequiredViewAsType(source, R.id.tv_syn_time, "field 'tvSynTime'", TextView.class);
        View view;
        // findRequiredView throws when the id is absent from the layout, and the quoted text names
        // the method in that error.
        view = Utils.findRequiredView(source, R.id.tb_btn, "method 'clickSwtich'");
        tbBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSwtich();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_syn_org, "method 'synOrg'");
        rlSynOrg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.synOrg();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ComingCallSettingActivity target = this.target;
        // A second unbind call fails here because the first call already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tbOpenFile = null;
        target.tvSynTime = null;

        tbBtn.setOnClickListener(null);
        tbBtn = null;
        rlSynOrg.setOnClickListener(null);
        rlSynOrg = null;
    }
}
