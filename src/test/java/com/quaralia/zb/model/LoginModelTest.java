/*
 * Checks that a login fails when the server accepts the password but checkUser refuses the user.
 * The server's own refusal text is shown to the user, and the user is not marked as logged in. The
 * flow runs from the login form to the local test server and back.
 */
package com.quaralia.zb.model;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;
import com.quaralia.zb.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginModelTest {

    /** The password is right, but checkUser answers code 1002 inside a successful envelope. */
    @Test
    public void checkUserRefusalCodeFailsTheLoginWithTheServerText() throws Exception {
        AppTestSupport.server();
        // The agreement flag is stored before the activity is built.
        AppConfig.setConfigValue("secretagree", "1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_loginid)).setText("lisi");
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("Ls@123456");
        // The login goes out over the network, so the test waits for the resulting toast instead
        // of checking at once.
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil("refusal", () -> ShadowToast.shownToastCount() == 1);
        assertEquals("用户已被禁用", ShadowToast.getTextOfLatestToast());
        // The scheduler is moved on first, so any delayed steps after the toast have run before
        // the login flag is read.
        advance(1000);
        // The fully qualified name refers to the AppConfig in the util package, which holds the
        // login flag. It is a different class from the imported AppConfig.
        assertFalse(com.quaralia.core.util.common.AppConfig.getInstance().isLogin());
    }
}
