package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;

import com.renlelio.mkey.sof.core.service.api.CertApplyService;

/**
 * The certificate application service of the locator, kept with the locator's context; the
 * requests themselves go through CertRequestHelper.
 */
public class CertApplier implements CertApplyService {

    private Context context;

    public CertApplier(Context context) {
        this.context = context;
    }

    /**
     * Replaces the context given to the constructor.
     */
    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
