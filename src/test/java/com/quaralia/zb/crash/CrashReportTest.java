/*
 * Follows a crash from the moment it happens to the next launch. The default uncaught-exception
 * handler saves the error log, kills the process and starts the crash screen with that log. The
 * crash screen shows a report that it can copy to the clipboard. InitActivity later sends the
 * saved log to the server and clears it.
 */
package com.quaralia.zb.crash;

import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.quaralia.app.AppTestSupport;
import com.quaralia.core.config.AppConfig;
import com.quaralia.zb.view.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void aCrashIsShownCopiedAndSentAtTheNextLaunch() throws Exception {
        AppTestSupport.server();
        // The installed default handler is called directly, so no thread has to actually die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(AppConfig.getErrorLog().contains("IllegalStateException: boom"));
        // The Robolectric process shadow records the kill, so the test keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent crash = nextStarted();
        assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
        // The crash screen receives the same text that was saved as the error log.
        assertEquals(AppConfig.getErrorLog(), crash.getStringExtra("extra_errors"));

        CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String report = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(report.startsWith("Build version: "));
        // The report starts with build details and ends with the saved stack trace.
        assertTrue(report.endsWith("Stack trace:  \n" + AppConfig.getErrorLog()));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestSupport.advance(0);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(report, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(activity.isFinishing());

        // The next launch sends the kept log and forgets it once the server has taken it.
        AppTestSupport.launch(InitActivity.class);
        // Sending the log is asynchronous, so the test polls until the log is empty.
        waitUntil("error log sent", () -> TextUtils.isEmpty(AppConfig.getErrorLog()));
    }
}
