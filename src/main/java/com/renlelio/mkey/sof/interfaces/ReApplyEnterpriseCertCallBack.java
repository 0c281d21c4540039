package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;

/**
 * Implemented by the Context passed to CertOperWithPin.setContext; told the outcome of re-applying for an enterprise certificate.
 */
public interface ReApplyEnterpriseCertCallBack {

    /**
     * Called on the Context given to CertOperWithPin.setContext, which must implement this
     * interface.
     */
    void reApplyEnterpriseCertCallBack(ApplyCertResultVo applyCertResultVo);
}
