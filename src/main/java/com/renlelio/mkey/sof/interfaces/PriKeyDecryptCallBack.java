package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.AsymdencryptResultVo;

/**
 * Told the outcome of a private-key decryption.
 */
public interface PriKeyDecryptCallBack {

    /**
     * Check the outcome's result before reading any decrypted data from it.
     */
    void priKeyDecryptCallBack(AsymdencryptResultVo asymdencryptResultVo);
}
