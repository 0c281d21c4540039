/*
 * Passes a callback to a PIN screen by storing it in a static field of the screen class, then
 * starts that screen in a new task.
 */
package com.renlelio.mkey.sof.core.cert.api.impl;

import android.content.Context;
import android.content.Intent;

import com.renlelio.mkey.sof.activity.ChangePinActivity;
import com.renlelio.mkey.sof.activity.InputPinActivity;
import com.renlelio.mkey.sof.cert.device.PinDialogService;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;

/**
 * Opens the PIN screens; each hands what is typed to the callback given here.
 */
public class PinDialogServiceImpl implements PinDialogService {

    @Override
    public void showCheckPinDialog(Context context, CheckPinResultCallBack callBack) {
        // The check and set dialogs share one screen, so each call sets its own callback and
        // clears the other. A second call made before the screen closes replaces the earlier
        // callback.
        InputPinActivity.checkCallBack = callBack;
        InputPinActivity.setCallBack = null;
        start(context, InputPinActivity.class);
    }

    @Override
    public void showResetPinDialog(Context context, ResetPinResultCallBack callBack) {
        ChangePinActivity.callBack = callBack;
        start(context, ChangePinActivity.class);
    }

    @Override
    public void showSetPinDialog(Context context, SetPinResultCallBack callBack) {
        InputPinActivity.checkCallBack = null;
        InputPinActivity.setCallBack = callBack;
        start(context, InputPinActivity.class);
    }

    private static void start(Context context, Class<?> screen) {
        Intent intent = new Intent(context, screen);
        // The flag is needed because the given context may not be an activity, and Android refuses
        // to start an activity from another context without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
