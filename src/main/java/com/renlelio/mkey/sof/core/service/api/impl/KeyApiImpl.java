package com.renlelio.mkey.sof.core.service.api.impl;

import android.content.Context;

import com.renlelio.mkey.sof.core.service.api.KeyApi;

/**
 * The key service of the locator, kept with the locator's context.
 */
public class KeyApiImpl implements KeyApi {

    private Context context;

    public KeyApiImpl(Context context) {
        this.context = context;
    }

    /**
     * Replaces the context given at construction; later calls see the newest one.
     */
    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
