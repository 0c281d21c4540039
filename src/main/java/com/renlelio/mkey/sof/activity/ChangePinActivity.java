/*
 * Builds a small PIN-change form in code with two masked numeric fields, an OK button and a cancel
 * button. OK sends SAR_OK with the old and new PIN to the static callBack. Cancel sends the
 * user-cancel code and its description, then finishes the screen. The static current field tracks
 * the live screen so that closeActivity can finish it from outside. callBack must be set before
 * either button is pressed, because both clicks call it directly.
 */
package com.renlelio.mkey.sof.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renlelio.mkey.sof.constant.ResultCode;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.ResetPinResultCallBack;

/**
 * Asks for the old and the new PIN and hands them to the callback; cancel answers
 * SAR_USER_CANCEL_OPERATION_RESULTCODE.
 */
public class ChangePinActivity extends Activity {

    /**
     * The caller sets this before opening the screen. It stays set after the screen closes, so a
     * later screen reuses it unless it is replaced.
     */
    public static ResetPinResultCallBack callBack;
    /**
     * Holds the instance created last. onDestroy clears it only while it still points to this
     * instance, so destroying an older screen does not forget a newer one.
     */
    private static ChangePinActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText oldPin = pinField("原PIN");
        final EditText newPin = pinField("新PIN");
        root.addView(oldPin);
        root.addView(newPin);
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinResultVo vo = new PinResultVo();
                // Unlike cancel, OK does not finish the screen itself; closeActivity can close it
                // later.
                vo.setResultCode(ResultCode.SAR_OK.getCode());
                // Both fields are read when OK is clicked, so an untouched field gives an empty
                // string.
                vo.setOldPin(oldPin.getText().toString());
                vo.setNewPin(newPin.getText().toString());
                callBack.callBackResetPin(ChangePinActivity.this, vo);
            }
        });
        root.addView(ok);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinResultVo vo = new PinResultVo();
                // The cancel result carries the code and its description but no PINs.
                vo.setResultCode(ResultCode.SAR_USER_CANCEL_OPERATION_RESULTCODE.getCode());
                vo.setResultDesc(ResultCode.SAR_USER_CANCEL_OPERATION_RESULTCODE.getDesc());
                callBack.callBackResetPin(ChangePinActivity.this, vo);
                finish();
            }
        });
        root.addView(cancel);
        setContentView(root);
    }

    private EditText pinField(String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        // Shows a digits-only keyboard and masks the typed characters.
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return field;
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /** Closes the change-PIN screen if it is open. */
    public static void closeActivity() {
        // Does nothing when no screen is open, or when the last one has already been destroyed.
        if (current != null) {
            current.finish();
        }
    }
}
