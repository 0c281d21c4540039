package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ResultVo;

/**
 * Told when the SDK has finished initialising; a result code of SAR_OK means ready.
 */
public interface InitializeCallBack {

    /**
     * Only SAR_OK means ready; on any other code the SDK should not be used.
     */
    void initializeCallBack(ResultVo resultVo);
}
