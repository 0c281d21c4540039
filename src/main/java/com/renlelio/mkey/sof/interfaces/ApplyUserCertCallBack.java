package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;

/**
 * Told when a personal certificate application has finished; result code 0 means the certificates are in the key.
 */
public interface ApplyUserCertCallBack {

    /**
     * Only result code 0 promises the certificates are in the key; treat anything else as not
     * done.
     */
    void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo);
}
