/*
 * Robolectric tests of the project login screen reached from Settings. open follows the settings
 * entry and picks a tab, login fills both fields and presses the button, and loginAs runs the
 * whole route from launch to the main screen. The tests check the user type and app guid each tab
 * stores, that empty fields are refused with toasts, and that destroying the screen ends a running
 * login without logging in.
 */
package com.quaralia.app.project.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;
import com.quaralia.zb.view.InitActivity;
import com.quaralia.zb.view.MainActivity;
import com.quaralia.zb.view.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CZLoginTest {

    @Before
    public void startServer() {
        // Every test needs the test server in place before any screen is built.
        AppTestSupport.server();
    }

    /** Settings (not logged in) -> "立即登录" -> the project login screen with tab (0-based) chosen. */
    private CZLoginActivity open(int tab) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_container).findViewWithTag("立即登录").performClick();
        Intent intent = nextStarted();
        CZLoginActivity activity = Robolectric.buildActivity(CZLoginActivity.class, intent).setup().get();
        // Time is moved on after each step so posted work, such as the tab switch, has run before
        // the next step.
        advance(600);
        // The tab strip's first child holds one view per tab, so the child at index tab is that
        // tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabLayout)).getChildAt(0);
        tabs.getChildAt(tab).performClick();
        advance(600);
        return activity;
    }

    private void login(CZLoginActivity activity, String loginid, String pwd) {
        ((EditText) activity.findViewById(R.id.et_loginid)).setText(loginid);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
        activity.findViewById(R.id.btn_login).performClick();
        // The short advance only lets the click's work begin; callers that expect a login wait for
        // it themselves.
        advance(10);
    }

    private void loginAs(int tab, String loginid, String pwd) throws Exception {
        // The route starts at launch, which stores the app config (with the OAuth client id).
        AppTestSupport.launch(InitActivity.class);
        // open must not run before this value is non-empty.
        waitUntil("app config stored", () -> !TextUtils.isEmpty(AppConfig.getConfigValue("oauth-client-id")));
        login(open(tab), loginid, pwd);
        waitUntil("main opened", () -> com.quaralia.core.util.common.AppConfig.getInstance().isLogin());
        // The stored loginid is the typed one trimmed and lower-cased, so " ZhangSan " becomes
        // "zhangsan".
        assertEquals(loginid.trim().toLowerCase(), com.quaralia.core.util.common.AppConfig.getInstance().getUserInfo().optString("loginid"));
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Main is started with fromLogin set to 1; the default 0 would mean the extra was missing.
        assertEquals(1, next.getIntExtra("fromLogin", 0));
    }

    /** Tab 3 (gzry) takes the user info from the contact plugin. */
    @Test
    public void staffTabLogsInAndStoresItsUserType() throws Exception {
        // Index 2 is the third tab; the padded, mixed-case id exercises the trimming checked in
        // loginAs.
        loginAs(2, " ZhangSan ", "Zs@123456");
        assertEquals("3", AppConfig.getConfigValue("usertype"));
        assertEquals("app-gz", com.quaralia.core.util.common.AppConfig.getInstance().getAppGuid());
    }

    /** Tab 1 (tbdw) takes the user info from the device-info service (hyinfo). */
    @Test
    public void bidderTabTakesTheUserFromDeviceInfo() throws Exception {
        loginAs(0, "tbdw01", "Tb@123456");
        assertEquals("1", AppConfig.getConfigValue("usertype"));
        assertEquals("app-tb", com.quaralia.core.util.common.AppConfig.getInstance().getAppGuid());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        CZLoginActivity activity = open(0);
        // An id of only a space counts as empty, so the id check fires even though a password is
        // given.
        login(activity, " ", "x");
        assertEquals(activity.getString(R.string.login_id_empty), ShadowToast.getTextOfLatestToast());
        login(activity, "tbdw01", "");
        assertEquals(activity.getString(R.string.login_pwd_empty), ShadowToast.getTextOfLatestToast());
        // After a further second still only these two toasts have shown and nobody is logged in,
        // so neither refusal was followed by a login.
        advance(1000);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(com.quaralia.core.util.common.AppConfig.getInstance().isLogin());
    }

    @Test
    public void leavingTheScreenWhileTheLoginRunsEndsIt() throws Exception {
        AppTestSupport.launch(InitActivity.class);
        waitUntil("app config stored", () -> !TextUtils.isEmpty(AppConfig.getConfigValue("oauth-client-id")));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_container).findViewWithTag("立即登录").performClick();
        ActivityController<CZLoginActivity> screen = Robolectric.buildActivity(CZLoginActivity.class, nextStarted()).setup();
        CZLoginActivity activity = screen.get();
        advance(600);
        login(activity, "tbdw01", "Tb@123456");
        // isLoggingIn must turn true first, so the teardown below meets a login that is still
        // running.
        waitUntil("login started", () -> activity.presenter.isLoggingIn());
        // Driving pause, stop and destroy in order must end the login before it completes.
        screen.pause().stop().destroy();
        waitUntil("login ended", () -> !activity.presenter.isLoggingIn());
        assertFalse(com.quaralia.core.util.common.AppConfig.getInstance().isLogin());
    }
}
