/*
 * Looks up the eight views that ContactDetailActivity uses and assigns them to its fields. Clicks
 * on the back image go to clickBack through a debounced listener. findRequiredViewAsType throws
 * when an id is missing from the layout or the view has another type, so a layout change that
 * drops one of these ids fails when binding rather than later. unbind undoes this once: it forgets
 * the target, clears the fields and detaches the listener.
 */
package com.quaralia.dl.view;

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
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.FrmFrameLayout;

public class ContactDetailActivity_ViewBinding implements Unbinder {
    private ContactDetailActivity target;

    private View ivBack;

    @UiThread
    public ContactDetailActivity_ViewBinding(ContactDetailActivity target) {
        // When only the activity is given, its window's decor view is the search root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ContactDetailActivity_ViewBinding(final ContactDetailActivity target, View source) {
        this.target = target;

        target.llInfocontainer = Utils.findRequiredViewAsType(source, R.id.ll_infocontainer, "field 'llInfocontainer'", LinearLayout.class);
        target.llMenucontainer = Utils.findRequiredViewAsType(source, R.id.ll_menucontainer, "field 'llMenucontainer'", LinearLayout.class);
        target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
        target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", DrawableText.class);
        // The field name nbRoot differs from the id contact_nbRoot. The quoted string only appears
        // in the error message.
        target.nbRoot = Utils.findRequiredViewAsType(source, R.id.contact_nbRoot, "field 'nbRoot'", RelativeLayout.class);
        target.llHead = Utils.findRequiredViewAsType(source, R.id.ll_head, "field 'llHead'", LinearLayout.class);
        target.infoWater = Utils.findRequiredViewAsType(source, R.id.infoWater, "field 'infoWater'", FrmFrameLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickBack'");
        ivBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBack();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactDetailActivity target = this.target;
        // target is nulled before the fields are cleared, so a second call fails at this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llInfocontainer = null;
        target.llMenucontainer = null;
        target.ivHead = null;
        target.tvHead = null;
        target.tvName = null;
        target.nbRoot = null;
        target.llHead = null;
        target.infoWater = null;

        ivBack.setOnClickListener(null);
        ivBack = null;
    }
}
