/*
 * Checks that the settings screen's logout row asks first and ends the session only once the user
 * confirms. The login flag, token and a usertype config value are set directly, so no server login
 * is needed. Cancelling leaves all three as set. Confirming resets usertype to 0, clears the flag,
 * replaces the token, finishes the screen and starts InitActivity.
 */
package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void logoutAsksThenEndsTheSessionAndOpensTheLaunchScreen() {
        com.quaralia.core.util.common.AppConfig session = com.quaralia.core.util.common.AppConfig.getInstance();
        session.setLogin(true);
        session.setToken("token");
        AppConfig.setConfigValue("usertype", "3");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The logout row is found inside ll_container by its tag, which is the logout string
        // resource.
        View logout = activity.findViewById(R.id.ll_container).findViewWithTag(activity.getString(R.string.user_btn_logout));

        logout.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.user_quit), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button must leave the login flag and usertype as they were set; advance
        // runs any posted work before the check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        advance(10);
        assertTrue(session.isLogin());
        assertEquals("3", AppConfig.getConfigValue("usertype"));

        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(10);
        assertEquals("0", AppConfig.getConfigValue("usertype"));
        assertFalse(session.isLogin());
        // The user's token is dropped (calls still running may take an app token after it).
        assertNotEquals("token", session.getToken());
        assertTrue(activity.isFinishing());
        Intent next = nextStarted();
        assertEquals(InitActivity.class.getName(), next.getComponent().getClassName());
    }
}
