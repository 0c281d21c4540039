package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;

/**
 * Implemented by the Context passed to CertOperWithPin.setContext; told the outcome of extending the certificate's validity.
 */
public interface DelayCertCallBack {

    /**
     * Called on the Context given to CertOperWithPin.setContext, which must implement this
     * interface.
     */
    void delayCertCallBack(ApplyCertResultVo applyCertResultVo);
}
