package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * Built-in JS-bridge namespace "ui", registered by EJSPageController; its bridge methods are
 * public static (EJSHost, WebView, JSONObject, Callback), as in IOApi.
 * <p>
 * toast{message}: shows the message as a toast.
 */
public class UIApi implements IBridgeImpl {
    public static String RegisterName = "ui";

    public static void toast(EJSHost host, WebView webView, JSONObject param, Callback callback) {
        // A missing "message" shows an empty toast.
        host.getPageControl().toast(param.optString("message"));
        // Answers at once, not after the toast is shown.
        callback.applySuccess();
    }
}
