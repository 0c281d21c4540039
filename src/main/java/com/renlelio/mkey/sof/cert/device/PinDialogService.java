package com.renlelio.mkey.sof.cert.device;

import android.content.Context;

import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;

/**
 * The PIN screens: enter, change and set the PIN; each answers its callback with the raw PINs.
 */
public interface PinDialogService {

    /**
     * The callback gets the raw PIN. The device calls take PIN hashes, so hash it before passing
     * it on.
     */
    void showCheckPinDialog(Context context, CheckPinResultCallBack callBack);

    void showResetPinDialog(Context context, ResetPinResultCallBack callBack);

    void showSetPinDialog(Context context, SetPinResultCallBack callBack);
}
