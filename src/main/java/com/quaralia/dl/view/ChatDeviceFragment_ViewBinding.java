/*
 * Attaches a debounced click listener to the ll_computer view that calls clickComputer, and
 * removes it again on unbind.
 */
package com.quaralia.dl.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class ChatDeviceFragment_ViewBinding implements Unbinder {
    private ChatDeviceFragment target;

    private View llComputerView;

    /**
     * Only a constructor with an explicit root exists here, so the caller must pass the fragment's
     * inflated view.
     */
    @UiThread
    public ChatDeviceFragment_ViewBinding(final ChatDeviceFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ll_computer, "method 'clickComputer'");
        llComputerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickComputer();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChatDeviceFragment target = this.target;
        // unbind is single use; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Removing the listener releases the fragment reference held by the anonymous listener.
        llComputerView.setOnClickListener(null);
        llComputerView = null;
    }
}
