/*
 * Connects ConfigActivity's four view fields to views found by id. Clicks on the debug button go
 * to setDebug through a debounced listener, which drops rapid repeated taps. The button is kept
 * here only so that unbind can remove its listener. unbind clears the activity's fields and this
 * object's references, and a second call throws.
 */
package com.quaralia.dl.view;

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

    private View btnDebug;

    @UiThread
    public ConfigActivity_ViewBinding(ConfigActivity target) {
        // The decor view is the root for every lookup, so the layout must already be set on the
        // window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ConfigActivity_ViewBinding(final ConfigActivity target, View source) {
        this.target = target;

        target.lvPlatform = Utils.findRequiredViewAsType(source, R.id.lv_platform, "field 'lvPlatform'", ListView.class);
        target.lvPlugin = Utils.findRequiredViewAsType(source, R.id.lv_plugin, "field 'lvPlugin'", ListView.class);
        // The view with id tb_debug fills the field named sb. The quoted string only labels the
        // field in the error thrown when the view is missing or has another type.
        target.sb = Utils.findRequiredViewAsType(source, R.id.tb_debug, "field 'sb'", SwitchButton.class);
        target.llDebug = Utils.findRequiredViewAsType(source, R.id.ll_debug, "field 'llDebug'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_debug, "method 'setDebug'");
        btnDebug = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setDebug();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ConfigActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lvPlatform = null;
        target.lvPlugin = null;
        target.sb = null;
        target.llDebug = null;

        btnDebug.setOnClickListener(null);
        btnDebug = null;
    }
}
