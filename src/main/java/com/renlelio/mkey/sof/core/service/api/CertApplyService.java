package com.renlelio.mkey.sof.core.service.api;

import android.content.Context;

/**
 * Applies for, re-applies for, updates and extends certificates.
 */
public interface CertApplyService {

    /**
     * The context can be replaced after the service is created.
     */
    void setContext(Context context);
}
