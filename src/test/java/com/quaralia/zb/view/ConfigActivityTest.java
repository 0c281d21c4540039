/*
 * Checks the hidden way into ConfigActivity from the login avatar: ten taps with no pause of a
 * second open it, while a pause starts the count again. The config screen then lists platform
 * settings and plugin components, shows the debug area, and its right navbar button copies both
 * lists as text.
 */
package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * Sends the given number of clicks with no time passing between them.
     */
    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    /**
     * Joins the adapter items with a newline after each, so the two lists added together equal the
     * copied text.
     */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(list.getAdapter().getItem(i)).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void tenQuickAvatarTapsOpenTheSettingsThatCopyAsText() {
        AppConfig.setConfigValue("secretagree", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View avatar = login.findViewById(R.id.iv_head);
        // Drains the intents the login screen starts on setup, so the next check sees only what
        // the taps start.
        while (nextStarted() != null) {
            // the permission requests of the login screen
        }
        // A pause of 1 s starts the count again.
        tap(avatar, 9);
        // 9 taps, a 1 s pause, then 9 more make 18 taps but never 10 in a row, so nothing may
        // start yet.
        advance(1000);
        tap(avatar, 9);
        assertNull(nextStarted());
        // The tenth tap since the pause opens ConfigActivity.
        tap(avatar, 1);
        Intent next = nextStarted();
        assertEquals(ConfigActivity.class.getName(), next.getComponent().getClassName());

        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, next).setup().get();
        String platform = rows((ListView) config.findViewById(R.id.lv_platform));
        String plugins = rows((ListView) config.findViewById(R.id.lv_plugin));
        assertTrue(platform.contains(config.getString(R.string.platform_url)));
        assertTrue(platform.contains(config.getString(R.string.app_key)));
        // Each plugin row is the component name and its version on the next line.
        assertTrue(plugins.contains("core\n版本号：7.5.2.a2-SNAPSHOT"));
        assertTrue(plugins.contains("组件名：plugin\n") && plugins.contains("组件名：ui\n") && plugins.contains("组件名：sso\n"));
        assertEquals(View.VISIBLE, config.findViewById(R.id.ll_debug).getVisibility());

        // The right navbar button copies both lists and confirms with a toast.
        config.getNbViewHolder().nbRight[0].performClick();
        assertEquals(config.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) config.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(platform + plugins, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
