package com.renlelio.mkey.sof.certoper.impl;

import android.content.Context;

/**
 * A certificate operation that answers through the Context it is attached to, which implements
 * the callback of the call made.
 */
public abstract class CertOperationBase {

    protected Context context;

    protected Object callBack;

    /**
     * The Context doubles as the callback, so it must implement the callback of each call made.
     */
    public CertOperationBase attachContext(Context context) {
        this.context = context;
        this.callBack = context;
        return this;
    }

    /**
     * Overrides Object.finalize. Clearing the fields drops the reference to the Context.
     */
    public void finalize() {
        context = null;
        callBack = null;
    }
}
