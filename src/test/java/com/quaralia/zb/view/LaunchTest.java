package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.app.AppTestSupport;
import com.quaralia.core.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void newInstallFetchesTheAppConfigAndOpensLogin() throws Exception {
        AppTestSupport.launch(InitActivity.class);
        waitUntil("app config stored", () -> !TextUtils.isEmpty(AppConfig.getConfigValue("h5-todo-url")));
        // The 3000 ms carry the clock past the welcome delay, and the next start is read only
        // after that.
        advance(3000);
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("needCheckUpdate", false));
    }

    @Test
    public void aWelcomePageClosedWithinItsDelayOpensNothing() {
        InitActivity init = AppTestSupport.launch(InitActivity.class).get();
        init.finish();
        // The screen was finished before the delay ran out, so nextStarted must find no start at
        // all.
        advance(3000);
        assertNull(nextStarted());
    }

    @Test
    public void storedLoginGoesStraightToMainUnderItsUserTypesKey() throws Exception {
        // This brings the state to a first install that has fetched the config and already opened
        // Login once.
        newInstallFetchesTheAppConfigAndOpensLogin();
        // A project login as a bidder (user type 1) was stored since.
        com.quaralia.core.util.common.AppConfig.getInstance().setLogin(true);
        AppConfig.setConfigValue("usertype", "1");
        // Removing the key makes the wait below pass only once this second launch has fetched the
        // config again, not from the value left by the first.
        AppConfig.deleteConfigValue("h5-todo-url");
        AppTestSupport.launch(InitActivity.class);
        waitUntil("app config stored", () -> !TextUtils.isEmpty(AppConfig.getConfigValue("h5-todo-url")));
        advance(3000);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // This reads the session singleton, not the static config store written above; user type
        // "1" must lead to the app guid "app-tb".
        assertEquals("app-tb", com.quaralia.core.util.common.AppConfig.getInstance().getAppGuid());
    }
}
