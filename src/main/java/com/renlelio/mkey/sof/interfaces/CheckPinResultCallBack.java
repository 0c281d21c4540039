package com.renlelio.mkey.sof.interfaces;

import android.content.Context;

import com.renlelio.mkey.sof.entity.PinResultVo;

/**
 * Told the outcome of a PIN check; getSetPin() is the PIN hash (from the dialog, the raw PIN).
 */
public interface CheckPinResultCallBack {

    /**
     * getSetPin() can be the raw PIN; do not log or store it.
     */
    void checkPinResultCallBack(Context context, PinResultVo pinResultVo);
}
