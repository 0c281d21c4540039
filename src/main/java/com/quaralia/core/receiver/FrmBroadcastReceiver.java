/*
 * Broadcast receiver that forwards each broadcast to the listener given at construction. Without a
 * listener onReceive does nothing, so subclasses override it for their own handling.
 */
package com.quaralia.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base broadcast receiver: subclassed, or created with a listener that gets every broadcast.
 */
public class FrmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Null when the no-argument constructor is used.
     */
    private OnReceiveListener listener;

    public FrmBroadcastReceiver() {
    }

    public FrmBroadcastReceiver(OnReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onReceive(context, intent);
        }
    }

    public interface OnReceiveListener {
        void onReceive(Context context, Intent intent);
    }
}
