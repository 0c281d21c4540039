package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;

/**
 * Told when a personal certificate re-application has finished.
 */
public interface ReApplyUserCertCallBack {

    /**
     * Called once the re-application has finished; check the result code before relying on the new
     * certificates.
     */
    void reApplyUserCertCallBack(ApplyCertResultVo applyCertResultVo);
}
