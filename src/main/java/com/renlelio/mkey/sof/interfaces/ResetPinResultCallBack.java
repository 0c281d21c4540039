package com.renlelio.mkey.sof.interfaces;

import android.content.Context;

import com.renlelio.mkey.sof.entity.PinResultVo;

/**
 * Told the outcome of a PIN change; from the dialog, getOldPin() and getNewPin() are the raw PINs.
 */
public interface ResetPinResultCallBack {

    /**
     * getOldPin() and getNewPin() can be raw PINs; do not log or keep them.
     */
    void callBackResetPin(Context context, PinResultVo pinResultVo);
}
