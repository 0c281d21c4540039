package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The way to the "me" screens as a user goes: log in, then Main's Home grid, then the "个人中心"
 * module, which opens ZBSettingActivity.
 */
final class MeRoute {

    private MeRoute() {
    }

    /** Starts the app from its launcher and logs in through the login screen it opens. */
    static void login(String loginid, String pwd) throws Exception {
        // The test server must be up before the launcher starts.
        AppTestSupport.server();
        AppConfig.setConfigValue("secretagree", "1");
        AppTestSupport.launch(InitActivity.class);
        // The launch screen stores app config asynchronously, and login waits for it.
        waitUntil("app config stored", () -> !TextUtils.isEmpty(AppConfig.getConfigValue("card")));
        // 3000 ms lets the launch screen's delayed work finish before the login screen is built.
        advance(3000);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_loginid)).setText(loginid);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("login", () -> com.quaralia.core.util.common.AppConfig.getInstance().isLogin());
        // Drains every start made so far, so openMe and start() see only later ones.
        while (nextStarted() != null) {
            // the login screen's own start of Main is taken below
        }
    }

    /** A session as login leaves it (sso token, the server's user info, login flag), without the screens. */
    static void session(String loginid, String pwd) throws Exception {
        AppTestSupport.server();
        Map<String, String> params = new HashMap<>();
        params.put("method", "getToken");
        params.put("loginid", loginid);
        params.put("password", pwd);
        PluginManager.getInstance().invoke(RuntimeEnvironment.getApplication(), "sso.provider.serverOperation", params, null);
        com.quaralia.core.util.common.AppConfig session = com.quaralia.core.util.common.AppConfig.getInstance();
        waitUntil("token", () -> !TextUtils.isEmpty(session.getToken()));
        // The same map is reused; only the method changes, while the login id and password go
        // along with it.
        params.put("method", "getUserInfo");
        PluginManager.getInstance().invoke(RuntimeEnvironment.getApplication(), "contact.provider.serverOperation", params, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject user) {
                // User info is stored before the login flag, so once the wait below sees the flag,
                // both are in place.
                session.setUserInfo(user.toString());
                session.setLogin(true);
            }

            // On failure the flag is never set, so the wait below runs out instead of going on
            // with no user.
            @Override
            public void onFailure(int code, String msg, JsonObject body) {
            }
        });
        waitUntil("user info", session::isLogin);
    }

    /** Main as login opens it, then the Home grid's "个人中心" module. */
    static ZBSettingActivity openMe() throws Exception {
        // fromLogin 1 opens Main as login does, unlike the launch route's 0.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromLogin", 1)).setup().get();
        waitUntil("the me module on Home", () -> MainTabs.find(main.getWindow().getDecorView(), "个人中心") != null);
        View item = MainTabs.find(main.getWindow().getDecorView(), "个人中心");
        // The label itself may not take clicks, so this climbs to the grid item that holds the
        // listener.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // Lets the click's start go through before it is read.
        advance(10);
        return start(ZBSettingActivity.class);
    }

    /** Builds the activity the app last asked to start, with the intent it gave. */
    static <T extends Activity> T start(Class<T> type) {
        Intent next = nextStarted();
        // Other starts are skipped. If none matches, the assertion fails with a null class name.
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The row of a settings list whose tag is the given text, clicked. */
    static void tapRow(Activity activity, String text) {
        // Settings rows carry their text as tag, which is how they are found.
        activity.getWindow().getDecorView().findViewWithTag(text).performClick();
        advance(10);
    }

    /** The showing dialog whose message is text, or null. */
    static android.support.v7.app.AlertDialog dialogSaying(String text) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && text.contentEquals(message.getText())) {
                return (android.support.v7.app.AlertDialog) dialog;
            }
        }
        return null;
    }
}
