/*
 * Tests of the util.common AppConfig session singleton: user info and the login token are cleared
 * separately, malformed user info reads as an empty object, the platform URL ends with a slash and
 * prefixes relative URLs, and an app key override replaces the resource app key in both the guid
 * and the key prefix.
 */
package com.quaralia.core.util.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaralia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void sessionIsStoredAndClearedInTwoParts() {
        AppConfig config = AppConfig.getInstance();
        assertEquals(0, config.getUserInfo().length());
        assertFalse(config.isLogin());
        // photourl is relative with a leading slash; getHeadUrl joins it to the platform URL
        // without doubling the slash, giving the platform URL plus attach/p1.
        config.setUserInfo("{\"loginid\":\"zhangsan\",\"photourl\":\"/attach/p1\"}");
        config.setToken("t1");
        config.setLogin(true);
        assertEquals("zhangsan", config.getUserInfo().optString("loginid"));
        assertEquals(config.getPlatformUrl() + "attach/p1", config.getHeadUrl());

        // clearLoginData drops only the token and login flag; user info survives until
        // clearUserData.
        config.clearLoginData();
        assertEquals("", config.getToken());
        assertFalse(config.isLogin());
        assertEquals("zhangsan", config.getUserInfo().optString("loginid"));
        config.clearUserData();
        assertEquals(0, config.getUserInfo().length());
        // Text that is not JSON leaves user info empty instead of throwing.
        config.setUserInfo("not json");
        assertEquals(0, config.getUserInfo().length());
    }

    @Test
    public void platformUrlEndsWithSlashAndAppKeyCanBeOverridden() {
        AppConfig config = AppConfig.getInstance();
        String url = RuntimeEnvironment.getApplication().getString(R.string.platform_url);
        assertTrue(config.getPlatformUrl().endsWith("/"));
        assertTrue(config.getPlatformUrl().startsWith(url));
        // Absolute URLs pass through unchanged, while relative ones get the platform URL
        // prepended.
        assertEquals("http://x/a", config.getFullUrl("http://x/a"));
        assertEquals(config.getPlatformUrl() + "www/a.html", config.getFullUrl("www/a.html"));

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_key), config.getAppGuid());
        config.setAppKey("other-app");
        assertEquals("other-app", config.getAppGuid());
        // The key prefix is the app guid followed by an underscore.
        assertEquals("other-app_", config.getKeyPrefix());
        // The override is set back to "" so "other-app" does not carry over to other tests using
        // the singleton.
        config.setAppKey("");
    }
}
