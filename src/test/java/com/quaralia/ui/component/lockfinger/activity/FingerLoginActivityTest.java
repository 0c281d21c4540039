/*
 * Checks how many failed fingerprint reads the unlock screen allows and what happens at the limit.
 * The same screen behaves differently depending on how it was opened. Opened with a "next" screen
 * to go on to, it logs the user out. Opened without one, it only gives up and cancels. The shadow
 * fingerprint manager feeds the failures that drive both cases.
 */
package com.quaralia.ui.component.lockfinger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FingerLoginActivityTest {

    /**
     * The Robolectric shadow of the app's FingerprintManager lets the test report failed reads to
     * the screen.
     */
    private final ShadowFingerprintManager sensor = Shadow.extract(
            RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));

    /**
     * Each of the first four failures shows the remaining attempts, 4, 3, 2 and then 1. The fifth
     * failure closes the screen.
     */
    private void failFiveTimes(Activity finger) {
        for (int left = 4; left > 0; left--) {
            sensor.authenticationFails();
            assertEquals(finger.getString(R.string.frm_finger_wrong, left),
                    ((TextView) finger.findViewById(R.id.frm_finger_tip)).getText().toString());
        }
        sensor.authenticationFails();
        assertTrue(finger.isFinishing());
    }

    @Test
    public void fiveFailedPrintsLogOutAtLaunchButOnlyGiveUpInTheSettings() {
        AppConfig.getInstance().setLogin(true);
        // The "next" extra marks the unlock screen shown at launch, so five failures log out and
        // show the re-login toast.
        Intent unlock = new Intent(RuntimeEnvironment.getApplication(), FingerLoginActivity.class)
                .putExtra("next", "com.quaralia.zb.view.MainActivity");
        failFiveTimes(Robolectric.buildActivity(FingerLoginActivity.class, unlock).setup().get());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.frm_finger_relogin), ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.getInstance().isLogin());

        AppConfig.getInstance().setLogin(true);
        // Without "next", the screen is only a check, so five failures leave the login in place
        // and return RESULT_CANCELED.
        Activity verify = Robolectric.buildActivity(FingerLoginActivity.class).setup().get();
        failFiveTimes(verify);
        assertEquals(verify.getString(R.string.frm_finger_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(AppConfig.getInstance().isLogin());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(verify).getResultCode());
    }
}
