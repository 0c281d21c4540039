/*
 * Robolectric tests of LoginActivity run against the test server, covering the agreement dialog,
 * the input checks, a successful login and the per-account lock after repeated failures. Each test
 * builds the screen with open() and drives it through login(), which only fills the two fields and
 * clicks. It then waits for the asynchronous result through toasts, dialogs, the session login
 * flag or stored config values. Setting "secretagree" to "1" first skips the agreement dialog, as
 * the first test shows.
 */
package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import android.widget.EditText;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;
import com.quaralia.zb.widget.dialog.SecretDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void startServer() {
        AppTestSupport.server();
    }

    /**
     * setup() runs the whole create-start-resume lifecycle, so the agreement dialog is already
     * shown when this returns.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * This returns right after the click, and callers wait for whatever the request changes.
     */
    private void login(LoginActivity activity, String loginid, String pwd) {
        ((EditText) activity.findViewById(R.id.et_loginid)).setText(loginid);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void theAgreementIsAskedUntilAccepted() {
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SecretDialog && dialog.isShowing());
        dialog.findViewById(R.id.bt_commit).performClick();
        assertEquals("1", AppConfig.getConfigValue("secretagree"));

        // Resetting clears the recorded dialogs, so the null check below proves the second open
        // showed none.
        ShadowDialog.reset();
        open();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void declineClosesTheLoginScreen() {
        LoginActivity activity = open();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountAndPasswordLogInAndOpenMain() throws Exception {
        AppConfig.setConfigValue("secretagree", "1");
        LoginActivity activity = open();
        // The id is padded and mixed-case; the check below expects the session to hold it trimmed
        // and lower-cased as "zhangsan".
        login(activity, " ZhangSan ", "Zs@123456");
        waitUntil("main opened", () -> com.quaralia.core.util.common.AppConfig.getInstance().isLogin());
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("zhangsan", com.quaralia.core.util.common.AppConfig.getInstance().getUserInfo().optString("loginid"));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        AppConfig.setConfigValue("secretagree", "1");
        LoginActivity activity = open();
        login(activity, "", "x");
        assertEquals(activity.getString(R.string.login_id_empty), ShadowToast.getTextOfLatestToast());
        login(activity, "zhangsan", "  ");
        assertEquals(activity.getString(R.string.login_pwd_empty), ShadowToast.getTextOfLatestToast());
        // Exactly two toasts appear: each blank field gave one message and no further toast
        // arrived.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheFifthFailureLocksTheAccount() throws Exception {
        AppConfig.setConfigValue("secretagree", "1");
        LoginActivity activity = open();
        for (int i = 1; i <= 4; i++) {
            final int count = i;
            login(activity, "zhangsan", "wrong");
            // Responses arrive asynchronously, so each round waits for its own toast count of 1,
            // 2, 3, then 4.
            waitUntil("failure " + i, () -> ShadowToast.shownToastCount() == count);
            assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        }
        login(activity, "zhangsan", "wrong");
        // The fifth failure shows an AlertDialog titled with login_more_fail instead of a toast,
        // so the count stays at 4.
        waitUntil("lock dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString()
                .equals(activity.getString(R.string.login_more_fail)));
        assertEquals(4, ShadowToast.shownToastCount());

        // Locked: even the right password sends nothing for 600 s.
        login(activity, "zhangsan", "Zs@123456");
        // One second leaves a request time to finish, and the flag still being false shows the
        // correct password did not log in while locked.
        AppTestSupport.advance(1000);
        assertFalse(com.quaralia.core.util.common.AppConfig.getInstance().isLogin());
        // The lock entry is kept per login id under "lock_" plus the id, and after the fifth
        // failure it ends in "+0".
        assertTrue(AppConfig.getConfigValue("lock_zhangsan").endsWith("+0"));
    }

    @Test
    public void anotherAccountsLockDoesNotLockThisOne() throws Exception {
        AppConfig.setConfigValue("secretagree", "1");
        LoginActivity activity = open();
        for (int i = 1; i <= 5; i++) {
            // i % 5 gives the expected suffix: failures 1 to 4 end the entry in "+1" to "+4", and
            // the fifth wraps to "+0", as in the test above.
            final String count = "+" + i % 5;
            login(activity, "zhangsan1", "wrong");
            waitUntil("failure " + i, () -> String.valueOf(AppConfig.getConfigValue("lock_zhangsan1")).endsWith(count));
        }
        // zhangsan1 is now locked, but its entry is "lock_zhangsan1", so zhangsan still logs in.
        login(activity, "zhangsan", "Zs@123456");
        waitUntil("logged in", () -> com.quaralia.core.util.common.AppConfig.getInstance().isLogin());
    }
}
