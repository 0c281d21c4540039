/*
 * Shows a modal agreement dialog that fills 80% of the display, renders a bundled HTML page, and
 * stores the user's choice under the config key "secretagree". Accepting stores "1" and closes the
 * dialog. Declining stores "0", closes the dialog and finishes the host Activity. The constructor
 * takes a plain Context, but onCreate and the decline handler cast it to Activity, so callers must
 * pass an Activity.
 */
package com.quaralia.zb.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;

/**
 * 保密协议弹出框
 */
public class SecretDialog extends Dialog {
    private Context context;

    public SecretDialog(@NonNull Context context) {
        super(context, R.style.SecretDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.ztb_secretdialog);
        // The cast throws ClassCastException if the dialog was built with a non-Activity context.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // For example, a 1080×1920 display gives an 864×1536 window.
        params.width = display.getWidth() * 4 / 5;
        params.height = display.getHeight() * 4 / 5;
        getWindow().setAttributes(params);

        // Back presses and outside taps are both blocked, so only the two buttons close the
        // dialog, and each of them writes a value.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        ((WebView) findViewById(R.id.wv_secret)).loadUrl("file:///android_asset/secret.html");
        ((Button) findViewById(R.id.bt_commit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AppConfig.setConfigValue("secretagree", "1");
            }
        });
        ((Button) findViewById(R.id.bt_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The declined value is written before the Activity is finished.
                AppConfig.setConfigValue("secretagree", "0");
                ((Activity) context).finish();
            }
        });
    }
}
