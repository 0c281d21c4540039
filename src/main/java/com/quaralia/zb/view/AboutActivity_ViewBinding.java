/*
 * Binds AboutActivity's version label and adds debounced click listeners. Taps on the update row
 * go to checkUpdate and taps on the icon go to showDebug. The views are looked up as required
 * views, so a missing id throws. unbind clears everything and may be called only once.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    private View view2131296715;
    private View view2131296493;

    @UiThread
    public AboutActivity_ViewBinding(AboutActivity target) {
        // Uses the activity's decor view as the root for every view lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        View view;
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_update, "method 'checkUpdate'");
        view2131296715 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.checkUpdate();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_icon, "method 'showDebug'");
        view2131296493 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showDebug();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AboutActivity target = this.target;
        // A second unbind throws, because the first call has already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvVersion = null;

        // Removing the listeners drops their reference to the activity, which the anonymous
        // listener classes hold.
        view2131296715.setOnClickListener(null);
        view2131296715 = null;
        view2131296493.setOnClickListener(null);
        view2131296493 = null;
    }
}
