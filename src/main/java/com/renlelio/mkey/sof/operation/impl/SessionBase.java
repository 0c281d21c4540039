package com.renlelio.mkey.sof.operation.impl;

import android.content.Context;

/**
 * A session with the key that runs in a context.
 */
public abstract class SessionBase {

    protected Context context;

    /**
     * Keeps the Context as given, so an Activity passed here stays reachable until finalize.
     */
    public SessionBase initContext(Context context) {
        this.context = context;
        return this;
    }

    public void finalize() {
        context = null;
    }
}
