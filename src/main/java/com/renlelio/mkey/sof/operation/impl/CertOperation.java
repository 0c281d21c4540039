/*
 * Certificate operation whose context binding returns the concrete type for chaining.
 */
package com.renlelio.mkey.sof.operation.impl;

import android.content.Context;

import com.renlelio.mkey.sof.operation.OperationApi;

public class CertOperation extends OperationBase implements OperationApi{
    @Override
    public OperationBase prepareContext(Context context) {
        return bindContext( context);
    }

    /**
     * Runs the base prepareContext and returns this, not the base type.
     */
    public CertOperation bindContext(Context context){
        super.prepareContext(context);
        return this;
    }

    @Override
    public void finalize() {
        super.finalize();
    }
}
