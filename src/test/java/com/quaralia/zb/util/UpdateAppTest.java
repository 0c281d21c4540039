/*
 * Drives the app update check from the About and Login screens against the local server, whose
 * update dialog offers version 1.0.6. A test triggers the check, waits for the dialog or toast,
 * then follows the download path: the positive button saves the apk as 1.0.6.apk in the download
 * dir, and an ACTION_VIEW intent with the package-archive type opens it. Free space is registered
 * with ShadowStatFs before any download button is pressed. A dialog's cancelable flag tells an
 * optional update from a forced one.
 */
package com.quaralia.zb.util;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.R;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.ui.widget.dialog.progress.ProgressDialog;
import com.quaralia.zb.bean.UpdateBean;
import com.quaralia.zb.view.AboutActivity;
import com.quaralia.zb.view.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {

    @Before
    public void startServer() {
        AppTestSupport.server();
    }

    /**
     * Reads the text of a TextView inside the dialog by id, such as the title or message.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionIsOfferedAndItsApkDownloadedAndOpened() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.rl_update).performClick();
        waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.about_hasnew) + ":V1.0.6", text(dialog, R.id.alertTitle));
        assertEquals("1. 优化考勤签到\n2. 修复已知问题", text(dialog, android.R.id.message));
        // An optional update can be dismissed, unlike the forced one in the next test.
        assertTrue(shadowOf(dialog).isCancelable());

        // The device has room for the download (Robolectric reports no free space by default).
        ShadowStatFs.registerStats(StorageUtil.getDownloadDir(), 1000, 1000, 1000);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected file is named after the offered version plus ".apk".
        File apk = new File(StorageUtil.getDownloadDir() + "1.0.6.apk");
        Intent[] opened = new Intent[1];
        // The assignment inside the lambda keeps the started intent for the checks that follow.
        waitUntil("apk opened", () -> (opened[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("application/vnd.android.package-archive", opened[0].getType());
        // The length is compared with the server's source file, so a partial download fails here.
        assertEquals(new File("stubs/data/www/files/zb-1.0.6.apk").length(), apk.length());
    }

    @Test
    public void sameVersionIsReportedAndAForcedUpdateCannotBeDismissed() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The installed versionName is set to the offered version, so the check reports no update
        // with a toast instead of a dialog.
        shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionName = "1.0.6";
        about.findViewById(R.id.rl_update).performClick();
        waitUntil("no-update toast", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(about.getString(R.string.about_noupdate), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        UpdateBean forced = new UpdateBean();
        forced.versionname = "2.0.0";
        forced.must = 1;
        // setUpdateInfo followed by updateOrNot skips the server; must = 1 makes the dialog
        // impossible to dismiss.
        UpdateApp updateApp = new UpdateApp(about.pageControl);
        updateApp.setUpdateInfo(forced);
        updateApp.updateOrNot();
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    /** The login screen as the launcher opens it for a user who is not logged in: it checks for an update. */
    private static AlertDialog updatePromptOnLogin() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("needCheckUpdate", true);
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        AlertDialog[] prompt = new AlertDialog[1];
        waitUntil("update prompt", () -> {
            // The last AlertDialog among all shown dialogs is taken, so a later dialog of another
            // kind does not hide the prompt.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog) {
                    prompt[0] = (AlertDialog) dialog;
                }
            }
            return prompt[0] != null;
        });
        // Registered once the prompt is up and before any button is pressed, so a download started
        // from it finds room.
        ShadowStatFs.registerStats(StorageUtil.getDownloadDir(), 1000, 1000, 1000);
        return prompt[0];
    }

    @Test
    public void anUpdateOfOver1KbDownloadsWithItsProgressShown() throws Exception {
        updatePromptOnLogin().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("apk opened", () -> {
            Intent started = nextStarted();
            return started != null && Intent.ACTION_VIEW.equals(started.getAction());
        });
        // At this point the latest dialog is the download progress, which must have reached 100.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The apk served is over 1 KB, the size this test names.
        assertTrue(new File(StorageUtil.getDownloadDir() + "1.0.6.apk").length() > 1024);
        assertEquals(100, progress.getProgress());
    }

    @Test
    public void backOnTheUpdatePromptStartsNoDownload() throws Exception {
        AlertDialog prompt = updatePromptOnLogin();
        // Back dismisses the prompt; advancing, sleeping and advancing again gives both the main
        // looper and any background work a chance to run, so a missing file shows no download
        // began.
        prompt.onBackPressed();
        advance(1000);
        Thread.sleep(500);
        advance(1000);
        assertFalse(prompt.isShowing());
        // No other dialog, such as a progress dialog, appeared after the prompt.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertFalse(new File(StorageUtil.getDownloadDir() + "1.0.6.apk").exists());
    }
}
