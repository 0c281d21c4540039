package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;

/**
 * Told when the personal details of a certificate have been changed.
 */
public interface UpdateUserInfoCallBack {

    /**
     * Told the outcome whether or not it succeeded; read the result before assuming the details
     * changed.
     */
    void updateUserInfoCallBack(ApplyCertResultVo applyCertResultVo);
}
