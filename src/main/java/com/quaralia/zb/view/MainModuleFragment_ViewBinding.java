/*
 * Connects a MainModuleFragment to its inflated layout. The constructor finds each required child
 * of the source view, casts it to the field's type and stores it on the fragment. It then puts a
 * debounced click listener on the edit-card icon that calls the fragment's goEditCardActivity.
 * unbind reverses all of this by nulling the fragment's view fields and detaching the listener. It
 * can succeed only once per binding, because the first call clears target.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.ObservableScrollView;

public class MainModuleFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared on the first unbind, so a null value means this binding
     * has already been released.
     */
    private MainModuleFragment target;

    /**
     * Keeps the edit-card icon, because unbind needs it to remove the click listener added in the
     * constructor.
     */
    private View view2131296491;

    @UiThread
    public MainModuleFragment_ViewBinding(final MainModuleFragment target, View source) {
        this.target = target;

        target.llSloganParent = Utils.findRequiredViewAsType(source, R.id.ll_slogan, "field 'llSloganParent'", LinearLayout.class);
        target.llNbbarParent = Utils.findRequiredViewAsType(source, R.id.ll_nbbar, "field 'llNbbarParent'", LinearLayout.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        target.tvWeek = Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'tvWeek'", TextView.class);
        target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
        target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
        target.sv = Utils.findRequiredViewAsType(source, R.id.sv, "field 'sv'", ObservableScrollView.class);
        target.flag = Utils.findRequiredView(source, R.id.view_flag, "field 'flag'");
        target.llEditCard = Utils.findRequiredViewAsType(source, R.id.ll_edit_card, "field 'llEditCard'", LinearLayout.class);
        View viewIv_edit_card = Utils.findRequiredView(source, R.id.iv_edit_card, "method 'goEditCardActivity'");
        view2131296491 = viewIv_edit_card;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // opens the edit-card screen only once.
        viewIv_edit_card.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goEditCardActivity();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        MainModuleFragment target = this.target;
        // A second unbind fails here instead of writing nulls into a fragment whose bindings are
        // already gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        this.target = null;

        target.llSloganParent = null;
        target.llNbbarParent = null;
        target.tvDate = null;
        target.tvWeek = null;
        target.ivBg = null;
        target.llContainer = null;
        target.sv = null;
        target.flag = null;
        target.llEditCard = null;

        // Removing the listener drops the anonymous class's hold on the fragment, so the icon can
        // no longer call goEditCardActivity after unbind.
        view2131296491.setOnClickListener(null);
        view2131296491 = null;


    }
}
