/*
 * Checks how PluginManager routes "plugin.provider.action" paths to registered actions, which
 * start activities or report failure through a ResponseCallback2. invoke captures what the
 * callback received, and map builds the parameter map from key/value pairs. The Robolectric
 * activity shadow records each started Intent, so the tests can check its target class and extras.
 * Plugin-enabled checks and the -1 failure code for bad paths and parameters are covered too.
 */
package com.quaralia.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.zb.view.FileManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Runs the path and returns what reached the callback: "ok <data>" or "fail <code> <msg>". */
    private String invoke(String path, Map<String, String> params) {
        // A one-element array lets the anonymous callback write the result; returning it right
        // after invoke works only because the callback runs before invoke returns, and it stays
        // null if no callback fires.
        final String[] seen = new String[1];
        PluginManager.getInstance().invoke(activity, path, params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                seen[0] = "ok " + response;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
                seen[0] = "fail " + errorCode + " " + errorMsg;
            }
        });
        return seen[0];
    }

    private static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Reads the arguments in pairs, so map("a", "b") gives {a=b}; an odd number of arguments
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void pathsReachTheRegisteredActionsWithTheirParameters() {
        // The GOSHOWDOWNLOADFILE method opens FileManageActivity with path and title as extras;
        // "ok null" means success with null data.
        assertEquals("ok null", invoke("workplatform.provider.openNewPage",
                map("method", "GOSHOWDOWNLOADFILE", "path", "docs", "title", "文件")));
        // getNextStartedActivity removes the intent from the recorded queue, so each check sees
        // the next started activity.
        Intent file = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileManageActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("docs", file.getStringExtra("path"));
        assertEquals("文件", file.getStringExtra("title"));

        assertEquals("ok null", invoke("ejs.provider.openNewPage",
                map("pageurl", "http://127.0.0.1/www/todo.html?ejs_orientation=0", "pagestyle", "2")));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(EJSWebLoader.class.getName(), page.getComponent().getClassName());
        EJSBean bean = (EJSBean) page.getSerializableExtra("bean");
        // pagestyle "2" becomes the int 2, and ejs_orientation=0 in the URL sets orientation to 0.
        assertEquals("http://127.0.0.1/www/todo.html?ejs_orientation=0", bean.pageUrl);
        assertEquals(0, bean.orientation);
        assertEquals(2, bean.pageStyle);
        // Without ejs_orientation in the URL, the orientation param holds.
        invoke("ejs.provider.openNewPage", map("pageurl", "http://127.0.0.1/www/todo.html", "orientation", "0"));
        // The URL has no ejs_orientation here, so the orientation parameter supplies the value 0.
        assertEquals(0, ((EJSBean) shadowOf(activity).getNextStartedActivity().getSerializableExtra("bean")).orientation);
    }

    @Test
    public void enabledPluginsAndFailures() {
        assertTrue(PluginManager.getInstance().isPluginEnabled("workplatform"));
        assertFalse(PluginManager.getInstance().isPluginEnabled("work"));
        // The name list is split on "|" and counts as enabled when any entry is enabled:
        // "absent|ejs" passes because of ejs, and "absent" alone fails.
        assertTrue(AppConfig.getInstance().isPluginEnabled("absent|ejs"));
        assertFalse(AppConfig.getInstance().isPluginEnabled("absent"));

        // An unknown plugin, a path with no plugin or provider part, and an action that is not
        // registered each fail with code -1.
        assertTrue(invoke("absent.provider.openNewPage", map("a", "b")).startsWith("fail -1 "));
        assertTrue(invoke("openNewPage", map("a", "b")).startsWith("fail -1 "));
        assertTrue(invoke("workplatform.provider.closePage", map("a", "b")).startsWith("fail -1 "));
        // An unknown method, goContactDetail with no userguid, and an ejs page with no pageurl all
        // fail with the parameter-error message.
        assertEquals("fail -1 参数错误", invoke("workplatform.provider.openNewPage", map("method", "goNowhere")));
        assertEquals("fail -1 参数错误", invoke("workplatform.provider.openNewPage", map("method", "goContactDetail")));
        assertEquals("fail -1 参数错误", invoke("ejs.provider.openNewPage", new HashMap<String, String>()));
        assertEquals("fail -1 参数错误", invoke("ejs.provider.openNewPage", map("pagestyle", "2")));
        // None of the failing calls started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
