package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;

/**
 * Implemented by the Context passed to CertOperWithPin.setContext; told the outcome of updating the certificate.
 */
public interface UpdateCertCallBack {

    /**
     * Called on the Context given to CertOperWithPin.setContext, which must implement this
     * interface.
     */
    void updateCertCallBack(ApplyCertResultVo applyCertResultVo);
}
