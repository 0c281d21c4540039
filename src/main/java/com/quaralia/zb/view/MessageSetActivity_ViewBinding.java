/*
 * Connects a MessageSetActivity to its two switches and to the clear-history row, whose debounced
 * clicks call clearMsg. unbind nulls the switch fields, removes the row's listener and clears
 * target, so any repeated unbind throws.
 */
package com.quaralia.zb.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.SwitchButton;

public class MessageSetActivity_ViewBinding implements Unbinder {
    /**
     * Cleared on unbind; a null value means the bindings are already released.
     */
    private MessageSetActivity target;

    /**
     * Kept so unbind can detach the clear-history row's listener.
     */
    private View view2131296703;

    @UiThread
    public MessageSetActivity_ViewBinding(MessageSetActivity target) {
        // Uses the decor view as the search root, so any view in the activity's window can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MessageSetActivity_ViewBinding(final MessageSetActivity target, View source) {
        this.target = target;

        target.tbTop = Utils.findRequiredViewAsType(source, R.id.tb_message_top, "field 'tbTop'", SwitchButton.class);
        target.tbNoDisturb = Utils.findRequiredViewAsType(source, R.id.tb_message_nodisturb, "field 'tbNoDisturb'", SwitchButton.class);
        View viewRl_message_clear = Utils.findRequiredView(source, R.id.rl_message_clear, "method 'clearMsg'");
        view2131296703 = viewRl_message_clear;
        // The debounced listener drops clicks in quick succession, so a double tap opens only one
        // confirmation dialog.
        viewRl_message_clear.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clearMsg();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        MessageSetActivity target = this.target;
        // Guards against a second unbind on the same binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        this.target = null;

        target.tbTop = null;
        target.tbNoDisturb = null;

        // Removing the listener frees the activity from the row's anonymous listener.
        view2131296703.setOnClickListener(null);
        view2131296703 = null;


    }
}
