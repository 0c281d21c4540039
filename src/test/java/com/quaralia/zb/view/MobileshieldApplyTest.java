/*
 * Drives the certificate application from the Home grid, through its start screen and the SMS code
 * screen, to the face check, using Robolectric screens against the server from AppTestSupport.
 * Before each test, a session token is fetched through the single-sign-on plugin, and a user whose
 * mobile is MOBILE is stored. smsScreen then walks the screens in a fixed order and keeps the SMS
 * screen's controller in smsController, so a test can destroy that screen later. Dialog text,
 * started intents and toasts are read from Robolectric shadows. The server is asked which SMS code
 * it sent, so a test can type either the right code or a wrong one.
 */
package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.server;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.util.PreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The certificate module of the Home grid, its start screen, the SMS code and the face check,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileshieldApplyTest {
    /**
     * Mobile number stored in the user info. The SMS screen must show it masked, and the server's
     * sent code is looked up by it.
     */
    private static final String MOBILE = "13800000001";

    @Before
    public void loggedInAsZhangsan() throws Exception {
        server();
        // This is the session singleton from core.util.common, not the imported AppConfig from
        // core.config, which smsScreen reads configuration values from.
        com.quaralia.core.util.common.AppConfig session = com.quaralia.core.util.common.AppConfig.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("method", "getToken");
        params.put("loginid", "zhangsan");
        params.put("password", "Zs@123456");
        // The token request has a null callback, so its result is seen only through the session;
        // hence the wait below.
        PluginManager.getInstance().invoke(RuntimeEnvironment.getApplication(), "sso.provider.serverOperation", params, null);
        waitUntil("token", () -> !TextUtils.isEmpty(session.getToken()));
        // The user info is set by hand after the token arrives. Its mobile field is what the SMS
        // screen masks and what the code is later looked up by.
        session.setUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"u-0001\",\"displayname\":\"张三\",\"mobile\":\"" + MOBILE + "\"}");
        session.setLogin(true);
    }

    /**
     * Returns the text of the message view in the latest dialog, or null when there is no dialog
     * or it has no such view. The refusal dialogs in these tests carry an empty message.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The face check the screen started for its result, or null (other screens started are passed over). */
    private static Intent faceCheck(Activity screen) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        // Each call drains one recorded start. Starts passed over here are gone for later checks,
        // and a second call after a match finds nothing.
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
            if (PreviewActivity.class.getName().equals(next.intent.getComponent() == null ? null : next.intent.getComponent().getClassName())) {
                // The face check must be started with request code 1001; any other code fails the
                // test here.
                assertEquals(1001, next.requestCode);
                return next.intent;
            }
        }
        return null;
    }

    /**
     * Set by smsScreen so that a test can destroy the SMS screen once it is done with it.
     */
    private org.robolectric.android.controller.ActivityController<MobileshieldSMSCodeActivity> smsController;

    /** From the Home grid to the SMS code screen: the code goes to the user's mobile, masked on screen. */
    private MobileshieldSMSCodeActivity smsScreen() throws Exception {
        AppTestSupport.launch(InitActivity.class);
        // Waits until the launch screen's config request has stored the shield interface URL.
        waitUntil("app config stored", () -> !TextUtils.isEmpty(AppConfig.getConfigValue("shield-interface-url")));
        // Moves the clock three seconds so that delayed work from the launch screen runs before
        // Home is built.
        AppTestSupport.advance(3000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainTabs.started(MainActivity.class)).setup().get();
        // The module label is found by its text, and the click is made on its parent view rather
        // than on the label itself.
        waitUntil("certificate module on Home", () -> MainTabs.find(main.getWindow().getDecorView(), "证书申请") != null);
        ((View) MainTabs.find(main.getWindow().getDecorView(), "证书申请").getParent()).performClick();

        Activity start = Robolectric.buildActivity(MobileshieldStartApplyActivity.class, MainTabs.started(MobileshieldStartApplyActivity.class)).setup().get();
        start.findViewById(R.id.bt_startapply).performClick();
        // The start button opens a confirm dialog. Its confirm button must be clicked before the
        // start screen finishes.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertTrue(start.isFinishing());

        smsController = Robolectric.buildActivity(MobileshieldSMSCodeActivity.class, MainTabs.started(MobileshieldSMSCodeActivity.class)).setup();
        MobileshieldSMSCodeActivity sms = smsController.get();
        // Example: 13800000001 keeps 138 and 0001, and its four middle digits are masked.
        assertEquals("138****0001", ((TextView) sms.findViewById(R.id.tv_no)).getText().toString());
        // Opening the screen sends the code; the wait ends once the server has a code recorded for
        // MOBILE.
        waitUntil("SMS code sent", () -> server().smsCode(MOBILE) != null);
        return sms;
    }

    @Test
    public void faceEngineWithoutLicenceEndsTheApplication() throws Exception {
        // Camera and phone state are granted before the screen opens. This takes the path where
        // the face engine is activated at once, unlike the next test, where the permission request
        // is answered with a refusal.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        MobileshieldSMSCodeActivity sms = smsScreen();
        waitUntil("activation refused", sms::isFinishing);
        // The refusal shows a dialog whose message is empty.
        assertEquals("", dialogMessage());
        // The code's countdown ends with the screen.
        smsController.destroy();
        // Advances past a countdown tick after the destroy; the test passes only if nothing
        // scheduled earlier fails then.
        AppTestSupport.advance(1000);
    }

    @Test
    public void theSmsCodeLeadsToTheFaceCheckAndAWrongOneDoesNot() throws Exception {
        MobileshieldSMSCodeActivity sms = smsScreen();
        // No second code while the first one's countdown runs.
        assertFalse(sms.findViewById(R.id.btn_resend).isEnabled());
        // The user refuses the camera: the face engine is not activated, the code can still be checked.
        assertEquals(1, shadowOf(sms).getNextStartedActivityForResult().requestCode);
        // Both permissions are answered as denied, which must end in the permission denied toast.
        sms.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("permission denied!", ShadowToast.getTextOfLatestToast());

        EditText code = sms.findViewById(R.id.et_identifyingcode);
        // Picks a code that surely differs from the sent one: if the server sent 000000, the test
        // types 111111; otherwise it types 000000.
        code.setText("000000".equals(server().smsCode(MOBILE)) ? "111111" : "000000");
        sms.findViewById(R.id.btn_confirm).performClick();
        // A wrong code yields a dialog with an empty message, and no face check is started.
        waitUntil("refusal", () -> "".equals(dialogMessage()));
        assertNull(faceCheck(sms));

        AppTestSupport.advance(1000); // the buttons drop a second tap that comes at once
        // The right code, read back from the server by MOBILE.
        code.setText(server().smsCode(MOBILE));
        sms.findViewById(R.id.btn_confirm).performClick();
        // One-element array, so the lambda can hand the found intent out.
        Intent[] face = new Intent[1];
        waitUntil("face check", () -> (face[0] = faceCheck(sms)) != null);

        // The face check cannot start its engine without a licence, so it answers "cancelled".
        Activity preview = Robolectric.buildActivity(PreviewActivity.class, face[0]).setup().get();
        assertTrue(preview.isFinishing());
        // The face check answers cancelled. That result is passed back to the SMS screen by hand,
        // and the SMS screen then finishes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        shadowOf(sms).receiveResult(face[0], Activity.RESULT_CANCELED, null);
        assertTrue(sms.isFinishing());
    }
}
