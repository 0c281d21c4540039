/*
 * Connects AboutActivity to its layout. It looks up the version text view and attaches debounced
 * click listeners. The listener on the rl_update view calls checkUpdate, and the one on the
 * iv_icon view calls showDebug. unbind undoes all of this and can run only once per binding.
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

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    /**
     * Kept so that unbind can detach the listener from the same view it was set on.
     */
    private View rlUpdateView;

    private View ivIconView;

    @UiThread
    public AboutActivity_ViewBinding(AboutActivity target) {
        // With no explicit root, views are searched in the window's decor view, so the layout must
        // already be in place.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup fails if the id is absent or the view is not a TextView, so the field
        // is never left null.
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_update, "method 'checkUpdate'");
        rlUpdateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.checkUpdate();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_icon, "method 'showDebug'");
        ivIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showDebug();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AboutActivity target = this.target;
        // A second unbind call fails here instead of silently touching cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvVersion = null;

        // Clearing the listeners drops the anonymous listeners' reference to the activity.
        rlUpdateView.setOnClickListener(null);
        rlUpdateView = null;
        ivIconView.setOnClickListener(null);
        ivIconView = null;
    }
}
