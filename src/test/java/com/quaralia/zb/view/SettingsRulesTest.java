/*
 * Robolectric checks of three rules of the settings screens, each putting files, lock state or a
 * session in place before the screen it exercises is built. The cache case puts a known number of
 * bytes in two folders and expects their sum in one tip. It then expects the two sizes separately
 * in the confirm prompt and zero in both folders after the positive button. The lock case changes
 * the process-wide GestureConfig and FingerprintConfig state between taps, so the order of its
 * steps is the scenario itself. The feedback case reaches FeedbackActivity through a page's script
 * bridge and expects whitespace-only text to be refused before real text is sent.
 */
package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.H5Page;
import com.quaralia.app.R;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.ui.component.lockfinger.util.FingerprintConfig;
import com.quaralia.ui.component.lockpattern.util.GestureConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    /**
     * Makes a file of the given number of zero bytes, creating its folders first. The result of
     * mkdirs is ignored, so a folder that already exists is fine; a folder that cannot be made
     * shows up as an exception from FileOutputStream.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void cacheSizeIsShownAskedAboutAndClearedToNothing() throws Exception {
        // The disk cache folder of the ImageLoader singleton gets 3000 bytes, and the external
        // cache dir gets 1500 under web/page, so the expected total below is 3000 + 1500 = 4500.
        File images = ImageLoader.getInstance().getDiskCache().getDirectory();
        write(new File(images, "avatar"), 3000);
        write(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "web/page"), 1500);
        // Built only after both files exist, because the tip is asserted straight after setup with
        // no wait in between.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String clear = settings.getString(R.string.set_clear_cache);
        // The tip view is found by a tag made of the row's title string followed by "_tip".
        TextView tip = settings.getWindow().getDecorView().findViewWithTag(clear + "_tip");
        assertEquals(FileOpenUtil.formatSize(4500), tip.getText().toString());

        MeRoute.tapRow(settings, clear);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt is formatted with the image cache size first (3000) and the external cache
        // size second (1500), so the screen must measure the two folders separately and pass them
        // in this order.
        assertEquals(String.format(settings.getString(R.string.set_clear_cache_prompt), FileOpenUtil.formatSize(3000), FileOpenUtil.formatSize(1500)),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(10);
        assertEquals(settings.getString(R.string.set_clear_cache_success), ShadowToast.getTextOfLatestToast());
        // Only the summed size of the two folders is checked, not whether the folders themselves
        // still exist.
        assertEquals(0, FileOpenUtil.getFolderSize(images) + FileOpenUtil.getFolderSize(settings.getExternalCacheDir()));
        // The tip reference found before clearing is reused, so this passes only if the text of
        // that same view is updated.
        assertEquals(FileOpenUtil.formatSize(0), tip.getText().toString());

        // With an IM plugin present, its chat settings are one row away.
        MeRoute.tapRow(settings, settings.getString(R.string.set_im_chat));
        Intent im = nextStarted();
        // The title extra is compared with a fixed literal rather than a resource string.
        assertEquals("聊天设置", im.getStringExtra("title"));
    }

    @Test
    public void gestureAndFingerprintLocksExcludeEachOtherAndAFingerMustBeEnrolled() {
        // The sensor reports hardware but no fingerprints are registered, which is what leads to
        // the enrol dialog further down once the gesture lock is off.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // The pattern is saved and the gesture lock opened before the activity is built, so the
        // screen starts with the gesture lock on; this is why the reset row is expected to be
        // visible.
        GestureConfig.savePattern(Arrays.asList(0, 1, 2, 5, 8));
        GestureConfig.openGesture();
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_resetlockpattern).getVisibility());
        // The face-login plugin is present, so its row shows, switched off.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_facelogin).getVisibility());
        assertFalse(((android.widget.Checkable) settings.findViewById(R.id.tb_facelogin)).isChecked());
        // With the gesture lock on, the fingerprint switch is refused with a toast and starts
        // nothing for a result, and the finger flag stays off.
        settings.findViewById(R.id.tb_lockfinger_btn).performClick();
        assertEquals(settings.getString(R.string.set_toast_lockpattern_close), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        assertFalse(FingerprintConfig.isFingerOpen());

        // No finger enrolled: the switch sends the user to the system settings instead.
        GestureConfig.closeGesture();
        // Now the gesture lock is off and the hardware is present but no fingerprints are
        // enrolled, so the same switch shows a dialog instead.
        settings.findViewById(R.id.tb_lockfinger_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.set_text_lockfinger_remind1), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(10);
        // The positive button leads to an activity started for a result with the system settings
        // action.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());

        // The finger flag is set through the config rather than through the screen. The pattern
        // switch must then be refused in the same way, with the mirror-image toast.
        FingerprintConfig.openFinger();
        settings.findViewById(R.id.tb_lockpattern_btn).performClick();
        assertEquals(settings.getString(R.string.set_toast_lockfinger_close), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        assertFalse(GestureConfig.isGestureOpen());
    }

    @Test
    public void feedbackIsRefusedEmptyThenSentAndTheScreenCloses() throws Exception {
        MeRoute.session("zhangsan", "Zs@123456");
        // A page of the app asks for the native feedback screen.
        H5Page.of(H5Page.loader("www/feedback.html").fragment).call("ztbejsapi", "goFeedbackActivity", "{}");
        // The test relies on the bridge call above having asked for this screen before
        // MeRoute.start hands it back.
        FeedbackActivity feedback = MeRoute.start(FeedbackActivity.class);
        EditText text = feedback.findViewById(R.id.et);
        // Text made only of spaces is expected to count as empty: the same toast is shown and the
        // screen stays open.
        text.setText("   ");
        // The send action is the first element of nbRight in the holder returned by
        // getNbViewHolder.
        feedback.getNbViewHolder().nbRight[0].performClick();
        assertEquals(feedback.getString(R.string.feedback_is_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        text.setText("开标记录页面希望能按时间排序");
        feedback.getNbViewHolder().nbRight[0].performClick();
        // The screen is expected to close only once sending is done, so isFinishing serves as the
        // condition to wait on; the thanks toast is read only after that.
        waitUntil("feedback sent", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
    }
}
