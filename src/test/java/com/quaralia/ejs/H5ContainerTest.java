package com.quaralia.ejs;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.EditText;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.H5Page;
import com.quaralia.app.R;
import com.quaralia.core.config.AppConfig;
import com.quaralia.zb.view.InitActivity;
import com.quaralia.zb.view.LoginActivity;
import com.quaralia.zb.view.MainActivity;
import com.quaralia.zb.view.ZBEJSV4Fragement;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5ContainerTest {

    @Before
    public void startServer() {
        AppTestSupport.server();
    }

    /** Launcher, login as zhangsan, Main: as a user gets there. */
    static MainActivity mainAfterLogin() throws Exception {
        AppTestSupport.launch(InitActivity.class);
        waitUntil("app config stored", () -> !TextUtils.isEmpty(AppConfig.getConfigValue("h5-todo-url")));
        advance(3000);
        Intent toLogin = nextStarted();
        AppConfig.setConfigValue("secretagree", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_loginid)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Zs@123456");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("login", () -> com.quaralia.core.util.common.AppConfig.getInstance().isLogin());
        Intent toMain = nextStarted();
        while (!MainActivity.class.getName().equals(toMain.getComponent().getClassName())) {
            toMain = nextStarted();
        }
        return Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
    }

    static ZBEJSV4Fragement todoTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ZBEJSV4Fragement) {
                return (ZBEJSV4Fragement) fragment;
            }
        }
        throw new AssertionError("no to-do tab");
    }

    @Test
    public void todoTabShowsItsPageAndThePageGetsTheTokenFromZtbejsapi() throws Exception {
        MainActivity main = mainAfterLogin();
        H5Page page = H5Page.of(todoTab(main));
        assertTrue(page.url(), page.url().endsWith("/www/todo.html"));

        JSONObject answer = page.answer(page.call("ztbejsapi", "getZTBToken", "{}"));
        assertEquals(1, answer.getInt("code"));
        assertEquals("13800000001", answer.getJSONObject("result").getString("token"));
    }
}
