package com.quaralia.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.quaralia.core.config.AppConfig;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.zb.view.InitActivity;
import com.quaralia.zb.view.LoginActivity;
import com.quaralia.zb.view.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;

/**
 * The page shown in an EJS container, played the way a page talks to the app. Under Robolectric the
 * X5 web view (tbssdk) runs on the system web view, which loads no page and runs no script, so the
 * test sends what the page's script would: {@link #call} hands the bridge message
 * {@code EpointJSBridge://namespace:port/method?{params}} to the web view's chrome client as a JS
 * prompt (through tbssdk's own adapter), and {@link #answer} reads the
 * {@code EpointJSBridge.onFinish(port, {code, msg, result})} the app evaluated in the page.
 */
public final class H5Page {
    private final WebView view;
    /**
     * Counts the calls made from this page: the first gets "1", the second "2". answer() matches
     * on these values.
     */
    private int port;

    private H5Page(WebView view) {
        this.view = view;
    }

    /** The page of a container (EJSFragment, EJSWebLoader's fragment, a card). */
    public static H5Page of(EJSHost host) {
        ViewGroup x5 = host.getEjsWebView();
        // The X5 container wraps the system web view; the first WebView child is the one whose
        // chrome client the app set.
        for (int i = 0; i < x5.getChildCount(); i++) {
            if (x5.getChildAt(i) instanceof WebView) {
                return new H5Page((WebView) x5.getChildAt(i));
            }
        }
        throw new AssertionError("no system web view under " + x5);
    }

    /** The URL the container loaded. */
    public String url() {
        return shadowOf(view).getLastLoadedUrl();
    }

    /** Calls namespace.method(params) as the page's script does; returns the call's port. */
    public String call(String namespace, String method, String params) {
        String callPort = String.valueOf(++port);
        callRaw("EpointJSBridge://" + namespace + ":" + callPort + "/" + method + "?" + params);
        return callPort;
    }

    /** Hands the page's prompt text to the container as it is. */
    public void callRaw(String message) {
        // The receiver ignores every method, so the app's confirm or cancel of the prompt goes
        // nowhere. JsPromptResult's constructor is hidden from the SDK, hence the reflective call.
        Object receiver = Proxy.newProxyInstance(JsResult.class.getClassLoader(),
                new Class<?>[]{JsResult.ResultReceiver.class}, (proxy, m, args) -> null);
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class,
                ClassParameter.from(JsResult.ResultReceiver.class, receiver));
        // The default value is empty, as a bridge prompt sends no default.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, url(), message, "", result);
    }

    /**
     * Taps a file input of the page (accept types as in its accept attribute); the chosen files
     * (or null) reach the returned list's first slot, as the page's form gets them.
     */
    public java.util.List<Uri[]> chooseFile(String... acceptTypes) {
        java.util.List<Uri[]> chosen = new java.util.ArrayList<>();
        // Each onReceiveValue appends one entry. The list stays empty if the app never answers the
        // chooser.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, chosen::add, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return acceptTypes; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        return chosen;
    }

    /**
     * The last answer the page got, as {code, msg, result}, once the main looper has run; null when
     * the last script evaluated in the page was no answer on this port.
     */
    public JSONObject answer(String callPort) throws Exception {
        // The app's evaluateJavascript may be posted to the main looper; idle first so it has run
        // before the last script is read.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(view).getLastEvaluatedJavascript();
        // quote() makes the port a JS string literal, e.g. EpointJSBridge.onFinish("1", .
        String head = "EpointJSBridge.onFinish(" + JSONObject.quote(callPort) + ", ";
        // Only the last evaluated script counts: any later script, even an answer on another port,
        // hides this one.
        if (script == null || !script.startsWith(head)) {
            return null;
        }
        // Cuts the head and the closing ")": EpointJSBridge.onFinish("1", {"code":1}) gives
        // {"code":1}.
        return new JSONObject(script.substring(head.length(), script.length() - 1));
    }

    /** A page of the stand-in server (path under its root, e.g. "www/bzt.html") opened in EJSWebLoader. */
    public static EJSWebLoader loader(String path) {
        // The path has no leading slash; it is appended to baseUrl as it is.
        EJSBean bean = new EJSBean(AppTestSupport.server().baseUrl() + path);
        return Robolectric.buildActivity(EJSWebLoader.class, new Intent().putExtra("bean", bean)).setup().get();
    }

    /** Launcher, login as zhangsan, Main: as a user gets there. */
    public static MainActivity mainAfterLogin() throws Exception {
        AppTestSupport.launch(InitActivity.class);
        AppTestSupport.waitUntil("app config stored", () -> !TextUtils.isEmpty(AppConfig.getConfigValue("h5-todo-url")));
        // 3000 ms of looper time runs InitActivity's delayed steps, after which its intent to the
        // login screen is queued.
        AppTestSupport.advance(3000);
        Intent toLogin = AppTestSupport.nextStarted();
        // Stored before LoginActivity is built, so the value is already in config during its
        // setup.
        AppConfig.setConfigValue("secretagree", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_loginid)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Zs@123456");
        login.findViewById(R.id.btn_login).performClick();
        // This is the session AppConfig, a different class from
        // com.quaralia.core.config.AppConfig.
        AppTestSupport.waitUntil("login", () -> com.quaralia.core.util.common.AppConfig.getInstance().isLogin());
        Intent toMain = AppTestSupport.nextStarted();
        // Intents queued before the one for MainActivity are dropped.
        while (!MainActivity.class.getName().equals(toMain.getComponent().getClassName())) {
            toMain = AppTestSupport.nextStarted();
        }
        return Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
    }
}
