package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.NetResultVo;

/**
 * Told the answer of an asynchronous call to the certificate server: success when its result code
 * is NET_SUCCESS, failure otherwise (including a network error).
 */
public interface NetResultCallBack {

    void getSuccessResult(NetResultVo netResultVo);

    /**
     * Also called on a network error, so the answer's other fields may be unset.
     */
    void getFailureResult(NetResultVo netResultVo);
}
