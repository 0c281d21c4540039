/*
 * Builds a PIN entry screen in code and reports each answer to exactly one of two static
 * callbacks. When checkCallBack is set, the screen is in check mode: it also offers a "修改PIN"
 * button and stays open after OK. Otherwise the answer goes to setCallBack and the screen
 * finishes. Cancel always reports the user-cancel code with the PIN "1" and closes the screen. As
 * on the change-PIN screen, current lets closeActivity finish the open instance from outside.
 */
package com.renlelio.mkey.sof.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelio.mkey.sof.constant.ResultCode;
import com.renlelio.mkey.sof.constant.UserStrings;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SetPinResultCallBack;

/**
 * Asks for the PIN (or a new one) and hands it to the callback: OK the PIN typed, "修改PIN" an
 * empty PIN (the change-PIN screen follows), cancel "1" with SAR_USER_CANCEL_OPERATION_RESULTCODE.
 */
public class InputPinActivity extends Activity {

    /**
     * When set, this takes priority: answers go here even if setCallBack is also set, and the
     * change button is shown.
     */
    public static CheckPinResultCallBack checkCallBack;
    /**
     * Used only while checkCallBack is null; after its answer the screen finishes.
     */
    public static SetPinResultCallBack setCallBack;
    private static InputPinActivity current;

    private EditText pinView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(this);
        label.setText(UserStrings.pinLabel);
        root.addView(label);
        pinView = new EditText(this);
        pinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        root.addView(pinView);
        root.addView(button("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(ResultCode.SAR_OK, pinView.getText().toString());
            }
        }));
        // The change button exists only in check mode; it is decided once, when the screen is
        // created.
        if (checkCallBack != null) {
            root.addView(button("修改PIN", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports SAR_OK with an empty PIN, which is also what OK gives when the field
                    // is left empty.
                    answer(ResultCode.SAR_OK, "");
                }
            }));
        }
        root.addView(button("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the screen whichever callback is set; in set mode answer has
                // already called finish as well.
                answer(ResultCode.SAR_USER_CANCEL_OPERATION_RESULTCODE, "1");
                finish();
            }
        }));
        setContentView(root);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Fills the code, its description and the PIN (stored through setSetPin), then calls the check
     * callback first, the set callback second, and nothing when both are null.
     */
    private void answer(ResultCode code, String pin) {
        PinResultVo vo = new PinResultVo();
        vo.setResultCode(code.getCode());
        vo.setResultDesc(code.getDesc());
        vo.setSetPin(pin);
        if (checkCallBack != null) {
            checkCallBack.checkPinResultCallBack(this, vo);
        } else if (setCallBack != null) {
            setCallBack.setPinResultCallBack(this, vo);
            // Only the set path closes the screen here; in check mode the screen stays open after
            // OK.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this screen, so a newer screen
        // keeps its place.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /** Closes the PIN screen if it is open. */
    public static void closeActivity() {
        // Does nothing when no PIN screen is open.
        if (current != null) {
            current.finish();
        }
    }
}
