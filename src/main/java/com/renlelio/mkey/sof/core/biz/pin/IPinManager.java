package com.renlelio.mkey.sof.core.biz.pin;

import android.content.Context;

import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;

/**
 * Checks, sets and changes the PIN of one application in the key, counting wrong tries and
 * keeping the lock.
 */
public interface IPinManager {

    /** pinData is the algorithm name (THRESHOLD changes the PIN through the server). */
    void setSession(long appHandle, String appId, String logModule, String pinData, String containerName);

    void setContext(Context context);

    /**
     * An implementation's public finalize() is also Object.finalize, so the garbage collector may
     * call it too.
     */
    void finalize();

    /** Uses the cached PIN while its time lasts, otherwise asks for it. */
    void checkPin(CheckPinResultCallBack callBack);

    /** Always asks for the PIN. */
    void verifyPinState(CheckPinResultCallBack callBack);

    /** flag 0 checks the lock first. On success getSetPin() is the PIN hash. */
    PinResultVo verifyPin(String pin, int flag);

    /**
     * Both PINs go with the container and threshold number, for the server-side change of a
     * THRESHOLD key.
     */
    PinResultVo checkPinOnline(String appId, Long appHandle, String containerName, String pinAttr,
                               String thresholdNo, String oldPin, String newPin);

    void setPin(SetPinResultCallBack callBack);
}
