package com.renlelio.mkey.sof.core.service.api;

import android.content.Context;

/**
 * Opens and creates the application and key containers in the device.
 */
public interface KeyApi {

    /**
     * Lets the context change after the service is created.
     */
    void setContext(Context context);
}
