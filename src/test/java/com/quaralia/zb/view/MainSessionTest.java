/*
 * Robolectric tests of how MainActivity treats an existing session: a user the server has disabled
 * is shown a message and logged out, and a valid user stays logged in until the stored refresh
 * token is refused. loggedInAs fetches a real token through the SSO plugin and stores user info
 * and the login flag. main() opens the screen. confirmLogout waits for the message dialog, checks
 * the flag is already cleared, confirms it and follows the started screens back to InitActivity.
 */
package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.quaralia.app.AppTestSupport;
import com.quaralia.core.config.AppConfig;
import com.quaralia.plugin.manager.PluginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainSessionTest {

    @Before
    public void startServer() {
        AppTestSupport.server();
    }

    private static com.quaralia.core.util.common.AppConfig session() {
        return com.quaralia.core.util.common.AppConfig.getInstance();
    }

    /**
     * A session as login leaves it (sso token, user info, login flag), for a user the server may
     * since have disabled.
     */
    private static void loggedInAs(String loginid, String pwd, String userguid) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("method", "getToken");
        params.put("loginid", loginid);
        params.put("password", pwd);
        // The callback is null, so there is nothing to wait on; the session token is polled until
        // the plugin call has stored it.
        PluginManager.getInstance().invoke(RuntimeEnvironment.getApplication(), "sso.provider.serverOperation", params, null);
        waitUntil("token", () -> !TextUtils.isEmpty(session().getToken()));
        session().setUserInfo("{\"loginid\":\"" + loginid + "\",\"userguid\":\"" + userguid + "\",\"displayname\":\"x\"}");
        session().setLogin(true);
    }

    /** Main as the launch route opens it (not right after login). */
    private static ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromLogin", 0)).setup();
    }

    private static AlertDialog dialogSaying(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // Only dialogs still showing count, and the message must equal the text exactly; the
            // cast expects a matching dialog to be an AlertDialog.
            if (dialog.isShowing() && message != null && text.contentEquals(message.getText())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The user's token is dropped; calls still running may take an app token after that. */
    private static void confirmLogout(String text, String userToken) throws Exception {
        waitUntil("dialog " + text, () -> dialogSaying(text) != null);
        assertFalse(session().isLogin());
        dialogSaying(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ten milliseconds let the logout work started by the click run before the token and the
        // started screens are checked.
        advance(10);
        assertNotEquals(userToken, session().getToken());
        Intent next = nextStarted();
        // Starts of other screens are drained until InitActivity turns up or none remain, and null
        // at the end means it never started.
        while (next != null && !InitActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        assertTrue("back to the launch screen", next != null);
    }

    @Test
    public void disabledUserIsToldAndLoggedOut() throws Exception {
        loggedInAs("lisi", "Ls@123456", "u-0002");
        String token = session().getToken();
        MainActivity main = main().get();
        confirmLogout("用户已被禁用", token);
        assertTrue(main.isFinishing());
    }

    @Test
    public void validUserStaysUntilTheRefreshTokenIsRefused() throws Exception {
        loggedInAs("zhangsan", "Zs@123456", "u-0001");
        String token = session().getToken();
        ActivityController<MainActivity> main = main();
        // Main refreshes the user's token on start, and a changed token is the sign that this has
        // happened.
        waitUntil("token refreshed", () -> !token.equals(session().getToken()));
        // 600 ms more with the flag still set and no disabled message shows that a valid user is
        // not logged out.
        advance(600);
        assertTrue(session().isLogin());
        assertNull(dialogSaying("用户已被禁用"));

        String refreshed = session().getToken();
        // With the stored refresh token overwritten, pause and resume make Main refresh again, and
        // that refresh must now end in the expired-login message.
        AppConfig.setConfigValue("sso_refresh_token", "revoked");
        main.pause().resume();
        confirmLogout("登录已过期，请重新登录", refreshed);
    }
}
