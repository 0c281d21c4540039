package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.SignResultVo;

/**
 * Told when a signature has been made; result code 0 means getSignData() holds it.
 */
public interface SignDataCallBack {

    /**
     * On any other code, do not read getSignData() as a signature.
     */
    void signDataCallBack(SignResultVo signResultVo);
}
