/*
 * Runs the gesture and fingerprint locks end to end: a lock is switched on from the security
 * settings, its lock screen's result is handed back, and then a launch through InitActivity must
 * route to that lock screen and from there to MainActivity. switchOn stores the settings activity
 * and its request in the fields, and finishSetting reads them, so the two must be called in that
 * order within a test. Each test starts from a logged-in session set up by loggedIn. The last case
 * has five wrong patterns drop the lock and the login, so a relaunch routes to LoginActivity.
 */
package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockfinger.util.FingerprintConfig;
import com.quaralia.ui.component.lockpattern.activity.CreateGestureActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.util.GestureConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    @Before
    public void loggedIn() {
        AppTestSupport.server();
        // The session as a finished login leaves it (login itself is LoginTest's job).
        com.quaralia.core.util.common.AppConfig.getInstance().setUserInfo("{\"loginid\":\"zhangsan\"}");
        com.quaralia.core.util.common.AppConfig.getInstance().setLogin(true);
    }

    /** Draws the cells (0..8, row by row) on the screen's pattern pad with one finger. */
    public static void draw(Activity activity, int... cells) {
        // The pad is looked up by an id from the UI library's R, not the app's R.
        View pad = activity.findViewById(com.quaralia.ui.R.id.frm_gesture_view);
        for (int i = 0; i < cells.length; i++) {
            // A cell maps to the centre of its ninth of the pad: column cell % 3, row cell / 3
            // (integer division). For cell 5 on a 300 by 300 pad that is column 2 and row 1, so x
            // = 2.5 * 100 = 250 and y = 1.5 * 100 = 150. A pad with zero size puts every point at
            // (0, 0).
            float x = (cells[i] % 3 + 0.5f) * pad.getWidth() / 3f;
            float y = (cells[i] / 3 + 0.5f) * pad.getHeight() / 3f;
            // The first cell is sent as DOWN and every later one as MOVE, all with time 0. A
            // single cell gives DOWN then UP at the same point, and an empty cell list sends
            // nothing.
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /**
     * Both fields are set by switchOn and read by finishSetting and stay null until switchOn runs.
     */
    private SecuritySettingActivity settings;
    private Intent request;

    /** Taps a lock's switch in the security settings, which opens the lock's own screen for a result. */
    private Activity switchOn(int switchId, Class<? extends Activity> lockScreen) {
        settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        settings.findViewById(switchId).performClick();
        // Throws a NullPointerException if the tap started nothing for a result, for example when
        // the other lock is already on.
        request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(lockScreen.getName(), request.getComponent().getClassName());
        // The lock screen is built with the very intent the settings sent, so it sees whatever
        // extras the settings put in it.
        return Robolectric.buildActivity(lockScreen, request).setup().get();
    }

    /** Hands the lock screen's result back to the settings. */
    private void finishSetting(Activity lock) {
        assertTrue(lock.isFinishing());
        // The result is passed back with the lock's result code and no data, so the settings can
        // only go by the code. The lock must already be finishing, which is asserted first.
        shadowOf(settings).receiveResult(request, shadowOf(lock).getResultCode(), null);
        // Drains every started intent so that the nextStarted call in launch sees only what the
        // launch itself starts.
        while (nextStarted() != null) {
            // forget what the settings started
        }
    }

    /** Launches the app from the launcher and returns the screen it routes to after the splash. */
    private Intent launch() throws Exception {
        AppTestSupport.launch(InitActivity.class);
        waitUntil("app config stored", () -> !TextUtils.isEmpty(AppConfig.getConfigValue("h5-todo-url")));
        advance(3000);
        return nextStarted();
    }

    @Test
    public void gestureSetInTheSettingsUnlocksTheNextLaunch() throws Exception {
        Activity create = switchOn(R.id.tb_lockpattern_btn, CreateGestureActivity.class);
        // The same five cells are drawn twice before finishSetting requires the create screen to
        // be finishing.
        draw(create, 0, 1, 2, 5, 8);
        draw(create, 0, 1, 2, 5, 8);
        finishSetting(create);
        assertTrue(GestureConfig.isGestureOpen());

        Intent unlock = launch();
        assertEquals(GestureLoginActivity.class.getName(), unlock.getComponent().getClassName());
        // The unlock screen is built from the intent the launch routed to, so it gets the same
        // extras.
        Activity gesture = Robolectric.buildActivity(GestureLoginActivity.class, unlock).setup().get();
        draw(gesture, 0, 1, 2, 5, 8);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(gesture.isFinishing());
    }

    @Test
    public void fingerprintSetInTheSettingsUnlocksTheNextLaunch() throws Exception {
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // One enrolled fingerprint means the switch opens FingerLoginActivity for a result rather
        // than the enrol dialog seen in SettingsRulesTest.
        sensor.setDefaultFingerprints(1);
        Activity verify = switchOn(R.id.tb_lockfinger_btn, FingerLoginActivity.class);
        // The sensor reports a successful match to whatever authentication the verify screen
        // started.
        sensor.authenticationSucceeds();
        finishSetting(verify);
        assertTrue(FingerprintConfig.isFingerOpen());

        Intent unlock = launch();
        assertEquals(FingerLoginActivity.class.getName(), unlock.getComponent().getClassName());
        // The controller is not kept; only the intent started after the next match is checked.
        Robolectric.buildActivity(FingerLoginActivity.class, unlock).setup();
        sensor.authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void fiveWrongPatternsDropTheLockAndLogOutToThePasswordLogin() throws Exception {
        // The lock is switched on through the config, not through the settings. The saved cells 0,
        // 1, 2, 5, 8 differ from the wrong ones drawn below: 0, 3, 6, 7, 8, the left column and
        // the bottom row.
        GestureConfig.savePattern(java.util.Arrays.asList(0, 1, 2, 5, 8));
        GestureConfig.openGesture();
        Activity gesture = Robolectric.buildActivity(GestureLoginActivity.class, launch()).setup().get();
        // The count of tries left goes 4, 3, 2, 1: after the first wrong pattern the tip reports 4
        // left, so the fifth wrong pattern below is the one that locks.
        for (int left = 4; left > 0; left--) {
            draw(gesture, 0, 3, 6, 7, 8);
            assertEquals(gesture.getString(com.quaralia.ui.R.string.frm_gesture_wrong, left),
                    ((TextView) gesture.findViewById(com.quaralia.ui.R.id.frm_gesture_tip)).getText().toString());
        }
        draw(gesture, 0, 3, 6, 7, 8);
        // The fifth miss must show the locked toast, switch the gesture lock off and clear the
        // login flag of the core AppConfig.
        assertEquals(gesture.getString(com.quaralia.ui.R.string.frm_gesture_locked), ShadowToast.getTextOfLatestToast());
        assertFalse(GestureConfig.isGestureOpen());
        assertFalse(com.quaralia.core.util.common.AppConfig.getInstance().isLogin());

        // The app starts again from its launcher screen, which now routes to the password login.
        Intent restart = nextStarted();
        assertEquals(InitActivity.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildActivity(InitActivity.class, restart).setup();
        waitUntil("app token", () -> !TextUtils.isEmpty(com.quaralia.core.util.common.AppConfig.getInstance().getToken()));
        advance(3000);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
