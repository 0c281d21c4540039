package com.quaralia.ejs.api;

import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSHost;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * Built-in JS-bridge namespace "navigator", registered by EJSPageController; its bridge methods are
 * public static (EJSHost, WebView, JSONObject, Callback), as in IOApi.
 * <p>
 * setTitle{title}: sets the page's title in the navigation bar.
 */
public class NavigatorApi implements IBridgeImpl {
    public static String RegisterName = "navigator";

    public static void setTitle(EJSHost host, WebView webView, JSONObject param, Callback callback) {
        // A missing "title" sets an empty title.
        host.getPageControl().setTitle(param.optString("title"));
        // Answers right after the call, without waiting for the bar to redraw.
        callback.applySuccess();
    }
}
