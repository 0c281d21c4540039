/*
 * Token operation built on SessionBase; initContext routes through bindContext.
 */
package com.renlelio.mkey.sof.operation.impl;

import android.content.Context;

import com.renlelio.mkey.sof.operation.OperationApi;

public class TokenOperation extends SessionBase implements OperationApi {
    @Override
    public SessionBase initContext(Context context) {
        return bindContext ( context);
    }

    /**
     * Runs the base initContext and returns this as TokenOperation.
     */
    public TokenOperation bindContext(Context context) {
        super.initContext(context);
        return this;
    }

    @Override
    public void finalize() {
        super.finalize();
    }



    }
