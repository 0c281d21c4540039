package com.renlelio.mkey.sof.operation.impl;

import android.content.Context;

/**
 * An operation of the key that runs in a context.
 */
public abstract class OperationBase {

    protected Context context;

    /**
     * Returns this for chaining; the Context is kept as given until finalize.
     */
    public OperationBase prepareContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Also Object.finalize, so the collector may run it as well as callers.
     */
    public void finalize() {
        context = null;
    }
}
