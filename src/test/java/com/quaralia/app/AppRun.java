/*
 * Drives the app under Robolectric from launch to the main screen as a user would, printing what
 * each screen shows instead of asserting on it. The steps must run in order: servers, launcher,
 * routing to login, agreement, optional update, credentials, login wait, then Main.
 * AppTestSupport.waitUntil fails the run after 15 s of real time, and AppTestSupport.advance moves
 * the main looper's clock.
 */
package com.quaralia.app;

import static com.quaralia.app.AppTestSupport.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.ui.widget.dialog.progress.ProgressDialog;
import com.quaralia.zb.view.InitActivity;
import com.quaralia.zb.view.LoginActivity;
import com.quaralia.zb.view.MainActivity;
import com.quaralia.zb.widget.dialog.SecretDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a test: `mvn -B test -Dtest=AppRun` starts the stand-in server and MQTT broker and the app from its launcher,
 * takes the update the login screen offers, logs in as zhangsan and prints the visible texts of each screen on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        // server() also resets the click guard and event bus statics, so calling it first gives
        // the run a fresh state.
        System.out.println("Stand-in server: " + AppTestSupport.server().baseUrl());
        AppTestSupport.broker();
        System.out.println("Stand-in MQTT broker: tcp://127.0.0.1:" + AppTestSupport.BROKER_PORT);
        // The host's part: Robolectric reports no free space for a path nobody registered.
        ShadowStatFs.registerStats(StorageUtil.getDownloadDir(), 100000, 100000, 100000);
        Activity init = AppTestSupport.launch(InitActivity.class).get();
        show(init);
        Intent[] routed = new Intent[1];
        // Stops when an activity is started, the launcher finishes, or advanced() has pushed the
        // splash's clock on; the array lets the lambda hand back the intent it took.
        waitUntil("the launcher routes on", () -> (routed[0] = AppTestSupport.nextStarted()) != null
                || init.isFinishing() || advanced());
        // If the wait ended for another reason, the intent may only have been queued afterwards,
        // so one more poll picks it up.
        routed[0] = routed[0] == null ? AppTestSupport.nextStarted() : routed[0];
        System.out.println("The launcher opens: " + routed[0]);
        // When the launcher opened something else or nothing, login is built without its intent,
        // so the run still reaches the login screen.
        boolean toLogin = routed[0] != null && LoginActivity.class.getName().equals(routed[0].getComponent().getClassName());
        LoginActivity login = (toLogin ? Robolectric.buildActivity(LoginActivity.class, routed[0])
                : Robolectric.buildActivity(LoginActivity.class)).setup().get();
        show(login);
        // Only a SecretDialog still showing is accepted through its commit button; with none, the
        // loop does nothing.
        for (Dialog agreement : ShadowDialog.getShownDialogs()) {
            if (agreement instanceof SecretDialog && agreement.isShowing()) {
                show("Agreement dialog", agreement.getWindow().getDecorView());
                agreement.findViewById(R.id.bt_commit).performClick();
            }
        }
        update();
        ((EditText) login.findViewById(R.id.et_loginid)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Zs@123456");
        login.findViewById(R.id.btn_login).performClick();
        // waitUntil keeps idling the main looper, where the login response is delivered, until the
        // app's config reports a login.
        waitUntil("login", () -> com.quaralia.core.util.common.AppConfig.getInstance().isLogin());
        // Main is built fresh without the intent the login started; the 1000 ms advance runs its
        // posted work before the texts are read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.advance(1000);
        show(main);
        System.out.println("Activities alive: " + FrmApplication.getInstance().getActivityList().size());
    }

    /** Takes the update the login screen offers, if any: 立即更新, the download's progress, the APK opened. */
    private static void update() throws Exception {
        // Polls for up to 3 s of real time, moving the looper on 100 ms per turn; the last showing
        // AlertDialog found wins, and with none the update step is skipped.
        AlertDialog prompt = null;
        long end = System.currentTimeMillis() + 3000;
        while (prompt == null && System.currentTimeMillis() < end) {
            AppTestSupport.advance(100);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                prompt = dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : prompt;
            }
        }
        if (prompt == null) {
            return;
        }
        show("Update prompt", prompt.getWindow().getDecorView());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] opened = new Intent[1];
        // Started intents that are not ACTION_VIEW are taken off the queue and dropped until the
        // APK's view intent appears.
        waitUntil("the update opened", () -> (opened[0] = AppTestSupport.nextStarted()) != null
                && Intent.ACTION_VIEW.equals(opened[0].getAction()));
        // Expects the newest dialog to be the download's ProgressDialog; the cast throws
        // ClassCastException if it is not.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        System.out.println("== Update downloaded: " + progress.getProgress() + "% ==\n   opened " + opened[0].getData());
    }

    /**
     * Real time of the first advanced() call; 0 means it has not been called yet.
     */
    private static long started;

    /** Lets the splash's 3 s pass. */
    private static boolean advanced() {
        if (started == 0) {
            started = System.currentTimeMillis();
        }
        // The launcher gets 1.5 s of real time with the clock held; after that every call jumps
        // the looper 3 s so the splash delay fires.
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
        // Views that are INVISIBLE or GONE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field shows its hint in brackets, so an empty field with hint "Password"
            // prints "[Password]"; with no hint it gives "", which is then dropped.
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
