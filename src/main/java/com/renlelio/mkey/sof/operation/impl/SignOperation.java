/*
 * Signing operation; context binding returns the concrete SignOperation.
 */
package com.renlelio.mkey.sof.operation.impl;

import android.content.Context;

import com.renlelio.mkey.sof.operation.OperationApi;

public class SignOperation extends OperationBase implements OperationApi{

    @Override
    public OperationBase prepareContext(Context context) {

        return bindContext( context);
    }
    /**
     * Calls the base prepareContext, then returns this for chained calls.
     */
    public SignOperation bindContext(Context context){

        super.prepareContext(context);
        return this;
    }

    @Override
    public void finalize() {
        super.finalize();
    }

}
