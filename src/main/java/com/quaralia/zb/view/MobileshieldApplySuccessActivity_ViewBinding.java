/*
 * Connects a MobileshieldApplySuccessActivity to its back-home button. That button is both a field
 * and a click target, so a single lookup serves both: the view is found once, cast to Button, and
 * given a debounced listener that calls onViewClicked. unbind nulls the field, detaches the
 * listener and clears target, so only one unbind succeeds.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class MobileshieldApplySuccessActivity_ViewBinding implements Unbinder {
    private MobileshieldApplySuccessActivity target;

    /**
     * Kept so unbind can remove the listener from the same view the constructor found.
     */
    private View view2131296314;

    @UiThread
    public MobileshieldApplySuccessActivity_ViewBinding(MobileshieldApplySuccessActivity target) {
        // Searches from the window's decor view, which covers the whole activity.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MobileshieldApplySuccessActivity_ViewBinding(final MobileshieldApplySuccessActivity target,
                                                        View source) {
        this.target = target;

        View view;
        // The description names both the field and the method, so an error for a missing view
        // points at both uses.
        view = Utils.findRequiredView(source, R.id.btn_backhome, "field 'btnBackhome' and method 'onViewClicked'");
        // castView checks that the found view really is a Button before assigning it, and fails
        // with the field description if it is not.
        target.btnBackhome = Utils.castView(view, R.id.btn_backhome, "field 'btnBackhome'", Button.class);
        view2131296314 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MobileshieldApplySuccessActivity target = this.target;
        // A repeated unbind throws here instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        this.target = null;

        target.btnBackhome = null;

        // Detaching the listener drops the anonymous listener's reference to the activity.
        view2131296314.setOnClickListener(null);
        view2131296314 = null;


    }
}
