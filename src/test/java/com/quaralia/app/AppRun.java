package com.quaralia.app;

import static com.quaralia.app.AppTestSupport.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.zb.view.InitActivity;
import com.quaralia.zb.view.LoginActivity;
import com.quaralia.zb.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a test: `mvn -B test -Dtest=AppRun` starts the stand-in server and MQTT broker and the app from its launcher,
 * logs in as zhangsan and prints the visible texts of each screen on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        System.out.println("Stand-in server: " + AppTestSupport.server().baseUrl());
        AppTestSupport.broker();
        System.out.println("Stand-in MQTT broker: tcp://127.0.0.1:" + AppTestSupport.BROKER_PORT);
        Activity init = AppTestSupport.launch(InitActivity.class).get();
        show(init);
        waitUntil("the launcher routes on", () -> AppTestSupport.nextStarted() != null || init.isFinishing()
                || advanced());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        show(login);
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            show("Agreement dialog", agreement.getWindow().getDecorView());
            agreement.findViewById(R.id.bt_commit).performClick();
        }
        ((EditText) login.findViewById(R.id.et_loginid)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Zs@123456");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("login", () -> com.quaralia.core.util.common.AppConfig.getInstance().isLogin());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.advance(1000);
        show(main);
        System.out.println("Activities alive: " + FrmApplication.getInstance().getActivityList().size());
    }

    private static long started;

    /** Lets the splash's 3 s pass. */
    private static boolean advanced() {
        if (started == 0) {
            started = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() - started > 1500) {
            AppTestSupport.advance(3000);
            return true;
        }
        return false;
    }

    private static void show(Activity activity) {
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private static void show(String title, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + title + " ==");
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().length() > 0 ? tv.getText().toString() : tv.getHint() == null ? "" : "[" + tv.getHint() + "]";
            if (!text.trim().isEmpty()) {
                texts.add(text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
