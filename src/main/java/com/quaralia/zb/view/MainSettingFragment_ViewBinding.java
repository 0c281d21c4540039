/*
 * Connects a MainSettingFragment to its layout. The constructor finds the list container, avatar
 * views, name and title texts and the user row, and assigns them to the fragment's fields. It also
 * routes debounced clicks on the edit-info row to editPersonalInfo. unbind nulls those fields,
 * detaches the click listener and clears target, so any later unbind call throws.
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

public class MainSettingFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind; this null is the marker that the check in unbind relies on.
     */
    private MainSettingFragment target;

    /**
     * Keeps the edit-info row so its click listener can be removed during unbind.
     */
    private View view2131296567;

    @UiThread
    public MainSettingFragment_ViewBinding(final MainSettingFragment target, View source) {
        this.target = target;

        target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'llContainer'", LinearLayout.class);
        target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
        target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.rlUser = Utils.findRequiredViewAsType(source, R.id.rl_user, "field 'rlUser'", RelativeLayout.class);
        // The description text names the method, so an error from a missing ll_edit_info view
        // points at editPersonalInfo.
        View viewLl_edit_info = Utils.findRequiredView(source, R.id.ll_edit_info, "method 'editPersonalInfo'");
        view2131296567 = viewLl_edit_info;
        viewLl_edit_info.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editPersonalInfo();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        MainSettingFragment target = this.target;
        // Fails fast on a repeated unbind instead of silently nulling fields a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        this.target = null;

        target.llContainer = null;
        target.ivHead = null;
        target.tvHead = null;
        target.tvName = null;
        target.tvTitle = null;
        target.rlUser = null;

        // Clearing the listener drops the reference from the row's anonymous listener to the
        // fragment.
        view2131296567.setOnClickListener(null);
        view2131296567 = null;


    }
}
