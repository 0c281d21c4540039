package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;

/**
 * Told when the enterprise details of a certificate have been changed.
 */
public interface UpdateEntInfoCallBack {

    /**
     * Told the outcome whether or not it succeeded; read the result before assuming the details
     * changed.
     */
    void updateEntInfoCallBack(ApplyCertResultVo applyCertResultVo);
}
